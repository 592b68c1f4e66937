/*
 * Holds one saved filter: identity fields (id, tab, module, name) plus a Properties map of string
 * filter values, with typed getters that parse those strings and setters that write them.
 * getFilterString serializes the map to newline-separated key=value text, and
 * setFiltersProperties(String) parses it back and sets the modified flag. updateDatas uses that
 * flag and the last player id to decide whether to queue a new row count with FilterService. It
 * raises reloadIndex so the timer there can drop a count overtaken by a later reload; the timer
 * writes results back through setNbDatas.
 */
package com.selnolin.x3.server.filter.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;

public class FilterNode extends TableContent implements StatisticVariables, FilterVariables {

    public FilterNode() {
    }

    /**
     * Builds a node from filter values only: id, tab, module and name keep their defaults, and
     * setFilter skips any entry with a null or empty value.
     */
    public FilterNode(Map<String, String> allRequestParams) {
        Iterator<String> keys = allRequestParams.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = allRequestParams.get(key);
            setFilter(key, value);
        }
    }

    /**
     * Filters are copied through the text form, not the map. For tab 6 the keys specialties and
     * current_variant are therefore not copied, and the copy's modified flag is false when the
     * source has no filters. nbDatas, reloadIndex, modelState and keyModel start fresh.
     */
    public FilterNode(FilterNode node) {
        this.id = node.getId();
        this.tab = node.getTab();
        this.module = node.getModule();
        this.name = node.getName();
        this.search = node.isSearch();
        this.newFilter = node.isNewFilter();
        setFiltersProperties(node.getFilterString());
        setIcon(node.getIcon());
    }

    public FilterNode(int id, int tab, int module, String name, String filters) {
        this.id = id;
        this.tab = tab;
        this.module = module;
        this.name = name;
        setFiltersProperties(filters);
    }

    public FilterNode(int tab, int module, String name, String filters) {
        this.tab = tab;
        this.module = module;
        this.name = name;
        setFiltersProperties(filters);
    }

    public FilterNode update(int id, int tab, int module, String name, String filters) {
        this.id = id;
        this.tab = tab;
        this.module = module;
        this.name = name;
        setFiltersProperties(filters);
        return this;
    }

    /**
     * Ids above 0 are deletable and id 0 is the root; a negative id is neither.
     */
    public boolean isDeleteable() {
        return getId() > 0;
    }

    public boolean isRoot() {
        return getId() == 0;
    }

    public String getName() {
        // A root node takes its display name from the message tabs.<tab>.<module>.all when one
        // exists (tab 2, module 1 looks up tabs.2.1.all); getNameToBD and toString return the
        // stored name.
        if (isRoot() && I18NManager.containsMessage("tabs." + getTab() + "." + getModule() + ".all")) {
            return I18NManager.getMessage("tabs." + getTab() + "." + getModule() + ".all");
        }
        return name;
    }
    public String name = "";

    public String getNameToBD() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    /**
     * Equality uses the id alone, so two nodes with the same id, such as two roots with id 0 on
     * different tabs, compare equal whatever their filters.
     */
    public boolean equals(Object o) {
        if (o != null && o instanceof FilterNode) {
            if (((FilterNode) o).getId() == getId()) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }
    public int tab;
    /**
     * Separator between key and value in the text form written by getFilterString and parsed by
     * setFiltersProperties(String).
     */
    private final String equalsReplaceCharacter = "=";
    private boolean search = false;
    /**
     * Excluded from Jackson output. The map is live and is returned by getFilters, so edits made
     * through that reference do not set the modified flag.
     */
    @JsonIgnore
    protected final Properties filters = new Properties();
    private ImageIcon icon;
    /**
     * Constant 0, returned as is by getNbCases.
     */
    private final int nbCases = 0;
    private boolean newFilter = false;
    private int modelState = 0;

    public void setFilter(String name, String value) {
        // A null or empty value removes the key, so this overload never stores an empty value; the
        // numeric and boolean overloads always store.
        if (value == null || value.isEmpty()) {
            this.filters.remove(name);
        } else {
            this.filters.setProperty(name, value);
        }
    }

    public void removeFilter(String name) {
        this.filters.remove(name);
    }

    public void setFilter(String name, long value) {
        this.filters.setProperty(name, "" + value);
    }

    public void setFilter(String name, boolean value) {
        this.filters.setProperty(name, "" + value);
    }

    public void setFilter(String name, int value) {
        this.filters.setProperty(name, "" + value);
    }

    public Properties getFilters() {
        return filters;
    }

    /**
     * Replaces all filters, with empty values dropped by setFilter; unlike the text overload, this
     * leaves the modified flag untouched.
     */
    public void setFiltersProperties(Properties filtersProperties) {
        this.filters.clear();
        Enumeration<Object> keys = filtersProperties.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();
            String value = filtersProperties.getProperty(key);
            setFilter(key, value);
        }
    }

    /**
     * Merges into the current filters without clearing them; a source entry with an empty value
     * removes that key here, and the modified flag is not changed.
     */
    public void overrideFiltersProperties(Properties filtersProperties) {
        Enumeration<Object> keys = filtersProperties.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();
            String value = filtersProperties.getProperty(key);
            setFilter(key, value);
        }
    }

    public void setFiltersProperties(String filtersProperties) {
        String oldFilterString = getFilterString();
        this.filters.clear();
        // Each line is split at its first '=': "a=b=c" gives key a and value b=c, "x=" removes x,
        // and a line without '=' is ignored. A value that holds a newline therefore cannot survive
        // the round trip.
        String[] keyAndValues = filtersProperties.split("\n");
        for (String keyAndValue : keyAndValues) {
            if (keyAndValue.contains(equalsReplaceCharacter)) {
                String key = keyAndValue.substring(0, keyAndValue.indexOf(equalsReplaceCharacter));
                String value = keyAndValue.substring(keyAndValue.indexOf(equalsReplaceCharacter) + 1);
                setFilter(key, value);
            }
        }
        String newFilterString = getFilterString();
        // modified becomes true only when the serialized filters differ before and after the
        // parse, which lets updateDatas queue a new count.
        modified = !oldFilterString.equals(newFilterString);
    }

    @JsonIgnore
    public String getFilterString() {
        // Entries come out in the map's hash order, not in insertion order.
        String s = "";
        Properties props = getFilters();
        Enumeration<Object> keys = props.keys();
        while (keys.hasMoreElements()) {
            Object o = keys.nextElement();
            // For tab 6 these two keys are left out of the text form, so they are lost when a node
            // is copied or rebuilt from this string.
            if (getTab() == 6) {
                if ("specialties".equals(o) || "current_variant".equals(o)) {
                    continue;
                }
            }
            s += o + equalsReplaceCharacter + props.getProperty(o.toString()).replace(equalsReplaceCharacter, equalsReplaceCharacter) + "\n";
        }
        return s;
    }

    public String getFilterString(String name) {
        Properties props = getFilters();
        if (props.containsKey(name)) {
            return props.getProperty(name).replace(equalsReplaceCharacter, equalsReplaceCharacter);
        } else {
            return "";
        }
    }

    /**
     * When the key is absent, the default is also stored so later reads see it; a null or empty
     * default stores nothing.
     */
    public String getFilterString(String name, String defaultValue) {
        Properties props = getFilters();
        if (props.containsKey(name)) {
            return props.getProperty(name).replace(equalsReplaceCharacter, equalsReplaceCharacter);
        } else {
            setFilter(name, defaultValue);
            return defaultValue;
        }
    }

    /**
     * parseBoolean gives true only for the text true in any letter case; an absent key gives
     * false.
     */
    public boolean getFilterBoolean(String name) {
        Properties props = getFilters();
        if (props.containsKey(name)) {
            return Boolean.parseBoolean(props.getProperty(name));
        } else {
            return false;
        }
    }

    public boolean getFilterBoolean(String name, boolean defaultValue) {
        Properties props = getFilters();
        if (props.containsKey(name)) {
            return Boolean.parseBoolean(props.getProperty(name));
        } else {
            return defaultValue;
        }
    }

    public int getFilterInt(String name) {
        Properties props = getFilters();
        try {
            // An absent key makes getProperty return null, which parseInt rejects, so both missing
            // and non-numeric values yield -10000 without changing the map.
            return Integer.parseInt(props.getProperty(name));
        } catch (Exception e) {
            return -10000;
        }
    }

    /**
     * A missing or non-numeric value is replaced in the map by the default: "abc" with default 5
     * stores "5" and returns 5.
     */
    public int getFilterInt(String name, int defaultValue) {
        Properties props = getFilters();
        if (props.containsKey(name)) {
            try {
                return Integer.parseInt(props.getProperty(name));
            } catch (Exception e) {
                setFilter(name, defaultValue);
                return defaultValue;
            }
        } else {
            setFilter(name, defaultValue);
            return defaultValue;
        }
    }

    /**
     * Works like getFilterInt with a default, but a parse failure is also logged before the
     * default is stored.
     */
    public long getFilterLong(String name, long defaultValue) {
        Properties props = getFilters();
        if (props.containsKey(name)) {
            try {
                return Long.parseLong(props.getProperty(name));
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
                setFilter(name, defaultValue);
                return defaultValue;
            }
        } else {
            setFilter(name, defaultValue);
            return defaultValue;
        }
    }

    /**
     * Unlike the other defaulted getters, this returns the default for a missing or bad value
     * without storing it.
     */
    public Float getFilterFloat(String name, float defaultValue) {
        Properties props = getFilters();
        if (props.containsKey(name)) {
            try {
                return Float.parseFloat(props.getProperty(name));
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public String toString() {
        return name;
    }

    public void describe() {
        Enumeration<Object> keys = getFilters().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            String value = getFilters().getProperty(key.toString());
            SelnolinUtils.info(key + ":" + value);
        }
    }

    public FilterNode setBookmark(String property, boolean bookmark) {
        setFilter(property, bookmark);
        return this;
    }

    /**
     * Reads a comma list of integers and skips parts that do not parse: "3" gives 3 and "x,4"
     * gives 4, while "3,5" (more than one number), "x" or a missing key give -2.
     */
    public int getCategory(String property) {
        int category = -2;
        if (filters.containsKey(property)) {
            String[] splits = filters.getProperty(property).split(",");
            ArrayList<Integer> values = new ArrayList<Integer>();
            for (String split : splits) {
                try {
                    values.add(Integer.parseInt(split));
                } catch (Exception e) {
                }
            }
            if (values.size() > 1) {
                return -2;
            } else if (values.size() > 0) {
                category = values.get(0);
            }
        }
        return category;
    }

    public FilterNode setCategory(String property, int category) {
        setFilter(property, category);
        return this;
    }

    public boolean isSearch() {
        return search;
    }

    public FilterNode setSearch(boolean search) {
        this.search = search;
        return this;
    }

    /**
     * True only when period holds -2, the value setCurrentSession writes; the read stores 0 when
     * period is absent or not numeric.
     */
    public boolean isCurrentSession() {
        return getFilterInt("period", 0) == -2;
    }

    /**
     * session_name is checked first, and session_name_stats only when it is absent; quotes become
     * %. A value starting with ID: counts only when every comma part parses as a long, so
     * "ID:12,34" is true but "ID:12,ab" or "ID:" is false; any other value is true.
     */
    public boolean isSessionNameFilter() {
        if (filters.containsKey("session_name")) {
            String gameName = getFilterString("session_name").trim().replace(("'"), "%");
            if (gameName.startsWith("ID:")) {
                String[] tids = gameName.replace("ID:", "").trim().split(",");
                if (tids.length > 0) {
                    try {
                        for (String tid : tids) {
                            Long.valueOf(tid);
                        }
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else if (filters.containsKey("session_name_stats")) {
            String gameName = getFilterString("session_name_stats").trim().replace(("'"), "%");
            if (gameName.startsWith("ID:")) {
                String[] tids = gameName.replace("ID:", "").trim().split(",");
                if (tids.length > 0) {
                    try {
                        for (String tid : tids) {
                            Long.valueOf(tid);
                        }
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public boolean isNbSeatsFilter() {
        if (filters.containsKey("nbseats")) {
            return true;
        }
        return false;
    }

    public FilterNode setCurrentSession() {
        setFilter("period", -2);
        return this;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public FilterNode setIcon(ImageIcon icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Returns 0 when hand_max_hands is missing or not numeric.
     */
    public int getNbHandsMax() {
        try {
            if (filters.containsKey("hand_max_hands")) {
                return Integer.parseInt(filters.getProperty("hand_max_hands"));
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getNbCases() {
        return nbCases;
    }

    /**
     * Defaults to 10 when absent; unlike getNbHandsMax, a non-numeric value throws
     * NumberFormatException to the caller, as getNbPlayersMin does.
     */
    public int getNbPlayersMax() {
        if (filters.containsKey("nbplayers_max")) {
            return Integer.parseInt(filters.getProperty("nbplayers_max"));
        }
        return 10;
    }

    public int getNbPlayersMin() {
        if (filters.containsKey("nbplayers_min")) {
            return Integer.parseInt(filters.getProperty("nbplayers_min"));
        }
        return 2;
    }

    public boolean isNewFilter() {
        return newFilter;
    }

    public void setNewFilter(boolean newFilter) {
        this.newFilter = newFilter;
    }

    public int getModelState() {
        return modelState;
    }

    /**
     * Any model state, even 0, also sets newFilter, which only setNewFilter clears.
     */
    public void setModelState(int modelState) {
        newFilter = true;
        this.modelState = modelState;
    }

    public String getKeyModel() {
        return keyModel;
    }

    public void setKeyModel(String keyModel) {
        this.keyModel = keyModel;
    }
    private String keyModel = "";

    public int getNbDatas() {
        return nbDatas;
    }

    public void setNbDatas(int nbDatas) {
        this.nbDatas = nbDatas;
    }
    private int nbDatas = 0;
    /**
     * Stays -1 until the first queued count, so the no-argument updateDatas passes -1 as the
     * player id before any explicit call.
     */
    private int lastPlayerId = -1;
    /**
     * True by default. setFiltersProperties(String) sets it to whether the text changed the
     * filters, and updateDatas queues a count while it is true and then clears it.
     */
    private boolean modified = true;

    public void updateDatas() {
        updateDatas(true, lastPlayerId);
    }

    public void updateDatas(boolean onlyResult, int playerId) {
        // Nothing is queued before the application reports it is initialized, and a call with the
        // same player id and unchanged filters is skipped: two calls for player 7 queue once. A
        // change of onlyResult alone does not requeue.
        if (SelnolinApplication.getApplicationService().isInited()) {
            if (modified || lastPlayerId != playerId) {
                lastPlayerId = playerId;
                modified = false;
                // FilterService compares against this value, so a count already running for this
                // node is discarded once it finishes.
                reloadIndex++;
                SelnolinApplication.getFilterService().updateDatas(this, onlyResult, playerId);
            }
        }
    }

    public int getReloadIndex() {
        return reloadIndex;
    }

    public void setReloadIndex(int reloadIndex) {
        this.reloadIndex = reloadIndex;
    }
    private int reloadIndex = 0;

    public StatisticMethod getMethodHero() {
        if (filters.containsKey("hud_method_hero")) {
            // Stored ids above GLOBAL_OR_VS_MOST_HANDS fall back to SESSION_HANDS, and others map
            // through StatisticMethod.get; a missing key gives GLOBAL.
            if (Integer.parseInt(filters.getProperty("hud_method_hero")) > StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS.getId()) {
                return StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS;
            } else {
                return StatisticVariables.StatisticMethod.get(Integer.parseInt(filters.getProperty("hud_method_hero")));
            }
        }
        return StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL;
    }

    public void setMethodHero(StatisticMethod method) {
        // The getters parse this key with Integer.parseInt, so the value reads back only if the
        // method's string form is numeric.
        setFilter("hud_method_hero", method + "");
    }

    public StatisticMethod getMethodOpponents() {
        if (filters.containsKey("hud_method_opponents")) {
            // Same mapping as getMethodHero but with a fixed limit of 4; ids above it give
            // SESSION_HANDS.
            if (Integer.parseInt(filters.getProperty("hud_method_opponents")) > 4) {
                return StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS;
            } else {
                return StatisticVariables.StatisticMethod.get(Integer.parseInt(filters.getProperty("hud_method_opponents")));
            }
        }
        return StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL;
    }

    public void setMethodOpponents(StatisticMethod method) {
        setFilter("hud_method_opponents", method + "");
    }

    /**
     * Returns 0 when start_date is missing; a non-numeric value throws NumberFormatException.
     */
    public Long getStartDate() {
        if (filters.containsKey("start_date")) {
            return Long.parseLong(filters.getProperty("start_date"));
        }
        return 0l;
    }
}
