/*
 * Counts boards and accumulates whole wins and fractional tie shares for one hand, then turns them
 * into a percentage on demand.
 */
package com.selnolin.x3.server.hand.common;

/**
 * Win and tie tally of one hand over the boards dealt. A board won alone counts 1, a board shared
 * by n best hands counts 1/n, a lost board 0; the equity is the average, in percent.
 */
public class HandEquityValue {

    private long possibleHands = 0;
    private long wins = 0;
    private double tieShares = 0;

    /**
     * count is the number of hands sharing the best ranking on this board.
     */
    public void addPossibleHand(boolean win, int count) {
        possibleHands++;
        if (win) {
            if (count > 1) {
                // A three-way split adds 1/3. Over three boards, one outright win plus one
                // three-way split gives (1 + 0.333) * 100 / 3, about 44.44.
                tieShares += 1d / count;
            } else {
                wins++;
            }
        }
    }

    public float getEquity() {
        // Before any board is added, the equity is 0 instead of a division by zero.
        if (possibleHands == 0) {
            return 0;
        }
        return (float) ((wins + tieShares) * 100d / possibleHands);
    }

    @Override
    public String toString() {
        return String.format("%.2f%% (%d won, %.2f tied, %d boards)", getEquity(), wins, tieShares, possibleHands);
    }
}
