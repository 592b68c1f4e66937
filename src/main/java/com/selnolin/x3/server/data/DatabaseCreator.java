/*
 * Creates a new MySQL schema that copies the structure of the database the active connection
 * points to, then fills it selectively. create() checks the new name and the source, creates the
 * schema with the source's character set, clones each source base table with CREATE TABLE LIKE and
 * verifies that columns, indexes and engines match. It then builds and checks four views, and
 * copies the chosen updates, the reference tables, the user-chosen groups and the filtered
 * preferences. The fields source, tables and created are filled by checkSource and createSchema
 * and read by every later helper, so those two must run first. On any failure the connection is
 * closed, drop() removes the new schema and the error becomes a DatabaseCreationException carrying
 * a translated message.
 */
package com.selnolin.x3.server.data;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.DbUtils;

/**
 * <em>Create new V2 database – CREATE DATABASE v2-1554</em>
 * <p>
 * Creates a new V2 database from the active one : the structure is an exact copy of it (tables,
 * indexes, views), the reference tables are copied whole, the groups the user unticked are left out
 * and firstUse_V2.1 is set to false when the settings, the import or the HUDs are kept.
 * <p>
 * The preferences of the target database are built under the name {@code preferences_v2_1554_build}
 * and the canonical name {@code preferences} is given back at the very end. On failure the new
 * database is dropped.
 */
public class DatabaseCreator implements GlobalVariables {

  private static final String LOG = "CREATE DATABASE v2-1554 : ";

  /**
   * checkSource refuses the source when any of these is absent; the names are lowercase because
   * they are looked up among the lowercased keys of tables.
   */
  static final List<String> REQUIRED_TABLES = Arrays.asList("aliases", "aliases_ids", "currency", "currency_conversion",
      "file_paths", "filters", "game_levels", "game_space_ko", "hand_allins", "hand_bonuses", "hand_costs",
      "hand_could_raise", "hand_five_bet", "hand_infos", "hand_levels", "hand_openers", "hand_positions", "hand_rakes",
      "hand_spaceko", "hands_logs_tmp", "hands_notes", "hands_summaries_cr_h1", "hands_summaries_cr_h2",
      "hands_summaries_cr_o1", "hands_summaries_cr_o2", "hands_summaries_v2_h1", "hands_summaries_v2_h2",
      "hands_summaries_v2_o1", "hands_summaries_v2_o2", "hands_views", "hole_cards", "levels", "logs", "modifs_user",
      "name_tournament_ps", "navigation", "percentage_preflop", "players", "preferences", "processed",
      "sessions_notes", "sites", "sites_folders", "statistics", "tournaments_ko", "tournaments_logs_v2",
      "tournaments_v2_h1", "tournaments_v2_h2", "tournaments_v2_o1", "tournaments_v2_o2", "updates");

  /**
   * Copied whole, whatever the groups; create() compares each inserted row count with the source
   * COUNT(*) and fails on any mismatch.
   */
  static final List<String> REFERENCE_TABLES = Arrays.asList("sites", "currency", "currency_conversion", "hole_cards",
      "levels", "percentage_preflop");

  /**
   * checkSource leaves a source table of this name out of tables, and structureRows maps it back
   * to "preferences", so the structure check compares the build table with the source preferences.
   */
  static final String PREFERENCES_BUILD = "preferences_v2_1554_build";

  /**
   * Largest number of ids in one IN list of copyByIds; for example 2500 ids give three INSERTs of
   * 1000, 1000 and 500 rows.
   */
  private static final int CHUNK = 1000;

  /**
   * Tested first in copyPreferenceAtCreation, so these names are copied whatever groups were
   * chosen.
   */
  private static final Set<String> KEEP_MARKERS = new HashSet<>(Arrays.asList("parameters_name", //
      "everest_betclic_migration_1.0.6_v2", "replayer_2_1_top", "replayer_3_2_left", "Mypok_1.0.8.4", //
      "hudOnReplayer_1.4.0", "x2_replayer", "x2_replayer_positions__", "limits.level.cashgame.OK", //
      "limits.level.tournament.OK", "replayer_positions_2", "DATABASE_HERO_CORRECTION", "replayer_8seats_2.3.3", //
      "ipoker_folders_2.4.0", "tournaments_in_cg_type", "prizepool_decimals", "SITES.COM_2", //
      "updates_modifs_users_v2", "levels_table_v2_0", "table_global_navigation_sequences_1", //
      "table_global_navigation_signets_2.0.2", "table_filters_v2", "hands_group_correction_v2_0_2", "logs_x2_purge"));

  /**
   * Also tested before any omission; for example "site_hud_x" and "replayer_3_2_left" are kept
   * even when HUDS is not chosen.
   */
  private static final Pattern KEEP_LAYOUT = Pattern.compile("^(replayer_[0-9]+_[0-9]+_|site_hud_|stat_color_|category_[0-9]+_).*");

  /**
   * Never copied. firstUse_V2.1 is written by create() itself when settings, import or HUDs are
   * kept, so it cannot appear twice.
   */
  private static final Set<String> OMIT_ALWAYS = new HashSet<>(Arrays.asList("global.player_id", "last_opponents",
      "ERROR_CURRENCY", "firstUse_V2.1"));

  /**
   * For example "last_searched_players_1" and "globaltab.3.player" match and are never copied.
   */
  private static final Pattern OMIT_ALWAYS_PATTERN = Pattern.compile("^(last_searched_players_.*|"
      + "backup_info_.*|globaltab\\..*\\.player)$");

  /**
   * This set, HUDS_RESET, HUDS_PATTERN and HUDS_V1_PATTERN name the preferences omitted when the
   * HUDS group is not chosen.
   */
  private static final Set<String> HUDS_MARKERS = new HashSet<>(Arrays.asList("filters_huds_v1.9.9.12", "filters_huds_v1.9.9.9",
      "filters_huds_profiles", "filters_huds_categories_v2_1", "patch_helper_beta_6"));

  private static final Set<String> HUDS_RESET = new HashSet<>(Arrays.asList("profiles.default", "display.tooltips", //
      "display.hide_at_startup", "display.notes_from_hud", "display.notes_auto_save", "display.multiple_notes", //
      "display.disable_outofbounds_hud", "display.hide_hud_menu", "display.hide_replayer_hud_menu", "display.hide_hud_lock", //
      "hud_notes_color", "pokerstars.attach", "winamax.attach", "roundedHud", "round99Stats", "levels.minimum_hands", //
      "helper.separator", "opencards_confirm", "opencards_private", "opencards_show", "handmuck_type", //
      "handmuck_display_mode", "handmuck_time", "hud_details_on_top", "hud_hide_absents", "hud_on_rollover", //
      "hud_proportional", "hud_start_option", "hud_synchronize", "hud_transparency", "labels_hud_mode"));

  private static final Pattern HUDS_PATTERN = Pattern.compile("^(huds\\.default\\..*|globaltab\\.10\\..*)$");

  /**
   * The lookbehind excludes names ending in "_inited": "hud_configuration_x" matches, while
   * "hud_configuration_x_inited" does not and falls through to the later rules.
   */
  private static final Pattern HUDS_V1_PATTERN = Pattern.compile("^hud_configuration_.*(?<!_inited)$");

  /**
   * Omitted only when neither HUDS nor OPPONENTS is chosen.
   */
  private static final Set<String> CATEGORIES_MARKERS = new HashSet<>(Arrays.asList("patch_categories_beta", "categories_v2_inited"));

  private static final Set<String> FILTERS_MARKERS = new HashSet<>(Arrays.asList("new_filters_v2_sessions",
      "new_filters_v2_hands", "new_filters_v2_hands_2", "new_filters_v2_opponents", "table_global_navigation_default_signets_1.9.7"));

  /**
   * Group 1 is the tab number. Tabs 6 and 10 are treated as HUD tabs, matching the TAB IN (6,10)
   * split of the filters rows in copyGroups; every other tab follows the FILTERS group.
   */
  private static final Pattern TAB_FILTER_PATTERN = Pattern.compile("^globaltab\\.([0-9]+)\\..*\\.filter$");

  private static final Set<String> SETTINGS_RESET = new HashSet<>(Arrays.asList("display.concentration",
      "display.decimals.evChips", "display.evChips", "display.hide_at_startup_replayer", "display.legends", //
      "display.rowNumbers", "graphs.smooth", "hands_cash_money_mode", "hands_cash_money_mode_live", //
      "hands_mtt_chips_mode", "hands_mtt_chips_mode_live", "global.money", "last_global_variant_selected", //
      "profils.show_all_stats", "replayer.background", "replayer.notes", "replayer.notes_logs.tab", //
      "replayer.table", "replayer_bb_mode", "replayer_show_pseudos", "show_signets", "windows.direction", //
      "windows.sort", "chat.show", "timeZone.selected"));

  /**
   * "limits.level.cashgame.OK" also matches this pattern, but it is kept anyway because
   * KEEP_MARKERS is tested first.
   */
  private static final Pattern SETTINGS_PATTERN = Pattern.compile("^limits\\.level\\.(tournament|cashgame)\\..*");

  private static final Set<String> IMPORT_RESET = new HashSet<>(Arrays.asList("import_autodetect",
      "import_autostart", "import_moveprocessed", "import_moveprocessed_nohands", "import_moveprocessed_omaha", //
      "import_moveprocessed_reimport_hands", "import_moveprocessed_summary", "import_min_date", "import_min_date_value"));

  /**
   * For example "site_foo_activated" and "site_foo_executable" are omitted when IMPORT is not
   * chosen.
   */
  private static final Pattern IMPORT_PATTERN = Pattern.compile("^site_.*_(activated|executable)$");

  private final IDataRepository repository;
  /**
   * Name of the schema to create; it is compared case-insensitively with the source and with the
   * schemas it must not replace.
   */
  private final String name;
  private final Set<DatabaseCopyGroup> groups;

  /**
   * Current database of the connection, read by checkSource with SELECT DATABASE().
   */
  private String source;
  /**
   * Lowercased table name mapped to its real case in the source. Being a TreeMap, it gives
   * create() an alphabetical order of CREATE TABLE statements, and the copy helpers resolve every
   * table name through it.
   */
  private final Map<String, String> tables = new TreeMap<>();
  /**
   * Set only once CREATE DATABASE has succeeded and cleared by a successful drop, so a refusal
   * raised before the creation never drops an existing schema.
   */
  private boolean created;

  /**
   * Refusal or failure of the creation of a database.
   */
  public static class DatabaseCreationException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Bundle key, logged by create() next to the translated message.
     */
    private final String key;

    DatabaseCreationException(String key, String message, Throwable cause) {
      super(message, cause);
      this.key = key;
    }

    /** The key of the translated message in the bundle of {@link I18NManager} */
    public String getKey() {
      return key;
    }
  }

  DatabaseCreator(IDataRepository repository, String name, Set<DatabaseCopyGroup> groups) {
    this.repository = repository;
    this.name = name;
    this.groups = groups;
  }

  /**
   * Create the database from the active connection, refused while an import is running. On failure, the
   * created database is dropped.
   *
   * @throws DatabaseCreationException message translated in the bundle of {@link I18NManager}
   */
  public static void create(String name, Set<DatabaseCopyGroup> groups) throws DatabaseCreationException {
    // The creation is refused with the import_running key while the game service reports loading.
    if (!SelnolinApplication.getGameService().isLoading()) {
      new DatabaseCreator(SelnolinApplication.getDataRepository(), name, groups).create();
    } else {
      throw refusal("databases.create.error.import_running", null);
    }
  }

  /**
   * The steps depend on one another: tables must exist before the views that read them, filters
   * must be copied before navigation, and the preferences get their canonical name only after
   * every row is in, so an interrupted run never leaves a preferences table that looks complete. A
   * refusal is rethrown as it is; any other exception gets a key chosen from the outcome of drop()
   * and the SQL error code.
   */
  void create() throws DatabaseCreationException {
    long start = System.currentTimeMillis();
    // checkNewName returns a bundle key when the name is refused and null when it is accepted.
    String refusal = DatabaseNames.checkNewName(name, repository.getDataFolder());
    if (refusal != null) {
      throw refusal(refusal, null);
    }
    Connection conn = null;
    try {
      conn = connection("createDatabaseV2_1554");
      // Must run before anything else, since it sets source and fills tables.
      checkSource(conn);
      SelnolinUtils.info(LOG + "creating " + name + " from " + source + " with " + groups);

      long step = System.currentTimeMillis();
      createSchema(conn);
      step = log("schema", step);

      for (String table : tables.keySet()) {
        // Only preferences is created under a different name; every other table keeps the
        // real-case name it has in the source.
        String target = table.equals("preferences") ? PREFERENCES_BUILD : tables.get(table);
        execute(conn, "CREATE TABLE " + q(name) + "." + q(target) + " LIKE " + q(source) + "." + q(tables.get(table)));
      }
      step = log(tables.size() + " tables", step);

      checkStructure(conn);
      step = log("structure checked", step);

      boolean merged = createViews(conn);
      step = log("views, vilain_any merged " + merged, step);

      // the updates kept are copied by their ids, in chunks
      List<Long> updates = new ArrayList<>();
      // Each update id whose name passes copyUpdateAtCreation is collected. merged decides whether
      // checkVilainViewsV2_1550 is kept.
      for (Map.Entry<Long, String> update : names(conn, "updates")) {
        if (copyUpdateAtCreation(update.getValue(), merged)) {
          updates.add(update.getKey());
        }
      }
      int rows = copyByIds(conn, "updates", tables.get("updates"), updates);
      step = log("updates " + rows + " rows", step);

      for (String table : REFERENCE_TABLES) {
        rows = copyRows(conn, table, "", "");
        if (rows != count(conn, source, table)) {
          throw new SQLException(table + ": " + rows + " rows copied, " + count(conn, source, table) + " in " + source);
        }
      }
      step = log("reference tables", step);

      copyGroups(conn);
      step = log("groups", step);

      List<Long> preferences = new ArrayList<>();
      for (Map.Entry<Long, String> preference : names(conn, "preferences")) {
        if (copyPreferenceAtCreation(preference.getValue(), groups)) {
          preferences.add(preference.getKey());
        }
      }
      rows = copyByIds(conn, "preferences", PREFERENCES_BUILD, preferences);
      // A new preferences row is added after the filtered copy; copyPreferenceAtCreation always
      // omits this name, so it is never a duplicate.
      if (groups.contains(DatabaseCopyGroup.SETTINGS) || groups.contains(DatabaseCopyGroup.IMPORT) || groups.contains(DatabaseCopyGroup.HUDS)) {
        PreparedStatement pstmt = conn.prepareStatement("INSERT INTO " + q(name) + "." + q(PREFERENCES_BUILD) + " (NAME, VALUE) VALUES (?, ?)");
        try {
          pstmt.setString(1, "firstUse_V2.1");
          pstmt.setString(2, "false");
          pstmt.executeUpdate();
        } finally {
          DbUtils.closeQuietly(pstmt);
        }
      }
      step = log("preferences " + rows + " rows", step);

      // last step, the preferences get their canonical name
      execute(conn, "RENAME TABLE " + q(name) + "." + q(PREFERENCES_BUILD) + " TO " + q(name) + "." + q(tables.get("preferences")));
      log("renamed", step);
      SelnolinUtils.info(LOG + name + " created in " + (System.currentTimeMillis() - start) + " ms");
    } catch (DatabaseCreationException e) {
      SelnolinUtils.error(LOG + name + " refused: " + e.getKey() + " " + e.getMessage());
      DbUtils.closeQuietly(conn);
      conn = null;
      drop();
      throw e;
    } catch (Exception e) {
      SelnolinUtils.error(LOG + name + " failed: " + e.getMessage(), e);
      DbUtils.closeQuietly(conn);
      conn = null;
      String dropFailure = drop();
      // A failed drop takes precedence and reports the folder to remove; otherwise, for an
      // SQLException, the error code chooses between the privilege message and the generic one.
      String key = dropFailure != null ? "databases.create.error.not_dropped"
        : e instanceof SQLException && isPrivilegeError((SQLException) e) ? "databases.create.error.privileges" : "databases.create.error.failed";
      throw refusal(key, e, "[ERROR]", String.valueOf(e.getMessage()), "[FOLDER]", String.valueOf(dropFailure));
    } finally {
      DbUtils.closeQuietly(conn);
    }
  }

  /**
   * replacements holds pairs of placeholder and value, applied in order; a trailing unpaired
   * element is ignored. For example ("[ACTIVE]", "db1", "[TABLES]", "a, b") fills both
   * placeholders of the message.
   */
  private static DatabaseCreationException refusal(String key, Throwable cause, String... replacements) {
    String message = I18NManager.getMessage(key);
    for (int i = 0; i + 1 < replacements.length; i += 2) {
      message = message.replace(replacements[i], replacements[i + 1]);
    }
    return new DatabaseCreationException(key, message, cause);
  }

  private static boolean isPrivilegeError(SQLException e) {
    // These three MySQL error codes are treated as missing privileges.
    return e.getErrorCode() == 1044 || e.getErrorCode() == 1142 || e.getErrorCode() == 1227;
  }

  /**
   * A null connection from the repository becomes an SQLException, so it goes through the normal
   * failure path.
   */
  private Connection connection(String description) throws SQLException {
    Connection conn = repository.getConnection(description);
    if (conn != null) {
      return conn;
    }
    throw new SQLException("no connection to the database");
  }

  /**
   * Returns the current time so each caller can pass it back as the start of the next step.
   */
  private long log(String step, long since) {
    long now = System.currentTimeMillis();
    SelnolinUtils.info(LOG + name + " " + step + " in " + (now - since) + " ms");
    return now;
  }

  /**
   * Refuses with the exists key when there is no current database, when its name contains a
   * backtick (q cannot quote one) or when it equals the new name, and also when a schema already
   * has the new name. It then records the base tables that have an engine and refuses when a
   * required one is missing.
   */
  private void checkSource(Connection conn) throws Exception {
    PreparedStatement pstmt = null;
    ResultSet res = null;
    try {
      pstmt = conn.prepareStatement("SELECT DATABASE()");
      res = pstmt.executeQuery();
      source = res.next() ? res.getString(1) : null;
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
      if (source == null || source.indexOf('`') >= 0 || source.equalsIgnoreCase(name)) {
        throw refusal("databases.create.error.exists", null);
      }
      // the new name must not be used by an existing schema
      pstmt = conn.prepareStatement("SELECT COUNT(*) FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?");
      pstmt.setString(1, name);
      res = pstmt.executeQuery();
      // COUNT(*) always returns exactly one row.
      res.next();
      if (res.getInt(1) > 0) {
        throw refusal("databases.create.error.exists", null);
      }
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
      pstmt = conn.prepareStatement("SELECT TABLE_NAME FROM information_schema.TABLES" //
          + " WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = 'BASE TABLE' AND ENGINE IS NOT NULL");
      pstmt.setString(1, source);
      res = pstmt.executeQuery();
      while (res.next()) {
        String table = res.getString(1);
        if (!table.equalsIgnoreCase(PREFERENCES_BUILD)) {
          tables.put(table.toLowerCase(), table);
        }
      }
      List<String> missing = new ArrayList<>();
      for (String table : REQUIRED_TABLES) {
        if (!tables.containsKey(table)) {
          missing.add(table);
        }
      }
      if (!missing.isEmpty()) {
        SelnolinUtils.error(LOG + source + " misses " + missing);
        throw refusal("databases.create.error.incomplete_source", null, "[ACTIVE]", source, "[TABLES]", join(missing));
      }
    } finally {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
    }
  }

  /**
   * The character set and collation are concatenated into the statement unquoted, so they must
   * consist of lowercase letters, digits and underscores only. Error 1007 on CREATE DATABASE is
   * turned into the exists refusal; only after success is created set.
   */
  private void createSchema(Connection conn) throws Exception {
    String charset = null;
    String collation = null;
    PreparedStatement pstmt = conn.prepareStatement("SELECT DEFAULT_CHARACTER_SET_NAME, DEFAULT_COLLATION_NAME"
        + " FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?");
    ResultSet res = null;
    try {
      pstmt.setString(1, source);
      res = pstmt.executeQuery();
      if (res.next()) {
        charset = res.getString(1);
        collation = res.getString(2);
      }
    } finally {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
    }
    if (charset == null || !charset.matches("[a-z0-9_]+") || collation == null || !collation.matches("[a-z0-9_]+")) {
      throw new SQLException("unexpected character set of " + source + ": " + charset + " " + collation);
    }
    try {
      execute(conn, "CREATE DATABASE " + q(name) + " DEFAULT CHARACTER SET " + charset + " COLLATE " + collation);
    } catch (SQLException e) {
      if (e.getErrorCode() == 1007) {
        throw refusal("databases.create.error.exists", e);
      }
      throw e;
    }
    created = true;
  }

  /**
   * Runs each catalog query on both schemas and compares the results as sets of strings. For
   * columns, indexes and engines, any row present on one side only fails the creation, and the
   * message lists the source-only rows and then the new-only rows.
   */
  private void checkStructure(Connection conn) throws Exception {
    String[] queries = { "SELECT TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION, COLUMN_TYPE, IS_NULLABLE, COLUMN_DEFAULT, CHARACTER_SET_NAME,"
        + " COLLATION_NAME, EXTRA FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = ? ORDER BY TABLE_NAME, ORDINAL_POSITION",
        "SELECT TABLE_NAME, INDEX_NAME, SEQ_IN_INDEX, COLUMN_NAME, NON_UNIQUE, SUB_PART, INDEX_TYPE FROM"
            + " information_schema.STATISTICS WHERE TABLE_SCHEMA = ? ORDER BY TABLE_NAME, INDEX_NAME, SEQ_IN_INDEX",
        "SELECT TABLE_NAME, ENGINE FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = 'BASE TABLE'" };
    for (String sql : queries) {
      Set<String> sourceRows = structureRows(conn, sql, source);
      Set<String> newRows = structureRows(conn, sql, name);
      if (!sourceRows.equals(newRows)) {
        Set<String> onlySource = new LinkedHashSet<>(sourceRows);
        onlySource.removeAll(newRows);
        Set<String> onlyNew = new LinkedHashSet<>(newRows);
        onlyNew.removeAll(sourceRows);
        throw new SQLException("structure of " + name + " differs from " + source + ": " + onlySource + " / " + onlyNew);
      }
    }
  }

  /**
   * Each row becomes the lowercased table name, with the build name mapped to "preferences",
   * followed by the other columns joined with '|'; a null value is appended as "null". The TreeSet
   * sorts the rows, so the two schemas compare independently of row order.
   */
  private Set<String> structureRows(Connection conn, String sql, String schema) throws Exception {
    Set<String> rows = new TreeSet<>();
    PreparedStatement pstmt = conn.prepareStatement(sql);
    ResultSet res = null;
    try {
      pstmt.setString(1, schema);
      res = pstmt.executeQuery();
      int columns = res.getMetaData().getColumnCount();
      while (res.next()) {
        String table = res.getString(1).toLowerCase();
        if (table.equals(PREFERENCES_BUILD)) {
          table = "preferences";
        }
        if (!tables.containsKey(table)) {
          continue; // only the copied tables are compared
        }
        StringBuilder row = new StringBuilder(table);
        for (int i = 2; i <= columns; i++) {
          row.append('|').append(res.getString(i));
        }
        rows.add(row.toString());
      }
    } finally {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
    }
    return rows;
  }

  /**
   * The views are created on a second connection whose default catalog is set to the new schema
   * and confirmed with SELECT DATABASE(). Afterwards each view definition must name the new schema
   * and not the source, and there must be exactly four views. A warning on a vilain_any statement
   * only sets the returned flag to false; it is not a failure.
   */
  private boolean createViews(Connection conn) throws Exception {
    boolean merged = true;
    Connection viewConn = connection("createDatabaseV2_1554_views");
    PreparedStatement pstmt = null;
    ResultSet res = null;
    Statement st = null;
    try {
      viewConn.setCatalog(name);
      pstmt = viewConn.prepareStatement("SELECT DATABASE()");
      res = pstmt.executeQuery();
      String schema = res.next() ? res.getString(1) : null;
      if (!name.equalsIgnoreCase(schema)) {
        throw new SQLException("connection on " + schema + " instead of " + name);
      }
      // the views are created on a connection whose default database is the new one
      for (int sessionType : new int[] { 1, 2 }) {
        st = viewConn.createStatement();
        st.execute(DataUpdater.vilainViewSql(sessionType));
        st.close();
        st = viewConn.createStatement();
        st.execute(DataUpdater.vilainAnyViewSql(sessionType));
        if (st.getWarnings() != null) {
          merged = false;
          SelnolinUtils.error(LOG + "hands_summaries_vilain_any_" + sessionType + " not merged: " + st.getWarnings().getMessage());
        }
        st.close();
      }
    } finally {
      DbUtils.closeQuietly(st);
      // Closes the connection, the statement and the result set in one call.
      DbUtils.closeQuietly(viewConn, pstmt, res);
    }
    pstmt = conn.prepareStatement("SELECT TABLE_NAME, VIEW_DEFINITION FROM information_schema.VIEWS WHERE TABLE_SCHEMA = ?");
    try {
      pstmt.setString(1, name);
      res = pstmt.executeQuery();
      int views = 0;
      while (res.next()) {
        String definition = res.getString(2);
        if (definition == null || !definition.contains("`" + name + "`.") || definition.contains("`" + source + "`.")) {
          throw new SQLException("view " + res.getString(1) + " does not read " + name);
        }
        views++;
      }
      if (views != 4) {
        throw new SQLException(views + " views in " + name + " instead of 4");
      }
    } finally {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
    }
    return merged;
  }

  /**
   * Each chosen group adds its rows; the order matters. Filters come before navigation, which
   * joins the filters already in the new schema and keeps rows whose FILTER_ID is <= 0 or names a
   * copied filter. Players of a group are inserted before copyAliases, whose INSERT IGNORE then
   * skips them.
   */
  private void copyGroups(Connection conn) throws Exception {
    String n = q(name);
    if (groups.contains(DatabaseCopyGroup.HUDS)) {
      copyRows(conn, "filters", "", "WHERE TAB IN (6,10)");
    }
    if (groups.contains(DatabaseCopyGroup.FILTERS)) {
      copyRows(conn, "filters", "", "WHERE TAB NOT IN (6,10)");
      copyRows(conn, "navigation", "", "LEFT JOIN " + n + "." + q(tables.get("filters")) + " f ON f.ID = t.FILTER_ID" //
          + " WHERE t.FILTER_ID <= 0 OR f.ID IS NOT NULL");
    }
    if (groups.contains(DatabaseCopyGroup.OPPONENTS)) {
      // Only opponents with notes, a manual category or a bookmark are copied.
      copyPlayers(conn, "", "WHERE t.PERSO = 0 AND (t.NOTES <> '' OR t.CATEGORY_MANUAL <> 0 OR t.BOOKMARK_P <> 0)", true);
    }
    if (groups.contains(DatabaseCopyGroup.HEROES)) {
      copyPlayers(conn, "", "WHERE t.PERSO = 1", false);
      copyAliases(conn, 1);
    }
    if (groups.contains(DatabaseCopyGroup.OPPONENTS)) {
      copyAliases(conn, 0);
    }
    if (groups.contains(DatabaseCopyGroup.IMPORT)) {
      copyRows(conn, "sites_folders", "", "");
    }
    if (groups.contains(DatabaseCopyGroup.TOURNAMENTS)) {
      copyRows(conn, "modifs_user", "", "");
      copyRows(conn, "name_tournament_ps", "", "");
    }
    SelnolinUtils.info(LOG + name + " filters " + count(conn, name, "filters") + ", navigation " + count(conn, name, "navigation")
      + ", players " + count(conn, name, "players") + ", aliases " + count(conn, name, "aliases")
      + ", sites_folders " + count(conn, name, "sites_folders") + ", modifs_user " + count(conn, name, "modifs_user"));
  }

  /**
   * hero is 1 for heroes or 0 for opponents. aliases_ids rows are selected through the source
   * aliases of the same HERO value. GROUP BY t.ID selects a player linked to several aliases only
   * once, and IGNORE skips players that are already present.
   */
  private void copyAliases(Connection conn, int hero) throws Exception {
    String s = q(source);
    String aliases = q(tables.get("aliases"));
    String aliasesIds = q(tables.get("aliases_ids"));
    copyRows(conn, "aliases", "", "WHERE t.HERO = " + hero);
    copyRows(conn, "aliases_ids", "", "JOIN " + s + "." + aliases + " a ON a.ID = t.ALIAS_ID WHERE a.HERO = " + hero);
    // the players already copied are skipped
    copyPlayers(conn, "IGNORE", "JOIN " + s + "." + aliasesIds + " i ON i.PLAYER_ID = t.ID JOIN " + s + "." + aliases + " a ON a.ID = i.ALIAS_ID"
      + " WHERE a.HERO = " + hero + " GROUP BY t.ID", false);
  }

  /**
   * Copies the columns of the fixed list that the source players table has. When opponents is
   * false, NOTES is selected as '' and CATEGORY_MANUAL and BOOKMARK_P are left out: with all
   * columns present, the target is ID, SITE_ID, PSEUDO, PERSO, USED, NOTES and the values are
   * t.ID, t.SITE_ID, t.PSEUDO, t.PERSO, t.USED, ''.
   */
  private void copyPlayers(Connection conn, String modifier, String clause, boolean opponents) throws Exception {
    Set<String> present = new HashSet<>();
    for (String column : columns(conn, "players")) {
      // Catalog names are uppercased so that they compare with the uppercase list below.
      present.add(column.toUpperCase());
    }
    List<String> target = new ArrayList<>();
    List<String> selected = new ArrayList<>();
    for (String column : new String[] { "ID", "SITE_ID", "PSEUDO", "PERSO", "USED", "NOTES", "CATEGORY_MANUAL", "BOOKMARK_P" }) {
      if (present.contains(column)) {
        boolean kept = opponents || (!column.equals("NOTES") && !column.equals("CATEGORY_MANUAL") && !column.equals("BOOKMARK_P"));
        if (kept || column.equals("NOTES")) {
          // outside of the opponents, the notes are emptied and the category and bookmark are left to their defaults
          target.add(column);
          selected.add(kept ? "t." + column : "''");
        }
      }
    }
    execute(conn, "INSERT " + modifier + " INTO " + q(name) + "." + q(tables.get("players")) + " (" + join(target) + ") SELECT " + join(selected)
        + " FROM " + q(source) + "." + q(tables.get("players")) + " t " + clause);
  }

  /**
   * clause follows the source alias t and may hold a JOIN and a WHERE. The returned count is the
   * affected row count, which under IGNORE excludes skipped rows.
   */
  private int copyRows(Connection conn, String table, String modifier, String clause) throws Exception {
    return execute(conn, "INSERT " + modifier + " INTO " + q(name) + "." + q(tables.get(table)) + " " + copySelect(conn, table) + clause);
  }

  /**
   * Columns come from the source catalog in ordinal order and the same list is used on both sides,
   * so the positions line up.
   */
  private String copySelect(Connection conn, String table) throws Exception {
    List<String> columns = new ArrayList<>();
    List<String> selected = new ArrayList<>();
    // all the columns are copied, ids included
    for (String column : columns(conn, table)) {
      columns.add(q(column));
      selected.add("t." + q(column));
    }
    return "(" + join(columns) + ") SELECT " + join(selected) + " FROM " + q(source) + "." + q(tables.get(table)) + " t ";
  }

  /**
   * With an empty id list no statement runs and 0 is returned. Since the select ends with the
   * alias t, the index hint attaches to the source table. Each chunk must insert exactly as many
   * rows as it has ids, or the creation fails.
   */
  private int copyByIds(Connection conn, String table, String target, List<Long> ids) throws Exception {
    String select = copySelect(conn, table);
    int total = 0;
    for (int from = 0; from < ids.size(); from += CHUNK) {
      List<Long> chunk = ids.subList(from, Math.min(from + CHUNK, ids.size()));
      StringBuilder where = new StringBuilder("IGNORE INDEX (PRIMARY) WHERE t.ID IN (");
      for (int i = 0; i < chunk.size(); i++) {
        where.append(i == 0 ? "" : ",").append((long) chunk.get(i));
      }
      where.append(')');
      int inserted = execute(conn, "INSERT INTO " + q(name) + "." + q(target) + " " + select + where);
      if (inserted != chunk.size()) {
        throw new SQLException(table + ": " + inserted + " rows copied instead of " + chunk.size());
      }
      total += inserted;
    }
    return total;
  }

  // ids and names of all the rows of the source table
  private List<Map.Entry<Long, String>> names(Connection conn, String table) throws Exception {
    List<Map.Entry<Long, String>> names = new ArrayList<>();
    PreparedStatement pstmt = conn.prepareStatement("SELECT ID, NAME FROM " + q(source) + "." + q(tables.get(table)) + " IGNORE INDEX (PRIMARY)");
    ResultSet res = null;
    try {
      res = pstmt.executeQuery();
      while (res.next()) {
        names.add(new AbstractMap.SimpleEntry<>(res.getLong(1), res.getString(2)));
      }
    } finally {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
    }
    return names;
  }

  /**
   * An empty result means the table is not in the source catalog, which is reported as an
   * SQLException.
   */
  private List<String> columns(Connection conn, String table) throws Exception {
    List<String> columns = new ArrayList<>();
    PreparedStatement pstmt = conn.prepareStatement("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
        + " ORDER BY ORDINAL_POSITION");
    ResultSet res = null;
    try {
      pstmt.setString(1, source);
      pstmt.setString(2, tables.get(table));
      res = pstmt.executeQuery();
      while (res.next()) {
        columns.add(res.getString(1));
      }
    } finally {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
    }
    if (columns.isEmpty()) {
      throw new SQLException("no column in " + source + "." + table);
    }
    return columns;
  }

  private int count(Connection conn, String schema, String table) throws Exception {
    PreparedStatement pstmt = conn.prepareStatement("SELECT COUNT(*) FROM " + q(schema) + "." + q(tables.get(table)));
    ResultSet res = null;
    try {
      res = pstmt.executeQuery();
      res.next();
      return res.getInt(1);
    } finally {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
    }
  }

  /**
   * Returns the update count: the rows inserted for INSERT, and 0 for DDL statements.
   */
  private static int execute(Connection conn, String sql) throws SQLException {
    Statement st = conn.createStatement();
    try {
      return st.executeUpdate(sql);
    } finally {
      DbUtils.closeQuietly(st);
    }
  }

  /**
   * Returns null when the schema is gone or there is nothing to drop. Otherwise it returns the
   * path shown to the user: the data folder plus the name, or the bare name when there is no data
   * folder. The drop is confirmed against information_schema before it counts as done.
   */
  private String drop() {
    // only the database created here is dropped, never the source nor the default one
    if (!created || name.equalsIgnoreCase(source) || name.equalsIgnoreCase("selnolin_v2")) {
      return null;
    }
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet res = null;
    try {
      conn = connection("createDatabaseV2_1554_drop");
      execute(conn, "DROP DATABASE " + q(name));
      pstmt = conn.prepareStatement("SELECT COUNT(*) FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?");
      pstmt.setString(1, name);
      res = pstmt.executeQuery();
      res.next();
      if (res.getInt(1) != 0) {
        throw new SQLException(name + " still listed after DROP DATABASE");
      }
      SelnolinUtils.info(LOG + name + " dropped");
      // Cleared so that a second call does nothing.
      created = false;
      return null;
    } catch (Exception e) {
      String folder = repository.getDataFolder() == null ? name : new File(repository.getDataFolder(), name).getAbsolutePath();
      SelnolinUtils.error(LOG + name + " not dropped, remove the folder " + folder + " with MySQL stopped: " + e.getMessage(), e);
      return folder;
    } finally {
      DbUtils.closeQuietly(conn, pstmt, res);
    }
  }

  /**
   * Inner backticks are not escaped.
   */
  private static String q(String identifier) {
    return "`" + identifier + "`";
  }

  private static String join(List<String> values) {
    StringBuilder joined = new StringBuilder();
    for (String value : values) {
      joined.append(joined.length() == 0 ? "" : ", ").append(value);
    }
    return joined.toString();
  }

  /**
   * Update copied at the creation of a database ? Cursors, witnesses, delta markers and repair trackers are not copied;
   * {@code checkVilainViewsV2_1550} is only copied when the vilain_any views were merged.
   */
  static boolean copyUpdateAtCreation(String name, boolean vilainAnyMerged) {
    return !name.endsWith("_cursor") && !name.endsWith("_witness") && !name.endsWith("_delta") && !name.endsWith("_repair")
        && !(name.equals("checkVilainViewsV2_1550") && !vilainAnyMerged);
  }

  /**
   * Preference copied at the creation of a database ? The markers and the layout preferences are always kept, some
   * preferences are never copied, the others follow the groups kept by the user.
   */
  static boolean copyPreferenceAtCreation(String name, Set<DatabaseCopyGroup> groups) {
    if (KEEP_MARKERS.contains(name) || KEEP_LAYOUT.matcher(name).matches()) {
      return true;
    }
    if (OMIT_ALWAYS.contains(name) || OMIT_ALWAYS_PATTERN.matcher(name).matches()) {
      return false;
    }
    Matcher tabFilter = TAB_FILTER_PATTERN.matcher(name);
    boolean hudTabFilter = tabFilter.matches() && (tabFilter.group(1).equals("6") || tabFilter.group(1).equals("10"));
    if (!groups.contains(DatabaseCopyGroup.HUDS)) {
      if (HUDS_MARKERS.contains(name) || HUDS_RESET.contains(name) || hudTabFilter || HUDS_PATTERN.matcher(name).matches()
          || HUDS_V1_PATTERN.matcher(name).matches()) {
        return false;
      }
      // the categories markers are kept with the HUDs or with the opponents
      if (!groups.contains(DatabaseCopyGroup.OPPONENTS) && CATEGORIES_MARKERS.contains(name)) {
        return false;
      }
    }
    if (!groups.contains(DatabaseCopyGroup.FILTERS) && (FILTERS_MARKERS.contains(name) || name.startsWith("filter_auto.")
        || (tabFilter.matches() && !hudTabFilter))) {
      return false;
    }
    if (!groups.contains(DatabaseCopyGroup.SETTINGS) && (SETTINGS_RESET.contains(name) || SETTINGS_PATTERN.matcher(name).matches())) {
      return false;
    }
    if (!groups.contains(DatabaseCopyGroup.IMPORT) && (IMPORT_RESET.contains(name) || IMPORT_PATTERN.matcher(name).matches())) {
      return false;
    }
    return true;
  }

}
