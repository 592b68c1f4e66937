/*
 * Holds twelve amount thresholds, at list indices 1 to 12, that split amounts into thirteen bands
 * numbered 1 to 13. Index 0 is a placeholder, and getLevel supplies fixed outer bounds for levels
 * 0 and 13. getLimitDetails maps an amount to a band, and getLevelName labels a band from its two
 * edges.
 */
package com.selnolin.x3.server.common;

import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.ArrayList;
import java.util.List;

public class LimitsConfiguration implements FilterVariables{
	
	private List<Float> levels = new ArrayList<Float>();
	
	public LimitsConfiguration(LimitsConfiguration levels){
		getLevels().add(0f);
		for (int i = 1; i < 13; i++){
			getLevels().add(levels.getLevel(i).floatValue());
		}
	}

	public LimitsConfiguration(){
		getLevels().add(0f);
		for (int i = 1; i < 13; i++){
			getLevels().add(0f);
		}
	}
	
	public void update(LimitsConfiguration levels){
		getLevels().add(0f);
		for (int i = 1; i < 13; i++){
			getLevels().set(i, levels.getLevel(i).floatValue());
		}
	}

	public List<Float> getLevels() {
		return levels;
	}

	public void setLevels(List<Float> levels) {
		this.levels = levels;
	}

	public void setLevel(int level, Float value) {
		this.levels.set(level, value);
	}
	
	/**
	 * Levels 0 and 13 never read the list. They return 0 and 10000000000, so both outer band edges
	 * are always defined.
	 */
	public Float getLevel(int level){
		if (level == 0){
			return 0f;
		}
		if (level == 13){
			return 10000000000f;
		}
		return levels.get(level);
	}
	
	public String getLevelName(int level){
		if (level == 1){
			float limit = getLevel(1);
			return "<=" + SelnolinUtils.getDecimalFloat(limit);
		}
		else if (level == 13){
			float limit = getLevel(12);
			return ">" + SelnolinUtils.getDecimalFloat(limit);			
		}
		return SelnolinUtils.getDecimalFloat(getLevel(level - 1).floatValue()) + "-" + SelnolinUtils.getDecimalFloat(getLevel(level).floatValue());
	}
	
	/**
	 * Returns the first level from 1 to 12 whose threshold is at least amount. With level 1 = 10
	 * and level 2 = 20, amount 15 gives 2. An amount above every threshold gives 13.
	 */
	public int getLimitDetails(float amount){
		for (int i = 1; i < 13; i++){
			if (amount <= getLevel(i)){
				return i;
			}
		}
		return 13;
	}
}
