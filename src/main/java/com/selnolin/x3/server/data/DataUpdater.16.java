package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.DbUtils;

public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables,ResultsVariables {
    
    /**
   * Betclic Qualif : "Qualif 5,50€ ..." (the euro sign may come out as '?' or "EUR"). The captured amount is the ticket value.
   */
  private static final Pattern BETCLIC_QUALIF_TICKET = Pattern.compile("^Qualif\\s+(\\d+(?:[.,]\\d{1,2})?)\\s*(?:€|EUR|\\?)(?![\\d.,])", Pattern.CASE_INSENSITIVE);

  /**
   * Betclic satellites (v2-1551) : "Qualif ..." tournaments with BUYIN=0 typed
   * freezeout/reentry are retyped as satellites, and their winners get the ticket.
   * <p>
   * Tournaments with MODIFS_USER records are left alone, as are those whose
   * ticket or type cannot be recognized.
   */
  private void checkBetclicSatellitesV2_1551() {
    final String methodName = "checkBetclicSatellitesV2_1551";
    if (!SelnolinApplication.getParametersService().updateExists(methodName)) {
      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1551]");
      SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
      final int betclic = RoomVariables.RoomType.BETCLIC.getId();
      final int freezeout = GameSpecialty.FREEZEOUT_TYPE.getId();
      final int reentry = GameSpecialty.REENTRY_TYPE.getId();
      final int satFreezeout = GameSpecialty.SAT_FREEZEOUT_TYPE.getId();
      final int satReentry = GameSpecialty.SAT_REENTRY_TYPE.getId();
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet res = null;
      try {
        conn = getConnection(methodName);
        // Tournaments modified by the user are left alone.
        final Set<Long> edited = new HashSet<Long>();
        pstmt = conn.prepareStatement("SELECT TOURNAMENT_ID FROM MODIFS_USER WHERE SID=" + betclic);
        res = pstmt.executeQuery();
        while (res.next()) {
          edited.add(res.getLong(1));
        }
        res.close();
        pstmt.close();
        // IDs of the hero accounts on Betclic.
        final StringBuilder heroIds = new StringBuilder();
        pstmt = conn.prepareStatement("SELECT DISTINCT PLAYER_ID_T FROM tournaments_v2_h1 WHERE SITE_ID_T=" + betclic);
        res = pstmt.executeQuery();
        while (res.next()) {
          heroIds.append(heroIds.length() > 0 ? "," : "").append(res.getInt(1));
        }
        res.close();
        pstmt.close();
        final StringBuilder allIds = new StringBuilder();
        // Tournaments are grouped by ticket value so each amount needs one update per table.
        // "5,50€" and "5.50 EUR" both parse to 5.5F and share a group.
        final Map<Float, StringBuilder> idsByTicket = new HashMap<Float, StringBuilder>();
        int nbSkipped = 0;
        pstmt = conn.prepareStatement("SELECT ID_T, TID, NAME, SPECIAL_TYPE FROM tournaments_v2_h1 WHERE SITE_ID_T=" + betclic + " AND NAME LIKE 'Qualif%' AND BUYIN=0");
        res = pstmt.executeQuery();
        while (res.next()) {
          final long idT = res.getLong(1);
          final String name = res.getString(3);
          final int type = res.getInt(4);
          final Matcher matcher = BETCLIC_QUALIF_TICKET.matcher(name);
          // A comma decimal is turned into a dot before parsing, so "Qualif 5,50€" gives 5.5. A
          // name the pattern does not match gives 0, which the next test skips.
          final float ticket = matcher.find() ? Float.parseFloat(matcher.group(1).replace(',', '.')) : 0F;
          // MODIFS_USER holds TIDs, so the user-edit check uses TID (column 2), not ID_T. Rows
          // already typed as satellites pass and still get their tickets.
          if (ticket <= 0F
              || edited.contains(res.getLong(2))
              || !(type == freezeout || type == reentry || type == satFreezeout || type == satReentry)) {
            SelnolinUtils.error("BETCLIC SATELLITES v2-1551 : left alone ID_T=" + idT + ", type " + type + ", '" + name + "'");
            nbSkipped++;
            continue;
          }
          allIds.append(allIds.length() > 0 ? "," : "").append(idT);
          StringBuilder ids = idsByTicket.get(ticket);
          if (ids == null) {
            ids = new StringBuilder();
            idsByTicket.put(ticket, ids);
          }
          ids.append(ids.length() > 0 ? "," : "").append(idT);
        }
        res.close();
        pstmt.close();
        int nbTypedHero = 0;
        int nbTypedOpponents = 0;
        int nbHeroTickets = 0;
        int nbOpponentTickets = 0;
        int nbOtherAccounts = 0;
        // With no matching tournament the lists are empty and "IN ()" would be invalid SQL, so no
        // update runs.
        if (allIds.length() > 0) {
          // freezeout -> sat_freezeout, reentry -> sat_reentry, only on non satellite rows.
          final String retype = " SET SPECIAL_TYPE=IF(SPECIAL_TYPE=" + reentry + "," + satReentry + "," + satFreezeout + ")"
              + " WHERE ID_T IN (" + allIds + ") AND SPECIAL_TYPE IN (" + freezeout + "," + reentry + ")";
          pstmt = conn.prepareStatement("UPDATE tournaments_v2_h1" + retype);
          nbTypedHero = pstmt.executeUpdate();
          pstmt.close();
          pstmt = conn.prepareStatement("UPDATE tournaments_v2_o1" + retype);
          nbTypedOpponents = pstmt.executeUpdate();
          pstmt.close();
          for (Map.Entry<Float, StringBuilder> entry : idsByTicket.entrySet()) {
            // Only winners without a ticket are updated, so rows that already carry a ticket keep
            // it.
            final String winners = " WHERE ID_T IN (" + entry.getValue() + ") AND FINISH=1 AND TICKET=0";
            // Hero : the ticket is also counted as the amount won.
            pstmt = conn.prepareStatement("UPDATE tournaments_v2_h1"
              + " SET AMOUNT_WON=?, TICKET=?" + winners + " AND AMOUNT_WON=0");
            pstmt.setFloat(1, entry.getKey());
            pstmt.setFloat(2, entry.getKey());
            nbHeroTickets += pstmt.executeUpdate();
            pstmt.close();
            // Opponent : ticket only.
            pstmt = conn.prepareStatement("UPDATE tournaments_v2_o1"
              + " SET TICKET=?" + winners);
            pstmt.setFloat(1, entry.getKey());
            nbOpponentTickets += pstmt.executeUpdate();
            pstmt.close();
            // Without hero accounts the PLAYER_ID_T list would be "IN ()", so this step is
            // skipped.
            if (heroIds.length() > 0) {
              // Hero accounts seen as opponents also get the amount won.
              pstmt = conn.prepareStatement("UPDATE tournaments_v2_o1"
                + " SET AMOUNT_WON=? WHERE ID_T IN (" + entry.getValue() + ") AND FINISH=1 AND AMOUNT_WON=0 AND PLAYER_ID_T IN (" + heroIds + ")");
              pstmt.setFloat(1, entry.getKey());
              nbOtherAccounts += pstmt.executeUpdate();
              pstmt.close();
            }
          }
        }
        SelnolinUtils.error("BETCLIC SATELLITES v2-1551 : "
          + nbTypedHero + " hero / " + nbTypedOpponents + " opponent row(s) typed satellite, "
          + nbHeroTickets + " hero / " + nbOpponentTickets + " opponent ticket(s) set, "
          + nbOtherAccounts + " other account gain(s), " + nbSkipped + " tournament(s) left alone");
        // The update is recorded only after every statement succeeds. After an exception it is not
        // recorded and runs again on the next start.
        SelnolinApplication.getParametersService().addUpdate(methodName, true);
      }
      catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      }
      finally {
        DbUtils.closeQuietly(res);
        DbUtils.closeQuietly(pstmt);
        DbUtils.closeQuietly(conn);
      }
    }
  }

  /** v2-1552 : tournament models with malformed filters. */
  private void checkTournamentFilterModelsV2_1552() {
    final String methodName = "checkTournamentFilterModelsV2_1552";
    if (!SelnolinApplication.getParametersService().updateExists(methodName)) {
      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1552]");
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet res = null;
      try {
        conn = getConnection(methodName);
        // All fixes are collected first, so the updates run only after the SELECT result set is
        // closed.
        final List<String[]> fixes = new ArrayList<String[]>();
        pstmt = conn.prepareStatement("SELECT ID, FILTERS, NAME FROM FILTERS WHERE TAB=2 AND MODULE=1");
        res = pstmt.executeQuery();
        while (res.next()) {
          final String fixed = fixTournamentFilterModelV2_1552(res.getString(3), res.getString(2));
          if (fixed != null) {
            // Array layout is [0]=ID, [1]=original filters, [2]=fixed filters, [3]=model name. The
            // original is kept for the WHERE check below.
            fixes.add(new String[] { res.getString(1), res.getString(2), fixed, res.getString(3) });
          }
        }
        res.close();
        pstmt.close();
        int nbFixed = 0;
        for (String[] fix : fixes) {
          // Check the value to make sure nothing has been edited in the meantime.
          pstmt = conn.prepareStatement("UPDATE FILTERS SET FILTERS=? WHERE ID=? AND FILTERS=?");
          pstmt.setString(1, fix[2]);
          pstmt.setInt(2, Integer.parseInt(fix[0]));
          pstmt.setString(3, fix[1]);
          nbFixed += pstmt.executeUpdate();
          pstmt.close();
          SelnolinUtils.error("TOURNAMENT FILTER MODELS v2-1552 : filter " + fix[0] + " '" + fix[3] + "' "
            + fix[1].trim().replace('\n', ' ') + " -> " + fix[2].trim().replace('\n', ' '));
        }
        SelnolinUtils.error("TOURNAMENT FILTER MODELS v2-1552 : " + nbFixed + " filter(s) fixed");
        SelnolinApplication.getParametersService().addUpdate(methodName, true);
      }
      catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      }
      finally {
        DbUtils.closeQuietly(res);
        DbUtils.closeQuietly(pstmt);
        DbUtils.closeQuietly(conn);
      }
    }
  }

  /** Recognized model names. */
  private static final List<String> SATELLITES_MODEL_NAMES = Arrays.asList("Satellites", "Satélites");
  private static final List<String> TURBO_MODEL_NAMES = Arrays.asList("Structure Turbo", "Turbo structure", "Estructura Turbo", "Struttura Turbo" , "Estrutura Turbo");
  private static final List<String> SUPER_TURBO_MODEL_NAMES = Arrays.asList("Structure Super Turbo", "Super Turbo structure", "Estructura Super Turbo", "Struttura Super Turbo", "Estrutura Super Turbo");

  /**
   * Fixes a malformed tournament model, null if nothing to do.
   * <p>
   * • Satellites model with specialties=5,6,7,8                  -> + sat re-entry specialty
   * • Turbo model with specialties=5,6,7,8 and no structures     -> turbo structure only
   * • Super Turbo model with the turbo structure                 -> super turbo structure
   */
  static String fixTournamentFilterModelV2_1552(String name, String filters) {
    // A null name or filter string means nothing to fix.
    if (name == null || filters == null) {
      return null;
    }
    final FilterNode node = new FilterNode(2, 1, name, filters);
    final Properties props = node.getFilters();
    final String specialties = props.getProperty("specialties");
    final String structures = props.getProperty("structures");
    final String turbo = "" + GameStructure.TURBO;
    // Names and the specialty list must match exactly. "5,6,7,8" in another order or with spaces
    // is not fixed.
    if (SATELLITES_MODEL_NAMES.contains(name)
        && "5,6,7,8".equals(specialties)) {
      // Adds the satellite re-entry specialty.
      node.setFilter("specialties", specialties + "," + GameSpecialty.SAT_REENTRY_TYPE.getId());
    }
    else if (TURBO_MODEL_NAMES.contains(name)
        && "5,6,7,8".equals(specialties)
        && structures == null) {
      // Turbo is a structure, not a specialty.
      node.removeFilter("specialties");
      node.setFilter("structures", turbo);
    }
    else if (SUPER_TURBO_MODEL_NAMES.contains(name)
        && turbo.equals(structures)) {
      node.setFilter("structures", "" + GameStructure.SUPERTURBO);
    }
    else {
      return null;
    }
    return node.getFilterString();
  }

  /**
   * iPoker re-entries (v2-1527) : the entries of each tournament are recounted
   * from its distinct files in FILE_PATHS, except tournaments modified by the user.
   */
  private void checkIPokerReentriesV2_1527() {
    final String methodName = "checkIPokerReentriesV2_1527";
    if (!SelnolinApplication.getParametersService().updateExists(methodName)) {
      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1527]");
      SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
      Connection conn = null;
      PreparedStatement pstmtUpdate = null;
      try {
        conn = getConnection(methodName);
        // Files are counted by name only, the part after the last '/'. The same file under two
        // folders counts as one entry.
        final String entries = "(SELECT COUNT(DISTINCT SUBSTRING_INDEX(f.FILEPATH, '/', -1)) FROM FILE_PATHS f "
          + "WHERE f.SITE_ID_T=" + RoomVariables.RoomType.IGAMING.getId() + " AND f.SESSION_TYPE=" + 1 + " AND f.TID=t.TID)";
        // MySQL applies single-table SET assignments left to right, using values already changed.
        // AMOUNT_GLOBAL and AMOUNT_NET must stay before NBREBUYS so they read its old value. With
        // BUYIN=10, REBUY=0, NBREBUYS=0 and 3 files: AMOUNT_GLOBAL=10+(0+3-1)*10=30 and
        // NBREBUYS=2.
        pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 t "
          + "SET t.AMOUNT_GLOBAL=t.BUYIN + (t.NBREBUYS + " + entries + " - 1) * IF(t.REBUY > 0, t.REBUY, t.BUYIN), "
          + "t.AMOUNT_NET=t.AMOUNT_WON - (t.BUYIN + (t.NBREBUYS + " + entries + " - 1) * IF(t.REBUY > 0, t.REBUY, t.BUYIN)), "
          + "t.NBREBUYS=t.NBREBUYS + " + entries + " - 1 "
          + "WHERE t.SITE_ID_T=" + RoomVariables.RoomType.IGAMING.getId() + " AND " + entries + " > 1 "
          + "AND t.TID NOT IN (SELECT TOURNAMENT_ID FROM MODIFS_USER WHERE SID=" + RoomVariables.RoomType.IGAMING.getId() + ")");
        final int nbHero = pstmtUpdate.executeUpdate();
        pstmtUpdate.close();
        SelnolinUtils.error("IPOKER RE-ENTRIES v2-1527 : " + nbHero + " tournament(s) re-counted from their files");
        SelnolinApplication.getParametersService().addUpdate(methodName, true);
      }
      catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      }
      finally {
        // pstmtUpdate and conn stay null if getConnection fails. The empty catches absorb that.
        try {pstmtUpdate.close();} catch (Exception e) {}
        try {conn.close();} catch (Exception e) {}
      }
    }
  }
      
      /** One hour, in milliseconds. */
      private static final long DURATION_BETWEEN_GAME_SESSIONS = 60 * 60 * 1000;
      
}
