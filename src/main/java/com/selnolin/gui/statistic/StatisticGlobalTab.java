/*
 * Builds a GlobalTab with argument 4 holding two StatisticModule instances, 1 and 2, shown with
 * tournament and cash-game icons.
 */
package com.selnolin.gui.statistic;

import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.x3.common.GlobalVariables;

public class StatisticGlobalTab extends GlobalTab implements GlobalVariables {

	public StatisticGlobalTab() {
		super(4);
	}
	@Override
	protected void initModules() {
		addModule(new StatisticModule(1), tournamentsIcon);
		addModule(new StatisticModule(2), cashgameIcon);
	}
}
