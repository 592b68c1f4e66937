package com.selnolin.x3.server.statistic.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration for colors management.
 *
 */
public class ColorsConfiguration implements GlobalVariables {

    /**
     * Color associated to each level
     */
    private List<Color> levelColors = new ArrayList<>();

    /**
     * Name
     */
    private List<String> names = new ArrayList<>();

    /**
     * Active levels. Levels outside the list are always visible.
     */
    private List<Boolean> activations = new ArrayList<>();
    // ============================== CONSTRUCTORS
    // ==============================

    /**
     * Public constructor with defaults values
     *
     * @param nbLevels Number of levels
     */
    public ColorsConfiguration(int nbLevels) {
        // Fills the three lists in step so they keep the same length; a level index is valid only
        // below nbLevels, and zero or negative nbLevels leaves all three empty.
        for (int level = 0; level < nbLevels; level++) {
            // Initiate values
            getLevelColors().add(Color.BLACK);
            getNames().add("");
            getActivations().add(true);
        }
    }

    // ============================== ACCESSORS
    // ==============================
    /**
     * Get the colors associated to the levels
     *
     * @return Colors of all levels
     */
    public List<Color> getLevelColors() {
        return levelColors;
    }

    /**
     * Set the colors associated to the levels
     *
     * @param levelColors Colors of all levels
     */
    public void setLevelColors(List<Color> levelColors) {
        // Replacing one list alone can leave it a different length from the names and activations
        // lists.
        this.levelColors = levelColors;
    }

    /**
     * Set the color associated to a given level only
     *
     * @param level Level to save
     * @param color Color to save
     */
    public void setLevelColor(int level, Color color) {
        // Uses List.set, so the level must already exist; an out-of-range index throws instead of
        // growing the list.
        this.levelColors.set(level, color);
    }

    /**
     * Set the color associated to a given level only
     *
     * @param level Level to save
     * @param color Color to save
     * @param name Name of the level
     */
    public void setLevelColor(int level, Color color, String name) {
        this.levelColors.set(level, color);
        this.names.set(level, name);
    }

    /**
     * Set the color associated to a given level only
     *
     * @param level Level to save
     * @param color Color to save
     * @param name Name of the level
     * @param activate Whether the level is active
     */
    public void setLevelColor(int level, Color color, String name, boolean activate) {
        this.levelColors.set(level, color);
        this.names.set(level, name);
        this.activations.set(level, activate);
    }

    /**
     * Get color associated to a given level
     *
     * @param level Level
     * @return Color associated
     */
    public Color getLevelColor(int level) {
        // -1 is the only special index; it yields a fully transparent color instead of reading the
        // list.
        if (level == -1) {
            return new Color(0, 0, 0, 0);
        }
        return this.levelColors.get(level);
    }

    /**
     * Get color associated to a given level, as a String in html format
     *
     * @param level Level, -1 gives a transparent color
     * @return Color associated
     */
    public String getHTMLLevelColor(int level) {

        // Masking drops the alpha byte, and the format pads to six digits: Color(0, 0, 255)
        // gives "0000ff" and black gives "000000".
        return String.format("%06x", this.getLevelColor(level).getRGB() & 0x00FFFFFF);
    }

    /**
     * Get the names
     *
     * @return Names of all levels
     */
    public List<String> getNames() {
        return this.names;
    }

    /**
     * Get a level name
     *
     * @param level Level, -1 gives the translated default name
     * @return Name of the level
     */
    public String getLevelName(int level) {
        if (level == -1) {
            return I18NManager.getMessage("categories.-1");
        }
        return this.names.get(level);
    }

    /**
     * Set the names
     *
     * @param names Names of all levels
     */
    public void setNames(List<String> names) {
        this.names = names;
    }

    /**
     * Get the activations
     *
     * @return Activations of all levels
     */
    public List<Boolean> getActivations() {
        return this.activations;
    }

    /**
     * Set the activations
     *
     * @param activations Activations of all levels
     */
    public void setActivations(List<Boolean> activations) {
        this.activations = activations;
    }

    /**
     * Returns whether the level should be made visible or not
     * You will still need to get the color to display
     *
     * @param level Level
     * @return True if the level is visible
     */
    public boolean isLevelVisible(int level) {
        // Indexes past either end count as visible, so -1 and any level beyond the activations
        // list are always shown.
        return level < 0 || level >= this.activations.size() || this.activations.get(level);
    }
}
