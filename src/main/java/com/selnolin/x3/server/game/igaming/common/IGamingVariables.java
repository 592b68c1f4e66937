/*
 * Constant-only interface that adds, for the classes implementing it, the markers for reading one
 * hand history text format to what it inherits from GlobalVariables and ImportVariables. It holds
 * long period boundaries, which rise in the order declared, a form reference value, and then
 * strings for game, limit and currency names, section headers, seat and button tags and player
 * actions.
 */
package com.selnolin.x3.server.game.igaming.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.game.common.ImportVariables;

public interface IGamingVariables extends GlobalVariables, ImportVariables {

	// start of first iPoker format major
	long FIRST_IPOKER_FORMAT_MAJ_START = 1485817200000L;

	// end of first iPoker format major
	long FIRST_IPOKER_FORMAT_MAJ_END = 1487113200000L;

	// start of last iPoker format major
	long LAST_IPOKER_FORMAT_MAJ_START = 1496613600000L;

	// end of last iPoker format major
	long LAST_IPOKER_FORMAT_MAJ_END = 1510182000000L;

	// start of next iPoker format major
	long NEXT_IPOKER_FORMAT_MAJ_START = 1511737200000L;

	// reference date for forms
	long FORM_START_DATE = 1678147201937L;

	/**
	 * Has the same name and value as OngameVariables.charset, so a class implementing both
	 * interfaces must qualify the name wherever it uses it.
	 */
	String charset = "UTF-8";

	String MODE_REAL_MONEY_TEXT = "real";

	String HOLDEM_TEXT = "Holdem";
	String NOLIMIT_TEXT = "NL";
	String EURO_TEXT = "EUR";
	String DOLLAR_TEXT = "USD";
	String CHF_TEXT = "CHF";

	String LIMIT_TEXT = "limit";
	String NO_LIMIT_TEXT = "no-limit";
	String POT_LIMIT_TEXT = "pot-limit";
	String OMAHA_TEXT = "omaha-hi";

	String TOURNAMENT_TEXT = "tournament";
	String CASHGAME_TEXT = "ring";

	String EURO_TEXT1 = "\u20ac";
	/**
	 * The UTF-8 bytes of EURO_TEXT1 read as Windows-1252 characters, so text decoded with the
	 * wrong charset still matches.
	 */
	String EURO_TEXT2 = "\u00e2\u201a\u00ac";
	String DOLLAR1 = "$";
	String LIVRE1 = "\u00a3";

	String START_HAND = "*** HEADER ***";
	String START_CASHGAME_ID = "Cash Game ID: ";
	String START_TOURNAMENT_ID = "Tournament ID: ";
	String START_JACKPOT_ID = "Jackpot ID: ";
	String START_PLAYERS = "*** PLAYERS ***";
	String START_SEAT = "Seat ";
	String BTN_POSITION = "BTN";
	String START_HOLE_CARDS = "*** HOLE CARDS ***";
	String START_PREFLOP = "*** PRE-FLOP ***";
	String START_FLOP = "*** FLOP ***";
	String START_TURN = "*** TURN ***";
	String START_RIVER = "*** RIVER ***";
	String START_SHOWDOWN = "*** SHOWDOWN ***";
	String START_SUMMARY = "*** SUMMARY ***";

	String POSTS_SB = "Posts SB ";
	String POSTS_BB = "Posts BB ";
	String POSTS_Ante = "Posts Ante ";
	String BETS = "Bets ";
	String RAISES = "Raises to ";
	String CALLS = "Calls ";
	String FOLDS = "Folds";
	String CHECKS = "Checks";
	/**
	 * Unlike the other action phrases it starts with a space, while FOLDS and CHECKS lack the
	 * trailing space that the value-carrying phrases have.
	 */
	String ALLIN = " and is all-in";
	String RECONNECTED = "Reconnected";
	String DISCONNECTED = "Disconnected";
	String SITS_IN = "Sits in";
	String SITS_OUT = "Sits out";
	String NEW_HOLDEM_TEXT = "Hold'em";
	String NEW_NL_HOLDEM_TEXT = "NL Hold'em";
	String NEW_PL_HOLDEM_TEXT = "PL Hold'em";
}
