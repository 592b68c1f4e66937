// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

/** A point of a chart model. */
public interface Chartable {

	Positionable getX();

	Positionable getY();
}
