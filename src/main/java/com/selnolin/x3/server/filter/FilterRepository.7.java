package com.selnolin.x3.server.filter;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticDefinitionVariables;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Builds SQL WHERE fragments for poker statistics: preflop, flop, turn and river actions,
 * counter-based clauses, and "not done" cases.
 */
public class FilterRepository
    implements StatisticVariables, FilterVariables, MysqlVariables
{

    /**
     * Groups 1 and 2 are single values (-1 and 0). Groups 3 to 11 start ten-point bands at 1, 11,
     * ... 81. Any other id, including 12, falls through to 91. Pair this with
     * getGroupIdMaxPercentage: group 5 gives 21..30.
     */
    public int getGroupIdMinPercentage(int percentageGroupId) {
        switch (percentageGroupId) {
            case 1:
                return -1;
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
                return 11;
            case 5:
                return 21;
            case 6:
                return 31;
            case 7:
                return 41;
            case 8:
                return 51;
            case 9:
                return 61;
            case 10:
                return 71;
            case 11:
                return 81;
        }
        return 91;
    }

    /**
     * Upper bound matching getGroupIdMinPercentage for the same id. Unlisted ids give 100, so the
     * last band is 91..100.
     */
    public int getGroupIdMaxPercentage(int percentageGroupId) {
        switch (percentageGroupId) {
            case 1:
                return -1;
            case 2:
                return 0;
            case 3:
                return 10;
            case 4:
                return 20;
            case 5:
                return 30;
            case 6:
                return 40;
            case 7:
                return 50;
            case 8:
                return 60;
            case 9:
                return 70;
            case 10:
                return 80;
            case 11:
                return 90;
        }
        return 100;
    }

    /**
     * Unlike the getWhereAction* methods, this returns no trailing " AND "; callers add it
     * themselves.
     */
    public static String getWhereForcedPlay(String ps) {
        return ps + "PF = 0 AND " + ps + "ACTION_PREFLOP_1 <= 0 AND NOT (" + ps + "POSITION = " + PokerVariables.Position.BIG_BLIND.getId() + " AND " + ps + "RESULT = " + HandFinalResult.PREFLOP_COLLECT.getId() + ")";
    }

    /**
     * Every non-empty result ends in " AND " so fragments can be chained. If getTimeStatistics
     * yields nothing, the result is the empty string. With vilain set, every column gets the
     * VILAIN_ prefix.
     */
    public String getWhereActionPreflop(Statistic stat, boolean vilain) {
        String ps = vilain ? "VILAIN_" : "";
        String s1 = "";
        String s2 = "";
        if (stat == Statistic.Vpip) {
            return ps + "PF IN (" + PreflopAction.PF_PFR + "," + PreflopAction.PF_PFC + ") AND ";
        }
        if (stat == Statistic.PreflopRaise) {
            return ps + "PF IN (" + PreflopAction.PF_PFR + ") AND ";
        }
        if (stat == Statistic.PreflopCall) {
            return ps + "PF IN (" + PreflopAction.PF_PFC + ") AND ";
        }
        if (stat == Statistic.PreflopFold) {
            return ps + "PF IN (" + PreflopAction.PF_PFF + ") AND ";
        }
        if (stat == Statistic.ForcedPlay) {
            return getWhereForcedPlay(ps) + " AND ";
        }
        if (stat == Statistic.Walk) {
            return ps + "POSITION = " + PokerVariables.Position.BIG_BLIND.getId() + " AND " + ps + "ACTION_PREFLOP_1 <= 0 AND " + ps + "RESULT = " + HandFinalResult.PREFLOP_COLLECT.getId() + " AND ";
        }
        if (stat == Statistic.FoldAt5Bet) {
            // The subquery is correlated to the outer table alias "hands"; without that alias in
            // the caller's query it cannot resolve.
            return "EXISTS (SELECT 1 FROM hand_five_bet fb WHERE fb.HAND_ID_FB = hands.HAND_ID AND fb.PLAYER_ID_FB = hands." + (vilain ? "VILAIN_ID" : "PLAYER_ID") + " AND fb.HAND_NUM_FB = hands.HAND_NUM AND fb.FOLDED_FB = 1) AND ";
        }
        // Counter statistics need VS_POS conditions, so the plain IN-list build below is skipped
        // whenever any counter is present.
        String counterWhere = getWhereVsPosCounters(StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat), ps);
        if (counterWhere != null) {
            return counterWhere;
        }
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat)) {
            switch (s.getActionNumber()) {
                case 1:
                    s1 = s1 + "," + s;
                    break;
                default:
                    s2 = s2 + "," + s;
            }
        }
        String where = "";
        if (!s1.isEmpty()) {
            where = where + "(" + ps + "ACTION_PREFLOP_1 IN (" + s1.substring(1) + ") ) AND ";
        }
        // Unlike flop, turn and river, the two preflop slots are ANDed, not ORed.
        if (!s2.isEmpty()) {
            if (s1.length() > 0) {
                // When a first-action list also exists, rows whose ACTION_PREFLOP_2 is -1 also
                // pass the second test.
                s2 = s2 + ", -1";
            }
            where = where + ps + "ACTION_PREFLOP_2 IN (" + s2.substring(1) + ") AND ";
        }
        return where;
    }

    /**
     * Returns null unless at least one statistic in the list is a counter. Otherwise every entry,
     * counter or plain, is ORed into one group. The check order matters: squeeze profiles win over
     * the StatisticUtils lookups.
     */
    private static String getWhereVsPosCounters(List<Statistic> list, String ps)
    {
        String r = "";
        boolean done = false;
        for (Statistic s : list)
        {
            Statistic[] limpRaise = StatisticUtils.getOpenLimpedRaisedActions(s);
            Statistic sbShove = StatisticUtils.getSbShovedAction(s);
            Statistic[] sbLimp = StatisticUtils.getButtonLimpActions(s);
            String sq = getSqueezedCounterClause(s, ps);
            String w;
            if (sq != null)
            {
                w = sq;
                done = true;
            } else
            if (limpRaise != null)
            {
                // COALESCE makes a NULL VS_POS compare as 0 rather than yield NULL.
                String limpPos = StatisticUtils.isOpenLimpedShovedCounter(s) ? " = " + VsPosition.vsShove : " <> " + VsPosition.vsShove;
                w = ps + "ACTION_PREFLOP_2 IN (" + limpRaise[0] + "," + limpRaise[1] + ") AND COALESCE(" + ps + "VS_POS, 0)" + limpPos;
                done = true;
            } else
            if (sbShove != null)
            {
                w = ps + "ACTION_PREFLOP_1 = " + sbShove + " AND COALESCE(" + ps + "VS_POS, 0) = " + VsPosition.vsSB;
                done = true;
            } else
            if (sbLimp != null)
            {
                w = "";
                for (Statistic sb : sbLimp)
                    w = w + "," + sb;

                w = ps + "ACTION_PREFLOP_1 IN (" + w.substring(1) + ") AND COALESCE(" + ps + "VS_POS, 0) = " + VsPosition.vsBTNLimp;
                done = true;
            } else
            {
                w = ps + "ACTION_PREFLOP_" + s.getActionNumber() + " = " + s;
            }
            r = r + " OR (" + w + ")";
        }

        // substring(4) drops the leading " OR " of the first term.
        if (!done)
            return null;
        else
            return "(" + r.substring(4) + ") AND ";
    }

    /**
     * Returns null when the statistic has no not-done cases, or when either fragment is empty. An
     * empty string never ends with "AND".
     */
    public String getWhereNotDone(Statistic stat)
    {
        if (!StatisticUtils.hasNotDoneCases(stat))
            return null;
        String where;
        switch (stat.getStatisticType())
        {
            case FLOP_1:
            case FLOP_2:
                where = getWhereActionFlop(stat, false);
                break;
            case PREFLOP_1:
            case PREFLOP_2:
                where = getWhereActionPreflop(stat, false);
                break;
            case TURN_1:
            case TURN_2:
                where = getWhereActionTurn(stat, false);
                break;
            default:
                where = getWhereActionRiver(stat, false);
                break;
        }
        String wp = getWherePossible(stat).trim();
        String wd = where.trim();
        if (wp.endsWith("AND") && wd.endsWith("AND"))
            return wp + " NOT COALESCE((" + wd.substring(0, wd.length() - 3) + "), 0) AND ";
        else
            return null;
    }

    /**
     * Result ends in " AND " or is empty. The could-raise filter is added only to a non-empty
     * clause, so an empty clause never gains a dangling AND.
     */
    public String getWherePossible(Statistic stat)
    {
        String where;
        if (stat.getStep() == PokerVariables.Step.PREFLOP)
            where = PF_STATISTICS.contains(stat) ? getWherePossibleByDone(stat) : getWhereContextPreflop(stat);
        else
            where = getWhereContextPostflopStreet(stat);
        if (STREET_ACTIONS.contains(stat.getStatisticType()) && stat.getStatisticActionType() == StatisticActionType.AGRESSION && !where.trim().isEmpty())
            where = where + "NOT EXISTS (SELECT 1 FROM hand_could_raise cr WHERE cr.HAND_ID_CR = hands.HAND_ID AND cr.PLAYER_ID_CR = hands.PLAYER_ID AND cr.HAND_NUM_CR = hands.HAND_NUM AND " + getCouldNotRaise(stat) + ") AND ";
        return where;
    }

    private static final List<Statistic> PF_STATISTICS;

    static 
    {
        PF_STATISTICS = Arrays.asList(new Statistic[] {
            Statistic.Vpip, Statistic.PreflopRaise, Statistic.PreflopCall, Statistic.PreflopFold
        });
    }

    private static final List<StatisticType> STREET_ACTIONS;

    static 
    {
        STREET_ACTIONS = Arrays.asList(new StatisticType[] {
            StatisticType.PREFLOP_1, StatisticType.PREFLOP_2, StatisticType.FLOP_1, StatisticType.FLOP_2, StatisticType.TURN_1, StatisticType.TURN_2, StatisticType.RIVER_1, StatisticType.RIVER_2
        });
    }

    /**
     * Possible statistics whose preflop clause is empty are skipped rather than adding an empty
     * "()" term.
     */
    private String getWherePossibleByDone(Statistic stat)
    {
        String r = "";
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(stat))
        {
            String w = getWhereActionPreflop(s, false).trim();
            if (w.endsWith("AND"))
                r = r + " OR (" + w.substring(0, w.length() - 3).trim() + ")";
        }

        return r.isEmpty() ? "" : "(" + r.substring(4) + ") AND ";
    }

    /**
     * Builds the could-raise test on alias cr. The flag picks the column family; on FLOP it reads
     * cr.F1 / cr.F2. With only first actions, or none at all, only slot 1 is tested. With only
     * second actions, only slot 2 is tested. With both, each slot is tied to its own action list.
     */
    private static String getCouldNotRaise(Statistic stat)
    {
        String flag = COULD_RAISE_FLAGS.get(stat.getStep());
        String a1 = "";
        String a2 = "";
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(stat))
            if (s.getActionNumber() == 1)
                a1 = a1 + "," + s;
            else
                a2 = a2 + "," + s;

        if (a2.isEmpty())
            return "cr." + flag + "1 = 0";
        if (a1.isEmpty())
        {
            return "cr." + flag + "2 = 0";
        } else
        {
            // The column name comes from the enum constant name, e.g. hands.ACTION_FLOP_. Renaming
            // a Step constant changes the SQL.
            String act = "hands.ACTION_" + stat.getStep().name() + "_";
            return "((cr." + flag + "1 = 0 AND " + act + "1 IN (" + a1.substring(1) + ")) OR (cr." + flag + "2 = 0 AND " + act + "2 IN (" + a2.substring(1) + ")))";
        }
    }

    private static final Map<PokerVariables.Step, String> COULD_RAISE_FLAGS;

    static 
    {
        COULD_RAISE_FLAGS = new HashMap<>();
        COULD_RAISE_FLAGS.put(PokerVariables.Step.PREFLOP, "PF");
        COULD_RAISE_FLAGS.put(PokerVariables.Step.FLOP, "F");
        COULD_RAISE_FLAGS.put(PokerVariables.Step.TURN, "T");
        COULD_RAISE_FLAGS.put(PokerVariables.Step.RIVER, "R");
    }

    /**
     * Keeps the given clause unless stat is doneStat and a not-done clause exists for it.
     */
    private String getWhereDone(Statistic stat, Statistic doneStat, String where) {
        String w = stat == doneStat ? getWhereNotDone(stat) : null;
        if (w != null)
            where = w;
        return where;
    }

    /**
     * Only the six profil* constants map to an action plus a VS_POS value; any other statistic
     * gives null.
     */
    private static String getSqueezedCounterClause(Statistic s, String ps)
    {
        Statistic action;
        VsPosition vs;
        switch (s)
        {
            case profil3BetVsEarly:
                action = Statistic.SqueezePreflop;
                vs = VsPosition.vsEarly;
                break;
            case profilCallVsEarly:
                action = Statistic.OverCalled;
                vs = VsPosition.vsEarly;
                break;
            case profilFoldVsEarly:
                action = Statistic.FoldAtSqueeze;
                vs = VsPosition.vsEarly;
                break;
            case profil3BetVsSteal:
                action = Statistic.SqueezePreflop;
                vs = VsPosition.vsSteal;
                break;
            case profilCallVsSteal:
                action = Statistic.OverCalled;
                vs = VsPosition.vsSteal;
                break;
            case profilFoldVsSteal:
                action = Statistic.FoldAtSqueeze;
                vs = VsPosition.vsSteal;
                break;
            default:
                return null;
        }
        return ps + "ACTION_PREFLOP_1 = " + action + " AND COALESCE(" + ps + "VS_POS, 0) = " + vs;
    }

    /**
     * All or nothing: one statistic without a counter clause makes the whole result null, and the
     * caller falls back to IN lists. An empty list also gives null.
     */
    private static String getWherePostflopCounters(List<Statistic> list, String ps)
    {
        String r = "";
        for (Statistic s : list)
        {
            String w = getPostflopCounterClause(s, ps);
            if (w == null)
                return null;
            r = r + " OR (" + w + ")";
        }
        return r.isEmpty() ? null : "(" + r.substring(4) + ") AND ";
    }

    private static String getPostflopCounterClause(Statistic s, String ps)
    {
        // Both prefixes end in " AND " so each case only appends its own final condition.
        String flopCR = ps + "ACTION_FLOP_2 IN (" + StatisticUtils.getFlopCheckRaiseIds() + ") AND ";
        String callIpTurn = ps + "ACTION_TURN_1 = " + Statistic.postflop_3B_CBf_NOCBOOPt + " AND " + ps + "ACTION_TURN_2 = " + Statistic.postflop_O_TURN_Ct + " AND ";
        switch (s)
        {
            case flopReraisedFold:
                return flopCR + ps + "RESULT = " + HandFinalResult.FLOP_FOLD.getId() + " AND " + ps + "NB_BR_F = 1 AND " + ps + "NB_C_F = 0";
            case flopReraisedOther:
                return flopCR + "(" + ps + "NB_C_F > 0 OR " + ps + "NB_BR_F > 1)";
            case fourBetCBf:
                return ps + "ACTION_FLOP_1 IN (" + Statistic.postflop_3B_CBIPf + "," + Statistic.postflop_3B_CBOOPf + ") AND " + StatisticUtils.getFourBetPlusWhere(ps);
            case fourBetNoCBf:
                return ps + "ACTION_FLOP_1 IN (" + Statistic.postflop_3B_NOCBIPf + "," + Statistic.postflop_3B_NOCBOOPf + ") AND " + StatisticUtils.getFourBetPlusWhere(ps);
            case calledTurnCheckRiver:
                return callIpTurn + ps + "ACTION_RIVER_1 = " + Statistic.postflop_O_RIVER_CHr;
            case calledTurnBetRiver:
                return callIpTurn + ps + "ACTION_RIVER_1 = " + Statistic.postflop_O_RIVER_Br;
        }
        return null;
    }

    public String getWhereActionFlop(Statistic stat, boolean vilain) {
        String ps = vilain ? "VILAIN_" : "";
        String wc = getWherePostflopCounters(StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat), ps);
        if (wc != null)
            return wc;
        String s1 = "";
        String s2 = "";
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat)) {
            switch (s.getActionNumber()) {
                case 1:
                    s1 = s1 + "," + s;
                    break;
                default:
                    s2 = s2 + "," + s;
            }
        }
        String where = "";
        // Both action slots are ORed here, so a hand matches through either slot.
        if (!s1.isEmpty() && !s2.isEmpty()) {
            where = where + "(" + ps + "ACTION_FLOP_1 IN (" + s1.substring(1) + ") OR " + ps + "ACTION_FLOP_2 IN (" + s2.substring(1) + ")) AND ";
        } else if (!s1.isEmpty()) {
            where = where + ps + "ACTION_FLOP_1 IN (" + s1.substring(1) + ") AND ";
        } else if (!s2.isEmpty()) {
            where = where + ps + "ACTION_FLOP_2 IN (" + s2.substring(1) + ") AND ";
        }
        return where;
    }

    /**
     * Turn statistics take no counter shortcut and always use the plain IN lists.
     */
    public String getWhereActionTurn(Statistic stat, boolean vilain) {
        String ps = vilain ? "VILAIN_" : "";
        String s1 = "";
        String s2 = "";
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat)) {
            switch (s.getActionNumber()) {
                case 1:
                    s1 = s1 + "," + s;
                    break;
                default:
                    s2 = s2 + "," + s;
            }
        }
        String where = "";
        if (!s1.isEmpty() && !s2.isEmpty()) {
            where = where + "(" + ps + "ACTION_TURN_1 IN (" + s1.substring(1) + ") OR " + ps + "ACTION_TURN_2 IN (" + s2.substring(1) + ")) AND ";
        } else if (!s1.isEmpty()) {
            where = where + ps + "ACTION_TURN_1 IN (" + s1.substring(1) + ") AND ";
        } else if (!s2.isEmpty()) {
            where = where + ps + "ACTION_TURN_2 IN (" + s2.substring(1) + ") AND ";
        }
        return where;
    }

    public String getWhereActionRiver(Statistic stat, boolean vilain) {
        String ps = vilain ? "VILAIN_" : "";
        String wc = getWherePostflopCounters(StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat), ps);
        if (wc != null)
            return wc;
        String s1 = "";
        String s2 = "";
        for (Statistic s : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(stat)) {
            switch (s.getActionNumber()) {
                case 1:
                    s1 = s1 + "," + s;
                    break;
                default:
                    s2 = s2 + "," + s;
            }
        }
        String where = "";
        if (!s1.isEmpty() && !s2.isEmpty()) {
            where = where + "(" + ps + "ACTION_RIVER_1 IN (" + s1.substring(1) + ") OR " + ps + "ACTION_RIVER_2 IN (" + s2.substring(1) + ")) AND ";
        } else if (!s1.isEmpty()) {
            where = where + ps + "ACTION_RIVER_1 IN (" + s1.substring(1) + ") AND ";
        } else if (!s2.isEmpty()) {
            where = where + ps + "ACTION_RIVER_2 IN (" + s2.substring(1) + ") AND ";
        }
        return where;
    }
}
