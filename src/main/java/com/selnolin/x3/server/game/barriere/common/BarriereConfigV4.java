/*
 * Supplies the version-4 values of the format-dependent markers, and each getter returns its own
 * private constant. The tournament first-line and session-id prefixes and the return-to text match
 * BarriereConfigV3. The seat, limit, blind and table markers change.
 */
package com.selnolin.x3.server.game.barriere.common;

public class BarriereConfigV4 implements BarriereConfig {

	// ********************************************
	//							CHANGES V4
	//
	private static final String SEAT_PREFIX = "Seat #";  //$NON-NLS-1$
	
	private static final String RETURN_TO_TEXT = " returned to ";  //$NON-NLS-1$
	
	private static final String TOURNAMENT_TEXT_FIRSTLINE_1 = " Tourney ID: #"; //$NON-NLS-1$
	private static final String TOURNAMENT_TEXT_FIRSTLINE_2 = " Tournament #"; //$NON-NLS-1$
	
	private static final String SESSION_ID_TOURNAMENT_PREFIX_1 = " Tourney ID: #"; //$NON-NLS-1$
	private static final String SESSION_ID_TOURNAMENT_PREFIX_2 = " Tournament #"; //$NON-NLS-1$
	
	/**
	 * "Handed" also appears inside TEXT_VERSION_4 (" Handed ") in BarriereVariables.
	 */
	private static final String LIMIT_TOURNAMENT_PREFIX = "Handed"; //$NON-NLS-1$
	
	private static final String BLIND_MTT_PREFIX = ": "; //$NON-NLS-1$
	
	/**
	 * The table number ends at " - Level " rather than at V3's " - ". For "Table 3 - Level ", the
	 * text between NUM_TABLE_PREFIX and this suffix is "3".
	 */
	private static final String NUM_TABLE_SUFFIX = " - Level "; //$NON-NLS-1$
	
	/**
	 * Drops V3's leading " - ", so this prefix matches from "Table " onward.
	 */
	private static final String NUM_TABLE_PREFIX = "Table "; //$NON-NLS-1$
	// ********************************************
	
	@Override
	public String getSEAT_PREFIX() {
		return SEAT_PREFIX;
	}

	@Override
	public String getRETURN_TO_TEXT() {
		return RETURN_TO_TEXT;
	}

	@Override
	public String getTOURNAMENT_TEXT_FIRSTLINE_1() {
		return TOURNAMENT_TEXT_FIRSTLINE_1;
	}

	@Override
	public String getTOURNAMENT_TEXT_FIRSTLINE_2() {
		return TOURNAMENT_TEXT_FIRSTLINE_2;
	}

	@Override
	public String getSESSION_ID_TOURNAMENT_PREFIX_1() {
		return SESSION_ID_TOURNAMENT_PREFIX_1;
	}

	@Override
	public String getSESSION_ID_TOURNAMENT_PREFIX_2() {
		return SESSION_ID_TOURNAMENT_PREFIX_2;
	}

	@Override
	public String getLIMIT_TOURNAMENT_PREFIX() {
		return LIMIT_TOURNAMENT_PREFIX;
	}

	@Override
	public String getBLIND_MTT_PREFIX() {
		return BLIND_MTT_PREFIX;
	}

	@Override
	public String getNUM_TABLE_SUFFIX() {
		return NUM_TABLE_SUFFIX;
	}

	@Override
	public String getNUM_TABLE_PREFIX() {
		return NUM_TABLE_PREFIX;
	}

}
