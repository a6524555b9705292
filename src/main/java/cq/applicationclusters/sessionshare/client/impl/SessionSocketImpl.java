/*
 * Keeps one object-stream connection to the session server and turns request-reply exchanges into
 * blocking calls. The constructor starts two background threads. One reconnects every second while
 * isConnected is false. The other blocks on readObject, stores each reply in message and clears
 * locked. getMessageResult sets locked, writes a request and polls until the reader clears the
 * flag, then returns the reply's value. Attribute and name lookups use that round trip.
 * invalidate, removeAttribute and setAttribute only write a message and do not wait. Every public
 * operation first sleeps in 500 ms steps until a connection exists.
 */
package cq.applicationclusters.sessionshare.client.impl;

import cq.applicationclusters.config.SysInfo;
import cq.applicationclusters.sessionshare.client.SessionSocket;
import cq.applicationclusters.sessionshare.util.Message;
import cq.applicationclusters.sessionshare.util.Method;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;

public class SessionSocketImpl implements SessionSocket {

	/**
	 * Created lazily under the class lock by getInstance, so the first caller starts the
	 * connection threads.
	 */
	private static SessionSocketImpl sessionClientImpl;
	
	private Socket client;
	
	private ObjectInputStream ois;

	private ObjectOutputStream oos;
	
	/**是否在运行*/
	private boolean isStarted = true;
	
	/**是否连接*/
	private volatile boolean isConnected;
	
	/**结果信息*/
	private Message message;
	
	/**是否被锁*/
	private volatile boolean locked;
	
	private SessionSocketImpl(){
		start();
	}
	
	public static synchronized SessionSocketImpl getInstance(){
		if (sessionClientImpl == null) {
			sessionClientImpl = new SessionSocketImpl();
		}
		return sessionClientImpl;
	}
	
	private void start(){
		// Connector thread: sleeps while connected and tries a new connection each second after a
		// failure or drop.
		new Thread(){
			public void run() {
				while(isStarted){
					if (isConnected) {
						try {
							//已经连接,等待
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					try {
						// A new Socket is built on every attempt because a closed socket cannot be
						// connected again.
						client = new Socket();
						client.connect(new InetSocketAddress(SysInfo.SESSION_SERVER_IP,SysInfo.SESSION_SERVER_PORT),SysInfo.TIMEOUT);
						// The output stream is built before the input stream because the
						// ObjectInputStream constructor blocks until the peer's stream header
						// arrives. The server builds its output stream first as well, so neither
						// side waits on the other.
						oos = new ObjectOutputStream(client.getOutputStream());
						ois = new ObjectInputStream(client.getInputStream());
						// Set only after both streams exist, which releases callers waiting in the
						// 500 ms loops and starts the reader.
						isConnected = true;
					} catch (IOException e) {
						//连接代理服务器失败,重新连接
						System.out.println("连接代理服务器失败,正在重连...");
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			};
		}.start();
		
		//不断的接受数据
		new Thread(){
			public void run() {
				while(isStarted){
					if (!isConnected) {
						//没有连接进入等待
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					try {
						//会一直等待接受数据
						message = (Message) ois.readObject();
						// message is written before the volatile locked flag is cleared, so a
						// caller that sees locked false also sees this reply.
						locked = false;
					} catch (IOException e) {
						// Marking the link down makes the connector thread reconnect and ends any
						// waiting in getMessageResult, which then returns null.
						isConnected = false;
						try {
							oos.close();
							ois.close();
							client.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * 获得对应操作的返回结果
	 * @param msg
	 * @return 操作结果
	 */
	public synchronized Object getMessageResult(Message msg){
		try {
			// The flag is raised before the write so that a reply arriving at once is not missed.
			locked = true;
			System.out.println("正在执行"+msg.getMethod()+"操作,key是:"+msg.getKey());
			oos.writeObject(msg);
			//等待被解开锁,连接断开时不再等待
			while(isStarted && isConnected){
				if (!locked) {
					// Returns the value the server put on the echoed message; for getAttribute
					// with key "user" this is the stored value or null.
					return message.getValue();
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// null is also the result when the write fails or the connection drops before a reply.
		return null;
	}
	
	
	public Object getAttribute(String sessionId, String name) {
		// Waits with no time limit until the connector thread has a connection.
		while (!isConnected) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return getMessageResult(new Message(Method.getAttribute, sessionId, name));
	}

	public Enumeration getAttributeNames(String sessionId) {
		while (!isConnected) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The reply value is cast to an Enumeration of attribute names.
		return (Enumeration) getMessageResult(new Message(Method.getAttributeNames,sessionId));
	}

	/**
	 * Synchronized to share the stream lock with getMessageResult. No reply is read because the
	 * server sends none for this operation.
	 */
	public synchronized void invalidate(String sessionId) {
		while (!isConnected) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			oos.writeObject(new Message(Method.invalidate,sessionId));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void removeAttribute(String sessionId, String name) {
		while (!isConnected) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			oos.writeObject(new Message(Method.removeAttribute,sessionId,name));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void setAttribute(String sessionId, String name, Object value) {
		while (!isConnected) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			oos.writeObject(new Message(Method.setAttribute,sessionId,name,value));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
