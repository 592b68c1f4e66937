/*
 * Shows a player's game results grouped by a chosen criterion, for either the tournament module
 * (module number 1) or the cash-game module, as a sortable paging table with a group-by drop-down,
 * a popup menu, an actions toolbar and CSV export. The constructor sets the default sort and
 * grouping, then initDataTable builds the table from getColumns and reloads it when replacing an
 * earlier table. Each reload asks the game service for rows matching the selected grouping, takes
 * the leading totals row off, sorts the rest in memory and hands them to the table. Selection
 * enables or disables the session and chart actions, and sort or grouping changes are written back
 * to the module's global navigation node.
 */
package com.selnolin.gui.game.result;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.game.GameModule;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.game.common.GameResult;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * Sub-module panel over GameResult rows. Each constructed instance also registers itself in one of
 * two static slots, chosen by its module number, so other code can reach the latest tournament or
 * cash-game results panel without holding a reference.
 */
public class GameResultPanel
                extends SubModule<GameResult>
                implements GlobalVariables {

    /** The df full. */
    public static SimpleDateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy, HH:mm");

    //MENU
    /** The show sessions result menu. */
    private final JMenuItem showSessionsResultMenu = new XMenuItem(I18NManager.getMessage("results.menu.sessions").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "), GameResultPanel.gameIcon);

    /** The show chart result menu. */
    private final JMenuItem showChartResultMenu = new XMenuItem(I18NManager.getMessage("results.menu.chart").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "), GameResultPanel.evolutionIcon);

    //BUTTONS
    /** The show sessions result button. */
    private final JHandActionButton showSessionsResultButton = new JHandActionButton(I18NManager.getMessage("results.menu.sessions"), GameResultPanel.gameIcon);

    /** The show chart result button. */
    private final JHandActionButton showChartResultButton = new JHandActionButton(I18NManager.getMessage("results.menu.chart"), GameResultPanel.evolutionIcon);

    /** The export all button. */
    private final JHandApplyButton exportAllButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.export_all"), GameResultPanel.exportIcon);

    /** The renderer. */
    final GameResultCellRenderer renderer = new GameResultCellRenderer(getModule().getModuleInt());

    //OTHERS
    /** The mtt game result panel. */
    private static GameResultPanel mttGameResultPanel = null;

    /** The cash game result panel. */
    private static GameResultPanel cashGameResultPanel = null;

    /** The popup menu inited. */
    private boolean popupMenuInited = false;

    /**
     * Instantiates a new game result panel.
     *
     * @param module the module
     */
    public GameResultPanel(GameModule module) {
        // Sub-module number 2 is fixed for this panel; getNbElementsLabelText later builds message
        // keys from it.
        super(module, 2);

        // Defaults are assigned before any getSelected* call and before initDataTable, which falls
        // back to defaultSortName when the selected sort names no column.
        this.defaultSortName = "hands.results.column.name";
        this.defaultSortDirection = "DESC";

        // Group-by 20 is the value the limit entry of the drop-down selects; it is used as the
        // default and as the replacement for 0.
        this.defaultGroupBy = 20;
        this.defaultOptions = "";

        // Writes the group-by value in effect at construction time to standard error.
        System.err.println("grouping by " + getSelectedGroupBy());

        //No grouping set: fall back to grouping by limit
        if (getSelectedGroupBy() == 0) {
            setSelectedGroupBy(20);
        }

        // Builds the table; on this first call no previous table exists, so it does not trigger a
        // reload.
        initDataTable();

        // Module number 1 registers as the tournament panel; every other module number takes the
        // cash-game slot.
        if (getModuleInt() == 1) {
            mttGameResultPanel = this;
        } else {
            cashGameResultPanel = this;
        }
    }

    /**
     * Gets the mtt game result panel.
     *
     * @return the mtt game result panel
     */
    public static GameResultPanel getMttGameResultPanel() {
        return mttGameResultPanel;
    }

    /**
     * Gets the cash game result panel.
     *
     * @return the cash game result panel
     */
    public static GameResultPanel getCashGameResultPanel() {
        return cashGameResultPanel;
    }

    /**
     * Sets the cashgame sessions result panel.
     *
     * @param cashgameSessionsResultPanel the new cashgame sessions result panel
     */
    public static void setCashgameSessionsResultPanel(GameResultPanel cashgameSessionsResultPanel) {
        cashGameResultPanel = cashgameSessionsResultPanel;
    }

    @Override
    public GameModule getModule() {
        // The constructor takes a GameModule and passes it to super, so this cast matches what the
        // superclass stored and gives callers the game-specific API without casting.
        return (GameModule) super.getModule();
    }

    /**
     * Inits the data table.
     */
    @SuppressWarnings("serial")
    public void initDataTable() {
        // The hands-count column is only added for the cash-game module, so a stored sort on it is
        // first moved to the sessions column, which both modules show.
        if (getSelectedSortName().equals("hands.results.column.nbhands")) {
            setSelectedSortName("hands.results.column.nbsessions");
        }

        // Checks that the selected sort name matches a column of the current module. For example,
        // a stored tournament-only sort such as the ROI column, seen from the cash-game panel,
        // matches nothing and falls back to the default name sort.
        boolean found = false;
        for (PagingColumn col : getColumns()) {
            if (col.getSortName().equals(getSelectedSortName())) {
                found = true;
                break;
            }
        }

        if (!found) {
            setSelectedSortName(this.defaultSortName);
        }

        boolean reload = false;

        // When a table already exists it is removed from this panel and the new one is reloaded at
        // the end, so calling initDataTable again rebuilds columns and data in one step.
        if (this.dataTable != null) {
            this.remove(this.dataTable);
            reload = true;
        }

        // Repeats the constructor's guard because a zero group-by can also come from configuration
        // changed after construction.
        if (this.getSelectedGroupBy() == 0) {
            this.setSelectedGroupBy(20);
        }

        // A fresh PagingTable over a newly built column list; the sort name and direction
        // validated above become its starting order, and the anonymous subclass supplies the data
        // loading, selection, menus and export hooks below.
        this.dataTable = new PagingTable<GameResult>(getColumns(), getSelectedSortName(), getSelectedSortDirection(), renderer, 500, "North", false) {
            // Total number of results reported by the service's totals row on the last applied
            // reload; shown in the results label instead of the row count.
            private int shownResultsTotal = 0;

            @Override
            protected LayoutManager getInitLayout() {
                // Border layout with a seven-pixel vertical gap between the table's regions.
                return new BorderLayout(0, 7);
            }

            @Override
            public void reloadData(int reloadIndex, int start, int limit, String order, String direction) {
                //No pseudo configured: show an empty table first
                if (SelnolinApplication.getParametersService().getAllMyPseudos().size() == 0) {
                    // With no pseudo configured, an empty list is applied and the wait indicator
                    // hidden; the method then continues with the normal fetch below.
                    TotalList<GameResult> contents = new TotalList<GameResult>();

                    if (this.getReloadIndex() == reloadIndex) {
                        GameResultPanel.this.updateNbElements(contents.size());
                        setData(contents);

                        super.reloadData(reloadIndex, start, limit, order, direction);

                        getSelectedDatas().clear();
                        hideWait();
                    }
                }

                List<GameResult> results = new ArrayList<GameResult>();
                int total = 0;

                // Before the application service reports itself initialized nothing is fetched, so
                // results stays empty and total stays 0.
                if (SelnolinApplication.getApplicationService().isInited()) {
                    // Service selection for the cash-game module: negative group-by values go to
                    // the period query with that value, 29 and 44 have dedicated queries, and
                    // every other value uses the generic query keyed by the group-by number.
                    if (getModule().getModuleInt() == 2) {
                        if (getSelectedGroupBy() < 0) {
                            results = SelnolinApplication.getGameService().getResultsCashGamePeriod(module.getFilterNode() , getSelectedGroupBy(), getPlayerId());
                        } else if (getSelectedGroupBy() == 29) {
                            results = SelnolinApplication.getGameService().getResultsCashGamePlayer(module.getFilterNode(), getPlayerId());
                        } else if (getSelectedGroupBy() == 44) {
                            results = SelnolinApplication.getGameService().getResultsCashGameAlias(module.getFilterNode(), getPlayerId());
                        } else {
                            results = SelnolinApplication.getGameService().getResultsCashgame(getSelectedGroupBy(), module.getFilterNode(), getPlayerId(), false);
                        }
                    } else {
                        // Tournament branch, with the same negative, 29 and 44 cases plus
                        // dedicated queries for 38 and 46. Its period query is keyed by the
                        // group-by stored on the global navigation node rather than by
                        // getSelectedGroupBy.
                        if (getSelectedGroupBy() < 0) {
                            results = SelnolinApplication.getGameService().getResultsTournamentPeriod(module.getFilterNode(), getModule().getGlobalNavigationNode().getGroupBy(), getPlayerId());
                        } else if (getSelectedGroupBy() == 29) {
                            results = SelnolinApplication.getGameService().getResultsTournamentPlayer(module.getFilterNode(), getPlayerId());
                        } else if (getSelectedGroupBy() == 44) {
                            results = SelnolinApplication.getGameService().getResultsTournamentAlias(module.getFilterNode(), getPlayerId());
                        } else if (getSelectedGroupBy() == 38) {
                            results = SelnolinApplication.getGameService().getResultsTournamentPrizepool(module.getFilterNode(), getPlayerId());
                        } else if (getSelectedGroupBy() == 46) {
                            results = SelnolinApplication.getGameService().getResultsTournamentSpinX(module.getFilterNode(), getPlayerId());
                        } else {
                            results = SelnolinApplication.getGameService().getResultsTournament(getSelectedGroupBy(), module.getFilterNode(), getPlayerId(), false);
                        }
                    }

                    // The first row holds the totals
                    total = results.get(0).getNbSessions();
                    renderer.setTotal(total);
                    results.remove(0);
                }

                // Sorts the whole result list in memory by the table's requested column and
                // direction, independent of the order the service returned.
                Collections.sort(results, new GameResultComparator(order, direction));

                if (this.getReloadIndex() == reloadIndex) {
                    // The renderer learns the grouping used for this data, so cells are drawn for
                    // the grouping that produced the rows.
                    renderer.setFilterType(getSelectedGroupBy());

                    // A reload leaves no valid selection, so all four session and chart actions
                    // are disabled until dataSelectionChanged enables them for a qualifying row.
                    showSessionsResultMenu.setEnabled(false);
                    showChartResultMenu.setEnabled(false);

                    showSessionsResultButton.setEnabled(false);
                    showChartResultButton.setEnabled(false);

                    // The element count and the label use the totals row's session count, not
                    // results.size().
                    GameResultPanel.this.updateNbElements(total);
                    shownResultsTotal = total;
                    // Wraps the sorted list in a TotalList before handing it over, then lets the
                    // superclass refresh the view with the same paging arguments.
                    setData(new TotalList<GameResult>(results));
                    super.reloadData(reloadIndex, start, limit, order, direction);
                    hideWait();
                }
            }

            @Override
            public void manageSorterChanged() {
                //Reload directly on the first loads, otherwise save the new configuration
                if (this.getReloadIndex() <= 1) {
                    reloadData();
                } else {
                    viewConfigurationChanged();
                }
            }

            @Override
            public void viewConfigurationChanged() {
                // Copies the table's current sort column and direction into the panel before
                // storing them, together with the group-by, on the module's global navigation
                // node.
                GameResultPanel.this.setSelectedSortName(this.getSortedColumn().getSortName());
                GameResultPanel.this.setSelectedSortDirection(this.getSortedColumn().getSortDirection());

                //Save configuration in navigation node
                GameResultPanel.this.getModule().getGlobalNavigationNode().setSortName(GameResultPanel.this.getSelectedSortName());
                GameResultPanel.this.getModule().getGlobalNavigationNode().setSortDirection(GameResultPanel.this.getSelectedSortDirection());
                GameResultPanel.this.getModule().getGlobalNavigationNode().setGroupBy(GameResultPanel.this.getSelectedGroupBy());

                // Makes that navigation node the main panel's current one, which is how sort and
                // group-by changes are propagated beyond this table.
                MainPanel.getMainPanel().setCurrentGlobalNavigationNode(GameResultPanel.this.getModule().getGlobalNavigationNode(), true, false);
            }

            @Override
            public void updateLabelsAndButtons() {
                super.updateLabelsAndButtons();

                // An empty table shows 0; otherwise the label shows shownResultsTotal from the
                // last applied reload, wrapped in HTML with the localized results word.
                if (getData().size() == 0) {
                    this.getResultsLabel().setText("<html><font size=3>0</font>&nbsp;&nbsp;" + I18NManager.getMessage("guide.toolbar.results") +"</html>");
                } else {
                    this.getResultsLabel().setText("<html><font size=3>" +
                                    shownResultsTotal +
                                    "</font>&nbsp;&nbsp;" + I18NManager.getMessage("guide.toolbar.results") + "</html>");
                }
            }

            @Override
            public void dataDoubleClicked(GameResult data) {
                // Double-clicking opens the session view for the row with search mode 1, the same
                // as the sessions action. The exception is group-by 44 with a row whose index is
                // 0, which does nothing.
                if (!(getSelectedGroupBy() == 44 && data.getIndexInt() == 0)) {
                    System.err.println("filtering by " + data.getFilterType() + " > " + data.getFilterValue());
                    getModule().changeSearchNode(data, 1);
                }
            }

            @Override
            public void dataSelectionChanged(GameResult data) {
                // A null selection is ignored, so the action states from the last non-null
                // selection or the last reload remain.
                if (data != null) {
                    super.dataSelectionChanged(data);

                    setSelectedData(data);

                    GameResult selectedResult = data;
                    // Under group-by 53, 54 or 55 a row with index 0 still counts as selectable.
                    // For example, index 0 with group-by 20 disables the actions, index 0 with
                    // group-by 54 enables them, and index -1 disables them under any grouping.
                    boolean levelGroup = getSelectedGroupBy() == 53 || getSelectedGroupBy() == 54 || getSelectedGroupBy() == 55;

                    if (selectedResult.getIndexInt() <= 0 && !(levelGroup && selectedResult.getIndexInt() == 0)) {
                        showSessionsResultMenu.setEnabled(false);
                        showChartResultMenu.setEnabled(false);

                        showSessionsResultButton.setEnabled(false);
                        showChartResultButton.setEnabled(false);
                    } else {
                        showSessionsResultMenu.setEnabled(true);
                        showChartResultMenu.setEnabled(true);

                        showSessionsResultButton.setEnabled(true);
                        showChartResultButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void popupMenuShowing(JPopupMenu popupMenu) {
                // The two menu items are added each time the popup is shown; their listeners are
                // set up once in initPopupMenu.
                popupMenu.add(showSessionsResultMenu);
                popupMenu.add(showChartResultMenu);
            }

            @Override
            public void initPopupMenu(JPopupMenu popupMenu) {
                // Listeners are attached once per panel. Each toolbar button reuses element 0 of
                // its menu item's listener array, which relies on the listener added just before
                // being the item's first one.
                if (!popupMenuInited) {
                    popupMenuInited = true;

                    showSessionsResultMenu.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Opens the session list for the selected row with search mode 1.
                            getModule().changeSearchNode((GameResult) dataTable.getSelectedData(), 1);
                        }
                    });
                    showSessionsResultButton.addActionListener(showSessionsResultMenu.getActionListeners()[0]);

                    showChartResultMenu.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Same as the sessions action but with search mode 3 on the selected
                            // row.
                            getModule().changeSearchNode((GameResult) dataTable.getSelectedData(), 3);
                        }
                    });
                    showChartResultButton.addActionListener(showChartResultMenu.getActionListeners()[0]);
                }
            }

            @Override
            public boolean isGroupBy() {
                // Always turns on the table's group-by support, which makes the superclass call
                // initGroupByDropDown.
                return true;
            }

            @Override
            public void setSortName(String order) {
                // A sort name naming group-by 8 is replaced by the group-by 20 name before the
                // superclass stores it; every other name passes through unchanged.
                if (order.equals("pagingtable.groupBy.8")) {
                    order = "pagingtable.groupBy.20";
                }
                super.setSortName(order);
            }

            @Override
            protected void initGroupByDropDown(XHandDropDownButton groupByDropDown) {
                //Main
                final JMenu periodMenu = new XMenu(I18NManager.getMessage("results.toolbar.period"));
                final JMenuItem byDaysButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.-1"));
                final JMenuItem byWeeksButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.-2"));
                final JMenuItem byMonthButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.-3"));
                final JMenuItem byYearButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.-4"));
                final JMenuItem byHourButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.31"));
                final JMenuItem byScheduleButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.30"));
                final JMenuItem byWeekDayButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.32"));
                final JMenuItem byCategoryButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.36"));
                final JMenuItem byLimitButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.20"));
                final JMenuItem byRealLimitButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.50"));
                final JMenuItem bySeatsButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.21"));
                final JMenuItem byPlayerButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.29"));
                final JMenuItem byAliasButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.44"));
                final JMenuItem byNetworkButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.43"));
                final JMenuItem byPrizepoolButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.38"));
                final JMenuItem bySpinXButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.46"));
                final JMenuItem byLastHandPercentageButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.39"));
                final JMenuItem byStartingStackButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.51"));
                final JMenuItem bySpecialtyButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.40"));

                //Tournament
                final JMenu tournamentMenu = new XMenu(I18NManager.getMessage("results.toolbar.tournament"));
                final JMenuItem byStructureButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.22"));
                final JMenuItem byFinishButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.25"));
                final JMenuItem byFinishCategoryButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.42"));
                final JMenuItem byEntriesButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.26"));

                final JMenuItem byLevelStartButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.53"));
                final JMenuItem byLevelEntryButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.54"));
                final JMenuItem byLevelEndButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.55"));

                ActionListener listener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        // The group-by value starts at -1, so a source not matched by any branch
                        // below selects the same grouping as the days item.
                        int groupBy = -1;

                        if (evt.getSource() == byDaysButton) {
                            groupBy = -1;
                        } else if (evt.getSource() == byWeeksButton) {
                            groupBy = -2;
                        } else if (evt.getSource() == byMonthButton) {
                            groupBy = -3;
                        } else if (evt.getSource() == byYearButton) {
                            groupBy = -4;
                        } else if (evt.getSource() == byScheduleButton) {
                            groupBy = 30;
                        } else if (evt.getSource() == byHourButton) {
                            groupBy = 31;
                        } else if (evt.getSource() == byWeekDayButton) {
                            groupBy = 32;
                        } else if (evt.getSource() == bySeatsButton) {
                            groupBy = 21;
                        } else if (evt.getSource() == byPlayerButton) {
                            groupBy = 29;
                        } else if (evt.getSource() == byAliasButton) {
                            groupBy = 44;
                        } else if (evt.getSource() == byNetworkButton) {
                            groupBy = 43;
                        } else if (evt.getSource() == byPrizepoolButton) {
                            groupBy = 38;
                        } else if (evt.getSource() == bySpinXButton) {
                            groupBy = 46;
                        } else if (evt.getSource() == byLastHandPercentageButton) {
                            groupBy = 39;
                        } else if (evt.getSource() == byStartingStackButton) {
                            groupBy = 51;
                        } else if (evt.getSource() == byLimitButton) {
                            groupBy = 20;
                        } else if (evt.getSource() == byRealLimitButton) {
                            groupBy = 50;
                        } else if (evt.getSource() == byCategoryButton) {
                            groupBy = 36;
                        } else if (evt.getSource() == bySpecialtyButton) {
                            groupBy = 40;
                        } else if (evt.getSource() == byStructureButton) {
                            groupBy = 22;
                        } else if (evt.getSource() == byEntriesButton) {
                            groupBy = 26;
                        } else if (evt.getSource() == byFinishButton) {
                            groupBy = 25;
                        } else if (evt.getSource() == byFinishCategoryButton) {
                            groupBy = 42;
                        } else if (evt.getSource() == byLevelStartButton) {
                            groupBy = 53;
                        } else if (evt.getSource() == byLevelEntryButton) {
                            groupBy = 54;
                        } else if (evt.getSource() == byLevelEndButton) {
                            groupBy = 55;
                        }

                        // Selecting the grouping already in use does nothing. Otherwise the
                        // previous selection and the first-selection flag are cleared, because old
                        // rows no longer apply to the new grouping, and the new value is saved
                        // through viewConfigurationChanged rather than by reloading directly.
                        if (groupBy != getSelectedGroupBy()) {
                            dataTable.setSelectedData(null);
                            dataTable.setFirstSelectionHappened(false);

                            setSelectedGroupBy(groupBy);
                            dataTable.viewConfigurationChanged();
                        }
                    }
                };

                byDaysButton.addActionListener(listener);
                byWeeksButton.addActionListener(listener);
                byMonthButton.addActionListener(listener);
                byYearButton.addActionListener(listener);

                byWeekDayButton.addActionListener(listener);
                byScheduleButton.addActionListener(listener);
                byHourButton.addActionListener(listener);

                periodMenu.add(byDaysButton);
                periodMenu.add(byWeeksButton);
                periodMenu.add(byMonthButton);
                periodMenu.add(byYearButton);
                periodMenu.addSeparator();
                periodMenu.add(byWeekDayButton);
                periodMenu.add(byScheduleButton);
                periodMenu.add(byHourButton);

                groupByDropDown.getPopupMenu().add(periodMenu);

                byCategoryButton.addActionListener(listener);
                byLimitButton.addActionListener(listener);
                bySeatsButton.addActionListener(listener);
                byPlayerButton.addActionListener(listener);
                byAliasButton.addActionListener(listener);
                byNetworkButton.addActionListener(listener);
                byPrizepoolButton.addActionListener(listener);
                byLastHandPercentageButton.addActionListener(listener);
                byStartingStackButton.addActionListener(listener);
                bySpecialtyButton.addActionListener(listener);

                // Only items added to the popup or a submenu here can fire the listener; the
                // prizepool item's listener is attached for both modules, but the item itself is
                // shown only for module number 1.
                groupByDropDown.getPopupMenu().add(byCategoryButton);
                groupByDropDown.getPopupMenu().add(byLimitButton);
                if (getModule().getModuleInt() == 2) {
                    groupByDropDown.getPopupMenu().add(byRealLimitButton);
                    byRealLimitButton.addActionListener(listener);
                }
                groupByDropDown.getPopupMenu().add(bySeatsButton);
                groupByDropDown.getPopupMenu().add(byPlayerButton);
                groupByDropDown.getPopupMenu().add(byAliasButton);
                groupByDropDown.getPopupMenu().add(byNetworkButton);
                groupByDropDown.getPopupMenu().add(byStartingStackButton);
                groupByDropDown.getPopupMenu().add(byLastHandPercentageButton);
                groupByDropDown.getPopupMenu().add(bySpecialtyButton);

                // Tournament-only entries. Their listeners are attached only here, so in the
                // cash-game module they are never shown and never wired.
                if (getModule().getModuleInt() == 1) {
                    groupByDropDown.getPopupMenu().add(byPrizepoolButton);
                    groupByDropDown.getPopupMenu().add(bySpinXButton);

                    bySpinXButton.addActionListener(listener);

                    byStructureButton.addActionListener(listener);
                    byFinishButton.addActionListener(listener);
                    byFinishCategoryButton.addActionListener(listener);
                    byEntriesButton.addActionListener(listener);

                    byLevelStartButton.addActionListener(listener);
                    byLevelEntryButton.addActionListener(listener);
                    byLevelEndButton.addActionListener(listener);

                    tournamentMenu.add(byStructureButton);
                    tournamentMenu.add(byFinishButton);
                    tournamentMenu.add(byFinishCategoryButton);
                    tournamentMenu.add(byEntriesButton);
                    tournamentMenu.addSeparator();
                    tournamentMenu.add(byLevelStartButton);
                    tournamentMenu.add(byLevelEntryButton);
                    tournamentMenu.add(byLevelEndButton);

                    groupByDropDown.getPopupMenu().add(tournamentMenu);
                }

                // The button caption is the localized name for the current group-by, built from
                // the same key pattern as the menu items, for example the key ending in 20 for the
                // limit grouping.
                groupByDropDown.setText(I18NManager.getMessage("pagingtable.groupBy." + getSelectedGroupBy()));
            }

            @Override
            protected int getCompactedRowHeight() {
                // Row height, in pixels, used when the table is in its compacted form.
                return 30;
            }

            @Override
            protected String getCSVHeader() {
                // Both CSV hooks delegate to the panel's own methods, which read the panel's
                // column list and shared renderer.
                return GameResultPanel.this.getCSVHeader();
            }

            @Override
            protected String getCSV(GameResult line) {
                return GameResultPanel.this.getCSV(line);
            }

            @Override
            protected boolean debugColumns() {
                return false;
            }
        };
        // Turns on the context popup, which drives initPopupMenu and popupMenuShowing, and the
        // wait indicator that reloadData hides.
        this.dataTable.setUsePopup(true);
        this.dataTable.setShowWait(true);

        // Single selection keeps the session and chart actions tied to one row, the one returned
        // by getSelectedData.
        this.dataTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.dataTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // The table fills the centre of the panel; repaint and revalidate make the swap of an old
        // table for the new one visible.
        this.add(dataTable, BorderLayout.CENTER);

        this.repaint();
        this.revalidate();

        // Only a rebuilt table is reloaded here.
        if (reload) {
            reloadData();
        }
    }

    /**
     * Gets the csv header.
     *
     * @return the csv header
     */
    private String getCSVHeader() {
        // Produces one header line with the localized name of each visible column followed by a
        // semicolon, so two visible columns named Name and Net give "Name;Net;" with a trailing
        // separator.
        StringBuffer buffer = new StringBuffer();

        for (PagingColumn column : getColumns()) {
            if (column.isVisible()) {
                buffer.append( I18NManager.getMessage(column.getName()) + ";");
            }
        }

        return buffer.toString();
    }

    /**
     * Gets the csv.
     *
     * @param result the result
     * @return the csv
     */
    private String getCSV(GameResult result) {
        // The col counter advances only for visible columns, so the renderer is asked for the cell
        // at each visible column's position in the output. Every dot in the rendered text becomes
        // a comma, so "12.50" is written as "12,50"; this also applies to dots inside names.
        StringBuffer buffer = new StringBuffer();

        int col = 0;
        for (PagingColumn column : getColumns()) {
            if (column.isVisible()) {
                buffer.append(this.renderer.getTableCellRendererText(this.dataTable, result, col).replace(".", ",") + ";");
                col++;
            }
        }

        return buffer.toString();
    }

    //NOTIFICATION
    @Override
    public String getNbElementsLabelText(int nb) {
        // For module number 2 the label comes from a tab- and module-specific key when one exists,
        // such as "tabs.<tab>.2.2.nbelements_secondary" for counts above 1, or the generic
        // sub-module key otherwise. Counts of 0 and 1 both take the singular element branch. Every
        // other module uses the superclass wording.
        if (getModuleInt() == 2) {
            if (nb > 1) {
                if (I18NManager.containsMessage("tabs." + getTab() + "." + getModuleInt() + "." + getSubModuleInt() + ".nbelements_secondary")) {
                    return I18NManager.getMessage("tabs." + getTab() + "." + getModuleInt() + "." + getSubModuleInt() + ".nbelements_secondary");
                } else {
                    return I18NManager.getMessage("submodule.nbelements");
                }
            } else {
                if (I18NManager.containsMessage("tabs." + getTab() + "." + getModuleInt() + "." + getSubModuleInt() + ".element_secondary")) {
                    return I18NManager.getMessage("tabs." + getTab() + "." + getModuleInt() + "." + getSubModuleInt() + ".element_secondary");
                } else {
                    return I18NManager.getMessage("submodule.element");
                }
            }
        } else {
        	return super.getNbElementsLabelText(nb);
        }
    }

    /**
     * Gets the columns.
     *
     * @return the columns
     */
    private List<PagingColumn> getColumns() {
        // Builds a new list of new column objects on every call. initDataTable, the table
        // constructor and both CSV methods call it independently, so stored column objects are not
        // shared between them. Column order is fixed: four shared columns, then the module's own
        // columns, then a narrow trailing column with an empty name.
        List<PagingColumn> columns = new ArrayList<PagingColumn>();

        final PagingColumn NAME_COLUMN_MTT = new PagingColumn("hands.results.column.name", "hands.results.column.name", true, true, 145);

        final PagingColumn ITM_COLUMN = new PagingColumn("results.columns.itm", "results.columns.itm", true, false, 75);
        final PagingColumn AVERAGE_BUYIN_COLUMN = new PagingColumn("results.columns.average_buyin", "results.columns.average_buyin", true, false, 95);
        final PagingColumn AVERAGE_TIME_COLUMN = new PagingColumn("results.columns.average_time", "results.columns.average_time", true, false, 95);
        final PagingColumn AVERAGE_NET_COLUMN = new PagingColumn("results.columns.average_net", "results.columns.average_net", true, false, 95);
        final PagingColumn HOURLY_NET_COLUMN = new PagingColumn("results.columns.hourly_net", "results.columns.hourly_net", true, false, 95);
        final PagingColumn ROI_COLUMN = new PagingColumn("hands.results.column.roi", "hands.results.column.roi", true, false, 70);
        final PagingColumn AMOUNT_COLUMN = new PagingColumn("results.columns.amount_global", "results.columns.amount_global", true, false, 105);

        final PagingColumn GAIN_COLUMN = new PagingColumn("results.columns.gain", "results.columns.gain", true, false, 105);
        final PagingColumn HOURLY_NBHANDS_COLUMN = new PagingColumn("results.columns.hourly_nbhands", "results.columns.hourly_nbhands", true, false, 95);
        final PagingColumn MTT_NET_COLUMN = new PagingColumn("hands.results.column.net", "hands.results.column.net", true, false, 105);
        final PagingColumn PERCENTAGE_COLUMN = new PagingColumn("hands.results.column.percentage", "hands.results.column.percentage", true, false, 60);
        final PagingColumn NBGAMES_COLUMN = new PagingColumn("hands.results.column.nbsessions", "hands.results.column.nbsessions", true, false, 90);
        final PagingColumn NBPLAYERS_COLUMN = new PagingColumn("hands.results.column.nbentries", "hands.results.column.nbentries", true, false, 90);

        final PagingColumn NBHANDS_COLUMN = new PagingColumn("hands.results.column.nbhands", "hands.results.column.nbhands", true, false, 90);
        final PagingColumn NET100_COLUMN = new PagingColumn("hands.results.column.net100", "hands.results.column.net100", true, false, 105);
        final PagingColumn NETVSHERO_COLUMN = new PagingColumn("hands.results.column.netvshero", "hands.results.column.netvshero", true, false, 105);
        final PagingColumn NETEV_COLUMN = new PagingColumn("hands.results.column.netev", "hands.results.column.netev", true, false, 105);
        final PagingColumn CG_NET_COLUMN = new PagingColumn("hands.results.column.net", "hands.results.column.net", true, false, 105);
        final PagingColumn RAKE_COLUMN = new PagingColumn("hands.results.column.rake", "hands.results.column.rake", true, false, 105);
        final PagingColumn RAKE_RATE_COLUMN = new PagingColumn("results.columns.rake_rate", "results.columns.rake_rate", true, false, 95);

        final PagingColumn EVCHIPS_COLUMN = new PagingColumn("hands.results.column.evChips", "hands.results.column.evChips", true, false, 105) {
            @Override
            protected boolean debugColumns(){
                return false;
            }
        };

        columns.add(NAME_COLUMN_MTT);
        columns.add(PERCENTAGE_COLUMN);
        columns.add(NBGAMES_COLUMN);
        // The entries column passes an extra message key to checkSummaryOption, the only call here
        // with one.
        columns.add(NBPLAYERS_COLUMN.checkSummaryOption(getTab(), getModuleInt(), "hands.results.column.avg_players"));

        // Module number 1 gets the tournament money columns; every other module gets the hands,
        // net-per-hundred, hourly, rake and rake-rate columns instead. The hands column, which
        // initDataTable's sort remap refers to, therefore exists only outside module number 1.
        if (getModuleInt() == 1) {
            columns.add(MTT_NET_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(ROI_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(ITM_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(AVERAGE_BUYIN_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(AVERAGE_TIME_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(AVERAGE_NET_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(HOURLY_NET_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(GAIN_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(AMOUNT_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(RAKE_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(EVCHIPS_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
        } else {
            columns.add(NBHANDS_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(CG_NET_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(NETEV_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(NET100_COLUMN.checkSummaryOption(getTab(), getModuleInt()));

            columns.add(HOURLY_NBHANDS_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(HOURLY_NET_COLUMN.checkSummaryOption(getTab(), getModuleInt()));

            columns.add(AMOUNT_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(RAKE_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(RAKE_RATE_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
            columns.add(NETVSHERO_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
        }

        // Final column with no name or sort key and a width of 2 pixels; initDataTable's sort
        // check never matches it because no selected sort name is empty.
        columns.add(new PagingColumn("", "", false, true, 2));

        return columns;
    }

    @Override
    public PagingTable<GameResult> getDataTable(){
        return this.dataTable;
    }

    @Override
    public void selectAll() {
        // Selects every loaded row from index 0 through the last; an empty table is skipped, since
        // the range would otherwise end at -1.
        if (this.dataTable.getData().size() > 0) {
            this.dataTable.getTable().setRowSelectionInterval(0, this.dataTable.getData().size() - 1);
        }
    }

    /* (non-Javadoc)
     * @see com.selnolin.gui.navigation.SubModule#getActionsPanel()
     */
    @Override
    public JComponent getActionsPanel() {
        // Toolbar whose paintComponent fills its whole area with the hand-button color instead of
        // the default look-and-feel painting.
        JToolBar actionsPanel = new JToolBar() {
            @Override
            public void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g;

                // Retrieve current canvas' width and height.
                int w = getWidth();
                int h = getHeight();

                g2d.setPaint(ColorVariables.handButtonsColor);

                g2d.fillRect(0, 0, w, h);
            }
        };
        // Fixed, non-floating toolbar with the buttons centred and no gaps between them; the
        // session and chart buttons come first, then a separator, then export.
        actionsPanel.setFloatable(false);
        actionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        actionsPanel.setBackground(toolbarColor);

        actionsPanel.add(showSessionsResultButton);
        actionsPanel.add(showChartResultButton);
        actionsPanel.addSeparator();

        // The export button calls the table's exportAll, whose CSV text comes from the
        // getCSVHeader and getCSV overrides above. The listener is attached on each call to
        // getActionsPanel.
        exportAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dataTable.exportAll();
            }
        });
        actionsPanel.add(exportAllButton);

        return actionsPanel;
    }
}
