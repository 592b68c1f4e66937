/*
 * Holds, as interface constants, the fixed text fragments found in poker hand history and
 * tournament summary files: site and file header keywords, game and currency labels, and prefix
 * and suffix pairs that bracket values such as hand ids, blinds, seats, stacks, actions, pots and
 * finishing places. Every field is implicitly public static final, so any implementing class can
 * read them unqualified. Several values are substrings of others, so contains or startsWith checks
 * built on them only tell cases apart when the longer text is tried first.
 */
package com.selnolin.x3.server.game.pokerstars.common;

import com.selnolin.x3.common.GlobalVariables;

/**
 * Extends GlobalVariables, so its constants are inherited here; a field declared here with the
 * same name as one there hides it for code that reads through this interface.
 */
public interface PokerStarsVariables extends GlobalVariables {
    /** Indique les en-têtes de main quand il y a plusieurs mains dans les fichiers PKS */
    String FILTER_ENTETE_HAND_DELIMITER = "*********** # ";
    String FILTER_ENTETE_FICHIER_EN_1 = "PokerStars Game";
    String FILTER_ENTETE_FICHIER_EN_2 = "PokerStars Hand";
    /**
     * The Zoom header for a site does not contain that site's Hand text, because Zoom sits between
     * the two words, so each of the three headers needs its own check.
     */
    String FILTER_ENTETE_SISAL_1 = "Sisal Game";
    String FILTER_ENTETE_SISAL_2 = "Sisal Hand";
    String FILTER_ENTETE_SISAL_ZOOM = "Sisal Zoom Hand";
    String FILTER_ENTETE_SNAI_1 = "Snai Game";
    String FILTER_ENTETE_SNAI_2 = "Snai Hand";
    String FILTER_ENTETE_SNAI_ZOOM = "Snai Zoom Hand";
    String FILTER_ENTETE_BETFAIR_1 = "Betfair Game";
    String FILTER_ENTETE_BETFAIR_2 = "Betfair Hand";
    String FILTER_ENTETE_BETFAIR_ZOOM = "Betfair Zoom Hand";
    /**
     * Being a bare word, this also matches any other line holding "Table", such as the table line
     * in the sample below.
     */
    String FILTER_ENTETE_FICHIER_EN_3 = "Table";
    String FILTER_ENTETE_HOMEGAMES_EN = "PokerStars Home Game Hand #";
    String FILTER_ENTETE_SUMMARY_EN = "PokerStars Tournament #";
    String FILTER_ENTETE_ZOOM_EN = "PokerStars Zoom Hand #";
    String FILTER_ENTETE_ZOOM_MTT = "Zoom Tournament";
    /**
     * This text is a prefix of FILTER_ENTETE_TRANSCRIPT_TOURNAMENT, so a startsWith check on it
     * also accepts tournament transcripts unless the longer one is tested first.
     */
    String FILTER_ENTETE_TRANSCRIPT = "Transcript for ";
    String FILTER_ENTETE_TRANSCRIPT_TOURNAMENT = "Transcript for tournament ";
    /**
     * On the sample Zoom header below, the text between this start marker and the first ":" after
     * it is 202469800.
     */
    String FILTER_ENTETE_TRANSCRIPT_2020_START = "Hand #";
    String FILTER_ENTETE_TRANSCRIPT_2020_END = ":";

    /** Différents types de jeux */
    String NO_LIMIT_HOLD_EM_TEXT = "No Limit Hold'em";
    String NO_LIMIT_HOLD_EM_TEXT2 = "Hold'em No Limit";
    String POT_LIMIT_HOLD_EM_TEXT = "Pot Limit Hold'em";
    String POT_LIMIT_HOLD_EM_TEXT2 = "Hold'em Pot Limit";
    /**
     * "Limit Hold'em" occurs inside both "No Limit Hold'em" and "Pot Limit Hold'em", and "Limit
     * Omaha" inside "Pot Limit Omaha", so those must be checked first; "Hold'em Limit" is not
     * inside either reversed form.
     */
    String LIMIT_HOLD_EM_TEXT = "Limit Hold'em";
    String LIMIT_HOLD_EM_TEXT2 = "Hold'em Limit";
    String POT_LIMIT_OMAHA_TEXT_1 = "Pot Limit Omaha";
    String POT_LIMIT_OMAHA_TEXT_2 = "Omaha Pot Limit";
    String OMAHA_HI_LOW_TEXT = "Omaha Hi/Lo";
    String LIMIT_OMAHA_TEXT = "Limit Omaha";
    String LIMIT_OMAHA_TEXT2 = "Omaha Limit";
    String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";
    String RAZZ_TEXT = "Razz";
    String STUD_HIGH_LOW_TEXT = "Stud H/L";
    /**
     * The surrounding spaces mean it only matches when Badugi stands as a separate word.
     */
    String BADUGI_TEXT = " Badugi ";
    String STUD_TEXT = "7 Card Stud";
    String FIVE_CARDS_TEXT = "5 Card Draw";
    String EIGHT_GAME_TEXT = "8-Game";
    String TRIPLE_DRAW_TEXT = "Triple Draw";
    String FREEROLL_TEXT = "Freeroll";

    String EURO_TEXT1 = "€";
    String EURO_TEXT2 = " EUR ";
    /**
     * U+FFFD is the Unicode replacement character, which appears where a euro sign was decoded
     * with the wrong charset.
     */
    String EURO_TEXT_BUG = "\ufffd";

    String DOLLAR_TEXT1 = "$";
    String DOLLAR_TEXT2 = " USD ";
    String POINTS_TEXT1 = " FPP ";
    String POINTS_TEXT2 = "FPPs";	// ex: Bounty(90 Cent + 310FPPs)
    /**
     * "FP" occurs inside "FPP" and "FPPs", for example in "2.5FPPs+0.25FPP" from the sample
     * further down, so a contains check on it matches every FPP amount too.
     */
    String POINTS_TEXT3 = "FP";
    String POINTS_TEXT4 = "SC";
    String CAP_TEXT = "CAP";

    String NUM_TABLE_PREFIX = " ";
    String NUM_TABLE_SUFFIX = "'";
    // @formatter:off
    /*
     * PokerStars Zoom Hand #202469800:  Hold'em No Limit (10/20) - 2021/02/26 10:33:57 ET [2021/02/26 15:33:57 UTC]
     * Table 'IBkIDrLt SV' 4-max  Seat #1 is the button
     * *** HOLE CARDS ***
     * ...
     */
    // @formatter:on
    String HAND_ID_PREFIX_3 = "#";
    String HAND_ID_SUFFIX = ":";
    String DATE_LAST_PREFIX = " - ";
    /**
     * In the sample line "Hold'em No Limit (10/20) - ...", the text between " (" and ") -" is
     * "10/20", which splits on BLIND_MTT_SEPARATOR into 10 and 20.
     */
    String BLIND_MTT_PREFIX = " (";
    String BLIND_MTT_SUFFIX = ") -";
    String BLIND_MTT_SUFFIX2 = ") [";
    String LEVEL_SUFFIX = " ";
    String PSEUDO_SUFFIX = " (";
    String CHIPS_PREFIX = " (";

    String END_PSEUDO2 = " ";

    String CARDS_COMMUNITY_PREFIX = "[";
    String CARDS_COMMUNITY_SUFFIX = "]";
    String CARDS_PREFIX = "[";
    String CARDS_SUFFIX = "]";

    /**
     * Ends the player-name span that starts after DEALT_TO_TEXT; its bracket is the same character
     * that opens CARDS_PREFIX.
     */
    String DEALT_TO_END_PSEUDO = " [";
    String FLOP_TEXT = "*** FLOP *** ";

    String LIMIT_CASHGAME_PREFIX = ": ";
    String LIMIT_CASHGAME_SUFFIX = " - ";
    /**
     * On the Zoom tournament sample below, the span from ", " to the next " - " is "$0.55+$0.05
     * USD Hold'em No Limit".
     */
    String LIMIT_TOURNAMENT_PREFIX = ", ";
    String LIMIT_TOURNAMENT_SUFFIX = " - ";

    String SESSION_ID_CASHGAME_PREFIX_2 = "#";
    String CASHGAME_SEPARATOR_BLINDS = "/";

    String BUYIN_TOURNAMENT_PREFIX = ", ";
    String BUYIN_TOURNAMENT_SUFFIX = " ";
    /**
     * With that sample, the buy-in "$0.55+$0.05" splits on this sign into "$0.55" and "$0.05".
     */
    String SEPARATOR_RAKE_BUYIN = "+";

    /**
     * Paired with CASHGAME_NAME_SUFFIX, it isolates the quoted table name, as in the table lines
     * of the samples.
     */
    String CASHGAME_NAME_PREFIX_SECONDLINE = "Table '";
    String CASHGAME_NAME_SUFFIX = "'";

    String START_PSEUDO_SUMMARY = ": ";
    String END_PSEUDO_SUMMARY = " ";

    String BLIND_MTT_SEPARATOR = "/";

    int NUMBER_ON_FILE_BEGIN = 0;
    int NUMBER_ON_FILE_END = 0;

    // PowerPath
    String TICKET_FR_STEP = "FR Step "; // suffixe tournoi
    String TICKET_FR_STEP_SUFFIX = " ";
    String TICKET_POWER_PATH = "Pass - Power Path"; // Ticket entree
    // tournoi
    String TICKET_BRONZE_PASS = "Bronze Pass - Power Path"; // Ticket entree
    // tournoi
    String TICKET_SILVER_PASS = "Silver Pass - Power Path"; // Ticket entree
    // tournoi
    String TICKET_GOLD_PASS = "Gold Pass - Power Path"; // Ticket entree tournoi

    /**
     * In "4-max" the text before this suffix is "4".
     */
    String NB_SEAT_SUFFIX = "-max";
    String POT_NOT_AWARDED_TEXT = "(pot not awarded as player cashed out)";
    String WON_CASHOUT_PREFIX = " and won (";
    String WON_CASHOUT_SUFFIX = ")";
    String QUALIFIED = "(qualified for the target tournament)";

    String TOURNAMENT_TEXT_FIRSTLINE_1 = " Tournament ";
    /**
     * Concatenating the char from Character.toChars(160) appends a no-break space, so this value
     * differs from "Tournament " with an ordinary space and matches only the no-break form.
     */
    String TOURNAMENT_TEXT_FIRSTLINE_2 = "Tournament" + Character.toChars(160)[0]; // space
    // insécable;
    String SESSION_ID_TOURNAMENT_PREFIX_1 = "Tournament #";
    /**
     * On the sample below, the text between this prefix and SESSION_ID_TOURNAMENT_SUFFIX is
     * 2726228195.
     */
    String SESSION_ID_TOURNAMENT_PREFIX_2 = "Tournament Zoom #";
    // PokerStars Zoom Hand #202608638: Tournament Zoom #2726228195, $0.55+$0.05
    // USD Hold'em No Limit - Level XXII (10000/20000) - 2021/02/28 10:53:38 ET
    // [2021/02/28 15:53:38 UTC]
    // Table 'p2636785 15' 5-max Seat #4 is the button

    String SESSION_ID_TOURNAMENT_SUFFIX = ",";
    String SESSION_ID_CASHGAME_PREFIX_1 = "#";
    String SESSION_ID_CASHGAME_SUFFIX = ":";

    String TOURNAMENT_NAME_PREFIX = "Tournament #";
    String TOURNAMENT_NAME_SUFFIX = ", ";

    String HAND_ID_PREFIX_1 = "#";

    String LEVEL_PREFIX = "Level ";

    // PokerStars Hand #123456789: Hold'em Freeroll (5/10 USD) - 2009/07/23 9:12:26 ET [2009/07/23 13:12:26 UTC]
    // PokerStars Hand #123456789: Tournament #1989513815, 2.5FPPs+0.25FPP Hold'em No Limit - Level I (25/50) - 2009/07/23 9:40:42 ET

    // @formatter:off
    /*
     * exemples de lignes possibles :
     * Cash game
     * PokerStars Zoom Hand #200535539: Hold'em No Limit (50/50) - 2020/05/23 8:41:59 ET [2020/05/23 13:41:59 UTC]
     * Table 'AfzehsUr EV' 6-max Seat #5 is the button
     */
    // @formatter:on

    String SEAT_PREFIX = "Seat ";
    String SEAT_SUFFIX = ": ";
    String PSEUDO_PREFIX = ": ";

    String CHIPS_SUFFIX = " in chips";

    String BOUNTY_PREFIX = ", ";
    String BOUNTY_SUFFIX = " bounty)";

    String END_PSEUDO1 = ": ";
    String OUT_OF_HAND = ") out of hand ";
    /**
     * In "Seat #1 is the button" the text between this prefix and BUTTON_SUFFIX1 is "1".
     */
    String BUTTON_PREFIX1 = "Seat #";
    String BUTTON_SUFFIX1 = " is the button";
    String SHOW_PREFIX1 = "shows ";
    String DEALT_TO_TEXT = "Dealt to ";

    String MUCK_TEXT = "mucked ";
    String REALLY_MUCK_TEXT1 = "mucks hand";
    String REALLY_MUCK_TEXT2 = "doesn't show hand";
    String WITH_TEXT = " with ";

    String STEP_PREFIX1 = "*** ";
    String PREFLOP_TEXT = "*** HOLE CARDS ***";
    String TURN_TEXT = "*** TURN *** ";
    String RIVER_TEXT = "*** RIVER *** ";
    String SHOWDOWN_TEXT = "*** SHOW DOWN ***";
    String SUMMARY_TEXT = "*** SUMMARY ***";

    String CHECK_TEXT = "checks";
    String FOLD_TEXT = "folds";
    String RAISE_TEXT = "raises ";
    String TO_RAISE_TEXT = " to ";
    String CALL_TEXT = "calls ";
    String BET_TEXT = "bets ";

    String POST_ANTE_TEXT = "posts the ante ";
    String POST_SB_TEXT = "posts small blind ";
    String POST_BB_TEXT = "posts big blind ";
    /**
     * POST_SB_BB_TEXT_2 holds the same text, so a check on either matches the same lines.
     */
    String POST_SB_BB_TEXT_1 = "posts small & big blinds";
    String POST_SB_BB_TEXT_2 = "posts small & big blinds";
    String AND_ALLIN_TEXT = " and is all-in";

    String COLLECTED_TEXT_1 = "collected ";
    String COLLECTED_TEXT_2 = " from ";
    String UNCALLED_BET_TEXT = "Uncalled bet (";
    String TOTAL_POT_PREFIX = "Total pot ";
    String TOTAL_POT_SUFFIX1 = " ";
    String SIDE_POT_SUFFIX = ". ";
    String WIN_PREFIX = "collected ";
    String WIN_SUFFIX = " ";
    String WIN_SUMMARY_PREFIX = " collected (";

    String RETURN_TO_TEXT = ") returned to ";
    String RAKE_PREFIX_CG = " | Rake ";

    String CASHOUT_TEXT_PREFIX = "cashed out the hand for ";
    String CASHOUT_TEXT_SUFFIX = "| Cash Out Fee"; // pour récup
    // frais de cashout

    String CHAT_PREFIX = "said, \"";
    String CHAT_SUFFIX = "\"";

    // constantes des lignes inutiles
    String USELESS_CONTAINS1 = " leaves the table";
    String USELESS_CONTAINS2 = " will be allowed to play after the button";
    String USELESS_CONTAINS3 = " has returned";
    String USELESS_CONTAINS4 = "has timed out";
    String USELESS_CONTAINS5 = " is sitting out";
    String USELESS_CONTAINS6 = "joins the table at seat #";
    /**
     * USELESS_CONTAINS8 holds the same text as this one.
     */
    String USELESS_CONTAINS7 = "was removed from the table";
    String USELESS_CONTAINS8 = "was removed from the table";
    String DECONNECT_TEXT = " is disconnected";
    String CONNECT_TEXT = " is connected";
    String BET_CAPPED = "Betting is capped";
    // Tank pour le temps mort.
    // timesBank
    String TANK_TEXT = "seconds left to act";
    String SIT_IN_TEXT = "sits down";
    String SIT_OUT_TEXT = "sits out";

    // rebuy ou addon
    String REBUY_TEXT = " re-buys and receives ";
    String ADDON_TEXT = " takes the add-on and receives ";
    String REBUY_AMOUNT_SUFFIX = " chips for ";

    String WIN_TOURNAMENT_PREFIX = " wins the tournament ";
    /**
     * This text is a prefix of FINISH_PLACE_PREFIX1, so a check on it also matches lines that give
     * a place; FINISH_PLACE_PREFIX2 and both place suffixes repeat the same values.
     */
    String FINISH_NOPLACE = "finished the tournament";

    String FINISH_PLACE_PREFIX1 = "finished the tournament in ";
    String FINISH_PLACE_PREFIX2 = "finished the tournament in ";
    String FINISH_PLACE_SUFFIX1 = " place";
    String FINISH_PLACE_SUFFIX2 = " place";

    String RECEIVE_PREFIX1 = " and receives ";
    String RECEIVE_PREFIX2 = " and received ";
    String WIN_TOURNAMENT_TICKET_PREFIX1 = "wins an entry to tournament ";
    String WIN_TOURNAMENT_TICKET_PREFIX2 = "wins a '";
    String WIN_TOURNAMENT_TICKET_SUFFIX = "' ticket";

    String WIN_BOUNTY_PREFIX = "wins the ";
    String WIN_BOUNTY_SUFFIX = " bounty for eliminating";

    /**
     * "wins " is also the start of WIN_BOUNTY_PREFIX and both ticket prefixes, so those lines
     * match it too unless their longer forms are tested first.
     */
    String WIN_BOUNTY_PROGRESSIF_PREFIX = "wins ";
    String WIN_BOUNTY_PROGRESSIF_SUFFIX = " for eliminating ";
    String WIN_BOUNTY_PROGRESSIF_PSEUDO_END = " and ";
    String WIN_BOUNTY_PROGRESSIF_INCREASE_PREFIX = "and their own bounty increases by ";
    String WIN_BOUNTY_PROGRESSIF_INCREASE_SUFFIX = " to ";
    String WIN_BOUNTY_SPLIT_SUFFIX = " for splitting the elimination ";

    String SHOOTOUT_TEXT = "Match Round II";

    String PREFIX_NAME_TABLE_SESSION_CASH = "Table '";
    String SUFFIX_NAME_TABLE_SESSION_CASH = " Seat #";

    // import des fichiers summary
    String SESSION_ID_SUMMARY_LAST_PREFIX = "PokerStars Tournament #";
    String SESSION_ID_SUMMARY_SUFFIX = ",";
    String BUYIN_TOURNAMENT_SUMMARY_PREFIX = "Buy-In: ";
    String BUYIN_TOURNAMENT_SUFFIX_2 = "";
    String NB_ENTRIES_SUFFIX = " players";
    String PRICEPOOL_PREFIX = "Total Prize Pool: ";
    String POWER_PATH_TEXT = "Power Path";
    String SPIN_AND_GO_TEXT = " Spin and Go";
    /**
     * This text is a prefix of FINISH_PLACE_SUMMARY_PREFIX, so the longer form must be tested
     * first to tell a placed finish from an unplaced one.
     */
    String FINISH_NOPLACE_SUMMARY = "You finished ";
    String FINISH_PLACE_SUMMARY_PREFIX = "You finished in ";
    String START_DATE_SUMMARY_PREFIX = "Tournament started ";
    String END_DATE_SUMMARY_SUFFIX = "Tournament finished ";
    String FINISH_PLACE_SUMMARY_SUFFIX = " place";

    String TARGET_TOURNAMENT = "Target Tournament ";
    String HAND_ID_HOMEGAMES_1 = " #";

    String PLAY_AGAIN_SUMMARY = ", still playing";
    String SPLIT_BOUNTY_PREFIX = " splitting the ";
    /**
     * A second phrasing of a split bounty, kept alongside SPLIT_BOUNTY_PREFIX so that both
     * wordings can be matched.
     */
    String SPLIT_BOUNTY_PREFIX_2024 = " split the ";
    String SPLIT_BOUNTY_SUFFIX_2024 = " bounty for eliminating ";
    String DATE_SEPARATOR = "/";

}
