package com.selnolin.x3.server.data;

import com.selnolin.x3.server.common.LimitsConfiguration;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.betclic.BetclicImport;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.dbutils.DbUtils;

/**
 * Gives the Betclic Spin & Rush games recorded with a buy-in of 0
 * the buy-in written in their name.
 */
public class SpinRushBuyIn
{
    /**
     * The key the update is recorded under.
     */
    public static final String KEY = "checkSpinRushBuyInV2_1610";

    /**
     * How many games at a time the change is written,
     * to bound the length of the statements.
     */
    private static final int BY_BATCH = 500;

    /**
     * Betclic's room id, concatenated into both lookups and used to match the user edits.
     */
    private static final int SID = RoomVariables.RoomType.BETCLIC.getId();

    /**
     * Returns at [0] the number of games whose buy-in was given back,
     * then the number of rows changed in each of the four tables.
     * @param dbConnection The connection to use
     * @param limits The limits used to find the limit details of a buy-in
     * @return The changes made
     * @throws Exception if an error occurred
     */
    public static int[] run(Connection dbConnection, LimitsConfiguration limits) throws Exception
    {
        // the Betclic Spin & Rush games recorded as jackpot games with a buy-in of 0
        List<Long> ids = new ArrayList<>();
        // ids, tournamentIds and names are parallel: index i of each comes from the same
        // tournaments_v2_h1 row.
        List<Long> tournamentIds = new ArrayList<>();
        List<String> names = new ArrayList<>();
        PreparedStatement pstmt = dbConnection.prepareStatement(
            "SELECT ID_T, TID, NAME FROM tournaments_v2_h1 WHERE SITE_ID_T=" + SID
                + " AND NAME LIKE 'Spin & Rush%' AND BUYIN=0 AND SPECIAL_TYPE=" + FilterVariables.GameSpecialty.JACKPOT_TYPE.getId());
        ResultSet res = null;
        try
        {
            res = pstmt.executeQuery();
            while (res.next())
            {
                ids.add(res.getLong(1));
                tournamentIds.add(res.getLong(2));
                names.add(res.getString(3));
            }
        }
        finally
        {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
        }

        // [0]= games, [1]= hero rows, [2]= opponent rows, [3]= hero hands rows, [4]= opponent hands rows
        int[] changed = new int[5];

        // Nothing to fix: all counts stay 0 and the edits lookup is not run.
        if (ids.isEmpty())
        {
            return changed;
        }

        // the games edited by the user are left alone
        Set<Long> editedTournaments = new HashSet<>();
        // A row with a NULL MODIFIED_FIELDS counts as edited, as does one with any bit of 5 set.
        pstmt = dbConnection.prepareStatement("SELECT TOURNAMENT_ID FROM MODIFS_USER WHERE SID=" + SID
            + " AND (MODIFIED_FIELDS IS NULL OR MODIFIED_FIELDS & " + 5 + " <> 0)");
        try
        {
            res = pstmt.executeQuery();
            while (res.next())
            {
                editedTournaments.add(res.getLong(1));
            }
        }
        finally
        {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
        }

        // the games with the same buy-in are changed together
        Map<Float, List<Long>> byBuyIn = new TreeMap<>();
        // Counted only for the log: games with no positive buy-in from their name, and games
        // edited by the user.
        int skipped = 0;

        for (int i=0; i<ids.size(); ++i)
        {
            float buyIn = BetclicImport.getSpinRushBuyIn(names.get(i));

            if (buyIn <= 0 || editedTournaments.contains(tournamentIds.get(i)))
            {
                ++skipped;
                continue;
            }

            List<Long> tournamentsForBuyIn = byBuyIn.get(buyIn);
            if (tournamentsForBuyIn == null)
            {
                tournamentsForBuyIn = new ArrayList<>();
                byBuyIn.put(buyIn, tournamentsForBuyIn);
            }
            // Keeps each ID_T once, so changed[0] counts each game once.
            if (!tournamentsForBuyIn.contains(ids.get(i)))
            {
                tournamentsForBuyIn.add(ids.get(i));
            }
        }


        for (Map.Entry<Float, List<Long>> entry : byBuyIn.entrySet())
        {
            float buyIn = entry.getKey();
            List<Long> idsForBuyIn = entry.getValue();

            // Batches of at most BY_BATCH IDs; for 1200 games, 0-499, 500-999, then 1000-1199.
            for (int from=0; from<idsForBuyIn.size(); from+=BY_BATCH)
            {
                StringBuilder inIds = new StringBuilder();
                for (Long id : idsForBuyIn.subList(from, Math.min(from+BY_BATCH, idsForBuyIn.size())))
                {
                    inIds.append(inIds.length() > 0 ? "," : "").append(id);
                }

                int limitDetails = limits.getLimitDetails(buyIn);
                // tournaments_v2_h1 is written last because the games are selected from it by
                // BUYIN=0. A failure before it leaves the batch to be found again on the next run.
                changed[4] += setHandsLimit(dbConnection, "hands_summaries_v2_o1", inIds, limitDetails);
                changed[3] += setHandsLimit(dbConnection, "hands_summaries_v2_h1", inIds, limitDetails);
                changed[2] += setBuyIn(dbConnection, "tournaments_v2_o1", inIds, buyIn, limitDetails);
                changed[1] += setBuyIn(dbConnection, "tournaments_v2_h1", inIds, buyIn, limitDetails);
            }

            // Counts the games grouped, not rows changed: a game no longer at BUYIN=0 still counts
            // here but not in changed[1].
            changed[0] += idsForBuyIn.size();
        }

        if (changed[0] > 0)
        {
            SelnolinUtils.error("SPIN & RUSH BUY-IN v2-1610 : " + changed[0] + " Betclic game(s) given the buy-in of their name"
                + ", " + changed[1] + " hero / " + changed[2] + " opponent row(s), " + changed[3] + " hero / " + changed[4]
                + " opponent hand row(s), " + skipped + " game(s) left alone");
        }

        return changed;
    }

    /**
     * Sets the limit details of the hands of the given tournaments in the hands_summaries table it names.
     * @throws Exception if an error occurred
     */
    private static int setHandsLimit(Connection dbConnection, String table, StringBuilder inIds, int limitDetails) throws Exception
    {
        // Only the table names of this class and numeric IDs are concatenated into the statement.
        PreparedStatement pstmt = dbConnection.prepareStatement("UPDATE " + table
            + " SET LIMIT_DETAILS=? WHERE TOURNAMENT_ID IN (" + inIds + ")");
        try
        {
            pstmt.setInt(1, limitDetails);
            return pstmt.executeUpdate();
        }
        finally
        {
            DbUtils.closeQuietly(pstmt);
        }
    }

    /**
     * Sets the buy-in, rake, amount, rebuy and limit details of the given games
     * still at buy-in 0 in the tournaments table it names.
     * @param table the table name, can be one of the v2 tables
     * @param inIds the list of IDs to change
     * @param buyIn the buy-in of the games to change
     * @return the number of rows changed
     * @throws Exception if an error occurred
     */
    private static int setBuyIn(Connection dbConnection, String table, StringBuilder inIds,  float buyIn, int limitDetails) throws Exception
    {
        // A REBUY above 0 is kept, otherwise the buy-in is used. With buy-in 5, NBREBUYS 2 and
        // REBUY 0, AMOUNT_GLOBAL becomes 5+2*5=15 and REBUY 5. BUYIN=0 keeps a game already given
        // its buy-in from being written again.
        PreparedStatement pstmt = dbConnection.prepareStatement("UPDATE " + table
            + " SET BUYIN=?, SESSION_RAKE=?, AMOUNT_GLOBAL=?+NBREBUYS*IF(REBUY>0,REBUY,?), REBUY=IF(REBUY>0,REBUY,?), LIMIT_DETAILS_T=? WHERE ID_T IN (" + inIds
            + ") AND BUYIN=0");
        try
        {
            // The order of the set calls must follow the placeholders: BUYIN, SESSION_RAKE,
            // AMOUNT_GLOBAL, the two rebuy fallbacks, then LIMIT_DETAILS_T.
            int k=0;
            pstmt.setFloat(++k, buyIn);
            pstmt.setFloat(++k, BetclicImport.getSpinRake(buyIn));
            pstmt.setFloat(++k, buyIn);
            pstmt.setFloat(++k, buyIn);
            pstmt.setFloat(++k, buyIn);
            pstmt.setInt(++k, limitDetails);

            return pstmt.executeUpdate();
        }
        finally
        {
            DbUtils.closeQuietly(pstmt);
        }
    }
}
