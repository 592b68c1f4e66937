/*
 * Holds the data for one pie chart: the ranks to show, several per-rank maps filled by callers,
 * and the filter type and key prefix that decide how each rank is named, colored and formatted.
 * Callers fill the maps through the getters, then call setTypeValue, which runs initColors to read
 * the currency text and derive color thresholds from the values map. getRankText, getColor and
 * getValueText then turn a rank into a label, a slice color and a display string.
 */
package com.selnolin.gui.statistic;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.StartingHandGroups;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.util.Hashtable;

public class PieChartInfos implements StatisticVariables, FilterVariables,
		HudVariables
{
	/**
	 * Selects formatting and coloring: types 4, 6, 7 and 16 have their own branches in getColor
	 * and show values as percentages; any other type shows a currency amount and uses threshold
	 * colors.
	 */
	private int filterType;
	private String filterText;
	private final String legend;
	/**
	 * Ranks in display order; each loop here and in PieChartPanel walks this array, so its order
	 * sets slice and legend order.
	 */
	private final int[] ranks;
	/**
	 * Per-rank figures used for value text and threshold colors; a rank absent from it is colored
	 * COLOR_NOT_ENOUGH_HAND.
	 */
	Hashtable<Integer, Float> values = new Hashtable<Integer, Float>();
	Hashtable<Integer, Integer> possibles = new Hashtable<Integer, Integer>();
	Hashtable<Integer, Integer> times = new Hashtable<Integer, Integer>();
	Hashtable<Integer, Integer> intValues = new Hashtable<Integer, Integer>();
	/**
	 * Per-rank slice sizes read by PieChartPanel; only ranks with a positive entry get a slice.
	 */
	Hashtable<Integer, Integer> repartitions = new Hashtable<Integer, Integer>();
	private int typeValue;
	/**
	 * Suffix for non-percentage values; stays null until initColors runs.
	 */
	private String currency;

	public PieChartInfos(int filterType, String filterText, String legend,
			int[] ranks)
	{
		this.filterType = filterType;
		this.filterText = filterText;
		this.legend = legend;
		this.ranks = ranks;
	}

	public int getFilterType()
	{
		return this.filterType;
	}

	public void setFilterType(int filterType)
	{
		this.filterType = filterType;
	}

	public String getFilterText()
	{
		return this.filterText;
	}

	public void setFilterText(String filterText)
	{
		this.filterText = filterText;
	}

	public String getLegend()
	{
		return this.legend;
	}

	public int[] getRanks()
	{
		return this.ranks;
	}

	public Hashtable<Integer, Float> getValues()
	{
		return this.values;
	}

	public Hashtable<Integer, Integer> getPossibles()
	{
		return this.possibles;
	}

	public Hashtable<Integer, Integer> getTimes()
	{
		return this.times;
	}

	/**
	 * The rank must be present in values, since get returns null for a missing key and floatValue
	 * then throws.
	 */
	public String getValueText(int rank)
	{
		if (this.filterType == 6
				|| this.filterType == 4
				|| this.filterType == 7
				|| this.filterType == 16)
			return SelnolinUtils.get0Float(this.values.get(rank).floatValue())
					+ "%";
		else
			return SelnolinUtils.getDecimalFloat(this.values.get(rank)
					.floatValue()) + this.currency;
	}

	public Hashtable<Integer, Integer> getIntValues()
	{
		return this.intValues;
	}

	public Hashtable<Integer, Integer> getRepartitions()
	{
		return this.repartitions;
	}

	public void setRepartitions(Hashtable<Integer, Integer> repartitions)
	{
		this.repartitions = repartitions;
	}

	/**
	 * Static, so it works without an instance: aggression and passivity get their own colors,
	 * resistance gets gray, and any other action type gets the selection color.
	 */
	public static Color getColorOfStat(Statistic stat)
	{
		SelnolinUtils.info("pie ~~> getColorOfstat");
		switch (stat.getStatisticActionType())
		{
		case AGRESSION:
			return COLOR_AGRESSION_SELNOLIN_2;
		case PASSIVITY:
			return COLOR_PASSIVITY_SELNOLIN_2;
		case RESISTANCE:
			return Color.gray;
		default:
			return COLOR_SELECTION_SELNOLIN_3;
		}
	}

	/**
	 * For type 4 with the plain starting-hand prefix the name comes from StartingHandGroups;
	 * otherwise the message key is the prefix plus the rank, as in filter.finalhand.family.3.
	 */
	public String getRankText(int rank)
	{
		if (this.filterType == 4
				&& this.getFilterText().equals("filter.startinghand."))
			return StartingHandGroups.getName(rank);
		return I18NManager.getMessage(this.getFilterText() + rank);
	}

	/**
	 * Type-specific palettes are tried first; array palettes are indexed by rank - 1, so rank 1
	 * takes index 0.
	 */
	public Color getColor(int rank)
	{
		if (this.filterType == 6)
		{
			return getColorOfStat(Statistic.get(rank));
		} else if (this.filterType == 4)
		{
			if (this.getFilterText().equals("filter.startinghand.family.")
					|| this.getFilterText().equals(
							"filter.startinghand.plo.family."))
			{
				// No rank check on this branch, so ranks here must start at 1 to keep rank - 1 in
				// range.
				return FAMILY_STARTHAND_COLORS[(rank - 1)];
			} else
			{
				// Ranks of 0 or less get COLOR_UNKWOWN_FOLD instead of an array entry.
				if (rank > 0)
				{
					if (this.getFilterText().equals("filter.startinghand.plo."))
						return STARTHAND_PLO_COLORS[(rank - 1)];
					else if (this.getFilterText().equals(
							"filter.startinghand."))
						return StartingHandGroups.getColor(rank,
								STARTHAND_COLORS[(rank - 1)]);
					else
						return STARTHAND_COLORS[(rank - 1)];
				} else
				{
					return COLOR_UNKWOWN_FOLD;
				}
			}
		} else if (this.filterType == 7)
		{
			if (this.getFilterText().equals("filter.finalhand.family."))
			{
				return FAMILY_FINALHAND_COLORS[(rank - 1)];
			} else
			{
				if (this.getFilterText().equals("filter.finalhand.plo."))
				{
					// Ranks other than -1 and 1 to 16 leave the switch without returning and fall
					// through to the threshold coloring at the end.
					switch (rank)
					{
					case -1:
						return COLOR_UNKWOWN_FOLD;
					case 1:
						return COLOR_UNKWOWN_COLLECT;
					case 2:
						return COLOR_AA_KK;
					case 3:
						return COLOR_AK_QQ_JJ;
					case 4:
						return COLOR_AQ_AJ_AT_KQ;
					case 5:
						return COLOR_KJ_KT_QJ_QT_JT;
					case 6:
						return COLOR_A9_A2_S;
					case 7:
						return COLOR_K9_K2_S;
					case 8:
						return COLOR_97_87_86_76_75_65_54_S;
					case 9:
						return COLOR_TT_99_88_77;
					case 10:
						return COLOR_66_55_44_33_22;
					case 11:
						return COLOR_A9_A2_O;
					case 12:
						return COLOR_K9_K2_O;
					case 13:
						return COLOR_Q9_Q8_J9_J8_T9_T8_98_O;
					case 14:
						return COLOR_97_87_86_76_75_65_54_O;
					case 15:
						return COLOR_BADS.darker();
					case 16:
						return COLOR_BADS;
					}
				} else
				{
					if (rank > 0)
					{
						if (this.getFilterText().equals(
								"filter.finalhand.plo.family."))
						{
							// Ranks outside 1 to 7 leave this switch without returning and fall
							// through to the threshold coloring at the end.
							switch (rank)
							{
							case 1:
								return COLOR_AA_KK;
							case 2:
								return COLOR_AQ_AJ_AT_KQ;
							case 3:
								return COLOR_A9_A2_S;
							case 4:
								return COLOR_TT_99_88_77;
							case 5:
								return COLOR_A9_A2_O;
							case 6:
								return COLOR_BADS.darker();
							case 7:
								return COLOR_UNKWOWN;
							}
						} else
						{
							return FINALHAND_COLORS[(rank - 1)];
						}
					} else
					{
						return COLOR_UNKWOWN_FOLD;
					}
				}
			}
		} else if (this.filterType == 16)
		{
			return AMOUNTS_COLORS[(rank - 1)];
		}
		// Fallback with six bands split at min2 < min1 < 0 < max1 < max2 from initColors. With
		// min3 -9 and max3 12 the cuts are -6, -3, 0, 4, 8: value -7 gets AGRESSION_3, -2 gets
		// AGRESSION_1, 3 gets PASSIVITY_1 and 12 gets PASSIVITY_3.
		if (this.values.containsKey(rank))
		{
			float value = this.values.get(rank).floatValue();
			if (value < this.min2)
				return COLOR_AGRESSION_SELNOLIN_3;
			else if (value < this.min1)
				return COLOR_AGRESSION_SELNOLIN_2;
			else if (value < 0.0F)
				return COLOR_AGRESSION_SELNOLIN_1;
			else if (value < this.max1)
				return COLOR_PASSIVITY_SELNOLIN_1;
			else if (value < this.max2)
				return COLOR_PASSIVITY_SELNOLIN_2;
			else
				return COLOR_PASSIVITY_SELNOLIN_3;
		} else
		{
			return COLOR_NOT_ENOUGH_HAND;
		}
	}

	public int getTypeValue()
	{
		return this.typeValue;
	}

	/**
	 * Must run before getColor or getValueText, because initColors fills the currency and the
	 * thresholds they read.
	 */
	public void setTypeValue(int typeValue)
	{
		this.typeValue = typeValue;
		this.initColors();
	}

	/**
	 * Band limits: min3 and max3 hold the extreme values, the others a third and two thirds of
	 * them.
	 */
	float min1 = 0.0F;
	float min2 = 0.0F;
	float min3 = 0.0F;
	float max1 = 0.0F;
	float max2 = 0.0F;
	float max3 = 0.0F;

	public void initColors()
	{
		this.currency = SelnolinApplication.getParametersService()
				.getCurrencyText();
		// Only a default case exists, so every type value runs the same computation.
		switch (this.getTypeValue())
		{
		default:
			// Starting both extremes at 0 keeps min3 <= 0 <= max3; with all-positive values min3
			// stays 0 and the bands below zero are empty.
			this.min3 = 0.0F;
			this.max3 = 0.0F;
			for (int rank : this.getRanks())
			{
				if (this.values.containsKey(rank))
				{
					float value = this.values.get(rank).floatValue();
					if (this.min3 > value)
					{
						this.min3 = value;
					} else if (this.max3 < value)
						this.max3 = value;
				}
			}
			// Values -9, 3 and 12 give min3 -9 and max3 12, so min1 -3, min2 -6, max1 4 and max2
			// 8.
			this.min1 = this.min3 / 3.0F;
			this.max1 = this.max3 / 3.0F;
			this.min2 = this.min1 * 2.0F;
			this.max2 = this.max1 * 2.0F;
		}
	}
}
