/*
 * Reads and maintains per-hand summary rows kept for two session types, each split into hero
 * tables (suffix H) and other-player tables (suffix O), and turns them into report rows, hand
 * lists and time series. Most read paths pass a select list to
 * FilterRepository.makePSTMTForHandsSummaries, which builds the filtered statement, then fold each
 * grouped row into HandResult accumulators, with a global total placed first. getResults picks a
 * grouping from repartitionType and either runs a generic bucket path or calls a dedicated
 * grouping method. withVsHeroEv and withLineEv append the NET_VSHERO_EV and NET_LINE_EV columns
 * that every aggregation loop reads. A tournament-name cache is shared by the summary readers, and
 * the current-session game object is refreshed from the parameters service each time it is
 * fetched.
 */
package com.selnolin.x3.server.hand;

import com.google.api.client.util.Joiner;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import com.selnolin.x3.common.poker.ButtonPosition;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.hand.common.HandZones;
import com.selnolin.x3.server.room.common.RoomVariables;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.server.common.PseudoAlias;
import com.selnolin.gui.component.common.SimpleHandEvolutionTooltip;
import com.selnolin.x3.common.poker.PokerCard;
import java.util.Collections;
import java.util.Comparator;
import com.selnolin.x3.common.poker.PokerPlayer;
import java.util.Map;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.server.common.EvolutionResult;
import com.selnolin.x3.server.filter.common.TemporaryHandLog;

/**
 * Repository for hand lookups against the database: cleaning up orphaned hand rows,
 * listing hands for a filter, collecting hand ids, and tracking the current session.
 */
public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables {

	/**
	 * Default constructor
	 */
	public HandRepository() {
		// Only logs creation; both instance fields are set by their declarations, which Java runs
		// before this body even though they appear further down.
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	/**
	 * List of tournament names for hand reports
	 */
	private Hashtable<Integer, String> tournamentNames = new Hashtable<>();

	/**
	 * This method removes hands which don't have any referencing tournament
	 * More exactly, it removes all the hands which referenced tournaments no more
	 * exist
	 */
	public void checkLostHands()
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			// One connection serves all four table pairs. pstmt and res are reassigned on each
			// pass and closed inside the loop, so the finally block only has to close the last
			// ones.
			conn = SelnolinApplication.getDataRepository().getConnection("checkLostHands");
			String[] ohs = new String[] { "o", "h" };
			// Visits hands_summaries_v2_o1, o2, h1 and h2, each checked against the tournaments_v2
			// table with the same suffix.
			for (String oh : ohs) {
				for (int type = 1; type <= 2; type++) {
					String handsTable = "hands_summaries_v2_" + oh + type;
					List<Long> lostGames = new ArrayList<>();
					// Left join of the distinct TOURNAMENT_ID values against tournaments ID_T; a
					// null ID_T marks a tournament id that has hand rows but no tournament row.
					pstmt = conn.prepareStatement(
							"select lost.TOURNAMENT_ID from (select distinct TOURNAMENT_ID from `" + handsTable
							+ "`) lost left join `tournaments_v2_" + oh + type + "` games" +
									" on games.ID_T = lost.TOURNAMENT_ID" +
									" where games.ID_T is null");
					res = pstmt.executeQuery();
					while (res.next()) {
						long gameId = res.getLong(1);
						// getLong returns 0 for a SQL NULL; the wasNull check keeps that 0 out of
						// the list, so no delete for id 0 is built from a null.
						if (!res.wasNull()) {
							lostGames.add(gameId);
						}
					}
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(pstmt);
					int deleted = 0;
					// Delete in batches of 500 ids
					for (int start = 0; start < lostGames.size(); start += 500) {
						// Ids are joined straight into the IN list as numbers. With 1203 lost ids
						// the loop runs with start 0, 500 and 1000, and the subList ends are 500,
						// 1000 and 1203, so the last batch holds 203 ids. An empty list runs no
						// delete at all.
						pstmt = conn.prepareStatement(
								"delete from `" + handsTable + "` where TOURNAMENT_ID in (" +	
										Joiner.on(',').join(lostGames.subList(start,
												Math.min(start + 500, lostGames.size())))
										+ ")");
						// executeUpdate returns deleted hand rows, so the log line reports a row
						// count next to the number of tournaments behind them.
						deleted += pstmt.executeUpdate();
						DbUtils.closeQuietly(pstmt);
					}
					if (deleted > 0) {
						SelnolinUtils.info("checkLostHands: " + deleted + " hands of " + lostGames.size()
						+ " games that no longer exist deleted from " + handsTable);
					}
				}
			}
		} catch (Exception e) {
			// Any failure stops the remaining tables for this call; it is logged and not rethrown,
			// so callers see a normal return.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}

	/**
	 * Get the hands from the filter of game game and the currencies list
	 * 
	 * @param currentNode the filter node
	 * @param game        the game, may be null
	 * @param playerId    the player id, 0 for the hero
	 * @param order       the field used in the order by
	 * @param direction   the direction used in the order by
	 * @return the list of summaries
	 */
	@SuppressWarnings("boxing")
	public TotalList<SimplePokerHand> getHandList(final FilterNode currentNode, PokerGame game, int playerId,
			String order,
			String direction)
	{
		// Returned as is, empty, when the application service is not yet initialized, so no
		// connection is opened before then.
		TotalList<SimplePokerHand> hands = new TotalList<>();
		if (!SelnolinApplication.getApplicationService().isInited())
			return hands;

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			conn = SelnolinApplication.getDataRepository().getConnection("hands.getHandsList");
			String selectSQL = "select sql_no_cache hands.ID, hands.HAND_ID, hands.PLAYER_ID";
			// A player counts as hero when playerId is 0 or one of the user's own pseudos; the
			// flag is set on every summary of the list.
			boolean isHero = playerId == 0
					|| SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);
			// The select list must expose ID, HAND_ID and PLAYER_ID under those names, since the
			// loop reads them by label; the filter, game, order and direction are all applied by
			// the repository.
			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, "", currentNode,
					game, order, direction, playerId, false, false, "getHandList");
			res = pstmt.executeQuery();
			int index = 0;
			while (res.next()) {
				SimplePokerHand summary = new SimplePokerHand();
				summary.setUniqueId(res.getLong("ID"));
				summary.setId(res.getInt("HAND_ID"));
				summary.setPlayerId(res.getInt("PLAYER_ID"));
				// The module comes from the filter node, so every summary in one list carries the
				// same module.
				summary.setModule(currentNode.getModule());
				summary.setHeroData(isHero);
				// Because of the pre-increment, rows 1 to 49 get init() here: the 49th row has
				// index 49, which is below 50, and the 50th has index 50, which is not. Later rows
				// are added uninitialized.
				hands.add(summary);
				// Only the first hands are initialized right away
				if (++index < 50)
					summary.init();
			}
		} catch (Exception e) {
			// On error the rows read so far are still returned, with no sign of the failure beyond
			// the log.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		return hands;
	}

	/**
	 * Get all hands ids from the filter of game game and the currencies list
	 * 
	 * @param currentNode the current node
	 * @param game        the game
	 * @param playerId    the player id
	 * @param order       the field used in the order by
	 * @param direction   the direction used in the order by
	 * @return the list of all the hands ids
	 */
	public TotalList<Integer> getAllResultsHandIds(FilterNode currentNode, PokerGame game, int playerId, String order,
			String direction)
	{
		// Unlike getHandList, this does not check application initialization first.
		TotalList<Integer> handsIds = new TotalList<>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			// No distinct is requested, so the list holds one entry per returned row, in the
			// requested order.
			String selectSQL = "select sql_no_cache HAND_ID";
			conn = SelnolinApplication.getDataRepository().getConnection("getAllResultsHandsIds");
			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, "", currentNode,
					game, order, direction, playerId, false, false, "getAllResultsHandIds");
			res = pstmt.executeQuery();
			while (res.next()) {
				int id = res.getInt("HAND_ID");
				handsIds.add(id);
			}
			// The finally block closes them again through closeQuietly, which swallows any
			// SQLException.
			res.close();
			pstmt.close();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		return handsIds;
	}

	/**
	 * This is the vitual game representing the current session
	 */
	private PokerGame currentSession = new PokerGame("current");

	/**
	 * Filter keys that getConventionalGames removes from its working node; if any of them held a
	 * value other than the string false, the filter counts as having hand-level criteria.
	 */
	private static final String[] HAND_CRITERIA = { "nbplayers_min", "nbplayers_max", "nbplayers_flop_min",
			"nbplayers_flop_max", "hand_showdown_hu", "hand_showdown_multiway", "level_min", "level_max", "blinds_min",
			"blinds_max", "blinds_percentage_min", "blinds_percentage_max", "bonus_manual_min", "bonus_manual_max",
			"pot_min", "pot_max", "pot_money_min", "pot_money_max", "percent_manual_min", "percent_manual_max",
			"hand_categories", "hand_bookmark", "hand_recent_views", "hand_allin", "hand_no_forced_play", "positions",
			"hand_flop_ip", "hand_flop_oop", "stacks_bb_min", "stacks_bb_max", "stacks_money_min", "stacks_money_max",
			"starting_stacks_percentage_min", "starting_stacks_percentage_max", "stacks_cover_vilain",
			"stacks_not_cover_vilain", "invest_group", "preflop_cards_single", "preflop_cards_single_o",
			"preflop_cards_group", "flop_combinations", "flop_combinations_o", "turn_combinations",
			"turn_combinations_o", "final_combinations", "final_combinations_o", "result_group", "statistic",
			"statistic2", "statistic3", "statistic4", "statistic5", "vilain_name", "player_min_hands",
			"player_max_hands", "vilain_categories", "vilain_player_bookmark", "vilain_player_recent_views",
			"vilain_positions", "vilain_stacks_bb_min", "vilain_stacks_bb_max", "vilain_stacks_money_min",
			"vilain_stacks_money_max", "vilain_invest_group", "vilain_hands_known", "vilain_hands_unknown",
			"vilain_preflop_cards_single", "vilain_preflop_cards_single_o", "vilain_flop_combinations",
			"vilain_flop_combinations_o", "vilain_turn_combinations", "vilain_turn_combinations_o",
			"vilain_final_combinations", "vilain_final_combinations_o", "vilain_result_group", "vilain_statistic",
			"vilain_statistic2", "vilain_statistic3", "vilain_statistic4", "vilain_statistic5", "stacks_min",
			"stacks_max", "stacks_bb_zone", "stat_stack_bb_min", "stat_stack_bb_max", "statistic_secundary",
			"statistic_not_done", "amounts_min", "amounts_max", "amounts_opponents_min", "amounts_opponents_max",
			"hero_vs_player" };
	/**
	 * MySQL DATE_FORMAT expressions on hands.start_date at minute, hour, day, week, month and year
	 * precision; getEvolutionResult builds the same patterns inline.
	 */
	private static final String DATE_MINUTE_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'%d/%m-%H:%i')";
	private static final String DATE_HOUR_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'%d/%m-%kh')";
	private static final String DATE_DAY_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'%d/%m/%y')";
	private static final String DATE_WEEK_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'S%v-%y')";
	private static final String DATE_MONTH_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'%m/%y')";
	private static final String DATE_YEAR_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'%Y')";
	/**
	 * Alias of the column appended by withVsHeroEv and read by every aggregation loop.
	 */
	public static final String VS_HERO_EV = "NET_VSHERO_EV";
	/**
	 * Alias of the column appended by withLineEv and read by every aggregation loop.
	 */
	public static final String LINE_EV = "NET_LINE_EV";

	/**
	 * Get this virtual game
	 * 
	 * @return a game
	 */
	public PokerGame getCurrentSession()
	{
		// Currency and session id are reread from the parameters service and game repository on
		// every call, so changes there show up without rebuilding the object.
		currentSession.setCurrency(SelnolinApplication.getParametersService().getReferenceCurrency());
		currentSession.setGameSessionId(SelnolinApplication.getGameRepository().getCurrentGameSessionId());
		return currentSession;
	}

	/**
	 * Short name for groupby fields
	 * 
	 * @param groupByText
	 *            the group by text, possibly qualified by a table name
	 * @return the groupByText unchanged if it starts with a parenthesis, otherwise the part after the last dot
	 */
	private static String getGroupByLabel(String groupByText)
	{
		// A parenthesized expression, such as the position*1000+players key of repartition 41, is
		// returned whole and looked up in the result set by that text; otherwise hands.SITE_ID
		// becomes SITE_ID, while NBPLAYERS or hour(start_date) come back unchanged.
		if (groupByText.startsWith("("))
			return groupByText;
		return groupByText.substring(groupByText.lastIndexOf(".") + 1);
	}

	/**
	 * Builds per-bucket result totals for one repartition type, with the overall total at index 0.
	 * Negative types, 4, 8, 10, 12, 14, 19, 29, 33, 38, 44 and 46 go to dedicated methods; the
	 * rest use a generic path that predeclares bucket values, groups by one SQL expression and
	 * matches each row's group value to a bucket. Session counts are set from distinct tournament
	 * ids at the end.
	 */
	public TotalList<HandResult> getResults(FilterNode node, int repartitionType, int playerId, boolean live, boolean lineEv) {
		TotalList<HandResult> results = new TotalList<>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {

			conn = SelnolinApplication.getDataRepository().getConnection("getHandsPokerResult");

			// The live flag chooses between the live and stored display options only for this
			// generic path; the dedicated methods called below compute their own flag from the
			// stored options. A module other than 1 or 2 always gets false.
			boolean cash = true;
			if (live) {
				cash = (node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoneyLive()) || (node.getModule() == 1
						&& SelnolinApplication.getParametersService().isHandMttChipsLive());
			} else {
				cash = (node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney())
						|| (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips());
			}

			// Each dedicated method receives this connection and closes it in its own finally
			// block; the return then passes through this method's finally, which calls
			// closeQuietly on the same connection again. The pstmt passed along is still null.
			if (repartitionType < 0) {
				return getResultsByPeriod(conn, pstmt, node, repartitionType, playerId, lineEv);
			} else if (repartitionType == 8 || repartitionType == 10 || repartitionType == 12
					|| repartitionType == 14) {
				return getResultsByAction(conn, pstmt, node, repartitionType, playerId, lineEv);
			} else if (repartitionType == 19) {
				return getResultsByStartingHands(conn, pstmt, node, playerId, lineEv);
			} else if (repartitionType == 4) {
				return getResultsByGroupStartingHands(conn, pstmt, node, playerId, lineEv);
			} else if (repartitionType == 29) {
				return getResultsByPlayer(conn, pstmt, node, playerId, lineEv);
			} else if (repartitionType == 44) {
				return getResultsByAlias(conn, pstmt, node, playerId, lineEv);
			} else if (repartitionType == 33) {
				return getResultsByPercentage(conn, pstmt, node, playerId, lineEv);
			} else if (repartitionType == 38) {
				return getResultsByPrizepool(conn, pstmt, node, playerId, 38, "PRIZEPOOL", lineEv);
			} else if (repartitionType == 46) {
				// Repartition 46 groups by PRIZEPOOL divided by BUYIN, rounded to two places, only
				// for SPECIAL_TYPE 12, 20 or 23 with positive buy-in and prize pool, and 0
				// otherwise; a PRIZEPOOL of 550 with BUYIN 50 gives 11.00.
				return getResultsByPrizepool(conn, pstmt, node, playerId, 46,
						"IF(SPECIAL_TYPE IN (12,20,23) AND BUYIN>0 AND PRIZEPOOL>0,ROUND(PRIZEPOOL/BUYIN,2),0)", lineEv);
			}
			// Each int[] is one bucket: a row belongs to the bucket whose array contains its group
			// value. Most buckets hold one value; repartition 30 uses four arrays of six hours.
			List<int[]> values = new ArrayList<>();
			// POSITION is only the fallback. Types missing from the switch, apart from 31, keep it
			// and get no predeclared buckets, so their rows count only toward the global total.
			String groupBy = "POSITION";
			// Keys are running bucket numbers for most types, but the group value itself for 36,
			// 40, 41, 43, 45 and 52; matching looks only at the values inside each bucket, never
			// at the key.
			HashMap<Integer, HandResult> resultsHashMap = new HashMap<>();

			switch (repartitionType) {
			case 43:
				// Site buckets come from the RoomType entries whose isReal() is true, one bucket
				// per room id.
				groupBy = "hands.SITE_ID";
				for (RoomVariables.RoomType r : RoomVariables.RoomType.values()) {
					if (r.isReal()) {
						values.add(new int[] { r.getId() });
					}
				}
				break;
			case 1:
				// Each Position id is its own bucket, compared with the position expression
				// produced by ButtonPosition.sql.
				groupBy = ButtonPosition.sql("hands.");
				for (PokerVariables.Position p : PokerVariables.Position.getPositions()) {
					values.add(new int[] { p.getId() });
				}
				break;
			case 2:
				// One bucket per player count, 2 to 10.
				for (int i = 2; i <= 10; i++) {
					values.add(new int[] { i });
				}
				groupBy = "NBPLAYERS";
				break;
			case 3:
				// When HandZones has bounds for the module, the group expression computes a zone
				// index and there are bounds.length + 1 buckets numbered from 1, so 3 bounds give
				// buckets 1 to 4. Without bounds the stored ZONE column and the Zone ids are used.
				int[] bounds = HandZones.getBounds(node.getModule());
				if (bounds != null) {
					groupBy = HandZones.getSqlIndex(bounds);
					for (int i = 1; i < bounds.length + 2; i++) {
						values.add(new int[] { i });
					}
				} else {
					groupBy = "ZONE";
					for (Zone zone : Zone.values()) {
						values.add(new int[] { zone.getId() });
					}
				}
				break;
			case 5:
				groupBy = "INVEST_CATEGORY";
				for (int i = 1; i < 14; i++) {
					values.add(new int[] { i });
				}
				break;
			case 20:
				for (int i = 1; i < 14; i++) {
					values.add(new int[] { i });
				}
				groupBy = "LIMIT_DETAILS";
				break;
			case 50:
				// Ten thousand buckets holding 1 to 10000, matched against round(BIGBLIND_T*100);
				// a BIGBLIND_T of 0.25 gives 25 and lands in bucket 25. Values outside that range
				// count only toward the global total, and each row scans the bucket map to find
				// its match.
				for (int i = 0; i < 10000; i++) {
					values.add(new int[] { i + 1 });
				}
				groupBy = "round(BIGBLIND_T*100)";
				break;
			case 32:
				// Weekday of the day-start column as MySQL dayofweek returns it, 1 (Sunday) to 7,
				// one bucket each.
				groupBy = "dayofweek(" + SelnolinApplication.getParametersService().getDayStartColumn("START_DATE") + ")";
				for (int i = 1; i < 8; i++) {
					values.add(new int[] { i });
				}
				break;
			case 30:
				// Four buckets of six hours; bucket numbers follow the add order, so bucket 1 is
				// hours 6 to 11 and bucket 4 is hours 0 to 5.
				groupBy = "hour(start_date)";
				values.add(new int[] { 6, 7, 8, 9, 10, 11 });
				values.add(new int[] { 12, 13, 14, 15, 16, 17 });
				values.add(new int[] { 18, 19, 20, 21, 22, 23 });
				values.add(new int[] { 0, 1, 2, 3, 4, 5 });
				break;
			case 36:
				groupBy = "CATEGORY";
				// CATEGORY values -1 to 9; the keys set below equal the category value.
				for (int i = -1; i < 10; i++) {
					values.add(new int[] { i });
				}
				break;
			case 40:
				groupBy = "SPECIAL_TYPE";
				// Specialty ids for this module. When the node has no specialties filter, one
				// listing exactly these ids is written into it, for ids 3 and 5 the string "3,5",
				// so the query is restricted to them; this changes the node the caller passed in.
				for (GameSpecialty gameType : GameSpecialty.getSpecialties(node.getModule(), true)) {
					values.add(new int[] { gameType.getId() });
				}
				if (!node.getFilters().containsKey("specialties")) {
					List<String> listTemp = new ArrayList<>();
					for (int[] val : values) {
						for (int i : val) {
							listTemp.add(i + "");
						}
					}
					node.setFilter("specialties", Joiner.on(',').join(listTemp));
				}
				break;
			case 41:
				// Combined key position*1000 + players; a position id of 2 with 6 players gives
				// 2006, and every position gets the counts 2 to 10.
				groupBy = "(" + ButtonPosition.sql("hands.") + "*1000+hands.NBPLAYERS)";
				for (PokerVariables.Position p : PokerVariables.Position.getPositions()) {
					for (int i = 2; i <= 10; i++) {
						values.add(new int[] { p.getId() * 1000 + i });
					}
				}
				break;
			case 45:
				// Only bonus 0 is predeclared; any other bonus value gets its own bucket when its
				// first row arrives.
				groupBy = "COALESCE(BONUS, 0)";
				values.add(new int[] { 0 });
				break;
			case 52:
				// No predeclared buckets; each LEVEL_L value seen creates one, and the final list
				// is sorted by level.
				groupBy = "hand_levels.LEVEL_L";
				break;
			default:
				break;
			}

			// cpt numbers generic buckets from 1 in add order; repartition 31 restarts it at 0 so
			// that hour h gets key h.
			int cpt = 1;
			if (repartitionType == 31) {
				// 00 to 23 hours
				groupBy = "hour(start_date)";
				cpt = 0;
				// Twenty-four single-hour buckets keyed 0 to 23, built here because the switch has
				// no case for 31.
				for (int i = 0; i <= 23; i++) {
					HandResult resultSite = new HandResult(node.getModule(), cpt, groupBy, repartitionType, new int[] { i });
					resultsHashMap.put(cpt++, resultSite);
				}
			} else if (repartitionType == 36) {
				// These types key each bucket by its first value rather than by cpt, so the key
				// equals the grouped value; category -1 is stored under key -1.
				for (int[] valueTab : values) {
					HandResult resultSite = new HandResult(node.getModule(), valueTab[0], groupBy, repartitionType, valueTab);
					resultsHashMap.put(valueTab[0], resultSite);
				}
			} else if (repartitionType == 41) {
				// Keyed by the combined position*1000 + players value.
				for (int[] vals : values) {
					HandResult resultSite = new HandResult(node.getModule(), vals[0], groupBy, repartitionType, vals);
					resultsHashMap.put(vals[0], resultSite);
				}
			} else if (repartitionType == 40) {
				// On prend toute les specialités
				for (int[] valueTab : values) {
					HandResult resultSite = new HandResult(node.getModule(), valueTab[0], groupBy, repartitionType, valueTab);
					resultsHashMap.put(valueTab[0], resultSite);
				}
			} else if (repartitionType == 45) {
				for (int[] valueTab : values) {
					// Keyed by the bonus value, starting with the single predeclared 0.
					HandResult resultSite = new HandResult(node.getModule(), valueTab[0], groupBy, repartitionType, valueTab);
					resultsHashMap.put(valueTab[0], resultSite);
				}
			} else if (repartitionType == 43) {
				for (int[] valueTab : values) {
					// Keyed by site id.
					HandResult resultSite = new HandResult(node.getModule(), valueTab[0], groupBy, repartitionType, valueTab);
					resultsHashMap.put(valueTab[0], resultSite);
				}
			} else {
				// All remaining types number their buckets 1, 2, 3 and so on, in the order the
				// values were added.
				for (int[] value : values) {
					HandResult resultSite = new HandResult(node.getModule(), cpt, groupBy, repartitionType, value);
					resultsHashMap.put(cpt++, resultSite);
				}
			}

			// Four select lists. Module 2 with cash multiplies each sum by the larger of BIGBLIND
			// and ANTE and by CONVERSION and computes RAKE_TOTAL; module 1 with cash multiplies by
			// the blind only and sets RAKE_TOTAL to 0; without cash the raw BB sums come back.
			// Each branch selects exactly the expression text that the loop reads back by label.
			String selectSQL = null;
			if (cash) {

				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), TOURNAMENT_ID, "
							+ "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, "
							+ "SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), "
							+ "SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), "
							+ "SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL, "
							+ "SHOWDOWN, RESULT, " + groupBy + "";
				} else {
					// This list has no SUM(BB_WON_EV...) term; for this mode the loop takes bbev
					// from EVCHIPS instead.
					selectSQL = "select sql_no_cache COUNT(HAND_ID), TOURNAMENT_ID, "
							+ "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, "
							+ "SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), "
							+ "SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT, " + groupBy + "";
				}
			} else {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), TOURNAMENT_ID, SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, "
							+ "SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), SUM(if(RAKE>0,TOTAL_RAKE,0)) AS RAKE_TOTAL, SHOWDOWN, "
							+ "RESULT, " + groupBy + "";
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), TOURNAMENT_ID, SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, "
							+ "SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT, " + groupBy + "";
				}
			}
			// TOURNAMENT_ID, RESULT and SHOWDOWN are grouped too, so each row carries one
			// tournament, one result and one showdown flag; the loop relies on that to classify
			// wins and showdown hands and to count distinct tournaments.
			final String groupBySQL = " GROUP BY TOURNAMENT_ID, RESULT, SHOWDOWN, " + groupBy;

			// Both helpers run after the select list is complete, since each copies a SUM term
			// already present in it.
			selectSQL = withVsHeroEv(selectSQL, playerId);
			selectSQL = withLineEv(selectSQL, lineEv);

			// This overload also takes repartitionType; getCurrentSession() supplies the session
			// game, the two empty strings fill the order and direction slots, and cash and live
			// are passed on.
			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, groupBySQL, repartitionType, node, getCurrentSession(), "",
					"", playerId, cash, live, "getResults");

			res = pstmt.executeQuery();

			// Index-0 total that receives every row, including rows matching no bucket; its filter
			// values are null.
			HandResult resultGlobal = new HandResult(node.getModule(), 0, "", repartitionType, null);

			boolean win;
			while (res.next()) {

				long tournamentId = res.getLong("TOURNAMENT_ID");

				int currentHands = res.getInt("COUNT(HAND_ID)");

				// Per-row values; one row already sums all hands of one tournament, result,
				// showdown and group combination.
				int currentHandsSD = 0;
				float bb = 0;
				float bbev = 0;
				float bbvsHero = 0;
				// Both EV columns always exist, because withVsHeroEv and withLineEv append a 0
				// column when they don't apply.
				float bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
				float bbLineEv = res.getFloat("NET_LINE_EV");

				float bbrake = 0;
				float totalRake = 0;
				float evChips = 0;
				if (cash && node.getModule() == 2) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
				} else if (cash) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbev = res.getFloat("EVCHIPS");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
				} else {
					bb = res.getFloat("SUM(BB_WON)");
					bbev = res.getFloat("SUM(BB_WON_EV)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO)");
					bbrake = res.getFloat("SUM(RAKE)");
				}
				// RAKE_TOTAL and EVCHIPS are read in every mode; RAKE_TOTAL is a literal 0 outside
				// module 2.
				totalRake = res.getFloat("RAKE_TOTAL");
				evChips = res.getFloat("EVCHIPS");

				int showdown = res.getInt("SHOWDOWN");
				float bbsd = 0;
				float bbwsd = 0;
				// A row's whole net goes either to the showdown or to the non-showdown total, and
				// its hands count as showdown hands only when SHOWDOWN > 0; a row with 12 hands
				// and a net of 30 in a showdown group adds 12 showdown hands and 30 to bbsd.
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				// isWinningResult treats showdown wins and collects as wins; every other result,
				// including unknown ones, adds the row's hands to the losses.
				HandFinalResult currentHandResult = HandFinalResult.get(res.getInt("RESULT"));
				win = isWinningResult(currentHandResult);
				int filter = res.getInt(getGroupByLabel(groupBy));

				HandResult currentResults = null;
				// Scans every bucket for the first array containing the value. HashMap order is
				// unspecified, but no value appears in two buckets, so the match is unique.
				for (HandResult result : resultsHashMap.values()) {
					for (int value : result.getFiltersValue()) {
						if (filter == value) {
							currentResults = result;
							break;
						}
					}
					if (currentResults != null) {
						break;
					}
				}
				// Repartitions 45 and 52 accept unseen values by creating a bucket keyed by the
				// value; for the other types an unmatched value is counted only in the global
				// total.
				if (currentResults == null && repartitionType == 45) {
					currentResults = new HandResult(node.getModule(), filter, groupBy, repartitionType, new int[] { filter });
					resultsHashMap.put(filter, currentResults);
				}
				if (currentResults == null && repartitionType == 52) {
					currentResults = new HandResult(node.getModule(), filter, groupBy, repartitionType, new int[] { filter });
					resultsHashMap.put(filter, currentResults);
				}
				if (currentResults != null) {
					currentResults.addNbHands(currentHands);
					currentResults.addNbHandsSD(currentHandsSD);
					currentResults.addNbBB(bb);
					currentResults.addNbBBEv(bbev);
					currentResults.addNbBBSD(bbsd);
					currentResults.addNbBBWSD(bbwsd);
					currentResults.addNbBBVsHero(bbvsHero);
					currentResults.addNbBBVsHeroEv(bbvsHeroEv);
					currentResults.addNbBBLineEv(bbLineEv);
					currentResults.addNbBBRake(bbrake);
					currentResults.addNbBBTotalRake(totalRake);
					currentResults.addEvChips(evChips);
					if (win) {
						currentResults.addNbWin(currentHands);
					} else {
						currentResults.addNbLoose(currentHands);
					}
					// Tournament ids are stored as a set, key equal to value, so setSessions later
					// counts distinct tournaments.
					currentResults.getTournamentIds().put(tournamentId, tournamentId);
				}
				resultGlobal.addNbHands(currentHands);
				resultGlobal.addNbHandsSD(currentHandsSD);
				resultGlobal.addNbBB(bb);
				resultGlobal.addNbBBEv(bbev);
				resultGlobal.addNbBBSD(bbsd);
				resultGlobal.addNbBBWSD(bbwsd);
				resultGlobal.addNbBBVsHero(bbvsHero);
				resultGlobal.addNbBBVsHeroEv(bbvsHeroEv);
				resultGlobal.addNbBBLineEv(bbLineEv);
				resultGlobal.addNbBBRake(bbrake);
				resultGlobal.addNbBBTotalRake(totalRake);
				resultGlobal.addEvChips(evChips);
				if (win) {
					resultGlobal.addNbWin(currentHands);
				} else {
					resultGlobal.addNbLoose(currentHands);
				}
				resultGlobal.getTournamentIds().put(tournamentId, tournamentId);

			}

			/** Dans le cas ou le joueur est moi */
			boolean isHero = playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);
			// The hero flag is set on the global result here and on each bucket kept below.
			resultGlobal.setHeroData(isHero);

			Collection<HandResult> found = resultsHashMap.values();

			// Level buckets are copied into a TreeMap so they come out in ascending LEVEL_L order;
			// other types keep HashMap order.
			if (repartitionType == 52) {
				found = new TreeMap<>(resultsHashMap).values();
			}
			for (HandResult result : found) {

				// Buckets that received no hands are left out of the returned list.
				if (results.contains(result) == false && result.getNbHands() > 0) {
					results.add(result);
					result.setHeroData(isHero);
				}
			}
			// The global total is inserted ahead of the buckets.
			results.add(0, resultGlobal);

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		// Runs even after an exception, on whatever was accumulated; each tournament-id set
		// becomes a session count and is then cleared.
		for (HandResult result : results) {
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}

		return results;
	}

  /**
   * Counts the tournaments of the filtered hands, with the hand-level criteria removed
   * from the filter. With a "max hands" filter only tournaments whose last hand is not
   * older than the first hand of that sample are counted.
   *
   * @return -1 when no hand-level criterion is set or on error, otherwise the number of games
   */
  public int getConventionalGames(FilterNode node, int playerId, boolean live){
    // Works on new FilterNode(node); each HAND_CRITERIA key is removed from that node's filters,
    // and any removed value other than null or the string false marks the filter as hand-level.
    FilterNode tmpNode = new FilterNode(node);
    boolean isHandCriteria = false;
    for (String key: HAND_CRITERIA){
      Object val = tmpNode.getFilters().remove(key);
      if (val != null && !"false".equals(val)) isHandCriteria = true;
    }
    // Returns -1 early, without opening a connection, when none of the keys held a value.
    if (!isHandCriteria){
      return -1;
    }
    
    // Same live or stored option choice as getResults, by module.
    final boolean conversion = (live) ? (((node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoneyLive()) ||
                          (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChipsLive()))) :
                          (((node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) ||
                          (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips())));
    
          
    int nbGames = 0;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet res = null;
    
    try{
      conn = SelnolinApplication.getDataRepository().getConnection("getConventionalGames");
      // 0 means no lower bound, so without a max-hands limit every tournament passes the date
      // check below.
      long firstCoveredDate = 0;
      // With a max-hands limit, a first query runs on a node built from the full original filter,
      // criteria and limit kept, and takes the earliest START_DATE of that sample.
      if (node.getNbHandsMax() > 0){
        pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, "select sql_no_cache MIN(START_DATE) AS FIRST_HAND", "" , new FilterNode(node), getCurrentSession(), "", "", playerId,conversion, live, "getConventionalGames sample");
        res = pstmt.executeQuery();
        // A null MIN, when no rows match, leaves firstCoveredDate at 0.
        if (res.next() && res.getTimestamp("FIRST_HAND") != null){
          firstCoveredDate = res.getTimestamp("FIRST_HAND").getTime();
        }
        DbUtils.closeQuietly(res);
        DbUtils.closeQuietly(pstmt);
        // The hand_max_hands key is dropped from the stripped node before the per-tournament
        // query.
        tmpNode.getFilters().remove("hand_max_hands");
      }
      pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, "select sql_no_cache TOURNAMENT_ID, MAX(START_DATE) AS LAST_HAND" , " GROUP BY TOURNAMENT_ID" , tmpNode, getCurrentSession(), "", "", playerId, conversion, live, "getConventionalGames");
      res = pstmt.executeQuery();
      while (res.next()){
        // A game counts when its last hand is at or after the sample's first hand; with the sample
        // starting at time T, a game ending at T counts and one ending just before T does not.
        if (res.getTimestamp("LAST_HAND").getTime() >= firstCoveredDate){
          nbGames++;
        }
      }
    }catch (Exception e){
      SelnolinUtils.error(e.getMessage(), e);
      // Errors return -1, the same value as the no-criteria case.
      return -1;
    }finally{
      DbUtils.closeQuietly(conn, pstmt, res);
    }
    
    
    return nbGames;
  }
  
  /**
   * Repartitions 8, 10, 12 and 14 for preflop, flop, turn and river. Runs one filtered query per
   * statistic of that street on worker threads through initHandResultByAction, then builds the
   * global total either from the selected statistic's result or from one more query over the whole
   * filter.
   */
  private TotalList<HandResult> getResultsByAction(Connection conn, PreparedStatement pstmt, FilterNode node, int repartitionType, final int playerId, boolean lineEv){
    final boolean conversion = ((node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) ||
                          (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips()));
    final boolean isHero = (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId));
    
    
    final HandResult resultGlobal = new HandResult(node.getModule(),0,"",repartitionType, null);
    resultGlobal.setHeroData(isHero);
    // Hashtable because the worker threads put into it concurrently; its methods are synchronized.
    final Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer,HandResult>();
    
    ResultSet res = null;
    try{
      // This grouping and the select list below serve only the global query of the no-statistic
      // branch; the worker threads build their own.
      String groupBySQL = " GROUP BY SHOWDOWN, RESULT, TOURNAMENT_ID ";
      
      String selectSQL = null;
      if (conversion){
        if (node.getModule() == 2)
          selectSQL =  "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL, SHOWDOWN, RESULT"; 
        else
          selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT"; 
      }else{
        if (node.getModule() == 2)
          selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), SUM(if(RAKE>0,TOTAL_RAKE,0)) AS RAKE_TOTAL, SHOWDOWN, RESULT"; 
        else
          selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT"; 
      }
      
      List<Statistic> stats = new ArrayList<Statistic>();
      PokerVariables.Step step = null;
      // Any type other than 8, 10 or 12 falls to RIVER; getResults only sends 14 there.
      switch (repartitionType){
        case 8: step = PokerVariables.Step.PREFLOP; break;
        case 10: step = PokerVariables.Step.FLOP; break;
        case 12: step = PokerVariables.Step.TURN; break;
        default: step = PokerVariables.Step.RIVER; break;
      }
      
      
      // Keeps every statistic on this street plus the one chosen in the statistic filter, even
      // from another street; a statistic meeting both conditions is added once.
      for (Statistic stat: StatisticUtils.getAllStatistics()){
        if (stat.getStep() == step || stat.getId() == node.getFilterInt("statistic")){
          stats.add(stat);
        }  
      }
      
      // Without a chosen statistic, an empty statistic for the street is added on flop, turn and
      // river; preflop gets none.
      if (node.getFilterInt("statistic") <= 0){
        if (step == PokerVariables.Step.FLOP){
          stats.add(Statistic.empty_flop);
        }else if (step == PokerVariables.Step.TURN){
          stats.add(Statistic.empty_turn);
        }else if (step == PokerVariables.Step.RIVER){
          stats.add(Statistic.empty_river);
        }
      }
      
      List<Thread> threads = new ArrayList<Thread>();
      for (final Statistic stat: stats){
        final FilterNode statNode = new FilterNode(node);
        statNode.setFilter("statistic_secundary", stat.getId());
        Thread t = new Thread(){
          @Override
          public void run(){
            
            HandResult currentResults = initHandResultByAction(stat, node, repartitionType, playerId, lineEv);  
            resultsInMemory.put(stat.getId(), currentResults);
          }
        };
        threads.add(t);
      }
      
      // run the per-statistic queries in batches of at most 9 threads
      while (threads.size()>0){
        // Starts up to 9 threads, then joins all of them before the next batch starts; 20
        // statistics run as 9, 9, then 2.
        List<Thread> currents = new ArrayList<Thread>();
        while(currents.size() < 9 && threads.size() > 0){
          Thread t = threads.get(0);
          threads.remove(0);
          currents.add(t);
          t.start();
        }
        for (Thread t: currents){
          try{
            t.join();
          }catch(Exception e){
            SelnolinUtils.error(e.getMessage(), e);
          }
        }
      }
      
      // With a chosen statistic, the global total is copied from that statistic's result, found by
      // getIndexInt, and its session count is set here; the final loop skips setSessions for the
      // global in that case so this count is kept.
      if (node.getFilterInt("statistic") > 0){
        for (HandResult current: resultsInMemory.values()){
          if (current.getIndexInt() == node.getFilterInt("statistic")){
            resultGlobal.addNbHands(current.getNbHands());
            resultGlobal.addNbHandsSD(current.getNbHandsSD());
            resultGlobal.addNbBB(current.getNbBB());
            resultGlobal.addNbBBEv(current.getNbBBev());
            resultGlobal.addNbBBSD(current.getNbBBsd());
            resultGlobal.addNbBBWSD(current.getNbBBwsd());
            resultGlobal.addNbBBVsHero(current.getNbBBvsHero());
            resultGlobal.addNbBBVsHeroEv(current.getNbBBvsHeroEv());
            resultGlobal.addNbBBLineEv(current.getNbBBLineEv());
            resultGlobal.addNbBBRake(current.getNbBBRake());
            resultGlobal.addNbBBTotalRake(current.getNbBBTotalRake());
            resultGlobal.addEvChips(current.getEvChips());
            resultGlobal.setSessions(current.getTournamentIds().size());
            resultGlobal.addNbWin(current.getNbWin());
            resultGlobal.addNbLoose(current.getNbLoose());
            break;
          }
        }
      }else{
        // Without a chosen statistic, one more query over the unchanged node gives the global
        // total, on the connection passed in.
        selectSQL = withVsHeroEv(selectSQL, playerId);
        selectSQL = withLineEv(selectSQL, lineEv);
        pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, groupBySQL , node, getCurrentSession(), "", "", playerId, conversion, false, "getResultsByAction 2");
        res = pstmt.executeQuery();
        while (res.next()){
          final long tournamentId = res.getLong("TOURNAMENT_ID");
          final int currentHands = res.getInt("COUNT(HAND_ID)");
          int currentHandsSD = 0;
          final float bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
          final float bbLineEv   = res.getFloat("NET_LINE_EV");
          final float totalRake = res.getFloat("RAKE_TOTAL");
          float bb; float bbev; float bbvsHero; float bbrake;
          if (conversion && node.getModule() == 2){
            bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
            bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
            bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
            bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
          }else if (conversion){
            bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
            bbev = res.getFloat("SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))");
            bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
            bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
          }else{
            bb = res.getFloat("SUM(BB_WON)");
            bbev = res.getFloat("SUM(BB_WON_EV)");
            bbvsHero = res.getFloat("SUM(BB_WON_HERO)");
            bbrake = res.getFloat("SUM(RAKE)");
          }
          final float evChips = res.getFloat("EVCHIPS");
          final int showdown = res.getInt("SHOWDOWN");
          float bbsd = 0;
          float bbwsd = 0;
          
          if (showdown > 0){
            bbsd = bb;
            currentHandsSD = currentHands;
          }else{
            bbwsd = bb;
          }
          final boolean win = isWinningResult(HandFinalResult.get(res.getInt("RESULT")));
          
          resultGlobal.addNbHands(currentHands);
          resultGlobal.addNbHandsSD(currentHandsSD);
          resultGlobal.addNbBB(bb);
          resultGlobal.addNbBBEv(bbev);
          resultGlobal.addNbBBSD(bbsd);
          resultGlobal.addNbBBWSD(bbwsd);
          resultGlobal.addNbBBVsHero(bbvsHero);
          resultGlobal.addNbBBVsHeroEv(bbvsHeroEv);
          resultGlobal.addNbBBLineEv(bbLineEv);
          resultGlobal.addNbBBRake(bbrake);
          resultGlobal.addNbBBTotalRake(totalRake);
          resultGlobal.addEvChips(evChips);
          resultGlobal.getTournamentIds().put(tournamentId, tournamentId);
          if (win){
            resultGlobal.addNbWin(currentHands);
          }else{
            resultGlobal.addNbLoose(currentHands);
          }
        }
      }
      
      
    }catch (Exception e){
      SelnolinUtils.error(e.getMessage(), e);
    }finally{
      DbUtils.closeQuietly(conn, pstmt, res);
    }
    
    TotalList<HandResult> results = new TotalList<HandResult>();
    // Each statistic result with hands becomes a row, in Hashtable order.
    for (HandResult result: resultsInMemory.values()){
      if (!results.contains(result) && result.getNbHands() > 0){
        results.add(result);
      }
    }
    results.add(0, resultGlobal);
    
    for (HandResult result: results){
      // Every other result gets its session count from its tournament-id set, which is then
      // cleared.
      if (result != resultGlobal || node.getFilterInt("statistic") <= 0){
        result.setSessions(result.getTournamentIds().size());
      }
      result.getTournamentIds().clear();
    }
    
    return results;
  }
  
  /**
   * Returns an empty result if there is no data.
   */
  public HandResult initHandResultByAction(Statistic stat, FilterNode node, int repartitionType, int playerId, boolean lineEv){
    // Runs on the worker threads of getResultsByAction and opens its own connection per statistic,
    // so a batch of 9 threads holds up to 9 connections besides the caller's.
    final boolean conversion = ((node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) ||
        (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips()));
    
    boolean isHero = (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId));
    // The result is indexed by the statistic id, which getResultsByAction compares with the chosen
    // statistic.
    final HandResult currentResult = new HandResult(node.getModule(),stat.getId(),"",repartitionType, null);
    currentResult.setHeroData(isHero);


    Connection conn = null;
    ResultSet res = null;
    PreparedStatement pstmt = null;
    try{
      conn = SelnolinApplication.getDataRepository().getConnection("initHandResultByAction["+stat.name()+"]");
      String groupBySQL = " GROUP BY SHOWDOWN, RESULT, TOURNAMENT_ID ";
      
      String selectSQL = null;
      if (conversion){
        if (node.getModule() == 2)
          selectSQL =  "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL, SHOWDOWN, RESULT";
        else
          selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT";
      }else{
        if (node.getModule() == 2)
          selectSQL =  "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), SUM(if(RAKE>0,TOTAL_RAKE,0)) AS RAKE_TOTAL, SHOWDOWN, RESULT";
        else
          selectSQL =  "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT";
      }

      
      // The statistic_secundary filter set to this statistic's id is the only difference between
      // the per-statistic queries; each thread sets it on its own FilterNode object rather than on
      // node.
      final FilterNode statNode = new FilterNode(node);
      statNode.setFilter("statistic_secundary", stat.getId());
      selectSQL = withVsHeroEv(selectSQL, playerId);
      selectSQL = withLineEv(selectSQL, lineEv);
      pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, groupBySQL , statNode, getCurrentSession(), "", "", playerId, conversion, false, "getResultsByAction");
      res = pstmt.executeQuery();
      while (res.next()){
        final long tournamentId = res.getLong("TOURNAMENT_ID");
        final int currentHands = res.getInt("COUNT(HAND_ID)");
        int currentHandsSD = 0;
        final float bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
        final float bbLineEv   = res.getFloat("NET_LINE_EV");
        final float totalRake = res.getFloat("RAKE_TOTAL");
        
        float bb; float bbev; float bbvsHero; float bbrake;
        if (conversion && node.getModule() == 2){
          bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
          bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
          bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
          bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
        }else if (conversion){
          bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
          // In module-1 cash mode bbev comes from the rounded SUM(ROUND(BB_WON_EV...)) term, the
          // same expression as EVCHIPS.
          bbev = res.getFloat("SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))");
          bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
          bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
        }else{
          bb = res.getFloat("SUM(BB_WON)");
          bbev = res.getFloat("SUM(BB_WON_EV)");
          bbvsHero = res.getFloat("SUM(BB_WON_HERO)");
          bbrake = res.getFloat("SUM(RAKE)");
        }
        final float evChips = res.getFloat("EVCHIPS");
        final int showdown = res.getInt("SHOWDOWN");
        float bbsd = 0;
        float bbwsd = 0;
        
        if (showdown > 0){
          bbsd = bb;
          currentHandsSD = currentHands;
        }else{
          bbwsd = bb;
        }
        final boolean win = isWinningResult(HandFinalResult.get(res.getInt("RESULT")));
        
        currentResult.addNbHands(currentHands);
        currentResult.addNbHandsSD(currentHandsSD);
        currentResult.addNbBB(bb);
        currentResult.addNbBBEv(bbev);
        currentResult.addNbBBSD(bbsd);
        currentResult.addNbBBWSD(bbwsd);
        currentResult.addNbBBVsHero(bbvsHero);
        currentResult.addNbBBVsHeroEv(bbvsHeroEv);
        currentResult.addNbBBLineEv(bbLineEv);
        currentResult.addNbBBRake(bbrake);
        currentResult.addNbBBTotalRake(totalRake);
        currentResult.addEvChips(evChips);
        currentResult.getTournamentIds().put(tournamentId, tournamentId);
        if (win){
          currentResult.addNbWin(currentHands);
        }else{
          currentResult.addNbLoose(currentHands);
        }
      }
      
    }catch (Exception e){
      SelnolinUtils.error(e.getMessage(), e);
    }finally{
      DbUtils.closeQuietly(conn, pstmt, res);
    }
    // On error the partial result is returned, possibly with no hands; the caller leaves out
    // results with no hands.
    return currentResult;
  }
	/**
	 * Repartition 4: groups by the starting-hand group expression from StartingHandGroups together
	 * with VARIANT, creating a bucket for each group key as rows arrive.
	 */
	private TotalList<HandResult> getResultsByGroupStartingHands(Connection conn, PreparedStatement pstmt, FilterNode node, int playerId, boolean lineEv)
	{
		boolean cash = ((node.getModule() == 2) && SelnolinApplication.getParametersService().isHandCashMoney()) || ((node.getModule() == 1) && SelnolinApplication.getParametersService().isHandMttChips()); 
		boolean isHero = (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId));
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", 4, null);
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer, HandResult>();
		ResultSet res = null;
		try {
			// getSqlColumn derives the column name from that select expression; it is used both in
			// the GROUP BY and to read the value back.
			String groupSelect = StartingHandGroups.getSqlSelect();
			String groupColumn = StartingHandGroups.getSqlColumn(groupSelect);
			String selectSQL;
			if (cash) {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL, SHOWDOWN, RESULT, " + groupSelect + ", VARIANT";
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT, " + groupSelect + ", VARIANT";
				}
			} else {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), SUM(if(RAKE>0,TOTAL_RAKE,0)) AS RAKE_TOTAL, SHOWDOWN, RESULT, " + groupSelect + ", VARIANT";
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT, " + groupSelect + ", VARIANT";
				}
			}
			// VARIANT is grouped so each row has one game variant, which the key below depends on.
			String groupBySQL = " GROUP BY RESULT, SHOWDOWN, TOURNAMENT_ID , " + groupColumn + ", VARIANT";
			selectSQL = withVsHeroEv(selectSQL, playerId);
			selectSQL = withLineEv(selectSQL, lineEv);
			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn,selectSQL,groupBySQL,node,getCurrentSession(),"","",playerId,cash,false,"getResultsByGroupStartingHands");
			res = pstmt.executeQuery();
			while (res.next()) {
				long tournamentId = res.getLong("TOURNAMENT_ID");
				int currentHands = res.getInt("COUNT(HAND_ID)");
				int currentHandsSD = 0;
				float bb = 0.0f;
				float bbev = 0.0f;
				float bbvsHero = 0.0f;
				float bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
				float bbLineEv = res.getFloat("NET_LINE_EV");
				float bbrake = 0.0f;
				float evChips = 0.0f;
				float totalRake = res.getFloat("RAKE_TOTAL");
				if (cash && (node.getModule() == 2)) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
				} else if (cash) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbev = res.getFloat("SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
				} else {
					bb = res.getFloat("SUM(BB_WON)");
					bbev = res.getFloat("SUM(BB_WON_EV)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO)");
					bbrake = res.getFloat("SUM(RAKE)");
				}
				evChips = res.getFloat("EVCHIPS");
				int showdown = res.getInt("SHOWDOWN");
				float bbsd = 0.0f;
				float bbwsd = 0.0f;
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				boolean win = isWinningResult(HandFinalResult.get(res.getInt("RESULT")));
				PokerVariables.GameVariant variant = PokerVariables.GameVariant.get(res.getInt("VARIANT"));
				int filter;
				// A hold'em group g keys as g and another variant's group g as 100 + g; group 7 is
				// key 7 for hold'em and 107 otherwise.
				if (variant.getGameType() == PokerVariables.GameType.HOLDEM) {
					filter = res.getInt(groupColumn);
				} else {
					// non-holdem groups are kept apart from holdem groups
					filter = 100 + res.getInt(groupColumn);
				}
	
				HandResult currentResults = null;
				// Buckets are created on first sight, each flagged hero or not when created.
				if (resultsInMemory.containsKey(filter)) {
					currentResults = resultsInMemory.get(filter);
				} else {
					currentResults = new HandResult(node.getModule(), filter, "", 4, null);
					currentResults.setHeroData(isHero);
					resultsInMemory.put(filter, currentResults);
				}
				if (currentResults != null) {
					currentResults.addNbHands(currentHands);
					currentResults.addNbHandsSD(currentHandsSD);
					currentResults.addNbBB(bb);
					currentResults.addNbBBEv(bbev);
					currentResults.addNbBBSD(bbsd);
					currentResults.addNbBBWSD(bbwsd);
					currentResults.addNbBBVsHero(bbvsHero);
					currentResults.addNbBBVsHeroEv(bbvsHeroEv);
					currentResults.addNbBBLineEv(bbLineEv);
					currentResults.addNbBBRake(bbrake);
					currentResults.addNbBBTotalRake(totalRake);
					currentResults.addEvChips(evChips);
					currentResults.getTournamentIds().put(tournamentId, tournamentId);
					if (win) {
						currentResults.addNbWin(currentHands);
					} else {
						currentResults.addNbLoose(currentHands);
					}
				}
				resultGlobal.addNbHands(currentHands);
				resultGlobal.addNbHandsSD(currentHandsSD);
				resultGlobal.addNbBB(bb);
				resultGlobal.addNbBBEv(bbev);
				resultGlobal.addNbBBSD(bbsd);
				resultGlobal.addNbBBWSD(bbwsd);
				resultGlobal.addNbBBVsHero(bbvsHero);
				resultGlobal.addNbBBVsHeroEv(bbvsHeroEv);
				resultGlobal.addNbBBLineEv(bbLineEv);
				resultGlobal.addNbBBRake(bbrake);
				resultGlobal.addNbBBTotalRake(totalRake);
				resultGlobal.addEvChips(evChips);
				resultGlobal.getTournamentIds().put(tournamentId, tournamentId);
				if (win) {
					resultGlobal.addNbWin(currentHands);
				} else {
					resultGlobal.addNbLoose(currentHands);
				}
			}
			// The global hero flag is set only after every row is read, so an exception leaves it
			// unset.
			resultGlobal.setHeroData(isHero);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		
		TotalList<HandResult> results = new TotalList<HandResult>();
		for (HandResult result : resultsInMemory.values()) {
			if (!results.contains(result) && result.getNbHands() > 0) {
				results.add(result);
			}		
		}

		results.add(0, resultGlobal);
		
		for (HandResult result : results) {
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}

		return results;

	}

	/**
	 * Repartition 19: one bucket per hold'em hole-card value, unknown groups pooled under
	 * UNKNOWN_HAND, and other variants keyed 1000 plus their GROUP_HOLECARDS.
	 */
	private TotalList<HandResult> getResultsByStartingHands(Connection conn, PreparedStatement pstmt, FilterNode node, int playerId, boolean lineEv)
	{
		boolean cash = ((node.getModule() == 2) && SelnolinApplication.getParametersService().isHandCashMoney()) || ((node.getModule() == 1) && SelnolinApplication.getParametersService().isHandMttChips()); 
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", 19, null);
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer, HandResult>();
		ResultSet res = null;
		try {
			// HOLECARDS_VALUE, GROUP_HOLECARDS and VARIANT are all grouped so each row maps to
			// exactly one card key.
			String groupBySQL = " GROUP BY SHOWDOWN, HOLECARDS_VALUE, GROUP_HOLECARDS, VARIANT, RESULT, TOURNAMENT_ID ";
			String selectSQL;
			if (cash) {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL, SHOWDOWN, HOLECARDS_VALUE, GROUP_HOLECARDS, VARIANT, RESULT ";
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), 0 AS RAKE_TOTAL, SHOWDOWN, HOLECARDS_VALUE, GROUP_HOLECARDS, VARIANT, RESULT ";
				}
			} else {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), SUM(if(RAKE>0,TOTAL_RAKE,0)) AS RAKE_TOTAL, SHOWDOWN, HOLECARDS_VALUE, GROUP_HOLECARDS, VARIANT, RESULT ";
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), 0 AS RAKE_TOTAL, SHOWDOWN, HOLECARDS_VALUE, GROUP_HOLECARDS, VARIANT, RESULT ";
				}
			}
			selectSQL = withVsHeroEv(selectSQL, playerId);
			selectSQL = withLineEv(selectSQL, lineEv);
			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn,selectSQL,groupBySQL,node,getCurrentSession(),"","",playerId,cash,false,"getResultsByStartingHands");
			res = pstmt.executeQuery();
			while (res.next()) {
				long tournamentId = res.getLong("TOURNAMENT_ID");
				int currentHands = res.getInt("COUNT(HAND_ID)");
				int currentHandsSD = 0;
				float bb = 0.0f;
				float bbev = 0.0f;
				float bbvsHero = 0.0f;
				float bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
				float bbLineEv = res.getFloat("NET_LINE_EV");
				float bbrake = 0.0f;
				float evChips = 0.0f;
				float totalRake = res.getFloat("RAKE_TOTAL");
				if (cash && (node.getModule() == 2)) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
				} else if (cash) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbev = res.getFloat("SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
				} else {
					bb = res.getFloat("SUM(BB_WON)");
					bbev = res.getFloat("SUM(BB_WON_EV)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO)");
					bbrake = res.getFloat("SUM(RAKE)");
				}
				evChips = res.getFloat("EVCHIPS");
				int showdown = res.getInt("SHOWDOWN");
				float bbsd = 0.0f;
				float bbwsd = 0.0f;
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				
				// -1 is only a starting value; both branches below assign the key.
				int cards = -1;
				PokerVariables.GameVariant variant = PokerVariables.GameVariant.get(res.getInt("VARIANT"));
				if (variant.getGameType() == PokerVariables.GameType.HOLDEM) {
					cards = res.getInt("HOLECARDS_VALUE");
					// Hold'em rows in an unknown group share one bucket, whatever their
					// HOLECARDS_VALUE.
					if (StartingHandGroups.isUnknownGroup(res.getInt("GROUP_HOLECARDS"))) {
						cards = StartingHandGroups.UNKNOWN_HAND;
					}
				} else {
					// non-holdem hands are keyed by their group, apart from holdem hand values
					cards = 1000 + res.getInt("GROUP_HOLECARDS");
				}
				boolean win = isWinningResult(HandFinalResult.get(res.getInt("RESULT")));

				HandResult currentResults;
				if (resultsInMemory.containsKey(cards)) {
					currentResults = resultsInMemory.get(cards);
				} else {
					currentResults = new HandResult(node.getModule(), cards, "", 19, null);
					resultsInMemory.put(cards, currentResults);
				}

				currentResults.addNbHands(currentHands);
				currentResults.addNbHandsSD(currentHandsSD);
				currentResults.addNbBB(bb);
				currentResults.addNbBBEv(bbev);
				currentResults.addNbBBSD(bbsd);
				currentResults.addNbBBWSD(bbwsd);
				currentResults.addNbBBVsHero(bbvsHero);
				currentResults.addNbBBVsHeroEv(bbvsHeroEv);
				currentResults.addNbBBLineEv(bbLineEv);
				currentResults.addNbBBRake(bbrake);
				currentResults.addNbBBTotalRake(totalRake);
				currentResults.addEvChips(evChips);
				currentResults.getTournamentIds().put(tournamentId, tournamentId);
				if (win) {
					currentResults.addNbWin(currentHands);
				} else {
					currentResults.addNbLoose(currentHands);
				}
				resultGlobal.addNbHands(currentHands);
				resultGlobal.addNbHandsSD(currentHandsSD);
				resultGlobal.addNbBB(bb);
				resultGlobal.addNbBBEv(bbev);
				resultGlobal.addNbBBSD(bbsd);
				resultGlobal.addNbBBWSD(bbwsd);
				resultGlobal.addNbBBVsHero(bbvsHero);
				resultGlobal.addNbBBVsHeroEv(bbvsHeroEv);
				resultGlobal.addNbBBLineEv(bbLineEv);
				resultGlobal.addNbBBRake(bbrake);
				resultGlobal.addNbBBTotalRake(totalRake);
				resultGlobal.addEvChips(evChips);
				resultGlobal.getTournamentIds().put(tournamentId, tournamentId);
				if (win) {
					resultGlobal.addNbWin(currentHands);
				} else {
					resultGlobal.addNbLoose(currentHands);
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		TotalList<HandResult> results = new TotalList<HandResult>();
		for (HandResult result : resultsInMemory.values()) {
			if (!results.contains(result) && result.getNbHands() > 0) {
				results.add(result);
			}		
		}

		results.add(0, resultGlobal);

		for (HandResult result : results) {
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}

		return results;

	}
	
	/**
	 * Repartition 29: one bucket per PLAYER_ID present in the filtered rows.
	 */
	private TotalList<HandResult> getResultsByPlayer(final Connection conn, PreparedStatement pstmt, FilterNode node, int playerId, boolean lineEv) {
		boolean cash = (node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) ||
					   (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips());
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", 29, null);		
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer, HandResult>(); 	
		ResultSet res = null;
		try {
			// PLAYER_ID is grouped so each row belongs to one player; the filter decides which
			// players appear.
			String groupBySQL = " GROUP BY SHOWDOWN, PLAYER_ID, RESULT, TOURNAMENT_ID ";
			String selectSQL;
			if (cash) {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), " +
											 "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, " + 
											 "TOURNAMENT_ID, " + 
											 "SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), " +
											 "SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), " +
											 "SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), " +
											 "SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), " +
											 "SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL, " +
											 "SHOWDOWN, RESULT, PLAYER_ID ";					 		
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), " +
											 "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, " + 
											 "TOURNAMENT_ID, " + 
											 "SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), " +
											 "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), " +	
											 "SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), " +
											 "SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), " +
											 "0 AS RAKE_TOTAL, " +
											 "SHOWDOWN, RESULT, PLAYER_ID ";		
				}
			} else {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), " +
											 "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, " +  
											 "TOURNAMENT_ID, " + 
											 "SUM(BB_WON), " +
											 "SUM(BB_WON_EV), " +
											 "SUM(RAKE), " +
											 "SUM(BB_WON_HERO), " +
											 "SUM(if(RAKE>0,TOTAL_RAKE,0)) AS RAKE_TOTAL, " +
											 "SHOWDOWN, RESULT, PLAYER_ID ";	
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), " +
											 "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, " +  
											 "TOURNAMENT_ID, " + 
											 "SUM(BB_WON), " +
											 "SUM(BB_WON_EV), " +
											 "SUM(RAKE), " +
											 "SUM(BB_WON_HERO), " +
											 "0 AS RAKE_TOTAL, " +
											 "SHOWDOWN, RESULT, PLAYER_ID ";	
				}
			}
			selectSQL = withVsHeroEv(selectSQL, playerId);
			selectSQL = withLineEv(selectSQL, lineEv);
			// The incoming playerId still names the filtered player while the EV columns and the
			// statement are built; it is overwritten per row below.
			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, groupBySQL, node, getCurrentSession(), "", "", playerId, cash, false, "getResultsByPlayer");
			res = pstmt.executeQuery();
			
			HandResult currentResults;
			boolean win;
			long tournamentId;
			int currentHands;
			int showdown;
			int currentHandsSD;
			float evChips;
			float bb, bbev, bbsd, bbwsd, bbvsHero, bbvsHeroEv, bbLineEv, bbrake, totalRake;
			while (res.next()) {
				tournamentId = res.getLong("TOURNAMENT_ID");
				
				currentHands = res.getInt("COUNT(HAND_ID)");
				currentHandsSD = 0;
				bb = 0;
				bbev = 0;
				bbvsHero = 0;
				bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
				bbLineEv = res.getFloat("NET_LINE_EV");
				bbrake = 0;
				evChips = 0;
				totalRake = res.getFloat("RAKE_TOTAL");
				if (cash && node.getModule() == 2) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
				} else if (cash) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbev = res.getFloat("SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
				} else {
					bb = res.getFloat("SUM(BB_WON)");
					bbev = res.getFloat("SUM(BB_WON_EV)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO)");
					bbrake = res.getFloat("SUM(RAKE)");
				}
				evChips = res.getFloat("EVCHIPS");
				
				showdown = res.getInt("SHOWDOWN");
				bbsd = 0;
				bbwsd = 0;
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				
				// From here playerId holds the row's player; the statement is already built, so
				// this only changes bucket keys.
				playerId = res.getInt("PLAYER_ID");
				
				win = isWinningResult(HandFinalResult.get(res.getInt("RESULT")));
				
				if (resultsInMemory.containsKey(playerId)) {
					currentResults = resultsInMemory.get(playerId);
				} else {
					// The bucket index is the player id itself.
					currentResults = new HandResult(node.getModule(), playerId, "", 29, null);
					resultsInMemory.put(playerId, currentResults);
				}
				currentResults.addNbHands(currentHands);
				currentResults.addNbHandsSD(currentHandsSD);
				currentResults.addNbBB(bb);
				currentResults.addNbBBEv(bbev);
				currentResults.addNbBBSD(bbsd);
				currentResults.addNbBBWSD(bbwsd);
				currentResults.addNbBBVsHero(bbvsHero);
				currentResults.addNbBBVsHeroEv(bbvsHeroEv);
				currentResults.addNbBBLineEv(bbLineEv);
				currentResults.addNbBBRake(bbrake);
				currentResults.addNbBBTotalRake(totalRake);
				currentResults.addEvChips(evChips);
				currentResults.getTournamentIds().put(tournamentId, tournamentId);
				if (win) { currentResults.addNbWin(currentHands); } else { currentResults.addNbLoose(currentHands);}
				
				resultGlobal.addNbHands(currentHands);
				resultGlobal.addNbHandsSD(currentHandsSD);
				resultGlobal.addNbBB(bb);
				resultGlobal.addNbBBEv(bbev);
				resultGlobal.addNbBBSD(bbsd);
				resultGlobal.addNbBBWSD(bbwsd);
				resultGlobal.addNbBBVsHero(bbvsHero);
				resultGlobal.addNbBBVsHeroEv(bbvsHeroEv);
				resultGlobal.addNbBBLineEv(bbLineEv);
				resultGlobal.addNbBBRake(bbrake);
				resultGlobal.addNbBBTotalRake(totalRake);
				resultGlobal.addEvChips(evChips);
				resultGlobal.getTournamentIds().put(tournamentId, tournamentId);
				if (win) { resultGlobal.addNbWin(currentHands); } else { resultGlobal.addNbLoose(currentHands); }
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		TotalList<HandResult> results = new TotalList<HandResult>();
		for (HandResult result : resultsInMemory.values()) {
			if (!results.contains(result) && result.getNbHands() > 0) {
				results.add(result);
			}
		}
		// The global total always comes first
		results.add(0, resultGlobal);
		for (HandResult result : results) {
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}
		return results;
	}
	/**
	 * Repartition 44: like the per-player grouping, but players are folded into the PseudoAlias
	 * that lists them, so several players can share one bucket.
	 */
	private TotalList<HandResult> getResultsByAlias(final Connection conn, PreparedStatement pstmt, FilterNode node, int playerId, boolean lineEv) {
		boolean cash = (node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) ||
					   (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips());
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", 44, null);		
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer, HandResult>(); 	
		ResultSet res = null;
		try {
			String groupBySQL = " GROUP BY SHOWDOWN, PLAYER_ID, RESULT, TOURNAMENT_ID ";
			String selectSQL;
			if (cash) {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), " +
												 "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, " + 
												 "TOURNAMENT_ID, " + 
												 "SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), " +
												 "SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), " +
												 "SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), " +
												 "SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), " +
												 "SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL, " +
												 "SHOWDOWN, RESULT, PLAYER_ID ";					 		
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), " +
												 "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, " + 
												 "TOURNAMENT_ID, " + 
												 "SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), " +
												 "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), " +	
												 "SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), " +
												 "SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), " +
												 "0 AS RAKE_TOTAL, " +
												 "SHOWDOWN, RESULT, PLAYER_ID ";		
				}
			} else {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), " +
											 "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, " +  
											 "TOURNAMENT_ID, " + 
											 "SUM(BB_WON), " +
											 "SUM(BB_WON_EV), " +
											 "SUM(RAKE), " +
											 "SUM(BB_WON_HERO), " +
											 "SUM(if(RAKE>0,TOTAL_RAKE,0)) AS RAKE_TOTAL, " +
											 "SHOWDOWN, RESULT, PLAYER_ID ";	
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), " +
											 "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, " +  
											 "TOURNAMENT_ID, " + 
											 "SUM(BB_WON), " +
											 "SUM(BB_WON_EV), " +
											 "SUM(RAKE), " +
											 "SUM(BB_WON_HERO), " +
											 "0 AS RAKE_TOTAL, " +
											 "SHOWDOWN, RESULT, PLAYER_ID ";	
				}
			}
			selectSQL = withVsHeroEv(selectSQL, playerId);
			selectSQL = withLineEv(selectSQL, lineEv);
			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, groupBySQL, node, getCurrentSession(), "", "", playerId, cash, false, "getResultsByAlias");
			
			// Aliases from getAliases(true) and getAliases(false) are loaded once, before rows are
			// read.
			List<PseudoAlias> aliases = new ArrayList<PseudoAlias>();
			aliases.addAll(SelnolinApplication.getPlayerService().getAliases(true));
			aliases.addAll(SelnolinApplication.getPlayerService().getAliases(false));
			
			res = pstmt.executeQuery();
			
			HandResult currentResults;
			boolean win;
			long tournamentId;
			int currentHands;
			int showdown;
			int currentHandsSD;
			float evChips;
			float bb, bbev, bbsd, bbwsd, bbvsHero, bbvsHeroEv, bbLineEv, bbrake, totalRake;
			PseudoAlias alias;
			while (res.next()) {
				tournamentId = res.getLong("TOURNAMENT_ID");
				
				currentHands = res.getInt("COUNT(HAND_ID)");
				currentHandsSD = 0;
				bb = 0;
				bbev = 0;
				bbvsHero = 0;
				bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
				bbLineEv = res.getFloat("NET_LINE_EV");
				bbrake = 0;
				evChips = 0;
				totalRake = res.getFloat("RAKE_TOTAL");
				if (cash && node.getModule() == 2) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
				} else if (cash) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbev = res.getFloat("SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
				} else {
					bb = res.getFloat("SUM(BB_WON)");
					bbev = res.getFloat("SUM(BB_WON_EV)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO)");
					bbrake = res.getFloat("SUM(RAKE)");
				}
				evChips = res.getFloat("EVCHIPS");
				
				showdown = res.getInt("SHOWDOWN");
				bbsd = 0;
				bbwsd = 0;
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				
				playerId = res.getInt("PLAYER_ID");
				
				win = isWinningResult(HandFinalResult.get(res.getInt("RESULT")));
				
				// Players that belong to no alias are grouped under an empty alias with id 0
				alias = new PseudoAlias(0, null, true);
				// Scans every alias; the break only leaves the player list, so a player listed in
				// two aliases ends up under the later one in the list.
				for (PseudoAlias a : aliases) {
					for (SimplePokerPlayer player : a.getPlayers()) {
						if (player.getId() == playerId) {
							alias = a;
							break;
						}
					}
				}
				
				// Buckets are keyed by alias id, with unmatched players under id 0.
				if (resultsInMemory.containsKey(alias.getId())) {
					currentResults = resultsInMemory.get(alias.getId());
				} else {
					currentResults = new HandResult(node.getModule(), alias.getId(), "", 44, null);
					resultsInMemory.put(alias.getId(), currentResults);
				}
				currentResults.addNbHands(currentHands);
				currentResults.addNbHandsSD(currentHandsSD);
				currentResults.addNbBB(bb);
				currentResults.addNbBBEv(bbev);
				currentResults.addNbBBSD(bbsd);
				currentResults.addNbBBWSD(bbwsd);
				currentResults.addNbBBVsHero(bbvsHero);
				currentResults.addNbBBVsHeroEv(bbvsHeroEv);
				currentResults.addNbBBLineEv(bbLineEv);
				currentResults.addNbBBRake(bbrake);
				currentResults.addNbBBTotalRake(totalRake);
				currentResults.addEvChips(evChips);
				currentResults.getTournamentIds().put(tournamentId, tournamentId);
				if (win) { currentResults.addNbWin(currentHands); } else { currentResults.addNbLoose(currentHands);}
				
				resultGlobal.addNbHands(currentHands);
				resultGlobal.addNbHandsSD(currentHandsSD);
				resultGlobal.addNbBB(bb);
				resultGlobal.addNbBBEv(bbev);
				resultGlobal.addNbBBSD(bbsd);
				resultGlobal.addNbBBWSD(bbwsd);
				resultGlobal.addNbBBVsHero(bbvsHero);
				resultGlobal.addNbBBVsHeroEv(bbvsHeroEv);
				resultGlobal.addNbBBLineEv(bbLineEv);
				resultGlobal.addNbBBRake(bbrake);
				resultGlobal.addNbBBTotalRake(totalRake);
				resultGlobal.addEvChips(evChips);
				resultGlobal.getTournamentIds().put(tournamentId, tournamentId);
				if (win) { resultGlobal.addNbWin(currentHands); } else { resultGlobal.addNbLoose(currentHands); }
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		TotalList<HandResult> results = new TotalList<HandResult>();
		for (HandResult result : resultsInMemory.values()) {
			if (!results.contains(result) && result.getNbHands() > 0) {
				results.add(result);
			}
		}
		// The global total always comes first
		results.add(0, resultGlobal);
		for (HandResult result : results) {
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}
		return results;
	}

	/**
	 * Repartition 33: groups by ROUND(PERCENTAGE) and maps each rounded value to one of 12 fixed
	 * groups.
	 */
	private TotalList<HandResult> getResultsByPercentage(Connection conn, PreparedStatement pstmt, FilterNode node,
			int playerId, boolean lineEv) {
		boolean cash=node.getModule()==2&&SelnolinApplication.getParametersService().isHandCashMoney()||node.getModule()==1&&SelnolinApplication.getParametersService().isHandMttChips();
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", 33, null);
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<>();
		ResultSet res = null;
		try {
			String groupBySQL = " GROUP BY SHOWDOWN, RESULT, ROUND(PERCENTAGE), TOURNAMENT_ID ";
			String selectSQL=null;
			if (cash) {
				if (node.getModule()==2)
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID"
							+ ", SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)"
							+ ", SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL, SHOWDOWN, RESULT"
							+ ", ROUND(PERCENTAGE) ";
				else
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID"
							+ ", SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT"
							+ ", ROUND(PERCENTAGE) ";
			} else if (node.getModule()==2) {
				selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID"
						+ ", SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), SUM(if(RAKE>0,TOTAL_RAKE,0)) AS RAKE_TOTAL, "
						+ "SHOWDOWN, RESULT, ROUND(PERCENTAGE) ";
			} else {
				selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID"
						+ ", SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), 0 AS RAKE_TOTAL, SHOWDOWN"
						+ ", RESULT, ROUND(PERCENTAGE) ";
			}
			selectSQL=withVsHeroEv(selectSQL, playerId);
			selectSQL=withLineEv(selectSQL, lineEv);
			pstmt = FilterRepository.getFilterRepository()
					.makePSTMTForHandsSummaries(conn, selectSQL, groupBySQL, node, getCurrentSession(), "", "",
					playerId,cash, false,"getResultsByPercentage");
			// percentage groups: -1, 0, then 1-10, 11-20, ... 91-100
			List<int[]> values = new ArrayList<>();
			// Group ids are list position plus 1: -1 is group 1, 0 is group 2, 1 to 10 group 3, up
			// to 91 to 100 as group 12.
			values.add(new int[] { -1 });
			values.add(new int[] { 0 });
			for (int k = 0; k < 10; k++) {
				int[] v = new int[10];
				for (int j = 0; j < 10; j++) {
					// v[j] = k*10 + j + 1, so k = 4 yields 41 to 50.
					v[j] = k * 10 + j + 1;
				}
				values.add(v);
			}
			res = pstmt.executeQuery();
			while (res.next()) {
				long tournamentId = res.getLong("TOURNAMENT_ID");
				int currentHands = res.getInt("COUNT(HAND_ID)");
				int currentHandsSD = 0;
				float bb = 0;
				float bbev = 0;
				float bbvsHero = 0;
				float bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
				float bbLineEv = res.getFloat("NET_LINE_EV");
				float bbrake = 0;
				float evChips = 0;
				float totalRake = res.getFloat("RAKE_TOTAL");
				if (cash && node.getModule()==2) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
				} else if (cash) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbev = res.getFloat("SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
				} else {
					bb = res.getFloat("SUM(BB_WON)");
					bbev = res.getFloat("SUM(BB_WON_EV)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO)");
					bbrake = res.getFloat("SUM(RAKE)");
				}
				evChips = res.getFloat("EVCHIPS");
				int showdown = res.getInt("SHOWDOWN");
				float bbsd = 0;
				float bbwsd = 0;
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				int percentage = SelnolinUtils.get0Float(res.getFloat("ROUND(PERCENTAGE)"));
				boolean win = isWinningResult(StatisticVariables.HandFinalResult.get(res.getInt("RESULT")));
				// A value matching no group, such as 101 or -2, stays in group 0.
				int percentageGroupId = 0;
				// The labelled break leaves both loops at the first match.
				valueSearch: for (int k = 0; k < values.size(); k++) {
					int[] currentGameResult = values.get(k);
					for (int currentFilter : currentGameResult) {
						if (currentFilter == percentage) {
							percentageGroupId = k + 1;
							break valueSearch;
						}
					}
				}
				HandResult currentResults;
				if (resultsInMemory.containsKey(percentageGroupId)) {
					currentResults = resultsInMemory.get(percentageGroupId);
				} else {
					currentResults = new HandResult(node.getModule(), percentageGroupId, "", 33, null);
					resultsInMemory.put(percentageGroupId, currentResults);
				}
				currentResults.addNbHands(currentHands);
				currentResults.addNbHandsSD(currentHandsSD);
				currentResults.addNbBB(bb);
				currentResults.addNbBBEv(bbev);
				currentResults.addNbBBSD(bbsd);
				currentResults.addNbBBWSD(bbwsd);
				currentResults.addNbBBVsHero(bbvsHero);
				currentResults.addNbBBVsHeroEv(bbvsHeroEv);
				currentResults.addNbBBLineEv(bbLineEv);
				currentResults.addNbBBRake(bbrake);
				currentResults.addNbBBTotalRake(totalRake);
				currentResults.addEvChips(evChips);
				currentResults.getTournamentIds().put(tournamentId, tournamentId);
				if (win) {
					currentResults.addNbWin(currentHands);
				} else {
					currentResults.addNbLoose(currentHands);
				}
				resultGlobal.addNbHands(currentHands);
				resultGlobal.addNbHandsSD(currentHandsSD);
				resultGlobal.addNbBB(bb);
				resultGlobal.addNbBBEv(bbev);
				resultGlobal.addNbBBSD(bbsd);
				resultGlobal.addNbBBWSD(bbwsd);
				resultGlobal.addNbBBVsHero(bbvsHero);
				resultGlobal.addNbBBVsHeroEv(bbvsHeroEv);
				resultGlobal.addNbBBLineEv(bbLineEv);
				resultGlobal.addNbBBRake(bbrake);
				resultGlobal.addNbBBTotalRake(totalRake);
				resultGlobal.addEvChips(evChips);
				resultGlobal.getTournamentIds().put(tournamentId, tournamentId);
				if (win) {
					resultGlobal.addNbWin(currentHands);
				} else {
					resultGlobal.addNbLoose(currentHands);
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		TotalList<HandResult> results = new TotalList<>();
		for (HandResult result : resultsInMemory.values()) {
			if (!results.contains(result) && result.getNbHands() > 0)
				results.add(result);
		}
		results.add(0, resultGlobal);
		for (HandResult result : results) {
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}
		return results;
	}

	/**
	 * Repartitions 38 and 46: groups by the float GAME_VALUE computed from valueSQL, either the
	 * prize pool or the prize-pool to buy-in ratio, one bucket per distinct value.
	 */
	private TotalList<HandResult> getResultsByPrizepool(Connection conn, PreparedStatement pstmt, FilterNode node,
			int playerId, int repartitionType, String valueSQL, boolean lineEv) {
		// cash is set only for module 1 with the stored chips option; in every other case the raw
		// BB sums are selected.
		boolean cash=node.getModule()==1&&SelnolinApplication.getParametersService().isHandMttChips();
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", repartitionType, null);
		// Keyed by the Float GAME_VALUE; equal values box to equal keys, so every tournament with
		// a ratio of 11.0 shares one bucket.
		Hashtable<Float, HandResult> resultsInMemory = new Hashtable<>();
		ResultSet res = null;
		try {
			// GAME_VALUE is grouped by its alias.
			String groupBySQL = " GROUP BY SHOWDOWN, RESULT, GAME_VALUE, TOURNAMENT_ID ";
			String selectSQL=null;
			if (cash) {
				selectSQL = "select sql_no_cache COUNT(HAND_ID), " + valueSQL
						+ " AS GAME_VALUE, SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, "
						+ "SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))"
						+ ", 0 AS RAKE_TOTAL, SHOWDOWN, RESULT ";
			} else {
				selectSQL = "select sql_no_cache COUNT(HAND_ID), " + valueSQL
						+ " AS GAME_VALUE, SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, "
						+ "SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT ";
			}
			selectSQL=withVsHeroEv(selectSQL, playerId);
			selectSQL=withLineEv(selectSQL, lineEv);
			// Uses the overload that also takes repartitionType, as getResults does.
			pstmt = FilterRepository.getFilterRepository()
					.makePSTMTForHandsSummaries(conn, selectSQL, groupBySQL, repartitionType, node, getCurrentSession(),
					"", "", playerId,cash, false,"getResultsByPercentage");
			res = pstmt.executeQuery();
			while (res.next()) {
				long tournamentId = res.getLong("TOURNAMENT_ID");
				int currentHands = res.getInt("COUNT(HAND_ID)");
				int currentHandsSD = 0;
				float bb = 0;
				float bbev = 0;
				float bbvsHero = 0;
				float bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
				float bbLineEv = res.getFloat("NET_LINE_EV");
				float bbrake = 0;
				float evChips = 0;
				float prizePool = res.getFloat("GAME_VALUE");
				float totalRake = res.getFloat("RAKE_TOTAL");
				if (cash && node.getModule()==2) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
				} else if (cash) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbev = res.getFloat("SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
				} else {
					bb = res.getFloat("SUM(BB_WON)");
					bbev = res.getFloat("SUM(BB_WON_EV)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO)");
					bbrake = res.getFloat("SUM(RAKE)");
				}
				evChips = res.getFloat("EVCHIPS");
				int showdown = res.getInt("SHOWDOWN");
				float bbsd = 0;
				float bbwsd = 0;
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				boolean win = isWinningResult(StatisticVariables.HandFinalResult.get(res.getInt("RESULT")));
				HandResult currentResult;
				if (resultsInMemory.containsKey(prizePool)) {
					currentResult = resultsInMemory.get(prizePool);
				} else {
					// The bucket index is the float value itself.
					currentResult = new HandResult(node.getModule(), prizePool, "", repartitionType, null);
					resultsInMemory.put(prizePool, currentResult);
				}
				currentResult.addNbHands(currentHands);
				currentResult.addNbHandsSD(currentHandsSD);
				currentResult.addNbBB(bb);
				currentResult.addNbBBEv(bbev);
				currentResult.addNbBBSD(bbsd);
				currentResult.addNbBBWSD(bbwsd);
				currentResult.addNbBBVsHero(bbvsHero);
				currentResult.addNbBBVsHeroEv(bbvsHeroEv);
				currentResult.addNbBBLineEv(bbLineEv);
				currentResult.addNbBBRake(bbrake);
				currentResult.addNbBBTotalRake(totalRake);
				currentResult.addEvChips(evChips);
				currentResult.getTournamentIds().put(tournamentId, tournamentId);
				if (win) {
					currentResult.addNbWin(currentHands);
				} else {
					currentResult.addNbLoose(currentHands);
				}
				resultGlobal.addNbHands(currentHands);
				resultGlobal.addNbHandsSD(currentHandsSD);
				resultGlobal.addNbBB(bb);
				resultGlobal.addNbBBEv(bbev);
				resultGlobal.addNbBBSD(bbsd);
				resultGlobal.addNbBBWSD(bbwsd);
				resultGlobal.addNbBBVsHero(bbvsHero);
				resultGlobal.addNbBBVsHeroEv(bbvsHeroEv);
				resultGlobal.addNbBBLineEv(bbLineEv);
				resultGlobal.addNbBBRake(bbrake);
				resultGlobal.addNbBBTotalRake(totalRake);
				resultGlobal.addEvChips(evChips);
				resultGlobal.getTournamentIds().put(tournamentId, tournamentId);
				if (win) {
					resultGlobal.addNbWin(currentHands);
				} else {
					resultGlobal.addNbLoose(currentHands);
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		TotalList<HandResult> results = new TotalList<>();
		for (HandResult result : resultsInMemory.values()) {
			if (!results.contains(result) && result.getNbHands() > 0)
				results.add(result);
		}
		results.add(0, resultGlobal);
		for (HandResult result : results) {
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}
		return results;
	}

	/**
	 * Negative repartitions: -3 by month, -2 by week, -1 by day and any other negative value by
	 * year, all on the day-start date expression. Buckets are appended in the order their first
	 * row arrives.
	 */
	private TotalList<HandResult> getResultsByPeriod(Connection conn,
			PreparedStatement pstmt, FilterNode node, int repartitionType, int playerId, boolean lineEv) {
		boolean cash = (node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney())
				|| (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips());
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", repartitionType, null);
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer, HandResult>();
		TotalList<HandResult> results = new TotalList<HandResult>();
		ResultSet res = null;
		try {
			// The ACTION_PREFLOP columns in the GROUP BY only split rows further; the loop adds
			// them back together per period.
			String groupBySQL = " GROUP BY ACTION_PREFLOP_1,ACTION_PREFLOP_2, RESULT, SHOWDOWN, TOURNAMENT_ID ";
			String groupByText = null;
			// date is a SQL expression from getDayStartColumn, embedded in the select and again in
			// the labels read below, so both uses must produce the same text.
			String date = SelnolinApplication.getParametersService().getDayStartColumn("START_DATE");
			switch (repartitionType) {
			case -3:
				groupByText = "month(" + date + "), year(" + date + ")";
				break;
			case -2:
				groupByText = "week(" + date + ",1), year(" + date + ")";
				break;
			case -1:
				groupByText = "day(" + date + "), month(" + date + "), year(" + date + ")";
				break;
			default:
				groupByText = "year(" + date + ")";
				break;
			}
			String selectSQL = null;
			if (cash) {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV"
							+ "*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)"
							+ ", SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)"
							+ ", SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)" + ", SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL" + ", "
							+ "SHOWDOWN" + ", " + "RESULT" + ", " + groupByText;
				} else {
					// SUM(WON...) sont en chips
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV"
							+ "*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))"
							+ ", SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))"
							+ ", SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), 0 AS RAKE_TOTAL"
							+ ", " + "SHOWDOWN" + ", " + "RESULT" + ", " + groupByText;
				}
			} else {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV"
							+ "*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), SUM(if(RAKE>0,TOTAL_RAKE,0)) AS RAKE_TOTAL, " + "SHOWDOWN" + ", " + "RESULT" + ", "
							+ groupByText;
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV"
							+ "*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), 0 AS RAKE_TOTAL, " + "SHOWDOWN" + ", " + "RESULT"
							+ ", " + groupByText;
				}
			}
			selectSQL = withVsHeroEv(selectSQL, playerId);
			selectSQL = withLineEv(selectSQL, lineEv);
			// groupByText is appended after a comma to the fixed GROUP BY.
			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, groupBySQL + ',' + groupByText, node, getCurrentSession(), "", "", playerId, cash, false, "getResultsByPeriod");
			res = pstmt.executeQuery();
			while (res.next()) {
				int index;
				long tournamentId = res.getLong("TOURNAMENT_ID");
				int currentHands = res.getInt("COUNT(HAND_ID)");
				int currentHandsSD = 0;
				float bb = 0;
				float bbev = 0;
				float bbvsHero = 0;
				float bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
				float bbLineEv = res.getFloat("NET_LINE_EV");
				float bbrake = 0;
				float evChips = 0;
				float totalRake = res.getFloat("RAKE_TOTAL");
				if (cash && node.getModule() == 2) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
				} else {
					if (cash) {
						bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
						bbev = res.getFloat("SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))");
						bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
						bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					} else {
						bb = res.getFloat("SUM(BB_WON)");
						bbev = res.getFloat("SUM(BB_WON_EV)");
						bbvsHero = res.getFloat("SUM(BB_WON_HERO)");
						bbrake = res.getFloat("SUM(RAKE)");
					}
				}
				evChips = res.getFloat("EVCHIPS");
				int showdown = res.getInt("SHOWDOWN");
				float bbsd = 0;
				float bbwsd = 0;
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				// Period keys: month gives year*100 + month, week gives year*100 + week, day gives
				// (year*100 + month)*100 + day, and year is the year alone; month 3 of year y
				// gives 100*y + 3.
				switch (repartitionType) {
				case -3:
					index = res.getInt("month(" + date + ")") + 100
							* res.getInt("year(" + date + ")");
					break;
				case -2:
					index = res.getInt("week(" + date + ",1)") + 100
							* res.getInt("year(" + date + ")");
					break;
				case -1:
					int month = res.getInt("month(" + date + ")") + 100
							* res.getInt("year(" + date + ")");
					index = 100 * month + res.getInt("day(" + date + ")");
					break;
				default:
					index = res.getInt("year(" + date + ")");
					break;
				}
				HandFinalResult resultHand = HandFinalResult.get(res.getInt("RESULT"));
				boolean win = isWinningResult(resultHand);
				HandResult currentResults;
				if (resultsInMemory.containsKey(index)) {
					currentResults = resultsInMemory.get(index);
				} else {
					currentResults = new HandResult(node.getModule(), index, "", repartitionType, null);
					resultsInMemory.put(index, currentResults);
					// Buckets join results when created, so the output follows the query's row
					// order; each has at least one row, so no empty-bucket filter is needed.
					results.add(currentResults);
					
				}
				currentResults.addNbHands(currentHands);
				currentResults.addNbHandsSD(currentHandsSD);
				currentResults.addNbBB(bb);
				currentResults.addNbBBEv(bbev);
				currentResults.addNbBBSD(bbsd);
				currentResults.addNbBBWSD(bbwsd);
				currentResults.addNbBBVsHero(bbvsHero);
				currentResults.addNbBBVsHeroEv(bbvsHeroEv);
				currentResults.addNbBBLineEv(bbLineEv);
				currentResults.addNbBBRake(bbrake);
				currentResults.addNbBBTotalRake(totalRake);
				currentResults.addEvChips(evChips);
				currentResults.getTournamentIds().put(tournamentId, tournamentId);
				if (win) {
					currentResults.addNbWin(currentHands);
				} else {
					currentResults.addNbLoose(currentHands);
				}
				resultGlobal.addNbHands(currentHands);
				resultGlobal.addNbHandsSD(currentHandsSD);
				resultGlobal.addNbBB(bb);
				resultGlobal.addNbBBEv(bbev);
				resultGlobal.addNbBBSD(bbsd);
				resultGlobal.addNbBBWSD(bbwsd);
				resultGlobal.addNbBBVsHero(bbvsHero);
				resultGlobal.addNbBBVsHeroEv(bbvsHeroEv);
				resultGlobal.addNbBBLineEv(bbLineEv);
				resultGlobal.addNbBBRake(bbrake);
				resultGlobal.addNbBBTotalRake(totalRake);
				resultGlobal.addEvChips(evChips);
				resultGlobal.getTournamentIds().put(tournamentId, tournamentId);
				if (win) {
					resultGlobal.addNbWin(currentHands);
				} else {
					resultGlobal.addNbLoose(currentHands);
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		// The global total goes first.
		results.add(0, resultGlobal);
		for (HandResult result:results) {
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}
		return results;
	}

	/**
	 * True for the four showdown wins and the four collects, preflop through river; every other
	 * result counts as a loss in the aggregations.
	 */
	private boolean isWinningResult(StatisticVariables.HandFinalResult resultHand) {
		switch (resultHand) {
			case PREFLOP_WIN_SHOWDOWN: return true;
			case FLOP_WIN_SHOWDOWN: return true;
			case TURN_WIN_SHOWDOWN: return true;
			case RIVER_WIN_SHOWDOWN: return true;
			case PREFLOP_COLLECT: return true;
			case FLOP_COLLECT: return true;
			case TURN_COLLECT: return true;
			case RIVER_COLLECT: return true;
			default: break;
		}
		return false;
	}

	/**
	 * Fills a tooltip from one summary row looked up by its ID column, then sets the session name
	 * from the cache or a NAME query.
	 */
	public void updateSimpleHandEvolutionTooltip(boolean hero, int sessionType, int handId, SimpleHandEvolutionTooltip summary) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			String tableName = null;
			String tableSessionName = null;
			// sessionType 1 selects the tables ending in 1 and any other value those ending in 2;
			// the session-name table is always the H tournaments table of that type.
			if (sessionType == 1) {
				if (!hero) {
					tableName = "hands_summaries_V2_O1";
					tableSessionName = "tournaments_V2_H1";
				} else {
					tableName = "hands_summaries_V2_H1";
					tableSessionName = "tournaments_V2_H1";
				}
			} else {
				if (!hero) {
					tableName = "hands_summaries_V2_O2";
					tableSessionName = "tournaments_V2_H2";
				} else {
					tableName = "hands_summaries_V2_H2";
					tableSessionName = "tournaments_V2_H2";
				}
			}
			// POSITION comes from ButtonPosition.sql with an empty prefix, since the query reads a
			// single table.
			String selectSQL = "select sql_no_cache HAND_ID, TOURNAMENT_ID, RAKE, HOLECARD1, HOLECARD2, BB_START, BB_WON, BB_WON_EV,";
			selectSQL += ButtonPosition.sql("") + " AS POSITION, START_DATE, BIGBLIND, SHOWDOWN FROM "+ tableName +" WHERE ID=?";
			conn = SelnolinApplication.getDataRepository().getConnection("updateSimpleHandEvolutionTooltip");
			pstmt = conn.prepareStatement(selectSQL);
			int k = 0;
			pstmt.setInt(++k, handId);
			res = pstmt.executeQuery();
			if (res.next()) {
				summary.setId(res.getInt("HAND_ID"));
				int tournamentId = res.getInt("TOURNAMENT_ID");
				summary.setBb_start(res.getFloat("BB_START"));
				summary.setBb_won(res.getFloat("BB_WON"));
				summary.setBb_won_ev(res.getFloat("BB_WON_EV"));
				summary.setPlayerRake(res.getFloat("RAKE"));
				summary.setPlayerPosition(res.getInt("POSITION"));
				summary.setStartDate(res.getTimestamp("START_DATE"));
				summary.setBigBlind(res.getFloat("BIGBLIND"));
				summary.setPlayerAtShowDown(res.getBoolean("SHOWDOWN"));
				List<PokerCard> playerCards = new ArrayList<PokerCard>();
				// A value of 100 or more packs two card numbers as first*100 + second; 1237 splits
				// into 12 and 37, giving four cards from the two columns.
				int cardNum1 = res.getInt("HOLECARD1");
				int cardNum2 = res.getInt("HOLECARD2");
				// values of 100 and above hold two cards each (four-card hands)
				if (cardNum1<100) {
					playerCards.add(new PokerCard(cardNum1));
					playerCards.add(new PokerCard(cardNum2));
				} else {
					playerCards.add(new PokerCard(cardNum1/100));
					playerCards.add(new PokerCard(cardNum1%100));
					playerCards.add(new PokerCard(cardNum2/100));
					playerCards.add(new PokerCard(cardNum2%100));
				}
				summary.setPlayerCards(playerCards);
				summary.setPlayerRake(res.getFloat("RAKE"));
				// A cache hit skips the second query; a miss closes the first statement and result
				// set before reusing the variables, so finally closes only the second pair.
				if (tournamentNames.containsKey(tournamentId)) {
					summary.setSessionName(tournamentNames.get(tournamentId));
				} else {
					pstmt.close();
					res.close();
					pstmt = conn.prepareStatement("SELECT NAME FROM " + tableSessionName + " WHERE ID_T=?");
					pstmt.setInt(1, tournamentId);
					res = pstmt.executeQuery();
					// A tournament with no NAME row leaves the session name unset and caches
					// nothing, so the lookup repeats next time.
					if (res.next()) {
						String name = res.getString("NAME");
						summary.setSessionName(name);
						tournamentNames.put(tournamentId, name);
					}
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		
	}

	/**
	 * Counts the filtered hand rows; returns 0 before initialization or on error.
	 */
	public int getNbHands(FilterNode node, int playerId) {
		int nbHands = 0;
		if (SelnolinApplication.getApplicationService().isInited()) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("getNbHands");
				pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, "select sql_no_cache COUNT(hands.HAND_ID)", "", node, getCurrentSession(), "", "", playerId, false, false, "getNbHands");
				res = pstmt.executeQuery();
				if (res.next()) {
					nbHands = res.getInt(1);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn, pstmt, res);
			}
		}
		return nbHands;
	}

	/**
	 * Loads one full summary by HAND_ID and PLAYER_ID. setInited(true) is applied before the
	 * query, so a missing row still returns an inited, otherwise empty summary.
	 */
	public SimplePokerHand getSimpleHandSummary(int handId, int playerId, int sessionType, boolean hero) {
		SimplePokerHand summary = new SimplePokerHand();
		summary.setInited(true);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			// summaryTables may append joins for session type 2, so tableName is a FROM fragment
			// rather than a bare table name.
			String[] tables = summaryTables(sessionType, hero);
			String tableName = tables[0];
			String tableSessionName = tables[1];
			String selectSQL = summarySelect(sessionType, tableName) + " WHERE HAND_ID=? AND PLAYER_ID=?";
			conn = SelnolinApplication.getDataRepository().getConnection("getSimpleHandSummary " + handId);
			pstmt = conn.prepareStatement(selectSQL);
			int k = 0;
			pstmt.setInt(++k, handId);
			pstmt.setInt(++k, playerId);
			res = pstmt.executeQuery();
			// Only the first matching row is read.
			if (res.next()) {
				readSummary(res, summary, sessionType, hero, tableSessionName, conn);
				// Showdown opponents are loaded only when this player reached showdown.
				if (summary.isShowDown()) {
					readShowdownPlayers(conn, summary, sessionType, handId, playerId);
				}
			} else {
				// A missing row is logged with the hand id and table; the summary is still
				// returned.
				SelnolinUtils.error("BAD HAND HAND_ID=" + handId + ", table=" + tableName);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return summary;
	}

	/**
	 * Collects every other player with SHOWDOWN=1 in this hand from both the H and O tables of the
	 * session type, sorted by BB_WON, largest first.
	 */
	private void readShowdownPlayers(Connection conn, SimplePokerHand summary, int sessionType, int handId, int playerId) throws Exception {
		List<SimplePokerHand.ShowdownPlayer> players = new ArrayList<SimplePokerHand.ShowdownPlayer>();
		// Session type 1 maps to suffix 1 and any other value to 2, as in summaryTables.
		String kind = sessionType == 1 ? "1" : "2";
		for (String table : new String[]{"hands_summaries_V2_H" + kind, "hands_summaries_V2_O" + kind}) {
			// Columns are read by position: 1 player, 2 position, 3 and 4 cards, 5 BB_WON.
			PreparedStatement pstmt = conn.prepareStatement("SELECT PLAYER_ID, " + ButtonPosition.sql("") + " AS POSITION, HOLECARD1, HOLECARD2, BB_WON FROM " + table + " WHERE HAND_ID=? AND PLAYER_ID<>? AND SHOWDOWN=1");
			pstmt.setInt(1, handId);
			pstmt.setInt(2, playerId);
			ResultSet res = pstmt.executeQuery();
			while (res.next()) {
				List<PokerCard> cards = new ArrayList<PokerCard>();
				int cardNum1 = res.getInt(3);
				int cardNum2 = res.getInt(4);
				if (cardNum1<100) {
					cards.add(new PokerCard(cardNum1));
					cards.add(new PokerCard(cardNum2));
				} else {
					cards.add(new PokerCard(cardNum1/100));
					cards.add(new PokerCard(cardNum1%100));
					cards.add(new PokerCard(cardNum2/100));
					cards.add(new PokerCard(cardNum2%100));
				}
				int id = res.getInt(1);
				// Each pseudo comes from the player service lookup of that id.
				players.add(new SimplePokerHand.ShowdownPlayer(id, SelnolinApplication.getPlayerService().getPlayer(id).getPseudo(), res.getInt(2), cards, res.getFloat(5)));
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		Collections.sort(players, new Comparator<SimplePokerHand.ShowdownPlayer>() {

			@Override
			public int compare(SimplePokerHand.ShowdownPlayer p1, SimplePokerHand.ShowdownPlayer p2) {
				// Comparing p2 with p1 sorts largest BB_WON first: 5.0, -1.5, -3.5.
				return Float.compare(p2.getBbWon(), p1.getBbWon());
			}
		});
		summary.setShowdownPlayers(players);
	}

	/**
	 * Returns the FROM fragment and the session-name table for the session type and hero flag; the
	 * name table is always the H tournaments table.
	 */
	private String[] summaryTables(int sessionType, boolean hero) {
		String tableName = null;
		String tableSessionName = null;
		if (sessionType == 1) {
			if (!hero) {
				tableName = "hands_summaries_V2_O1";
				tableSessionName = "tournaments_V2_H1";
			} else {
				tableName = "hands_summaries_V2_H1";
				tableSessionName = "tournaments_V2_H1";
			}
		} else {
			if (!hero) {
				tableName = "hands_summaries_V2_O2";
				tableSessionName = "tournaments_V2_H2";
			} else {
				tableName = "hands_summaries_V2_H2";
				tableSessionName = "tournaments_V2_H2";
			}
		}
		// Session type 2 adds left joins to hand_bonuses and hand_rakes so BONUS and TOTAL_RAKE
		// can be selected; hands without a match keep their row, with nulls there.
		if (sessionType == 2) {
			tableName += " LEFT JOIN hand_bonuses ON " + tableName + ".HAND_ID = hand_bonuses.HAND_ID_B LEFT JOIN hand_rakes ON " + tableName + ".HAND_ID = hand_rakes.HAND_ID_R";
		}
		return new String[] {tableName, tableSessionName};
	}

	/**
	 * Builds the column list that readSummary reads by label, so both must name the same columns.
	 */
	private String summarySelect(int sessionType, String tableName) {
		//partie commune
		String selectSQL="select sql_no_cache ID,HAND_ID, NOTES, BOOKMARK, CATEGORY, "+
			(sessionType==2?"COALESCE(hand_bonuses.BONUS, 0) AS BONUS, hand_rakes.TOTAL_RAKE,":"")+
			" TOURNAMENT_ID, PLAYER_ID, VILAIN_ID, SITE_ID, VARIANT, NBPLAYERS, RESULT, RAKE, HOLECARD1, HOLECARD2, VILAIN_HOLECARD1, VILAIN_HOLECARD2, BOARD1, BOARD2, BOARD3, BOARD4, BOARD5, POT_SIZE, BB_START, BB_WON, BB_WON_EV,BB_WON_HERO,";
		
		selectSQL+="ACTION_PREFLOP_1,ACTION_PREFLOP_2, ACTION_FLOP_1, ACTION_FLOP_2, ACTION_TURN_1, ACTION_TURN_2, ACTION_RIVER_1, ACTION_RIVER_2, AMOUNT_PREFLOP_1, AMOUNT_PREFLOP_2, AMOUNT_PREFLOP_3, AMOUNT_FLOP_1, AMOUNT_FLOP_2, AMOUNT_FLOP_3, AMOUNT_TURN_1, AMOUNT_TURN_2, AMOUNT_TURN_3, AMOUNT_RIVER_1, AMOUNT_RIVER_2, AMOUNT_RIVER_3, CURRENCY, START_DATE, SMALLBLIND, BIGBLIND, ANTE, PERCENTAGE, SHOWDOWN";
			
		// Splitting on a space takes the bare table name from a fragment that may carry joins,
		// such as hands_summaries_V2_H2 from the joined form.
		selectSQL+=", "+ButtonPosition.sql(tableName.split(" ")[0]+".")+" AS POSITION";			
			
		// Level comes from hand_levels by HAND_ID and HAND_NUM, only for session type 1;
		// readSummary reads LEVEL_L only then.
		if (sessionType==1)
			selectSQL+=", (SELECT LEVEL_L FROM hand_levels WHERE HAND_ID_L="+tableName+".HAND_ID AND HAND_NUM_L="+tableName+".HAND_NUM) AS LEVEL_L";
		
		//EV avancee
		String table=tableName.split(" ")[0];
		// Line EV subquery keyed by hand id, hand number and seat; when it yields null,
		// readSummary falls back to BB_WON.
		selectSQL+=", (SELECT BB_WON_LINE_EV FROM hand_line_ev WHERE HAND_ID_LE="+table+".HAND_ID AND HAND_NUM_LE="+table+".HAND_NUM AND SEAT_LE="+table+".SEAT) AS BB_WON_LINE_EV";
		// Vs-hero EV is selected only for O tables; readSummary reads it only when hero is false,
		// which is exactly when summaryTables picks an O table.
		if (table.endsWith("_O1")||table.endsWith("_O2"))
			selectSQL+=", (SELECT BB_WON_HERO_EV FROM hand_vs_hero_ev WHERE HAND_ID_V="+table+".HAND_ID AND HAND_NUM_V="+table+".HAND_NUM AND SEAT_V="+table+".SEAT) AS BB_WON_HERO_EV";

		selectSQL+=" FROM "+tableName;
		return selectSQL;
	}

	/**
	 * Copies one summary row into summary by column label, so summarySelect's list must stay in
	 * step; it may run a NAME query on conn when the tournament is not cached.
	 */
	private void readSummary(ResultSet res, SimplePokerHand summary, int sessionType, boolean hero, String tableSessionName, Connection conn) throws Exception {
					
		summary.setHeroData(hero);
		summary.setUniqueId(res.getLong("ID"));
		summary.setId(res.getInt("HAND_ID"));
		summary.setRoomType(RoomVariables.RoomType.get(res.getInt("SITE_ID")));
		summary.setBookmark(res.getBoolean("BOOKMARK"));
		summary.setCategory(res.getInt("CATEGORY"));
		// BONUS and TOTAL_RAKE exist only in the type-2 select, LEVEL_L only in the type-1 select.
		if (sessionType==2) {
			summary.setBonus(res.getInt("BONUS"));
			summary.setTotalRakeInBB(res.getFloat("TOTAL_RAKE"));
		}
		else if (sessionType==1)
			summary.setLevel(res.getInt("LEVEL_L"));
		
		summary.setSessionType(sessionType);
		summary.setGameVariant(PokerVariables.GameVariant.get(res.getInt("VARIANT")));
		summary.setPlayerId(res.getInt("PLAYER_ID"));
		summary.setTournamentId(res.getInt("TOURNAMENT_ID"));
		
		summary.setNbPlayers(res.getInt("NBPLAYERS"));
		summary.setBbStart(res.getFloat("BB_START"));
		summary.setBbWon(res.getFloat("BB_WON"));
		summary.setBbWonEv(res.getFloat("BB_WON_EV"));
		// wasNull refers to the getFloat just before it, so the two must stay adjacent; a missing
		// line EV copies BB_WON.
		float lineEv=res.getFloat("BB_WON_LINE_EV");
		summary.setBbWonLineEv(res.wasNull() ? summary.getBbWon() : lineEv);
		summary.setBbWonVsHero(res.getFloat("BB_WON_HERO"));
		// Only non-hero rows have the BB_WON_HERO_EV column, so reading it for a hero row would
		// fail.
		if (!hero) {
			float vsHeroEv=res.getFloat("BB_WON_HERO_EV");
			summary.setBbWonVsHeroEv(res.wasNull() ? summary.getBbWonVsHero() : vsHeroEv);
		}
		
		summary.setPlayerRakeInBB(res.getFloat("RAKE"));
		summary.setPlayerPosition(res.getInt("POSITION"));
		
		summary.setResult(HandFinalResult.get(res.getInt("RESULT")));
		
		summary.setCurrency(PokerVariables.Currency.get(res.getInt("CURRENCY")));
		summary.setStartDate(res.getTimestamp("START_DATE"));
		summary.setSmallBlind(res.getFloat("SMALLBLIND"));
		summary.setBigBlind(res.getFloat("BIGBLIND"));
		summary.setAnte(res.getFloat("ANTE"));
		summary.setActionPreflop1(Statistic.get(res.getInt("ACTION_PREFLOP_1")));
		summary.setActionPreflop2(Statistic.get(res.getInt("ACTION_PREFLOP_2")));
		summary.setPercentage(SelnolinUtils.get0Float(res.getFloat("PERCENTAGE")));
		summary.setActionFlop1(Statistic.get(res.getInt("ACTION_FLOP_1")));
		summary.setActionFlop2(Statistic.get(res.getInt("ACTION_FLOP_2")));
		summary.setActionTurn1(Statistic.get(res.getInt("ACTION_TURN_1")));
		summary.setActionTurn2(Statistic.get(res.getInt("ACTION_TURN_2")));
		summary.setActionRiver1(Statistic.get(res.getInt("ACTION_RIVER_1")));
		summary.setActionRiver2(Statistic.get(res.getInt("ACTION_RIVER_2")));
		summary.setAmountPreflop1(Amount.get(res.getInt("AMOUNT_PREFLOP_1")));
		summary.setAmountPreflop2(Amount.get(res.getInt("AMOUNT_PREFLOP_2")));
		summary.setAmountPreflop3(Amount.get(res.getInt("AMOUNT_PREFLOP_3")));
		summary.setAmountFlop1(Amount.get(res.getInt("AMOUNT_FLOP_1")));
		summary.setAmountFlop2(Amount.get(res.getInt("AMOUNT_FLOP_2")));
		summary.setAmountFlop3(Amount.get(res.getInt("AMOUNT_FLOP_3")));
		summary.setAmountTurn1(Amount.get(res.getInt("AMOUNT_TURN_1")));
		summary.setAmountTurn2(Amount.get(res.getInt("AMOUNT_TURN_2")));
		summary.setAmountTurn3(Amount.get(res.getInt("AMOUNT_TURN_3")));
		summary.setAmountRiver1(Amount.get(res.getInt("AMOUNT_RIVER_1")));
		summary.setAmountRiver2(Amount.get(res.getInt("AMOUNT_RIVER_2")));
		summary.setAmountRiver3(Amount.get(res.getInt("AMOUNT_RIVER_3")));
		summary.setShowDown(res.getBoolean("SHOWDOWN"));
		summary.setNotes(res.getBoolean("NOTES"));
		
		List<PokerCard> cards=new ArrayList<PokerCard>();
		// All five board columns become cards, whatever street the hand ended on.
		cards.add(new PokerCard(res.getInt("BOARD1")));
		cards.add(new PokerCard(res.getInt("BOARD2")));
		cards.add(new PokerCard(res.getInt("BOARD3")));
		cards.add(new PokerCard(res.getInt("BOARD4")));
		cards.add(new PokerCard(res.getInt("BOARD5")));
		summary.setCards(cards);

		summary.setPlayerPseudo(SelnolinApplication.getPlayerService().getPlayer(res.getInt("PLAYER_ID")).getPseudo());

		List<PokerCard> playerCards=new ArrayList<PokerCard>();
		int cardNum1=res.getInt("HOLECARD1");
		int cardNum2=res.getInt("HOLECARD2");
		if (cardNum1<100) {
			playerCards.add(new PokerCard(cardNum1));
			playerCards.add(new PokerCard(cardNum2));
		}
		else {
			playerCards.add(new PokerCard(cardNum1/100));
			playerCards.add(new PokerCard(cardNum1%100));
			playerCards.add(new PokerCard(cardNum2/100));
			playerCards.add(new PokerCard(cardNum2%100));
		}
		// The packed raw values are also kept, next to the split card list.
		summary.setPlayerCard1(cardNum1);
		summary.setPlayerCard2(cardNum2);
		summary.setPlayerCards(playerCards);

		summary.setVilainId(res.getInt("VILAIN_ID"));
		// Villain pseudo and manual category come from the player service lookup of VILAIN_ID.
		PokerPlayer vilain=SelnolinApplication.getPlayerService().getPlayer(summary.getVilainId());
		summary.setVilainPseudo(vilain.getPseudo());
		summary.setVilainCategory(vilain.getManualCategory());

		List<PokerCard> vilainCards=new ArrayList<PokerCard>();
		int vilainNum1=res.getInt("VILAIN_HOLECARD1");
		int vilainNum2=res.getInt("VILAIN_HOLECARD2");
		// Villain cards are split with the same test on cardNum1 as the player's, so both card
		// lists use one card count.
		if (cardNum1<100) {
			vilainCards.add(new PokerCard(vilainNum1));
			vilainCards.add(new PokerCard(vilainNum2));
		}
		else {
			vilainCards.add(new PokerCard(vilainNum1/100));
			vilainCards.add(new PokerCard(vilainNum1%100));
			vilainCards.add(new PokerCard(vilainNum2/100));
			vilainCards.add(new PokerCard(vilainNum2%100));
		}
		summary.setVilainCards(vilainCards);

		summary.setPot(res.getFloat("POT_SIZE"));
		summary.setPlayerRakeInBB(res.getFloat("RAKE"));

		// Same cache as updateSimpleHandEvolutionTooltip, with the name query run on the caller's
		// connection.
		if (tournamentNames.containsKey(summary.getTournamentId()))
			summary.setSessionName(tournamentNames.get(summary.getTournamentId()));
		else {
			//recherche nom session
			PreparedStatement pstmtName=conn.prepareStatement("SELECT NAME FROM "+tableSessionName+" WHERE ID_T=?");
			pstmtName.setInt(1, summary.getTournamentId());
			ResultSet resName=pstmtName.executeQuery();
			if (resName.next()) {
				String name=resName.getString("NAME");
				summary.setSessionName(name);
				tournamentNames.put(summary.getTournamentId(), name);
			}
			DbUtils.closeQuietly(resName);
			DbUtils.closeQuietly(pstmtName);
		}
	}

	/**
	 * Loads summaries for many hands in one query; results are keyed handId_playerId, since one
	 * hand id can return a row per player.
	 */
	public Map<String, SimplePokerHand> getSimpleHandSummaries(List<SimplePokerHand> hands, int sessionType, boolean hero) {
				
		Map<String, SimplePokerHand> summaries=new HashMap<String, SimplePokerHand>();							
		// An empty list returns an empty map without opening a connection, which also keeps an
		// empty IN list out of the SQL.
		if (hands.isEmpty())
			return summaries;
		
		Connection conn= null;
		PreparedStatement pstmt= null;			
		ResultSet res= null;
		
		try {						
			
			String[] tables=summaryTables(sessionType, hero);
						
			// Ids are joined as numbers into the IN list: hands 5, 9 and 12 give 5,9,12.
			StringBuilder ids=new StringBuilder();
			for (SimplePokerHand hand : hands) {
				if (ids.length()>0)
					ids.append(',');
				ids.append(hand.getId());
			}
						
			conn=SelnolinApplication.getDataRepository().getConnection("getSimpleHandSummaries "+hands.size());
			pstmt=conn.prepareStatement(summarySelect(sessionType, tables[0])+" WHERE HAND_ID IN ("+ids+")");						
			res=pstmt.executeQuery();			
			while (res.next()) {
				SimplePokerHand summary=new SimplePokerHand();
				summary.setInited(true);
				readSummary(res, summary, sessionType, hero, tables[1], conn);
				summaries.put(summary.getId()+"_"+summary.getPlayerId(), summary);
			}							
		} 						
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}		
		return summaries;
	}

	/**
	 * Writes the bookmark flag to the H and O tables of the hand's session type, on every row with
	 * that HAND_ID.
	 */
	public void bookmarkHand(SimplePokerHand hand) {
		Connection conn= null;
		PreparedStatement pstmt= null;
		try {						
			conn=SelnolinApplication.getDataRepository().getConnection("SelnolinApplication.getSessionsService().updateTournament");			
			pstmt=conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_H"+hand.getSessionType()+" SET BOOKMARK=? WHERE HAND_ID=?");
			pstmt.setBoolean(1, hand.isBookmark());
			pstmt.setLong(2, hand.getId());
			pstmt.executeUpdate();		
			pstmt.close();

			pstmt=conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_O"+hand.getSessionType()+" SET BOOKMARK=? WHERE HAND_ID=?");
			pstmt.setBoolean(1, hand.isBookmark());
			pstmt.setLong(2, hand.getId());
			pstmt.executeUpdate();			
		} 		
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);			
		}
		finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);	
		}		
	}
	
	/**
	 * Finds hand ids by site hand number in both H tables as {handId, sessionType} pairs; with
	 * several matches and a positive player, keeps those where the player has a row, unless none
	 * does. Returns null on error.
	 */
	public List<int[]> findHandsByNum(long handNum, int siteId, int playerId) {
		List<int[]> found=new ArrayList<int[]>();
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet res=null;
		
		try {
			conn=SelnolinApplication.getDataRepository().getConnection("findHandsByNum");
			for (int sessionType=1; sessionType<=2; sessionType++) {
				pstmt=conn.prepareStatement("SELECT DISTINCT HAND_ID FROM hands_summaries_v2_h"+sessionType+" WHERE HAND_NUM=? AND SITE_ID=?");
				pstmt.setLong(1, handNum);
				pstmt.setInt(2, siteId);
				res=pstmt.executeQuery();
				while (res.next())
					found.add(new int[] {res.getInt(1), sessionType});
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
			}
			
			// The player narrowing applies only to more than one match and a positive playerId.
			if (found.size()>1 && playerId>0) {
				List<int[]> withPlayer=new ArrayList<int[]>();
				for (int[] hand : found) {
					// UNION over the O and H tables of the same type; any returned row means the
					// player is in that hand.
					pstmt=conn.prepareStatement("SELECT 1 FROM hands_summaries_v2_o"+hand[1]+" WHERE HAND_ID=? AND PLAYER_ID=? UNION SELECT 1 FROM hands_summaries_v2_h"+hand[1]+" WHERE HAND_ID=? AND PLAYER_ID=?");
					pstmt.setInt(1, hand[0]);
					pstmt.setInt(2, playerId);
					pstmt.setInt(3, hand[0]);
					pstmt.setInt(4, playerId);
					res=pstmt.executeQuery();
					if (res.next())
						withPlayer.add(hand);
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(pstmt);
				}
				// If the player is in none of them, all the matches are kept.
				if (!withPlayer.isEmpty())
					found=withPlayer;
			}
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			// null, not an empty list, signals an error to the caller.
			found=null;
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return found;
	}
	
	/**
	 * Deletes every row for this hand id from the summary, log, note and per-hand side tables,
	 * then, when update is set, recomputes the tournament's game summaries.
	 */
	public void deleteHand(SimplePokerHand hand, boolean update) {
		// The tournament id is read before any delete, for the optional update at the end.
		int tid=hand.getTournamentId();
		Connection conn= null;
		PreparedStatement pstmt= null;
		try {						
			conn=SelnolinApplication.getDataRepository().getConnection("SelnolinApplication.getSessionsService().updateTournament");						
			// Deletes run one by one; an exception stops the remaining deletes and skips the
			// update.
			pstmt=conn.prepareStatement("DELETE FROM HANDS_SUMMARIES_V2_H"+hand.getSessionType()+" WHERE HAND_ID=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
						
			pstmt=conn.prepareStatement("DELETE FROM HANDS_SUMMARIES_V2_O"+hand.getSessionType()+" WHERE HAND_ID=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
						
			pstmt=conn.prepareStatement("DELETE FROM HANDS_SUMMARIES_CR_H"+hand.getSessionType()+" WHERE HAND_ID=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
						
			pstmt=conn.prepareStatement("DELETE FROM HANDS_SUMMARIES_CR_O"+hand.getSessionType()+" WHERE HAND_ID=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
						
			pstmt=conn.prepareStatement("DELETE FROM HANDS_NOTES WHERE HAND_ID=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
						
			// Side tables name their hand column with a table-specific suffix, HAND_ID_B here.
			pstmt=conn.prepareStatement("DELETE FROM HAND_BONUSES WHERE HAND_ID_B=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_infos WHERE HAND_ID_I=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_levels WHERE HAND_ID_L=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_spaceko WHERE HAND_ID_K=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_costs WHERE HAND_ID_C=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_allins WHERE HAND_ID_A=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_vs_hero_ev WHERE HAND_ID_V=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_line_ev WHERE HAND_ID_LE=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_positions WHERE HAND_ID_P=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();

			pstmt=conn.prepareStatement("DELETE FROM hand_openers WHERE HAND_ID_OP=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_could_raise WHERE HAND_ID_CR=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_five_bet WHERE HAND_ID_FB=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_rakes WHERE HAND_ID_R=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
			
			pstmt=conn.prepareStatement("DELETE FROM hand_no_sb WHERE HAND_ID_NS=?");
			pstmt.setLong(1, hand.getId());
			pstmt.executeUpdate();
			pstmt.close();
									
			//recalcul des donnees de la session
			if (update)
				SelnolinApplication.getGameRepository().updateGameSummaries(tid, hand.getSessionType());																							
		} 		
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);			
		}
		finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);	
		}		
	}
	
	/**
	 * Builds the filter models offered for hands of the given module,
	 * enabling the data-dependent ones only when the hand summaries contain matching hands.
	 */
	public List<FilterNode> getModels(int moduleInt) {
		
		// Module 1 and any other module follow the same pattern with different tables, labels and
		// nodes: module 1 adds day-of-week and stack-zone models, the other adds position models.
		List<FilterNode> models = new ArrayList<FilterNode>();
		
		
		if (moduleInt == 1) {
			boolean HU = false;
			boolean _3H = false;
			boolean SH = false;
			boolean FR = false;
			
			boolean sunday = false;
			boolean notSunday = false;
			
			boolean micro = false;
			boolean small = false;
			boolean medium = false;
			boolean big = false;
			
			FilterNode node = null;
			
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("getModels");
				
				// One grouped query over H rows with currency > 0 lists every players, weekday and
				// limit combination present; the flags record which categories have data.
				pstmt = conn.prepareStatement("SELECT NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS from hands_summaries_v2_h1 where currency > 0 GROUP BY NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS");
				res = pstmt.executeQuery();
				
				while (res.next()) {
					
					// NBPLAYERS
					int nbPlayers = res.getInt("NBPLAYERS");
					
					// Three-handed rows set both _3H and SH; 2 sets HU, any other count up to 6
					// sets SH, and 7 or more FR.
					if (nbPlayers == 2) {
						HU = true;
					} else if (nbPlayers == 3) {
						_3H = true;
						SH = true;
					} else if (nbPlayers <= 6) {
						SH = true;
					} else {
						FR = true;
					}
					
					// day of week (MySQL dayofweek: 1 = Sunday)
					int day = res.getInt("dayofweek(start_date)");
					
					if (day == 1) {
						sunday = true;
					} else {
						notSunday = true;
					}
					
					// LIMIT_DETAILS
					int limit_details = res.getInt("LIMIT_DETAILS");
					
					// Limit buckets follow the limit filters below: up to 3 is micro
					// (limit_max=3), 4 to 5 small, 6 to 8 medium, and 9 or more big (limit_min=8, exclusive).
					// A value of 5 therefore enables only the Low node.
					if (limit_details <= 3) {
						micro = true;	
					} else if (limit_details <= 5) {
						small = true;
					} else if (limit_details <= 8) {
						medium = true;
					} else {
						big = true;
					}
				}
				
				// Last 24h
				node = new FilterNode(1, 3, 1, I18NManager.getMessage("i18n_node.last_24"), "period=3\n");
				node.setKeyModel("filter_auto.hands.1.24");
				models.add(node);
				
				// A model starts with state 1 and gets 0 when a property named by its model key
				// exists.
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.24")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// This month
				node = new FilterNode(2, 3, 1, I18NManager.getMessage("i18n_node.this_month"), "period=11\n");
				node.setKeyModel("filter_auto.hands.1.month");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.month")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}

				// This year
				node = new FilterNode(3, 3, 1, I18NManager.getMessage("i18n_node.this_year"), "period=23\n");
				node.setKeyModel("filter_auto.hands.1.year");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.year")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// Sunday
				node = new FilterNode(6, 3, 1, I18NManager.getMessage("filtername.sessions.tournament.sunday"), "day_of_week=1\n");
				node.setKeyModel("filter_auto.hands.1.sunday");
				models.add(node);
				
				// The Sunday model can get state 1 only when the data holds both Sunday and other
				// days.
				if (sunday && notSunday) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.sunday")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// Micro
				node = new FilterNode(10, 3, 1, I18NManager.getMessage("filtername.hands.tournament.micro"), "limit_max=3\n");
				node.setKeyModel("filter_auto.hands.1.micro");
				models.add(node);
				
				if (micro) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.micro")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// Low
				node = new FilterNode(11, 3, 1, I18NManager.getMessage("filtername.hands.tournament.low"), "limit_min=3\nlimit_max=5\n");
				node.setKeyModel("filter_auto.hands.1.low");
				models.add(node);
				
				if (small) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.low")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// Medium
				node = new FilterNode(12, 3, 1, I18NManager.getMessage("filtername.hands.tournament.medium"), "limit_min=5\nlimit_max=8\n");
				node.setKeyModel("filter_auto.hands.1.medium");
				models.add(node);
				
				if (medium) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.medium")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// High
				node = new FilterNode(13, 3, 1, I18NManager.getMessage("filtername.hands.tournament.high"), "limit_min=8\n");
				node.setKeyModel("filter_auto.hands.1.high");
				models.add(node);
				
				if (big) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.high")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// HU
				node = new FilterNode(2, 3, 1, I18NManager.getMessage("filtername.hands.tournament.HU"), "nbplayers_min=2\nnbplayers_max=2\n");
				node.setKeyModel("filter_auto.hands.1.HU");
				models.add(node);
				
				if (HU) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.HU")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// 3H
				node = new FilterNode(3, 3, 1, I18NManager.getMessage("filtername.hands.tournament.3H"), "nbplayers_min=3\nnbplayers_max=3\n");
				node.setKeyModel("filter_auto.hands.1.3H");
				models.add(node);
				
				if (_3H) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.3H")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// SH
				node = new FilterNode(4, 3, 1, I18NManager.getMessage("filtername.hands.tournament.SH"), "nbplayers_min=3\nnbplayers_max=6\n");
				node.setKeyModel("filter_auto.hands.1.SH");
				models.add(node);
				
				if (SH) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.SH")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// FR
				node = new FilterNode(5, 3, 1, I18NManager.getMessage("filtername.hands.tournament.FR"), "nbplayers_min=7\n");
				node.setKeyModel("filter_auto.hands.1.FR");
				models.add(node);
				
				if (FR) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.FR")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// Short
				node = new FilterNode(10, 3, 1, I18NManager.getMessage("filtername.hands.tournament.zone.short"), "stacks_max=3\n");
				node.setKeyModel("filter_auto.hands.1.short");
				models.add(node);
				
				// Stack-zone, investment and statistic models don't depend on the data flags, only
				// on their property.
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.short")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// Medium
				node = new FilterNode(11, 3, 1, I18NManager.getMessage("filtername.hands.tournament.zone.medium"), "stacks_min=4\nstacks_max=5\n");
				node.setKeyModel("filter_auto.hands.1.medium");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.medium")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// Deep
				node = new FilterNode(12, 3, 1, I18NManager.getMessage("filtername.hands.tournament.zone.deep"), "stacks_min=6\n");
				node.setKeyModel("filter_auto.hands.1.deep");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.deep")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// small invest
				node = new FilterNode(13, 3, 1, I18NManager.getMessage("filtername.hands.tournament.invest.small"), "invest_group=1,2,3,4\n");
				node.setKeyModel("filter_auto.hands.1.invest.small");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.invest.small")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// medium invest
				node = new FilterNode(14, 3, 1, I18NManager.getMessage("filtername.hands.tournament.invest.medium"), "invest_group=5,6,7\n");
				node.setKeyModel("filter_auto.hands.1.invest.medium");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.invest.medium")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// big invest
				node = new FilterNode(15, 3, 1, I18NManager.getMessage("filtername.hands.tournament.invest.big"), "invest_group=8,9,10,11,12,13\n");
				node.setKeyModel("filter_auto.hands.1.invest.big");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.invest.big")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// PFR
				node = new FilterNode(16, 3, 1, I18NManager.getMessage("filtername.hands.tournament.PFR"), "statistic="+StatisticVariables.Statistic.PreflopRaise+"\n");
				node.setKeyModel("filter_auto.hands.1.pfr");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.pfr")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// PFC
				node = new FilterNode(17, 3, 1, I18NManager.getMessage("filtername.hands.tournament.PFC"), "statistic="+StatisticVariables.Statistic.PreflopCall+"\n");
				node.setKeyModel("filter_auto.hands.1.pfc");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.1.pfc")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
			} catch (Exception e) {
				// On error, the models built so far are returned.
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		} else {
			// Same pattern on hands_summaries_v2_h2, without the day-of-week and stack-zone
			// models; dayofweek is still part of the query.
			boolean HU = false;
			boolean _3H = false;
			boolean SH = false;
			boolean FR = false;
			
			boolean micro = false;
			boolean small = false;
			boolean medium = false;
			boolean big = false;
			
			FilterNode node = null;
			
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("getModels");
				
				pstmt = conn.prepareStatement("SELECT NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS from hands_summaries_v2_h2 where currency > 0 GROUP BY NBPLAYERS, dayofweek(start_date), LIMIT_DETAILS");
				res = pstmt.executeQuery();
				
				while (res.next()) {
					
					// NBPLAYERS
					int nbPlayers = res.getInt("NBPLAYERS");
					
					if (nbPlayers == 2) {
						HU = true;
					} else if (nbPlayers == 3) {
						_3H = true;
						SH = true;
					} else if (nbPlayers <= 6) {
						SH = true;
					} else {
						FR = true;
					}
					
					// LIMIT_DETAILS
					int limit_details = res.getInt("LIMIT_DETAILS");
					
					if (limit_details <= 3) {
						micro = true;	
					} else if (limit_details <= 5) {
						small = true;
					} else if (limit_details <= 8) {
						medium = true;
					} else {
						big = true;
					}
				}
				
				// Last 24h
				node = new FilterNode(1, 3, 2, I18NManager.getMessage("i18n_node.last_24"), "period=3\n");
				node.setKeyModel("filter_auto.hands.2.24");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.24")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// This month
				node = new FilterNode(2, 3, 2, I18NManager.getMessage("i18n_node.this_month"), "period=11\n");
				node.setKeyModel("filter_auto.hands.2.month");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.month")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
	
				// This year
				node = new FilterNode(3, 3, 2, I18NManager.getMessage("i18n_node.this_year"), "period=23\n");
				node.setKeyModel("filter_auto.hands.2.year");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.year")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}			
				
	
				// separator
				models.add(new FilterNode());
				
				// Micro
				node = new FilterNode(10, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.micro"), "limit_max=3\n");
				node.setKeyModel("filter_auto.hands.2.micro");
				models.add(node);
				
				if (micro) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.micro")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// Low
				node = new FilterNode(11, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.low"), "limit_min=3\nlimit_max=5\n");
				node.setKeyModel("filter_auto.hands.2.low");
				models.add(node);
				
				if (small) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.low")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// Medium
				node = new FilterNode(12, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.medium"), "limit_min=5\nlimit_max=8\n");
				node.setKeyModel("filter_auto.hands.2.medium");
				models.add(node);
				
				if (medium) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.medium")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// High
				node = new FilterNode(13, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.high"), "limit_min=8\n");
				node.setKeyModel("filter_auto.hands.2.high");
				models.add(node);
				
				if (big) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.high")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// HU
				node = new FilterNode(2, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.HU"), "nbplayers_min=2\nnbplayers_max=2\n");
				node.setKeyModel("filter_auto.hands.2.HU");
				models.add(node);
				
				if (HU) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.HU")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// 3H
				node = new FilterNode(3, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.3H"), "nbplayers_min=3\nnbplayers_max=3\n");
				node.setKeyModel("filter_auto.hands.2.3H");
				models.add(node);
				
				if (_3H) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.3H")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// SH
				node = new FilterNode(4, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.SH"), "nbplayers_min=3\nnbplayers_max=6\n");
				node.setKeyModel("filter_auto.hands.2.SH");
				models.add(node);
				
				if (SH) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.SH")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// FR
				node = new FilterNode(5, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.FR"), "nbplayers_min=7\n");
				node.setKeyModel("filter_auto.hands.2.FR");
				models.add(node);
				
				if (FR) {
					if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.FR")) {
						node.setModelState(1);
					} else {
						node.setModelState(0);
					}
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// BB
				node = new FilterNode(6, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.position.bb"), "positions=1,2\n");
				node.setKeyModel("filter_auto.hands.2.position.bb");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.position.bb")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}

				// Early
				node = new FilterNode(7, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.position.early"), "positions=3,4,5,6,7\n");
				node.setKeyModel("filter_auto.hands.2.position.early");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.position.early")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// Middle
				node = new FilterNode(8, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.position.middle"), "positions=8\n");
				node.setKeyModel("filter_auto.hands.2.position.middle");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.position.middle")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// Late
				node = new FilterNode(9, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.position.late"), "positions=9,10\n");
				node.setKeyModel("filter_auto.hands.2.position.late");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.position.late")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// small invest
				node = new FilterNode(13, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.invest.small"), "invest_group=1,2,3,4\n");
				node.setKeyModel("filter_auto.hands.2.invest.small");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.invest.small")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// medium invest
				node = new FilterNode(14, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.invest.medium"), "invest_group=5,6,7\n");
				node.setKeyModel("filter_auto.hands.2.invest.medium");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.invest.medium")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// big invest
				node = new FilterNode(15, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.invest.big"), "invest_group=8,9,10,11,12,13\n");
				node.setKeyModel("filter_auto.hands.2.invest.big");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.invest.big")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// separator
				models.add(new FilterNode());
				
				// PFR
				node = new FilterNode(16, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.PFR"), "statistic="+StatisticVariables.Statistic.PreflopRaise+"\n");
				node.setKeyModel("filter_auto.hands.2.pfr");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.pfr")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
				// PFC
				node = new FilterNode(17, 3, 2, I18NManager.getMessage("filtername.hands.cashgame.PFC"), "statistic="+StatisticVariables.Statistic.PreflopCall+"\n");
				node.setKeyModel("filter_auto.hands.2.pfc");
				models.add(node);
				
				if (!SelnolinApplication.getParametersService().propertyExists("filter_auto.hands.2.pfc")) {
					node.setModelState(1);
				} else {
					node.setModelState(0);
				}
				
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
		
		return models;
	}

	/**
	 * Returns the stored text for a hand, or an empty string when there is none or on error.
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
				// A NULL NOTES value returns null rather than the empty default.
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
	 * Sets the NOTES flag on the hand's H and O rows, then updates, inserts or deletes its
	 * HANDS_NOTES text. With a null conn it opens and closes its own connection; a given conn is
	 * left open for the caller.
	 */
	public void noteHand(PokerHand hand, String notes, Connection conn) {

		// An empty string counts as no notes and deletes the stored text; a null notes throws
		// here, before the try, with nothing written.
		boolean hasNotes = notes.length() > 0;

		PreparedStatement pstmt = null;
		ResultSet res = null;

		boolean closeConn = conn == null;

		try {

			if (conn == null) {
				conn = SelnolinApplication.getDataRepository().getConnection("SelnolinApplication.getSessionsService().updateTournament");
			}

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

				// The text is updated in place when a row exists, otherwise inserted.
				pstmt = conn.prepareStatement("SELECT * FROM HANDS_NOTES WHERE HAND_ID=?");
				pstmt.setLong(1, hand.getId());
				res = pstmt.executeQuery();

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
	 * Writes the category to the hand's H and O rows and returns the requested category, whether
	 * or not the update succeeded.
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

		// Finds the first SUM(BB_WON_HERO term and walks to its matching close parenthesis by
		// counting depth; in SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)) the depth goes 1, 2,
		// back to 1, then 0 at the last character.
		int start = selectSQL.indexOf("SUM(BB_WON_HERO");

		// A hero player, or a select without that term, gets a constant 0 column, so the
		// NET_VSHERO_EV label always exists.
		if (!(hero) && (start >= 0)) {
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

			// The copied term references hand_vs_hero_ev, so the statement built from it has to
			// expose that table.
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

		// The search resumes at from + 1, so each occurrence is tried in order and the first
		// accepted one is used.
		for (int from = selectSQL.indexOf("SUM(BB_WON"); from >= 0; from = selectSQL.indexOf("SUM(BB_WON", from + 1)) {
			char next = selectSQL.charAt(from + "SUM(BB_WON".length());

			// SUM(BB_WON) or SUM(BB_WON*...), not another BB_WON_ column
			if ((next == ')') || (next == '*')) {
				start = from;

				break;
			}
		}

		// No plain BB_WON sum found: a constant 0 column keeps the label present.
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

		// In the copy BB_WON becomes IFNULL(line EV, BB_WON), so hands without a line EV row add
		// their actual result; SUM(BB_WON) becomes SUM(IFNULL(hand_line_ev.BB_WON_LINE_EV,
		// BB_WON)).
		return selectSQL + ", " + sum.replaceFirst("BB_WON", "IFNULL(hand_line_ev.BB_WON_LINE_EV, BB_WON)") + " AS " + "NET_LINE_EV";
	}

	/**
	 * True for the three line-EV stats, which getEvolutionResult leaves out of the select and
	 * reports as 0 when line EV is off.
	 */
	private static boolean isLineEv(ResultsVariables.ResultsStat stat) {
		return (stat == ResultsVariables.ResultsStat.RESULTS_HANDS_NET_LINE_EV) || (stat == ResultsVariables.ResultsStat.RESULTS_HANDS_NET_LINE_EV_MONEY) || (stat == ResultsVariables.ResultsStat.RESULTS_HANDS_NET_LINE_EV_CHIPS);
	}

	/**
	 * Builds a series of result stats. Each filtered hand becomes a row of values keyed by a hand
	 * counter or a formatted date, consecutive rows with the same date are merged, and the series
	 * is then bucketed down to about 1000 points.
	 */
	public EvolutionResult getEvolutionResult(int moduleInt, FilterNode filterNode, int playerId, int selectedGroupBy, boolean lineEv) {

			List<Integer> heroesIds = new ArrayList<Integer>();
			boolean isHero = (playerId == 0) || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId);

			List<ResultsVariables.ResultsStat> currentResultsStats = new ArrayList<ResultsVariables.ResultsStat>();

			// The stat list depends on which display option matches the module; vs-hero stats
			// appear only for non-hero players, and rake stats only in module 2 modes.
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

				// Group-by codes: 1 per hand with ID and PLAYER_ID, 2 minute, 3 hour, 4 day, 5
				// week, 6 month, 7 year. Codes 4 to 7 format the day-start column, 2 and 3 the raw
				// start_date.
				if (selectedGroupBy == 1) {
					selectSQL += "hands.ID,hands.PLAYER_ID,";
				} else if (selectedGroupBy == 7) {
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

				// Line-EV stats are left out of the select when lineEv is false but keep their
				// slot in currentResultsStats and in each value array.
				for (ResultsVariables.ResultsStat resultsStat : currentResultsStats) {

					if (!lineEv && isLineEv(resultsStat)) {
						continue;
					}

					selectSQL += resultsStat.getSelectSQL() + ", ";

					// Any stat needing currency turns on the flag passed to the statement builder.
					if (resultsStat.isNeedCurrency()) {
						isCurrency = true;
					}
				}

				// The trailing comma after the last stat is removed by turning ", \n" into a
				// space.
				selectSQL += "\n";

				selectSQL = selectSQL.replace(", \n", " ");

				// get the data
				pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, "", filterNode, SelnolinApplication.getHandRepository().getCurrentSession(), "START_DATE", "ASC", playerId, isCurrency, false, "getEvolutionResult");

				// Rows come in START_DATE ascending order, which the merge below relies on to keep
				// equal dates together.
				res = pstmt.executeQuery();

				while (res.next()) {

					// Per-hand mode records the row id and player for each point, with a count of
					// 1.
					if (selectedGroupBy == 1) {
						ids.add(res.getInt("ID"));

						heroesIds.add(res.getInt("PLAYER_ID"));

						nbHands.add(1);

					}

					Float[] sql_value = new Float[currentResultsStats.size()];

					int index = 0;

					for (ResultsVariables.ResultsStat resultsStat : currentResultsStats) {

						// Values are read back using each stat's getSelectSQL text as the column
						// label; disabled line-EV stats store 0.
						float value = ((!(lineEv)) && isLineEv(resultsStat)) ? 0f : res.getFloat(resultsStat.getSelectSQL());

						sql_value[index] = value;

						index++;
					}

					values.add(sql_value);

					if (selectedGroupBy == 1) {
						// Per-hand keys are 1, 2, 3 and so on in row order.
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

					// A key equal to the previous one is summed into the same group, and a key
					// seen again after a different key starts a new group; dates A, A, B give two
					// groups with counts 2 and 1.
					for (int index = 0; index < keys.size(); index++) {

						String key = keys.get(index);
						Float[] value = values.get(index);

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

			// Smallest group size that brings the key count to 1000 or fewer by integer division;
			// 2500 keys give 3, since 2500/3 is 833.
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

					// Each group takes the key of its first point; the count adds 1 per point in
					// per-hand mode, otherwise the merged hand counts.
					if (nbInGroup == 0) {

						lastValue = new Float[currentResultsStats.size()];

						for (int valueIndex = 0; valueIndex < currentResultsStats.size(); valueIndex++) {
							lastValue[valueIndex] = 0f;
						}

						keysGroup.add(keys.get(index));

						nbHandsGroup.add(0);
						valuesGroup.add(lastValue);

						lastNbHands = 0;
					}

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

			// Ids and hero ids are filled only in per-hand mode and stay one per hand even when
			// the values are bucketed.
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
	 * Appends a view record for the module and hand id; errors are not reported.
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
	 * Removes all rows of hands_logs_tmp; a failure is logged with a fixed message.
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
	 * Queues one insert per log and sends them all in a single executeBatch call after the loop.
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
					// temp_id stores the log's key, which getTemporaryHandKeys and
					// getTemporaryHandLogsByKey read back.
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

	/**
	 * Distinct keys present in the temporary log table, or the keys read so far on error.
	 */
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

	/**
	 * Log texts for one key, oldest start_date first.
	 */
	public List<String> getTemporaryHandLogsByKey(String key) {

			List<String> logs = new ArrayList<String>();

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;

			try {
				conn = SelnolinApplication.getDataRepository().getConnection("handsTmp");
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

	/**
	 * Unlike the other readers, this rethrows errors after closing its resources. With no matching
	 * row, getFloat runs after a false next() and throws, which reaches the caller.
	 */
	public float getBBWonEV(int sessionType, int handId, int playerId, boolean hero) throws Exception {
		float chips = 0;
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		
		try
		{
			conn = SelnolinApplication.getDataRepository().getConnection("getChipsWonEV");
			
			// Hero and opponent summaries are kept in separate tables per session type
			String streets = hero ? "h" : "o";				
			// hero picks the h table, otherwise the o table, of the given session type.
			pstmt = conn.prepareStatement("SELECT BB_WON_EV from hands_summaries_v2_" + streets + sessionType + " where HAND_ID=? and PLAYER_ID=?");
			pstmt.setInt(1, handId);
			pstmt.setInt(2, playerId);
			
			res = pstmt.executeQuery();
			res.next();
			chips = res.getFloat(1);
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{	
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		
		return chips;
	}

}
