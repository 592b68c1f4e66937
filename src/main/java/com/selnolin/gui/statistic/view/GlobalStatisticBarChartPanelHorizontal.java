/*
 * Shows one statistic broken down by a single dimension (position, stack zone, number of players
 * or opponent bet amount) as a table of rows, with a localized description below it. The
 * constructor loads per-bucket counts from the filter service into a map keyed by bucket id,
 * builds the table in createPanel, then calls createSituations, which picks the row order and
 * message key for the detail type and fills the table. Rows are StatisticValue objects.
 * Double-clicking a row resolves a localized label and passes it, with the row's filter value, to
 * the doubleClicked hook.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticValue;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.MatteBorder;

public class GlobalStatisticBarChartPanelHorizontal extends JPanel implements StatisticVariables, HudVariables {

	/**
	 * Chosen at construction; it selects the columns, the sort key, which buckets become rows and
	 * the description key.
	 */
	StatisticDetailType i_filterType;

	/**
	 * Empty until createSituations sets it. The constructor reads it for the description only
	 * after that call, and amount rows copy it as their name filter.
	 */
	String i_i18NFilterName = "";

	/**
	 * Minimum number of possible occurrences a bucket needs to get a row. The constructor sets it
	 * to 1, so only buckets with zero opportunities are dropped.
	 */
	int i_nbHandsForStat;

	private PagingTable<StatisticValue> i_situationsTable;

	private final JLabel i_descriptionArea = new JLabel("", JLabel.CENTER);

	private final StatisticFiltersRenderer i_filteredRenderer = new StatisticFiltersRenderer();

	private final Statistic statistic;

	private final StatisticConfiguration i_statisticConfiguration;

	/**
	 * Bucket id (position, zone, player-count or amount id) to counts. The constructor replaces it
	 * with the service result, and every createSituations variant reads it.
	 */
	private Hashtable<Integer, StatisticPercentage> percentages = new Hashtable<>();

	/**
	 * Passed unchanged to the statistic service when a row colour is computed.
	 */
	private final boolean merge;

	public GlobalStatisticBarChartPanelHorizontal(int p_playerID, StatisticDetailType p_filterType, FilterNode p_filterNode, PokerGame p_pokerGame, StatisticConfiguration p_statisticConfiguration, boolean p_merge) {
		super(new BorderLayout(0, 0));
		i_filterType = p_filterType;
		this.statistic = p_statisticConfiguration.getStatistic();
		i_nbHandsForStat = 1;
		i_statisticConfiguration = p_statisticConfiguration;
		merge = p_merge;

		percentages = SelnolinApplication.getFilterService().getPercentages(p_filterNode, p_pokerGame, p_playerID, p_filterType, p_statisticConfiguration);
		System.err.println("retrieved " + percentages.size() + " percentages");

		// This must come before createSituations, because the fill methods write into
		// i_situationsTable, which is created here.
		createPanel(p_filterType);

		try {
			createSituations();
			String statisticName = I18NManager.getMessage("statistics." + getStatId());
			// The key is the filter name plus ".description", with "[Stat]" replaced by the
			// statistic's localized name; for STATS_BY_ZONE it is
			// "statistics.by_zone.description". A failure while filling is logged and the panel
			// stays as createPanel left it.
			i_descriptionArea.setText(I18NManager.getMessage(i_i18NFilterName + ".description").replace("[Stat]", statisticName));
			revalidate();
			repaint();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public Statistic getStatId() {
		return statistic;
	}

	/**
	 * Both branches return the same five columns (name, value, representation, case count and a
	 * last unnamed one, widths 160, 60, 170 and 90). Only the first key differs:
	 * "statistic.context.name" for STATS_BY_CONTEXT, "statistic.position.name" otherwise.
	 */
	public List<PagingColumn> getPositionsColumns(StatisticDetailType p_filterType) {

		List<PagingColumn> columns = new ArrayList<>();

		switch (p_filterType) {
		case STATS_BY_CONTEXT:
			columns.add(new PagingColumn("statistic.context.name", "statistic.context.name", true, false, 160));
			columns.add(new PagingColumn("statistic.value", "statistic.value", true, false, 60));
			columns.add(new PagingColumn("statistic.representation", "statistic.representation", true, false, 170));
			columns.add(new PagingColumn("statistic.nbcases", "statistic.nbcases", true, false, 90));
			columns.add(new PagingColumn("", "", false, true));
			break;
		default:
			columns.add(new PagingColumn("statistic.position.name", "statistic.position.name", true, false, 160));
			columns.add(new PagingColumn("statistic.value", "statistic.value", true, false, 60));
			columns.add(new PagingColumn("statistic.representation", "statistic.representation", true, false, 170));
			columns.add(new PagingColumn("statistic.nbcases", "statistic.nbcases", true, false, 90));
			columns.add(new PagingColumn("", "", false, true));
			break;
		}
		return columns;
	}

	/**
	 * Returns the first column's key, so the table starts sorted on the name column.
	 */
	public String getSortColumn(StatisticDetailType p_filterType) {

		switch (p_filterType) {
		case STATS_BY_CONTEXT:
			return "statistic.context.name";
		default:
			return "statistic.position.name";
		}

	}

	private void createPanel(final StatisticDetailType p_filterType) {

		setOpaque(true);
		setBackground(darkGreyColor);

		JPanel tablePanel = new JPanel(new BorderLayout());
		// The table is created with getSortColumn as its sort key, in descending order, and uses
		// the shared i_filteredRenderer for its cells.
		i_situationsTable = new PagingTable<StatisticValue>(getPositionsColumns(p_filterType), getSortColumn(p_filterType), "DESC", i_filteredRenderer, 10, BorderLayout.NORTH, false) {

			@Override
			public void reloadData(int p_itemsToReload, int p_start, int p_limit, String p_sort, String p_direction) {

				try {
					// Reload errors are logged here instead of being thrown out of the table's
					// reload call.
					super.reloadData(p_itemsToReload, p_start, p_limit, p_sort, p_direction);
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

			}

			// Label lookup: for STATS_BY_CONTEXT, and for rows whose name filter is not
			// "statistics.charts.by_context", the key is nameFilter + ".columnsPlus." + value. For
			// example, a position row with value 3 uses "statistics.by_position.columnsPlus.3".
			// Rows whose name filter is "statistics.charts.by_context" use "statistics.name." +
			// value instead.
			@Override
			public void dataDoubleClicked(StatisticValue p_elem) {
				if (p_elem != null) {

					String filter = null;

					if (p_filterType == StatisticDetailType.STATS_BY_CONTEXT) {
						filter = I18NManager.getMessage(p_elem.getNameFilter() + ".columnsPlus." + p_elem.getFilterValue());
					} else {
						if (p_elem.getNameFilter().equals("statistics.charts.by_context")) {
							filter = I18NManager.getMessage("statistics.name." + p_elem.getFilterValue());
						} else {
							filter = I18NManager.getMessage(p_elem.getNameFilter() + ".columnsPlus." + p_elem.getFilterValue());
						}
					}

					GlobalStatisticBarChartPanelHorizontal.this.doubleClicked(p_elem.getFilterValue(), filter);
				}
			}

			@Override
			public boolean isRowSelectable(int rowIndex) {
				// Every row can be selected, whichever row is clicked.
				return true;
			}
		};

		tablePanel.add(i_situationsTable, BorderLayout.CENTER);
		add(tablePanel, BorderLayout.CENTER);

		i_descriptionArea.setBorder(new MatteBorder(10, 0, 10, 0, Color.BLACK));
		i_descriptionArea.setOpaque(true);
		i_descriptionArea.setBackground(Color.BLACK);

		// toolbar is hidden
		i_situationsTable.getPagingToolbar().setVisible(false);

		// Only the zone view gets a fixed 45-pixel-high description area; the other views keep the
		// label's own preferred size.
		if (p_filterType == StatisticDetailType.STATS_BY_ZONE) {
			i_descriptionArea.setPreferredSize(new Dimension(getWidth(), 45));
		}
		add(i_descriptionArea, BorderLayout.SOUTH);
	}

	/**
	 * Builds rows in two passes over position ids: UTG through BUTTON, then SMALL_BLIND through
	 * BIG_BLIND, so the blinds come after the button. A bucket is skipped if the map has no entry
	 * for it or if it has fewer possible occurrences than i_nbHandsForStat.
	 */
	private void createSituationsPositions() {

		TotalList<StatisticValue> datas = new TotalList<StatisticValue>();
		// EP + MP + CO + BUTTON
		for (int index = PokerVariables.Position.UTG.getId(); index <= PokerVariables.Position.BUTTON.getId(); index++) {
			if (percentages.containsKey(index)) {
				StatisticPercentage entry = percentages.get(index);

				int nbPossiblesTimes = entry.getNbPossibleTimes();
				int nbTimes = entry.getNbTimes();
				if (nbPossiblesTimes >= i_nbHandsForStat) {
					int percentage = entry.getValue();
					StatisticValue st = new StatisticValue(nbPossiblesTimes, nbTimes, getStatId(), percentage);
					st.setNameFilter("statistics.by_position");
					st.setFilterValue(index);
					// The colour comes from the statistic service, which is given this bucket's
					// counts and the merge flag, so each position can get a different colour.
					st.setColor(SelnolinApplication.getStatisticService().getStatisticColor(getStatId(), i_statisticConfiguration, entry, merge).getColor());
					datas.add(st);
				}
			}
		}
		// Small blind + big blind
		for (int index = PokerVariables.Position.SMALL_BLIND.getId(); index <= PokerVariables.Position.BIG_BLIND.getId(); index++) {
			if (percentages.containsKey(index)) {
				StatisticPercentage entry = percentages.get(index);

				int nbPossiblesTimes = entry.getNbPossibleTimes();
				int nbTimes = entry.getNbTimes();

				if (nbPossiblesTimes >= i_nbHandsForStat) {
					int percentage = entry.getValue();
					StatisticValue st = new StatisticValue(nbPossiblesTimes, nbTimes, getStatId(), percentage);
					st.setNameFilter("statistics.by_position");
					st.setFilterValue(index);
					st.setColor(SelnolinApplication.getStatisticService().getStatisticColor(getStatId(), i_statisticConfiguration, entry, merge).getColor());
					datas.add(st);
				}
			}
		}

		// Each fill method ends the same way: it hands the list to the table, turns on the wait
		// indicator, sets subsequent-column auto resize and reloads the table to show the rows.
		i_situationsTable.setData(datas);
		i_situationsTable.setShowWait(true);
		i_situationsTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		i_situationsTable.reloadData();
	}

	private void createSituationsZone() {

		TotalList<StatisticValue> datas = new TotalList<StatisticValue>();

		// zones from the highest to the lowest
		for (int index = Zone.ZONE_150_PLUS.getId(); index >= Zone.ZONE_3.getId(); index--) {
			if (percentages.containsKey(index)) {

				StatisticPercentage entry = percentages.get(index);

				if (entry.getNbPossibleTimes() >= i_nbHandsForStat) {
					StatisticValue st = new StatisticValue(entry.getNbPossibleTimes(), entry.getNbTimes(), getStatId(), entry.getValue());
					st.setNameFilter("statistics.charts.by_zone");
					st.setFilterValue(index);
					st.setColor(SelnolinApplication.getStatisticService().getStatisticColor(getStatId(), i_statisticConfiguration, entry, merge).getColor());
					datas.add(st);
				}

			}
		}

		i_situationsTable.setData(datas);
		i_situationsTable.setShowWait(true);
		i_situationsTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		i_situationsTable.reloadData();
	}

	private void createSituationsNbPlayers() {

		TotalList<StatisticValue> datas = new TotalList<StatisticValue>();

		// Rows follow the declaration order of NbPlayers, and each value's id is its key in the
		// percentages map.
		for (NbPlayers pl : NbPlayers.values()) {
			if (percentages.containsKey(pl.getId())) {
				StatisticPercentage entry = percentages.get(pl.getId());
				int nbTimes = entry.getNbTimes();
				int nbPossibleTimes = entry.getNbPossibleTimes();

				if (nbPossibleTimes >= i_nbHandsForStat) {

					StatisticValue st = new StatisticValue(nbPossibleTimes, nbTimes, getStatId(), entry.getValue());
					st.setNameFilter("statistics.by_nbplayers");
					st.setFilterValue(pl.getId());
					st.setColor(SelnolinApplication.getStatisticService().getStatisticColor(getStatId(), i_statisticConfiguration, entry, merge).getColor());
					datas.add(st);
				}
			}
		}

		i_situationsTable.setData(datas);
		i_situationsTable.setShowWait(true);
		i_situationsTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		i_situationsTable.reloadData();
	}

	private void createSituationsAmountsBetted() {

		TotalList<StatisticValue> datas = new TotalList<StatisticValue>();

		// Amount rows use i_i18NFilterName as their name filter, so their double-click labels come
		// from the key that createSituations chose.
		for (Amount am : Amount.getAmounts()) {
			if (percentages.containsKey(am.getId())) {
				StatisticPercentage entry = percentages.get(am.getId());
				if (entry.getNbPossibleTimes() >= i_nbHandsForStat) {
					StatisticValue st = new StatisticValue(entry.getNbPossibleTimes(), entry.getNbTimes(), getStatId(), entry.getValue());
					st.setNameFilter(i_i18NFilterName);
					st.setFilterValue(am.getId());
					// Unlike the other views, colours come from a fixed table indexed by id - 1,
					// so amount ids must run from 1 up to the table's length; id 1 takes the first
					// colour.
					st.setColor(BY_AMOUNT_BET_COLORS[am.getId() - 1]);
					datas.add(st);
				}
			}
		}

		i_situationsTable.setData(datas);
		i_situationsTable.setShowWait(true);
		i_situationsTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		i_situationsTable.reloadData();
	}

	/**
	 * Sets the message key before filling, because amount rows copy it. PREFLOP_2 and PREFLOP_3
	 * share one key, and any type not matched explicitly takes the postflop amount branch.
	 */
	private void createSituations() {

		if (i_filterType == StatisticDetailType.STATS_BY_POSITION) {
			i_i18NFilterName = "statistics.by_position";
			createSituationsPositions();
		} else if (i_filterType == StatisticDetailType.STATS_BY_ZONE) {
			i_i18NFilterName = "statistics.by_zone";
			createSituationsZone();
		} else if (i_filterType == StatisticDetailType.STATS_BY_NBPLAYERS) {
			i_i18NFilterName = "statistics.by_nbplayers";
			createSituationsNbPlayers();
		} else if (i_filterType == StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1) {
			i_i18NFilterName = "statistics.charts.by_opponent_amount_preflop";
			createSituationsAmountsBetted();
		} else if (i_filterType == StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2 || i_filterType == StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3) {
			i_i18NFilterName = "statistics.charts.by_opponent_amount_preflop2";
			createSituationsAmountsBetted();
		} else {
			i_i18NFilterName = "statistics.charts.by_opponent_amount_postflop";
			createSituationsAmountsBetted();
		}
	}

	/**
	 * Stroke width 2 by default, read and replaced through the getter and setter below.
	 */
	Stroke drawingStroke = new BasicStroke(2f);

	public Stroke getDrawingStroke() {
		return drawingStroke;
	}

	public void setDrawingStroke(Stroke p_drawingStroke) {
		drawingStroke = p_drawingStroke;
	}

	/***
	 * called when a row of the statistics table is double clicked
	 * 
	 * @param p_value
	 *            filter value of the row
	 * @param p_name
	 *            name of the filter value
	 */
	protected synchronized void doubleClicked(int p_value, String p_name) {
		// overridden by subclasses
	}
}
