package cq.applicationclusters.loadbalance.proxyserver.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * <p>
 * Description: 与服务器交互类
 * </p>
 * 
 * // 代理服务器转发
 */
public class Work {

	private Socket client;

	// 标记是否启动(连接成功,而且没有关闭)
	private boolean isStarted;

	// 读取服务器中缓存区的数据
	private InputStream is;
	// 向服务器中缓存区写入数据
	private OutputStream os;

	/**
	 * If the streams cannot be obtained, isStarted stays false and both streams stay null, so
	 * read, write and close would then throw.
	 */
	public Work(Socket client) {
		super();
		this.client = client;
		try {

			// 获得代理服务器输出流
			os = client.getOutputStream();
			// 获得代理服务器输入流
			is = client.getInputStream();

			isStarted = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取
	 * @return 读取成功的长度
	 * @throws IOException
	 */
	public int read(byte[] frame) throws IOException {
		// Blocks until data arrives and returns -1 at end of stream.
		return is.read(frame);
	}

	/**
	 * 写入
	 * 
	 * @param frame
	 *            帧
	 * @throws IOException
	 */
	public void write(byte[] frame) throws IOException {
		os.write(frame);
		// Flush every frame so the peer receives it without waiting for a buffer to fill.
		os.flush();
	}

	/**
	 * 是否启动连接着
	 * 
	 * @return
	 */
	public boolean isConnected() {
		if (client.isConnected() && !client.isClosed()) {
			return true;
		}
		return false;
	}

	/**
	 * 关闭
	 */
	public void close() throws IOException {
		os.close();
		is.close();
		client.close();
	}

}
