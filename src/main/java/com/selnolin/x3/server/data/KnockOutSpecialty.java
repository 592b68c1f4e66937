/*
 * Finds tournaments of the SID room that are stored as freeze-out or satellite freeze-out, have
 * rows in tournaments_ko and have no MODIFS_USER row, then rewrites their tournaments_v2_h1 (hero)
 * and tournaments_v2_o1 (opponent) rows to the matching knock-out specialty with per-pseudo bounty
 * sums. Games are read in batches of BY_BATCH ordered by ID_T. After each batch the last ID_T is
 * saved under KEY_CURSOR, so an interrupted run resumes after it. The cursor is deleted only when
 * a batch comes back empty.
 */
package com.selnolin.x3.server.data;

import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.dbutils.DbUtils;

public class KnockOutSpecialty
{  // PartyGaming freeze-out games that have knock-out bounties are converted back into knock-out, with their bounties
  public static final String KEY = "checkKnockOutSpecialtyV2_1127";
  public static final String KEY_CURSOR = KEY + "_cursor";
  private static final int BY_BATCH = 50;
  private static final int SID = RoomVariables.RoomType.PARTYGAMING.getId();
  /**
   * The inner join keeps only TIDs that have bounty rows, and the LEFT JOIN with IS NULL drops any
   * tournament that has a MODIFS_USER row for the room. ID_T > ? with ORDER BY and LIMIT pages by
   * key, so each query starts right after the cursor.
   */
  static final String SQL_GAMES = "SELECT DISTINCT t.ID_T, t.TID"
      + " FROM tournaments_v2_h1 AS t"
      + " JOIN (SELECT DISTINCT TID FROM tournaments_ko WHERE SID=" + SID + ") AS k ON k.TID = t.TID"
      + " LEFT JOIN (SELECT DISTINCT TOURNAMENT_ID FROM MODIFS_USER WHERE SID=" + SID + ") AS m ON m.TOURNAMENT_ID = t.TID"
      + " WHERE t.SITE_ID_T=" + SID
      + " AND t.SPECIAL_TYPE IN (" + FilterVariables.GameSpecialty.FREEZEOUT_TYPE + "," + FilterVariables.GameSpecialty.SAT_FREEZEOUT_TYPE + ")"
      + " AND m.TOURNAMENT_ID IS NULL"
      + " AND t.ID_T > ? ORDER BY t.ID_T LIMIT " + BY_BATCH;

  public static int[] run(Connection conn) throws Exception
  {
    long cursor = 0;
    try
    {
      // If reading or parsing the stored cursor fails, the run starts over from ID_T 0.
      cursor = Long.parseLong(DataUpdater.readUpdateValue(conn, KEY_CURSOR));
    }
    catch (Exception e)
    {
      cursor = 0;
    }

    int[] changed = new int[3]; // games, h1 rows, o1 rows
    for (;;)
    {
      List<long[]> games = new ArrayList<>();
      // The batch is copied into a list and the statement closed before any update runs on the
      // same connection.
      PreparedStatement pstmt = conn.prepareStatement(SQL_GAMES);
      ResultSet res = null;
      try
      {
        pstmt.setLong(1, cursor);

        res = pstmt.executeQuery();

        while (res.next())
        {
          games.add(new long[] { res.getLong(1), res.getLong(2) }); // ID_T, TID
        }
      }
      finally
      {
        DbUtils.closeQuietly(res);
        DbUtils.closeQuietly(pstmt);
      }

      // An empty batch means no matching game is left past the cursor, and it is the only exit
      // from the loop.
      if (games.isEmpty())
      {
        break;
      }

      for (long[] game : games)
      {
        Map<String, Float> bounties = bounties(conn, game[1]); // bounties by pseudo for the game's TID

        changed[1] += update(conn, "tournaments_v2_h1", game[0], bounties);
        changed[2] += update(conn, "tournaments_v2_o1", game[0], bounties);
        // A game is counted even when neither table had a row to rewrite.
        changed[0]++;
      }

      cursor = games.get(games.size() - 1)[0]; // resume after the last game of the batch
      DataUpdater.writeUpdateValue(conn, KEY_CURSOR, "" + cursor);
    }

    // The cursor is removed only after a normal finish, so an exception leaves it in place for the
    // next run.
    DataUpdater.deleteUpdateValue(conn, KEY_CURSOR);
    SelnolinUtils.error("KNOCK-OUT SPECIALTY v2-1127 : " + changed[0] + " PartyGaming game(s) back to knock-out, " + changed[1] + " hero and " + changed[2] + " opponent row(s) rewritten");

    return changed;
  }

  private static Map<String, Float> bounties(Connection conn, long tid) throws Exception
  {
    // Keys compare without case, so a players pseudo "Bob" finds a tournaments_ko sum grouped as
    // "bob". If GROUP BY returns both "Bob" and "bob", the later put replaces the earlier sum.
    Map<String, Float> bounties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    PreparedStatement pstmt = conn.prepareStatement("SELECT PSEUDO, SUM(AMOUNT) FROM tournaments_ko WHERE SID=? AND TID=? GROUP BY PSEUDO");
    ResultSet res = null;

    try
    {
      pstmt.setInt(1, SID);
      pstmt.setLong(2, tid);

      res = pstmt.executeQuery();

      while (res.next())
      {
        bounties.put(res.getString(1), res.getFloat(2));
      }
    }
    finally
    {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
    }

    return bounties;
  }

  /**
   * Maps FREEZEOUT to KNOCKOUT and SAT_FREEZEOUT to SAT_KNOCKOUT, and leaves other specialties as
   * they are. It takes the bounty sum when the player's pseudo has one and otherwise keeps the
   * stored bounty. It batches updates only for rows where something differs and returns how many
   * rows were queued, not what executeBatch reports.
   */
  private static int update(Connection conn, String table, long gameId, Map<String, Float> bounties) throws Exception
  {
    List<Object[]> rows = new ArrayList<>(); // PLAYER_ID_T, SPECIAL_TYPE, BOUNTY
    // The LEFT JOIN keeps rows whose player is missing from players. Their pseudo is null, so they
    // keep their stored bounty.
    PreparedStatement pstmt = conn.prepareStatement("SELECT t.PLAYER_ID_T, p.PSEUDO, t.SPECIAL_TYPE, t.BOUNTY" +
                                                    " FROM " + table + " AS t"
                                                    + " LEFT JOIN players AS p ON p.ID = t.PLAYER_ID_T"
                                                    + " WHERE t.ID_T=?");
    ResultSet res = null;

    try
    {
      pstmt.setLong(1, gameId);
      res = pstmt.executeQuery();

      while (res.next())
      {
        int specialty = res.getInt(3);

        if (specialty == FilterVariables.GameSpecialty.FREEZEOUT_TYPE.getId())
        {
          specialty = FilterVariables.GameSpecialty.KNOCKOUT_TYPE.getId();
        }
        else if (specialty == FilterVariables.GameSpecialty.SAT_FREEZEOUT_TYPE.getId())
        {
          specialty = FilterVariables.GameSpecialty.SAT_KNOCKOUT_TYPE.getId();
        }

        float bounty = res.getFloat(4);
        String pseudo = res.getString(2);

        if (pseudo != null && bounties.containsKey(pseudo))
        {
          bounty = bounties.get(pseudo);
        }

        // Float differences under half a cent count as equal. A stored 3.75 against a sum of 3.75
        // is skipped unless the specialty changed, while a stored 0 against 3.75 is rewritten.
        if (specialty != res.getInt(3) || Math.abs(bounty - res.getFloat(4)) >= 0.005f)
        {
          rows.add(new Object[] { res.getLong(1), specialty, bounty });
        }
      }
    }
    finally
    {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
    }

    if (rows.isEmpty())
    {
      return 0;
    }

    // Each row is addressed by game and player, so only the rows selected above are touched.
    pstmt = conn.prepareStatement("UPDATE " + table + " SET SPECIAL_TYPE=?, BOUNTY=? WHERE ID_T=? AND PLAYER_ID_T=?");

    try
    {
      for (Object[] row : rows)
      {
        pstmt.setInt(1, (Integer) row[1]);
        pstmt.setFloat(2, (Float) row[2]);
        pstmt.setLong(3, gameId);
        pstmt.setLong(4, (Long) row[0]);

        pstmt.addBatch();
      }

      pstmt.executeBatch();
    }
    finally
    {
      DbUtils.closeQuietly(pstmt);
    }

    return rows.size();
  }
}
