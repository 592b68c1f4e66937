/*
 * Models one card as a number from 1 to 52: clubs 1-13, spades 14-26, hearts 27-39 and diamonds
 * 40-52, each suit running from deuce to ace. Both constructors and changeCard derive the rank (2
 * to 14) and the suit from that number. equals, hashCode and the straight-flush key use the
 * number, while compareTo uses the rank alone. The text methods print T, J, Q, K or A for high
 * ranks and add a suit letter.
 */
package com.selnolin.x3.common.poker;

public class PokerCard implements Comparable<PokerCard> {

    /**
     * Within each suit, the card number minus the suit's first number plus 2 gives the rank, so
     * KING_CLUB, number 12, has rank 13.
     */
    public static final int TWO_CLUB = 1;
    public static final int THREE_CLUB = 2;
    public static final int FOUR_CLUB = 3;
    public static final int FIVE_CLUB = 4;
    public static final int SIX_CLUB = 5;
    public static final int SEVEN_CLUB = 6;
    public static final int EIGHT_CLUB = 7;
    public static final int NINE_CLUB = 8;
    public static final int TEN_CLUB = 9;
    public static final int JACK_CLUB = 10;
    public static final int QUEEN_CLUB = 11;
    public static final int KING_CLUB = 12;
    public static final int AS_CLUB = 13;

    public static final int TWO_SPADE = 14;
    public static final int THREE_SPADE = 15;
    public static final int FOUR_SPADE = 16;
    public static final int FIVE_SPADE = 17;
    public static final int SIX_SPADE = 18;
    public static final int SEVEN_SPADE = 19;
    public static final int EIGHT_SPADE = 20;
    public static final int NINE_SPADE = 21;
    public static final int TEN_SPADE = 22;
    public static final int JACK_SPADE = 23;
    public static final int QUEEN_SPADE = 24;
    public static final int KING_SPADE = 25;
    public static final int AS_SPADE = 26;

    public static final int TWO_HEART = 27;
    public static final int THREE_HEART = 28;
    public static final int FOUR_HEART = 29;
    public static final int FIVE_HEART = 30;
    public static final int SIX_HEART = 31;
    public static final int SEVEN_HEART = 32;
    public static final int EIGHT_HEART = 33;
    public static final int NINE_HEART = 34;
    public static final int TEN_HEART = 35;
    public static final int JACK_HEART = 36;
    public static final int QUEEN_HEART = 37;
    public static final int KING_HEART = 38;
    public static final int AS_HEART = 39;

    public static final int TWO_DIAMOND = 40;
    public static final int THREE_DIAMOND = 41;
    public static final int FOUR_DIAMOND = 42;
    public static final int FIVE_DIAMOND = 43;
    public static final int SIX_DIAMOND = 44;
    public static final int SEVEN_DIAMOND = 45;
    public static final int EIGHT_DIAMOND = 46;
    public static final int NINE_DIAMOND = 47;
    public static final int TEN_DIAMOND = 48;
    public static final int JACK_DIAMOND = 49;
    public static final int QUEEN_DIAMOND = 50;
    public static final int KING_DIAMOND = 51;
    public static final int AS_DIAMOND = 52;


    /**
     * Suit codes use a separate scheme from the order of suits in card numbers: hearts come first
     * here but third in the numbering.
     */
    public static final int HEART = 1;
    public static final int SPADE = 2;
    public static final int CLUB = 3;
    public static final int DIAMOND = 4;

    /**
     * The four suit codes in code order, for iterating over suits.
     */
    public static final int[] allColors = new int[] { HEART, SPADE, CLUB, DIAMOND };

    private int num;
    private int color;
    /**
     * Always derived from num, never set on its own.
     */
    private int valueFrom2To14 = 0; // 11 for jack, 12 for queen, 13 for king and 14 for
    // as

    public PokerCard(int num) {
        this.num = num;
        // Example: num 13 gives 0, so rank 14, the ace of clubs; num 14 gives 1, so rank 2, the
        // deuce of spades. num 0 also lands on rank 14 with the club suit.
        this.valueFrom2To14 = num % 13;
        if (this.valueFrom2To14 == 0) {
            this.valueFrom2To14 = 14;
        } else {
            this.valueFrom2To14 = this.valueFrom2To14 + 1;
        }
        if (num < 14) {
            this.color = PokerCard.CLUB;
        } else if (num < 27) {
            this.color = PokerCard.SPADE;
        } else if (num < 40) {
            this.color = PokerCard.HEART;
        } else {
            this.color = PokerCard.DIAMOND;
        }
    }

    /**
     * value is a rank from 2 to 14. The suit's first number plus value - 2 gives the card number,
     * e.g. HEART with 14 gives 27 + 12 = 39, which is AS_HEART. A color that matches no suit makes
     * num start from 0.
     */
    public PokerCard(int color, int value) {
        if (color == CLUB) {
            this.num = 1;
        } else if (color == SPADE) {
            this.num = 14;
        } else if (color == HEART) {
            this.num = 27;
        } else if (color == DIAMOND) {
            this.num = 40;
        }
        this.num = this.num + value - 2;
        int valueFrom1To13 = this.num % 13;
        if (valueFrom1To13 == 0) {
            this.valueFrom2To14 = 14;
        } else {
            this.valueFrom2To14 = valueFrom1To13 + 1;
        }
        if (this.num < 14) {
            this.color = PokerCard.CLUB;
        } else if (this.num < 27) {
            this.color = PokerCard.SPADE;
        } else if (this.num < 40) {
            this.color = PokerCard.HEART;
        } else {
            this.color = PokerCard.DIAMOND;
        }

    }

    /**
     * Recomputes every derived field the same way as the single-number constructor, so one card
     * object can be reused for another card.
     */
    public void changeCard(int num) {
        this.num = num;
        this.valueFrom2To14 = num % 13;
        if (this.valueFrom2To14 == 0) {
            this.valueFrom2To14 = 14;
        } else {
            this.valueFrom2To14 = this.valueFrom2To14 + 1;
        }
        if (num < 14) {
            this.color = PokerCard.CLUB;
        } else if (num < 27) {
            this.color = PokerCard.SPADE;
        } else if (num < 40) {
            this.color = PokerCard.HEART;
        } else {
            this.color = PokerCard.DIAMOND;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == null || o == null || !(o instanceof PokerCard)) {
            return false;
        }
        PokerCard card = (PokerCard) o;
        // Equality and hashCode both use num alone, so the two stay consistent for cards used as
        // keys in hash maps and sets.
        return card.getNum() == this.num;
    }

    @Override
    public int hashCode() {
        return num;
    }

    public int getNum() {
        return num;
    }

    /**
     * Adds a suit offset of 0, 100, 200 or 300 to the rank. Same-suit cards with adjacent ranks
     * then differ by one, e.g. king of hearts 213 and ace of hearts 214. Cards of different suits
     * are at least 88 apart, so they never look consecutive.
     */
    public int getNumForStraightFlush() {
        if (num < 14) {
            return valueFrom2To14;
        } else if (num < 27) {
            return (100 + valueFrom2To14);
        } else if (num < 40) {
            return (200 + valueFrom2To14);
        } else {
            return (200 + 100 + valueFrom2To14);
        }

    }

    public int getColor() {
        return color;
    }

    /**
     * Uses the same number ranges as the color field, so the letter always agrees with getColor.
     */
    public String getColorLog() {
        if (this.num < 14) {
            return "c";
        }
        if (this.num < 27) {
            return "s";
        }
        if (this.num < 40) {
            return "h";
        } else {
            return "d";
        }
    }

    public String getColorLog2PLUS2() {
        if (this.num < 14) {
            return ":club:";
        }
        if (this.num < 27) {
            return ":spade:";
        }
        if (this.num < 40) {
            return ":heart:";
        } else {
            return ":diamond:";
        }
    }

    public int getValueFrom2To14() {
        return valueFrom2To14;
    }

    /**
     * Example: the ace of hearts gives "[Ah]"; ranks 2 to 9 print as digits.
     */
    public String getText() {
        Integer v = this.getValueFrom2To14();
        String valueSTR = v.toString();
        if (v == 14) {
            valueSTR = "A";
        }
        if (v == 10) {
            valueSTR = "T";
        }
        if (v == 11) {
            valueSTR = "J";
        }
        if (v == 12) {
            valueSTR = "Q";
        }
        if (v == 13) {
            valueSTR = "K";
        }
        return "[" + valueSTR + this.getColorLog() + "]";
    }

    /**
     * Same text as getTextLog, without brackets, e.g. "Ah".
     */
    public String getEquityCards() {
        Integer v = this.getValueFrom2To14();
        String valueSTR = v.toString();
        if (v == 14) {
            valueSTR = "A";
        }
        if (v == 10) {
            valueSTR = "T";
        }
        if (v == 11) {
            valueSTR = "J";
        }
        if (v == 12) {
            valueSTR = "Q";
        }
        if (v == 13) {
            valueSTR = "K";
        }
        return valueSTR + this.getColorLog();
    }

    public String getTextLog() {
        Integer v = this.getValueFrom2To14();
        String valueSTR = v.toString();
        if (v == 14) {
            valueSTR = "A";
        }
        if (v == 10) {
            valueSTR = "T";
        }
        if (v == 11) {
            valueSTR = "J";
        }
        if (v == 12) {
            valueSTR = "Q";
        }
        if (v == 13) {
            valueSTR = "K";
        }
        return valueSTR + this.getColorLog();
    }

    @Override
    public String toString() {
        return getTextLog();
    }

    @Override
    public int compareTo(PokerCard card2) {
        // The higher rank sorts first and suit is ignored, so two cards of equal rank compare as 0
        // even though equals tells them apart.
        if (this.getValueFrom2To14() > card2.getValueFrom2To14()) {
            return -1;
        }
        if (card2.getValueFrom2To14() > this.getValueFrom2To14()) {
            return 1;
        }
        return 0;
    }

}
