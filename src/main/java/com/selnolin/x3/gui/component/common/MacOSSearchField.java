/*
 * Adapts the SwingX search field to the application's search field interface: each setter maps
 * onto the matching SwingX property, and caret events are put off to the event queue. The search
 * action becomes the field's action, so it runs whenever the field fires under its search mode.
 */
package com.selnolin.x3.gui.component.common;

import com.selnolin.gui.component.common.XSearchField;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;

import org.jdesktop.swingx.JXSearchField;

/**
 * A search field running its search action on Enter or, in "AUTO" mode, as the user types.
 */
public class MacOSSearchField extends JXSearchField implements XSearchField {

	public MacOSSearchField(int columns) {
		super();
		setColumns(columns);
	}

	/**
	 * Caret events come once the document change that moved the caret is over, so a caret
	 * listener may change the text.
	 */
	@Override
	protected void fireCaretUpdate(CaretEvent event) {
		// Listeners then run later on the event thread, by which time the caret may already have
		// moved again.
		SwingUtilities.invokeLater(() -> super.fireCaretUpdate(event));
	}

	@Override
	public void setPromptText(String promptText) {
		setPrompt(promptText);
	}

	@Override
	public void setSearchAction(Action action) {
		setAction(action);
	}

	/**
	 * "AUTO" searches as the user types, once he stops for the search delay; any other mode on
	 * Enter.
	 */
	@Override
	public void setSearchMode(String mode) {
		// Any mode other than the exact, case-sensitive "AUTO", including null, gives REGULAR.
		setSearchMode("AUTO".equals(mode) ? SearchMode.INSTANT : SearchMode.REGULAR);
	}

	@Override
	public void setSearchDelay(int delay) {
		// The delay is passed through unchanged as the instant search delay.
		setInstantSearchDelay(delay);
	}

	/**
	 * Whether the popup menu has a button of its own beside the search button.
	 */
	@Override
	public void setSearchPopupButtonEnabled(boolean enabled) {
		setUseSeperatePopupButton(enabled);
	}

	@Override
	public void setShowSearchButton(boolean show) {
		getFindButton().setVisible(show);
	}

	@Override
	public void setSearchPopupMenu(JPopupMenu menu) {
		setFindPopupMenu(menu);
	}

	@Override
	public JPopupMenu getSearchPopupMenu() {
		return getFindPopupMenu();
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void putXClientProperty(Object name, Object value) {
		putClientProperty(name, value);
	}

	/**
	 * A text field paints no focus mark of its own.
	 */
	@Override
	public void setFocusPainted(boolean paint) {
	}
}
