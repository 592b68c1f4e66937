/*
 * Shows one game variant's statistics through a ProfilePanel backed by a StatisticSummary that
 * this sub-module owns. Both anonymous objects read their session type from the module int and
 * their variant from the sub-module int, which the constructor sets to the variant id. reloadData
 * and the panel's dataReloaded each build a Helper from the default HUD profile, overlay the
 * current filter node's properties and the current variant, and feed the resulting "profile" data
 * configuration into the summary. Reloads run on a new thread each time, and a volatile counter
 * lets an older reload skip the panel reload once a newer one has been requested.
 */
package com.selnolin.gui.statistic;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.component.common.WaitPanel;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JPanel;

public class StatisticSubModule extends SubModule<TableContent> implements HudVariables {

    /**
     * The overridden getters read the module int, the global navigation node's player id and the
     * sub-module's variant each time they are called.
     */
    private final StatisticSummary statisticSummary = new StatisticSummary("ProfilePanel") {

        @Override
        public int getSessionType() {
            return StatisticSubModule.this.getModuleInt();
        }

        @Override
        public int getPlayerId() {
            return StatisticSubModule.this.getModule().getGlobalNavigationNode().getPlayerId();
        }

        @Override
        public PokerVariables.GameVariant getGameVariant() {
            return PokerVariables.GameVariant.get(StatisticSubModule.this.getSubModuleInt());
        }
    };

    private final ProfilePanel profilePanel = new ProfilePanel() {

        @Override
        protected StatisticVariables.StatisticMethod getStatisticMethod() {
            return StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL;
        }

        @Override
        public PokerPlayer getPlayer() {
            // The player id comes from the "global.player_id" parameter, defaulting to 0, and the
            // session type is set on the returned player on every call.
            PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(SelnolinApplication.getParametersService().getPropertyInt("global.player_id", 0));
            player.setSessionType(StatisticSubModule.this.getModuleInt());
            return player;
        }

        @Override
        public StatisticSummary getStatisticsSummary() {
            return StatisticSubModule.this.getStatisticProfilesSummary();
        }

        @Override
        public DataConfiguration getDataConfiguration() {
            // Sets the current_variant filter on the base configuration's helper each time before
            // returning it, so callers such as manualReload get this sub-module's variant.
            super.getDataConfiguration().getHelper().setFilter("current_variant", StatisticSubModule.this.getSubModuleInt());
            return super.getDataConfiguration();
        }

        @Override
        public void manualReload() {
            // Hands the helper, with its variant filter, to the global navigation node and then
            // makes that node the main panel's current one.
            StatisticSubModule.this.getModule().getGlobalNavigationNode().setFilterNode(getDataConfiguration().getHelper());
            MainPanel.getMainPanel().setCurrentGlobalNavigationNode(StatisticSubModule.this.getModule().getGlobalNavigationNode(), true, true);
        }

        @Override
        protected boolean hasTopPanel() {
            return false;
        }

        @Override
        public void dataReloaded() {

            Helper helper = SelnolinApplication.getHUDService().getHelper(SelnolinApplication.getHUDService().getDefaultProfileId());
            Properties props = StatisticSubModule.this.getFilterNode().getFilters();
            // The module's current filter properties are overlaid on the default profile's helper,
            // and setting the variant afterwards makes it the last value written for that filter.
            helper.overrideFiltersProperties(props);
            helper.setFilter("current_variant", StatisticSubModule.this.getSubModuleInt());

            final DataConfiguration profileConfiguration = helper.getDataConfiguration("profile");

            StatisticSubModule.this.getStatisticProfilesSummary().setDataConfiguration(profileConfiguration);
            StatisticSubModule.this.getStatisticProfilesSummary().setOverrideMethod(StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL);
            // The player comes from the sub-module's getPlayerId, not from the "global.player_id"
            // parameter that getPlayer reads, and its id and room type go into the summary.
            PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(StatisticSubModule.this.getPlayerId());
            StatisticSubModule.this.getStatisticProfilesSummary().setPlayerId(player.getId());
            StatisticSubModule.this.getStatisticProfilesSummary().setRoomType(player.getRoomType());
            StatisticSubModule.this.getStatisticProfilesSummary().setSessionType(StatisticSubModule.this.getModuleInt());
            StatisticSubModule.this.getStatisticProfilesSummary().setGameVariant(PokerVariables.GameVariant.get(StatisticSubModule.this.getSubModuleInt()));
            StatisticSubModule.this.getStatisticProfilesSummary().setMoney(SelnolinApplication.getParametersService().getGlobalMoney());
            player.setNbHandsPlayed(StatisticSubModule.this.getStatisticProfilesSummary().getNbHands());

            // super.dataReloaded runs last, after the summary, the player's hand count and the
            // element count have all been updated from the new configuration.
            StatisticSubModule.this.updateNbElements(getStatisticsSummary().getNbHands());
            super.dataReloaded();
        }

        @Override
        protected StatisticVariables.StatisticViewMode getViewMode() {
            // Reads the same "stat_view_mode_<module int>" parameter that StatisticModuleSummary
            // writes, so a toggle there changes what this returns on the next call.
            return StatisticVariables.StatisticViewMode.valueOf(SelnolinApplication.getParametersService().getPropertyString(
                    "stat_view_mode_" + StatisticSubModule.this.getModuleInt(), StatisticVariables.StatisticViewMode.HERO.toString()));
        }
    };

    private final JPanel centerPanel = new JPanel(new BorderLayout(0, 0));

    public StatisticSubModule(final StatisticModule module, PokerVariables.GameVariant gameType) {
        // The variant id becomes this sub-module's int, which the summary, the profile panel and
        // the current_variant filter all read back.
        super(module, gameType.getId());

        // Panel with profiles
        JPanel panelSub = new JPanel(new BorderLayout(20, 0));

        // The profile panel's own reload button is hidden in this view.
        getProfilePanel().getReloadButton().setVisible(false);
        panelSub.add(getProfilePanel(), BorderLayout.CENTER);
        add(panelSub, BorderLayout.CENTER);
    }

    /**
     * Counts reload requests. It is volatile so a reload thread sees the increments made by later
     * calls.
     */
    volatile int reloadIndex = 0;

    public int getReloadIndex() {
        return reloadIndex;
    }

    public void setReloadIndex(int reloadIndex) {
        this.reloadIndex = reloadIndex;
    }

    @Override
    public void reloadData() {

        // Example: two quick calls set the counter to 1 and then 2. When the first thread reaches
        // the check it sees 2, not its captured 1, and skips the panel reload, though it has
        // already shown the wait state and reconfigured the summary.
        setReloadIndex(getReloadIndex() + 1);
        final int index = getReloadIndex();
        Thread thread = new Thread("statsSubModule") {

            @Override
            public void run() {
                // The value was read when the reload was requested, not when the thread starts.
                getProfilePanel().showWait();

                // The wait panel replaces whatever centerPanel held while the configuration is
                // built.
                centerPanel.removeAll();
                centerPanel.add(new WaitPanel(), BorderLayout.CENTER);
                centerPanel.doLayout();

                Helper helper = SelnolinApplication.getHUDService().getHelper(SelnolinApplication.getHUDService().getDefaultProfileId());
                Properties props = getFilterNode().getFilters();
                helper.overrideFiltersProperties(props);
                helper.setFilter("current_variant", getSubModuleInt());

                final DataConfiguration profileDataConfiguration = helper.getDataConfiguration("profile");

                getStatisticProfilesSummary().setDataConfiguration(profileDataConfiguration);
                getStatisticProfilesSummary().setGameVariant(PokerVariables.GameVariant.get(getSubModuleInt()));
                getStatisticProfilesSummary().setSessionType(getModuleInt());

                // Skip the reload if a newer one was requested in the meantime
                if (index == getReloadIndex()) {
                    try {
                        getProfilePanel().reloadData(true, profileDataConfiguration,
                                getProfilePanel().getLastTab(), getProfilePanel().getLastStatIndex(), SelnolinApplication.getHandRepository().getCurrentSession());
                    } catch (Exception e) {
                        // If the panel reload throws, the module falls back to its all-node and
                        // reloads its data.
                        getModule().setFilterNode(getModule().getNodeAll(), true);
                        getModule().reloadData();
                    }
                }
            }
        };
        thread.start();
    }

    @Override
    public JPanel getOtherPanels() {
        return null;
    }

    public ProfilePanel getProfilePanel() {
        return profilePanel;
    }

    public StatisticSummary getStatisticProfilesSummary() {
        return statisticSummary;
    }
}
