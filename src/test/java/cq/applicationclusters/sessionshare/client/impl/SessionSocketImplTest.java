/*
 * Uses a fake session server that reads one request and then drops the connection, and checks that
 * the client's getAttribute returns null instead of hanging.
 */
package cq.applicationclusters.sessionshare.client.impl;

import static org.junit.Assert.assertNull;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import cq.applicationclusters.config.SysInfo;

public class SessionSocketImplTest {

	@Test(timeout = 20000)
	public void requestEndsWhenConnectionDrops() throws Exception {
		// session服务器读到请求后断开连接
		final ServerSocket server = new ServerSocket(0);
		// Points the client at the fake server before the singleton is used below.
		SysInfo.SESSION_SERVER_PORT = server.getLocalPort();
		new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					// Writes the stream header so the client's ObjectInputStream constructor,
					// which reads that header, can finish.
					new ObjectOutputStream(socket.getOutputStream());
					new ObjectInputStream(socket.getInputStream()).readObject();
					socket.close();
					server.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// null is the result once the connection drops mid-request.
		assertNull(SessionSocketImpl.getInstance().getAttribute("s1", "count"));
	}
}
