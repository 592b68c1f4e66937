/*
 * Shared constants for results reporting: numeric ids for each result series, graph unit codes,
 * column name strings, and the ResultsStat enum that ties each id to a chart colour and to SQL.
 * Each enum entry carries a per-row expression and the same expression wrapped in SUM, so a caller
 * can select either row values or their total. Hand series come in three scales: big blinds, money
 * and chips. Session series work on session amounts.
 */
package com.selnolin.x3.server.common;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.x3.common.GlobalVariables;

import java.awt.Color;

public interface ResultsVariables extends GlobalVariables{

	/**
	 * Hand series in big blinds use ids 1 to 6. Ids 7 to 12 repeat the same six series in money,
	 * in the same order, so each money id is its big-blind id plus 6.
	 */
	public static final int INDEX_RESULTS_HANDS_NET = 1;
	public static final int INDEX_RESULTS_HANDS_NET_EV = 2;
	public static final int INDEX_RESULTS_HANDS_NET_SD = 3;
	public static final int INDEX_RESULTS_HANDS_NET_WSD = 4;
	public static final int INDEX_RESULTS_HANDS_NET_VSHERO = 5;
	public static final int INDEX_RESULTS_HANDS_RAKE = 6;
	
	public static final int INDEX_RESULTS_HANDS_NET_MONEY = 7;
	public static final int INDEX_RESULTS_HANDS_NET_EV_MONEY = 8;
	public static final int INDEX_RESULTS_HANDS_NET_SD_MONEY = 9;
	public static final int INDEX_RESULTS_HANDS_NET_WSD_MONEY = 10;
	public static final int INDEX_RESULTS_HANDS_NET_VSHERO_MONEY = 11;
	public static final int INDEX_RESULTS_HANDS_RAKE_MONEY = 12;
	
	/**
	 * Session series ids run from 14 to 22.
	 */
	public static final int INDEX_RESULTS_SESSIONS_NET_CASHGAME = 14;
	public static final int INDEX_RESULTS_SESSIONS_NET_EV = 15;
	public static final int INDEX_RESULTS_SESSIONS_NET_SD = 16;
	public static final int INDEX_RESULTS_SESSIONS_NET_WSD = 17;
	public static final int INDEX_RESULTS_SESSIONS_NET_VSHERO = 18;
	public static final int INDEX_RESULTS_SESSIONS_RAKE_CG = 19;	
	public static final int INDEX_RESULTS_SESSIONS_GAIN = 20;
	public static final int INDEX_RESULTS_SESSIONS_BUYIN = 21;
	public static final int INDEX_RESULTS_SESSIONS_NET_TOURNAMENT = 22;
	
	public static final int INDEX_RESULTS_PROFILS_VPIP_1_TIMES = 22;
	public static final int INDEX_RESULTS_PROFILS_VPIP_10_TIMES = 23;
	public static final int INDEX_RESULTS_PROFILS_VPIP_100_TIMES = 24;
	
	/**
	 * Chip versions of the first five hand series. Each id is its big-blind id plus 24, and there
	 * is no chip rake id.
	 */
	public static final int INDEX_RESULTS_HANDS_NET_CHIPS = 25;
	public static final int INDEX_RESULTS_HANDS_NET_EV_CHIPS = 26;
	public static final int INDEX_RESULTS_HANDS_NET_SD_CHIPS = 27;
	public static final int INDEX_RESULTS_HANDS_NET_WSD_CHIPS = 28;
	public static final int INDEX_RESULTS_HANDS_NET_VSHERO_CHIPS = 29;
	
	public static final int INDEX_RESULTS_SESSIONS_RAKE_MTT = 30;

	public static final int INDEX_RESULTS_SESSIONS_STARTING_STACK = 40;
	
	/**
	 * Line EV ids for big blinds, money and chips, 41 to 43, sit apart from the other hand ids.
	 */
	public static final int INDEX_RESULTS_HANDS_NET_LINE_EV = 41;
	public static final int INDEX_RESULTS_HANDS_NET_LINE_EV_MONEY = 42;
	public static final int INDEX_RESULTS_HANDS_NET_LINE_EV_CHIPS = 43;
	
	/**
	 * Graph options
	 */
	public static final int GRAPH_UNIT_PER_HAND = 1;
	/**
	 * Codes 2 to 7 are consecutive time spans from minute to year. They sit between the per-hand
	 * code 1 and the per-session code 8.
	 */
	public static final int GRAPH_UNIT_PER_MINUTE = 2;
	public static final int GRAPH_UNIT_PER_HOUR = 3;
	public static final int GRAPH_UNIT_PER_DAY = 4;
	public static final int GRAPH_UNIT_PER_WEEK = 5;
	public static final int GRAPH_UNIT_PER_MONTH = 6;
	public static final int GRAPH_UNIT_PER_YEAR = 7;
	public static final int GRAPH_UNIT_PER_SESSION = 8;
	
	/**
	 * Each entry maps a series id to its line colour, a default flag, a per-row SQL expression,
	 * the summed form of that expression, and whether the values need currency. Hand entries read
	 * BB_WON, BB_WON_EV, BB_WON_HERO, RAKE and SHOWDOWN. Session entries read the session amount
	 * columns.
	 */
	enum ResultsStat{
		
		/**
		 * The seven entries from here to RESULTS_HANDS_RAKE work in plain big blinds and pass
		 * false for needCurrency.
		 */
		RESULTS_HANDS_NET(INDEX_RESULTS_HANDS_NET, 
				new Color(102,204,102),
				true,
				"BB_WON",
				"SUM(BB_WON)", false),
		RESULTS_HANDS_NET_EV(INDEX_RESULTS_HANDS_NET_EV, 
				ColorVariables.evColor,
				true,
				"BB_WON_EV",
				"SUM(BB_WON_EV)", false),
		/**
		 * IFNULL falls back to BB_WON for rows where hand_line_ev.BB_WON_LINE_EV is null. Such
		 * hands add their actual result instead of nothing.
		 */
		RESULTS_HANDS_NET_LINE_EV(INDEX_RESULTS_HANDS_NET_LINE_EV, 
				ColorVariables.lineEvColor,
				false,
				"IFNULL(hand_line_ev.BB_WON_LINE_EV, BB_WON)", 
				"SUM(IFNULL(hand_line_ev.BB_WON_LINE_EV, BB_WON))", false),
		/**
		 * Multiplying by SHOWDOWN means the next entry, which is BB_WON minus this product, is its
		 * complement. For a row with BB_WON 3 and SHOWDOWN 1, SD gives 3 and WSD gives 0. With
		 * SHOWDOWN 0 they give 0 and 3. Either way the two add up to NET.
		 */
		RESULTS_HANDS_NET_SD(INDEX_RESULTS_HANDS_NET_SD, 
				ColorVariables.sdColor,
				false,
				"BB_WON * SHOWDOWN",
				"SUM(BB_WON * SHOWDOWN)", false),
		RESULTS_HANDS_NET_WSD(INDEX_RESULTS_HANDS_NET_WSD, 
				ColorVariables.wsdColor,
				false,
				"BB_WON - (BB_WON * SHOWDOWN)", 
				"SUM(BB_WON - (BB_WON * SHOWDOWN))", false),
				
		RESULTS_HANDS_NET_VSHERO(INDEX_RESULTS_HANDS_NET_VSHERO, 
				Color.white,
				true,
				"BB_WON_HERO",
				"SUM(BB_WON_HERO)", false),
				
		/**
		 * Rake is negated, so it sums as a loss alongside the net series.
		 */
		RESULTS_HANDS_RAKE(INDEX_RESULTS_HANDS_RAKE, 
				ColorVariables.stackColor,
				false,
				"-RAKE",
				"SUM(-RAKE)", false),
		
		/**
		 * Money entries multiply big blinds by the larger of BIGBLIND and ANTE, then by
		 * CONVERSION. For example, BB_WON 2.5 with BIGBLIND 0.5 and ANTE 0 gives 1.25 before
		 * CONVERSION.
		 */
		RESULTS_HANDS_NET_MONEY(INDEX_RESULTS_HANDS_NET_MONEY, 
				new Color(102,204,102),
				true,
				"BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION",
				"SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)", true),
		RESULTS_HANDS_NET_EV_MONEY(INDEX_RESULTS_HANDS_NET_EV_MONEY, 
				ColorVariables.evColor,
				true,
				"BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION",
				"SUM(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)", true),

		RESULTS_HANDS_NET_LINE_EV_MONEY(INDEX_RESULTS_HANDS_NET_LINE_EV_MONEY, 
				ColorVariables.lineEvColor,
				false,
				"IFNULL(hand_line_ev.BB_WON_LINE_EV, BB_WON)*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION", 
				"SUM(IFNULL(hand_line_ev.BB_WON_LINE_EV, BB_WON)*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)", true),
				
		RESULTS_HANDS_NET_SD_MONEY(INDEX_RESULTS_HANDS_NET_SD_MONEY, 
				ColorVariables.sdColor,
				false,
				"BB_WON*SHOWDOWN*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION",
				"SUM(BB_WON*SHOWDOWN*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)", true),
		RESULTS_HANDS_NET_WSD_MONEY(INDEX_RESULTS_HANDS_NET_WSD_MONEY, 
				ColorVariables.wsdColor,
				false,
				"(BB_WON-(BB_WON*SHOWDOWN))*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION",
				"SUM((BB_WON-(BB_WON*SHOWDOWN))*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)", true),
		RESULTS_HANDS_NET_VSHERO_MONEY(INDEX_RESULTS_HANDS_NET_VSHERO_MONEY, 
				Color.white,
				true,
				"BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION",
				"SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)", true),
		RESULTS_HANDS_RAKE_MONEY(INDEX_RESULTS_HANDS_RAKE_MONEY, 
				ColorVariables.stackColor,
				false,
				"-RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION",
				"SUM(-RAKE*if(BIGBLIND>ANTE,BIGBLIND,ANTE)*CONVERSION)", true),
				
		/**
		 * Chip entries use the same blind-or-ante multiplier as the money entries but leave out
		 * CONVERSION. They still pass true for needCurrency.
		 */
		RESULTS_HANDS_NET_CHIPS(INDEX_RESULTS_HANDS_NET_CHIPS, 
				new Color(102,204,102),
				true,
				"BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE)",
				"SUM(BB_WON*if(BIGBLIND>ANTE,BIGBLIND,ANTE))", true),
		/**
		 * ROUND is applied per hand before SUM, so the total is a sum of whole values. Two hands
		 * of 1.4 round to 1 each and sum to 2, rather than 2.8 rounding to 3.
		 */
		RESULTS_HANDS_NET_EV_CHIPS(INDEX_RESULTS_HANDS_NET_EV_CHIPS, 
				ColorVariables.evColor,
				true,
				"ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE))",
				"SUM(ROUND(BB_WON_EV*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))", true),
		RESULTS_HANDS_NET_LINE_EV_CHIPS(INDEX_RESULTS_HANDS_NET_LINE_EV_CHIPS, 
				ColorVariables.lineEvColor,
				false,
				"ROUND(IFNULL(hand_line_ev.BB_WON_LINE_EV, BB_WON)*if(BIGBLIND>ANTE,BIGBLIND,ANTE))",
				"SUM(ROUND(IFNULL(hand_line_ev.BB_WON_LINE_EV, BB_WON)*if(BIGBLIND>ANTE,BIGBLIND,ANTE)))", true),
				
		RESULTS_HANDS_NET_SD_CHIPS(INDEX_RESULTS_HANDS_NET_SD_CHIPS, 
				ColorVariables.sdColor,
				false,
				"BB_WON*SHOWDOWN*if(BIGBLIND>ANTE,BIGBLIND,ANTE)",
				"SUM(BB_WON*SHOWDOWN*if(BIGBLIND>ANTE,BIGBLIND,ANTE))", true),
		RESULTS_HANDS_NET_WSD_CHIPS(INDEX_RESULTS_HANDS_NET_WSD_CHIPS, 
				ColorVariables.wsdColor,
				false,
				"(BB_WON-(BB_WON*SHOWDOWN))*if(BIGBLIND>ANTE,BIGBLIND,ANTE)",
				"SUM((BB_WON-(BB_WON*SHOWDOWN))*if(BIGBLIND>ANTE,BIGBLIND,ANTE))", true),

		RESULTS_HANDS_NET_VSHERO_CHIPS(INDEX_RESULTS_HANDS_NET_VSHERO_CHIPS, 
				Color.white,
				true,
				"BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE)",
				"SUM(BB_WON_HERO*if(BIGBLIND>ANTE,BIGBLIND,ANTE))", true),
				
		/**
		 * Session entries read session totals rather than per-hand big blinds, and every one
		 * multiplies by CONVERSION.
		 */
		RESULTS_SESSIONS_NET_CASHGAME(INDEX_RESULTS_SESSIONS_NET_CASHGAME, 
				new Color(102,204,102),
				true,
				"AMOUNT_NET*CONVERSION",
				"SUM(AMOUNT_NET*CONVERSION)", true),
		/**
		 * Winnings plus bounty minus AMOUNT_GLOBAL. Winnings 50, bounty 10 and AMOUNT_GLOBAL 22
		 * give 38 before CONVERSION.
		 */
		RESULTS_SESSIONS_NET_TOURNAMENT(INDEX_RESULTS_SESSIONS_NET_TOURNAMENT, 
				new Color(102,204,102),
				true,
				"(AMOUNT_WON+BOUNTY-AMOUNT_GLOBAL)*CONVERSION",
				"SUM((AMOUNT_WON+BOUNTY-AMOUNT_GLOBAL)*CONVERSION)", true),
		RESULTS_SESSIONS_NET_EV(INDEX_RESULTS_SESSIONS_NET_EV, 
				ColorVariables.evColor,
				true,
				"AMOUNT_NET_EV*CONVERSION",
				"SUM(AMOUNT_NET_EV*CONVERSION)", true),
		RESULTS_SESSIONS_NET_VSHERO(INDEX_RESULTS_SESSIONS_NET_VSHERO, 
				Color.white,
				true,
				"HERO_NET*CONVERSION",
				"SUM(HERO_NET*CONVERSION)", true),
		RESULTS_SESSIONS_RAKE_CG(INDEX_RESULTS_SESSIONS_RAKE_CG, 
				ColorVariables.stackColor,
				false,
				"-SESSION_RAKE*CONVERSION",
				"SUM(-SESSION_RAKE*CONVERSION)", true),
		/**
		 * Rebuys add rake in proportion to the buy-in. SESSION_RAKE 1, BUYIN 10 and two rebuys
		 * with REBUY 10 give 1 + 2*10*1/10 = 3, negated to -3 before CONVERSION.
		 */
		RESULTS_SESSIONS_RAKE_MTT(INDEX_RESULTS_SESSIONS_RAKE_MTT, 
				ColorVariables.stackColor,
				false,
				"-(SESSION_RAKE+(NBREBUYS*REBUY*SESSION_RAKE/BUYIN))*CONVERSION",
				"SUM(-(SESSION_RAKE+(NBREBUYS*REBUY*SESSION_RAKE/BUYIN))*CONVERSION)", true),
		/**
		 * Gain and the buy-in entry below are the two halves of the tournament net: gain adds
		 * winnings and bounty, and buy-in subtracts AMOUNT_GLOBAL.
		 */
		RESULTS_SESSIONS_GAIN(INDEX_RESULTS_SESSIONS_GAIN, 
				ColorVariables.blueColor,
				true,
				"(AMOUNT_WON+BOUNTY)*CONVERSION",
				"SUM((AMOUNT_WON+BOUNTY)*CONVERSION)", true),
		RESULTS_SESSIONS_BUYIN(INDEX_RESULTS_SESSIONS_BUYIN, 
				ColorVariables.redColor,
				false,
				"-AMOUNT_GLOBAL*CONVERSION",
				"SUM(-AMOUNT_GLOBAL*CONVERSION)", true),
		RESULTS_SESSIONS_STARTING_STACK(INDEX_RESULTS_SESSIONS_STARTING_STACK, 
				ColorVariables.stackColor,
				false,
				"-AMOUNT_GLOBAL*CONVERSION",
				"SUM(-AMOUNT_GLOBAL*CONVERSION)", true);
		
		/**
		 * Taken from the INDEX_RESULTS constants above.
		 */
		private final int id;
		private final Color color;
		/**
		 * Derived once in the constructor from color.
		 */
		private final Color fillColor;
		/**
		 * True on the net, EV, vs-hero and gain entries. False on the line EV, showdown,
		 * non-showdown, rake, buy-in and starting stack entries.
		 */
		private final boolean defaultValue;
		/**
		 * Per-row expression. selectSUMSQL is this same expression wrapped in SUM for totals.
		 */
		private final String selectSQL;
		private final String selectSUMSQL;
		/**
		 * False only on the seven big-blind hand entries, whose SQL has neither a blind multiplier
		 * nor CONVERSION.
		 */
		private final boolean needCurrency;

		private ResultsStat(int id, Color color, boolean defaultValue, String selectSQL, String selectSUMSQL, boolean needCurrency) {
			this.id = id;
			this.color = color;
			// The fill is a darker shade of color at alpha 35 out of 255, so it stays mostly
			// transparent.
			this.fillColor = new Color(this.color.darker().getRed(), this.color.darker().getGreen(), this.color.darker().getBlue(), 35);
			this.defaultValue = defaultValue;
			this.selectSQL = selectSQL;
			this.selectSUMSQL = selectSUMSQL;
			this.needCurrency = needCurrency;
		}

		public int getId() {
			return id;
		}

		public Color getColor() {
			return color;
		}

		public Color getFillColor() {
			return fillColor;
		}
		
		/**
		 * Built on each call from the unshaded color at alpha 2, almost fully transparent.
		 * getFillColor, by contrast, returns the stored darker shade at alpha 35.
		 */
		public Color getFillEndColor() {
			return new Color(getColor().getRed(), getColor().getGreen(), getColor().getBlue(), 2);
		}
		
		public boolean isDefaultValue() {
			return defaultValue;
		}

		public String getSelectSQL() {
			return selectSQL;
		}

		public String getSelectSUMSQL() {
			return selectSUMSQL;
		}

		public boolean isNeedCurrency() {
			return needCurrency;
		}
	}
	
	/**
	 * Column identifiers for results tables, under two prefixes: hands.results.column and
	 * results.columns.
	 */
	public static final String RESULTS_NAME_COLUMN_NAME = "hands.results.column.name";
	public static final String NBGAMES_COLUMN_NAME = "hands.results.column.nbsessions";
	public static final String NBPLAYERS_COLUMN_NAME = "hands.results.column.nbentries";
	public static final String PERCENTAGE_COLUMN_NAME = "hands.results.column.percentage";
	public static final String NBHANDS_COLUMN_NAME = "hands.results.column.nbhands";
	public static final String ITM_COLUMN_NAME = "results.columns.itm";
	public static final String AVERAGE_BUYIN_COLUMN_NAME = "results.columns.average_buyin";
	public static final String AVERAGE_TIME_COLUMN_NAME = "results.columns.average_time";
	public static final String AVERAGE_NET_COLUMN_NAME = "results.columns.average_net";
	public static final String HOURLY_NET_COLUMN_NAME = "results.columns.hourly_net";
	public static final String HOURLY_NBHANDS_COLUMN_NAME = "results.columns.hourly_nbhands";
	public static final String ROI_COLUMN_NAME = "hands.results.column.roi";
	public static final String AMOUNT_COLUMN_NAME = "results.columns.amount_global";
	public static final String GAIN_COLUMN_NAME = "results.columns.gain";
	public static final String NET_COLUMN_NAME = "hands.results.column.net";
	public static final String NETEV_COLUMN_NAME = "hands.results.column.netev";
	public static final String NETVSHERO_COLUMN_NAME = "hands.results.column.netvshero";
	public static final String RAKE_COLUMN_NAME = "hands.results.column.rake";
	public static final String AVERAGE_HANDS_COLUMN_NAME = "hands.results.column.avg_hands";
	public static final String AVERAGE_PLAYERS_COLUMN_NAME = "hands.results.column.avg_players";
	public static final String NET_100_COLUMN_NAME = "hands.results.column.net100";
	public static final String EVCHIPS_COLUMN_NAME = "hands.results.column.evChips";
	public static final String RAKE_RATE_COLUMN_NAME = "results.columns.rake_rate";
}
