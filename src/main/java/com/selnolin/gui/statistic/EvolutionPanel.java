/*
 * Shows results as cumulative line curves on a JIDE chart, one curve per result statistic, with
 * points grouped by a unit the user picks from a drop-down. reloadData bumps a reload counter,
 * shows the WAIT card, and queries the game or hand service on a worker thread. A result that
 * arrives after a newer reload has started is dropped. Otherwise the legend checkboxes, chart
 * models, axes and mouse listeners are rebuilt on the event thread. Checkbox toggles and group-by
 * picks write into the module's navigation node and call groupByChanged. Hovering fills an HTML
 * details text for the point under the cursor, and clicks on single sessions or hands open a game
 * view or the replayer.
 */
package com.selnolin.gui.statistic;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.axis.AxisPlacement;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.event.PointSelection;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.model.Highlightable;
import com.jidesoft.chart.render.DefaultBarRenderer;
import com.jidesoft.chart.render.DefaultLineRenderer;
import com.jidesoft.chart.render.DefaultPointRenderer;
import com.jidesoft.chart.render.SmoothLineRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.Category;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.Positionable;
import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.SimpleHandEvolutionTooltip;
import com.selnolin.gui.component.common.WaitPanel;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XRadioButtonMenuItem;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.replayer.ReplayerVariables;
import com.selnolin.gui.replayer.model.ReplayHandList;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.LogPokerHand;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.EvolutionResult;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.HorizontalLayout;

/**
 * Sub-module panel typed on TableContent. Its state (result, checkboxes, showResults, chart) is
 * written on the event thread during a reload and read by the mouse listeners that the same reload
 * installs.
 */
public class EvolutionPanel extends SubModule<TableContent> implements ResultsVariables, ReplayerVariables {

    /**
     * Passed to setAnimateOnShow each time createCharts builds a new chart.
     */
    private static final boolean ANIMATION = true;
    /**
     * Turns on the chart-wide shadow in createCharts and the per-model shadow for curves with
     * fewer than 50 points.
     */
    private static final boolean SHADOW = true;
    /**
     * Re-read from the "graphs.smooth" parameter (default true) at the start of each reload. It
     * picks a SmoothLineRenderer with smoothness 0.7 or a DefaultLineRenderer when the chart is
     * rebuilt.
     */
    private boolean SMOOTH = false;

    /** The reload index. */
    int reloadIndex = 0;
    /** The loading. */
    private boolean loading = false;
    /**
     * Latest query result, stored by the worker thread just before the event-thread rebuild is
     * queued. getIds falls back to an empty list while it is null, but getHeroIds reads it
     * directly, so hero ids are only valid once a reload has stored a result.
     */
    private EvolutionResult evolutionResult = null;
    // Panels / layouts
    /** The global card layout. */
    private final CardLayout globalCardLayout = new CardLayout();
    /** The global center panel. */
    private final JPanel globalCenterPanel = new JPanel(globalCardLayout);
    /** The details label. */
    private final JLabel detailsLabel = new JLabel();
    /** The graph global panel. */
    private final JPanel graphGlobalPanel = new JPanel(new BorderLayout(0, 0));
    /** The whole panel. */
    private final JPanel wholePanel = new JPanel(new BorderLayout(15, 5));
    /** The evolution chart. */
    protected Chart evolutionChart;
    /** The point renderer. */
    protected final DefaultPointRenderer pointRenderer = new DefaultPointRenderer();
    /** The check boxes. */
    List<JHandCheckBox> checkBoxes = new ArrayList<JHandCheckBox>();
    /** The values. */
    Hashtable<Integer, String> values = new Hashtable<Integer, String>();
    /** The show results. */
    final boolean[] showResults = new boolean[8];
    /** The y right axis. */
    NumericAxis yRightAxis = null;
    /** The bottom panel. */
    protected final JPanel bottomPanel;
    /** The grouping panel. */
    protected final JPanel groupingPanel;
    /** The group by drop down. */
    protected final XHandDropDownButton groupByDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
    /**
     * Pattern for the start date shown in a single-hand hover row, for example day, month,
     * two-digit year, then hours and minutes.
     */
    protected static SimpleDateFormat dfMin = new SimpleDateFormat("dd/MM/yy HH:mm");
    /**
     * Chooses the layout. When true, legends sit on the west and the group-by controls on the east
     * of one bottom strip. When false, the group-by row goes at the top and the legends are
     * centered in the bottom strip.
     */
    protected boolean modeSmall = false;
    /**
     * Emptied and refilled on every reload with one checkbox-and-legend pair per result statistic.
     */
    protected final JPanel legendsPanel;

    /**
     * Instantiates a new evolution panel.
     *
     * @param module the module
     * @param defaultGrouby the default grouby
     * @param modeSmall the mode small
     */
    public EvolutionPanel(Module module, int defaultGrouby, boolean modeSmall) {
        // Passes 3 to the SubModule constructor.
        super(module, 3);

        this.modeSmall = modeSmall;
        // Stored before initGroupByDropdown runs, because that method labels the button from
        // getSelectedGroupBy straight away.
        this.defaultGroupBy = defaultGrouby;

        initGroupByDropdown();

        // Draws point outlines in the panel background colour, one pixel wide, so neighbouring
        // markers stay visibly separate. Later reloads switch outlines off for long curves.
        pointRenderer.setOutlineColor(getBackground());
        pointRenderer.setAlwaysShowOutlines(true);
        pointRenderer.setOutlineWidth(1);
        // Must come before emptyDetails below, which sets the tooltip on evolutionChart and would
        // otherwise hit a null chart.
        createCharts();

        wholePanel.setOpaque(true);

        graphGlobalPanel.add(wholePanel, BorderLayout.CENTER);

        JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
        centerPanel.setOpaque(true);
        centerPanel.setBorder(getCenterBorder());

        centerPanel.add(graphGlobalPanel, BorderLayout.CENTER);

        // Cards are added in this order: DATA first, WAIT last. reloadData relies on
        // globalCardLayout.last to show the wait card and first to show the data, so swapping
        // these two lines would invert both.
        globalCenterPanel.add(centerPanel, "DATA");
        globalCenterPanel.add(new WaitPanel(), "WAIT");

        // Created before the branch because both layouts place it inside bottomPanel.
        legendsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
        add(globalCenterPanel, BorderLayout.CENTER);
        // The label is sized 250 by 200 with an empty titled border. Its HTML text is kept in step
        // with the chart tooltip by the hover listener.
        detailsLabel.setPreferredSize(new Dimension(250, 200));
        detailsLabel.setBorder(BorderFactory.createTitledBorder(""));
        emptyDetails();

        // Both branches assign groupingPanel and bottomPanel exactly once, as the final fields
        // require. They differ only in where the group-by controls and legends end up.
        if (modeSmall) {
            groupingPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            groupingPanel.setOpaque(false);

            bottomPanel = new JPanel(new BorderLayout(0, 0));
            bottomPanel.setOpaque(true);
            bottomPanel.setBackground(handButtonsColor);
            bottomPanel.setBorder(new EmptyBorder(6, 0, 6, 0));
            bottomPanel.add(legendsPanel, BorderLayout.WEST);
            bottomPanel.add(groupingPanel, BorderLayout.EAST);
            add(bottomPanel, BorderLayout.SOUTH);

            // Label text is the localized group-by caption padded with two leading spaces and
            // followed by " : ".
            groupingPanel.add(new JLabel("  " + I18NManager.getMessage("pagingtable.toolbar.group_by")
                    + " : "));
            groupingPanel.add(groupByDropDown.getComponent());
        } else {
            // In the full layout the grouping row is opaque and centered above the chart, while
            // the bottom strip holds only the legends.
            groupingPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            groupingPanel.setOpaque(true);
            JLabel groupingLabel;
            groupingLabel = new JLabel("  " + I18NManager.getMessage("pagingtable.toolbar.group_by") + " : ");
            groupingLabel.setHorizontalAlignment(SwingConstants.CENTER);
            groupingPanel.add(groupingLabel);
            groupingPanel.add(groupByDropDown.getComponent());
            add(groupingPanel, BorderLayout.NORTH);

            bottomPanel = new JPanel(new BorderLayout(0, 0));
            bottomPanel.setOpaque(true);
            bottomPanel.setBackground(handButtonsColor);
            bottomPanel.setBorder(new EmptyBorder(6, 0, 6, 0));
            bottomPanel.add(legendsPanel, BorderLayout.CENTER);
            add(bottomPanel, BorderLayout.SOUTH);
        }

        // Fixed button size. Its width is reused as the popup width when the popup is rebuilt.
        groupByDropDown.setPreferredSize(new Dimension(125, 35));
    }

    /**
     * Gets the graph global panel.
     *
     * @return the graph global panel
     */
    public JPanel getGraphGlobalPanel() {
        // Wraps wholePanel, which gets the freshly built chart at the end of every reload.
        return graphGlobalPanel;
    }

    /**
     * Gets the global center panel.
     *
     * @return the global center panel
     */
    public JPanel getGlobalCenterPanel() {
        // Card container holding the DATA and WAIT cards. It is also the source component of the
        // synthetic tooltip mouse events.
        return globalCenterPanel;
    }

    /**
     * Gets the grouping panel.
     *
     * @return the grouping panel
     */
    public JPanel getGroupingPanel() {
        // Holds the group-by caption and drop-down, placed north or inside the bottom strip
        // depending on modeSmall.
        return groupingPanel;
    }

    /**
     * Gets the bottom panel.
     *
     * @return the bottom panel
     */
    public JPanel getBottomPanel() {
        // Bottom strip painted in handButtonsColor with 6 pixels of vertical padding. It holds the
        // legends and, in small mode, the grouping controls.
        return bottomPanel;
    }

    /**
     * Inits the group by dropdown.
     */
    public void initGroupByDropdown() {

        // Initial caption comes from the localized unit key for the current group-by number. Each
        // reload sets it again from the number the result reports.
        groupByDropDown.setText(I18NManager.getMessage("x2.hands.results.unit2_type." + getSelectedGroupBy()));
        // The popup is rebuilt every time the button fires, so its choices follow the current tab
        // and selection. Each call of this method registers one more such listener; the
        // constructor calls it once.
        groupByDropDown.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Without clearing, items from earlier openings would pile up in the popup.
                groupByDropDown.getPopupMenu().removeAll();

                // A new group per opening makes the freshly built radio items mutually exclusive.
                final ButtonGroup group = new ButtonGroup();

                // Tab 2 offers unit 8 first, then units 3 to 7, which makes six items. Tab 3
                // offers units 1 to 7, which makes seven. Any other tab offers only unit 1.
                if (getTab() == 2) {
                    int unit = 8;
                    JRadioButtonMenuItem radio = new XRadioButtonMenuItem(I18NManager.getMessage("x2.hands.results.unit2_type." + 8), 8 == getSelectedGroupBy());
                    radio.setFocusPainted(false);
                    radio.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent arg0) {
                            // Each item records the choice locally, copies it into the module's
                            // global navigation node, and then calls groupByChanged so the node is
                            // re-applied with the new unit.
                            setSelectedGroupBy(8);
                            getModule().getGlobalNavigationNode().setGroupBy(getSelectedGroupBy());
                            groupByChanged();
                        }
                    });
                    groupByDropDown.getPopupMenu().add(radio);
                    group.add(radio);
                    // unit1 is a final copy of k so the anonymous listener captures the value of
                    // its own iteration rather than the loop variable.
                    for (int k = 3; k <= 7; k++) {
                        final int unit1 = k;
                        radio = new XRadioButtonMenuItem(I18NManager.getMessage("x2.hands.results.unit2_type." + k), unit1 == getSelectedGroupBy());
                        radio.setFocusPainted(false);
                        radio.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent arg0) {
                                setSelectedGroupBy(unit1);
                                getModule().getGlobalNavigationNode().setGroupBy(getSelectedGroupBy());
                                groupByChanged();
                            }
                        });
                        groupByDropDown.getPopupMenu().add(radio);
                        group.add(radio);
                    }
                } else if (getTab() == 3) {
                    // Same per-item wiring as above. The radio starts selected only for the unit
                    // that equals the current group-by.
                    for (int k = 1; k <= 7; k++) {
                        final int unit = k;
                        JRadioButtonMenuItem radio = new XRadioButtonMenuItem(I18NManager.getMessage("x2.hands.results.unit2_type." + k), unit == getSelectedGroupBy());
                        radio.setFocusPainted(false);
                        radio.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent arg0) {
                                setSelectedGroupBy(unit);
                                getModule().getGlobalNavigationNode().setGroupBy(getSelectedGroupBy());
                                groupByChanged();
                            }
                        });
                        groupByDropDown.getPopupMenu().add(radio);
                        group.add(radio);
                    }
                } else {
                    // Only unit 1 is offered here. Choosing it still goes through the node update
                    // and groupByChanged.
                    int unit = 1;
                    JRadioButtonMenuItem radio = new XRadioButtonMenuItem(I18NManager.getMessage("x2.hands.results.unit2_type." + 1), 1 == getSelectedGroupBy());
                    radio.setFocusPainted(false);
                    radio.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent arg0) {
                            setSelectedGroupBy(1);
                            getModule().getGlobalNavigationNode().setGroupBy(getSelectedGroupBy());
                            groupByChanged();
                        }
                    });
                    groupByDropDown.getPopupMenu().add(radio);
                    group.add(radio);
                }

                // Popup height is 25 pixels per item. For example, tab 2 has six items, giving 150
                // pixels, while tab 3 gives 175. The width matches the button's current width.
                groupByDropDown.getPopupMenu().setPreferredSize(
                        new Dimension(groupByDropDown.getSize().width, groupByDropDown.getPopupMenu()
                                .getComponentCount() * 25));
            }
        });

    }

    /**
     * Group by changed.
     */
    protected void groupByChanged() {
        // Hands the module's global navigation node back to the main panel with the flags true and
        // false. Subclasses may override this to react differently to group-by or curve changes.
        MainPanel.getMainPanel().setCurrentGlobalNavigationNode(getModule().getGlobalNavigationNode(), true, false);
    }

    /**
     * The Class SpecialPoint.
     */
    class SpecialPoint extends ChartPoint {

        /** The special string. */
        private final String specialString;

        /**
         * Instantiates a new special point.
         *
         * @param x the x
         * @param y the y
         * @param specialString the special string
         */
        public SpecialPoint(Positionable x, double y, String specialString) {
            // Positioned exactly like a plain ChartPoint. The extra string is only held for
            // getSpecialString.
            super(x, y);
            this.specialString = specialString;
        }

        /**
         * Gets the special string.
         *
         * @return the special string
         */
        public String getSpecialString() {
            // Returns the string given at construction, which may be null.
            return specialString;
        }
    }

    /** The tooltip mouse adpater. */
    private final MouseAdapter tooltipMouseAdpater = new MouseAdapter() {

        // Despite its name, this holds the shared tooltip initial delay read on mouse entry, so it
        // can be put back on exit.
        int defaultDismissTimeout = 0;

        @Override
        public void mouseEntered(MouseEvent me) {
            // ToolTipManager is a single shared instance, so the previous delay must be saved
            // before it is changed for the whole application.
            defaultDismissTimeout = ToolTipManager.sharedInstance().getInitialDelay();
            // Tooltips over the chart appear after 200 ms while the pointer is inside. mouseExited
            // restores the saved value.
            ToolTipManager.sharedInstance().setInitialDelay(200);
        }

        @Override
        public void mouseExited(MouseEvent me) {
            // If entry never fired, this restores 0, the field's starting value.
            ToolTipManager.sharedInstance().setInitialDelay(defaultDismissTimeout);
        }
    };

    /**
     * Creates the charts.
     */
    private void createCharts() {
        // A brand-new Chart replaces the field on every call: once in the constructor and once per
        // reload. The previous chart's models and drawables are cleared before the reload calls
        // this.
        evolutionChart = new Chart();

        evolutionChart.setShadowVisible(SHADOW);
        evolutionChart.setBarRenderer(new DefaultBarRenderer());
        evolutionChart.setPanelBackground(getEvolutionChartPaint());
        // A fully transparent chart background lets the panel background paint show behind the
        // plot area.
        evolutionChart.setChartBackground(new Color(0, 0, 0, 0));
        evolutionChart.setGridColor(new Color(61, 61, 61));
        evolutionChart.setVerticalGridLinesVisible(false);
        evolutionChart.setHorizontalGridLinesVisible(true);
        // Axis labels use a brightened variant of the inherited grey colour.
        evolutionChart.setLabelColor(greyColor.brighter());
        evolutionChart.setBorder(new EmptyBorder(10, 5, 7, 5));
        // Auto-ranging is on, but each reload installs explicit numeric y axes with padded bounds.
        evolutionChart.setAutoRanging(true);
        // All charts share this one point renderer. Its outline flag is therefore whatever the
        // last model configured in a reload left it as.
        evolutionChart.setPointRenderer(pointRenderer);
        evolutionChart.setAnimateOnShow(ANIMATION);
        // Adds the tooltip-delay adapter. A reload later strips every mouse listener from the new
        // chart, this adapter included.
        evolutionChart.addMouseListener(tooltipMouseAdpater);
    }

    /**
     * Gets the evolution chart paint.
     *
     * @return the evolution chart paint
     */
    protected Paint getEvolutionChartPaint() {
        // Solid dark grey by default. The return type is Paint so a subclass can supply a gradient
        // instead.
        return new Color(42, 42, 42);
    }

    /**
     * Gets the evolution chart.
     *
     * @return the evolution chart
     */
    public Chart getEvolutionChart() {
        // Returns the current chart. The reference changes on every reload, so callers should not
        // keep it.
        return evolutionChart;
    }

    /**
     * Sets the evolution chart.
     *
     * @param evolutionChart the new evolution chart
     */
    public void setEvolutionChart(Chart evolutionChart) {
        // A chart set here is replaced by the next createCharts call during reloadData.
        this.evolutionChart = evolutionChart;
    }

    /**
     * Gets the reload index.
     *
     * @return the reload index
     */
    public int getReloadIndex() {
        // Read by the worker thread to tell whether its result is still the latest request.
        return reloadIndex;
    }

    /**
     * Sets the reload index.
     *
     * @param reloadIndex the new reload index
     */
    public void setReloadIndex(int reloadIndex) {
        // reloadData increments this through the setter before starting each query.
        this.reloadIndex = reloadIndex;
    }

    /**
     * Gets the ids.
     *
     * @return the ids
     */
    private List<Integer> getIds() {
        // Row ids in the same order as the result keys. Chart index n maps to element n - 1
        // because index 0 is the synthetic origin point.
        return evolutionResult != null ? evolutionResult.getIds() : new ArrayList<Integer>();
    }

    /**
     * Gets the hero ids.
     *
     * @return the hero ids
     */
    public List<Integer> getHeroIds() {
        // Parallel to getIds, so the same n - 1 offset applies when looking up the hero id for a
        // point.
        return evolutionResult.getHeroIds();
    }

    /**
     * Checks if is loading.
     *
     * @return true, if is loading
     */
    public boolean isLoading() {
        // Plain flag for callers. Nothing in this panel sets it during a reload.
        return loading;
    }

    /**
     * Sets the loading.
     *
     * @param loading the new loading
     */
    public void setLoading(boolean loading) {
        // Only stores the flag. The card switch and reload counter are handled separately in
        // reloadData.
        this.loading = loading;
    }

    /**
     * Empty details.
     */
    // Misc
    private void emptyDetails() {
        // Restores the centered, localized placeholder. Clearing the tooltip text stops the chart
        // from showing stale HTML once the pointer leaves a point.
        detailsLabel.setVerticalAlignment(SwingConstants.CENTER);
        detailsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        detailsLabel.setText(I18NManager.getMessage("x2.hands.results.details"));

        evolutionChart.setToolTipText(null);
    }

    /** The Constant UNIT_TWINS. */
    private static final int[][] UNIT_TWINS = new int[][] { { 1, 7, 25 }, { 2, 8, 26 }, { 41, 42, 43 }, { 3, 9, 27 }, { 4, 10, 28 }, { 5, 11, 29 },
    { 6, 12 } };

    /**
     * Gets the unit twins.
     *
     * @param statId the stat id
     * @return the unit twins
     */
    private static List<Integer> getUnitTwins(int statId) {
        // Returns the other members of the first UNIT_TWINS group containing statId. For example,
        // 7 gives [1, 25], 12 gives [6], 41 gives [42, 43], and an id found in no group gives an
        // empty list. A checkbox toggle copies the same selection onto these twins.
        List<Integer> twins = new ArrayList<Integer>();
        for (int[] group : UNIT_TWINS) {
            for (int id : group) {
                if (id == statId) {
                    for (int twin : group) {
                        if (twin != statId) {
                            twins.add(twin);
                        }
                    }
                    // Returns on the first matching group, so an id listed in two groups would
                    // only get the twins from the earlier one.
                    return twins;
                }
            }
        }
        return twins;
    }

    /** The list of hands used to replay a clicked point. */
    private ReplayHandList monitor = null;

    /*
     * (non-Javadoc)
     * @see com.selnolin.gui.navigation.SubModule#reloadData()
     */
    @Override
    public void reloadData() {
        // Each reload takes a new number. A query that finishes after a later reload has bumped
        // the counter is discarded.
        setReloadIndex(getReloadIndex() + 1);
        final int reloadIndex = getReloadIndex();
        emptyDetails();
        // The smooth setting is read on the calling thread before the worker starts, so the
        // rebuild uses the value current at request time.
        SMOOTH = SelnolinApplication.getParametersService().getPropertyBoolean("graphs.smooth", true);
        // Shows the WAIT card, which is the last one added, until the rebuild switches back to
        // DATA.
        globalCardLayout.last(globalCenterPanel);

        // The service query runs off the event thread. Everything touching Swing is queued with
        // invokeLater further down.
        new Thread("evolutionPanel") {

            public void run() {

                // reloadIndex was captured at the request and is compared again after the query
                // returns.

                if (SelnolinApplication.getParametersService().getAllMyPseudos().size() == 0) {
                    // With an empty getAllMyPseudos list nothing is queried, and the WAIT card
                    // stays visible.
                    return;
                }
                if (!SelnolinApplication.getApplicationService().isInited()) {
                    // Same outcome when the application service is not yet initialized: no query,
                    // and the WAIT card stays.
                    return;
                }

                // The group-by requested now. The result reports the one actually used, which the
                // rebuild adopts.
                int selectedGroupBy = getSelectedGroupBy();
                EvolutionResult evolutionRes = null;
                int playerId = getPlayerId();
                // Tab 2 asks the game service. Other tabs ask the hand service, whose extra flag
                // is true when option 41, 42 or 43 is selected (each defaulting to false).
                if (getTab() == 2) {
                    evolutionRes = SelnolinApplication.getGameService().getEvolutionResult(getModuleInt(), getFilterNode(), playerId, selectedGroupBy);
                } else {
                    boolean lineEv = (getSelectedOption(41, false) || getSelectedOption(42, false) || getSelectedOption(
                            43, false));
                    evolutionRes = SelnolinApplication.getHandService().getEvolutionResult(getModuleInt(), getFilterNode(), playerId, selectedGroupBy, lineEv);
                }

                // Check if user didn't switch page
                if (reloadIndex != getReloadIndex()) {
                    // Example: reloads 1 and 2 start in quick succession. Worker 1 captured 1, the
                    // counter is now 2, so worker 1 returns here and only worker 2's result
                    // reaches the chart.
                    return;
                }

                // Stored on the panel before the rebuild is queued, so getIds and getHeroIds read
                // this result once the new listeners exist.
                final EvolutionResult evolutionResult = evolutionRes;
                EvolutionPanel.this.evolutionResult = evolutionResult;

                // The shared list, the toggles and the chart are rebuilt on the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                // The result's own group-by overrides the selection and the caption, keeping the
                // drop-down consistent with what was plotted.
                int selectedGroupBy = evolutionResult.getSelectedGroupBy();
                setSelectedGroupBy(selectedGroupBy);
                groupByDropDown.setText(I18NManager.getMessage("x2.hands.results.unit2_type." + selectedGroupBy));
                // Update model

                final List<ResultsStat> currentResultsStats = evolutionResult.getCurrentResultsStats();

                // Checkboxes are rebuilt in result order, so index i lines up with showResults[i],
                // legend entry i and column i of each value row.
                checkBoxes.clear();
                for (int i = 0; i < currentResultsStats.size(); i++) {
                    final int currentStat = i;
                    // Initial state comes from the saved option for the stat's id, with the stat's
                    // own default when nothing is saved.
                    final JHandCheckBox checkBox = new JHandCheckBox("", getSelectedOption(currentResultsStats.get(i).getId(), currentResultsStats.get(i).isDefaultValue()));
                    checkBox.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent arg0) {

                            // Make sur at least one stat is selected
                            boolean noOneIsSelected = true;
                            // Looks for any checked box. If the click just unchecked the last one,
                            // it is re-checked below so at least one curve always stays.
                            for (JHandCheckBox checkBox1 : checkBoxes) {
                                if (checkBox1.isSelected()) {
                                    noOneIsSelected = false;
                                    break;
                                }
                            }

                            // disable all
                            for (JHandCheckBox checkBox1 : checkBoxes) {
                                // Every checkbox is disabled until the next rebuild enables them
                                // again. This blocks further toggles while the re-applied node is
                                // pending.
                                checkBox1.setEnabled(false);
                            }

                            if (noOneIsSelected) {
                                checkBox.setSelected(true);
                            }
                            // Saves the new state under the stat's id and, through getUnitTwins,
                            // under each twin id, so the same curve stays chosen across related
                            // units.
                            setSelectedOption(currentResultsStats.get(currentStat).getId(), checkBox.isSelected());
                            for (int twin : getUnitTwins(currentResultsStats.get(currentStat).getId())) {
                                setSelectedOption(twin, checkBox.isSelected());
                            }

                            // Pushes all selected options into the navigation node before
                            // re-applying it, so the next query sees the change.
                            getModule().getGlobalNavigationNode().setOptions(getSelectedOptions());
                            groupByChanged();

                        }
                    });
                    // New boxes start disabled and are only enabled at the very end of the
                    // rebuild.
                    checkBox.setEnabled(false);
                    checkBoxes.add(checkBox);
                }

                groupByDropDown.setText(I18NManager.getMessage("x2.hands.results.unit2_type." + selectedGroupBy));
                // Legends from the previous result are removed before one entry per current stat
                // is added.
                legendsPanel.removeAll();
                legendsPanel.setOpaque(false);
                legendLabel.setHorizontalAlignment(SwingConstants.CENTER);

                for (int i = 0; i < currentResultsStats.size(); i++) {
                    ResultsStat resultStat = currentResultsStats.get(i);
                    // Legend entry built from the stat id, an empty text and the curve colour. Its
                    // value label is hidden because the values are shown in the hover details.
                    LegendItem item = new LegendItem(resultStat.getId(), "", resultStat.getColor());
                    item.getValueLabel().setVisible(false);
                    final int currentId = i;
                    // currentId is a final copy of the loop index for the listener.
                    item.addMouseListener(new MouseAdapter() {

                        @Override
                        public void mouseClicked(MouseEvent arg0) {
                            // Clicking the legend flips its checkbox, then runs that checkbox's
                            // first action listener directly with a null event. This reproduces a
                            // real checkbox click, including the at-least-one rule.
                            checkBoxes.get(currentId).setSelected(!checkBoxes.get(currentId).isSelected());
                            checkBoxes.get(currentId).getActionListeners()[0].actionPerformed(null);
                        }
                    });

                    // Checkbox and legend item sit side by side with no gap, as one legend entry.
                    JPanel panel = new JPanel(new HorizontalLayout(0));
                    panel.setOpaque(false);
                    panel.add(checkBoxes.get(currentId));
                    panel.add(item);
                    legendsPanel.add(panel);
                }

                // Three parallel lists indexed by row h: one float per stat in values, the
                // category label in keys, and the row's element count in the nb list.
                final List<Float[]> dataValues = evolutionResult.getValues();
                final List<String> keys = evolutionResult.getKeys();
                final List<Integer> nbHandsList = evolutionResult.getNbList();
                groupByDropDown.setText(I18NManager.getMessage("x2.hands.results.unit2_type." + selectedGroupBy));
                // Clears the old chart's content before createCharts swaps in a new Chart. The old
                // component is removed from wholePanel further down.
                evolutionChart.clearHighlights();
                evolutionChart.removeModels();
                evolutionChart.removeDrawables();
                createCharts();

                // Categories are added in key order, giving one x position per row after the
                // synthetic "0".
                final CategoryRange<String> stringRange = new CategoryRange<String>();
                final CategoryAxis<String> stringAxis = new CategoryAxis<String>(stringRange);
                evolutionChart.setXAxis(stringAxis);
                // Visibility of the x axis follows areAxisVisible, as do both y axes.
                evolutionChart.getXAxis().setVisible(areAxisVisible());

                if (SMOOTH) {
                    SmoothLineRenderer lineRenderer = new SmoothLineRenderer(evolutionChart);
                    lineRenderer.setSmoothness(0.7);
                    evolutionChart.setLineRenderer(lineRenderer);
                } else {
                    DefaultLineRenderer lineRenderer = new DefaultLineRenderer(evolutionChart);
                    evolutionChart.setLineRenderer(lineRenderer);
                }
                // Passed to the chart's lazy-rendering threshold of 500.
                evolutionChart.setLazyRenderingThreshold(500);

                // One model per stat id. Stats sharing an id would share one model. Highlights use
                // the same keys but exist only for results of at most 100 rows.
                HashMap<Integer, DefaultChartModel> models = new HashMap<Integer, DefaultChartModel>();
                final HashMap<Integer, Highlight> highlights = new HashMap<Integer, Highlight>();

                for (int i = 0; i < currentResultsStats.size(); i++) {
                    ResultsStat stat = currentResultsStats.get(i);
                    DefaultChartModel model = new DefaultChartModel();
                    models.put(stat.getId(), model);
                }

                // netGains holds running totals per stat. points holds a copy of those totals for
                // the current row, which becomes the y value added to each curve.
                float[] netGains = new float[currentResultsStats.size()];
                float[] points = new float[currentResultsStats.size()];
                // Both bounds start at 0, so the y range always contains zero even when every
                // total is positive or every total is negative.
                float min = 0;
                float max = 0;

                int nbElements = 0;

                // With no keys the chart is attached and the DATA card shown at once with a count
                // of 0. The steps below still run and produce charts holding only the origin
                // point.
                if (keys.size() == 0) {
                    wholePanel.add(evolutionChart, BorderLayout.CENTER);
                    updateNbElements(0);
                    globalCardLayout.first(globalCenterPanel);
                }

                // SETUP SELECTED RESULTS BEFORE CALCING
                for (int i = 0; i < currentResultsStats.size(); i++) {
                    // showResults has 8 slots, so the stat list must hold at most 8 entries. It is
                    // filled before any points are added so that hidden curves get no points.
                    checkBoxes.get(i).setSelected(getSelectedOption(currentResultsStats.get(i).getId(), currentResultsStats.get(i).isDefaultValue()));
                    showResults[i] = checkBoxes.get(i).isSelected();
                }

                // Every shown curve starts at category "0" with y = 0. This origin sits at index
                // 0, so row h lands at index h + 1, which is why the listeners use pointIndex - 1.
                Category<String> num0 = new Category<String>("0");
                stringRange.add(num0);
                for (int i = 0; i < currentResultsStats.size(); i++) {
                    if (showResults[i]) {
                        models.get(currentResultsStats.get(i).getId()).addPoint(num0, 0d);
                    }
                }

                int nb = 0;
                int nbErrors = 0;

                for (int h = 0; h < keys.size(); h++) {
                    String key = keys.get(h);

                    // nb counts rows attempted, including rows that fail below. It is used only in
                    // the error line.
                    nb++;

                    try {
                        // Adds this row's element count to the total shown by updateNbElements.
                        nbElements += nbHandsList.get(h);

                        // Add curves
                        for (int i = 0; i < currentResultsStats.size(); i++) {
                            // Accumulates the row into the running totals. Example: stat 0 values
                            // 2, then -1, then 4 give plotted points 2, 1, 5.
                            netGains[i] += dataValues.get(h)[i];
                        }
                        // Set y values to be added to serie
                        for (int i = 0; i < currentResultsStats.size(); i++) {
                            points[i] = netGains[i];
                        }

                        Category<String> num = new Category<String>(key);
                        // The category is added to the range before points are attached to it.
                        stringRange.add(num);

                        // Add points to models
                        if (num.getRange()
                                != null) {
                            for (int i = 0; i < currentResultsStats.size(); i++) {
                                if (showResults[i]) {
                                    models.get(currentResultsStats.get(i).getId()).addPoint(num, points[i]);
                                }
                            }
                        }
                        // Only shown curves widen the y range, so a hidden curve with large totals
                        // does not flatten the visible ones.
                        for (int i = 0; i < currentResultsStats.size(); i++) {
                            if (showResults[i]) {
                                float point = points[i];
                                if (point > max) {
                                    max = point;
                                }
                                if (point < min) {
                                    min = point;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A bad row is counted, logged with its key and skipped. Later rows still
                        // accumulate on top of whatever totals were reached.
                        nbErrors++;
                        e.printStackTrace();
                        System.err.println("key:" + key + ", nb=" + nb + ", errors=" + nbErrors + ", error=" + e.getMessage());
                        continue;
                    }
                }

                // The total is the sum of the nb list over rows that did not fail before their
                // count was added.
                updateNbElements(nbElements);

                try {
                    // values maps every stat index, shown or not, to its final cumulative total
                    // formatted with the unit string.
                    values.clear();
                    for (int i = 0; i < currentResultsStats.size(); i++) {
                        if (showResults[i]) {
                            float point = points[i];
                            if (point > max) {
                                max = point;
                            }
                            if (point < min) {
                                min = point;
                            }
                        }
                        values.put(i, SelnolinUtils.getDecimalFloat(points[i]) + getMoneyModeString());
                    }
                    // Display graph
                    wholePanel.removeAll();
                    wholePanel.doLayout();
                    wholePanel.revalidate();
                    wholePanel.repaint();

                    // Pads both ends by 10 percent. Example: min -20 and max 50 give an axis from
                    // -22 to 55. All-zero totals give 0 to 0.
                    final NumericAxis yAxis = new NumericAxis(min * 1.1d, max * 1.1d);
                    yAxis.setPlacement(AxisPlacement.LEADING);

                    // Set format for popups
                    String strFormat = "###,###,###,###,###,###";
                    int nbDecimals = 2;
                    if (nbDecimals > 0) {
                        strFormat += ".";
                        for (int k = 0; k < nbDecimals; k++) {
                            strFormat += "#";
                        }
                    }
                    DecimalFormat format = new DecimalFormat(strFormat);
                    // Labels carry an explicit sign and the unit string. Example: 1234.5 in bb
                    // mode renders as +1,234.5 followed by " bb".
                    format.setNegativePrefix("-");
                    format.setNegativeSuffix(getMoneyModeString() + "");
                    format.setPositivePrefix("+");
                    format.setPositiveSuffix(getMoneyModeString() + "");
                    yAxis.setNumberFormat(format);

                    evolutionChart.setYAxis(yAxis);
                    evolutionChart.getYAxis()
                            .setVisible(areAxisVisible());

                    // A second axis on the trailing side repeats the same range and format, so
                    // values can be read from either edge.
                    final NumericAxis yRightAxis = new NumericAxis(min * 1.1d, max * 1.1d);
                    yRightAxis.setPlacement(AxisPlacement.TRAILING);
                    yRightAxis.setNumberFormat(format);
                    evolutionChart.addYAxis(yRightAxis);
                    yRightAxis.setVisible(areAxisVisible());
                } catch (Exception e) {
                    // Axis setup failures are logged, and the rebuild continues with the models.
                    SelnolinUtils.error(e.getMessage(), e);
                }

                // Clears the models again before adding them, in reverse stat order, so the first
                // stat's model is the last one added.
                evolutionChart.removeModels();
                // / setup models
                for (int i = currentResultsStats.size() - 1; i >= 0; i--) {
                    ResultsStat resultsStat = currentResultsStats.get(i);
                    DefaultChartModel currentModel = models.get(resultsStat.getId());

                    // The JIDE ChartStyle constructor takes colour, points-visible and
                    // lines-visible. Points are switched on right after.
                    ChartStyle modelStyle = new ChartStyle(resultsStat.getColor(), false, true);

                    // Line & points style
                    modelStyle.setPointsVisible(true);
                    modelStyle.setLineWidth(1);
                    // Vertical gradient fill from y = 0 to y = 250 pixels, running from the stat's
                    // fill colour to its end colour.
                    modelStyle.setLineFill(new LinearGradientPaint(0, 0, 0, 250, new float[] { 0f, 1f }, new Color[] { resultsStat.getFillColor(),
                                resultsStat.getFillEndColor() }));

                    // The highlight style copies the line width and fill and only enlarges the
                    // points to 14.
                    ChartStyle selectionStyle = new ChartStyle(resultsStat.getColor(), false, true);
                    selectionStyle.setPointsVisible(true);
                    selectionStyle.setLineWidth(modelStyle.getLineWidth());
                    selectionStyle.setLineFill(modelStyle.getLineFill());
                    selectionStyle.setPointSize(14);

                    // For more than 100 rows no highlight is registered. The hover listener then
                    // sets null highlights, so nothing is emphasized.
                    if (dataValues.size() <= 100) {
                        Highlight selectionHighlight = new Highlight("" + resultsStat.getId());
                        evolutionChart.setHighlightStyle(selectionHighlight, selectionStyle);
                        highlights.put(resultsStat.getId(), selectionHighlight);
                    }

                    try {
                        // Add model with current style
                        evolutionChart.addModel(currentModel, modelStyle);
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                        SelnolinUtils.error("ERROR ON MODEL OF " + resultsStat.getId());
                    }

                    // Point counts include the origin. Example: 49 keys give 50 points, so that
                    // curve loses its markers and shadow. Because the loop ends at index 0, the
                    // first stat decides the shared renderer's outline flag.
                    if (currentModel.getPointCount() < 50) {
                        evolutionChart.setShadowVisible(currentModel, SHADOW);
                        modelStyle.setPointSize(10);
                        pointRenderer.setAlwaysShowOutlines(true);
                    } else {
                        modelStyle.setPointsVisible(false);
                        evolutionChart.setShadowVisible(currentModel, false);
                        modelStyle.setPointSize(0);
                        pointRenderer.setAlwaysShowOutlines(false);
                    }
                }

                // Clears all listeners from the new chart so repeated reloads cannot stack
                // handlers. This also removes tooltipMouseAdpater, which createCharts had just
                // added.
                for (MouseMotionListener listener : evolutionChart.getMouseMotionListeners()) {
                    evolutionChart.removeMouseMotionListener(listener);
                }
                for (MouseListener listener : evolutionChart.getMouseListeners()) {
                    evolutionChart.removeMouseListener(listener);
                }

                // Total element count captured for the click handler. Clicks do nothing when it is
                // above 1000.
                final int nb2 = nbElements;
                MouseListener mouseListener = new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        Point p = evt.getPoint();
                        if (nb2 <= 1000) {
                            // The nearest point of the nearest curve. Index 0 is the synthetic
                            // origin, so only indices above 0 map to a row.
                            int pointIndex = evolutionChart.nearestPoint(p, evolutionChart.nearestModel(p)).getIndex();
                            if (pointIndex > 0) {
                                // In tab 2 with unit 8 each row is one session: its id and hero id
                                // fetch the game, which opens in the game window.
                                if (getTab() == 2 && getSelectedGroupBy() == 8) {
                                    int sessionId = getIds().get(pointIndex - 1);
                                    int heroId = getHeroIds().get(pointIndex - 1);
                                    PokerGame game = SelnolinApplication.getGameService().getGame(sessionId, heroId, getModuleInt());
                                    SelnolinWindow.getWindow().openGame(game, getPlayerId(), SelnolinWindow.getWindow(), 6);
                                } else if (getTab() == 3 && getSelectedGroupBy() == 1) {

                                    // In tab 3 with unit 1 each row is one hand. The replay list
                                    // built at the end of the rebuild is positioned on this row
                                    // before replaying.
                                    int handId = getIds().get(pointIndex - 1);
                                    int heroId = getHeroIds().get(pointIndex - 1);
                                    SimplePokerHand hand = SelnolinApplication.getHandService().getSimpleHandSummary(handId, heroId, getModuleInt(), true);

                                    monitor.setCurrentHandIndex(pointIndex - 1);
                                    hand.setMonitor(monitor);

                                    MainPanel.replay(hand.getMonitor());
                                }
                            }
                        }
                    }

                    @Override
                    public void mouseExited(MouseEvent evt) {
                        // Leaving the chart resets the details text and clears the tooltip.
                        emptyDetails();
                    }
                };
                evolutionChart.addMouseListener(mouseListener);

                MouseMotionListener listener = new MouseMotionListener() {

                    // Remembers the highlighted point per stat id so the next move can clear
                    // exactly those highlights.
                    private final HashMap<Integer, Chartable> selectedModelsPoints = new HashMap<Integer, Chartable>();

                    public void mouseDragged(MouseEvent e) {
                    }

                    public void mouseMoved(MouseEvent evt) {
                        try {
                            Point p = evt.getPoint();
                            int pointIndex = -1;

                            // Clears the highlights from the previous move for every shown curve,
                            // then forgets them.
                            for (int index = 0; index < currentResultsStats.size(); index++) {
                                if (showResults[index]) {
                                    int statId = currentResultsStats.get(index).getId();
                                    Chartable selectedPoint = selectedModelsPoints.get(statId);
                                    if (selectedPoint != null) {
                                        Highlightable h = (Highlightable) selectedPoint;
                                        h.setHighlight(null);
                                    }
                                }
                            }
                            selectedModelsPoints.clear();
                            // First tries the point nearest the nearest curve.
                            pointIndex = evolutionChart.nearestPoint(p, evolutionChart.nearestModel(p)).getIndex();
                            // Manage corner cases : select the "index" only if touched with
                            // the mouse
                            if (pointIndex == -1) {
                                // When that yields -1, the first shown curve that has any nearest
                                // point supplies the index.
                                for (int index = 0; index < currentResultsStats.size(); index++) {
                                    if (showResults[index]) {
                                        int statId = currentResultsStats.get(index).getId();
                                        DefaultChartModel model = (DefaultChartModel) models.get(statId);
                                        PointSelection point = evolutionChart.nearestPoint(p, model);
                                        if (point != null) {
                                            if (pointIndex == -1) {
                                                pointIndex = evolutionChart.nearestPoint(p, model).getIndex();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // Every shown curve holds the origin plus one point per successful
                            // row, so one index picks the same category on all of them. Each such
                            // point is highlighted and remembered.
                            for (int index = 0; index < currentResultsStats.size(); index++) {
                                if (showResults[index]) {
                                    int statId = currentResultsStats.get(index).getId();
                                    DefaultChartModel model = (DefaultChartModel) models.get(statId);
                                    Chartable selectedPoint = model.getPoint(pointIndex);
                                    if (selectedPoint != null) {
                                        Highlightable h = (Highlightable) selectedPoint;
                                        h.setHighlight(highlights.get(statId));
                                    }
                                    selectedModelsPoints.put(statId, selectedPoint);
                                }
                            }

                            // Details are built only for a real index. Index 0, the origin, gets
                            // just the summary section.
                            if (pointIndex >= 0) {
                                // Display details
                                String str = "<html><table>";
                                if (getTab() == 2 && getSelectedGroupBy() == 8) {
                                    // Per-point lookups are skipped when the result holds more
                                    // than 1000 ids, which avoids a service call for every move
                                    // over large results.
                                    if (pointIndex > 0 && getIds().size() <= 1000) {
                                        int sessionId = getIds().get(pointIndex - 1);
                                        int heroId = getHeroIds().get(pointIndex - 1);
                                        // The game is fetched again on every mouse move over a
                                        // session point. Nothing is cached here.
                                        PokerGame game = SelnolinApplication.getGameService().getGame(sessionId, heroId, getModuleInt());
                                        // Session type 2 gets a header with half of getBbCashGame,
                                        // a slash, then getBbCashGame. Example: 0.5 gives 0.25/0.5
                                        // followed by the unit.
                                        if (game.getSessionType() == 2) {
                                            str += "<tr><td colspan=2 bgcolor=\"#000000\">" + game.getName() + " - ";
                                            str += SelnolinUtils.getDecimalFloat(game.getBbCashGame() / 2f, 2);
                                            str += "" + "/" + "";
                                            str += SelnolinUtils.getDecimalFloat(game.getBbCashGame(), 2) + " "
                                                    + getMoneyModeString() + "</td></tr>";
                                            for (int index = 0; index < currentResultsStats.size(); index++) {
                                                ResultsStat r = currentResultsStats.get(index);
                                                if (showResults[index]) {
                                                    int stat = r.getId();
                                                    String st = I18NManager.getMessage("x2.hands.results.stat."
                                                            + stat) + " : ";
                                                    String val = "";
                                                    // A stat id with no case leaves val empty, so its
                                                    // row shows only the unit string.
                                                    switch (stat) {
                                                        case 14:
                                                            val = SelnolinUtils.getSignedDecimalFloat(game.getHero()
                                                                    .getNetGain(game), 2);
                                                            break;
                                                        case 15:
                                                            val = SelnolinUtils.getSignedDecimalFloat(game.getHero()
                                                                    .getNetChipsEV(), 2);
                                                            break;
                                                        case 18:
                                                            val = SelnolinUtils.getSignedDecimalFloat(game.getHero()
                                                                    .getNetChipsVsHero(), 2);
                                                            break;
                                                        case 19:
                                                            val = SelnolinUtils.getDecimalFloat(game.getRake(), 2);
                                                            break;
                                                        case 21:
                                                            // Cost is the absolute raw value of this stat in the
                                                            // row. For real money with a known non-zero
                                                            // conversion rate it is divided by that rate.
                                                            // Example: 20 at rate 2 shows 10.
                                                            float cost = Math.abs(dataValues.get(pointIndex - 1)[index]);
                                                            Float r1 = SelnolinApplication.getParametersService()
                                                                    .getConversions().get(game.getCurrency() + "_"
                                                                    + SelnolinApplication.getParametersService()
                                                                    .getReferenceCurrency());
                                                            if (game.getCurrency().isRealMoney()
                                                                    && (r1 != null && r1 != 0)) {
                                                                cost = cost / r1;
                                                            }
                                                            val = SelnolinUtils.getDecimalFloat(cost, 2);
                                                            break;
                                                        case 30:
                                                            val = SelnolinUtils.getDecimalFloat(game.getRake(), 2);
                                                            break;
                                                    }
                                                    String valueText = val + " "
                                                            + getMoneyModeString() + "";
                                                    str += "<tr><td nowrap" + " width=150>" + st
                                                            + "</td><td nowrap" + " width=100%>" + valueText + "</td></tr>";
                                                }
                                            }
                                        } else {
                                            // All other session types get a header with the game
                                            // name only.
                                            str += "<tr><td colspan=2 bgcolor=\"#000000\">" + game.getName() + "</td></tr>";
                                            for (int index = 0; index < currentResultsStats.size(); index++) {
                                                ResultsStat r = currentResultsStats.get(index);
                                                if (showResults[index]) {
                                                    int stat = r.getId();
                                                    String st = I18NManager.getMessage("x2.hands.results.stat."
                                                            + stat) + " : ";
                                                    String val = "";
                                                    switch (stat) {
                                                        case 19:
                                                            val = SelnolinUtils.getDecimalFloat(game.getRake(), 2);
                                                            break;
                                                        case 20:
                                                            // Case 20 reads column 2 of the row and case 22
                                                            // reads column 0, whatever the stat's own index is.
                                                            val = SelnolinUtils.getDecimalFloat(dataValues.get(pointIndex - 1)[2], 2);
                                                            break;
                                                        case 22:
                                                            val = SelnolinUtils.getSignedDecimalFloat(dataValues.get(pointIndex - 1)[0], 2);
                                                            break;
                                                        case 21:
                                                            // A zero buy-in in play money shows the localized
                                                            // currency text. With rake, the text is buy-in minus
                                                            // rake, a plus sign, then the rake: 11 with rake 1
                                                            // gives 10+1.
                                                            if (game.getBuyInWithRake() == 0f && game.getCurrency() == PokerVariables.Currency.PLAYMONEY) {
                                                                val += I18NManager.getMessage("currency.-2");
                                                            } else if (game.getRake() > 0f) {
                                                                val += SelnolinUtils.getDecimalFloat(game.getBuyInWithRake() - game.getRake(), 2) + "+"
                                                                        + SelnolinUtils.getDecimalFloat(game.getRake(), 2);
                                                            } else {
                                                                val += SelnolinUtils.getDecimalFloat(game.getBuyInWithRake(), 2);
                                                            }

                                                            // Rebuys add the count times the rebuy price, or
                                                            // times the buy-in when the rebuy price is 0.
                                                            int nbRebuysAddons = game.getHero().getNbRebuys();
                                                            if (nbRebuysAddons > 0) {
                                                                if (game.getRebuy() == 0f) {
                                                                    val += "&nbsp; + " + nbRebuysAddons + "x"
                                                                            + SelnolinUtils.getDecimalFloat(game.getBuyInWithRake());
                                                                } else {
                                                                    val += "&nbsp; + " + nbRebuysAddons + "x"
                                                                            + SelnolinUtils.getDecimalFloat(game.getRebuy());
                                                                }
                                                            }
                                                            break;
                                                        case 30:
                                                            val = SelnolinUtils.getDecimalFloat(game.getRake(), 2);
                                                            break;
                                                    }
                                                    String valueText = val + " "
                                                            + getMoneyModeString() + "";
                                                    str += "<tr><td nowrap" + " width=150>" + st
                                                            + "</td><td nowrap" + " width=100%>" + valueText + "</td></tr>";
                                                }
                                            }
                                        }
                                    }
                                } else if (getTab() == 3 && getSelectedGroupBy() == 1) {

                                    if (pointIndex > 0 && getIds().size() <= 1000) {
                                        int handId = getIds().get(pointIndex - 1);
                                        // The tooltip data is cached by hand id, so moving within
                                        // the same hand makes no new service call.
                                        if (currentHandTooltip == null || currentHandTooltip.getId() != handId) {
                                            int playerId = getHeroIds().get(pointIndex - 1);
                                            // The first argument is true when the hero id is 0.
                                            // Otherwise it is whether that id is in
                                            // getAllMyPseudos.
                                            currentHandTooltip = SelnolinApplication.getHandService().getHandEvolutionTooltip(playerId == 0 ? true : SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId), getModuleInt(), handId);
                                            currentHandTooltip.setId(handId);
                                        }

                                        String name = (String) keys.get(pointIndex - 1);
                                        str += "<tr><td>" + name + " - ";
                                        // Card text has its square brackets stripped and is
                                        // followed by a dash separator.
                                        if (currentHandTooltip.getPlayerCards() != null) {
                                            str += LogPokerHand.getCardsText(currentHandTooltip.getPlayerCards(),
                                                    2).replace("[", "").replace("]", "")
                                                    + " - ";
                                        }
                                        str += I18NManager.getMessage("filter.navigation.position.btn" + "." + currentHandTooltip.getPlayerPosition()) + "</tr></table></td>";
                                        // The session row shows the session name and the start
                                        // date formatted with dfMin.
                                        str += "<tr><td colspan=2 bgcolor=\"#000000\">" + currentHandTooltip.getSessionName() + " - " + dfMin.format(currentHandTooltip.getStartDate()) + "</td></tr>";
                                        for (int index = 0; index < currentResultsStats.size(); index++) {
                                            ResultsStat r = currentResultsStats.get(index);
                                            if (showResults[index]) {
                                                int stat = r.getId();
                                                String st = I18NManager.getMessage("x2.hands.results.stat."
                                                        + stat);
                                                st += " : ";
                                                String val = "";
                                                switch (stat) {
                                                    // Cases 1 to 6 show values to one decimal. Cases 3
                                                    // and 4 split the amount won by isPlayerAtShowDown:
                                                    // 3 keeps it only at showdown, 4 only otherwise.
                                                    case 1:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.getBb_won(), 1);
                                                        break;
                                                    case 2:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.getBb_won_ev(), 1);
                                                        break;
                                                    case 3:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.isPlayerAtShowDown() ? currentHandTooltip.getBb_won()
                                                                : 0f, 1);
                                                        break;
                                                    case 4:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.isPlayerAtShowDown() ? 0f : currentHandTooltip.getBb_won(), 1);
                                                        break;
                                                    case 5:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.getBb_won_vshero(), 1);
                                                        break;
                                                    case 6:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.getPlayerRake(), 1);
                                                        break;
                                                    case 7:
                                                        // Cases 7 to 12 repeat those values multiplied by
                                                        // the big blind, keeping the same showdown split.
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.getBb_won()
                                                                * currentHandTooltip.getBigBlind());
                                                        break;
                                                    case 8:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.getBb_won_ev()
                                                                * currentHandTooltip.getBigBlind());
                                                        break;
                                                    case 9:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.isPlayerAtShowDown() ? currentHandTooltip.getBb_won()
                                                                * currentHandTooltip.getBigBlind() : 0f);
                                                        break;
                                                    case 10:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.isPlayerAtShowDown() ? 0f : currentHandTooltip.getBb_won()
                                                                * currentHandTooltip.getBigBlind());
                                                        break;
                                                    case 11:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.getBb_won_vshero()
                                                                * currentHandTooltip.getBigBlind());
                                                        break;
                                                    case 12:
                                                        val = SelnolinUtils.getDecimalFloat(currentHandTooltip.getPlayerRake()
                                                                * currentHandTooltip.getBigBlind());
                                                        break;
                                                    case 25:
                                                        // Cases 25 to 29 show the same products through the
                                                        // shortcut number format.
                                                        val = SelnolinUtils.getNumberWithShortcuts(currentHandTooltip.getBb_won()
                                                                * currentHandTooltip.getBigBlind());
                                                        break;
                                                    case 26:
                                                        val = SelnolinUtils.getNumberWithShortcuts(currentHandTooltip.getBb_won_ev()
                                                                * currentHandTooltip.getBigBlind());
                                                        break;
                                                    case 27:
                                                        val = SelnolinUtils.getNumberWithShortcuts(currentHandTooltip.isPlayerAtShowDown() ? currentHandTooltip.getBb_won()
                                                                * currentHandTooltip.getBigBlind() : 0f);
                                                        break;
                                                    case 28:
                                                        val = SelnolinUtils.getNumberWithShortcuts(currentHandTooltip.isPlayerAtShowDown() ? 0f : currentHandTooltip.getBb_won()
                                                                * currentHandTooltip.getBigBlind());
                                                        break;
                                                    case 29:
                                                        val = SelnolinUtils.getNumberWithShortcuts(currentHandTooltip.getBb_won_vshero()
                                                                * currentHandTooltip.getBigBlind());
                                                        break;
                                                    case 41:
                                                        // Cases 41 to 43 show this stat's raw column of the
                                                        // row with one decimal, the default format, and the
                                                        // shortcut format respectively.
                                                        val = SelnolinUtils.getDecimalFloat(dataValues.get(pointIndex - 1)[index], 1);
                                                        break;
                                                    case 42:
                                                        val = SelnolinUtils.getDecimalFloat(dataValues.get(pointIndex - 1)[index]);
                                                        break;
                                                    case 43:
                                                        val = SelnolinUtils.getNumberWithShortcuts(dataValues.get(pointIndex - 1)[index]);
                                                        break;
                                                }
                                                String valueText = val + " "
                                                        + getMoneyModeString() + "";
                                                str += "<tr><td nowrap" + " width=150>" + st
                                                        + "</td><td nowrap" + " width=100%>" + valueText + "</td></tr>";
                                            }
                                        }
                                    }
                                } else {
                                    // Any other tab and unit combination shows the row's key as
                                    // header, then each shown stat's raw row value with a sign.
                                    if (pointIndex > 0) {
                                        String s = (String) keys.get(pointIndex - 1);
                                        str += "<tr><td bgcolor=\"#000000\" colspan=2 nowrap>" + s + "</td></tr>";
                                        for (int index = 0; index < currentResultsStats.size(); index++) {
                                            ResultsStat r = currentResultsStats.get(index);
                                            if (showResults[index]) {
                                                int stat = r.getId();
                                                String st = I18NManager.getMessage("x2.hands.results.stat."
                                                        + stat);
                                                st += " : ";
                                                String val = SelnolinUtils.getSignedDecimalFloat(dataValues.get(pointIndex
                                                        - 1)[index])
                                                        + " "
                                                        + getMoneyModeString() + "";
                                                str += "<tr><td nowrap>" + st + "</td><td nowrap>" + val
                                                        + "</td></tr>";
                                            }
                                        }
                                    }
                                }

                                // The summary shows each shown curve's cumulative y at the
                                // highlighted point, as remembered in selectedModelsPoints.
                                str += "<tr><td bgcolor=\"#000000\" colspan=2 nowrap>" + I18NManager.getMessage("x2.hands.results.tooltip.summary") + "</td></tr>";
                                for (int index = 0; index < currentResultsStats.size(); index++) {
                                    ResultsStat r = currentResultsStats.get(index);
                                    if (showResults[index]) {
                                        int stat = r.getId();
                                        String st = I18NManager.getMessage("x2.hands.results.tooltip." + stat);
                                        st += " : ";
                                        String val = SelnolinUtils.getSignedDecimalFloat(selectedModelsPoints.get(stat).getY().position()) + " "
                                                + getMoneyModeString() + "";
                                        str += "<tr><td nowrap>" + st + "</td><td nowrap>" + val
                                                + "</td></tr>";
                                    }
                                }
                                str += "</table></html>";

                                // Left alignment suits the table. The same HTML also becomes the
                                // chart tooltip.
                                detailsLabel.setVerticalAlignment(SwingConstants.CENTER);
                                detailsLabel.setHorizontalAlignment(SwingConstants.LEFT);
                                detailsLabel.setText(str.toString());
                                evolutionChart.setToolTipText(str);
                            } else {
                                emptyDetails();
                            }

                            evolutionChart.repaint();
                            // Sends a synthetic move at the same coordinates to the shared
                            // ToolTipManager, so the visible tooltip refreshes with the new text
                            // without waiting for another move.
                            ToolTipManager.sharedInstance().mouseMoved(
                                    new MouseEvent(globalCenterPanel, -1, System.currentTimeMillis(), 0, evt.getX(), evt.getY(),
                                    evt.getLocationOnScreen().x, evt.getLocationOnScreen().y, 0, false, 0));

                        } catch (Exception e) {
                            // Any failure while building details is logged, so a bad row cannot
                            // break hovering for the rest of the chart.
                            SelnolinUtils.error("Error moving mouse", e);
                        }
                    }
                };
                evolutionChart.addMouseMotionListener(listener);

                // The new chart goes into the emptied wholePanel, and the DATA card (the first
                // one) replaces the wait card.
                wholePanel.add(evolutionChart, BorderLayout.CENTER);

                globalCardLayout.first(globalCenterPanel);

                // Revalidate
                wholePanel.doLayout();
                wholePanel.revalidate();
                wholePanel.repaint();

                // Prepare the replay list when points are single hands
                if (getTab() == 3 && getSelectedGroupBy() == 1) {
                    // Replay list for the current filter, sorted by start_date ascending. The
                    // click handler positions it at pointIndex - 1.
                    monitor = new ReplayHandList(getFilterNode(), SelnolinApplication.getHandRepository().getCurrentSession(), "start_date", "asc");
                }

                // Lays out the whole sub-module again, since the legend and grouping rows changed
                // as well.
                doLayout();
                revalidate();
                repaint();

                // Re-enables every checkbox last, once the chart, listeners and replay list are in
                // place.
                for (JHandCheckBox checkBox : checkBoxes) {
                    checkBox.setEnabled(true);
                }
                }
                });

            }
        }.start();
    }

    /** The current hand tooltip. */
    private SimpleHandEvolutionTooltip currentHandTooltip = null;

    /**
     * Gets the money mode string.
     *
     * @return the money mode string
     */
    public String getMoneyModeString() {
        // Tab 2 always uses the currency text. Tab 3 uses it for module 2 when isHandCashMoney
        // holds, and nothing for module 1 when isHandMttChips holds. Every other case returns "
        // bb" with its leading space.
        if (getTab() == 2) {
            return SelnolinApplication.getParametersService().getCurrencyText();
        } else if (getTab() == 3 && getModuleInt() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) {
            return SelnolinApplication.getParametersService().getCurrencyText();
        } else if (getTab() == 3 && getModuleInt() == 1 && SelnolinApplication.getParametersService().isHandMttChips()) {
            return "";
        } else {
            return " bb";
        }
    }

    /*
     * (non-Javadoc)
     * @see com.selnolin.gui.navigation.SubModule#getOtherPanels()
     */
    @Override
    public JPanel getOtherPanels() {
        // This sub-module supplies no extra panels.
        return null;
    }

    /** The legend label. */
    private final JLabel legendLabel = new JLabel("    " + I18NManager.getMessage("x2.hands.results.curves") + " : ");

    /**
     * Gets the legend label.
     *
     * @return the legend label
     */
    public JLabel getLegendLabel() {
        // The label gets its alignment during each reload.
        return legendLabel;
    }

    /*
     * (non-Javadoc)
     * @see com.selnolin.gui.navigation.SubModule#getNbElementsLabelText(int)
     */
    @Override
    public String getNbElementsLabelText(int nb) {
        // Only module 2 at unit 1 uses the "_secondary" labels. Example: tab 3, module 2,
        // sub-module 4, count 5 looks up "tabs.3.2.4.nbelements_secondary" and falls back to
        // "submodule.nbelements" when it is missing.
        if (getModuleInt() == 2 && getSelectedGroupBy() == 1) {
            if (nb > 1) {
                if (I18NManager.containsMessage("tabs." + getTab() + "." + getModuleInt() + "." + getSubModuleInt() + ".nbelements_secondary")) {
                    return I18NManager.getMessage("tabs." + getTab() + "." + getModuleInt() + "." + getSubModuleInt() + ".nbelements_secondary");
                } else {
                    return I18NManager.getMessage("submodule.nbelements");
                }
            } else {
                // A count of 0 or 1 uses the singular key, with "submodule.element" as fallback.
                if (I18NManager.containsMessage("tabs." + getTab() + "." + getModuleInt() + "." + getSubModuleInt() + ".element_secondary")) {
                    return I18NManager.getMessage("tabs." + getTab() + "." + getModuleInt() + "." + getSubModuleInt() + ".element_secondary");
                } else {
                    return I18NManager.getMessage("submodule.element");
                }
            }
        } else {
            // Every other module and unit uses the inherited wording.
            return super.getNbElementsLabelText(nb);
        }
    }

    /**
     * Gets the legends panel.
     *
     * @return the legends panel
     */
    public JPanel getLegendsPanel() {
        // Returns the legend container that reloadData refills.
        return legendsPanel;
    }

    /**
     * Are axis visible.
     *
     * @return true, if successful
     */
    protected boolean areAxisVisible() {
        // Shared switch for the x axis and both y axes. A subclass can override it to hide them
        // all.
        return true;
    }

    /**
     * Gets the center border.
     *
     * @return the center border
     */
    protected Border getCenterBorder() {
        // 15 pixels of space on the left, right and bottom, and none on top.
        return new EmptyBorder(0, 15, 15, 15);
    }

}
