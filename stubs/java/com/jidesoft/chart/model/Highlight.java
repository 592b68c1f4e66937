// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.model;

/** A named highlight; the chart maps each name to a style (Chart.setHighlightStyle). */
public final class Highlight {

	private final String name;

	public Highlight(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Highlight && ((Highlight) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
