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
 * Ongame service for macOS that reads hand files and finds hand-history folders under /Users.
 */
public class MacOSOngameImportService extends OngameImportService {

	/**
	 * register an instance of this service when the class is loaded
	 */
	static {
		// Loading this class is enough to create this instance and register it with
		// SelnolinApplication.
		MacOSOngameImportService service = new MacOSOngameImportService();
		SelnolinApplication.setOngameImportService(service);
	}

	/**
	 * constructor
	 */
	public MacOSOngameImportService() {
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

				// Any line containing the filter is a hand header; once the wanted hand has been
				// collected, the next header ends the read.
				if (line.contains(FILTER_ENTETE_FICHIER)) {
					if (handFound) break;
					// find the handnum
					long currentHandNum = 0;
					String strNum = "";
					try {
						// Example: "History for hand AB-12-345 " gives AB-12-345, then 12-345
						// after dropping one dash segment, then 12345.
						strNum = line.substring(line.indexOf(HAND_ID_PREFIX) + HAND_ID_PREFIX.length());
						strNum = strNum.substring(0, strNum.indexOf(HAND_ID_SUFFIX));
						for (int i = 0; i < HAND_ID_NB_TIRET_START; i++) {
							strNum = strNum.substring(strNum.indexOf("-") + 1);
						}
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
					// A failed extraction or parse is logged and leaves currentHandNum at 0.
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
				// Keeps lines from the matching header up to the line before the next header or
				// end of file; with no match the result is empty.
				if (handFound) text = text + line + "\n";
			}

		} catch (Exception e) {
			// A read error is logged, and the lines collected so far are returned.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// Close errors are ignored so the collected text is still returned.
			try {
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
			// Every directory under /Users gives one candidate path, added whether or not it
			// exists; existence is checked in the second loop.
			File file = new File("/Users/");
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

			// Only folders that exist and that site.folderExists does not report are added.
			for (String pathHistory : pathHistories) {
				file = new File(pathHistory);
				if (file.exists()) {
					if (!site.folderExists(file)) {
						roomService.addHandHistoryFolder(site, file);
					}
				}
			}
		} catch (Exception e) {
			// A failure outside the per-user loop, including /Users not being listable, ends the
			// scan and is only printed.
			e.printStackTrace();
		}

	}
}
