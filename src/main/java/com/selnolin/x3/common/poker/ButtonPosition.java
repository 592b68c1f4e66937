/*
 * Shifts early-seat position ids by table size, both in Java for a single hand and as SQL CASE
 * expressions for queries over stored hands. Each form applies id + 10 - min(10, players),
 * counting one extra player when no small blind was posted.
 */
package com.selnolin.x3.common.poker;

public final class ButtonPosition {

    private ButtonPosition() {

    }

    /**
     * Example: id 3 at six players with a small blind gives n = 6, so the result is 3 + 10 - 6 =
     * 7. At ten or more counted players the id is unchanged, and ids outside UTG..UTG_PLUS_4 pass
     * through.
     */
    public static int get(int legacy, int nbPlayers, boolean noSb) {
        if (legacy >= PokerVariables.Position.UTG.getId() && legacy <= PokerVariables.Position.UTG_PLUS_4.getId()) {
            int n = Math.min(10, nbPlayers + (noSb ? 1 : 0));
            return legacy + 10 - n;
        }
        return legacy;
    }

    public static PokerVariables.Position get(PokerVariables.Position legacy, PokerHand hand) {
        if (legacy == null || hand == null) {
            return legacy;
        }
        return PokerVariables.Position.get(get(legacy.getId(), hand.getNbPlayers(), hand.isSmallBlindNotPosted()));
    }

    public static String sql(String positionCol, String nbPlayersCol, String handIdCol, String handNumCol) {
        // Here the range is the literal 3 to 7. The EXISTS subquery on hand_no_sb takes the place
        // of noSb, adding one player when a row exists for this hand id and number.
        return "(CASE WHEN " + positionCol + " BETWEEN 3 AND 7 THEN " + positionCol + " + 10 - LEAST(10, " + nbPlayersCol
                + " + exists (select 1 from hand_no_sb where HAND_ID_NS=" + handIdCol + " and HAND_NUM_NS=" + handNumCol
                + ")) ELSE " + positionCol + " END)";
    }

    public static String sql(String prefix) {
        return sql(prefix + "POSITION", prefix + "NBPLAYERS", prefix + "HAND_ID", prefix + "HAND_NUM");
    }

    /**
     * Same expression without the small-blind correction, for queries that have no hand id or
     * number columns.
     */
    public static String sqlWithoutHand(String positionCol, String nbPlayersCol) {
        return "(CASE WHEN " + positionCol + " BETWEEN 3 AND 7 THEN " + positionCol + " + 10 - LEAST(10, "
                + nbPlayersCol + ") ELSE " + positionCol + " END)";
    }
}
