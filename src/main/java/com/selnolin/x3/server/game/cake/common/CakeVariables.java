/*
 * Holds the fixed texts used to recognise game types, currencies, streets, actions and field
 * boundaries in Cake hand histories, plus the charset for reading them. Most come as prefix and
 * suffix pairs whose texts lie around a value on a line. Implementing classes use them by bare
 * name.
 */
package com.selnolin.x3.server.game.cake.common;

import com.selnolin.x3.common.GlobalVariables;

public interface CakeVariables extends GlobalVariables {

	String charset = "UTF-8";
	String FILTER_ENTETE_FICHIER_EN_1 = "Hand#";
	String NO_LIMIT_HOLD_EM_TEXT = "NL Hold'em";
	String POT_LIMIT_HOLD_EM_TEXT = "PL Hold'em";
	String LIMIT_HOLD_EM_TEXT = "FL Hold'em";
	String POT_LIMIT_OMAHA_TEXT = "PL Omaha";
	String LIMIT_OMAHA_TEXT = "FL Omaha";
	String STUD_TEXT = "7 Card Stud";
	String FIVE_CARDS_TEXT = "5 Card Draw";
	String NO_LIMIT_TEXT = "NL";
	String POT_LIMIT_TEXT = "PL";
	String LIMIT_TEXT = "FL";
	String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";
	String RAZZ_TEXT = "Razz";
	String STUD_HIGH_LOW_TEXT = "Stud H/L";
	/**
	 * Padded with a space on each side, so only the word set off by spaces matches.
	 */
	String BADUGI_TEXT = " Badugi ";
	String FREEROLL_TEXT = "Freeroll";
	String EURO_TEXT1 = "\u20ac";
	String EURO_TEXT2 = "EUR";
	String DOLLAR_TEXT1 = "$";
	String DOLLAR_TEXT2 = "USD";
	/**
	 * "FP" begins both "FPP" and "FPPs", so a prefix or contains test on it also matches those
	 * two.
	 */
	String POINTS_TEXT1 = "FPP";
	String POINTS_TEXT2 = "FPPs";
	String POINTS_TEXT3 = "FP";
	String NUM_TABLE_PREFIX = " ";
	String NUM_TABLE_SUFFIX = "'";
	String HAND_ID_PREFIX_2 = "#";
	String HAND_ID_SUFFIX = " -";
	String DATE_LAST_PREFIX = " -- ";
	String DATE_SUFFIX = "[";
	String BLIND_PREFIX = "--";
	String BLIND_SUFFIX = ") -";
	int BLIND_MTT_NB_TIME_PREFIX_BIS = 0;
	String LEVEL_SUFFIX = " ";
	String PSEUDO_SUFFIX = " (";
	String CHIPS_PREFIX = " (";
	String END_PSEUDO2 = " ";
	String CARDS_COMMUNITY_PREFIX = "[";
	String CARDS_COMMUNITY_SUFFIX = "]";
	String CARDS_PREFIX = "[";
	String CARDS_SUFFIX = "]";
	String DEALT_TO_END_PSEUDO = " [";
	/**
	 * Ends with a space, as do TURN_TEXT and RIVER_TEXT, so a match needs a space after the
	 * closing asterisks.
	 */
	String FLOP_TEXT = "*** FLOP *** ";
	String LIMIT_CASHGAME_PREFIX = ": ";
	String LIMIT_CASHGAME_SUFFIX = " - ";
	String LIMIT_TOURNAMENT_PREFIX = ", ";
	String LIMIT_TOURNAMENT_SUFFIX = " - ";
	String SESSION_ID_CASHGAME_PREFIX_2 = "#";
	String CASHGAME_SEPARATOR_BLINDS = "/";
	String BUYIN_TOURNAMENT_PREFIX = " -- ";
	String BUYIN_TOURNAMENT_SUFFIX = " -- ";
	String SEPARATOR_RAKE_BUYIN = "+";
	String START_PSEUDO_SUMMARY = ": ";
	String END_PSEUDO_SUMMARY = " ";
	String BLIND_MTT_SEPARATOR = "/";
	int NUMBER_ON_FILE_BEGIN = 0;
	int NUMBER_ON_FILE_END = 0;
	String TICKET_FR_STEP = "FR Step ";
	String TICKET_FR_STEP_SUFFIX = " ";
	String NB_SEAT_SUFFIX = "-max";
	String TOURNAMENT_TEXT_FIRSTLINE_1 = " Tournament #";
	/**
	 * Character.toChars(160)[0] is the non-breaking space U+00A0, so this matches "Tournament"
	 * followed by that character and "#", which the ordinary space in TOURNAMENT_TEXT_FIRSTLINE_1
	 * would not match.
	 */
	String TOURNAMENT_TEXT_FIRSTLINE_2 = "Tournament" + Character.toChars(160)[0] + "#";
	String SESSION_ID_TOURNAMENT_PREFIX = " T";
	String SESSION_ID_TOURNAMENT_SUFFIX = " --";
	String SESSION_ID_CASHGAME_PREFIX_1 = "#";
	String SESSION_ID_CASHGAME_SUFFIX = " -";
	String TOURNAMENT_INFO_PREFIX = " - ";
	String TOURNAMENT_INFO_SUFFIX = " --";
	String TOURNAMENT_NAME_PREFIX = " - ";
	String TOURNAMENT_NAME_SUFFIX = " T";
	String HAND_ID_PREFIX_1 = "#";
	/**
	 * On a line like "Seat 3: name (1500 in chips)", SEAT_PREFIX and SEAT_SUFFIX lie around 3,
	 * PSEUDO_PREFIX and PSEUDO_SUFFIX around name, and CHIPS_PREFIX and CHIPS_SUFFIX around 1500.
	 */
	String SEAT_PREFIX = "Seat ";
	String SEAT_SUFFIX = ": ";
	String PSEUDO_PREFIX = ": ";
	String CHIPS_SUFFIX = " in chips)";
	String END_PSEUDO1 = ": ";
	String END_PSEUDO3 = ":";
	String BUTTON_PREFIX1 = "Seat #";
	String BUTTON_SUFFIX1 = " is the button";
	String SHOW_PREFIX1 = "shows ";
	String DEALT_TO_TEXT = "Dealt to ";
	String REALLY_MUCK_TEXT1 = "mucks";
	String WITH_TEXT = " with ";
	String STEP_PREFIX1 = "***";
	String PREFLOP_TEXT = "*** HOLE CARDS ***";
	String TURN_TEXT = "*** TURN *** ";
	String RIVER_TEXT = "*** RIVER *** ";
	/**
	 * Written without spaces between the asterisks and the words, unlike the other street markers.
	 */
	String SHOWDOWN_TEXT = "***SHOW DOWN***";
	String CHECK_TEXT = "checks";
	String FOLD_TEXT = "folds";
	String RAISE_TEXT = "raises to ";
	String CALL_TEXT = "calls ";
	String BET_TEXT = "bets ";
	String POST_ANTE_TEXT = "posts ante of ";
	String POST_SB_TEXT = "posts small blind ";
	String POST_BB_TEXT = "posts big blind ";
	String POST_SB_BB_TEXT_1 = "posts small & big blinds";
	String POST_SB_BB_TEXT_2 = "posts small & big blinds";
	String POST_DEAD_SB_BB_TEXT_PREFIX = "posts dead blind ";
	String POST_DEAD_SB_BB_TEXT_SUFFIX = " and big blind ";
	String ALLIN_TEXT = "is all in ";
	String UNCALLED_BET_TEXT = "returns uncalled bet ";
	String WIN_PREFIX = "wins ";
	/**
	 * The escaped quote makes this a colon, a space, the word chat, a space and a double quote.
	 */
	String CHAT_PREFIX_1 = ": chat \"";
	String CHAT_PREFIX_2 = " chats: ";
	String USELESS_CONTAINS1 = " left the table";
	String USELESS_CONTAINS2 = "There is no low hand";
}
