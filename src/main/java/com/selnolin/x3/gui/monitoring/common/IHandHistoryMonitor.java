/*
 * Contract for a monitor bound to a path that can be started and stopped.
 */
package com.selnolin.x3.gui.monitoring.common;

public interface IHandHistoryMonitor {
    String getPath();
    void stopMonitoring();

    void start();
}
