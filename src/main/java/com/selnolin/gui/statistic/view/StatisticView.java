/*
 * Table row model for the statistics view. A row built without a StatisticConfiguration is a bloc
 * header; otherwise it is a statistic row whose id is set from that configuration. The shown
 * values are read on demand from the StatisticSummary, which must be set through
 * setStatisticsSummary before getStatPercentage or the count methods are used. Equality and hash
 * use the identity of the two configuration objects, so rows rebuilt from the same configuration
 * objects compare equal.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

/**
 * A row of the statistics view: either a bloc header (no statistic configuration) or a statistic
 * of a bloc, whose value comes from the player's statistics summary. A statistic row's id is its
 * statistic's id.
 */
public class StatisticView extends TableContent implements StatisticVariables {

    private final DataBlocConfiguration dataBlocConfiguration;
    private final StatisticConfiguration statisticConfiguration;
    /**
     * The only mutable field; it is set after construction and can be replaced, and the next read
     * uses the new summary.
     */
    private StatisticSummary statisticsSummary;

    public StatisticView(DataBlocConfiguration dataBlocConfiguration) {
        // A bloc header keeps TableContent's default id, because no statistic id is set.
        this(dataBlocConfiguration, null);
    }

    public StatisticView(DataBlocConfiguration dataBlocConfiguration, StatisticConfiguration statisticConfiguration) {
        super();
        this.dataBlocConfiguration = dataBlocConfiguration;
        this.statisticConfiguration = statisticConfiguration;
        if (statisticConfiguration != null) {
            setId(statisticConfiguration.getId());
        }
    }

    public boolean isBloc() {
        return statisticConfiguration == null;
    }

    public String getBlocName() {
        return dataBlocConfiguration.getName();
    }

    public DataBlocConfiguration getDataBlocConfiguration() {
        return dataBlocConfiguration;
    }

    public StatisticConfiguration getStatisticConfiguration() {
        return statisticConfiguration;
    }

    /**
     * Null for a bloc row.
     */
    public Statistic getStatistic() {
        return isBloc() ? null : statisticConfiguration.getStatistic();
    }

    /**
     * Needs the statistics summary to be set.
     */
    public StatisticPercentage getStatPercentage() {
        // Only meaningful for statistic rows, since it passes this row's configuration to the
        // summary.
        return statisticsSummary.getPercentage(statisticConfiguration);
    }

    public StatisticSummary getStatisticsSummary() {
        return statisticsSummary;
    }

    public void setStatisticsSummary(StatisticSummary statisticsSummary) {
        this.statisticsSummary = statisticsSummary;
    }

    /**
     * The hand repartition shown for the statistic, following its street: starting hands before
     * the flop, then the made hands on the flop, the turn and at the end.
     */
    public StatisticDetailType getFilterType() {
        // Statistic rows only, because a bloc row has no statistic. For example FLOP_2 gives
        // STATS_BY_FLOP_HAND, and any type not listed falls to the final-hand repartition.
        switch (getStatistic().getStatisticType()) {
        case PREFLOP_1:
        case PREFLOP_2:
            return StatisticDetailType.STATS_BY_HAND;
        case FLOP_1:
        case FLOP_2:
            return StatisticDetailType.STATS_BY_FLOP_HAND;
        case TURN_1:
        case TURN_2:
            return StatisticDetailType.STATS_BY_TURN_HAND;
        default:
            return StatisticDetailType.STATS_BY_FINAL_HAND;
        }
    }

    /**
     * The number of situations where the statistic could apply, shortened (for example "12k"), or
     * "-" when there was none.
     */
    public String getNbPossibleTimeOfContext() {
        return getStatPercentage().getStrNbPossibleTimes();
    }

    /**
     * The same number in full.
     */
    public String getNbPossibleTimeOfContextToolTip() {
        // Concatenating with an empty string turns the number into its full decimal text.
        return "" + getStatPercentage().getNbPossibleTimes();
    }

    /**
     * Rows are equal when they show the same statistic of the same bloc, so a row is found again
     * after the rows are rebuilt from the same configurations.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StatisticView)) {
            return false;
        }
        StatisticView other = (StatisticView) obj;
        // Compares with ==, not equals, to match the identity hash below; two header rows of the
        // same bloc are equal, because both configurations are null.
        return other.dataBlocConfiguration == dataBlocConfiguration && other.statisticConfiguration == statisticConfiguration;
    }

    @Override
    public int hashCode() {
        // System.identityHashCode(null) is 0, so a header row hashes to the bloc's identity hash
        // times 31.
        return System.identityHashCode(dataBlocConfiguration) * 31 + System.identityHashCode(statisticConfiguration);
    }
}
