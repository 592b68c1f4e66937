// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/** Draws a point as a disc of the style's size, with an outline when asked to. */
public class DefaultPointRenderer {

	private Color outlineColor = Color.WHITE;
	private boolean alwaysShowOutlines;
	private int outlineWidth = 1;

	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}

	public void setAlwaysShowOutlines(boolean alwaysShowOutlines) {
		this.alwaysShowOutlines = alwaysShowOutlines;
	}

	public void setOutlineWidth(int outlineWidth) {
		this.outlineWidth = outlineWidth;
	}

	/** An outline is drawn when always asked for, or for a highlighted or selected point. */
	public void renderPoint(Graphics2D g, double x, double y, int size, Color color, boolean marked) {
		Ellipse2D disc = new Ellipse2D.Double(x - size / 2.0, y - size / 2.0, size, size);
		g.setColor(color);
		g.fill(disc);
		if (alwaysShowOutlines || marked) {
			g.setStroke(new BasicStroke(outlineWidth));
			g.setColor(outlineColor);
			g.draw(disc);
		}
	}
}
