/*
 * Pairs a display colour with the StatisticPercentage it belongs to; both are set once in the
 * constructor and only read afterwards.
 */
package com.selnolin.x3.server.statistic.common;

import java.awt.Color;

/**
 * The colour a statistic is shown in for its percentage.
 */
public class StatColor {

    private final Color color;
    private final StatisticPercentage percentage;

    public StatColor(Color color, StatisticPercentage percentage) {
        this.color = color;
        this.percentage = percentage;
    }

    public Color getColor() {
        return color;
    }

    public StatisticPercentage getPercentage() {
        return percentage;
    }
}
