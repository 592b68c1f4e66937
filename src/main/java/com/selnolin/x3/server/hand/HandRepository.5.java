package com.selnolin.x3.server.hand;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.server.common.PseudoAlias;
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

public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables{
	
	/**
	 * Sums one player's hands per player id into a list whose first entry is the total over all
	 * rows. Grouping is by showdown, player, result and tournament, so every row is a slice of
	 * hands that all share one showdown state and one result.
	 */
	private TotalList<HandResult> getResultsByPlayer(final Connection conn, PreparedStatement pstmt, FilterNode node, int playerId, boolean lineEv) {
		// In cash mode amounts are scaled to chips by the larger of big blind and ante, and for
		// module 2 also by CONVERSION. Example: BB_WON 2.5, BIGBLIND 100, ANTE 10 and CONVERSION 1
		// give 250. With ANTE 200 the same row gives 500.
		boolean cash = (node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) ||
					   (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips());
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", 29, null);		
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer, HandResult>(); 	
		ResultSet res = null;
		try {
			// TOURNAMENT_ID is in the grouping so each distinct tournament appears as its own row.
			// The session count at the end relies on this.
			String groupBySQL = " GROUP BY SHOWDOWN, PLAYER_ID, RESULT, TOURNAMENT_ID ";
			String selectSQL;
			if (cash) {
				if (node.getModule() == 2) {
					// The loop below reads these columns by their exact expression text. Any edit
					// to an expression must also be made to the matching getFloat label.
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
			// The loop reads NET_VSHERO_EV and NET_LINE_EV by label, so the finished select has to
			// expose both.
			selectSQL = withVsHeroEv(selectSQL, playerId);
			selectSQL = withLineEv(selectSQL, lineEv);
			// The playerId argument is used only to build this statement. Inside the loop it is
			// overwritten with the id from each row.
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
				// EVCHIPS is always rounded per row and never multiplied by CONVERSION, whatever
				// the mode.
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
				// A whole row counts either as showdown or as non-showdown, so each row adds its
				// hands and winnings to exactly one of the two buckets.
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				
				playerId = res.getInt("PLAYER_ID");
				
				// Wins and losses are counted in hands, not in groups. A row of 7 hands with a
				// winning result adds 7 to the win count.
				win = isWinningResult(HandFinalResult.get(res.getInt("RESULT")));
				
				if (resultsInMemory.containsKey(playerId)) {
					currentResults = resultsInMemory.get(playerId);
				} else {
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
				// The map is used as a set of tournament ids, so repeated rows for the same
				// tournament count once.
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
			// On any failure the error is logged and whatever was summed so far is still returned.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// This closes the connection the caller passed in, so the caller must not reuse it.
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		TotalList<HandResult> results = new TotalList<HandResult>();
		for (HandResult result : resultsInMemory.values()) {
			// Entries with zero hands are dropped. The total is added anyway, even when the query
			// returned no rows.
			if (!results.contains(result) && result.getNbHands() > 0) {
				results.add(result);
			}
		}
		// The global total always comes first
		results.add(0, resultGlobal);
		// Sessions are the number of distinct tournaments. The id map is cleared afterwards, so
		// calling setSessions again would yield 0.
		for (HandResult result : results) {
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}
		return results;
	}
	/**
	 * Same summing as getResultsByPlayer, but rows are grouped under the alias that contains each
	 * player.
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
			
			// Alias order matters: in the lookup below the last alias holding a player wins, so
			// aliases from getAliases(false) override those from getAliases(true).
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
				// The break leaves only the inner loop. Later aliases are still checked and can
				// replace an earlier match.
				for (PseudoAlias a : aliases) {
					for (SimplePokerPlayer player : a.getPlayers()) {
						if (player.getId() == playerId) {
							alias = a;
							break;
						}
					}
				}
				
				// Every unaliased player shares the id-0 entry. The total also uses id 0 but is
				// never stored in this map, so the two stay separate.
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
}
