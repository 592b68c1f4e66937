/*
 * Renders each cell of a hand-results table from a HandResult row, and builds the same values as
 * plain text. getTableCellRendererComponent finds the enclosing PagingTable and maps the view
 * column to its PagingColumn. The column name then picks the drawing: a hand count, a win rate, a
 * signed value with a sign icon, a percentage of the total, or a row title. The title is decoded
 * from the row's filter type and integer or float index. getTableCellRendererText repeats that
 * dispatch and appends raw values to a string. The shared state is the owning panel's module
 * number, which picks money mode, and the two totals that callers set before rendering.
 */
package com.selnolin.gui.hand.result;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.statistic.PieChartInfos;
import com.selnolin.gui.statistic.view.HandsStatisticPieChart;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.HoleCards;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.PseudoAlias;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.hand.common.HandZones;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

/**
 * Builds a fresh component on every call instead of reusing one label. Selection and row colours
 * are therefore read at paint time from values captured in each anonymous component.
 */
public class HandResultCellRenderer implements TableCellRenderer, FilterVariables {

    public static SimpleDateFormat dfSchedule = new SimpleDateFormat("HH:mm");

    /**
     * These keys are compared with PagingColumn.getName() to choose a branch. Any column whose
     * name matches none of them gets an empty label from the fall-through at the end of the
     * renderer.
     */
    public static final String titleColumn = "hands.results.column.name";

    /**
     * Selects the share column: the row's hand count as a percentage of the value given to
     * setTotal.
     */
    public static final String PERCENTAGE_COLUMN_NAME = "hands.results.column.percentage";

    public static final String nbhandsColumn = "hands.results.column.nbhands";

    public static final String won_Column = "hands.results.column.win";

    public static final String bb_Column = "hands.results.column.bb100";

    public static final String bb_ev_Column = "hands.results.column.bb100ev";

    public static final String bb_sd_Column = "hands.results.column.bb100sd";

    public static final String bb_wsd_Column = "hands.results.column.bb100wsd";

    public static final String bb_vsHero_Column = "hands.results.column.bb100vsHero";

    public static final String bb_vsHeroEv_Column = "hands.results.column.bb100vsHeroEv";

    public static final String bb_lineEv_Column = "hands.results.column.bb100lineEv";

    public static final String ev_chips_Column = "hands.results.column.evChips";

    public static final String ev_chips_conv_Column = "hands.results.column.evChipsConv";

    public static final String rakeColumn = "hands.results.column.rake";

    public static final String totalRakeColumn = "hands.results.column.rake.total";

    /**
     * These formatters are static, so every renderer instance and every call shares them. dfDay
     * and dfMonth have fixed patterns; dfWeek's pattern is looked up once, when the class loads.
     */
    protected static SimpleDateFormat dfDay = new SimpleDateFormat("EEE dd MMM yyyy");

    /**
     * The week pattern comes from the message bundle, so it follows the locale that is active when
     * the class is first loaded, not when a cell is drawn.
     */
    protected static SimpleDateFormat dfWeek = new SimpleDateFormat(I18NManager.getMessage("result.df.week"));

    protected static SimpleDateFormat dfMonth = new SimpleDateFormat("MMMM yyyy");

    /**
     * Denominator for the percentage column, in hands. Set it with setTotal before the table
     * paints; the division is done in float, so a zero here does not throw.
     */
    private int total = 0;

    /**
     * Denominator for the converted EV-chips column. That column shows "-" while this is not
     * positive.
     */
    private int totalSessions = 0;

    /**
     * The panel's getModuleInt() decides money mode, picks the MTT-style or currency formatting in
     * getLabelMoney, and is the session type passed to the limits configuration.
     */
    private final HandResultPanel resultsPanel;

    public HandResultCellRenderer(HandResultPanel resultsPanel) {
        this.resultsPanel = resultsPanel;
    }

    /**
     * Chooses the output by the column's model name, not its view position. Every path returns a
     * JLabel except the hole-cards case, which returns a JPanel built by getCardsPanel.
     */
    @Override
    public Component getTableCellRendererComponent(

    JTable table,

    Object value,

    final boolean isSelected,

    boolean hasFocus,

    final int row,

    int column) {

        // The cast sits outside the try block, so a value that is not a HandResult throws
        // ClassCastException to the table instead of being logged.
        final HandResult result = (HandResult) value;
        // Money mode stays false for any module other than 1 or 2, so those modules always show
        // the per-100-big-blind values.
        boolean moneyMode = false;
        if (this.resultsPanel.getModuleInt() == 2) {
            moneyMode = SelnolinApplication.getParametersService().isHandCashMoney();
        }
        if (this.resultsPanel.getModuleInt() == 1) {
            moneyMode = SelnolinApplication.getParametersService().isHandMttChips();
        }

        // isOpaque is forced to true so that JLabel paints the background at all. Overriding
        // getBackground and getForeground means the colours follow the captured isSelected flag,
        // not anything set on the label later.
        final JLabel editor = new JLabel() {
            @Override
            public boolean isOpaque() {
                return true;
            }

            @Override
            public Color getBackground() {
                if (isSelected) {
                    return ColorVariables.selectedLineColor;
                }
                if (row % 2 == 0) {
                    return ColorVariables.notSelectedLineColor;
                }
                return ColorVariables.notSelectedLineColor;
            }

            @Override
            public Color getForeground() {
                if (isSelected) {
                    return Color.WHITE;
                }
                if (row % 2 == 0) {
                    return Color.WHITE;
                }
                return Color.WHITE;
            }
        };
        // Defaults for numeric cells: left-aligned, with the icon before the text. Branches that
        // need centring or right alignment override this.
        editor.setHorizontalAlignment(SwingConstants.LEFT);
        editor.setHorizontalTextPosition(SwingConstants.RIGHT);

        try {
            // Walks up the Swing hierarchy from the table until it reaches a PagingTable. If there
            // is no such ancestor, getParent reaches null and the exception lands in the catch
            // below, leaving the blank label.
            Container parent = table.getParent();
            while (!(parent instanceof PagingTable<?>)) {
                parent = parent.getParent();
            }
            @SuppressWarnings("unchecked")
            PagingTable<TableContent> pagingTable = (PagingTable<TableContent>) parent;
            // Converts the view index to the model index, so reordered or hidden columns still
            // find the right PagingColumn in getColumnsIdentifiers().
            column = ((JXTable) table).getColumnExt(column).getModelIndex();

            // The hand count is centred and returned straight away, so it skips the sign-icon
            // formatting the money and bb columns get.
            if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(nbhandsColumn)) {
                editor.setText(result.getNbHands() + "");
                editor.setHorizontalAlignment(SwingConstants.CENTER);
                // Rows with filter type 44 and index 0 are drawn in italic. This check is repeated
                // on each branch that returns the editor itself, but not on the getLabel or
                // getLabelMoney returns.
                if (result.getFilterType() == 44 && result.getIndexInt() == 0) {
                    editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
                }
                return editor;

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(won_Column)) {
                // A win of -1 is shown as "-"; any other value is shown with a percent sign, for
                // example 55 becomes "55%".
                int win = result.getWin();
                if (win == -1) {
                    editor.setText("-");
                } else {
                    editor.setText(win + "%");
                }
                editor.setHorizontalAlignment(SwingConstants.CENTER);
                if (result.getFilterType() == 44 && result.getIndexInt() == 0) {
                    editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
                }
                return editor;

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_Column)) {

                // In money mode the absolute amount goes through getLabelMoney with the currency
                // text; otherwise the per-100 value goes through getLabel. Both need at least one
                // hand.
                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        return getLabelMoney(editor, result.getNbBB(), SelnolinApplication.getParametersService()
                                .getCurrencyText());
                    } else {
                        // With no hands the branch does not return. Control leaves the if chain
                        // and reaches the italic check and return at the end of the method.
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                } else {
                    if (result.getNbHands() > 0) {
                        return getLabel(editor, result.getBb100());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_ev_Column)) {

                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        return getLabelMoney(editor, result.getNbBBev(), SelnolinApplication.getParametersService()
                                .getCurrencyText());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                } else {
                    if (result.getNbHands() > 0) {
                        return getLabel(editor, result.getBb100ev());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_sd_Column)) {

                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        return getLabelMoney(editor, result.getNbBBsd(), SelnolinApplication.getParametersService()
                                .getCurrencyText());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                } else {
                    if (result.getNbHands() > 0) {
                        return getLabel(editor, result.getBb100sd());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_wsd_Column)) {

                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        return getLabelMoney(editor, result.getNbBBwsd(), SelnolinApplication.getParametersService()
                                .getCurrencyText());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                } else {
                    if (result.getNbHands() > 0) {
                        return getLabel(editor, result.getBb100wsd());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_vsHero_Column)) {

                if (moneyMode) {
                    // The versus-hero columns also show "-" for rows flagged as hero data, even
                    // when the row has hands.
                    if (result.getNbHands() > 0 && !result.isHeroData()) {
                        return getLabelMoney(editor, result.getNbBBvsHero(), SelnolinApplication.getParametersService()
                                .getCurrencyText());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                } else {
                    if (result.getNbHands() > 0 && !result.isHeroData()) {
                        return getLabel(editor, result.getBb100vsHero());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_vsHeroEv_Column)) {

                if (moneyMode) {
                    if (result.getNbHands() > 0 && !result.isHeroData()) {
                        return getLabelMoney(editor, result.getNbBBvsHeroEv(), SelnolinApplication
                                .getParametersService().getCurrencyText());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                } else {
                    if (result.getNbHands() > 0 && !result.isHeroData()) {
                        return getLabel(editor, result.getBb100vsHeroEv());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_lineEv_Column)) {

                // Here the hand-count test wraps the mode test, unlike the columns above. The
                // result is the same: "-" without hands, otherwise money or per-100.
                if (result.getNbHands() > 0) {
                    if (moneyMode) {
                        return getLabelMoney(editor, result.getNbBBLineEv(), SelnolinApplication.getParametersService()
                                .getCurrencyText());
                    } else {
                        return getLabel(editor, result.getBb100LineEv());
                    }
                } else {
                    editor.setHorizontalAlignment(SwingConstants.CENTER);
                    editor.setText("-");
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(rakeColumn)) {

                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        return getLabelMoney(editor, result.getNbBBRake(), SelnolinApplication.getParametersService()
                                .getCurrencyText());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                } else {
                    if (result.getNbHands() > 0) {
                        return getLabel(editor, result.getBbRake());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(totalRakeColumn)) {

                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        return getLabelMoney(editor, result.getNbBBTotalRake(), SelnolinApplication
                                .getParametersService().getCurrencyText());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                } else {
                    if (result.getNbHands() > 0) {
                        return getLabel(editor, result.getBbTotalRake());
                    } else {
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                        editor.setText("-");
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(ev_chips_Column)) {

                if (result.getNbHands() > 0) {
                    // Average per session of the row itself: getEvChips divided by the row's
                    // getSessions. For example 300 over 4 gives 75. Decimals come from the evChips
                    // display property.
                    return getLabel(editor, result.getEvChips() / result.getSessions(), getEvChipsDecimals());
                } else {
                    editor.setHorizontalAlignment(SwingConstants.CENTER);
                    editor.setText("-");
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(ev_chips_conv_Column)) {

                // Same numerator but divided by the table-wide session total from
                // setTotalSessions. For example 300 chips over a total of 12 sessions gives 25.
                if (result.getNbHands() > 0 && getTotalSessions() > 0) {
                    return getLabel(editor, result.getEvChips() / getTotalSessions(), getEvChipsDecimals());
                } else {
                    editor.setHorizontalAlignment(SwingConstants.CENTER);
                    editor.setText("-");
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(PERCENTAGE_COLUMN_NAME)) {

                // Share of hands with two decimals. For example 25 hands with a total of 200 gives
                // 25 * 100 / 200 = 12.5, shown as "12.5 %".
                editor.setText("" + SelnolinUtils.getDecimalFloat(result.getNbHands() * 100f / getTotal(), 2) + " "
                        + "%");
                editor.setHorizontalAlignment(SwingConstants.CENTER);
                if (result.getFilterType() == 44 && result.getIndexInt() == 0) {
                    editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
                }
                return editor;

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(titleColumn)) {

                // Title cells align right with text before the icon, and a 5-pixel left inset.
                // Several cases below replace this border with a coloured right stripe.
                editor.setHorizontalAlignment(SwingConstants.RIGHT);
                editor.setHorizontalTextPosition(SwingConstants.LEFT);

                editor.setBorder(new EmptyBorder(0, 5, 0, 0));

                // Negative filter types are time buckets whose integer index packs a date. Each is
                // decoded into a Calendar at midnight and formatted. Every negative type also gets
                // filteredIcon.
                if (result.getFilterType() < 0) {
                    String text;
                    switch (result.getFilterType()) {
                    case -2:
                        // Week index layout: year * 100 + week number, so the last two digits are
                        // the week and the rest is the year.
                        int week = result.getIndexInt() % 100;
                        int year = result.getIndexInt() / 100;
                        Calendar calWeek = Calendar.getInstance();
                        calWeek.set(Calendar.YEAR, year);
                        calWeek.set(Calendar.WEEK_OF_YEAR, week);
                        // After year and week are set, the day is forced to Monday, so the label
                        // shows that week's Monday under the default Calendar's week rules. Time
                        // fields are zeroed so only the date part matters.
                        calWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        calWeek.set(Calendar.HOUR_OF_DAY, 0);
                        calWeek.set(Calendar.MINUTE, 0);
                        calWeek.set(Calendar.SECOND, 0);
                        calWeek.set(Calendar.MILLISECOND, 0);
                        text = dfWeek.format(calWeek.getTime());
                        break;

                    case -1:
                        // Day index layout: year * 10000 + month * 100 + day. Two modulo-100 steps
                        // peel off the day and then the month.
                        int day = result.getIndexInt() % 100;
                        int month = (result.getIndexInt() / 100) % 100;
                        year = result.getIndexInt() / 10000;
                        Calendar calDay = Calendar.getInstance();
                        calDay.set(Calendar.YEAR, year);
                        // Calendar months are zero-based, so the stored month number, which runs
                        // from 1, is reduced by one.
                        calDay.set(Calendar.MONTH, month - 1);
                        calDay.set(Calendar.DAY_OF_MONTH, day);
                        calDay.set(Calendar.HOUR_OF_DAY, 0);
                        calDay.set(Calendar.MINUTE, 0);
                        calDay.set(Calendar.SECOND, 0);
                        calDay.set(Calendar.MILLISECOND, 0);
                        text = dfDay.format(calDay.getTime());
                        break;

                    case -3:
                        // Month index layout: year * 100 + month. The day is pinned to 1 so
                        // dfMonth formats a valid date.
                        month = result.getIndexInt() % 100;
                        year = result.getIndexInt() / 100;
                        Calendar calMonth = Calendar.getInstance();
                        calMonth.set(Calendar.YEAR, year);
                        calMonth.set(Calendar.MONTH, month - 1);
                        calMonth.set(Calendar.DAY_OF_MONTH, 1);
                        calMonth.set(Calendar.HOUR_OF_DAY, 0);
                        calMonth.set(Calendar.MINUTE, 0);
                        calMonth.set(Calendar.SECOND, 0);
                        calMonth.set(Calendar.MILLISECOND, 0);
                        text = dfMonth.format(calMonth.getTime());
                        break;

                    default:
                        // Any other negative type shows the raw index number.
                        text = result.getIndexInt() + "";
                        break;
                    }
                    editor.setText(text);
                    editor.setIcon(filteredIcon);

                } else {

                    // Non-negative filter types each decode the index in their own way. A type not
                    // listed here leaves the title text empty.
                    switch (result.getFilterType()) {
                    case 20:
                        // The index is a level, resolved through the limits configuration for this
                        // panel's module number and followed by the currency text.
                        editor.setText(SelnolinApplication.getGameService()
                                .getLimitsconfiguration(getSessionType()).getLevelName(result.getIndexInt())
                                + " "
                                + SelnolinApplication.getParametersService().getCurrencyText());
                        break;

                    case 4:
                        // Indices below 100 name a starting-hand group. From 100 upward the index
                        // minus 100 picks a message key, so 105 uses "filter.startinghand.plo.5".
                        if (result.getIndexInt() < 100) {
                            editor.setText(StartingHandGroups.getName(result.getIndexInt()) + "  ");
                            String filterName = "";
                            PieChartInfos infoHands = new PieChartInfos(4, filterName, filterName,
                                    HandsStatisticPieChart.FAMILY_STARTINGHANDS_RANKS);
                            Color color = StartingHandGroups.getColor(result.getIndexInt(),
                                    infoHands.getColor(result.getIndexInt()));
                            // A MatteBorder of 15 pixels on the right only draws a coloured stripe
                            // at the cell's right edge. StartingHandGroups.getColor receives the
                            // pie-chart colour for the same index as its second argument.
                            editor.setBorder(new MatteBorder(0, 0, 0, 15, color));
                        } else {
                            // This branch adds omahaHandsIcon and takes the stripe colour from the
                            // pie-chart palette at the shifted index, not from StartingHandGroups.
                            editor.setText(I18NManager.getMessage("filter.startinghand.plo."
                                    + (result.getIndexInt() - 100))
                                    + "  ");
                            editor.setIcon(omahaHandsIcon);
                            String filterName = "";
                            PieChartInfos infoHands = new PieChartInfos(4, filterName, filterName,
                                    HandsStatisticPieChart.FAMILY_STARTINGHANDS_RANKS);
                            Color color = infoHands.getColor(result.getIndexInt() - 100);
                            editor.setBorder(new MatteBorder(0, 0, 0, 15, color));
                        }

                        break;

                    case 19:
                        // Three ranges for this type: the UNKNOWN_HAND constant gets the
                        // unknown-family text; below 1000 the index is a hole-card value; from
                        // 1000 up, index minus 1000 picks a message key, so 1003 uses
                        // "filter.startinghand.plo.3".
                        if (result.getIndexInt() == StartingHandGroups.UNKNOWN_HAND) {
                            editor.setText(getUnknownHandsText() + "  ");
                            String filterName = "";
                            PieChartInfos infoHands = new PieChartInfos(4, filterName, filterName,
                                    HandsStatisticPieChart.FAMILY_STARTINGHANDS_RANKS);
                            editor.setBorder(new MatteBorder(0, 0, 0, 15, infoHands
                                    .getColor(StartingHandRank.UNKWOWN_FOLD.getId())));
                        } else {
                            if (result.getIndexInt() < 1000) {
                                // Returns a separate panel instead of the editor label, so none of
                                // the label's settings, including the italic rule, apply to
                                // hole-card cells.
                                return getCardsPanel(SelnolinApplication.getGameService().getNewHoleCards(
                                        result.getIndexInt()), isSelected, row, table);
                            } else {
                                // The text position is reset to RIGHT here because the title
                                // branch earlier set it to LEFT; this puts the Omaha icon before
                                // the text.
                                editor.setText(I18NManager.getMessage("filter.startinghand.plo."
                                        + (result.getIndexInt() - 1000))
                                        + "  ");
                                editor.setIcon(omahaHandsIcon);
                                editor.setHorizontalTextPosition(SwingConstants.RIGHT);
                                String filterName = "";
                                PieChartInfos infoHands = new PieChartInfos(4, filterName, filterName,
                                        HandsStatisticPieChart.FAMILY_STARTINGHANDS_RANKS);
                                Color color = infoHands.getColor(result.getIndexInt() - 1000);
                                editor.setBorder(new MatteBorder(0, 0, 0, 15, color));
                            }
                        }
                        break;

                    case 3:
                        // The zone label depends on both the index and the row's group-by text;
                        // see getZoneLabel.
                        editor.setText(getZoneLabel(result));
                        break;

                    case 40:
                        editor.setText(I18NManager.getMessage("tabs.mypoker.filters.game.specialty."
                                + result.getIndexInt()));
                        // Icon paths are built from the index, so each value needs a matching
                        // image resource; the label text comes from the message bundle with the
                        // same number.
                        editor.setIcon(XImageIcon.getIcon(new String("/images/sessions/specialty/"
                                + result.getIndexInt() + ".png")));
                        break;

                    case 1:
                        editor.setText(I18NManager.getMessage("hands.columns.position." + result.getIndexInt()));
                        break;

                    case 2:
                        editor.setText(I18NManager.getMessage("tabs.mypoker.filters.hands.players." + result.getIndexInt()));
                        break;

                    case 41:
                        // The index packs two values: position key = index / 1000, player-count
                        // key = index % 1000 - 1. For example 3005 gives position 3 and players
                        // key 4.
                        editor.setText(I18NManager.getMessage("hands.columns.position." + result.getIndexInt() / 1000)
                                + " - "
                                + I18NManager.getMessage("tabs.mypoker.filters.hands.players."
                                        + (result.getIndexInt() % 1000 - 1)));
                        break;

                    case 29:
                        // The index is a player id. Both the pseudo and the icon come from the
                        // returned PokerPlayer.
                        PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(result.getIndexInt());
                        editor.setText(player.getPseudo());
                        editor.setIcon(player.getIcon());
                        break;

                    case 44:
                        // An alias with id 0 is shown as "-". Other aliases get an "@" prefix. The
                        // same index-0 rows are later set in italic.
                        PseudoAlias alias = SelnolinApplication.getPlayerService().getAlias(result.getIndexInt());
                        if (alias.getId() == 0) {
                            editor.setText("-");
                        } else {
                            editor.setText("@" + alias.getPseudo());
                        }
                        break;

                    case 5:
                        editor.setText(I18NManager.getMessage("hands.repartition.invest." + result.getIndexInt()));
                        break;

                    case 36:
                        // Category text gets trailing spaces as a gap before the 15-pixel coloured
                        // stripe from getCategoryColor.
                        editor.setText(getCategoryText(result.getIndexInt()) + "   ");
                        editor.setBorder(new MatteBorder(0, 0, 0, 15, getCategoryColor(result.getIndexInt())));
                        break;

                    case 45:
                        // Zero shows "-". Any other index is shown as a big-blind count, for
                        // example 40 becomes "40 bb".
                        if (result.getIndexInt() == 0) {
                            editor.setText("-");
                        } else {
                            editor.setText(result.getIndexInt() + " bb");
                        }
                        break;

                    case 38:
                        String text2 = "";
                        boolean empty = false;
                        // A float with no fractional part is printed through the integer index, so
                        // 12.0 prints as "12" rather than "12.0". A fraction such as 12.5 prints
                        // the float itself.
                        if (result.getIndexFloat() % 1 == 0) {
                            text2 = String.valueOf(result.getIndexInt());
                            if (result.getIndexInt() == 0) {
                                empty = true;
                            }
                        } else {
                            text2 = String.valueOf(result.getIndexFloat());
                            if (result.getIndexFloat() == 0) {
                                empty = true;
                            }
                        }
                        // A zero amount shows the unknown prize-pool message instead of "0" plus
                        // currency. The icon is set either way.
                        if (!empty) {
                            editor.setText(text2 + " " + SelnolinApplication.getParametersService().getCurrencyText());
                        } else {
                            editor.setText(I18NManager.getMessage("filter.navigation.prizepool.unknown"));
                        }
                        editor.setIcon(filteredIcon);
                        break;

                    case 43:
                        editor.setText(I18NManager.getMessage("sites." + result.getIndexInt() + ".name"));
                        editor.setIcon(XImageIcon.getIcon(new String("/images/sites/icons/" + result.getIndexInt()
                                + ".png")));
                        break;

                    case 30:
                        editor.setIcon(XImageIcon.getIcon(new String("/images/sessions/schedules/"
                                + result.getIndexInt() + ".png")));
                        editor.setText(I18NManager.getMessage("legend.session.schedules." + result.getIndexInt()));
                        break;

                    case 50:
                        // The index is shown after a literal "L", for example 3 becomes "L3".
                        editor.setText("L" + result.getIndexInt());
                        break;

                    case 46:
                        // Text comes from SimplePokerGame.getSpinXText applied to the float index,
                        // not the integer one.
                        editor.setText(SimplePokerGame.getSpinXText(result.getIndexFloat()));
                        editor.setIcon(filteredIcon);
                        break;

                    case 31:
                        int hour = result.getIndexInt();
                        editor.setText(I18NManager.getMessage("filter.hour.btn." + hour));
                        int schedule;
                        // Hours map to four schedule icons: 5–10 gives 1, 11–16 gives 2, 17–22
                        // gives 3, and the rest, 23 through 4, give 4. For example hour 14 uses
                        // schedule icon 2.
                        if (hour >= 5 && hour <= 10) {
                            schedule = 1;
                        } else if (hour >= 11 && hour <= 16) {
                            schedule = 2;
                        } else if (hour >= 17 && hour <= 22) {
                            schedule = 3;
                        } else {
                            schedule = 4;
                        }
                        editor.setIcon(XImageIcon.getIcon(new String("/images/sessions/schedules/" + schedule + ".png")));
                        break;

                    case 32:
                        // The index picks a day message key; the cell also gets filteredIcon.
                        editor.setText(I18NManager.getMessage("filter.day." + result.getIndexInt()));
                        editor.setIcon(filteredIcon);
                        break;

                    case 8:
                    case 10:
                    case 12:
                    case 14:
                        // These four filter types share one rendering: the index is a statistic id
                        // used as a message-key suffix.
                        editor.setText(I18NManager.getMessage("statistics." + result.getIndexInt()));
                        if (result.getIndexInt() > 0) {
                            // A tooltip with the statistic's name and description, split by an
                            // HTML line break, is added only for positive ids.
                            editor.setToolTipText("<html>"
                                    + I18NManager.getMessage("statistics.name." + result.getIndexInt()) + "<br>"
                                    + I18NManager.getMessage("statistics.description." + result.getIndexInt()) + "</html>");

                        }
                        break;

                    case 52:
                        // Zero shows the unknown-level message; otherwise the level label is
                        // followed by the number.
                        editor.setText(result.getIndexInt() == 0 ? I18NManager.getMessage("hands.repartition.level.unknown")
                                : I18NManager.getMessage("hands.columns.level") + " " + result.getIndexInt());
                        break;

                    case 33:
                        editor.setText(I18NManager.getMessage("handsresult.percentage." + result.getIndexInt()));
                        break;

                    // Unlisted positive types keep empty text, but the alignment and 5-pixel
                    // border set above still apply.
                    default:
                        break;
                    }
                }
                // Title cells return here and never reach the shared italic check at the end of
                // the method.
                if (result.getFilterType() == 44 && result.getIndexInt() == 0) {
                    editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
                }
                return editor;
            }

        } catch (Exception e) {
            // Any exception in the lookups or formatting is logged. The method then continues past
            // the try and returns the label in whatever state it reached.
            SelnolinUtils.error(e.getMessage(), e);
        }

        // Reached by the "-" branches, by value branches that did not return, and after a caught
        // exception; the italic rule is applied again here.
        if (result.getFilterType() == 44 && result.getIndexInt() == 0) {
            editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
        }
        return editor;
    }

    /**
     * Sign decides the icon: ok for positive, nok for negative, disabled for zero. Module 1 uses
     * the shortcut number format without currency and shows zero as "0". Other modules print two
     * decimals followed by the currency text.
     */
    private JLabel getLabelMoney(JLabel editor, float result, String currencyText) {
        // Only positive values get an explicit "+"; negatives carry their own minus sign from the
        // formatter.
        if (this.resultsPanel.getModuleInt() == 1) {
            if (result > 0) {
                editor.setIcon(GENERAL_OK_ICON);
                editor.setText("+" + SelnolinUtils.getNumberWithShortcutsMTT(result));
            } else if (result < 0) {
                editor.setIcon(GENERAL_NOK_ICON);
                editor.setText(SelnolinUtils.getNumberWithShortcutsMTT(result));
            } else {
                editor.setIcon(GENERAL_DISABLED_ICON);
                editor.setText("0");
            }
        } else {
            if (result > 0) {
                editor.setIcon(GENERAL_OK_ICON);
                editor.setText("+" + SelnolinUtils.getDecimalFloat(result, 2) + " " + currencyText);
            } else if (result < 0) {
                editor.setIcon(GENERAL_NOK_ICON);
                editor.setText(SelnolinUtils.getDecimalFloat(result, 2) + " " + currencyText);
            } else {
                editor.setIcon(GENERAL_DISABLED_ICON);
                editor.setText(SelnolinUtils.getDecimalFloat(result, 2) + " " + currencyText);
            }
        }
        return editor;
    }

    /**
     * Number of decimals for the EV-chips columns, read from parameters on each call; 0 when the
     * property is absent.
     */
    private int getEvChipsDecimals() {
        return SelnolinApplication.getParametersService().getPropertyInt("display.decimals.evChips", 0);
    }

    /**
     * Same sign-to-icon rule as getLabelMoney, but the text comes from getNumberWithShortcutsMTT
     * with an explicit decimal count and has no "+" prefix. Alignment is reset because the caller
     * may have changed it.
     */
    private JLabel getLabel(JLabel editor, float result, int nbDecimals) {
        editor.setHorizontalAlignment(SwingConstants.LEFT);
        editor.setHorizontalTextPosition(SwingConstants.RIGHT);
        if (result > 0) {
            editor.setIcon(GENERAL_OK_ICON);
        } else if (result < 0) {
            editor.setIcon(GENERAL_NOK_ICON);
        } else {
            editor.setIcon(GENERAL_DISABLED_ICON);
        }
        editor.setText(SelnolinUtils.getNumberWithShortcutsMTT(result, nbDecimals) + "");
        return editor;
    }

    /**
     * Variant without a decimal count, used by the per-100 and rake columns; the formatter's
     * default precision applies.
     */
    private JLabel getLabel(JLabel editor, float result) {
        editor.setHorizontalAlignment(SwingConstants.LEFT);
        editor.setHorizontalTextPosition(SwingConstants.RIGHT);
        if (result > 0) {
            editor.setIcon(GENERAL_OK_ICON);
        } else if (result < 0) {
            editor.setIcon(GENERAL_NOK_ICON);
        } else {
            editor.setIcon(GENERAL_DISABLED_ICON);
        }

        editor.setText(SelnolinUtils.getNumberWithShortcutsMTT(result) + "");
        return editor;
    }

    /**
     * Exposes the panel's module number; the level-name lookup for filter type 20 passes it to the
     * limits configuration.
     */
    public int getSessionType() {
        return this.resultsPanel.getModuleInt();
    }

    /**
     * Draws two-card hole cards as black tiles inside a panel with the table's row colours. The
     * coloured right stripe marks the starting-hand group that the hole cards belong to.
     */
    private JPanel getCardsPanel(HoleCards hole, final boolean isSelected, final int row, JTable table) {

        // The outer panel reproduces the label's opaque selection and row background so the card
        // cell matches its neighbours. FlowLayout.RIGHT pushes the tiles to the cell's right edge.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 0)) {
            @Override
            public boolean isOpaque() {
                return true;
            }

            @Override
            public Color getBackground() {
                if (isSelected) {
                    return ColorVariables.selectedLineColor;
                }
                if (row % 2 == 0) {
                    return ColorVariables.notSelectedLineColor;
                }
                return ColorVariables.notSelectedLineColor;
            }
        };

        // The inner grid is transparent so the outer panel's background shows between the tiles;
        // it holds exactly two cells with a 3-pixel gap.
        JPanel cardsPanel = new JPanel(new GridLayout(1, 2, 3, 0)) {
            @Override
            public boolean isOpaque() {
                return false;
            }
        };
        String filterName = "";
        PieChartInfos infoHands = new PieChartInfos(4, filterName, filterName,
                HandsStatisticPieChart.FAMILY_STARTINGHANDS_RANKS);
        // The group comes from the hole cards' numeric value. Its colour is taken from
        // StartingHandGroups, with the pie-chart palette colour for that group passed as the
        // second argument.
        int group = StartingHandGroups.getGroup(hole.getNewValue());
        Color color = StartingHandGroups.getColor(group, infoHands.getColor(group));
        cardsPanel.setBorder(new MatteBorder(0, 0, 0, 15, color));
        panel.add(cardsPanel);

        // Only the first two characters of the cards text are shown, one per tile, so that text
        // must have at least two characters or charAt throws into the caller's catch.
        String cards = hole.getCardsText();
        String card1 = cards.charAt(0) + "";
        String card2 = cards.charAt(1) + "";

        JLabel cardLabel1 = new JLabel(card1, SwingConstants.CENTER);
        cardLabel1.setOpaque(true);
        cardLabel1.setBackground(Color.BLACK);
        cardLabel1.setForeground(Color.WHITE);
        cardLabel1.setBorder(BorderFactory.createLineBorder(Color.BLACK, 3, true));
        cardLabel1.setFont(cardLabel1.getFont().deriveFont(12f).deriveFont(Font.BOLD));
        // Fixed 21 by 29 pixel tiles keep both cards the same size regardless of the glyph width.
        cardLabel1.setPreferredSize(new Dimension(21, 29));
        cardsPanel.add(cardLabel1);
        JLabel cardLabel2 = new JLabel(card2, SwingConstants.CENTER);
        cardLabel2.setOpaque(true);
        cardLabel2.setBackground(Color.BLACK);
        // The second tile's text colour shows suitedness: white when suited, blueColor otherwise.
        // The first tile is always white.
        cardLabel2.setForeground(hole.isSuited() ? Color.WHITE : blueColor);
        cardLabel2.setBorder(BorderFactory.createLineBorder(Color.BLACK, 3, true));
        cardLabel2.setFont(cardLabel2.getFont().deriveFont(12f).deriveFont(Font.BOLD));
        cardLabel2.setPreferredSize(new Dimension(21, 29));
        cardsPanel.add(cardLabel2);

        return panel;
    }

    /**
     * Read by both the percentage cell and its text version.
     */
    public int getTotal() {
        return this.total;
    }

    /**
     * Set before rendering so the percentage columns divide by the current row total.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Read by the converted EV-chips column in both the cell and text paths; a value of 0 or less
     * makes that column empty.
     */
    public int getTotalSessions() {
        return this.totalSessions;
    }

    public void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    /**
     * Fixed message for the unknown starting-hand entry, shared by the cell and text paths.
     */
    private static String getUnknownHandsText() {
        return I18NManager.getMessage("filter.startinghand.family.7");
    }

    /**
     * The label depends on the row's group-by text. When HandZones recognises it and returns
     * bounds, those bounds label the index. Otherwise a message keyed by the index is used.
     */
    private static String getZoneLabel(HandResult result) {
        int[] bounds = HandZones.getBoundsOfSql(result.getGroupByText());
        if (bounds != null) {
            return HandZones.getLabel(bounds, result.getIndexInt());
        } else {
            return I18NManager.getMessage("handsresult.zone." + result.getIndexInt());
        }
    }

    /**
     * Text-only twin of getTableCellRendererComponent, using the same column dispatch. It returns
     * an empty string wherever the cell would show "-" or nothing. Numbers are appended unrounded
     * and without icons, signs or currency.
     */
    public String getTableCellRendererText(PagingTable<HandResult> pagingTable, HandResult result, int column) {
        boolean moneyMode = false;
        if (this.resultsPanel.getModuleInt() == 2) {
            moneyMode = SelnolinApplication.getParametersService().isHandCashMoney();
        }
        if (this.resultsPanel.getModuleInt() == 1) {
            moneyMode = SelnolinApplication.getParametersService().isHandMttChips();
        }
        // Branches append to this buffer and fall through to the final return; only the hand-count
        // and win branches return early.
        StringBuffer text = new StringBuffer();

        try {

            // Here the JXTable comes from the PagingTable itself, so no parent walk is needed. The
            // view index is still mapped to the model index.
            column = pagingTable.getTable().getColumnExt(column).getModelIndex();

            if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(nbhandsColumn)) {
                text.append(result.getNbHands() + "");
                return text.toString();

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(won_Column)) {
                // A win of -1 gives an empty string; otherwise the bare number is appended without
                // "%".
                int win = result.getWin();
                if (win != -1) {
                    text.append(win);
                }
                return text.toString();

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_Column)) {

                // Same money-mode choice and hand-count check as the cell, but the raw value is
                // appended in place of the formatted label.
                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        text.append(result.getNbBB());
                    }

                } else {
                    if (result.getNbHands() > 0) {
                        text.append(result.getBb100());
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_ev_Column)) {

                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        text.append(result.getNbBBev());
                    }

                } else {
                    if (result.getNbHands() > 0) {
                        text.append(result.getBb100ev());
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_sd_Column)) {

                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        text.append(result.getNbBBsd());
                    }
                } else {
                    if (result.getNbHands() > 0) {
                        text.append(result.getBb100sd());
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_wsd_Column)) {
                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        text.append(result.getNbBBwsd());
                    }
                } else {
                    if (result.getNbHands() > 0) {
                        text.append(result.getBb100wsd());
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_vsHero_Column)) {
                if (moneyMode) {
                    if (result.getNbHands() > 0 && !result.isHeroData()) {
                        text.append(result.getNbBBvsHero());
                    }
                } else {
                    if (result.getNbHands() > 0 && !result.isHeroData()) {
                        text.append(result.getBb100vsHero());
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_vsHeroEv_Column)) {
                if (moneyMode) {
                    if (result.getNbHands() > 0 && !result.isHeroData()) {
                        text.append(result.getNbBBvsHeroEv());
                    }
                } else {
                    if (result.getNbHands() > 0 && !result.isHeroData()) {
                        text.append(result.getBb100vsHeroEv());
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(bb_lineEv_Column)) {

                if (result.getNbHands() > 0) {
                    // One expression picks the money amount or the per-100 value; without hands
                    // nothing is appended.
                    text.append(moneyMode ? result.getNbBBLineEv() : result.getBb100LineEv());
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(rakeColumn)) {
                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        text.append(result.getNbBBRake());
                    }
                } else {
                    if (result.getNbHands() > 0) {
                        text.append(result.getBbRake());
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(totalRakeColumn)) {
                if (moneyMode) {
                    if (result.getNbHands() > 0) {
                        text.append(result.getNbBBTotalRake());
                    }
                } else {
                    if (result.getNbHands() > 0) {
                        text.append(result.getBbTotalRake());
                    }
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(ev_chips_Column)) {
                if (result.getNbHands() > 0) {
                    // Same per-session average as the cell, appended as a raw number with no
                    // decimal limit.
                    text.append(result.getEvChips() / result.getSessions());
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(ev_chips_conv_Column)) {
                if (result.getNbHands() > 0 && getTotalSessions() > 0) {
                    text.append(result.getEvChips() / getTotalSessions());
                }

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(PERCENTAGE_COLUMN_NAME)) {
                // Unrounded share: 25 hands with a total of 200 give "12.5". A zero total makes
                // the float division produce a non-numeric float text instead of throwing.
                text.append(result.getNbHands() * 100f / getTotal());

            } else if (((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(titleColumn)) {

                // Same index decoding as the cell for the date buckets, but no icons are involved.
                if (result.getFilterType() < 0) {
                    String rt;
                    switch (result.getFilterType()) {
                    case -2:
                        int week = result.getIndexInt() % 100;
                        int year = result.getIndexInt() / 100;
                        Calendar calWeek = Calendar.getInstance();
                        calWeek.set(Calendar.YEAR, year);
                        calWeek.set(Calendar.WEEK_OF_YEAR, week);
                        calWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        calWeek.set(Calendar.HOUR_OF_DAY, 0);
                        calWeek.set(Calendar.MINUTE, 0);
                        calWeek.set(Calendar.SECOND, 0);
                        calWeek.set(Calendar.MILLISECOND, 0);
                        rt = dfWeek.format(calWeek.getTime());
                        text.append(rt);
                        break;

                    case -1:
                        int day = result.getIndexInt() % 100;
                        int month = (result.getIndexInt() / 100) % 100;
                        year = result.getIndexInt() / 10000;
                        Calendar calDay = Calendar.getInstance();
                        calDay.set(Calendar.YEAR, year);
                        calDay.set(Calendar.MONTH, month - 1);
                        calDay.set(Calendar.DAY_OF_MONTH, day);
                        calDay.set(Calendar.HOUR_OF_DAY, 0);
                        calDay.set(Calendar.MINUTE, 0);
                        calDay.set(Calendar.SECOND, 0);
                        calDay.set(Calendar.MILLISECOND, 0);
                        // Unlike the cell, which uses dfDay, day rows are formatted by
                        // SelnolinUtils for the current I18N locale.
                        rt = SelnolinUtils.formatDateForLocale(calDay.getTime(), I18NManager.getCurrentLocale());
                        text.append(rt);
                        break;

                    case -3:
                        month = result.getIndexInt() % 100;
                        year = result.getIndexInt() / 100;
                        Calendar calMonth = Calendar.getInstance();
                        calMonth.set(Calendar.YEAR, year);
                        calMonth.set(Calendar.MONTH, month - 1);
                        calMonth.set(Calendar.DAY_OF_MONTH, 1);
                        calMonth.set(Calendar.HOUR_OF_DAY, 0);
                        calMonth.set(Calendar.MINUTE, 0);
                        calMonth.set(Calendar.SECOND, 0);
                        calMonth.set(Calendar.MILLISECOND, 0);
                        rt = dfMonth.format(calMonth.getTime());
                        text.append(rt);
                        break;

                    // Unknown negative types append the raw index, as in the cell.
                    default:
                        text.append(result.getIndexInt());
                        break;
                    }
                } else {
                    // Mirrors the cell's title switch but appends text only: no icons, borders or
                    // tooltips.
                    switch (result.getFilterType()) {
                    case 20:
                        text.append(SelnolinApplication.getGameService()
                                .getLimitsconfiguration(getSessionType()).getLevelName(result.getIndexInt())
                                + " "
                                + SelnolinApplication.getParametersService().getCurrencyText());
                        break;

                    case 4:
                        if (result.getIndexInt() < 100) {
                            // Keeps the two trailing spaces the cell uses, so exported text
                            // matches the cell label.
                            text.append(StartingHandGroups.getName(result.getIndexInt()) + "  ");
                        } else {
                            text.append(I18NManager.getMessage("filter.startinghand.plo."
                                    + (result.getIndexInt() - 100))
                                    + "  ");
                        }

                        break;

                    case 19:
                        if (result.getIndexInt() == StartingHandGroups.UNKNOWN_HAND) {
                            // The unknown-hand text has no trailing spaces here, unlike the cell
                            // version.
                            text.append(getUnknownHandsText());
                        } else {
                            if (result.getIndexInt() < 1000) {
                                // Where the cell draws card tiles, this appends the hole cards'
                                // full cards text.
                                text.append(SelnolinApplication.getGameService().getNewHoleCards(result.getIndexInt())
                                        .getCardsText());
                            } else {
                                text.append(I18NManager.getMessage("filter.startinghand.plo."
                                        + (result.getIndexInt() - 1000))
                                        + "  ");
                            }
                        }
                        break;

                    case 3:
                        text.append(getZoneLabel(result));
                        break;

                    case 40:
                        text.append(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + result.getIndexInt()));
                        break;

                    case 1:
                        text.append(I18NManager.getMessage("hands.columns.position." + result.getIndexInt()));
                        break;

                    case 2:
                        text.append(I18NManager.getMessage("tabs.mypoker.filters.hands.players." + result.getIndexInt()));
                        break;

                    case 41:
                        // Same split as the cell: 3005 gives position key 3 and players key 4.
                        text.append(I18NManager.getMessage("hands.columns.position." + result.getIndexInt() / 1000)
                                + " - "
                                + I18NManager.getMessage("tabs.mypoker.filters.hands.players."
                                        + (result.getIndexInt() % 1000 - 1)));
                        break;

                    case 29:
                        PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(result.getIndexInt());
                        // Only the pseudo is appended; the player's icon is ignored.
                        text.append(player.getPseudo());
                        break;

                    case 44:
                        // Same alias rule as the cell: id 0 gives "-", others get an "@" prefix.
                        PseudoAlias alias = SelnolinApplication.getPlayerService().getAlias(result.getIndexInt());
                        if (alias.getId() == 0) {
                            text.append("-");
                        } else {
                            text.append("@" + alias.getPseudo());
                        }
                        break;

                    case 5:
                        text.append(I18NManager.getMessage("hands.repartition.invest." + result.getIndexInt()));
                        break;

                    case 36:
                        text.append(getCategoryText(result.getIndexInt()));
                        break;

                    case 45:
                        // Unlike the cell, this appends the raw index, 0 included.
                        text.append(result.getIndexInt() + " bb");
                        break;

                    case 38:
                        String prize;
                        // Same integral check as the cell, but a zero amount appends "0" and no
                        // currency or unknown-prize message is added.
                        if (result.getIndexFloat() % 1 == 0) {
                            prize = String.valueOf(result.getIndexInt());
                        } else {
                            prize = String.valueOf(result.getIndexFloat());
                        }
                        text.append(prize);
                        break;

                    case 43:
                        text.append(I18NManager.getMessage("sites." + result.getIndexInt() + ".name"));
                        break;

                    case 30:
                        text.append(I18NManager.getMessage("legend.session.schedules." + result.getIndexInt()));
                        break;

                    case 50:
                        text.append("L" + result.getIndexInt());
                        break;

                    case 46:
                        text.append(SimplePokerGame.getSpinXText(result.getIndexFloat()));
                        break;

                    case 31:
                        // Adds the hour number in square brackets after its message, for example
                        // "... [14]". The cell shows only the message and a schedule icon.
                        text.append(I18NManager.getMessage("filter.hour.btn." + result.getIndexInt()) + " [" + result.getIndexInt() + "]");
                        break;

                    case 32:
                        text.append(I18NManager.getMessage("filter.day." + result.getIndexInt()));
                        break;

                    case 8:
                    case 10:
                    case 12:
                    case 14:
                        // No tooltip text here; only the short statistic label is appended.
                        text.append(I18NManager.getMessage("statistics." + result.getIndexInt()));
                        break;

                    case 52:
                        text.append(result.getIndexInt() == 0 ? I18NManager.getMessage("hands.repartition.level.unknown")
                                : I18NManager.getMessage("hands.columns.level") + " " + result.getIndexInt());
                        break;

                    case 33:
                        text.append(I18NManager.getMessage("handsresult.percentage." + result.getIndexInt()));
                        break;

                    default:
                        break;
                    }
                }

            }

        } catch (Exception e) {
            // Errors are logged, and the text built so far, possibly empty, is still returned.
            SelnolinUtils.error(e.getMessage(), e);
        }

        return text.toString();
    }

    /**
     * Non-negative values are looked up in the hand service's categorisation names. Every negative
     * value shares the single "categories_hands.-1" message.
     */
    private String getCategoryText(int value) {
        String text;
        if (value >= 0) {
            text = SelnolinApplication.getHandService().getCategorisationName(value);
        } else {
            text = I18NManager.getMessage("categories_hands.-1");
        }
        return text;
    }

    /**
     * Returns the hand service's categorisation colour for the value; the cell uses it as the
     * 15-pixel right stripe for filter type 36.
     */
    private Color getCategoryColor(int value) {
        Color color;
        if (value >= 0) {
            color = SelnolinApplication.getHandService().getCategorisationColor(value);
        } else {
            color = SelnolinApplication.getHandService().getCategorisationColor(value);
        }
        return color;
    }
}
