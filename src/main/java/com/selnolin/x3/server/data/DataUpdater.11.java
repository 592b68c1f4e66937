package com.selnolin.x3.server.data;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.GameRepository;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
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
 * Groups the replay consumers that rewrite stored summary rows from hand logs.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables,
		FilterVariables, ResultsVariables {

	/**
	 * Finds the recorded open-limp and open-shove decisions and sets their VS_POS to vs shove or vs small
	 * blind, according to the first preflop raise of the replayed hand.
	 */
	static final class OpenLimpShoveReplay extends HandReplayPass.Consumer {

		/**
		 * Rows keep an index into this array, so open and flush rely on the same order.
		 */
		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_h2",
				"hands_summaries_v2_o1", "hands_summaries_v2_o2"};

		/** table index, player id, hand id, 1 when the row is a decision at an open shove; by hand. */
		private final Map<Long, List<long[]>> rows = new HashMap<>();

		private final List<long[]> shoved = new ArrayList<>();

		OpenLimpShoveReplay() {
			super("v2-1395 / v2-401 preflop shoves", "checkPreflopShovesV2_401", "checkPreflopShovesV2_401_cursor");
		}

		@Override
		int coveredSince() {
			return 1;
		}

		@Override
		boolean pending(long maxHandId) {
			// Pending until completed once, and again whenever hands newer than the cursor exist.
			return !completed || maxHandId > cursor;
		}

		@Override
		void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			shoved.clear();
			// The whole range is at or below the cursor. The collections were already cleared, so
			// nothing from an earlier batch is replayed or flushed.
			if (until <= cursor) {
				return;
			}
			final var actions = StatisticVariables.Statistic.OpenLimpedEarlyThenFold + ","
					+ StatisticVariables.Statistic.OpenLimpedEarlyThenCall + ","
					+ StatisticVariables.Statistic.OpenLimpedEarlyThenThreeBet + ","
					+ StatisticVariables.Statistic.OpenLimpedLateThenFold + ","
					+ StatisticVariables.Statistic.OpenLimpedLateThenCall + ","
					+ StatisticVariables.Statistic.OpenLimpedLateThenThreeBet;
			final var shoves = StatisticVariables.Statistic.FoldAtOpenShoveLate + ","
					+ StatisticVariables.Statistic.CallAtOpenShoveLate + ","
					+ StatisticVariables.Statistic.ThreeBetAtOpenShoveLate;
			for (var t = 0; t < TABLES.length; t++) {
				// The third column is 1 when the first preflop action is one of the open-shove
				// decisions; a NULL there reads as 0 through getInt.
				final var select = conn.prepareStatement("SELECT HAND_ID, PLAYER_ID, ACTION_PREFLOP_1 IN ("
						+ shoves + ") FROM " + TABLES[t]
						+ " WHERE HAND_ID > ? AND HAND_ID <= ? AND (ACTION_PREFLOP_2 IN (" + actions
						+ ") OR ACTION_PREFLOP_1 IN (" + shoves + "))");
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						final var handId = res.getLong(1);
						var hand = rows.get(handId);
						if (hand == null) {
							hand = new ArrayList<>();
							rows.put(handId, hand);
						}
						hand.add(new long[]{t, res.getLong(2), handId, res.getInt(3)});
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override
		boolean wants(long handId, String log) {
			// Only hands past the cursor with at least one selected row are replayed.
			return handId > cursor && rows.containsKey(handId);
		}

		@Override
		void accept(PokerHand passHand, long handId) throws Exception {
			final var raise = getFirstPreflopRaise(passHand);
			// Without a preflop raise, the stored VS_POS stays as it is.
			if (raise == null) {
				return;
			}
			for (final var row : rows.get(handId)) {
				// A row matched through ACTION_PREFLOP_2 (flag 0) is an open limp; it is rewritten
				// when the first raise is all in. A row matched through ACTION_PREFLOP_1 (flag 1)
				// is a decision at an open shove; it is rewritten when the small blind made that
				// raise.
				if (row[3] == 0
						? raise.isAllin()
						: raise.getPlayer() != null && raise.getPlayer().isSmallBlind()) {
					shoved.add(row);
				}
			}
		}

		/** First preflop raise of the hand, or null when there is none. */
		static PokerAction getFirstPreflopRaise(PokerHand hand) {
			for (final var step : hand.getSteps()) {
				if (step.getStep() == PokerVariables.Step.PREFLOP) {
					for (final var action : step.getActions()) {
						if (action.getEventType() == StatisticVariables.HandEventType.RAISE) {
							return action;
						}
					}
				}
			}
			return null;
		}

		/** Whether the first preflop raise of the hand is all in. */
		static boolean isFirstPreflopRaiseAllIn(PokerHand hand) {
			final var raise = getFirstPreflopRaise(hand);
			return raise != null && raise.isAllin();
		}

		@Override
		void flush(Connection conn) throws Exception {
			if (shoved.isEmpty()) {
				return;
			}
			for (var t = 0; t < TABLES.length; t++) {
				final var update = conn.prepareStatement("UPDATE " + TABLES[t]
						+ " SET VS_POS = ? WHERE HAND_ID = ? AND PLAYER_ID = ?");
				try {
					var nb = 0;
					for (final var row : shoved) {
						if (row[0] == t) {
							// Flag 0 becomes vs shove and flag 1 vs small blind, matching the test
							// in accept.
							update.setInt(1, row[3] == 0 ? StatisticVariables.VsPosition.vsShove.getId()
									: StatisticVariables.VsPosition.vsSB.getId());
							update.setLong(2, row[2]);
							update.setLong(3, row[1]);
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
			// Cleared only after every table succeeded. If a batch fails, the exception propagates
			// and the rows stay held until the next open.
			shoved.clear();
		}

	}

	/**
	 * Replays the hands where at least two players are stored at the small blind position and rewrites
	 * their position, context, actions and opener.
	 */
	static final class DeadButtonReplay extends HandReplayPass.Consumer {

		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_h2",
				"hands_summaries_v2_o1", "hands_summaries_v2_o2"};

		/** table index, player id, seat of the players stored at the small blind position; by hand. */
		private final Map<Long, List<long[]>> rows = new HashMap<>();

		private final Map<Long, String> logs = new HashMap<>();

		/** table index, then the values in the order of the update statement. */
		private final List<long[]> updates = new ArrayList<>();

		private final List<long[]> openers = new ArrayList<>();

		private PokerGame game;

		DeadButtonReplay() {
			super("v2-1437 dead button positions", "checkDeadButtonV2_1437", "checkDeadButtonV2_1437_cursor");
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
			logs.clear();
			updates.clear();
			openers.clear();
			game = new PokerGame("update");
			if (until <= cursor) {
				return;
			}
			for (var t = 0; t < TABLES.length; t++) {
				final var select = conn.prepareStatement("SELECT HAND_ID, PLAYER_ID, SEAT FROM " + TABLES[t]
						+ " WHERE HAND_ID > ? AND HAND_ID <= ? AND POSITION = "
						+ PokerVariables.Position.SMALL_BLIND.getId());
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						final var handId = res.getLong(1);
						var hand = rows.get(handId);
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
			final var hand = rows.get(handId);
			// Two or more rows at the small blind position mark a hand to fix. The log is kept so
			// accept can parse its own hand.
			if (handId > cursor && hand != null && hand.size() >= 2) {
				logs.put(handId, log);
				return true;
			}
			return false;
		}

		@Override
		void accept(PokerHand passHand, long handId) throws Exception {
			// Parses a separate hand from the stored log and runs makeStats on it instead of using
			// passHand. All hands of a batch share the game created in open.
			final var hand = new PokerHand(logs.get(handId).split("\n"), game, false);
			SelnolinApplication.getGameService().makeStats(hand, true);
			for (final var row : rows.get(handId)) {
				// A player missing at the stored seat leaves that row unchanged.
				final var p = hand.getPlayer((int) row[2]);
				if (p == null) {
					continue;
				}
				// A player without a position gets the one derived from the seat.
				if (p.getPosition() == PokerVariables.Position.NONE) {
					p.setPosition(hand.getPlayerPosition(p.getSeat()));
				}
				// Layout: table index, the twelve SET values in statement order, hand id, player
				// id.
				updates.add(new long[]{
						row[0], p.getPosition().getId(), p.getPostflopStreetContext().getId(), p.getPreflopFirstAction()
						.getId(), p.getPreflopSecondAction().getId(), p.getFlopFirstAction().getId(), p.getFlopSecondAction()
						.getId(), p.getTurnFirstAction().getId(), p.getTurnSecondAction().getId(), p.getRiverFirstAction()
						.getId(), p.getRiverSecondAction().getId(), p.getPFPreflopAction().getId(), p.getVsPosition().getId(),
						handId, row[1],
				});
			}
			final var opener = GameRepository.getOpenerPosition(hand);
			// Hands with no opener write nothing to hand_openers. REPLACE overwrites an existing
			// row with the same key.
			if (opener != PokerVariables.Position.NONE) {
				openers.add(new long[]{handId, hand.getHandNum(), opener.getId()});
			}
		}

		@Override
		void flush(Connection conn) throws Exception {
			for (var t = 0; t < TABLES.length; t++) {
				PreparedStatement update = null;
				try {
					var nb = 0;
					for (final var values : updates) {
						if (values[0] != t) {
							continue;
						}
						// Prepared only for tables that have updates; nb > 0 guarantees the
						// statement exists at executeBatch.
						if (update == null) {
							update = conn.prepareStatement("UPDATE " + TABLES[t]
									+ " SET POSITION = ?, CONTEXT_POSTFLOP = ?, ACTION_PREFLOP_1 = ?, ACTION_PREFLOP_2 = ?, "
									+ "ACTION_FLOP_1 = ?, ACTION_FLOP_2 = ?, ACTION_TURN_1 = ?, ACTION_TURN_2 = ?, "
									+ "ACTION_RIVER_1 = ?, ACTION_RIVER_2 = ?, PF = ?, VS_POS = ? "
									+ "WHERE HAND_ID = ? AND PLAYER_ID = ?");
						}
						// Indexes 1 to 12 of the array equal the parameter numbers of the
						// statement, and 13 and 14 hold the hand and player ids. A new column has
						// to shift both the array built in accept and these indexes.
						for (var k = 1; k <= 12; k++) {
							update.setInt(k, (int) values[k]);
						}
						update.setLong(13, values[13]);
						update.setLong(14, values[14]);
						update.addBatch();
						nb++;
					}
					if (nb > 0) {
						update.executeBatch();
					}
				} finally {
					DbUtils.closeQuietly(update);
				}
			}
			if (!openers.isEmpty()) {
				final var replace = conn.prepareStatement(
						"REPLACE INTO hand_openers (HAND_ID_OP, HAND_NUM_OP, OPENER_POS) VALUES (?,?,?)");
				try {
					for (final var opener : openers) {
						replace.setLong(1, opener[0]);
						replace.setLong(2, opener[1]);
						replace.setInt(3, (int) opener[2]);
						replace.addBatch();
					}
					replace.executeBatch();
				} finally {
					DbUtils.closeQuietly(replace);
				}
			}
			updates.clear();
			openers.clear();
		}

	}

	/**
	 * Recomputes the net EV against the hero of the opponents in hands with a row whose EV differs from
	 * the amount won. The second constructor builds a pass that replays only the Omaha hands, up to the
	 * cursor the first pass had reached when it started.
	 */
	static final class VsHeroEvReplay extends HandReplayPass.Consumer {

		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_h2",
				"hands_summaries_v2_o1", "hands_summaries_v2_o2"};

		/** The stored BB_WON_HERO of the opponent tables, by hand and seat. */
		private final Map<Long, Map<Integer, Float>> opponents = new HashMap<>();

		private final Map<Long, PokerVariables.GameVariant> variants = new HashMap<>();

		/** The hands with a row whose EV differs from the amount won. */
		private final Set<Long> evHands = new HashSet<>();

		private final Map<Long, String> logs = new HashMap<>();

		/** handId, handNum, seat, BB */
		private final List<Object[]> rows = new ArrayList<>();

		private PokerGame game;

		/** The first pass, for the Omaha pass; null for the first pass itself. */
		private final VsHeroEvReplay caughtUp;

		/** The first pass's cursor when this pass started; -1 until then. */
		private long limit = -1;

		/** The hands replayed in this batch; the Omaha pass deletes their stored rows before writing. */
		private final List<Long> replayed = new ArrayList<>();

		VsHeroEvReplay() {
			super("v2-1425 net EV vs hero", "checkVsHeroEvV2_1425", "checkVsHeroEvV2_1425_cursor");
			caughtUp = null;
		}

		VsHeroEvReplay(VsHeroEvReplay caughtUp) {
			super("v2-1425 net EV vs hero, Omaha hands again", "checkVsHeroEvOmahaV2_1425",
					"checkVsHeroEvOmahaV2_1425_cursor");
			this.caughtUp = caughtUp;
		}

		@Override
		int coveredSince() {
			return caughtUp == null ? 1 : 0;
		}

		@Override
		boolean pending(long maxHandId) {
			if (caughtUp != null) {
				// bounded by the first pass's cursor at the time this pass starts
				if (limit < 0) {
					limit = caughtUp.cursor;
				}
				return !completed;
			}
			return !completed || maxHandId > cursor;
		}

		@Override
		void open(Connection conn, long after, long until) throws Exception {
			opponents.clear();
			variants.clear();
			evHands.clear();
			logs.clear();
			rows.clear();
			replayed.clear();
			game = new PokerGame("update");
			if (until <= cursor) {
				return;
			}
			// This is also true while limit is still -1, so a batch opened before pending has run
			// reads nothing.
			if (caughtUp != null && after >= limit) {
				return; // past the first pass's cursor
			}
			for (var t = 0; t < TABLES.length; t++) {
				// Only the last two tables supply BB_WON_HERO; EV differences and variants are
				// taken from all four.
				final var opponentTable = t >= 2;
				final var select = conn.prepareStatement("SELECT HAND_ID, SEAT, BB_WON_HERO, "
						+ "ABS(BB_WON_EV - BB_WON) >= 0.001, VARIANT FROM " + TABLES[t]
						+ " WHERE HAND_ID > ? AND HAND_ID <= ?");
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						final var handId = res.getLong(1);
						// A row with an EV difference of at least 0.001 in any table marks the
						// whole hand.
						if (res.getBoolean(4)) {
							evHands.add(handId);
						}
						// A hand with rows in several tables keeps the variant of the last row
						// read.
						variants.put(handId, PokerVariables.GameVariant.get(res.getInt(5)));
						if (opponentTable) {
							var seats = opponents.get(handId);
							if (seats == null) {
								seats = new HashMap<>();
								opponents.put(handId, seats);
							}
							seats.put(res.getInt(2), res.getFloat(3));
						}
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override
		boolean wants(long handId, String log) {
			// The Omaha pass takes only Omaha hands at or below the limit; hands with no known
			// variant are skipped.
			if (caughtUp != null && (handId > limit || variants.get(handId) == null
					|| !variants.get(handId).isOmaha())) {
				return false;
			}
			// A hand needs both an EV difference and at least one opponent row.
			if (handId > cursor && evHands.contains(handId) && opponents.containsKey(handId)) {
				logs.put(handId, log);
				return true;
			}
			return false;
		}

		@Override
		void accept(PokerHand passHand, long handId) throws Exception {
			final var hand = new PokerHand(logs.get(handId).split("\n"), game, false);
			hand.setGameVariant(variants.get(handId));
			SelnolinApplication.getGameService().makeStats(hand, true);
			hand.createHandPotsWithEquities();
			// Recorded before the hero check, so the Omaha pass also clears the stored rows of
			// hands that have no hero.
			replayed.add(handId);
			if (hand.getHero() == null) {
				return;
			}
			final var seats = opponents.get(handId);
			final var bb = hand.getBigBlindForStat();
			for (final var p : hand.getPlayers()) {
				final var vsHero = seats.get(p.getSeat());
				// Only opponents with a stored BB_WON_HERO are recomputed, and never the hero's
				// own seat.
				if (vsHero == null || p.getSeat() == hand.getHero().getSeat()) {
					continue;
				}
				// Net EV against the hero in big blinds, e.g. 150 with a big blind of 50 gives
				// 3.0. It is compared with the stored BB_WON_HERO using the same 0.001 tolerance
				// as the query.
				final var vsHeroEv = hand.getVsHeroNetEV(p) / bb;
				if (Math.abs(vsHeroEv - vsHero) >= 0.001f) {
					rows.add(new Object[]{handId, hand.getHandNum(), p.getSeat(), vsHeroEv});
				}
			}
		}

		@Override
		void flush(Connection conn) throws Exception {
			// The Omaha pass deletes every stored row of each replayed hand before writing, so a
			// seat whose recomputed EV now matches the amount won loses its old row. The delete
			// has to run before the REPLACE, or it would remove the rows just written. The first
			// pass never deletes.
			if (caughtUp != null && !replayed.isEmpty()) {
				final var delete = conn.prepareStatement(
						EvCatchUp.lowPriority("DELETE FROM hand_vs_hero_ev WHERE HAND_ID_V = ?"));
				try {
					for (final var handId : replayed) {
						delete.setLong(1, handId);
						delete.addBatch();
					}
					delete.executeBatch();
				} finally {
					DbUtils.closeQuietly(delete);
				}
			}
			replayed.clear();
			if (rows.isEmpty()) {
				return;
			}
			final var replace = conn.prepareStatement(EvCatchUp.lowPriority(
					"REPLACE INTO hand_vs_hero_ev (HAND_ID_V, HAND_NUM_V, SEAT_V, BB_WON_HERO_EV) VALUES (?,?,?,?)"));
			try {
				for (final var row : rows) {
					replace.setLong(1, (long) row[0]);
					replace.setLong(2, (long) row[1]);
					replace.setInt(3, (int) row[2]);
					replace.setFloat(4, (float) row[3]);
					replace.addBatch();
				}
				replace.executeBatch();
			} finally {
				DbUtils.closeQuietly(replace);
			}
			rows.clear();
		}

	}

	/**
	 * Writes the line EV of the showdown players whose value differs from the amount won, for hands not
	 * yet written with the same hand number.
	 */
	static final class LineEvReplay extends HandReplayPass.Consumer {

		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_h2",
				"hands_summaries_v2_o1", "hands_summaries_v2_o2"};

		private final Map<Long, Map<Integer, Float>> showdowns = new HashMap<>();

		private final Map<Long, PokerVariables.GameVariant> variants = new HashMap<>();

		private final Map<Long, Long> handNums = new HashMap<>();

		/** The hand numbers already in hand_line_ev, by hand id. */
		private final Map<Long, Long> written = new HashMap<>();

		private final Map<Long,String> logs = new HashMap<>();

		/** handId, handNum, seat, BB */
		private final List<Object[]> rows = new ArrayList<>();

		private PokerGame game;

		LineEvReplay() {
			super("v2-1420 street EV", "checkLineEvV2_1420", "checkLineEvV2_1420_cursor");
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
			showdowns.clear();
			variants.clear();
			handNums.clear();
			written.clear();
			logs.clear();
			rows.clear();
			game = new PokerGame("update");
			if (until <= cursor) {
				return;
			}
			// per hand: rows that saw a board, rows that went to showdown
			final var boardRows = new HashMap<Long, int[]>();
			for (final var table : TABLES) {
				final var select = conn.prepareStatement("SELECT HAND_ID, SEAT, BB_WON, VARIANT, HAND_NUM, SHOWDOWN, "
						+ "CONTEXT_POSTFLOP <> -1 OR (SHOWDOWN = 1 AND BOARD1 <> 0) "
						+ "FROM " + table
						+ " WHERE HAND_ID > ? AND HAND_ID <= ?");
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						final var handId = res.getLong(1);
						var count = boardRows.get(handId);
						if (count == null) {
							count = new int[2];
							boardRows.put(handId, count);
						}
						if (res.getBoolean(7)) {
							count[0]++;
						}
						if (res.getInt(6) != 1) {
							continue;
						}
						count[1]++;
						var seats = showdowns.get(handId);
						if (seats == null) {
							seats = new HashMap<>();
							showdowns.put(handId, seats);
						}
						seats.put(res.getInt(2), res.getFloat(3));
						// Variant and hand number come only from showdown rows; the last row read
						// wins.
						variants.put(handId, PokerVariables.GameVariant.get(res.getInt(4)));
						handNums.put(handId, res.getLong(5));
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
			// keep only the hands with exactly two rows of each kind
			final var incomplete = showdowns.keySet().iterator();
			while (incomplete.hasNext()) {
				// Never null, because every hand in showdowns got a count in the loop above. A
				// three-way showdown has count[1] = 3 and is removed here.
				final var count = boardRows.get(incomplete.next());
				if (count[0] != 2 || count[1] != 2) {
					incomplete.remove();
				}
			}
			// With no eligible hand left, hand_line_ev is not queried.
			if (showdowns.isEmpty()) {
				return;
			}
			final var select = conn.prepareStatement(
					"SELECT HAND_ID_LE, HAND_NUM_LE FROM hand_line_ev WHERE HAND_ID_LE > ? AND HAND_ID_LE <= ?");
			ResultSet res = null;
			try {
				select.setLong(1, after);
				select.setLong(2, until);
				res = select.executeQuery();
				while (res.next()) {
					written.put(res.getLong(1), res.getLong(2));
				}
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(select);
			}
		}

		@Override
		boolean wants(long handId, String log) {
			// A hand is replayed when hand_line_ev holds no row for it or holds another hand
			// number. handNums has an entry for every key of showdowns, so the get cannot return
			// null.
			if (handId > cursor && showdowns.containsKey(handId) && !handNums.get(handId).equals(written.get(handId))) {
				logs.put(handId, log);
				return true;
			}
			return false;
		}

		@Override
		void accept(PokerHand passHand, long handId) throws Exception {
			final var hand = new PokerHand(logs.get(handId).split("\n"), game, false);
			hand.setGameVariant(variants.get(handId));
			final var seats = showdowns.get(handId);
			final var bb = hand.getBigBlindForStat();
			for (final var lineEv : hand.getLineEvs(2).entrySet()) {
				final var bbWon = seats.get(lineEv.getKey());
				// Line EV in big blinds, e.g. 120 with a big blind of 40 gives 3.0. It is written
				// only when it differs from the stored BB_WON by at least 0.001.
				final var value = (float) lineEv.getValue() / bb;
				if (bbWon != null && Math.abs(value - bbWon) >= 0.001f) {
					rows.add(new Object[]{handId, hand.getHandNum(), lineEv.getKey(), value});
				}
			}
		}

		@Override
		void flush(Connection conn) throws Exception {
			if (rows.isEmpty()) {
				return;
			}
			final var replace = conn.prepareStatement(EvCatchUp.lowPriority(
					"REPLACE INTO hand_line_ev (HAND_ID_LE, HAND_NUM_LE, SEAT_LE, BB_WON_LINE_EV) VALUES (?,?,?,?)"));
			try {
				for (final var row : rows) {
					replace.setLong(1, (long) row[0]);
					replace.setLong(2, (long) row[1]);
					replace.setInt(3, (int) row[2]);
					replace.setFloat(4, (float) row[3]);
					replace.addBatch();
				}
				replace.executeBatch();
			} finally {
				DbUtils.closeQuietly(replace);
			}
			rows.clear();
		}

	}
}
