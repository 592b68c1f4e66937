/*
 * Shows how often a player's hands fell into each starting-hand group, final-hand group or
 * bet-amount bucket, as a pie chart in a dark-grey panel. The constructor fetches a map of filter
 * value id to count from the filter service once and sums it into a grand total. The reloadData
 * method then picks a builder by detail type, and that builder fills a PieChartInfos with count,
 * percentage and total per slice and hands it to the PieChartPanel. The details checkbox switches
 * between grouped families and individual ranks. Its state is persisted per detail type and
 * triggers a rebuild from the same fetched counts.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.statistic.PieChartInfos;
import com.selnolin.gui.statistic.PieChartPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * Implements the two variable interfaces to get unqualified access to the rank tables, colors and
 * enums such as StartingHandRank and Amount.
 */
public class HandsStatisticPieChart extends JPanel implements StatisticVariables, FilterVariables {

	public static final int PIECHART_CONTEXT = 1;
	public static final int PIECHART_HANDS = 2;

	/**
	 * Anonymous subclass that forwards chart double-clicks to this panel's own hook, adding
	 * whether details were shown at the moment of the click.
	 */
	private final PieChartPanel pieChartPanel = new PieChartPanel(PIECHART_HANDS) {
		@Override
		protected synchronized void doubleClicked(int filterValue, String message) {
			HandsStatisticPieChart.this.doubleClicked(filterValue, message,
					HandsStatisticPieChart.this.detailsCheckBox.isSelected());
		}
	};

	/**
	 * Fixed at construction; it selects both the builder in reloadData and the preference key for
	 * the details checkbox.
	 */
	private final StatisticDetailType filterType;
	/**
	 * Message-key prefix for slice labels; the reload path rewrites it before each builder runs.
	 */
	String filterName = "";
	/**
	 * Filter value id to number of occurrences, as returned by the filter service for the chosen
	 * node, game, player and detail type.
	 */
	private Hashtable<Integer, Integer> values = new Hashtable<>();
	/**
	 * Sum of every count in values, used as the denominator of each slice percentage.
	 */
	private int nbTimesGlobal;

	/**
	 * Ids the service did not report count as zero, so builders can add up fixed id lists without
	 * null checks.
	 */
	private int getValueOfFilter(final int filter) {
		if (values.containsKey(filter)) {
			return values.get(filter);
		}
		return 0;
	}

	/**
	 * Initialised after pieChartPanel because fields are set in declaration order; moving this
	 * above the panel field would read a null panel.
	 */
	final JHandCheckBox detailsCheckBox = pieChartPanel.getDetailsCheckBox();

	private final StatisticViewPanel statisticViewPanel;

	/**
	 * The counts are read once here; toggling details later only regroups the same numbers and
	 * does not query the service again.
	 */
	public HandsStatisticPieChart(final int playerId, final StatisticDetailType filterType, final FilterNode node,
			final PokerGame game, final StatisticConfiguration config, final StatisticViewPanel statisticViewPanel) {
		super(new BorderLayout(0, 0));
		this.filterType = filterType;
		this.statisticViewPanel = statisticViewPanel;

		// récupération du valeur de la répartitions

		values = SelnolinApplication.getFilterService().getRepartition(node, game, playerId, filterType, config);

		// For example, counts {3:10, 5:20} give nbTimesGlobal = 30.
		nbTimesGlobal = 0;
		for (final int value : values.values()) {
			nbTimesGlobal += value;
		}

		setOpaque(true);
		setBackground(darkGreyColor);
		add(getPieChartPanel(), BorderLayout.CENTER);
		// The listener is registered before the stored state is restored, and each click saves the
		// new state under the detail type's own key before the rebuild.
		detailsCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				SelnolinApplication.getParametersService().updateProperty("statisticview.details." + getFilterType(),
						detailsCheckBox.isSelected());
				reloadData();
			}
		});
		// Restores the last details choice for this detail type, defaulting to grouped families.
		detailsCheckBox.setSelected(SelnolinApplication.getParametersService()
				.getPropertyBoolean("statisticview.details." + getFilterType(), false));
		final JPanel detailsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		detailsPanel.setOpaque(false);
		detailsPanel.add(detailsCheckBox);
		// Puts the checkbox at the top of the chart area, right-aligned.
		getPieChartPanel().getChartPanel().add(detailsPanel, BorderLayout.NORTH);

		// reload data
		reloadData();
	}

	/**
	 * Empty hook for subclasses, called with the clicked slice's filter value, its message and
	 * whether individual ranks were shown.
	 */
	protected synchronized void doubleClicked(final int filterValue, final String message, final boolean details) {
	}

	public PieChartPanel getPieChartPanel() {
		return pieChartPanel;
	}

	public StatisticViewPanel getStatisticViewPanel() {
		return statisticViewPanel;
	}

	/**
	 * Builds the starting-hand chart, either as seven families that sum several StartingHandRank
	 * ids or as one slice per rank.
	 */
	private void createSituationsHands() {
		PieChartInfos infoHands;
		int nbTimesCurrent;
		float percent;
		if (!detailsCheckBox.isSelected()) {
			if (getStatisticViewPanel().getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
				// Hold'em and other game types use different message-key prefixes so the same
				// family index can carry different labels.
				setFilterName("filter.startinghand.family.");
			} else {
				setFilterName("filter.startinghand.plo.family.");
			}
			infoHands = new PieChartInfos(4, getFilterName(), getFilterName(),
					FAMILY_STARTINGHANDS_RANKS);

			// Family index to the StartingHandRank ids whose counts are added up into that
			// family's slice.
			final Hashtable<Integer, Integer[]> filterValues = new Hashtable<>();

			if (getStatisticViewPanel().getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
				filterValues.put(1, new Integer[] { StartingHandRank.AA_KK.getId(), StartingHandRank.AK_QQ_JJ.getId() });
				filterValues.put(2,
						new Integer[] { StartingHandRank.AQ_AJ_AT_KQ.getId(), StartingHandRank.KJ_KT_QJ_QT_JT.getId() });
				filterValues.put(3, new Integer[] { StartingHandRank.TT_99_88_77.getId(),
						StartingHandRank._66_55_44_33_22.getId() });
				filterValues.put(4,
						new Integer[] { StartingHandRank.A9_A2_S.getId(), StartingHandRank.K9_K2_S.getId(),
								StartingHandRank.Q9_Q8_J9_J8_T9_T8_98_S.getId(),
								StartingHandRank._97_87_86_76_75_65_54_S.getId() });
				filterValues.put(5,
						new Integer[] { StartingHandRank.A9_A2_O.getId(), StartingHandRank.K9_K2_O.getId(),
								StartingHandRank.Q9_Q8_J9_J8_T9_T8_98_O.getId(),
								StartingHandRank._97_87_86_76_75_65_54_O.getId() });
				filterValues.put(6, new Integer[] { StartingHandRank.BAD.getId() });
				filterValues.put(7, new Integer[] { StartingHandRank.UNKWOWN_COLLECT.getId(),
						StartingHandRank.UNKWOWN_FOLD.getId() });
			} else {
				filterValues.put(1, new Integer[] { StartingHandRank.AA_KK.getId(), StartingHandRank.AK_QQ_JJ.getId() });
				filterValues.put(2,
						new Integer[] { StartingHandRank.AQ_AJ_AT_KQ.getId(), StartingHandRank.KJ_KT_QJ_QT_JT.getId() });
				filterValues.put(3, new Integer[] { StartingHandRank.TT_99_88_77.getId(),
						StartingHandRank._66_55_44_33_22.getId() });
				// Unlike Hold'em, family 4 here holds only three suited groups;
				// _97_87_86_76_75_65_54_S moves into family 5 with the offsuit groups.
				filterValues.put(4,
						new Integer[] { StartingHandRank.A9_A2_S.getId(), StartingHandRank.K9_K2_S.getId(),
								StartingHandRank.Q9_Q8_J9_J8_T9_T8_98_S.getId() });
				filterValues.put(5,
						new Integer[] { StartingHandRank._97_87_86_76_75_65_54_S.getId(), StartingHandRank.A9_A2_O.getId(),
								StartingHandRank.K9_K2_O.getId(), StartingHandRank.Q9_Q8_J9_J8_T9_T8_98_O.getId(),
								StartingHandRank._97_87_86_76_75_65_54_O.getId() });
				filterValues.put(6, new Integer[] { StartingHandRank.BAD.getId() });
				filterValues.put(7, new Integer[] { StartingHandRank.UNKWOWN_COLLECT.getId(),
						StartingHandRank.UNKWOWN_FOLD.getId() });
			}
			// Example: family 1 with AA_KK counted 4 and AK_QQ_JJ counted 6 gives nbTimesCurrent =
			// 10.
			for (final int indexFamily : filterValues.keySet()) {
				final Integer[] currentfiltervalues = filterValues.get(indexFamily);
				nbTimesCurrent = 0;

				for (final int currentfiltervalue : currentfiltervalues) {
					nbTimesCurrent += getValueOfFilter(currentfiltervalue);
				}
				// Families with no occurrences get no entry at all, so they produce no slice
				// instead of a zero-width one.
				if (nbTimesCurrent > 0) {
					infoHands.getRepartitions().put(indexFamily, nbTimesCurrent);
					// Integer arithmetic before the float conversion truncates the result: 10 of
					// 30 gives 1000 / 30 = 33, stored as 33.0.
					percent = (nbTimesCurrent * 100) / nbTimesGlobal;
					infoHands.getIntValues().put(indexFamily, SelnolinUtils.get0Float(percent));
					infoHands.getValues().put(indexFamily, percent);
					infoHands.getPossibles().put(indexFamily, nbTimesGlobal);
					infoHands.getTimes().put(indexFamily, nbTimesCurrent);
				}
			}

			getPieChartPanel().setPieChartInfos(infoHands);
			getPieChartPanel().reloadData();
		} else {

			if (getStatisticViewPanel().getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
				setFilterName("filter.startinghand.");
			} else {
				setFilterName("filter.startinghand.plo.");
			}
			// One slot fewer than the enum size because UNKWOWN is skipped; slots follow the
			// enum's declaration order.
			final int[] hand_ranks = new int[StartingHandRank.values().length - 1];
			int index = 0;
			for (final StartingHandRank rank : StartingHandRank.values()) {
				if (rank != StartingHandRank.UNKWOWN) {
					hand_ranks[index] = rank.getId();
					index++;
				}
			}
			infoHands = new PieChartInfos(4, getFilterName(), getFilterName(), hand_ranks);

			// In detail mode each rank id is its own slice, using the raw count for that id.
			for (final int hand : hand_ranks) {
				nbTimesCurrent = getValueOfFilter(hand);
				if (nbTimesCurrent > 0) {
					infoHands.getRepartitions().put(hand, nbTimesCurrent);
					percent = (nbTimesCurrent * 100) / nbTimesGlobal;
					infoHands.getIntValues().put(hand, SelnolinUtils.get0Float(percent));
					infoHands.getValues().put(hand, percent);
					infoHands.getPossibles().put(hand, nbTimesGlobal);
					infoHands.getTimes().put(hand, nbTimesCurrent);
				}
			}

			getPieChartPanel().setPieChartInfos(infoHands);
			getPieChartPanel().reloadData();
		}

	}

	/**
	 * Builds the final-hand chart for flop, turn and river detail types, grouping the numeric ids
	 * into families or showing each id separately.
	 */
	private void createSituationsFinalHands() {
		int nbTimesCurrent;
		float percent;
		if (!detailsCheckBox.isSelected()) {
			final Hashtable<Integer, Integer[]> filterValues = new Hashtable<>();
			PieChartInfos infoHands;
			if (getStatisticViewPanel().getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
				setFilterName("filter.finalhand.family.");
				infoHands = new PieChartInfos(7, getFilterName(), getFilterName(),
						FAMILY_FINALHANDS_RANKS);
				// Families are plain lists of numeric ids; the counts of all ids in a list are
				// added together.
				filterValues.put(1, new Integer[] { 2, 3, 4, 5, 6 });
				filterValues.put(2, new Integer[] { 7, 8 });
				filterValues.put(3, new Integer[] { 9, 10 });
				filterValues.put(4, new Integer[] { 11, 12, 13 });
				filterValues.put(5, new Integer[] { 14, 15, 16 });
				// Ids 1 and -1 share the last family.
				filterValues.put(6, new Integer[] { 1, -1 });
				for (int indexFamily : filterValues.keySet()) {
					nbTimesCurrent = 0;
					final Integer[] currentfiltervalues = filterValues.get(indexFamily);
					for (final int currentfiltervalue : currentfiltervalues) {
						nbTimesCurrent += getValueOfFilter(currentfiltervalue);
					}
					if (nbTimesCurrent > 0) {
						infoHands.getRepartitions().put(indexFamily, nbTimesCurrent);
						percent = (nbTimesCurrent * 100) / nbTimesGlobal;
						infoHands.getIntValues().put(indexFamily, SelnolinUtils.get0Float(percent));
						infoHands.getValues().put(indexFamily, percent);
						infoHands.getPossibles().put(indexFamily, nbTimesGlobal);
						infoHands.getTimes().put(indexFamily, nbTimesCurrent);
					}
					++indexFamily;
				}
				getPieChartPanel().setPieChartInfos(infoHands);
			} else {
				setFilterName("filter.finalhand.plo.family.");

				infoHands = new PieChartInfos(7, getFilterName(), getFilterName(),
						FAMILY_FINALHANDS_PLO_RANKS);

				// The non-Hold'em grouping has seven families instead of six, with different id
				// ranges per family.
				filterValues.put(1, new Integer[] { 2, 3 });
				filterValues.put(2, new Integer[] { 4, 5 });
				filterValues.put(3, new Integer[] { 6, 7, 8 });
				filterValues.put(4, new Integer[] { 9, 10 });
				filterValues.put(5, new Integer[] { 11, 12, 13, 14 });
				filterValues.put(6, new Integer[] { 15, 16 });
				filterValues.put(7, new Integer[] { 1, -1 });
				for (int indexFamily : filterValues.keySet()) {
					nbTimesCurrent = 0;
					final Integer[] currentfiltervalues = filterValues.get(indexFamily);
					for (final int currentfiltervalue : currentfiltervalues) {
						nbTimesCurrent += getValueOfFilter(currentfiltervalue);
					}
					if (nbTimesCurrent > 0) {
						infoHands.getRepartitions().put(indexFamily, nbTimesCurrent);
						percent = (nbTimesCurrent * 100) / nbTimesGlobal;
						infoHands.getIntValues().put(indexFamily, SelnolinUtils.get0Float(percent));
						infoHands.getValues().put(indexFamily, percent);
						infoHands.getPossibles().put(indexFamily, nbTimesGlobal);
						infoHands.getTimes().put(indexFamily, nbTimesCurrent);
					}
					++indexFamily;
				}
				getPieChartPanel().setPieChartInfos(infoHands);
			}
			// The single reloadData here serves both game-type branches, each of which has already
			// set the chart infos.
			getPieChartPanel().reloadData();
		} else {
			PieChartInfos infoHands;
			if (getStatisticViewPanel().getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
				setFilterName("filter.finalhand.");
				infoHands = new PieChartInfos(7, getFilterName(), getFilterName(), FINALHANDS_RANKS);
			} else {
				setFilterName("filter.finalhand.plo.");
				infoHands = new PieChartInfos(7, getFilterName(), getFilterName(), FINALHANDS_PLO_RANKS);
			}
			// Detail mode lists ids 2 to 16, then the UNKWOWN_FOLD id, then 1, in that order.
			final int[] hand_ranks = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
					StartingHandRank.UNKWOWN_FOLD.getId(), 1 };

			for (final int hand : hand_ranks) {
				nbTimesCurrent = getValueOfFilter(hand);
				if (nbTimesCurrent > 0) {
					infoHands.getRepartitions().put(hand, nbTimesCurrent);
					percent = (nbTimesCurrent * 100) / nbTimesGlobal;
					infoHands.getIntValues().put(hand, SelnolinUtils.get0Float(percent));
					infoHands.getValues().put(hand, percent);
					infoHands.getPossibles().put(hand, nbTimesGlobal);
					infoHands.getTimes().put(hand, nbTimesCurrent);
				}
			}

			getPieChartPanel().setPieChartInfos(infoHands);
			getPieChartPanel().reloadData();
		}
	}

	/**
	 * Builds the bet-amount chart with one slice per Amount returned by getAmounts; grouping does
	 * not apply, which is why reloadData hides the checkbox for these types.
	 */
	private void createSituationsAmountsBet() {
		float percent;
		final int[] ranks = new int[] { Amount.AMOUNT1.getId(), Amount.AMOUNT2.getId(), Amount.AMOUNT3.getId(),
				Amount.AMOUNT4.getId(), Amount.AMOUNT5.getId() };
		// Reads filterName, so the caller must set the amount prefix first; otherwise the previous
		// prefix would be used for the labels.
		final PieChartInfos infoHands = new PieChartInfos(16, getFilterName(), getFilterName(), ranks);
		int nbTimesCurrent;

		for (final Amount amount : Amount.getAmounts()) {
			nbTimesCurrent = getValueOfFilter(amount.getId());
			if (nbTimesCurrent > 0) {
				infoHands.getRepartitions().put(amount.getId(), nbTimesCurrent);
				percent = (nbTimesCurrent * 100) / nbTimesGlobal;
				infoHands.getIntValues().put(amount.getId(), SelnolinUtils.get0Float(percent));
				infoHands.getValues().put(amount.getId(), percent);
				infoHands.getPossibles().put(amount.getId(), nbTimesGlobal);
				infoHands.getTimes().put(amount.getId(), nbTimesCurrent);
			}
		}

		getPieChartPanel().setPieChartInfos(infoHands);
		getPieChartPanel().reloadData();
	}

	/**
	 * Chooses the builder and checkbox visibility for the detail type; it runs at construction and
	 * again on each checkbox click.
	 */
	private void reloadData() {
		switch (getFilterType()) {
		case STATS_BY_HAND:
			detailsCheckBox.setVisible(true);
			createSituationsHands();
			break;
		// Flop, turn and final hands share one builder, so they get the same families and labels.
		case STATS_BY_FLOP_HAND:
		case STATS_BY_TURN_HAND:
		case STATS_BY_FINAL_HAND:
			detailsCheckBox.setVisible(true);
			createSituationsFinalHands();
			break;
		case STATS_BY_AMOUNT_PREFLOP_1:
			detailsCheckBox.setVisible(false);
			setFilterName("statistics.charts.by_amount_preflop.");
			createSituationsAmountsBet();
			break;
		// The second and third preflop amount types share one label prefix, distinct from the
		// first.
		case STATS_BY_AMOUNT_PREFLOP_2:
		case STATS_BY_AMOUNT_PREFLOP_3:
			detailsCheckBox.setVisible(false);
			setFilterName("statistics.charts.by_amount_preflop2.");
			createSituationsAmountsBet();
			break;
		// All nine postflop amount types share a single label prefix.
		case STATS_BY_AMOUNT_FLOP_1:
		case STATS_BY_AMOUNT_FLOP_2:
		case STATS_BY_AMOUNT_FLOP_3:
		case STATS_BY_AMOUNT_TURN_1:
		case STATS_BY_AMOUNT_TURN_2:
		case STATS_BY_AMOUNT_TURN_3:
		case STATS_BY_AMOUNT_RIVER_1:
		case STATS_BY_AMOUNT_RIVER_2:
		case STATS_BY_AMOUNT_RIVER_3:
			detailsCheckBox.setVisible(false);
			setFilterName("statistics.charts.by_amount_postflop.");
			createSituationsAmountsBet();
			break;
		// An unhandled detail type only logs a warning; the chart keeps whatever infos it already
		// had, which is none on first construction.
		default:
			SelnolinUtils.error("WARNING : unknown repartition = " + getFilterType().name());
			break;
		}
	}

	/**
	 * Stroke two units wide, exposed through the getter and setter below.
	 */
	Stroke drawingStroke = new BasicStroke(2);

	public Stroke getDrawingStroke() {
		return drawingStroke;
	}

	public void setDrawingStroke(final Stroke drawingStroke) {
		this.drawingStroke = drawingStroke;
	}

	public StatisticDetailType getFilterType() {
		return filterType;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(final String filterName) {
		this.filterName = filterName;
	}

}
