/*
 * Gives the host, port and namespace of the poker client's local JSON-RPC server, along with the
 * connection key sent with requests. The port varies by install and comes in through the
 * constructor; everything else is fixed.
 */
package com.selnolin.x3.gui.monitoring.winamax.config;

/**
 * Where and how to reach the JSON-RPC server of the Winamax client running on this computer.
 */
public class RpcClientConfig {

	/**
	 * The key Winamax gives the trackers it lets in is not part of this source, so none is sent.
	 */
	private static final String CONNEXION_KEY = "";
	/** The API of the client whose port is the hud port of its config.json. */
	private static final String NAMESPACE = "hud";

	private final int port;

	/**
	 * The caller passes the hud port read from the tracker configuration file.
	 */
	public RpcClientConfig(int port) {
		this.port = port;
	}

	public String getHost() {
		// The server is always reached on the same machine.
		return "localhost";
	}

	public int getPort() {
		return port;
	}

	public String getConnexionKey() {
		return CONNEXION_KEY;
	}

	public String getNamespace() {
		return NAMESPACE;
	}
}
