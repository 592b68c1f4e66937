/*
 * Four tests on a started program whose base is updated. The first imports play-money hands and,
 * for a StatisticModule and a PlayerModule built on the event thread, asks ParametersService for
 * the moneys used under a copy of each module's view. The second stores a saved filter's id under
 * the property read at start, checks the new module's filter node, then resets the property. The
 * last two build HelperFiltersDialog on plain Modules; the fourth adds two tabs around a toggle
 * click and checks each tab panel's index.
 */
package com.selnolin.gui.statistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.gui.hud.edition.DataConfigurationPanel;
import com.selnolin.gui.hud.edition.HelperFiltersDialog;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.player.PlayerModule;
import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables.Money;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.hud.common.Helper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Statistics ▸ Cash games and Opponents ▸ Cash games on a new install: the view each module starts
 * on, as the main window keeps it (a copy), gives the toolbar's money drop-down the play money of the
 * imported play-money hands; a saved Statistics filter that was chosen is the view of the next start;
 * the HUD's and the profile's helpers dialogs build on the plain module MainPanel gives them (no All node).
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

	@Test
	void chosenSavedFilterIsTheViewOfTheNextStart() throws Exception {
		TestInstall.updateData();
		FilterNode saved = new FilterNode(4, 2, "BtnStats", "");
		SelnolinApplication.getFilterService().insertFilterNode(saved);
		// The key carries the same 4 and 2 as the FilterNode above, and the test expects
		// StatisticModule(2) to read it.
		SelnolinApplication.getParametersService().updateProperty("globaltab.4.2.filter", saved.getId());
		List<Module> modules = new ArrayList<Module>();
		SwingUtilities.invokeAndWait(() -> modules.add(new StatisticModule(2)));
		assertEquals(saved.getId(), modules.get(0).getFilterNode().getId());
		// Resetting the property to 0 keeps later modules in this JVM from starting on this
		// filter; the reset is skipped if the assert above fails.
		SelnolinApplication.getParametersService().updateProperty("globaltab.4.2.filter", 0);
	}

	@Test
	void helpersDialogsBuildAsMainPanelBuildsThem() throws Exception {
		TestInstall.updateData();
		SwingUtilities.invokeAndWait(() -> {
			// Each dialog is disposed at once: the test only needs construction not to throw for
			// modules 6 and 10.
			new HelperFiltersDialog(null, new Module(6, 1)).dispose();
			new HelperFiltersDialog(null, new Module(10, 1)).dispose();
		});
	}

	@Test
	void tabAddedBeforeTheLastGetsItsOwnPanel() throws Exception {
		TestInstall.updateData();
		int profileId = SelnolinApplication.getHUDService().getProfilesListInMemory().get(0).getId();
		SwingUtilities.invokeAndWait(() -> {
			HelperFiltersDialog dialog = new HelperFiltersDialog(null, new Module(10, 1));
			dialog.setCurrentNode(new Helper(SelnolinApplication.getHUDService().getHelper(profileId)));
			DataConfigurationPanel tabs = dialog.getProfileConfigurationPanel();
			tabs.reloadData(true);
			tabs.addNewTab("A");
			tabs.getTabsPanels().get(0).getToggle().doClick();
			tabs.addNewTab("B");
			int count = tabs.getDataConfiguration().getDataTabConfigurations().size();
			// Every panel's tab index must equal its position in the list after both additions, so
			// no two panels share an index.
			for (int index = 0; index < count; index++) {
				assertEquals(index, tabs.getTabsPanels().get(index).getTabIndex(), "tab " + index);
			}
			// B, the tab added last, is expected at position 1.
			assertEquals("B", tabs.getTabsPanels().get(1).getDataTabConfiguration().getName());
			dialog.dispose();
		});
	}
}
