/*
 * Holds the loaded rooms in a hashtable keyed by room type and in an ordered list, and manages
 * each room's hand history folders. `init` fills both collections through the repository. Because
 * both start as null, it must run before any getter or folder method. Adding a folder
 * canonicalizes the path and validates it against the home folder, Documents, the processed-files
 * folder and the folders already registered. It then registers the folder with the HUD store
 * service, persists it and adds it to the ordered list's room. Removal runs in the opposite
 * direction.
 */
package com.selnolin.x3.server.room;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.common.RestoreFolders;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Window;
import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class RoomService implements RoomVariables, GlobalVariables {
	RoomRepository roomRepository = new RoomRepository();

	public RoomService() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	private Hashtable<RoomType, Room> sitesInMemoryHT = null;
	private TotalList<Room> sitesInOrder = null;

	public Hashtable<RoomType, Room> getSitesHTInMemory() {
		return sitesInMemoryHT;
	}

	public TotalList<Room> getSitesInOrder() {
		return sitesInOrder;
	}

	/**
	 * Looks up the room for this type in the hashtable, then returns the equal entry from the
	 * ordered list. Updates made through the result therefore reach the list's copy.
	 */
	public Room getSiteInOrder(RoomType siteId) {
		return sitesInOrder.get(sitesInOrder.indexOf(getRoom(siteId)));
	}

	public void init() {
		initSitesInMemory();
	}

	/**
	 * The home folder and its Documents folder can never be registered themselves, though folders
	 * below them can.
	 */
	private File userRep = new File(System.getProperty("user.home"));
	private File userDocumentsRep = new File(System.getProperty("user.home"), "Documents");

	// Returns 0 if valid, 1 if the folder is rejected, 2 if it contains a known folder,
	// 3 if it lies inside a known folder, or the file count when above 1000.
	private int isCanonicalFolderToAddValid(File canonicalFolder, boolean manual) {
		try {
			// The candidate is rejected when either canonical path contains the other anywhere as
			// a substring. For example, a processed folder at C:\Poker\done rejects C:\Poker.
			File processedFolder = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder")).getCanonicalFile();
			if (!canonicalFolder.exists() || canonicalFolder.equals(userRep.getCanonicalFile()) || canonicalFolder.equals(userDocumentsRep.getCanonicalFile())
					|| processedFolder.getCanonicalPath().contains(canonicalFolder.getCanonicalPath())
					|| canonicalFolder.getCanonicalPath().contains(processedFolder.getCanonicalPath())) {
				return 1;
			}

			// Rewrites AppData\Local to the older Local Settings\Application Data spelling so both
			// forms compare equal. The trailing separator keeps prefix tests to whole segments:
			// C:\HH2\ does not start with C:\HH\.
			String canonicalFolderPath = canonicalFolder.getCanonicalPath().replace("AppData\\Local", "Local Settings\\Application Data");
			if (!canonicalFolderPath.endsWith(System.getProperty("file.separator"))) {
				canonicalFolderPath += System.getProperty("file.separator");
			}

			boolean checked = false;
			for (RoomType roomType : getSitesHTInMemory().keySet()) {
				Room site = getSitesHTInMemory().get(roomType);
				for (File hhFolder : site.getHandHistoryFolders()) {
					String hhFolderPath = hhFolder.getCanonicalPath().replace("AppData\\Local", "Local Settings\\Application Data");
					if (!hhFolderPath.endsWith(System.getProperty("file.separator"))) {
						hhFolderPath += System.getProperty("file.separator");
					}

					// When manual is false, an exact match skips both tests. When manual is true,
					// an equal path passes startsWith and returns 3. Candidate C:\HH\Room\ under
					// known C:\HH\ gives 3; known C:\HH\Room\ under candidate C:\HH\ gives 2.
					if (!(!manual && canonicalFolderPath.equals(hhFolderPath)) && canonicalFolderPath.startsWith(hhFolderPath))
						return 3;
					if (!(!manual && canonicalFolderPath.equals(hhFolderPath)) && hhFolderPath.startsWith(canonicalFolderPath))
						return 2;

					checked = true;
				}
			}

			// Counting only runs after every known folder fails both containment checks. With
			// no rooms or no folders, 0 is returned without counting.
			if (checked) {
				int nbFiles = countFiles(canonicalFolder);
				if (nbFiles > 1000) {
					return nbFiles;
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			return 1;
		}
		return 0;
	}

	/**
	 * Counts regular files recursively, with each subdirectory adding its own total. It returns 0
	 * for null, a missing path, a non-directory, or a listing that comes back null.
	 */
	private static int countFiles(File directory) {
		if (directory == null || !directory.exists() || !directory.isDirectory())
			return 0;

		int count = 0;
		File[] files = directory.listFiles();
		if (files == null)
			return 0;

		for (File file : files) {
			if (file.isFile()) {
				count++;
			} else if (file.isDirectory()) {
				count += countFiles(file);
			}
		}
		return count;
	}

	/**
	 * Checks against the caller's folder list instead of the loaded rooms and never counts files.
	 * The equality flag has the opposite sense to manual: true lets an exact match through as 0.
	 */
	public int isCanonicalFolderToAddValid(File canonicalFolder, List<File> hhFolders, boolean equalityPossible) {
		try {
			File processedFolder = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder")).getCanonicalFile();
			if (!canonicalFolder.exists() || canonicalFolder.equals(userRep.getCanonicalFile()) || canonicalFolder.equals(userDocumentsRep.getCanonicalFile())) {
				SelnolinUtils.error("REP NOT GOOD 1");
				return 1;
			} else if (processedFolder.getCanonicalPath().contains(canonicalFolder.getCanonicalPath())
					|| canonicalFolder.getCanonicalPath().contains(processedFolder.getCanonicalPath())) {
				SelnolinUtils.error("REP NOT GOOD 2");
				return 1;
			} else {
				String canonicalFolderPath = canonicalFolder.getCanonicalPath().replace("AppData\\Local", "Local Settings\\Application Data");
				if (!canonicalFolderPath.endsWith(System.getProperty("file.separator"))) {
					canonicalFolderPath += System.getProperty("file.separator");
				}

				for (File hhFolder : hhFolders) {
					String hhFolderPath = hhFolder.getCanonicalPath().replace("AppData\\Local", "Local Settings\\Application Data");
					if (!hhFolderPath.endsWith(System.getProperty("file.separator"))) {
						hhFolderPath += System.getProperty("file.separator");
					}

					if (!(canonicalFolderPath.equals(hhFolderPath) && equalityPossible) && canonicalFolderPath.startsWith(hhFolderPath))
						return 3;
					if (!(canonicalFolderPath.equals(hhFolderPath) && equalityPossible) && hhFolderPath.startsWith(canonicalFolderPath))
						return 2;
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			return 1;
		}
		return 0;
	}

	/**
	 * Returns 0 when the folder is added, and 1 to 3 from validation. It also returns 3 when the
	 * repository insert reports false, and 4 when the user declines the too-many-files dialog.
	 * After the user accepts that dialog and the insert succeeds, the file count is returned
	 * rather than 0.
	 */
	public int addHandHistoryFolder(Room site, File canonicalFolderOriginal, Window parent) {
		File canonicalFolder = null;

		try {
			// If the rewritten spelling does not exist on disk, the original file is used instead.
			canonicalFolder = new File(canonicalFolderOriginal.getCanonicalPath().replace("AppData\\Local", "Local Settings\\Application Data"));
			if (!canonicalFolder.exists())
				canonicalFolder = canonicalFolderOriginal;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

		boolean inserted;
		int result = 0;
		// A parent window marks an interactive call, validated against the loaded rooms with
		// manual set. Otherwise validation uses the folders the repository reports for this path,
		// and exact matches are allowed.
		if (parent != null) {
			result = isCanonicalFolderToAddValid(canonicalFolder, true);
		} else {
			List<File> hhFolders = roomRepository.getExistingFolders(canonicalFolder);
			result = isCanonicalFolderToAddValid(canonicalFolder, hhFolders, true);
		}

		if (result == 0) {

			try {
				// The HUD store is updated only once the application is initialized. A failure
				// there is logged and does not stop the insert that follows.
				if (SelnolinApplication.getApplicationService().isInited())

					SelnolinApplication.getHUDStoreService().addHandHistoryFolder(canonicalFolder, site);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}

			inserted = roomRepository.insertHandHistoryFolder(site, canonicalFolder);
			if (inserted) {
				// The repository receives the rewritten folder, while the in-memory room gets the
				// original File.
				getSiteInOrder(site.getRoomType()).addHandHistoryFolder(canonicalFolderOriginal);
			} else {
				result = 3;
			}

		} else if (parent != null && result > 1000) {
			// The [NB] placeholder in the message is replaced with the counted number of files.
			int answer = JOptionPane.showConfirmDialog(parent, I18NManager.getMessage("imports.detection.folders.too_many_files").replace("[NB]", result + ""),
					I18NManager.getMessage("imports.detection.folders.invalid_folder.dialog_title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (answer == JOptionPane.NO_OPTION) {
				result = 4;
			} else {
				try {
					if (SelnolinApplication.getApplicationService().isInited())

						SelnolinApplication.getHUDStoreService().addHandHistoryFolder(canonicalFolder, site);
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				inserted = roomRepository.insertHandHistoryFolder(site, canonicalFolder);
				if (inserted) {
					getSiteInOrder(site.getRoomType()).addHandHistoryFolder(canonicalFolderOriginal);
				} else {
					result = 3;
				}
			}
		}

		return result;
	}

	/**
	 * Fixes the letter case through the canonical path and always calls the non-interactive add.
	 * If canonicalizing throws, it retries with the absolute path.
	 */
	public int addHandHistoryFolder(Room site, File canonicalFolder) {
		try {
			SelnolinUtils.info("addHandHistoryFolder:" + canonicalFolder.getAbsolutePath());
			String folderPathWithCase = canonicalFolder.getCanonicalPath();
			File file = new File(folderPathWithCase);
			return addHandHistoryFolder(site, file, null); // correct case

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		return addHandHistoryFolder(site, new File(canonicalFolder.getAbsolutePath()), null);
	}

	/**
	 * In-memory folder lists change only when the repository reports a removal. Stopping the HUD
	 * monitor is attempted either way.
	 */
	public void removeHandHistoryFolder(RoomType siteId, File folder, boolean manualCall) {
		boolean removed = roomRepository.removeHandHistoryFolder(siteId, folder, manualCall);
		SelnolinUtils.info("removed " + folder.getAbsolutePath() + " " + removed);
		if (removed) {
			getRoom(siteId).getHandHistoryFolders().remove(folder);
			getSiteInOrder(siteId).getHandHistoryFolders().remove(folder);

		}

		try {
			SelnolinApplication.getHUDStoreService().stopHandHystoryFolderMonitor(folder.getAbsolutePath(), siteId);

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Delegates to the session import service for this room's type. Exceptions are printed and not
	 * passed on.
	 */
	public void checkFolders(Room site) {
		try {
			SelnolinApplication.getSessionImportService(site.getRoomType()).checkFolders(site);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkInstalledRooms() {
		roomRepository.checkFolderDuplicates();
		for (RoomType roomType : getSitesHTInMemory().keySet()) {
			Room current = getSitesHTInMemory().get(roomType);
			checkFolders(current);
		}
	}

	/**
	 * Order matters here. The collections are rebuilt and filled first, because giving back
	 * restored folders looks rooms up in the hashtable. Detection runs only when import_autodetect
	 * is true, and it defaults to false.
	 */
	private void initSitesInMemory() {
		sitesInOrder = new TotalList<Room>();
		sitesInMemoryHT = new Hashtable<RoomType, Room>();
		roomRepository.initSitesInMemory(sitesInOrder, sitesInMemoryHT);

		giveBackFoldersKeptByRestore();
		boolean detect = SelnolinApplication.getParametersService().getPropertyBoolean("import_autodetect", false);
		if (detect) {
			checkInstalledRooms();
		}
	}

	private void giveBackFoldersKeptByRestore() {
		// Entries are keyed by numeric room type id, and ids with no loaded room are skipped. Each
		// folder that still exists and is not already listed goes through the non-interactive add,
		// and the result code is logged.
		Map<Integer, List<File>> temp = RestoreFolders.takeSiteFolders();
		for (Integer roomTypeId : temp.keySet()) {
			Room site = sitesInMemoryHT.get(RoomType.get(roomTypeId.intValue()));
			if (site == null)
				continue;
			for (File folder : temp.get(roomTypeId)) {
				if (folder.exists()) {
					if (!site.getHandHistoryFolders().contains(folder)) {
						SelnolinUtils.info("restore: folder of this PC given back to " + site.getName() + ": " + folder.getAbsolutePath() + ", " + addHandHistoryFolder(site, folder));
					}
				}
			}
		}
	}

	public void updateSiteInfos() {
		roomRepository.updateSiteInfos(sitesInMemoryHT);
	}

	/**
	 * Returns a new list holding only rooms whose type reports isReal. It follows the hashtable's
	 * iteration order, not the ordered list.
	 */
	public TotalList<Room> getRooms() {
		TotalList<Room> sites = new TotalList<Room>();
		for (RoomType roomType : getSitesHTInMemory().keySet()) {
			if (roomType.isReal())
				sites.add(getSitesHTInMemory().get(roomType));
		}
		return sites;
	}

	public Room getRoom(RoomType roomType) {
		return sitesInMemoryHT.get(roomType);
	}

	/**
	 * The change is persisted first, then the in-memory flag is set on the hashtable's room.
	 */
	public void activateRoom(RoomType roomType, boolean activated) {
		roomRepository.activateRoom(roomType, activated);
		getRoom(roomType).setActivated(activated);
	}

	/**
	 * Only the repository is emptied; this method leaves the in-memory rooms and their folder
	 * lists unchanged.
	 */
	public void emptySiteFolders() {
		roomRepository.emptySiteFolders();
	}

}
