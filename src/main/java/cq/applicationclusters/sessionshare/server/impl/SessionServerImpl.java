/*
 * Accepts session-server connections on the configured port and gives each client its own
 * SocketThread. The port is bound in the constructor, and isStarted is set only if binding
 * succeeds. start prints a message and loops on accept while that flag holds. stop clears the
 * flag, drops the singleton and closes the socket. The next getInstance therefore binds a fresh
 * server socket.
 */
package cq.applicationclusters.sessionshare.server.impl;

import cq.applicationclusters.config.SysInfo;
import cq.applicationclusters.sessionshare.server.SessionServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SessionServerImpl implements SessionServer {

    private static SessionServerImpl sessionServerImpl;

    /** 服务器*/
    private ServerSocket sessionServer;

    /** 是否开始*/
    private volatile boolean isStarted;

    /**
     * If the port cannot be bound, isStarted stays false and start returns at once without
     * accepting.
     */
    public SessionServerImpl() {
        try {
            sessionServer = new ServerSocket(SysInfo.SESSION_SERVER_PORT);
            isStarted = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static SessionServerImpl getInstance() {
        if (sessionServerImpl == null) {
            sessionServerImpl = new SessionServerImpl();
        }
        return sessionServerImpl;
    }

    public void start() {
        if (isStarted) {
            System.out.println("session服务器启动成功");
        }
        while (isStarted) {
            try {
                // Blocks until a client connects; after stop closes the socket this throws, and
                // the loop then sees isStarted false and exits.
                Socket client = sessionServer.accept();
                //开启新的线程
                new SocketThread(client).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭session服务器,释放端口,再次启动时重新创建
     */
    public void stop() {
        isStarted = false;
        // The singleton is dropped so a later start builds a new instance and binds the port
        // again.
        sessionServerImpl = null;
        try {
            if (sessionServer != null) {
                sessionServer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
