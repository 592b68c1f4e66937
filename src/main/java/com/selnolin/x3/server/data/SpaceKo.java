/*
 * Reads tournament hand logs into one stored row per hand: the hero's token, the tokens of the
 * seats he eliminated, and whether another seat also collected. It then rebuilds, per game and
 * player, the draws that explain each token gain and stores the totals in game_space_ko.
 * fillFromLogs parses logs through read and writes hand_spaceko rows; update reads those rows back
 * in playing order, may retype a game through startsAsSpaceKo, and aggregates through compute,
 * decompose and grid. fillFromLogs must run before update for the same games, because update only
 * sees stored rows. runFull, runCatchUp and runRoadTo drive both in slices of BY_BATCH ids, and
 * the first two keep their position in update values under KEY_CURSOR and KEY_CATCH_UP.
 */
package com.selnolin.x3.server.data;

import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.DbUtils;

/**
 * Holds no instance state: every method is static and works only through the given Connection, so
 * everything kept between runs lives in the database tables and update values.
 */
public class SpaceKo
{
    public static final String KEY = "checkSpaceKoV2_1598";
    /**
     * Holds the last ID_T that runFull fully processed; a missing or unparsable value means
     * starting over, and runFull deletes it once every candidate is done.
     */
    public static final String KEY_CURSOR      = KEY + "_cursor";
    /**
     * Written by runFull on a fresh start and advanced by runCatchUp to the highest HAND_ID it
     * read before scanning.
     */
    public static final String KEY_CATCH_UP    = KEY + "_catchup_cursor";   //highest HAND_ID already looked at by the catch-up
    public static final String KEY_ROAD_TO     = "checkSpaceKoRoadToV2_1598";

    /**
     * One row per hand, keyed by HAND_ID_K alone; VICTIMS_K holds the text built by
     * HandRow.victimsText, which is empty when the hero eliminated nobody.
     */
    public static final String SQL_CREATE_HANDS = "CREATE TABLE IF NOT EXISTS hand_spaceko " +
            "(HAND_ID_K bigint(20) NOT NULL, HAND_NUM_K bigint(20) NOT NULL, " +
            "TOKEN_K float NOT NULL, VICTIMS_K varchar(255) NOT NULL, SHARED_K tinyint(1) NOT NULL, " +
            "PRIMARY KEY (HAND_ID_K)) ENGINE=MyISAM";
    /**
     * Placeholder order matches bind: hand id, hand number, token, victims text, shared flag;
     * fillFromLogs prepares the same statement text inline.
     */
    public static final String SQL_REPLACE_HAND = "REPLACE INTO hand_spaceko (HAND_ID_K, HAND_NUM_K, TOKEN_K, VICTIMS_K, SHARED_K) VALUES (?,?,?,?,?)";

    /**
     * One row per game and player; the smallint columns receive stats[0..8] of compute rounded to
     * int and the four float columns receive stats[9..12], in the same order.
     */
    public static final String SQL_CREATE_GAMES = "CREATE TABLE IF NOT EXISTS game_space_ko " +
            "(ID_S bigint(20) NOT NULL, PLAYER_ID_S int(11) NOT NULL, TID_S bigint(20) NOT NULL, " +
            "DRAWS_S smallint NOT NULL, X04_S smallint NOT NULL, X1_S smallint NOT NULL, X2_S smallint NOT NULL, " +
            "X3_S smallint NOT NULL, X10_S smallint NOT NULL, X100_S smallint NOT NULL, " +
            "LEGEND_S smallint NOT NULL, UNKNOWN_S smallint NOT NULL, " +
            "MULT_SUM_S float NOT NULL, BEST_S float NOT NULL, WON_S float NOT NULL, EXP_S float NOT NULL, " +
            "PRIMARY KEY (ID_S, PLAYER_ID_S)) ENGINE=MyISAM";

    //games started before this date are never retyped as Space KO
    static final String SPACE_KO_OPENING = "2024-12-01";

    //games are handled by batches of this many ids
    private static final int BY_BATCH = 100;
    /**
     * Used both to join and to split victims' tokens; it is not a regex metacharacter, so
     * String.split takes it literally.
     */
    private static final String VICTIMS_SEPARATOR = ";";
    /**
     * Pattern.quote makes the whole separator match as a literal character sequence instead of as
     * a regular expression.
     */
    private static final Pattern LOG_SEPARATOR = Pattern.compile(Pattern.quote(":_/#"));

    // ==============================================================================================================
    // a stored hand : the hero's token, the tokens of the players he eliminated, and whether a pot was shared
    // ==============================================================================================================

    public static class HandRow
    {
        /**
         * Hero's token for the hand, taken from the last field of his join line.
         */
        public final float token;
        /**
         * Tokens of the eliminated seats, in the iteration order of read's map; empty when the
         * hero collected nothing or nobody busted.
         */
        public final float[] victims;
        /**
         * True as soon as any seat other than the hero collected chips in the hand.
         */
        public final boolean shared;
        HandRow(float token, float[] victims, boolean shared) { this.token = token; this.victims = victims; this.shared = shared; }

        /**
         * Uses Float.toString for each value, so HandRow.of parses the text back to the same
         * floats; an empty array gives an empty string.
         */
        String victimsText()
        {
            StringBuilder text = new StringBuilder();
            for (float victim : victims)
                text.append(text.length() == 0 ? "" : VICTIMS_SEPARATOR).append(victim);
            return text.toString();
        }

        /**
         * The empty check matters because splitting an empty string yields one empty part, which
         * Float.parseFloat would reject; any other malformed part throws NumberFormatException to
         * the caller.
         */
        static HandRow of(float token, String victims, boolean shared)
        {
            if (victims == null || victims.isEmpty())
                return new HandRow(token, new float[0], shared);
            String[] parts = victims.split(VICTIMS_SEPARATOR);
            float[] values = new float[parts.length];
            for (int i = 0; i < parts.length; i++)
                values[i] = Float.parseFloat(parts[i]);
            return new HandRow(token, values, shared);
        }
    }

    // ==============================================================================================================
    // reading a hand log
    // ==============================================================================================================

    public static HandRow read(String log)
    {
        // Replays one hand log into per-seat maps; returns null when the log is absent or the hero
        // has no seat with a positive token, and otherwise always returns a row, even one with no
        // victims.
        if (log == null)
            return null;
        // All maps are keyed by seat: chips keeps the starting stack, left the stack after
        // replaying actions, collected the total of COLLECT amounts.
        Map<Integer, String> pseudos = new HashMap<>();
        Map<Integer, Float> chips = new HashMap<>();
        Map<Integer, Float> tokens = new HashMap<>();
        Map<Integer, Float> left = new HashMap<>();
        Map<Integer, Float> collected = new HashMap<>();
        String hero = null;
        //carriage returns are stripped before splitting, so they never stick to the last field
        for (String line : log.split("\n"))
        {
            // Limit -1 keeps trailing empty fields, so on a join line fields.length - 1 is always
            // the last field even when blank; a blank token then fails to parse and only the token
            // is lost, because the pseudo and stacks were already put.
            String[] fields = LOG_SEPARATOR.split(line.replace("\r", ""), -1);
            // Blank or separator-free lines carry no record and are skipped.
            if (fields.length < 2)
                continue;
            try
            {
                if (fields[0].equals("J") && fields.length >= 6)  //join line : J : seat : pseudo : chips : ... : tokens
                {
                    int seat = Integer.parseInt(fields[1]);
                    pseudos.put(seat, fields[2]);
                    chips.put(seat, Float.parseFloat(fields[3]));
                    // left starts equal to the starting chips and is moved by every action below,
                    // so a seat that lost everything ends at zero.
                    left.put(seat, Float.parseFloat(fields[3]));
                    tokens.put(seat, Float.parseFloat(fields[fields.length - 1]));
                }
                else if (fields[0].equals("D"))  //hero line : D : pseudo
                    hero = fields[1];
                else if (fields[0].equals("A") && fields.length >= 4)  //action line : A : type : seat : value
                {
                    int kind = Integer.parseInt(fields[1]);
                    int seat = Integer.parseInt(fields[2]);
                    // An empty amount counts as zero rather than dropping the action.
                    float amount = fields[3].isEmpty() ? 0f : Float.parseFloat(fields[3]);
                    Float stack = left.get(seat);
                    // Actions for a seat with no join line are ignored; continue moves on to the
                    // next log line.
                    if (stack == null)
                        continue;
                    // Posts, calls, bets and raises take chips off the stack, an uncalled bet
                    // gives them back, and any other action type leaves it unchanged. Example:
                    // stack 1500, posts 100, raises 1400, ends at 0.
                    if (kind == StatisticVariables.HandEventType.POSTS_ANTE.getId()
                            || kind == StatisticVariables.HandEventType.POSTS_SB.getId()
                            || kind == StatisticVariables.HandEventType.POSTS_BB.getId()
                            || kind == StatisticVariables.HandEventType.POSTS_DEAD_BB.getId()
                            || kind == StatisticVariables.HandEventType.CALL.getId()
                            || kind == StatisticVariables.HandEventType.BET.getId()
                            || kind == StatisticVariables.HandEventType.RAISE.getId())
                        left.put(seat, stack - amount);
                    else if (kind == StatisticVariables.HandEventType.UNCALLED_BET.getId())
                        left.put(seat, stack + amount);
                    else if (kind == StatisticVariables.HandEventType.COLLECT.getId())
                    {
                        // A collect both restores the stack and adds to collected, which later
                        // decides whether the hero won chips and whether the pot was shared.
                        left.put(seat, stack + amount);
                        Float before = collected.get(seat);
                        collected.put(seat, (before == null ? 0f : before) + amount);
                    }
                }
            }
            catch (NumberFormatException e) { /* malformed line skipped */ }
        }
        //the hero must be seated and hold a positive token
        Integer heroSeat = null;
        // Matches the pseudo of the D line against seated pseudos; with no D line hero stays null,
        // equals never matches, and the method returns null.
        for (Map.Entry<Integer, String> e : pseudos.entrySet())
            if (e.getValue().equals(hero)) heroSeat = e.getKey();
        // heroSeat comes from pseudos, but tokens lacks a seat whose token field did not parse, so
        // the get here may be null.
        if (heroSeat == null || tokens.get(heroSeat) == null || tokens.get(heroSeat) <= 0)
            return null;
        // Every victim depends on this flag: in a hand where the hero collected nothing, the row
        // comes back with no victims.
        boolean heroCollected = collected.containsKey(heroSeat) && collected.get(heroSeat) > 0;
        boolean shared = false;
        List<Float> victims = new ArrayList<>();
        // Example: seat 3 starts with 1200 chips and a token of 5, calls all in and ends at 0
        // while the hero collects, so 5 is added to victims. The 0.001 tolerance absorbs float
        // error left by subtracting several amounts.
        for (Map.Entry<Integer, Float> e : left.entrySet())
        {
            int seat = e.getKey();
            if (seat == heroSeat) continue;
            // seat is an int and heroSeat an Integer, so the test above compares values. shared
            // turns true whenever another seat collected anything, whether or not the hero did.
            if (collected.containsKey(seat) && collected.get(seat) > 0) shared = true;
            //a seat that had chips, ended at zero and held a token, in a hand the hero collected, is a victim
            if (heroCollected && chips.get(seat) > 0 && e.getValue() <= 0.001f && tokens.get(seat) != null && tokens.get(seat) > 0)
                victims.add(tokens.get(seat));
        }
        // Copies the list into a float array, keeping the order in which victims were found.
        float[] values = new float[victims.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = victims.get(i);
        return new HandRow(tokens.get(heroSeat), values, shared);
    }

    // ==============================================================================================================
    // the multiplier grids
    // ==============================================================================================================

    static final float[] GRID = {0.4f, 1f, 2f, 3f, 10f, 100f};

    //tokens at or above each floor draw on the matching shorter grid
    static final float[] LEGEND_FLOORS  = {10000, 100000, 333333, 500000};
    /**
     * Each legend grid pairs by index with LEGEND_FLOORS; the floors must stay ascending for grid
     * to pick the highest one that applies.
     */
    static final float[][] LEGEND_GRIDS = {{0.5f, 1f, 2f, 3f, 10f}, {0.6f, 1f, 2f, 3f}, {0.7f, 1f, 2f}, {0.8f, 1f, 1.5f}};

    /**
     * Scans floors from the highest down, so the largest floor not above the token wins: 400000
     * takes {0.7, 1, 2}, 100000 takes {0.6, 1, 2, 3}, 9999 takes GRID. It returns the constant
     * arrays themselves, which lets callers compare by identity with GRID.
     */
    static float[] grid(float token)
    {
        for (int i = LEGEND_FLOORS.length - 1; i >= 0; i--)
            if (token >= LEGEND_FLOORS[i]) return LEGEND_GRIDS[i];
        return GRID;
    }

    // ==============================================================================================================
    // a Space KO starts with a token at 50% or 40% of the buy-in
    // ==============================================================================================================

    static boolean startsAsSpaceKo(List<HandRow> rows, float buyIn)
    {
        // Only the smallest stored token counts; null rows, meaning hands without a stored row,
        // are ignored.
        float smallest = Float.MAX_VALUE;
        for (HandRow row : rows)
            if (row != null && row.token < smallest) smallest = row.token;
        // No stored token, or a buy-in that is zero or negative, means the game cannot qualify.
        if (buyIn <= 0 || smallest == Float.MAX_VALUE)
            return false;
        float ratio = smallest / buyIn;
        // Accepted ratios are 0.475 to 0.525 and 0.385 to 0.415. With a buy-in of 10, a smallest
        // token of 5 or 4 qualifies, while 4.6 (ratio 0.46) does not.
        return Math.abs(ratio - 0.5f) < 0.025f || Math.abs(ratio - 0.4f) < 0.015f;
    }

    // ==============================================================================================================
    // the decomposition of a token gain into draws
    // ==============================================================================================================

    //can the gain be built by draws on these victims' tokens only ? the answer is kept only when every
    //possible building gives the same set of multipliers
    static List<float[]> decompose(float[] victims, boolean shared, double growth, double slack)
    {
        // The victim limit bounds the search: 6 multipliers each gives 6^3 = 216 leaves for three
        // victims; when shared, a skip plus 2 shares times 6 gives 13^2 = 169 for two.
        if (victims.length == 0 || victims.length > (shared ? 2 : 3))
            return null;  //no victim, or too many to decide
        // enumerate adds every assignment of draws whose sum fits growth; the empty list passed in
        // is a scratch buffer reused throughout the recursion.
        List<List<float[]>> solutions = new ArrayList<>();
        enumerate(victims, shared, growth, slack, 0, new ArrayList<>(), 0, solutions);
        if (solutions.isEmpty())
            return null;  //the gain cannot be built on these tokens
        // Solutions are compared only by sorted multiplier keys, so swapping multipliers between
        // victims counts as the same answer. Example, shared, one victim with token 10 (1000
        // hundredths) and growth 500: multiplier 1 at full share and 2 at half share both give
        // 500, the keys 1.0 and 2.0 differ, and null is returned.
        String first = multiset(solutions.get(0));
        for (List<float[]> solution : solutions)
            if (!multiset(solution).equals(first))
                return null;  //ambiguous
        // When every solution agrees, the first one is returned, tokens and shares included.
        return solutions.get(0);
    }

    private static void enumerate(float[] victims, boolean shared, double growth, double slack, int index, List<float[]> draws, double sum, List<List<float[]>> solutions)
    {
        // With every victim assigned, the candidate is kept when it has at least one draw and
        // growth lies between sum - 1.01 per draw - slack and sum + 0.01 + slack. Example without
        // slack: one token of 5 at multiplier 2 gives sum 500, so growth 499 or 500 is accepted,
        // 498 and 501 are not.
        if (index == victims.length)
        {
            //the gain, in hundredths, must match the drawn sum within rounding and slack
            if (!draws.isEmpty() && growth <= sum + 0.01 + slack && growth >= sum - 1.01 * draws.size() - slack)
                solutions.add(new ArrayList<>(draws));
            return;
        }
        float token = victims[index];
        // Skipping adds no draw; a candidate made only of skips is then rejected by the
        // draws.isEmpty test.
        if (shared)  //with a shared pot a victim may bring the hero nothing
            enumerate(victims, shared, growth, slack, index + 1, draws, sum, solutions);
        for (float share : (shared ? new float[]{1f, 0.5f} : new float[]{1f}))
            for (float multi : grid(token))
            {
                draws.add(new float[]{multi, token, share});
                // Each draw adds half the victim's token in hundredths times multiplier and share:
                // token 5 at multiplier 3 with full share adds 500 * 3 * 1 / 2 = 750.
                enumerate(victims, shared, growth, slack, index + 1, draws, sum + Math.round(token * 100.0) * multi * share / 2f, solutions);
                // Removing the draw after the recursive call restores the buffer for the next
                // multiplier; kept solutions are copies, so they are not affected.
                draws.remove(draws.size() - 1);
            }
    }

    /**
     * The key per draw is the multiplier's text, with L appended when the token draws on a legend
     * grid; grid returns GRID itself for ordinary tokens, so the identity test tells the two
     * apart. Sorting makes the key independent of victim order.
     */
    private static String multiset(List<float[]> draws)
    {
        List<String> keys = new ArrayList<>();
        for (float[] draw : draws)
            keys.add(draw[0] + (grid(draw[1]) == GRID ? "" : "L"));  //a legend draw is not a draw of the same name
        Collections.sort(keys);
        return keys.toString();
    }

    // ==============================================================================================================

    // 0:draws 1-6:X .4/1/2/3/10/100 7:legend 8:unknown 9:multi sum 10:best 11:won 12:exp
    static float[] compute(List<HandRow> rows)
    {
        // stats[0..8] are counts, which update later rounds to int; stats[9..12] are sums and a
        // maximum.
        float[] stats = new float[13];
        for (int i = 0; i < rows.size(); i++)
        {
            HandRow row = rows.get(i);
            if (row == null || row.victims.length == 0) continue;
            // The gain of a hand is read from the next hand's token, so a hand with victims needs
            // a stored row right after it; a gap, or being the last hand, makes it unknown.
            HandRow next = (i + 1 < rows.size()) ? rows.get(i + 1) : null;
            if (next == null)
            {
                stats[8]++;
                continue;
            }
            //the gain in hundredths
            double growth = Math.round(next.token*100.0) - Math.round(row.token*100.0);
            // Example: token 10.00 followed by 15.00 gives growth 1500 - 1000 = 500 hundredths. A
            // zero gain in a shared hand is skipped without counting, since victims may all have
            // brought nothing; a zero gain otherwise, or any loss, counts as unknown.
            if (growth <= 0)
            {
                if (growth < 0 || !row.shared)
                    stats[8]++;
                continue;
            }
            //rounding slack from the float stacks and victims
            double slack = 100.0*(Math.ulp(next.token) + Math.ulp(row.token));
            // Slack widens the window by the float resolution of both hero tokens and of each
            // victim's contribution, in hundredths; a victim token of 5 (ulp about 4.8e-7) adds
            // about 0.0024.
            for (float victim : row.victims)
                slack += 100.0*Math.ulp(victim)*100/2;
            // A gain that no draw fits, that fits in several ways, or that has too many victims
            // counts as unknown.
            List<float[]> draws = decompose(row.victims, row.shared, growth, slack);
            if (draws == null)
            {
                stats[8]++;
                continue;
            }
            for (float[] draw : draws)
            {
                float multi = draw[0];
                stats[0]++;
                // Only ordinary-grid tokens map to columns 1 to 6, by binary search over the
                // ascending GRID, which finds multi because it is one of its elements; legend-grid
                // draws go to stats[7] whatever their multiplier.
                int column = (grid(draw[1]) == GRID) ? Arrays.binarySearch(GRID, multi) : -1;
                if (column >= 0) stats[1 + column]++;
                else stats[7]++;
                stats[9] += multi;
                // stats[10] keeps the largest multiplier; stats[11] adds what each draw won and
                // stats[12] the same amount at multiplier 1. Example: token 5, multiplier 3, full
                // share adds 7.5 to won and 2.5 to exp.
                stats[10] = Math.max(stats[10], multi);
                stats[11] += (multi * draw[1] * draw[2] / 2);
                stats[12] += (draw[1] * draw[2] / 2);
            }
        }
        return stats;
    }

    /**
     * Rebuilds the game_space_ko rows of every game and player among gameIds, retyping games first
     * when they qualify, and returns in order met the ids typed Space KO after this pass; empty
     * input returns at once.
     */
    public static Set<Long> update(Connection conn, Collection<Long> gameIds) throws Exception
    {
        Set<Long> spaceKo = new LinkedHashSet<>();
        if (gameIds.isEmpty())
            return spaceKo;
        String in = join(gameIds);
        Map<String, Object[]> games = new LinkedHashMap<>();  //ID_T:PLAYER_ID_T -> { TID, SITE_ID_T, SPECIAL_TYPE, BUYIN }
        // The ids are numbers joined into the statement text; there is one result row per game and
        // player, so a game played by several players yields several entries.
        PreparedStatement pstmt = conn.prepareStatement("SELECT ID_T, PLAYER_ID_T, TID, SITE_ID_T, SPECIAL_TYPE, BUYIN FROM tournaments_v2_h1 WHERE ID_T IN (" + in + ")");
        ResultSet res = null;
        try
        {
            res = pstmt.executeQuery();
            while (res.next())
                games.put(res.getLong(1) + ":" + res.getInt(2), new Object[]{res.getLong(3), res.getInt(4), res.getInt(5), res.getFloat(6)});
        }
        finally { DbUtils.closeQuietly(res); DbUtils.closeQuietly(pstmt); }
        Map<String, List<HandRow>> hands = new HashMap<>();  //game:player -> hands in playing order, NULL for hands without a stored row
        // The LEFT JOIN keeps every summarized hand, so hands without a stored row show up as
        // nulls; ordering by start date, then hand number, is what gives compute's next-hand token
        // its meaning.
        pstmt = conn.prepareStatement("SELECT h.TOURNAMENT_ID, h.PLAYER_ID, k.TOKEN_K+0, k.VICTIMS_K, k.SHARED_K " +
                "FROM hands_summaries_v2_h1 AS h LEFT JOIN hand_spaceko AS k " +
                "ON k.HAND_ID_K = h.HAND_ID AND k.HAND_NUM_K = h.HAND_NUM " +
                "WHERE h.TOURNAMENT_ID IN (" + in + ") " +
                "ORDER BY h.TOURNAMENT_ID, h.PLAYER_ID, h.START_DATE, h.HAND_NUM");
        try
        {
            res = pstmt.executeQuery();
            while (res.next())
            {
                String key = res.getLong(1) + ":" + res.getInt(2);
                List<HandRow> list = hands.get(key);
                if (list == null) { list = new ArrayList<>(); hands.put(key, list); }
                float token = res.getFloat(3);
                // wasNull is checked right after getFloat on the token column, telling a hand with
                // no hand_spaceko row from one with a stored token.
                list.add(res.wasNull() ? null : HandRow.of(token, res.getString(4), res.getBoolean(5)));
            }
        }
        finally { DbUtils.closeQuietly(res); DbUtils.closeQuietly(pstmt); }
        PreparedStatement pstmtDelete = conn.prepareStatement("DELETE FROM game_space_ko WHERE ID_S=? AND PLAYER_ID_S=?");
        PreparedStatement pstmtReplace = conn.prepareStatement(
                "REPLACE INTO game_space_ko (ID_S, PLAYER_ID_S, TID_S, DRAWS_S, X04_S, X1_S, X2_S, X3_S, " +
                        "X10_S, X100_S, LEGEND_S, UNKNOWN_S, MULT_SUM_S, BEST_S, WON_S, EXP_S) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        try
        {
            for (Map.Entry<String, Object[]> e : games.entrySet())
            {
                String[] key = e.getKey().split(":");
                long gameId = Long.parseLong(key[0]);
                int playerId = Integer.parseInt(key[1]);
                long tid = (long) e.getValue()[0];
                int site = (int) e.getValue()[1];
                int specialty = (int) e.getValue()[2];
                List<HandRow> rows = hands.get(e.getKey());
                // hasRow is true when at least one hand of this game and player has a stored row.
                boolean hasRow = false;
                if (rows != null)
                    for (HandRow row : rows)
                        hasRow |= (row != null);
                //a Winamax game whose opening token fits a Space KO is retyped, unless a user set its type by hand
                if (hasRow
                        && site == RoomVariables.RoomType.WINAMAX.getId()
                        && specialty != FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId()
                        && canBecomeSpaceKo(specialty)
                        && startsAsSpaceKo(rows, (float) e.getValue()[3])
                        && !setByHand(conn, tid, site))
                {
                    // retype updates both tournament tables for every player row with this ID_T,
                    // and the local specialty follows so this entry gets its stats in the same
                    // pass. setByHand comes last in the condition, so its query runs only for
                    // otherwise eligible games.
                    retype(conn, gameId);
                    specialty = FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId();
                }
                // The old row is deleted in every case, so the REPLACE below recreates it only for
                // a Space KO game that has stored hands.
                pstmtDelete.setLong(1, gameId);
                pstmtDelete.setInt(2, playerId);
                pstmtDelete.executeUpdate();  //a game without read hands, or no longer a Space KO, keeps no row
                // A Space KO game is reported even when it has no stored hand rows and gets no
                // stats.
                if (specialty == FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId())
                    spaceKo.add(gameId);
                if (!hasRow || specialty != FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId())
                    continue;
                float[] stats = compute(rows);
                int k = 0;
                pstmtReplace.setLong(++k, gameId);
                pstmtReplace.setInt(++k, playerId);
                pstmtReplace.setLong(++k, tid);
                // Placeholders 4 to 12 take stats[0..8] rounded to int and 13 to 16 take
                // stats[9..12], matching the REPLACE column order.
                for (int i = 0; i <= 8; i++)
                    pstmtReplace.setInt(++k, Math.round(stats[i]));
                for (int i = 9; i <= 12; i++)
                    pstmtReplace.setFloat(++k, stats[i]);
                pstmtReplace.executeUpdate();
            }
        }
        finally { DbUtils.closeQuietly(pstmtDelete); DbUtils.closeQuietly(pstmtReplace); }
        return spaceKo;
    }

    //the types a retype may rewrite
    static boolean canBecomeSpaceKo(int specialty)
    {
        // These are the same three types that the candidate and catch-up queries select when dated
        // from SPACE_KO_OPENING on.
        return specialty == FilterVariables.GameSpecialty.KNOCKOUT_TYPE.getId()
                || specialty == FilterVariables.GameSpecialty.REENTRY_TYPE.getId()
                || specialty == FilterVariables.GameSpecialty.FREEZEOUT_TYPE.getId();
    }

    /**
     * true when a user set this tournament's type by hand
     */
    private static boolean setByHand(Connection conn, long tid, int site) throws Exception
    {
        // A matching row with MODIFIED_FIELDS NULL counts as well; LIMIT 1 with res.next() turns
        // the query into an existence test.
        PreparedStatement pstmt = conn.prepareStatement("SELECT 1 FROM MODIFS_USER WHERE TOURNAMENT_ID=? AND SID=? AND (MODIFIED_FIELDS IS NULL OR MODIFIED_FIELDS & 512 <> 0) LIMIT 1");
        ResultSet res = null;
        try
        {
            pstmt.setLong(1, tid);
            pstmt.setInt(2, site);
            res = pstmt.executeQuery();
            return res.next();
        }
        finally { DbUtils.closeQuietly(res); DbUtils.closeQuietly(pstmt); }
    }

    private static void retype(Connection conn, long gameId) throws Exception
    {
        // Both tables receive the same update; a game id absent from one of them simply changes no
        // row there.
        for (String table : new String[]{"tournaments_v2_h1", "tournaments_v2_o1"})
        {
            PreparedStatement pstmt = conn.prepareStatement("UPDATE " + table + " SET SPECIAL_TYPE=? WHERE ID_T=?");
            try
            {
                pstmt.setInt(1, FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId());
                pstmt.setLong(2, gameId);
                pstmt.executeUpdate();
            }
            finally { DbUtils.closeQuietly(pstmt); }
        }
    }

    /**
     * Parses the logs of the given games' hands and writes one hand_spaceko row per hand that read
     * accepts, returning that count; with missingOnly, the anti-join on HAND_ID and HAND_NUM
     * leaves out hands that already have a row.
     */
    public static int fillFromLogs(Connection conn, Collection<Long> gameIds, boolean missingOnly) throws Exception
    {
        if (gameIds.isEmpty())
            return 0;
        String sql = "SELECT h.HAND_ID, h.HAND_NUM, l.LOGS FROM hands_summaries_v2_h1 AS h " +
                "JOIN tournaments_logs_v2 AS l ON l.HAND_ID = h.HAND_ID ";
        if (missingOnly)  //only hands without a stored row
            sql += "LEFT JOIN hand_spaceko AS k ON k.HAND_ID_K = h.HAND_ID AND k.HAND_NUM_K = h.HAND_NUM ";
        sql += "WHERE h.TOURNAMENT_ID IN (" + join(gameIds) + ")" + (missingOnly ? " AND k.HAND_ID_K IS NULL" : "");
        PreparedStatement pstmt = conn.prepareStatement(sql);
        PreparedStatement pstmtReplace = conn.prepareStatement(
                "REPLACE INTO hand_spaceko (HAND_ID_K, HAND_NUM_K, TOKEN_K, VICTIMS_K, SHARED_K) VALUES (?,?,?,?,?)");
        ResultSet res = null;
        int written = 0;
        try
        {
            res = pstmt.executeQuery();
            int batch = 0;
            while (res.next())
            {
                HandRow row = read(res.getString(3));
                // read returns null when the hero is not seated with a positive token; such hands
                // get no row, so update sees them as gaps.
                if (row == null)
                    continue;
                bind(pstmtReplace, res.getLong(1), res.getLong(2), row);  //a hand without victims is stored too
                pstmtReplace.addBatch();
                written++;
                // The batch is sent and cleared every BY_BATCH rows; whatever remains is sent
                // after the loop.
                if (++batch == BY_BATCH) { pstmtReplace.executeBatch(); pstmtReplace.clearBatch(); batch = 0; }
            }
            if (batch > 0) pstmtReplace.executeBatch();
        }
        finally { DbUtils.closeQuietly(res); DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(pstmtReplace); }
        return written;
    }

    /**
     * Placeholder positions follow the column order of SQL_REPLACE_HAND, so the statement must
     * have exactly these five placeholders.
     */
    public static void bind(PreparedStatement pstmt, long handId, long handNum, HandRow row) throws Exception
    {
        pstmt.setLong(1, handId);
        pstmt.setLong(2, handNum);
        pstmt.setFloat(3, row.token);
        pstmt.setString(4, row.victimsText());
        pstmt.setBoolean(5, row.shared);
    }

    //Winamax games that are, or may become, Space KO
    private static final String CANDIDATES = "SITE_ID_T=" + RoomVariables.RoomType.WINAMAX.getId() +
            " AND (SPECIAL_TYPE=" + FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId() +
            " OR (SPECIAL_TYPE IN (" + FilterVariables.GameSpecialty.FREEZEOUT_TYPE.getId() +
            "," + FilterVariables.GameSpecialty.KNOCKOUT_TYPE.getId() +
            "," + FilterVariables.GameSpecialty.REENTRY_TYPE.getId() +
            ") AND START_DATE_T >= '" + SPACE_KO_OPENING + "'))";

    //walks the candidate games in ID_T order, resuming from the stored cursor
    public static boolean runFull(Connection conn, Progress progress) throws Exception
    {
        // A missing or unparsable cursor reads as 0, which is a fresh start.
        long cursor = 0;
        try { cursor = Long.parseLong(DataUpdater.readUpdateValue(conn, KEY_CURSOR)); } catch (Exception e) { cursor = 0; }
        // A fresh start records the current highest HAND_ID under KEY_CATCH_UP, so runCatchUp
        // later handles only hands added past it; an empty table gives 0 through count.
        if (cursor == 0)
            //the catch-up starts from the highest hand present now
            DataUpdater.writeUpdateValue(conn, KEY_CATCH_UP, "" + count(conn, "SELECT MAX(HAND_ID) FROM hands_summaries_v2_h1"));
        // total and done only feed progress reports; done counts the candidates at or below the
        // resumed cursor.
        int total = (int) count(conn, "SELECT COUNT(DISTINCT ID_T) FROM tournaments_v2_h1 WHERE " + CANDIDATES);
        int done = (int) count(conn, "SELECT COUNT(DISTINCT ID_T) FROM tournaments_v2_h1 WHERE " + CANDIDATES + " AND ID_T <= " + cursor);
        int rows = 0;
        while (true)
        {
            // Polled before each batch; stopping leaves KEY_CURSOR at the last completed batch, so
            // the next call resumes after it.
            if (progress.isSkip())
            {
                SelnolinUtils.error("SPACE KO v2-1598 : interrupted after " + done + " of " + total + " game(s)");
                return false;
            }
            progress.reading(done, total);
            List<Long> ids = new ArrayList<>();
            // Keyset paging: the next BY_BATCH distinct candidate ids above the cursor, ascending,
            // so the last id read is the highest.
            PreparedStatement pstmt = conn.prepareStatement("SELECT DISTINCT ID_T FROM tournaments_v2_h1 WHERE " + CANDIDATES +
                    " AND ID_T > ? ORDER BY ID_T LIMIT " + BY_BATCH);
            ResultSet res = null;
            try
            {
                pstmt.setLong(1, cursor);
                res = pstmt.executeQuery();
                while (res.next())
                    ids.add(res.getLong(1));
            }
            finally { DbUtils.closeQuietly(res); DbUtils.closeQuietly(pstmt); }
            if (ids.isEmpty())
                break;
            // Every hand is read again (missingOnly false) before update, since update builds
            // stats only from stored hand rows.
            rows += fillFromLogs(conn, ids, false);
            update(conn, ids);
            cursor = ids.get(ids.size() - 1);
            done += ids.size();
            // The cursor is saved only after both steps, so a failure inside a batch means the
            // whole batch is redone next time.
            DataUpdater.writeUpdateValue(conn, KEY_CURSOR, "" + cursor);
        }
        progress.reading(total, total);
        // With the cursor deleted, a later call starts from 0 and records a new catch-up start.
        DataUpdater.deleteUpdateValue(conn, KEY_CURSOR);
        SelnolinUtils.error("SPACE KO v2-1598 : " + total + " game(s) looked at, " + rows + " hand row(s), " +
                count(conn, "SELECT COUNT(*) FROM game_space_ko") + " Space KO game(s)");
        return true;
    }

    public static void runCatchUp(Connection conn) throws Exception
    {
        //games with Space KO stats that are no longer typed Space KO are looked at again
        List<Long> typedBack = new ArrayList<>();
        // Finds games and players that have stats while their tournament row no longer has the
        // Space KO type; update deletes those rows unless it retypes the game again.
        PreparedStatement pstmtBack = conn.prepareStatement(
                "SELECT s.ID_S FROM game_space_ko AS s " +
                        "JOIN tournaments_v2_h1 AS t ON t.ID_T = s.ID_S AND t.PLAYER_ID_T = s.PLAYER_ID_S " +
                        "WHERE t.SPECIAL_TYPE <> " + FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId());
        ResultSet resBack = null;
        try
        {
            resBack = pstmtBack.executeQuery();
            while (resBack.next())
                typedBack.add(resBack.getLong(1));
        }
        finally { DbUtils.closeQuietly(resBack); DbUtils.closeQuietly(pstmtBack); }
        // Processed in slices of BY_BATCH ids, passed as subList views of typedBack.
        for (int start = 0; start < typedBack.size(); start += BY_BATCH)
        {
            List<Long> batch = typedBack.subList(start, Math.min(start + BY_BATCH, typedBack.size()));
            fillFromLogs(conn, batch, true);
            update(conn, batch);
        }
        if (!typedBack.isEmpty())
            SelnolinUtils.error("SPACE KO v2-1598 : " + typedBack.size() + " game(s) typed back by their name, looked at again");
        long from = 0;
        // A missing or unparsable start reads as 0, which scans every hand.
        try { from = Long.parseLong(DataUpdater.readUpdateValue(conn, KEY_CATCH_UP)); } catch (Exception e) { from = 0; }
        long highest = count(conn, "SELECT MAX(HAND_ID) FROM hands_summaries_v2_h1");
        // Nothing newer than the recorded HAND_ID: return without rewriting the value.
        if (highest <= from)
            return;
        Set<Long> games = new LinkedHashSet<>();
        // Picks games with a hand above from that still lacks a hand_spaceko row, in the WINAMAX
        // room and a candidate type; Space KO games qualify at any date, the others only from
        // SPACE_KO_OPENING on.
        PreparedStatement pstmt = conn.prepareStatement(
                "SELECT DISTINCT h.TOURNAMENT_ID FROM hands_summaries_v2_h1 AS h " +
                        "JOIN tournaments_v2_h1 AS t ON t.ID_T = h.TOURNAMENT_ID AND t.PLAYER_ID_T = h.PLAYER_ID " +
                        "LEFT JOIN hand_spaceko AS k ON k.HAND_ID_K = h.HAND_ID AND k.HAND_NUM_K = h.HAND_NUM " +
                        "WHERE h.HAND_ID > ? AND h.SITE_ID = " + RoomVariables.RoomType.WINAMAX.getId() +
                        " AND t.SPECIAL_TYPE IN (" + FilterVariables.GameSpecialty.FREEZEOUT_TYPE.getId() +
                        "," + FilterVariables.GameSpecialty.KNOCKOUT_TYPE.getId() +
                        "," + FilterVariables.GameSpecialty.REENTRY_TYPE.getId() +
                        "," + FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId() + ") AND k.HAND_ID_K IS NULL" +
                        " AND (t.SPECIAL_TYPE = " + FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId() +
                        " OR t.START_DATE_T >= '" + SPACE_KO_OPENING + "')");
        ResultSet res = null;
        try
        {
            pstmt.setLong(1, from);
            res = pstmt.executeQuery();
            while (res.next())
                games.add(res.getLong(1));
        }
        finally { DbUtils.closeQuietly(res); DbUtils.closeQuietly(pstmt); }
        if (!games.isEmpty())
        {
            List<Long> ids = new ArrayList<>(games);
            int rows = 0;
            for (int start = 0; start < ids.size(); start += BY_BATCH)
            {
                List<Long> batch = ids.subList(start, Math.min(start + BY_BATCH, ids.size()));
                rows += fillFromLogs(conn, batch, true);
                update(conn, batch);
            }
            SelnolinUtils.error("SPACE KO v2-1598 : catch-up above HAND_ID " + from + ", " + ids.size() + " game(s), "
                    + rows + " hand row(s)");
        }
        // highest was read before the scan, so later hands stay above it for the next call; it is
        // written even when no game matched.
        DataUpdater.writeUpdateValue(conn, KEY_CATCH_UP, "" + highest);
    }

    /**
     * looks again at every Winamax freezeout, knockout or re-entry game since the Space KO opening
     */
    public static void runRoadTo(Connection conn) throws Exception
    {
        // Selects only the three retypable types, so games already typed Space KO are not
        // recomputed here; no logs are read, so update works from hand rows already stored.
        List<Long> ids = new ArrayList<>();
        PreparedStatement pstmt = conn.prepareStatement(
                "SELECT DISTINCT ID_T FROM tournaments_v2_h1 WHERE SITE_ID_T=" + RoomVariables.RoomType.WINAMAX.getId() +
                        " AND SPECIAL_TYPE IN (" + FilterVariables.GameSpecialty.FREEZEOUT_TYPE.getId() +
                        "," + FilterVariables.GameSpecialty.KNOCKOUT_TYPE.getId() +
                        "," + FilterVariables.GameSpecialty.REENTRY_TYPE.getId() +
                        ") AND START_DATE_T >= '" + SPACE_KO_OPENING + "' ORDER BY ID_T");
        ResultSet res = null;
        try
        {
            res = pstmt.executeQuery();
            while (res.next())
                ids.add(res.getLong(1));
        }
        finally { DbUtils.closeQuietly(res); DbUtils.closeQuietly(pstmt); }
        int typed = 0;
        for (int start = 0; start < ids.size(); start += BY_BATCH)
            typed += update(conn, ids.subList(start, Math.min(start + BY_BATCH, ids.size()))).size();
        SelnolinUtils.error("SPACE KO v2-1598 : ROAD TO, " + ids.size() + " game(s) looked at again, " + typed + " typed Space KO");
    }

    /**
     * Comma-joined decimal ids for an IN list; an empty collection gives an empty string, so
     * callers check for empty input first.
     */
    private static String join(Collection<Long> ids)
    {
        StringBuilder in = new StringBuilder();
        for (Long id : ids) in.append(in.length() == 0 ? "" : ",").append(id);
        return in.toString();
    }

    /**
     * Returns the first column of the first row as a long; no row gives 0, and SQL NULL also gives
     * 0 through getLong.
     */
    private static long count(Connection conn, String sql) throws Exception
    {
        PreparedStatement pstmt = conn.prepareStatement(sql);
        ResultSet res = null;
        try
        {
            res = pstmt.executeQuery();
            return res.next() ? res.getLong(1) : 0;
        }
        finally { DbUtils.closeQuietly(res); DbUtils.closeQuietly(pstmt); }
    }

    /**
     * Callback for runFull: reading gets the games done and the total before each batch and once
     * at the end, and isSkip is polled before each batch to stop early.
     */
    public interface Progress
    {
        void reading(int done, int total);
        boolean isSkip();
    }
}
