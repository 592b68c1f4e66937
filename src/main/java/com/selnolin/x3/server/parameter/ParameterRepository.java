/*
 * Keeps the application's settings and money data in the database, using one JDBC connection per
 * call from the application's data repository. Preferences are key/value rows in PREFERENCES.
 * Named flags are rows in UPDATES, a table that is created and seeded on first load. Currencies
 * and their pairwise conversion factors live in CURRENCY and CURRENCY_CONVERSION. checkCurrency
 * repairs and extends the currency tables, initCurrencies loads them into caller-owned
 * collections, and updateExchangeRates overwrites existing factors with downloaded rates, both on
 * demand and hourly from a timer thread. Every public method logs database errors and does not
 * rethrow them, so callers get empty collections, defaults or no change instead of exceptions.
 */
package com.selnolin.x3.server.parameter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.ExchangeRate;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.common.poker.PokerVariables.Money;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.dbutils.DbUtils;

public class ParameterRepository implements GlobalVariables, MysqlVariables {

    /**
     * Each instance starts its own timer, so creating several repositories schedules several
     * hourly refreshes.
     */
    public ParameterRepository() {
        SelnolinUtils.info(getClass().getName() + " created");

        // refresh the exchange rates every hour
        Timer timer = new Timer("updateExchangeRates");
        // The first run waits the full initial delay. Until then, rates change only through direct
        // calls such as the one in initCurrencies. The task runs on the Timer's thread, alongside
        // whatever thread is using this repository.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateExchangeRates();
            }
        }, 3600000L, 3600000L);
    }

    /**
     * Allows the table repair in initProperties at most once per instance. It is set before the
     * retry, so a failure inside the retried load does not start another repair and recurse
     * without end.
     */
    private boolean repaired = false;

    /**
     * Label passed to getConnection by forgetPassword and the String overload of updateProperty;
     * the other methods pass their own literal labels.
     */
    private final String KEY_CONNECTION = "parametersmanager";

    /**
     * Shared by updateProperties and every updateProperty overload. The value comes first and the
     * name second, the reverse of the insert below.
     */
    private final String PSTMT_UPDATEPROPERTY = "UPDATE PREFERENCES SET VALUE=? WHERE NAME=?";
    private final String PSTMT_INSERTPROPERTY = "INSERT INTO PREFERENCES (NAME,VALUE) VALUES (?,?)";
    private final String PSTMT_DELETEPROPERTY = "DELETE FROM PREFERENCES WHERE NAME=?";

    /**
     * Filled only by updateExchangeRates, which clears it before downloading. If no rate source
     * can be read, the list stays empty until the next successful refresh.
     */
    private final List<ExchangeRate> exchangeRates = new ArrayList<>();

    /**
     * Replaces the caller's map with every PREFERENCES row, read in pages of 100 until a page
     * comes back empty. For example, 250 rows take four queries at offsets 0, 100, 200 and 300;
     * the last one returns nothing and ends the loop. Hashtable rejects null values, so a row with
     * a NULL VALUE throws here and takes the repair path.
     */
    public void initProperties(Hashtable<String, String> properties) {
        properties.clear();

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("initProperties");
            int loop = 0;
            final int nbRows = 100;

            pstmt = conn.prepareStatement("SELECT * FROM PREFERENCES LIMIT ?,?");
            // go turns true only when the current page returned at least one row, so the loop ends
            // after the first empty page.
            for (boolean go = true; go!=false;) {
                go = false;
                pstmt.setInt(1, loop * nbRows);
                pstmt.setInt(2, nbRows);
                res = pstmt.executeQuery();
                while (res.next()) {
                    go = true;
                    String name = res.getString("NAME");
                    String value = res.getString("VALUE");
                    properties.put(name, value);
                }
                loop++;
                res.close();
            }
            pstmt.close();

        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            // On the first failure, runs REPAIR TABLE and reloads from scratch through a recursive
            // call; that call clears the map again, so rows from the failed attempt do not stay.
            // Later failures are only logged.
            if (!repaired) {
                try {
                    repaired = true;
                    pstmt = conn.prepareStatement("REPAIR TABLE PREFERENCES");
                    pstmt.execute();
                    initProperties(properties);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } finally {
            // Closes the connection together with whichever statement and result set were assigned
            // last, including the repair statement if one was made.
            DbUtils.closeQuietly(conn, pstmt, res);
        }

        SelnolinUtils.info("NB PREFERENCES LOADED : " + properties.size());
    }

    /**
     * Only rewrites names that already have a row, all in one batch. Names missing from the table
     * are not inserted, and an empty map sends an empty batch.
     */
    public void updateProperties(Hashtable<String, String> prefs) {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("updateProperties");
            pstmt = conn.prepareStatement(PSTMT_UPDATEPROPERTY);

            Enumeration<String> names = prefs.keys();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                String value = prefs.get(name);
                pstmt.setString(1, value);
                pstmt.setString(2, name);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Replaces rows instead of updating them: first a batch deletes every given name, then a
     * second batch inserts each name/value pair. Doing the delete first means a name that already
     * existed ends up with exactly one row from this call, not two.
     */
    public void insertProperties(Hashtable<String, String> prefs) {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("updateProperties");
            pstmt = conn.prepareStatement(PSTMT_DELETEPROPERTY);
            Enumeration<String> names = prefs.keys();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                pstmt.setString(1, name);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            pstmt.close();

            pstmt = conn.prepareStatement(PSTMT_INSERTPROPERTY);
            // The key enumeration is used up by the delete loop, so a fresh one is needed for the
            // insert loop.
            names = prefs.keys();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                String value = prefs.get(name);
                pstmt.setString(1, name);
                pstmt.setString(2, value);
                pstmt.addBatch();
            }
            pstmt.executeBatch();

        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    public void deleteProperty(String name) {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("deleteProperty");
            pstmt = conn.prepareStatement(PSTMT_DELETEPROPERTY);
            pstmt.setString(1, name);
            pstmt.execute();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Sets the login_password preference to an empty string rather than deleting the row, then
     * runs OPTIMIZE TABLE on PREFERENCES. If no such row exists, nothing is inserted.
     */
    public void forgetPassword() {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection(KEY_CONNECTION);
            stmt = conn.createStatement();
            stmt.executeUpdate("UPDATE PREFERENCES SET VALUE='' WHERE NAME='login_password'");
            stmt.execute("OPTIMIZE TABLE PREFERENCES");

        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(stmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Upsert by name: the row is updated first, and an insert is tried only when the update count
     * is 0. If that insert fails, the table's AUTO_INCREMENT is reset and the insert is tried once
     * more. A second failure reaches the outer catch and is only logged.
     */
    public void updateProperty(String name, String value) {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection(KEY_CONNECTION);
            pstmt = conn.prepareStatement(PSTMT_UPDATEPROPERTY);
            pstmt.setString(1, value);
            pstmt.setString(2, name);
            pstmt.executeUpdate();
            int result = pstmt.executeUpdate();
            pstmt.close();
            // A count of 0 means no row has this name; the update does not add one.
            if (result == 0) {
                try {
                    pstmt = conn.prepareStatement(PSTMT_INSERTPROPERTY);
                    pstmt.setString(1, name);
                    pstmt.setString(2, value);
                    pstmt.execute();
                } catch (Exception e) {
                    // try reset auto increment
                    pstmt = conn.prepareStatement("ALTER TABLE PREFERENCES AUTO_INCREMENT 100000");
                    pstmt.executeUpdate();
                    pstmt.close();

                    pstmt = conn.prepareStatement(PSTMT_INSERTPROPERTY);
                    pstmt.setString(1, name);
                    pstmt.setString(2, value);
                    pstmt.execute();
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Same upsert as the String overload. The update stores the int's text, and the insert binds
     * the int directly, so 5 is sent as "5" on update and as the number 5 on insert.
     */
    public void updateProperty(String name, int value) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("updateProperty");
            pstmt = conn.prepareStatement(PSTMT_UPDATEPROPERTY);
            pstmt.setString(1, "" + value);
            pstmt.setString(2, name);
            int result = pstmt.executeUpdate();
            pstmt.close();
            if (result == 0) {
                try {
                    pstmt = conn.prepareStatement(PSTMT_INSERTPROPERTY);
                    pstmt.setString(1, name);
                    pstmt.setInt(2, value);
                    pstmt.execute();
                } catch (Exception e) {
                    // try reset auto increment
                    pstmt = conn.prepareStatement("ALTER TABLE PREFERENCES AUTO_INCREMENT 100000");
                    pstmt.executeUpdate();
                    pstmt.close();

                    pstmt = conn.prepareStatement(PSTMT_INSERTPROPERTY);
                    pstmt.setString(1, name);
                    pstmt.setInt(2, value);
                    pstmt.execute();
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Same upsert as the String overload, for a float. The update stores the float's Java text
     * (for example 1.5f becomes "1.5"), while the insert binds the float with setFloat.
     */
    public void updateProperty(String name, float value) {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("updateProperty");
            pstmt = conn.prepareStatement(PSTMT_UPDATEPROPERTY);
            pstmt.setString(1, "" + value);
            pstmt.setString(2, name);
            pstmt.executeUpdate();
            int result = pstmt.executeUpdate();
            pstmt.close();
            if (result == 0) {
                try {
                    pstmt = conn.prepareStatement(PSTMT_INSERTPROPERTY);
                    pstmt.setString(1, name);
                    pstmt.setFloat(2, value);
                    pstmt.execute();
                } catch (Exception e) {
                    // try reset auto increment
                    pstmt = conn.prepareStatement("ALTER TABLE PREFERENCES AUTO_INCREMENT 100000");
                    pstmt.executeUpdate();
                    pstmt.close();

                    pstmt = conn.prepareStatement(PSTMT_INSERTPROPERTY);
                    pstmt.setString(1, name);
                    pstmt.setFloat(2, value);
                    pstmt.execute();
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Same upsert as the String overload. Both paths store the boolean's text, "true" or "false".
     * checkCurrency uses this to set ERROR_CURRENCY on its own connection.
     */
    public void updateProperty(String name, boolean value) {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("updateProperty");
            pstmt = conn.prepareStatement(PSTMT_UPDATEPROPERTY);
            pstmt.setString(1, "" + value);
            pstmt.setString(2, name);

            pstmt.executeUpdate();
            int result = pstmt.executeUpdate();
            pstmt.close();
            if (result == 0) {
                try {
                    pstmt = conn.prepareStatement(PSTMT_INSERTPROPERTY);
                    pstmt.setString(1, name);
                    pstmt.setString(2, "" + value);
                    pstmt.execute();
                } catch (Exception e) {
                    // try reset auto increment
                    pstmt = conn.prepareStatement("ALTER TABLE PREFERENCES AUTO_INCREMENT 100000");
                    pstmt.executeUpdate();
                    pstmt.close();

                    pstmt = conn.prepareStatement(PSTMT_INSERTPROPERTY);
                    pstmt.setString(1, name);
                    pstmt.setString(2, "" + value);
                    pstmt.execute();
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Replaces the caller's map with every UPDATES row. First it repairs the table, then creates
     * and seeds the table if it does not exist. The repair runs before the existence check, and
     * its failure (for example on a missing table) is logged and does not stop the load.
     */
    public void initUpdates(Hashtable<String, String> updates) {
        updates.clear();

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("initProperties");

            try {
                pstmt = conn.prepareStatement("REPAIR TABLE UPDATES");
                pstmt.execute();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                DbUtils.closeQuietly(pstmt);
            }

            // SHOW TABLES LIKE returns one row per matching table, so no row means UPDATES must be
            // created.
            pstmt = conn.prepareStatement("SHOW TABLES LIKE 'UPDATES'");
            res = pstmt.executeQuery();
            if (!res.next()) {
                res.close();
                pstmt.close();
                pstmt = conn.prepareStatement("CREATE TABLE UPDATES ("
                        + "name   varchar(64) NOT NULL, "
                        +
                            "value  text CHARACTER SET utf8 COLLATE utf8_bin NOT NULL, "
                        + "id     int AUTO_INCREMENT NOT NULL, "
                        + "PRIMARY KEY (id)"
                        + ") "
                        + "ENGINE = MyIsam");
                pstmt.execute();
                pstmt.close();

                Statement st = null;
                try {
                    st = conn.createStatement();
                    // Each line of the table_updates.sql resource is run as its own statement. The
                    // first line that fails ends the seeding and leaves the remaining lines unrun,
                    // but the table that was just created stays.
                    String[] sqls = I18NManager.getResource("table_updates.sql").split(System.lineSeparator());
                    for (String sql : sqls) {
                        st.executeUpdate(sql);
                    }
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                } finally {
                    try {
                        st.close();
                    } catch (Exception e2) {
                    }
                }
            } else {
                res.close();
            }

            // Names are not unique in UPDATES (the key is id), so if a name has several rows, the
            // last one read wins in the map.
            pstmt = conn.prepareStatement("SELECT * FROM UPDATES");
            res = pstmt.executeQuery();
            while (res.next()) {
                String name = res.getString("NAME");
                String value = res.getString("VALUE");
                updates.put(name, value);
            }
            pstmt.close();
            res.close();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Update-or-insert keyed by name. Both the update and the insert bind the boolean's text, so
     * the stored value is "true" or "false".
     */
    public void addUpdate(String name, boolean value) {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("addUpdate");
            pstmt = conn.prepareStatement("UPDATE UPDATES SET VALUE=? WHERE NAME=?");
            pstmt.setString(1, "" + value);
            pstmt.setString(2, name);
            int result = pstmt.executeUpdate();
            pstmt.close();
            if (result == 0) {
                pstmt = conn.prepareStatement("INSERT INTO UPDATES (NAME,VALUE) VALUES (?,?)");
                pstmt.setString(1, name);
                pstmt.setString(2, "" + value);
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
     * Deletes every row with this name; a name with no rows changes nothing.
     */
    public void deleteUpdate(String name) {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("addUpdate");
            pstmt = conn.prepareStatement("DELETE FROM UPDATES WHERE NAME=?");
            pstmt.setString(1, name);
            pstmt.execute();
            pstmt.close();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Lists the kinds of money used in the filtered tournament table, for one player when playerId
     * is positive, or otherwise for all ids from getAllMyPseudosUsed. For example, ids [3, 7]
     * build "3,7,", the trailing comma is cut, and the filter becomes PLAYER_ID_T IN (3,7).
     */
    public List<Money> getUsedMoneys(FilterNode node, int playerId) {
        List<Money> moneys = new ArrayList<>();
        StringBuffer where = new StringBuffer(" WHERE ");
        if (playerId > 0) {
            where.append("PLAYER_ID_T =" + playerId);
        } else {
            List<Integer> playerIds = SelnolinApplication.getParametersService().getAllMyPseudosUsed();
            if (!playerIds.isEmpty()) {
                where.append("PLAYER_ID_T IN (");
                String playerStr = "";
                for (int player : playerIds) {
                    playerStr += player + ",";
                }
                playerStr = playerStr.substring(0, playerStr.length() - 1);
                where.append(playerStr + ")");
            }
        }
        // The table name comes from FilterRepository for this node and player, and the query
        // groups by currency so each currency id is read once.
        String sql = "select currency_t from "
                + FilterRepository.getFilterRepository().getNameTableTournaments(node, playerId) + where
                + " group by currency_t";

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("moneyDropDown");
            pstmt = conn.prepareStatement(sql);
            res = pstmt.executeQuery();
            while (res.next()) {
                // Each currency maps to one Money value: real currencies to CASH, FPP to FPP, and
                // ids below FPP's id to PLAYMONEY. Other currencies are skipped. The list is not
                // deduplicated, so two real currencies add CASH twice.
                Currency money = Currency.get(res.getInt(1));
                if (money.isRealMoney()) {
                    moneys.add(Money.CASH);
                } else if (money == Currency.FPP) {
                    moneys.add(Money.FPP);
                } else if (money.getId() < Currency.FPP.getId()) {
                    moneys.add(Money.PLAYMONEY);
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
        return moneys;
    }

    /**
     * Brings the currency tables up to the set this code expects, using one connection. It removes
     * duplicate conversion pairs, adds YEN and CHP with seed factors if their CURRENCY rows are
     * missing, makes sure UBTC and its conversions exist, and finally deletes any currency above
     * UBTC after flagging ERROR_CURRENCY.
     */
    public void checkCurrency() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("initMoneyProperties");

            // Runs first because the YEN step below adds a primary key on (CURRENCY1, CURRENCY2),
            // and that cannot be created while duplicate pairs remain.
            removeDuplicateConversions(conn);

            pstmt = conn.prepareStatement("SELECT * FROM CURRENCY WHERE ID=" + Currency.YEN);
            res = pstmt.executeQuery();
            boolean yenExists = res.next();
            pstmt.close();
            res.close();

            if (!yenExists) {
                try {
                    // Swaps the old index for a primary key on the currency pair, so from here on
                    // inserting an existing pair fails. A failure here is printed and the YEN
                    // setup goes on.
                    pstmt = conn.prepareStatement("ALTER TABLE `currency_conversion` DROP INDEX currency_conversion");
                    pstmt.execute();
                    pstmt.close();
                    pstmt = conn.prepareStatement("ALTER TABLE `currency_conversion` ADD PRIMARY KEY (CURRENCY1, CURRENCY2)");
                    pstmt.execute();
                    pstmt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pstmt = conn.prepareStatement("INSERT INTO CURRENCY (ID, REFERENCE) VALUES (" + Currency.YEN + ",0)");
                pstmt.execute();
                pstmt.close();

                pstmt = conn.prepareStatement("INSERT INTO CURRENCY_CONVERSION (CURRENCY1, CURRENCY2, CONVERSION) VALUES (?,?,?)");
                // Links every non-real currency except UNKNOWN to YEN with factor 1. Each insert
                // has its own empty catch, so a pair that already exists does not stop the loop.
                for (Currency main : Currency.values()) {
                    if (main.isNotRealMoney() && main != Currency.UNKNOWN) {
                        try {
                            System.err.println("adding currency conversion for " + main.name());
                            pstmt.setInt(1, main.getId());
                            pstmt.setInt(2, Currency.YEN.getId());
                            pstmt.setInt(3, 1);
                            pstmt.execute();
                        } catch (Exception e) {
                        }
                    }
                }

                // The real currencies are inserted in both directions, the reverse being the
                // reciprocal: EURO to YEN is 128 and YEN to EURO is 1/128, about 0.0078. These
                // inserts are not guarded, so an existing pair aborts the rest of checkCurrency
                // through the outer catch.
                pstmt.setInt(1, Currency.EURO.getId());
                pstmt.setInt(2, Currency.YEN.getId());
                pstmt.setFloat(3, 128);
                pstmt.execute();
                pstmt.setInt(1, Currency.DOLLAR.getId());
                pstmt.setInt(2, Currency.YEN.getId());
                pstmt.setFloat(3, 106);
                pstmt.execute();
                pstmt.setInt(1, Currency.STERLING.getId());
                pstmt.setInt(2, Currency.YEN.getId());
                pstmt.setFloat(3, 150);
                pstmt.execute();
                pstmt.setInt(1, Currency.CHP.getId());
                pstmt.setInt(2, Currency.YEN.getId());
                pstmt.setFloat(3, 6);
                pstmt.execute();

                pstmt.setInt(1, Currency.YEN.getId());
                pstmt.setInt(2, Currency.EURO.getId());
                pstmt.setFloat(3, 1f / 128f);
                pstmt.execute();
                pstmt.setInt(1, Currency.YEN.getId());
                pstmt.setInt(2, Currency.DOLLAR.getId());
                pstmt.setFloat(3, 1f / 106f);
                pstmt.execute();
                pstmt.setInt(1, Currency.YEN.getId());
                pstmt.setInt(2, Currency.STERLING.getId());
                pstmt.setFloat(3, 1f / 150f);
                pstmt.execute();
                pstmt.setInt(1, Currency.YEN.getId());
                pstmt.setInt(2, Currency.CHP.getId());
                pstmt.setFloat(3, 1f / 6f);
                pstmt.execute();
                pstmt.setInt(1, Currency.YEN.getId());
                pstmt.setInt(2, Currency.YEN.getId());
                pstmt.setFloat(3, 1f);
                pstmt.execute();
                pstmt.close();
            }

            pstmt = conn.prepareStatement("SELECT * FROM CURRENCY WHERE ID=" + Currency.CHP);
            res = pstmt.executeQuery();
            boolean chpExists = res.next();
            pstmt.close();
            res.close();

            if (!chpExists) {
                pstmt = conn.prepareStatement("INSERT INTO CURRENCY (ID, REFERENCE) VALUES (" + Currency.CHP + ",0)");
                pstmt.execute();
                pstmt.close();

                // Same pattern as the YEN block: every non-real currency except UNKNOWN is linked
                // to CHP at 1, then the real currencies are linked in both directions with
                // reciprocal factors (for example DOLLAR to CHP 25.5, CHP to DOLLAR 1/25.5).
                pstmt = conn.prepareStatement("INSERT INTO CURRENCY_CONVERSION (CURRENCY1, CURRENCY2, CONVERSION) VALUES (?,?,?)");
                for (Currency main : Currency.values()) {
                    if (main.isNotRealMoney() && main != Currency.UNKNOWN) {
                        try {
                            System.err.println("adding currency conversion for " + main.name());
                            pstmt.setInt(1, main.getId());
                            pstmt.setInt(2, Currency.CHP.getId());
                            pstmt.setInt(3, 1);
                            pstmt.execute();
                        } catch (Exception e) {
                        }
                    }
                }
                pstmt.setInt(1, Currency.EURO.getId());
                pstmt.setInt(2, Currency.CHP.getId());
                pstmt.setFloat(3, 28f);
                pstmt.execute();
                pstmt.setInt(1, Currency.DOLLAR.getId());
                pstmt.setInt(2, Currency.CHP.getId());
                pstmt.setFloat(3, 25.5f);
                pstmt.execute();
                pstmt.setInt(1, Currency.STERLING.getId());
                pstmt.setInt(2, Currency.CHP.getId());
                pstmt.setFloat(3, 33f);
                pstmt.execute();

                // The YEN/CHP pair in each direction may already have been written by the YEN
                // block above, so these two inserts swallow the duplicate-key failure instead of
                // aborting.
                try {
                    pstmt.setInt(1, Currency.YEN.getId());
                    pstmt.setInt(2, Currency.CHP.getId());
                    pstmt.setFloat(3, 1f / 6f);
                    pstmt.execute();
                } catch (Exception e) {
                }

                pstmt.setInt(1, Currency.CHP.getId());
                pstmt.setInt(2, Currency.EURO.getId());
                pstmt.setFloat(3, 1f / 28f);
                pstmt.execute();
                pstmt.setInt(1, Currency.CHP.getId());
                pstmt.setInt(2, Currency.DOLLAR.getId());
                pstmt.setFloat(3, 1f / 25.5f);
                pstmt.execute();
                pstmt.setInt(1, Currency.CHP.getId());
                pstmt.setInt(2, Currency.STERLING.getId());
                pstmt.setFloat(3, 1f / 33f);
                pstmt.execute();

                try {
                    pstmt.setInt(1, Currency.CHP.getId());
                    pstmt.setInt(2, Currency.YEN.getId());
                    pstmt.setFloat(3, 6f);
                    pstmt.execute();
                } catch (Exception e) {
                }

                pstmt.setInt(1, Currency.CHP.getId());
                pstmt.setInt(2, Currency.CHP.getId());
                pstmt.setFloat(3, 1f);
                pstmt.execute();
                pstmt.close();
            }

            pstmt = conn.prepareStatement("SELECT * FROM CURRENCY WHERE ID=" + Currency.UBTC);
            res = pstmt.executeQuery();
            boolean ubtcExists = res.next();
            pstmt.close();
            res.close();

            if (!ubtcExists) {
                pstmt = conn.prepareStatement("INSERT INTO CURRENCY (ID, REFERENCE) VALUES (" + Currency.UBTC + ",0)");
                pstmt.execute();
                pstmt.close();
            }

            // Unlike the YEN and CHP blocks, UBTC goes through addConversion, which inserts only
            // missing pairs. This part therefore runs on every call and can be repeated without
            // creating duplicates or errors.
            for (Currency main : Currency.values()) {
                if (main.isNotRealMoney() && main != Currency.UNKNOWN) {
                    addConversion(conn, main, Currency.UBTC, 1f);
                }
            }
            addConversion(conn, Currency.UBTC, Currency.EURO, 0.06700f);
            addConversion(conn, Currency.UBTC, Currency.DOLLAR, 0.0737268f);
            addConversion(conn, Currency.UBTC, Currency.STERLING, 0.056963403f);
            addConversion(conn, Currency.UBTC, Currency.YEN, 8.74015f);
            addConversion(conn, Currency.UBTC, Currency.CHP, 1.8306007f);

            addConversion(conn, Currency.EURO, Currency.UBTC, 1f / 0.06700f);
            addConversion(conn, Currency.DOLLAR, Currency.UBTC, 1f / 0.0737268f);
            addConversion(conn, Currency.STERLING, Currency.UBTC, 1f / 0.056963403f);
            addConversion(conn, Currency.YEN, Currency.UBTC, 1f / 8.74015f);
            addConversion(conn, Currency.CHP, Currency.UBTC, 1f / 1.8306007f);
            addConversion(conn, Currency.UBTC, Currency.UBTC, 1f);

            // Finds currency ids above UBTC, marks them through the ERROR_CURRENCY preference, and
            // then deletes them. Their CURRENCY_CONVERSION rows are left as they are. The id in
            // the SQL is the string form of the Currency constant, built by concatenation.
            pstmt = conn.prepareStatement("SELECT * FROM CURRENCY WHERE ID>" + Currency.UBTC);
            res = pstmt.executeQuery();
            if (res.next()) {
                updateProperty("ERROR_CURRENCY", true);
            }
            res.close();
            pstmt.close();

            pstmt = conn.prepareStatement("DELETE FROM CURRENCY WHERE ID>" + Currency.UBTC);
            pstmt.execute();
            pstmt.close();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn, pstmt, res);
        }
    }

    /**
     * Fills the caller's list with every CURRENCY row and the map with conversion factors keyed
     * "from_to" (for example ids 1 and 2 give "1_2"). It returns the currency of the last row with
     * REFERENCE set, or UNKNOWN if no row has it. Both collections are cleared first, so on error
     * they hold only what was read before the failure.
     */
    public Currency initCurrencies(
        List<Currency> currencies,
        HashMap<String, Float> conversions) {
        Currency referenceCurrency = Currency.UNKNOWN;
        currencies.clear();
        conversions.clear();

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("initMoneyProperties");

            pstmt = conn.prepareStatement("SELECT * FROM CURRENCY");
            res = pstmt.executeQuery();
            while (res.next()) {
                Currency currency = Currency.get(res.getInt("ID"));
                boolean reference = res.getBoolean("REFERENCE");
                currencies.add(currency);
                if (reference) {
                    referenceCurrency = currency;
                }
            }

            pstmt.close();
            res.close();

            // Refreshes the stored factors from the rate service before reading them, so the map
            // reflects the download whenever the download succeeded. This call opens its own
            // connection.
            updateExchangeRates();

            try {
                pstmt = conn.prepareStatement("SELECT * FROM CURRENCY_CONVERSION");
                res = pstmt.executeQuery();
                while (res.next()) {
                    int currency = res.getInt("CURRENCY1");
                    int currency2 = res.getInt("CURRENCY2");
                    float conversion = res.getFloat("CONVERSION");
                    conversions.put(currency + "_" + currency2, conversion);
                }
            } catch (Exception e) {
                pstmt.close();
                res.close();

                // older schema names the first column CURRENCY
                pstmt = conn.prepareStatement("SELECT * FROM CURRENCY_CONVERSION");
                res = pstmt.executeQuery();
                while (res.next()) {
                    int currency = res.getInt("CURRENCY");
                    int currency2 = res.getInt("CURRENCY2");
                    float conversion = res.getFloat("CONVERSION");
                    conversions.put(currency + "_" + currency2, conversion);
                }
            }
            pstmt.close();
            res.close();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
        return referenceCurrency;
    }

    /**
     * For each currency pair stored more than once, deletes all but one row. For example, a pair
     * found 3 times gets DELETE ... LIMIT 2, which leaves one row. MySQL's DELETE with LIMIT does
     * not pick which rows go, so any of the copies may be the one kept.
     */
    private void removeDuplicateConversions(Connection conn) {
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            pstmt = conn.prepareStatement("SELECT CURRENCY1, CURRENCY2, COUNT(*) FROM CURRENCY_CONVERSION GROUP BY CURRENCY1, CURRENCY2 HAVING COUNT(*)>1");
            res = pstmt.executeQuery();

            // The duplicate counts are collected and the result set is closed before any delete
            // runs, so the deletes do not change the rows while they are still being read.
            List<int[]> duplicates = new ArrayList<>();
            while (res.next()) {
                duplicates.add(new int[] { res.getInt(1), res.getInt(2), res.getInt(3) });
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);

            for (int[] duplicate : duplicates) {
                SelnolinUtils.info("currency conversion " + duplicate[0] + ">" + duplicate[1] + " found " + duplicate[2] + " times, keeping one");
                pstmt = conn.prepareStatement("DELETE FROM CURRENCY_CONVERSION WHERE CURRENCY1=? AND CURRENCY2=? LIMIT " + (duplicate[2] - 1));
                pstmt.setInt(1, duplicate[0]);
                pstmt.setInt(2, duplicate[1]);
                pstmt.execute();
                DbUtils.closeQuietly(pstmt);
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            // The connection belongs to the caller, so only the statement and result set are
            // closed here.
            DbUtils.closeQuietly(null, pstmt, res);
        }
    }

    /**
     * Inserts the conversion only when no row exists for this exact ordered pair. An existing
     * factor is never overwritten, so the given value acts only as a default. The caller owns the
     * connection.
     */
    private void addConversion(Connection conn, Currency currency, Currency currency2, float conversion) {
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            pstmt = conn
                .prepareStatement("SELECT * FROM CURRENCY_CONVERSION WHERE CURRENCY1=? AND CURRENCY2=?");
            pstmt.setInt(1, currency.getId());
            pstmt.setInt(2, currency2.getId());
            res = pstmt.executeQuery();
            boolean exists = res.next();
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);

            if (!exists) {
                pstmt = conn
                    .prepareStatement("INSERT INTO CURRENCY_CONVERSION (CURRENCY1, CURRENCY2, CONVERSION) VALUES (?,?,?)");
                pstmt.setInt(1, currency.getId());
                pstmt.setInt(2, currency2.getId());
                pstmt.setFloat(3, conversion);
                pstmt.execute();
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(null, pstmt, res);
        }
    }

    /**
     * Clears the cached rate list, downloads rates, and writes each rate into the
     * CURRENCY_CONVERSION row for its pair. Because it uses UPDATE, pairs with no existing row are
     * not added. Any failure is logged with a fixed message and leaves whatever rows were already
     * updated.
     */
    public void updateExchangeRates() {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("initMoneyProperties");

            exchangeRates.clear();

            // The base address comes from the server.rates parameter, with a built-in default. The
            // v2 file is tried first and the older file only when the first returns null.
            String server = ParameterService.getParamsPropertiesString("server.rates", "https://rates.example");
            List<ExchangeRate> rates = readExchangeRates(server + "/rates-v2.json");
            if (rates == null) {
                rates = readExchangeRates(server + "/rates.json");
            }
            if (rates == null) {
                throw new Exception("no readable exchange rates");
            }
            // The cache is filled before the database writes, so it still holds the downloaded
            // rates even if a write below fails.
            exchangeRates.addAll(rates);

            pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=? WHERE CURRENCY1=? AND CURRENCY2=?");
            for (ExchangeRate rate : rates) {
                SelnolinUtils.info("EXCHANGE RATE:" + rate.getFrom().name() + ">" + rate.getTo().name() + ":" + rate.getRate());
                pstmt.setFloat(1, rate.getRate());
                pstmt.setInt(2, rate.getFrom().getId());
                pstmt.setInt(3, rate.getTo().getId());
                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            SelnolinUtils.error("Error while updating exchange rates");
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Returns the parsed list, or null on any download or parse failure, which is what tells the
     * caller to try the next source. A source that yields an empty list returns an empty list, not
     * null, so no fallback is tried.
     */
    private List<ExchangeRate> readExchangeRates(String url) {
        try {
            String json = SelnolinApplication.getApplicationService().downloadDocument(url);

            // Currency names not in the enum are read as null instead of failing the whole parse,
            // so one unknown currency costs only its own rates.
            List<ExchangeRate> rates = new ObjectMapper()
                .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
                .readValue(
                    json,
                    new TypeReference<List<ExchangeRate>>() {
                    });

            // drop rates with currencies unknown to this version
            Iterator<ExchangeRate> it = rates.iterator();
            while (it.hasNext()) {
                ExchangeRate rate = it.next();
                // Each rate with a null side came from an unknown currency and is removed, so
                // every rate returned has both currencies set.
                if (rate.getFrom() == null || rate.getTo() == null) {
                    it.remove();
                }
            }

            return rates;
        } catch (Exception e) {
            SelnolinUtils.info("exchange rates not read from " + url);
        }
        return null;
    }

    /**
     * Returns the field itself, so callers see the cache being cleared and refilled by later
     * refreshes, including those from the timer thread.
     */
    public List<ExchangeRate> getExchangeRates() {
        return exchangeRates;
    }

    /**
     * Starts with EURO as the default. If no row has REFERENCE=true, reading the first row fails,
     * the error is logged, and EURO is returned.
     */
    public Currency getReferenceCurrency() {
        Currency currency = Currency.EURO;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("updateReferenceCurrency");
            pstmt = conn.prepareStatement("SELECT ID FROM CURRENCY WHERE REFERENCE=true");
            res = pstmt.executeQuery();
            res.next();
            currency = Currency.get(res.getInt(1));
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
        return currency;
    }

    /**
     * Clears the flag on every row first and then sets it on the given id, so at most one row is
     * flagged when both updates succeed. If the id has no row, no currency stays flagged, and
     * getReferenceCurrency then falls back to EURO.
     */
    public void updateReferenceCurrency(Currency currency) {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = SelnolinApplication.getDataRepository().getConnection("updateReferenceCurrency");

            pstmt = conn.prepareStatement("UPDATE CURRENCY SET REFERENCE=false");
            pstmt.executeUpdate();
            pstmt.close();

            pstmt = conn.prepareStatement("UPDATE CURRENCY SET REFERENCE=true WHERE ID=?");
            pstmt.setInt(1, currency.getId());
            pstmt.executeUpdate();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Returns the largest hand_id across the two hand summary tables and the tournament log table.
     * max() over an empty table gives NULL, which getInt reads as 0, so an empty table never
     * lowers the result. For example, maxima 500, 620 and 0 return 620; if every table is empty
     * the result is 0.
     */
    public int getLastHandId() {
        int lastHandId = 0;
        String sql;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("searchPlayers");

            sql = "select max(hand_id) from hands_summaries_v2_h1";
            pstmt = conn.prepareStatement(sql);
            res = pstmt.executeQuery();
            if (res.next()) {
                lastHandId = res.getInt("max(hand_id)");
            }
            res.close();
            pstmt.close();

            sql = "select max(hand_id) from hands_summaries_v2_h2";
            pstmt = conn.prepareStatement(sql);
            res = pstmt.executeQuery();
            if (res.next()) {
                int value = res.getInt("max(hand_id)");
                if (value > lastHandId) {
                    lastHandId = value;
                }
            }
            res.close();
            pstmt.close();

            sql = "select max(hand_id) from tournaments_logs_v2";
            pstmt = conn.prepareStatement(sql);

            res = pstmt.executeQuery();

            if (res.next()) {
                int value = res.getInt("max(hand_id)");
                if (value > lastHandId) {
                    lastHandId = value;
                }
            }
            res.close();
            pstmt.close();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }

        return lastHandId;
    }

    /**
     * Same maximum as getLastHandId, over id_t in the two tournament tables: 0 when both are empty
     * or when the first query fails.
     */
    public int getLastTournamentId() {
        int lastTournamentId = 0;
        String sql;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("searchPlayers");

            sql = "select max(id_t) from tournaments_v2_h1";
            pstmt = conn.prepareStatement(sql);
            res = pstmt.executeQuery();
            if (res.next()) {
                lastTournamentId = res.getInt("max(id_t)");
            }
            res.close();
            pstmt.close();

            sql = "select max(id_t) from tournaments_v2_h2";
            pstmt = conn.prepareStatement(sql);
            res = pstmt.executeQuery();
            if (res.next()) {
                int value = res.getInt("max(id_t)");
                if (value > lastTournamentId) {
                    lastTournamentId = value;
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn, pstmt, res);
        }

        return lastTournamentId;
    }

    /**
     * Column names read by initPercentages from PERCENTAGE_PREFLOP.
     */
    private final String percentage_p1_colomn = "P1";
    private final String percentage_p2_colomn = "P2";
    private final String percentage_color_colomn = "COLOR";

    /**
     * Reads PERCENTAGE_PREFLOP in pages of 100, the same way initProperties does, and keys each
     * value as "p1_p2_color"; for example P1=12, P2=9, COLOR=1 gives "12_9_1". The map is not
     * cleared first, so existing entries stay unless a row with the same key replaces them.
     */
    public void initPercentages(Hashtable<String, Float> percentages) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("initPercentages");
            int loop = 0;
            final int nbRows = 100;

            pstmt = conn.prepareStatement("SELECT * FROM PERCENTAGE_PREFLOP LIMIT ?,?");
            for (boolean go = true; go!=false;) {
                go = false;
                pstmt.setInt(1, loop * nbRows);
                pstmt.setInt(2, nbRows);
                res = pstmt.executeQuery();
                while (res.next()) {
                    go = true;
                    int p1 = res.getInt(percentage_p1_colomn);
                    int p2 = res.getInt(percentage_p2_colomn);
                    int color = res.getInt(percentage_color_colomn);
                    float value = res.getFloat("VALUE");
                    percentages.put(p1 + "_" + p2 + "_" + color, value);
                }
                res.close();
                loop++;
            }
            pstmt.close();

        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }
}
