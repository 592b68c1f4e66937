/*
 * Shows one statistic as a header plus a switchable content area: six toggle buttons pick a chart
 * view or a filtered hand list, and a "not done" check box narrows the data where the statistic
 * allows it. reload stores the player, room, filter node and game, then hands the StatisticView to
 * setStatisticView, which triggers setViewType. setViewType shows a wait card, builds the chosen
 * component on a new thread, and swaps it into the view card only if no newer request arrived
 * meanwhile. Double-clicking a chart slice goes through showFilteredHands, which turns the slice
 * into hand-list filter properties and re-enters setViewType with the hands list view. reload must
 * run before any view change, because setViewType and the thread dereference filterNode and
 * statisticView.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.NoDataPanel;
import com.selnolin.gui.component.common.WaitPanel;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.hand.HandModule;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;

/**
 * Here is the content of a statistic: the header (variants, conditions and
 * range) and the data
 *
 */
public class StatisticViewPanel extends JPanel implements StatisticVariables,
        FilterVariables {

    // The header with variants and conditions
    private final StatisticViewHeaderPanel statisticViewHeaderPanel;
    // The different views of the statistic
    public final static int VIEW_STARTING_HANDS = 1;
    /**
     * These constants are the keys of the toggles map and the cases of both view switches;
     * viewType holds one of them and starts at VIEW_STARTING_HANDS.
     */
    public final static int VIEW_POSITIONS = 2;
    public final static int VIEW_ZONES = 3;
    public final static int VIEW_BETS = 5;
    public final static int VIEW_OPPONENTS_BETS = 6;
    public final static int VIEW_HANDS_LIST = 7;
    // The different kind of data 
    private final HashMap<Integer, JHandToggleButton> toggles = new HashMap<>();
    /**
     * Holds one wrapper panel per toggle followed by the not-done check box. It is re-added below
     * every new view component, and since a Swing component has only one parent, each add moves it
     * rather than duplicating it.
     */
    private final JPanel togglesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    /**
     * Keeps at most one toggle selected; the loading thread clears it and then selects the toggle
     * of the view it just displayed.
     */
    private final ButtonGroup togglesGroup = new ButtonGroup();
    // Starting hands dispatching (toggle)
    private final JHandToggleButton handsToggleButton = new JHandToggleButton(I18NManager.getMessage("statistics.tabs.labels.starting_hands_dispatching"), false) {

        @Override
        public void stateChanged(ChangeEvent evt) {
            super.stateChanged(evt);
            // Colors the wrapper panel the toggle sits in, so the whole tab cell shows the
            // selection and not just the button. The parent check covers state changes fired
            // before the button is placed in its wrapper.
            if (getParent() != null) {
                getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
            }
        }

        @Override
        protected java.awt.Color getSelectedColor() {
            return orangeColor;
        }

        // Also used by the constructor as the wrapper's first background, so an unselected cell
        // already has this color before any state change fires.
        @Override
        public Color getNotSelectedColor() {
            return greyColor.darker();
        }
    };
    // Statistics by position 
    private final JHandToggleButton byPositionToggleButton = new JHandToggleButton(I18NManager.getMessage("statistics.tabs.by_position"), false) {

        @Override
        public void stateChanged(ChangeEvent evt) {
            super.stateChanged(evt);
            // Same wrapper recoloring as the starting-hands toggle.
            if (getParent() != null) {
                getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
            }
        }

        @Override
        protected java.awt.Color getSelectedColor() {
            return orangeColor;
        }

        @Override
        public Color getNotSelectedColor() {
            return greyColor.darker();
        }
    };
    // Statistics by stack zone       
    private final JHandToggleButton byZoneToggleButton = new JHandToggleButton(I18NManager.getMessage("statistics.tabs.by_zone"), false) {

        @Override
        public void stateChanged(ChangeEvent evt) {
            super.stateChanged(evt);
            // Same wrapper recoloring as the starting-hands toggle.
            if (getParent() != null) {
                getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
            }
        }

        @Override
        protected java.awt.Color getSelectedColor() {
            return orangeColor;
        }

        @Override
        public Color getNotSelectedColor() {
            return greyColor.darker();
        }
    };
    // Amounts dispatching (toggle)
    private final JHandToggleButton betsToggleButton = new JHandToggleButton(I18NManager.getMessage("statistics.tabs.labels.amounts_dispatching"), false) {

        @Override
        public void stateChanged(ChangeEvent evt) {
            super.stateChanged(evt);
            // Same wrapper recoloring as the starting-hands toggle.
            if (getParent() != null) {
                getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
            }
        }

        @Override
        protected java.awt.Color getSelectedColor() {
            return orangeColor;
        }

        @Override
        public Color getNotSelectedColor() {
            return greyColor.darker();
        }
    };
    // Opponents bets dispatching (toggle)
    private final JHandToggleButton opponentsBetsToggleButton = new JHandToggleButton(I18NManager.getMessage("statistics.tabs.labels.opp_amounts_dispatching"), false) {

        @Override
        public void stateChanged(ChangeEvent evt) {
            super.stateChanged(evt);
            // Same wrapper recoloring as the starting-hands toggle.
            if (getParent() != null) {
                getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
            }
        }

        @Override
        protected java.awt.Color getSelectedColor() {
            return orangeColor;
        }

        @Override
        public Color getNotSelectedColor() {
            return greyColor.darker();
        }
    };
    // Hands list  (toggle)
    private final JHandToggleButton handsListToggleButton = new JHandToggleButton(I18NManager.getMessage("statistics.tabs.labels.hands_list"), false) {

        @Override
        public void stateChanged(ChangeEvent evt) {
            super.stateChanged(evt);
            // Same wrapper recoloring as the starting-hands toggle.
            if (getParent() != null) {
                getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
            }
        }

        @Override
        protected java.awt.Color getSelectedColor() {
            return orangeColor;
        }

        @Override
        public Color getNotSelectedColor() {
            return greyColor.darker();
        }
    };
    // The panel with the header and the content
    private final JPanel gobalViewPanel = new JPanel(new BorderLayout(0, 2));
    // Card panel : wait, view or no data
    private final CardLayout contentCardLayout = new CardLayout();
    // "Not done" button for the starting hands or hands list view
    private final JHandCheckBox notDoneCheckBox = new JHandCheckBox(I18NManager.getMessage("statisticview.not_done"));
    // The "Not done" color
    public final static Color NOT_DONE_COLOR = new Color(230, 126, 34);
    // Default filter text (for a specific filter node)
    private String filterText;
    /**
     * Whether the hands list may offer the not-done check box; showFilteredHands sets it each time
     * before the list is loaded, and isNotDoneView reads it for the list view.
     */
    private boolean notDoneInList = true;
    /**
     * Card panel holding the WAIT, VIEW and NODATA cards added by the constructor; setViewType
     * shows WAIT and later VIEW, while showNoData shows NODATA.
     */
    JPanel contentPanel = new JPanel(contentCardLayout);
    /**
     * The VIEW card: each finished load puts its component in the center and the toggles panel at
     * the bottom, and setViewType draws the not-done border around it.
     */
    private final JPanel dataPanel = new JPanel(new BorderLayout());
    /**
     * Private accessor used by the hands list case to build the list's own node from the shared
     * one.
     */
    private FilterNode getFilterNode() {
        return filterNode;
    }
    // The current view 
    private int viewType = VIEW_STARTING_HANDS;
    /**
     * Set through setStatisticView; the loading thread and showFilteredHands read the statistic,
     * its configuration and its summary from it, so it must be non-null before any load.
     */
    private StatisticView statisticView;
    /**
     * Supplied by reload and passed to the chart views as is; setViewType writes current_variant
     * into it, while the not-done and hand-list cases build new nodes from it rather than changing
     * it further.
     */
    private FilterNode filterNode;
    private int playerId;
    private RoomVariables.RoomType roomType;
    private PokerGame game;
    private final StatisticViewChoosingPanel statisticViewChoosingPanel;
    /**
     * The filter set passed to the last setViewType call; setViewType(int) resets it to null, so
     * only the hands list view carries a value here.
     */
    Properties filtersProperties;

    public StatisticViewPanel(StatisticViewChoosingPanel statisticViewChoosingPanel) {

        this.statisticViewChoosingPanel = statisticViewChoosingPanel;

        // The panel has a fixed preferred size; the header goes north and the card panel fills the
        // rest inside gobalViewPanel.
        setPreferredSize(new Dimension(680, 490));
        setLayout(new BorderLayout());
        setOpaque(true);
        setBackground(toolbarColor.darker());

        // The header with variants and conditions
        statisticViewHeaderPanel = new StatisticViewHeaderPanel(this);

        // The panel which contains the different toggles
        togglesPanel.setBackground(Color.BLACK);

        {
            // Each block below wires one toggle the same way: a click selects its view, the button
            // group makes it exclusive, a wrapper panel starting in the unselected color carries
            // it, and the toggles map registers it under its view constant for the reselection at
            // the end of loading.
            handsToggleButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    setViewType(VIEW_STARTING_HANDS);
                }
            });
            togglesGroup.add(handsToggleButton);
            JPanel togglePanel = new JPanel(new BorderLayout(0, 0));
            togglePanel.setOpaque(true);
            togglePanel.setBackground(handsToggleButton.getNotSelectedColor());
            togglePanel.add(handsToggleButton, BorderLayout.CENTER);
            togglesPanel.add(togglePanel);
            getToggles().put(StatisticViewPanel.VIEW_STARTING_HANDS, handsToggleButton);
        }
        {
            byPositionToggleButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    setViewType(VIEW_POSITIONS);
                }
            });
            togglesGroup.add(byPositionToggleButton);
            JPanel togglePanel = new JPanel(new BorderLayout(0, 0));
            togglePanel.setOpaque(true);
            togglePanel.setBackground(byPositionToggleButton.getNotSelectedColor());
            togglePanel.add(byPositionToggleButton, BorderLayout.CENTER);
            togglesPanel.add(togglePanel);
            getToggles().put(StatisticViewPanel.VIEW_POSITIONS, byPositionToggleButton);
        }
        {
            byZoneToggleButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    setViewType(VIEW_ZONES);
                }
            });
            togglesGroup.add(byZoneToggleButton);
            JPanel togglePanel = new JPanel(new BorderLayout(0, 0));
            togglePanel.setOpaque(true);
            togglePanel.setBackground(byZoneToggleButton.getNotSelectedColor());
            togglePanel.add(byZoneToggleButton, BorderLayout.CENTER);
            togglesPanel.add(togglePanel);
            getToggles().put(StatisticViewPanel.VIEW_ZONES, byZoneToggleButton);
        }
        {
            betsToggleButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    setViewType(VIEW_BETS);
                }
            });
            togglesGroup.add(betsToggleButton);
            JPanel togglePanel = new JPanel(new BorderLayout(0, 0));
            togglePanel.setOpaque(true);
            togglePanel.setBackground(betsToggleButton.getNotSelectedColor());
            togglePanel.add(betsToggleButton, BorderLayout.CENTER);
            togglesPanel.add(togglePanel);
            getToggles().put(StatisticViewPanel.VIEW_BETS, betsToggleButton);
        }
        {
            opponentsBetsToggleButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    setViewType(VIEW_OPPONENTS_BETS);
                }
            });
            togglesGroup.add(opponentsBetsToggleButton);
            JPanel togglePanel = new JPanel(new BorderLayout(0, 0));
            togglePanel.setOpaque(true);
            togglePanel.setBackground(opponentsBetsToggleButton.getNotSelectedColor());
            togglePanel.add(opponentsBetsToggleButton, BorderLayout.CENTER);
            togglesPanel.add(togglePanel);
            getToggles().put(StatisticViewPanel.VIEW_OPPONENTS_BETS, opponentsBetsToggleButton);
        }
        {
            // Unlike the others, this toggle goes through showFilteredHands with no slice value,
            // so the list gets the statistic's base filters instead of the null filters
            // setViewType(int) would pass.
            handsListToggleButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    showFilteredHands(0, "", false);
                }
            });
            togglesGroup.add(handsListToggleButton);
            JPanel togglePanel = new JPanel(new BorderLayout(0, 0));
            togglePanel.setOpaque(true);
            togglePanel.setBackground(handsListToggleButton.getNotSelectedColor());
            togglePanel.add(handsListToggleButton, BorderLayout.CENTER);
            togglesPanel.add(togglePanel);
            getToggles().put(StatisticViewPanel.VIEW_HANDS_LIST, handsListToggleButton);
        }

        notDoneCheckBox.setOpaque(false);
        notDoneCheckBox.setForeground(NOT_DONE_COLOR);
        notDoneCheckBox.setToolTipText(I18NManager.getMessage("statisticview.not_done.tooltip"));
        // Toggling not-done always reloads the current view so counts and border follow the box at
        // once.
        notDoneCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (getViewType() == VIEW_HANDS_LIST) {
                    // In the list, the stored filter properties are edited in place and reused
                    // with the stored filter text, so only the not-done flag changes; with nothing
                    // stored, a fresh set holds at most that flag.
                    Properties filters = filtersProperties != null ? filtersProperties : new Properties();
                    if (isNotDone()) {
                        filters.setProperty("statistic_not_done", "true");
                    } else {
                        filters.remove("statistic_not_done");
                    }
                    setViewType(VIEW_HANDS_LIST, filterText, filters);
                } else {
                    // Chart views read the box through isNotDone and getStartingHandsNode while
                    // rebuilding, so reloading the same view type is enough.
                    setViewType(getViewType());
                }
            }
        });
        // The box sits in the toggles panel and so travels under every view; setViewType shows or
        // hides it per view.
        togglesPanel.add(notDoneCheckBox);

        gobalViewPanel.setOpaque(false);
        add(gobalViewPanel, BorderLayout.CENTER);
        // The card names used here must match the strings passed to contentCardLayout.show
        // elsewhere in this class.
        contentPanel.add(new WaitPanel(), "WAIT");
        contentPanel.add(dataPanel, "VIEW");
        contentPanel.add(new NoDataPanel(), "NODATA");
        gobalViewPanel.add(statisticViewHeaderPanel, BorderLayout.NORTH);
        gobalViewPanel.add(contentPanel, BorderLayout.CENTER);

    }

    public StatisticViewChoosingPanel getStatisticViewChoosingPanel() {
        return statisticViewChoosingPanel;
    }

    /**
     * Clears the stored filter text and filter properties, which only the hands list reads.
     */
    protected void setViewType(int viewType) {
        setViewType(viewType, null, null);
    }

    public Properties getFiltersProperties() {
        return filtersProperties;
    }

    public void setFiltersProperties(Properties filtersProperties) {
        this.filtersProperties = filtersProperties;
    }

    /**
     * Select the view type and launch a separate thread for wainting for the
     * view to load fully (loading...)
     */
    protected void setViewType(int viewType, String filterText, Properties filtersProperties) {

        // Stored in fields because the loading thread and the not-done listener read them after
        // this method returns.
        this.filtersProperties = filtersProperties;
        this.filterText = filterText;

        this.viewType = viewType;
        // Copies current_variant from the global data configuration's filters into the shared node
        // before every load; the string concatenation turns a missing key into the text "null"
        // rather than leaving the filter unset.
        filterNode.setFilter("current_variant", "" + statisticViewChoosingPanel.getStatisticViewGlobalChoosingPanel().getDataConfiguration().getHelper().getFilters().get("current_variant"));
        // Each request bumps the counter and the thread keeps its own copy. With two quick clicks
        // the counter goes 4 then 5; the thread started at 4 finds 5 at its end and drops its
        // component, so only the latest request reaches the screen.
        setReloadIndex(getReloadIndex() + 1);
        final int reloadIndex = getReloadIndex();

        // Visibility follows isNotDoneView for the new view type, and the colored border marks
        // that the not-done filter applies to what will be shown.
        notDoneCheckBox.setVisible(isNotDoneView(viewType));
        dataPanel.setBorder(isNotDone() ? new MatteBorder(3, 3, 3, 3, NOT_DONE_COLOR) : null);
        // The wait card stays up until the thread matching the latest counter swaps in the VIEW
        // card; a stale thread never hides it.
        contentCardLayout.show(contentPanel, "WAIT");

        Thread thread = new Thread("statisticViewPanel") {

            @Override
            public void run() {

                // The index was read when the reload was requested, and is compared again after
                // the component has been built.

                StatisticDetailType filterType = statisticView.getFilterType();
                // Reads the statistic and reloads the header from the current StatisticView, so
                // statisticView must already be set, which reload and setStatisticView take care
                // of.
                Statistic statistic = statisticView.getStatistic();
                getStatisticViewHeaderPanel().reload(statisticView);
                StatisticConfiguration statisticConfiguration = statisticView.getStatisticConfiguration();
                JComponent componentToView = null;

                StatisticType statisticType = statistic.getStatisticType();
                // The hands toggle text follows the street of the statistic type: the preflop,
                // flop, turn and river pairs each get their own label and any other type uses the
                // river label.
                if (statisticType == StatisticType.PREFLOP_1 || statisticType == StatisticType.PREFLOP_2) {
                    handsToggleButton.setText(I18NManager.getMessage("statistics.tabs.labels.starting_hands_dispatching"));
                } else if (statisticType == StatisticType.TURN_1 || statisticType == StatisticType.TURN_2) {
                    handsToggleButton.setText(I18NManager.getMessage("statistics.tabs.labels.turn_hands_dispatching"));
                } else if (statisticType == StatisticType.FLOP_1 || statisticType == StatisticType.FLOP_2) {
                    handsToggleButton.setText(I18NManager.getMessage("statistics.tabs.labels.flop_hands_dispatching"));
                } else if (statisticType == StatisticType.RIVER_1 || statisticType == StatisticType.RIVER_2) {
                    handsToggleButton.setText(I18NManager.getMessage("statistics.tabs.labels.final_hands_dispatching"));
                } else {
                    handsToggleButton.setText(I18NManager.getMessage("statistics.tabs.labels.final_hands_dispatching"));
                }

                // Builds exactly one component for the view type; each chart's doubleClicked
                // override hands the clicked value to showFilteredHands, which switches to the
                // hands list.
                switch (getViewType()) {

                    case VIEW_STARTING_HANDS: {
                        // When profile infos are hidden and the room is one of the two room types
                        // checked here, a centered notice replaces the chart, with [SITE] replaced
                        // by the localized room name.
                        if (hideInfos() && (getRoomType() == RoomVariables.RoomType.POKERSTARS || getRoomType() == RoomVariables.RoomType.FULLTILT)) {
                            componentToView = new JLabel(I18NManager.getMessage("ps_ft.disabled").replace("[SITE]", I18NManager.getMessage("sites." + getRoomType() + ".name")), SwingConstants.CENTER);
                        } else {
                            if (statisticType == StatisticType.PREFLOP_1 || statisticType == StatisticType.PREFLOP_2) {
                                handsToggleButton.setText(I18NManager.getMessage("statistics.tabs.labels.starting_hands_dispatching"));
                            } else if (statisticType == StatisticType.TURN_1 || statisticType == StatisticType.TURN_2) {
                                handsToggleButton.setText(I18NManager.getMessage("statistics.tabs.labels.turn_hands_dispatching"));
                            } else if (statisticType == StatisticType.FLOP_1 || statisticType == StatisticType.FLOP_2) {
                                handsToggleButton.setText(I18NManager.getMessage("statistics.tabs.labels.flop_hands_dispatching"));
                            } else if (statisticType == StatisticType.RIVER_1 || statisticType == StatisticType.RIVER_2) {
                                handsToggleButton.setText(I18NManager.getMessage("statistics.tabs.labels.final_hands_dispatching"));
                            } else {
                                handsToggleButton.setText(I18NManager.getMessage("statistics.tabs.labels.final_hands_dispatching"));
                            }
                            // Uses getStartingHandsNode so the pie chart counts only not-done
                            // cases when that mode is on; double clicks keep their detail flag,
                            // which showFilteredHands uses to choose single values over groups.
                            componentToView = new XScrollPane(
                                    new HandsStatisticPieChart(getPlayerId(), filterType, getStartingHandsNode(), getGame(), statisticConfiguration, StatisticViewPanel.this) {

                                        @Override
                                        protected synchronized void doubleClicked(int filterValue, String message, boolean detail) {
                                            showFilteredHands(filterValue, message, detail);
                                        }
                                    });
                        }
                        break;
                    }
                    case VIEW_POSITIONS:
                        // The description label is made visible for every view except starting
                        // hands, which leaves it as the header reload set it.
                        getStatisticViewHeaderPanel().getStatisticDescriptionLabel().setVisible(true);
                        // Here the hidden-infos condition is passed to the bar chart as a flag
                        // instead of replacing the chart with a notice.
                        componentToView = new GlobalStatisticBarChartPanelHorizontal(getPlayerId(), StatisticDetailType.STATS_BY_POSITION, filterNode, getGame(), statisticConfiguration, hideInfos() && (getRoomType() == RoomVariables.RoomType.POKERSTARS || getRoomType() == RoomVariables.RoomType.FULLTILT)) {

                            @Override
                            protected synchronized void doubleClicked(int filterValue, String text) {
                                showFilteredHands(filterValue, text, false);
                            }
                        };
                        break;
                    case VIEW_ZONES:
                        getStatisticViewHeaderPanel().getStatisticDescriptionLabel().setVisible(true);
                        // Same bar chart as the positions view, split by stack zone; the clicked
                        // value becomes both stacks_min and stacks_max in showFilteredHands.
                        componentToView = new GlobalStatisticBarChartPanelHorizontal(getPlayerId(), StatisticDetailType.STATS_BY_ZONE, filterNode, getGame(), statisticConfiguration, hideInfos() && (getRoomType() == RoomVariables.RoomType.POKERSTARS || getRoomType() == RoomVariables.RoomType.FULLTILT)) {

                            @Override
                            protected synchronized void doubleClicked(int filterValue, String text) {
                                showFilteredHands(filterValue, text, false);
                            }
                        };
                        break;
                    case VIEW_BETS: {
                        getStatisticViewHeaderPanel().getStatisticDescriptionLabel().setVisible(true);
                        // The amount split depends on the statistic: only the twelve
                        // street-and-level detail types listed get a pie chart, and any other type
                        // shows the "not enabled" message.
                        StatisticDetailType typeAmount = statistic.getAmountDetailType();
                        switch (typeAmount) {
                            case STATS_BY_AMOUNT_PREFLOP_1:
                            case STATS_BY_AMOUNT_PREFLOP_2:
                            case STATS_BY_AMOUNT_PREFLOP_3:
                            case STATS_BY_AMOUNT_FLOP_1:
                            case STATS_BY_AMOUNT_FLOP_2:
                            case STATS_BY_AMOUNT_FLOP_3:
                            case STATS_BY_AMOUNT_TURN_1:
                            case STATS_BY_AMOUNT_TURN_2:
                            case STATS_BY_AMOUNT_TURN_3:
                            case STATS_BY_AMOUNT_RIVER_1:
                            case STATS_BY_AMOUNT_RIVER_2:
                            case STATS_BY_AMOUNT_RIVER_3:

                                componentToView = new XScrollPane(
                                        new HandsStatisticPieChart(getPlayerId(), typeAmount, filterNode, getGame(), statisticConfiguration, StatisticViewPanel.this) {

                                            @Override
                                            protected synchronized void doubleClicked(int filterValue, String message, boolean detail) {
                                                // Amount slices always pass detail false, whatever
                                                // the chart reports.
                                                showFilteredHands(filterValue, message, false);
                                            }
                                        });
                                break;
                            default:
                                componentToView = new NoDataPanel(I18NManager.getMessage("statisticview.not.enabled.5"));
                                break;
                        }

                        break;
                    }
                    case VIEW_OPPONENTS_BETS: {
                        getStatisticViewHeaderPanel().getStatisticDescriptionLabel().setVisible(true);
                        // Same selection as the bets view, using the statistic's opponent amount
                        // detail type.
                        StatisticDetailType typeAmount = statistic.getOpponentAmountDetailType();
                        switch (typeAmount) {
                            case STATS_BY_OPPONENT_AMOUNT_PREFLOP_1:
                            case STATS_BY_OPPONENT_AMOUNT_PREFLOP_2:
                            case STATS_BY_OPPONENT_AMOUNT_PREFLOP_3:
                            case STATS_BY_OPPONENT_AMOUNT_FLOP_1:
                            case STATS_BY_OPPONENT_AMOUNT_FLOP_2:
                            case STATS_BY_OPPONENT_AMOUNT_FLOP_3:
                            case STATS_BY_OPPONENT_AMOUNT_TURN_1:
                            case STATS_BY_OPPONENT_AMOUNT_TURN_2:
                            case STATS_BY_OPPONENT_AMOUNT_TURN_3:
                            case STATS_BY_OPPONENT_AMOUNT_RIVER_1:
                            case STATS_BY_OPPONENT_AMOUNT_RIVER_2:
                            case STATS_BY_OPPONENT_AMOUNT_RIVER_3:

                                // Opponent amounts use a bar chart with the hidden-infos flag,
                                // whereas own amounts use a pie chart.
                                componentToView = new GlobalStatisticBarChartPanelHorizontal(getPlayerId(), typeAmount, filterNode, getGame(), statisticConfiguration, hideInfos() && (getRoomType() == RoomVariables.RoomType.POKERSTARS || getRoomType() == RoomVariables.RoomType.FULLTILT)) {

                                    @Override
                                    protected synchronized void doubleClicked(int filterValue, String text) {
                                        showFilteredHands(filterValue, text, false);
                                    }
                                };
                                break;
                            default:
                                componentToView = new NoDataPanel(I18NManager.getMessage("statisticview.not.enabled.6"));
                                break;
                        }
                        break;
                    }
                    case VIEW_HANDS_LIST: {
                        getStatisticViewHeaderPanel().getStatisticDescriptionLabel().setVisible(true);
                        // The hand module is taken from a global tab for the summary's session
                        // type; the override sends the panel's delete-filter action back to the
                        // unfiltered list of this statistic.
                        int sessionType = getStatisticView().getStatisticsSummary().getSessionType();
                        HandListStatisticDetailsPanel panel = new HandListStatisticDetailsPanel((HandModule) MainPanel.getMainPanel().getGlobalTab(20).getModule(sessionType)) {

                            @Override
                            protected int getPlayerId() {
                                return StatisticViewPanel.this.getPlayerId();
                            }

                            @Override
                            protected void deleteCurrentFilter() {
                                showFilteredHands(0, "", false);
                            }
                        };
                        // The order matters: filter text and game first, then a new node built
                        // from the shared one with filtersProperties laid over it, then the sort
                        // of the table's current column, and the module's navigation node receives
                        // that node and sort before reloadData runs.
                        try {
                            panel.setCurrentFilter(filterText);
                            panel.setGame(game);
                            panel.setFilterNode(new FilterNode(getFilterNode()));
                            panel.getFilterNode().overrideFiltersProperties(filtersProperties);
                            panel.setSelectedSortName(panel.getDataTable().getSortedColumn().getSortName());
                            panel.setSelectedSortDirection(panel.getDataTable().getSortedColumn().getSortDirection());
                            panel.getModule().getGlobalNavigationNode().setFilterNode(panel.getFilterNode());
                            panel.getModule().getGlobalNavigationNode().setSortName(panel.getSelectedSortName());
                            panel.getModule().getGlobalNavigationNode().setSortDirection(panel.getSelectedSortDirection());
                            panel.reloadData();

                        } catch (Exception e) {
                            // A failure is logged and the partly configured panel is still shown
                            // below.
                            SelnolinUtils.error(e.getMessage(), e);
                        }
                        componentToView = panel;
                        break;
                    }
                }
                // Only the latest request changes the content area; a stale thread ends here,
                // although its header reload and toggle text have already run.
                if (getReloadIndex() == reloadIndex) {

                    // Selection is reset and set from viewType, so the toggle matches the view
                    // even when code switched it, such as a double click opening the hands list.
                    togglesGroup.clearSelection();
                    getToggles().get(getViewType()).setSelected(true);
                    // Replacing the whole content also re-adds the toggles panel, moving it below
                    // the new component.
                    dataPanel.removeAll();
                    dataPanel.add(componentToView, BorderLayout.CENTER);
                    dataPanel.add(togglesPanel, BorderLayout.SOUTH);
                    contentCardLayout.show(contentPanel, "VIEW");
                }
            }
        };
        thread.start();
    }

    /**
     * Open the list of hands wuth the analysis for one specific charstristic
     */
    public void showFilteredHands(int filterValue, String filterText, boolean detail) {
        // Decides whether the list will offer the not-done box: it stays available when coming
        // from the starting-hands view or for the unfiltered list (value 0), and the box is
        // unchecked otherwise so a slice from another view never opens with not-done applied.
        boolean fromNotDoneView = isNotDoneView(getViewType());
        notDoneInList = fromNotDoneView || filterValue == 0;
        if (!fromNotDoneView) {
            notDoneCheckBox.setSelected(false);
        }

        // Builds a new Properties from the statistic's data configuration filters, so the slice
        // filters added below change only this set.
        Properties filtersHands = new Properties();
        Properties filters = getStatisticView().getStatisticsSummary().getDataConfiguration().getHelper().getFilters();
        for (Iterator iterator = filters.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            filtersHands.setProperty(key, filters.getProperty(key));

        }

        // A value of 0 means no slice, so only the statistic's own filters apply; otherwise the
        // current view decides which filter property the slice becomes.
        if (filterValue != 0) {
            switch (getViewType()) {
                case VIEW_STARTING_HANDS: {
                    StatisticType statisticType = statisticView.getStatistic().getStatisticType();
                    // For preflop statistics, detail passes the value itself as one group or
                    // single value; otherwise group numbers 1 to 7 expand to StartingHandRank
                    // lists, e.g. 2 gives AQ_AJ_AT_KQ and KJ_KT_QJ_QT_JT joined by a comma. An
                    // unlisted number adds no card filter.
                    if (statisticType == StatisticType.PREFLOP_1 || statisticType == StatisticType.PREFLOP_2) {
                        if (detail) {
                            if (getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
                                filtersHands.setProperty("preflop_cards_group", "" + filterValue);
                            } else {
                                filtersHands.setProperty("preflop_cards_single_o", "" + filterValue);
                            }
                        } else {
                            if (getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
                                switch (filterValue) {
                                    case 1:
                                        filtersHands.setProperty("preflop_cards_group", StartingHandRank.AA_KK + "," + StartingHandRank.AK_QQ_JJ);
                                        break;
                                    case 2:
                                        filtersHands.setProperty("preflop_cards_group", StartingHandRank.AQ_AJ_AT_KQ + "," + StartingHandRank.KJ_KT_QJ_QT_JT);
                                        break;
                                    case 3:
                                        filtersHands.setProperty("preflop_cards_group", StartingHandRank.TT_99_88_77 + "," + StartingHandRank._66_55_44_33_22);
                                        break;
                                    case 4:
                                        filtersHands.setProperty("preflop_cards_group", StartingHandRank.A9_A2_S + "," + StartingHandRank.K9_K2_S + "," + StartingHandRank.Q9_Q8_J9_J8_T9_T8_98_S + "," + StartingHandRank._97_87_86_76_75_65_54_S);
                                        break;
                                    case 5:
                                        filtersHands.setProperty("preflop_cards_group", StartingHandRank.A9_A2_O + "," + StartingHandRank.K9_K2_O + "," + StartingHandRank.Q9_Q8_J9_J8_T9_T8_98_O + "," + StartingHandRank._97_87_86_76_75_65_54_O);
                                        break;
                                    case 6:
                                        filtersHands.setProperty("preflop_cards_group", StartingHandRank.BAD + "");
                                        break;
                                    case 7:
                                        filtersHands.setProperty("preflop_cards_group", StartingHandRank.UNKWOWN_COLLECT + "," + StartingHandRank.UNKWOWN_FOLD);
                                        break;

                                }
                            } else {
                                // Outside hold'em the group numbers map to fixed value lists
                                // instead, e.g. 4 becomes "8,9,10" and 7 the two unknown ranks.
                                switch (filterValue) {
                                    case 1:
                                        filtersHands.setProperty("preflop_cards_single_o", "2,3");
                                        break;
                                    case 2:
                                        filtersHands.setProperty("preflop_cards_single_o", "4,5");
                                        break;
                                    case 3:
                                        filtersHands.setProperty("preflop_cards_single_o", "6,7");
                                        break;
                                    case 4:
                                        filtersHands.setProperty("preflop_cards_single_o", "8,9,10");
                                        break;
                                    case 5:
                                        filtersHands.setProperty("preflop_cards_single_o", "11,12,13,14,15");
                                        break;
                                    case 6:
                                        filtersHands.setProperty("preflop_cards_single_o", "16");
                                        break;
                                    case 7:
                                        filtersHands.setProperty("preflop_cards_single_o", StartingHandRank.UNKWOWN_FOLD + "," + StartingHandRank.UNKWOWN_COLLECT);
                                        break;
                                }
                            }
                        }
                    } else {
                        // Final combination
                        String propertie;
                        // The property name follows the street of the statistic type, gets the _o
                        // suffix outside hold'em, and falls back to the final combinations for any
                        // other type.
                        if (getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
                            if (statisticType == StatisticType.RIVER_1 || statisticType == StatisticType.RIVER_2) {
                                propertie = "final_combinations";

                            } else if (statisticType == StatisticType.TURN_1 || statisticType == StatisticType.TURN_2) {
                                propertie = "turn_combinations";

                            } else if (statisticType == StatisticType.FLOP_1 || statisticType == StatisticType.FLOP_2) {
                                propertie = "flop_combinations";
                            } else {
                                // Final
                                propertie = "final_combinations";
                            }
                        } else {
                            if (statisticType == StatisticType.RIVER_1 || statisticType == StatisticType.RIVER_2) {
                                propertie = "final_combinations_o";
                            } else if (statisticType == StatisticType.TURN_1 || statisticType == StatisticType.TURN_2) {
                                propertie = "turn_combinations_o";
                            } else if (statisticType == StatisticType.FLOP_1 || statisticType == StatisticType.FLOP_2) {
                                propertie = "flop_combinations_o";
                            } else {
                                propertie = "final_combinations_o";
                            }
                        }
                        // With detail the clicked value is used as the single combination;
                        // otherwise it names a group of combinations.
                        if (detail) {
                            filtersHands.setProperty(propertie, "" + filterValue);
                        } else {
                            // Hold'em groups 1 to 6 map to fixed lists, e.g. 3 becomes "9,10"; the
                            // other variants use keys -7 to -1, e.g. -3 becomes "6,7,8"; any other
                            // value leaves the property unset, so the list is not narrowed by
                            // combination.
                            if (getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
                                switch (filterValue) {
                                    case 1:
                                        filtersHands.setProperty(propertie, "2,3,4,5,6");
                                        break;
                                    case 2:
                                        filtersHands.setProperty(propertie, "7,8");
                                        break;
                                    case 3:
                                        filtersHands.setProperty(propertie, "9,10");
                                        break;
                                    case 4:
                                        filtersHands.setProperty(propertie, "11,12,13");
                                        break;
                                    case 5:
                                        filtersHands.setProperty(propertie, "14,15,16");
                                        break;
                                    case 6:
                                        filtersHands.setProperty(propertie, "1,-1");
                                        break;
                                }
                            } else {
                                switch (filterValue) {
                                    case -7:
                                        filtersHands.setProperty(propertie, "1,-1");
                                        break;
                                    case -6:
                                        filtersHands.setProperty(propertie, "15,16");
                                        break;
                                    case -5:
                                        filtersHands.setProperty(propertie, "11,12,13,14");
                                        break;
                                    case -4:
                                        filtersHands.setProperty(propertie, "9,10");
                                        break;
                                    case -3:
                                        filtersHands.setProperty(propertie, "6,7,8");
                                        break;
                                    case -2:
                                        filtersHands.setProperty(propertie, "4,5");
                                        break;
                                    case -1:
                                        filtersHands.setProperty(propertie, "2,3");
                                        break;
                                }
                            }

                        }
                    }
                    break;
                }
                case VIEW_POSITIONS: {
                    // The bar chart value is taken as the position id itself; the
                    // excluded-positions step below may narrow it further.
                    filtersHands.setProperty("positions", "" + filterValue);
                    break;
                }
                case VIEW_ZONES: {
                    // Min and max share the value so the list keeps exactly the clicked stack
                    // zone.
                    filtersHands.setProperty("stacks_min", "" + filterValue);
                    filtersHands.setProperty("stacks_max", "" + filterValue);
                    break;
                }
                case VIEW_BETS: {
                    // Same single-value range for the player's own bet amount.
                    filtersHands.setProperty("amounts_min", "" + filterValue);
                    filtersHands.setProperty("amounts_max", "" + filterValue);
                    break;
                }
                case VIEW_OPPONENTS_BETS: {
                    // Same single-value range for the opponents' bet amount.
                    filtersHands.setProperty("amounts_opponents_min", "" + filterValue);
                    filtersHands.setProperty("amounts_opponents_max", "" + filterValue);
                    break;
                }
            }
        }
        // Always added, so every list opened here is tied to the current statistic.
        filtersHands.setProperty("statistic", "" + statisticView.getStatistic());
        // The sample start applies only to the unfiltered list and only when it is positive.
        if (filterValue == 0 && getStatisticView().getStatisticsSummary().getSampleStart() > 0) {
            filtersHands.setProperty("sample_start", "" + getStatisticView().getStatisticsSummary().getSampleStart());
        }
        // isNotDone reads the box against the view being left, so a starting-hands slice taken in
        // not-done mode keeps that flag in the list.
        if (isNotDone()) {
            filtersHands.setProperty("statistic_not_done", "true");
        }
        // Keeps positions from SMALL_BLIND to BUTTON that the configuration does not exclude and,
        // if a positions filter exists, that it also lists; commas are wrapped round both sides so
        // 2 does not match inside "1,12". An empty result becomes "-1" and the trailing comma is
        // stripped.
        if (getStatisticView().getStatisticConfiguration().getExcludedPositions().size() > 0) {
            String alreadyPositions = filtersHands.getProperty("positions");
            String position = "";
            for (int pos = PokerVariables.Position.SMALL_BLIND.getId(); pos <= PokerVariables.Position.BUTTON.getId(); pos++) {
                if (!getStatisticView().getStatisticConfiguration().getExcludedPositions().contains(PokerVariables.Position.get(pos))
                        && (alreadyPositions == null || ("," + alreadyPositions + ",").contains("," + pos + ","))) {
                    position += pos + ",";
                }
            }
            filtersHands.setProperty("positions", position.isEmpty() ? "-1" : position.substring(0, position.length() - 1));
        }
        if (getStatisticView().getStatisticConfiguration().getStackMin() != null) {
            String alreadyMin = filtersHands.getProperty("stat_stack_bb_min");
            float min = getStatisticView().getStatisticConfiguration().getStackMin();
            // Keeps the tighter lower bound: a configured minimum of 20 against an existing "30"
            // gives 30.0, written as a float string.
            filtersHands.setProperty("stat_stack_bb_min", "" + (alreadyMin == null ? min : Math.max(min, Float.parseFloat(alreadyMin))));
        }
        if (getStatisticView().getStatisticConfiguration().getStackMax() != null) {
            String alreadyMax = filtersHands.getProperty("stat_stack_bb_max");
            float max = getStatisticView().getStatisticConfiguration().getStackMax();
            // Keeps the tighter upper bound: a configured maximum of 50 against an existing "40"
            // gives 40.0.
            filtersHands.setProperty("stat_stack_bb_max", "" + (alreadyMax == null ? max : Math.min(max, Float.parseFloat(alreadyMax))));
        }
        if (getStatisticView().getStatisticConfiguration().hasResultRestriction()) {
            // Replaces result_group with FilterRepository's intersection of the configured results
            // and the current value.
            filtersHands.setProperty("result_group", FilterRepository.intersectResults(getStatisticView().getStatisticConfiguration(), filtersHands.getProperty("result_group")));
        }
        // Same request path as a toggle click, now with the built filters and the slice text shown
        // by the list.
        setViewType(VIEW_HANDS_LIST, filterText, filtersHands);
    }

    public int getViewType() {
        return viewType;
    }
    /**
     * Counter bumped by every setViewType call and compared by the loading thread before it
     * touches the content.
     */
    int reloadIndex = 0;

    public int getReloadIndex() {
        return reloadIndex;
    }

    public void setReloadIndex(int reloadIndex) {
        this.reloadIndex = reloadIndex;
    }

    /**
     * Sets every field the load reads before setStatisticView, which starts a load; the box is
     * cleared first so a new player or statistic opens without not-done.
     */
    public void reload(int playerId, RoomVariables.RoomType roomType, FilterNode filterNode, PokerGame game, StatisticView statisticView) {
        notDoneCheckBox.setSelected(false);
        this.filterNode = filterNode;
        setPlayerId(playerId);
        setRoomType(roomType);
        setGame(game);
        statisticViewHeaderPanel.setVisible(true);
        setStatisticView(statisticView);
    }

    /**
     * Returns a fixed variant regardless of the shown statistic or game; the HOLDEM checks in
     * showFilteredHands depend on its game type.
     */
    public PokerVariables.GameVariant getGameVariant() {
        return PokerVariables.GameVariant.OTHER_VARIANT;
    }

    public StatisticViewHeaderPanel getStatisticViewHeaderPanel() {
        return statisticViewHeaderPanel;
    }

    public StatisticView getStatisticView() {
        return statisticView;
    }

    /**
     * Is the "Not done" view available for the statistic and the view
     */
    private boolean isNotDoneView(int viewType) {
        // Available only for the starting-hands view, or the list when opened under that mode,
        // with a statistic whose not-done cases exist, and never inside the HUD popup of the
        // profile panel.
        return (viewType == VIEW_STARTING_HANDS || (viewType == VIEW_HANDS_LIST && notDoneInList))
                && statisticView != null
                && StatisticUtils.hasNotDoneCases(statisticView.getStatistic())
                && !statisticViewChoosingPanel.getStatisticViewGlobalChoosingPanel().getProfilePanel().isInHudPopup();
    }

    /**
     * Is the "Not done" view currently active
     */
    public boolean isNotDone() {
        // A checked box has no effect in a view where the mode is unavailable, so callers can read
        // this without checking the view.
        return notDoneCheckBox.isSelected() && isNotDoneView(getViewType());
    }

    /**
     * Get the starting hands filter node with the "not dpone" filter if
     * necessary
     */
    private FilterNode getStartingHandsNode() {
        // Returns the shared node unchanged when the mode is off; otherwise a new node built from
        // it carries statistic_not_done, leaving the shared node without that filter.
        if (!isNotDone()) {
            return filterNode;
        }
        FilterNode node = new FilterNode(filterNode);
        node.setFilter("statistic_not_done", true);
        return node;
    }

    public void setStatisticView(StatisticView statisticView) {
        // The box is cleared only when both views exist and hold different statistic objects,
        // compared by reference.
        if (this.statisticView != null && statisticView != null && this.statisticView.getStatistic() != statisticView.getStatistic()) {
            notDoneCheckBox.setSelected(false);
        }
        this.statisticView = statisticView;
        // Chart views reload as they are; the list is rebuilt from the new statistic's base
        // filters, dropping any slice filter taken from the previous one.
        if (getViewType() != VIEW_HANDS_LIST) {
            setViewType(getViewType());
        } else {
            showFilteredHands(0, "", false);
        }
    }

    /**
     * Map from view constant to toggle, returned as the live map; the loading thread looks up the
     * toggle to select in it.
     */
    public HashMap<Integer, JHandToggleButton> getToggles() {
        return toggles;
    }

    public JPanel getTogglesPanel() {
        return togglesPanel;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public PokerGame getGame() {
        return game;
    }

    public void setGame(PokerGame game) {
        this.game = game;
    }

    public RoomVariables.RoomType getRoomType() {
        return roomType;
    }

    public void setRoomType(RoomVariables.RoomType roomType) {
        this.roomType = roomType;
    }

    /**
     * Hides the header as well; the next reload makes it visible again, and the next load replaces
     * this card.
     */
    public void showNoData() {
        contentCardLayout.show(contentPanel, "NODATA");

        statisticViewHeaderPanel.setVisible(false);
    }

    /**
     * Read by the starting-hands, positions, zones and opponent-amount views to decide whether
     * room-restricted data is hidden.
     */
    public boolean hideInfos() {
        return getStatisticViewChoosingPanel().getStatisticViewGlobalChoosingPanel().getProfilePanel().hideInfos();
    }
}
