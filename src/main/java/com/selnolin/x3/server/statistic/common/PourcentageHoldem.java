/*
 * Passes all-in equity to EquityCalculator and classifies a pair of hands by suit relation into
 * three colour codes.
 */
package com.selnolin.x3.server.statistic.common;

import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.server.hand.common.EquityCalculator;

import java.util.HashMap;
import java.util.List;

/**
 * Hold'em all-in equities, and the colour (suit relation) of a preflop confrontation, the colour
 * column of percentage_preflop.
 */
public class PourcentageHoldem {

    /** At least one of the two hands is not suited. */
    public static final int COLOR_NOT_SUITED = 0;
    /** Both hands are suited, in the same suit. */
    public static final int COLOR_SAME_SUIT = 1;
    /** Both hands are suited, in two different suits. */
    public static final int COLOR_OTHER_SUITS = 2;

    /**
     * The equity (percent) of each seat's hole cards on the board, ties shared; the equity
     * calculator does the work (a sampled estimate on an empty board).
     */
    public static HashMap<Integer, Float> getPourcent(List<PokerCard> board, HashMap<Integer, List<PokerCard>> seatsCards) {
        // Returns the map EquityCalculator produces for these arguments unchanged.
        return EquityCalculator.getPourcent(board, seatsCards);
    }

    /**
     * color1 and color2 are the colours of the two hands: the PokerCard colour (HEART, SPADE, CLUB,
     * DIAMOND) of a suited hand, 0 for an offsuit hand or a pair.
     */
    public static int getColorOfConfrontation(int color1, int color2) {
        // A 0 on either side means an offsuit hand or a pair, so the suits cannot be compared and
        // the result is 0.
        if (color1 == 0 || color2 == 0) {
            return COLOR_NOT_SUITED;
        }
        // For two suited hands, equal colours give 1 and different colours give 2.
        return color1 == color2 ? COLOR_SAME_SUIT : COLOR_OTHER_SUITS;
    }
}
