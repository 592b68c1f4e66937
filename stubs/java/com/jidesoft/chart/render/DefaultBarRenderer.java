// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/** Draws a bar as a filled rectangle with a darker edge. */
public class DefaultBarRenderer {

	public void renderBar(Graphics2D g, Rectangle2D bar, Color color) {
		g.setColor(color);
		g.fill(bar);
		g.setStroke(new BasicStroke(1));
		g.setColor(color.darker());
		g.draw(bar);
	}
}
