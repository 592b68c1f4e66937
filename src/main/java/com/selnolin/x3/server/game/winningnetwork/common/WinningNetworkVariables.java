/*
 * Gathers the fixed text fragments that a parser for this network's hand histories and tournament
 * summaries matches against lines. A class that implements the interface, such as the import
 * service, reads these names unqualified along with those inherited from GlobalVariables. Most
 * values come in prefix/suffix pairs: the wanted value is the text after the prefix and before the
 * next suffix. Several constants share a value or begin one another, so the order of the tests
 * decides which one matches.
 */
package com.selnolin.x3.server.game.winningnetwork.common;

import com.selnolin.x3.common.GlobalVariables;

public interface WinningNetworkVariables extends
		GlobalVariables {

	/**
	 * Charset name for decoding history files; interface fields are implicitly public static
	 * final, so the modifiers here change nothing.
	 */
	public static final String charset = "UTF-8";
	public static final String FILTER_ENTETE_HAND_DELIMITER = "*********** # ";
	public static final String FILTER_ENTETE_SUMMARY = "Tournament #";
	/**
	 * Each game name comes in two word orders. 'Limit Hold'em' is contained in both 'No Limit
	 * Hold'em' and 'Pot Limit Hold'em', so a contains test for it must run after those two or it
	 * matches them as well.
	 */
	public static final String NO_LIMIT_HOLD_EM_TEXT = "No Limit Hold'em";
	public static final String NO_LIMIT_HOLD_EM_TEXT2 = "Hold'em No Limit";
	public static final String POT_LIMIT_HOLD_EM_TEXT = "Pot Limit Hold'em";
	public static final String POT_LIMIT_HOLD_EM_TEXT2 = "Hold'em Pot Limit";
	public static final String LIMIT_HOLD_EM_TEXT = "Limit Hold'em";
	public static final String LIMIT_HOLD_EM_TEXT2 = "Hold'em Limit";
	/**
	 * In the same way 'Limit Omaha' is contained in 'Pot Limit Omaha', so the pot-limit test has
	 * to come first.
	 */
	public static final String POT_LIMIT_OMAHA_TEXT_1 = "Pot Limit Omaha";
	public static final String POT_LIMIT_OMAHA_TEXT_2 = "Omaha Pot Limit";
	public static final String OMAHA_HI_LOW_TEXT = "Omaha Hi/Lo";
	public static final String LIMIT_OMAHA_TEXT = "Limit Omaha";
	public static final String LIMIT_OMAHA_TEXT2 = "Omaha Limit";
	public static final String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";
	public static final String RAZZ_TEXT = "Razz";
	public static final String STUD_HIGH_LOW_TEXT = "Stud H/L";
	/**
	 * The spaces on both sides make a contains test match the word only where it stands between
	 * spaces.
	 */
	public static final String BADUGI_TEXT = " Badugi ";
	public static final String STUD_TEXT = "7 Card Stud";
	public static final String FIVE_CARDS_TEXT = "5 Card Draw";
	public static final String EIGHT_GAME_TEXT = "8-Game";
	public static final String FREEROLL_TEXT = "Freeroll";
	public static final String EURO_TEXT1 = "€";
	public static final String EURO_TEXT2 = "EUR";
	/**
	 * U+FFFD, the Unicode replacement character a decoder puts in place of bytes it cannot map.
	 */
	public static final String EURO_TEXT_BUG = "\ufffd";
	public static final String DOLLAR_TEXT1 = "$";
	public static final String DOLLAR_TEXT2 = "USD";
	/**
	 * 'FP' begins 'FPP' and 'FPPs', and 'FPP' begins 'FPPs', so startsWith or contains tests must
	 * try the longest form first to tell them apart.
	 */
	public static final String POINTS_TEXT1 = "FPP";
	public static final String POINTS_TEXT2 = "FPPs";
	public static final String POINTS_TEXT3 = "FP";
	public static final String POINTS_TEXT4 = "SC";
	public static final String CAP_TEXT = "CAP";
	/**
	 * The table name is the text between this prefix and the next quote, e.g. Table 'Alpha 3'
	 * gives Alpha 3.
	 */
	public static final String NUM_TABLE_PREFIX = "Table '";
	public static final String NUM_TABLE_SUFFIX = "'";
	public static final String HAND_ID_SUFFIX = " ";
	/**
	 * The session id is the text between 'ID-' and ' TN-', and the tournament name the text from '
	 * TN-' up to ' GAMETYPE-', so one line can yield both.
	 */
	public static final String SESSION_ID_PREFIX = "ID-";
	public static final String SESSION_ID_SUFFIX = " TN-";
	public static final String DATE_LAST_PREFIX = "- ";
	/**
	 * Paired with BLIND_MTT_SUFFIX this takes the text inside parentheses, e.g. ' (100/200)' gives
	 * 100/200.
	 */
	public static final String BLIND_MTT_PREFIX = " (";
	public static final String BLIND_MTT_SUFFIX = ")";
	public static final String LEVEL_SUFFIX = " ";
	/**
	 * PSEUDO_SUFFIX and CHIPS_PREFIX are both ' (', so the name ends where the chip count starts:
	 * in 'Seat 1: bob (1500)' the name is bob, taken after PSEUDO_PREFIX, and the chips are 1500,
	 * taken before CHIPS_SUFFIX.
	 */
	public static final String PSEUDO_SUFFIX = " (";
	public static final String CHIPS_PREFIX = " (";
	public static final String END_PSEUDO2 = " ";
	public static final String CARDS_COMMUNITY_PREFIX = "[";
	public static final String CARDS_COMMUNITY_SUFFIX = "]";
	public static final String CARDS_PREFIX = "[";
	public static final String CARDS_SUFFIX = "]";
	public static final String DEALT_TO_END_PSEUDO = " [";
	public static final String FLOP_TEXT = "*** FLOP *** ";
	/**
	 * Cash-game limits sit between ': ' and ' - ', tournament limits between ', ' and ' - ';
	 * CASHGAME_SEPARATOR_BLINDS and BLIND_MTT_SEPARATOR are the same '/'.
	 */
	public static final String LIMIT_CASHGAME_PREFIX = ": ";
	public static final String LIMIT_CASHGAME_SUFFIX = " - ";
	public static final String LIMIT_TOURNAMENT_PREFIX = ", ";
	public static final String LIMIT_TOURNAMENT_SUFFIX = " - ";
	public static final String CASHGAME_SEPARATOR_BLINDS = "/";
	public static final String SEPARATOR_RAKE_BUYIN = "+";
	public static final String CASHGAME_NAME_PREFIX_SECONDLINE = "Table '";
	public static final String CASHGAME_NAME_SUFFIX = "'";
	public static final String START_PSEUDO_SUMMARY = ": ";
	public static final String END_PSEUDO_SUMMARY = " ";
	public static final String BLIND_MTT_SEPARATOR = "/";
	public static final int NUMBER_ON_FILE_BEGIN = 0;
	public static final int NUMBER_ON_FILE_END = 0;
	public static final String TICKET_FR_STEP = "FR Step ";
	public static final String TICKET_FR_STEP_SUFFIX = " ";
	public static final String NB_SEAT_SUFFIX = "-max";
	public static final String POT_NOT_AWARDED_TEXT = "(pot not awarded as player cashed out)";
	/**
	 * ' and won (' begins with ' and won ', so WON_CASHOUT_PREFIX has to be tried before
	 * WON_PREFIX.
	 */
	public static final String WON_CASHOUT_PREFIX = " and won (";
	public static final String WON_CASHOUT_SUFFIX = ")";
	public static final String WON_PREFIX = " and won ";
	public static final String DIDNOT_SHOW_AND_WON_PREFIX = " did not show and won ";
	public static final String TOURNAMENT_TEXT_FIRSTLINE_1 = " Tournament ";
	/**
	 * 'Tournament' followed by a no-break space (code point 160), so a first line that uses that
	 * character instead of an ordinary space still matches; TOURNAMENT_TEXT_FIRSTLINE_1 covers the
	 * form with an ordinary space.
	 */
	public static final String TOURNAMENT_TEXT_FIRSTLINE_2 = "Tournament" + Character.toChars(160)[0];
	public static final String TOURNAMENT_NAME_PREFIX = " TN-";
	public static final String TOURNAMENT_NAME_SUFFIX = " GAMETYPE-";
	public static final String TOURNAMENT_NAME_FULLSTOP = "{FULLSTOP}";
	public static final String HAND_ID_PREFIX_1 = "#";
	public static final String LEVEL_PREFIX = "Level ";
	public static final String SEAT_PREFIX = "Seat ";
	public static final String SEAT_SUFFIX = ": ";
	public static final String PSEUDO_PREFIX = ": ";
	public static final String CHIPS_SUFFIX = ")";
	public static final String BOUNTY_PREFIX = ", ";
	public static final String BOUNTY_SUFFIX = " bounty)";
	public static final String END_PSEUDO1 = ": ";
	public static final String OUT_OF_HAND = ") out of hand ";
	public static final String BUTTON_PREFIX1 = "Seat #";
	public static final String BUTTON_SUFFIX1 = " is the button";
	public static final String SHOW_PREFIX1 = "shows ";
	public static final String DEALT_TO_TEXT = "Dealt to ";
	public static final String REALLY_MUCK_TEXT = "does not show";
	public static final String WITH_TEXT = " with ";
	/**
	 * All street markers start with this prefix. FLOP, TURN and RIVER end with a space while HOLE
	 * CARDS, SHOW DOWN and SUMMARY do not, so an exact match must use each constant as given.
	 */
	public static final String STEP_PREFIX1 = "*** ";
	public static final String PREFLOP_TEXT = "*** HOLE CARDS ***";
	public static final String TURN_TEXT = "*** TURN *** ";
	public static final String RIVER_TEXT = "*** RIVER *** ";
	public static final String SHOWDOWN_TEXT = "*** SHOW DOWN ***";
	public static final String SUMMARY_TEXT = "*** SUMMARY ***";
	public static final String CHECK_TEXT = "checks";
	public static final String FOLD_TEXT = "folds";
	public static final String RAISE_TEXT = "raises ";
	public static final String TO_RAISE_TEXT = " to ";
	public static final String CALL_TEXT = "calls ";
	public static final String BET_TEXT = "bets ";
	public static final String POST_ANTE_TEXT = "posts ante ";
	/**
	 * POSTS_DEAD_BB_TEXT 'posts ' begins every other post text here, so it must be tested last or
	 * antes and blinds are read through it.
	 */
	public static final String POST_SB_TEXT = "posts the small blind ";
	public static final String POST_BB_TEXT = "posts the big blind ";
	public static final String POSTS_DEAD_BB_TEXT = "posts ";
	public static final String AND_ALLIN_TEXT = " and is all-in";
	/**
	 * WIN_PREFIX holds the same value as COLLECTED_TEXT_1, so a line that matches one matches the
	 * other.
	 */
	public static final String COLLECTED_TEXT_1 = "collected ";
	public static final String COLLECTED_TEXT_2 = " from ";
	/**
	 * The returned amount sits between 'Uncalled bet (' and RETURN_TO_TEXT, e.g. 'Uncalled bet
	 * (50) returned to bob' gives 50, followed by bob.
	 */
	public static final String UNCALLED_BET_TEXT = "Uncalled bet (";
	public static final String TOTAL_POT_PREFIX = "Total pot ";
	public static final String TOTAL_POT_SUFFIX1 = " ";
	public static final String SIDE_POT_SUFFIX = ". ";
	public static final String WIN_PREFIX = "collected ";
	public static final String WIN_SUFFIX = " ";
	public static final String WIN_SUMMARY_PREFIX = " collected (";
	public static final String RETURN_TO_TEXT = ") returned to ";
	public static final String RAKE_PREFIX_CG = " | Rake ";
	public static final String CASHOUT_TEXT_PREFIX = "cashed out the hand for ";
	public static final String CASHOUT_TEXT_SUFFIX = "| Cash Out Fee";
	public static final String CHAT_PREFIX = "said, \"";
	public static final String CHAT_SUFFIX = "\"";
	public static final String USELESS_CONTAINS1 = " leaves the table";
	public static final String USELESS_CONTAINS3 = " has returned";
	public static final String USELESS_CONTAINS4 = "has timed out";
	public static final String SITTING_OUT = " is sitting out";
	public static final String MAIN_POT = "Main pot ";
	public static final String SIDE_POT = "Side pot";
	public static final String WAITS_FOR_BIGBLIND = " waits for big blind";
	public static final String NEXT_BLIND_ALLOWED = " will be allowed to play after the button";
	public static final String DECONNECT_TEXT = " is disconnected";
	public static final String CONNECT_TEXT = " is connected";
	public static final String BET_CAPPED = "Betting is capped";
	public static final String TANK_TEXT = "seconds left to act";
	public static final String SIT_IN_TEXT = "sits down";
	public static final String SIT_OUT_TEXT = "sits out";
	public static final String REBUY_TEXT = " re-buys and receives ";
	public static final String ADDON_TEXT = " takes the add-on and receives ";
	public static final String REBUY_AMOUNT_SUFFIX = " chips for ";
	public static final String WIN_TOURNAMENT_PREFIX = " wins the tournament ";
	/**
	 * FINISH_NOPLACE begins both place prefixes, and those two are equal, as are the two suffixes,
	 * so the place form is tested first, e.g. 'finished the tournament in 3rd place' gives 3rd.
	 */
	public static final String FINISH_NOPLACE = "finished the tournament";
	public static final String FINISH_PLACE_PREFIX1 = "finished the tournament in ";
	public static final String FINISH_PLACE_PREFIX2 = "finished the tournament in ";
	public static final String FINISH_PLACE_SUFFIX1 = " place";
	public static final String FINISH_PLACE_SUFFIX2 = " place";
	/**
	 * The two forms differ only in tense, so both must be tried to catch either wording.
	 */
	public static final String RECEIVE_PREFIX1 = " and receives ";
	public static final String RECEIVE_PREFIX2 = " and received ";
	public static final String WIN_TOURNAMENT_TICKET_PREFIX1 = "wins an entry to tournament ";
	public static final String WIN_TOURNAMENT_TICKET_PREFIX2 = "wins a '";
	public static final String WIN_TOURNAMENT_TICKET_SUFFIX = "' ticket";
	/**
	 * WIN_BOUNTY_PROGRESSIF_PREFIX 'wins ' begins 'wins the ', 'wins a '' and 'wins an entry to
	 * tournament ', so the longer forms have to be tried first.
	 */
	public static final String WIN_BOUNTY_PREFIX = "wins the ";
	public static final String WIN_BOUNTY_SUFFIX = " bounty for eliminating";
	public static final String WIN_BOUNTY_PROGRESSIF_PREFIX = "wins ";
	public static final String WIN_BOUNTY_PROGRESSIF_SUFFIX = " for eliminating ";
	public static final String WIN_BOUNTY_PROGRESSIF_PSEUDO_END = " and ";
	public static final String WIN_BOUNTY_SPLIT_SUFFIX = " for splitting the elimination ";
	public static final String SHOOTOUT_TEXT = "Match Round II";
	public static final String PREFIX_NAME_TABLE_SESSION_CASH = "Table '";
	public static final String SUFFIX_NAME_TABLE_SESSION_CASH = " Seat #";
	public static final String SESSION_ID_SUMMARY_LAST_PREFIX = "PokerStars Tournament #";
	public static final String SESSION_ID_SUMMARY_SUFFIX = ",";
	public static final String BUYIN_TOURNAMENT_SUMMARY_PREFIX = "Buy-In: ";
	public static final String BUYIN_TOURNAMENT_SUFFIX_2 = "";
	public static final String NB_ENTRIES_SUFFIX = " players";
	public static final String PRICEPOOL_PREFIX = "Total Prize Pool: ";
	/**
	 * 'You finished ' begins 'You finished in ', so the form with a place is tried first, and the
	 * place ends at FINISH_PLACE_SUMMARY_SUFFIX.
	 */
	public static final String FINISH_NOPLACE_SUMMARY =	"You finished ";
	public static final String FINISH_PLACE_SUMMARY_PREFIX = "You finished in ";
	public static final String START_DATE_SUMMARY_PREFIX = "Tournament started ";
	public static final String END_DATE_SUMMARY_SUFFIX = "Tournament finished ";
	public static final String FINISH_PLACE_SUMMARY_SUFFIX = " place";
	public static final String TARGET_TOURNAMENT = "Target Tournament ";
	public static final String PLAY_AGAIN_SUMMARY = ", still playing";
	public static final String SPLIT_BOUNTY_PREFIX = " splitting the ";
	public static final String DATE_SEPARATOR = "/";

}
