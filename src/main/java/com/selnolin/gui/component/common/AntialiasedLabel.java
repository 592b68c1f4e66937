/*
 * Sets both the text and the shape antialiasing hints on the graphics context, then lets the
 * ordinary label painting run, so the text comes out smoothed whichever hints the desktop would
 * otherwise apply.
 */
package com.selnolin.gui.component.common;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * Label whose text is always drawn antialiased, whatever the desktop settings.
 */
public class AntialiasedLabel extends JLabel {

    public AntialiasedLabel() {
        super();
    }

    public AntialiasedLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The hints must be in place before this call, since the look and feel draws the text
        // inside it.
        super.paintComponent(g2);
    }
}
