package com.selnolin.gui.statistic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.player.PlayerModule;
import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables.Money;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Statistics ▸ Cash games and Opponents ▸ Cash games on a new install: the view each module starts
 * on, as the main window keeps it (a copy), gives the toolbar's money drop-down the play money of the
 * imported play-money hands.
 */
class StatisticModuleTest {

	@Test
	void firstViewGivesThePlayMoneyOfImportedHands() throws Exception {
		TestInstall.updateData();
		ImportRun.importResource("/hands/pokerstars-cash-stats.txt", "hands/HH20240210 Pollux III.txt");
		List<Module> modules = new ArrayList<Module>();
		SwingUtilities.invokeAndWait(() -> modules.addAll(List.of(new StatisticModule(2), new PlayerModule(2))));
		for (Module module : modules) {
			GlobalNavigationNode view = new GlobalNavigationNode(module.getGlobalNavigationNode());
			assertTrue(SelnolinApplication.getParametersService().getUsedMoneys(view.getFilterNode(), 0).contains(Money.PLAYMONEY), module.getClass().getSimpleName());
		}
	}
}
