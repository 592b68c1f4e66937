/*
 * Menu item that sets the hand cursor after each of its four constructors, so every instance has
 * it whatever it is built from.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Menu item with a hand cursor.
 */
public class XMenuItem extends JMenuItem implements GlobalVariables {

    public XMenuItem() {
        super();
        setCursor(handCursor);
    }

    public XMenuItem(String text) {
        super(text);
        setCursor(handCursor);
    }

    public XMenuItem(Icon icon) {
        super(icon);
        setCursor(handCursor);
    }

    public XMenuItem(String text, Icon icon) {
        super(text, icon);
        setCursor(handCursor);
    }
}
