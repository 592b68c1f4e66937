/*
 * Transparent BorderLayout panel whose EAST area holds a vertical legend. Subclasses add the chart
 * and override reloadData and legendItemClicked, which do nothing here. The order is to fill
 * legendItems first, then call reloadLegend, which rebuilds the legend panel from scratch and
 * links each item's click to legendItemClicked with its position.
 */
package com.selnolin.gui.statistic;

import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.x3.common.GlobalVariables;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Base of the repartition charts: the chart goes in the centre and its legend, one LegendItem per
 * shown value, on the right. Subclasses fill legendItems in reloadData, then call reloadLegend;
 * clicking an item calls legendItemClicked with its index.
 */
public class PreviewPanel extends JPanel implements GlobalVariables {

    protected final List<LegendItem> legendItems = new ArrayList<LegendItem>();
    private final JPanel legendPanel = new JPanel(new VerticalLayout(2));
    /**
     * Only stored here and returned by getRepartitionType1.
     */
    private final int repartitionType1;

    /**
     * The chart type is the repartition type given to the chart's infos.
     */
    public PreviewPanel(int pieChartType) {
        // The 5-pixel horizontal gap separates the chart from the legend.
        super(new BorderLayout(5, 0));
        this.repartitionType1 = pieChartType;
        setOpaque(false);
        legendPanel.setOpaque(false);
        add(legendPanel, BorderLayout.EAST);
    }

    public int getRepartitionType1() {
        return repartitionType1;
    }

    public void reloadData() {
    }

    protected void legendItemClicked(LegendItem item, int index) {
    }

    /**
     * Shows the current legendItems. The details check box heads the legend unless the caller has
     * already placed it elsewhere.
     */
    public void reloadLegend(JHandCheckBox detailsCheckBox) {
        legendPanel.removeAll();
        // A check box with no parent is added at the top of the legend; one that already sits in
        // another container stays where it is.
        if (detailsCheckBox.getParent() == null) {
            legendPanel.add(detailsCheckBox);
        }
        for (int i = 0; i < legendItems.size(); i++) {
            final LegendItem item = legendItems.get(i);
            // The index is copied into a final local so each listener keeps the position of its
            // own item.
            final int index = i;
            item.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    legendItemClicked(item, index);
                }
            });
            legendPanel.add(item);
        }
        // The legend's children changed while the panel may already be showing, so it is laid out
        // and painted again.
        legendPanel.revalidate();
        legendPanel.repaint();
    }
}
