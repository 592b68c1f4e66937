// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/** Draws a pie segment, edged in the outline colour; a selected one gets a wider edge. */
public class DefaultPieSegmentRenderer {

	private Color outlineColor = Color.WHITE;
	private Object pieLabelRenderer;

	/** This stand-in draws no segment labels; only null (none) is set by the project. */
	public void setPieLabelRenderer(Object pieLabelRenderer) {
		this.pieLabelRenderer = pieLabelRenderer;
	}

	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}

	public void renderSegment(Graphics2D g, Shape segment, Color color, boolean selectedOutline) {
		g.setColor(color);
		g.fill(segment);
		g.setStroke(new BasicStroke(selectedOutline ? 3 : 1));
		g.setColor(selectedOutline ? color.brighter() : outlineColor);
		g.draw(segment);
	}
}
