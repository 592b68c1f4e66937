package com.selnolin.gui;
import com.selnolin.gui.component.common.LegendPanel;
import com.selnolin.gui.component.common.XCheckBoxMenuItem;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.database.DatabaseManagerConfigDialog;
import com.selnolin.gui.database.DatabasesDialog;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.gui.game.GameGlobalTab;
import com.selnolin.gui.hand.HandGlobalTab;
import com.selnolin.gui.hud.preferredseat.PreferredSeatDialog;
import com.selnolin.gui.imports.ImportGlobalTab;
import com.selnolin.gui.imports.ImportOptionsDialog;
import com.selnolin.gui.launch.ExportConfigurationsDialog;
import com.selnolin.gui.launch.ImportConfigurationsDialog;
import com.selnolin.gui.launch.RepairDialog;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.parameter.HotkeysDialog;
import com.selnolin.gui.parameter.OtherOptionsDialog;
import com.selnolin.gui.replayer.Replayer;
import com.selnolin.gui.replayer.ReplayerMonitor;
import com.selnolin.gui.statistic.StatisticGlobalTab;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.gui.parameter.ExchangeRateDialog;
import com.selnolin.x3.gui.sync.XSyncIndicator;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.poktools.PoktoolsVariables;
import com.selnolin.x3.server.cloud.sync.SyncService;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;
import com.selnolin.x3.server.cloud.xsync.XSyncEngine;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class MainPanel extends JPanel implements ActionListener, ApplicationVariables, MysqlVariables,
	PoktoolsVariables, ImportVariables, GlobalVariables {

    private static String messageImportProgress;
    private static MainPanel mainPanel;
    private final XHandDropDownButton signetButton = SelnolinApplication.getGuiService().createHandDropDownButton(noSignetIcon);
    private final JProgressBar importProgressBar = new JProgressBar(JProgressBar.HORIZONTAL);
    private final JMenuItem selectAllItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.select_all"),
	    selectAllIcon);
    private final JMenuItem searchItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.search"),
	    searchIcon);
    private final JMenuItem exportItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.export"),
	    exportImageIcon);

    GameGlobalTab gameGlobalTab;
    HandGlobalTab handsGlobalTab;
    StatisticGlobalTab statsGlobalTab;
    OtherOptionsDialog otherOptionsDialog = null;
    ExchangeRateDialog exchangeRateDialog = null;
    PreferredSeatDialog preferredSeatsDialog = null;
    private ImportGlobalTab importGlobalTab;
    ImportOptionsDialog importOptionsDialog = null;
    private AboutScreen aboutScreen = null;

    private static Replayer replayer;

    private final XCheckBoxMenuItem chatCheckItem = new XCheckBoxMenuItem(
	    I18NManager.getMessage("window.menu.config.chat"));


    /**
     * Enables edit menu items for the current tab. Tabs 2 and 3 allow select-all only on
     * sub-module 1. Tab 4 disables search. Export is enabled on every tab.
     */
    private void privateCheckEditionMenu() {
	int tab = getCurrentGlobalNavigationNode().getTab();
	int subModule = getCurrentGlobalNavigationNode().getSubModule();
	switch (tab) {
	case 2:
	    switch (subModule) {
	    case 1:
		selectAllItem.setEnabled(true);
		break;
	    default:
		selectAllItem.setEnabled(false);
		break;
	    }
	    searchItem.setEnabled(true);
	    exportItem.setEnabled(true);
	    break;
	case 3:
	    switch (subModule) {
	    case 1:
		selectAllItem.setEnabled(true);
		break;
	    default:
		selectAllItem.setEnabled(false);
		break;
	    }
	    searchItem.setEnabled(true);
	    exportItem.setEnabled(true);
	    break;
	case 4:
	    selectAllItem.setEnabled(true);
	    searchItem.setEnabled(false);
	    exportItem.setEnabled(true);
	    break;
	default:
	    selectAllItem.setEnabled(false);
	    searchItem.setEnabled(false);
	    exportItem.setEnabled(true);
	    break;
	}
    }


    /**
     * Returns the frame owning the focus, else the first frame, else null.
     */
    public static Frame getTopFrame() {
	// Among all frames, the first one with a focus owner wins. Returns null only when no frame
	// exists.
	Frame[] frames = Frame.getFrames();
	for (int i = 0; i < frames.length; i++) {
	    if (frames[i].getFocusOwner() != null) {
		return frames[i];
	    }
	}
	if (frames.length > 0) {
	    return frames[0];
	}
	return null;
    }

    public void putOnTop() {
	// Only a state equal to ICONIFIED is restored to NORMAL before the window is raised.
	if (SelnolinWindow.getWindow().getExtendedState() == Frame.ICONIFIED) {
	    SelnolinWindow.getWindow().setExtendedState(Frame.NORMAL);
	}
	// on the top
	SelnolinWindow.getWindow().toFront();
    }

    /**
     * Dispatches menu and toolbar commands by their action command string. Every command first
     * brings the main window to the front. Commands that match no branch, and "open", "seats" and
     * "close", do nothing.
     */
    public void actionPerformed(ActionEvent e) {
	// on the top
	putOnTop();
	// Fallback tab 2, module 1, sub-module 1 is used when reading the navigation node throws. The
	// exception is printed, not rethrown.
	int tab = 2;
	int module = 1;
	int subModule = 1;
	try {
	    tab = getCurrentGlobalNavigationNode().getTab();
	    module = getCurrentGlobalNavigationNode().getModule();
	    subModule = getCurrentGlobalNavigationNode().getSubModule();
	} catch (Exception exception) {
	    exception.printStackTrace();
	}
	if ("account".equals(e.getActionCommand())) {
	    GuiUtils.openAccount();
	}  else if ("new_filter".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).create();
	} else if ("save_filter_as".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).duplicate();
	} else if ("delete".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).getSubModule(subModule).delete();
	} else if ("bookmark".equals(e.getActionCommand())) {
	    // A programmatic click on the bookmark button, so the shortcut behaves like clicking it.
	    signetButton.doClick();
	} else if ("open".equals(e.getActionCommand())) {
	    // do nothing
	} else if ("select_all".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).getSubModule(subModule).selectAll();
	} else if ("search".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).search();
	} else if ("export".equals(e.getActionCommand())) {
	    ExportChooser chooser = SelnolinWindow.getWindow().getExportChooser(
		    SelnolinWindow.getWindow(), ExportChooser.EXPORT_IMAGE);
	    JComponent comp = getExportableComponent(); 
	    chooser.reload(comp);
	    chooser.showSaveDialog(SelnolinWindow.getWindow());
	} else if ("refresh".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).reloadData();
	} else if ("repair".equals(e.getActionCommand())) {
	    RepairDialog repairDialog = new RepairDialog();
	    repairDialog.setLocationRelativeTo(SelnolinWindow.getWindow());
	    repairDialog.setVisible(true);
	} else if ("live.reset".equals(e.getActionCommand())) {
	    SelnolinApplication.getGameService().resetRunningSesssion();
	} else if (("backups").equals(e.getActionCommand())) {
	    SelnolinUtils.error("IMPORT STARTED="+SelnolinApplication.getGameService().isLoading());
	    // import is running => cancel backup
	    if (SelnolinApplication.getGameService().isLoading()) {
		JOptionPane.showMessageDialog(this, 
			I18NManager.getMessage("window.menu.backups.backup.import_running"), 
			I18NManager.getMessage("backups.columns.backup")
			.replace("[COMPUTER]", BackupKeys.getActiveLabel()), 
			JOptionPane.INFORMATION_MESSAGE);
		SelnolinWindow.getWindow().addDialog(getImportGlobalTab().getImportProgressDialog());
	    } else if (!SyncService.SECURIY_UPDATED) {
		JOptionPane.showMessageDialog(this, 
			I18NManager.getMessage("window.menu.backups.backup.security_updated"), 
			I18NManager.getMessage("backups.columns.backup"), 
			JOptionPane.INFORMATION_MESSAGE);
	    } else {
		DatabaseManagerConfigDialog dialog = new DatabaseManagerConfigDialog(
			SelnolinWindow.getWindow());
		dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
		dialog.setVisible(true);
	    }
	} else if (("databases").equals(e.getActionCommand())) {
	    // Same rule as backups: the databases dialog is not opened while an import is loading.
	    if (SelnolinApplication.getGameService().isLoading()) {
		JOptionPane.showMessageDialog(this, 
			I18NManager.getMessage("databases.import_running"), 
			I18NManager.getMessage("databases.title"), 
			JOptionPane.INFORMATION_MESSAGE);
		SelnolinWindow.getWindow().addDialog(getImportGlobalTab().getImportProgressDialog());
	    } else {
		DatabasesDialog dialog = new DatabasesDialog(
			SelnolinWindow.getWindow());
		dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
		dialog.setVisible(true);
	    }
	} else if ("save_config".equals(e.getActionCommand())) {
	    ExportConfigurationsDialog exportDialog = new ExportConfigurationsDialog();
	    exportDialog.setLocationRelativeTo(SelnolinWindow.getWindow());
	    exportDialog.setVisible(true);
	} else if ("load_config".equals(e.getActionCommand())) {
	    ImportConfigurationsDialog importDialog = new ImportConfigurationsDialog();
	    importDialog.setLocationRelativeTo(SelnolinWindow.getWindow());
	    importDialog.loadFile();
	} else if ("limits".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getLimitsConfigDialog());
	} else if ("zones".equals(e.getActionCommand())) {
	    // Reset only while hidden, so a dialog already on screen keeps its unsaved edits when the
	    // menu is used again.
	    if (!getZoneConfigDialog().isVisible()) {
		getZoneConfigDialog().cancel();
	    }
	    SelnolinWindow.getWindow().addDialog(getZoneConfigDialog());
	} else if ("hand_groups".equals(e.getActionCommand())) {
	    if (!getStartingHandGroupsDialog().isVisible()) {
		getStartingHandGroupsDialog().cancel();
	    }
	    SelnolinWindow.getWindow().addDialog(getStartingHandGroupsDialog());
	} else if ("categorisation_sessions".equals(e.getActionCommand())) {
	    openSessionCategorisationDialog(SelnolinWindow.getWindow(), SelnolinWindow.getWindow());
	} else if ("categorisation_hands".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getHandsCategorisationDialog());
	} else if ("categorisation_players".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getOpponentsCategorisationDialog(SelnolinWindow.getWindow()));
	} else if ("pseudos".equals(e.getActionCommand())) {
	    // Unlike zones and hand groups, this is reset even while it is already shown.
	    getPseudosConfigDialog().cancel();
	    SelnolinWindow.getWindow().addDialog(getPseudosConfigDialog());
	} else if ("aliases".equals(e.getActionCommand())) {
	    getAliasConfigDialog().cancel();
	    SelnolinWindow.getWindow().addDialog(getAliasConfigDialog());
	} else if ("import".equals(e.getActionCommand())) {
	    // Stores module 1 as the import tab's module before showing the frame, then reloads its
	    // data.
	    SelnolinApplication.getParametersService().updateProperty("globaltab."+importGlobalTab.getTab()+".module", 
		    1);
	    getImportFrame().setVisible(true);
	    importGlobalTab.reloadData();
	} else if ("my_huds".equals(e.getActionCommand())) {
	    openHudsConfigDialog(SelnolinWindow.getWindow(), SelnolinWindow.getWindow());
	} else if ("my_profiles".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getProfilesConfigDialog());
	    getProfilesConfigDialog().reloadData();
	} else if ("news".equals(e.getActionCommand())) {
	    try {
		// The URL is the server address followed by a localized path. Any failure, including a
		// malformed URI, is printed, and no browser is opened.
		String url = 
		    SelnolinApplication.getApplicationService().getServer();
		url += I18NManager.getMessage("guide.8.url");
		GuiUtils.browse(new URI(url));
	    } catch (Exception e2) {
		e2.printStackTrace();
	    }
	} else if ("import_options".equals(e.getActionCommand())) {
	    // Each opening discards the earlier dialog and builds a new one through the shared panel.
	    ImportOptionsDialog dialog = getMainPanel().getImportOptionsDialog(
		    GuiUtils.getWindowAncestor(this));
	    dialog.cancel();
	    dialog.setLocationRelativeTo(GuiUtils.getWindowAncestor(this));
	    dialog.setVisible(true);
	} else if ("other_options".equals(e.getActionCommand())) {
	    getOtherOptionsDialog().cancel();
	    SelnolinWindow.getWindow().addDialog(getOtherOptionsDialog());
	} else if ("hotkeys".equals(e.getActionCommand())) {
	    getHotkeysDialog().cancel();
	    SelnolinWindow.getWindow().addDialog(getHotkeysDialog());
	} else if ("exchange_rates".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getExchangeRateDialog());
	} else if ("chat".equals(e.getActionCommand())) {
	    // The chat window follows the check item's selected state.
	    SelnolinWindow.getWindow().getChatWindow().setVisible(chatCheckItem.isSelected());
	} else if ("statistics_colors".equals(e.getActionCommand())) {
	    openColorsDialog(SelnolinWindow.getWindow());
	} else if ("statistics_display".equals(e.getActionCommand())) {
	    openDisplayDialog(SelnolinWindow.getWindow());
	} else if ("display_legends".equals(e.getActionCommand())) {
	    LegendPanel.updatePanels(); 
	    repaint();
	} else if ("display_tooltips".equals(e.getActionCommand())) {
	    // refresh label => tooltip
	    repaint();
	} else if ("display_system".equals(e.getActionCommand())) {
	    updateSystemMonitor();
	} else if ("about".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getAboutScreen());
	} else if ("seats".equals(e.getActionCommand())) 	{ 
	    // do nothing
	} else if (e.getActionCommand().startsWith("preferred_seats")) 	{ 
	    openPreferredSeatDialog(SelnolinWindow.getWindow(), SelnolinWindow.getWindow(), RoomVariables.RoomType.MANUAL_IMPORT, -1);
	} else if ("importprogress".equals(e.getActionCommand())) {
	    getImportGlobalTab().getImportProgressDialog().setVisible(true);
	} else if ("faq".equals(e.getActionCommand())) {
	    try {
		GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().
			getServer()+I18NManager.getMessage("urls.faq")));
	    } catch (Exception exc) {
		exc.printStackTrace();
	    }
	} else if ("devtool".equals(e.getActionCommand())) {
	    openDevTool();
	} else if ("help".equals(e.getActionCommand())) {
	    try {
		GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().
			getServer()+I18NManager.getMessage("urls.support")));
	    } catch (Exception exc) {
		exc.printStackTrace();
	    }
	} else if ("close".equals(e.getActionCommand())) {
	    // do nothing
	} else if ("alttab".equals(e.getActionCommand())) {
	    SelnolinUtils.error("ALT TAB");
	} else if ("import_start".equals(e.getActionCommand())) {
	    SelnolinUtils.error("import_start");
	    // The repository count is reset before the import is started.
	    SelnolinApplication.getDataRepository().resetCount();
	    SelnolinApplication.getGameService().startOrStopImport(
		    false,
		    true);
	} else if ("manual_import_files".equals(e.getActionCommand())) {
	    importGlobalTab.getImportPanel().getGameImportProgressionPanel().manualImport(
		    JFileChooser.FILES_ONLY, SelnolinWindow.getWindow());
	} else if ("manual_import_folder".equals(e.getActionCommand())) {
	    importGlobalTab.getImportPanel().getGameImportProgressionPanel().manualImport(
		    JFileChooser.DIRECTORIES_ONLY, SelnolinWindow.getWindow());
	} else if ("import_synchro".equals(e.getActionCommand())) {
	    // Toggles synchronisation to the opposite of the current state.
	    changeSynchroStatus(!SelnolinApplication.getSyncService().isSynchronizing());
	} else if ("manual_import_processed".equals(e.getActionCommand())) {
	    SelnolinApplication.getGameService().reimportProcessed(true);
	} else if ("exit".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().exit(false);
	}    
    }

    /**
     * Wires the sync indicator. A click follows the same path as the "import_options" command and
     * then focuses the sync part of the new dialog.
     */
    private void createCloudIndicator() {
	final XSyncIndicator indicator = new XSyncIndicator();
	indicator.setOnClick(new Runnable() {
	    public void run() {
		actionPerformed(new ActionEvent(indicator, 0, "import_options"));
		// The dialog is created through the shared panel, so this instance's field may still be
		// null here.
		if (importOptionsDialog != null) {
		    importOptionsDialog.focusSync();
		}
	    }
	});
	final XSyncEngine engine = XSyncEngine.get();
	engine.addListener(new Runnable() {
	    public void run() {
		indicator.update(engine.getStatus(), engine.isEnabled());
	    }
	});
	// Initial update, so the indicator shows the engine state before any listener call.
	indicator.update(engine.getStatus(), engine.isEnabled());
	SelnolinApplication.getSyncService().getSyncPanel().setCloudIndicator(indicator);
    }

    public ImportOptionsDialog getImportOptionsDialog(Window parent) {
	// always recreated: the previous dialog is discarded
	if (importOptionsDialog != null) {
	    importOptionsDialog.setVisible(false);
	    importOptionsDialog.dispose();
	    importOptionsDialog = null;
	}
	importOptionsDialog = new ImportOptionsDialog(parent);
	return importOptionsDialog;
    }

    /**
     * The sub-module of the current navigation node is itself the component that gets exported.
     */
    private JComponent getExportableComponent() {
	JComponent comp = getGlobalTab(getCurrentGlobalNavigationNode().getTab()).
	    getModule(getCurrentGlobalNavigationNode().getModule()).
	    getSubModule(getCurrentGlobalNavigationNode().getSubModule());
	return comp;
    }

    public OtherOptionsDialog getOtherOptionsDialog() {
	if (otherOptionsDialog == null) {
	    otherOptionsDialog = new OtherOptionsDialog();
	}
	return otherOptionsDialog;
    }

    private HotkeysDialog hotkeysDialog = null;

    /**
     * Created once and reused. Callers reset it with cancel before each display.
     */
    public HotkeysDialog getHotkeysDialog() {
	if (hotkeysDialog == null) {
	    hotkeysDialog = new HotkeysDialog();
	}
	return hotkeysDialog;
    }

    public ExchangeRateDialog getExchangeRateDialog() {
	if (exchangeRateDialog == null) {
	    exchangeRateDialog = new ExchangeRateDialog();
	}
	return exchangeRateDialog;
    }

    /**
     * @return Returns the aboutScreen.
     */
    public AboutScreen getAboutScreen() {
	if (aboutScreen == null) {
	    aboutScreen = new AboutScreen();
	}
	return aboutScreen;
    }

    public void importProgressed(GameLoadingThread loadingThread) {
	int nbFiles = loadingThread.getNbFiles();
	int nbFilesManaged = loadingThread.getNbFilesManaged();
	int progression = 0;
	if (nbFiles > 0) {
	    // Integer percent, rounded down: 37 of 150 files gives 3700 / 150 = 24. With no files the
	    // bar stays at 0, so there is no division by zero.
	    progression = nbFilesManaged * 100 / nbFiles;
	}
	// The count counts as known once the thread says so or once any file is done. Until then the
	// bar stays at 0 and shows the number of files found so far.
	boolean counted = loadingThread.isCounted() || nbFilesManaged > 0;
	if (counted) {
	    importProgressBar.setValue(progression);
	    importProgressBar.setString(messageImportProgress+" "+progression+" %");
	} else {
	    importProgressBar.setValue(0);
	    importProgressBar.setString(FILES_COUNTING+" : " + nbFiles);
	}
    }

    /**
     * java.util.Timer with a named, non-daemon thread. Its tasks do not run on the Swing event
     * thread.
     */
    private Timer sleepTimer = new Timer(getClass().getName());
    private static final String FILES_COUNTING;

    /**
     * Builds a new dialog on every call. The previous one is hidden and disposed only if it is
     * still visible.
     */
    public void openPreferredSeatDialog(Window owner, Component component, RoomVariables.RoomType roomType, int nbSeats) {
	if ((preferredSeatsDialog != null) && preferredSeatsDialog.isVisible()) {
	    preferredSeatsDialog.setVisible(false);
	    preferredSeatsDialog.dispose();
	}
	preferredSeatsDialog = new PreferredSeatDialog(owner);
	    // When the room type is set, the dialog is preselected. The room becomes the filter node,
	    // nbSeats is stored as option 0 of sub-module 1, those options are copied to the
	    // navigation node, and the current filter node is set from it.
	    if (roomType.isSet()) {
		Room site = SelnolinApplication.getRoomService().getRoom(roomType);
		FilterNode node = new FilterNode(-site.getId(), 9, 3,
			site.getName(), "").setIcon(GuiUtils.getIcon(site));
		preferredSeatsDialog.getModule().setFilterNode(node, true);
		// reload with site and nb seats
		SubModule<TableContent> submodule = preferredSeatsDialog.getModule().getSubModule(1);
		submodule.setSelectedOption(0, nbSeats);
		preferredSeatsDialog.getModule().getGlobalNavigationNode().setOptions(
			submodule.getSelectedOptions());
		preferredSeatsDialog.getModule().setCurrentFilterNode(
			preferredSeatsDialog.getModule().getGlobalNavigationNode().getFilterNode());
	    }
	SelnolinWindow.getWindow().addDialog(preferredSeatsDialog, component);
	// bring the dialog to front shortly after it is added
	sleepTimer.schedule( new TimerTask() { 
	    public void run() {
		preferredSeatsDialog.toFront();
	    }
	}, 10);
    }

    /**
     * Requires setReplayer to have run first; otherwise getReplayer returns null and the reload
     * call throws.
     */
    public static void replay(ReplayerMonitor monitor) {
	getReplayer().reload(monitor);
    }

    public static Replayer getReplayer() {
	return replayer;
    }

    public static void setReplayer(Replayer replayer) {
	MainPanel.replayer = replayer;
    }

    public static MainPanel getMainPanel() {
	return mainPanel;
    }

    /**
     * Returns the same tab as getStatsGlobalTab.
     */
    public StatisticGlobalTab getPlayersGlobalModule() {
	return statsGlobalTab;
    }

    public GameGlobalTab getGameGlobalTab() {
        return gameGlobalTab;
    }

    public StatisticGlobalTab getStatsGlobalTab() {
        return statsGlobalTab;
    }

    public HandGlobalTab getHandsGlobalModule() {
        return handsGlobalTab;
    }

    public ImportGlobalTab getImportGlobalTab() {
        return importGlobalTab;
    }

}
