/*
 * Opens the main panel's HUD helper configuration dialog, owned by the main window, in edit mode
 * for the Helper given at construction; the panel is reached through a ProfilesActionListener.
 */
package com.selnolin.gui;

import com.selnolin.x3.server.hud.common.Helper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HudEditActionListener implements ActionListener {
	final ProfilesActionListener listener;

	private final Helper hud;

	HudEditActionListener(ProfilesActionListener profilesActionListener, Helper noplayerHud) {
		this.listener = profilesActionListener;
		this.hud = noplayerHud;
	}

	public void actionPerformed(ActionEvent e) {
		listener.mainPanel.getManageHudHelpersConfigDialog(SelnolinWindow.getWindow()).edit(hud);
	}
}
