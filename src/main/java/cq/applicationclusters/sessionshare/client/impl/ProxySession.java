/*
 * Stands in for a container session. Attribute reads, writes, removals, name listing and
 * invalidation go through the SessionSocketImpl singleton to the shared session server, keyed by
 * sid. Creation time, access time, timeout, context and isNew come from the wrapped container
 * session.
 */
package cq.applicationclusters.sessionshare.client.impl;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * 代理类 session
 *
 */
public class ProxySession implements HttpSession {

	private String sid;
	
	private HttpSession session;
	
	public ProxySession(String sid,HttpSession session){
		this.session = session;
		this.sid = sid;
	}
	
	public Object getAttribute(String name) {
		return SessionSocketImpl.getInstance().getAttribute(sid, name);
	}

	public Enumeration getAttributeNames() {
		return SessionSocketImpl.getInstance().getAttributeNames(sid);
	}

	public long getCreationTime() {
		return session.getCreationTime();
	}

	/**
	 * The shared sid is reported as the id, not the container session's own id.
	 */
	public String getId() {
		return sid;
	}

	public long getLastAccessedTime() {
		return session.getLastAccessedTime();
	}

	public int getMaxInactiveInterval() {
		return session.getMaxInactiveInterval();
	}

	public ServletContext getServletContext() {
		return session.getServletContext();
	}

	public HttpSessionContext getSessionContext() {
		return session.getSessionContext();
	}

	public Object getValue(String name) {
		return getAttribute(name);
	}

	public String[] getValueNames() {
		// Turns the remote Enumeration into an array, for example names "a" and "b" give
		// {"a","b"}.
		List<String> names = Collections.list(getAttributeNames());
		return names.toArray(new String[names.size()]);
	}

	public void invalidate() {
		// Only the shared entry is invalidated; the wrapped container session is left as it is.
		SessionSocketImpl.getInstance().invalidate(sid);
	}

	public boolean isNew() {
		return session.isNew();
	}

	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	public void removeAttribute(String name) {
		SessionSocketImpl.getInstance().removeAttribute(sid,name);
	}

	public void removeValue(String name) {
		removeAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		SessionSocketImpl.getInstance().setAttribute(sid,name, value);
	}

	public void setMaxInactiveInterval(int interval) {
		session.setMaxInactiveInterval(interval);
	}

}
