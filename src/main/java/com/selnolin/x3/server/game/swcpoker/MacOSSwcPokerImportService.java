/*
 * Finds SwC Poker hand text and hand-history folders on macOS. getTextOfHand reads a UTF-8 file
 * line by line. It starts collecting at the header whose hand number equals handNum and stops at
 * the next header. checkFolders looks in each home under /Users for Documents/SwC Poker/Hand
 * History and registers any such folder that the room does not already know. The static
 * initializer builds one instance and hands it to SelnolinApplication.
 */
package com.selnolin.x3.server.game.swcpoker;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.pokerstars.PokerStarsImport;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with SelnolinApplication from the static initializer, so loading the class is
 * enough to install it as the SwC Poker import service.
 */
public class MacOSSwcPokerImportService implements GameImportService {
	
	static {
		MacOSSwcPokerImportService service = new MacOSSwcPokerImportService();
		SelnolinApplication.setSwcPokerImportService(service);
	}

	public MacOSSwcPokerImportService() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}
	@Override
	public void init() {
		
	}

	@Override
	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {
		StringBuilder text = new StringBuilder();

		BufferedReader buffer = null;
		try {
			buffer = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			boolean handFound = false;
			while ((line = buffer.readLine()) != null) {
				// Strips U+FEFF, the byte order mark, which would otherwise sit in front of the
				// first header of a file.
				line = line.replace(Character.toString((char) 65279), "");
				if (line.contains(SwcPokerImport.FILTER_ENTETE_SWCPOKER)) {
					// A second header after the target one marks the end of the hand, so reading
					// stops there.
					if (handFound) {
						break;
					} else {
						try {
							// The header number is parsed with the PokerStars helper; an
							// unparsable number counts as no match instead of ending the scan.
							handFound = Long.parseLong(PokerStarsImport.getHandNumString(line, false).trim()) == handNum;
						} catch (Exception e) {
							handFound = false;
						}
					}
				}
				if (handFound) {
					text.append(line).append("\n");
				}
			}
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			try {
				// buffer is still null if opening the file failed; the empty catch swallows
				// whatever close throws.
				buffer.close();
			} catch (Exception e) {}
		}
		// trim removes the last newline; the result is empty when no header matched or the file
		// could not be read.
		return text.toString().trim();
	}

	@Override
	public void checkFolders(Room site) {
		RoomService roomService = SelnolinApplication.getRoomService();
		try {
			File[] usersDirs = new File("/Users/").listFiles();
			// listFiles returns null when /Users is absent or unreadable, so there is nothing to
			// scan.
			if (usersDirs == null) {
				return;
			}
			for (File userDir : usersDirs) {
				if (userDir.isDirectory()) {
					List<File> candidates = new ArrayList<>();
					candidates.add(new File(new File(new File(userDir, "Documents"), "SwC Poker"), "Hand History"));

					for (File folder : candidates) {
						// The folderExists check keeps a folder from being registered twice on
						// repeated calls.
						if (folder.isDirectory() && !site.folderExists(folder)) {
							roomService.addHandHistoryFolder(site, folder);
						}
					}
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

}
