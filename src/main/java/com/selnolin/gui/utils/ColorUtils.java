/*
 * KEYS and COLORS are parallel arrays, so index i names and defines the same basic colour. init
 * fills the shared names map with translated names; until it has run, getColorNameFromColor
 * returns the English key. Everything is static, and all calls share that map.
 */
package com.selnolin.gui.utils;

import com.selnolin.x3.i18n.I18NManager;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Colour texts: the HTML form of a colour, and the name of the nearest basic colour in the
 * current language. init reads the names again; I18NManager calls it after loading a language.
 */
public class ColorUtils {

    private static final String[] KEYS = { "black", "white", "grey", "red", "orange", "yellow", "green", "cyan", "blue",
            "purple", "pink", "brown" };
    /**
     * Purple and brown are built from RGB values because Color has no constants for them.
     */
    private static final Color[] COLORS = { Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, Color.ORANGE, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, new Color(128, 0, 128), Color.PINK, new Color(139, 69, 19) };

    private static final Map<String, String> names = new HashMap<String, String>();

    private ColorUtils() {
    }

    /**
     * The name of each basic colour is the message "colors.<key>", or the English key when the
     * language has no such message.
     */
    public static void init() {
        for (String key : KEYS) {
            String name = I18NManager.getMessage("colors." + key);
            // A message equal to its own lookup key is taken as missing, and the English key is
            // stored in its place.
            names.put(key, name.equals("colors." + key) ? key : name);
        }
    }

    /**
     * For example new Color(255, 128, 0) gives "#ff8000".
     */
    public static String getHTMLColorString(Color color) {
        // Each channel is padded to two lowercase hex digits, and alpha is left out.
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * The basic colour nearest in RGB space; for example (250, 10, 10) is named red.
     */
    public static String getColorNameFromColor(Color color) {
        int nearest = 0;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < COLORS.length; i++) {
            int dr = color.getRed() - COLORS[i].getRed();
            int dg = color.getGreen() - COLORS[i].getGreen();
            int db = color.getBlue() - COLORS[i].getBlue();
            // The squared distance is enough, since it is only compared; (250, 10, 10) is 25 + 100
            // + 100 = 225 from red. The largest value, 3 × 255², fits in an int.
            int distance = dr * dr + dg * dg + db * db;
            // The comparison is strict, so on a tie the colour earlier in KEYS wins.
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        String key = KEYS[nearest];
        return names.containsKey(key) ? names.get(key) : key;
    }
}
