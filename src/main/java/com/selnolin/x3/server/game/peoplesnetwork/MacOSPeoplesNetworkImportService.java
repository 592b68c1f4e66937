/*
 * Pulls one hand's text out of a hand-history session file and finds history folders to register
 * for a room, using the text constants it inherits. Loading the class runs a static block that
 * builds an instance and hands it to the application, so the constructor's log line appears at
 * that point. getTextOfHand copies lines from the header of the requested hand up to the next
 * header. checkFolders looks for fixed History subfolders under each sibling of the user's home
 * folder and adds those the room does not already have.
 */
package com.selnolin.x3.server.game.peoplesnetwork;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.partygaming.common.PartyGamingVariables;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;


public class MacOSPeoplesNetworkImportService implements GameImportService, PartyGamingVariables {

	public MacOSPeoplesNetworkImportService() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	static {// invoqué au chargement de la classe pour init
		MacOSPeoplesNetworkImportService peopleNetworkService = new MacOSPeoplesNetworkImportService();
		SelnolinApplication.setPeoplesNetworkImportService(peopleNetworkService);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selnolin.x3.server.game.GameImportService#getTextOfHand(java.io.File,
	 * long, long, java.lang.String)
	 */
	public String getTextOfHand(File sessionFile, long handNum, long tableId, String tableName) {
		String handText = "";
		BufferedReader br = null;
		Reader r = null;
		boolean playing = false;
		try {
			r = new InputStreamReader(new FileInputStream(sessionFile), charset);
			br = new BufferedReader(r);
			String line;
			Long num_hand = 0L;
			String num_hand_String = "";
			while ((line = br.readLine()) != null) {
				if (line.startsWith(END_OF_HAND_CONTAINS)) {
					// Once capture has started, the next header ends the hand, so the result stops
					// just before it.
					if (playing) {// next hand starts
						break;
					} else {
						num_hand_String = "";
						num_hand = 0L;
						try {
							num_hand_String = line.substring(line.indexOf(END_OF_HAND_CONTAINS) + END_OF_HAND_CONTAINS.length());
							// For "Game #12-345 starts." this leaves "12-345", which the next
							// block turns into 12345. A header with no space after the number
							// throws here, is logged and leaves the string empty, so parsing fails
							// and num_hand stays 0.
							num_hand_String = num_hand_String.substring(0, num_hand_String.indexOf(" "));
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
						try {
							num_hand_String = num_hand_String.replace("-", "");
							num_hand = Long.parseLong(num_hand_String);
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
						// A header that failed to parse counts as hand 0, so a request for handNum
						// 0 matches it.
						if (num_hand == handNum) {
							playing = true;
						}
					}
				}

				// This runs after the header check, so the matching header line is the first one
				// captured.
				if (playing) {
					handText += line + "\n";
				}

			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				r.close();
			} catch (Exception e1) {
			}
			try {
				br.close();
			} catch (Exception e2) {

			}
		}
		// Empty when the file cannot be read or no header carries handNum.
		return handText;
	}

	public void init() {

	}

	public void checkFolders(Room site) {

		RoomService roomService = SelnolinApplication.getRoomService();
		try {

			String homeMac = System.getProperty("user.home");
			
			File homeMacF = new File(homeMac);
            // Subfolders of the folder above the user's home are scanned. Any exception ends
            // the scan silently.
            homeMacF = homeMacF.getParentFile();
            
            File folderList[] = homeMacF.listFiles();       
           for(File f : folderList){
				if(f.isDirectory()){

					String paths[] = {"Betflag.it", "Newgioco.it", "GiochiTelematici.it", "People's Poker by BetSense"};
					for(String p: paths){
						String path = f+"/AppData/Roaming/" + p +"/History";
						File file = new File(path);
						// folderExists stops a folder the room already knows from being added a
						// second time on a later scan.
						if(file.exists() && !site.folderExists(file)){
							roomService.addHandHistoryFolder(site, new File(path));
						}
					}
							
				}
			}
					
		} catch (Exception e) {

		}
	}

}
