package com.selnolin.x3.server.hand.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables.StartingHandRank;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configurable starting-hand groups, used by the hands statistics.
 *
 * A group is a {@link StartingHandRank} identifier. The whole 169-hand
 * composition is stored in the application properties; the default one is the
 * static classification of {@link StartingHandRank}.
 */
public final class StartingHandGroups {

    /** First and last group identifiers. */
    public static final int FIRST_GROUP = StartingHandRank.AA_KK.getId();
    /**
     * A group id is valid only between FIRST_GROUP and LAST_GROUP. parse, getName and getColor all
     * rely on this range.
     */
    public static final int LAST_GROUP = StartingHandRank.BAD.getId();

    /** Number of distinct starting hands. */
    public static final int NB_HANDS = 169;

    /** SQL alias of the computed group column. */
    public static final String SQL_ALIAS = "HAND_GROUP";

    public static final int UNKNOWN_HAND = StartingHandRank.UNKWOWN.getId();

    private static final String PROPERTY_HANDS = "starthand.groups";
    private static final String PROPERTY_NAME = "starthand.group.name.";
    private static final String PROPERTY_COLOR = "starthand.group.color.";

    /** Cached composition, null = default one (loaded lazily). */
    private static int[] composition;
    /**
     * A separate flag is needed because a null composition means default. Without it, the property
     * would be read again on every call.
     */
    private static boolean loaded = false;

    private StartingHandGroups() {
    }

    /** @return the default composition: the group of each holecard value (index 1-169). */
    public static int[] getDefaultComposition() {
        // The array has 170 slots so the holecard value serves as the index directly. Slot 0 is
        // unused.
        int[] groups = new int[NB_HANDS + 1];
        for (int value = 1; value <= NB_HANDS; value++) {
            groups[value] = StartingHandRank.getGroup(value);
        }
        return groups;
    }

    /** @return the active composition (index = holecard value), null if default. */
    public static synchronized int[] getComposition() {
        // Synchronized with setComposition, so a load cannot interleave with a store.
        if (!loaded) {
            composition = parse(SelnolinApplication.getParametersService().getPropertyString(PROPERTY_HANDS));
            loaded = true;
        }
        // The clone keeps callers from altering the cache.
        return composition == null ? null : composition.clone();
    }

    /** Stores the composition (saved only if different from the default one). */
    public static synchronized void setComposition(int[] newComposition) {
        // Storing the default deletes the property and clears the cache, so getSqlGroup falls back
        // to the plain column.
        if (newComposition == null || Arrays.equals(newComposition, getDefaultComposition())) {
            if (SelnolinApplication.getParametersService().getPropertyString(PROPERTY_HANDS) != null) {
                SelnolinApplication.getParametersService().deleteProperty(PROPERTY_HANDS);
            }
            composition = null;
        } else {
            SelnolinApplication.getParametersService().updateProperty(PROPERTY_HANDS, format(newComposition));
            // The clone keeps later changes to the caller's array out of the cache.
            composition = newComposition.clone();
        }
        // Marks the cache as current, so the next getComposition does not read the property again.
        loaded = true;
    }

    /**
     * Parses a comma-separated list of 169 values (holecard value 1 to 169),
     * each one a group identifier. Returns null if missing or invalid.
     */
    public static int[] parse(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",");
        // Exactly 169 values are needed, and one value out of range rejects the whole list.
        if (parts.length != NB_HANDS) {
            return null;
        }
        int[] groups = new int[NB_HANDS + 1];
        try {
            for (int i = 0; i < NB_HANDS; i++) {
                groups[i + 1] = Integer.parseInt(parts[i].trim());
                if (groups[i + 1] < FIRST_GROUP || groups[i + 1] > LAST_GROUP) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return groups;
    }

    /** @return the comma-separated list of the 169 groups (index 1-169). */
    public static String format(int[] composition) {
        StringBuilder sb = new StringBuilder();
        for (int value = 1; value <= NB_HANDS; value++) {
            if (value > 1) {
                sb.append(',');
            }
            // Expects an array of at least 170 slots. Slot 0 is never written out.
            sb.append(composition[value]);
        }
        return sb.toString();
    }

    /** @return the group of the holecard value (falls back to the default rule outside 1-169). */
    public static int getGroup(int holecardsValue) {
        int[] groups = getComposition();
        // With the default composition, or a value outside 1-169, the static rule of
        // StartingHandRank applies.
        if (groups == null || holecardsValue < 1 || holecardsValue > NB_HANDS) {
            return StartingHandRank.getGroup(holecardsValue);
        }
        return groups[holecardsValue];
    }

    /** @return true if the group is one of the unknown ranks (plain, fold or collect). */
    public static boolean isUnknownGroup(int group) {
        return group == StartingHandRank.UNKWOWN.getId()
                || group == StartingHandRank.UNKWOWN_FOLD.getId()
                || group == StartingHandRank.UNKWOWN_COLLECT.getId();
    }

    /** @return the group ids to put into a hand filter for "unknown" hands. */
    public static String getUnknownGroups() {
        return StartingHandRank.UNKWOWN_FOLD.getId() + ","
                + StartingHandRank.UNKWOWN.getId() + ","
                + StartingHandRank.UNKWOWN_COLLECT.getId();
    }

    /** @return the holecard values (1-169) of the group, from the active composition. */
    public static List<Integer> getHolecardValues(int group) {
        int[] groups = getComposition();
        // Group ids outside the range are delegated to StartingHandRank, whatever the composition.
        if (groups == null || group < FIRST_GROUP || group > LAST_GROUP) {
            return StartingHandRank.get(group).getHolecardValues();
        }
        List<Integer> values = new ArrayList<Integer>();
        for (int value = 1; value <= NB_HANDS; value++) {
            if (groups[value] == group) {
                values.add(Integer.valueOf(value));
            }
        }
        return values;
    }

    /** @return the SQL expression of the starting-hand group on the hands tables. */
    public static String getSqlGroup() {
        int[] groups = getComposition();
        if (groups == null) {
            return "GROUP_HOLECARDS";
        }
        StringBuilder sb = new StringBuilder();
        // Builds IF(VARIANT<=3 AND HOLECARDS_VALUE BETWEEN 1 AND 169, ELT(HOLECARDS_VALUE, g1,
        // ..., g169), GROUP_HOLECARDS). ELT returns its nth list item, so value 5 gets g5. Other
        // rows keep the stored column.
        sb.append("IF(").append("VARIANT").append("<=3 AND ")
                .append("HOLECARDS_VALUE").append(" BETWEEN ").append(1)
                .append(" AND ").append(NB_HANDS).append(", ELT(")
                .append("HOLECARDS_VALUE");
        for (int value = 1; value <= NB_HANDS; value++) {
            sb.append(',').append(groups[value]);
        }
        sb.append("), ").append("GROUP_HOLECARDS").append(')');
        return sb.toString();
    }

    /** @return "IF(...) AS HAND_GROUP" or the plain column when the composition is default. */
    public static String getSqlSelect() {
        String sql = getSqlGroup();
        // The plain column is returned without an alias, so getSqlColumn passes it through
        // unchanged.
        return sql.equals("GROUP_HOLECARDS")
                ? sql : sql + " AS " + SQL_ALIAS;
    }

    /** @return the column to use when grouping on the select above. */
    public static String getSqlColumn(String select) {
        // Grouping uses the alias instead of repeating the long expression.
        return select.endsWith(" AS " + SQL_ALIAS) ? SQL_ALIAS : select;
    }

    /** @return the group name: user custom name or default {@link StartingHandRank} name. */
    public static String getName(int group) {
        // Out-of-range groups never read a property and always get the default name.
        String name = group < FIRST_GROUP || group > LAST_GROUP ? null
                : SelnolinApplication.getParametersService().getPropertyString(PROPERTY_NAME + group);
        return name == null || name.trim().isEmpty() ? getDefaultName(group) : name;
    }

    /** @return the default name of the group. */
    public static String getDefaultName(int group) {
        return I18NManager.getMessage("filter.startinghand." + group);
    }

    /** Stores a custom name (empty or equal to the default one = default). */
    public static void setName(int group, String name) {
        // The name is trimmed both for the comparison and for storage.
        if (name == null || name.trim().isEmpty() || name.trim().equals(getDefaultName(group))) {
            if (SelnolinApplication.getParametersService().getPropertyString(PROPERTY_NAME + group) != null) {
                SelnolinApplication.getParametersService().deleteProperty(PROPERTY_NAME + group);
            }
        } else {
            SelnolinApplication.getParametersService().updateProperty(PROPERTY_NAME + group, name.trim());
        }
    }

    /** @return the custom color of the group, or the given one if default. */
    public static Color getColor(int group, Color defaultColor) {
        if (group < FIRST_GROUP || group > LAST_GROUP) {
            return defaultColor;
        }
        String value = SelnolinApplication.getParametersService().getPropertyString(PROPERTY_COLOR + group);
        if (value == null) {
            return defaultColor;
        }
        try {
            // The property holds the RGB value as a decimal int. Color(int) makes the color
            // opaque.
            return new Color(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return defaultColor;
        }
    }

    /** Stores a custom color (null or equal to the default one = default). */
    public static void setColor(int group, Color color, Color defaultColor) {
        // Masking with 0xFFFFFF ignores alpha, so colors that differ only in alpha count as the
        // default, e.g. red is stored as 16711680. defaultColor must be non-null whenever color
        // is.
        if (color == null || (color.getRGB() & 0xFFFFFF) == (defaultColor.getRGB() & 0xFFFFFF)) {
            if (SelnolinApplication.getParametersService().getPropertyString(PROPERTY_COLOR + group) != null) {
                SelnolinApplication.getParametersService().deleteProperty(PROPERTY_COLOR + group);
            }
        } else {
            SelnolinApplication.getParametersService().updateProperty(PROPERTY_COLOR + group,
                    "" + (color.getRGB() & 0xFFFFFF));
        }
    }
}
