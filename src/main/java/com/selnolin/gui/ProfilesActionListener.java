/*
 * Forwards every action to the main panel as a new ActionEvent with id 0, command "my_profiles"
 * and this listener as source, leaving the handling to MainPanel's own actionPerformed.
 */
package com.selnolin.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProfilesActionListener implements ActionListener {

	final MainPanel mainPanel;

	ProfilesActionListener(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	public void actionPerformed(ActionEvent e) {
		mainPanel.actionPerformed(new ActionEvent(this, 0, "my_profiles"));
	}

}
