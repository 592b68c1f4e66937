// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
// A Swing chart drawn in plain Java2D from its models: XY charts (lines, bars, points over a
// category or numeric x axis and numeric y axes, with grid, highlights and point picking) and pie
// charts (segments, selection exploding and outlining a segment). Animation and lazy rendering
// are not rebuilt; their settings are only kept.
package com.jidesoft.chart;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.AxisPlacement;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.event.PointSelection;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.model.Highlightable;
import com.jidesoft.chart.render.DefaultBarRenderer;
import com.jidesoft.chart.render.DefaultLineRenderer;
import com.jidesoft.chart.render.DefaultPieSegmentRenderer;
import com.jidesoft.chart.render.DefaultPointRenderer;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class Chart extends JPanel {

	private ChartType chartType = ChartType.XY;
	private boolean selectionEnabled;
	private boolean selectionShowsOutline;
	private boolean selectionShowsExplodedSegments;
	private boolean shadowVisible;
	private boolean animateOnShow;
	private boolean autoRanging = true;
	private boolean verticalGridLinesVisible = true;
	private boolean horizontalGridLinesVisible = true;
	private int lazyRenderingThreshold;
	private Paint panelBackground;
	private Paint chartBackground;
	private Color gridColor = Color.LIGHT_GRAY;
	private Color labelColor = Color.DARK_GRAY;
	private Axis xAxis;
	private NumericAxis yAxis;
	private final List<NumericAxis> extraYAxes = new CopyOnWriteArrayList<>();
	private DefaultLineRenderer lineRenderer = new DefaultLineRenderer(this);
	private DefaultPointRenderer pointRenderer = new DefaultPointRenderer();
	private DefaultBarRenderer barRenderer = new DefaultBarRenderer();
	private final DefaultPieSegmentRenderer pieSegmentRenderer = new DefaultPieSegmentRenderer();
	private final Map<DefaultChartModel, ChartStyle> models = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<DefaultChartModel, ListSelectionModel> selections = new ConcurrentHashMap<>();
	private final Map<DefaultChartModel, Boolean> modelShadows = new ConcurrentHashMap<>();
	private final Map<Highlight, ChartStyle> highlightStyles = new ConcurrentHashMap<>();
	private final List<ActionListener> doubleClickListeners = new CopyOnWriteArrayList<>();
	private volatile Chartable currentChartPoint;

	public Chart() {
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public Chart(Dimension size) {
		this();
		setPreferredSize(size);
	}

	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
		repaint();
	}

	public void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
	}

	public void setSelectionShowsOutline(boolean selectionShowsOutline) {
		this.selectionShowsOutline = selectionShowsOutline;
	}

	public void setSelectionShowsExplodedSegments(boolean selectionShowsExplodedSegments) {
		this.selectionShowsExplodedSegments = selectionShowsExplodedSegments;
	}

	public void setShadowVisible(boolean shadowVisible) {
		this.shadowVisible = shadowVisible;
		repaint();
	}

	public void setShadowVisible(DefaultChartModel model, boolean visible) {
		modelShadows.put(model, visible);
		repaint();
	}

	public void setAnimateOnShow(boolean animateOnShow) {
		this.animateOnShow = animateOnShow;
	}

	public void setLazyRenderingThreshold(int lazyRenderingThreshold) {
		this.lazyRenderingThreshold = lazyRenderingThreshold;
	}

	/** Without a y axis, the y range follows the data when on, and is 0 to 1 when off. */
	public void setAutoRanging(boolean autoRanging) {
		this.autoRanging = autoRanging;
	}

	public void setPanelBackground(Paint panelBackground) {
		this.panelBackground = panelBackground;
		repaint();
	}

	public void setChartBackground(Paint chartBackground) {
		this.chartBackground = chartBackground;
		repaint();
	}

	public void setGridColor(Color gridColor) {
		this.gridColor = gridColor;
	}

	public void setVerticalGridLinesVisible(boolean visible) {
		this.verticalGridLinesVisible = visible;
	}

	public void setHorizontalGridLinesVisible(boolean visible) {
		this.horizontalGridLinesVisible = visible;
	}

	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}

	public void setLineRenderer(DefaultLineRenderer lineRenderer) {
		this.lineRenderer = lineRenderer;
		repaint();
	}

	public void setPointRenderer(DefaultPointRenderer pointRenderer) {
		this.pointRenderer = pointRenderer;
		repaint();
	}

	public void setBarRenderer(DefaultBarRenderer barRenderer) {
		this.barRenderer = barRenderer;
		repaint();
	}

	public DefaultPieSegmentRenderer getPieSegmentRenderer() {
		return pieSegmentRenderer;
	}

	public Axis getXAxis() {
		return xAxis;
	}

	public void setXAxis(Axis xAxis) {
		this.xAxis = xAxis;
		repaint();
	}

	public NumericAxis getYAxis() {
		return yAxis;
	}

	public void setYAxis(NumericAxis yAxis) {
		this.yAxis = yAxis;
		repaint();
	}

	/** Another y axis, drawn on its own side with its own range and labels. */
	public void addYAxis(NumericAxis axis) {
		extraYAxes.add(axis);
		repaint();
	}

	public void setHighlightStyle(Highlight highlight, ChartStyle style) {
		highlightStyles.put(highlight, style);
		repaint();
	}

	public void clearHighlights() {
		highlightStyles.clear();
		repaint();
	}

	public void addModel(DefaultChartModel model, ChartStyle style) {
		models.put(model, style);
		getSelectionsForModel(model);
		repaint();
	}

	public boolean containsModel(DefaultChartModel model) {
		return models.containsKey(model);
	}

	public void removeModel(DefaultChartModel model) {
		models.remove(model);
		selections.remove(model);
		modelShadows.remove(model);
		repaint();
	}

	public void removeModels() {
		models.clear();
		selections.clear();
		modelShadows.clear();
		repaint();
	}

	/** This stand-in draws nothing but its models and axes, so there are no drawables to remove. */
	public void removeDrawables() {
	}

	/** The selected points (by index) of the model; selecting one repaints the chart. */
	public ListSelectionModel getSelectionsForModel(DefaultChartModel model) {
		return selections.computeIfAbsent(model, m -> {
			ListSelectionModel lsm = new DefaultListSelectionModel();
			lsm.addListSelectionListener(e -> repaint());
			return lsm;
		});
	}

	/** Told with the chart as source on each double click. */
	public void addDoubleClickListener(ActionListener listener) {
		doubleClickListeners.add(listener);
	}

	/** The point last pressed on with the mouse, or null when that press hit none. */
	public Chartable getCurrentChartPoint() {
		return currentChartPoint;
	}

	/** The model with the point nearest to p on screen, or null when no model has a point. */
	public DefaultChartModel nearestModel(Point p) {
		Mapping m = mapping();
		DefaultChartModel best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Map.Entry<DefaultChartModel, ChartStyle> e : modelEntries()) {
			double[] nearest = nearest(m, e.getKey(), p);
			if (nearest != null && nearest[1] < bestDistance) {
				best = e.getKey();
				bestDistance = nearest[1];
			}
		}
		return best;
	}

	/** The point of the model nearest to p on screen, or null when the model has none. */
	public PointSelection nearestPoint(Point p, DefaultChartModel model) {
		double[] nearest = model == null ? null : nearest(mapping(), model, p);
		return nearest == null ? null : new PointSelection(model, (int) nearest[0]);
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			PointSelection hit = hit(e.getPoint());
			currentChartPoint = hit == null ? null : hit.getModel().getPoint(hit.getIndex());
			ListSelectionModel lsm = hit == null ? null : selections.get(hit.getModel());
			if (selectionEnabled && lsm != null)
				lsm.setSelectionInterval(hit.getIndex(), hit.getIndex());
		} else if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2) {
			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "doubleClick");
			for (ActionListener listener : doubleClickListeners)
				listener.actionPerformed(event);
		}
		super.processMouseEvent(e);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (panelBackground != null) {
			g.setPaint(panelBackground);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (chartType == ChartType.PIE)
			paintPie(g);
		else
			paintXY(g);
		g.dispose();
	}

	private void paintXY(Graphics2D g) {
		Mapping m = mapping();
		Rectangle plot = m.plot;
		if (chartBackground != null) {
			g.setPaint(chartBackground);
			g.fill(plot);
		}
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		g.setStroke(new BasicStroke(1));
		g.setColor(gridColor);
		if (horizontalGridLinesVisible)
			for (double t : (yAxis != null ? yAxis : new NumericAxis(m.yMin, m.yMax)).ticks())
				g.draw(new Line2D.Double(plot.x, m.y(t), plot.getMaxX(), m.y(t)));
		if (verticalGridLinesVisible && xAxis != null)
			for (double t : xAxis.ticks())
				g.draw(new Line2D.Double(m.x(t), plot.y, m.x(t), plot.getMaxY()));
		g.setColor(labelColor);
		for (NumericAxis axis : yAxes()) {
			if (!axis.isVisible())
				continue;
			for (double t : axis.ticks()) {
				String s = axis.label(t);
				double y = plot.getMaxY() - (t - axis.min()) / (axis.max() - axis.min()) * plot.height;
				double x = axis.getPlacement() == AxisPlacement.TRAILING ? plot.getMaxX() + 4 : plot.x - 4 - fm.stringWidth(s);
				g.drawString(s, (float) x, (float) (y + fm.getAscent() / 2.0 - 1));
			}
		}
		if (xAxis != null && xAxis.isVisible()) {
			double[] ticks = xAxis.ticks();
			int widest = 1;
			for (double t : ticks)
				widest = Math.max(widest, fm.stringWidth(xAxis.label(t)));
			double unit = plot.width / (m.xMax - m.xMin);
			int step = Math.max(1, (int) Math.ceil((widest + 8) / unit));
			for (int i = 0; i < ticks.length; i += step) {
				String s = xAxis.label(ticks[i]);
				g.drawString(s, (float) (m.x(ticks[i]) - fm.stringWidth(s) / 2.0), (float) (plot.getMaxY() + 2 + fm.getAscent()));
			}
		}
		double base = Math.max(plot.y, Math.min(plot.getMaxY(), m.y(0)));
		for (Map.Entry<DefaultChartModel, ChartStyle> e : modelEntries()) {
			DefaultChartModel model = e.getKey();
			ChartStyle style = e.getValue();
			Point2D[] points = locations(m, model);
			if (points.length == 0)
				continue;
			if (style.isBarsVisible()) {
				double w = 0.6 * plot.width / (m.xMax - m.xMin);
				for (Point2D p : points)
					barRenderer.renderBar(g, new Rectangle2D.Double(p.getX() - w / 2, Math.min(p.getY(), base), w,
							Math.abs(base - p.getY())), colorOf(style));
			}
			if (style.isLinesVisible())
				lineRenderer.renderLine(g, points, style, colorOf(style), base,
						shadowVisible && modelShadows.getOrDefault(model, true));
			ListSelectionModel lsm = selections.get(model);
			for (int i = 0; i < points.length; i++) {
				ChartStyle highlighted = highlightStyle(model.getPoint(i));
				ChartStyle pointStyle = highlighted != null ? highlighted : style;
				if (pointStyle.isPointsVisible() && pointStyle.getPointSize() > 0)
					pointRenderer.renderPoint(g, points[i].getX(), points[i].getY(), pointStyle.getPointSize(),
							colorOf(pointStyle), highlighted != null || (lsm != null && lsm.isSelectedIndex(i)));
			}
		}
	}

	private void paintPie(Graphics2D g) {
		List<Segment> segments = segments();
		if (shadowVisible) {
			g.translate(3, 3);
			g.setColor(new Color(0, 0, 0, 60));
			for (Segment s : segments)
				g.fill(s.arc);
			g.translate(-3, -3);
		}
		for (Segment s : segments) {
			ChartStyle highlighted = highlightStyle(s.model.getPoint(s.index));
			ChartStyle style = highlighted != null ? highlighted : models.get(s.model);
			pieSegmentRenderer.renderSegment(g, s.arc, colorOf(style), selectionShowsOutline && isSelected(s.model, s.index));
		}
	}

	/** A drawn pie segment: the point it shows and its shape. */
	private record Segment(DefaultChartModel model, int index, Arc2D arc) {
	}

	private List<Segment> segments() {
		List<Segment> segments = new ArrayList<>();
		Insets in = getInsets();
		int explode = 8;
		double d = Math.min(getWidth() - in.left - in.right, getHeight() - in.top - in.bottom) - 2 * explode - 4;
		if (d <= 0)
			return segments;
		double cx = in.left + (getWidth() - in.left - in.right) / 2.0;
		double cy = in.top + (getHeight() - in.top - in.bottom) / 2.0;
		double total = 0;
		for (Map.Entry<DefaultChartModel, ChartStyle> e : modelEntries())
			for (int i = 0; i < e.getKey().getPointCount(); i++)
				total += Math.max(0, e.getKey().getPoint(i).getY().position());
		double start = 90;
		for (Map.Entry<DefaultChartModel, ChartStyle> e : modelEntries()) {
			DefaultChartModel model = e.getKey();
			for (int i = 0; i < model.getPointCount(); i++) {
				double value = model.getPoint(i).getY().position();
				if (value <= 0)
					continue;
				double extent = 360 * value / total;
				double ox = 0, oy = 0;
				if (selectionShowsExplodedSegments && isSelected(model, i)) {
					double mid = Math.toRadians(start - extent / 2);
					ox = explode * Math.cos(mid);
					oy = -explode * Math.sin(mid);
				}
				segments.add(new Segment(model, i,
						new Arc2D.Double(cx - d / 2 + ox, cy - d / 2 + oy, d, d, start, -extent, Arc2D.PIE)));
				start -= extent;
			}
		}
		return segments;
	}

	/** The point under p: the pie segment holding it, or a point within 10 pixels. */
	private PointSelection hit(Point p) {
		if (chartType == ChartType.PIE) {
			for (Segment s : segments())
				if (s.arc.contains(p))
					return new PointSelection(s.model, s.index);
			return null;
		}
		DefaultChartModel model = nearestModel(p);
		double[] nearest = model == null ? null : nearest(mapping(), model, p);
		return nearest != null && nearest[1] <= 10 ? new PointSelection(model, (int) nearest[0]) : null;
	}

	private boolean isSelected(DefaultChartModel model, int index) {
		ListSelectionModel lsm = selections.get(model);
		return lsm != null && lsm.isSelectedIndex(index);
	}

	private ChartStyle highlightStyle(Chartable point) {
		Highlight h = point instanceof Highlightable ? ((Highlightable) point).getHighlight() : null;
		return h == null ? null : highlightStyles.get(h);
	}

	private static Color colorOf(ChartStyle style) {
		return style != null && style.getColor() != null ? style.getColor() : Color.GRAY;
	}

	private List<Map.Entry<DefaultChartModel, ChartStyle>> modelEntries() {
		synchronized (models) {
			return new ArrayList<>(models.entrySet());
		}
	}

	private List<NumericAxis> yAxes() {
		List<NumericAxis> axes = new ArrayList<>();
		if (yAxis != null)
			axes.add(yAxis);
		axes.addAll(extraYAxes);
		return axes;
	}

	/** Index and screen distance of the model's point nearest to p, or null. */
	private double[] nearest(Mapping m, DefaultChartModel model, Point p) {
		Point2D[] points = locations(m, model);
		double[] best = null;
		for (int i = 0; i < points.length; i++) {
			double d = points[i].distance(p);
			if (best == null || d < best[1])
				best = new double[] { i, d };
		}
		return best;
	}

	private static Point2D[] locations(Mapping m, DefaultChartModel model) {
		Point2D[] points = new Point2D[model.getPointCount()];
		for (int i = 0; i < points.length; i++) {
			Chartable c = model.getPoint(i);
			points[i] = new Point2D.Double(m.x(c.getX().position()), m.y(c.getY().position()));
		}
		return points;
	}

	/** The plot rectangle and the value ranges it shows. */
	private record Mapping(Rectangle plot, double xMin, double xMax, double yMin, double yMax) {

		double x(double value) {
			return plot.x + (value - xMin) / (xMax - xMin) * plot.width;
		}

		double y(double value) {
			return plot.getMaxY() - (value - yMin) / (yMax - yMin) * plot.height;
		}
	}

	private Mapping mapping() {
		Insets in = getInsets();
		FontMetrics fm = getFontMetrics(getFont());
		int left = in.left, right = getWidth() - in.right;
		int top = in.top + fm.getAscent() / 2, bottom = getHeight() - in.bottom;
		for (NumericAxis axis : yAxes()) {
			if (!axis.isVisible())
				continue;
			int width = 0;
			for (double t : axis.ticks())
				width = Math.max(width, fm.stringWidth(axis.label(t)));
			if (axis.getPlacement() == AxisPlacement.TRAILING)
				right -= width + 6;
			else
				left += width + 6;
		}
		if (xAxis != null && xAxis.isVisible())
			bottom -= fm.getHeight() + 4;
		Rectangle plot = new Rectangle(left, top, Math.max(1, right - left), Math.max(1, bottom - top));
		double[] x = xAxis != null ? new double[] { xAxis.min(), xAxis.max() } : dataRange(true, 0.5);
		double[] y = yAxis != null ? new double[] { yAxis.min(), yAxis.max() }
				: autoRanging ? dataRange(false, 0) : new double[] { 0, 1 };
		return new Mapping(plot, x[0], Math.max(x[1], x[0] + 1e-9), y[0], Math.max(y[1], y[0] + 1e-9));
	}

	private double[] dataRange(boolean x, double pad) {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (Map.Entry<DefaultChartModel, ChartStyle> e : modelEntries()) {
			for (int i = 0; i < e.getKey().getPointCount(); i++) {
				Chartable c = e.getKey().getPoint(i);
				double v = (x ? c.getX() : c.getY()).position();
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		if (min > max)
			return new double[] { 0, 1 };
		if (min == max)
			return new double[] { min - Math.max(pad, 1), max + Math.max(pad, 1) };
		return new double[] { min - pad, max + pad };
	}
}
