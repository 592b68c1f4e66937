/*
 * Declares the two calls a client of the poker client's API must offer: login and disconnect.
 */
package com.selnolin.x3.gui.monitoring.winamax.api;

/**
 * What a client of the Winamax client offers.
 */
public interface WinamaxApi {

	/**
	 * @return whether the Winamax client accepted us
	 */
	boolean login();

	void disconnect();
}
