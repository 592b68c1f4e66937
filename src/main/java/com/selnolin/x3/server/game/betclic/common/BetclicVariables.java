/*
 * Holds the fixed texts that mark sections, header fields, seat positions and player actions in
 * Betclic hand histories, plus the charset for reading them. As interface fields they are public,
 * static and final, so implementing classes such as MacOSBetclicImportService use them by bare
 * name.
 */
package com.selnolin.x3.server.game.betclic.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.game.common.ImportVariables;

public interface BetclicVariables extends GlobalVariables, ImportVariables {

	/**
	 * getTextOfHand uses this charset to decode a history file when it opens it.
	 */
	String charset = "UTF-8";

	String EURO_TEXT = "\u20ac";
	String EURO_TEXT_2 = "EUR";

	/**
	 * Each hand opens with this line, and getTextOfHand ends a found hand at the next one.
	 */
	String START_HAND = "*** HEADER ***";
	String START_GAME_MODE = "Game Mode: ";
	String START_GAME_TYPE = "Game Type: ";
	String START_GAME_NAME = "Game Name: ";
	String START_BUYIN = "Buy In: ";
	String START_GAME_ID = "Game ID: ";
	String START_TOURNAMENT_ID = "Tournament ID: ";
	String START_JACKPOT_ID = "Jackpot ID: ";
	String START_PRIZEPOOL = "Prize pool: ";
	String START_MULTIPLIER = "Multiplier: ";
	/**
	 * getTextOfHand splits this line on the colon and compares the trimmed rest with the wanted
	 * hand number.
	 */
	String START_HAND_ID = "Hand ID: ";
	String START_DATE = "Date & Time: ";
	String START_TOTAL_POT = "Total Pot: ";
	String START_BLINDS = "Blinds: ";
	String START_RAKE = "Rake: ";
	String START_TOURNAMENT_TYPE = "Tournament Type: ";
	String TOURNAMENT_TYPE_QUALIF = "QUALIF";
	String WINS_TICKET_PREFIX = "a ticket ";

	String START_PLAYERS = "*** PLAYERS ***";
	String START_SEAT = "Seat ";
	String BTN_POSITION = "BTN";
	String SB_POSITION = "SB";
	/**
	 * A combined label for a seat that is both the button and a blind, as is BB_BTN_POSITION.
	 */
	String SB_BTN_POSITION = "BTN SB";
	String BB_POSITION = "BB";
	String BB_BTN_POSITION = "BTN BB";
	String START_HOLE_CARDS = "*** HOLE CARDS ***";
	String START_PREFLOP = "*** PRE-FLOP ***";
	String START_FLOP = "*** FLOP ***";
	String START_TURN = "*** TURN ***";
	String START_RIVER = "*** RIVER ***";
	String START_SHOWDOWN = "*** SHOWDOWN ***";
	String START_SUMMARY = "*** SUMMARY ***";
	String END_SEPARATOR = "------------";

	String POSTS_SB = "Posts SB ";
	String POSTS_BB = "Posts BB ";
	String POSTS_Ante = "Posts Ante ";
	String BETS = "Bets ";
	String RAISES = "Raises to ";
	String CALLS = "Calls ";
	String FOLDS = "Folds";
	String CHECKS = "Checks";
	String ALLIN = " and is all-in";
	String RECONNECTED = "Reconnected";
	String DISCONNECTED = "Disconnected";
	String SITS_IN = "Sits in";
	String SITS_OUT = "Sits out";

	String HOLDEM_TEXT = "Hold'em";
	String NL_HOLDEM_TEXT = "NL Texas Hold'em";
	String PL_HOLDEM_TEXT = "PL Texas Hold'em";

	/**
	 * This pair lies around a bounty amount, which ends with the word bounty and a closing
	 * parenthesis.
	 */
	String BOUNTY_PREFIX = ", ";
	String BOUNTY_SUFFIX = " bounty)";

	String WIN_BOUNTY_PROGRESSIF_INCREASE_PREFIX = "own bounty increases ";
	String WIN_OWN_BOUNTY_PREFIX = "wins its own bounty of ";
	String WIN_BOUNTY_PROGRESSIF_INCREASE_SUFFIX = " to ";
}
