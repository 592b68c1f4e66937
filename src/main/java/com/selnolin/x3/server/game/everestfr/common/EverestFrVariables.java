/*
 * Holds string constants for the other classes of this program to use, along with the ones
 * inherited from GlobalVariables. They cover game-type and bet-structure words, currency symbols,
 * label fragments and a code for each of the 52 cards.
 */
package com.selnolin.x3.server.game.everestfr.common;

import com.selnolin.x3.common.GlobalVariables;

/**
 * Fields in an interface are implicitly public, static and final, so any class that implements
 * this interface can use these names without qualifying them.
 */
public interface EverestFrVariables extends GlobalVariables {

    /**
     * "limit" is a substring of "fixed-limit", "no-limit" and "pot-limit", so a contains() test
     * for LIMIT_TEXT_1 alone also matches the other three; the longer strings have to be tested
     * first, or compared exactly.
     */
    public static final String LIMIT_TEXT_1        = "limit";
	public static final String LIMIT_TEXT_2        = "fixed-limit";
	public static final String NO_LIMIT_TEXT       = "no-limit";
	public static final String POT_LIMIT_TEXT      = "pot-limit";
	public static final String HOLDEM_TEXT         = "hold-em";
	public static final String OMAHA_TEXT          = "omaha-hi";
    public static final String TOURNAMENT_TEXT     = "tournament";
    public static final String CASHGAME_TEXT       = "ring";
    /**
     * Three separate strings are grouped under the EURO_TEXT name: the first is the euro sign and
     * the other two are different strings, so a match must try each of them.
     */
    public static final String EURO_TEXT1 		   = "\u20ac";
    public static final String EURO_TEXT2 		   = "\u00e2\u201a\u00ac";
    public static final String EURO_TEXT3 		   = "?";
    public static final String DOLLAR1 			   = "$";
	/**
	 * STEP_TEXT and PACKAGE_TEXT end with a space and TICKET_TEXT starts with one, so they join
	 * directly to a value: "Step " + 3 gives "Step 3", and 10 + TICKET_TEXT gives "10 EURO
	 * eTicket".
	 */
	public static final String STEP_TEXT           = "Step ";
	public static final String PACKAGE_TEXT        = "Package ";
	public static final String TICKET_TEXT         = " EURO eTicket";
	
    /* Card values */
	
	public static final String evpCard_AC          = "AC";
	/**
	 * Each card code is the rank followed by one suit letter, C, S, D or H, and there is one code
	 * for each of the 13 ranks in each suit.
	 */
	public static final String evpCard_2C          = "2C";
	public static final String evpCard_3C          = "3C";
	public static final String evpCard_4C          = "4C";
	public static final String evpCard_5C          = "5C";
	public static final String evpCard_6C          = "6C";
	public static final String evpCard_7C   	   = "7C";
	public static final String evpCard_8C          = "8C";
	public static final String evpCard_9C          = "9C";
	/**
	 * Tens are written "10", so these codes have three characters while every other card code has
	 * two. The suit is therefore the last character, not a fixed index: "10C" splits into rank
	 * "10" and suit "C".
	 */
	public static final String evpCard_10C  	   = "10C";
	public static final String evpCard_JC          = "JC";
	public static final String evpCard_QC   	   = "QC";
	public static final String evpCard_KC   	   = "KC";
	public static final String evpCard_AS          = "AS";
	public static final String evpCard_2S          = "2S";
	public static final String evpCard_3S          = "3S";
	public static final String evpCard_4S          = "4S";
	public static final String evpCard_5S          = "5S";
	public static final String evpCard_6S          = "6S";
	public static final String evpCard_7S   	   = "7S";
	public static final String evpCard_8S          = "8S";
	public static final String evpCard_9S          = "9S";
	public static final String evpCard_10S  	   = "10S";
	public static final String evpCard_JS          = "JS";
	public static final String evpCard_QS   	   = "QS";
	public static final String evpCard_KS   	   = "KS";
	public static final String evpCard_AD          = "AD";
	public static final String evpCard_2D          = "2D";
	public static final String evpCard_3D          = "3D";
	public static final String evpCard_4D          = "4D";
	public static final String evpCard_5D          = "5D";
	public static final String evpCard_6D          = "6D";
	public static final String evpCard_7D   	   = "7D";
	public static final String evpCard_8D          = "8D";
	public static final String evpCard_9D          = "9D";
	public static final String evpCard_10D  	   = "10D";
	public static final String evpCard_JD          = "JD";
	public static final String evpCard_QD   	   = "QD";
	public static final String evpCard_KD   	   = "KD";
	public static final String evpCard_AH          = "AH";
	public static final String evpCard_2H          = "2H";
	public static final String evpCard_3H          = "3H";
	public static final String evpCard_4H          = "4H";
	public static final String evpCard_5H          = "5H";
	public static final String evpCard_6H          = "6H";
	public static final String evpCard_7H   	   = "7H";
	public static final String evpCard_8H          = "8H";
	public static final String evpCard_9H          = "9H";
	public static final String evpCard_10H  	   = "10H";
	public static final String evpCard_JH          = "JH";
	public static final String evpCard_QH   	   = "QH";
	public static final String evpCard_KH   	   = "KH";
}
