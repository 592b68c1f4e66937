package com.selnolin.x3.server.statistic.common;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public interface StatisticVariables extends GlobalVariables
{

	/**
	 * The numeric ids are what get(int) matches on, so they must stay unique and unchanged for
	 * stored values to keep resolving.
	 */
	public enum StatisticActionType
	{
		ALL(0),
		SELECTION(1),
		AGRESSION(2),
		PASSIVITY(3),
		RESISTANCE(4);

		private final int id;

		private StatisticActionType(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return this.id;
		}

		/**
		 * The string form is the numeric id, not the constant name.
		 */
		public String toString()
		{
			return "" + this.getId();
		}

		/**
		 * The list holds every action type except the ALL catch-all.
		 */
		public static List<StatisticActionType> getActionTypes()
		{
			List<StatisticActionType> actions = new ArrayList<StatisticActionType>();

			for (StatisticActionType action : StatisticActionType.values())
			{
				if (action != StatisticActionType.ALL)
				{
					actions.add(action);
				}
			}

			return actions;
		}

		/**
		 * An unknown id maps to ALL (id 0), so it cannot be told apart from a real ALL.
		 */
		public static StatisticActionType get(int id)
		{
			for (StatisticActionType type : StatisticActionType.values())
			{
				if (type.getId() == id)
				{
					return type;
				}
			}
			return StatisticActionType.ALL;
		}
	}

	public enum StatisticType
	{
		ALL,
		PREFLOP_1,
		PREFLOP_2,
		
		FLOP_1,
		FLOP_2,
		
		TURN_1,
		TURN_2,
		
		RIVER_1,
		RIVER_2,
		
		AGRESSION,
		POSTFLOP,
		INFOS,
		AGRESSION_FACTOR,
		OTHER,
	}
	
	/**
	 * With OBJECT shape, Jackson writes each constant as an object built from its getters rather
	 * than as its name. Renaming or removing a getter changes the JSON.
	 */
	@JsonFormat(shape= JsonFormat.Shape.OBJECT)
	public enum Statistic 
	{
		;

		private final int id;
		private final boolean client;
		private final boolean bb100;
		private final boolean cashgameOnly;
		private final boolean mttOnly;
		private final boolean investType;
		private final StatisticType statisticType;
		private final StreetContext streetContext;
		private final StatisticActionType statisticActionType;
		private final ActionMoveType actionMoveType;
		private final StatisticDetailType amountDetailType;
		private final StatisticDetailType opponentAmountDetailType;
		private final String defaultText;

		private Statistic(int id,boolean client,boolean investType,final StatisticType statisticType,
				final StreetContext streetContext,final StatisticActionType statisticActionType, 
				final ActionMoveType actionMoveType,final StatisticDetailType amountDetailType,
				final StatisticDetailType opponentAmountDetailType)
		{
			this(id,client,investType,statisticType,streetContext,statisticActionType,actionMoveType,
				amountDetailType,opponentAmountDetailType,"");
		}
		private Statistic(int id,boolean client,boolean investType,final StatisticType statisticType,
			final StreetContext streetContext,final StatisticActionType statisticActionType, 
			final ActionMoveType actionMoveType,final StatisticDetailType amountDetailType,
			final StatisticDetailType opponentAmountDetailType,final String defaultText)
	{
		this.id = id;
		this.client = client;
		// The name() call works here because the Enum superclass constructor stores the name
		// before this body runs. The flag comes from the constant's name, not an argument, so
		// renaming a constant away from the "bb_100" prefix silently clears it.
		this.bb100 = this.name().startsWith("bb_100");
		this.investType = investType;
		// Cash-game-only status also follows the name: any constant whose name starts with "net"
		// gets it. Renaming a constant changes this filter.
		this.cashgameOnly = name().startsWith("net");
		// Only the statistic with id 619 is flagged MTT-only. Changing that id drops the flag.
		this.mttOnly = id==619;
		this.statisticType = statisticType;
		this.streetContext = streetContext;
		this.statisticActionType = statisticActionType;
		this.actionMoveType = actionMoveType;
		this.amountDetailType = amountDetailType;
		this.opponentAmountDetailType = opponentAmountDetailType;
		this.defaultText = defaultText;
	}

		public int getId()
		{
			return this.id;
		}

		public boolean isClient()
		{
			return this.client;
		}

		public boolean isBb100()
		{
			return this.bb100;
		}
		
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
		
		public Statistic setX()
		{
			return this;
		}
		 
		
		/**
		 * The result is 1 or 2 for the street-specific types by their suffix and 0 for all other
		 * types.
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
		 * Types that are not tied to a street map to INIT.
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
		
		public StatisticDetailType getAmountDetailType()
		{
			return this.amountDetailType;
		}
		
		public StatisticDetailType getOpponentAmountDetailType()
		{
			return this.opponentAmountDetailType;
		}

		/**
		 * This is a linear scan over all constants that returns the first one with a matching id.
		 * An unmatched id yields Statistic.empty instead of null.
		 */
		public static Statistic get(int id)
		{
			Statistic stat = Statistic.empty;
			for (Statistic s : Statistic.values())
			{
				if (s.getId() == id)
				{
					stat = s;
					break;
				}
			}
			return stat;
		}
		
		/**
		 * This keeps only INFOS statistics that are also flagged client, in declaration order.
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
		
		@Override
		public String toString()
		{
			return "" + this.getId();
		}

		/**
		 * Any id of zero or below counts as empty.
		 */
		public boolean isEmpty()
		{
			return this.getId() <= 0;
		}

		public boolean isNotEmpty()
		{
			return this.getId() > 0;
		}
	}
	
	public static class StatisticComparator implements  Comparator<Statistic>
	{
		@Override
		public int compare(Statistic o1, Statistic o2)
		{
			// Messages are looked up by "statistics." plus toString(), which is the numeric id.
			// For example, id 42 reads key "statistics.42", so changing an id needs the message
			// key changed too.
			return I18NManager.getMessage("statistics." + o1).compareTo(I18NManager.getMessage("statistics." + o2));
		}
	}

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
		 * An unknown id maps to EMPTY (0). The ids jump from 11 to 1501, so the numbers are not
		 * contiguous.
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
		OVER_CALLED_RAISED(11),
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
		 * Lookup returns the first constant in declaration order whose id matches, and EMPTY for
		 * an unknown id.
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

		public static Zone get(int id)
		{
			for (Zone zone : Zone.values())
			{
				if (zone.getId() == id)
				{
					return zone;
				}
			}
			// An unknown id falls back to ZONE_3, the same value as id 1, so callers cannot tell
			// an invalid id from the first zone.
			return Zone.ZONE_3;
		}
	}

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

		public static HandEventType get(int id)
		{
			for (HandEventType event : HandEventType.values())
			{
				if (event.getId() == id)
				{
					return event;
				}
			}
			// An unknown id maps to NONE (-1). The ids have gaps, such as 10, 18 and 19, so not
			// every number in range resolves.
			return HandEventType.NONE;
		}
	}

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
		 * Because the test is id > 0, CONTEXT_GLOBAL (id 0) counts as empty here as well as
		 * CONTEXT_EMPTY. Yet getContexts still includes it.
		 */
		public boolean isNotEmpty()
		{
			return this.getId() > 0;
		}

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
		 * The list holds every context except CONTEXT_EMPTY, so CONTEXT_GLOBAL is kept.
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
		 * The list holds AMOUNT1 to AMOUNT5, leaving out the AMOUNT0 placeholder.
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
		 * An unknown id maps to AMOUNT0.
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
		 * Only betting moves that carry a size count here. UNKNOWN, CHECK, CALL, FOLD and LIMP
		 * never do.
		 */
		public boolean isAmountable()
		{
			return this != UNKNOWN && this != CHECK && this != CALL 
					&& this != FOLD && this != CHECK && this != LIMP;
		}
		
		public String toString()
		{
			return "" + this.getId();
		}
	}
	
	public enum HandFinalResult
	{
		EMPTY(-1),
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
		 * The one-argument form is used only by EMPTY. It still sets the street to PREFLOP, so
		 * EMPTY.getStreet() is PREFLOP and never null.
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
		
		public boolean isEmpty()
		{
			return this == EMPTY;
		}
		
		public String toString()
		{
			return "" + this.getId();
		}
		
		/**
		 * An unknown id maps to EMPTY (-1) rather than null.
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
