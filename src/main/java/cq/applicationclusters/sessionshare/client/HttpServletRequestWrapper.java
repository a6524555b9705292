/*
 * Wraps a servlet request so that both getSession variants hand back a ProxySession carrying the
 * sid passed in at construction. The container's own session is still fetched and given to the
 * proxy, which uses it for timing and context data.
 */
package cq.applicationclusters.sessionshare.client;

import cq.applicationclusters.sessionshare.client.impl.ProxySession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * httpServletRequest代理类
 *
 */
class HttpServletRequestWrapper extends javax.servlet.http.HttpServletRequestWrapper {

	private String sid;
	
	public HttpServletRequestWrapper(HttpServletRequest request,String sid) {
		super(request);
		this.sid = sid;
	}

	public HttpSession getSession(){
		// The container session is created if absent, while its id is hidden behind sid.
		return new ProxySession(sid,super.getSession());
	}
	
	public HttpSession getSession(boolean create){
		return new ProxySession(sid,super.getSession(create));
	}
	
}
