/*
 * Evaluates a set of EquityCards into a category plus an ordered list of deciding ranks, and
 * compares such rankings. evaluate builds per-rank counts and per-suit rank bitmasks, then tests
 * categories from the strongest down. It passes the chosen grouped ranks and a kicker mask to of,
 * which fills in the kickers. compareTo and getValue read only category and ranks, so any change
 * to how ranks are ordered must keep the two in agreement.
 */
package com.selnolin.x3.server.hand.common;

import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.Arrays;

/**
 * Hold'em ranking of the best five cards among 2 to 7 cards: a category, then the ranks that
 * decide between two hands of that category (the grouped ranks first, then the kickers, each from
 * the highest). With fewer than five cards there are no straights nor flushes, and fewer kickers.
 * A greater ranking is a better hand; equal rankings split the pot.
 */
public class HandRanking implements Comparable<HandRanking> {

    public static final int HIGH_CARD = 0;
    public static final int ONE_PAIR = 1;
    public static final int TWO_PAIR = 2;
    public static final int THREE_OF_A_KIND = 3;
    public static final int STRAIGHT = 4;
    public static final int FLUSH = 5;
    public static final int FULL_HOUSE = 6;
    public static final int FOUR_OF_A_KIND = 7;
    public static final int STRAIGHT_FLUSH = 8;

    private static final String[] NAMES = { "High card", "One pair", "Two pair", "Three of a kind", "Straight",
            "Flush", "Full house", "Four of a kind", "Straight flush" };

    /**
     * Per category, how many of the leading ranks are grouped ranks (pair, trips, straight top...);
     * the ranks after them are distinct kickers.
     */
    private static final int[] GROUPED_RANKS = { 0, 1, 2, 1, 1, 0, 2, 1, 1 };

    private final int category;
    private final int[] ranks;

    private HandRanking(int category, int[] ranks) {
        this.category = category;
        this.ranks = ranks;
    }

    /**
     * When log is true, the cards and the result go through SelnolinUtils.error; the returned
     * ranking is the same either way.
     */
    public static HandRanking evaluateRanking(boolean log, EquityCard[] cards) {
        HandRanking ranking = evaluate(cards);
        if (log) {
            SelnolinUtils.error(Arrays.toString(cards) + " > " + ranking);
        }
        return ranking;
    }

    private static HandRanking evaluate(EquityCard[] cards) {
        // counts[r] is the number of cards of rank r. suitMasks holds one bit per rank for each
        // suit, and mask is the union of all ranks, so repeated ranks collapse into one bit.
        int[] counts = new int[13];
        int[] suitCounts = new int[4];
        int[] suitMasks = new int[4];
        int mask = 0;
        for (EquityCard card : cards) {
            int rank = card.getRank().ordinal();
            int suit = card.getSuit().ordinal();
            counts[rank]++;
            suitCounts[suit]++;
            suitMasks[suit] |= 1 << rank;
            mask |= 1 << rank;
        }
        int flushMask = 0;
        for (int suit = 0; suit < 4; suit++) {
            // With up to seven cards only one suit can reach five, so at most one suit sets
            // flushMask; that mask can hold up to seven ranks.
            if (suitCounts[suit] >= 5) {
                flushMask = suitMasks[suit];
            }
        }
        // The straight flush is tested only within the flush suit's ranks; for example, hearts
        // 5-6-7-8-9 give top 7 and ranks [7].
        if (flushMask != 0 && straightTop(flushMask) >= 0) {
            return of(STRAIGHT_FLUSH, 0, 0, straightTop(flushMask));
        }
        int quads = -1;
        int trips = -1;
        for (int rank = 12; rank >= 0; rank--) {
            // Scanning down from the ace keeps the highest rank with four or with three cards; a
            // second set of trips is left for the pair loop below.
            if (counts[rank] == 4 && quads < 0) {
                quads = rank;
            } else if (counts[rank] == 3 && trips < 0) {
                trips = rank;
            }
        }
        if (quads >= 0) {
            // The kicker is the highest other rank in mask, because of skips the quads rank; four
            // nines with an ace and a king give ranks [7, 12].
            return of(FOUR_OF_A_KIND, mask, 1, quads);
        }
        // a second three of a kind counts as the pair of a full house
        int pair = -1;
        int secondPair = -1;
        for (int rank = 12; rank >= 0; rank--) {
            // Using counts >= 2 also picks up a second set of trips as the pair; for example, 999
            // 666 K is a full house with ranks [7, 4].
            if (rank != trips && counts[rank] >= 2) {
                if (pair < 0) {
                    pair = rank;
                } else if (secondPair < 0) {
                    secondPair = rank;
                }
            }
        }
        if (trips >= 0 && pair >= 0) {
            return of(FULL_HOUSE, 0, 0, trips, pair);
        }
        if (flushMask != 0) {
            // A flush keeps the five highest ranks of the flush suit; of drops any further bits,
            // and the category outranks any straight made across suits.
            return of(FLUSH, flushMask, 5);
        }
        if (straightTop(mask) >= 0) {
            // The straight flush test above has already failed, so this straight may use any
            // suits.
            return of(STRAIGHT, 0, 0, straightTop(mask));
        }
        if (trips >= 0) {
            return of(THREE_OF_A_KIND, mask, 2, trips);
        }
        if (secondPair >= 0) {
            // With three pairs, the third pair stays in mask and can become the kicker: AA KK QQ 2
            // gives [12, 11, 10].
            return of(TWO_PAIR, mask, 1, pair, secondPair);
        }
        if (pair >= 0) {
            // With fewer than five cards, fewer kickers come out; a lone pair of twos gives [0].
            return of(ONE_PAIR, mask, 3, pair);
        }
        return of(HIGH_CARD, mask, 5);
    }

    /**
     * The grouped ranks, then up to nbKickers of the highest ranks of the mask that are not among
     * them.
     */
    private static HandRanking of(int category, int mask, int nbKickers, int... grouped) {
        // The array is sized for the grouped ranks plus no more kickers than mask has bits. Bits
        // equal to a grouped rank are skipped, so the fill can end short, and the array is trimmed
        // on return.
        int[] ranks = Arrays.copyOf(grouped, grouped.length + Math.min(nbKickers, Integer.bitCount(mask)));
        int size = grouped.length;
        for (int rank = 12; rank >= 0 && size < ranks.length; rank--) {
            if ((mask & (1 << rank)) != 0 && !contains(grouped, rank)) {
                ranks[size++] = rank;
            }
        }
        return new HandRanking(category, Arrays.copyOf(ranks, size));
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The top rank of the highest straight among the ranks of the mask (bit n for rank n), 3 for
     * the wheel A-2-3-4-5, -1 without a straight.
     */
    public static int straightTop(int rankMask) {
        for (int top = 12; top >= 4; top--) {
            // 0x1F covers five adjacent rank bits; for top 12 it spans bits 8 to 12, ten to ace.
            int straight = 0x1F << (top - 4);
            if ((rankMask & straight) == straight) {
                return top;
            }
        }
        // This mask is bits 0 to 3 (two to five) plus bit 12 (ace). It is checked last, so
        // 2-3-4-5-6 returns 4 before the wheel is considered.
        int wheel = 0x100F;
        return (rankMask & wheel) == wheel ? 3 : -1;
    }

    public int getCategory() {
        return category;
    }

    /**
     * The deciding ranks, 0 for a two to 12 for an ace; the first one is the pair, the trips, the
     * top of the straight... or the highest card.
     */
    public int[] getRanks() {
        // Returns a copy, so callers cannot change the array that compareTo reads.
        return ranks.clone();
    }

    /**
     * A number that orders the rankings of the same number of cards as compareTo does, from 0 to
     * less than 90000: the category times 10000, plus the grouped ranks in base 13 and the kickers
     * in the combinatorial number system (a set of k distinct ranks has its own index below
     * C(13, k)).
     */
    public int getValue() {
        // min guards rankings that carry fewer ranks than the category table expects, as with
        // hands of fewer than five cards.
        int grouped = Math.min(GROUPED_RANKS[category], ranks.length);
        int nbKickers = ranks.length - grouped;
        int value = 0;
        for (int i = 0; i < grouped; i++) {
            value = value * 13 + ranks[i];
        }
        // Shifts the grouped part past every kicker index; for a pair of aces with kickers K, Q, J
        // this gives 12 * C(13, 3) = 3432.
        value *= binomial(13, nbKickers);
        for (int i = 0; i < nbKickers; i++) {
            // Decreasing kickers r1 > r2 > r3 add C(r1, 3) + C(r2, 2) + C(r3, 1), here 165 + 45 +
            // 9, giving 3651 and then 13651 overall.
            value += binomial(ranks[grouped + i], nbKickers - i);
        }
        // The largest part, a pair with three kickers, stays below 13 * 286 = 3718, so values from
        // different categories never overlap.
        return category * 10000 + value;
    }

    private static int binomial(int n, int k) {
        // Returning 0 here is what the combinatorial sum needs for low kickers, for example C(0,
        // 1) for a two in the last place.
        if (k > n) {
            return 0;
        }
        int result = 1;
        for (int i = 0; i < k; i++) {
            // Multiplying before dividing keeps every step exact, because each running result is
            // itself a binomial coefficient.
            result = result * (n - i) / (i + 1);
        }
        return result;
    }

    @Override
    public int compareTo(HandRanking other) {
        if (category != other.category) {
            return Integer.compare(category, other.category);
        }
        // Ranks are compared in stored order: grouped ranks first, then kickers from the highest.
        for (int i = 0; i < ranks.length && i < other.ranks.length; i++) {
            if (ranks[i] != other.ranks[i]) {
                return Integer.compare(ranks[i], other.ranks[i]);
            }
        }
        // On a common prefix, the ranking with more ranks wins; this only happens between rankings
        // made from different numbers of cards.
        return Integer.compare(ranks.length, other.ranks.length);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(NAMES[category]);
        for (int rank : ranks) {
            // Indexing values() by the stored number relies on ordinal order matching rank order.
            text.append(' ').append(CardRank.values()[rank].getSymbol());
        }
        return text.toString();
    }
}
