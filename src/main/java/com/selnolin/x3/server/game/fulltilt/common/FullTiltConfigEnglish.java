/*
 * Supplies the fixed text markers for recognising and cutting apart lines of English-language hand
 * histories and tournament summaries: seat listings, street headers, betting actions, pot awards,
 * chat and table events. Every marker is a private static final constant. Each is exposed only
 * through a matching getter that overrides FullTiltConfigSessionsManager, so callers depend on
 * that interface rather than on this class. There is no instance state, so every instance returns
 * the same values and the order of calls does not matter. Leading and trailing spaces inside the
 * constants are part of each marker and must be kept when editing.
 */
package com.selnolin.x3.server.game.fulltilt.common;

import com.selnolin.x3.common.GlobalVariables;

public class FullTiltConfigEnglish implements FullTiltConfigSessionsManager, GlobalVariables {

    /**
     * Eight characters long, with a colon and space before the word and a space after it, so text
     * following a match starts at the match index plus 8.
     */
    private static final String LIMIT_CASHGAME_PREFIX = ": Table ";
    /**
     * These two are plain int settings, not text markers, and their getters return them unchanged.
     */
    private static final int LIMIT_CASHGAME_NUM_SUFFIX = 2;
    private static final int BUYIN_TOURNAMENT_LINE = 1;
    /**
     * Spaces on both sides, so the text in front of it ends exactly at its index, with no trailing
     * space to trim.
     */
    private static final String DATE_SUFFIX = " - ";
    /**
     * Five characters long: in a line starting "Seat 3: ", the text from index 5 up to the first
     * SEAT_SUFFIX at index 6 is "3".
     */
    private static final String SEAT_PREFIX = "Seat ";
    /**
     * Same text as SEAT_PREFIX but a separate constant with its own getter, getSEAT_PREFIX_2, so
     * the two can be changed apart.
     */
    private static final String SEAT_PREFIX2 = "Seat ";
    private static final String SEAT_SUFFIX = ": ";
    /**
     * Same ": " as SEAT_SUFFIX; in "Seat 3: name" the name starts 2 characters after its index.
     */
    private static final String PSEUDO_PREFIX = ": ";
    /**
     * The two summary headers differ by a suffix attached to the first word. Neither starts with
     * the other, because one has a dot where the other has a space, so each needs its own check.
     */
    private static final String TOURNAMENT_SUMMARY_PREFIX_1 = "Full Tilt Poker.fr Tournament Summary";
    private static final String TOURNAMENT_SUMMARY_PREFIX_2 = "Full Tilt Poker Tournament Summary";
    private static final String SEAT_SUMMARY_PREFIX = "Seat ";
    /**
     * Both summary suffixes hold the same ": " as SEAT_SUFFIX.
     */
    private static final String SEAT_SUMMARY_SUFFIX1 = ": ";
    private static final String SEAT_SUMMARY_SUFFIX2 = ": ";
    private static final String BUYIN_TOURNAMENT_SUMMARY_PREFIX = "Buy-In: ";
    /**
     * Eighteen characters long, ending in a space, so the amount begins 18 characters after the
     * match.
     */
    private static final String PRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX = "Total Prize Pool: ";
    /**
     * Leading space, so in "120 Entries" the count "120" ends at the match index 3.
     */
    private static final String NB_ENTRIES_SUMMARY_SUFFIX = " Entries";
    /**
     * A whole notice sentence; it matches only if the text is identical, down to the final period.
     */
    private static final String TOO_MUCH_PLAYER_SUMMARY = "Some player names are missing from this summary as the player list was not fully loaded. If you wish to include all the names in the summary, please first open the tournament lobby and wait for the full list of players to load.";
    /**
     * Ends with "#" and no space, so the seat number starts right after the 23 characters of the
     * marker.
     */
    private static final String BUTTON_PREFIX1 = "The button is in seat #";
    /**
     * Present and past forms of the show verb, each with a trailing space before the cards.
     */
    private static final String SHOW_PREFIX1 = "shows ";
    private static final String SHOW_PREFIX2 = "showed ";
    /**
     * In "Dealt to player [..", the name runs from index 9 up to the index of DEALT_TO_END_PSEUDO.
     */
    private static final String DEALT_TO_TEXT = "Dealt to ";
    private static final String DEALT_TO_END_PSEUDO = " [";
    /**
     * No leading space, unlike REALLY_MUCK_TEXT1. "mucked" does not contain "mucks", so the two
     * markers never match the same word.
     */
    private static final String MUCK_TEXT = "mucks";
    private static final String REALLY_MUCK_TEXT1 = " mucked";
    private static final String WITH_TEXT = " with ";
    /**
     * The flop, turn and river headers end with a space because board cards follow them. The hole
     * cards, showdown and summary headers end at the closing asterisks.
     */
    private static final String PREFLOP_TEXT = "*** HOLE CARDS ***";
    private static final String FLOP_TEXT = "*** FLOP *** ";
    private static final String TURN_TEXT = "*** TURN *** ";
    private static final String RIVER_TEXT = "*** RIVER *** ";
    private static final String SHOWDOWN_TEXT = "*** SHOW DOWN ***";
    private static final String SUMMARY_TEXT = "*** SUMMARY ***";
    /**
     * Check and fold have no trailing space since no amount follows. Raise, call, bet, ante and
     * blind markers end in a space before the amount.
     */
    private static final String CHECK_TEXT = "checks";
    private static final String FOLD_TEXT = "folds";
    private static final String RAISE_TEXT = "raises to ";
    private static final String CALL_TEXT = "calls ";
    private static final String BET_TEXT = "bets ";
    private static final String POST_ANTE_TEXT = "antes ";
    private static final String POST_SB_TEXT = "small blind of ";
    private static final String POST_BB_TEXT = "big blind of ";
    /**
     * No trailing space, so it matches any posting line, whatever is posted.
     */
    private static final String POST_SOMETHING = "posts";
    /**
     * Starts with a comma, so it matches only when appended directly after an action and its
     * amount.
     */
    private static final String AND_ALLIN_TEXT = ", and is all in";
    private static final String REBUY_CASH_GAME = "adds ";
    private static final String UNCALLED_BET_TEXT = "Uncalled bet of ";
    private static final String TOTAL_POT_PREFIX = "Total pot ";
    /**
     * A single space.
     */
    private static final String TOTAL_POT_SUFFIX1 = " ";
    /**
     * Each win and tie prefix ends in "(" and WIN_SUFFIX closes the amount. In "wins the pot
     * (120)" the amount runs from index 14 to the ")". "wins the side pot (" and "wins the main
     * pot (" do not contain this prefix.
     */
    private static final String WIN_PREFIX = "wins the pot (";
    private static final String TIE_PREFIX1 = "wins the side pot (";
    private static final String TIE_PREFIX2 = "wins the main pot (";
    private static final String TIE_PREFIX3 = "ties for the side pot (";
    private static final String TIE_PREFIX4 = "ties for the pot (";
    private static final String TIE_PREFIX5 = "ties for the main pot (";
    /**
     * Numbered pots: in "wins side pot #2 (50)" the pot number runs from index 15 to
     * WIN_SECOND_POT_SUFFIX. WIN_SECOND_POT_PREFIX2 is 10 characters.
     */
    private static final String WIN_SECOND_POT_PREFIX = "wins side pot #";
    private static final String WIN_SECOND_POT_PREFIX2 = "wins pot #";
    private static final String WIN_SECOND_POT_SUFFIX = " (";
    private static final String TIE_PREFIX_WITH_POT_NUMBER = "ties for side pot #";
    private static final String WIN_SUFFIX = ")";
    /**
     * Leading space, so the name before it ends at its index; the amount follows the "(".
     */
    private static final String WIN_SUMMARY_PREFIX = " collected (";
    private static final String SHOW_AND_WON = " and won (";
    private static final String RETURN_TO_TEXT = "returned to ";
    /**
     * Begins with a pipe, so it matches only where the rake follows that separator.
     */
    private static final String RAKE_PREFIX = "| Rake ";
    /**
     * One colon with no space, shorter than PSEUDO_PREFIX.
     */
    private static final String CHAT_PREFIX = ":";
    private static final String CHAT_OBSV_TEXT = " (Observer): ";
    /**
     * These are word fragments. Since each is shorter than the full wording, it still occurs
     * inside any line holding the full word or phrase.
     */
    private static final String USELESS_START1 = "xpired";
    private static final String USELESS_CONTAINS1 = " has returned";
    private static final String USELESS_CONTAINS2 = "joins the tabl";
    private static final String USELESS_CONTAINS3 = "has registered late for the tourname";
    private static final String USELESS_CONTAINS4 = " is feeling ";
    private static final String USELESS_CONTAINS5 = " has timed out";
    private static final String USELESS_CONTAINS6 = " has requested TIME";
    private static final String USELESS_CONTAINS7 = " seconds to reconnect";
    private static final String CHANGING_BLIND = "The blinds are now ";
    private static final String POT_CAPPED = " and is capped";

    /**
     * Non-ASCII letters are written as Unicode escapes, so the source stays ASCII while the
     * strings hold the accented characters.
     */
    private static final String IS_HAPPY = " ist fr\u00f6hlich";
    private static final String IS_ANGRY = " ist w\u00fctend";
    private static final String IS_CONFUSED = " ist verwirrt";
    /**
     * Two leading spaces, both part of the marker.
     */
    private static final String IS_NEUTRAL = "  Stimmung ist neutral";

    private static final String CONNECT_TEXT = "has reconnected";
    private static final String DECONNECT_TEXT = "has been disconnected";
    private static final String TANK_TEXT = "seconds left to act";
    private static final String SIT_IN_TEXT = "sits down";
    private static final String SIT_OUT_TEXT = "is sitting out";
    private static final String STAND_UP_TEXT = " stands up";
    /**
     * FINISH_PLACE_PREFIX and FINISH_PLACE_PREFIX2 hold the same text. The place number sits
     * between the prefix and a suffix, and " and " joins several entries.
     */
    private static final String FINISH_PLACE_PREFIX = " finished in ";
    private static final String FINISH_PLACE_PREFIX2 = " finished in ";
    private static final String FINISH_PLACE_SUFFIX = " ";
    private static final String FINISH_PLACE_SUFFIX2 = " place.";
    private static final String FINISH_PLACE_AND_MULTI = " and ";

    /**
     * Like every getter below, returns its constant directly, so repeated calls always give the
     * same object.
     */
    @Override
    public String getLIMIT_CASHGAME_PREFIX() {
        return LIMIT_CASHGAME_PREFIX;
    }

    @Override
    public int getLIMIT_CASHGAME_NUM_SUFFIX() {
        return LIMIT_CASHGAME_NUM_SUFFIX;
    }

    @Override
    public int getBUYIN_TOURNAMENT_LINE() {
        return BUYIN_TOURNAMENT_LINE;
    }


    @Override
    public String getDATE_SUFFIX() {
        return DATE_SUFFIX;
    }

    @Override
    public String getSEAT_PREFIX() {
        return SEAT_PREFIX;
    }

    @Override
    public String getSEAT_SUFFIX() {
        return SEAT_SUFFIX;
    }

    @Override
    public String getPSEUDO_PREFIX() {
        return PSEUDO_PREFIX;
    }

    @Override
    public String getSEAT_SUMMARY_PREFIX() {
        return SEAT_SUMMARY_PREFIX;
    }

    @Override
    public String getSEAT_SUMMARY_SUFFIX1() {
        return SEAT_SUMMARY_SUFFIX1;
    }

    @Override
    public String getSEAT_SUMMARY_SUFFIX2() {
        return SEAT_SUMMARY_SUFFIX2;
    }

    @Override
    public String getBUTTON_PREFIX1() {
        return BUTTON_PREFIX1;
    }

    @Override
    public String getSHOW_PREFIX1() {
        return SHOW_PREFIX1;
    }

    @Override
    public String getSHOW_PREFIX2() {
        return SHOW_PREFIX2;
    }

    @Override
    public String getDEALT_TO_TEXT() {
        return DEALT_TO_TEXT;
    }

    @Override
    public String getDEALT_TO_END_PSEUDO() {
        return DEALT_TO_END_PSEUDO;
    }

    @Override
    public String getMUCK_TEXT() {
        return MUCK_TEXT;
    }

    @Override
    public String getREALLY_MUCK_TEXT1() {
        return REALLY_MUCK_TEXT1;
    }

    @Override
    public String getWITH_TEXT() {
        return WITH_TEXT;
    }

    @Override
    public String getPREFLOP_TEXT() {
        return PREFLOP_TEXT;
    }

    @Override
    public String getFLOP_TEXT() {
        return FLOP_TEXT;
    }

    @Override
    public String getTURN_TEXT() {
        return TURN_TEXT;
    }

    @Override
    public String getRIVER_TEXT() {
        return RIVER_TEXT;
    }

    @Override
    public String getSHOWDOWN_TEXT() {
        return SHOWDOWN_TEXT;
    }

    @Override
    public String getSUMMARY_TEXT() {
        return SUMMARY_TEXT;
    }

    @Override
    public String getCHECK_TEXT() {
        return CHECK_TEXT;
    }

    @Override
    public String getFOLD_TEXT() {
        return FOLD_TEXT;
    }

    @Override
    public String getRAISE_TEXT() {
        return RAISE_TEXT;
    }

    @Override
    public String getCALL_TEXT() {
        return CALL_TEXT;
    }

    @Override
    public String getBET_TEXT() {
        return BET_TEXT;
    }

    @Override
    public String getPOST_ANTE_TEXT() {
        return POST_ANTE_TEXT;
    }

    @Override
    public String getPOST_SB_TEXT() {
        return POST_SB_TEXT;
    }

    @Override
    public String getPOST_BB_TEXT() {
        return POST_BB_TEXT;
    }

    @Override
    public String getAND_ALLIN_TEXT() {
        return AND_ALLIN_TEXT;
    }

    @Override
    public String getREBUY_CASH_GAME() {
        return REBUY_CASH_GAME;
    }

    @Override
    public String getUNCALLED_BET_TEXT() {
        return UNCALLED_BET_TEXT;
    }

    @Override
    public String getTOTAL_POT_PREFIX() {
        return TOTAL_POT_PREFIX;
    }

    @Override
    public String getTOTAL_POT_SUFFIX1() {
        return TOTAL_POT_SUFFIX1;
    }

    @Override
    public String getWIN_PREFIX() {
        return WIN_PREFIX;
    }

    @Override
    public String getTIE_PREFIX1() {
        return TIE_PREFIX1;
    }

    @Override
    public String getTIE_PREFIX2() {
        return TIE_PREFIX2;
    }

    @Override
    public String getTIE_PREFIX3() {
        return TIE_PREFIX3;
    }

    @Override
    public String getTIE_PREFIX4() {
        return TIE_PREFIX4;
    }

    @Override
    public String getTIE_PREFIX5() {
        return TIE_PREFIX5;
    }

    @Override
    public String getTIE_PREFIX_WITH_POT_NUMBER() {
        return TIE_PREFIX_WITH_POT_NUMBER;
    }

    @Override
    public String getWIN_SUFFIX() {
        return WIN_SUFFIX;
    }

    @Override
    public String getWIN_SUMMARY_PREFIX() {
        return WIN_SUMMARY_PREFIX;
    }

    @Override
    public String getSHOW_AND_WON() {
        return SHOW_AND_WON;
    }

    @Override
    public String getRETURN_TO_TEXT() {
        return RETURN_TO_TEXT;
    }

    @Override
    public String getRAKE_PREFIX() {
        return RAKE_PREFIX;
    }

    @Override
    public String getCHAT_PREFIX() {
        return CHAT_PREFIX;
    }

    @Override
    public String getCHAT_OBSV_TEXT() {
        return CHAT_OBSV_TEXT;
    }

    @Override
    public String getUSELESS_START1() {
        return USELESS_START1;
    }

    @Override
    public String getUSELESS_CONTAINS1() {
        return USELESS_CONTAINS1;
    }

    @Override
    public String getUSELESS_CONTAINS2() {
        return USELESS_CONTAINS2;
    }

    @Override
    public String getUSELESS_CONTAINS3() {
        return USELESS_CONTAINS3;
    }

    @Override
    public String getUSELESS_CONTAINS4() {
        return USELESS_CONTAINS4;
    }

    @Override
    public String getUSELESS_CONTAINS5() {
        return USELESS_CONTAINS5;
    }

    @Override
    public String getUSELESS_CONTAINS6() {
        return USELESS_CONTAINS6;
    }

    @Override
    public String getUSELESS_CONTAINS7() {
        return USELESS_CONTAINS7;
    }

    @Override
    public String getCONNECT_TEXT() {
        return CONNECT_TEXT;
    }

    @Override
    public String getDECONNECT_TEXT() {
        return DECONNECT_TEXT;
    }

    @Override
    public String getTANK_TEXT() {
        return TANK_TEXT;
    }

    @Override
    public String getSIT_IN_TEXT() {
        return SIT_IN_TEXT;
    }

    @Override
    public String getSIT_OUT_TEXT() {
        return SIT_OUT_TEXT;
    }

    @Override
    public String getSTAND_UP_TEXT() {
        return STAND_UP_TEXT;
    }

    @Override
    public String getFINISH_PLACE_PREFIX() {
        return FINISH_PLACE_PREFIX;
    }

    @Override
    public String getFINISH_PLACE_PREFIX2() {
        return FINISH_PLACE_PREFIX2;
    }

    @Override
    public String getFINISH_PLACE_SUFFIX() {
        return FINISH_PLACE_SUFFIX;
    }

    @Override
    public String getFINISH_PLACE_SUFFIX2() {
        return FINISH_PLACE_SUFFIX2;
    }

    @Override
    public String getFINISH_PLACE_AND_MULTI() {
        return FINISH_PLACE_AND_MULTI;
    }

    @Override
    public String getPOST_SOMETHING() {
        return POST_SOMETHING;
    }

    @Override
    public String getWIN_SECOND_POT_PREFIX() {
        return WIN_SECOND_POT_PREFIX;
    }

    @Override
    public String getWIN_SECOND_POT_PREFIX2() {
        return WIN_SECOND_POT_PREFIX2;
    }

    @Override
    public String getWIN_SECOND_POT_SUFFIX() {
        return WIN_SECOND_POT_SUFFIX;
    }

    @Override
    public String getTOURNAMENT_SUMMARY_PREFIX_1() {
        return TOURNAMENT_SUMMARY_PREFIX_1;
    }

    @Override
    public String getTOURNAMENT_SUMMARY_PREFIX_2() {
        return TOURNAMENT_SUMMARY_PREFIX_2;
    }

    @Override
    public String getBUYIN_TOURNAMENT_SUMMARY_PREFIX() {
        return BUYIN_TOURNAMENT_SUMMARY_PREFIX;
    }

    @Override
    public String getPRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX() {
        return PRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX;
    }

    @Override
    public String getNB_ENTRIES_SUMMARY_SUFFIX() {
        return NB_ENTRIES_SUMMARY_SUFFIX;
    }

    /**
     * The four mood getters return the escaped strings declared above.
     */
    @Override
    public String getIS_HAPPY() {
        return IS_HAPPY;
    }

    @Override
    public String getIS_ANGRY() {
        return IS_ANGRY;
    }

    @Override
    public String getIS_CONFUSED() {
        return IS_CONFUSED;
    }

    @Override
    public String getIS_NEUTRAL() {
        return IS_NEUTRAL;
    }

    @Override
    public String getPOT_CAPPED() {
        return POT_CAPPED;
    }

    /**
     * Returns SEAT_PREFIX2, not SEAT_PREFIX, even though both currently hold the same text.
     */
    @Override
    public String getSEAT_PREFIX_2() {
        return SEAT_PREFIX2;
    }

    @Override
    public String getCHANGING_BLIND() {
        return CHANGING_BLIND;
    }

    /**
     * Returns the whole notice sentence, not a prefix.
     */
    @Override
    public String getTOO_MUCH_PLAYER_SUMMARY() {
        return TOO_MUCH_PLAYER_SUMMARY;
    }

}
