package com.selnolin.x3.server.hand;

import com.google.api.client.util.Joiner;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.ButtonPosition;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.hand.common.HandZones;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.dbutils.DbUtils;

public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables {

	/**
	 * Returns the global total at index 0, followed by one result per group with at least one
	 * hand. On any exception the error is logged and whatever was collected so far is returned.
	 */
	public TotalList<HandResult> getResults(FilterNode node, int repartitionType, int playerId, boolean live, boolean lineEv) {
		TotalList<HandResult> results = new TotalList<>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {

			conn = SelnolinApplication.getDataRepository().getConnection("getHandsPokerResult");

			// Module 2 follows the money settings and module 1 the chips settings. Any other
			// module gives false.
			boolean cash = true;
			if (live) {
				cash = (node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoneyLive()) || (node.getModule() == 1
						&& SelnolinApplication.getParametersService().isHandMttChipsLive());
			} else {
				cash = (node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney())
						|| (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips());
			}

			// These types return from dedicated methods before the grouping below. The connection
			// is still closed in finally.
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
				// Ratio of prizepool to buy-in, rounded to 2 decimals: prizepool 500 with buy-in
				// 10 gives 50.00. Other special types, or a zero buy-in or prizepool, group under
				// 0.
				return getResultsByPrizepool(conn, pstmt, node, playerId, 46,
						"IF(SPECIAL_TYPE IN (12,20,23) AND BUYIN>0 AND PRIZEPOOL>0,ROUND(PRIZEPOOL/BUYIN,2),0)", lineEv);
			}
			List<int[]> values = new ArrayList<>();
			String groupBy = "POSITION";
			HashMap<Integer, HandResult> resultsHashMap = new HashMap<>();

			switch (repartitionType) {
			case 43:
				groupBy = "hands.SITE_ID";
				for (RoomVariables.RoomType r : RoomVariables.RoomType.values()) {
					if (r.isReal()) {
						values.add(new int[] { r.getId() });
					}
				}
				break;
			case 1:
				groupBy = ButtonPosition.sql("hands.");
				for (PokerVariables.Position p : PokerVariables.Position.getPositions()) {
					values.add(new int[] { p.getId() });
				}
				break;
			case 2:
				for (int i = 2; i <= 10; i++) {
					values.add(new int[] { i });
				}
				groupBy = "NBPLAYERS";
				break;
			case 3:
				int[] bounds = HandZones.getBounds(node.getModule());
				if (bounds != null) {
					groupBy = HandZones.getSqlIndex(bounds);
					// n bounds give n+1 zones, indexed 1 to n+1. For example, 3 bounds give values
					// 1..4.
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
				// Big blinds are grouped in hundredths: a 0.25 big blind becomes 25. Only 1..10000
				// have buckets, so 0 or anything above 100.00 falls only into the global result.
				for (int i = 0; i < 10000; i++) {
					values.add(new int[] { i + 1 });
				}
				groupBy = "round(BIGBLIND_T*100)";
				break;
			case 32:
				groupBy = "dayofweek(" + SelnolinApplication.getParametersService().getDayStartColumn("START_DATE") + ")";
				for (int i = 1; i < 8; i++) {
					values.add(new int[] { i });
				}
				break;
			case 30:
				groupBy = "hour(start_date)";
				// Four buckets of six hours each. A row joins the bucket whose list holds its
				// hour, with 0-5 listed last.
				values.add(new int[] { 6, 7, 8, 9, 10, 11 });
				values.add(new int[] { 12, 13, 14, 15, 16, 17 });
				values.add(new int[] { 18, 19, 20, 21, 22, 23 });
				values.add(new int[] { 0, 1, 2, 3, 4, 5 });
				break;
			case 36:
				groupBy = "CATEGORY";
				for (int i = -1; i < 10; i++) {
					values.add(new int[] { i });
				}
				break;
			case 40:
				groupBy = "SPECIAL_TYPE";
				for (GameSpecialty gameType : GameSpecialty.getSpecialties(node.getModule(), true)) {
					values.add(new int[] { gameType.getId() });
				}
				// This mutates the caller's node. The query is restricted to the listed
				// specialties only when no specialties filter was already set.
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
				// Composite key position*1000 + player count. Position 3 at a 6-handed table gives
				// 3006. Player counts stay within 2..10, so keys never overlap.
				groupBy = "(" + ButtonPosition.sql("hands.") + "*1000+hands.NBPLAYERS)";
				for (PokerVariables.Position p : PokerVariables.Position.getPositions()) {
					for (int i = 2; i <= 10; i++) {
						values.add(new int[] { p.getId() * 1000 + i });
					}
				}
				break;
			case 45:
				// NULL bonus counts as 0. Only the 0 bucket exists up front; other bonus values
				// get buckets as rows arrive.
				groupBy = "COALESCE(BONUS, 0)";
				values.add(new int[] { 0 });
				break;
			case 52:
				// No values are predefined. Buckets are created from the rows themselves and
				// sorted by level before returning.
				groupBy = "hand_levels.LEVEL_L";
				break;
			default:
				break;
			}

			// For most types the bucket key is a running counter from 1. Types 36, 40, 41, 43 and
			// 45 key buckets by the group value itself, and 31 uses keys 0 to 23, which equal the
			// hour.
			int cpt = 1;
			if (repartitionType == 31) {
				// 00 to 23 hours
				groupBy = "hour(start_date)";
				cpt = 0;
				for (int i = 0; i <= 23; i++) {
					HandResult resultSite = new HandResult(node.getModule(), cpt, groupBy, repartitionType, new int[] { i });
					resultsHashMap.put(cpt++, resultSite);
				}
			} else if (repartitionType == 36) {
				for (int[] valueTab : values) {
					HandResult resultSite = new HandResult(node.getModule(), valueTab[0], groupBy, repartitionType, valueTab);
					resultsHashMap.put(valueTab[0], resultSite);
				}
			} else if (repartitionType == 41) {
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
					HandResult resultSite = new HandResult(node.getModule(), valueTab[0], groupBy, repartitionType, valueTab);
					resultsHashMap.put(valueTab[0], resultSite);
				}
			} else if (repartitionType == 43) {
				for (int[] valueTab : values) {
					HandResult resultSite = new HandResult(node.getModule(), valueTab[0], groupBy, repartitionType, valueTab);
					resultsHashMap.put(valueTab[0], resultSite);
				}
			} else {
				for (int[] value : values) {
					HandResult resultSite = new HandResult(node.getModule(), cpt, groupBy, repartitionType, value);
					resultsHashMap.put(cpt++, resultSite);
				}
			}

			String selectSQL = null;
			if (cash) {

				if (node.getModule() == 2) {
					// Each SUM expression here is read back in the result loop by its exact
					// expression text as the column label, so any edit to one must be mirrored
					// there. Cash module 2 scales by the larger of big blind and ante times
					// CONVERSION; the other cash branch scales without CONVERSION; non-cash sums
					// raw big blinds.
					selectSQL = "select sql_no_cache COUNT(HAND_ID), TOURNAMENT_ID, "
							+ "SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, "
							+ "SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), "
							+ "SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), "
							+ "SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL, "
							+ "SHOWDOWN, RESULT, " + groupBy + "";
				} else {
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
			// Grouping also by tournament, result and showdown gives each row a single SHOWDOWN,
			// RESULT and TOURNAMENT_ID, which the loop needs for the showdown split, the win count
			// and the session count.
			final String groupBySQL = " GROUP BY TOURNAMENT_ID, RESULT, SHOWDOWN, " + groupBy;

			// The loop reads NET_VSHERO_EV and NET_LINE_EV by label, so the select must carry
			// those columns after these two calls.
			selectSQL = withVsHeroEv(selectSQL, playerId);
			selectSQL = withLineEv(selectSQL, lineEv);

			pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, selectSQL, groupBySQL, repartitionType, node, getCurrentSession(), "",
					"", playerId, cash, live, "getResults");

			res = pstmt.executeQuery();

			HandResult resultGlobal = new HandResult(node.getModule(), 0, "", repartitionType, null);

			boolean win;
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
				totalRake = res.getFloat("RAKE_TOTAL");
				evChips = res.getFloat("EVCHIPS");

				int showdown = res.getInt("SHOWDOWN");
				float bbsd = 0;
				float bbwsd = 0;
				// Showdown rows count all their hands and big blinds as showdown; other rows add
				// their big blinds to the non-showdown total only.
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				HandFinalResult currentHandResult = HandFinalResult.get(res.getInt("RESULT"));
				win = isWinningResult(currentHandResult);
				int filter = res.getInt(getGroupByLabel(groupBy));

				HandResult currentResults = null;
				// Each row goes to the first bucket whose value list holds the group value. A row
				// matching no bucket is still counted in the global result. The scan runs over
				// every bucket for every row, so type 50 scans 10000 buckets per row.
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
					// The map is used as a set of distinct tournaments, later turned into the
					// session count.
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
			// A playerId of 0, or any of the user's own pseudos, marks the data as the hero's.
			resultGlobal.setHeroData(isHero);

			Collection<HandResult> found = resultsHashMap.values();

			// Only levels are sorted, by key; other types keep HashMap iteration order.
			if (repartitionType == 52) {
				found = new TreeMap<>(resultsHashMap).values();
			}
			for (HandResult result : found) {

				// Buckets with no hands are left out of the output.
				if (results.contains(result) == false && result.getNbHands() > 0) {
					results.add(result);
					result.setHeroData(isHero);
				}
			}
			results.add(0, resultGlobal);

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		// This also runs after an exception. The session count is the number of distinct
		// tournaments, and the id map is emptied afterward.
		for (HandResult result : results) {
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}

		return results;
	}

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
	private static final String DATE_MINUTE_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'%d/%m-%H:%i')";
	private static final String DATE_HOUR_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'%d/%m-%kh')";
	private static final String DATE_DAY_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'%d/%m/%y')";
	private static final String DATE_WEEK_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'S%v-%y')";
	private static final String DATE_MONTH_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'%m/%y')";
	private static final String DATE_YEAR_FORMAT_HANDS = "DATE_FORMAT(hands.start_date,'%Y')";
	public static final String VS_HERO_EV = "NET_VSHERO_EV";
	public static final String LINE_EV = "NET_LINE_EV";

}
