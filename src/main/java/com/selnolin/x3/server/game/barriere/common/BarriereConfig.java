/*
 * Declares getters for hand-history text markers that differ between format versions.
 * BarriereConfigV3 and BarriereConfigV4 each supply one set of values.
 */
package com.selnolin.x3.server.game.barriere.common;

public interface BarriereConfig extends BarriereVariables {
	String getSEAT_PREFIX();
	String getRETURN_TO_TEXT();
	
	String getTOURNAMENT_TEXT_FIRSTLINE_1();
	String getTOURNAMENT_TEXT_FIRSTLINE_2();
	
	String getSESSION_ID_TOURNAMENT_PREFIX_1();
	String getSESSION_ID_TOURNAMENT_PREFIX_2();
	
	String getLIMIT_TOURNAMENT_PREFIX();
	String getBLIND_MTT_PREFIX();
	String getNUM_TABLE_SUFFIX();
	String getNUM_TABLE_PREFIX();
}
