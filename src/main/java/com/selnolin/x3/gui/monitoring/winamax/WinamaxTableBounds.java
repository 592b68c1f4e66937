/*
 * Carries a table's rectangle inside its window, in pixels, so an update can move or resize it.
 * Every coordinate starts at -1 and keeps that value when the client omits it, which lets a
 * partial update change only the values it carries.
 */
package com.selnolin.x3.gui.monitoring.winamax;

/**
 * Where a table sits inside its Winamax window, in pixels. A coordinate the client leaves out of
 * an update stays -1, which WinamaxTable.updateData reads as unchanged.
 */
public class WinamaxTableBounds {

	/**
	 * The fields are public and also have accessors, so JSON readers that use either fields or
	 * setters fill them the same way.
	 */
	public int x = -1;
	public int y = -1;
	public int width = -1;
	public int height = -1;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
