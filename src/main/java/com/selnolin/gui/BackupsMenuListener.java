/*
 * Each time its menu opens, enables the backups menu item only while the application service does
 * not report a disconnected state.
 */
package com.selnolin.gui;

import com.selnolin.x3.application.SelnolinApplication;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class BackupsMenuListener implements MenuListener {

	final MainPanel mainPanel;
	final JMenuItem backupsMenuItem;

	BackupsMenuListener(MainPanel mainPanel, JMenuItem backupsMenuItem) {
		this.mainPanel = mainPanel;
		this.backupsMenuItem = backupsMenuItem;
	}

	public void menuDeselected(MenuEvent e) {}

	public void menuCanceled(MenuEvent e) {}

	public void menuSelected(MenuEvent e) {
		// The state is read on every opening, so the item follows the current connection state
		// rather than the state at build time.
		backupsMenuItem.setEnabled(!SelnolinApplication.getApplicationService().isDisconnected());
	}
}
