/*
 * Drives a seats filter panel on the event thread: every box but the first is unchecked, the
 * drop-down popup is prepared by comboShowing, the first family button is clicked, and the saved
 * Properties are loaded into a new panel before the saved value is asserted off the event thread.
 */
package com.selnolin.gui.component.filter.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.testsupport.TestInstall;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The family button of the only checked family leaves a value checked, so the saved filter can be
 * loaded again.
 */
class XFilterButtonsPanelV2Test {

	@Test
	void theLastCheckedFamilyStaysChecked() throws Exception {
		TestInstall.prepare();
		Properties props = new Properties();
		SwingUtilities.invokeAndWait(() -> {
			// Seats: heads-up (value 2) is the first family and has one box
			XFilterButtonsPanelV2 seats = new XFilterButtonsPanelV2(21);
			// Starting at index 1 leaves exactly one box checked, the first.
			for (int k = 1; k < seats.filterCheckBoxes.size(); k++) {
				seats.filterCheckBoxes.get(k).setSelected(false);
			}
			seats.comboShowing();
			List<JHandButton> buttons = new ArrayList<JHandButton>();
			// collect walks the popup depth first in component order, which is the order the index
			// below relies on.
			collect(seats.combo.getPopupMenu(), buttons);
			// The select-all button comes first, then one button per family
			buttons.get(1).doClick();
			seats.saveProperties(props);
			new XFilterButtonsPanelV2(21).loadProperties(props);
		});
		assertEquals("2", props.getProperty("nbseats"));
	}

	private static void collect(Container container, List<JHandButton> buttons) {
		for (Component child : container.getComponents()) {
			if (child instanceof JHandButton) buttons.add((JHandButton) child);
			if (child instanceof Container) collect((Container) child, buttons);
		}
	}
}
