/*
 * Finds hand-history folders on a macOS machine and pulls single hands out of history files.
 * checkFolders walks every account folder beside the current user's home, checks a fixed list of
 * subfolders under each Documents folder and hands new ones to RoomService for the given room.
 * getTextOfHand reads a history file as UTF-8 and returns the lines of one hand, found by its
 * number. The class keeps no state between calls.
 */
package com.selnolin.x3.server.game.winningnetwork;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.winningnetwork.common.WinningNetworkVariables;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class MacOSWinningNetworkImportService implements GameImportService,
		WinningNetworkVariables {

	static {
		// Loading the class registers one instance with SelnolinApplication; the constructor itself
		// only logs.
		MacOSWinningNetworkImportService gameImportService = new MacOSWinningNetworkImportService();
		SelnolinApplication.setWinningNetworkImportService(gameImportService);
	}

	public MacOSWinningNetworkImportService() {
		super();
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	@Override
	public void init() {

	}

	@Override
	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {
		// Collects the matched hand; it stays empty when the hand is absent or reading fails, and
		// that empty string is what the caller gets back.
		String hkfile = "";
		BufferedReader br = null;
		Reader is = null;
		try {
			boolean handfound = false;
			is = new InputStreamReader(new FileInputStream(file),
					"UTF-8");
			br = new BufferedReader(is);
			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) {
				// Each hand opens with this header, so the returned block runs from the matching
				// header up to, but not including, the next header.
				if (sCurrentLine.startsWith("Game Hand #")) {
					if (handfound) { // si on est dans la suite
						break;
					}
					Long numhandLong = 0L;
					String numhandString = ""; 
					try {
						// 11 = length of "Game Hand #"
						numhandString = sCurrentLine.substring(sCurrentLine.indexOf("Game Hand #") + 11);
						// The number ends at the first space. With no space after it this
						// substring throws, and numhandString keeps the text cut on the line
						// above, so a header 'Game Hand #123' still parses as 123.
						numhandString = numhandString.substring(0, numhandString.indexOf(" "));
						
					} catch (Exception e2) {
						SelnolinUtils.error(e2.getMessage(), e2);
					}
					try {
						// Hyphens are dropped before parsing, e.g. 'Game Hand #123-456 ...' yields
						// 123-456, then 123456; if parsing fails numhandLong stays 0.
						numhandString = numhandString.replace("-", "");
						numhandLong = Long.parseLong(numhandString);
					} catch (Exception e2) {
						SelnolinUtils.error(e2.getMessage(), e2);
					}
					if (numhandLong == handNum)
						handfound = true;
				}
				// Checked after the header test so that the matching header line itself is
				// included.
				if (handfound) {
					hkfile += sCurrentLine + "\n";
				}
				
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (Exception e2) {
			}
			try {
				br.close();
			} catch (Exception e2) {
			}
		}
		return hkfile;
	}

	@Override
	public void checkFolders(Room site) {
		
		RoomService RoomService = SelnolinApplication.getRoomService();
		
		
		try {
			
			// Takes the parent of the home folder, e.g. /Users/name gives /Users, so that every
			// account folder there is scanned, not just the current user's.
			File HOME = new File(System.getProperty("user.home")).getParentFile();
			
			for (File folderUser : HOME.listFiles()) {
				if (folderUser.isDirectory()) {
					File folder = new File(folderUser, "Documents");
					System.out.println("folder:" + folder.getAbsolutePath());
					try {
						String[] suffFolders = { "AmericasCardroom", "TruePoker", "BlackChipPoker", "YaPoker",
								"PokerKing", "BetCRIS" };
						for (String suffFolder : suffFolders) {
							File file = new File(folder, suffFolder);
							if (file.exists()) {
								// A folder is added through RoomService only when
								// site.folderExists returns false for it.
								if (!site.folderExists(file)) {
									RoomService.addHandHistoryFolder(site, file);
								}
							}
						}
					} catch (Exception e) {
						SelnolinUtils.error("Can't access " + folder.getAbsolutePath());
					}
				}
			}
			
		} catch (Exception e) {
		}	

	}

}
