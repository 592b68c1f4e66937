package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Schema and data updates. Most run once and are recorded as a named update in the parameters
 * service, and they run again once that entry is deleted.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

	/**
	 * Only logs a session count and a game count, and writes nothing back.
	 */
	private void updateGameSessions() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			conn = getConnection("updateGameSessions");
			pstmt = conn.prepareStatement("SELECT START_DATE_T,END_DATE_T FROM TOURNAMENTS_V2_H2 ORDER BY START_DATE_T ASC");
			res = pstmt.executeQuery();

			Timestamp lastEndDate = new Timestamp(0l);
			Timestamp startDate = null;
			Timestamp endDate = null;
			int totalGames = 0;
			int nbGameSessions = 0;
			while (res.next()) {
				startDate = res.getTimestamp(1);
				endDate = res.getTimestamp(2);

				// a gap of one hour or more starts a new session
				if ((startDate.getTime() - lastEndDate.getTime()) >= 3600000L) {
					nbGameSessions++;
				}

				lastEndDate = endDate;
				totalGames++;
			}
			SelnolinUtils.info(nbGameSessions + " game sessions for " + totalGames + " games");

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true as soon as one of the four tables rejects a query on LAST_HAND_PERCENTAGE. If
	 * the connection itself fails, it returns false.
	 */
	private boolean checkLastHandPercentage() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("checkLastHandPercentage");
			String[] tables = { "h1", "h2", "o1", "o2" };
			try {
				for (String table : tables) {
					pstmt = conn.prepareStatement("SELECT LAST_HAND_PERCENTAGE FROM tournaments_v2_" + table+" LIMIT 1");
					pstmt.execute();
					// Each probe statement is closed before the next table so only one is open at
					// a time.
					DbUtils.closeQuietly(pstmt);
				}
			} catch (Exception e) {
				// column missing: the update is needed
				return true;
			}

			return false;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		return false;
	}

	private void updateGameLastHandPercentages() {
		// Runs when any table lacks LAST_HAND_PERCENTAGE, when the checkSessionLastHandSorting2
		// marker is absent, or when the percentages.recalculate property is true. The property
		// defaults to false when unset.
		if (!checkLastHandPercentage() && SelnolinApplication.getParametersService().updateExists("checkSessionLastHandSorting2")&&!ParameterService.getParamsPropertiesBoolean("percentages.recalculate", false)) {
			return;
		}

		// The 8 steps are 2 orphan deletes, then 4 table alterations, then 2 counts.
		SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait [0/8]");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("checkSessionLastHandSorting2");
			int nbDone = 0;

			for(int sessionType : new int[] { 1, 2 }){
				try{
					// Removes opponent rows whose ID_T has no matching row in the hero table of
					// the same session type.
					pstmt = conn.prepareStatement("delete from tournaments_v2_o"+sessionType+" where ID_T not in (select id_t from tournaments_v2_h"+sessionType+")");
					int deleted=pstmt.executeUpdate();
					if(deleted>0){
						SelnolinUtils.info("deleted "+deleted+" bad opponent rows (table o"+sessionType+")");
						// Dropping this marker makes the hand counter check run again, because
						// opponent rows changed.
						SelnolinApplication.getParametersService().deleteUpdate("checkPlayerHandCountersV2_1548");
					}
				}catch(Exception e){
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);
				nbDone++;
				SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait ["+nbDone+"/8]");
			}
			
			String[] tables = { "h1", "h2", "o1", "o2" };
			for (String table : tables) {
				try {
					// A failure here, such as the column already existing, is logged and the loop
					// moves on to the index and the next table.
					pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_" + table + " ADD LAST_HAND_PERCENTAGE INT DEFAULT 0 NOT NULL;");
					pstmt.execute();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);

				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_" + table + "_LAST_HAND_PERCENTAGE USING BTREE ON tournaments_v2_" + table + " (LAST_HAND_PERCENTAGE)");
					pstmt.execute();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				DbUtils.closeQuietly(pstmt);
				nbDone++;
				SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait ["+nbDone+"/8]");
			}

			SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait");

			// compte
			int[] sessionTypes= new int[] { 1, 2 };
			int total=0;
			for (int sessionType : sessionTypes) {
				try {
					pstmt = conn.prepareStatement("SELECT SQL_NO_CACHE COUNT(ID_T) FROM tournaments_v2_H" + sessionType );

					res = pstmt.executeQuery();
					if (res.next()) {
						total+=res.getInt(1);
					}
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);
				nbDone++;
				SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait ["+nbDone+"/8]");
			}

			// Restarted at 0 so the progress line counts rows rather than the setup steps.
			nbDone=0;
			
			// on met a jour
			boolean skipShown = false;
			for (int sessionType : sessionTypes) {
				try {
					pstmt = conn.prepareStatement("SELECT SQL_NO_CACHE ID_T FROM tournaments_v2_H" + sessionType+" ORDER BY ID_T ASC");

					res = pstmt.executeQuery();

					while (res.next()) {
						if(!skipShown){
							// The skip button appears only once a first row is read, so with empty
							// tables it never shows.
							SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
							skipShown=true;
						}
						// A skip closes everything and returns before the marker is added and the
						// property is cleared, so the whole update runs again next time. The flag
						// is reset first so later stages do not see it.
						if (SelnolinWindow.getWindow().splash.isSkip()) {
							SelnolinWindow.getWindow().splash.setSkip(false);
							DbUtils.closeQuietly(conn, pstmt, res);
							return;
						}
						
						SelnolinApplication.getGameRepository().updateGameLastHandPercentages(res.getLong(1), sessionType,conn);
						nbDone++;
						// total is the row count of both hero tables together, so the ratio spans
						// both passes. Example: 150 done of 600 gives 25 %.
						int ratio=nbDone*100/total;
						SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update "+ratio+" % ["+nbDone+"/"+total+"]");
					}
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);
			}
			// Errors inside a session pass are only logged, so the marker and the reset property
			// below still apply after such an error. An error outside those passes skips them.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinApplication.getParametersService().addUpdate("checkSessionLastHandSorting2", true);
			ParameterService.updateParamsProperties("percentages.recalculate",false);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
	}

	private void updateGameStartingStack() {
		// Also reruns whenever the LAST_HAND_PERCENTAGE column check reports a missing column, not
		// only on its own marker or property.
		if (!checkLastHandPercentage() && SelnolinApplication.getParametersService().updateExists("updateGameStartingStack3")&&!ParameterService.getParamsPropertiesBoolean("starting_stack.recalculate", false)) {
			return;
		}

		SelnolinWindow.getWindow().splash.setProgressText("Starting stack update, please wait [0/4]");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("updateGameStartingStack");
			int nbDone = 0;
			String[] tables = { "h1", "h2", "o1", "o2" };
			for (String table : tables) {
				try {
					// Failures on these ALTER and CREATE INDEX statements are dropped without
					// logging, so reruns on tables that already have the columns stay quiet.
					pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_" + table + " ADD BB_START_T float DEFAULT 0 NOT NULL;");
					pstmt.execute();
				} catch (Exception e) {
				} finally {
					DbUtils.closeQuietly(pstmt);
				}
				try {
					pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_" + table + " ADD BIGBLIND_T float DEFAULT 0 NOT NULL;");
					pstmt.execute();
				} catch (Exception e) {
				}finally {
					DbUtils.closeQuietly(pstmt);
				}
				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_" + table + "_BB_STACKING USING BTREE ON tournaments_v2_" + table + " (BB_START_T, BIGBLIND_T)");
					pstmt.execute();
				} catch (Exception e) {
				} finally {
					DbUtils.closeQuietly(pstmt);
				}
				
				nbDone++;
				SelnolinWindow.getWindow().splash.setProgressText("Starting stack , please wait ["+nbDone+"/4]");
			}

			SelnolinWindow.getWindow().splash.setProgressText("Starting stack update, please wait");

			// compte
			int[] sessionTypes= new int[] { 1, 2 };
			int total=0;
			for (int sessionType : sessionTypes) {
				try {
					pstmt = conn.prepareStatement("SELECT SQL_NO_CACHE COUNT(ID_T) FROM tournaments_v2_H" + sessionType );

					res = pstmt.executeQuery();
					if (res.next()) {
						total+=res.getInt(1);
					}
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);
				nbDone++;
				SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait ["+nbDone+"/8]");
			}

			nbDone=0;
			
			
			// on met a jour
			boolean skipShown = false;
			for (int sessionType : sessionTypes) {
				try {
					pstmt = conn.prepareStatement("SELECT SQL_NO_CACHE ID_T FROM tournaments_v2_H" + sessionType+" ORDER BY ID_T ASC");

					res = pstmt.executeQuery();

					while (res.next()) {
						if(!skipShown){
							SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
							skipShown=true;
						}
						if (SelnolinWindow.getWindow().splash.isSkip()) {
							SelnolinWindow.getWindow().splash.setSkip(false);
							DbUtils.closeQuietly(conn, pstmt, res);
							return;
						}
						
						SelnolinApplication.getGameRepository().updateGameStartingStack(res.getLong(1), sessionType,conn);
						nbDone++;
						int ratio=nbDone*100/total;
						SelnolinWindow.getWindow().splash.setProgressText("Starting stack update "+ratio+" % ["+nbDone+"/"+total+"]");						
					}
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);
			}
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinApplication.getParametersService().addUpdate("updateGameStartingStack3", true);
			ParameterService.updateParamsProperties("starting_stack.recalculate",false);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
	}


	/**
	 * Runs once. The marker is added right after the filter check returns.
	 */
	private void checkOldFilters() {
		if (!SelnolinApplication.getParametersService().updateExists("checkOldFilters")) {
			FilterRepository.getFilterRepository().checkOldFilters();
			SelnolinApplication.getParametersService().addUpdate("checkOldFilters", true);
		}
	}

	// Vilain views that read another schema than the current one are flagged to be created again
	private void checkVilainViewsSchemaV2_1558() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("checkVilainViewsSchemaV2_1558");
			// current schema of the connection
			String schema = null;
			pstmt = conn.prepareStatement("SELECT DATABASE()");
			res = pstmt.executeQuery();
			if (res.next()) schema = res.getString(1);
			res.close();
			pstmt.close();
			// DATABASE() gives null when the connection has no default schema, and then there is
			// nothing to compare against.
			if (schema == null) return;
			pstmt = conn.prepareStatement(
				"SELECT TABLE_NAME FROM information_schema.VIEWS "
				+ "WHERE TABLE_SCHEMA = ? AND TABLE_NAME LIKE 'hands\\_summaries\\_vilain%' "
				+ "AND VIEW_DEFINITION NOT LIKE ?");
			// A view counts as reading another base when its stored definition never names the
			// current schema in backquotes followed by a dot.
			pstmt.setString(1, schema); pstmt.setString(2, "%`" + schema + "`.%");
			res = pstmt.executeQuery();
			List<String> views = new ArrayList<String>();
			while (res.next()) views.add(res.getString(1));
			if (!views.isEmpty()) {
				SelnolinUtils.error("VILAIN VIEWS v2-1558 : " + views + " read another base than " + schema + ", created again");
				// Deleting both markers makes the two view creations run again the next time they
				// are reached.
				SelnolinApplication.getParametersService().deleteUpdate("checkVilainViews");
				SelnolinApplication.getParametersService().deleteUpdate("checkVilainViewsV2_1550");
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}

	private void checkVilainViews() {
		if (!SelnolinApplication.getParametersService().updateExists("checkVilainViews")) {
			SelnolinUtils.info("creating view hands_summaries_vilain views");

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("updateGameStartingStack");

				for (int sessionType : new int[] { 1, 2 }) {
					try {
						SelnolinUtils.info("creating view hands_summaries_vilain_" + sessionType);
						// CREATE OR REPLACE lets a rerun overwrite a view left from an earlier
						// schema.
						pstmt = conn.prepareStatement(vilainViewSql(sessionType));
						pstmt.execute();
						SelnolinUtils.info("created view hands_summaries_vilain_" + sessionType);
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						DbUtils.closeQuietly(pstmt);
					}
				}
				// Errors are caught per view, so the marker is added once the loop ends whichever
				// views were created.
				SelnolinApplication.getParametersService().addUpdate("checkVilainViews", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn, pstmt, res);
			}
		}
	}

	// View exposing the opponent hand summary columns with a VILAIN_ prefix
	static String vilainViewSql(int sessionType) {
		// One view per session type, reading hands_summaries_v2_o1 or hands_summaries_v2_o2 with
		// no filter. Each column is renamed with a VILAIN_ prefix so it can sit next to the hero
		// columns of the same name.
		return ("CREATE OR REPLACE VIEW hands_summaries_vilain_" + sessionType + " AS\r\n"
	    + "SELECT\r\n"
	    + "  HAND_ID                      AS VILAIN_HAND_ID,\r\n" 
	    + "  TABLE_ID                     AS VILAIN_TABLE_ID,\r\n" 
	    + "  PLAYER_ID                    AS VILAIN_PLAYER_ID,\r\n" 
	    + "  GROUP_HOLECARDS              AS VILAIN_GROUP_HOLECARDS,\r\n" 
	    + "  BB_START                     AS VILAIN_BB_START,\r\n" 
	    + "  BB_WON                       AS VILAIN_BB_WON,\r\n" 
	    + "  BB_WON_EV                    AS VILAIN_BB_WON_EV,\r\n" 
	    + "  SHOWDOWN                     AS VILAIN_SHOWDOWN,\r\n" 
	    + "  BB_WON_HERO                  AS VILAIN_BB_WON_HERO,\r\n" 
	    + "  INVEST_CATEGORY              AS VILAIN_INVEST_CATEGORY,\r\n" 
	    + "  POSITION                     AS VILAIN_POSITION,\r\n" 
	    + "  SEAT                         AS VILAIN_SEAT,\r\n" 
	    + "  ZONE                         AS VILAIN_ZONE,\r\n" 
	    + "  HAND_RANK_F                  AS VILAIN_HAND_RANK_F,\r\n" 
	    + "  HAND_RANK_T                  AS VILAIN_HAND_RANK_T,\r\n" 
	    + "  HAND_RANK_FINAL              AS VILAIN_HAND_RANK_FINAL,\r\n" 
	    + "  PERCENTAGE                   AS VILAIN_PERCENTAGE,\r\n" 
	    + "  RAKE                         AS VILAIN_RAKE,\r\n" 
	    + "  ACTION_PREFLOP_1             AS VILAIN_ACTION_PREFLOP_1,\r\n" 
	    + "  ACTION_PREFLOP_2             AS VILAIN_ACTION_PREFLOP_2,\r\n" 
	    + "  ACTION_FLOP_1                AS VILAIN_ACTION_FLOP_1,\r\n" 
	    + "  ACTION_FLOP_2                AS VILAIN_ACTION_FLOP_2,\r\n" 
	    + "  ACTION_TURN_1                AS VILAIN_ACTION_TURN_1,\r\n" 
	    + "  ACTION_TURN_2                AS VILAIN_ACTION_TURN_2,\r\n" 
	    + "  ACTION_RIVER_1               AS VILAIN_ACTION_RIVER_1,\r\n" 
	    + "  ACTION_RIVER_2               AS VILAIN_ACTION_RIVER_2,\r\n" 
	    + "  CONTEXT_POSTFLOP             AS VILAIN_CONTEXT_POSTFLOP,\r\n" 
	    + "  RESULT                       AS VILAIN_RESULT,\r\n" 
	    + "  PF                           AS VILAIN_PF,\r\n" 
	    + "  NB_BR                        AS VILAIN_NB_BR,\r\n" 
	    + "  NB_CCHF                      AS VILAIN_NB_CCHF,\r\n" 
	    + "  NB_BR_F                      AS VILAIN_NB_BR_F,\r\n" 
	    + "  NB_CCHF_F                    AS VILAIN_NB_CCHF_F,\r\n" 
	    + "  NB_BR_T                      AS VILAIN_NB_BR_T,\r\n" 
	    + "  NB_CCHF_T                    AS VILAIN_NB_CCHF_T,\r\n" 
	    + "  NB_BR_R                      AS VILAIN_NB_BR_R,\r\n" 
	    + "  NB_CCHF_R                    AS VILAIN_NB_CCHF_R,\r\n" 
	    + "  AMOUNT_PREFLOP_1             AS VILAIN_AMOUNT_PREFLOP_1,\r\n" 
	    + "  AMOUNT_PREFLOP_2             AS VILAIN_AMOUNT_PREFLOP_2,\r\n" 
	    + "  AMOUNT_PREFLOP_3             AS VILAIN_AMOUNT_PREFLOP_3,\r\n" 
	    + "  AMOUNT_FLOP_1                AS VILAIN_AMOUNT_FLOP_1,\r\n" 
	    + "  AMOUNT_FLOP_2                AS VILAIN_AMOUNT_FLOP_2,\r\n" 
	    + "  AMOUNT_FLOP_3                AS VILAIN_AMOUNT_FLOP_3,\r\n" 
	    + "  AMOUNT_TURN_1                AS VILAIN_AMOUNT_TURN_1,\r\n" 
	    + "  AMOUNT_TURN_2                AS VILAIN_AMOUNT_TURN_2,\r\n" 
	    + "  AMOUNT_TURN_3                AS VILAIN_AMOUNT_TURN_3,\r\n" 
	    + "  AMOUNT_RIVER_1               AS VILAIN_AMOUNT_RIVER_1,\r\n" 
	    + "  AMOUNT_RIVER_2               AS VILAIN_AMOUNT_RIVER_2,\r\n" 
	    + "  AMOUNT_RIVER_3               AS VILAIN_AMOUNT_RIVER_3,\r\n" 
	    + "  NOTES                        AS VILAIN_NOTES,\r\n" 
	    + "  BOOKMARK                     AS VILAIN_BOOKMARK,\r\n" 
	    + "  CATEGORY                     AS VILAIN_CATEGORY,\r\n" 
	    + "  VS_POS                       AS VILAIN_VS_POS,\r\n" 
	    + "  NB_C                         AS VILAIN_NB_C,\r\n" 
	    + "  NB_C_F                       AS VILAIN_NB_C_F,\r\n" 
	    + "  NB_C_T                       AS VILAIN_NB_C_T,\r\n" 
	    + "  NB_C_R                       AS VILAIN_NB_C_R\r\n" 
	    + "FROM hands_summaries_v2_o" + sessionType + ";"
		);
	}
	// Creates the hands_summaries_vilain_any views; marked done only when both were created without warnings
	private void checkVilainViewsV2_1550() {
		if (!SelnolinApplication.getParametersService().updateExists("checkVilainViewsV2_1550")) {
			Connection conn = null;
			Statement st = null;
			boolean created = true;
			try {
				conn = getConnection("checkVilainViewsV2_1550");
				for (int sessionType : new int[] { 1, 2 }) {
					try {
						// A new statement each time, so the warnings checked belong to this
						// session type only.
						st = conn.createStatement();
						st.execute(vilainAnyViewSql(sessionType));
						// A statement that succeeds but leaves a warning is treated as not
						// created.
						if (st.getWarnings() != null) {
							// not merged, retried on the next run
							created = false;
							SelnolinUtils.error("view hands_summaries_vilain_any_" + sessionType
									+ " not merged: " + st.getWarnings().getMessage());
						} else {
							SelnolinUtils.info("created view hands_summaries_vilain_any_" + sessionType);
						}
					} catch (Exception e) {
						created = false;
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						DbUtils.closeQuietly(st);
					}
				}
				// The marker is withheld if any view failed or warned, so both are tried again on
				// the next run.
				if (created) {
					SelnolinApplication.getParametersService().addUpdate("checkVilainViewsV2_1550", true);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn);
			}
		}
	}

	// Fixes rows without a vilain id and Omaha rows whose first vilain hole card is set
	private void checkVilainIdsV2_1550() {
		fixVilainRowsV2_1550("checkVilainIdsV2_1550", "t.VILAIN_ID=-1");
		// The variant ids come from the enum, so the condition follows any change to those ids.
		// Both conditions refer to the table through the alias t.
		fixVilainRowsV2_1550("checkVilainOmahaCardsV2_1550", "t.VARIANT IN ("+PokerVariables.GameVariant.LIMIT_OMAHA.getId()+","+PokerVariables.GameVariant.POT_LIMIT_OMAHA.getId()+") AND t.VILAIN_HOLECARD1 BETWEEN 1 AND 52");
	}

}
