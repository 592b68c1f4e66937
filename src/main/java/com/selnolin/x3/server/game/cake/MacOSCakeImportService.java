/*
 * Registers an instance with the application when the class loads and looks for Cake hand-history
 * folders under the home directories beside the current user's. init does nothing, and
 * getTextOfHand always returns an empty string. checkFolders adds at most one folder per call and
 * ignores any exception.
 */
package com.selnolin.x3.server.game.cake;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.cake.common.CakeVariables;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;


public class MacOSCakeImportService implements GameImportService, CakeVariables {

	static {
		MacOSCakeImportService service = new MacOSCakeImportService();
		SelnolinApplication.setCakeImportService(service);
	}

	public MacOSCakeImportService() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	@Override
	public void init() {
	}

	@Override
	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {
		return "";
	}

	@Override
	public void checkFolders(Room site) {
		RoomService roomService = SelnolinApplication.getRoomService();
		try {
			File parent = new File(System.getProperty("user.home"));
			// The folder above the user's home is used as the folder that holds every
			// user's home.
			File grandParent = parent.getParentFile();
			File listUsers[] = grandParent.listFiles();

			for (File homeDir : listUsers) {
				if (homeDir.isDirectory()) {
					// For a home of /Users/name this gives /Users/name/AppData/Local/CPN/Cake/Hand
					// History.
					String strPath = homeDir + "/AppData/Local/CPN/Cake/Hand History";
					File dirPath = new File(strPath);
					// folderExists keeps a folder the room already has from being added twice, and
					// the return stops the search after the first new folder.
					if (dirPath.exists() && !site.folderExists(dirPath)) {
						roomService.addHandHistoryFolder(site, new File(strPath));
						return;
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
