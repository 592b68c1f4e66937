/*
 * Finds the full text of one hand in a Betclic hand-history file, and registers an instance with
 * the application when the class loads; init and checkFolders do nothing. getTextOfHand reads the
 * file line by line and treats each header line as the start of a hand. It takes its charset and
 * line markers from the inherited BetclicVariables constants.
 */
package com.selnolin.x3.server.game.betclic;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.betclic.common.BetclicVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class MacOSBetclicImportService implements GameImportService, BetclicVariables {

	static {
		// Runs once, when the class loads, so the registered instance exists without any caller
		// creating one.
		MacOSBetclicImportService service = new MacOSBetclicImportService();
		SelnolinApplication.setBetclicImportService(service);
	}

	public MacOSBetclicImportService() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	@Override
	public void init() {
	}

	@Override
	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {
		String retour = "";
		Reader is = null;
		BufferedReader in = null;
		boolean handFound = false;
		String line;
		try {
			is = new InputStreamReader(
					new FileInputStream(file), charset);
			in = new BufferedReader(is);
			while ((line = in.readLine()) != null) {
				// A header line that comes after the wanted hand marks that hand's end, so the
				// scan stops there.
				if (line.startsWith(START_HAND)) {
					if (handFound) {
						break;
					}
					retour = line + "\n";
					while ((line = in.readLine()) != null) {
						retour += line + "\n";
						if (line.startsWith(START_HAND_ID)) {
							// Takes the text after the first colon, so "Hand ID: 42" gives 42.
							String handNumStr = line.split(":")[1].trim();
							long handNumTmp = BetclicImport.stringToLong(handNumStr);
							if (handNumTmp == handNum) {
								handFound = true;
								// the hand id line is already in the result, continue with the next one
								line = in.readLine();
							} else {
								// For the wrong hand, the buffered header is dropped and the scan
								// waits for the next header.
								retour = "";
							}
							break;
						}
					}
				}
				if (handFound) {
					retour = retour + line + "\n";
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (Exception ignored) {
			}
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
		// The result is empty when no hand matched or reading failed.
		retour = retour.trim();
		return retour;
	}

	@Override
	public void checkFolders(Room site) {
	}

}
