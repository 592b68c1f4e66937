/*
 * Declares one getter for each language-dependent fragment, plus two int values, that a
 * hand-history reader matches against. An implementation such as FullTiltConfigItalian must supply
 * every value. The grouping comments follow the order of a history: first line and seats, summary,
 * streets and actions, pots and wins, chat, skipped lines, moods and tournament places.
 */
package com.selnolin.x3.server.game.fulltilt.common;

/**
 * Getter names copy constant names in upper case. A new fragment therefore needs a getter here and
 * a matching method in each implementing class.
 */
public interface FullTiltConfigSessionsManager extends FullTiltVariables {
	
	// first line, cash game
	public String getLIMIT_CASHGAME_PREFIX();
	/**
	 * Returns an int, unlike most members here. The Italian implementation returns 2.
	 */
	public int getLIMIT_CASHGAME_NUM_SUFFIX();
	
	// index of the buy-in line, tournament
	public int getBUYIN_TOURNAMENT_LINE();
	
	public String getDATE_SUFFIX();
	
	public String getSEAT_PREFIX();
	/**
	 * Carries an underscore before 2, unlike SEAT_SUMMARY_SUFFIX1 and SUFFIX2.
	 */
	public String getSEAT_PREFIX_2();
	public String getSEAT_SUFFIX();

	public String getPSEUDO_PREFIX();
	
	// tournament summary
	public String getTOURNAMENT_SUMMARY_PREFIX_1();
	public String getTOURNAMENT_SUMMARY_PREFIX_2();
	public String getSEAT_SUMMARY_PREFIX();
	public String getSEAT_SUMMARY_SUFFIX1();
	public String getSEAT_SUMMARY_SUFFIX2();
	public String getPRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX();
	public String getNB_ENTRIES_SUMMARY_SUFFIX();
	public String getBUYIN_TOURNAMENT_SUMMARY_PREFIX();
	public String getTOO_MUCH_PLAYER_SUMMARY();
	
	// prefix and text
	public String getBUTTON_PREFIX1();

	public String getSHOW_PREFIX1();
	
	public String getSHOW_PREFIX2();
	
	public String getDEALT_TO_TEXT();
	
	public String getDEALT_TO_END_PSEUDO();
	
	public String getMUCK_TEXT();
	
	public String getREALLY_MUCK_TEXT1();
	
	public String getWITH_TEXT();

	public String getPREFLOP_TEXT();

	public String getFLOP_TEXT();

	public String getTURN_TEXT();

	public String getRIVER_TEXT();

	public String getSHOWDOWN_TEXT();

	public String getSUMMARY_TEXT();

	public String getCHECK_TEXT();

	public String getFOLD_TEXT();

	public String getRAISE_TEXT();

	public String getCALL_TEXT();
	
	public String getBET_TEXT();

	public String getPOST_ANTE_TEXT();

	public String getPOST_SB_TEXT();

	public String getPOST_BB_TEXT();
	
	public String getPOST_SOMETHING();

	public String getAND_ALLIN_TEXT();
	
	public String getREBUY_CASH_GAME();
	
	public String getUNCALLED_BET_TEXT();

	public String getTOTAL_POT_PREFIX();
	
	public String getTOTAL_POT_SUFFIX1();
	
	/**
	 * In the Italian implementation, each of these opens a parenthesis that WIN_SUFFIX closes
	 * around the amount.
	 */
	public String getWIN_PREFIX();
	
	public String getTIE_PREFIX1();
	
	public String getTIE_PREFIX2();

	public String getTIE_PREFIX3();

	public String getTIE_PREFIX4();

	public String getTIE_PREFIX5();
	
	public String getTIE_PREFIX_WITH_POT_NUMBER();
	
	public String getWIN_SUFFIX();
	
	public String getWIN_SUMMARY_PREFIX();

	public String getSHOW_AND_WON();
	
	public String getRETURN_TO_TEXT();

	public String getRAKE_PREFIX();
	
	public String getCHAT_PREFIX();
	
	public String getCHAT_OBSV_TEXT();
	
	/**
	 * There is one start text and seven contains texts, each with its own getter, so adding a skip
	 * pattern means adding a getter rather than a list entry.
	 */
	public String getUSELESS_START1();
	
	public String getUSELESS_CONTAINS1();
	
	public String getUSELESS_CONTAINS2();
	
	public String getUSELESS_CONTAINS3();
	
	public String getUSELESS_CONTAINS4();

	public String getUSELESS_CONTAINS5();
	
	public String getUSELESS_CONTAINS6();	
	
	public String getUSELESS_CONTAINS7();	
	
	public String getCHANGING_BLIND();
	
	public String getPOT_CAPPED();
	
	public String getIS_HAPPY();
	
	public String getIS_ANGRY();
	
	public String getIS_CONFUSED();	
	
	public String getIS_NEUTRAL();	
	
	public String getCONNECT_TEXT();
	
	public String getDECONNECT_TEXT();
	
	public String getTANK_TEXT();
	
	public String getSIT_IN_TEXT();
	
	public String getSIT_OUT_TEXT();
	
	public String getSTAND_UP_TEXT();
	
	/**
	 * The Italian implementation returns equal text for FINISH_PLACE_PREFIX and
	 * FINISH_PLACE_PREFIX2.
	 */
	public String getFINISH_PLACE_PREFIX();
	public String getFINISH_PLACE_PREFIX2();
	public String getFINISH_PLACE_SUFFIX();
	public String getFINISH_PLACE_SUFFIX2();
	public String getFINISH_PLACE_AND_MULTI();
	
	/**
	 * The numbered side-pot prefixes pair with WIN_SECOND_POT_SUFFIX, which the Italian
	 * implementation sets to " (" before the amount.
	 */
	public String getWIN_SECOND_POT_PREFIX();
	public String getWIN_SECOND_POT_PREFIX2();
	public String getWIN_SECOND_POT_SUFFIX();
}
