/*
 * Shared constants for HUD code. They include property keys for start mode, transparency,
 * hand-muck display and label behaviour, and integer codes for those modes and for bloc positions,
 * display types and layouts. They also give the section names Helper uses as map keys and XML
 * element names, plus a default font and font size limits; GlobalVariables constants are inherited
 * too.
 */
package com.selnolin.x3.server.hud.common;

import com.selnolin.x3.common.GlobalVariables;

import java.awt.Font;

public interface HudVariables extends GlobalVariables {

	public final static String PROPERTY_HUD_START_OPTION = "hud_start_option";
	public final static String PROPERTY_HUD_TRANSPARENCY = "hud_transparency";
	public final static String PROPERTY_HUD_ON_ROLLOVER = "hud_on_rollover";
	public final static String PROPERTY_HUD_HIDE_ABSENTS = "hud_hide_absents";

	public final static String PROPERTY_AUTO_HANDMUCK = "show_handmuck";
	public final static String PROPERTY_HANDMUCK_PERCENT = "handmuck_percent";
	public final static String PROPERTY_AUTO_HANDMUCK_TYPE = "handmuck_type";
	public final static String PROPERTY_HANDMUCK_DISPLAY_MODE = "handmuck_display_mode";
	public final static String PROPERTY_HANDMUCK_TIME = "handmuck_time";
	public final static String PROPERTY_LABELS_MODE = "labels_hud_mode";

	public final static String PROPERTY_HUD_PROPORTIONAL = "hud_proportional";
	public final static String PROPERTY_HUD_SYNCHRO = "hud_synchronize";

	public final static String PROPERTY_HUD_HIDE_HERO = "hud_hide_hero";

	public final static String PROPERTY_HUD_DETAILS_ON_TOP = "hud_details_on_top";

	public final static int HANDMUCK_LABELS = 0;
	public final static int HANDMUCK_RESUME = 1;
	/**
	 * HANDMUCK_RESUME and HANDMUCK_POT_50 both equal 1, so a stored value cannot tell them apart,
	 * and Java does not allow both as case labels in one switch.
	 */
	public final static int HANDMUCK_POT_50 = 1;
	public final static int HANDMUCK_POT_30 = 2;
	public final static int HANDMUCK_POT_10 = 3;
	public final static int HANDMUCK_SHOWDOWN = 4;
	public final static int HANDMUCK_ALWAYS = 5;

	public final static int HUD_START_BY_TABLE_FORMAT = 1;
	public final static int HUD_START_BY_NBPLAYERS = 2;

	public final static int LABELS_MODE_NORMAL = 0;
	public final static int LABELS_ALWAYS_ON_TOP = 1;
	public final static int LABELS_ONLY_ACTIVE = 2;

	public final static int BLOC_HUD_TOP = 1;
	public final static int BLOC_HUD_CENTER = 2;
	public final static int BLOC_HUD_BOTTOM = 3;

	/**
	 * Bold 8-point Verdana, the same size as the font-size defaults that Helper.updateDisplay
	 * uses.
	 */
	public final static Font HUDFont = new Font("Verdana", Font.BOLD, 8);

	/**
	 * Font size bounds, in points.
	 */
	public final static float MINIMUM_FONT_SIZE = 5f;
	public final static float MAXIMUM_FONT_SIZE = 18f;

	/**
	 * "hud", "profile", "notes" and "categories" are the keys of Helper's section map and the
	 * child element names in its XML. DATA_BADGES holds "notes", and DATA_FILTERS matches the
	 * "filters" element written by the full export.
	 */
	public final static String DATA_FILTERS = "filters";
	public final static String DATA_HUD = "hud";
	public final static String DATA_PROFILE = "profile";
	public final static String DATA_BADGES = "notes";
	public final static String DATA_CATEGORIES = "categories";
	public final static String DATA_OPTIONS = "options";

	/**
	 * Display type codes. The default 4 in Helper.updateDisplay is HUD_TYPE_BORDERED_AND_FONT.
	 */
	public final static int HUD_TYPE_BORDERED = 1;
	public final static int HUD_TYPE_BACKGROUND = 2;
	public final static int HUD_TYPE_FONT = 3;
	public final static int HUD_TYPE_BORDERED_AND_FONT = 4;

	/**
	 * Layout codes. The default layout 2 in Helper.updateDisplay is DISPOSITION_HUD_BLOC_FLOW.
	 */
	public final static int DISPOSITION_HUD_BLOC_GRID = 1;
	public final static int DISPOSITION_HUD_BLOC_FLOW = 2;

}
