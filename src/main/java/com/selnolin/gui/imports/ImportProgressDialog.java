/*
 * Defines the non-modal progress window shown during an import, owned by the main window. The
 * center holds the configuration module's progression panel. The bottom toolbar holds a view-logs
 * button plus that panel's start and close buttons, and the close button hides this dialog. The
 * view-logs button opens the import frame, then on a background thread sets the errors module's
 * start time and origin filters and moves navigation to the "all" import types node. While the
 * main window is minimized, requests to show the dialog are ignored.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.parameter.common.ParameterVariables;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class ImportProgressDialog extends XDialog implements GlobalVariables {

    private final JHandButton openAllFiles = new JHandButton(I18NManager.getMessage("wizard.import.view_logs") + "...");

    public ImportProgressDialog(final ImportConfigModule importConfigModule) {
        super(SelnolinWindow.getWindow());

        // Non-modal, so the main window stays usable while an import runs.
        setModal(false);
        setTitle(I18NManager.getMessage("imports.progress_frame.title"));
        setSize(450, 450);
        setResizable(false);

        add(importConfigModule.getGameImportProgressionPanel(), BorderLayout.CENTER);

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolbar.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        // The shared close button only hides the dialog, so the next import can show it again.
        importConfigModule.getGameImportProgressionPanel().getCloseFrameButton().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ImportProgressDialog.this.setVisible(false);
            }
        });
        openAllFiles.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                MainPanel.getMainPanel().getImportFrame().setVisible(true);

                // Navigation and filter setup run off the event thread, after the frame has been
                // made visible.
                new Thread(this.getClass().getName()) {

                    @Override
                    public void run() {
                        // A copy of module 3's node from global tab 5 is made, so setting its
                        // filter node leaves the original unchanged.
                        GlobalNavigationNode node = new GlobalNavigationNode(
                                MainPanel.getMainPanel().getGlobalTab(5).getModule(3).getGlobalNavigationNode());
                        node.setFilterNode(ParameterVariables.nodeImportTypeAll);

                        // The start time filter takes the loading thread's start date, which
                        // narrows the logs to those from the current loading run.
                        MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule().getStartTimeFilter().setDate(SelnolinApplication.getGameService().getLoadingThread().getStartDate());
                        // Origin value 1 is assigned before the node switch that follows.
                        MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule().getOriginFilter().setValue(1);
                        MainPanel.getMainPanel().setCurrentGlobalNavigationNode(node, true, false);
                    }
                }.start();
            }
        });
        toolbar.add(openAllFiles);
        // In Swing a component can belong to only one container, so adding these two buttons moves
        // them out of the progression panel and into this toolbar.
        toolbar.add(importConfigModule.getGameImportProgressionPanel().getStartImportButton2());
        toolbar.add(importConfigModule.getGameImportProgressionPanel().getCloseFrameButton());
        add(toolbar, BorderLayout.SOUTH);

        // A blank label serves as top spacing.
        add(new JLabel(" "), BorderLayout.NORTH);

    }

    @Override
    public void setVisible(boolean visible) {
        // Each show is centered again on the main window, but only when that window is not
        // minimized; hiding always goes through.
        if (visible) {
            if (!SelnolinWindow.getWindow().isIconified()) {
                super.setVisible(visible);
                setLocationRelativeTo(SelnolinWindow.getWindow());
            }
        } else {
            super.setVisible(visible);
        }
    }
}
