/*
 * Checks the integer that HandValue and HandValueOmaha give for a board and hole cards, where a
 * smaller number is a better hand, and the street summaries from HandValueSummary. value builds a
 * HandValue from the board and adds the hole cards.
 */
package com.selnolin.x3.common.poker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.x3.server.statistic.common.HandValueOmaha;

import org.junit.jupiter.api.Test;

class HandValueTest {

    private static int value(String board, String hole) {
        return new HandValue(Cards.of(board)).addStartingHandPlus(Cards.of(hole));
    }

    @Test
    void ranksCategoriesThenKickersLowerIsBetter() {
        // One board serves both straights, so only the hole cards change: JQ makes queen high and
        // 67 makes ten high.
        String board = "Th9h8d2c3s";
        int[] values = {
                value("AhKhQhJh2c", "Th3d"),   // royal flush
                value("9h8h7h6h2c", "5h3d"),   // nine-high straight flush
                value("7c7d7h2c3s", "7s4d"),   // four of a kind
                value("KcKdKh2c3s", "2s4d"),   // full house, kings full
                value("QcQdQh2c3s", "2s4d"),   // full house, queens full
                value("AhJh9h4h2c", "3h5d"),   // ace-high flush
                value(board, "JhQd"),          // queen-high straight
                value(board, "6d7c"),          // ten-high straight
                value("Ac2d3h8s9c", "4s5d"),   // wheel
                value("7c7d7h2c3s", "AsKd"),   // three of a kind, ace king kicker
                value("7c7d7h2c3s", "AsQd"),   // three of a kind, ace queen kicker
                value("KcKd7h7c3s", "2s4d"),   // two pair
                value("AcAd9h7c3s", "Ks4d"),   // pair of aces, king kicker
                value("AcAd9h7c3s", "Qs4d"),   // pair of aces, queen kicker
                value("AcJdKhQs9c", "3h2d"),   // ace high
        };
        // Each neighbour pair must be strictly ordered, so two listed hands that tie fail the
        // test; every value must also stay below 99999.
        for (int i = 1; i < values.length; i++) {
            assertTrue(values[i - 1] < values[i], "hand " + (i - 1) + " beats hand " + i);
            assertTrue(values[i] < 99999);
        }
        // a pair of aces with a king kicker on the board, whatever the suits: the pot is split
        assertEquals(value("AcAd9h7c3s", "Ks4d"), value("AcAd9h7c3s", "Kh4c"));
        // the kicker beyond the best five cards does not count
        assertEquals(value("AcAdKhQsJc", "2s3d"), value("AcAdKhQsJc", "4s5d"));
    }

    @Test
    void omahaUsesExactlyTwoHoleCards() {
        String board = "2s5s9sJsKd";
        // one spade in hand is no flush in Omaha, it is in Hold'em
        int oneSpade = new HandValueOmaha(Cards.of(board)).addStartingHandPlus(Cards.of("AsQhQd7c"));
        int twoSpades = new HandValueOmaha(Cards.of(board)).addStartingHandPlus(Cards.of("3s4s8c8d"));
        assertTrue(twoSpades < oneSpade);
        // From AsTs7c7d, Omaha's best two are As and Ts with J, 9 and 5 of spades, the same flush
        // Hold'em finds from AsTs, so the values match.
        assertEquals(value(board, "AsTs"), new HandValueOmaha(Cards.of(board)).addStartingHandPlus(Cards.of("AsTs7c7d")));
    }

    @Test
    void summarisesTheHandOfEachStreet() {
        HandValueSummary flop = new HandValueSummary(Cards.of("Ks7h2c"));
        // AsKd pairs the highest board card; 7s8d pairs the middle card and counts only as a pair.
        assertEquals(HandValueSummary.TOP_PAIR, flop.getHandRankSummary(Cards.of("AsKd"), false));
        assertEquals(HandValueSummary.PAIR, flop.getHandRankSummary(Cards.of("7s8d"), false));
        assertEquals(HandValueSummary.THREE_OF_A_KIND, flop.getHandRankSummary(Cards.of("2s2d"), false));
        assertEquals(HandValueSummary.NOTHING, flop.getHandRankSummary(Cards.of("8h9h"), false));
        assertEquals(HandValueSummary.FLUSH_AND_STRAIGHT_DRAW,
                new HandValueSummary(Cards.of("Ts7h2h")).getHandRankSummary(Cards.of("8h9h"), false));
        // a pair on the board is not the player's: one overcard, nothing on the river
        HandValueSummary paired = new HandValueSummary(Cards.of("KsKh2c"));
        assertEquals(HandValueSummary.ONE_OVERCARD, paired.getHandRankSummary(Cards.of("AdQc"), false));
        // With the true flag, AdQc on the paired board gives NOTHING instead of an overcard.
        assertEquals(HandValueSummary.NOTHING, paired.getHandRankSummary(Cards.of("AdQc"), true));
        assertEquals(HandValueSummary.NOT_EVALUATED, paired.getHandRankSummary(Cards.of("Ad"), false));
    }
}
