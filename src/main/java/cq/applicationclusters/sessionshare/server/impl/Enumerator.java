/*
 * Steps once through a snapshot of a session map's keys, with pointer counting the names already
 * handed out; changes to the map after construction do not reach it.
 */
package cq.applicationclusters.sessionshare.server.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * session属性名的枚举,保存属性名的副本,可以发送给客户端
 *
 */
public class Enumerator implements Enumeration, Serializable {

	private static final long serialVersionUID = 1L;

	private List<Object> names;

	private int pointer;

	public Enumerator(Map session) {
		names = new ArrayList<Object>(session.keySet());
	}

	public boolean hasMoreElements() {
		return pointer < names.size();
	}

	/**
	 * Calling past the end makes the list's get throw IndexOutOfBoundsException, so callers check
	 * hasMoreElements first.
	 */
	public Object nextElement() {
		return names.get(pointer++);
	}
}
