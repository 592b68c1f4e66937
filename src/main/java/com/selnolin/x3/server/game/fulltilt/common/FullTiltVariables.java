/*
 * Collects the constants shared by this site's hand-history import: the text encoding, one
 * configuration object per language, and markers and flags that do not depend on language, such as
 * game names, currency symbols, separators, line indexes and brackets. Implementing classes use
 * every name unqualified, alongside those inherited from GlobalVariables and ImportVariables.
 * Interface fields are implicitly public, static and final. So each configuration object is built
 * once, when the interface is initialized, and shared by all users.
 */
package com.selnolin.x3.server.game.fulltilt.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.game.common.ImportVariables;

public interface FullTiltVariables extends GlobalVariables, ImportVariables {

	/**
	 * Java's "UTF-16" decoder honours a leading byte-order mark and reads big-endian when no mark
	 * is present.
	 */
	public static final String charset = "UTF-16";

	/**
	 * Sharing a single object per language among all callers relies on each implementation holding
	 * no mutable state, as FullTiltConfigSpanish does by returning literals.
	 */
	public final FullTiltConfigSessionsManager configEnglish = new FullTiltConfigEnglish();
	public final FullTiltConfigSessionsManager configSpanish = new FullTiltConfigSpanish();
	public final FullTiltConfigSessionsManager configDeutsch = new FullTiltConfigDeutsch();
	public final FullTiltConfigSessionsManager configFrench = new FullTiltConfigFrench();
	public final FullTiltConfigSessionsManager configItalian = new FullTiltConfigItalian();
		
	/**
	 * Starts with the closing parenthesis, so it matches only where ", Entry " directly follows a
	 * ")".
	 */
	public static final String FILE_TEXT_OF_MULTI_ENTRIES = "), Entry ";
	public static final String TARGET_TOURNAMENT_SUMMARY = "Satellite to ";
	
	public static final String MIXED_HOLDEM_OMAHA_TEXT = "Mixed PLH/PLO";
	public static final String FIVE_CARDS_TEXT = "5 Card Draw";
	public static final String OMAHA_HIGH_LOW_TEXT = "Omaha H/L";
	public static final String RAZZ_TEXT = "Razz";
	public static final String STUD_TEXT = "Stud Hi";
	public static final String STUD_HIGH_LOW_TEXT = "Stud H/L";
	public static final String TRIPLE_DRAW_TEXT = "Triple Draw";
	
	public static final int LEVEL_LINE = 1;
	public static final int BLIND_MTT_NB_TIME_PREFIX_BIS = 0;

	public static final String FILTER_ENTETE_FICHIER = "Full Tilt Poker";

	/**
	 * Same ": Table " text as PREFIX_NAME_TABLE_SESSION_CASH and the Spanish
	 * getLIMIT_CASHGAME_PREFIX.
	 */
	public static final String CASHGAME_TEXT_FIRSTLINE = ": Table ";
	/**
	 * The " - " separator, spaces included, is also the value of LIMIT_TOURNAMENT_PREFIX,
	 * NUM_TABLE_SUFFIX, BLIND_MTT_PREFIX, BLIND_MTT_SUFFIX and SUFFIX_NAME_TABLE_SESSION_CASH.
	 */
	public static final String LIMIT_CASHGAME_SUFFIX = " - ";
	public static final String CASHGAME_SEPARATOR_BLINDS = "/";

	public static final String LIMIT_TOURNAMENT_PREFIX = " - ";
	public static final int LIMIT_TOURNAMENT_NB_PREFIX = 2;

	/**
	 * Tournament session markers are "(" and ")", whereas the cash-game ones below are "#" and
	 * ":", the same pair as HAND_ID_PREFIX and HAND_ID_SUFFIX.
	 */
	public static final String SESSION_ID_TOURNAMENT_LAST_PREFIX = "(";
	public static final String SESSION_ID_TOURNAMENT_SUFFIX = ")";
	public static final boolean SESSION_ID_TOURNAMENT_TRY_NEXT_ONE = true;

	public static final String SESSION_ID_CASHGAME_LAST_PREFIX = "#";
	public static final String SESSION_ID_CASHGAME_SUFFIX = ":";
	
	/**
	 * Spaces on both sides are part of the separator, so "10+1" written without spaces does not
	 * contain it.
	 */
	public static final String SEPARATOR_RAKE_BUYIN = " + ";
	
	public static final int BUYIN_TOURNAMENT_NM_PREFIX = 1;
	
	public static final int TOURNAMENT_NAME_LINE = 1;
	public static final String TOURNAMENT_NAME_PREFIX = ": ";
	public static final String TOURNAMENT_NAME_SUFFIX = "(";
	
	public static final String CASHGAME_NAME_PREFIX_SECONDLINE = "Table '";
	public static final String CASHGAME_NAME_SUFFIX = "'";

	public static final String NO_LIMIT_HOLDEM_TEXT = "No Limit Hold'em";
	public static final String POT_LIMIT_HOLDEM_TEXT = "Pot Limit Hold'em";
	public static final String LIMIT_HOLDEM_TEXT = "Limit Hold'em";
	public static final String POT_LIMIT_OMAHA_TEXT = "PL Omaha Hi";
	public static final String LIMIT_OMAHA_TEXT = "Limit Omaha";

	/**
	 * The euro sign is non-ASCII, so these sources must be compiled with an encoding that keeps
	 * it, or the constant will hold different text.
	 */
	public static final String EURO_TEXT1 = "€";
	public static final String DOLLAR_TEXT1 = "$";
	public static final String TOURNAMENT_TICKET = "Ticket";
	public static final String POINTS_TEXT1 = "FTP";
	/**
	 * The two play-money labels differ only by the plural "s" on their first two words.
	 */
	public static final String PLAY_MONEY_1 = "Jetons d'arg. fict.";
	public static final String PLAY_MONEY_2 = "Jeton d'arg. fict.";

	public static final String NUM_TABLE_PREFIX = ", Table ";
	public static final String NUM_TABLE_SUFFIX = " - ";
	public static final int NUM_TABLE_LIGNE = 1;
	public static final int NUM_TABLE_NB_PREFIX = 1;

	public static final String HAND_ID_PREFIX = "#";
	public static final String HAND_ID_SUFFIX = ":";

	public static final boolean DATE_ADD_20 = false;
	public static final int DATE_NB_SUFFIX_ONLY = 2;
	public static final int DATE_NB_PREFIX = 0;

	public static final boolean LEVEL_CHIFFRES_ROMAINS = false;
	
	public static final boolean BLIND_LOAD_WITH_SEPARATOR = true;
	
	public static final int BLIND_MTT_LINE = 1;
	public static final String BLIND_MTT_PREFIX = " - ";
	public static final String BLIND_MTT_SUFFIX = " - ";
	public static final String ANTE_MTT_PREFIX = "Ante ";
	public static final String BLIND_MTT_SEPARATOR = "/";

	/**
	 * PSEUDO_SUFFIX and CHIPS_PREFIX are both " (", and the card and community bracket pairs below
	 * are likewise identical.
	 */
	public static final String PSEUDO_SUFFIX = " (";
	public static final String CHIPS_PREFIX = " (";
	public static final String CHIPS_SUFFIX = ")";

	public static final String END_PSEUDO1 = " ";

	public static final String CARDS_COMMUNITY_PREFIX = "[";
	public static final String CARDS_COMMUNITY_SUFFIX = "]";
	public static final String CARDS_PREFIX = "[";
	public static final String CARDS_SUFFIX = "]";

	/**
	 * Every street header returned by the Spanish config begins with this "*** " text.
	 */
	public static final String STEP_PREFIX1 = "*** ";
	
	public static final String SESSION_ID_SUMMARY_LAST_PREFIX = " (";
	public static final String SESSION_ID_SUMMARY_SUFFIX = ")";
	
	public static final String REBUY_TOURNAMENT_SUMMARY_PREFIX = "Rebuy: ";
	public static final String ADDON_TOURNAMENT_SUMMARY_PREFIX = "Add-On: ";
	
	/**
	 * The rebuy and add-on count prefixes are the same " performed " text, and only their suffixes
	 * tell the two apart.
	 */
	public static final String NB_REBUY_TOURNAMENT_SUMMARY_PREFIX = " performed ";
	public static final String NB_REBUY_TOURNAMENT_SUMMARY_SUFFIX = " Rebuy";
	public static final String NB_ADDON_TOURNAMENT_SUMMARY_PREFIX = " performed ";
	public static final String NB_ADDON_TOURNAMENT_SUMMARY_SUFFIX = " Add-On";
	
	/**
	 * Same table-name markers as CASHGAME_TEXT_FIRSTLINE and LIMIT_CASHGAME_SUFFIX above.
	 */
	public static final int NUM_LINE_NAME_TABLE_CASH = 1;
	public static final String PREFIX_NAME_TABLE_SESSION_CASH = ": Table ";
	public static final String SUFFIX_NAME_TABLE_SESSION_CASH = " - ";
}
