/*
 * Builds the hero-side hand filter form as two side-by-side columns and registers every filter it
 * shows with the owning FilterDialog. The constructor stores the dialog and passes its module
 * number to createFilters as sessionType, which decides whether the level and blinds group or the
 * bonus filter is added. The west column holds the global filters in a titled panel. The east
 * column holds the hero filters in a vertically scrolling panel, ending with five statistic
 * filters that keep a numbered title. Each filter is created once as a field and then both placed
 * in a layout and handed to the dialog, so the dialog tracks the very instance the user edits.
 */
package com.selnolin.gui.hand.edition;

import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.gui.component.filter.XFilterBonusPanel;
import com.selnolin.gui.component.filter.XFilterCategoriesPanel;
import com.selnolin.gui.component.filter.XFilterEquityPanel;
import com.selnolin.gui.component.filter.XFilterFinalHand;
import com.selnolin.gui.component.filter.XFilterNbHandsPanel;
import com.selnolin.gui.component.filter.XFilterNbPlayersPanel;
import com.selnolin.gui.component.filter.XFilterStartingHand;
import com.selnolin.gui.component.filter.XFilterStatisticPanel;
import com.selnolin.gui.component.filter.models.XFilterAllOrChoosePanel;
import com.selnolin.gui.component.filter.models.XFilterButtonsPanelV2;
import com.selnolin.gui.component.filter.models.XFilterCheckBoxPanel;
import com.selnolin.gui.component.filter.models.XFilterMinMaxManualPanel;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class HandFilterPanel extends JPanel implements FilterVariables {

	/**
	 * Dialog that receives each filter through addFilterPanel; it is assigned in the constructor
	 * before createFilters runs, which depends on it being non-null.
	 */
	private final FilterDialog filtersDialog;

	private final XFilterNbHandsPanel maxHandsFilter = new XFilterNbHandsPanel("frames.hud.layout.nbHandsMax", "hand_max_hands");
	private XFilterNbPlayersPanel nbPlayersFilter = new XFilterNbPlayersPanel(false);
	/**
	 * setUseIntegers returns the panel itself, which lets the call be chained inside the field
	 * initializer; the integer setting applies to this range filter only.
	 */
	private final XFilterMinMaxManualPanel nbPlayersFlopFilter = new XFilterMinMaxManualPanel("filter.nbplayers.flop.title", "nbplayers_flop_min", "nbplayers_flop_max", 0f, 10f).setUseIntegers(true);
	private final XFilterAllOrChoosePanel showdownPlayersFilter = new XFilterAllOrChoosePanel("filter.showdown_players.title", "filter.showdown_players.all", "filter.showdown_players.hu", "filter.showdown_players.multiway", "hand_showdown_hu", "hand_showdown_multiway");

	/**
	 * Built even when sessionType is not 1, but only placed and registered in that case.
	 */
	private final XFilterMinMaxManualPanel levelFilter = new XFilterMinMaxManualPanel("filter.level.title", "level_min", "level_max", 0f, 1000f).setUseIntegers(true);

	private final XFilterMinMaxManualPanel blindsFilter = new XFilterMinMaxManualPanel("tabs.mypoker.filters.blinds", "blinds_min", "blinds_max");

	private XFilterMinMaxManualPanel blindsInPercentageFilter = new XFilterMinMaxManualPanel("tabs.mypoker.filters.blinds.percentage", "blinds_percentage_min", "blinds_percentage_max");

	/**
	 * Only shown and registered when sessionType is 2.
	 */
	private final XFilterBonusPanel bonusFilter = new XFilterBonusPanel();

	private XFilterMinMaxManualPanel potInBBFilter = new XFilterMinMaxManualPanel("filter.pot.bb", "pot_min", "pot_max");
	private XFilterMinMaxManualPanel potInChipsFilter = new XFilterMinMaxManualPanel("filter.pot.chips", "pot_money_min", "pot_money_max");
	private final XFilterEquityPanel percentsFilter = new XFilterEquityPanel("filter.percents.title", "percent_manual_min", "percent_manual_max");
	private final XFilterCategoriesPanel categoriesFilter = new XFilterCategoriesPanel("tabs.mypoker.filters.category", "hand_categories", 3, false);
	private final XFilterCheckBoxPanel bookmarksFilter = new XFilterCheckBoxPanel("filter.bookmarks.title", "hand_bookmark");
	private final XFilterCheckBoxPanel recentViewsFilter = new XFilterCheckBoxPanel("i18n_node.recent_views", "hand_recent_views");
	private final XFilterCheckBoxPanel allinFilter = new XFilterCheckBoxPanel("filter.allin_table", "hand_allin");
	private final XFilterCheckBoxPanel noForcedPlayFilter = new XFilterCheckBoxPanel("filter.exclude_forced_play", "hand_no_forced_play");

	private final XFilterButtonsPanelV2 positionsFilter = new XFilterButtonsPanelV2(1);
	private XFilterMinMaxManualPanel stacksInIBBFilter = new XFilterMinMaxManualPanel("filter.stack.bb", "stacks_bb_min", "stacks_bb_max");
	private XFilterMinMaxManualPanel stackInChipsFilter = new XFilterMinMaxManualPanel("filter.stack.chips", "stacks_money_min", "stacks_money_max");
	private XFilterMinMaxManualPanel startingStackInPercentageFilter = new XFilterMinMaxManualPanel("filter.starting_stack.percentage", "starting_stacks_percentage_min",
			"starting_stacks_percentage_max");

	private final XFilterAllOrChoosePanel flopPositionFilter = new XFilterAllOrChoosePanel("filter.flop_position.title", "filter.flop_position.all", "filter.flop_position.ip", "filter.flop_position.oop", "hand_flop_ip", "hand_flop_oop");

	private final XFilterAllOrChoosePanel coverVilainFilter = new XFilterAllOrChoosePanel("filter.stack.vilain.cover.title", "filter.stack.vilain.cover.all", "filter.stack.vilain.cover.only", "filter.stack.vilain.cover.not", "stacks_cover_vilain", "stacks_not_cover_vilain");

	private final XFilterButtonsPanelV2 investFilter = new XFilterButtonsPanelV2(5);
	private final XFilterStartingHand preflopHandsFilter = new XFilterStartingHand(false);

	private final XFilterFinalHand flopHandsFilter = new XFilterFinalHand(34);
	private final XFilterFinalHand turnHandsFilter = new XFilterFinalHand(35);
	private final XFilterFinalHand postflopHandsFilter = new XFilterFinalHand(7);
	private final XFilterButtonsPanelV2 resultFilter = new XFilterButtonsPanelV2(37);

	/**
	 * Property names for the five statistic filters, read as statProps[num - 1] in the loop; the
	 * loop bound of 5 must match this length or indexing throws ArrayIndexOutOfBoundsException.
	 */
	private static final String statProps[] = { "statistic", "statistic2", "statistic3", "statistic4", "statistic5" };

	public HandFilterPanel(FilterDialog filtersDialog, boolean full) {
		// One row and two columns with a 5-pixel horizontal gap; the west and east panels added in
		// createFilters fill the cells in that order.
		super(new GridLayout(1, 2, 5, 0));
		setBorder(new EmptyBorder(6, 6, 6, 6));

		this.filtersDialog = filtersDialog;

		// The dialog's module number becomes sessionType, so the dialog's module must be set
		// before this panel is built.
		createFilters(filtersDialog.getModule().getModuleInt(), full);
	}

	/**
	 * Registering with the dialog is separate from adding to a layout, so every filter in
	 * createFilters does both with the same instance.
	 */
	private void addFilterPanel(XFilterPanel filterPanel) {
		filtersDialog.addFilterPanel(filterPanel);
	}

	/**
	 * Intended to run once, from the constructor; a second call would move the same filter
	 * components into new containers, since Swing removes a component from its old parent, and
	 * would register them with the dialog again.
	 */
	public void createFilters(int sessionType, boolean full) {
		String groupName = "";

		// west panel
		JPanel westPanel = new JPanel(new BorderLayout(0, 0));
		this.add(westPanel);

		groupName = I18NManager.getMessage("handsfilters.tabs.global");
		JPanel panel = new JPanel(new VerticalLayout(0));
		panel.setBorder(GuiUtils.createTitledBorder(groupName));
		// The west filters sit directly in CENTER with no scroll pane, so they must fit in the
		// dialog's height, unlike the east column.
		westPanel.add(panel, BorderLayout.CENTER);

		panel.add(maxHandsFilter);
		addFilterPanel(maxHandsFilter);

		panel.add(nbPlayersFilter);
		addFilterPanel(nbPlayersFilter);

		panel.add(nbPlayersFlopFilter);
		addFilterPanel(nbPlayersFlopFilter);

		panel.add(showdownPlayersFilter);
		addFilterPanel(showdownPlayersFilter);

		// The two checks are independent: 1 adds level, blinds and blinds percentage, 2 adds the
		// bonus filter, and any other value adds neither group.
		if (sessionType == 1) {

			panel.add(levelFilter);
			addFilterPanel(levelFilter);

			panel.add(blindsFilter);
			addFilterPanel(blindsFilter);

			panel.add(blindsInPercentageFilter);
			addFilterPanel(blindsInPercentageFilter);
		}

		if (sessionType == 2) {

			panel.add(bonusFilter);
			addFilterPanel(bonusFilter);
		}

		// Filters from here on are added whatever the sessionType.
		panel.add(potInBBFilter);
		addFilterPanel(potInBBFilter);

		panel.add(potInChipsFilter);
		addFilterPanel(potInChipsFilter);

		panel.add(percentsFilter);
		addFilterPanel(percentsFilter);

		panel.add(categoriesFilter);
		addFilterPanel(categoriesFilter);

		panel.add(bookmarksFilter);
		addFilterPanel(bookmarksFilter);

		panel.add(recentViewsFilter);
		addFilterPanel(recentViewsFilter);

		panel.add(allinFilter);
		addFilterPanel(allinFilter);

		panel.add(noForcedPlayFilter);
		addFilterPanel(noForcedPlayFilter);

		// east panel
		JPanel eastPanel = new JPanel(new BorderLayout(0, 0));
		groupName = I18NManager.getMessage("handsfilters.tabs.hero");
		eastPanel.setBorder(GuiUtils.createTitledBorder(groupName));
		this.add(eastPanel);

		JPanel panel1 = new JPanel(new VerticalLayout(0));

		// Scrolls vertically when needed and never horizontally, so the filter panels are laid out
		// to the viewport's width.
		XScrollPane scroll = new XScrollPane(panel1);
		scroll.setVerticalScrollBarPolicy(XScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setHorizontalScrollBarPolicy(XScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		eastPanel.add(scroll, BorderLayout.CENTER);

		panel1.add(positionsFilter);
		addFilterPanel(positionsFilter);

		panel1.add(flopPositionFilter);
		addFilterPanel(flopPositionFilter);

		panel1.add(stacksInIBBFilter);
		addFilterPanel(stacksInIBBFilter);

		panel1.add(stackInChipsFilter);
		addFilterPanel(stackInChipsFilter);

		panel1.add(startingStackInPercentageFilter);
		addFilterPanel(startingStackInPercentageFilter);

		panel1.add(coverVilainFilter);
		addFilterPanel(coverVilainFilter);

		panel1.add(investFilter);
		addFilterPanel(investFilter);

		panel1.add(preflopHandsFilter);
		addFilterPanel(preflopHandsFilter);

		panel1.add(flopHandsFilter);
		addFilterPanel(flopHandsFilter);

		panel1.add(turnHandsFilter);
		addFilterPanel(turnHandsFilter);

		panel1.add(postflopHandsFilter);
		addFilterPanel(postflopHandsFilter);

		panel1.add(resultFilter);
		addFilterPanel(resultFilter);

		// Statistic
		for (int num = 1; num <= 5; num++) {
			final String title = I18NManager.getMessage("filter.statistic.title") + " " + num + " " + ":";
			final String heroStatProp = statProps[num - 1];
			// An anonymous subclass lets each instance keep its own numbered title, captured from
			// the final local variable.
			final XFilterStatisticPanel statisticFilter = new XFilterStatisticPanel(heroStatProp,
					false, true, true, false, true) {

				@Override
				public void updateDescription() {
					// The superclass update runs first and may change titleLabel, so the numbered
					// title is written after it to take precedence.
					super.updateDescription();
					titleLabel.setText(title);
				}

				@Override
				public void updateStatistic(StatisticVariables.Statistic statistic) {
					// A newly chosen statistic also goes through the superclass first, and the
					// numbered title is then restored the same way.
					super.updateStatistic(statistic);
					titleLabel.setText(title);
				}
			};

			// Statistic filters are added after resultFilter, so they always come last in the
			// scrolling column.
			panel1.add(statisticFilter);
			addFilterPanel(statisticFilter);
		}

	}

}
