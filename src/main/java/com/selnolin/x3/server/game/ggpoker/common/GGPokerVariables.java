/*
 * Holds the text markers used to find and cut fields in GGPoker hand histories and tournament
 * summaries. Implementing classes, such as the macOS import service, read them unqualified, and
 * they also inherit the names of GlobalVariables. Most markers come as prefix/suffix pairs, where
 * the wanted value is the text between the two. Several markers share the same text, so a line
 * that matches one of them may also match the others.
 */
package com.selnolin.x3.server.game.ggpoker.common;

import com.selnolin.x3.common.GlobalVariables;

public interface GGPokerVariables extends GlobalVariables {

	/**
	 * Interface fields are implicitly public static final, so the ones written without final here
	 * are constants too and cannot be reassigned.
	 */
	public static String FILTER_ENTETE_FICHIER = "Table";
	/**
	 * Same text as SESSION_ID_TOURNAMENT_PREFIX, so one marker identifies both a summary header
	 * and the start of a tournament id.
	 */
	public static String FILTER_ENTETE_SUMMARY = "Tournament #";

	public final static String NO_LIMIT_HOLD_EM_TEXT = "Hold'em No Limit";
	public final static String POT_LIMIT_HOLD_EM_TEXT = "Hold'em Pot Limit";
	public final static String LIMIT_HOLD_EM_TEXT = "Hold'em Limit";
	public final static String POT_LIMIT_OMAHA_TEXT = "Omaha Pot Limit";

	public final static String OMAHA_HI_LOW_TEXT = "Omaha Hi/Lo";
	public static String LIMIT_OMAHA_TEXT = "Omaha Limit";

	public final static String CAP_TEXT = "CAP";

	/**
	 * Follows the seat count in a table description, as in "6-max".
	 */
	public final static String NB_SEAT_SUFFIX = "-max";

	public final static String TOURNAMENT_TEXT_FIRSTLINE_1 = " Tournament ";
	/**
	 * Ends with code point 160, the no-break space, so this matches "Tournament" followed by that
	 * character, where FIRSTLINE_1 needs ordinary spaces on both sides.
	 */
	public final static String TOURNAMENT_TEXT_FIRSTLINE_2 = "Tournament"
			+ Character.toChars(160)[0];

	/**
	 * The tournament id lies between "Tournament #" and the next ",". A cash-game id lies between
	 * "#" and ":", the same delimiters getTextOfHand uses.
	 */
	public final static String SESSION_ID_TOURNAMENT_PREFIX = "Tournament #";
	public final static String SESSION_ID_TOURNAMENT_SUFFIX = ",";
	public final static String SESSION_ID_CASHGAME_PREFIX = "#";
	public final static String SESSION_ID_CASHGAME_SUFFIX = ":";

	public final static String TOURNAMENT_NAME_PREFIX = ", ";
	public final static String TOURNAMENT_NAME_SUFFIX = " - Level";

	/**
	 * Pairs with HAND_ID_SUFFIX ":" to bracket the hand id in a header line.
	 */
	public final static String HAND_ID_PREFIX = "#";

	public final static String LEVEL_PREFIX = "Level ";

	public final static String SEAT_PREFIX = "Seat ";
	/**
	 * For a seat line "Seat 3: Bob (1500 in chips)", the seat number lies between "Seat " and ":
	 * ". The name runs from PSEUDO_PREFIX ": " to PSEUDO_SUFFIX " (", and the stack from
	 * CHIPS_PREFIX " (" to " in chips".
	 */
	public final static String SEAT_SUFFIX = ": ";

	public final static String PSEUDO_PREFIX = ": ";
	public final static String CHIPS_SUFFIX = " in chips";

	public final static String END_PSEUDO1 = ": ";

	public final static String OUT_OF_HAND = ") out of hand ";

	/**
	 * For "Seat #2 is the button", the button seat is the text between this pair, "2".
	 */
	public final static String BUTTON_PREFIX1 = "Seat #";
	public final static String BUTTON_SUFFIX1 = " is the button";

	public final static String SHOW_PREFIX = "shows ";

	/**
	 * "Dealt to Hero" starts with DEALT_TO_TEXT_OPPONENT, so a check for the opponent form also
	 * matches the Hero line unless the longer text is tested first.
	 */
	public static String DEALT_TO_TEXT = "Dealt to Hero";
	public static String DEALT_TO_TEXT_OPPONENT = "Dealt to ";
	public final static String MUCK_TEXT = "mucked ";
	public final static String REALLY_MUCK_TEXT1 = "mucks hand";
	public final static String REALLY_MUCK_TEXT2 = "doesn't show hand";

	public final static String WITH_TEXT = " with ";

	public final static String STEP_PREFIX = "*** ";

	/**
	 * The flop, turn and river markers end with a space, because the board cards follow on the
	 * same line.
	 */
	public static String PREFLOP_TEXT = "*** HOLE CARDS ***";
	public static String FLOP_TEXT = "*** FLOP *** ";
	public static String TURN_TEXT = "*** TURN *** ";
	public static String RIVER_TEXT = "*** RIVER *** ";
	public static String SHOWDOWN_TEXT = "*** SHOWDOWN ***";
	public static String SUMMARY_TEXT = "*** SUMMARY ***";

	/**
	 * Alternate street markers without asterisks; each begins with a space.
	 */
	public final static String STEP_PREFIX_BUG = " ";
	public final static String PREFLOP_TEXT_BUG = " HOLE CARDS";
	public final static String FLOP_TEXT_BUG = " FLOP";
	public final static String TURN_TEXT_BUG = " TURN";
	public final static String RIVER_TEXT_BUG = " RIVER";
	public final static String SHOWDOWN_TEXT_BUG = " SHOWDOWN";
	public final static String SUMMARY_TEXT_BUG = " SUMMARY";

	public final static String CHECK_TEXT = "checks";
	public final static String FOLD_TEXT = "folds";
	public final static String RAISE_TEXT = "raises ";
	/**
	 * In "raises 100 to 300", the amount after " to " is the total raise.
	 */
	public final static String TO_RAISE_TEXT = " to ";
	public final static String CALL_TEXT = "calls ";
	public final static String BET_TEXT = "bets ";
	public static String POST_ANTE_TEXT = "posts the ante ";
	public static String POST_SB_TEXT = "posts small blind ";
	public static String POST_BB_TEXT = "posts big blind ";
	/**
	 * Both forms of the combined blind post have identical text.
	 */
	public static String POST_SB_BB_TEXT_1 = "posts small & big blinds";
	public static String POST_SB_BB_TEXT_2 = "posts small & big blinds";

	public static String AND_ALLIN_TEXT = " and is all-in";

	public final static String COLLECTED_TEXT_1 = "collected ";
	public final static String COLLECTED_TEXT_2 = " from ";

	/**
	 * The returned amount follows "Uncalled bet (".
	 */
	public final static String UNCALLED_BET_TEXT = "Uncalled bet (";

	/**
	 * TOTAL_POT_PREFIX, SIDE_POT_SUFFIX and the WIN pairs cut pot and winning amounts from the
	 * summary section.
	 */
	public final static String TOTAL_POT_PREFIX = "Total pot ";
	public final static String TOTAL_POT_SUFFIX1 = " ";
	public final static String SIDE_POT_SUFFIX = ". ";
	public final static String WIN_PREFIX = "collected ";
	public final static String WIN_SUFFIX = " ";
	public final static String WIN_SUMMARY_PREFIX = " collected (";
	public final static String RETURN_TO_TEXT = ") returned to ";

	/**
	 * The rake value lies between " | Rake " and the next "|".
	 */
	public final static String RAKE_PREFIX_CG = " | Rake ";
	public final static String RAKE_SUFFIX_CG = "|";

	/**
	 * The cash-out amount lies between this prefix and "| Cash Out Fee".
	 */
	public final static String CASHOUT_TEXT_PREFIX = "cashed out the hand for ";
	public final static String CASHOUT_TEXT_SUFFIX = "| Cash Out Fee";

	public final static String ALL_IN_INSURANCE_TAKEN_PREFIX = "get an all-in insurance (";

	public final static String ALL_IN_INSURANCE_PREMIUM_PREFIX = "pay premium of all-in insurance (";
	public final static String ALL_IN_INSURANCE_PAYBACK_PREFIX = "get main compensation of all-in insurance (";

	/**
	 * Chat text is everything between `said, "` and the closing quote.
	 */
	public final static String CHAT_PREFIX = "said, \"";
	public final static String CHAT_SUFFIX = "\"";

	/**
	 * Substrings marking seat and connection events (leaving, returning, timing out, sitting out,
	 * joining, removal). USELESS_CONTAINS7 and 8 are identical.
	 */
	public final static String USELESS_CONTAINS1 = " leaves the table";
	public final static String USELESS_CONTAINS2 = " will be allowed to play after the button";
	public final static String USELESS_CONTAINS3 = " has returned";
	public final static String USELESS_CONTAINS4 = "has timed out";
	public final static String USELESS_CONTAINS5 = " is sitting out";
	public final static String USELESS_CONTAINS6 = "joins the table at seat #";
	public final static String USELESS_CONTAINS7 = "was removed from the table";
	public final static String USELESS_CONTAINS8 = "was removed from the table";
	public final static String DECONNECT_TEXT = " is disconnected";
	public final static String CONNECT_TEXT = " is connected";
	public final static String BET_CAPPED = "Betting is capped";
	public final static String TANK_TEXT = "seconds left to act";
	
	public final static String SIT_IN_TEXT = "sits down";
	public final static String SIT_OUT_TEXT = "sits out";
	
	public final static String REBUY_TEXT = " re-buys and receives ";
	public final static String ADDON_TEXT = " takes the add-on and receives ";
	/**
	 * In a rebuy or add-on line, the chip amount precedes " chips for ".
	 */
	public final static String REBUY_AMOUNT_SUFFIX = " chips for ";
	
	public final static String WIN_TOURNAMENT_PREFIX = " wins the tournament ";
	public final static String FINISH_NOPLACE = "finished the tournament";
	/**
	 * The PREFIX1/PREFIX2 and SUFFIX1/SUFFIX2 pairs have identical text, so the finishing place
	 * reads as the text between "finished the tournament in " and " place".
	 */
	public final static String FINISH_PLACE_PREFIX1 = "finished the tournament in ";
	public final static String FINISH_PLACE_PREFIX2 = "finished the tournament in ";
	public final static String FINISH_PLACE_SUFFIX1 = " place";
	public final static String FINISH_PLACE_SUFFIX2 = " place";
	public final static String RECEIVE_PREFIX1 = " and receives ";
	public final static String RECEIVE_PREFIX2 = " and received ";
	/**
	 * Ticket wins come in two forms: an entry named after the prefix, or a name quoted between
	 * "wins a '" and "' ticket".
	 */
	public final static String WIN_TOURNAMENT_TICKET_PREFIX1 = "wins an entry to tournament ";
	public final static String WIN_TOURNAMENT_TICKET_PREFIX2 = "wins a '";
	public final static String WIN_TOURNAMENT_TICKET_SUFFIX = "' ticket";
	public final static String WIN_BOUNTY_PREFIX = "wins the ";
	public final static String WIN_BOUNTY_SUFFIX = " bounty for eliminating";
	/**
	 * The progressive bounty amount lies between "wins " and " for eliminating ".
	 */
	public final static String WIN_BOUNTY_PROGRESSIF_PREFIX= "wins ";
	public final static String WIN_BOUNTY_PROGRESSIF_SUFFIX = " for eliminating ";
	public final static String SHOOTOUT_TEXT= "Match Round II";
	
	public final static String SPIN_TEXT = "spin";
	
	/**
	 * A cash session's table name runs from "Table '" to " Seat #".
	 */
	public final static String PREFIX_NAME_TABLE_SESSION_CASH = "Table '";
	public final static String SUFFIX_NAME_TABLE_SESSION_CASH = " Seat #";
	
	public final static String CASH_DROP_TO_POT = "Cash Drop to Pot";
	
	// Info tournoi --------------------------------------------

	public static final String BUYIN_TOURNAMENT_SUMMARY_PREFIX = "Buy-in: ";
	/**
	 * The summary buy-in follows "Buy-in: ", and the rake follows the "+".
	 */
	public static final String RAKE_TOURNAMENT_SUMMARY_PREFIX = "+";
	public static final String NB_ENTRIES_SUFFIX = "Players";
	public static final String PRICEPOOL_PREFIX = "Total Prize Pool: ";
	public static final String FINISH_PLACE_SUMMARY_PREFIX = "You finished the tournament in";
	/**
	 * Finish place in a summary appears in a long and a short form, both ending in " place".
	 */
	public static final String FINISH_PLACE_SUMMARY_SHORT_PREFIX = "You finished in";
	public static final String FINISH_PLACE_SUMMARY_SUFFIX = " place";
	public static final String RECEIVED_PREFIX = "You received a total of ";
	
	public final static String RECEIVED_REENTRY_PREFIX= "re-entries and received a total of ";
	
	/**
	 * Locates Hero's line in a summary's results list.
	 */
	public static final String HERO_WIN_PREFIX = ": Hero, ";
	public static final String START_DATE_SUMMARY_PREFIX = "Tournament started ";
	public static final String END_DATE_SUMMARY_SUFFIX = "Tournament finished ";
	public static final String TARGET_TOURNAMENT= "Target Tournament ";
	public static final String TARGET_TOURNAMENT_QUALIFY= " Target Tournament";
	public final static String HAND_ID_HOMEGAMES_1= " #";
	public static final String PLAY_AGAIN_SUMMARY= ", still playing";
	
	
	public static final String SPLIT_BOUNTY_PREFIX = " splitting the ";

	public static final String DATE_SEPARATOR = "/";

	/**
	 * Every hand header begins with this text; getTextOfHand uses it to split a file into hands.
	 */
	public static final String FILTER_ENTETE = "Poker Hand #";

	public final static String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";
	public final static String RAZZ_TEXT = "Razz";
	public final static String STUD_HIGH_LOW_TEXT = "Stud H/L";
	public final static String BADUGI_TEXT = " Badugi ";

	public final static String EIGHT_GAME_TEXT = "8-Game";
	
	public final static String START_PSEUDO_SUMMARY = ": ";
	public final static String END_PSEUDO_SUMMARY = " ";

	public final static String BLIND_MTT_SEPARATOR = "/";

	/**
	 * Implicitly final, so these counters always stay 0.
	 */
	public static int NUMBER_ON_FILE_BEGIN = 0;
	public static int NUMBER_ON_FILE_END = 0;
	public static int currentFileNumber = 0;

	public final static String LIMIT_CASHGAME_PREFIX = ": ";
	public final static String LIMIT_CASHGAME_SUFFIX = " - ";
	public static final String LIMIT_TOURNAMENT_PREFIX = ", ";
	public static final String LIMIT_TOURNAMENT_SUFFIX = " - ";
	public static final String CASHGAME_SEPARATOR_BLINDS = "/";

	/**
	 * Buy-in amounts in a tournament title start with a space and a currency sign, and run to the
	 * next space.
	 */
	public final static String BUYIN_TOURNAMENT_PREFIX = " $";
	public final static String BUYIN_TOURNAMENT_PREFIX2 = " ¥";
	public final static String BUYIN_TOURNAMENT_PREFIX3 = " £";
	public final static String BUYIN_TOURNAMENT_SUFFIX = " ";
	public final static String GTD_SUFFIX = "GTD";
	public final static String SEPARATOR_RAKE_BUYIN = "+";

	public final static String CASHGAME_NAME_PREFIX_SECONDLINE = "Table '";
	public final static String CASHGAME_NAME_SUFFIX = "'";

	public final static String HOLDEM_TEXT = "Hold'em";

	public final static String OMAHA_TEXT = "Omaha";
	public final static String MIXED_HOLDEM_OMAHA_TEXT = "Mixed PLH/PLO";
	
	public final static String STUD_TEXT = "7 Card Stud";
	public final static String FIVE_CARDS_TEXT = "5 Card Draw";
	public final static String NO_LIMIT_TEXT = "No Limit";
	public final static String POT_LIMIT_TEXT = "Pot Limit";
	public final static String LIMIT_TEXT = "Limit";

	public final static String FREEROLL_TEXT = "Freeroll";

	/**
	 * Markers for the money or points unit; each unit is recognised by a symbol and by a code
	 * (EUR, USD, FPP and so on).
	 */
	public final static String EURO_TEXT1 = "€";
	public final static String EURO_TEXT2 = "EUR";
	public final static String DOLLAR_TEXT1 = "$";
	public final static String DOLLAR_TEXT2 = "USD";
	public final static String POINTS_TEXT1 = "FPP";
	public final static String YEN_TEXT1 = "¥";
	public final static String POINTS_TEXT2 = "FPPs";
	public final static String POINTS_TEXT3 = "FP";
	public final static String POINTS_TEXT4 = "SC";

	/**
	 * The table number lies between a pair of single quotes.
	 */
	public static final String NUM_TABLE_PREFIX = "'";
	public static final String NUM_TABLE_SUFFIX = "'";

	public static final String HAND_ID_SUFFIX = ":";

	/**
	 * The date follows the last " - " and runs until "[".
	 */
	public static final String DATE_LAST_PREFIX = " - ";
	public static final String DATE_SUFFIX = "[";

	public final static String LEVEL_SUFFIX = " ";

	/**
	 * Tournament blinds lie between "(" and ") -", split on "/".
	 */
	public static final String BLIND_MTT_PREFIX = "(";
	public static final String BLIND_MTT_SUFFIX = ") -";
	/**
	 * Implicitly final, so it is always 0.
	 */
	public static int BLIND_MTT_NB_TIME_PREFIX_BIS=0;

	public static final String PSEUDO_SUFFIX = " (";

	public static final String CHIPS_PREFIX = " (";

	public static final String END_PSEUDO2 = " ";

	public static final String CARDS_COMMUNITY_PREFIX = "[";
	public static final String CARDS_COMMUNITY_SUFFIX = "]";

	public static final String CARDS_PREFIX = "[";
	public static final String CARDS_SUFFIX = "]";

	/**
	 * In "Dealt to Bob [Ah Kd]", the name ends before " [", and the cards lie between CARDS_PREFIX
	 * and CARDS_SUFFIX.
	 */
	public static final String DEALT_TO_END_PSEUDO = " [";

}
