/*
 * Holds one seat's money and result figures for a hand. Every value is set or summed by callers,
 * and nothing is derived here. Bets cover the current street and can be replaced with setBets,
 * while invested, collected and expectedValue cover the whole hand. The street map is returned
 * live, so equities are written straight into it.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.x3.common.poker.PokerVariables.Step;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Money state of one seat during a hand: its bets on the current street, its ante, what it
 * invested in the whole hand and collected, its starting chips, and its results (winner, expected
 * value, equity per street).
 */
public class HandSeat {

    private final int seat;
    private float bets = 0;
    private float ante = 0;
    private float collected = 0;
    private float invested = 0;
    private float startingChips = 0;
    /** -1 until a pot adds to it. */
    private float expectedValue = -1;
    private boolean winner = false;
    private boolean hasCards = false;
    private boolean active = false;
    /** Filled by one thread per street, hence concurrent. */
    private final Map<Step, Float> streetPercentages = new ConcurrentHashMap<Step, Float>();

    public HandSeat(int seat) {
        this.seat = seat;
    }

    public int getSeat() {
        return seat;
    }

    public float getBets() {
        return bets;
    }

    public void setBets(float bets) {
        this.bets = bets;
    }

    /**
     * Adds to the street's bets; setBets replaces them instead.
     */
    public void addBets(float bets) {
        this.bets += bets;
    }

    public void setAnte(float ante) {
        this.ante = ante;
    }

    public float getCollected() {
        return collected;
    }

    /**
     * Sums every collection, so a seat that wins two pots gets both amounts added.
     */
    public void addCollected(float collected) {
        this.collected += collected;
    }

    public boolean isWinner() {
        return winner;
    }

    public void setWinner(boolean winner) {
        this.winner = winner;
    }

    public boolean hasCards() {
        return hasCards;
    }

    public void setHasCards(boolean hasCards) {
        this.hasCards = hasCards;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public float getExpectedValue() {
        return expectedValue;
    }

    /**
     * The first share replaces the unset -1, the next ones add to it.
     */
    public void addExpectedValue(float expectedValue) {
        // Example: shares of 12.5 and then -4 go from -1 to 0, then to 12.5, then to 8.5; a seat
        // never given a share stays at -1.
        if (this.expectedValue == -1) {
            this.expectedValue = 0;
        }
        this.expectedValue += expectedValue;
    }

    public float getInvested() {
        return invested;
    }

    public void setInvested(float invested) {
        this.invested = invested;
    }

    public float getStartingChips() {
        return startingChips;
    }

    public void setStartingChips(float startingChips) {
        this.startingChips = startingChips;
    }

    /**
     * Returned live; writers put one equity per street into this map.
     */
    public Map<Step, Float> getStreetPercentages() {
        return streetPercentages;
    }
}
