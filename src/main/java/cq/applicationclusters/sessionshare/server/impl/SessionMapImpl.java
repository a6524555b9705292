/*
 * Holds every shared session in memory as a map from session id to that session's attribute map.
 * All access locks on the outer map, so request threads for different clients do not interleave
 * changes. Session maps are created on first use by getSession, so any operation on an unknown id
 * creates an empty session. Each server connection thread reaches this store through getInstance.
 */
package cq.applicationclusters.sessionshare.server.impl;

import cq.applicationclusters.sessionshare.client.SessionSocket;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * 用HashMap作为存储结构
 *
 */
public class SessionMapImpl implements SessionSocket {

	static private SessionMapImpl sessionMapImpl;
	//session用HashMap存储起来
	private Map<String, Map<String, Object>> sessionMap = new HashMap<String, Map<String, Object>>();

	private SessionMapImpl() {
	}

	public static SessionMapImpl getInstance() {
		if (sessionMapImpl == null) {
			sessionMapImpl = new SessionMapImpl();
		}
		return sessionMapImpl;
	}

	public Object getAttribute(String sessionId, String name) {
		synchronized(sessionMap){
			return getSession(sessionId).get(name);
		}
	}

	public Enumeration getAttributeNames(String sessionId) {
		synchronized(sessionMap){
			// The session's own map is wrapped, so the session is created first if it does not
			// exist.
			return new Enumerator(getSession(sessionId));
		}
	}

	public void invalidate(String sessionId) {
		synchronized(sessionMap){
			// A null value is stored instead of removing the key, so the next getSession sees null
			// and creates an empty map. For example, after invalidate("a"), getAttribute("a","x")
			// returns null.
			sessionMap.put(sessionId,null);
		}
	}

	public void removeAttribute(String sessionId, String name) {
		synchronized(sessionMap){
			getSession(sessionId).remove(name);
		}
	}

	public void setAttribute(String sessionId, String name, Object value) {
		synchronized(sessionMap){
			getSession(sessionId).put(name, value);
		}
	}
	
	/**
	 * Nested calls from the other methods take the same lock again; Java monitors are re-entrant,
	 * so this does not block.
	 */
	public Map getSession(String sessionId) {
		synchronized(sessionMap){
			Map<String, Object> map = sessionMap.get(sessionId);
			if (map == null) {
				map = new HashMap<String, Object>();
				sessionMap.put(sessionId, map);
			}
			return map;
		}
	}

}
