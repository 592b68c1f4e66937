package com.selnolin.x3.server.hand;
import com.selnolin.gui.component.common.SimpleHandEvolutionTooltip;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.ButtonPosition;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.SimplePokerHand;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables {

	private Hashtable<Integer, String> tournamentNames = new Hashtable<Integer, String>();

	/**
	 * Returns the global totals at index 0, then one entry per period in the order the periods
	 * first appear in the rows, not sorted. The passed connection is closed here.
	 */
	private TotalList<HandResult> getResultsByPeriod(Connection conn,
			PreparedStatement pstmt, FilterNode node, int repartitionType, int playerId, boolean lineEv) {
		// Amounts are in money for module 2 when cash display is on, and in chips for module 1
		// when MTT chips are on. Otherwise they are in big blinds.
		boolean cash = (node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney())
				|| (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips());
		HandResult resultGlobal = new HandResult(node.getModule(), 0, "", repartitionType, null);
		Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer, HandResult>();
		TotalList<HandResult> results = new TotalList<HandResult>();
		ResultSet res = null;
		try {
			// RESULT and SHOWDOWN are grouped on so each row has a single outcome and showdown
			// flag. That lets a whole row count as a win or a loss, and as showdown or
			// non-showdown.
			String groupBySQL = " GROUP BY ACTION_PREFLOP_1,ACTION_PREFLOP_2, RESULT, SHOWDOWN, TOURNAMENT_ID ";
			String groupByText = null;
			// The loop reads period columns by labels built from this same string, so the select,
			// group by and getInt labels must all use this one value.
			String date = SelnolinApplication.getParametersService().getDayStartColumn("START_DATE");
			// -3 is month, -2 is week, -1 is day, and any other value is year.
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
					// Column labels are the expressions themselves, and the loop reads them back
					// by that exact text. Any change to an expression here must also be made to
					// its getFloat label. Amounts are BB counts times the larger of big blind and
					// ante, times CONVERSION.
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
			// The loop reads NET_VSHERO_EV and NET_LINE_EV from every row, so the select must
			// contain columns with those labels.
			selectSQL = withVsHeroEv(selectSQL, playerId);
			selectSQL = withLineEv(selectSQL, lineEv);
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
				// Showdown rows feed the showdown totals. All other rows feed
				// won-without-showdown.
				if (showdown > 0) {
					bbsd = bb;
					currentHandsSD = currentHands;
				} else {
					bbwsd = bb;
				}
				// Period keys are integers that sort in date order. Month 3 of year Y gives
				// Y*100+3, and week 5 gives Y*100+5. Day 14 of that month gives (Y*100+3)*100+14,
				// and a year is the bare year. Weeks and months share one key shape, so keys from
				// different repartition types must not be mixed.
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
				// The map acts as a set of tournament ids, and its size becomes the session count
				// below.
				currentResults.getTournamentIds().put(tournamentId, tournamentId);
				// Every result not listed in isWinningResult counts as a loss.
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
			// Errors are logged and not rethrown, so the totals gathered so far are still
			// returned.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		// The global entry is added even when the query failed, so index 0 always exists.
		results.add(0, resultGlobal);
		for (HandResult result:results) {
			// The id map is cleared after counting, so a second pass here would set 0 sessions.
			result.setSessions(result.getTournamentIds().size());
			result.getTournamentIds().clear();
		}
		return results;
	}

	/**
	 * A hand is a win when the pot was collected or won at showdown on any street.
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
	 * Looks the hand up by row ID, not by HAND_ID. Any session type other than 1 uses the type 2
	 * tables, and session names always come from the H table.
	 */
	public void updateSimpleHandEvolutionTooltip(boolean hero, int sessionType, int handId, SimpleHandEvolutionTooltip summary) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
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
				// A cache hit skips the second query.
				if (tournamentNames.containsKey(tournamentId)) {
					summary.setSessionName(tournamentNames.get(tournamentId));
				} else {
					// The first statement is closed before its variables are reused, so finally
					// only closes the second.
					pstmt.close();
					res.close();
					pstmt = conn.prepareStatement("SELECT NAME FROM " + tableSessionName + " WHERE ID_T=?");
					pstmt.setInt(1, tournamentId);
					res = pstmt.executeQuery();
					if (res.next()) {
						String name = res.getString("NAME");
						summary.setSessionName(name);
						// A name is cached only when found, so a missing name is queried again on
						// the next call.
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
	 * Returns 0 when the application is not yet initialised or the query fails.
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
	 * The summary is marked inited even when the hand is missing or the query fails.
	 */
	public SimplePokerHand getSimpleHandSummary(int handId, int playerId, int sessionType, boolean hero) {
		SimplePokerHand summary = new SimplePokerHand();
		summary.setInited(true);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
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
			if (res.next()) {
				readSummary(res, summary, sessionType, hero, tableSessionName, conn);
				if (summary.isShowDown()) {
					readShowdownPlayers(conn, summary, sessionType, handId, playerId);
				}
			} else {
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
	 * Searches both hero and opponent tables for other players who reached showdown.
	 */
	private void readShowdownPlayers(Connection conn, SimplePokerHand summary, int sessionType, int handId, int playerId) throws Exception {
		List<SimplePokerHand.ShowdownPlayer> players = new ArrayList<SimplePokerHand.ShowdownPlayer>();
		String kind = sessionType == 1 ? "1" : "2";
		for (String table : new String[]{"hands_summaries_V2_H" + kind, "hands_summaries_V2_O" + kind}) {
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
				players.add(new SimplePokerHand.ShowdownPlayer(id, SelnolinApplication.getPlayerService().getPlayer(id).getPseudo(), res.getInt(2), cards, res.getFloat(5)));
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		// Sorted by BB won, highest first.
		Collections.sort(players, new Comparator<SimplePokerHand.ShowdownPlayer>() {

			@Override
			public int compare(SimplePokerHand.ShowdownPlayer p1, SimplePokerHand.ShowdownPlayer p2) {
				return Float.compare(p2.getBbWon(), p1.getBbWon());
			}
		});
		summary.setShowdownPlayers(players);
	}

	/**
	 * Returns the hands source first and the session table second. For session type 2 the first
	 * entry is a FROM fragment with joins, not a bare table name.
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
		if (sessionType == 2) {
			// LEFT joins keep hands that have no bonus or rake row.
			tableName += " LEFT JOIN hand_bonuses ON " + tableName + ".HAND_ID = hand_bonuses.HAND_ID_B LEFT JOIN hand_rakes ON " + tableName + ".HAND_ID = hand_rakes.HAND_ID_R";
		}
		return new String[] {tableName, tableSessionName};
	}

}
