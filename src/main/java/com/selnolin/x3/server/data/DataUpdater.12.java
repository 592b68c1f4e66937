package com.selnolin.x3.server.data;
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
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

/**
 * Manage corrections in database and case that require to edit stats in database.
 * 
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables,
		StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

	/**
	 * Replay of PartyGaming tournament hands where an uncalled bet was counted twice
	 * in the collected amount.
	 */
	static final class UncalledTwiceReplay extends HandReplayPass.Consumer {
		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_o1"};
		private static final String SEP = ":_/#";
		/**
		 * Prefix of an uncalled-bet action line. wants() searches for it after a newline, so a
		 * match on the first line of the log is never seen.
		 */
		private static final String UNCALLED = "A:_/#" + StatisticVariables.HandEventType.UNCALLED_BET.getId() + ":_/#";
		private final Map<Long, List<long[]>> rows = new HashMap<>();
		private final Map<Long, PokerVariables.GameVariant> variants = new HashMap<>();
		private final Map<Long, String> logs = new HashMap<>();
		private final List<Object[]> newLogs = new ArrayList<>();
		private final List<Object[]> updates = new ArrayList<>();
		private final List<Long> lineEvHands = new ArrayList<>();
		private final List<Object[]> lineEvs = new ArrayList<>();
		private final Set<Long> tournaments = new HashSet<>();
		private PokerGame game;

		UncalledTwiceReplay() {
			super("v2-1609 bet nobody called counted twice", "checkUncalledTwiceV2_1609",
					"checkUncalledTwiceV2_1609_cursor");
		}

		@Override
		int coveredSince() {
			return 1;
		}

		/**
		 * Mark the replay as done up to the newest hand when no PartyGaming hand is
		 * stored.
		 *
		 * @param conn
		 * @param host
		 * @throws Exception
		 */
		static void skipWithoutPartyGaming(Connection conn, HandReplayPass.Host host) throws Exception {
			// The marker means the pass was already completed or skipped.
			if (host.hasMarker("checkUncalledTwiceV2_1609")) {
				return;
			}
			long maxHandId = 0L;
			PreparedStatement select = conn.prepareStatement("SELECT MAX(HAND_ID) FROM TOURNAMENTS_LOGS_V2");
			ResultSet res = null;
			try {
				res = select.executeQuery();
				if (res.next()) {
					// MAX over an empty table is NULL, which getLong reads as 0.
					maxHandId = res.getLong(1);
				}
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(select);
			}
			// If either table holds any PartyGaming row, the replay has to run, so no marker is
			// set.
			for (String table : TABLES) {
				select = conn.prepareStatement("SELECT HAND_ID FROM " + table + " WHERE SITE_ID = "
						+ RoomVariables.RoomType.PARTYGAMING.getId() + " LIMIT 1");
				try {
					res = select.executeQuery();
					if (!res.next()) {
						continue;
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
				return;
			}
			// With no PartyGaming hand stored, the cursor is set to the newest log and the pass is
			// marked done without replaying.
			DataUpdater.writeUpdateValue(conn, "checkUncalledTwiceV2_1609_cursor", "" + maxHandId);
			host.addMarker("checkUncalledTwiceV2_1609");
			host.log("HAND REPLAY : v2-1609 bet nobody called counted twice, no PartyGaming tournament hand: done up to HAND_ID "
					+ maxHandId);
		}

		@Override
		boolean pending(long maxHandId) {
			// Work is pending until the pass has completed once and its cursor has reached the
			// newest hand.
			return !completed || maxHandId > cursor;
		}

		@Override
		void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			variants.clear();
			logs.clear();
			newLogs.clear();
			updates.clear();
			lineEvHands.clear();
			lineEvs.clear();
			tournaments.clear();
			game = new PokerGame("update");
			// Buffers are reset even for a range already covered. rows stays empty, so wants()
			// rejects every hand.
			if (until <= cursor) {
				return;
			}
			for (int t = 0; t < TABLES.length; t++) {
				// The fifth column is 1 when the player saw the flop: either a postflop context
				// was stored, or the player reached showdown with a first board card.
				PreparedStatement select = conn.prepareStatement("SELECT HAND_ID, PLAYER_ID, SEAT, SHOWDOWN, CONTEXT_POSTFLOP <> -1 OR (SHOWDOWN = 1 AND BOARD1 <> 0), TOURNAMENT_ID, BB_WON, RESULT, VARIANT, BB_WON_EV FROM "
						+ TABLES[t] + " WHERE HAND_ID > ? AND HAND_ID <= ? AND SITE_ID = "
						+ RoomVariables.RoomType.PARTYGAMING.getId());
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
						// table, player, seat, showdown, saw flop, tournament, bb won bits,
						// result, bb won ev bits
						hand.add(new long[]{t, res.getLong(2), res.getInt(3), res.getInt(4),
								res.getBoolean(5) ? 1L : 0L, res.getLong(6), Float.floatToIntBits(res.getFloat(7)),
								res.getInt(8), Float.floatToIntBits(res.getFloat(10))});
						// One variant is kept per hand. When several rows of the same hand are
						// read, the last one read wins.
						variants.put(handId, PokerVariables.GameVariant.get(res.getInt(9)));
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override
		boolean wants(long handId, String log) {
			List<long[]> hand = rows.get(handId);
			// Only hands with stored PartyGaming rows above the cursor qualify. The log is kept so
			// accept() can parse and rewrite it.
			if (handId > cursor && hand != null && log != null && log.contains("\n" + UNCALLED)) {
				int atShowdown = 0;
				for (long[] row : hand) {
					atShowdown += row[3] == 1L ? 1 : 0;
				}
				// A hand needs at least two stored showdown rows. With fewer, no pot was contested
				// at showdown and the hand is skipped.
				if (atShowdown < 2) {
					return false;
				}
				logs.put(handId, log);
				return true;
			}
			return false;
		}

		@Override
		void accept(PokerHand passHand, long handId) throws Exception {
			String log = logs.get(handId);
			String[] lines = log.split("\n");
			int seat = 0;
			float bet = 0.0F;
			// If several uncalled-bet lines exist, the last one sets the seat and amount. Field 2
			// is the seat and field 3 is the amount.
			for (String line : lines) {
				if (line.startsWith(UNCALLED)) {
					String[] e = line.split(":_/#");
					seat = Integer.parseInt(e[2]);
					bet = Float.parseFloat(e[3]);
				}
			}
			// The negated test also rejects a NaN amount.
			if (seat > 0 && !(bet <= 0.0F)) {
				PokerHand old = new PokerHand(lines, game, false);
				// chips created by the hand : equals the uncalled bet when it was counted twice
				float total = old.getRake();
				float stack = 0.0F;
				for (PokerPlayer p : old.getPlayers()) {
					if (p != null) {
						total += p.getChips() - old.getPlayerStartingChips(p);
						stack = Math.max(stack, old.getPlayerStartingChips(p));
					}
				}
				// The tolerance grows with the largest stack because of float precision. A
				// 1,000,000 stack has an ulp of 0.0625, which gives a tolerance of 0.25; small
				// stacks keep 0.01.
				float tolerance = Math.max(0.01F, 4.0F * Math.ulp(stack));
				if (old.getSeatsAtShowdown().size() >= 2 && !(Math.abs(total - bet) > tolerance)) {
					String collectKey = "A:_/#" + StatisticVariables.HandEventType.COLLECT.getId() + ":_/#" + seat
							+ ":_/#";
					String wonKey = "A:_/#" + StatisticVariables.HandEventType.WON_HAND.getId() + ":_/#" + seat + ":_/#";
					float collected = 0.0F;
					for (String line : lines) {
						if (line.startsWith(collectKey)) {
							collected += Float.parseFloat(line.split(":_/#")[3]);
						}
					}
					// The extra chips can only be taken from this seat's collect lines. If those
					// hold less than the bet, the hand is left as it is.
					if (collected < bet - tolerance) {
						return;
					}
					// Example: collected 500 with a bet of 200 leaves 300. The first collect line
					// is rewritten to 300 and any later collect lines are dropped.
					float left = collected - Math.min(collected, bet);
					boolean nothingLeft = left <= tolerance;
					StringBuilder newLog = new StringBuilder();
					boolean collectWritten = false;
					for (String line : lines) {
						if (line.startsWith(collectKey)) {
							// With nothing left, every collect line of the seat is dropped, along
							// with its won-hand line and its place in the winners list.
							if (nothingLeft || collectWritten) {
								continue;
							}
							// A limit of -1 keeps trailing empty fields, so join() rebuilds the
							// line with the same number of separators.
							String[] e = line.split(":_/#", -1);
							e[3] = "" + left;
							line = join(e);
							collectWritten = true;
						} else {
							if (nothingLeft && line.startsWith(wonKey)) {
								continue;
							}
							if (nothingLeft && line.startsWith("W:_/#")) {
								// drop the seat from the winners list
								String[] e = line.split(":_/#", -1);
								StringBuilder winners = new StringBuilder();
								for (String winner : e[1].split("-")) {
									if (!winner.isEmpty() && !winner.equals("" + seat)) {
										winners.append(winners.length() > 0 ? "-" : "").append(winner);
									}
								}
								e[1] = winners.toString();
								line = join(e);
							}
						}
						newLog.append(line).append('\n');
					}
					// Matches the original log's trailing newline, since every rebuilt line was
					// given one.
					if (!log.endsWith("\n")) {
						newLog.setLength(newLog.length() - 1);
					}
					PokerHand hand = new PokerHand(newLog.toString().split("\n"), game, false);
					hand.setGameVariant(variants.get(handId));
					float newTotal = hand.getRake();
					for (PokerPlayer p : hand.getPlayers()) {
						if (p != null) {
							newTotal += p.getChips() - hand.getPlayerStartingChips(p);
						}
					}
					PokerPlayer owner = hand.getPlayer(seat);
					PokerPlayer was = old.getPlayer(seat);
					// The rewritten hand must balance to zero and still hold the seat. Otherwise
					// nothing is recorded for it.
					if (!(Math.abs(newTotal) > tolerance) && owner != null && was != null) {
						float bb = hand.getBigBlindForStat();
						float net = owner.getChips() - hand.getPlayerStartingChips(owner);
						float bbWon = net / bb;
						float oldBbWon = (was.getChips() - old.getPlayerStartingChips(was)) / old.getBigBlindForStat();
						float bbWonEv = SelnolinUtils.get2Float(net) / bb;
						List<Object[]> handUpdates = new ArrayList<>();
						Set<Long> handTournaments = new HashSet<>();
						Map<Integer, Float> showdownBbWons = new HashMap<>();
						int atFlop = 0;
						int atShowdown = 0;
						for (long[] row : rows.get(handId)) {
							float rowBbWon = Float.intBitsToFloat((int) row[6]);
							atFlop += (int) row[4];
							if (row[3] == 1L) {
								atShowdown++;
								// For the corrected seat, the new bb won replaces the stored
								// value. This feeds the line-EV comparison below.
								showdownBbWons.put((int) row[2], row[2] == seat ? bbWon : rowBbWon);
							}
							if (row[2] != seat) {
								continue;
							}
							// stored value matches neither the old nor the new result : leave the hand
							if (Math.abs(rowBbWon - oldBbWon) >= 0.01F && Math.abs(rowBbWon - bbWon) >= 0.01F) {
								return;
							}
							float rowEv = Float.intBitsToFloat((int) row[8]);
							// A stored EV that differs from both the old result and the new EV is
							// kept, because it did not come from this result. Otherwise it takes
							// the new EV.
							float ev = !(Math.abs(rowEv - oldBbWon) < 0.01F) && !(Math.abs(rowEv - bbWonEv) < 0.01F)
									? rowEv : bbWonEv;
							int result = (int) row[7];
							// Losing all collected chips turns a showdown win into the matching
							// showdown loss on the same street.
							if (nothingLeft) {
								result = lostShowdown(result);
							}
							handUpdates.add(new Object[]{Integer.valueOf((int) row[0]), Long.valueOf(handId),
									Long.valueOf(row[1]), Float.valueOf(bbWon), Float.valueOf(ev),
									Integer.valueOf(result)});
							handTournaments.add(row[5]);
						}
						if (handUpdates.isEmpty()) {
							return;
						}
						List<Object[]> handLineEvs = null;
						// Line EVs are only rebuilt when exactly two players saw the flop and
						// reached showdown. Seats within 0.001 bb of their bb won get no line-EV
						// row.
						if (atFlop == 2 && atShowdown == 2) {
							handLineEvs = new ArrayList<>();
							for (Map.Entry<Integer, Float> lineEv : hand.getLineEvs(2).entrySet()) {
								Float rowBbWon = showdownBbWons.get(lineEv.getKey());
								float value = lineEv.getValue().floatValue() / bb;
								if (rowBbWon != null && Math.abs(value - rowBbWon.floatValue()) >= 0.001F) {
									handLineEvs.add(new Object[]{Long.valueOf(handId), Long.valueOf(hand.getHandNum()),
											lineEv.getKey(), Float.valueOf(value)});
								}
							}
						}
						// The shared buffers are only filled after every check has passed, so each
						// hand is written completely or not at all.
						newLogs.add(new Object[]{Long.valueOf(handId), newLog.toString()});
						updates.addAll(handUpdates);
						tournaments.addAll(handTournaments);
						if (handLineEvs != null) {
							lineEvHands.add(Long.valueOf(handId));
							lineEvs.addAll(handLineEvs);
						}
					}
				}
			}
		}

		private static String join(String[] elements) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < elements.length; i++) {
				line.append(i > 0 ? ":_/#" : "").append(elements[i]);
			}
			return line.toString();
		}

		private static int lostShowdown(int result) {
			if (result == StatisticVariables.HandFinalResult.PREFLOP_WIN_SHOWDOWN.getId()) {
				return StatisticVariables.HandFinalResult.PREFLOP_LOOSE_SHOWDOWN.getId();
			}
			if (result == StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN.getId()) {
				return StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN.getId();
			}
			if (result == StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN.getId()) {
				return StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN.getId();
			}
			if (result == StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN.getId()) {
				return StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN.getId();
			}
			return result;
		}

		@Override
		void flush(Connection conn) throws Exception {
			for (int t = 0; t < TABLES.length; t++) {
				PreparedStatement update = null;
				try {
					for (Object[] values : updates) {
						// values[0] is the index into TABLES. A statement is only prepared for
						// tables that have updates.
						if (((Integer) values[0]).intValue() != t) {
							continue;
						}
						if (update == null) {
							update = conn.prepareStatement("UPDATE " + TABLES[t]
									+ " SET BB_WON = ?, BB_WON_EV = ?, RESULT = ? WHERE HAND_ID = ? AND PLAYER_ID = ?");
						}
						update.setFloat(1, (Float) values[3]);
						update.setFloat(2, (Float) values[4]);
						update.setInt(3, (Integer) values[5]);
						update.setLong(4, (Long) values[1]);
						update.setLong(5, (Long) values[2]);
						update.addBatch();
					}
					if (update != null) {
						update.executeBatch();
					}
				} finally {
					DbUtils.closeQuietly(update);
				}
			}
			// All line-EV rows of a listed hand are deleted first. A hand whose recomputed list is
			// empty ends up with no rows.
			if (!lineEvHands.isEmpty()) {
				PreparedStatement delete = conn.prepareStatement("DELETE FROM hand_line_ev WHERE HAND_ID_LE = ?");
				try {
					for (Long handId : lineEvHands) {
						delete.setLong(1, handId);
						delete.addBatch();
					}
					delete.executeBatch();
				} finally {
					DbUtils.closeQuietly(delete);
				}
				if (!lineEvs.isEmpty()) {
					PreparedStatement replace = conn.prepareStatement("REPLACE INTO hand_line_ev (HAND_ID_LE, HAND_NUM_LE, SEAT_LE, BB_WON_LINE_EV) VALUES (?,?,?,?)");
					try {
						for (Object[] row : lineEvs) {
							replace.setLong(1, (Long) row[0]);
							replace.setLong(2, (Long) row[1]);
							replace.setInt(3, (Integer) row[2]);
							replace.setFloat(4, (Float) row[3]);
							replace.addBatch();
						}
						replace.executeBatch();
					} finally {
						DbUtils.closeQuietly(replace);
					}
				}
			}
			// Runs after the summary updates, on every tournament touched in this chunk, even when
			// that set is empty.
			ChipsNet.update(conn, tournaments);
			if (!newLogs.isEmpty()) {
				PreparedStatement update = conn.prepareStatement("UPDATE TOURNAMENTS_LOGS_V2 SET LOGS = ? WHERE HAND_ID = ?");
				try {
					for (Object[] newLog : newLogs) {
						update.setString(1, (String) newLog[1]);
						update.setLong(2, (Long) newLog[0]);
						update.addBatch();
					}
					update.executeBatch();
				} finally {
					DbUtils.closeQuietly(update);
				}
			}
			// Buffers are cleared after writing, so a failed flush leaves them for the caller.
			// rows, variants and logs are only reset in open().
			newLogs.clear();
			updates.clear();
			lineEvHands.clear();
			lineEvs.clear();
			tournaments.clear();
		}
	}

	/**
	 * Replay setting the versus position of blinds facing a button-only limp.
	 */
	static final class ButtonLimpReplay extends HandReplayPass.Consumer {
		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_h2",
				"hands_summaries_v2_o1", "hands_summaries_v2_o2"};
		private final Map<Long, List<long[]>> rows = new HashMap<>();
		private final List<long[]> limped = new ArrayList<>();

		ButtonLimpReplay() {
			super("v2-1355 button limps", "checkButtonLimpV2_1355", "checkButtonLimpV2_1355_cursor");
		}

		@Override
		int coveredSince() {
			return 1;
		}

		@Override
		boolean pending(long maxHandId) {
			return !completed || maxHandId > cursor;
		}

		@Override
		void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			limped.clear();
			if (until <= cursor) {
				return;
			}
			// Preselects blind rows whose first preflop action is one of these statistics. Only
			// those seats can have faced a limp.
			String actions = StatisticVariables.Statistic.RaiseAtLimp + "," + StatisticVariables.Statistic.OverLimp
					+ "," + StatisticVariables.Statistic.FoldAtLimp + "," + StatisticVariables.Statistic.PreflopCheck;
			String blinds = PokerVariables.Position.SMALL_BLIND.getId() + ","
					+ PokerVariables.Position.BIG_BLIND.getId();
			for (int t = 0; t < TABLES.length; t++) {
				PreparedStatement select = conn.prepareStatement("SELECT HAND_ID, PLAYER_ID, SEAT FROM " + TABLES[t]
						+ " WHERE HAND_ID > ? AND HAND_ID <= ? AND POSITION IN (" + blinds
						+ ") AND ACTION_PREFLOP_1 IN (" + actions + ")");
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
						hand.add(new long[]{t, res.getLong(2), res.getInt(3)});
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override
		boolean wants(long handId, String log) {
			return handId > cursor && rows.containsKey(handId);
		}

		@Override
		void accept(PokerHand hand, long handId) throws Exception {
			Set<Integer> facing = getButtonLimpFacing(hand);
			if (facing.isEmpty()) {
				return;
			}
			for (long[] row : rows.get(handId)) {
				if (facing.contains((int) row[2])) {
					// Keeps the table index, player and hand for flush().
					limped.add(new long[]{row[0], row[1], handId});
				}
			}
		}

		/**
		 * Seats whose first preflop action faced a limp from the button only.
		 *
		 * @param hand
		 *            the hand
		 * @return the seats
		 */
		static Set<Integer> getButtonLimpFacing(PokerHand hand) {
			Set<Integer> facing = new HashSet<>();
			for (PokerStep step : hand.getSteps()) {
				if (step.getStep() != PokerVariables.Step.PREFLOP) {
					continue;
				}
				// Players are tracked by pseudo so that only their first voluntary preflop action
				// is tested against the button-only limp.
				Set<String> acted = new HashSet<>();
				for (PokerAction action : step.getActions()) {
					PokerPlayer player = action.getPlayer();
					StatisticVariables.HandEventType type = action.getEventType();
					if (player != null && (type == StatisticVariables.HandEventType.FOLD
							|| type == StatisticVariables.HandEventType.CALL
							|| type == StatisticVariables.HandEventType.CHECK
							|| type == StatisticVariables.HandEventType.RAISE
							|| type == StatisticVariables.HandEventType.BET) && acted.add(player.getPseudo())
							&& step.isButtonOnlyLimp(action)) {
						facing.add(player.getSeat());
					}
				}
			}
			return facing;
		}

		@Override
		void flush(Connection conn) throws Exception {
			if (limped.isEmpty()) {
				return;
			}
			for (int t = 0; t < TABLES.length; t++) {
				// Every row collected for the table gets the vsBTNLimp versus position. Tables
				// with no rows skip the batch.
				PreparedStatement update = conn.prepareStatement("UPDATE " + TABLES[t] + " SET VS_POS = "
						+ StatisticVariables.VsPosition.vsBTNLimp.getId() + " WHERE HAND_ID = ? AND PLAYER_ID = ?");
				try {
					int nb = 0;
					for (long[] row : limped) {
						if (row[0] == t) {
							update.setLong(1, row[2]);
							update.setLong(2, row[1]);
							update.addBatch();
							nb++;
						}
					}
					if (nb > 0) {
						update.executeBatch();
					}
				} finally {
					DbUtils.closeQuietly(update);
				}
			}
			limped.clear();
		}
	}
}
