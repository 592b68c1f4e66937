// Stand-in for the JxBrowser Chromium engine (commercial): the engine's log levels.
package com.teamdev.jxbrowser.logging;

public enum Level {
	OFF, ERROR, WARNING
}
