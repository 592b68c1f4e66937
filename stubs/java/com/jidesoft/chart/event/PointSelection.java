// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.event;

import com.jidesoft.chart.model.DefaultChartModel;

/** A point picked in a model, by its index. */
public final class PointSelection {

	private final DefaultChartModel model;
	private final int index;

	public PointSelection(DefaultChartModel model, int index) {
		this.model = model;
		this.index = index;
	}

	public DefaultChartModel getModel() {
		return model;
	}

	public int getIndex() {
		return index;
	}
}
