package com.selnolin.x3.server.filter;

import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticDefinitionVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

// Builds SQL fragments that filter postflop actions by street, either as a WHERE condition
// or as a summed CASE expression.
public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables {

    /**
     * Builds "(cond OR cond ...) AND " over the six postflop action columns, so the caller must
     * append the next condition after it.
     */
    public String getWhereActionPostflopFilter(Statistic statistic, boolean vilain) {
        // The vilain flag switches every column to its VILAIN_ counterpart.
        String prefix = vilain ? "VILAIN_" : "";
        String actionF1 = "";
        String actionF2 = "";
        String actionT1 = "";
        String actionT2 = "";
        String actionR1 = "";
        String actionR2 = "";

        // Each statistic joins the IN list of the street slot its type names, written in its
        // string form; types other than the six slots are ignored.
        for (Statistic stat : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(statistic)) {
            StatisticType statisticType = stat.getStatisticType();
            if (statisticType == StatisticType.FLOP_1) {
                actionF1 += "," + stat;
            } else if (statisticType == StatisticType.FLOP_2) {
                actionF2 += "," + stat;
            } else if (statisticType == StatisticType.TURN_1) {
                actionT1 += "," + stat;
            } else if (statisticType == StatisticType.TURN_2) {
                actionT2 += "," + stat;
            } else if (statisticType == StatisticType.RIVER_1) {
                actionR1 += "," + stat;
            } else if (statisticType == StatisticType.RIVER_2) {
                actionR2 += "," + stat;
            }
        }
        String where = "(";

        if (!actionF1.isEmpty()) {
            where += prefix + "ACTION_FLOP_1 IN (" + actionF1.substring(1) + ") OR ";
        }
        if (!actionF2.isEmpty()) {
            where += prefix + "ACTION_FLOP_2 IN (" + actionF2.substring(1) + ") OR ";
        }

        if (!actionT1.isEmpty()) {
            where += prefix + "ACTION_TURN_1 IN (" + actionT1.substring(1) + ") OR ";
        }
        if (!actionT2.isEmpty()) {
            where += prefix + "ACTION_TURN_2 IN (" + actionT2.substring(1) + ") OR ";
        }

        if (!actionR1.isEmpty()) {
            where += prefix + "ACTION_RIVER_1 IN (" + actionR1.substring(1) + ") OR ";
        }
        if (!actionR2.isEmpty()) {
            where += prefix + "ACTION_RIVER_2 IN (" + actionR2.substring(1) + ") OR ";
        }

        // Cuts the trailing " OR " (4 chars). With stats A and B on FLOP_1 only, the result is
        // "(ACTION_FLOP_1 IN (A,B)) AND ". At least one statistic must fall in a slot, or the cut
        // runs past the lone "(" and throws.
        return where.substring(0, where.length() - 4) + ") AND ";
    }

    /**
     * Counts, per row, how many street columns hold one of the statistic's actions; each CASE adds
     * 0 or 1.
     */
    public String getWhereActionPostflop(Statistic statistic) {
        String actionF1 = "";
        String actionF2 = "";
        String actionT1 = "";
        String actionT2 = "";
        String actionR1 = "";
        String actionR2 = "";

        for (Statistic stat : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(statistic)) {
            StatisticType statisticType = stat.getStatisticType();
            if (statisticType == StatisticType.FLOP_1) {
                actionF1 += "," + stat;
            } else if (statisticType == StatisticType.FLOP_2) {
                actionF2 += "," + stat;
            } else if (statisticType == StatisticType.TURN_1) {
                actionT1 += "," + stat;
            } else if (statisticType == StatisticType.TURN_2) {
                actionT2 += "," + stat;
            } else if (statisticType == StatisticType.RIVER_1) {
                actionR1 += "," + stat;
            } else if (statisticType == StatisticType.RIVER_2) {
                actionR2 += "," + stat;
            }
        }
        String where = "SUM(";

        if (!actionF1.isEmpty()) {
            where += "(case when ACTION_FLOP_1 IN (" + actionF1.substring(1) + ") then 1 else 0 end) +";
        }
        if (!actionF2.isEmpty()) {
            where += "(case when ACTION_FLOP_2 IN (" + actionF2.substring(1) + ") then 1 else 0 end) +";
        }

        if (!actionT1.isEmpty()) {
            where += "(case when ACTION_TURN_1 IN (" + actionT1.substring(1) + ") then 1 else 0 end) +";
        }
        if (!actionT2.isEmpty()) {
            where += "(case when ACTION_TURN_2 IN (" + actionT2.substring(1) + ") then 1 else 0 end) +";
        }

        if (!actionR1.isEmpty()) {
            where += "(case when ACTION_RIVER_1 IN (" + actionR1.substring(1) + ") then 1 else 0 end) +";
        }
        if (!actionR2.isEmpty()) {
            where += "(case when ACTION_RIVER_2 IN (" + actionR2.substring(1) + ") then 1 else 0 end) +";
        }

        // Cuts the trailing " +" (2 chars) before closing SUM.
        return where.substring(0, where.length() - 2) + ")";
    }
}
