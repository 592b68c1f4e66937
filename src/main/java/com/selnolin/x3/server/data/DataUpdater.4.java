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

/**
 * Holds one-time database migrations. Each is guarded by a named flag in the parameters service,
 * so it runs once per database. SQL errors are logged and swallowed rather than thrown to the
 * caller.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

    /**
     * Rewrites a fixed set of preference rows once, then records REPLAYER_CHIPS_PLACEMENT_8_SEATS.
     * The flag is stored even when the update threw, so a failed run is not retried on later
     * starts.
     */
    private void fixPreferenceChipsPlacement() {
        Connection conn = null;
        PreparedStatement pstmtUpdate = null;

        if (!SelnolinApplication.getParametersService().updateExists("REPLAYER_CHIPS_PLACEMENT_8_SEATS")) {
            SelnolinUtils.info("~~> fix 8 seat replayer sprint v2-32");
            try {
                conn = getConnection("CHIPS_PLACEMENTS");

                // The ELSE branch keeps every other row unchanged. Without it, CASE yields NULL
                // for any id not listed. There is no WHERE clause, so every row of preferences is
                // visited but only the listed ids change.
                pstmtUpdate = conn.prepareStatement("UPDATE preferences"
                        + " SET value = CASE"
                        + " WHEN id=1833 THEN 497 WHEN id=1834 THEN 170"
                        + " WHEN id=1840 THEN 509 WHEN id=1841 THEN 270"
                        + " WHEN id=1847 THEN 481 WHEN id=1848 THEN 353"
                        + " WHEN id=1854 THEN 298 WHEN id=1855 THEN 363"
                        + " WHEN id=1861 THEN 135 WHEN id=1862 THEN 351"
                        + " WHEN id=1868 THEN 95 WHEN id=1869 THEN 261"
                        + " WHEN id=1875 THEN 157 WHEN id=1876 THEN 166"
                        + " WHEN id=1882 THEN 308 WHEN id=1883 THEN 137"
                        + " ELSE value END");
                pstmtUpdate.executeUpdate();
                // Closing here and again in finally is harmless, because JDBC defines close on an
                // already closed statement as a no-op.
                pstmtUpdate.close();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // If getConnection threw, both fields are still null. The NullPointerException
                // from close is caught by the empty handlers.
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            SelnolinApplication.getParametersService().addUpdate("REPLAYER_CHIPS_PLACEMENT_8_SEATS", true);
        }
    }

    /**
     * Assigns a zone to every hand summary row from its BB_START, across the four tables h1, h2,
     * o1 and o2. It runs once, guarded by v2_227_zones, and the flag is stored even if an update
     * failed.
     */
    private void addZones() {
        if (!SelnolinApplication.getParametersService().updateExists("v2_227_zones")) {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_processed"));
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                // Switches the splash bar to indeterminate while the updates run; line 100
                // switches it back. That reset sits outside finally but after it, so it runs on
                // both success and logged failure.
                SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

                conn = getConnection("ADDZONES");

                // Bounds must stay ascending. Each range uses the previous bound as its exclusive
                // lower end, so reordering would produce empty or overlapping ranges.
                int[] zones = new int[]{8, 10, 12, 15, 20, 21, 25, 45, 90, 150};
                String[] ho = new String[]{"h", "o"};
                int[] types = new int[]{1, 2};
                for (String h_o : ho) {
                    for (int type : types) {
                        // zone k+1 covers BB_START in (zones[k-1], zones[k]]; above the last bound is zone 11
                        pstmtUpdate = conn.prepareStatement("update hands_summaries_v2_" + h_o + type + " set zone=? where BB_START>? && BB_START<=?");
                        // Starting k at 1 means nothing here writes zone 1. Rows with BB_START of
                        // 8 or less keep whatever zone they already had. For example, BB_START 12
                        // falls in (10, 12] at k=2 and gets zone 3, and BB_START 150 gets zone 10.
                        for (int k = 1; k < zones.length; k++) {
                            pstmtUpdate.setInt(1, k + 1);
                            pstmtUpdate.setInt(2, zones[k - 1]);
                            pstmtUpdate.setInt(3, zones[k]);
                            pstmtUpdate.executeUpdate();
                        }
                        // This catches everything above the last bound, which is 150, and gives it
                        // zone 11. The literals 11 and 150 must follow zones.length + 1 and the
                        // last entry if the array changes.
                        pstmtUpdate = conn.prepareStatement("update hands_summaries_v2_" + h_o + type + " set zone=? where BB_START>?");
                        pstmtUpdate.setInt(1, 11);
                        pstmtUpdate.setInt(2, 150);
                        pstmtUpdate.executeUpdate();
                        pstmtUpdate.close();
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
            SelnolinApplication.getParametersService().addUpdate("v2_227_zones", true);
        }
    }

    /**
     * The first block is not guarded by a flag, so it runs on every call. In h1 and o1 it maps
     * SPECIAL_TYPE 0 to 1. In h2 and o2 it maps 0 and 1 to 9.
     */
    private void updateCashSpecialties() {
        Connection conn = null;
        PreparedStatement pstmtUpdate = null;
        try {
            conn = getConnection("CG_SPECIALTIES");
            
            // Each statement has its own try, so one missing table or failed update does not stop
            // the remaining tables.
            try {
                pstmtUpdate = conn.prepareStatement("UPDATE  `tournaments_v2_h1` SET SPECIAL_TYPE=1 WHERE SPECIAL_TYPE=0");
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
            try {
                pstmtUpdate = conn.prepareStatement("UPDATE  `tournaments_v2_o1` SET SPECIAL_TYPE=1 WHERE SPECIAL_TYPE=0");
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
            try {
                pstmtUpdate = conn.prepareStatement("UPDATE  `tournaments_v2_h2` SET SPECIAL_TYPE=9 WHERE SPECIAL_TYPE=1 OR SPECIAL_TYPE=0");
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
            try {
                pstmtUpdate = conn.prepareStatement("UPDATE  `tournaments_v2_o2` SET SPECIAL_TYPE=9 WHERE SPECIAL_TYPE=1 OR SPECIAL_TYPE=0");
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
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

        // This second pass only runs before CASH_SPECIALTIES is recorded. It must follow the first
        // block: on that run, rows that were 0 or 1 in h2 and o2 pass through 9 and end at 10. On
        // later calls only the first block runs, so such rows stay at 9.
        if (!SelnolinApplication.getParametersService().updateExists("CASH_SPECIALTIES")) {
            SelnolinUtils.info("~~> UPDATE");            
            Connection special = null;
            PreparedStatement pstmt = null;
            try {
                // Opens a second connection under the same label, because the first one was
                // already closed in the finally above.
                special = getConnection("CG_SPECIALTIES");
                
                try {
                    pstmt = special.prepareStatement("UPDATE  `tournaments_v2_h2` SET SPECIAL_TYPE=10 WHERE SPECIAL_TYPE=9");
                    pstmt.executeUpdate();
                    pstmt.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmt = special.prepareStatement("UPDATE  `tournaments_v2_o2` SET SPECIAL_TYPE=10 WHERE SPECIAL_TYPE=9");
                    pstmt.executeUpdate();
                    pstmt.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
                try {
                    special.close();
                } catch (Exception e) {
                }
            }
            SelnolinApplication.getParametersService().addUpdate("CASH_SPECIALTIES", true);
        }
    }

    /**
     * Drops the old table set once, guarded by DROP_OLDTABLES_V2. Each DROP has its own try, so a
     * table that is already absent only logs an error and the rest are still dropped. The flag is
     * stored regardless of how many drops succeeded.
     */
    private void removeOldTables() {
        if (!SelnolinApplication.getParametersService().updateExists("DROP_OLDTABLES_V2")) {
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                conn = getConnection("checkSQL");
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `tournaments_logs`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `hud_sessions`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `bankroll`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `stats`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `cards`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `global_sessions`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `actions`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `hand_ranks`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `limits`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `tournaments`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `tournaments_summaries`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `hands`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `hands_to_compil`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `logs_hands_to_compil`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `logs_hands_to_delete`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `hands_summaries`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `players_temp`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `players_statistics`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `players_statistics_value`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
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
            SelnolinApplication.getParametersService().addUpdate("DROP_OLDTABLES_V2", true);
        }
    }

    /**
     * Reshapes modifs_user once. This method uses propertyExists and updateProperty rather than
     * updateExists and addUpdate, so its flag lives in the property store, not the update list.
     */
    private void updateUserModifications() {
        if (!SelnolinApplication.getParametersService().propertyExists("updates_modifs_users_v2")) {
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                conn = getConnection("checkSQL");
                try {
                    // If a column already exists, the ADD fails and is only logged, and the
                    // following steps still run.
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user ADD SESSION_TYPE tinyint(2) NOT NULL DEFAULT 1");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user ADD BOUNTY float NOT NULL DEFAULT 0");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user ADD NB_REBUYS int NOT NULL DEFAULT 0");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user ADD REBUY_AMOUNT float NOT NULL DEFAULT 0");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    // Order matters here. NB_REBUYS must be added before this copy, and REBUY is
                    // only dropped afterwards at line 393. Moving the drop earlier would make this
                    // copy fail and lose the rebuy counts.
                    pstmtUpdate = conn.prepareStatement("UPDATE modifs_user SET NB_REBUYS=REBUY");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user DROP STATE");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user DROP REBUY");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user DROP ADDON");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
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
            SelnolinApplication.getParametersService().updateProperty("updates_modifs_users_v2", true);
        }
    }
}
