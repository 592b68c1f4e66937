/*
 * A Jackson-serializable bean holding a modification timestamp, a version string and the list of
 * preflop percentages that the migrator writes out as JSON.
 */
package com.selnolin.x3.server.cloud.migration.common;

import java.util.ArrayList;
import java.util.List;

public class PreflopPercentageList {
    private long modified = 0;
    private String version = "";
    private List<PreflopPercentage> percentages = new ArrayList<>();

    /**
     * With this constructor the fields keep their defaults, 0, "" and an empty list, until setters
     * such as those used by Jackson fill them.
     */
    public PreflopPercentageList() {
    }

    public PreflopPercentageList(long modified, String version, List<PreflopPercentage> percentages) {
        this.modified = modified;
        this.version = version;
        // Stores the given list reference itself, so later changes made by the caller to that list
        // show up here.
        this.percentages = percentages;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<PreflopPercentage> getPercentages() {
        return percentages;
    }

    public void setPercentages(List<PreflopPercentage> percentages) {
        this.percentages = percentages;
    }
}
