// Stand-in for the JxBrowser Chromium engine (commercial): no Chromium is started; the engine only
// makes browsers (see Browser) and holds the network callbacks they consult.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.Network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Engine {

	private final EngineOptions options;
	private final Network network = new Network();
	private final List<Browser> browsers = new CopyOnWriteArrayList<>();

	private Engine(EngineOptions options) {
		this.options = options;
	}

	/**
	 * The options are kept only; rendering mode and incognito change nothing about these browsers.
	 */
	public static Engine newInstance(EngineOptions options) {
		return new Engine(options);
	}

	public Network network() {
		return network;
	}

	public Browser newBrowser() {
		Browser browser = new Browser(this);
		browsers.add(browser);
		return browser;
	}

	public void close() {
		for (Browser browser : browsers)
			browser.close();
		browsers.clear();
	}
}
