/*
 * Supplies the version-3 values of the format-dependent markers, and each getter returns its own
 * private constant. Compared with BarriereConfigV4, the return-to text and both pairs of
 * tournament prefixes are identical. The seat, limit, blind and table markers differ.
 */
package com.selnolin.x3.server.game.barriere.common;

public class BarriereConfigV3 implements BarriereConfig {

	// ********************************************
	//							CHANGES V3
	//
	private static final String SEAT_PREFIX = "Seat ";  //$NON-NLS-1$
	
	private static final String RETURN_TO_TEXT = " returned to ";  //$NON-NLS-1$
	
	private static final String TOURNAMENT_TEXT_FIRSTLINE_1 = " Tourney ID: #";  //$NON-NLS-1$
	private static final String TOURNAMENT_TEXT_FIRSTLINE_2 = " Tournament #"; //$NON-NLS-1$
	
	/**
	 * Same strings as the two FIRSTLINE markers above. Callers get identical text from either
	 * getter pair.
	 */
	private static final String SESSION_ID_TOURNAMENT_PREFIX_1 = " Tourney ID: #"; //$NON-NLS-1$
	private static final String SESSION_ID_TOURNAMENT_PREFIX_2 = " Tournament #"; //$NON-NLS-1$
	
	/**
	 * ", " here replaces V4's "Handed" as the text before the tournament limit.
	 */
	private static final String LIMIT_TOURNAMENT_PREFIX = ", ";  //$NON-NLS-1$
	
	private static final String BLIND_MTT_PREFIX = " - ";  //$NON-NLS-1$
	
	private static final String NUM_TABLE_SUFFIX = " - ";  //$NON-NLS-1$

	/**
	 * Together with NUM_TABLE_SUFFIX this brackets the table number. For " - Table 3 - ", the text
	 * between the prefix and the suffix is "3".
	 */
	private static final String NUM_TABLE_PREFIX = " - Table ";  //$NON-NLS-1$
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
