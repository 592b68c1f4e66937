/*
 * Paints one image scaled to the label's current size, then the usual label content on top of it.
 */
package com.selnolin.gui.component.common;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;

/**
 * Label that draws a classpath image stretched over its whole size, under its text.
 */
public class StretchedLabel extends JLabel {

    private final Image image;

    public StretchedLabel(String imagePath) {
        super();
        // Loaded once; a missing path gives an icon without an image, so image is null and only
        // the text is painted.
        image = XImageIcon.getIcon(imagePath).getImage();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image != null) {
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }
        // Called after the image so text and icon land on top; a label is not opaque by default,
        // so this does not paint over the image.
        super.paintComponent(g);
    }
}
