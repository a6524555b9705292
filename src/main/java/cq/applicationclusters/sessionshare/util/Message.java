/*
 * One request or reply between the session server and a client, naming an operation, the session
 * id it concerns and, optionally, an attribute name and a value. The shorter constructors chain
 * down with null for whatever they omit.
 */
package cq.applicationclusters.sessionshare.util;

import java.io.Serializable;

/**
 * session服务器与客户端之间传送的消息
 *
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	/**操作*/
	private Method method;

	private String sessionId;

	/**属性名*/
	private String key;

	/**属性值或者操作结果*/
	private Object value;

	public Message(Method method, String sessionId) {
		this(method, sessionId, null);
	}

	public Message(Method method, String sessionId, String key) {
		this(method, sessionId, key, null);
	}

	public Message(Method method, String sessionId, String key, Object value) {
		this.method = method;
		this.sessionId = sessionId;
		this.key = key;
		this.value = value;
	}

	public Method getMethod() {
		return method;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Value is the only field that can change after construction, so the reply can be filled into
	 * the same message object.
	 */
	public void setValue(Object value) {
		this.value = value;
	}
}
