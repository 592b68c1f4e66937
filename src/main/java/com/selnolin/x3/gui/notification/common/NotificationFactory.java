/*
 * Builds undecorated Swing windows for pop-up notifications, styled by one ThemePackage. The
 * factory only builds the window and leaves it hidden; SlideManager later positions it, shows it
 * and disposes of it.
 */
package com.selnolin.x3.gui.notification.common;

import com.selnolin.x3.gui.notification.common.theme.ThemePackage;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * Builds the windows of the in-app notifications with one theme.
 */
public class NotificationFactory {

	/**
	 * The corner of the screen the notifications slide into.
	 */
	public enum Location {
		SOUTHEAST
	}

	private final ThemePackage theme;

	public NotificationFactory(ThemePackage theme) {
		this.theme = theme;
	}

	/**
	 * A window showing the title above the description; it is not shown yet.
	 */
	public JWindow buildTextNotification(String title, String description) {
		// The title uses the theme's title font and color; the description uses the text font and
		// color below.
		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(theme.getTitleFont());
		titleLabel.setForeground(theme.getTitleColor());
		// The html label wraps long descriptions at the window's width.
		JLabel textLabel = new JLabel("<html>" + description + "</html>");
		textLabel.setFont(theme.getTextFont());
		textLabel.setForeground(theme.getTextColor());

		// A vertical gap of 5 pixels separates title and text, and a 10-pixel empty border pads
		// all four sides.
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setBackground(theme.getBackground());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(titleLabel, BorderLayout.NORTH);
		panel.add(textLabel, BorderLayout.CENTER);

		// A JWindow has no title bar or frame, and always-on-top keeps it above the table windows.
		JWindow window = new JWindow();
		window.setAlwaysOnTop(true);
		window.setContentPane(panel);
		// The size is fixed at 300 by 80, and SlideManager reads this width and height to place
		// the window. A longer text is clipped rather than growing the window.
		window.setSize(new Dimension(300, 80));
		return window;
	}
}
