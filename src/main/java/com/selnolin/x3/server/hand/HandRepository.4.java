package com.selnolin.x3.server.hand;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import org.apache.commons.dbutils.DbUtils;

/**
 * Builds per-starting-hand result lists from grouped hand summaries. Each list puts a global total
 * at index 0, followed by one entry per key that has at least one hand.
 */
public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables
{
	/**
	 * Sums one HandResult per starting-hand group. This method closes conn, pstmt and its result
	 * set before returning, so callers must not reuse the connection afterwards.
	 */
	private TotalList<HandResult> getResultsByGroupStartingHands(Connection conn, PreparedStatement pstmt, FilterNode node, int playerId, boolean lineEv)
	{
		// Amounts are scaled by the larger of big blind and ante only when this flag is set.
		// CONVERSION and the real rake total are applied only for module 2.
		boolean cash = ((node.getModule() == 2) && SelnolinApplication.getParametersService().isHandCashMoney()) || ((node.getModule() == 1) && SelnolinApplication.getParametersService().isHandMttChips()); 
		// A playerId of 0 is treated as hero data, the same as any of the configured own pseudos.
		boolean isHero = (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId));
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", 4, null);
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer, HandResult>();
		ResultSet res = null;
		try {
			String groupSelect = StartingHandGroups.getSqlSelect();
			String groupColumn = StartingHandGroups.getSqlColumn(groupSelect);
			String selectSQL;
			if (cash) {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION), SUM(IF(RAKE>0, TOTAL_RAKE * IF(BIGBLIND>ANTE, BIGBLIND, ANTE) * CONVERSION, 0)) AS RAKE_TOTAL, SHOWDOWN, RESULT, " + groupSelect + ", VARIANT";
				} else {
					// BB_WON_EV is rounded here, unlike in the module 2 select, and the read at
					// line 74 uses that rounded label.
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))), SUM(RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT, " + groupSelect + ", VARIANT";
				}
			} else {
				if (node.getModule() == 2) {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), SUM(if(RAKE>0,TOTAL_RAKE,0)) AS RAKE_TOTAL, SHOWDOWN, RESULT, " + groupSelect + ", VARIANT";
				} else {
					selectSQL = "select sql_no_cache COUNT(HAND_ID), SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))) AS EVCHIPS, TOURNAMENT_ID, SUM(BB_WON), SUM(BB_WON_EV), SUM(RAKE), SUM(BB_WON_HERO), 0 AS RAKE_TOTAL, SHOWDOWN, RESULT, " + groupSelect + ", VARIANT";
				}
			}
			// RESULT and TOURNAMENT_ID are grouping keys. That lets each row be counted wholly as
			// a win or a loss, and lets sessions be counted per tournament.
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
				// These two labels are not in the base selects above. The query produced by lines
				// 51-52 must supply them or the read throws.
				float bbvsHeroEv = res.getFloat("NET_VSHERO_EV");
				float bbLineEv = res.getFloat("NET_LINE_EV");
				float bbrake = 0.0f;
				float evChips = 0.0f;
				float totalRake = res.getFloat("RAKE_TOTAL");
				if (cash && (node.getModule() == 2)) {
					// Columns are read by their expression text. Each label must match the select
					// string character for character, or getFloat fails for every row.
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
				// A row is either all showdown or all non-showdown. For example, a showdown row
				// with 5 hands and 12.5 won adds 5 showdown hands, 12.5 to bb and bbsd, and 0 to
				// bbwsd.
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				// Every hand in the row gets the same outcome, because RESULT is a grouping key.
				boolean win = isWinningResult(HandFinalResult.get(res.getInt("RESULT")));
				PokerVariables.GameVariant variant = PokerVariables.GameVariant.get(res.getInt("VARIANT"));
				int filter;
				if (variant.getGameType() == PokerVariables.GameType.HOLDEM) {
					// Keys stay distinct from the offset non-holdem keys only while holdem group
					// values are below 100.
					filter = res.getInt(groupColumn);
				} else {
					// non-holdem groups are kept apart from holdem groups
					filter = 100 + res.getInt(groupColumn);
				}
	
				HandResult currentResults = null;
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
					// The map is used as a set of distinct tournament ids. It is only counted
					// afterwards.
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
			resultGlobal.setHeroData(isHero);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		
		TotalList<HandResult> results = new TotalList<HandResult>();
		for (HandResult result : resultsInMemory.values()) {
			// Groups with no hands are dropped.
			if (!results.contains(result) && result.getNbHands() > 0) {
				results.add(result);
			}		
		}

		// The global total is always first, even when the query returned no rows or failed.
		results.add(0, resultGlobal);
		
		for (HandResult result : results) {
			// Sessions are the number of distinct tournament ids. For example, rows from
			// tournaments 7, 7 and 9 give 2. The ids are then cleared so the returned results do
			// not keep them.
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}

		return results;

	}

	/**
	 * Sums one HandResult per individual starting hand, with the same connection ownership, error
	 * handling and list layout as the group variant.
	 */
	private TotalList<HandResult> getResultsByStartingHands(Connection conn, PreparedStatement pstmt, FilterNode node, int playerId, boolean lineEv)
	{
		boolean cash = ((node.getModule() == 2) && SelnolinApplication.getParametersService().isHandCashMoney()) || ((node.getModule() == 1) && SelnolinApplication.getParametersService().isHandMttChips()); 
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", 19, null);
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer, HandResult>();
		ResultSet res = null;
		try {
			// TOURNAMENT_ID and RESULT are grouping keys for the same reasons as in the group
			// variant. HOLECARDS_VALUE and GROUP_HOLECARDS together determine the entry key.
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
				// These labels must be supplied by the query built at lines 197-198.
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
				
				int cards = -1;
				PokerVariables.GameVariant variant = PokerVariables.GameVariant.get(res.getInt("VARIANT"));
				if (variant.getGameType() == PokerVariables.GameType.HOLDEM) {
					cards = res.getInt("HOLECARDS_VALUE");
					// Holdem hands in the unknown group all collapse onto the single UNKNOWN_HAND
					// key, whatever their card value.
					if (StartingHandGroups.isUnknownGroup(res.getInt("GROUP_HOLECARDS"))) {
						cards = StartingHandGroups.UNKNOWN_HAND;
					}
				} else {
					// non-holdem hands are keyed by their group, apart from holdem hand values
					cards = 1000 + res.getInt("GROUP_HOLECARDS");
				}
				// The whole row counts as one outcome because RESULT is a grouping key.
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

		// The global entry goes first even when no hand rows were read.
		results.add(0, resultGlobal);

		for (HandResult result : results) {
			// Sessions are the distinct tournament count per entry. The ids are cleared
			// afterwards.
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}

		return results;

	}

}
