/*
 * Holds, as one shared instance, the active server list, the unstable list, a map from client host
 * to its assigned server, and a round-robin cursor. Every change to the two lists and the cursor
 * happens under the serverList lock. The instance also starts a CheckConnectedThread, which feeds
 * recovered servers back through removeUnstableServer. getServer(client) gives each client a fixed
 * server until removeServer drops that server, and removeServer also moves the address to the
 * unstable list.
 */
package cq.applicationclusters.clusters.impl;

import cq.applicationclusters.clusters.Clusters;
import cq.applicationclusters.config.SysInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:
 * </p>
 * 
 * // 代理服务器转发
 */
public class ServerClusters implements Clusters {

	// 服务器地址集群列表
	private List<InetSocketAddress> serverList = new ArrayList<InetSocketAddress>();

	// 不稳定的服务器列表
	private List<InetSocketAddress> unstableServerList = new ArrayList<InetSocketAddress>();

	// 检查不稳定的服务器线程
	private CheckConnectedThread checkConnectedThread = new CheckConnectedThread();

	// 客户端集群单例
	private static ServerClusters clientClusters = new ServerClusters();

	// 记录进入集群的ip和对应的服务器地址
	// key:客户端的ip    Value:服务器的地址
	private Map<String, InetSocketAddress> clientMap = new HashMap<String, InetSocketAddress>();

	// 游标
	private int pointer;

	private ServerClusters() {
		pointer = -1;
		String[] servers = SysInfo.SERVERS.replace("，", ",").split(",");
		for (String server : servers) {
			String[] str = server.split(":");
			String ip = str[0];
			int port = Integer.parseInt(str[1]);
			addServer(new InetSocketAddress(ip, port));
		}
		// The checker thread starts only after the configured servers have been added.
		checkConnectedThread.start();
	}

	/**
	 * 获得实例
	 * 
	 * @return 客户端集群
	 */
	public static ServerClusters getInstance() {
		return clientClusters;
	}

	/**
	 * 获得一个服务器地址
	 * 
	 * @return 服务器的地址
	 */
	public InetSocketAddress getServer() {
		synchronized (serverList) {
			// No server is listed yet: wait on the list's lock, which lets addServer add one and
			// wake this call.
			while (serverList.isEmpty()) {
				try {
					serverList.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 自增
			pointer++;
			// An out-of-range cursor restarts at 0; with two servers and pointer 1, the increment
			// gives 2, which resets to 0 and returns the first server.
			if (pointer < 0 || pointer >= serverList.size()) {
				// 设置为初始位置
				pointer = 0;
			}
			return serverList.get(pointer);
		}
	}

	/**
	 * 添加一个服务器地址
	 */
	public void addServer(InetSocketAddress inetSocketAddress) {
		synchronized (serverList) {
			// An address whose host name and port match a listed one is ignored, leaving both the
			// list and the cursor unchanged.
			for (InetSocketAddress isa : serverList) {
				if (isa.getHostName().equals(inetSocketAddress.getHostName())
						&& isa.getPort() == inetSocketAddress.getPort()) {
					return;
				}
			}
			// 添加到集群中
			serverList.add(inetSocketAddress);
			// With the starting cursor of -1 and one server, this makes it 0; the first getServer
			// then raises it to 1, which is out of range, so it wraps and returns index 0.
			pointer++;
			// 唤醒等待服务器的getServer
			serverList.notifyAll();
		}
	}

	/**
	 * 删除服务器地址
	 */
	public void removeServer(InetSocketAddress inetSocketAddress) {
		synchronized (serverList) {
			unstableServerList.add(inetSocketAddress);
			int index = serverList.indexOf(inetSocketAddress);
			serverList.remove(inetSocketAddress);
			Iterator<String> it = clientMap.keySet().iterator();
			// Clients bound to the removed server lose their entry, so their next
			// getServer(client) call picks a new server round-robin.
			while (inetSocketAddress != null && it.hasNext()) {
				String key = it.next();
				InetSocketAddress server = clientMap.get(key);
				if (server.getHostName().equals(
						inetSocketAddress.getHostName())
						&& server.getPort() == inetSocketAddress.getPort()) {
					it.remove();
				}
			}
			// 删除的服务器在游标处或之前时游标后退,下一次仍轮到它后面的服务器
			if (index >= 0 && index <= pointer) {
				pointer--;
			}
		}
	}
	
	/**
	 * 删除不稳定的服务器（修复成功后）
	 * @param inetSocketAddress 服务器地址
	 */
	public void removeUnstableServer(InetSocketAddress inetSocketAddress) {
		// The lock is held across both steps, and addServer takes the same lock again because Java
		// monitors are reentrant.
		synchronized (serverList) {
			unstableServerList.remove(inetSocketAddress);
			addServer(inetSocketAddress);
		}
	}

	/**
	 * The live list is returned, and CheckConnectedThread reads the unstable one directly through
	 * getUnstableServerList.
	 */
	public List<InetSocketAddress> getServerList() {
		return serverList;
	}

	public List<InetSocketAddress> getUnstableServerList() {
		return unstableServerList;
	}

	/**
	 * 初始化
	 */
	public void init() {

	}

	/**
	 * The first call for a client takes the next round-robin server and records it, and later
	 * calls return that same address.
	 */
	public InetSocketAddress getServer(String client) {
		InetSocketAddress server = clientMap.get(client);
		if (server == null) {
			server = getServer();
			clientMap.put(client, server);
		}
		return server;
	}

}
