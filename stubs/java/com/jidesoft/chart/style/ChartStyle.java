// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.chart.style;

import java.awt.Color;
import java.awt.Paint;

/** How a model or a highlight is drawn: colour, points, line, bars. */
public class ChartStyle {

	private Color color;
	private boolean pointsVisible = true;
	private boolean linesVisible;
	private boolean barsVisible;
	private int lineWidth = 1;
	private int pointSize = 6;
	private Paint lineFill;

	public ChartStyle() {
	}

	public ChartStyle(Color color) {
		this.color = color;
	}

	public ChartStyle(Color color, boolean pointsVisible, boolean linesVisible) {
		this.color = color;
		this.pointsVisible = pointsVisible;
		this.linesVisible = linesVisible;
	}

	public ChartStyle(ChartStyle style) {
		this.color = style.color;
		this.pointsVisible = style.pointsVisible;
		this.linesVisible = style.linesVisible;
		this.barsVisible = style.barsVisible;
		this.lineWidth = style.lineWidth;
		this.pointSize = style.pointSize;
		this.lineFill = style.lineFill;
	}

	/** Draws bars only. */
	public ChartStyle withBars() {
		barsVisible = true;
		pointsVisible = false;
		linesVisible = false;
		return this;
	}

	public Color getColor() {
		return color;
	}

	public boolean isPointsVisible() {
		return pointsVisible;
	}

	public void setPointsVisible(boolean pointsVisible) {
		this.pointsVisible = pointsVisible;
	}

	public boolean isLinesVisible() {
		return linesVisible;
	}

	public boolean isBarsVisible() {
		return barsVisible;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getPointSize() {
		return pointSize;
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
	}

	public Paint getLineFill() {
		return lineFill;
	}

	public void setLineFill(Paint lineFill) {
		this.lineFill = lineFill;
	}
}
