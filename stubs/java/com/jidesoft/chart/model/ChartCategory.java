// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.model;

import com.jidesoft.range.Category;

/** A category with the highlight its points are drawn with. */
public class ChartCategory<T> extends Category<T> {

	private final Highlight highlight;

	public ChartCategory(T value, Highlight highlight) {
		super(value);
		this.highlight = highlight;
	}

	public Highlight getHighlight() {
		return highlight;
	}
}
