package com.selnolin.x3.gui.monitoring.winamax;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the Winamax client's seating of live tables and, once the client's
 * seats are matched with those of the history, builds a hand from it for a
 * HUD opened before the table's first hand is written.
 */
public final class WinamaxLiveSeating implements GlobalVariables {

    /**
     * Candidate functions from a player read from the client to a seat of
     * the hand.
     */
    enum Mapping {
        /** client positions are the seats of the hand itself */
        SEAT,
        /** client positions are zero-based */
        SEAT_PLUS_ONE,
        /** client players are listed in seat order */
        INDEX_PLUS_ONE;

        /**
         * Example: a client player at position 2, listed at index 3, maps to seat 2 under SEAT,
         * seat 3 under SEAT_PLUS_ONE and seat 4 under INDEX_PLUS_ONE.
         */
        int seat(WinamaxPlayer player, int index) {
            return this == SEAT ? player.getSeat() : this == SEAT_PLUS_ONE ? player.getSeat() + 1 : index + 1;
        }
    }

    /** The latest known chip layout of one table. */
    static final class Seating {
        final long tid;
        final int table;
        /**
         * These are copies made by record, so later changes to the client's table objects leave
         * this layout as it was.
         */
        final List<WinamaxPlayer> players;
        /** The hand built from it and the mapping it was built with. */
        volatile PokerHand hand;
        volatile Mapping handMapping;

        Seating(long tid, int table, List<WinamaxPlayer> players) {
            this.tid = tid;
            this.table = table;
            this.players = players;
        }
    }

    /**
     * Group 1 is the tid and group 2 the table number: a name containing "(123)#4" gives tid 123
     * and table 4.
     */
    private static final Pattern TABLE = Pattern.compile("\\((\\d+)\\)#(\\d+)");
    /** The layout of the tables of the current clients, by tid. */
    private static final Map<Long, Seating> SEATINGS = new ConcurrentHashMap<>();
    /**
     * The mapping last confirmed against the history, null while unknown.
     */
    private static volatile Mapping mapping;

    private WinamaxLiveSeating() {
    }

    /**
     * Gives 0 when the name is null or has no such part, and callers treat only a positive tid as
     * a live table. A digit run too long for a long throws NumberFormatException.
     */
    static long tid(WinamaxTable table) {
        Matcher matcher = table.getName() == null ? null : TABLE.matcher(table.getName());
        return matcher != null && matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
    }

    /**
     * Records the client's latest layout of a table and logs it.
     */
    static Seating record(WinamaxTable table) {
        // Reached only after tid() found a match, so the name is not null here.
        Matcher matcher = TABLE.matcher(table.getName());
        if (!matcher.find()) {
            return null;
        }

        List<WinamaxPlayer> players = new ArrayList<>();
        StringBuilder seats = new StringBuilder();
        for (int i = 0; i < table.getPlayers().size(); i++) {
            WinamaxPlayer player = table.getPlayers().get(i);
            WinamaxPlayer copy = new WinamaxPlayer();
            copy.setSeat(player.getSeat());
            copy.setName(player.getName());
            copy.setStarting_stack(player.getStarting_stack());
            players.add(copy);

            // Empty names are empty seats. They stay in players so list indexes keep lining up for
            // INDEX_PLUS_ONE, but the log leaves them out.
            if (!player.getName().isEmpty()) {
                seats.append(' ').append(i).append(':').append(player.getSeat())
                        .append('=').append(player.getName());
            }
        }

        Seating seating = new Seating(Long.parseLong(matcher.group(1)),
                Integer.parseInt(matcher.group(2)), players);
        // This replaces any earlier layout of the same tid, including its cached hand, so the next
        // liveHand call builds a new one.
        SEATINGS.put(seating.tid, seating);

        SelnolinUtils.info("winamax live: " + table.getName() + " (number " + table.getNumber()
                + "), " + players.size() + " seats, index:seat=player" + seats);
        return seating;
    }

    /**
     * Checks how the client's positions line up with the seats of the newest
     * hand written by the history files - only possible once a table has its
     * first hand in it.
     */
    static void verify(PokerGame game) {
        PokerHand last = game.getLastHand();
        Seating seating = SEATINGS.get(game.getTid());
        // Seats are compared only when the history's newest hand is of the same table number as
        // the client's layout.
        if (last == null || seating == null || seating.table != last.getTable()) {
            return;
        }

        List<Mapping> matching = new ArrayList<>();
        int compared = 0;
        for (Mapping candidate : Mapping.values()) {
            int same = 0, different = 0;
            for (int i = 0; i < seating.players.size(); i++) {
                WinamaxPlayer player = seating.players.get(i);
                // Empty seats and players missing from the last hand count neither way.
                PokerPlayer known = player.getName().isEmpty() ? null : last.getPlayer(player.getName());
                if (known == null) {
                    continue;
                }

                if (known.getSeat() == candidate.seat(player, i)) {
                    same++;
                } else {
                    different++;
                }
            }
            // Every candidate looks at the same players, so compared ends up equal for all of
            // them.
            compared = same + different;

            // A candidate needs at least two agreeing players and none disagreeing. Several can
            // qualify, for example SEAT_PLUS_ONE and INDEX_PLUS_ONE when positions equal list
            // indexes.
            if (same >= 2 && different == 0) {
                matching.add(candidate);
            }
        }

        // Fewer than two known players prove nothing
        if (compared < 2) {
            return;
        }

        // The first qualifying candidate in declaration order wins. With none, mapping goes back
        // to null, which turns liveHand off until a later check confirms one.
        Mapping found = matching.isEmpty() ? null : matching.get(0);
        if (found != mapping) {
            SelnolinUtils.info("winamax live: at table " + seating.table + " (" + compared
                    + " players) the client's seats match the history's as " + matching
                    + (found == null ? ": not used" : ""));
            mapping = found;
        }
    }

    /**
     * Builds, once the mapping is known, the hand of the live table the HUD
     * was opened for. Null while the history writes hands of the same table,
     * before the mapping is confirmed and once the two sources disagree.
     */
    public static PokerHand liveHand(PokerGame game) {
        // Read once, so a concurrent verify cannot switch the mapping halfway through a build.
        Mapping current = mapping;
        if (current == null || game.getRoomType() != RoomVariables.RoomType.WINAMAX || game.getSessionType() != 1) {
            return null;
        }

        Seating seating = SEATINGS.get(game.getTid());
        PokerHand last = game.getLastHand();
        // Once the history has a hand of this table number, no live hand is given.
        if (seating == null || last == null || seating.table == last.getTable()) {
            return null;
        }

        // The cached hand is reused until the mapping changes or record replaces this Seating.
        if (seating.hand != null && seating.handMapping == current) {
            return seating.hand;
        }

        String heroPseudo = game.getPseudoHero();
        PokerHand hand = new PokerHand();
        hand.setRoomType(RoomVariables.RoomType.WINAMAX);
        hand.setTable(seating.table);

        for (int i = 0; i < seating.players.size(); i++) {
            WinamaxPlayer client = seating.players.get(i);
            if (client.getName().isEmpty()) {
                continue;
            }

            PokerPlayer player = new PokerPlayer(client.getName());
            player.setRoomType(RoomVariables.RoomType.WINAMAX);
            player.setSeat(current.seat(client, i));
            player.setChips(client.getStarting_stack());
            hand.setPlayer(player.getSeat(), player);

            if (client.getName().equals(heroPseudo)) {
                hand.setHero(player);
            }
        }

        // Nothing to show a HUD for without its hero among the known seats
        if (hand.getHero() == null) {
            return null;
        }

        // The seat count includes empty client positions.
        hand.setNbSeats(seating.players.size());
        // The cache is filled only after a hero was found, so a build without a hero is tried
        // again on the next call.
        seating.handMapping = current;
        seating.hand = hand;
        SelnolinUtils.info("winamax live: the HUD of " + game.getName() + " takes table " + seating.table
                + " from the client, before its first hand");
        return hand;
    }
}
