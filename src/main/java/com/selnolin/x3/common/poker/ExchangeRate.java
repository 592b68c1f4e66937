/*
 * A plain bean read and written through its getters and setters; it converts nothing itself.
 * Example: a rate of 1.5 means 10 units of from are worth 15 units of to.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.x3.common.poker.PokerVariables.Currency;

/**
 * One exchange rate of the downloaded list (JSON items {"from", "to", "rate"}): one unit of from
 * is worth rate units of to. A currency this version does not know is read as null.
 */
public class ExchangeRate {

    private Currency from;
    private Currency to;
    /**
     * Stays 0 until setRate is called, so an item read without a rate converts everything to 0.
     */
    private float rate;

    public Currency getFrom() {
        return from;
    }

    public void setFrom(Currency from) {
        this.from = from;
    }

    public Currency getTo() {
        return to;
    }

    public void setTo(Currency to) {
        this.to = to;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
}
