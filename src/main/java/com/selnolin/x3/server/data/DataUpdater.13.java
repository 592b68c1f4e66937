package com.selnolin.x3.server.data;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

	static final class FiveBetReplay extends HandReplayPass.Consumer {

		private static final String[] TABLES = {"h1", "h2", "o1", "o2"};

		private final PokerGame game = new PokerGame("update");

		private final Map<Long, List<long[]>> rows = new HashMap<>();
		private final Map<Long, String> logs = new HashMap<>();
		private final List<long[]> written = new ArrayList<>();

		FiveBetReplay() {
			super("v2-1625 five bet", "checkFiveBetV2_1625", "checkFiveBetV2_1625_cursor");
		}

		@Override int coveredSince() { return 2; }

		@Override boolean pending(long maxHandId) { return !completed || (maxHandId > cursor); }

		@Override void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			logs.clear();
			written.clear();
			// A window lying wholly below the cursor loads nothing, so wants rejects every hand in
			// it.
			if (until <= cursor) {
				return;
			}
			for (int t = 0; t < TABLES.length; t++) {
				PreparedStatement select = conn.prepareStatement(
						"SELECT HAND_ID, HAND_NUM, PLAYER_ID, SEAT" +
						" FROM hands_summaries_v2_" + TABLES[t] +
						" WHERE HAND_ID > ? AND HAND_ID <= ? AND " + StatisticUtils.getFourBettorWhere(""));
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						long handId = res.getLong(1);
						List<long[]> hand = rows.get(handId);
						if (hand == null) {
							hand = new ArrayList<>();
							rows.put(handId, hand);
						}
						hand.add(new long[] {res.getLong(2), res.getLong(3), res.getInt(4)});
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override boolean wants(long handId, String log) {
			if ((handId > cursor) && rows.containsKey(handId) && (log != null)) {
				// The log is kept because accept parses it again.
				logs.put(handId, log);
				return true;
			}
			return false;
		}

		@Override void accept(PokerHand passHand, long handId) throws Exception {
			// The hand is parsed again from the saved log with this pass's own game instead of the
			// one handed in. makeStats fills in the five-bet answers that are read below.
			PokerHand hand = new PokerHand(logs.get(handId).split("\n"), game, false);
			SelnolinApplication.getGameService().makeStats(hand, true);
			for (long[] row : rows.get(handId)) {
				PokerPlayer player = hand.getPlayer((int) row[2]);
				// An answer of 0 means the player faced no five-bet. An answer of 2 is stored as
				// folded, and any other answer as not folded.
				if ((player != null) && (player.getFiveBetAnswer() != 0)) {
					written.add(new long[] {handId, row[0], row[1], (player.getFiveBetAnswer() == 2 ? 1 : 0)});
				}
			}
		}

		@Override void flush(Connection conn) throws Exception {
			if (written.isEmpty()) {
				return;
			}
			PreparedStatement pstmt = conn.prepareStatement(
					"REPLACE INTO hand_five_bet (HAND_ID_FB, HAND_NUM_FB, PLAYER_ID_FB, FOLDED_FB)" +
					" VALUES (?,?,?,?)");
			try {
				for (long[] row : written) {
					pstmt.setLong(1, row[0]);
					pstmt.setLong(2, row[1]);
					pstmt.setInt(3, (int) row[2]);
					pstmt.setBoolean(4, row[3] == 1);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			} finally {
				DbUtils.closeQuietly(pstmt);
			}
			written.clear();
		}

		@Override void close() {
			rows.clear();
			logs.clear();
			written.clear();
		}
	}

	static final class CouldRaiseReplay extends HandReplayPass.Consumer {

		private static final String[] TABLES = {"h1", "h2", "o1", "o2"};

		private final Map<Long, List<long[]>> rows = new HashMap<>();
		private final List<long[]> written = new ArrayList<>();
		private final List<Long> replaced = new ArrayList<>();
		private static final int SEATS = 64;

		CouldRaiseReplay() {
			super("v2-1410 could raise", "checkCouldRaiseV2_1410", "checkCouldRaiseV2_1410_cursor");
		}

		@Override int coveredSince() { return 1; }

		@Override boolean pending(long maxHandId) { return !completed || (maxHandId > cursor); }

		@Override void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			written.clear();
			replaced.clear();
			if (until <= cursor) {
				return;
			}
			for (int t = 0; t < TABLES.length; t++) {
				PreparedStatement select = conn.prepareStatement(
						"SELECT HAND_ID, HAND_NUM, PLAYER_ID, SEAT" +
						" FROM hands_summaries_v2_" + TABLES[t] +
						" WHERE HAND_ID > ? AND HAND_ID <= ?");
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						long handId = res.getLong(1);
						List<long[]> hand = rows.get(handId);
						if (hand == null) {
							hand = new ArrayList<>();
							rows.put(handId, hand);
						}
						hand.add(new long[] {res.getLong(2), res.getLong(3), res.getInt(4)});
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override boolean wants(long handId, String log) {
			// The cheap log scan drops hands where every first and second action surely had the
			// option to raise, so only the rest get a full replay.
			return (handId > cursor) && rows.containsKey(handId) && mayNotRaise(log);
		}

		// quick scan of the raw log: true when a player's first or second action on a street
		// may have been made without the option to raise (stack too short, or no other player
		// left with chips); missing or unparsable logs count as true
		static boolean mayNotRaise(String log) {
			if (log == null) {
				return true;
			}
			try {
				float[] left = new float[SEATS];
				boolean[] seated = new boolean[SEATS];
				float[] street = new float[SEATS];
				boolean[] folded = new boolean[SEATS];
				int[] acted = new int[SEATS];
				int step = PokerVariables.Step.INIT.getId();
				int end;
				// Each log line is scanned in place without splitting the log, and the last line
				// may have no trailing newline.
				for (int pos = 0; pos < log.length(); pos = end + 1) {
					end = log.indexOf('\n', pos);
					if (end < 0) {
						end = log.length();
					}
					char key = pos < end ? log.charAt(pos) : ' ';
					if (key == 'J') {
						int seat = Integer.parseInt(logField(log, pos, end, 1));
						left[seat] = Float.parseFloat(logField(log, pos, end, 3));
						seated[seat] = true;
					} else if (key == 'S') {
						step = Integer.parseInt(logField(log, pos, end, 1));
						Arrays.fill(acted, 0);
						// Street totals carry over from the blinds into preflop, so they are reset
						// only when the flop, turn or river starts. Antes lower the stack but
						// never count toward the street total.
						if ((step == PokerVariables.Step.FLOP.getId()) || (step == PokerVariables.Step.TURN.getId())
								|| (step == PokerVariables.Step.RIVER.getId())) {
							Arrays.fill(street, 0.0f);
						}
					} else if (key == 'A') {
						int seat = Integer.parseInt(logField(log, pos, end, 2));
						if (seated[seat]) {
							int type = Integer.parseInt(logField(log, pos, end, 1));
							if (step == PokerVariables.Step.INIT.getId()) {
								if ((type == HandEventType.POSTS_ANTE.getId())
										|| (type == HandEventType.POSTS_SB.getId())
										|| (type == HandEventType.POSTS_BB.getId())
										|| (type == HandEventType.POSTS_DEAD_BB.getId())) {
									float amount = Float.parseFloat(logField(log, pos, end, 3));
									left[seat] -= amount;
									if (type != HandEventType.POSTS_ANTE.getId()) {
										street[seat] += amount;
									}
								}
							} else if ((step == PokerVariables.Step.PREFLOP.getId())
									|| (step == PokerVariables.Step.FLOP.getId())
									|| (step == PokerVariables.Step.TURN.getId())
									|| (step == PokerVariables.Step.RIVER.getId())) {
								// Only fold, call, check, raise and bet count toward the first two
								// actions, because acted is incremented only after the type test
								// passes. A raise or bet still uses up one of those two slots but
								// is never tested, since it proves a raise was possible.
								if (((type == HandEventType.FOLD.getId())
										|| (type == HandEventType.CALL.getId())
										|| (type == HandEventType.CHECK.getId())
										|| (type == HandEventType.RAISE.getId())
										|| (type == HandEventType.BET.getId())) && (acted[seat]++ < 2)
										&& (type != HandEventType.RAISE.getId())
										&& (type != HandEventType.BET.getId())) {
									float max = 0.0f;
									for (int s = 0; s < SEATS; s++) {
										max = Math.max(max, street[s]);
									}
									// The player could not raise when the chips left cover no more
									// than the amount to call. For example, a highest street total
									// of 2.0, an own total of 0.5 and a stack of 1.5 give 1.5 <=
									// 1.5 + 0.001, so this returns true. The 0.001 absorbs float
									// rounding of the amounts.
									if (left[seat] <= max - street[seat] + 0.001f) {
										return true;
									}
									// Even with chips enough to raise, a raise is not possible
									// when no other seated, unfolded player has chips left.
									boolean other = false;
									for (int s = 0; s < SEATS; s++) {
										other |= (s != seat) && seated[s] && !folded[s] && (left[s] > 0.001f);
									}
									if (!other) {
										return true;
									}
								}
								if (type == HandEventType.FOLD.getId()) {
									folded[seat] = true;
								} else if ((type != HandEventType.CALL.getId())
										&& (type != HandEventType.BET.getId())
										&& (type != HandEventType.RAISE.getId())) {
									if (type == HandEventType.UNCALLED_BET.getId()) {
										float amount = Float.parseFloat(logField(log, pos, end, 3));
										left[seat] += amount;
										street[seat] -= amount;
									}
								} else {
									float amount = Float.parseFloat(logField(log, pos, end, 3));
									left[seat] -= amount;
									street[seat] += amount;
								}
							}
						}
					}
				}
				return false;
			} catch (Exception e) {
				// Any parse failure, or a seat number outside 0 to 63, ends here and lets the hand
				// through to a full replay.
				return true;
			}
		}

		@Override void accept(PokerHand hand, long handId) throws Exception {
			Map<Integer, boolean[]> flags = getCouldRaise(hand);
			List<long[]> handRows = new ArrayList<>();
			Set<Long> players = new HashSet<>();
			for (long[] row : rows.get(handId)) {
				boolean[] f = flags.get((int) row[2]);
				// A player listed in several summary tables for the same hand is written once,
				// from the first row whose seat has flags.
				if ((f != null) && players.add(row[1])) {
					boolean all = true;
					// The row holds hand id, hand number and player id, then PF1, PF2, F1, F2, T1,
					// T2, R1, R2 as 0 or 1.
					long[] w = new long[11];
					w[0] = handId;
					w[1] = row[0];
					w[2] = row[1];
					for (int i = 0; i < 8; i++) {
						w[3 + i] = f[i] ? 1 : 0;
						all &= f[i];
					}
					// rows where every flag is set are not stored
					if (!all) {
						handRows.add(w);
					}
				}
			}
			replaced.add(handId);// erase even the hands that no longer qualify
			written.addAll(handRows);
		}

		static Map<Integer, boolean[]> getCouldRaise(PokerHand hand) {
			Map<Integer, boolean[]> flags = new HashMap<>();
			for (PokerPlayer player : hand.getPlayers()) {
				if (player != null) {
					// Flags start true, so a street where the player never acts counts as could
					// raise.
					flags.put(player.getSeat(), new boolean[] {true, true, true, true, true, true, true, true});
				}
			}
			for (PokerStep step : hand.getSteps()) {
				int street = (step.getStep() == PokerVariables.Step.PREFLOP ? 0
							: (step.getStep() == PokerVariables.Step.FLOP ? 1
							: (step.getStep() == PokerVariables.Step.TURN ? 2
							: (step.getStep() == PokerVariables.Step.RIVER ? 3 : -1))));
				if (street < 0) {
					continue;
				}
				Map<Integer, Integer> acted = new HashMap<>();
				for (PokerAction action : step.getActions()) {
					PokerPlayer player = action.getPlayer();
					HandEventType type = action.getEventType();
					if ((player != null) && ((type == HandEventType.FOLD) || (type == HandEventType.CALL)
							|| (type == HandEventType.CHECK) || (type == HandEventType.RAISE) || (type == HandEventType.BET))) {
						int seat = player.getSeat();
						int n = acted.containsKey(seat) ? acted.get(seat) : 0;
						acted.put(seat, n + 1);
						// Only the first two actions per street are recorded, and only for seats
						// that hold a player.
						if ((n < 2) && flags.containsKey(seat)) {
							// The index street * 2 + n maps, for example, the second action on the
							// turn (street 2, n 1) to slot 5, which is T2.
							flags.get(seat)[street * 2 + n] = hand.couldRaise(action);
						}
					}
				}
			}
			return flags;
		}

		@Override void flush(Connection conn) throws Exception {
			if (replaced.isEmpty()) {
				return;
			}
			Statement st = conn.createStatement();
			try {
				StringBuilder sql = new StringBuilder();
				// Every replayed hand is deleted before the inserts run. Hands whose flags are all
				// true therefore end with no rows, and the new rows are never removed afterwards.
				for (long handId : replaced) {
					sql.append(sql.length() == 0 ? "DELETE FROM hand_could_raise WHERE HAND_ID_CR IN (" : ",").append(handId);
				}
				st.executeUpdate(sql.append(')').toString());
				sql.setLength(0);
				int nb = 0;
				for (long[] row : written) {
					sql.append(nb == 0
							? "INSERT INTO hand_could_raise (HAND_ID_CR, HAND_NUM_CR, PLAYER_ID_CR"
									+ ", PF1, PF2, F1, F2, T1, T2, R1, R2) VALUES "
							: ",");
					sql.append('(').append(row[0]);
					for (int i = 1; i < 11; i++) {
						sql.append(',').append(row[i]);
					}
					sql.append(')');
					// Rows go out in multi-row INSERTs of at most 500 rows each, which bounds the
					// statement size.
					if (++nb == 500) {
						st.executeUpdate(sql.toString());
						sql.setLength(0);
						nb = 0;
					}
				}
				if (nb > 0) {
					st.executeUpdate(sql.toString());
				}
			} finally {
				DbUtils.closeQuietly(st);
			}
			written.clear();
			replaced.clear();
		}

	}

	/**
	 * adds the hand_costs rows still missing for the hands of hands_summaries_v2_h2
	 */
	static final class CostsRider extends HandReplayPass.Consumer {

		private final HandReplayPass.Consumer amounts;

		private final Map<Long, long[]> missing = new HashMap<>();
		private final Set<Integer> games = new HashSet<>();

		private PreparedStatement pstmt;
		private int nb;

		CostsRider(HandReplayPass.Consumer amounts) {
			super("v2-1460 cash costs", null, null);
			this.amounts = amounts;
		}

		/**
		 * This pass never starts a replay on its own. It only picks up hands while another
		 * consumer is running one.
		 */
		@Override boolean pending(long maxHandId) { return false; }

		@Override void open(Connection conn, long after, long until) throws Exception {
			// This releases any statement left over from a previous window.
			close();
			missing.clear();
			games.clear();
			nb = 0;
			PreparedStatement select = conn.prepareStatement(
					"SELECT h.HAND_ID, h.HAND_NUM, h.TOURNAMENT_ID FROM hands_summaries_v2_h2 AS h" +
					" LEFT JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM" +
					" WHERE h.HAND_ID > ? AND h.HAND_ID <= ? AND c.HAND_ID_C IS NULL");
			ResultSet res = null;
			try {
				select.setLong(1, after);
				select.setLong(2, until);
				res = select.executeQuery();
				while (res.next()) {
					// The map is keyed by hand id, so when several summary rows of one hand lack
					// costs, only the last hand number and tournament id are kept.
					missing.put(res.getLong(1), new long[] {res.getLong(2), res.getLong(3)});
				}
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(select);
			}
			pstmt = conn.prepareStatement("REPLACE INTO hand_costs (HAND_ID_C, SEAT_C, HAND_NUM_C, COST) VALUES (?,?,?,?)");
		}

		@Override boolean wants(long handId, String log) {
			// Hands taken by the amounts consumer are skipped here.
			return missing.containsKey(handId) && !amounts.takes(handId);
		}

		@Override void accept(PokerHand hand, long handId) throws Exception {
			long[] row = missing.get(handId);
			nb += addHandCosts(pstmt, hand, handId, row[0]);
			// The tournament id is collected so that the new costs can be summed into those games
			// once the batch has run.
			games.add((int) row[1]);
		}

		@Override void flush(Connection conn) throws Exception {
			if (nb > 0) {
				pstmt.executeBatch();
			}
			// The statement is closed before summing, so open must run again before more hands are
			// accepted.
			close();
			if (!games.isEmpty()) {
				sumHandCostsIntoGames(conn, games);
			}
		}

		@Override void close() {
			DbUtils.closeQuietly(pstmt);
			pstmt = null;
		}
	}

	/**
	 * replays the hands with a null currency to rewrite their hand_allins rows and amounts
	 */
	static final class NullCurrencyReplay extends HandReplayPass.Consumer {

		private final HandReplayPass.Consumer allins;
		private final HandReplayPass.Consumer amounts;
		private final HandReplayPass.HandWork amountsWork;

		private PreparedStatement pstmtAllins;
		private int nbAllins;

		NullCurrencyReplay(HandReplayPass.Consumer allins, HandReplayPass.Consumer amounts, HandReplayPass.HandWork amountsWork) {
			super("v2-1474 hands without currency", "checkNullCurrencyHandsV2_1474", "checkNullCurrencyHandsV2_1474_cursor");
			this.allins = allins;
			this.amounts = amounts;
			this.amountsWork = amountsWork;
		}

		/**
		 * Once completed, this pass is not reopened by new hands past the cursor, unlike the
		 * cursor-driven passes.
		 */
		@Override boolean pending(long maxHandId) { return !completed; }

		@Override void open(Connection conn, long after, long until) throws Exception {
			close();
			pstmtAllins = conn.prepareStatement("REPLACE INTO hand_allins (HAND_ID_A, HAND_NUM_A, NB_ALLIN) VALUES (?,?,?)");
			nbAllins = 0;
			amountsWork.open(conn);
		}

		@Override boolean wants(long handId, String log) {
			return (handId > cursor)
					&& (!allins.takes(handId) || !amounts.takes(handId))
					&& HandReplayPass.hasNullCurrency(log);
		}

		@Override void accept(PokerHand hand, long handId) throws Exception {
			// Each part is written only when its own consumer does not take the hand, so no row is
			// written twice.
			if (!allins.takes(handId)) {
				nbAllins += AllinsReplay.write(pstmtAllins, hand, handId);
			}
			if (!amounts.takes(handId)) {
				amountsWork.add(hand, handId);
			}
		}

		@Override void flush(Connection conn) throws Exception {
			if (nbAllins > 0) {
				pstmtAllins.executeBatch();
			}
			DbUtils.closeQuietly(pstmtAllins);
			pstmtAllins = null;
			amountsWork.flush(conn);
		}

		@Override void complete(Connection conn, HandReplayPass.Host host) throws Exception {
			host.addMarker(marker);
			// The cursor row is dropped once the marker records completion.
			host.removeMarker(cursorName);
		}

		@Override void close() {
			DbUtils.closeQuietly(pstmtAllins);
			pstmtAllins = null;
			amountsWork.close();
		}
	}

}
