/*
 * Reads and writes the games (sessions) and hands of the poker database over JDBC. save turns an
 * imported PokerGame into hand summary rows, logs, costs and per-player session rows, then
 * recomputes the game's totals from the stored hands. The update, note, bookmark and delete
 * methods edit those rows for the user. The read methods rebuild games from session rows and hands
 * from their stored logs, and the result methods turn a FilterNode into grouped SQL. Each method
 * takes its own connection and closes it, except the helpers given one. Until init runs, the
 * hole-card tables are empty and the running-session id is 0.
 */
package com.selnolin.x3.server.game;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.HoleCards;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.common.poker.PokerVariables.GameType;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.common.poker.PokerVariables.Position;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.EvolutionResult;
import com.selnolin.x3.server.common.LimitsConfiguration;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.ChipsNet;
import com.selnolin.x3.server.data.DataUpdater;
import com.selnolin.x3.server.data.GameLevels;
import com.selnolin.x3.server.data.SpaceKo;
import com.selnolin.x3.server.data.ImportCover;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.GameResult;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.statistic.common.PourcentageOmaha;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JProgressBar;

import org.apache.commons.dbutils.DbUtils;

/**
 * Persistence of the games (sessions) and of their hands.
 * <p>
 * A game has one row per player in the session tables, tournaments_v2_h1/h2 for the hero and
 * tournaments_v2_o1/o2 for the opponents (1 tournaments, 2 cash games), all sharing the game id
 * ID_T. A hand has one row per player in hands_summaries_v2_h/o with the same HAND_ID and
 * TOURNAMENT_ID=ID_T, and its log in tournaments_logs_v2. The tables the hand replay of the data
 * updater fills from the logs (all-ins, positions, costs...) are left to it.
 */
public class GameRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables {

	public GameRepository() {
		// The constructor only logs; the tables and settings are loaded by init.
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	private static String games(boolean hero, int sessionType) {
		// Builds the session table name from the hero flag and the session type: games(true, 1)
		// gives tournaments_v2_h1, and games(false, 2) gives tournaments_v2_o2.
		return "tournaments_v2_" + (hero ? "h" : "o") + sessionType;
	}

	private static String hands(boolean hero, int sessionType) {
		// Builds the hand summary table name the same way: hands(true, 2) gives
		// hands_summaries_v2_h2.
		return "hands_summaries_v2_" + (hero ? "h" : "o") + sessionType;
	}

	private static Connection getConnection(String description) {
		// Every connection carries a description, which the data repository can use in its logs
		// and counts.
		return SelnolinApplication.getDataRepository().getConnection(description);
	}

	private static boolean isMine(int playerId) {
		// A player id of 0 counts as the hero, because callers pass 0 to mean "the first hero row
		// of the game"; any id among the user's pseudos also selects the hero tables.
		return playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);
	}

	public void init() {
		// The hole cards are loaded first, then the category colors and names; last, a new
		// running-session id is taken from the clock.
		initCards();
		initCategorisationColors();
		resetRunningSesssion();
	}

	// ===================================================================================
	// HOLE CARDS

	private Hashtable<String, HoleCards> holeCards = new Hashtable<String, HoleCards>();
	/**
	 * Indexes the same HoleCards objects by their ID column, so getHoleCards(int) turns a stored
	 * value back into cards.
	 */
	private Hashtable<Integer, HoleCards> holeCardsIndex = new Hashtable<Integer, HoleCards>();
	/**
	 * Indexes them by their NEWID column, for getNewHoleCards.
	 */
	private Hashtable<Integer, HoleCards> holeCardsNewIndex = new Hashtable<Integer, HoleCards>();

	/**
	 * Loads the 169 starting hands of HOLE_CARDS by text ("AKs", "77"), by value and by new value.
	 */
	public void initCards() {
		// The three tables are built in local variables and installed only after the query
		// succeeds, so a failed read leaves the previous tables in place.
		Hashtable<String, HoleCards> cards = new Hashtable<String, HoleCards>();
		Hashtable<Integer, HoleCards> index = new Hashtable<Integer, HoleCards>();
		Hashtable<Integer, HoleCards> newIndex = new Hashtable<Integer, HoleCards>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("initCards");
			pstmt = conn.prepareStatement("SELECT ID, NEWID, CARDS, PAIR, SUITED, CONNECTOR FROM HOLE_CARDS");
			res = pstmt.executeQuery();
			while (res.next()) {
				HoleCards hole = new HoleCards(res.getString("CARDS"));
				hole.setValue(res.getInt("ID"));
				hole.setNewValue(res.getInt("NEWID"));
				hole.setPair(res.getBoolean("PAIR"));
				hole.setSuited(res.getBoolean("SUITED"));
				hole.setConnector(res.getBoolean("CONNECTOR"));
				// Keyed by the card text the HoleCards computes, such as "AKs".
				cards.put(hole.getCardsText(), hole);
				index.put(hole.getValue(), hole);
				newIndex.put(hole.getNewValue(), hole);
			}
			setHoleCards(cards);
			setHoleCardsIndex(index);
			setHoleCardsNewIndex(newIndex);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}

	public Hashtable<String, HoleCards> getHoleCards() {
		return holeCards;
	}

	public void setHoleCards(Hashtable<String, HoleCards> holeCards) {
		this.holeCards = holeCards;
	}

	public HoleCards getHoleCards(int index) {
		// Returns null for a value that has no row in HOLE_CARDS.
		return holeCardsIndex.get(index);
	}

	public HoleCards getNewHoleCards(int index) {
		return holeCardsNewIndex.get(index);
	}

	public Hashtable<Integer, HoleCards> getHoleCardsIndex() {
		return holeCardsIndex;
	}

	public void setHoleCardsIndex(Hashtable<Integer, HoleCards> holeCardsIndex) {
		this.holeCardsIndex = holeCardsIndex;
	}

	public void setHoleCardsNewIndex(Hashtable<Integer, HoleCards> holeCardsNewIndex) {
		this.holeCardsNewIndex = holeCardsNewIndex;
	}

	// ===================================================================================
	// CATEGORISATION OF THE GAMES

	private final ColorsConfiguration categorisationConfig = new ColorsConfiguration(10) {
		@Override
		public String getLevelName(int level) {
			// Level -1 has a fixed translated name. Any other level reads the names list, which
			// initCategorisationColors fills with ten entries before it is read.
			if (level == -1) {
				return I18NManager.getMessage("categories_sessions." + -1);
			} else {
				return getNames().get(level);
			}
		}
	};

	/**
	 * The default RGB triples of levels 0 to 9, in level order, written by resetCategories.
	 */
	private static final int[][] DEFAULT_CATEGORY_COLORS = { { 0, 0, 0 }, { 17, 51, 79 }, { 26, 76, 118 }, { 53, 147, 149 },
			{ 78, 7, 13 }, { 172, 41, 10 }, { 246, 146, 16 }, { 122, 29, 5 }, { 153, 16, 25 }, { 248, 19, 32 } };

	private void resetCategories() {
		// Writes the default color and translated name of every level as insertProperties calls,
		// which readCategories then reads back.
		Hashtable<String, String> properties = new Hashtable<String, String>();
		for (int level = 0; level < 10; level++) {
			properties.put("category_sessions_" + level + "_R", "" + DEFAULT_CATEGORY_COLORS[level][0]);
			properties.put("category_sessions_" + level + "_G", "" + DEFAULT_CATEGORY_COLORS[level][1]);
			properties.put("category_sessions_" + level + "_B", "" + DEFAULT_CATEGORY_COLORS[level][2]);
			properties.put("category_sessions_" + level + "_name", I18NManager.getMessage("categories_sessions." + level));
		}
		SelnolinApplication.getParametersService().insertProperties(properties);
	}

	private void readCategories() {
		for (int level = 0; level < 10; level++) {
			// The color and name of each level also rename the category filter nodes of both
			// modules (1 and 2). Any exception here makes initCategorisationColors write the
			// defaults and read again.
			int r = SelnolinApplication.getParametersService().getPropertyInt("category_sessions_" + level + "_R");
			int g = SelnolinApplication.getParametersService().getPropertyInt("category_sessions_" + level + "_G");
			int b = SelnolinApplication.getParametersService().getPropertyInt("category_sessions_" + level + "_B");
			String name = SelnolinApplication.getParametersService().getPropertyString("category_sessions_" + level + "_name");
			categorisationConfig.setLevelColor(level, new Color(r, g, b), name);
			SelnolinApplication.getParametersService().getCategoryNode(1, 1, level).setName(name);
			SelnolinApplication.getParametersService().getCategoryNode(1, 2, level).setName(name);
		}
	}

	/**
	 * The colors and names of the ten game categories, from the category_sessions_* properties;
	 * missing or bad ones bring back the defaults.
	 */
	public void initCategorisationColors() {
		// Ten black, unnamed placeholders are added first, so every level has a slot before
		// setLevelColor is called.
		categorisationConfig.getLevelColors().clear();
		for (int k = 1; k <= 10; k++) {
			categorisationConfig.getLevelColors().add(Color.BLACK);
			categorisationConfig.getNames().add("");
		}
		try {
			// On failure, the defaults are written and read once more; a second failure is not
			// caught and goes up to the caller.
			readCategories();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			resetCategories();
			readCategories();
		}
		for (int level = 0; level < 10; level++) {
			// A level with no visibility property counts as visible.
			categorisationConfig.getActivations().set(level, SelnolinApplication.getParametersService().getPropertyBoolean("category_sessions_" + level + "_visible", true));
		}
	}

	public Color getCategorisationColor(int category) {
		return categorisationConfig.getLevelColor(category);
	}

	public ColorsConfiguration getCategorisationColorsConfig() {
		return categorisationConfig;
	}

	public String getCategorisationName(int category) {
		return categorisationConfig.getLevelName(category);
	}

	public void updateCategorisationColorsConfiguration(ColorsConfiguration config) {
		try {
			// The in-memory config is changed first; the properties are then saved, with the
			// visibility flags written one property at a time.
			Hashtable<String, String> properties = new Hashtable<String, String>();
			for (int level = 0; level < 10; level++) {
				Color color = config.getLevelColor(level);
				String name = config.getLevelName(level);
				properties.put("category_sessions_" + level + "_R", color.getRed() + "");
				properties.put("category_sessions_" + level + "_G", color.getGreen() + "");
				properties.put("category_sessions_" + level + "_B", color.getBlue() + "");
				properties.put("category_sessions_" + level + "_name", name);
				categorisationConfig.setLevelColor(level, color, name, config.isLevelVisible(level));
			}
			SelnolinApplication.getParametersService().updateProperties(properties);
			for (int level = 0; level < 10; level++) {
				SelnolinApplication.getParametersService().updateProperty("category_sessions_" + level + "_visible", config.isLevelVisible(level));
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	// ===================================================================================
	// LIMITS (buy-ins of the tournaments, big blinds of the cash games)

	private static final float[] DEFAULT_LIMITS_MTT = { 1, 2, 5, 10, 20, 30, 50, 100, 200, 500, 1000, 5000 };
	/**
	 * The twelve thresholds of level 1 to 12, in ascending order, for cash games (big blinds); the
	 * array above holds the tournament buy-ins.
	 */
	private static final float[] DEFAULT_LIMITS_CASH = { 0.02f, 0.05f, 0.1f, 0.25f, 0.5f, 1, 2, 4, 10, 20, 50, 100 };

	private static String limitsKey(int moduleID) {
		// Module 2 reads the cash game keys, and any other module the tournament keys:
		// limitsKey(2) + 3 gives "limits.level.cashgame.3".
		return moduleID == 2 ? "limits.level.cashgame." : "limits.level.tournament.";
	}

	/**
	 * The twelve limits of the module, from the limits.level.* properties or their defaults.
	 */
	public LimitsConfiguration getLimitsConfiguration(int moduleID) {
		LimitsConfiguration config = new LimitsConfiguration();
		float[] defaults = moduleID == 2 ? DEFAULT_LIMITS_CASH : DEFAULT_LIMITS_MTT;
		for (int i = 1; i < 13; i++) {
			// Each level starts from its default. A stored property replaces it, and one that
			// cannot be parsed as a float is logged while the default is kept.
			float value = defaults[i - 1];
			try {
				String key = limitsKey(moduleID) + i;
				if (SelnolinApplication.getParametersService().propertyExists(key)) {
					value = Float.parseFloat(SelnolinApplication.getParametersService().getPropertyString(key));
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			config.setLevel(i, value);
		}
		return config;
	}

	/**
	 * SQL giving the limit level of an amount, as LimitsConfiguration.getLimitDetails does, the twelve
	 * levels bound in order.
	 */
	private static String limitDetailsSql(String amount) {
		// Builds "(CASE WHEN BUYIN<=? THEN 1 ... WHEN BUYIN<=? THEN 12 ELSE 13 END)". The first
		// threshold the amount does not exceed gives its level, so the bound values must ascend.
		// With the tournament defaults, a buy-in of 7 gets level 4 (threshold 10), and one of 6000
		// gets 13.
		StringBuilder sql = new StringBuilder("(CASE");
		for (int i = 1; i < 13; i++) {
			sql.append(" WHEN ").append(amount).append("<=? THEN ").append(i);
		}
		return sql.append(" ELSE 13 END)").toString();
	}

	private void updateLimitDetails(int sessionType, JProgressBar progress) {
		// Cash games are ranked by their big blind, tournaments by their buy-in.
		String amount = sessionType == 2 ? "CG_BB" : "BUYIN";
		LimitsConfiguration config = getLimitsConfiguration(sessionType);
		String details = limitDetailsSql(amount);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("updateLimitDetails");
			// Hero tables first, then opponent tables. In each, the session rows are ranked first
			// and the hand rows then copy their game row's level, so the two tables never
			// disagree.
			for (boolean hero : new boolean[] { true, false }) {
				pstmt = conn.prepareStatement("UPDATE " + games(hero, sessionType) + " SET LIMIT_DETAILS_T=" + details);
				// The twelve placeholders of the CASE are bound in the order limitDetailsSql wrote
				// them.
				for (int i = 1; i < 13; i++) {
					pstmt.setFloat(i, config.getLevel(i));
				}
				pstmt.executeUpdate();
				pstmt.close();
				// Each session type advances the bar by four steps, two per table pair, so
				// updateLimitsConfiguration advances it by eight.
				if (progress != null) progress.setValue(progress.getValue() + 1);
				pstmt = conn.prepareStatement("UPDATE " + hands(hero, sessionType) + " h JOIN " + games(hero, sessionType)
						+ " t ON t.ID_T=h.TOURNAMENT_ID AND t.PLAYER_ID_T=h.PLAYER_ID SET h.LIMIT_DETAILS=t.LIMIT_DETAILS_T");
				pstmt.executeUpdate();
				pstmt.close();
				if (progress != null) progress.setValue(progress.getValue() + 1);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	public void updateLimitDetailsTournaments(JProgressBar progress) {
		updateLimitDetails(1, progress);
	}

	public void updateLimitDetailsCashgame(JProgressBar progress) {
		updateLimitDetails(2, progress);
	}

	public void updateLimitsConfiguration(LimitsConfiguration configMTT, LimitsConfiguration configCash, JProgressBar progress) {
		// The properties are saved first, because updateLimitDetails reads the levels back through
		// getLimitsConfiguration.
		Hashtable<String, String> properties = new Hashtable<String, String>();
		for (int i = 1; i < 13; i++) {
			properties.put(limitsKey(1) + i, "" + configMTT.getLevel(i));
			properties.put(limitsKey(2) + i, "" + configCash.getLevel(i));
		}
		SelnolinApplication.getParametersService().updateProperties(properties);
		updateLimitDetailsTournaments(progress);
		updateLimitDetailsCashgame(progress);
	}

	// ===================================================================================
	// LOADING THREAD, FILE PATHS, RUNNING SESSION

	private GameLoadingThread loadingThread;

	public GameLoadingThread getLoadingThread() {
		return loadingThread;
	}

	public void setLoadingThread(GameLoadingThread loadingThread) {
		this.loadingThread = loadingThread;
	}

	/**
	 * The paths recorded in FILE_PATHS.
	 */
	public List<String> getFilePaths() {
		List<String> paths = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("getFilePaths");
			// DISTINCT, so a path recorded under several games appears only once.
			pstmt = conn.prepareStatement("SELECT DISTINCT FILEPATH FROM FILE_PATHS");
			res = pstmt.executeQuery();
			while (res.next()) {
				paths.add(res.getString(1));
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return paths;
	}

	/**
	 * Gives the game its files: the FILE_PATHS rows of the room and tournament id of its game id (its
	 * callers may set only the id), relative ones taken in the processed folder.
	 */
	public void setGameFilePaths(int moduleID, SimplePokerGame game) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("setGameFilePaths");
			// The row-value comparison takes the room and tournament id of the game's first hero
			// row, so a caller that set only the id still gets its files. Paths come in their ID
			// order.
			pstmt = conn.prepareStatement("SELECT FILEPATH FROM FILE_PATHS WHERE (SITE_ID_T, TID)=(SELECT SITE_ID_T, TID FROM " + games(true, moduleID)
					+ " WHERE ID_T=? LIMIT 1) AND SESSION_TYPE=? ORDER BY ID");
			pstmt.setInt(1, game.getId());
			pstmt.setInt(2, moduleID);
			res = pstmt.executeQuery();
			List<File> files = new ArrayList<File>();
			while (res.next()) {
				File file = new File(res.getString(1));
				// A stored path that does not exist as given is taken relative to the processed
				// folder, whether or not the file exists there.
				if (!file.exists()) {
					file = new File(SelnolinUtils.getProcessedFolder(), res.getString(1));
				}
				files.add(file);
			}
			game.setFiles(files);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}

	/**
	 * The id written in HUD_T of the games imported during the running session.
	 */
	private int currentGameSessionId;

	public int getCurrentGameSessionId() {
		return currentGameSessionId;
	}

	/**
	 * Starts a new running session, its id taken from the clock in seconds.
	 */
	public void resetRunningSesssion() {
		// Seconds since the epoch, so two resets in the same second give the same id.
		currentGameSessionId = (int) (System.currentTimeMillis() / 1000);
	}

	public void updateGameSessionId(PokerGame game) {
		// HUD_T is written on both the hero and opponent rows of the game, so either table can be
		// filtered by running session.
		execute("updateGameSessionId", "UPDATE tournaments_v2_h" + game.getSessionType() + " SET HUD_T=? WHERE ID_T=?", game.getGameSessionId(), game.getId());
		execute("updateGameSessionId", "UPDATE tournaments_v2_o" + game.getSessionType() + " SET HUD_T=? WHERE ID_T=?", game.getGameSessionId(), game.getId());
	}

	public long getSessionGameId(int sessionId, int moduleID) {
		// The parameter is matched against ID_T, and the result is that game's HUD_T; 0 when the
		// game has no hero row.
		Number id = (Number) selectValue("getSessionGameId", "SELECT HUD_T FROM tournaments_v2_h" + moduleID + " WHERE ID_T=? LIMIT 1", sessionId);
		return id == null ? 0 : id.longValue();
	}

	/**
	 * The running sessions ids of the module, newest first.
	 */
	public List<Long> getGameSessions(int moduleID) {
		List<Long> sessions = new ArrayList<Long>();
		// Rows whose HUD_T is 0 or less are left out, and the values come back newest first.
		for (Object id : selectColumn("getGameSessions", "SELECT DISTINCT HUD_T FROM tournaments_v2_h" + moduleID + " WHERE HUD_T>0 ORDER BY HUD_T DESC")) {
			sessions.add(((Number) id).longValue());
		}
		return sessions;
	}

	// ===================================================================================
	// SMALL SQL HELPERS

	private static void bind(PreparedStatement pstmt, Object... values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			// JDBC parameters are 1-based, so the value at index i fills placeholder i + 1; the
			// driver picks the SQL type from each Java type.
			pstmt.setObject(i + 1, values[i]);
		}
	}

	/**
	 * Runs an update, returns the number of rows changed, or -1 on an error (logged).
	 */
	private static int execute(String description, String sql, Object... values) {
		// Opens and closes its own connection. Any error is logged and turned into -1, so callers
		// only see a count.
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection(description);
			pstmt = conn.prepareStatement(sql);
			bind(pstmt, values);
			return pstmt.executeUpdate();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			return -1;
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	private static int execute(Connection conn, String sql, Object... values) throws Exception {
		// Leaves the connection open and lets errors go up; the caller owns both the connection
		// and the error handling.
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			bind(pstmt, values);
			return pstmt.executeUpdate();
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * The first column of every row of a query.
	 */
	private static List<Object> selectColumn(Connection conn, String sql, Object... values) throws Exception {
		// Values come from getObject, so numbers arrive as whatever Java type the driver picks,
		// and callers cast them to Number before converting.
		List<Object> column = new ArrayList<Object>();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		ResultSet res = null;
		try {
			bind(pstmt, values);
			res = pstmt.executeQuery();
			while (res.next()) {
				column.add(res.getObject(1));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		return column;
	}

	private static List<Object> selectColumn(String description, String sql, Object... values) {
		Connection conn = null;
		try {
			conn = getConnection(description);
			return selectColumn(conn, sql, values);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			// On an error the list comes back empty, so a caller cannot tell a failed query from
			// one that matched no rows.
			return new ArrayList<Object>();
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * The first value of a query, or null.
	 */
	private static Object selectValue(String description, String sql, Object... values) {
		List<Object> column = selectColumn(description, sql, values);
		// Also null when the first value is SQL NULL, as for SUM over no rows;
		// getKnockOutsCredited relies on this to return 0.
		return column.isEmpty() ? null : column.get(0);
	}

	// ===================================================================================
	// SAVING A GAME

	/**
	 * The game id of the tournament or cash game of the room in the hero games, 0 when it is not
	 * stored; a game without a tournament id is never found.
	 */
	private static int findGameId(Connection conn, PokerGame game) throws Exception {
		// A game without a tournament id is never looked up, so every such save gets a new id.
		if (game.getTid() == 0) {
			return 0;
		}
		// Searches only the hero table of the session type, matching the tournament id and the
		// room.
		List<Object> ids = selectColumn(conn, "SELECT ID_T FROM tournaments_v2_h" + game.getSessionType() + " WHERE TID=? AND SITE_ID_T=? LIMIT 1",
				game.getTid(), game.getRoomType().getId());
		return ids.isEmpty() ? 0 : ((Number) ids.get(0)).intValue();
	}

	/**
	 * 1 when the game is stored, its id then set on the game; 0 otherwise, the game then given a new
	 * id when createId is set.
	 */
	public int gameExists(PokerGame game, boolean createId) {
		Connection conn = null;
		try {
			conn = getConnection("gameExists");
			int id = findGameId(conn, game);
			if (id > 0) {
				game.setId(id);
				return 1;
			}
			if (createId) {
				// The new id comes from the parameter service's counter and is only set on the
				// object; nothing is written here.
				game.setId(SelnolinApplication.getParametersService().getNewTournamentId());
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
		return 0;
	}

	/**
	 * The stored hands of a game, hand id by hand number.
	 */
	public HashMap<Long, Integer> getAllGameHandIdsByHandNums(int gameId, int sessionType) {
		HashMap<Long, Integer> ids = new HashMap<Long, Integer>();
		Connection conn = null;
		try {
			conn = getConnection("getAllGameHandIdsByHandNums");
			ids = handIdsByNums(conn, gameId, sessionType);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
		return ids;
	}

	private static HashMap<Long, Integer> handIdsByNums(Connection conn, int gameId, int sessionType) throws Exception {
		HashMap<Long, Integer> ids = new HashMap<Long, Integer>();
		// DISTINCT pairs; if one hand number has several ids, the last row read wins in the map.
		PreparedStatement pstmt = conn.prepareStatement("SELECT DISTINCT HAND_NUM, HAND_ID FROM " + hands(true, sessionType) + " WHERE TOURNAMENT_ID=?");
		ResultSet res = null;
		try {
			pstmt.setInt(1, gameId);
			res = pstmt.executeQuery();
			while (res.next()) {
				ids.put(res.getLong(1), res.getInt(2));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		return ids;
	}

	/**
	 * The id of the pseudo of the room in PLAYERS, the row added when missing. The hero's row is
	 * made one of the user's pseudos.
	 */
	private static int playerId(Connection conn, Map<String, Integer> cache, String pseudo, RoomType room, boolean hero) throws Exception {
		// The cache is keyed by pseudo only, which holds because one save works in one room. A
		// hero lookup skips the cache, so the PERSO update and the pseudo registration below run
		// each time.
		Integer cached = cache.get(pseudo);
		if (cached != null && !hero) {
			return cached;
		}
		int id = 0;
		boolean perso = false;
		PreparedStatement pstmt = conn.prepareStatement("SELECT ID, PERSO FROM PLAYERS WHERE SITE_ID=? AND PSEUDO=?");
		ResultSet res = null;
		try {
			pstmt.setInt(1, room.getId());
			pstmt.setString(2, pseudo);
			res = pstmt.executeQuery();
			if (res.next()) {
				id = res.getInt(1);
				perso = res.getBoolean(2);
			}
			// The select is closed before the variables are reused for the insert; the finally
			// block closes them again, which closeQuietly allows.
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			if (id == 0) {
				// A new row gets PERSO and USED equal to the hero flag, and empty notes.
				pstmt = conn.prepareStatement("INSERT INTO PLAYERS (SITE_ID,PSEUDO,PERSO,USED,NOTES) VALUES (?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
				bind(pstmt, room.getId(), pseudo, hero, hero, "");
				pstmt.executeUpdate();
				res = pstmt.getGeneratedKeys();
				// The generated key of the insert becomes the player's id.
				res.next();
				id = res.getInt(1);
			} else if (hero && !perso) {
				// An existing row met as the hero for the first time is marked as one of the
				// user's own accounts.
				execute(conn, "UPDATE PLAYERS SET PERSO=1, USED=1 WHERE ID=?", id);
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		if (hero) {
			// Adds the id to the parameter service's lists of the user's pseudos and used pseudos,
			// so isMine recognizes it from now on.
			if (!SelnolinApplication.getParametersService().getAllMyPseudos().contains(id)) {
				SelnolinApplication.getParametersService().addMyPseudo(id);
			}
			if (!SelnolinApplication.getParametersService().getAllMyPseudosUsed().contains(id)) {
				SelnolinApplication.getParametersService().addMyPseudoUsed(id);
			}
		}
		cache.put(pseudo, id);
		return id;
	}

	/**
	 * Columns of a hand summary row, in the order handRow gives their values.
	 */
	private static final String[] HAND_COLUMNS = { "HAND_ID", "TOURNAMENT_ID", "PLAYER_ID", "VILAIN_ID", "SITE_ID", "TABLE_ID", "HAND_NUM",
			"START_DATE", "SEAT", "POSITION", "NBPLAYERS", "NBSEATS", "VARIANT", "CURRENCY", "LIMIT_DETAILS", "SMALLBLIND", "BIGBLIND", "ANTE",
			"BB_START", "BB_WON", "BB_WON_EV", "BB_WON_HERO", "RAKE", "POT_SIZE", "PERCENTAGE", "RESULT", "SHOWDOWN", "ZONE", "INVEST_CATEGORY",
			"HOLECARD1", "HOLECARD2", "HOLECARDS_VALUE", "GROUP_HOLECARDS", "VILAIN_HOLECARD1", "VILAIN_HOLECARD2", "VILAIN_HOLECARDS_VALUE",
			"BOARD1", "BOARD2", "BOARD3", "BOARD4", "BOARD5", "HAND_RANK_F", "HAND_RANK_T", "HAND_RANK_FINAL", "PF", "VS_POS", "CONTEXT_POSTFLOP",
			"ACTION_PREFLOP_1", "ACTION_PREFLOP_2", "ACTION_FLOP_1", "ACTION_FLOP_2", "ACTION_TURN_1", "ACTION_TURN_2", "ACTION_RIVER_1",
			"ACTION_RIVER_2", "AMOUNT_PREFLOP_1", "AMOUNT_PREFLOP_2", "AMOUNT_PREFLOP_3", "AMOUNT_FLOP_1", "AMOUNT_FLOP_2", "AMOUNT_FLOP_3",
			"AMOUNT_TURN_1", "AMOUNT_TURN_2", "AMOUNT_TURN_3", "AMOUNT_RIVER_1", "AMOUNT_RIVER_2", "AMOUNT_RIVER_3", "NB_BR", "NB_C", "NB_CCHF",
			"NB_BR_F", "NB_C_F", "NB_CCHF_F", "NB_BR_T", "NB_C_T", "NB_CCHF_T", "NB_BR_R", "NB_C_R", "NB_CCHF_R", "CATEGORY", "BOOKMARK" };

	private static String insertSql(String table, String[] columns) {
		// insertSql("t", {"A","B"}) gives "INSERT INTO t (A,B) VALUES (?,?)", one placeholder per
		// column.
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		return "INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES (" + marks + ")";
	}

	/**
	 * The net of the player in the hand, his end chips less his starting chips.
	 */
	private static float net(PokerHand hand, PokerPlayer player) {
		// A player who started with 1500 and ended with 900 has a net of -600.
		return player.getChips() - hand.getHandSeat(player.getSeat()).getStartingChips();
	}

	private static int card(PokerPlayer player, int num, boolean holdem) {
		// Unknown cards, or an absent opponent, give card 0. Hold'em and Omaha use different card
		// numberings.
		if (player == null || player.getCards().size() < 2) {
			return 0;
		}
		return holdem ? player.getCardNum(num) : player.getCardOmahaNum(num);
	}

	private static int startingHandGroup(PokerPlayer player, boolean holdem) {
		if (holdem) {
			// Hold'em falls back to the unknown rank when the first card is not known; Omaha
			// computes its rank from all the cards.
			return player.getCardNum(1) > 0 ? player.getStartingHand() : StartingHandRank.UNKWOWN.getId();
		}
		return PourcentageOmaha.getPLOHandRanks(player.getCards());
	}

	/**
	 * The values of the summary row of a player in a hand, in the order of HAND_COLUMNS.
	 */
	private static Object[] handRow(PokerGame game, PokerHand hand, PokerPlayer player, boolean hero, long handId, int playerId,
			PokerPlayer vilain, int vilainId) {
		boolean holdem = game.getGameVariant().getGameType() == GameType.HOLDEM;
		// A missing big blind counts as 1, which avoids dividing by zero and leaves the amounts in
		// chips.
		float bb = hand.getBigBlindForStat() > 0 ? hand.getBigBlindForStat() : 1;
		float net = net(hand, player);
		float netEv = net;
		// Only a player at a showdown before the river gets an equity-based net; everyone else's
		// EV net equals the real net.
		if (hand.isShowDownBeforeRiver() && hand.getSeatsAtShowdown().contains(player.getSeat())) {
			netEv = hand.getChipsWonWithExpectedValue(player, net);
		}
		// Stays -1 when the hand has no percentage for this seat.
		float percentage = -1;
		try {
			percentage = hand.getPercentsPlayer(player.getSeat());
		} catch (Exception e) {
			// no percentage for this seat
		}
		Position position = player.getPosition() != Position.NONE ? player.getPosition() : hand.getPlayerPosition(player.getSeat());
		// The values follow HAND_COLUMNS index by index, and adding a column means adding its
		// value at the same place here. Amounts are in big blinds: a net of 600 with a 200 blind
		// is stored as 3. The hero's vs-hero net is 0, and an absent opponent gives 0 cards.
		return new Object[] { handId, game.getId(), playerId, vilainId, game.getRoomType().getId(), hand.getTable(), hand.getHandNum(),
				hand.getStartDate(), player.getSeat(), position.getId(), hand.getNbPlayers(), hand.getNbSeats(), game.getGameVariant().getId(),
				game.getCurrency().getId(), game.getGameLimitDetails(), hand.getSmallBlind(), hand.getBigBlindOfHand(), hand.getAnte(),
				hand.getHandSeat(player.getSeat()).getStartingChips() / bb, net / bb, netEv / bb, hero ? 0f : hand.getVsHeroNet(player) / bb,
				hand.getRakeOfSeat(player.getSeat()) / bb, hand.getPotSize(), percentage, player.getHandResult().getId(), player.isAtShowDown(),
				player.getZone(hand).getId(), player.getInvestCategory(bb), card(player, 1, holdem), card(player, 2, holdem),
				player.getHoleCardsValue(), startingHandGroup(player, holdem), card(vilain, 1, holdem), card(vilain, 2, holdem),
				vilain == null ? 0 : vilain.getHoleCardsValue(), hand.getCardNum(1), hand.getCardNum(2), hand.getCardNum(3), hand.getCardNum(4),
				hand.getCardNum(5), player.getHandRankFlop(), player.getHandRankTurn(), player.getHandRankFinal(),
				player.getPFPreflopAction().getId(), player.getVsPosition().getId(), player.getPostflopStreetContext().getId(),
				player.getPreflopFirstAction().getId(), player.getPreflopSecondAction().getId(), player.getFlopFirstAction().getId(),
				player.getFlopSecondAction().getId(), player.getTurnFirstAction().getId(), player.getTurnSecondAction().getId(),
				player.getRiverFirstAction().getId(), player.getRiverSecondAction().getId(), player.getAmountPreflop1().getId(),
				player.getAmountPreflop2().getId(), player.getAmountPreflop3().getId(), player.getAmountFlop1().getId(),
				player.getAmountFlop2().getId(), player.getAmountFlop3().getId(), player.getAmountTurn1().getId(),
				player.getAmountTurn2().getId(), player.getAmountTurn3().getId(), player.getAmountRiver1().getId(),
				player.getAmountRiver2().getId(), player.getAmountRiver3().getId(), player.getNbBetsRaises(), player.getNbCalls(),
				player.getNbCallsChecksFolds(), player.getNbBetsRaisesFlop(), player.getNbCallsFlop(), player.getNbCallsChecksFoldsFlop(),
				player.getNbBetsRaisesTurn(), player.getNbCallsTurn(), player.getNbCallsChecksFoldsTurn(), player.getNbBetsRaisesRiver(),
				player.getNbCallsRiver(), player.getNbCallsChecksFoldsRiver(), hand.getCategory(), hand.isBookmark() };
	}

	/**
	 * Saves the new hands of the game and the rows of its players. A hand already stored (same room
	 * and hand number) is skipped; a game bringing no new hand is a duplicate. In the file paths mode
	 * nothing is written, the hands being stored already. A game made by hand (GameCreationDialog: room
	 * MANUAL_IMPORT, no hands, no licence limits) is stored under a new id as its hero's row only.
	 */
	public void save(PokerGame game, int origin, boolean checkLimit, boolean justFilePaths) {
		// Reset first, so every early return leaves 0 new hands on the game.
		game.setNewHandsInBD(0);
		// The hand-made game path writes one hero row under a new id. Its totals array follows the
		// layout saveGameRows builds: player id, hand count, start, end, net, EV net, vs-hero net,
		// rake. A missing end date becomes the start date.
		if (!justFilePaths && !checkLimit && game.getRoomType() == RoomType.MANUAL_IMPORT && game.getHands().isEmpty() && game.getHero() != null) {
			Connection conn = null;
			try {
				conn = getConnection("save");
				game.setId(SelnolinApplication.getParametersService().getNewTournamentId());
				int heroId = game.getHero().getId();
				saveGameRow(conn, game, game.getHero(), true, heroId, heroId, new Object[] { heroId, 0, game.getStartDate(),
						game.getEndDate() == null ? game.getStartDate() : game.getEndDate(), 0f, 0f, 0f, 0f });
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn);
			}
			return;
		}
		// Nothing is stored for the file paths mode, a game without hands or hero, or a room that
		// is not real.
		if (justFilePaths || game.getHands().isEmpty() || game.getHero() == null || !game.getRoomType().isReal()) {
			return;
		}
		if (checkLimit) {
			boolean limitOk = game.getSessionType() == 2 ? SelnolinApplication.getGameService().checkLimitCGAux(game)
					: SelnolinApplication.getGameService().checkLimitMTTAux(game);
			if (!limitOk) {
				SelnolinUtils.info("save: out of the licence limits, " + game.getName());
				return;
			}
			// "Don't import hands played before": year-month-day as ImportOptionsDialog writes it, the month Calendar's (from 0)
			if (SelnolinApplication.getParametersService().getPropertyBoolean("import_min_date")) {
				// The stored date's parts are passed to GregorianCalendar as they are, so the
				// bound is midnight local time of that day, and games starting earlier are
				// skipped.
				String[] min = SelnolinApplication.getParametersService().getPropertyString("import_min_date_value").split("-");
				if (game.getStartDate().getTime() < new GregorianCalendar(Integer.parseInt(min[0]), Integer.parseInt(min[1]), Integer.parseInt(min[2])).getTimeInMillis()) {
					SelnolinUtils.info("save: played before the import's minimum date, " + game.getName());
					return;
				}
			}
		}
		int sessionType = game.getSessionType();
		RoomType room = game.getRoomType();
		Connection conn = null;
		PreparedStatement pstmtLog = null;
		PreparedStatement pstmtHero = null;
		PreparedStatement pstmtOpponents = null;
		PreparedStatement pstmtCosts = null;
		PreparedStatement pstmtRakes = null;
		try {
			conn = getConnection("save");
			// An existing game keeps its id, so new hands join it rather than creating a second
			// game.
			int gameId = findGameId(conn, game);
			if (gameId == 0) {
				gameId = SelnolinApplication.getParametersService().getNewTournamentId();
			}
			game.setId(gameId);
			// the game's players take their PLAYERS ids (the HUD reads their statistics by id)
			Map<String, Integer> ids = new HashMap<String, Integer>();
			// Every player of the game gets an id before any hand is written, and the ids map then
			// caches them for the whole save.
			for (PokerPlayer player : game.getPlayersByPseudo().values()) {
				player.setId(playerId(conn, ids, player.getPseudo(), room, false));
			}
			HashMap<Long, Integer> stored = handIdsByNums(conn, gameId, sessionType);
			List<PokerHand> newHands = new ArrayList<PokerHand>();
			for (PokerHand hand : game.getHands()) {
				Integer storedId = stored.get(hand.getHandNum());
				// A hand is new only when its number is not stored in this game, it has a hero,
				// and no hero hand of that number exists in the room. A hand already in this game
				// takes its stored id; one found only in another game is skipped.
				if (storedId == null && hand.getHero() != null && selectColumn(conn, "SELECT HAND_ID FROM " + hands(true, sessionType)
						+ " WHERE HAND_NUM=? AND SITE_ID=? LIMIT 1", hand.getHandNum(), room.getId()).isEmpty()) {
					newHands.add(hand);
				} else if (storedId != null) {
					hand.setId(storedId);
				}
			}
			// A save that brings no new hand marks the game as a duplicate and stops before
			// writing anything.
			game.setDuplicate(newHands.isEmpty());
			if (newHands.isEmpty()) {
				return;
			}
			if (sessionType == 1) {
				// the whole tournament is resolved again, as the watcher saves the same game at each new hand
				Map<Long, Integer> handLevels = HandLevels.levelsByHandNum(room, game.getHands());
				// Tournament levels are resolved over all the game's hands but written only on the
				// new ones.
				for (PokerHand hand : newHands) {
					hand.setLevel(handLevels.getOrDefault(hand.getHandNum(), HandLevels.UNKNOWN));
				}
			}

			// The game's hero pseudo wins over the hero player's pseudo; looking it up as hero
			// registers it among the user's pseudos before any row is written.
			String pseudoHero = game.getPseudoHero().isEmpty() ? game.getHero().getPseudo() : game.getPseudoHero();
			playerId(conn, ids, pseudoHero, room, true);
			pstmtLog = conn.prepareStatement("INSERT INTO tournaments_logs_v2 (HAND_ID, LOGS) VALUES (?,?)");
			pstmtHero = conn.prepareStatement(insertSql(hands(true, sessionType), HAND_COLUMNS));
			pstmtOpponents = conn.prepareStatement(insertSql(hands(false, sessionType), HAND_COLUMNS));
			// Costs use REPLACE, so writing the same hand and seat again overwrites the earlier
			// row instead of failing.
			pstmtCosts = conn.prepareStatement("REPLACE INTO hand_costs (HAND_ID_C, SEAT_C, HAND_NUM_C, COST) VALUES (?,?,?,?)");
			pstmtRakes = conn.prepareStatement("INSERT INTO hand_rakes (HAND_ID_R, TOTAL_RAKE) VALUES (?,?)");
			// Each level entry holds hand id, hand number and level; they are written after the
			// batches, one statement each.
			List<long[]> levels = new ArrayList<long[]>();
			for (PokerHand hand : newHands) {
				// Hand ids come from the parameter service's counter, one per new hand.
				int handId = SelnolinApplication.getParametersService().getNewHandId();
				hand.setId(handId);
				bind(pstmtLog, handId, hand.getLog());
				pstmtLog.addBatch();
				for (PokerPlayer player : hand.getPlayers()) {
					// The hero is found by seat, so the same pseudo at another table of the game
					// is not mistaken for the hero.
					boolean hero = player.getSeat() == hand.getHero().getSeat();
					int playerId = playerId(conn, ids, player.getPseudo(), room, hero);
					PokerPlayer vilain = chooseVilain(hand, player);
					// Without an opponent, the vilain id is -1 and a null vilain is passed, so the
					// vilain card columns read 0.
					int vilainId = vilain.getPseudo() == null ? -1 : playerId(conn, ids, vilain.getPseudo(), room, vilain.getSeat() == hand.getHero().getSeat());
					PreparedStatement pstmt = hero ? pstmtHero : pstmtOpponents;
					bind(pstmt, handRow(game, hand, player, hero, handId, playerId, vilain.getPseudo() == null ? null : vilain, vilainId));
					pstmt.addBatch();
				}
				// a cash hand's costs, its players' total bets as the import's makeStats left them, and its total rake in big blinds
				if (sessionType == 2) {
					DataUpdater.addHandCosts(pstmtCosts, hand, handId, hand.getHandNum());
					// The rake is stored in big blinds: a rake of 0.3 at a 0.1 blind is stored as
					// 3.
					bind(pstmtRakes, handId, hand.getRake() / (hand.getBigBlindForStat() > 0 ? hand.getBigBlindForStat() : 1));
					pstmtRakes.addBatch();
				}
				// Hands of level 0 or below are not recorded.
				if (hand.getLevel() > 0) {
					levels.add(new long[] { handId, hand.getHandNum(), hand.getLevel() });
				}
			}
			// Logs and both hand tables are written before the cash-only batches, which are simply
			// empty for tournaments.
			pstmtLog.executeBatch();
			pstmtHero.executeBatch();
			pstmtOpponents.executeBatch();
			pstmtCosts.executeBatch();
			pstmtRakes.executeBatch();
			for (long[] level : levels) {
				execute(conn, HandLevels.SQL_REPLACE, level[0], level[1], (int) level[2]);
			}

			// The session rows come after the hand rows, because saveGameRows sums those hand
			// rows.
			saveGameRows(conn, game, ids);

			List<Long> gameIds = Collections.singletonList((long) gameId);
			// Tournaments recompute their levels and chip nets; cash games sum the hand costs into
			// the game rows.
			if (sessionType == 1) {
				GameLevels.update(conn, gameIds);
				ChipsNet.update(conn, gameIds);
			} else {
				DataUpdater.sumHandCostsIntoGames(conn, Collections.singleton(gameId));
			}
			// These three read the freshly written hand rows: percentage of the last hand, stack
			// of the first, opponents' hand counters.
			updateGameLastHandPercentages(gameId, sessionType, conn);
			updateGameStartingStack(gameId, sessionType, conn);
			updatePlayerHandCounters(conn, gameId, sessionType);
			DataUpdater.replayImported(conn, newHands);
			// The count and the saved flag are set only after every write succeeded.
			game.setNewHandsInBD(newHands.size());
			game.setSaved(true);
			SelnolinUtils.info("save: " + newHands.size() + " hand(s) of " + game.getName() + " stored under game " + gameId);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			// the hands may be partly written: the next start replays them
			ImportCover.imported(conn, game.getHands(), false);
		} finally {
			DbUtils.closeQuietly(pstmtLog);
			DbUtils.closeQuietly(pstmtHero);
			DbUtils.closeQuietly(pstmtOpponents);
			DbUtils.closeQuietly(pstmtCosts);
			DbUtils.closeQuietly(pstmtRakes);
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * Writes the rows of the players of a game, their totals taken from their stored hands: a row
	 * is added for a new player, and updated for a player already there.
	 */
	private void saveGameRows(Connection conn, PokerGame game, Map<String, Integer> ids) throws Exception {
		int sessionType = game.getSessionType();
		// Hand rows hold big blinds; multiplying back by the big blind, or by the ante when that
		// is larger, gives chips: BB_WON 3 with a 200 blind gives 600.
		String unit = "IF(BIGBLIND>ANTE,BIGBLIND,ANTE)";
		for (boolean hero : new boolean[] { true, false }) {
			// The end date is the last hand's start plus one minute, so a one-hand session still
			// lasts a minute.
			PreparedStatement pstmt = conn.prepareStatement("SELECT PLAYER_ID, COUNT(*), MIN(START_DATE), MAX(START_DATE) + INTERVAL 1 MINUTE, SUM(BB_WON*" + unit
					+ "), SUM(BB_WON_EV*" + unit + "), SUM(BB_WON_HERO*" + unit + "), SUM(RAKE*" + unit + ") FROM " + hands(hero, sessionType)
					+ " WHERE TOURNAMENT_ID=? GROUP BY PLAYER_ID");
			ResultSet res = null;
			List<Object[]> totals = new ArrayList<Object[]>();
			try {
				pstmt.setInt(1, game.getId());
				res = pstmt.executeQuery();
				while (res.next()) {
					totals.add(new Object[] { res.getInt(1), res.getInt(2), res.getTimestamp(3), res.getTimestamp(4), res.getFloat(5), res.getFloat(6),
							res.getFloat(7), res.getFloat(8) });
				}
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
			}
			// The hero's id is read from the cache filled by save's hero lookup; a missing entry
			// would fail the unboxing.
			int heroId = ids.get(game.getPseudoHero().isEmpty() ? game.getHero().getPseudo() : game.getPseudoHero());
			for (Object[] total : totals) {
				int playerId = (Integer) total[0];
				// the session copy of the player holds his finish, gain and rebuys
				PokerPlayer player = null;
				// Finds the pseudo of this id by scanning the cache, so that the game's own player
				// object, with finish and gain, is used; the last matching entry wins.
				for (Map.Entry<String, Integer> id : ids.entrySet()) {
					if (id.getValue() == playerId) {
						player = game.getPlayer(id.getKey());
					}
				}
				if (player == null) {
					// With no match, the hero table falls back to the game's hero and the opponent
					// table to an empty player, whose finish, gain and rebuys are 0.
					player = hero ? game.getHero() : new PokerPlayer();
				}
				saveGameRow(conn, game, player, hero, playerId, heroId, total);
			}
		}
	}

	private void saveGameRow(Connection conn, PokerGame game, PokerPlayer player, boolean hero, int playerId, int heroId, Object[] total) throws Exception {
		String table = games(hero, game.getSessionType());
		boolean mtt = game.getSessionType() == 1;
		int nbHands = (Integer) total[1];
		float net = (Float) total[4];
		float netEv = (Float) total[5];
		float heroNet = (Float) total[6];
		// Tournaments take the rake of the game, cash games the sum from their hands.
		float rake = mtt ? game.getRake() : (Float) total[7];
		// The hero's bounty is the larger of his own total and the game's knock-out amount.
		float bounty = hero ? Math.max(player.getTotalBounty(), game.getAmountKO()) : player.getTotalBounty();
		float spent = mtt ? player.getAmountSpent(game) : 0;
		if (mtt) {
			// A tournament net is gain plus bounty less what was spent: 50 + 10 - 22 = 38. The EV
			// net is the same value.
			net = player.getRawGain() + bounty - spent;
			netEv = net;
		}
		// One row per game and player, looked up by ID_T and PLAYER_ID_T.
		boolean exists = !selectColumn(conn, "SELECT UNIQUE_ID FROM " + table + " WHERE ID_T=? AND PLAYER_ID_T=?", game.getId(), playerId).isEmpty();
		if (exists) {
			// On update, tournaments keep their stored rake and nets (the IF passes only for
			// cash). Finish, amount won, rebuys and bounty are written only when above 0, so a
			// blank player cannot erase them.
			execute(conn, "UPDATE " + table + " SET NBHANDS=?, START_DATE_T=?, END_DATE_T=?, HERO_NET=?, SESSION_RAKE=IF(?,?,SESSION_RAKE), CG_BB=?"
					+ ", AMOUNT_NET=IF(?,?,AMOUNT_NET), AMOUNT_NET_EV=IF(?,?,AMOUNT_NET_EV)"
					+ ", FINISH=IF(?>0,?,FINISH), AMOUNT_WON=IF(?>0,?,AMOUNT_WON), NBREBUYS=IF(?>0,?,NBREBUYS), BOUNTY=IF(?>0,?,BOUNTY)"
					+ " WHERE ID_T=? AND PLAYER_ID_T=?", nbHands, total[2], total[3], heroNet, !mtt, rake, game.getBbCashGame(), !mtt, net, !mtt, netEv,
					player.getFinish(), player.getFinish(), player.getRawGain(), player.getRawGain(), player.getNbRebuys(), player.getNbRebuys(),
					bounty, bounty, game.getId(), playerId);
			return;
		}
		// On insert, a cash game gets 0 buy-in and 0 amount won. AMOUNT_GLOBAL holds what was
		// spent, and PROBLEM is set only for a tournament whose data the game flags as doubtful.
		int finish = player.getFinish();
		execute(conn, insertSql(table, new String[] { "ID_T", "TID", "TID_TEMP", "NAME", "SITE_ID_T", "PLAYER_ID_T", "HERO_ID_T", "START_DATE_T",
				"END_DATE_T", "NBHANDS", "CURRENCY_T", "GAME_VARIANT", "SEATS", "STRUCTURE", "SPECIAL_TYPE", "LIMIT_DETAILS_T", "BUYIN",
				"SESSION_RAKE", "REBUY", "NBREBUYS", "BOUNTY", "PRIZEPOOL", "TICKET", "AMOUNT_WON", "AMOUNT_GLOBAL", "AMOUNT_NET", "AMOUNT_NET_EV",
				"HERO_NET", "CG_BB", "FINISH", "FINISH_GROUP", "FINISH_CATEGORY", "PLAYERS", "PLAYERS_GROUP", "PROBLEM", "HUD_T", "BOOKMARK_T",
				"CATEGORY_T" }), game.getId(), game.getTid(), game.getTidTemp(), game.getRealName(), game.getRoomType().getId(), playerId, heroId,
				total[2], total[3], nbHands, game.getCurrency().getId(), game.getGameVariant().getId(), game.getNbSeats(),
				game.getGameStructure().getId(), game.getGameSpecialty().getId(), game.getGameLimitDetails(), mtt ? game.getBuyInWithRake() : 0f,
				rake, game.getRebuy(), player.getNbRebuys(), bounty, game.getPrizepool(), player.getTicket(), mtt ? player.getRawGain() : 0f, spent,
				net, netEv, heroNet, game.getBbCashGame(), finish, SelnolinUtils.getFinishGroup(finish),
				SelnolinUtils.getFinishCategory(finish, game.getNbPlayers()), game.getNbPlayers(),
				SelnolinUtils.getEntriesCategoryOf(game.getNbPlayers()), mtt && game.hasDataProblem(player), game.getGameSessionId(),
				game.isBookmark(), game.getCategory());
	}

	// ===================================================================================
	// HAND FIGURES SHARED WITH THE HAND REPLAY OF THE DATA UPDATER

	/**
	 * The players who put their whole stack in the hand.
	 */
	public static int countAllinPlayers(PokerHand hand) {
		// Seats with no starting chips never count.
		int nb = 0;
		for (PokerPlayer player : hand.getPlayers()) {
			if (player != null) {
				float starting = hand.getHandSeat(player.getSeat()).getStartingChips();
				// The 0.001 tolerance absorbs float rounding: a player starting with 1500 who
				// invested 1499.9995 counts as all-in.
				if (starting > 0 && hand.getHandSeat(player.getSeat()).getInvested() >= starting - 0.001f) {
					nb++;
				}
			}
		}
		return nb;
	}

	/**
	 * The order of action after the flop of a position: the small blind first, the button last,
	 * but heads-up the small blind is the button.
	 */
	private static int postflopOrder(PokerHand hand, PokerPlayer player) {
		// Positions keep their ids, so the ordering relies on ids rising toward the button.
		Position position = player.getPosition() != Position.NONE ? player.getPosition() : hand.getPlayerPosition(player.getSeat());
		// Heads-up, the small blind gets BUTTON + 1, so it acts last after the flop and counts as
		// in position.
		if (hand.getNbPlayers() == 2 && position == Position.SMALL_BLIND) {
			return Position.BUTTON.getId() + 1;
		}
		return position.getId();
	}

	/**
	 * Adds to the batch a hand_positions row (HAND_ID_P, SEAT_P, HAND_NUM_P, FLOP_IP) for each
	 * player who saw the flop with others, FLOP_IP telling whether he acted last there; returns the
	 * number of rows added.
	 */
	public static int addFlopPositions(PreparedStatement pstmt, PokerHand hand, long handId) throws Exception {
		List<PokerPlayer> atFlop = new ArrayList<PokerPlayer>();
		for (PokerPlayer player : hand.getPlayers()) {
			if (player != null && player.isAtFlop()) {
				atFlop.add(player);
			}
		}
		// With fewer than two players at the flop, no row is added.
		if (atFlop.size() < 2) {
			return 0;
		}
		for (PokerPlayer player : atFlop) {
			boolean inPosition = true;
			for (PokerPlayer other : atFlop) {
				// A player is in position when nobody at the flop has a higher order; equal orders
				// leave both in position.
				if (other != player && postflopOrder(hand, other) > postflopOrder(hand, player)) {
					inPosition = false;
				}
			}
			pstmt.setLong(1, handId);
			pstmt.setInt(2, player.getSeat());
			pstmt.setLong(3, hand.getHandNum());
			pstmt.setBoolean(4, inPosition);
			pstmt.addBatch();
		}
		// Returns the number of rows added to the batch, so the caller can count them.
		return atFlop.size();
	}

	/**
	 * The position of the first player who raised preflop, NONE when nobody did.
	 */
	public static Position getOpenerPosition(PokerHand hand) {
		for (com.selnolin.x3.common.poker.PokerStep step : hand.getSteps()) {
			// Steps and actions are scanned in order, so the first raise with a known player is
			// the opener.
			if (step.getStep() == PokerVariables.Step.PREFLOP) {
				for (com.selnolin.x3.common.poker.PokerAction action : step.getActions()) {
					if (action.getEventType() == HandEventType.RAISE && action.getPlayer() != null) {
						PokerPlayer opener = action.getPlayer();
						return opener.getPosition() != Position.NONE ? opener.getPosition() : hand.getPlayerPosition(opener.getSeat());
					}
				}
			}
		}
		return Position.NONE;
	}

	/**
	 * The opponent of the player in the hand: for a loser the winner who won the most, for a winner
	 * the opponent who lost the most to the pot. A player without any opponent gets a player with no
	 * pseudo.
	 */
	public static PokerPlayer chooseVilain(PokerHand hand, PokerPlayer player) {
		boolean winner = hand.getWinnerSeats().contains(player.getSeat());
		PokerPlayer vilain = null;
		for (PokerPlayer other : hand.getPlayers()) {
			if (other == null || other.getSeat() == player.getSeat()) {
				continue;
			}
			boolean otherWinner = hand.getWinnerSeats().contains(other.getSeat());
			// A winner skips other winners, unless every player won; then winners compare against
			// each other.
			if (winner && otherWinner && hand.getWinnerSeats().size() < hand.getPlayers().size()) {
				continue;
			}
			// A loser skips other losers when the hand has winners; with no winners at all, every
			// other player is a candidate.
			if (!winner && !otherWinner && !hand.getWinnerSeats().isEmpty()) {
				continue;
			}
			// Picks the lowest net for a winner and the highest for a loser. With A +300, B -200
			// and C -100, A gets B, while B and C both get A.
			if (vilain == null || (winner ? net(hand, other) < net(hand, vilain) : net(hand, other) > net(hand, vilain))) {
				vilain = other;
			}
		}
		// The placeholder has a null pseudo, which save tests to write -1 and no cards.
		return vilain != null ? vilain : new PokerPlayer((String) null);
	}

	// ===================================================================================
	// READING GAMES AND HANDS

	/**
	 * Builds the game of the current row of a query on a session table joined to PLAYERS (PSEUDO),
	 * with the player of the row as its hero.
	 */
	private static PokerGame readGame(ResultSet res, int sessionType, boolean heroData) throws Exception {
		PokerGame game = new PokerGame("database");
		// Reads columns by name, so the query must select the session row (t.*) and PSEUDO.
		RoomType room = RoomType.get(res.getInt("SITE_ID_T"));
		game.setId(res.getInt("ID_T"));
		game.setUniqueId(res.getLong("UNIQUE_ID"));
		game.setHeroData(heroData);
		game.setRoomType(room);
		game.setSessionType(sessionType);
		// A tournament id of 0 is left unset on the game.
		if (res.getLong("TID") != 0) {
			game.setTid(res.getLong("TID"));
		}
		game.setTidTemp(res.getString("TID_TEMP"));
		game.setName(res.getString("NAME"));
		game.setStartDate(res.getTimestamp("START_DATE_T"), true);
		game.setEndDate(res.getTimestamp("END_DATE_T"), true);
		game.setNbHands(res.getInt("NBHANDS"));
		game.setCurrency(Currency.get(res.getInt("CURRENCY_T")));
		game.setGameVariant(GameVariant.get(res.getInt("GAME_VARIANT")));
		game.setNbSeats(res.getInt("SEATS"));
		game.setGameStructure(GameStructure.get(res.getInt("STRUCTURE")));
		game.setGameSpecialty(GameSpecialty.get(res.getInt("SPECIAL_TYPE")));
		game.setBuyInWithRake(res.getFloat("BUYIN"));
		game.setRake(res.getFloat("SESSION_RAKE"));
		game.setRebuy(res.getFloat("REBUY"));
		game.setPrizepool(res.getFloat("PRIZEPOOL"));
		game.setNbPlayers(res.getInt("PLAYERS"));
		game.setBbCashGame(res.getFloat("CG_BB"));
		game.setBookmark(res.getBoolean("BOOKMARK_T"));
		game.setCategory(res.getInt("CATEGORY_T"));
		game.setNotes(res.getBoolean("NOTES_T"));
		game.setGameSessionId(res.getLong("HUD_T"));
		String pseudo = res.getString("PSEUDO");
		// A missing PLAYERS row (left join) gives an empty pseudo. The row's player becomes both
		// the game's hero and its only player.
		PokerPlayer hero = new PokerPlayer(res.getInt("PLAYER_ID_T"), pseudo == null ? "" : pseudo, heroData, room);
		hero.setFinish(res.getInt("FINISH"));
		hero.setRawGain(res.getFloat("AMOUNT_WON"));
		hero.setAmountWon(res.getFloat("AMOUNT_WON"));
		hero.setNbRebuys(res.getInt("NBREBUYS"));
		hero.setTicket(res.getFloat("TICKET"));
		hero.setTotalBounty(res.getFloat("BOUNTY"));
		hero.setNetChipsSession(res.getFloat("AMOUNT_NET"));
		hero.setNetChipsEV(res.getFloat("AMOUNT_NET_EV"));
		hero.setHeroNet(res.getFloat("HERO_NET"));
		game.setHero(hero);
		game.setPseudoHero(hero.getPseudo());
		game.addPlayer(hero);
		return game;
	}

	/**
	 * The game of a player, the hero's (or the first hero's for 0) or an opponent's; null when not
	 * stored.
	 */
	public PokerGame getGame(int gameId, int playerId, int sessionType) {
		// The player's id chooses between hero and opponent tables.
		boolean hero = isMine(playerId);
		PokerGame game = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("getGame");
			// Without a player id, the hero row with the lowest UNIQUE_ID is taken.
			pstmt = conn.prepareStatement("SELECT t.*, p.PSEUDO FROM " + games(hero, sessionType) + " t LEFT JOIN PLAYERS p ON p.ID=t.PLAYER_ID_T WHERE t.ID_T=?"
					+ (playerId > 0 ? " AND t.PLAYER_ID_T=?" : "") + " ORDER BY t.UNIQUE_ID LIMIT 1");
			pstmt.setInt(1, gameId);
			if (playerId > 0) {
				pstmt.setInt(2, playerId);
			}
			res = pstmt.executeQuery();
			if (res.next()) {
				game = readGame(res, sessionType, hero);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return game;
	}

	/**
	 * The first stored game matching a condition on the session table, with its player as hero.
	 */
	private static PokerGame findGame(boolean hero, int sessionType, String where, Object... values) {
		PokerGame game = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("findGame");
			pstmt = conn.prepareStatement("SELECT t.*, p.PSEUDO FROM " + games(hero, sessionType) + " t LEFT JOIN PLAYERS p ON p.ID=t.PLAYER_ID_T WHERE "
					+ where + " ORDER BY t.UNIQUE_ID LIMIT 1");
			bind(pstmt, values);
			res = pstmt.executeQuery();
			if (res.next()) {
				game = readGame(res, sessionType, hero);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return game;
	}

	/**
	 * The tournament of a player by its tournament id, looked for among the heroes first.
	 */
	public PokerGame getTournamentWithTid(long tid, int playerId) {
		// Searches the hero rows first, then the opponent rows.
		PokerGame game = findGame(true, 1, "t.TID=? AND t.PLAYER_ID_T=?", tid, playerId);
		return game != null ? game : findGame(false, 1, "t.TID=? AND t.PLAYER_ID_T=?", tid, playerId);
	}

	public PokerGame getHeroTournamentWithTid(long tid) {
		return findGame(true, 1, "t.TID=?", tid);
	}

	public PokerGame getGameByTid(long tid, RoomType roomType, int moduleID) {
		return findGame(true, moduleID, "t.TID=? AND t.SITE_ID_T=?", tid, roomType.getId());
	}

	/**
	 * The hero's game of the hand of this number.
	 */
	public PokerGame getGameByHand(long handNum, RoomType roomType, int moduleID) {
		// The hero's game is found through the game id of the hero hand row with that number in
		// that room.
		return findGame(true, moduleID, "t.ID_T=(SELECT h.TOURNAMENT_ID FROM " + hands(true, moduleID) + " h WHERE h.HAND_NUM=? AND h.SITE_ID=? LIMIT 1)",
				handNum, roomType.getId());
	}

	public int getGameId(RoomType roomType, long tid, int moduleId) {
		// 0 when no hero row matches.
		Object id = selectValue("getGameId", "SELECT ID_T FROM tournaments_v2_h" + moduleId + " WHERE TID=? AND SITE_ID_T=? LIMIT 1", tid, roomType.getId());
		return id == null ? 0 : ((Number) id).intValue();
	}

	private static List<String> pseudos(String sql, Object... values) {
		List<String> pseudos = new ArrayList<String>();
		for (Object pseudo : selectColumn("pseudos", sql, values)) {
			pseudos.add((String) pseudo);
		}
		return pseudos;
	}

	/**
	 * The pseudos of the heroes who played this tournament or cash game.
	 */
	public List<String> getHeroesByTid(long tid, RoomType roomType, int moduleID) {
		return pseudos("SELECT DISTINCT p.PSEUDO FROM tournaments_v2_h" + moduleID + " t JOIN PLAYERS p ON p.ID=t.PLAYER_ID_T WHERE t.TID=? AND t.SITE_ID_T=?",
				tid, roomType.getId());
	}

	/**
	 * The pseudos of all the players of the tournament.
	 */
	public List<String> getTournamentPlayers(long tid, RoomType roomType) {
		// UNION drops the duplicates, so a player present in both tables is listed once.
		return pseudos("SELECT p.PSEUDO FROM tournaments_v2_h1 t JOIN PLAYERS p ON p.ID=t.PLAYER_ID_T WHERE t.TID=? AND t.SITE_ID_T=?"
				+ " UNION SELECT p.PSEUDO FROM tournaments_v2_o1 t JOIN PLAYERS p ON p.ID=t.PLAYER_ID_T WHERE t.TID=? AND t.SITE_ID_T=?",
				tid, roomType.getId(), tid, roomType.getId());
	}

	/**
	 * A hand of the game rebuilt from its stored log.
	 */
	public PokerHand getReplayHand(String log, PokerGame game) {
		// The log is split on newlines into lines before the PokerHand parses it.
		PokerHand hand = new PokerHand(log.split("\n"), game, false);
		hand.setSessionType(game.getSessionType());
		hand.setGameVariant(game.getGameVariant());
		return hand;
	}

	/**
	 * The hands of the game stored for the hero (or for a player), rebuilt from their logs in time
	 * order; limit keeps the last ones.
	 */
	private List<PokerHand> readHands(PokerGame game, int playerId, int limit) {
		List<PokerHand> gameHands = new ArrayList<PokerHand>();
		boolean hero = isMine(playerId);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("getGameHands");
			// The query orders newest first, so LIMIT keeps the latest hands, and adding each one
			// at the front gives time order. With hands 1 to 5 and a limit of 2, the rows read are
			// 5 and 4 and the list is [4, 5].
			String sql = "SELECT h.HAND_ID, h.BOOKMARK, h.CATEGORY, l.LOGS FROM " + hands(hero, game.getSessionType()) + " h JOIN tournaments_logs_v2 l ON l.HAND_ID=h.HAND_ID"
					+ " WHERE h.TOURNAMENT_ID=?" + (playerId > 0 ? " AND h.PLAYER_ID=?" : "");
			pstmt = conn.prepareStatement(sql + HandOrder.orderBy("h.", true) + (limit > 0 ? " LIMIT " + limit : ""));
			pstmt.setInt(1, game.getId());
			if (playerId > 0) {
				pstmt.setInt(2, playerId);
			}
			res = pstmt.executeQuery();
			List<Long> seen = new ArrayList<Long>();
			while (res.next()) {
				long handId = res.getLong(1);
				// Rows without a log are skipped, and so are repeats of an id, such as one hand
				// stored for several heroes when no player is given.
				if (res.getString(4) == null || seen.contains(handId)) {
					continue;
				}
				seen.add(handId);
				PokerHand hand = getReplayHand(res.getString(4), game);
				hand.setId((int) handId);
				hand.setBookmark(res.getBoolean(2));
				hand.setCategory(res.getInt(3));
				hand.setEverImported(true);
				gameHands.add(0, hand);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return gameHands;
	}

	public TotalList<PokerHand> getGameHands(PokerGame game) {
		// The total equals the list size, since the list is never paged.
		TotalList<PokerHand> hands = new TotalList<PokerHand>(readHands(game, 0, 0));
		hands.setTotal(hands.size());
		return hands;
	}

	public List<PokerHand> getGameHands(int limit, PokerGame game, int playerId) {
		return readHands(game, playerId, limit);
	}

	/**
	 * A stored hand by its id, with its game, rebuilt from its log as the import stored it: its steps
	 * (an all-in's empty streets too) are already those makeStats made, so it is not run again.
	 */
	public PokerHand getGameHand(int handId, int sessionType, boolean includeReplay, Connection connection) {
		PokerHand hand = null;
		// The caller's connection is used when given and is closed only when this method opened
		// it.
		Connection conn = connection;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			if (connection == null) {
				conn = getConnection("getGameHand");
			}
			pstmt = conn.prepareStatement("SELECT l.LOGS, h.TOURNAMENT_ID, h.PLAYER_ID, h.BOOKMARK, h.CATEGORY FROM tournaments_logs_v2 l JOIN "
					+ hands(true, sessionType) + " h ON h.HAND_ID=l.HAND_ID WHERE l.HAND_ID=? LIMIT 1");
			pstmt.setInt(1, handId);
			res = pstmt.executeQuery();
			if (res.next() && res.getString(1) != null) {
				// The game is read for the hand's own player; if it is gone, a bare game of the
				// same session type stands in, so the log can still be parsed.
				PokerGame game = getGame(res.getInt(2), res.getInt(3), sessionType);
				if (game == null) {
					game = new PokerGame("hand").setSessionType(sessionType);
				}
				hand = getReplayHand(res.getString(1), game);
				hand.setId(handId);
				hand.setSessionId(res.getInt(2));
				hand.setHeroId(res.getInt(3));
				hand.setBookmark(res.getBoolean(4));
				hand.setCategory(res.getInt(5));
				hand.setEverImported(true);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			if (connection == null) {
				DbUtils.closeQuietly(conn);
			}
		}
		return hand;
	}

	/**
	 * The hand ids of a game for the hero or a player, in time order.
	 */
	public TotalList<Integer> getAllGameHandIds(int gameId, int playerId, int moduleID) {
		TotalList<Integer> ids = new TotalList<Integer>();
		for (Object id : selectColumn("getAllGameHandIds", "SELECT h.HAND_ID FROM " + hands(isMine(playerId), moduleID) + " h WHERE h.TOURNAMENT_ID=?"
				+ (playerId > 0 ? " AND h.PLAYER_ID=?" : "") + HandOrder.orderBy("h.", false), playerId > 0 ? new Object[] { gameId, playerId } : new Object[] { gameId })) {
			if (!ids.contains(((Number) id).intValue())) {
				ids.add(((Number) id).intValue());
			}
		}
		ids.setTotal(ids.size());
		return ids;
	}

	/**
	 * The statement of a query on the games of the filter: select, then the session table of the
	 * player, the conditions of the filter, and after them the given SQL (group by, or more
	 * conditions starting with AND), the order and the page.
	 */
	public PreparedStatement makePSTMTForTournaments(Connection conn, String select, String groupby, FilterNode node, String sort, String sortDirection,
			int start, int limit, int repartitionType, int playerId, boolean needsCurrency, boolean live, String origin) throws Exception {
		String where = FilterRepository.getFilterRepository().getWhereGamePlayerId(node, playerId, live).toString();
		// Currency conversion joins the conversion table on the game's currency and the reference
		// currency, then prepends those conditions.
		if (needsCurrency) {
			where = "CURRENCY1=CURRENCY_T AND CURRENCY2=" + SelnolinApplication.getParametersService().getReferenceCurrency().getId() + " AND " + where;
		}
		where = where.trim();
		// The filter text may end with " AND", which is cut off: "A=1 AND" becomes "A=1".
		if (where.endsWith(" AND")) {
			where = where.substring(0, where.length() - 4);
		}
		StringBuilder sql = new StringBuilder(select).append(" FROM ").append(FilterRepository.getFilterRepository().getNameTableTournaments(node, playerId));
		if (needsCurrency) {
			sql.append(", CURRENCY_CONVERSION");
		}
		// An empty filter gives WHERE 1=1, so extra SQL starting with AND still parses: " AND X=1"
		// gives "WHERE 1=1 AND X=1".
		sql.append(where.isEmpty() ? " WHERE 1=1" : " WHERE " + where).append(groupby);
		if (sort != null && !sort.isEmpty()) {
			// The sort expression is pasted as is; the direction becomes DESC only for "DESC" in
			// any case, and ASC otherwise.
			sql.append(" ORDER BY ").append(sort).append("DESC".equalsIgnoreCase(sortDirection) ? " DESC" : " ASC");
		}
		if (limit > 0) {
			// LIMIT offset,count, with a negative start taken as 0.
			sql.append(" LIMIT ").append(Math.max(start, 0)).append(",").append(limit);
		}
		PreparedStatement pstmt = conn.prepareStatement(sql.toString());
		// the dates of the filter, bound in the order setWhereTournaments writes them
		int k = 0;
		// End date before start date, each bound only when above 0, as the filter writes its
		// placeholders.
		long endDate = node.getFilterLong("end_date", 0L);
		long startDate = node.getFilterLong("start_date", 0L);
		if (endDate > 0) {
			pstmt.setTimestamp(++k, new Timestamp(endDate));
		}
		if (startDate > 0) {
			pstmt.setTimestamp(++k, new Timestamp(startDate));
		}
		return pstmt;
	}

	/**
	 * The games of the filter, only their ids: setSimpleGame fills each when it is shown.
	 */
	public TotalList<SimplePokerGame> getGameList(FilterNode node, int playerId, String order, String direction) {
		TotalList<SimplePokerGame> list = new TotalList<SimplePokerGame>();
		boolean hero = isMine(playerId);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("getGameList");
			// Without an order, games come newest first. With an order but a null direction, they
			// come ascending.
			pstmt = makePSTMTForTournaments(conn, "select sql_no_cache UNIQUE_ID, ID_T, PLAYER_ID_T", "", node,
					order == null || order.isEmpty() ? "START_DATE_T" : order, order == null || order.isEmpty() ? "DESC" : direction, -1, -1, 0,
					playerId, false, false, "getGameList");
			res = pstmt.executeQuery();
			while (res.next()) {
				SimplePokerGame game = new SimplePokerGame();
				game.setUniqueId(res.getLong(1));
				game.setId(res.getInt(2));
				game.setHeroId(res.getInt(3));
				// Only ids and module are set here; setSimpleGame fills the rest when a row is
				// shown.
				game.setSessionType(node.getModule());
				game.setModule(node.getModule());
				game.setHeroData(hero);
				list.add(game);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		list.setTotal(list.size());
		return list;
	}

	/**
	 * Fills a game of a list from its row.
	 */
	public void setSimpleGame(SimplePokerGame game) {
		int sessionType = game.getSessionType();
		String table = games(game.isHeroData(), sessionType);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("setSimpleGame");
			// The two subqueries add the game's last hand id and that hand's small blind. The left
			// join on game_levels leaves missing levels as NULL, which getInt reads as 0.
			pstmt = conn.prepareStatement("SELECT t.*, p.PSEUDO, (SELECT MAX(h.HAND_ID) FROM " + hands(game.isHeroData(), sessionType)
					+ " h WHERE h.TOURNAMENT_ID=t.ID_T AND h.PLAYER_ID=t.PLAYER_ID_T) AS LAST_HAND_ID, (SELECT h.SMALLBLIND FROM " + hands(game.isHeroData(), sessionType)
					+ " h WHERE h.TOURNAMENT_ID=t.ID_T AND h.PLAYER_ID=t.PLAYER_ID_T ORDER BY h.HAND_ID DESC LIMIT 1) AS LAST_SMALLBLIND, g.LEVEL_START_G, g.LEVEL_ENTRY_G, g.LEVEL_END_G FROM "
					+ table + " t LEFT JOIN PLAYERS p ON p.ID=t.PLAYER_ID_T LEFT JOIN game_levels g ON g.ID_G=t.ID_T AND g.PLAYER_ID_G=t.PLAYER_ID_T"
					+ " WHERE t.UNIQUE_ID=?");
			pstmt.setLong(1, game.getUniqueId());
			res = pstmt.executeQuery();
			if (res.next()) {
				game.setId(res.getInt("ID_T"));
				game.setTid(res.getLong("TID"));
				game.setRoomType(RoomType.get(res.getInt("SITE_ID_T")));
				game.setName(res.getString("NAME"));
				game.setStartDate(res.getTimestamp("START_DATE_T"), true);
				game.setEndDate(res.getTimestamp("END_DATE_T"));
				game.setNbHands(res.getInt("NBHANDS"));
				game.setCurrency(Currency.get(res.getInt("CURRENCY_T")));
				game.setGameVariant(GameVariant.get(res.getInt("GAME_VARIANT")));
				game.setNbSeats(res.getInt("SEATS"));
				game.setStructureType(res.getInt("STRUCTURE"));
				game.setGameSpecialty(GameSpecialty.get(res.getInt("SPECIAL_TYPE")));
				game.setBuyInWithRake(res.getFloat("BUYIN"));
				game.setRake(res.getFloat("SESSION_RAKE"));
				game.setRebuy(res.getFloat("REBUY"));
				game.setNbRebuys(res.getInt("NBREBUYS"));
				game.setPrizepool(res.getFloat("PRIZEPOOL"));
				game.setNbPlayers(res.getInt("PLAYERS"));
				game.setBbCashGame(res.getFloat("CG_BB"));
				game.setSbCashGame(res.getFloat("LAST_SMALLBLIND"));
				game.setFinish(res.getInt("FINISH"));
				game.setGain(res.getFloat("AMOUNT_WON") + res.getFloat("BOUNTY"));
				game.setTotalBounty(res.getFloat("BOUNTY"));
				game.setAmountGlobal(res.getFloat("AMOUNT_GLOBAL"));
				// Tournaments show the chip net column, cash games the money net.
				game.setNetChips(sessionType == 1 ? res.getFloat("CHIPS_NET") : res.getFloat("AMOUNT_NET"));
				game.setNetChipsEV(res.getFloat("AMOUNT_NET_EV"));
				game.setNetChipsVsHero(res.getFloat("HERO_NET"));
				// Stack in big blinds times the big blind: 25 × 200 gives 5000.
				game.setHeroStartingStack(res.getFloat("BB_START_T") * res.getFloat("BIGBLIND_T"));
				game.setBookmark(res.getBoolean("BOOKMARK_T"));
				game.setCategory(res.getInt("CATEGORY_T"));
				game.setNotes(res.getBoolean("NOTES_T"));
				game.setHeroId(res.getInt("PLAYER_ID_T"));
				game.setPseudoHero(res.getString("PSEUDO") == null ? "" : res.getString("PSEUDO"));
				game.setLastHandId(res.getInt("LAST_HAND_ID"));
				game.setLevelStart(res.getInt("LEVEL_START_G"));
				game.setLevelEntry(res.getInt("LEVEL_ENTRY_G"));
				game.setLevelEnd(res.getInt("LEVEL_END_G"));
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}

	// ===================================================================================
	// UPDATES OF GAMES

	/**
	 * The id of the game, searched by tournament id when not set.
	 */
	private int gameId(PokerGame game) {
		// A game without id is looked up by tournament id, and stays at 0 when not found.
		if (game.getId() <= 0) {
			game.setId(getGameId(game.getRoomType(), game.getTid(), game.getSessionType()));
		}
		return game.getId();
	}

	/**
	 * The PLAYERS id of the hero of the game, searched by pseudo when not set.
	 */
	private static int heroId(PokerGame game) {
		// 0 when the pseudo has no PLAYERS row in the room.
		if (game.getHero().getId() > 0) {
			return game.getHero().getId();
		}
		Object id = selectValue("heroId", "SELECT ID FROM PLAYERS WHERE SITE_ID=? AND PSEUDO=?", game.getRoomType().getId(), game.getHero().getPseudo());
		return id == null ? 0 : ((Number) id).intValue();
	}

	/**
	 * Writes the data shared by all the players of the tournament: name, buy-in, rake, rebuy,
	 * currency, entries, prizepool, type, seats (a cash game's rows keep their own rake); false when
	 * no row was found.
	 */
	public boolean updateTournament(PokerGame game) {
		int id = gameId(game);
		int sessionType = game.getSessionType();
		// Hand rows are given the same currency and limit below, so the filters on both tables
		// stay in step.
		int limit = game.getGameLimitDetails();
		boolean done = false;
		for (boolean hero : new boolean[] { true, false }) {
			// Buy-in and rake are written for tournaments only: a cash game gets buy-in 0 and
			// keeps its rake. MySQL evaluates the SET list left to right, so AMOUNT_GLOBAL uses
			// the new buy-in: 10 with 2 rebuys and no rebuy price gives 30. The result is true if
			// any hero or opponent row was reported changed.
			done |= execute("updateTournament", "UPDATE " + games(hero, sessionType) + " SET NAME=?, BUYIN=?, SESSION_RAKE=IF(?,?,SESSION_RAKE), REBUY=?, CURRENCY_T=?, PLAYERS=?,"
					+ " PLAYERS_GROUP=?, PRIZEPOOL=?, SPECIAL_TYPE=?, STRUCTURE=?, SEATS=?, LIMIT_DETAILS_T=?" + (sessionType == 1 ? ", AMOUNT_GLOBAL=BUYIN+NBREBUYS*IF(REBUY>0,REBUY,BUYIN)" : "")
					+ " WHERE ID_T=?", game.getRealName(), sessionType == 1 ? game.getBuyInWithRake() : 0f, sessionType == 1, game.getRake(), game.getRebuy(),
					game.getCurrency().getId(), game.getNbPlayers(), SelnolinUtils.getEntriesCategoryOf(game.getNbPlayers()), game.getPrizepool(),
					game.getGameSpecialty().getId(), game.getGameStructure().getId(), game.getNbSeats(), limit, id) > 0;
			execute("updateTournament", "UPDATE " + hands(hero, sessionType) + " SET CURRENCY=?, LIMIT_DETAILS=? WHERE TOURNAMENT_ID=?", game.getCurrency().getId(), limit, id);
		}
		return done;
	}

	/**
	 * Writes the result of the hero of the game: finish, amount won, ticket, rebuys, bounty and what
	 * he spent; false when his row was not found.
	 */
	public boolean updateTournamentSummaries(PokerGame game) {
		if (game.getHero() == null) {
			return false;
		}
		int id = gameId(game);
		PokerPlayer player = game.getHero();
		int finish = player.getFinish();
		// The larger of the raw gain and the amount won is written, and likewise for bounty.
		float won = Math.max(player.getRawGain(), player.getAmountWon());
		float bounty = Math.max(player.getTotalBounty(), game.getAmountKO());
		boolean done = false;
		for (boolean hero : new boolean[] { true, false }) {
			// AMOUNT_NET uses the BOUNTY column just set earlier in the same statement: won 50,
			// bounty 10, spent 22 gives 38, and AMOUNT_NET_EV then copies it. Players and
			// prizepool change only when above 0. PROBLEM flags a tournament with a negative gain
			// or buy-in, or no finish.
			done |= execute("updateTournamentSummaries", "UPDATE " + games(hero, game.getSessionType()) + " SET FINISH=?, FINISH_GROUP=?, FINISH_CATEGORY=?,"
					+ " AMOUNT_WON=?, TICKET=?, NBREBUYS=?, BOUNTY=IF(?>0,?,BOUNTY), AMOUNT_GLOBAL=?, PLAYERS=IF(?>0,?,PLAYERS), PRIZEPOOL=IF(?>0,?,PRIZEPOOL),"
					+ " PROBLEM=?, AMOUNT_NET=?+BOUNTY-?, AMOUNT_NET_EV=AMOUNT_NET WHERE ID_T=? AND PLAYER_ID_T=?", finish, SelnolinUtils.getFinishGroup(finish),
					SelnolinUtils.getFinishCategory(finish, game.getNbPlayers()), won, player.getTicket(), player.getNbRebuys(), bounty, bounty,
					player.getAmountSpent(game), game.getNbPlayers(), game.getNbPlayers(), game.getPrizepool(), game.getPrizepool(),
					game.getSessionType() == 1 && (won < 0 || game.getBuyInWithRake() < 0 || finish <= 0), won, player.getAmountSpent(game), id,
					heroId(game)) > 0;
		}
		return done;
	}

	/**
	 * Keeps an edit of the user in MODIFS_USER, so that it is not lost; mask null for all the fields.
	 */
	private static void recordUserModification(int sessionType, long tid, String pseudo, RoomType room, float buyIn, float rake, float gain, float bounty,
			float rebuy, int players, int place, int nbRebuys, Currency currency, int specialty, int structure, String name, Integer mask) {
		// One value array serves both statements, whose columns come in the same order, ending
		// with the three keys: tournament id, pseudo and room.
		Object[] values = { sessionType, buyIn, rake, gain, bounty, rebuy, players, place, nbRebuys, currency.getId(), specialty, structure, name, mask, tid,
				pseudo, room.getId() };
		// The row is inserted only when the update reports exactly 0 rows; an error returns -1 and
		// inserts nothing.
		if (execute("recordUserModification", "UPDATE MODIFS_USER SET SESSION_TYPE=?, BUYIN=?, RAKE=?, GAIN=?, BOUNTY=?, REBUY_AMOUNT=?, PLAYERS=?, PLACE=?,"
				+ " NB_REBUYS=?, CURRENCY=?, SPECIAL_TYPE=?, STRUCTURE=?, NAME=?, MODIFIED_FIELDS=? WHERE TOURNAMENT_ID=? AND PSEUDO=? AND SID=?", values) == 0) {
			execute("recordUserModification", "INSERT INTO MODIFS_USER (SESSION_TYPE, BUYIN, RAKE, GAIN, BOUNTY, REBUY_AMOUNT, PLAYERS, PLACE, NB_REBUYS, CURRENCY,"
					+ " SPECIAL_TYPE, STRUCTURE, NAME, MODIFIED_FIELDS, TOURNAMENT_ID, PSEUDO, SID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values);
		}
	}

	private static void updateDates(PokerGame game) {
		// Both tables get the game's dates, so hero and opponent rows stay in step.
		for (boolean hero : new boolean[] { true, false }) {
			execute("updateDates", "UPDATE " + games(hero, game.getSessionType()) + " SET START_DATE_T=?, END_DATE_T=? WHERE ID_T=?", game.getStartDate(),
					game.getEndDate(), game.getId());
		}
	}

	/**
	 * Saves a tournament the user edited.
	 */
	public void updateTournamentProblems(PokerGame game, boolean newDate) {
		// The summaries run after the game data, so their AMOUNT_GLOBAL, set to what the hero
		// spent, is the value that stays.
		updateTournament(game);
		updateTournamentSummaries(game);
		if (newDate) {
			updateDates(game);
		}
		PokerPlayer hero = game.getHero();
		recordUserModification(1, game.getTid(), hero.getPseudo(), game.getRoomType(), game.getBuyInWithRake(), game.getRake(), hero.getRawGain(),
				hero.getTotalBounty(), game.getRebuy(), game.getNbPlayers(), hero.getFinish(), hero.getNbRebuys(), game.getCurrency(),
				game.getGameSpecialty().getId(), game.getGameStructure().getId(), game.getRealName(), null);
	}

	/**
	 * Saves the fields the user edited on several tournaments, as told by their modified fields.
	 */
	public void updateTournamentProblems(List<SimplePokerGame> sessions) {
		for (SimplePokerGame session : sessions) {
			// Each edited game is read again; a game no longer stored is skipped.
			PokerGame game = getGame(session.getId(), session.getHeroId(), 1);
			if (game == null) {
				continue;
			}
			int mask = session.getModifiedFields();
			PokerPlayer hero = game.getHero();
			// Only the fields flagged in the mask are applied; the seat count is taken whenever it
			// is above 0.
			if ((mask & SimplePokerGame.MODIFIED_BUYIN) != 0) game.setBuyInWithRake(session.getBuyInWithRake());
			if ((mask & SimplePokerGame.MODIFIED_CURRENCY) != 0) game.setCurrency(session.getCurrency());
			if ((mask & SimplePokerGame.MODIFIED_RAKE) != 0) game.setRake(session.getRake());
			if ((mask & SimplePokerGame.MODIFIED_GAIN) != 0) hero.setRawGain(session.getGain());
			if ((mask & SimplePokerGame.MODIFIED_REBUY_AMOUNT) != 0) game.setRebuy(session.getRebuy());
			if ((mask & SimplePokerGame.MODIFIED_NB_REBUYS) != 0) hero.setNbRebuys(session.getNbRebuys());
			if ((mask & SimplePokerGame.MODIFIED_PLAYERS) != 0) game.setNbPlayers(session.getNbPlayers());
			if ((mask & SimplePokerGame.MODIFIED_PLACE) != 0) hero.setFinish(session.getFinish());
			if ((mask & SimplePokerGame.MODIFIED_NAME) != 0) game.setName(session.getName());
			if ((mask & SimplePokerGame.MODIFIED_SPECIALTY) != 0) game.setGameSpecialty(session.getGameSpecialty());
			if ((mask & SimplePokerGame.MODIFIED_STRUCTURE) != 0) game.setGameStructure(GameStructure.get(session.getStructureType()));
			if ((mask & SimplePokerGame.MODIFIED_PRIZEPOOL) != 0) game.setPrizepool(session.getPrizepool());
			if (session.getNbSeats() > 0) game.setNbSeats(session.getNbSeats());
			// Setting the amount won equal to the raw gain makes the max in
			// updateTournamentSummaries write the edited gain, even when it is lower than before.
			hero.setAmountWon(hero.getRawGain());
			updateTournament(game);
			updateTournamentSummaries(game);
			recordUserModification(1, game.getTid(), hero.getPseudo(), game.getRoomType(), game.getBuyInWithRake(), game.getRake(), hero.getRawGain(),
					hero.getTotalBounty(), game.getRebuy(), game.getNbPlayers(), hero.getFinish(), hero.getNbRebuys(), game.getCurrency(),
					game.getGameSpecialty().getId(), game.getGameStructure().getId(), game.getRealName(), mask);
		}
	}

	/**
	 * Saves a cash game the user edited: name, type, currency and dates.
	 */
	public void updateCashgameProblems(PokerGame game, boolean newDate) {
		updateTournament(game);
		if (newDate) {
			updateDates(game);
		}
		// A cash game records no money fields, so all of them are 0.
		recordUserModification(2, game.getTid(), game.getHero().getPseudo(), game.getRoomType(), 0, 0, 0, 0, 0, 0, 0, 0, game.getCurrency(),
				game.getGameSpecialty().getId(), game.getGameStructure().getId(), game.getRealName(), null);
	}

	public void updateCashgameProblems(List<SimplePokerGame> sessions) {
		for (SimplePokerGame session : sessions) {
			PokerGame game = getGame(session.getId(), session.getHeroId(), 2);
			if (game == null) {
				continue;
			}
			int mask = session.getModifiedFields();
			if ((mask & SimplePokerGame.MODIFIED_CURRENCY) != 0) game.setCurrency(session.getCurrency());
			if ((mask & SimplePokerGame.MODIFIED_NAME) != 0) game.setName(session.getName());
			if ((mask & SimplePokerGame.MODIFIED_SPECIALTY) != 0) game.setGameSpecialty(session.getGameSpecialty());
			if (session.getNbSeats() > 0) game.setNbSeats(session.getNbSeats());
			updateTournament(game);
			recordUserModification(2, game.getTid(), game.getHero().getPseudo(), game.getRoomType(), 0, 0, 0, 0, 0, 0, 0, 0, game.getCurrency(),
					game.getGameSpecialty().getId(), game.getGameStructure().getId(), game.getRealName(), mask);
		}
	}

	public void saveGameNameFromHUD(PokerGame game, String gameName) {
		int id = gameId(game);
		for (boolean hero : new boolean[] { true, false }) {
			// Renames every row of the game, hero and opponents.
			execute("saveGameNameFromHUD", "UPDATE " + games(hero, game.getSessionType()) + " SET NAME=? WHERE ID_T=?", gameName, id);
		}
	}

	/**
	 * Writes again the finish groups and categories of the rows of the game.
	 */
	public void updateFinishGroupsInDB(PokerGame game) {
		int id = gameId(game);
		for (boolean hero : new boolean[] { true, false }) {
			String table = games(hero, game.getSessionType());
			// each row as "UNIQUE_ID FINISH PLAYERS"
			for (Object row : selectColumn("updateFinishGroupsInDB", "SELECT CONCAT(UNIQUE_ID,' ',FINISH,' ',PLAYERS) FROM " + table + " WHERE ID_T=?", id)) {
				// Each value comes as one string, "UNIQUE_ID FINISH PLAYERS", such as "123 4 90",
				// split on spaces into the row key and the two numbers.
				String[] values = row.toString().split(" ");
				int finish = Integer.parseInt(values[1]);
				int players = Integer.parseInt(values[2]);
				execute("updateFinishGroupsInDB", "UPDATE " + table + " SET FINISH_GROUP=?, FINISH_CATEGORY=?, PLAYERS_GROUP=? WHERE UNIQUE_ID=?",
						SelnolinUtils.getFinishGroup(finish), SelnolinUtils.getFinishCategory(finish, players), SelnolinUtils.getEntriesCategoryOf(players),
						Long.parseLong(values[0]));
			}
		}
	}

	public void bookmark(PokerGame game) {
		// Only the hero rows carry the bookmark.
		execute("bookmark", "UPDATE " + games(true, game.getSessionType()) + " SET BOOKMARK_T=? WHERE ID_T=?", game.isBookmark(), gameId(game));
	}

	public int getGameCategory(PokerGame game) {
		Object category = selectValue("getGameCategory", "SELECT CATEGORY_T FROM " + games(true, game.getSessionType()) + " WHERE ID_T=? LIMIT 1", gameId(game));
		// -1 when the game has no hero row.
		return category == null ? -1 : ((Number) category).intValue();
	}

	public int updateCategory(PokerGame game, int category) {
		execute("updateCategory", "UPDATE " + games(true, game.getSessionType()) + " SET CATEGORY_T=? WHERE ID_T=?", category, gameId(game));
		game.setCategory(category);
		return category;
	}

	public int updateGameCategory(SimplePokerGame game, int category) {
		execute("updateGameCategory", "UPDATE " + games(true, game.getSessionType()) + " SET CATEGORY_T=? WHERE ID_T=?", category, game.getId());
		game.setCategory(category);
		return category;
	}

	/**
	 * The notes of a game, kept under its id for a tournament and under the opposite for a cash game.
	 */
	private static void noteGame(int gameId, int sessionType, String notes) {
		// Cash game notes use the negated id, so tournament 57 and cash game 57 do not clash: the
		// cash one is stored under -57. The old notes are always deleted; empty notes only clear
		// the flag.
		int sessionId = sessionType == 2 ? -gameId : gameId;
		execute("noteGame", "UPDATE " + games(true, sessionType) + " SET NOTES_T=? WHERE ID_T=?", !notes.isEmpty(), gameId);
		execute("noteGame", "DELETE FROM sessions_notes WHERE SESSION_ID=?", sessionId);
		if (!notes.isEmpty()) {
			execute("noteGame", "INSERT INTO sessions_notes (SESSION_ID, NOTES) VALUES (?,?)", sessionId, notes);
		}
	}

	public void noteGame(PokerGame game, String notes) {
		noteGame(gameId(game), game.getSessionType(), notes);
		game.setNotes(!notes.isEmpty());
	}

	public void noteGame(SimplePokerGame game, String notes) {
		noteGame(game.getId(), game.getSessionType(), notes);
		game.setNotes(!notes.isEmpty());
	}

	public String getGameNotes(int sessionId, int moduleID) {
		Object notes = selectValue("getGameNotes", "SELECT NOTES FROM sessions_notes WHERE SESSION_ID=?", moduleID == 2 ? -sessionId : sessionId);
		return notes == null ? "" : notes.toString();
	}

	public void recentViewGame(int recentGameId, int moduleID) {
		execute("recentViewGame", "UPDATE " + games(true, moduleID) + " SET VIEW_DATE_T=NOW() WHERE ID_T=?", recentGameId);
	}

	/**
	 * Deletes the games with their hands, each hand through the hand repository.
	 */
	public void deleteGames(List<SimplePokerGame> gamesToDelete, int gameType, boolean showDialog) {
		for (SimplePokerGame game : gamesToDelete) {
			// The opponents are read before their rows are deleted, so their hand counters can be
			// recomputed afterwards.
			List<Object> opponents = selectColumn("deleteGames", "SELECT DISTINCT PLAYER_ID_T FROM " + games(false, gameType) + " WHERE ID_T=?", game.getId());
			// Hand ids come from both tables, each deleted once through the hand repository.
			for (Object handId : selectColumn("deleteGames", "SELECT DISTINCT HAND_ID FROM " + hands(true, gameType) + " WHERE TOURNAMENT_ID=?"
					+ " UNION SELECT DISTINCT HAND_ID FROM " + hands(false, gameType) + " WHERE TOURNAMENT_ID=?", game.getId(), game.getId())) {
				com.selnolin.x3.common.poker.SimplePokerHand hand = new com.selnolin.x3.common.poker.SimplePokerHand();
				hand.setId(((Number) handId).intValue());
				hand.setSessionType(gameType);
				hand.setTournamentId(game.getId());
				SelnolinApplication.getHandRepository().deleteHand(hand, false);
			}
			for (boolean hero : new boolean[] { true, false }) {
				execute("deleteGames", "DELETE FROM " + games(hero, gameType) + " WHERE ID_T=?", game.getId());
			}
			// Notes are deleted under the same key noteGame uses, negated for cash games.
			execute("deleteGames", "DELETE FROM sessions_notes WHERE SESSION_ID=?", gameType == 2 ? -game.getId() : game.getId());
			execute("deleteGames", "DELETE FROM game_levels WHERE ID_G=?", game.getId());
			execute("deleteGames", "DELETE FROM game_space_ko WHERE ID_S=?", game.getId());
			Connection conn = null;
			try {
				conn = getConnection("deleteGames");
				// Recounted after the deletes, so the removed game's hands no longer count.
				updatePlayerHandCounters(conn, opponents, gameType);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn);
			}
			SelnolinUtils.info("deleteGames: game " + game.getId() + " deleted");
		}
		if (showDialog) {
			SelnolinApplication.getGuiService().reloadData();
		}
	}

	// ===================================================================================
	// KNOCK-OUTS

	/**
	 * Records that the player won a bounty on the one he knocked out (against) in the hand.
	 */
	public void addKO(PokerGame game, PokerHand hand, String pseudo, String against, float amount) {
		// INSERT IGNORE skips a row that clashes with an existing key without failing. A null hand
		// gives hand number 0, and a null victim gives an empty name.
		execute("addKO", "INSERT IGNORE INTO tournaments_ko (SID, TID, HAND_NUM, PSEUDO, AGAINST, AMOUNT) VALUES (?,?,?,?,?,?)", game.getRoomType().getId(),
				game.getTid(), hand == null ? 0L : hand.getHandNum(), pseudo, against == null ? "" : against, amount);
	}

	/**
	 * The bounties the player was credited in the tournament, his own head excepted.
	 */
	public float getKnockOutsCredited(PokerGame game, String pseudo) {
		// Knock-outs against the player himself (his own head, from setOwnHead) are left out; no
		// rows gives 0.
		Object sum = selectValue("getKnockOutsCredited", "SELECT SUM(AMOUNT) FROM tournaments_ko WHERE SID=? AND TID=? AND PSEUDO=? AND AGAINST<>PSEUDO",
				game.getRoomType().getId(), game.getTid(), pseudo);
		return sum == null ? 0 : ((Number) sum).floatValue();
	}

	/**
	 * Records the bounty the winner takes on his own head, as a knock-out against himself.
	 */
	public void setOwnHead(PokerGame game, PokerHand hand, String pseudo, float head) {
		// The old own-head row is deleted first, so calling it again replaces the amount instead
		// of adding to it.
		execute("setOwnHead", "DELETE FROM tournaments_ko WHERE SID=? AND TID=? AND PSEUDO=? AND AGAINST=PSEUDO", game.getRoomType().getId(), game.getTid(), pseudo);
		addKO(game, hand, pseudo, pseudo, head);
	}

	/**
	 * Writes in BOUNTY the sum of the knock-outs of each player of the tournament.
	 */
	public void updateBountys(PokerGame game) {
		int id = gameId(game);
		for (boolean hero : new boolean[] { true, false }) {
			// Tournament tables only. The inner join leaves a player without knock-out rows with
			// his current BOUNTY.
			execute("updateBountys", "UPDATE " + games(hero, 1) + " t JOIN PLAYERS p ON p.ID=t.PLAYER_ID_T JOIN (SELECT PSEUDO, SUM(AMOUNT) AS BOUNTIES"
					+ " FROM tournaments_ko WHERE SID=? AND TID=? GROUP BY PSEUDO) k ON k.PSEUDO=p.PSEUDO SET t.BOUNTY=k.BOUNTIES WHERE t.ID_T=?",
					game.getRoomType().getId(), game.getTid(), id);
		}
	}

	/**
	 * Reads the space KO draws of the hands of the game, then sums them.
	 */
	public void updateSpaceKo(int gameId) {
		Connection conn = null;
		try {
			conn = getConnection("updateSpaceKo");
			List<Long> ids = Collections.singletonList((long) gameId);
			// The draws are read from the logs first, then summed into the game.
			SpaceKo.fillFromLogs(conn, ids, true);
			SpaceKo.update(conn, ids);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	// ===================================================================================
	// TOTALS OF A GAME FROM ITS HANDS

	/**
	 * Runs an update on the given connection, or on a connection of its own when it is null.
	 */
	private static void update(Connection conn, String description, String sql, Object... values) {
		// Without a connection, the update opens its own; with one, an error is logged instead of
		// going up.
		if (conn == null) {
			execute(description, sql, values);
			return;
		}
		try {
			execute(conn, sql, values);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Writes in LAST_HAND_PERCENTAGE the percentage of each player of the game in his last hand.
	 */
	public void updateGameLastHandPercentages(long gameId, int sessionType, Connection conn) {
		for (boolean hero : new boolean[] { true, false }) {
			// The newest hand of each player comes first, so LIMIT 1 takes his last percentage,
			// rounded; a player with no hands gets 0.
			update(conn, "updateGameLastHandPercentages", "UPDATE " + games(hero, sessionType) + " t SET LAST_HAND_PERCENTAGE=COALESCE((SELECT ROUND(h.PERCENTAGE) FROM "
					+ hands(hero, sessionType) + " h WHERE h.TOURNAMENT_ID=t.ID_T AND h.PLAYER_ID=t.PLAYER_ID_T" + HandOrder.orderBy("h.", true) + " LIMIT 1),0)"
					+ " WHERE t.ID_T=?", gameId);
		}
	}

	/**
	 * Writes in BB_START_T and BIGBLIND_T the stack in big blinds and the big blind of each player
	 * of the game in his first hand.
	 */
	public void updateGameStartingStack(long gameId, int sessionType, Connection conn) {
		for (boolean hero : new boolean[] { true, false }) {
			// The oldest hand comes first, so LIMIT 1 takes his first stack and blind; a player
			// with no hands gets 0.
			String first = " FROM " + hands(hero, sessionType) + " h WHERE h.TOURNAMENT_ID=t.ID_T AND h.PLAYER_ID=t.PLAYER_ID_T" + HandOrder.orderBy("h.", false) + " LIMIT 1";
			update(conn, "updateGameStartingStack", "UPDATE " + games(hero, sessionType) + " t SET BB_START_T=COALESCE((SELECT h.BB_START" + first
					+ "),0), BIGBLIND_T=COALESCE((SELECT h.BIGBLIND" + first + "),0) WHERE t.ID_T=?", gameId);
		}
	}

	public void updateGameLevels(long gameId) {
		Connection conn = null;
		try {
			conn = getConnection("updateGameLevels");
			GameLevels.update(conn, Collections.singletonList(gameId));
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * Counts again the hands and the dates of the rows of a game, and the nets of a cash game, after
	 * a hand was deleted.
	 */
	public void updateGameSummaries(int gameId, int sessionType) {
		// Nets are rebuilt from big blinds as in saveGameRows. With no hand left, the dates stay
		// as they were while the counts and cash nets become 0.
		String unit = "IF(h.BIGBLIND>h.ANTE,h.BIGBLIND,h.ANTE)";
		for (boolean hero : new boolean[] { true, false }) {
			String from = " FROM " + hands(hero, sessionType) + " h WHERE h.TOURNAMENT_ID=t.ID_T AND h.PLAYER_ID=t.PLAYER_ID_T";
			execute("updateGameSummaries", "UPDATE " + games(hero, sessionType) + " t SET NBHANDS=(SELECT COUNT(*)" + from + "), START_DATE_T=COALESCE((SELECT MIN(h.START_DATE)"
					+ from + "),START_DATE_T), END_DATE_T=COALESCE((SELECT MAX(h.START_DATE) + INTERVAL 1 MINUTE" + from + "),END_DATE_T)"
					+ (sessionType == 2 ? ", AMOUNT_NET=COALESCE((SELECT SUM(h.BB_WON*" + unit + ")" + from + "),0), AMOUNT_NET_EV=COALESCE((SELECT SUM(h.BB_WON_EV*"
							+ unit + ")" + from + "),0), HERO_NET=COALESCE((SELECT SUM(h.BB_WON_HERO*" + unit + ")" + from + "),0), SESSION_RAKE=COALESCE((SELECT SUM(h.RAKE*"
							+ unit + ")" + from + "),0)" : "")
					+ " WHERE t.ID_T=?", gameId);
		}
		// Tournament chip nets come from ChipsNet instead.
		if (sessionType == 1) {
			Connection conn = null;
			try {
				conn = getConnection("updateGameSummaries");
				ChipsNet.update(conn, Collections.singletonList((long) gameId));
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn);
			}
		}
	}

	/**
	 * Counts again the hands against the hero of the opponents of the game, by money kind, in
	 * PLAYERS.NBHANDS_O{type}_*_P.
	 */
	public void updatePlayerHandCounters(Connection conn, int gameId, int type) {
		try {
			updatePlayerHandCounters(conn, selectColumn(conn, "SELECT DISTINCT PLAYER_ID_T FROM " + games(false, type) + " WHERE ID_T=?", gameId), type);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	private static void updatePlayerHandCounters(Connection conn, List<Object> playerIds, int type) throws Exception {
		for (Object playerId : playerIds) {
			// Sums NBHANDS of the player's opponent rows by currency: 1 or more counts as cash, 0
			// as FPP, below 0 as play. Rows of 300 and 200 hands at currency 1 give
			// NBHANDS_O2_CASH_P = 500 for type 2.
			execute(conn, "UPDATE PLAYERS p SET NBHANDS_O" + type + "_CASH_P=(SELECT COALESCE(SUM(NBHANDS),0) FROM " + games(false, type)
					+ " WHERE PLAYER_ID_T=p.ID AND CURRENCY_T>=1), NBHANDS_O" + type + "_FPP_P=(SELECT COALESCE(SUM(NBHANDS),0) FROM " + games(false, type)
					+ " WHERE PLAYER_ID_T=p.ID AND CURRENCY_T=0), NBHANDS_O" + type + "_PLAY_P=(SELECT COALESCE(SUM(NBHANDS),0) FROM " + games(false, type)
					+ " WHERE PLAYER_ID_T=p.ID AND CURRENCY_T<0) WHERE p.ID=?", playerId);
		}
	}

	// ===================================================================================
	// MODELS, RESULTS AND EVOLUTION OF THE GAMES

	/**
	 * A model node of the games tab, offered (state 1) until the user made it a filter.
	 */
	private static FilterNode model(List<FilterNode> models, int id, int moduleID, String name, String filters, String key, boolean available) {
		FilterNode node = new FilterNode(id, 2, moduleID, name, filters);
		node.setKeyModel("filter_auto.sessions." + moduleID + "." + key);
		// Offered only when available and not yet used: a model is in use once a property exists
		// under its key, such as filter_auto.sessions.1.month.
		node.setModelState(available && !SelnolinApplication.getParametersService().propertyExists(node.getKeyModel()) ? 1 : 0);
		models.add(node);
		return node;
	}

	/**
	 * The filter models of the games of the module: periods, Sunday, limits; the data dependent ones
	 * are offered only when games match them.
	 */
	public List<FilterNode> getModels(int moduleID) {
		List<FilterNode> models = new ArrayList<FilterNode>();
		boolean sunday = false;
		boolean notSunday = false;
		boolean[] limits = new boolean[4];
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("getModels");
			// Only games with currency above 0 are scanned. DAYOFWEEK returns 1 for Sunday in
			// MySQL.
			pstmt = conn.prepareStatement("SELECT DAYOFWEEK(START_DATE_T), LIMIT_DETAILS_T FROM " + games(true, moduleID)
					+ " WHERE CURRENCY_T>0 GROUP BY DAYOFWEEK(START_DATE_T), LIMIT_DETAILS_T");
			res = pstmt.executeQuery();
			while (res.next()) {
				sunday |= res.getInt(1) == 1;
				notSunday |= res.getInt(1) != 1;
				int limit = res.getInt(2);
				// Limit levels fall into four groups: up to 3 micro, 4 to 5 low, 6 to 8 medium,
				// above high; a level of 7 enables the medium model.
				limits[limit <= 3 ? 0 : limit <= 5 ? 1 : limit <= 8 ? 2 : 3] = true;
			}
			String kind = moduleID == 1 ? "tournament" : "cashgame";
			model(models, 1, moduleID, I18NManager.getMessage("i18n_node.last_24"), "period=3\n", "24", true);
			model(models, 2, moduleID, I18NManager.getMessage("i18n_node.this_month"), "period=11\n", "month", true);
			model(models, 3, moduleID, I18NManager.getMessage("i18n_node.this_year"), "period=23\n", "year", true);
			// The Sunday model is offered only when there are both Sunday and other games, since
			// otherwise it would show everything or nothing.
			model(models, 6, moduleID, I18NManager.getMessage("filtername.sessions.tournament.sunday"), "day_of_week=1\n", "sunday", sunday && notSunday);
			// An empty node sits between the period models and the limit models.
			models.add(new FilterNode());
			model(models, 10, moduleID, I18NManager.getMessage("filtername.hands." + kind + ".micro"), "limit_max=3\n", "micro", limits[0]);
			model(models, 11, moduleID, I18NManager.getMessage("filtername.hands." + kind + ".low"), "limit_min=3\nlimit_max=5\n", "low", limits[1]);
			model(models, 12, moduleID, I18NManager.getMessage("filtername.hands." + kind + ".medium"), "limit_min=5\nlimit_max=8\n", "medium", limits[2]);
			model(models, 13, moduleID, I18NManager.getMessage("filtername.hands." + kind + ".high"), "limit_min=8\n", "high", limits[3]);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return models;
	}

	/**
	 * The SQL value the games are grouped by for a group-by of the results tab.
	 */
	private static String groupBySql(int repartitionType) {
		// Dates are shifted by the user's day start. The +0 turns formatted text into numbers, so
		// groups sort numerically; -2 uses the ISO year and week.
		String date = SelnolinApplication.getParametersService().getDayStartColumn("START_DATE_T");
		switch (repartitionType) {
		case -1: return "DATE_FORMAT(" + date + ",'%Y%m%d')+0";
		case -2: return "DATE_FORMAT(" + date + ",'%x%v')+0";
		case -3: return "DATE_FORMAT(" + date + ",'%Y%m')+0";
		case -4: return "YEAR(" + date + ")";
		case 21: return "SEATS";
		case 22: return "STRUCTURE";
		case 25: return "FINISH_GROUP";
		case 26: return "PLAYERS_GROUP";
		case 29: return "PLAYER_ID_T";
		// Hours 5–10 give 1, 11–16 give 2, 17–22 give 3, and any other hour gives 4, so 23h falls
		// in group 4.
		case 30: return "(CASE WHEN HOUR(START_DATE_T) BETWEEN 5 AND 10 THEN 1 WHEN HOUR(START_DATE_T) BETWEEN 11 AND 16 THEN 2"
				+ " WHEN HOUR(START_DATE_T) BETWEEN 17 AND 22 THEN 3 ELSE 4 END)";
		case 31: return "HOUR(START_DATE_T)";
		case 32: return "DAYOFWEEK(" + date + ")";
		case 36: return "CATEGORY_T";
		case 38: return "PRIZEPOOL";
		// Rounds to tens: 47 gives 50.
		case 39: return "ROUND(LAST_HAND_PERCENTAGE/10)*10";
		case 40: return "SPECIAL_TYPE";
		case 42: return "FINISH_CATEGORY";
		case 43: return "SITE_ID_T";
		case 44: return "COALESCE((SELECT a.ALIAS_ID FROM aliases_ids a WHERE a.PLAYER_ID=PLAYER_ID_T LIMIT 1),0)";
		// Prizepool over buy-in to two decimals for the special types listed; any other game falls
		// in group 0.
		case 46: return "IF(SPECIAL_TYPE IN (12,20,23) AND BUYIN>0 AND PRIZEPOOL>0,ROUND(PRIZEPOOL/BUYIN,2),0)";
		case 50: return "ROUND(BIGBLIND_T*100)";
		case 51: return "ROUND(BB_START_T*BIGBLIND_T)";
		case 53: return GAME_LEVEL_START;
		case 54: return GAME_LEVEL_ENTRY;
		case 55: return GAME_LEVEL_END;
		// Any other value groups by limit level.
		default: return "LIMIT_DETAILS_T";
		}
	}

	/**
	 * The results of the games of the filter grouped by a group-by of the results tab, the totals
	 * first.
	 */
	private List<GameResult> getResults(int sessionType, int repartitionType, FilterNode node, int playerId, boolean live) {
		List<GameResult> results = new ArrayList<GameResult>();
		// The total comes first and gathers every group.
		GameResult total = new GameResult(0, "", repartitionType, new float[0]);
		results.add(total);
		// A tournament nets gain plus bounty less its cost, and its EV net equals its net; each is
		// converted to the reference currency.
		String net = sessionType == 1 ? "(AMOUNT_WON+BOUNTY-AMOUNT_GLOBAL)*CONVERSION" : "AMOUNT_NET*CONVERSION";
		String netEv = sessionType == 1 ? net : "AMOUNT_NET_EV*CONVERSION";
		String select = "select sql_no_cache " + groupBySql(repartitionType) + " AS GROUP_VALUE, COUNT(*), SUM(NBHANDS),"
				+ " SUM(TIMESTAMPDIFF(MINUTE,START_DATE_T,END_DATE_T)), SUM(" + net + "), SUM(" + netEv + "), SUM(HERO_NET*CONVERSION),"
				+ " SUM(SESSION_RAKE*CONVERSION), SUM(AMOUNT_GLOBAL*CONVERSION), SUM(AMOUNT_WON>0), SUM(NBREBUYS), SUM(CHIPS_NET), SUM(PLAYERS), SUM(PLAYERS>0)";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("getResults");
			// Groups come in ascending order of their value, with currency conversion joined in.
			pstmt = makePSTMTForTournaments(conn, select, " GROUP BY GROUP_VALUE", node, "GROUP_VALUE", "ASC", -1, -1, repartitionType, playerId, true, live,
					"getResults");
			res = pstmt.executeQuery();
			while (res.next()) {
				GameResult result = new GameResult(res.getFloat(1), "", repartitionType, new float[] { res.getFloat(1) });
				result.setFilterValue(res.getInt(1));
				results.add(result);
				// Each row is added both to its own group and to the total.
				for (GameResult sum : new GameResult[] { result, total }) {
					sum.addNbSessions(res.getInt(2));
					sum.addNbHands(res.getInt(3));
					sum.addNbMinutes(res.getInt(4));
					sum.addNet(res.getFloat(5));
					sum.addNetEv(res.getFloat(6));
					sum.addNetVsHero(res.getFloat(7));
					sum.addRake(res.getFloat(8));
					// The same rake goes into the rake and into the costed rake.
					sum.addRakeCosted(res.getFloat(8));
					sum.addBuyIn(res.getFloat(9));
					sum.addNbInTheMoney(res.getInt(10));
					sum.addNbRebuys(res.getInt(11));
					sum.addEvChips(res.getFloat(12));
					sum.addNbPlayers(res.getInt(13));
					sum.addNbSessionsWithPlayers(res.getInt(14));
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return results;
	}

	public List<GameResult> getResultsTournament(int repartitionType, FilterNode node, int playerId, boolean live) {
		return getResults(1, repartitionType, node, playerId, live);
	}

	public List<GameResult> getResultsCashgame(int repartitionType, FilterNode node, int playerId, boolean live) {
		return getResults(2, repartitionType, node, playerId, live);
	}

	public List<GameResult> getResultsTournamentPeriod(FilterNode node, int repartitionType, int playerId) {
		return getResults(1, repartitionType, node, playerId, false);
	}

	public List<GameResult> getResultsCashGamePeriod(FilterNode node, int repartitionType, int playerId) {
		return getResults(2, repartitionType, node, playerId, false);
	}

	public List<GameResult> getResultsTournamentPlayer(FilterNode node, int playerId) {
		return getResults(1, 29, node, playerId, false);
	}

	public List<GameResult> getResultsCashGamePlayer(FilterNode node, int playerId) {
		return getResults(2, 29, node, playerId, false);
	}

	public List<GameResult> getResultsTournamentAlias(FilterNode node, int playerId) {
		return getResults(1, 44, node, playerId, false);
	}

	public List<GameResult> getResultsCashGameAlias(FilterNode node, int playerId) {
		return getResults(2, 44, node, playerId, false);
	}

	public List<GameResult> getResultsTournamentPrizepool(FilterNode node, int playerId) {
		return getResults(1, 38, node, playerId, false);
	}

	public List<GameResult> getResultsTournamentSpinX(FilterNode node, int playerId) {
		return getResults(1, 46, node, playerId, false);
	}

	/**
	 * The number of games of the filter.
	 */
	public int getNbGames(FilterNode node, int playerId, boolean onlyResult) {
		int nb = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("getNbGames");
			// No sort and no page, so one COUNT(*) row comes back.
			pstmt = makePSTMTForTournaments(conn, "select sql_no_cache COUNT(*)", "", node, "", "", -1, -1, 0, playerId, false, false, "getNbGames");
			res = pstmt.executeQuery();
			if (res.next()) {
				nb = res.getInt(1);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return nb;
	}

	/**
	 * The results of the games of the filter in time order for the evolution graph, one point per
	 * game (group-by 8) or per period (2 to 7).
	 */
	public EvolutionResult getEvolutionResult(int moduleID, FilterNode filterNode, int playerId, int selectedGroupBy) {
		// Tournaments draw four stats; cash games draw three, plus the vs-hero net when the player
		// is an opponent.
		List<ResultsStat> stats = new ArrayList<ResultsStat>();
		if (moduleID == 1) {
			stats.add(ResultsStat.RESULTS_SESSIONS_NET_TOURNAMENT);
			stats.add(ResultsStat.RESULTS_SESSIONS_GAIN);
			stats.add(ResultsStat.RESULTS_SESSIONS_BUYIN);
			stats.add(ResultsStat.RESULTS_SESSIONS_RAKE_MTT);
		} else {
			stats.add(ResultsStat.RESULTS_SESSIONS_NET_CASHGAME);
			stats.add(ResultsStat.RESULTS_SESSIONS_NET_EV);
			if (!isMine(playerId)) {
				stats.add(ResultsStat.RESULTS_SESSIONS_NET_VSHERO);
			}
			stats.add(ResultsStat.RESULTS_SESSIONS_RAKE_CG);
		}
		// Formats for group-bys 2 to 7; any other group-by becomes 8, one point per game.
		String[] formats = { null, null, "%d/%m-%H:%i", "%d/%m-%kh", "%d/%m/%y", "S%v-%y", "%m/%y", "%Y" };
		int groupBy = selectedGroupBy >= 2 && selectedGroupBy <= 7 ? selectedGroupBy : 8;
		List<String> keys = new ArrayList<String>();
		List<Float[]> values = new ArrayList<Float[]>();
		List<Integer> nbList = new ArrayList<Integer>();
		List<Integer> ids = new ArrayList<Integer>();
		List<Integer> heroIds = new ArrayList<Integer>();
		StringBuilder select = new StringBuilder("select sql_no_cache ID_T, PLAYER_ID_T, ");
		// Group-bys 4 and up split days at the user's day start, while 2 and 3 use the raw time.
		select.append(groupBy == 8 ? "ID_T" : "DATE_FORMAT(" + (groupBy >= 4 ? SelnolinApplication.getParametersService().getDayStartColumn("START_DATE_T") : "START_DATE_T")
				+ ",'" + formats[groupBy] + "')").append(" AS HDATE");
		for (ResultsStat stat : stats) {
			select.append(", ").append(stat.getSelectSQL());
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("getEvolutionResult");
			pstmt = makePSTMTForTournaments(conn, select.toString(), "", filterNode, "START_DATE_T", "ASC", -1, -1, 0, playerId, true, false, "getEvolutionResult");
			res = pstmt.executeQuery();
			while (res.next()) {
				// Per game, the keys are 1, 2, 3 in order; per period, the formatted date.
				String key = groupBy == 8 ? "" + (keys.size() + 1) : res.getString("HDATE");
				Float[] row = new Float[stats.size()];
				for (int i = 0; i < stats.size(); i++) {
					// The stat columns follow ID_T, PLAYER_ID_T and HDATE, so they start at 4.
					row[i] = res.getFloat(4 + i);
				}
				// periods: the games of a period on one point
				if (groupBy != 8 && !keys.isEmpty() && keys.get(keys.size() - 1).equals(key)) {
					// Only consecutive rows with the same key merge, which holds because the rows
					// come ordered by start date. Keys A, A, B give two points with counts [2, 1].
					Float[] last = values.get(values.size() - 1);
					for (int i = 0; i < row.length; i++) {
						last[i] += row[i];
					}
					nbList.set(nbList.size() - 1, nbList.get(nbList.size() - 1) + 1);
				} else {
					keys.add(key);
					values.add(row);
					nbList.add(1);
					// Game and hero ids are kept only when each point is one game.
					if (groupBy == 8) {
						ids.add(res.getInt(1));
						heroIds.add(res.getInt(2));
					}
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		EvolutionResult evolution = new EvolutionResult(groupBy);
		evolution.setKeys(keys);
		evolution.setValues(values);
		evolution.setNbList(nbList);
		evolution.setCurrentResultsStats(stats);
		evolution.setIds(ids);
		evolution.setHeroIds(heroIds);
		return evolution;
	}

}
