/*
 * Builds one replayer HUD tab from a DataTabConfiguration by walking its elements in order. Each
 * block configuration starts a new ReplayDataBloc, and each later statistic configuration is
 * appended to the latest block, unless it is one of the pseudo variants or the empty statistic.
 * When all elements have been placed, every block is compiled and the blocks left with no values
 * are removed.
 */
package com.selnolin.gui.replayer.model;

import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.gui.hud.common.HudLabel;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.util.ArrayList;
import java.util.List;

public class ReplayDataTab implements PokerVariables {
	
	/** Nom de l'onglet.*/
	private String name;
	
	/** Blocs de données de l'onglet.*/
	private List<ReplayDataBloc> blocs = new ArrayList<>();
	
	
	public ReplayDataTab() {}

	public ReplayDataTab(DataTabConfiguration dataTabConfiguration, HudLabel hudLabel) {
		name = dataTabConfiguration.getName();
		// Element order matters: a statistic is attached to the block configuration that comes
		// before it in the list.
		for (TableContent tab : dataTabConfiguration.getTabElements()) {
			if (tab instanceof DataBlocConfiguration)
				blocs.add(new ReplayDataBloc(hudLabel, (DataBlocConfiguration)tab));
			else if (tab instanceof StatisticConfiguration) {
				StatisticConfiguration stat = (StatisticConfiguration)tab;
				if (stat.getStatistic() != StatisticVariables.Statistic.pseudo 
						&& stat.getStatistic() != StatisticVariables.Statistic.pseudo_short
						&& stat.getStatistic() != StatisticVariables.Statistic.pseudo_short4
						&& stat.getStatistic() != StatisticVariables.Statistic.pseudo_short5
						&& stat.getStatistic() != StatisticVariables.Statistic.empty) {
					blocs.get(blocs.size() - 1).add(new ReplayStatisticConfiguration(stat));
				}
			}
		}
		// Compiling runs only after all statistics are attached, so each block renders its full
		// list.
		for (ReplayDataBloc bloc : blocs) {
			bloc.compile();
		}
		// Goes from the end so that removing a block does not shift the indexes still to be
		// visited; a block that shows its name has a name entry and is kept.
		for (int i = blocs.size()-1; i >= 0; i--) {
			if (blocs.get(i).getValues().size() == 0)
				blocs.remove(i);
		}
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ReplayDataBloc> getBlocs() {
		return blocs;
	}

	public void setBlocs(List<ReplayDataBloc> blocs) {
		this.blocs = blocs;
	}
	
	
	
}
