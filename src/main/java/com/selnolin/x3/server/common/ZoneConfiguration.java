/*
 * Holds one float level per StatisticVariables.Zone value, plus a placeholder at index 0, all
 * starting at 0. getLevel supplies fixed bounds at both ends.
 */
package com.selnolin.x3.server.common;

import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.util.ArrayList;
import java.util.List;

public class ZoneConfiguration implements FilterVariables{
	
	private List<Float> levels = new ArrayList<Float>();
	
	public ZoneConfiguration(){
		getLevels().add(0f);
		for (int i = 0; i < StatisticVariables.Zone.values().length; i++){
			getLevels().add(0f);
		}
	}
	
	public void update(ZoneConfiguration levels){
		getLevels().add(0f);
		for (int i = 0; i < StatisticVariables.Zone.values().length; i++){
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
	 * Level 0 gives 0, and a level equal to the number of zones gives 10000000000, even though the
	 * list has an element at that index. Other levels come from the list.
	 */
	public Float getLevel(int level){
		if (level == 0){
			return 0f;
		}
		if (level == StatisticVariables.Zone.values().length){
			return 10000000000f;
		}
		return levels.get(level);
	}
}
