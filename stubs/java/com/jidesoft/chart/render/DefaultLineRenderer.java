// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.render;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/** Joins a model's points with straight segments, over the style's fill down to the base line. */
public class DefaultLineRenderer {

	protected final Chart chart;

	public DefaultLineRenderer(Chart chart) {
		this.chart = chart;
	}

	protected Path2D createLine(Point2D[] points) {
		Path2D path = new Path2D.Double();
		path.moveTo(points[0].getX(), points[0].getY());
		for (int i = 1; i < points.length; i++)
			path.lineTo(points[i].getX(), points[i].getY());
		return path;
	}

	public void renderLine(Graphics2D g, Point2D[] points, ChartStyle style, Color color, double baseY,
			boolean shadow) {
		if (points.length == 0)
			return;
		Path2D line = createLine(points);
		if (style.getLineFill() != null && points.length > 1) {
			Path2D area = new Path2D.Double(line);
			area.lineTo(points[points.length - 1].getX(), baseY);
			area.lineTo(points[0].getX(), baseY);
			area.closePath();
			g.setPaint(style.getLineFill());
			g.fill(area);
		}
		BasicStroke stroke = new BasicStroke(style.getLineWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g.setStroke(stroke);
		if (shadow) {
			g.setColor(new Color(0, 0, 0, 90));
			g.translate(2, 2);
			g.draw(line);
			g.translate(-2, -2);
		}
		g.setColor(color);
		g.draw(line);
	}
}
