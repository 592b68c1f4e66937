package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.GameRepository;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables{
	
	/**
	 * Replays the hands of the rows matching the given criteria and gives each
	 * of these rows the vilain chosen by the replay, with the vilain's hole cards.
	 * The update is registered under the given name once done.
	 */
	private void fixVilainRowsV2_1550(String updateName, String criteria) {
		// The update is registered by name, so it runs at most once.
		if (SelnolinApplication.getParametersService().updateExists(updateName)) {
			return;
		}
		SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1550]");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtPlayer = null;
		PreparedStatement pstmtUpdate = null;
		ResultSet res = null;
		int rows = 0;
		int given = 0;
		try {
			conn = getConnection(updateName);
			pstmtPlayer = conn.prepareStatement("SELECT ID FROM PLAYERS WHERE PSEUDO=? AND SITE_ID=?");
			PokerGame game = new PokerGame("update");
			for (String table : new String[] { "h1", "h2", "o1", "o2" }) {
				// rows grouped by hand, so each hand is replayed only once
				Map<Long, List<Object[]>> rowsByHand = new HashMap<Long, List<Object[]>>();
				// criteria is a WHERE condition written against the aliases t and p.
				pstmt = conn.prepareStatement("SELECT t.ID, t.HAND_ID, t.SITE_ID, p.PSEUDO, t.VARIANT"
						+ " FROM hands_summaries_v2_" + table + " t"
						+ " JOIN PLAYERS p ON p.ID=t.PLAYER_ID WHERE " + criteria);
				res = pstmt.executeQuery();
				while (res.next()) {
					List<Object[]> handRows = rowsByHand.get(res.getLong(2));
					if (handRows == null) {
						handRows = new ArrayList<Object[]>();
						rowsByHand.put(res.getLong(2), handRows);
					}
					// The row layout is {ID, SITE_ID, PSEUDO, VARIANT}. The indexes used below
					// depend on this order.
					handRows.add(new Object[] { res.getLong(1), res.getInt(3), res.getString(4), res.getInt(5) });
					rows++;
				}
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				pstmtUpdate = conn.prepareStatement("UPDATE hands_summaries_v2_" + table
						+ " SET VILAIN_ID=?, VILAIN_HOLECARD1=?, VILAIN_HOLECARD2=?, VILAIN_HOLECARDS_VALUE=? WHERE ID=?");
				List<Long> handIds = new ArrayList<Long>(rowsByHand.keySet());
				// The IN list holds at most 500 hand ids. For example, 1234 hands give queries of
				// 500, 500 and 234 ids.
				for (int i = 0; i < handIds.size(); i+=500) {
					int sliceLimit = Math.min(handIds.size(), i+500);
					StringBuilder ids = new StringBuilder();
					for (long handId : handIds.subList(i, sliceLimit)) {
						ids.append(ids.length() > 0 ? "," : "").append(handId);
					}
					pstmt = conn.prepareStatement("SELECT HAND_ID, LOGS FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID IN (" + ids + ")");
					res = pstmt.executeQuery();
					int updates = 0;
					while (res.next()) {
						long handId = res.getLong(1);
						String log = res.getString(2);
						// A hand without a log is skipped. Its rows keep their vilain and are not
						// counted in given.
						if (log == null) {
							continue;
						}
						try {
							PokerHand hand = new PokerHand(log.split("\n"), game, false);
							SelnolinApplication.getGameService().makeStats(hand, true);
							// Winners are flagged before the vilain is chosen.
							for (PokerPlayer player : hand.getPlayers()) {
								if (player != null && hand.getWinnerSeats().contains(player.getSeat())) {
									player.setWinnerOfHand(true);
								}
							}
							for (Object[] handPlayer : rowsByHand.get(handId)) {
								PokerPlayer p = null;
								for (PokerPlayer player : hand.getPlayers()) {
									// When several players share the pseudo, the last one is kept.
									// When none matches, the row is skipped.
									if (player != null && player.getPseudo().equals(handPlayer[2])) {
										p = player;
									}
								}
								if (p == null) {
									continue;
								}
								PokerPlayer vilain = GameRepository.chooseVilain(hand, p);
								// A null vilain would throw here. The catch below then logs it and
								// drops the rest of this hand's rows.
								if (vilain.getPseudo() == null) {
									continue;
								}
								pstmtPlayer.setString(1, vilain.getPseudo());
								pstmtPlayer.setInt(2, (Integer) handPlayer[1]);
								ResultSet resPlayer = pstmtPlayer.executeQuery();
								// -1 stands for an unknown pseudo on this site. Ids of 0 or less
								// are never written.
								int player_id = resPlayer.next() ? resPlayer.getInt(1) : -1;
								DbUtils.closeQuietly(resPlayer);
								if (player_id <= 0) {
									continue;
								}
								// Every variant other than HOLDEM takes the Omaha card numbering.
								boolean hilo = PokerVariables.GameVariant.get((Integer) handPlayer[3]).getGameType() != PokerVariables.GameType.HOLDEM;
								pstmtUpdate.setInt(1, player_id);
								pstmtUpdate.setInt(2, hilo ? vilain.getCardOmahaNum(1) : vilain.getCardNum(1));
								pstmtUpdate.setInt(3, hilo ? vilain.getCardOmahaNum(2) : vilain.getCardNum(2));
								pstmtUpdate.setInt(4, vilain.getHoleCardsValue());
								pstmtUpdate.setLong(5, (Long) handPlayer[0]);
								pstmtUpdate.addBatch();
								updates++;
								given++;
							}
						} catch (Exception e1) {
							SelnolinUtils.error("checkVilainIdsV2_1550: hand " + handId + " not replayed", e1);
						}
					}
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(pstmt);
					if (updates > 0) {
						pstmtUpdate.executeBatch();
					}
				}
				DbUtils.closeQuietly(pstmtUpdate);
			}
			// Only reached without an exception. Otherwise the whole update runs again at the next
			// start, rewriting rows already given.
			SelnolinApplication.getParametersService().addUpdate(updateName, true);
			SelnolinUtils.info(updateName + ": " + given + " of " + rows + " row(s) given their vilain");
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(pstmtUpdate);
			DbUtils.closeQuietly(pstmtPlayer);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Replays the hands where a player lost at the showdown against a stored
	 * vilain that did not win, and gives such rows the vilain chosen by the
	 * replay when it differs. The update can be skipped from the splash; a
	 * cursor on the last handled hand lets a later run resume.
	 */
	private void checkShowdownVilainsV2_986() {
		String updateName = "checkShowdownVilainsV2_986";
		if (SelnolinApplication.getParametersService().updateExists(updateName)) {
			return;
		}
		SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-986]");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
		SelnolinWindow.getWindow().splash.setSkip(false);
		SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
		SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
		boolean skiped = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtPlayer = null;
		ResultSet res = null;
		Map<String, PreparedStatement> pstmtUpdates = new HashMap<String, PreparedStatement>();
		int rowsRead = 0;
		int rowsChanged = 0;
		try {
			conn = getConnection(updateName);
			// the update is lengthy : its cursor is stored, a re-run resumes
			long handCursor = 0;
			try {
				handCursor = Long.parseLong(readUpdateValue(conn, updateName + "_cursor"));
			} catch (Exception ex) {
				handCursor = 0;
			}
			// the showdown losses are the checked results
			StatisticVariables.HandFinalResult[] checkedResults = {
					StatisticVariables.HandFinalResult.PREFLOP_LOOSE_SHOWDOWN,
					StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN,
					StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN,
					StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN };
			// the winning results, which the vilain of a showdown loss is expected to have
			String vilainWinId = StatisticVariables.HandFinalResult.PREFLOP_COLLECT+","+StatisticVariables.HandFinalResult.PREFLOP_WIN_SHOWDOWN+","+
					StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+
					StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+
					StatisticVariables.HandFinalResult.RIVER_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN;
			// This map is shared by the four tables. Each row is {table, ID, SITE_ID, VARIANT,
			// PSEUDO, VILAIN_ID, HOLECARD1, HOLECARD2, HOLECARDS_VALUE}, and its table picks the
			// update statement.
			Map<Long, List<Object[]>> rowsByHand = new HashMap<Long, List<Object[]>>();
			for (String table : new String[] { "h1", "h2", "o1", "o2" }) {
				// the rows lost at the showdown whose stored vilain did not win the hand
				if (!skiped) {
					// For example, "o2" gives "2", so the stored vilain is looked for in both
					// hands_summaries_v2_h2 and hands_summaries_v2_o2.
					String vilainTable = table.substring(1);
					for (StatisticVariables.HandFinalResult checkedResult : checkedResults) {
						// A skip is seen between two result queries. After it, no further table is
						// queried and no hand is replayed.
						if (SelnolinWindow.getWindow().splash.isSkip()) {
							skiped = true;
							break;
						}
						pstmt = conn.prepareStatement("SELECT t.ID, t.HAND_ID, t.SITE_ID, t.VARIANT, p.PSEUDO, t.VILAIN_ID,"
								+ " t.VILAIN_HOLECARD1, t.VILAIN_HOLECARD2, t.VILAIN_HOLECARDS_VALUE"
								+ " FROM hands_summaries_v2_" + table + " t"
								+ " JOIN PLAYERS p ON p.ID=t.PLAYER_ID"
								+ " LEFT JOIN hands_summaries_v2_h" + vilainTable + " vh ON vh.HAND_NUM=t.HAND_NUM AND vh.TOURNAMENT_ID=t.TOURNAMENT_ID AND vh.PLAYER_ID=t.VILAIN_ID AND vh.HAND_ID=t.HAND_ID"
								+ " LEFT JOIN hands_summaries_v2_o" + vilainTable + " vo ON vo.HAND_NUM=t.HAND_NUM AND vo.TOURNAMENT_ID=t.TOURNAMENT_ID AND vo.PLAYER_ID=t.VILAIN_ID AND vo.HAND_ID=t.HAND_ID"
								+ " WHERE t.RESULT=? AND t.HAND_ID>? AND COALESCE(vh.RESULT, vo.RESULT, -1) NOT IN ("+vilainWinId+")");
						pstmt.setInt(1, checkedResult.getId());
						// Only hands above the stored cursor are read. A fresh run starts at 0 and
						// reads every hand.
						pstmt.setLong(2, handCursor);
						res = pstmt.executeQuery();
						while (res.next()) {
							List<Object[]> handRows = rowsByHand.get(res.getLong(2));
							if (handRows == null) {
								handRows = new ArrayList<Object[]>();
								rowsByHand.put(res.getLong(2), handRows);
							}
							handRows.add(new Object[] { table, res.getLong(1), res.getInt(3), res.getInt(4), res.getString(5),
									res.getInt(6), res.getInt(7), res.getInt(8), res.getInt(9) });
							rowsRead++;
						}
						res.close();
						pstmt.close();
					}
				}
			}
			List<Long> handIds = new ArrayList<Long>(rowsByHand.keySet());
			// Sorted ascending so that the last id of a chunk is a safe cursor: every hand at or
			// below it has been handled.
			Collections.sort(handIds);
			if (!skiped && !handIds.isEmpty()) {
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
				pstmtPlayer = conn.prepareStatement("SELECT ID FROM PLAYERS WHERE PSEUDO=? AND SITE_ID=?");
				for (String table : new String[] { "h1", "h2", "o1", "o2" }) {
					pstmtUpdates.put(table, conn.prepareStatement("UPDATE hands_summaries_v2_" + table
							+ " SET VILAIN_ID=?, VILAIN_HOLECARD1=?, VILAIN_HOLECARD2=?, VILAIN_HOLECARDS_VALUE=? WHERE ID=?"));
				}
				PokerGame game = new PokerGame("update");
				for (int i = 0; i < handIds.size(); i+=500) {
					if (SelnolinWindow.getWindow().splash.isSkip()) {
						skiped = true;
						break;
					}
					List<Long> chunk = handIds.subList(i, Math.min(handIds.size(), i+500));
					StringBuilder ids = new StringBuilder();
					for (long handId : chunk) {
						ids.append(ids.length() > 0 ? "," : "").append(handId);
					}
					pstmt = conn.prepareStatement("SELECT HAND_ID, LOGS FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID IN (" + ids + ")");
					res = pstmt.executeQuery();
					while (res.next()) {
						long handId = res.getLong(1);
						String log = res.getString(2);
						if (log == null) {
							continue;
						}
						try {
							PokerHand hand = new PokerHand(log.split("\n"), game, false);
							SelnolinApplication.getGameService().makeStats(hand, true);
							for (PokerPlayer player : hand.getPlayers()) {
								if (player != null && hand.getWinnerSeats().contains(player.getSeat())) {
									player.setWinnerOfHand(true);
								}
							}
							for (Object[] handPlayer : rowsByHand.get(handId)) {
								PokerPlayer p = null;
								for (PokerPlayer player : hand.getPlayers()) {
									if (player != null && player.getPseudo().equals(handPlayer[4])) {
										p = player;
									}
								}
								// This relies on the winner flags set just above.
								if (p == null || p.isFolded() || p.isWinnerOfHand()) {
									// only a player who stayed to the end and lost is checked
									continue;
								}
								PokerPlayer vilain = GameRepository.chooseVilain(hand, p);
								if (vilain.getPseudo() == null) {
									continue;
								}
								pstmtPlayer.setString(1, vilain.getPseudo());
								pstmtPlayer.setInt(2, (Integer) handPlayer[2]);
								ResultSet resPlayer = pstmtPlayer.executeQuery();
								int playerId = resPlayer.next() ? resPlayer.getInt(1) : -1;
								DbUtils.closeQuietly(resPlayer);
								if (playerId <= 0) {
									continue;
								}
								boolean holdem = PokerVariables.GameVariant.get((Integer) handPlayer[3]).getGameType() == PokerVariables.GameType.HOLDEM;
								int vilainHoleCard1 = holdem ? vilain.getCardNum(1) : vilain.getCardOmahaNum(1);
								int vilainHoleCard2 = holdem ? vilain.getCardNum(2) : vilain.getCardOmahaNum(2);
								int vilainHoleCardsValue = vilain.getHoleCardsValue();
								// A row that already holds this vilain and these cards is neither
								// rewritten nor counted.
								if (playerId == (Integer) handPlayer[5]
										&& vilainHoleCard1 == (Integer) handPlayer[6]
										&& vilainHoleCard2 == (Integer) handPlayer[7]
										&& vilainHoleCardsValue == (Integer) handPlayer[8]) {
									// the stored vilain is already the right one
									continue;
								}
								// The statement of the row's own table is used, since hands from
								// the four tables are mixed in one chunk.
								PreparedStatement pstmtUpdate = pstmtUpdates.get(handPlayer[0]);
								pstmtUpdate.setInt(1, playerId);
								pstmtUpdate.setInt(2, vilainHoleCard1);
								pstmtUpdate.setInt(3, vilainHoleCard2);
								pstmtUpdate.setInt(4, vilainHoleCardsValue);
								pstmtUpdate.setLong(5, (Long) handPlayer[1]);
								pstmtUpdate.addBatch();
								rowsChanged++;
							}
						} catch (Exception e1) {
							SelnolinUtils.error("checkShowdownVilainsV2_986: hand " + handId + " not replayed", e1);
						}
					}
					res.close();
					pstmt.close();
					for (PreparedStatement pstmtUpdate : pstmtUpdates.values()) {
						pstmtUpdate.executeBatch();
					}
					// The cursor moves only after the chunk's batches have run, so a resumed run
					// never passes hands whose rows were not written. Hands whose replay threw are
					// still passed and are not tried again.
					handCursor = chunk.get(chunk.size()-1);
					writeUpdateValue(conn, updateName + "_cursor", ""+handCursor);
					// For example, with 1234 hands the text shows 500, 1000, then 1234 of 1234.
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running")
							.replace("[MANAGED]",""+Math.min(i+500, handIds.size()))
							.replace("[TOTAL]",""+handIds.size()));
				}
			}
			// On a skip or an exception the update is not registered and the cursor is kept, so
			// the next start resumes after it.
			if (!skiped) {
				SelnolinApplication.getParametersService().addUpdate(updateName, true);
				deleteUpdateValue(conn, updateName + "_cursor");
				SelnolinUtils.error("SHOWDOWN VILAINS v2-986 : "+rowsChanged+" of "+rowsRead+" row(s) lost at the showdown got the winner as vilain, in "+handIds.size()+" hand(s)");
			} else {
				SelnolinUtils.error("SHOWDOWN VILAINS v2-986 : interrupted after HAND_ID " + handCursor + ", "+rowsChanged+" of "+rowsRead+" row(s) read changed so far");
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(pstmtPlayer);
			for (PreparedStatement pstmtUpdate : pstmtUpdates.values()) {
				DbUtils.closeQuietly(pstmtUpdate);
			}
			DbUtils.closeQuietly(conn);
		}
		// Reached after success, a skip or a caught error, so the splash always gets its skip
		// button and text back.
		SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
		SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
		SelnolinWindow.getWindow().splash.setTaskProgressText("");
		SelnolinWindow.getWindow().splash.setSkip(false);
	}
	
	/**
	 * Columns of the vilain's row exposed by the vilain_any view, each one
	 * under the VILAIN_ prefix
	 */
	private static final String[] VILAIN_ANY_COLUMNS = { "HAND_ID", "TABLE_ID", "PLAYER_ID", "GROUP_HOLECARDS", "BB_START", "BB_WON", "BB_WON_EV", "SHOWDOWN", "BB_WON_HERO", "INVEST_CATEGORY", "POSITION",
		"SEAT", "ZONE", "HAND_RANK_F", "HAND_RANK_T", "HAND_RANK_FINAL", "PERCENTAGE", "RAKE", "ACTION_PREFLOP_1", "ACTION_PREFLOP_2", "ACTION_FLOP_1", "ACTION_FLOP_2",
		"ACTION_TURN_1", "ACTION_TURN_2", "ACTION_RIVER_1", "ACTION_RIVER_2", "CONTEXT_POSTFLOP", "RESULT", "PF", "NB_BR", "NB_CCHF", "NB_BR_F", "NB_CCHF_F", "NB_BR_T", "NB_CCHF_T",
		"NB_BR_R", "NB_CCHF_R", "AMOUNT_PREFLOP_1", "AMOUNT_PREFLOP_2", "AMOUNT_PREFLOP_3", "AMOUNT_FLOP_1", "AMOUNT_FLOP_2", "AMOUNT_FLOP_3", "AMOUNT_TURN_1", "AMOUNT_TURN_2", "AMOUNT_TURN_3",
		"AMOUNT_RIVER_1", "AMOUNT_RIVER_2", "AMOUNT_RIVER_3", "NOTES", "BOOKMARK", "CATEGORY", "VS_POS", "NB_C", "NB_C_F", "NB_C_T", "NB_C_R" };

	/**
	 * The SQL creating the vilain_any view of a session type: every row of
	 * hands_summaries_v2_o joined to its vilain's row, taken from the o table
	 * or else from the h table. VILAIN_KEY_ID is the id of the joined row.
	 */
	static String vilainAnyViewSql(int table) {
		// For example, table 1 gives hands_summaries_vilain_any_1, built on hands_summaries_v2_o1
		// and hands_summaries_v2_h1.
		StringBuilder sql = new StringBuilder("CREATE OR REPLACE ALGORITHM=MERGE VIEW hands_summaries_vilain_any_"+table+" AS"
				+" SELECT me.ID AS VILAIN_KEY_ID");
		// Every listed name must exist in both the o and h tables of that number, or the view
		// cannot be created.
		for (String col : VILAIN_ANY_COLUMNS) {
			// The o row wins over the h row column by column. When neither matches, every VILAIN_
			// column is null but the me row is still listed.
			sql.append(", COALESCE(vo.").append(col).append(", vh.").append(col).append(") AS VILAIN_").append(col);
		}
		// When several rows share a HAND_ID and PLAYER_ID in a joined table, the me row appears
		// once for each.
		sql.append(" FROM hands_summaries_v2_o"+table+" AS me"
				+" LEFT JOIN hands_summaries_v2_o"+table+" AS vo ON vo.HAND_ID = me.HAND_ID AND vo.PLAYER_ID = me.VILAIN_ID"
				+" LEFT JOIN hands_summaries_v2_h"+table+" AS vh ON vh.HAND_ID = me.HAND_ID AND vh.PLAYER_ID = me.VILAIN_ID");
		return sql.toString();
	}
	
	private static final String UPDATE_CHECK_ZONES_V2_67 = "checkZonesV2_67";
	
}
