/*
 * Represents one tab of a data configuration as an ordered list of elements, each either a bloc or
 * a statistic, where a bloc is followed by the statistics it groups. putFirstBlocFirst and
 * deleteElement renumber every element's sortId to match its list position, and deleteElement uses
 * a sortId directly as a list index. The parent DataConfiguration supplies the data type that
 * statistics are tagged with, and it is excluded from Jackson serialization.
 */
package com.selnolin.x3.server.hud.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;

import java.util.ArrayList;

public class DataTabConfiguration implements GlobalVariables {

    @JsonIgnore
    private DataConfiguration dataConfiguration;
    /**
     * Stays -1 only until a constructor runs; both constructors overwrite it.
     */
    private int tabIndex = -1;


    private String name;
    private TotalList<TableContent> tabElements = new TotalList<>();

    /**
     * Builds a copy of each element of config under a new name and index while sharing config's
     * parent. Every element must be a DataBlocConfiguration or a StatisticConfiguration, since
     * anything else reaches the cast and throws ClassCastException. Copied blocs keep the tab
     * reference of the bloc they came from, because the bloc copy constructor copies that
     * reference and nothing here resets it.
     */
    public DataTabConfiguration(final DataTabConfiguration config, String name, final int tabIndex) {
        super();
        this.dataConfiguration = config.getDataConfiguration();

        setName(name);
        setTabIndex(tabIndex);

        for (final TableContent content : config.getTabElements()) {
            if (content instanceof DataBlocConfiguration) {
                final DataBlocConfiguration bloc = new DataBlocConfiguration((DataBlocConfiguration) content);
                addTabElement(bloc);

            } else {
                final StatisticConfiguration stat = new StatisticConfiguration((StatisticConfiguration) content);
                addTabElement(stat);

            }
        }

    }


    public DataTabConfiguration(DataConfiguration dataConfiguration, String name, int tabIndex) {
        super();
        this.dataConfiguration = dataConfiguration;
        setName(name);
        setTabIndex(tabIndex);
    }

    /**
     * Requires the parent to be set; a null parent throws NullPointerException here.
     */
    public String getDataType() {
        return getDataConfiguration().getDataType();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TotalList<TableContent> getTabElements() {
        return tabElements;
    }

    public void setTabElements(TotalList<TableContent> tabElements) {
        this.tabElements = tabElements;
    }

    @JsonIgnore
    public TableContent getTabElement(int index) {
        return getTabElements().get(index);
    }

    /**
     * An index outside 0 to size-1 appends instead of inserting. With 3 elements, index 1 inserts
     * before the current second element, while -1, 3 or 5 all append. SortIds are not renumbered
     * here.
     */
    public void addTabElement(TableContent tabElement, int index) {
        if (index < 0 || index >= getTabElements().size())
            getTabElements().add(tabElement);
        else
            getTabElements().add(index, tabElement);
    }


    /**
     * Does nothing when the list is empty.
     */
    public void deleteLastTabElement() {
        if (getTabElements().size() > 0)
            getTabElements().remove(getTabElements().size() - 1);
    }

    public void addTabElement(TableContent tabElement) {
        getTabElements().add(tabElement);
    }

    public DataConfiguration getDataConfiguration() {
        return dataConfiguration;
    }

    public void setDataConfiguration(DataConfiguration dataConfiguration) {
        this.dataConfiguration = dataConfiguration;
    }


    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }


    @JsonIgnore
    public ArrayList<StatisticConfiguration> getAllStatisticConfigurations() {
        final ArrayList<StatisticConfiguration> all = new ArrayList<>();
        for (final TableContent content : getTabElements()) {
            if (content instanceof StatisticConfiguration) {
                final StatisticConfiguration stat = (StatisticConfiguration) content;
                stat.setDataType(this.getDataConfiguration().getDataType());
                all.add(stat);
            }
        }
        return all;
    }

    /**
     * Moves the first bloc to the front and renumbers the sortIds, returning true. It returns
     * false and changes nothing when the list is empty, has no bloc, or already starts with one.
     * For example, [stat, stat, bloc, stat] becomes [bloc, stat, stat, stat] with sortIds 0 to 3.
     */
    boolean putFirstBlocFirst() {
        final TotalList<TableContent> contents = getTabElements();
        int first = 0;
        for (; first < contents.size(); first++) {
            if (contents.get(first) instanceof DataBlocConfiguration)
                break;
        }
        if (first == 0 || first == contents.size())
            return false;
        contents.add(0, contents.remove(first));
        int index = 0;
        for (final TableContent tc : contents) {
            tc.setSortId(index);
            index++;
        }
        return true;
    }

    /**
     * sortId is used as a list index, so it must equal the element's position, and an out-of-range
     * value throws from get. Deleting at 0 in [bloc A, stat, stat, bloc B, stat] removes A and
     * both stats, stops at bloc B, and leaves [bloc B, stat] numbered 0 and 1. Deleting a
     * statistic removes only that statistic.
     */
    public void deleteElement(final int sortId) {
        final TotalList<TableContent> contents = getTabElements();
        boolean isBloc = contents.get(sortId) instanceof DataBlocConfiguration;
        // Forces the first pass of the loop so the chosen element is always removed whatever its
        // type; later passes run only when that element was a bloc.
        boolean firstRemoved = false;

        // Delete the element; if it is a bloc, also delete the stats that follow it
        while (!firstRemoved || isBloc && contents.size() > sortId && contents.get(sortId) instanceof StatisticConfiguration) {
            firstRemoved = true;
            contents.remove(sortId);
            // Renumbers after each removal so that sortIds stay equal to list positions.
            int index = 0;
            for (final TableContent tc : contents) {
                tc.setSortId(index);
                index++;
            }
        }
        setTabElements(contents);
    }

}
