/*
 * Constant text markers and the charset shared by the importers that implement this interface,
 * which use them unqualified. In getTextOfHand the charset decodes the file, the header marker
 * picks out hand headers, and the tournament marker locates the hand number. Values are matched as
 * substrings, so their leading and trailing spaces must appear in the text for a match.
 */
package com.selnolin.x3.server.game.eightpoker.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.game.common.ImportVariables;

public interface EightPokerVariables extends GlobalVariables,ImportVariables{

	/**
	 * Passed by name to InputStreamReader in getTextOfHand to decode hand-history files.
	 */
	public static final String charset = "UTF-8";
	/**
	 * Any line containing this text counts as a hand header. The trailing space means "#Game No"
	 * followed directly by another character does not match.
	 */
	public static final String FILTER_ENTETE_FILE_EN = "#Game No ";
	public static final String FILTER_ENTETE_SUMMARY_EN = "Tournament Summary *****";
	/**
	 * These four labels each end in ": ". The three after them are padded with spaces on both
	 * sides, so as substrings they only match as separate words.
	 */
	public static final String SUMMARY_TID = "Tournament ID: ";
	public static final String SUMMARY_BUYIN = "Buy-In: ";
	public static final String SUMMARY_REBUY = "Rebuy: ";
	public static final String SUMMARY_ADDON = "Add-On: ";
	public static final String SUMMARY_PERFORMED = " performed ";
	public static final String SUMMARY_FINISHED = " finished ";
	public static final String SUMMARY_WON = " and won ";
	/**
	 * Padded on both sides, so " Sit & Go " does not match "Sit & Go" at the very start of a line.
	 */
	public static final String NAME_FILE_SNG = " Sit & Go ";
	public static final String NAME_FILE_MTT = " Tournament ";
	/**
	 * Two spellings of the seat-count text, with a hyphen or a space before "Handed".
	 */
	public static final String NAME_NBSEATS = "-Handed ";
	public static final String NAME_NBSEATS2 = " Handed ";
	public static final String NAME_HEADS_UP = "Heads Up";
	public static final String SUFFIX_NBSEATS = " Max ";


	public static final String REAL_MONEY = " (Real Money)";

	/**
	 * BADUGI_TEXT keeps a trailing space, unlike the other game names.
	 */
	public static final String HOLDEM_TEXT = "Holdem";
	public static final String OMAHA_TEXT = "Omaha";
	public static final String STUD_TEXT = "7 Card Stud";
	public static final String FIVE_CARDS_TEXT = "5 Card Draw";

	/**
	 * The Holdem and Omaha names here contain the shorter family names above, so a substring test
	 * for "Holdem" or "Omaha" also succeeds on them.
	 */
	public static final String NLH_TEXT = "No Limit Holdem";
	public static final String PLH_TEXT = "Pot Limit Holdem";
	public static final String FLH_TEXT = "Fix Limit Holdem";
	public static final String PLO_TEXT = "Pot Limit Omaha";
	public static final String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";

	public static final String RAZZ_TEXT = "Razz";
	public static final String STUD_HIGH_LOW_TEXT = "Stud H/L";
	public static final String BADUGI_TEXT = "Badugi ";


	/**
	 * FREEROLL_TEXT3 is a substring of FREEROLL_TEXT, so a test for "Free" also matches
	 * "Freeroll".
	 */
	public static final String FREEROLL_TEXT= "Freeroll";
	public static final String FREEROLL_TEXT2 = "Gratuit";
	public static final String FREEROLL_TEXT3 = "Free";
	public static final String FREEROLL_TEXT4 = "Gratis";
	
	/**
	 * Each currency has a symbol form and a three-letter code form.
	 */
	public static final String EURO_TEXT1 = "€";
	public static final String EURO_TEXT2= "EUR";
	public static final String DOLLAR_TEXT1 = "$";
	public static final String DOLLAR_TEXT2 = "USD";

	public static final String NUM_TABLE_PREFIX = " - Table #";
	public static final String NUM_TABLE_SUFFIX = " ";
	public static final String HAND_ID_SUFFIX = " -";
	public static final String SESSION_NAME_PREFIX = "** 888.";
	public static final String SESSION_NAME_SUFFIX= "Hand History";
	public static final String DATE_LAST_PREFIX= "- *** ";

	public static final String BLIND_SUFFIX = " Blinds";
	public static final int BLIND_MTT_NB_TIME_PREFIX_BIS = 0;
	public static final String LEVEL_SUFFIX = " ";
	public static final String PSEUDO_SUFFIX = " (";
	public static final String CHIPS_PREFIX = " (";


	/**
	 * Community and hole cards use the same "[" and "]" delimiters, and DEALT_TO_END_PSEUDO adds a
	 * space before the bracket.
	 */
	public static final String CARDS_COMMUNITY_PREFIX = "[";
	public static final String CARDS_COMMUNITY_SUFFIX = "]";
	public static final String CARDS_PREFIX = "[";
	public static final String CARDS_SUFFIX = "]";
	public static final String DEALT_TO_END_PSEUDO = " [";

	public static final String RUNOUT_ACTION_TEXT = "First runout ";
	public static final String RUNOUT_TEXT = "** First runout **";
	public static final String PREFLOP_TEXT = "** Dealing down cards **";
	/**
	 * The flop, turn and river markers end with "[ ", stopping just before the first card.
	 */
	public static final String FLOP_TEXT="** Dealing flop ** [ ";
	public static final String TURN_TEXT="** Dealing turn ** [ ";
	public static final String RIVER_TEXT="** Dealing river ** [ ";
	/**
	 * SHOWDOWN_TEXT holds the summary marker text.
	 */
	public static final String SHOWDOWN_TEXT= "** Summary **";

	/**
	 * The cash-game and tournament limit markers differ only in the prefix, ": " versus ", ", and
	 * both end at " - ".
	 */
	public static final String LIMIT_CASHGAME_PREFIX= ": ";
	public static final String LIMIT_CASHGAME_SUFFIX= " - ";

	public static final String LIMIT_TOURNAMENT_PREFIX= ", ";
	public static final String LIMIT_TOURNAMENT_SUFFIX= " - ";
	public static final String CASHGAME_SEPARATOR_BLINDS = "/";
	public static final String CASHGAME_BLIND_SUFFIX = "Blinds";
	public static final String BUYIN_TOURNAMENT_PREFIX= " ";
	public static final String BUYIN_TOURNAMENT_SUFFIX= " - ";
	public static final String SEPARATOR_RAKE_BUYIN = "+";
	public static final String START_PSEUDO_SUMMARY = ": ";
	public static final String END_PSEUDO_SUMMARY = " ";
	public static final String BLIND_MTT_SEPARATOR = "/";
	public static final int NUMBER_ON_FILE_BEGIN = 0;
	public static final int NUMBER_ON_FILE_END = 0;
	public static final String TICKET_FR_STEP = "FR Step ";
	public static final String TICKET_FR_STEP_SUFFIX = " ";
	/**
	 * getTextOfHand parses the rest of the header line after this marker as the hand number. The
	 * marker's length, 12, is the offset added to its index.
	 */
	public static final String TOURNAMENT_TEXT_FIRSTLINE = "Tournament #";
	
	/**
	 * Same text as TOURNAMENT_TEXT_FIRSTLINE.
	 */
	public static final String SESSION_ID_TOURNAMENT_PREFIX = "Tournament #";
	public static final String SESSION_ID_TOURNAMENT_SUFFIX = " ";
	/**
	 * Contains the text of FILTER_ENTETE_FILE_EN, so any line holding it is also treated as a hand
	 * header.
	 */
	public static final String SESSION_ID_CASHGAME_PREFIX = "#Game No : ";
	
	public static final String HAND_ID_PREFIX = "#";
	
	/**
	 * SEAT_PREFIX and BUTTON_PREFIX share the text "Seat ", and BUTTON_SUFFIX is what separates
	 * the two kinds of line.
	 */
	public static final String SEAT_PREFIX = "Seat ";
	public static final String SEAT_SUFFIX = ": ";
	public static final String PSEUDO_PREFIX = ": ";
		public static final String CHIPS_SUFFIX =" )";
		public static final String END_PSEUDO = " ";
	public static final String BUTTON_PREFIX = "Seat ";
	public static final String BUTTON_SUFFIX = " is the button";
	public static final String NB_SEAT_PREFIX = "Total number of players : ";
	public static final String NAME_TABLE_PREFIX = "Table ";
	public static final String SHOW_PREFIX1 = "shows ";
	public static final String DEALT_TO_TEXT = "Dealt to ";
	public static final String REALLY_MUCK_TEXT1 = "mucks";
	public static final String REALLY_MUCK_TEXT2 = "did not show his hand";
	
	public static final String STEP_PREFIX1 = "** ";
	/**
	 * Action words that carry an amount end with " [", while checks and folds have no bracket.
	 */
	public static final String CHECK_TEXT = "checks";
	public static final String FOLD_TEXT = "folds";
	public static final String RAISE_TEXT = "raises [";
	public static final String CALL_TEXT = "calls [";
	public static final String BET_TEXT = "bets [";
	

	public static final String POST_ANTE_TEXT = "posts ante [";
	public static final String POST_SB_TEXT = "posts small blind [";
	public static final String POST_TEXT_SUFFIX = "]";
	public static final String POST_BB_TEXT = "posts big blind [";
	/**
	 * POST_SB_BB_TEXT_1 and POST_SB_BB_TEXT_2 hold the same text.
	 */
	public static final String POST_SB_BB_TEXT_1 = "posts small & big blinds";
	public static final String POST_SB_BB_TEXT_2 = "posts small & big blinds";
	/**
	 * The dead-blind prefix keeps the opening bracket, and its suffix starts with a space.
	 */
	public static final String POST_DEAD_SB_BB_TEXT_PREFIX = "posts dead blind [";
	public static final String POST_DEAD_SB_BB_TEXT_SUFFIX = " and big blind ";
	public static final String WIN_PREFIX = "collected [";
	public static final String CHAT_PREFIX = "chats:";

}
