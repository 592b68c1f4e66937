/*
 * Maps the tracker configuration file of the poker client with Jackson, keeping only the hud port
 * and the history folder path. Each level ignores unknown keys, so new entries the client adds to
 * its file do not make parsing fail.
 */
package com.selnolin.x3.gui.monitoring.winamax.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The tracker config.json of the Winamax client (Library/Application Support/winamax/tracker),
 * of which only the port of its hud server and the folder of its histories are read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WinamaxTrackerConfig {

	/**
	 * Null when the file has no such section, so callers must check it before reading the port or
	 * path.
	 */
	private Hud hud;
	private History history;

	/**
	 * Repeated on each nested class, because the outer annotation governs only the outer object's
	 * own properties.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Hud {
		private int port;

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class History {
		private String path;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}

	public Hud getHud() {
		return hud;
	}

	public void setHud(Hud hud) {
		this.hud = hud;
	}

	public History getHistory() {
		return history;
	}

	public void setHistory(History history) {
		this.history = history;
	}
}
