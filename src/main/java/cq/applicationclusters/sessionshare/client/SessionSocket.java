/*
 * Declares session operations that each take an explicit session id. The client socket proxy and
 * the server's in-memory map both implement it.
 */
package cq.applicationclusters.sessionshare.client;

import java.util.Enumeration;

/**
 * session在代理服务器上的相关操作
 *
 */
public interface SessionSocket {

	public Enumeration getAttributeNames(String sessionId);

	public void invalidate(String sessionId);

	public void removeAttribute(String sessionId,String name);

	public void setAttribute(String sessionId,String name, Object value);

	public Object getAttribute(String sessionId,String name);

}
