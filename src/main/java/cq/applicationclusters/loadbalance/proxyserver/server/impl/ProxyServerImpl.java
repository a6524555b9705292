/*
 * Runs the proxy as a lazily created single instance. The constructor binds a ServerSocket on
 * PROXY_SERVER_PORT. start blocks accepting clients, asks the WorkFactory for a backend connection
 * chosen by the client's host, and starts two ForwardThreads between them. stop clears the flag
 * and the instance and then closes the socket, which makes accept throw so the loop ends. The next
 * getInstance builds a new instance and binds the port again.
 */
package cq.applicationclusters.loadbalance.proxyserver.server.impl;

import cq.applicationclusters.config.SysInfo;
import cq.applicationclusters.loadbalance.proxyserver.server.ProxyServer;
import cq.applicationclusters.loadbalance.proxyserver.server.Work;
import cq.applicationclusters.loadbalance.proxyserver.server.WorkFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * <p>Description: 代理服务器的实现类</p>
 * 
 * // 代理服务器转发
 */
public class ProxyServerImpl implements ProxyServer{
	
	// 代理服务器
	private ServerSocket proxyServer;
	
	// 是否启动
	private volatile boolean isStarted;
	
	// 代理服务器单例
	private static ProxyServerImpl proxyServerImpl;
	
	// 服务器制作工厂
	private WorkFactory workFactory;
	
	
	/**
	 * If the port cannot be bound, isStarted stays false and start() returns without serving.
	 */
	private ProxyServerImpl() {
		super();
		workFactory = new WorkFactoryImpl();
		try {
			// 开启代理服务
			proxyServer = new ServerSocket(SysInfo.PROXY_SERVER_PORT);
			isStarted = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得实例
	 * @return
	 */
	public static ProxyServerImpl getInstance() {
		if (proxyServerImpl == null) {
			proxyServerImpl = new ProxyServerImpl();
		}
		return proxyServerImpl;
	}

	/**
	 * 设置服务器制作工厂
	 * @param workFactory 服务器制作工厂
	 */
	public void setWorkFactory(WorkFactory workFactory) {
		this.workFactory = workFactory;
	}
	
	/**
	 * 开启代理服务器
	 */
	public void start() {
		if (isStarted) {
			System.out.println("代理服务器启动成功");
		}
		while (isStarted) {
			try {
				// 监听
				Socket request = proxyServer.accept();
			
				Work client = new Work(request);
				// 制作服务器
				Work proxy = workFactory.getWork(request);
				forward(client, proxy);
			} catch (IOException e) {
				// After stop closes the socket, accept throws here, and the volatile flag check
				// then ends the loop.
				e.printStackTrace();
			}
		}
	}

	public void forward(Work request, Work proxy) {

		// Client-to-backend traffic goes through this thread.
		new ForwardThread(request, proxy).start();

		// Backend-to-client traffic goes through this thread.
		new ForwardThread(proxy, request).start();

	}

	/**
	 * 关闭代理服务器,释放端口,再次启动时重新创建
	 */
	public void stop() {
		isStarted = false;
		proxyServerImpl = null;
		try {
			if (proxyServer != null) {
				proxyServer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
