/*
 * Pipes bytes in one direction from src to dest until a read reaches end of stream, either side
 * disconnects or an IOException occurs, and then closes both ends. ProxyServerImpl runs two of
 * these per connection, one for each direction. When one thread closes the sockets, the other
 * thread's blocked read then fails and its loop ends too.
 */
package cq.applicationclusters.loadbalance.proxyserver.server.impl;

import cq.applicationclusters.config.SysInfo;
import cq.applicationclusters.loadbalance.proxyserver.server.Work;

import java.io.IOException;

/**
 * <p>Description: </p>
 * 
 * // 代理服务器转发
 */
class ForwardThread extends Thread {
	
	// 源
	protected Work src;

	// 目的
	protected Work dest;
	
	// 是否启动着
	private boolean isStarted;
	
	public ForwardThread(Work src, Work dest) {
		super();
		this.src = src;
		this.dest = dest;
		
		isStarted = true;
	}
	
	@Override
	public void run() {
		while (isStarted && src.isConnected() && dest.isConnected()) {
			try {
				// A buffer of FRAME_SIZE bytes is allocated for every read.
				byte[] receiveFrame = new byte[SysInfo.FRAME_SIZE];
				int size = src.read(receiveFrame);

				if (size > 0) {
					// Only the bytes actually read are forwarded, because write sends the whole
					// array; 300 bytes read into the large buffer become a 300-byte frame.
					byte[] sendFrame = new byte[size];
					System.arraycopy(receiveFrame, 0, sendFrame, 0, size);
					dest.write(sendFrame);
				} else {
					// A read of -1 means the peer closed its side, so the loop ends.
					isStarted = false;
				}
			} catch (IOException e) {
				System.out.println("代理服务器数据转发完毕");
				isStarted = false;
			}
		}
		close();
	}
	
	/**
	 * 关闭
	 */
	public void close() {
		try {
			src.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			dest.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
