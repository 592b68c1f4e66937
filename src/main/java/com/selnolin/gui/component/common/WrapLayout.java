/*
 * Computes sizes by walking the visible components in order and starting a new row whenever the
 * next one would not fit in the container's current width. Laying out is left to FlowLayout, which
 * wraps at the same points, so the reported size matches what gets drawn.
 */
package com.selnolin.gui.component.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * FlowLayout whose preferred size follows the wrapping: components that do not fit in the
 * container's width go to a new row, and the preferred height counts every row. Plain FlowLayout
 * always asks for one row, so a wrapped panel would be cut off.
 */
public class WrapLayout extends FlowLayout {

    public WrapLayout(int align) {
        super(align);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        // The same walk, using minimum sizes instead of preferred ones.
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        // Holds the AWT tree lock, as FlowLayout does, so the components do not change during the
        // walk.
        synchronized (target.getTreeLock()) {
            // Before the first layout the width is 0; rows are then unlimited, as in FlowLayout.
            int targetWidth = target.getSize().width;
            if (targetWidth == 0) {
                targetWidth = Integer.MAX_VALUE;
            }
            Insets insets = target.getInsets();
            // Room for row content: a width of 300, insets of 5 and an hgap of 5 give 300 - (5 + 5
            // + 10) = 280.
            int maxWidth = targetWidth - (insets.left + insets.right + getHgap() * 2);

            Dimension size = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;
            for (Component component : target.getComponents()) {
                // Hidden components take no space, as in FlowLayout.
                if (!component.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
                // Only a non-empty row is closed, so a component wider than maxWidth gets a row of
                // its own instead of leaving an empty one. Three 100-pixel components against 280
                // make a row of 100, then 205, then 310, which is too wide, so the third starts a
                // second row.
                if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth) {
                    addRow(size, rowWidth, rowHeight);
                    rowWidth = 0;
                    rowHeight = 0;
                }
                if (rowWidth > 0) {
                    rowWidth += getHgap();
                }
                rowWidth += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            // Closes the last row; with no visible component it adds a row of height 0.
            addRow(size, rowWidth, rowHeight);

            // Adds back the insets and outer gaps: with rows of 205 and 100, each 20 high, insets
            // of 5 and gaps of 5, the result is 205 + 20 = 225 wide and 20 + 5 + 20 + 10 + 10 = 65
            // high.
            size.width += insets.left + insets.right + getHgap() * 2;
            size.height += insets.top + insets.bottom + getVgap() * 2;
            return size;
        }
    }

    private void addRow(Dimension size, int rowWidth, int rowHeight) {
        size.width = Math.max(size.width, rowWidth);
        // The vertical gap goes only between rows, never above the first.
        if (size.height > 0) {
            size.height += getVgap();
        }
        size.height += rowHeight;
    }
}
