/*
 * Draws the header of a statistic view. On the left is a black summary block with the colored
 * statistic name and value, a line counting how often the action was taken, and a four-cell level
 * bar; a description label sits beside it. The constructor builds the layout once, and reload
 * refills every part from a StatisticView. The color comes from the statistic service, and the
 * not-done and hide-info flags come from the owning StatisticViewPanel. Aggression factor
 * statistics take their own path for the value, the count line and the level tooltips.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatColor;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.MatteBorder;

@SuppressWarnings("serial")
public class StatisticViewHeaderPanel extends JPanel implements StatisticVariables {

    private final JPanel summaryPanel = new JPanel(new BorderLayout(0, 0));
    private final JLabel statisticLabel = new JLabel("", SwingConstants.CENTER);
    private final JLabel statisticTimesLabel = new JLabel("", SwingConstants.CENTER);
    private final JLabel statisticDescriptionLabel = new JLabel();
    private final JPanel levelsPanel = new JPanel(new GridLayout(1, 4, 0, 0));
    private final StatisticViewPanel statisticViewPanel;
    /**
     * Localized separators are fetched once and placed between the counts in the times label.
     */
    private final String messageTimesOn = I18NManager.getMessage("statistics.times_on");
    private final String messageNotDoneOn = I18NManager.getMessage("statisticview.not_done.on");

    public StatisticViewHeaderPanel(StatisticViewPanel statisticViewPanel) {
        super(new BorderLayout(0, 0));

        this.statisticViewPanel = statisticViewPanel;

        setBackground(toolbarColor);
        setBorder(new EtchedBorder(EtchedBorder.LOWERED));

        statisticLabel.setFont(statisticLabel.getFont().deriveFont(20f));
        statisticTimesLabel.setFont(statisticTimesLabel.getFont().deriveFont(11f));
        statisticTimesLabel.setForeground(greyColor);
        statisticTimesLabel.setBorder(new EmptyBorder(0, 0, 3, 0));

        statisticDescriptionLabel.setOpaque(true);
        statisticDescriptionLabel.setBackground(toolbarColor);
        statisticDescriptionLabel.setVerticalAlignment(SwingConstants.CENTER);
        statisticDescriptionLabel.setFont(statisticDescriptionLabel.getFont().deriveFont(11f));
        // Derives from the 11-point font set just above, so only the style becomes plain.
        statisticDescriptionLabel.setFont(statisticDescriptionLabel.getFont().deriveFont(Font.PLAIN));
        statisticDescriptionLabel.setBorder(new EmptyBorder(0, 10, 0, 10));

        summaryPanel.setBackground(Color.BLACK);

        summaryPanel.add(statisticLabel, BorderLayout.NORTH);
        summaryPanel.add(statisticTimesLabel, BorderLayout.CENTER);
        summaryPanel.add(levelsPanel, BorderLayout.SOUTH);

        // The summary block keeps a fixed preferred width on the west side, and the description
        // label takes the remaining width.
        summaryPanel.setPreferredSize(new Dimension(185, 55));

        JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
        centerPanel.add(summaryPanel, BorderLayout.WEST);
        centerPanel.add(statisticDescriptionLabel, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);

        setPreferredSize(new Dimension(400, 60));
    }

    public JLabel getStatisticDescriptionLabel() {
        return statisticDescriptionLabel;
    }

    public void reload(StatisticView statisticView) {
        // Without a data bloc configuration the whole header is hidden and nothing else is
        // updated.
        if (statisticView.getDataBlocConfiguration() == null) {
            SelnolinUtils.error("statisticView.getDataBlocConfiguration()= null, hiding header");
            setVisible(false);
            return;
        } else {
            Statistic statistic = statisticView.getStatistic();
            // For the empty statistic, the labels and the level bar keep whatever the previous
            // reload left in them.
            if (statistic != Statistic.empty) {
                StatisticPercentage percentage = statisticView.getStatPercentage();
                StatisticConfiguration statisticConfiguration = statisticView.getStatisticConfiguration();

                // The level is compared with cells 1 to 4 below, and the matching cell is filled;
                // hideInfos from the owning panel is passed to the color lookup.
                int level = statisticConfiguration.getStatLevel(percentage);
                StatColor statColor = SelnolinApplication.getStatisticService().getStatisticColor(statistic, statisticConfiguration, percentage, statisticViewPanel.hideInfos());

                String statValue = "-";

                if (statisticView.getStatisticConfiguration().getName().isEmpty()) {
                }

                // The name and value label takes the color the statistic service returns for this
                // percentage.
                statisticLabel.setForeground(statColor.getColor());

                if (statisticConfiguration.getStatistic().getStatisticType() != StatisticType.AGRESSION_FACTOR) {
                    // With no opportunities, the value shows as a dash instead of a number.
                    if (percentage.getNbPossibleTimes() == 0) {
                        statValue = "-";
                    } else {
                        statValue = "" + percentage.getValue();
                    }
                    // Short forms of the counts go in the text, and the exact counts go in the
                    // tooltip.
                    statisticTimesLabel.setText(percentage.getStrNbTimes() + " " + messageTimesOn + " " + percentage.getStrNbPossibleTimes());
                    statisticTimesLabel.setToolTipText(percentage.getNbTimes() + " " + messageTimesOn + " " + percentage.getNbPossibleTimes());
                    if (statisticViewPanel.isNotDone()) {
                        // Not-done mode counts the missed opportunities: 30 taken out of 120 shows
                        // 90 not done on 120, in the not-done color.
                        int notDone = percentage.getNbPossibleTimes() - percentage.getNbTimes();
                        statisticTimesLabel.setText(SelnolinUtils.getNumberWithShortcuts(notDone) + " " + messageNotDoneOn + " " + percentage.getStrNbPossibleTimes());
                        statisticTimesLabel.setToolTipText(notDone + " " + messageNotDoneOn + " " + percentage.getNbPossibleTimes());
                        statisticTimesLabel.setForeground(StatisticViewPanel.NOT_DONE_COLOR);
                    } else {
                        // all is default foreground
                        statisticTimesLabel.setForeground(greyColor);
                    }
                } else {
                    // Aggression factor is times divided by the remaining opportunities, so its
                    // denominator is possible minus times.
                    if (percentage.getNbPossibleTimes() == 0 && percentage.getNbTimes() == 0) {
                        statValue = "-";
                    } else if (percentage.getNbPossibleTimes() == percentage.getNbTimes()) {
                        // Equal counts would divide by zero, so an infinity sign is shown through
                        // HTML.
                        statValue = "<html>" + "&infin;" + "</html>";
                    } else {
                        // Example: 30 times out of 40 gives 30 / (40 - 30) = 3.0, formatted with
                        // one decimal.
                        float value = (float) percentage.getNbTimes() / (percentage.getNbPossibleTimes() - percentage.getNbTimes());
                        statValue = "" + SelnolinUtils.getDecimal1Float(value);
                    }
                    statisticTimesLabel.setText(percentage.getStrNbTimes() + " " + messageTimesOn + " " + percentage.getStrNbPossibleTimesAgressionFactor());
                    statisticTimesLabel.setForeground(greyColor);
                    // The tooltip shows the actual denominator, possible minus times, while the
                    // text uses the service's aggression factor count string.
                    statisticTimesLabel.setToolTipText(percentage.getNbTimes() + " " + messageTimesOn + " " + (percentage.getNbPossibleTimes() - percentage.getNbTimes()));
                }
                String statName = statisticConfiguration.getName();
                if (statName.isEmpty()) {
                    // A configuration without a custom name falls back to the localized name of
                    // the statistic.
                    statName = I18NManager.getMessage("statistics." + statisticView.getStatistic());
                }
                statisticLabel.setText(statName + " " + statValue);

                // Cells are rebuilt on every reload, so the old ones are removed first to keep
                // exactly four.
                levelsPanel.removeAll();
                for (int i = 1; i <= 4; i++) {
                    JLabel color = new JLabel("  ");
                    color.setFont(color.getFont().deriveFont(5f));
                    if (level == i) {
                        color.setBackground(statColor.getColor());
                    } else {
                        color.setBackground(Color.black);
                    }
                    // Every cell is outlined in the statistic color; only the one at the current
                    // level is filled, and the others stay black.
                    color.setBorder(new MatteBorder(1, 1, 1, 1, statColor.getColor()));
                    color.setOpaque(true);
                    String tooltipLevel = "";
                    if (statistic.getStatisticType() != StatisticType.AGRESSION_FACTOR) {
                        if (i == 1) {
                            // Tooltips give the range of each band, from 0 through the three
                            // configured limits up to 100.
                            tooltipLevel = "0 <" + I18NManager.getMessage("statistics." + statistic) + " < " + statisticConfiguration.getLevel(1);
                        } else if (i == 2) {
                            tooltipLevel = statisticConfiguration.getLevel(1) + " <" + I18NManager.getMessage("statistics." + statistic) + " < " + statisticConfiguration.getLevel(2);
                        } else if (i == 3) {
                            tooltipLevel = statisticConfiguration.getLevel(2) + " <" + I18NManager.getMessage("statistics." + statistic) + " < " + statisticConfiguration.getLevel(3);
                        } else if (i == 4) {
                            tooltipLevel = statisticConfiguration.getLevel(3) + " <" + I18NManager.getMessage("statistics." + statistic) + " < 100";
                        }
                    } else {
                        if (i == 1) {
                            // For aggression factor the top band is open-ended, and a configured
                            // limit of 990 is written as oo.
                            tooltipLevel = "0 <" + I18NManager.getMessage("statistics." + statistic) + " < " + ((statisticConfiguration.getLevel(1) == 990) ? "oo" : statisticConfiguration.getLevel(1));
                        } else if (i == 2) {
                            tooltipLevel = statisticConfiguration.getLevel(1) + " <" + I18NManager.getMessage("statistics." + statistic) + " < " + ((statisticConfiguration.getLevel(2) == 990) ? "oo" : statisticConfiguration.getLevel(2));
                        } else if (i == 3) {
                            tooltipLevel = statisticConfiguration.getLevel(2) + " <" + I18NManager.getMessage("statistics." + statistic) + " < " + ((statisticConfiguration.getLevel(3) == 990) ? "oo" : statisticConfiguration.getLevel(3));
                        } else if (i == 4) {
                            tooltipLevel = statisticConfiguration.getLevel(3) + " <" + I18NManager.getMessage("statistics." + statistic) + " < oo";
                        }
                    }
                    color.setToolTipText(tooltipLevel);
                    levelsPanel.add(color);
                }

                // A configuration that excludes positions, or whose zone range is other than
                // ZONE_3 through ZONE_150_PLUS, gets its statistic name printed in a highlight
                // color.
                if (statisticView.getStatisticConfiguration().getExcludedPositions().size() > 0 || statisticView.getStatisticConfiguration().getZoneMin() != Zone.ZONE_3 || statisticView.getStatisticConfiguration().getZoneMax() != Zone.ZONE_150_PLUS) {
                    statisticDescriptionLabel.setText("<html><b><font color=\"#FBB117\">" + I18NManager.getMessage("statistics.name." + statistic) + "</font></b><br>" + SelnolinUtils.getSimpleDescription(statistic, true) + "</html>");
                } else {
                    statisticDescriptionLabel.setText("<html><b>" + I18NManager.getMessage("statistics.name." + statistic) + "</b><br>" + SelnolinUtils.getSimpleDescription(statistic, true) + "</html>");
                }
            }
        }
    }

    /**
     * @return the firstLinePanel
     */
    public JPanel getFirstLinePanel() {
        // Returns the summary block that holds the name label, the count line and the level bar.
        return summaryPanel;
    }
}
