/*
 * Represents two hole cards and derives a canonical text key such as "AKs" from two PokerCards.
 * setValue builds that key, then copies the ranking value, newValue and the pair, suited and
 * connector flags from the game service's hole-card map. Instances built from card numbers
 * therefore take their ranking from the matching entry there. Equality and ordering both use only
 * value, and higher values sort first.
 */
package com.selnolin.x3.common.poker;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for players HoleCards and all Holes Cards averages
 *
 */
public class HoleCards implements GlobalVariables, Comparable<HoleCards> {

    /**
     * When built from two numbers, card1 holds the lower card number; the order is by num, not by
     * rank.
     */
    private PokerCard card1;
    private PokerCard card2;
    private int nbHands;
    private boolean pair = false;
    private boolean suited = false;
    private boolean connector = false;
    private int value = 0;
    private int newValue = 0;
    private String cardsText;
    private int seat = 0;
    private String key = EMPTY;

    /**
     * Sorting by number keeps card1 as the lower num, so a zero passed as either number ends up in
     * card1. That matters because the emptiness check in setValue reads only card1.
     */
    public HoleCards(int num1, int num2) {
        if (num1 > num2) {
            this.card1 = new PokerCard(num2);
            this.card2 = new PokerCard(num1);
        } else {
            this.card1 = new PokerCard(num1);
            this.card2 = new PokerCard(num2);
        }
        setValue();
    }

    /**
     * Create empty HoleCards
     */
    public HoleCards() {
        // setValue is not called here, so value stays 0 and cardsText stays null until it runs.
        this.card1 = new PokerCard(0);
        this.card2 = new PokerCard(0);
    }

    /**
     * Both cards stay null here, so setCard1 and setCard2 must be called before setValue.
     */
    public HoleCards(String cardsText) {
        this.cardsText = cardsText;
    }

    public void setValue() {
        cardsText = "";
        // num % 13 gives 1 to 12 for deuce through king and 0 for the ace of each suit, following
        // PokerCard numbering.
        int card1High = getCard1().getNum() % 13;
        int card2High = getCard2().getNum() % 13;

        if (getCard1().getNum() > 0) {
            String strCard1 = "";
            if (card1High == 0) {
                // The ace is remapped to 13 so that it outranks the king when the two cards are
                // ordered further down.
                card1High = 13;
                strCard1 = strCard1 + "A";
            } else if (card1High < 9) {
                // Ranks 1 to 8 print as the digits 2 to 9 by adding one.
                strCard1 = strCard1 + "" + (card1High + 1);
            } else if (card1High == 9) {
                strCard1 = strCard1 + "T";
            } else if (card1High == 10) {
                strCard1 = strCard1 + "J";
            } else if (card1High == 11) {
                strCard1 = strCard1 + "Q";
            } else if (card1High == 12) {
                strCard1 = strCard1 + "K";
            }
            String strCard2 = "";
            if (card2High == 0) {
                card2High = 13;
                strCard2 = strCard2 + "A";
            } else if (card2High < 9) {
                strCard2 = strCard2 + "" + (card2High + 1);
            } else if (card2High == 9) {
                strCard2 = strCard2 + "T";
            } else if (card2High == 10) {
                strCard2 = strCard2 + "J";
            } else if (card2High == 11) {
                strCard2 = strCard2 + "Q";
            } else if (card2High == 12) {
                strCard2 = strCard2 + "K";
            }
            // Note that a_k = k_a .. thus we sort by descending
            // rank
            if (card1High >= card2High) {
                // Example: numbers 14 and 26 give ranks 1 and 0; the ace becomes 13, so the text
                // is "A2", and because both are spades it becomes "A2s". Pairs get no suffix.
                cardsText = strCard1 + strCard2;
            } else {
                cardsText = strCard2 + strCard1;
            }
            if (card1High != card2High && getCard1().getColor() == getCard2().getColor()) {
                cardsText = cardsText + "s";
            } else if (card1High != card2High && getCard1().getColor() != getCard2().getColor()) {
                cardsText = cardsText + "o";
            }

            // If the key is not in the map, value, newValue and the three flags are left
            // unchanged.
            HoleCards hc = SelnolinApplication.getGameService().getHoleCards().get(cardsText);

            if (hc != null) {
                value = hc.getValue();
                newValue = hc.getNewValue();
                setPair(hc.isPair());
                setSuited(hc.isSuited());
                setConnector(hc.isConnector());
            }
        } else {
            // Empty hands, where card1's number is 0 or less, get the fixed value 170 for both
            // rankings and keep an empty text.
            value = 170;
            newValue = 170;
        }

    }

    public PokerCard getCard1() {
        return card1;
    }

    public void setCard1(PokerCard card1) {
        this.card1 = card1;
    }

    public PokerCard getCard2() {
        return card2;
    }

    public void setCard2(PokerCard card2) {
        this.card2 = card2;
    }

    public List<PokerCard> getCards() {
        List<PokerCard> cards = new ArrayList<PokerCard>();
        cards.add(card1);
        cards.add(card2);
        return cards;
    }

    public int getNbHands() {
        return nbHands;
    }

    public void setNbHands(int nbHands) {
        this.nbHands = nbHands;
    }

    public void addNbHands(int nbHands) {
        this.nbHands += nbHands;
    }

    /**
     * Returns the same field as getValue.
     */
    public int getOldValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // Only value is compared, so two different hands with the same ranking value are equal.
        if (obj == null || !(obj instanceof HoleCards)) {
            return false;
        }
        HoleCards h = (HoleCards) obj;
        if (h.getValue() == this.getValue()) {
            return true;
        }
        return false;
    }

    public boolean isPair() {
        return pair;
    }

    public void setPair(boolean pair) {
        this.pair = pair;
    }

    public boolean isSuited() {
        return suited;
    }

    public void setSuited(boolean suited) {
        this.suited = suited;
    }

    public boolean isConnector() {
        return connector;
    }

    public void setConnector(boolean connector) {
        this.connector = connector;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getCardsText() {
        return cardsText;
    }

    public void setCardsText(String cardsText) {
        this.cardsText = cardsText;
    }

    public int getNewValue() {
        return newValue;
    }

    public void setNewValue(int newValue) {
        this.newValue = newValue;
    }

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    @Override
    public int compareTo(HoleCards o) {
        // A higher value sorts first, so sorting gives descending value order.
        if (this.getValue() > o.getValue()) {
            return -1;
        }
        if (o.getValue() > this.getValue()) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return getValue() + "";
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
