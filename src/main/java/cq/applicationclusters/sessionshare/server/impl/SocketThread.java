/*
 * Serves one client connection. It reads Message objects in a loop and applies each to the shared
 * SessionMapImpl store. Only getAttribute and getAttributeNames are answered, by echoing the same
 * message back with its value filled in. The other operations send nothing back, matching the
 * client, which waits only for those two. An I/O error, including the client closing the stream,
 * ends the loop, and then the socket and streams are closed.
 */
package cq.applicationclusters.sessionshare.server.impl;

import cq.applicationclusters.sessionshare.util.Message;
import cq.applicationclusters.sessionshare.util.Method;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

//接收客户端发送过来的sessionId 以及属性信息
class SocketThread extends Thread {

	private Socket client;

	private ObjectInputStream ois;

	private ObjectOutputStream oos;

	private boolean isStarted = true;

	public SocketThread(Socket client) {
		this.client = client;
		try {
			// The output stream is created first, as on the client, so each side's header is sent
			// before either blocks reading the other's.
			oos = new ObjectOutputStream(client.getOutputStream());
			ois = new ObjectInputStream(client.getInputStream());
			this.isStarted = true;
		} catch (IOException e) {
			//流没有建立,不再接收数据
			this.isStarted = false;
			e.printStackTrace();
		}
	}

	public void run() {
		while (isStarted) {
			try {
				// Blocks until the next request arrives from the client.
				Message message = (Message) ois.readObject();
				System.out.println("正在执行"+message.getMethod()+"操作,key是:"+message.getKey());
				if (message.getMethod().equals(Method.getAttribute)) {
					message.setValue(SessionMapImpl.getInstance().getAttribute(message.getSessionId(), message.getKey()));
					// Replying with the request object keeps its method and key, so the client
					// gets back the message it sent with only the value added.
					oos.writeObject(message);
				} else if (message.getMethod().equals(Method.getAttributeNames)) {
					message.setValue(SessionMapImpl.getInstance().getAttributeNames(message.getSessionId()));
					oos.writeObject(message);
				} else if (message.getMethod().equals(Method.invalidate)) {
					// No reply is written; the client does not wait for one after invalidate.
					SessionMapImpl.getInstance().invalidate(message.getSessionId());
				} else if (message.getMethod().equals(Method.removeAttribute)) {
					SessionMapImpl.getInstance().removeAttribute(message.getSessionId(), message.getKey());
				} else if (message.getMethod().equals(Method.setAttribute)) {
					SessionMapImpl.getInstance().setAttribute(message.getSessionId(), message.getKey(), message.getValue());
				}
			} catch (IOException e) {
				// End of stream or a broken connection stops the loop. Class-not-found and other
				// errors are only printed, and reading goes on.
				isStarted = false;
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			//先关闭socket,流没有建立或关闭失败时连接也会释放
			client.close();
			if (oos != null) {
				oos.close();
			}
			if (ois != null) {
				ois.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
