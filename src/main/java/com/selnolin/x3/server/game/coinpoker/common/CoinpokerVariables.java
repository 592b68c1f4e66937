/*
 * Holds the fixed text fragments and the file charset used when reading hand-history text. As
 * interface fields they are implicitly public static final, so an implementer such as
 * MacOSCoinpokerImportService reads charset and FILTER_HEADER without a qualifier. Because the
 * interface extends GlobalVariables, implementers inherit those constants too. Spaces, quotes and
 * punctuation are part of each literal, and many prefix/suffix pairs enclose a value, so editing
 * one side of a pair changes what lies between them.
 */
package com.selnolin.x3.server.game.coinpoker.common;

import com.selnolin.x3.common.GlobalVariables;

public interface CoinpokerVariables extends GlobalVariables {
	/**
	 * Encoding name passed to InputStreamReader when a hand-history file is opened; it must match
	 * the files' real encoding, or non-ASCII text is decoded wrongly.
	 */
	public static final String charset = "UTF-8";
	/**
	 * Marks where a hand record starts in getTextOfHand; HAND_ID_PREFIX holds the same text but is
	 * a separate field, so changing one leaves the other unchanged.
	 */
	public static final String FILTER_HEADER = "Hand #";

	/**
	 * Game-variant labels in which apostrophes and word order are part of the text; the limit and
	 * pot-limit hold'em labels differ only by the word Pot.
	 */
	public static final String NO_LIMIT_HOLD_EM_TEXT = "Hold'em No Limit";
	public static final String POT_LIMIT_HOLD_EM_TEXT = "Hold'em Pot Limit";
	public static final String LIMIT_HOLD_EM_TEXT = "Hold'em Limit";
	public static final String POT_LIMIT_OMAHA_TEXT = "Omaha Pot Limit";
	public static final String LIMIT_OMAHA_TEXT = "Omaha Limit";
	public static final String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";
	public static final String RAZZ_TEXT = "Razz";
	public static final String STUD_HIGH_LOW_TEXT = "Stud H/L";
	/**
	 * Unlike its neighbours, this label has a space on each side, so a search for it finds Badugi
	 * only as a separate word.
	 */
	public static final String BADUGI_TEXT = " Badugi ";
	public static final String STUD_TEXT = "7 Card Stud";
	public static final String FIVE_CARDS_TEXT = "5 Card Draw";
	public static final String EIGHT_GAME_TEXT = "8-Game";
	public static final String TRIPLE_DRAW_TEXT = "Triple Draw";
	public static final String FREEROLL_TEXT = "Freeroll";
	public static final String BITCOIN_TEXT = "₮";

	/**
	 * Together with the closing quote of TABLE_PREFIX it encloses a quoted name: in Table 'Alpha
	 * 3' the text between them is Alpha 3.
	 */
	public static final String NUM_TABLE_SUFFIX = "'";
	/**
	 * Together with HAND_ID_SUFFIX it encloses the hand number, such as 1234 in Hand #1234:.
	 */
	public static final String HAND_ID_PREFIX = "Hand #";
	public static final String HAND_ID_SUFFIX = ":";
	public static final String TOURNAMENT_ID_PREFIX = "Tournament #";
	public static final String DATE_LAST_PREFIX = ")";
	/**
	 * BLIND_MTT_PREFIX, PSEUDO_SUFFIX, CHIPS_PREFIX and LIMIT_CASHGAME_PREFIX all hold a space and
	 * an open parenthesis, kept under separate names so each can change on its own.
	 */
	public static final String BLIND_MTT_PREFIX = " (";
	public static final String BLIND_MTT_SUFFIX = ") ";
	public static final String ANTE_PREFIX = " ante ";
	public static final String PSEUDO_SUFFIX = " (";
	public static final String CHIPS_PREFIX = " (";
	/**
	 * Square brackets enclose card lists, as with Ah Kd inside [Ah Kd]; the card fields that
	 * follow repeat the same two characters.
	 */
	public static final String CARDS_COMMUNITY_PREFIX = "[";
	public static final String CARDS_COMMUNITY_SUFFIX = "]";
	public static final String CARDS_PREFIX = "[";
	public static final String CARDS_SUFFIX = "]";
	public static final String DEALT_TO_END_PSEUDO = " [";
	/**
	 * FLOP, TURN and RIVER end with a space, while PREFLOP_TEXT and both showdown markers do not.
	 */
	public static final String FLOP_TEXT = "*** FLOP *** ";
	public static final String LIMIT_CASHGAME_PREFIX = " (";
	public static final String LIMIT_CASHGAME_SUFFIX = ") ";
	public static final String LIMIT_TOURNAMENT_PREFIX = ", ";
	public static final String LIMIT_TOURNAMENT_SUFFIX = " - ";
	public static final String SESSION_ID_CASHGAME_PREFIX_2 = "#";
	/**
	 * The blind and date separators are each a single slash; 0.01/0.02 splits into 0.01 and 0.02.
	 */
	public static final String CASHGAME_SEPARATOR_BLINDS = "/";
	public static final String BUYIN_TOURNAMENT_PREFIX = ", ";
	public static final String BUYIN_TOURNAMENT_SUFFIX = " ";
	/**
	 * Splitting 10+1 on this character gives 10 and 1.
	 */
	public static final String SEPARATOR_RAKE_BUYIN = "+"; // Entre la rake et le buyin
	public static final String TABLE_PREFIX = "Table '";
	public static final String START_PSEUDO_SUMMARY = ": ";
	public static final String END_PSEUDO_SUMMARY = " ";
	
	public static final String BLIND_MTT_SEPARATOR = "/";
	
	public static final int NUMBER_ON_FILE_BEGIN = 0;
	public static final int NUMBER_ON_FILE_END = 0;
	
	public static final String TICKET_STEP = "FR Step ";
	public static final String TICKET_FR_STEP_SUFFIX = " ";
	public static final String NB_SEAT_SUFFIX = "-max";
	
	// POINT OF CASH OUT
	public static final String POT_NOT_AWARDED_TEXT = "(pot not awarded as player cashed out)";
	public static final String WON_CASHOUT_PREFIX = " and won (";
	public static final String WON_CASHOUT_SUFFIX = ")";
	public static final String QUALIFIED = "(qualified for the target tournament)";
	/**
	 * SESSION_ID_CASHGAME_PREFIX_1 and _2 hold the same #, and several fields such as SEAT_SUFFIX,
	 * PSEUDO_PREFIX and END_PSEUDO hold the same colon and space.
	 */
	public static final String SESSION_ID_CASHGAME_PREFIX_1 = "#";
	public static final String SESSION_ID_CASHGAME_SUFFIX = ":";
	public static final String TOURNAMENT_NAME_PREFIX = "Tournament #";
	public static final String TOURNAMENT_NAME_SUFFIX = ", ";
	
	public static final String LEVEL_PREFIX = "Level ";
	/**
	 * Together with SEAT_SUFFIX it encloses a seat number, such as 3 in Seat 3: .
	 */
	public static final String SEAT_PREFIX = "Seat ";
	public static final String SEAT_SUFFIX = ": ";

	public static final String PSEUDO_PREFIX = ": ";
	public static final String CHIPS_SUFFIX = " in chips";
	public static final String BOUNTY_PREFIX = ", ";
	public static final String BOUNTY_SUFFIX = " bounty)";
	public static final String END_PSEUDO = ": ";
	public static final String OUT_OF_HAND = ") out of hand ";
	/**
	 * Together with BUTTON_SUFFIX it encloses the button seat: Seat #4 is the button gives 4.
	 */
	public static final String BUTTON_PREFIX = "Seat #";
	public static final String BUTTON_SUFFIX = " is the button";
	public static final String SHOW_PREFIX = "shows ";
	public static final String SHOWED_PREFIX = " showed ";
	public static final String DEALT_TO_TEXT = "Dealt to ";
	public static final String MUCK_TEXT = "mucked ";
	/**
	 * Two separate wordings, and neither contains the other.
	 */
	public static final String REALLY_MUCK_TEXT1 = "mucks hand";
	public static final String REALLY_MUCK_TEXT2 = "doesn't show hand";
	public static final String WITH_TEXT = " with ";
	public static final String STEP_PREFIX1 = "*** ";
	public static final String PREFLOP_TEXT = "*** HOLE CARDS ***";
	public static final String TURN_TEXT = "*** TURN *** ";
	public static final String RIVER_TEXT = "*** RIVER *** ";
	/**
	 * The same marker in two spellings, with and without a space inside SHOW DOWN.
	 */
	public static final String SHOWDOWN_TEXT = "*** SHOW DOWN ***";
	public static final String SHOWDOWN_TEXT2 = "*** SHOWDOWN ***";
	
	public static final String CANCELLED_TEXT = "*** HAND CANCELLED ***";
	public static final String SUMMARY_TEXT = "*** SUMMARY ***";
	public static final String CHECK_TEXT = "checks";
	public static final String FOLD_TEXT = "folds";
	public static final String RAISE_TEXT = "raises ";
	
	/**
	 * Sits between the two amounts of a raise, as in raises 2 to 6.
	 */
	public static final String TO_RAISE_TEXT = " to ";
	public static final String CALL_TEXT = "calls ";
	public static final String BET_TEXT = "bets ";
	/**
	 * Ante lines come in two wordings, with and without the word the.
	 */
	public static final String POST_ANTE_TEXT = "posts the ante ";
	public static final String POST_SB_TEXT = "posts small blind ";
	public static final String POST_BB_TEXT = "posts big blind ";
	public static final String POST_SB_BB_TEXT = "posts small & big blinds";
	public static final String POST_STRADDLE_TEXT = "posts straddle ";
	public static final String DIDNT_POST_BB_TEXT = "didn't post big blind";
	public static final String DIDNT_POST_SB_TEXT = "didn't post small blind";
	public static final String CANNOT_POST_TEXT = "cannot post ";
	public static final String AND_ALLIN_TEXT = " and is all-in";
	public static final String COLLECTED_TEXT_1 = "collected ";
	public static final String COLLECTED_TEXT_2 = " from ";
	public static final String UNCALLED_BET_TEXT = "Uncalled bet (";
	public static final String TOTAL_POT_PREFIX = "Total pot ";
	public static final String TOTAL_POT_SUFFIX1 = " ";
	public static final String SIDE_POT_SUFFIX = ". ";
	public static final String WIN_PREFIX = "collected ";
	public static final String WIN_SUFFIX = " ";
	public static final String WIN_SUMMARY_PREFIX = " collected (";
	public static final String RETURN_TO_TEXT = ") returned to ";
	public static final String RAKE_PREFIX_CG = " | Rake ";
	public static final String SPLASH_FEE_PREFIX = " | Splash Fee ";
	public static final String SPLASH_DROPPED_TEXT = "SPLASH dropped";
	public static final String POST_ANTE_TEXT2 = "posts ante ";
	public static final String POST_AUTO_BB_TEXT = "posts auto big blind ";
	public static final String ALLIN_TEXT = "ALLIN ";
	public static final String RETURN_TEXT_CG = "RETURN ";
	public static final String RUN_TWICE_FIRST_PREFIX = "*** FIRST ";
	public static final String RUN_TWICE_SECOND_PREFIX = "*** SECOND ";
	/**
	 * Holds only the start of the phrase, so a prefix or contains test matches whatever follows
	 * tw.
	 */
	public static final String RUN_TWICE_TEXT = "Hand was run tw";
	
	/**
	 * The short names sit inside longer ones: LH is inside NLH and PLH, and LO is inside PLO, so a
	 * contains test for LH also succeeds on NLH text.
	 */
	public static final String NLH_ABBREV = "NLH";
	public static final String PLH_ABBREV = "PLH";
	public static final String LH_ABBREV = "LH";
	public static final String PLO_ABBREV = "PLO";
	public static final String LO_ABBREV = "LO";
	
	/**
	 * Together with the suffix it encloses the cash-out amount, such as 12.50 in cashed out the
	 * hand for 12.50| Cash Out Fee.
	 */
	public static final String CASHOUT_TEXT_PREFIX = "cashed out the hand for ";
	public static final String CASHOUT_TEXT_SUFFIX = "| Cash Out Fee";
	public static final String TIMED_OUT_TEXT = "has timed out";
	public static final String TIMEBANK_TEXT = "activated time-bank";
	public static final String RECONNECTED_TEXT = "has reconnected";
	public static final String DIDNT_POST_ANTE_TEXT = "didn't post the ante";
	
	/**
	 * Together with CHAT_SUFFIX it encloses chat text: said, "gl" gives gl.
	 */
	public static final String CHAT_PREFIX = "said, \"";
	public static final String CHAT_SUFFIX = "\"";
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
	 * FINISH_NOPLACE is a prefix of FINISH_PLACE_PREFIX1, so a line in the placed form also
	 * matches the unplaced one; the PREFIX2 and SUFFIX2 fields repeat PREFIX1 and SUFFIX1 exactly.
	 */
	public static final String FINISH_NOPLACE = "finished the tournament";
	/**
	 * Together with FINISH_PLACE_SUFFIX1 it encloses the place: finished the tournament in 3rd
	 * place gives 3rd.
	 */
	public static final String FINISH_PLACE_PREFIX1 = "finished the tournament in ";
	public static final String FINISH_PLACE_PREFIX2 = "finished the tournament in ";
	public static final String FINISH_PLACE_SUFFIX1 = " place";
	public static final String FINISH_PLACE_SUFFIX2 = " place";
	/**
	 * The two forms differ only in tense.
	 */
	public static final String RECEIVE_PREFIX1 = " and receives ";
	public static final String RECEIVE_PREFIX2 = " and received ";
	
	/**
	 * WIN_BOUNTY_PROGRESSIF_PREFIX, which is wins followed by a space, is a prefix of both ticket
	 * forms and of WIN_BOUNTY_PREFIX, so a test for it alone matches all of them.
	 */
	public static final String WIN_TOURNAMENT_TICKET_PREFIX1 = "wins an entry to tournament ";
	public static final String WIN_TOURNAMENT_TICKET_PREFIX2 = "wins a '";
	public static final String WIN_TOURNAMENT_TICKET_SUFFIX = "' ticket";
	public static final String WIN_BOUNTY_PREFIX = "wins the ";
	public static final String WIN_BOUNTY_SUFFIX = " bounty for eliminating";
	public static final String WIN_BOUNTY_PROGRESSIF_PREFIX = "wins ";
	public static final String WIN_BOUNTY_PROGRESSIF_SUFFIX = " for eliminating ";
	public static final String WIN_BOUNTY_PROGRESSIF_PSEUDO_END = " and ";
	/**
	 * Together with the suffix it encloses the increase: increases by 5 to 25 gives 5.
	 */
	public static final String WIN_BOUNTY_PROGRESSIF_INCREASE_PREFIX = "and their own bounty increases by ";
	public static final String WIN_BOUNTY_PROGRESSIF_INCREASE_SUFFIX = " to ";
	public static final String WIN_BOUNTY_SPLIT_SUFFIX = " for splitting the elimination ";
	
	public static final String SHOOTOUT_TEXT = "Match Round II";
	
	public static final String PREFIX_NAME_TABLE_SESSION_CASH = "Table '";
	
	public static final String SESSION_ID_SUMMARY_LAST_PREFIX = "PokerStars Tournament #";
	public static final String SESSION_ID_SUMMARY_SUFFIX = ",";
	public static final String BUYIN_TOURNAMENT_SUMMARY_PREFIX = "Buy-In: ";
	public static final String BUYIN_TOURNAMENT_SUFFIX_2 = "";
	public static final String NB_ENTRIES_SUFFIX = " players";
	public static final String PRICEPOOL_PREFIX = "Total Prize Pool: ";
	/**
	 * FINISH_NOPLACE_SUMMARY is a prefix of FINISH_PLACE_SUMMARY_PREFIX, so the unplaced form also
	 * matches every placed line.
	 */
	public static final String FINISH_NOPLACE_SUMMARY = "You finished ";
	public static final String FINISH_PLACE_SUMMARY_PREFIX = "You finished in ";
	public static final String START_DATE_SUMMARY_PREFIX = "Tournament started ";
	public static final String END_DATE_SUMMARY_SUFFIX = "Tournament finished ";
	public static final String FINISH_PLACE_SUMMARY_SUFFIX = " place";
	public static final String TARGET_TOURNAMENT = "Target Tournament ";
	public static final String HAND_ID_HOMEGAMES_1 = " #";
	public static final String PLAY_AGAIN_SUMMARY = ", still playing";
	public static final String SPLIT_BOUNTY_PREFIX = " splitting the ";
	/**
	 * Two wordings for a shared elimination, splitting the and split the; the suffix after them
	 * ends with a space following eliminating.
	 */
	public static final String SPLIT_BOUNTY_PREFIX_2024 = " split the ";
	public static final String SPLIT_BOUNTY_SUFFIX_2024 = " bounty for eliminating ";
	
	public static final String DATE_SEPARATOR = "/";
}
