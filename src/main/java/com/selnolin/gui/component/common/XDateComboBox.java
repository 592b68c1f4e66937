/*
 * Declares the date picker calls on top of XComponent; the month view, editor field and popup
 * getters expose the Swing pieces so callers can style them or listen to them directly.
 */
package com.selnolin.gui.component.common;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Date picker contract: an editable date field with a month view in a popup.
 */
public interface XDateComboBox extends XComponent {

    Date getDate();

    void setDate(Date date);

    void setDate(long time);

    void setDateFormat(DateFormat dateFormat);

    /**
     * The listener is told each time a date is picked in the month view.
     */
    void setDateListener(ActionListener listener);

    void addActionListener(ActionListener listener);

    void clearFlaggedDates();

    void clearSelection();

    void setItem(Object item);

    /**
     * Typed only as Component, so callers must not assume any particular month view class.
     */
    Component getMonthView();

    JTextField getEditorComponent();

    JPopupMenu getPopup();

    void setEditable(boolean editable);

    void setFocusable(boolean focusable);
}
