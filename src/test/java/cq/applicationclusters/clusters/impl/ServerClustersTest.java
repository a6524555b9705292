/*
 * Runs ServerClusters against two local listening sockets on free ports, making a server fail by
 * closing its socket and bringing it back by binding the same port again. The tests cover sticky
 * round-robin, failover to the other server when a connection is refused, a blocking getWork that
 * waits while no server is up, and removal of a server after the rotation pointer. All tests share
 * one singleton cluster, so the @After method reopens every closed backend and waits until the
 * unstable list is empty before the next test runs.
 */
package cq.applicationclusters.clusters.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import cq.applicationclusters.config.SysInfo;
import cq.applicationclusters.loadbalance.proxyserver.server.Work;
import cq.applicationclusters.loadbalance.proxyserver.server.impl.WorkFactoryImpl;

public class ServerClustersTest {

	/**
	 * backends[i] and servers[i] describe the same port; failure tests close backends[i] and
	 * expect servers[i] to leave the cluster's list.
	 */
	private static ServerSocket[] backends = new ServerSocket[2];

	private static InetSocketAddress[] servers = new InetSocketAddress[2];

	private static ServerClusters clusters;

	@BeforeClass
	public static void startBackends() throws Exception {
		for (int i = 0; i < 2; i++) {
			backends[i] = new ServerSocket(0);
			servers[i] = new InetSocketAddress("127.0.0.1", backends[i].getLocalPort());
		}
		// Written before the first getInstance call; the tests below expect the cluster to know
		// exactly these two addresses.
		SysInfo.SERVERS = "127.0.0.1:" + servers[0].getPort() + ",127.0.0.1:" + servers[1].getPort();
		SysInfo.TIMEOUT = 1000;
		clusters = ServerClusters.getInstance();
	}

	@After
	public void allServersBack() throws Exception {
		// 服务器重新监听后, CheckConnectedThread把它们放回列表
		for (int i = 0; i < 2; i++) {
			if (backends[i].isClosed()) {
				// The same recorded port must be reused, because the cluster only knows that
				// address; ServerSocket(0) would pick a new one.
				backends[i] = new ServerSocket(servers[i].getPort());
			}
		}
		// waitUntil gives up after about ten seconds, 100 polls of 100 ms, so a server that never
		// comes back fails here.
		assertTrue(waitUntil(() -> clusters.getUnstableServerList().isEmpty()));
	}

	@Test(timeout = 20000)
	public void roundRobinKeepsClientOnItsServerUntilRemoved() throws Exception {
		// With two servers, client-a takes the first turn, client-b the second and client-c wraps
		// back to the first; asking again for client-a must return its remembered server without
		// advancing the turn.
		InetSocketAddress first = clusters.getServer("client-a");
		InetSocketAddress second = clusters.getServer("client-b");
		assertNotEquals(first, second);
		assertEquals(first, clusters.getServer("client-c"));
		assertEquals(first, clusters.getServer("client-a"));

		// The removed server's socket is closed too, since an address that still accepts
		// connections is put back into the list, as the last test relies on.
		backends[first.equals(servers[0]) ? 0 : 1].close();
		clusters.removeServer(first);
		assertEquals(second, clusters.getServer("client-a"));
	}

	@Test(timeout = 20000)
	public void refusedServerFailsOverAndComesBack() throws Exception {
		backends[0].close();
		// 轮询两次, 其中一次先拿到拒绝连接的服务器
		for (int i = 0; i < 2; i++) {
			// Two rounds ensure that one of them hits the refused server; the work must still
			// connect, which means getWork fails over to the other server.
			Work work = new WorkFactoryImpl().getWork();
			assertTrue(work.isConnected());
			work.close();
		}
		// The refused server moves from the main list to the unstable list.
		assertTrue(clusters.getUnstableServerList().contains(servers[0]));
		assertFalse(clusters.getServerList().contains(servers[0]));

		backends[0] = new ServerSocket(servers[0].getPort());
		assertTrue(waitUntil(() -> clusters.getServerList().contains(servers[0])));
	}

	@Test(timeout = 20000)
	public void waitingGetServerReturnsWhenServerIsBack() throws Exception {
		// With both backends down, getWork has no server to hand out and is expected to wait.
		backends[0].close();
		backends[1].close();
		final Work[] work = new Work[1];
		Thread client = new Thread() {
			public void run() {
				work[0] = new WorkFactoryImpl().getWork();
			}
		};
		client.start();
		client.join(500);
		// Still alive after 500 ms means the call is blocked waiting, not failed.
		assertTrue(client.isAlive());

		backends[1] = new ServerSocket(servers[1].getPort());
		client.join(10000);
		assertFalse(client.isAlive());
		assertTrue(work[0].isConnected());
	}

	@Test(timeout = 20000)
	public void removingServerAfterPointerKeepsNextTurn() throws Exception {
		ServerSocket backend = new ServerSocket(0);
		InetSocketAddress third = new InetSocketAddress("127.0.0.1", backend.getLocalPort());
		clusters.addServer(third);
		// Spins until getServer has just returned element 0. With [A, B, third], the next turn
		// then falls on B.
		while (!clusters.getServer().equals(clusters.getServerList().get(0))) {
		}
		// 删除游标之后的服务器, 下一个仍是第二个服务器
		InetSocketAddress next = clusters.getServerList().get(1);
		// third sits after the pointer, so removing it must not shift the turn away from B.
		clusters.removeServer(third);
		assertEquals(next, clusters.getServer());

		// CheckConnectedThread放回后再从列表中去掉
		assertTrue(waitUntil(() -> clusters.getServerList().contains(third)));
		// Taken straight out of the live list while holding its monitor, so later tests see only
		// the original two servers.
		synchronized (clusters.getServerList()) {
			clusters.getServerList().remove(third);
		}
		backend.close();
	}

	/**
	 * The condition is checked once more after the loop, so a condition that turns true during the
	 * last sleep still counts.
	 */
	private static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}
}
