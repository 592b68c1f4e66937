/*
 * Paints the text nine times through the look and feel: eight copies shifted by one pixel in every
 * direction while getForeground reports the outline colour, then one copy in place. getForeground
 * is the single point where the colour is chosen, either the outline colour during the outline
 * passes or the set colour, swapped for black or white when it is too close to readableOn.
 */
package com.selnolin.gui.component.common;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * Label whose text is drawn with a one-pixel outline in the outline colour, so it stays readable
 * on any background. With a readableOn colour set, a foreground too close to that colour is
 * replaced by black or white, whichever contrasts more; getRealForeground still gives the colour
 * that was set.
 */
public class OutlineLabel extends JLabel {

    /**
     * Null means no outline and plain label painting.
     */
    private Color outlineColor = null;
    private Color readableOn = null;
    /**
     * While true, getForeground gives the outline colour, so the look and feel draws the outline
     * passes with it.
     */
    private boolean paintingOutline = false;

    public OutlineLabel() {
        super();
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
        repaint();
    }

    /**
     * Null turns the readability correction off.
     */
    public void setReadableOn(Color background) {
        // Repaints only on a real change; the test counts two nulls as equal.
        if (background == null ? readableOn != null : !background.equals(readableOn)) {
            readableOn = background;
            repaint();
        }
    }

    public Color getRealForeground() {
        return super.getForeground();
    }

    @Override
    public Color getForeground() {
        if (paintingOutline) {
            return outlineColor;
        }
        Color foreground = super.getForeground();
        if (readableOn == null || foreground == null) {
            return foreground;
        }
        // Brightness difference on the usual 0-255 luma scale; under 80 counts as unreadable.
        if (Math.abs(luma(foreground) - luma(readableOn)) >= 80) {
            return foreground;
        }
        // White text against a background of (255, 255, 200): the lumas are 255 and 248, 7 apart,
        // so the text turns black since 248 is over 127; a background luma of exactly 127 gives
        // white.
        return luma(readableOn) > 127 ? Color.BLACK : Color.WHITE;
    }

    private static int luma(Color color) {
        // The weights sum to 1000, so the integer result stays within 0 to 255.
        return (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (outlineColor != null && getText() != null && !getText().isEmpty() && ui != null) {
            // ui.paint, unlike the update that super.paintComponent goes through, fills no
            // background, so it is filled once here before the passes; filling during each pass
            // would wipe the earlier outline copies.
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            paintingOutline = true;
            try {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        if (dx != 0 || dy != 0) {
                            // Each pass draws on its own copy, so the translation never shifts g
                            // itself; dispose frees the copy.
                            Graphics outline = g.create();
                            outline.translate(dx, dy);
                            ui.paint(outline, this);
                            outline.dispose();
                        }
                    }
                }
            } finally {
                // Cleared in finally, so an exception during a pass does not leave getForeground
                // reporting the outline colour.
                paintingOutline = false;
            }
            // Final pass on top, in the colour getForeground now returns, which may be the black
            // or white swap.
            ui.paint(g, this);
        } else {
            // No outline colour, no text or no UI: ordinary label painting.
            super.paintComponent(g);
        }
    }
}
