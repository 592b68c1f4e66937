package com.selnolin.gui;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XToggleButton;
import com.selnolin.gui.devtool.DevToolWindow;
import com.selnolin.gui.game.edition.GameCategorisationDialog;
import com.selnolin.gui.hand.edition.HandCategorisationDialog;
import com.selnolin.gui.hud.edition.DisplayDialog;
import com.selnolin.gui.hud.edition.HudConfigDialog;
import com.selnolin.gui.hud.edition.ProfilesConfigDialog;
import com.selnolin.gui.hud.edition.StatisticColorsDialog;
import com.selnolin.gui.imports.AliasConfigDialog;
import com.selnolin.gui.imports.ImportFrame;
import com.selnolin.gui.imports.ImportOptionsDialog;
import com.selnolin.gui.imports.PseudosConfigDialog;
import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.gui.parameter.LimitsConfigDialog;
import com.selnolin.gui.parameter.StartingHandGroupsDialog;
import com.selnolin.gui.parameter.ZoneConfigDialog;
import com.selnolin.gui.player.edition.PlayerCategorisationDialog;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.poktools.PoktoolsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import org.jdesktop.swingx.JXStatusBar;

public class MainPanel extends JPanel implements ActionListener, ApplicationVariables, MysqlVariables,
		PoktoolsVariables, ImportVariables, GlobalVariables {

	/**
	 * Stays false unless params.properties in the install folder has a "poktools" value that
	 * Boolean.parseBoolean accepts, which is "true" in any letter case; any other value also gives
	 * false.
	 */
	private static boolean POKTOOLS_ACTIVATED = false;
	static {
		Reader reader = null;
		BufferedReader buf = null;
		try {
			final File file = new File(SelnolinUtils.getInstallFolder(), "params.properties");
			reader = new FileReader(file);
			buf = new BufferedReader(reader);
			final Properties props = new Properties();
			props.load(buf);
			POKTOOLS_ACTIVATED = Boolean.parseBoolean(props.getProperty("poktools").toString());
		} catch (final Exception e) {
			// a missing file or key leaves POKTOOLS_ACTIVATED false
		} finally {
			IOUtils.closeQuietly(buf);
			IOUtils.closeQuietly(reader);
		}

	}

	private static String messageImportProgress = I18NManager.getMessage("progress.import");

	public static int openFrameCount = 0;

	private final XHandDropDownButton signetButton = SelnolinApplication.getGuiService().createHandDropDownButton(
			noSignetIcon);
	private final XHandDropDownButton navigationDropDown = SelnolinApplication.getGuiService()
			.createHandDropDownButton().setAlignment(SwingConstants.LEFT);
	private final JPanel monitorPanel = new JPanel(new BorderLayout(0, 0));
	private JComponent systemMonitor;
	private final JLabel userLabel = new JLabel();

	private final JMenuItem signetItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.signet"),
			signetIcon);

	/**
	 * Any running monitor is stopped before the panel is cleared, so none stays running once
	 * removed; a new one is made only when "display.system" is set.
	 */
	public void updateSystemMonitor() {
		monitorPanel.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("display.system", false));
		if (systemMonitor != null) {
			SelnolinApplication.getGuiService().stopSystemMonitor(systemMonitor);
			systemMonitor = null;
		}
		monitorPanel.removeAll();
		if (SelnolinApplication.getParametersService().getPropertyBoolean("display.system")) {
			systemMonitor = SelnolinApplication.getGuiService().createSystemMonitor();
			monitorPanel.add(systemMonitor, BorderLayout.CENTER);
		}
	}

	LimitsConfigDialog limitsConfigDialog = null;
	ZoneConfigDialog zoneConfigDialog = null;
	
	GameCategorisationDialog sessionCategorisationDialog = null;
	HandCategorisationDialog categorisationHandsDialog = null;
	PlayerCategorisationDialog opponentsCategorisationDialog = null;
	StatisticColorsDialog colorsDialog = null;
	DisplayDialog displayDialog = null;
	PseudosConfigDialog pseudosDialog = null;
	AliasConfigDialog aliasDialog = null;

	private final HashMap<Integer, GlobalTab> globalTabs = new HashMap<Integer, GlobalTab>();

	ImportFrame importFrame = new ImportFrame();

	HudConfigDialog hudsConfigDialog = null;

	final JHandButton hudActivateToggleButton = new JHandButton();
	public JHandButton getHudActivateToggleButton() {
		return hudActivateToggleButton;
	}
	ProfilesConfigDialog profilesConfigDialog = null;

	public static Icon getStartHudIcon() {
		return startHudIcon;
	}
	public static Icon getStopHudIcon() {
		return stopHudIcon;
	}

	private DevToolWindow devToolWindow = null;

	private final XToggleButton importStartButton = new XToggleButton(
			"<html><center>" + I18NManager.getMessage("imports.start") + "...</center></html>",
			XImageIcon.getIcon("/images/import/import-start-32x32.png"),
			XImageIcon.getIcon("/images/import/import-start-selected-32x32.png"), false);
	private final XToggleButton importFolderButton = new XToggleButton(
			"<html><center>" + I18NManager.getMessage("imports.manual.folder") + "...</center></html>",
			XImageIcon.getIcon("/images/import/import-folder-32x32.png"),
			XImageIcon.getIcon("/images/import/import-folder-selected-32x32.png"), false);
	private final XToggleButton importFilesButton = new XToggleButton(
			"<html><center>" + I18NManager.getMessage("imports.manual.files") + "...</center></html>",
			XImageIcon.getIcon("/images/import/import-files-32x32.png"),
			XImageIcon.getIcon("/images/import/import-files-selected-32x32.png"), false);

	private final JMenuItem importMenuItem = new XMenuItem(I18NManager.getMessage("imports.start").replace(
			"<html><center>", "").replace("</center></html>", ""));
	private final JMenuItem manualImportFolderButton = new XMenuItem(
			I18NManager.getMessage("imports.manual.folder") + "...");
	private final JMenuItem manualImportFilesButton = new XMenuItem(
			I18NManager.getMessage("imports.manual.files") + "...");
	private final JMenuItem manualImportProcessedButton = new XMenuItem(
			I18NManager.getMessage("imports.manual.processed") + "...");

	public static final Dimension menuDimension = new Dimension(180, 28);
	private final XHandDropDownButton moneyDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(
			I18NManager.getMessage("tabs.mypoker.filters.game.money"));

	final JMenuItem synchroMenuItem = new XMenuItem();

	/**
	 * Shared by the delayed toFront tasks; they run one after another on this timer's single
	 * thread.
	 */
	private Timer sleepTimer = new Timer(getClass().getName());

	private static final String FILES_COUNTING = I18NManager.getMessage("imports.counting");

	Calendar lastReloadDate = Calendar.getInstance();

	/**
	 * Records the reload time, then reapplies the current navigation node.
	 */
	public void reloadData() {
		lastReloadDate = Calendar.getInstance();
		setCurrentGlobalNavigationNode(getCurrentGlobalNavigationNode(), false, true);
	}

	/**
	 * Only tabs 2, 3 and 8 are reloaded; any other tab is left as it is.
	 */
	public void reloadCurrentSessionFilter() {
		final int tab = getCurrentGlobalNavigationNode().getTab();
		switch (tab) {
		case 2:
		case 3:
		case 8:
			System.err.println("tab:" + tab);
			System.err.println("globaltab:" + getGlobalTab(tab).getClass().getName());
			final GlobalTab globalTab = getGlobalTab(tab);
			System.err.println("globaltab:" + globalTab.getTab());
			System.err.println("module:" + getCurrentGlobalNavigationNode().getModule());
			final com.selnolin.gui.navigation.Module module = globalTab.getModule(getCurrentGlobalNavigationNode()
					.getModule());
			System.err.println("module:" + module);
			module.getModuleSummary().reloadData();
			module.getNodeCurrentSession().updateDatas();
			// Reference comparison: when the filter node is the current-session node, it is not
			// updated a second time.
			if (module.getFilterNode() != module.getNodeCurrentSession()) {
				module.getFilterNode().updateDatas();
			}
			module.getSubModule(getCurrentGlobalNavigationNode().getSubModule()).reloadData();
			break;
		default:
			break;
		}
	}

	public JLabel getUserLabel() {
		return userLabel;
	}

	public JXStatusBar getNavigationBar() {
		return navigationBar;
	}

	public XHandDropDownButton getNavigationDropDown() {
		return navigationDropDown;
	}

	public HashMap<Integer, GlobalTab> getGlobalTabs() {
		return globalTabs;
	}

	/**
	 * Returns null for a tab number that was never put in the map.
	 */
	public GlobalTab getGlobalTab(final int tab) {
		return getGlobalTabs().get(tab);
	}

	/**
	 * Only the name and node are stored; the button state is then recomputed.
	 */
	public void insertBookmark(final String name, final Icon icon, final GlobalNavigationNode globalNode) {
		SelnolinApplication.getFilterService().insertGlobalNavigationNode(name, globalNode);
		checkSignets();
	}

	public void deleteGlobalBookmark(final GlobalNavigationNode node) {
		SelnolinApplication.getFilterService().deleteGlobalNavigationNode(node);
		checkSignets();
		reloadSignetsList();
	}

	public void updateBookmark(final int tabIndex, final String name, final Icon icon, final GlobalNavigationNode node) {
		SelnolinApplication.getFilterService().updateGlobalNavigationNode(name, node);
		final JLabel label = new JLabel();
		label.setOpaque(true);
		label.setBackground(toolbarColor);
		checkSignets();
	}

	/**
	 * Walks the whole component tree recursively: separators are hidden, and any component whose
	 * class name contains "ButtonFactory" gets the toolbar colour and an opaque black Synthetica
	 * background, as does its parent. That parent must be a JComponent, or the cast throws.
	 */
	public void customizeBookmarkToolbar(final JComponent parent) {
		for (final Component comp : parent.getComponents()) {
			if (comp instanceof JSeparator) {
				comp.setVisible(false);
			}
			if (comp.getClass().getName().contains("ButtonFactory") && comp instanceof JComponent) {
				((JComponent) comp).setOpaque(true);
				((JComponent) comp).setBackground(toolbarColor);
				((JComponent) comp.getParent()).setOpaque(true);
				((JComponent) comp.getParent()).setBackground(toolbarColor);

				((JComponent) comp).putClientProperty("Synthetica.background", Color.BLACK);
				((JComponent) comp).putClientProperty("Synthetica.background.alpha", 1f);

				((JComponent) comp.getParent()).putClientProperty("Synthetica.background", Color.BLACK);
				((JComponent) comp.getParent()).putClientProperty("Synthetica.background.alpha", 1f);
			}
			if (comp instanceof JComponent) {
				customizeBookmarkToolbar((JComponent) comp);
			}
		}
	}

	/**
	 * The modify label and signet icon are shown only when signets exist, navigation nodes exist,
	 * and the current node equals one of the signets; every other case offers "add". On an
	 * exception the error is logged and the button keeps its previous state.
	 */
	private void checkSignets() {
		try {
			final List<GlobalNavigationNode> allSignets = SelnolinApplication.getFilterService().getSignets();

			if (allSignets.size() > 0) {
				if (getGlobalNavigationNodes().size() > 0) {
					final int index = allSignets.indexOf(getCurrentGlobalNavigationNode());
					if (index != -1) {
						signetButton.setIcon(signetIcon);
						signetButton.setToolTipText(I18NManager.getMessage("signets.modify"));
						signetItem.setText(I18NManager.getMessage("signets.modify"));
						signetItem.setIcon(signetIcon);
					} else {
						signetButton.setIcon(noSignetIcon);
						signetButton.setToolTipText(I18NManager.getMessage("signets.add"));
						signetItem.setText(I18NManager.getMessage("signets.add"));
						signetItem.setIcon(noSignetIcon);
					}

				} else {
					signetButton.setIcon(noSignetIcon);
					signetButton.setToolTipText(I18NManager.getMessage("signets.add"));
					signetItem.setText(I18NManager.getMessage("signets.add"));
					signetItem.setIcon(noSignetIcon);
				}

			} else {
				signetButton.setIcon(noSignetIcon);
				signetButton.setToolTipText(I18NManager.getMessage("signets.add"));
				signetItem.setText(I18NManager.getMessage("signets.add"));
				signetItem.setIcon(noSignetIcon);
			}
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public void reinitBookmarks() {
		checkSignets();
	}

	public ImportFrame getImportFrame() {
		return importFrame;
	}

	/**
	 * The dialog is shown before it is positioned; 10 ms later the shared timer brings it to the
	 * front.
	 */
	public void openHudsConfigDialog(final Window owner, final Component component) {
		final HudConfigDialog dialog = getHudsConfigDialog(owner);
		dialog.reloadData();
		dialog.setVisible(true);
		dialog.setLocationRelativeTo(owner);
		sleepTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				dialog.toFront();
			}
		}, 10L);
	}

	/**
	 * Returns the dialog made by the last getHudsConfigDialog call, or null before the first one.
	 */
	public HudConfigDialog getLastHudsConfigDialog() {
		return hudsConfigDialog;
	}

	/**
	 * Every call returns a new dialog for the given owner; the previous one, if any, is hidden and
	 * disposed first.
	 */
	public HudConfigDialog getHudsConfigDialog(final Window owner) {
		if (hudsConfigDialog != null) {
			hudsConfigDialog.setVisible(false);
			hudsConfigDialog.dispose();
			hudsConfigDialog = null;
		}
		if (hudsConfigDialog == null) {
			hudsConfigDialog = new HudConfigDialog(owner);
		}
		return hudsConfigDialog;
	}

	/**
	 * Created on the first call, then the same instance every time.
	 */
	public PseudosConfigDialog getPseudosConfigDialog() {
		if (pseudosDialog == null) {
			pseudosDialog = new PseudosConfigDialog();
		}
		return pseudosDialog;
	}

	public AliasConfigDialog getAliasConfigDialog() {
		if (aliasDialog == null) {
			aliasDialog = new AliasConfigDialog();
		}
		return aliasDialog;
	}

	public HandCategorisationDialog getHandsCategorisationDialog() {
		if (categorisationHandsDialog == null) {
			categorisationHandsDialog = new HandCategorisationDialog();
		}
		return categorisationHandsDialog;
	}

	/**
	 * The owner is used only on the first call; later calls return the same dialog whatever owner
	 * they pass.
	 */
	public PlayerCategorisationDialog getOpponentsCategorisationDialog(final Window owner) {
		if (opponentsCategorisationDialog == null) {
			opponentsCategorisationDialog = new PlayerCategorisationDialog(owner);
		}
		return opponentsCategorisationDialog;
	}

	public LimitsConfigDialog getLimitsConfigDialog() {
		if (limitsConfigDialog == null) {
			limitsConfigDialog = new LimitsConfigDialog();
		}
		return limitsConfigDialog;
	}

	public ZoneConfigDialog getZoneConfigDialog() {
		if (zoneConfigDialog == null) {
			zoneConfigDialog = new ZoneConfigDialog();
		}
		return zoneConfigDialog;
	}

	private StartingHandGroupsDialog startingHandGroupsDialog;

	public StartingHandGroupsDialog getStartingHandGroupsDialog() {
		if (startingHandGroupsDialog == null) {
			startingHandGroupsDialog = new StartingHandGroupsDialog();
		}
		return startingHandGroupsDialog;
	}

	public ProfilesConfigDialog getProfilesConfigDialog() {
		if (profilesConfigDialog == null) {
			profilesConfigDialog = new ProfilesConfigDialog();
		}
		return profilesConfigDialog;
	}

	/**
	 * An earlier dialog is disposed only if it is still visible; a new one is always created. The
	 * delayed toFront reads the field when it runs, so it raises whichever dialog was opened last.
	 */
	public void openSessionCategorisationDialog(final Window owner, final Component component) {
		if (sessionCategorisationDialog != null && sessionCategorisationDialog.isVisible()) {
			sessionCategorisationDialog.setVisible(false);
			sessionCategorisationDialog.dispose();
		}
		sessionCategorisationDialog = new GameCategorisationDialog(owner);
		SelnolinWindow.getWindow().addDialog(sessionCategorisationDialog, component);
		sleepTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sessionCategorisationDialog.toFront();
			}
		}, 10L);
	}

	/**
	 * Toolbar buttons and menu items are switched together so no import entry point stays enabled
	 * on its own.
	 */
	public void changeImportStatus(final boolean importEnabled) {
		importStartButton.setEnabled(importEnabled);
		importFolderButton.setEnabled(importEnabled);
		importFilesButton.setEnabled(importEnabled);

		manualImportFolderButton.setEnabled(importEnabled);
		manualImportFilesButton.setEnabled(importEnabled);
		manualImportProcessedButton.setEnabled(importEnabled);

		importMenuItem.setEnabled(importEnabled);
	}

	/**
	 * The menu item offers the opposite action: once synchro starts it reads "disable", once
	 * stopped "enable".
	 */
	public void changeSynchroStatus(final boolean start) {
		if (start) {
			SelnolinApplication.getSyncService().startSynchro();
		} else {
			SelnolinApplication.getSyncService().stopSynchro();
		}
		synchroMenuItem.setText(I18NManager.getMessage(start ? "imports.parameters.synchro.disable"
				: "imports.parameters.synchro.enable"));
	}

	/**
	 * The dialog is reused only while the owner is the same; a different owner hides it and builds
	 * a new one.
	 */
	public void openColorsDialog(final Window owner) {
		if (colorsDialog != null && colorsDialog.getOwner() != owner) {
			colorsDialog.setVisible(false);
			colorsDialog = null;
		}
		if (colorsDialog == null) {
			colorsDialog = new StatisticColorsDialog(owner);
		}
		SelnolinWindow.getWindow().addDialog(colorsDialog);
	}

	/**
	 * Same rule as the colours dialog: a dialog is kept only for the owner it was built with.
	 */
	public void openDisplayDialog(final Window owner) {
		if (displayDialog != null && displayDialog.getOwner() != owner) {
			displayDialog.setVisible(false);
			displayDialog = null;
		}
		if (displayDialog == null) {
			displayDialog = new DisplayDialog(owner);
		}
		SelnolinWindow.getWindow().addDialog(displayDialog);
	}

	/**
	 * The window is centred on the screen only when first created; later calls show it where it
	 * was left.
	 */
	public void openDevTool() {
		if (devToolWindow == null) {
			devToolWindow = new DevToolWindow();
			devToolWindow.setVisible(true);
			devToolWindow.setLocationRelativeTo(null);
		} else {
			devToolWindow.setVisible(true);
		}
	}

	/**
	 * The money id is stored before it is applied; the selected icon sits at id - 1, so id 1 uses
	 * iconsMoneySelected[0], and an id of 0 or past the array's end throws.
	 */
	public void updateMoney(final PokerVariables.Money money) {
		SelnolinApplication.getParametersService().updateProperty("global.money", money.getId());
		SelnolinApplication.getParametersService().setGlobalMoney(money);

		moneyDropDown.setText(I18NManager.getMessage("tabs.mypoker.filters.game.money." + money));
		moneyDropDown.setIcon(iconsMoneySelected[money.getId() - 1]);
	}

	/**
	 * Each call starts its own timer holding two tasks that run every 500 ms from now, one after
	 * the other on that timer's thread. If either task throws, for example because no tab is
	 * registered under the stored number, that timer stops and both tasks end.
	 */
	public void checkFiltersPanel() {
		final Timer windowTimer = new Timer("updateListDatas");
		windowTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The tab number comes from "globaltab" (default 2) and the module from
				// "globaltab.<tab>.module" (default 1); tab 2 reads "globaltab.2.module".
				final int tab = SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2);
				final int module = SelnolinApplication.getParametersService().getPropertyInt(
						"globaltab." + tab + ".module", 1);
				getGlobalTab(tab).getModule(module).updateListDatas();
			}
		}, 0L, 500L);

		windowTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Tab 5 is refreshed only while its stored module is 3.
				final int tab = 5;
				final int module = SelnolinApplication.getParametersService().getPropertyInt(
						"globaltab." + tab + ".module", 1);
				if (module == 3) {
					getGlobalTab(tab).getModule(module).updateListDatas();
				}
			}
		}, 0L, 500L);

	}

	/**
	 * The monitoring flag is set before the worker thread starts; the thread only drives the
	 * button, and it ends showing the opposite action (deactivate after starting, activate after
	 * stopping).
	 */
	public void startStopHUD(final boolean monitoring) {
		SelnolinApplication.getHudDisplayService().setMonitoring(monitoring);
		Thread t = new Thread("mainPanel3") {
			@Override
			public void run() {
				if (monitoring) {
					getHudActivateToggleButton().setEnabled(false);
					getHudActivateToggleButton().putClientProperty("Synthetica.background",
							ColorVariables.darkGreyColor);
					ImportOptionsDialog.disableReimport();
					// Focus goes back to the replayer only when it is both visible and always on
					// top, before the countdown starts.
					if (getReplayer().isVisible() && getReplayer().isAlwaysOnTop()) {
						getReplayer().requestFocus();
						getReplayer().requestFocusInWindow();
					}
					// The countdown runs k = 5 down to 0, so six labels ("5s..." to "0s...") and
					// about six seconds pass before the button is enabled again; an interrupted
					// sleep is ignored and the count goes on.
					for (int k = 5; k >= 0; k--) {
						getHudActivateToggleButton().setText(k + "s...");
						try {
							sleep(1000);
						} catch (Exception e) {

						}
					}
					getHudActivateToggleButton().setText(I18NManager.getMessage("myhud.toolbar.hud_desactivate"));
					getHudActivateToggleButton().setIcon(IconVariables.stopHudIcon);
					getHudActivateToggleButton().putClientProperty("Synthetica.background",
							ColorVariables.darkGreyColor);
					getHudActivateToggleButton().putClientProperty("Synthetica.background.alpha", 1f);
					getHudActivateToggleButton().setEnabled(true);
					// The replayer HUD is reloaded only after the countdown, and only when the
					// replayer is visible.
					if (getReplayer().isVisible()) {
						getReplayer().reloadHUD();
					}
				} else {
					getHudActivateToggleButton().setEnabled(false);
					getHudActivateToggleButton().putClientProperty("Synthetica.background",
							ColorVariables.darkGreyColor);
					for (int k = 5; k >= 0; k--) {
						getHudActivateToggleButton().setText(k + "s...");
						try {
							sleep(1000);
						} catch (Exception e) {

						}
					}
					getHudActivateToggleButton().setText(I18NManager.getMessage("myhud.toolbar.hud_activate"));
					getHudActivateToggleButton().setIcon(IconVariables.startHudIcon);
					getHudActivateToggleButton().putClientProperty("Synthetica.background", ColorVariables.redColor);
					getHudActivateToggleButton().putClientProperty("Synthetica.background.alpha", 1f);
					getHudActivateToggleButton().setEnabled(true);
				}
			}
		};
		t.start();
	}

}
