/*
 * Classifies one player's hole cards against a fixed board, checking in this order: first a made
 * hand that beats the board's own category, then, on the river, nothing further, then flush and
 * straight draws, and last overcards. The board array is built once. Each call adds the two hole
 * cards, ranks both card sets with HandRanking, and uses the rank and suit helpers for the draw
 * and overcard checks. Smaller constants are stronger hands, which lets a HandRanking category map
 * to a constant by subtraction.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.x3.server.hand.common.EquityCard;
import com.selnolin.x3.server.hand.common.HandRanking;

import java.util.Arrays;
import java.util.List;

/**
 * Hold'em hand rank of hole cards on a flop, turn or river board, stored per street
 * (HAND_RANK_F/T/FINAL) and filtered by the ids of the final hand filter ("filter.finalhand.N").
 * A made hand counts only when the hole cards make it better than the board alone; draws and
 * overcards only before the river.
 */
public class HandValueSummary {

    public static final int NOT_EVALUATED = 0;
    public static final int STRAIGHT_FLUSH = 2;
    public static final int FOUR_OF_A_KIND = 3;
    public static final int FULL_HOUSE = 4;
    public static final int FLUSH = 5;
    public static final int STRAIGHT = 6;
    public static final int THREE_OF_A_KIND = 7;
    public static final int TWO_PAIR = 8;
    /** A pair at least as high as the highest board card: top pair or overpair. */
    public static final int TOP_PAIR = 9;
    public static final int PAIR = 10;
    public static final int FLUSH_AND_STRAIGHT_DRAW = 11;
    public static final int FLUSH_DRAW = 12;
    public static final int STRAIGHT_DRAW = 13;
    public static final int TWO_OVERCARDS = 14;
    public static final int ONE_OVERCARD = 15;
    public static final int NOTHING = 16;

    private final EquityCard[] board;

    /**
     * board: 3, 4 or 5 cards.
     */
    public HandValueSummary(List<PokerCard> board) {
        this.board = HandValue.toEquityCards(board);
    }

    /**
     * The rank of two hole cards on the board; 0 when there are not two known hole cards or not at
     * least three board cards.
     */
    public int getHandRankSummary(List<PokerCard> holeCards, boolean river) {
        EquityCard[] hole = HandValue.toEquityCards(holeCards);
        // toEquityCards drops unknown hole cards, so a single hidden card gives 0 here.
        if (hole.length != 2 || board.length < 3) {
            return NOT_EVALUATED;
        }
        // copyOf pads the array with two null slots, which the hole cards then fill.
        EquityCard[] cards = Arrays.copyOf(board, board.length + 2);
        cards[board.length] = hole[0];
        cards[board.length + 1] = hole[1];
        HandRanking hand = HandRanking.evaluateRanking(false, cards);
        int boardTop = highestRank(board);
        // Comparing against the board's own category keeps hands everyone shares out of the made
        // hands; a paired board plus a pair in the hole gives two pair, which does count.
        if (hand.getCategory() > HandRanking.evaluateRanking(false, board).getCategory()) {
            if (hand.getCategory() == HandRanking.ONE_PAIR) {
                // The first rank is compared with the board's top ordinal, so a tie counts as a
                // top pair: with boardTop at 11, a first rank of 11 or 12 gives TOP_PAIR and 7
                // gives PAIR.
                return hand.getRanks()[0] >= boardTop ? TOP_PAIR : PAIR;
            }
            // two pair 2 gives 8 ... straight flush 8 gives 2
            return 10 - hand.getCategory();
        }
        // No card is to come on the river, so draws and overcards are not checked.
        if (river) {
            return NOTHING;
        }
        boolean flushDraw = false;
        for (EquityCard.Suit suit : EquityCard.Suit.values()) {
            int inHole = count(hole, suit);
            // A flush draw needs at least one hole card of the suit and exactly four cards of it
            // in all; four suited cards on the board alone do not count.
            flushDraw |= inHole > 0 && inHole + count(board, suit) == 4;
        }
        boolean straightDraw = false;
        int handMask = rankMask(cards);
        int boardMask = rankMask(board);
        // Each of the 13 ranks is tried as the missing card: a draw exists when that rank
        // completes a straight with the hole cards but not with the board alone.
        for (int rank = 0; rank < 13; rank++) {
            straightDraw |= HandRanking.straightTop(handMask | 1 << rank) >= 0
                    && HandRanking.straightTop(boardMask | 1 << rank) < 0;
        }
        if (flushDraw) {
            return straightDraw ? FLUSH_AND_STRAIGHT_DRAW : FLUSH_DRAW;
        }
        if (straightDraw) {
            return STRAIGHT_DRAW;
        }
        // An overcard ranks above every board card; a hole card tied with the board's top card is
        // not an overcard.
        int overcards = 0;
        for (EquityCard card : hole) {
            if (card.getRank().ordinal() > boardTop) {
                overcards++;
            }
        }
        return overcards == 2 ? TWO_OVERCARDS : overcards == 1 ? ONE_OVERCARD : NOTHING;
    }

    /**
     * Returns -1 for an empty array, so any card ranks above it.
     */
    public static int highestRank(EquityCard[] cards) {
        int highest = -1;
        for (EquityCard card : cards) {
            highest = Math.max(highest, card.getRank().ordinal());
        }
        return highest;
    }

    public static int count(EquityCard[] cards, EquityCard.Suit suit) {
        int count = 0;
        for (EquityCard card : cards) {
            if (card.getSuit() == suit) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets one bit per rank ordinal; duplicate ranks set the same bit, so pairs leave no trace in
     * the mask.
     */
    public static int rankMask(EquityCard[] cards) {
        int mask = 0;
        for (EquityCard card : cards) {
            mask |= 1 << card.getRank().ordinal();
        }
        return mask;
    }
}
