/*
 * Holds the text markers used to find and split Partouche hand-history lines, as String constants
 * shared by every implementer. Constants ending in _V2 describe an English-language layout. The
 * others describe an older layout with French header text and parentheses padded with spaces.
 * Several entries share the same value, so one marker can be referred to under whichever name
 * suits the field being parsed.
 */
package com.selnolin.x3.server.game.partouche.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.game.common.ImportVariables;

public interface PartoucheVariables extends GlobalVariables, ImportVariables
{
	static final String FILTER_ENTETE_FICHIER = "Partouche Poker";
	/**
	 * MacOSPartoucheImportService treats any line containing this text as the start of a hand.
	 */
	static final String FILTER_ENTETE_FICHIER_V2 = "*** Hand history for game ";
	
	/**
	 * The pseudo suffix and the chips prefix are both " (", so a seat line's name ends exactly
	 * where its chip count begins; CHIPS_SUFFIX_V2 closes the count.
	 */
	static final String PSEUDO_SUFFIX_V2 = " (";
	static final String CHIPS_PREFIX_V2 = " (";
	static final String CHIPS_SUFFIX_V2 = ")";
	static final String NB_SEATS_SUFFIX_V2 = " seats ";
	/**
	 * The _V2 game-type markers begin with a space, which keeps " L Hold'em" from matching inside
	 * " NL Hold'em" or " PL Hold'em".
	 */
	static final String NO_LIMIT_HOLDEM_TEXT_V2 = " NL Hold'em";
	static final String POT_LIMIT_HOLDEM_TEXT_V2 = " PL Hold'em";
	static final String LIMIT_HOLDEM_TEXT_V2 = " L Hold'em";
	static final String POT_LIMIT_OMAHA_TEXT_V2 = " PL Omaha";
	static final String LIMIT_OMAHA_TEXT_V2 = " L Omaha";
	static final String DATE_PREFIX_V2 = "Game started ";
	static final String SEAT_HERO_PREFIX_V2 = "User ";
	static final String SEAT_HERO_PREFIX2_V2 = " at seat ";
	static final String LEVEL_BLINDS_PREFIX_V2 = " Level ";
	static final String LEVEL_BLINDS_SUFFIX_V2 = " - ";
	/**
	 * In the _V2 layout these action words end in a plain space, while their older counterparts
	 * further down end in " [".
	 */
	static final String RAISE_TEXT_V2 = "raises ";
	static final String CALL_TEXT_V2 = "calls ";
	static final String BET_TEXT_V2 = "bets ";
	static final String POST_ANTE_TEXT_V2 = "posts the ante ";
	static final String POST_SB_TEXT_V2 = "posts small blind ";
	static final String POST_BB_TEXT_V2 = "posts big blind ";
	static final String POST_DEAD_TEXT_V2 = "posts small & big blinds ";
	static final String TOTAL_POT_SUFFIX_V2 = " with";
	static final String STEP_PREFIX1_V2 = "*** ";
	static final String FLOP_TEXT_V2 = "*** FLOP *** [";
	static final String TURN_TEXT_V2 = "*** TURN *** [";
	static final String RIVER_TEXT_V2 = "*** RIVER *** [";
	static final String RAKE_PREFIX_V2 = "Rake collected: ";
	/**
	 * Same text as FILTER_ENTETE_FICHIER_V2 and SESSION_ID_CASHGAME_PREFIX_V2.
	 */
	static final String HAND_ID_PREFIX_V2 = "*** Hand history for game ";
	static final String TOURNAMENT_PREFIX_V2 = "Tournament ";
	static final String TOURNAMENT_NAME_PREFIX_V2 = "Tournament ";
	static final String TOURNAMENT_NAME_SUFFIX_V2 = " (";
	/**
	 * TOURNAMENT_ID_SUFFIX_V2 is ")(", so the id is cut at a closing parenthesis that is directly
	 * followed by another group. The session-id pair below uses the same delimiters.
	 */
	static final String TOURNAMENT_ID_PREFIX_V2 = " (";
	static final String TOURNAMENT_ID_SUFFIX_V2 = ")(";
	static final String TOURNAMENT_ID_BUYIN_PREFIX_V2 = " - Buyin ";
	static final String TOURNAMENT_ID_BUYIN_SUFFIX_V2 = " - ";
	/**
	 * SUMMARY_PREFIX_V2 and SUMMARY_ID_PREFIX_V2 hold the same text, and the id runs up to
	 * SUMMARY_ID_SUFFIX_V2.
	 */
	static final String SUMMARY_PREFIX_V2 = "*** Summary for tournament ";
	static final String SUMMARY_ID_PREFIX_V2 = "*** Summary for tournament ";
	static final String SUMMARY_ID_SUFFIX_V2 = " ***";
	static final String SUMMARY_BUYIN_PREFIX_V2 = "Buy-In: ";
	static final String SUMMARY_PLAYERS_PREFIX_V2 = "Enrolled players: ";
	static final String SUMMARY_PRICEPOOL_PREFIX_V2 = "Total prize pool: ";
	static final String SUMMARY_START_PREFIX_V2 = "Tournament started: ";
	static final String DEALT_TO_END_PSEUDO_V2 = " [";
	static final String USELESS_START1_V2 = "Partouche Poker (Poker Partouche.fr)";
	static final String MUCK_PREFIX_V2 = "mucks";
	static final String SHOW_PREFIX1_V2 = "shows ";
	static final String SESSION_ID_TOURNAMENT_PREFIX_V2 = " (";
	static final String SESSION_ID_TOURNAMENT_SUFFIX_V2 = ")(";
	static final String SESSION_ID_CASHGAME_PREFIX_V2 = "*** Hand history for game ";
	static final String SESSION_ID_CASHGAME_SUFFIX_V2 = " ***";
	
	static final String CASHGAME_SEPARATOR_BLINDS = "/";
	
	/**
	 * The older layout uses the same " Mains pour la partie " marker and " ***" suffix for both
	 * cash-game and tournament session ids.
	 */
	static final String SESSION_ID_CASHGAME_PREFIX = " Mains pour la partie ";
	static final String SESSION_ID_CASHGAME_SUFFIX = " ***";
	static final String SESSION_ID_TOURNAMENT_PREFIX = " Mains pour la partie ";
	static final String SESSION_ID_TOURNAMENT_SUFFIX = " ***";
	
	/**
	 * These have no leading space, so LIMIT_HOLDEM_TEXT also occurs inside NO_LIMIT_HOLDEM_TEXT
	 * and POT_LIMIT_HOLDEM_TEXT, and LIMIT_OMAHA_TEXT inside POT_LIMIT_OMAHA_TEXT. A plain
	 * contains test on a short form therefore matches the longer ones too.
	 */
	static final String NO_LIMIT_HOLDEM_TEXT = "NL HOLD'EM";
	static final String POT_LIMIT_HOLDEM_TEXT = "PL HOLD'EM";
	static final String LIMIT_HOLDEM_TEXT = "L HOLD'EM";
	static final String POT_LIMIT_OMAHA_TEXT = "PL OMAHA";
	static final String LIMIT_OMAHA_TEXT = "L OMAHA";
	
	static final String EURO_TEXT1 = "€";
	static final String EURO_TEXT2 = "EUR";
	static final String DOLLAR_TEXT1 = "$";
	
	static final String NUM_TABLE_PREFIX = "Table ";
	
	/**
	 * MacOSPartoucheImportService takes the hand number from between this prefix and
	 * HAND_ID_SUFFIX, on the line after a header.
	 */
	static final String HAND_ID_PREFIX = "*** Historique des Mains pour la partie ";
	static final String HAND_ID_SUFFIX = " ***";
	
	static final String DATE_PREFIX1 = " - ";
	static final String DATE_TO_ADD = " UTC";
	static final String DATE_TO_ADD_V2 = " CET";
	
	static final String BLIND_MTT_PREFIX = "Blinds ";
	static final String BLIND_MTT_SUFFIX = " ";
	
	static final String SEAT_PREFIX = "Seat ";
	static final String SEAT_SUFFIX = ": ";
	
	static final String PSEUDO_PREFIX = ": ";
	/**
	 * The older layout pads the parentheses with spaces, " ( " and " )", unlike the _V2 forms " ("
	 * and ")".
	 */
	static final String PSEUDO_SUFFIX = " ( ";
	static final String CHIPS_PREFIX = " ( ";
	static final String CHIPS_SUFFIX = " )";
	
	static final String END_PSEUDO1 = " ";
	static final String END_PSEUDO2 = ": ";
	
	static final String POST_TEXT = "post";
	
	static final String BUTTON_PREFIX1 = "Seat ";
	static final String BUTTON_SUFFIX1 = " is the button";
	
	/**
	 * SHOW_PREFIX1 has two spaces after "shows", and DEALT_TO_END_PSEUDO is two spaces, so
	 * one-space text will not match either of them.
	 */
	static final String SHOW_PREFIX1 = "shows  ";
	static final String SHOW_SUFFIX = ". ";
	
	static final String MUCK_PREFIX = "does not show cards";
	
	static final String RECAVE_PREFIX = "a fait une recave";
	
	static final String DEALT_TO_TEXT = "Dealt to ";
	static final String DEALT_TO_END_PSEUDO = "  ";
	
	static final String STEP_PREFIX1 = "** ";
	static final String PREFLOP_TEXT = "** Dealing down cards **";
	static final String FLOP_TEXT = "** Dealing Flop ** ";
	static final String TURN_TEXT = "** Dealing Turn ** ";
	static final String RIVER_TEXT = "** Dealing River ** ";
	
	static final String CHECK_TEXT = "checks";
	static final String FOLD_TEXT = "folds";
	
	/**
	 * Older-layout action markers end with " [", unlike their _V2 forms.
	 */
	static final String RAISE_TEXT = "raises [";
	static final String CALL_TEXT = "calls [";
	static final String BET_TEXT = "bets [";
	static final String POST_ANTE_TEXT = "posts ante [";
	static final String POST_SB_TEXT = "posts small blind [";
	static final String POST_BB_TEXT = "posts big blind [";
	static final String POST_DEAD_TEXT = "posts both blinds [";
	
	static final String TOTAL_POT_SUFFIX1 = " from";
	static final String WIN_PREFIX = "wins ";
	
	/**
	 * Line starts and substrings that, by their names, mark lines to ignore. USELESS_CONTAINS6 has
	 * the same text as RECAVE_PREFIX.
	 */
	static final String USELESS_START1 = "User: ";
	static final String USELESS_START2 = "---";
	static final String USELESS_START3 = "Dealing pocket cards";
	static final String USELESS_START4 = "Total number of players: ";
	
	static final String USELESS_CONTAINS1 = " timed out!";
	static final String USELESS_CONTAINS2 = " a rejoint la table";
	static final String USELESS_CONTAINS3 = " timed out€";
	static final String USELESS_CONTAINS4 = " sits out";
	static final String USELESS_CONTAINS5 = " secondes suppl€mentaires pour agir";
	static final String USELESS_CONTAINS6 = "a fait une recave";
	
	/**
	 * Interface fields are implicitly public, static and final, so nextLine is a single shared
	 * empty string that no implementer can reassign.
	 */
	String nextLine = "";
}
