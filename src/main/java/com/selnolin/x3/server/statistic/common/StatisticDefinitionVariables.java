package com.selnolin.x3.server.statistic.common;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticVariables.Statistic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the StatisticDefinition enum, which maps each statistic to its possible and time-based
 * statistics, and the StatisticDefinitionExport class, which builds a localized export view of a definition.
 */
public interface StatisticDefinitionVariables {

	/**
	 * Serialized as a JSON object built from its getters rather than as the constant name.
	 */
	@JsonFormat(shape = JsonFormat.Shape.OBJECT)
	enum StatisticDefinition
	{
		// Counters read as plain counts (StatisticSummary.getNbHands, getNbHandsSD, getNbGames): each is recorded under its own key by StatisticRepository.
		nbhands(Statistic.nbhands, new Statistic[] { Statistic.nbhands }, new Statistic[] { Statistic.nbhands }),
		nbhandsSD(Statistic.nbhandsSD, new Statistic[] { Statistic.nbhandsSD }, new Statistic[] { Statistic.nbhandsSD }),
		nbGames(Statistic.nbGames, new Statistic[] { Statistic.nbGames }, new Statistic[] { Statistic.nbGames }),
		// Hand result, recorded by StatisticSummary.addTimesResult: getStatResult puts every hand in one of the two.
		TOTAL_WIN(Statistic.TOTAL_WIN, new Statistic[] { Statistic.TOTAL_WIN, Statistic.TOTAL_LOOSE }, new Statistic[] { Statistic.TOTAL_WIN }),
		TOTAL_LOOSE(Statistic.TOTAL_LOOSE, new Statistic[] { Statistic.TOTAL_WIN, Statistic.TOTAL_LOOSE }, new Statistic[] { Statistic.TOTAL_LOOSE }),
		// PF column (PokerPlayer.getPFPreflopAction): the possible cases are the hands whose PF is raise, call or fold (FilterRepository.getWherePossibleByDone).
		Vpip(Statistic.Vpip, new Statistic[] { Statistic.PreflopRaise, Statistic.PreflopCall, Statistic.PreflopFold }, new Statistic[] { Statistic.PreflopRaise, Statistic.PreflopCall }),
		PreflopRaise(Statistic.PreflopRaise, new Statistic[] { Statistic.PreflopRaise, Statistic.PreflopCall, Statistic.PreflopFold }, new Statistic[] { Statistic.PreflopRaise }),
		PreflopCall(Statistic.PreflopCall, new Statistic[] { Statistic.PreflopRaise, Statistic.PreflopCall, Statistic.PreflopFold }, new Statistic[] { Statistic.PreflopCall }),
		PreflopFold(Statistic.PreflopFold, new Statistic[] { Statistic.PreflopRaise, Statistic.PreflopCall, Statistic.PreflopFold }, new Statistic[] { Statistic.PreflopFold }),
		// Walks among big blind hands, forced plays among all hands, folds to a five-bet among faced five-bets: StatisticRepository records each count with its complement.
		Walk(Statistic.Walk, new Statistic[] { Statistic.Walk, Statistic.NoWalk }, new Statistic[] { Statistic.Walk }),
		NoWalk(Statistic.NoWalk, new Statistic[] { Statistic.Walk, Statistic.NoWalk }, new Statistic[] { Statistic.NoWalk }),
		ForcedPlay(Statistic.ForcedPlay, new Statistic[] { Statistic.ForcedPlay, Statistic.NoForcedPlay }, new Statistic[] { Statistic.ForcedPlay }),
		NoForcedPlay(Statistic.NoForcedPlay, new Statistic[] { Statistic.ForcedPlay, Statistic.NoForcedPlay }, new Statistic[] { Statistic.NoForcedPlay }),
		FoldAt5Bet(Statistic.FoldAt5Bet, new Statistic[] { Statistic.FoldAt5Bet, Statistic.NotFoldAt5Bet }, new Statistic[] { Statistic.FoldAt5Bet }),
		NotFoldAt5Bet(Statistic.NotFoldAt5Bet, new Statistic[] { Statistic.FoldAt5Bet, Statistic.NotFoldAt5Bet }, new Statistic[] { Statistic.NotFoldAt5Bet }),
		// First preflop action by context (StatisticUtils.getPreflopFirstAction).
		OpenFoldEarly(Statistic.OpenFoldEarly, new Statistic[] { Statistic.OpenFoldEarly, Statistic.OpenLimpEarly, Statistic.RaiseFirstInEarly, Statistic.OpenShoveEarly }, new Statistic[] { Statistic.OpenFoldEarly }),
		OpenLimpEarly(Statistic.OpenLimpEarly, new Statistic[] { Statistic.OpenFoldEarly, Statistic.OpenLimpEarly, Statistic.RaiseFirstInEarly, Statistic.OpenShoveEarly }, new Statistic[] { Statistic.OpenLimpEarly }),
		RaiseFirstInEarly(Statistic.RaiseFirstInEarly, new Statistic[] { Statistic.OpenFoldEarly, Statistic.OpenLimpEarly, Statistic.RaiseFirstInEarly, Statistic.OpenShoveEarly }, new Statistic[] { Statistic.RaiseFirstInEarly }),
		OpenShoveEarly(Statistic.OpenShoveEarly, new Statistic[] { Statistic.OpenFoldEarly, Statistic.OpenLimpEarly, Statistic.RaiseFirstInEarly, Statistic.OpenShoveEarly }, new Statistic[] { Statistic.OpenShoveEarly }),
		OpenFoldLate(Statistic.OpenFoldLate, new Statistic[] { Statistic.OpenFoldLate, Statistic.OpenLimpLate, Statistic.StealBlinds, Statistic.OpenShoveLate }, new Statistic[] { Statistic.OpenFoldLate }),
		OpenLimpLate(Statistic.OpenLimpLate, new Statistic[] { Statistic.OpenFoldLate, Statistic.OpenLimpLate, Statistic.StealBlinds, Statistic.OpenShoveLate }, new Statistic[] { Statistic.OpenLimpLate }),
		StealBlinds(Statistic.StealBlinds, new Statistic[] { Statistic.OpenFoldLate, Statistic.OpenLimpLate, Statistic.StealBlinds, Statistic.OpenShoveLate }, new Statistic[] { Statistic.StealBlinds }),
		OpenShoveLate(Statistic.OpenShoveLate, new Statistic[] { Statistic.OpenFoldLate, Statistic.OpenLimpLate, Statistic.StealBlinds, Statistic.OpenShoveLate }, new Statistic[] { Statistic.OpenShoveLate }),
		FoldAtSBLimp(Statistic.FoldAtSBLimp, new Statistic[] { Statistic.FoldAtSBLimp, Statistic.CheckAtSBLimp, Statistic.RaiseAtSBLimp }, new Statistic[] { Statistic.FoldAtSBLimp }),
		CheckAtSBLimp(Statistic.CheckAtSBLimp, new Statistic[] { Statistic.FoldAtSBLimp, Statistic.CheckAtSBLimp, Statistic.RaiseAtSBLimp }, new Statistic[] { Statistic.CheckAtSBLimp }),
		RaiseAtSBLimp(Statistic.RaiseAtSBLimp, new Statistic[] { Statistic.FoldAtSBLimp, Statistic.CheckAtSBLimp, Statistic.RaiseAtSBLimp }, new Statistic[] { Statistic.RaiseAtSBLimp }),
		FoldAtLimp(Statistic.FoldAtLimp, new Statistic[] { Statistic.FoldAtLimp, Statistic.OverLimp, Statistic.PreflopCheck, Statistic.RaiseAtLimp }, new Statistic[] { Statistic.FoldAtLimp }),
		OverLimp(Statistic.OverLimp, new Statistic[] { Statistic.FoldAtLimp, Statistic.OverLimp, Statistic.PreflopCheck, Statistic.RaiseAtLimp }, new Statistic[] { Statistic.OverLimp }),
		PreflopCheck(Statistic.PreflopCheck, new Statistic[] { Statistic.FoldAtLimp, Statistic.OverLimp, Statistic.PreflopCheck, Statistic.RaiseAtLimp }, new Statistic[] { Statistic.PreflopCheck }),
		RaiseAtLimp(Statistic.RaiseAtLimp, new Statistic[] { Statistic.FoldAtLimp, Statistic.OverLimp, Statistic.PreflopCheck, Statistic.RaiseAtLimp }, new Statistic[] { Statistic.RaiseAtLimp }),
		FoldAtEarlyRaise(Statistic.FoldAtEarlyRaise, new Statistic[] { Statistic.FoldAtEarlyRaise, Statistic.CallAtEarlyRaise, Statistic.ThreeBetAtEarlyRaise }, new Statistic[] { Statistic.FoldAtEarlyRaise }),
		CallAtEarlyRaise(Statistic.CallAtEarlyRaise, new Statistic[] { Statistic.FoldAtEarlyRaise, Statistic.CallAtEarlyRaise, Statistic.ThreeBetAtEarlyRaise }, new Statistic[] { Statistic.CallAtEarlyRaise }),
		ThreeBetAtEarlyRaise(Statistic.ThreeBetAtEarlyRaise, new Statistic[] { Statistic.FoldAtEarlyRaise, Statistic.CallAtEarlyRaise, Statistic.ThreeBetAtEarlyRaise }, new Statistic[] { Statistic.ThreeBetAtEarlyRaise }),
		FoldAtSteal(Statistic.FoldAtSteal, new Statistic[] { Statistic.FoldAtSteal, Statistic.CallAtSteal, Statistic.ThreeBetAtSteal }, new Statistic[] { Statistic.FoldAtSteal }),
		CallAtSteal(Statistic.CallAtSteal, new Statistic[] { Statistic.FoldAtSteal, Statistic.CallAtSteal, Statistic.ThreeBetAtSteal }, new Statistic[] { Statistic.CallAtSteal }),
		ThreeBetAtSteal(Statistic.ThreeBetAtSteal, new Statistic[] { Statistic.FoldAtSteal, Statistic.CallAtSteal, Statistic.ThreeBetAtSteal }, new Statistic[] { Statistic.ThreeBetAtSteal }),
		FoldAtSBRaise(Statistic.FoldAtSBRaise, new Statistic[] { Statistic.FoldAtSBRaise, Statistic.CallAtSBRaise, Statistic.ThreeBetAtSBRaise }, new Statistic[] { Statistic.FoldAtSBRaise }),
		CallAtSBRaise(Statistic.CallAtSBRaise, new Statistic[] { Statistic.FoldAtSBRaise, Statistic.CallAtSBRaise, Statistic.ThreeBetAtSBRaise }, new Statistic[] { Statistic.CallAtSBRaise }),
		ThreeBetAtSBRaise(Statistic.ThreeBetAtSBRaise, new Statistic[] { Statistic.FoldAtSBRaise, Statistic.CallAtSBRaise, Statistic.ThreeBetAtSBRaise }, new Statistic[] { Statistic.ThreeBetAtSBRaise }),
		FoldAtOpenShoveEarly(Statistic.FoldAtOpenShoveEarly, new Statistic[] { Statistic.FoldAtOpenShoveEarly, Statistic.CallAtOpenShoveEarly, Statistic.ThreeBetAtOpenShoveEarly }, new Statistic[] { Statistic.FoldAtOpenShoveEarly }),
		CallAtOpenShoveEarly(Statistic.CallAtOpenShoveEarly, new Statistic[] { Statistic.FoldAtOpenShoveEarly, Statistic.CallAtOpenShoveEarly, Statistic.ThreeBetAtOpenShoveEarly }, new Statistic[] { Statistic.CallAtOpenShoveEarly }),
		ThreeBetAtOpenShoveEarly(Statistic.ThreeBetAtOpenShoveEarly, new Statistic[] { Statistic.FoldAtOpenShoveEarly, Statistic.CallAtOpenShoveEarly, Statistic.ThreeBetAtOpenShoveEarly }, new Statistic[] { Statistic.ThreeBetAtOpenShoveEarly }),
		FoldAtOpenShoveLate(Statistic.FoldAtOpenShoveLate, new Statistic[] { Statistic.FoldAtOpenShoveLate, Statistic.CallAtOpenShoveLate, Statistic.ThreeBetAtOpenShoveLate }, new Statistic[] { Statistic.FoldAtOpenShoveLate }),
		CallAtOpenShoveLate(Statistic.CallAtOpenShoveLate, new Statistic[] { Statistic.FoldAtOpenShoveLate, Statistic.CallAtOpenShoveLate, Statistic.ThreeBetAtOpenShoveLate }, new Statistic[] { Statistic.CallAtOpenShoveLate }),
		ThreeBetAtOpenShoveLate(Statistic.ThreeBetAtOpenShoveLate, new Statistic[] { Statistic.FoldAtOpenShoveLate, Statistic.CallAtOpenShoveLate, Statistic.ThreeBetAtOpenShoveLate }, new Statistic[] { Statistic.ThreeBetAtOpenShoveLate }),
		FoldAtSqueeze(Statistic.FoldAtSqueeze, new Statistic[] { Statistic.FoldAtSqueeze, Statistic.OverCalled, Statistic.SqueezePreflop }, new Statistic[] { Statistic.FoldAtSqueeze }),
		OverCalled(Statistic.OverCalled, new Statistic[] { Statistic.FoldAtSqueeze, Statistic.OverCalled, Statistic.SqueezePreflop }, new Statistic[] { Statistic.OverCalled }),
		SqueezePreflop(Statistic.SqueezePreflop, new Statistic[] { Statistic.FoldAtSqueeze, Statistic.OverCalled, Statistic.SqueezePreflop }, new Statistic[] { Statistic.SqueezePreflop }),
		ColdFold3Bet(Statistic.ColdFold3Bet, new Statistic[] { Statistic.ColdFold3Bet, Statistic.ColdCalled3Bet, Statistic.cold4Bet }, new Statistic[] { Statistic.ColdFold3Bet }),
		ColdCalled3Bet(Statistic.ColdCalled3Bet, new Statistic[] { Statistic.ColdFold3Bet, Statistic.ColdCalled3Bet, Statistic.cold4Bet }, new Statistic[] { Statistic.ColdCalled3Bet }),
		cold4Bet(Statistic.cold4Bet, new Statistic[] { Statistic.ColdFold3Bet, Statistic.ColdCalled3Bet, Statistic.cold4Bet }, new Statistic[] { Statistic.cold4Bet }),
		// Open shoves, early and late together.
		OpenShove(Statistic.OpenShove, new Statistic[] { Statistic.OpenFoldEarly, Statistic.OpenLimpEarly, Statistic.RaiseFirstInEarly, Statistic.OpenShoveEarly, Statistic.OpenFoldLate, Statistic.OpenLimpLate, Statistic.StealBlinds, Statistic.OpenShoveLate }, new Statistic[] { Statistic.OpenShoveEarly, Statistic.OpenShoveLate }),
		FoldAtOpenShove(Statistic.FoldAtOpenShove, new Statistic[] { Statistic.FoldAtOpenShoveEarly, Statistic.CallAtOpenShoveEarly, Statistic.ThreeBetAtOpenShoveEarly, Statistic.FoldAtOpenShoveLate, Statistic.CallAtOpenShoveLate, Statistic.ThreeBetAtOpenShoveLate }, new Statistic[] { Statistic.FoldAtOpenShoveEarly, Statistic.FoldAtOpenShoveLate }),
		CallAtOpenShove(Statistic.CallAtOpenShove, new Statistic[] { Statistic.FoldAtOpenShoveEarly, Statistic.CallAtOpenShoveEarly, Statistic.ThreeBetAtOpenShoveEarly, Statistic.FoldAtOpenShoveLate, Statistic.CallAtOpenShoveLate, Statistic.ThreeBetAtOpenShoveLate }, new Statistic[] { Statistic.CallAtOpenShoveEarly, Statistic.CallAtOpenShoveLate }),
		ThreeBetAtOpenShove(Statistic.ThreeBetAtOpenShove, new Statistic[] { Statistic.FoldAtOpenShoveEarly, Statistic.CallAtOpenShoveEarly, Statistic.ThreeBetAtOpenShoveEarly, Statistic.FoldAtOpenShoveLate, Statistic.CallAtOpenShoveLate, Statistic.ThreeBetAtOpenShoveLate }, new Statistic[] { Statistic.ThreeBetAtOpenShoveEarly, Statistic.ThreeBetAtOpenShoveLate }),
		// Counters of StatisticRepository: profiles against an early raise or a steal with callers, a small blind shove (StatisticUtils.SB_SHOVED), a button limp (getButtonLimpCounter) and a raised or shoved open limp (OPEN_LIMPED_RAISED).
		profilFoldVsEarly(Statistic.profilFoldVsEarly, new Statistic[] { Statistic.profilFoldVsEarly, Statistic.profilCallVsEarly, Statistic.profil3BetVsEarly }, new Statistic[] { Statistic.profilFoldVsEarly }),
		profilCallVsEarly(Statistic.profilCallVsEarly, new Statistic[] { Statistic.profilFoldVsEarly, Statistic.profilCallVsEarly, Statistic.profil3BetVsEarly }, new Statistic[] { Statistic.profilCallVsEarly }),
		profil3BetVsEarly(Statistic.profil3BetVsEarly, new Statistic[] { Statistic.profilFoldVsEarly, Statistic.profilCallVsEarly, Statistic.profil3BetVsEarly }, new Statistic[] { Statistic.profil3BetVsEarly }),
		profilFoldVsSteal(Statistic.profilFoldVsSteal, new Statistic[] { Statistic.profilFoldVsSteal, Statistic.profilCallVsSteal, Statistic.profil3BetVsSteal }, new Statistic[] { Statistic.profilFoldVsSteal }),
		profilCallVsSteal(Statistic.profilCallVsSteal, new Statistic[] { Statistic.profilFoldVsSteal, Statistic.profilCallVsSteal, Statistic.profil3BetVsSteal }, new Statistic[] { Statistic.profilCallVsSteal }),
		profil3BetVsSteal(Statistic.profil3BetVsSteal, new Statistic[] { Statistic.profilFoldVsSteal, Statistic.profilCallVsSteal, Statistic.profil3BetVsSteal }, new Statistic[] { Statistic.profil3BetVsSteal }),
		sbShovedFold(Statistic.sbShovedFold, new Statistic[] { Statistic.sbShovedFold, Statistic.sbShovedCall, Statistic.sbShovedRaise }, new Statistic[] { Statistic.sbShovedFold }),
		sbShovedCall(Statistic.sbShovedCall, new Statistic[] { Statistic.sbShovedFold, Statistic.sbShovedCall, Statistic.sbShovedRaise }, new Statistic[] { Statistic.sbShovedCall }),
		sbShovedRaise(Statistic.sbShovedRaise, new Statistic[] { Statistic.sbShovedFold, Statistic.sbShovedCall, Statistic.sbShovedRaise }, new Statistic[] { Statistic.sbShovedRaise }),
		btnLimpRaise(Statistic.btnLimpRaise, new Statistic[] { Statistic.btnLimpRaise, Statistic.btnLimpOther }, new Statistic[] { Statistic.btnLimpRaise }),
		btnLimpOther(Statistic.btnLimpOther, new Statistic[] { Statistic.btnLimpRaise, Statistic.btnLimpOther }, new Statistic[] { Statistic.btnLimpOther }),
		limpedRaisedFold(Statistic.limpedRaisedFold, new Statistic[] { Statistic.limpedRaisedFold, Statistic.limpedRaisedCall, Statistic.limpedRaised3Bet }, new Statistic[] { Statistic.limpedRaisedFold }),
		limpedRaisedCall(Statistic.limpedRaisedCall, new Statistic[] { Statistic.limpedRaisedFold, Statistic.limpedRaisedCall, Statistic.limpedRaised3Bet }, new Statistic[] { Statistic.limpedRaisedCall }),
		limpedRaised3Bet(Statistic.limpedRaised3Bet, new Statistic[] { Statistic.limpedRaisedFold, Statistic.limpedRaisedCall, Statistic.limpedRaised3Bet }, new Statistic[] { Statistic.limpedRaised3Bet }),
		limpedShovedFold(Statistic.limpedShovedFold, new Statistic[] { Statistic.limpedShovedFold, Statistic.limpedShovedCall, Statistic.limpedShovedRaise }, new Statistic[] { Statistic.limpedShovedFold }),
		limpedShovedCall(Statistic.limpedShovedCall, new Statistic[] { Statistic.limpedShovedFold, Statistic.limpedShovedCall, Statistic.limpedShovedRaise }, new Statistic[] { Statistic.limpedShovedCall }),
		limpedShovedRaise(Statistic.limpedShovedRaise, new Statistic[] { Statistic.limpedShovedFold, Statistic.limpedShovedCall, Statistic.limpedShovedRaise }, new Statistic[] { Statistic.limpedShovedRaise }),
		// Second preflop action by context (StatisticUtils.getPreflopSecondAction).
		OpenLimpedEarlyThenFold(Statistic.OpenLimpedEarlyThenFold, new Statistic[] { Statistic.OpenLimpedEarlyThenFold, Statistic.OpenLimpedEarlyThenCall, Statistic.OpenLimpedEarlyThenThreeBet }, new Statistic[] { Statistic.OpenLimpedEarlyThenFold }),
		OpenLimpedEarlyThenCall(Statistic.OpenLimpedEarlyThenCall, new Statistic[] { Statistic.OpenLimpedEarlyThenFold, Statistic.OpenLimpedEarlyThenCall, Statistic.OpenLimpedEarlyThenThreeBet }, new Statistic[] { Statistic.OpenLimpedEarlyThenCall }),
		OpenLimpedEarlyThenThreeBet(Statistic.OpenLimpedEarlyThenThreeBet, new Statistic[] { Statistic.OpenLimpedEarlyThenFold, Statistic.OpenLimpedEarlyThenCall, Statistic.OpenLimpedEarlyThenThreeBet }, new Statistic[] { Statistic.OpenLimpedEarlyThenThreeBet }),
		OpenLimpedLateThenFold(Statistic.OpenLimpedLateThenFold, new Statistic[] { Statistic.OpenLimpedLateThenFold, Statistic.OpenLimpedLateThenCall, Statistic.OpenLimpedLateThenThreeBet }, new Statistic[] { Statistic.OpenLimpedLateThenFold }),
		OpenLimpedLateThenCall(Statistic.OpenLimpedLateThenCall, new Statistic[] { Statistic.OpenLimpedLateThenFold, Statistic.OpenLimpedLateThenCall, Statistic.OpenLimpedLateThenThreeBet }, new Statistic[] { Statistic.OpenLimpedLateThenCall }),
		OpenLimpedLateThenThreeBet(Statistic.OpenLimpedLateThenThreeBet, new Statistic[] { Statistic.OpenLimpedLateThenFold, Statistic.OpenLimpedLateThenCall, Statistic.OpenLimpedLateThenThreeBet }, new Statistic[] { Statistic.OpenLimpedLateThenThreeBet }),
		OverLimpedThenFold(Statistic.OverLimpedThenFold, new Statistic[] { Statistic.OverLimpedThenFold, Statistic.OverLimpedThenCall, Statistic.OverLimpedThenThreeBet }, new Statistic[] { Statistic.OverLimpedThenFold }),
		OverLimpedThenCall(Statistic.OverLimpedThenCall, new Statistic[] { Statistic.OverLimpedThenFold, Statistic.OverLimpedThenCall, Statistic.OverLimpedThenThreeBet }, new Statistic[] { Statistic.OverLimpedThenCall }),
		OverLimpedThenThreeBet(Statistic.OverLimpedThenThreeBet, new Statistic[] { Statistic.OverLimpedThenFold, Statistic.OverLimpedThenCall, Statistic.OverLimpedThenThreeBet }, new Statistic[] { Statistic.OverLimpedThenThreeBet }),
		RaisedFirstInEarlyThenFoldThreeBet(Statistic.RaisedFirstInEarlyThenFoldThreeBet, new Statistic[] { Statistic.RaisedFirstInEarlyThenFoldThreeBet, Statistic.RaisedFirstInEarlyThenCallThreeBet, Statistic.RaisedFirstInEarlyThenFourBet }, new Statistic[] { Statistic.RaisedFirstInEarlyThenFoldThreeBet }),
		RaisedFirstInEarlyThenCallThreeBet(Statistic.RaisedFirstInEarlyThenCallThreeBet, new Statistic[] { Statistic.RaisedFirstInEarlyThenFoldThreeBet, Statistic.RaisedFirstInEarlyThenCallThreeBet, Statistic.RaisedFirstInEarlyThenFourBet }, new Statistic[] { Statistic.RaisedFirstInEarlyThenCallThreeBet }),
		RaisedFirstInEarlyThenFourBet(Statistic.RaisedFirstInEarlyThenFourBet, new Statistic[] { Statistic.RaisedFirstInEarlyThenFoldThreeBet, Statistic.RaisedFirstInEarlyThenCallThreeBet, Statistic.RaisedFirstInEarlyThenFourBet }, new Statistic[] { Statistic.RaisedFirstInEarlyThenFourBet }),
		StoleBlindsThenFoldAtThreeBet(Statistic.StoleBlindsThenFoldAtThreeBet, new Statistic[] { Statistic.StoleBlindsThenFoldAtThreeBet, Statistic.StoleBlindsThenCallAtThreeBet, Statistic.StoleBlindsThenFourBet }, new Statistic[] { Statistic.StoleBlindsThenFoldAtThreeBet }),
		StoleBlindsThenCallAtThreeBet(Statistic.StoleBlindsThenCallAtThreeBet, new Statistic[] { Statistic.StoleBlindsThenFoldAtThreeBet, Statistic.StoleBlindsThenCallAtThreeBet, Statistic.StoleBlindsThenFourBet }, new Statistic[] { Statistic.StoleBlindsThenCallAtThreeBet }),
		StoleBlindsThenFourBet(Statistic.StoleBlindsThenFourBet, new Statistic[] { Statistic.StoleBlindsThenFoldAtThreeBet, Statistic.StoleBlindsThenCallAtThreeBet, Statistic.StoleBlindsThenFourBet }, new Statistic[] { Statistic.StoleBlindsThenFourBet }),
		RaisedLimpersThenFoldThreeBet(Statistic.RaisedLimpersThenFoldThreeBet, new Statistic[] { Statistic.RaisedLimpersThenFoldThreeBet, Statistic.RaisedLimpersThenCallThreeBet, Statistic.RaisedLimpersThenFourBet }, new Statistic[] { Statistic.RaisedLimpersThenFoldThreeBet }),
		RaisedLimpersThenCallThreeBet(Statistic.RaisedLimpersThenCallThreeBet, new Statistic[] { Statistic.RaisedLimpersThenFoldThreeBet, Statistic.RaisedLimpersThenCallThreeBet, Statistic.RaisedLimpersThenFourBet }, new Statistic[] { Statistic.RaisedLimpersThenCallThreeBet }),
		RaisedLimpersThenFourBet(Statistic.RaisedLimpersThenFourBet, new Statistic[] { Statistic.RaisedLimpersThenFoldThreeBet, Statistic.RaisedLimpersThenCallThreeBet, Statistic.RaisedLimpersThenFourBet }, new Statistic[] { Statistic.RaisedLimpersThenFourBet }),
		ThreeBetEarlyRaiseThenFoldFourBet(Statistic.ThreeBetEarlyRaiseThenFoldFourBet, new Statistic[] { Statistic.ThreeBetEarlyRaiseThenFoldFourBet, Statistic.ThreeBetEarlyRaiseThenCallFourBet, Statistic.ThreeBetEarlyRaiseThenFoldFiveBet }, new Statistic[] { Statistic.ThreeBetEarlyRaiseThenFoldFourBet }),
		ThreeBetEarlyRaiseThenCallFourBet(Statistic.ThreeBetEarlyRaiseThenCallFourBet, new Statistic[] { Statistic.ThreeBetEarlyRaiseThenFoldFourBet, Statistic.ThreeBetEarlyRaiseThenCallFourBet, Statistic.ThreeBetEarlyRaiseThenFoldFiveBet }, new Statistic[] { Statistic.ThreeBetEarlyRaiseThenCallFourBet }),
		ThreeBetEarlyRaiseThenFoldFiveBet(Statistic.ThreeBetEarlyRaiseThenFoldFiveBet, new Statistic[] { Statistic.ThreeBetEarlyRaiseThenFoldFourBet, Statistic.ThreeBetEarlyRaiseThenCallFourBet, Statistic.ThreeBetEarlyRaiseThenFoldFiveBet }, new Statistic[] { Statistic.ThreeBetEarlyRaiseThenFoldFiveBet }),
		ThreeBetStoleThenFoldAtFourBet(Statistic.ThreeBetStoleThenFoldAtFourBet, new Statistic[] { Statistic.ThreeBetStoleThenFoldAtFourBet, Statistic.ThreeBetStoleThenCallAtFourBet, Statistic.ThreeBetStoleThenFiveBet }, new Statistic[] { Statistic.ThreeBetStoleThenFoldAtFourBet }),
		ThreeBetStoleThenCallAtFourBet(Statistic.ThreeBetStoleThenCallAtFourBet, new Statistic[] { Statistic.ThreeBetStoleThenFoldAtFourBet, Statistic.ThreeBetStoleThenCallAtFourBet, Statistic.ThreeBetStoleThenFiveBet }, new Statistic[] { Statistic.ThreeBetStoleThenCallAtFourBet }),
		ThreeBetStoleThenFiveBet(Statistic.ThreeBetStoleThenFiveBet, new Statistic[] { Statistic.ThreeBetStoleThenFoldAtFourBet, Statistic.ThreeBetStoleThenCallAtFourBet, Statistic.ThreeBetStoleThenFiveBet }, new Statistic[] { Statistic.ThreeBetStoleThenFiveBet }),
		CalledEarlyRaiseThenFoldAtThreeBet(Statistic.CalledEarlyRaiseThenFoldAtThreeBet, new Statistic[] { Statistic.CalledEarlyRaiseThenFoldAtThreeBet, Statistic.CalledEarlyRaiseThenCallAtThreeBet, Statistic.CalledEarlyRaiseThenNYBR }, new Statistic[] { Statistic.CalledEarlyRaiseThenFoldAtThreeBet }),
		CalledEarlyRaiseThenCallAtThreeBet(Statistic.CalledEarlyRaiseThenCallAtThreeBet, new Statistic[] { Statistic.CalledEarlyRaiseThenFoldAtThreeBet, Statistic.CalledEarlyRaiseThenCallAtThreeBet, Statistic.CalledEarlyRaiseThenNYBR }, new Statistic[] { Statistic.CalledEarlyRaiseThenCallAtThreeBet }),
		CalledEarlyRaiseThenNYBR(Statistic.CalledEarlyRaiseThenNYBR, new Statistic[] { Statistic.CalledEarlyRaiseThenFoldAtThreeBet, Statistic.CalledEarlyRaiseThenCallAtThreeBet, Statistic.CalledEarlyRaiseThenNYBR }, new Statistic[] { Statistic.CalledEarlyRaiseThenNYBR }),
		CalledStealThenFoldAtThreeBet(Statistic.CalledStealThenFoldAtThreeBet, new Statistic[] { Statistic.CalledStealThenFoldAtThreeBet, Statistic.CalledStealThenCallAtThreeBet, Statistic.CalledStealThenNYBR }, new Statistic[] { Statistic.CalledStealThenFoldAtThreeBet }),
		CalledStealThenCallAtThreeBet(Statistic.CalledStealThenCallAtThreeBet, new Statistic[] { Statistic.CalledStealThenFoldAtThreeBet, Statistic.CalledStealThenCallAtThreeBet, Statistic.CalledStealThenNYBR }, new Statistic[] { Statistic.CalledStealThenCallAtThreeBet }),
		CalledStealThenNYBR(Statistic.CalledStealThenNYBR, new Statistic[] { Statistic.CalledStealThenFoldAtThreeBet, Statistic.CalledStealThenCallAtThreeBet, Statistic.CalledStealThenNYBR }, new Statistic[] { Statistic.CalledStealThenNYBR }),
		SqueezedPreflopThenFoldAtFourBet(Statistic.SqueezedPreflopThenFoldAtFourBet, new Statistic[] { Statistic.SqueezedPreflopThenFoldAtFourBet, Statistic.SqueezedPreflopThenCallAtFourBet, Statistic.SqueezedPreflopThenFiveBet }, new Statistic[] { Statistic.SqueezedPreflopThenFoldAtFourBet }),
		SqueezedPreflopThenCallAtFourBet(Statistic.SqueezedPreflopThenCallAtFourBet, new Statistic[] { Statistic.SqueezedPreflopThenFoldAtFourBet, Statistic.SqueezedPreflopThenCallAtFourBet, Statistic.SqueezedPreflopThenFiveBet }, new Statistic[] { Statistic.SqueezedPreflopThenCallAtFourBet }),
		SqueezedPreflopThenFiveBet(Statistic.SqueezedPreflopThenFiveBet, new Statistic[] { Statistic.SqueezedPreflopThenFoldAtFourBet, Statistic.SqueezedPreflopThenCallAtFourBet, Statistic.SqueezedPreflopThenFiveBet }, new Statistic[] { Statistic.SqueezedPreflopThenFiveBet }),
		OverCalledThenFoldAtThreeBet(Statistic.OverCalledThenFoldAtThreeBet, new Statistic[] { Statistic.OverCalledThenFoldAtThreeBet, Statistic.OverCalledThenCallAtThreeBet, Statistic.OverCalledThenNYBR }, new Statistic[] { Statistic.OverCalledThenFoldAtThreeBet }),
		OverCalledThenCallAtThreeBet(Statistic.OverCalledThenCallAtThreeBet, new Statistic[] { Statistic.OverCalledThenFoldAtThreeBet, Statistic.OverCalledThenCallAtThreeBet, Statistic.OverCalledThenNYBR }, new Statistic[] { Statistic.OverCalledThenCallAtThreeBet }),
		OverCalledThenNYBR(Statistic.OverCalledThenNYBR, new Statistic[] { Statistic.OverCalledThenFoldAtThreeBet, Statistic.OverCalledThenCallAtThreeBet, Statistic.OverCalledThenNYBR }, new Statistic[] { Statistic.OverCalledThenNYBR });

		/**
		 * Jackson applies this to the whole property, so getStatistic is left out of the JSON as
		 * well.
		 */
		@JsonIgnore
		public StatisticVariables.Statistic statistic;
		public List<StatisticVariables.Statistic> possibleStatistics; // can be used as context
		public List<StatisticVariables.Statistic> timeStatistics;

		private StatisticDefinition(StatisticVariables.Statistic statistic,
				StatisticVariables.Statistic[] possibleStatistics,
				StatisticVariables.Statistic[] timeStatistics) {
			this.statistic = statistic;
			// Arrays.asList gives fixed-size lists, so add or remove on them throws
			// UnsupportedOperationException.
			this.possibleStatistics = Arrays.asList(possibleStatistics);
			this.timeStatistics = Arrays.asList(timeStatistics);
		}

		public StatisticVariables.Statistic getStatistic() {
			return statistic;
		}

		public List<StatisticVariables.Statistic> getPossibleStatistics() {
			return possibleStatistics;
		}

		public List<StatisticVariables.Statistic> getTimeStatistics() {
			return timeStatistics;
		}

		/**
		 * Enum constants are single shared instances, so these setters change the definition for
		 * every caller.
		 */
		public void setStatistic(StatisticVariables.Statistic statistic) {
			this.statistic = statistic;
		}

		public void setPossibleStatistics(List<StatisticVariables.Statistic> possibleStatistics) {
			this.possibleStatistics = possibleStatistics;
		}

		public void setTimeStatistics(List<StatisticVariables.Statistic> timeStatistics) {
			this.timeStatistics = timeStatistics;
		}

		/**
		 * Returns null when no definition matches; callers must check.
		 */
		public static StatisticDefinition get(StatisticVariables.Statistic statistic) {
			for (StatisticDefinition definition : values()) {
				if (definition.getStatistic() == statistic) {
					return definition;
				}
			}
			return null;
		}

		public static List<StatisticVariables.Statistic> getPossibleStatistics(StatisticVariables.Statistic statistic) {
			for (StatisticDefinition definition : values()) {
				if (definition.getStatistic() == statistic) {
					return definition.getPossibleStatistics();
				}
			}
			// No match yields a new, mutable empty list rather than null.
			return new ArrayList<StatisticVariables.Statistic>();
		}

		public static List<StatisticVariables.Statistic> getTimeStatistics(StatisticVariables.Statistic statistic) {
			for (StatisticDefinition definition : values()) {
				if (definition.getStatistic() == statistic) {
					return definition.getTimeStatistics();
				}
			}
			return new ArrayList<StatisticVariables.Statistic>();
		}

		/**
		 * Lists every definition whose context contains this statistic, this one included if it
		 * lists itself.
		 */
		@JsonIgnore
		public List<StatisticVariables.Statistic> getUsedInPossibleStatistics() {
			List<StatisticVariables.Statistic> statistics = new ArrayList<StatisticVariables.Statistic>();
			for (StatisticDefinition definition : values()) {
				if (definition.getPossibleStatistics().contains(this.getStatistic())) {
					statistics.add(definition.getStatistic());
				}
			}
			return statistics;
		}

		@JsonIgnore
		public List<StatisticVariables.Statistic> getUsedInTimeStatistics() {
			List<StatisticVariables.Statistic> statistics = new ArrayList<StatisticVariables.Statistic>();
			for (StatisticDefinition definition : values()) {
				// Unlike getUsedInPossibleStatistics, this one skips the definition itself.
				if (definition.getTimeStatistics().contains(this.getStatistic())
						&& (definition.getStatistic() != this.getStatistic())) {
					statistics.add(definition.getStatistic());
				}
			}
			return statistics;
		}

		/**
		 * Matches on the statistic's numeric id; returns null when nothing matches.
		 */
		public static StatisticDefinition get(int statId) {
			for (StatisticDefinition def : values()) {
				if (def.getStatistic().getId() == statId) {
					return def;
				}
			}
			return null;
		}
	}

	static class StatisticDefinitionExport {
		private int id;
		private String abbr;
		private String name;
		private String description;

		@JsonInclude(JsonInclude.Include.NON_EMPTY) // stays empty unless built with cascade
		private List<StatisticDefinitionExport> context = new ArrayList<>();

		@JsonInclude(JsonInclude.Include.NON_EMPTY) // stays empty unless built with cascade
		private List<StatisticDefinitionExport> valuesFrom = new ArrayList<>();

		/**
		 * Each statistic listed here must have its own definition, since the nested export reads
		 * its id. Nested exports pass cascade false, so output is only one level deep and
		 * definitions that refer to each other cannot recurse.
		 */
		public StatisticDefinitionExport(StatisticDefinition definition, boolean cascade) {
			this.id = definition.getStatistic().getId();
			// For id 5 the keys are "statistics.5", "statistics.name.5" and
			// "statistics.description.5".
			this.abbr = I18NManager.getMessage("statistics." + this.id);
			this.name = I18NManager.getMessage("statistics.name." + this.id);
			this.description = I18NManager.getMessage("statistics.description." + this.id);
			if (cascade) {
				for (StatisticVariables.Statistic statistic : definition.getPossibleStatistics()) {
					this.context.add(new StatisticDefinitionExport(StatisticDefinitionVariables.StatisticDefinition.get(statistic), false));
				}
				for (StatisticVariables.Statistic statistic : definition.getTimeStatistics()) {
					this.valuesFrom.add(new StatisticDefinitionExport(StatisticDefinitionVariables.StatisticDefinition.get(statistic), false));
				}
			}
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getAbbr() {
			return abbr;
		}

		public void setAbbr(String abbr) {
			this.abbr = abbr;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public List<StatisticDefinitionExport> getContext() {
			return context;
		}

		public void setContext(List<StatisticDefinitionExport> context) {
			this.context = context;
		}

		public List<StatisticDefinitionExport> getValuesFrom() {
			return valuesFrom;
		}

		public void setValuesFrom(List<StatisticDefinitionExport> valuesFrom) {
			this.valuesFrom = valuesFrom;
		}
	}

}
