/*
 * Base window manager in which almost every method has an empty body or returns a fixed value: an
 * empty list, null or false. The one exception is isTraySupported, which asks AWT whether the
 * platform offers a system tray.
 */
package com.selnolin.x3.gui.monitoring;

import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.common.RoomsMonitoringVariables;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.awt.SystemTray;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeWindowManager implements RoomsMonitoringVariables {

	public void updateWindowState(INativeWindow window) {
	}

	public List<INativeWindow> getAllWindows() {
		// A new mutable list on each call, always empty here.
		List<INativeWindow> windows = new ArrayList<INativeWindow>();
		return windows;
	}

	public IMonitoredWindow<? extends INativeWindow> createMonitoredWindow(INativeWindow window, boolean replayer, PokerGame game, RoomVariables.RoomType roomType) {
		// Returns null for every window, game and room type.
		return null;
	}

	public void attachWindow(INativeWindow window, INativeWindow parent, boolean attach) {
	}

	public void shutDownHook() {
	}

	public boolean checkTrackers() {
		// All three tracker checks here report false.
		return false;
	}

	public boolean hasHoldemManager() {
		return false;
	}

	public boolean hasPokerTracker() {
		return false;
	}

	public void killCurrentProcess() {
	}

	public void stop() {
	}

	public void selectFile(File file) {
	}

	public void openFile(File folder) {
	}

	public void checkHud(HUD hud) {
	}

	public boolean isTraySupported() {
		// AWT reports false where no system tray exists, for example in headless environments.
		return SystemTray.isSupported();
	}

	public void printRealWindows() {

	}
}
