/*
 * Holds shared string constants and one date format. Classes obtain them by implementing this
 * interface: GlobalVariables extends it, and HoleCards implements GlobalVariables so it can use
 * EMPTY unqualified.
 */
package com.selnolin.x3.common;

import com.selnolin.x3.i18n.I18NManager;

import java.text.SimpleDateFormat;

/**
 * 
 * This interface contains common Strings
 * 
 *
 */
public interface StringVariables {

	/**
	 * The locale is read from I18NManager once, when the interface is initialized, so a later
	 * locale change does not alter this format. The pattern prints the day without padding, an
	 * abbreviated month name and a four-digit year.
	 */
	public static final SimpleDateFormat notesDateDf = new SimpleDateFormat("d MMM yyyy", I18NManager.getCurrentLocale());

	public static final String EMPTY = "";

	public static final String SPACE = " ";

	/**
	 * Code point 160 is the Unicode non-breaking space, so this value is not equal to SPACE.
	 * CHARACTER_SPACE2 holds the same character.
	 */
	public static final String SPACE2 = Character.toChars(160)[0] + "";

	public static final String TIRET = "-";

	public static final String UNDERSCORE = "_";

	public static final String PARENTHESIS_LEFT = "(";

	public static final String PARENTHESIS_LEFT_DOUBLE = "((";

	public static final String PARENTHESIS_RIGHT = ")";

	public static final String PARENTHESIS_RIGHT_DOUBLE = "))";

	public static final String HOOK_LEFT = "[";

	public static final String HOOK_RIGHT = "]";

	public static final String SHARP = "#";

	public static final String TWO_POINTS = ":";

	public static final String COMMA = ",";

	public static final String POINT = ".";

	public static final String QUOTE = "'";

	public static final String DOUBLEQUOTE = "\"";

	public static final String SLASH = "/";

	public static final String SPACE_TIRET_SPACE = " - ";

	public static final String PLUS = "+";

	public static final String SPACE_3_TIMES = "   ";

	public static final String RETURN_TEXT = "\n";

	public static final String CHARACTER_STAR = "" + Character.toChars(42)[0];

	public static final String CHARACTER_SPACE = "" + Character.toChars(32)[0];

	public static final String CHARACTER_SPACE2 = "" + Character.toChars(160)[0];
}
