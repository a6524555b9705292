/*
 * Moves each HTTP request onto a cluster-wide session id, taken from the CLUSTERSID cookie or
 * newly made as a random UUID when the request has none. The id is then wrapped with the request
 * and passed down the chain, so code after this filter works with the shared session under that
 * id.
 */
package cq.applicationclusters.sessionshare.client;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 使用web.xml注册, 把请求的session换成集群共享的session
 *
 */
public class SessionFilter implements Filter {

	/**集群session id的cookie名*/
	private static final String COOKIE_NAME = "CLUSTERSID";

	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String sid = null;
		// getCookies returns null, not an empty array, when the request carries no cookies, so the
		// loop is guarded.
		if (httpRequest.getCookies() != null) {
			for (Cookie cookie : httpRequest.getCookies()) {
				// If several cookies share this name, the last one wins, because the loop does not
				// stop on a match.
				if (COOKIE_NAME.equals(cookie.getName())) {
					sid = cookie.getValue();
				}
			}
		}
		if (sid == null) {
			//没有cookie时生成新的session id
			sid = UUID.randomUUID().toString();
			Cookie cookie = new Cookie(COOKIE_NAME, sid);
			// Path "/" makes the browser send the id back for every path on the host, so all pages
			// use the same shared session.
			cookie.setPath("/");
			((HttpServletResponse) response).addCookie(cookie);
		}
		chain.doFilter(new HttpServletRequestWrapper(httpRequest, sid), response);
	}

	public void destroy() {

	}
}
