/*
 * Parses and prints two-character card text by pairing a Suit with a CardRank. Equality and
 * hashing use both fields, so cards compare and hash as values.
 */
package com.selnolin.x3.server.hand.common;

/**
 * One card of the equity calculation: a suit and a rank, written as in PokerCard.getEquityCards(),
 * for example "Ah" or "Tc".
 */
public class EquityCard {

    public enum Suit {
        CLUBS('c'), DIAMONDS('d'), HEARTS('h'), SPADES('s');

        private final char symbol;

        Suit(char symbol) {
            this.symbol = symbol;
        }

        public char getSymbol() {
            return symbol;
        }

        public static Suit fromSymbol(char symbol) {
            for (Suit suit : values()) {
                // Lowercasing accepts 'H' as well as 'h'; any other character ends in the
                // exception below.
                if (suit.symbol == Character.toLowerCase(symbol)) {
                    return suit;
                }
            }
            throw new IllegalArgumentException("Unknown card suit: " + symbol);
        }
    }

    private final Suit suit;
    private final CardRank rank;

    public EquityCard(Suit suit, CardRank rank) {
        this.suit = suit;
        this.rank = rank;
    }

    /**
     * Two characters, the rank then the suit.
     */
    public static EquityCard fromString(String text) {
        if (text == null || text.length() != 2) {
            throw new IllegalArgumentException("A card is two characters: " + text);
        }
        // The text is rank first, so charAt(0) goes to CardRank and charAt(1) to Suit; either call
        // throws on an unknown symbol.
        return new EquityCard(Suit.fromSymbol(text.charAt(1)), CardRank.fromSymbol(text.charAt(0)));
    }

    public Suit getSuit() {
        return suit;
    }

    public CardRank getRank() {
        return rank;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EquityCard)) {
            return false;
        }
        EquityCard card = (EquityCard) obj;
        return card.suit == suit && card.rank == rank;
    }

    @Override
    public int hashCode() {
        // Gives each of the 52 cards its own value from 0 to 51; for example, the ace of hearts is
        // 2 * 13 + 12 = 38.
        return suit.ordinal() * 13 + rank.ordinal();
    }

    @Override
    public String toString() {
        return "" + rank.getSymbol() + suit.getSymbol();
    }
}
