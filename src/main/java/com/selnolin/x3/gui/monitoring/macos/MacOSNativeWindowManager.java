/*
 * Tracks the macOS windows reported by a helper app and decides whether each table's HUD overlay
 * is shown and kept on top. The constructor kills any old helper, launches a new one and opens two
 * loopback-only listeners: port 6619 receives window lists as JSON lines, and port 6620 receives
 * OPEN and EXIT commands. A 10 ms timer parses only the latest window list into the shared window
 * registry, then works out which window is in front and updates the HUDs. A one-second watchdog
 * relaunches the helper when no window list has arrived for five seconds, and a check after two
 * minutes shows an error if no list was ever parsed.
 */
package com.selnolin.x3.gui.monitoring.macos;

import com.google.gson.Gson;
import org.apache.commons.io.IOUtils;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.hud.common.HudPlayerWindow;
import com.selnolin.x3.gui.monitoring.NativeWindowManager;
import com.selnolin.x3.gui.monitoring.RoomMonitoringUtils;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Desktop;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MacOSNativeWindowManager extends NativeWindowManager {

    /**
     * Entries whose owner has this name are left out of the real-window count and out of both
     * passes in parseWindows.
     */
    private static final String WINDOW_SERVER = "Window Server";

    /**
     * Written by the port-6619 reader thread and read by the 10 ms timer; it is overwritten on
     * every line and never cleared, so the same list is parsed again on each tick until a new one
     * arrives.
     */
    private String lastMessage = null;
    /**
     * Epoch milliseconds of the last line read on port 6619; it stays 0 until the first line
     * arrives.
     */
    private long lastPing = 0;
    // Windows of HUD keyed by their title
    private HashMap<String, MacOSNativeWindow> hudWindows = new HashMap<>();
    /**
     * Registry of tracked windows that are not the application's own, updated in place by
     * parseWindows and read by checkForeground and checkHud.
     */
    private final List<MacOSNativeWindow> windows = new ArrayList<>();

    public MacOSNativeWindowManager() {
        startServer();
    }

    @Override
    public List<INativeWindow> getAllWindows() {
        // Returns a new list holding the registry's entries, so callers can add or remove items
        // without changing the registry itself.
        List<INativeWindow> wnds = new ArrayList<>();
        wnds.addAll(windows);
        return wnds;
    }

    @Override
    public IMonitoredWindow<? extends INativeWindow> createMonitoredWindow(INativeWindow window,
                                                                           boolean replayer, PokerGame game,
                                                                           RoomVariables.RoomType roomType) {
        // The window must be a MacOSNativeWindow produced by this manager, or the cast fails.
        return new MacOSMonitoredWindow((MacOSNativeWindow) window, replayer, game, roomType);
    }

    @Override
    public void attachWindow(INativeWindow childWindow, INativeWindow parentWindow, boolean attach) {
        SelnolinUtils.info("ATTACHING WINDOW " + childWindow.getWindowText() + " to " + parentWindow.getWindowText());
        MacOSNativeWindow child = (MacOSNativeWindow) childWindow;
        MacOSNativeWindow parent = (MacOSNativeWindow) parentWindow;
        // Only links the parent to the child; checkForeground later follows getChildWindow() to
        // find the HUD it must update.
        parent.setChildWindow(child);
    }

    private void startServer() {
        // Kills any helper already running before a new one is unzipped and launched below, so two
        // helpers do not end up sending window lists.
        stop();

        // Timer every 10ms parses the last message received from the server
        Timer timer = new Timer(getClass().getName());
        // First run comes after 100 ms, then every 10 ms. A parse failure is logged inside the
        // task rather than thrown, because an uncaught exception would cancel the Timer and stop
        // every task scheduled on it.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Only the last String the server sent is kept, messages are not queued,
                // so a late poll only processes the latest state
                if (lastMessage != null) {
                    try {
                        // Copies the shared field into a local value, so a line that arrives
                        // during parsing cannot swap the input halfway through.
                        parseWindows("" + lastMessage);
                    } catch (RuntimeException e) {
                        SelnolinUtils.error("Couldn't parse windows", e);
                    }
                }
            }
        }, 100, 10);

        // Unzips and opens the helper app once at startup; the watchdog below calls it again when
        // the window lists stop arriving.
        startServerFile();

        try {
            new Thread(getClass().getName()) {
                public void run() {
                    // Command listener: each loop binds port 6620, accepts a single client, runs
                    // its lines until that client disconnects, then closes the socket and binds it
                    // again. It keeps running until the main window reports that it is exiting.
                    while (SelnolinWindow.getWindow() == null || !SelnolinWindow.getWindow().isExiting()) {
                        ServerSocket ss = null;
                        try {
                            ss = new ServerSocket(6620);
                            Socket clientSocket = ss.accept();
                            if (!isFromThisComputer(clientSocket, 6620)) {
                                // The finally block still runs on continue, so the server socket
                                // is closed and a new one is bound in the next iteration.
                                continue;
                            }
                            BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                            String inputLine;
                            while ((inputLine = in.readLine()) != null) {
                                String str = new String(inputLine);
                                // Commands are compared without regard to case, so "open" and
                                // "OPEN" both bring the main window forward; any other line is
                                // only logged.
                                if (str.toString().equalsIgnoreCase("OPEN")) {
                                    SelnolinWindow.getWindow().showWindow();
                                } else if (str.toString().equalsIgnoreCase("EXIT")) {
                                    SelnolinWindow.getWindow().exit(true);
                                } else {
                                    SelnolinUtils.error("else message received:" + str);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(ss);
                        }
                    }
                }
            }.start();

            new Thread(getClass().getName()) {
                @Override
                public void run() {
                    // Data listener with the same bind, accept and rebind cycle as the command
                    // thread, but on port 6619.
                    while (SelnolinWindow.getWindow() == null || !SelnolinWindow.getWindow().isExiting()) {
                        ServerSocket ss = null;
                        try {
                            ss = new ServerSocket(6619);
                            Socket clientSocket = ss.accept();
                            if (!isFromThisComputer(clientSocket, 6619)) {
                                continue;
                            }
                            BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                            String inputLine;
                            while ((inputLine = in.readLine()) != null) {
                                // Only the newest line is kept and the timer reads it; older lines
                                // sent between two ticks are simply replaced.
                                lastMessage = inputLine;
                                lastPing = new Date().getTime();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(ss);
                        }
                    }
                }
            }.start();
            // Watchdog, first run after 1 s and then every 1 s, sharing the parse timer. Because
            // lastPing starts at 0, the first run already finds a gap above 5000 ms and launches
            // the helper again unless a line has arrived. After that, a helper that goes silent
            // for more than 5 s is relaunched on every tick until lines resume.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (SelnolinWindow.getWindow() != null && SelnolinWindow.getWindow().isExiting()) {
                        // Cancels only this task; the 10 ms parse task keeps running on the same
                        // Timer.
                        cancel();
                    } else {
                        if (new Date().getTime() - lastPing > 5000) {
                            SelnolinUtils.info("Restarting server file");
                            startServerFile();
                        }
                    }
                }
            }, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            SelnolinUtils.error("Couldn't start server", e);
        }

        Thread checkThread = new Thread(getClass().getName()) {
            @Override
            public void run() {
                // Waits 120000 ms (two minutes). If parseWindows has not run by then, shows the
                // localized error and launches the open command with a system-preferences URL.
                GuiUtils.doSleep(120000);
                if (!serverWorking) {
                    JOptionPane.showMessageDialog(SelnolinWindow.getWindow(),
                            I18NManager.getMessage("macos.xeesterserver"), "Selnolin",
                            JOptionPane.ERROR_MESSAGE);
                    try {
                        String[] command = {
                                "open", "x-apple.systempreferences:com.apple.preference.security?General"
                        };
                        ProcessBuilder pb = new ProcessBuilder(command);
                        pb.start();
                        System.out.println("L'écran de Gestion des apps a été ouvert.");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        checkThread.start();
    }

    private void startServerFile() {
        // The zip is extracted with unzip -o in the install folder, so existing files are
        // overwritten without a prompt. The app bundle is opened afterwards whether or not the zip
        // was found.
        File serverFile = new File(SelnolinUtils.getInstallFolder(), "SelnolinServer.zip");
        if (serverFile.exists()) {
            try {
                SelnolinUtils.info("decompressing server");
                ProcessBuilder builder = new ProcessBuilder("unzip", "-o", "SelnolinServer.zip");
                // Output and error are merged and read to the end before waitFor, so a full output
                // pipe cannot block unzip.
                builder.redirectErrorStream(true);
                builder.directory(new File(SelnolinUtils.getInstallFolder()));
                final Process p = builder.start();
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = null;
                while ((line = in.readLine()) != null) {
                    SelnolinUtils.info(line);
                }
                p.waitFor();
                SelnolinUtils.info("exit value:" + p.exitValue());
            } catch (Exception e) {
                e.printStackTrace();
                SelnolinUtils.error("Unable to unzip server", e);
            }
        } else {
            SelnolinUtils.error("No server zip");
        }
        serverFile = new File(SelnolinUtils.getInstallFolder(), "SelnolinServer.app");
        try {
            Desktop.getDesktop().open(serverFile);
        } catch (Exception e) {
            SelnolinUtils.error("Couldn't open server file", e);
        }
    }

    private List<MacOSNativeWindow> getWindows() {
        // Returns the live registry itself, not a copy, because parseWindows adds, updates and
        // removes entries through it.
        return windows;
    }

    /**
     * Set by the first call to parseWindows, even if the JSON then fails to parse, and read once
     * by the two-minute check thread.
     */
    private boolean serverWorking = false;

    private void parseWindows(String jsonString) {
        serverWorking = true;
        // Random tag that marks every registry entry seen in this pass; entries still holding an
        // older tag are removed at the end.
        String updateNumber = "" + Math.random();
        MacOSWindowInfo[] macOSWindows = new Gson().fromJson(jsonString, MacOSWindowInfo[].class);
        List<MacOSWindowInfo> realWindows = new ArrayList<>();
        int nbReals = 0;
        // Counts entries on layer 0 or 3 with a non-empty title and an owner other than
        // WINDOW_SERVER. For example, a list with only one such entry makes nbReals 1, and the
        // whole update is skipped.
        for (MacOSWindowInfo info : macOSWindows) {
            if ((info.getWindowLayer() == 0 || info.getWindowLayer() == 3) &&
                    !info.getWindowTitle().isEmpty() &&
                    !info.getWindowOwnerName().equals(WINDOW_SERVER)) {
                nbReals++;
            }
        }
        // if only desktop, don't do anything!
        if (nbReals > 1) {

            // Counts kept entries in array order from 0; checkForeground treats entry 0 as
            // frontmost, and checkHud reads a smaller value as lying above a larger one.
            int zOrder = 0;
            // First pass: assigns z-order to every kept window, including SELNOLIN ones, and
            // records HUD windows by full title.
            for (MacOSWindowInfo info : macOSWindows) {
                if ((info.getWindowLayer() != 0 && info.getWindowLayer() != 3) ||
                        info.getWindowTitle().isEmpty() ||
                        info.getWindowOwnerName().equals(WINDOW_SERVER)) {
                    continue;
                }
                MacOSNativeWindow wrapped = new MacOSNativeWindow(info);
                List<MacOSNativeWindow> windows = MacOSNativeWindow.getWindows(wrapped);
                for (MacOSNativeWindow window : windows) {

                    window.setZOrder(zOrder);

                    if (info.getWindowTitle().startsWith("SELNOLIN:HUD:")) {
                        // A later list with the same title replaces the entry, so checkHud finds
                        // the newest wrapper with its z-order.
                        hudWindows.put(info.getWindowTitle(), window);
                    }
                }
                zOrder++;
            }

            // This pass repeats the first one's filter and increments zOrder for every kept entry,
            // SELNOLIN ones included, so both passes give each entry the same z-order.
            zOrder = 0;
            for (MacOSWindowInfo info : macOSWindows) {
                if ((info.getWindowLayer() != 0 && info.getWindowLayer() != 3) ||
                        info.getWindowTitle().isEmpty() ||
                        info.getWindowOwnerName().equals(WINDOW_SERVER)) {
                    continue;
                }

                MacOSNativeWindow wrapped = new MacOSNativeWindow(info);
                // These wrappers are fresh objects; when a matching one is already registered, its
                // data is copied into the registry entry and the fresh wrapper is dropped.
                List<MacOSNativeWindow> windows = MacOSNativeWindow.getWindows(wrapped);
                for (MacOSNativeWindow window : windows) {
                    window.setZOrder(zOrder);
                    if (info.getWindowTitle().startsWith("SELNOLIN:")) {
                        // The application's own windows still use up a z-order number but are kept
                        // out of realWindows and out of the registry.
                        continue;
                    }
                    realWindows.add(info);
                    window.setUpdateNumber(updateNumber);
                    // indexOf depends on MacOSNativeWindow.equals to match a fresh wrapper to the
                    // entry registered in an earlier pass.
                    int index = getWindows().indexOf(window);
                    if (index == -1) {
                        getWindows().add(window);
                    } else {
                        getWindows().get(index).setUpdateNumber(updateNumber);
                        getWindows().get(index).setInfo(window.getInfo());
                        if (window.getWinamaxTable() != null) {
                            getWindows().get(index).setWinamaxTable(window.getWinamaxTable());
                        }
                        // The room type is recomputed from class name and title only for entries
                        // that have no table object, including one that was just copied in.
                        if (getWindows().get(index).getWinamaxTable() == null) {
                            getWindows().get(index).setRoomType(RoomMonitoringUtils.getRoomType(window.getWindowClassName(), window.getWindowText()));
                        }
                        getWindows().get(index).setZOrder(zOrder);
                    }
                }
                zOrder++;
            }
            // remove not present windows
            for (int index = getWindows().size() - 1; index >= 0; index--) {
                MacOSNativeWindow window = getWindows().get(index);
                if (!window.getUpdateNumber().equals(updateNumber)) {
                    // Marks the old info as off screen before dropping it, so anything still
                    // holding that info sees the window as gone.
                    window.getInfo().setWindowIsOnscreen(false);
                    getWindows().remove(window);
                }
            }
            checkForeground(realWindows);
        }
    }

    private void checkForeground(List<MacOSWindowInfo> macOSWindows) {
        // The code treats the first entry as the frontmost window. SELNOLIN windows are not in this
        // list, so the top is the frontmost foreign window.
        if (macOSWindows.isEmpty()) {
            return;
        }
        // Only this number's window can become foreground. A matching window that has a table
        // object is foreground only if that table reports it is really focused.
        int topWindowNumber = macOSWindows.get(0).getWindowNumber();
        for (MacOSNativeWindow window : getWindows()) {
            if (window.getWindowNumber() == topWindowNumber) {
                if (window.getWinamaxTable() != null) {
                    if (window.getWinamaxTable().isReallyFocused()) {
                        window.setForeground(true);
                    } else {
                        window.setForeground(false);
                    }
                } else {
                    window.setForeground(true);
                }
            } else {
                window.setForeground(false);
            }
        }
        // Runs after every foreground flag has been set, because checkHud reads the flag of its
        // own window.
        for (MacOSNativeWindow window : getWindows()) {
            if (window.getChildWindow() != null && window.getChildWindow().getHud() != null) {
                checkHud(window, getWindows());
            }
        }
    }

    private void checkHud(MacOSNativeWindow roomWindow, List<MacOSNativeWindow> allWindows) {
        // A window that is not in front still counts as foreground if the monitoring service says
        // its table has focus.
        boolean foreground = roomWindow.isForeground();
        if (!foreground) {
            if (roomWindow.getWinamaxTable() != null) {
                foreground = SelnolinApplication.getWinamaxMonitoringService().isWindowOfTableFocused(roomWindow.getWinamaxTable());
            }
        }

        HUD hud = roomWindow.getChildWindow().getHud();

        // Replayer HUDs skip the z-order handling, but they still get their shown state set at the
        // end.
        if (!hud.isReplayer()) {
            if (!foreground) {
                // check if topWindow intersection
                boolean found = false;

                List<Rectangle> hudBounds = new ArrayList<>();
                for (HudPlayerWindow window : hud.getHudPlayerWindowsCopy()) {
                    if (window != null) {
                        hudBounds.add(window.getPlayerOverlay().getBounds());
                    }
                }

                l1:
                for (MacOSNativeWindow other : allWindows) {
                    // Only windows with a smaller z-order are checked. For example, a room at
                    // z-order 3 with a browser at z-order 1 covering one player overlay gives
                    // found = true, so the HUD is no longer always on top and the browser stays
                    // visible.
                    if (other.getZOrder() < roomWindow.getZOrder()) {
                        for (Rectangle bounds : hudBounds) {
                            if (other.getBounds().intersects(bounds)) {
                                found = true;
                                break l1;
                            }
                        }
                    }
                }
                if (found) {
                    hud.getMonitored().getReferenceDialog().setAlwaysOnTop(false);
                } else {
                    hud.getMonitored().getReferenceDialog().setAlwaysOnTop(true);
                }
            } else {
                String title = "";
                // The reference dialog is expected to be either a JFrame or a JDialog; its title
                // is the key into hudWindows.
                if (hud.getMonitored().getReferenceDialog() instanceof JFrame) {
                    title = ((JFrame) hud.getMonitored().getReferenceDialog()).getTitle();
                } else {
                    title = ((JDialog) hud.getMonitored().getReferenceDialog()).getTitle();
                }
                if (!hud.getMonitored().getReferenceDialog().isVisible()) {
                    hud.getMonitored().getReferenceDialog().setVisible(true);
                }
                MacOSNativeWindow hudWindow = hudWindows.get(title);
                if (hudWindow != null && roomWindow != null) {
                    // The HUD is put always on top only when a window with that title was present
                    // in a window list.
                    hud.getMonitored().getReferenceDialog().setAlwaysOnTop(true);
                }
            }
        }

        // Runs for every HUD, replayer or not, so a HUD is shown exactly when its room counts as
        // foreground.
        hud.setShown(foreground);
    }

    static {
        // Loading this class creates the manager, which starts the helper, listeners and timers,
        // and registers it with the application.
        MacOSNativeWindowManager manager = new MacOSNativeWindowManager();
        SelnolinApplication.setNativeWindowManager(manager);
    }

    @Override
    public void shutDownHook() {
        // Stops the monitoring service before the utility layer shuts down.
        SelnolinApplication.getWinamaxMonitoringService().stop();
        SelnolinUtils.stop();
    }

    @Override
    public void killCurrentProcess() {
        try {
            Process p;
            // Only this process is killed with SIGKILL, by its own id.
            p = Runtime.getRuntime().exec(new String[] {"kill", "-9", String.valueOf(ProcessHandle.current().pid())});
            p.waitFor();
            SelnolinUtils.info("exit value:" + p.exitValue());
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    @Override
    public void stop() {
        try {
            SelnolinUtils.info("exiting server");
            // pkill -f matches against the whole command line, so every process whose command
            // contains the helper's name gets SIGKILL.
            Process p = Runtime.getRuntime().exec("pkill -9 -f SelnolinServer");
            p.waitFor();
            SelnolinUtils.info("exit value:" + p.exitValue());
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void selectFile(File f) {
        Desktop.getDesktop().browseFileDirectory(f);
    }

    @Override
    public void openFile(File f) {
        try {
            String filePath = f.getAbsolutePath();
            SelnolinUtils.info("filepath=" + filePath);
            String[] binCommand = new String[]{"/usr/bin/open", filePath};
            // Passing the path as its own array element lets open receive paths with spaces
            // without any shell quoting.
            Runtime.getRuntime().exec(binCommand);
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    @Override
    public boolean isTraySupported() {
        // Always false, so the application gets no system-tray support on this platform.
        return false;
    }

    private static boolean isFromThisComputer(Socket socket, int port) {
        // Only connections from a loopback address are accepted. Any other connection is logged
        // with its remote address and closed, and the caller goes back to accepting.
        if (socket.getInetAddress() != null && socket.getInetAddress().isLoopbackAddress()) {
            // loopback address, so it is from local machine, ok to proceed
            return true;
        }
        SelnolinUtils.error("port " + port + ": connection from " + socket.getInetAddress() + " refused, only this computer may connect");
        try{
            socket.close();
        }catch (IOException ignored){
        }
        return false;
    }
}
