/*
 * Turns a plain JButton into a drop-down: each click fires the normal action listeners, then opens
 * the popup menu at the button's bottom-left corner, and paintComponent draws a down arrow in the
 * extra right margin. The interface methods return this, so calls can be chained.
 */
package com.selnolin.x3.gui.component.common;

import com.selnolin.gui.component.common.XHandDropDownButton;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A button showing its popup menu below itself when clicked. The action listeners run first, and
 * the menu's own listeners as it opens, so either can fill the menu; a menu still empty is closed.
 */
public class MacOSHandDropDownButton extends JButton implements XHandDropDownButton {

	/**
	 * The arrow's height in pixels; its width is twice this, and the margin keeps three times
	 * this.
	 */
	private static final int ARROW_SIZE = 4;

	private final JPopupMenu popupMenu = new JPopupMenu();
	private boolean arrowVisible = true;

	public MacOSHandDropDownButton(String text, ImageIcon icon) {
		super(text, icon);
		// Room on the right for the arrow.
		Insets margin = getMargin();
		// Example: with ARROW_SIZE at 4, the right margin grows by 12 pixels.
		setMargin(new Insets(margin.top, margin.left, margin.bottom, margin.right + 3 * ARROW_SIZE));
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		super.fireActionPerformed(event);
		// The emptiness check comes after show, not before; checking first would skip menus that
		// fill themselves while opening.
		popupMenu.show(this, 0, getHeight());
		if (popupMenu.getComponentCount() == 0) {
			popupMenu.setVisible(false);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (arrowVisible) {
			// A small triangle pointing down near the right edge, in the room kept for it.
			int x = getWidth() - 3 * ARROW_SIZE;
			// Example: a 60 by 24 button draws the arrow from x 48 to 56 at y 10, with its tip at
			// x 52, y 14.
			int y = (getHeight() - ARROW_SIZE) / 2;
			// A disabled button draws the arrow in a darker shade of its foreground.
			g.setColor(isEnabled() ? getForeground() : getForeground().darker());
			g.fillPolygon(new int[] { x, x + 2 * ARROW_SIZE, x + ARROW_SIZE }, new int[] { y, y, y + ARROW_SIZE }, 3);
		}
	}

	@Override
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	@Override
	public void addSeparator() {
		popupMenu.addSeparator();
	}

	/**
	 * The action runs whenever the button's state changes, as on roll over or press.
	 */
	@Override
	public XHandDropDownButton onStateChanged(Action action) {
		// A ChangeListener fires on every model change, so the action can run several times per
		// click.
		addChangeListener(e -> action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "stateChanged")));
		return this;
	}

	@Override
	public XHandDropDownButton onEnabledChanged(Action action) {
		// Runs only when the enabled property actually changes value.
		addPropertyChangeListener("enabled", e -> action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "enabledChanged")));
		return this;
	}

	@Override
	public XHandDropDownButton setAlignment(int alignment) {
		setHorizontalAlignment(alignment);
		return this;
	}

	@Override
	public void setArrowVisible(boolean visible) {
		arrowVisible = visible;
		// Repaints so the arrow appears or disappears at once.
		repaint();
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void putXClientProperty(Object name, Object value) {
		putClientProperty(name, value);
	}
}
