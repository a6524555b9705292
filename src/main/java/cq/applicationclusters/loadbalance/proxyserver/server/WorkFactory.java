package cq.applicationclusters.loadbalance.proxyserver.server;

import java.net.Socket;

/**
 * <p>Description: </p>
 * 
 * // 代理服务器转发
 */
public interface WorkFactory {
	
	/**
	 * 获得一个服务器，并且此服务器的地址是在同一个集群
	 * @param request
	 * @return
	 */
	public Work getWork(Socket request);
	
	
	/**
	 * 获得一个服务器
	 * @return
	 */
	public Work getWork();
	
}
