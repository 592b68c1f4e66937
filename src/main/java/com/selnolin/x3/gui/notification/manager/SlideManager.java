/*
 * Stacks notification windows at the bottom right of the usable screen area. addNotification hands
 * the work to the Swing event thread. There, show places the window above the highest one still
 * shown, records its target y as a client property, slides it up with a timer and schedules its
 * disposal. The shown list is read and changed only on the event thread, because both invokeLater
 * and Swing timers run there. When a notification closes, the others do not move; the next one is
 * placed above the highest one still on screen.
 */
package com.selnolin.x3.gui.notification.manager;

import com.selnolin.x3.gui.notification.common.NotificationFactory;
import com.selnolin.x3.gui.notification.common.utils.Time;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows notification windows in a corner of the screen: each one slides up into place above
 * those still shown, and is closed once its time is over.
 */
public class SlideManager {

	private static final int GAP = 10;
	private static final int SLIDE_STEP = 8;
	/**
	 * The key under which each window keeps its final y, so later notifications can stack above it
	 * even while it is still sliding.
	 */
	private static final String TARGET_Y = "slideTargetY";

	/** SOUTHEAST, the only corner there is: the bottom right of the screen. */
	private final NotificationFactory.Location location;
	/**
	 * The windows currently on screen, each removed by its own close timer.
	 */
	private final List<JWindow> shown = new ArrayList<>();

	public SlideManager(NotificationFactory.Location location) {
		this.location = location;
	}

	public void addNotification(JWindow notification, Time time) {
		SwingUtilities.invokeLater(() -> show(notification, time));
	}

	private void show(JWindow notification, Time time) {
		// The maximum window bounds leave out the taskbar or dock, so the notifications stay
		// visible.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Starts at the bottom edge and is lowered to the top of the highest notification still
		// shown.
		int top = screen.y + screen.height;
		for (JWindow window : shown) {
			top = Math.min(top, (Integer) window.getRootPane().getClientProperty(TARGET_Y));
		}
		// With a 1920x1040 screen at the origin and a 300x80 window: x = 1920 - 300 - 10 = 1610,
		// and the first y = 1040 - 80 - 10 = 950. A second window while the first is shown gets y
		// = 950 - 90 = 860.
		int x = screen.x + screen.width - notification.getWidth() - GAP;
		int y = top - notification.getHeight() - GAP;
		// The target is recorded before the slide starts, so a notification added during the slide
		// already stacks above this one.
		notification.getRootPane().putClientProperty(TARGET_Y, y);
		shown.add(notification);
		// Starts below its place and moves up to it.
		notification.setLocation(x, y + notification.getHeight());
		notification.setVisible(true);
		Timer slide = new Timer(15, null);
		slide.addActionListener(e -> {
			// Each 15 ms tick moves the window up by 8 pixels, and Math.max stops it exactly at
			// its target. A window starting 80 pixels below its target needs ten ticks to arrive.
			int next = Math.max(y, notification.getY() - SLIDE_STEP);
			notification.setLocation(x, next);
			if (next == y) {
				slide.stop();
			}
		});
		slide.start();

		// The display time is cast to int milliseconds for the Swing timer, and the clock starts
		// when the window appears, not when the slide ends.
		Timer close = new Timer((int) time.getMillis(), e -> {
			shown.remove(notification);
			notification.dispose();
		});
		close.setRepeats(false);
		close.start();
	}
}
