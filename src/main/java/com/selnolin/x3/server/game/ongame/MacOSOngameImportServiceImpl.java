/*
 * Extracts one hand from a history file and finds per-user history folders under /Users/.
 * getTextOfHand makes one pass over the file, treats each line holding FILTER_ENTETE_FICHIER as a
 * hand header, and keeps the lines from the header whose parsed id equals handNum up to the next
 * header. checkFolders hands existing, not yet known folders to RoomService.
 */
package com.selnolin.x3.server.game.ongame;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Same behaviour as MacOSOngameImportService, but creating it does not register it with
 * SelnolinApplication.
 */
public class MacOSOngameImportServiceImpl extends OngameImportService {

	/**
	 * constructor
	 */
	public MacOSOngameImportServiceImpl() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	/**
	 * return the content of one hand
	 * 
	 * @param file
	 * @param handNum
	 *            the number of the hand
	 * @return a string that is the complete hand
	 */
	@Override
	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {

		String text = "";

		Reader reader = null;
		BufferedReader buffer = null;
		boolean handFound = false;

		try {
			reader = new InputStreamReader(new FileInputStream(file), charset);
			buffer = new BufferedReader(reader);

			String line = "";

			// read to the appropriate line number
			while ((line = buffer.readLine()) != null) {

				if (line.contains(FILTER_ENTETE_FICHIER)) {
					// A second header after the match means the wanted hand has ended, so reading
					// stops here.
					if (handFound) break;
					// find the handnum
					long currentHandNum = 0;
					String strNum = "";
					try {
						// Example: header "***** History for hand AB-12-345 *****" gives
						// "AB-12-345" after the prefix and first space, then "12-345" after one
						// dash-separated part is dropped, then 12345. Errors here are only logged,
						// and the scan goes on.
						strNum = line.substring(line.indexOf(HAND_ID_PREFIX) + HAND_ID_PREFIX.length());
						strNum = strNum.substring(0, strNum.indexOf(HAND_ID_SUFFIX));
						for (int i = 0; i < HAND_ID_NB_TIRET_START; i++) {
							strNum = strNum.substring(strNum.indexOf("-") + 1);
						}
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
					try {
						strNum = strNum.replace("-", "");
						currentHandNum = Long.parseLong(strNum);
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}

					if (currentHandNum == handNum) {
						handFound = true;
					}
				}
				// The matching header itself is kept; if no header matches, text stays empty.
				if (handFound) text = text + line + "\n";
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				// reader is null when the file could not be opened; each close has its own try so
				// one failure does not skip the other.
				reader.close();
			} catch (Exception e) {
			}
			try {
				buffer.close();
			} catch (Exception e) {
			}
		}

		return text;
	}

	@Override
	public void checkFolders(Room site) {
		RoomService roomService = SelnolinApplication.getRoomService();
		try {
			// try to find hand history folder in this computer
			List<String> pathHistories = new ArrayList<String>();
			File file = new File("/Users/");
			// listFiles returns null when /Users/ is missing; the loop then throws and the outer
			// catch prints the trace.
			File[] usersDirs = file.listFiles();
			for (File userDir : usersDirs) {
				try {
					if (userDir.isDirectory()) {
						userDir = new File(userDir, "P5JavaClientSettings");
						userDir = new File(userDir, "handhistory");
						pathHistories.add(userDir.getAbsolutePath());
					}
				} catch (Exception e) {
				}
			}

			for (String pathHistory : pathHistories) {
				file = new File(pathHistory);
				// Paths were collected without checking them, so only folders that exist and are
				// not yet known to the room are registered.
				if (file.exists()) {
					if (!site.folderExists(file)) {
						roomService.addHandHistoryFolder(site, file);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
