/*
 * Built once from a HudLabel: the constructor makes one ReplayDataTab for each tab of the label's
 * data configuration, in configuration order, and getTabs returns that list itself.
 */
package com.selnolin.gui.replayer.model;

import com.selnolin.x3.gui.hud.common.HudLabel;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's HUD for the replayer: one ReplayDataTab per tab of the player's HUD configuration,
 * with the values the HUD label shows.
 */
public class ReplayData {

	private final List<ReplayDataTab> tabs = new ArrayList<>();

	public ReplayData(HudLabel hudLabel) {
		for (DataTabConfiguration tab : hudLabel.getDataConfiguration().getDataTabConfigurations()) {
			tabs.add(new ReplayDataTab(tab, hudLabel));
		}
	}

	public List<ReplayDataTab> getTabs() {
		return tabs;
	}
}
