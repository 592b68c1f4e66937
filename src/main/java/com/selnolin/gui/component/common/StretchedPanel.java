/*
 * Paints one image scaled to the panel's current size; Swing paints the children afterwards, above
 * it.
 */
package com.selnolin.gui.component.common;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Transparent panel that draws a classpath image stretched over its whole size, under its
 * children. setImagePath swaps the image.
 */
public class StretchedPanel extends JPanel {

    private Image image;

    public StretchedPanel(String imagePath) {
        super();
        // Not opaque, so super.paintComponent fills no background and whatever lies behind shows
        // where the image is transparent or absent.
        setOpaque(false);
        setImagePath(imagePath);
    }

    public void setImagePath(String imagePath) {
        // A missing path yields no image, which leaves the panel bare rather than throwing.
        image = XImageIcon.getIcon(imagePath).getImage();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Drawn after super.paintComponent and before the children are painted.
        if (image != null) {
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
