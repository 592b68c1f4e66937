/*
 * Holds the current browser instance and a headless flag that the macOS instance reads to choose
 * off-screen rendering. The three hook methods do nothing here; the macOS instance calls onInit
 * once after creating its browser and onFinishLoadingFrame whenever a frame finishes loading.
 */
package com.selnolin.x3.application;

public class BrowserInstanceManager {

	private IBrowserInstance instance;
	private boolean headless = false;

	public BrowserInstanceManager(boolean headless) {
		super();
		this.headless = headless;
	}

	public IBrowserInstance getInstance() {
		return instance;
	}

	public void setInstance(IBrowserInstance instance) {
		this.instance = instance;
	}

	public void onInit() {

	}

	public void onScriptContextCreated() {

	}

	public void onFinishLoadingFrame() {

	}

	public boolean isHeadless() {
		return headless;
	}

	public void setHeadless(boolean headless) {
		this.headless = headless;
	}

}
