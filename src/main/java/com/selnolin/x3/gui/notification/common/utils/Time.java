/*
 * Holds a notification's display time in milliseconds, created from seconds.
 */
package com.selnolin.x3.gui.notification.common.utils;

/**
 * How long a notification stays shown.
 */
public class Time {

	private final long millis;

	private Time(long millis) {
		this.millis = millis;
	}

	public static Time seconds(double seconds) {
		// Fractions of a millisecond are truncated: 1.5 seconds gives 1500 ms, and 0.0004 seconds
		// gives 0.
		return new Time((long) (seconds * 1000));
	}

	public long getMillis() {
		return millis;
	}
}
