/*
 * Builds the pot filter's min and max panel on the event thread, puts float values in its fields
 * and saves them under the two keys given to the constructor. It checks that a value shown with
 * grouping is kept whole and that a min above the max is stored swapped.
 */
package com.selnolin.gui.component.filter.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.testsupport.TestInstall;

import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A filter bound the field shows with a grouping separator, such as the hands filter's pot of
 * 3000 chips, is saved whole.
 */
class XFilterMinMaxManualPanelTest {

	@Test
	void aGroupedValueIsSavedWhole() throws Exception {
		TestInstall.prepare();
		Properties props = new Properties();
		SwingUtilities.invokeAndWait(() -> {
			XFilterMinMaxManualPanel pot = new XFilterMinMaxManualPanel("filter.pot.chips", "pot_money_min", "pot_money_max");
			// The saved text is expected as Float's form of 3000, so "3000.0", and not a number
			// cut at the separator.
			pot.minField.setValue(3000f);
			pot.saveProperties(props);
		});
		assertEquals("3000.0", props.getProperty("pot_money_min"));
	}

	@Test
	void anInvertedRangeIsSavedInOrder() throws Exception {
		TestInstall.prepare();
		Properties props = new Properties();
		SwingUtilities.invokeAndWait(() -> {
			XFilterMinMaxManualPanel pot = new XFilterMinMaxManualPanel("filter.pot.chips", "pot_money_min", "pot_money_max");
			pot.minField.setValue(50f);
			// Min 50 above max 20: the save must put the smaller bound, 20, under the min key and
			// 50 under the max key.
			pot.maxField.setValue(20f);
			pot.saveProperties(props);
		});
		assertEquals("20.0", props.getProperty("pot_money_min"));
		assertEquals("50.0", props.getProperty("pot_money_max"));
	}
}
