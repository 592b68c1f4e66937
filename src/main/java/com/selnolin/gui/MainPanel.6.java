package com.selnolin.gui;
import com.selnolin.gui.component.common.XToggleButton;
import com.selnolin.gui.game.GameGlobalTab;
import com.selnolin.gui.hand.HandGlobalTab;
import com.selnolin.gui.hand.HandModule;
import com.selnolin.gui.hud.edition.HelperFiltersDialog;
import com.selnolin.gui.imports.ImportGlobalTab;
import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.player.PlayerGlobalTab;
import com.selnolin.gui.statistic.StatisticGlobalTab;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.poktools.PoktoolsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.game.common.ImportVariables;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.HashMap;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MainPanel extends JPanel implements ActionListener, ApplicationVariables, MysqlVariables, PoktoolsVariables, ImportVariables, GlobalVariables {

	//Center
	GameGlobalTab gameGlobalTab;
	HandGlobalTab handsGlobalTab;
	GlobalTab handsStatisticsGlobalTab;
	StatisticGlobalTab statsGlobalTab;
	PlayerGlobalTab playersGlobalTab;
	private ImportGlobalTab importGlobalTab;
	CardLayout centerComponentsPanelCardLayout;
	JPanel centerComponentsPanel;
	HashMap<Integer,XToggleButton> sessionTypeToggles = new HashMap<Integer,XToggleButton>();
	HashMap<Integer,XToggleButton> toggles = new HashMap<Integer,XToggleButton>();
	/**
	 * Leaves 2 pixels of horizontal gap between regions and no vertical gap.
	 */
	private final JPanel centerPanel = new JPanel(new BorderLayout(2 ,0 ));

	private void createCenterPanel(){
		centerComponentsPanelCardLayout= new CardLayout();
		centerComponentsPanel = new JPanel(centerComponentsPanelCardLayout);
		centerComponentsPanel.setOpaque(false);

		gameGlobalTab=new GameGlobalTab(){

			@Override
			public void initStarted() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgressText(I18NManager.getMessage("splash.init.gui.games"));
			}

			@Override
			public void initFinished() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				// Each tab's initFinished adds its own step to the shared splash progress. Across
				// the five tabs the steps total 3+5+2+3+5 = 18.
				splash.setProgression(splash.getProgression()+3);
			}

		};

		handsGlobalTab=new HandGlobalTab(){

			@Override
			public void initStarted() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgressText(I18NManager.getMessage("splash.init.gui.hands"));
			}

			@Override
			public void initFinished() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgression(splash.getProgression()+5);
			}

		};

		// The tab is built with 20, its modules' first argument is 20, and it is stored under key
		// 20.
		handsStatisticsGlobalTab=new GlobalTab(20){

			@Override
			protected void initModules() {
				addModule(new HandModule(20,1), tournamentsIcon);
				addModule(new HandModule(20,2), cashgameIcon);
			}

			@Override
			public boolean isSynchronizable(){return false;}

		};

		statsGlobalTab=new StatisticGlobalTab(){

			@Override
			public void initStarted() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgressText(I18NManager.getMessage("splash.init.gui.my_opponents"));
			}

			@Override
			public void initFinished() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgression(splash.getProgression()+2);
			}

		};

		playersGlobalTab=new PlayerGlobalTab(){

		@Override
		public void initStarted() {
			SplashScreen splash = SelnolinWindow.getWindow().getSplash();
			splash.setProgressText(I18NManager.getMessage("splash.init.gui.my_opponents"));
		}

		@Override
		public void initFinished() {
			SplashScreen splash = SelnolinWindow.getWindow().getSplash();
			splash.setProgression(splash.getProgression()+3);
		}

		};

		importGlobalTab=new ImportGlobalTab(){

			@Override
			public void initStarted() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgressText(I18NManager.getMessage("splash.init.gui.import"));
			}

			@Override
			public void initFinished() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgression(splash.getProgression()+5);
			}

		};

		// The ints key each global tab. Card names reuse the same numbers as strings, so a tab is
		// shown by passing String.valueOf(key) to the card layout.
		getGlobalTabs().put(2,gameGlobalTab);
		getGlobalTabs().put(3, handsGlobalTab);
		getGlobalTabs().put(20,handsStatisticsGlobalTab);
		getGlobalTabs().put(4, statsGlobalTab);
		getGlobalTabs().put(8,playersGlobalTab);
		getGlobalTabs().put(5, importGlobalTab);

		// Only tabs 2, 3, 4 and 8 are added as cards here.
		centerComponentsPanel.add(gameGlobalTab, "2");
		centerComponentsPanel.add(handsGlobalTab, "3");
		centerComponentsPanel.add(statsGlobalTab, "4");
		centerComponentsPanel.add(playersGlobalTab, "8");

		centerPanel.add(centerComponentsPanel,BorderLayout.CENTER);
		centerPanel.setOpaque(false);
		centerPanel.setBorder(new EmptyBorder(0,0,0,0));
	}

	XToggleButton selectedToggle = null;

	public HashMap<Integer,XToggleButton> getSessionTypeToggles() {
		return sessionTypeToggles;
	}

	/**
	 * Replaces the map reference itself. Callers holding the previous map no longer see changes
	 * made through this panel.
	 */
	public void setSessionTypeToggles(HashMap<Integer,XToggleButton> sessionTypeToggles) {
		this.sessionTypeToggles = sessionTypeToggles;
	}

	public HashMap<Integer,XToggleButton> getToggles() {
		return toggles;
	}

	public XToggleButton getToggle(int tab){
		// Returns null when no toggle is registered for the tab.
		return getToggles().get(tab);
	}

	protected HelperFiltersDialog manageProfileHelpersConfigDialog;

	public HelperFiltersDialog getManageProfileHelpersConfigDialog(Window owner) {
		// A window's owner is fixed when it is built, so a cached dialog with a different owner is
		// hidden and disposed, and a new one is built for the requested owner.
		if((manageProfileHelpersConfigDialog!=null) && (manageProfileHelpersConfigDialog.getOwner()!=owner)){
			manageProfileHelpersConfigDialog.setVisible(false);
			manageProfileHelpersConfigDialog.dispose();
			manageProfileHelpersConfigDialog=null;
		}
		if(manageProfileHelpersConfigDialog==null)
			manageProfileHelpersConfigDialog=new HelperFiltersDialog(owner,new Module(10,1));
		return manageProfileHelpersConfigDialog;
	}

	/**
	 * Returns the cached dialog without building one, so this is null until the owner-taking
	 * getter has run.
	 */
	public HelperFiltersDialog getLastManageProfileHelpersConfigDialog() {
		return manageProfileHelpersConfigDialog;
	}

	protected HelperFiltersDialog manageHudHelpersConfigDialog;

	/**
	 * Same per-owner caching as the profile helpers dialog, but the dialog is built with module
	 * (6,1).
	 */
	public HelperFiltersDialog getManageHudHelpersConfigDialog(Window owner) {
		if((manageHudHelpersConfigDialog!=null) && (manageHudHelpersConfigDialog.getOwner()!=owner)){
			manageHudHelpersConfigDialog.setVisible(false);
			manageHudHelpersConfigDialog.dispose();
			manageHudHelpersConfigDialog=null;
		}
		if(manageHudHelpersConfigDialog==null)
			manageHudHelpersConfigDialog=new HelperFiltersDialog(owner,new Module(6,1));
		return manageHudHelpersConfigDialog;
	}

	public HelperFiltersDialog getLastManageHudHelpersConfigDialog() {
		return manageHudHelpersConfigDialog;
	}

}
