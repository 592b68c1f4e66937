/*
 * Contract for a native window handle. It exposes geometry, title and class name, thread and
 * process ids, the extended style, visibility and foreground state, an update number, the room
 * type, a WinamaxTable and a list of table ids.
 */
package com.selnolin.x3.gui.monitoring.common;

import com.selnolin.x3.gui.monitoring.winamax.WinamaxTable;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.awt.Rectangle;
import java.util.List;

public interface INativeWindow {

    void updateWindow();

    public Rectangle getBounds();

    public int getLeftAsInt();

    public int getTopAsInt();

    String getWindowText();

    String getWindowClassName();

    int getThreadId();

    int getProcessId();

    long getWindowExStyle();

    boolean isVisible();

    boolean isReallyVisible();

    boolean isNull();

    boolean isForeground();

    String getUpdateNumber();

    void setUpdateNumber(String updateNumber);

    RoomVariables.RoomType getRoomType();

    WinamaxTable getWinamaxTable();

    List<Long> getAllTids();
}
