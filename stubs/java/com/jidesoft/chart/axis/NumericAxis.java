// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.axis;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/** A numeric axis from min to max, with about five round-valued ticks. */
public class NumericAxis extends Axis {

	private final double min;
	private final double max;
	private NumberFormat numberFormat = new DecimalFormat("#,##0.##");

	public NumericAxis(double min, double max) {
		// An empty range is widened, so that a flat series still has a scale.
		this.min = max > min ? min : min - 1;
		this.max = max > min ? max : min + 1;
	}

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	@Override
	public double min() {
		return min;
	}

	@Override
	public double max() {
		return max;
	}

	@Override
	public double[] ticks() {
		double rough = (max - min) / 5;
		double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
		double norm = rough / magnitude;
		double step = (norm < 1.5 ? 1 : norm < 3 ? 2 : norm < 7 ? 5 : 10) * magnitude;
		double first = Math.ceil(min / step) * step;
		int n = (int) Math.floor((max - first) / step) + 1;
		double[] ticks = new double[Math.max(0, n)];
		for (int i = 0; i < ticks.length; i++)
			ticks[i] = first + i * step;
		return ticks;
	}

	@Override
	public String label(double position) {
		return numberFormat.format(Math.abs(position) < 1e-9 ? 0d : position);
	}
}
