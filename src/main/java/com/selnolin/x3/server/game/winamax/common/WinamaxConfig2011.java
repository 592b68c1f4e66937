/*
 * Provides the second set of text fragments behind the WinamaxVariables getters, in the same shape
 * as WinamaxConfig2010: private static final constants, each returned unchanged, with no instance
 * state. Its fragments are longer and spelled out, for example "posts small blind " where the
 * other class has "posts sb". It also has a muck text that the interface does not declare, so that
 * text is reachable only through this concrete type.
 */
package com.selnolin.x3.server.game.winamax.common;

import com.selnolin.x3.common.GlobalVariables;

public class WinamaxConfig2011 implements WinamaxVariables, GlobalVariables {

    /**
     * 3 paired with " - " here, against 1 with ": " in WinamaxConfig2010.
     */
    private static final int LIMIT_CASHGAME_NUM_PREFIX = 3;
    private static final String LIMIT_CASHGAME_PREFIX = " - ";

    private static final String HAND_ID_PREFIX = "- HandId: #";

    private static final String LEVEL_PREFIX = "level: ";
    private static final String LEVEL_SUFFIX = " - HandId";
    private static final String CARDS_DEALT_SUFFIX = "]";
    private static final String DEALT_TO_END_PSEUDO = " [";
    private static final String MUCK_TEXT = " does not show cards.";
    /**
     * This private field hides the inherited WinamaxGlobalVariables.REALLY_MUCK_TEXT ("mucks
     * hand"), so inside this class the simple name means " mucks".
     */
    private static final String REALLY_MUCK_TEXT = " mucks";

    private static final String RAISE_TEXT = "raises ";
    private static final String TO_RAISE_TEXT = " to ";

    private static final String POST_ANTE_TEXT = "posts ante ";

    private static final String POST_SB_TEXT_1 = "posts small blind ";
    private static final String POST_BB_TEXT_1 = "posts big blind ";

    private static final String TOURNAMENT_NAME_PREFIX = "Tournament \"";
    private static final String TOURNAMENT_NAME_SUFFIX = "\"";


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

    /**
     * Returns the same field as getREALLY_MUCK_TEXT; WinamaxVariables declares neither, so a
     * caller needs a WinamaxConfig2011 reference to use them.
     */
    public String getREALLY_MUCK() {
        return REALLY_MUCK_TEXT;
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

    public String getREALLY_MUCK_TEXT() {
        return REALLY_MUCK_TEXT;
    }
}
