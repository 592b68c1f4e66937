/*
 * Sets up a navigation module that lists import configurations and filters them by status: all,
 * completed, incomplete, not configured or deactivated. The constructor resets this module's
 * stored filter setting to 0 and adds a refresh button that reloads the data. initSubModules
 * builds a progress panel that also forwards each update to the main window, plus the list panel
 * that startImport and stopImport delegate to. The progress dialog is created lazily, under a
 * lock.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.parameter.common.ParameterVariables;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ImportConfigModule extends Module
    implements GlobalVariables {
    private ImportProgressDialog importProgressDialog;
    ImportConfigListPanel importConfigListPanel;;
    private GameImportProgressionPanel gameImportProgressionPanel;

    public ImportConfigModule() {
        super(5, 1);
        // The key is built from getTab() and getModuleInt(), so each construction resets only this
        // module's filter setting to 0.
        SelnolinApplication.getParametersService().updateProperty("globaltab." + getTab() + "." + getModuleInt() + ".filter",
            0);
        JHandButton refreshButton = new JHandButton(refreshIcon);
        refreshButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Swing calls action listeners on the event dispatch thread, so reloadData runs
                // there.
                reloadData();
            }
        });
        getNavigationPanel().add(GuiUtils.createCenteredPanel(refreshButton), BorderLayout.EAST);

    }

    @Override
    protected boolean hasActionsPanel() {
        return true;
    }

    @Override
    protected void initSubModules() {
        // The anonymous subclass keeps the base handling by calling super, then sends the same
        // loading thread to the main window's panel, so both views show the same progress.
        gameImportProgressionPanel = new GameImportProgressionPanel(true) {

            @Override
            public void importProgressed(GameLoadingThread loadingThread) {
                super.importProgressed(loadingThread);
                SelnolinWindow.getWindow().getMainPanel().importProgressed(loadingThread);
            }

        };
        // startImport and stopImport delegate to this field, so calling them before initSubModules
        // has run would hit a null reference.
        importConfigListPanel = new ImportConfigListPanel(this);
        addSubModule(importConfigListPanel, null);
    }

    public void startImport() {
        importConfigListPanel.startImport();

    }

    public void stopImport() {
        importConfigListPanel.stopImport();
    }

    public GameImportProgressionPanel getGameImportProgressionPanel() {
        return gameImportProgressionPanel;
    }

    @Override
    protected boolean isShowOptions() {
        return true;
    }
    
    @Override
	protected void loadOptionsDropDown() {
	optionsDropDown.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	  }
	});
    }
    
    

    @Override
    protected void initHardCodedNodes() {
        // Each node is keyed by its id, so a stored filter id can be mapped back to its node.
        // getNodeAll() returns the import "all" node only if initCategories has already run.
        hardCodedNodes.put(getNodeAll().getId(), getNodeAll());
        hardCodedNodes.put(ParameterVariables.nodeImportCompleted.getId(), ParameterVariables.nodeImportCompleted);
        hardCodedNodes.put(ParameterVariables.nodeImportIncomplete.getId(), ParameterVariables.nodeImportIncomplete);
        hardCodedNodes.put(ParameterVariables.nodeImportNotConfigured.getId(), ParameterVariables.nodeImportNotConfigured);
        hardCodedNodes.put(ParameterVariables.nodeImportDeactivated.getId(), ParameterVariables.nodeImportDeactivated);
    }

    @Override
    protected void initCategories() {
        setNodeAll(ParameterVariables.nodeImportAll);
    }

    @Override
    protected void loadNavigation() {
        FilterNode nodeAll = getNodeAll();
        // Clearing first means repeated calls rebuild the five menu entries instead of adding
        // duplicates.
        labels.clear();
        createNavigationMenuItem(nodeAll.getName(), null, nodeAll);
        createNavigationMenuItem(ParameterVariables.nodeImportCompleted.getName(), GENERAL_OK_ICON, ParameterVariables.nodeImportCompleted);
        createNavigationMenuItem(ParameterVariables.nodeImportIncomplete.getName(), GENERAL_WARNING_ICON, ParameterVariables.nodeImportIncomplete);
        createNavigationMenuItem(ParameterVariables.nodeImportNotConfigured.getName(), GENERAL_NOK_ICON, ParameterVariables.nodeImportNotConfigured);
        createNavigationMenuItem(ParameterVariables.nodeImportDeactivated.getName(), GENERAL_DISABLED_ICON, ParameterVariables.nodeImportDeactivated);
    }

    private Object lock = new Object();

    /**
     * Concurrent callers synchronize on the same lock, so only the first call creates the dialog
     * and every later call gets that same instance.
     */
    public ImportProgressDialog getImportProgressDialog() {
        synchronized (lock) {
            if (importProgressDialog == null) {
                importProgressDialog = new ImportProgressDialog(this);
            }
            return importProgressDialog;
        }
    }

}
