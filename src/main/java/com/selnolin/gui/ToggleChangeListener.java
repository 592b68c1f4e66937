/*
 * On any state change of the toggles, saves the selected view in the "software_tab" parameter: 1
 * when desktopToggle is selected, else 2 when dataToggle is selected, else 3.
 */
package com.selnolin.gui;

import com.selnolin.x3.server.parameter.ParameterService;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ToggleChangeListener implements ChangeListener {

	final MainPanel mainPanel;

	ToggleChangeListener(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	public void stateChanged(ChangeEvent e) {
		ParameterService.updateParamsProperties("software_tab", mainPanel.desktopToggle.isSelected() ? 1 : mainPanel.dataToggle.isSelected() ? 2 : 3);
	}
}
