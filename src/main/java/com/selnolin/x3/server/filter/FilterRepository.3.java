package com.selnolin.x3.server.filter;

import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

/**
 * This class only assembles SQL text and runs nothing. The columns it names (RESULT, SHOWDOWN,
 * ACTION_FLOP_1, CONTEXT_POSTFLOP and the NB_ counters) have to exist in the table the caller
 * selects from, because nothing here checks them.
 */
public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables {

	// Builds the SQL aggregate that counts the occurrences of the given statistic
	private String getCountTimes(Statistic statistic) {
		// Only the street branches and the postflop case group fill this in. Any other path either
		// returns its own text or leaves it empty.
		String countTimes = "";
		// A null statistic throws NullPointerException here, so there is no fallback for missing
		// input.
		StatisticType statisticType = statistic.getStatisticType();

		// The StatisticType test runs before the switch. A statistic whose type is one of these
		// eight street types therefore always takes a street branch, even if its constant also
		// appears as a switch case.
		if (statisticType == StatisticType.PREFLOP_1 || statisticType == StatisticType.PREFLOP_2) {
			// The getWhereAction* fragment is joined to "then" with no space between them, so it
			// has to end in whitespace. A fragment ending in " AND " is what the replace at the
			// end of the method cleans up. COUNT skips the NULL from the else arm, so only
			// matching rows are counted, and with no match the result is 0, not NULL.
			countTimes = "COUNT(case when " + getWhereActionPreflop(statistic, false) + "then 1 else null end)";
		} else if (statisticType == StatisticType.FLOP_1 || statisticType == StatisticType.FLOP_2) {
			countTimes = "COUNT(case when " + getWhereActionFlop(statistic, false) + "then 1 else null end)";
		} else if (statisticType == StatisticType.TURN_1 || statisticType == StatisticType.TURN_2) {
			countTimes = "COUNT(case when " + getWhereActionTurn(statistic, false) + "then 1 else null end)";
		} else if (statisticType == StatisticType.RIVER_1 || statisticType == StatisticType.RIVER_2) {
			countTimes = "COUNT(case when " + getWhereActionRiver(statistic, false) + "then 1 else null end)";
		} else {
			// From here on every case returns its own expression and never reaches the final
			// replace, except the postflop group, which assigns countTimes and breaks.
			switch (statistic) {
			case calledContinuationBetPostflop:
			case raisedContinuationBetPostflop:
			case foldedContinuationBetPostflop:
			case continuationBetPostflop:
			case checkedCbetSituationPostflop:
			case calledDonkBetPostflop:
			case raisedDonkBetPostflop:
			case foldedDonkBetPostflop:
			case donkBetPostflop:
			case checkedDonkBetSituationPostflop:
			case checkRaisedPostflop:
			case checkCalledPostflop:
			case checkFoldedPostflop:
			case calledWhenRaisedPostflop:
			case ThreeBetWhenRaisedPostflop:
			case foldedWhenRaisedPostflop:
			case calledInPositionPostflop:
			case raisedInPositionPostflop:
			case foldedInPositionPostflop:
				// This result is used as the whole expression, with no COUNT wrapper around it as
				// in the street branches, and then goes through the " AND then " replace. That
				// replace rewrites every occurrence and needs exactly one space on each side. For
				// example, "case when X = 1 AND then 1" becomes "case when X = 1 then 1".
				countTimes = getWhereActionPostflop(statistic);
				break;
			// Each statistic has a _NotDone twin over the same counter family: the plain column
			// for Postflop and the _F, _T and _R columns for Flop, Turn and River. Renaming a
			// column means changing both halves of the pair. SUM adds per-row counts, so a row
			// with NB_BR = 3 contributes 3. SUM over no rows gives NULL rather than 0.
			case AF_Postflop:// B + R
				return "SUM(NB_BR)";
			case AF_Postflop_NotDone:
				return "SUM(NB_CCHF)";
			case AF_Flop:// B + R
				return "SUM(NB_BR_F)";
			case AF_Flop_NotDone:
				return "SUM(NB_CCHF_F)";
			case AF_Turn:// B + R
				return "SUM(NB_BR_T)";
			case AF_Turn_NotDone:
				return "SUM(NB_CCHF_T)";
			case AF_River:// B + R
				return "SUM(NB_BR_R)";
			case AF_River_NotDone:
				return "SUM(NB_CCHF_R)";
			case AF_R_Postflop:// B + R
				// The R, 3B, CIP, C3IP, COOP, C3OOP and NR groups below produce the same text for
				// the same street. They differ only in what statistic.getStreetContext() returns
				// for each constant. The else 0 keeps rows from other contexts from adding
				// anything. The context is spliced in by its string form, so it must read as a
				// value CONTEXT_POSTFLOP can equal. A null would become the text null, and "=
				// null" matches no row in SQL.
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_R_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_R_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_R_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_R_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_R_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_R_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_R_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_3B_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_3B_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_3B_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_3B_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_3B_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_3B_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_3B_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_3B_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_CIP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_CIP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_CIP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_CIP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_CIP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_CIP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_CIP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_CIP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_C3IP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_C3IP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_C3IP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_C3IP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_C3IP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_C3IP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_C3IP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_C3IP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_COOP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_COOP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_COOP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_COOP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_COOP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_COOP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_COOP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_COOP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_C3OOP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_C3OOP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_C3OOP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_C3OOP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_C3OOP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_C3OOP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_C3OOP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_C3OOP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";
			case AF_NR_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_NR_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF else 0 end)";
			case AF_NR_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_NR_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_F else 0 end)";
			case AF_NR_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_NR_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_T else 0 end)";
			case AF_NR_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_NR_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_CCHF_R else 0 end)";

			case AF_factor_Postflop:// B + R
				return "SUM(NB_BR)";
			// The factor twins sum NB_C* where the AF_ twins above sum NB_CCHF*. The B + R side
			// uses the same columns in both families, so only these _NotDone lines tell them
			// apart.
			case AF_factor_Postflop_NotDone:
				return "SUM(NB_C)";
			case AF_factor_Flop:// B + R
				return "SUM(NB_BR_F)";
			case AF_factor_Flop_NotDone:
				return "SUM(NB_C_F)";
			case AF_factor_Turn:// B + R
				return "SUM(NB_BR_T)";
			case AF_factor_Turn_NotDone:
				return "SUM(NB_C_T)";
			case AF_factor_River:// B + R
				return "SUM(NB_BR_R)";
			case AF_factor_River_NotDone:
				return "SUM(NB_C_R)";
			case AF_factor_R_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_R_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_R_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_R_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_R_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_R_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_R_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_R_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_3B_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_3B_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_3B_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_3B_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_3B_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_3B_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_3B_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_3B_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_CIP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_CIP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_CIP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_CIP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_CIP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_CIP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_CIP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_CIP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_C3IP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_C3IP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_C3IP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_C3IP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_C3IP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_C3IP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_C3IP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_C3IP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_COOP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_COOP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_COOP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_COOP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_COOP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_COOP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_COOP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_COOP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_C3OOP_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_C3OOP_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_C3OOP_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_C3OOP_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_C3OOP_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_C3OOP_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_C3OOP_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_C3OOP_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			case AF_factor_NR_Postflop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR else 0 end)";
			case AF_factor_NR_Postflop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C else 0 end)";
			case AF_factor_NR_Flop:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_F else 0 end)";
			case AF_factor_NR_Flop_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_F else 0 end)";
			case AF_factor_NR_Turn:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_T else 0 end)";
			case AF_factor_NR_Turn_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_T else 0 end)";
			case AF_factor_NR_River:// B + R
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_BR_R else 0 end)";
			case AF_factor_NR_River_NotDone:
				return "SUM(case when CONTEXT_POSTFLOP = " + statistic.getStreetContext() + " then NB_C_R else 0 end)";
			// Only WTSD and its context-filtered variants test ACTION_FLOP_1 > 0 AND SHOWDOWN = 1.
			// The win, lose, fold and collect counts below test RESULT only, whatever these two
			// columns hold in the row.
			case WTSD: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 then 1 else null end)";
			case WTSD_WIN: // Wentshowdown and Won the Pot
				// Each HandFinalResult value is written in by its string form, so that form has to
				// be what the RESULT column stores. Only flop, turn and river outcomes are listed.
				// PREFLOP_WIN_SHOWDOWN is left out here and appears only in TOTAL_WIN.
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") then 1 else null end)";
			case WTSD_LOOSE: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") then 1 else null end)";
			case FOLD: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") then 1 else null end)";
			case FOLD_FLOP: // Folded Flop
				return "COUNT(case when RESULT =" + HandFinalResult.FLOP_FOLD + " then 1 else null end)";
			case FOLD_TURN: // Folded Turn
				return "COUNT(case when RESULT =" + HandFinalResult.TURN_FOLD + " then 1 else null end)";
			case FOLD_RIVER: // Folded River
				return "COUNT(case when RESULT =" + HandFinalResult.RIVER_FOLD + " then 1 else null end)";
			case CALL_FLOP:// Called in Flop
				// This counts rows, not calls. A row with NB_C_F = 3 adds 1 here, while
				// SUM(NB_C_F) in AF_factor_Flop_NotDone adds 3 for the same row.
				return "COUNT(case when NB_C_F > 0 then 1 else null end)";
			case CALL_TURN:// Called in Turn
				return "COUNT(case when NB_C_T > 0 then 1 else null end)";
			case CALL_RIVER:// Called in River
				return "COUNT(case when NB_C_R > 0 then 1 else null end)";
			case COLLECT: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") then 1 else null end)";
			case COLLECT_FLOP: // Won in Flop
				return "COUNT(case when RESULT =" + HandFinalResult.FLOP_COLLECT + " then 1 else null end)";

			case COLLECT_TURN: // Won in Turn
				return "COUNT(case when RESULT =" + HandFinalResult.TURN_COLLECT + " then 1 else null end)";

			case COLLECT_RIVER: // Won in River
				return "COUNT(case when RESULT =" + HandFinalResult.RIVER_COLLECT + " then 1 else null end)";
			// These use the same conditions as the unfiltered WTSD, FOLD and COLLECT cases, with
			// the CONTEXT_POSTFLOP test added. The 3B, CIP, C3IP, COOP, C3OOP and NR groups below
			// repeat this text and differ only by each constant's street context.
			case WTSD_R: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_R: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_R: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_R: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_R: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP 3B
			case WTSD_3B: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_3B: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_3B: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_3B: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_3B: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP CIP
			case WTSD_CIP: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_CIP: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_CIP: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_CIP: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_CIP: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP C3IP
			case WTSD_C3IP: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_C3IP: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_C3IP: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_C3IP: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_C3IP: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP COOP
			case WTSD_COOP: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_COOP: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_COOP: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_COOP: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_COOP: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP C3OOP
			case WTSD_C3OOP: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_C3OOP: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_C3OOP: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_C3OOP: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_C3OOP: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
		// WENTSHOWDOWN PREFLOP NR
			case WTSD_NR: // Wentshowdown
				return "COUNT(case when ACTION_FLOP_1 > 0 AND SHOWDOWN = 1 AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_WIN_NR: // Wentshowdown and Won the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_WIN_SHOWDOWN
						+ "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case WTSD_LOOSE_NR: // Wentshowdown and Lost the Pot
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			case FOLD_NR: // Folded Post Flop
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.RIVER_FOLD + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";

			case COLLECT_NR: // Won without Showdown
				return "COUNT(case when RESULT IN (" + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.TURN_COLLECT + ","
						+ HandFinalResult.RIVER_COLLECT + ") AND CONTEXT_POSTFLOP = " + statistic.getStreetContext()
						+ " then 1 else null end)";
			// WWSF and LWSF split the six flop, turn and river outcomes between them, and both
			// require ACTION_FLOP_1 > 0. A row that passes that test but whose RESULT is in
			// neither list is counted by neither.
			case WWSF: // Won When Saw Flop
				return "COUNT(case when ACTION_FLOP_1 > 0 AND RESULT IN (" + HandFinalResult.FLOP_COLLECT + ","
						+ HandFinalResult.TURN_COLLECT + "," + HandFinalResult.RIVER_COLLECT + "," + HandFinalResult.FLOP_WIN_SHOWDOWN + ","
						+ HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_WIN_SHOWDOWN + ") then 1 else null end)";
			case LWSF: // Lost When Saw Flop
				return "COUNT(case when ACTION_FLOP_1 > 0 AND RESULT IN (" + HandFinalResult.FLOP_FOLD + ","
						+ HandFinalResult.TURN_FOLD + "," + HandFinalResult.RIVER_FOLD + "," + HandFinalResult.FLOP_LOOSE_SHOWDOWN + ","
						+ HandFinalResult.TURN_LOOSE_SHOWDOWN + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN + ") then 1 else null end)";
			// TOTAL_LOOSE and TOTAL_WIN add the two preflop outcomes to the flop, turn and river
			// ones and put no condition on ACTION_FLOP_1. They therefore also count rows whose
			// RESULT is a preflop outcome.
			case TOTAL_LOOSE:
				return "COUNT(case when " + "RESULT IN (" + HandFinalResult.PREFLOP_FOLD + "," + HandFinalResult.PREFLOP_LOOSE_SHOWDOWN
						+ "," + HandFinalResult.FLOP_FOLD + "," + HandFinalResult.FLOP_LOOSE_SHOWDOWN + "," + HandFinalResult.TURN_FOLD + ","
						+ HandFinalResult.TURN_LOOSE_SHOWDOWN + "," + HandFinalResult.RIVER_FOLD + "," + HandFinalResult.RIVER_LOOSE_SHOWDOWN
						+ ") then 1 else null end)";
			case TOTAL_WIN:
				return "COUNT(case when " + "RESULT IN (" + HandFinalResult.PREFLOP_COLLECT + "," + HandFinalResult.PREFLOP_WIN_SHOWDOWN
						+ "," + HandFinalResult.FLOP_COLLECT + "," + HandFinalResult.FLOP_WIN_SHOWDOWN + "," + HandFinalResult.TURN_COLLECT
						+ "," + HandFinalResult.TURN_WIN_SHOWDOWN + "," + HandFinalResult.RIVER_COLLECT + ","
						+ HandFinalResult.RIVER_WIN_SHOWDOWN + ") then 1 else null end)";
			// If either column is NULL in a row, the sum is NULL, the comparison is not true, and
			// the row is not counted. A row with NB_C = 0 and NB_BR = 2 counts once, not twice.
			case INV:
				return "COUNT(case when NB_C + NB_BR > 0 then 1 else null end)";
			case INV_FLOP:
				return "COUNT(case when NB_C_F + NB_BR_F > 0 then 1 else null end)";
			case INV_TURN:
				return "COUNT(case when NB_C_T + NB_BR_T > 0 then 1 else null end)";
			case INV_RIVER:
				return "COUNT(case when NB_C_R + NB_BR_R > 0 then 1 else null end)";
			// Any statistic not listed above keeps countTimes empty, so the method returns an
			// empty string instead of an aggregate. A caller putting the result into a SELECT list
			// has to handle that.
			default:
				break;
			}
		}

		// drop a dangling AND left at the end of a generated condition
		return countTimes.replace(" AND then ", " then ");
	}

}
