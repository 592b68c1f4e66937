package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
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
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.dbutils.DbUtils;

/**
 * Startup data corrections. Each one is guarded by a named flag in the parameters service, so it
 * runs until that flag is recorded and is then skipped on later starts.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables,
        FilterVariables, ResultsVariables {

    /**
     * Prefixes heads-up tournament names (SEATS=2) with the opponent's pseudo in brackets. Runs
     * once, guarded by "update_sessions_name_HU_2.6".
     */
    private void updateSessionsNameHU() {

        if (!SelnolinApplication.getParametersService().updateExists("update_sessions_name_HU_2.6")) {

            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);

            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.sessionName.HU"));
            Connection conn = null;
            PreparedStatement pstmtSelectId = null;
            ResultSet res = null;
            PreparedStatement pstmtUpdateSession = null;
            try {
                conn = getConnection("checkSQL");
                // id id tournoi->nom tournoi HUD
                Hashtable<String, String> namesHUTodo1 = new Hashtable<>();

                // recheche nom session si HU
                pstmtSelectId = conn.prepareStatement(
                        "SELECT SITE_ID_T, TID, NAME, PSEUDO, COUNT(PLAYER_ID_T) FROM TOURNAMENTS_V2_O1, PLAYERS WHERE PLAYERS.ID = PLAYER_ID_T AND SEATS=2 AND NAME NOT LIKE '[%' GROUP BY TID");
                res = pstmtSelectId.executeQuery();
                while (res.next()) {
                    // Only groups holding a single player row are renamed, so PSEUDO in this row
                    // is that one player.
                    if (res.getInt("COUNT(PLAYER_ID_T)") == 1) {
                        String opponent = res.getString("PSEUDO");
                        String name = res.getString("NAME");
                        // Keeps a "HUD:" prefix in front. "Turbo 5" with opponent "bob" becomes
                        // "[bob] Turbo 5", and "HUD:Turbo 5" becomes "HUD:[bob] Turbo 5". A null
                        // NAME throws here, aborts the whole pass through the catch and leaves the
                        // flag unset.
                        if (!name.startsWith("HUD:"))
                            name = "[" + opponent + "] " + name;
                        else
                            name = "HUD:[" + opponent + "] " + name.substring(4);
                        // sauvegarde nom HUD a faire
                        String id = res.getInt("SITE_ID_T") + "_" + res.getLong("TID");
                        namesHUTodo1.put(id, name);
                    }
                }
                res.close();
                pstmtSelectId.close();

                // id id tournoi->nom tournoi HUD
                Hashtable<String, String> namesHUTodo2 = new Hashtable<>();

                // recheche nom session si HU
                pstmtSelectId = conn.prepareStatement(
                        "SELECT SITE_ID_T, TID, NAME, PSEUDO, COUNT(PLAYER_ID_T) FROM TOURNAMENTS_V2_O1, PLAYERS WHERE PLAYERS.ID = PLAYER_ID_T AND SEATS=2 AND NAME NOT LIKE '[%' GROUP BY TID");
                res = pstmtSelectId.executeQuery();
                while (res.next()) {
                    if (res.getInt("COUNT(PLAYER_ID_T)") == 1) {
                        String opponent = res.getString("PSEUDO");
                        String name = res.getString("NAME");
                        if (!name.startsWith("HUD:"))
                            name = "[" + opponent + "] " + name;
                        else
                            name = "HUD:[" + opponent + "] " + name.substring(4);
                        // sauvegarde nom HUD a faire
                        String id = res.getInt("SITE_ID_T") + "_" + res.getLong("TID");
                        namesHUTodo2.put(id, name);
                    }
                }
                res.close();
                pstmtSelectId.close();
                String id;
                String name;
                int siteId;
                long tid;
                Iterator<String> it;
                // Used only for the progress text.
                int nbSessionToUpdate = namesHUTodo1.size() + namesHUTodo2.size();

                int nbManaged = 0;
                int nbBatch = 0;

                SelnolinWindow.getWindow().splash
                        .setTaskProgressText(I18NManager.getMessage("splash.init.checks.sessionName.HU.running")
                                .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + nbSessionToUpdate));
                it = namesHUTodo1.keySet().iterator();
                pstmtUpdateSession = conn
                        .prepareStatement("UPDATE TOURNAMENTS_V2_H1 SET NAME=? where TID=? AND SITE_ID_T=?");
                while (it.hasNext()) {
                    id = it.next();
                    siteId = Integer.parseInt(id.split("_")[0]);
                    tid = Long.parseLong(id.split("_")[1]);
                    name = namesHUTodo1.get(id);
                    pstmtUpdateSession.setString(1, name);
                    pstmtUpdateSession.setLong(2, tid);
                    pstmtUpdateSession.setInt(3, siteId);
                    pstmtUpdateSession.addBatch();
                    nbBatch++;
                    // The pending batch is executed once more than 100 updates are queued, keeping
                    // each batch bounded.
                    if (nbBatch > 100) {
                        nbBatch = 0;
                        pstmtUpdateSession.executeBatch();
                        nbManaged += 100;

                        SelnolinWindow.getWindow().splash
                                .setTaskProgressText(
                                        I18NManager.getMessage("splash.init.checks.sessionName.HU.running")
                                                .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]",
                                                        "" + nbSessionToUpdate));
                    }
                }
                // Executes the remainder left after the last full batch.
                if (nbBatch > 0) {
                    nbManaged += nbBatch;
                    SelnolinWindow.getWindow().splash
                            .setTaskProgressText(I18NManager.getMessage("splash.init.checks.sessionName.HU.running")
                                    .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + nbSessionToUpdate));
                    // The counter is reused by the H2 loop, so it must start from zero there.
                    nbBatch = 0;
                    pstmtUpdateSession.executeBatch();
                }

                // 2 part
                it = namesHUTodo2.keySet().iterator();
                // Closed before being reassigned, because the finally block only closes the last
                // statement held in this variable.
                pstmtUpdateSession.close();
                pstmtUpdateSession = conn
                        .prepareStatement("UPDATE TOURNAMENTS_V2_H2 SET NAME=? where TID=? AND SITE_ID_T=?");
                while (it.hasNext()) {
                    id = it.next();
                    siteId = Integer.parseInt(id.split("_")[0]);
                    tid = Long.parseLong(id.split("_")[1]);
                    name = namesHUTodo2.get(id);
                    pstmtUpdateSession.setString(1, name);
                    pstmtUpdateSession.setLong(2, tid);
                    pstmtUpdateSession.setInt(3, siteId);
                    pstmtUpdateSession.addBatch();
                    nbBatch++;
                    if (nbBatch > 100) {
                        nbBatch = 0;
                        pstmtUpdateSession.executeBatch();
                        nbManaged += 100;
                        SelnolinWindow.getWindow().splash
                                .setTaskProgressText(
                                        I18NManager.getMessage("splash.init.checks.sessionName.HU.running")
                                                .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]",
                                                        "" + nbSessionToUpdate));
                    }
                }
                if (nbBatch > 0) {
                    nbManaged += nbBatch;
                    SelnolinWindow.getWindow().splash
                            .setTaskProgressText(I18NManager.getMessage("splash.init.checks.sessionName.HU.running")
                                    .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + nbSessionToUpdate));
                    nbBatch = 0;
                    pstmtUpdateSession.executeBatch();

                }

                SelnolinWindow.getWindow().splash.setProgressText("");
                SelnolinWindow.getWindow().splash.setTaskProgressText("");

                // Recorded only after both tables are updated. Any exception skips it, so the
                // whole pass runs again on the next start.
                SelnolinApplication.getParametersService().addUpdate("update_sessions_name_HU_2.6",
                        true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // closeQuietly accepts null and ignores close errors, so resources already closed
                // in the try, or never opened, are fine here.
                DbUtils.closeQuietly(res);
                DbUtils.closeQuietly(pstmtSelectId);
                DbUtils.closeQuietly(pstmtUpdateSession);
                DbUtils.closeQuietly(conn);
            }
        }
    }

    /**
     * @param update name of the update flag that marks this correction as done
     */
    private void updateFinalHandsOnHandsSummaries(String update) {
        // Two phases: mark every log whose hand has hand_rank_final > 1, then recompute those
        // hands 500 at a time. The done flag is set only when the loop ends without a skip.
        if (!SelnolinApplication.getParametersService().updateExists(update)) {
            boolean skiped = false;
            // Clears any skip request left from an earlier step, so the loop does not stop before
            // its first batch.
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

            Connection conn = null;
            PreparedStatement pstmtCount = null;
            ResultSet resCount = null;
            PreparedStatement pstmtSelectHandLogs = null;
            ResultSet resLogs = null;
            PreparedStatement pstmtUpdateHands_h1 = null;
            PreparedStatement pstmtUpdateHands_h2 = null;
            PreparedStatement pstmtUpdateHands_o1 = null;
            PreparedStatement pstmtUpdateHands_o2 = null;

            try {
                conn = getConnection("checkSQL");

                int nbManaged = 0, total = 0;

                SelnolinWindow.getWindow().splash
                        .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
                SelnolinWindow.getWindow().splash
                        .setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running")
                                .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "?"));

                // mark the logs of hands whose final rank has to be recomputed
                if (!SelnolinApplication.getParametersService().updateExists(update + ".start")) {
                    String[] tablesName = {"hands_summaries_V2_h1", "hands_summaries_V2_h2",
                            "hands_summaries_V2_o1", "hands_summaries_V2_o2"};

                    for (String table : tablesName) {
                        // The table name comes only from the fixed array above. The multi-table
                        // UPDATE sets STATE=1 on the log of any hand with hand_rank_final > 1 in
                        // that summaries table.
                        pstmtCount = conn.prepareStatement("update TOURNAMENTS_LOGS_V2, " + table
                                + " set TOURNAMENTS_LOGS_V2.STATE=1 where TOURNAMENTS_LOGS_V2.hand_id="
                                + table + ".hand_id and hand_rank_final > 1");
                        pstmtCount.executeUpdate();
                        pstmtCount.close();
                        SelnolinUtils.info("updateFinalHandsOnHandsSummaries()" + table);
                    }
                    // The ".start" flag makes the marking happen once. After a skip or failure,
                    // the next start resumes with the logs still at STATE=1 instead of remarking
                    // every hand.
                    SelnolinApplication.getParametersService().addUpdate(update + ".start", true);
                }
                pstmtCount = conn.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
                resCount = pstmtCount.executeQuery();
                // With no row returned, total stays 0 and only the progress text is affected.
                if (resCount.next()) {
                    total = resCount.getInt(1);
                }
                SelnolinWindow.getWindow().splash
                        .setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running")
                                .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));

                SelnolinUtils.error("NB HAND TO UPDATE : " + total);

                final int BY_BATCH = 500;
                boolean hasMore = true;
                // handle marked logs by batch until none remain or the user skips
                while (hasMore) {
                    PokerGame game = new PokerGame("update");
                    // Skip is checked only between batches. A batch already started always runs to
                    // its STATE=0 reset before the skip takes effect.
                    if (!SelnolinWindow.getWindow().splash.isSkip()) {
                        // hasMore goes back to true for any row read, so the loop ends only after
                        // a select that returns no marked logs.
                        hasMore = false;
                        // All four statements are prepared fresh for each batch and closed after
                        // it executes.
                        pstmtUpdateHands_h1 = conn
                                .prepareStatement("UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS"
                                        + " SET hand_rank_final=? WHERE players.pseudo=? AND players.site_id=? AND "
                                        + "player_Id=players.id AND hand_id=?");
                        pstmtUpdateHands_h2 = conn
                                .prepareStatement("UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS"
                                        + " SET hand_rank_final=? WHERE players.pseudo=? AND players.site_id=? AND "
                                        + "player_Id=players.id AND hand_id=?");
                        pstmtUpdateHands_o1 = conn
                                .prepareStatement("UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS"
                                        + " SET hand_rank_final=? WHERE players.pseudo=? AND players.site_id=? AND "
                                        + "player_Id=players.id AND hand_id=?");
                        pstmtUpdateHands_o2 = conn
                                .prepareStatement("UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS"
                                        + " SET hand_rank_final=? WHERE players.pseudo=? AND players.site_id=? AND "
                                        + "player_Id=players.id AND hand_id=?");

                        int nbBatch_h1 = 0, nbBatch_h2 = 0, nbBatch_o1 = 0, nbBatch_o2 = 0;

                        // The select and the STATE=0 reset below must use the same ORDER BY
                        // HAND_ID and BY_BATCH limit. If they differ, logs get unmarked without
                        // being processed, or processed again.
                        pstmtSelectHandLogs = conn.prepareStatement(
                                "SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1 ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
                        resLogs = pstmtSelectHandLogs.executeQuery();
                        while (resLogs.next()) {
                            hasMore = true;
                            String logHand = resLogs.getString("LOGS");
                            int handId = resLogs.getInt("HAND_ID");
                            // The log text is parsed line by line. A null LOGS value throws,
                            // ending this run with the current batch still marked.
                            PokerHand hand = new PokerHand(logHand.split("\n"), game, true);
                            SelnolinApplication.getGameService().setFinalsHands(hand);
                            for (PokerPlayer player : hand.getPlayers()) {
                                if (player != null) {
                                    if (hand.getSessionType() == 1) {
                                        if (player.equals(hand.getHero())) {
                                            int k = 0;
                                            // Parameter order must match the placeholders: rank,
                                            // pseudo, room type id (matched against
                                            // players.site_id), hand id.
                                            pstmtUpdateHands_h1.setInt(++k, player.getHandRankFinal());
                                            pstmtUpdateHands_h1.setString(++k, player.getPseudo());
                                            pstmtUpdateHands_h1.setInt(++k, hand.getRoomType().getId());
                                            pstmtUpdateHands_h1.setInt(++k, handId);
                                            pstmtUpdateHands_h1.addBatch();
                                            nbBatch_h1++;
                                        } else {
                                            int k = 0;
                                            pstmtUpdateHands_o1.setInt(++k, player.getHandRankFinal());
                                            pstmtUpdateHands_o1.setString(++k, player.getPseudo());
                                            pstmtUpdateHands_o1.setInt(++k, hand.getRoomType().getId());
                                            pstmtUpdateHands_o1.setInt(++k, handId);
                                            pstmtUpdateHands_o1.addBatch();
                                            nbBatch_o1++;
                                        }
                                    } else {
                                        if (player.equals(hand.getHero())) {
                                            int k = 0;
                                            pstmtUpdateHands_h2.setInt(++k, player.getHandRankFinal());
                                            pstmtUpdateHands_h2.setString(++k, player.getPseudo());
                                            pstmtUpdateHands_h2.setInt(++k, hand.getRoomType().getId());
                                            pstmtUpdateHands_h2.setInt(++k, handId);
                                            pstmtUpdateHands_h2.addBatch();
                                            nbBatch_h2++;
                                        } else {
                                            int k = 0;
                                            pstmtUpdateHands_o2.setInt(++k, player.getHandRankFinal());
                                            pstmtUpdateHands_o2.setString(++k, player.getPseudo());
                                            pstmtUpdateHands_o2.setInt(++k, hand.getRoomType().getId());
                                            pstmtUpdateHands_o2.setInt(++k, handId);
                                            pstmtUpdateHands_o2.addBatch();
                                            nbBatch_o2++;
                                        }
                                    }
                                }
                            }
                            nbManaged++;
                        }
                        resLogs.close();
                        pstmtSelectHandLogs.close();

                        // Only statements with queued rows are executed. clearBatch empties them
                        // before they are closed.
                        if (nbBatch_h1 > 0) {
                            pstmtUpdateHands_h1.executeBatch();
                            pstmtUpdateHands_h1.clearBatch();
                        }

                        if (nbBatch_h2 > 0) {
                            pstmtUpdateHands_h2.executeBatch();
                            pstmtUpdateHands_h2.clearBatch();
                        }

                        if (nbBatch_o1 > 0) {
                            pstmtUpdateHands_o1.executeBatch();
                            pstmtUpdateHands_o1.clearBatch();
                        }

                        if (nbBatch_o2 > 0) {
                            pstmtUpdateHands_o2.executeBatch();
                            pstmtUpdateHands_o2.clearBatch();
                        }
                        pstmtUpdateHands_h1.close();
                        pstmtUpdateHands_h2.close();
                        pstmtUpdateHands_o1.close();
                        pstmtUpdateHands_o2.close();

                        // Logs are unmarked only after all four batches have run. An exception
                        // before this leaves the current 500 at STATE=1, so they are picked up
                        // again on the next start.
                        pstmtCount = conn.prepareStatement(
                                "UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
                        pstmtCount.executeUpdate();
                        pstmtCount.close();
                        SelnolinWindow.getWindow().splash
                                .setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running")
                                        .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));
                    } else {
                        // Without the done flag, the next start repeats this method. Because
                        // ".start" is already set, it continues from the remaining marked logs.
                        skiped = true;
                        break;
                    }
                }
                // Hiding the skip button and clearing the skip state happen only on a complete
                // pass. After a skip they are left as they are.
                if (!skiped) {
                    SelnolinApplication.getParametersService().addUpdate(update, true);
                    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
                    SelnolinWindow.getWindow().splash.setSkip(false);
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                DbUtils.closeQuietly(pstmtUpdateHands_h1);
                DbUtils.closeQuietly(pstmtUpdateHands_h2);
                DbUtils.closeQuietly(pstmtUpdateHands_o1);
                DbUtils.closeQuietly(pstmtUpdateHands_o2);
                DbUtils.closeQuietly(resLogs);
                DbUtils.closeQuietly(pstmtSelectHandLogs);
                DbUtils.closeQuietly(resCount);
                DbUtils.closeQuietly(pstmtCount);
                DbUtils.closeQuietly(conn);
            }
        }
    }

    /**
     * Drops the STATE column and its index, which the STATE=1 marking in
     * updateFinalHandsOnHandsSummaries relies on. It therefore waits until the
     * "update_final_hands_2.6.2" and migration flags exist.
     */
    private void updateTournamentLogs() {
        if (!SelnolinApplication.getParametersService().updateExists("updateTournamentLogs") &&
                SelnolinApplication.getParametersService().updateExists("migration_2.3.6.0") &&
                SelnolinApplication.getParametersService().updateExists("update_final_hands_2.6.2")) {
            SelnolinUtils.error("updateTournamentLogs");
            Connection conn = null;
            PreparedStatement pstmt = null;

            try {
                conn = getConnection("updateTournamentLogs");
                SelnolinWindow.getWindow().splash
                        .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
                // Each ALTER has its own try so one failing, for example on an index already gone,
                // does not stop the others. The index is dropped before the column it covers.
                try {
                    pstmt = conn.prepareStatement("ALTER TABLE `tournaments_logs_v2`   DROP INDEX logs_index_state");
                    pstmt.execute();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                finally {
                    DbUtils.closeQuietly(pstmt);
                }
                try {
                    pstmt = conn.prepareStatement("ALTER TABLE `tournaments_logs_v2` DROP `state`");
                    pstmt.execute();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                finally {
                    DbUtils.closeQuietly(pstmt);
                }
                try {
                    pstmt = conn.prepareStatement("ALTER TABLE `tournaments_logs_v2`   DROP INDEX tournaments_logs_v2_hand_id");
                    pstmt.execute();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                finally {
                    DbUtils.closeQuietly(pstmt);
                }
                // Recorded even when some ALTERs failed, since their errors are only logged.
                // Failed drops are therefore not retried.
                SelnolinApplication.getParametersService().addUpdate("updateTournamentLogs", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                DbUtils.closeQuietly(pstmt);
                DbUtils.closeQuietly(conn);
            }
        }
    }
}
