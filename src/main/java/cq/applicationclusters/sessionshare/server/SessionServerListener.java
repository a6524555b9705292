/*
 * Runs the session server inside a web application's lifecycle: it starts on context startup and
 * stops on shutdown.
 */
package cq.applicationclusters.sessionshare.server;

import cq.applicationclusters.sessionshare.server.impl.SessionServerImpl;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 使用web.xml启动session服务器
 *
 */
public class SessionServerListener implements ServletContextListener {

    public void contextDestroyed(ServletContextEvent sce) {
        // Closing the server socket ends the accept loop and frees the port.
        SessionServerImpl.getInstance().stop();
    }

    public void contextInitialized(ServletContextEvent sce) {
        // A separate thread is used because start blocks in its accept loop and would otherwise
        // hold up context initialization.
        new Thread() {
            public void run() {
                SessionServerImpl.getInstance().start();
            }
        }.start();
    }
}
