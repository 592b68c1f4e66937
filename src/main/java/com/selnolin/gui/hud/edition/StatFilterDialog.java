/*
 * Builds the hud statistics filter dialog with two tabs. The games tab holds a GameFilterPanel.
 * The general tab holds a hand-count filter, a positions filter, a stack-in-big-blinds min/max
 * filter and a player-count filter. The constructor creates the games panel, then createFilters()
 * lays both tabs into the expert panel and registers the four general filters with addFilterPanel.
 * Sizes depend on the module: module int 1 gets a taller dialog.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.gui.component.filter.XFilterNbHandsPanel;
import com.selnolin.gui.component.filter.XFilterNbPlayersPanel;
import com.selnolin.gui.component.filter.models.XFilterButtonsPanelV2;
import com.selnolin.gui.component.filter.models.XFilterMinMaxManualPanel;
import com.selnolin.gui.game.GameFilterPanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter dialog for the hud statistics: games tab + general tab
 */
public class StatFilterDialog extends FilterDialog implements FilterVariables{
	
	/**
	 * Assigned in the constructor before createFilters(), which adds this panel as the games tab.
	 */
	private final GameFilterPanel gameFilterPanel;

	// tabs for the filters
	private final XTabbedPane filterTabs = SelnolinApplication.getGuiService().createTabbedPane();

	private final XFilterNbHandsPanel maxHandsFilter = new XFilterNbHandsPanel("frames.hud.layout.nbHandsMax", "hand_max_hands");

	// filters for the global tab
	private final XFilterMinMaxManualPanel stacksInBBFilter = new XFilterMinMaxManualPanel("filter.stack.bb", "stacks_bb_min", "stacks_bb_max");
	private final XFilterButtonsPanelV2 positionsFilter = new XFilterButtonsPanelV2(1);
	private final XFilterNbPlayersPanel nbPlayersFilter = new XFilterNbPlayersPanel(false);

	/**
	 * Creates the dialog and its filters for the given module
	 */
	public StatFilterDialog(Module module) {
		super(module);
		// Sets the inherited tab field to 4 before the filters are built.
		tab = 4;
		// This must precede createFilters(), which would otherwise add a null tab; the panel
		// receives this dialog itself.
		gameFilterPanel = new GameFilterPanel(this, false, true);
		
		createFilters();
		// The height is 680 for module int 1 and 480 for any other module; the tab pane's
		// preferred height is set separately in createFilters().
		this.setSize(new Dimension(800, getModule().getModuleInt() == 1 ? 680 : 480));
		this.setResizable(false);
	}
	
	@Override
	public void createFilters(){
    	// Preferred tab height is 640 for module int 1 and 600 otherwise; the width matches the
    	// 800-pixel dialog.
    	filterTabs.getComponent().setPreferredSize( new Dimension(800, getModule().getModuleInt() == 1 ? 640 : 600) );
    	getExpertPanel().add( filterTabs.getComponent() );
    	// Tab order stays fixed: games first, then general.
    	filterTabs.setTabReorderByDraggingEnabled(false);
    	
    	// Games ----------------------------------------------------------
    	filterTabs.addTab(I18NManager.getMessage("x2.filters.types.games"), gameFilterPanel);
    	
    	// GLOBAL
    	JPanel samplePanel = new JPanel(new GridLayout(1,2,5,0));
		samplePanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.filters.general")));

		JPanel leftPanel = new JPanel(new VerticalLayout());
		samplePanel.add(leftPanel);

			leftPanel.add(maxHandsFilter);
			leftPanel.add(positionsFilter);

		JPanel rightPanel = new JPanel(new VerticalLayout());
		samplePanel.add(rightPanel);

			rightPanel.add(stacksInBBFilter);
			rightPanel.add(nbPlayersFilter);

    	// ----------------------------------------------------------

    	// Add filters in this dialog
		addFilterPanel(maxHandsFilter);
		// The four general-tab filters are registered here, starting with the hand count. The
		// games panel is not registered this way; it is tied to the dialog through its constructor
		// argument.
		addFilterPanel(positionsFilter);
		addFilterPanel(stacksInBBFilter);
		addFilterPanel(nbPlayersFilter);

    	
    	// The general tab is added after registration and becomes the second tab.
    	filterTabs.addTab(I18NManager.getMessage("handsfilters.tabs.global"), samplePanel);
	}

	@Override
	public Icon getIcon() {
		return handsIcon;
	}
}
