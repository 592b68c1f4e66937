/*
 * Renders each cell of the table that edits a data tab, whose rows are a flat sequence of bloc
 * entries (DataBlocConfiguration), each followed by the statistic entries (StatisticConfiguration)
 * that belong to it. On every call the renderer finds the enclosing PagingTable, maps the view
 * column to its model column, and matches that column's name against five key constants to decide
 * how to draw the row's value. Most cells are a fresh JLabel whose colours are worked out each
 * time they are read. Some value cells instead return a panel holding a colour swatch, a category
 * icon or a live statistic preview. The data type string of the owning DataTabConfigurationPanel
 * ("hud", "profile", "notes" or "categories") selects which texts and widgets appear, and several
 * branches index the panel's tab element list by the row number, so rows are expected to line up
 * with element positions.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.statistic.HudDataBox;
import com.selnolin.gui.statistic.StatisticLabel;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

/**
 * Builds a new component for every cell request rather than reusing one label, so per-cell fonts,
 * borders and icons never leak from one cell into the next.
 */
public class DataCellRenderer implements TableCellRenderer, StatisticVariables, HudVariables {

    /**
     * Column keys matched with equals against PagingColumn.getName() of the model column; a column
     * whose name matches none of them gets a blank label carrying only the leading space.
     */
    public static final String FILTERED_COLUMN = "frames.hud.columns.filtered";
    public static final String ABBREVIATION_COLUMN = "frames.hud.columns.abbreviation";
    public static final String NAME_COLUMN = "frames.hud.columns.name";
    public static final String VALUE_COLUMN = "frames.hud.columns.value";
    public static final String LINER_COLUMN = "frames.hud.columns.liner";

    /**
     * Two-pixel black lines above and below every bloc row (MatteBorder takes top, left, bottom,
     * right), which visually separate one bloc's group of statistics from the next.
     */
    private static final Border blocBorder = new MatteBorder(2, 0, 2, 0, Color.BLACK);

    /**
     * Source of the tab element list, the data type string and the helper filters dialog used by
     * the live previews; it is read afresh on each render, so edits to the tab show on the next
     * repaint.
     */
    private final DataTabConfigurationPanel dataTabPanel;

    /**
     * The panel is required: every column branch except the default dereferences it.
     */
    public DataCellRenderer(DataTabConfigurationPanel dataTabPanel) {
        this.dataTabPanel = dataTabPanel;
    }

    public DataTabConfigurationPanel getDataTabPanel() {
        return dataTabPanel;
    }

    /**
     * The table must sit somewhere inside a PagingTable and must be a JXTable, because both are
     * cast without checks. The value is either a bloc or a statistic entry; any other value gets
     * no column-specific content and falls through to the shared label with only the leading
     * space.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   final Object value, final boolean isSelected, boolean hasFocus, int row,
                                                   int column) {

        // Walks up the ancestors until it reaches the PagingTable; if no ancestor is one, the walk
        // reaches a null parent and throws a NullPointerException.
        Container parent = table.getParent();
        while (!(parent instanceof PagingTable)) {
            parent = parent.getParent();
        }
        final PagingTable<TableContent> pagingTable = (PagingTable<TableContent>) parent;
        final List<PagingColumn> columnIdentifiers = pagingTable.getColumnsIdentifiers();
        // Converts the view index to the model index because JXTable columns can be hidden or
        // reordered, while columnIdentifiers is ordered by model index; realColumn is a final copy
        // so the anonymous classes below can capture it.
        final int realColumn = column = ((JXTable) table).getColumnExt(column).getModelIndex();
        // Colours come from overridden getters rather than setters, so they are recomputed from
        // the captured selection state, row and value whenever Swing reads them; isOpaque is
        // forced true so the background is actually painted.
        final JLabel editor = new JLabel() {
            @Override
            public boolean isOpaque() {
                return true;
            }

            @Override
            public Color getBackground() {
                // The liner column always uses the selected line colour, so the blue bracket strip
                // keeps one fixed background whether or not its row is selected.
                if (!columnIdentifiers.get(realColumn).getName().equals(DataCellRenderer.LINER_COLUMN)) {
                    if (isSelected) {
                        return ColorVariables.selectedLineColor;
                    } else if (row % 2 == 0) {
                        return ColorVariables.notSelectedLineColor;
                    } else {
                        return ColorVariables.notSelectedLineColor;
                    }
                } else {
                    return ColorVariables.selectedLineColor;
                }
            }

            @Override
            public Color getForeground() {
                // For notes and categories, a bloc's value cell turns red when the bloc owns no
                // statistics; for other data types, bold blocs are drawn in orange. Every
                // statistic row and every other cell keeps white text.
                if (value instanceof DataBlocConfiguration) {
                    if (getDataType() == "notes" || getDataType() == "categories") {
                        if (columnIdentifiers.get(realColumn).getName().equals(VALUE_COLUMN)) {
                            final DataBlocConfiguration dataBlocConfiguration = (DataBlocConfiguration) value;
                            List<StatisticConfiguration> stats = new ArrayList<StatisticConfiguration>();
                            boolean ok = false;
                            // Collects the statistics that follow this bloc in its own tab up to
                            // the next bloc. Matching is by identity (==), and the loop starts
                            // collecting only after the bloc itself is found. With elements [B1,
                            // S1, S2, B2], B1 collects [S1, S2] while B2 collects nothing and is
                            // shown red.
                            for (TableContent content : dataBlocConfiguration.getDataTabConfiguration().getTabElements()) {
                                if (content instanceof DataBlocConfiguration && ok) {
                                    break;
                                }
                                if (content == dataBlocConfiguration) {
                                    ok = true;
                                    continue;
                                }
                                if (ok) {
                                    if (content instanceof StatisticConfiguration) {
                                        stats.add((StatisticConfiguration) content);
                                    }
                                }
                            }
                            if (stats.size() == 0) {
                                return ColorVariables.redColor;
                            }
                            return Color.WHITE;
                        }
                        return Color.WHITE;
                    } else {
                        return ((DataBlocConfiguration) value).isTextBold() ? ColorVariables.orangeColor : Color.WHITE;
                    }
                }
                return Color.WHITE;
            }
        };
        // Default alignment; several branches override it to centre.
        editor.setHorizontalAlignment(SwingConstants.LEFT);

        // The liner column draws a blue bracket down the right edge of each bloc group. A bloc row
        // gets the top edge, and every row gets the bottom edge only when the next element is not
        // a statistic. For [B1, S1, S2, B2]: B1 has top and right, S1 right only, S2 right and
        // bottom, and B2, with nothing after it, has top, bottom and right. Row + 1 is checked
        // against the size first so the last row never indexes past the list.
        if (columnIdentifiers.get(column).getName().equals(LINER_COLUMN)) {
            if (value instanceof DataBlocConfiguration) {
                if (getDataTabPanel().getDataTabConfiguration().getTabElements().size() > row + 1 && getDataTabPanel().getDataTabConfiguration().getTabElement(row + 1) instanceof StatisticConfiguration) {
                    editor.setBorder(new MatteBorder(3, 0, 0, 3, blueColor));
                } else {
                    editor.setBorder(new MatteBorder(3, 0, 3, 3, blueColor));
                }
            } else {
                if (getDataTabPanel().getDataTabConfiguration().getTabElements().size() > row + 1 && getDataTabPanel().getDataTabConfiguration().getTabElement(row + 1) instanceof StatisticConfiguration) {
                    editor.setBorder(new MatteBorder(0, 0, 0, 3, blueColor));
                } else {
                    editor.setBorder(new MatteBorder(0, 0, 3, 3, blueColor));
                }
            }
        } else if (columnIdentifiers.get(column).getName().equals(FILTERED_COLUMN)) {
            if (value instanceof DataBlocConfiguration) {
                editor.setBorder(blocBorder);
                editor.setHorizontalAlignment(SwingConstants.CENTER);
                // Shows the 1-based position of this bloc among blocs only, skipping statistics.
                // With elements [B1, S1, B2, S2, B3], B3 counts three blocs before the identity
                // match stops the loop and shows "3".
                int blocIndex = 0;

                TotalList<TableContent> contents = getDataTabPanel().getDataTabConfiguration().getTabElements();

                for (int index = 0; index < contents.size(); index++) {
                    TableContent tc = contents.get(index);
                    if (tc instanceof DataBlocConfiguration) {
                        blocIndex++;
                        if (tc == value) {
                            break;
                        }
                    }
                }

                editor.setText("" + blocIndex);
            } else if (value instanceof StatisticConfiguration) {
                final StatisticConfiguration statisticConfiguration = (StatisticConfiguration) value;
                // Statistics with no filter leave this cell empty; filtered ones get the filter
                // icon and a tooltip.
                if (statisticConfiguration.isFiltered()) {
                    editor.setIcon(filteredIcon);
                    editor.setToolTipText(I18NManager.getMessage("statistics.filtered"));
                }
            }
        } else if (columnIdentifiers.get(column).getName().equals(ABBREVIATION_COLUMN)) {
            if (value instanceof DataBlocConfiguration) {
                editor.setBorder(blocBorder);
                editor.setHorizontalAlignment(SwingConstants.LEFT);
                final DataBlocConfiguration dataBlocConfiguration = (DataBlocConfiguration) value;
                // For notes the bloc's description is shown, and for categories the name the HUD
                // display service gives for the bloc's automatic category number. Other types show
                // the bloc name only when it is non-empty and set to be shown, otherwise a dashed
                // line, so the header row is never blank.
                if (getDataType() == "notes") {
                    editor.setText(dataBlocConfiguration.getDescription());
                } else if (getDataType() == "categories") {
                    int category = dataBlocConfiguration.getCategoryAuto();
                    String categoryName = SelnolinApplication.getHudDisplayService().getCategorisationName(category);
                    editor.setText(categoryName);
                } else {
                    if (!dataBlocConfiguration.getName().isEmpty() && dataBlocConfiguration.isShowBlocName()) {
                        editor.setText(dataBlocConfiguration.getName());
                        if (dataBlocConfiguration.isTextBold()) {
                            editor.setFont(editor.getFont().deriveFont(Font.BOLD));
                        }
                    } else {
                        editor.setText("------------");
                    }
                }
            } else if (value instanceof StatisticConfiguration) {
                final StatisticConfiguration statisticConfiguration = (StatisticConfiguration) value;

                // Walks back from this row to the nearest bloc, which is the statistic's owning
                // bloc, so the statistic can inherit that bloc's bold setting. If no bloc precedes
                // the row, the owner stays null and bold is false.
                DataBlocConfiguration dataBlocConfiguration = null;
                TotalList<TableContent> contents = getDataTabPanel().getDataTabConfiguration().getTabElements();
                for (int index = row; index >= 0; index--) {
                    TableContent tc = contents.get(index);
                    if (tc instanceof DataBlocConfiguration) {
                        dataBlocConfiguration = (DataBlocConfiguration) tc;
                        break;
                    }
                }
                final boolean bold = dataBlocConfiguration != null && dataBlocConfiguration.isTextBold();
                if (bold && (statisticConfiguration.getStatistic() != Statistic.empty)) {
                    editor.setFont(editor.getFont().deriveFont(Font.BOLD));
                }
                // The empty placeholder statistic is shown in italics with the message key built
                // from -1, never in bold, and it skips the statistic-name branch below.
                if (statisticConfiguration.getStatistic() == Statistic.empty) {
                    editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
                    editor.setText(I18NManager.getMessage("statistics.name." + -1));
                }
                if (statisticConfiguration.getStatistic() != Statistic.empty) {
                    // INFOS statistics use the "statistics.name." key and every other type uses
                    // the shorter "statistics." key, so the abbreviation column shows a short
                    // label for ordinary statistics.
                    if (statisticConfiguration.getStatistic().getStatisticType() == StatisticType.INFOS) {
                        if (bold && (statisticConfiguration.getStatistic() != Statistic.empty)) {
                            editor.setFont(editor.getFont().deriveFont(Font.BOLD));
                        }
                        if ((statisticConfiguration.getStatistic() == Statistic.empty)) {
                            editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
                        }
                        editor.setText(I18NManager.getMessage("statistics.name." + statisticConfiguration.getStatistic()));
                    } else {
                        editor.setText(I18NManager.getMessage("statistics." + statisticConfiguration.getStatistic()));
                    }
                }
                // The cash game flag is checked first, so a statistic marked both ways shows only
                // the cash game icon and tooltip.
                if (statisticConfiguration.isOnlyCashgame()) {
                    editor.setIcon(XImageIcon.getIcon("/images/sessions/types/2.png"));
                    editor.setToolTipText(I18NManager.getMessage("statistics.only_cashgame"));
                } else if (statisticConfiguration.isOnlyMtt()) {
                    editor.setIcon(XImageIcon.getIcon("/images/sessions/types/1.png"));
                    editor.setToolTipText(I18NManager.getMessage("statistics.only_mtt"));
                }
            }
        } else if (columnIdentifiers.get(column).getName().equals(NAME_COLUMN)) {
            if (value instanceof DataBlocConfiguration) {
                editor.setBorder(blocBorder);
                editor.setHorizontalAlignment(SwingConstants.LEFT);
                // Bloc header rows in the name column use a small italic font (the second
                // deriveFont keeps italic and sets 10 points) to show a summary of the bloc's
                // display settings.
                editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
                editor.setFont(editor.getFont().deriveFont(10.0f));
                final DataBlocConfiguration dataBlocConfiguration = (DataBlocConfiguration) value;
                List<Object> texts = new ArrayList<Object>();
                // Which settings are summarised depends on the data type. hud lists bold, font
                // size, colour display type, layout and, when the layout type is not 1, alignment;
                // profile stops after the display type; notes lists only bold and font size;
                // categories lists nothing and leaves an empty description.
                if (getDataType() == "hud") {
                    if (dataBlocConfiguration.isTextBold()) {
                        texts.add(I18NManager.getMessage("helpers.bloc_descriptions.bold"));
                    }
                    texts.add(dataBlocConfiguration.getFontSize());
                    texts.add(I18NManager.getMessage("frames.hud.stats_colors." + dataBlocConfiguration.getDisplayType()));
                    texts.add(I18NManager.getMessage("frames.hud.bloc.layout." + dataBlocConfiguration.getLayoutType()));
                    if (dataBlocConfiguration.getLayoutType() != 1) {
                        texts.add(I18NManager.getMessage("frames.hud.bloc.alignment." + dataBlocConfiguration.getAlignment()));
                    }
                } else if (getDataType() == "profile") {
                    if (dataBlocConfiguration.isTextBold()) {
                        texts.add(I18NManager.getMessage("helpers.bloc_descriptions.bold"));
                    }
                    texts.add(dataBlocConfiguration.getFontSize());
                    texts.add(I18NManager.getMessage("frames.hud.stats_colors." + dataBlocConfiguration.getDisplayType()));
                } else if (getDataType() == "notes") {
                    if (dataBlocConfiguration.isTextBold()) {
                        texts.add(I18NManager.getMessage("helpers.bloc_descriptions.bold"));
                    }
                    texts.add(dataBlocConfiguration.getFontSize());
                } else if (getDataType() == "categories") {

                }
                // Joins the collected entries with " - " and no trailing separator: three entries
                // a, 12, c become "a - 12 - c". Font size is added as an object and turned into
                // text here with toString.
                String description = "";
                for (int k = 0; k < texts.size(); k++) {
                    description += texts.get(k).toString();
                    if (k < texts.size() - 1) {
                        description += " - ";
                    }
                }
                editor.setText(description);
            } else if (value instanceof StatisticConfiguration) {
                final StatisticConfiguration statisticConfiguration = (StatisticConfiguration) value;

                // Finds the owning bloc the same way as the abbreviation column, walking back from
                // the row, so bold follows that bloc; the placeholder statistic is italic instead.
                DataBlocConfiguration dataBlocConfiguration = null;
                TotalList<TableContent> contents = getDataTabPanel().getDataTabConfiguration().getTabElements();
                for (int index = row; index >= 0; index--) {
                    TableContent tc = contents.get(index);
                    if (tc instanceof DataBlocConfiguration) {
                        dataBlocConfiguration = (DataBlocConfiguration) tc;
                        break;
                    }
                }
                if (dataBlocConfiguration != null && dataBlocConfiguration.isTextBold() && (statisticConfiguration.getStatistic() != Statistic.empty)) {
                    editor.setFont(editor.getFont().deriveFont(Font.BOLD));
                }
                if ((statisticConfiguration.getStatistic() == Statistic.empty)) {
                    editor.setFont(editor.getFont().deriveFont(Font.ITALIC));
                }
                // Always uses the full "statistics.name." key, even for the empty placeholder.
                // Unlike the abbreviation column, the cash game and MTT restrictions appear here
                // only as tooltips, with no icon.
                editor.setText(I18NManager.getMessage("statistics.name." + statisticConfiguration.getStatistic()));
                if (statisticConfiguration.isOnlyCashgame()) {
                    editor.setToolTipText(I18NManager.getMessage("statistics.only_cashgame"));
                } else if (statisticConfiguration.isOnlyMtt()) {
                    editor.setToolTipText(I18NManager.getMessage("statistics.only_mtt"));
                }
            }
        } else if (columnIdentifiers.get(column).getName().equals(VALUE_COLUMN)) {
            if (value instanceof DataBlocConfiguration) {
                editor.setBorder(blocBorder);
                DataBlocConfiguration dataBlocConfiguration = (DataBlocConfiguration) value;

                // For hud, the bloc's value cell shows a centred "/" only when the bloc's
                // separator option is on, and is otherwise blank apart from the leading space.
                if (getDataType() == "hud") {
                    editor.setHorizontalAlignment(SwingConstants.CENTER);
                    if (dataBlocConfiguration.isShowSeparator()) {
                        editor.setText("/");
                    }
                } else if (getDataType() == "notes") {
                    // The same scan as in getForeground: gather the statistics between this bloc
                    // and the next one. A bloc with none shows a large bold "!" (14 points) in
                    // place of its swatch, matching the red text colour.
                    List<StatisticConfiguration> stats = new ArrayList<StatisticConfiguration>();
                    boolean ok = false;
                    for (TableContent content : dataBlocConfiguration.getDataTabConfiguration().getTabElements()) {
                        if (content instanceof DataBlocConfiguration && ok) {
                            break;
                        }
                        if (content == dataBlocConfiguration) {
                            ok = true;
                            continue;
                        }
                        if (ok) {
                            if (content instanceof StatisticConfiguration) {
                                stats.add((StatisticConfiguration) content);
                            }
                        }
                    }
                    if (stats.size() == 0) {
                        editor.setText("!");
                        editor.setFont(editor.getFont().deriveFont(14.0f));
                        editor.setFont(editor.getFont().deriveFont(Font.BOLD));
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                    } else {
                        // An 18 by 18 swatch in the bloc's colour. Its text colour is chosen by
                        // GuiUtils to contrast with that background. It shows the bloc name, or
                        // two spaces when the name is empty or hidden, so the swatch never
                        // collapses to zero width.
                        JLabel label = new JLabel("", SwingConstants.CENTER);
                        label.setPreferredSize(new Dimension(18, 18));
                        label.setOpaque(true);
                        Color backgroundColor = dataBlocConfiguration.getColor();
                        label.setBackground(backgroundColor);
                        label.setForeground(GuiUtils.getContrastingForeground(label.getBackground()));
                        if (dataBlocConfiguration.isShowBlocName()) {
                            if (dataBlocConfiguration.getName().isEmpty()) {
                                label.setText("  ");
                            } else {
                                label.setText(dataBlocConfiguration.getName());
                            }
                        } else {
                            label.setText("  ");
                        }
                        if (dataBlocConfiguration.isTextBold()) {
                            // Derives from the editor's font rather than the swatch's own font, so
                            // a bold swatch uses the table label's font family and size.
                            label.setFont(editor.getFont().deriveFont(Font.BOLD));
                        }

                        // Returned instead of the editor, so the leading space at the end and the
                        // editor's colours do not apply. The panel copies the row background logic
                        // itself and adds the bloc border.
                        final JPanel statPanel = new JPanel(new BorderLayout(0, 0)) {
                            @Override
                            public boolean isOpaque() {
                                return true;
                            }

                            @Override
                            public Color getBackground() {
                                if (isSelected) {
                                    return ColorVariables.selectedLineColor;
                                } else if (row % 2 == 0) {
                                    return ColorVariables.notSelectedLineColor;
                                } else {
                                    return ColorVariables.notSelectedLineColor;
                                }
                            }
                        };

                        statPanel.add(GuiUtils.createCenteredPanel(label), BorderLayout.CENTER);
                        statPanel.setBorder(blocBorder);
                        return statPanel;
                    }
                } else if (getDataType() == "categories") {
                    // Categories use the same ownership scan and "!" marker, but a populated bloc
                    // shows a 25 by 25 icon in the colour the HUD display service gives for the
                    // bloc's automatic category.
                    List<StatisticConfiguration> stats = new ArrayList<StatisticConfiguration>();
                    boolean ok = false;
                    for (TableContent content : dataBlocConfiguration.getDataTabConfiguration().getTabElements()) {
                        if (content instanceof DataBlocConfiguration && ok) {
                            break;
                        }
                        if (content == dataBlocConfiguration) {
                            ok = true;
                            continue;
                        }
                        if (ok) {
                            if (content instanceof StatisticConfiguration) {
                                stats.add((StatisticConfiguration) content);
                            }
                        }
                    }
                    if (stats.size() == 0) {
                        editor.setText("!");
                        editor.setFont(editor.getFont().deriveFont(14.0f));
                        editor.setFont(editor.getFont().deriveFont(Font.BOLD));
                        editor.setHorizontalAlignment(SwingConstants.CENTER);
                    } else {
                        final JPanel statPanel = new JPanel(new BorderLayout(0, 0)) {
                            @Override
                            public boolean isOpaque() {
                                return true;
                            }

                            @Override
                            public Color getBackground() {
                                if (isSelected) {
                                    return ColorVariables.selectedLineColor;
                                } else if (row % 2 == 0) {
                                    return ColorVariables.notSelectedLineColor;
                                } else {
                                    return ColorVariables.notSelectedLineColor;
                                }
                            }
                        };
                        int category = dataBlocConfiguration.getCategoryAuto();
                        statPanel.add(GuiUtils.createCenteredPanel(new JLabel(new ColoredImageIcon(SelnolinApplication.getHudDisplayService().getCategorisationColor(category), 25, 25, 0))), BorderLayout.CENTER);
                        statPanel.setBorder(blocBorder);
                        return statPanel;
                    }
                }
            } else if (value instanceof StatisticConfiguration) {
                final StatisticConfiguration statisticConfiguration = (StatisticConfiguration) value;
                // For notes and categories, statistic rows show the configured range. Level 1 is
                // the lower bound and level 2 the upper bound, and 0 or the top value means that
                // bound is open. Aggression factor levels are stored times ten, with 990 as the
                // open top. Levels 15 and 30 show "1.5 - 3.0", 20 and 990 show ">=2.0", and 0 and
                // 45 show "<=4.5". When both bounds are open (0 and 990) no branch matches and the
                // cell is blank.
                if (getDataType() == "notes" || getDataType() == "categories") {
                    editor.setHorizontalAlignment(SwingConstants.CENTER);

                    if (statisticConfiguration.getStatistic().getStatisticType() == StatisticType.AGRESSION_FACTOR) {
                        if (statisticConfiguration.getLevel(1) > 0 && statisticConfiguration.getLevel(2) < 990) {
                            editor.setText(statisticConfiguration.getLevel(1) / 10.f + " - " + statisticConfiguration.getLevel(2) / 10.f);
                        } else if (statisticConfiguration.getLevel(1) > 0 && statisticConfiguration.getLevel(2) == 990) {
                            editor.setText(">=" + statisticConfiguration.getLevel(1) / 10.f);
                        } else if (statisticConfiguration.getLevel(1) == 0 && statisticConfiguration.getLevel(2) < 990) {
                            editor.setText("<=" + statisticConfiguration.getLevel(2) / 10.f);
                        }
                    } else {
                        // Other statistics use whole values with 100 as the open top. Levels 20
                        // and 60 show "20 - 60", 20 and 100 show ">=20", and 0 and 40 show "<=40".
                        // Levels 0 and 100 leave the cell blank.
                        if (statisticConfiguration.getLevel(1) > 0 && statisticConfiguration.getLevel(2) < 100) {
                            editor.setText(statisticConfiguration.getLevel(1) + " - " + statisticConfiguration.getLevel(2));
                        } else if (statisticConfiguration.getLevel(1) > 0 && statisticConfiguration.getLevel(2) == 100) {
                            editor.setText(">=" + statisticConfiguration.getLevel(1));
                        } else if (statisticConfiguration.getLevel(1) == 0 && statisticConfiguration.getLevel(2) < 100) {
                            editor.setText("<=" + statisticConfiguration.getLevel(2));
                        }
                    }
                } else {
                    // For hud and profile, the statistic row shows a live preview styled by its
                    // owning bloc, found by walking back from the row. The first tab element is
                    // expected to be a bloc, because the owner is dereferenced here without a null
                    // check.
                    DataBlocConfiguration dataBlocConfiguration = null;
                    TotalList<TableContent> contents = getDataTabPanel().getDataTabConfiguration().getTabElements();
                    for (int index = row; index >= 0; index--) {
                        TableContent tc = contents.get(index);
                        if (tc instanceof DataBlocConfiguration) {
                            dataBlocConfiguration = (DataBlocConfiguration) tc;
                            break;
                        }
                    }
                    if (dataBlocConfiguration.isTextBold()) {
                        editor.setFont(editor.getFont().deriveFont(Font.BOLD));
                    }
                    if ((statisticConfiguration.getStatistic().getStatisticType() == StatisticType.INFOS)) {
                        // INFOS statistics preview through HudDataBox, and every other type
                        // through StatisticLabel. Both are forced into hero, global mode and read
                        // the helper's "hud" data configuration from the helper filters dialog, so
                        // the preview follows whatever that dialog currently holds.
                        HudDataBox statisticLabel = new HudDataBox(dataBlocConfiguration, statisticConfiguration) {
                            @Override
                            protected boolean isHero() {
                                return true;
                            }

                            @Override
                            protected boolean isGlobal() {
                                return true;
                            }

                            @Override
                            public DataConfiguration getDataConfiguration() {
                                return getDataTabPanel().getHelperFiltersDialog().getHelper().getDataConfiguration("hud");
                            }

                            @Override
                            public PokerPlayer getPlayer() {
                                return getDataTabPanel().getHelperFiltersDialog().getHudLabel().getPlayer();
                            }
                        };
                        // The preview is filled once at render time with a StatisticPercentage
                        // built from 100 and level 4 of the statistic. It is rebuilt on every
                        // repaint, so it reflects the current configuration.
                        final StatisticPercentage percentage = new StatisticPercentage(100, statisticConfiguration.getLevel(4));
                        statisticLabel.update(dataBlocConfiguration, statisticConfiguration, percentage);

                        // Wraps the preview in a panel with a black background, centred, and
                        // without the bloc border or the leading-space padding.
                        final JPanel statPanel = new JPanel(new BorderLayout(0, 0)) {
                            @Override
                            public boolean isOpaque() {
                                return true;
                            }

                            @Override
                            public Color getBackground() {
                                if (!columnIdentifiers.get(realColumn).getName().equals(DataCellRenderer.LINER_COLUMN)) {
                                    return Color.BLACK;
                                } else {
                                    return ColorVariables.selectedLineColor;
                                }
                            }
                        };
                        statPanel.add(GuiUtils.createCenteredPanel(statisticLabel), BorderLayout.CENTER);

                        return statPanel;
                    } else {
                        // The non-INFOS preview hides the statistic name and marks itself as part
                        // of a full profile. It is added straight to the panel's centre, not
                        // wrapped in a centred panel like the INFOS box.
                        StatisticLabel statisticLabel = new StatisticLabel(dataBlocConfiguration, statisticConfiguration) {
                            @Override
                            protected boolean isHero() {
                                return true;
                            }

                            @Override
                            protected boolean isGlobal() {
                                return true;
                            }

                            @Override
                            public DataConfiguration getDataConfiguration() {
                                return getDataTabPanel().getHelperFiltersDialog().getHelper().getDataConfiguration("hud");
                            }

                            @Override
                            public boolean isInFullProfile() {
                                return true;
                            }

                            @Override
                            public boolean isShowStatName() {
                                return false;
                            }
                        };
                        final StatisticPercentage percentage = new StatisticPercentage(100, statisticConfiguration.getLevel(4));
                        statisticLabel.update(dataBlocConfiguration, statisticConfiguration, percentage);

                        final JPanel statPanel = new JPanel(new BorderLayout(0, 0)) {
                            @Override
                            public boolean isOpaque() {
                                return true;
                            }

                            @Override
                            public Color getBackground() {
                                if (!columnIdentifiers.get(realColumn).getName().equals(DataCellRenderer.LINER_COLUMN)) {
                                    return Color.BLACK;
                                } else {
                                    return ColorVariables.selectedLineColor;
                                }
                            }
                        };
                        statPanel.add(statisticLabel, BorderLayout.CENTER);

                        return statPanel;
                    }
                }
            }
        }

        // Pads every plain-label cell with one leading space so its text does not touch the left
        // edge. Panels returned earlier skip this, and an empty cell ends up holding just the
        // space.
        editor.setText(" " + editor.getText());
        return editor;
    }

    /**
     * Returns the panel's type string, which every type branch above compares against "hud",
     * "profile", "notes" or "categories"; any other value takes none of those branches.
     */
    private String getDataType() {
        return getDataTabPanel().getDataType();
    }
}
