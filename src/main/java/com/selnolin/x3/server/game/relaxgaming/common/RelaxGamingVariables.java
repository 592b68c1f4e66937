/*
 * Holds the text markers that import code uses to find and cut fields out of hand histories and
 * tournament summaries. Most values come in prefix and suffix pairs: a value is the text between
 * the first marker and the next occurrence of the second. The charset constant fixes how history
 * files are decoded. Several markers share the same string, for example "Tournament #" and " (",
 * so matching relies on where each marker is looked for and not on the string alone. Extending
 * GlobalVariables gives implementing classes those shared constants too.
 */
package com.selnolin.x3.server.game.relaxgaming.common;

import com.selnolin.x3.common.GlobalVariables;

public interface RelaxGamingVariables extends GlobalVariables {
	/**
	 * Used as the charset when hand-history files are opened, so changing it changes how every
	 * line is decoded.
	 */
	public static final String charset = "UTF-8";
	
	public static final String FILTER_HEADER = "Hand #";
	public final static String FILTER_ENTETE_SUMMARY = "Tournament #";
		
	/**
	 * The tournament session id is read between "Tournament #" and the following comma, so
	 * "Tournament #123, ..." yields "123".
	 */
	public static final String SESSION_ID_TOURNAMENT_PREFIX = "Tournament #";
	public static final String SESSION_ID_TOURNAMENT_SUFFIX = ",";
	/**
	 * "Limit Hold'Em" is contained in both longer texts, so a contains-based test must check the
	 * no-limit and pot-limit forms first or they will be taken for fixed limit.
	 */
	public final static String NO_LIMIT_HOLD_EM_TEXT = "No Limit Hold'Em";
	public final static String POT_LIMIT_HOLD_EM_TEXT = "Pot Limit Hold'Em";
	public final static String LIMIT_HOLD_EM_TEXT = "Limit Hold'Em";
	
	/**
	 * The same containment holds here: "Limit Omaha" appears inside "Pot Limit Omaha".
	 */
	public final static String POT_LIMIT_OMAHA_TEXT = "Pot Limit Omaha";
	public final static String LIMIT_OMAHA_TEXT = "Limit Omaha";
	
	public final static String FREEROLL_TEXT = "Freeroll";
	public final static String BITCOIN_TEXT = "₮";
	
	/**
	 * Table names are quoted, opening with the apostrophe in TABLE_PREFIX and closing with this
	 * one.
	 */
	public final static String NUM_TABLE_SUFFIX = "'";
	
	// Warning in case of Tournament, "Hand #xxxx, " and for Cash game, "Hand #xxxx - "
	public final static String HAND_ID_PREFIX = "Hand #";
	/**
	 * With prefix "Hand #", a tournament line "Hand #77, ..." gives 77 up to ", ", and a cash line
	 * "Hand #77 - ..." gives 77 up to " - ".
	 */
	public final static String HAND_ID_SUFFIX_MTT = ", ";
	public final static String HAND_ID_SUFFIX_CASH = " - ";
	
	public final static String TOURNAMENT_ID_PREFIX = "Tournament #";
	
	public final static String DATE_LAST_PREFIX = "-";
	
	public final static String ANTE_PREFIX = " ante ";

	/**
	 * The name prefix and the chips prefix are the same " (", so a player name ends exactly where
	 * the stack amount begins.
	 */
	public final static String PSEUDO_SUFFIX = " (";
	
	public final static String CHIPS_PREFIX = " (";
	
	/**
	 * The bracketed form marks hand files and the bare form marks summary files.
	 */
	public final static String UNIQUE_IDENTIFIER = "[Unibet_";
	public final static String UNIQUE_IDENTIFIER_SUMMARIES = "Unibet_";
	public final static String UNIQUE_IDENTIFIER_SUMMARIES_FINISHED = " finished ";

	public final static String SITTING_OUT = " (sitting out)";
	
	public final static String CARDS_COMMUNITY_PREFIX = "[";
	public final static String CARDS_COMMUNITY_SUFFIX = "]";
	
	public final static String CARDS_PREFIX = "[";
	public final static String CARDS_SUFFIX = "]";
	
	/**
	 * In a dealt line the player name runs up to the " [" that opens the hole cards.
	 */
	public final static String DEALT_TO_END_PSEUDO = " [";
	
	/**
	 * Cash limits sit inside parentheses, while tournament limits run from ", " to " - ".
	 */
	public final static String LIMIT_CASHGAME_PREFIX = " (";
	public final static String LIMIT_CASHGAME_SUFFIX = ") ";
	public final static String LIMIT_TOURNAMENT_PREFIX = ", ";
	public final static String LIMIT_TOURNAMENT_SUFFIX = " - ";
	
	public final static String SESSION_ID_CASHGAME_PREFIX_2 = "#";
	/**
	 * Splits a blind pair such as "1/2" into small and big blind.
	 */
	public final static String CASHGAME_SEPARATOR_BLINDS = "/";

	public final static String BUYIN_TOURNAMENT_PREFIX = ", ";
	public final static String BUYIN_TOURNAMENT_SUFFIX = " ";
	
	/**
	 * Splits a buy-in text on "+" into its buy-in and fee parts.
	 */
	public final static String SEPARATOR_RAKE_BUYIN = "+";
	
	public final static String TABLE_PREFIX = "Table '";

	public final static String START_PSEUDO_SUMMARY = ": ";
	public final static String END_PSEUDO_SUMMARY = " ";
	public final static String BLIND_SEPARATOR = "/";
	public final static int NUMBER_ON_FILE_BEGIN = 0;
	public final static int NUMBER_ON_FILE_END = 0;
	
	public final static String TICKET_STEP = "FR Step ";
	public final static String TICKET_FR_STEP_SUFFIX = " ";
	
	/**
	 * Seat capacity is the number just before "-max", as in "6-max".
	 */
	public static final String NB_SEAT_SUFFIX = "-max"; 
	
	/**
	 * These markers cover a hand whose pot went to a cash-out instead of a showdown, with the won
	 * amount between " and won (" and ")".
	 */
	public static final String POT_NOT_AWARDED_TEXT = "(pot not awarded as player cashed out)";
	public static final String WON_CASHOUT_PREFIX = " and won (";
	public static final String WON_CASHOUT_SUFFIX = ")";
	
	public final static String QUALIFIED = "(qualified for the target tournament)";
	
	public final static String SESSION_ID_CASHGAME_PREFIX = "#";
	public static final String SESSION_ID_CASHGAME_SUFFIX = ":";
	
	public static final String TOURNAMENT_NAME_PREFIX = "Tournament #";
	public static final String TOURNAMENT_NAME_SUFFIX = ", ";
	
	public static final String LEVEL_PREFIX = "Level ";
	
	/**
	 * A seat line such as "Seat 3: name (1500)" yields seat 3 between "Seat " and ": ", then the
	 * name up to " (", then the chips up to ")".
	 */
	public final static String SEAT_PREFIX = "Seat ";
	public final static String SEAT_SUFFIX = ": ";
	public final static String PSEUDO_PREFIX = ": ";
	public final static String CHIPS_SUFFIX = ")";
	public final static String BOUNTY_PREFIX = " - ";
	public final static String BOUNTY_SUFFIX = " bounty";
	public final static String END_PSEUDO = " ";

	/**
	 * Marks a seated player who takes no part in the hand, and the button marker names the dealer.
	 */
	public final static String OUT_OF_HAND = ") out of hand ";
	public final static String HAS_THE_BUTTON = " has the button";

    /**
     * Card-revealing lines: dealt, shown and mucked hands, with the cards in square brackets.
     */
    public final static String DEALT_IN = "Dealt in ";
    public final static String SHOW_PREFIX = "shows ";
	public final static String SHOWED_PREFIX = " showed ";
	public final static String DEALT_TO_TEXT = "Dealt to ";
	public final static String MUCK_TEXT = "mucked ";
	public final static String REALLY_MUCK_TEXT1 = "mucks hand";
	public final static String REALLY_MUCK_TEXT2 = "doesn't show hand";
	
	public final static String WITH_TEXT = " with ";
	
	/**
	 * Every street and section header starts with "*** ", which a line can be tested against
	 * before the exact header is checked.
	 */
	public final static String STEP_PREFIX1 = "*** ";
	
	public final static String HOLECARDS_TEXT = "*** Hole cards ***";
	public final static String PREFLOP_TEXT = "*** Preflop ***";
	public final static String SEATS_TEXT = "*** Seated players ***";
	public final static String BLINDS_TEXT = "*** Blinds and button ***";
	
	/**
	 * These three end with a space, unlike the other headers, so only a line with text after the
	 * closing asterisks, such as board cards, matches them.
	 */
	public final static String FLOP_TEXT = "*** Flop *** ";
	public final static String TURN_TEXT = "*** Turn *** ";
	public final static String RIVER_TEXT = "*** River *** ";
	
	public final static String SHOWDOWN_TEXT = "*** Showdown ***";
	public final static String CANCELLED_TEXT = "*** HAND CANCELLED ***";

	public final static String SUMMARY_TEXT = "*** Summary ***";
	
	/**
	 * Action verbs that take an amount end with a space so the number can be read from the end of
	 * the marker, and a raise total follows " to ".
	 */
	public final static String CHECK_TEXT = "checks";
	public final static String FOLD_TEXT = "folds";
	public final static String RAISE_TEXT = "raises ";
	public final static String TO_RAISE_TEXT = " to ";

	public final static String CALL_TEXT = "calls ";
	public final static String BET_TEXT = "bets ";
	
	public final static String POST_ANTE_TEXT = "posts ante ";

	/**
	 * Blind-posting texts. The combined small-and-big form does not contain "posts small blind ",
	 * so the two never match the same line.
	 */
	public final static String POST_SB_TEXT = "posts small blind ";
	public final static String POST_BB_TEXT = "posts big blind ";
	public final static String POST_NEW_PLAYER_BB_TEXT = "posts new player's blind";
	public final static String POST_MISSED_SB_TEXT = "posts missed small blind ";
	public final static String POST_SB_BB_TEXT = "posts small & big blinds";
	public final static String POST_STRADDLE_TEXT = "posts straddle ";
	
	/**
	 * Lines for blinds and antes that were not paid.
	 */
	public final static String DIDNT_POST_BB_TEXT = "didn't post big blind";
	public final static String DIDNT_POST_SB_TEXT = "didn't post small blind";
	
	public final static String CANNOT_POST_TEXT = "cannot post ";
	public final static String AND_ALLIN_TEXT = ", and is all-in";

	/**
	 * A winner's line is found by "wins ", while the summary uses "collected " and " collected (".
	 */
	public final static String COLLECTED_TEXT = "wins ";
	
	/**
	 * Uncalled-bet and pot-total markers, with side-pot amounts ending at ". ".
	 */
	public final static String UNCALLED_BET_TEXT = "Uncalled bet returned to ";
	public final static String TOTAL_POT_PREFIX = "Total pot ";
	public final static String TOTAL_POT_SUFFIX1 = " ";
	public final static String SIDE_POT_SUFFIX = ". ";

	public final static String WIN_PREFIX = "collected ";
	public final static String WIN_SUFFIX = " ";
	public final static String WIN_SUMMARY_PREFIX = " collected (";
	public final static String RETURN_TO_TEXT = ") returned to ";
	
	/**
	 * Rake text on cash-game pot lines.
	 */
	public final static String RAKE_PREFIX_CG = " Rake ";
	
	/**
	 * Cash-out lines carry the amount after this prefix, with the fee part marked by the suffix.
	 */
	public final static String CASHOUT_TEXT_PREFIX = "cashed out the hand for ";
	public final static String CASHOUT_TEXT_SUFFIX = "| Cash Out Fee";
	
	/**
	 * Timing, time-bank and connection messages, which are not player actions.
	 */
	public final static String TIMED_OUT_TEXT = "has timed out";
	public final static String TIMEBANK_TEXT = "activated time-bank";
	public final static String RECONNECTED_TEXT = "is reconnected";
	
	public final static String DIDNT_POST_ANTE_TEXT = "didn't post the ante";

	/**
	 * Chat text is the part between `said, "` and the closing quote.
	 */
	public final static String CHAT_PREFIX = "said, \"";
	public final static String CHAT_SUFFIX = "\"";
	
	public final static String DECONNECT_TEXT = " is disconnected";
	public final static String CONNECT_TEXT = " is connected";
	
	public final static String BET_CAPPED = "Betting is capped";
	public final static String TANK_TEXT = "seconds left to act";
	
	/**
	 * Seating changes, and rebuy or add-on lines whose chip amount ends at " chips for ".
	 */
	public final static String SIT_IN_TEXT = "sits down";
	public final static String SIT_OUT_TEXT = "sits out";
	public final static String REBUY_TEXT = " re-buys and receives ";
	public final static String ADDON_TEXT = " takes the add-on and receives ";
	public final static String REBUY_AMOUNT_SUFFIX = " chips for ";

	/**
	 * "finished the tournament" is a prefix of the placed form, so the form with " in " has to be
	 * checked first to read a finishing place.
	 */
	public final static String WIN_TOURNAMENT_PREFIX = " wins the tournament ";
	public final static String FINISH_NOPLACE = "finished the tournament";
	public final static String FINISH_PLACE_PREFIX = "finished the tournament in ";
	public final static String FINISH_PLACE_SUFFIX = " place";
	public final static String RECEIVE_PREFIX = " and won ";
	public final static String RECEIVE_NEXT_PHASE = "Advance to next phase";
	public final static String WIN_TOURNAMENT_TICKET_PREFIX1 = "wins an entry to tournament ";
	public final static String WIN_TOURNAMENT_TICKET_PREFIX2 = "wins a '";
	public final static String WIN_TOURNAMENT_TICKET_SUFFIX = "' ticket";
	public final static String WIN_BOUNTY_PREFIX = "wins bounty, ";
	public final static String SHOOTOUT_TEXT = "Match Round II";

	/**
	 * Summary-file markers for table names, session ids, buy-ins and entry counts.
	 */
	public static final String PREFIX_NAME_TABLE_SESSION_CASH = "Table '";
	public final static String SESSION_ID_SUMMARY_LAST_PREFIX = "PokerStars Tournament #";
	public final static String SESSION_ID_SUMMARY_SUFFIX = ",";
	
	public final static String BUYIN_TOURNAMENT_SUMMARY_PREFIX = "Buy-In: ";
	public final static String BUYIN_TOURNAMENT_SUFFIX_2 = "";
	
	public static final String NB_ENTRIES_SUFFIX = " players";
	
	/**
	 * "You finished " is contained in "You finished in ", so the placed form must be tried first
	 * to get a place number.
	 */
	public final static String FINISH_NOPLACE_SUMMARY = "You finished ";
	public final static String FINISH_PLACE_SUMMARY_PREFIX = "You finished in ";
	public static final String REENTRY_SUMMARY_PREFIX = "R[";
	public final static String BANZAI_TEXT = "Banzai";
	public final static String START_DATE_SUMMARY_PREFIX = "Tournament started ";
	public final static String END_DATE_SUMMARY_SUFFIX = "Tournament finished ";
	public final static String FINISH_PLACE_SUMMARY_SUFFIX = " place";
	public static final String TARGET_TOURNAMENT = "Target Tournament ";
	public static final String HAND_ID_HOMEGAMES_1 = " #";
	public static final String PLAY_AGAIN_SUMMARY = ", still playing";
	
	/**
	 * Separates the parts of a date, and the prize-pool label introduces the pool amount.
	 */
	public static final String DATE_SEPARATOR = "/";
	
	public static final String TOTAL_PRIZEPOOL = "Total Prize Pool:";
}
