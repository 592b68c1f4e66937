// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.axis;

import com.jidesoft.range.CategoryRange;

/** An axis of categories, one slot each, labelled with their names. */
public class CategoryAxis<T> extends Axis {

	private final CategoryRange<T> range;

	public CategoryAxis(CategoryRange<T> range) {
		this.range = range;
	}

	@Override
	public double min() {
		return -0.5;
	}

	@Override
	public double max() {
		return Math.max(1, range.size()) - 0.5;
	}

	@Override
	public double[] ticks() {
		double[] ticks = new double[range.size()];
		for (int i = 0; i < ticks.length; i++)
			ticks[i] = i;
		return ticks;
	}

	@Override
	public String label(double position) {
		int i = (int) Math.round(position);
		return i >= 0 && i < range.size() ? range.get(i).getName() : "";
	}
}
