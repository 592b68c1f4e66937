// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

public class ChartPoint implements Chartable, Highlightable {

	private final Positionable x;
	private final Positionable y;
	private volatile Highlight highlight;

	public ChartPoint(Positionable x, double y) {
		this(x, new RealPosition(y), null);
	}

	public ChartPoint(Positionable x, Positionable y, Highlight highlight) {
		this.x = x;
		this.y = y;
		this.highlight = highlight;
	}

	@Override
	public Positionable getX() {
		return x;
	}

	@Override
	public Positionable getY() {
		return y;
	}

	@Override
	public Highlight getHighlight() {
		return highlight;
	}

	@Override
	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
	}
}
