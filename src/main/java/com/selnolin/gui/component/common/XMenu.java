/*
 * Menu that shows the hand cursor, set in its only constructor.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import javax.swing.JMenu;

/**
 * Menu with a hand cursor.
 */
public class XMenu extends JMenu implements GlobalVariables {

    public XMenu(String text) {
        super(text);
        setCursor(handCursor);
    }
}
