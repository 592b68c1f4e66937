/*
 * Builds the hands module of the GUI for one session type: module int 1 wires the tournament
 * filter nodes, any other value the cash-game ones. It overrides the base Module's hooks to
 * register category nodes, the list, result and evolution sub-panels, a main and a live summary,
 * the filter dialog and three quick filters whose edits are saved into the current filter node and
 * rerun as a search. changeSearchNode turns a clicked grouped result row into filter properties on
 * the shared search node and then shows it. updateListDatas rebuilds and sorts the navigation
 * list, but only after loadNavigation has set listToUpdate.
 */
package com.selnolin.gui.hand;

import com.google.common.base.Joiner;
import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.XFilterGameNamePanel;
import com.selnolin.gui.component.filter.XFilterLimitsPanel;
import com.selnolin.gui.component.filter.XFilterStartDatePanel;
import com.selnolin.gui.hand.edition.HandFilterDialog;
import com.selnolin.gui.hand.list.HandListPanel;
import com.selnolin.gui.hand.result.HandResultPanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.statistic.EvolutionPanel;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.PseudoAlias;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.hand.common.HandZones;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;

public class HandModule
    extends Module
    implements StatisticVariables, ResultsVariables {

    /**
     * Uses module type 3 by default; moduleInt is the session type that getSessionType returns.
     */
    public HandModule(int moduleInt) {
        super(3, moduleInt);
    }

    public HandModule(int type, int moduleInt) {
        super(type, moduleInt);
    }

    @Override
    protected void initCategories() {
        // Module int 1 wires every node to its tournament variant; any other value, including 0,
        // falls back to the cash-game nodes.
        if (getModuleInt() == 1) {
            setNodeAll(ParameterVariables.nodeHandsAllTournament);
            nodeBookmarks = ParameterVariables.nodeHandsBookmarksTournament;
            nodeRecentViews = ParameterVariables.nodeHandsRecentViewsTournament;
            nodeCategoryNo= ParameterVariables.nodeHandsCategoryNoTournament;
            nodeCategory0=ParameterVariables.nodeHandsCategory0Tournament;
            nodeCategory1=ParameterVariables.nodeHandsCategory1Tournament;
            nodeCategory2=ParameterVariables.nodeHandsCategory2Tournament;
            nodeCategory3=ParameterVariables.nodeHandsCategory3Tournament;
            nodeCategory4=ParameterVariables.nodeHandsCategory4Tournament;
            nodeCategory5=ParameterVariables.nodeHandsCategory5Tournament;
            nodeCategory6=ParameterVariables.nodeHandsCategory6Tournament;
            nodeCategory7=ParameterVariables.nodeHandsCategory7Tournament;
            nodeCategory8=ParameterVariables.nodeHandsCategory8Tournament;
            nodeCategory9=ParameterVariables.nodeHandsCategory9Tournament;
            nodeCurrentSession=ParameterVariables.nodeHandsCurrentSessionTournament;
            nodeSearch=ParameterVariables.nodeHandsSearchTournament;
        }
        else {
            setNodeAll(ParameterVariables.nodeHandsAllCashgame);
            nodeBookmarks = ParameterVariables.nodeHandsBookmarksCashgame;
            nodeRecentViews = ParameterVariables.nodeHandsRecentViewsCashgame;
            nodeCategoryNo= ParameterVariables.nodeHandsCategoryNoCashgame;
            nodeCategory0=ParameterVariables.nodeHandsCategory0Cashgame;
            nodeCategory1=ParameterVariables.nodeHandsCategory1Cashgame;
            nodeCategory2=ParameterVariables.nodeHandsCategory2Cashgame;
            nodeCategory3=ParameterVariables.nodeHandsCategory3Cashgame;
            nodeCategory4=ParameterVariables.nodeHandsCategory4Cashgame;
            nodeCategory5=ParameterVariables.nodeHandsCategory5Cashgame;
            nodeCategory6=ParameterVariables.nodeHandsCategory6Cashgame;
            nodeCategory7=ParameterVariables.nodeHandsCategory7Cashgame;
            nodeCategory8=ParameterVariables.nodeHandsCategory8Cashgame;
            nodeCategory9=ParameterVariables.nodeHandsCategory9Cashgame;
            nodeCurrentSession=ParameterVariables.nodeHandsCurrentSessionCashgame;
            nodeSearch=ParameterVariables.nodeHandsSearchCashgame;
        } 
        // Keys -1 to 9 must match the loop range in loadNavigationCategories, which looks up one
        // node per key; -1 holds the uncategorised node.
        nodesCategories.put(-1,nodeCategoryNo);
        nodesCategories.put(0,nodeCategory0);
        nodesCategories.put(1,nodeCategory1);
        nodesCategories.put(2,nodeCategory2);
        nodesCategories.put(3,nodeCategory3);
        nodesCategories.put(4,nodeCategory4);
        nodesCategories.put(5,nodeCategory5);
        nodesCategories.put(6,nodeCategory6);
        nodesCategories.put(7,nodeCategory7);
        nodesCategories.put(8,nodeCategory8);
        nodesCategories.put(9,nodeCategory9);
    }

    @Override
    protected void initSubModules() {
        // getListPanel, getResultsPanel and getEvolutionPanel cast sub-modules 1, 2 and 3 to these
        // three panel types, so reordering these lines breaks those casts.
        addSubModule(new HandListPanel(this), dataIcon);
        addSubModule(new HandResultPanel(this), resultsIcon);
        addSubModule(new EvolutionPanel(this, 1,false), evolutionIcon);
    }

    @Override
    protected void loadSummary() {
        // The main summary reports that it has parameters; the live summary below is bound to the
        // current-session node, returns player id 0 and marks itself live.
        moduleSummary = new HandModuleSummary(this) {

            @Override
            protected boolean hasParameters() {
                return true;
            }
        };
        liveSummary = new HandModuleSummary(this) {

            @Override
            protected FilterNode getFilterNode() {
                return HandModule.this.getNodeCurrentSession();
            }

            @Override
            public int getPlayerId() {
                return 0;
            }

            @Override
            public boolean isLive() {
                return true;
            }
        };
    }

    @Override
    protected void initConfigDialog() {
        manageConfigDialog = new HandFilterDialog(this);
    }

    @Override
    protected void initQuickFiltersPanel() {
        XFilterGameNamePanel nameFilter = new XFilterGameNamePanel(getModuleInt(), true) {

            @Override
            public void valueChanged() {
                // Skips saving and searching while the panel is being reset, so values changed by
                // a reset are neither stored in the filter node nor searched.
                if (!isReseting()) {
                    super.valueChanged();
                    // Saves the panel values into the current filter node's properties before
                    // putSearchNode, so the search for the selected sub-module runs on the edited
                    // filters.
                    saveProperties(HandModule.this.getFilterNode().getFilters());
                    HandModule.this.putSearchNode(HandModule.this.getSelectedSubModuleInt(), HandModule.this.getFilterNode().getFilters(), true);
                }
            }
        };

        XFilterStartDatePanel startDateFilter = new XFilterStartDatePanel(true) {

            @Override
            public void valueChanged() {
                // Same reset guard and save-then-search order as the game-name filter.
                if (!isReseting()) {
                    super.valueChanged();
                    saveProperties(HandModule.this.getFilterNode().getFilters());
                    HandModule.this.putSearchNode(HandModule.this.getSelectedSubModuleInt(), HandModule.this.getFilterNode().getFilters(), true);
                }
            }
        };
        XFilterLimitsPanel limitFilter = new XFilterLimitsPanel(true, getModuleInt()) {

            @Override
            public void valueChanged() {
                // Same reset guard and save-then-search order as the game-name filter.
                if (!isReseting()) {
                    super.valueChanged();
                    saveProperties(HandModule.this.getFilterNode().getFilters());
                    HandModule.this.putSearchNode(HandModule.this.getSelectedSubModuleInt(), HandModule.this.getFilterNode().getFilters(), true);
                }
            }
        };
        getQuickFilterPanels().add(nameFilter);
        getQuickFilterPanels().add(startDateFilter);
        getQuickFilterPanels().add(limitFilter);
    }

    @Override
    protected void loadNavigationCategories(JMenu categoriesMenu) {
        // Builds one menu item per category key from -1 to 9, coloured and named by the hand
        // service's categorisation config; choosing one makes that category's node current.
        ColorsConfiguration config=SelnolinApplication.getHandService().getCategorisationColorsConfig();
        for (int category = -1; category < 10; category++) {
            // Declared final so the listener below can capture it, giving each menu item its own
            // node.
            final FilterNode categoryNode = nodesCategories.get(category);
            Icon icon = new ColoredImageIcon(config.getLevelColor(category), 15, 15, 5);
            XMenuItem categoryMenuItem = new XMenuItem(config.getLevelName(category), icon);
            categoryMenuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    HandModule.this.setCurrentFilterNode(categoryNode);
                }
            });
            categoriesMenu.add(categoryMenuItem);
        }
    }

    /**
     * Returns the module int, so 1 means tournament sessions as in initCategories.
     */
    public int getSessionType() {
        return getModuleInt();
    }

    public HandListPanel getListPanel() {
        return (HandListPanel) getSubModule(1);
    }

    public HandResultPanel getResultsPanel() {
        return (HandResultPanel) getSubModule(2);
    }

    public EvolutionPanel getEvolutionPanel() {
        return (EvolutionPanel) getSubModule(3);
    }

    @Override
    public Icon getCategoryIcon(FilterNode node) {
            // Colours the icon by the node's hand_categories value; the category menu,
            // getCategoryIcon and getDashboardCategoryIcon differ only in the last
            // ColoredImageIcon argument (5, 10 and 4).
            ColorsConfiguration config=SelnolinApplication.getHandService().getCategorisationColorsConfig();
            Icon icon = new ColoredImageIcon(config.getLevelColor(node.getCategory("hand_categories")), 15, 15, 10);
            return icon;
    }
    
    @Override
    public Icon getDashboardCategoryIcon(FilterNode node) {
        ColorsConfiguration config=SelnolinApplication.getHandService().getCategorisationColorsConfig();
        Icon icon = new ColoredImageIcon(config.getLevelColor(node.getCategory("hand_categories")), 15, 15, 4);
        return icon;
}
    /**
     * Prepares the search node from a clicked grouped result and shows it in newGuiState. When
     * another node is current, the search node is emptied and refilled from that node's filter
     * string, so the drill-down narrows the current view; when the search node is already current
     * its filters accumulate. A null result only switches to the search node.
     */
    public void changeSearchNode(HandResult modelResult, int newGuiState) {
        if (getFilterNode() != nodeSearch) {
                    nodeSearch.getFilters().clear();
            nodeSearch.setFiltersProperties(getFilterNode().getFilterString());
        }
        if (modelResult != null) {
            // negative filter types group results by period (month, week, day, year)
            if (modelResult.getFilterType() < 0) {
                int currentDay = modelResult.getIndexInt();
                long perday = (long) 24*60*60*1000;
                long millisStart = (long)currentDay * perday;
                long millisEnd = millisStart;
                nodeSearch.getFilters().setProperty("period", "-1");
                switch (modelResult.getFilterType()) {
                    // Month rows encode year*100+month: an index ending in 03 gives month 3,
                    // stored as Calendar.MONTH 2 because Calendar months start at 0. The range
                    // runs from the day-start hour on the 1st to the same hour on the 1st of the
                    // next month.
                    case -3:
                        int monthOfYear = modelResult.getIndexInt() % 100;
                        int year = modelResult.getIndexInt() / 100;
                        Calendar calMonth = Calendar.getInstance();
                        calMonth.set(Calendar.YEAR, year);
                        calMonth.set(Calendar.MONTH, monthOfYear - 1);
                        calMonth.set(Calendar.DAY_OF_MONTH, 1);
                        // Starting at the day-start hour instead of midnight puts hands played
                        // before that hour on the 1st into the previous month's range.
                        calMonth.set(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().getDayStartHour());
                        calMonth.set(Calendar.MINUTE, 0);
                        calMonth.set(Calendar.SECOND, 0);
                        // Zeroing minutes down to milliseconds drops the current time that
                        // Calendar.getInstance starts with, so both bounds fall exactly on the
                        // hour.
                        calMonth.set(Calendar.MILLISECOND, 0);
                         millisStart = calMonth.getTimeInMillis();
                        calMonth.add(Calendar.MONTH, 1);
                        millisEnd = calMonth.getTimeInMillis();
                        break;
                    // Week rows encode year*100+week number; WEEK_OF_YEAR and DAY_OF_WEEK are set
                    // after YEAR so Calendar resolves the date from week and weekday under the
                    // default locale's week numbering, and the range spans seven days from
                    // Monday's day-start hour.
                    case -2:
                        int week = modelResult.getIndexInt() % 100;
                        year = modelResult.getIndexInt() / 100;
                        Calendar calWeek = Calendar.getInstance();
                        calWeek.set(Calendar.YEAR, year);
                        calWeek.set(Calendar.WEEK_OF_YEAR, week);
                        calWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        calWeek.set(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().getDayStartHour());
                        calWeek.set(Calendar.MINUTE, 0);
                        calWeek.set(Calendar.SECOND, 0);
                        calWeek.set(Calendar.MILLISECOND, 0);
                        millisStart = calWeek.getTimeInMillis();
                        calWeek.add(Calendar.WEEK_OF_YEAR, 1);
                          millisEnd = calWeek.getTimeInMillis();
                        break;
                    // Day rows encode year*10000+month*100+day: an index ending in 0315 gives
                    // month 3 (MONTH 2) and day 15, with the range ending at the next day's start
                    // hour.
                    case -1:
                        year = modelResult.getIndexInt() / 10000;
                        int dayMonth = modelResult.getIndexInt() % 10000;
                        int monthOfDay = dayMonth / 100;
                        int day = dayMonth % 100;
                        Calendar calDay = Calendar.getInstance();
                        calDay.set(Calendar.YEAR, year);
                        calDay.set(Calendar.MONTH, monthOfDay - 1);
                        calDay.set(Calendar.DAY_OF_MONTH, day);
                        calDay.set(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().getDayStartHour());
                        calDay.set(Calendar.MINUTE, 0);
                        calDay.set(Calendar.SECOND, 0);
                        calDay.set(Calendar.MILLISECOND, 0);
                        millisStart = calDay.getTimeInMillis();
                        calDay.add(Calendar.DAY_OF_MONTH, 1);
                          millisEnd = calDay.getTimeInMillis();
                        break;
                    // Any other negative type is read as a whole year, from 1 January at the
                    // day-start hour to the same moment a year later.
                    default:
                        year = modelResult.getIndexInt();
                        Calendar calYear = Calendar.getInstance();
                        calYear.set(Calendar.YEAR, year);
                        calYear.set(Calendar.MONTH,  0);
                        calYear.set(Calendar.DAY_OF_MONTH, 1);
                        calYear.set(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().getDayStartHour());
                        calYear.set(Calendar.MINUTE, 0);
                        calYear.set(Calendar.SECOND, 0);
                        calYear.set(Calendar.MILLISECOND, 0);
                         millisStart = calYear.getTimeInMillis();
                        calYear.add(Calendar.YEAR, 1);
                          millisEnd = calYear.getTimeInMillis();
                        break;
                }
                  // Bounds are stored as decimal epoch-millisecond strings.
                  nodeSearch.getFilters().setProperty("start_date", "" + millisStart);
                  nodeSearch.getFilters().setProperty("end_date", "" + millisEnd);
            } else {
                // Non-negative filter types each map the row's index to one or more filter
                // properties; a type without a case, such as 0, adds nothing and leaves only the
                // copied filters.
                switch (modelResult.getFilterType()) {
                    case 1:
                         nodeSearch.getFilters().setProperty("positions", "" + modelResult.getIndexInt());
                        break;
                    case 2:
                         // The index is one less than the player count, so index 5 filters on
                         // exactly 6 players.
                         nodeSearch.getFilters().setProperty("nbplayers_min", "" + (modelResult.getIndexInt() + 1));
                       nodeSearch.getFilters().setProperty("nbplayers_max", "" + (modelResult.getIndexInt() + 1));
                        break;
                    case 3:
                        // When the group-by text yields zone bounds, the index becomes a stack
                        // zone filter; otherwise it is used as an exact stack value for both min
                        // and max.
                        int[] bounds = HandZones.getBoundsOfSql(modelResult.getGroupByText());
                        if (bounds != null) {
                            nodeSearch.getFilters().setProperty("stacks_bb_zone", HandZones.getFilterValue(bounds, modelResult.getIndexInt()));
                        } else {
                            nodeSearch.getFilters().setProperty("stacks_min", "" + modelResult.getIndexInt());
                             nodeSearch.getFilters().setProperty("stacks_max", "" + modelResult.getIndexInt());
                        }
                        break;
                    case 4:
                        // Indexes below 100 are hold'em starting hands and restrict to the three
                        // hold'em variants; 100 and above are Omaha, stored without the offset, so
                        // index 103 becomes 3.
                        if (modelResult.getIndexInt() < 100) {
                             nodeSearch.getFilters().setProperty("current_variant", PokerVariables.GameVariant.NO_LIMIT_HOLD_EM + "," + PokerVariables.GameVariant.POT_LIMIT_HOLD_EM + "," + PokerVariables.GameVariant.LIMIT_HOLD_EM);
                            //Pockets
                            List<Integer> values = StartingHandGroups.getHolecardValues(modelResult.getIndexInt());
                             // An empty value list is written as -1000 rather than as an empty
                             // string.
                             nodeSearch.getFilters().setProperty("preflop_cards_single", values.isEmpty() ? "-1000" : Joiner.on(",").join(values));
                        } else {
                             nodeSearch.getFilters().setProperty("current_variant", PokerVariables.GameVariant.POT_LIMIT_OMAHA + "," + PokerVariables.GameVariant.LIMIT_OMAHA);
                             nodeSearch.getFilters().setProperty("preflop_cards_single_o", "" + (modelResult.getIndexInt() - 100));
                        }
                        break;
                    case 5:
                        nodeSearch.getFilters().setProperty("invest_group", "" + modelResult.getIndexInt());
                        break;
                    case 8:
                    case 10:
                    case 12:
                    case 14:
                        // Writes the index into the first of statistic to statistic5 not yet
                        // present, so repeated drill-downs on the search node add statistics
                        // instead of replacing one; when all five exist it goes to
                        // statistic_secundary, overwriting any earlier value there.
                        String free = "statistic_secundary";
                        for (String key : new String[]{"statistic", "statistic2", "statistic3", "statistic4", "statistic5"}) {
                            if (!nodeSearch.getFilters().containsKey(key)) {
                                free = key;
                                break;
                            }
                        }
                        nodeSearch.getFilters().setProperty(free, "" + modelResult.getIndexInt());
                        break;
                    case 19:
                        // UNKNOWN_HAND selects the unknown-hand groups; other indexes below 1000
                        // are a single hold'em hand, and 1000 and above are Omaha with the offset
                        // removed, so 1007 becomes 7.
                        if (modelResult.getIndexInt() == StartingHandGroups.UNKNOWN_HAND) {
                                        nodeSearch.getFilters().setProperty("current_variant", PokerVariables.GameVariant.NO_LIMIT_HOLD_EM + "," + PokerVariables.GameVariant.POT_LIMIT_HOLD_EM + "," + PokerVariables.GameVariant.LIMIT_HOLD_EM);
                                        nodeSearch.getFilters().setProperty("preflop_cards_group", StartingHandGroups.getUnknownGroups());
                        } else {
                            if (modelResult.getIndexInt() < 1000) {
                                nodeSearch.getFilters().setProperty("current_variant", PokerVariables.GameVariant.NO_LIMIT_HOLD_EM + "," + PokerVariables.GameVariant.POT_LIMIT_HOLD_EM + "," + PokerVariables.GameVariant.LIMIT_HOLD_EM);
                                nodeSearch.getFilters().setProperty("preflop_cards_single", "" + (modelResult.getIndexInt()));
                            } else {
                                nodeSearch.getFilters().setProperty("current_variant", PokerVariables.GameVariant.POT_LIMIT_OMAHA + "," + PokerVariables.GameVariant.LIMIT_OMAHA);
                                nodeSearch.getFilters().setProperty("preflop_cards_single_o", "" + (modelResult.getIndexInt() - 1000));
                            }
                        }
                        break;
                case 20:
                         nodeSearch.getFilters().setProperty("limit_min", "" + modelResult.getIndexInt());
                       nodeSearch.getFilters().setProperty("limit_max", "" + modelResult.getIndexInt());
                        break;
                case 29:
                    // Player rows change the global player instead of filtering: data reloads only
                    // when the player differs, and the return skips putSearchNode so the view is
                    // not switched.
                    PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(modelResult.getIndexInt());
                    if (MainPanel.getMainPanel().getCurrentGlobalNavigationNode().getPlayerId() != player.getId()) {
                        SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
                        MainPanel.getMainPanel().reloadData();
                    }
                    return;
                case 30:
                    // Indexes 1 to 4 pick a six-hour block: 1 is hours 6 to 11, 2 is 12 to 17, 3
                    // is 18 to 23, 4 is 0 to 5; any other index writes an empty schedules value.
                    String schedules = "";
                switch (modelResult.getIndexInt()) {
                    case 1:
                        schedules = schedules + "6, 7, 8, 9, 10, 11";
                        break;
                    case 2:
                        schedules = schedules + "12, 13, 14, 15, 16, 17";
                        break;
                    case 3:
                        schedules = schedules + "18, 19, 20, 21, 22, 23";
                        break;
                    case 4:
                        schedules = schedules + "0, 1, 2, 3, 4, 5";
                        break;

                }
                      nodeSearch.getFilters().setProperty("schedules", schedules);
                    break;
                case 31:
                      // A single-hour row stores its index directly as the schedule.
                      nodeSearch.getFilters().setProperty("schedules", "" + modelResult.getIndexInt());
                    break;
                case 32:
                      nodeSearch.getFilters().setProperty("day_of_week", "" + modelResult.getIndexInt());
                    break;
                case 33:
                    // The percentage group's bounds are written only when they narrow the range: a
                    // minimum of -1 or less or a maximum of 100 or more leaves that side open.
                    int min = FilterRepository.getFilterRepository().getGroupIdMinPercentage(modelResult.getIndexInt());
                    int max = FilterRepository.getFilterRepository().getGroupIdMaxPercentage(modelResult.getIndexInt());
                     if (min > -1) {
                              nodeSearch.getFilters().setProperty("percent_manual_min", "" + min);
                            } 
                            if (max < 100) {
                             nodeSearch.getFilters().setProperty("percent_manual_max", "" + max);
                            }
                    break;
                case 36:
                      nodeSearch.getFilters().setProperty("hand_categories", "" + modelResult.getIndexInt());
                    break;
                case 38:
                          nodeSearch.getFilters().setProperty("prizepool_min", "" + modelResult.getIndexFloat());
                       nodeSearch.getFilters().setProperty("prizepool_max", "" + modelResult.getIndexFloat());
                    break;
                case 40:
                      nodeSearch.getFilters().setProperty("specialties", "" + modelResult.getIndexInt());
                    break;
                    case 41:
                    // The index packs position*1000 + player count, so 3006 gives position 3 and
                    // exactly 6 players; unlike type 2, the count is not offset by one.
                    nodeSearch.getFilters().setProperty("positions", "" + modelResult.getIndexInt()/1000);
                    nodeSearch.getFilters().setProperty("nbplayers_min", "" + modelResult.getIndexInt()%1000);
                    nodeSearch.getFilters().setProperty("nbplayers_max", "" + modelResult.getIndexInt()%1000);
                    break;
                case 43:
                    nodeSearch.getFilters().setProperty("siteIds", "" + modelResult.getIndexInt());
                    break;
                case 44:
                    PseudoAlias alias = SelnolinApplication.getPlayerService().getAlias(modelResult.getIndexInt());
                    // An alias resolves to its first player, and the same reload-and-return rule
                    // as type 29 applies.
                    player = SelnolinApplication.getPlayerService().getPlayer(((SimplePokerPlayer) alias.getPlayers().get(0)).getId());
                    if (MainPanel.getMainPanel().getCurrentGlobalNavigationNode().getPlayerId() != player.getId()) {
                        SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
                        MainPanel.getMainPanel().reloadData();
                    }
                    return;
                case 45:
                    // Index 0 writes only a zero maximum bonus; any other value filters on that
                    // exact bonus.
                    if (modelResult.getIndexInt() == 0) {
                          nodeSearch.getFilters().setProperty("bonus_manual_max", "0");
                    } else {
                           nodeSearch.getFilters().setProperty("bonus_manual_min", "" + modelResult.getIndexInt());
                        nodeSearch.getFilters().setProperty("bonus_manual_max", "" + modelResult.getIndexInt());
                    }
                    break;
                    case 46:
                        nodeSearch.getFilters().setProperty("spin_x_min", "" + modelResult.getIndexFloat());
                        nodeSearch.getFilters().setProperty("spin_x_max", "" + modelResult.getIndexFloat());
                        break;
                    case 50:
                        // The index is in hundredths: 25 is written as 0.25 for both real-limit
                        // bounds.
                        nodeSearch.getFilters().setProperty("real_limit_min", ""+ modelResult.getIndexInt() /100f);
                       nodeSearch.getFilters().setProperty("real_limit_max", "" + modelResult.getIndexInt() /100f);
                       break;
                    case 52:
                          nodeSearch.getFilters().setProperty("level_min", "" + modelResult.getIndexInt());
                       nodeSearch.getFilters().setProperty("level_max", "" + modelResult.getIndexInt());
                }

            }

        }
        // Reached for every case except the player and alias ones, which return early.
        putSearchNode(newGuiState, null, true);

    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected void loadCreateMenu() {
        // The popup is rebuilt on each click after reloading the models, so it lists the models
        // stored at that moment.
        createMenuDropDown.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                updateModels();
                createMenuDropDown.getPopupMenu().removeAll();
                XMenuItem newButton = new XMenuItem(I18NManager.getMessage("x2.dialog.config.new_title"));
                newButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent arg0) {
                        create();
                    }
                });
                createMenuDropDown.getPopupMenu().add(newButton);
                JMenu modelsMenu = new JMenu(I18NManager.getMessage("window.menu.models"));
                createMenuDropDown.getPopupMenu().add(modelsMenu);
                for (final FilterNode node : getModels()) {
                    // A model with an empty key model becomes a separator; model state 1 adds the
                    // idea icon.
                    if (!node.getKeyModel().isEmpty()) {
                        XMenuItem model = new XMenuItem(node.getName());
                        if (node.getModelState() == 1) {
                            model.setIcon(IconVariables.ideaIcon);
                        }
                        model.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent arg0) {
                                // Stores true under the model's key before creating the filter
                                // from that model.
                                SelnolinApplication.getParametersService().updateProperty(node.getKeyModel(), true);
                                create(node);
                            }
                        });
                        modelsMenu.add(model);
                    } else {
                        modelsMenu.addSeparator();
                    }
                }
            }
        });
    }

    /**
     * Replaces the model list with the hand service's models for this session type; called before
     * each popup rebuild.
     */
    private void updateModels() {
        models.clear();
        models.addAll(SelnolinApplication.getHandService().getModels(getModuleInt()));
    }

    @Override
    protected void loadNavigation() {
             // Only flags the list; updateListDatas performs the rebuild and clears the flag.
             listToUpdate = true;
    }
    
    /**
     * Set by loadNavigation and cleared at the start of updateListDatas; a new request arriving
     * while labels are refreshed aborts the current pass.
     */
    boolean listToUpdate = false;
    
    @Override
    public void updateListDatas() {
        // Rebuilds only when flagged and the module was not switched; otherwise the flag stays set
        // for a later call.
        if (listToUpdate && !isModuleSwitched()) {
        if (getTab() == 3) {
            SelnolinApplication.getFilterService().emptyFilterCompilations();
        }
        // Clearing the flag before the slow refresh lets a loadNavigation call made meanwhile be
        // seen by the check in the refresh loop.
        listToUpdate = false;
         FilterNode nodeAll = getNodeAll();

        // Labels are collected in a fixed order: all hands, bookmarks, recent views if present,
        // current session, search, then the custom filters stored for this tab and session type.
        labels.clear();
        createNavigationMenuItem(nodeAll.getName(), null, nodeAll);
        createNavigationMenuItem(nodeBookmarks.getName(), bookmarkIcon, nodeBookmarks);
        if (nodeRecentViews != null) {
            createNavigationMenuItem(nodeRecentViews.getName(), recentIcon, nodeRecentViews);
        }
        createNavigationMenuItem(nodeCurrentSession.getName(), realTimeIcon, nodeCurrentSession);
        createNavigationMenuItem(nodeSearch.getName(), searchIcon, nodeSearch);

        for (FilterNode customNode : SelnolinApplication.getFilterService().getFilterNodesInDB(getTab(), getModuleInt())) {
            createNavigationMenuItem(customNode.getName(), filteredIcon, customNode);
        }
        filtersPanel.removeAll();
        // removeAll just ran, so the row count is 0, which GridLayout reads as any number of rows
        // in a single column.
        filtersPanel.setLayout(new GridLayout(filtersPanel.getComponentCount(), 1, 0, 0));
        for (NavigationMenuPanel label : labels) {
            filtersPanel.add(label);
        }
        filtersPanel.doLayout();
        scrollNavigation();
        // Refreshes each label's data, abandoning the pass if a new rebuild was requested, which
        // leaves the unsorted list shown.
        for (NavigationMenuPanel label : labels) {
            if (listToUpdate) {
              return;  
            }
            label.updateDatas(false);
        }
        // Reorders the panel: nodes with id 0 or less first, then nodes with a positive id that
        // have data, then those with none, each group in label order.
        filtersPanel.removeAll();
        filtersPanel.setLayout(new GridLayout(filtersPanel.getComponentCount(), 1, 0, 0));
              for (NavigationMenuPanel label : labels) {
            if (label.getNode().getId() <= 0) {
                filtersPanel.add(label);
            }
        }
 
        for (NavigationMenuPanel label : labels) {
            if (label.getNbDatas()>0 && label.getNode().getId() > 0) {
                filtersPanel.add(label);
            }
        }
   
        for (NavigationMenuPanel label : labels) {
            if (label.getNbDatas()==0  && label.getNode().getId() > 0) {
                filtersPanel.add(label);
            }
        }


        scrollNavigation();
        filtersPanel.doLayout();
    }
    }

    @Override
    protected boolean showTiret() {
        return true;
    }
}
