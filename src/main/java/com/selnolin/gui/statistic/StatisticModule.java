/*
 * Builds the statistics navigation module for one session type: it picks the tournament or
 * cash-game set of built-in filter nodes, registers them by id, and creates one StatisticSubModule
 * per game variant. The navigation list shows the three built-in nodes followed by the filter
 * nodes saved in the database. initGlobalNavigationNode resolves the persisted filter id against
 * the built-in map first and then against the saved list. The profile, game-name and start-date
 * quick filters act on change. The profile filter sets the default HUD profile and reloads the
 * main panel, while the other two write into the current filter node and refresh the search node.
 * The create menu is rebuilt from the statistic service's models each time it opens.
 */
package com.selnolin.gui.statistic;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.XFilterGameNamePanel;
import com.selnolin.gui.component.filter.XFilterProfilePanel;
import com.selnolin.gui.component.filter.XFilterStartDatePanel;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.hud.edition.StatFilterDialog;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;

public class StatisticModule extends Module implements GlobalVariables {

    public StatisticModule(int sessionType) {
        super(4, sessionType);
    }

    @Override
    protected void loadSummary() {
        // do nothing
    }

    @Override
    protected boolean centerSummary() {
        return false;
    }

    @Override
    protected void initConfigDialog() {
        manageConfigDialog = new StatFilterDialog(this);
    }

    @Override
    protected void initCategories() {
        // A module int of 1 selects the tournament nodes, and every other value, including 0,
        // falls to the cash-game nodes. All three node fields are set here because
        // initHardCodedNodes and loadNavigation dereference them.
        if (getModuleInt() == 1) {
            setNodeAll(ParameterVariables.nodeStatsAllTournament);
            nodeCurrentSession = ParameterVariables.nodeStatsCurrentSessionTournament;
            nodeSearch = ParameterVariables.nodeStatsSearchTournament;
        } else {
            setNodeAll(ParameterVariables.nodeStatsAllCashgame);
            nodeCurrentSession = ParameterVariables.nodeStatsCurrentSessionCashgame;
            nodeSearch = ParameterVariables.nodeStatsSearchCashgame;
        }
    }

    @Override
    protected void initHardCodedNodes() {
        FilterNode nodeAll = getNodeAll();
        // Registration is skipped entirely when no all-node was set. Any exception while
        // registering, such as a null search node, is logged, and the puts after the failing one
        // are not made.
        if (nodeAll != null) {
            try {
                hardCodedNodes.put(nodeSearch.getId(), nodeSearch);
                hardCodedNodes.put(nodeAll.getId(), nodeAll);
                hardCodedNodes.put(nodeCurrentSession.getId(), nodeCurrentSession);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
        }
    }

    @Override
    protected void initSubModules() {
        // One sub-module is added per game variant, in the order getVariants returns them, and
        // each sub-module's int is that variant's id (see StatisticSubModule's constructor).
        for (PokerVariables.GameVariant gameVariant : PokerVariables.GameVariant.getVariants()) {
            addSubModule(new StatisticSubModule(this, gameVariant), null);
        }
    }

    @Override
    public void updateListDatas() {
        super.updateListDatas();
        SelnolinApplication.getFilterService().emptyFilterCompilations();
    }

    @Override
    protected void loadNavigation() {
        setListToUpdate(true);

        // Filter compilations are emptied before the menu is rebuilt, just as updateListDatas
        // empties them after its base refresh.
        SelnolinApplication.getFilterService().emptyFilterCompilations();

        FilterNode nodeAll = getNodeAll();
        // labels is cleared before the createNavigationMenuItem calls, and the loop at the end
        // adds whatever labels then holds, so the built-in nodes (all, current session, search)
        // precede the saved nodes in the service's order.
        labels.clear();

        // Cree les noeuds codes en dur
        createNavigationMenuItem(nodeAll.getName(), null, nodeAll);
        createNavigationMenuItem(nodeCurrentSession.getName(), realTimeIcon, nodeCurrentSession);
        createNavigationMenuItem(nodeSearch.getName(), searchIcon, nodeSearch);

        // Cree les nodes custom sauvegardes en DB
        List<FilterNode> filterNodes = SelnolinApplication.getFilterService().getFilterNodesInDB(getTab(), getModuleInt());
        for (FilterNode node : filterNodes) {
            createNavigationMenuItem(node.getName(), filteredIcon, node);
        }

        // Update panel
        filtersPanel.removeAll();
        // removeAll has just run, so getComponentCount() is 0 and the layout becomes GridLayout(0,
        // 1): one column with as many rows as labels added, e.g. three built-in plus two saved
        // nodes give five rows.
        filtersPanel.setLayout(new GridLayout(filtersPanel.getComponentCount(), 1, 0, 0));
        for (NavigationMenuPanel label : labels) {
            filtersPanel.add(label);
        }
        filtersPanel.doLayout();
        scrollNavigation();
    }

    @Override
    protected String getShowFiltersText() {
        // In this module the show/hide filters button is labelled with the HUD show/hide messages.
        return I18NManager.getMessage("general.buttons.show_huds");
    }

    @Override
    protected String getHideFiltersText() {
        return I18NManager.getMessage("general.buttons.hide_huds");
    }

    @Override
    protected String getOptionsButtonText() {
        return I18NManager.getMessage("my_profiles.dialog.title");
    }

    @Override
    protected void initQuickFiltersPanel() {
        // The profile filter ignores the passed properties and shows the HUD service's default
        // profile id. Choosing another profile makes that profile the default and reloads all main
        // panel data, without touching this module's filter node.
        XFilterPanel profilePanel = new XFilterProfilePanel(I18NManager.getMessage("filter.navigation.profile"), false) {

            @Override
            public void loadProperties(Properties props) {
                setProfileId(SelnolinApplication.getHUDService().getDefaultProfileId());
            }

            @Override
            public void valueChanged() {
                // While isReseting() is true the change is ignored, so nothing is saved and
                // nothing reloads.
                if (!isReseting()) {
                    super.valueChanged();

                    SelnolinApplication.getHUDService().setDefaultProfileId(getProfileId());

                    MainPanel.getMainPanel().reloadData();
                }
            }

        };
        ((XFilterProfilePanel) profilePanel).getCombo().setPreferredSize(XFilterPanel.mediumElementsDimension);
        ((XFilterProfilePanel) profilePanel).getTitleLabel().setPreferredSize(null);

        XFilterPanel gameNamePanel = new XFilterGameNamePanel(getModuleInt(), true) {

            @Override
            public void valueChanged() {
                if (!isReseting()) {
                    super.valueChanged();

                    // The panel's value is written into the current filter node's properties
                    // before putSearchNode receives those same properties, so the search node gets
                    // the new value; swapping the two calls would pass the old one.
                    saveProperties(StatisticModule.this.getFilterNode().getFilters());

                    StatisticModule.this.putSearchNode(StatisticModule.this.getSelectedSubModuleInt(),
                            StatisticModule.this.getFilterNode().getFilters(), true);
                }
            }

        };

        XFilterPanel startDatePanel = new XFilterStartDatePanel(true) {

            @Override
            public void valueChanged() {
                if (!isReseting()) {
                    super.valueChanged();

                    // Same save-then-put order as the game-name panel, for the start date.
                    saveProperties(StatisticModule.this.getFilterNode().getFilters());

                    StatisticModule.this.putSearchNode(StatisticModule.this.getSelectedSubModuleInt(),
                            StatisticModule.this.getFilterNode().getFilters(), true);
                }
            }

        };

        getQuickFilterPanels().add(profilePanel);
        getQuickFilterPanels().add(gameNamePanel);
        getQuickFilterPanels().add(startDatePanel);
    }

    @Override
    protected void initGlobalNavigationNode() {
        getGlobalNavigationNode().setTab(tab);
        getGlobalNavigationNode().setModule(getModuleInt());
        getGlobalNavigationNode().setSubModule(getSelectedSubModuleInt());

        // Saved nodes are fetched with this module, as they are stored and listed, and each one
        // visited is tagged with this module until the id matches. If none matches, no node is set here.
        if (!hardCodedNodes.containsKey(getSelectedFilterInt())) {
            List<FilterNode> nodes = SelnolinApplication.getFilterService().getFilterNodesInDB(getTab(), getModuleInt());
            for (FilterNode node : nodes) {
                node.setModule(getModuleInt());
                if (node.getId() == getSelectedFilterInt()) {
                    setFilterNode(node, true);
                    break;
                }
            }
        } else {
            // A built-in node comes straight from the map filled in initHardCodedNodes. If its
            // module does not equal getModuleInt(), the check below still replaces it with
            // nodeAll.
            setFilterNode(hardCodedNodes.get(getSelectedFilterInt()), true);
        }
        // Falls back to nodeAll when no node of this module has been set (a new view's is empty).
        if (getFilterNode().getModule() != getModuleInt()) {
            setFilterNode(getNodeAll(), true);
        }

        try {
            // Sort name, direction, group-by and options are copied from the selected sub-module.
            // Any exception, such as a null sub-module, is swallowed, and the fields not yet set
            // keep their previous values.
            SubModule subModule = getSubModule(getSelectedSubModuleInt());
            getGlobalNavigationNode().setSortName(subModule.getSelectedSortName());
            getGlobalNavigationNode().setSortDirection(subModule.getSelectedSortDirection());
            getGlobalNavigationNode().setGroupBy(subModule.getSelectedGroupBy());
            getGlobalNavigationNode().setOptions(subModule.getSelectedOptions());
        } catch (Exception e) {
        }
    }

    @Override
    public int getSelectedFilterInt() {
        // Reads the persisted filter id per tab and module, defaulting to 1; for tab 2 and module
        // 1 the key is "globaltab.2.1.filter".
        return SelnolinApplication.getParametersService().getPropertyInt(
                "globaltab." + tab + "." + getModuleInt() + ".filter", 1);
    }

    /**
     * Holds the string forms of the three game formats, converted by string concatenation, in the
     * order heads-up, short-handed, full ring.
     */
    final static List<String> keys = new ArrayList<String>();

    static {
        keys.add("" + PokerVariables.GameFormat.HEADS_UP);
        keys.add("" + PokerVariables.GameFormat.SHORT_HANDED);
        keys.add("" + PokerVariables.GameFormat.FULL_RING);
    }

    @Override
    protected void loadCreateMenu() {
        // The popup is rebuilt on every action of the dropdown, so models are fetched again each
        // time and the earlier items are removed before the new ones are added.
        createMenuDropDown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                updateModels();

                createMenuDropDown.getPopupMenu().removeAll();
                final XMenuItem newButton = new XMenuItem(I18NManager.getMessage("x2.dialog.config.new_title"));
                newButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        create();
                    }
                });
                createMenuDropDown.getPopupMenu().add(newButton);

                // Models
                final JMenu modelsMenu = new JMenu(I18NManager.getMessage("window.menu.models"));
                createMenuDropDown.getPopupMenu().add(modelsMenu);

                // A model with an empty key model becomes a separator in the submenu, so the
                // service's ordering decides where the breaks fall. A model state of 1 adds the
                // idea icon.
                for (final FilterNode node : getModels()) {
                    if (!node.getKeyModel().isEmpty()) {
                        XMenuItem model = new XMenuItem(node.getName());
                        if (node.getModelState() == 1) {
                            model.setIcon(IconVariables.ideaIcon);
                        }
                        model.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {

                                // The model's key is stored as a true property before create(node)
                                // runs, so that flag is already set when creation starts.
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
        // Clears and then refills the models list from the statistic service for this module, so
        // it holds only the latest fetch.
        models.clear();
        models.addAll(SelnolinApplication.getStatisticService().getModels(getModuleInt()));
    }

    @Override
    protected boolean showTiret() {
        return false;
    }
}
