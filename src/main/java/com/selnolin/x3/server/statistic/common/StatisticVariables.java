package com.selnolin.x3.server.statistic.common;
import com.selnolin.x3.common.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the nested enums that describe statistic view modes, preflop and vs-position actions,
 * global statistic types, statistic methods, action types, statistic types and game contexts.
 */
public interface StatisticVariables extends GlobalVariables {

    /**
     * Each constant carries a fixed numeric id, and the int-to-enum mapping goes through that id,
     * never through ordinal(). Reordering the constants therefore does not change what get(int)
     * returns for a given number.
     */
    enum VsPosition {
        NONE(0), vsEarly(1), vsSteal(2),vsShove(3), vsSB(4), vsBTNLimp(5);

        private final int id;

        VsPosition(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns the numeric id, not the constant name. String concatenation and logging show "3"
         * for vsShove. The other id-bearing enums here do the same, so use name() wherever the
         * symbolic name is needed.
         */
        @Override
        public String toString() {
            return "" + getId();
        }

        /**
         * Linear scan over values(). An id that matches no constant yields NONE, so get(9) and
         * get(0) return the same constant.
         */
        public static VsPosition get(int id) {
            for (VsPosition action : VsPosition.values()) {
                if (action.getId() == id) {
                    return action;
                }
            }
            return NONE;
        }
    }

    enum PreflopAction {
        PF_NONE(0), PF_PFR(1), PF_PFC(2), PF_PFF(3);

        private final int id;

        PreflopAction(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return "" + getId();
        }

        /**
         * Unmatched ids fall back to PF_NONE, which is also the constant for id 0.
         */
        public static PreflopAction get(int id) {
            for (PreflopAction action : PreflopAction.values()) {
                if (action.getId() == id) {
                    return action;
                }
            }
            return PF_NONE;
        }
    }

    enum GlobalStatisticType {
        STAT_PREFLOP(0), STAT_FLOP(1), STAT_TURN(2), STAT_RIVER(3), STAT_POSTFLOP(4), STAT_CONTEXT(5), STAT_AGRESSION(6);

        private final int id;

        GlobalStatisticType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return "" + getId();
        }

        /**
         * The fallback here is STAT_PREFLOP, a real statistic type with id 0. An unmatched id such
         * as 7 cannot be told apart from a genuine preflop request.
         */
        public static GlobalStatisticType get(int id) {
            for (GlobalStatisticType action : GlobalStatisticType.values()) {
                if (action.getId() == id) {
                    return action;
                }
            }
            return STAT_PREFLOP;
        }

    }

    enum StatisticActionType {
        ALL(0), SELECTION(1), AGRESSION(2), PASSIVITY(3), RESISTANCE(4);

        private final int id;

        StatisticActionType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return "" + getId();
        }

        /**
         * Builds a new list on every call, in declaration order: SELECTION, AGRESSION, PASSIVITY,
         * RESISTANCE. ALL is left out because it stands for the whole set rather than a single
         * action type. Callers may modify the returned list without affecting other callers.
         */
        public static List<StatisticActionType> getActionTypes() {
            List<StatisticActionType> actions = new ArrayList<StatisticActionType>();
            for (StatisticActionType action : StatisticActionType.values()) {
                if (action != ALL) {
                    actions.add(action);
                }
            }
            return actions;
        }

        /**
         * Unmatched ids map to ALL (id 0).
         */
        public static StatisticActionType get(int id) {
            for (StatisticActionType type : StatisticActionType.values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return ALL;
        }

    }

    /**
     * Ids are zero or negative and not contiguous. For example, -30, -81 to -90, -97 to -110, -122
     * to -130 and -142 to -150 are unused, and the last two constants jump to -400 and -401. New
     * constants need an id that no other constant uses, because get(int) returns the first match
     * in declaration order.
     */
    enum GameContext {
        unknown(0), empty(-1), preflop_context_global(-2), preflop_context_openthepot(-3),

        preflop_context_openthepot_early(-4), preflop_context_openthepot_late(-5), preflop_context_afterLimpers(-6), preflop_context_potEarlyRaised(-7), preflop_context_potLateRaised(-8),

        preflop_context_potRaised(-9), preflop_context_potRaisedAndCall(-10), preflop_context_potRaisedAnd3Betted(-11), preflop_context_raiseEarly_threebetted(-12),

        preflop_context_steal_threebetted(-13), preflop_context_raiseLimpers_threebetted(-14), preflop_context_3betEarly_fourbetted(-15), preflop_context_3betStl_fourbetted(-16),

        preflop_context_squeeze_fourbetted(-17), preflop_context_limpEarly_raised(-18), preflop_context_limpLate_raised(-19), preflop_context_overLimp_raised(-20),

        preflop_context_callraiseEarly_3Betted(-21), preflop_context_callraiseLate_3Betted(-22), preflop_context_overcallRaiseAt3Betted(-23), preflop_context_RaiseAt3Betted(-24),

        preflop_context_3bet_fourbetted(-25), preflop_context_callRaiseAtsqueezed(-26), preflop_context_limp_raised(-27), preflop_context_SBLimp(-28), preflop_context_SBRaise(-29),

        postflop_context_R_cb_situation(-31), postflop_context_R_donkbetted_flop(-32), postflop_context_R_2bar_situation(-33), postflop_context_R_donkbetted_turn(-34), postflop_context_R_delayed_cb_situation(-35),

        postflop_context_R_3bar_situation(-36), postflop_context_R_donkbetted_river(-37), postflop_context_R_cb_raised_flop(-38), postflop_context_R_2bar_raised_turn(-39),

        postflop_context_R_nocbet_betted_flop(-40), postflop_context_R_3bar_raised_river(-41), postflop_context_R_2barFlopriver_situation(-42), postflop_context_R_cbip_situation(-43),

        postflop_context_R_cboop_situation(-44), postflop_context_R_2barip_situation(-45), postflop_context_R_2baroop_situation(-46), postflop_context_R_3barip_situation(-47),

        postflop_context_R_3baroop_situation(-48), postflop_context_R_delayed_cbip_situation(-49), postflop_context_R_delayed_cboop_situation(-50), postflop_context_3B_cb_situation(-51),

        postflop_context_3B_donkbetted_flop(-52), postflop_context_3B_2bar_situation(-53), postflop_context_3B_donkbetted_turn(-54), postflop_context_3B_delayed_cb_situation(-55),

        postflop_context_3B_3bar_situation(-56), postflop_context_3B_donkbetted_river(-57), postflop_context_3B_cb_raised_flop(-58), postflop_context_3B_2bar_raised_turn(-59),

        postflop_context_3B_nocbet_betted_flop(-60), postflop_context_3B_3bar_raised_river(-61), postflop_context_3B_2barFlopriver_situation(-62), postflop_context_3B_cbip_situation(-63),

        postflop_context_3B_cboop_situation(-64), postflop_context_3B_2barip_situation(-65), postflop_context_3B_2baroop_situation(-66), postflop_context_3B_3barip_situation(-67),

        postflop_context_3B_3baroop_situation(-68), postflop_context_3B_delayed_cbip_situation(-69), postflop_context_3B_delayed_cboop_situation(-70), postflop_context_CIP_cbetted(-71),

        postflop_context_CIP_2barreled_turn(-72), postflop_context_CIP_bet_behind_situation_flop(-73), postflop_context_CIP_bet_behind_situation_turn(-74), postflop_context_CIP_bet_behind_situation_river(-75),

        postflop_context_CIP_3barreled_river(-76), postflop_context_R_2baripFlopriver_situation(-77), postflop_context_R_2baroopFlopriver_situation(-78), postflop_context_3B_2baripFlopriver_situation(-79),

        postflop_context_3B_2baroopFlopriver_situation(-80),

        postflop_context_C3IP_cbetted(-91), postflop_context_C3IP_2barreled_turn(-92), postflop_context_C3IP_bet_behind_situation_flop(-93), postflop_context_C3IP_bet_behind_situation_turn(-94),

        postflop_context_C3IP_bet_behind_situation_river(-95), postflop_context_C3IP_3barreled_river(-96),

        postflop_context_COOP_dk_situation_flop(-111), postflop_context_COOP_dk_situation_turn(-112), postflop_context_COOP_dk_situation_river(-113), postflop_context_COOP_CheckAtand_cbetted(-114),

        postflop_context_COOP_CheckAtand_2barreled(-115), postflop_context_COOP_CheckAtand_3barreled(-116), postflop_context_COOP_donkbetFlopand_raised(-117),

        postflop_context_COOP_donkbetTurnand_raised(-118), postflop_context_COOP_donkbetRiverand_raised(-119), postflop_context_COOP_leadTurnsituation(-120), postflop_context_COOP_leadRiversituation(-121),

        postflop_context_C3OOP_dk_situation_flop(-131), postflop_context_C3OOP_dk_situation_turn(-132), postflop_context_C3OOP_dk_situation_river(-133), postflop_context_C3OOP_CheckAtand_cbetted(-134),

        postflop_context_C3OOP_CheckAtand_2barreled(-135), postflop_context_C3OOP_CheckAtand_3barreled(-136), postflop_context_C3OOP_donkbetFlopand_raised(-137), postflop_context_C3OOP_donkbetTurnand_raised(-138),

        postflop_context_C3OOP_donkbetRiverand_raised(-139), postflop_context_C3OOP_leadTurnsituation(-140), postflop_context_C3OOP_leadRiversituation(-141),

        postflop_context_NR_betFlopsituation(-151), postflop_context_NR_betted(-152), postflop_context_NR_CheckAtand_betted_flop(-153), postflop_context_NR_cb_situation_turn(-154), postflop_context_NR_dk_situation_turn(-155),

        postflop_context_NR_betTurnsituation(-156), postflop_context_NR_CheckAtand_betted_turn(-157), postflop_context_NR_cbetted_OOP_turn(-158), postflop_context_NR_2bar_situation_river(-159),

        postflop_context_NR_2barreled_turn(-160), postflop_context_NR_cbetted_IP_turn(-161),

        postflop_context_AtFlop_Postflop(-170), postflop_context_AtFlop_R(-171), postflop_context_AtFlop_3B(-172), postflop_context_AtFlop_CIP(-173),

        postflop_context_AtFlop_C3IP(-174), postflop_context_AtFlop_COOP(-175), postflop_context_AtFlop_C3OOP(-176), postflop_context_AtFlop_NR(-177),

        postflop_context_CBf(-190), postflop_context_CBt(-191), postflop_context_CBr(-192), postflop_context_Lt(-193),

        postflop_context_DKf(-194), postflop_context_DKt(-195), postflop_context_DKr(-196),

        postflop_context_RCBf(-197), postflop_context_RCBt(-198), postflop_context_RCBr(-199),

        postflop_context_CBRf(-200), postflop_context_CBRt(-201), postflop_context_CBRr(-202),

        postflop_context_Showdown_WL_Postflop(-203), postflop_context_Showdown_WL_R(-204), postflop_context_Showdown_WL_3B(-205), postflop_context_Showdown_WL_CIP(-206),

        postflop_context_Showdown_WL_C3IP(-207), postflop_context_Showdown_WL_COOP(-208), postflop_context_Showdown_WL_C3OOP(-209), postflop_context_Showdown_WL_NR(-210),

        AF_Postflop_context(-211), AF_Flop_context(-212), AF_Turn_context(-213), AF_River_context(-214),

        AF_R_Postflop_context(-215), AF_R_Flop_context(-216), AF_R_Turn_context(-217), AF_R_River_context(-218),

        AF_3B_Postflop_context(-219), AF_3B_Flop_context(-220), AF_3B_Turn_context(-221), AF_3B_River_context(-222),

        AF_CIP_Postflop_context(-223), AF_CIP_Flop_context(-224), AF_CIP_Turn_context(-225), AF_CIP_River_context(-226),

        AF_C3IP_Postflop_context(-227), AF_C3IP_Flop_context(-228), AF_C3IP_Turn_context(-229), AF_C3IP_River_context(-230),

        AF_COOP_Postflop_context(-231), AF_COOP_Flop_context(-232), AF_COOP_Turn_context(-233), AF_COOP_River_context(-234),

        AF_C3OOP_Postflop_context(-235), AF_C3OOP_Flop_context(-236), AF_C3OOP_Turn_context(-237), AF_C3OOP_River_context(-238),

        AF_NR_Postflop_context(-239), AF_NR_Flop_context(-240), AF_NR_Turn_context(-241), AF_NR_River_context(-242),

        postflop_context_Lf(-243), postflop_context_Lr(-244),

        context_winOrLoose(-250),

        continuationBetPostflop_context(-252), donkBetPostflop_context(-253), ContinuationBettedPostflop_context(-254),

        DonkBettedPostflop_context(-255), checkBettedPostflop_context(-256), RaisedPostflop_context(-257),

        BettedInPositionPostflop_context(-258),

        AF_factor_Postflop_context(-311), AF_factor_Flop_context(-312), AF_factor_Turn_context(-313), AF_factor_River_context(-314),

        AF_factor_R_Postflop_context(-315), AF_factor_R_Flop_context(-316), AF_factor_R_Turn_context(-317), AF_factor_R_River_context(-318),

        AF_factor_3B_Postflop_context(-319), AF_factor_3B_Flop_context(-320), AF_factor_3B_Turn_context(-321), AF_factor_3B_River_context(-322),

        AF_factor_CIP_Postflop_context(-323), AF_factor_CIP_Flop_context(-324), AF_factor_CIP_Turn_context(-325), AF_factor_CIP_River_context(-326),

        AF_factor_C3IP_Postflop_context(-327), AF_factor_C3IP_Flop_context(-328), AF_factor_C3IP_Turn_context(-329), AF_factor_C3IP_River_context(-330),

        AF_factor_COOP_Postflop_context(-331), AF_factor_COOP_Flop_context(-332), AF_factor_COOP_Turn_context(-333), AF_factor_COOP_River_context(-334),

        AF_factor_C3OOP_Postflop_context(-335), AF_factor_C3OOP_Flop_context(-336), AF_factor_C3OOP_Turn_context(-337), AF_factor_C3OOP_River_context(-338),

        AF_factor_NR_Postflop_context(-339), AF_factor_NR_Flop_context(-340), AF_factor_NR_Turn_context(-341), AF_factor_NR_River_context(-342),

        context_at_flop(-343), context_at_turn(-344), context_at_river(-345),

        context_INV(-350), context_INV_FLOP(-351), context_INV_TURN(-352), context_INV_RIVER(-353),

        postflop_context_R_not_2bar_leaded_turn(-400), preflop_context_open_shoved(-401);

        private final int id;

        GameContext(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return "" + getId();
        }

        /**
         * Falls back to empty (-1), not unknown (0). get(-30) returns empty, while get(0) returns
         * unknown. Code testing for an unrecognised id must therefore check for empty.
         */
        public static GameContext get(int id) {
            for (GameContext context : GameContext.values()) {
                if (context.getId() == id) {
                    return context;
                }
            }
            return empty;
        }
    }

    /**
     * Unlike the other enums here, these constants have no explicit id, so only name() and
     * ordinal() identify them.
     */
    enum StatisticViewMode {
        HERO(), OPPONENT();
    }

    enum StatisticMethod {
        HUD_STATISTICS_METHOD_EMPTY(0), HUD_STATISTICS_METHOD_GLOBAL(1), HUD_STATISTICS_METHOD_SESSION_HANDS(2), HUD_STATISTICS_METHOD_CURRENT_TABLE(
                3), HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO(4), HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS(5);

        private final int id;

        StatisticMethod(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return "" + getId();
        }

        /**
         * Unmatched ids fall back to HUD_STATISTICS_METHOD_GLOBAL rather than
         * HUD_STATISTICS_METHOD_EMPTY. As a result, get(6) yields the global method and not the
         * empty one.
         */
        public static StatisticMethod get(int id) {
            for (StatisticMethod method : StatisticMethod.values()) {
                if (method.getId() == id) {
                    return method;
                }
            }
            return HUD_STATISTICS_METHOD_GLOBAL;
        }

        /**
         * This is an instance method, but the result does not depend on the constant it is called
         * on. Every constant returns a fresh list of all methods except
         * HUD_STATISTICS_METHOD_EMPTY, in declaration order.
         */
        public List<StatisticMethod> getMethods() {
            List<StatisticMethod> methods = new ArrayList<StatisticMethod>();
            for (StatisticMethod method : StatisticMethod.values()) {
                if (method != HUD_STATISTICS_METHOD_EMPTY) {
                    methods.add(method);
                }
            }
            return methods;
        }
    }

    /**
     * These constants carry no id and no lookup method, so any mapping from numbers has to rely on
     * ordinal(). Inserting a constant in the middle shifts the ordinals of every constant after
     * it.
     */
    enum StatisticType {
        ALL, PREFLOP_1, PREFLOP_2, FLOP_1, FLOP_2, TURN_1, TURN_2, RIVER_1, RIVER_2, AGRESSION, POSTFLOP, INFOS, AGRESSION_FACTOR, OTHER;
    }
}
