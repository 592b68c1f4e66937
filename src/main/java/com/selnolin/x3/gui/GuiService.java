/*
 * Gives the server and import code methods that update the Swing interface: refreshing the main
 * panel and config dialogs, feeding import progress to visible progress panels, and reacting to
 * helper changes and deletions. Helper handling splits on the helper's tab: one branch reloads
 * matching active HUDs and HUD dialogs, the other reloads profile dialogs and, when the helper is
 * the default profile, the main data. Much dialog work is queued with SwingUtilities.invokeLater,
 * and most steps catch their own exceptions. Many remaining methods return fixed values: null,
 * false, 0, an empty string, their input or a new bridge.
 */
package com.selnolin.x3.gui;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.GuiVariables;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XDateComboBox;
import com.selnolin.gui.component.common.XFormattedTextField;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XSearchField;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.hud.edition.HelperFiltersDialog;
import com.selnolin.gui.hud.preferredseat.NbSeatsChoosingDialog;
import com.selnolin.gui.imports.GameImportProgressionPanel;
import com.selnolin.gui.launch.HudOutOfLimitInfo;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.poktools.PoktoolsBridge;
import com.selnolin.x3.server.cloud.common.ReplayBridge;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.NumberFormatter;

public class GuiService implements GuiVariables, FilterVariables
{
    /**
     * Shared by every instance and set once when the class loads.
     */
    private static float scaleRatio = 0;

    static
    {
        // Screen dots per inch divided by 96, so a 144-dpi screen gives 1.5 and a 96-dpi screen
        // gives 1.0.
        int actual = Toolkit.getDefaultToolkit().getScreenResolution();
        scaleRatio = actual / 96f;
    }

    public GuiService()
    {
        SelnolinUtils.info("scale ratio:" + getScaleRatio() + "%");
    }

    public float getScaleRatio()
    {
        return scaleRatio;
    }

    public void reloadData()
    {
        try
        {
            // Any exception from the reload is caught and dropped, so callers never see a failure
            // here.
            MainPanel.getMainPanel().reloadData();
        }
        catch (Exception e)
        {
        }
    }

    public void confirmNbSeats(PokerGame game)
    {
        NbSeatsChoosingDialog.confirmNbSeats(game);
    }

    public void updateCategory(int category, SimplePokerGame game)
    {
        // Walks the main panel from a fixed global tab, through the module for the game's session
        // type, down to sub-module 1's paging table.
        PagingTable<SimplePokerGame> table = MainPanel.getMainPanel().getGlobalTab(2).getModule(game.getSessionType()).getSubModule(1).getDataTable();

        TotalList<SimplePokerGame> games = table.getData();

        // The category is set on the entry found in the table's list, not on the argument; an
        // index of -1 leaves the data unchanged and skips the repaint.
        int index = games.indexOf(game);

        if (index != -1)
        {
            games.get(index).setCategory(category);
            table.repaint();
        }
    }

    public void hudIsdOutOfLimit()
    {
        // A new dialog is built on each call and centred on the main window.
        HudOutOfLimitInfo hudInfo = new HudOutOfLimitInfo();
        hudInfo.setLocationRelativeTo(SelnolinWindow.getWindow());
        hudInfo.setVisible(true);
    }

    public void updateProgressionPanels(GameLoadingThread loadingThread)
    {
        try
        {
            // Hidden panels are skipped; an exception in one panel is logged and the loop goes on,
            // while one raised outside the loop, such as from getInstances, is dropped silently.
            for (GameImportProgressionPanel panel : GameImportProgressionPanel.getInstances())
            {
                try
                {
                    if (panel.isVisible())
                    {
                        panel.updateImportProgression(loadingThread);
                    }
                }
                catch (Exception e)
                {
                    SelnolinUtils.error(e.getMessage(), e);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public void updateImportProgressionTimes(GameLoadingThread loadingThread)
    {
        // Same per-panel handling as updateProgressionPanels, but with no outer catch, so an
        // exception raised while getting or walking the instances reaches the caller.
        for (GameImportProgressionPanel panel : GameImportProgressionPanel.getInstances())
        {
            try
            {
                if (panel.isVisible())
                {
                    panel.updateImportProgressionTimes(loadingThread);
                }
            }
            catch (Exception e)
            {
                SelnolinUtils.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Resets the times of visible panels only, with the same two-level exception handling as
     * updateProgressionPanels.
     */
    public void resetProgressionPanels()
    {
        try
        {
            for (GameImportProgressionPanel panel : GameImportProgressionPanel.getInstances())
            {
                try
                {
                    if (panel.isVisible())
                    {
                        panel.resetTimes();
                    }
                }
                catch (Exception e)
                {
                    SelnolinUtils.error(e.getMessage(), e);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public void reloadHudsConfigDialog()
    {
        // Does nothing when no HUD config dialog has been opened or the last one is hidden.
        if (MainPanel.getMainPanel().getLastHudsConfigDialog() != null && MainPanel.getMainPanel().getLastHudsConfigDialog().isVisible())
        {
            MainPanel.getMainPanel().getLastHudsConfigDialog().reloadData();
        }
    }

    public void reloadFilterDialogsDescription(int helperId)
    {
        HelperFiltersDialog dialog = MainPanel.getMainPanel().getLastManageHudHelpersConfigDialog();
        // Refreshes only when the last helper filter dialog is showing and its current node's
        // profile_id filter equals helperId.
        if (dialog != null && dialog.isVisible() && dialog.getCurrentNode().getFilterInt("profile_id") == helperId)
        {
            dialog.getProfileFilter().updateDescription();
        }
    }

    public void defaultProfileIdChanged(int id, int newId, int defaultProfileId)
    {
        try
        {
            HelperFiltersDialog dialog = MainPanel.getMainPanel().getLastManageHudHelpersConfigDialog();

            // Matches when the dialog's current profile_id is either the old id or newId; the node
            // filter, the profile filter's id and its change notification are then set to
            // defaultProfileId in that order, and any exception is dropped.
            if ((dialog != null && dialog.isVisible() && dialog.getCurrentNode().getFilterInt("profile_id") == id) || (dialog.isVisible() && dialog.getCurrentNode().getFilterInt("profile_id") == newId))
            {
                dialog.getCurrentNode().setFilter("profile_id", defaultProfileId);
                dialog.getProfileFilter().setProfileId(defaultProfileId);
                dialog.getProfileFilter().valueChanged();
            }
        }
        catch (Exception e)
        {
        }
    }

    public void reloadProfilesConfigDialog()
    {
        // Reloads the profiles config dialog whether or not it is visible.
        MainPanel.getMainPanel().getProfilesConfigDialog().reloadData();

    }

    public void retrieveFilePaths()
    {
        // Clears the skip flag and shows the skip button before any progress arrives, so the
        // updated method below starts from a fresh skip state.
        SelnolinWindow.getWindow().splash.setSkip(false);
        SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
        SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_file_paths"));
        SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.file_paths"));
        SelnolinWindow.getWindow().splash.setProgression(0);
        // Anonymous progress panel that routes both update callbacks to updated, turning import
        // progress into splash text; it is kept in no variable and removes itself with
        // removeInstance once finished or skipped.
        new GameImportProgressionPanel(false)
        {
            public void updateImportProgressionTimes(GameLoadingThread loadingThread)
            {
                updated(loadingThread);
            }

            public void updateImportProgression(GameLoadingThread loadingThread)
            {
                updated(loadingThread);
            }

            public void updated(GameLoadingThread loadingThread)
            {
                int nbFiles = loadingThread.getNbFiles();
                int nbFilesManaged = loadingThread.getNbFilesManaged();

                int progression = 0;

                if (nbFiles > 0)
                {
                    // Integer percent of files handled; for example 37 of 120 files gives 3700 /
                    // 120 = 30. With nbFiles 0 the division is skipped and progress stays 0.
                    progression = nbFilesManaged * 100 / nbFiles;
                }

                // Counting is treated as over once the thread reports it or any file has already
                // been handled.
                boolean counted = loadingThread.isCounted() || nbFilesManaged > 0;

                // Three stages while not skipped: counting shows an indeterminate bar with the
                // file count so far, importing shows the percent and counts, and finishing removes
                // the panel and stops the import.
                if (!SelnolinWindow.getWindow().splash.isSkip())
                {
                    if (!counted)
                    {
                        SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
                        SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.reimport.counting") + " : " + nbFiles);
                    }
                    else if (!loadingThread.isFinished())
                    {
                        SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
                        SelnolinWindow.getWindow().splash.setProgression(progression);
                        SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.reimport.importing") + " : " + progression + "% (" + nbFilesManaged + "/" + nbFiles + ")");
                    }
                    else if (loadingThread.isFinished())
                    {
                        removeInstance();
                        SelnolinWindow.getWindow().splash.setTaskProgressText("");
                        SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
                        SelnolinWindow.getWindow().splash.setSkip(false);
                        // Stores the sessions files update key as true through the parameters
                        // service before stopping the import.
                        SelnolinApplication.getParametersService().addUpdate("sessions_files_v2.0.2", true);
                        SelnolinApplication.getGameService().stopImport();
                    }
                }
                else
                {
                    // Pressing skip ends the same way as finishing, whatever the progress: the
                    // panel is removed, splash text and button are cleared, the update key is
                    // stored and the import is stopped.
                    removeInstance();
                    SelnolinWindow.getWindow().splash.setTaskProgressText("");
                    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
                    SelnolinWindow.getWindow().splash.setSkip(false);
                    SelnolinApplication.getParametersService().addUpdate("sessions_files_v2.0.2", true);
                    SelnolinApplication.getGameService().stopImport();
                }
            }
        };

        // Started only after the panel exists, so the panel is in place for the first progress
        // calls.
        SelnolinApplication.getGameService().reimportProcessed(false);
    }

    public void helperDeleted(Helper helper)
    {
        int helperTab = helper.getTab();
        int helperId = helper.getId();
        // Tab 6 takes the HUD branch; any other tab is handled as a profile helper.
        if (helperTab == 6)
        {
            for (HUD hud : HUD.getActiveHUDs())
            {
                boolean changed = false;
                // A HUD is affected when its data configuration's helper has the deleted id; it
                // then reloads its default HUDs and is flagged to reload its players with that
                // configuration.
                if (hud.getDataConfiguration().getHelper().getId() == helperId)
                {
                    changed = true;
                }

                if (hud.getDataConfiguration().getHelper().getId() == helperId)
                {
                    changed = true;
                }

                if (changed)
                {
                    hud.reloadDefaultHuds("deleteHelper");
                    hud.setToReloadPlayersWithConfig(hud.getDataConfiguration());
                }
            }
            // Both dialog updates are queued on the event dispatch thread, after the HUD loop has
            // already run on the calling thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        SelnolinApplication.getGuiService().reloadHudsConfigDialog();
                    }
                    catch (Exception e)
                    {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                    SelnolinUtils.error("reloaded profiles config dialog");
                }
            });

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Hides the detailed HUD dialog only when it is showing the deleted
                        // helper; exceptions are dropped.
                        if (SelnolinWindow.getWindow().getLastDetailedHudDialog() != null && SelnolinWindow.getWindow().getLastDetailedHudDialog().isVisible() && SelnolinWindow.getWindow().getLastDetailedHudDialog().getHelper().getId() == helperId)
                        {
                            SelnolinWindow.getWindow().getLastDetailedHudDialog().setVisible(false);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

        }
        else
        {
            // Read now, before the queued tasks run, so the check uses the default profile id as
            // it was when the helper was deleted.
            boolean defaultChanged = SelnolinApplication.getHUDService().getDefaultProfileId() == helperId;

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        SelnolinApplication.getGuiService().reloadProfilesConfigDialog();
                    }
                    catch (Exception e)
                    {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }
            });

            // The main data is reloaded only when the globaltab parameter is 4 and the deleted
            // helper was the default profile.
            if (SelnolinApplication.getParametersService().getPropertyInt("globaltab") == 4 && defaultChanged)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        SelnolinApplication.getGuiService().reloadData();
                    }
                });
            }
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Hides the profile HUD dialog only if it is visible and showing the
                        // deleted helper.
                        if (SelnolinWindow.getWindow().getLastProfileHudDialog() != null && SelnolinWindow.getWindow().getLastProfileHudDialog().isVisible() && SelnolinWindow.getWindow().getLastProfileHudDialog().getHelper().getId() == helperId)
                        {
                            SelnolinWindow.getWindow().getLastProfileHudDialog().setVisible(false);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        }
    }

    public void helperUpdated(Helper helper)
    {
        // Same split as helperDeleted: tab 6 means a HUD helper.
        boolean isHud = helper.getTab() == 6;

        try
        {
            // Runs on the calling thread; one try wraps the whole loop, so an exception in one HUD
            // is logged and the remaining HUDs are skipped.
            if (isHud)
            {
                for (HUD hud : HUD.getActiveHUDs())
                {
                    boolean changed = false;
                    if (hud.getDataConfiguration().getHelper().getId() == helper.getId())
                    {
                        hud.reloadDefaultHuds("updateHelper");
                        changed = true;
                    }

                    if (hud.getDataConfiguration().getHelper().getId() == helper.getId())
                    {
                        hud.reloadDefaultHuds("updateHelper");
                        changed = true;
                    }

                    if (changed)
                    {
                        // Matching HUDs reload their default HUDs first, then their players and
                        // menu labels.
                        hud.reloadPlayersAndMenuLabels();
                    }
                }
            }
        }
        catch (Exception e)
        {
            SelnolinUtils.info("updateHelper exception");
            SelnolinUtils.error(e.getMessage(), e);
        }

        if (isHud)
        {
            try
            {
                // Both calls share one try, so if the dialog reload throws, updateHUDsContents is
                // skipped and the error is dropped.
                reloadHudsConfigDialog();
                SelnolinApplication.getHudDisplayService().updateHUDsContents(helper);
            }
            catch (Exception e)
            {
            }

            try
            {
                // Reloads the visible detailed HUD dialog in place when it shows this helper,
                // keeping its current game and passing 0, 0 for the other arguments.
                if (SelnolinWindow.getWindow().getLastDetailedHudDialog() != null && SelnolinWindow.getWindow().getLastDetailedHudDialog().isVisible() && SelnolinWindow.getWindow().getLastDetailedHudDialog().getHelper().getId() == helper.getId())
                {
                    SelnolinWindow.getWindow().getLastDetailedHudDialog().reloadData(helper, 0, 0, SelnolinWindow.getWindow().getLastDetailedHudDialog().getGame());
                }
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            // As in helperDeleted, main data is reloaded only on globaltab 4 when this helper is
            // the default profile.
            if (SelnolinApplication.getParametersService().getPropertyInt("globaltab") == 4 && SelnolinApplication.getHUDService().getDefaultProfileId() == helper.getId())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        SelnolinApplication.getGuiService().reloadData();
                    }
                });
            }
            // The visibility and helper check runs now; only the reload itself is queued on the
            // event dispatch thread.
            if (SelnolinWindow.getWindow().getLastProfileHudDialog() != null && SelnolinWindow.getWindow().getLastProfileHudDialog().isVisible() && SelnolinWindow.getWindow().getLastProfileHudDialog().getHelper().getId() == helper.getId())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        SelnolinWindow.getWindow().getLastProfileHudDialog().reloadData(helper, 0, 0, SelnolinWindow.getWindow().getLastProfileHudDialog().getGame());
                    }
                });
            }
            // Runs directly on the calling thread, unlike the queued reloads above.
            SelnolinApplication.getGuiService().reloadFilterDialogsDescription(helper.getId());
        }
    }

    public boolean isPopupTrigger(MouseEvent e)
    {
        // Always false, whatever the event.
        return false;
    }

    public void registerLicenses()
    {

    }

    public int getWindowToolbarLabelIndex()
    {
        return 0;
    }

    public int getRAM()
    {
        return 0;
    }

    public void setRAM(int ram)
    {
    }

    public void checkUpdater()
    {
    }

    public void menuActioned()
    {
    }

    public void hudMenuMoved(IMonitoredWindow<? extends INativeWindow> window)
    {
    }

    public String getWinamaxConfigFilePath()
    {
        // Always an empty string.
        return "";
    }

    public boolean checkSecurity()
    {
        // Always reports true.
        return true;
    }

    public void checkAntivirusExclusion()
    {
    }

    public String loadDateInMillisPartygaming(String line)
    {
        // Returns the line unchanged.
        return line;
    }

    public void dialogAdded()
    {
    }

    public boolean isTitlePane(JComponent comp)
    {
        return false;
    }

    public JComponent createSystemMonitor()
    {
        // Returns null, as do the create and getBundle methods below, so callers must handle a
        // null component or bundle.
        return null;
    }

    public void stopSystemMonitor(JComponent monitor)
    {
    }

    public void showDetailsDialog(Window window, String title, String description, Exception exc)
    {
    }

    public XTabbedPane createTabbedPane()
    {
        return null;
    }

    public XSearchField createSearchField(int columns)
    {
        return null;
    }

    public XDateComboBox createDateComboBox()
    {
        return null;
    }

    public JComponent createButtonBar()
    {
        return null;
    }

    public XFormattedTextField createFormattedTextField(NumberFormatter formatter)
    {
        return null;
    }

    public XHandDropDownButton createHandDropDownButton()
    {
        return null;
    }

    public XHandDropDownButton createHandDropDownButton(ImageIcon icon)
    {
        return null;
    }

    public XHandDropDownButton createHandDropDownButton(String text, ImageIcon icon)
    {
        return null;
    }

    public XHandDropDownButton createHandDropDownButton(String text)
    {
        return null;
    }

    public ResourceBundle getBundle(File file)
    {
        return null;
    }

    public ResourceBundle getBundle(String baseName, Locale locale)
    {
        return null;
    }

    public ReplayBridge getReplayBridge()
    {
        // A new bridge is built on every call; nothing is cached.
        return new ReplayBridge();
    }

    public PoktoolsBridge getPoktoolsBridge()
    {
        return new PoktoolsBridge();
    }

    public void checkLetsEncrypt()
    {
    }

}
