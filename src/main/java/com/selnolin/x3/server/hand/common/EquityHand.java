/*
 * Holds one player's two cards, parsed from four-character text, with a current ranking that can
 * change and a tally object that accumulates results across boards. The first ranking passed to
 * setRanking is kept as the initial ranking.
 */
package com.selnolin.x3.server.hand.common;

/**
 * The two hole cards of one player in the equity calculation, with the ranking of the board being
 * evaluated and the win/tie tally of all the boards.
 */
public class EquityHand {

    private final EquityCard[] cards;
    private final HandEquityValue value = new HandEquityValue();
    private HandRanking ranking;
    private HandRanking initialRanking;

    public EquityHand(EquityCard card1, EquityCard card2) {
        this.cards = new EquityCard[] { card1, card2 };
    }

    /**
     * Four characters, two cards, for example "AhKd".
     */
    public static EquityHand fromString(String text) {
        if (text == null || text.length() != 4) {
            throw new IllegalArgumentException("A hand is four characters: " + text);
        }
        // Each half goes through EquityCard.fromString, so a bad rank or suit throws; two
        // identical cards are not rejected.
        return new EquityHand(EquityCard.fromString(text.substring(0, 2)), EquityCard.fromString(text.substring(2, 4)));
    }

    public EquityCard getCard(int index) {
        // Only index 0 or 1 is valid; any other index throws ArrayIndexOutOfBoundsException.
        return cards[index];
    }

    public HandRanking getRanking() {
        return ranking;
    }

    /**
     * The first ranking set is kept as the initial one: the ranking on the known cards, which the
     * calculator restores before each runout.
     */
    public void setRanking(HandRanking ranking) {
        // Only a call made while initialRanking is null stores it. A null first argument therefore
        // leaves it unset for the next call to fill, and later calls change only the current
        // ranking.
        if (initialRanking == null) {
            initialRanking = ranking;
        }
        this.ranking = ranking;
    }

    public HandRanking getInitialRanking() {
        return initialRanking;
    }

    public HandEquityValue getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "" + cards[0] + cards[1];
    }
}
