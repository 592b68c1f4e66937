package com.selnolin.x3.server.hand.common;

import com.selnolin.x3.application.SelnolinApplication;

import java.util.Arrays;

/**
 * Configurable BB-stack zones used by the hands statistics. The stack is sliced
 * at the increasing bounds below; the zone index is computed by
 * {@link #getSqlIndex(int[])}.
 *
 * Stored per module as a comma-separated list of bounds in the application
 * properties.
 */
public final class HandZones {

    /** Default zone bounds. */
    public static final int[] DEFAULT_BOUNDS = {3, 6, 8, 10, 11, 12, 15, 17, 20, 21, 25, 45, 90, 150};

    /** Maximum number of zones. */
    public static final int MAX_ZONES = 15;

    /** Minimum number of zones. */
    public static final int MIN_ZONES = 2;

    /** Largest allowed bound. */
    public static final int MAX_BOUND = 9999;

    /**
     * The module number is appended to this key, e.g. "hands.zones.2".
     */
    private static final String PROPERTY = "hands.zones.";

    /* Parts of the SQL zone index expression. */
    private static final String SQL_START = "1";
    private static final String SQL_BOUND = "+(BB_START>";

    private HandZones() {
    }

    /** @return the configured bounds for the module, null if unset or invalid. */
    public static int[] getBounds(int module) {
        String value = SelnolinApplication.getParametersService().getPropertyString(PROPERTY + module);
        return parse(value);
    }

    /** Stores the bounds for the module (saved only if different from the defaults). */
    public static void setBounds(int module, int[] bounds) {
        // A null or default list deletes the property. getBounds then returns null, and callers
        // fall back to DEFAULT_BOUNDS.
        if (bounds == null || Arrays.equals(bounds, DEFAULT_BOUNDS)) {
            if (SelnolinApplication.getParametersService().getPropertyString(PROPERTY + module) != null) {
                SelnolinApplication.getParametersService().deleteProperty(PROPERTY + module);
            }
        } else {
            SelnolinApplication.getParametersService().updateProperty(PROPERTY + module, format(bounds));
        }
    }

    /**
     * Parses a comma-separated bounds list. Returns null if the string is missing
     * or invalid: not strictly increasing, out of [1, MAX_BOUND], or the number
     * of zones outside [MIN_ZONES, MAX_ZONES].
     */
    public static int[] parse(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",");
        // n bounds make n + 1 zones, so the bound count must lie in [MIN_ZONES - 1, MAX_ZONES -
        // 1], i.e. 1 to 14. DEFAULT_BOUNDS has 14, giving 15 zones.
        if (parts.length < MIN_ZONES - 1 || parts.length > MAX_ZONES - 1) {
            return null;
        }
        int[] bounds = new int[parts.length];
        int previous = 0;
        try {
            for (int i = 0; i < parts.length; i++) {
                bounds[i] = Integer.parseInt(parts[i].trim());
                // Each bound must be within [1, MAX_BOUND] and strictly greater than the previous
                // one. A duplicate rejects the whole list.
                if (bounds[i] < 1 || bounds[i] > MAX_BOUND || (i > 0 && bounds[i] <= previous)) {
                    return null;
                }
                previous = bounds[i];
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bounds;
    }

    public static String format(int[] bounds) {
        StringBuilder sb = new StringBuilder();
        for (int bound : bounds) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(bound);
        }
        return sb.toString();
    }

    /** @return the SQL expression of the zone index, e.g. 1+(BB_START>3)+(BB_START>6)... */
    public static String getSqlIndex(int[] bounds) {
        // Each true comparison adds 1, so the zone is 1 plus the count of bounds below the stack.
        // With the defaults, BB_START 9 passes 3, 6 and 8, which gives zone 4.
        StringBuilder sb = new StringBuilder(SQL_START);
        for (int bound : bounds) {
            sb.append(SQL_BOUND).append(bound).append(')');
        }
        return sb.toString();
    }

    /**
     * Reconstructs the bounds from a zone index expression built by
     * {@link #getSqlIndex(int[])}. Returns null for an unrecognized expression.
     */
    public static int[] getBoundsOfSql(String sqlIndex) {
        if (sqlIndex == null || !sqlIndex.startsWith(SQL_START + SQL_BOUND)) {
            return null;
        }
        // Drops the leading "1+(BB_START>" and the final ")", and turns each ")+(BB_START>" into a
        // comma, e.g. "1+(BB_START>3)+(BB_START>6)" becomes "3,6".
        String list = sqlIndex.substring(SQL_START.length() + SQL_BOUND.length(), sqlIndex.length() - 1)
                .replace(")" + SQL_BOUND, ",");
        return parse(list);
    }

    /** @return the lower bound of zone #index (0 for the first zone). */
    public static int getLower(int[] bounds, int index) {
        // Zones are numbered from 1, as in getSqlIndex. Zone k starts at bounds[k - 2], e.g. zone
        // 4 of the defaults starts at 8.
        return index <= 1 ? 0 : bounds[index - 2];
    }

    /** @return the upper bound of zone #index (-1 for the open-ended last zone). */
    public static int getUpper(int[] bounds, int index) {
        // Zone bounds.length + 1 is the open-ended last one. An index below 1 throws
        // ArrayIndexOutOfBoundsException.
        return index > bounds.length ? -1 : bounds[index - 1];
    }

    /** @return the zone label, format: "17-20 bb", "0-3 bb", "150+ bb". */
    public static String getLabel(int[] bounds, int index) {
        int upper = getUpper(bounds, index);
        return getLower(bounds, index) + (upper < 0 ? "+" : "-" + upper) + " bb";
    }

    /**
     * @return the hand-filter value of the zone, format: "lower;upper"
     * (upper -1 for the open-ended last zone). Read back by getSqlWhere.
     */
    public static String getFilterValue(int[] bounds, int index) {
        return "" + getLower(bounds, index) + ";" + getUpper(bounds, index);
    }

    /** @return the SQL WHERE clause of one of the zones, from getFilterValue(). */
    public static String getSqlWhere(String filterValue) {
        String[] parts = filterValue == null ? new String[0] : filterValue.split(";");
        if (parts.length != 2) {
            return "";
        }
        try {
            int lower = Integer.parseInt(parts[0].trim());
            int upper = Integer.parseInt(parts[1].trim());
            StringBuilder sb = new StringBuilder();
            // A lower bound of 0 or an upper bound of -1 adds no condition. Each condition ends in
            // " AND ", so the caller must append another one. Malformed input yields "".
            if (lower > 0) {
                sb.append("BB_START").append('>').append(lower).append(" AND ");
            }
            if (upper >= 0) {
                sb.append("BB_START").append("<=").append(upper).append(" AND ");
            }
            return sb.toString();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
