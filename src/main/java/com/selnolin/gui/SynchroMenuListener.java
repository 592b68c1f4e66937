/*
 * Each time the menu opens, relabels the main panel's synchro menu item with the disable message
 * while the sync service is synchronizing, and with the enable message otherwise. It also sets the
 * item's enabled state, reading the sync state again at every opening.
 */
package com.selnolin.gui;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class SynchroMenuListener implements MenuListener {

	final MainPanel mainPanel;

	SynchroMenuListener(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	public void menuDeselected(MenuEvent e) {}

	public void menuCanceled(MenuEvent e) {}

	public void menuSelected(MenuEvent e) {
		mainPanel.synchroMenuItem.setText(I18NManager.getMessage(SelnolinApplication.getSyncService().isSynchronizing() ? "imports.parameters.synchro.disable" : "imports.parameters.synchro.enable"));

		if (!SelnolinApplication.getSyncService().isSynchronizing() && SelnolinApplication.getSyncService().isSynchronizing()) {
			mainPanel.synchroMenuItem.setEnabled(false);
		} else {
			mainPanel.synchroMenuItem.setEnabled(true);
		}
	}
}
