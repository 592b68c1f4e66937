/*
 * Ranks an Omaha hand by trying every pair of hole cards with every three board cards and keeping
 * the highest HandRanking. getRanking converts the inherited holeCards and board to EquityCards
 * for getBestRanking, which also works on its own with any card arrays.
 */
package com.selnolin.x3.server.statistic.common;

import com.selnolin.x3.common.poker.HandValue;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.server.hand.common.EquityCard;
import com.selnolin.x3.server.hand.common.HandRanking;

import java.util.List;

/**
 * Omaha made-hand value: the best hand of exactly two hole cards and three board cards (all the
 * board when it has fewer). Lower is better, as for HandValue.
 */
public class HandValueOmaha extends HandValue {

    public HandValueOmaha(List<PokerCard> board) {
        super(board);
    }

    @Override
    protected HandRanking getRanking() {
        return getBestRanking(toEquityCards(holeCards), toEquityCards(board));
    }

    public static HandRanking getBestRanking(EquityCard[] hole, EquityCard[] board) {
        HandRanking best = null;
        for (int i = 0; i < hole.length; i++) {
            for (int j = i + 1; j < hole.length; j++) {
                // With three board cards or fewer, each hole pair is ranked with the whole board,
                // so four hole cards on a flop give 6 five-card rankings.
                if (board.length <= 3) {
                    EquityCard[] cards = new EquityCard[board.length + 2];
                    System.arraycopy(board, 0, cards, 2, board.length);
                    cards[0] = hole[i];
                    cards[1] = hole[j];
                    best = best(best, HandRanking.evaluateRanking(false, cards));
                    continue;
                }
                // On a five-card board, each hole pair meets C(5, 3) = 10 triples, so four hole
                // cards give 6 * 10 = 60 evaluations.
                for (int a = 0; a < board.length; a++) {
                    for (int b = a + 1; b < board.length; b++) {
                        for (int c = b + 1; c < board.length; c++) {
                            best = best(best, HandRanking.evaluateRanking(false,
                                    new EquityCard[] { hole[i], hole[j], board[a], board[b], board[c] }));
                        }
                    }
                }
            }
        }
        // Stays null when there are fewer than two hole cards.
        return best;
    }

    private static HandRanking best(HandRanking best, HandRanking ranking) {
        // The comparison is strictly greater, so among equal rankings the first one found is kept.
        return best == null || ranking.compareTo(best) > 0 ? ranking : best;
    }
}
