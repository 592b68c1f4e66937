/*
 * Draws one full-width background bar with a grid image laid over it, and lets reload recolour
 * both for the selected or unselected state. Each reload call clears the bar panel, adds a single
 * bar that fills the cell, gives both layers the pane's preferred size as bounds and then picks
 * the matching grid icon.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.common.GlobalVariables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class ContextBarChart extends JLayeredPane implements GlobalVariables {

	private static final Icon unselectedGridIcon = XImageIcon.getIcon(new String("/images/statistics/unselectedGrid.gif"));
	private static final Icon selectedGridIcon = XImageIcon.getIcon(new String("/images/statistics/selectedGrid.gif"));

	private final JPanel barsPanel = new JPanel(new GridBagLayout());
	private final JLabel gridLabel = new JLabel();

	public ContextBarChart() {
		add(barsPanel, "North");
		// Index 0 puts the grid label in front of the bars of the same layer.
		add(gridLabel, "Center", 0);
	}

	public void reload(StatisticView p_view, boolean p_selected) {

		// Clearing first means repeated reload calls replace the bar instead of stacking a new one
		// beside it.
		barsPanel.removeAll();
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;

		if (c.gridx == 0) {
			c.weightx = 1.0;
			JLabel bar = new JLabel();

			bar.setOpaque(true);
			if (p_selected) {
				bar.setBackground(tableSelectedBackground);
			} else {
				bar.setBackground(tableBackground);
			}

			barsPanel.add(bar, c);
		}
		// A JLayeredPane has no layout manager by default, so both layers need explicit bounds;
		// giving them the same rectangle puts the grid exactly over the bar.
		barsPanel.setBounds(0, 0, (int) getPreferredSize().getWidth(), (int) getPreferredSize().getHeight());
		gridLabel.setBounds(0, 0, (int) getPreferredSize().getWidth(), (int) getPreferredSize().getHeight());
		
		if (p_selected) {
			gridLabel.setIcon(selectedGridIcon);
		} else {
			gridLabel.setIcon(unselectedGridIcon);
		}

		doLayout();

	}

}
