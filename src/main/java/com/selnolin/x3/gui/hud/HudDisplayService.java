/*
 * Holds the HUD display preferences, starts and stops live table monitoring, pushes every settings
 * change out to the active HUD windows, and converts v1 XML HUD layouts into Helper objects. Each
 * preference lives in a field that init fills from the parameters service; each setter updates the
 * field and writes the same parameter key back, so getters only show stored values once init has
 * run. The categorisation colours are kept in one shared ColorsConfiguration built from the
 * category_N parameters. Layout conversion reads legacy configurations from PREFERENCES rows or
 * from an input stream and adds the locale's default profile, notes and categories configurations.
 */
package com.selnolin.x3.gui.hud;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.component.filter.XFilterCategoriesPanel;
import com.selnolin.gui.imports.ImportOptionsDialog;
import com.selnolin.gui.replayer.ReplayerMonitor;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.hud.common.HudMenuWindow;
import com.selnolin.x3.gui.hud.common.HudPlayerWindow;
import com.selnolin.x3.gui.hud.common.HudsVariablesV1;
import com.selnolin.x3.gui.monitoring.common.RoomWindow;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.RecordedSummaries;
import com.selnolin.x3.server.game.ongame.OngameImportService;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.XMLHelper;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Besides its own behaviour, the class implements several variable interfaces, so their constants
 * (such as StatisticMethod and Statistic in the converter) can be used without qualification.
 */
public class HudDisplayService implements HudVariables, HudsVariablesV1, StatisticVariables, MysqlVariables, FilterVariables {

	public HudDisplayService() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	/**
	 * True only after setMonitoring(true) and false after setMonitoring(false); stop() on its own
	 * leaves this flag as it is.
	 */
	private boolean monitoring = false;
	/**
	 * Until init runs, these fields hold the defaults written here; init passes most of them back
	 * as the fallback value when a parameter is missing.
	 */
	private int HUD_START_OPTION = 1;

	private boolean HUD_ON_ROLLOVER = false;
	private boolean HUD_HIDE_ABSENTS = false;

	/**
	 * Stored as a percentage from which getWindowOpacity derives the alpha value of the windows.
	 */
	private int HUD_TRANSPARENCY = 100;

	private boolean AUTO_HANDMUCK = true;
	/**
	 * The value 0 is never kept after init, which rewrites a stored 0 to 4.
	 */
	private int AUTO_HANDMUCK_TYPE = 4;
	private boolean HANDMUCK_PERCENT = true;

	private int LABELS_MODE = 0;

	private int HANDMUCK_DISPLAYMODE = 0;

	private int HANDMUCK_TIME = 2;

	private boolean HUD_DETAILS_ON_TOP = false;
	
	private boolean HUD_PROPORTIONAL = true;
	private boolean HUD_SYNCHRO = true;
	
	private boolean HUD_HIDE_HERO = false;

	/**
	 * Must run before the getters are used. The colour table is loaded first, then each preference
	 * is read under its parameter key.
	 */
	public void init() {

		initCategorisationColors();

		HUD_START_OPTION = SelnolinApplication.getParametersService().getPropertyInt("hud_start_option", 1);

		HUD_ON_ROLLOVER = SelnolinApplication.getParametersService().getPropertyBoolean("hud_on_rollover", HUD_ON_ROLLOVER);
		HUD_HIDE_ABSENTS = SelnolinApplication.getParametersService().getPropertyBoolean("hud_hide_absents", HUD_HIDE_ABSENTS);
		HUD_TRANSPARENCY = SelnolinApplication.getParametersService().getPropertyInt("hud_transparency", HUD_TRANSPARENCY);

		// Unlike most reads here, this one and the handmuck_percent and hud_hide_hero reads pass
		// no fallback, so the parameters service's own default applies instead of the field's
		// initial value.
		AUTO_HANDMUCK = SelnolinApplication.getParametersService().getPropertyBoolean("show_handmuck");
		AUTO_HANDMUCK_TYPE = SelnolinApplication.getParametersService().getPropertyInt("handmuck_type", AUTO_HANDMUCK_TYPE);
		// A stored type of 0 is written back as 4 and then read again, so both the parameter and
		// the field end up at 4, and the change is logged.
		if (AUTO_HANDMUCK_TYPE == 0) {
			SelnolinApplication.getParametersService().updateProperty("handmuck_type", 4);
			AUTO_HANDMUCK_TYPE = SelnolinApplication.getParametersService().getPropertyInt("handmuck_type", 4);
			SelnolinUtils.info("AUTO_HANDMUCK_TYPE init:" + AUTO_HANDMUCK_TYPE);
		}

		HANDMUCK_DISPLAYMODE = SelnolinApplication.getParametersService().getPropertyInt("handmuck_display_mode", HANDMUCK_DISPLAYMODE);

		HANDMUCK_TIME = SelnolinApplication.getParametersService().getPropertyInt("handmuck_time", HANDMUCK_TIME);
		HANDMUCK_PERCENT = SelnolinApplication.getParametersService().getPropertyBoolean("handmuck_percent");

		LABELS_MODE = SelnolinApplication.getParametersService().getPropertyInt("labels_hud_mode", LABELS_MODE);
		
		HUD_PROPORTIONAL = SelnolinApplication.getParametersService().getPropertyBoolean("hud_proportional", true);
		HUD_SYNCHRO = SelnolinApplication.getParametersService().getPropertyBoolean("hud_synchronize", true);
		HUD_HIDE_HERO = SelnolinApplication.getParametersService().getPropertyBoolean("hud_hide_hero");

		HUD_DETAILS_ON_TOP = SelnolinApplication.getParametersService().getPropertyBoolean("hud_details_on_top", false);

		// Room detection runs only when import_autodetect is set; it is off when the parameter is
		// missing.
		boolean detect = SelnolinApplication.getParametersService().getPropertyBoolean("import_autodetect", false);
		if (detect) {
			SelnolinApplication.getRoomService().checkInstalledRooms();
		}
	}

	public boolean isMonitoring() {
		return monitoring;
	}

	/**
	 * Returns true when at least one live table HUD is still shown, meaning monitoring is on and a
	 * non-null, non-replayer HUD has not been hidden for good.
	 */
	public boolean isPlaying() {
		if (!isMonitoring()) {
			return false;
		}
		try {
			// The list is walked while other threads may change it.
			for (HUD hud : HUD.getActiveHUDs()) {
				if (hud == null) {
					continue;
				}
				if (hud.isReplayer()) {
					continue;
				}
				if (hud.isForeverHidden()) {
					continue;
				}
				return true;
			}
			return false;
		} catch (ConcurrentModificationException e) {
			// If the list changes during the walk, the method answers true instead of failing, so
			// callers assume a game is still running.
			return true;
		}
	}

	/**
	 * Set at the end of a successful start and cleared at the end of stop(). It is separate from
	 * monitoring, which holds the requested state.
	 */
	private boolean started = false;

	public boolean isStarted() {
		return started;
	}

	/**
	 * Saves the choice as hud_autostart before acting, so the next launch starts or skips
	 * monitoring to match even if starting fails partway.
	 */
	public void setMonitoring(boolean monitor) {

		SelnolinApplication.getParametersService().updateProperty("hud_autostart", monitor);

		monitoring = monitor;
		if (monitor) {

			// Reimport is turned off before the HUD store and the two monitoring services start,
			// and started becomes true only after all of them were called without an exception.
			ImportOptionsDialog.disableReimport();

			SelnolinApplication.getHUDStoreService().start();
			SelnolinUtils.info("starting step 1");

			SelnolinApplication.getWinamaxMonitoringService().start();
			SelnolinApplication.getPokerstarsZoomMonitoringService().start();
			SelnolinUtils.info("starting step 2");
			SelnolinUtils.info("starting step 3");
			SelnolinUtils.info("starting step 5 end");
			started = true;
		} else {
			stop();
		}
	}

	/**
	 * Shuts down in a fixed order: the HUD store, the Ongame cash-game line counters, every HUD
	 * window, deferred summaries, the file monitor and then the two monitoring services. It does
	 * not change the monitoring flag or the hud_autostart parameter.
	 */
	public void stop() {

		SelnolinUtils.info("stopping step 1");
		SelnolinApplication.getHUDStoreService().stop();

		((OngameImportService) SelnolinApplication.getOngameImportService()).clearNbLinesReadFileCashGame();

		SelnolinUtils.info("stopping step 2");
		stopHUDs();
		// Deferred summaries are flushed only after the HUDs are removed, because removeWindow
		// asks the file monitor to load summaries for each room.
		RecordedSummaries.flushDeferred(null);
		SelnolinApplication.getFileMonitoringService().clear();

		SelnolinUtils.info("stopping step 3");

		// stop main process
		SelnolinApplication.getWinamaxMonitoringService().stop();
		SelnolinApplication.getPokerstarsZoomMonitoringService().stop();

		SelnolinUtils.info("stopping step 4");
		SelnolinUtils.info("stopping step 5 end");
		started = false;
	}

	/**
	 * Takes one HUD down. It hides the HUD for good, unlinks it from its game, saves the game, and
	 * drops the monitored window from the file monitor. Then it reloads summaries for the room.
	 */
	public void removeWindow(HUD hud, RoomWindow roomWindow) {

		// Only games with session type 1 use their own room; any other session type falls back to
		// REPLAYER for the summary reload at the end.
		RoomVariables.RoomType roomType = RoomVariables.RoomType.REPLAYER;
		if (hud.getGame().getSessionType() == 1) {
			roomType = hud.getGame().getRoomType();
		}

		// The isRemoved guard makes a second call skip the teardown, while the summary reload
		// below still runs every time.
		if (!hud.isRemoved()) {
			try {

				SelnolinUtils.error(">>>>HudStore.REMOVE(removing) for " + hud.getMonitored().getGame().getName() + "/"
						+ hud.getMonitored().getRoomType());

				// Each of the two teardown steps has its own try, so a failure while hiding or
				// saving still lets the monitored window be removed, and the HUD is marked removed
				// either way.
				hud.hideForever();
				SelnolinUtils.error(">>>>HudStore.REMOVE(removed) for " + hud.getMonitored().getGame().getName()
						+ ", nb active huds =" + HUD.getActiveHUDs().size());

				// The game loses its HUD reference before save is called, so the saved game state
				// no longer points at this HUD.
				hud.getGame().setHud(null);

				SelnolinUtils.error("removeWindow");
				hud.getGame().save(2, true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}

			try {
				SelnolinApplication.getFileMonitoringService().removeMonitoredWindow(hud.getMonitored());
			} catch (Exception e2) {
				SelnolinUtils.error("COULDN'T REMOVE MONITORED", e2);
			}

			hud.setRemoved(true);
		}

		// This runs outside the isRemoved guard, so stopHUDs causes one reload for each HUD it
		// removes.
		SelnolinApplication.getFileMonitoringService().loadSummaries(roomType);

	}

	/**
	 * Tears down the replayer's HUD first and reloads the replayer with its current monitor. Then
	 * it removes every live HUD that is not yet hidden for good.
	 */
	public void stopHUDs() {

		SelnolinUtils.info("stopping HUD start");

		// Both the replayer's session and the replayer itself drop the HUD, so neither one keeps a
		// reference to the hidden window.
		if (MainPanel.getReplayer() != null && MainPanel.getReplayer().getHud() != null) {
			MainPanel.getReplayer().getHud().hideForever();
			MainPanel.getReplayer().getSession().setHud(null);
			MainPanel.getReplayer().setHud(null);
			MainPanel.getReplayer().setVisible(false);
			try {
				ReplayerMonitor monitor = MainPanel.getReplayer().getMonitor();
				MainPanel.getReplayer().reload(monitor);
			} catch (Exception e) {
				SelnolinUtils.error("Error while restarting replayer", e);
			}
		}

		List<HUD> huds = HUD.getActiveHUDs();
		SelnolinUtils.info("stopping HUD, nb to stop=" + huds.size());
		// Walks from the last index down to 0, so if removeWindow shortens the list, the entries
		// still waiting to be visited keep their indexes.
		for (int k = huds.size() - 1; k >= 0; k--) {
			try {
				HUD hud = huds.get(k);
				if (hud != null) {
					if (!hud.isForeverHidden()) {
						removeWindow(hud, hud.getRoomWindow());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The parameter key joins the room type's string form with the seat count, so a 6-seat table
	 * stores its preferred seat under a key that ends in "_6_pref". The room object is then
	 * updated too.
	 */
	public void updatePreferredSeatPosition(RoomVariables.RoomType roomType, int seats, int preferred) {
		try {
			SelnolinApplication.getParametersService().updateProperty("preferred_seat_" + roomType + "_" + seats + "_pref", preferred);
			SelnolinApplication.getRoomService().getRoom(roomType).setPreferredSeat(seats, preferred);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Here the room is updated before the parameter. Both calls share one try, so if the room
	 * update fails, the parameter is not written.
	 */
	public void updateFreeSeating(RoomVariables.RoomType roomType, boolean isFreeSeating) {
		try {
			SelnolinApplication.getRoomService().getRoom(roomType).setFreeSeating(isFreeSeating);
			SelnolinApplication.getParametersService().updateProperty("preferred_seat_" + roomType + "_free", isFreeSeating);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public boolean isFreeSeating(RoomVariables.RoomType roomType) {
		return SelnolinApplication.getRoomService().getRoom(roomType).isFreeSeating();
	}

	public int getPreferredSeat(RoomVariables.RoomType roomType, int seats) {
		Room site = SelnolinApplication.getRoomService().getRoom(roomType);
		return site.getPreferredSeat(seats);
	}

	/**
	 * Holds 20 levels. Level 0 is always drawn fully transparent (alpha 0), whatever colour is
	 * stored for it; every other level comes from the base class.
	 */
	private final ColorsConfiguration categorisationConfig = new ColorsConfiguration(20) {
		@Override
		public Color getLevelColor(int level) {
			if (level == 0) {
				// transparent
				return new Color(0, 0, 0, 0);
			} else {
				return super.getLevelColor(level);
			}
		}
	};

	/**
	 * Writes the default RGB values and translated names for categories 0 to 20 in one
	 * updateProperties call, replacing whatever was stored. initCategorisationColors calls it when
	 * reading the stored values fails.
	 */
	public void resetCategories() {
		Hashtable<String, String> hash = new Hashtable<String, String>();

		{
			hash.put("category_0_R", "0");
			hash.put("category_0_G", "0");
			hash.put("category_0_B", "0");
			hash.put("category_0_name", I18NManager.getMessage("categories.0"));

			hash.put("category_1_R", "17");
			hash.put("category_1_G", "51");
			hash.put("category_1_B", "79");
			hash.put("category_1_name", I18NManager.getMessage("categories.1"));

			hash.put("category_2_R", "26");
			hash.put("category_2_G", "76");
			hash.put("category_2_B", "118");
			hash.put("category_2_name", I18NManager.getMessage("categories.2"));

			hash.put("category_3_R", "53");
			hash.put("category_3_G", "147");
			hash.put("category_3_B", "149");
			hash.put("category_3_name", I18NManager.getMessage("categories.3"));

			hash.put("category_4_R", "78");
			hash.put("category_4_G", "7");
			hash.put("category_4_B", "13");
			hash.put("category_4_name", I18NManager.getMessage("categories.4"));

			hash.put("category_5_R", "172");
			hash.put("category_5_G", "41");
			hash.put("category_5_B", "10");
			hash.put("category_5_name", I18NManager.getMessage("categories.5"));

			hash.put("category_6_R", "246");
			hash.put("category_6_G", "146");
			hash.put("category_6_B", "16");
			hash.put("category_6_name", I18NManager.getMessage("categories.6"));

			hash.put("category_7_R", "122");
			hash.put("category_7_G", "29");
			hash.put("category_7_B", "5");
			hash.put("category_7_name", I18NManager.getMessage("categories.7"));

			hash.put("category_8_R", "153");
			hash.put("category_8_G", "16");
			hash.put("category_8_B", "25");
			hash.put("category_8_name", I18NManager.getMessage("categories.8"));

			hash.put("category_9_R", "248");
			hash.put("category_9_G", "19");
			hash.put("category_9_B", "32");
			hash.put("category_9_name", I18NManager.getMessage("categories.9"));

			hash.put("category_10_R", "49");
			hash.put("category_10_G", "69");
			hash.put("category_10_B", "16");
			hash.put("category_10_name", I18NManager.getMessage("categories.10"));

			hash.put("category_11_R", "75");
			hash.put("category_11_G", "105");
			hash.put("category_11_B", "105");
			hash.put("category_11_name", I18NManager.getMessage("categories.11"));

			hash.put("category_12_R", "115");
			hash.put("category_12_G", "62");
			hash.put("category_12_B", "37");
			hash.put("category_12_name", I18NManager.getMessage("categories.12"));

			hash.put("category_13_R", "151");
			hash.put("category_13_G", "213");
			hash.put("category_13_B", "48");
			hash.put("category_13_name", I18NManager.getMessage("categories.13"));

			hash.put("category_14_R", "220");
			hash.put("category_14_G", "177");
			hash.put("category_14_B", "220");
			hash.put("category_14_name", I18NManager.getMessage("categories.14"));

			hash.put("category_15_R", "163");
			hash.put("category_15_G", "73");
			hash.put("category_15_B", "163");
			hash.put("category_15_name", I18NManager.getMessage("categories.15"));

			hash.put("category_16_R", "95");
			hash.put("category_16_G", "41");
			hash.put("category_16_B", "95");
			hash.put("category_16_name", I18NManager.getMessage("categories.16"));

			hash.put("category_17_R", "192");
			hash.put("category_17_G", "192");
			hash.put("category_17_B", "192");
			hash.put("category_17_name", I18NManager.getMessage("categories.17"));

			hash.put("category_18_R", "96");
			hash.put("category_18_G", "96");
			hash.put("category_18_B", "96");
			hash.put("category_18_name", I18NManager.getMessage("categories.18"));

			hash.put("category_19_R", "128");
			hash.put("category_19_G", "128");
			hash.put("category_19_B", "0");
			hash.put("category_19_name", I18NManager.getMessage("categories.19"));

			hash.put("category_20_R", "128");
			hash.put("category_20_G", "64");
			hash.put("category_20_B", "64");
			hash.put("category_20_name", I18NManager.getMessage("categories.20"));
		}

		// Writing the whole table in one call keeps every R, G, B and name key in step.
		SelnolinApplication.getParametersService().updateProperties(hash);
	}

	/**
	 * Rebuilds the shared colour table from the category_N parameters for levels 0 to 19. Any
	 * exception while reading (for example, a missing or unreadable value) resets the stored
	 * categories to their defaults and reads them again.
	 */
	public void initCategorisationColors() {

		// Colours are cleared and filled with 20 black placeholders before setLevelColor writes to
		// them by index.
		categorisationConfig.getLevelColors().clear();
		for (int k = 1; k <= 20; k++) {
			categorisationConfig.getLevelColors().add(Color.BLACK);
			categorisationConfig.getNames().add("");
		}
		try {
			for (int level = 0; level < 20; level++) {
				int levelColorR = SelnolinApplication.getParametersService().getPropertyInt("category_" + level + "_R");
				int levelColorG = SelnolinApplication.getParametersService().getPropertyInt("category_" + level + "_G");
				int levelColorB = SelnolinApplication.getParametersService().getPropertyInt("category_" + level + "_B");
				String name = SelnolinApplication.getParametersService().getPropertyString("category_" + level + "_name");
				Color color = new Color(levelColorR, levelColorG, levelColorB);
				categorisationConfig.setLevelColor(level, color, name);
			}
		} catch (Exception e) {
			// The fallback reads the same keys again after resetCategories has rewritten them. An
			// error at this point is not caught here.
			SelnolinUtils.error(e.getMessage(), e);
			resetCategories();
			for (int level = 0; level < 20; level++) {
				int levelColorR = SelnolinApplication.getParametersService().getPropertyInt("category_" + level + "_R");
				int levelColorG = SelnolinApplication.getParametersService().getPropertyInt("category_" + level + "_G");
				int levelColorB = SelnolinApplication.getParametersService().getPropertyInt("category_" + level + "_B");
				String name = SelnolinApplication.getParametersService().getPropertyString("category_" + level + "_name");
				Color color = new Color(levelColorR, levelColorG, levelColorB);
				categorisationConfig.setLevelColor(level, color, name);
			}
		}
		// Visibility is read apart from the colours and defaults to visible, so a level without a
		// _visible parameter stays shown.
		for (int level = 0; level < 20; level++) {
			categorisationConfig.getActivations().set(level,
					SelnolinApplication.getParametersService().getPropertyBoolean("category_" + level + "_visible", true));
		}
	}

	public Color getCategorisationColor(int category) {
		return categorisationConfig.getLevelColor(category);
	}

	public String getCategorisationName(int category) {
		return categorisationConfig.getLevelName(category);
	}

	/**
	 * Copies levels 0 to 19 of the given configuration, with colour, name and visibility, into the
	 * shared table and into the parameters, then asks every filter category panel to redraw its
	 * description.
	 */
	public void updateCategorisationColorsConfiguration(ColorsConfiguration config) {
		try {

			Hashtable<String, String> hash = new Hashtable<String, String>();

			// The colour and name keys go into one batch, but each visibility flag is written with
			// its own updateProperty call in the next loop.
			for (int level = 0; level <= 19; level++) {

				Color color = config.getLevelColor(level);
				String name = config.getLevelName(level);
				hash.put("category_" + level + "_R", "" + color.getRed());
				hash.put("category_" + level + "_G", "" + color.getGreen());
				hash.put("category_" + level + "_B", "" + color.getBlue());
				hash.put("category_" + level + "_name", name);
				this.categorisationConfig.setLevelColor(level, color, name, config.isLevelVisible(level));
			}
			SelnolinApplication.getParametersService().updateProperties(hash);

			for (int level = 0; level < 20; level++) {
				SelnolinApplication.getParametersService().updateProperty("category_" + level + "_visible",
						config.isLevelVisible(level));
			}

			// A panel that fails to refresh is skipped quietly, so the other panels are still
			// updated.
			for (XFilterCategoriesPanel panel : XFilterCategoriesPanel.getInstances()) {
				try {
					panel.updateDescription();
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Only HUDs whose data configuration belongs to a helper with the same id are reloaded, using
	 * that helper's "hud" configuration, and then their opacity is refreshed.
	 */
	public void updateHUDsContents(Helper helper) {
		for (final HUD hud : HUD.getActiveHUDs()) {
			try {
				if (!hud.isForeverHidden()) {
					if (hud.getDataConfiguration().getHelper().getId() == helper.getId()) {
						hud.setToReloadPlayersWithConfig(helper.getDataConfiguration("hud"));
						hud.updateOpacity();
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Passing REPLAYER as the room type reaches every visible HUD whatever its room; any other
	 * type reaches only HUDs monitoring that room. The seat is handed on to setToReloadPlayers.
	 */
	public void updateAllHUDsContents(RoomVariables.RoomType roomType, int seat) {
		for (final HUD hud : HUD.getActiveHUDs()) {
			try {
				if (!hud.isForeverHidden()) {
					if (roomType == RoomVariables.RoomType.REPLAYER || hud.getMonitored().getRoomType() == roomType) {
						hud.setToReloadPlayers(seat);
						// For the replayer case the replayer's configuration is also reloaded for
						// its current hand, once for each matching HUD, as long as the replayer
						// has a HUD.
						if (roomType == RoomVariables.RoomType.REPLAYER) {
							if (MainPanel.getReplayer().getHud() != null) {
								MainPanel.getReplayer().getConfig().reloadConfig(MainPanel.getReplayer().getCurrentHand());
							}
						}
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Like the next three methods, this applies one call to every HUD that is not hidden for good,
	 * and one HUD's exception is logged without stopping the rest.
	 */
	public void updateOpacity() {
		for (final HUD hud : HUD.getActiveHUDs()) {
			try {
				if (!hud.isForeverHidden()) {
					hud.updateOpacity();
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	public void updateRoundState() {
		for (final HUD hud : HUD.getActiveHUDs()) {
			try {
				if (!hud.isForeverHidden()) {
					hud.updateRoundState();
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	public void checkNotes(PokerPlayer player) {
		for (final HUD hud : HUD.getActiveHUDs()) {
			try {
				if (!hud.isForeverHidden()) {
					hud.checkNotes(player);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Repositions the player windows of every other live HUD in the room (every room for
	 * REPLAYER), after refreshing that HUD's seat layout. The HUD that started the move and any
	 * replayer HUD are left alone.
	 */
	public void updateAllHUDsPosition(RoomVariables.RoomType roomType, int seat, HUD origin) {
		for (final HUD hud : HUD.getActiveHUDs()) {
			try {
				if (hud != origin) {
					if (!hud.isReplayer()) {
						if (!hud.isForeverHidden()) {
							if (roomType == RoomVariables.RoomType.REPLAYER || hud.getMonitored().getRoomType() == roomType) {

								hud.getMonitored().updateHudSeatsConfig();
								hud.setNewPositions();

								for (HudPlayerWindow hudPlayerWindow : hud.getHudPlayerWindows()) {
									if (hudPlayerWindow != null) {
										// A seat of 0 moves every player window; otherwise only
										// the window whose repositioned seat equals that seat
										// moves.
										if (seat == 0 || hudPlayerWindow.getRepositionedSeat() == seat) {
											hudPlayerWindow.updateLocation();
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Refreshes the category display of one player, matched by id, in every visible HUD of the
	 * given room and in any replayer HUD.
	 */
	public void refreshPlayerCategory(RoomVariables.RoomType roomType, int playerId) {
		for (final HUD hud : HUD.getActiveHUDs()) {
			try {
				if (!hud.isForeverHidden()) {
					if (hud.getMonitored().getRoomType() == RoomVariables.RoomType.REPLAYER || hud.getMonitored().getRoomType() == roomType) {
						for (HudPlayerWindow hudPlayerWindow : hud.getHudPlayerWindows()) {
							if (hudPlayerWindow.getPlayer() != null) {
								if (hudPlayerWindow.getPlayer().getId() == playerId) {
									hudPlayerWindow.refreshPlayerCategory();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Covers every active HUD, including HUDs hidden for good. The sid argument is not read.
	 */
	public void updateAllHUDPlayers(int sid) {
		for (final HUD hud : HUD.getActiveHUDs()) {
			try {
				hud.updateHudPlayerWindows();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Brings other HUDs' menu windows in line with a change made in one menu. Only HUDs that show
	 * a menu with a visible overlay are touched; the one where the change began is skipped.
	 */
	public void updateAllHUDMenuWindows(HudMenuWindow originalMenuWindow) {
		for (final HUD hud : HUD.getActiveHUDs()) {
			try {
				if (!hud.isForeverHidden()) {
					if (hud.getHudMenuWindow() != originalMenuWindow) {
						if (hud.isShowMenu()) {
							if (hud.getHudMenuWindow().getOverlay().isVisible()) {
								// Overlays faded to opacity 0 are skipped, so invisible menus are
								// not reloaded.
								if (hud.getHudMenuWindow().getOverlay().getOpacity() > 0.0f) {
									hud.getMonitored().updateHudSeatsConfig();
									// The stored position is cleared before updateLocation, so the
									// location is worked out again from the refreshed seat layout.
									hud.getHudMenuWindow().setLastPosition(null);
									hud.getHudMenuWindow().updateLocation();
									hud.getHudMenuWindow().reload(true);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Same selection as updateAllHUDMenuWindows but without the opacity test and without
	 * reloading, so it only moves menus.
	 */
	public void updateAllHUDMenuPositions(HudMenuWindow originalMenuWindow) {
		for (final HUD hud : HUD.getActiveHUDs()) {
			try {
				if (!hud.isForeverHidden()) {
					if (hud.getHudMenuWindow() != originalMenuWindow) {
						if (hud.isShowMenu()) {
							if (hud.getHudMenuWindow().getOverlay().isVisible()) {
								hud.getMonitored().updateHudSeatsConfig();
								hud.getHudMenuWindow().setLastPosition(null);
								hud.getHudMenuWindow().updateLocation();
							}
						}
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	public ColorsConfiguration getCategorisationColorsConfig() {
		return categorisationConfig;
	}

	public boolean isHudHideHero() {
		return HUD_HIDE_HERO;
	}

	public void setHudHideHero(boolean always) {
		this.HUD_HIDE_HERO = always;
		SelnolinApplication.getParametersService().updateProperty("hud_hide_hero", always);
	}
	
	public boolean isHudProportional() {
		return HUD_PROPORTIONAL;
	}

	public void setHudProportional(boolean proportional) {
		this.HUD_PROPORTIONAL = proportional;
		SelnolinApplication.getParametersService().updateProperty("hud_proportional", proportional);
	}

	public boolean isHudDetailsOnTop() {
		return HUD_DETAILS_ON_TOP;
	}

	public void setHudDetailsOnTop(boolean top) {
		this.HUD_DETAILS_ON_TOP = top;
		SelnolinApplication.getParametersService().updateProperty("hud_details_on_top", top);
	}

	public boolean isHudSynchronized() {
		return HUD_SYNCHRO;
	}

	
	/**
	 * Acts only when the value changes. It saves the parameter, updates the field, and then lets
	 * each visible HUD's menu update its save-position button.
	 */
	public void setHudSynchronized(boolean synchronize) {
		SelnolinUtils.info("setHudSynchronized:"+synchronize);
		if(this.HUD_SYNCHRO!=synchronize){
			SelnolinApplication.getParametersService().updateProperty("hud_synchronize", synchronize);
			this.HUD_SYNCHRO = synchronize;
			
			for (HUD hud : HUD.getActiveHUDs()) {
				if (!hud.isForeverHidden()) {
					hud.getHudMenuWindow().manageSavePositionButton();
				}
			}
		}
	}

	public void setHudHideAbsents(boolean hideAbsents) {
		this.HUD_HIDE_ABSENTS = hideAbsents;
		SelnolinApplication.getParametersService().updateProperty("hud_hide_absents", HUD_HIDE_ABSENTS);
	}

	public boolean isHudHideAbsents() {
		return HUD_HIDE_ABSENTS;
	}

	public void setHudOnRollover(boolean rollover) {
		this.HUD_ON_ROLLOVER = rollover;
		SelnolinApplication.getParametersService().updateProperty("hud_on_rollover", HUD_ON_ROLLOVER);
	}

	public boolean isHudOnRollover() {
		return HUD_ON_ROLLOVER;
	}

	public void setWindowOpacity(int opacity) {
		this.HUD_TRANSPARENCY = opacity;
		SelnolinApplication.getParametersService().updateProperty("hud_transparency", HUD_TRANSPARENCY);
	}

	public int getPercentageTransparency() {
		return HUD_TRANSPARENCY;
	}

	/**
	 * Turns the percentage into an alpha value, for example 75 into 0.75f. A setting of 100 gives
	 * 0.99f instead of 1.0f.
	 */
	public float getWindowOpacity() {
		if (HUD_TRANSPARENCY == 100) {
			return 0.99f;
		} else {
			return ((float) ((float) HUD_TRANSPARENCY / (float) 100.));
		}
	}

	public int getHandMuckTime() {
		return HANDMUCK_TIME;
	}

	public void setHandMuckTime(int handMuckTime) {
		this.HANDMUCK_TIME = handMuckTime;
		SelnolinApplication.getParametersService().updateProperty("handmuck_time", HANDMUCK_TIME);
	}

	public boolean isAutoHandMuck() {
		return AUTO_HANDMUCK;
	}

	public void setAutoHandMuck(boolean show) {
		this.AUTO_HANDMUCK = show;
		SelnolinApplication.getParametersService().updateProperty("show_handmuck", show);
	}

	public int getAutoHandMuckType() {
		return AUTO_HANDMUCK_TYPE;
	}

	public void setAutoHandMuckType(int autoHandMuckType) {
		this.AUTO_HANDMUCK_TYPE = autoHandMuckType;
		SelnolinApplication.getParametersService().updateProperty("handmuck_type", autoHandMuckType);
	}

	public boolean isHandMuckPercent() {
		return HANDMUCK_PERCENT;
	}

	public void setHandMuckPercent(boolean handMuckPercent) {
		this.HANDMUCK_PERCENT = handMuckPercent;
		SelnolinApplication.getParametersService().updateProperty("handmuck_percent", handMuckPercent);
	}

	public int getHandMuckDisplayMode() {
		return HANDMUCK_DISPLAYMODE;
	}

	public void setHandMuckDisplayMode(int handMuckDisplayMode) {
		this.HANDMUCK_DISPLAYMODE = handMuckDisplayMode;
		SelnolinApplication.getParametersService().updateProperty("handmuck_display_mode", HANDMUCK_DISPLAYMODE);
	}

	public void setHudStartOption(int startOption) {
		this.HUD_START_OPTION = startOption;
		SelnolinApplication.getParametersService().updateProperty("hud_start_option", HUD_START_OPTION);
	}

	public int getHudStartOption() {
		return HUD_START_OPTION;

	}

	public int getLabelsMode() {
		return LABELS_MODE;
	}

	public void setLabelsMode(int mode) {
		LABELS_MODE = mode;
		SelnolinApplication.getParametersService().updateProperty("labels_hud_mode", mode);
	}

	/**
	 * Answers true when a player's information should be withheld. A null player always gets true;
	 * players in other rooms get false, and so does any error.
	 */
	public boolean hidePokerstarsInfo(PokerPlayer player) {
		if (player == null) {
			return true;
		}
		try {
			// Only POKERSTARS and FULLTILT players are checked. They get true when they sit in the
			// game of any active non-replayer HUD, matched by player id.
			if (player.getRoomType() == RoomVariables.RoomType.POKERSTARS || player.getRoomType() == RoomVariables.RoomType.FULLTILT) {

				List<HUD> huds = HUD.getActiveHUDs();
				for (HUD hud : huds) {
					if (hud.isReplayer()) {
						continue;
					}
					final PokerGame game = hud.getGame();
					for (PokerPlayer p : game.getPlayersCopy()) {
						if (p.getId() == player.getId()) {
							return true;
						}
					}
				}
				return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			return false;
		}
	}

	/*
	 * Migrates the v1 HUD configurations stored in the preferences to helpers.
	 */

	public void loadHelpersFromV1() {

		// Turns each stored v1 HUD configuration into a new helper. The PREFERENCES row that
		// matches the hud_default position also becomes the default HUD for tables of 2 to 10
		// seats.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		String value = "";

		try {
			conn = SelnolinApplication.getDataRepository().getConnection("initDataConfigurations");
			// Picks every preference whose name starts with hud_configuration_ except those ending
			// in _inited, sorted by name as text. The row order is what hudIndex counts.
			pstmt = conn
					.prepareStatement("SELECT * FROM PREFERENCES WHERE NAME like 'hud_configuration_%' and NAME NOT LIKE '%"
							+ "_inited"
							+ "' ORDER BY NAME ASC");

			// hud_default is a 1-based position in the sorted result, not an id.
			int hudDefaultIndex = SelnolinApplication.getParametersService().getPropertyInt("hud_default");
			SelnolinUtils.error("hud_default=" + hudDefaultIndex);

			res = pstmt.executeQuery();
			// hudIndex grows after every row, including rows that fail to convert, so a failure
			// does not move later rows onto the default position.
			int hudIndex = 1;
			while (res.next()) {
				try {
					value = res.getString("VALUE");
					SelnolinUtils.error("value=" + value);
					String name = "";
					// The offset 6 is the length of the name=" marker, so the substring starts at
					// the first character of the name and the split stops at the closing quote.
					int index = value.indexOf("name=\"");
					name = value.substring(index + 6);
					name = name.split("\"")[0];
					// Every character outside printable ASCII (0x20 to 0x7e) is removed, tabs and
					// line breaks included, before the text is handed to the XML parser.
					value = value.replaceAll("[^\\x20-\\x7e]", "");
					SelnolinUtils.error("--------------------");
					SelnolinUtils.error(value);
					SelnolinUtils.error("--------------------");
					InputStream configStream = new ByteArrayInputStream(value.getBytes());
					if (hudIndex == hudDefaultIndex) {
						int helperId = createCustomerHelperFromV1(configStream);
						// The same helper id is registered as the default for every seat count
						// from 2 to 10.
						for (int nbSeats = 2; nbSeats <= 10; nbSeats++) {
							SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
						}
					} else {
						createCustomerHelperFromV1(configStream);
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				hudIndex++;
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * Parses the stream into a DOM, converts it, and saves the result through insertHelper,
	 * returning the id that insertHelper reports.
	 */
	private int createCustomerHelperFromV1(InputStream configStream) throws Exception {
		final Document helperDoc = XMLHelper.getDocumentFromInputStream(configStream);
		return SelnolinApplication.getHUDService().insertHelper(getHelperFromV1(helperDoc), false);
	}

	/**
	 * Builds a Helper from a v1 layout. A non-empty hud_type attribute selects the older
	 * single-list format; without it, stats are spread over top, center and bottom blocs. Both
	 * paths then add the locale's default profile, notes and categories, set where the category
	 * tab goes, and share each statistic configuration across the helper.
	 */
	public Helper getHelperFromV1(Document helperDoc) throws Exception {
		final Helper helper;

		Element root = helperDoc.getDocumentElement();

		String hudName = root.getAttribute("name");
		helper = new Helper(hudName);
		final DataConfiguration hudConfiguration = new DataConfiguration(helper, "hud");

		DataTabConfiguration dataTabConfiguration = new DataTabConfiguration(hudConfiguration, "G", 0);
		hudConfiguration.addTab(0, dataTabConfiguration);

		// The DataConfiguration, its one tab "G" at index 0, and the helper name all come from the
		// root element before the format is chosen.
		if (!root.getAttribute("hud_type").isEmpty()) {
			// old hud

			SelnolinUtils.error("OLD HUD");
			// <hero>
			int heroMethod = Integer.parseInt(root.getAttribute("heroMethod"));
			// Hero methods above 3 are brought down to the session-hands method. Opponent methods
			// are used as they are.
			if (heroMethod > 3) {
				heroMethod = StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS.getId();
			}
			helper.setMethodHero(StatisticMethod.get(heroMethod));

			// <opponents>
			int opponentsMethod = Integer.parseInt(root.getAttribute("opponentsMethod"));
			int opponentsMethodSample = Integer.parseInt(root.getAttribute("opponentsMethodSample"));
			helper.setMethodOpponents(StatisticMethod.get(opponentsMethod));
			// Only opponent method 3 uses its own sample size as hand_max_hands; every other
			// method gets 100000.
			if (opponentsMethod == 3) {
				helper.setFilter("hand_max_hands", "" + opponentsMethodSample);
			} else {
				helper.setFilter("hand_max_hands", "" + 100000);
			}

			// <blocs>
			DataBlocConfiguration hudBlocConfiguration = new DataBlocConfiguration(I18NManager.getMessage("frames.hud.bloc.name.hud"),
					dataTabConfiguration, false);
			dataTabConfiguration.addTabElement(hudBlocConfiguration);

			// font
			int fontSize = hudBlocConfiguration.getFontSize();
			if (!root.getAttribute("font_size").isEmpty()) {
				fontSize = Integer.parseInt(root.getAttribute("font_size"));
			}
			boolean textBold = hudBlocConfiguration.isTextBold();
			if (!root.getAttribute("textBold").isEmpty()) {
				textBold = Boolean.parseBoolean(root.getAttribute("textBold"));
			}
			// The font size and bold flag keep the new bloc's defaults when their attributes are
			// missing, while showStatName defaults to false.
			boolean showStatName = false;
			if (!root.getAttribute("showStatName").isEmpty()) {
				showStatName = Boolean.parseBoolean(root.getAttribute("showStatName"));
			}
			hudBlocConfiguration.setFontSize(fontSize);
			hudBlocConfiguration.setTextBold(textBold);

			// Counts statistics added since the current bloc was opened, so a new bloc is opened
			// only when the previous one holds something.
			int nbStats = 0;

			// <showPseudo>
			if (!root.getAttribute("showPseudo").isEmpty()) {
				boolean showPseudo = Boolean.parseBoolean(root.getAttribute("showPseudo"));
				if (showPseudo) {
					boolean shortPseudo = false;
					// A pseudo limit below 5 characters chooses the short pseudo statistic. When
					// the limit is missing, 5 or more, the full pseudo is used.
					if (!root.getAttribute("nb_caracters_pseudo").isEmpty()) {
						String nbCaracters = root.getAttribute("nb_caracters_pseudo");
						if (Integer.parseInt(nbCaracters) < 5) {
							shortPseudo = true;
						}
					}
					if (shortPseudo) {
						StatisticConfiguration statisticConfiguration = new StatisticConfiguration(Statistic.pseudo_short, 2,
								10, true);
						dataTabConfiguration.addTabElement(statisticConfiguration);
						nbStats++;
					} else {
						StatisticConfiguration statisticConfiguration = new StatisticConfiguration(Statistic.pseudo, 2,
								10, true);
						dataTabConfiguration.addTabElement(statisticConfiguration);
						nbStats++;
					}
				}
			}

			// <showNbHands>
			if (!root.getAttribute("showNbHands").isEmpty()) {
				boolean showNbhands = Boolean.parseBoolean(root.getAttribute("showNbHands"));
				if (showNbhands) {
					StatisticConfiguration statisticConfiguration = new StatisticConfiguration(Statistic.nbhands, 2,
							10, true);
					dataTabConfiguration.addTabElement(statisticConfiguration);
					nbStats++;
				}
			}

			// When a pseudo or hand-count line was added, a fresh bloc is opened so the listed
			// stats that follow begin apart from them.
			if (nbStats > 0) {
				nbStats = 0;
				hudBlocConfiguration = new DataBlocConfiguration(dataTabConfiguration);
				hudBlocConfiguration.setFontSize(fontSize);
				hudBlocConfiguration.setTextBold(textBold);
				dataTabConfiguration.addTabElement(hudBlocConfiguration);
			}

			// <stats>
			nbStats = 0;
			// "//stat" matches stat elements anywhere in the document, in document order.
			final NodeList statsNodes = XPathAPI.selectNodeList(helperDoc.getDocumentElement(), "//stat");
			for (int k = 0; k < statsNodes.getLength(); k++) {
				try {
					final Element statElement = (Element) statsNodes.item(k);

					int id = Integer.parseInt(statElement.getAttribute("id"));
					String code = statElement.getAttribute("code");
					// When the code attribute is empty, a code is built from the translated
					// statistic name with spaces removed; the display name set below comes from
					// the translated statistic instead.
					if (code.isEmpty()) {
						code = I18NManager.getMessage("statistics." + id).replace(" ", "");
					}

					// Ids that map to the empty statistic add nothing. Id 0 is one of them, since
					// it has no case in getStatIdFromV1.
					Statistic newId = getStatIdFromV1(id);
					if (newId.isNotEmpty()) {
						StatisticConfiguration statisticConfiguration = new StatisticConfiguration(newId, 2, 10,
								true);
						statisticConfiguration.setShowStatName(showStatName);
						statisticConfiguration.setName(I18NManager.getMessage("statistics." + statisticConfiguration.getStatistic()));
						dataTabConfiguration.addTabElement(statisticConfiguration);
						nbStats++;
					}

					// means end of bloc
					if (id == 0) {
						// A stat with id 0 closes the current bloc by opening a new one with the
						// same font settings, so v1 separators become bloc breaks.
						nbStats = 0;
						hudBlocConfiguration = new DataBlocConfiguration(dataTabConfiguration);
						hudBlocConfiguration.setFontSize(fontSize);
						hudBlocConfiguration.setTextBold(textBold);
						dataTabConfiguration.addTabElement(hudBlocConfiguration);
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}

			// A last bloc is opened after the stat list only when stats were added since the
			// previous break. The big-blind, M and net-gain stats below go into it.
			if (nbStats > 0) {
				nbStats = 0;
				hudBlocConfiguration = new DataBlocConfiguration(dataTabConfiguration);
				hudBlocConfiguration.setFontSize(fontSize);
				hudBlocConfiguration.setTextBold(textBold);
				dataTabConfiguration.addTabElement(hudBlocConfiguration);
			}

			// <showBigBlind>
			if (!root.getAttribute("showBigBlind").isEmpty()) {
				// These three optional lines are added to whatever bloc came last. nbStats still
				// counts them, but nothing reads it afterwards.
				boolean showBB = Boolean.parseBoolean(root.getAttribute("showBigBlind"));
				if (showBB) {
					StatisticConfiguration statisticConfiguration = new StatisticConfiguration(Statistic.nbbb, 2, 10,
							true);
					dataTabConfiguration.addTabElement(statisticConfiguration);
					nbStats++;
				}
			}
			// <showBigBlindInM>
			if (!root.getAttribute("showBigBlindInM").isEmpty()) {
				boolean showM = Boolean.parseBoolean(root.getAttribute("showBigBlindInM"));
				if (showM) {
					StatisticConfiguration statisticConfiguration = new StatisticConfiguration(Statistic.M, 2, 10,
							true);
					dataTabConfiguration.addTabElement(statisticConfiguration);
					nbStats++;
				}
			}
			// <showNetGainInCashgame>
			if (!root.getAttribute("showNetGainInCashgame").isEmpty()) {
				boolean showNeT = Boolean.parseBoolean(root.getAttribute("showNetGainInCashgame"));
				if (showNeT) {
					StatisticConfiguration statisticConfiguration = new StatisticConfiguration(Statistic.net_session, 2,
							10, true);
					dataTabConfiguration.addTabElement(statisticConfiguration);
					nbStats++;
				}
			}
		} else {

			// The newer format repeats the hero and opponent rules of the older branch, then keeps
			// the bloc settings in arrays where index 0 is top, 1 is center and 2 is bottom.
			SelnolinUtils.error("NEW HUD");
			// <hero>
			int heroMethod = Integer.parseInt(root.getAttribute("heroMethod"));
			if (heroMethod > 3) {
				heroMethod = StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS.getId();
			}
			helper.setMethodHero(StatisticMethod.get(heroMethod));

			// <opponents>
			int opponentsMethod = Integer.parseInt(root.getAttribute("opponentsMethod"));
			int opponentsMethodSample = Integer.parseInt(root.getAttribute("opponentsMethodSample"));
			helper.setMethodOpponents(StatisticMethod.get(opponentsMethod));
			if (opponentsMethod == 3) {
				helper.setFilter("hand_max_hands", "" + opponentsMethodSample);
			} else {
				helper.setFilter("hand_max_hands", "" + 100000);
			}

			// separators
			boolean[] showSeparator = new boolean[3];
			// A missing attribute leaves the Java default in the array: false for flags and 0 for
			// numbers.
			if (!root.getAttribute("showSeparator_top").isEmpty()) {
				showSeparator[0] = Boolean.parseBoolean(root.getAttribute("showSeparator_top"));
			}
			if (!root.getAttribute("showSeparator_center").isEmpty()) {
				showSeparator[1] = Boolean.parseBoolean(root.getAttribute("showSeparator_center"));
			}
			if (!root.getAttribute("showSeparator_bottom").isEmpty()) {
				showSeparator[2] = Boolean.parseBoolean(root.getAttribute("showSeparator_bottom"));
			}

			// stat names
			boolean[] showStatName = new boolean[3];
			if (!root.getAttribute("showStatName_top").isEmpty()) {
				showStatName[0] = Boolean.parseBoolean(root.getAttribute("showStatName_top"));
			}
			if (!root.getAttribute("showStatName_center").isEmpty()) {
				showStatName[1] = Boolean.parseBoolean(root.getAttribute("showStatName_center"));
			}
			if (!root.getAttribute("showStatName_bottom").isEmpty()) {
				showStatName[2] = Boolean.parseBoolean(root.getAttribute("showStatName_bottom"));
			}

			// alignment
			int[] alignments = new int[3];
			// The v1 position codes map as 1 to 2, 2 to 0 and any other number to 4. For example,
			// bloc_top_positions="1" stores 2 for the top bloc, and a missing attribute leaves 0.
			if (!root.getAttribute("bloc_top_positions").isEmpty()) {
				int alignment = Integer.parseInt(root.getAttribute("bloc_top_positions"));
				if (alignment == 1) {
					alignments[0] = 2;
				} else if (alignment == 2) {
					alignments[0] = 0;
				} else {
					alignments[0] = 4;
				}
			}
			if (!root.getAttribute("bloc_center_positions").isEmpty()) {
				int alignment = Integer.parseInt(root.getAttribute("bloc_center_positions"));
				if (alignment == 1) {
					alignments[1] = 2;
				} else if (alignment == 2) {
					alignments[1] = 0;
				} else {
					alignments[1] = 4;
				}
			}
			if (!root.getAttribute("bloc_bottom_positions").isEmpty()) {
				int alignment = Integer.parseInt(root.getAttribute("bloc_bottom_positions"));
				if (alignment == 1) {
					alignments[2] = 2;
				} else if (alignment == 2) {
					alignments[2] = 0;
				} else {
					alignments[2] = 4;
				}
			}

			// layout
			int[] layouts = new int[3];
			// Layout, font size, bold and display type are copied as they are, with no mapping.
			if (!root.getAttribute("bloc_top_dispositions").isEmpty()) {
				layouts[0] = Integer.parseInt(root.getAttribute("bloc_top_dispositions"));
			}
			if (!root.getAttribute("bloc_center_dispositions").isEmpty()) {
				layouts[1] = Integer.parseInt(root.getAttribute("bloc_center_dispositions"));
			}
			if (!root.getAttribute("bloc_bottom_dispositions").isEmpty()) {
				layouts[2] = Integer.parseInt(root.getAttribute("bloc_bottom_dispositions"));
			}

			// font
			int[] fontSize = new int[3];
			if (!root.getAttribute("font_size_top").isEmpty()) {
				fontSize[0] = Integer.parseInt(root.getAttribute("font_size_top"));
			}
			if (!root.getAttribute("font_size_center").isEmpty()) {
				fontSize[1] = Integer.parseInt(root.getAttribute("font_size_center"));
			}
			if (!root.getAttribute("font_size_bottom").isEmpty()) {
				fontSize[2] = Integer.parseInt(root.getAttribute("font_size_bottom"));
			}

			// bolds
			boolean[] bold = new boolean[3];
			if (!root.getAttribute("textBold_top").isEmpty()) {
				bold[0] = Boolean.parseBoolean(root.getAttribute("textBold_top"));
			}
			if (!root.getAttribute("textBold_center").isEmpty()) {
				bold[1] = Boolean.parseBoolean(root.getAttribute("textBold_center"));
			}
			if (!root.getAttribute("textBold_bottom").isEmpty()) {
				bold[2] = Boolean.parseBoolean(root.getAttribute("textBold_bottom"));
			}

			// display type
			int[] displays = new int[3];
			if (!root.getAttribute("display_type_top").isEmpty()) {
				displays[0] = Integer.parseInt(root.getAttribute("display_type_top"));
			}
			if (!root.getAttribute("display_type_center").isEmpty()) {
				displays[1] = Integer.parseInt(root.getAttribute("display_type_center"));
			}
			if (!root.getAttribute("display_type_bottom").isEmpty()) {
				displays[2] = Integer.parseInt(root.getAttribute("display_type_bottom"));
			}

			// Each of the three blocs scans the whole stat list again and keeps only the stats
			// whose bloc attribute matches. A stat without a bloc attribute belongs to bloc 1.
			for (int bloc = 1; bloc <= 3; bloc++) {
				// bloc configuration
				int nbStats = 0;
				DataBlocConfiguration hudBlocConfiguration = new DataBlocConfiguration(dataTabConfiguration);
				hudBlocConfiguration = new DataBlocConfiguration(dataTabConfiguration);
				hudBlocConfiguration.setFontSize(fontSize[bloc - 1]);
				hudBlocConfiguration.setLayoutType(layouts[bloc - 1]);
				hudBlocConfiguration.setAlignment(alignments[bloc - 1]);
				hudBlocConfiguration.setTextBold(bold[bloc - 1]);
				hudBlocConfiguration.setShowSeparator(showSeparator[bloc - 1]);
				hudBlocConfiguration.setDisplayType(displays[bloc - 1]);
				dataTabConfiguration.addTabElement(hudBlocConfiguration);

				// stats
				final NodeList statsNodes = XPathAPI.selectNodeList(helperDoc.getDocumentElement(), "//stat");
				for (int k = 0; k < statsNodes.getLength(); k++) {
					try {
						final Element statElement = (Element) statsNodes.item(k);

						int id = Integer.parseInt(statElement.getAttribute("id"));
						String code = statElement.getAttribute("code");

						// Stats whose bloc attribute is outside 1 to 3 are never picked by any
						// pass.
						int statBloc = 1;
						if (!statElement.getAttribute("bloc").isEmpty()) {
							statBloc = Integer.parseInt(statElement.getAttribute("bloc"));
						}

						if (statBloc == bloc) {
							Statistic newId = getStatIdFromV1(id);
							if (newId.isNotEmpty()) {
								StatisticConfiguration statisticConfiguration = new StatisticConfiguration(newId, 2,
										10, true);
								statisticConfiguration.setShowStatName(showStatName[bloc - 1]);
								// Here the stat keeps its v1 code as its displayed name, while the
								// older branch uses the translated statistic name.
								statisticConfiguration.setName(code);
								dataTabConfiguration.addTabElement(statisticConfiguration);
								nbStats++;
							}

							// means end of bloc
							if (id == 0) {
								// A break opens another bloc with the same settings and resets the
								// counter, so a break at the end of a bloc leaves an empty bloc
								// behind.
								nbStats = 0;
								hudBlocConfiguration = new DataBlocConfiguration(dataTabConfiguration);

								hudBlocConfiguration.setFontSize(fontSize[bloc - 1]);
								hudBlocConfiguration.setLayoutType(layouts[bloc - 1]);
								hudBlocConfiguration.setAlignment(alignments[bloc - 1]);
								hudBlocConfiguration.setTextBold(bold[bloc - 1]);
								hudBlocConfiguration.setShowSeparator(showSeparator[bloc - 1]);
								hudBlocConfiguration.setDisplayType(displays[bloc - 1]);
								dataTabConfiguration.addTabElement(hudBlocConfiguration);
							}
						}
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				// A bloc with no stats after its last opening is removed again. For example, a
				// bloc whose stats end with a break loses the empty trailing bloc, and a bloc that
				// got no stats at all disappears.
				if (nbStats == 0) {
					dataTabConfiguration.deleteLastTabElement();
				}
			}
		}

		helper.setDataConfiguration("hud", hudConfiguration);

		// The default configurations come from class-path resources chosen by the current locale.
		// A fr_FR locale, for instance, reads /i18n/content/fr/FR/default-helper.xml.
		final Document profileDoc = XMLHelper.getDocumentFromInputStream(SelnolinApplication.getHUDService().getClass()
				.getResourceAsStream("/i18n/content/" + I18NManager.getCurrentLocale().getLanguage() + "/" + I18NManager.getCurrentLocale().getCountry()
						+ "/default-helper.xml"));
		// Only the first profile element of the default file is used as the profile configuration.
		final DataConfiguration profileConfiguration = new DataConfiguration(helper, "profile", (Element) XPathAPI.selectSingleNode(
				profileDoc.getDocumentElement(), "//profile"));
		helper.setDataConfiguration("profile", profileConfiguration);

		// notes
		final Document badgesDoc = XMLHelper.getDocumentFromInputStream(SelnolinApplication.getHUDService().getClass()
				.getResourceAsStream("/i18n/content/" + I18NManager.getCurrentLocale().getLanguage() + "/" + I18NManager.getCurrentLocale().getCountry()
						+ "/default-notes.xml"));
		final DataConfiguration notesConfiguration = new DataConfiguration(helper, "notes", badgesDoc.getDocumentElement());
		helper.setDataConfiguration("notes", notesConfiguration);

		// categories
		final Document categoriesDoc = XMLHelper.getDocumentFromInputStream(SelnolinApplication.getHUDService().getClass()
				.getResourceAsStream("/i18n/content/" + I18NManager.getCurrentLocale().getLanguage() + "/" + I18NManager.getCurrentLocale().getCountry()
						+ "/default-categories.xml"));
		final DataConfiguration categoriesConfiguration = new DataConfiguration(helper, "categories", categoriesDoc.getDocumentElement());

		// categoryPosition codes 1 to 4 choose North, South, West and East. Code 5 and any other
		// number keep NEVER.
		String category = "NEVER";
		// A missing or non-numeric categoryPosition throws NumberFormatException out of this
		// method after the other configurations are already set.
		switch (Integer.parseInt(root.getAttribute("categoryPosition"))) {
		case 5:
			category = "NEVER";
			break;
		case 4:
			category = "East";
			break;
		case 3:
			category = "West";
			break;
		case 2:
			category = "South";
			break;
		case 1:
			category = "North";
			break;
		}

		categoriesConfiguration.setTabPlacement(category);
		categoriesConfiguration.setTabFontSize(1);
		helper.setDataConfiguration("categories", categoriesConfiguration);

		// Each statistic of the converted HUD is passed to the helper so that matching statistic
		// configurations elsewhere in it are brought in line.
		for (StatisticConfiguration stat : hudConfiguration.getAllStatisticConfigurations()) {
			helper.updateSameStatisticConfigurations(stat);
		}

		return helper;
	}

	// Maps a v1 statistic id to its statistic, empty when there is none
	private Statistic getStatIdFromV1(int statId) {
		// v1 ids with no case, and ids mapped to empty, give Statistic.empty, which callers drop
		// by checking isNotEmpty.
		switch (statId) {
		case 1:
			return Statistic.Vpip;
		case 2:
			return Statistic.PreflopCall;
		case 3:
			return Statistic.PreflopRaise;
		case 4:
			return Statistic.PreflopFold;
		case 5:
			return Statistic.OpenLimp;
		case 6:
			return Statistic.OpenRaise;
		case 7:
			// Ids 7 and 8 both map to OverLimp, and ids 204 and 207 both map to WTSD_WIN, so two
			// v1 stats can become the same statistic.
			return Statistic.OverLimp;
		case 8:
			return Statistic.OverLimp;
		case 9:
			return Statistic.CallAtRaise;
		case 10:
			return Statistic.ThreeBetPreflop;
		case 11:
			return Statistic.CalledAt3Bet;
		case 12:
			return Statistic.FourBetPreflop;
		case 13:
			return Statistic.FoldedAt3Bet;
		case 14:
			return Statistic.CallAtSteal;
		case 15:
			return Statistic.ThreeBetAtSteal;
		case 16:
			return Statistic.FoldAtSteal;
		case 17:
			return Statistic.CheckAtSBLimp;
		case 18:
			return Statistic.RaiseAtSBLimp;
		case 19:
			return Statistic.ColdCalled3Bet;
		case 20:
			return Statistic.cold4Bet;
		case 21:
			return Statistic.PreflopCheck;
		case 22:
			return Statistic.StealBlinds;
		case 23:
			return Statistic.SqueezePreflop;

		case 27:
			return Statistic.CalledAt4Bet;
		case 28:
			return Statistic.fiveBetPreflop;
		case 29:
			return Statistic.FoldedTo4Bet;

		case 40:
			return Statistic.continuationBetPostflop;
		case 41:
			return Statistic.donkBetPostflop;
		case 42:
			return Statistic.calledContinuationBetPostflop;
		case 45:
			return Statistic.calledDonkBetPostflop;
		case 46:
			return Statistic.raisedDonkBetPostflop;
		case 47:
			return Statistic.foldedDonkBetPostflop;
		case 48:
			return Statistic.checkCalledPostflop;
		case 49:
			return Statistic.checkRaisedPostflop;
		case 50:
			return Statistic.checkFoldedPostflop;
		case 51:
			return Statistic.calledWhenRaisedPostflop;
		case 52:
			return Statistic.ThreeBetWhenRaisedPostflop;
		case 53:
			return Statistic.foldedWhenRaisedPostflop;
		case 54:
			return Statistic.calledInPositionPostflop;
		case 55:
			return Statistic.raisedInPositionPostflop;
		case 56:
			return Statistic.foldedInPositionPostflop;

		case 1011:
			return Statistic.checkedCbetSituationPostflop;
		case 1015:
			return Statistic.raisedContinuationBetPostflop;
		case 1016:
			return Statistic.foldedContinuationBetPostflop;

		// These ids are mapped to empty on purpose, so their v1 stats are left out of the
		// converted HUD.
		case 57:
			return Statistic.empty;
		case 58:
			return Statistic.empty;
		case 59:
			return Statistic.empty;
		case 61:
			return Statistic.empty;
		case 62:
			return Statistic.empty;
		case 97:
			return Statistic.empty;
		case 98:
			return Statistic.empty;
		case 99:
			return Statistic.empty;
		case 101:
			return Statistic.empty;
		case 102:
			return Statistic.empty;
		case 203:
			return Statistic.WTSD;
		case 204:
			return Statistic.WTSD_WIN;
		case 207:
			return Statistic.WTSD_WIN;

		case 208:
			return Statistic.empty;
		case 209:
			return Statistic.empty;
		case 210:
			return Statistic.empty;
		case 211:
			return Statistic.INV_FLOP;
		case 212:
			return Statistic.INV_TURN;
		case 213:
			return Statistic.INV_RIVER;

		case 220:
			return Statistic.AF_Postflop;
		case 223:
			return Statistic.AF_Flop;
		case 226:
			return Statistic.AF_Turn;
		case 229:
			return Statistic.AF_River;

		case 60:
			return Statistic.INV;
		case 63:
			return Statistic.FOLD;
		case 80:
			return Statistic.postflop_CBf;
		case 81:
			return Statistic.postflop_DKf;
		case 82:
			return Statistic.postflop_CCBf;
		case 83:
			return Statistic.postflop_RCBf;
		case 84:
			return Statistic.postflop_FCBf;
		case 85:
			return Statistic.postflop_R_CDKf;
		case 86:
			return Statistic.postflop_R_RDKf;
		case 87:
			return Statistic.postflop_R_FDKf;
		case 88:
			return Statistic.postflop_COOP_CHCCBf;
		case 89:
			return Statistic.postflop_COOP_CHRCBf;
		case 90:
			return Statistic.postflop_COOP_CHFCBf;
		case 91:
			return Statistic.postflop_CBCf;
		case 92:
			return Statistic.postflop_CB3Bf;
		case 93:
			return Statistic.postflop_CBFf;
		case 94:
			return Statistic.postflop_CIP_CCBf;
		case 95:
			return Statistic.postflop_CIP_RCBf;
		case 96:
			return Statistic.postflop_CIP_FCBf;
		case 103:
			return Statistic.FOLD_FLOP;
		case 120:
			return Statistic.postflop_CBt;
		case 121:
			return Statistic.postflop_DKt;
		case 122:
			return Statistic.postflop_CCBt;
		case 123:
			return Statistic.postflop_RCBt;
		case 124:
			return Statistic.postflop_FCBt;
		case 125:
			return Statistic.postflop_R_CBf_CDKt;
		case 126:
			return Statistic.postflop_R_CBf_RDKt;
		case 127:
			return Statistic.postflop_R_CBf_FDKt;
		case 128:
			return Statistic.postflop_COOP_CHCCBf_CHCCBt;
		case 129:
			return Statistic.postflop_COOP_CHCCBf_CHRCBt;
		case 130:
			return Statistic.postflop_COOP_CHCCBf_CHFCBt;
		case 131:
			return Statistic.postflop_R_CBf_CBCt;
		case 132:
			return Statistic.postflop_R_CBf_CB3Bt;
		case 133:
			return Statistic.postflop_R_CBf_CBFt;
		case 134:
			return Statistic.postflop_CIP_CCBf_CCBt;
		case 135:
			return Statistic.postflop_CIP_CCBf_RCBt;
		case 136:
			return Statistic.postflop_CIP_CCBf_FCBt;
		case 138:
			return Statistic.postflop_NOLt;
		case 139:
			return Statistic.postflop_Lt;

		case 143:
			return Statistic.FOLD_TURN;
		case 160:
			return Statistic.postflop_CBr;
		case 161:
			return Statistic.postflop_DKr;
		case 162:
			return Statistic.postflop_CCBr;
		case 163:
			return Statistic.postflop_RCBr;
		case 164:
			return Statistic.postflop_FCBr;
		case 165:
			return Statistic.postflop_R_CBf_CBt_CDKr;
		case 166:
			return Statistic.postflop_R_CBf_CBt_RDKr;
		case 167:
			return Statistic.postflop_R_CBf_CBt_FDKr;
		case 168:
			return Statistic.postflop_COOP_CHCCBf_CHCCBt_CHCCBr;
		case 169:
			return Statistic.postflop_COOP_CHCCBf_CHCCBt_CHRCBr;
		case 170:
			return Statistic.postflop_COOP_CHCCBf_CHCCBt_CHFCBr;
		case 171:
			return Statistic.postflop_R_CBf_CBt_CBCr;
		case 172:
			return Statistic.postflop_R_CBf_CBt_CB3Br;
		case 173:
			return Statistic.postflop_R_CBf_CBt_CBFr;
		case 174:
			return Statistic.postflop_CIP_CCBf_CCBt_CCBr;
		case 175:
			return Statistic.postflop_CIP_CCBf_CCBt_RCBr;
		case 176:
			return Statistic.postflop_CIP_CCBf_CCBt_FCBr;

		case 183:
			return Statistic.FOLD_RIVER;
		case 291:
			return Statistic.pseudo;
		case 292:
			return Statistic.pseudo_short;
		case 293:
			return Statistic.nbhands;
		case 294:
			return Statistic.nbbb;
		case 295:
			return Statistic.M;
		case 296:
			return Statistic.M_eff;
		case 297:
			return Statistic.net_session;
		case 299:
			return Statistic.text;
		case 1020:
			return Statistic.postflop_NOCBf;
		case 1029:
			return Statistic.postflop_NODKt;
		case 1036:
			return Statistic.postflop_NODKr;

		case 262:
			return Statistic.postflop_3B_CBf;

		}

		// Every id without a case, including 0, ends here.
		return Statistic.empty;
	}

	/**
	 * Reads a whole helper definition from a UTF-8 stream. A root element with no filters child is
	 * taken as v1 and converted; otherwise filters and the four configurations are read directly.
	 * On any error the helper built so far is returned, possibly empty.
	 */
	public Helper getHudFromInpuStream(InputStream stream) {
		Helper helper = new Helper();
		BufferedReader buffer = null;
		Reader reader = null;
		try {
			// Closing the stream is left to the finally block below, which closes both the reader
			// and the buffered reader.
			reader = new InputStreamReader(stream, "UTF-8");
			buffer = new BufferedReader(reader);
			String config = "";
			String line = buffer.readLine();
			// Lines are joined without separators, so line breaks inside text values are lost
			// before parsing.
			while (line != null) {
				config += line;
				line = buffer.readLine();
			}

			Document helperDoc = XMLHelper.getDocumentFromString(config);
			// The filters test uses a relative XPath, so only a direct child of the root counts.
			if (XPathAPI.selectSingleNode(helperDoc.getDocumentElement(), "filters") == null) {
				// Filters and the hud, profile, notes and categories configurations are copied
				// from the converted helper into the helper returned here.
				Helper helperV1 = SelnolinApplication.getHudDisplayService().getHelperFromV1(helperDoc);
				Enumeration<Object> keys = helperV1.getFilters().keys();
				while (keys.hasMoreElements()) {
					String filterName = (String) keys.nextElement();
					String value = helperV1.getFilters().getProperty(filterName);
					helper.setFilter(filterName, value);
				}
				helper.setDataConfiguration("hud", helperV1.getDataConfiguration("hud"));
				helper.setDataConfiguration("profile", helperV1.getDataConfiguration("profile"));
				helper.setDataConfiguration("notes", helperV1.getDataConfiguration("notes"));
				helper.setDataConfiguration("categories", helperV1.getDataConfiguration("categories"));

			} else {

				// Unescaping the whole document before reading comes before filter values and
				// configuration elements are taken from it.
				XMLHelper.unescapeNode(helperDoc);

				final Element root = helperDoc.getDocumentElement();

				Node filtersNode = XPathAPI.selectSingleNode(root, "filters");

				// Each attribute of the filters element becomes one filter, with the attribute
				// name as the filter name and its value as the filter value.
				NamedNodeMap filtersNodes = filtersNode.getAttributes();
				for (int k = 0; k < filtersNodes.getLength(); k++) {
					Node filterElement = filtersNodes.item(k);

					String filterName = filterElement.getNodeName();
					String value = filterElement.getNodeValue();

					helper.setFilter(filterName, value);
				}

				// A missing hud, profile, notes or categories child passes null as the element to
				// the DataConfiguration constructor.
				helper.setDataConfiguration("hud", new DataConfiguration(helper, "hud", (Element) XPathAPI.selectSingleNode(root, "hud")));
				helper.setDataConfiguration("profile", new DataConfiguration(helper, "profile", (Element) XPathAPI.selectSingleNode(root, "profile")));
				helper.setDataConfiguration("notes", new DataConfiguration(helper, "notes", (Element) XPathAPI.selectSingleNode(root, "notes")));
				helper.setDataConfiguration("categories", new DataConfiguration(helper, "categories", (Element) XPathAPI.selectSingleNode(root,
						"categories")));
			}
		} catch (Exception e) {
			// The error is only logged, so a caller cannot tell a failed read from a helper that
			// is really empty.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// If building the reader failed, reader and buffer are still null; the
			// NullPointerException from close is caught and ignored with every other close error.
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				buffer.close();
			} catch (Exception e) {
			}
		}
		return helper;
	}

}
