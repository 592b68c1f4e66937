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

/**
 * Connections, statements and result sets are closed by hand in the finally blocks.
 */
@SuppressWarnings({"resource"})
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables,
        FilterVariables, ResultsVariables {

    // Brings the LEVELS table and the category settings up to the current layout, once each.
    // Completion is tracked by parameter properties.
    private void updateTableStats() {

        // One-time rebuild of LEVELS, keyed on this property. It must be set only after the table
        // exists in its new layout.
        if (!SelnolinApplication.getParametersService().propertyExists("levels_table_v2_0")) {
            Connection conn = null;
            ResultSet res = null;
            PreparedStatement pstmt = null;
            try {
                conn = getConnection("X2");
                pstmt = conn.prepareStatement("SHOW TABLES LIKE 'LEVELS'");
                res = pstmt.executeQuery();
                if (res.next()) {
                    pstmt.close();
                    pstmt = conn.prepareStatement("DROP TABLE LEVELS");
                }
                // When LEVELS exists this runs the DROP. Otherwise it runs the SHOW TABLES query a
                // second time, which changes nothing.
                pstmt.execute();
                pstmt.close();
                String navigationTableCreate = "CREATE TABLE LEVELS (  ";
                navigationTableCreate += "STAT_ID \t\t\t\tint NOT NULL,";
                navigationTableCreate += "NB_PLAYERS \t\t\tint NOT NULL,";
                navigationTableCreate += "POSITION \t\t\t\tint NOT NULL,";
                navigationTableCreate += "ZONE\t\t \t\t\tint NOT NULL,";
                navigationTableCreate += "LEVEL1\t\t \t\tint NOT NULL,";
                navigationTableCreate += "LEVEL2\t\t \t\tint NOT NULL,";
                navigationTableCreate += "LEVEL3\t\t \t\tint NOT NULL,";
                // One row per stat, table size, position and zone.
                navigationTableCreate += "PRIMARY KEY (STAT_ID, NB_PLAYERS, POSITION, ZONE)) ENGINE = MyISAM;";
                pstmt = conn.prepareStatement(navigationTableCreate);
                pstmt.execute();
                pstmt.close();

            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // Any of these may still be null if an earlier step failed. The resulting
                // exception is swallowed, as are close failures.
                try {
                    res.close();
                } catch (Exception e) {
                }
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            // Runs after the try block whether or not it succeeded, so the marker below is set
            // even when the rebuild failed and the rebuild is not attempted again.
            SelnolinApplication.getStatisticService().resetLevels();
            SelnolinApplication.getParametersService().updateProperty("levels_table_v2_0", true);
        }

        // One-time seeding of categories 0 to 20, each with RGB components stored as strings and a
        // localized name. The marker is written last, so an interrupted run seeds all categories
        // again.
        if (!SelnolinApplication.getParametersService().propertyExists("categories_v2_inited")) {
            SelnolinApplication.getParametersService().updateProperty("category_0_R", "0");
            SelnolinApplication.getParametersService().updateProperty("category_0_G", "0");
            SelnolinApplication.getParametersService().updateProperty("category_0_B", "0");
            SelnolinApplication.getParametersService().updateProperty("category_0_name", I18NManager.getMessage("categories.0"));

            SelnolinApplication.getParametersService().updateProperty("category_1_R", "17");
            SelnolinApplication.getParametersService().updateProperty("category_1_G", "51");
            SelnolinApplication.getParametersService().updateProperty("category_1_B", "79");
            SelnolinApplication.getParametersService().updateProperty("category_1_name", I18NManager.getMessage("categories.1"));

            SelnolinApplication.getParametersService().updateProperty("category_2_R", "26");
            SelnolinApplication.getParametersService().updateProperty("category_2_G", "76");
            SelnolinApplication.getParametersService().updateProperty("category_2_B", "118");
            SelnolinApplication.getParametersService().updateProperty("category_2_name", I18NManager.getMessage("categories.2"));

            SelnolinApplication.getParametersService().updateProperty("category_3_R", "53");
            SelnolinApplication.getParametersService().updateProperty("category_3_G", "147");
            SelnolinApplication.getParametersService().updateProperty("category_3_B", "149");
            SelnolinApplication.getParametersService().updateProperty("category_3_name", I18NManager.getMessage("categories.3"));

            SelnolinApplication.getParametersService().updateProperty("category_4_R", "78");
            SelnolinApplication.getParametersService().updateProperty("category_4_G", "7");
            SelnolinApplication.getParametersService().updateProperty("category_4_B", "13");
            SelnolinApplication.getParametersService().updateProperty("category_4_name", I18NManager.getMessage("categories.4"));

            SelnolinApplication.getParametersService().updateProperty("category_5_R", "172");
            SelnolinApplication.getParametersService().updateProperty("category_5_G", "41");
            SelnolinApplication.getParametersService().updateProperty("category_5_B", "10");
            SelnolinApplication.getParametersService().updateProperty("category_5_name", I18NManager.getMessage("categories.5"));

            SelnolinApplication.getParametersService().updateProperty("category_6_R", "246");
            SelnolinApplication.getParametersService().updateProperty("category_6_G", "146");
            SelnolinApplication.getParametersService().updateProperty("category_6_B", "16");
            SelnolinApplication.getParametersService().updateProperty("category_6_name", I18NManager.getMessage("categories.6"));

            SelnolinApplication.getParametersService().updateProperty("category_7_R", "122");
            SelnolinApplication.getParametersService().updateProperty("category_7_G", "29");
            SelnolinApplication.getParametersService().updateProperty("category_7_B", "5");
            SelnolinApplication.getParametersService().updateProperty("category_7_name", I18NManager.getMessage("categories.7"));

            SelnolinApplication.getParametersService().updateProperty("category_8_R", "153");
            SelnolinApplication.getParametersService().updateProperty("category_8_G", "16");
            SelnolinApplication.getParametersService().updateProperty("category_8_B", "25");
            SelnolinApplication.getParametersService().updateProperty("category_8_name", I18NManager.getMessage("categories.8"));

            SelnolinApplication.getParametersService().updateProperty("category_9_R", "248");
            SelnolinApplication.getParametersService().updateProperty("category_9_G", "19");
            SelnolinApplication.getParametersService().updateProperty("category_9_B", "32");
            SelnolinApplication.getParametersService().updateProperty("category_9_name", I18NManager.getMessage("categories.9"));

            SelnolinApplication.getParametersService().updateProperty("category_10_R", "49");
            SelnolinApplication.getParametersService().updateProperty("category_10_G", "69");
            SelnolinApplication.getParametersService().updateProperty("category_10_B", "16");
            SelnolinApplication.getParametersService().updateProperty("category_10_name", I18NManager.getMessage("categories.10"));

            SelnolinApplication.getParametersService().updateProperty("category_11_R", "75");
            SelnolinApplication.getParametersService().updateProperty("category_11_G", "105");
            SelnolinApplication.getParametersService().updateProperty("category_11_B", "105");
            SelnolinApplication.getParametersService().updateProperty("category_11_name", I18NManager.getMessage("categories.11"));

            SelnolinApplication.getParametersService().updateProperty("category_12_R", "115");
            SelnolinApplication.getParametersService().updateProperty("category_12_G", "62");
            SelnolinApplication.getParametersService().updateProperty("category_12_B", "37");
            SelnolinApplication.getParametersService().updateProperty("category_12_name", I18NManager.getMessage("categories.12"));

            SelnolinApplication.getParametersService().updateProperty("category_13_R", "151");
            SelnolinApplication.getParametersService().updateProperty("category_13_G", "213");
            SelnolinApplication.getParametersService().updateProperty("category_13_B", "48");
            SelnolinApplication.getParametersService().updateProperty("category_13_name", I18NManager.getMessage("categories.13"));

            SelnolinApplication.getParametersService().updateProperty("category_14_R", "220");
            SelnolinApplication.getParametersService().updateProperty("category_14_G", "177");
            SelnolinApplication.getParametersService().updateProperty("category_14_B", "220");
            SelnolinApplication.getParametersService().updateProperty("category_14_name", I18NManager.getMessage("categories.14"));

            SelnolinApplication.getParametersService().updateProperty("category_15_R", "163");
            SelnolinApplication.getParametersService().updateProperty("category_15_G", "73");
            SelnolinApplication.getParametersService().updateProperty("category_15_B", "163");
            SelnolinApplication.getParametersService().updateProperty("category_15_name", I18NManager.getMessage("categories.15"));

            SelnolinApplication.getParametersService().updateProperty("category_16_R", "95");
            SelnolinApplication.getParametersService().updateProperty("category_16_G", "41");
            SelnolinApplication.getParametersService().updateProperty("category_16_B", "95");
            SelnolinApplication.getParametersService().updateProperty("category_16_name", I18NManager.getMessage("categories.16"));

            SelnolinApplication.getParametersService().updateProperty("category_17_R", "192");
            SelnolinApplication.getParametersService().updateProperty("category_17_G", "192");
            SelnolinApplication.getParametersService().updateProperty("category_17_B", "192");
            SelnolinApplication.getParametersService().updateProperty("category_17_name", I18NManager.getMessage("categories.17"));

            SelnolinApplication.getParametersService().updateProperty("category_18_R", "96");
            SelnolinApplication.getParametersService().updateProperty("category_18_G", "96");
            SelnolinApplication.getParametersService().updateProperty("category_18_B", "96");
            SelnolinApplication.getParametersService().updateProperty("category_18_name", I18NManager.getMessage("categories.18"));

            SelnolinApplication.getParametersService().updateProperty("category_19_R", "128");
            SelnolinApplication.getParametersService().updateProperty("category_19_G", "128");
            SelnolinApplication.getParametersService().updateProperty("category_19_B", "0");
            SelnolinApplication.getParametersService().updateProperty("category_19_name", I18NManager.getMessage("categories.19"));

            SelnolinApplication.getParametersService().updateProperty("category_20_R", "128");
            SelnolinApplication.getParametersService().updateProperty("category_20_G", "64");
            SelnolinApplication.getParametersService().updateProperty("category_20_B", "64");
            SelnolinApplication.getParametersService().updateProperty("category_20_name", I18NManager.getMessage("categories.20"));

            SelnolinApplication.getParametersService().updateProperty("categories_v2_inited", true);
        }
    }

    // Recomputes the result of every showdown hand from its stored log and writes it into the four
    // hand summary tables, 500 hands per round. Progress lives in the STATE column of
    // TOURNAMENTS_LOGS_V2, so a skipped or failed run resumes on the next start. The update name
    // is recorded only when every flagged hand has been processed.
    private void updateResultsOnHandsSummaries(String update) {
        if (!SelnolinApplication.getParametersService().updateExists(update)) {
            boolean skiped = false;
            // Clears any earlier skip request so the loop below does not stop at once.
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
            Connection conn = null;
            PreparedStatement pstmtSelectHandLogs = null;
            ResultSet resLogs = null;
            PreparedStatement pstmtUpdateHands_h1 = null;
            PreparedStatement pstmtUpdateHands_h2 = null;
            PreparedStatement pstmtUpdateHands_o1 = null;
            PreparedStatement pstmtUpdateHands_o2 = null;
            PreparedStatement pstmtCount = null;
            ResultSet resCount = null;
            try {
                conn = getConnection("checkSQL");
                int nbManaged = 0;
                int total = 0;
                SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
                // The total shows "?" until the count at line 218 has run.
                SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "?"));

                // Flag the logs of every hand that went to showdown for reprocessing
                if (!SelnolinApplication.getParametersService().updateExists(update + ".start")) {
                    String[] tablesName = {"hands_summaries_V2_h1", "hands_summaries_V2_h2", "hands_summaries_V2_o1", "hands_summaries_V2_o2"};
                    for (String table : tablesName) {
                        pstmtCount = conn.prepareStatement("update TOURNAMENTS_LOGS_V2, " + table + " set TOURNAMENTS_LOGS_V2.STATE=1 where TOURNAMENTS_LOGS_V2.hand_id=" + table + ".hand_id and showdown=1");
                        pstmtCount.executeUpdate();
                        pstmtCount.close();
                    }
                    // Recorded once the flagging is done. A resumed run then skips the flagging
                    // step, so hands already reset to STATE=0 are not flagged and reprocessed
                    // again.
                    SelnolinApplication.getParametersService().addUpdate(update + ".start", true);
                }

                // Counts only hands still flagged. After a resumed run the total is what remains,
                // not the original number.
                pstmtCount = conn.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
                resCount = pstmtCount.executeQuery();
                if (resCount.next()) {
                    total = resCount.getInt(1);
                }

                SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));
                // Logs through the error channel.
                SelnolinUtils.error("NB HAND TO UPDATE : " + total);
                // Hands read, and update rows batched, per round.
                int BY_BATCH = 500;
                boolean hasMore = true;
                while (hasMore) {
                    // A new game object is created for each round of 500 hands.
                    PokerGame game = new PokerGame("update");
                    // Checked once per round, before any rows are read, so a round already started
                    // always finishes before the skip takes effect.
                    if (SelnolinWindow.getWindow().splash.isSkip()) {
                        skiped = true;
                        break;
                    }
                    // Set back to true only when the select returns at least one row. An empty
                    // result ends the loop.
                    hasMore = false;
                    pstmtUpdateHands_h1 = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS SET result=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
                    pstmtUpdateHands_h2 = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS SET result=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
                    pstmtUpdateHands_o1 = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS SET result=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
                    pstmtUpdateHands_o2 = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS SET result=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
                    int nbBatch_h1=0;
                    int nbBatch_h2=0;
                    int nbBatch_o1=0;
                    int nbBatch_o2=0;
                    // Always reads from offset 0, because line 321 resets each processed batch to
                    // STATE=0 and the next read starts at the next 500 flagged hands. This only
                    // works while both statements use the same WHERE STATE=1 ORDER BY HAND_ID, so
                    // the rows reset are the rows just read.
                    pstmtSelectHandLogs = conn.prepareStatement("SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1 ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
                    resLogs = pstmtSelectHandLogs.executeQuery();
                    while (resLogs.next()) {
                        hasMore = true;
                        String logHand = resLogs.getString("LOGS");
                        int handId = resLogs.getInt("HAND_ID");
                        // The log is stored as one string with one line per entry.
                        PokerHand hand = new PokerHand(logHand.split("\n"), game, true);
                        hand.finaliseHand(true, false);

                        for (PokerPlayer player : hand.getPlayers()) {
                            // Seats without a player are null in this list.
                            if (player == null) {
                                continue;
                            }
                            // Session type 1 goes to the *_1 tables and any other value to the *_2
                            // tables. Within each pair, the hero goes to the H table and every
                            // other player to the O table.
                            if (hand.getSessionType() == 1) {
                                if (player.equals(hand.getHero())) {
                                    int k = 0;
                                    // Parameter order follows the SQL: result id, pseudo, site id
                                    // taken from the room type, hand id. The player row is found
                                    // by joining PLAYERS on pseudo and site.
                                    pstmtUpdateHands_h1.setInt(++k, player.getHandResult().getId());
                                    pstmtUpdateHands_h1.setString(++k, player.getPseudo());
                                    pstmtUpdateHands_h1.setInt(++k, hand.getRoomType().getId());
                                    pstmtUpdateHands_h1.setInt(++k, handId);
                                    pstmtUpdateHands_h1.addBatch();
                                    nbBatch_h1++;
                                } else {
                                    int k = 0;
                                    pstmtUpdateHands_o1.setInt(++k, player.getHandResult().getId());
                                    pstmtUpdateHands_o1.setString(++k, player.getPseudo());
                                    pstmtUpdateHands_o1.setInt(++k, hand.getRoomType().getId());
                                    pstmtUpdateHands_o1.setInt(++k, handId);
                                    pstmtUpdateHands_o1.addBatch();
                                    nbBatch_o1++;
                                }  
                            } else {
                                if (player.equals(hand.getHero())) { 
                                    int k = 0;
                                    pstmtUpdateHands_h2.setInt(++k, player.getHandResult().getId());
                                    pstmtUpdateHands_h2.setString(++k, player.getPseudo());
                                    pstmtUpdateHands_h2.setInt(++k, hand.getRoomType().getId());
                                    pstmtUpdateHands_h2.setInt(++k, handId);
                                    pstmtUpdateHands_h2.addBatch();
                                    nbBatch_h2++;
                                } else {
                                    int k = 0;
                                    pstmtUpdateHands_o2.setInt(++k, player.getHandResult().getId());
                                    pstmtUpdateHands_o2.setString(++k, player.getPseudo());
                                    pstmtUpdateHands_o2.setInt(++k, hand.getRoomType().getId());
                                    pstmtUpdateHands_o2.setInt(++k, handId);
                                    pstmtUpdateHands_o2.addBatch();
                                    nbBatch_o2++;
                                }   
                            }
                        }

                        nbManaged++;
                    }
                    resLogs.close();
                    pstmtSelectHandLogs.close();

                    // A statement is executed only when this round added rows to it.
                    if (nbBatch_h1>0) {
                        pstmtUpdateHands_h1.executeBatch();
                        pstmtUpdateHands_h1.clearBatch();
                    }
                    if (nbBatch_h2>0) {
                        pstmtUpdateHands_h2.executeBatch();
                        pstmtUpdateHands_h2.clearBatch();
                    }
                    if (nbBatch_o1>0) {
                        pstmtUpdateHands_o1.executeBatch();
                        pstmtUpdateHands_o1.clearBatch();
                    }
                    if (nbBatch_o2>0) {
                        pstmtUpdateHands_o2.executeBatch();
                        pstmtUpdateHands_o2.clearBatch();
                    }

                    pstmtUpdateHands_h1.close();
                    pstmtUpdateHands_h2.close();
                    pstmtUpdateHands_o1.close();
                    pstmtUpdateHands_o2.close();
                    // Clears the flag on the same up to 500 rows read at line 243. It runs only
                    // after all four batches have executed. An exception before this point leaves
                    // the batch flagged, so it is read again on the next run.
                    pstmtCount = conn.prepareStatement("UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
                    pstmtCount.executeUpdate();
                    pstmtCount.close();

                    SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));

                }
                // On skip the update stays unrecorded, so the remaining flagged hands are
                // processed on the next start. The skip button is hidden only on this path.
                if (!skiped) {
                    SelnolinApplication.getParametersService().addUpdate(update, true);
                    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
                    SelnolinWindow.getWindow().splash.setSkip(false);
                }

            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // Each close is wrapped on its own so that a null reference or a failing close
                // does not stop the ones after it. Statements already closed in the loop are
                // closed again here, which has no effect under JDBC.
                try {
                    pstmtUpdateHands_h1.close();
                } catch (Exception e) {
                }
                try {
                    pstmtUpdateHands_h2.close();
                } catch (Exception e) {
                }
                try {
                    pstmtUpdateHands_o1.close();
                } catch (Exception e) {
                }
                try {
                    pstmtUpdateHands_o2.close();
                } catch (Exception e) {
                }
                try {
                    resLogs.close();
                } catch (Exception e) {
                }
                try {
                    pstmtSelectHandLogs.close();
                } catch (Exception e) {
                }
                try {
                    resCount.close();
                } catch (Exception e) {
                }
                try {
                    pstmtCount.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }

        }
    }

}
