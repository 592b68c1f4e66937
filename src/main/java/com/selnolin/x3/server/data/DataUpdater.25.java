package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.xsync.XSyncTables;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * Database updates shown on the splash. The create methods only add missing tables. The
 * incremental checks resume from a saved cursor. The one-time updates are recorded through the
 * parameters service and skipped once recorded.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {
	private boolean positionsFromButton;

	private void checkHandOpenersV2_1403() {
		// This update is INCREMENTAL : it re-runs when new games were imported since the last run
		boolean completed = SelnolinApplication.getParametersService().updateExists("checkHandOpenersV2_1403");
		boolean skiped = false;
		boolean splashShown = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(true);
			conn = getConnection("checkHandOpenersV2_1403");
			// The watermark is the max treated hand id : only the hands added since are processed
			long maxId = 0;
			pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM TOURNAMENTS_LOGS_V2");
			res = pstmt.executeQuery();
			// On an empty table MAX gives NULL and getLong returns 0. The check below then records
			// the update as done without any work.
			if (res.next()) maxId = res.getLong(1);
			res.close(); pstmt.close();
			long lastId = 0;
			try {
				// A missing or non-numeric cursor falls back to 0, which means a full pass.
				lastId = Long.parseLong(readUpdateValue(conn, "checkHandOpenersV2_1403_cursor"));
			}
			catch (Exception e) {
				lastId = 0; // The value has not been written yet, we start from the beginning
			}
			// Without this clamp, hands imported later with ids between the current max and the
			// saved cursor would never be treated.
			if (lastId > maxId) {
				// The saved cursor is beyond the current max hand id
				lastId = maxId; writeUpdateValue(conn, "checkHandOpenersV2_1403_cursor", ""+lastId);
			}
			if (lastId >= maxId) {
				// Nothing new was imported : MAX(HAND_ID) has not increased
				if (!completed) SelnolinApplication.getParametersService().addUpdate("checkHandOpenersV2_1403", true);
				// This return still passes through finally. The splash cleanup after finally is
				// not reached, but the splash was not shown yet.
				return;
			}
			// Only show the splash when there is some real work to do
			if (!completed || maxId - lastId > 5000) {
				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1403]");
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
				SelnolinWindow.getWindow().splash.setSkip(false);
				SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
				SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
				splashShown = true;
			}
			// Chunks of 20000 hand ids, limited to the rows whose first preflop action is an open raise
			String opens = StatisticUtils.getOpenRaisesIds();
			final long BY_RANGE = 20000;
			int nbWritten = 0;
			while (lastId < maxId) {
				// The cursor is saved after each chunk, so skipping or closing the game is resumed later on
				if (splashShown && SelnolinWindow.getWindow().splash.isSkip()) { skiped = true; break; }
				// The bounds are exclusive below and inclusive above, so chunks neither overlap
				// nor leave gaps. With cursor 0 and max 45000, the chunks are (0,20000],
				// (20000,40000] and (40000,45000], with a cursor write after each.
				long upTo = Math.min(lastId + BY_RANGE, maxId);
				for (String table : new String[] {"h1", "o1", "h2", "o2"}) {
					// On a duplicate key, REPLACE overwrites the row instead of failing, so
					// running a chunk again after an error is harmless.
					pstmt = conn.prepareStatement("REPLACE INTO hand_openers (HAND_ID_OP, HAND_NUM_OP, OPENER_POS)"+
							" SELECT HAND_ID, HAND_NUM, POSITION FROM hands_summaries_v2_"+table+
							" WHERE HAND_ID > ? AND HAND_ID <= ?"+ // The games imported before the last run are already treated
							" AND ACTION_PREFLOP_1 IN ("+opens+")");
					pstmt.setLong(1, lastId); pstmt.setLong(2, upTo);
					// MySQL counts a row that REPLACE overwrote twice, so this total can be higher
					// than the number of hands.
					nbWritten += pstmt.executeUpdate();
					pstmt.close();
				}
				lastId = upTo;
				writeUpdateValue(conn, "checkHandOpenersV2_1403_cursor", ""+lastId);
				if (splashShown) SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", ""+lastId).replace("[TOTAL]", ""+maxId));
			}
			// A skipped run is not recorded as done, so the next start shows the splash again
			// whatever the gap.
			if (skiped) SelnolinUtils.error("HAND OPENERS v2-1403 : interrupted after HAND_ID "+lastId+", "+nbWritten+" hand(s) written so far");
			else {
				// The update is recorded only once. Later starts still compare the cursor with
				// MAX(HAND_ID) and treat the new hands.
				if (!completed) SelnolinApplication.getParametersService().addUpdate("checkHandOpenersV2_1403", true);
				SelnolinUtils.error("HAND OPENERS v2-1403 : "+nbWritten+" hand(s) written, up to HAND_ID "+maxId);
			}
		}
		catch (Exception e) {
			// The cursor has not been written in case of error : the whole chunk will be started again on the next run
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			// Reset on every exit path, including the early return and errors.
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(false);
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		// Reached only after a normal end, a skip or a caught error.
		if (splashShown) {
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}

	private void createHandNoSbTable() {
		// Table flagging the hands with 3+ players and no one at position 1
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createHandNoSbTable");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_no_sb"+
					" (HAND_ID_NS bigint(20) NOT NULL, HAND_NUM_NS bigint(20) NOT NULL,"+
					" PRIMARY KEY (HAND_ID_NS)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	// V2-708 : flags the hands with 3+ players and no one at position 1, see getSqlHandNoSb
	private void checkHandNoSbV2_708() {
		// This update is INCREMENTAL : only the hands added since the last run are treated
		boolean completed = SelnolinApplication.getParametersService().updateExists("checkHandNoSbV2_708");
		boolean skiped = false;
		boolean splashShown = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(true);
			conn = getConnection("checkHandNoSbV2_708");
			// The watermark is the max treated hand id : only the hands added since are processed
			long maxId = 0;
			pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM TOURNAMENTS_LOGS_V2");
			res = pstmt.executeQuery();
			if (res.next()) maxId = res.getLong(1);
			res.close(); pstmt.close();
			long lastId = 0;
			try {
				lastId = Long.parseLong(readUpdateValue(conn, "checkHandNoSbV2_708_cursor"));
			}
			catch (Exception e) {
				lastId = 0; // The value has not been written yet, we start from the beginning
			}
			if (lastId > maxId) {
				// The saved cursor is beyond the current max hand id
				lastId = maxId; writeUpdateValue(conn, "checkHandNoSbV2_708_cursor", ""+lastId);
			}
			if (lastId >= maxId) {
				// Nothing new was imported : MAX(HAND_ID) has not increased
				if (!completed) SelnolinApplication.getParametersService().addUpdate("checkHandNoSbV2_708", true);
				return;
			}
			// Only show the splash when there is some real work to do
			if (!completed || maxId - lastId > 5000) {
				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-708]");
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
				SelnolinWindow.getWindow().splash.setSkip(false);
				SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
				SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
				splashShown = true;
			}
			// Chunks of 20000 hand ids, each over the summaries tables of types 1 and 2
			final long BY_RANGE = 20000;
			int nbWritten = 0;
			while (lastId < maxId) {
				// The cursor is saved after each chunk, so skipping or closing the game is resumed later on
				if (splashShown && SelnolinWindow.getWindow().splash.isSkip()) { skiped = true; break; }
				long upTo = Math.min(lastId + BY_RANGE, maxId);
				for (int type = 1; type <= 2; type++) {
					// INSERT IGNORE keeps a hand that is already flagged, so running a chunk again
					// writes nothing new for it.
					pstmt = conn.prepareStatement(getSqlHandNoSb(type));
					pstmt.setLong(1, lastId); pstmt.setLong(2, upTo);
					// The range is bound twice, once for each half of the UNION ALL: parameters
					// 1-2 for the H table and 3-4 for the O table. All rows of a hand share its
					// HAND_ID, so a hand is never split across two chunks.
					pstmt.setLong(3, lastId); pstmt.setLong(4, upTo);
					nbWritten += pstmt.executeUpdate();
					pstmt.close();
				}
				lastId = upTo;
				writeUpdateValue(conn, "checkHandNoSbV2_708_cursor", ""+lastId);
				if (splashShown) SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", ""+lastId).replace("[TOTAL]", ""+maxId));
			}
			if (skiped) SelnolinUtils.error("HAND NO SB v2-708 : interrupted after HAND_ID "+lastId+", "+nbWritten+" hand(s) written so far");
			else {
				if (!completed) SelnolinApplication.getParametersService().addUpdate("checkHandNoSbV2_708", true);
				SelnolinUtils.error("HAND NO SB v2-708 : "+nbWritten+" hand(s) written, up to HAND_ID "+maxId);
			}
		}
		catch (Exception e) {
			// The cursor has not been written in case of error : the whole chunk will be started again on the next run
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(false);
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}

		if (splashShown) {
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}

	// Converts the position sets and the saved searches using them, once
	private void convertPositionSetsV2_708() {
		if (SelnolinApplication.getParametersService().updateExists("convertPositionSetsV2_708")) return;
		Connection conn = null;
		try {
			conn = getConnection("convertPositionSetsV2_708");
			// The field is passed negated. When it is true, the log below reports that nothing was
			// rewritten.
			PositionSets.Result result = PositionSets.run(conn, !positionsFromButton);
			// The rebuilt searches are saved as properties
			for (Map.Entry<String, String> search : result.searches.entrySet()) {
				SelnolinApplication.getParametersService().updateProperty(search.getKey(), search.getValue());
			}
			// The filter nodes are rebuilt only when at least one search was rewritten.
			if (!result.searches.isEmpty()) SelnolinApplication.getParametersService().initFilterNodes();
			// The notice is kept to be shown later; the update result is written in the logs
			PositionSets.setPendingNotice(PositionSets.notice(result));
			// Recorded only after the searches are saved. An exception before this point leaves
			// the update unrecorded, so it runs again on the next start.
			SelnolinApplication.getParametersService().addUpdate("convertPositionSetsV2_708", true);
			SelnolinUtils.error("POSITIONS v2-708 : " + (positionsFromButton ? "base already opened by v2-708, nothing rewritten" : "old naming")+", "+result.setsConverted+" set(s) converted in "+result.rowsWritten+" row(s) and "+result.searches.size()+" search(es), "+result.setsToCheck+" to check");
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(conn);
		}
	}

	// Hands with 3+ players where no row is at position 1, over both summaries tables of the type
	static String getSqlHandNoSb(int type) {
		String columns = "HAND_ID, HAND_NUM, POSITION, NBPLAYERS";
		// Rows of the H and O tables for one type are merged, then grouped per hand. SUM(POSITION
		// = 1) counts the rows at position 1, since MySQL turns each comparison into 1 or 0. A
		// hand with 3 players at positions 2, 3 and 4 is flagged; a hand that has any row at
		// position 1 is not. MAX(HAND_NUM) picks a single hand number per hand.
		return "INSERT IGNORE INTO hand_no_sb (HAND_ID_NS, HAND_NUM_NS)"+
				" SELECT HAND_ID, MAX(HAND_NUM) FROM"+
				" (SELECT "+columns+" FROM hands_summaries_v2_h"+type+" WHERE HAND_ID > ? AND HAND_ID <= ? UNION ALL"+ // H
				" SELECT "+columns+" FROM hands_summaries_v2_o"+type+" WHERE HAND_ID > ? AND HAND_ID <= ?) x"+ // O
				" GROUP BY HAND_ID"+
				" HAVING MAX(NBPLAYERS) >= 3 AND SUM(POSITION = 1) = 0";
	}

	private void createHandAllinsTable() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createHandAllinsTable");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_allins"+
					" (HAND_ID_A bigint(20) NOT NULL, HAND_NUM_A bigint(20) NOT NULL,"+
					" NB_ALLIN tinyint NOT NULL,"+
					" PRIMARY KEY (HAND_ID_A)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	private void createHandVsHeroEvTable() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createHandVsHeroEvTable");
			// The key is hand and seat, so a hand holds one row per seat.
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_vs_hero_ev"+
					" (HAND_ID_V bigint(20) NOT NULL, HAND_NUM_V bigint(20) NOT NULL,"+
					" SEAT_V tinyint NOT NULL,"+
					" BB_WON_HERO_EV float NOT NULL,"+
					" PRIMARY KEY (HAND_ID_V, SEAT_V)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	private void createHandLineEvTable() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createHandLineEvTable");
			// The key is hand and seat, so a hand holds one row per seat.
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_line_ev"+
					" (HAND_ID_LE bigint(20) NOT NULL, HAND_NUM_LE bigint(20) NOT NULL,"+
					" SEAT_LE tinyint NOT NULL,"+
					" BB_WON_LINE_EV float NOT NULL,"+
					" PRIMARY KEY (HAND_ID_LE, SEAT_LE)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	private void createHandLevelsTable() {
		// One level per hand
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createHandLevelsTable");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_levels"+
					" (HAND_ID_L bigint(20) NOT NULL, HAND_NUM_L bigint(20) NOT NULL,"+
					" LEVEL_L smallint NOT NULL,"+
					" PRIMARY KEY (HAND_ID_L)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	private void createSpaceKoTables() {
		// hand_spaceko holds one row per hand, game_space_ko one row per game and player
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createSpaceKoTables");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_spaceko"+
					" (HAND_ID_K bigint(20) NOT NULL, HAND_NUM_K bigint(20) NOT NULL,"+
					" TOKEN_K float NOT NULL,"+
					" VICTIMS_K varchar(255) NOT NULL,"+
					" SHARED_K tinyint(1) NOT NULL,"+
					" PRIMARY KEY (HAND_ID_K)) ENGINE=MyISAM");
			pstmt.execute(); pstmt.close();
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS game_space_ko"+
					" (ID_S bigint(20) NOT NULL, PLAYER_ID_S int(11) NOT NULL,"+
					" TID_S bigint(20) NOT NULL,"+
					" DRAWS_S smallint NOT NULL,"+
					" X04_S smallint NOT NULL,"+
					" X1_S smallint NOT NULL,"+
					" X2_S smallint NOT NULL,"+
					" X3_S smallint NOT NULL,"+
					" X10_S smallint NOT NULL,"+
					" X100_S smallint NOT NULL,"+
					" LEGEND_S smallint NOT NULL,"+
					" UNKNOWN_S smallint NOT NULL,"+
					" MULT_SUM_S float NOT NULL,"+
					" BEST_S float NOT NULL,"+
					" WON_S float NOT NULL,"+
					" EXP_S float NOT NULL,"+
					" PRIMARY KEY (ID_S, PLAYER_ID_S)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	private void createXSyncTables() {
		// The xsync part of the database, see XSyncTables
		Connection conn = null;
		try {
			conn = getConnection("createXSyncTables");
			XSyncTables.createTables(conn);
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(conn);
		}
	}

	private void createGameLevelsTable() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createGameLevelsTable");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS game_levels"+
					" (ID_G bigint(20) NOT NULL, PLAYER_ID_G int(11) NOT NULL,"+
					" TID_G bigint(20) NOT NULL,"+
					" LEVEL_START_G smallint NOT NULL,"+
					" LEVEL_ENTRY_G smallint NOT NULL,"+
					" LEVEL_END_G smallint NOT NULL,"+
					" PRIMARY KEY (ID_G, PLAYER_ID_G)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	// V2-1488 : the game levels are rebuilt by GameLevels; the update is only marked done once the run is complete
	private void checkGameLevelsV2_1488() {
		if (SelnolinApplication.getParametersService().updateExists("checkGameLevelsV2_1488")) return;
		Connection conn = null;
		try {
			conn = getConnection("checkGameLevelsV2_1488");
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1488]");
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
			boolean complete = GameLevels.runFull(conn, new GameLevels.Progress() {
				@Override
				public boolean isSkip() { return SelnolinWindow.getWindow().splash.isSkip(); }
				@Override
				public void reading(int done, int total) {
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.gamelevels.running").replace("[MANAGED]", ""+done).replace("[TOTAL]", ""+total));
				}
			});
			// A skipped or incomplete run leaves the update unrecorded, so it starts again on the
			// next start.
			if (complete) SelnolinApplication.getParametersService().addUpdate("checkGameLevelsV2_1488", true);
		}
		catch (Throwable e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(conn);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			// The skip flag is cleared so the next update on the splash does not start out
			// skipped.
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}

	// V2-1344 : the chips net values are rebuilt by ChipsNet; the update is only marked done once the run is complete
	private void checkChipsNetV2_1344() {
		if (SelnolinApplication.getParametersService().updateExists("checkChipsNetV2_1344")) return;
		Connection conn = null;
		try {
			conn = getConnection("checkChipsNetV2_1344");
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1344]");
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
			boolean complete = ChipsNet.runFull(conn, new ChipsNet.Progress() {
				@Override
				public boolean isSkip() { return SelnolinWindow.getWindow().splash.isSkip(); }
				@Override
				public void reading(int done, int total) {
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.chipsnet.running").replace("[MANAGED]", ""+done).replace("[TOTAL]", ""+total));
				}
			});
			// A skipped or incomplete run leaves the update unrecorded, so it starts again on the
			// next start.
			if (complete) SelnolinApplication.getParametersService().addUpdate("checkChipsNetV2_1344", true);
		}
		catch (Throwable e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(conn);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			// The skip flag is cleared so the next update on the splash does not start out
			// skipped.
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}

}
