/*
 * Finds Winamax hand text and hand-history account folders on macOS. getTextOfHand reads a UTF-8
 * file and turns each "Winamax Poker" header into a number using the 2011 hand ID prefix. The
 * header date decides how many dash-separated segments are dropped first. Lines are collected from
 * the matching header up to the next header. checkFolders builds candidate "accounts" directories
 * for each home under /Users, including a path read from the tracker config.json. It registers
 * every existing account subfolder with the room service, first removing the accounts folder
 * itself if it was registered.
 */
package com.selnolin.x3.server.game.winamax;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.gui.monitoring.winamax.config.WinamaxTrackerConfig;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.winamax.common.WinamaxConfig2011;
import com.selnolin.x3.server.game.winamax.common.WinamaxVariables;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself with SelnolinApplication from the static initializer, so loading the class
 * installs it as the Winamax import service.
 */
public class MacOSWinamaxImportService implements GameImportService, GlobalVariables {

	static {
		MacOSWinamaxImportService service = new MacOSWinamaxImportService();
		SelnolinApplication.setWinamaxImportService(service);
	}

	public MacOSWinamaxImportService() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}
	
	@Override
	public void init() {
		
	}
	private final String charset = "UTF-8";
	private final WinamaxVariables config2011 = new WinamaxConfig2011();
	/**
	 * Fixed cutoff in epoch milliseconds, compared with the date in each header.
	 */
	private final Date dateNow = new Date(1457600000000L);

	@Override
	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {
		String text = "";
		Reader reader = null;
		BufferedReader buffer = null;
		// The 2011 layout is applied to every header in the file.
		WinamaxVariables config = config2011;

		try {
			reader = new InputStreamReader(new FileInputStream(file), charset);
			buffer = new BufferedReader(reader);
			String line;
			boolean handFound = false;

			while ((line = buffer.readLine()) != null) {
				if (line.contains("Winamax Poker")) {
					if (handFound) {
						break;
					}
					else {
						Long currentHandNum = 0l;
						String strNum = "";
						try {
							// Keeps the text after the hand ID prefix up to the next space, with
							// colons removed.
							strNum = line.substring(line.indexOf(config.getHAND_ID_PREFIX()) + config.getHAND_ID_PREFIX().length());
							strNum = strNum.substring(0, strNum.indexOf(" ")).replace(":", "");
							
							Timestamp date = new Timestamp(loadDateInMillis(line));
							// Before the cutoff two leading segments are dropped, after it one. So
							// "5-12-345" gives "345" before the cutoff, and "12-345", later
							// "12345", after it.
							if (date.before(dateNow)) {
								for (int i = 0; i < 2; i++) {
									strNum = strNum.substring(strNum.indexOf("-") + 1);
								}
							}
							else {
								strNum = strNum.substring(strNum.indexOf("-") + 1);
							}
						}
						catch (Exception e) {
							// A failure here is only logged, and strNum keeps whatever value it
							// had reached.
							SelnolinUtils.error(e.getMessage(), e);
						}
						try {
							// Leftover dashes are removed before parsing; if parsing fails,
							// currentHandNum stays 0.
							strNum = strNum.replace("-", "");
							currentHandNum = Long.parseLong(strNum);
						}
						catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
						if (currentHandNum == handNum) {
							handFound = true;
						}
					}
				}
				if (handFound) {
					// Unlike the SwC service, the result keeps its trailing newline.
					text += line + "\n";
				}
			}
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			try {
				// reader and buffer are null if opening failed; the exceptions from close are
				// swallowed.
				reader.close();
			} catch (Exception e) {}
			try {
				buffer.close();
			} catch (Exception e) {}

		}
		return text;
	}

	private long loadDateInMillis(String aDate) {
		String[] splits = aDate.split(" - 20");
		aDate = (splits.length < 2) ? (aDate) : (splits[splits.length - 1] + " ");
		aDate.trim();
		aDate = "20" + aDate;
		
		// Date parsing is delegated to the game service with the Winamax room type.
		return SelnolinApplication.getGameService().loadDateInMillis(aDate, RoomVariables.RoomType.WINAMAX, true);
	}
	
	
	@Override
	public void checkFolders(Room site) {
		RoomService roomService = SelnolinApplication.getRoomService();
		
		try {
			List<String> pathHistories = new ArrayList<>();
			
			File usersDir = new File("/Users/");
			
			File[] usersDirs = usersDir.listFiles();
			for (File userDir : usersDirs) {
				try {
					if (userDir.isDirectory()) {
						try {
							File configFile = new File(userDir, "Library");
							configFile = new File (configFile, "Application Support");
							configFile = new File (configFile, "winamax");
							configFile = new File (configFile, "tracker");
							configFile = new File (configFile, "config.json");
							if (configFile.exists()) {
								WinamaxTrackerConfig config = new ObjectMapper().readValue(configFile, WinamaxTrackerConfig.class);
								// The history path from the tracker config gets "/accounts"
								// appended, matching the other candidates.
								pathHistories.add(config.getHistory().getPath() + "/accounts");
							}
						}
						catch (Exception e) {
							// A bad or unreadable config is only logged; the default candidates
							// below are still added.
							SelnolinUtils.error("Error while reading Winamax config.json", e);
						}
						
						// Candidates are added whether or not they exist; existence is checked
						// once all homes are scanned.
						File dir = new File(userDir, "Documents");
						dir = new File (dir, "Winamax Poker");
						dir = new File (dir, "accounts");
						pathHistories.add(dir.getAbsolutePath());
						
						dir = new File(userDir, "OneDrive");
						dir = new File (dir, "Winamax Poker");
						dir = new File (dir, "accounts");
						pathHistories.add(dir.getAbsolutePath());
						
						dir = new File(userDir, "Winamax");
						dir = new File (dir, "accounts");
						pathHistories.add(dir.getAbsolutePath());
						
						dir = new File(userDir, "OneDrive");
						dir = new File (dir, "Winamax");
						dir = new File (dir, "accounts");
						pathHistories.add(dir.getAbsolutePath());
						
						// These three candidates are built from the user's own home.
						dir = new File(userDir, "Library");
						dir = new File (dir, "Application Support");
						dir = new File (dir, "Winamax");
						dir = new File (dir, "documents");
						dir = new File (dir, "accounts");
						pathHistories.add(dir.getAbsolutePath());
						
						dir = new File(userDir, "Library");
						dir = new File (dir, "Application Support");
						dir = new File (dir, "wam.04351C371E530C3762CBA45FA283ED972DCDEFB6.1");
						dir = new File (dir, "Local Store");
						dir = new File (dir, "documents");
						dir = new File (dir, "accounts");
						pathHistories.add(dir.getAbsolutePath());
						
						dir = new File(userDir, "Library");
						dir = new File (dir, "Application Support");
						dir = new File (dir, "winamax");
						dir = new File (dir, "documents");
						dir = new File (dir, "accounts");
						pathHistories.add(dir.getAbsolutePath());
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}	
			
			// Candidates that do not exist are skipped after their path and status are logged.
			for (String pathHistory : pathHistories) {
				File folder = new File(pathHistory);
				SelnolinUtils.info("winamax folder=" + folder.getAbsolutePath() + ", exists=" + folder.exists());
				if (!folder.exists()) {
					continue;
				}
				if (site.folderExists(folder)) {
					// A registered accounts folder is removed so that only its per-account
					// subfolders stay registered.
					roomService.removeHandHistoryFolder(site.getRoomType(), new File(pathHistory), false);
				}
				File[] children = folder.listFiles();
				for (File child : children) {
					// The canonical path resolves links and relative parts before the folderExists
					// check, so the same account reached through two candidates is added once.
					final File canonicalFile = new File(child.getCanonicalPath());
					if (canonicalFile.isDirectory() && !site.folderExists(canonicalFile)) {
						roomService.addHandHistoryFolder(site, canonicalFile);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
