/*
 * Runs maintenance on stored HUD data through the application's data repository and parameter
 * service. createDefaultHelpers clears the non-user rows of tab 10 from FILTERS, moves the
 * remaining tab 10 rows to module 0, clears the matching preferences and reports whether PLAYERS
 * holds more than two rows. exportHUDS dumps every MODIFS_USER row as prefixed text into a
 * caller's buffer, and reloadDefaultHudPosition restores a site's default HUD positions from a
 * bundled SQL resource. Each method opens and closes its own resources, logs any exception instead
 * of throwing it, and shares no state with the others.
 */
package com.selnolin.x3.server.hud;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.DbUtils;

public class HUDRepository implements GlobalVariables {


    public HUDRepository() {
        SelnolinUtils.info(this.getClass().getName() + " created");
    }

    /**
     * Runs the two cleanup statements one at a time, each in its own try so that a failure is
     * logged and the next statement still runs. It then counts PLAYERS rows and deletes
     * preferences whose names start with globaltab.10. Returns true only when the count exceeds
     * two, so 3 rows gives true and 2 gives false; an exception before the count is read leaves
     * the result false.
     */
    public boolean createDefaultHelpers() {
        // Only rows with USER_EDIT = 0 are removed, so the UPDATE that follows applies just to the
        // user-edited tab 10 rows that remain.
        String deleteSql = "DELETE FROM FILTERS WHERE TAB=10 AND USER_EDIT = 0"; // Erase previous helper files
        String putSessionTypeGlobal = "UPDATE FILTERS SET MODULE = 0 WHERE TAB=10";
        String[] sqls = {deleteSql, putSessionTypeGlobal};

        boolean hasData = false;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("insertDefaultHelpersFiles");
            for (final String sql : sqls) {
                try {
                    pstmt = conn.prepareStatement(sql);
                    pstmt.execute();
                } catch (final Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                } finally {
                    try {
                        pstmt.close();
                    } catch (final Exception e1) {
                    }
                }
            }

            pstmt = conn.prepareStatement("SELECT count(ID) FROM PLAYERS");
            res = pstmt.executeQuery();
            res.next();
            hasData = res.getInt(1) > 2;
            res.close();
            pstmt.close();
            // The trailing % matches any name beginning with globaltab.10, which also covers
            // longer names such as globaltab.100.
            pstmt = conn.prepareStatement("DELETE FROM PREFERENCES WHERE NAME LIKE 'globaltab.10%'");
            pstmt.execute();
        } catch (final Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }

        return hasData;
    }

    /**
     * Appends a header line, three lines per MODIFS_USER row and a closing line to strOutput, each
     * ended by the platform line separator. The 1> line holds the row's numeric columns in a fixed
     * comma-separated order, the 2-> line holds NAME and the 3--> line holds PSEUDO, so anything
     * reading this text depends on that order and those prefixes.
     */
    public void exportHUDS(StringBuffer strOutput) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {

            strOutput.append("--- MODIFS USERS ---" + System.getProperty("line.separator"));

            conn = SelnolinApplication.getDataRepository().getConnection("exportHUDS");

            pstmt = conn.prepareStatement("SELECT * FROM MODIFS_USER");
            res = pstmt.executeQuery();
            while (res.next()) {
                strOutput.append("1>" + res.getInt("SESSION_TYPE") + "," + res.getLong("TOURNAMENT_ID") + "," + res.getFloat("BUYIN") + "," + res.getFloat("RAKE") + "," + res.getFloat("GAIN") + "," + res.getFloat("BOUNTY") + "," + res.getFloat("REBUY_AMOUNT"));
                strOutput.append("," + res.getInt("PLAYERS") + "," + res.getInt("PLACE") + "," + res.getInt("NB_REBUYS") + "," + res.getInt("SID") + "," + res.getInt("CURRENCY") + "," + res.getInt("SPECIAL_TYPE") + "," + res.getInt("STRUCTURE") + System.getProperty("line.separator"));
                strOutput.append("2->" + res.getString("NAME") + System.getProperty("line.separator"));
                strOutput.append("3-->" + res.getString("PSEUDO") + System.getProperty("line.separator"));
            }

            // Appended only when every row was written; after an exception the buffer keeps
            // whatever was appended so far, without this closing line.
            strOutput.append("--- END ---" + System.getProperty("line.separator"));


        } catch (final Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Matches one trimmed line of the form INSERT INTO `preferences` (`name`, `value`) VALUES
     * ('n', 'v');. Group 1 captures the name, which must be non-empty, and group 2 the value,
     * which may be empty; neither may contain a single quote.
     */
    private final static Pattern DEFAULT_POSITION = Pattern
            .compile("INSERT INTO `preferences` \\(`name`, `value`\\) VALUES \\('([^']+)', '([^']*)'\\);");

    /**
     * Resets the HUD layout for site sid in three steps: it drops the site's custom position
     * properties, writes each default from site_preferences_update.sql, then calls the room
     * service's init. An exception is logged, and any steps already completed stay applied.
     */
    public void reloadDefaultHudPosition(final int sid) {
        try {
            final ParameterService parametersService = SelnolinApplication.getParametersService();
            // For sid 5 this accepts site_hud_5_2_1_customLeft or site_hud_5_2_1_3_customTop, but
            // not site_hud_5_2_customLeft, which has only one numeric group.
            final Pattern moved = Pattern.compile("^site_hud_" + sid + "(_[0-9]+){2,3}_custom(Left|Top)$");
            // Loops over a copy of the key set so that deleting properties does not change the
            // collection being iterated.
            for (final String name : new ArrayList<>(parametersService.getProperties().keySet())) {
                if (moved.matcher(name).matches()) {
                    parametersService.deleteProperty(name);
                }
            }
            for (final String line : I18NManager.getResource("site_preferences_update.sql").split("\n")) {
                final Matcher value = DEFAULT_POSITION.matcher(line.trim());
                if (value.matches()) {
                    // Each [SITE] placeholder in the name becomes the site id, so
                    // site_hud_[SITE]_x turns into site_hud_5_x for sid 5; the value is written
                    // unchanged.
                    parametersService.updateProperty(value.group(1).replace("[SITE]", "" + sid), value.group(2));
                } else if (line.trim().length() > 0 && !line.trim().equalsIgnoreCase("COMMIT;")) {
                    SelnolinUtils.info("reloadDefaultHudPosition: line not understood " + line.trim());
                }
            }
            SelnolinApplication.getRoomService().init();
        } catch (final Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }
}
