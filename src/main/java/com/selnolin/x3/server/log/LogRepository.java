/*
 * Stores and reads import log rows in the LOGS table, and moves user modification and tournament
 * name data between the database and a line-based text format. logGame records logs after a
 * duplicate check. The query methods page, count and export those rows, grouping them by path,
 * site, session name and date. The export methods write sections that open with a title line and
 * close with "--- END ---", holding records made of prefixed lines such as "1>" and "2->"; the
 * load methods read such sections back. The only shared state is an in-memory map of field masks:
 * loadUserModificationFields fills it, loadUserModifications reads it, and
 * resetUserModificationFields clears it.
 */
package com.selnolin.x3.server.log;

import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.launch.LogsCellRenderer;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.log.common.Log;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.pojava.datetime.DateTime;

/**
 * Data Access Layer related to logs
 */
public class LogRepository implements LogsVariables, ImportVariables, GlobalVariables {
    /**
     * 365 days of 86,400,000 ms each give 31,536,000,000 ms. logGame treats any session timestamp
     * earlier than that many milliseconds after the epoch, such as a zero timestamp, as missing
     * and replaces it with the current time.
     */
    private static final long NO_SESSION_DATE_BEFORE = 31536000000L; // 1 year

    /**
     * Every method opens its own named connection and closes it before returning. SQL and parsing
     * errors are logged through SelnolinUtils.error and never rethrown, so callers get empty or
     * partial results instead of an exception.
     */
    public LogRepository() {
        SelnolinUtils.info(getClass().getName() + " created");
    }

    /**
     * Writes each log at most once. A row is inserted only when a SELECT on all nine stored
     * columns finds no match, and all inserts are queued in one batch that runs after the loop.
     * origin is stored on every row, and for type 2000 the caller's paths buffer replaces the
     * log's own path. Any exception is logged and ends the call, so a failure before executeBatch
     * drops every queued insert.
     */
    public void logGame(List<Log> logs, StringBuffer paths, int origin) {
        // When the data repository reports delayed inserts, the keyword DELAYED is placed between
        // INSERT and INTO; otherwise an empty string goes there.
        String delayed = SelnolinApplication.getDataRepository().delayedInserts() ? "DELAYED" : "";
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmtSelect = null;
        int k;
        ResultSet res = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("logSession");
            pstmt = conn.prepareStatement("INSERT " + delayed + " INTO LOGS (ORIGIN, DATE, TYPE, SUB_TYPE, SITE_ID, SESSION_DATE, SESSION_NAME, PATH, MESSAGE) VALUES (?,?,?,?,?,?,?,?,?)");
            // The duplicate check binds the same nine values in the same order as the insert, so
            // the two statements must be changed together when a column is added.
            pstmtSelect = conn.prepareStatement("SELECT ID FROM LOGS WHERE ORIGIN=? AND DATE=? AND TYPE=? AND SUB_TYPE=? AND SITE_ID=? AND SESSION_DATE=? AND SESSION_NAME=? AND PATH=? AND MESSAGE=?");
            int type;
            // The calendar is read once and never advanced, so every log of one call gets the same
            // DATE value. That value is part of the duplicate check, so an identical log passed in
            // a later call at a different millisecond is inserted again.
            Calendar cal = Calendar.getInstance();
            for (Log log : logs) {
                // k is the running parameter index; it is reset before each statement is bound.
                k = 0;
                // Type is derived from the subtype alone, except for -100. Subtype -100 gives 1500
                // when the log already has type 1500 and 1000 otherwise, and subtype 99 gives
                // 2000. Every other subtype, listed or not, ends with 3000: subtype 12 and subtype
                // 7 both give 3000.
                type = 3000;
                switch (log.getSubType()) {
                    case -100:
                        type = log.getType() == 1500 ? 1500 : 1000;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 50:
                        type = 3000;
                        break;
                    case 99:
                        type = 2000;
                        break;
                }
                pstmtSelect.setInt(++k, origin);
                pstmtSelect.setTimestamp(++k, new java.sql.Timestamp(cal.getTimeInMillis()));
                pstmtSelect.setInt(++k, type);
                pstmtSelect.setInt(++k, log.getSubType());
                pstmtSelect.setInt(++k, log.getRoomType().getId());
                // A session date below NO_SESSION_DATE_BEFORE is replaced by the current time, and
                // that replacement is used for both the check and the insert. A null session date
                // throws here and ends the call through the catch below.
                java.sql.Timestamp sessionDate = log.getSessionDate();
                if (sessionDate.getTime() < NO_SESSION_DATE_BEFORE) {
                    sessionDate = new java.sql.Timestamp(Calendar.getInstance().getTime().getTime());
                }
                pstmtSelect.setTimestamp(++k, sessionDate);
                pstmtSelect.setString(++k, log.getSessionName());
                // Type 2000 rows store the caller's whole paths buffer as PATH; other types store
                // the log's own path.
                if (type == 2000) {
                    pstmtSelect.setString(++k, paths.toString());
                } else {
                    pstmtSelect.setString(++k, log.getPath());
                }
                pstmtSelect.setString(++k, log.getMessage());
                res = pstmtSelect.executeQuery();
                k = 0;
                // Only a log without an identical stored row is bound to the insert and queued.
                if (!res.next()) {
                    pstmt.setInt(++k, origin);
                    pstmt.setTimestamp(++k, new java.sql.Timestamp(cal.getTimeInMillis()));
                    pstmt.setInt(++k, type);
                    pstmt.setInt(++k, log.getSubType());
                    pstmt.setInt(++k, log.getRoomType().getId());
                    pstmt.setTimestamp(++k, sessionDate);
                    pstmt.setString(++k, log.getSessionName());
                    if (type == 2000) {
                        pstmt.setString(++k, paths.toString());
                    } else {
                        pstmt.setString(++k, log.getPath());
                    }
                    pstmt.setString(++k, log.getMessage());
                    pstmt.addBatch();
                }
                // The result set is closed for each log because the select runs again on the next
                // pass.
                res.close();
            }
            // All queued inserts reach the database in a single batch; when every log was a
            // duplicate the batch is empty.
            pstmt.executeBatch();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(pstmtSelect);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Records a file that could not be recognised as one row with type 3000, subtype 4000, site 0
     * and the localised text of logs.type.15 as session name. It returns false if anything failed.
     * Only the six listed columns are given, so ORIGIN, DATE and SESSION_DATE take whatever the
     * table supplies.
     */
    public boolean logUnrecognizedFile(File file, String message) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int k;
        boolean bOk = true;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("logUnrecognizedFile");
            pstmt = conn.prepareStatement("INSERT INTO LOGS (TYPE, SUB_TYPE, SITE_ID, SESSION_NAME, PATH, MESSAGE) VALUES (?,?,?,?,?,?)");
            k = 0;
            pstmt.setInt(++k, 3000);
            pstmt.setInt(++k, 4000);
            pstmt.setInt(++k, 0);
            pstmt.setString(++k, I18NManager.getMessage("logs.type.15"));
            pstmt.setString(++k, file.getAbsolutePath());
            // Messages longer than 2500 characters are cut to their first 2499: a 3000-character
            // message is stored as 2499 characters, while one of exactly 2500 is kept whole. A
            // null message throws here, and the catch turns that into a false result.
            if (message.length() > 2500)
                message = message.substring(0, 2499);
            pstmt.setString(++k, message);

            pstmt.execute();
        } catch (Exception e) {
            bOk = false;
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
        return bOk;
    }

    /**
     * A non-zero type deletes only rows of that type; type 0 empties the whole table in the same
     * way as clearLogs.
     */
    public void clearLogsByType(int type) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("clearLogsByType");
            if (type != 0) {
                // The statement text is written to the log at error level before it runs, so each
                // deletion by type leaves a trace.
                SelnolinUtils.error("DELETE FROM LOGS WHERE type =" + type);
                pstmt = conn.prepareStatement("DELETE FROM LOGS WHERE type =?");
                pstmt.setInt(1, type);
                pstmt.execute();
            } else {
                pstmt = conn.prepareStatement("TRUNCATE TABLE LOGS");
                pstmt.execute();
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Empties LOGS entirely with TRUNCATE; errors are only logged.
     */
    public void clearLogs() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("clearLogs");
            pstmt = conn.prepareStatement("TRUNCATE TABLE LOGS");
            pstmt.execute();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Makes sure a prefix index on PATH exists, keeps only the newest 10000 rows by ID, and then
     * empties the table unless the logs_x2_purge property is set. The three steps share one
     * connection. A failure while creating the index is logged without stopping the purge.
     */
    public void purgeLogs() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("purgeLogs");
            // SHOW INDEXES returns a row only when an index named logs_path exists, so the index
            // is created just once. It covers the first 333 characters of PATH.
            pstmt = conn.prepareStatement("SHOW INDEXES from LOGS where Key_name='logs_path'");
            res = pstmt.executeQuery();
            if (!res.next()) {
                pstmt.close();
                try {
                    pstmt = conn.prepareStatement("CREATE INDEX `logs_path`  ON `logs`  (PATH(333))");
                    pstmt.execute();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
            }
            pstmt.close();
            res.close();
            // LIMIT 10000,1 skips the 10000 highest IDs and returns the next one. With contiguous
            // IDs 1 to 15000 it returns 5000, and the delete below removes IDs 1 to 5000, keeping
            // 10000 rows. With 10000 rows or fewer no row comes back, id stays -1 and nothing is
            // deleted.
            pstmt = conn.prepareStatement("SELECT ID FROM LOGS ORDER BY ID DESC LIMIT 10000,1");
            res = pstmt.executeQuery();
            int id = -1;
            if (res.next()) {
                id = res.getInt(1);
            }
            res.close();
            pstmt.close();
            if (id != -1) {
                pstmt = conn.prepareStatement("DELETE FROM LOGS WHERE ID<=?");
                int k = 0;
                pstmt.setInt(++k, id);
                pstmt.execute();
            }

            // This runs after the partial delete. When the parameter service has no logs_x2_purge
            // property, every remaining row is removed too, so the 10000-row limit only holds
            // where that property exists.
            if (!SelnolinApplication.getParametersService().propertyExists("logs_x2_purge")){
                pstmt = conn.prepareStatement("TRUNCATE TABLE LOGS");
                pstmt.execute();
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Returns one page of grouped log rows, with the count of matching raw rows as total. Rows
     * with an empty PATH are always excluded. type, subType and origin filter only when non-zero,
     * and startDate only when non-null. order and direction are placed into the SQL text
     * unchanged, so they must be a column name and a sort keyword that the table accepts.
     */
    public TotalList<Log> getLogsByError(int type,
                                         int subType,
                                         Date startDate,
                                         int origin,
                                         String order,
                                         String direction,
                                         int start,
                                         int limit) {
        TotalList<Log> data;
        String where = "WHERE PATH<>'' ";
        if (type != 0)
            where += " AND TYPE = " + type;
        if (subType != 0)
            where += " AND SUB_TYPE = " + subType;
        if (origin != 0)
            where += " AND ORIGIN = " + origin;
        // The date filter is the only placeholder, so when it is present it is always parameter 1
        // in both queries; the numeric filters are written into the text.
        if (startDate != null) {
            where += " AND DATE>=? ";
        }

        // The list is created before the queries, so a failure still returns a list, possibly
        // holding the rows read so far, and setTotal is then not reached.
        data = new TotalList<Log>();

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;

        int total = 0;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("getLogsByError");
            // The count covers individual rows, not the groups returned below; the size of each
            // group comes back in NB instead.
            pstmt = conn.prepareStatement("SELECT COUNT(ID) FROM LOGS " + where);
            if (startDate != null)
                pstmt.setTimestamp(1, new java.sql.Timestamp(startDate.getTime()));
            res = pstmt.executeQuery();
            if (res.next())
                total = res.getInt("COUNT(ID)");
            res.close();
            pstmt.close();

            // Rows sharing PATH, SITE_ID, SESSION_NAME and DATE collapse into one entry, and its
            // other columns come from one row of that group. LIMIT start,limit takes limit groups
            // after skipping start: start 40 and limit 20 give groups 41 to 60 in the chosen
            // order.
            String sql = "SELECT *,count(ID) as NB FROM LOGS "
                    + where
                    + " GROUP BY PATH,SITE_ID,SESSION_NAME,DATE"
                    + " ORDER BY "
                    + order
                    + " "
                    + direction
                    + " LIMIT "
                    + start
                    + ","
                    + limit;

            pstmt = conn.prepareStatement(sql);
            if (startDate != null)
                pstmt.setTimestamp(1, new java.sql.Timestamp(startDate.getTime()));
            res = pstmt.executeQuery();

            while (res.next()) {
                // Each grouped row becomes a Log whose nbLogs holds the group size. getSessionLogs
                // can later list that group's rows using the same four key values.
                int id = res.getInt("ID");
                int logOrigin = res.getInt("ORIGIN");
                int nb = res.getInt("NB");
                java.sql.Timestamp oSQLDate = res.getTimestamp("DATE");
                Log log = new Log(id, logOrigin, oSQLDate);
                log.setNbLogs(nb);

                log.setType(res.getInt("TYPE"));
                log.setSubType(res.getInt("SUB_TYPE"));
                log.setRoomType(RoomVariables.RoomType.get(res.getInt("SITE_ID")));
                // A session date that cannot be read is skipped silently, leaving the Log's
                // session date as the constructor set it.
                try {
                    log.setSessionDate(res.getTimestamp("SESSION_DATE"));
                } catch (Exception e) {
                }
                log.setSessionName(res.getString("SESSION_NAME"));
                log.setPath(res.getString("PATH"));
                log.setMessage(res.getString("MESSAGE"));
                data.add(log);
            }
            data.setTotal(total);
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
        return data;
    }

    /**
     * Loads the nb of imports by type
     */
    public HashMap<Integer, Log> getImportLogsCount(Date startDate) {
        // Each of the five types gets its own getLogsCount call with origin 1, so five connections
        // are opened in turn. Each map entry is a bare Log that carries only its count, and a
        // failed count gives 0 for that type.
        HashMap<Integer, Log> hLogs = new HashMap<Integer, Log>();

        hLogs.put(1000, new Log().setNbLogs(getLogsCount(1000, startDate, 1)));
        hLogs.put(1500, new Log().setNbLogs(getLogsCount(1500, startDate, 1)));
        hLogs.put(2000, new Log().setNbLogs(getLogsCount(2000, startDate, 1)));
        hLogs.put(3000, new Log().setNbLogs(getLogsCount(3000, startDate, 1)));
        hLogs.put(4000, new Log().setNbLogs(getLogsCount(4000, startDate, 1)));

        return hLogs;
    }

    /**
     * Loads the nb of sessions for each path,type,room and session date
     */
    public int getLogsCount(int logType, Date startDate, int origin) {
        // Counts groups, not rows: the grouped query runs and its rows are stepped through one by
        // one, so three rows sharing path, site, session name and date count as 1. Type 0 and
        // origin 0 mean no filter, and a null startDate means no date limit. After an error the
        // count reached so far is returned.
        String where = "WHERE PATH<>'' ";
        int nbLogs = 0;
        if (origin != 0)
            where += " AND ORIGIN = " + origin;
        if (startDate != null) {
            where += " AND DATE>=? ";
        }
        if (logType != 0)
            where += " AND TYPE=" + logType;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("getLogsCount");
            String sql = "SELECT *,count(ID) as NB FROM LOGS "
                    + where
                    + " GROUP BY PATH,SITE_ID,SESSION_NAME,DATE";
            pstmt = conn.prepareStatement(sql);
            if (startDate != null)
                pstmt.setTimestamp(1, new java.sql.Timestamp(startDate.getTime()));
            res = pstmt.executeQuery();
            while (res.next())
                nbLogs++;

        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
        return nbLogs;
    }

    /**
     * Loads the sessions for path,type,room and session date
     */
    public TotalList<Log> getSessionLogs(Log originalLog,
                                         String order,
                                         String direction,
                                         int start,
                                         int limit) {
        // The four placeholders are the group key used by getLogsByError, so a Log taken from that
        // list selects exactly the rows of its group; its date must match the stored DATE exactly.
        // The where variable is then reused to hold the full SELECT text.
        String where = "WHERE PATH=? AND SITE_ID=? AND SESSION_NAME=? AND DATE=?";

        // When sorting by TYPE, ID in the same direction is added as a second key.
        if (order.equals("TYPE"))
            where = "SELECT * FROM LOGS "
                    + where
                    + " ORDER BY "
                    + order
                    + " "
                    + direction
                    + ", ID "
                    + direction
                    + " LIMIT "
                    + start
                    + ","
                    + limit;
        else
            where = "SELECT * FROM LOGS "
                    + where
                    + " ORDER BY "
                    + order
                    + " "
                    + direction
                    + " LIMIT "
                    + start
                    + ","
                    + limit;
        // Only the rows are filled: no total is set on this list, and session dates are not read
        // here.
        TotalList<Log> logs = new TotalList<Log>();

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        int k = 0;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("getSessionLogs");
            pstmt = conn.prepareStatement(where);
            // Parameters are bound in the order PATH, SITE_ID, SESSION_NAME, DATE, matching the
            // WHERE clause.
            pstmt.setString(++k, originalLog.getPath());
            pstmt.setInt(++k, originalLog.getRoomType().getId());
            pstmt.setString(++k, originalLog.getSessionName());
            pstmt.setTimestamp(++k, originalLog.getDate());
            res = pstmt.executeQuery();

            while (res.next()) {
                int id = res.getInt("ID");
                int logOrigin = res.getInt("ORIGIN");
                // JDBC matches column labels case-insensitively, so "date" reads the DATE column.
                java.sql.Timestamp oSQLDate = res.getTimestamp("date");
                Log log = new Log(id, logOrigin, oSQLDate);

                log.setType(res.getInt("TYPE"));
                log.setSubType(res.getInt("SUB_TYPE"));
                log.setRoomType(RoomVariables.RoomType.get(res.getInt("SITE_ID")));
                log.setSessionName(res.getString("SESSION_NAME"));
                log.setPath(res.getString("PATH"));
                log.setMessage(res.getString("MESSAGE"));
                logs.add(log);
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
        return logs;
    }

    /**
     * Prepare the logs to be exported for logs list display
     */
    public StringBuffer getBufferToExport(int[] filters, PagingColumn column, String direction) {
        // Builds semicolon-separated text: a header line of nine localised titles, then one line
        // per log row, sorted by the column's sort name in the given direction. A null filters
        // array exports every type; otherwise the types are joined with OR, so {1000, 2000} gives
        // WHERE type = 1000 OR type = 2000. An empty array fails at filters[0] before anything is
        // appended, leaving the buffer empty.
        StringBuffer strOutput = new StringBuffer();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("getBufferToExport");
            String where = "";
            if (filters != null) {
                where = "WHERE type = " + filters[0];
                for (int i = 1; i < filters.length; i++)
                    where += " OR type = " + filters[i];
            }
            pstmt = conn.prepareStatement("SELECT * FROM LOGS " + where + " ORDER BY " + column.getSortName() + " " + direction);
            res = pstmt.executeQuery();
            //logs content ----------------------------------------------------------------
            // HEADER
            strOutput.append(I18NManager.getMessage(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_DATE) + ";");
            strOutput.append(I18NManager.getMessage(LogsCellRenderer.NAME_COLUMN_LOGS_ORIGIN) + ";");
            strOutput.append(I18NManager.getMessage("logs.type.1") + ";");
            strOutput.append(I18NManager.getMessage(LogsCellRenderer.NAME_COLUMN_LOGS_SESSION_NAME) + ";");
            strOutput.append(I18NManager.getMessage(LogsCellRenderer.NAME_COLUMN_LOGS_SESSION_DATE) + ";");
            strOutput.append(I18NManager.getMessage(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_STATE) + ";");
            strOutput.append(I18NManager.getMessage(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_ERROR) + ";");
            strOutput.append(I18NManager.getMessage(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_FILE) + ";");
            // Only the last title ends with the line separator instead of a semicolon, which gives
            // nine fields per line; the data lines below use the same order.
            strOutput.append(I18NManager.getMessage(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_INFOS) + System.getProperty("line.separator"));
            // DATA
            while (res.next()) {
                // String concatenation turns a null timestamp or text into the word null in the
                // output.
                strOutput.append(res.getTimestamp("DATE") + ";");
                // Origin, type and subtype are written as localised labels looked up by a key
                // built from the stored number, such as logs.origin.1 for origin 1.
                strOutput.append(I18NManager.getMessage("logs.origin." + res.getInt("ORIGIN")) + ";");
                strOutput.append(RoomVariables.RoomType.get(res.getInt("SITE_ID")).name() + ";");
                strOutput.append(res.getString("SESSION_NAME") + ";");
                // A session date that cannot be read leaves an empty field, so the line keeps its
                // nine fields.
                try {
                    strOutput.append(res.getTimestamp("SESSION_DATE") + ";");
                } catch (Exception e) {
                    strOutput.append(";");
                }
                strOutput.append(I18NManager.getMessage("logs.import.type." + res.getInt("TYPE")) + ";");
                strOutput.append(I18NManager.getMessage("import.error." + res.getInt("SUB_TYPE")) + ";");
                strOutput.append(res.getString("PATH") + ";");
                // Values are not quoted, so a semicolon or line break inside PATH or MESSAGE
                // shifts or splits the fields of that line.
                strOutput.append(res.getString("MESSAGE") + System.getProperty("line.separator"));
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            // closeQuietly with three arguments closes the connection, statement and result set in
            // one call.
            DbUtils.closeQuietly(conn, pstmt, res);
        }
        return strOutput;
    }

    /**
     * Field masks keyed by tournamentId|sid|pseudo. loadUserModificationFields fills the map and
     * loadUserModifications reads it. Entries stay across calls until resetUserModificationFields
     * clears them, and a later line with the same key replaces the earlier mask.
     */
    private final HashMap<String, Integer> userModificationFields = new HashMap<String, Integer>();

    /**
     * Builds the map key: tournament 123, site 5 and pseudo abc give "123|5|abc". The reader of
     * "4>" lines and loadUserModifications must both build it from the same three values.
     */
    private static String userModificationKey(long tournamentId, int sid, String pseudo) {
        return tournamentId + "|" + sid + "|" + pseudo;
    }

    /**
     * Drops all field masks previously loaded by loadUserModificationFields.
     */
    public void resetUserModificationFields() {
        userModificationFields.clear();
    }

    /**
     * Reads the "4>" field masks of the user modifications file and records them in memory.
     * Stops at the end marker. Files without such lines are silently tolerated.
     */
    public void loadUserModificationFields(BufferedReader buffer) {
        // Everything sits in one try. A malformed "4>" line, such as one with a non-numeric
        // tournament id, logs the error and stops reading; masks from earlier lines stay in the
        // map, and the reader is left just after the bad line. On success the end marker line is
        // consumed, which leaves the reader before the records that loadUserModifications expects.
        try {
            String sCurrentLine = buffer.readLine();
            while (sCurrentLine != null && !sCurrentLine.startsWith("--- END ---")) {
                if (sCurrentLine.startsWith("4>")) {
                    // The split is limited to 4 parts so the pseudo keeps any commas:
                    // "4>123,5,257,a,b" gives tournament 123, site 5, mask 257 and pseudo "a,b".
                    // The mask comes third and the pseudo last, as exportUserModifications writes
                    // them.
                    String[] columns = sCurrentLine.substring(2).split(",", 4);
                    userModificationFields.put(userModificationKey(Long.parseLong(columns[0]), Integer.parseInt(columns[1]), columns[3]), Integer.valueOf(columns[2]));
                }
                sCurrentLine = buffer.readLine();
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /**
     * Appends two sections to strOutput: first the field masks of rows that have one, as "4>"
     * lines, then every MODIFS_USER row as a three-line record. Reading back depends on this
     * order: loadUserModificationFields consumes the first section up to its end marker, and
     * loadUserModifications then finds the records. An error partway through leaves partial text
     * without the closing markers.
     */
    public void exportUserModifications(StringBuffer strOutput) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("exportUserModifications");
            strOutput.append("--- MODIFS USERS FIELDS ---" + System.getProperty("line.separator"));
            pstmt = conn.prepareStatement("SELECT TOURNAMENT_ID, SID, MODIFIED_FIELDS, PSEUDO FROM MODIFS_USER WHERE MODIFIED_FIELDS IS NOT NULL");
            res = pstmt.executeQuery();
            while (res.next()) {
                strOutput.append("4>" + res.getLong(1) + "," + res.getInt(2) + "," + res.getInt(3) + "," + res.getString(4) + System.getProperty("line.separator"));
            }
            res.close();
            pstmt.close();
            strOutput.append("--- END ---" + System.getProperty("line.separator"));
            strOutput.append("--- MODIFS USERS ---" + System.getProperty("line.separator"));
            pstmt = conn.prepareStatement("SELECT * FROM MODIFS_USER");
            res = pstmt.executeQuery();
            while (res.next()) {
                // The "1>" line carries fourteen comma-separated values in the order
                // loadUserModifications parses them: session type, tournament id, buy-in, rake,
                // gain, bounty, rebuy amount, players, place, rebuys, site id, currency, special
                // type and structure.
                strOutput.append("1>" +
                        res.getInt("SESSION_TYPE") + "," +
                        res.getLong("TOURNAMENT_ID") + "," +
                        res.getFloat("BUYIN") + "," +
                        res.getFloat("RAKE") + "," +
                        res.getFloat("GAIN") + "," +
                        res.getFloat("BOUNTY") + "," +
                        res.getFloat("REBUY_AMOUNT"));
                strOutput.append("," + res.getInt("PLAYERS") + "," +
                        res.getInt("PLACE") + "," +
                        res.getInt("NB_REBUYS") + "," +
                        res.getInt("SID") + "," +
                        res.getInt("CURRENCY") + "," +
                        res.getInt("SPECIAL_TYPE") + "," +
                        res.getInt("STRUCTURE") +
                        System.getProperty("line.separator"));
                // Name and pseudo go on their own lines, prefixed "2->" and "3-->", so they may
                // contain commas; a line break inside either would break the three-line record.
                strOutput.append("2->" + res.getString("NAME") + System.getProperty("line.separator"));
                strOutput.append("3-->" + res.getString("PSEUDO") + System.getProperty("line.separator"));
            }
            strOutput.append("--- END ---" + System.getProperty("line.separator"));
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Writes every NAME_TOURNAMENT_PS row as a "1>" tournament id line followed by a "2->" name
     * line, between a title line and the end marker where loadTournamentNames stops. The title is
     * appended before the connection is opened, so it stays in the buffer even when the connection
     * fails.
     */
    public void exportTournamentNames(StringBuffer strOutput) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            strOutput.append("--- NAME TOURNAMENTS ---" + System.getProperty("line.separator"));
            conn = SelnolinApplication.getDataRepository().getConnection("exportTournamentNames");
            pstmt = conn.prepareStatement("SELECT * FROM NAME_TOURNAMENT_PS");
            res = pstmt.executeQuery();
            while (res.next()) {
                strOutput.append("1>" + res.getLong("TOURNAMENT_ID") + System.getProperty("line.separator"));
                strOutput.append("2->" + res.getString("NAME") + System.getProperty("line.separator"));
            }
            strOutput.append("--- END ---" + System.getProperty("line.separator"));
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Imports log records from a UTF-8 file of four-line groups. The "1>" line holds date, site,
     * type, subtype and path separated by commas, followed by "2->" session name, "3-->" name and
     * "4--->" message lines. Lines before the first "1>" line are skipped, and inserts are sent in
     * batches of 20.
     */
    public void loadFile(File file) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int k;
        BufferedReader buffer = null;
        Reader reader = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("loadFile");
            pstmt = conn.prepareStatement("INSERT INTO LOGS (SITE_ID, SESSION_NAME, NAME, TYPE, SUB_TYPE, MESSAGE, PATH, DATE) VALUES (?,?,?,?,?,?,?,?)");
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            buffer = new BufferedReader(reader);
            String sCurrentLine1 = null;
            String sCurrentLine2 = null;
            String sCurrentLine3 = null;
            String sCurrentLine4 = null;

            sCurrentLine1 = buffer.readLine();
            while (sCurrentLine1 != null && !sCurrentLine1.startsWith("1>")) {
                sCurrentLine1 = buffer.readLine();
            }

            // After the skip, the next three lines complete the first group. If no "1>" line was
            // found, all four lines are null and the loop does not run.
            sCurrentLine2 = buffer.readLine();
            sCurrentLine3 = buffer.readLine();
            sCurrentLine4 = buffer.readLine();

            int nbLogs = 0;
            // A group whose four prefixes do not all match is ignored, and the next four lines are
            // read as a new group, so the file must stay aligned on groups of four.
            while (sCurrentLine3 != null) {
                SelnolinUtils.info("LogManager.LoadFile()" + sCurrentLine1 + "##" + sCurrentLine2 + "##" + sCurrentLine3 + "##" + sCurrentLine4);
                if (sCurrentLine1.startsWith("1>") && sCurrentLine2.startsWith("2->") && sCurrentLine3.startsWith("3-->") && sCurrentLine4.startsWith("4--->")) {
                    sCurrentLine1 = sCurrentLine1.substring(2);
                    // The first four commas end the date, site, type and subtype; everything after
                    // the fourth comma is the path, so a path may hold commas. For a line whose
                    // text after the date is "7,3000,12,a,b.txt", site is 7, type 3000, subtype 12
                    // and path "a,b.txt".
                    String dateStr = sCurrentLine1.substring(0, sCurrentLine1.indexOf(","));
                    sCurrentLine1 = sCurrentLine1
                            .substring(sCurrentLine1.indexOf(",") + 1);
                    String sidStr = sCurrentLine1.substring(0, sCurrentLine1.indexOf(","));
                    sCurrentLine1 = sCurrentLine1
                            .substring(sCurrentLine1.indexOf(",") + 1);
                    String typeStr = sCurrentLine1.substring(0, sCurrentLine1.indexOf(","));
                    sCurrentLine1 = sCurrentLine1
                            .substring(sCurrentLine1.indexOf(",") + 1);
                    String subTypeStr = sCurrentLine1.substring(0, sCurrentLine1.indexOf(","));
                    String path = sCurrentLine1
                            .substring(sCurrentLine1.indexOf(",") + 1);

                    // The substring offsets 3, 4 and 5 strip exactly the "2->", "3-->" and "4--->"
                    // prefixes.
                    String sessionName = sCurrentLine2.substring(3);
                    String name = sCurrentLine3.substring(4);
                    String message = sCurrentLine4.substring(5);

                    k = 0;
                    int type = Integer.parseInt(typeStr);
                    int subType = Integer.parseInt(subTypeStr);
                    int siteId = Integer.parseInt(sidStr);

                    // The date text is parsed by pojava's DateTime and stored as a SQL timestamp
                    // of the same instant.
                    DateTime date = new DateTime(dateStr);
                    java.sql.Timestamp time = new java.sql.Timestamp(
                            date.toMillis());
                    pstmt.setInt(++k, siteId);
                    pstmt.setString(++k, sessionName);
                    pstmt.setString(++k, name);
                    pstmt.setInt(++k, type);
                    pstmt.setInt(++k, subType);
                    pstmt.setString(++k, path);
                    pstmt.setString(++k, message);
                    pstmt.setTimestamp(++k, time);
                    pstmt.addBatch();
                    nbLogs++;
                    // The batch is flushed every 20 rows: with 45 records, flushes happen at 20
                    // and 40, and the last 5 go out after the loop.
                    if (nbLogs % 20 == 0) {
                        pstmt.executeBatch();
                        pstmt.clearBatch();
                    }
                }
                sCurrentLine1 = buffer.readLine();
                sCurrentLine2 = buffer.readLine();
                sCurrentLine3 = buffer.readLine();
                sCurrentLine4 = buffer.readLine();
            }
            // Only a partial last batch can remain here; when the count is a multiple of 20 it was
            // already sent inside the loop.
            if (nbLogs % 20 != 0) {
                pstmt.executeBatch();
                pstmt.clearBatch();
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(buffer);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Loads the user modifications file section by section and propagates the new
     * values into the imported sessions of the matching player.
     *
     * @param buffer The buffer to read from.
     */
    public void loadUserModifications(BufferedReader buffer) {
        // Every "1>" record is upserted into MODIFS_USER with the file values and the mask from
        // userModificationFields, then pushed into the matching session row of a known player.
        // Session type 1 targets the tables ending in 1 and any other value the tables ending in
        // 2; isPerso picks the H or O variant. Call loadUserModificationFields on the same reader
        // first: this method stops at the first end marker, so with the fields section still ahead
        // it returns without loading anything.
        Connection conn = null;
        PreparedStatement pstmtSelect = null;
        ResultSet resSelect = null;
        PreparedStatement pstmtInsert = null;
        PreparedStatement pstmtUpdate = null;
        PreparedStatement pstmtUpdateDatas = null;
        ResultSet resUpdateDatas = null;
        int k;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("loadUserModifications");
            // The select decides between update and insert for each (tournament, pseudo, site)
            // record. Both write statements bind the same seventeen values in the same order, with
            // the key columns last, so their two blocks of setters mirror each other.
            pstmtSelect = conn.prepareStatement("SELECT TOURNAMENT_ID FROM MODIFS_USER WHERE TOURNAMENT_ID=? AND PSEUDO=? AND SID=?");
            pstmtInsert = conn.prepareStatement("INSERT INTO MODIFS_USER ("
                    + "SESSION_TYPE, BUYIN, RAKE, GAIN, BOUNTY, REBUY_AMOUNT, "
                    + "PLAYERS, PLACE, NB_REBUYS, CURRENCY, SPECIAL_TYPE, STRUCTURE, NAME, MODIFIED_FIELDS, "
                    + "TOURNAMENT_ID, PSEUDO, SID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            pstmtUpdate = conn.prepareStatement("UPDATE MODIFS_USER SET "
                    + "SESSION_TYPE=?, BUYIN=?, RAKE=?, GAIN=?, BOUNTY=?, REBUY_AMOUNT=?, "
                    + "PLAYERS=?, PLACE=?, NB_REBUYS=?, CURRENCY=?, SPECIAL_TYPE=?, STRUCTURE=?, NAME=?, MODIFIED_FIELDS=? "
                    + "WHERE TOURNAMENT_ID=? AND PSEUDO=? AND SID=?");

            String sCurrentLine1 = null;
            String sCurrentLine2 = null;
            String sCurrentLine3 = null;
            sCurrentLine1 = buffer.readLine();
            // Headers and any other lines before the first record are skipped. Reaching the end
            // marker or the end of input first means there is nothing to load, and the early
            // return still closes everything in finally.
            while (sCurrentLine1 != null && !sCurrentLine1.startsWith("1>") && !sCurrentLine1.startsWith("--- END ---")) {
                sCurrentLine1 = buffer.readLine();
            }
            if (sCurrentLine1 == null || sCurrentLine1.startsWith("--- END ---")) {
                return;
            }
            sCurrentLine2 = buffer.readLine();
            sCurrentLine3 = buffer.readLine();

            int nbBatchUpdate = 0;
            int nbBatchInsert = 0;
            // Records are three lines long; the loop ends when the line after a record is the end
            // marker, which sets sCurrentLine3 to null.
            while (sCurrentLine3 != null) {
                if (sCurrentLine1.startsWith("1>") && sCurrentLine2.startsWith("2->") && sCurrentLine3.startsWith("3-->")) {
                    // Retrieve all the information from the file
                    sCurrentLine1 = sCurrentLine1.substring(2);
                    // Each step takes the text before the next comma and then drops it together
                    // with the comma. The last field, structure, is whatever remains, so the "1>"
                    // line must carry exactly the fourteen values exportUserModifications writes.
                    int sessionType = Integer.parseInt(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    Long tournamentId = Long.parseLong(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    float buyIn = Float.parseFloat(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    float rake = Float.parseFloat(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    float gain = Float.parseFloat(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    float bounty = Float.parseFloat(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    float rebuy_amount = Float.parseFloat(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    int nbPlayers = Integer.parseInt(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    int place = Integer.parseInt(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    int nbRebuys = Integer.parseInt(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    // The site id becomes a room type, whose id is then used for the mask key and
                    // for every database lookup of this record.
                    RoomVariables.RoomType roomType = RoomVariables.RoomType.get(Integer.parseInt(sCurrentLine1.substring(0, sCurrentLine1.indexOf(","))));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    int currency = Integer.parseInt(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    int specialType = Integer.parseInt(sCurrentLine1.substring(0, sCurrentLine1.indexOf(",")));
                    sCurrentLine1 = sCurrentLine1.substring(sCurrentLine1.indexOf(",") + 1);
                    int structure = Integer.parseInt(sCurrentLine1);
                    String name = sCurrentLine2.substring(3);
                    String pseudo = sCurrentLine3.substring(4);

                    // No mask for this key means the record has no field selection:
                    // MODIFIED_FIELDS is stored as null and, further down, every file value is
                    // written to the session row.
                    Integer mask = userModificationFields.get(userModificationKey(tournamentId, roomType.getId(), pseudo));

                    // Do we have already a modification for this player, this session ?
                    k = 0;
                    pstmtSelect.setLong(++k, tournamentId);
                    pstmtSelect.setString(++k, pseudo);
                    pstmtSelect.setInt(++k, roomType.getId());
                    resSelect = pstmtSelect.executeQuery();
                    // A stored row for the same tournament, pseudo and site is updated; otherwise
                    // a new row is inserted. Each kind is flushed every 20 queued rows.
                    if (resSelect.next()) {
                        k = 0;
                        pstmtUpdate.setFloat(++k, sessionType);
                        pstmtUpdate.setFloat(++k, buyIn);
                        pstmtUpdate.setFloat(++k, rake);
                        pstmtUpdate.setFloat(++k, gain);
                        pstmtUpdate.setFloat(++k, bounty);
                        pstmtUpdate.setFloat(++k, rebuy_amount);
                        pstmtUpdate.setInt(++k, nbPlayers);
                        pstmtUpdate.setInt(++k, place);
                        pstmtUpdate.setInt(++k, nbRebuys);
                        pstmtUpdate.setInt(++k, currency);
                        pstmtUpdate.setInt(++k, specialType);
                        pstmtUpdate.setInt(++k, structure);
                        pstmtUpdate.setString(++k, name);
                        if (mask == null) {
                            pstmtUpdate.setNull(++k, Types.INTEGER); // no field mask
                        } else {
                            pstmtUpdate.setInt(++k, mask);
                        }
                        pstmtUpdate.setLong(++k, tournamentId);
                        pstmtUpdate.setString(++k, pseudo);
                        pstmtUpdate.setInt(++k, roomType.getId());
                        pstmtUpdate.addBatch();
                        nbBatchUpdate++;
                        if (nbBatchUpdate % 20 == 0) {
                            pstmtUpdate.executeBatch();
                            pstmtUpdate.clearBatch();
                        }
                    } else {
                        k = 0;
                        pstmtInsert.setFloat(++k, sessionType);
                        pstmtInsert.setFloat(++k, buyIn);
                        pstmtInsert.setFloat(++k, rake);
                        pstmtInsert.setFloat(++k, gain);
                        pstmtInsert.setFloat(++k, bounty);
                        pstmtInsert.setFloat(++k, rebuy_amount);
                        pstmtInsert.setInt(++k, nbPlayers);
                        pstmtInsert.setInt(++k, place);
                        pstmtInsert.setInt(++k, nbRebuys);
                        pstmtInsert.setInt(++k, currency);
                        pstmtInsert.setInt(++k, specialType);
                        pstmtInsert.setInt(++k, structure);
                        pstmtInsert.setString(++k, name);
                        if (mask == null) {
                            pstmtInsert.setNull(++k, Types.INTEGER);
                        } else {
                            pstmtInsert.setInt(++k, mask);
                        }
                        pstmtInsert.setLong(++k, tournamentId);
                        pstmtInsert.setString(++k, pseudo);
                        pstmtInsert.setInt(++k, roomType.getId());
                        pstmtInsert.addBatch();
                        nbBatchInsert++;
                        if (nbBatchInsert % 20 == 0) {
                            pstmtInsert.executeBatch();
                            pstmtInsert.clearBatch();
                        }
                    }
                    //Players
                    PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(pseudo, roomType);
                    //If the player is 'not registered' we have 0 session in database of current player so no need to update !
                    if (player != null) {
                        // Session type 1 takes the tournament path, which rewrites many columns
                        // and derived groups. Any other type takes the path further down, which
                        // only rewrites currency, special type and name.
                        if (sessionType == 1) {
                            // The session row is found by tournament id, player id and site, and
                            // only the first matching ID_T is used.
                            if (player.isPerso())
                                pstmtUpdateDatas = conn
                                        .prepareStatement("SELECT ID_T FROM TOURNAMENTS_V2_H1 WHERE TID=? AND PLAYER_ID_T=? AND SITE_ID_T=?");
                            else
                                pstmtUpdateDatas = conn
                                        .prepareStatement("SELECT ID_T FROM TOURNAMENTS_V2_O1 WHERE TID=? AND PLAYER_ID_T=? AND SITE_ID_T=?");
                            k = 0;
                            pstmtUpdateDatas.setLong(++k, tournamentId);
                            pstmtUpdateDatas.setInt(++k, player.getId());
                            pstmtUpdateDatas.setInt(++k, roomType.getId());
                            resUpdateDatas = pstmtUpdateDatas.executeQuery();
                            if (resUpdateDatas.next()) {
                                int id_in_bd = resUpdateDatas.getInt(1);

                                // The lookup statement is closed before pstmtUpdateDatas is reused
                                // for the update, so each prepared statement is released once its
                                // work is done.
                                resUpdateDatas.close();
                                pstmtUpdateDatas.close();

                                // keep the existing data for the fields that are not flagged in the mask
                                if (mask != null) {
                                    // The merge runs after the MODIFS_USER row was bound and
                                    // batched, so that row keeps the raw file values and only the
                                    // session row gets the merged ones. A set bit keeps the file
                                    // value and a clear bit keeps the stored one: mask 0x101 keeps
                                    // the file buy-in and name and reloads every other field from
                                    // the table.
                                    PreparedStatement pstmtCurrent = conn
                                            .prepareStatement("SELECT BUYIN, SESSION_RAKE, AMOUNT_WON, BOUNTY, REBUY, PLAYERS, FINISH, NBREBUYS, CURRENCY_T, SPECIAL_TYPE, STRUCTURE, NAME FROM "
                                                    + (player.isPerso() ? "TOURNAMENTS_V2_H1" : "TOURNAMENTS_V2_O1")
                                                    + " WHERE ID_T=?");
                                    ResultSet current = null;
                                    try {
                                        pstmtCurrent.setInt(1, id_in_bd);
                                        current = pstmtCurrent.executeQuery();
                                        // When no row comes back, the file values stand unchanged.
                                        if (current.next()) {
                                            buyIn = (mask & 1) != 0 ? buyIn : current.getFloat(1);
                                            rake = (mask & 4) != 0 ? rake : current.getFloat(2);
                                            gain = (mask & 8) != 0 ? gain : current.getFloat(3);
                                            bounty = (mask & 8) != 0 ? bounty : current.getFloat(4);
                                            rebuy_amount = (mask & 0x10) != 0 ? rebuy_amount : current.getFloat(5);
                                            nbPlayers = (mask & 0x40) != 0 ? nbPlayers : current.getInt(6);
                                            place = (mask & 0x80) != 0 ? place : current.getInt(7);
                                            nbRebuys = (mask & 0x20) != 0 ? nbRebuys : current.getInt(8);
                                            currency = (mask & 2) != 0 ? currency : current.getInt(9);
                                            specialType = (mask & 0x200) != 0 ? specialType : current.getInt(10);
                                            structure = (mask & 0x400) != 0 ? structure : current.getInt(11);
                                            name = (mask & 0x100) != 0 ? name : current.getString(12);
                                        }
                                    } finally {
                                        DbUtils.closeQuietly(current);
                                        DbUtils.closeQuietly(pstmtCurrent);
                                    }
                                }

                                // Updating the corresponding tournament
                                if (player.isPerso())
                                    pstmtUpdateDatas = conn
                                            .prepareStatement("UPDATE TOURNAMENTS_V2_H1 SET BUYIN=?, LIMIT_DETAILS_T=?, SESSION_RAKE=?, AMOUNT_WON=?, BOUNTY=?, REBUY=?, PLAYERS=?, PLAYERS_GROUP=?, FINISH=?, FINISH_GROUP=?, FINISH_CATEGORY=?, NBREBUYS=?, CURRENCY_T=?, SPECIAL_TYPE=?, STRUCTURE=?, NAME=? WHERE ID_T=?");
                                else
                                    pstmtUpdateDatas = conn
                                            .prepareStatement("UPDATE TOURNAMENTS_V2_O1 SET BUYIN=?, LIMIT_DETAILS_T=?, SESSION_RAKE=?, AMOUNT_WON=?, BOUNTY=?, REBUY=?, PLAYERS=?, PLAYERS_GROUP=?, FINISH=?, FINISH_GROUP=?, FINISH_CATEGORY=?, NBREBUYS=?, CURRENCY_T=?, SPECIAL_TYPE=?, STRUCTURE=?, NAME=? WHERE ID_T=?");
                                // The derived columns are computed from the merged values, so
                                // limit details, player group, finish group and finish category
                                // match the buy-in, players and place actually written.
                                k = 0;
                                pstmtUpdateDatas.setFloat(++k, buyIn);
                                // Limit details come from limits configuration 1 applied to the
                                // buy-in; the same value is written to the hand summaries below.
                                pstmtUpdateDatas.setInt(
                                        ++k,
                                        SelnolinApplication.getGameService()
                                                .getLimitsconfiguration(1)
                                                .getLimitDetails(buyIn)
                                );
                                pstmtUpdateDatas.setFloat(++k, rake);
                                pstmtUpdateDatas.setFloat(++k, gain);
                                pstmtUpdateDatas.setFloat(++k, bounty);
                                pstmtUpdateDatas.setFloat(++k, rebuy_amount);
                                pstmtUpdateDatas.setInt(++k, nbPlayers);
                                pstmtUpdateDatas.setInt(++k, SelnolinUtils.getEntriesCategoryOf(nbPlayers));
                                pstmtUpdateDatas.setInt(++k, place);
                                pstmtUpdateDatas.setInt(++k, SelnolinUtils.getFinishGroup(place));
                                pstmtUpdateDatas.setInt(++k, SelnolinUtils.getFinishCategory(place, nbPlayers));
                                pstmtUpdateDatas.setInt(++k, nbRebuys);
                                pstmtUpdateDatas.setInt(++k, currency);
                                pstmtUpdateDatas.setInt(++k, specialType);
                                pstmtUpdateDatas.setInt(++k, structure);
                                pstmtUpdateDatas.setString(++k, name);
                                pstmtUpdateDatas.setInt(++k, id_in_bd);
                                pstmtUpdateDatas.execute();
                                pstmtUpdateDatas.close();

                                // Hand counters are refreshed on the same connection after the
                                // session row is written, passing 1 in this branch and 2 in the
                                // other.
                                SelnolinApplication.getGameRepository().updatePlayerHandCounters(conn, id_in_bd, 1);

                                // Updating hand summaries
                                if (player.isPerso())
                                    pstmtUpdateDatas = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_H1 SET LIMIT_DETAILS=?, CURRENCY=? WHERE TOURNAMENT_ID=?");
                                else
                                    pstmtUpdateDatas = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_O1 SET LIMIT_DETAILS=?, CURRENCY=? WHERE TOURNAMENT_ID=?");
                                // Hand summaries are matched on TOURNAMENT_ID equal to the session
                                // row id found above, and receive the same limit details and
                                // currency.
                                k = 0;
                                pstmtUpdateDatas.setInt(
                                        ++k,
                                        SelnolinApplication.getGameService()
                                                .getLimitsconfiguration(1)
                                                .getLimitDetails(buyIn)
                                );
                                pstmtUpdateDatas.setInt(++k, currency);
                                pstmtUpdateDatas.setInt(++k, id_in_bd);
                                pstmtUpdateDatas.execute();
                                pstmtUpdateDatas.close();

                            } else {
                                // With no session row for this player, the lookup is closed and
                                // nothing else is written for this record.
                                resUpdateDatas.close();
                                pstmtUpdateDatas.close();
                            }
                        }
                        //CASH GAMES
                        else {
                            if (player.isPerso()) {
                                pstmtUpdateDatas = conn.prepareStatement("SELECT ID_T FROM TOURNAMENTS_V2_H2 WHERE TID=? AND PLAYER_ID_T=? AND SITE_ID_T=?");
                            } else {
                                pstmtUpdateDatas = conn.prepareStatement("SELECT ID_T FROM TOURNAMENTS_V2_O2 WHERE TID=? AND PLAYER_ID_T=? AND SITE_ID_T=?");
                            }

                            k = 0;
                            pstmtUpdateDatas.setLong(++k, tournamentId);
                            pstmtUpdateDatas.setInt(++k, player.getId());
                            pstmtUpdateDatas.setInt(++k, roomType.getId());
                            resUpdateDatas = pstmtUpdateDatas.executeQuery();
                            if (resUpdateDatas.next()) {
                                int id_in_bd = resUpdateDatas.getInt(1);

                                resUpdateDatas.close();
                                pstmtUpdateDatas.close();

                                // keep the existing data for the fields that are not flagged in the mask
                                if (mask != null) {
                                    // This merge reads only currency, special type and name, the
                                    // only columns the update below writes, so the other mask bits
                                    // have no effect in this branch.
                                    PreparedStatement pstmtCurrent = conn.prepareStatement("SELECT CURRENCY_T, SPECIAL_TYPE, NAME FROM " + (player.isPerso() ? "TOURNAMENTS_V2_H2" : "TOURNAMENTS_V2_O2") + " WHERE ID_T=?");
                                    ResultSet current = null;
                                    try {
                                        pstmtCurrent.setInt(1, id_in_bd);
                                        current = pstmtCurrent.executeQuery();
                                        if (current.next()) {
                                            currency = (mask & 2) != 0 ? currency : current.getInt(1);
                                            specialType = (mask & 0x200) != 0 ? specialType : current.getInt(2);
                                            name = (mask & 0x100) != 0 ? name : current.getString(3);
                                        }
                                    } finally {
                                        DbUtils.closeQuietly(current);
                                        DbUtils.closeQuietly(pstmtCurrent);
                                    }
                                }

                                // Updating the corresponding cash table
                                if (player.isPerso()) {
                                    pstmtUpdateDatas = conn.prepareStatement("UPDATE TOURNAMENTS_V2_H2 SET CURRENCY_T=?, SPECIAL_TYPE=?, NAME=? WHERE ID_T=?");
                                } else {
                                    pstmtUpdateDatas = conn.prepareStatement("UPDATE TOURNAMENTS_V2_O2 SET CURRENCY_T=?, SPECIAL_TYPE=?, NAME=? WHERE ID_T=?");
                                }
                                k = 0;
                                pstmtUpdateDatas.setInt(++k, currency);
                                pstmtUpdateDatas.setInt(++k, specialType);
                                pstmtUpdateDatas.setString(++k, name);
                                pstmtUpdateDatas.setInt(++k, id_in_bd);
                                pstmtUpdateDatas.execute();
                                pstmtUpdateDatas.close();

                                SelnolinApplication.getGameRepository().updatePlayerHandCounters(conn, id_in_bd, 2);

                                // Updating hand summaries
                                if (player.isPerso()) {
                                    pstmtUpdateDatas = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_H2 SET CURRENCY=? WHERE TOURNAMENT_ID=?");
                                } else {
                                    pstmtUpdateDatas = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_O2 SET CURRENCY=? WHERE TOURNAMENT_ID=?");
                                }
                                // Only currency is copied to these hand summaries, matched on the
                                // session row id.
                                k = 0;
                                pstmtUpdateDatas.setInt(++k, currency);
                                pstmtUpdateDatas.setInt(++k, id_in_bd);
                                pstmtUpdateDatas.execute();
                                pstmtUpdateDatas.close();
                            } else {
                                resUpdateDatas.close();
                                pstmtUpdateDatas.close();
                            }
                        }
                    }
                }
                // After a record one line is read: the end marker closes the section, otherwise
                // two more lines complete the next record. Without an end marker this read returns
                // null and the startsWith call throws; the exception is logged and the final
                // flushes below do not run.
                sCurrentLine1 = buffer.readLine();
                if (sCurrentLine1.startsWith("--- END ---")) {
                    sCurrentLine3 = null;
                } else {
                    sCurrentLine2 = buffer.readLine();
                    sCurrentLine3 = buffer.readLine();
                }
            }
            // Leftover inserts and updates below 20 are sent here: with 23 updates, 20 went out in
            // the loop and 3 go now.
            if (nbBatchInsert % 20 != 0) {
                pstmtInsert.executeBatch();
                pstmtInsert.clearBatch();
            }
            if (nbBatchUpdate % 20 != 0) {
                pstmtUpdate.executeBatch();
                pstmtUpdate.clearBatch();
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(resSelect);
            DbUtils.closeQuietly(resUpdateDatas);
            DbUtils.closeQuietly(pstmtSelect);
            DbUtils.closeQuietly(pstmtInsert);
            DbUtils.closeQuietly(pstmtUpdate);
            DbUtils.closeQuietly(pstmtUpdateDatas);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Reads "1>" tournament id and "2->" name pairs up to the end marker. Each name is upserted
     * into NAME_TOURNAMENT_PS and written into both the H1 and O1 tournament tables for one fixed
     * room type. Lines before the first pair are skipped, and reaching the end marker or end of
     * input first means there is nothing to load.
     */
    public void loadTournamentNames(BufferedReader buffer) {
        Connection conn = null;
        PreparedStatement pstmtSelect = null;
        ResultSet resSelect = null;
        PreparedStatement pstmtInsert = null;
        PreparedStatement pstmtUpdate = null;
        PreparedStatement pstmtUpdateDataHeroes = null;
        PreparedStatement pstmtUpdateDataOpponents = null;
        int k;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("loadTournamentNames");
            pstmtSelect = conn.prepareStatement("SELECT TOURNAMENT_ID FROM NAME_TOURNAMENT_PS WHERE TOURNAMENT_ID=?");
            pstmtInsert = conn.prepareStatement("INSERT INTO NAME_TOURNAMENT_PS (NAME, TOURNAMENT_ID) VALUES (?,?)");
            pstmtUpdate = conn.prepareStatement("UPDATE NAME_TOURNAMENT_PS SET NAME=? WHERE TOURNAMENT_ID=?");
            // Updating tournament details TOURNAMENTS_V2_H1
            pstmtUpdateDataHeroes = conn.prepareStatement("UPDATE TOURNAMENTS_V2_H1 SET NAME=? WHERE SITE_ID_T=? AND TID=?");
            // Updating tournament details TOURNAMENTS_V2_O1
            pstmtUpdateDataOpponents = conn.prepareStatement("UPDATE TOURNAMENTS_V2_O1 SET NAME=? WHERE SITE_ID_T=? AND TID=?");

            String sCurrentLine1 = null;
            String sCurrentLine2 = null;
            sCurrentLine1 = buffer.readLine();
            while (sCurrentLine1 != null && !sCurrentLine1.startsWith("1>") && !sCurrentLine1.startsWith("--- END ---")) {
                sCurrentLine1 = buffer.readLine();
            }
            if (sCurrentLine1 == null || sCurrentLine1.startsWith("--- END ---")) {
                return;
            }
            sCurrentLine2 = buffer.readLine();

            int nbBatchUpdate = 0;
            int nbBatchInsert = 0;
            int totalSession = 0;
            // Pairs are two lines long; reading the end marker where a tournament id line is
            // expected sets sCurrentLine2 to null and ends the loop.
            while (sCurrentLine2 != null) {

                if (sCurrentLine1.startsWith("1>") && sCurrentLine2.startsWith("2->")) {
                    // Retrieve all the information from the file
                    Long tournamentId = Long.parseLong(sCurrentLine1.substring(2));
                    String name = sCurrentLine2.substring(3);

                    pstmtSelect.setLong(1, tournamentId);
                    resSelect = pstmtSelect.executeQuery();
                    // An existing name row is updated; otherwise a new one is inserted.
                    if (resSelect.next()) {
                        k = 0;
                        pstmtUpdate.setString(++k, name);
                        pstmtUpdate.setLong(++k, tournamentId);
                        pstmtUpdate.addBatch();
                        nbBatchUpdate++;
                        if (nbBatchUpdate % 20 == 0) {
                            pstmtUpdate.executeBatch();
                            pstmtUpdate.clearBatch();
                        }
                    } else {
                        k = 0;
                        pstmtInsert.setString(++k, name);
                        pstmtInsert.setLong(++k, tournamentId);
                        pstmtInsert.addBatch();
                        nbBatchInsert++;
                        if (nbBatchInsert % 20 == 0) {
                            pstmtInsert.executeBatch();
                            pstmtInsert.clearBatch();
                        }
                    }

                    //Update HeroesTournament
                    totalSession++;
                    // totalSession counts pairs and flushes both tournament-table batches
                    // together, apart from the insert and update counters. The site id is fixed,
                    // so only that site's tournament rows are renamed.
                    k = 0;
                    pstmtUpdateDataHeroes.setString(++k, name);
                    pstmtUpdateDataHeroes.setInt(++k, RoomVariables.RoomType.POKERSTARS.getId());
                    pstmtUpdateDataHeroes.setLong(++k, tournamentId);
                    pstmtUpdateDataHeroes.addBatch();

                    //Update OpponentsTournament
                    k = 0;
                    pstmtUpdateDataOpponents.setString(++k, name);
                    pstmtUpdateDataOpponents.setInt(++k, RoomVariables.RoomType.POKERSTARS.getId());
                    pstmtUpdateDataOpponents.setLong(++k, tournamentId);
                    pstmtUpdateDataOpponents.addBatch();
                    if (totalSession % 20 == 0) {
                        pstmtUpdateDataHeroes.executeBatch();
                        pstmtUpdateDataHeroes.clearBatch();
                        pstmtUpdateDataOpponents.executeBatch();
                        pstmtUpdateDataOpponents.clearBatch();
                    }
                }
                // Without an end marker, readLine returns null here and the startsWith call
                // throws, so the file must close the section with the marker.
                sCurrentLine1 = buffer.readLine();
                if (sCurrentLine1.startsWith("--- END ---")) {
                    sCurrentLine2 = null;
                } else {
                    sCurrentLine2 = buffer.readLine();
                }
            }
            // Each counter flushes its own remainder. With 45 pairs split into 30 updates and 15
            // inserts, the updates sent 20 in the loop and 10 here, the inserts all 15 here, and
            // the tournament tables 40 in the loop and 5 here.
            if (nbBatchInsert % 20 != 0) {
                pstmtInsert.executeBatch();
                pstmtInsert.clearBatch();
            }
            if (nbBatchUpdate % 20 != 0) {
                pstmtUpdate.executeBatch();
                pstmtUpdate.clearBatch();
            }
            if (totalSession % 20 != 0) {
                pstmtUpdateDataHeroes.executeBatch();
                pstmtUpdateDataHeroes.clearBatch();
                pstmtUpdateDataOpponents.executeBatch();
                pstmtUpdateDataOpponents.clearBatch();
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(resSelect);
            DbUtils.closeQuietly(pstmtSelect);
            DbUtils.closeQuietly(pstmtInsert);
            DbUtils.closeQuietly(pstmtUpdate);
            DbUtils.closeQuietly(pstmtUpdateDataHeroes);
            DbUtils.closeQuietly(pstmtUpdateDataOpponents);
            DbUtils.closeQuietly(conn);
        }
    }
}
