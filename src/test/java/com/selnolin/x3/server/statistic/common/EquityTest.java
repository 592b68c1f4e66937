/*
 * Compares the per-seat percentages of EquityCalculator for Hold'em and of PourcentageOmaha with
 * equities counted by hand on fixed boards, and checks the starting-hand groups and street ranks
 * that PourcentageOmaha gives. Each equity case puts two hands on seats 1 and 2 through the seats
 * helper.
 */
package com.selnolin.x3.server.statistic.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.x3.common.poker.Cards;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.server.hand.common.EquityCalculator;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class EquityTest {

    /**
     * Builds the map that both calculators take: seat 1 and seat 2, each with its hole cards
     * parsed by Cards.of.
     */
    private static HashMap<Integer, List<PokerCard>> seats(String hand1, String hand2) {
        HashMap<Integer, List<PokerCard>> seats = new HashMap<Integer, List<PokerCard>>();
        seats.put(1, Cards.of(hand1));
        seats.put(2, Cards.of(hand2));
        return seats;
    }

    @Test
    void holdemEquitiesOnKnownBoards() {
        // flop: kings win with one of the 2 kings and no ace, 2 * 43 - 2 * 2 + 1 = 83 of 990 turn-river pairs
        HashMap<Integer, Float> flop = EquityCalculator.getPourcent(Cards.of("2c7s9d"), seats("AhAd", "KhKd"));
        // After the flop 45 cards are unseen (52 less 4 hole cards and 3 board cards), which makes
        // 990 turn-river pairs; the aces win the 907 pairs the kings don't, because no runout lets
        // these two hands tie.
        assertEquals(907f / 990 * 100, flop.get(1), 0.001);
        assertEquals(83f / 990 * 100, flop.get(2), 0.001);
        // turn: quads against a drawing-dead hand
        HashMap<Integer, Float> turn = EquityCalculator.getPourcent(Cards.of("7c7d2s9h"), seats("7h7s", "AhKh"));
        // One card is left to come and no river card beats four sevens, so the result is 100 to 0.
        assertEquals(100f, turn.get(1), 0.001);
        assertEquals(0f, turn.get(2), 0.001);
        // river: both play the board straight, the pot is split
        HashMap<Integer, Float> river = EquityCalculator.getPourcent(Cards.of("8c9dTsJhQc"), seats("2h3h", "4d5d"));
        // Neither 2-3 nor 4-5 improves on the board's eight-to-queen straight, so each seat gets
        // half.
        assertEquals(50f, river.get(1), 0.001);
        assertEquals(50f, river.get(2), 0.001);
    }

    @Test
    void omahaEquitiesOnKnownBoards() {
        // turn: the set of kings loses to the 2 aces and the 4 eights (straight 5 to 9) of 40 cards
        HashMap<Integer, Float> turn = PourcentageOmaha.getPourcent(Cards.of("2c7d9hKs"), seats("KcKd3h4h", "AhAd5c6c"));
        // 40 cards can come on the river: the 6 that beat the kings give 6/40 = 15 percent, and
        // the other 34 give 85.
        assertEquals(85f, turn.get(1), 0.001);
        assertEquals(15f, turn.get(2), 0.001);
        // quads in hand against a hand drawing dead
        HashMap<Integer, Float> dead = PourcentageOmaha.getPourcent(Cards.of("AcAh7d2s"), seats("AsAdQcJc", "KhKdQdJd"));
        // Omaha plays exactly two hole cards, so AsAd with the two board aces makes four aces, and
        // no river card lets the kings beat them; only seat 1 is checked.
        assertEquals(100f, dead.get(1), 0.001);
    }

    @Test
    void omahaStartingGroupsAndStreetRanks() {
        assertEquals(2, PourcentageOmaha.getPLOHandRanks(Cards.of("AhAsKhKs")));   // aces double suited
        assertEquals(6, PourcentageOmaha.getPLOHandRanks(Cards.of("JhTs9h8s")));   // rundown double suited
        assertEquals(16, PourcentageOmaha.getPLOHandRanks(Cards.of("Kh7s3c2d")));  // nothing
        assertEquals(8, PourcentageOmaha.getPLOHandRanks(Cards.of("KhKsQdQc")));   // two pairs rainbow
        assertEquals(0, PourcentageOmaha.getPLOHandRanks(Cards.of("AhAs")));       // cards unknown
        // two aces in hand and one on the board: a set; one king in hand with two on the board: trips
        assertEquals(PourcentageOmaha.SET, PourcentageOmaha.getPLOHandRanks(Cards.of("AhAsKhKs"), Cards.of("Ad7c2s"), false));
        assertEquals(PourcentageOmaha.TRIPS, PourcentageOmaha.getPLOHandRanks(Cards.of("Kh8s5h4c"), Cards.of("KdKc2s"), false));
        // The last argument is false with the three-card boards and true with the five-card board,
        // where the JhTs hand that had a straight draw with 9-8 on the flop is ranked NOTHING.
        assertEquals(PourcentageOmaha.STRAIGHT_DRAW, PourcentageOmaha.getPLOHandRanks(Cards.of("JhTs5h4s"), Cards.of("9d8c2s"), false));
        assertEquals(PourcentageOmaha.NOTHING, PourcentageOmaha.getPLOHandRanks(Cards.of("JhTs5h4s"), Cards.of("9d8c2sKh3c"), true));
    }
}
