package com.selnolin.x3.server.hand;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.ButtonPosition;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

public class HandRepository implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables {

	private Hashtable<Integer, String> tournamentNames=new Hashtable<Integer, String>();

	/**
	 * Builds the shared select for one summary table. The caller appends the WHERE clause.
	 */
	private String summarySelect(int sessionType, String tableName) {
		//partie commune
		String selectSQL="select sql_no_cache ID,HAND_ID, NOTES, BOOKMARK, CATEGORY, "+
			(sessionType==2?"COALESCE(hand_bonuses.BONUS, 0) AS BONUS, hand_rakes.TOTAL_RAKE,":"")+
			" TOURNAMENT_ID, PLAYER_ID, VILAIN_ID, SITE_ID, VARIANT, NBPLAYERS, RESULT, RAKE, HOLECARD1, HOLECARD2, VILAIN_HOLECARD1, VILAIN_HOLECARD2, BOARD1, BOARD2, BOARD3, BOARD4, BOARD5, POT_SIZE, BB_START, BB_WON, BB_WON_EV,BB_WON_HERO,";
		
		selectSQL+="ACTION_PREFLOP_1,ACTION_PREFLOP_2, ACTION_FLOP_1, ACTION_FLOP_2, ACTION_TURN_1, ACTION_TURN_2, ACTION_RIVER_1, ACTION_RIVER_2, AMOUNT_PREFLOP_1, AMOUNT_PREFLOP_2, AMOUNT_PREFLOP_3, AMOUNT_FLOP_1, AMOUNT_FLOP_2, AMOUNT_FLOP_3, AMOUNT_TURN_1, AMOUNT_TURN_2, AMOUNT_TURN_3, AMOUNT_RIVER_1, AMOUNT_RIVER_2, AMOUNT_RIVER_3, CURRENCY, START_DATE, SMALLBLIND, BIGBLIND, ANTE, PERCENTAGE, SHOWDOWN";
			
		// tableName may carry more than a bare table after its first space. Only the first word is
		// used to qualify columns.
		selectSQL+=", "+ButtonPosition.sql(tableName.split(" ")[0]+".")+" AS POSITION";			
			
		// LEVEL_L is only selected for sessionType 1, and readSummary only reads it then. Both
		// checks must change together.
		if (sessionType==1)
			selectSQL+=", (SELECT LEVEL_L FROM hand_levels WHERE HAND_ID_L="+tableName+".HAND_ID AND HAND_NUM_L="+tableName+".HAND_NUM) AS LEVEL_L";
		
		//EV avancee
		String table=tableName.split(" ")[0];
		selectSQL+=", (SELECT BB_WON_LINE_EV FROM hand_line_ev WHERE HAND_ID_LE="+table+".HAND_ID AND HAND_NUM_LE="+table+".HAND_NUM AND SEAT_LE="+table+".SEAT) AS BB_WON_LINE_EV";
		if (table.endsWith("_O1")||table.endsWith("_O2"))
			selectSQL+=", (SELECT BB_WON_HERO_EV FROM hand_vs_hero_ev WHERE HAND_ID_V="+table+".HAND_ID AND HAND_NUM_V="+table+".HAND_NUM AND SEAT_V="+table+".SEAT) AS BB_WON_HERO_EV";

		selectSQL+=" FROM "+tableName;
		return selectSQL;
	}

	/**
	 * Fills summary from the current row of res. On a tournament-name cache miss it runs a second
	 * query on conn, so conn must stay open while rows are read.
	 */
	private void readSummary(ResultSet res, SimplePokerHand summary, int sessionType, boolean hero, String tableSessionName, Connection conn) throws Exception {
					
		summary.setHeroData(hero);
		summary.setUniqueId(res.getLong("ID"));
		summary.setId(res.getInt("HAND_ID"));
		summary.setRoomType(RoomVariables.RoomType.get(res.getInt("SITE_ID")));
		summary.setBookmark(res.getBoolean("BOOKMARK"));
		summary.setCategory(res.getInt("CATEGORY"));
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
		float lineEv=res.getFloat("BB_WON_LINE_EV");
		// A hand with no hand_line_ev row makes the subquery NULL, which getFloat reads as 0.
		// Falling back to BB_WON keeps a missing row from looking like a zero result.
		summary.setBbWonLineEv(res.wasNull() ? summary.getBbWon() : lineEv);
		summary.setBbWonVsHero(res.getFloat("BB_WON_HERO"));
		if (!hero) {
			// BB_WON_HERO_EV is only selected when the table name ends in _O1 or _O2, so this read
			// relies on non-hero calls using those tables.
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
		// Values below 100 are single card codes. Otherwise each column packs two cards as
		// first*100+second, so 1234 yields cards 12 and 34, and the player gets four cards.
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
		summary.setPlayerCard1(cardNum1);
		summary.setPlayerCard2(cardNum2);
		summary.setPlayerCards(playerCards);

		summary.setVilainId(res.getInt("VILAIN_ID"));
		PokerPlayer vilain=SelnolinApplication.getPlayerService().getPlayer(summary.getVilainId());
		summary.setVilainPseudo(vilain.getPseudo());
		summary.setVilainCategory(vilain.getManualCategory());

		List<PokerCard> vilainCards=new ArrayList<PokerCard>();
		int vilainNum1=res.getInt("VILAIN_HOLECARD1");
		int vilainNum2=res.getInt("VILAIN_HOLECARD2");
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

		// The name cache lives as long as this instance. An ID with no NAME row is not cached, so
		// it is queried again each time and its session name stays unset.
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
	 * Returns summaries keyed by hand ID and player ID. An empty input returns an empty map
	 * without opening a connection.
	 */
	public Map<String, SimplePokerHand> getSimpleHandSummaries(List<SimplePokerHand> hands, int sessionType, boolean hero) {
				
		Map<String, SimplePokerHand> summaries=new HashMap<String, SimplePokerHand>();							
		// This return also keeps an empty "IN ()" list, which is invalid SQL, out of the query.
		if (hands.isEmpty())
			return summaries;
		
		Connection conn= null;
		PreparedStatement pstmt= null;			
		ResultSet res= null;
		
		try {						
			
			// tables[0] is the FROM target of the select, and tables[1] is the table holding
			// session names.
			String[] tables=summaryTables(sessionType, hero);
						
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
				// One hand can return a row per player, so the key is "handId_playerId", for
				// example "512_7". A repeated pair overwrites the earlier entry.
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

	public void bookmarkHand(SimplePokerHand hand) {
		Connection conn= null;
		PreparedStatement pstmt= null;
		try {						
			conn=SelnolinApplication.getDataRepository().getConnection("SelnolinApplication.getSessionsService().updateTournament");			
			// The bookmark is written to both the H and O tables of the session type. Without a
			// transaction, a failure on the second update leaves the first in place.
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
	 * Each result is {HAND_ID, sessionType}. An empty list means no match, and null means the
	 * lookup failed.
	 */
	public List<int[]> findHandsByNum(long handNum, int siteId, int playerId) {
		List<int[]> found=new ArrayList<int[]>();
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet res=null;
		
		try {
			conn=SelnolinApplication.getDataRepository().getConnection("findHandsByNum");
			// Session types 1 and 2 are each searched in their hero table. The same hand number
			// can match in both.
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
			
			// Filtering by player only happens when the match is ambiguous and a player is given.
			// If no match contains the player, the unfiltered list is kept.
			if (found.size()>1 && playerId>0) {
				List<int[]> withPlayer=new ArrayList<int[]>();
				for (int[] hand : found) {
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
				if (!withPlayer.isEmpty())
					found=withPlayer;
			}
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			found=null;
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return found;
	}
	
	public void deleteHand(SimplePokerHand hand, boolean update) {
		// The tournament ID is read before the deletes so the session can be recomputed
		// afterwards.
		int tid=hand.getTournamentId();
		Connection conn= null;
		PreparedStatement pstmt= null;
		try {						
			conn=SelnolinApplication.getDataRepository().getConnection("SelnolinApplication.getSessionsService().updateTournament");						
			// Each table is cleared with its own statement and no transaction. An exception stops
			// the remaining deletes, and earlier ones stay applied.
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
}
