/*
 * Shared palette of AWT Color and Swing Border constants; a class that implements this interface
 * can use every name unqualified, and others reach them as ColorVariables.NAME. Many fields alias
 * an earlier one, so both names point at one Color instance, while others repeat an RGB value in a
 * new object. The arrays map an integer index to a color, so element order is the contract with
 * whatever indexes them, and several hold the same color at neighbouring indexes. Fields are set
 * in textual order when the interface is first initialized.
 */
package com.selnolin.gui.common;

public interface ColorVariables {
	
	// Constantes de couleurs
	public static final java.awt.Color moneyColor = new java.awt.Color (254, 204, 0);
	public static final java.awt.Color handButtonsColor = new java.awt.Color (17, 17, 17);
	public static final java.awt.Color optionButtonsColor = new java.awt.Color (102, 102, 102);
	/**
	 * The four-argument constructor sets alpha to 0, so painting with this color leaves the
	 * background visible; noColor below has the same RGBA values as a separate object, so equals()
	 * is true between them while == is false.
	 */
	public static final java.awt.Color transparentColor = new java.awt.Color (0, 0, 0, 0);
	public static final java.awt.Color greyColor = new java.awt.Color (140, 140, 140);
	public static final java.awt.Color darkGreyColor = new java.awt.Color (41, 41, 41);
	public static final java.awt.Color blueColor = new java.awt.Color (51, 153, 255);
	public static final java.awt.Color darkBlueColor = new java.awt.Color (18, 57, 131);
	public static final java.awt.Color redColor = new java.awt.Color (175, 29, 7);
	public static final java.awt.Color orangeColor = new java.awt.Color (210, 75, 0);
	public static final java.awt.Color blackColor = new java.awt.Color (0, 0, 0);
    public static final java.awt.Color yellowColor = new java.awt.Color (255, 197, 20);
	public static final java.awt.Color noColor = new java.awt.Color (0,0,0,0);
	/**
	 * Aliases the orangeColor instance rather than building a new one, so changing the RGB passed
	 * for orangeColor also changes generalColor; the simple-name reference compiles only because
	 * orangeColor is declared above.
	 */
	public static final java.awt.Color generalColor = orangeColor;
	public static final java.awt.Color positiveColor = new java.awt.Color (40, 121, 255);
	/**
	 * Same object as redColor, so editing redColor's RGB also recolors every use of negativeColor
	 * and, further down, wsdColor.
	 */
	public static final java.awt.Color negativeColor = redColor;
	public static final java.awt.Color subscriptionBackground = new java .awt.Color(25, 25, 25);
	
	public static final java.awt.Color darkBackground = new java.awt.Color (51, 51, 51);
	public static final java.awt.Color tableBackground = new java.awt.Color (47, 47, 47);
	public static final java.awt.Color tableSelectedBackground = new java.awt.Color (186, 220, 251);
	/**
	 * Holds the same RGB as blackColor and COLOR_UNKWOWN but is a distinct object.
	 */
	public static final java.awt.Color selnolinColor = new java.awt.Color (0, 0, 0);

	public static final java.awt.Color toolbarColor = new java.awt.Color (38, 38, 38);
	
	public static final java.awt.Color selectedLineColor = new java.awt.Color (20, 20, 20);
	public static final java.awt.Color notSelectedLineColor = new java.awt.Color (60, 60, 60);
	public static final java.awt.Color notSelectedLineColorOdd = new java.awt.Color (55, 55, 55);
	/**
	 * MatteBorder insets are top, left, bottom, right, so this draws only a 2-pixel black line
	 * under the component and adds 2 pixels to its bottom inset.
	 */
	public static final javax.swing.border.Border resultGlobalBorder = new javax.swing.border.MatteBorder (0, 0, 2, 0, java.awt.Color.BLACK);
	
	public static final java.awt.Color DARK_RED = new java.awt.Color (78, 7, 13);
    public static final java.awt.Color LOW_RED = new java.awt.Color (208, 22, 35);
    public static final java.awt.Color ORANGE = new java.awt.Color (172, 41, 10);
    /**
     * The literal 00 has a leading zero, which Java reads as octal; it still equals 0, but a
     * component written like 08 or 09 would not compile.
     */
    public static final java.awt.Color LOW_ORANGE = new java.awt.Color (227, 79, 00);
    public static final java.awt.Color DARK_BLUE = new java.awt.Color (17, 51, 79);
    public static final java.awt.Color LOW_BLUE = new java.awt.Color (41, 115, 179);

	public static final java.awt.Color FOLD_COLOR = java.awt.Color.BLACK;
	public static final java.awt.Color CHECK_COLOR = java.awt.Color.WHITE;
	/**
	 * Action colors alias the base tones: call uses DARK_BLUE and every size from bet to five-bet
	 * uses the same DARK_RED instance, so those actions cannot be told apart by color.
	 */
	public static final java.awt.Color CALL_COLOR = DARK_BLUE;
	public static final java.awt.Color BET_COLOR = DARK_RED;
	public static final java.awt.Color RAISE_COLOR = DARK_RED;
	public static final java.awt.Color THREEBET_COLOR = DARK_RED;
	public static final java.awt.Color FOURBET_COLOR = DARK_RED;
	public static final java.awt.Color FIVEBET_COLOR = DARK_RED;

	/**
	 * Index order is fold 0, check 1, call 2, bet 3, raise 4, three-bet 5, four-bet 6, five-bet 7;
	 * with eight entries, any index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
	 */
	public static final java.awt.Color [] ACTION_COLORS = new java.awt.Color [] {
		FOLD_COLOR, CHECK_COLOR, CALL_COLOR, BET_COLOR, RAISE_COLOR,
		THREEBET_COLOR, FOURBET_COLOR, FIVEBET_COLOR
	};

	public static final java.awt.Color COLOR_UNKWOWN = new java.awt.Color (0, 0, 0);
	public static final java.awt.Color COLOR_UNKWOWN_COLLECT = new java.awt.Color (40, 0, 0);
	public static final java.awt.Color COLOR_AA_KK = new java.awt.Color (248, 19, 32);
	/**
	 * Same RGB as LOW_RED and COLOR_AMOUNT_5, kept as separate objects.
	 */
	public static final java.awt.Color COLOR_AK_QQ_JJ = new java.awt.Color (208, 22, 35);
	public static final java.awt.Color COLOR_AQ_AJ_AT_KQ = new java.awt.Color (180, 60, 16);
	public static final java.awt.Color COLOR_KJ_KT_QJ_QT_JT = new java.awt.Color (200, 85, 16);
	public static final java.awt.Color COLOR_TT_99_88_77 = new java.awt.Color (220, 140, 16);
	public static final java.awt.Color COLOR_66_55_44_33_22 = new java.awt.Color (246, 180, 16);
	public static final java.awt.Color COLOR_A9_A2_S = new java.awt.Color (151, 213, 48);
	public static final java.awt.Color COLOR_K9_K2_S = new java.awt.Color (115, 142, 37);
	public static final java.awt.Color COLOR_Q9_Q8_J9_J8_T9_T8_98_S = new java.awt.Color (75, 105, 25);
	public static final java.awt.Color COLOR_97_87_86_76_75_65_54_S = new java.awt.Color (70, 100, 20);
	/**
	 * Same RGB as COLOR_AMOUNT_1; likewise COLOR_K9_K2_O matches LOW_BLUE and
	 * COLOR_Q9_Q8_J9_J8_T9_T8_98_O matches COLOR_AMOUNT_2.
	 */
	public static final java.awt.Color COLOR_A9_A2_O = new java.awt.Color (53, 147, 229);
	public static final java.awt.Color COLOR_K9_K2_O = new java.awt.Color (41, 115, 179);
	public static final java.awt.Color COLOR_Q9_Q8_J9_J8_T9_T8_98_O = new java.awt.Color (26, 76, 118);
	public static final java.awt.Color COLOR_97_87_86_76_75_65_54_O = new java.awt.Color (18, 65, 110);
	public static final java.awt.Color COLOR_PLO_QUEENS_SUITED = new java.awt.Color (10, 54, 102);
	public static final java.awt.Color COLOR_BADS = new java.awt.Color (180, 180, 180);
	public static final java.awt.Color COLOR_UNKWOWN_FOLD = new java.awt.Color (0, 0, 40);
	
	public static final java.awt.Color COLOR_AMOUNT_1 = new java.awt.Color (53, 147, 229);
	public static final java.awt.Color COLOR_AMOUNT_2 = new java.awt.Color (26, 76, 118);
	public static final java.awt.Color COLOR_AMOUNT_3 = new java.awt.Color (246, 146, 16);
	public static final java.awt.Color COLOR_AMOUNT_4 = new java.awt.Color (172, 41, 10);
	public static final java.awt.Color COLOR_AMOUNT_5 = new java.awt.Color (208, 22, 35);
	
	/**
	 * Sixteen entries indexed 0 to 15: 0 is COLOR_UNKWOWN_COLLECT, 1 to 14 follow the hand groups
	 * from AA_KK down to the offsuit 97 group, and 15 is COLOR_BADS.
	 */
	public static final java.awt.Color [] STARTHAND_COLORS = new java.awt.Color [] {
		COLOR_UNKWOWN_COLLECT, COLOR_AA_KK, COLOR_AK_QQ_JJ, COLOR_AQ_AJ_AT_KQ,
		COLOR_KJ_KT_QJ_QT_JT, COLOR_TT_99_88_77, COLOR_66_55_44_33_22, COLOR_A9_A2_S,
		COLOR_K9_K2_S, COLOR_Q9_Q8_J9_J8_T9_T8_98_S, COLOR_97_87_86_76_75_65_54_S,
		COLOR_A9_A2_O, COLOR_K9_K2_O, COLOR_Q9_Q8_J9_J8_T9_T8_98_O, COLOR_97_87_86_76_75_65_54_O, COLOR_BADS
	};
	
	/**
	 * Also sixteen entries sharing the first nine (0 to 8), but the suited Q9 group is left out,
	 * so from index 9 the colors shift down one place and COLOR_PLO_QUEENS_SUITED fills 14; for
	 * example index 9 is the suited 97 group here but the suited Q9 group in STARTHAND_COLORS.
	 */
	public static final java.awt.Color [] STARTHAND_PLO_COLORS = new java.awt.Color [] {
		COLOR_UNKWOWN_COLLECT, COLOR_AA_KK, COLOR_AK_QQ_JJ, COLOR_AQ_AJ_AT_KQ,
		COLOR_KJ_KT_QJ_QT_JT, COLOR_TT_99_88_77, COLOR_66_55_44_33_22, COLOR_A9_A2_S,
		COLOR_K9_K2_S, COLOR_97_87_86_76_75_65_54_S,
		COLOR_A9_A2_O, COLOR_K9_K2_O, COLOR_Q9_Q8_J9_J8_T9_T8_98_O, COLOR_97_87_86_76_75_65_54_O, 
		COLOR_PLO_QUEENS_SUITED, COLOR_BADS
	};
	
	/**
	 * Seven family colors, 0 to 6, with COLOR_UNKWOWN (plain black) last instead of
	 * COLOR_UNKWOWN_COLLECT first.
	 */
	public static final java.awt.Color [] FAMILY_STARTHAND_COLORS = new java.awt.Color [] {
		COLOR_AA_KK, COLOR_AQ_AJ_AT_KQ, COLOR_TT_99_88_77, COLOR_A9_A2_S,
		COLOR_A9_A2_O, COLOR_BADS, COLOR_UNKWOWN
	};
	
	/**
	 * Seventeen entries, 0 to 16: indexes 1 and 2 both give COLOR_AA_KK and 3 to 5 give
	 * COLOR_AK_QQ_JJ, so several final-hand ranks share one color; 0 is COLOR_UNKWOWN_COLLECT and
	 * 16 is COLOR_BADS.
	 */
	public static final java.awt.Color [] FINALHAND_COLORS = new java.awt.Color [] {
		COLOR_UNKWOWN_COLLECT, COLOR_AA_KK, COLOR_AA_KK, COLOR_AK_QQ_JJ, COLOR_AK_QQ_JJ,
		COLOR_AK_QQ_JJ, COLOR_AQ_AJ_AT_KQ, COLOR_KJ_KT_QJ_QT_JT, COLOR_TT_99_88_77,
		COLOR_66_55_44_33_22, COLOR_A9_A2_S, COLOR_K9_K2_S, COLOR_Q9_Q8_J9_J8_T9_T8_98_S,
		COLOR_97_87_86_76_75_65_54_S, COLOR_A9_A2_O, COLOR_K9_K2_O, COLOR_BADS
	};

	/**
	 * Six entries, 0 to 5, with COLOR_UNKWOWN at 5.
	 */
	public static final java.awt.Color [] FAMILY_FINALHAND_COLORS = new java.awt.Color [] {
		COLOR_AA_KK, COLOR_AQ_AJ_AT_KQ, COLOR_TT_99_88_77, COLOR_A9_A2_S, COLOR_BADS, COLOR_UNKWOWN
	};

	/**
	 * Five entries, index 0 to 4 holding COLOR_AMOUNT_1 to COLOR_AMOUNT_5 in order.
	 */
	public static final java.awt.Color [] AMOUNTS_COLORS = new java.awt.Color [] {
		COLOR_AMOUNT_1, COLOR_AMOUNT_2, COLOR_AMOUNT_3, COLOR_AMOUNT_4, COLOR_AMOUNT_5
	};
	
	/**
	 * The four diff colors alias base tones; the second is Color.white, the same static instance
	 * as the Color.WHITE used for CHECK_COLOR.
	 */
	public static final java.awt.Color COLOR_DIFFS_1 = LOW_BLUE;
	public static final java.awt.Color COLOR_DIFFS_2 = java.awt.Color.white;
	public static final java.awt.Color COLOR_DIFFS_3 = LOW_ORANGE;
	public static final java.awt.Color COLOR_DIFFS_4 = LOW_RED;

	/**
	 * Each of the four SELNOLIN scales is numbered 1 to 4; selection, agression and passivity get
	 * darker or more saturated as the number rises, whereas resistance goes from deep orange at 1
	 * to pale yellow at 4.
	 */
	public static final java.awt.Color COLOR_SELECTION_SELNOLIN_1 = new java.awt.Color (164, 255, 164);
	public static final java.awt.Color COLOR_SELECTION_SELNOLIN_2 = new java.awt.Color (102, 160, 102);
	public static final java.awt.Color COLOR_SELECTION_SELNOLIN_3 = new java.awt.Color (70, 120, 40);
	public static final java.awt.Color COLOR_SELECTION_SELNOLIN_4 = new java.awt.Color (41, 92, 0);

	public static final java.awt.Color COLOR_AGRESSION_SELNOLIN_1 = new java.awt.Color (205, 150, 150);
	public static final java.awt.Color COLOR_AGRESSION_SELNOLIN_2 = new java.awt.Color (220, 90, 90);
	public static final java.awt.Color COLOR_AGRESSION_SELNOLIN_3 = new java.awt.Color (238, 45, 54);
	public static final java.awt.Color COLOR_AGRESSION_SELNOLIN_4 = new java.awt.Color (221, 0, 0);

	public static final java.awt.Color COLOR_PASSIVITY_SELNOLIN_1 = new java.awt.Color (150, 185, 255);
	public static final java.awt.Color COLOR_PASSIVITY_SELNOLIN_2 = new java.awt.Color (102, 153, 255);
	public static final java.awt.Color COLOR_PASSIVITY_SELNOLIN_3 = new java.awt.Color (0, 100, 210);
	public static final java.awt.Color COLOR_PASSIVITY_SELNOLIN_4 = new java.awt.Color (51, 51, 153);
	
	public static final java.awt.Color COLOR_RESISTANCE_SELNOLIN_1 = new java.awt.Color (255, 70, 0);
	public static final java.awt.Color COLOR_RESISTANCE_SELNOLIN_2 = new java.awt.Color (255, 102, 0);
	public static final java.awt.Color COLOR_RESISTANCE_SELNOLIN_3 = new java.awt.Color (255, 170, 70);
	public static final java.awt.Color COLOR_RESISTANCE_SELNOLIN_4 = new java.awt.Color (255, 230, 150);

	/**
	 * These match COLOR_AGRESSION_SELNOLIN_1 to 4 value for value but are distinct objects.
	 * equals() returns true for each pair, while == returns false.
	 */
	public static final java.awt.Color COLOR_UNIFORM_1 = new java.awt.Color (205, 150, 150);
	public static final java.awt.Color COLOR_UNIFORM_2 = new java.awt.Color (220, 90, 90);
	public static final java.awt.Color COLOR_UNIFORM_3 = new java.awt.Color (238, 45, 54);
	public static final java.awt.Color COLOR_UNIFORM_4 = new java.awt.Color (221, 0, 0);

	/**
	 * The qualified ColorVariables.greyColor form would still compile if greyColor moved below
	 * this line, but it would then read null during initialization because fields are set in
	 * textual order, so keep referenced fields above.
	 */
	public static final java.awt.Color COLOR_NOT_ENOUGH_HAND = ColorVariables.greyColor;
	
	public static final java.awt.Color BET_LEVEL5_COLOR = ColorVariables.DARK_RED;
	public static final java.awt.Color BET_LEVEL4_COLOR = ColorVariables.DARK_RED;
	public static final java.awt.Color BET_LEVEL3_COLOR = ColorVariables.ORANGE;
	public static final java.awt.Color BET_LEVEL2_COLOR = ColorVariables.LOW_ORANGE;
	public static final java.awt.Color BET_LEVEL1_COLOR = ColorVariables.LOW_BLUE;
	public static final java.awt.Color BET_LEVEL0_COLOR = ColorVariables.greyColor;
	
	/**
	 * Index equals bet level: 0 grey, 1 LOW_BLUE, 2 LOW_ORANGE, 3 ORANGE, 4 and 5 both DARK_RED;
	 * six entries in all.
	 */
	public static final java.awt.Color [] BY_AMOUNT_BET_COLORS = new java.awt.Color [] {
		BET_LEVEL0_COLOR, BET_LEVEL1_COLOR, BET_LEVEL2_COLOR, BET_LEVEL3_COLOR,
		BET_LEVEL4_COLOR, BET_LEVEL5_COLOR
	};
	
	/**
	 * Eight zone colors, 0 to 7: 0 resistance 1, 1 and 2 agression 3, 3 agression 2, 4 passivity
	 * 1, 5 passivity 2, 6 and 7 passivity 3; repeated entries share one instance.
	 */
	public static final java.awt.Color [] ZONE_COLORS = new java.awt.Color [] {
		COLOR_RESISTANCE_SELNOLIN_1, COLOR_AGRESSION_SELNOLIN_3, COLOR_AGRESSION_SELNOLIN_3,
		COLOR_AGRESSION_SELNOLIN_2, COLOR_PASSIVITY_SELNOLIN_1, COLOR_PASSIVITY_SELNOLIN_2,
		COLOR_PASSIVITY_SELNOLIN_3, COLOR_PASSIVITY_SELNOLIN_3
	};
	
	public static final java.awt.Color stackColor = new java.awt.Color (110, 110, 136);
	public static final java.awt.Color evColor = new java.awt.Color (247, 152, 0);
	public static final java.awt.Color lineEvColor = new java.awt.Color (186, 140, 255);
	/**
	 * sdColor and wsdColor alias blueColor and redColor, so they change with those.
	 */
	public static final java.awt.Color sdColor = blueColor;
	public static final java.awt.Color wsdColor = redColor;
	
	public static final java.awt.Color colorOnBlackBackground = new java.awt.Color (204, 204, 204);
	/**
	 * The int argument is the etch type, and 1 is EtchedBorder.LOWERED.
	 */
	public static final javax.swing.border.Border colorLabelsBorder = new javax.swing.border.EtchedBorder (1);
	
	}
