/*
 * Defines the enum vocabulary used to tag, look up and sort poker statistics. The central
 * Statistic enum gives each statistic an int id plus a row of metadata drawn from the other enums
 * here: StatisticType, StreetContext, StatisticActionType, ActionMoveType and StatisticDetailType.
 * From its StatisticType it derives its street and an action number. Most enums here store an int
 * id, print that id from toString, and offer a static get(int) that scans values() and falls back
 * to a fixed default constant when nothing matches. StatisticComparator orders Statistic constants
 * by localized labels fetched from I18NManager.
 */
package com.selnolin.x3.server.statistic.common;
import com.selnolin.x3.common.GlobalVariables;

import java.util.ArrayList;
import java.util.List;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import java.util.Comparator;

/**
 * Holds the nested enums that describe statistic view modes, preflop and vs-position actions,
 * global statistic types, statistic methods, action types, statistic types and game contexts.
 */
public interface StatisticVariables extends GlobalVariables {

    /**
     * Six positions with ids 0 to 5 in declaration order. NONE (0) is also the fallback that get
     * returns for any id that is not listed.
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
         * Returns the id as decimal text, not the constant name. So "" + vsSteal yields "2" and ""
         * + NONE yields "0". Code that needs the symbolic name has to call name() explicitly.
         */
        @Override
        public String toString() {
            return "" + getId();
        }

        /**
         * Linear scan over values(), which is cheap for six constants. An unknown id such as 7 or
         * -1 returns NONE, as does id 0 itself. Callers therefore cannot tell a stored NONE apart
         * from an id that was never valid.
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

    /**
     * Preflop action codes with ids 0 to 3. PF_NONE doubles as the lookup fallback, in the same
     * way NONE does in VsPosition.
     */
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
         * Same scan-and-fallback pattern as VsPosition.get. get(2) returns PF_PFC, while get(4) or
         * get(-1) returns PF_NONE, so an out-of-range id never produces null.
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

    /**
     * Seven statistic families with ids 0 to 6. Unlike the surrounding enums, the fallback here is
     * a real category (STAT_PREFLOP) rather than a dedicated empty or none constant.
     */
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
         * Returns the constant whose id matches, or STAT_PREFLOP otherwise. Both get(0) and
         * get(42) therefore return STAT_PREFLOP, so a bad id silently maps onto the preflop family
         * instead of failing.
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

    /**
     * Classifies a statistic by behaviour. Each Statistic constant carries one of these in its
     * statisticActionType column. ALL (0) acts as the catch-all and fallback, and getActionTypes
     * leaves it out.
     */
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
         * Builds a new list on every call, in declaration order, skipping ALL. The result is
         * [SELECTION, AGRESSION, PASSIVITY, RESISTANCE]. Callers may modify the returned list
         * without affecting the enum or later calls.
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
         * Returns the constant with the given id, or ALL when none matches. For example get(3)
         * gives PASSIVITY and get(9) gives ALL.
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
     * Context codes whose ids are all zero or negative. unknown is 0, empty is -1, and the rest
     * count down from -2. The numbering has gaps, for example nothing at -30, at -81 to -90, or at
     * -97 to -110, so ids cannot be computed from ordinal positions. Each AF_factor_*_context id
     * sits exactly 100 below its AF_*_context counterpart, for example AF_Flop_context -212 and
     * AF_factor_Flop_context -312.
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
         * Scans all of the many constants on every call, so lookup cost grows with the enum. The
         * fallback is empty (-1), not unknown (0). get(0) returns unknown, get(-30) returns empty
         * because no constant uses -30, and any positive id also returns empty.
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
     * Two modes without ids, lookup method or toString override. They are identified only by
     * name() and ordinal.
     */
    enum StatisticViewMode {
        HERO(), OPPONENT();
    }

    /**
     * HUD statistics methods with ids 0 to 5. HUD_STATISTICS_METHOD_EMPTY (0) is the only constant
     * excluded by getMethods.
     */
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
         * The fallback is HUD_STATISTICS_METHOD_GLOBAL rather than EMPTY. get(0) returns EMPTY
         * because it matches exactly, while get(6) or get(-1) returns GLOBAL, so a bad stored id
         * behaves like the global method.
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
         * Declared as an instance method but never reads this, so any constant returns the same
         * list. The list is built fresh in declaration order without EMPTY: GLOBAL, SESSION_HANDS,
         * CURRENT_TABLE, GLOBAL_OR_VSHERO, GLOBAL_OR_VS_MOST_HANDS.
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
     * Grouping used by each Statistic. There are no ids, so it is persisted or compared by name or
     * ordinal only. Statistic.getActionNumber and getStep switch on these values. Each *_1 maps to
     * action 1, each *_2 maps to action 2, and the four street prefixes map to the matching
     * PokerVariables.Step. ALL, AGRESSION, POSTFLOP, INFOS, AGRESSION_FACTOR and OTHER fall into
     * the default branches.
     */
    enum StatisticType {
        ALL, PREFLOP_1, PREFLOP_2, FLOP_1, FLOP_2, TURN_1, TURN_2, RIVER_1, RIVER_2, AGRESSION, POSTFLOP, INFOS, AGRESSION_FACTOR, OTHER;
    }

	
	/**
	 * Kind of move behind a statistic, stored in the actionMoveType column of each Statistic. Ids
	 * run from 0 to 10 in declaration order. This enum has no get(int), so converting an id back
	 * to a constant has to happen elsewhere.
	 */
	public enum ActionMoveType
	{
		UNKNOWN(0),
		BET(1),
		CBET(2),
		DONK(3),
		RAISE(4),
		THREE_BET(5),
		FOUR_BETPLUS(6),
		CALL(7),
		FOLD(8),
		CHECK(9),
		LIMP(10)
		;
		private final int id;
		private ActionMoveType(int id)
		{
			this.id = id;
		}
		public int getId()
		{
			return this.id;
		}
		
		/**
		 * Returns true only for BET, CBET, DONK, RAISE, THREE_BET and FOUR_BETPLUS. It returns
		 * false for UNKNOWN, CHECK, CALL, FOLD and LIMP, so for example LIMP.isAmountable() is
		 * false.
		 */
		public boolean isAmountable()
		{
			return this != UNKNOWN && this != CHECK && this != CALL 
					&& this != FOLD && this != CHECK && this != LIMP;
		}
		
		/**
		 * Prints the id, so "" + RAISE gives "4". Use name() when the symbolic label is needed.
		 */
		public String toString()
		{
			return "" + this.getId();
		}
	}

    /**
     * Shape.OBJECT makes Jackson write each constant as a JSON object built from its getter
     * properties, such as id, client, statisticType and the derived step and actionNumber. Without
     * it Jackson would write the bare constant name.
     */
    @JsonFormat(shape = JsonFormat.Shape.OBJECT)
    public enum Statistic {
	/**
	 * Constructor columns in order: id, client flag, investType flag, StatisticType,
	 * StreetContext, StatisticActionType, ActionMoveType, amount detail type, opponent amount
	 * detail type, and an optional default text. The bb100, cashgameOnly and mttOnly flags are not
	 * passed here; the constructor derives them from the name and id.
	 */
	empty_flop(-4, false, false, StatisticType.ALL, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	empty_turn(-3, false, false, StatisticType.ALL, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	empty_river(-2, false, false, StatisticType.ALL, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	empty(-1, false, false, StatisticType.ALL, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * unknown (0) and the four constants above with negative ids all report isEmpty() true.
	 * Statistic.get falls back to empty (-1), not to unknown.
	 */
	unknown(0, false, false, StatisticType.ALL, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * client=true together with StatisticType.INFOS is exactly the filter used by getInfos. Every
	 * client info entry from here down to ev_chips is therefore returned by it, in declaration
	 * order rather than id order. So text (608) appears before nbhands (602).
	 */
	pseudo(600, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	pseudo_short(601, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	pseudo_short4(620, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	pseudo_short5(621, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	text(608, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * separator is flagged client but typed OTHER, so getInfos skips it even though it sits among
	 * the info entries.
	 */
	separator(650, true, false, StatisticType.OTHER, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	nbhands(602, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * These entries use the ten-argument constructor to supply a defaultText, which getDefaultText
	 * returns unchanged. Entries above without a final string get an empty defaultText through the
	 * nine-argument constructor.
	 */
	nbbb(603, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "bb"),
	M(604, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "M="),
	M_eff(605, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "Me="),
	bounty_power(622, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "BP="),
	/**
	 * Names starting with "bb_100" set the derived bb100 flag. That covers exactly the five
	 * constants bb_100, bb_100_ev, bb_100_sd, bb_100_wsd and bb_100_vsHero.
	 */
	bb_100(610, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "bb"),
	bb_100_ev(611, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "bbEV"),
	bb_100_sd(612, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "bbSD"),
	bb_100_wsd(613, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "bbWSD"),
	bb_100_vsHero(614, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "bbVsH"),
	/**
	 * Names starting with "net" set the derived cashgameOnly flag. That covers net, net_ev,
	 * net_sd, net_wsd, net_vshero and net_session here, and also netBB further down, because its
	 * name begins with the same three letters.
	 */
	net(606, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "Net"),
	net_ev(615, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "EV"),
	net_sd(616, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "SD"),
	net_wsd(617, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "WSD"),
	net_vshero(609, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "VsH"),
	net_session(618, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "$"),
	/**
	 * ev_chips carries id 619, the one id the constructor tests for the mttOnly flag. No other
	 * constant has that flag set.
	 */
	ev_chips(619, true, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "cEV"),

	/**
	 * Info entries with negative ids and client=false. getInfos leaves them out, and isEmpty()
	 * reports true for each of them because their ids are below 1.
	 */
	evBB(-10, false, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "EV"),
	netBB(-11, false, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "EV"),
	wsdBB(-12, false, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "EV"),
	sdBB(-13, false, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "EV"),
	nbhandsSD(-14, false, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	nbhandsWSD(-15, false, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	heroBB(-16, false, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "EV"),
	heroChips(-17, false, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "EV"),
	nbGames(-18, false, false, StatisticType.INFOS, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED, "EV"),

	/**
	 * Preflop statistics start here, typed PREFLOP_1 or PREFLOP_2. getStep maps both types to
	 * PokerVariables.Step.PREFLOP, and getActionNumber returns 1 or 2 to match the type.
	 */
	PreflopRaise(40, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1, StatisticDetailType.STATS_UNDEFINED),
	PreflopCall(70, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * Vpip holds id 1, the smallest positive id, so it is the lowest id for which isNotEmpty() is
	 * true.
	 */
	Vpip(1, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.SELECTION, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * client=true marks the preflop entries that getInfos would also return if they were typed
	 * INFOS. Being PREFLOP_1, they are not in that list; the flag is read directly through
	 * isClient().
	 */
	RaiseFirstInEarly(2, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1, StatisticDetailType.STATS_UNDEFINED),
	StealBlinds(3, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1, StatisticDetailType.STATS_UNDEFINED),
	RaiseAtSBLimp(33, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1, StatisticDetailType.STATS_UNDEFINED),
	RaiseAtButtonLimp(766, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1,
		StatisticDetailType.STATS_UNDEFINED),
	RaiseAtLimp(4, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * The profil* entries (ids 1510 to 1515) use CONTEXT_GLOBAL, RESISTANCE and
	 * ActionMoveType.UNKNOWN with no detail types. They still count as preflop through PREFLOP_1.
	 */
	profil3BetVsEarly(1515, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * When both detail columns are set, the entry's own amount level sits one above the
	 * opponent's. Here the pair is AMOUNT_PREFLOP_2 with OPPONENT_AMOUNT_PREFLOP_1; cold4Bet below
	 * uses PREFLOP_3 with OPPONENT_PREFLOP_2.
	 */
	ThreeBetAtEarlyRaise(5, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	ThreeBetAtSBRaise(34, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	/**
	 * The open-shove family uses ids 112 to 123 in blocks of three (all, early, late) for shove,
	 * call, fold and three-bet. The fold and three-bet rows use CONTEXT_GLOBAL, while the shove
	 * and call rows use CONTEXT_RAISE.
	 */
	OpenShove(112, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1, StatisticDetailType.STATS_UNDEFINED),
	OpenShoveEarly(113, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1, StatisticDetailType.STATS_UNDEFINED),
	OpenShoveLate(114, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1, StatisticDetailType.STATS_UNDEFINED),
	CallAtOpenShove(115, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	CallAtOpenShoveEarly(116, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	CallAtOpenShoveLate(117, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FoldAtOpenShove(118, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FoldAtOpenShoveEarly(119, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FoldAtOpenShoveLate(120, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	ThreeBetAtOpenShove(121, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	ThreeBetAtOpenShoveEarly(122, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	ThreeBetAtOpenShoveLate(123, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	profil3BetVsSteal(1514, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	ThreeBetAtSteal(6, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	SqueezePreflop(7, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	/**
	 * cold4Bet is typed PREFLOP_1, so getActionNumber returns 1 even though its move type is
	 * FOUR_BETPLUS. The action number comes only from StatisticType and never from ActionMoveType.
	 */
	cold4Bet(8, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOUR_BETPLUS, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	OverLimp(43, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.LIMP, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	OpenLimpEarly(41, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.LIMP, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	OpenLimpLate(42, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.LIMP, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	profilCallVsEarly(1513, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	profilCallVsSteal(1512, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	CallAtSteal(45, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	OverCalled(46, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	ColdCalled3Bet(47, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),

	CheckAtSBLimp(60, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	OpenFoldEarly(71, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FoldAtSBLimp(110, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FoldAtLimp(72, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	profilFoldVsEarly(1511, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	FoldAtEarlyRaise(73, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	OpenFoldLate(74, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FoldAtSBRaise(111, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	FoldAtSBRaiseAll(125, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	CallAtSBRaiseAll(126, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	ThreeBetAtSBRaiseAll(127, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	/**
	 * Entries with ids 1518 to 1537 are scattered through the preflop list rather than kept in id
	 * order. Because get(int) scans by id, their position in the list only affects the iteration
	 * order of values() and of lists built from it.
	 */
	sbShovedFold(1525, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	sbShovedCall(1526, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	sbShovedRaise(1527, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	btnLimpRaise(1534, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	btnLimpOther(1535, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * Although declared among the preflop entries, these four are typed FLOP_2 and FLOP_1, so
	 * getStep returns FLOP for them. Position in the list does not decide the street.
	 */
	flopReraisedFold(1528, false, false, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	flopReraisedOther(1529, false, false, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	fourBetCBf(1530, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	fourBetNoCBf(1531, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * Typed RIVER_1, so getStep returns RIVER and getActionNumber returns 1, whatever the
	 * preflop-area position.
	 */
	calledTurnCheckRiver(1532, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	calledTurnBetRiver(1533, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	profilFoldVsSteal(1510, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FoldAtSteal(75, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	ColdFold3Bet(76, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	FoldAtSqueeze(77, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED,
		StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	PreflopCheck(80, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	Limp(81, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.LIMP, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * Walk/NoWalk and ForcedPlay/NoForcedPlay pair a CONTEXT_RAISE entry with a CONTEXT_GLOBAL
	 * counterpart that has a 15xx id. Both are SELECTION with move type UNKNOWN.
	 */
	Walk(82, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	NoWalk(1524, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	ForcedPlay(84, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	NoForcedPlay(1537, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FoldAt5Bet(83, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	NotFoldAt5Bet(1536, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * PREFLOP_2 entries give getActionNumber 2. They are grouped in threes per earlier line of
	 * play (call, four-bet or five-bet, fold), each triple with its own consecutive ids.
	 */
	RaisedFirstInEarlyThenCallThreeBet(9, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	RaisedFirstInEarlyThenFourBet(10, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOUR_BETPLUS, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	RaisedFirstInEarlyThenFoldThreeBet(11, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	StoleBlindsThenCallAtThreeBet(12, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	StoleBlindsThenFourBet(13, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOUR_BETPLUS, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	StoleBlindsThenFoldAtThreeBet(14, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),

	RaisedLimpersThenCallThreeBet(15, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	RaisedLimpersThenFourBet(16, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOUR_BETPLUS, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	RaisedLimpersThenFoldThreeBet(17, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),

	ThreeBetEarlyRaiseThenCallFourBet(18, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),
	ThreeBetEarlyRaiseThenFoldFiveBet(19, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOUR_BETPLUS, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),
	ThreeBetEarlyRaiseThenFoldFourBet(20, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),

	ThreeBetStoleThenCallAtFourBet(21, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),
	ThreeBetStoleThenFiveBet(22, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOUR_BETPLUS, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),
	ThreeBetStoleThenFoldAtFourBet(23, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),

	SqueezedPreflopThenCallAtFourBet(24, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),
	SqueezedPreflopThenFiveBet(25, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOUR_BETPLUS, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),
	SqueezedPreflopThenFoldAtFourBet(26, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),

	OpenLimpedEarlyThenThreeBet(27, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	OpenLimpedLateThenThreeBet(28, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	OverLimpedThenThreeBet(29, true, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	CalledEarlyRaiseThenNYBR(30, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOUR_BETPLUS, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	CalledStealThenNYBR(31, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOUR_BETPLUS, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	OverCalledThenNYBR(32, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOUR_BETPLUS, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),

	OpenLimpedEarlyThenCall(48, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	OpenLimpedEarlyThenFold(49, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	OpenLimpedLateThenCall(50, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	OpenLimpedLateThenFold(51, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	OverLimpedThenCall(52, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	OverLimpedThenFold(53, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	CalledEarlyRaiseThenCallAtThreeBet(54, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	CalledEarlyRaiseThenFoldAtThreeBet(55, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),

	CalledStealThenCallAtThreeBet(56, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	CalledStealThenFoldAtThreeBet(57, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),

	OverCalledThenCallAtThreeBet(58, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	OverCalledThenFoldAtThreeBet(59, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),

	PreflopFold(78, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FourBetRangePreflop(79, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),

	OpenLimp(90, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	OpenRaise(91, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_1, StatisticDetailType.STATS_UNDEFINED),
	OpenFold(92, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.SELECTION, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	CallAtRaise(93, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	CallAtEarlyRaise(44, true, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	CallAtSBRaise(61, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	ThreeBetPreflop(94, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	FoldAtRaise(95, false, false, StatisticType.PREFLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	FourBetPreflop(96, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	FoldedAt3Bet(97, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	CalledAt3Bet(98, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	fiveBetPreflop(99, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),
	FoldedTo4Bet(100, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),

	CalledAt4Bet(101, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_3),

	limpFold(102, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	limpCall(103, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	limp3Bet(104, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	limpFoldVsRaise(108, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	limpFoldVsShove(109, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	limpCallVsShove(124, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	limpCallVsRaise(128, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),
	limp3BetVsRaise(129, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_1),

	limpedRaisedFold(1518, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	limpedRaisedCall(1519, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	limpedRaised3Bet(1520, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	limpedShovedFold(1521, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	limpedShovedCall(1522, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	limpedShovedRaise(1523, false, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * NYBR is typed PREFLOP_2 and flagged client, with detail types AMOUNT_PREFLOP_3 and
	 * OPPONENT_AMOUNT_PREFLOP_2.
	 */
	NYBR(105, true, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_PREFLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),

	callRaiseCallSQZ(106, true, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),
	callRaiseFoldSQZ(107, true, false, StatisticType.PREFLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_PREFLOP_2),

	// ############## FIN PREFLOP #############

	postflop_R_CBOOPf(150, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * The flop block runs from id 150, on the line above, through the 170s and the 200s. The
	 * StreetContext column splits each family: CONTEXT_RAISE for R_, CONTEXT_3BET_PLUS for 3B_,
	 * and the four CALL_* contexts for CIP, C3IP, COOP and C3OOP, plus CONTEXT_NO_RAISERS for NR.
	 */
	postflop_R_NOCBOOPf(151, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * In this block investType is true for call, raise and bet entries and false for most fold and
	 * check entries. The flag is stored and exposed through isInvestType without being read
	 * anywhere else in this code.
	 */
	postflop_R_CDKf(152, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1), // DK Call
	postflop_R_FDKf(153, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_R_RDKf(154, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1), // DK Raise

	postflop_3B_CBOOPf(155, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_NOCBOOPf(156, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CDKf(157, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1), // DK Call
	postflop_3B_FDKf(158, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_3B_RDKf(159, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1), // DK Raise

	/**
	 * CIP entries take CONTEXT_CALL_RAISE_IN_POSITION and C3IP entries take
	 * CONTEXT_CALL_3BET_IN_POSITION, so getStreetContext separates them even though their shapes
	 * match.
	 */
	postflop_CIP_RCBf(160, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),  // Raise
	postflop_CIP_CCBf(161, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_CIP_FCBf(162, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_CIP_Bf(163, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),  // Bet
	postflop_CIP_CHf(164, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_C3IP_RCBf(165, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),  // Raise
	postflop_C3IP_CCBf(166, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_C3IP_FCBf(167, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_C3IP_Bf(168, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_C3IP_CHf(169, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * COOP and C3OOP entries use move type DONK with AMOUNT_FLOP_1, so isAmountable() is true for
	 * their move type.
	 */
	postflop_COOP_DKf(170, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.DONK, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED), // DK Donk
	postflop_COOP_CHf(171, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_C3OOP_DKf(172, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.DONK, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED), // DK Donk
	postflop_C3OOP_CHf(173, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_NR_Bf(174, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_CHf(175, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_Rf(176, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_NR_Cf(177, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_NR_Ff(178, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),

	postflop_R_CBIPf(179, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED), // IP Flop
	postflop_R_NOCBIPf(180, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED), // IP Flop

	postflop_3B_CBIPf(181, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_NOCBIPf(182, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * The O_FLOP entries use CONTEXT_GLOBAL and no detail types. postflop_O_FLOP_RDKf pairs move
	 * type RAISE with action type RESISTANCE, so action type and move type vary independently.
	 */
	postflop_O_FLOP_CDKf(183, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED), // DK Call
	postflop_O_FLOP_FDKf(184, false, false, StatisticType.FLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_O_FLOP_RDKf(185, false, true, StatisticType.FLOP_1, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.RAISE, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED), // DK Raise

	/**
	 * FLOP_2 entries set getActionNumber to 2. Raise-over-raise rows move up to AMOUNT_FLOP_3 with
	 * OPPONENT_AMOUNT_FLOP_2, for example postflop_R_CB3Bf.
	 */
	postflop_R_CB3Bf(200, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2),
	postflop_R_CBCf(201, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2),
	postflop_R_CBFf(202, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2),

	postflop_R_NOCBRf(203, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_R_NOCBCf(204, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_R_NOCBFf(205, false, false, StatisticType.FLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),

	postflop_3B_CB3Bf(206, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2),
	postflop_3B_CBCf(207, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2),
	postflop_3B_CBFf(208, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2),

	postflop_3B_NOCBRf(209, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_3B_NOCBCf(210, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_3B_NOCBFf(211, false, false, StatisticType.FLOP_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),

	postflop_COOP_DK3Bf(212, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2), // Donk Raise

	postflop_COOP_DKCf(213, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2),
	postflop_COOP_DKFf(214, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2), // Folder

	postflop_COOP_CHRCBf(215, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_COOP_CHCCBf(216, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_COOP_CHFCBf(217, false, false, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),

	postflop_C3OOP_DK3Bf(218, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2),
	postflop_C3OOP_DKCf(219, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2),
	postflop_C3OOP_DKFf(220, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_2), // Folder
	postflop_C3OOP_CHRCBf(221, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_C3OOP_CHCCBf(222, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),
	postflop_C3OOP_CHFCBf(223, false, false, StatisticType.FLOP_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),

	postflop_NR_CHFf(224, false, false, StatisticType.FLOP_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1), // Checkfold
	postflop_NR_CHCf(225, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),// Checkcall
	postflop_NR_CHRf(226, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),// Checkraise

	/**
	 * Flop summary entries (ids 227 to 234) use CONTEXT_GLOBAL. postflop_CHRFf below takes id 763,
	 * outside the surrounding run, so ids within a block are not always consecutive.
	 */
	postflop_CBf(227, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_DKf(228, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED), // DK Bet
	postflop_RCBf(229, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_FLOP_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_FLOP_1),// Recbet
	postflop_NOCBf(230, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED), // NoCBet
	postflop_NODKf(231, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED), // NoDonk

	postflop_CCBf(232, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_CBFf(233, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_FCBf(234, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_CHRFf(763, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_R_CBf(235, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_NOCBf(236, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_CBf(237, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_NOCBf(238, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_4B_CBf(765, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),

	postflop_O_FLOP_Rf(239, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.RAISE, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED), // All
	postflop_O_FLOP_Cf(240, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED), // All
	postflop_O_FLOP_Ff(241, false, false, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED), // All
	postflop_O_FLOP_CHf(242, false, false, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED), // All
	postflop_O_FLOP_Bf(243, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED), // All

	postflop_CBCf(244, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_CB3Bf(245, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_Lf(246, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_FLOP_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_NOLf(247, false, true, StatisticType.FLOP_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * Turn block: TURN_1 entries (ids 250 to 298) make getStep return TURN and getActionNumber
	 * return 1, with amounts tracked by the *_TURN_1 and *_TURN_2 detail types.
	 */
	postflop_R_CBf_CBOOPt(250, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_NOCBOOPt(251, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_RDKt(252, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_TURN_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),

	postflop_R_CBf_CDKt(253, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_R_CBf_FDKt(254, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),

	postflop_R_NOCBf_BOOPt(255, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_NOCBf_CHOOPt(256, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_CBf_CBOOPt(257, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_NOCBOOPt(258, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_RDKt(259, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_TURN_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),

	postflop_3B_CBf_CDKt(260, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_3B_CBf_FDKt(261, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),

	postflop_3B_NOCBf_BOOPt(262, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_NOCBf_CHOOPt(263, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_CIP_CCBf_RCBt(264, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_TURN_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_CIP_CCBf_CCBt(265, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_CIP_CCBf_FCBt(266, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_CIP_CCBf_Bt(267, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_CIP_CCBf_CHt(268, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_C3IP_CCBf_RCBt(269, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_TURN_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_C3IP_CCBf_CCBt(270, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_C3IP_CCBf_FCBt(271, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_C3IP_CCBf_Bt(272, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_C3IP_CCBf_CHt(273, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_COOP_CHCCBf_DKt(274, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.DONK, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_COOP_CHCCBf_CHt(275, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_COOP_CHf_Bt(276, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_COOP_CHf_CHt(277, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_C3OOP_CHCCBf_DKt(278, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.DONK, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_C3OOP_CHCCBf_CHt(279, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_C3OOP_CHf_Bt(280, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_C3OOP_CHf_CHt(281, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_NR_Bf_CBt(282, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_Bf_NOCBt(283, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_NR_CHf_Bt(284, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),// Checkbet
	postflop_NR_CHf_CHt(285, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),// Checkcheck
	postflop_NR_CHCf_DKt(286, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_CHCf_CHt(287, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_Cf_Rt(288, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.RAISE, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),// call raise
	postflop_NR_Cf_Ct(289, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_Cf_Ft(290, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),// call fold

	postflop_R_CBf_CBIPt(291, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_NOCBIPt(292, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_R_NOCBf_BIPt(293, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_NOCBf_CHIPt(294, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_CBf_CBIPt(295, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_NOCBIPt(296, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_NOCBf_BIPt(297, false, true, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_NOCBf_CHIPt(298, false, false, StatisticType.TURN_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * TURN_2 entries (ids 300 to 348, plus 801 to 803 further down) give action number 2.
	 * Raise-over-raise rows use AMOUNT_TURN_3 with OPPONENT_AMOUNT_TURN_2.
	 */
	postflop_R_CBf_CB3Bt(300, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),
	postflop_R_CBf_CBCt(301, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),
	postflop_R_CBf_CBFt(302, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),

	postflop_3B_CBf_CB3Bt(303, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),
	postflop_3B_CBf_CBCt(304, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),
	postflop_3B_CBf_CBFt(305, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),

	postflop_COOP_CHCCBf_DK3Bt(306, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),
	postflop_COOP_CHCCBf_DKCt(307, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),
	postflop_COOP_CHCCBf_DKFt(308, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),

	postflop_COOP_CHCCBf_CHRCBt(309, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_TURN_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_COOP_CHCCBf_CHCCBt(310, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_COOP_CHCCBf_CHFCBt(311, false, false, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),

	postflop_C3OOP_CHCCBf_DK3Bt(312, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),
	postflop_C3OOP_CHCCBf_DKCt(313, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),
	postflop_C3OOP_CHCCBf_DKFt(314, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_2),

	postflop_C3OOP_CHCCBf_CHRCBt(315, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_TURN_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_C3OOP_CHCCBf_CHCCBt(316, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_C3OOP_CHCCBf_CHFCBt(317, false, false, StatisticType.TURN_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),

	postflop_NR_CHf_CHRt(318, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.RAISE, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_CHf_CHCt(319, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_CHf_CHFt(320, false, false, StatisticType.TURN_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_NR_CHCf_CHRt(321, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_NR_CHCf_CHCt(322, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_NR_CHCf_CHFt(323, false, false, StatisticType.TURN_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),

	postflop_CBt(324, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_Lt(325, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_DKt(326, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.DONK, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_RCBt(327, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.THREE_BET, StatisticDetailType.STATS_BY_AMOUNT_TURN_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),  // Recbet
	postflop_NOCBt(328, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_NOLt(329, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_NODKt(330, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_CCBt(331, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_FCBt(332, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_CBFt(333, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_R_CBf_CBt(334, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_NOCBt(335, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_R_NOCBf_Bt(336, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_NOCBf_CHt(337, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_CBf_CBt(338, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_NOCBt(339, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_NOCBf_Bt(340, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_TURN_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_NOCBf_CHt(341, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_O_TURN_Rt(342, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.THREE_BET, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),  // All
	postflop_O_TURN_Ct(343, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),  // All
	postflop_O_TURN_Ft(344, false, false, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),  // All
	postflop_O_TURN_CHt(345, false, false, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),  // All
	postflop_O_TURN_Bt(346, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.BET, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),  // All

	postflop_CBCt(347, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_CB3Bt(348, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * These three turn entries use ids 801 to 803, separate from the 300s block. Lookups work by
	 * exact id, so only the value matters, not where the id falls.
	 */
	postflop_R_CBf_NOCBROOPt(801, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_TURN_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_R_CBf_NOCBFOOPt(802, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),
	postflop_R_CBf_NOCBCOOPt(803, false, true, StatisticType.TURN_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_TURN_1),

	/**
	 * River block: RIVER_1 entries use ids 350 to 395, plus 764 above. getStep returns RIVER, and
	 * amount detail types move to the *_RIVER_* range.
	 */
	postflop_R_CBf_CBt_CBOOPr(350, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_CBt_NOCBOOPr(351, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_CBt_RDKr(352, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),

	postflop_R_CBf_CBt_CDKr(353, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_R_CBf_CBt_FDKr(354, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_R_CBf_NOCBt_BOOPr(355, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_NOCBt_CHOOPr(356, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_CBf_CBt_CBOOPr(357, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_CBt_NOCBOOPr(358, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_CBt_RDKr(359, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),

	postflop_3B_CBf_CBt_CDKr(360, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_3B_CBf_CBt_FDKr(361, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),

	postflop_3B_CBf_NOCBt_BOOPr(362, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_NOCBt_CHOOPr(363, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_NOCBt_CCt_CHOOPr(764, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_CIP_CCBf_CCBt_RCBr(364, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_CIP_CCBf_CCBt_CCBr(365, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_CIP_CCBf_CCBt_FCBr(366, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_CIP_CCBf_CCBt_Br(367, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_CIP_CCBf_CCBt_CHr(368, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_C3IP_CCBf_CCBt_RCBr(369, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_C3IP_CCBf_CCBt_CCBr(370, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_C3IP_CCBf_CCBt_FCBr(371, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_C3IP_CCBf_CCBt_Br(372, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_C3IP_CCBf_CCBt_CHr(373, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_COOP_CHCCBf_CHCCBt_DKr(374, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.DONK, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_COOP_CHCCBf_CHCCBt_CHr(375, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_COOP_CHCCBf_CHt_Br(376, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_COOP_CHCCBf_CHt_CHr(377, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_C3OOP_CHCCBf_CHCCBt_DKr(378, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.DONK, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_C3OOP_CHCCBf_CHCCBt_CHr(379, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_C3OOP_CHCCBf_CHt_Br(380, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_C3OOP_CHCCBf_CHt_CHr(381, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_NR_Bf_CBt_CBr(382, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_Bf_CBt_NOCBr(383, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_NR_CHf_CHt_CHr(384, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_CHf_CHt_Br(385, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),

	postflop_NR_CHCf_CHCt_CHr(386, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_NR_CHCf_CHCt_DKr(387, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),

	postflop_R_CBf_CBt_CBIPr(388, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_CBt_NOCBIPr(389, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_R_CBf_NOCBt_BIPr(390, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_NOCBt_CHIPr(391, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_CBf_CBt_CBIPr(392, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_CBt_NOCBIPr(393, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_CBf_NOCBt_BIPr(394, false, true, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_NOCBt_CHIPr(395, false, false, StatisticType.RIVER_1, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * RIVER_2 entries (ids 400 to 445) give action number 2. Here raise-over-raise rows use move
	 * type RAISE, whereas the flop and turn equivalents use THREE_BET.
	 */
	postflop_R_CBf_CBt_CB3Br(400, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),
	postflop_R_CBf_CBt_CBCr(401, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),
	postflop_R_CBf_CBt_CBFr(402, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),

	postflop_3B_CBf_CBt_CB3Br(403, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),
	postflop_3B_CBf_CBt_CBCr(404, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),
	postflop_3B_CBf_CBt_CBFr(405, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),

	postflop_COOP_CHCCBf_CHCCBt_DK3Br(406, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),
	postflop_COOP_CHCCBf_CHCCBt_DKCr(407, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),

	postflop_COOP_CHCCBf_CHCCBt_DKFr(408, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),

	postflop_COOP_CHCCBf_CHCCBt_CHRCBr(409, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_COOP_CHCCBf_CHCCBt_CHCCBr(410, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_COOP_CHCCBf_CHCCBt_CHFCBr(411, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),

	postflop_C3OOP_CHCCBf_CHCCBt_DK3Br(412, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_3, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),

	postflop_C3OOP_CHCCBf_CHCCBt_DKCr(413, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),

	postflop_C3OOP_CHCCBf_CHCCBt_DKFr(414, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_2),

	postflop_C3OOP_CHCCBf_CHCCBt_CHRCBr(415, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_C3OOP_CHCCBf_CHCCBt_CHCCBr(416, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_C3OOP_CHCCBf_CHCCBt_CHFCBr(417, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),

	postflop_NR_CHCf_CHCt_CHCr(418, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),

	postflop_NR_CHCf_CHCt_CHRr(419, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),
	postflop_NR_CHCf_CHCt_CHFr(420, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),

	/**
	 * In the river summary entries investType is false even where the flop and turn summaries have
	 * it true.
	 */
	postflop_CBr(421, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.CBET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_DKr(422, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.DONK, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_RCBr(423, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.RAISE, StatisticDetailType.STATS_BY_AMOUNT_RIVER_2, StatisticDetailType.STATS_BY_OPPONENT_AMOUNT_RIVER_1),  // Recbet
	postflop_NOCBr(424, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_NODKr(425, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_CCBr(426, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_FCBr(427, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_CBFr(428, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_R_CBf_CBt_CBr(429, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),

	postflop_R_CBf_CBt_NOCBr(430, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_NOCBt_Br(431, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_CBf_NOCBt_CHr(432, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_CBf_CBt_CBr(433, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_CBt_NOCBr(434, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_3B_CBf_NOCBt_Br(435, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.BET, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_3B_CBf_NOCBt_CHr(436, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_O_RIVER_Rr(437, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.RAISE, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),  // All
	postflop_O_RIVER_Cr(438, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.CALL, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),  // All
	postflop_O_RIVER_Fr(439, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),  // All
	postflop_O_RIVER_CHr(440, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.CHECK, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),  // All
	postflop_O_RIVER_Br(441, false, true, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.BET, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),  // All

	postflop_CBCr(442, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_CB3Br(443, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_Lr(444, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.FOLD, StatisticDetailType.STATS_BY_AMOUNT_RIVER_1, StatisticDetailType.STATS_UNDEFINED),
	postflop_NOLr(445, false, false, StatisticType.RIVER_2, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.FOLD, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * Postflop aggregates with ids 522 to 540 are typed POSTFLOP with move type UNKNOWN.
	 * getActionNumber therefore returns 0, getStep returns INIT, and isAmountable() on their move
	 * type is false.
	 */
	continuationBetPostflop(522, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	checkedCbetSituationPostflop(523, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	donkBetPostflop(524, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	checkedDonkBetSituationPostflop(525, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	calledContinuationBetPostflop(526, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	raisedContinuationBetPostflop(527, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	foldedContinuationBetPostflop(528, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	calledDonkBetPostflop(529, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	raisedDonkBetPostflop(530, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	foldedDonkBetPostflop(531, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	checkCalledPostflop(532, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	checkRaisedPostflop(533, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	checkFoldedPostflop(534, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	calledWhenRaisedPostflop(535, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	ThreeBetWhenRaisedPostflop(536, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	foldedWhenRaisedPostflop(537, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	calledInPositionPostflop(538, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	raisedInPositionPostflop(539, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	foldedInPositionPostflop(540, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * Per-context showdown entries come in blocks of five ids: WTSD, WTSD_WIN, WTSD_LOOSE, FOLD,
	 * COLLECT. The blocks are R 555-559, 3B 560-564, CIP 565-569, C3IP 570-574, COOP 575-579,
	 * C3OOP 580-584 and NR 585-589.
	 */
	WTSD_R(555, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_RAISE, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_WIN_R(556, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_RAISE, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_LOOSE_R(557, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_RAISE, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	FOLD_R(558, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	COLLECT_R(559, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	WTSD_3B(560, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_WIN_3B(561, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_LOOSE_3B(562, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	FOLD_3B(563, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	COLLECT_3B(564, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_CIP(565, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_WIN_CIP(566, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_LOOSE_CIP(567, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	FOLD_CIP(568, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	COLLECT_CIP(569, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_C3IP(570, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_WIN_C3IP(571, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_LOOSE_C3IP(572, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	FOLD_C3IP(573, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	COLLECT_C3IP(574, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_COOP(575, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_WIN_COOP(576, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_LOOSE_COOP(577, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	FOLD_COOP(578, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	COLLECT_COOP(579, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_C3OOP(580, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_WIN_C3OOP(581, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_LOOSE_C3OOP(582, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	FOLD_C3OOP(583, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	COLLECT_C3OOP(584, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	WTSD_NR(585, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_WIN_NR(586, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_LOOSE_NR(587, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	FOLD_NR(588, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	COLLECT_NR(589, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * The CONTEXT_GLOBAL counterparts of the blocks above use 550 to 554 in the same order: WTSD,
	 * WTSD_WIN, WTSD_LOOSE, FOLD, COLLECT.
	 */
	WTSD(550, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_WIN(551, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	WTSD_LOOSE(552, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * WWSF and LWSF use ids 758 and 759, next to the 75x INV entries rather than the 55x showdown
	 * ids.
	 */
	WWSF(758, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	LWSF(759, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	FOLD(553, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	COLLECT(554, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * TOTAL_WIN and TOTAL_LOOSE are both SELECTION, unlike WTSD_WIN/WTSD_LOOSE, where the loss
	 * side is PASSIVITY.
	 */
	TOTAL_WIN(590, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	TOTAL_LOOSE(591, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * Per-street fold (592-594), collect (595-597) and call (760-762) entries are all typed
	 * POSTFLOP. getStep returns INIT for them; the street shows only in the name.
	 */
	FOLD_FLOP(592, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FOLD_TURN(593, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	FOLD_RIVER(594, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	COLLECT_FLOP(595, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	COLLECT_TURN(596, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	COLLECT_RIVER(597, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	CALL_FLOP(760, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	CALL_TURN(761, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	CALL_RIVER(762, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.PASSIVITY, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * INV entries (750 to 753) are SELECTION and NOT_INV entries (754 to 757) are RESISTANCE. Each
	 * covers overall, flop, turn and river in that order.
	 */
	INV(750, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	INV_FLOP(751, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	INV_TURN(752, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	INV_RIVER(753, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.SELECTION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	NOT_INV(754, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	NOT_INV_FLOP(755, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	NOT_INV_TURN(756, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	NOT_INV_RIVER(757, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * Ids 1503 to 1506 also appear in PreflopContext, but the two enums are separate.
	 * Statistic.get(1503) returns foldedSqueezeSituationVsEarly and PreflopContext.get(1503)
	 * returns OPEN_SHOVED_EARLY.
	 */
	foldedSqueezeSituationVsEarly(1503, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	foldedSqueezeSituationVsSteal(1504, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	overCalledVsEarly(1505, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	overCalledVsSteal(1506, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	postflop_R_NOCBFt(1516, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	postflop_R_NOCBFr(1517, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * OTHER_FLOP, OTHER_TURN and OTHER_RIVER take ids 631 to 633, between the info ids (600s) and
	 * the AF_factor ids (651 and up).
	 */
	OTHER_FLOP(631, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	OTHER_TURN(632, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	OTHER_RIVER(633, false, false, StatisticType.POSTFLOP, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	// Postflop NotDone

	AF_Postflop_NotDone(451, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * AF entries come in eight groups of eight ids, one group per StreetContext: GLOBAL 451-458, R
	 * 459, 3B 467, CIP 475, C3IP 483, COOP 491, C3OOP 499, NR 507. In each group the four NotDone
	 * rows (RESISTANCE) come before the four done rows (AGRESSION), each covering Postflop, Flop,
	 * Turn and River.
	 */
	AF_Flop_NotDone(452, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_Turn_NotDone(453, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_River_NotDone(454, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_Postflop(455, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_Flop(456, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_Turn(457, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_River(458, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	// R - raise
	AF_R_Postflop_NotDone(459, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_R_Flop_NotDone(460, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_R_Turn_NotDone(461, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_R_River_NotDone(462, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * The done rows for CONTEXT_RAISE sit exactly four ids after their NotDone partners, for
	 * example AF_R_Flop_NotDone 460 and AF_R_Flop 464. The same offset holds in the other groups.
	 */
	AF_R_Postflop(463, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_R_Flop(464, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_R_Turn(465, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_R_River(466, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	// 3B - 3bet
	AF_3B_Postflop_NotDone(467, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_3B_Flop_NotDone(468, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_3B_Turn_NotDone(469, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_3B_River_NotDone(470, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_3B_Postflop(471, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_3B_Flop(472, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_3B_Turn(473, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_3B_River(474, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_CIP_Postflop_NotDone(475, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_CIP_Flop_NotDone(476, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_CIP_Turn_NotDone(477, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_CIP_River_NotDone(478, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_CIP_Postflop(479, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_CIP_Flop(480, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_CIP_Turn(481, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_CIP_River(482, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_C3IP_Postflop_NotDone(483, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3IP_Flop_NotDone(484, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3IP_Turn_NotDone(485, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3IP_River_NotDone(486, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_C3IP_Postflop(487, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3IP_Flop(488, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3IP_Turn(489, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3IP_River(490, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_COOP_Postflop_NotDone(491, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_COOP_Flop_NotDone(492, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_COOP_Turn_NotDone(493, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_COOP_River_NotDone(494, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_COOP_Postflop(495, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_COOP_Flop(496, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_COOP_Turn(497, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_COOP_River(498, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_C3OOP_Postflop_NotDone(499, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3OOP_Flop_NotDone(500, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3OOP_Turn_NotDone(501, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3OOP_River_NotDone(502, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_C3OOP_Postflop(503, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3OOP_Flop(504, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3OOP_Turn(505, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_C3OOP_River(506, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_NR_Postflop_NotDone(507, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_NR_Flop_NotDone(508, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_NR_Turn_NotDone(509, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_NR_River_NotDone(510, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_NR_Postflop(511, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_NR_Flop(512, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_NR_Turn(513, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_NR_River(514, false, false, StatisticType.AGRESSION, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	// Postflop NotDone
	// Factor
	AF_factor_Postflop_NotDone(651, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	/**
	 * The AF_factor entries mirror the AF layout exactly, 200 ids higher and typed
	 * AGRESSION_FACTOR. AF_R_Flop is 464 and AF_factor_R_Flop is 664; AF_NR_River is 514 and
	 * AF_factor_NR_River is 714.
	 */
	AF_factor_Flop_NotDone(652, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_Turn_NotDone(653, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_River_NotDone(654, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_Postflop(655, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_Flop(656, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_Turn(657, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_River(658, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_GLOBAL, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	// R - raise
	AF_factor_R_Postflop_NotDone(659, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_R_Flop_NotDone(660, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_R_Turn_NotDone(661, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_R_River_NotDone(662, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_RAISE, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_R_Postflop(663, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_R_Flop(664, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_R_Turn(665, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_R_River(666, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_RAISE, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	// 3B - 3bet
	AF_factor_3B_Postflop_NotDone(667, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_3B_Flop_NotDone(668, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_3B_Turn_NotDone(669, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_3B_River_NotDone(670, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_3B_Postflop(671, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_3B_Flop(672, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_3B_Turn(673, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_3B_River(674, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_3BET_PLUS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_CIP_Postflop_NotDone(675, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_CIP_Flop_NotDone(676, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_CIP_Turn_NotDone(677, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_CIP_River_NotDone(678, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_CIP_Postflop(679, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_CIP_Flop(680, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_CIP_Turn(681, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_CIP_River(682, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_C3IP_Postflop_NotDone(683, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3IP_Flop_NotDone(684, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3IP_Turn_NotDone(685, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3IP_River_NotDone(686, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_C3IP_Postflop(687, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3IP_Flop(688, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3IP_Turn(689, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3IP_River(690, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_IN_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_COOP_Postflop_NotDone(691, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_COOP_Flop_NotDone(692, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_COOP_Turn_NotDone(693, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_COOP_River_NotDone(694, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_COOP_Postflop(695, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_COOP_Flop(696, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_COOP_Turn(697, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_COOP_River(698, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_RAISE_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_C3OOP_Postflop_NotDone(699, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3OOP_Flop_NotDone(700, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3OOP_Turn_NotDone(701, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3OOP_River_NotDone(702, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_C3OOP_Postflop(703, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3OOP_Flop(704, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3OOP_Turn(705, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_C3OOP_River(706, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_CALL_3BET_OUT_OF_POSITION, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_NR_Postflop_NotDone(707, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_NR_Flop_NotDone(708, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_NR_Turn_NotDone(709, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_NR_River_NotDone(710, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	AF_factor_NR_Postflop(711, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_NR_Flop(712, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_NR_Turn(713, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),
	AF_factor_NR_River(714, false, false, StatisticType.AGRESSION_FACTOR, StreetContext.CONTEXT_NO_RAISERS, StatisticActionType.AGRESSION, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	/**
	 * badges has the largest id, 1000000, and is typed ALL. getActionNumber returns 0 and getStep
	 * returns INIT, while isNotEmpty() is true.
	 */
	badges(1000000, false, false, StatisticType.ALL, StreetContext.CONTEXT_GLOBAL, StatisticActionType.RESISTANCE, ActionMoveType.UNKNOWN, StatisticDetailType.STATS_UNDEFINED, StatisticDetailType.STATS_UNDEFINED),

	;

		/**
		 * Lookup key used by get(int) and printed by toString. isEmpty and isNotEmpty both depend
		 * only on its sign.
		 */
		private final int id;
		/**
		 * Passed per constant and read by getInfos, which returns INFOS entries only when this is
		 * true.
		 */
		private final boolean client;
		/**
		 * Derived from the constant name in the constructor, not passed in. It is true only for
		 * names beginning with "bb_100".
		 */
		private final boolean bb100;
		/**
		 * Derived from whether the name begins with "net". That includes netBB as well as the net*
		 * info entries.
		 */
		private final boolean cashgameOnly;
		/**
		 * Derived from the id alone, so it is true only for the constant whose id is 619.
		 */
		private final boolean mttOnly;
		/**
		 * Passed per constant and returned by isInvestType. Nothing else in this code reads it.
		 */
		private final boolean investType;
		private final StatisticType statisticType;
		private final StreetContext streetContext;
		private final StatisticActionType statisticActionType;
		private final ActionMoveType actionMoveType;
		/**
		 * Detail type for the statistic's own amount. STATS_UNDEFINED when no amount breakdown
		 * applies.
		 */
		private final StatisticDetailType amountDetailType;
		/**
		 * Detail type for the amount of the opposing action the statistic responds to. Pairs with
		 * amountDetailType one level lower when both are set.
		 */
		private final StatisticDetailType opponentAmountDetailType;
		/**
		 * Fixed label text stored per constant. Constants built with the nine-argument constructor
		 * receive an empty string here.
		 */
		private final String defaultText;

		/**
		 * Shorter form used by most constants. It delegates to the full constructor with an empty
		 * defaultText, so every field is still assigned in one place.
		 */
		private Statistic(int id,boolean client,boolean investType,final StatisticType statisticType,
				final StreetContext streetContext,final StatisticActionType statisticActionType, 
				final ActionMoveType actionMoveType,final StatisticDetailType amountDetailType,
				final StatisticDetailType opponentAmountDetailType)
		{
			this(id,client,investType,statisticType,streetContext,statisticActionType,actionMoveType,
				amountDetailType,opponentAmountDetailType,"");
		}
		/**
		 * Assigns every final field. Three of them, bb100, cashgameOnly and mttOnly, are computed
		 * from the name or id instead of taken from arguments.
		 */
		private Statistic(int id,boolean client,boolean investType,final StatisticType statisticType,
			final StreetContext streetContext,final StatisticActionType statisticActionType, 
			final ActionMoveType actionMoveType,final StatisticDetailType amountDetailType,
			final StatisticDetailType opponentAmountDetailType,final String defaultText)
	{
		this.id = id;
		this.client = client;
		// name() is already available here because the Enum superclass constructor stores the name
		// before this body runs. Testing the prefix therefore works for every constant.
		this.bb100 = this.name().startsWith("bb_100");
		this.investType = investType;
		// Prefix test on the name: net_ev gives true, nbhands gives false, and netBB (id -11)
		// gives true as well.
		this.cashgameOnly = name().startsWith("net");
		// Exact id comparison; ev_chips (619) is the only declared constant that satisfies it.
		this.mttOnly = id==619;
		this.statisticType = statisticType;
		this.streetContext = streetContext;
		this.statisticActionType = statisticActionType;
		this.actionMoveType = actionMoveType;
		this.amountDetailType = amountDetailType;
		this.opponentAmountDetailType = opponentAmountDetailType;
		this.defaultText = defaultText;
	}

		/**
		 * Stable numeric key used by get(int), toString, the localization key in
		 * StatisticComparator, and the empty tests.
		 */
		public int getId()
		{
			return this.id;
		}

		/**
		 * True for the entries declared with client=true. getInfos uses this together with
		 * StatisticType.INFOS.
		 */
		public boolean isClient()
		{
			return this.client;
		}

		public boolean isBb100()
		{
			return this.bb100;
		}
		
		/**
		 * Returns the investType constructor argument unchanged.
		 */
		public boolean isInvestType()
		{
			return this.investType;
		}
		
		public boolean isCashgameOnly()
		{
			return this.cashgameOnly;
		}
		
		public boolean isMttOnly()
		{
			return this.mttOnly;
		}
		
		public StatisticType getStatisticType()
		{
			return this.statisticType;
		}
		
		/**
		 * Returns this constant without reading or changing any state. Enum fields are final, so
		 * nothing could be changed here in any case.
		 */
		public Statistic setX()
		{
			return this;
		}
		 
		
		/**
		 * The action number comes only from the StatisticType suffix. Vpip (PREFLOP_1) gives 1,
		 * FoldAt5Bet (PREFLOP_2) gives 2, and WTSD (POSTFLOP) or any AF entry gives 0.
		 */
		public int getActionNumber()
		{
			switch(this.getStatisticType())
			{
				case PREFLOP_1: 
				case FLOP_1: 
				case TURN_1: 
				case RIVER_1: 
					return 1;
				case PREFLOP_2: 
				case FLOP_2: 
				case TURN_2:
				case RIVER_2: 
					return 2;
				default : 
					return 0;
			}
		}
		
		/**
		 * Maps StatisticType prefixes onto PokerVariables.Step. PREFLOP_* gives PREFLOP and FLOP_*
		 * gives FLOP, and likewise for turn and river. INFOS, POSTFLOP, AGRESSION,
		 * AGRESSION_FACTOR, OTHER and ALL fall to INIT, so postflop aggregates report INIT rather
		 * than a street.
		 */
		public PokerVariables.Step getStep()
		{
			switch(this.getStatisticType())
			{
				case PREFLOP_1: 
				case PREFLOP_2: 
					return PokerVariables.Step.PREFLOP;
				case FLOP_1: 
				case FLOP_2: 
					return PokerVariables.Step.FLOP;
				case TURN_1: 
				case TURN_2: 
					return PokerVariables.Step.TURN;
				case RIVER_1: 
				case RIVER_2: 
					return PokerVariables.Step.RIVER;
				default : 
					return PokerVariables.Step.INIT;
			}
		}
		
		/**
		 * Context column from the constructor. It splits otherwise parallel families such as R,
		 * 3B, CIP, C3IP, COOP, C3OOP and NR.
		 */
		public StreetContext getStreetContext()
		{
			return this.streetContext;
		}
		
		public StatisticActionType getStatisticActionType()
		{
			return this.statisticActionType;
		}

		public ActionMoveType getActionMoveType()
		{
			return this.actionMoveType;
		}
		
		/**
		 * Returns STATS_UNDEFINED for entries without an own-amount breakdown, for example every
		 * fold or check entry shown.
		 */
		public StatisticDetailType getAmountDetailType()
		{
			return this.amountDetailType;
		}
		
		public StatisticDetailType getOpponentAmountDetailType()
		{
			return this.opponentAmountDetailType;
		}

		/**
		 * Linear scan over every constant for each call, so lookups in loops cost proportional to
		 * the enum size.
		 */
		public static Statistic get(int id)
		{
			// Preloading empty means an unmatched id returns empty (-1), never null. get(9999)
			// returns empty and so does get(-99); get(-1) also returns empty by exact match.
			Statistic stat = Statistic.empty;
			for (Statistic s : Statistic.values())
			{
				if (s.getId() == id)
				{
					stat = s;
					// Stops at the first match, so if two constants ever shared an id, the one
					// declared earlier would win.
					break;
				}
			}
			return stat;
		}
		
		/**
		 * Returns a new list in declaration order containing the client INFOS entries: 22
		 * constants, from pseudo through ev_chips. separator (OTHER) and the negative-id infos
		 * (client=false) are excluded.
		 */
		public static List<Statistic> getInfos()
		{
			List<Statistic> infos = new ArrayList<Statistic>();
			for (Statistic stat : Statistic.values())
			{
				if (stat.getStatisticType() == StatisticType.INFOS && stat.isClient())
				{
					infos.add(stat);
				}
			}
			return infos;
		}
		/**
		 * @return the defaultText
		 */
		public String getDefaultText()
		{
			return defaultText;
		}
		
		/**
		 * Prints the id rather than the name. StatisticComparator relies on this when it builds
		 * "statistics." + constant, which yields keys such as "statistics.40" for PreflopRaise.
		 */
		@Override
		public String toString()
		{
			return "" + this.getId();
		}

		/**
		 * True for any id of 0 or below: unknown, empty, the three empty_* entries, and info
		 * entries such as evBB (-10) and nbGames (-18).
		 */
		public boolean isEmpty()
		{
			return this.getId() <= 0;
		}

		/**
		 * The exact complement of isEmpty: true only when the id is 1 or more, for example Vpip
		 * (1) and badges (1000000).
		 */
		public boolean isNotEmpty()
		{
			return this.getId() > 0;
		}
	}
	
	/**
	 * Sorts Statistic constants by their localized labels rather than by id or declaration order.
	 * Each compare call fetches both labels from I18NManager again.
	 */
	public static class StatisticComparator implements  Comparator<Statistic>
	{
		@Override
		public int compare(Statistic o1, Statistic o2)
		{
			// String concatenation calls Statistic.toString, so the keys are id-based, for example
			// "statistics.1" for Vpip. String.compareTo is case-sensitive and compares character
			// codes, so two statistics with identical labels compare as 0.
			return I18NManager.getMessage("statistics." + o1).compareTo(I18NManager.getMessage("statistics." + o2));
		}
	}

	/**
	 * Preflop context codes. Ids run 0 to 5, then jump to 8 to 11, then 1501 to 1504, with 6 and 7
	 * unused. EMPTY (0) is the fallback.
	 */
	public enum PreflopContext
	{
		EMPTY(0),
		OPEN_EARLY(1),
		OPEN_LATE(2),
		LIMP(3),
		RAISE_EARLY(4),
		STEAL(5),
		RAISE_3BET(8),
		SB_LIMP(9),
		SB_RAISE(10),
		OTHER(11),
		RAISE_EARLY_CALL(1501),
		STEAL_CALL(1502),
		OPEN_SHOVED_EARLY(1503),
		OPEN_SHOVED_LATE(1504),
		;

		private final int id;

		private PreflopContext(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return this.id;
		}

		public String toString()
		{
			return "" + this.getId();
		}

		/**
		 * Scans values() for an exact id match and otherwise returns EMPTY. get(6) and get(7)
		 * therefore return EMPTY, and get(1502) returns STEAL_CALL.
		 */
		public static PreflopContext get(int id)
		{
			for (PreflopContext context : PreflopContext.values())
			{
				if (context.getId() == id)
				{
					return context;
				}
			}
			return PreflopContext.EMPTY;
		}
	}
	
	
	/**
	 * Second-level preflop contexts with consecutive ids 0 to 12. EMPTY (0) is the fallback.
	 */
	public enum PreflopContext2
	{
		EMPTY(0),
		LIMPED_EARLY_RAISED(1),
		LIMPED_LATE_RAISED(2),
		OVER_LIMPED_RAISED(3),
		RFI_RAISED(4),
		STL_RAISED(5),
		RAISED_LIMPERS_RAISED(6),
		THREEBET_AT_EARLY_RAISE_RAISED(7),
		THREEBET_AT_STL_SB_RAISE_RAISED(8),
		CALL_AT_EARLY_RAISE_RAISED(9),
		CALL_AT_STL_RAISED(10),
		SQZ_PREFLOP_RAISED(11),
		OVER_CALLED_RAISED(12),
		;

		private final int id;

		private PreflopContext2(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return this.id;
		}

		public String toString()
		{
			return "" + this.getId();
		}

		/**
		 * Returns the matching constant or EMPTY. get(11) gives SQZ_PREFLOP_RAISED and get(13)
		 * gives EMPTY.
		 */
		public static PreflopContext2 get(int id)
		{
			for (PreflopContext2 context : PreflopContext2.values())
			{
				if (context.getId() == id)
				{
					return context;
				}
			}
			return PreflopContext2.EMPTY;
		}
	}

	

	/**
	 * Fifteen zones with consecutive ids 1 to 15. There is no id 0 and no separate empty constant.
	 */
	public enum Zone
	{
		ZONE_3(1),
		ZONE_3_6(2),
		ZONE_6_8(3),
		ZONE_8_10(4),
		ZONE_10_11(5),
		ZONE_11_12(6),
		ZONE_12_15(7),
		ZONE_15_17(8),
		ZONE_17_20(9),
		ZONE_20_21(10),
		ZONE_21_25(11),
		ZONE_25_45(12),
		ZONE_45_90(13),
		ZONE_90_150(14),
		ZONE_150_PLUS(15);
		;

		private final int id;

		private Zone(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return this.id;
		}

		public String toString()
		{
			return "" + this.getId();
		}

		/**
		 * The fallback is ZONE_3, the first real zone, so get(0) and get(16) both return ZONE_3
		 * just as get(1) does. An invalid id is indistinguishable from the first zone.
		 */
		public static Zone get(int id)
		{
			for (Zone zone : Zone.values())
			{
				if (zone.getId() == id)
				{
					return zone;
				}
			}
			return Zone.ZONE_3;
		}
	}

	/**
	 * Hand event codes. NONE is -1 and FOLD is 0, then ids run to 17, 20 to 23, 25 to 29, and 50
	 * for STEP. Ids 10, 18, 19 and 24 are unused.
	 */
	public enum HandEventType
	{
		NONE(-1),
		FOLD(0),
		CHECK(1),
		CALL(2),
		BET(3),
		RAISE(4),
		UNCALLED_BET(5),
		POSTS_SB(6),
		POSTS_BB(7),
		POSTS_ANTE(8),
		POSTS_DEAD_BB(9),
		COLLECT(11),
		WON_HAND(12),
		FINISH(13),
		WIN_BOUNTY(14),
		REBUY(15),
		DOUBLE_REBUY(16),
		SAID(17),


		SHOW(20),
		MUCK(21),
		REALLYMUCK(22),
		AT_SHOWDOWN(23),

		DECONNECT(25),
		RECONNECT(26),
		TANK(27),
		SITOUT(28),
		SITIN(29),

		STEP(50);

		private final int id;

		private HandEventType(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return this.id;
		}

		public String toString()
		{
			return "" + this.getId();
		}

		/**
		 * Returns the matching event or NONE. get(10) returns NONE because no event uses 10, and
		 * get(50) returns STEP.
		 */
		public static HandEventType get(int id)
		{
			for (HandEventType event : HandEventType.values())
			{
				if (event.getId() == id)
				{
					return event;
				}
			}
			return HandEventType.NONE;
		}
	}

	/**
	 * Postflop contexts with ids -1 to 7. Statistic constants take one of these in their
	 * streetContext column, and CONTEXT_EMPTY (-1) is the lookup fallback.
	 */
	public enum StreetContext
	{
		CONTEXT_EMPTY(-1),
		CONTEXT_GLOBAL(0),
		CONTEXT_RAISE(1),
		CONTEXT_3BET_PLUS(2),
		CONTEXT_CALL_RAISE_IN_POSITION(3),
		CONTEXT_CALL_3BET_IN_POSITION(4),
		CONTEXT_CALL_RAISE_OUT_OF_POSITION(5),
		CONTEXT_CALL_3BET_OUT_OF_POSITION(6),
		CONTEXT_NO_RAISERS(7);

		private final int id;

		private StreetContext(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return this.id;
		}

		public String toString()
		{
			return "" + this.getId();
		}

		/**
		 * Uses id > 0, so both CONTEXT_EMPTY and CONTEXT_GLOBAL (0) return false. Only the seven
		 * specific contexts, from CONTEXT_RAISE to CONTEXT_NO_RAISERS, return true.
		 */
		public boolean isNotEmpty()
		{
			return this.getId() > 0;
		}

		/**
		 * Returns the matching context or CONTEXT_EMPTY. get(0) returns CONTEXT_GLOBAL and get(8)
		 * returns CONTEXT_EMPTY.
		 */
		public static StreetContext get(int id)
		{
			for (StreetContext context : StreetContext.values())
			{
				if (context.getId() == id)
				{
					return context;
				}
			}
			return StreetContext.CONTEXT_EMPTY;
		}

		/**
		 * Builds a new list in declaration order, leaving out only CONTEXT_EMPTY. CONTEXT_GLOBAL
		 * is included, so the list has eight entries even though isNotEmpty() is false for the
		 * first one.
		 */
		public static List<StreetContext> getContexts()
		{
			List<StreetContext> contexts = new ArrayList<StreetContext>();

			for (StreetContext context : StreetContext.values())
			{
				if (context != StreetContext.CONTEXT_EMPTY)
				{
					contexts.add(context);
				}
			}
			return contexts;
		}
	}

	/**
	 * Breakdown kinds for statistic details. Ids 0 to 8 are general breakdowns, 11 to 22
	 * own-amount levels and 23 to 34 opponent-amount levels. There is no get(int), so ids are only
	 * produced here, never parsed back.
	 */
	public enum StatisticDetailType
	{
		STATS_UNDEFINED(0),
		STATS_BY_HAND(1),
		STATS_BY_POSITION(2),
		STATS_BY_ZONE(3),
		STATS_BY_NBPLAYERS(4),
		STATS_BY_CONTEXT(5),
		
		STATS_BY_FLOP_HAND(6),
		STATS_BY_TURN_HAND(7),
		STATS_BY_FINAL_HAND(8),
		
		/**
		 * Own-amount ids run in threes per street: preflop 11-13, flop 14-16, turn 17-19, river
		 * 20-22. Each street's level n is therefore at 11 + 3 × (street index) + (n − 1); for
		 * example flop level 2 is 11 + 3 + 1 = 15.
		 */
		STATS_BY_AMOUNT_PREFLOP_1(11),
		STATS_BY_AMOUNT_PREFLOP_2(12),
		STATS_BY_AMOUNT_PREFLOP_3(13),
		
		STATS_BY_AMOUNT_FLOP_1(14),
		STATS_BY_AMOUNT_FLOP_2(15),
		STATS_BY_AMOUNT_FLOP_3(16),
		
		STATS_BY_AMOUNT_TURN_1(17),
		STATS_BY_AMOUNT_TURN_2(18),
		STATS_BY_AMOUNT_TURN_3(19),
		
		STATS_BY_AMOUNT_RIVER_1(20),
		STATS_BY_AMOUNT_RIVER_2(21),
		STATS_BY_AMOUNT_RIVER_3(22),
		
		/**
		 * Opponent-amount ids follow the same layout 12 higher: preflop 23-25, flop 26-28, turn
		 * 29-31, river 32-34. For example OPPONENT_AMOUNT_TURN_1 is 29, while AMOUNT_TURN_1 is 17.
		 */
		STATS_BY_OPPONENT_AMOUNT_PREFLOP_1(23),
		STATS_BY_OPPONENT_AMOUNT_PREFLOP_2(24),
		STATS_BY_OPPONENT_AMOUNT_PREFLOP_3(25),
		
		STATS_BY_OPPONENT_AMOUNT_FLOP_1(26),
		STATS_BY_OPPONENT_AMOUNT_FLOP_2(27),
		STATS_BY_OPPONENT_AMOUNT_FLOP_3(28),
		
		STATS_BY_OPPONENT_AMOUNT_TURN_1(29),
		STATS_BY_OPPONENT_AMOUNT_TURN_2(30),
		STATS_BY_OPPONENT_AMOUNT_TURN_3(31),
		
		STATS_BY_OPPONENT_AMOUNT_RIVER_1(32),
		STATS_BY_OPPONENT_AMOUNT_RIVER_2(33),
		STATS_BY_OPPONENT_AMOUNT_RIVER_3(34),
		;

		private final int id;

		private StatisticDetailType(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return this.id;
		}

		public String toString()
		{
			return "" + this.getId();
		}
	}
	
	/**
	 * Player-count buckets with ids 1 to 5. There is no lookup method or empty constant.
	 */
	public enum NbPlayers
	{
		H_2_PLAYERS(1),
		H_3_4_PLAYERS(2),
		H_5_6_PLAYERS(3),
		H_7_8_PLAYERS(4),
		H_9_10_PLAYERS(5),
		;

		private final int id;

		private NbPlayers(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return this.id;
		}

		public String toString()
		{
			return "" + this.getId();
		}
	}
	
	
	/**
	 * Four preflop levels with values rising by 0.5 from 2.5 to 4.0. The constructor parameter is
	 * named id but holds the float value returned by getValue.
	 */
	public enum PreflopBetValue
	{
		LEVEL1(2.5f),
		LEVEL2(3.0f),
		LEVEL3(3.5f),
		LEVEL4(4.0f),
		;

		private final float value;

		private PreflopBetValue(float id)
		{
			this.value = id;
		}

		public float getValue()
		{
			return this.value;
		}
	}

	/**
	 * Four postflop levels with values rising by 0.25 from 0.25 to 1.0, stored as floats.
	 */
	public enum PostflopBetValue
	{
		LEVEL1(0.25f),
		LEVEL2(0.5f),
		LEVEL3(0.75f),
		LEVEL4(1.0f),
		;

		private final float value;

		private PostflopBetValue(float id)
		{
			this.value = id;
		}

		public float getValue()
		{
			return this.value;
		}
	}
	
	

	/**
	 * Amount buckets with ids 0 to 5. AMOUNT0 is both the value getAmounts leaves out and the
	 * get(int) fallback.
	 */
	public enum Amount
	{
		AMOUNT0(0),
		AMOUNT1(1),
		AMOUNT2(2),
		AMOUNT3(3),
		AMOUNT4(4),
		AMOUNT5(5),
		;

		private final int id;

		private Amount(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return this.id;
		}

		public String toString()
		{
			return "" + this.getId();
		}

		/**
		 * Returns a new list of AMOUNT1 to AMOUNT5 in declaration order, without AMOUNT0.
		 */
		public static List<Amount> getAmounts()
		{
			List<Amount> amounts = new ArrayList<Amount>();

			for (Amount amount : Amount.values())
			{
				if (amount != Amount.AMOUNT0)
				{
					amounts.add(amount);
				}
			}

			return amounts;
		}

		/**
		 * Returns the matching bucket or AMOUNT0, so get(6) and get(-1) both yield AMOUNT0 and are
		 * indistinguishable from an explicit zero.
		 */
		public static Amount get(int id)
		{
			for (Amount amount : Amount.values())
			{
				if (amount.getId() == id)
				{
					return amount;
				}
			}
			return Amount.AMOUNT0;
		}
	}
	
	/**
	 * Final hand outcome per street. Ids 1 to 16 form four blocks of four (FOLD, COLLECT,
	 * WIN_SHOWDOWN, LOOSE_SHOWDOWN), one each for preflop, flop, turn and river. EMPTY is -1.
	 */
	public enum HandFinalResult
	{
		EMPTY(-1),
		/**
		 * The block for a given id is (id − 1) / 4 in integer division. For example id 7 gives 6 /
		 * 4 = 1, the flop block, and (7 − 1) mod 4 = 2 selects WIN_SHOWDOWN, matching
		 * FLOP_WIN_SHOWDOWN.
		 */
		PREFLOP_FOLD(1,PokerVariables.Step.PREFLOP),
		PREFLOP_COLLECT(2,PokerVariables.Step.PREFLOP),
		PREFLOP_WIN_SHOWDOWN(3,PokerVariables.Step.PREFLOP),
		PREFLOP_LOOSE_SHOWDOWN(4,PokerVariables.Step.PREFLOP),

		FLOP_FOLD(5,PokerVariables.Step.FLOP),
		FLOP_COLLECT(6,PokerVariables.Step.FLOP),
		FLOP_WIN_SHOWDOWN(7,PokerVariables.Step.FLOP),
		FLOP_LOOSE_SHOWDOWN(8,PokerVariables.Step.FLOP),

		TURN_FOLD(9,PokerVariables.Step.TURN),
		TURN_COLLECT(10,PokerVariables.Step.TURN),
		TURN_WIN_SHOWDOWN(11,PokerVariables.Step.TURN),
		TURN_LOOSE_SHOWDOWN(12,PokerVariables.Step.TURN),

		RIVER_FOLD(13,PokerVariables.Step.RIVER),
		RIVER_COLLECT(14,PokerVariables.Step.RIVER),
		RIVER_WIN_SHOWDOWN(15,PokerVariables.Step.RIVER),
		RIVER_LOOSE_SHOWDOWN(16,PokerVariables.Step.RIVER),
		;
		private final int id;
		private final PokerVariables.Step street;
		

		/**
		 * Used only by EMPTY, which therefore reports getStreet() as PREFLOP rather than a
		 * separate empty street. Check isEmpty() before trusting the street.
		 */
		private HandFinalResult(int id)
		{
			this.id = id;
			this.street = PokerVariables.Step.PREFLOP;
		}	
		private HandFinalResult(int id,PokerVariables.Step street)
		{
			this.id = id;
			this.street = street;
		}

		public int getId()
		{
			return this.id;
		}
		
		public PokerVariables.Step getStreet()
		{
			return this.street;
		}
		
		/**
		 * Identity check against EMPTY alone. Every other constant, including PREFLOP_FOLD,
		 * returns false.
		 */
		public boolean isEmpty()
		{
			return this == EMPTY;
		}
		
		public String toString()
		{
			return "" + this.getId();
		}
		
		/**
		 * Returns the matching result or EMPTY. get(12) gives TURN_LOOSE_SHOWDOWN, while get(0)
		 * and get(17) give EMPTY.
		 */
		public static HandFinalResult get(int id)
		{
			for (HandFinalResult result : HandFinalResult.values())
			{
				if (result.getId() == id)
				{
					return result;
				}
			}
			return HandFinalResult.EMPTY;
		}
	}
}
