/*
 * Shows desktop notifications for the application, preferring the operating system tray and
 * falling back to sliding in-window notifications. The constructor places a tray icon when the
 * native window manager reports tray support. notify shows each message through that icon, and
 * shutdown takes the icon back out of the tray. getService creates one shared instance lazily.
 */
package com.selnolin.x3.gui.notification;

import com.selnolin.gui.common.IconVariables;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.notification.common.NotificationFactory;
import com.selnolin.x3.gui.notification.common.theme.ThemePackagePresets;
import com.selnolin.x3.gui.notification.common.utils.Time;
import com.selnolin.x3.gui.notification.manager.SlideManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.net.MalformedURLException;

public class NotificationService implements IconVariables {

    /**
     * These two serve the fallback path: the factory builds text notifications in the dark theme
     * preset, and the manager slides them in at the southeast corner.
     */
    NotificationFactory factory = new NotificationFactory(ThemePackagePresets.cleanDark());
    SlideManager manager = new SlideManager(NotificationFactory.Location.SOUTHEAST);

    TrayIcon trayIcon;

    public static NotificationService service = null;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards; the
     * constructor stays public, so further instances, each adding its own tray icon, can still be
     * made.
     */
    public static NotificationService getService() {
        if (service == null) {
            service = new NotificationService();
        }
        return service;
    }

    public NotificationService() {
        if (SelnolinApplication.getNativeWindowManager().isTraySupported()) {
            try {
                SystemTray tray = SystemTray.getSystemTray();
                Image image = logoIcon.getImage();
                trayIcon = new TrayIcon(image, "Selnolin");
                trayIcon.setImageAutoSize(true);
                trayIcon.setToolTip("Selnolin Smart Poker");
                tray.add(trayIcon);
            } catch (Exception e) {
                SelnolinUtils.error("System Tray error", e);
            }
        }
    }

    /**
     * Any exception from the tray falls back to a sliding notification shown for five seconds.
     * This includes the null icon left when the constructor failed before assigning it.
     */
    public void notify(TrayIcon.MessageType icon, String title, String description) {
        if (SelnolinApplication.getNativeWindowManager().isTraySupported()) {
            try {
                displayTray(icon, title, description);
            } catch (Exception e) {
                SelnolinUtils.error("System Tray error", e);
                manager.addNotification(factory.buildTextNotification(title, description), Time.seconds(5.0));
            }
        } else {
            System.err.println("System tray not supported!");
            manager.addNotification(factory.buildTextNotification(title, description), Time.seconds(5.0));
        }
    }

    public void displayTray(TrayIcon.MessageType icon, String title, String description) throws AWTException, MalformedURLException {
        trayIcon.displayMessage(title, description, icon);
    }

    public void shutdown() {
        if (SelnolinApplication.getNativeWindowManager().isTraySupported()) {
            try {
                SystemTray tray = SystemTray.getSystemTray();
                tray.remove(trayIcon);
            } catch (Exception e) {
                SelnolinUtils.error("System Tray error", e);
            }
        }
    }

}
