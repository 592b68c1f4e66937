/*
 * Hosts a player's statistic tabs in a Swing panel whose card layout switches between the tab pane
 * and a wait panel while data reloads. The tab pane holds one StatisticViewChoosingPanel per
 * DataTabConfiguration of the profile panel's data configuration, followed by a notes tab created
 * in the constructor. reloadData shows the wait card, may refresh the profile's statistics
 * summary, matches the tabs to the configuration, selects a tab and then shows the tab card again.
 * Selecting a tab runs the shared change listener, which recolors the titles and reloads the
 * chosen tab's content or the notes panel.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.WaitPanel;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.statistic.ProfilePanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StatisticViewGlobalChoosingPanel extends JPanel implements HudVariables, FilterVariables {

    private final ProfilePanel profilePanel;
    CardLayout statsCardLayout = new CardLayout();
    JPanel statsCardPanel = new JPanel(statsCardLayout);
    private final JPanel tabsPanel = new JPanel(new BorderLayout(0, 0));
    JPanel centerPanel = new JPanel(new BorderLayout(0, 0));

    public StatisticViewGlobalChoosingPanel(ProfilePanel profilePanel) {
        super(new BorderLayout(0, 0));
        setOpaque(false);
        this.profilePanel = profilePanel;

        // Card order matters: the tab panel is added first and the wait panel second, so first()
        // shows the statistics and last() shows the wait panel.
        statsCardPanel.add(tabsPanel, "STATS");
        statsCardPanel.add(new WaitPanel(), "WAIT");

        add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(statsCardPanel, BorderLayout.CENTER);

        // The tabs field can be used here because field initializers, including the tabbed pane
        // created below, run before the constructor body.
        tabs.setOpaque(true);
        tabs.setBackground(Color.BLACK);
        tabs.setShowScrollButtons(true);
        tabs.putXClientProperty("Synthetica.background", Color.BLACK);
        tabs.putXClientProperty("Synthetica.background.alpha", 1f);
        tabsPanel.add(tabs.getComponent(), BorderLayout.CENTER);
        // The notes tab is the only tab added here; reloadData inserts the data tabs in front of
        // it, so its index equals the number of tab configurations.
        tabs.addTab(I18NManager.getMessage("frames.hud.tabs.written_notes"), notesIcon, getProfilePanel().getNotesPanel());
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }
    /**
     * Index of the selected tab, -1 until a tab is chosen; the listener reads it to reset the
     * previous title color before overwriting it.
     */
    int selectedTab = -1;
    /**
     * Statistic index handed to a StatisticViewChoosingPanel when its tab is selected; it is set
     * from the statIndex argument of reloadData.
     */
    int selectedStatIndex = -1;
    /**
     * Incremented by each reloadData call; the tab rebuild runs only while getReloadIndex() still
     * matches it.
     */
    int reloadIndex = 0;

    public int getReloadIndex() {
        return reloadIndex;
    }

    public void setReloadIndex(int reloadIndex) {
        this.reloadIndex = reloadIndex;
    }
    final XTabbedPane tabs = SelnolinApplication.getGuiService().createTabbedPane();

    /**
     * Shared by every tab change: paints the previous title white and the new one orange, records
     * the selection, then reloads the selected content. The try blocks absorb the exceptions
     * thrown when an index is -1 or out of range, as on the first selection.
     */
    ChangeListener listener = new ChangeListener() {

        @Override
        public void stateChanged(ChangeEvent e) {
            try {
                tabs.setForegroundAt(selectedTab, Color.WHITE);
            } catch (Exception ex) {
            }
            try {
                tabs.setForegroundAt(tabs.getSelectedIndex(), ColorVariables.orangeColor);
            } catch (Exception ex) {
            }
            selectedTab = tabs.getSelectedIndex();

            if (tabs.getComponentAt(tabs.getSelectedIndex()) instanceof StatisticViewChoosingPanel) {
                StatisticViewChoosingPanel statisticViewChoosingPanel = (StatisticViewChoosingPanel) tabs.getComponentAt(tabs.getSelectedIndex());
                // A Swing component has one parent, so adding the profile's category drop-down
                // here moves it from the previously selected tab into this one.
                statisticViewChoosingPanel.getStatisticsTable().add(getProfilePanel().getCategoryDropDown().getComponent(), BorderLayout.SOUTH);;
                // The tab position doubles as the configuration index, because data tabs are
                // inserted in configuration order ahead of the notes tab.
                statisticViewChoosingPanel.setDataTabConfiguration(getDataConfiguration().getDataTabConfiguration(selectedTab));
                statisticViewChoosingPanel.setSelectedStatIndex(selectedStatIndex);
                statisticViewChoosingPanel.reloadData();
            } else {
                // Any other tab, such as the notes tab, reloads the profile's notes panel instead.
                getProfilePanel().getNotesPanel().reloadData();
            }
            tabs.repaint();
        }
    };
    /**
     * Serializes reloadData calls so two reloads never rebuild the tabs at the same time.
     */
    private Object reloadLock = new Object();

    /**
     * tab is the tab to select, where -1 means the notes tab; sessionId and tableId add summary
     * filters only when positive, and only when summaryToReload is true.
     */
    public void reloadData(final DataConfiguration dataConfiguration, boolean summaryToReload, int tab, int statIndex, PokerGame game, int sessionId, int tableId, StatisticVariables.StatisticViewMode viewMode) {
        synchronized (reloadLock) {
            profilePanel.setDataConfiguration(dataConfiguration);
            reloadIndex++;
            // Shows the wait card while the data is rebuilt.
            statsCardLayout.last(statsCardPanel);
            SelnolinUtils.info("summaryToReload=" + summaryToReload);
            getProfilePanel().getStatisticsSummary().setViewMode(viewMode);
            if (summaryToReload) {
                if (sessionId > 0) {
                    getProfilePanel().getStatisticsSummary().getDataConfiguration().getHelper().setFilter("session_name", "ID:" + sessionId);
                }
                if (tableId > 0) {
                    getProfilePanel().getStatisticsSummary().getDataConfiguration().getHelper().setFilter("table_id", tableId);
                }
                SelnolinApplication.getStatisticService().setPlayerStatisticsSummary(getProfilePanel().getStatisticsSummary(), game, getProfilePanel().isHero());
            }
            if (getReloadIndex() == reloadIndex) {
                tabs.setTabPlacement(getDataConfiguration().getTabPlacementInt());
                // The listener is detached during the rebuild so removing, inserting and renaming
                // tabs reloads no panel; it is attached again before the selection is set.
                tabs.removeChangeListener(listener);

                // 1/ remove extra tabs
                int tabCount = tabs.getTabCount();
                // Each pass removes the tab at the first surplus index, which leaves the notes tab
                // last. Example: 3 configurations and 6 tabs remove index 3 twice, leaving 4 tabs.
                for (int k = getDataConfiguration().getDataTabConfigurations().size(); k < tabCount - 1; k++) {
                    tabs.remove(getDataConfiguration().getDataTabConfigurations().size());
                }
                // 1/ rename tabs
                for (int k = 0; k < tabs.getTabCount() - 1; k++) {
                    DataTabConfiguration dataTabConfiguration = getDataConfiguration().getDataTabConfiguration(k);
                    tabs.setTitleAt(k, dataTabConfiguration.getName());
                    try {
                        tabs.setForegroundAt(k, Color.WHITE);
                    } catch (Exception ex) {
                    }
                }
                // 2/ add extra tabs
                for (int k = tabs.getTabCount() - 1; k < getDataConfiguration().getDataTabConfigurations().size(); k++) {
                    // With 5 configurations and 4 tabs, k runs over 3 and 4, and each new panel is
                    // inserted at k, pushing the notes tab to index 5.
                    DataTabConfiguration dataTabConfiguration = getDataConfiguration().getDataTabConfiguration(k);
                    StatisticViewChoosingPanel statisticViewChoosingPanel = new StatisticViewChoosingPanel(StatisticViewGlobalChoosingPanel.this) {
                    };

                    tabs.insertTab(dataTabConfiguration.getName(), null, statisticViewChoosingPanel, null, k);
                    try {
                        tabs.setForegroundAt(k, Color.WHITE);
                    } catch (Exception ex) {
                    }
                }
                // 3/ select tab
                selectedStatIndex = statIndex;
                if (tab != -1) {
                    selectedTab = tab;
                } else {
                    // Without an explicit tab the notes tab is selected, since its index equals
                    // the configuration count.
                    selectedTab = getDataConfiguration().getDataTabConfigurations().size();
                }
                tabs.addChangeListener(listener);
                // Falls back to the first tab when the wanted index does not exist.
                if (tabs.getTabCount() > selectedTab) {
                    if (selectedTab == -1) {
                        tabs.setSelectedIndex(0);
                    } else {
                        tabs.setSelectedIndex(selectedTab);
                    }
                    try {
                        tabs.setForegroundAt(selectedTab, orangeColor);
                    } catch (Exception ex) {
                    }
                } else {
                    tabs.setSelectedIndex(0);
                    try {
                        tabs.setForegroundAt(0, orangeColor);
                    } catch (Exception ex) {
                    }
                }
                // The notes tab is shown only when the summary has a nonzero player id.
                tabs.setTabVisible(getDataConfiguration().getDataTabConfigurations().size(), getProfilePanel().getStatisticsSummary().getPlayerId() != 0);
                // The listener call below replaces selectedTab with the pane's selected index, so
                // this reset only decides which title it first paints white.
                if (getDataConfiguration().getDataTabConfigurations().size() < selectedTab || (selectedTab == getDataConfiguration().getDataTabConfigurations().size() && getProfilePanel().getStatisticsSummary().getPlayerId() != 0)) {
                    selectedTab = 0;
                }
                // after finding correct tab
                listener.stateChanged(null);
                try {
                    // Switches back from the wait card to the tabs.
                    statsCardLayout.first(statsCardPanel);
                } catch (Exception ex) {
                }

                dataReloaded(tabs);
            }
        }
    }

    public DataConfiguration getDataConfiguration() {
        return getProfilePanel().getDataConfiguration();
    }

    public DataConfiguration getBadgesDataConfiguration() {
        // Looks up the data configuration named "notes" through the helper of the current data
        // configuration.
        return getDataConfiguration().getHelper().getDataConfiguration("notes");
    }

    /**
     * Does nothing here; each completed tab rebuild ends by calling it with the rebuilt pane, so
     * subclasses can adjust the tabs.
     */
    protected void dataReloaded(XTabbedPane tabs) {
    }

    /**
     * @return the profilePanel
     */
    public ProfilePanel getProfilePanel() {
        return profilePanel;
    }

    /**
     * @return the centerPanel
     */
    public JPanel getCenterPanel() {
        return centerPanel;
    }

    /**
     * @param centerPanel the centerPanel to set
     */
    public void setCenterPanel(JPanel centerPanel) {
        // Only the field changes; the panel that the constructor added to this component stays in
        // the layout.
        this.centerPanel = centerPanel;
    }
}
