// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart;

public enum ChartType {
	XY, PIE
}
