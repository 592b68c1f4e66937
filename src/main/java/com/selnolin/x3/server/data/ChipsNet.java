package com.selnolin.x3.server.data;

import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * <b>v2-1344</b> : writes in each <code>tournaments_v2_*.CHIPS_NET</code> the net result in chips of the player,
 * the sum over the hands played of <code>BB_WON * BIGBLIND</code> rounded to the half chip.<br/>
 * The pass runs over the games in ID order by waves and can be resumed from its cursor.
 */
public class ChipsNet {

	/** the update key of this pass */
	public static final String KEY = "checkChipsNetV2_1344";
	/** the last game handled, kept while the pass runs --removed at the end */
	public static final String KEY_CURSOR = KEY + "_cursor";

	/** number of games (tournaments) handled per wave */
	private static final int BY_BATCH = 200;

	/** the v2 tables suffixes */
	private static final String[] TABLES = new String[] { "h1", "o1" };

	/**
	 * updates the <i>CHIPS NET</i> of the given games with the sum of <code>BB_WON * BIGBLIND</code> of their hands,
	 * each hand rounded to the half chip.
	 */
	public static void update(Connection conn, Collection<Long> ids) throws Exception {
		// nothing runs on no ids, since the IN list would then be empty
		if (ids.isEmpty()) return;

		StringBuilder in = new StringBuilder();
		for (Long id : ids) {
			// joins the ids with commas, none leading: ids 3, 7 and 9 give "3,7,9"
			in.append(in.length() == 0 ? "" : ",").append(id);
		}

		for (String table : TABLES) {
			// ROUND(x*2, 0)/2 rounds each hand to the half chip: 0.37 * 10 = 3.7, doubled 7.4,
			// rounded 7, halved 3.5. Only players with hands in the summaries get a new CHIPS_NET.
			// Setting a sum makes the update repeatable on the same ids.
			PreparedStatement pstmt = conn.prepareStatement("UPDATE tournaments_v2_" + table + " AS t "
					+ "JOIN (SELECT TOURNAMENT_ID, PLAYER_ID, SUM(ROUND(BB_WON*BIGBLIND*2, 0)/2) AS NET"
					+ " FROM hands_summaries_v2_" + table + " WHERE TOURNAMENT_ID IN (" + in + ")"
					+ " GROUP BY TOURNAMENT_ID, PLAYER_ID) AS s ON t.ID_T = s.TOURNAMENT_ID AND t.PLAYER_ID_T = s.PLAYER_ID"
					+ " SET t.CHIPS_NET = s.NET");
			try {
				pstmt.executeUpdate();
			}
			finally {
				DbUtils.closeQuietly(pstmt);
			}
		}
	}

	/**
	 * the pass over <b>every</b> game --games handled in ID order by waves of <b>BY_BATCH</b>.<br/>
	 * Interrupted, the cursor stays in the update values and the next run resumes after it.
	 */
	public static boolean runFull(Connection conn, Progress displayer) throws Exception {
		// resume point written by the interrupted runs --0 on a fresh pass
		long lastId = 0;
		try {
			// a missing or unreadable cursor keeps 0, so the pass starts over from the first game
			lastId = Long.parseLong(DataUpdater.readUpdateValue(conn, KEY_CURSOR));
		}
		catch (Exception ignored) {
		}

		// the games are listed from the h1 table only, and the o1 table is updated for those same
		// ids
		int tot = count(conn, "SELECT COUNT(DISTINCT ID_T) FROM tournaments_v2_h1");
		// the games at or below the cursor were handled by an earlier run, so the progress starts
		// past them
		int cur = count(conn, "SELECT COUNT(DISTINCT ID_T) FROM tournaments_v2_h1 WHERE ID_T <= " + lastId);

		while (true) {
			if (displayer.isSkip()) {
				SelnolinUtils.error("CHIPS NET v2-1344 : interrupted after " + cur + " of " + tot + " game(s)");
				return false;
			}
			displayer.reading(cur, tot);

			List<Long> ids = new ArrayList<>();
			PreparedStatement pstmt = conn.prepareStatement("SELECT DISTINCT ID_T FROM tournaments_v2_h1 "
					+ "WHERE ID_T > ? ORDER BY ID_T LIMIT " + BY_BATCH);
			ResultSet res = null;
			try {
				pstmt.setLong(1, lastId);
				res = pstmt.executeQuery();
				while (res.next()) {
					ids.add(res.getLong(1));
				}
			}
			finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
			}

			// an empty wave means no game is left after the cursor
			if (ids.isEmpty()) {
				break;
			}

			update(conn, ids);

			// the ids come in ascending order, so the last one is the highest and the next wave
			// starts after it
			lastId = ids.get(ids.size() - 1);
			cur += ids.size();
			// the cursor is written after the update, so a run stopped between the two only
			// replays that wave
			DataUpdater.writeUpdateValue(conn, KEY_CURSOR, "" + lastId);
		}

		// last wave handled --the pass is done
		displayer.reading(tot, tot);
		// the cursor is removed only after a full pass; a skipped run returns false and keeps it
		DataUpdater.deleteUpdateValue(conn, KEY_CURSOR);

		SelnolinUtils.error("CHIPS NET v2-1344 : " + tot + " game(s)");
		return true;
	}

	private static int count(Connection conn, String sql) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			return res.next() ? res.getInt(1) : 0;
		}
		finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
	}

	public interface Progress {
		boolean isSkip();
		void reading(int cur, int tot);
	}
}
