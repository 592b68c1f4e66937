/*
 * Supplies the Spanish-language marker strings for hand histories and tournament summaries: seat
 * lines, street headers, player actions, blinds, pot results, chat, connection notices and
 * finishing places. Each getter overrides the per-language config interface and returns a fixed
 * literal, so an instance holds no mutable state. That lets one shared instance, such as the one
 * held in FullTiltVariables, serve every caller. Because Java interns string literals, each call
 * returns the same String object. Every value is case- and space-sensitive, and several getters
 * return identical text, so editing one of them leaves its twin unchanged.
 */
package com.selnolin.x3.server.game.fulltilt.common;

import com.selnolin.x3.common.GlobalVariables;

/**
 * No constructor is declared, so the implicit no-argument one is what FullTiltVariables calls to
 * build its shared instance.
 */
public class FullTiltConfigSpanish implements FullTiltConfigSessionsManager,
		GlobalVariables {

	/**
	 * Each private constant below holds the same text as the getter of matching name, but every
	 * getter returns its own literal, so a marker's returned value changes only where its getter
	 * is edited.
	 */
	private static final String LIMIT_CASHGAME_PREFIX = ": Table ";
	private static final int LIMIT_CASHGAME_NUM_SUFFIX = 2;
	private static final int BUYIN_TOURNAMENT_LINE = 1;
	private static final String DATE_SUFFIX = " - ";
	private static final String SEAT_PREFIX = "Asiento ";
	private static final String SEAT_PREFIX2 = "Asiento ";
	private static final String SEAT_SUFFIX = ": ";
	private static final String PSEUDO_PREFIX = ": ";
	private static final String TOURNAMENT_SUMMARY_PREFIX_1 = "Resumen de torneo Full Tilt Poker";
	private static final String TOURNAMENT_SUMMARY_PREFIX_2 = "Resumen de torneo Full Tilt Poker";
	private static final String SEAT_SUMMARY_PREFIX = "Seat ";
	private static final String SEAT_SUMMARY_SUFFIX1 = ": ";
	private static final String SEAT_SUMMARY_SUFFIX2 = ": ";
	private static final String BUYIN_TOURNAMENT_SUMMARY_PREFIX = "Buy-In: ";
	private static final String PRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX = "Total de premios: ";
	private static final String NB_ENTRIES_SUMMARY_SUFFIX = " Entradas";
	private static final String TOO_MUCH_PLAYER_SUMMARY = "Some player names are missing from this summary as the player list was not fully loaded. If you wish to include all the names in the summary, please first open the tournament lobby and wait for the full list of players to load.";
	private static final String BUTTON_PREFIX1 = "El botón está en el asiento nº ";
	private static final String SHOW_PREFIX1 = "muestra ";
	private static final String SHOW_PREFIX2 = "showed ";
	private static final String DEALT_TO_TEXT = "Jugado a ";
	private static final String DEALT_TO_END_PSEUDO = " [";
	private static final String MUCK_TEXT = "mucks";
	private static final String REALLY_MUCK_TEXT1 = "no muestra";
	private static final String WITH_TEXT = " con ";
	private static final String PREFLOP_TEXT = "*** CARTAS TAPADAS ***";
	private static final String FLOP_TEXT = "*** FLOP *** ";
	private static final String TURN_TEXT = "*** TURN *** ";
	private static final String RIVER_TEXT = "*** RIVER *** ";
	private static final String SHOWDOWN_TEXT = "*** SHOWDOWN ***";
	private static final String SUMMARY_TEXT = "*** RESUMEN ***";
	private static final String CHECK_TEXT = "pasa";
	private static final String FOLD_TEXT = "no va";
	private static final String RAISE_TEXT = "sube a ";
	private static final String CALL_TEXT = "va con ";
	private static final String BET_TEXT = "apuesta ";
	private static final String POST_ANTE_TEXT = "pone un ante de ";
	private static final String POST_SB_TEXT = "ciega pequeña de ";
	private static final String POST_BB_TEXT = "ciega grande de ";
	private static final String POST_SOMETHING = "ciega ";
	private static final String AND_ALLIN_TEXT = ", y se juega todo";
	private static final String REBUY_CASH_GAME = "adds ";
	private static final String UNCALLED_BET_TEXT = "Apuesta no aceptada de ";
	private static final String TOTAL_POT_PREFIX = "Total bote ";
	private static final String TOTAL_POT_SUFFIX1 = " ";
	private static final String WIN_PREFIX = "gana el bote (";
	private static final String TIE_PREFIX1 = "gana el bote secundario (";
	private static final String TIE_PREFIX2 = "gana el bote principal (";
	private static final String TIE_PREFIX3 = "empata por el bote secundario (";
	private static final String TIE_PREFIX4 = "empata por el bote (";
	private static final String TIE_PREFIX5 = "empata por el bote principal (";
	private static final String WIN_SECOND_POT_PREFIX = "gana el bote secundario nº ";
	private static final String WIN_SECOND_POT_PREFIX2 = "gana el bote secundario nº ";
	private static final String WIN_SECOND_POT_SUFFIX = " (";
	private static final String TIE_PREFIX_WITH_POT_NUMBER = "empata por el bote secundario nº";
	private static final String WIN_SUFFIX = ")";
	private static final String WIN_SUMMARY_PREFIX = " acumulado (";
	private static final String SHOW_AND_WON = " y ganó (";
	private static final String RETURN_TO_TEXT = "devuelta a ";
	private static final String RAKE_PREFIX = "| Comisión ";
	private static final String CHAT_PREFIX = ":";
	private static final String CHAT_OBSV_TEXT = " (Observer): ";
	private static final String USELESS_START1 = "xpired";
	private static final String USELESS_CONTAINS1 = " ha vuelto";
	private static final String USELESS_CONTAINS2 = "joins the table";
	private static final String USELESS_CONTAINS3 = "has registered late for the tourname";
	private static final String USELESS_CONTAINS4 = " is feeling ";
	private static final String USELESS_CONTAINS5 = " ha agotado su tiempo";
	private static final String USELESS_CONTAINS6 = " ha pedido TIEMPO";
	private static final String USELESS_CONTAINS7 = " seconds to reconnect";
	private static final String CHANGING_BLIND = "The blinds are now ";
	private static final String POT_CAPPED = " et est plafonné";
	private static final String IS_HAPPY = " se siente contento";
	private static final String IS_ANGRY = " ist wütend";
	private static final String IS_CONFUSED = " ist verwirrt";
	private static final String IS_NEUTRAL = "  Stimmung ist neutral";
	private static final String CONNECT_TEXT = "se ha reconectado";
	private static final String DECONNECT_TEXT = "ha sido desconectado";
	private static final String TANK_TEXT = "segundos para actuar";
	private static final String SIT_IN_TEXT = "se sienta";
	private static final String SIT_OUT_TEXT = "esta fuera de juego";
	private static final String STAND_UP_TEXT = " se levanta";
	private static final String FINISH_PLACE_PREFIX = " finalizó en ";
	private static final String FINISH_PLACE_PREFIX2 = " finalizó en ";
	private static final String FINISH_PLACE_SUFFIX = " ";
	private static final String FINISH_PLACE_SUFFIX2 = " lugar.";
	private static final String FINISH_PLACE_AND_MULTI = " y ";

	/**
	 * Both the leading colon and the trailing space are part of the value;
	 * FullTiltVariables.CASHGAME_TEXT_FIRSTLINE and PREFIX_NAME_TABLE_SESSION_CASH hold the same
	 * ": Table " text.
	 */
	@Override
	public String getLIMIT_CASHGAME_PREFIX() {
		return ": Table ";
	}

	@Override
	public int getLIMIT_CASHGAME_NUM_SUFFIX() {
		return 2;
	}

	@Override
	public int getBUYIN_TOURNAMENT_LINE() {
		return 1;
	}

	@Override
	public String getDATE_SUFFIX() {
		return " - ";
	}

	/**
	 * The trailing space is part of the marker, so "Asiento 3: " begins with it while "Asiento3"
	 * does not; getSEAT_PREFIX_2 returns the same text.
	 */
	@Override
	public String getSEAT_PREFIX() {
		return "Asiento ";
	}

	@Override
	public String getSEAT_SUFFIX() {
		return ": ";
	}

	@Override
	public String getPSEUDO_PREFIX() {
		return ": ";
	}

	/**
	 * Unlike getSEAT_PREFIX, this returns English wording, so a line starting "Asiento " does not
	 * start with it.
	 */
	@Override
	public String getSEAT_SUMMARY_PREFIX() {
		return "Seat ";
	}

	/**
	 * Both summary seat suffixes return ": ", the same text as getSEAT_SUFFIX and
	 * getPSEUDO_PREFIX.
	 */
	@Override
	public String getSEAT_SUMMARY_SUFFIX1() {
		return ": ";
	}
	
	@Override
	public String getSEAT_SUMMARY_SUFFIX2() {
		return ": ";
	}

	/**
	 * The value ends in "nº " with a space, so in "El botón está en el asiento nº 4" the text
	 * after the marker is exactly "4".
	 */
	@Override
	public String getBUTTON_PREFIX1() {
		return "El botón está en el asiento nº ";
	}

	@Override
	public String getSHOW_PREFIX1() {
		return "muestra ";
	}

	/**
	 * English wording, returned beside the Spanish "muestra " of getSHOW_PREFIX1.
	 */
	@Override
	public String getSHOW_PREFIX2() {
		return "showed ";
	}

	/**
	 * Pairs with getDEALT_TO_END_PSEUDO: in "Jugado a Ana [Ah Kd]" the text between "Jugado a "
	 * and " [" is "Ana".
	 */
	@Override
	public String getDEALT_TO_TEXT() {
		return "Jugado a ";
	}

	@Override
	public String getDEALT_TO_END_PSEUDO() {
		return " [";
	}

	@Override
	public String getMUCK_TEXT() {
		return "mucks";
	}

	@Override
	public String getREALLY_MUCK_TEXT1() {
		return "no muestra";
	}

	@Override
	public String getWITH_TEXT() {
		return " con ";
	}

	/**
	 * The flop, turn and river headers end with a space after the closing asterisks, while the
	 * preflop, showdown and summary headers do not. A header carrying that trailing space is not
	 * found at the very end of a line.
	 */
	@Override
	public String getPREFLOP_TEXT() {
		return "*** CARTAS TAPADAS ***";
	}

	@Override
	public String getFLOP_TEXT() {
		return "*** FLOP *** ";
	}

	@Override
	public String getTURN_TEXT() {
		return "*** TURN *** ";
	}

	@Override
	public String getRIVER_TEXT() {
		return "*** RIVER *** ";
	}

	@Override
	public String getSHOWDOWN_TEXT() {
		return "*** SHOWDOWN ***";
	}

	@Override
	public String getSUMMARY_TEXT() {
		return "*** RESUMEN ***";
	}

	/**
	 * Check and fold markers carry no surrounding spaces, so they also occur inside longer text
	 * containing the same letters.
	 */
	@Override
	public String getCHECK_TEXT() {
		return "pasa";
	}

	@Override
	public String getFOLD_TEXT() {
		return "no va";
	}

	/**
	 * Raise, call and bet markers end with a space, so in "sube a 600" the text right after the
	 * marker is "600".
	 */
	@Override
	public String getRAISE_TEXT() {
		return "sube a ";
	}

	@Override
	public String getCALL_TEXT() {
		return "va con ";
	}

	@Override
	public String getBET_TEXT() {
		return "apuesta ";
	}

	@Override
	public String getPOST_ANTE_TEXT() {
		return "pone un ante de ";
	}

	/**
	 * Both blind markers start with the "ciega " returned by getPOST_SOMETHING, so any text
	 * containing either of them also contains that shorter marker.
	 */
	@Override
	public String getPOST_SB_TEXT() {
		return "ciega pequeña de ";
	}

	@Override
	public String getPOST_BB_TEXT() {
		return "ciega grande de ";
	}

	/**
	 * Starts with a comma, so it matches only where the comma directly follows the preceding
	 * amount or word.
	 */
	@Override
	public String getAND_ALLIN_TEXT() {
		return ", y se juega todo";
	}

	@Override
	public String getREBUY_CASH_GAME() {
		return "adds ";
	}

	@Override
	public String getUNCALLED_BET_TEXT() {
		return "Apuesta no aceptada de ";
	}

	@Override
	public String getTOTAL_POT_PREFIX() {
		return "Total bote ";
	}

	@Override
	public String getTOTAL_POT_SUFFIX1() {
		return " ";
	}

	/**
	 * The opening parenthesis is included; with the ")" from getWIN_SUFFIX, the text enclosed in
	 * "gana el bote (1.200)" is "1.200".
	 */
	@Override
	public String getWIN_PREFIX() {
		return "gana el bote (";
	}
	
	/**
	 * Although named as ties, TIE_PREFIX1 and TIE_PREFIX2 return win wording for the side and main
	 * pots. Only TIE_PREFIX3 to TIE_PREFIX5 and the numbered variant use "empata".
	 */
	@Override
	public String getTIE_PREFIX1() {
		return "gana el bote secundario (";
	}

	@Override
	public String getTIE_PREFIX2() {
		return "gana el bote principal (";
	}
	
	@Override
	public String getTIE_PREFIX3() {
		return "empata por el bote secundario (";
	}
	
	@Override
	public String getTIE_PREFIX4() {
		return "empata por el bote (";
	}
	
	@Override
	public String getTIE_PREFIX5() {
		return "empata por el bote principal (";
	}
	
	/**
	 * There is no space after "nº", unlike getWIN_SECOND_POT_PREFIX. As a result, in "empata por
	 * el bote secundario nº 2 (" the text following the marker starts with a space.
	 */
	@Override
	public String getTIE_PREFIX_WITH_POT_NUMBER() {
		return "empata por el bote secundario nº";
	}

	@Override
	public String getWIN_SUFFIX() {
		return ")";
	}

	/**
	 * Begins with a space, so the word before it stays separated from the marker.
	 */
	@Override
	public String getWIN_SUMMARY_PREFIX() {
		return " acumulado (";
	}

	@Override
	public String getSHOW_AND_WON() {
		return " y ganó (";
	}

	@Override
	public String getRETURN_TO_TEXT() {
		return "devuelta a ";
	}

	/**
	 * Includes the leading "| " before the word, so plain "Comisión " without the bar does not
	 * match.
	 */
	@Override
	public String getRAKE_PREFIX() {
		return "| Comisión ";
	}

	/**
	 * A lone colon, which is also contained in every ": " marker such as getSEAT_SUFFIX, so any
	 * line holding one of those also holds this.
	 */
	@Override
	public String getCHAT_PREFIX() {
		return ":";
	}

	@Override
	public String getCHAT_OBSV_TEXT() {
		return " (Observer): ";
	}

	/**
	 * The USELESS markers mix Spanish and English wording, and each is matched exactly as written.
	 */
	@Override
	public String getUSELESS_START1() {
		return "xpired";
	}

	@Override
	public String getUSELESS_CONTAINS1() {
		return " ha vuelto";
	}

	@Override
	public String getUSELESS_CONTAINS2() {
		return "joins the table";
	}

	/**
	 * Ends mid-word, so it is also contained in longer text that continues the same word.
	 */
	@Override
	public String getUSELESS_CONTAINS3() {
		return "has registered late for the tourname";
	}

	@Override
	public String getUSELESS_CONTAINS4() {
		return " is feeling ";
	}

	@Override
	public String getUSELESS_CONTAINS5() {
		return " ha agotado su tiempo";
	}

	@Override
	public String getUSELESS_CONTAINS6() {
		return " ha pedido TIEMPO";
	}

	@Override
	public String getUSELESS_CONTAINS7() {
		return " seconds to reconnect";
	}

	@Override
	public String getCONNECT_TEXT() {
		return "se ha reconectado";
	}

	@Override
	public String getDECONNECT_TEXT() {
		return "ha sido desconectado";
	}

	@Override
	public String getTANK_TEXT() {
		return "segundos para actuar";
	}

	@Override
	public String getSIT_IN_TEXT() {
		return "se sienta";
	}

	/**
	 * Written without an accent on "esta", so text spelled "está" does not contain it.
	 */
	@Override
	public String getSIT_OUT_TEXT() {
		return "esta fuera de juego";
	}

	/**
	 * The leading space keeps the marker from matching where "se levanta" is joined to the
	 * preceding word.
	 */
	@Override
	public String getSTAND_UP_TEXT() {
		return " se levanta";
	}

	/**
	 * Both finish prefixes are identical; in "Ana finalizó en tercer lugar." the text between "
	 * finalizó en " and " lugar." is "tercer".
	 */
	@Override
	public String getFINISH_PLACE_PREFIX() {
		return " finalizó en ";
	}

	@Override
	public String getFINISH_PLACE_PREFIX2() {
		return " finalizó en ";
	}
	
	@Override
	public String getFINISH_PLACE_SUFFIX() {
		return " ";
	}

	@Override
	public String getFINISH_PLACE_SUFFIX2() {
		return " lugar.";
	}

	@Override
	public String getFINISH_PLACE_AND_MULTI() {
		return " y ";
	}

	@Override
	public String getPOST_SOMETHING() {
		return "ciega ";
	}
	
	/**
	 * Both second-pot prefixes return the same text and end with a space after "nº".
	 */
	@Override
	public String getWIN_SECOND_POT_PREFIX() {
		return "gana el bote secundario nº ";
	}
	
	@Override
	public String getWIN_SECOND_POT_PREFIX2() {
		return "gana el bote secundario nº ";
	}

	@Override
	public String getWIN_SECOND_POT_SUFFIX() {
		return " (";
	}

	/**
	 * Both summary prefixes return the same header text.
	 */
	@Override
	public String getTOURNAMENT_SUMMARY_PREFIX_1() {
		return "Resumen de torneo Full Tilt Poker";
	}

	@Override
	public String getTOURNAMENT_SUMMARY_PREFIX_2() {
		return "Resumen de torneo Full Tilt Poker";
	}

	@Override
	public String getBUYIN_TOURNAMENT_SUMMARY_PREFIX() {
		return "Buy-In: ";
	}

	@Override
	public String getPRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX() {
		return "Total de premios: ";
	}

	/**
	 * Begins with a space, so in "180 Entradas" the text before the suffix is "180".
	 */
	@Override
	public String getNB_ENTRIES_SUMMARY_SUFFIX() {
		return " Entradas";
	}
	
	/**
	 * Only the happy marker is Spanish; the angry, confused and neutral markers return German
	 * text, and the neutral one starts with two spaces, so each matches only that exact wording.
	 */
	@Override
	public String getIS_HAPPY() {
		return " se siente contento";
	}
	
	@Override
	public String getIS_ANGRY() {
		return " ist wütend";
	}
	
	@Override
	public String getIS_CONFUSED() {
		return " ist verwirrt";
	}
	
	@Override
	public String getIS_NEUTRAL() {
		return "  Stimmung ist neutral";
	}
	
	@Override
	public String getPOT_CAPPED() {
		return " et est plafonné";
	}

	@Override
	public String getSEAT_PREFIX_2() {
		return "Asiento ";
	}

	@Override
	public String getCHANGING_BLIND() {
		return "The blinds are now ";
	}
	
	/**
	 * The whole English notice is one literal, so only a line with exactly this wording and
	 * punctuation matches it in full.
	 */
	@Override
	public String getTOO_MUCH_PLAYER_SUMMARY() {
		return "Some player names are missing from this summary as the player list was not fully loaded. If you wish to include all the names in the summary, please first open the tournament lobby and wait for the full list of players to load.";
	}

}
