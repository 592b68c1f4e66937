/*
 * Defines the global tab that holds the import configuration module and the import errors module.
 * The configuration module is an anonymous subclass: startImport shows the progress dialog and the
 * main window's progress bar, and stopImport shows the dialog again with a tray notification. The
 * getters fetch the modules by number and cast them, and the progress dialog is taken from the
 * kept importPanel reference.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.x3.gui.notification.NotificationService;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.TrayIcon;

public class ImportGlobalTab extends GlobalTab {
    
    ImportConfigModule importPanel;

    public ImportGlobalTab() {
        super(5);
    }
    
    @Override
    public boolean isSynchronizable() {
        return false;
    }

    @Override
    public void initModules() {
        importPanel = new ImportConfigModule() {

            @Override
            public void startImport() {
                super.startImport();
                // The dialog is not shown while the main window is minimized, but the window's
                // progress bar is always made visible.
                if (!SelnolinWindow.getWindow().isIconified()) {
                    getImportProgressDialog().setVisible(true);
                }
                SelnolinWindow.getWindow().getImportProgressBar().setVisible(true);
            }

            @Override
            public void stopImport() {
                super.stopImport();
                // When the application is exiting, nothing is shown; otherwise a separate named
                // thread handles showing the dialog and sending the notification.
                if (!SelnolinWindow.getWindow().isExiting()) {
                    Thread t = new Thread("Stop Import") {
                        
                        @Override
                        public void run() {
                            // The minimized check is made again when the thread runs, so both the
                            // dialog and the notification are skipped if the window was minimized
                            // in the meantime.
                            if (!SelnolinWindow.getWindow().isIconified()) {
                                getImportProgressDialog().setVisible(true);
                                NotificationService.getService().notify(TrayIcon.MessageType.INFO, I18NManager.getMessage("imports.end_message.title"), I18NManager.getMessage("imports.end_message"));
                            }
                            
                        }
                    };
                    t.start();
                }
            }

            @Override
              protected boolean hasActionsPanel() {
                  return true;
              }

            @Override
              protected boolean hasCreateMenu() {
                  return false;
              }
            };
        addModule(importPanel, null);
        addModule(new ImportErrorsModule(), null);
    }
    
    public ImportConfigModule getImportPanel() {
        // If the module stored under 1 is of another type, the cast throws ClassCastException; the
        // same holds for 3 in getImportErrorsModule.
        return (ImportConfigModule)getModule(1);
    }
    
    public ImportErrorsModule getImportErrorsModule() {
        return (ImportErrorsModule)getModule(3);
    }
    
    public ImportProgressDialog getImportProgressDialog() {
        // The progress dialog is taken from the field set in initModules, not looked up by module
        // number.
        return importPanel.getImportProgressDialog();
    }

}
