package com.selnolin.x3.server.filter;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticDefinitionVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

/**
 * Implements the variable interfaces so their constants can be used without qualification. The
 * class has no fields, so one instance can serve any number of callers.
 */
public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables {

    // Builds the SQL aggregate expression for a given statistic, chosen by a large switch over the statistic.
    public String getWhereContextPostflopGlobal(final Statistic statistic) {

        String where = "";

        // Generating the aggregate expression regarding the postflop context
		switch (statistic) {
            // A null statistic throws NullPointerException at the switch before any text is built.
            // Every AF case returns at once, and each _NotDone variant shares its base's
            // expression, so the two labels must stay paired. Postflop reads the unsuffixed
            // columns, while the street cases read the _F, _T and _R columns.
            case AF_Postflop:
            case AF_Postflop_NotDone:
                return "SUM(NB_BR + NB_CCHF)";
            case AF_Flop:
            case AF_Flop_NotDone:
                return "SUM(NB_BR_F + NB_CCHF_F)";
            case AF_Turn:
            case AF_Turn_NotDone:
                return "SUM(NB_BR_T + NB_CCHF_T)";
            case AF_River:
            case AF_River_NotDone:
                return "SUM(NB_BR_R + NB_CCHF_R)";
            // The context groups (R, 3B, CIP, C3IP, COOP, C3OOP, NR) all have the same four street
            // expressions, and only getStreetContext() tells them apart. Its value is concatenated
            // into the SQL unquoted, so its string form must be a literal the CONTEXT_POSTFLOP
            // column can compare against. Rows in any other context add 0 rather than being
            // dropped from the SUM.
            case AF_R_Postflop:
            case AF_R_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_R_Flop:
            case AF_R_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_R_Turn:
            case AF_R_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_R_River:
            case AF_R_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_3B_Postflop:
            case AF_3B_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_3B_Flop:
            case AF_3B_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_3B_Turn:
            case AF_3B_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_3B_River:
            case AF_3B_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_CIP_Postflop:
            case AF_CIP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_CIP_Flop:
            case AF_CIP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_CIP_Turn:
            case AF_CIP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_CIP_River:
            case AF_CIP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_C3IP_Postflop:
            case AF_C3IP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_C3IP_Flop:
            case AF_C3IP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_C3IP_Turn:
            case AF_C3IP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_C3IP_River:
            case AF_C3IP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_COOP_Postflop:
            case AF_COOP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_COOP_Flop:
            case AF_COOP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_COOP_Turn:
            case AF_COOP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_COOP_River:
            case AF_COOP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_C3OOP_Postflop:
            case AF_C3OOP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_C3OOP_Flop:
            case AF_C3OOP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_C3OOP_Turn:
            case AF_C3OOP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_C3OOP_River:
            case AF_C3OOP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";
            case AF_NR_Postflop:
            case AF_NR_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_CCHF else 0 end)";
            case AF_NR_Flop:
            case AF_NR_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_CCHF_F else 0 end)";
            case AF_NR_Turn:
            case AF_NR_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_CCHF_T else 0 end)";
            case AF_NR_River:
            case AF_NR_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_CCHF_R else 0 end)";

            // factor calculated AF
            case AF_factor_Postflop:
            // These cases have the same shape as the AF cases above but add the NB_C columns
            // instead of NB_CCHF, one set per street.
            case AF_factor_Postflop_NotDone:
                return "SUM(NB_BR + NB_C)";
            case AF_factor_Flop:
            case AF_factor_Flop_NotDone:
                return "SUM(NB_BR_F + NB_C_F)";
            case AF_factor_Turn:
            case AF_factor_Turn_NotDone:
                return "SUM(NB_BR_T + NB_C_T)";
            case AF_factor_River:
            case AF_factor_River_NotDone:
                return "SUM(NB_BR_R + NB_C_R)";
            // The context-filtered factor groups follow the same rule as the AF context groups:
            // same street columns, filtered only by getStreetContext().
            case AF_factor_R_Postflop:
            case AF_factor_R_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_R_Flop:
            case AF_factor_R_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_R_Turn:
            case AF_factor_R_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_R_River:
            case AF_factor_R_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_3B_Postflop:
            case AF_factor_3B_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_3B_Flop:
            case AF_factor_3B_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_3B_Turn:
            case AF_factor_3B_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_3B_River:
            case AF_factor_3B_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_CIP_Postflop:
            case AF_factor_CIP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_CIP_Flop:
            case AF_factor_CIP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_CIP_Turn:
            case AF_factor_CIP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_CIP_River:
            case AF_factor_CIP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_C3IP_Postflop:
            case AF_factor_C3IP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_C3IP_Flop:
            case AF_factor_C3IP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_C3IP_Turn:
            case AF_factor_C3IP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_C3IP_River:
            case AF_factor_C3IP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_COOP_Postflop:
            case AF_factor_COOP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_COOP_Flop:
            case AF_factor_COOP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_COOP_Turn:
            case AF_factor_COOP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_COOP_River:
            case AF_factor_COOP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_C3OOP_Postflop:
            case AF_factor_C3OOP_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_C3OOP_Flop:
            case AF_factor_C3OOP_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_C3OOP_Turn:
            case AF_factor_C3OOP_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_C3OOP_River:
            case AF_factor_C3OOP_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";
            case AF_factor_NR_Postflop:
            case AF_factor_NR_Postflop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR + NB_C else 0 end)";
            case AF_factor_NR_Flop:
            case AF_factor_NR_Flop_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_F + NB_C_F else 0 end)";
            case AF_factor_NR_Turn:
            case AF_factor_NR_Turn_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_T + NB_C_T else 0 end)";
            case AF_factor_NR_River:
            case AF_factor_NR_River_NotDone:
                return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext()
                        + " then NB_BR_R + NB_C_R else 0 end)";

            // COUNT skips NULL, so "then 1 else null" counts only the rows whose first flop action
            // is above 0. Each case from here on appends to where and breaks instead of returning.
            case WTSD:

                where += "COUNT(case when ACTION_FLOP_1 > 0 then 1 else null end)";
                break;

            // Win and loose share one count over all six showdown results, winning and losing
            // together, so both statistics are measured against the same set of rows.
            case WTSD_WIN:
            case WTSD_LOOSE:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") then 1 else null end)";
                break;

            // COUNT(RESULT) counts every row whose RESULT is not NULL. Win and loose both use this
            // same total.
            case TOTAL_LOOSE:
            case TOTAL_WIN:

                where += "COUNT(RESULT)";
                break;

            // These flop-based statistics, and plain FOLD, COLLECT and INV, count the same rows as
            // WTSD: every hand with a first flop action above 0.
            case FOLD:
            case FOLD_FLOP:
            case CALL_FLOP:
            case COLLECT:
            case COLLECT_FLOP:
            case INV:
            case INV_FLOP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 then 1 else null end)";
                break;

            // These count hands that reached a first turn action, so they are limited to the turn,
            // unlike the flop count above.
            case FOLD_TURN:
            case CALL_TURN:
            case COLLECT_TURN:
            case INV_TURN:

                where += "COUNT(case when ACTION_TURN_1 > 0 then 1 else null end)";
                break;

            // These count hands that reached a first river action.
            case FOLD_RIVER:
            case CALL_RIVER:
            case COLLECT_RIVER:
            case INV_RIVER:

                where += "COUNT(case when ACTION_RIVER_1 > 0 then 1 else null end)";
                break;

			// The context versions add "AND CONTEXT_POSTFLOP = <context>" inside the case, so only
			// rows from that context are counted. Rows from other contexts give NULL and are
			// skipped by COUNT.
			case WTSD_R:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            // This is the same six-result showdown list as WTSD_WIN, narrowed to one context. Win
            // and loose again share one count.
            case WTSD_WIN_R:
            case WTSD_LOOSE_R:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			// Fold and collect in a context count the same rows as WTSD_R: a flop action above 0
			// in that context.
			case FOLD_R:
			case COLLECT_R:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			// The 3B, CIP, C3IP, COOP, C3OOP and NR blocks below repeat the R pattern exactly.
			// Only getStreetContext() differs between them.
			case WTSD_3B:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_3B:
            case WTSD_LOOSE_3B:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_3B:
			case COLLECT_3B:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_CIP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_CIP:
            case WTSD_LOOSE_CIP:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_CIP:
			case COLLECT_CIP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_C3IP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_C3IP:
            case WTSD_LOOSE_C3IP:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_C3IP:
			case COLLECT_C3IP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_COOP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_COOP:
            case WTSD_LOOSE_COOP:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_COOP:
			case COLLECT_COOP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_C3OOP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_C3OOP:
            case WTSD_LOOSE_C3OOP:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case FOLD_C3OOP:
			case COLLECT_C3OOP:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			case WTSD_NR:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            case WTSD_WIN_NR:
            case WTSD_LOOSE_NR:

                where += "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
                        + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ","
                        + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
                        + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

			// WWSF and LWSF count the same rows as WTSD, with no context filter.
			case WWSF:
			case LWSF:

				where += "COUNT(case when ACTION_FLOP_1 > 0 then 1 else null end)";
				break;

			// This uses the same flop-action count with a context filter as the other FOLD and
			// COLLECT context cases.
			case FOLD_NR:
            case COLLECT_NR:

                where += "COUNT(case when ACTION_FLOP_1 > 0 AND CONTEXT_POSTFLOP = "
                        + statistic.getStreetContext() + " then 1 else null end)";
                break;

            // Any statistic not named by a case label above ends up here. Its expression is built
            // from its related statistics, grouped by the action column each one is compared
            // against.
            default:

                // Each string collects a comma-led list of statistics for one action column. A
                // list that stays empty adds no term to the sum.
                String actionFlop1 = "";
                String actionFlop2 = "";
                String actionTurn1 = "";
                String actionTurn2 = "";
                String actionRiver1 = "";
                String actionRiver2 = "";

                // Each related statistic goes into at most one list, chosen by its type. Types
                // other than the six checked here are skipped.
                for (Statistic stat : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic)) {

                    StatisticType statisticType = stat.getStatisticType();
                    if (statisticType == StatisticType.FLOP_1) {

                        // The statistic's string form is written straight into the IN list, so it
                        // must match the values stored in the action columns. Each append puts a
                        // comma first, which substring(1) removes later: ",A,B" becomes "A,B".
                        actionFlop1 += "," + stat;

                    } else if (statisticType == StatisticType.FLOP_2) {

                        actionFlop2 += "," + stat;

                    } else if (statisticType == StatisticType.TURN_1) {

                        actionTurn1 += "," + stat;

                    } else if (statisticType == StatisticType.TURN_2) {

                        actionTurn2 += "," + stat;

                    } else if (statisticType == StatisticType.RIVER_1) {

                        actionRiver1 += "," + stat;

                    } else if (statisticType == StatisticType.RIVER_2) {

                        actionRiver2 += "," + stat;
                    }
                }

                where = "SUM(";

                // The terms are added together, so one row adds 1 for each column whose value is
                // in that column's list. A row can therefore add anywhere from 0 to 6.
                if (!actionFlop1.isEmpty()) {

                    where += "(case when ACTION_FLOP_1 IN (" + actionFlop1.substring(1)
                            + ") then 1 else 0 end) +";
                }

                // Each term ends in " +", including the last one. The trailing " +" is cut off
                // only once, after all six checks.
                if (!actionFlop2.isEmpty()) {

                    where += "(case when ACTION_FLOP_2 IN (" + actionFlop2.substring(1)
                            + ") then 1 else 0 end) +";
                }

                if (!actionTurn1.isEmpty()) {

                    where += "(case when ACTION_TURN_1 IN (" + actionTurn1.substring(1)
                            + ") then 1 else 0 end) +";
                }

                if (!actionTurn2.isEmpty()) {

                    where += "(case when ACTION_TURN_2 IN (" + actionTurn2.substring(1)
                            + ") then 1 else 0 end) +";
                }

                if (!actionRiver1.isEmpty()) {

                    where += "(case when ACTION_RIVER_1 IN (" + actionRiver1.substring(1)
                            + ") then 1 else 0 end) +";
                }

                if (!actionRiver2.isEmpty()) {

                    where += "(case when ACTION_RIVER_2 IN (" + actionRiver2.substring(1)
                            + ") then 1 else 0 end) +";
                }

                // drop the trailing " +"
                return where.substring(0, where.length() - 2) + ")";
        }

		// Only the cases that break reach this line, with where holding the single COUNT
		// expression appended to the empty string. Every AF case and the default branch return
		// earlier.
		return where;
    }

}
