/*
 * Defines the separate, reusable window that hosts the shared import tab. The constructor sets the
 * title, size and close behaviour. init must run after the main panel exists, because it borrows
 * that panel's ImportGlobalTab. setVisible brings the window forward, restores it if minimized,
 * and positions it only on the first show.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

public class ImportFrame extends JFrame implements GlobalVariables {

    private ImportGlobalTab importGlobalTab;

    /**
     * Only the field changes; the tab already added by init stays in the window.
     */
    public void setImportGlobalTab(ImportGlobalTab importGlobalTab) {
        this.importGlobalTab = importGlobalTab;
    }

    public ImportFrame() {
        // The title text is the "tabs.5" message with its center tags removed and each <br>
        // replaced by a space.
        super(I18NManager.getMessage("tabs.5").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "));
        SelnolinWindow.getWindow().initIcon(this);
        // Closing the window only hides it, so the same instance and its tab can be shown again.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setLayout(new BorderLayout(0, 0));

        setSize(new Dimension(965, 550));
        setMinimumSize(getSize());
        setResizable(true);
    }

    public void init() {
        
        importGlobalTab = MainPanel.getMainPanel().getImportGlobalTab();
        // In Swing, adding the tab here takes it out of any container that held it before.
        add(importGlobalTab, BorderLayout.CENTER);
       
    }

    public ImportGlobalTab getImportGlobalTab() {
        return importGlobalTab;
    }


    boolean firstShow = true;
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (isVisible()) {
            this.toFront();
            if (getState() == ICONIFIED) {
                setState(NORMAL);
            }
            // The first show is centered on the main window when that window is visible and not
            // minimized, otherwise on the screen; later shows keep the position the user left.
            if (firstShow) {
                if (SelnolinWindow.getWindow().isVisible() && SelnolinWindow.getWindow().getState() != ICONIFIED) {
                    setLocationRelativeTo(SelnolinWindow.getWindow());
                } else {
                    setLocationRelativeTo(null);
                }
            }
            firstShow = false;
        }
    }
    

    
}
