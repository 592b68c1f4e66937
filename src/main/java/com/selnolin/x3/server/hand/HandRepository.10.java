package com.selnolin.x3.server.hand;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.server.common.EvolutionResult;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.filter.common.TemporaryHandLog;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables {

	/**
	 * Returns the stored note text for the hand, or an empty string when no HANDS_NOTES row exists
	 * or the query fails.
	 */
	public String getHandNotes(int handId) {

		String notes = "";

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {

			conn = SelnolinApplication.getDataRepository().getConnection("SelnolinApplication.getSessionsService().updateTournament");

			pstmt = conn.prepareStatement("SELECT NOTES FROM HANDS_NOTES WHERE HAND_ID=?");
			pstmt.setLong(1, handId);
			res = pstmt.executeQuery();
			if (res.next()) {
				notes = res.getString(1);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		return notes;
	}

	/**
	 * The caller's connection is used and left open when one is passed. When conn is null, a
	 * connection is opened here and closed in the finally block. The notes argument must not be
	 * null: its length is read before the try block.
	 */
	public void noteHand(PokerHand hand, String notes, Connection conn) {

		// An empty string counts as "no notes". It clears the NOTES flag and deletes the
		// HANDS_NOTES row rather than storing an empty text.
		boolean hasNotes = notes.length() > 0;

		PreparedStatement pstmt = null;
		ResultSet res = null;

		boolean closeConn = conn == null;

		try {

			if (conn == null) {
				conn = SelnolinApplication.getDataRepository().getConnection("SelnolinApplication.getSessionsService().updateTournament");
			}

			// The flag is written to both the _H and _O summary tables of the hand's session type,
			// so the two tables stay in step.
			pstmt = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_H" + hand.getSessionType() + " SET NOTES=? WHERE HAND_ID=?");
			pstmt.setBoolean(1, hasNotes);
			pstmt.setLong(2, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_O" + hand.getSessionType() + " SET NOTES=? WHERE HAND_ID=?");
			pstmt.setBoolean(1, hasNotes);
			pstmt.setLong(2, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();

			if (hasNotes) {

				pstmt = conn.prepareStatement("SELECT * FROM HANDS_NOTES WHERE HAND_ID=?");
				pstmt.setLong(1, hand.getId());
				res = pstmt.executeQuery();

				// This is a manual upsert: an existing row is updated, otherwise a new row is
				// inserted, so there is at most one row per hand.
				if (res.next()) {
					pstmt = conn.prepareStatement("UPDATE HANDS_NOTES SET NOTES=? WHERE HAND_ID=?");
					pstmt.setString(1, notes);
					pstmt.setLong(2, hand.getId());
					pstmt.executeUpdate();
				} else {
					pstmt = conn.prepareStatement("INSERT INTO HANDS_NOTES (HAND_ID, NOTES) VALUES (?,?)");
					pstmt.setLong(1, hand.getId());
					pstmt.setString(2, notes);
					pstmt.execute();
				}

			} else {
				pstmt = conn.prepareStatement("DELETE FROM HANDS_NOTES WHERE HAND_ID=?");
				pstmt.setLong(1, hand.getId());
				pstmt.execute();
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);

			if (closeConn)
				DbUtils.closeQuietly(conn);
		}

	}

	/**
	 * Sets CATEGORY in both the _H and _O summary tables for the session type. It returns the
	 * category it was given whether or not the updates succeeded.
	 */
	public int updateHandCategory(int handId, int sessionType, int category) {

		Connection conn = null;

		PreparedStatement pstmt = null;

		try {
			conn = SelnolinApplication.getDataRepository().getConnection("updateHandCategory");

			String startSQl = "UPDATE HANDS_SUMMARIES_V2_H" + sessionType + " SET ";

			pstmt = conn.prepareStatement(startSQl + " CATEGORY=? WHERE HAND_ID=?");
			pstmt.setInt(1, category);
			pstmt.setInt(2, handId);

			pstmt.executeUpdate();
			pstmt.close();

			startSQl = "UPDATE HANDS_SUMMARIES_V2_O" + sessionType + " SET ";

			pstmt = conn.prepareStatement(startSQl + " CATEGORY=? WHERE HAND_ID=?");
			pstmt.setInt(1, category);
			pstmt.setInt(2, handId);

			pstmt.executeUpdate();
			pstmt.close();

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);

			DbUtils.closeQuietly(conn);
		}

		return category;
	}

	/** Appends a NET_VSHERO_EV column: for a non-hero player, a copy of the SUM(BB_WON_HERO...) term using the vs-hero EV where present, otherwise 0. */
	static String withVsHeroEv(String selectSQL, int playerId) {
		boolean hero = (playerId == 0) || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);

		// Only the first SUM(BB_WON_HERO...) term is copied. Heroes, and player id 0, always get a
		// constant 0 column.
		int start = selectSQL.indexOf("SUM(BB_WON_HERO");

		if (!(hero) && (start >= 0)) {
			int depth = 0;

			int end;

			// The scan starts at the '(' after "SUM", so depth goes to 1 at once and the loop
			// stops on its matching ')'. For example, "SUM(BB_WON_HERO*(A+B))" stops at the last
			// ')', and nested parentheses are kept.
			for (end = start + "SUM".length(); end < selectSQL.length(); end++) {
				char c = selectSQL.charAt(end);

				if (c == '(') {
					depth++;
				} else if (c == ')') {
					if (--depth == 0)
						break;
				}
			}

			String sum = selectSQL.substring(start, end + 1);

			// replaceFirst treats its arguments as regular expressions. That works here only
			// because neither string contains regex or replacement metacharacters. Only the first
			// occurrence inside the copied term is swapped for the EV-aware expression.
			return selectSQL + ", " + sum.replaceFirst("BB_WON_HERO", "IFNULL(hand_vs_hero_ev.BB_WON_HERO_EV, BB_WON_HERO)") + " AS " + "NET_VSHERO_EV";
		} else
			return selectSQL + ", 0 AS " + "NET_VSHERO_EV";
	}

	/** Appends a NET_LINE_EV column: when shown, a copy of the first SUM(BB_WON) term using the line EV where present, otherwise 0. */
	static String withLineEv(String selectSQL, boolean shown) {
		if (!(shown)) {
			return selectSQL + ", 0 AS " + "NET_LINE_EV";
		}

		int start = -1;

		// The term must be followed by ')' or '*', so SUM(BB_WON_HERO...) and other BB_WON_
		// columns are skipped. With no match the column is a constant 0.
		for (int from = selectSQL.indexOf("SUM(BB_WON"); from >= 0; from = selectSQL.indexOf("SUM(BB_WON", from + 1)) {
			char next = selectSQL.charAt(from + "SUM(BB_WON".length());

			// SUM(BB_WON) or SUM(BB_WON*...), not another BB_WON_ column
			if ((next == ')') || (next == '*')) {
				start = from;

				break;
			}
		}

		if (start < 0) {
			return selectSQL + ", 0 AS " + "NET_LINE_EV";
		}

		int depth = 0;

		int end;

		for (end = start + "SUM".length(); end < selectSQL.length(); end++) {
			char c = selectSQL.charAt(end);

			if (c == '(') {
				depth++;
			} else if (c == ')') {

				if (--depth == 0)
					break;
			}
		}

		String sum = selectSQL.substring(start, end + 1);

		// The copied term is the same SUM with BB_WON replaced by the line EV where one exists.
		// The original column is left unchanged.
		return selectSQL + ", " + sum.replaceFirst("BB_WON", "IFNULL(hand_line_ev.BB_WON_LINE_EV, BB_WON)") + " AS " + "NET_LINE_EV";
	}

	private static boolean isLineEv(ResultsVariables.ResultsStat stat) {
		return (stat == ResultsVariables.ResultsStat.RESULTS_HANDS_NET_LINE_EV) || (stat == ResultsVariables.ResultsStat.RESULTS_HANDS_NET_LINE_EV_MONEY) || (stat == ResultsVariables.ResultsStat.RESULTS_HANDS_NET_LINE_EV_CHIPS);
	}

	/**
	 * Builds per-row or per-period result series for the graph. Rows are grouped by
	 * selectedGroupBy: 1 means one point per hand, 2 to 7 mean per minute, hour, day, week, month
	 * or year. Each point holds one value per entry of currentResultsStats, in the same order.
	 */
	public EvolutionResult getEvolutionResult(int moduleInt, FilterNode filterNode, int playerId, int selectedGroupBy, boolean lineEv) {

			List<Integer> heroesIds = new ArrayList<Integer>();
			boolean isHero = (playerId == 0) || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);

			List<ResultsVariables.ResultsStat> currentResultsStats = new ArrayList<ResultsVariables.ResultsStat>();

			// The money and chips variants apply only to module 2 and module 1 respectively. The
			// vs-hero stat is added only when the player is not a hero.
			if (((SelnolinApplication.getParametersService().isHandCashMoney()) && (moduleInt == 2))) {

				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_MONEY);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_EV_MONEY);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_LINE_EV_MONEY);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_SD_MONEY);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_WSD_MONEY);

				if (!(isHero))
					currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_VSHERO_MONEY);

				currentResultsStats.add(ResultsStat.RESULTS_HANDS_RAKE_MONEY);

			} else if (((SelnolinApplication.getParametersService().isHandMttChips()) && (moduleInt == 1))) {

				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_CHIPS);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_EV_CHIPS);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_LINE_EV_CHIPS);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_SD_CHIPS);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_WSD_CHIPS);

				if (!(isHero))
					currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_VSHERO_CHIPS);

			} else {

				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_EV);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_LINE_EV);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_SD);
				currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_WSD);

				if (!(isHero))
					currentResultsStats.add(ResultsStat.RESULTS_HANDS_NET_VSHERO);

				if (moduleInt == 2)
					currentResultsStats.add(ResultsStat.RESULTS_HANDS_RAKE);
			}

			List<String> keys = new ArrayList<String>();

			List<Float[]> values = new ArrayList<Float[]>();

			List<Integer> nbHands = new ArrayList<Integer>();

			List<Integer> ids = new ArrayList<Integer>();

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;

			boolean isCurrency = false;

			try {

				conn = SelnolinApplication.getDataRepository().getConnection("SelnolinApplication.getSessionsService().reloadGraphType");

				String selectSQL = "select sql_no_cache ";

				if (selectedGroupBy == 1) {
					selectSQL += "hands.ID,hands.PLAYER_ID,";
				} else if (selectedGroupBy == 7) {
					// Day and longer buckets go through getDayStartColumn, so they follow the
					// configured day start. The hour and minute buckets use the raw start_date.
					selectSQL += "DATE_FORMAT(hands.start_date,'%Y')".replace("hands.start_date", SelnolinApplication.getParametersService().getDayStartColumn("hands.start_date")) + " AS HDATE,";
				} else if (selectedGroupBy == 6) {
					selectSQL += "DATE_FORMAT(hands.start_date,'%m/%y')".replace("hands.start_date", SelnolinApplication.getParametersService().getDayStartColumn("hands.start_date")) + " AS HDATE,";
				} else if (selectedGroupBy == 5) {
					selectSQL += "DATE_FORMAT(hands.start_date,'S%v-%y')".replace("hands.start_date", SelnolinApplication.getParametersService().getDayStartColumn("hands.start_date")) + " AS HDATE,";
				} else if (selectedGroupBy == 4) {
					selectSQL += "DATE_FORMAT(hands.start_date,'%d/%m/%y')".replace("hands.start_date", SelnolinApplication.getParametersService().getDayStartColumn("hands.start_date")) + " AS HDATE,";
				} else if (selectedGroupBy == 3) {
					selectSQL += "DATE_FORMAT(hands.start_date,'%d/%m-%kh') AS HDATE,";

				} else if (selectedGroupBy == 2) {
					selectSQL += "DATE_FORMAT(hands.start_date,'%d/%m-%H:%i') AS HDATE,";
				}

				for (ResultsVariables.ResultsStat resultsStat : currentResultsStats) {

					// Line EV columns are left out of the SQL when lineEv is false.
					if (!lineEv && isLineEv(resultsStat)) {
						continue;
					}

					selectSQL += resultsStat.getSelectSQL() + ", ";

					if (resultsStat.isNeedCurrency()) {
						isCurrency = true;
					}
				}

				selectSQL += "\n";

				// Drops the trailing ", " left by the loop, so the select list does not end in a
				// comma.
				selectSQL = selectSQL.replace(", \n", " ");

				// get the data
				pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, "", filterNode, SelnolinApplication.getHandRepository().getCurrentSession(), "START_DATE", "ASC", playerId, isCurrency, false, "getEvolutionResult");

				res = pstmt.executeQuery();

				while (res.next()) {

					if (selectedGroupBy == 1) {
						ids.add(res.getInt("ID"));

						heroesIds.add(res.getInt("PLAYER_ID"));

						nbHands.add(1);

					}

					Float[] sql_value = new Float[currentResultsStats.size()];

					int index = 0;

					for (ResultsVariables.ResultsStat resultsStat : currentResultsStats) {

						// Skipped line EV stats are read as 0 instead of from the result set,
						// where the column does not exist. This keeps every array aligned with
						// currentResultsStats.
						float value = ((!(lineEv)) && isLineEv(resultsStat)) ? 0f : res.getFloat(resultsStat.getSelectSQL());

						sql_value[index] = value;

						index++;
					}

					values.add(sql_value);

					if (selectedGroupBy == 1) {
						// Per-hand keys are 1-based row numbers, for example "1", "2", "3".
						keys.add(values.size() + "");
					} else {
						keys.add(res.getString("HDATE"));
					}
				}

				res.close();

				// merge consecutive rows sharing the same date key
				if (selectedGroupBy != 1) {

					List<String> keysGroup = new ArrayList<String>();
					List<Float[]> valuesGroup = new ArrayList<Float[]>();
					List<Integer> nbHandsGroup = new ArrayList<Integer>();

					String lastKey = null;

					Float[] lastValue = null;

					int lastNbHands = 0;

					for (int index = 0; index < keys.size(); index++) {

						String key = keys.get(index);
						Float[] value = values.get(index);

						// Merging assumes the query returns rows ordered by START_DATE ascending.
						// Equal date keys are then adjacent, and each new key starts a fresh
						// zeroed accumulator. For example, keys A, A, B give two groups with
						// counts 2 and 1.
						if ((lastKey == null) || (!(key.equals(lastKey)))) {

							lastKey = key;

							lastValue = new Float[currentResultsStats.size()];

							for (int valueIndex = 0; valueIndex < currentResultsStats.size(); valueIndex++) {
								lastValue[valueIndex] = 0f;
							}

							keysGroup.add(key);
							nbHandsGroup.add(0);
							valuesGroup.add(lastValue);

							lastNbHands = 0;
						}

						lastNbHands++;
						nbHandsGroup.set(nbHandsGroup.size() - 1, lastNbHands);

						for (int valueIndex = 0; valueIndex < currentResultsStats.size(); valueIndex++) {
							lastValue[valueIndex] += value[valueIndex];
						}

						valuesGroup.set(valuesGroup.size() - 1, lastValue);

					}

					keys.clear();
					keys.addAll(keysGroup);

					nbHands.clear();
					nbHands.addAll(nbHandsGroup);

					values.clear();
					values.addAll(valuesGroup);
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}

			// NB_BY_GROUP is the smallest factor for which keys.size() / NB_BY_GROUP, in integer
			// division, is at most 1000. For example, 2500 keys give 3: 2500/2 is 1250 and 2500/3
			// is 833. This yields 834 points, and the last point holds a single row.
			int NB_BY_GROUP = 1;

			while ((keys.size() / NB_BY_GROUP) > 1000) {
				NB_BY_GROUP++;
			}

			// get the new list of values
			if (NB_BY_GROUP > 1) {

				List<String> keysGroup = new ArrayList<String>();
				List<Float[]> valuesGroup = new ArrayList<Float[]>();
				List<Integer> nbHandsGroup = new ArrayList<Integer>();

				Float[] lastValue = null;

				int lastNbHands = 0;

				int nbInGroup = 0;

				for (int index = 0; index < values.size(); index++) {

					Float[] value = values.get(index);

					if (nbInGroup == 0) {

						lastValue = new Float[currentResultsStats.size()];

						for (int valueIndex = 0; valueIndex < currentResultsStats.size(); valueIndex++) {
							lastValue[valueIndex] = 0f;
						}

						// Each down-sampled point takes the key of its first member. Values and
						// hand counts are summed over at most NB_BY_GROUP consecutive points.
						keysGroup.add(keys.get(index));

						nbHandsGroup.add(0);
						valuesGroup.add(lastValue);

						lastNbHands = 0;
					}

					// Per-hand rows always count as one hand. Date groups add the hand counts
					// already summed by the merge above.
					if (selectedGroupBy == 1) {
						lastNbHands = lastNbHands + 1;
					} else {
						lastNbHands = lastNbHands + nbHands.get(index);
					}

					nbHandsGroup.set(nbHandsGroup.size() - 1, lastNbHands);

					for (int valueIndex = 0; valueIndex < currentResultsStats.size(); valueIndex++) {
						lastValue[valueIndex] += value[valueIndex];
					}

					valuesGroup.set(nbHandsGroup.size() - 1, lastValue);

					nbInGroup++;

					if (nbInGroup == NB_BY_GROUP) {
						nbInGroup = 0;
					}

				}

				keys.clear();
				keys.addAll(keysGroup);

				nbHands.clear();
				nbHands.addAll(nbHandsGroup);

				values.clear();
				values.addAll(valuesGroup);

			}

			EvolutionResult evolutionResult = new EvolutionResult(selectedGroupBy);

			evolutionResult.setKeys(keys);
			evolutionResult.setNbList(nbHands);
			evolutionResult.setValues(values);
			evolutionResult.setCurrentResultsStats(currentResultsStats);
			evolutionResult.setIds(ids);
			evolutionResult.setHeroIds(heroesIds);

			return evolutionResult;
		}

	/**
	 * Records a view of the hand for the given module. Any exception is caught and ignored, and
	 * nothing is logged.
	 */
	public void recentViewHand(int handId, int module) {

			Connection conn = null;

			PreparedStatement pstmt = null;

			try {
				conn = SelnolinApplication.getDataRepository().getConnection("recentView");

				pstmt = conn.prepareStatement("INSERT INTO HANDS_VIEWS (MODULE,HID) VALUES (?,?)");

				int k = 0;
				k++;
				pstmt.setInt(k, module);
				k++;
				pstmt.setInt(k, handId);

				pstmt.executeUpdate();
				pstmt.close();

			} catch (Exception e) {

			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}

	/**
	 * Deletes every row of hands_logs_tmp, whatever its temp_id.
	 */
	public void emptyTemporaryHandLogs() {

			Connection conn = null;

			PreparedStatement pstmt = null;

			try {
				conn = SelnolinApplication.getDataRepository().getConnection("PokerStars.loadTranscriptFile");

				pstmt = conn.prepareStatement("DELETE FROM hands_logs_tmp");

				pstmt.execute();
				pstmt.close();

			} catch (Exception e) {

				SelnolinUtils.error("Could not empty temporary hand logs", e);
			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}

		}

	/**
	 * All logs are sent as one batch on a single statement.
	 */
	public void insertTemporaryHandLogs(List<TemporaryHandLog> hands) {

			Connection conn = null;

			PreparedStatement pstmt = null;

			try {

				conn = SelnolinApplication.getDataRepository().getConnection("handsTmp");

				pstmt = conn.prepareStatement("INSERT INTO hands_logs_tmp (logs, sid, start_date, temp_id, tid) VALUES (?,?,?,?,?)");

				for (TemporaryHandLog hand : hands) {

					pstmt.setString(1, hand.getLogs());
					pstmt.setInt(2, hand.getRoomType().getId());
					pstmt.setTimestamp(3, hand.getStartDate());
					pstmt.setString(4, hand.getKey());
					pstmt.setLong(5, hand.getTid());

					pstmt.addBatch();
				}

				pstmt.executeBatch();

				pstmt.clearBatch();

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}

	public List<String> getTemporaryHandKeys() {

			List<String> keys = new ArrayList<String>();

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;

			try {
				conn = SelnolinApplication.getDataRepository().getConnection("handsTmp");
				pstmt = conn.prepareStatement("SELECT DISTINCT temp_id from hands_logs_tmp");

				res = pstmt.executeQuery();

				while (res.next()) {
					String key = res.getString(1);

					keys.add(key);
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}

			return keys;
		}

	public List<String> getTemporaryHandLogsByKey(String key) {

			List<String> logs = new ArrayList<String>();

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;

			try {
				conn = SelnolinApplication.getDataRepository().getConnection("handsTmp");
				// Logs sharing a temp_id come back in ascending start_date order.
				pstmt = conn.prepareStatement("SELECT LOGS from hands_logs_tmp where temp_id=? ORDER BY start_date ASC");

				pstmt.setString(1, key);

				res = pstmt.executeQuery();

				while (res.next()) {

					String log = res.getString(1);

					logs.add(log);
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}

			return logs;

		}

}
