package com.selnolin.x3.server.hand;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Builds the hand result summaries, either bucketed by percentage or by a game value such as prize
 * pool, each with an overall total row.
 */
public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables {

	/**
	 * Returns the overall total at index 0, followed by one result for each percentage group that
	 * has hands. The connection is closed on return.
	 */
	private TotalList<HandResult> getResultsByPercentage(Connection conn, PreparedStatement pstmt, FilterNode node,
			int playerId, boolean lineEv) {
		// Cash units apply only to module 2 when cash money is enabled, or to module 1 when MTT
		// chips are enabled; every other module reports big blinds.
		boolean cash=node.getModule()==2&&SelnolinApplication.getParametersService().isHandCashMoney()||node.getModule()==1&&SelnolinApplication.getParametersService().isHandMttChips();
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", 33, null);
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<>();
		ResultSet res = null;
		try {
			// Grouping by TOURNAMENT_ID keeps tournaments apart, so distinct ids can be counted as
			// sessions afterwards.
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
			// Both wrappers must run before the statement is built so the extra EV columns are
			// part of the query.
			selectSQL=withVsHeroEv(selectSQL, playerId);
			selectSQL=withLineEv(selectSQL, lineEv);
			pstmt = FilterRepository.getFilterRepository()
					.makePSTMTForHandsSummaries(conn, selectSQL, groupBySQL, node, getCurrentSession(), "", "",
					playerId,cash, false,"getResultsByPercentage");
			// percentage groups: -1, 0, then 1-10, 11-20, ... 91-100
			List<int[]> values = new ArrayList<>();
			// Group ids come from the list index plus one: -1 goes to 1, 0 to 2, 1..10 to 3, and
			// 91..100 to 12.
			values.add(new int[] { -1 });
			values.add(new int[] { 0 });
			for (int k = 0; k < 10; k++) {
				int[] v = new int[10];
				for (int j = 0; j < 10; j++) {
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
				// These two columns are not in the base select, so withVsHeroEv and withLineEv
				// must add them; otherwise the read fails and the loop stops.
				float bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
				float bbLineEv = res.getFloat("NET_LINE_EV");
				float bbrake = 0;
				float evChips = 0;
				float totalRake = res.getFloat("RAKE_TOTAL");
				if (cash && node.getModule()==2) {
					// Columns are read by label, so each label must match its select expression
					// character for character; editing the SQL text without editing these reads
					// breaks the lookup.
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbev = res.getFloat("SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbvsHero = res.getFloat("SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
					bbrake = res.getFloat("SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)");
				} else if (cash) {
					bb = res.getFloat("SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))");
					// In the chips case the EV sum is selected with ROUND, so it is read with
					// ROUND as well.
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
				// A row goes wholly to showdown or wholly to non-showdown, so SD and non-SD big
				// blinds together equal the total.
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				int percentage = SelnolinUtils.get0Float(res.getFloat("ROUND(PERCENTAGE)"));
				boolean win = isWinningResult(StatisticVariables.HandFinalResult.get(res.getInt("RESULT")));
				int percentageGroupId = 0;
				// A percentage outside -1..100 matches no group and keeps id 0.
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
				// The id map acts as a set; its size becomes the session count.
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
			// A failure is only logged; whatever was summed before it is still returned.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// This closes the connection that was passed in along with the statement and result
			// set, so the caller cannot reuse it.
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		TotalList<HandResult> results = new TotalList<>();
		for (HandResult result : resultsInMemory.values()) {
			// Groups with no hands are left out.
			if (!results.contains(result) && result.getNbHands() > 0)
				results.add(result);
		}
		// The overall total always comes first, even when no rows were read.
		results.add(0, resultGlobal);
		for (HandResult result : results) {
			// The session count is fixed here, and the id maps are cleared once they are no longer
			// needed.
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}
		return results;
	}

	/**
	 * valueSQL is inserted into the select as GAME_VALUE, and each distinct value becomes its own
	 * bucket. The overall total is at index 0 and the connection is closed on return.
	 */
	private TotalList<HandResult> getResultsByPrizepool(Connection conn, PreparedStatement pstmt, FilterNode node,
			int playerId, int repartitionType, String valueSQL, boolean lineEv) {
		// Here cash units apply only to module 1 with MTT chips enabled.
		boolean cash=node.getModule()==1&&SelnolinApplication.getParametersService().isHandMttChips();
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", repartitionType, null);
		// Buckets are keyed by the exact float value, so values that differ only slightly form
		// separate groups.
		Hashtable<Float, HandResult> resultsInMemory = new Hashtable<>();
		ResultSet res = null;
		try {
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
				// GAME_VALUE is the alias given to valueSQL in the select.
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
		// As with percentages, only buckets with hands are kept.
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
}
