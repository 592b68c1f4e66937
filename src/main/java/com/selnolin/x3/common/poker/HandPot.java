/*
 * Accumulates one pot's data as a hand is worked through: seats are added as eligible, investments
 * are summed per seat, and sizes, street and winners are set once known. Nothing here computes the
 * pot; callers fill every field. The lists and maps are handed out as they are, so changes made
 * through the getters change the pot itself.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.x3.common.poker.PokerVariables.Step;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * One pot of a hand, the main pot (index 1) or a side pot: the seats that can win it and what each
 * seat put in it, its size, the street it was settled on, its winners, and the equity of its seats
 * at showdown (percent).
 */
public class HandPot {

    private final int index;
    /**
     * Keeps insertion order and duplicates, since addSeat does not check whether the seat is
     * already there.
     */
    private final List<Integer> seats = new ArrayList<Integer>();
    private final List<Integer> seatsAtShowdown = new ArrayList<Integer>();
    private final HashMap<Integer, Float> seatsInvestment = new HashMap<Integer, Float>();
    private final HashMap<Integer, Float> seatsPercentages = new HashMap<Integer, Float>();
    private float potSize = 0;
    /** This pot and every pot before it. */
    private float totalPotSize = 0;
    private Step step = Step.NONE;
    private List<Integer> winners = new ArrayList<Integer>();

    public HandPot(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public Collection<Integer> getSeats() {
        return seats;
    }

    public void addSeat(int seat) {
        seats.add(seat);
    }

    public List<Integer> getSeatsAtShowdown() {
        return seatsAtShowdown;
    }

    public void addSeatsAtShowdown(int seat) {
        seatsAtShowdown.add(seat);
    }

    /**
     * A seat that never invested reads as 0 rather than null.
     */
    public float getSeatInvestment(int seat) {
        Float investment = seatsInvestment.get(seat);
        return investment == null ? 0 : investment;
    }

    public void addSeatInvestment(int seat, float investment) {
        // Adds to the running sum. Example: 20 and then 30 for seat 2 leaves 50.
        seatsInvestment.put(seat, getSeatInvestment(seat) + investment);
    }

    public float getPotSize() {
        return potSize;
    }

    public void setPotSize(float potSize) {
        this.potSize = potSize;
    }

    public float getTotalPotSize() {
        return totalPotSize;
    }

    public void setTotalPotSize(float totalPotSize) {
        this.totalPotSize = totalPotSize;
    }

    /**
     * Adds to the running total, while setTotalPotSize replaces it.
     */
    public void addTotalPotSize(float totalPotSize) {
        this.totalPotSize += totalPotSize;
    }

    public Step getStep() {
        return step;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    public List<Integer> getWinners() {
        return winners;
    }

    /**
     * Keeps the list it is given as its own reference, without copying it.
     */
    public void setWinners(List<Integer> winners) {
        this.winners = winners;
    }

    /**
     * There is no setter, so the map is filled through the reference returned here.
     */
    public HashMap<Integer, Float> getSeatsPercentages() {
        return seatsPercentages;
    }
}
