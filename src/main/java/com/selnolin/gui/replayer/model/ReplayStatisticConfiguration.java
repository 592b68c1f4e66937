/*
 * Mutable holder that the replayer serialises with Jackson. The name, value, colour and stat flag
 * are written out; the StatisticConfiguration is excluded and only kept so the values can be
 * filled in. The constructor used decides the kind: with a config, the name and value start empty
 * and are set later; with a name, the config stays null.
 */
package com.selnolin.gui.replayer.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.utils.common.X3Color;

/**
 * One value of a replayed HUD bloc, as the replayer shows it: a name, a value text and its
 * colour. A value built from a statistic configuration gets them when its bloc is compiled; one
 * built from a name (a bloc title) only shows that name.
 */
public class ReplayStatisticConfiguration {

	private String name = "";
	private String value = "";
	/**
	 * Null until setColor is called, which is always the case for a value built from a name.
	 */
	private X3Color color;
	/** Whether the value is a statistic, not an information such as a pseudo or a stack. */
	private boolean stat = false;
	@JsonIgnore
	private StatisticConfiguration config;

	public ReplayStatisticConfiguration(StatisticConfiguration config) {
		this.config = config;
	}

	public ReplayStatisticConfiguration(String name) {
		this.name = name;
	}

	/**
	 * The getter is excluded as well, because Jackson would otherwise write the config through it.
	 */
	@JsonIgnore
	public StatisticConfiguration getConfig() {
		return config;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public X3Color getColor() {
		return color;
	}

	public void setColor(X3Color color) {
		this.color = color;
	}

	public boolean isStat() {
		return stat;
	}

	public void setStat(boolean stat) {
		this.stat = stat;
	}
}
