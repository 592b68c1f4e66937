package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.i18n.I18NManager;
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
import java.util.List;

import javax.swing.JFrame;

import org.apache.commons.dbutils.DbUtils;

/**
 * Each method is a one-shot data migration, guarded by a key in the parameters service so it runs
 * once; the key is then recorded, on success only or on any outcome depending on the method.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

  /**
   * The key is recorded inside the try, so if any update fails the whole migration runs again on
   * the next start.
   */
  private void checkWinamaxShortTrackSpecialtyV2_1537() {
    if(!SelnolinApplication.getParametersService().updateExists("checkWinamaxShortTrackSpecialtyV2_1537")) {

      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " Short Track");
      SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

      int nbModifs = 0;
      int nbHero = 0;
      int nbOpponents = 0;

      Connection conn = null;
      PreparedStatement pstmtUpdate = null;

      // les tournois Winamax "Short Track" saisis en type normal passent en short stack

      try {
        conn = getConnection("checkWinamaxShortTrackSpecialtyV2_1537");

        // MODIFS_USER must be re-typed first: its subquery picks tournaments still typed NORMAL,
        // and once tournaments_v2_h2 is updated that subquery would match nothing.
        pstmtUpdate = conn.prepareStatement("UPDATE MODIFS_USER SET SPECIAL_TYPE=? WHERE SID="+ RoomVariables.RoomType.WINAMAX.getId() +" AND SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE.getId()+" AND TOURNAMENT_ID IN (SELECT TID FROM tournaments_v2_h2 WHERE (NAME LIKE '%SHORT TRACK%' OR TID_TEMP LIKE '%SHORT TRACK%') AND SITE_ID_T="+ RoomVariables.RoomType.WINAMAX.getId() +" AND SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE.getId()+")");
        pstmtUpdate.setInt(1, GameSpecialty.SHORT_STACK_CG_TYPE.getId());

        nbModifs = pstmtUpdate.executeUpdate();
        pstmtUpdate.close();

        pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h2 SET SPECIAL_TYPE=? WHERE (NAME LIKE '%SHORT TRACK%' OR TID_TEMP LIKE '%SHORT TRACK%') AND SITE_ID_T="+ RoomVariables.RoomType.WINAMAX.getId() +" AND SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE.getId());
        pstmtUpdate.setInt(1, GameSpecialty.SHORT_STACK_CG_TYPE.getId());

        nbHero = pstmtUpdate.executeUpdate();
        pstmtUpdate.close();

        pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o2 SET SPECIAL_TYPE=? WHERE (NAME LIKE '%SHORT TRACK%' OR TID_TEMP LIKE '%SHORT TRACK%') AND SITE_ID_T="+ RoomVariables.RoomType.WINAMAX.getId() +" AND SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE.getId());
        pstmtUpdate.setInt(1, GameSpecialty.SHORT_STACK_CG_TYPE.getId());

        nbOpponents = pstmtUpdate.executeUpdate();
        pstmtUpdate.close();

        SelnolinUtils.error("SHORT TRACK v2-1537 : " + nbHero + " session(s) hero, " + nbOpponents + " opponent row(s), " + nbModifs + " user modification(s) re-typed");

        SelnolinApplication.getParametersService().addUpdate("checkWinamaxShortTrackSpecialtyV2_1537", true);
      } catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      } finally {
        // The statement may already be closed, or null if the connection failed; both cases are
        // swallowed.
        try {pstmtUpdate.close(); } catch(Exception e){}
        try {conn.close(); } catch(Exception e){}
      }
    }
  }

  /**
   * The key carries a "_3" suffix, so installs that recorded an older key still run this pass.
   */
  private void checkWinamaxSpaceKOSpecialtyV2_1377() {
    if(!SelnolinApplication.getParametersService().updateExists("checkWinamaxSpaceKOSpecialtyV2_1377_3")) {

      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " Space KO");
      SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

      Connection conn = null;
      PreparedStatement pstmtUpdate = null;

      try {
        conn = getConnection("checkWinamaxMysteryKOSpecialtyV2_1286");

        pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE=? WHERE NAME LIKE '%space ko%' AND SITE_ID_T="+ RoomVariables.RoomType.WINAMAX.getId());
        pstmtUpdate.setInt(1, GameSpecialty.SPACE_KO_TYPE.getId());

        pstmtUpdate.executeUpdate();
        pstmtUpdate.close();

        pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE=? WHERE NAME LIKE '%space ko%' AND SITE_ID_T="+ RoomVariables.RoomType.WINAMAX.getId());
        pstmtUpdate.setInt(1, GameSpecialty.SPACE_KO_TYPE.getId());

        pstmtUpdate.executeUpdate();
        pstmtUpdate.close();

        // Recorded only when both updates succeed; otherwise the pass repeats on the next start.
        SelnolinApplication.getParametersService().addUpdate("checkWinamaxSpaceKOSpecialtyV2_1377_3", true);
      } catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      } finally {
        try {pstmtUpdate.close(); } catch(Exception e){}
        try {conn.close(); } catch(Exception e){}
      }
    }
  }

  private void winamaxBonusv2_1098() {
    // This first stage records its key even if the ALTER fails, because addUpdate sits outside the
    // try.
    if(!SelnolinApplication.getParametersService().updateExists("winamaxBonusv2_1098_v2_bis")) {

      Connection conn = null;
      PreparedStatement pstmt = null;
      try {

        conn = getConnection("winamaxBonusv2_1098_v2_bis");

        pstmt = conn.prepareStatement("ALTER TABLE hand_bonuses MODIFY COLUMN bonus INT NULL");
        pstmt.execute();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        DbUtils.closeQuietly(conn, pstmt, null);
      }

      SelnolinApplication.getParametersService().addUpdate("winamaxBonusv2_1098_v2_bis", true);
    }

    if(!SelnolinApplication.getParametersService().updateExists("winamaxBonusv2_1098_v2")) {

      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " - Bonus");
      SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
      // Closing is blocked while hands are migrated, and HIDE_ON_CLOSE is restored after the try,
      // so it comes back even when the migration fails.
      SelnolinWindow.getWindow().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      Connection conn = null;
      PreparedStatement pstmt = null;
      PreparedStatement pstmtInsert = null;
      ResultSet res = null;
      String selectSql = null;

      try {
        conn = getConnection("winamaxBonusv2_1098");

        String tables[] = {"h2", "o2"};

        for(String table:tables) {
          try{
            // The error is ignored so that a column already gone does not stop the migration.
            pstmt = conn.prepareStatement("ALTER TABLE hands_summaries_v2_"+table+" DROP COLUMN BONUS");
            pstmt.execute();
          }catch (Exception e) {
          }finally {
            pstmt.close();
          }
        }

        try{
          // Dropping and recreating the table makes a rerun start from an empty hand_bonuses;
          // errors are ignored when the table is absent.
          pstmt = conn.prepareStatement("DROP TABLE `hand_bonuses`");
          pstmt.execute();
        }catch (Exception e) {
        }finally {
          pstmt.close();
        }
        try{
          pstmt = conn.prepareStatement("CREATE TABLE `hand_bonuses` (\r\n" +
              "  `hand_id_b` bigint(20) NOT NULL,\r\n"
              + "  `bonus` INT DEFAULT NULL,\r\n" +
              "  PRIMARY KEY (`hand_id_b`)\r\n" +
              ") ENGINE=MyISAM DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci;");
          pstmt.execute();
        }catch (Exception e) {
        }finally {
          pstmt.close();
        }

        selectSql = "SELECT count(HAND_ID) FROM hands_summaries_v2_h2 as hh, tournaments_v2_h2 as ts WHERE hh.TOURNAMENT_ID=ts.ID_T and hh.PLAYER_ID =ts.PLAYER_ID_T and hh.START_DATE>'2021-04-15' and hh.SITE_ID="+RoomVariables.RoomType.WINAMAX.getId()+" and ts.SPECIAL_TYPE="+GameSpecialty.FAST_FOLD_CG_TYPE;
        pstmt = conn.prepareStatement(selectSql);
        res = pstmt.executeQuery();
        // A COUNT query always yields one row, so next() is not checked.
        res.next();
        int total = res.getInt(1);
        System.err.println("total:"+total);

        // Progress is a percentage: nb*step/total with nb=250 and total=1000 gives 25. The
        // multiplication comes first so integer division does not floor it to 0.
        int step = 100;

        if(total > 0) {
          pstmtInsert = conn.prepareStatement("INSERT INTO HAND_BONUSES (HAND_ID_B, BONUS) VALUES (?,?)");

          //pour chaque main dans nos tables
          selectSql = "SELECT sql_no_cache hh.HAND_ID FROM hands_summaries_v2_h2 as hh, tournaments_v2_h2 as ts WHERE hh.TOURNAMENT_ID=ts.ID_T and hh.PLAYER_ID =ts.PLAYER_ID_T and hh.START_DATE>'2021-04-15' and hh.SITE_ID="+RoomVariables.RoomType.WINAMAX.getId()+" and ts.SPECIAL_TYPE="+GameSpecialty.FAST_FOLD_CG_TYPE;
          pstmt = conn.prepareStatement(selectSql);
          res = pstmt.executeQuery();
          int nb = 0, nbManaged = 0;
          List<Integer> handIds = new ArrayList<Integer>();
          while(res.next()) {
            int handId = res.getInt(1);

            // The join can return the same hand id more than once; only the first is processed, so
            // the primary key on hand_id_b is not inserted twice.
            if(handIds.contains(handId)) {
              SelnolinUtils.info("hand "+handId+" already migrated");
            }else {
              handIds.add(handId);

              PokerHand hand = SelnolinApplication.getGameService().getGameHand(handId, 2, true, conn);

              if(hand != null) {
                // The bonus is stored in whole big blinds, e.g. a hold-up of 300 with a big blind
                // of 100 gives 3.
                int holdup = Math.round(hand.getHoldUpAmount() / hand.getBigBlindOfHand());
                // Hands without a hold-up get no row, so a missing row means no bonus.
                if(hand.getHoldUpAmount() > 0) { // si y a un bonus
                  pstmtInsert.setInt(1, handId);
                  pstmtInsert.setInt(2, holdup);
                  pstmtInsert.execute();
                  nbManaged++;
                }
              }
            }

            nb++;
            // The splash text is refreshed only every 100 rows.
            if(nb % 100 == 0) {
              SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " - Bonus "+nb*step/total+"%");
            }
          }
          if(nbManaged % 100 > 0) {
          }


          SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " - Bonus "+nb*step/total+"%");
        }else {
          // With no matching hands the scan is skipped, which also avoids dividing by a total of
          // zero.
          SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " - Bonus 100%");
        }

        SelnolinApplication.getParametersService().addUpdate("winamaxBonusv2_1098_v2", true);

      } catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      } finally {
        DbUtils.closeQuietly(conn, pstmt, res);
      }

      SelnolinWindow.getWindow().setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    }

  }

  private void checkCouldntRaisev2_1423() {
    // The key is recorded after the try, so it is set even if some tables could not be created.
    if(!SelnolinApplication.getParametersService().updateExists("checkCouldntRaisev2_1423_bis")) {

      Connection conn = null;
      PreparedStatement pstmtUpdate = null;

      try {
        conn = getConnection("checkCouldntRaisev2_1423");

        String tables[] = {"h1", "h2", "o1", "o2"};
        // XXX est remplacé par le suffixe de chaque table
        String sql = "CREATE TABLE `hands_summaries_cr_XXX` (\r\n" +
            "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\r\n" +
            "  `hand_id` bigint(20) NOT NULL,\r\n" +
            "  `player_id_cr` bigint(20) NOT NULL,\r\n" +
            "  `pf1` tinyint(1) NOT NULL,\r\n" +
            "  `pf2` tinyint(1) NOT NULL,\r\n" +
            "  `f1` tinyint(1) NOT NULL,\r\n" +
            "  `f2` tinyint(1) NOT NULL,\r\n" +
            "  `t1` tinyint(1) NOT NULL,\r\n" +
            "  `t2` tinyint(1) NOT NULL,\r\n" +
            "  `r1` tinyint(1) NOT NULL,\r\n" +
            "  `r2` tinyint(1) NOT NULL,\r\n" +
            "  `pf1_c` SMALLINT DEFAULT NULL,\r\n" +
            "  `pf2_c` SMALLINT DEFAULT NULL,\r\n" +
            "  PRIMARY KEY (`id`),\r\n" +
            "  KEY `hands_summaries_cr_XXX_hand_id_IDX` (`hand_id`,`player_id_cr`,`pf1`,`pf2`,`f1`,`f2`,`t1`,`t2`,`r1`,`r2`,`pf1_c`,`pf2_c`) USING BTREE\r\n" +
            ") ENGINE=MyISAM AUTO_INCREMENT=0 DEFAULT CHARSET=latin1;";

        for(String table:tables) {
          try {
            // The drop fails when the table does not exist yet; that error is ignored so each
            // suffix is still processed.
            pstmtUpdate = conn.prepareStatement("DROP TABLE hands_summaries_cr_" + table);
            pstmtUpdate.execute();

          }catch (Exception e) {
          }finally {
            try{pstmtUpdate.close(); }catch(Exception e2) {}
          }
        }

        for(String table:tables) {
          try {
            // A failed creation is printed and the loop goes on to the next suffix.
            pstmtUpdate = conn.prepareStatement(sql.replace("XXX", table));
            pstmtUpdate.execute();

          }catch (Exception e) {
            e.printStackTrace();
          }finally {
            try{pstmtUpdate.close(); }catch(Exception e2) {}
          }
        }

      } catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      } finally {
        try {pstmtUpdate.close(); } catch(Exception e){}
        try {conn.close(); } catch(Exception e){}
      }

      SelnolinApplication.getParametersService().addUpdate("checkCouldntRaisev2_1423_bis", true);
    }
  }

}
