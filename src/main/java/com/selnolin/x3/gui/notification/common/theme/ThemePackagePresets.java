/*
 * Offers ready-made ThemePackage values as static factories; each call builds a new theme.
 */
package com.selnolin.x3.gui.notification.common.theme;

import java.awt.Color;
import java.awt.Font;

public class ThemePackagePresets {

	/**
	 * The private constructor means the class only serves its static methods.
	 */
	private ThemePackagePresets() {
	}

	/**
	 * Light text on a dark background.
	 */
	public static ThemePackage cleanDark() {
		return new ThemePackage(new Color(40, 40, 40), Color.WHITE, new Color(200, 200, 200),
				new Font(Font.SANS_SERIF, Font.BOLD, 14), new Font(Font.SANS_SERIF, Font.PLAIN, 12));
	}
}
