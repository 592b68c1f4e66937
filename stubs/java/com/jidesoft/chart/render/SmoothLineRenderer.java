// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.render;

import com.jidesoft.chart.Chart;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Joins a model's points with curves through every point; smoothness 0 gives straight segments,
 * higher values rounder curves.
 */
public class SmoothLineRenderer extends DefaultLineRenderer {

	private double smoothness = 0.5;

	public SmoothLineRenderer(Chart chart) {
		super(chart);
	}

	public void setSmoothness(double smoothness) {
		this.smoothness = smoothness;
	}

	@Override
	protected Path2D createLine(Point2D[] p) {
		Path2D path = new Path2D.Double();
		path.moveTo(p[0].getX(), p[0].getY());
		double k = smoothness / 4;
		for (int i = 1; i < p.length; i++) {
			Point2D p0 = p[Math.max(0, i - 2)], p1 = p[i - 1], p2 = p[i], p3 = p[Math.min(p.length - 1, i + 1)];
			path.curveTo(p1.getX() + (p2.getX() - p0.getX()) * k, p1.getY() + (p2.getY() - p0.getY()) * k,
					p2.getX() - (p3.getX() - p1.getX()) * k, p2.getY() - (p3.getY() - p1.getY()) * k,
					p2.getX(), p2.getY());
		}
		return path;
	}
}
