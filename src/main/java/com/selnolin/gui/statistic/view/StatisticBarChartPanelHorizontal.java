/*
 * Opaque panel whose background shows whether the row is selected; paintComponent clears that
 * background, then draws the bar over it.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.gui.common.ColorVariables;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Table cell drawing a percentage as a horizontal bar: the bar takes value percent of the cell's
 * width, in the value's colour, on the row's background.
 */
public class StatisticBarChartPanelHorizontal extends JPanel implements ColorVariables {

    private final int value;
    private final Color color;

    /**
     * The row is not used for the colour: every row has the same background.
     */
    public StatisticBarChartPanelHorizontal(int value, Color color, boolean isSelected, int row) {
        super();
        // Clamped to 0..100 so the bar never goes past the cell or gets a negative width; 130
        // draws a full bar.
        this.value = Math.max(0, Math.min(100, value));
        this.color = color;
        setOpaque(true);
        setBackground(isSelected ? selectedLineColor : notSelectedLineColor);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // With a null colour only the background is shown.
        if (color != null) {
            g.setColor(color);
            // The bar leaves 2 pixels above and below it. The width is multiplied before dividing,
            // in int: a 250-pixel cell at 37 gives 9250 / 100 = 92 pixels.
            g.fillRect(0, 2, getWidth() * value / 100, getHeight() - 4);
        }
    }
}
