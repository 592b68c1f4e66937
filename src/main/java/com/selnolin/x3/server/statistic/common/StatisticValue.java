/*
 * Holds one statistic result: a StatisticPercentage built from the possible and actual counts, the
 * Statistic it measures and an integer value. The colour, filter name and filter value used for
 * display are set afterwards through setters.
 */
package com.selnolin.x3.server.statistic.common;

import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.server.statistic.common.StatisticVariables.Statistic;
import com.selnolin.x3.server.statistic.common.StatisticVariables.StatisticDetailType;

import java.awt.Color;

/**
 * One row of a statistic table and bar chart: a statistic's counts and percentage for one filter
 * value, named by the i18n key nameFilter + "." + filterValue, in the colour of its level.
 */
public class StatisticValue extends TableContent {

    private final StatisticPercentage percentage;
    private final Statistic statistic;
    private final int value;
    private Color color;
    /**
     * nameFilter and filterValue stay null and 0 until their setters run, so the row's i18n key is
     * only complete once both are set.
     */
    private String nameFilter;
    private int filterValue;
    private StatisticDetailType type;

    public StatisticValue(int nbPossibleTimes, int nbTimes, Statistic statistic, int value) {
        // The counts go to StatisticPercentage in the order possible, then actual; the count
        // getters read them back from it, and the class keeps no copies.
        this.percentage = new StatisticPercentage(nbPossibleTimes, nbTimes);
        this.statistic = statistic;
        this.value = value;
    }

    public int getNbPossibleTimes() {
        return percentage.getNbPossibleTimes();
    }

    public int getNbTimes() {
        return percentage.getNbTimes();
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public int getValue() {
        return value;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getNameFilter() {
        return nameFilter;
    }

    public void setNameFilter(String nameFilter) {
        this.nameFilter = nameFilter;
    }

    public int getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(int filterValue) {
        this.filterValue = filterValue;
    }

    public StatisticDetailType getType() {
        return type;
    }
}
