// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.model;

/** Something drawn in the chart's style for its highlight, when it has one. */
public interface Highlightable {

	Highlight getHighlight();

	void setHighlight(Highlight highlight);
}
