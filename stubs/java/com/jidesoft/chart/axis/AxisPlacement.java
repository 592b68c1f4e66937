// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.axis;

/** The side of the plot a vertical axis is drawn on: LEADING is left, TRAILING is right. */
public enum AxisPlacement {
	LEADING, TRAILING
}
