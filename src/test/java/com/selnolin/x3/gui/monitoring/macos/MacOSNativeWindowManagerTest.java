/*
 * Acts as the native window helper over a loopback socket and watches MacOSNativeWindowManager
 * turn its JSON window lists into tracked windows. The test first loads the room's window matchers
 * with downloads turned off. It then initialises the manager class with Class.forName before
 * casting the application's native window manager to it. After that it connects and writes two
 * lists, and after each one await polls getAllWindows until the expected state appears.
 */
package com.selnolin.x3.gui.monitoring.macos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.monitoring.RoomMonitoringUtils;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Rectangle;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/**
 * The window lists the native window helper sends on loopback port 6619, one JSON line each, as
 * MacOSNativeWindowManager tracks them: the room's table found, the HUD's own windows kept out of the
 * tracked windows yet counted in the stacking order, the frontmost foreign window in the foreground,
 * and a window missing from a later list dropped.
 */
class MacOSNativeWindowManagerTest {

	private static final String TABLE = "$1.00+$0.10 USD Hold'em No Limit - Tournament 3123456789 Table 1 - Logged In as Hero";

	/**
	 * Builds one entry of the helper's list. Layer is 0, the owner PID is 100 plus the window
	 * number, the window is always on screen, and width and height are fixed at 800 and 560, so
	 * only the number, owner, title and position vary.
	 */
	private static String window(int number, String owner, String title, int x, int y) {
		return "{\"windowNumber\":" + number + ",\"windowLayer\":0,\"windowOwnerPID\":" + (100 + number) + ",\"windowOwnerName\":\"" + owner
				+ "\",\"windowTitle\":\"" + title + "\",\"windowIsOnscreen\":true,\"windowBounds\":{\"x\":" + x + ",\"y\":" + y
				+ ",\"width\":800,\"height\":560},\"topMostWindow\":0}";
	}

	/**
	 * Polls every 20 ms for up to 10 seconds. Once the state matches, it returns the tracked
	 * window whose text is TABLE, or null when that window is gone, which the second step asserts.
	 * A timeout fails with the window list as last seen.
	 */
	private static MacOSNativeWindow await(MacOSNativeWindowManager manager, Predicate<List<INativeWindow>> state) throws Exception {
		long end = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < end) {
			List<INativeWindow> windows = manager.getAllWindows();
			if (state.test(windows)) {
				return windows.stream().map(w -> (MacOSNativeWindow) w).filter(w -> w.getWindowText().equals(TABLE)).findFirst().orElse(null);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("windows not tracked as expected: " + manager.getAllWindows());
	}

	/**
	 * Retries a refused connection every 50 ms for up to 10 seconds, then rethrows the refusal.
	 */
	private static Socket connect() throws Exception {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			try {
				return new Socket(InetAddress.getLoopbackAddress(), 6619);
			} catch (java.net.ConnectException e) {
				// the manager binds its port again after each connection
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(50);
			}
		}
	}

	@Test
	void windowListsBecomeTheTrackedWindows() throws Exception {
		TestInstall.prepare();
		// the room's matchers as the program reads them when their download is not possible
		boolean all = SelnolinUtils.initAllSystem;
		// initAllSystem is cleared only around the matcher load and then restored, so later tests
		// see its earlier value.
		SelnolinUtils.initAllSystem = false;
		RoomMonitoringUtils.downloadWindowMatcher(RoomMonitoringUtils.pokerstarsWindowMatchers, "pokerstars");
		SelnolinUtils.initAllSystem = all;
		Class.forName(MacOSNativeWindowManager.class.getName());
		MacOSNativeWindowManager manager = (MacOSNativeWindowManager) SelnolinApplication.getNativeWindowManager();

		try (Socket helper = connect()) {
			OutputStream out = helper.getOutputStream();
			// The list runs front to back: the HUD's own window, then the table, then a foreign
			// editor window. Only the last two may become tracked windows.
			out.write(("[" + window(30, "Launcher", "SELNOLIN:HUD:0.25", 120, 140) + "," + window(11, "PokerStars", TABLE, 100, 100) + ","
					+ window(12, "TextEdit", "Notes", 600, 300) + "]\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			// Two tracked windows with one in the foreground means the HUD entry was kept out and
			// both foreign windows were taken.
			MacOSNativeWindow table = await(manager, windows -> windows.size() == 2 && windows.stream().anyMatch(INativeWindow::isForeground));
			assertEquals(RoomType.POKERSTARS, table.getRoomType());
			// The bounds come unchanged from the windowBounds of entry 11.
			assertEquals(new Rectangle(100, 100, 800, 560), table.getBounds());
			// the HUD window in front counts in the stacking order
			assertEquals(1, table.getZOrder());
			assertTrue(table.isForeground());

			// The second list leaves out window 11 and puts the editor first, so the table must be
			// dropped and the editor becomes the foreground window.
			out.write(("[" + window(12, "TextEdit", "Notes", 600, 300) + "," + window(30, "Launcher", "SELNOLIN:HUD:0.25", 120, 140) + "]\n")
					.getBytes(StandardCharsets.UTF_8));
			out.flush();
			assertEquals(null, await(manager, windows -> windows.size() == 1 && windows.get(0).isForeground()));
			assertEquals("Notes", manager.getAllWindows().get(0).getWindowText());
			// The table object held from the first list is reported not visible once it leaves the
			// list.
			assertFalse(table.isVisible());
		}
	}
}
