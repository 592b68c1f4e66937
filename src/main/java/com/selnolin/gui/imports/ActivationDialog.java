/*
 * Shows a modal, fixed-size message dialog while a background thread switches a room on or off and
 * then starts or stops monitoring that room's hand history folders. Both constructors build the
 * same label and end by calling activateSite, which registers a windowOpened listener and starts
 * the worker thread. When the worker finishes, it sets the volatile done flag and then hides and
 * disposes the dialog on the event thread. Whichever of windowOpened or that queued task runs
 * second closes the dialog, so it never stays open after the work has finished.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.component.common.XDialog;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ActivationDialog extends XDialog implements GlobalVariables {
    public ActivationDialog(final JFrame dialog, final Room site, final boolean activated) {
        super(dialog);
        setTitle(I18NManager.getMessage("imports.activation_frame.title"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(600, 150);
        setResizable(false);
        setModal(true);
        // This later call replaces DISPOSE_ON_CLOSE, so the title-bar close button does nothing
        // and only the worker thread can close the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
        // The message key ends in the boolean, giving "...message.true" or "...message.false", and
        // "[SITE]" in the text is replaced by the room's name.
        add(new JLabel(I18NManager.getMessage("imports.activation_frame.message." + activated).replace("[SITE]", site.getName()), JLabel.CENTER), BorderLayout.CENTER);
        
        // Started from the constructor, so the work begins before the caller shows the modal
        // dialog. If it ends first, the dialog hides as soon as it opens.
        activateSite(site, activated);
    }
    
    /**
     * Performs the same setup as the JFrame constructor, for a dialog owned by another dialog.
     */
    public ActivationDialog(final JDialog dialog, final Room site, final boolean activated) {
        super(dialog);
        setTitle(I18NManager.getMessage("imports.activation_frame.title"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(600, 150);
        setResizable(false);
        setModal(true);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
        add(new JLabel(I18NManager.getMessage("imports.activation_frame.message." + activated).replace("[SITE]", site.getName()), JLabel.CENTER), BorderLayout.CENTER);
        
        activateSite(site, activated);
    }

    /**
     * The worker thread writes this flag and windowOpened reads it on the event thread; volatile
     * makes the write visible across the two threads.
     */
    private volatile boolean done = false;

    private void activateSite(final Room site, final boolean activated) {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // If the worker finished before the window opened, its queued task saw isShowing
                // false and skipped the close, so the dialog is closed here instead.
                if (done) {
                    ActivationDialog.this.setVisible(false);
                    ActivationDialog.this.dispose();
                }
            }
        });
        final Thread t = new Thread("ACTIVATING SITE") {
            @Override
            public void run() {
                final RoomVariables.RoomType roomType = site.getRoomType();
                SelnolinApplication.getRoomService().activateRoom(roomType, activated);
                // The room is fetched again after activateRoom so that the folder list reflects
                // the updated room.
                final Room updatedSite = SelnolinApplication.getRoomService().getRoom(roomType);
                
                if(activated) {
                    for(final File folder : updatedSite.getHandHistoryFolders()) {
                        // Each folder has its own try, so one failing folder is logged and the
                        // remaining folders are still processed.
                        try {
                            SelnolinApplication.getHUDStoreService().addHandHistoryFolder(folder, updatedSite);
                        } catch(final Exception e) {
                            SelnolinUtils.error(e.getMessage(), e);
                        }
                    }
                } else {
                    SelnolinUtils.error("desactivating folders");
                    
                    for(final File folder : updatedSite.getHandHistoryFolders()) {
                        try {
                            SelnolinApplication.getHUDStoreService().stopHandHystoryFolderMonitor(
                            		folder.getAbsolutePath(), 
                            		updatedSite.getRoomType());

                        } catch(final Exception e) {
                            SelnolinUtils.error(e.getMessage(), e);
                        }
                    }
                }
                
                SelnolinUtils.error("setting invisible");
                // Hiding the modal dialog lets the caller's blocked setVisible call return. It is
                // done on the event thread, as windowOpened hides a dialog not shown yet.
                done = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // If the dialog is not showing yet, this branch is skipped and
                        // windowOpened closes the dialog once done is true.
                        if (ActivationDialog.this.isShowing()) {
                            ActivationDialog.this.setVisible(false);
                            ActivationDialog.this.dispose();
                        }
                        SelnolinUtils.error("set invisible");
                    }
                });
            }
        };
        
        t.start();
    }
}
