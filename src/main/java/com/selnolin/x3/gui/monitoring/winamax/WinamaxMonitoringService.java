/*
 * Polls for the Winamax client, connects to it and merges the state it reports. Every five
 * seconds, while the Winamax room is activated and no client exists, a native Winamax window with
 * one of three class names starts a WinamaxClient on the configured port. Closing that client
 * resets the client state and clears the field, so the next poll can connect again. Each change
 * event is merged into _clientInfos under a lock. Tables whose players changed then go to
 * WinamaxLiveSeating and to the fast-fold path, which builds a provisional hand and passes it,
 * with a matching history file, to the file monitoring service.
 */
package com.selnolin.x3.gui.monitoring.winamax;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.common.RoomsMonitoringVariables;
import com.selnolin.x3.gui.monitoring.winamax.client.WinamaxClient;
import com.selnolin.x3.gui.monitoring.winamax.config.RpcClientConfig;
import com.selnolin.x3.gui.monitoring.winamax.config.WinamaxTrackerConfig;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinLogFormatter;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WinamaxMonitoringService implements GlobalVariables, RoomsMonitoringVariables {

	/**
	 * Used when the config file is absent or unreadable; the static block below replaces it with
	 * the HUD port read from the JSON config.
	 */
	private static int port = 8003;

	static {
		try {
			// Any failure here, such as an unreadable file or bad JSON, is caught and logged, and
			// the default port is kept.
			File configFile = new File(SelnolinApplication.getGuiService().getWinamaxConfigFilePath());

			if (configFile.exists()) {
				WinamaxTrackerConfig config = new ObjectMapper().readValue(configFile, WinamaxTrackerConfig.class);
				port = config.getHud().getPort();
				SelnolinUtils.info("winamax port:" + port);
			}
		} catch (Exception e) {
			SelnolinUtils.error("Error while reading Winamax config.json", e);
		}
	}

	public WinamaxMonitoringService() {
		SelnolinUtils.info(getClass().getName() + " created");
		initOutputs();
	}

	/**
	 * Logger Managing winamax.log
	 */

	private Logger logger = null;
	/**
	 * Kept so that stop() can close the log file.
	 */
	private FileHandler fileHandler;

	public void initOutputs() {
		/* Logger to Manage winamax.log */
		logger = Logger.getLogger(WinamaxMonitoringService.class.getName());
		try {
			// CLEANING PREVIOUS LOGS
			try {
				// Removes the previous log and its lock file first, so each run starts a fresh
				// winamax.log; failures are ignored.
				new File(SelnolinUtils.getInstallFolder(), "winamax.log").delete();
				new File(SelnolinUtils.getInstallFolder(), "winamax.log.lck").delete();
			} catch (Exception e) {
			}
			// The arguments give a single file with a limit of 10,000,000 bytes, written without
			// appending.
			fileHandler = new FileHandler(new File(SelnolinUtils.getInstallFolder(), "winamax.log").getAbsolutePath(),
					10000000, 1, false);
			fileHandler.setFormatter(new SelnolinLogFormatter());
			logger.addHandler(fileHandler);

			File folder = new File(SelnolinUtils.getInstallFolder(), "logs");
			if (folder.exists()) {
				Calendar now = Calendar.getInstance();
				now.add(Calendar.DAY_OF_YEAR, -7);

				// Deletes every regular file in the logs folder, leaving subfolders, then marks
				// the folder itself for deletion when the JVM exits.
				File[] files = folder.listFiles();
				for (File file : files) {
					if (file.isFile()) {
						file.delete();
					}
				}
				folder.deleteOnExit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void info(String message, Object... messages) {
		// The winamax_logs parameter is read on every call, so logging can be switched on or off
		// while the program runs.
		if (ParameterService.getParamsPropertiesBoolean("winamax_logs", false, true)) {
			logger.log(Level.INFO, message);
		}
	}

	/**
	 * Cancelling the timer also drops any go-fast loads that checkFastFold scheduled on it.
	 */
	public void stop() {
		fileHandler.close();
		timer.cancel();
	}

	/**
	 * Client section
	 */
	WinamaxClient client = null;

	public WinamaxClient getClient() {
		return client;
	}

	/**
	 * Created with the object so that stop() has a timer to cancel even before start() is called;
	 * start() replaces it.
	 */
	private Timer timer = new Timer(getClass().getName());

	public void start() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}
		}

		timer = new Timer();
		// Runs after five seconds and then every five seconds. The client check is repeated inside
		// the loop because doStart may set the client while an earlier window of the same pass is
		// handled, so at most one client is started per pass.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (SelnolinApplication.getRoomService().getRoom(RoomVariables.RoomType.WINAMAX).isActivated()) {
					if (client == null && !SelnolinWindow.getWindow().isExiting()) {
						List<INativeWindow> windows = SelnolinApplication.getNativeWindowManager().getAllWindows();

						for (INativeWindow window : windows) {

							if (window.getRoomType() == RoomVariables.RoomType.WINAMAX) {
								if (window.getWindowClassName().equals("Chrome_WidgetWin_1")
										|| window.getWindowClassName().equals("Winamax")
										|| window.getWindowClassName().equals("Electron")) {
									if (client == null && !SelnolinWindow.getWindow().isExiting()) {
										doStart();
									}
								}
							}
						}
					}
				}
			}
		}, 5000, 5000);
	}

	private void doStart() {
		try {
			// The override makes a closed connection reset the merged state and clear the field,
			// which lets the polling task connect again.
			client = new WinamaxClient(this, new RpcClientConfig(port)) {
				public void closeClient() {
					SelnolinUtils.warn("WARNING : Winamax closing");
					try {
						super.closeClient();
					} catch (Exception e) {
					}
					_clientInfos = new WinamaxParams();
					client = null;
				};
			};

			// The login result is only logged here.
			boolean logged = client.login();
			SelnolinUtils.info("WINAMAX CLIENT logged in:" + logged);
		} catch (Exception e) {
			// After a failure, any partly built client is disconnected and the field is cleared,
			// so the next poll tries again.
			if (client != null) {
				SelnolinUtils.error("Winamax Disconnected", e);
				client.disconnect();
			}
			client = null;
		}
	}

	/**
	 * Position made by client
	 */

	private WinamaxParams _clientInfos = new WinamaxParams();

	/**
	 * Returns the live object that positioningChanged changes under positionlock, and that
	 * closeClient replaces with a new one.
	 */
	public WinamaxParams getClientInfos() {
		return _clientInfos;
	}

	public String getUserName() {
		return _clientInfos.getUserName();
	}

	public boolean isWindowOfTableFocused(WinamaxTable table) {
		return _clientInfos.isWindowOfTableFocused(table);
	}

	private Object positionlock = new Object();

	/**
	 * Each received window toggles its presence in the list. For example, known [A] and received
	 * [A, B] gives [B]: A is removed, leaving an empty list, and then B is added.
	 */
	public void positioningChanged(WinamaxChangeEvent event) throws Exception {

		synchronized (positionlock) {

			WinamaxParams receivedData = event.getParams();

			for (String window : receivedData.getWindows()) {
				if (_clientInfos.getWindows().size() > 0) {
					if (_clientInfos.getWindows().contains(window)) {
						_clientInfos.getWindows().remove(_clientInfos.getWindows().indexOf(window));
						SelnolinUtils.info("winamax removing window");
					} else {
						_clientInfos.getWindows().add(window);
						SelnolinUtils.info("winamax adding window");
					}
				} else {
					_clientInfos.getWindows().add(window);
					SelnolinUtils.info("winamax adding window");
				}
			}

			// A null or empty user name in the event keeps the one already known.
			if (receivedData.getUserName() != null && !receivedData.getUserName().isEmpty()) {
				_clientInfos.setUserName(receivedData.getUserName());
			}

			// This is a live view of the map's keys. Removals and additions are collected and
			// applied only after the loop, so every lookup in this pass sees the tables as they
			// were before the event.
			Set<String> clientKeys = _clientInfos.getTables().keySet();

			List<WinamaxTable> updatedTables = new ArrayList<>();
			HashMap<String, WinamaxTable> tablesToAdd = new HashMap<>();
			List<String> tablesToDelete = new ArrayList<>();

			for (String index : receivedData.getTables().keySet()) {
				WinamaxTable table = receivedData.getTables().get(index);

				if (clientKeys.contains(index)) {
					WinamaxTable clientInfosTable = _clientInfos.getTables().get(index);

					boolean playersChanged = clientInfosTable.updateData(table, event, true);

					// A table flagged as removed is dropped. Unless it has also exited, a copy
					// with both flags cleared is put back under the same index, so it stays
					// tracked after moving to another playground.
					if (clientInfosTable.isRemoved()) {

						SelnolinUtils.info("Winamax table moved to another playground, index=+" + index);

						tablesToDelete.add(index);
						if (!clientInfosTable.isExited()) {
							WinamaxTable newTable = clientInfosTable.copy();
							newTable.setRemoved(false);
							newTable.setExited(false);
							tablesToAdd.put(index, newTable);
						}
						continue;
					} else {
						if (playersChanged) {
							updatedTables.add(clientInfosTable);
						}
						continue;
					}
				} else {
					// A new table is stored as received, but it counts as updated only when it
					// already has players.
					tablesToAdd.put(index, table);
					if (!table.getPlayers().isEmpty()) {
						updatedTables.add(table);
					}
				}
			}

			// Deletions run before additions, so a copy that was re-added under the same index is
			// kept.
			for (String index : tablesToDelete) {
				_clientInfos.getTables().remove(index);
			}

			for (String index : tablesToAdd.keySet()) {
				_clientInfos.getTables().put(index, tablesToAdd.get(index));
			}

			for (WinamaxTable table : updatedTables) {
				// tid() returns 0 unless the name contains "(digits)#digits", so record() only
				// gets names it can parse.
				if (WinamaxLiveSeating.tid(table) > 0) {
					liveSeating(table);
				}
			}

			if (updatedTables.size() > 0) {
				checkFastFold(updatedTables);
			}
		}
	}

	/**
	 * Records the client's layout of the table, checks and uses it for the
	 * HUDs open on that table, or shows the live table when none is open.
	 */
	private void liveSeating(WinamaxTable table) {
		// Errors are caught and logged here, so a seating failure does not stop the fast-fold step
		// in positioningChanged.
		try {
			WinamaxLiveSeating.Seating seating = WinamaxLiveSeating.record(table);
			if (seating == null) {
				return;
			}

			boolean withHud = false;
			for (HUD hud : HUD.getActiveHUDs()) {
				PokerGame game = hud.getGame();
				// Only non-replayer HUDs on a Winamax game with the same tid are handled. verify()
				// runs first, so liveHand() uses the mapping checked against that game's latest
				// hand.
				if (game == null || hud.isReplayer() || game.getRoomType() != RoomVariables.RoomType.WINAMAX
						|| game.getTid() != seating.tid) {
					continue;
				}

				withHud = true;
				WinamaxLiveSeating.verify(game);

				// liveHand() is null while the history already holds hands of this table, while
				// the mapping is unknown, or when the hero is not seated.
				if (WinamaxLiveSeating.liveHand(game) != null) {
					hud.updatePlayers("v2-1630 new table");
				}
			}

			if (!withHud) {
				SelnolinApplication.getFileMonitoringService().showLiveTable(seating.tid);
			}
		} catch (Exception e) {
			SelnolinUtils.error("winamax live: " + e, e);
		}
	}

	/**
	 * For each table a provisional hand is built. Client index i becomes seat i+1, empty names
	 * leave their seat null, the hero is the player whose name equals the user name, and the seat
	 * count is set to 6.
	 */
	private void checkFastFold(List<WinamaxTable> tables) {
		for (WinamaxTable table : tables) {
			PokerHand hand = new PokerHand();
			// The temporary hand number is the table name plus a random number, so each call gets
			// its own number.
			hand.setTempHandNum(table.getName() + "-" + Math.random() * 1000000000);
			hand.setRoomType(RoomVariables.RoomType.WINAMAX);

			for (int seat = 0; seat < table.getPlayers().size(); seat++) {
				WinamaxPlayer _player = table.getPlayers().get(seat);
				String tableName = table.getName().replace("[", "").replace("]", "").replace("Ã¡", "á");
				hand.setSessionName(tableName);

				PokerPlayer player = new PokerPlayer(_player.getName());
				player.setRoomType(RoomVariables.RoomType.WINAMAX);
				player.setSeat(seat + 1);
				player.setChips(_player.getStarting_stack());

				if (!_player.getName().isEmpty()) {
					hand.setPlayer(seat + 1, player);
					if (player.getPseudo().equals(getUserName())) {
						hand.setHero(player);
					}
				} else {
					hand.setPlayer(seat + 1, null);
				}
			}
			hand.setNbSeats(6);

			final String mainSessionName = hand.getSessionName();

			// When a file is found, the load is scheduled on the timer to run at once, outside the
			// caller's lock.
			File f = findGoFastFile(mainSessionName);

			if (f != null) {
				final PokerHand _hand = hand;
				final File _f = f;
				timer.schedule(new TimerTask() {
					public void run() {
						SelnolinApplication.getFileMonitoringService().loadGoFast(_f.getAbsolutePath(), _hand,
								mainSessionName);
					}
				}, 0);
			} else {
				SelnolinUtils.error("GOFAST DID NOT FIND GOFAST FILE for " + mainSessionName);
			}
		}
	}

	protected static String charset = "UTF-8";

	/**
	 * Builds three prefixes, one for tomorrow, one for today and one for yesterday, each made of
	 * the yyyyMMdd date, "_", the first word of the session name, and "_". For a session "Nice 05"
	 * each prefix ends in "_Nice_". It picks the first existing managed file whose name starts
	 * with any of the three prefixes, in key-set order, and returns it only if its first line
	 * contains " - HOLD-UP " or " - ESCAPE ". Otherwise it returns null, including when reading
	 * the file throws.
	 */
	public File findGoFastFile(String sessionName) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.HOUR_OF_DAY, 24);
		String expectedFileName = format.format(date.getTime()) + "_" + sessionName.split(" ")[0] + "_";
		date.add(Calendar.HOUR_OF_DAY, -24);
		String expectedFileName2 = format.format(date.getTime()) + "_" + sessionName.split(" ")[0] + "_";
		date.add(Calendar.HOUR_OF_DAY, -24);
		String expectedFileName3 = format.format(date.getTime()) + "_" + sessionName.split(" ")[0] + "_";

		File finalFile = null;

		Set<String> files = SelnolinApplication.getFileMonitoringService().getLastManagedFilePaths().keySet();
		for (String _file : files) {
			File file = new File(_file);
			SelnolinUtils.info("searchable FileName:" + file.getAbsolutePath());

			if (file.exists()) {
				if (file.getName().startsWith(expectedFileName) || file.getName().startsWith(expectedFileName2)
						|| file.getName().startsWith(expectedFileName3)) {
					finalFile = file;
					break;
				}
			}
		}

		if (finalFile != null) {
			boolean match = false;
			Reader checkGoFastReader = null;
			BufferedReader checkGoFastBuffer = null;
			try {
				checkGoFastReader = new InputStreamReader(new FileInputStream(finalFile), charset);
				checkGoFastBuffer = new BufferedReader(checkGoFastReader);
				String firstLine = checkGoFastBuffer.readLine();
				if (firstLine.contains(" - HOLD-UP ") || firstLine.contains(" - ESCAPE ")) {
					match = true;
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				IOUtils.closeQuietly(checkGoFastBuffer);
				IOUtils.closeQuietly(checkGoFastReader);
			}
			if (match) {
				return finalFile;
			}
		}
		return null;
	}

	private static final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Hashtable synchronizes each call. The pseudos map is handed out through its getter for other
	 * code to fill; the go-fast hands are kept by their temporary tid.
	 */
	private final Hashtable<String, String> handPseudos = new Hashtable<String, String>();
	private final Hashtable<String, PokerHand> lastGoFastHands = new Hashtable<String, PokerHand>();

	/*
	 * HandPseudos
	 */
	public Hashtable<String, String> getHandPseudos() {
		return handPseudos;
	}

	/*
	 * GoFastHands
	 */
	public void addGame(String tidTemp, PokerHand hand) {
		lastGoFastHands.put(tidTemp, hand);
	}

	public void removeGame(String tidTemp) {
		lastGoFastHands.remove(tidTemp);
	}

	/**
	 * Returns null when no hand is stored for the key; the reason is not used in the lookup.
	 */
	public PokerHand getLastGoFastHand(String tidTemp, String reason) {
		return lastGoFastHands.get(tidTemp);
	}
}
