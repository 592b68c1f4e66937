package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.GameRepository;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables,
        FilterVariables, ResultsVariables {

    /**
     * MIGRATION HAND RECORDS : replays the stored hand logs through every pending
     * consumer (amounts, all-ins, positions, costs and the other corrections), 5000
     * hands at a time, then prepares the EV catch-up. Returns whether the pass was
     * skipped by the user.
     */
    private boolean replayHandLogs() {
        HandReplayPass.Host host = new SplashHost();
        Connection conn = null;
        try {
            conn = getConnection("replayHandLogs");
            AmountsReplay amounts = new AmountsReplay(new AmountsWriter(true));
            AllinsReplay allins = new AllinsReplay();
            NullCurrencyReplay nullCurrency = new NullCurrencyReplay(allins, amounts, new AmountsWriter(false));
            try {
                // Runs before any consumer is built. Its failure is only logged, and the replay
                // still goes ahead.
                UncalledTwiceReplay.skipWithoutPartyGaming(conn, host);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
            // Order of the consumers as given to the pass. nullCurrency is built on allins and
            // amounts, and the preflop levels replay asks amounts and nullCurrency which hands
            // they take.
            HandReplayPass.Consumer[] consumers = {allins, new PositionsReplay(), new OpenLimpShoveReplay(),
                    new ButtonLimpReplay(), new CouldRaiseReplay(), new FiveBetReplay(), new CostsRider(amounts),
                    nullCurrency, amounts, new PreflopLevelsReplay(amounts, nullCurrency), new DeadButtonReplay(),
                    new UncalledTwiceReplay()};
            // The cover is read before the run, then pruned and handed to the EV catch-up once all
            // consumers have run.
            ImportCover.Cover cover = ImportCover.atStart(conn);
            // 5000 is the number of hands per chunk. The result is whether the user pressed skip.
            boolean skipped = HandReplayPass.run(conn, host, 5000, cover, consumers);
            // EV catch-up preparation : a failure here is only logged
            try {
                HandReplayPass.Consumer[] ev = EvCatchUp.consumers();
                HandReplayPass.readCursors(conn, ev);
                ImportCover.prune(conn, cover, EvCatchUp.join(consumers, ev));
                EvCatchUp.prepare(cover, EvCatchUp.lastLog(conn), consumers, ev);
            } catch (Throwable e) {
                SelnolinUtils.error("EV CATCH-UP : not prepared, " + e, e);
            }
            return skipped;

        } catch (Throwable t) {
            SelnolinUtils.error(t.getMessage(), t);
            return false;

        } finally {
            // The connection is still null when getConnection failed, and closeQuietly accepts
            // null.
            DbUtils.closeQuietly(conn);
            // Runs even when the pass failed: it hides the skip button and clears the skip flag,
            // so a skip pressed here cannot leak into a later splash step.
            host.reset();
        }
    }

    /**
     * Bridges the {@link HandReplayPass} migration engine to the splash screen and
     * the update markers of the parameters service.
     */
    private static final class SplashHost implements HandReplayPass.Host {

        /**
         * Markers and cursors are stored as update names in the parameters service.
         */
        @Override
        public boolean hasMarker(String name) {
            return SelnolinApplication.getParametersService().updateExists(name);
        }

        @Override
        public void addMarker(String name) {
            SelnolinApplication.getParametersService().addUpdate(name, true);
        }

        @Override
        public void removeMarker(String name) {
            SelnolinApplication.getParametersService().deleteUpdate(name);
        }

        @Override
        public boolean isSkip() {
            return SelnolinWindow.getWindow().splash.isSkip();
        }

        @Override
        public void show(int managed, int total) {
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
            progress(managed, total);
        }

        @Override
        public void progress(int managed, int total) {
            SelnolinWindow.getWindow().splash
                    .setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running")
                            .replace("[MANAGED]", String.valueOf(managed)).replace("[TOTAL]", String.valueOf(total)));
        }

        @Override
        public void reset() {
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
            SelnolinWindow.getWindow().splash.setTaskProgressText("");
            SelnolinWindow.getWindow().splash.setSkip(false);
        }

        @Override
        public void log(String message) {
            // Every message from the pass is logged at error level.
            SelnolinUtils.error(message);
        }

        @Override
        public void log(String message, Throwable t) {
            SelnolinUtils.error(message + ", " + t, t);
        }
    }

    /**
     * Rewrites the amount ids of the replayed hands in the hands summaries tables
     * and, when asked, the cash game hand costs with the sums of their games.
     */
    private static final class AmountsWriter implements HandReplayPass.HandWork {

        /**
         * When set, cash game hands (session type 2) also get their costs rewritten and summed
         * into their games at flush.
         */
        private final boolean costs;

        /**
         * Rewrite the preflop amount ids only.
         */
        private final boolean preflopOnly;

        private PreparedStatement h1;
        private PreparedStatement h2;
        private PreparedStatement o1;
        private PreparedStatement o2;
        private PreparedStatement pstmtCosts;
        private PreparedStatement pstmtPlayer;

        /**
         * Size bound of the player id cache.
         */
        private static final int PLAYER_IDS_MAX = 100000;
        private final Map<String, Long> playerIds = new HashMap<>();

        private int nbH1;
        private int nbH2;
        private int nbO1;
        private int nbO2;
        private int nbCosts;

        /**
         * Comma separated ids of the cash game hands whose costs were written, used
         * to rebuild the sums of their games at flush.
         */
        private StringBuilder cashHands;

        AmountsWriter(boolean costs) {
            this(costs, false);
        }

        AmountsWriter(boolean costs, boolean preflopOnly) {
            this.costs = costs;
            this.preflopOnly = preflopOnly;
        }

        @Override
        public void open(Connection conn) throws Exception {
            // Closes any statements left from an earlier chunk before preparing new ones, and
            // resets the counters so each chunk starts empty.
            close();
            // The parameter order is fixed: 3 or 12 amount ids, then HAND_ID, then PLAYER_ID. That
            // makes 5 parameters preflop only and 14 otherwise, and the binding in add must follow
            // the same order.
            String sql = preflopOnly ? "UPDATE [TABLE] SET AMOUNT_PREFLOP_1=?, AMOUNT_PREFLOP_2=?, AMOUNT_PREFLOP_3=? WHERE HAND_ID=? AND PLAYER_ID=?"
                    : "UPDATE [TABLE] SET AMOUNT_PREFLOP_1=?, AMOUNT_PREFLOP_2=?, AMOUNT_PREFLOP_3=?, AMOUNT_FLOP_1=?, AMOUNT_FLOP_2=?, AMOUNT_FLOP_3=?, AMOUNT_TURN_1=?, AMOUNT_TURN_2=?, AMOUNT_TURN_3=?, AMOUNT_RIVER_1=?, AMOUNT_RIVER_2=?, AMOUNT_RIVER_3=? WHERE HAND_ID=? AND PLAYER_ID=?";
            h1 = conn.prepareStatement(sql.replace("[TABLE]", "HANDS_SUMMARIES_V2_H1"));
            h2 = conn.prepareStatement(sql.replace("[TABLE]", "HANDS_SUMMARIES_V2_H2"));
            o1 = conn.prepareStatement(sql.replace("[TABLE]", "HANDS_SUMMARIES_V2_O1"));
            o2 = conn.prepareStatement(sql.replace("[TABLE]", "HANDS_SUMMARIES_V2_O2"));
            if (costs) {
                pstmtCosts = conn.prepareStatement(
                        "REPLACE INTO hand_costs (HAND_ID_C, SEAT_C, HAND_NUM_C, COST) VALUES (?,?,?,?)");
            }
            pstmtPlayer = conn.prepareStatement("SELECT ID FROM PLAYERS WHERE SITE_ID=? AND PSEUDO=?");
            nbH1 = 0;
            nbH2 = 0;
            nbO1 = 0;
            nbO2 = 0;
            nbCosts = 0;
            cashHands = new StringBuilder();
        }

        @Override
        public void add(PokerHand hand, long handId) throws Exception {
            // Runs before any statement is filled for this hand.
            SelnolinApplication.getGameService().makeStats(hand, true);
            if (costs && hand.getSessionType() == 2) {
                this.nbCosts += addHandCosts(pstmtCosts, hand, handId, hand.getHandNum());
                cashHands.append(cashHands.length() > 0 ? "," : "").append(handId);
            }
            for (PokerPlayer player : hand.getPlayers()) {
                if (player != null) {
                    Long playerId = this.playerId(player.getPseudo(), hand.getRoomType().getId());
                    // Players with no row on this site are skipped, so they get no update.
                    if (playerId == null) {
                        continue;
                    }
                    PreparedStatement pstmtUpdateHands = null;
                    // Session type 1 goes to the *1 tables and every other type to the *2 tables.
                    // The hero goes to the H tables and the other players to the O tables.
                    if (hand.getSessionType() == 1) {
                        pstmtUpdateHands = player.equals(hand.getHero()) ? this.h1 : this.o1;
                    } else {
                        pstmtUpdateHands = player.equals(hand.getHero()) ? this.h2 : this.o2;
                    }
                    int k = 0;
                    pstmtUpdateHands.setInt(++k, player.getAmountPreflop1().getId());
                    pstmtUpdateHands.setInt(++k, player.getAmountPreflop2().getId());
                    pstmtUpdateHands.setInt(++k, player.getAmountPreflop3().getId());
                    if (!preflopOnly) {
                        pstmtUpdateHands.setInt(++k, player.getAmountFlop1().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountFlop2().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountFlop3().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountTurn1().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountTurn2().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountTurn3().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountRiver1().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountRiver2().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountRiver3().getId());
                    }
                    pstmtUpdateHands.setLong(++k, handId);
                    pstmtUpdateHands.setLong(++k, playerId);
                    pstmtUpdateHands.addBatch();
                    // The target is known only by statement identity, so the counter that matches
                    // the chosen statement is raised.
                    if (pstmtUpdateHands == this.h1) {
                        this.nbH1++;
                    } else if (pstmtUpdateHands == this.h2) {
                        this.nbH2++;
                    } else if (pstmtUpdateHands == this.o1) {
                        this.nbO1++;
                    } else {
                        this.nbO2++;
                    }
                }
            }
        }

        @Override
        public void flush(Connection conn) throws Exception {
            // Only non-empty batches are executed.
            if (this.nbH1 > 0) {
                this.h1.executeBatch();
            }
            if (this.nbH2 > 0) {
                this.h2.executeBatch();
            }
            if (this.nbO1 > 0) {
                this.o1.executeBatch();
            }
            if (this.nbO2 > 0) {
                this.o2.executeBatch();
            }

            // ############################################################################################
            // FOR GAMES
            // ############################################################################################
            if (this.nbCosts > 0) {
                this.pstmtCosts.executeBatch();
            }
            // Read before close so the costs can still be summed on the same connection once the
            // statements are closed.
            String hands = this.cashHands.toString();
            // After flush every statement is closed, so open must run again before the next add.
            this.close();
            // An empty list means no cash game costs were written in this chunk, so there are no
            // game sums to rebuild.
            if (hands.length() > 0) {
                sumHandCostsIntoGames(conn, getCashGamesOfHands(conn, hands));
            }
        }

        /**
         * Id of the player of this pseudo on this site, cached, or null when unknown.
         */
        private Long playerId(String pseudo, int site) throws Exception {
            // The tab keeps keys distinct. Without it, site 1 with pseudo "2x" and site 12 with
            // pseudo "x" would both give "12x".
            String key = site + "\t" + pseudo;
            Long id = playerIds.get(key);
            // Unknown pseudos are not cached, so each of their hands queries the table again.
            if (id == null) {
                pstmtPlayer.setInt(1, site);
                pstmtPlayer.setString(2, pseudo);
                ResultSet res = pstmtPlayer.executeQuery();
                try {
                    if (res.next()) {
                        id = res.getLong(1);
                        if (playerIds.size() >= PLAYER_IDS_MAX) {
                            playerIds.clear();
                        }
                        playerIds.put(key, id);
                    }
                } finally {
                    DbUtils.closeQuietly(res);
                }
            }
            return id;
        }

        /**
         * Can be called any number of times. Nulling the fields keeps a later close from closing
         * the same statements twice.
         */
        @Override
        public void close() {
            DbUtils.closeQuietly(h1);
            DbUtils.closeQuietly(h2);
            DbUtils.closeQuietly(o1);
            DbUtils.closeQuietly(o2);
            DbUtils.closeQuietly(pstmtCosts);
            DbUtils.closeQuietly(pstmtPlayer);
            h1 = null;
            h2 = null;
            o1 = null;
            o2 = null;
            pstmtCosts = null;
            pstmtPlayer = null;
        }
    }

    /**
     * MIGRATION v2-1533 : rewrites the bet amount ids of every stored hand once, then
     * sets its marker and drops its cursor.
     */
    static final class AmountsReplay extends HandReplayPass.Consumer {

        private final HandReplayPass.HandWork work;

        AmountsReplay(HandReplayPass.HandWork work) {
            super("v2-1533 bet levels", "migration_V2_OPPONENT_AMOUNTS_2.28.5.0",
                    "migration_V2_OPPONENT_AMOUNTS_2.28.5.0_cursor");
            this.work = work;
        }

        /**
         * Pending only until first completed. Hands stored after the marker is set are never
         * replayed by this consumer.
         */
        @Override
        boolean pending(long maxHandId) {
            return !completed;
        }

        /**
         * Hands that other consumers skip as bad are still fed here.
         */
        @Override
        boolean skipsBadHands() {
            return false;
        }

        @Override
        void open(Connection conn, long after, long until) throws Exception {
            work.open(conn);
        }

        @Override
        void accept(PokerHand hand, long handId) throws Exception {
            work.add(hand, handId);
        }

        @Override
        void flush(Connection conn) throws Exception {
            work.flush(conn);
        }

        /**
         * Once the marker is set, the cursor is no longer needed.
         */
        @Override
        void complete(Connection conn, HandReplayPass.Host host) throws Exception {
            host.addMarker(marker);
            host.removeMarker(cursorName);
        }

        @Override
        void close() {
            work.close();
        }
    }

    /**
     * The k-th delimited field of the log line between start and end, or throws
     * IllegalArgumentException when the line has fewer fields.
     */
    private static String logField(String log, int start, int end, int k) {
        for (int i = 0; i < k; i++) {
            start = log.indexOf(":_/#", start);
            if (start < 0 || start >= end) {
                throw new IllegalArgumentException(log.substring(0, Math.min(log.length(), 80)));
            }
            start += ":_/#".length();
        }
        int to = log.indexOf(":_/#", start);
        // The last field of a line stops at end, so it never runs into the next line.
        return log.substring(start, to >= 0 && to <= end ? to : end);
    }

    /**
     * MIGRATION v2-438 : rewrites the preflop amount ids of the hands whose preflop
     * raises may change level once rounded, skipping the hands already taken by the
     * amounts and null currency replays.
     */
    static final class PreflopLevelsReplay extends HandReplayPass.Consumer {

        private final HandReplayPass.Consumer amounts;
        private final HandReplayPass.Consumer nullCurrency;
        private final HandReplayPass.HandWork work = new AmountsWriter(false, true);

        PreflopLevelsReplay(HandReplayPass.Consumer amounts, HandReplayPass.Consumer nullCurrency) {
            super("v2-438 preflop bet levels", "checkPreflopLevelsV2_438", "checkPreflopLevelsV2_438_cursor");
            this.amounts = amounts;
            this.nullCurrency = nullCurrency;
        }

        @Override
        int coveredSince() {
            return 1;
        }

        @Override
        boolean pending(long maxHandId) {
            // Stays pending after completion whenever newer hands than the cursor exist.
            return !completed || maxHandId > cursor;
        }

        @Override
        void open(Connection conn, long after, long until) throws Exception {
            work.open(conn);
        }

        @Override
        boolean wants(long handId, String log) {
            // Hands taken by amounts are skipped, and so are hands with a null currency taken by
            // nullCurrency.
            return handId > cursor && !amounts.takes(handId)
                    && (!nullCurrency.takes(handId) || !HandReplayPass.hasNullCurrency(log)) && mayChange(log);
        }

        /**
         * False only when every preflop raise keeps its level once its ratio is
         * rounded to two decimals; any unexpected log shape answers true.
         */
        static boolean mayChange(String log) {
            // No log, or a log of an unexpected shape, answers true, so the hand is rewritten
            // rather than wrongly kept.
            if (log == null) {
                return true;
            }
            try {
                float bigBlind = 0f;
                float ante = 0f;
                float firstBigBlindPosted = -1f;
                int step = PokerVariables.Step.INIT.getId();
                boolean preflopSeen = false;
                boolean pastPreflop = false;
                List<Float> raises = new ArrayList<Float>();
                Set<Integer> seated = new HashSet<Integer>();
                Set<Integer> invested = new HashSet<Integer>();
                // Line keys are J (seated seat), S (step), A (action: type, seat, amount) and B
                // (big blind and ante).
                for (int pos = 0; pos < log.length();) {
                    int end = log.indexOf('\n', pos);
                    if (end < 0) {
                        end = log.length();
                    }
                    // An empty line gets key ' ' and is ignored.
                    char key = pos < end ? log.charAt(pos) : ' ';
                    if (key == 'J') {
                        seated.add(Integer.parseInt(logField(log, pos, end, 1)));
                    } else if (key == 'S') {
                        step = Integer.parseInt(logField(log, pos, end, 1));
                        if (step == PokerVariables.Step.INIT.getId() || step == PokerVariables.Step.PREFLOP.getId()) {
                            if (preflopSeen || pastPreflop) {
                                return true;// 2 preflop parts : unknown shape
                            }
                            preflopSeen = step == PokerVariables.Step.PREFLOP.getId();
                        } else {
                            pastPreflop = true;// the hand moved on
                        }
                    } else if (key == 'A') {
                        int type = Integer.parseInt(logField(log, pos, end, 1));
                        // Only the first ante posted is kept, and a B line read later replaces it.
                        if (type == HandEventType.POSTS_ANTE.getId() && ante == 0f) {
                            ante = Float.parseFloat(logField(log, pos, end, 3));
                        }
                        if (step == PokerVariables.Step.INIT.getId()) {
                            if (type == HandEventType.POSTS_SB.getId() || type == HandEventType.POSTS_BB.getId()
                                    || type == HandEventType.POSTS_DEAD_BB.getId()) {
                                invested.add(Integer.parseInt(logField(log, pos, end, 2)));
                            }
                            // Only the first big blind posted before the deal is remembered.
                            if (type == HandEventType.POSTS_BB.getId() && firstBigBlindPosted < 0f) {
                                firstBigBlindPosted = Float.parseFloat(logField(log, pos, end, 3));
                            }
                        } else {
                            // blinds posted after the deal : unknown shape
                            if (type == HandEventType.POSTS_SB.getId() || type == HandEventType.POSTS_BB.getId()
                                    || type == HandEventType.POSTS_DEAD_BB.getId()) {
                                return true;
                            }
                            if (step == PokerVariables.Step.PREFLOP.getId() && (type == HandEventType.CALL.getId()
                                    || type == HandEventType.RAISE.getId() || type == HandEventType.BET.getId())) {
                                // Calls and bets only mark the seat as invested. Raises also
                                // record their amount.
                                int seat = Integer.parseInt(logField(log, pos, end, 2));
                                if (type == HandEventType.RAISE.getId()) {
                                    if (invested.contains(seat) || !seated.contains(seat)) {
                                        // a raise from a seat already invested or not seated : unknown shape
                                        return true;
                                    }
                                    raises.add(Float.parseFloat(logField(log, pos, end, 3)));
                                }
                                invested.add(seat);
                            }
                        }
                    } else if (key == 'B') {
                        // big blind = field 3, ante = field 4
                        bigBlind = Float.parseFloat(logField(log, pos, end, 3));
                        ante = Float.parseFloat(logField(log, pos, end, 4));
                    }
                    // Skips the newline. The loop ends once pos passes the end of the log.
                    pos = end + 1;
                }
                // A posted big blind above the table's one is used as the reference.
                if (firstBigBlindPosted >= 0f && bigBlind < firstBigBlindPosted) {
                    // a posted big blind above the table one is the reference
                    bigBlind = firstBigBlindPosted;
                }
                // The first raise is measured against the larger of big blind and ante. Each later
                // raise is measured against the raise before it.
                float previous = bigBlind > ante ? bigBlind : ante;
                for (float raise : raises) {
                    float ratio = raise / previous;
                    // The level is compared before and after rounding to two decimals. For
                    // example, a raise of 4.999 over 2 gives 2.4995, which rounds to 2.5. The
                    // answer is true only if a level bound falls between the two.
                    if (level(ratio) != level(Math.round(ratio * 100f) / 100f)) {
                        return true;
                    }
                    previous = raise;
                }
                return false;

            } catch (Exception e) {
                return true;
            }
        }

        /**
         * Preflop bet level of a raise ratio.
         */
        private static int level(float amount) {
            // The bounds are strict. A ratio equal to a bound stays in the lower level, so the
            // result is 1 to 5.
            if (amount > PreflopBetValue.LEVEL4.getValue()) {
                return 5;
            } else if (amount > PreflopBetValue.LEVEL3.getValue()) {
                return 4;
            } else if (amount > PreflopBetValue.LEVEL2.getValue()) {
                return 3;
            } else if (amount > PreflopBetValue.LEVEL1.getValue()) {
                return 2;
            }
            return 1;
        }

        @Override
        void accept(PokerHand hand, long handId) throws Exception {
            work.add(hand, handId);
        }

        @Override
        void flush(Connection conn) throws Exception {
            work.flush(conn);
        }

        @Override
        void close() {
            work.close();
        }
    }

    /**
     * MIGRATION v2-1474 : all-ins counter of the replayed hands, written to the
     * hand_allins table.
     */
    static final class AllinsReplay extends HandReplayPass.Consumer {

        private PreparedStatement pstmt;
        private int nb;

        AllinsReplay() {
            super("v2-1474 all-ins", "checkHandAllinsV2_1474", "checkHandAllinsV2_1474_cursor");
        }

        @Override
        int coveredSince() {
            return 1;
        }

        @Override
        boolean pending(long maxHandId) {
            return !completed || maxHandId > cursor;
        }

        @Override
        void open(Connection conn, long after, long until) throws Exception {
            // Any statement left open from an earlier chunk is closed before a new one is
            // prepared.
            close();
            pstmt = conn.prepareStatement(
                    "REPLACE INTO hand_allins (HAND_ID_A, HAND_NUM_A, NB_ALLIN) VALUES (?,?,?)");
            this.nb = 0;
        }

        @Override
        void accept(PokerHand hand, long handId) throws Exception {
            nb += write(pstmt, hand, handId);
        }

        /**
         * Adds the all-ins row of the hand to the batch when it has all-in players;
         * returns the number of rows added.
         */
        static int write(PreparedStatement pstmt, PokerHand hand, long handId) throws Exception {
            // Hands without any all-in player add no row. REPLACE lets a replayed hand overwrite
            // its earlier row.
            int nbAllins = GameRepository.countAllinPlayers(hand);
            if (nbAllins > 0) {
                pstmt.setLong(1, handId);
                pstmt.setLong(2, hand.getHandNum());
                pstmt.setInt(3, nbAllins);
                pstmt.addBatch();
                return 1;
            }
            return 0;
        }

        @Override
        void flush(Connection conn) throws Exception {
            // The statement is closed after every flush, so the next chunk must open it again.
            if (nb > 0) {
                pstmt.executeBatch();
            }
            close();
        }

        @Override
        void close() {
            DbUtils.closeQuietly(pstmt);
            pstmt = null;
        }
    }

    /**
     * MIGRATION v2-626 : flop positions of the replayed hands, written to the
     * hand_positions table through GameRepository#addFlopPositions.
     */
    static final class PositionsReplay extends HandReplayPass.Consumer {

        private PreparedStatement pstmt;
        private int nb;

        PositionsReplay() {
            super("v2-626 flop positions", "checkHandPositionsV2_626", "checkHandPositionsV2_626_cursor");
        }

        @Override
        int coveredSince() {
            return 1;
        }

        @Override
        boolean pending(long maxHandId) {
            return !completed || maxHandId > cursor;
        }

        @Override
        void open(Connection conn, long after, long until) throws Exception {
            close();
            pstmt = conn.prepareStatement(
                    "REPLACE INTO hand_positions (HAND_ID_P, SEAT_P, HAND_NUM_P, FLOP_IP) VALUES (?,?,?,?)");
            this.nb = 0;
        }

        @Override
        void accept(PokerHand hand, long handId) throws Exception {
            // The return value is the number of rows added to the batch, and it decides whether
            // flush executes the batch.
            this.nb += GameRepository.addFlopPositions(pstmt, hand, handId);
        }

        @Override
        void flush(Connection conn) throws Exception {
            if (nb > 0) {
                pstmt.executeBatch();
            }
            close();
        }

        @Override
        void close() {
            DbUtils.closeQuietly(pstmt);
            pstmt = null;
        }

    }

}
