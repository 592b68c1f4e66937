package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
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
import java.util.TimeZone;

/**
 * Runs one-time schema and data updates at startup. Each step is guarded by a key in the
 * parameters service and records that key once done.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables,
        MysqlVariables,
        FilterVariables, ResultsVariables {

    /**
     * Steps run in a fixed order. Later steps rely on columns and flags written by earlier ones,
     * such as the STATE column read by migration_V2. Finishes with updateActions and
     * updateTournamentsType.
     */
    private void updateTableTournaments() {

        if (!SelnolinApplication.getParametersService()
                .updateExists("tournaments_logs_state_v2")) {
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.hands_indexation"));
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {

                conn = getConnection("checkSQL");
                try {
                    pstmtUpdate = conn.prepareStatement(
                            "ALTER TABLE " + "tournaments_logs_v2" + " ADD " + "state" + " tinyint(1) NOT NULL DEFAULT '0'");
                    pstmtUpdate.execute();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    // A message starting with "Duplicate" is logged as the column already
                    // existing, without a stack trace.
                    if (e.getMessage().startsWith("Duplicate")) {
                        SelnolinUtils.error("column " + "state" + " already created");
                    } else {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }

            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // Each close has its own empty catch, so a null handle or a failing close does not
                // skip the remaining ones.
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
            // The flag is recorded whether the ALTER succeeded or not, so this block runs at most
            // once.
            SelnolinApplication.getParametersService().addUpdate("tournaments_logs_state_v2", true);
        }

        // Runs once; a "Duplicate" failure is treated as the index already existing, and the flag
        // is set either way.
        if (!SelnolinApplication.getParametersService().updateExists("logs_state_index")) {
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
            Connection conn = null;
            PreparedStatement pstmt = null;
            try {
                conn = getConnection("checkSQL");
                pstmt = conn.prepareStatement(
                        "CREATE INDEX logs_state  ON tournaments_logs_v2 (state)");
                pstmt.execute();
                pstmt.close();
            } catch (Exception e) {
                if (e.getMessage().startsWith("Duplicate")) {
                    SelnolinUtils.error("column logs_state already created");
                } else
                    SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmt.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
            SelnolinApplication.getParametersService().addUpdate("logs_state_index", true);
            SelnolinWindow.getWindow().splash
                    .setProgressText("");
        }

        // Adds STATE to `tournaments` with default -1, so every row already present starts out
        // flagged as not yet migrated. The migration_V2 block below selects exactly those rows, so
        // this block must run before it.
        if (!SelnolinApplication.getParametersService().updateExists("handsSum_update_V2_init")) {
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;

            try {
                conn = getConnection("checkSQL");
                pstmtUpdate = conn
                        .prepareStatement("ALTER TABLE `tournaments` ADD `state` int NOT NULL DEFAULT '-1'");
                pstmtUpdate.executeUpdate();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
            SelnolinApplication.getParametersService().addUpdate("handsSum_update_V2_init", true);
        }

        if (!SelnolinApplication.getParametersService().updateExists("hands_plo_1")) {
            // Two ALTER statements for each of the four tables give eight steps, shown as e.g.
            // "3/8".
            int totalStep = 2 * 4;
            int currentStep = 0;
            SelnolinWindow.getWindow().splash
                    .setProgressText(
                            I18NManager.getMessage("splash.init.checks.correction_hands") + " - " + currentStep + "/" + totalStep);
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;

            try {
                conn = getConnection("checkSQL");
                String[] tablesName = new String[] {"hands_summaries_V2_h1",
                        "hands_summaries_V2_h2",
                        "hands_summaries_V2_o1",
                        "hands_summaries_V2_o2"};
                for (String tableName : tablesName) {
                    currentStep++;
                    SelnolinWindow.getWindow().splash
                            .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands") + " - " + currentStep + "/"
                                    + totalStep);
                    // Each ALTER has its own try, so one failing statement does not stop the
                    // others or the remaining tables.
                    try {
                        pstmtUpdate = conn.prepareStatement(
                                "ALTER TABLE `" + tableName + "` MODIFY HOLECARD2 smallint NOT NULL DEFAULT '0';");
                        pstmtUpdate.executeUpdate();
                        pstmtUpdate.close();
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                    currentStep++;
                    SelnolinWindow.getWindow().splash
                            .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands") + " - " + currentStep + "/"
                                    + totalStep);
                    try {
                        pstmtUpdate = conn.prepareStatement(
                                "ALTER TABLE `" + tableName + "` MODIFY HOLECARD1 smallint NOT NULL DEFAULT '0';");
                        pstmtUpdate.executeUpdate();
                        pstmtUpdate.close();
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                    // The flag is recorded inside the loop, after the first table's two
                    // statements. It is therefore set as soon as one table has been handled, even
                    // if a later table fails.
                    SelnolinApplication.getParametersService().addUpdate("hands_plo_1", true);
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }

        }

        if (!SelnolinApplication.getParametersService().updateExists("migration_V2")) {
            boolean skiped = false;
            // The skip button here means exit, and skip-all is not offered. The skip state is
            // cleared before the loop so an earlier skip does not end it at once.
            SelnolinWindow.getWindow().splash.getSwitchVersionButton().setVisible(true);
            SelnolinWindow.getWindow().splash.setSkipAllOffered(false);
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_exit"));
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.migration.v2"));
            Connection conn = null;
            PreparedStatement pstmtCount = null, pstmtSelectTournamentsSummariesInfos = null, pstmtSelectTournamentsInfos = null;
            ResultSet res = null;
            PreparedStatement pstmtSelectHands = null;
            PreparedStatement pstmtSelectHandLogs = null;
            ResultSet resCount = null, resLogs = null;
            PreparedStatement pstmtUpdateTournamentsState = null;

            List<Integer> tournamentsToDo = new ArrayList<Integer>();
            try {
                conn = getConnection("checkSQL");
                // tournaments not yet migrated are flagged with state -1
                pstmtCount = conn.prepareStatement("SELECT ID FROM TOURNAMENTS WHERE STATE = -1");
                resCount = pstmtCount.executeQuery();
                while (resCount.next()) {
                    tournamentsToDo.add(resCount.getInt(1));
                }
                // Progress is counted against the ids collected up front. Rows flagged -1 after
                // this point are not included in this run.
                int total = tournamentsToDo.size();
                int nbManaged = 0;

                SelnolinWindow.getWindow().splash
                        .setTaskProgressText(
                                I18NManager.getMessage("splash.init.checks.showdownToUpdate.running").replace("[MANAGED]", nbManaged + "")
                                        .replace("[TOTAL]", total + ""));

                SelnolinUtils.error("NB TID TO UPDATE : " + tournamentsToDo.size());
                pstmtSelectTournamentsInfos = conn.prepareStatement("SELECT * FROM TOURNAMENTS WHERE ID=?");
                pstmtSelectTournamentsSummariesInfos = conn
                        .prepareStatement("SELECT * FROM TOURNAMENTS_SUMMARIES WHERE TOURNAMENT_ID=?");
                pstmtUpdateTournamentsState = conn.prepareStatement("UPDATE TOURNAMENTS SET STATE = 0 WHERE ID=?");

                for (int i = 0; i < tournamentsToDo.size(); i++) {

                    // Checked once per tournament, so a skip takes effect only between
                    // tournaments. Those already handled keep STATE 0 and those left keep -1.
                    if (SelnolinWindow.getWindow().splash.isSkip()) {
                        skiped = true;
                        break;
                    }

                    int tournament_id = tournamentsToDo.get(i);
                    // Stays REPLAYER, and the game keeps its defaults, when no TOURNAMENTS row
                    // matches the id.
                    RoomVariables.RoomType roomType = RoomVariables.RoomType.REPLAYER;
                    PokerGame game = new PokerGame("UPDATE");
                    game.setId(tournament_id);
                    pstmtSelectTournamentsInfos.setInt(1, tournament_id);

                    res = pstmtSelectTournamentsInfos.executeQuery();
                    if (res.next()) {

                        game.setName(res.getString("NAME"));
                        game.setTidTemp(res.getString("FACEBOOK_ID"));
                        game.setTid(res.getLong("TID"));
                        game.setGameVariant(PokerVariables.GameVariant.get(res.getInt("GAME_VARIANT")));
                        game.setSessionType(res.getInt("SESSION_TYPE"));
                        game.setBuyInWithRake(res.getFloat("BUYIN"));
                        game.setBbCashGame(res.getFloat("CG_BB"));
                        game.setRebuy(res.getFloat("REBUY"));
                        game.setGameSpecialty(FilterVariables.GameSpecialty.get(res.getInt("SPECIAL_TYPE")));
                        game.setGameStructure(FilterVariables.GameStructure.get(res.getInt("STRUCTURE")));
                        game.setStartDate(res.getTimestamp("START_DATE"), true);
                        game.setEndDate(res.getTimestamp("END_DATE"), true);
                        roomType = RoomVariables.RoomType.get(res.getInt("SITE_ID"));
                        game.setRoomType(roomType);
                        game.setNbPlayers(res.getInt("PLAYERS"));
                        game.setNbSeats(res.getInt("SEATS"));
                        game.setCurrency(PokerVariables.Currency.get(res.getInt("CURRENCY")));

                        game.setSaved(true);

                    }
                    res.close();

                    String logHand;
                    int handId;
                    int tableId;

                    // Hands are read in START_DATE order, so game.addHand receives them
                    // chronologically.
                    pstmtSelectHands = conn
                            .prepareStatement("SELECT ID, TABLE_ID FROM HANDS where HANDS.TOURNAMENT_ID=? ORDER BY START_DATE ASC");
                    pstmtSelectHands.setInt(1, tournament_id);

                    res = pstmtSelectHands.executeQuery();
                    while (res.next()) {
                        handId = res.getInt(1);
                        tableId = res.getInt(2);
                        // A new statement is prepared for each hand and closed as soon as LOGS has
                        // been read.
                        pstmtSelectHandLogs = conn
                                .prepareStatement("SELECT LOGS FROM TOURNAMENTS_LOGS where HAND_ID=?");
                        pstmtSelectHandLogs.setInt(1, handId);
                        resLogs = pstmtSelectHandLogs.executeQuery();
                        // A hand with no LOGS row is skipped. An exception while replaying one
                        // hand is logged, and the loop moves on to the next hand.
                        if (resLogs.next()) {
                            try {
                                logHand = resLogs.getString("LOGS");
                                try {
                                    pstmtSelectHandLogs.close();
                                    resLogs.close();
                                } catch (Exception e) {}
                                PokerHand hand = SelnolinApplication.getGameService().getReplayHand(logHand, game);
                                hand.setTable(tableId);
                                hand.finaliseHand(true, true);

                                for (PokerPlayer player : hand.getPlayers()) {
                                    if (player != null) {
                                        // Compared by reference; the hero's pseudo is copied onto
                                        // the game.
                                        if (hand.getHero() == player) {
                                            game.setPseudoHero(player.getPseudo());
                                        }
                                        // Chips won is the current stack minus the starting stack,
                                        // e.g. 2300 - 1500 = 800. It is 0 when the starting stack
                                        // is not positive.
                                        if (hand.getPlayerStartingChips(player) > 0) {
                                            player.setChipsWon(
                                                    player.getChips() - hand.getPlayerStartingChips(player));
                                        } else {
                                            player.setChipsWon(0);
                                        }
                                        player.setZone(hand);
                                    }
                                }
                                hand.setId(handId);
                                SelnolinApplication.getGameService().makeStats(hand, false);
                                game.addHand(hand, false, true);
                            } catch (Exception e) {
                                SelnolinUtils.error(e.getMessage(), e);
                            }
                        }
                    }
                    res.close();

                    pstmtSelectTournamentsSummariesInfos.setInt(1, tournament_id);
                    res = pstmtSelectTournamentsSummariesInfos.executeQuery();
                    while (res.next()) {
                        PokerPlayer player = game
                                .getPlayer(SelnolinApplication.getPlayerService().getPlayer(res.getInt("PLAYER_ID")));
                        // A summary player not already in the game is added as a new, empty
                        // PokerPlayer before its values are set.
                        if (player == null) {
                            player = new PokerPlayer();
                            game.addPlayer(player);
                        }
                        // Rake is overwritten on every summary row, so the last row's SESSION_RAKE
                        // is kept.
                        game.setRake(res.getFloat("SESSION_RAKE"));
                        player.setNbRebuys(res.getInt("NBREBUYS"));
                        // AMOUNT_WON feeds both the raw gain and the amount won.
                        player.setRawGain(res.getFloat("AMOUNT_WON"));
                        player.setAmountWon(res.getFloat("AMOUNT_WON"));
                        player.setNbBb(res.getFloat("BIGBLIND"));
                        player.setNbBbEv(res.getFloat("BIGBLIND_EV"));
                        player.setFinish(res.getInt("FINISH"));
                    }
                    res.close();
                    game.save(1, false);
                    nbManaged++;
                    // STATE is set to 0 only after game.save returns. A tournament whose save
                    // throws stays at -1 and is picked up again on the next run.
                    pstmtUpdateTournamentsState.setInt(1, tournament_id);
                    pstmtUpdateTournamentsState.execute();

                    SelnolinWindow.getWindow().splash
                            .setTaskProgressText(
                                    I18NManager.getMessage("splash.init.checks.showdownToUpdate.running").replace("[MANAGED]", nbManaged + "")
                                            .replace("[TOTAL]", total + ""));
                }

                // After a skip, the preferred session tab below is not computed.
                if (skiped) {
                    SelnolinWindow.getWindow().exit(true);
                } else {
                    try {
                        if (pstmtSelectHands != null)
                            pstmtSelectHands.close();
                        pstmtSelectHands = conn
                                .prepareStatement("SELECT count(ID) FROM hands_summaries_v2_h1");

                        res = pstmtSelectHands.executeQuery();
                        res.next();
                        int nbHandsMTT = res.getInt(1);
                        res.close();
                        pstmtSelectHands.close();
                        pstmtSelectHands = conn
                                .prepareStatement("SELECT count(ID) FROM hands_summaries_v2_h2");

                        res = pstmtSelectHands.executeQuery();
                        res.next();
                        int nbHandsCASH = res.getInt(1);
                        res.close();
                        pstmtSelectHands.close();

                        int mostUsedSessionType = 1;

                        // Session type 1 is kept unless h2 holds strictly more hands, so a tie
                        // gives 1. With 500 h1 hands and 800 h2 hands, 2 is stored.
                        if (nbHandsCASH > nbHandsMTT)
                            mostUsedSessionType = 2;

                        // The same session type is written to five global tab modules.
                        SelnolinApplication.getParametersService().updateProperty("globaltab.2.module", mostUsedSessionType);
                        SelnolinApplication.getParametersService().updateProperty("globaltab.3.module", mostUsedSessionType);
                        SelnolinApplication.getParametersService().updateProperty("globaltab.10.module", mostUsedSessionType);
                        SelnolinApplication.getParametersService().updateProperty("globaltab.6.module", mostUsedSessionType);
                        SelnolinApplication.getParametersService().updateProperty("globaltab.9.module", mostUsedSessionType);

                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }
                // These flags are reached only when the whole block above ran without an
                // exception. Any failure there leaves migration_V2 unset, so the block runs again
                // on the next start. Setting migration_V2_TimeZone here also makes the time zone
                // block below skip in this same call.
                SelnolinApplication.getParametersService().addUpdate("migration_V2", true);
                SelnolinApplication.getParametersService().addUpdate("migration_V2_AF_finish", true);
                SelnolinApplication.getParametersService().addUpdate("migration_V2_RFI_IN_SB_2.0.2", true);
                SelnolinApplication.getParametersService().addUpdate("migration_V2_ZONES_2.2.0", true);
                SelnolinApplication.getParametersService().addUpdate("migration_V2_TimeZone", true);
                SelnolinApplication.getParametersService().addUpdate("migration_2.3.6.0", true);
                SelnolinApplication.getParametersService().addUpdate("special_type_2.0.1", true);

                // Hides the migration controls and clears the skip state for the later startup
                // steps.
                SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
                SelnolinWindow.getWindow().splash.setSkip(false);
                SelnolinWindow.getWindow().splash.getSwitchVersionButton().setVisible(false);

            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    resLogs.close();
                } catch (Exception e) {}
                try {
                    res.close();
                } catch (Exception e) {}
                try {
                    resCount.close();
                } catch (Exception e) {}
                try {
                    pstmtSelectTournamentsInfos.close();
                } catch (Exception e) {}
                try {
                    pstmtSelectTournamentsSummariesInfos.close();
                } catch (Exception e) {}
                try {
                    pstmtSelectHands.close();
                } catch (Exception e) {}
                try {
                    pstmtSelectHandLogs.close();
                } catch (Exception e) {}
                try {
                    pstmtCount.close();
                } catch (Exception e) {}
                try {
                    pstmtUpdateTournamentsState.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
        }

        if (!SelnolinApplication.getParametersService().updateExists("migration_V2_TimeZone")) {
            SelnolinApplication.getParametersService()
                    .updateTimeZone(TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60));
            SelnolinApplication.getParametersService().addUpdate("migration_V2_TimeZone", true);

        }

        // Runs once; a "Duplicate" failure is treated as the index already existing, and the flag
        // is set either way.
        if (!SelnolinApplication.getParametersService().updateExists("players_categories_index")) {
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.update_players_satistics_value"));
            Connection conn = null;
            PreparedStatement pstmt = null;
            try {
                conn = getConnection("checkSQL");
                pstmt = conn.prepareStatement(
                        "CREATE INDEX players_cat  ON players (category_manual)");
                pstmt.execute();
                pstmt.close();
            } catch (Exception e) {
                if (e.getMessage().startsWith("Duplicate")) {
                    SelnolinUtils.error("column players_cat already created");
                } else
                    SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmt.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
            SelnolinApplication.getParametersService().addUpdate("players_categories_index", true);
            SelnolinWindow.getWindow().splash
                    .setProgressText("");
        }

        if (!SelnolinApplication.getParametersService()
                .updateExists("tournaments_result_2.3.3.1")) {
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.update_SD_WSD"));
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                conn = getConnection("checkSQL");
                String[] tablesName = new String[] {"tournaments_V2_h1",
                        "tournaments_V2_o1"};
                // Clears the problem flag only for rows with a positive finish and a non-negative
                // global amount. A failure on one table does not stop the other.
                for (String tableName : tablesName) {
                    try {
                        pstmtUpdate = conn
                                .prepareStatement("UPDATE " + tableName + " set problem = 0 where finish > 0 and amount_global >= 0");
                        pstmtUpdate.executeUpdate();
                        pstmtUpdate.close();
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }
                // Set only when a connection was obtained; per-table failures do not prevent it.
                SelnolinApplication.getParametersService().addUpdate("tournaments_result_2.3.3.1", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
        }

        // Called on every run, after all the keyed steps above.
        updateActions();
        updateTournamentsType();

        // Restores the normal skip label, which the migration block changes to the skip-and-exit
        // text.
        SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
    }

}
