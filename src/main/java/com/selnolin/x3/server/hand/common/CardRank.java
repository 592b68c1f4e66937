/*
 * Maps the thirteen rank symbols to enum constants and back, so card text parses into ranks whose
 * declaration order also gives rank strength.
 */
package com.selnolin.x3.server.hand.common;

/**
 * The 13 card ranks, from two to ace. ordinal() is the rank order HandRanking uses: 0 for a two,
 * 12 for an ace.
 */
public enum CardRank {

    TWO('2'), THREE('3'), FOUR('4'), FIVE('5'), SIX('6'), SEVEN('7'), EIGHT('8'), NINE('9'), TEN('T'),
    JACK('J'), QUEEN('Q'), KING('K'), ACE('A');

    private final char symbol;

    CardRank(char symbol) {
        this.symbol = symbol;
    }

    public char getSymbol() {
        return symbol;
    }

    /**
     * The rank of a symbol as PokerCard.getEquityCards() writes it: 2..9, T, J, Q, K, A.
     */
    public static CardRank fromSymbol(char symbol) {
        for (CardRank rank : values()) {
            // Uppercasing lets 't', 'j', 'q', 'k' and 'a' parse too, and digits pass unchanged;
            // any other character falls through to the exception.
            if (rank.symbol == Character.toUpperCase(symbol)) {
                return rank;
            }
        }
        throw new IllegalArgumentException("Unknown card rank: " + symbol);
    }
}
