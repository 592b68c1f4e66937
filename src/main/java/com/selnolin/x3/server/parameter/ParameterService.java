/*
 * Keeps user settings in two stores. One is a params.properties file in the install folder, which
 * each of its static readers loads from disk on every call and which writes replace through a temp
 * file. The other is an in-memory table of named preferences, loaded from a ParameterRepository
 * and written back through it on each change. init() must run after construction: it loads that
 * table first, then derives cached fields (money and currency modes, HUD and replayer flags, time
 * zone, day cut-off hour, colours, recent opponents) from it, storing defaults for absent keys. It
 * also chooses the database base to open, hands out increasing hand and tournament ids, and labels
 * the fixed filter nodes that the two lookup methods return by module, money and node id.
 */
package com.selnolin.x3.server.parameter;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.ExchangeRate;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.data.DatabaseNames;
import com.selnolin.x3.server.data.IDataRepository;
import com.selnolin.x3.server.data.ImportCover;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Most state here is per instance and filled by init(), while the window bounds, the database name
 * and the pseudo lists are static and shared by every instance.
 */
public class ParameterService implements ParameterVariables, FilterVariables,
		LogsVariables, GlobalVariables, RoomVariables, ImportVariables {
	/**
	 * Backing store for the preference table, the update flags, the percentages, the currencies
	 * and the last ids; every persisted change to those goes through it.
	 */
	ParameterRepository parameterRepository = new ParameterRepository();

	/**
	 * Constructeur.
	 */
	public ParameterService() {
		// Only logs; no setting is loaded until init() is called.
		SelnolinUtils.info(getClass().getName() + " created");
	}

	/**
	 * Order matters: initProperties must come first because the later steps read the preference
	 * table, and many of them write a default back into the table and the repository when a key is
	 * absent. initPlayersProperties needs the player service. initFilterNodes runs last because it
	 * reads the per-tab search strings from the same table.
	 */
	public void init() {
		initProperties();
		initUpdates();
		initMoneyProperties();
		initGuiProperties();
		initLastHandId();
		initLastTournamentId();
		initPercentages();
		initHudProperties();
		initReplayerProperties();
		initTimeZoneProperties();
		initDayStartProperties();
		initColorsProperties();
		initPlayersProperties();
		patchCategories();
		initFilterNodes();
	}

	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// PARAMETRES de la FENETRE SWING
	private final static String prop_WINDOW_MAXIMIZED = "window_maximized";
	private final static String prop_WINDOW_WIDTH = "window_bounds_width";
	private final static String prop_WINDOW_HEIGHT = "window_bounds_height";
	private final static String prop_WINDOW_LOCATION_X = "window_location_x";
	private final static String prop_WINDOW_LOCATION_Y = "window_location_y";
	/**
	 * Values used by the window getters, replaced at class load by initMainWindowProperties;
	 * location -1 means no stored position.
	 */
	private static boolean WINDOW_MAXIMIZED = false;
	private static int WINDOW_WIDTH = 1020;
	private static int WINDOW_HEIGHT = 720;
	private static int WINDOW_LOCATION_X = -1;
	private static int WINDOW_LOCATION_Y = -1;

	/**
	 * Reads params.properties through the static readers, so it works before any instance exists.
	 * The boolean read stores false in the file when the key is absent, but the int reads never
	 * write: a missing or non-numeric entry simply yields the default, e.g.
	 * window_bounds_width=abc gives 1024.
	 */
	private static void initMainWindowProperties() {
		WINDOW_MAXIMIZED = getParamsPropertiesBoolean(prop_WINDOW_MAXIMIZED,
				false);
		WINDOW_LOCATION_X = getParamsPropertiesInt(prop_WINDOW_LOCATION_X, -1);
		WINDOW_LOCATION_Y = getParamsPropertiesInt(prop_WINDOW_LOCATION_Y, -1);
		WINDOW_WIDTH = getParamsPropertiesInt(prop_WINDOW_WIDTH, 1024);
		WINDOW_HEIGHT = getParamsPropertiesInt(prop_WINDOW_HEIGHT, 600);
	}

	/**
	 * The window getters return the values read at class load; later calls to updateWindowPosition
	 * do not change them during the current run.
	 */
	public static int getWindowLocationX() {
		return WINDOW_LOCATION_X;
	}

	public static int getWindowLocationY() {
		return WINDOW_LOCATION_Y;
	}

	public static int getWindowWidth() {
		return WINDOW_WIDTH;
	}

	public static int getWindowHeight() {
		return WINDOW_HEIGHT;
	}

	public static boolean isWindowMaximized() {
		return WINDOW_MAXIMIZED;
	}

	/**
	 * Persists the window state into params.properties in a single file write.
	 */
	public void updateWindowPosition(boolean maximized, int width, int height,
			int posX, int posY) {
		Map<String, String> values = new HashMap<>();
		values.put(prop_WINDOW_MAXIMIZED, "" + maximized);
		// When maximized, only the flag is written, so the last normal size and position stay in
		// the file for the next restore.
		if (!maximized) {
			values.put(prop_WINDOW_WIDTH, "" + width);
			values.put(prop_WINDOW_HEIGHT, "" + height);
			values.put(prop_WINDOW_LOCATION_X, "" + posX);
			values.put(prop_WINDOW_LOCATION_Y, "" + posY);
		}
		updateParamsProperties(values);
	}

	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// PARAMETRES UTILISATEURS DU FICHIER params.properties
	public static synchronized void updateParamsProperties(String name,
			Object value) {
		// Wraps the single pair into a map for the bulk writer; the boolean result of that write
		// is dropped here.
		Map<String, String> values = new HashMap<>();
		values.put(name, value == null ? null : value.toString());
		updateParamsProperties(values);
	}

	/**
	 * 
	 * @param values
	 * @return true when update has been done, false if an error occurred
	 */
	public static synchronized boolean updateParamsProperties(
			Map<String, String> values) {
		// Reads the current file into a Properties, merges the given pairs over it (keys not in
		// the map are kept, matching keys are overwritten), then stores the merge. The method is
		// synchronized on the class, like the readers, so a read never interleaves with a write
		// inside this process.
		FileReader fr = null;
		BufferedReader buf = null;
		FileWriter fw = null;
		File f = null;
		File tmp = null;
		try {
			f = new File(SelnolinUtils.getInstallFolder(), "params.properties");
			// keys() is overridden to enumerate through a TreeSet, so callers that walk keys() see
			// them in natural string order.
			Properties props = new Properties() {
				@Override
				public Enumeration<Object> keys() {
					return Collections.enumeration(new TreeSet<>(super.keySet()));
				}
			};
			// A missing file is created empty so the later fallback write has a target; the merge
			// then holds only the new pairs.
			if (f.exists()) {
				fr = new FileReader(f);
				buf = new BufferedReader(fr);
				props.load(buf);
				fr.close();
				buf.close();
			} else {
				f.createNewFile();
			}
			// Values are stored as strings; toString conversion has already been done by the
			// single-pair overload.
			props.putAll(values);
			// The merged properties are written into a temp file first, which
			// is then moved over params.properties with REPLACE_EXISTING. The
			// move is tried up to 5 times, 20 ms apart; if it is still refused,
			// params.properties is rewritten in place.
			tmp = new File(SelnolinUtils.getInstallFolder(),
					"params.properties.tmp");
			fw = new FileWriter(tmp);
			props.store(fw, null);
			fw.close();
			// Holds the last refusal; it is reset to null on a successful move so the in-place
			// write below runs only when all five attempts failed.
			IOException moveRefused = null;
			for (int attempt = 1; attempt <= 5; attempt++) {
				try {
					Files.move(tmp.toPath(), f.toPath(),
							StandardCopyOption.REPLACE_EXISTING,
							StandardCopyOption.ATOMIC_MOVE);
					moveRefused = null;
					break;
				} catch (IOException refused) {
					moveRefused = refused;
					Thread.sleep(20L);
				}
			}
			// The in-place rewrite is the last resort; its result still counts as success.
			if (moveRefused != null) {
				SelnolinUtils.warn(
						"params.properties not replaced, written in place: "
								+ moveRefused);
				fw = new FileWriter(f);
				props.store(fw, null);
				fw.close();
			}
			// True covers both the moved temp file and the in-place write; any exception,
			// including an interrupted sleep, ends in the catch and returns false.
			return true;
		} catch (Exception ex) {
			SelnolinUtils.error(ex.getMessage(), ex);
			ex.printStackTrace();
			return false;
		} finally {
			// These closes may hit streams that are already closed or were never opened (null when
			// the file did not exist); the empty catches absorb both.
			try {
				buf.close();
			} catch (Exception e) {
			}
			try {
				fr.close();
			} catch (Exception e) {
			}
			try {
				fw.close();
			} catch (Exception e) {
			}
			// After a successful move the temp file no longer exists; it remains only when the
			// store or the move failed, and is removed here.
			if (tmp != null && tmp.exists()) {
				tmp.delete();
			}
		}
	}

	public static synchronized String getParamsPropertiesString(String name,
			String defaultValue) {
		// Reads one key straight from disk on each call; nothing is cached.
		FileReader fr = null;
		BufferedReader buf = null;
		try {
			File f = new File(SelnolinUtils.getInstallFolder(),
					"params.properties");
			// A missing file and a missing key both give the default, and so does any read error,
			// which is logged.
			if (!f.exists()) {
				return defaultValue;
			}
			fr = new FileReader(f);
			buf = new BufferedReader(fr);
			Properties props = new Properties();
			props.load(buf);
			String ret = props.getProperty(name);
			if (ret == null) {
				return defaultValue;
			} else {
				// Properties.load already drops leading blanks, so this trim mostly removes
				// trailing ones, e.g. "selnolin_v2 " becomes "selnolin_v2".
				ret = ret.trim();
			}
			return ret;
		} catch (Exception ex) {
			SelnolinUtils.error(ex.getMessage(), ex);
		} finally {
			try {
				buf.close();
			} catch (Exception e) {
			}
			try {
				fr.close();
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the stored boolean, or the default when the file or key is absent or reading fails
	 * silently; with setIfVoid the default is then written to the file, creating it if needed.
	 */
	public static synchronized boolean getParamsPropertiesBoolean(String name,
			boolean defaultValue, boolean setIfVoid) {
		FileReader fr = null;
		BufferedReader buf = null;
		File f = null;
		try {
			f = new File(SelnolinUtils.getInstallFolder(), "params.properties");
			Properties props = new Properties();
			if (f.exists()) {
				fr = new FileReader(f);
				buf = new BufferedReader(fr);
				props.load(buf);
				fr.close();
				buf.close();
				// A present key is parsed with Boolean.parseBoolean, so any value other than a
				// case-insensitive "true" reads as false rather than as the default.
				if (props.containsKey(name)) {
					boolean ret = Boolean.parseBoolean(props.getProperty(name));
					return ret;
				}
			}
		} catch (Exception ex) {
		} finally {
			try {
				buf.close();
			} catch (Exception e) {
			}
			try {
				fr.close();
			} catch (Exception e) {
			}
		}
		// Reached for a missing file, a missing key or a read error; in each case the default is
		// written back when setIfVoid is set.
		if (setIfVoid) {
			updateParamsProperties(name, defaultValue);
		}
		return defaultValue;
	}

	public static boolean getParamsPropertiesBoolean(String name,
			boolean defaultValue) {
		// Convenience form that always writes the default back when the key is absent.
		return getParamsPropertiesBoolean(name, defaultValue, true);
	}

	/**
	 * Unlike the boolean reader, this one never writes a default into the file.
	 */
	public static synchronized int getParamsPropertiesInt(String name,
			int defaultValue) {
		FileReader fr = null;
		BufferedReader buf = null;
		File f = null;
		try {
			f = new File(SelnolinUtils.getInstallFolder(), "params.properties");
			Properties props = new Properties();
			if (!f.exists()) {
				return defaultValue;
			}
			fr = new FileReader(f);
			buf = new BufferedReader(fr);
			props.load(buf);
			fr.close();
			buf.close();
			// A missing key gives getProperty null, and Integer.parseInt(null) throws
			// NumberFormatException, which the empty catch turns into the default; a non-numeric
			// value takes the same path.
			int ret = Integer.parseInt(props.getProperty(name));
			return ret;
		} catch (Exception ex) {
		} finally {
			try {
				buf.close();
			} catch (Exception e) {
			}
			try {
				fr.close();
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	/**
	 * Cached result of resolveDatabaseName; volatile so the lock-free read in getDatabaseName sees
	 * the value once another thread has resolved it.
	 */
	private static volatile String databaseName;
	// Configured base name that could not be opened at resolution, else null.
	private static volatile String databaseFallbackFrom;

	/**
	 * Fast path without the class lock; only the first calls reach the synchronized resolver,
	 * which checks the cache again before doing any work. Once set, the name is never cleared for
	 * the rest of the process.
	 */
	public static String getDatabaseName() {
		String name = databaseName;
		return name != null ? name : resolveDatabaseName();
	}

	/**
	 * Whether {@link #getDatabaseName()} was already resolved.
	 */
	public static boolean isDatabaseNameResolved() {
		// True after the first successful resolution; a resolution that threw leaves it false, so
		// a later call tries again.
		return databaseName != null;
	}

	/** The configured base that could not be opened, else null -- see the field. */
	public static String getDatabaseFallbackFrom() {
		return databaseFallbackFrom;
	}

	/**
	 * Resolves which base to open from database.name and database.previous in
	 * params.properties: the configured base when it is an openable base of
	 * the data folder, else the previous one when it is openable (or is
	 * selnolin_v2), else selnolin_v2. A fallback is logged as an error, the
	 * result at info level.
	 */
	private static synchronized String resolveDatabaseName() {
		// Second check under the lock: a thread that waited behind another resolver returns the
		// cached name instead of resolving and logging a second time.
		if (databaseName != null) {
			return databaseName;
		}
		// The data folder comes from the repository, so resolution needs it to exist; throwing
		// here caches nothing.
		IDataRepository data = SelnolinApplication.getDataRepository();
		if (data == null) {
			throw new IllegalStateException(
					"database name read before the data repository exists "
							+ "(v2-1554)");
		}
		File dataFolder = data.getDataFolder();
		// Both names are trimmed by getParamsPropertiesString and are null when the key or the
		// file is absent.
		String configured = getParamsPropertiesString("database.name", null);
		String previous = getParamsPropertiesString("database.previous", null);
		String resolved;
		// Null, empty and selnolin_v2 all resolve to selnolin_v2 without checking the data folder,
		// and databaseFallbackFrom stays null.
		if (configured == null || configured.isEmpty()
				|| "selnolin_v2".equals(configured)) {
			resolved = "selnolin_v2";
		} else if (isOpenableBase(dataFolder, configured)) {
			resolved = configured;
		} else {
			// This is the only place databaseFallbackFrom is set. It keeps the configured name
			// even when the chosen base is selnolin_v2.
			databaseFallbackFrom = configured;
			// Worked case: database.name=foo has no folder, database.previous=bar is a usable name
			// with a base folder, so bar is opened and the fallback is from foo. If previous
			// equals configured, it is skipped and selnolin_v2 is opened. selnolin_v2 as previous is
			// taken without a folder check.
			if (previous != null && !previous.equals(configured)
					&& ("selnolin_v2".equals(previous)
							|| isOpenableBase(dataFolder, previous))) {
				resolved = previous;
			} else {
				resolved = "selnolin_v2";
			}
			// The message says "not found" when the name passes the name check but has no base
			// folder, and "invalid name" when the name check itself fails.
			SelnolinUtils.error("v2-1554 database '" + configured + "' "
					+ (DatabaseNames.checkName(
							configured) == DatabaseNames.State.USABLE
									? "not found"
									: "invalid name")
					+ " in " + dataFolder + ", opening '" + resolved + "'");
		}
		// Logged for every resolution, with both raw property values, including when no fallback
		// happened.
		SelnolinUtils.info(
				"v2-1554 database: " + resolved + " (database.name="
						+ configured + ", database.previous=" + previous + ")");
		// Cached only after a successful resolution, so every later call returns this same name.
		databaseName = resolved;
		return resolved;
	}

	/**
	 * Both conditions must hold: a name that passes the name check but has no base folder in the
	 * data folder is not openable, and the folder is not looked at when the name check fails.
	 */
	private static boolean isOpenableBase(File dataFolder, String name) {
		return DatabaseNames.checkName(
				name) == DatabaseNames.State.USABLE
						&& DatabaseNames
								.isBaseFolder(new File(dataFolder, name));
	}

	/**
	 * Writes a base switch: the current effective base goes into
	 * database.previous -- the recovery target, see
	 * {@link #resolveDatabaseName} -- and the target into database.name, in ONE
	 * write so both always move together.
	 *
	 * @return true when the write succeeded and database.name reads back as
	 *         the target; false for an unusable target name or while the
	 *         current base is not resolved yet
	 */
	public static synchronized boolean writeDatabaseSwitch(String target) {
		// Refusing while unresolved keeps database.previous from being filled with a name that was
		// never actually opened.
		if (DatabaseNames.checkName(target) != DatabaseNames.State.USABLE
				|| !isDatabaseNameResolved()) {
			return false;
		}
		Map<String, String> values = new HashMap<>();
		// The effective name, not database.name: after a fallback this is the base actually open,
		// so it becomes the recovery target. The cached databaseName is not touched, so
		// getDatabaseName keeps returning the current base for the rest of this process.
		values.put("database.previous", getDatabaseName());
		values.put("database.name", target);
		// The read-back catches an in-place write that silently left the old value; both values
		// went into one map, so they were written by one file write.
		return updateParamsProperties(values)
				&& target.equals(getParamsPropertiesString("database.name",
						null));
	}

	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// PARAMETRES UTILISATEURS
	private final Hashtable<String, String> properties = new Hashtable<>();

	/**
	 * Initialisation.
	 */
	public void initProperties() {
		// Fills the table from the repository; the later init steps and every getter below depend
		// on this.
		parameterRepository.initProperties(properties);
	}

	/**
	 * @return liste des préférences
	 */
	public Hashtable<String, String> getProperties() {
		// Returns the live table, not a copy, so changes made through it skip the repository.
		return properties;
	}

	/**
	 * @param property_name
	 *            nom de la préférence
	 * @return true si la clef existe
	 */
	public boolean propertyExists(String property_name) {
		return properties.containsKey(property_name);
	}

	/**
	 * Ajoute une préférence
	 * 
	 * @param name
	 *            nom de la préférence
	 * @param value
	 *            valeur de la préférence
	 */
	public void setProperty(String name, Object value) {
		// Changes memory only and is not persisted; "" + value turns a null value into the string
		// "null".
		properties.put(name, "" + value);
	}

	/**
	 * Supprime une préférence
	 * 
	 * @param name
	 *            nom de la préférence
	 */
	public void deleteProperty(String name) {
		properties.remove(name);
		// Removed from memory first and then from the repository, so a later getter with a default
		// sees it as absent and stores the default again.
		parameterRepository.deleteProperty(name);
	}

	/**
	 * Mise à jour de préférences
	 * 
	 * @param prefs
	 *            hashtable des préférences
	 */
	public void updateProperties(Hashtable<String, String> prefs) {
		Enumeration<String> e = prefs.keys();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			String value = prefs.get(name);
			// Hashtable refuses null keys and values, so prefs cannot carry a null entry into this
			// table.
			properties.put(name, value);
		}
		// Memory is updated before the repository; the difference from insertProperties lies in
		// the repository call.
		parameterRepository.updateProperties(prefs);
	}

	/**
	 * Insertion de préférences
	 * 
	 * @param prefs
	 *            hashtable des préférences
	 */
	public void insertProperties(Hashtable<String, String> prefs) {
		Enumeration<String> e = prefs.keys();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			String value = prefs.get(name);
			properties.put(name, value);
		}
		// Same in-memory merge as updateProperties, but persisted through the repository insert
		// call.
		parameterRepository.insertProperties(prefs);
	}

	/**
	 * @param name
	 *            nom de la préférence
	 * @return valeur booleen de la préférence demandée
	 */
	public boolean getPropertyBoolean(String name) {
		// An absent key gives parseBoolean(null), which is false, and nothing is stored.
		return Boolean.parseBoolean(properties.get(name));
	}

	/**
	 * @param name
	 *            nom de la préférence
	 * @param defaultValue
	 *            valeur par défaut
	 * @return valeur booleen de la préférence demandée
	 */
	public boolean getPropertyBoolean(String name, boolean defaultValue) {
		// A stored value that is not "true" reads as false; the default is used only when the key
		// is missing.
		if (propertyExists(name)) {
			return Boolean.parseBoolean(properties.get(name));
		}
		// Stores the default in memory and in the repository, so the next call finds the key.
		updateProperty(name, defaultValue);
		return defaultValue;
	}

	/**
	 * @param name
	 *            nom de la préférence
	 * @return valeur int de la préférence demandée
	 */
	public int getPropertyInt(String name) {
		// No default: an absent or non-numeric value throws NumberFormatException to the caller.
		return Integer.parseInt(properties.get(name));
	}

	/**
	 * @param name
	 *            nom de la préférence
	 * @param defaultValue
	 *            valeur par défaut
	 * @return valeur int de la préférence demandée
	 */
	public int getPropertyInt(String name, int defaultValue) {
		// Example with default 5: a stored "12" returns 12; a stored "abc" is logged, replaced by
		// "5" and returns 5; a missing key stores "5" and returns 5.
		if (propertyExists(name)) {
			try {
				return Integer.parseInt(properties.get(name));
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			updateProperty(name, defaultValue);
			return defaultValue;
		}
		updateProperty(name, defaultValue);
		return defaultValue;
	}

	/**
	 * @param name
	 *            nom de la préférence
	 * @return valeur long de la préférence demandée
	 */
	public long getPropertyLong(String name) {
		return Long.parseLong(properties.get(name));
	}

	/**
	 * @param name
	 *            nom de la préférence
	 * @param defaultValue
	 *            valeur par défaut
	 * @return valeur long de la préférence demandée
	 */
	public long getPropertyLong(String name, long defaultValue) {
		// Same rules as getPropertyInt with a default, using Long.parseLong.
		if (propertyExists(name)) {
			try {
				return Long.parseLong(properties.get(name));
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			updateProperty(name, defaultValue);
			return defaultValue;
		}
		updateProperty(name, defaultValue);
		return defaultValue;
	}

	/**
	 * @param name
	 *            nom de la préférence
	 * @return valeur float de la préférence demandée
	 */
	public float getPropertyFloat(String name) {
		try {
			// Never throws: a missing key or a value that is not a float is logged as not found
			// and yields 0.
			return Float.parseFloat(properties.get(name));
		} catch (Exception e1) {
			SelnolinUtils.error("PROPERTY NOT FOUND =" + name);
		}
		return 0F;
	}

	/**
	 * @param name
	 *            nom de la préférence
	 * @return valeur String de la préférence demandée
	 */
	public String getPropertyString(String name) {
		// Null when the key is absent; nothing is stored.
		return properties.get(name);
	}

	/**
	 * @param name
	 *            nom de la préférence
	 * @param defaultValue
	 *            valeur par défaut
	 * @return valeur String de la préférence demandée
	 */
	public String getPropertyString(String name, String defaultValue) {
		// The stored value is returned as is, even when empty; only a missing key falls back to
		// the default, which is then stored.
		if (propertyExists(name)) {
			return properties.get(name);
		}
		updateProperty(name, defaultValue);
		return defaultValue;
	}

	public void forgetStoredPassword() {
		// Clears the password in memory and asks the repository to forget it; the key itself
		// stays, holding an empty string.
		properties.put("login_password", "");
		parameterRepository.forgetPassword();
	}

	/**
	 * Mise à jour d'une préférence
	 * 
	 * @param name
	 *            nom de la préférence
	 * @param value
	 *            valeur de la préférence
	 */
	public void updateProperty(String name, String value) {
		// An identical stored value ends the call early, so repeated saves of the same value reach
		// the repository only once.
		if (properties.containsKey(name)) {
			String rValue = properties.get(name);
			if (rValue.equals(value)) {
				return;
			}
		}
		// Memory changes before the repository write, so readers in this process see the new value
		// even if persisting fails.
		properties.put(name, value);
		setProperty(name, "" + value);
		parameterRepository.updateProperty(name, value);
	}

	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// UPDATES
	private final Hashtable<String, String> updates = new Hashtable<>();

	/**
	 * Initialisation.
	 */
	private void initUpdates() {
		// Loads the update flags from the repository into the table below; called from init().
		parameterRepository.initUpdates(updates);
	}

	/**
	 * @param name
	 *            nom de la préférence
	 * @return valeur booleen de la préférence demandée
	 */
	public boolean getUpdate(String name) {
		// Flags are stored as "true"/"false" strings; an absent flag reads as false.
		return Boolean.parseBoolean(updates.get(name));
	}

	/**
	 * Ajoute une préférence
	 * 
	 * @param name
	 *            nom de la préférence
	 * @param value
	 *            valeur de la préférence
	 */
	public void addUpdate(String name, boolean value) {
		// Stored in memory as the string form and persisted through the repository.
		updates.put(name, "" + value);
		parameterRepository.addUpdate(name, value);
	}

	/**
	 * Supprime une préférence
	 * 
	 * @param name
	 *            nom de la préférence
	 */
	public void deleteUpdate(String name) {
		updates.remove(name);
		// Removed from memory and the repository; getUpdate then reads it as false.
		parameterRepository.deleteUpdate(name);
	}

	/**
	 * @param property_name
	 *            nom de la préférence
	 * @return true si la clef existe
	 */
	public boolean updateExists(String property_name) {
		return updates.containsKey(property_name);
	}

	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// TYPES DE PERIODES
	private int[] periodTypes = { 0, -2, 5, 7, 11, 24, 25, 50, 4, 8, 9, 10, 12,
			13, 16, 22, 23 };

	/**
	 * The array itself is returned, so a change made by one caller is seen by every later caller.
	 */
	public int[] getPeriodTypes() {
		return periodTypes;
	}

	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// STOCKAGE DU DERNIER TOURNOI ID ENREGISTRE
	private int lastTournamentId = 0;
	private int lastHandId = 0;
	private Object lock = new Object();
	private Object lockhands = new Object();

	/**
	 * Pre-increment under its own lock: with a last id of 120, two concurrent callers get 121 and
	 * 122, never the same value. Tournament and hand ids use separate locks and count
	 * independently.
	 */
	public int getNewTournamentId() {
		synchronized (lock) {
			return ++lastTournamentId;
		}
	}

	public int getNewHandId() {
		synchronized (lockhands) {
			return ++lastHandId;
		}
	}

	/**
	 * Seeds the hand counter from the repository, so the first id handed out is one above the
	 * stored last id, and passes that starting id to ImportCover.sessionStart.
	 */
	public void initLastHandId() {
		lastHandId = parameterRepository.getLastHandId();
		ImportCover.sessionStart(lastHandId);
	}

	/**
	 * Seeds the tournament counter from the repository; called from init() before any new
	 * tournament id is handed out.
	 */
	private void initLastTournamentId() {
		lastTournamentId = parameterRepository.getLastTournamentId();
	}

	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// NOEUDS DE FILTRE
	public void initFilterNodes() {
		// IMPORT : Import completed/Import Incomplete/No configured
		// import/Deactivated import
		nodeImportAll.update(0, 5, 1,
				I18NManager.getMessage("i18n_node.all_datas"), "");
		// Arguments follow one pattern throughout: node id, module (5 import, 2 games, 3 hands, 8
		// opponents, 4 statistics, 9 replayer), then 1 for tournament or 2 for cashgame, except
		// for the import rows whose third value is the sub-tab. Import nodes use negative ids for
		// each status, with the icon chained on the returned node.
		nodeImportCompleted
				.update(-1, 5, 1,
						I18NManager.getMessage("tabs.5.1.legend.1"), "")
				.setIcon(GENERAL_OK_ICON);
		nodeImportIncomplete
				.update(-2, 5, 1,
						I18NManager.getMessage("tabs.5.1.legend.2"), "")
				.setIcon(GENERAL_WARNING_ICON);
		nodeImportNotConfigured
				.update(-3, 5, 1,
						I18NManager.getMessage("tabs.5.1.legend.3"), "")
				.setIcon(GENERAL_NOK_ICON);
		nodeImportDeactivated
				.update(-4, 5, 1,
						I18NManager.getMessage("tabs.5.1.legend.4"), "")
				.setIcon(GENERAL_DISABLED_ICON);
		// IMPORT DASHBOARD
		nodeImportDashboardAll.update(0, 5, 2,
				I18NManager.getMessage("i18n_node.all_datas"), "");
		nodeImportDashboard1.update(-1, 5, 2,
				I18NManager.getMessage("logs.type.1"), "");
		nodeImportDashboard2.update(-2, 5, 2,
				I18NManager.getMessage("logs.type.2"), "");
		nodeImportDashboard3.update(-3, 5, 2,
				I18NManager.getMessage("logs.type.3"), "");
		nodeImportDashboard4.update(-4, 5, 2,
				I18NManager.getMessage("logs.type.4"), "");
		nodeImportDashboard5.update(-5, 5, 2,
				I18NManager.getMessage("logs.type.5"), "");
		// IMPORT TYPES
		nodeImportTypeAll.update(0, 5, 3,
				I18NManager.getMessage("logs.import.type.all_datas"), "");
		// Import type nodes sit in the same sub-tab as the error nodes below; the type ids are
		// multiples of -500 (-1000 to -4000) and the error ids run from -1 to -99, so they do not
		// collide.
		nodeImport_TYPE_OK.update(-1000, 5, 3,
				I18NManager.getMessage("logs.import.navigation.1000"), "")
				.setIcon(GENERAL_OK_ICON);
		nodeImport_TYPE_SUMMARY
				.update(-1500, 5, 3,
						I18NManager.getMessage("logs.import.navigation.1500"),
						"")
				.setIcon(GENERAL_OK_ICON);
		nodeImport_TYPE_DOUBLON
				.update(-2000, 5, 3,
						I18NManager.getMessage("logs.import.navigation.2000"),
						"")
				.setIcon(GENERAL_WARNING_ICON);
		nodeImport_TYPE_ERROR.update(-3000, 5, 3,
				I18NManager.getMessage("logs.import.navigation.3000"), "")
				.setIcon(GENERAL_NOK_ICON);
		nodeImport_TYPE_UNRECOGNIZED
				.update(-4000, 5, 3,
						I18NManager.getMessage("logs.import.navigation.4000"),
						"")
				.setIcon(GENERAL_DISABLED_ICON);
		// IMPORT ERRORS :
		nodeImport_ERROR_OTHERGAMES
				.update(-1, 5, 3,
						I18NManager.getMessage("import.error.1"), "");
		nodeImport_ERROR_SESSION_NOT_ACCEPTED
				.update(-2, 5, 3,
						I18NManager.getMessage("import.error.2"), "");
		nodeImport_ERROR_SESSION_WITH_OTHER_HERO
				.update(-3, 5, 3,
						I18NManager.getMessage("import.error.3"), "");
		nodeImport_ERROR_NO_HANDS
				.update(-4, 5, 3,
						I18NManager.getMessage("import.error.4"), "");
		nodeImport_ERROR_TS_WITHOUT_HH
				.update(-5, 5, 3,
						I18NManager.getMessage("import.error.5"), "");
		nodeImport_ERROR_TS_NOT_FINISH
				.update(-6, 5, 3,
						I18NManager.getMessage("import.error.6"), "");
		nodeImport_ERROR_BUYIN_NOT_FOUND
				.update(-10, 5, 3,
						I18NManager.getMessage("import.error.10"), "");
		nodeImport_ERROR_TOURNAMENTSUMMARY.update(-11, 5, 3,
				I18NManager.getMessage("import.error.11"), "");
		nodeImport_ERROR_HAND_MISSED.update(-12, 5, 3,
				I18NManager.getMessage("import.error.12"), "");
		nodeImport_ERROR_NUM_TABLE
				.update(-14, 5, 3,
						I18NManager.getMessage("import.error.14"), "");
		nodeImport_ERROR_PLAYERS_UNRECOGNIZED
				.update(-15, 5, 3,
						I18NManager.getMessage("import.error.15"), "");
		nodeImport_ERROR_CHIPS
				.update(-16, 5, 3,
						I18NManager.getMessage("import.error.16"), "");
		nodeImport_ERROR_DATE
				.update(-20, 5, 3,
						I18NManager.getMessage("import.error.20"), "");
		nodeImport_ERROR_HERO
				.update(-21, 5, 3,
						I18NManager.getMessage("import.error.21"), "");
		nodeImport_ERROR_ENTETE
				.update(-22, 5, 3,
						I18NManager.getMessage("import.error.22"), "");
		nodeImport_ERROR_WINNER
				.update(-23, 5, 3,
						I18NManager.getMessage("import.error.23"), "");
		nodeImport_ERROR_STREET
				.update(-25, 5, 3,
						I18NManager.getMessage("import.error.25"), "");
		nodeImport_ERROR_TCHAT
				.update(-26, 5, 3,
						I18NManager.getMessage("import.error.26"), "");
		nodeImport_ERROR_BUTTON
				.update(-27, 5, 3,
						I18NManager.getMessage("import.error.27"), "");
		nodeImport_ERROR_BLINDS
				.update(-28, 5, 3,
						I18NManager.getMessage("import.error.28"), "");
		nodeImport_ERROR_CARDS
				.update(-29, 5, 3,
						I18NManager.getMessage("import.error.29"), "");
		nodeImport_ERROR_ACTION
				.update(-30, 5, 3,
						I18NManager.getMessage("import.error.30"), "");
		nodeImport_ERROR_LOADSUMMARY
				.update(-31, 5, 3,
						I18NManager.getMessage("import.error.31"), "");
		nodeImport_ERROR_UNKWON
				.update(-50, 5, 3,
						I18NManager.getMessage("import.error.50"), "");
		nodeImport_UNRECOGNIZED_FILE
				.update(-98, 5, 3,
						I18NManager.getMessage("import.error.98"), "");
		nodeImport_DOUBLON
				.update(-99, 5, 3,
						I18NManager.getMessage("import.error.99"), "");

		// GAMES
		// CATEGORIES
		nodeGamesCategoryNoTournament
				.update(-19, 2, 1,
						I18NManager.getMessage("categories_sessions.-1"), "")
				.setCategory("categories", -1);
		// Category nodes number their ids as -20 minus the category, so category 0 is -20 and
		// category 9 is -29; -19 holds entries with no category (-1). getHardCodedNode relies on
		// this numbering.
		nodeGamesCategory0Tournament
				.update(-20, 2, 1,
						I18NManager.getMessage("categories_sessions.0"), "")
				.setCategory("categories", 0);
		nodeGamesCategory1Tournament
				.update(-21, 2, 1,
						I18NManager.getMessage("categories_sessions.1"), "")
				.setCategory("categories", 1);
		nodeGamesCategory2Tournament
				.update(-22, 2, 1,
						I18NManager.getMessage("categories_sessions.2"), "")
				.setCategory("categories", 2);
		nodeGamesCategory3Tournament
				.update(-23, 2, 1,
						I18NManager.getMessage("categories_sessions.3"), "")
				.setCategory("categories", 3);
		nodeGamesCategory4Tournament
				.update(-24, 2, 1,
						I18NManager.getMessage("categories_sessions.4"), "")
				.setCategory("categories", 4);
		nodeGamesCategory5Tournament
				.update(-25, 2, 1,
						I18NManager.getMessage("categories_sessions.5"), "")
				.setCategory("categories", 5);
		nodeGamesCategory6Tournament
				.update(-26, 2, 1,
						I18NManager.getMessage("categories_sessions.6"), "")
				.setCategory("categories", 6);
		nodeGamesCategory7Tournament
				.update(-27, 2, 1,
						I18NManager.getMessage("categories_sessions.7"), "")
				.setCategory("categories", 7);
		nodeGamesCategory8Tournament
				.update(-28, 2, 1,
						I18NManager.getMessage("categories_sessions.8"), "")
				.setCategory("categories", 8);
		nodeGamesCategory9Tournament
				.update(-29, 2, 1,
						I18NManager.getMessage("categories_sessions.9"), "")
				.setCategory("categories", 9);
		// BOOKMARKS
		nodeGamesBookmarksTournament
				.update(-2, 2, 1,
						I18NManager.getMessage("i18n_node.bookmarks"), "")
				.setBookmark("bookmark", true);
		// RECENT VIEWS
		nodeGamesRecentViewsTournament
				.update(-3, 2, 1,
						I18NManager.getMessage("i18n_node.recent_views"),
						"recent_views=true\n");
		// SEARCH
		nodeGamesSearchTournament
				.update(-1, 2, 1,
						I18NManager.getMessage("i18n_node.search"),
						getPropertyString("globaltab.2.1.search", ""))
				.setSearch(true);
		// CURRENT SESSION
		nodeGamesCurrentSessionTournament
				.update(-40, 2, 1,
						I18NManager.getMessage("i18n_node.current_session"), "")
				.setCurrentSession();
		// ALL
		nodeGamesAllTournament.update(0, 2, 1,
				I18NManager.getMessage("i18n_node.real"),
				"money=" + PokerVariables.Money.CASH + "\n");
		// CATEGORIES
		nodeGamesCategoryNoCashgame
				.update(-19, 2, 2,
						I18NManager.getMessage("categories_sessions.-1"), "")
				.setCategory("categories", -1);
		nodeGamesCategory0Cashgame
				.update(-20, 2, 2,
						I18NManager.getMessage("categories_sessions.0"), "")
				.setCategory("categories", 0);
		nodeGamesCategory1Cashgame
				.update(-21, 2, 2,
						I18NManager.getMessage("categories_sessions.1"), "")
				.setCategory("categories", 1);
		nodeGamesCategory2Cashgame
				.update(-22, 2, 2,
						I18NManager.getMessage("categories_sessions.2"), "")
				.setCategory("categories", 2);
		nodeGamesCategory3Cashgame
				.update(-23, 2, 2,
						I18NManager.getMessage("categories_sessions.3"), "")
				.setCategory("categories", 3);
		nodeGamesCategory4Cashgame
				.update(-24, 2, 2,
						I18NManager.getMessage("categories_sessions.4"), "")
				.setCategory("categories", 4);
		nodeGamesCategory5Cashgame
				.update(-25, 2, 2,
						I18NManager.getMessage("categories_sessions.5"), "")
				.setCategory("categories", 5);
		nodeGamesCategory6Cashgame
				.update(-26, 2, 2,
						I18NManager.getMessage("categories_sessions.6"), "")
				.setCategory("categories", 6);
		nodeGamesCategory7Cashgame
				.update(-27, 2, 2,
						I18NManager.getMessage("categories_sessions.7"), "")
				.setCategory("categories", 7);
		nodeGamesCategory8Cashgame
				.update(-28, 2, 2,
						I18NManager.getMessage("categories_sessions.8"), "")
				.setCategory("categories", 8);
		nodeGamesCategory9Cashgame
				.update(-29, 2, 2,
						I18NManager.getMessage("categories_sessions.9"), "")
				.setCategory("categories", 9);
		// BOOKMARKS
		nodeGamesBookmarksCashgame
				.update(-2, 2, 2,
						I18NManager.getMessage("i18n_node.bookmarks"), "")
				.setBookmark("bookmark", true);
		// RECENT VIEWS
		nodeGamesRecentViewsCashgame
				.update(-3, 2, 2,
						I18NManager.getMessage("i18n_node.recent_views"),
						"recent_views=true\n");
		// SEARCH
		nodeGamesSearchCashgame
				.update(-1, 2, 2,
						I18NManager.getMessage("i18n_node.search"),
						getPropertyString("globaltab.2.2.search", ""))
				.setSearch(true);
		// CURRENT SESSION
		nodeGamesCurrentSessionCashgame
				.update(-40, 2, 2,
						I18NManager.getMessage("i18n_node.current_session"), "")
				.setCurrentSession();
		// The cashgame and tournament "all" games nodes both carry the same money filter text; the
		// other "all" nodes have an empty filter.
		nodeGamesAllCashgame.update(0, 2, 2,
				I18NManager.getMessage("i18n_node.real"),
				"money=" + PokerVariables.Money.CASH + "\n");

		// HANDS TOURNAMENT
		// CATEGORIES
		nodeHandsCategoryNoTournament
				.update(-19, 3, 1,
						I18NManager.getMessage("categories_hands.-1"), "")
				.setCategory("hand_categories", -1);
		// Hand categories use the same id numbering as game categories but filter on
		// hand_categories instead of categories.
		nodeHandsCategory0Tournament
				.update(-20, 3, 1,
						I18NManager.getMessage("categories_hands.0"), "")
				.setCategory("hand_categories", 0);
		nodeHandsCategory1Tournament
				.update(-21, 3, 1,
						I18NManager.getMessage("categories_hands.1"), "")
				.setCategory("hand_categories", 1);
		nodeHandsCategory2Tournament
				.update(-22, 3, 1,
						I18NManager.getMessage("categories_hands.2"), "")
				.setCategory("hand_categories", 2);
		nodeHandsCategory3Tournament
				.update(-23, 3, 1,
						I18NManager.getMessage("categories_hands.3"), "")
				.setCategory("hand_categories", 3);
		nodeHandsCategory4Tournament
				.update(-24, 3, 1,
						I18NManager.getMessage("categories_hands.4"), "")
				.setCategory("hand_categories", 4);
		nodeHandsCategory5Tournament
				.update(-25, 3, 1,
						I18NManager.getMessage("categories_hands.5"), "")
				.setCategory("hand_categories", 5);
		nodeHandsCategory6Tournament
				.update(-26, 3, 1,
						I18NManager.getMessage("categories_hands.6"), "")
				.setCategory("hand_categories", 6);
		nodeHandsCategory7Tournament
				.update(-27, 3, 1,
						I18NManager.getMessage("categories_hands.7"), "")
				.setCategory("hand_categories", 7);
		nodeHandsCategory8Tournament
				.update(-28, 3, 1,
						I18NManager.getMessage("categories_hands.8"), "")
				.setCategory("hand_categories", 8);
		nodeHandsCategory9Tournament
				.update(-29, 3, 1,
						I18NManager.getMessage("categories_hands.9"), "")
				.setCategory("hand_categories", 9);
		// RECENT VIEWS
		nodeHandsRecentViewsTournament
				.update(-3, 3, 1,
						I18NManager.getMessage("i18n_node.recent_views"),
						"hand_recent_views=true\n");
		// BOOKMARKS
		nodeHandsBookmarksTournament
				.update(-2, 3, 1,
						I18NManager.getMessage("i18n_node.bookmarks"), "")
				.setBookmark("hand_bookmark", true);
		// SEARCH
		nodeHandsSearchTournament
				.update(-1, 3, 1,
						I18NManager.getMessage("i18n_node.search"),
						getPropertyString("globaltab.3.1.search", ""))
				.setSearch(true);
		// CURRENT SESSION
		nodeHandsCurrentSessionTournament
				.update(-40, 3, 1,
						I18NManager.getMessage("i18n_node.current_session"), "")
				.setCurrentSession();
		// ANY
		nodeHandsAllTournament.update(0, 3, 1,
				I18NManager.getMessage("i18n_node.all_datas"), "");

		// HANDS CASHGAME
		// CATEGORIES
		nodeHandsCategoryNoCashgame
				.update(-19, 3, 2,
						I18NManager.getMessage("categories_hands.-1"), "")
				.setCategory("hand_categories", -1);
		nodeHandsCategory0Cashgame
				.update(-20, 3, 2,
						I18NManager.getMessage("categories_hands.0"), "")
				.setCategory("hand_categories", 0);
		nodeHandsCategory1Cashgame
				.update(-21, 3, 2,
						I18NManager.getMessage("categories_hands.1"), "")
				.setCategory("hand_categories", 1);
		nodeHandsCategory2Cashgame
				.update(-22, 3, 2,
						I18NManager.getMessage("categories_hands.2"), "")
				.setCategory("hand_categories", 2);
		nodeHandsCategory3Cashgame
				.update(-23, 3, 2,
						I18NManager.getMessage("categories_hands.3"), "")
				.setCategory("hand_categories", 3);
		nodeHandsCategory4Cashgame
				.update(-24, 3, 2,
						I18NManager.getMessage("categories_hands.4"), "")
				.setCategory("hand_categories", 4);
		nodeHandsCategory5Cashgame
				.update(-25, 3, 2,
						I18NManager.getMessage("categories_hands.5"), "")
				.setCategory("hand_categories", 5);
		nodeHandsCategory6Cashgame
				.update(-26, 3, 2,
						I18NManager.getMessage("categories_hands.6"), "")
				.setCategory("hand_categories", 6);
		nodeHandsCategory7Cashgame
				.update(-27, 3, 2,
						I18NManager.getMessage("categories_hands.7"), "")
				.setCategory("hand_categories", 7);
		nodeHandsCategory8Cashgame
				.update(-28, 3, 2,
						I18NManager.getMessage("categories_hands.8"), "")
				.setCategory("hand_categories", 8);
		nodeHandsCategory9Cashgame
				.update(-29, 3, 2,
						I18NManager.getMessage("categories_hands.9"), "")
				.setCategory("hand_categories", 9);
		// BOOKMARKS
		nodeHandsBookmarksCashgame
				.update(-2, 3, 2,
						I18NManager.getMessage("i18n_node.bookmarks"), "")
				.setBookmark("hand_bookmark", true);
		// RECENT VIEWS
		nodeHandsRecentViewsCashgame
				.update(-3, 3, 2,
						I18NManager.getMessage("i18n_node.recent_views"),
						"hand_recent_views=true\n");
		// SEARCH
		nodeHandsSearchCashgame
				.update(-1, 3, 2,
						I18NManager.getMessage("i18n_node.search"),
						getPropertyString("globaltab.3.2.search", ""))
				.setSearch(true);
		// CURRENT SESSION
		nodeHandsCurrentSessionCashgame
				.update(-40, 3, 2,
						I18NManager.getMessage("i18n_node.current_session"), "")
				.setCurrentSession();
		// ALL
		nodeHandsAllCashgame.update(0, 3, 2,
				I18NManager.getMessage("i18n_node.all_datas"), "");

		// OPPONENTS
		// TOURNAMENT
		// BOOKMARKS
		nodeOpponentsBookmarksTournament
				.update(-2, 8, 1,
						I18NManager.getMessage("i18n_node.bookmarks"), "")
				.setBookmark("player_bookmark", true);
		// RECENT VIEWS
		nodeOpponentsRecentViewsTournament
				.update(-3, 8, 1,
						I18NManager.getMessage("i18n_node.recent_views"),
						"player_recent_views=true\n");
		// SEARCH
		nodeOpponentsSearchTournament
				.update(-1, 8, 1,
						I18NManager.getMessage("i18n_node.search"),
						getPropertyString("globaltab.8.1.search", ""))
				.setSearch(true);
		// CURRENT SESSION
		nodeOpponentsCurrentSessionTournament
				.update(-40, 8, 1,
						I18NManager.getMessage("i18n_node.current_session"), "")
				.setCurrentSession();
		// ALL
		nodeOpponentsAllTournament.update(0, 8, 1,
				I18NManager.getMessage("i18n_node.all_datas"), "");

		// CASHGAME
		// BOOKMARKS
		nodeOpponentsBookmarksCashgame
				.update(-2, 8, 2,
						I18NManager.getMessage("i18n_node.bookmarks"), "")
				.setBookmark("player_bookmark", true);
		// RECENT VIEWS
		nodeOpponentsRecentViewsCashgame
				.update(-3, 8, 2,
						I18NManager.getMessage("i18n_node.recent_views"),
						"player_recent_views=true\n");
		// SEARCH
		nodeOpponentsSearchCashgame
				.update(-1, 8, 2,
						I18NManager.getMessage("i18n_node.search"),
						getPropertyString("globaltab.8.2.search", ""))
				.setSearch(true);
		// CURRENT SESSION
		nodeOpponentsCurrentSessionCashgame
				.update(-40, 8, 2,
						I18NManager.getMessage("i18n_node.current_session"), "")
				.setCurrentSession();
		// ALL
		nodeOpponentsAllCashgame.update(0, 8, 2,
				I18NManager.getMessage("i18n_node.all_datas"), "");

		// REPLAYER
		nodeSeatsReplayer.update(0, 9, 3,
				REPLAYER_SITE.getName(), "").setIcon(replayerIcon);

		// Statistics
		// TOURNAMENT
		// SEARCH, CURRENT SESSION
		nodeStatsSearchTournament
				.update(-1, 4, 1,
						I18NManager.getMessage("i18n_node.search"),
						getPropertyString("globaltab.4.1.search", ""))
				.setSearch(true);
		// Search nodes take their filter text from globaltab.<module>.<money>.search; an absent
		// key is stored as an empty string by getPropertyString.
		nodeStatsCurrentSessionTournament
				.update(-40, 4, 1,
						I18NManager.getMessage("i18n_node.current_session"), "")
				.setCurrentSession();
		// ALL
		nodeStatsAllTournament.update(0, 4, 1,
				I18NManager.getMessage("i18n_node.real"), "");

		// CASHGAME
		// SEARCH, CURRENT SESSION
		nodeStatsSearchCashgame
				.update(-1, 4, 2,
						I18NManager.getMessage("i18n_node.search"),
						getPropertyString("globaltab.4.2.search", ""))
				.setSearch(true);
		nodeStatsCurrentSessionCashgame
				.update(-40, 4, 2,
						I18NManager.getMessage("i18n_node.current_session"), "")
				.setCurrentSession();
		// ALL
		nodeStatsAllCashgame.update(0, 4, 2,
				I18NManager.getMessage("i18n_node.real"), "");

	}

	/**
	 * Picks the category node for a module and money, falling back to the no-category node for any
	 * id outside 0 to 9. Example: module 2, money 1, category 12 returns
	 * nodeGamesCategoryNoTournament.
	 */
	public FilterNode getCategoryNode(int module, int money, int categoryId) {
		// Only module 3 selects hand nodes; every other module value gets the game nodes.
		if (module == 3) {
			if (money == 2) {
				switch (categoryId) {
				case 0:
					return nodeHandsCategory0Cashgame;
				case 1:
					return nodeHandsCategory1Cashgame;
				case 2:
					return nodeHandsCategory2Cashgame;
				case 3:
					return nodeHandsCategory3Cashgame;
				case 4:
					return nodeHandsCategory4Cashgame;
				case 5:
					return nodeHandsCategory5Cashgame;
				case 6:
					return nodeHandsCategory6Cashgame;
				case 7:
					return nodeHandsCategory7Cashgame;
				case 8:
					return nodeHandsCategory8Cashgame;
				case 9:
					return nodeHandsCategory9Cashgame;
				default:
					// Money 2 selects cashgame; any other money value falls through to the
					// tournament nodes.
					return nodeHandsCategoryNoCashgame;
				}
			}
			switch (categoryId) {
			case 0:
				return nodeHandsCategory0Tournament;
			case 1:
				return nodeHandsCategory1Tournament;
			case 2:
				return nodeHandsCategory2Tournament;
			case 3:
				return nodeHandsCategory3Tournament;
			case 4:
				return nodeHandsCategory4Tournament;
			case 5:
				return nodeHandsCategory5Tournament;
			case 6:
				return nodeHandsCategory6Tournament;
			case 7:
				return nodeHandsCategory7Tournament;
			case 8:
				return nodeHandsCategory8Tournament;
			case 9:
				return nodeHandsCategory9Tournament;
			default:
				return nodeHandsCategoryNoTournament;
			}
		}
		if (money == 2) {
			switch (categoryId) {
			case 0:
				return nodeGamesCategory0Cashgame;
			case 1:
				return nodeGamesCategory1Cashgame;
			case 2:
				return nodeGamesCategory2Cashgame;
			case 3:
				return nodeGamesCategory3Cashgame;
			case 4:
				return nodeGamesCategory4Cashgame;
			case 5:
				return nodeGamesCategory5Cashgame;
			case 6:
				return nodeGamesCategory6Cashgame;
			case 7:
				return nodeGamesCategory7Cashgame;
			case 8:
				return nodeGamesCategory8Cashgame;
			case 9:
				return nodeGamesCategory9Cashgame;
			default:
				return nodeGamesCategoryNoCashgame;
			}
		}
		switch (categoryId) {
		case 0:
			return nodeGamesCategory0Tournament;
		case 1:
			return nodeGamesCategory1Tournament;
		case 2:
			return nodeGamesCategory2Tournament;
		case 3:
			return nodeGamesCategory3Tournament;
		case 4:
			return nodeGamesCategory4Tournament;
		case 5:
			return nodeGamesCategory5Tournament;
		case 6:
			return nodeGamesCategory6Tournament;
		case 7:
			return nodeGamesCategory7Tournament;
		case 8:
			return nodeGamesCategory8Tournament;
		case 9:
			return nodeGamesCategory9Tournament;
		default:
			return nodeGamesCategoryNoTournament;
		}
	}

	/**
	 * Maps a stored node id back to its node; unknown modules or ids give null. For modules 2 and
	 * 3 money must be exactly 1 or 2, while modules 4 and 8 treat any value other than 2 as
	 * tournament.
	 */
	public FilterNode getHardCodedNode(int module, int money, int nodeId) {
		switch (module) {
		case 2:
			// Ids -40 (current session), -29 to -20 (categories 9 to 0), -19 (no category), -2
			// (bookmarks), -1 (search) and 0 (all) are mapped; recent views (-3) is not, so it
			// yields null.
			if (money == 2) {
				switch (nodeId) {
				case -40:
					return nodeGamesCurrentSessionCashgame;
				case -29:
					return nodeGamesCategory9Cashgame;
				case -28:
					return nodeGamesCategory8Cashgame;
				case -27:
					return nodeGamesCategory7Cashgame;
				case -26:
					return nodeGamesCategory6Cashgame;
				case -25:
					return nodeGamesCategory5Cashgame;
				case -24:
					return nodeGamesCategory4Cashgame;
				case -23:
					return nodeGamesCategory3Cashgame;
				case -22:
					return nodeGamesCategory2Cashgame;
				case -21:
					return nodeGamesCategory1Cashgame;
				case -20:
					return nodeGamesCategory0Cashgame;
				case -19:
					return nodeGamesCategoryNoCashgame;
				case -2:
					return nodeGamesBookmarksCashgame;
				case -1:
					return nodeGamesSearchCashgame;
				case 0:
					return nodeGamesAllCashgame;
				}
			} else if (money == 1) {
				switch (nodeId) {
				case -40:
					return nodeGamesCurrentSessionTournament;
				case -29:
					return nodeGamesCategory9Tournament;
				case -28:
					return nodeGamesCategory8Tournament;
				case -27:
					return nodeGamesCategory7Tournament;
				case -26:
					return nodeGamesCategory6Tournament;
				case -25:
					return nodeGamesCategory5Tournament;
				case -24:
					return nodeGamesCategory4Tournament;
				case -23:
					return nodeGamesCategory3Tournament;
				case -22:
					return nodeGamesCategory2Tournament;
				case -21:
					return nodeGamesCategory1Tournament;
				case -20:
					return nodeGamesCategory0Tournament;
				case -19:
					return nodeGamesCategoryNoTournament;
				case -2:
					return nodeGamesBookmarksTournament;
				case -1:
					return nodeGamesSearchTournament;
				case 0:
					return nodeGamesAllTournament;
				}
			}
			// A money value other than 1 or 2, or an unmapped id, breaks out to the null result.
			break;
		case 3:
			if (money == 2) {
				switch (nodeId) {
				case -40:
					return nodeHandsCurrentSessionCashgame;
				case -29:
					return nodeHandsCategory9Cashgame;
				case -28:
					return nodeHandsCategory8Cashgame;
				case -27:
					return nodeHandsCategory7Cashgame;
				case -26:
					return nodeHandsCategory6Cashgame;
				case -25:
					return nodeHandsCategory5Cashgame;
				case -24:
					return nodeHandsCategory4Cashgame;
				case -23:
					return nodeHandsCategory3Cashgame;
				case -22:
					return nodeHandsCategory2Cashgame;
				case -21:
					return nodeHandsCategory1Cashgame;
				case -20:
					return nodeHandsCategory0Cashgame;
				case -19:
					return nodeHandsCategoryNoCashgame;
				case -2:
					return nodeHandsBookmarksCashgame;
				case -1:
					return nodeHandsSearchCashgame;
				case 0:
					return nodeHandsAllCashgame;
				}
			} else if (money == 1) {
				switch (nodeId) {
				case -40:
					return nodeHandsCurrentSessionTournament;
				case -29:
					return nodeHandsCategory9Tournament;
				case -28:
					return nodeHandsCategory8Tournament;
				case -27:
					return nodeHandsCategory7Tournament;
				case -26:
					return nodeHandsCategory6Tournament;
				case -25:
					return nodeHandsCategory5Tournament;
				case -24:
					return nodeHandsCategory4Tournament;
				case -23:
					return nodeHandsCategory3Tournament;
				case -22:
					return nodeHandsCategory2Tournament;
				case -21:
					return nodeHandsCategory1Tournament;
				case -20:
					return nodeHandsCategory0Tournament;
				case -19:
					return nodeHandsCategoryNoTournament;
				case -2:
					return nodeHandsBookmarksTournament;
				case -1:
					return nodeHandsSearchTournament;
				case 0:
					return nodeHandsAllTournament;
				}
			}
			break;
		case 4:
			// Statistics only map current session, search and all.
			if (money == 2) {
				switch (nodeId) {
				case -40:
					return nodeStatsCurrentSessionCashgame;
				case -1:
					return nodeStatsSearchCashgame;
				case 0:
					return nodeStatsAllCashgame;
				}
			} else {
				switch (nodeId) {
				case -40:
					return nodeStatsCurrentSessionTournament;
				case -1:
					return nodeStatsSearchTournament;
				case 0:
					return nodeStatsAllTournament;
				}
			}
			break;
		case 8:
			if (money == 2) {
				switch (nodeId) {
				case -40:
					return nodeOpponentsCurrentSessionCashgame;
				case -1:
					return nodeOpponentsSearchCashgame;
				case 0:
					return nodeOpponentsAllCashgame;
				}
			} else {
				switch (nodeId) {
				case -40:
					return nodeOpponentsCurrentSessionTournament;
				case -1:
					return nodeOpponentsSearchTournament;
				case 0:
					return nodeOpponentsAllTournament;
				}
			}
			break;
		}

		// Also reached for opponent bookmarks (-2), which are not mapped here.
		return null;
	}

	/**
	 * The selected player id; 0 means none, and is the value used when the stored player no longer
	 * exists.
	 */
	private int GLOBAL_PLAYER_ID = 0;
	/**
	 * Most recent first, as parsed from and written back to last_opponents; copy-on-write so
	 * readers iterating it are not disturbed by updateGlobalPlayerId.
	 */
	private List<Integer> LAST_OPPONENTS = new CopyOnWriteArrayList<>();

	/**
	 * Any exception, including a missing player service or a non-numeric entry, is logged and ends
	 * the step: ids parsed before a bad entry stay in the list, later ones are dropped.
	 */
	private void initPlayersProperties() {
		try {
			GLOBAL_PLAYER_ID = getPropertyInt("global.player_id", 0);
			PokerPlayer player = SelnolinApplication.getPlayerService()
					.getPlayer(SelnolinApplication.getParametersService().getGlobalPlayerId());
			// A stored id with no matching player is reset to 0 in memory and in the preference
			// table.
			if (player == null) {
				updateProperty("global.player_id", 0);
				GLOBAL_PLAYER_ID = 0;
			}
			String last = getPropertyString("last_opponents", "");
			LAST_OPPONENTS.clear();
			// Example: "12_7_30" becomes [12, 7, 30], "12" becomes [12], and an empty string
			// leaves the list empty.
			if (last.contains("_")) {
				for (String off : last.split("_")) {
					LAST_OPPONENTS.add(Integer.parseInt(off));
				}
			} else {
				if (!last.isEmpty()) {
					LAST_OPPONENTS.add(Integer.parseInt(last));
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Static, so the pseudo lists are shared by every instance; duplicates are kept as added.
	 */
	private static List<Integer> allMyPseudos = new CopyOnWriteArrayList<>();
	private static List<Integer> allMyPseudosUsed = new CopyOnWriteArrayList<>();

	public void addMyPseudo(int pseudo) {
		allMyPseudos.add(pseudo);
	}

	public void clearAllMyPseudos() {
		allMyPseudos.clear();
	}

	public List<Integer> getAllMyPseudos() {
		// Callers get a copy, so they can change it without touching the shared list.
		return new ArrayList<>(allMyPseudos);
	}

	public void addMyPseudoUsed(int pseudo) {
		allMyPseudosUsed.add(pseudo);
	}

	public void clearAllMyPseudosUsed() {
		allMyPseudosUsed.clear();
	}

	public List<Integer> getAllMyPseudosUsed() {
		return new ArrayList<>(allMyPseudosUsed);
	}

	/**
	 * Saves the id first, then moves it to the front of the recent-opponents list unless it is 0
	 * or one of the user's own pseudos.
	 */
	public void updateGlobalPlayerId(int newPlayerId) {
		GLOBAL_PLAYER_ID = newPlayerId;
		updateProperty("global.player_id", GLOBAL_PLAYER_ID);
		if (newPlayerId != 0 && !getAllMyPseudos().contains(newPlayerId)) {
			if (LAST_OPPONENTS.contains(newPlayerId)) {
				LAST_OPPONENTS.remove((Integer) newPlayerId);
			} else {
				// Trimming happens only for a new id: a list of 11 drops its 11th entry and then
				// gains one, so the list never grows past 11.
				if (LAST_OPPONENTS.size() > 10) {
					LAST_OPPONENTS.remove(10);
				}
			}
			// Example: list [5, 8] with new id 8 removes 8 and reinserts it, giving [8, 5], stored
			// as "8_5".
			LAST_OPPONENTS.add(0, newPlayerId);
			String last = "";
			for (int off : LAST_OPPONENTS) {
				last += off + "_";
			}
			// The list holds at least the id just added, so there is always a trailing underscore
			// to cut.
			last = last.substring(0, last.length() - 1);
			updateProperty("last_opponents", last);
		}
	}

	public int getGlobalPlayerId() {
		return GLOBAL_PLAYER_ID;
	}

	public List<Integer> getLastOpponents() {
		// Returns the live list, not a copy.
		return LAST_OPPONENTS;
	}

	/**
	 * Per action type, four levels of one colour channel; level n is kept at index n - 1.
	 */
	private final Hashtable<StatisticVariables.StatisticActionType, int[]> statcolorRValue = new Hashtable<>();
	private final Hashtable<StatisticVariables.StatisticActionType, int[]> statcolorGValue = new Hashtable<>();
	private final Hashtable<StatisticVariables.StatisticActionType, int[]> statcolorBValue = new Hashtable<>();

	/**
	 * Needs every stat_color_<type>_<level>_<R|G|B> key for levels 1 to 4 in the table, since the
	 * no-default getPropertyInt throws on an absent or non-numeric value and that exception leaves
	 * init().
	 */
	public void initColorsProperties() {
		for (StatisticVariables.StatisticActionType type : StatisticVariables.StatisticActionType.getActionTypes()) {
			int[] rs = new int[4];
			int[] gs = new int[4];
			int[] bs = new int[4];
			for (int i = 1; i < 5; i++) {
				rs[i - 1] = getPropertyInt("stat_color_" + type + "_" + i + "_R");
				gs[i - 1] = getPropertyInt("stat_color_" + type + "_" + i + "_G");
				bs[i - 1] = getPropertyInt("stat_color_" + type + "_" + i + "_B");
			}
			statcolorRValue.put(type, rs);
			statcolorGValue.put(type, gs);
			statcolorBValue.put(type, bs);
		}

	}

	/**
	 * Level must be 1 to 4 and the action must have been loaded; otherwise array indexing or the
	 * null array lookup throws.
	 */
	public int getStatColorR(StatisticVariables.StatisticActionType action, int level) {
		return statcolorRValue.get(action)[level - 1];
	}

	public int getStatColorG(StatisticVariables.StatisticActionType action, int level) {
		return statcolorGValue.get(action)[level - 1];
	}

	public int getStatColorB(StatisticVariables.StatisticActionType action, int level) {
		return statcolorBValue.get(action)[level - 1];
	}

	/**
	 * The colour setters change memory only; nothing is written to the preference table.
	 */
	public void setStatColorR(StatisticVariables.StatisticActionType action, int level, int value) {
		statcolorRValue.get(action)[level - 1] = value;
	}

	public void setStatColorG(StatisticVariables.StatisticActionType action, int level, int value) {
		statcolorGValue.get(action)[level - 1] = value;
	}

	public void setStatColorB(StatisticVariables.StatisticActionType action, int level, int value) {
		statcolorBValue.get(action)[level - 1] = value;
	}

	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// ===================================================================================
	// CONSTANTES
	private final Hashtable<String, Float> percentages = new Hashtable<>();

	/**
	 * Initialisation.
	 */
	public void initPercentages() {
		// Loads the percentage table from the repository; keys have the form code_color_seat.
		parameterRepository.initPercentages(percentages);
	}

	/**
	 * Prints the lookup key to standard error, then returns null when that code_color_seat
	 * combination is not in the table.
	 */
	public Float getPercentage(int code, int color, int seat) {
		System.err.println(code + "_" + color + "_" + seat);
		return percentages.get(code + "_" + color + "_" + seat);
	}

	/**
	 * Mise à jour d'une préférence
	 * 
	 * @param name
	 *            nom de la préférence
	 * @param value
	 *            valeur de la préférence
	 */
	public void updateProperty(String name, int value) {
		// A stored value that is not an int is ignored and overwritten; an equal int skips the
		// repository write.
		if (this.properties.containsKey(name)) {
			try {
				int rValue = Integer.parseInt(this.properties.get(name));
				if (rValue == value) {
					return;
				}
			} catch (Exception e) {
			}
		}
		this.properties.put(name, "" + value);
		this.parameterRepository.updateProperty(name, value);
	}

	/**
	 * Mise à jour d'une préférence
	 * 
	 * @param name
	 *            nom de la préférence
	 * @param value
	 *            valeur de la préférence
	 */
	public void updateProperty(String name, float value) {
		// Unlike the int overload, a stored value that is not a float makes parseFloat throw out
		// of this method.
		if (this.properties.containsKey(name)) {
			float rValue = Float.parseFloat(this.properties.get(name));
			if (rValue == value) {
				return;
			}
		}
		this.properties.put(name, "" + value);
		this.parameterRepository.updateProperty(name, value);
	}

	/**
	 * Mise à jour d'une préférence
	 * 
	 * @param name
	 *            nom de la préférence
	 * @param value
	 *            valeur de la préférence
	 */
	public void updateProperty(String name, boolean value) {
		// Any stored value other than "true" counts as false, so storing false over a stored "yes"
		// is a no-op.
		if (this.properties.containsKey(name)) {
			boolean rValue = Boolean.parseBoolean(this.properties.get(name));
			if (rValue == value) {
				return;
			}
		}
		this.properties.put(name, "" + value);
		this.parameterRepository.updateProperty(name, value);
	}

	// //////
	// //////PARAMETRES TIMEZONE
	// //////
	private int timeZone = 0;

	/**
	 * Initialisation.
	 */
	private void initTimeZoneProperties() {
		// Out-of-range stored values (beyond ±100) and a missing key both give 1; a present but
		// non-numeric value throws from getPropertyInt.
		if (propertyExists("timeZone.selected")) {
			timeZone = getPropertyInt("timeZone.selected");
			if (timeZone > 100 || timeZone < -100) {
				timeZone = 1;
			}
		} else {
			timeZone = 1;
		}
	}

	public int getTimeZone() {
		return timeZone;
	}

	// Nombre d'heures de décalage par rapport au fuseau 1
	public int nbHoursToDecal() {
		// Example: timeZone 3 gives 2, timeZone 1 gives 0.
		return timeZone - 1;
	}

	/**
	 * Stores the value without the ±100 range check applied when loading.
	 */
	public void updateTimeZone(int timeZone) {
		this.timeZone = timeZone;
		updateProperty("timeZone.selected", timeZone);
	}

	// //////
	// //////CUT-OFF HOUR OF THE DAY (per-day results cut-off)
	// //////
	// Stored like timeZone, in the property results.day_start_hour: the hour
	// at which a new "day" begins for per-day grouping. 0 = disabled
	// (calendar midnight, property absent).
	private int dayStartHour = 0;

	/**
	 * Unlike initTimeZoneProperties, a bad stored value falls back to 0 instead of throwing;
	 * values outside 0 to 23 also become 0.
	 */
	private void initDayStartProperties() {
		dayStartHour = 0;
		if (propertyExists("results.day_start_hour")) {
			try {
				dayStartHour = Integer.parseInt(getPropertyString("results.day_start_hour").trim());
			} catch (NumberFormatException e) {
				dayStartHour = 0;
			}
			if (dayStartHour < 0 || dayStartHour > 23) {
				dayStartHour = 0;
			}
		}
	}

	public int getDayStartHour() {
		return dayStartHour;
	}

	/**
	 * Any hour of 0 or below removes the property; positive values are stored without an upper
	 * bound check, though the next load resets values above 23 to 0.
	 */
	public void updateDayStartHour(int hour) {
		this.dayStartHour = hour;
		if (hour > 0) {
			updateProperty("results.day_start_hour", hour);
		} else {
			deleteProperty("results.day_start_hour");
		}
	}

	/**
	 * SQL expression that shifts a raw {@code date} column by the per-day cut-off
	 * hour for grouping/comparison. When disabled returns the column itself;
	 * when enabled wraps it in a DATE_SUB of that many hours.
	 */
	public String getDayStartColumn(String column) {
		// Example with hour 6: the column becomes DATE_SUB(column, INTERVAL 6 HOUR), so a row at
		// 05:30 groups with the previous day and a row at 06:00 with its own.
		if (dayStartHour == 0) {
			return column;
		}
		return "DATE_SUB(" + column + ", INTERVAL " + dayStartHour + " HOUR)";
	}

	/**
	 * Filled by the repository during init(); conversions are keyed "<from>_<to>" as read by
	 * getConversion.
	 */
	private List<PokerVariables.Currency> currencies = new ArrayList<>();
	private HashMap<String, Float> conversions = new HashMap<>();
	private PokerVariables.Currency REFERENCE_CURRENCY = PokerVariables.Currency.EURO;
	private PokerVariables.Money GLOBAL_MONEY = PokerVariables.Money.CASH;
	private boolean HAND_CASH_MONEY = false;
	private boolean HAND_MTT_CHIPS = false;
	private boolean HAND_CASH_MONEY_LIVE = false;
	private boolean HAND_MTT_CHIPS_LIVE = false;

	/**
	 * The live modes default to the non-live values the first time they are read, and each absent
	 * key is stored with its default.
	 */
	private void initMoneyProperties() {
		HAND_CASH_MONEY = getPropertyBoolean("hands_cash_money_mode", false);
		HAND_MTT_CHIPS = getPropertyBoolean("hands_mtt_chips_mode", false);
		HAND_CASH_MONEY_LIVE = getPropertyBoolean("hands_cash_money_mode_live", HAND_CASH_MONEY);
		HAND_MTT_CHIPS_LIVE = getPropertyBoolean("hands_mtt_chips_mode_live", HAND_MTT_CHIPS);
		// The stored money id is turned back into a Money value; the cash id is stored when the
		// key is absent.
		GLOBAL_MONEY = PokerVariables.Money.get(getPropertyInt("global.money", PokerVariables.Money.CASH.getId()));
		// The currency check runs before the lists are filled, and the reference currency is read
		// last, from the repository.
		parameterRepository.checkCurrency();
		parameterRepository.initCurrencies(currencies, conversions);
		REFERENCE_CURRENCY = parameterRepository.getReferenceCurrency();
	}

	/**
	 * Persists through the service registered with the application rather than through this
	 * instance directly; the same holds for the other three money-mode setters.
	 */
	public void setHandCashMoney(boolean _bVal) {
		this.HAND_CASH_MONEY = _bVal;
		SelnolinApplication.getParametersService().updateProperty("hands_cash_money_mode", _bVal);
	}

	public boolean isHandCashMoney() {
		return this.HAND_CASH_MONEY;
	}

	public void setHandMttChips(boolean _bVal) {
		this.HAND_MTT_CHIPS = _bVal;
		SelnolinApplication.getParametersService().updateProperty("hands_mtt_chips_mode", _bVal);
	}

	public boolean isHandMttChips() {
		return this.HAND_MTT_CHIPS;
	}

	/** Live hand-list money preference (cash money mode). */
	public void setHandCashMoneyLive(boolean _bVal) {
		this.HAND_CASH_MONEY_LIVE = _bVal;
		SelnolinApplication.getParametersService().updateProperty("hands_cash_money_mode_live", _bVal);
	}

	public boolean isHandCashMoneyLive() {
		return this.HAND_CASH_MONEY_LIVE;
	}

	/** Live hand-list money preference (MTT chips mode). */
	public void setHandMttChipsLive(boolean _bVal) {
		this.HAND_MTT_CHIPS_LIVE = _bVal;
		SelnolinApplication.getParametersService().updateProperty("hands_mtt_chips_mode_live", _bVal);
	}

	public boolean isHandMttChipsLive() {
		return this.HAND_MTT_CHIPS_LIVE;
	}

	/**
	 * Delegates entirely to the repository.
	 */
	public List<PokerVariables.Money> getUsedMoneys(FilterNode node, int cashgameOrTournament) {
		return parameterRepository.getUsedMoneys(node, cashgameOrTournament);
	}

	/**
	 * Nothing happens when the currency is unchanged. Otherwise the whole init() reruns, reloading
	 * every setting and filter node, reseeding the ids and calling ImportCover.sessionStart again;
	 * the reference currency is then read back from the repository.
	 */
	public void updateReferenceCurrency(PokerVariables.Currency currency) {
		PokerVariables.Currency lastCurrency = getReferenceCurrency();
		if (lastCurrency != currency) {
			setReferenceCurrency(currency);
			parameterRepository.updateReferenceCurrency(currency);
			init();
		}
	}

	/**
	 * Looks up "<currency>_<reference>"; a pair absent from the map gives null, which fails with a
	 * NullPointerException when unboxed to float.
	 */
	public float getConversion(PokerVariables.Currency currency) {
		return this.conversions.get(currency + "_" + getReferenceCurrency());
	}

	public float getConversion(PokerVariables.Currency currency, PokerVariables.Currency reference) {
		return this.conversions.get(currency + "_" + reference);
	}

	public PokerVariables.Currency getReferenceCurrency() {
		return REFERENCE_CURRENCY;
	}

	public void setReferenceCurrency(PokerVariables.Currency reference_currency) {
		this.REFERENCE_CURRENCY = reference_currency;
	}

	public List<PokerVariables.Currency> getCurrencies() {
		return currencies;
	}

	public void setCurrencies(List<PokerVariables.Currency> currencies) {
		this.currencies = currencies;
	}

	public HashMap<String, Float> getConversions() {
		return conversions;
	}

	public void setConversions(HashMap<String, Float> conversions) {
		this.conversions = conversions;
	}

	public PokerVariables.Money getGlobalMoney() {
		return GLOBAL_MONEY;
	}

	public void setGlobalMoney(PokerVariables.Money globalMoney) {
		this.GLOBAL_MONEY = globalMoney;
	}

	/**
	 * Cash shows the reference currency logo, FPP its own logo, and any other money the play-money
	 * logo.
	 */
	public String getCurrencyText() {
		PokerVariables.Money money = getGlobalMoney();
		if (money == PokerVariables.Money.CASH) {
			return I18NManager.getMessage("currency.logo." + getReferenceCurrency());
		} else {
			if (money == PokerVariables.Money.FPP) {
				return I18NManager.getMessage("currency.logo." + PokerVariables.Currency.FPP);
			} else {
				return I18NManager.getMessage("currency.logo." + PokerVariables.Currency.PLAYMONEY);
			}
		}
	}

	/**
	 * Both exchange-rate methods pass straight through to the repository.
	 */
	public void updateExchangeRates() {
		parameterRepository.updateExchangeRates();
	}

	public List<ExchangeRate> getExchangeRates() {
		return parameterRepository.getExchangeRates();
	}

	// //////
	// //////HUD
	// //////
	private boolean SHOW_TOOLTIPS = false;
	private boolean HIDE_AT_STARTUP = false;
	private boolean NOTES_FROM_HUD_DISABLED = false;
	private boolean NOTES_AUTO_SAVE = false;
	private boolean MULTIPLE_NOTES = false;
	private boolean OUT_OF_BOUNDS_DISABLED = false;
	private boolean HIDE_HUD_MENU = false;
	private boolean HIDE_REPLAYER_HUD_MENU = false;
	private boolean HIDE_HUD_LOCK = true;

	/**
	 * Each key absent from the table is stored with the default given here, which can differ from
	 * the field's initial value; for example display.tooltips defaults to true.
	 */
	private void initHudProperties() {
		SHOW_TOOLTIPS = getPropertyBoolean("display.tooltips", true);
		HIDE_AT_STARTUP = getPropertyBoolean("display.hide_at_startup", false);
		NOTES_FROM_HUD_DISABLED = getPropertyBoolean("display.notes_from_hud", false);
		NOTES_AUTO_SAVE = getPropertyBoolean("display.notes_auto_save", false);
		MULTIPLE_NOTES = getPropertyBoolean("display.multiple_notes", false);
		OUT_OF_BOUNDS_DISABLED = getPropertyBoolean("display.disable_outofbounds_hud", true);
		HIDE_HUD_MENU = getPropertyBoolean("display.hide_hud_menu", false);
		HIDE_REPLAYER_HUD_MENU = getPropertyBoolean("display.hide_replayer_hud_menu", false);
		HIDE_HUD_LOCK = getPropertyBoolean("display.hide_hud_lock", true);
	}

	public boolean isShowTooltips() {
		return SHOW_TOOLTIPS;
	}

	/**
	 * Each HUD setter changes the cached field and persists through updateProperty, which skips
	 * the write when the stored value is equal.
	 */
	public void setShowTooltips(boolean value) {
		this.SHOW_TOOLTIPS = value;
		updateProperty("display.tooltips", value);
	}

	public boolean isHideAtStartup() {
		return HIDE_AT_STARTUP;
	}

	public void setHideAtStartup(boolean value) {
		this.HIDE_AT_STARTUP = value;
		updateProperty("display.hide_at_startup", value);
	}

	public boolean isNotesDisabledFromHUD() {
		return NOTES_FROM_HUD_DISABLED;
	}

	/**
	 * The flag named NOTES_FROM_HUD_DISABLED is stored under display.notes_from_hud.
	 */
	public void disableNotesFromHUD(boolean value) {
		this.NOTES_FROM_HUD_DISABLED = value;
		updateProperty("display.notes_from_hud", value);
	}

	public boolean isNotesAutoSave() {
		return NOTES_AUTO_SAVE;
	}

	public void setNotesAutoSave(boolean value) {
		this.NOTES_AUTO_SAVE = value;
		updateProperty("display.notes_auto_save", value);
	}

	public boolean isMultipleNotes() {
		return MULTIPLE_NOTES;
	}

	public void setMultipleNotes(boolean value) {
		this.MULTIPLE_NOTES = value;
		updateProperty("display.multiple_notes", value);
	}

	public boolean isHUDMenuHidden() {
		return HIDE_HUD_MENU;
	}

	public boolean isReplayerHUDMenuHidden() {
		return HIDE_REPLAYER_HUD_MENU;
	}

	public void hideHUDMenu(boolean value) {
		this.HIDE_HUD_MENU = value;
		updateProperty("display.hide_hud_menu", value);
	}

	public void hideReplayerHUDMenu(boolean value) {
		this.HIDE_REPLAYER_HUD_MENU = value;
		updateProperty("display.hide_replayer_hud_menu", value);
	}

	public boolean isHUDLockHidden() {
		return HIDE_HUD_LOCK;
	}

	public void hideHUDLock(boolean value) {
		this.HIDE_HUD_LOCK = value;
		updateProperty("display.hide_hud_lock", value);
	}

	public boolean isOutOfBoundsHudPositioningDisabled() {
		return OUT_OF_BOUNDS_DISABLED;
	}

	public void setOutOfBoundsHudPositioningDisabled(boolean value) {
		this.OUT_OF_BOUNDS_DISABLED = value;
		updateProperty("display.disable_outofbounds_hud", value);
	}

	// //////
	// //////REPLAYER
	// //////
	private boolean REPLAYER_CONTINUOUS_PLAY = false;
	private boolean REPLAYER_MODE_REVIEW = false;
	private boolean REPLAYER_SHOW_OPPONENT_CARDS = false;
	private boolean REPLAYER_SHOW_PSEUDOS = true;

	/**
	 * The first three use the no-default getter, so an absent key reads as false and is not
	 * stored; only replayer_show_pseudos gets a stored default of true.
	 */
	private void initReplayerProperties() {
		REPLAYER_CONTINUOUS_PLAY = getPropertyBoolean("replayer_continuous_play");
		REPLAYER_MODE_REVIEW = getPropertyBoolean("replayer_review");
		REPLAYER_SHOW_OPPONENT_CARDS = getPropertyBoolean("replayer_show_opponents_cards");
		REPLAYER_SHOW_PSEUDOS = getPropertyBoolean("replayer_show_pseudos", true);
	}

	public boolean isReplayerContinuousPlay() {
		return REPLAYER_CONTINUOUS_PLAY;
	}

	public void setReplayerContinuousPlay(boolean value) {
		this.REPLAYER_CONTINUOUS_PLAY = value;
		updateProperty("replayer_continuous_play", value);
	}

	public boolean isReplayerModeReview() {
		return REPLAYER_MODE_REVIEW;
	}

	public void setReplayerModeReview(boolean value) {
		this.REPLAYER_MODE_REVIEW = value;
		updateProperty("replayer_review", value);
	}

	public boolean isReplayerShowOpponentCards() {
		return REPLAYER_SHOW_OPPONENT_CARDS;
	}

	public void setReplayerShowOpponentCards(boolean value) {
		this.REPLAYER_SHOW_OPPONENT_CARDS = value;
		updateProperty("replayer_show_opponents_cards", value);
	}

	public boolean isReplayerShowPseudos() {
		return REPLAYER_SHOW_PSEUDOS;
	}

	public void setReplayerShowPseudos(boolean value) {
		this.REPLAYER_SHOW_PSEUDOS = value;
		updateProperty("replayer_show_pseudos", value);
	}

	/**
	 * For categories 0 to 9, a stored name still equal to its raw message key is replaced by the
	 * trimmed translation. Each category_<i>_name key must exist, since the no-default getter
	 * returns null for an absent one.
	 */
	private void patchCategories() {
		for (int i = 0; i < 10; i++) {
			String category = I18NManager.getMessage("categories." + i).trim();
			if (getPropertyString("category_" + i + "_name").equals("categories." + i)) {
				updateProperty("category_" + i + "_name", category);
			}
		}
	}

	public String getSpanToolTips() {
		String push = "9px";
		// toolTipsSize 133, 166 and 200 map to 12px, 15px and 18px; any other number gives 9px.
		// The key must hold an int, or getPropertyInt throws.
		switch (getPropertyInt("toolTipsSize")) {
		case 133:
			push = "12px";
			break;
		case 166:
			push = "15px";
			break;
		case 200:
			push = "18px";
			break;
		default:
			break;
		}
		return "<span style='font-size : " + push + ";'>";
	}

	/**
	 * Initial value only; initGuiProperties replaces it and defaults to false when the key is
	 * absent.
	 */
	private boolean REFRESH_WHEN_RUNNING_SESSION = true;

	public boolean hasToReloadWhenRunningSession() {
		return REFRESH_WHEN_RUNNING_SESSION;
	}

	public void setReloadWhenRunningSession(boolean value) {
		this.REFRESH_WHEN_RUNNING_SESSION = value;
		updateProperty("refreshWhenRunningSession", value);
	}

	// //////
	// //////GUI
	// //////
	private void initGuiProperties() {
		REFRESH_WHEN_RUNNING_SESSION = getPropertyBoolean("refreshWhenRunningSession", false);
	}

	/**
	 * Kept in memory only; nothing here persists it.
	 */
	private boolean firstUse = false;

	// Window bounds are read once from params.properties when the class loads
	static {
		// Static initializers run in textual order, so this runs after the window fields above are
		// set and overwrites them. If window_maximized is absent, loading the class writes it to
		// params.properties.
		initMainWindowProperties();
	}

	public void setFirstUse(boolean _bVal) {
		this.firstUse = _bVal;
	}

	public boolean isFirstUse() {
		return this.firstUse;
	}

}
