/*
 * Provides the macOS hand-history import service. A static initializer registers one instance with
 * the application when the class loads. getTextOfHand reads a hand-history file in the configured
 * charset and returns the block of lines for one hand number. checkFolders probes every directory
 * under /Users/ for two fixed export paths. Each subdirectory of an existing path is registered as
 * a hand-history folder, and a top-level path that was itself registered is dropped first.
 */
package com.selnolin.x3.server.game.relaxgaming;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.coinpoker.common.CoinpokerVariables;
import com.selnolin.x3.server.game.relaxgaming.common.RelaxGamingVariables;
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

public class MacOSRelaxGamingImportService implements GameImportService, CoinpokerVariables {

	static {
		// Runs once, when the class is first loaded, so the application holds this instance
		// without any caller constructing it.
		MacOSRelaxGamingImportService service = new MacOSRelaxGamingImportService();
		SelnolinApplication.setRelaxGamingImportService(service);
	}

	public MacOSRelaxGamingImportService() {
		SelnolinUtils.info(getClass().getName() + " created");
	}

	@Override
	public void init() {
	}

	@Override
	public String getTextOfHand(File file, long handNum, long tid,
			String sessionName) {
		// Stays empty unless a matching header is found, so a missing hand returns an empty
		// string.
		String text = "";
		Reader reader = null;
		BufferedReader buffer = null;
		boolean handFound = false;
		try {
			reader = new InputStreamReader(new FileInputStream(file),
					RelaxGamingVariables.charset);
			buffer = new BufferedReader(reader);
			String line;
			LINE_LOOP: while ((line = buffer.readLine()) != null) {
				if(line.contains(RelaxGamingVariables.HAND_ID_PREFIX)) {
					// A second header after the match marks the start of the next hand and ends
					// the collection.
					if(handFound) {
						break LINE_LOOP;
					}
					// Every header line's number is compared with handNum, and only an exact match
					// switches collection on.
					long lineHandNum = RelaxGamingImport.getHandNum(line);
					if(lineHandNum == handNum) {
						handFound = true;
					} else {
						text = "";
					}
				}
				// handFound is set before this check, so the matching header line itself becomes
				// the first line of the result.
				if(handFound) {
					text += line + "\n";
				}
			}
		} catch (Exception e) {
			// Read errors are only logged, and the caller gets whatever lines were collected
			// before the failure.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// reader is still null if opening the file threw, and the resulting exception is
			// swallowed here.
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				buffer.close();
			} catch (Exception e) {
			}
		}
		// trim drops the final newline. For lines "Hand #42, ...", "Seat 1: ...", "Hand #43, ..."
		// and handNum 42, the result is the first two lines.
		return text.trim();
	}
	
	@Override
	public void checkFolders(Room site) {
		RoomService roomService = SelnolinApplication.getRoomService();
		try {
			List<String> pathHistories = new ArrayList<String>();
			// If /Users/ cannot be listed, usersDirs is null and the loop's exception is caught by
			// the outer handler, so no folder is checked.
			File file = new File("/Users/");
			File[] usersDirs = file.listFiles();
			for (File userDir : usersDirs) {
				try {
					if(userDir.isDirectory()) {
						// Two candidate paths are recorded per user directory, one under Documents
						// and one under OneDrive, whether or not they exist.
						File dir = new File(userDir, "Documents");
						dir = new File(dir, "Unibet Poker");
						dir = new File(dir, "History");
						dir = new File(dir, "Exports");
						dir = new File(dir, "Automatic");
						pathHistories.add(dir.getAbsolutePath());
	
						dir = new File(userDir, "OneDrive");
						dir = new File(dir, "Unibet Poker");
						dir = new File(dir, "History");
						dir = new File(dir, "Exports");
						dir = new File(dir, "Automatic");
						pathHistories.add(dir.getAbsolutePath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for(String pathHistory : pathHistories) {
				file = new File(pathHistory);
				SelnolinUtils.info("Unibet folder=" + file.getAbsolutePath() + ", exists=" + file.exists());
				if(file.exists()) {
					// A registered export root is removed so that only its subdirectories, added
					// below, stay registered.
					if(site.folderExists(file)) {
						roomService.removeHandHistoryFolder(site.getRoomType(), new File(pathHistory), false);
					}
					File[] children = file.listFiles();
					for(File child : children) {
						// Resolving the canonical path makes links and relative forms compare
						// equal in folderExists, which avoids registering one folder twice.
						File canonicalFile = new File(child.getCanonicalPath());
						if(canonicalFile.isDirectory() &&
								!site.folderExists(canonicalFile)) {
							roomService.addHandHistoryFolder(site, canonicalFile);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
