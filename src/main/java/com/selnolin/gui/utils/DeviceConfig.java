/*
 * Value object over a list of screen rectangles; equality and hash come from List, so the same
 * rectangles in the same order are equal.
 */
package com.selnolin.gui.utils;

import java.awt.Rectangle;
import java.util.List;

/**
 * The screen layout: the bounds of every screen. Two configs are equal when the layout is the
 * same.
 */
public class DeviceConfig {

    private final List<Rectangle> deviceBounds;

    public DeviceConfig(List<Rectangle> deviceBounds) {
        // The list is stored as given, and equality depends on its order.
        this.deviceBounds = deviceBounds;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DeviceConfig && deviceBounds.equals(((DeviceConfig) obj).deviceBounds);
    }

    @Override
    public int hashCode() {
        return deviceBounds.hashCode();
    }
}
