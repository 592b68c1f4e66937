/*
 * Scroll pane that sets a unit increment of 16 pixels on both scroll bars at construction.
 */
package com.selnolin.gui.component.common;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane that scrolls by 16 pixels per wheel or arrow step instead of one.
 */
public class XScrollPane extends JScrollPane {

    public XScrollPane(Component view) {
        super(view);
        // An arrow click moves by this amount, and the wheel moves by this amount times the
        // platform's scroll amount.
        getVerticalScrollBar().setUnitIncrement(16);
        getHorizontalScrollBar().setUnitIncrement(16);
    }
}
