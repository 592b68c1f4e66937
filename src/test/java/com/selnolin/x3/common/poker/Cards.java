/*
 * Turns a string of two-character cards, rank then suit, into PokerCards.
 */
package com.selnolin.x3.common.poker;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: PokerCards from text such as "AsKd".
 */
public final class Cards {

    private Cards() {
    }

    public static List<PokerCard> of(String text) {
        List<PokerCard> cards = new ArrayList<PokerCard>();
        for (int i = 0; i + 1 < text.length(); i += 2) {
            // Adding 2 maps '2' to 2 and 'A' to 14; a character outside the list gives 1, and an
            // odd trailing character is skipped by the loop bound.
            int value = "23456789TJQKA".indexOf(text.charAt(i)) + 2;
            int color = "hscd".indexOf(text.charAt(i + 1)) + 1; // HEART 1, SPADE 2, CLUB 3, DIAMOND 4
            cards.add(new PokerCard(color, value));
        }
        return cards;
    }
}
