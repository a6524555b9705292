/*
 * Opens a connection to a backend server chosen by the Clusters instance, defaulting to the
 * ServerClusters instance. A given socket picks the server by the client's host, and a null one
 * picks round-robin. Each failed connect removes that address from the cluster and tries the next
 * one, so the method returns only on success. With ServerClusters, once no server is left,
 * getServer waits until one is added again.
 */
package cq.applicationclusters.loadbalance.proxyserver.server.impl;

import cq.applicationclusters.clusters.Clusters;
import cq.applicationclusters.clusters.impl.ServerClusters;
import cq.applicationclusters.config.SysInfo;
import cq.applicationclusters.loadbalance.proxyserver.server.Work;
import cq.applicationclusters.loadbalance.proxyserver.server.WorkFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * <p>Description: 服务器制作工厂</p>
 * 
 * // 代理服务器转发
 */
public class WorkFactoryImpl implements WorkFactory{

	// 客户端集群
	private Clusters clusters;
	
	
	public WorkFactoryImpl() {
		super();
		this.clusters = ServerClusters.getInstance();
	}

	/**
	 * 设置客户端集群
	 * @param clusters 客户端集群
	 */
	public void setClusters(Clusters clusters) {
		this.clusters = clusters;
	}
	
	// 获得一个服务器进行连接
	// 如果服务器连接失败则，从集群列表中重新获得服务器进行连接
	public Work getWork() {
		return getWork(null);
	}
	
	@Override
	public Work getWork(Socket request) {
		boolean flag = true;
		Socket socket = null;
		while (flag) {
			InetSocketAddress inetSocketAddress = null;
			if (request == null) {
				inetSocketAddress = clusters.getServer();
			} else {
				// The key is the remote host name, so connections from the same host share one
				// backend.
				String clientAddress = ((InetSocketAddress) request
						.getRemoteSocketAddress()).getHostName();
				inetSocketAddress = clusters.getServer(clientAddress);
			}
			try {
				socket = new Socket();
				socket.connect(inetSocketAddress, SysInfo.TIMEOUT);
				flag = false;
			} catch (IOException e) {
				// 服务器地址有问题(从集群列表中删除)
				e.printStackTrace();
				// For ServerClusters this moves the address to the unstable list and drops the
				// clients bound to it.
				clusters.removeServer(inetSocketAddress);
			}
		}
		return new Work(socket);
	}
	
	
}
