/*
 * Radio button menu item that sets the hand cursor after either constructor; grouping with other
 * items needs a ButtonGroup.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import javax.swing.JRadioButtonMenuItem;

/**
 * Radio button menu item with a hand cursor.
 */
public class XRadioButtonMenuItem extends JRadioButtonMenuItem implements GlobalVariables {

    public XRadioButtonMenuItem(String text) {
        super(text);
        setCursor(handCursor);
    }

    public XRadioButtonMenuItem(String text, boolean selected) {
        // selected only sets the starting state.
        super(text, selected);
        setCursor(handCursor);
    }
}
