/*
 * Holds, as interface constants, the text fragments shared by every supported hand-history format;
 * WinamaxVariables inherits them, so both config classes expose them by simple name. Interface
 * fields are implicitly public, static and final, so the mixed modifier orders here change
 * nothing. Most entries come in groups: a prefix and a suffix bound one value, or several
 * spellings of one event sit side by side. Many are prefixes or substrings of one another, so any
 * startsWith or contains test over them has to try the longer text first.
 */
package com.selnolin.x3.server.game.winamax.common;

import com.selnolin.x3.common.GlobalVariables;

public interface WinamaxGlobalVariables extends GlobalVariables {

    /**
     * Bounds the seat count: in "...' 6-max" the text between "' " and "-max" is "6".
     */
    public static final String NBPLAYERS_CASH_PREFIX = "' ";
    public static final String NBPLAYERS_CASH_SUFFIX = "-max";

    public static final String HAND_ID_SUFFIX = " ";

    public static final String BLIND_MTT_SEPARATOR = "/";

    /**
     * Same text as WinamaxConfig2011's RAISE_TEXT; WinamaxConfig2010's is "raises to ".
     */
    public static final String RAISE_2010 = "raises ";
    /**
     * Several spellings of a refused ante or blind; DENIES_BB_TEXT_2 and DENIES_BB_TEXT_3 differ
     * only in letter case ("bb" and "BB"), so case-sensitive matching needs both.
     */
    public static final String DENIES_ANTE_TEXT = "denies ante";
    public static final String DENIES_BB_TEXT_1 = "denies big blind";
    public static final String DENIES_SB_TEXT_1 = "denies small blind";
    public static final String DENIES_BB_TEXT_2 = "deny bb ";
    public static final String DENIES_BB_TEXT_3 = "deny BB ";
    public static final String DENIES_SB_TEXT_2 = "deny SB ";

    public static final String SESSION_ID_TOURNAMENT_SUMMARY_SUFFIX = ")";

    /**
     * Both pot prefixes share the one suffix, HOLDUP_SUFFIX.
     */
    public static final String HOLDUP_PREFIX = "Hold-up to Pot:";
    public static final String ESCAPE_PREFIX = "Escape to Pot:";
    public static final String HOLDUP_SUFFIX = " total ";

    /**
     * Equals WinamaxConfig2010's MUCK_TEXT; inside WinamaxConfig2011 this name is hidden by that
     * class's own " mucks" field.
     */
    public static final String REALLY_MUCK_TEXT = "mucks hand";

    public static final String SESSION_ID_CASHGAME_LAST_PREFIX = " #";

    public static final String MIXED_HOLDEM_OMAHA_TEXT = "Mixed PLH/PLO";
    public static final String FIVE_CARDS_TEXT = "5 Card Draw";
    public static final String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";

    public static final String RAZZ_TEXT = "Razz";
    public static final String STUD_TEXT = "Stud Hi";
    public static final String STUD_HIGH_LOW_TEXT = "Stud H/L";
    public static final String FREE_TEXT = "Free";

    // Euro sign as UTF-8 bytes read in Windows-1252
    public static final String EURO_TEXT2 = "\u00e2\u201a\u00ac";

    public static final String DOLLAR_TEXT1 = "$";

    public final static String HERO_TOURNAMENT_SUMMARY_PREFIX = "Player : ";
    public final static String START_DATE_SUMMARY_PREFIX = "Tournament started ";
    /**
     * Every first-line constant below, the summary one included, starts with this text, so a
     * startsWith test on it accepts all of them.
     */
    public static final String FILTER_ENTETE_FICHIER = "Winamax Poker";

    /**
     * Also a prefix of both _2010 variants and of TOURNAMENT_SUMMARY_PREFIX_1, so a startsWith
     * test on it cannot tell a summary from a hand; test the longer texts first.
     */
    public static final String TOURNAMENT_TEXT_FIRSTLINE = "Winamax Poker - Tournament ";
    public static final String TOURNAMENT_TEXT_FIRSTLINE_2010_1 = "Winamax Poker - Tournament #";
    public static final String TOURNAMENT_TEXT_FIRSTLINE_2010_2 = "Winamax Poker - Tournament - HandId";
    public static final String TOURNAMENT_SUMMARY_PREFIX_1 = "Winamax Poker - Tournament summary";

    public static final String CASHGAME_TEXT_FIRSTLINE_1 = "Winamax Poker - CashGame ";
    /**
     * Three alternative first lines, none of which starts with CASHGAME_TEXT_FIRSTLINE_1.
     */
    public static final String CASHGAME_TEXT_GO_FAST_FIRSTLINE = "Winamax Poker - HOLD-UP ";
    public static final String CASHGAME_TEXT_GO_FAST_FIRSTLINE_OLD = "Winamax Poker - Go Fast ";
    public static final String CASHGAME_TEXT_GO_FAST_FIRSTLINE_2024 = "Winamax Poker - ESCAPE ";
    /**
     * Starts with CASHGAME_TEXT_FIRSTLINE_1, while CASHGAME_TEXT_FIRSTLINE_2010_2 has no " - " and
     * matches none of the other first-line prefixes.
     */
    public static final String CASHGAME_TEXT_FIRSTLINE_2010_1 = "Winamax Poker - CashGame #";
    public static final String CASHGAME_TEXT_FIRSTLINE_2010_2 = "Winamax Poker Game";

    public static final String CASHGAME_SEPARATOR_BLINDS = "/";
    public static final String DON_TEXT = "Double or Nothing";

    public static final String LIMIT_CASHGAME_SUFFIX = " - ";

    /**
     * Fixed tournament counterpart of the per-format cash-game pair; its values equal
     * WinamaxConfig2011's " - " and 3.
     */
    public static final String LIMIT_TOURNAMENT_PREFIX = " - ";
    public static final int LIMIT_TOURNAMENT_NB_PREFIX = 3;

    /**
     * NUM_TABLE_PREFIX, NUM_TABLE_PREFIX2 and SESSION_ID_TOURNAMENT_SUFFIX all hold ")#".
     */
    public static final String NUM_TABLE_PREFIX = ")#";
    public static final String NUM_TABLE_PREFIX2 = ")#";
    public static final String NUM_TABLE_SUFFIX = "' ";

    public static final String DATE_SUFFIX = " - 20";

    public static final String BLIND_MTT_PREFIX = "(";
    public static final String BLIND_MTT_SUFFIX = ")";

    /**
     * In "Seat 3: name (1500)" these pairs bound "3", "name" and "1500". PSEUDO_SUFFIX and
     * CHIPS_PREFIX are both " (", and with a bounty the chip count ends at CHIPS_SUFFIX_BOUNTY ",
     * " rather than ")".
     */
    public static final String SEAT_PREFIX = "Seat ";
    public static final String SEAT_SUFFIX = ":";
    public static final String PSEUDO_PREFIX = ": ";
    public static final String PSEUDO_SUFFIX = " (";
    public static final String CHIPS_PREFIX = " (";
    public static final String CHIPS_SUFFIX = ")";
    public static final String BOUNTY_PREFIX = ", ";
    public static final String BOUNTY_SUFFIX = " bounty)";
    public static final String CHIPS_SUFFIX_BOUNTY = ", ";

    public static final String END_PSEUDO1 = " ";

    public static final String BUTTON_PREFIX1 = ") Seat #";
    public static final String BUTTON_SUFFIX1 = " is the button";

    public static final String CARDS_COMMUNITY_PREFIX = "[";
    public static final String CARDS_COMMUNITY_SUFFIX = "]";

    /**
     * WinamaxConfig2011's DEALT_TO_END_PSEUDO equals CARDS_DEALT_PREFIX1 " [", and
     * WinamaxConfig2010's equals CARDS_DEALT_PREFIX2 " ".
     */
    public static final String CARDS_DEALT_PREFIX1 = " [";
    public static final String CARDS_DEALT_PREFIX2 = " ";
    public static final String CARDS_SHOW_PREFIX = "[";
    public static final String CARDS_SHOW_SUFFIX = "]";
    public static final String SHOW_PREFIX1 = "shows ";
    public static final String DEALT_TO_TEXT = "Dealt to ";

    public static final String WITH_TEXT = " with ";

    public static final String STEP_PREFIX1 = "*** ";
    public static final String PREFLOP_TEXT1 = "*** PRE-FLOP ***";
    public static final String PREFLOP_TEXT2 = "*** ANTE/BLINDS ***";

    /**
     * Each street marker ends in " [", so the bracketed card list starts right after the matched
     * text.
     */
    public static final String FLOP_TEXT = "*** FLOP *** [";
    public static final String TURN_TEXT = "*** TURN *** [";
    public static final String RIVER_TEXT = "*** RIVER *** [";

    public static final String SHOWDOWN_TEXT = "*** SHOW DOWN ***";
    public static final String SUMMARY_TEXT = "*** SUMMARY ***";

    public static final String CHECK_TEXT = "checks";
    public static final String FOLD_TEXT = "folds";
    /**
     * CALL_TEXT_2010 differs from CALL_TEXT only by its capital C.
     */
    public static final String CALL_TEXT = "calls ";
    public static final String CALL_TEXT_2010 = "Calls ";
    public static final String BET_TEXT = "bets ";

    /**
     * Match WinamaxConfig2010's POST_SB_TEXT_1 and POST_BB_TEXT_1 exactly; WinamaxConfig2011
     * returns the spelled-out forms.
     */
    public static final String POST_SB_TEXT_2 = "posts sb";
    public static final String POST_BB_TEXT_2 = "posts bb";

    public static final String AND_ALLIN_TEXT = " and is all-in";

    public static final String UNCALLED_BET_TEXT = "Uncalled bet of ";
    public static final String UNCALLED_BET_RETURN_TO_TEXT = " returned to ";

    public final static String TOTAL_POT_PREFIX = "Total pot ";
    public final static String TOTAL_POT_SUFFIX1 = " ";
    public final static String WIN_PREFIX = "collected ";
    public final static String WIN_SUFFIX = " from ";
    public final static String RETURN_TO_TEXT = ") returned to ";

    public final static String RAKE_PREFIX = "| Rake ";
    public final static String NO_RAKE_TEXT = "No Rake";

    /**
     * CONNECT_TEXT contains DECONNECT_TEXT, so a contains test on " disconnected" also accepts
     * "has been disconnected" lines.
     */
    public static final String TANK_TEXT = "has timed out";
    public static final String CONNECT_TEXT = "has been disconnected";
    public static final String DECONNECT_TEXT = " disconnected";
    public static final String SIT_OUT_TEXT = "is sitting out";

    public static final String SESSION_ID_TOURNAMENT_PREFIX = "(";
    public static final String SESSION_ID_TOURNAMENT_SUFFIX = ")#";
    public static final String SESSION_ID_CASHGAME_SUFFIX = " - ";

    public final static String BUYIN_TOURNAMENT_PREFIX = "buyIn: ";
    public final static String BUYIN_TOURNAMENT_SUFFIX = " level";
    public static final String SEPARATOR_RAKE_BUYIN = " + ";
    public final static String BUYIN_TOURNAMENT_SUMMARY_PREFIX = "Buy-In : ";

    public final static String NO_LIMIT_HOLDEM_TEXT = "Holdem no limit";
    public final static String POT_LIMIT_HOLDEM_TEXT = "Holdem pot limit";
    public final static String FIXED_LIMIT_HOLDEM_TEXT = "Holdem fixed limit";
    public final static String LIMIT_HOLDEM_TEXT = "Holdem limit";

    /**
     * POT_LIMIT_OMAHA_TEXT is a substring of FIVE_CARD_POT_LIMIT_OMAHA_TEXT, so the five-card form
     * has to be tested first.
     */
    public final static String POT_LIMIT_OMAHA_TEXT = "Omaha pot limit";
    public final static String FIVE_CARD_POT_LIMIT_OMAHA_TEXT = "5 Card Omaha pot limit";
    public final static String LIMIT_OMAHA_TEXT = "Omaha limit";
    public final static String HILO_POT_LIMIT_OMAHA_TEXT = "Omaha Hi/Lo pot limit";

    /**
     * "Ticket" occurs inside PLUS_TOURNAMENT_TICKET and both ticket-only texts, so a bare contains
     * test on it matches all three.
     */
    public final static String TOURNAMENT_TICKET = "Ticket";
    public final static String PLUS_TOURNAMENT_TICKET = " + Ticket";
    public final static String PLUS_BOUNTY_TICKET = " + Bounty";
    /**
     * The sign as written; EURO_TEXT2 holds the same sign mis-decoded, so currency text may carry
     * either form.
     */
    public final static String EURO_TEXT1 = "€";
    /**
     * French and English spellings of the same condition sit in pairs, as with "Ticket uniquement"
     * and "Ticket only".
     */
    public final static String QUALIFY_TEXT_1 = "Sur qualification";
    public final static String QUALIFY_TEXT_2 = "Qualified only";
    public final static String BUY_IN_WITH_TICKET_ONLY = "Ticket uniquement";
    public final static String BUY_IN_WITH_TICKET_ONLY_2 = "Ticket only";

    public final static String FREEROLL_TEXT = "Gratuit";

    public static final String SESSION_ID_SUMMARY_LAST_PREFIX = "(";
    public static final String SESSION_ID_SUMMARY_SUFFIX = ")";
    public final static String REBUY_TOURNAMENT_SUMMARY_PREFIX = "Rebuy cost : ";
    public final static String NB_REBUY_TOURNAMENT_SUMMARY_PREFIX = "Your rebuys : ";
    public final static String NB_ADDON_TOURNAMENT_SUMMARY_PREFIX = "Your addons : ";
    public final static String NB_ENTRIES_PREFIX = "Registered players : ";

    public static final String PRICEPOOL_PREFIX = "Prizepool : ";

    public final static String FINISH_PLACE_PREFIX = "You finished in ";
    public final static String FINISH_PLACE_SUFFIX = " place";
    /**
     * A bounty line also starts with HERO_WIN_SUMMARY_PREFIX "You won ", so BOUNTY_SUMMARY_PREFIX
     * must be checked first.
     */
    public static final String HERO_WIN_SUMMARY_PREFIX = "You won ";
    public static final String BOUNTY_SUMMARY_PREFIX = "You won Bounty ";

    public static final String SHOOTOUT_TEXT = "Shootout";
    public static final String SHORT_TRACK_TEXT = "SHORT TRACK";
    public static final String EXPRESSO_NITRO_TEXT = "Expresso Nitro";
    public final static String EXPRESSO_SERIES_TEXT = "Expresso W.SERIES";
    public final static String EXPRESSO_FREEROLL_TEXT = "Expresso Freeroll";

    public final static String MODE_PREFIX = "Mode : ";
    public final static String TYPE_PREFIX = "Type : ";
    public static final String MODE_SUPER_TURBO = "madtilt";
    public static final String MODE_KO = "knockout";
    public static final String TYPE_SITNGO = "sitngo";

    public final static String STRUCTURE_PREFIX = "Speed : ";
    /**
     * STRUCTURE_SEMI_TURBO contains STRUCTURE_TURBO, so a contains test for "turbo" also matches
     * "semiturbo"; compare exactly or test semiturbo first.
     */
    public static final String STRUCTURE_TURBO = "turbo";
    public static final String STRUCTURE_SEMI_TURBO = "semiturbo";
    public static final String STRUCTURE_NORMAL = "normal";

    public static final String NAME_DEEPSTACK = "Deepstack";

    public static final String OUT_OF_POSITION = " out of position";

}
