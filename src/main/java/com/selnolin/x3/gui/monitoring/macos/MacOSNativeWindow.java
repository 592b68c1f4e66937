/*
 * Represents one macOS on-screen window, or one table inside such a window, as an INativeWindow,
 * reading title, owner, bounds and on-screen state from a MacOSWindowInfo. getWindows expands a
 * window whose room type is WINAMAX into one instance per table reported by the monitoring
 * service. Each of those instances is keyed "windowNumber_tableName", and its bounds are offset by
 * that table's scaled bounds. Other windows become a single instance keyed by their window number.
 * A third constructor wraps a HUD for attachment by the monitored window. Equality rests only on
 * the id string.
 */
package com.selnolin.x3.gui.monitoring.macos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.monitoring.RoomMonitoringUtils;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.common.RoomsMonitoringVariables;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxTable;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxTableBounds;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class MacOSNativeWindow implements INativeWindow, GlobalVariables, RoomsMonitoringVariables {

    /**
     * Identity compared by equals; the HUD constructor leaves it as the empty string.
     */
    private String id = "";

    /**
     * Replaced by the first two constructors; a HUD wrapper keeps this default info.
     */
    private MacOSWindowInfo info = new MacOSWindowInfo();

    private boolean foreground = false;

    /**
     * JsonIgnore keeps this and the HUD out of Jackson serialization.
     */
    @JsonIgnore
    private String updateNumber = "";

    @JsonIgnore
    private HUD hud;

    private MacOSNativeWindow childWindow = null;

    private WinamaxTable table = null;

    private RoomVariables.RoomType roomType;

    public MacOSNativeWindow(MacOSWindowInfo info) {
        this.info = info;
        this.id = "" + getWindowNumber();
        // The room type is derived from the owner name and the title by RoomMonitoringUtils.
        roomType = RoomMonitoringUtils.getRoomType(getWindowClassName(), getWindowText());
    }

    /**
     * Table variant: the room type is fixed to WINAMAX without a lookup, and getWindowText then
     * prefers the table name over the native title.
     */
    public MacOSNativeWindow(MacOSWindowInfo info, WinamaxTable table) {
        this.info = info;
        this.id = getWindowNumber() + "_" + table.getName();
        this.table = table;
        roomType = RoomVariables.RoomType.WINAMAX;
    }

    public MacOSNativeWindow(HUD hud) {
        this.hud = hud;
        SelnolinUtils.error("MACOSNATIVEWINDOW FROM HUD:" + hud);
        // hud.getGame() must be non-null; title and bounds later come from the default info.
        roomType = hud.getGame().getRoomType();
    }

    public static List<MacOSNativeWindow> getWindows(MacOSNativeWindow window) {
        List<MacOSNativeWindow> windows = new ArrayList<>();
        // Returns fresh instances that share the input's info, except when WINAMAX reports no
        // tables; then the input window itself is returned. If the table lookup throws, the list
        // is empty. If an exception occurs mid-loop, the tables added so far remain.
        RoomVariables.RoomType roomType = RoomMonitoringUtils.getRoomType(window.getWindowClassName(), window.getWindowText());
        if (roomType == RoomVariables.RoomType.WINAMAX) {
            try {
                // One native Winamax window can hold several tables
                List<WinamaxTable> tables = SelnolinApplication.getWinamaxMonitoringService().getClientInfos().getTablesForWindow(window.getWindowText());
                for (WinamaxTable table : tables) {
                    MacOSNativeWindow wnd = new MacOSNativeWindow(window.getInfo(), table);
                    wnd.setRoomType(roomType);
                    // Repeats the id the table constructor already set.
                    wnd.setId(window.getWindowNumber() + "_" + table.getName());
                    windows.add(wnd);
                }
                if (tables.size() == 0) {
                    windows.add(window);
                }
            } catch (Exception e) {
            }
        } else {
            windows.add(new MacOSNativeWindow(window.getInfo()));
        }
        return windows;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public RoomVariables.RoomType getRoomType() {
        return roomType;
    }

    public void setRoomType(RoomVariables.RoomType roomType) {
        this.roomType = roomType;
    }

    @Override
    public WinamaxTable getWinamaxTable() {
        return table;
    }

    public void setWinamaxTable(WinamaxTable table) {
        this.table = table;
    }

    public MacOSNativeWindow getChildWindow() {
        return childWindow;
    }

    public void setChildWindow(MacOSNativeWindow childWindow) {
        this.childWindow = childWindow;
    }

    public HUD getHud() {
        return hud;
    }

    public void setHud(HUD hud) {
        this.hud = hud;
    }

    public MacOSWindowInfo getInfo() {
        return info;
    }

    public void setInfo(MacOSWindowInfo info) {
        this.info = info;
    }

    @Override
    public void updateWindow() {
    }

    @Override
    public Rectangle getBounds() {
        // For a table, the window origin is shifted by the table's scaled offset. Example: a
        // window at (100,50) with a table at x=10, y=20, 840×500 gives (110,70,840,500).
        Rectangle rect = info.getWindowBounds().getBounds();
        if (getWinamaxTable() != null) {
            WinamaxTableBounds scaledBounds = getWinamaxTable().getScaledBounds();
            Rectangle newBounds =
                    new Rectangle((int) rect.getX() + scaledBounds.getX(), (int) rect.getY() + scaledBounds.getY(), scaledBounds.getWidth(), scaledBounds.getHeight());
            float ratio = (float) newBounds.width / (float) newBounds.height;
            // Too wide: narrow the bounds and keep them centred
            if (ratio > 1.4) {
                int oldWidth = newBounds.width;
                newBounds.width = (int) (newBounds.height * 1.35f);

                int diff = oldWidth - newBounds.width;
                newBounds.x = newBounds.x + diff / 2;
            }
            return newBounds;
        }
        return rect;
    }

    @Override
    public String getWindowText() {
        // The table name wins when present; otherwise the native window title is used.
        String strWindowTitle = table != null && table.getName() != null ? table.getName() : info.getWindowTitle();
        // For the known remaining-time prefixes in several languages, and for "Session:", the
        // prefix and then the first space-separated token are removed. Example: "Session: 01:23
        // Table A" becomes "01:23 Table A" and then "Table A". The French prefix only matches with
        // a non-breaking space before the colon.
        if (strWindowTitle.startsWith("Temps de poker restant" + '\u00A0' + ":")) {
            strWindowTitle = strWindowTitle.replace("Temps de poker restant" + '\u00A0' + ":", "").trim();
            String[] splits = strWindowTitle.split(" ");
            strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
        } else if (strWindowTitle.startsWith("Poker Time Left" + ':')) {
            strWindowTitle = strWindowTitle.replace("Poker Time Left" + ':', "").trim();
            String[] splits = strWindowTitle.split(" ");
            strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
        } else if (strWindowTitle.startsWith("Tempo restante de poker" + ':')) {
            strWindowTitle = strWindowTitle.replace("Tempo restante de poker" + ':', "").trim();
            String[] splits = strWindowTitle.split(" ");
            strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
        } else if (strWindowTitle.startsWith("Tempo di poker rimasto" + ':')) {
            strWindowTitle = strWindowTitle.replace("Tempo di poker rimasto" + ':', "").trim();
            String[] splits = strWindowTitle.split(" ");
            strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
        } else if (strWindowTitle.startsWith("Session" + ':')) {
            strWindowTitle = strWindowTitle.replace("Session" + ':', "").trim();
            String[] splits = strWindowTitle.split(" ");
            strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
        }
        return strWindowTitle;
    }

    @Override
    public String getWindowClassName() {
        // The owning application's name stands in for a window class name.
        return info.getWindowOwnerName();
    }

    @Override
    public int getThreadId() {
        // Both this and getProcessId return the owner process id.
        return info.getWindowOwnerPID();
    }

    @Override
    public int getProcessId() {
        return info.getWindowOwnerPID();
    }

    @Override
    public long getWindowExStyle() {
        // Extended styles have no value here, so this always returns 0.
        return 0;
    }


    @Override
    public boolean isVisible() {
        // WINAMAX table instances also require that the table is not marked removed, and they
        // print a diagnostic line when hidden. All other windows depend only on the on-screen
        // flag.
        if (roomType == RoomVariables.RoomType.WINAMAX) {
            if (getWinamaxTable() != null) {
                if (!info.getWindowIsOnscreen() || getWinamaxTable().isRemoved()) {
                    System.out.println(getWindowText() + " visible:" + info.getWindowIsOnscreen() + "/" + !getWinamaxTable().isRemoved());
                }
                return info.getWindowIsOnscreen() && !getWinamaxTable().isRemoved();
            }
        }
        return info.getWindowIsOnscreen();
    }

    @Override
    public boolean isReallyVisible() {
        // Like isVisible, but it uses the table's own visibility flag instead of its removed flag.
        if (roomType == RoomVariables.RoomType.WINAMAX) {
            if (getWinamaxTable() != null) {
                return info.getWindowIsOnscreen() && getWinamaxTable().isVisible();
            }
        }
        return info.getWindowIsOnscreen();
    }

    @Override
    public boolean isForeground() {
        // For table instances the table's focus state is returned, and the flag set by
        // setForeground is ignored.
        if (getWinamaxTable() != null) {
            return getWinamaxTable().isReallyFocused();
        }
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public int getLeftAsInt() {
        return getBounds().x;
    }

    @Override
    public int getTopAsInt() {
        return getBounds().y;
    }

    public int getWindowNumber() {
        return info.getWindowNumber();
    }

    public int getTopMostWindow() {
        return info.getTopMostWindow();
    }

    public int getWindowOwnerPID() {
        return info.getWindowOwnerPID();
    }

    @Override
    public String getUpdateNumber() {
        return updateNumber;
    }

    @Override
    public void setUpdateNumber(String updateNumber) {
        this.updateNumber = updateNumber;
    }

    /**
     * Holds -1 until a caller assigns a z-order.
     */
    int zOrder = -1;

    public int getZOrder() {
        return zOrder;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    @Override
    public List<Long> getAllTids() {
        return allTids;
    }

    /**
     * The getter hands out this list itself, so callers' additions are kept on the window.
     */
    private final List<Long> allTids = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        MacOSNativeWindow other = (MacOSNativeWindow) obj;
        // Only ids are compared. Tables of the same native window therefore differ by name, while
        // a plain window and its copy from getWindows are equal.
        return other != null && other.getId().equals(getId());
    }

    @Override
    public String toString() {
        // Builds a multi-line debug dump; it calls getBounds and isVisible, so a hidden WINAMAX
        // table also prints its diagnostic line.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n---------------");
        buffer.append("\ntitle: \t" + getWindowText());
        buffer.append("\nclass: \t" + getWindowClassName());
        buffer.append("\nbounds: \t" + getBounds());
        buffer.append("\nlayer: \t" + getInfo().getWindowLayer());
        buffer.append("\nvisible: \t" + isVisible());
        buffer.append("\n---------------");
        return buffer.toString();
    }
}
