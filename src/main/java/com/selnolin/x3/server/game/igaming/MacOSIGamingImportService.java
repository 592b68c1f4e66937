/*
 * Registers macOS hand-history folders for a room. checkFolders looks in each user's
 * Library/Containers for Data/Library/Application Support/<dir>/<dir>/History/Data, then adds
 * every subdirectory of such a folder that is not yet registered. The static initializer creates
 * one instance and installs it with the application when the class is initialized.
 */
package com.selnolin.x3.server.game.igaming;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.igaming.common.IGamingVariables;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MacOSIGamingImportService extends IGamingImportService implements IGamingVariables {

	public MacOSIGamingImportService() {
		super();
		SelnolinUtils.info(getClass().getName() + " created");
	}

	@Override
	public void checkFolders(Room site) {
		RoomService roomService = SelnolinApplication.getRoomService();

		try {
			List<String> pathHistories = new ArrayList<String>();

			// If this path cannot be listed, listFiles returns null and the outer catch ends the
			// whole check.
			File file = new File("/Users/");
			for (File userDir : file.listFiles()) {
				SelnolinUtils.debug(
						"igaming folder=" + userDir.getAbsolutePath());

				// An error for one user, such as a subfolder that cannot be listed, skips only the
				// rest of that user.
				try {
					if (userDir.isDirectory() == false) {
						continue;
					}

					// Reassigning file does not disturb the loops, since each for-each takes its
					// array before the first pass.
					file = new File(userDir, "Library/Containers");
					if (file.exists() == false || file.isDirectory() == false) {
						continue;
					}

					SelnolinUtils
							.debug("igaming folder=" + file.getAbsolutePath());
					for (File dir : file.listFiles()) {
						SelnolinUtils
								.debug("igaming folder=" + dir.getAbsolutePath());

						if (dir.isDirectory() == false) {
							continue;
						}

						file = new File(dir, "Data/Library/Application Support");
						if (file.exists() == false || file.isDirectory() == false) {
							continue;
						}

						for (File dir2 : file.listFiles()) {
							if (dir2.isDirectory() == false) {
								continue;
							}
							for (File dir3 : dir2.listFiles()) {
								if (dir3.isDirectory() == false) {
									continue;
								}
								File endFolder = new File(dir3, "History");
								if (endFolder.exists() == false) {
									continue;
								}

								endFolder = new File(endFolder, "Data");
								if (endFolder.exists() == false) {
									continue;
								}

								pathHistories.add(endFolder.getAbsolutePath());
							}
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (String pathHistory : pathHistories) {

				file = new File(pathHistory);
				SelnolinUtils.info("IGaming folder=" + file.getAbsolutePath()
						+ ", exists=" + file.exists());

				if (file.exists() == false) {
					continue;
				}

				// A History/Data folder that is itself registered is removed, so that its
				// subfolders are registered one by one instead.
				if (site.folderExists(file)) {
					roomService.removeHandHistoryFolder(site.getRoomType(),
							new File(pathHistory), false);
				}
				File[] children = file.listFiles();
				for (File child : children) {
					// Symbolic links are resolved first, so a link and its target count as the
					// same folder; entries that are not directories are skipped.
					File canonicalFile = new File(child.getCanonicalPath());
					if (canonicalFile.isDirectory() == false
							|| site.folderExists(canonicalFile)) {
						continue;
					}
					roomService.addHandHistoryFolder(site, canonicalFile);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static {
		// Runs once when the class is initialized; the constructor logs the creation.
		MacOSIGamingImportService service = new MacOSIGamingImportService();
		SelnolinApplication.setIGamingImportService(service);
	}

}
