package com.selnolin.x3.server.data;

import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * The start, entry and end levels of each player in each game, in the
 * <code>game_levels</code> table.
 */
public class GameLevels {

	/** Key of this update in the updates table. */
	public static final String KEY = "checkGameLevelsV2_1488";
	/** The last game id done by {@link #runFull}, so a stopped run can be resumed. */
	public static final String KEY_CURSOR = "checkGameLevelsV2_1488_cursor";
	public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS game_levels (ID_G bigint(20) NOT NULL, PLAYER_ID_G int(11) NOT NULL, TID_G bigint(20) NOT NULL, LEVEL_START_G smallint NOT NULL, LEVEL_ENTRY_G smallint NOT NULL, LEVEL_END_G smallint NOT NULL, PRIMARY KEY (ID_G, PLAYER_ID_G)) ENGINE=MyISAM";

	/**
	 * Games per call to update, which bounds the size of its IN lists.
	 */
	private static final int BY_BATCH = 200;

	/**
	 * The start, the entry and the end level of a player in a game.
	 * The start level is the one of the first hand, the end level the one of
	 * the last hand. The entry level is the level of the hand following the
	 * last hand (the last one excepted) whose stack value is under 50, or the
	 * start level when there is none.
	 * 
	 * @param levels for each hand, in hand order, the level and the stack
	 * value.
	 * @return the [start, entry, end] levels.
	 */
	static int[] compute(List<int[]> levels) {
		// An empty hand list yields all zeros, which update treats like "no level" and writes no
		// row for.
		if (levels.isEmpty()) {
			return new int[] { 0, 0, 0 };
		}
		int start = levels.get(0)[0];
		int entry = start;
		// The last hand is excluded because it has no following hand to take an entry level from.
		// Example: (level, stack) pairs (1,3000), (2,40), (3,2000), (4,10) give start 1, entry 3
		// (after the 40) and end 4; the final 10 is ignored. A later short stack overrides an
		// earlier one.
		for (int h = 0; h < levels.size() - 1; h++) {
			if (levels.get(h)[1] < 50) {
				entry = levels.get(h + 1)[0];
			}
		}
		return new int[] { start, entry, levels.get(levels.size() - 1)[0] };
	}

	/**
	 * Computes and writes the levels of the given games, based on the hands and
	 * their levels already stored in the database.
	 * 
	 * @param conn database connection.
	 * @param tids the ids of the games to update.
	 */
	public static void update(Connection conn, Collection<Long> tids)
			throws Exception {
		if (tids.isEmpty()) {
			return;
		}
		StringBuilder in = new StringBuilder();
		for (Long tid : tids) {
			in.append(in.length() == 0 ? "" : ",").append(tid);
		}
		// The tournament id of each game and player.
		Map<String, Long> games = new HashMap<String, Long>();
		// The map key is "game id:player id", the same form as the hands key below, so the two can
		// be matched.
		PreparedStatement pstmt = conn.prepareStatement("SELECT ID_T, PLAYER_ID_T, TID FROM tournaments_v2_h1"
				+ " WHERE ID_T IN (" + in.toString() + ")");
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			while (res.next()) {
				games.put(res.getLong(1) + ":" + res.getInt(2), res.getLong(3));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		// The hands with their level, in time order so the hero hands are in order too.
		Map<String, List<int[]>> hands = new HashMap<String, List<int[]>>();
		pstmt = conn.prepareStatement(
				"SELECT h.TOURNAMENT_ID, h.PLAYER_ID, ROUND((h.BB_START + h.BB_WON) * h.BIGBLIND * 100), l.LEVEL_L" //
						+ " FROM hands_summaries_v2_h1 AS h" //
						+ " LEFT JOIN hand_levels AS l ON l.HAND_ID_L = h.HAND_ID AND l.HAND_NUM_L = h.HAND_NUM" //
						+ " WHERE h.TOURNAMENT_ID IN (" + in.toString() + ")" //
						+ " ORDER BY h.TOURNAMENT_ID, h.PLAYER_ID, h.START_DATE, h.HAND_NUM");
		try {
			res = pstmt.executeQuery();
			while (res.next()) {
				String key = res.getLong(1) + ":" + res.getInt(2);
				List<int[]> list = hands.get(key);
				if (list == null) {
					list = new ArrayList<int[]>();
					hands.put(key, list);
				}
				// The clamp keeps a very large stack from wrapping when cast to int. A hand with
				// no hand_levels row (LEFT JOIN) reads as level 0, since getInt returns 0 for SQL
				// NULL.
				list.add(new int[] { res.getInt(4), (int) Math.min(Integer.MAX_VALUE, res.getLong(3)) });
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		// The old rows are replaced; a player without any level gets no row.
		pstmt = conn.prepareStatement("DELETE FROM game_levels WHERE ID_G IN (" + in.toString() + ")");
		try {
			pstmt.executeUpdate();
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
		pstmt = conn.prepareStatement("REPLACE INTO game_levels"
				+ " (ID_G, PLAYER_ID_G, TID_G, LEVEL_START_G, LEVEL_ENTRY_G, LEVEL_END_G) VALUES (?,?,?,?,?,?)");
		try {
			int h = 0;
			for (Map.Entry<String, List<int[]>> e : hands.entrySet()) {
				Long tid = games.get(e.getKey());
				int[] levels = compute(e.getValue());
				// Players whose hands have no tournaments row, or whose levels are all 0, are not
				// written.
				if (tid != null && (levels[0] != 0 || levels[1] != 0 || levels[2] != 0)) {
					String[] key = e.getKey().split(":");
					pstmt.setLong(1, Long.parseLong(key[0]));
					pstmt.setInt(2, Integer.parseInt(key[1]));
					pstmt.setLong(3, tid);
					pstmt.setInt(4, levels[0]);
					pstmt.setInt(5, levels[1]);
					pstmt.setInt(6, levels[2]);
					pstmt.addBatch();
					h++;
				}
			}
			// All the rows for this call go in one batch; executeBatch is skipped when nothing was
			// added.
			if (h > 0) {
				pstmt.executeBatch();
			}
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * Computes the levels of every game (of the tournaments already inserted),
	 * by games id ranges.
	 * 
	 * @param conn database connection.
	 * @param progress allows to display the progression and to skip it.
	 * @return false if the progress was skipped before the end, true otherwise.
	 */
	public static boolean runFull(Connection conn, Progress progress) throws Exception {
		// Resumes after the last game id done by a previous run.
		long cursor = 0;
		try {
			// A missing or unparsable cursor restarts the run from the first game.
			cursor = Long.parseLong(DataUpdater.readUpdateValue(conn, KEY_CURSOR));
		} catch (Exception e) {
			cursor = 0;
		}
		int nbGames = count(conn, "SELECT COUNT(DISTINCT ID_T) FROM tournaments_v2_h1");
		// This is used only for the progress display.
		int nbDone = count(conn, "SELECT COUNT(DISTINCT ID_T) FROM tournaments_v2_h1 WHERE ID_T <= "
				+ cursor);
		for (;;) {
			// Skip is checked only between batches, so a skip takes effect after the current batch
			// is written.
			if (progress.isSkip()) {
				SelnolinUtils.error("GAME LEVELS v2-1488 : interrupted after " + nbDone + " of " + nbGames
						+ " game(s)");
				return false;
			}
			progress.reading(nbDone, nbGames);
			List<Long> tids = new ArrayList<Long>();
			PreparedStatement pstmt = conn.prepareStatement("SELECT DISTINCT ID_T FROM tournaments_v2_h1" //
					+ " WHERE ID_T > ? ORDER BY ID_T LIMIT " + BY_BATCH);
			ResultSet res = null;
			try {
				pstmt.setLong(1, cursor);
				res = pstmt.executeQuery();
				while (res.next()) {
					tids.add(res.getLong(1));
				}
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
			}
			if (tids.isEmpty()) {
				break;
			}
			update(conn, tids);
			// Game ids come back in ascending order, so the last one is the highest done.
			cursor = tids.get(tids.size() - 1);
			nbDone += tids.size();
			// The cursor is saved after the batch is written. A stop before this point redoes that
			// batch, which is harmless because update deletes and rewrites the rows.
			DataUpdater.writeUpdateValue(conn, KEY_CURSOR, "" + cursor);
		}
		progress.reading(nbGames, nbGames);
		// With the cursor removed, the next full run starts again from the first game.
		DataUpdater.deleteUpdateValue(conn, KEY_CURSOR);
		SelnolinUtils.error("GAME LEVELS v2-1488 : " + nbGames + " game(s), "
				+ count(conn, "SELECT COUNT(*) FROM game_levels") + " with a level");
		return true;
	}

	private static int count(Connection conn, String sql) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			return res.next() ? res.getInt(1) : 0;
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * Displays the progress and allows to interrupt a long run and resume it
	 * later from where it stopped.
	 */
	public interface Progress {
		void reading(int readen, int total);

		boolean isSkip();
	}
}
