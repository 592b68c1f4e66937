/*
 * Moves the folder of processed files, whose path is read from the "import_moveprocessed_folder"
 * parameter, into the folder given to the constructor, behind a modal progress dialog. Opening the
 * dialog starts a worker thread. It first asks the cloud sync engine to pause, and the user may
 * cancel while it waits. It then counts the source files, moves them through a ProcessedStore
 * rooted at the destination, records the new path and makes a second pass for leftovers. Resume is
 * requested on the sync engine whatever happened, and the worker hides the dialog when it ends,
 * which releases the caller blocked in the modal show.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.xsync.XSyncEngine;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class MovingProcessedDialog extends XDialog implements GlobalVariables {

    /**
     * The maximum starts at 100 and is replaced during counting by the number of files found.
     * During moving, the value tracks the files handled.
     */
    private final JProgressBar progressBar = new JProgressBar();
    private final JLabel progressLabel = new JLabel("", JLabel.LEFT);

    private final String folderPath;
    /**
     * Shared counter: counting raises it to the total of files found, then moveNow resets it to 0
     * and doMoveFolder reuses it for files handled, moved or not.
     */
    private int nbFiles = 0;
    /**
     * Created in moveNow on the destination folder before any move; doMoveFolder relies on it
     * being set.
     */
    private ProcessedStore store;
    private final List<File> left = new ArrayList<File>();

    // The user may cancel while the cloud sync runs: bounded wait on the engine
    private static final long SYNC_WAIT_SAID = 2 * 60 * 1000;
    private final JPanel cancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Written by the cancel button on the event thread and read by the worker thread, hence
     * volatile; it is only checked while waiting for the sync.
     */
    private volatile boolean cancelled;

    /**
     * Builds the fixed-size modal dialog; the close box does nothing, so only the worker thread
     * hides it.
     */
    public MovingProcessedDialog(String folderPath) {
	super(SelnolinWindow.getWindow());

	setTitle(I18NManager.getMessage("imports.moving_frame.title"));
	setModal(true);
	setSize(600, 150);
	setResizable(false);
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	this.folderPath = folderPath;

	final JPanel centerPanel = new JPanel(new BorderLayout(20, 0));
	centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
	final JPanel progressPanel = new JPanel(new GridLayout(2, 1, 0, 20));

	progressBar.setMinimum(0);
	progressBar.setMaximum(100);
	progressBar.setValue(0);
	progressBar.setPreferredSize(new Dimension(475, 25));
	progressBar.setStringPainted(true);
	progressBar.putClientProperty("Synthetica.background", new Color(255, 64, 0));
	progressBar.putClientProperty("Synthetica.background.alpha", 1.0F);

	progressPanel.add(GuiUtils.createCenteredPanel(progressBar));
	progressLabel.setVerticalAlignment(SwingConstants.TOP);
	progressPanel.add(progressLabel);

	centerPanel.add(progressPanel, BorderLayout.CENTER);

	add(centerPanel, BorderLayout.CENTER);

	add(new JLabel(XImageIcon.getIcon(new String("/images/import/folder-move-64x64.png"))), BorderLayout.WEST);

	// Cancelling only raises the flag and disables the button; the worker notices it on its next
	// poll, up to about a second later, and then moves nothing.
	final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
	cancelButton.addActionListener(new ActionListener() {
	    public void actionPerformed(final ActionEvent e) {
		cancelled = true;
		cancelButton.setEnabled(false);
	    }
	});
	cancelPanel.add(cancelButton);
	cancelPanel.setVisible(false);
	add(cancelPanel, BorderLayout.SOUTH);

	// Started once the dialog is open, so the thread's hide always comes after the caller has
	// shown the modal dialog.
	addWindowListener(new WindowAdapter() {
	    public void windowOpened(WindowEvent e) {
		moveProcessedFolders();
	    }
	});
    }

    private void moveProcessedFolders() {
	// The work runs off the event thread so the modal dialog keeps painting and the cancel button
	// keeps responding.
	final Thread t = new Thread("MOVING PROCESSED FILES") {
	    public void run() {
		boolean paused = false;
		try {
		    // When the sync did not pause, moveNow never runs, so the finally block hides the
		    // dialog itself; otherwise moveNow hides it.
		    paused = pauseSync();
		    if (paused)
			moveNow();
		} finally {
		    try {
			// Resume is requested even when pausing failed or was cancelled; an error here is only
			// logged so the dialog still gets hidden.
			XSyncEngine.get().resumeAfterMove();
		    } catch (Throwable t) {
			SelnolinUtils.error("moving processed: " + t, t);
		    }
		    if (!paused)
			setVisible(false);
		}
	    }

	    private boolean pauseSync() {
		try {
		    final XSyncEngine engine = XSyncEngine.get();
		    // SYNC_WAIT_SAID is 2 × 60 × 1000 = 120000 ms, so this first attempt may block up to
		    // two minutes before the waiting message and cancel button appear.
		    if (engine.pauseForMove(SYNC_WAIT_SAID))
			return true;
		    SelnolinUtils.info("moving processed: waiting for the cloud sync");
		    showSyncWait(true);
		    // Polls in one-second attempts, checking the cancel flag before each, so a cancel
		    // returns false without the engine having paused.
		    do {
			if (cancelled) {
			    SelnolinUtils.info("moving processed: cancelled while the cloud sync ran, nothing moved");
			    return false;
			}
		    } while (!engine.pauseForMove(1000L));
		    showSyncWait(false);
		    return true;
		} catch (Throwable t) {
		    SelnolinUtils.error("moving processed: the cloud sync did not pause, nothing moved, " + t, t);
		    SelnolinApplication.getGuiService().showDetailsDialog(MovingProcessedDialog.this, I18NManager.getMessage("imports.moving_frame.title"),
			    I18NManager.getMessage("imports.moving_frame.errors.moving"),
			    t instanceof Exception ? (Exception) t : new Exception(t));
		}
		return false;
	    }

	    private void moveNow() {
		final String lastFolderPath = SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder");
		SelnolinUtils.error("moving " + lastFolderPath);

		progressBar.setVisible(false);
		progressBar.setValue(0);
		progressBar.setVisible(true);
		try {
		    // Counting first gives the progress bar its maximum; a failure here shows an error and
		    // stops before anything moves.
		    countFolder(new File(lastFolderPath));
		} catch (Exception e) {
		    SelnolinApplication.getGuiService().showDetailsDialog(MovingProcessedDialog.this, I18NManager.getMessage("imports.moving_frame.title"),
			    I18NManager.getMessage("imports.moving_frame.errors.counting"), e);
		    setVisible(false);
		    return;
		}
		nbFiles = 0;
		store = new ProcessedStore(new File(folderPath));
		left.clear();
		try {
		    doMoveFolder(new File(lastFolderPath), new File(folderPath));
		    // The move aborts, leaving the parameter unchanged, only when every handled file
		    // stayed behind: 5 handled and 5 failed aborts, 5 handled and 2 failed goes on, and an
		    // empty folder (0 and 0) goes on.
		    if (!left.isEmpty() && left.size() == nbFiles)
			throw new IOException(left.size() + " file(s) could not move to " + folderPath);
		} catch (Exception e) {
		    SelnolinApplication.getGuiService().showDetailsDialog(MovingProcessedDialog.this, I18NManager.getMessage("imports.moving_frame.title"),
			    I18NManager.getMessage("imports.moving_frame.errors.moving"), e);
		    SelnolinUtils.error(e.getMessage(), e);
		    setVisible(false);
		    return;
		}
		// Recorded after a first pass that did not fail entirely, and before the second pass.
		SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_folder", folderPath);

		// second pass over the old folder for the files still left there
		left.clear();
		try {
		    // Source directories still holding failed files were not deleted, so this pass retries
		    // those files; its errors are only logged, and what remains is listed to the user
		    // below.
		    doMoveFolder(new File(lastFolderPath), new File(folderPath));
		} catch (Exception e) {
		    SelnolinUtils.error(e.getMessage(), e);
		}
		if (!left.isEmpty()) {
		    final StringBuilder files = new StringBuilder();
		    for (File file : left)
			files.append(file.getAbsolutePath()).append("\n");
		    SelnolinUtils.error("moving processed: " + left.size() + " file(s) left in " + lastFolderPath);
		    SelnolinApplication.getGuiService().showDetailsDialog(MovingProcessedDialog.this, I18NManager.getMessage("imports.moving_frame.title"),
			    I18NManager.getMessage("imports.moving_frame.errors.moving"),
			    new IOException(left.size() + " file(s) left in " + lastFolderPath + "\n" + files));
		}
		setVisible(false);

	    }
	};
	SelnolinUtils.error("moveProcessedFolders avant start");
	t.start();
	SelnolinUtils.error("moveProcessedFolders started");
    }

    // Shows the waiting message and the cancel button while the cloud sync runs,
    // hides the cancel button once it has paused
    private void showSyncWait(final boolean waiting) {
	// Posted to the event thread because the worker calls it. The dialog is fixed-size and not
	// resizable, so its height grows by the panel's preferred height to make room.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		if (waiting) {
		    progressLabel.setText(I18NManager.getMessage("imports.moving_frame.messages.waiting_sync"));
		    cancelPanel.setVisible(true);
		    setSize(getWidth(), getHeight() + cancelPanel.getPreferredSize().height);
		} else {
		    cancelPanel.setVisible(false);
		}
		validate();
	    }
	});
    }

    /**
     * Recursively counts regular files under srcPath, raising the progress maximum with each;
     * directories are not counted, and a path that is neither a directory nor an existing file is
     * logged and skipped.
     */
    private void countFolder(File srcPath) throws IOException {
	if (srcPath.isDirectory()) {
	    // Get all the names of the files present
	    // in the given directory
	    String[] files = srcPath.list();
	    for (int i = 0; i < files.length; i++) {
		countFolder(new File(srcPath, files[i]));
	    }
	} else {
	    if (!srcPath.exists()) {
		SelnolinUtils.info("File or directory does not exist.");
		return;
	    } else {
		// count the file
		nbFiles++;
		progressBar.setMaximum(nbFiles);
		progressLabel.setText(I18NManager.getMessage("imports.moving_frame.messages.counting").replace("[NBFILES]", "" + nbFiles));
	    }
	}
    }

    /**
     * Mirrors the source tree under dstPath, creating each missing destination directory as it
     * descends, and moves files through store. A failed move only adds the file to left, and the
     * walk goes on. Each source directory is deleted after its entries, which succeeds only when
     * it is empty, so directories holding leftovers remain for the next pass.
     */
    private void doMoveFolder(File srcPath, File dstPath) throws IOException {
	if (srcPath.isDirectory()) {
	    if (!dstPath.exists()) {
		dstPath.mkdir();
	    }
	    // Get all the names of the files present
	    // in the given directory
	    String[] files = srcPath.list();
	    for (int i = 0; i < files.length; i++) {
		File newFile = new File(srcPath, files[i]);
		File dstFile = new File(dstPath, files[i]);
		if (newFile.isDirectory()) {
		    doMoveFolder(newFile, dstFile);
		} else {
		    if (!newFile.exists()) {
			SelnolinUtils.info("File or directory does not exist.");
			continue;
		    } else {
			// move the file
			if (ProcessedStore.isOwnFile(newFile)) {
			    newFile.delete();
			    continue;
			}
			try {
			    // Any error while setting the label is ignored so it cannot stop the move.
			    progressLabel.setText("<html>"
				    + I18NManager.getMessage("imports.moving_frame.messages.moving").replace("[FILE]", "" + newFile.getAbsolutePath())
				    + "</html>");
			} catch (Exception e) {
			}
			if (!store.moveFile(newFile, dstFile))
			    left.add(newFile);
			nbFiles++;
			progressBar.setValue(nbFiles);
		    }
		}
	    }
	    srcPath.delete();
	} else {

	    if (!srcPath.exists()) {
		SelnolinUtils.info("File or directory does not exist.");
	    } else {
		// move the file
		try {
		    progressLabel.setText("<html>"
			    + I18NManager.getMessage("imports.moving_frame.messages.moving").replace("[FILE]", "" + srcPath) + "</html>");
		} catch (Exception e) {
		}
		// A plain file given as srcPath is moved straight to dstPath under the same counting and
		// failure rules.
		if (!store.moveFile(srcPath, dstPath))
		    left.add(srcPath);
		nbFiles++;
		progressBar.setValue(nbFiles);
	    }
	}
    }

    public String getFolderPath() {
	return folderPath;
    }
}
