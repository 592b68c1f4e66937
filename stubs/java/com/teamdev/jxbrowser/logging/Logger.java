// Stand-in for the JxBrowser Chromium engine (commercial): the engine's log level. This stand-in
// logs nothing of its own; the level is only kept.
package com.teamdev.jxbrowser.logging;

public final class Logger {

	private static volatile Level level = Level.WARNING;

	private Logger() {
	}

	public static Level level() {
		return level;
	}

	public static void level(Level newLevel) {
		level = newLevel;
	}
}
