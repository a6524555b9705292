package cq.applicationclusters.loadbalance.proxyserver.server;

/**
 * <p>
 * Description: 代理服务器接口
 * </p>
 * 
 * // 代理服务器转发
 */
public interface ProxyServer {

	/**
	 * 开启代理服务器
	 */
	public void start();

	/**
	 * 转发
	 * 
	 * @param request
	 *            此次请求
	 * @param proxy
	 *            一个服务器
	 */
	public void forward(Work request, Work proxy);
}
