package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Data Updater Class
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

    private void checkIGamingSpecialFormatsV2_155() {
        if (!SelnolinApplication.getParametersService().updateExists("checkIGamingSpecialFormatsV2_155")) {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-155]");
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            Connection conn = null;
            PreparedStatement pstmt = null;
            ResultSet res = null;
            PreparedStatement pstmtUpdateTournaments = null;
            PreparedStatement pstmtUpdateHands = null;
            try {
                conn = getConnection("checkIGamingSpecialFormatsV2_155");
                // The same select and updates run against the "h" and "o" table sets, one after
                // the other.
                for (String heroOp : new String[]{"h", "o"}) {
                    pstmtUpdateTournaments = conn.prepareStatement("UPDATE tournaments_v2_" + heroOp + "1 SET SEATS=? WHERE ID_T=?");
                    pstmtUpdateHands = conn.prepareStatement("UPDATE hands_summaries_v2_" + heroOp + "1 SET FORMAT=? WHERE TOURNAMENT_ID=?");
                    // GROUP BY ID_T returns each tournament id once, so each tournament is updated
                    // only once per table set. Parameters 1 to 4 are name patterns and 5 is the
                    // site id.
                    pstmt = conn.prepareStatement("SELECT ID_T FROM tournaments_v2_" + heroOp + "1 WHERE (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=? GROUP BY ID_T");
                    pstmt.setString(1, "%€ - Omaha Star%");
                    pstmt.setString(2, "%€ - Starting Block%");
                    pstmt.setString(3, "%€ - One Time%");
                    pstmt.setString(4, "%€ - Sunday One Time%");
                    pstmt.setInt(5, RoomVariables.RoomType.IGAMING.getId());
                    SelnolinUtils.info("selecting...");
                    res = pstmt.executeQuery();
                    while (res.next()) {
                        long id = res.getLong(1);
                        SelnolinUtils.info("id:" + id);
                        // SEATS and FORMAT both receive 6 here and 9 in the second pass. Each pair
                        // must be changed together to keep tournaments and hands consistent.
                        pstmtUpdateTournaments.setInt(1, 6);
                        pstmtUpdateTournaments.setLong(2, id);
                        pstmtUpdateTournaments.executeUpdate();
                        // skipping aborts the whole check without marking it done
                        if (SelnolinWindow.getWindow().splash.isSkip()) {
                            return;
                        }
                        pstmtUpdateHands.setInt(1, 6);
                        pstmtUpdateHands.setLong(2, id);
                        pstmtUpdateHands.executeUpdate();
                        if (SelnolinWindow.getWindow().splash.isSkip()) {
                            return;
                        }
                    }
                    res.close();
                    pstmt.close();
                    pstmtUpdateTournaments.close();
                    pstmtUpdateHands.close();
                    SelnolinUtils.info("done...");
                }
                // This second pass matches a different name pattern and writes 9 instead of 6.
                for (String heroOp : new String[]{"h", "o"}) {
                    pstmtUpdateTournaments = conn.prepareStatement("UPDATE tournaments_v2_" + heroOp + "1 SET SEATS=? WHERE ID_T=?");
                    pstmtUpdateHands = conn.prepareStatement("UPDATE hands_summaries_v2_" + heroOp + "1 SET FORMAT=? WHERE TOURNAMENT_ID=?");
                    pstmt = conn.prepareStatement("SELECT ID_T FROM tournaments_v2_" + heroOp + "1 WHERE NAME LIKE ? AND SITE_ID_T=? GROUP BY ID_T");
                    pstmt.setString(1, "%€ - Fétiche%");
                    pstmt.setInt(2, RoomVariables.RoomType.IGAMING.getId());
                    SelnolinUtils.info("selecting...");
                    res = pstmt.executeQuery();
                    while (res.next()) {
                        long id = res.getLong(1);
                        SelnolinUtils.info("id:" + id);
                        pstmtUpdateTournaments.setInt(1, 9);
                        pstmtUpdateTournaments.setLong(2, id);
                        pstmtUpdateTournaments.executeUpdate();
                        if (SelnolinWindow.getWindow().splash.isSkip()) {
                            return;
                        }
                        pstmtUpdateHands.setInt(1, 9);
                        pstmtUpdateHands.setLong(2, id);
                        pstmtUpdateHands.executeUpdate();
                        if (SelnolinWindow.getWindow().splash.isSkip()) {
                            return;
                        }
                    }
                    res.close();
                    pstmt.close();
                    pstmtUpdateTournaments.close();
                    pstmtUpdateHands.close();
                    SelnolinUtils.info("done...");
                }
                // The marker is written only after both passes finish. An exception or a skip
                // leaves it unset, so the whole check runs again on the next start. Rerunning is
                // harmless because every update writes a fixed value.
                SelnolinApplication.getParametersService().addUpdate("checkIGamingSpecialFormatsV2_155", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // Each close sits in its own try, so one that throws does not stop the rest. A
                // null left by an early failure only raises a caught exception. The connection is
                // closed last.
                try {
                    res.close();
                } catch (Exception e) {
                }
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
                try {
                    pstmtUpdateTournaments.close();
                } catch (Exception e) {
                }
                try {
                    pstmtUpdateHands.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            // A skip returns from inside the try, so this reset is bypassed and the skip flag
            // stays set after a skipped run.
            SelnolinWindow.getWindow().splash.setSkip(false);
        }
        // This runs even when the check was already recorded, so the bar is always left
        // determinate.
        SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
    }

    private void checkIPokerSpecialtyV2_268() {
        if (!SelnolinApplication.getParametersService().updateExists("checkIPokerSpecialtyV2_268")) {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-266]");
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                conn = getConnection("checkIPokerSpecialtyV2_268");
                // Every pattern is limited to the IGAMING site id in parameter 7.
                pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
                pstmtUpdate.setInt(1, GameSpecialty.SAT_FREEZEOUT_TYPE.getId());
                pstmtUpdate.setString(2, "%instasat%");
                pstmtUpdate.setString(3, "%freeroll aquarium%");
                pstmtUpdate.setString(4, "%freeroll aqua'deau%");
                pstmtUpdate.setString(5, "%aquarium sit&go%");
                pstmtUpdate.setString(6, "%freeroll pokerstrategy%");
                pstmtUpdate.setInt(7, RoomVariables.RoomType.IGAMING.getId());
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
                // Returning here leaves the o1 table unchanged and the marker unset. The next
                // start repeats the h1 update with the same value.
                if (SelnolinWindow.getWindow().splash.isSkip()) {
                    return;
                }
                pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
                pstmtUpdate.setInt(1, GameSpecialty.SAT_FREEZEOUT_TYPE.getId());
                pstmtUpdate.setString(2, "%instasat%");
                pstmtUpdate.setString(3, "%freeroll aquarium%");
                pstmtUpdate.setString(4, "%freeroll aqua'deau%");
                pstmtUpdate.setString(5, "%aquarium sit&go%");
                pstmtUpdate.setString(6, "%freeroll pokerstrategy%");
                pstmtUpdate.setInt(7, RoomVariables.RoomType.IGAMING.getId());
                pstmtUpdate.executeUpdate();
                // The SAT_FREEZEOUT_TYPE updates run before these, so a name that matches both
                // pattern groups ends with REENTRY_TYPE.
                pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
                pstmtUpdate.setInt(1, GameSpecialty.REENTRY_TYPE.getId());
                pstmtUpdate.setString(2, "%aquarium - sampleplayer show%");
                pstmtUpdate.setString(3, "%aquarium - frag the streamers%");
                pstmtUpdate.setInt(4, RoomVariables.RoomType.IGAMING.getId());
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
                if (SelnolinWindow.getWindow().splash.isSkip()) {
                    return;
                }
                pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
                pstmtUpdate.setInt(1, GameSpecialty.REENTRY_TYPE.getId());
                pstmtUpdate.setString(2, "%aquarium - sampleplayer show%");
                pstmtUpdate.setString(3, "%aquarium - frag the streamers%");
                pstmtUpdate.setInt(4, RoomVariables.RoomType.IGAMING.getId());
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
                SelnolinApplication.getParametersService().addUpdate("checkIPokerSpecialtyV2_268", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
        }
    }

    private void addNewZonesV2_480() {
        if (!SelnolinApplication.getParametersService().updateExists("updateNewZonesV2_480")) {
            SelnolinUtils.error("addNewZonesV2_480");
            SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.please_wait"));
            int part = 0;
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-480] : " + part + "/5");
            // Every statistic of these helpers has its zone range reset to ZONE_3 through
            // ZONE_150_PLUS. updateHelper stores each helper after its statistics change.
            for (Helper hud : SelnolinApplication.getHUDService().getHelpers(6)) {
                SelnolinUtils.error("hud found:" + hud.getName());
                for (DataConfiguration config : new DataConfiguration[]{hud.getDataConfiguration("hud")}) {
                    List<StatisticConfiguration> stats = config.getAllStatisticConfigurations();
                    for (StatisticConfiguration stat : stats) {
                        stat.setZoneMin(Zone.ZONE_3);
                        stat.setZoneMax(Zone.ZONE_150_PLUS);
                    }
                }
                SelnolinApplication.getHUDService().updateHelper(hud);
            }
            // This loop does the same reset, but on the "profile" configuration rather than "hud".
            for (Helper hud : SelnolinApplication.getHUDService().getHelpers(10)) {
                SelnolinUtils.error("hud found:" + hud.getName());
                for (DataConfiguration config : new DataConfiguration[]{hud.getDataConfiguration("profile")}) {
                    List<StatisticConfiguration> stats = config.getAllStatisticConfigurations();
                    for (StatisticConfiguration stat : stats) {
                        stat.setZoneMin(Zone.ZONE_3);
                        stat.setZoneMax(Zone.ZONE_150_PLUS);
                    }
                }
                SelnolinApplication.getHUDService().updateHelper(hud);
            }
            part++;
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-480] : " + part + "/5");
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
                conn = getConnection("updateNewZonesV2_480");
                // Boundaries must be strictly ascending. Each adjacent pair defines one range, so
                // 14 entries give zones 2 to 14 from the loop.
                int[] zones = new int[]{3, 6, 8, 10, 11, 12, 15, 17, 20, 21, 25, 45, 90, 150};
                for (String h_o : new String[]{"h", "o"}) {
                    for (int type : new int[]{1, 2}) {
                        // zone k+1 covers big blinds in (zones[k-1], zones[k]]
                        pstmtUpdate = conn.prepareStatement("update hands_summaries_v2_" + h_o + type + " set zone=? where BB_START>? && BB_START<=?");
                        // Worked example: k=1 puts zone 2 on BB_START in (3,6], and k=13 puts zone
                        // 14 on (90,150]. Rows with BB_START of 3 or less are not touched by this
                        // loop, so their zone keeps whatever value it had.
                        for (int k = 1; k < zones.length; k++) {
                            pstmtUpdate.setInt(1, k + 1);
                            pstmtUpdate.setInt(2, zones[k - 1]);
                            pstmtUpdate.setInt(3, zones[k]);
                            pstmtUpdate.executeUpdate();
                        }
                        // The bound 150 must equal the last entry of zones; otherwise values
                        // between them would get no zone or be overwritten.
                        pstmtUpdate = conn.prepareStatement("update hands_summaries_v2_" + h_o + type + " set zone=? where BB_START>?");
                        pstmtUpdate.setInt(1, Zone.ZONE_150_PLUS.getId());
                        pstmtUpdate.setInt(2, 150);
                        pstmtUpdate.executeUpdate();
                        pstmtUpdate.close();
                        // The HUD pass counts as one part and each of the four tables (h1, h2, o1,
                        // o2) as one more. That gives the 5 shown in the progress text.
                        part++;
                        SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-480] : " + part + "/5");
                    }
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
            SelnolinWindow.getWindow().splash.setTaskProgressText("");
            SelnolinApplication.getParametersService().addUpdate("updateNewZonesV2_480", true);
        }
    }

}
