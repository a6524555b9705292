/*
 * Starts an echo server and writes a config file pointing the proxy at it, then runs Main and
 * sends bytes through the proxy port. The test expects them back unchanged. It then stops the
 * proxy through ProxyServerListener and proves the port is free by binding it.
 */
package cq.applicationclusters.loadbalance.proxyserver;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

public class ProxyServerTest {

	@Test(timeout = 20000)
	public void forwardsBytesBothWaysToServerFromSettingsFile() throws Exception {
		// 回显服务器: 返回读到的数据
		final ServerSocket backend = new ServerSocket(0);
		// Accepts a single connection and writes back each byte read until the stream ends.
		new Thread() {
			public void run() {
				try {
					Socket socket = backend.accept();
					InputStream in = socket.getInputStream();
					OutputStream out = socket.getOutputStream();
					for (int b; (b = in.read()) != -1;) {
						out.write(b);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Asks the system for a free port and closes the socket at once, so the proxy can bind
		// that number.
		ServerSocket free = new ServerSocket(0);
		int proxyPort = free.getLocalPort();
		free.close();

		// 代理服务器从配置文件读取端口和服务器
		File file = new File(ProxyServerTest.class.getClassLoader().getResource("").getFile(), "clusters.cfg.xml");
		Properties prop = new Properties();
		prop.setProperty("PROXY_SERVER_PORT", String.valueOf(proxyPort));
		prop.setProperty("SERVERS", "127.0.0.1:" + backend.getLocalPort());
		prop.setProperty("FRAME_SIZE", "1000000");
		prop.setProperty("TIMEOUT", "1000");
		FileOutputStream out = new FileOutputStream(file);
		prop.storeToXML(out, null);
		out.close();
		try {
			new Thread() {
				public void run() {
					// Main runs on its own thread so the test can keep going while the proxy
					// serves.
					Main.main(new String[0]);
				}
			}.start();
			Socket client = null;
			// Retries every 100 ms until the proxy is listening; the test's 20 s timeout bounds
			// the loop.
			while (client == null) {
				try {
					client = new Socket("127.0.0.1", proxyPort);
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			client.getOutputStream().write("hello".getBytes("UTF-8"));
			byte[] answer = new byte[5];
			// readFully blocks until all five bytes arrive, since the echo can come back in
			// pieces.
			new DataInputStream(client.getInputStream()).readFully(answer);
			assertEquals("hello", new String(answer, "UTF-8"));
			client.close();

			// 停止的listener释放端口
			new ProxyServerListener().contextDestroyed(null);
			// A fresh listener instance stops the proxy started by Main; binding succeeds only
			// once the port is released, so the loop retries.
			ServerSocket released = null;
			while (released == null) {
				try {
					released = new ServerSocket(proxyPort);
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			released.close();
		} finally {
			// The generated config is removed even if an assertion fails.
			file.delete();
		}
	}
}
