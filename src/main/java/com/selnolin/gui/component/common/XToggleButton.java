/*
 * Builds a toolbar-style toggle button with a hand cursor, no focus ring, text centred below the
 * icon and an 85×70 preferred size. Every constructor ends in init(), which applies the shared
 * styling and registers a change listener. That listener and the overridden setSelected both route
 * into stateChanged, which switches opacity and foreground colour to match the selection.
 * Subclasses change size and colours by overriding the protected getters.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class XToggleButton extends JToggleButton implements GlobalVariables {

	public static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	public static final Color notSelectedColor = darkGreyColor;
	/**
	 * Returned by getSelectedColor for subclasses; black unless the Color constructor supplies
	 * one.
	 */
	private Color selectedColor = Color.BLACK;

	public XToggleButton() {
		setCursor(handCursor);
		setFocusPainted(false);
		init();
	}

	public XToggleButton(final Color selectedColor) {
		this.selectedColor = selectedColor;
		setCursor(handCursor);
		setFocusPainted(false);
		init();
	}

	public XToggleButton(final Action action) {
		super(action);
		setCursor(handCursor);
		setFocusPainted(false);
		init();
	}

	public XToggleButton(final Icon icon) {
		super(icon);
		setCursor(handCursor);
		setFocusPainted(false);
		init();
	}

	public XToggleButton(final String text) {
		super(text);
		setCursor(handCursor);
		setFocusPainted(false);
		init();
	}

	public XToggleButton(final String text, final boolean selected) {
		super(text);
		setCursor(handCursor);
		setFocusPainted(false);
		setSelected(selected);
		init();
	}

	public XToggleButton(final String text, final Icon icon, final boolean selected) {
		super(text, icon, selected);
		setCursor(handCursor);
		setFocusPainted(false);
		setSelected(selected);
		setIcon(icon);
		init();
	}

	public XToggleButton(final String text, final Icon icon, final Icon selectedIcon, final boolean selected) {
		super(text, icon, selected);
		setCursor(handCursor);
		setFocusPainted(false);
		setSelected(selected);
		setIcon(icon);
		setSelectedIcon(selectedIcon);
		init();
	}

	/**
	 * Copies text, icon and selected icon from another toggle, but the copy always starts
	 * unselected whatever the source's state.
	 */
	public XToggleButton(final XToggleButton toggle) {
		this(toggle.getText(), toggle.getIcon(), toggle.getSelectedIcon(), false);
	}

	public XToggleButton(final String text, final Icon icon) {
		super(text, icon);
		setCursor(handCursor);
		setFocusPainted(false);
		init();
	}

	public void init() {
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setIconTextGap(2);

		setPreferredSize(getInitDimension());
		setForeground(Color.WHITE);
		setBackground(toolbarColor);

		// These client properties pass the toolbar colour at 60% alpha to the Synthetica look and
		// feel.
		putClientProperty("Synthetica.background.alpha", 0.6f);
		putClientProperty("Synthetica.background", toolbarColor);

		addChangeListener(listener);

		// Toggle the selection through both states so the look is refreshed, then restore it
		final boolean oldSelected = isSelected();
		setSelected(true);
		setSelected(false);
		setSelected(oldSelected);
		stateChanged(null);
	}

	/**
	 * Subclasses override this for a different footprint; init() uses it as the preferred size.
	 */
	protected Dimension getInitDimension() {
		return new Dimension(85, 70);
	}

	protected Color getSelectedColor() {
		return selectedColor;
	}

	protected Color getNotSelectedColor() {
		return notSelectedColor;
	}

	protected Color getSelectedForegroundColor() {
		return Color.WHITE;
	}

	protected Color getNotSelectedForegroundColor() {
		return Color.WHITE;
	}

	/**
	 * Forwards every model change event, not only selection changes, so rollover or press events
	 * also reapply the look.
	 */
	protected final ChangeListener listener = new ChangeListener() {
		@Override
		public void stateChanged(final ChangeEvent evt) {
			XToggleButton.this.stateChanged(evt);
		}
	};

	/**
	 * Selected buttons become opaque so the black background set here is painted; unselected ones
	 * are transparent and show their parent. Content area fill stays off in both states, and evt
	 * may be null because init and setSelected call this directly.
	 */
	public void stateChanged(final ChangeEvent evt) {
		setBackground(Color.BLACK);
		if (!isSelected()) {
			setOpaque(false);
			setContentAreaFilled(false);
			setForeground(getNotSelectedForegroundColor());
		} else if (isSelected()) {
			setOpaque(true);
			setContentAreaFilled(false);
			setForeground(getSelectedForegroundColor());
		}
		repaint();
		doLayout();
	}

	List<JHandCheckBox> buttons = new ArrayList<JHandCheckBox>();

	/**
	 * Overridden so programmatic selection changes restyle at once through stateChanged, not only
	 * through the listener's events.
	 */
	@Override
	public void setSelected(final boolean selected) {
		super.setSelected(selected);
		stateChanged(null);
	}
}
