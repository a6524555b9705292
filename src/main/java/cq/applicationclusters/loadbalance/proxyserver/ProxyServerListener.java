/*
 * Ties the proxy to a web application's lifecycle. Startup runs the blocking accept loop on a new
 * thread so that initialization can return. Shutdown stops the proxy and closes its listening
 * socket.
 */
package cq.applicationclusters.loadbalance.proxyserver;

import cq.applicationclusters.loadbalance.proxyserver.server.impl.ProxyServerImpl;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * <p>
 * Description: 启动代理服务器监听器
 * </p>
 * 
 * // 代理服务器转发
 */
public class ProxyServerListener implements ServletContextListener {
	
	public ProxyServerListener() {
		super();
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		ProxyServerImpl.getInstance().stop();
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		new Thread() {
			@Override
			public void run() {
				ProxyServerImpl.getInstance().start();
			}
		}.start();
	}

}
