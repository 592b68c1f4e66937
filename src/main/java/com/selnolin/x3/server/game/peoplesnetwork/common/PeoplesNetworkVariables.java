/*
 * Collects the literal text fragments that a parser for one room's hand history and tournament
 * summary files matches: section headers, the prefixes and suffixes around seat, chip, blind, card
 * and amount fields, action verbs and currency marks. Because the interface extends
 * GlobalVariables and ImportVariables, any class implementing it sees those constants unqualified
 * alongside these. Several markers come in pairs, one English and one Italian (for example "posts
 * ante " and "punta ante "), so a matcher has to try both forms. Most prefix/suffix pairs enclose
 * one value, so editing either side changes what ends up between them.
 */
package com.selnolin.x3.server.game.peoplesnetwork.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.game.common.ImportVariables;

public interface PeoplesNetworkVariables extends GlobalVariables, ImportVariables {
	public static final String charset = "UTF-8";
	
	/**
	 * Together these enclose the game number: in "Game #123: ..." the text between the two markers
	 * is 123.
	 */
	public static final String FILTER_HEADER = "Game #";
	public static final String FILTER_HEADER_SUFFIX = ": ";
	
	/**
	 * Labels in tournament summary files; the value follows each label on the same line.
	 */
	public static final String SUMMARY_TID = "Tournament ID: ";
	public static final String SUMMARY_REBUY = "Rebuy: ";
	public static final String SUMMARY_ADDON = "Add-On: ";
	public static final String SUMMARY_PERFORMED = " performed ";
	/**
	 * A finish line reads like "<name> finished the tournament in <place> and received <amount>",
	 * while the winner's line uses SUMMARY_WON2 instead.
	 */
	public static final String SUMMARY_FINISHED = " finished the tournament in ";
	public static final String SUMMARY_WON = " and received ";
	public static final String SUMMARY_WON2 = " wins the tournament and receives ";
	
	/**
	 * Two spellings of the seat-count suffix ("6-Handed " and "6 Handed "); a heads-up table is
	 * named with words and no number.
	 */
	public static final String NAME_NBSEATS = "-Handed ";
	public static final String NAME_NBSEATS2 = " Handed ";
	public static final String NAME_HEADS_UP = "Heads Up";
	
	public static final String SUFFIX_NBSEATS = "-max ";
	
	/**
	 * Italian label for the player count.
	 */
	public static final String NB_PLAYERS_TEXT = " Giocatori ";
	
	/**
	 * Game-type names; the *_TEXT2 forms hold the limit words alone, for names that carry no game
	 * word in front.
	 */
	public static final String HOLDEM_TEXT = "Holdem";
	public static final String OMAHA_TEXT = "Omaha";
	public static final String STUD_TEXT = "7 Card Stud";
	public static final String FIVE_CARDS_TEXT = "5 Card Draw";
	public static final String NLH_TEXT = "Hold'em No Limit";
	public static final String NLH_TEXT2 = "No Limit";
	public static final String PLH_TEXT = "Hold'em Pot Limit";
	public static final String PLH_TEXT2 = "Pot Limit";
	public static final String FLH_TEXT = "Hold'em Fix Limit";
	public static final String FLH_TEXT2 = "Fix Limit";
	public static final String PLO_TEXT = "Omaha Pot Limit";
	public static final String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";
	public static final String RAZZ_TEXT = "Razz";
	public static final String STUD_HIGH_LOW_TEXT = "Stud H/L";
	public static final String BADUGI_TEXT = "Badugi ";
	
	/**
	 * The same freeroll flag in English and in French.
	 */
	public static final String FREEROLL_TEXT = "Freeroll";
	public static final String FREEROLL_TEXT2 = "Gratuit";
	
	/**
	 * Each currency can appear as a symbol or as its three-letter code, so both forms are kept.
	 */
	public static final String EURO_TEXT1 = "\u20AC";
	public static final String EURO_TEXT2 = "EUR";
	public static final String DOLLAR_TEXT1 = "$";
	public static final String DOLLAR_TEXT2 = "USD";
	
	public static final String REAL_MONEY = " (Real Money)";
	
	
	/**
	 * The table number ends at an apostrophe in cash games but at " - " in tournaments.
	 */
	public static final String NUM_TABLE_SUFFIX_CASHGAME = "'";
	public static final String NUM_TABLE_SUFFIX_TOURNAMENT = " - ";
	
	
	public static final String HAND_ID_PREFIX_2 = "#";
	
	public static final String DATE_LAST_PREFIX = "- *** ";
	
	public static final String BLIND_PREFIX = "(";
	public static final String BLIND_SUFFIX = ")";
	
	
	public static final int BLIND_MTT_NB_TIME_PREFIX_BIS = 0;
	public static final String LEVEL_SUFFIX = " ";
	
	/**
	 * " (" opens a stack amount and CHIPS_SUFFIX closes it, as in "(1500 in chips)".
	 */
	public static final String CHIPS_PREFIX = " (";
	
	public static final String CARDS_COMMUNITY_PREFIX = "[";
	public static final String CARDS_COMMUNITY_SUFFIX = "]";
	
	public static final String CARDS_PREFIX = "[";
	public static final String CARDS_SUFFIX = "]";
	
	/**
	 * On a "Dealt to" line the player name ends just before " [", where the hole cards start.
	 */
	public static final String DEALT_TO_END_PSEUDO = " [";
	
	/**
	 * Street and section headers, each a complete line of its own.
	 */
	public static final String PREFLOP_TEXT = "*** HOLECARDS ***";
	public static final String FLOP_TEXT = "*** FLOP ***";
	public static final String TURN_TEXT = "*** TURN ***";
	public static final String RIVER_TEXT = "*** RIVER ***";
	
	public static final String SUMMARY_TEXT = "*** SUMMARY ***";
	public static final String SHOWDOWN_TEXT = "*** SHOWDOWN ***";
	
	public static final String LIMIT_CASHGAME_PREFIX = ": ";
	public static final String LIMIT_CASHGAME_SUFFIX = " - ";
	
	public static final String LIMIT_TOURNAMENT_PREFIX = ", ";
	public static final String LIMIT_TOURNAMENT_SUFFIX = " - ";
	
	public static final String SESSION_ID_CASHGAME_PREFIX_2 = "#";
	/**
	 * "/" splits the cash-game stakes, so "0.50/1" gives 0.50 and 1.
	 */
	public static final String CASHGAME_SEPARATOR_BLINDS = "/";
	
	public static final String CASHGAME_BLIND_PREFIX = " (";
	public static final String CASHGAME_BLIND_SUFFIX = ") - ";
	
	public static final String BUYIN_TOURNAMENT_PREFIX = " Buyin";
	public static final String BUYIN_TOURNAMENT_SUFFIX = " Seat #";
	
	/**
	 * "+" splits the buy-in field into two amounts, so "10+1" gives 10 and 1.
	 */
	public static final String SEPARATOR_RAKE_BUYIN = "+";
	
	public static final String BUYIN_FREE_TEXT = "Free";
	public static final String BUYIN_FREESAT_TEXT = "Free-Sat";
	
	
	public static final String START_PSEUDO_SUMMARY = ": ";
	public static final String END_PSEUDO_SUMMARY = " ";
	
	public static final String BLIND_MTT_SEPARATOR = "/";
	
	public static final int NUMBER_ON_FILE_BEGIN = 0;
	
	public static final int NUMBER_ON_FILE_END = 0;
	
	public static final String TICKET_FR_STEP = "FR Step ";
	public static final String TICKET_FR_STEP_SUFFIX = " ";
	public static final String SESSION_ID_TOURNAMENT_PREFIX = "Tournament ID";
	public static final String SESSION_ID_TOURNAMENT_SUFFIX = " ";
	
	
	public static final String SESSION_ID_CASHGAME_PREFIX = "Table ID:";
	public static final String HAND_ID_PREFIX_1 = "#";
	
	/**
	 * In "Seat 3: bob (1500 in chips)" the seat markers enclose 3 and the name markers enclose
	 * bob.
	 */
	public static final String SEAT_PREFIX = "Seat ";
	public static final String SEAT_SUFFIX = ": ";
	
	public static final String PSEUDO_PREFIX = ": ";
	public static final String PSEUDO_SUFFIX = " (";
	
	public static final String CHIPS_SUFFIX = "in chips)";
	public static final String END_PSEUDO1 = ":";
	
	/**
	 * The button line reads "Seat #4 is the button"; the number sits between the two markers.
	 */
	public static final String BUTTON_PREFIX = "Seat #";
	public static final String BUTTON_SUFFIX = " is the button";
	
	public static final String NB_SEAT_PREFIX = "Total number of players : ";
	
	public static final String NAME_TABLE_PREFIX = "Table '";
	public static final String NAME_TABLE_SUFFIX = "' ";
	
	public static final String SHOW_PREFIX = "shows ";
	
	public static final String SHOWED_PREFIX = "showed ";
	
	/**
	 * English and Italian forms of the hole-card line.
	 */
	public static final String DEALT_TO_TEXT = "Dealt to ";
	public static final String DEALT_TO_TEXT_IT = "Distribuite a ";
	
	public static final String REALLY_MUCK_TEXT1 = "mucked";
	public static final String REALLY_MUCK_TEXT2 = "mucks hand";
	
	public static final String STEP_PREFIX = "*** ";
	
	/**
	 * Verbs that are followed by an amount end with a space so the amount can be cut off right
	 * after them.
	 */
	public static final String CHECK_TEXT = "checks";
	public static final String FOLD_TEXT = "folds";
	public static final String RAISE_TEXT = "raises ";
	public static final String CALL_TEXT = "calls ";
	public static final String BET_TEXT = "bets ";
	public static final String ALLIN_TEXT = "goes all-in ";
	public static final String ALLIN_TEXT2 = " and is all-in";
	
	/**
	 * The big-blind markers come with and without a trailing space, for lines with and without an
	 * amount after them.
	 */
	public static final String POST_ANTE_TEXT = "posts ante ";
	public static final String POST_ANTE_TEXT_IT = "punta ante ";
	public static final String POST_SB_TEXT = "posts small blind";
	public static final String POST_SB_TEXT_IT = "punta small blind";
	public static final String POST_TEXT_SUFFIX = "]";
	public static final String NO_POST_TEXT = "did not post blind";
	
	public static final String POST_BB_TEXT = "posts big blind ";
	public static final String POST_BB_TEXT_IT = "punta big blind ";
	public static final String POST_BB_TEXT_NO_AMOUNT = "posts big blind";
	public static final String POST_BB_TEXT_NO_AMOUNT_IT = "punta big blind";
	
	public static final String POST_SB_BB_TEXT_1 = "posts small & big blinds";
	public static final String POST_SB_BB_TEXT_2 = "posts small & big blinds";
	
	public static final String POST_DEAD_SB_BB_TEXT_PREFIX = "posts dead blind ";
	public static final String POST_DEAD_SB_BB_TEXT_SUFFIX = " and big blind ";
	
	/**
	 * Amounts won sit inside the parentheses, as in "collected (250)".
	 */
	public static final String WIN_PREFIX = "collected (";
	public static final String WIN_SUFFIX = ")";
	
	public static final String WON_PREFIX = "and won (";
	public static final String WON_SUFFIX = ")";
	
	public static final String CHAT_PREFIX = "chats:";
	
	/**
	 * A returned stake reads "Uncalled bet (20) returned to <name>"; the amount lies between the
	 * two markers.
	 */
	public static final String UNCALLED_BET_TEXT = "Uncalled bet (";
	public static final String RETURN_TO_TEXT= ") returned to";
	
}
