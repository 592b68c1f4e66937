/*
 * Supplies macOS browser instances: its static block registers one service with the application
 * when the class loads, and each getInstance call builds a new MacOSBrowserInstance for the given
 * manager.
 */
package com.selnolin.x3.application;

import com.selnolin.x3.server.utils.SelnolinUtils;

public class MacOSBrowserService implements IBrowserService {

	/**
	 * Loading this class registers an instance as the application's browser service.
	 */
	static {
		MacOSBrowserService service = new MacOSBrowserService();
		SelnolinApplication.setBrowserService(service);
	}

	public MacOSBrowserService() {
		super();
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	@Override
	public IBrowserInstance getInstance(BrowserInstanceManager manager) {
		return new MacOSBrowserInstance(manager);
	}
}
