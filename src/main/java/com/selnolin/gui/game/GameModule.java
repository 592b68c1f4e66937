/*
 * Builds the games navigation module: it picks one of two parallel sets of filter nodes, registers
 * three quick filters, three sub-panels, two summaries, a category menu and a create menu fed by
 * saved models. changeSearchNode turns a clicked result row into criteria on the search node, or
 * switches the global player, then shows that search in a chosen sub-module. updateListDatas
 * rebuilds the navigation list of filter nodes, refreshes each entry's data and reorders the
 * entries. The listToUpdate flag links loadNavigation and updateListDatas: the first only marks
 * the list stale, and the second rebuilds it and stops early if the flag is set again.
 */
package com.selnolin.gui.game;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.XFilterGameNamePanel;
import com.selnolin.gui.component.filter.XFilterLimitsPanel;
import com.selnolin.gui.component.filter.XFilterStartDatePanel;
import com.selnolin.gui.game.list.GameListPanel;
import com.selnolin.gui.game.result.GameResultPanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.statistic.EvolutionPanel;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.PseudoAlias;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.game.common.GameResult;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JMenu;

public class GameModule extends Module implements ResultsVariables {
    
    /**
     * The fixed first argument and the session type go straight to Module's constructor, which
     * decides what they mean.
     */
    public GameModule(int sessionType) {
        super(2, sessionType);
    }

    @Override
    protected void initCategories() {
        // Module int 1 takes the ParameterVariables constants whose names end in Tournament, and
        // any other value takes the Cashgame ones. Both branches assign every node field, so later
        // code never sees a mix of the two sets.
        if (getModuleInt() == 1) {
            setNodeAll(ParameterVariables.nodeGamesAllTournament);
            nodeBookmarks = ParameterVariables.nodeGamesBookmarksTournament;
            nodeRecentViews = ParameterVariables.nodeGamesRecentViewsTournament;
            nodeCategoryNo = ParameterVariables.nodeGamesCategoryNoTournament;
            nodeCategory0 = ParameterVariables.nodeGamesCategory0Tournament;
            nodeCategory1 = ParameterVariables.nodeGamesCategory1Tournament;
            nodeCategory2 = ParameterVariables.nodeGamesCategory2Tournament;
            nodeCategory3 = ParameterVariables.nodeGamesCategory3Tournament;
            nodeCategory4 = ParameterVariables.nodeGamesCategory4Tournament;
            nodeCategory5 = ParameterVariables.nodeGamesCategory5Tournament;
            nodeCategory6 = ParameterVariables.nodeGamesCategory6Tournament;
            nodeCategory7 = ParameterVariables.nodeGamesCategory7Tournament;
            nodeCategory8 = ParameterVariables.nodeGamesCategory8Tournament;
            nodeCategory9 = ParameterVariables.nodeGamesCategory9Tournament;
            nodeCurrentSession = ParameterVariables.nodeGamesCurrentSessionTournament;
            nodeSearch = ParameterVariables.nodeGamesSearchTournament;
        } else {
            setNodeAll(ParameterVariables.nodeGamesAllCashgame);
            nodeBookmarks = ParameterVariables.nodeGamesBookmarksCashgame;
            nodeRecentViews = ParameterVariables.nodeGamesRecentViewsCashgame;
            nodeCategoryNo = ParameterVariables.nodeGamesCategoryNoCashgame;
            nodeCategory0 = ParameterVariables.nodeGamesCategory0Cashgame;
            nodeCategory1 = ParameterVariables.nodeGamesCategory1Cashgame;
            nodeCategory2 = ParameterVariables.nodeGamesCategory2Cashgame;
            nodeCategory3 = ParameterVariables.nodeGamesCategory3Cashgame;
            nodeCategory4 = ParameterVariables.nodeGamesCategory4Cashgame;
            nodeCategory5 = ParameterVariables.nodeGamesCategory5Cashgame;
            nodeCategory6 = ParameterVariables.nodeGamesCategory6Cashgame;
            nodeCategory7 = ParameterVariables.nodeGamesCategory7Cashgame;
            nodeCategory8 = ParameterVariables.nodeGamesCategory8Cashgame;
            nodeCategory9 = ParameterVariables.nodeGamesCategory9Cashgame;
            nodeCurrentSession = ParameterVariables.nodeGamesCurrentSessionCashgame;
            nodeSearch = ParameterVariables.nodeGamesSearchCashgame;
        }
        
        // Keys -1 through 9 match the loop range in loadNavigationCategories, which looks nodes up
        // by key. A key missing here would leave its menu item holding a null node.
        nodesCategories.put(-1, nodeCategoryNo);
        nodesCategories.put(0, nodeCategory0);
        nodesCategories.put(1, nodeCategory1);
        nodesCategories.put(2, nodeCategory2);
        nodesCategories.put(3, nodeCategory3);
        nodesCategories.put(4, nodeCategory4);
        nodesCategories.put(5, nodeCategory5);
        nodesCategories.put(6, nodeCategory6);
        nodesCategories.put(7, nodeCategory7);
        nodesCategories.put(8, nodeCategory8);
        nodesCategories.put(9, nodeCategory9);
    }

    @Override
    protected void initConfigDialog() {
        manageConfigDialog = new GameFilterDialog(this);
    }

    @Override
    protected void initQuickFiltersPanel() {
        // All three quick filters override valueChanged the same way. While the panel is not
        // resetting, the change is applied, the current filter node's properties are saved, and a
        // search node for the selected sub-module is built from those filters. The isReseting
        // guard keeps a reset from saving and searching once for every field it clears.
        XFilterGameNamePanel nameFilter = new XFilterGameNamePanel(getModuleInt(), true) {
            @Override
            public void valueChanged() {
                if (!isReseting()) {
                    super.valueChanged();
                    saveProperties(GameModule.this.getFilterNode().getFilters());
                    GameModule.this.putSearchNode(GameModule.this.getSelectedSubModuleInt(),
                            GameModule.this.getFilterNode().getFilters(), true);
                }
            }
        };
        XFilterStartDatePanel startDateFilter = new XFilterStartDatePanel(true) {
            @Override
            public void valueChanged() {
                if (!isReseting()) {
                    super.valueChanged();
                    saveProperties(GameModule.this.getFilterNode().getFilters());
                    GameModule.this.putSearchNode(GameModule.this.getSelectedSubModuleInt(),
                            GameModule.this.getFilterNode().getFilters(), true);
                }
            }
        };
        XFilterLimitsPanel limitFilter = new XFilterLimitsPanel(true, getModuleInt()) {
            @Override
            public void valueChanged() {
                if (!isReseting()) {
                    super.valueChanged();
                    saveProperties(GameModule.this.getFilterNode().getFilters());
                    GameModule.this.putSearchNode(GameModule.this.getSelectedSubModuleInt(),
                            GameModule.this.getFilterNode().getFilters(), true);
                }
            }
        };
        // The three panels are appended in this order to the list returned by
        // getQuickFilterPanels.
        getQuickFilterPanels().add(nameFilter);
        getQuickFilterPanels().add(startDateFilter);
        getQuickFilterPanels().add(limitFilter);
    }

    @Override
    protected void initSubModules() {
        // The order of these calls fixes the indices that getListPanel, getResultsPanel and
        // getEvolutionPanel pass to getSubModule (1, 2 and 3). Reordering the calls would make
        // those casts fail.
        addSubModule(new GameListPanel(this), dataIcon);
        addSubModule(new GameResultPanel(this), resultsIcon);
        addSubModule(new EvolutionPanel(this, 8, false), evolutionIcon);
    }

    @Override
    protected void loadSummary() {
        // The module summary only reports that it has parameters. The live summary reads the
        // current-session node instead of the usual filter node, returns player id 0 and reports
        // itself live.
        moduleSummary = new GameModuleSummary(this) {
            @Override
            protected boolean hasParameters(){
                return true;
            }
        };
        liveSummary = new GameModuleSummary(this) {
            @Override
            protected FilterNode getFilterNode() {
                return GameModule.this.getNodeCurrentSession();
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
    protected void loadNavigationCategories(JMenu categoriesMenu) {
        // Each category from -1 to 9 gets a menu item with a 15x15 icon in the level's colour and
        // the level's name, both taken from the game service's colour configuration.
        ColorsConfiguration config = SelnolinApplication.getGameService().getCategorisationColorsConfig();
        for (int category = -1; category < 10; category++) {
            // Declared final so that each listener captures the node of its own iteration.
            final FilterNode categoryNode = nodesCategories.get(category);
            Icon icon = new ColoredImageIcon(config.getLevelColor(category), 15, 15, 5);
            XMenuItem categoryMenuItem = new XMenuItem(config.getLevelName(category), icon);
            categoryMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Choosing an item makes that category's node the module's current filter
                    // node.
                    setCurrentFilterNode(categoryNode);
                }
            });
            categoriesMenu.add(categoryMenuItem);
        }
    }
    
    /**
     * Index 1 is the first panel added in initSubModules, so this cast depends on that order.
     */
    public GameListPanel getListPanel() {
        return ((GameListPanel) getSubModule(1));
    }
    
    public GameResultPanel getResultsPanel() {
        return ((GameResultPanel) getSubModule(2));
    }
    
    public EvolutionPanel getEvolutionPanel() {
        return ((EvolutionPanel) getSubModule(3));
    }

    /**
     * Reads the node's "categories" value to pick the colour. This icon and the dashboard icon
     * differ only in the last ColoredImageIcon argument: 10 here and 4 there.
     */
    @Override
    public Icon getCategoryIcon(FilterNode node) {
        ColorsConfiguration config = SelnolinApplication.getGameService().getCategorisationColorsConfig();
        Icon icon = new ColoredImageIcon(config.getLevelColor(
                node.getCategory("categories")),
                15, 15, 10);
        return icon;
    }

    @Override
    public Icon getDashboardCategoryIcon(FilterNode node) {
        ColorsConfiguration config = SelnolinApplication.getGameService().getCategorisationColorsConfig();
        Icon icon = new ColoredImageIcon(config.getLevelColor(
                node.getCategory("categories")),
                15, 15, 4);
        return icon;
    }

    /**
     * Builds a search from a clicked result row and shows it in the given sub-module. A null
     * result skips the criteria and shows the seeded search unchanged.
     */
    public void changeSearchNode(GameResult result, int subModule) {
        // Identity check. When another node is current, the search node is emptied and seeded with
        // that node's filter string, so the row's criterion narrows what the user was already
        // viewing. When the search node itself is current, its filters stay and the criterion is
        // layered on top of them.
        if (getFilterNode() != nodeSearch) {
            nodeSearch.getFilters().clear();
            nodeSearch.setFiltersProperties(getFilterNode().getFilterString());
        }
        if (result != null) {
            // negative filter types select a period: -3 month, -2 week, -1 day, otherwise a year
            if (result.getFilterType() < 0) {
                int currentDay = result.getIndexInt();
                long perday = 1000 * 60 * 60 * 24;
                long millisStart = currentDay * perday;
                long millisEnd = millisStart;
                // Every negative filter type writes period -1 together with explicit start_date
                // and end_date values.
                nodeSearch.getFilters().setProperty("period", "-1");
                switch (result.getFilterType()) {
                    case -3: {
                        // index is encoded as yyyymm
                        int month = result.getIndexInt() % 100;
                        int year = result.getIndexInt() / 100;
                        Calendar calMonth = Calendar.getInstance();
                        calMonth.set(Calendar.YEAR, year);
                        calMonth.set(Calendar.MONTH, month - 1);
                        calMonth.set(Calendar.DAY_OF_MONTH, 1);
                        // Periods begin at the configured day-start hour rather than midnight.
                        // Calendar.add moves the end exactly one unit later and handles differing
                        // month lengths and year rollover.
                        calMonth.set(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().getDayStartHour());
                        calMonth.set(Calendar.MINUTE, 0);
                        calMonth.set(Calendar.SECOND, 0);
                        calMonth.set(Calendar.MILLISECOND, 0);
                        millisStart = calMonth.getTimeInMillis();
                        calMonth.add(Calendar.MONTH, 1);
                        millisEnd = calMonth.getTimeInMillis();
                        break;
                    }
                    case -2: {
                        // index is encoded as yyyyww
                        int week = result.getIndexInt() % 100;
                        int year = result.getIndexInt() / 100;
                        Calendar calWeek = Calendar.getInstance();
                        calWeek.set(Calendar.YEAR, year);
                        calWeek.set(Calendar.WEEK_OF_YEAR, week);
                        calWeek.set(Calendar.DAY_OF_WEEK, 2);
                        calWeek.set(Calendar.HOUR_OF_DAY, SelnolinApplication.getParametersService().getDayStartHour());
                        calWeek.set(Calendar.MINUTE, 0);
                        calWeek.set(Calendar.SECOND, 0);
                        calWeek.set(Calendar.MILLISECOND, 0);
                        millisStart = calWeek.getTimeInMillis();
                        calWeek.add(Calendar.WEEK_OF_YEAR, 1);
                        millisEnd = calWeek.getTimeInMillis();
                        break;
                    }
                    case -1: {
                        // index is encoded as yyyymmdd
                        int year = result.getIndexInt() / 10000;
                        int dayMonth = result.getIndexInt() % 10000;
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
                    }
                    default: {
                        // Any other negative type treats the whole index as a year, from the first
                        // day of that year at the day-start hour to the same moment one year
                        // later.
                        int year = result.getIndexInt();
                        Calendar calYear = Calendar.getInstance();
                        calYear.set(Calendar.YEAR, year);
                        calYear.set(Calendar.MONTH, 0);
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
                }
                // Both bounds are stored as decimal epoch-millisecond strings. The end is the
                // start of the next period, not its last instant.
                nodeSearch.getFilters().setProperty("start_date", "" + millisStart);
                nodeSearch.getFilters().setProperty("end_date", "" + millisEnd);
            } else {
                // Non-negative types each write their own filter properties. Types not listed here
                // add nothing, and the seeded search is shown as is.
                switch (result.getFilterType()) {
                    case 20: {
                        // The limit range is one unit wide and ends at the index: index 5 gives
                        // limit_min 4 and limit_max 5.
                        nodeSearch.getFilters().setProperty("limit_min", "" + (result.getIndexInt()- 1));
                        nodeSearch.getFilters().setProperty("limit_max", "" + (result.getIndexInt()));
                        break;
                    }
                    case 21: {
                        nodeSearch.getFilters().setProperty("nbseats", "" + result.getIndexInt());
                        break;
                    }
                    case 22: {
                        nodeSearch.getFilters().setProperty("structures", "" + result.getIndexInt());
                        break;
                    }
                    case 25: {
                        nodeSearch.getFilters().setProperty("node_finish", "" + result.getIndexInt());
                        break;
                    }
                    case 26:{
                        nodeSearch.getFilters().setProperty("node_players", "" + result.getIndexInt());
                        break;
                    }
                    case 29: {
                        // switches the global player instead of filtering
                        PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(result.getIndexInt());
                        if (MainPanel.getMainPanel().getCurrentGlobalNavigationNode().getPlayerId() != player.getId()) {
                            SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
                            MainPanel.getMainPanel().reloadData();
                        }
                        return;
                    }
                    case 44: {
                        // switches the global player to the first player of the alias
                        PseudoAlias alias = SelnolinApplication.getPlayerService().getAlias(result.getIndexInt());
                        // Uses the first player in the alias's player list.
                        PokerPlayer player = SelnolinApplication.getPlayerService().
                                getPlayer(((SimplePokerPlayer) alias.getPlayers().get(0)).getId());
                        if (MainPanel.getMainPanel().getCurrentGlobalNavigationNode().getPlayerId() != player.getId()) {
                            SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
                            MainPanel.getMainPanel().reloadData();
                        }
                        return;
                    }
                    case 31: {
                        // Type 31 writes the index as a single schedules value, while type 30
                        // below writes a comma-separated list of hours into the same property.
                        nodeSearch.getFilters().setProperty("schedules", "" + result.getIndexInt());
                        break;
                    }
                    case 32: {
                        nodeSearch.getFilters().setProperty("day_of_week", "" + result.getIndexInt());
                        break;
                    }
                    case 30: {
                        // index selects a six-hour slot of the day
                        String schedules = "";
                        switch (result.getIndexInt()) {
                            case 1: {
                                schedules = schedules + "6, 7, 8, 9, 10, 11";
                                break;
                            }
                            case 2: {
                                schedules = schedules + "12, 13, 14, 15, 16, 17";
                                break;
                            }
                            case 3: {
                                schedules = schedules + "18, 19, 20, 21, 22, 23";
                                break;
                            }
                            case 4: {
                                schedules = schedules + "0, 1, 2, 3, 4, 5";
                                break;
                            }
                        }
                        nodeSearch.getFilters().setProperty("schedules", schedules);
                        break;
                    }
                    case 36: {
                        nodeSearch.getFilters().setProperty("categories", "" + result.getIndexInt());
                        break;
                    }
                    case 38: {
                        // Min and max both equal the index, so the criterion selects one exact
                        // value. Types 46, 50, 51 and 53 to 55 use the same pattern with their own
                        // properties.
                        nodeSearch.getFilters().setProperty("prizepool_min", "" + result.getIndexFloat());
                        nodeSearch.getFilters().setProperty("prizepool_max", "" + result.getIndexFloat());
                        break;
                    }
                    case 39: {
                        // The index is a group id, and the filter repository supplies that group's
                        // minimum and maximum percentages as the manual bounds.
                        int min = FilterRepository.getFilterRepository().getGroupIdMinPercentage(result.getIndexInt());
                        int max = FilterRepository.getFilterRepository().getGroupIdMaxPercentage(result.getIndexInt());
                        nodeSearch.getFilters().setProperty("last_hand_percentage_manual_min", "" + min);
                        nodeSearch.getFilters().setProperty("last_hand_percentage_manual_max", "" + max);
                        break;
                    }
                    case 40: {
                        nodeSearch.getFilters().setProperty("specialties", "" + result.getIndexInt());
                        break;
                    }
                    case 42:{
                        // Stored one below the index: index 3 gives finish_category 2.
                        nodeSearch.getFilters().setProperty("finish_category", "" + (result.getIndexInt() - 1));
                        break;
                    }
                    case 43: {
                        nodeSearch.getFilters().setProperty("siteIds", "" + result.getIndexInt());
                        break;
                    }
                    case 46: {
                        nodeSearch.getFilters().setProperty("spin_x_min", "" + result.getIndexFloat());
                        nodeSearch.getFilters().setProperty("spin_x_max", "" + result.getIndexFloat());
                        break;
                    }
                    case 50: {
                        // Divided by 100 before storing, so an index of 250.0 gives 2.5 for both
                        // bounds.
                        nodeSearch.getFilters().setProperty("real_limit_min", "" + result.getIndexFloat()/100);
                        nodeSearch.getFilters().setProperty("real_limit_max", "" + result.getIndexFloat()/100);
                        break;
                    }
                    case 51:{
                        nodeSearch.getFilters().setProperty("starting_stacks_money_min", "" + result.getIndexFloat());
                        nodeSearch.getFilters().setProperty("starting_stacks_money_max", "" + result.getIndexFloat());
                        break;
                    }
                    case 53: {
                        nodeSearch.getFilters().setProperty("game_level_start_min", "" + result.getIndexInt());
                        nodeSearch.getFilters().setProperty("game_level_start_max", "" + result.getIndexInt());
                        break;
                    }
                    case 54: {
                        nodeSearch.getFilters().setProperty("game_level_entry_min", "" + result.getIndexInt());
                        nodeSearch.getFilters().setProperty("game_level_entry_max", "" + result.getIndexInt());
                        break;
                    }
                    case 55: {
                        nodeSearch.getFilters().setProperty("game_level_end_min", "" + result.getIndexInt());
                        nodeSearch.getFilters().setProperty("game_level_end_max", "" + result.getIndexInt());
                        break;
                    }
                }
            }
        }
        // Reached for a null result and for every type except 29 and 44. Null is passed here,
        // whereas the quick filters pass the current node's filters.
        putSearchNode(subModule, null, true);
    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected void loadCreateMenu() {
        // The popup is rebuilt on every click. Models are reloaded from the game service, the old
        // items are removed, then a New entry and a models submenu are added, so the menu always
        // reflects the latest models.
        createMenuDropDown.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                updateModels();
                createMenuDropDown.getPopupMenu().removeAll();
                XMenuItem newButton = new XMenuItem(
                        I18NManager.getMessage("x2.dialog.config.new_title"));
                newButton.addActionListener(new ActionListener() {
                    
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        create();
                    }
                });
                createMenuDropDown.getPopupMenu().add(newButton);
                
                JMenu modelsMenu = new JMenu(I18NManager.getMessage("window.menu.models"));
                createMenuDropDown.getPopupMenu().add(modelsMenu);
                       
                // models without a key act as separators
                for (final FilterNode node : getModels()) {
                    // A model with an empty key becomes a separator, and only keyed models get an
                    // item; model state 1 also adds the idea icon.
                    if (!node.getKeyModel().isEmpty()) {
                        XMenuItem model = new XMenuItem(node.getName());
                        if (node.getModelState() == 1) {
                            model.setIcon(IconVariables.ideaIcon);
                        }
                        model.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                // Before creating from a model, the parameter named by the model's
                                // key is set to true.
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
    
    private void updateModels() {
        // Refills the existing models list in place instead of replacing it.
        models.clear();
        models.addAll(SelnolinApplication.getGameService().getModels(getModuleInt()));
    }

    @Override
    protected void loadNavigation() {
        // Only marks the list stale, and the rebuild happens on the next updateListDatas call.
        // Setting the flag while an update is running also stops that update's refresh loop.
        listToUpdate = true;
    }

    @Override
    protected boolean showTiret() {
        return true;
    }
    
    /**
     * Starts true so that the first updateListDatas call builds the list.
     */
    boolean listToUpdate = true;
    @Override
    public void updateListDatas() {
        if (listToUpdate) {
            // The flag is cleared right away, so a loadNavigation arriving during the slow refresh
            // below sets it again and is detected.
            SelnolinApplication.getFilterService().emptyFilterCompilations();
            listToUpdate = false;
            
            FilterNode nodeAll = getNodeAll();
            
            labels.clear();
            
            // The labels iterated below come from these calls, in this order: all, bookmarks,
            // recent views if present, current session, search, then the custom nodes stored for
            // this tab and module.
            createNavigationMenuItem(nodeAll.getName(), null, nodeAll);
            createNavigationMenuItem(nodeBookmarks.getName(), bookmarkIcon, nodeBookmarks);
            // Recent views is the only fixed node that may be null.
            if (nodeRecentViews != null) {
                createNavigationMenuItem(nodeRecentViews.getName(), recentIcon, nodeRecentViews);
            }
            createNavigationMenuItem(nodeCurrentSession.getName(), realTimeIcon, nodeCurrentSession);
            createNavigationMenuItem(nodeSearch.getName(), searchIcon, nodeSearch);
            
            for (FilterNode customNode : SelnolinApplication.getFilterService().getFilterNodesInDB(getTab(), getModuleInt())) {
                createNavigationMenuItem(customNode.getName(), filteredIcon, customNode);
            }
            filtersPanel.removeAll();
            // After removeAll the component count is 0, and a GridLayout with 0 rows and 1 column
            // stacks any number of labels in a single column.
            filtersPanel.setLayout(new GridLayout(filtersPanel.getComponentCount(), 1, 0, 0));
            for (NavigationMenuPanel label : labels) {
                filtersPanel.add(label);
            }
            filtersPanel.doLayout();
            // The list is laid out and scrolled before any data loads, so the entries appear
            // before their data is fetched one by one.
            scrollNavigation();
            for (NavigationMenuPanel label : labels) {
                // a new navigation load cancels this update
                if (listToUpdate) {
                    return;
                }
                // Evaluated on every iteration, so a sub-module change during the loop affects the
                // labels that remain.
                boolean onlyResult = getModuleInt() == 1 && getSelectedSubModuleInt() >= 2;
                label.updateDatas(onlyResult);
            }
            // fixed nodes first, then custom nodes with data, then empty custom nodes
            filtersPanel.removeAll();
            filtersPanel.setLayout(new GridLayout(filtersPanel.getComponentCount(), 1, 0, 0));
            for (NavigationMenuPanel label : labels) {
                // Three passes give the final order: nodes with id 0 or less first, then custom
                // nodes with data, then empty custom nodes. Each label is added exactly once as
                // long as getNbDatas never returns a negative value.
                if (label.getNode().getId() <= 0) {
                    filtersPanel.add(label);
                }
            }
            for (NavigationMenuPanel label : labels) {
                if (label.getNbDatas() > 0 && label.getNode().getId() > 0) {
                    filtersPanel.add(label);
                }
            }
            for (NavigationMenuPanel label : labels) {
                if (label.getNbDatas() == 0 && label.getNode().getId() > 0) {
                    filtersPanel.add(label);
                }
            }
            // Scrolls and lays out again because the list was rebuilt in its new order.
            scrollNavigation();
            filtersPanel.doLayout();
        }
        
    }

}
