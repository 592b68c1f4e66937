package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

  /**
   * Fills the hand_infos table from the hand summaries, by ranges of HAND_ID,
   * resuming from the cursor kept in the UPDATES table. Once the filling went
   * through, the table is checked against the hero hands and repaired when it is
   * out of step : rows without a witness are removed and the hands missing a row
   * are recomputed.
   *
   * A repair interrupted leaves its mark, so the next start repairs again. The
   * number of hands sharing their HAND_ID with another one is kept after a repair,
   * as the table holds one row per HAND_ID.
   */
  private void checkHandInfosV2_1501() {
    // This only decides whether the done mark has to be added. The filling and the check run on
    // every start.
    boolean completed = SelnolinApplication.getParametersService().updateExists("checkHandInfosV2_1501");
    boolean repairPending = SelnolinApplication.getParametersService().updateExists("checkHandInfosV2_1501_repair");
    boolean skiped = false;
    boolean splashShown = false;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet res = null;
    try {
      SelnolinWindow.getWindow().splash.setSkipAllIgnored(true);

      conn = getConnection("checkHandInfosV2_1501");

      // the hero hands of both modules, and the highest HAND_ID among them
      int nbAllHeroHands = 0;
      long maxId = 0;
      for (int module = 1; module <= 2; module++) {
        pstmt = conn.prepareStatement("SELECT COUNT(*), MAX(HAND_ID) FROM hands_summaries_v2_h" + module);
        res = pstmt.executeQuery();
        if (res.next()) {
          nbAllHeroHands = nbAllHeroHands + res.getInt(1);
          // MAX on an empty table is NULL, which getLong reads as 0. With no hero hands, maxId
          // stays 0 and the filling is skipped.
          maxId = Math.max(maxId, res.getLong(2));
        }
        res.close();
        pstmt.close();
      }

      // up to which HAND_ID the range filling already went
      long lastId = 0;
      pstmt = conn.prepareStatement("SELECT VALUE FROM UPDATES WHERE NAME=?");
      pstmt.setString(1, "checkHandInfosV2_1501_cursor");
      res = pstmt.executeQuery();
      if (res.next()) {
        try {
          lastId = Long.parseLong(res.getString(1));
        } catch (Exception e) {
          // An unreadable cursor restarts the filling from the first HAND_ID.
          lastId = 0;
        }
      }
      res.close();
      pstmt.close();

      // the cursor before this run's filling, for the stale check below
      long cursorBefore = lastId;

      int nbWritten = 0;
      // The cursor only moves up, so hero hands stored later below it are not filled here. Only
      // the check and repair below reach them.
      if (lastId < maxId) {
        // so the user knows what takes so long
        if (!splashShown) {
          SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1501]");
          SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
          SelnolinWindow.getWindow().splash.setSkip(false);
          SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
          SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
          splashShown = true;
        }

        // the hero hands left beyond the cursor
        int nbToCover = 0;
        for (int module = 1; module <= 2; module++) {
          pstmt = conn.prepareStatement("SELECT COUNT(*) FROM hands_summaries_v2_h" + module + " WHERE HAND_ID>?");
          pstmt.setLong(1, lastId);
          res = pstmt.executeQuery();
          if (res.next()) {
            nbToCover = nbToCover + res.getInt(1);
          }
          res.close();
          pstmt.close();
        }
        int nbManaged = nbAllHeroHands - nbToCover;

        // by ranges of HAND_ID, so a step never reads the whole table
        long BY_RANGE = 20000L;
        PreparedStatement pstmtFill = conn.prepareStatement(handInfosFill("HAND_ID>? AND HAND_ID<=?"));
        try {
          SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(nbManaged, nbAllHeroHands)).replace("[TOTAL]", "" + nbAllHeroHands));
          while (lastId < maxId) {
            if (SelnolinWindow.getWindow().splash.isSkip()) {
              skiped = true;
              break;
            }
            // Ranges are half open and stop at maxId. With lastId 0 and maxId 45,000 the steps are
            // (0, 20000], (20000, 40000] and (40000, 45000].
            long upTo = Math.min(lastId + BY_RANGE, maxId);

            // one pair of bounds for each of the four summaries tables
            for (int k = 0; k < 4; k++) {
              // handInfosFill splices the range into four WHERE clauses, in the order h1, o1, h2,
              // o2, so the statement takes eight parameters: (lastId, upTo] is bound to 1-2, 3-4,
              // 5-6 and 7-8.
              pstmtFill.setLong(2 * k + 1, lastId);
              pstmtFill.setLong(2 * k + 2, upTo);
            }
            int n = pstmtFill.executeUpdate();
            nbWritten = nbWritten + n;
            // MySQL reports 2 affected rows for each row that REPLACE overwrote, so nbManaged can
            // run past the total. The progress text clamps it with Math.min.
            nbManaged = nbManaged + n;
            lastId = upTo;

            // saved after the fill, so a crash between the two redoes the range instead of skipping it
            pstmt = conn.prepareStatement("UPDATE UPDATES SET VALUE=? WHERE NAME=?");
            pstmt.setString(1, "" + lastId);
            pstmt.setString(2, "checkHandInfosV2_1501_cursor");
            if (pstmt.executeUpdate() == 0) {
              pstmt.close();
              pstmt = conn.prepareStatement("INSERT INTO UPDATES (NAME,VALUE) VALUES (?,?)");
              pstmt.setString(1, "checkHandInfosV2_1501_cursor");
              pstmt.setString(2, "" + lastId);
              pstmt.execute();
            }
            pstmt.close();

            SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(nbManaged, nbAllHeroHands)).replace("[TOTAL]", "" + nbAllHeroHands));
          }
        } finally {
          DbUtils.closeQuietly(pstmtFill);
        }
      }

      if (skiped) {
        // the next start resumes from the saved cursor
        SelnolinUtils.error("HAND INFOS v2-1501 : interrupted, resumes after HAND_ID " + lastId + " of " + maxId);
      } else {
        if (!completed) {
          // Set even when the check below then repairs, as the range filling itself went through.
          SelnolinApplication.getParametersService().addUpdate("checkHandInfosV2_1501", true);
        }

        int nbInfos = 0;
        pstmt = conn.prepareStatement("SELECT COUNT(*) FROM hand_infos");
        res = pstmt.executeQuery();
        if (res.next()) {
          nbInfos = res.getInt(1);
        }
        res.close();
        pstmt.close();

        // the hands at the cursor before this run and at maxId that have no row
        int nbStale = 0;
        pstmt = conn.prepareStatement("SELECT COUNT(*) FROM (" +
             "SELECT HAND_ID, HAND_NUM FROM hands_summaries_v2_h1 WHERE HAND_ID IN (?,?) " +
             "UNION ALL SELECT HAND_ID, HAND_NUM FROM hands_summaries_v2_h2 WHERE HAND_ID IN (?,?)" +
             ") AS h " +
             "LEFT JOIN hand_infos ON hand_infos.HAND_ID_I = h.HAND_ID AND hand_infos.HAND_NUM_I = h.HAND_NUM " +
             "WHERE hand_infos.HAND_ID_I IS NULL");
        pstmt.setLong(1, cursorBefore);
        pstmt.setLong(2, maxId);
        pstmt.setLong(3, cursorBefore);
        pstmt.setLong(4, maxId);
        res = pstmt.executeQuery();
        if (res.next()) {
          nbStale = res.getInt(1);
        }
        res.close();
        pstmt.close();

        // the hands sharing their HAND_ID with another one, as counted by the last repair
        int nbGap = 0;
        try {
          String gap = readUpdateValue(conn, "checkHandInfosV2_1501_gap");
          nbGap = gap == null ? 0 : Integer.parseInt(gap);
        } catch (NumberFormatException e) {
          // A -1 throws the sum in the check below off by one, so a repair normally runs and
          // writes the value again.
          nbGap = -1;
        }

        // In step when the rows plus the hands known to share a HAND_ID match the hero hands, both
        // bound hands have a row, and no repair was left half done. With 10,000 hero hands, 9,990
        // rows and a stored gap of 10, 9,990 + 10 = 10,000 and nothing is repaired.
        if (nbInfos + nbGap == nbAllHeroHands && nbStale == 0 && !repairPending) {
          if (nbWritten > 0) {
            SelnolinUtils.error("HAND INFOS v2-1501 : " + nbWritten + " row(s) written, " + nbInfos + " for " + nbAllHeroHands + " hand(s), up to HAND_ID " + maxId);
          }
        } else {
          if (!splashShown) {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1501]");
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
            splashShown = true;
          }
          SelnolinUtils.error("HAND INFOS v2-1501 : out of step, " + nbInfos + " row(s) for " + nbAllHeroHands + " hand(s)" + (nbGap > 0 ? " (" + nbGap + " sharing a HAND_ID)" : "") + ", " + nbStale + " stale witness(es)" + (repairPending ? ", previous repair interrupted" : "") + " : repairing");

          // marked before anything is changed, so an interrupted repair is run again at the next start
          if (!repairPending) {
            SelnolinApplication.getParametersService().addUpdate("checkHandInfosV2_1501_repair", true);
          }

          // the rows left without a witness in either module
          pstmt = conn.prepareStatement("DELETE hand_infos FROM hand_infos " +
               "LEFT JOIN hands_summaries_v2_h1 AS h1 ON h1.HAND_ID = hand_infos.HAND_ID_I " +
               "LEFT JOIN hands_summaries_v2_h2 AS h2 ON h2.HAND_ID = hand_infos.HAND_ID_I " +
               "WHERE h1.HAND_ID IS NULL AND h2.HAND_ID IS NULL");
          int nbOrphans = pstmt.executeUpdate();
          pstmt.close();

          // the hero hands missing a row, matched on both HAND_ID and HAND_NUM
          List<Long> toFill = new ArrayList<>();
          for (int module = 1; module <= 2; module++) {
            pstmt = conn.prepareStatement("SELECT h.HAND_ID FROM hands_summaries_v2_h" + module + " AS h " +
                 "LEFT JOIN hand_infos ON hand_infos.HAND_ID_I = h.HAND_ID AND hand_infos.HAND_NUM_I = h.HAND_NUM " +
                 "WHERE hand_infos.HAND_ID_I IS NULL");
            res = pstmt.executeQuery();
            while (res.next()) {
              // The same HAND_ID can be listed more than once, from both modules or from hands
              // sharing it. Duplicates in the IN list below match the same rows.
              toFill.add(res.getLong(1));
            }
            res.close();
            pstmt.close();
          }

          // Missing hands are recomputed 1000 HAND_IDs per statement to bound its length. For
          // example, 2,500 hands take three statements, of 1000, 1000 and 500.
          int BY_LIST = 1000;
          int nbRepaired = 0;
          SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(nbRepaired, toFill.size())).replace("[TOTAL]", "" + toFill.size()));
          for (int from = 0; from < toFill.size(); from = from + BY_LIST) {
            if (SelnolinWindow.getWindow().splash.isSkip()) {
              skiped = true;
              break;
            }
            StringBuilder ids = new StringBuilder();
            for (int k = from; k < Math.min(from + BY_LIST, toFill.size()); k++) {
              ids.append(k > from ? "," : "").append(toFill.get(k));
            }
            pstmt = conn.prepareStatement(handInfosFill("HAND_ID IN (" + ids + ")"));
            pstmt.executeUpdate();
            pstmt.close();

            // This counts listed hands covered, not rows written.
            nbRepaired = Math.min(from + BY_LIST, toFill.size());
            SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(nbRepaired, toFill.size())).replace("[TOTAL]", "" + toFill.size()));
          }

          // the table holds one row per HAND_ID : the hero hands beyond its row count share
          // their HAND_ID with another one, and are kept for the next checks
          int nbShared = 0;
          // When skipped, the repair mark and the stored gap stay as they were, so the next start
          // repairs again.
          if (!skiped) {
            SelnolinApplication.getParametersService().deleteUpdate("checkHandInfosV2_1501_repair");
            pstmt = conn.prepareStatement("SELECT COUNT(*) FROM hand_infos");
            res = pstmt.executeQuery();
            // With one row per HAND_ID, a hand sharing its HAND_ID with another one still has no
            // matching row after the repair, and every later repair would list it again. Storing
            // the difference keeps the next check in step: 10,000 hero hands and 9,990 rows store
            // 10.
            nbShared = res.next() ? nbAllHeroHands - res.getInt(1) : 0;
            res.close();
            pstmt.close();

            // With no shortfall, or with more rows than hero hands, no gap is kept.
            if (nbShared > 0) {
              writeUpdateValue(conn, "checkHandInfosV2_1501_gap", "" + nbShared);
            } else {
              deleteUpdateValue(conn, "checkHandInfosV2_1501_gap");
            }
          }

          SelnolinUtils.error("HAND INFOS v2-1501 : " + nbOrphans + " orphan row(s) removed, " + nbRepaired + " of " + toFill.size() + " hand(s) recomputed"
               + (nbShared > 0 ? ", " + nbShared + " hand(s) sharing their HAND_ID with another one, counted from now on" : "")
               + (skiped ? ", interrupted: the next start repairs again" : ""));
        }
      }
    } catch (Exception e) {
      // Any failure is only logged. Marks already set stay, so an interrupted repair runs again at
      // the next start.
      SelnolinUtils.error(e.getMessage(), e);
    } finally {
      // Undoes the setting made at the start, even when a step failed.
      SelnolinWindow.getWindow().splash.setSkipAllIgnored(false);
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
      DbUtils.closeQuietly(conn);
    }

    // the splash back to its usual state
    if (splashShown) {
      SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
      SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
      SelnolinWindow.getWindow().splash.setTaskProgressText("");
      SelnolinWindow.getWindow().splash.setSkip(false);
    }
  }

  /**
   * The statement recomputing the hand_infos rows of the hands matching {@code where},
   * from the hero and opponent summaries of both modules : the hand number is the
   * hero's, and only hands with a hero row are kept
   */
  private static String handInfosFill(String where) {
    // A player counts as having seen the flop when CONTEXT_POSTFLOP is not -1, or when the hand
    // went to showdown with a first board card dealt.
    String saw = "IF(CONTEXT_POSTFLOP <> -1 OR (SHOWDOWN = 1 AND BOARD1 <> 0), 1, 0)";
    String sql = "REPLACE INTO hand_infos (HAND_ID_I, HAND_NUM_I, NB_PLAYERS_FLOP, NB_PLAYERS_SD) "
         + "SELECT HAND_ID, MAX(IF(HERO = 1, HAND_NUM, NULL)), SUM(SAW), SUM(SD) FROM (";
    for (int module = 1; module <= 2; module++) {
      sql = sql
           + (module == 1 ? "" : " UNION ALL ")
           + "SELECT HAND_ID, HAND_NUM, " + saw + (module == 1 ? " AS SAW, SHOWDOWN AS SD, 1 AS HERO " : ", SHOWDOWN, 1 ")
           + "FROM hands_summaries_v2_h" + module + " WHERE " + where
           + " UNION ALL SELECT HAND_ID, HAND_NUM, " + saw + ", SHOWDOWN, 0 "
           + "FROM hands_summaries_v2_o" + module + " WHERE " + where;
    }
    // Groups with only opponent rows are dropped, so HAND_NUM_I never gets a NULL from the MAX
    // above.
    return sql + ") AS u GROUP BY HAND_ID HAVING SUM(HERO) > 0";
  }

  /**
   * Creates, if missing, the table of the seats of each hand and whether they are in position on the flop
   */
  private void createHandPositionsTable() {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = getConnection("createHandPositionsTable");
      pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_positions ("
          + "HAND_ID_P bigint(20) NOT NULL, "
          + "SEAT_P tinyint NOT NULL, "
          + "HAND_NUM_P bigint(20) NOT NULL, "
          + "FLOP_IP tinyint NOT NULL, "
          + "PRIMARY KEY (HAND_ID_P, SEAT_P)"
          + ") ENGINE=MyISAM");
      pstmt.execute();
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    } finally {
      DbUtils.closeQuietly(pstmt);
      DbUtils.closeQuietly(conn);
    }
  }

  /**
   * Creates, if missing, the table of the opener position of each hand
   */
  private void createHandOpenersTable() {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet res = null;
    try {
      conn = getConnection("createHandOpenersTable");

      // an older table without the hand number is dropped, and its check is run again
      pstmt = conn.prepareStatement("SHOW TABLES LIKE 'hand_openers'");
      res = pstmt.executeQuery();
      boolean exists = res.next();
      res.close();
      pstmt.close();

      if (exists) {
        pstmt = conn.prepareStatement("SHOW COLUMNS FROM hand_openers LIKE 'HAND_NUM_OP'");
        res = pstmt.executeQuery();
        boolean withNumber = res.next();
        res.close();
        pstmt.close();

        if (!withNumber) {
          // The done mark and cursor of the openers check are cleared after the drop, so that
          // check fills the new table from the start. The CREATE below then builds it with
          // HAND_NUM_OP.
          pstmt = conn.prepareStatement("DROP TABLE hand_openers");
          pstmt.execute();
          pstmt.close();

          SelnolinApplication.getParametersService().deleteUpdate("checkHandOpenersV2_1403");
          deleteUpdateValue(conn, "checkHandOpenersV2_1403_cursor");

          SelnolinUtils.error("HAND OPENERS v2-1403 : the table had no hand number, made again");
        }
      }

      pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_openers ("
          + "HAND_ID_OP bigint(20) NOT NULL, "
          + "HAND_NUM_OP bigint(20) NOT NULL, "
          + "OPENER_POS tinyint NOT NULL, "
          + "PRIMARY KEY (HAND_ID_OP)"
          + ") ENGINE=MyISAM");
      pstmt.execute();
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    } finally {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
      DbUtils.closeQuietly(conn);
    }
  }

  /**
   * Creates, if missing, the five bet table of the players of each hand, with whether they folded
   */
  private void createHandFiveBetTable() {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = getConnection("createHandFiveBetTable");
      pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_five_bet ("
          + "HAND_ID_FB bigint(20) NOT NULL, "
          + "HAND_NUM_FB bigint(20) NOT NULL, "
          + "PLAYER_ID_FB int(11) NOT NULL, "
          + "FOLDED_FB tinyint(1) NOT NULL, "
          + "PRIMARY KEY (HAND_ID_FB, PLAYER_ID_FB)"
          + ") ENGINE=MyISAM");
      pstmt.execute();
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    } finally {
      DbUtils.closeQuietly(pstmt);
      DbUtils.closeQuietly(conn);
    }
  }

  /**
   * Creates, if missing, the table of the players of each hand with two flags per street
   * (preflop, flop, turn, river) on whether they could raise
   */
  private void createHandCouldRaiseTable() {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = getConnection("createHandCouldRaiseTable");
      pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_could_raise ("
          + "HAND_ID_CR bigint(20) NOT NULL, "
          + "HAND_NUM_CR bigint(20) NOT NULL, "
          + "PLAYER_ID_CR int(11) NOT NULL, "
          + "PF1 tinyint(1) NOT NULL, "
          + "PF2 tinyint(1) NOT NULL, "
          + "F1 tinyint(1) NOT NULL, "
          + "F2 tinyint(1) NOT NULL, "
          + "T1 tinyint(1) NOT NULL, "
          + "T2 tinyint(1) NOT NULL, "
          + "R1 tinyint(1) NOT NULL, "
          + "R2 tinyint(1) NOT NULL, "
          + "PRIMARY KEY (HAND_ID_CR, PLAYER_ID_CR)"
          + ") ENGINE=MyISAM");
      pstmt.execute();
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    } finally {
      DbUtils.closeQuietly(pstmt);
      DbUtils.closeQuietly(conn);
    }
  }

}
