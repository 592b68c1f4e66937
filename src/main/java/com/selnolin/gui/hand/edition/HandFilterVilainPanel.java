/*
 * Builds the villain-side hand filter form as two columns, using the same pattern as the hero
 * panel: each filter field is placed in a layout and registered with the owning FilterDialog. The
 * west column holds name, hand-count range, category, bookmark and recent-view filters. The east
 * column scrolls and holds position, stack, invest, known-hands, street-hand and result filters,
 * followed by five numbered statistic filters. Unlike the hero panel, every filter is added
 * unconditionally.
 */
package com.selnolin.gui.hand.edition;

import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.gui.component.filter.XFilterCategoriesPanel;
import com.selnolin.gui.component.filter.XFilterFinalHand;
import com.selnolin.gui.component.filter.XFilterNbHandsPanel;
import com.selnolin.gui.component.filter.XFilterPlayerNamePanel;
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

public class HandFilterVilainPanel extends JPanel implements FilterVariables {

	/**
	 * Receives each filter through addFilterPanel; it is set before createFilters is called.
	 */
	private final FilterDialog filtersDialog;

	private final XFilterPlayerNamePanel vilainNameFilter = new XFilterPlayerNamePanel("filter.navigation.name.player", "vilain_name", false);
	/**
	 * Minimum and maximum hand counts use two separate panels rather than one range panel, each
	 * with its own property key.
	 */
	private final XFilterNbHandsPanel vilainNbHandsMinFilter = new XFilterNbHandsPanel("tabs.mypoker.filters.nbhandsmin", "player_min_hands");
	private final XFilterNbHandsPanel vilainNbHandsMaxFilter = new XFilterNbHandsPanel("tabs.mypoker.filters.nbhandsmax", "player_max_hands");
	private final XFilterCategoriesPanel vilainCategoriesFilter = new XFilterCategoriesPanel("tabs.mypoker.filters.category", "vilain_categories", 8, false);
	private final XFilterCheckBoxPanel bookmarksFilter = new XFilterCheckBoxPanel("filter.bookmarks.title", "vilain_player_bookmark");
	private final XFilterCheckBoxPanel recentViewsFilter = new XFilterCheckBoxPanel("i18n_node.recent_views", "vilain_player_recent_views");

	private final XFilterButtonsPanelV2 positionsFilter = new XFilterButtonsPanelV2(60);
	private XFilterMinMaxManualPanel stacksInIBBFilter = new XFilterMinMaxManualPanel("filter.stack.bb", "vilain_stacks_bb_min", "vilain_stacks_bb_max");
	private XFilterMinMaxManualPanel stackInChipsFilter = new XFilterMinMaxManualPanel("filter.stack.chips", "vilain_stacks_money_min", "vilain_stacks_money_max");
	private final XFilterButtonsPanelV2 investFilter = new XFilterButtonsPanelV2(61);

	private final XFilterAllOrChoosePanel handsFilter = new XFilterAllOrChoosePanel("filter.vilain_hands.title", "filter.vilain_hands.all", "filter.vilain_hands.known", "filter.vilain_hands.unknown", "vilain_hands_known", "vilain_hands_unknown");

	private final XFilterStartingHand preflopHandsFilter = new XFilterStartingHand(true);
	private final XFilterFinalHand flopHandsFilter = new XFilterFinalHand(62);
	private final XFilterFinalHand turnHandsFilter = new XFilterFinalHand(63);
	private final XFilterFinalHand postflopHandsFilter = new XFilterFinalHand(64);
	private final XFilterButtonsPanelV2 resultFilter = new XFilterButtonsPanelV2(65);

	/**
	 * Read as statProps[num - 1]; its five entries must match the loop bound of 5 below.
	 */
	private static final String statProps[] = { "vilain_statistic", "vilain_statistic2", "vilain_statistic3", "vilain_statistic4", "vilain_statistic5" };

	public HandFilterVilainPanel(FilterDialog filtersDialog) {
		// Two equal cells filled in order by the west and east panels.
		super(new GridLayout(1, 2, 5, 0));
		setBorder(new EmptyBorder(6, 6, 6, 6));

		this.filtersDialog = filtersDialog;

		// The module number is passed on, but every filter below is added whatever its value.
		createFilters(filtersDialog.getModule().getModuleInt());
	}

	/**
	 * Every filter shown here goes through this method so the dialog tracks the same instance.
	 */
	private void addFilterPanel(XFilterPanel filterPanel) {
		filtersDialog.addFilterPanel(filterPanel);
	}

	/**
	 * Called once from the constructor; calling it again would reparent the existing filter
	 * components and register them with the dialog a second time.
	 */
	public void createFilters(int sessionType) {
		String groupName = "";

		// west panel
		JPanel westPanel = new JPanel(new BorderLayout(0, 0));
		this.add(westPanel);

		groupName = I18NManager.getMessage("handsfilters.tabs.global");
		JPanel panel = new JPanel(new VerticalLayout(0));
		panel.setBorder(GuiUtils.createTitledBorder(groupName));
		westPanel.add(panel, BorderLayout.CENTER);

		panel.add(vilainNameFilter);
		addFilterPanel(vilainNameFilter);

		panel.add(vilainNbHandsMinFilter);
		addFilterPanel(vilainNbHandsMinFilter);

		panel.add(vilainNbHandsMaxFilter);
		addFilterPanel(vilainNbHandsMaxFilter);

		panel.add(vilainCategoriesFilter);
		addFilterPanel(vilainCategoriesFilter);

		panel.add(bookmarksFilter);
		addFilterPanel(bookmarksFilter);

		panel.add(recentViewsFilter);
		addFilterPanel(recentViewsFilter);

		// east panel
		JPanel eastPanel = new JPanel(new BorderLayout(0, 0));
		// The east column's title key differs from the hero panel's.
		groupName = I18NManager.getMessage("handsfilters.tabs.options");
		eastPanel.setBorder(GuiUtils.createTitledBorder(groupName));
		this.add(eastPanel);

		JPanel panel1 = new JPanel(new VerticalLayout(0));

		// Vertical scrolling only, so the options list can grow taller than the dialog without
		// widening it.
		XScrollPane scroll = new XScrollPane(panel1);
		scroll.setVerticalScrollBarPolicy(XScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setHorizontalScrollBarPolicy(XScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		eastPanel.add(scroll, BorderLayout.CENTER);

		panel1.add(positionsFilter);
		addFilterPanel(positionsFilter);

		panel1.add(stacksInIBBFilter);
		addFilterPanel(stacksInIBBFilter);

		panel1.add(stackInChipsFilter);
		addFilterPanel(stackInChipsFilter);

		panel1.add(investFilter);
		addFilterPanel(investFilter);

		panel1.add(handsFilter);
		addFilterPanel(handsFilter);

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
			// For num = 1 the title is the localized message plus " 1 :", and the property is
			// "vilain_statistic".
			final String title = I18NManager.getMessage("filter.statistic.title") + " " + num + " " + ":";
			final String statProp = statProps[num - 1];
			final XFilterStatisticPanel statisticFilter = new XFilterStatisticPanel(statProp,
					false, true, true, false, true) {

				@Override
				public void updateDescription() {
					super.updateDescription();
					// Rewritten after the superclass so the numbered title is what stays
					// displayed.
					titleLabel.setText(title);
				}

				@Override
				public void updateStatistic(StatisticVariables.Statistic statistic) {
					super.updateStatistic(statistic);
					// The numbered title is also restored after a new statistic is applied.
					titleLabel.setText(title);
				}
			};

			panel1.add(statisticFilter);
			addFilterPanel(statisticFilter);
		}

	}

}
