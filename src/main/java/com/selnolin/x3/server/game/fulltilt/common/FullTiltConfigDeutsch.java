/*
 * Holds fixed text markers for Full Tilt hand histories and tournament summaries, mostly German
 * with some English, plus two integer settings, and hands each one out through a getter required
 * by FullTiltConfigSessionsManager. All fields are private static final constants, so every
 * instance returns the same values and nothing changes after class loading. Each getter takes no
 * input and returns its matching constant unchanged, so callers may use them in any order and as
 * often as they like.
 */
package com.selnolin.x3.server.game.fulltilt.common;

import com.selnolin.x3.common.GlobalVariables;

/**
 * Text markers used to parse German Full Tilt hand histories and tournament summaries.
 */
@SuppressWarnings("DuplicateStringLiteralInspection")
public class FullTiltConfigDeutsch
        implements FullTiltConfigSessionsManager, GlobalVariables {
    /**
     * English wording: the leading colon and trailing space belong to the value, so a match on it
     * spans eight characters.
     */
    private static final String LIMIT_CASHGAME_PREFIX = ": Table ";
    /**
     * Integer setting rather than text; nothing in this class reads it, and
     * getLIMIT_CASHGAME_NUM_SUFFIX passes it out unchanged.
     */
    private static final int LIMIT_CASHGAME_NUM_SUFFIX = 2;
    /**
     * Integer setting that only getBUYIN_TOURNAMENT_LINE passes out; this class does no arithmetic
     * with it.
     */
    private static final int BUYIN_TOURNAMENT_LINE = 1;
    /**
     * Three characters, a hyphen with one space on each side.
     */
    private static final String DATE_SUFFIX = " - ";

    /**
     * Six characters including the trailing space; SEAT_PREFIX2 holds the identical text, so
     * getSEAT_PREFIX and getSEAT_PREFIX_2 return equal strings.
     */
    private static final String SEAT_PREFIX = "Platz ";
    private static final String SEAT_PREFIX2 = "Platz ";
    /**
     * SEAT_SUFFIX and PSEUDO_PREFIX hold the same two characters, a colon followed by a space.
     */
    private static final String SEAT_SUFFIX = ": ";
    private static final String PSEUDO_PREFIX = ": ";
    /**
     * The separator in this German header is an en dash, not a hyphen, so text written with a
     * plain hyphen does not equal it.
     */
    private static final String TOURNAMENT_SUMMARY_PREFIX_1 = "Full Tilt Poker-Turnier – Zusammenfassung";
    /**
     * English header kept next to the German one; each is exposed through its own getter.
     */
    private static final String TOURNAMENT_SUMMARY_PREFIX_2 = "Full Tilt Poker Tournament Summary";
    /**
     * English word, whereas SEAT_PREFIX uses the German word for the same idea.
     */
    private static final String SEAT_SUMMARY_PREFIX = "Seat ";
    /**
     * Both summary suffixes hold the same colon-and-space value.
     */
    private static final String SEAT_SUMMARY_SUFFIX1 = ": ";
    private static final String SEAT_SUMMARY_SUFFIX2 = ": ";
    private static final String BUYIN_TOURNAMENT_SUMMARY_PREFIX = "Buy-In: ";
    private static final String PRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX = "Gesamtpreispool: ";
    /**
     * Starts with a space and contains a non-ASCII letter, so it equals input text only when that
     * text was decoded to the same characters.
     */
    private static final String NB_ENTRIES_SUMMARY_SUFFIX = " Plätze";
    /**
     * A full English sentence, so only text carrying the whole notice word for word can equal it.
     */
    private static final String TOO_MUCH_PLAYER_SUMMARY = "Some player names are missing from this summary as the player list was not fully loaded. If you wish to include all the names in the summary, please first open the tournament lobby and wait for the full list of players to load.";
    /**
     * Worked length: this marker is 34 characters, so text following it in a line starts 34
     * characters after where the marker begins.
     */
    private static final String BUTTON_PREFIX1 = "Der Button befindet sich an Platz ";
    private static final String SHOW_PREFIX1 = "zeigt ";
    private static final String SHOW_PREFIX2 = "showed ";
    /**
     * Eleven characters including the umlaut and the trailing space; DEALT_TO_END_PSEUDO is the
     * two characters space and opening bracket.
     */
    private static final String DEALT_TO_TEXT = "Karten für ";
    private static final String DEALT_TO_END_PSEUDO = " [";
    /**
     * German phrase; REALLY_MUCK_TEXT1 below is English and starts with a space.
     */
    private static final String MUCK_TEXT = "legt verdeckt ab";
    private static final String REALLY_MUCK_TEXT1 = " mucked";
    private static final String WITH_TEXT = " mit ";
    /**
     * FLOP_TEXT, TURN_TEXT and RIVER_TEXT end with a space while this header, SHOWDOWN_TEXT and
     * SUMMARY_TEXT do not.
     */
    private static final String PREFLOP_TEXT = "*** HOLE-KARTEN ***";
    private static final String FLOP_TEXT = "*** FLOP *** ";
    private static final String TURN_TEXT = "*** TURN *** ";
    private static final String RIVER_TEXT = "*** RIVER *** ";
    private static final String SHOWDOWN_TEXT = "*** SHOWDOWN ***";
    private static final String SUMMARY_TEXT = "*** ZUSAMMENFASSUNG ***";
    /**
     * Single German verb with no surrounding spaces.
     */
    private static final String CHECK_TEXT = "schiebt";
    private static final String FOLD_TEXT = "passt";
    private static final String RAISE_TEXT = "erhöht auf ";
    private static final String CALL_TEXT = "geht mit bei ";
    /**
     * SIT_OUT_TEXT begins with these same six characters, so any text containing SIT_OUT_TEXT also
     * contains this value.
     */
    private static final String BET_TEXT = "setzt ";
    /**
     * English word with a trailing space, unlike the German blind markers below that end in a
     * space after the German word for "of".
     */
    private static final String POST_ANTE_TEXT = "antes ";
    private static final String POST_SB_TEXT = "Small Blind von ";
    private static final String POST_BB_TEXT = "Big Blind von ";
    /**
     * Leading space, so it matches only when a space separates it from the preceding text.
     */
    private static final String AND_ALLIN_TEXT = " und ist All-In";
    /**
     * English verb with a trailing space.
     */
    private static final String REBUY_CASH_GAME = "adds ";
    /**
     * Holds the same text as RETURN_TO_TEXT, so the two getters return equal strings.
     */
    private static final String UNCALLED_BET_TEXT = "geht zurück an ";
    /**
     * Eleven characters; TOTAL_POT_SUFFIX1 is a single space.
     */
    private static final String TOTAL_POT_PREFIX = "Gesamt-Pot ";
    private static final String TOTAL_POT_SUFFIX1 = " ";
    /**
     * Seventeen characters ending in an opening parenthesis; WIN_SUFFIX supplies the closing one.
     */
    private static final String WIN_PREFIX = "gewinnt den Pot (";
    /**
     * Shares its first 22 characters with WIN_SECOND_POT_PREFIX; both are 23 long and differ only
     * in the last character, parenthesis here and number sign there.
     */
    private static final String TIE_PREFIX1 = "gewinnt den Neben-Pot (";
    private static final String TIE_PREFIX2 = "gewinnt den Haupt-Pot (";
    /**
     * Likewise differs from TIE_PREFIX_WITH_POT_NUMBER only in the final character.
     */
    private static final String TIE_PREFIX3 = "teilt sich den Neben-Pot (";
    private static final String TIE_PREFIX4 = "teilt sich den Pot (";
    private static final String TIE_PREFIX5 = "teilt sich den Haupt-Pot (";
    /**
     * WIN_SECOND_POT_PREFIX2 holds the same text; WIN_SECOND_POT_SUFFIX is space plus opening
     * parenthesis.
     */
    private static final String WIN_SECOND_POT_PREFIX = "gewinnt den Neben-Pot #";
    private static final String WIN_SECOND_POT_PREFIX2 = "gewinnt den Neben-Pot #";
    private static final String WIN_SECOND_POT_SUFFIX = " (";
    private static final String TIE_PREFIX_WITH_POT_NUMBER = "teilt sich den Neben-Pot #";
    private static final String WIN_SUFFIX = ")";

    /**
     * English text with a leading space, ending in an opening parenthesis like the German win
     * markers.
     */
    private static final String WIN_SUMMARY_PREFIX = " collected (";
    private static final String SHOW_AND_WON = " and won (";

    private static final String RETURN_TO_TEXT = "geht zurück an ";
    /**
     * Starts with a vertical bar and a space.
     */
    private static final String RAKE_PREFIX = "| Rake ";

    /**
     * A single colon, which also appears inside SEAT_SUFFIX, PSEUDO_PREFIX and CHAT_OBSV_TEXT.
     */
    private static final String CHAT_PREFIX = ":";
    /**
     * Leading space and English wording.
     */
    private static final String CHAT_OBSV_TEXT = " (Observer): ";

    /**
     * The USELESS values mix German and English; USELESS_CONTAINS2 and USELESS_CONTAINS3 end
     * partway through a word.
     */
    private static final String USELESS_START1 = "xpired";
    private static final String USELESS_CONTAINS1 = " ist wieder da";
    private static final String USELESS_CONTAINS2 = "joins the tabl";
    private static final String USELESS_CONTAINS3 = "has registered late for the tourname";
    private static final String USELESS_CONTAINS4 = " is feeling ";
    private static final String USELESS_CONTAINS5 = " hat die Zeit überschritten";
    private static final String USELESS_CONTAINS6 = " hat um BEDENKZEIT gebeten";
    private static final String USELESS_CONTAINS7 = " seconds to reconnect";
    /**
     * English sentence start with a trailing space.
     */
    private static final String CHANGING_BLIND = "The blinds are now ";
    /**
     * French wording, unlike the German mood texts that follow.
     */
    private static final String POT_CAPPED = " et est plafonné";
    /**
     * IS_HAPPY, IS_ANGRY and IS_CONFUSED share the leading " ist " form, while IS_NEUTRAL does
     * not.
     */
    private static final String IS_HAPPY = " ist fröhlich";
    private static final String IS_ANGRY = " ist wütend";
    private static final String IS_CONFUSED = " ist verwirrt";
    private static final String IS_NEUTRAL = " Stimmung ist neutral";
    /**
     * Neither connection text has a leading space.
     */
    private static final String CONNECT_TEXT = "hat die Verbindung wiederhergestellt";
    private static final String DECONNECT_TEXT = "wurde unterbrochen";
    /**
     * Leading space before the number-free German phrase.
     */
    private static final String TANK_TEXT = " Sekunden zum Handeln";
    private static final String SIT_IN_TEXT = "nimmt Platz";
    private static final String SIT_OUT_TEXT = "setzt aus";
    /**
     * English, with a leading space.
     */
    private static final String STAND_UP_TEXT = " stands up";
    /**
     * FINISH_PLACE_PREFIX is nine characters and FINISH_PLACE_PREFIX2 ten; both start with the
     * same eight.
     */
    private static final String FINISH_PLACE_PREFIX = " hat den ";
    private static final String FINISH_PLACE_PREFIX2 = " hat deni ";
    /**
     * A single period; FINISH_PLACE_SUFFIX2 starts with a space before its period.
     */
    private static final String FINISH_PLACE_SUFFIX = ".";
    private static final String FINISH_PLACE_SUFFIX2 = " . Platz belegt";
    /**
     * German conjunction with spaces on both sides.
     */
    private static final String FINISH_PLACE_AND_MULTI = " und ";
    /**
     * English word with no surrounding spaces.
     */
    private static final String POST_SOMETHING = "posts";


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

    /**
     * Returns the three-character separator.
     */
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



    /**
     * Returns the marker that differs from TIE_PREFIX3 only in its last character.
     */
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


    /**
     * Returns the same text as getUNCALLED_BET_TEXT.
     */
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


    /**
     * Returns the same text as getWIN_SECOND_POT_PREFIX2.
     */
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

    /**
     * Returns the German header; getTOURNAMENT_SUMMARY_PREFIX_2 returns the English one.
     */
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

    /**
     * Returns the French-worded constant.
     */
    @Override
    public String getPOT_CAPPED() {
        return POT_CAPPED;
    }

    /**
     * The getter name has an underscore before the 2 that the field name lacks; it returns
     * SEAT_PREFIX2, equal in value to SEAT_PREFIX.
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
     * Returns the full English notice, the longest constant in the class.
     */
    @Override
    public String getTOO_MUCH_PLAYER_SUMMARY() {
        return TOO_MUCH_PLAYER_SUMMARY;
    }




}
