package cq.applicationclusters.sessionshare.server;

/**
 * 代理服务器
 *
 */
public interface SessionServer {

	/**
	 * 启动代理服务器
	 */
	public void start();

}
