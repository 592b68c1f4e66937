package com.selnolin.x3.server.data;

import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * The ranges of the hands the import wrote under a cover version, so that a
 * hand replay can skip them for the consumers covered by that version.
 * <p>
 * The import in progress is recorded as a session, folded into the ranges
 * at the next start.
 */
public final class ImportCover {

    public static final int RELEASE_2_30 = 1;
    public static final int FIVE_BET = 2;
    /**
     * The cover version of the hands this code imports.
     */
    public static final int VERSION = FIVE_BET;

    /**
     * Holds the import session in progress, as version:from:until:handNum.
     */
    static final String KEY_SESSION = "handReplayImportSession_cursor";

    /**
     * Holds the ranges of the past import sessions.
     */
    static final String KEY_RANGES = "handReplayImportCover_cursor";

    /**
     * Past this count merge drops the ranges with the lowest starts, and their hands are replayed
     * for the covered consumers whose cursors lie below them.
     */
    final static int MAX_RANGES = 50;

    /**
     * -1 means no session since this start, and imported records nothing.
     */
    private static long sessionFrom = -1;
    private static long until;
    private static long untilNum;
    private static boolean ended;

    private ImportCover() {
    }

    /**
     * Starts recording the hands imported above a hand id.
     */
    public static synchronized void sessionStart(final long lastHandId) {
        sessionFrom = lastHandId;
        // until starts at the session start, so only a batch above it extends the session.
        until = lastHandId;
        untilNum = 0;
        ended = false;
    }

    /**
     * Extends the session with a batch of imported hands, or ends it when the
     * batch was not all written or reaches down to the session start.
     */
    public static void imported(final Connection conn, final List<PokerHand> hands, final boolean complete) {
        if (hands.isEmpty()) {
            return;
        }

        // Computed outside the lock; only the session fields need it.
        long min = Long.MAX_VALUE;
        long max = 0;
        long maxNum = 0;

        // untilNum is the hand number of the highest id, the one atStart checks.
        for (final PokerHand hand : hands) {
            min = Math.min(min, hand.getId());
            if (hand.getId() > max) {
                max = hand.getId();
                maxNum = hand.getHandNum();
            }
        }

        synchronized (ImportCover.class) {
            // Once ended, a session stays ended until the next sessionStart.
            if (sessionFrom < 0 || ended) {
                return;
            }
            try {
                // A batch not fully written, or reaching down to or below the session start, would
                // leave a gap in the range, so the session is dropped and its hands replayed.
                if (!complete || min <= sessionFrom) {
                    // The session no longer covers its hands: it is dropped for this start.
                    ended = true;
                    DataUpdater.deleteUpdateValue(conn, ImportCover.KEY_SESSION);
                    SelnolinUtils.error("IMPORT COVER : hands " + min + " to " + max
                            + " not all written, the next start replays the hands imported since HAND_ID "
                            + sessionFrom);
                } else if (max > until) {
                    // The session is rewritten at every growth, so a stop leaves the last until on
                    // record.
                    until = max;
                    untilNum = maxNum;
                    DataUpdater.writeUpdateValue(conn, ImportCover.KEY_SESSION,
                            ImportCover.VERSION + ":" + sessionFrom + ":" + until + ":" + untilNum);
                }
            } catch (final Exception e) {
                ended = true;
                SelnolinUtils.error("IMPORT COVER : not recorded, " + e, e);
            }
        }
    }

    /**
     * A range of hand ids, {@code from} excluded and {@code until} included,
     * imported under a cover version.
     */
    static final class Range {
        final int version;
        final long from;
        final long until;

        Range(final int version, final long from, final long until) {
            this.version = version;
            this.from = from;
            this.until = until;
        }

        @Override
        public String toString() {
            return version + ":" + from + "-" + until;
        }
    }

    /**
     * The ranges read at start.
     */
    static final class Cover {
        final List<Range> ranges;

        Cover(final List<Range> ranges) {
            this.ranges = ranges;
        }

        /**
         * Moves a cursor past every range of a version at least {@code since}
         * it lies in, until it lies in none.
         */
        long advance(long cursor, final int since) {
            boolean moved = true;
            // Repeats because the new cursor may lie in another range, of another version or not
            // merged.
            while (moved) {
                moved = false;
                for (final Range range : ranges) {
                    // from is excluded and until included, so a cursor at from still has the whole
                    // range ahead: range 100-200 moves 100 or 150 to 200, and leaves 200 where it
                    // is.
                    if (range.version >= since && range.from <= cursor && cursor < range.until) {
                        cursor = range.until;
                        moved = true;
                    }
                }
            }
            return cursor;
        }

        /**
         * Whether a hand lies in a range of a version at least {@code since}.
         */
        boolean contains(final long handId, final int since) {
            for (final Range range : ranges) {
                // Same bounds as Range: for 100-200, hand 100 is out and hand 200 is in.
                if (range.version >= since && range.from < handId && handId <= range.until) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return ranges.toString();
        }
    }

    static final Cover NONE = new Cover(Collections.<Range>emptyList());

    /**
     * Reads the ranges and folds in the last session, kept only if its last
     * hand still has the hand number it recorded.
     */
    static Cover atStart(final Connection conn) {
        try {
            List<Range> ranges = parse(DataUpdater.readUpdateValue(conn, ImportCover.KEY_RANGES));
            final String session = DataUpdater.readUpdateValue(conn, ImportCover.KEY_SESSION);

            if (session != null) {
                // A short or malformed session throws, and the whole read falls back to NONE with
                // the session left in place.
                final String values[] = session.split(":");
                final Range range = new Range(Integer.parseInt(values[0]), Long.parseLong(values[1]),
                        Long.parseLong(values[2]));
                final long lastNum = Long.parseLong(values[3]);
                // The id may now hold another hand, or none, giving -1; either way the range is
                // not kept.
                final long handId = handNum(conn, range.until);

                // A session with no hand above its start adds nothing but is still cleared.
                if (range.from < range.until) {
                    if (handId != lastNum) {
                        SelnolinUtils.error("IMPORT COVER : the last hand of the session " + range + " is no longer hand "
                                + lastNum + " (" + handId + "), its hands are replayed");
                    } else {
                        ranges.add(range);

                        ranges = merge(ranges);
                    }
                }

                // Written even when unchanged, then the session is deleted so it is folded in only
                // once.
                write(conn, ranges);
                DataUpdater.deleteUpdateValue(conn, ImportCover.KEY_SESSION);
            }

            if (!ranges.isEmpty()) {
                SelnolinUtils.error("IMPORT COVER : hands imported by this version, not replayed: " + ranges);
            }

            return new Cover(ranges);
        } catch (final Exception e) {
            SelnolinUtils.error("IMPORT COVER : not read, every hand above the cursors is replayed, " + e, e);
            // NONE skips nothing, so a failed read only costs replaying hands.
            return ImportCover.NONE;
        }
    }

    /**
     * Drops the ranges no consumer still needs: a range stays while a
     * consumer covered by its version has its cursor below its end.
     */
    static void prune(final Connection conn, final Cover cover, final HandReplayPass.Consumer... consumers) {
        if (cover.ranges.isEmpty()) {
            return;
        }
        try {
            final List<Range> kept = new ArrayList<>();
            for (final Range range : cover.ranges) {
                boolean needed = false;
                for (final HandReplayPass.Consumer consumer : consumers) {
                    // Compares against the cursors held by the consumers, not the stored values; a
                    // consumer whose cursor is still 0 keeps every range of its versions.
                    if (consumer.cursorName != null && consumer.coveredSince() > 0
                            && consumer.coveredSince() <= range.version && consumer.cursor < range.until) {
                        needed = true;
                    }
                }
                if (needed) {
                    kept.add(range);
                }
            }
            // Writes only when a range was dropped.
            if (kept.size() != cover.ranges.size()) {
                write(conn, kept);
            }
        } catch (final Exception e) {
            SelnolinUtils.error("IMPORT COVER : not pruned, " + e, e);
        }
    }

    /**
     * The hand number from the first line of a hand log, or -1 when the hand,
     * its log or its number is missing.
     */
    private static long handNum(final Connection conn, final long handId) throws Exception {
        final PreparedStatement pstmt = conn.prepareStatement("SELECT LOGS FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID=?");
        ResultSet res = null;
        try {
            pstmt.setLong(1, handId);
            res = pstmt.executeQuery();
            if (!res.next() || res.getString(1) == null) {
                return -1;
            }
            final String log = res.getString(1);
            // The hand number is the second ":_/#" element of the first line, trimmed.
            final int end = log.indexOf('\n');
            final String first[] = (end < 0 ? log : log.substring(0, end)).split(":_/#");
            return first.length > 1 ? Long.parseLong(first[1].trim()) : -1;
        } catch (final NumberFormatException e) {
            return -1;
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
        }
    }

    /**
     * Reads ranges written as version:from-until, separated by semicolons.
     */
    static List<Range> parse(final String value) {
        final List<Range> ranges = new ArrayList<>();

        // A null or blank value means no ranges.
        if (value == null || value.trim().isEmpty()) {
            return ranges;
        }
        for (final String part : value.split(";")) {
            final String values[] = part.split(":");
            // A part without ":" or "-" throws, and atStart then falls back to NONE.
            final String from_until[] = values[1].split("-");
            ranges.add(new Range(Integer.parseInt(values[0]), Long.parseLong(from_until[0]), Long
                    .parseLong(from_until[1])));
        }

        return merge(ranges);
    }

    /**
     * Sorts the ranges by start, joins the overlapping ones of a same version
     * and keeps the last {@link #MAX_RANGES}.
     */
    static List<Range> merge(final List<Range> ranges) {
        final List<Range> sorted = new ArrayList<>(ranges);

        // Collections.sort is stable, so ranges with the same start keep their order.
        Collections.sort(sorted, new Comparator<Range>() {
            public int compare(final Range a, final Range b) {
                return a.from < b.from ? -1 : a.from > b.from ? 1 : 0;
            }
        });

        final List<Range> merged = new ArrayList<>();

        for (final Range range : sorted) {
            final Range last = merged.isEmpty() ? null : merged.get(merged.size() - 1);

            // Only the last merged range is compared, so interleaved ranges of different versions
            // stay apart. Touching ranges join, since from is excluded: 100-200 and 200-300 become
            // 100-300.
            if (last != null && last.version == range.version && range.from <= last.until) {
                merged.set(merged.size() - 1, new Range(range.version, last.from, Math.max(last.until, range.until)));
            } else {
                merged.add(range);
            }
        }
        // The list is sorted by start, so the lowest ranges are dropped first.
        while (merged.size() > ImportCover.MAX_RANGES) {
            merged.remove(0);
        }

        return merged;
    }

    private static void write(final Connection conn, final List<Range> ranges) throws Exception {
        // An empty list removes the key rather than writing an empty value.
        if (ranges.isEmpty()) {
            DataUpdater.deleteUpdateValue(conn, ImportCover.KEY_RANGES);
        } else {
            final StringBuilder value = new StringBuilder();
            for (final Range range : ranges) {
                value.append(value.length() > 0 ? ";" : "").append(range);
            }
            DataUpdater.writeUpdateValue(conn, ImportCover.KEY_RANGES, value.toString());
        }
    }
}
