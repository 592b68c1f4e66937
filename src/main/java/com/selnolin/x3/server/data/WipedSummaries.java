package com.selnolin.x3.server.data;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.game.RecordedSummaries;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.DbUtils;

/**
 * Reads again the summaries of the tournaments that look wiped, of the ones
 * whose summary may have been recorded before their hands, and of the ones
 * with a summary in the processed/Errors folder.
 */
public final class WipedSummaries
{
    /**
     * The key the update is recorded under once it has run to the end.
     */
    public static final String KEY = "checkWipedSummariesV2_1611";

    /**
     * The key of the last ID_T done, to go on after it when the update was stopped.
     */
    public static final String CURSOR = KEY + "_cursor";

    /**
     * How many tournaments are read between the writing times of the cursor.
     */
    static final int BY_BATCH = 50;

    /**
     * Numbers of 6 to 18 digits right after a T, # or ( in a file name, taken as tournament IDs.
     */
    private static final Pattern NUMBER = Pattern.compile("(?<=[T#(])\\d{6,18}");

    /**
     * Holds only static members.
     */
    private WipedSummaries()
    {
    }

    /**
     * Re-reads the summaries of the tournaments found, after the saved cursor if the update was stopped before.
     * @param dbConnection The connection to use
     * @param host The caller asked whether to stop and told of the progress
     * @return true once the update is over, false if it was skipped
     * @throws Exception if an error occurred
     */
    public static boolean run(Connection dbConnection, Host host) throws Exception
    {
        // Once finished, the update never runs again and the cursor is not read.
        if (SelnolinApplication.getParametersService().updateExists(KEY))
        {
            return true;
        }

        // With a cursor of 0, every ID_T above 0 is taken.
        long cursor = 0L;
        String value = DataUpdater.readUpdateValue(dbConnection, CURSOR);
        if (value != null)
        {
            cursor = Long.parseLong(value);
        }

        Map<Long, List<String>> unrecordableTournaments = new HashMap<>();
        List<long[]> tournaments = getTournaments(dbConnection, cursor, unrecordableTournaments);

        SelnolinUtils.error("WIPED SUMMARIES v2-1611 : "  + tournaments.size() + " tournament(s) to read again"
            + (cursor>0 ? " after ID_T " + cursor : "") + ", " + unrecordableTournaments.size() + " of them with a summary in processed/Errors");

        long start = System.currentTimeMillis();
        int processed = 0;
        RecordedSummaries.Tally tally = new RecordedSummaries.Tally();


        // The stop request is only checked between batches, so a stop never leaves a batch half
        // done.
        while (processed < tournaments.size())
        {
            if (host.isSkip())
            {
                // The cursor is read back from the database and may be null when no batch was
                // done.
                SelnolinUtils.error("WIPED SUMMARIES v2-1611 : skipped after " + processed + " tournament(s), cursor "
                    + DataUpdater.readUpdateValue(dbConnection, CURSOR) + ", " + tally);
                return false;
            }

            host.progress(processed, tournaments.size());

            for (long[] tournament : tournaments.subList(processed, Math.min(processed+BY_BATCH, tournaments.size())))
            {
                // A tournament of an unknown room is not re-read, but it still counts as processed
                // and the cursor moves past it.
                RoomVariables.RoomType site = RoomVariables.RoomType.get((int) tournament[1]);

                if (site != null)
                {
                    // The map gives null for a tournament with no summary in the Errors folder.
                    RecordedSummaries.reapply(site, tournament[2], unrecordableTournaments.get(tournament[0]), tally);
                }
            }

            // For 120 tournaments, this adds 50, 50, then 20. The cursor written next is the last
            // ID_T of the batch. This is the highest one done only because the list is in ID_T
            // order.
            processed += Math.min(BY_BATCH, tournaments.size()-processed);

            // a stopped run goes on after the last tournament done
            DataUpdater.writeUpdateValue(dbConnection, CURSOR, Long.toString(tournaments.get(processed - 1)[0]));
        }

        host.progress(processed, tournaments.size());

        // The key is added before the cursor is deleted. A stop in between still ends the update,
        // and the leftover cursor is never read. The other order would start again from ID_T 0.
        SelnolinApplication.getParametersService().addUpdate(KEY, true);
        DataUpdater.deleteUpdateValue(dbConnection, CURSOR);

        SelnolinUtils.error("WIPED SUMMARIES v2-1611 : done, " + processed + " tournament(s) in " + (System.currentTimeMillis() - start) + " ms: " + tally);
        return true;
    }

    /**
     * @return The tournaments to read again, each once and in ID_T order:
     *  - the wiped ones with a summary file,
     *  - the ones added by addSavedAfterSummary,
     *  - the ones with a summary in the processed/Errors folder.
     * The tournaments edited by the user are left out.
     * @param cursor The last ID_T already done
     * @param unrecordableTournaments Filled with the Errors summaries of each tournament, by ID_T
     * @return for each tournament its ID_T, its room type and its tournament id
     * @throws Exception if an error occurred
     */
    private static List<long[]> getTournaments(Connection dbConnection, long cursor, Map<Long, List<String>> unrecordableTournaments) throws Exception
    {
        // Keys are "roomId_tid", built the same way as the Errors keys, so the two can be matched.
        Set<String> settledTournaments = new HashSet<>();
        PreparedStatement pstmt = dbConnection.prepareStatement("SELECT SID, TOURNAMENT_ID FROM MODIFS_USER");
        ResultSet res = null;
        try
        {
            res = pstmt.executeQuery();
            while (res.next())
            {
                settledTournaments.add(res.getInt(1) + "_" + res.getLong(2));
            }
        }
        finally
        {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
        }

        // not deleted, and without players or neither started nor finished;
        // the Errors lookup also takes the rooms where the order of the files is uncertain
        String condition = " AND t.STATE <> 2"
            + " AND (t.PLAYERS <= 0 OR (t.STATE = 0 AND t.FINISH = 0)";
        // condition leaves its parenthesis open. The wiped query closes it right after.
        // conditionWithRooms closes it after adding these rooms, so the Errors lookup takes any
        // tournament of these rooms not in STATE 2.
        String eventOrderUncertain = RoomVariables.RoomType.POKERSTARS.getId() + ", " + RoomVariables.RoomType.SWCPOKER.getId() + ", " + RoomVariables.RoomType.RELAXGAMING.getId();
        String conditionWithRooms = condition + " OR t.SITE_ID_T IN (" + eventOrderUncertain + "))";

        // Keyed by ID_T, so each tournament is listed once and the values come out in the
        // ascending order the cursor needs.
        TreeMap<Long, long[]> tournaments = new TreeMap<>();

        // the wiped tournaments with a summary among their files
        pstmt = dbConnection.prepareStatement("SELECT STRAIGHT_JOIN t.ID_T, t.SITE_ID_T, t.TID, f.FILEPATH "
            + "FROM TOURNAMENTS_V2_H1 t JOIN FILE_PATHS f ON f.TID = t.TID AND f.SESSION_TYPE = 1 "
            + "WHERE t.ID_T > ? AND f.SITE_ID_T = t.SITE_ID_T"
            + condition
            + ") AND (SUBSTRING_INDEX(f.FILEPATH, '/', -1) LIKE '%TS%' OR f.FILEPATH LIKE '%summar%' OR f.FILEPATH LIKE '% - Tournament #%' OR f.FILEPATH LIKE '%.ots') ORDER BY t.ID_T");

        try
        {
            pstmt.setLong(1, cursor);
            res = pstmt.executeQuery();
            while (res.next())
            {
                long id = res.getLong(1);
                int site = res.getInt(2);
                long tid = res.getLong(3);
                // lastIndexOf gives -1 for a path without '/', so the whole path is taken as the
                // file name.
                String path = res.getString(4);

                // each tournament once
                if (!tournaments.containsKey(id)
                    && !settledTournaments.contains(site + "_" + tid)
                    && GameLoadingThread.isSummaryFileName(path.substring(path.lastIndexOf('/') + 1)))
                {
                    tournaments.put(id, new long[]{id, site, tid});
                }
            }
        }
        finally
        {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
        }

        // A tournament already found as wiped is not added again.
        addSavedAfterSummary(dbConnection, cursor, eventOrderUncertain, settledTournaments, tournaments);

        Map<String, List<String>>  unrecordable = getErrorsSummaries();

        if (!unrecordable.isEmpty())
        {
            // Prepared once; the parameters are set again for each Errors key.
            pstmt = dbConnection.prepareStatement("SELECT t.ID_T FROM TOURNAMENTS_V2_H1 t WHERE t.SITE_ID_T = ? AND t.TID = ? AND t.ID_T > ?" + conditionWithRooms);

            try
            {
                for (Map.Entry<String, List<String>> entry : unrecordable.entrySet())
                {
                    if (settledTournaments.contains(entry.getKey()))
                    {
                        continue;
                    }

                    String[] id = entry.getKey().split("_");

                    pstmt.setInt(1, Integer.parseInt(id[0]));
                    pstmt.setLong(2, Long.parseLong(id[1]));
                    pstmt.setLong(3, cursor);
                    res = pstmt.executeQuery();
                    while (res.next())
                    {
                        long tournamentId = res.getLong(1);

                        // A tournament already listed is put again with the same values, and its
                        // Errors summaries are attached to it.
                        tournaments.put(tournamentId, new long[]{tournamentId, Long.parseLong(id[0]), Long.parseLong(id[1])});
                        unrecordableTournaments.put(tournamentId, entry.getValue());
                    }

                    // Closes each result before the next query; the finally block closes the last
                    // one.
                    res.close();
                }
            }
            finally
            {
                DbUtils.closeQuietly(res);
                DbUtils.closeQuietly(pstmt);
            }
        }

        return new ArrayList<>(tournaments.values());
    }

    /**
     * What the FILE_PATHS table tells of a tournament.
     */
    private static final class Recorded
    {
        /**
         * The room of the tournament
         */
        int site;

        /**
         * The id of the tournament in its room
         */
        long tid;

        /**
         * The limit details of the tournament
         */
        int tier;

        /**
         * Whether the tournament has a prize pool
         */
        boolean prizePool;

        /**
         * The FILE_PATHS row of its first summary, Long.MAX_VALUE if none
         */
        long firstSummary = Long.MAX_VALUE;

        /**
         * The FILE_PATHS row of its last hand file, -1 if none
         */
        long lastHand = -1L;

        /**
         * Whether one of its summaries is in the Errors folder
         */
        boolean refused;
    }

    /**
     * The caller of the run, asked whether to stop and told of the progress.
     */
    public interface Host
    {
        /**
         * @return true for the run to be stopped before the next batch
         */
        boolean isSkip();

        /**
         * Called before each batch and at the end, for example to display the progress
         * @param done The number of tournaments done
         * @param total The number of tournaments to do
         */
        void progress(int done, int total);
    }

    /**
     * Adds the tournaments of the given rooms that have a summary and either no hand,
     * a hand recorded after their first summary, or a summary in the Errors folder.
     * Otherwise a prize pool tournament is added when an opponent row has no prize pool,
     * and a Relax Gaming one when a hand has other limit details.
     * The tournaments edited by the user are left out.
     */
    private static void addSavedAfterSummary(Connection dbConnection, long cursor, String eventOrderUncertain, Set<String> settledTournaments, TreeMap<Long, long[]> tournaments) throws Exception
    {
        Map<Long, Recorded> byIDT = new TreeMap<>();
        // No ORDER BY: the rows of a tournament can come in any order, so firstSummary and
        // lastHand are kept with min and max.
        PreparedStatement pstmt = dbConnection.prepareStatement("SELECT STRAIGHT_JOIN t.ID_T, t.SITE_ID_T, t.TID, t.LIMIT_DETAILS_T, t.PRIZEPOOL > 0, f.ID, f.FILEPATH "
            + "FROM TOURNAMENTS_V2_H1 t JOIN FILE_PATHS f ON f.TID = t.TID AND f.SESSION_TYPE = 1 "
            + "WHERE t.ID_T > ? AND t.SITE_ID_T IN (" + eventOrderUncertain + ") "
            + "AND f.SITE_ID_T = t.SITE_ID_T AND t.STATE <> 2");
        ResultSet res = null;

        try
        {
            pstmt.setLong(1, cursor);
            res = pstmt.executeQuery();
            while (res.next())
            {
                Recorded tournament = byIDT.get(res.getLong(1));

                if (tournament == null)
                {
                    tournament = new Recorded();
                    tournament.site = res.getInt(2);
                    tournament.tid = res.getLong(3);
                    tournament.tier = res.getInt(4);
                    tournament.prizePool = res.getBoolean(5);
                    byIDT.put(res.getLong(1), tournament);
                }

                long row = res.getLong(6);
                String path = res.getString(7);

                // Any file not named as a summary is counted as a hand file.
                if (GameLoadingThread.isSummaryFileName(path.substring(path.lastIndexOf('/') + 1)))
                {
                    tournament.firstSummary = Math.min(tournament.firstSummary, row);
                    tournament.refused |= path.startsWith("/Errors/");
                }
                else
                {
                    tournament.lastHand = Math.max(tournament.lastHand, row);
                }
            }
        }
        finally
        {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
        }

        // the opponents and the hands are looked at only when the files don't decide
        PreparedStatement opponents = null;
        PreparedStatement tiers = null;

        try
        {
            opponents = dbConnection.prepareStatement("SELECT 1 FROM TOURNAMENTS_V2_O1 WHERE SITE_ID_T = ? AND TID = ? AND PRIZEPOOL = 0 LIMIT 1");
            tiers = dbConnection.prepareStatement("SELECT 1 FROM HANDS_SUMMARIES_V2_H1 WHERE TOURNAMENT_ID = ? AND LIMIT_DETAILS <> ? LIMIT 1");
            for (Map.Entry<Long, Recorded> entry : byIDT.entrySet())
            {
                long id = entry.getKey();
                Recorded tournament = entry.getValue();
                // Skipped when there is no summary, when the tournament is already listed, or when
                // the user edited it.
                if (tournament.firstSummary == Long.MAX_VALUE
                    || tournaments.containsKey(id)
                    || settledTournaments.contains(tournament.site + "_" + tournament.tid))
                {
                    continue;
                }

                // FILE_PATHS row IDs are taken as the order of recording. With a first summary at
                // row 120 and hands at 100 and 130, lastHand 130 > 120 keeps the tournament.
                boolean keep = tournament.lastHand < 0
                    || tournament.lastHand > tournament.firstSummary
                    || tournament.refused;

                // The database lookups run only when the files don't decide, and only for prize
                // pool tournaments.
                if (!keep && tournament.prizePool)
                {
                    opponents.setInt(1, tournament.site);
                    opponents.setLong(2, tournament.tid);
                    keep = exists(opponents);
                }

                // Only for Relax Gaming: any hand whose limit details differ from the tournament's
                // keeps it.
                if (!keep && tournament.site == RoomVariables.RoomType.RELAXGAMING.getId())
                {
                    tiers.setLong(1, id);
                    tiers.setInt(2, tournament.tier);
                    keep = exists(tiers);
                }

                if (keep)
                {
                    tournaments.put(id, new long[]{id, tournament.site, tournament.tid});
                }
            }
        }
        finally
        {
            DbUtils.closeQuietly(opponents);
            DbUtils.closeQuietly(tiers);
        }
    }

    /**
     * Closes the result set but leaves the statement open, since it is reused for each tournament.
     */
    private static boolean exists(PreparedStatement pstmt) throws Exception
    {
        try (ResultSet res = pstmt.executeQuery())
        {
            return res.next();
        }
    }

    /**
     * @return The paths of the summaries in the processed/Errors folder,
     * by "roomId_tournamentId" key.
     * @throws IOException if the folder couldn't be read
     */
    private static Map<String, List<String>> getErrorsSummaries() throws IOException
    {
        Map<String, RoomVariables.RoomType> siteFlags = new HashMap<>();
        for (RoomVariables.RoomType site : RoomVariables.RoomType.values())
        {
            Room room = SelnolinApplication.getRoomService().getRoom(site);
            if (room != null)
            {
                // Slashes in a room name become commas to match the room folder name, since a
                // folder name can't hold them.
                siteFlags.put(room.getName().replace("\\", ",").replace("/", ","), site);
            }
        }

        Map<String, List<String>> tournaments = new HashMap<>();
        Path errorsPath = new File(SelnolinUtils.getProcessedFolder(), "Errors").toPath();

        // Without an Errors folder, no tournament is added from it.
        if (!Files.isDirectory(errorsPath))
        {
            return tournaments;
        }

        // Links are followed and the walk goes 3 levels deep, enough for room/subfolder/file.
        Files.walkFileTree(errorsPath, EnumSet.of(FileVisitOption.FOLLOW_LINKS),  3, new SimpleFileVisitor<Path>()
        {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
            {
                Path relativePath = errorsPath.relativize(file);
                String fileName = file.getFileName().toString();

                // only room/subfolder/file, the room folder named after a known room
                RoomVariables.RoomType site = relativePath.getNameCount() == 3
                    ? siteFlags.get(relativePath.getName(0).toString())
                    : null;

                if (site != null && !attrs.isDirectory() && GameLoadingThread.isSummaryFileName(fileName))
                {
                    // every number found in the name may be the tournament ID
                    Matcher m = NUMBER.matcher(fileName);
                    // A name with several such numbers is listed under each key. Only the keys
                    // matching a tournament in the database are used.
                    while (m.find())
                    {
                        // parseLong drops leading zeros, so the key matches the one built from the
                        // database id. 18 digits always fit in a long.
                        String key = site.getId() + "_" + Long.parseLong(m.group());
                        List<String> paths = tournaments.get(key);
                        if(paths == null)
                        {
                            paths = new ArrayList<>();
                            tournaments.put(key, paths);
                        }
                        paths.add(file.toString());
                    }
                }

                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc)
            {
                // An unreadable file is skipped instead of stopping the walk.
                return FileVisitResult.CONTINUE;
            }
        });

        return tournaments;
    }

}
