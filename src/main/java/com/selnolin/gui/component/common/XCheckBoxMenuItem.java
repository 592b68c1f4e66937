/*
 * Check box menu item that shows the hand cursor, set in its only constructor.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import javax.swing.JCheckBoxMenuItem;

/**
 * Check box menu item with a hand cursor.
 */
public class XCheckBoxMenuItem extends JCheckBoxMenuItem implements GlobalVariables {

    public XCheckBoxMenuItem(String text) {
        super(text);
        setCursor(handCursor);
    }
}
