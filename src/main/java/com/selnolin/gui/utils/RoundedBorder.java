/*
 * AbstractBorder whose insets grow with the arc and whose paint fills the whole component area,
 * not only the border strip, with one rounded rectangle. JComponent paints the border before the
 * children, so the child then covers the middle and only the inset ring shows the rounded fill.
 */
package com.selnolin.gui.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Rounds the corners of a non-opaque panel's content: the border area is filled, as a rectangle
 * with rounded corners of the given arc, in the background of the panel's first child (or of the
 * panel when it has none), so the content seems to continue into rounded corners.
 */
public class RoundedBorder extends AbstractBorder {

    private final int arc;

    public RoundedBorder(int arc) {
        this.arc = arc;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Draws on a copy so the antialiasing hint does not stay on the caller's Graphics; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Component content = c instanceof Container && ((Container) c).getComponentCount() > 0 ? ((Container) c).getComponent(0) : c;
        g2.setColor(content.getBackground());
        // One pixel is taken off each size so the right and bottom edges stay inside the
        // component.
        g2.fillRoundRect(x, y, width - 1, height - 1, arc, arc);
        g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Integer quarter of the arc: an arc of 16 gives 4-pixel insets, and an arc below 4 gives
        // none.
        int inset = arc / 4;
        insets.set(inset, inset, inset, inset);
        return insets;
    }
}
