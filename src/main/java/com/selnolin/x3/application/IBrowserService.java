package com.selnolin.x3.application;

/**
 * Creates the browser instances of the platform.
 */
public interface IBrowserService {

	/**
	 * A new browser instance, registered with the given manager.
	 */
	IBrowserInstance getInstance(BrowserInstanceManager manager);
}
