/*
 * Computes Omaha statistics from hole and board cards: each seat's share of the showdowns over
 * complete or sampled runouts, a starting-hand group for four hole cards, and a hand rank per
 * street. getPourcent builds the deck of unknown cards, fills the missing board slots and passes
 * each five-card board to addShowdown, which ranks every seat with HandValueOmaha.getBestRanking
 * and splits one point among the best hands. The two getPLOHandRanks overloads classify cards on
 * their own, apart from the equity code; the street version uses makesStraight to find straight
 * draws by trying each rank as the next board card. All methods are static and keep no state
 * between calls.
 */
package com.selnolin.x3.server.statistic.common;

import com.selnolin.x3.common.poker.HandValue;
import com.selnolin.x3.common.poker.HandValueSummary;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.server.filter.common.FilterVariables.StartingHandRank;
import com.selnolin.x3.server.hand.common.CardRank;
import com.selnolin.x3.server.hand.common.EquityCard;
import com.selnolin.x3.server.hand.common.HandRanking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Omaha equities, starting-hand groups and hand ranks per street.
 */
public class PourcentageOmaha {

    /** Runouts sampled when three or more board cards are missing, from a fixed seed. */
    private static final int SAMPLED_BOARDS = 10000;

    // Hand ranks per street, the ids of the Omaha final hand filter ("filter.finalhand.plo.N").
    public static final int NOT_EVALUATED = 0;
    public static final int STRAIGHT_FLUSH = 2;
    public static final int FOUR_OF_A_KIND = 3;
    public static final int FULL_HOUSE = 4;
    public static final int FLUSH = 5;
    public static final int FLUSH_AND_STRAIGHT_DRAW = 6;
    public static final int FLUSH_DRAW = 7;
    public static final int STRAIGHT_DRAW = 8;
    public static final int STRAIGHT = 9;
    /** Three of a kind with a pair in hand. */
    public static final int SET = 10;
    /** Three of a kind with a pair on the board. */
    public static final int TRIPS = 11;
    public static final int TWO_PAIR = 12;
    /** A pair at least as high as the highest board card: top pair or overpair. */
    public static final int TOP_PAIR = 13;
    public static final int PAIR = 14;
    public static final int TWO_OVERCARDS = 15;
    public static final int NOTHING = 16;

    /** Omaha made-hand rank per HandRanking category (the pair and three of a kind are split). */
    private static final int[] MADE_HAND_RANKS = { NOTHING, PAIR, TWO_PAIR, TRIPS, STRAIGHT, FLUSH, FULL_HOUSE,
            FOUR_OF_A_KIND, STRAIGHT_FLUSH };

    /**
     * The equity (percent) of each seat's hole cards on the board, ties shared: every runout when
     * at most two board cards are missing, a fixed sample of runouts otherwise.
     */
    public static HashMap<Integer, Float> getPourcent(List<PokerCard> boardCards, HashMap<Integer, List<PokerCard>> seatsCards) {
        // The order of this list gives each seat its index in hands and shares, and the result map
        // is built back from it at the end.
        List<Integer> seats = new ArrayList<Integer>(seatsCards.keySet());
        EquityCard[][] hands = new EquityCard[seats.size()][];
        // Every known card, board and hole cards together, so that no runout deals a card someone
        // already holds.
        List<EquityCard> used = new ArrayList<EquityCard>();
        EquityCard[] board = HandValue.toEquityCards(boardCards);
        used.addAll(Arrays.asList(board));
        for (int i = 0; i < hands.length; i++) {
            hands[i] = HandValue.toEquityCards(seatsCards.get(seats.get(i)));
            used.addAll(Arrays.asList(hands[i]));
        }
        List<EquityCard> deckList = new ArrayList<EquityCard>();
        // The remaining deck is every suit and rank pair not already used; contains relies on
        // EquityCard equality. With two players on a three-card flop that leaves 52 − 3 − 8 = 41
        // cards.
        for (EquityCard.Suit suit : EquityCard.Suit.values()) {
            for (CardRank rank : CardRank.values()) {
                EquityCard card = new EquityCard(suit, rank);
                if (!used.contains(card)) {
                    deckList.add(card);
                }
            }
        }
        EquityCard[] deck = deckList.toArray(new EquityCard[0]);
        // Cards still to deal: 0 on the river, 1 on the turn, 2 on the flop, 5 preflop; any value
        // of zero or below takes the last branch, a single showdown.
        int missing = 5 - board.length;
        // Known board cards fill the front of a five-slot array, and the loops below only write
        // the slots after them.
        EquityCard[] runout = Arrays.copyOf(board, 5);
        double[] shares = new double[hands.length];
        long boards = 0;
        // With three or more cards missing, full enumeration would mean C(44,5) = 1,086,008 boards
        // for two players preflop, so SAMPLED_BOARDS runouts are drawn instead; the fixed seed
        // gives the same percentages for the same input on every call.
        if (missing > 2) {
            Random random = new Random(0);
            for (int n = 0; n < SAMPLED_BOARDS; n++) {
                // the first missing cards of the deck, each swapped with a random card after it
                for (int k = 0; k < missing; k++) {
                    // The deck stays permuted from one sample to the next; this keeps each draw
                    // uniform, since every sample reshuffles its first missing slots.
                    int swap = k + random.nextInt(deck.length - k);
                    EquityCard card = deck[swap];
                    deck[swap] = deck[k];
                    deck[k] = card;
                    runout[board.length + k] = card;
                }
                addShowdown(hands, runout, shares);
                boards++;
            }
        } else if (missing == 2) {
            // Every unordered pair of remaining cards is dealt once: with 41 cards that is 41 × 40
            // / 2 = 820 boards.
            for (int i = 0; i < deck.length; i++) {
                for (int j = i + 1; j < deck.length; j++) {
                    runout[3] = deck[i];
                    runout[4] = deck[j];
                    addShowdown(hands, runout, shares);
                    boards++;
                }
            }
        } else if (missing == 1) {
            // One board per remaining card, e.g. 40 rivers on a turn with two players.
            for (EquityCard card : deck) {
                runout[4] = card;
                addShowdown(hands, runout, shares);
                boards++;
            }
        } else {
            addShowdown(hands, runout, shares);
            boards++;
        }
        HashMap<Integer, Float> seatPercents = new HashMap<Integer, Float>();
        for (int i = 0; i < hands.length; i++) {
            // The shares add up to the number of boards, so the percents of all seats add up to
            // 100; 410 shares out of 820 boards give 410 × 100 / 820 = 50.0.
            seatPercents.put(seats.get(i), (float) (shares[i] * 100d / boards));
        }
        return seatPercents;
    }

    /**
     * The best hands of the board share it.
     */
    private static void addShowdown(EquityCard[][] hands, EquityCard[] board, double[] shares) {
        // shares accumulates over every board the caller deals, so the array belongs to the
        // caller. best keeps the highest ranking by compareTo.
        HandRanking[] rankings = new HandRanking[hands.length];
        HandRanking best = null;
        for (int i = 0; i < hands.length; i++) {
            rankings[i] = HandValueOmaha.getBestRanking(hands[i], board);
            if (best == null || rankings[i].compareTo(best) > 0) {
                best = rankings[i];
            }
        }
        // The tied winners split one point evenly: three equal best hands each get 1/3, and a sole
        // winner gets 1.
        int nbBests = 0;
        for (HandRanking ranking : rankings) {
            if (ranking.compareTo(best) == 0) {
                nbBests++;
            }
        }
        for (int i = 0; i < hands.length; i++) {
            if (rankings[i].compareTo(best) == 0) {
                shares[i] += 1d / nbBests;
            }
        }
    }

    /**
     * Starting-hand group of four hole cards, stored in GROUP_HOLECARDS and filtered by the ids of
     * the Omaha starting hand filter ("filter.startinghand.plo.N", the StartingHandRank ids from 2,
     * best, to 16, BAD). The first rule that matches (ds double suited, ss single suited):
     * 2 AA ds, 3 AA ss, 4 KK/QQ ds, 5 AA rainbow, 6 rundown ds, 7 KK/QQ ss, 8 two pairs,
     * 9 rundown ss, 10 four cards ten or higher suited, 11 ace with a suited ace, 12 pair suited,
     * 13 rundown rainbow, 14 pair rainbow, 15 other suited hands, 16 the rest. A pair is exactly two
     * cards of a rank (the highest one counts); a rundown is four ranks within five. UNKWOWN (0)
     * without four known cards.
     */
    public static int getPLOHandRanks(List<PokerCard> holeCards) {
        EquityCard[] cards = HandValue.toEquityCards(holeCards);
        if (cards.length != 4) {
            return StartingHandRank.UNKWOWN.getId();
        }
        // counts has one slot per rank ordinal. high and low start at opposite ends so that the
        // first card sets both; maxCount ends up as the size of the largest group of one rank.
        int[] counts = new int[13];
        int high = 0;
        int low = 12;
        int maxCount = 0;
        for (EquityCard card : cards) {
            int rank = card.getRank().ordinal();
            maxCount = Math.max(maxCount, ++counts[rank]);
            high = Math.max(high, rank);
            low = Math.min(low, rank);
        }
        // suitedPairs counts the suits that hold at least two of the four cards: 2 means two cards
        // of each of two suits (double suited), 1 means single suited; three cards of one suit
        // count once.
        int suitedPairs = 0;
        boolean aceSuited = false;
        for (EquityCard.Suit suit : EquityCard.Suit.values()) {
            if (HandValueSummary.count(cards, suit) >= 2) {
                suitedPairs++;
            }
        }
        // aceSuited is set when any ace shares its suit with at least one other hole card.
        for (EquityCard card : cards) {
            aceSuited |= card.getRank() == CardRank.ACE && HandValueSummary.count(cards, card.getSuit()) >= 2;
        }
        int pairs = 0;
        int topPair = -1;
        // Only ranks held exactly twice count. Scanning upward leaves topPair at the highest pair,
        // and topPair stays -1 when there is no pair.
        for (int rank = 0; rank < 13; rank++) {
            if (counts[rank] == 2) {
                pairs++;
                topPair = rank;
            }
        }
        boolean suited = suitedPairs > 0;
        boolean doubleSuited = suitedPairs == 2;
        // Three or four cards of one rank skip every rule and fall to the last line, e.g. three
        // kings with one suit pair give 15.
        if (maxCount <= 2) {
            // For an ace pair, e.g. As Ad Kh 7c, no suit is held twice, so suited is false and the
            // group is 5.
            if (topPair == CardRank.ACE.ordinal()) {
                return doubleSuited ? 2 : suited ? 3 : 5;
            }
            // Aces have already returned, so this only catches a top pair of king or queen; a pair
            // of queens with one suit pair gives 7.
            if (topPair >= CardRank.QUEEN.ordinal() && suited) {
                return doubleSuited ? 4 : 7;
            }
            if (pairs == 2) {
                return 8;
            }
            // A rundown needs four distinct ranks that span at most 4 ordinals: 9-8-7-6 (span 3)
            // and 9-8-7-5 (span 4) qualify, while 9-8-7-4 (span 5) does not.
            if (maxCount == 1 && high - low <= 4) {
                return doubleSuited ? 6 : suited ? 9 : 13;
            }
            // low is the lowest rank held, so this test passes only when no card is below ten.
            if (suited && low >= CardRank.TEN.ordinal()) {
                return 10;
            }
            if (aceSuited) {
                return 11;
            }
            if (pairs == 1) {
                return suited ? 12 : 14;
            }
        }
        // Hands that matched no rule get 15 when they hold a suit pair, and BAD's id otherwise.
        return suited ? 15 : StartingHandRank.BAD.getId();
    }

    /**
     * Hand rank of four hole cards on a flop, turn or river board (see the constants); draws only
     * before the river. A made hand counts only when it beats the board alone. 0 without four known
     * hole cards and three board cards.
     */
    public static int getPLOHandRanks(List<PokerCard> holeCards, List<PokerCard> boardCards, boolean river) {
        EquityCard[] hole = HandValue.toEquityCards(holeCards);
        EquityCard[] board = HandValue.toEquityCards(boardCards);
        // A hole hand that is not four cards, or a board of fewer than three cards (preflop),
        // gives 0.
        if (hole.length != 4 || board.length < 3) {
            return NOT_EVALUATED;
        }
        // A made hand counts only when its category is above the category of the board on its own,
        // from HandRanking.evaluateRanking(false, board). A pair that comes only from a paired
        // board, with nothing better, therefore falls through to the draws.
        HandRanking hand = HandValueOmaha.getBestRanking(hole, board);
        // boardTop, the highest board rank, sets the limit for top pair and for overcards.
        int boardTop = HandValueSummary.highestRank(board);
        if (hand.getCategory() > HandRanking.evaluateRanking(false, board).getCategory()) {
            // The first entry of getRanks is compared below with card rank ordinals, as the rank
            // of the pair or of the three of a kind.
            int rank = hand.getRanks()[0];
            if (hand.getCategory() == HandRanking.ONE_PAIR) {
                // On a K-8-3 board a pair of kings (or an overpair) gives TOP_PAIR, while a pair
                // of eights gives PAIR.
                return rank >= boardTop ? TOP_PAIR : PAIR;
            }
            if (hand.getCategory() == HandRanking.THREE_OF_A_KIND) {
                // The hole cards of the three's rank decide the case: 7-7 in hand on a 7-K-2 board
                // gives inHole 2, so SET; one 7 on a 7-7-K board gives 1, so TRIPS.
                int inHole = 0;
                for (EquityCard card : hole) {
                    if (card.getRank().ordinal() == rank) {
                        inHole++;
                    }
                }
                return inHole >= 2 ? SET : TRIPS;
            }
            // Every other category is looked up in MADE_HAND_RANKS by its category index.
            return MADE_HAND_RANKS[hand.getCategory()];
        }
        // Draws are scored only before the river, and only when no made hand beat the board.
        if (!river) {
            boolean flushDraw = false;
            for (EquityCard.Suit suit : EquityCard.Suit.values()) {
                // A flush draw needs two hole cards of a suit and exactly two board cards of that
                // suit; with three of the suit on the board and two in hand, the flush is already
                // made and returned above.
                flushDraw |= HandValueSummary.count(hole, suit) >= 2 && HandValueSummary.count(board, suit) == 2;
            }
            boolean straightDraw = false;
            // Each rank is tried as the next board card, and the loop stops at the first one that
            // completes a straight.
            for (int rank = 0; rank < 13 && !straightDraw; rank++) {
                straightDraw = makesStraight(hole, board, rank);
            }
            if (flushDraw) {
                return straightDraw ? FLUSH_AND_STRAIGHT_DRAW : FLUSH_DRAW;
            }
            if (straightDraw) {
                return STRAIGHT_DRAW;
            }
        }
        // Overcards are hole cards ranked strictly above the highest board card, e.g. an ace and a
        // king on a Q-7-2 board give TWO_OVERCARDS.
        int overcards = 0;
        for (EquityCard card : hole) {
            if (card.getRank().ordinal() > boardTop) {
                overcards++;
            }
        }
        return overcards >= 2 ? TWO_OVERCARDS : NOTHING;
    }

    /**
     * Whether a board card of this rank gives a straight of two hole cards and three board cards.
     */
    private static boolean makesStraight(EquityCard[] hole, EquityCard[] board, int rank) {
        // The board ranks plus the candidate rank. Every choice of two hole cards and three of
        // these ranks is tried, as an Omaha hand must use exactly two of each; suits play no part.
        int[] boardRanks = new int[board.length + 1];
        for (int i = 0; i < board.length; i++) {
            boardRanks[i] = board[i].getRank().ordinal();
        }
        boardRanks[board.length] = rank;
        for (int i = 0; i < hole.length; i++) {
            for (int j = i + 1; j < hole.length; j++) {
                for (int a = 0; a < boardRanks.length; a++) {
                    for (int b = a + 1; b < boardRanks.length; b++) {
                        for (int c = b + 1; c < boardRanks.length; c++) {
                            // mask has one bit per rank. A bitCount of 5 rules out repeated ranks,
                            // and a negative straightTop is taken to mean that the five bits form
                            // no straight.
                            int mask = 1 << hole[i].getRank().ordinal() | 1 << hole[j].getRank().ordinal()
                                    | 1 << boardRanks[a] | 1 << boardRanks[b] | 1 << boardRanks[c];
                            if (Integer.bitCount(mask) == 5 && HandRanking.straightTop(mask) >= 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
