package com.selnolin.x3.server.game.fulltilt.common;

import com.selnolin.x3.common.GlobalVariables;

/**
 * French text patterns for reading Full Tilt hand histories and tournament summaries. Accented
 * letters are written as Unicode escapes, which the compiler turns into the exact characters
 * whatever the source file encoding is.
 */
public class FullTiltConfigFrench implements FullTiltConfigSessionsManager, GlobalVariables {

	/*
	 * These constants are used to know how to analyze the Full Tilt sessions. It's how we track elements in the history that we need.
	 * They are specific to each language.
	 */
	
	private static final String LIMIT_CASHGAME_PREFIX = ": "; // Text before the limit of the game
	private static final int				LIMIT_CASHGAME_NUM_SUFFIX	= 1; // Index of the number group holding the limit in "Number1/Number2" (1 means Number2)
	private static final int				BUYIN_TOURNAMENT_LINE	= 0; // Line containing the Buy In details of the tournament
	/**
	 * SEAT_PREFIX, SEAT_PREFIX2 and SEAT_SUMMARY_PREFIX hold the same text, but they are separate
	 * constants. Editing one leaves the others unchanged.
	 */
	private static final String SEAT_PREFIX		= "Place "; // Seat prefix - French
	private static final String SEAT_PREFIX2		= "Place "; // French 2nd seat prefix
	/**
	 * The no-break space (U+00A0) is joined to ": " as a String, so this is string concatenation.
	 * If the right side were a char literal, Java would add the two code points as numbers
	 * instead.
	 */
	private static final String SEAT_SUFFIX 		= Character.toChars(160)[0]+": "; // Seat 7: - French (character 160 + ": ")
	private static final String PSEUDO_PREFIX 	= Character.toChars(160)[0]+": "; // Seat 7: - French (character 160 + ": ")
	private static final String TOURNAMENT_SUMMARY_PREFIX_1 = "R\u00e9sum\u00e9 du tournoi Full Tilt Poker"; // Start of the tournament section of the summary - French
	/**
	 * This value is TOURNAMENT_SUMMARY_PREFIX_1 followed by " .COM", so any line matching it also
	 * starts with PREFIX_1. Test this longer form first if the two cases must be told apart.
	 */
	private static final String TOURNAMENT_SUMMARY_PREFIX_2 = "R\u00e9sum\u00e9 du tournoi Full Tilt Poker .COM"; // Alternative start of the tournament section of the summary - French
	private static final String SEAT_SUMMARY_PREFIX		= "Place "; // Seat prefix for summary - French
	/**
	 * This is the same text as SEAT_SUFFIX and PSEUDO_PREFIX, built the same way from character
	 * 160.
	 */
	private static final String SEAT_SUMMARY_SUFFIX1 	= Character.toChars(160)[0]+": "; // Seat suffix for summary - Seat 7: - French (character 160 + ": ")
	/**
	 * Unlike SEAT_SUMMARY_SUFFIX1, both spaces here are ordinary spaces. The two suffixes differ
	 * only in that first character, so neither can be normalised to the other.
	 */
	private static final String SEAT_SUMMARY_SUFFIX2 	= " : "; // Seat suffix for summary, after the pseudo - French
	private static final String TOO_MUCH_PLAYER_SUMMARY = "Some player names are missing from this summary as the player list was not fully loaded. If you wish to include all the names in the summary, please first open the tournament lobby and wait for the full list of players to load.";
	private static final String BUTTON_PREFIX1 = "Le bouton est \u00e0 la place n\u00b0"; // Prefix before seat's number of the button
	private static final String SHOW_PREFIX1 	= "montre "; // When the player shows their cards - French
	private static final String SHOW_PREFIX2 	= "a montr\u00e9 "; // When the player has shown their cards - French
	/**
	 * The last character is U+00A0, the same no-break space as character 160 above, not an
	 * ordinary space. Replacing it with a normal space breaks the match on the dealt line.
	 */
	private static final String DEALT_TO_TEXT 	= "Donn\u00e9 \u00e0\u00a0"; //  Phrase used when a player gets cards (ends with character 160)
	private static final String DEALT_TO_END_PSEUDO = " ["; // Text right after the pseudo
	private static final String REALLY_MUCK_TEXT1 	= "cache"; //  Phrase used when a player really mucks card
	private static final String WITH_TEXT 	= " avec "; //   Common text used at a lot of place, with spaces surrounding it - French
	private static final String PREFLOP_TEXT 	= "*** CARTES FERM\u00c9ES ***"; // Start of the preflop section
	private static final String FLOP_TEXT 	= "*** FLOP ***";
	private static final String TURN_TEXT 	= "*** TURN ***";
	private static final String RIVER_TEXT 	= "*** RIVER ***";
	private static final String SHOWDOWN_TEXT 	= "*** ABATTAGE ***";
	private static final String SUMMARY_TEXT 	= "*** R\u00c9CAPITULATIF ***";
	private static final String CHECK_TEXT 		= "checke";
	private static final String FOLD_TEXT 	= "passe";
	private static final String RAISE_TEXT 	= "relance \u00e0 "; // The space at the end was deliberately added here, for convenance
	private static final String CALL_TEXT 	= "suit "; // The space at the end was deliberately added here, for convenance
	private static final String BET_TEXT 	= "mise "; // The space at the end was deliberately added here, for convenance
	private static final String POST_ANTE_TEXT 	= "fait un ante de "; // The part of the phrase that is constant for the "ante" blind - The constant part is up to and included the space
	private static final String POST_SB_TEXT 	= "petite blind de "; // The part of the phrase that is constant for the "small blind" blind - The constant part is up to and included the space
	private static final String POST_BB_TEXT 	= "grande blind de "; // The part of the phrase that is constant for the "big blind" blind - The constant part is up to and included the space
	private static final String POST_SOMETHING 	= "posts"; // Constant part for other posts
	private static final String AND_ALLIN_TEXT = " et est all-in";
	private static final String REBUY_CASH_GAME 	= "ajoute "; // The space at the end was deliberately added here, for convenance
	private static final String UNCALLED_BET_TEXT 	= "Mise non suivie de ";
	private static final String TOTAL_POT_PREFIX 	= "Total du pot ";
	private static final String TOTAL_POT_SUFFIX1 	= ".";
	/**
	 * The "(" at the end keeps this main-pot text distinct from WIN_SECOND_POT_PREFIX2 ("remporte
	 * le pot n°") and TIE_PREFIX1 ("remporte le pot parallèle ("). Without it, a startsWith or
	 * contains match on "remporte le pot " would also catch numbered and side-pot lines.
	 */
	private static final String WIN_PREFIX 		= "remporte le pot ("; // Pot that a player wins. The '(' was deliberately added here, for convenance
	private static final String TIE_PREFIX1 		= "remporte le pot parall\u00e8le ("; // Side pot that a player wins. The '(' was deliberately added here, for convenance
	private static final String TIE_PREFIX2 		= "remporte le pot principal ("; // Main pot that a player wins
	/**
	 * TIE_PREFIX3, TIE_PREFIX4 and TIE_PREFIX5 all begin with "est à égalité pour le pot ". Each
	 * is told apart by the word before "(": "parallèle", none, or "principal".
	 */
	private static final String TIE_PREFIX3 		= "est \u00e0 \u00e9galit\u00e9 pour le pot parall\u00e8le ("; // Side pot that a player shares because his hand is tied
	private static final String TIE_PREFIX4 		= "est \u00e0 \u00e9galit\u00e9 pour le pot ("; // Pot that a player shares because his hand is tied
	private static final String TIE_PREFIX5 		= "est \u00e0 \u00e9galit\u00e9 pour le pot principal ("; //  Main pot that a player shares because his hand is tied
	/**
	 * This side-pot prefix and TIE_PREFIX1 differ only after "parallèle ": "n°" for a numbered
	 * pot, "(" for an unnumbered one.
	 */
	private static final String WIN_SECOND_POT_PREFIX 	= "remporte le pot parall\u00e8le n\u00b0"; // Any pot won that is not the main pot
	private static final String WIN_SECOND_POT_PREFIX2 	= "remporte le pot n\u00b0"; // Any numbered pot won
	private static final String WIN_SECOND_POT_SUFFIX 	= " ("; // Any pot won that is not the main pot - French
	/**
	 * This shares "est à égalité pour le pot parallèle " with TIE_PREFIX3. Only the final "n°"
	 * versus "(" separates a numbered side pot from an unnumbered one, so keep both endings.
	 */
	private static final String TIE_PREFIX_WITH_POT_NUMBER 	= "est \u00e0 \u00e9galit\u00e9 pour le pot parall\u00e8le n\u00b0"; // Any pot shared because hand is tied that is not the main pot
	private static final String WIN_SUFFIX 		= ")";
	/**
	 * This ends with "(" like WIN_PREFIX, so the amount that follows is read up to WIN_SUFFIX in
	 * the same way.
	 */
	private static final String SHOW_AND_WON 		= " et a gagn\u00e9 ("; // Special case for "X showed and won"
	private static final String RETURN_TO_TEXT 		= "rendue \u00e0"; // Uncalled bet returned to a player
	private static final String RAKE_PREFIX 	= "| Commission "; // The | is used as a separator to look for the rake
	private static final String CHAT_PREFIX 	= ":";
	private static final String CHAT_OBSV_TEXT 	= " (Observateur): ";
	private static final String USELESS_START1 	= "Expiration du d\u00e9lai"; // Something about a time extension
	private static final String USELESS_CONTAINS1 	= " secondes pour parler"; // Also something about a time extension
	private static final String USELESS_CONTAINS2 	= "quitte la table"; 
	private static final String USELESS_CONTAINS3 	= "est revenu";
	private static final String USELESS_CONTAINS4 	= " is feeling "; 
	private static final String USELESS_CONTAINS5 	= " s'est enregistr\u00e9 tardivement pour le tournoi et les cartes lui seront distribu\u00e9es"; //  Late registration notice
	private static final String USELESS_CONTAINS6 	= " a demand\u00e9 du TEMPS";
	private static final String USELESS_CONTAINS7 	= " seconds to reconnect";
	private static final String CHANGING_BLIND 	= "The blinds are now "; // Blind level change message
	private static final String POT_CAPPED 		= " et est plafonn\u00e9"; // Used when the bet reaches the maximum allowed
	private static final String CONNECT_TEXT		= "s'est reconnect\u00e9";
	private static final String DECONNECT_TEXT	= "d\u00e9connect\u00e9";
	private static final String TANK_TEXT 	= " secondes pour se reconnecter";
	private static final String SIT_IN_TEXT 	= "s'assied";
	private static final String SIT_OUT_TEXT 	= "is sitting out";
	private static final String STAND_UP_TEXT 	= " se l\u00e8ve";
	private static final String IS_HAPPY 	= " est heureux";
	private static final String IS_ANGRY	= " est furieux";
	private static final String IS_CONFUSED 	= " est confus";
	private static final String IS_NEUTRAL 		= " est normal";
	private static final String FINISH_PLACE_PREFIX 	= " a termin\u00e9 \u00e0 la "; // Player finished first, seconds, third... to place 9.
	/**
	 * FINISH_PLACE_PREFIX and this value both start and end with a space, so the player name and
	 * the place are left outside the matched text.
	 */
	private static final String FINISH_PLACE_PREFIX2 	= " a fini \u00e0 la "; // Player finished first, seconds, third... to place 9. In French, summary don't show the same message as the hand ("termin\u00e9" and "fini", respectly)
	private static final String FINISH_PLACE_SUFFIX 	= " "; // Player finished first, seconds, third... to place 9.
	/**
	 * The summary form ends with " place.", whereas the hand form uses only a single space after
	 * the place.
	 */
	private static final String FINISH_PLACE_SUFFIX2 	= " place."; // Player finished first, seconds, third... to place 9.
	private static final String FINISH_PLACE_AND_MULTI 	= " et "; // Joins several finishing places

	
	/**
	 * Every getter below returns a fixed value. The class holds no state, so any instance gives
	 * the same answers.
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
		// This is returned as a literal rather than a constant. The spaces on both sides are part
		// of the separator.
		return " - ";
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
		return "";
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
		return "";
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
		// Summary-only texts are returned as literals. The trailing space after the colon is part
		// of this prefix, so what follows starts at the amount itself.
		return "Buy-In : ";
	}
	@Override
	public String getPRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX() {
		// Unlike the buy-in prefix, there is no space after the colon here. Text taken after this
		// prefix still starts with the space from the line.
		return "Dotation totale :";
	}
	@Override
	public String getNB_ENTRIES_SUMMARY_SUFFIX() {
		return " entr\u00e9e(s)";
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
	@Override
	public String getPOT_CAPPED() {
		return POT_CAPPED;
	}
	@Override
	public String getSEAT_PREFIX_2() {
		return SEAT_PREFIX2;
	}
	@Override
	public String getCHANGING_BLIND() {
		return CHANGING_BLIND;
	}
	@Override
	public String getTOO_MUCH_PLAYER_SUMMARY() {
		return TOO_MUCH_PLAYER_SUMMARY;
	}

}
