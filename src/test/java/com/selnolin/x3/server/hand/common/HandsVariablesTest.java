/*
 * Checks, group by group, that each cards_ array of HandsVariables holds the same values, in the
 * same order, as the hole-card list of the matching StartingHandRank.
 */
package com.selnolin.x3.server.hand.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.selnolin.x3.server.filter.common.FilterVariables.StartingHandRank;

import org.junit.jupiter.api.Test;

/**
 * Implementing the interface brings its cards_ arrays into scope as plain names.
 */
class HandsVariablesTest implements HandsVariables {

    /**
     * Unboxes the rank's Integer list into an int array, so that assertArrayEquals can compare it
     * element by element with a group.
     */
    private static int[] values(StartingHandRank rank) {
        return rank.getHolecardValues().stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * DataUpdater numbers HOLE_CARDS.NEWID in the order of the groups, so the groups keep the
     * values the starting-hand filter (new values) lists for them.
     */
    @Test
    void groupsRenumberToTheStartingHandRanks() {
        // groups and ranks are paired by index, so both must list the thirteen groups in the same
        // order; a mismatch fails with the rank's name as its message.
        int[][] groups = { cards_AA_KK, cards_AK_QQ_JJ, cards_AQ_AJ_AT_KQ, cards_KJ_KT_QJ_QT_JT, cards_TT_99_88_77,
                cards_66_55_44_33_22, cards_A9_A2_S, cards_K9_K2_S, cards_Q9_Q8_J9_J8_T9_T8_98_S,
                cards_97_87_86_76_75_65_54_S, cards_A9_A2_O, cards_K9_K2_O, cards_Q9_Q8_J9_J8_T9_T8_98_O };
        StartingHandRank[] ranks = { StartingHandRank.AA_KK, StartingHandRank.AK_QQ_JJ, StartingHandRank.AQ_AJ_AT_KQ,
                StartingHandRank.KJ_KT_QJ_QT_JT, StartingHandRank.TT_99_88_77, StartingHandRank._66_55_44_33_22,
                StartingHandRank.A9_A2_S, StartingHandRank.K9_K2_S, StartingHandRank.Q9_Q8_J9_J8_T9_T8_98_S,
                StartingHandRank._97_87_86_76_75_65_54_S, StartingHandRank.A9_A2_O, StartingHandRank.K9_K2_O,
                StartingHandRank.Q9_Q8_J9_J8_T9_T8_98_O };
        for (int i = 0; i < groups.length; i++) {
            assertArrayEquals(values(ranks[i]), groups[i], ranks[i].name());
        }
    }
}
