package com.selnolin.x3.server.hand.common;

/**
 * Hold'em starting-hand groups, named as FilterVariables.StartingHandRank, as HoleCards values
 * (HOLE_CARDS.ID, what HoleCards.getValue() reads for a hand text). DataUpdater renumbers
 * HOLE_CARDS.NEWID in the order of these groups, then the suited hands left, then the offsuit
 * hands and pairs left; the numbering below is that order, so NEWID equals ID and the
 * StartingHandRank values (new values) name the same hands.
 * Within a group: the named ranks in order, suited before offsuit.
 */
public interface HandsVariables {

    /** AA, KK */
    int[] cards_AA_KK = { 1, 2 };
    /** AKs, AKo, QQ, JJ */
    int[] cards_AK_QQ_JJ = { 3, 4, 5, 6 };
    /** AQs, AQo, AJs, AJo, ATs, ATo, KQs, KQo */
    int[] cards_AQ_AJ_AT_KQ = { 7, 8, 9, 10, 11, 12, 13, 14 };
    /** KJs, KJo, KTs, KTo, QJs, QJo, QTs, QTo, JTs, JTo */
    int[] cards_KJ_KT_QJ_QT_JT = { 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 };
    /** TT, 99, 88, 77 */
    int[] cards_TT_99_88_77 = { 25, 26, 27, 28 };
    /** 66, 55, 44, 33, 22 */
    int[] cards_66_55_44_33_22 = { 29, 30, 31, 32, 33 };
    /** A9s, A8s ... A2s */
    int[] cards_A9_A2_S = { 34, 35, 36, 37, 38, 39, 40, 41 };
    /** K9s, K8s ... K2s */
    int[] cards_K9_K2_S = { 42, 43, 44, 45, 46, 47, 48, 49 };
    /** Q9s, Q8s, J9s, J8s, T9s, T8s, 98s */
    int[] cards_Q9_Q8_J9_J8_T9_T8_98_S = { 50, 51, 52, 53, 54, 55, 56 };
    /** 97s, 87s, 86s, 76s, 75s, 65s, 54s */
    int[] cards_97_87_86_76_75_65_54_S = { 57, 58, 59, 60, 61, 62, 63 };
    /** A9o, A8o ... A2o */
    int[] cards_A9_A2_O = { 64, 65, 66, 67, 68, 69, 70, 71 };
    /** K9o, K8o ... K2o */
    int[] cards_K9_K2_O = { 72, 73, 74, 75, 76, 77, 78, 79 };
    /** Q9o, Q8o, J9o, J8o, T9o, T8o, 98o */
    int[] cards_Q9_Q8_J9_J8_T9_T8_98_O = { 80, 81, 82, 83, 84, 85, 86 };
    // Then, as DataUpdater lists them: the suited hands left, by lower card from the highest, then
    // by higher card from the highest (Q7s 87, J7s 88, T7s 89, Q6s 90 ... 32s 124), and the offsuit
    // hands left, by higher card from the highest, then by lower card (Q7o 125 ... Q2o 130,
    // J7o 131 ... 97o 143 ... 32o 169).
}
