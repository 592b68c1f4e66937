/*
 * Declares as getters the fragments whose text differs between WinamaxConfig2010 and
 * WinamaxConfig2011, and inherits the fixed ones from WinamaxGlobalVariables, so a caller holding
 * this type reaches both without naming either class.
 */
package com.selnolin.x3.server.game.winamax.common;

public interface WinamaxVariables extends WinamaxGlobalVariables {

    public int getLIMIT_CASHGAME_NUM_PREFIX();

    public String getLIMIT_CASHGAME_PREFIX();

    public String getHAND_ID_PREFIX();

    public String getLEVEL_PREFIX();

    public String getLEVEL_SUFFIX();

    public String getCARDS_DEALT_SUFFIX();

    public String getDEALT_TO_END_PSEUDO();

    public String getMUCK_TEXT();

    public String getRAISE_TEXT();

    public String getTO_RAISE_TEXT();

    public String getPOST_ANTE_TEXT();

    public String getPOST_SB_TEXT_1();

    public String getPOST_BB_TEXT_1();

    public String getTOURNAMENT_NAME_PREFIX();

    public String getTOURNAMENT_NAME_SUFFIX();

}
