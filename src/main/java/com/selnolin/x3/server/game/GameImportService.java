/*
 * Declares import setup, per-room folder checks and lookup of one hand's text within a file.
 */
package com.selnolin.x3.server.game;

import com.selnolin.x3.server.room.common.Room;

import java.io.File;

public interface GameImportService {

	void init();

	String getTextOfHand(File file, long handNum, long tid, String sessionName);

	void checkFolders(Room site);

}
