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
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

public class HandRepository  implements StatisticVariables, MysqlVariables, ResultsVariables, FilterVariables{

  /**
   * Counts the tournaments of the filtered hands, with the hand-level criteria removed
   * from the filter. With a "max hands" filter only tournaments whose last hand is not
   * older than the first hand of that sample are counted.
   *
   * @return -1 when no hand-level criterion is set or on error, otherwise the number of games
   */
  public int getConventionalGames(FilterNode node, int playerId, boolean live){
    // Work on a copy so that removing the hand criteria below leaves the caller's node unchanged.
    FilterNode tmpNode = new FilterNode(node);
    boolean isHandCriteria = false;
    for (String key: HAND_CRITERIA){
      Object val = tmpNode.getFilters().remove(key);
      // A criterion counts only when it is present and its value is not the string "false".
      if (val != null && !"false".equals(val)) isHandCriteria = true;
    }
    if (!isHandCriteria){
      return -1;
    }
    
    // Only module 2 and module 1 can convert, each under its own live or non-live setting. Any
    // other module never converts.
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
      // With no max-hands filter this stays 0, so every tournament passes the inclusive test
      // below.
      long firstCoveredDate = 0;
      if (node.getNbHandsMax() > 0){
        // The sample query uses a fresh copy of the full node, with hand criteria and max hands
        // kept, so FIRST_HAND is the earliest hand of the limited sample.
        pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, "select sql_no_cache MIN(START_DATE) AS FIRST_HAND", "" , new FilterNode(node), getCurrentSession(), "", "", playerId,conversion, live, "getConventionalGames sample");
        res = pstmt.executeQuery();
        if (res.next() && res.getTimestamp("FIRST_HAND") != null){
          firstCoveredDate = res.getTimestamp("FIRST_HAND").getTime();
        }
        // Close the sample query here so that the finally block only has to close the second
        // statement and result set.
        DbUtils.closeQuietly(res);
        DbUtils.closeQuietly(pstmt);
        // Dropping max hands lets the grouped query span all hands; firstCoveredDate does the cut
        // instead. For example, if the sample starts at time T, a tournament whose last hand is
        // before T is not counted.
        tmpNode.getFilters().remove("hand_max_hands");
      }
      pstmt = FilterRepository.getFilterRepository().makePSTMTForHandsSummaries(conn, "select sql_no_cache TOURNAMENT_ID, MAX(START_DATE) AS LAST_HAND" , " GROUP BY TOURNAMENT_ID" , tmpNode, getCurrentSession(), "", "", playerId, conversion, live, "getConventionalGames");
      res = pstmt.executeQuery();
      while (res.next()){
        if (res.getTimestamp("LAST_HAND").getTime() >= firstCoveredDate){
          nbGames++;
        }
      }
    }catch (Exception e){
      SelnolinUtils.error(e.getMessage(), e);
      // Errors return -1, the same value as "no hand criterion", so callers cannot tell the two
      // apart.
      return -1;
    }finally{
      DbUtils.closeQuietly(conn, pstmt, res);
    }
    
    
    return nbGames;
  }
  
  private TotalList<HandResult> getResultsByAction(Connection conn, PreparedStatement pstmt, FilterNode node, int repartitionType, final int playerId, boolean lineEv){
    final boolean conversion = ((node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) ||
                          (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips()));
    final boolean isHero = (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId));
    
    
    final HandResult resultGlobal = new HandResult(node.getModule(),0,"",repartitionType, null);
    resultGlobal.setHeroData(isHero);
    final Hashtable<Integer, HandResult> resultsInMemory = new Hashtable<Integer,HandResult>();
    
    ResultSet res = null;
    try{
      // Each row covers one showdown flag, one RESULT and one tournament. This lets a whole row be
      // booked as showdown or non-showdown, and as win or loss.
      String groupBySQL = " GROUP BY SHOWDOWN, RESULT, TOURNAMENT_ID ";
      
      String selectSQL = null;
      if (conversion){
        // The rows below are read by column label, and the labels are these exact expression
        // texts, so any change to a SUM expression must also change the matching getFloat label.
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
      // 8, 10 and 12 select preflop, flop and turn. Any other value means river.
      switch (repartitionType){
        case 8: step = PokerVariables.Step.PREFLOP; break;
        case 10: step = PokerVariables.Step.FLOP; break;
        case 12: step = PokerVariables.Step.TURN; break;
        default: step = PokerVariables.Step.RIVER; break;
      }
      
      
      for (Statistic stat: StatisticUtils.getAllStatistics()){
        // A selected statistic is included even when it belongs to another step.
        if (stat.getStep() == step || stat.getId() == node.getFilterInt("statistic")){
          stats.add(stat);
        }  
      }
      
      // The empty_* statistics are added only when no statistic is selected. Preflop has none.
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
        // Each thread opens its own connection in initHandResultByAction and stores its result
        // under the stat id in a Hashtable, which is synchronized. A stat id seen twice keeps only
        // the last result.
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
        List<Thread> currents = new ArrayList<Thread>();
        // Each batch is joined before the next one starts, so at most 9 queries run at once. For
        // example, 20 stats run as batches of 9, 9 and 2.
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
      
      // When a statistic is selected, the global totals are copied from that statistic's own
      // result and no global query runs. Only the first matching result is used.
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
        // The rows below read NET_VSHERO_EV and NET_LINE_EV by label, so these two calls must add
        // those columns.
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
          
          // A row's bb goes wholly to showdown or to non-showdown, so bbsd plus bbwsd always
          // equals bb.
          if (showdown > 0){
            bbsd = bb;
            currentHandsSD = currentHands;
          }else{
            bbwsd = bb;
          }
          // Hands are counted as wins or losses a whole row at a time, since each row holds a
          // single RESULT.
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
          // Tournament ids are map keys, so a tournament is counted once no matter how many rows
          // it has. The number of keys gives the sessions.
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
    for (HandResult result: resultsInMemory.values()){
      // Results with zero hands are left out. The global result is still put at index 0 even when
      // it is empty.
      if (!results.contains(result) && result.getNbHands() > 0){
        results.add(result);
      }
    }
    results.add(0, resultGlobal);
    
    for (HandResult result: results){
      // When a statistic is selected, the global sessions were already set from the matching
      // result. Its own tournament map is empty, so recounting it would reset the value to 0.
      if (result != resultGlobal || node.getFilterInt("statistic") <= 0){
        result.setSessions(result.getTournamentIds().size());
      }
      // The ids are no longer needed once sessions are counted.
      result.getTournamentIds().clear();
    }
    
    return results;
  }
  
  /**
   * Returns an empty result if there is no data.
   */
  public HandResult initHandResultByAction(Statistic stat, FilterNode node, int repartitionType, int playerId, boolean lineEv){
    final boolean conversion = ((node.getModule() == 2 && SelnolinApplication.getParametersService().isHandCashMoney()) ||
        (node.getModule() == 1 && SelnolinApplication.getParametersService().isHandMttChips()));
    
    boolean isHero = (playerId == 0 || SelnolinApplication.getParametersService().getAllMyPseudos().contains(playerId));
    // The stat id is the result's index, which the selected-statistic lookup matches against.
    final HandResult currentResult = new HandResult(node.getModule(),stat.getId(),"",repartitionType, null);
    currentResult.setHeroData(isHero);


    Connection conn = null;
    ResultSet res = null;
    PreparedStatement pstmt = null;
    try{
      // The connection name carries the statistic name, so each thread's connection can be told
      // apart.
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

      
      final FilterNode statNode = new FilterNode(node);
      // The stat id goes on a copy as statistic_secundary, so the node shared by all threads is
      // never changed.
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
    return currentResult;
  }
}
