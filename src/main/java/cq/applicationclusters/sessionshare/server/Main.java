/*
 * Starts the session server from the command line; start blocks in the accept loop.
 */
package cq.applicationclusters.sessionshare.server;

import cq.applicationclusters.sessionshare.server.impl.SessionServerImpl;

public class Main{
	
	/**
	 * 服务器启动类
	 * @param args
	 */
	public static void main(String[] args) {
		SessionServerImpl.getInstance().start();
	}
}
