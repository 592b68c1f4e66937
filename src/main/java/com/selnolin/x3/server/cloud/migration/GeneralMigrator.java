/*
 * Exports the percentage_preflop table from the local MySQL database to a JSON file. The port is
 * read once from mysql/selnolin.ini under the install folder and cached, with 3399 as the default.
 * Every row is read by column position into a PreflopPercentage, and the rows are wrapped in a
 * PreflopPercentageList with the current time and version "1.0". The list is written to
 * preflop-percentages.json in the install folder, opened with the desktop handler and printed.
 * main must set the install folder and outputs first, because both the port lookup and the output
 * file depend on it.
 */
package com.selnolin.x3.server.cloud.migration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.server.cloud.migration.common.PreflopPercentage;
import com.selnolin.x3.server.cloud.migration.common.PreflopPercentageList;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.dbutils.DbUtils;

public class GeneralMigrator {

    private final String DATABASE_NAME = "selnolin_v2";

    /**
     * Login properties passed to DriverManager on every connection; the constructor sets them.
     */
    private final Properties connectionProps;

    public GeneralMigrator() {
        connectionProps = new Properties();
        connectionProps.put("user", "selnolin");
        connectionProps.put("password", "<DB_PASSWORD>");
    }

    /**
     * Zero means the port has not been resolved yet; getMysqlPort replaces it on the first call
     * and reuses the result.
     */
    private int port = 0;

    static {
        // The driver is loaded once when the class loads. A failure is only logged, so it shows up
        // later when getConnection fails.
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (Exception e) {
            SelnolinUtils.error("ERROR: failed to load the database JDBC driver.");
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    public int getMysqlPort() {
        if (port == 0) {
            // The default is assigned before the file is read, so a missing file or a missing
            // "port" key keeps 3399. Integer.parseInt(null) throws, and that exception is caught
            // below.
            port = 3399;

            try {
                Properties props = new Properties();
                // The file read is <install folder>/mysql/selnolin.ini.
                File mysqlIni = new File(SelnolinUtils.getInstallFolder(), "mysql");
                mysqlIni = new File(mysqlIni, "selnolin.ini");

                props.load(new FileInputStream(mysqlIni));
                port = Integer.parseInt(props.getProperty("port"));
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
        }
        return port;
    }

    public Connection getConnection(String description) {
        try {
            Connection c = DriverManager.getConnection("jdbc:mysql://localhost:" + getMysqlPort() + "/" + DATABASE_NAME+ "", connectionProps);
            return c;
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
        // Any failure is logged and null is returned.
        return null;
    }

    private void migratePercentagePreflop() {

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;

        try {

            conn = getConnection("migratePercentagePreflop");
            pstmt = conn.prepareStatement("SELECT * FROM percentage_preflop");
            res = pstmt.executeQuery();

            int nb = 0;
            final ObjectMapper mapper = new ObjectMapper();

            List<PreflopPercentage> percentages = new ArrayList<>();
            while (res.next()) {

                // Columns are read by position, so the table's first four columns must be, in
                // order, first, second, color and value.
                int first = res.getInt(1);
                int second = res.getInt(2);
                int color = res.getInt(3);
                float value = res.getFloat(4);

                PreflopPercentage percentage = new PreflopPercentage(first, second, color, value);

                percentages.add(percentage);

                nb++;
            }

            System.out.println("----------------------------------");
            System.out.println("migrated "+ nb+" percentages");
            System.out.println("----------------------------------");

            // The modified field is the current time in epoch milliseconds; the version is fixed
            // at "1.0".
            PreflopPercentageList list = new PreflopPercentageList(new Date().getTime(), "1.0",percentages);

            File file = new File(SelnolinUtils.getInstallFolder(), "preflop-percentages.json");
            FileWriter writer = new FileWriter(file);
            writer.write(mapper.writeValueAsString(list));
            writer.close();

            // Opens the written file with the platform's default application, which needs desktop
            // support.
            Desktop.getDesktop().open(file);

            System.out.println("<"+mapper.writeValueAsString(list)+">");
            System.out.println("----------------------------------");

            res.close();
            pstmt.close();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            // The finally block closes all three resources again quietly, which also covers an
            // exception thrown before the explicit closes above.
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

    public static void main(String[] args) {
        GuiUtils.setOSType("WinOS");

        // The install folder is the parent of java.home; for example, a JRE at C:\App\jre gives
        // C:\App.
        File file = new File(System.getProperty("java.home"));
        file = file.getParentFile();
        SelnolinUtils.setInstallFolder(file.getAbsolutePath());
        SelnolinUtils.initOutputs();

        GeneralMigrator migrator = new GeneralMigrator();
        migrator.migratePercentagePreflop();
    }
}
