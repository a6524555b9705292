/*
 * Retries, one at a time, the servers listed as unstable in ServerClusters and moves each one that
 * accepts a TCP connection back into the active list. While the unstable list is empty it checks
 * again once a second. Otherwise it moves a cursor round-robin through that list and tries a
 * connect bounded by SysInfo.TIMEOUT. A success calls removeUnstableServer, and a failure waits
 * one second before the next address. The loop keeps going until setStarted(false) is called.
 */
package cq.applicationclusters.clusters.impl;

import cq.applicationclusters.config.SysInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * <p>Description: </p>
 * 
 * // 检查服务器是否有修复并且返回原来的位置
 */
class CheckConnectedThread extends Thread {

	// 是否启动着
	private boolean isStarted;

	// 游标
	private int pointer;

	public CheckConnectedThread() {
		super();
		pointer = -1;
		isStarted = true;
	}

	public void setStarted(boolean isStarted) {
		this.isStarted = isStarted;
	}

	@Override
	public void run() {
		while (isStarted) {

			// 还没有服务器连接不成功时等待
			while (ServerClusters.getInstance().getUnstableServerList().size() == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The cursor wraps to the start once it passes the end, so with two unstable entries
			// it visits 0, 1, then 0 again.
			pointer++;
			if (pointer == ServerClusters.getInstance().getUnstableServerList()
					.size()) {
				pointer = 0;
			}

			InetSocketAddress inetSocketAddress = ServerClusters.getInstance()
					.getUnstableServerList().get(pointer);

			Socket socket = new Socket();
			try {
				System.out.println(inetSocketAddress.getHostName() + ":"
						+ inetSocketAddress.getPort() + "服务器正在重练");
				// 连接超时时间
				socket.connect(inetSocketAddress, SysInfo.TIMEOUT);
				// 在不稳定服务列表中删除并且加入到正常服务器列表中
				ServerClusters.getInstance().removeUnstableServer(inetSocketAddress);
				// Removing the entry shifts later ones left, so stepping back makes the next pass
				// test the entry that slid into this slot; for [a,b,c] with b removed at 1,
				// pointer becomes 0 and next becomes 1, which is c.
				pointer--;
				System.out.println(inetSocketAddress.getHostName() + ":"
						+ inetSocketAddress.getPort() + "服务器连接成功");
				// The socket was only a reachability probe, so it is closed right after the
				// success is recorded.
				socket.close();
			} catch (IOException e) {
				System.out.println(inetSocketAddress.getHostName() + ":"
						+ inetSocketAddress.getPort() + "服务器连接失败");
				// 连接失败时等待1秒再重连
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

}
