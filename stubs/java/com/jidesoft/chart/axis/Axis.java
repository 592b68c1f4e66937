// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.axis;

/** An axis: the range it spans, its tick positions and their labels. */
public abstract class Axis {

	private boolean visible = true;
	private AxisPlacement placement = AxisPlacement.LEADING;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public AxisPlacement getPlacement() {
		return placement;
	}

	public void setPlacement(AxisPlacement placement) {
		this.placement = placement;
	}

	public abstract double min();

	public abstract double max();

	public abstract double[] ticks();

	public abstract String label(double position);
}
