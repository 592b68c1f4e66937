/*
 * Static helpers over GraphicsEnvironment; every call reads the screen devices again, and nothing
 * is cached. initFrame picks the screen from the window's centre and clamps the window into it.
 * checkScreenModifications polls the layout with a Swing Timer and compares DeviceConfig values.
 * The other methods answer bounds questions for callers.
 */
package com.selnolin.gui.utils;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

/**
 * Screen geometry for windows: the bounds of the screens, and keeping windows on them. Bounds are
 * in the virtual desktop's coordinates, so a screen left of the main one has a negative x.
 */
public class GraphicsUtils {

    /**
     * How often, in milliseconds, checkScreenModifications looks at the screens.
     */
    private static final int SCREEN_CHECK_DELAY = 2000;

    private GraphicsUtils() {
    }

    /**
     * Fits a window that has just been shown into the screen it is on: a window larger than that
     * screen is shrunk to it, and one that sticks out is moved in.
     */
    public static void initFrame(Window window) {
        Rectangle bounds = window.getBounds();
        // The screen is chosen by the window's centre point, so a window spanning two screens is
        // fitted into the screen holding its centre.
        Rectangle screen = getScreenBoundsAt(new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2));
        Rectangle fitted = new Rectangle(bounds);
        fitted.width = Math.min(bounds.width, screen.width);
        fitted.height = Math.min(bounds.height, screen.height);
        // Clamps x to the screen: with a screen at x 0 and 1920 wide, a 400-wide window at 1800
        // moves to max(0, min(1800, 1520)) = 1520. On a screen at -1280, a window at -1400 moves
        // to -1280.
        fitted.x = Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - fitted.width));
        fitted.y = Math.max(screen.y, Math.min(bounds.y, screen.y + screen.height - fitted.height));
        // An already fitting window is left untouched.
        if (!fitted.equals(bounds)) {
            window.setBounds(fitted);
        }
    }

    /**
     * Watches the screens for as long as the window is not disposed: when a screen is added,
     * removed, moved or resized, the window places itself again through position.
     */
    public static <T extends Window & ScreenPositionable> void checkScreenModifications(final T window) {
        // A one-element array lets the timer's lambda replace the remembered layout, since a
        // captured local must stay effectively final.
        final DeviceConfig[] last = { getDeviceConfig(window) };
        // A Swing Timer fires on the event thread, so position runs there.
        final Timer timer = new Timer(SCREEN_CHECK_DELAY, e -> {
            DeviceConfig current = getDeviceConfig(window);
            if (!current.equals(last[0])) {
                last[0] = current;
                window.position();
            }
        });
        // windowClosed follows dispose, and stopping the timer there ends the polling for that
        // window.
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                timer.stop();
            }
        });
        // The first comparison happens only after SCREEN_CHECK_DELAY, against the layout recorded
        // before the timer started.
        timer.start();
    }

    /**
     * A window is in the screen bounds when some part of it lies on a screen.
     */
    public static boolean isWindowInScreenBounds(Window window) {
        Rectangle bounds = window.getBounds();
        for (Rectangle device : getAllDeviceBounds()) {
            // Any overlap counts; a window lying wholly in a gap between screens is out of bounds.
            if (device.intersects(bounds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The smallest rectangle holding every screen.
     */
    public static Rectangle getVirtualBounds() {
        Rectangle virtualBounds = new Rectangle();
        for (Rectangle device : getAllDeviceBounds()) {
            // The first screen replaces the empty start rather than being united with it, so the
            // origin of the empty rectangle is not pulled into the result.
            virtualBounds = virtualBounds.isEmpty() ? device : virtualBounds.union(device);
        }
        return virtualBounds;
    }

    public static List<Rectangle> getAllDeviceBounds() {
        List<Rectangle> allBounds = new ArrayList<Rectangle>();
        // Follows the order of getScreenDevices, which DeviceConfig equality relies on.
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            allBounds.add(device.getDefaultConfiguration().getBounds());
        }
        return allBounds;
    }

    /**
     * The bounds of the screen holding the point, or of the default screen when none does.
     */
    public static Rectangle getScreenBoundsAt(Point point) {
        for (Rectangle device : getAllDeviceBounds()) {
            // The first screen in device order that holds the point wins; a point in a gap between
            // screens falls through to the default screen.
            if (device.contains(point)) {
                return device;
            }
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
    }

    /**
     * The screen layout seen by the window; it is the same for every window.
     */
    public static DeviceConfig getDeviceConfig(Window window) {
        return new DeviceConfig(getAllDeviceBounds());
    }
}
