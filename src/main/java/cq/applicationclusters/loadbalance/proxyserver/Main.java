/*
 * Starts the proxy from the command line by running its accept loop on the main thread.
 */
package cq.applicationclusters.loadbalance.proxyserver;

import cq.applicationclusters.loadbalance.proxyserver.server.ProxyServer;
import cq.applicationclusters.loadbalance.proxyserver.server.impl.ProxyServerImpl;

/**
 * <p>Description: </p>
 * 
 * // 代理服务器转发
 */
public class Main {
	
	public static void main(String[] args) {
		ProxyServer proxyServer = ProxyServerImpl.getInstance();
		proxyServer.start();
	}

}
