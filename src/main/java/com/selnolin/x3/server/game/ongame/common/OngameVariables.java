/*
 * Constant-only interface holding the text markers for reading one hand history format. It defines
 * the header filter that starts each hand and prefix and suffix pairs around values such as table,
 * hand id, date, seats, chips, blinds and pots. It also holds street and summary headers, action
 * phrases, and currency and money-mode tags. getTextOfHand uses the header filter and the hand id
 * markers.
 */
package com.selnolin.x3.server.game.ongame.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.game.common.ImportVariables;

public interface OngameVariables extends GlobalVariables, ImportVariables {

	/**
	 * getTextOfHand decodes history files with this charset; it has the same name and value as
	 * IGamingVariables.charset.
	 */
	String charset = "UTF-8";

	// filtre pour distinguer les hands History des logs
	// utiliser la fonction indexOf pour verifier si une ligne est un debut de
	// hand
	String FILTER_ENTETE_FICHIER = "***** History";

	/**
	 * TOURNAMENT_NAME_PREFIX is this text plus an opening quote, so the name itself runs up to
	 * TOURNAMENT_NAME_SUFFIX.
	 */
	String TOURNAMENT_TEXT_FIRSTLINE = "(TOURNAMENT: ";
	String CASHGAME_SEPARATOR_BLINDS = "/";
	String LIMIT_TOURNAMENT_PREFIX = "(";
	String LIMIT_TOURNAMENT_SUFFIX = ")";
	int LIMIT_TOURNAMENT_DIRECT_START_LINE = 3;
	String SESSION_ID_CASHGAME_SUFFIX = " *";
	int BUYIN_TOURNAMENT_NM_PREFIX = 1;
	String BUYIN_TOURNAMENT_PREFIX = "buy-in: ";
	String BUYIN_TOURNAMENT_SUFFIX = ")";
	String TOURNAMENT_NAME_PREFIX = "(TOURNAMENT: \"";
	String TOURNAMENT_NAME_SUFFIX = "\"";

	String NO_LIMIT_HOLDEM_TEXT = "NO_LIMIT TEXAS_HOLDEM";
	String POT_LIMIT_HOLDEM_TEXT = "POT_LIMIT TEXAS_HOLDEM";
	String LIMIT_HOLDEM_TEXT = "LIMIT TEXAS_HOLDEM";
	String POT_LIMIT_OMAHA_TEXT = "POT_LIMIT OMAHA_HI";
	String LIMIT_OMAHA_TEXT = "LIMIT OMAHA_HI";

	String MIXED_HOLDEM_OMAHA_TEXT = "Mixed PLH/PLO";
	String FIVE_CARDS_TEXT = "5 Card Draw";
	String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";
	String RAZZ_TEXT = "Razz";
	String STUD_TEXT = "Stud Hi";
	String STUD_HIGH_LOW_TEXT = "Stud H/L";

	String EURO_TEXT1 = "\u20ac";
	/**
	 * EURO_TEXT1 as UTF-8 bytes read as Windows-1252 characters, so it matches when a file was
	 * decoded with the wrong charset.
	 */
	String EURO_TEXT2 = "\u00E2\u201A\u00AC";
	String EURO_TEXT3 = "\u00BF\u00BD";

	String DOLLAR_TEXT1 = "$";

	String REAL_MONEY_TEXT = ", Real money";
	String PLAY_MONEY_TEXT = ", Play money";

	// finding the table id, match the first line beginning with this
	String NUM_TABLE_PREFIX = "Table: Table #";
	String NUM_TABLE_SUFFIX = " ";

	// the hand id follows this prefix on the first line of each hand
	String HAND_ID_PREFIX = "History for hand ";
	String HAND_ID_SUFFIX = " ";
	/**
	 * The number of leading dash-separated parts that getTextOfHand drops from the hand id before
	 * it removes the remaining dashes; a higher value drops more parts from the number.
	 */
	int HAND_ID_NB_TIRET_START = 1;

	String DATE_PREFIX1 = "Start hand: ";
	String DATE_PREFIX2 = "Date of session is : ";

	String BLIND_MTT_PREFIX = "(";
	String BLIND_MTT_SUFFIX = ", ";
	String BLIND_MTT_PREFIX_BIS = " ";
	int BLIND_MTT_NB_TIME_PREFIX_BIS = 2;

	String SEAT_PREFIX = "Seat ";
	/**
	 * SEAT_SUFFIX and PSEUDO_PREFIX share ": ", and PSEUDO_SUFFIX and CHIPS_PREFIX share " (", so
	 * one delimiter closes one field and opens the next.
	 */
	String SEAT_SUFFIX = ": ";
	String PSEUDO_PREFIX = ": ";
	String PSEUDO_SUFFIX = " (";
	String CHIPS_PREFIX = " (";
	String CHIPS_SUFFIX = ")";
	String END_PSEUDO1 = " ";

	String BUTTON_PREFIX1 = "Button: seat ";

	String CARDS_COMMUNITY_PREFIX = "[";
	String CARDS_COMMUNITY_SUFFIX = "]";

	String DEALT_TO_TEXT = "Dealing to ";
	String DEALT_TO_END_PSEUDO = ": [";

	String STEP_PREFIX1 = "---";
	String STEP_PREFIX2 = "Summary:";
	String STEP_PREFIX3 = "Players in round:";

	/**
	 * Same text as STEP_PREFIX3, just as SUMMARY_TEXT equals STEP_PREFIX2, so either name finds
	 * the same line.
	 */
	String PREFLOP_TEXT = "Players in round:";
	String FLOP_TEXT = "--- Dealing flop ";
	String TURN_TEXT = "--- Dealing turn ";
	String RIVER_TEXT = "--- Dealing river ";
	String SUMMARY_TEXT = "Summary:";

	// special actions
	String CHECK_TEXT = "checks";
	String FOLD_TEXT = "folds";
	String RAISE_TEXT = "raises ";
	String TO_RAISE_TEXT = " to ";
	String CALL_TEXT = "calls ";
	String BET_TEXT = "bets ";
	String SHOWS_TEXT = "shows ";
	String POST_ANTE_TEXT = "posts ante ";
	String POST_SB_TEXT = "posts small blind (";
	String POST_BB_TEXT = "posts big blind (";
	String POST_DEAD_BB_TEXT = "posts dead blind (";
	String AND_ALLIN_TEXT = "[all in]";
	String TOTAL_POT_PREFIX = "Main pot: ";
	String SIDE_POT_PREFIX = "Side pot ";
	String TOTAL_POT_SUFFIX1 = " ";
	String WIN_BY_PREFIX = " won by ";
	String WIN_BY_SUFFIX = " (";
	String RAKE_PREFIX = "Rake taken: ";

	String USELESS_START1 = "User: ";
	String USELESS_START2 = "Dealing pocket cards";
	String DENIES_BB_TEXT = "denies the blinds";

	/**
	 * getTextOfHand does not look for this marker; a hand ends only at the next
	 * FILTER_ENTETE_FICHIER line, so any lines after this marker up to that header are kept too.
	 */
	String END_OF_HAND_START = "***** End of hand ";

	int LIMIT_CASHGAME_NUM_PREFIX = 0;
	String LIMIT_CASHGAME_PREFIX = " (";
	String LIMIT_CASHGAME_SUFFIX = ")";
	String PREFIX_NAME_TABLE_SESSION_CASH = "Table: ";
	String SUFFIX_NAME_TABLE_SESSION_CASH = " [";
}
