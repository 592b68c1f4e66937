/*
 * Shared string constants, plus a few numbers, for reading hand-history text. They cover markers
 * that open a hand, a seat, an action, a street, a win or a tournament finish, along with
 * game-type labels, currency signs and lines with nothing to import. Interface fields are
 * implicitly public, static and final, so any class implementing this interface, such as the
 * import service in this document, uses the names unqualified. Every String here is a compile-time
 * constant, so its value is copied into each class that reads it, and changing one means
 * recompiling those classes too.
 */
package com.selnolin.x3.server.game.partygaming.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.game.common.ImportVariables;

/**
 * Implementers also inherit the constants of both parent interfaces; a name found in two of them
 * is ambiguous when used by its simple name and must then be qualified.
 */
public interface PartyGamingVariables extends GlobalVariables, ImportVariables {

	/**
	 * Charset name passed to InputStreamReader when the import service opens a session file. A
	 * name the JVM does not support makes that constructor throw, the reader logs it, and an empty
	 * hand text comes back.
	 */
	public static final String charset = "UTF-8";

	/**
	 * Matching with String methods is case-sensitive and includes any leading or trailing spaces
	 * in these values.
	 */
	public static final String NUM_TABLE_PREFIX = "Table #";
    public static final String NUM_TABLE_ERROR_PREFIX = "Table Loading String";

    public static final String COIN_FLIP_TABLE_PREFIX = "Table Pile ou Face";

    /**
     * The same label in French and in English.
     */
    public static final String DON_TABLE_PREFIX_1 = "Quitte ou Double";
    public static final String DON_TABLE_PREFIX_2 = "Double or Nothing";

    public static final String NUM_TABLE_SUFFIX = " ";

	/**
	 * These two differ only in "for" versus "For"; since startsWith and contains are
	 * case-sensitive, neither one matches text written in the other form.
	 */
	public static final String HAND_ID_PREFIX = "Hand History for Game ";
    public static final String HAND_ID_PREFIX_SUPPORT = "Hand History For Game ";
	public static final String HAND_ID_SUFFIX = " ";

	public static final int DATE_LINE = 2;
	public static final String DATE_LAST_PREFIX = " - ";

	public static final String BLIND_MTT_PREFIX = "(";
	public static final String BLIND_MTT_SUFFIX = ")";
	public static final int BLIND_MTT_NB_TIME_PREFIX_BIS = 0;

    /**
     * SEAT_SUFFIX and PSEUDO_PREFIX hold the same ": " text, as do PSEUDO_SUFFIX and CHIPS_PREFIX
     * with " ("; equal literals are interned to one String object, yet each name can still be
     * given a new value on its own.
     */
    public static final String SEAT_PREFIX = "seat ";
	public static final String SEAT_SUFFIX = ": ";
	public static final String PSEUDO_PREFIX = ": ";
	public static final String PSEUDO_SUFFIX = " (";
	public static final String CHIPS_PREFIX = " (";
	public static final String CHIPS_SUFFIX = ")";
	public static final String END_PSEUDO1 = " ";
	public static final String BUTTON_PREFIX1 = "The button is on seat #";
	public static final String BUTTON_PREFIX2 = "Seat ";
	public static final String BUTTON_SUFFIX2 = " is the button";
	/**
	 * Every street header below, and both run headers further down, begin with this text, so a
	 * startsWith test on it matches all of them.
	 */
	public static final String STEP_PREFIX1 = "** Dealing ";
	public static final String PREFLOP_TEXT = "** Dealing down cards **";
	/**
	 * The flop, turn and river headers end with a space that PREFLOP_TEXT lacks, so an exact
	 * equals against them needs that space in the line.
	 */
	public static final String FLOP_TEXT = "** Dealing Flop ** ";
	public static final String TURN_TEXT = "** Dealing Turn ** ";
	public static final String RIVER_TEXT = "** Dealing River ** ";
	public static final String CARDS_COMMUNITY_PREFIX = "[";
	public static final String CARDS_COMMUNITY_SUFFIX = "]";
	public static final String CARDS_PREFIX = "[";
	public static final String CARDS_SUFFIX = "]";
	public static final String SHOW_PREFIX1 = "shows ";
    public static final String SHOWN_OPTIONS_TEXT = "shown [";
	public static final String COLLECTED_BOARD_TEXT = "collected ";
	public static final String DIDNT_BET_TEXT = "didn't bet";
	public static final String BOOSTER_RECEIVES_TEXT = "receives ";
	public static final String RUN_FIRST_PREFIX ="** Dealing FIRST ";
	public static final String RUN_SECOND_PREFIX ="** Dealing SECOND ";
	public static final String DEALT_TO_TEXT = "Dealt to ";
	/**
	 * Both values have a space inside the bracket, unlike CARDS_PREFIX, so "[Ah" would not match
	 * them.
	 */
	public static final String DEALT_TO_END_PSEUDO = " [ ";
	public static final String MUCK_TEXT = "doesn't show [ ";
	public static final String REALLY_MUCK_TEXT1 = "does not show";
    public static final String WITH_TEXT = " with ";
	public static final String CHECK_TEXT = "checks";
	public static final String FOLD_TEXT = "folds";
	public static final String RAISE_TEXT = "raises ";
	public static final String RAISE_TEXT_TO = " to ";
	public static final String CALL_TEXT = "calls ";
	public static final String BET_TEXT = "bets ";
	public static final String POST_ANTE_TEXT = "posts ante ";
	public static final String POST_SB_TEXT = "posts small blind ";
	public static final String POST_BB_TEXT = "posts big blind ";
	public static final String POST_MISS_BB_TEXT = "posts big blind + dead ";
	public static final String AND_ALLIN_TEXT = " [all in]";
    public static final String GO_ALL_IN_TEXT = "is all-In";
    public static final String WIN_PREFIX = "wins ";
	public static final String SIDE_POT_TEXT = " from the side pot";
	public static final String WIN_SUFFIX = " chips";
    public static final String WIN_SUFFIX_CASHGAME = " from the";
    public static final String KNOCK_OUT_TEXT = "has knocked out ";
	public static final String KNOCK_OUT_AMOUNT_PREFIX = " and won a ";
	public static final String KNOCK_OUT_AMOUNT_SUFFIX = " bounty prize";
	public static final String SHARED_KNOCK_OUT_TEXT = "have knocked out ";
	public static final String SHARED_KNOCK_OUT_AMOUNT_PREFIX = " and won an equal share of the ";
	public static final String NUMBER_OF_PLAYERS_TEXT = "Total number of players :";
	public static final String USELESS_START2 = "Trny:";
	public static final String BALANCE_TEXT = " balance ";
	public static final String COLLECTED_TEXT = " collected ";
   public static final String FORWARD_FOLDS_TEXT = " Forward Folds";
   public static final String USELESS_START3 = "Blinds(";
	public static final String USELESS_START4 = "Blinds-Antes(";
	public static final String USELESS_CONTAINS1 = " time bank for this hand";
	public static final String USELESS_CONTAINS2 = "did not respond in time";
	public static final String USELESS_CONTAINS3 = "has left the table.";
	public static final String USELESS_CONTAINS4 = "could not respond in time.";
	public static final String USELESS_CONTAINS5 = "has joined the table";
	public static final String USELESS_CONTAINS6 = "is sitting out";
	public static final String USELESS_CONTAINS7 = "has been reconnected and has ";
	/**
	 * The leading spaces in this value and in USELESS_CONTAINS9 and USELESS_CONTAINS10 are part of
	 * the text to match.
	 */
	public static final String USELESS_CONTAINS8 = " is disconnected. We will wait for ";
	public static final String USELESS_CONTAINS9 = " has joined the table";
	public static final String USELESS_CONTAINS10 = " has been moved from table ";
	public static final String USELESS_CONTAINS11 = "Your time bank will be activated ";
	public static final String USELESS_CONTAINS12 = "Your timebank will be activated ";
	public static final String USELESS_CONTAINS13= " abandon rapide";
	public static final String USELESS_CONTAINS14 = "Currently you do not have any time left ";
	public static final String USELESS_CONTAINS15 = "will be using their time bank";
	/**
	 * The value has two spaces after "Congratulations", and an exact comparison needs both.
	 */
	public static final String USELESS_LINE_1 = "Congratulations  Players, you have reached the Final Table";

	public static final String USELESS_START1 = "There will be a break in ";

	public static final String EQUALS_PRIZE_LINE = "The tournament is now finished as the remaining prizes are of equal value.";

    public static final String CHAT_PREFIX =":";

	public static final String FINISH_PLACE_PREFIX = "finished in ";
	public static final String FINISH_PLACE_SUFFIX_1 = " place";
	public static final String FINISH_PLACE_SUFFIX_2 = " on this table";
	public static final String FINISH_PLACE_SUFFIX_3 = ".";
	public static final String FINISH_AMOUNT_PREFIX_1 = " and received ";
	public static final String FINISH_AMOUNT_PREFIX_2 = " and won ";
	/**
	 * French wording, unlike the English fragments around it.
	 */
	public static final String FINISH_AMOUNT_TICKET_PREFIX_1 = "Votre place";
	public static final String FINISH_AMOUNT_TICKET_PREFIX_2 = " Package";
	public static final String FINISH_AMOUNT_TOURNAMENT_1 = " in Tournament";
	public static final String FINISH_AMOUNT_TOURNAMENT_2 = " Tournament";
	public static final String PLAYER_FINISHED_PREFIX = "Player ";
	public static final String CONGRATS_PREFIX = "Congratulations, ";
	public static final String CONGRATS_WIN_PREFIX ="! You won ";

	/**
	 * The import service below uses this as its hand header. A line starting with "Game #" opens a
	 * hand, and the hand number is the text after it up to the next space, with any "-" removed.
	 */
	public static final String END_OF_HAND_CONTAINS ="Game #";
	public static final String END_OF_HAND_CONTAINS2 = "#Game ";
	public static final String END_OF_HAND_CONTAINS3 = " starts.";

	public static final String TOURNAMENT_TEXT_SECONDLINE="Trny";
	public static final String TOURNAMENT_TEXT_SECONDLINE_2= " Buy-in ";
	public static final String TOURNAMENT_TEXT_SECONDLINE_3= " Tourney ";
	public static final String TOURNAMENT_TEXT_THIRDLINE_1= " freeroll ";
   public static final String  TOURNAMENT_TEXT_THIRDLINE_2 = " tournoi ";
   public static final String TOURNAMENT_TEXT_CASHBOOSTER = " Cash Booster ";
	public static final String TOURNAMENT_TEXT_SNG = " Sit & Go ";
	/**
	 * The euro and pound signs here and below are non-ASCII literals. The source must be compiled
	 * with the encoding it was saved in, or these constants hold other characters and stop
	 * matching text decoded with charset.
	 */
	public static final String LIMIT_CASHGAME_PREFIX = "€";
	public static final String LIMIT_CASHGAME_SUFFIX = " - ";
	public static final String LIMIT_TOURNAMENT_SUFFIX = ":";
	public static final String SESSION_ID_TOURNAMENT_PREFIX = " Trny:";
	public static final String SESSION_ID_TOURNAMENT_SUFFIX = " ";
	public static final int SESSION_ID_TOURNAMENT_NB_TIRET_STOP = 0;
	public static final int SESSION_ID_TOURNAMENT_SUB_INDEX = 0;

    public static final String BUYIN_TOURNAMENT_PREFIX_1 = "€";
	public static final String BUYIN_TOURNAMENT_PREFIX_2 = "$";
	/**
	 * Holds the same text as TOURNAMENT_TEXT_SECONDLINE_2, while TOURNAMENT_NAME_SUFFIX has no
	 * trailing space.
	 */
	public static final String BUYIN_TOURNAMENT_SUFFIX = " Buy-in ";
	public static final String BUYIN_TOURNAMENT_SUFFIX_SUPPORT = "Buyin ";

	/**
	 * Both values begin with "(MTT ", so a test on that shorter text alone cannot tell them apart.
	 */
	public static final String MTT_ID_PREFIX_SUPPORT = "(MTT ID ";
	public static final String MTT_NAME_PREFIX_SUPPORT = "(MTT Tournament ";

	public static final String ANTE_TEXT_SUPPORT = " Ante ";
	public static final String NO_LIMIT_TABLE_SUPPORT = "Game Table (NL)";
	public static final String POT_LIMIT_TABLE_SUPPORT = "Game Table (PL)";
	public static final String POT_LIMIT_OMAHA_TABLE_SUPPORT = "Omaha Hi Game Table (PL)";
	public static final String DEAL_ANSWER_SUFFIX_SUPPORT = " for the Deal";

    public static final String TOURNAMENT_NAME_SUFFIX = " Buy-in";

    public static final String NAME_ROOM_OF_PARTYGAMING = "PartyGaming";

    /**
     * Some labels are substrings of others. "Texas Hold'em" occurs inside both the NL and PL
     * hold'em labels, and "Omaha" occurs inside every Omaha label, so a contains test for the
     * shorter label also matches the longer ones. The _MAC forms lack the space after NL or PL.
     */
    public static final String NO_LIMIT_HOLDEM_TEXT = "NL Texas Hold'em";
    public static final String NO_LIMIT_HOLDEM_TEXT_MAC = "NLTexas Hold'em";
    public static final String POT_LIMIT_HOLDEM_TEXT = "PL Texas Hold'em";
    public static final String POT_LIMIT_HOLDEM_TEXT_MAC = "PLTexas Hold'em";
    public static final String LIMIT_HOLDEM_TEXT = "Texas Hold'em";
   public static final String POT_LIMIT_OMAHA_TEXT = "PL Omaha";
   public static final String POT_LIMIT_OMAHA_TEXT2 = "PLOmaha";
   public static final String LIMIT_OMAHA_TEXT = "Omaha";
    public static final String MIXED_HOLDEM_OMAHA_TEXT = "Mixed PLH/PLO";
    public static final String FIVE_CARDS_TEXT = "5 Card Draw";
   public static final String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";
    public static final String RAZZ_TEXT = "Razz";
    public static final String STUD_TEXT = "Stud Hi";
    public static final String STUD_HIGH_LOW_TEXT = "Stud H/L";

    /**
     * The leading comma is part of the value.
     */
    public static final String PLAY_MONEY_TEXT =",Playmoney";
    public static final String REAL_MONEY_TEXT = "Real Money";
    public static final String EURO_TEXT1 ="EUR";
    public static final String EURO_TEXT2 ="€";
    public static final String DOLLAR_TEXT1 ="$";
    public static final String DOLLAR_TEXT2 ="USD";
    public static final String POUND_TEXT1 ="£";

   /**
    * The word for table in several languages, each ending in a space.
    */
   public static final String TABLE_SPACE = "Table ";
   public static final String TABLE_SPACE_PT = "Tabela ";
   public static final String TABLE_SPACE_IT = "Tavolo ";
   public static final String TABLE_SPACE_ES = "Mesa ";
   public static final String TABLE_SPACE_DE = "Tisch ";
   public static final String TABLE_SPACE_ND = "Tafel ";

   public static final String SUFFIX_NAME_TABLE_SESSION_CASH = " (";
   public static final String BLIND_MTT_SEPARATOR = "/";
   public static final String SB_DONT_PLAY = "There is no Small Blind in this hand";
   public static final String REBUY_PSEUDO_PREFIX = "Rebuy: ";
   /**
    * This value starts with two spaces.
    */
   public static final String REBUY_AMOUNT_PREFIX = "  rebuys ";
 }
