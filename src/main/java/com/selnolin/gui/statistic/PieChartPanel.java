/*
 * Shows a PieChartInfos as a clickable pie chart next to a detail legend item. setPieChartInfos
 * must be called before reloadData, which sets the type value so colors and thresholds are ready,
 * rebuilds one category, highlight and style per rank, then builds a fresh chart model with one
 * point and one LegendItem for each rank whose count is positive. A selection model on that chart
 * model routes pie clicks to legendItemClicked, which selects the slice and copies its counts into
 * the detail item; double clicks go to the doubleClicked hook. reloadData holds reloadLock for its
 * whole run.
 */
package com.selnolin.gui.statistic;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.ChartType;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.model.RealPosition;
import com.jidesoft.chart.render.DefaultPieSegmentRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.CategoryRange;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.statistic.view.StatisticView;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.HorizontalLayout;

public class PieChartPanel extends PreviewPanel implements GlobalVariables
{
	/**
	 * Model on screen; null only before the first reloadData, which uses it to decide whether an
	 * old model must be removed.
	 */
	private DefaultChartModel lastRanksChartModel = null;
	ChartStyle lastRanksChartStyle = new ChartStyle();
	private final Chart ranksChart = new Chart(new Dimension(195, 195));
	/**
	 * Selection of the current model, replaced on every reload; its indices match positions in
	 * legendItems.
	 */
	ListSelectionModel ranksLsm;
	/**
	 * One entry per rank in getRanks order across the next three lists, rebuilt by
	 * reloadChartLegend; index i in each belongs to the same rank.
	 */
	private final java.util.List<Highlight> ranksHighlight = new ArrayList<Highlight>();
	private final java.util.List<ChartCategory<String>> ranksUpCategory = new ArrayList<ChartCategory<String>>();
	private final java.util.List<ChartStyle> ranksUpStyle = new ArrayList<ChartStyle>();
	PieChartInfos pieChartInfos;
	/**
	 * Detail item beside the pie; it starts blank and is hidden on each reload until a slice is
	 * chosen.
	 */
	LegendItem currentLegendItem = new LegendItem(0, "", null, "", 0, 0);
	private static final Dimension minimumCurrentLegendSize = new Dimension(
			150, 27);
	private final JHandCheckBox detailsCheckBox = new JHandCheckBox(
			I18NManager.getMessage("statistics.zone.details"));

	public JHandCheckBox getDetailsCheckBox()
	{
		return this.detailsCheckBox;
	}

	public PieChartPanel(int pieChartType)
	{
		super(pieChartType);
		this.add(GuiUtils.createCenteredPanel(this.createRanksChart()),
				BorderLayout.CENTER);
	}

	private final JPanel chartPanel = new JPanel(new HorizontalLayout(0));

	public JPanel getChartPanel()
	{
		return this.chartPanel;
	}

	private JPanel createRanksChart()
	{
		this.chartPanel.add(this.ranksChart);
		this.chartPanel.setOpaque(false);
		this.chartPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		this.ranksChart.setChartType(ChartType.PIE);
		this.ranksChart.setChartType(ChartType.PIE);
		this.ranksChart.setSelectionShowsOutline(true);
		this.ranksChart.setCursor(handCursor);
		this.ranksChart.setOpaque(false);
		this.ranksChart.setShadowVisible(true);
		this.ranksChart.setAnimateOnShow(false);
		this.ranksChart.setSelectionShowsExplodedSegments(true);
		this.ranksChart.setSelectionEnabled(true);
		this.ranksChart.setToolTipText(I18NManager
				.getMessage("piechart.tooltip"));
		DefaultPieSegmentRenderer pieRenderer = (DefaultPieSegmentRenderer) this.ranksChart
				.getPieSegmentRenderer();
		// No labels are drawn on the slices; names appear in the legend items instead.
		pieRenderer.setPieLabelRenderer(null);
		// Outlines take the panel's background color, so slices look separated by a gap.
		pieRenderer.setOutlineColor(this.chartPanel.getBackground());
		ActionListener doubleClickListener;
		doubleClickListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Chart source = (Chart) e.getSource();

				// Acts only when the double click lands on a point; the filter value and message
				// come from the selected legend item, whose filter value is the rank stored by
				// reloadData.
				ChartPoint cp = (ChartPoint) source.getCurrentChartPoint();
				if (cp != null)
				{
					int filterValue = PieChartPanel.this.legendItems.get(
							PieChartPanel.this.ranksLsm
									.getMinSelectionIndex()).getFilterValue();
					PieChartPanel.this.doubleClicked(filterValue,
							PieChartPanel.this.legendItems
									.get(
											PieChartPanel.this.ranksLsm
													.getMinSelectionIndex())
									.getMessage());
				}
			}
		};
		this.ranksChart.addDoubleClickListener(doubleClickListener);
		this.currentLegendItem.setMinimumSize(minimumCurrentLegendSize);
		// The value label moves from the east side to below the text, indented 18 pixels; adding
		// it again re-parents it under the new constraint.
		this.currentLegendItem.getValueLabel().setBorder(
				new EmptyBorder(0, 18, 0, 0));
		this.currentLegendItem.add(this.currentLegendItem.getValueLabel(),
				BorderLayout.SOUTH);
		this.chartPanel
				.add(GuiUtils.createCenteredPanel(this.currentLegendItem,
						minimumCurrentLegendSize));
		return this.chartPanel;
	}

	/**
	 * Does nothing here; subclasses can override it to act on the rank and label of a
	 * double-clicked slice.
	 */
	protected synchronized void doubleClicked(int filterValue, String message)
	{
	}

	int lastSiteId = 0;
	int reloadRound = 0;
	StatisticView statisticView;

	/**
	 * Resets the axis categories with one highlight named after the rank, a category labelled by
	 * getRankText and a style in getColor's color for each rank, including ranks that get no
	 * slice.
	 */
	public void reloadChartLegend(PieChartInfos infos)
	{
		this.ranksHighlight.clear();
		this.ranksUpCategory.clear();
		this.ranksUpStyle.clear();
		CategoryRange<String> range = new CategoryRange<String>();
		CategoryAxis<String> xAxis = new CategoryAxis<String>(range);
		this.ranksChart.setXAxis(xAxis);
		for (int rank : infos.getRanks())
		{
			Highlight rankHighlight = new Highlight("" + rank);
			this.ranksHighlight.add(rankHighlight);
			ChartCategory<String> rankCategory = new ChartCategory<String>(
					infos.getRankText(rank), rankHighlight);
			this.ranksUpCategory.add(rankCategory);
			ChartStyle rankStyle = new ChartStyle(infos.getColor(rank));
			this.ranksUpStyle.add(rankStyle);
			range.add(rankCategory);
		}
		// Registers each rank's color as its highlight style, pairing categories and styles by
		// index.
		int i = 0;
		for (ChartCategory<String> rankCategory : this.ranksUpCategory)
		{
			ChartStyle rankStyle = this.ranksUpStyle.get(i++);
			this.ranksChart.setHighlightStyle(rankCategory.getHighlight(),
					new ChartStyle(rankStyle).withBars());
		}
	}

	private Object reloadLock = new Object();

	@Override
	public void reloadData()
	{
		synchronized (this.reloadLock)
		{
			// setTypeValue runs initColors, so thresholds and currency are in place before
			// getColor is called below.
			this.getPieChartInfos().setTypeValue(this.getRepartitionType1());
			this.reloadChartLegend(this.getPieChartInfos());
			DefaultChartModel ranksChartModel = new DefaultChartModel(
					"ranksChartModel" + ++this.reloadRound);
			int i = 0;
			this.legendItems.clear();
			for (int rank : this.getPieChartInfos().getRanks())
			{
				// Ranks missing from repartitions or with a count of 0 or less get no point and no
				// legend item, so a legendItems index equals a point index.
				if (this.getPieChartInfos().getRepartitions().containsKey(rank))
				{
					int value = this.getPieChartInfos().getRepartitions()
							.get(rank);
					if (value > 0)
					{
						ranksChartModel
								.addPoint(new ChartPoint(
										this.ranksUpCategory.get(i),
										new RealPosition(value),
										this.ranksHighlight.get(i)));
						// The rank is passed as filterValue; possibles and times must hold the
						// rank, since their Integer values are unboxed here.
						this.legendItems
								.add(new LegendItem(rank, this
										.getPieChartInfos().getRankText(rank),
										this.getPieChartInfos()
												.getColor(rank), this
												.getPieChartInfos()
												.getValueText(rank), this
												.getPieChartInfos()
												.getPossibles().get(rank),
										this.getPieChartInfos().getTimes().get(
												rank)));
					}
				}
				// i counts every rank, skipped or not, to stay aligned with ranksUpCategory and
				// ranksHighlight.
				i++;
			}
			// The first reload just adds the model; later ones remove the previous model first so
			// only one pie shows. Either way a listener goes on the new model's selection.
			if (this.lastRanksChartModel == null)
			{
				this.ranksChart.addModel(ranksChartModel,
						this.lastRanksChartStyle);
				this.ranksLsm = this.ranksChart
						.getSelectionsForModel(ranksChartModel);
				this.ranksLsm.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
				this.ranksLsm
						.addListSelectionListener(new ListSelectionListener()
						{
							@Override
							public void valueChanged(ListSelectionEvent e)
							{
								int index = PieChartPanel.this.ranksLsm
										.getMinSelectionIndex();
								PieChartPanel.this
										.legendItemClicked(
												PieChartPanel.this.legendItems
														.get(index), index);
							}
						});
			} else
			{
				if (this.ranksChart.containsModel(this.lastRanksChartModel))
				{
					this.ranksChart.removeModel(this.lastRanksChartModel);
				}
				this.ranksChart.addModel(ranksChartModel,
						this.lastRanksChartStyle);
				this.ranksLsm = this.ranksChart
						.getSelectionsForModel(ranksChartModel);
				this.ranksLsm.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
				this.ranksLsm
						.addListSelectionListener(new ListSelectionListener()
						{
							@Override
							public void valueChanged(ListSelectionEvent e)
							{
								int index = PieChartPanel.this.ranksLsm
										.getMinSelectionIndex();
								PieChartPanel.this
										.legendItemClicked(
												PieChartPanel.this.legendItems
														.get(index), index);
							}
						});
			}
			this.lastRanksChartModel = ranksChartModel;
			// Hidden until a slice is selected below.
			this.currentLegendItem.setVisible(false);
			this.reloadLegend(this.detailsCheckBox);
			// Selects the first slice. With no slice, get(0) throws, the catch ends the reload and
			// the detail item stays hidden.
			try
			{
				this.legendItemClicked(this.legendItems.get(0), 0);
			} catch (Exception ex)
			{
			}
		}
	}

	public StatisticView getStatisticView()
	{
		return this.statisticView;
	}

	public void setStatisticView(StatisticView statisticView)
	{
		this.statisticView = statisticView;
	}

	@Override
	protected void legendItemClicked(LegendItem item, int index)
	{
		// Selects the slice at index, then the detail item shows the item's message, color and
		// count pair; the repaint shows the exploded selected slice.
		this.ranksLsm.setSelectionInterval(index, index);
		// This overload divides by nbPossibles, so an item with 0 possibles throws here.
		this.currentLegendItem.updateInfos(item.getMessage(), item.getColor(),
				item.getNbPossibles(), item.getNbTimes());
		this.currentLegendItem.setVisible(true);
		this.ranksChart.repaint();
	}

	public PieChartInfos getPieChartInfos()
	{
		return this.pieChartInfos;
	}

	public void setPieChartInfos(PieChartInfos pieChartInfos)
	{
		this.pieChartInfos = pieChartInfos;
	}
}
