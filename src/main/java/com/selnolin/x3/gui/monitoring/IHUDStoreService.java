/*
 * Keeps one hand-history monitor per watched folder in a table keyed by the folder's absolute
 * path, along with a started flag that start and stop toggle. init reads the autostart setting and
 * passes every room's hand-history folders to addHandHistoryFolder, which checks the directory,
 * resolves it through Commons VFS and stores what createHandHistoryMonitor returns. start and stop
 * loop over a copy of the stored monitors. getTournamentName turns a PokerStars table window title
 * into a "HUD:"-prefixed tournament label, or an empty string.
 */
package com.selnolin.x3.gui.monitoring;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.gui.monitoring.common.IHandHistoryMonitor;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.common.RoomsMonitoringVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.VFS;

/**
 * IHUDStoreService manages the creation and destruction of hand history monitors.
 */
public class IHUDStoreService implements GlobalVariables, RoomsMonitoringVariables {

	/**
	 * Matches titles ending in "Blinds 30/60"; because of the trailing space, a title containing
	 * this never also matches the singular form.
	 */
	static final String POKERSTARS_NAME_TOURNAMENT_SUFFIX = " - Blinds ";
	static final String POKERSTARS_NAME_TOURNAMENT_SUFFIX2 = " - Blind ";
	/**
	 * Prepended to every tournament name this class extracts.
	 */
	static final String PREFIX_NAME_TOURNAMENT_PS = "HUD:";

	/**
	 * Keys are the absolute path strings built in addHandHistoryFolder, and removal must use the
	 * same string.
	 */
	private Hashtable<String, IHandHistoryMonitor> monitors = new Hashtable<String, IHandHistoryMonitor>();

	/**
	 * Set from the autostart property in init, made true by start and made false by stop.
	 */
	private boolean started;

	public Hashtable<String, IHandHistoryMonitor> getMonitors() {
		return monitors;
	}

	/**
	 * Factory hook called once per added folder; in this class it returns null.
	 */
	protected IHandHistoryMonitor createHandHistoryMonitor(RoomVariables.RoomType roomType, String handHistoryFolder) {
		return null;
	}

	/**
	 * Initializes the service: reads the autostart setting and adds the hand history folders of every room.
	 */
	public void init() {
		// init only records the flag and starts no monitor; with autostart true, a later start
		// call does nothing.
		started = SelnolinApplication.getParametersService().getPropertyBoolean("hud_autostart");
		try {
			// The try surrounds the whole loop, so an exception for one room ends the scan of
			// every remaining room and is only printed.
			Iterator<RoomVariables.RoomType> it = SelnolinApplication.getRoomService().getSitesHTInMemory().keySet().iterator();
			while (it.hasNext()) {
				RoomVariables.RoomType roomType = it.next();
				Room room = SelnolinApplication.getRoomService().getSitesHTInMemory().get(roomType);
				List<File> handHistoryFolders = room.getHandHistoryFolders();
				for (File root : handHistoryFolders) {
					addHandHistoryFolder(root, room);
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Stops all monitors.
	 */
	public void stop() {

		started = false;
		// A snapshot of the values, so the loop does not depend on the table while monitors stop;
		// the entries stay in the table after stop.
		Collection<IHandHistoryMonitor> monitors = new ArrayList<IHandHistoryMonitor>(getMonitors().values());
		for (IHandHistoryMonitor monitor : monitors) {
			monitor.stopMonitoring();
		}
	}

	/**
	 * Starts the service.
	 */
	public void start() {
		// Guarded by the flag, so a second start without a stop in between is a no-op.
		if (!started) {
			started = true;
			Collection<IHandHistoryMonitor> monitors = new ArrayList<IHandHistoryMonitor>(getMonitors().values());
			for (IHandHistoryMonitor monitor : monitors) {
				monitor.start();
			}
		}
	}

	/**
	 * Adds a HandHistory folder.
	 **/
	public void addHandHistoryFolder(File root, Room site) throws Exception {

		// A missing folder is logged and skipped without an exception, so init carries on to the
		// next folder.
		if (!root.isDirectory()) {
			SelnolinUtils.info("folder " + root.getAbsolutePath() + " not found, not watched for " + site.getName());
			return;
		}

		SelnolinUtils.info("adding folder " + root.getAbsolutePath() + " for " + site.getName());
		String fileName = root.getAbsolutePath();
		try {
			FileSystemManager fsManager = VFS.getManager();
			// A monitor is created only when VFS resolves the folder to a non-null FileObject.
			FileObject listenFolder = fsManager.toFileObject(new File(fileName));
			IHandHistoryMonitor monitor = null;
			if (listenFolder != null) {
				monitor = createHandHistoryMonitor(site.getRoomType(), fileName);
				// Adding the same folder path again replaces the earlier entry in the table; the
				// earlier monitor is not stopped here.
				getMonitors().put(fileName, monitor);
			}
		} catch (Exception e) {
			// Errors are logged, and the "added folder" message below is still written.
			SelnolinUtils.error(e.getMessage(), e);
		}
		SelnolinUtils.info("added folder " + root.getAbsolutePath() + " for " + site.getName());
	}

	/**
	 * Stops a HandHystory Folder Monitor.
	 * 
	 * @param fileName
	 *        the file name
	 */
	public void stopHandHystoryFolderMonitor(String fileName, RoomVariables.RoomType roomType) {
		try {
			// Only an exact match of the path string stops a monitor; the monitor is stopped
			// before its entry is removed.
			if (getMonitors().containsKey(fileName)) {
				(getMonitors().get(fileName)).stopMonitoring();
				getMonitors().remove(fileName);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Gets the tournament name.
	 * 
	 * @param window
	 *        the native window
	 * @return the tournament name
	 */
	public String getTournamentName(INativeWindow window) {
		// Only PokerStars windows are parsed; every other room type gets "".
		String strWindowTitle = window.getWindowText();
		String name = "";

		RoomVariables.RoomType roomType = window.getRoomType();

		if (roomType == RoomVariables.RoomType.POKERSTARS) {
			name = getPokerstarsTournamentName(strWindowTitle);
		}
		return name;
	}

	private String getPokerstarsTournamentName(String strWindowTitle) {
		String name = "";
		// valid window title: XXX - Blinds a/b
		// Poker Time Left: 00H 09M / Example Cup - Tournament ##1234567 - Blinds 30/60

		if (strWindowTitle.startsWith("Temps de poker restant\u00a0:")) {
			// The French label has a non-breaking space before its colon; after the label, the
			// first token and the "…/ " part that follows are stripped, exactly as in the English
			// branch.
			strWindowTitle = strWindowTitle.replace("Temps de poker restant\u00a0:", "").trim();
			String[] splits = strWindowTitle.split(" ");
			strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
			strWindowTitle = strWindowTitle.replaceFirst("^\\S+\\s+/\\s*", "");
		} else if (strWindowTitle.startsWith("Poker Time Left:")) {
			// Example: "Poker Time Left: 00H 09M / Example Cup - Tournament ##1234567 - Blinds
			// 30/60" becomes "00H 09M / …", then "09M / …" once every "00H" is removed, then
			// "Example Cup - Tournament ##1234567 - Blinds 30/60" after the regex.
			strWindowTitle = strWindowTitle.replace("Poker Time Left:", "").trim();
			String[] splits = strWindowTitle.split(" ");
			// replace removes every occurrence of the first token, not only the leading one.
			strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
			strWindowTitle = strWindowTitle.replaceFirst("^\\S+\\s+/\\s*", "");
		} else if (strWindowTitle.startsWith("Tempo restante de poker:")) {
			strWindowTitle = strWindowTitle.replace("Tempo restante de poker:", "").trim();
			String[] splits = strWindowTitle.split(" ");
			strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
			strWindowTitle = strWindowTitle.replaceFirst("^\\S+\\s+/\\s*", "");
		} else if (strWindowTitle.startsWith("Tempo di poker rimasto:")) {
			strWindowTitle = strWindowTitle.replace("Tempo di poker rimasto:", "").trim();
			String[] splits = strWindowTitle.split(" ");
			strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
			strWindowTitle = strWindowTitle.replaceFirst("^\\S+\\s+/\\s*", "");
		} else if (strWindowTitle.startsWith("Session:")) {
			// Session titles lose only their first token; no "…/ " part is stripped.
			strWindowTitle = strWindowTitle.replace("Session:", "").trim();
			String[] splits = strWindowTitle.split(" ");
			strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
		}
		int pos;
		if ((pos = strWindowTitle.indexOf(POKERSTARS_NAME_TOURNAMENT_SUFFIX)) != -1) {
			if (pos >= 0) {
				// For the traced example, the text before " - Blinds " gives "HUD:Example Cup -
				// Tournament ##1234567".
				name = PREFIX_NAME_TOURNAMENT_PS + strWindowTitle.substring(0, strWindowTitle.indexOf(POKERSTARS_NAME_TOURNAMENT_SUFFIX));
			}
		} else if ((pos = strWindowTitle.indexOf(POKERSTARS_NAME_TOURNAMENT_SUFFIX2)) != -1) {
			if (pos >= 0) {
				name = PREFIX_NAME_TOURNAMENT_PS + strWindowTitle.substring(0, strWindowTitle.indexOf(POKERSTARS_NAME_TOURNAMENT_SUFFIX2));
			}
		} else if (strWindowTitle.contains(" - Tournament")) {
			// Without a blinds suffix, the name is cut at the first " -"; for example, "Example
			// Cup - Tournament ##1234567" gives "HUD:Example Cup".
			name = PREFIX_NAME_TOURNAMENT_PS + strWindowTitle.substring(0, strWindowTitle.indexOf(" -"));
		} else if (strWindowTitle.contains(" - Tournoi")) {
			name = PREFIX_NAME_TOURNAMENT_PS + strWindowTitle.substring(0, strWindowTitle.indexOf(" -"));
		} else if (strWindowTitle.contains(" - Torneo")) {
			name = PREFIX_NAME_TOURNAMENT_PS + strWindowTitle.substring(0, strWindowTitle.indexOf(" -"));
		} else if (strWindowTitle.contains(" - Turnier")) {
			name = PREFIX_NAME_TOURNAMENT_PS + strWindowTitle.substring(0, strWindowTitle.indexOf(" -"));
		} else if (strWindowTitle.contains(" - Toernooi")) {
			name = PREFIX_NAME_TOURNAMENT_PS + strWindowTitle.substring(0, strWindowTitle.indexOf(" -"));
		} else if (strWindowTitle.contains(" - Torneio")) {
			name = PREFIX_NAME_TOURNAMENT_PS + strWindowTitle.substring(0, strWindowTitle.indexOf(" -"));
		}

		// Titles matching none of the patterns return "".
		return name;
	}
}
