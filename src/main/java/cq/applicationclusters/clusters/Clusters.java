package cq.applicationclusters.clusters;

import java.net.InetSocketAddress;

/**
 * <p>Description:应用集群 </p>
 * 
 * //集群的内部关系：  代理服务器将报文发给集群中的一个服务器，然后返回给代理服务器
 *                    不同的服务器中的内部关系：一个共享数据库
 * // 代理服务器转发
 */
public interface Clusters {
	
	/**
	 * 获得地址（循环获得地址）
	 * @return 一个服务器的地址
	 */
	public InetSocketAddress getServer();
	
	/**
	 * 获得一个地址
	 * 首先会看看此客户端有没有访问过集群,来确定是否分配一个地址
	 *   1.  如果没有分配过则分配一个地址
	 *                   
	 *   2.  如果分配过则看看存不存在这个地址在列表中，如果不存在则重新分配一个地址
	 * @param client 客户端的ip
	 * @return 返回服务器的地址
	 */
	public InetSocketAddress getServer(String client);
	
	/**
	 * 添加一个服务器地址到列表中
	 * @param inetSocketAddress
	 */
	public void addServer(InetSocketAddress inetSocketAddress);
	
	/**
	 * 从列表中删除一个服务器地址
	 * @param inetSocketAddress
	 */
	public void removeServer(InetSocketAddress inetSocketAddress);
	
}
