package com.selnolin.gui.statistic.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.selnolin.testsupport.TestInstall;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The value cell of a statistics view's empty rows (StatisticViewCellRenderer): the context chart
 * lays its grid in front of the bar (position 0 of their layer, painted last), selected or not.
 */
class ContextBarChartTest {

	@Test
	void gridLiesInFrontOfTheBar() throws Exception {
		TestInstall.startProgram();
		for (boolean selected : new boolean[] { false, true }) {
			int[] positions = new int[2];
			SwingUtilities.invokeAndWait(() -> {
				ContextBarChart chart = new ContextBarChart();
				chart.setPreferredSize(new Dimension(67, 21));
				// reload draws the same chart whatever the row.
				chart.reload(null, selected);
				JLabel grid = null;
				JPanel bars = null;
				for (Component child : chart.getComponents()) {
					if (child instanceof JLabel && ((JLabel) child).getIcon() != null) grid = (JLabel) child;
					if (child instanceof JPanel) bars = (JPanel) child;
				}
				assertNotNull(grid);
				assertNotNull(bars);
				positions[0] = chart.getPosition(grid);
				positions[1] = chart.getPosition(bars);
			});
			assertEquals("grid 0, bars 1", "grid " + positions[0] + ", bars " + positions[1], "selected " + selected);
		}
	}
}
