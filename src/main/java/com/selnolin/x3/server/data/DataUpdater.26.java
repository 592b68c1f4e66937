package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {


    /**
     * Space KO check: a full run with the splash screen until it completes once,
     * afterwards only the catch-up (and the road-to pass if it was never marked done).
     */
    private void checkSpaceKoV2_1598() {
        // Read before the try because the finally needs it to know whether the splash was set up.
        boolean full = !SelnolinApplication.getParametersService().updateExists("checkSpaceKoV2_1598");
        Connection conn = null;
        try {
            conn = getConnection("checkSpaceKoV2_1598");
            if (!full) {
                SpaceKo.runCatchUp(conn);
                if (!SelnolinApplication.getParametersService().updateExists("checkSpaceKoRoadToV2_1598")) {
                    SpaceKo.runRoadTo(conn);
                    SelnolinApplication.getParametersService().addUpdate("checkSpaceKoRoadToV2_1598", true);
                }
                // The return still runs the finally, which closes the connection; with full false
                // it leaves the splash untouched.
                return;
            }

            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1598]");
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

            boolean complete = SpaceKo.runFull(conn, new SpaceKo.Progress() {
                @Override
                public boolean isSkip() {
                    return SelnolinWindow.getWindow().splash.isSkip();
                }

                @Override
                public void reading(int done, int total) {
                    SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.spaceko.running").replace("[MANAGED]", "" + done).replace("[TOTAL]", "" + total));
                }
            });

            // When runFull returns false no marker is written, and the full check runs again at
            // the next start.
            if (complete) {
                SelnolinApplication.getParametersService().addUpdate("checkSpaceKoV2_1598", true);
                // A complete full run also covers the road-to pass, so both markers are set.
                SelnolinApplication.getParametersService().addUpdate("checkSpaceKoRoadToV2_1598", true);
            }
        } catch (Throwable e) {
            SelnolinUtils.error(e.getMessage(), e);
            return;
        } finally {
            DbUtils.closeQuietly(conn);
            if (full) {
                SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
                SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
                SelnolinWindow.getWindow().splash.setTaskProgressText("");
                // Cleared so a skip pressed here does not carry into the next check.
                SelnolinWindow.getWindow().splash.setSkip(false);
            }
        }
    }


    /**
     * Hand levels migration: a full run until it completes once, afterwards the catch-up
     * and, until it succeeds once, the pass over the missing levels. The splash screen is
     * only set up when the migration starts listing the files.
     */
    private void checkHandLevelsV2_1488() {
        // A one-element array because the anonymous Progress cannot assign a captured local. It
        // records whether listing() set up the splash.
        final boolean[] shown = {false};
        Connection conn = null;
        try {
            conn = getConnection("checkHandLevelsV2_1488");
            HandLevelsMigration migration = new HandLevelsMigration(conn, SelnolinUtils.getProcessedFolder(), getProcessedRoomFolder(RoomVariables.RoomType.WINAMAX), getProcessedRoomFolder(RoomVariables.RoomType.POKERSTARS), new HandLevelsMigration.Progress() {
                @Override
                public boolean isSkip() {
                    return SelnolinWindow.getWindow().splash.isSkip();
                }

                @Override
                public void listing() {
                    shown[0] = true;
                    SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1488]");
                    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
                    SelnolinWindow.getWindow().splash.setSkip(false);
                    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
                    SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
                }

                @Override
                public void reading(int done, int total) {
                    SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.levels.running").replace("[MANAGED]", "" + done).replace("[TOTAL]", "" + total));
                }
            });

            if (!SelnolinApplication.getParametersService().updateExists("checkHandLevelsV2_1488")) {
                // A full run that does not complete leaves no marker and runs in full again at the
                // next start. The catch-up only follows a completed one.
                if (migration.runFull()) SelnolinApplication.getParametersService().addUpdate("checkHandLevelsV2_1488", true);
            } else {
                migration.runCatchUp();
                // The && short-circuits, so runMissing is not called once its marker exists.
                if (!SelnolinApplication.getParametersService().updateExists("checkHandLevelsMissingV2_1488") && migration.runMissing()) {
                    SelnolinApplication.getParametersService().addUpdate("checkHandLevelsMissingV2_1488", true);
                }
            }
        } catch (Throwable e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn);
        }

        // Outside the finally, yet still reached after a failure because the catch swallows it.
        if (shown[0]) {
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
            SelnolinWindow.getWindow().splash.setTaskProgressText("");
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
            SelnolinWindow.getWindow().splash.setSkip(false);
        }
    }


    /**
     * Name of the processed folder of a room, the path separators replaced by commas.
     */
    private static String getProcessedRoomFolder(RoomVariables.RoomType roomType) {
        // Both separators become commas, for example "a/b\c" gives "a,b,c".
        return SelnolinApplication.getRoomService().getRoom(roomType).getName().replace("\\", ",").replace("/", ",");
    }


    /**
     * Creates hand_infos; an older table without NB_PLAYERS_SD is dropped and its fill
     * markers are removed so that it is filled again.
     */
    private void createHandInfosTable() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = getConnection("createHandInfosTable");

            // Existence is checked first because SHOW COLUMNS on a missing table fails.
            pstmt = conn.prepareStatement("SHOW TABLES LIKE 'hand_infos'");
            ResultSet res = pstmt.executeQuery();
            boolean exists = res.next();
            res.close();
            pstmt.close();

            if (exists) {
                pstmt = conn.prepareStatement("SHOW COLUMNS FROM hand_infos LIKE 'NB_PLAYERS_SD'");
                res = pstmt.executeQuery();
                boolean hasShowdown = res.next();
                res.close();
                pstmt.close();

                if (!hasShowdown) {
                    pstmt = conn.prepareStatement("DROP TABLE hand_infos");
                    pstmt.execute();
                    pstmt.close();
                    // The fill markers go with the drop so the fill starts again for the new empty
                    // table.
                    SelnolinApplication.getParametersService().deleteUpdate("checkHandInfosV2_1501");
                    SelnolinApplication.getParametersService().deleteUpdate("checkHandInfosV2_1501_cursor");
                    SelnolinApplication.getParametersService().deleteUpdate("checkHandInfosV2_1501_repair");
                    SelnolinApplication.getParametersService().deleteUpdate("checkHandInfosV2_1501_gap");
                    SelnolinUtils.error("HAND INFOS v2-1370 : made again with NB_PLAYERS_SD, its fill starts over");
                }
            }

            // Recreates a dropped table and does nothing when the table already has NB_PLAYERS_SD.
            pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_infos (HAND_ID_I bigint(20) NOT NULL, HAND_NUM_I bigint(20) NOT NULL, NB_PLAYERS_FLOP tinyint NOT NULL, NB_PLAYERS_SD tinyint NOT NULL DEFAULT 0, PRIMARY KEY (HAND_ID_I)) ENGINE=MyISAM");
            pstmt.execute();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            return;
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }


    /**
     * Replays, in batches behind a saved cursor, the cash hands that have no cost rows
     * yet, then sums the costs into their games. The difference between the cost rows and
     * the summary rows is saved; when it changes, the orphan cost rows are removed and
     * every game is summed again.
     */
    private void checkHandCostsV2_1460() {
        boolean skiped = false;
        boolean splashShown = false;
        Connection conn = null;
        PreparedStatement pstmt = null, pstmtReplace = null;
        ResultSet res = null;

        try {
            conn = getConnection("checkHandCostsV2_1460");

            //Levier 1: high-water-mark, the cursor only goes forward
            long maxId = 0;
            pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM hands_summaries_v2_h2");
            res = pstmt.executeQuery();
            // MAX over an empty table is NULL, which getLong reads as 0, so with no summary rows
            // the replay is skipped.
            if (res.next()) maxId = res.getLong(1);
            res.close();
            pstmt.close();
            
            long lastId = 0;
            try {
                // Any failure reading or parsing the cursor restarts from 0, which replays every
                // cash hand.
                lastId = Long.parseLong(readUpdateValue(conn, "checkHandCostsV2_1460_cursor"));
            } catch(Exception e) {
                lastId = 0;
            }

            //Check-witness: the newest cash hand at or below the cursor; when it has no cost
            //and is not the saved witness, every cash hand is checked again
            String witness = null;
            if (lastId > 0) {
                long witnessId = 0;
                pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM hands_summaries_v2_h2 WHERE HAND_ID <= ?");
                pstmt.setLong(1, lastId);
                res = pstmt.executeQuery();
                // With no hand at or below the cursor, witnessId stays 0, the next query finds no
                // row and there is no witness.
                if (res.next()) witnessId = res.getLong(1);
                res.close();
                pstmt.close();

                pstmt = conn.prepareStatement("SELECT h.HAND_NUM FROM hands_summaries_v2_h2 AS h LEFT JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM WHERE h.HAND_ID = ? AND c.HAND_ID_C IS NULL");
                pstmt.setLong(1, witnessId);
                res = pstmt.executeQuery();
                if (res.next()) witness = witnessId + ":" + res.getLong(1);
                res.close();
                pstmt.close();

                // Saving the witness once a pass completes stops a rescan loop. A hand the replay
                // can never cover, such as one whose log fails to parse or that has no
                // tournaments_logs_v2 row, stays the witness with no cost. Only a different
                // uncovered hand, a witness other than the saved "HAND_ID:HAND_NUM" string,
                // restarts the pass from 0.
                if (witness != null && !witness.equals(readUpdateValue(conn, "checkHandCostsV2_1460_witness"))) {
                    SelnolinUtils.error("HAND COSTS v2-1460 : the cash hand " + witnessId + " at or below the cursor " + lastId + " has no cost, every cash hand is checked again");
                    lastId = 0;
                } else {
                    // Not a new witness, so it is cleared and nothing is written back when the
                    // pass ends.
                    witness = null;
                }
            }

            int nbManaged = 0, nbGames = 0;
            if (lastId < maxId) {
                //cash hands above the cursor with no cost yet
                int nbToCover = 0;
                pstmt = conn.prepareStatement("SELECT COUNT(*) FROM hands_summaries_v2_h2 AS h LEFT JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM JOIN tournaments_logs_v2 AS l ON l.HAND_ID = h.HAND_ID WHERE h.HAND_ID > ? AND c.HAND_ID_C IS NULL");
                pstmt.setLong(1, lastId);
                res = pstmt.executeQuery();
                if (res.next()) nbToCover = res.getInt(1);
                res.close();
                pstmt.close();

                if (nbToCover > 0) {
                    showHandCostsSplash();
                    splashShown = true;

                    SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + nbToCover));

                    //batches bound the memory on a massive volume
                    //+the skip is checked between the batches
                    final int BY_BATCH = 500;
                    boolean hasMore = true;
                    while(hasMore) {
                        if (SelnolinWindow.getWindow().splash.isSkip()) {
                            skiped = true;
                            break;
                        }
                        
                        hasMore = false;
                        PokerGame game = new PokerGame("update");
                        Set<Integer> games = new HashSet<>();
                        int nbBatch = 0;
                        
                        pstmtReplace = conn.prepareStatement("REPLACE INTO hand_costs (HAND_ID_C, SEAT_C, HAND_NUM_C, COST) VALUES (?,?,?,?)");
                        pstmt = conn.prepareStatement("SELECT h.HAND_ID, h.HAND_NUM, h.TOURNAMENT_ID, l.LOGS FROM hands_summaries_v2_h2 AS h LEFT JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM JOIN tournaments_logs_v2 AS l ON l.HAND_ID = h.HAND_ID WHERE h.HAND_ID > ? AND c.HAND_ID_C IS NULL ORDER BY h.HAND_ID LIMIT " + BY_BATCH);
                        pstmt.setLong(1, lastId);
                        res = pstmt.executeQuery();
                        while(res.next()) {
                            hasMore = true;
                            long handId = res.getLong(1), handNum = res.getLong(2); 
                            games.add(res.getInt(3));
                            // Every row read moves the cursor, failed replays included, so the
                            // next batch starts strictly after it.
                            lastId = handId;

                            try {
                                PokerHand hand = new PokerHand(res.getString(4).split("\n"), game, false);
                                nbBatch += addHandCosts(pstmtReplace, hand, handId, handNum);
                            } catch (Exception e) {
                                //one cash hand with an unparsable log should not block the whole migration:
                                //the cursor moves past it, an error in the logs explains it
                                SelnolinUtils.error("HAND COSTS v2-1460 : hand " + handId + " not replayed, " + e.getMessage());
                            }
                            // Counted even when the replay failed, so the progress and the final
                            // log count rows read, not hands given a cost.
                            nbManaged ++;
                        }
                        res.close();
                        pstmt.close();

                        // Executed only when addHandCosts queued rows; a batch whose hands all
                        // failed or gave no cost sends nothing.
                        if (nbBatch > 0) pstmtReplace.executeBatch();
                        pstmtReplace.close();
                        
                        //a cost changes the amount of the whole game, the whole game is summed again
                        if(games.size() > 0) {
                            // Summed after each batch, so an interrupted run leaves the games of
                            // the finished batches matching their costs.
                            sumHandCostsIntoGames(conn, games);
                            nbGames += games.size();
                        }

                        //the cursor is saved after each batch
                        if (hasMore) writeUpdateValue(conn, "checkHandCostsV2_1460_cursor", "" + lastId);
                        // Capped at the count taken before the loop, so the progress never shows
                        // more than its total.
                        SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(nbManaged, nbToCover)).replace("[TOTAL]", "" + nbToCover));
                    }
                }
                
                if (skiped) {
                    SelnolinUtils.error("HAND COSTS v2-1460 : interrupted after HAND_ID " + lastId + ", " + nbManaged + " of " + nbToCover + " hand(s) replayed");
                } else {
                    // The cursor jumps to maxId, not lastId, because hands above lastId that
                    // already had costs were never selected. A pass with nothing to cover still
                    // moves the cursor up.
                    writeUpdateValue(conn, "checkHandCostsV2_1460_cursor", "" + maxId);
                    if (witness != null) writeUpdateValue(conn, "checkHandCostsV2_1460_witness", witness);

                    if (nbManaged > 0) {
                        SelnolinUtils.error("HAND COSTS v2-1460 : " + nbManaged + " hand(s) replayed, " + nbGames + " game update(s), up to HAND_ID " + maxId);
                    }
                }
            }

            //Levier 2: the cost rows checked against the summary rows
            if (!skiped) {
                int nbCosts = countRows(conn, "SELECT COUNT(*) FROM hand_costs");
                int nbRows = countRows(conn, "SELECT COUNT(*) FROM hands_summaries_v2_h2") + countRows(conn, "SELECT COUNT(*) FROM hands_summaries_v2_o2");
                //a changed difference between the cost rows and the summary rows, or an unfinished repair, starts a repair
                String savedDelta = readUpdateValue(conn, "checkHandCostsV2_1460_delta");
                // On the first pass no delta is saved, so no repair starts and the difference is
                // only recorded. For example, 10,000 cost rows for 10,400 summary rows saves -400,
                // and a later -405 starts a repair.
                boolean repair = readUpdateValue(conn, "checkHandCostsV2_1460_repair") != null || (savedDelta != null && !savedDelta.equals("" + (nbCosts - nbRows)));

                //Levier 3: only the games with a cost, except when repairing
                List<Integer> gamesToSum = new ArrayList<>();
                if (repair) {
                    SelnolinUtils.error("HAND COSTS v2-1460 : " + nbCosts + " cost row(s) for " + nbRows + " summary row(s), difference " + (nbCosts - nbRows) + " instead of " + savedDelta + " : repairing");
                    // Written before the delete so that a repair cut short by a skip or a failure
                    // is taken up again at the next start, whatever the difference is then.
                    writeUpdateValue(conn, "checkHandCostsV2_1460_repair", "1");
                    // A cost row is an orphan when neither summary table has its HAND_ID, SEAT and
                    // HAND_NUM.
                    pstmt = conn.prepareStatement("DELETE c FROM hand_costs AS c LEFT JOIN hands_summaries_v2_h2 AS h ON h.HAND_ID = c.HAND_ID_C AND h.SEAT = c.SEAT_C AND h.HAND_NUM = c.HAND_NUM_C LEFT JOIN hands_summaries_v2_o2 AS o ON o.HAND_ID = c.HAND_ID_C AND o.SEAT = c.SEAT_C AND o.HAND_NUM = c.HAND_NUM_C WHERE h.HAND_ID IS NULL AND o.HAND_ID IS NULL");
                    int nbOrphans = pstmt.executeUpdate();
                    pstmt.close();
                    SelnolinUtils.error("HAND COSTS v2-1460 : " + nbOrphans + " orphan cost row(s) removed");
                    // A repair sums every game, not only those with an AMOUNT_GLOBAL of 0.
                    pstmt = conn.prepareStatement("SELECT DISTINCT ID_T FROM tournaments_v2_h2");
                } else {
                    //a game with costs and an AMOUNT_GLOBAL of 0 is summed again even with no new hand
                    pstmt = conn.prepareStatement("SELECT DISTINCT t.ID_T FROM tournaments_v2_h2 t WHERE t.AMOUNT_GLOBAL = 0 AND t.NBHANDS > 0 AND EXISTS (SELECT 1 FROM hands_summaries_v2_h2 h JOIN hand_costs c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM WHERE h.TOURNAMENT_ID = t.ID_T AND c.COST > 0)");
                }
                res = pstmt.executeQuery();
                while(res.next()) gamesToSum.add(res.getInt(1));
                res.close();
                pstmt.close();

                final int BY_GAMES = 500;
                if (repair && !splashShown) {
                    showHandCostsSplash();
                    splashShown = true;
                }
                // For example, 1,234 games are summed as 0-499, 500-999 and 1000-1233, and the
                // progress shows 500, 1000 and 1234.
                for(int from = 0; from < gamesToSum.size(); from += BY_GAMES) {
                    // Without the splash the games are always summed to the end.
                    if (splashShown && SelnolinWindow.getWindow().splash.isSkip()) {
                        skiped = true;
                        break;
                    }
                    sumHandCostsIntoGames(conn, new HashSet<>(gamesToSum.subList(from, Math.min(from + BY_GAMES, gamesToSum.size()))));
                    if (splashShown) SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(from + BY_GAMES, gamesToSum.size())).replace("[TOTAL]", "" + gamesToSum.size()));
                }

                if (!skiped) {
                    if (repair) {
                        deleteUpdateValue(conn, "checkHandCostsV2_1460_repair");
                        //counted again after the orphans were removed
                        nbCosts = countRows(conn, "SELECT COUNT(*) FROM hand_costs");
                    }
                    writeUpdateValue(conn, "checkHandCostsV2_1460_delta", "" + (nbCosts - nbRows));
                    if (repair || gamesToSum.size() > 0) {
                        SelnolinUtils.error("HAND COSTS v2-1460 : " + gamesToSum.size() + " game(s) summed again");
                    }
                } else {
                    SelnolinUtils.error("HAND COSTS v2-1460 : summing the games interrupted, done again at the next start");
                }
            }

            // The marker is only recorded here. It does not gate this method, which runs its
            // cursor pass at every start.
            if (!skiped && !SelnolinApplication.getParametersService().updateExists("checkHandCostsV2_1460"))
                SelnolinApplication.getParametersService().addUpdate("checkHandCostsV2_1460", true);
        } catch (Exception e) {
            //the addUpdate marker is not written on a failure: the migration is done again at the next start
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(pstmtReplace);
            DbUtils.closeQuietly(conn);
        }

        // Reached after the connection is closed, even after a failure because the catch swallows
        // it. The skip flag is cleared so it does not carry into the next check.
        if (splashShown) {
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
            SelnolinWindow.getWindow().splash.setTaskProgressText("");
            SelnolinWindow.getWindow().splash.setSkip(false);
        }
    }


    /**
     * One-off move of the PokerStars Power Path spins from the Jackpot to the
     * Jackpot Step specialty.
     *
     * Levier 1: no-op after the first success.
     */
    private void checkPowerPathSpecialtyV2_1585() {
        if (SelnolinApplication.getParametersService().updateExists("checkPowerPathSpecialtyV2_1585")) return;

        Connection conn = null;
        try {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "1").replace("[TOTAL]", "1"));

            conn = getConnection("checkPowerPathSpecialtyV2_1585");
            int[] moved = movePowerPathSpins(conn);

            SelnolinUtils.error("POWER PATH v2-1585 : " + moved[0] + " hero and " + moved[1] + " opponent tournament row(s) moved from Jackpot to Jackpot Step");

            // Written only after both updates return. On a failure the move runs again at the next
            // start and only touches rows still in Jackpot.
            SelnolinApplication.getParametersService().addUpdate("checkPowerPathSpecialtyV2_1585", true);
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn);
        }
    }


    /**
     * The move itself, on the hero and the opponent tournament tables.
     * The name guard spares any other jackpot type.
     */
    static int[] movePowerPathSpins(Connection conn) throws Exception {
        PreparedStatement pstmt = null;
        int[] moved = new int[2];

        try {
            String table;
            for(int i = 0; i < 2; i++) {
                table = i == 0 ? "tournaments_v2_h1" : "tournaments_v2_o1";

                // The spin name and "Power Path" must both appear, and only PokerStars rows still
                // in Jackpot are moved, so a second run changes no row.
                pstmt = conn.prepareStatement("UPDATE " + table + " SET SPECIAL_TYPE="+ GameSpecialty.JACKPOT_STEP_TYPE +" WHERE SITE_ID_T="+ RoomVariables.RoomType.POKERSTARS +" AND SPECIAL_TYPE="+ GameSpecialty.JACKPOT_TYPE +" AND (NAME LIKE '%Spin and Go%' OR NAME LIKE '%Spin & Go%') AND NAME LIKE '%Power Path%'");
                // moved[0] counts the hero table, moved[1] the opponent table.
                moved[i] = pstmt.executeUpdate();

                pstmt.close();
            }
        } finally {
            // Closes a statement left open when an update throws; the exception still reaches the
            // caller.
            DbUtils.closeQuietly(pstmt);
        }

        return moved;
    }


    /**
     * One-off clearing of the next phase ids stored as wins on Relax tournament rows,
     * triggered by the addUpdate("checkRelaxNextPhaseWinsV2_1633") marker.
     *
     * Levier 1: no-op after the first success.
     */
    private void checkRelaxNextPhaseWinsV2_1633() {
        if (SelnolinApplication.getParametersService().updateExists("checkRelaxNextPhaseWinsV2_1633")) return;

        Connection conn = null;
        try {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1633]");
            
            conn = getConnection("checkRelaxNextPhaseWinsV2_1633");
            int[] fixed = clearRelaxNextPhaseWins(conn);

            SelnolinUtils.error("RELAX NEXT PHASE v2-1633 : " + fixed[0] + " hero and " + fixed[1] + " opponent tournament row(s) lose a next phase id as win");

            // Written only after the clear returns; on a failure the clear runs again at the next
            // start.
            SelnolinApplication.getParametersService().addUpdate("checkRelaxNextPhaseWinsV2_1633", true);
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn);
        }
    }


}
