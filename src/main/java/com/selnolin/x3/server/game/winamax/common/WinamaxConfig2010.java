/*
 * Supplies one set of text fragments (prefixes, suffixes and action words) through the
 * WinamaxVariables getters, so code holding that interface can read them without naming this
 * class. Every field is a private static final constant and every getter returns one unchanged, so
 * instances carry no state. Fragments that are the same in every format come from the inherited
 * WinamaxGlobalVariables constants instead.
 */
package com.selnolin.x3.server.game.winamax.common;

import com.selnolin.x3.common.GlobalVariables;

public class WinamaxConfig2010 implements WinamaxVariables, GlobalVariables {

    /**
     * Paired with LIMIT_CASHGAME_PREFIX: this class uses 1 with ": " where WinamaxConfig2011 uses
     * 3 with " - ", so both values must be read from the same object.
     */
    private static final int LIMIT_CASHGAME_NUM_PREFIX = 1;
    private static final String LIMIT_CASHGAME_PREFIX = ": ";

    private static final String HAND_ID_PREFIX = " #";

    private static final String LEVEL_PREFIX = "";
    private static final String LEVEL_SUFFIX = "";
    private static final String CARDS_DEALT_SUFFIX = "";
    private static final String DEALT_TO_END_PSEUDO = " ";
    private static final String MUCK_TEXT = "mucks hand";

    /**
     * Already ends in "to ", unlike WinamaxConfig2011's "raises " and the shared RAISE_2010.
     */
    private static final String RAISE_TEXT = "raises to ";
    private static final String TO_RAISE_TEXT = " to ";

    private static final String POST_ANTE_TEXT = "posts ante";

    /**
     * Same text as the shared POST_SB_TEXT_2, and POST_BB_TEXT_1 equals POST_BB_TEXT_2.
     */
    private static final String POST_SB_TEXT_1 = "posts sb";
    private static final String POST_BB_TEXT_1 = "posts bb";

    private static final String TOURNAMENT_NAME_PREFIX = "Table: '";
    private static final String TOURNAMENT_NAME_SUFFIX = "(";


    public int getLIMIT_CASHGAME_NUM_PREFIX() {
        return LIMIT_CASHGAME_NUM_PREFIX;
    }

    public String getLIMIT_CASHGAME_PREFIX() {
        return LIMIT_CASHGAME_PREFIX;
    }

    public String getHAND_ID_PREFIX() {
        return HAND_ID_PREFIX;
    }

    public String getLEVEL_PREFIX() {
        return LEVEL_PREFIX;
    }

    public String getLEVEL_SUFFIX() {
        return LEVEL_SUFFIX;
    }

    public String getCARDS_DEALT_SUFFIX() {
        return CARDS_DEALT_SUFFIX;
    }

    public String getDEALT_TO_END_PSEUDO() {
        return DEALT_TO_END_PSEUDO;
    }

    public String getMUCK_TEXT() {
        return MUCK_TEXT;
    }

    public String getRAISE_TEXT() {
        return RAISE_TEXT;
    }

    public String getTO_RAISE_TEXT() {
        return TO_RAISE_TEXT;
    }

    public String getPOST_ANTE_TEXT() {
        return POST_ANTE_TEXT;
    }

    public String getPOST_SB_TEXT_1() {
        return POST_SB_TEXT_1;
    }

    public String getPOST_BB_TEXT_1() {
        return POST_BB_TEXT_1;
    }

    public String getTOURNAMENT_NAME_PREFIX() {
        return TOURNAMENT_NAME_PREFIX;
    }

    public String getTOURNAMENT_NAME_SUFFIX() {
        return TOURNAMENT_NAME_SUFFIX;
    }

}
