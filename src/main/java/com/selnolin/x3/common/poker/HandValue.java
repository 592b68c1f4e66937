/*
 * Evaluates a hand in three steps: it builds the board-plus-hole card list, converts the known
 * cards to equity cards, and ranks them with HandRanking. The ranking value is subtracted from
 * WORST_VALUE, so a stronger ranking gives a lower number. addStartingHandPlus adds cards without
 * clearing the ones already there, so each new set of hole cards needs resetHandValue first.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.x3.server.hand.common.EquityCard;
import com.selnolin.x3.server.hand.common.HandRanking;

import java.util.ArrayList;
import java.util.List;

/**
 * Hold'em made-hand value: the best five cards of a board plus the hole cards added to it. Lower
 * is better, equal values split the pot, and every value is below 99999, the value the callers
 * start their comparisons from.
 */
public class HandValue {

    /**
     * A value is this minus HandRanking.getValue(), which stays under 90000.
     */
    private static final int WORST_VALUE = 90000;

    protected final List<PokerCard> board = new ArrayList<PokerCard>();
    protected final List<PokerCard> holeCards = new ArrayList<PokerCard>();

    public HandValue(List<PokerCard> board) {
        resetHandValue(board);
    }

    /**
     * Back to the board alone; the hole cards added before are dropped.
     */
    public void resetHandValue(List<PokerCard> board) {
        this.board.clear();
        this.board.addAll(board);
        this.holeCards.clear();
    }

    /**
     * Adds the hole cards to the board and returns the value of the hand.
     */
    public int addStartingHandPlus(List<PokerCard> holeCards) {
        // Hole cards accumulate: a second call without resetHandValue ranks the board together
        // with both sets of hole cards.
        this.holeCards.addAll(holeCards);
        // Example: a ranking value of 7000 gives 83000, and a stronger ranking of 8000 gives
        // 82000.
        return WORST_VALUE - getRanking().getValue();
    }

    protected HandRanking getRanking() {
        // Works on a fresh list, so the board and hole lists are left unchanged.
        List<PokerCard> cards = new ArrayList<PokerCard>(board);
        cards.addAll(holeCards);
        return HandRanking.evaluateRanking(false, toEquityCards(cards));
    }

    /**
     * The known cards (number above zero), as the equity code writes them.
     */
    public static EquityCard[] toEquityCards(List<PokerCard> cards) {
        List<EquityCard> equityCards = new ArrayList<EquityCard>();
        for (PokerCard card : cards) {
            // Cards numbered 0 or below are skipped, so unknown cards shrink the array instead of
            // failing.
            if (card.getNum() > 0) {
                equityCards.add(EquityCard.fromString(card.getEquityCards()));
            }
        }
        return equityCards.toArray(new EquityCard[0]);
    }
}
