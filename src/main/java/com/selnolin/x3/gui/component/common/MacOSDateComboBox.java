/*
 * Adapts the SwingX date picker to the application's date box interface by mapping each method
 * onto the picker or its month view. The single listener slot, dateListener, is fed from the month
 * view's action events, and only commit events reach it. setDateListener replaces any earlier
 * listener, and null switches it off.
 */
package com.selnolin.x3.gui.component.common;

import com.selnolin.gui.component.common.XDateComboBox;

import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXMonthView;

/**
 * A date field with a month view in its popup. The month view can also be shown on its own, and
 * its selection is the date.
 */
public class MacOSDateComboBox extends JXDatePicker implements XDateComboBox {

	private ActionListener dateListener;

	public MacOSDateComboBox() {
		super();
		// Only a date the user picks in the month view is told to the date listener.
		getMonthView().addActionListener(e -> {
			if (dateListener != null && JXMonthView.COMMIT_KEY.equals(e.getActionCommand())) {
				dateListener.actionPerformed(e);
			}
		});
	}

	@Override
	public void setDate(long date) {
		// The long is milliseconds since the epoch, which is what Date takes.
		setDate(new Date(date));
	}

	@Override
	public void setDateFormat(DateFormat format) {
		// This single format is used both to show and to parse the editor's text.
		setFormats(format);
	}

	@Override
	public void setDateListener(ActionListener listener) {
		dateListener = listener;
	}

	@Override
	public void clearFlaggedDates() {
		getMonthView().clearFlaggedDates();
	}

	@Override
	public void clearSelection() {
		getMonthView().clearSelection();
	}

	/**
	 * Null clears the date.
	 */
	@Override
	public void setItem(Object item) {
		// Any item that is not a Date throws ClassCastException.
		setDate((Date) item);
	}

	@Override
	public JFormattedTextField getEditorComponent() {
		return getEditor();
	}

	/**
	 * The popup showing the month view, or, while none is shown, a popup that is not shown either.
	 */
	@Override
	public JPopupMenu getPopup() {
		// When no popup is open, a new empty popup is returned on each call, so changes made to it
		// are lost.
		JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, getMonthView());
		return popup != null ? popup : new JPopupMenu();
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
	 * The field paints no focus mark of its own.
	 */
	@Override
	public void setFocusPainted(boolean paint) {
	}
}
