// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A named series of points. */
public class DefaultChartModel {

	private final String name;
	private final List<Chartable> points = new CopyOnWriteArrayList<>();

	public DefaultChartModel() {
		this("");
	}

	public DefaultChartModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addPoint(Chartable point) {
		points.add(point);
	}

	public void addPoint(Positionable x, double y) {
		addPoint(new ChartPoint(x, y));
	}

	public Chartable getPoint(int index) {
		return points.get(index);
	}

	public int getPointCount() {
		return points.size();
	}
}
