/*
 * Bundles the background, title and text colors and the two fonts of a notification. All values
 * are fixed at construction, so one theme can be shared by many notifications.
 */
package com.selnolin.x3.gui.notification.common.theme;

import java.awt.Color;
import java.awt.Font;

/**
 * The colors and fonts of the notifications.
 */
public class ThemePackage {

	private final Color background;
	private final Color titleColor;
	private final Color textColor;
	private final Font titleFont;
	private final Font textFont;

	public ThemePackage(Color background, Color titleColor, Color textColor, Font titleFont, Font textFont) {
		this.background = background;
		this.titleColor = titleColor;
		this.textColor = textColor;
		this.titleFont = titleFont;
		this.textFont = textFont;
	}

	public Color getBackground() {
		return background;
	}

	public Color getTitleColor() {
		return titleColor;
	}

	public Color getTextColor() {
		return textColor;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public Font getTextFont() {
		return textFont;
	}
}
