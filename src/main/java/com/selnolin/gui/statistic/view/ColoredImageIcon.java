/*
 * ImageIcon over an ARGB image in which the left width by height area is filled with the colour
 * and the margin columns are left unpainted.
 */
package com.selnolin.gui.statistic.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Icon that is a plain rectangle of one colour, for example a category's colour in a menu. The
 * margin is transparent space added on the right, between the colour and the text.
 */
public class ColoredImageIcon extends ImageIcon {

    public ColoredImageIcon(Color color, int width, int height) {
        this(color, width, height, 0);
    }

    public ColoredImageIcon(Color color, int width, int height, int margin) {
        // ARGB keeps the unpainted margin fully transparent; a width of 10 with a margin of 4
        // gives a 14-pixel-wide image with columns 10 to 13 clear.
        super(new BufferedImage(width + margin, height, BufferedImage.TYPE_INT_ARGB));
        // getImage returns the BufferedImage handed to super, so drawing on it changes the icon.
        Graphics2D g = ((BufferedImage) getImage()).createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
    }
}
