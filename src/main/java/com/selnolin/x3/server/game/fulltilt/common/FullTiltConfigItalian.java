/*
 * Supplies the Italian-language text fragments that a hand-history reader matches against lines:
 * seat labels, street markers, action verbs, pot and win wording, tournament summary text, chat
 * markers and lines to skip. The class has no instance fields. Every getter returns one private
 * static final constant, fixed at class load and never null, so an instance carries no state and
 * callers may share one. Code typed against FullTiltConfigSessionsManager reaches all of these
 * values through that interface, which this class implements in full. Spacing inside each constant
 * is part of the text, so any edit changes what a search for it matches.
 */
package com.selnolin.x3.server.game.fulltilt.common;

import com.selnolin.x3.common.GlobalVariables;

public class FullTiltConfigItalian implements FullTiltConfigSessionsManager, GlobalVariables {
	
	private final static String LIMIT_CASHGAME_PREFIX = ": Table ";
	/**
	 * An int, not a text fragment. The interface places it in its first-line cash-game group, next
	 * to LIMIT_CASHGAME_PREFIX.
	 */
	private final static int LIMIT_CASHGAME_NUM_SUFFIX = 2;
	/**
	 * The interface describes this as the index of the buy-in line in a tournament history. If
	 * indices count from zero, 1 is the second line.
	 */
	private final static int BUYIN_TOURNAMENT_LINE = 1;

	/**
	 * The spaces belong to the separator, so a search for " - " does not hit a bare dash inside a
	 * word such as "a-b".
	 */
	private final static String DATE_SUFFIX = " - ";
	
	
	private final static String SEAT_PREFIX = "Posto ";
	/**
	 * The interface exposes this through getSEAT_PREFIX_2, with an underscore that the field name
	 * lacks.
	 */
	private final static String SEAT_PREFIX2 = "Il posto ";
	private final static String SEAT_SUFFIX = ": ";
	/**
	 * Holds the same text as SEAT_SUFFIX and both SEAT_SUMMARY_SUFFIX constants. Each has its own
	 * getter, so an implementation may set them apart, while this one keeps them equal.
	 */
	private final static String PSEUDO_PREFIX = ": ";
	
	// tournament summary
	private final static String TOURNAMENT_SUMMARY_PREFIX_1 = "Riepilogo torneo Full Tilt Poker ";
	/**
	 * Identical to TOURNAMENT_SUMMARY_PREFIX_1, so both getters match the same heading.
	 */
	private final static String TOURNAMENT_SUMMARY_PREFIX_2 = "Riepilogo torneo Full Tilt Poker ";
	private final static String SEAT_SUMMARY_PREFIX = "Seat ";
	private final static String SEAT_SUMMARY_SUFFIX1 = ": ";
	private final static String SEAT_SUMMARY_SUFFIX2 = ": ";
	private final static String BUYIN_TOURNAMENT_SUMMARY_PREFIX = "Buy-In: ";
	private final static String PRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX = "Montepremi totale: ";
	/**
	 * The leading space means the entry count comes just before it, as in "120 partecipazioni".
	 */
	private final static String NB_ENTRIES_SUMMARY_SUFFIX = " partecipazioni";
	/**
	 * A whole sentence rather than a fragment, so it only matches when the full wording agrees
	 * character for character.
	 */
	private final static String TOO_MUCH_PLAYER_SUMMARY = "Some player names are missing from this summary as the player list was not fully loaded. If you wish to include all the names in the summary, please first open the tournament lobby and wait for the full list of players to load.";
	
	// preflop and autres
	private final static String BUTTON_PREFIX1 = "Il bottone è al posto n. ";
	private final static String SHOW_PREFIX1 = "mostra ";
	/**
	 * Both show forms end with a space, so whatever follows begins right at the end of the match.
	 */
	private final static String SHOW_PREFIX2 = "ha mostrato ";
	private final static String DEALT_TO_TEXT = "Dato a ";
	/**
	 * In a line such as "Dato a Mario [Ah Kd]", the text between DEALT_TO_TEXT and this value is
	 * "Mario".
	 */
	private final static String DEALT_TO_END_PSEUDO = " [";
	private final static String MUCK_TEXT = "nasconde la mano";
	/**
	 * The leading space means it only matches after a separate word, not inside one.
	 */
	private final static String REALLY_MUCK_TEXT1 = " mucked";
	private final static String WITH_TEXT = " con "; 

	/**
	 * FLOP, TURN and RIVER markers end with a space, while the PREFLOP, SHOWDOWN and SUMMARY
	 * markers do not. A line tested against a marker must therefore keep that exact spacing.
	 */
	private final static String PREFLOP_TEXT = "*** CARTE COPERTE ***";
	private final static String FLOP_TEXT = "*** FLOP *** ";
	private final static String TURN_TEXT = "*** TURN *** ";
	private final static String RIVER_TEXT = "*** RIVER *** ";
	private final static String SHOWDOWN_TEXT = "*** SHOW DOWN ***";
	private final static String SUMMARY_TEXT = "*** RIEPILOGO ***";
	
	// ACTION TEXT
	private final static String CHECK_TEXT = "fa check";
	private final static String FOLD_TEXT = "passa";
	private final static String RAISE_TEXT = "rilancia fino a ";
	private final static String CALL_TEXT = "vede ";
	private final static String BET_TEXT = "punta ";
	
	/**
	 * The ante and blind texts combine with POST_SOMETHING. For example, "mette il buio di 10"
	 * contains both "mette " and "il buio di ", with "10" after the second.
	 */
	private final static String POST_ANTE_TEXT = "ante di ";
	private final static String POST_SB_TEXT = "il buio di ";
	private final static String POST_BB_TEXT = "un controbuio di ";
	private final static String POST_SOMETHING = "mette ";
	/**
	 * The leading space means it attaches to the end of the preceding text.
	 */
	private final static String AND_ALLIN_TEXT = " ed è all in"; 
	private final static String REBUY_CASH_GAME = "aggiunge ";
	
	private final static String UNCALLED_BET_TEXT = "La puntata non è stata vista da ";
	
	// winning text
	private final static String TOTAL_POT_PREFIX = "Totale piatto ";
	/**
	 * A single space, which is also the separator inside TOTAL_POT_PREFIX itself.
	 */
	private final static String TOTAL_POT_SUFFIX1 = " ";
	/**
	 * Each win and tie prefix ends with an opening parenthesis that WIN_SUFFIX closes, so "vince
	 * il piatto (150)" leaves "150" between them. None of these six texts contains another, so the
	 * order in which they are tried does not change which one a line hits.
	 */
	private final static String WIN_PREFIX = "vince il piatto (";
	private final static String TIE_PREFIX1 = "vince il piatto secondario (";
	private final static String TIE_PREFIX2= "vince il piatto principale (";
	private final static String TIE_PREFIX3= "divide il piatto secondario (";
	private final static String TIE_PREFIX4= "divide il piatto (";
	private final static String TIE_PREFIX5= "divide il piatto principale (";
	
	/**
	 * WIN_SECOND_POT_PREFIX and WIN_SECOND_POT_PREFIX2 hold equal text. In "vince il piatto
	 * secondario n. 2 (80)", "2" lies between the prefix and WIN_SECOND_POT_SUFFIX, and "80" lies
	 * between that suffix and WIN_SUFFIX. The text differs from TIE_PREFIX1 after "secondario", so
	 * neither one matches the other's lines.
	 */
	private final static String WIN_SECOND_POT_PREFIX= "vince il piatto secondario n. ";
	private final static String WIN_SECOND_POT_PREFIX2= "vince il piatto secondario n. ";
	private final static String WIN_SECOND_POT_SUFFIX= " (";
	
	private final static String TIE_PREFIX_WITH_POT_NUMBER = "ties for side pot #";
	private final static String WIN_SUFFIX = ")";
	
	private final static String WIN_SUMMARY_PREFIX = " collected ("; // start with 1 space
	private final static String SHOW_AND_WON = " ha accumulato (";
	
	/**
	 * Begins with a period and a space, so it only matches right after the end of a preceding
	 * sentence.
	 */
	private final static String RETURN_TO_TEXT = ". Restituita a ";
	
	/**
	 * Begins with a pipe, so it matches a segment that comes after that separator on a line.
	 */
	private final static String RAKE_PREFIX = "| Rake ";
	
	/**
	 * A bare colon, which also appears in SEAT_SUFFIX and PSEUDO_PREFIX. A colon alone therefore
	 * cannot tell a chat line from a seat line.
	 */
	private final static String CHAT_PREFIX = ":";
	private final static String CHAT_OBSV_TEXT = " (Observer): ";
	
	// now all useless lines, useless_start mean start with, each is an indexOf
	private final static String USELESS_START1 = "xpired"; // start 
	private final static String USELESS_CONTAINS1 = " è tornato"; 
	private final static String USELESS_CONTAINS2 = "joins the tabl"; 
	private final static String USELESS_CONTAINS3 = "has registered late for the tourname"; 
	private final static String USELESS_CONTAINS4 = " is feeling ";
	private final static String USELESS_CONTAINS5 = "Tempo scaduto per ";
	private final static String USELESS_CONTAINS6 = " ha richiesto TEMPO";
	private final static String USELESS_CONTAINS7 = " seconds to reconnect";

	// specialist text
	private final static String CHANGING_BLIND = "The blinds are now ";
	
	/**
	 * The leading space means it only matches directly after preceding text.
	 */
	private final static String POT_CAPPED = " et est plafonné";
	
	
	// mood
	private final static String IS_HAPPY = " è felice";
	/**
	 * Like IS_HAPPY, each mood text begins with a space, so it only matches after another word.
	 */
	private final static String IS_ANGRY = " è arrabbiato";
	private final static String IS_CONFUSED = " è confuso";
	private final static String IS_NEUTRAL = " Stimmung ist neutral";
	
	private final static String CONNECT_TEXT = "has reconnected";
	private final static String DECONNECT_TEXT = "has been disconnected";
	/**
	 * TANK_TEXT and STAND_UP_TEXT begin with a space, while SIT_IN_TEXT and SIT_OUT_TEXT do not.
	 * The seconds count sits before TANK_TEXT, as in "30 secondi per agire".
	 */
	private final static String TANK_TEXT = " secondi per agire";
	private final static String SIT_IN_TEXT = "si siede";
	private final static String SIT_OUT_TEXT = "effettua un sitting out";
	private final static String STAND_UP_TEXT = " si alza";
	
	// tournament
	private final static String FINISH_PLACE_PREFIX = " terminato al ";
	/**
	 * Same text as FINISH_PLACE_PREFIX. In " terminato al 3 posto", "3" lies between this prefix
	 * and FINISH_PLACE_SUFFIX2.
	 */
	private final static String FINISH_PLACE_PREFIX2 = " terminato al ";
	private final static String FINISH_PLACE_SUFFIX = " ";
	private final static String FINISH_PLACE_SUFFIX2 = " posto";
	private final static String FINISH_PLACE_AND_MULTI = " e ";

	
	/**
	 * Every getter below returns its constant as is, with no formatting, lookup or copying.
	 */
	public String getLIMIT_CASHGAME_PREFIX() {
		return LIMIT_CASHGAME_PREFIX;
	}

	public int getLIMIT_CASHGAME_NUM_SUFFIX() {
		return LIMIT_CASHGAME_NUM_SUFFIX;
	}
	
	public int getBUYIN_TOURNAMENT_LINE() {
		return BUYIN_TOURNAMENT_LINE;
	}

	public String getDATE_SUFFIX() {
		return DATE_SUFFIX;
	}

	public String getSEAT_PREFIX() {
		return SEAT_PREFIX;
	}

	public String getSEAT_SUFFIX() {
		return SEAT_SUFFIX;
	}
	
	public String getPSEUDO_PREFIX() {
		return PSEUDO_PREFIX;
	}
	
	public String getSEAT_SUMMARY_PREFIX() {
		return SEAT_SUMMARY_PREFIX;
	}
	
	public String getSEAT_SUMMARY_SUFFIX1() {
		return SEAT_SUMMARY_SUFFIX1;
	}
	
	public String getSEAT_SUMMARY_SUFFIX2() {
		return SEAT_SUMMARY_SUFFIX2;
	}
	
	public String getBUTTON_PREFIX1() {
		return BUTTON_PREFIX1;
	}
	
	public String getSHOW_PREFIX1() {
		return SHOW_PREFIX1;
	}
	
	public String getSHOW_PREFIX2() {
		return SHOW_PREFIX2;
	}
	
	public String getDEALT_TO_TEXT() {
		return DEALT_TO_TEXT;
	}
	
	public String getDEALT_TO_END_PSEUDO() {
		return DEALT_TO_END_PSEUDO;
	}
	
	public String getMUCK_TEXT() {
		return MUCK_TEXT;
	}
	
	public String getREALLY_MUCK_TEXT1() {
		return REALLY_MUCK_TEXT1;
	}
	
	public String getWITH_TEXT() {
		return WITH_TEXT;
	}

	public String getPREFLOP_TEXT() {
		return PREFLOP_TEXT;
	}

	public String getFLOP_TEXT() {
		return FLOP_TEXT;
	}

	public String getTURN_TEXT() {
		return TURN_TEXT;
	}

	public String getRIVER_TEXT() {
		return RIVER_TEXT;
	}

	public String getSHOWDOWN_TEXT() {
		return SHOWDOWN_TEXT;
	}

	public String getSUMMARY_TEXT() {
		return SUMMARY_TEXT;
	}

	public String getCHECK_TEXT() {
		return CHECK_TEXT;
	}

	public String getFOLD_TEXT() {
		return FOLD_TEXT;
	}

	public String getRAISE_TEXT() {
		return RAISE_TEXT;
	}

	public String getCALL_TEXT() {
		return CALL_TEXT;
	}
	
	public String getBET_TEXT() {
		return BET_TEXT;
	}

	public String getPOST_ANTE_TEXT() {
		return POST_ANTE_TEXT;
	}

	public String getPOST_SB_TEXT() {
		return POST_SB_TEXT;
	}

	public String getPOST_BB_TEXT() {
		return POST_BB_TEXT;
	}

	public String getAND_ALLIN_TEXT() {
		return AND_ALLIN_TEXT;
	}
	
	public String getREBUY_CASH_GAME() {
		return REBUY_CASH_GAME;
	}
	
	public String getUNCALLED_BET_TEXT() {
		return UNCALLED_BET_TEXT;
	}

	public String getTOTAL_POT_PREFIX() {
		return TOTAL_POT_PREFIX;
	}
	
	public String getTOTAL_POT_SUFFIX1() {
		return TOTAL_POT_SUFFIX1;
	}
	
	public String getWIN_PREFIX() {
		return WIN_PREFIX;
	}
	
	public String getTIE_PREFIX1() {
		return TIE_PREFIX1;
	}
	
	public String getTIE_PREFIX2() {
		return TIE_PREFIX2;
	}
	
	public String getTIE_PREFIX3() {
		return TIE_PREFIX3;
	}
	
	public String getTIE_PREFIX4() {
		return TIE_PREFIX4;
	}
	
	public String getTIE_PREFIX5() {
		return TIE_PREFIX5;
	}
	
	public String getTIE_PREFIX_WITH_POT_NUMBER() {
		return TIE_PREFIX_WITH_POT_NUMBER;
	}
	
	public String getWIN_SUFFIX() {
		return WIN_SUFFIX;
	}
	
	public String getWIN_SUMMARY_PREFIX() {
		return WIN_SUMMARY_PREFIX;
	}
	
	public String getSHOW_AND_WON() {
		return SHOW_AND_WON;
	}

	public String getRETURN_TO_TEXT() {
		return RETURN_TO_TEXT;
	}

	public String getRAKE_PREFIX() {
		return RAKE_PREFIX;
	}
	
	public String getCHAT_PREFIX() {
		return CHAT_PREFIX;
	}
	
	public String getCHAT_OBSV_TEXT() {
		return CHAT_OBSV_TEXT;
	}
	
	public String getUSELESS_START1() {
		return USELESS_START1;
	}
	
	public String getUSELESS_CONTAINS1() {
		return USELESS_CONTAINS1;
	}

	public String getUSELESS_CONTAINS2() {
		return USELESS_CONTAINS2;
	}

	public String getUSELESS_CONTAINS3() {
		return USELESS_CONTAINS3;
	}

	public String getUSELESS_CONTAINS4() {
		return USELESS_CONTAINS4;
	}

	public String getUSELESS_CONTAINS5() {
		return USELESS_CONTAINS5;
	}

	public String getUSELESS_CONTAINS6() {
		return USELESS_CONTAINS6;
	}	
	
	public String getUSELESS_CONTAINS7() {
		return USELESS_CONTAINS7;
	}	
	
	public String getCONNECT_TEXT() {
		return CONNECT_TEXT;
	}
	
	public String getDECONNECT_TEXT() {
		return DECONNECT_TEXT;
	}
	
	public String getTANK_TEXT() {
		return TANK_TEXT;
	}
	
	public String getSIT_IN_TEXT() {
		return SIT_IN_TEXT;
	}
	
	public String getSIT_OUT_TEXT() {
		return SIT_OUT_TEXT;
	}
	
	public String getSTAND_UP_TEXT() {
		return STAND_UP_TEXT;
	}
	
	public String getFINISH_PLACE_PREFIX() {
		return FINISH_PLACE_PREFIX;
	}

	public String getFINISH_PLACE_PREFIX2() {
		return FINISH_PLACE_PREFIX2;
	}
	
	public String getFINISH_PLACE_SUFFIX() {
		return FINISH_PLACE_SUFFIX;
	}
	
	public String getFINISH_PLACE_SUFFIX2() {
		return FINISH_PLACE_SUFFIX2;
	}

	public String getFINISH_PLACE_AND_MULTI() {
		return FINISH_PLACE_AND_MULTI;
	}
	
	public String getPOST_SOMETHING() {
		return POST_SOMETHING;
	}

	public String getWIN_SECOND_POT_PREFIX() {
		return WIN_SECOND_POT_PREFIX;
	}
	
	public String getWIN_SECOND_POT_PREFIX2() {
		return WIN_SECOND_POT_PREFIX2;
	}
	
	public String getWIN_SECOND_POT_SUFFIX() {
		return WIN_SECOND_POT_SUFFIX;
	}
	
	public String getTOURNAMENT_SUMMARY_PREFIX_1() {
		return TOURNAMENT_SUMMARY_PREFIX_1;
	}

	public String getTOURNAMENT_SUMMARY_PREFIX_2() {
		return TOURNAMENT_SUMMARY_PREFIX_2;
	}
	
	public String getBUYIN_TOURNAMENT_SUMMARY_PREFIX() {
		return BUYIN_TOURNAMENT_SUMMARY_PREFIX;
	}
	
	public String getPRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX() {
		return PRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX;
	}
	
	public String getNB_ENTRIES_SUMMARY_SUFFIX() {
		return NB_ENTRIES_SUMMARY_SUFFIX;
	}
	
	public String getIS_HAPPY() {
		return IS_HAPPY;
	}

	public String getIS_ANGRY() {
		return IS_ANGRY;
	}

	public String getIS_CONFUSED() {
		return IS_CONFUSED;
	}
	
	public String getIS_NEUTRAL() {
		return IS_NEUTRAL;
	}

	public String getPOT_CAPPED() {
		return POT_CAPPED;
	}

	/**
	 * The getter name has an underscore before 2 that the field SEAT_PREFIX2 lacks. The interface
	 * declares it under this getter name.
	 */
	public String getSEAT_PREFIX_2() {
		return SEAT_PREFIX2;
	}

	public String getCHANGING_BLIND() {
		return CHANGING_BLIND;
	}

	public String getTOO_MUCH_PLAYER_SUMMARY() {
		return TOO_MUCH_PLAYER_SUMMARY;
	}
	
}
