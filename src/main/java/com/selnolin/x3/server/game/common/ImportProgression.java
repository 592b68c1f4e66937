/*
 * Holds a list of Room entries together with one duration value that callers set and read; the
 * class adds no logic of its own.
 */
package com.selnolin.x3.server.game.common;

import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.room.common.Room;

/**
 * The rooms of an import with their progress, and the time the import has been working (ms).
 */
public class ImportProgression extends TotalList<Room> {

	private static final long serialVersionUID = 1L;

	private long duration;

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
