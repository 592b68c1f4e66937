/*
 * Classifies each preflop, flop, turn and river decision of a player into a Statistic constant,
 * and keeps static lists of statistics, lookup tables and SQL filter fragments built from
 * statistic ids. The preflop first-action method maps an event type and a PreflopContext directly.
 * Every later classifier first picks a context from the preflop step's last raiser, its raise
 * count and the player's position flags. It then branches on the player's earlier decision, read
 * back from the player, so that decision must already be stored there. Unmatched combinations fall
 * back to generic per-street constants or to Statistic.unknown.
 */
package com.selnolin.x3.server.statistic.common;

import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.server.statistic.common.StatisticDefinitionVariables.StatisticDefinition;
import com.selnolin.x3.server.statistic.common.StatisticVariables.ActionMoveType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.PreflopContext;
import com.selnolin.x3.server.statistic.common.StatisticVariables.PreflopContext2;
import com.selnolin.x3.server.statistic.common.StatisticVariables.Statistic;
import com.selnolin.x3.server.statistic.common.StatisticVariables.StatisticType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.StreetContext;
import com.selnolin.x3.server.statistic.common.StatisticVariables.VsPosition;

import java.util.ArrayList;
import java.util.List;

import static com.selnolin.x3.server.statistic.common.StatisticVariables.Statistic.*;

/**
 * Every member is static. Between calls, the classifiers carry nothing of their own: the only
 * per-hand state they touch is what they write onto the PokerAction and PokerPlayer they are
 * given, namely the preflop second-action context and the postflop street context.
 */
public class StatisticUtils {
	/**
	 * Every statistic this class knows, in insertion order. getAllStatistics hands out this same
	 * list object, so a change made through it is seen by every other reader.
	 */
	private static final List<Statistic> allStatistics = new ArrayList<Statistic>();
	/**
	 * Statistics marked as not supported heads-up. The list is filled at the end of
	 * initStatisticsLists and is separate from the other two, so a constant can appear here and in
	 * both other lists.
	 */
	private static final List<Statistic> notHUStatistics = new ArrayList<Statistic>();
	/**
	 * A selection of statistics, from the preflop totals through the summary postflop counters. It
	 * is filled by the middle part of initStatisticsLists.
	 */
	private static final List<Statistic> basicStatistics = new ArrayList<Statistic>();
	
	/**
	 * Appends to all three lists without clearing them first, so it must run exactly once. Before
	 * it runs, every getter returns an empty list; a second call would append every constant again
	 * and leave each one listed twice. Nothing in this class calls it, so it has to be invoked
	 * from outside before the lists are read.
	 */
	public static void initStatisticsLists() {
		// Totals and general preflop statistics come first, then the first-action statistics and
		// their follow-ups, grouped by the situation the player faced. Insertion order is what
		// getAllStatistics returns.
		allStatistics.add(Statistic.TOTAL_WIN);
		allStatistics.add(Statistic.TOTAL_LOOSE);
		allStatistics.add(Statistic.Vpip);
		allStatistics.add(Statistic.PreflopRaise);
		allStatistics.add(Statistic.PreflopCall);
		allStatistics.add(Statistic.PreflopFold);
		allStatistics.add(Statistic.OpenFold);
		allStatistics.add(Statistic.Walk);
		allStatistics.add(Statistic.ForcedPlay);
		allStatistics.add(Statistic.FoldAt5Bet);
		allStatistics.add(Statistic.OpenRaise);
		allStatistics.add(Statistic.FourBetPreflop);
		allStatistics.add(Statistic.FourBetRangePreflop);
		allStatistics.add(Statistic.CalledAt3Bet);
		allStatistics.add(Statistic.FoldedTo4Bet);
		allStatistics.add(Statistic.RaiseFirstInEarly);
		allStatistics.add(Statistic.RaisedFirstInEarlyThenCallThreeBet);
		allStatistics.add(Statistic.RaisedFirstInEarlyThenFourBet);
		allStatistics.add(Statistic.StealBlinds);
		allStatistics.add(Statistic.StoleBlindsThenCallAtThreeBet);
		allStatistics.add(Statistic.StoleBlindsThenFourBet);
		allStatistics.add(Statistic.RaiseAtLimp);
		allStatistics.add(Statistic.RaiseAtSBLimp);
		allStatistics.add(Statistic.RaiseAtButtonLimp);
		allStatistics.add(Statistic.RaisedLimpersThenCallThreeBet);
		allStatistics.add(Statistic.RaisedLimpersThenFourBet);
		allStatistics.add(Statistic.OpenShove); 
		allStatistics.add(Statistic.OpenShoveEarly);
		allStatistics.add(Statistic.OpenShoveLate);
		allStatistics.add(Statistic.FoldAtOpenShove); 
		allStatistics.add(Statistic.FoldAtOpenShoveEarly);
		allStatistics.add(Statistic.FoldAtOpenShoveLate);
		allStatistics.add(Statistic.CallAtOpenShove);
		allStatistics.add(Statistic.CallAtOpenShoveEarly);
		allStatistics.add(Statistic.CallAtOpenShoveLate);
		allStatistics.add(Statistic.ThreeBetAtOpenShove);
		allStatistics.add(Statistic.ThreeBetAtOpenShoveEarly);
		allStatistics.add(Statistic.ThreeBetAtOpenShoveLate);
		// Fold-to-3-bet follow-ups sit here rather than next to their call and 4-bet siblings
		// above; nothing in this class depends on list order.
		allStatistics.add(Statistic.FoldedAt3Bet);
		allStatistics.add(Statistic.RaisedFirstInEarlyThenFoldThreeBet);
		allStatistics.add(Statistic.RaisedLimpersThenFoldThreeBet);
		allStatistics.add(Statistic.StoleBlindsThenFoldAtThreeBet);
		allStatistics.add(Statistic.ThreeBetPreflop);
		allStatistics.add(Statistic.fiveBetPreflop);
		allStatistics.add(Statistic.CalledAt4Bet);
		allStatistics.add(Statistic.ThreeBetAtEarlyRaise);
		allStatistics.add(Statistic.ThreeBetEarlyRaiseThenCallFourBet);
		allStatistics.add(Statistic.ThreeBetEarlyRaiseThenFoldFiveBet);
		allStatistics.add(Statistic.ThreeBetEarlyRaiseThenFoldFourBet);
		allStatistics.add(Statistic.ThreeBetAtSteal);
		allStatistics.add(Statistic.ThreeBetAtSBRaise);
		allStatistics.add(Statistic.ThreeBetAtSBRaiseAll);
		allStatistics.add(Statistic.ThreeBetStoleThenCallAtFourBet);
		allStatistics.add(Statistic.ThreeBetStoleThenFiveBet);
		allStatistics.add(Statistic.ThreeBetStoleThenFoldAtFourBet);
		// Squeeze and cold 4-bet statistics correspond to the RAISE results that
		// getPreflopFirstAction gives for the contexts with a caller after the open and for
		// RAISE_3BET.
		allStatistics.add(Statistic.SqueezePreflop);
		allStatistics.add(Statistic.SqueezedPreflopThenCallAtFourBet);
		allStatistics.add(Statistic.SqueezedPreflopThenFiveBet);
		allStatistics.add(Statistic.SqueezedPreflopThenFoldAtFourBet);
		allStatistics.add(Statistic.cold4Bet);
		// Limp family: open limps by position and their follow-ups after a raise, which
		// getPreflopSecondAction produces when a limper faces exactly one raise.
		allStatistics.add(Statistic.Limp);
		allStatistics.add(Statistic.OpenLimp);
		allStatistics.add(Statistic.limpFold);
		allStatistics.add(Statistic.limpCall);
		allStatistics.add(Statistic.limp3Bet);
		allStatistics.add(Statistic.limpFoldVsRaise);
		allStatistics.add(Statistic.limpFoldVsShove);
		allStatistics.add(Statistic.limpCallVsShove);
		allStatistics.add(Statistic.limpCallVsRaise);
		allStatistics.add(Statistic.limp3BetVsRaise);
		allStatistics.add(Statistic.OpenLimpEarly);
		allStatistics.add(Statistic.OpenLimpedEarlyThenThreeBet);
		allStatistics.add(Statistic.OpenLimpedEarlyThenCall);
		allStatistics.add(Statistic.OpenLimpedEarlyThenFold);
		allStatistics.add(Statistic.OpenLimpLate);
		allStatistics.add(Statistic.OpenLimpedLateThenThreeBet);
		allStatistics.add(Statistic.OpenLimpedLateThenCall);
		allStatistics.add(Statistic.OpenLimpedLateThenFold);
		allStatistics.add(Statistic.OverLimp);
		allStatistics.add(Statistic.OverLimpedThenThreeBet);
		// Calls facing an open and what the caller did next. The "ThenNYBR" constants are what
		// getPreflopSecondAction returns when such a caller later raises.
		allStatistics.add(Statistic.CallAtRaise);
		allStatistics.add(Statistic.NYBR);
		allStatistics.add(Statistic.callRaiseFoldSQZ);
		allStatistics.add(Statistic.callRaiseCallSQZ);
		allStatistics.add(Statistic.CallAtEarlyRaise);
		allStatistics.add(Statistic.CalledEarlyRaiseThenNYBR);
		allStatistics.add(Statistic.CalledEarlyRaiseThenCallAtThreeBet);
		allStatistics.add(Statistic.CalledEarlyRaiseThenFoldAtThreeBet);
		allStatistics.add(Statistic.CallAtSteal);
		allStatistics.add(Statistic.CallAtSBRaise);
		allStatistics.add(Statistic.FoldAtSBRaise);
		allStatistics.add(Statistic.CallAtSBRaiseAll);
		allStatistics.add(Statistic.FoldAtSBRaiseAll);
		
		// Follow-ups for a called steal and for over-calls, then cold calls and folds against
		// raises, limps and squeezes, then the two preflop check statistics.
		allStatistics.add(Statistic.CalledStealThenNYBR);
		allStatistics.add(Statistic.CalledStealThenCallAtThreeBet);
		allStatistics.add(Statistic.CalledStealThenFoldAtThreeBet);
		allStatistics.add(Statistic.OverCalled);
		allStatistics.add(Statistic.OverCalledThenNYBR);
		allStatistics.add(Statistic.OverCalledThenFoldAtThreeBet);
		allStatistics.add(Statistic.OverCalledThenCallAtThreeBet);
		allStatistics.add(Statistic.ColdCalled3Bet);
		allStatistics.add(Statistic.OverLimpedThenCall);
		allStatistics.add(Statistic.OverLimpedThenFold);
		allStatistics.add(Statistic.FoldAtRaise);
		allStatistics.add(Statistic.FoldAtEarlyRaise);
		allStatistics.add(Statistic.FoldAtSteal);
		allStatistics.add(Statistic.FoldAtLimp);
		allStatistics.add(Statistic.FoldAtSqueeze);
		allStatistics.add(Statistic.PreflopCheck);
		allStatistics.add(Statistic.CheckAtSBLimp);
		
		// Aggression statistics: one postflop total and one per street, without any street-context
		// split.
		allStatistics.add(Statistic.AF_Postflop);
		allStatistics.add(Statistic.AF_Flop);
		allStatistics.add(Statistic.AF_Turn);
		allStatistics.add(Statistic.AF_River);
		
		// Aggression broken down by the same context tags (R, 3B, CIP, C3IP, COOP, C3OOP, NR) that
		// the flop classifier writes as the player's postflop street context.
		allStatistics.add(Statistic.AF_R_Postflop);
		allStatistics.add(Statistic.AF_R_Flop);
		allStatistics.add(Statistic.AF_R_Turn);
		allStatistics.add(Statistic.AF_R_River);
		allStatistics.add(Statistic.AF_3B_Postflop);
		allStatistics.add(Statistic.AF_3B_Flop);
		allStatistics.add(Statistic.AF_3B_Turn);
		allStatistics.add(Statistic.AF_3B_River);
		allStatistics.add(Statistic.AF_CIP_Postflop);
		allStatistics.add(Statistic.AF_CIP_Flop);
		allStatistics.add(Statistic.AF_CIP_Turn);
		allStatistics.add(Statistic.AF_CIP_River);
		allStatistics.add(Statistic.AF_C3IP_Postflop);
		allStatistics.add(Statistic.AF_C3IP_Flop);
		allStatistics.add(Statistic.AF_C3IP_Turn);
		allStatistics.add(Statistic.AF_C3IP_River);
		allStatistics.add(Statistic.AF_COOP_Postflop);
		allStatistics.add(Statistic.AF_COOP_Flop);
		allStatistics.add(Statistic.AF_COOP_Turn);
		allStatistics.add(Statistic.AF_COOP_River);
		allStatistics.add(Statistic.AF_C3OOP_Postflop);
		allStatistics.add(Statistic.AF_C3OOP_Flop);
		allStatistics.add(Statistic.AF_C3OOP_Turn);
		allStatistics.add(Statistic.AF_C3OOP_River);
		allStatistics.add(Statistic.AF_NR_Postflop);
		allStatistics.add(Statistic.AF_NR_Flop);
		allStatistics.add(Statistic.AF_NR_Turn);
		allStatistics.add(Statistic.AF_NR_River);
		// The AF_factor family repeats the same overall, per-street and per-context breakdown as
		// the AF family above.
		allStatistics.add(Statistic.AF_factor_Postflop);
		allStatistics.add(Statistic.AF_factor_Flop);
		allStatistics.add(Statistic.AF_factor_Turn);
		allStatistics.add(Statistic.AF_factor_River);
		allStatistics.add(Statistic.AF_factor_R_Postflop);
		allStatistics.add(Statistic.AF_factor_R_Flop);
		allStatistics.add(Statistic.AF_factor_R_Turn);
		allStatistics.add(Statistic.AF_factor_R_River);
		allStatistics.add(Statistic.AF_factor_3B_Postflop);
		allStatistics.add(Statistic.AF_factor_3B_Flop);
		allStatistics.add(Statistic.AF_factor_3B_Turn);
		allStatistics.add(Statistic.AF_factor_3B_River);
		allStatistics.add(Statistic.AF_factor_CIP_Postflop);
		allStatistics.add(Statistic.AF_factor_CIP_Flop);
		allStatistics.add(Statistic.AF_factor_CIP_Turn);
		allStatistics.add(Statistic.AF_factor_CIP_River);
		allStatistics.add(Statistic.AF_factor_C3IP_Postflop);
		allStatistics.add(Statistic.AF_factor_C3IP_Flop);
		allStatistics.add(Statistic.AF_factor_C3IP_Turn);
		allStatistics.add(Statistic.AF_factor_C3IP_River);
		allStatistics.add(Statistic.AF_factor_COOP_Postflop);
		allStatistics.add(Statistic.AF_factor_COOP_Flop);
		allStatistics.add(Statistic.AF_factor_COOP_Turn);
		allStatistics.add(Statistic.AF_factor_COOP_River);
		allStatistics.add(Statistic.AF_factor_C3OOP_Postflop);
		allStatistics.add(Statistic.AF_factor_C3OOP_Flop);
		allStatistics.add(Statistic.AF_factor_C3OOP_Turn);
		allStatistics.add(Statistic.AF_factor_C3OOP_River);
		allStatistics.add(Statistic.AF_factor_NR_Postflop);
		allStatistics.add(Statistic.AF_factor_NR_Flop);
		allStatistics.add(Statistic.AF_factor_NR_Turn);
		allStatistics.add(Statistic.AF_factor_NR_River);

		// Showdown statistics, then fold and collect counters per street, per-street calls, and
		// the context-tagged variants. WTSD_C3IP sits between WTSD_WIN_CIP and WTSD_WIN_COOP;
		// position in the list has no effect inside this class.
		allStatistics.add(Statistic.WTSD);
		allStatistics.add(Statistic.WTSD_R);
		allStatistics.add(Statistic.WTSD_3B);
		allStatistics.add(Statistic.WTSD_CIP);
		allStatistics.add(Statistic.WTSD_COOP);
		allStatistics.add(Statistic.WTSD_C3OOP);
		allStatistics.add(Statistic.WTSD_NR);
		allStatistics.add(Statistic.WTSD_WIN);
		allStatistics.add(Statistic.WTSD_WIN_R);
		allStatistics.add(Statistic.WTSD_WIN_3B);
		allStatistics.add(Statistic.WTSD_WIN_CIP);
		allStatistics.add(Statistic.WTSD_C3IP);
		allStatistics.add(Statistic.WTSD_WIN_COOP);
		allStatistics.add(Statistic.WTSD_WIN_C3OOP);
		allStatistics.add(Statistic.WTSD_WIN_NR);
		allStatistics.add(Statistic.WTSD_LOOSE);
		allStatistics.add(Statistic.FOLD);
		allStatistics.add(Statistic.COLLECT);
		allStatistics.add(Statistic.FOLD_FLOP);
		allStatistics.add(Statistic.COLLECT_FLOP);
		allStatistics.add(Statistic.FOLD_TURN);
		allStatistics.add(Statistic.COLLECT_TURN);
		allStatistics.add(Statistic.FOLD_RIVER);
		allStatistics.add(Statistic.COLLECT_RIVER);
		allStatistics.add(Statistic.CALL_FLOP);
		allStatistics.add(Statistic.CALL_TURN);
		allStatistics.add(Statistic.CALL_RIVER);
		allStatistics.add(Statistic.WWSF);
		allStatistics.add(Statistic.LWSF);
		allStatistics.add(Statistic.WTSD_LOOSE_R);
		allStatistics.add(Statistic.FOLD_R);
		allStatistics.add(Statistic.COLLECT_R);
		allStatistics.add(Statistic.WTSD_LOOSE_3B);
		allStatistics.add(Statistic.FOLD_3B);
		allStatistics.add(Statistic.COLLECT_3B);
		allStatistics.add(Statistic.WTSD_LOOSE_CIP);
		allStatistics.add(Statistic.FOLD_CIP);
		allStatistics.add(Statistic.COLLECT_CIP);
		allStatistics.add(Statistic.WTSD_WIN_C3IP);
		allStatistics.add(Statistic.WTSD_LOOSE_C3IP);
		allStatistics.add(Statistic.FOLD_C3IP);
		allStatistics.add(Statistic.COLLECT_C3IP);
		allStatistics.add(Statistic.WTSD_LOOSE_COOP);
		allStatistics.add(Statistic.FOLD_COOP);
		allStatistics.add(Statistic.COLLECT_COOP);
		allStatistics.add(Statistic.WTSD_LOOSE_C3OOP);
		allStatistics.add(Statistic.FOLD_C3OOP);
		allStatistics.add(Statistic.COLLECT_C3OOP);
		allStatistics.add(Statistic.WTSD_LOOSE_NR);
		allStatistics.add(Statistic.FOLD_NR);
		allStatistics.add(Statistic.COLLECT_NR);
		
		// INV per street, then the per-street postflop families. Suffixes f, t and r match the
		// flop, turn and river classifiers, which return constants ending in those letters.
		allStatistics.add(Statistic.INV);
		allStatistics.add(Statistic.INV_FLOP);
		allStatistics.add(Statistic.INV_TURN);
		allStatistics.add(Statistic.INV_RIVER);
		allStatistics.add(Statistic.postflop_CBf);
		allStatistics.add(Statistic.postflop_CBt);
		allStatistics.add(Statistic.postflop_CBr);
		allStatistics.add(Statistic.postflop_RCBf);
		allStatistics.add(Statistic.postflop_RCBt);
		allStatistics.add(Statistic.postflop_RCBr);
		allStatistics.add(Statistic.postflop_Lf);
		allStatistics.add(Statistic.postflop_Lt);
		allStatistics.add(Statistic.postflop_Lr);
		
		// Donk bets, missed continuation bets, calls and folds to continuation bets, and the
		// NO-prefixed counterparts for each street.
		allStatistics.add(Statistic.postflop_DKf);
		allStatistics.add(Statistic.postflop_DKt);
		allStatistics.add(Statistic.postflop_DKr);
		allStatistics.add(Statistic.postflop_NOCBf);
		allStatistics.add(Statistic.postflop_NOCBt);
		allStatistics.add(Statistic.postflop_NOCBr);
		allStatistics.add(Statistic.postflop_CCBf);
		allStatistics.add(Statistic.postflop_CCBt);
		allStatistics.add(Statistic.postflop_CCBr);
		allStatistics.add(Statistic.postflop_NOLf);
		allStatistics.add(Statistic.postflop_NOLt);
		allStatistics.add(Statistic.postflop_NOLr);
		allStatistics.add(Statistic.postflop_NODKf);
		allStatistics.add(Statistic.postflop_NODKt);
		allStatistics.add(Statistic.postflop_NODKr);
		allStatistics.add(Statistic.postflop_FCBf);
		allStatistics.add(Statistic.postflop_FCBt);
		allStatistics.add(Statistic.postflop_FCBr);
		allStatistics.add(Statistic.postflop_CBFf);
		allStatistics.add(Statistic.postflop_CHRFf);
		allStatistics.add(Statistic.postflop_CBFt);
		allStatistics.add(Statistic.postflop_CBFr);
		
		// Constants the classifiers return when the player was the only preflop raiser (one raise,
		// CONTEXT_RAISE). Each name chains the flop, turn and river decisions in order.
		allStatistics.add(Statistic.postflop_R_CBf);
		allStatistics.add(Statistic.postflop_R_CBf_CBt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_CBr);
		allStatistics.add(Statistic.postflop_R_CBIPf);
		allStatistics.add(Statistic.postflop_R_CBf_CBIPt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_CBIPr);
		allStatistics.add(Statistic.postflop_R_CBOOPf);
		allStatistics.add(Statistic.postflop_R_CBf_CBOOPt);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBROOPt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_CBOOPr);
		allStatistics.add(Statistic.postflop_R_CB3Bf);
		allStatistics.add(Statistic.postflop_R_CBf_CB3Bt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_CB3Br);
		allStatistics.add(Statistic.postflop_R_NOCBRf);
		allStatistics.add(Statistic.postflop_R_NOCBf_Bt);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBt_Br);
		allStatistics.add(Statistic.postflop_R_NOCBf_BIPt);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBt_BIPr);
		allStatistics.add(Statistic.postflop_R_NOCBf_BOOPt);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBt_BOOPr);
		allStatistics.add(Statistic.postflop_R_RDKf);
		allStatistics.add(Statistic.postflop_R_CBf_RDKt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_RDKr);
		allStatistics.add(Statistic.postflop_R_CBCf);
		allStatistics.add(Statistic.postflop_R_CBf_CBCt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_CBCr);
		allStatistics.add(Statistic.postflop_R_CDKf);
		allStatistics.add(Statistic.postflop_R_CBf_CDKt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_CDKr);
		allStatistics.add(Statistic.postflop_R_NOCBCf);
		allStatistics.add(Statistic.postflop_R_NOCBf);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBt);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBCOOPt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_NOCBr);
		allStatistics.add(Statistic.postflop_R_NOCBIPf);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBIPt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_NOCBIPr);
		allStatistics.add(Statistic.postflop_R_NOCBOOPf);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBOOPt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_NOCBOOPr);
		allStatistics.add(Statistic.postflop_R_NOCBf_CHt);
		allStatistics.add(Statistic.postflop_R_NOCBf_CHIPt);
		allStatistics.add(Statistic.postflop_R_NOCBf_CHOOPt);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBt_CHr);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBt_CHIPr);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBt_CHOOPr);
		allStatistics.add(Statistic.postflop_R_FDKf);
		allStatistics.add(Statistic.postflop_R_CBf_FDKt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_FDKr);
		allStatistics.add(Statistic.postflop_R_CBFf);
		allStatistics.add(Statistic.postflop_R_CBf_NOCBFOOPt);
		allStatistics.add(Statistic.postflop_R_CBf_CBFt);
		allStatistics.add(Statistic.postflop_R_CBf_CBt_CBFr);
		allStatistics.add(Statistic.postflop_R_NOCBFf);
		
		// Constants for the player who made the last of several preflop raises
		// (CONTEXT_3BET_PLUS), following the same naming chain as the R family above.
		allStatistics.add(Statistic.postflop_3B_CBf);
		allStatistics.add(Statistic.postflop_4B_CBf);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_CBr);
		allStatistics.add(Statistic.postflop_3B_CBIPf);
		allStatistics.add(Statistic.postflop_3B_CBf_CBIPt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_CBIPr);
		allStatistics.add(Statistic.postflop_3B_CBOOPf);
		allStatistics.add(Statistic.postflop_3B_CBf_CBOOPt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_CBOOPr);
		allStatistics.add(Statistic.postflop_3B_CB3Bf);
		allStatistics.add(Statistic.postflop_3B_CBf_CB3Bt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_CB3Br);
		allStatistics.add(Statistic.postflop_3B_NOCBRf);
		allStatistics.add(Statistic.postflop_3B_NOCBf_Bt);
		allStatistics.add(Statistic.postflop_3B_CBf_NOCBt_Br);
		allStatistics.add(Statistic.postflop_3B_NOCBf_BIPt);
		allStatistics.add(Statistic.postflop_3B_CBf_NOCBt_BIPr);
		allStatistics.add(Statistic.postflop_3B_NOCBf_BOOPt);
		allStatistics.add(Statistic.postflop_3B_CBf_NOCBt_BOOPr);
		allStatistics.add(Statistic.postflop_3B_RDKf);
		allStatistics.add(Statistic.postflop_3B_CBf_RDKt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_RDKr);
		allStatistics.add(Statistic.postflop_3B_CBCf);
		allStatistics.add(Statistic.postflop_3B_CBf_CBCt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_CBCr);
		allStatistics.add(Statistic.postflop_3B_CDKf);
		allStatistics.add(Statistic.postflop_3B_CBf_CDKt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_CDKr);
		allStatistics.add(Statistic.postflop_3B_NOCBCf);
		allStatistics.add(Statistic.postflop_3B_NOCBf);
		allStatistics.add(Statistic.postflop_3B_CBf_NOCBt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_NOCBr);
		allStatistics.add(Statistic.postflop_3B_NOCBIPf);
		allStatistics.add(Statistic.postflop_3B_CBf_NOCBIPt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_NOCBIPr);
		allStatistics.add(Statistic.postflop_3B_NOCBOOPf);
		allStatistics.add(Statistic.postflop_3B_CBf_NOCBOOPt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_NOCBOOPr);
		allStatistics.add(Statistic.postflop_3B_NOCBf_CHt);
		allStatistics.add(Statistic.postflop_3B_NOCBf_CHIPt);
		allStatistics.add(Statistic.postflop_3B_NOCBf_CHOOPt);
		allStatistics.add(Statistic.postflop_3B_CBf_NOCBt_CHr);
		allStatistics.add(Statistic.postflop_3B_CBf_NOCBt_CHIPr);
		allStatistics.add(Statistic.postflop_3B_CBf_NOCBt_CHOOPr);
		allStatistics.add(Statistic.postflop_3B_CBf_NOCBt_CCt_CHOOPr);
		allStatistics.add(Statistic.postflop_3B_FDKf);
		allStatistics.add(Statistic.postflop_3B_CBf_FDKt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_FDKr);
		allStatistics.add(Statistic.postflop_3B_CBFf);
		allStatistics.add(Statistic.postflop_3B_CBf_CBFt);
		allStatistics.add(Statistic.postflop_3B_CBf_CBt_CBFr);
		allStatistics.add(Statistic.postflop_3B_NOCBFf);
		
		// Caller contexts: CIP and C3IP for in-position callers of one raise or of more raises,
		// then COOP and C3OOP for out-of-position callers.
		allStatistics.add(Statistic.postflop_CIP_RCBf);
		allStatistics.add(Statistic.postflop_CIP_CCBf_RCBt);
		allStatistics.add(Statistic.postflop_CIP_CCBf_CCBt_RCBr);
		allStatistics.add(Statistic.postflop_CIP_Bf);
		allStatistics.add(Statistic.postflop_CIP_CCBf_Bt);
		allStatistics.add(Statistic.postflop_CIP_CCBf_CCBt_Br);
		allStatistics.add(Statistic.postflop_CIP_CCBf);
		allStatistics.add(Statistic.postflop_CIP_CCBf_CCBt);
		allStatistics.add(Statistic.postflop_CIP_CCBf_CCBt_CCBr);
		allStatistics.add(Statistic.postflop_CIP_CHf);
		allStatistics.add(Statistic.postflop_CIP_CCBf_CHt);
		allStatistics.add(Statistic.postflop_CIP_CCBf_CCBt_CHr);
		allStatistics.add(Statistic.postflop_CIP_FCBf);
		allStatistics.add(Statistic.postflop_CIP_CCBf_FCBt);
		allStatistics.add(Statistic.postflop_CIP_CCBf_CCBt_FCBr);
		allStatistics.add(Statistic.postflop_C3IP_RCBf);
		allStatistics.add(Statistic.postflop_C3IP_CCBf_RCBt);
		allStatistics.add(Statistic.postflop_C3IP_CCBf_CCBt_RCBr);
		allStatistics.add(Statistic.postflop_C3IP_Bf);
		allStatistics.add(Statistic.postflop_C3IP_CCBf_Bt);
		allStatistics.add(Statistic.postflop_C3IP_CCBf_CCBt_Br);
		allStatistics.add(Statistic.postflop_C3IP_CCBf);
		allStatistics.add(Statistic.postflop_C3IP_CCBf_CCBt);
		allStatistics.add(Statistic.postflop_C3IP_CCBf_CCBt_CCBr);
		allStatistics.add(Statistic.postflop_C3IP_CHf);
		allStatistics.add(Statistic.postflop_C3IP_CCBf_CHt);
		allStatistics.add(Statistic.postflop_C3IP_CCBf_CCBt_CHr);
		allStatistics.add(Statistic.postflop_C3IP_FCBf);
		allStatistics.add(Statistic.postflop_C3IP_CCBf_FCBt);
		allStatistics.add(Statistic.postflop_C3IP_CCBf_CCBt_FCBr);
		allStatistics.add(Statistic.postflop_COOP_CHRCBf);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHRCBt);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHCCBt_CHRCBr);
		allStatistics.add(Statistic.postflop_COOP_DKf);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_DKt);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHCCBt_DKr);
		allStatistics.add(Statistic.postflop_COOP_DK3Bf);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_DK3Bt);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHCCBt_DK3Br);
		allStatistics.add(Statistic.postflop_COOP_CHf_Bt);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHt_Br);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHCCBt);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHCCBt_CHCCBr);
		allStatistics.add(Statistic.postflop_COOP_CHf);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHt);
		allStatistics.add(Statistic.postflop_COOP_DKCf);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_DKCt);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHCCBt_DKCr);
		allStatistics.add(Statistic.postflop_COOP_CHf_CHt);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHt_CHr);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHCCBt_CHr);
		allStatistics.add(Statistic.postflop_COOP_CHFCBf);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHFCBt);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHCCBt_CHFCBr);
		allStatistics.add(Statistic.postflop_COOP_DKFf);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_DKFt);
		allStatistics.add(Statistic.postflop_COOP_CHCCBf_CHCCBt_DKFr);
		allStatistics.add(Statistic.postflop_C3OOP_CHRCBf);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHRCBt);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHCCBt_CHRCBr);
		allStatistics.add(Statistic.postflop_C3OOP_DKf);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_DKt);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHCCBt_DKr);
		allStatistics.add(Statistic.postflop_C3OOP_DK3Bf);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_DK3Bt);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHCCBt_DK3Br);
		allStatistics.add(Statistic.postflop_C3OOP_CHf_Bt);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHt_Br);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHCCBt);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHCCBt_CHCCBr);
		allStatistics.add(Statistic.postflop_C3OOP_CHf);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHt);
		allStatistics.add(Statistic.postflop_C3OOP_DKCf);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_DKCt);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHCCBt_DKCr);
		allStatistics.add(Statistic.postflop_C3OOP_CHf_CHt);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHt_CHr);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHCCBt_CHr);
		allStatistics.add(Statistic.postflop_C3OOP_CHFCBf);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHFCBt);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHCCBt_CHFCBr);
		allStatistics.add(Statistic.postflop_C3OOP_DKFf);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_DKFt);
		allStatistics.add(Statistic.postflop_C3OOP_CHCCBf_CHCCBt_DKFr);
		// Constants for hands with no preflop raiser, the CONTEXT_NO_RAISERS branch of each
		// classifier.
		allStatistics.add(Statistic.postflop_NR_Bf);
		allStatistics.add(Statistic.postflop_NR_Bf_CBt);
		allStatistics.add(Statistic.postflop_NR_Bf_CBt_CBr);
		allStatistics.add(Statistic.postflop_NR_CHf_CHt_Br);
		allStatistics.add(Statistic.postflop_NR_CHCf_CHCt_DKr);
		allStatistics.add(Statistic.postflop_NR_Rf);
		allStatistics.add(Statistic.postflop_NR_Cf_Rt);
		allStatistics.add(Statistic.postflop_NR_CHf_Bt);
		allStatistics.add(Statistic.postflop_NR_CHRf);
		allStatistics.add(Statistic.postflop_NR_CHf_CHRt);
		allStatistics.add(Statistic.postflop_NR_CHCf_CHRt);
		allStatistics.add(Statistic.postflop_NR_CHCf_CHCt_CHRr);
		allStatistics.add(Statistic.postflop_NR_CHCf_DKt);
		allStatistics.add(Statistic.postflop_NR_Cf);
		allStatistics.add(Statistic.postflop_NR_Cf_Ct);
		allStatistics.add(Statistic.postflop_NR_CHCf);
		allStatistics.add(Statistic.postflop_NR_CHf_CHCt);
		allStatistics.add(Statistic.postflop_NR_CHCf_CHCt);
		allStatistics.add(Statistic.postflop_NR_CHCf_CHCt_CHCr);
		allStatistics.add(Statistic.postflop_NR_Bf_NOCBt);
		allStatistics.add(Statistic.postflop_NR_Bf_CBt_NOCBr);
		allStatistics.add(Statistic.postflop_NR_CHf_CHt_CHr);
		allStatistics.add(Statistic.postflop_NR_CHCf_CHCt_CHr);
		allStatistics.add(Statistic.postflop_NR_CHf);
		allStatistics.add(Statistic.postflop_NR_CHCf_CHt);
		allStatistics.add(Statistic.postflop_NR_CHf_CHt);
		allStatistics.add(Statistic.postflop_NR_Ff);
		allStatistics.add(Statistic.postflop_NR_CHFf);
		allStatistics.add(Statistic.postflop_NR_Cf_Ft);
		allStatistics.add(Statistic.postflop_NR_CHCf_CHFt);
		allStatistics.add(Statistic.postflop_NR_CHCf_CHCt_CHFr);
		allStatistics.add(Statistic.postflop_NR_CHf_CHFt);
		
		// Summary postflop statistics that carry no street-context tag.
		allStatistics.add(Statistic.continuationBetPostflop);
		allStatistics.add(Statistic.checkedCbetSituationPostflop);
		allStatistics.add(Statistic.donkBetPostflop);
		allStatistics.add(Statistic.checkedDonkBetSituationPostflop);
		allStatistics.add(Statistic.calledContinuationBetPostflop);
		allStatistics.add(Statistic.raisedContinuationBetPostflop);
		allStatistics.add(Statistic.foldedContinuationBetPostflop);
		allStatistics.add(Statistic.calledDonkBetPostflop);
		allStatistics.add(Statistic.raisedDonkBetPostflop);
		allStatistics.add(Statistic.foldedDonkBetPostflop);
		allStatistics.add(Statistic.checkCalledPostflop);
		allStatistics.add(Statistic.checkRaisedPostflop);
		allStatistics.add(Statistic.checkFoldedPostflop);
		allStatistics.add(Statistic.calledWhenRaisedPostflop);
		allStatistics.add(Statistic.ThreeBetWhenRaisedPostflop);
		allStatistics.add(Statistic.foldedWhenRaisedPostflop);
		allStatistics.add(Statistic.calledInPositionPostflop);
		allStatistics.add(Statistic.raisedInPositionPostflop);
		allStatistics.add(Statistic.foldedInPositionPostflop);
				
		// basic statistics
		basicStatistics.add(Statistic.TOTAL_WIN);
		// The basic list starts over with the totals. It holds its own references to constants
		// already appended above, in its own order.
		basicStatistics.add(Statistic.TOTAL_LOOSE);
		basicStatistics.add(Statistic.Vpip);
		basicStatistics.add(Statistic.PreflopRaise);
		basicStatistics.add(Statistic.PreflopCall);
		basicStatistics.add(Statistic.PreflopFold);
		basicStatistics.add(Statistic.OpenRaise);
		basicStatistics.add(Statistic.FourBetPreflop);
		basicStatistics.add(Statistic.CalledAt3Bet);
		basicStatistics.add(Statistic.FoldedTo4Bet);
		basicStatistics.add(Statistic.RaiseFirstInEarly);
		basicStatistics.add(Statistic.StealBlinds);
		basicStatistics.add(Statistic.RaiseAtLimp);
		basicStatistics.add(Statistic.FoldedAt3Bet);
		basicStatistics.add(Statistic.OpenShove); 
		basicStatistics.add(Statistic.FoldAtOpenShove); 
		basicStatistics.add(Statistic.CallAtOpenShove);
		basicStatistics.add(Statistic.ThreeBetAtOpenShove);
		basicStatistics.add(Statistic.ThreeBetPreflop);
		basicStatistics.add(Statistic.fiveBetPreflop);
		basicStatistics.add(Statistic.CalledAt4Bet);
		basicStatistics.add(Statistic.ThreeBetAtEarlyRaise);
		basicStatistics.add(Statistic.ThreeBetAtSteal);
		basicStatistics.add(Statistic.SqueezePreflop);
		basicStatistics.add(Statistic.cold4Bet);
		basicStatistics.add(Statistic.OpenLimp);
		basicStatistics.add(Statistic.limpFold);
		basicStatistics.add(Statistic.limpCall);
		basicStatistics.add(Statistic.limp3Bet);
		basicStatistics.add(Statistic.OpenLimpEarly);
		basicStatistics.add(Statistic.OpenLimpLate);
		basicStatistics.add(Statistic.OverLimp);
		basicStatistics.add(Statistic.OverLimpedThenThreeBet);
		basicStatistics.add(Statistic.CallAtRaise);
		basicStatistics.add(Statistic.NYBR);
		basicStatistics.add(Statistic.callRaiseFoldSQZ);
		basicStatistics.add(Statistic.callRaiseCallSQZ);
		basicStatistics.add(Statistic.CallAtEarlyRaise);
		basicStatistics.add(Statistic.CallAtSteal);
		basicStatistics.add(Statistic.OverCalled);
		basicStatistics.add(Statistic.ColdCalled3Bet);
		basicStatistics.add(Statistic.FoldAtRaise);
		basicStatistics.add(Statistic.FoldAtEarlyRaise);
		basicStatistics.add(Statistic.FoldAtSteal);
		basicStatistics.add(Statistic.PreflopCheck);
		// Only the overall and per-street aggression, showdown and INV statistics enter the basic
		// list; the context-tagged variants do not.
		basicStatistics.add(Statistic.AF_Postflop);
		basicStatistics.add(Statistic.AF_Flop);
		basicStatistics.add(Statistic.AF_Turn);
		basicStatistics.add(Statistic.AF_River);
		basicStatistics.add(Statistic.AF_factor_Postflop);
		basicStatistics.add(Statistic.AF_factor_Flop);
		basicStatistics.add(Statistic.AF_factor_Turn);
		basicStatistics.add(Statistic.AF_factor_River);
		basicStatistics.add(Statistic.WTSD);
		basicStatistics.add(Statistic.WTSD_WIN);
		basicStatistics.add(Statistic.WTSD_LOOSE);
		basicStatistics.add(Statistic.WWSF);
		basicStatistics.add(Statistic.LWSF);
		basicStatistics.add(Statistic.FOLD);
		basicStatistics.add(Statistic.COLLECT);
		basicStatistics.add(Statistic.FOLD_FLOP);
		basicStatistics.add(Statistic.COLLECT_FLOP);
		basicStatistics.add(Statistic.FOLD_TURN);
		basicStatistics.add(Statistic.COLLECT_TURN);
		basicStatistics.add(Statistic.FOLD_RIVER);
		basicStatistics.add(Statistic.COLLECT_RIVER);
		basicStatistics.add(Statistic.INV);
		basicStatistics.add(Statistic.INV_FLOP);
		basicStatistics.add(Statistic.INV_TURN);
		basicStatistics.add(Statistic.INV_RIVER);

		// Street-level continuation-bet, raise, limp, donk-bet and fold families, without the
		// context-tagged chains.
		basicStatistics.add(Statistic.postflop_CBf);
		basicStatistics.add(Statistic.postflop_CBt);
		basicStatistics.add(Statistic.postflop_CBr);
		basicStatistics.add(Statistic.postflop_RCBf);
		basicStatistics.add(Statistic.postflop_RCBt);
		basicStatistics.add(Statistic.postflop_RCBr);
		basicStatistics.add(Statistic.postflop_Lf);
		basicStatistics.add(Statistic.postflop_Lt);
		basicStatistics.add(Statistic.postflop_Lr);
	
		basicStatistics.add(Statistic.postflop_DKf);
		basicStatistics.add(Statistic.postflop_DKt);
		basicStatistics.add(Statistic.postflop_DKr);
		basicStatistics.add(Statistic.postflop_NOCBf);
		basicStatistics.add(Statistic.postflop_NOCBt);
		basicStatistics.add(Statistic.postflop_NOCBr);
		basicStatistics.add(Statistic.postflop_CCBf);
		basicStatistics.add(Statistic.postflop_CCBt);
		basicStatistics.add(Statistic.postflop_CCBr);
		basicStatistics.add(Statistic.postflop_NOLf);
		basicStatistics.add(Statistic.postflop_NOLt);
		basicStatistics.add(Statistic.postflop_NOLr);
		basicStatistics.add(Statistic.postflop_NODKf);
		basicStatistics.add(Statistic.postflop_NODKt);
		basicStatistics.add(Statistic.postflop_NODKr);
		basicStatistics.add(Statistic.postflop_FCBf);
		basicStatistics.add(Statistic.postflop_FCBt);
		basicStatistics.add(Statistic.postflop_FCBr);
		basicStatistics.add(Statistic.postflop_CBFf);
		basicStatistics.add(Statistic.postflop_CBFt);
		basicStatistics.add(Statistic.postflop_CBFr);
		
		// The same summary postflop statistics that close allStatistics, in the same order.
		basicStatistics.add(Statistic.continuationBetPostflop);
		basicStatistics.add(Statistic.checkedCbetSituationPostflop);
		basicStatistics.add(Statistic.donkBetPostflop);
		basicStatistics.add(Statistic.checkedDonkBetSituationPostflop);
		basicStatistics.add(Statistic.calledContinuationBetPostflop);
		basicStatistics.add(Statistic.raisedContinuationBetPostflop);
		basicStatistics.add(Statistic.foldedContinuationBetPostflop);
		basicStatistics.add(Statistic.calledDonkBetPostflop);
		basicStatistics.add(Statistic.raisedDonkBetPostflop);
		basicStatistics.add(Statistic.foldedDonkBetPostflop);
		basicStatistics.add(Statistic.checkCalledPostflop);
		basicStatistics.add(Statistic.checkRaisedPostflop);
		basicStatistics.add(Statistic.checkFoldedPostflop);
		basicStatistics.add(Statistic.calledWhenRaisedPostflop);
		basicStatistics.add(Statistic.ThreeBetWhenRaisedPostflop);
		basicStatistics.add(Statistic.foldedWhenRaisedPostflop);
		basicStatistics.add(Statistic.calledInPositionPostflop);
		basicStatistics.add(Statistic.raisedInPositionPostflop);
		basicStatistics.add(Statistic.foldedInPositionPostflop);

		// statistics which are not supported in HU
		
		notHUStatistics.add(Statistic.RaiseFirstInEarly);
		// Heads-up exclusions start with the position-based raise-first and steal statistics and
		// their follow-ups.
		notHUStatistics.add(Statistic.RaisedFirstInEarlyThenCallThreeBet);
		notHUStatistics.add(Statistic.RaisedFirstInEarlyThenFourBet);
		notHUStatistics.add(Statistic.StealBlinds);
		notHUStatistics.add(Statistic.StoleBlindsThenCallAtThreeBet);
		notHUStatistics.add(Statistic.StoleBlindsThenFourBet);
		
		notHUStatistics.add(Statistic.RaiseAtSBLimp);
		notHUStatistics.add(Statistic.RaiseAtButtonLimp);
		notHUStatistics.add(Statistic.RaisedLimpersThenCallThreeBet);
		notHUStatistics.add(Statistic.RaisedLimpersThenFourBet);
		notHUStatistics.add(Statistic.RaisedFirstInEarlyThenFoldThreeBet);
		notHUStatistics.add(Statistic.RaisedLimpersThenFoldThreeBet);
		notHUStatistics.add(Statistic.StoleBlindsThenFoldAtThreeBet);
		
		// 3-bet, squeeze and cold 4-bet statistics tied to early raises, steals and SB raises.
		notHUStatistics.add(Statistic.ThreeBetAtEarlyRaise);
		notHUStatistics.add(Statistic.ThreeBetEarlyRaiseThenCallFourBet);
		notHUStatistics.add(Statistic.ThreeBetEarlyRaiseThenFoldFiveBet);
		notHUStatistics.add(Statistic.ThreeBetEarlyRaiseThenFoldFourBet);
		notHUStatistics.add(Statistic.ThreeBetAtSteal);
		notHUStatistics.add(Statistic.ThreeBetAtSBRaise);
		notHUStatistics.add(Statistic.ThreeBetAtSBRaiseAll);
		notHUStatistics.add(Statistic.ThreeBetStoleThenCallAtFourBet);
		notHUStatistics.add(Statistic.ThreeBetStoleThenFiveBet);
		notHUStatistics.add(Statistic.ThreeBetStoleThenFoldAtFourBet);
		notHUStatistics.add(Statistic.SqueezePreflop);
		notHUStatistics.add(Statistic.SqueezedPreflopThenCallAtFourBet);
		notHUStatistics.add(Statistic.SqueezedPreflopThenFiveBet);
		notHUStatistics.add(Statistic.SqueezedPreflopThenFoldAtFourBet);
		notHUStatistics.add(Statistic.cold4Bet);
				
		// Limp statistics split by early or late position, and over-limps.
		notHUStatistics.add(Statistic.OpenLimpEarly);
		notHUStatistics.add(Statistic.OpenLimpedEarlyThenThreeBet);
		notHUStatistics.add(Statistic.OpenLimpedEarlyThenCall);
		notHUStatistics.add(Statistic.OpenLimpedEarlyThenFold);
		notHUStatistics.add(Statistic.OpenLimpLate);
		notHUStatistics.add(Statistic.OpenLimpedLateThenThreeBet);
		notHUStatistics.add(Statistic.OpenLimpedLateThenCall);
		notHUStatistics.add(Statistic.OpenLimpedLateThenFold);
		notHUStatistics.add(Statistic.OverLimp);
		notHUStatistics.add(Statistic.OverLimpedThenThreeBet);
		
		// Call-based statistics and their follow-ups, the SB-raise calls, the early-raise and
		// steal folds, and CheckAtSBLimp.
		notHUStatistics.add(Statistic.NYBR);
		notHUStatistics.add(Statistic.callRaiseFoldSQZ);
		notHUStatistics.add(Statistic.callRaiseCallSQZ);
		notHUStatistics.add(Statistic.CallAtEarlyRaise);
		notHUStatistics.add(Statistic.CalledEarlyRaiseThenNYBR);
		notHUStatistics.add(Statistic.CalledEarlyRaiseThenCallAtThreeBet);
		notHUStatistics.add(Statistic.CalledEarlyRaiseThenFoldAtThreeBet);
		notHUStatistics.add(Statistic.CallAtSteal);
		
		notHUStatistics.add(Statistic.CallAtSBRaise);
		notHUStatistics.add(Statistic.CallAtSBRaiseAll);
		
		notHUStatistics.add(Statistic.CalledStealThenNYBR);
		notHUStatistics.add(Statistic.CalledStealThenCallAtThreeBet);
		notHUStatistics.add(Statistic.CalledStealThenFoldAtThreeBet);
		notHUStatistics.add(Statistic.OverCalled);
		notHUStatistics.add(Statistic.OverCalledThenNYBR);
		notHUStatistics.add(Statistic.OverCalledThenFoldAtThreeBet);
		notHUStatistics.add(Statistic.OverCalledThenCallAtThreeBet);
		notHUStatistics.add(Statistic.ColdCalled3Bet);
		notHUStatistics.add(Statistic.OverLimpedThenCall);
		notHUStatistics.add(Statistic.OverLimpedThenFold);
		
		notHUStatistics.add(Statistic.FoldAtEarlyRaise);
		notHUStatistics.add(Statistic.FoldAtSteal);
		
		notHUStatistics.add(Statistic.CheckAtSBLimp);
		
		// The four open-shove totals close the heads-up exclusions, while their Early and Late
		// variants stay out of this list.
		notHUStatistics.add(Statistic.OpenShove); 
		notHUStatistics.add(Statistic.FoldAtOpenShove); 
		notHUStatistics.add(Statistic.CallAtOpenShove);
		notHUStatistics.add(Statistic.ThreeBetAtOpenShove);
	}
	
	/**
	 * Returns the shared list itself, not a copy; it is empty until initStatisticsLists has run.
	 */
	public static List<Statistic> getAllStatistics() {
		return allStatistics;
	}

	/**
	 * Same sharing rule as getAllStatistics: callers get the live heads-up exclusion list.
	 */
	public static List<Statistic> getNotHUStatistics() {
		return notHUStatistics;
	}

	/**
	 * Same sharing rule as getAllStatistics: callers get the live basic list.
	 */
	public static List<Statistic> getBasicStatistics() {
		return basicStatistics;
	}

	/**
	 * Maps a player's first preflop decision to a statistic, using its event type and the context
	 * it faced. Each handled event type has its own switch. A context not listed there breaks out,
	 * the remaining ifs test other event types and fail, and unknown is returned. Only FOLD,
	 * CHECK, CALL and RAISE are handled; BET or any other event type gives unknown. For those four
	 * types, a null context makes the switch throw NullPointerException.
	 */
	public static Statistic getPreflopFirstAction(PokerAction action, PreflopContext context) {
		// Never reassigned, so every path that falls out of the switches ends with unknown.
		Statistic result = Statistic.unknown;
		HandEventType typeAction = action.getEventType();
		
		// In the open contexts a fold is an open fold split by position. Folding to a limp, a
		// raise, a steal or a shove picks the matching Fold statistic. Example: a fold in
		// OPEN_LATE gives OpenFoldLate.
		if (typeAction == HandEventType.FOLD) {
			switch (context) {
			case OPEN_EARLY:
				return Statistic.OpenFoldEarly;
				
			case OPEN_LATE:
				return Statistic.OpenFoldLate;
				
			case SB_LIMP:
				return Statistic.FoldAtSBLimp;
				
			case LIMP:
				return Statistic.FoldAtLimp;
				
			case RAISE_EARLY:
				return Statistic.FoldAtEarlyRaise;
				
			case STEAL:
				return Statistic.FoldAtSteal;

			// Facing an open shove, the early and late shove contexts give distinct statistics, so
			// the Early and Late variants are recorded directly here, never the bare
			// FoldAtOpenShove total.
			case OPEN_SHOVED_EARLY:
				return Statistic.FoldAtOpenShoveEarly;

			case OPEN_SHOVED_LATE:
				return Statistic.FoldAtOpenShoveLate;
				
			case SB_RAISE:
				return Statistic.FoldAtSBRaise;
				
			// The two contexts where a caller already followed the open, after an early raise or
			// after a steal, share FoldAtSqueeze. The CALL and RAISE switches below merge them the
			// same way.
			case RAISE_EARLY_CALL:
				return Statistic.FoldAtSqueeze;
				
			case STEAL_CALL:
				return Statistic.FoldAtSqueeze;

			// Facing a 3-bet as the first decision, a fold is a cold fold; the call and raise
			// switches below give ColdCalled3Bet and cold4Bet.
			case RAISE_3BET:
				return Statistic.ColdFold3Bet;
				
			default:
				break;
			}
		}
		// Checks never yield unknown: SB_LIMP gives CheckAtSBLimp and every other context,
		// including the open ones, gives PreflopCheck.
		if (typeAction == HandEventType.CHECK) {
			switch (context) {
			case SB_LIMP:
				return Statistic.CheckAtSBLimp;

			default:
				return Statistic.PreflopCheck;
			}
		}
		// A call in an open context counts as a limp, and a call after a limp as an over-limp.
		// Example: CALL in OPEN_EARLY gives OpenLimpEarly; CALL in LIMP gives OverLimp.
		if (typeAction == HandEventType.CALL) {
			switch (context) {
			case OPEN_EARLY:
				return Statistic.OpenLimpEarly;
				
			case OPEN_LATE:
				return Statistic.OpenLimpLate;
				
			case LIMP:
				return Statistic.OverLimp;
				
			case RAISE_EARLY:
				return Statistic.CallAtEarlyRaise;
				
			case STEAL:
				return Statistic.CallAtSteal;

			case OPEN_SHOVED_EARLY:
				return Statistic.CallAtOpenShoveEarly;

			case OPEN_SHOVED_LATE:
				return Statistic.CallAtOpenShoveLate;
				
			case SB_RAISE:
				return Statistic.CallAtSBRaise;
				
			// Calling after a raise and a call, in either squeeze context, is OverCalled.
			// getPreflopSecondAction later follows it up only when exactly two raises precede the
			// second decision.
			case RAISE_EARLY_CALL:
				return Statistic.OverCalled;
				
			case STEAL_CALL:
				return Statistic.OverCalled;

			case RAISE_3BET:
				return Statistic.ColdCalled3Bet;
				
			default:
				break;
			}
		}
		// Raises are classified by context. Only the two open contexts look at isAllin, so an
		// all-in raise facing a limp is still RaiseAtLimp, and one facing an early raise is still
		// ThreeBetAtEarlyRaise.
		if (typeAction == HandEventType.RAISE) {
			switch (context) {
			case OPEN_EARLY:
				// Example: an all-in raise from OPEN_EARLY gives OpenShoveEarly; a normal-sized
				// raise from the same context gives RaiseFirstInEarly. In OPEN_LATE the pair is
				// OpenShoveLate and StealBlinds.
				if (action.isAllin()) {
					return Statistic.OpenShoveEarly;
				} else {
					return Statistic.RaiseFirstInEarly;
				}
				
			case OPEN_LATE:
				if (action.isAllin()) {
					return Statistic.OpenShoveLate;
				} else {
					return Statistic.StealBlinds;
				}
				
			case SB_LIMP:
				return Statistic.RaiseAtSBLimp;
				
			case LIMP:
				return Statistic.RaiseAtLimp;
				
			case RAISE_EARLY:
				return Statistic.ThreeBetAtEarlyRaise;
				
			case STEAL:
				return Statistic.ThreeBetAtSteal;

			case OPEN_SHOVED_EARLY:
				return Statistic.ThreeBetAtOpenShoveEarly;

			case OPEN_SHOVED_LATE:
				return Statistic.ThreeBetAtOpenShoveLate;
				
			case SB_RAISE:
				return Statistic.ThreeBetAtSBRaise;
				
			case RAISE_EARLY_CALL:
				return Statistic.SqueezePreflop;
				
			case STEAL_CALL:
				return Statistic.SqueezePreflop;
			
			case RAISE_3BET:
				return Statistic.cold4Bet;
				
			default:
				break;
			}
		}
		return result;
	}
	
	/**
	 * Rows are fold, call and raise. Columns 0 and 1 hold the early- and late-position limp
	 * follow-ups, columns 2 and 3 the counters used against a raise and against a shove. Both
	 * lookups below rely on this column layout.
	 */
	private static final Statistic[][] OPEN_LIMPED_RAISED = new Statistic[][] {
		new Statistic[] { OpenLimpedEarlyThenFold, OpenLimpedLateThenFold, limpedRaisedFold, limpedShovedFold },
		new Statistic[] { OpenLimpedEarlyThenCall, OpenLimpedLateThenCall, limpedRaisedCall, limpedShovedCall },
		new Statistic[] { OpenLimpedEarlyThenThreeBet, OpenLimpedLateThenThreeBet, limpedRaised3Bet, limpedShovedRaise }
	};

	/**
	 * Finds the row whose early or late follow-up equals actionPreflop2 and picks the shove column
	 * only for vsShove; every other VsPosition value picks the raise column. Example:
	 * OpenLimpedLateThenCall with vsShove gives limpedShovedCall, with any other value
	 * limpedRaisedCall. Returns null if no row matches, null input included.
	 */
	public static Statistic getOpenLimpedRaisedCounter(
			Statistic actionPreflop2,
			VsPosition vsPosition) {
		for (Statistic[] group : OPEN_LIMPED_RAISED) {
			if (group[0] == actionPreflop2 || group[1] == actionPreflop2) {
				return vsPosition == VsPosition.vsShove ? group[3] : group[2];
			}
		}
		return null;
	}
	
	/**
	 * Reverse of getOpenLimpedRaisedCounter: a raise or shove counter maps back to both follow-ups
	 * of its row. Example: limpedShovedFold gives {OpenLimpedEarlyThenFold,
	 * OpenLimpedLateThenFold}. A new array is built each call, so callers may change it without
	 * touching the table; null when nothing matches.
	 */
	public static Statistic[] getOpenLimpedRaisedActions(Statistic counter) {
		for (Statistic[] group : OPEN_LIMPED_RAISED) {
			if (group[2] == counter || group[3] == counter) {
				return new Statistic[] { group[0], group[1] };
			}
		}
		return null;
	}
	
	/**
	 * True only for the shove column of the table, so the raise-column counters such as
	 * limpedRaisedCall give false.
	 */
	public static boolean isOpenLimpedShovedCounter(Statistic counter) {
		for (Statistic[] group : OPEN_LIMPED_RAISED) {
			if (group[3] == counter) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Pairs a late open-shove response with its SB-shove counter; rows are fold, call, raise.
	 */
	private static final Statistic[][] SB_SHOVED = new Statistic[][] {
		new Statistic[] { FoldAtOpenShoveLate, sbShovedFold }, 
		new Statistic[] { CallAtOpenShoveLate, sbShovedCall }, 
		new Statistic[] { ThreeBetAtOpenShoveLate, sbShovedRaise } 
	};

	/**
	 * Returns a counter only when vsPosition is vsSB, otherwise null even for a listed action.
	 * Example: CallAtOpenShoveLate with vsSB gives sbShovedCall, with vsShove null.
	 */
	public static Statistic getSbShovedCounter(
			Statistic actionPreflop1,
			VsPosition vsPosition) {
		if (vsPosition == VsPosition.vsSB) {
			for (Statistic[] pair : SB_SHOVED) {
				if (pair[0] == actionPreflop1) {
					return pair[1];
				}
			}
		}
		return null;
	}
	
	/**
	 * Reverse lookup that ignores position: sbShovedRaise gives ThreeBetAtOpenShoveLate. Null for
	 * any constant that is not a counter in SB_SHOVED.
	 */
	public static Statistic getSbShovedAction(Statistic counter) {
		for (Statistic[] pair : SB_SHOVED) {
			if (pair[1] == counter) {
				return pair[0];
			}
		}
		return null;
	}
	
	/**
	 * Responses to a button limp that are counted together under btnLimpOther;
	 * getButtonLimpActions hands out a copy of this array.
	 */
	private static final Statistic[] BUTTON_LIMP_OTHERS = new Statistic[] {
		OverLimp, FoldAtLimp, PreflopCheck };
	
	/**
	 * Applies only to vsBTNLimp. Then RaiseAtLimp gives btnLimpRaise, any of OverLimp, FoldAtLimp
	 * or PreflopCheck gives btnLimpOther, and every other action gives null. Example: FoldAtLimp
	 * with vsBTNLimp gives btnLimpOther; the same action with vsSB gives null.
	 */
	public static Statistic getButtonLimpCounter(
			Statistic actionPreflop1,
			VsPosition vsPosition) {
		if (vsPosition != VsPosition.vsBTNLimp) {
			return null;
		}
		if (actionPreflop1 == Statistic.RaiseAtLimp) {
			return Statistic.btnLimpRaise;
		}
		for (Statistic other : BUTTON_LIMP_OTHERS) {
			if (other == actionPreflop1) {
				return Statistic.btnLimpOther;
			}
		}
		return null;
	}
	
	/**
	 * Reverse of getButtonLimpCounter. The clone keeps callers from altering the shared
	 * BUTTON_LIMP_OTHERS array; any other counter gives null.
	 */
	public static Statistic[] getButtonLimpActions(Statistic counter) {
		if (counter == Statistic.btnLimpRaise) {
			return new Statistic[] { RaiseAtLimp };
		}
		if (counter == Statistic.btnLimpOther) {
			return BUTTON_LIMP_OTHERS.clone();
		}
		return null;
	}
	
	/**
	 * First-action statistics that open the raising: the raise-first, steal and open-shove results
	 * of getPreflopFirstAction for the open contexts, plus the two raises over limps.
	 */
	private static final Statistic[] OPEN_RAISES = new Statistic[] { 
		RaiseFirstInEarly, StealBlinds, OpenShoveEarly, OpenShoveLate,
		RaiseAtLimp, RaiseAtSBLimp };

	/**
	 * Statistics for a player answering an open, in fold, call and raise triples. It covers the
	 * direct answers, the squeeze-context results, the profil counters and the SB-shove counters,
	 * so the counters and the first actions they come from are both recognised.
	 */
	private static final Statistic[] FACING_OPEN = new Statistic[] {
		FoldAtEarlyRaise, CallAtEarlyRaise, ThreeBetAtEarlyRaise, 
		FoldAtSteal, CallAtSteal, ThreeBetAtSteal,
		FoldAtSBRaise, CallAtSBRaise, ThreeBetAtSBRaise,
		FoldAtOpenShoveEarly, CallAtOpenShoveEarly, ThreeBetAtOpenShoveEarly,
		FoldAtOpenShoveLate, CallAtOpenShoveLate, ThreeBetAtOpenShoveLate,
		FoldAtSqueeze, OverCalled, SqueezePreflop, 
		profilFoldVsEarly, profilCallVsEarly, profil3BetVsEarly,
		profilFoldVsSteal, profilCallVsSteal, profil3BetVsSteal,
		sbShovedFold, sbShovedCall, sbShovedRaise
	};
	
	/**
	 * Linear scan by identity; null or any constant outside OPEN_RAISES gives false.
	 */
	public static boolean isOpenRaise(Statistic actionPreflop1) {
		for (Statistic open : OPEN_RAISES) {
			if (open == actionPreflop1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear scan of FACING_OPEN by identity; null gives false.
	 */
	public static boolean isFacingOpen(Statistic statistic) {
		for (Statistic answer : FACING_OPEN) {
			if (answer == statistic) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For street statistic types (first or second decision on any street), returns true when some
	 * possible statistic from StatisticDefinition is missing from its time statistics. Example:
	 * possibles {A, B, C} with times {A, B} gives true because C is absent. Null input, other
	 * types, or a possibles list that is empty or fully covered give false.
	 */
	public static boolean hasNotDoneCases(Statistic statistic) {
		if (statistic == null) {
			return false;
		}
		switch (statistic.getStatisticType()) {
		case PREFLOP_1:
		case PREFLOP_2:
		case FLOP_1:
		case FLOP_2:
		case TURN_1:
		case TURN_2:
		case RIVER_1:
		case RIVER_2:
			// Only the street types reach these StatisticDefinition lookups; every other type
			// returns false without calling them.
			List<Statistic> times = StatisticDefinition.getTimeStatistics(statistic);
			for (Statistic possible : StatisticDefinition.getPossibleStatistics(statistic)) {
				if (!times.contains(possible)) {
					return true;
				}
			}
			return false;
			
		default:
			return false;
		}
	}

	/**
	 * True only when the statistic has possible statistics and each one is a FACING_OPEN answer.
	 * Example: possibles {FoldAtSteal, CallAtSteal, ThreeBetAtSteal} give true; adding OpenLimp
	 * gives false.
	 */
	public static boolean isVsPositionStatistic(Statistic statistic) {
		List<Statistic> possibles = StatisticDefinition.getPossibleStatistics(statistic);
		// An empty list must give false here; without this check the loop below would not run and
		// the method would return true.
		if (possibles.isEmpty()) {
			return false;
		}
		for (Statistic possible : possibles) {
			if (!isFacingOpen(possible)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Comma-separated ids of OPEN_RAISES, for use inside an SQL IN list.
	 */
	public static String getOpenRaisesIds() {
		return getIds(OPEN_RAISES);
	}

	/**
	 * Comma-separated ids of FACING_OPEN, for an SQL IN list.
	 */
	public static String getFacingOpenIds() {
		return getIds(FACING_OPEN);
	}
	
	/**
	 * The flop second decisions that getFlopSecondAction returns when a player checked first and
	 * then raised: one for the lone raiser, one for the 3-bet-plus raiser, one for each
	 * out-of-position caller context, one for no raiser. In-position callers have no entry because
	 * that method gives them only the generic flop constants.
	 */
	private static final Statistic[] FLOP_CHECK_RAISES= new Statistic[] {
		postflop_R_NOCBRf, postflop_3B_NOCBRf,
		postflop_COOP_CHRCBf, postflop_C3OOP_CHRCBf, postflop_NR_CHRf };

	/**
	 * Identity scan of FLOP_CHECK_RAISES, so only those five constants give true.
	 */
	public static boolean isFlopCheckRaise(Statistic actionFlop2) {
		for (Statistic checkRaise : FLOP_CHECK_RAISES) {
			if (checkRaise == actionFlop2) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Comma-separated ids of the five check-raise statistics, for an SQL IN list.
	 */
	public static String getFlopCheckRaiseIds() {
		return getIds(FLOP_CHECK_RAISES);
	}
	
	/**
	 * First preflop decisions that already count as a 4-bet or more on their own; only cold4Bet
	 * qualifies.
	 */
	private static final Statistic[] FOUR_BET_PLUS_1 = new Statistic[] { cold4Bet };
	
	/**
	 * Second preflop decisions that count as 4-bet or more: re-raises after opening, after raising
	 * limpers, after 3-betting, after squeezing, and after calling an open.
	 */
	private static final Statistic[] FOUR_BET_PLUS_2 = new Statistic[] {
			RaisedFirstInEarlyThenFourBet, StoleBlindsThenFourBet, RaisedLimpersThenFourBet,
			ThreeBetEarlyRaiseThenFoldFiveBet, ThreeBetStoleThenFiveBet, SqueezedPreflopThenFiveBet,
			CalledEarlyRaiseThenNYBR, CalledStealThenNYBR, OverCalledThenNYBR };
	
	/**
	 * Second decisions that may come from a 4-bettor. It shares the re-raise-after-open and
	 * re-raise-after-call entries with FOUR_BET_PLUS_2 and adds the three limp-then-raise
	 * follow-ups, but not the raises made after the player had already 3-bet.
	 */
	private static final Statistic[] FOUR_BET_MAYBE_2 = new Statistic[] {
			RaisedFirstInEarlyThenFourBet, StoleBlindsThenFourBet, RaisedLimpersThenFourBet,
			CalledEarlyRaiseThenNYBR, CalledStealThenNYBR, OverCalledThenNYBR,
			OpenLimpedEarlyThenThreeBet, OpenLimpedLateThenThreeBet, OverLimpedThenThreeBet };

	/**
	 * Built once when the class loads, from the enum alone, so it does not depend on
	 * initStatisticsLists.
	 */
	private static final Statistic[] PASSIVE_1 = passivePreflop1();
	
	/**
	 * Collects every PREFLOP_1 statistic whose move type is LIMP or CALL, in enum order. The
	 * result is whatever the enum defines at load time, so adding such a constant to Statistic
	 * extends this set automatically.
	 */
	private static Statistic[] passivePreflop1() {
		List<Statistic> passive = new ArrayList<Statistic>();

		for (Statistic statistic : Statistic.values()) {
			if (statistic.getStatisticType() == StatisticType.PREFLOP_1 &&
					(statistic.getActionMoveType() == ActionMoveType.LIMP 
					|| statistic.getActionMoveType() == ActionMoveType.CALL)) {
				passive.add(statistic);
			}
		}
		return passive.toArray(new Statistic[passive.size()]);
	}
	
	/**
	 * Builds an SQL condition that is true when the first preflop decision is a cold 4-bet, or the
	 * second is in FOUR_BET_MAYBE_2, or there was no second decision and the first was passive.
	 * The prefix is prepended verbatim to each column name, so pass a table alias with its
	 * trailing dot.
	 */
	public static String getFourBettorWhere(String prefix) {
		return "(" + prefix + "ACTION_PREFLOP_1 IN (" + getIds(FOUR_BET_PLUS_1)
				+ ") OR " + prefix + "ACTION_PREFLOP_2 IN ("
				+ getIds(FOUR_BET_MAYBE_2) 
				+ ") OR (" 
				+ prefix + "ACTION_PREFLOP_2 = " + Statistic.unknown.getId() 
				+ " AND " + prefix + "ACTION_PREFLOP_1 IN ("
				+ getIds(PASSIVE_1)
				+ ")))";
	}

	/**
	 * Stricter than getFourBettorWhere: only the cold 4-bet first decision or a FOUR_BET_PLUS_2
	 * second decision matches. Example output shape: "(p.ACTION_PREFLOP_1 IN (ids) OR
	 * p.ACTION_PREFLOP_2 IN (ids))".
	 */
	public static String getFourBetPlusWhere(String prefix) {
		return "(" + prefix + "ACTION_PREFLOP_1 IN (" + getIds(FOUR_BET_PLUS_1)
			+ ") OR " + prefix + "ACTION_PREFLOP_2 IN ("
			+ getIds(FOUR_BET_PLUS_2) + "))";
	}
	
	/**
	 * Collapses the 3-bet-plus raiser's flop first decision to two counters, continuation bet or
	 * not, ignoring position. Example: postflop_3B_NOCBOOPf gives fourBetNoCBf. Any other input,
	 * including the R-context constants, gives null.
	 */
	public static Statistic getFourBetFlopCounter(Statistic actionFlop1) {
		if (actionFlop1 == postflop_3B_CBIPf || actionFlop1 == postflop_3B_CBOOPf) {
			return fourBetCBf;
		} else if (actionFlop1 == postflop_3B_NOCBIPf || actionFlop1 == postflop_3B_NOCBOOPf) {
			return fourBetNoCBf;
		}
		return null;
	}
	
	/**
	 * Matches one path only: the 3-bet-plus raiser checked the turn out of position, then made a
	 * generic turn call. For that path the generic river check or bet picks the counter; any other
	 * combination, or another river decision, gives null.
	 */
	public static Statistic getCalledTurnRiverCounter(
			Statistic actionTurn1,
			Statistic actionTurn2,
			Statistic actionRiver1) {
		if (actionTurn1 == postflop_3B_CBf_NOCBOOPt &&
				actionTurn2 == postflop_O_TURN_Ct) {
			if (actionRiver1 == postflop_O_RIVER_CHr) {
				return calledTurnCheckRiver;
			} else if (actionRiver1 == postflop_O_RIVER_Br) {
				return calledTurnBetRiver;
			}
		}
		return null;
	}
	
	/**
	 * Joins ids with a leading comma, then drops the first character. Example: ids 3 and 7 give
	 * ",3,7", then "3,7". An empty array would make substring(1) throw
	 * StringIndexOutOfBoundsException; the fixed arrays here all have entries, while PASSIVE_1
	 * depends on the enum.
	 */
	private static String getIds(Statistic[] statistics) {
		String ids = "";
		for (Statistic statistic : statistics) {
			ids += "," + statistic.getId();
		}
		return ids.substring(1);
	}
	
	/**
	 * Classifies the player's second preflop decision from the first one stored on the player and
	 * the number of raises made before this action. Each branch requires an exact count: 1 for
	 * limpers, 2 for openers and callers, 3 for 3-bettors and squeezers. The step argument is not
	 * read. No matching first decision or count gives unknown.
	 */
	public static Statistic getPreflopSecondAction(PokerAction action, int nbRaiseBefore, PokerStep step) {
		HandEventType typeAction = action.getEventType();
		PokerPlayer player = action.getPlayer();
		Statistic action1 = player.getPreflopAction();

		// Example: a player who open-limped early faces one raise (nbRaiseBefore is 1) and calls,
		// giving OpenLimpedEarlyThenCall. If a second raise had come before the action, no branch
		// matches and unknown is returned.
		if (action1 == OpenLimpEarly && nbRaiseBefore == 1) {
			// The context is written onto the action before the event type is tested, so it is
			// kept even when the type is a check or bet and the method returns unknown.
			action.setPreflopSecondActionContext(PreflopContext2.LIMPED_EARLY_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.OpenLimpedEarlyThenFold;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.OpenLimpedEarlyThenCall;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.OpenLimpedEarlyThenThreeBet;
			}
		} else if (action1 == OpenLimpLate && nbRaiseBefore == 1) {
			action.setPreflopSecondActionContext(PreflopContext2.LIMPED_LATE_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.OpenLimpedLateThenFold;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.OpenLimpedLateThenCall;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.OpenLimpedLateThenThreeBet;
			}
		} else if (action1 == OverLimp && nbRaiseBefore == 1) {
			action.setPreflopSecondActionContext(
					PreflopContext2.OVER_LIMPED_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.OverLimpedThenFold;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.OverLimpedThenCall;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.OverLimpedThenThreeBet;
			}
		} else if (action1 == RaiseFirstInEarly && nbRaiseBefore == 2) {
			action.setPreflopSecondActionContext(PreflopContext2.RFI_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.RaisedFirstInEarlyThenFoldThreeBet;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.RaisedFirstInEarlyThenCallThreeBet;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.RaisedFirstInEarlyThenFourBet;
			}
		} else if (action1 == StealBlinds && nbRaiseBefore == 2) {
			action.setPreflopSecondActionContext(PreflopContext2.STL_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.StoleBlindsThenFoldAtThreeBet;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.StoleBlindsThenCallAtThreeBet;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.StoleBlindsThenFourBet;
			}
		} else if ((action1 == RaiseAtLimp || action1 == RaiseAtSBLimp)
				&& nbRaiseBefore == 2) {
			action.setPreflopSecondActionContext(PreflopContext2.RAISED_LIMPERS_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.RaisedLimpersThenFoldThreeBet;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.RaisedLimpersThenCallThreeBet;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.RaisedLimpersThenFourBet;
			}
		} else if (action1 == ThreeBetAtEarlyRaise && nbRaiseBefore == 3) {
			action.setPreflopSecondActionContext(
					PreflopContext2.THREEBET_AT_EARLY_RAISE_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.ThreeBetEarlyRaiseThenFoldFourBet;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.ThreeBetEarlyRaiseThenCallFourBet;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.ThreeBetEarlyRaiseThenFoldFiveBet;
			}
		} else if ((action1 == ThreeBetAtSteal || action1 == ThreeBetAtSBRaise)
				&& nbRaiseBefore == 3) {
			action.setPreflopSecondActionContext(
					PreflopContext2.THREEBET_AT_STL_SB_RAISE_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.ThreeBetStoleThenFoldAtFourBet;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.ThreeBetStoleThenCallAtFourBet;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.ThreeBetStoleThenFiveBet;
			}
		} else if (action1 == CallAtEarlyRaise && nbRaiseBefore == 2) {
			action.setPreflopSecondActionContext(
					PreflopContext2.CALL_AT_EARLY_RAISE_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.CalledEarlyRaiseThenFoldAtThreeBet;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.CalledEarlyRaiseThenCallAtThreeBet;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.CalledEarlyRaiseThenNYBR;
			}
		} else if (action1 == CallAtSteal && nbRaiseBefore == 2) {
			action.setPreflopSecondActionContext(
					PreflopContext2.CALL_AT_STL_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.CalledStealThenFoldAtThreeBet;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.CalledStealThenCallAtThreeBet;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.CalledStealThenNYBR;
			}
		} else if (action1 == SqueezePreflop && nbRaiseBefore == 3) {
			action.setPreflopSecondActionContext(
					PreflopContext2.SQZ_PREFLOP_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.SqueezedPreflopThenFoldAtFourBet;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.SqueezedPreflopThenCallAtFourBet;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.SqueezedPreflopThenFiveBet;
			}
		} else if ((action1 == Statistic.OverCalled) && (nbRaiseBefore == 2)) {
			action.setPreflopSecondActionContext(
					PreflopContext2.OVER_CALLED_RAISED);
			if (typeAction == HandEventType.FOLD) {
				return Statistic.OverCalledThenFoldAtThreeBet;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.OverCalledThenCallAtThreeBet;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.OverCalledThenNYBR;
			}
		}
		
		return Statistic.unknown;
	}

	/**
	 * Classifies the flop first decision. It picks one of seven contexts, in order: player was
	 * last preflop raiser with one raise, player was last raiser with another count, then
	 * in-position caller of one raise or of more, then out-of-position caller of one raise or of
	 * more, then no preflop raiser. The chosen context is stored on the player before the decision
	 * is classified.
	 */
	public static Statistic getFlopFirstAction(PokerAction action, PokerStep preflopStep) {
		HandEventType typeAction = action.getEventType();
		PokerPlayer player = action.getPlayer();
		int seat = player.getSeat();
		
		// The last-raiser test comes first, so the preflop aggressor gets an R or 3B constant
		// whatever its flop position; position only splits its check and bet.
		if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat
				&& preflopStep.getNbRaises() == 1) {
			// In the lone-raiser context, call, raise and fold are answers to someone else's bet
			// before the raiser acted, so they come before position matters. Only check and bet
			// are split by isPositionFlopSituation. Example: raiser out of position bets, giving
			// postflop_R_CBOOPf.
			player.setPostflopStreetContext(StreetContext.CONTEXT_RAISE);
			if (typeAction == HandEventType.CALL) {
				return Statistic.postflop_R_CDKf;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.postflop_R_RDKf;
			} else if (typeAction == HandEventType.FOLD) {
				return Statistic.postflop_R_FDKf;
			} else if (player.isPositionFlopSituation()) {
				if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_R_NOCBIPf;
				} else if (typeAction == HandEventType.BET) {
					return Statistic.postflop_R_CBIPf;
				}
			} else {
				if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_R_NOCBOOPf;
				}
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_R_CBOOPf;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat) {
			// Any raise count other than 1 with this player as last raiser lands here, so 3-bets,
			// 4-bets and more share the 3B constants.
			player.setPostflopStreetContext(StreetContext.CONTEXT_3BET_PLUS);
			if (typeAction == HandEventType.CALL) {
				return Statistic.postflop_3B_CDKf;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.postflop_3B_RDKf;
			} else if (typeAction == HandEventType.FOLD) {
				return Statistic.postflop_3B_FDKf;
			} else if (player.isPositionFlopSituation()) {
				if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_3B_NOCBIPf;
				} else if (typeAction == HandEventType.BET) {
					return Statistic.postflop_3B_CBIPf;
				}
			} else {
				if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_3B_NOCBOOPf;
				}
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_3B_CBOOPf;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& player.isPositionFlopSituation()
				&& preflopStep.getNbRaises() == 1) {
			// In-position caller of a single raise: check and bet are classified first. A call,
			// raise or fold answers a bet; if the preflop raiser has bet the flop it counts
			// against that continuation bet, otherwise it goes to the generic O_FLOP constants.
			player.setPostflopStreetContext(
					StreetContext.CONTEXT_CALL_RAISE_IN_POSITION);
			if (typeAction == HandEventType.CHECK) {
				return Statistic.postflop_CIP_CHf;
			} else if (typeAction == HandEventType.BET) {
				return Statistic.postflop_CIP_Bf;
			} else if (preflopStep.getLastBetOrRaisePlayer().isBetFlop()) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_CIP_CCBf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_CIP_RCBf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_CIP_FCBf;
				}
			} else {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_O_FLOP_CDKf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_O_FLOP_RDKf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_O_FLOP_FDKf;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& player.isPositionFlopSituation()) {
			// Same layout as the single-raise in-position branch, with C3IP constants for more
			// than one raise.
			player.setPostflopStreetContext(
					StreetContext.CONTEXT_CALL_3BET_IN_POSITION);
			if (typeAction == HandEventType.CHECK) {
				return Statistic.postflop_C3IP_CHf;
			} else if (typeAction == HandEventType.BET) {
				return Statistic.postflop_C3IP_Bf;
			} else if (preflopStep.getLastBetOrRaisePlayer().isBetFlop()) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_C3IP_CCBf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_C3IP_RCBf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_C3IP_FCBf;
				}
			} else {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_O_FLOP_CDKf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_O_FLOP_RDKf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_O_FLOP_FDKf;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getNbRaises() == 1) {
			// Out-of-position caller of a single raise: a bet is a donk bet (postflop_COOP_DKf).
			// Call, raise and fold get the generic O_FLOP constants because the raiser acts later.
			player.setPostflopStreetContext(
					StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION);
			if (typeAction == HandEventType.CHECK) {
				return Statistic.postflop_COOP_CHf;
			} else if (typeAction == HandEventType.BET) {
				return Statistic.postflop_COOP_DKf;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.postflop_O_FLOP_CDKf;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.postflop_O_FLOP_RDKf;
			} else if (typeAction == HandEventType.FOLD) {
				return Statistic.postflop_O_FLOP_FDKf;
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null) {
			// Out-of-position caller when the raise count is not 1; same mapping as the branch
			// above with C3OOP constants.
			player.setPostflopStreetContext(
					StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION);
			if (typeAction == HandEventType.CHECK) {
				return Statistic.postflop_C3OOP_CHf;
			} else if (typeAction == HandEventType.BET) {
				return Statistic.postflop_C3OOP_DKf;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.postflop_O_FLOP_CDKf;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.postflop_O_FLOP_RDKf;
			} else if (typeAction == HandEventType.FOLD) {
				return Statistic.postflop_O_FLOP_FDKf;
			}
		} else {
			// No preflop raiser: each of the five event types maps straight to an NR constant,
			// with no position split.
			player.setPostflopStreetContext(StreetContext.CONTEXT_NO_RAISERS);
			if (typeAction == HandEventType.CHECK) {
				return Statistic.postflop_NR_CHf;
			} else if (typeAction == HandEventType.BET) {
				return Statistic.postflop_NR_Bf;
			} else if (typeAction == HandEventType.CALL) {
				return Statistic.postflop_NR_Cf;
			} else if (typeAction == HandEventType.RAISE) {
				return Statistic.postflop_NR_Rf;
			} else if (typeAction == HandEventType.FOLD) {
				return Statistic.postflop_NR_Ff;
			}
		}
		// Reached only when the event type has no mapping in the chosen branch, for example a
		// check in the in-position caller branches when none applies.
		return Statistic.unknown;
	}

	/**
	 * Classifies the flop second decision. It uses the same preflop tests, but reads the player's
	 * stored flop first decision instead of writing a context. Only specific first decisions have
	 * dedicated follow-ups; everything else drops to the generic constants at the end.
	 */
	public static Statistic getFlopSecondAction(PokerAction action, PokerStep preflopStep) {
		HandEventType typeAction = action.getEventType();
		PokerPlayer player = action.getPlayer();
		int seat = player.getSeat();
		Statistic action1 = player.getFlopFirstAction();
		
		// Lone raiser: after a continuation bet, a call, raise or fold answers a raise, giving
		// CBC, CB3B or CBF. After a check, it answers a bet, giving NOCBC, NOCBR or NOCBF, and
		// NOCBR is one of the flop check-raises.
		if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat
				&& preflopStep.getNbRaises() == 1) {
			if (action1 == postflop_R_CBIPf
					|| action1 == postflop_R_CBOOPf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_R_CBCf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_R_CB3Bf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_R_CBFf;
				}
			} else if (action1 == postflop_R_NOCBIPf
					|| action1 == postflop_R_NOCBOOPf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_R_NOCBCf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_R_NOCBRf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_R_NOCBFf;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat) {
			// Same follow-ups for the 3-bet-plus raiser, with 3B constants.
			if (action1 == postflop_3B_CBIPf
					|| action1 == postflop_3B_CBOOPf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_3B_CBCf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_3B_CB3Bf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_3B_CBFf;
				}
			} else if (action1 == postflop_3B_NOCBIPf
					|| action1 == postflop_3B_NOCBOOPf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_3B_NOCBCf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_3B_NOCBRf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_3B_NOCBFf;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& player.isPositionFlopSituation()) {
			// in-position callers fall through to the generic actions
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getNbRaises() == 1) {
			// Out-of-position caller of one raise: after a check the responses count against the
			// raiser's bet (CHCCB, CHRCB, CHFCB); after a donk bet they answer a raise of it (DKC,
			// DK3B, DKF).
			if (action1 == postflop_COOP_CHf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_COOP_CHCCBf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_COOP_CHRCBf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_COOP_CHFCBf;
				}
			} else if (action1 == postflop_COOP_DKf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_COOP_DKCf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_COOP_DK3Bf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_COOP_DKFf;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null) {
			// Same follow-ups for the out-of-position caller of more than one raise, with C3OOP
			// constants.
			if (action1 == postflop_C3OOP_CHf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_C3OOP_CHCCBf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_C3OOP_CHRCBf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_C3OOP_CHFCBf;
				}
			} else if (action1 == postflop_C3OOP_DKf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_C3OOP_DKCf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_C3OOP_DK3Bf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_C3OOP_DKFf;
				}
			}
		} else {
			// No raiser: only a first check has dedicated follow-ups; a first bet or call takes
			// the generic path.
			if (action1 == postflop_NR_CHf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_NR_CHCf;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_NR_CHRf;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_NR_CHFf;
				}
			}
		}
		
		// Generic fallback for every unmatched combination, including every in-position caller. A
		// check or bet as a second flop decision has no mapping and gives unknown.
		if (typeAction == HandEventType.CALL) {
			return Statistic.postflop_O_FLOP_Cf;
		} else if (typeAction == HandEventType.RAISE) {
			return Statistic.postflop_O_FLOP_Rf;
		} else if (typeAction == HandEventType.FOLD) {
			return Statistic.postflop_O_FLOP_Ff;
		}
		
		return Statistic.unknown;
	}

	/**
	 * Classifies the turn first decision. It uses the preflop tests from the flop, and reads the
	 * player's stored flop action through getFlopAction. Caller families are still chosen with the
	 * flop position flag, while the raiser's bet and check split by isPositionTurnSituation.
	 */
	public static Statistic getTurnFirstAction(PokerAction action, PokerStep preflopStep) {
		HandEventType typeAction = action.getEventType();
		PokerPlayer player = action.getPlayer();
		int seat = player.getSeat();
		Statistic actionFlop = player.getFlopAction();
		
		// Lone raiser who continuation-bet the flop: call, raise and fold answer a turn donk bet,
		// and bet or check are split by turn position. Example: in position and betting again
		// gives postflop_R_CBf_CBIPt.
		if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat
				&& preflopStep.getNbRaises() == 1) {
			if (actionFlop == postflop_R_CBIPf
					|| actionFlop == postflop_R_CBOOPf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_R_CBf_CDKt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_R_CBf_RDKt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_R_CBf_FDKt;
				} else if (player.isPositionTurnSituation()) {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_R_CBf_CBIPt;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_R_CBf_NOCBIPt;
					}
				} else {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_R_CBf_CBOOPt;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_R_CBf_NOCBOOPt;
					}
				}
			} else if (actionFlop == postflop_R_NOCBIPf
					|| actionFlop == postflop_R_NOCBOOPf) {
				// Lone raiser who checked the flop: only bet and check have dedicated constants; a
				// call, raise or fold here goes to the generic O_TURN constants.
				if (player.isPositionTurnSituation()) {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_R_NOCBf_BIPt;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_R_NOCBf_CHIPt;
					}
				} else {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_R_NOCBf_BOOPt;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_R_NOCBf_CHOOPt;
					}
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat) {
			// The 3-bet-plus raiser follows the same structure as the lone raiser, with 3B
			// constants.
			if (actionFlop == postflop_3B_CBIPf
					|| actionFlop == postflop_3B_CBOOPf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_3B_CBf_CDKt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_3B_CBf_RDKt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_3B_CBf_FDKt;
				} else if (player.isPositionTurnSituation()) {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_3B_CBf_CBIPt;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_3B_CBf_NOCBIPt;
					}
				} else {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_3B_CBf_CBOOPt;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_3B_CBf_NOCBOOPt;
					}
				}
			} else if (actionFlop == postflop_3B_NOCBIPf
					|| actionFlop == postflop_3B_NOCBOOPf) {
				if (player.isPositionTurnSituation()) {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_3B_NOCBf_BIPt;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_3B_NOCBf_CHIPt;
					}
				} else {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_3B_NOCBf_BOOPt;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_3B_NOCBf_CHOOPt;
					}
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& player.isPositionFlopSituation()
				&& preflopStep.getNbRaises() == 1) {
			// In-position caller of one raise: only a player who called the flop continuation bet
			// has dedicated turn constants, covering all five event types.
			if (actionFlop == postflop_CIP_CCBf) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_CIP_CCBf_Bt;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_CIP_CCBf_CHt;
				} else if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_CIP_CCBf_CCBt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_CIP_CCBf_RCBt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_CIP_CCBf_FCBt;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& player.isPositionFlopSituation()) {
			// Same for the in-position caller of more raises, with C3IP constants.
			if (actionFlop == postflop_C3IP_CCBf) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_C3IP_CCBf_Bt;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_C3IP_CCBf_CHt;
				} else if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_C3IP_CCBf_CCBt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_C3IP_CCBf_RCBt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_C3IP_CCBf_FCBt;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getNbRaises() == 1) {
			// Out-of-position caller of one raise: after a flop check the turn bet or check is
			// recorded as CHf_Bt or CHf_CHt. After a check-call, a bet is a turn donk bet,
			// CHCCBf_DKt.
			if (actionFlop == postflop_COOP_CHf) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_COOP_CHf_Bt;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_COOP_CHf_CHt;
				}
			} else if (actionFlop == postflop_COOP_CHCCBf) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_COOP_CHCCBf_DKt;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_COOP_CHCCBf_CHt;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null) {
			// Same split for the out-of-position caller of more raises, with C3OOP constants.
			if (actionFlop == postflop_C3OOP_CHf) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_C3OOP_CHf_Bt;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_C3OOP_CHf_CHt;
				}
			} else if (actionFlop == postflop_C3OOP_CHCCBf) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_C3OOP_CHCCBf_DKt;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_C3OOP_CHCCBf_CHt;
				}
			}
		} else {
			// No raiser: flop bettors continue or stop betting, checkers bet or check,
			// check-callers donk or check, and flop callers have call, raise and fold follow-ups.
			// Example: postflop_NR_Cf followed by a turn raise gives postflop_NR_Cf_Rt.
			if (actionFlop == postflop_NR_Bf) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_NR_Bf_CBt;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_NR_Bf_NOCBt;
				}
			} else if (actionFlop == postflop_NR_CHf) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_NR_CHf_Bt;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_NR_CHf_CHt;
				}
			} else if (actionFlop == postflop_NR_CHCf) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_NR_CHCf_DKt;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_NR_CHCf_CHt;
				}
			} else if (actionFlop == postflop_NR_Cf) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_NR_Cf_Ct;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_NR_Cf_Rt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_NR_Cf_Ft;
				}
			}
		}
		
		// Unlike the flop second decision, this fallback also maps check and bet, so only an event
		// type outside these five returns unknown.
		if (typeAction == HandEventType.CALL) {
			return Statistic.postflop_O_TURN_Ct;
		} else if (typeAction == HandEventType.RAISE) {
			return Statistic.postflop_O_TURN_Rt;
		} else if (typeAction == HandEventType.FOLD) {
			return Statistic.postflop_O_TURN_Ft;
		} else if (typeAction == HandEventType.CHECK) {
			return Statistic.postflop_O_TURN_CHt;
		} else if (typeAction == HandEventType.BET) {
			return Statistic.postflop_O_TURN_Bt;
		}
		
		return Statistic.unknown;
	}
	
	/**
	 * Classifies the turn second decision from the player's stored turn action and the same
	 * preflop tests. Unmatched cases reuse the turn first-action fallback constants for call,
	 * raise and fold, so those constants count both turn decisions.
	 */
	public static Statistic getTurnSecondAction(PokerAction action, PokerStep preflopStep) {
		HandEventType typeAction = action.getEventType();
		PokerPlayer player = action.getPlayer();
		int seat = player.getSeat();
		Statistic action1 = player.getTurnAction();
		
		// Lone raiser: after a turn bet, the response to a raise gives CBC, CB3B or CBF. After
		// checking out of position, facing a bet gives NOCBCOOP, NOCBROOP or NOCBFOOP. An
		// in-position turn check has no dedicated follow-up here.
		if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat
				&& preflopStep.getNbRaises() == 1) {
			if (action1 == postflop_R_CBf_CBIPt
					|| action1 == postflop_R_CBf_CBOOPt) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_R_CBf_CBCt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_R_CBf_CB3Bt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_R_CBf_CBFt;
				}
			} else if (action1 == postflop_R_CBf_NOCBOOPt) {
				// Only the out-of-position turn check is matched, so postflop_R_CBf_NOCBIPt
				// continues to the generic constants.
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_R_CBf_NOCBCOOPt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_R_CBf_NOCBROOPt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_R_CBf_NOCBFOOPt;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat) {
			// 3-bet-plus raiser: only a turn bet in or out of position has dedicated responses to
			// a raise.
			if (action1 == postflop_3B_CBf_CBIPt
					|| action1 == postflop_3B_CBf_CBOOPt) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_3B_CBf_CBCt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_3B_CBf_CB3Bt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_3B_CBf_CBFt;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& player.isPositionFlopSituation()) {
			// in-position callers fall through to the generic actions
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getNbRaises() == 1) {
			// Out-of-position caller of one raise: after a turn check or a turn donk bet, the
			// response to the next bet or raise gets a chained COOP constant.
			if (action1 == postflop_COOP_CHCCBf_CHt) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_COOP_CHCCBf_CHCCBt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_COOP_CHCCBf_CHRCBt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_COOP_CHCCBf_CHFCBt;
				}
			} else if (action1 == postflop_COOP_CHCCBf_DKt) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_COOP_CHCCBf_DKCt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_COOP_CHCCBf_DK3Bt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_COOP_CHCCBf_DKFt;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null) {
			// Same follow-ups for the out-of-position caller of more raises, with C3OOP constants.
			if (action1 == postflop_C3OOP_CHCCBf_CHt) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_C3OOP_CHCCBf_CHCCBt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_C3OOP_CHCCBf_CHRCBt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_C3OOP_CHCCBf_CHFCBt;
				}
			} else if (action1 == postflop_C3OOP_CHCCBf_DKt) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_C3OOP_CHCCBf_DKCt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_C3OOP_CHCCBf_DK3Bt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_C3OOP_CHCCBf_DKFt;
				}
			}
		} else {
			// No raiser: after checking both flop and turn, or after a check-call on the flop then
			// a turn check, the call, raise or fold against a turn bet gets a dedicated constant.
			if (action1 == postflop_NR_CHf_CHt) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_NR_CHf_CHCt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_NR_CHf_CHRt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_NR_CHf_CHFt;
				}
			} else if (action1 == postflop_NR_CHCf_CHt) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_NR_CHCf_CHCt;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_NR_CHCf_CHRt;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_NR_CHCf_CHFt;
				}
			}
		}
		
		// A check or bet as a second turn decision falls through to unknown.
		if (typeAction == HandEventType.CALL) {
			return Statistic.postflop_O_TURN_Ct;
		} else if (typeAction == HandEventType.RAISE) {
			return Statistic.postflop_O_TURN_Rt;
		} else if (typeAction == HandEventType.FOLD) {
			return Statistic.postflop_O_TURN_Ft;
		}
		
		return Statistic.unknown;
	}

	/**
	 * Classifies the river first decision. It reads the player's stored turn action via
	 * getTurnAction, the same getter the turn second-decision method reads. The raiser's check and
	 * bet split by isPositionRiverSituation, while caller families still follow the flop position
	 * flag.
	 */
	public static Statistic getRiverFirstAction(PokerAction action, PokerStep preflopStep) {
		HandEventType typeAction = action.getEventType();
		PokerPlayer player = action.getPlayer();
		int seat = player.getSeat();
		Statistic actionTurn = player.getTurnAction();
		
		// Lone raiser who bet the turn: call, raise and fold answer a river donk bet, and bet or
		// check are split by river position. Example: out of position and checking gives
		// postflop_R_CBf_CBt_NOCBOOPr.
		if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat
				&& preflopStep.getNbRaises() == 1) {
			if (actionTurn == postflop_R_CBf_CBIPt
					|| actionTurn == postflop_R_CBf_CBOOPt) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_R_CBf_CBt_CDKr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_R_CBf_CBt_RDKr;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_R_CBf_CBt_FDKr;
				} else if (player.isPositionRiverSituation()) {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_R_CBf_CBt_CBIPr;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_R_CBf_CBt_NOCBIPr;
					}
				} else {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_R_CBf_CBt_CBOOPr;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_R_CBf_CBt_NOCBOOPr;
					}
				}
			} else if (actionTurn == postflop_R_CBf_NOCBIPt
					|| actionTurn == postflop_R_CBf_NOCBOOPt) {
				// Lone raiser who checked the turn: only bet and check are split by river
				// position; other event types take the generic O_RIVER constants.
				if (player.isPositionRiverSituation()) {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_R_CBf_NOCBt_BIPr;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_R_CBf_NOCBt_CHIPr;
					}
				} else {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_R_CBf_NOCBt_BOOPr;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_R_CBf_NOCBt_CHOOPr;
					}
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat) {
			// The 3-bet-plus raiser follows the same structure as the lone raiser, with 3B
			// constants.
			if (actionTurn == postflop_3B_CBf_CBIPt
					|| actionTurn == postflop_3B_CBf_CBOOPt) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_3B_CBf_CBt_CDKr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_3B_CBf_CBt_RDKr;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_3B_CBf_CBt_FDKr;
				} else if (player.isPositionRiverSituation()) {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_3B_CBf_CBt_CBIPr;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_3B_CBf_CBt_NOCBIPr;
					}
				} else {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_3B_CBf_CBt_CBOOPr;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_3B_CBf_CBt_NOCBOOPr;
					}
				}
			} else if (actionTurn == postflop_3B_CBf_NOCBIPt
					|| actionTurn == postflop_3B_CBf_NOCBOOPt) {
				if (player.isPositionRiverSituation()) {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_3B_CBf_NOCBt_BIPr;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_3B_CBf_NOCBt_CHIPr;
					}
				} else {
					if (typeAction == HandEventType.BET) {
						return Statistic.postflop_3B_CBf_NOCBt_BOOPr;
					} else if (typeAction == HandEventType.CHECK) {
						return Statistic.postflop_3B_CBf_NOCBt_CHOOPr;
					}
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& player.isPositionFlopSituation()
				&& preflopStep.getNbRaises() == 1) {
			// In-position caller of one raise who called continuation bets on flop and turn: all
			// five event types have dedicated river constants.
			if (actionTurn == postflop_CIP_CCBf_CCBt) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_CIP_CCBf_CCBt_Br;
				} else if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_CIP_CCBf_CCBt_CCBr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_CIP_CCBf_CCBt_RCBr;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_CIP_CCBf_CCBt_FCBr;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_CIP_CCBf_CCBt_CHr;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& player.isPositionFlopSituation()) {
			// Same for the in-position caller of more raises, with C3IP constants.
			if (actionTurn == postflop_C3IP_CCBf_CCBt) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_C3IP_CCBf_CCBt_Br;
				} else if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_C3IP_CCBf_CCBt_CCBr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_C3IP_CCBf_CCBt_RCBr;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_C3IP_CCBf_CCBt_FCBr;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_C3IP_CCBf_CCBt_CHr;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getNbRaises() == 1) {
			// Out-of-position caller of one raise: after a turn check or a turn check-call, a
			// river bet or check has dedicated constants. After the check-call, the bet is
			// recorded as a river donk bet, DKr.
			if (actionTurn == postflop_COOP_CHCCBf_CHt) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_COOP_CHCCBf_CHt_Br;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_COOP_CHCCBf_CHt_CHr;
				}
			} else if (actionTurn == postflop_COOP_CHCCBf_CHCCBt) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_COOP_CHCCBf_CHCCBt_DKr;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_COOP_CHCCBf_CHCCBt_CHr;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null) {
			// Same for the out-of-position caller of more raises, with C3OOP constants.
			if (actionTurn == postflop_C3OOP_CHCCBf_CHt) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_C3OOP_CHCCBf_CHt_Br;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_C3OOP_CHCCBf_CHt_CHr;
				}
			} else if (actionTurn == postflop_C3OOP_CHCCBf_CHCCBt) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_C3OOP_CHCCBf_CHCCBt_DKr;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_C3OOP_CHCCBf_CHCCBt_CHr;
				}
			}
		} else {
			// No raiser: a double barrel continues or stops, checks through flop and turn lead to
			// a river check or bet, and check-calls on both streets lead to a river check or donk
			// bet.
			if (actionTurn == postflop_NR_Bf_CBt) {
				if (typeAction == HandEventType.BET) {
					return Statistic.postflop_NR_Bf_CBt_CBr;
				} else if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_NR_Bf_CBt_NOCBr;
				}
			} else if (actionTurn == postflop_NR_CHf_CHt) {
				if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_NR_CHf_CHt_CHr;
				} else if (typeAction == HandEventType.BET) {
					return Statistic.postflop_NR_CHf_CHt_Br;
				}
			} else if (actionTurn == postflop_NR_CHCf_CHCt) {
				if (typeAction == HandEventType.CHECK) {
					return Statistic.postflop_NR_CHCf_CHCt_CHr;
				} else if (typeAction == HandEventType.BET) {
					return Statistic.postflop_NR_CHCf_CHCt_DKr;
				}
			}
		}
		
		// Generic river fallback for all five event types; getCalledTurnRiverCounter compares the
		// river first decision against two of these constants.
		if (typeAction == HandEventType.CALL) {
			return Statistic.postflop_O_RIVER_Cr;
		} else if (typeAction == HandEventType.RAISE) {
			return Statistic.postflop_O_RIVER_Rr;
		} else if (typeAction == HandEventType.FOLD) {
			return Statistic.postflop_O_RIVER_Fr;
		} else if (typeAction == HandEventType.CHECK) {
			return Statistic.postflop_O_RIVER_CHr;
		} else if (typeAction == HandEventType.BET) {
			return Statistic.postflop_O_RIVER_Br;
		}
		
		return Statistic.unknown;
	}
	
	/**
	 * Classifies the river second decision from the stored river first decision. Only a river bet
	 * by either raiser, and river checks or donk bets by out-of-position callers or check-callers
	 * without a raiser, have dedicated responses; everything else falls to the generic call, raise
	 * and fold constants or unknown.
	 */
	public static Statistic getRiverSecondAction(PokerAction action, PokerStep preflopStep) {
		HandEventType typeAction = action.getEventType();
		PokerPlayer player = action.getPlayer();
		int seat = player.getSeat();
		Statistic action1 = player.getRiverFirstAction();
		
		// Lone raiser who bet the river, in either position: call, raise or fold against a raise
		// gives CBC, CB3B or CBF.
		if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat
				&& preflopStep.getNbRaises() == 1) {
			if (action1 == postflop_R_CBf_CBt_CBOOPr
					|| action1 == postflop_R_CBf_CBt_CBIPr) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_R_CBf_CBt_CBCr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_R_CBf_CBt_CB3Br;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_R_CBf_CBt_CBFr;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getLastBetOrRaisePlayer().getSeat() == seat) {
			// Same river follow-ups for the 3-bet-plus raiser, with 3B constants.
			if (action1 == postflop_3B_CBf_CBt_CBOOPr
					|| action1 == postflop_3B_CBf_CBt_CBIPr) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_3B_CBf_CBt_CBCr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_3B_CBf_CBt_CB3Br;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_3B_CBf_CBt_CBFr;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& player.isPositionFlopSituation()) {
			// in-position callers fall through to the generic actions
		} else if (preflopStep.getLastBetOrRaisePlayer() != null
				&& preflopStep.getNbRaises() == 1) {
			// Out-of-position caller of one raise who check-called flop and turn: after a river
			// donk bet the response to a raise gets DKC, DK3B or DKF. After a river check, the
			// response to a bet gets CHCCB, CHRCB or CHFCB.
			if (action1 == postflop_COOP_CHCCBf_CHCCBt_DKr) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_COOP_CHCCBf_CHCCBt_DKCr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_COOP_CHCCBf_CHCCBt_DK3Br;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_COOP_CHCCBf_CHCCBt_DKFr;
				}
			} else if (action1 == postflop_COOP_CHCCBf_CHCCBt_CHr) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_COOP_CHCCBf_CHCCBt_CHCCBr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_COOP_CHCCBf_CHCCBt_CHRCBr;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_COOP_CHCCBf_CHCCBt_CHFCBr;
				}
			}
		} else if (preflopStep.getLastBetOrRaisePlayer() != null) {
			// Same river follow-ups for the out-of-position caller of more raises, with C3OOP
			// constants.
			if (action1 == postflop_C3OOP_CHCCBf_CHCCBt_DKr) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_C3OOP_CHCCBf_CHCCBt_DKCr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_C3OOP_CHCCBf_CHCCBt_DK3Br;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_C3OOP_CHCCBf_CHCCBt_DKFr;
				}
			} else if (action1 == postflop_C3OOP_CHCCBf_CHCCBt_CHr) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_C3OOP_CHCCBf_CHCCBt_CHCCBr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_C3OOP_CHCCBf_CHCCBt_CHRCBr;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_C3OOP_CHCCBf_CHCCBt_CHFCBr;
				}
			}
		} else {
			// No raiser: only a player who check-called flop and turn and then checked the river
			// gets dedicated call, raise and fold constants.
			if (action1 == postflop_NR_CHCf_CHCt_CHr) {
				if (typeAction == HandEventType.CALL) {
					return Statistic.postflop_NR_CHCf_CHCt_CHCr;
				} else if (typeAction == HandEventType.RAISE) {
					return Statistic.postflop_NR_CHCf_CHCt_CHRr;
				} else if (typeAction == HandEventType.FOLD) {
					return Statistic.postflop_NR_CHCf_CHCt_CHFr;
				}
			}
		}
		
		// A river check or bet as a second decision has no mapping and returns unknown.
		if (typeAction == HandEventType.CALL) {
			return Statistic.postflop_O_RIVER_Cr;
		} else if (typeAction == HandEventType.RAISE) {
			return Statistic.postflop_O_RIVER_Rr;
		} else if (typeAction == HandEventType.FOLD) {
			return Statistic.postflop_O_RIVER_Fr;
		}
		
		return Statistic.unknown;
	}
}
