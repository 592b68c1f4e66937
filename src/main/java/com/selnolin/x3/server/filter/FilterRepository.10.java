package com.selnolin.x3.server.filter;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticDefinitionVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

/**
 * Builds SQL WHERE fragments for a statistic's context. A non-empty result ends with " AND " so
 * the caller can append more conditions; an empty string adds none.
 */
public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables {

    public String getWhereContextPreflop(Statistic statistic) {
        System.err.println("where : " + statistic.name());
        String action1 = "";
        String action2 = "";

        switch (statistic) {
            case Vpip:
            case PreflopRaise:
            case PreflopCall:
            case PreflopFold:

                return "PF IN (" + PreflopAction.PF_PFR + "," + PreflopAction.PF_PFC + "," + PreflopAction.PF_PFF + ",0) AND ";

            case Walk:
                return "POSITION = " + PokerVariables.Position.BIG_BLIND.getId() + " AND ";

            case ForcedPlay:
                return "PF IN (" + PreflopAction.PF_PFR + "," + PreflopAction.PF_PFC + "," + PreflopAction.PF_PFF + ",0) AND ";

            case FoldAt5Bet:
                return "EXISTS (SELECT 1 FROM hand_five_bet fb WHERE fb.HAND_ID_FB = hands.HAND_ID AND " +
                        "fb.PLAYER_ID_FB = hands.PLAYER_ID AND fb.HAND_NUM_FB = hands.HAND_NUM) AND ";

            default:
                // A non-null counters fragment replaces the action-column lists below; null falls
                // through to them.
                String counters = getWhereVsPosCounters(StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic), "");
                if (counters != null) {
                    return counters;
                }
                break;
        }

        // Action number 1 goes to the first column, any other number to the second. Each list
        // keeps a leading comma that substring(1) drops: ",A,B" becomes "A,B".
        for (Statistic stat : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic)) {
            switch (stat.getActionNumber()) {
                case 1:
                    action1 += "," + stat;
                    break;
                default:
                    action2 += "," + stat;
                    break;
            }
        }

        String where = "";

        if (!action1.isEmpty()) {
            where += "(ACTION_PREFLOP_1 IN (" + action1.substring(1) + ")) AND ";
        }
        if (!action2.isEmpty()) {
            // Both conditions are ANDed, so when first-action values exist, -1 is also accepted
            // for the second action: ",B" becomes "B, -1".
            if (action1.length() > 0) {
                action2 += ", -1";
            }
            where += "ACTION_PREFLOP_2 IN (" + action2.substring(1) + ") AND ";
        }

        return where;
    }

    public String getWhereContextPostflopStreet(Statistic statistic) {
        String action1 = "";
        String action2 = "";
        String counters = getWherePostflopCounters(StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic), "");
        if (counters != null) {
            return counters;
        }

        for (Statistic stat : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic)) {
            if (stat.getActionNumber() == 1) {
                action1 += "," + stat;
            } else {
                action2 += "," + stat;
            }
        }

        String where = "";

        // Here the two lists are ORed rather than ANDed. Column names are ACTION_, the step's enum
        // name, then _1 or _2.
        if (!action1.isEmpty() && !action2.isEmpty()) {
            where += "(ACTION_" + statistic.getStep().name() + "_1 IN (" + action1.substring(1) + ") OR ACTION_" + statistic.getStep().name() + "_2 IN (" + action2.substring(1) + ")) AND ";
        } else if (!action1.isEmpty()) {
            where += "ACTION_" + statistic.getStep().name() + "_1 IN (" + action1.substring(1) + ") AND ";
        } else if (!action2.isEmpty()) {
            where += "ACTION_" + statistic.getStep().name() + "_2 IN (" + action2.substring(1) + ") AND ";
        }

        return where;
    }
}
