/*
 * Starts a real session server on a free port once for the class, then drives it through the
 * SessionSocketImpl singleton and through SessionFilter. The tests cover attribute storage per
 * session id, concurrent requests, a client that disconnects before sending anything, and the
 * cookie handling of the filter. Since all tests share this one server, the first test restarts it
 * after stopping it.
 */
package cq.applicationclusters.sessionshare.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import cq.applicationclusters.config.SysInfo;
import cq.applicationclusters.sessionshare.client.impl.SessionSocketImpl;
import cq.applicationclusters.sessionshare.server.SessionServerListener;

public class SessionShareTest {

	@BeforeClass
	public static void startSessionServer() throws Exception {
		// Binding port 0 and closing again yields a free port number for the session server.
		ServerSocket free = new ServerSocket(0);
		SysInfo.SESSION_SERVER_PORT = free.getLocalPort();
		free.close();
		// A null servlet context is enough for the listener here.
		new SessionServerListener().contextInitialized(null);
	}

	@Test(timeout = 20000)
	public void sessionServerKeepsAttributesPerSessionId() throws Exception {
		SessionSocket sessions = SessionSocketImpl.getInstance();
		sessions.setAttribute("s1", "count", 3);
		sessions.setAttribute("s1", "user", "cq");
		// The int is boxed, so the value read back must be an equal Integer after the round trip.
		assertEquals(3, sessions.getAttribute("s1", "count"));
		// Names are compared as sets because the enumeration's order is not relied on.
		assertEquals(new HashSet<Object>(Arrays.asList("count", "user")),
				new HashSet<Object>(Collections.list(sessions.getAttributeNames("s1"))));
		// An unknown session id yields null and an empty enumeration rather than an error.
		assertNull(sessions.getAttribute("s2", "count"));
		assertFalse(sessions.getAttributeNames("s2").hasMoreElements());

		sessions.removeAttribute("s1", "user");
		assertEquals(Collections.singletonList("count"), Collections.list(sessions.getAttributeNames("s1")));
		// invalidate drops every attribute of s1, leaving no names.
		sessions.invalidate("s1");
		assertFalse(sessions.getAttributeNames("s1").hasMoreElements());

		// 停止的listener释放端口, 再次启动时重新监听
		SessionServerListener listener = new SessionServerListener();
		// Stopping through a new listener instance must still free the port; binding is retried
		// until it succeeds.
		listener.contextDestroyed(null);
		ServerSocket released = null;
		while (released == null) {
			try {
				released = new ServerSocket(SysInfo.SESSION_SERVER_PORT);
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		released.close();
		// The server is started again so the other tests in this class still have a server to talk
		// to.
		listener.contextInitialized(null);
	}

	@Test(timeout = 20000)
	public void concurrentRequestsGetTheirOwnAnswers() throws Exception {
		final SessionSocket sessions = SessionSocketImpl.getInstance();
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			// Each thread uses its own session id, so any mismatch means a reply reached the wrong
			// request; with 4 threads and 10 rounds each, 40 set/get pairs run at once.
			final String sid = "c" + i;
			threads[i] = new Thread() {
				public void run() {
					for (int n = 0; n < 10; n++) {
						sessions.setAttribute(sid, "n", n);
						if (!Integer.valueOf(n).equals(sessions.getAttribute(sid, "n"))) {
							wrong.incrementAndGet();
						}
					}
				}
			};
			threads[i].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, wrong.get());
	}

	@Test(timeout = 20000)
	public void serverClosesClientThatLeavesBeforeStreamHeader() throws Exception {
		Socket client = null;
		while (client == null) {
			try {
				client = new Socket("127.0.0.1", SysInfo.SESSION_SERVER_PORT);
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		// Ends the client's output before any object stream header is sent.
		client.shutdownOutput();
		// With a 5 s read timeout, a server that never closes makes read throw instead of running
		// into the 20 s test timeout.
		client.setSoTimeout(5000);
		InputStream in = client.getInputStream();
		// Bytes the server wrote first are skipped; reaching -1 shows the server closed its side.
		while (in.read() != -1) {
		}
		client.close();
	}

	@Test(timeout = 20000)
	public void filterGivesCookieItsSharedSession() throws Exception {
		SessionFilter filter = new SessionFilter();
		HttpServletResponse response = mock(HttpServletResponse.class);
		FilterChain chain = mock(FilterChain.class);
		// A bare mock request carries no CLUSTERSID cookie, so the filter must issue a new id.
		filter.doFilter(mock(HttpServletRequest.class), response, chain);
		ArgumentCaptor<Cookie> cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(response).addCookie(cookie.capture());
		String sid = cookie.getValue().getValue();
		HttpSession session = passedSession(chain, response);
		// The session seen down the chain uses the cookie's value as its id.
		assertEquals(sid, session.getId());
		session.setAttribute("count", 1);

		// 带cookie的请求保持原来的id, 属性在session服务器上
		HttpServletRequest again = mock(HttpServletRequest.class);
		// A second request carries an unrelated cookie before CLUSTERSID, so the filter must pick
		// out the right one.
		when(again.getCookies()).thenReturn(new Cookie[] { new Cookie("JSESSIONID", "node0"), cookie.getValue() });
		response = mock(HttpServletResponse.class);
		chain = mock(FilterChain.class);
		filter.doFilter(again, response, chain);
		// A request that already has the cookie gets no new one.
		verify(response, never()).addCookie(any(Cookie.class));
		session = passedSession(chain, response);
		assertEquals(sid, session.getId());
		// The attribute set through the first request is read back from the session server.
		assertEquals(1, session.getAttribute("count"));
	}

	/**
	 * Captures the request the filter passed down the chain with this response and returns its
	 * session.
	 */
	private static HttpSession passedSession(FilterChain chain, ServletResponse response) throws Exception {
		ArgumentCaptor<ServletRequest> passed = ArgumentCaptor.forClass(ServletRequest.class);
		verify(chain).doFilter(passed.capture(), eq(response));
		return ((HttpServletRequest) passed.getValue()).getSession();
	}
}
