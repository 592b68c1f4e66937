/*
 * Describes one window reported by the native window helper so that the code watching tables can
 * find and place them. Gson fills the fields straight from the JSON, so a field renamed here no
 * longer matches its key and silently keeps its default. Only the on-screen flag has a setter, so
 * the caller can change that one value after parsing; every other value stays as the helper sent
 * it.
 */
package com.selnolin.x3.gui.monitoring.macos;

import java.awt.geom.Rectangle2D;

/**
 * One window of the list the native window helper sends as JSON, read with Gson: the field names
 * are the JSON names.
 */
public class MacOSWindowInfo {

	private int windowNumber;
	/** 0 for normal windows. */
	private int windowLayer;
	private int windowOwnerPID;
	/**
	 * Owner name and title start as empty strings, so a window whose JSON lacks either key reads
	 * as empty rather than null.
	 */
	private String windowOwnerName = "";
	private String windowTitle = "";
	/**
	 * The one field the caller may overwrite after parsing, through setWindowIsOnscreen.
	 */
	private boolean windowIsOnscreen;
	/** In screen points, from the top left corner of the main screen. */
	private Rectangle2D.Double windowBounds = new Rectangle2D.Double();
	/** 1 when the helper reports the window as top-most, else 0. */
	private int topMostWindow;

	public int getWindowNumber() {
		return windowNumber;
	}

	public int getWindowLayer() {
		return windowLayer;
	}

	public int getWindowOwnerPID() {
		return windowOwnerPID;
	}

	public String getWindowOwnerName() {
		return windowOwnerName;
	}

	public String getWindowTitle() {
		return windowTitle;
	}

	public boolean getWindowIsOnscreen() {
		return windowIsOnscreen;
	}

	public void setWindowIsOnscreen(boolean windowIsOnscreen) {
		this.windowIsOnscreen = windowIsOnscreen;
	}

	public Rectangle2D.Double getWindowBounds() {
		return windowBounds;
	}

	public int getTopMostWindow() {
		return topMostWindow;
	}
}
