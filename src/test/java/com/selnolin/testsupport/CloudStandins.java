/*
 * Starts the account, sync, backup, xsync, support and rates servers on local ports over one
 * shared folder, once per JVM, and writes their addresses into the program's parameters. login
 * then signs the demo account in through ApplicationService. start is synchronized and caches its
 * folder, so every test that calls it shares one set of servers.
 */
package com.selnolin.testsupport;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.service.ApplicationService;
import com.selnolin.x3.server.parameter.ParameterService;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.account.AccountServer;
import standin.backup.BackupServer;
import standin.rates.RatesServer;
import standin.support.SupportServer;
import standin.sync.SyncServer;
import standin.xsync.XSyncServer;

/**
 * Test support: the cloud stand-ins of stubs/java/standin started once per test JVM on free ports
 * of 127.0.0.1, over one folder holding the account demo / demo-password, and the test install
 * folder pointed at them by the server.* keys of its params.properties.
 */
public final class CloudStandins {

	public static final String PSEUDO = "demo";
	public static final String PASSWORD = "demo-password";

	/**
	 * Set only once every server has started and the keys are written, so a failure part way
	 * leaves it null and the next call tries again.
	 */
	private static File folder;

	private CloudStandins() {
	}

	/** Starts the stand-ins and points the program at them, once; returns their folder. */
	public static synchronized File start() throws Exception {
		if (folder != null) return folder;
		// startProgram also prepares the install folder, and the test home is found as that
		// folder's parent's parent.
		TestInstall.startProgram();
		// beside the test home's Documents folder
		File store = new File(TestInstall.prepare().getParentFile().getParentFile(), "standins");
		store.mkdirs();
		Files.writeString(new File(store, "accounts.properties").toPath(), PSEUDO + ".id=1\n" + PSEUDO + ".password=" + PASSWORD + "\n");
		String main = address(AccountServer.start(0, store).getAddress().getPort());
		// SyncServer.start takes a port number and its return value is not used, so a free port is
		// found by binding a ServerSocket to port 0 and closing it.
		int sync;
		try (ServerSocket free = new ServerSocket(0)) {
			sync = free.getLocalPort();
		}
		SyncServer.start(sync, store);
		Map<String, String> keys = new HashMap<>();
		keys.put("server.main", main);
		keys.put("server.states", main + "/");
		keys.put("server.backup", address(BackupServer.start(0, store).getAddress().getPort()));
		keys.put("server.sync", "ws://127.0.0.1:" + sync);
		keys.put("server.xsync", address(XSyncServer.start(0, store).getAddress().getPort()) + "/sync.php");
		keys.put("server.support", address(SupportServer.start(0, store).getAddress().getPort()) + "/social/support.php");
		keys.put("server.rates", address(RatesServer.start(0, store).getAddress().getPort()));
		ParameterService.updateParamsProperties(keys);
		folder = store;
		return store;
	}

	/** Logs the demo account in as LoginPanel.doLogin does. */
	public static ApplicationService login() throws Exception {
		start();
		ApplicationService service = SelnolinApplication.getApplicationService();
		service.checkServers();
		service.checkAuthentication(PSEUDO, PASSWORD, true, false, "LoginPanel.start");
		SelnolinApplication.getParametersService().updateProperty("login_pseudo", PSEUDO);
		return service;
	}

	private static String address(int port) {
		return "http://127.0.0.1:" + port;
	}
}
