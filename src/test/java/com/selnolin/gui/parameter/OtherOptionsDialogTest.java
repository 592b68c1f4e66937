package com.selnolin.gui.parameter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.parameter.ParameterService;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Options ▸ Other options: a default seat count (iPoker, 888) chosen and then cancelled is not
 * stored by a later Apply when no count was stored before.
 */
class OtherOptionsDialogTest {

	@Test
	void cancelledSeatCountsAreNotApplied() throws Exception {
		TestInstall.updateData();
		ParameterService parameters = SelnolinApplication.getParametersService();
		parameters.deleteProperty("ipoker.default_nbseats");
		parameters.deleteProperty("888.default_nbseats");
		String four = "4 " + I18NManager.getMessage("replayer.export.players");
		int[] chosen = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			// Apply refreshes the main window's tables, built as after the login.
			if (SelnolinWindow.getWindow().getMainPanel() == null) SelnolinWindow.getWindow().setDesktop(new MainPanel());
			OtherOptionsDialog dialog = new OtherOptionsDialog();
			choose(dialog.getContentPane(), I18NManager.getMessage("ipoker.nbseats_default.options"), four);
			choose(dialog.getContentPane(), I18NManager.getMessage("888.nbseats_default.options"), four);
			chosen[0] = dialog.ipokerNbSeats;
			chosen[1] = dialog.eight88NbSeats;
			dialog.cancel();
			// What the Apply button runs, after some other option was changed.
			dialog.apply();
			dialog.dispose();
		});
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("otherOptionsDialog")) thread.join(120_000);
		}
		assertArrayEquals(new int[] { 4, 4 }, chosen);
		assertFalse(parameters.propertyExists("ipoker.default_nbseats"));
		assertFalse(parameters.propertyExists("888.default_nbseats"));
	}

	/** Clicks the item of the drop-down that follows the label, as the user picks it. */
	private static void choose(Container container, String label, String item) {
		XHandDropDownButton dropDown = null;
		boolean labelled = false;
		for (Component child : container.getComponents()) {
			if (child instanceof JLabel && label.equals(((JLabel) child).getText())) labelled = true;
			if (labelled && child instanceof XHandDropDownButton) dropDown = (XHandDropDownButton) child;
		}
		if (dropDown != null) {
			for (Component entry : dropDown.getPopupMenu().getComponents()) {
				if (entry instanceof JMenuItem && item.equals(((JMenuItem) entry).getText())) ((JMenuItem) entry).doClick();
			}
			return;
		}
		for (Component child : container.getComponents()) {
			if (child instanceof Container) choose((Container) child, label, item);
		}
	}
}
