/*
 * Opens a RoomGlobalDialog for the Room given at construction. The dialog is owned by the main
 * window and placed relative to the main panel, which is reached through the SynchroMenuListener.
 */
package com.selnolin.gui;

import com.selnolin.gui.imports.RoomGlobalDialog;
import com.selnolin.x3.server.room.common.Room;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RoomDialogActionListener implements ActionListener {

	final SynchroMenuListener listener;

	private final Room site;

	RoomDialogActionListener(SynchroMenuListener synchroMenuListener, Room site) {
		this.listener = synchroMenuListener;
		this.site = site;
	}

	public void actionPerformed(ActionEvent e) {
		RoomGlobalDialog gsd = new RoomGlobalDialog(site, SelnolinWindow.getWindow());
		gsd.setLocationRelativeTo(listener.mainPanel);
		gsd.setVisible(true);
	}
}
