package com.selnolin.x3.server.data;

import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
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
 * One pass over the TOURNAMENTS_LOGS_V2 hands for several consumers.
 *
 * <p>The hands are read by batch from the lowest cursor of the pending
 * consumers and parsed once for all the consumers taking them; every
 * consumer keeps its own cursor and marker, and a consumer failing stops
 * alone while the others go on.
 */
final class HandReplayPass {
    /**
     * How many hands the pass reads at every batch.
     */
    static final int BY_BATCH = 500;

    /**
     * Hand logs are split into lines on this alone, so a carriage return before it stays at the
     * end of a line.
     */
    private static final String RETURN_TEXT = "\n";

    private HandReplayPass() {
    }

    /**
     * Whether the second line of a hand log is an "N" line whose fourth
     * element is "null".
     */
    static boolean hasNullCurrency(String log) {
        if (log == null) {
            return false;
        }
        // The first newline ends the first line; with no newline there is no second line, so the
        // answer is false.
        int start = log.indexOf(RETURN_TEXT);

        if (start < 0) {
            return false;
        }

        // Searching from start + 1 skips the newline just found; with no further newline the
        // second line runs to the end of the log.
        int end = log.indexOf(RETURN_TEXT, start + 1);
        // The separator has no regex metacharacters, so split matches it literally:
        // "N:_/#a:_/#b:_/#null" gives four elements, the fourth "null".
        String[] elements = (end < 0 ? log.substring(start + 1) : log.substring(start + 1, end)).split(":_/#");

        return elements.length > 3 && "N".equals(elements[0]) && "null".equals(elements[3]);
    }

    /**
     * A task fed with the replayed hands.
     */
    abstract static class Consumer {

        /**
         * Only used in the log lines.
         */
        final String name;
        /**
         * The marker recording that this task went through every hand, or
         * null for a task which only follows the pending ones.
         */
        final String marker;
        /**
         * The update value holding the hand id this task covered up to, or
         * null for a task without a cursor.
         */
        final String cursorName;
        /**
         * Whether the marker was already there at the start of the pass.
         */
        boolean completed;
        /**
         * The hand id this task covered up to, when {@link #cursorName} is not
         * null.
         */
        long cursor;
        /**
         * Whether this task takes part in the current pass.
         */
        boolean active;
        /**
         * Whether this task stopped, so that it is no longer given hands and
         * does not write its marker.
         */
        boolean failed;
        /**
         * How many hands were replayed for this task.
         */
        int hands;
        /**
         * How many hands failed on an error rather than an exception; only
         * the first one is logged.
         */
        int errors;

        Consumer(final String name, final String marker, final String cursorName) {
            this.name = name;
            this.marker = marker;
            this.cursorName = cursorName;
        }

        /**
         * Whether this task still has hands to replay, given the highest hand
         * id present in the table.
         */
        abstract boolean pending(final long maxHandId);

        /**
         * Whether this task goes through the whole history rather than the
         * hands above its cursor only.
         */
        boolean full() {
            // A consumer without its marker counts as full; this only changes what run counts and
            // shows, and the reading still starts at the lowest cursor.
            return !completed;
        }

        /**
         * The lowest cover version whose imported hands this task does not
         * need replayed, or 0 for none.
         */
        int coveredSince() {
            // 0 turns the cover off for this consumer: no hand is skipped and its cursor is never
            // moved over import ranges.
            return 0;
        }

        /**
         * Prepares this task for the batch of hands above {@code after} up to
         * {@code until}.
         */
        void open(final Connection conn, final long after, final long until) throws Exception {
            // Nothing to prepare by default.
        }

        /**
         * Whether this task takes a hand; by default the hands above its
         * cursor.
         */
        boolean wants(final long handId, final String log) {
            // Asked for every hand of a batch not covered for this consumer, before the hand is
            // parsed; the log passed in can be null.
            return handId > cursor;
        }

        /**
         * Whether this task, active, not failed and with a cursor, takes a
         * hand above its cursor.
         */
        final boolean takes(final long handId) {
            // Unlike wants, this rules out a consumer without a cursor.
            return active && !failed && cursorName != null && handId > cursor;
        }

        /**
         * Replays a hand for this task.
         */
        abstract void accept(final PokerHand hand, final long handId) throws Exception;

        /**
         * Writes what the batch gathered.
         */
        abstract void flush(final Connection conn) throws Exception;

        /**
         * Whether an exception on a hand only skips that hand, rather than
         * stopping this task.
         */
        boolean skipsBadHands() {
            // Returning false makes the first exception on a hand stop this consumer for the rest
            // of the pass; throwables that are not exceptions never stop it.
            return true;
        }

        /**
         * Adds the marker once this task went through every hand, unless it
         * was already there.
         */
        void complete(final Connection conn, final Host host) throws Exception {
            // A consumer whose marker was there at the start writes nothing again.
            if (!completed) {
                host.addMarker(marker);
            }
        }

        /**
         * Releases what this task holds, once the pass ends.
         */
        void close() {
            // Has nothing open by default.
        }
    }

    /**
     * Where the pass reads and writes its markers, shows its progress and
     * logs.
     */
    interface Host {
        boolean hasMarker(final String name);

        void addMarker(final String name);

        void removeMarker(final String name);

        boolean isSkip();

        void show(final int managed, final int total);

        void progress(final int managed, final int total);

        void reset();

        void log(final String message);

        void log(final String message, final Throwable throwable);
    }

    /**
     * A work fed with hands.
     */
    interface HandWork {
        void open(final Connection conn) throws Exception;

        void add(final PokerHand hand, final long handId) throws Exception;

        void flush(final Connection conn) throws Exception;

        void close();
    }

    /**
     * Replays the hands the consumers are missing, without an import cover.
     */
    static boolean run(final Connection conn, final Host host, final int quietCatchUp, final Consumer... consumers)
            throws Exception {
        return run(conn, host, quietCatchUp, ImportCover.NONE, consumers);
    }

    /**
     * Replays the hands the consumers are missing, skipping for each of them
     * the hands the cover holds under a version it is covered by.
     */
    static boolean run(final Connection conn, final Host host, final int quietCatchUp,
            final ImportCover.Cover cover, final Consumer... consumers) throws Exception {
        // Long.MAX_VALUE leaves every query without an upper bound.
        return run(conn, host, quietCatchUp, cover, Long.MAX_VALUE, HandReplayPass.BY_BATCH, consumers);
    }

    /**
     * Replays the hands the consumers are missing, up to a given hand
     * included; {@link Long#MAX_VALUE} replays whatever exists.
     *
     * @param byBatch the number of hands read at once
     * @return whether the pass was skipped or stopped out of memory
     */
    static boolean run(final Connection conn, final Host host, final int quietCatchUp,
            final ImportCover.Cover cover, final long upTo, final int byBatch, final Consumer... consumers)
            throws Exception {
        // Every query that follows takes the same bound, so counts and batches agree on the hands
        // in play.
        final boolean bounded = upTo < Long.MAX_VALUE;
        final String below = bounded ? " AND HAND_ID<=" + upTo : "";
        long maxHandId = 0;
        // MAX over no rows gives NULL, which getLong reads as 0, so an empty table leaves
        // maxHandId at 0.
        PreparedStatement pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM TOURNAMENTS_LOGS_V2"
                + (bounded ? " WHERE HAND_ID<=" + upTo : ""));
        ResultSet res = pstmt.executeQuery();

        if (res.next()) {
            maxHandId = res.getLong(1);
        }
        DbUtils.closeQuietly(res);
        DbUtils.closeQuietly(pstmt);

        final List<Consumer> pending = new ArrayList<>();
        long from = Long.MAX_VALUE;
        boolean full = false;

        for (final Consumer consumer : consumers) {
            // Consumers without a marker are never pending; they are only carried along by a pass
            // that another consumer starts.
            if (consumer.marker != null) {
                consumer.completed = host.hasMarker(consumer.marker);
                consumer.cursor = readCursor(conn, consumer.cursorName);
                // The cursor is moved over the cover before the pending check, so a consumer whose
                // only missing hands were imported under its version need not be pending.
                moveOverCover(conn, cover, consumer, consumer.cursor);
                if (consumer.pending(maxHandId)) {
                    pending.add(consumer);
                    // Reading starts at the lowest cursor; consumers further ahead turn down the
                    // lower hands through wants.
                    from = Math.min(from, consumer.cursor);
                    full |= consumer.full();
                }
            }
        }
        // Returns before active is set and before any consumer is opened or closed.
        if (pending.isEmpty()) {
            // Nothing to replay.
            return false;
        }
        for (final Consumer consumer : consumers) {
            // A consumer with a marker and nothing to replay stays inactive: it is neither opened,
            // fed nor flushed.
            consumer.active = consumer.marker == null || pending.contains(consumer);
        }

        int total = 0;
        int managed = 0;

        if (full) {
            // A full pass shows the whole table, the hands below the lowest cursor counted as done.
            total = count(conn, "SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2"
                    + (bounded ? " WHERE HAND_ID<=" + upTo : ""), -1);
            // A lowest cursor of 0 means nothing is done yet. Math.min keeps the count inside the
            // bound when a cursor already lies above upTo.
            if (from > 0) {
                managed = count(conn, "SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID<=?",
                        Math.min(from, upTo));
            }
        } else {
            // A catch-up counts the hands above the lowest cursor only.
            total = count(conn, "SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID>?" + below, from);
        }

        // A catch-up of at most quietCatchUp hands runs without showing progress; a full pass
        // always shows.
        final boolean shown = full || total > quietCatchUp;

        host.reset();
        if (shown) {
            host.show(managed, total);
        }

        final StringBuilder log = new StringBuilder();

        for (final Consumer consumer : pending) {
            log.append(log.length() > 0 ? ", " : "").append(consumer.name)
                    .append(consumer.completed ? " (catch-up" : " (full").append(" above ")
                    .append(consumer.cursor).append(')');
        }

        // A full pass over 10000 hands, 4000 of them at or below the lowest cursor, logs 6000.
        host.log("HAND REPLAY : " + (total - managed) + " log(s) above HAND_ID " + from + " for " + log);

        boolean skipped = false;
        boolean outOfMemory = false;
        long after = from;
        try {
            while (true) {
                if (host.isSkip()) {
                    skipped = true;
                    break;
                }

                // Resumes above the lowest cursor of the pending consumers still running.
                long next = Long.MAX_VALUE;
                for (final Consumer consumer : pending) {
                    if (!consumer.failed) {
                        next = Math.min(next, consumer.cursor);
                    }
                }

                if (next == Long.MAX_VALUE) {
                    // Every pending consumer failed.
                    break;
                }

                // after only moves up: when the lowest consumer stops, the next batch jumps to the
                // next lowest cursor, and managed is recounted as the hands at or below it.
                if (next > after) {
                    after = next;
                    managed = total - count(conn, "SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID>?"
                            + below, after);
                    host.log("HAND REPLAY : resumes above HAND_ID " + after);
                }

                final List<Long> ids = new ArrayList<>();
                final List<String> logs = new ArrayList<>();

                // Ordering by HAND_ID makes the last row the highest id, so the next batch,
                // strictly above it, neither repeats nor skips a hand.
                pstmt = conn.prepareStatement("SELECT HAND_ID, LOGS FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID>?" + below
                        + " ORDER BY HAND_ID LIMIT " + byBatch);
                pstmt.setLong(1, after);

                res = pstmt.executeQuery();
                while (res.next()) {
                    ids.add(Long.valueOf(res.getLong(1)));
                    logs.add(res.getString(2));
                }

                DbUtils.closeQuietly(res);
                DbUtils.closeQuietly(pstmt);

                // No hand is left above after within the bound, so the pass is done.
                if (ids.isEmpty()) {
                    break;
                }

                final long until = ids.get(ids.size() - 1).longValue();

                // open runs even when no hand of the batch will go to that consumer; an open that
                // fails stops only that consumer.
                for (final Consumer consumer : consumers) {
                    if (consumer.active && !consumer.failed) {
                        try {
                            consumer.open(conn, after, until);
                        } catch (final OutOfMemoryError e) {
                            outOfMemory = stopOnOutOfMemory(host, consumers, consumer,
                                    "the batch above " + after, e);
                        } catch (final Throwable e) {
                            fail(host, consumer, "cannot open the batch above " + after, e);
                        }
                    }
                }

                // One parser serves every hand of the batch.
                final PokerGame parser = new PokerGame("update");

                for (int i = 0; i < ids.size(); i++) {
                    final long handId = ids.get(i).longValue();
                    final String logValue = logs.get(i);
                    // The hand is parsed once for all the consumers taking it.
                    final List<Consumer> takers = new ArrayList<>();
                    for (final Consumer consumer : consumers) {
                        // A hand in an import range of this consumer's cover version is left out
                        // before wants is asked.
                        if (consumer.active && !consumer.failed
                                && !(consumer.coveredSince() > 0
                                && cover.contains(handId, consumer.coveredSince()))) {
                            try {
                                if (consumer.wants(handId, logValue)) {
                                    takers.add(consumer);
                                }
                            } catch (final OutOfMemoryError e) {
                                outOfMemory = stopOnOutOfMemory(host, consumers, consumer, "hand " + handId, e);
                            } catch (final Throwable e) {
                                badHand(host, consumer, handId, "not taken", e);
                            }
                        }
                    }
                    // A taken hand with a null log is neither parsed nor counted, yet the cursor
                    // still moves past it at the flush.
                    if (takers.isEmpty() || logValue == null) {
                        continue;
                    }
                    final PokerHand hand;
                    try {
                        hand = new PokerHand(logValue.split(RETURN_TEXT), parser, false);
                    } catch (final OutOfMemoryError e) {
                        // A null consumer logs no name. Every consumer is now failed, so the
                        // remaining hands of the batch find no taker.
                        outOfMemory = stopOnOutOfMemory(host, consumers, null, "hand " + handId, e);
                        continue;
                    } catch (final Throwable e) {
                        // A hand that cannot be parsed is charged to every consumer that took it,
                        // each handled by its own skipsBadHands.
                        for (final Consumer consumer : takers) {
                            badHand(host, consumer, handId, "not replayed", e);
                        }
                        continue;
                    }
                    for (final Consumer consumer : takers) {
                        // An out of memory in an earlier taker of this hand has failed them all.
                        if (consumer.failed) {
                            continue;
                        }
                        try {
                            consumer.accept(hand, handId);
                            // Only hands accepted without a throwable are counted.
                            consumer.hands++;
                        } catch (final OutOfMemoryError e) {
                            outOfMemory = stopOnOutOfMemory(host, consumers, consumer, "hand " + handId, e);
                        } catch (final Throwable e) {
                            badHand(host, consumer, handId, "skipped", e);
                        }
                    }
                }
                for (final Consumer consumer : consumers) {
                    if (consumer.active && !consumer.failed) {
                        try {
                            // The cursor is written only after flush succeeds, so a failed flush
                            // leaves the stored cursor below the batch and the next start reads it
                            // again.
                            consumer.flush(conn);
                            // A covered consumer also moves over the import ranges right above the batch.
                            final long to = consumer.coveredSince() > 0 ? cover.advance(until, consumer.coveredSince()) : until;
                            // Cursors only move forward, and they also pass hands this consumer
                            // skipped on an exception or error; those are not retried.
                            if (consumer.cursorName != null && consumer.cursor < to) {
                                DataUpdater.writeUpdateValue(conn, consumer.cursorName, "" + to);
                                consumer.cursor = to;
                            }
                        } catch (final OutOfMemoryError e) {
                            outOfMemory = stopOnOutOfMemory(host, consumers, consumer,
                                    "the batch up to " + until, e);
                        } catch (final Throwable e) {
                            fail(host, consumer, "cannot write the batch up to " + until, e);
                        }
                    }
                }

                after = until;
                // managed counts the rows read; after a resume recount it can run past total,
                // hence the Math.min below.
                managed += ids.size();
                if (shown) {
                    host.progress(Math.min(managed, total), total);
                }
            }

            // A skip writes no marker, so the consumer is still full at the next start. A failed
            // consumer never writes it, and after an out of memory every consumer has failed.
            if (!skipped) {
                for (final Consumer consumer : pending) {
                    if (!consumer.failed) {
                        try {
                            consumer.complete(conn, host);
                        } catch (final Throwable e) {
                            host.log("HAND REPLAY : " + consumer.name + ", marker not written", e);
                        }
                    }
                }
            }
        } finally {
            // Every consumer is closed, inactive ones too, whatever ended the loop, including an
            // exception thrown by a query.
            for (final Consumer consumer : consumers) {
                try {
                    consumer.close();
                } catch (final Throwable e) {
                    host.log("HAND REPLAY : " + consumer.name + " not closed", e);
                }
            }
        }

        for (final Consumer consumer : consumers) {
            if (consumer.active) {
                host.log("HAND REPLAY : " + consumer.name + ", " + consumer.hands + " hand(s)"
                        + (consumer.cursorName != null ? " up to HAND_ID " + consumer.cursor : "")
                        + (consumer.errors > 0 ? ", " + consumer.errors + " hand(s) skipped on an error" : "")
                        + (consumer.failed ? ", stopped on an error" : skipped ? ", interrupted" : ""));
            }
        }

        // An out of memory returns true even though the loop went on to its end.
        return skipped || outOfMemory;
    }

    /**
     * Replays the hands an import just stored for the consumers, whatever their cursors: each hand
     * read back from its stored log, as {@link #run} reads it. Returns whether every consumer took
     * every hand; a consumer failing stops alone.
     */
    static boolean replay(final Connection conn, final List<PokerHand> hands, final List<Consumer> consumers) {
        final Set<Long> ids = new HashSet<>();
        long after = Long.MAX_VALUE;
        long until = 0;
        for (final PokerHand hand : hands) {
            ids.add((long) hand.getId());
            after = Math.min(after, hand.getId() - 1);
            until = Math.max(until, hand.getId());
        }
        boolean complete = true;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            final Map<Long, String> logs = new TreeMap<>();
            pstmt = conn.prepareStatement("SELECT HAND_ID, LOGS FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID>? AND HAND_ID<=?");
            pstmt.setLong(1, after);
            pstmt.setLong(2, until);
            res = pstmt.executeQuery();
            while (res.next()) {
                if (ids.contains(res.getLong(1))) {
                    logs.put(res.getLong(1), res.getString(2));
                }
            }
            for (final Consumer consumer : consumers) {
                consumer.active = true;
                try {
                    consumer.open(conn, after, until);
                } catch (final Throwable e) {
                    complete = failed(consumer, "cannot open the hands above " + after, e);
                }
            }
            final PokerGame parser = new PokerGame("update");
            for (final Map.Entry<Long, String> log : logs.entrySet()) {
                PokerHand hand = null;
                for (final Consumer consumer : consumers) {
                    try {
                        if (!consumer.failed && consumer.wants(log.getKey(), log.getValue()) && log.getValue() != null) {
                            hand = hand != null ? hand : new PokerHand(log.getValue().split(RETURN_TEXT), parser, false);
                            consumer.accept(hand, log.getKey());
                        }
                    } catch (final Throwable e) {
                        complete = failed(consumer, "hand " + log.getKey() + " not replayed", e);
                    }
                }
            }
            for (final Consumer consumer : consumers) {
                try {
                    if (!consumer.failed) {
                        consumer.flush(conn);
                    }
                } catch (final Throwable e) {
                    complete = failed(consumer, "cannot write the hands up to " + until, e);
                }
            }
        } catch (final Exception e) {
            SelnolinUtils.error("HAND REPLAY : the imported hands not read, " + e, e);
            complete = false;
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            for (final Consumer consumer : consumers) {
                consumer.close();
            }
        }
        return complete;
    }

    /**
     * Stops a consumer for the imported hands; returns false, the hands not all replayed.
     */
    private static boolean failed(final Consumer consumer, final String message, final Throwable throwable) {
        consumer.failed = true;
        SelnolinUtils.error("HAND REPLAY : " + consumer.name + " stopped for the imported hands, " + message + ", " + throwable, throwable);
        return false;
    }

    /**
     * Moves the cursor of a covered consumer over the import ranges it lies
     * in, and writes it when it moved.
     */
    private static void moveOverCover(final Connection conn, final ImportCover.Cover cover,
            final Consumer consumer, long cursor) throws Exception {
        // A consumer without a cursor or with coveredSince 0 is left as read.
        if (consumer.cursorName != null && consumer.coveredSince() > 0) {
            long to = cover.advance(cursor, consumer.coveredSince());

            // Writes only when the cursor moved; the stored value is never lowered here.
            if (to > consumer.cursor) {
                DataUpdater.writeUpdateValue(conn, consumer.cursorName, "" + to);
                consumer.cursor = to;
            }
        }
    }

    /**
     * failed is never cleared in this class, so the consumer stays stopped for the rest of the
     * pass.
     */
    private static void fail(final Host host, final Consumer consumer, final String message, final Throwable throwable) {
        consumer.failed = true;
        host.log("HAND REPLAY : " + consumer.name + " stopped for this start, " + message, throwable);
    }

    /**
     * Stops every consumer, logging the first time only.
     */
    private static boolean stopOnOutOfMemory(final Host host, final Consumer[] consumers,
            final Consumer consumer, final String where, final OutOfMemoryError e) {
        // first is true only while some active consumer was still running, so a later out of
        // memory in the same pass logs nothing.
        boolean first = false;
        for (final Consumer pending : consumers) {
            first |= pending.active && !pending.failed;
            pending.failed = true;
        }
        if (first) {
            host.log("HAND REPLAY : out of memory" + (consumer != null ? " in " + consumer.name : "") + " at "
                    + where + ", the pass stops for this start", e);
        }
        // Always true, so once the caller's flag is set it stays set.
        return true;
    }

    /**
     * An exception skips the hand or stops the consumer, depending on
     * {@link Consumer#skipsBadHands}; an error is counted, and logged the
     * first time only.
     */
    private static void badHand(final Host host, final Consumer consumer, final long handId, final String message,
            final Throwable throwable) {
        // A throwable that is not an Exception goes to the else branch: the consumer keeps running
        // and only the first is logged.
        if (throwable instanceof Exception) {
            if (consumer.skipsBadHands()) {
                host.log("HAND REPLAY : " + consumer.name + ", hand " + handId + " " + message, throwable);
            } else {
                fail(host, consumer, "hand " + handId + " " + message, throwable);
            }
        } else if (consumer.errors++ == 0) {
            host.log("HAND REPLAY : " + consumer.name + ", hand " + handId + " " + message
                    + " on an error, the next ones only counted", throwable);
        }
    }

    /**
     * Reads the cursors of the consumers.
     */
    static void readCursors(final Connection conn, final Consumer... consumers) throws Exception {
        // Unlike run, this does not move the cursors over the cover.
        for (final Consumer consumer : consumers) {
            consumer.cursor = readCursor(conn, consumer.cursorName);
        }
    }

    private static long readCursor(final Connection conn, final String cursorName) throws Exception {
        // Without a cursor name the consumer starts from 0.
        if (cursorName == null) {
            return 0;
        }
        try {
            return Long.parseLong(DataUpdater.readUpdateValue(conn, cursorName));
        } catch (final Exception e) {
            // A missing or unreadable cursor starts from the beginning.
            return 0;
        }
    }

    private static int count(final Connection conn, final String query, final long from) throws Exception {
        final PreparedStatement pstmt = conn.prepareStatement(query);
        ResultSet res = null;
        try {
            // A negative from binds no parameter, for the queries without a placeholder.
            if (from >= 0) {
                pstmt.setLong(1, from);
            }
            res = pstmt.executeQuery();
            // No row reads as 0.
            return res.next() ? res.getInt(1) : 0;
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
        }
    }
}
