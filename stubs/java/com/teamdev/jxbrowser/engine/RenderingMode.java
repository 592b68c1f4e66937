// Stand-in for the JxBrowser Chromium engine (commercial): how pages would be rendered (no effect here).
package com.teamdev.jxbrowser.engine;

public enum RenderingMode {
	HARDWARE_ACCELERATED, OFF_SCREEN
}
