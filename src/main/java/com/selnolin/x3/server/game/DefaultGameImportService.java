/*
 * A no-op import service: initialisation and folder checks do nothing, and hand text lookup finds
 * nothing.
 */
package com.selnolin.x3.server.game;

import com.selnolin.x3.server.room.common.Room;

import java.io.File;

public class DefaultGameImportService implements GameImportService {

	@Override
	public void init() {
	}

	@Override
	public void checkFolders(Room site) {
	}

	@Override
	public String getTextOfHand(File file, long handNum, long tid,
			String sessionName) {
		// Null for every argument, whatever the file holds.
		return null;
	}
}
