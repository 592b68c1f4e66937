package com.selnolin.gui.database;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.exit.ClosingDialog;
import com.selnolin.gui.launch.Relauncher;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;
import com.selnolin.x3.server.cloud.sync.common.RestoreFolders;
import com.selnolin.x3.server.cloud.sync.common.SelnolinBackup;
import com.selnolin.x3.server.data.DatabaseNames;
import com.selnolin.x3.server.data.IDataRepository;
import com.selnolin.x3.server.utils.SelnolinUtils;
import com.selnolin.x3.server.utils.ZipUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.dbutils.DbUtils;

/**
 * A modal dialog restoring a backup: it downloads and checks the archive, stops the
 * database, swaps the restored folders in through {@link RestoreFolders}, then ends
 * the software.
 * 
 * Only one restore can run at a time.
 */
public class RestoreDialog extends XDialog implements GlobalVariables {

	/**
	 * Entry names passed to ZipUtils.checkFlatZip with MIN_ENTRIES; an archive refused there is
	 * reported as invalid.
	 */
	private final static String [] REQUIRED = { "preferences.frm", "updates.frm" };

	/** The minimum number of entries a backup must contain to be accepted. */
	private final static int MIN_ENTRIES = 21;

	/**
	 * Shared by all dialogs. It is taken in setVisible and released in finish only when the
	 * software keeps running, so after the point of no return it stays set.
	 */
	private final static AtomicBoolean RUNNING = new AtomicBoolean(false);

	private final JLabel progressLabel = new JLabel("", SwingConstants.CENTER);
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

	private final SelnolinBackup backup;

	/** guards cancelled and pointOfNoReturn */
	private final Object lock = new Object();

	/**
	 * Both are read and written under lock, so a cancel is either seen before the point of no
	 * return or ignored.
	 */
	private boolean cancelled;
	private boolean pointOfNoReturn;
	
	/** set once the restore can no longer be cancelled; the software is then ended
	 *  when the dialog closes */
	private volatile boolean quitting;
	
	/** downloaded backup archive */
	private File download;

	/** handles replacement and rollback of the databases */
	private RestoreFolders folders;
	
	/** whether the databases were replaced */
	private boolean restored;

	public RestoreDialog( DatabaseManagerConfigDialog owner, SelnolinBackup backup ) {

		super(owner);

		this.backup = backup;

		this.setModal(true);
		this.setSize(350, 175);
		this.setResizable(false);

		this.setTitle( I18NManager.getMessage("backups.columns.restore").replace("[COMPUTER]", BackupKeys.getLabel(backup)) );
		// Closing the window goes through close and requestCancel, which are refused after the
		// point of no return.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		JPanel centerPanel = new JPanel( new BorderLayout(20, 0) );
		centerPanel.setBorder( new EmptyBorder(10, 10, 10, 10) );

		centerPanel.add(new JLabel( XImageIcon.getIcon("/images/icone-32x32.png")), BorderLayout.WEST);
		centerPanel.add(GuiUtils.createCenteredPanel(progressLabel), BorderLayout.CENTER);

		this.add(centerPanel, BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		cancelButton.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				requestCancel();
			}

		});

		buttonsPanel.add(cancelButton);

		this.add(buttonsPanel, BorderLayout.SOUTH);

	}

	/**
	 * check whether a restore is running 
	 *
	 * @return true if a restore has been started and is not completed
	 */
	public static boolean isRunning() {
		return RUNNING.get();
	}

	/**
	 * check whether the restore has passed its point of no return
	 *
	 * @return true if the software is ending (or asking for restart) because of a restore
	 */
	public boolean isQuitting() {
		return quitting;
	}

	@Override
	protected void close() {
		requestCancel();
	}

	/**
	 * asks for the restore to stop and hides the dialog. Has no effect once the point
	 * of no return is reached.
	 */
	private void requestCancel() {
		synchronized (lock) {
			if( pointOfNoReturn ) {
				return;
			}
			cancelled = true;
		}
		// Hides the dialog only; the worker thread runs on until it checks isCancelled, and finish
		// then shows nothing.
		this.setVisible(false);
	}

	@Override
	public boolean isCancelled() {
		synchronized (lock) {
			return cancelled;
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if( visible ) {
			this.setLocationRelativeTo(this.getOwner());
			// Only the first showing starts a restore. It starts before super.setVisible, because
			// showing a modal dialog blocks until it is hidden.
			if( RUNNING.compareAndSet(false, true) ) {
				restore();
			}
		}
		super.setVisible(visible);
	}

	private void restore() {

		Thread t = new Thread("RESTORE") {

			@Override
			public void run() {

				String message = null;
				try {
					message = restoreSteps();
				} catch( Throwable t ) {
					SelnolinUtils.error("restore: " + t.getMessage(), t);
					// Once folders is set the swap may have begun, so the message reports the
					// rollback state; quitting without folders means the failure came after the
					// point of no return but before extraction.
					if( folders != null ) {
						message = getRollbackMessage(folders);
					} else if( quitting ) {
						message = I18NManager.getMessage("window.menu.backups.restore.error.extract")
									.replace("[REASON]", String.valueOf(t))
									.replace("[BASE]", SelnolinApplication.getDataRepository().getDatabaseFolder().getName() );
					} else {
						message = I18NManager.getMessage("window.menu.backups.backup.error");
					}
				} finally {
					// The archive is deleted whatever the outcome.
					if( download != null && download.exists() ) {
						if( !download.delete() ) {
							SelnolinUtils.error("restore: cannot delete " + download.getAbsolutePath());
						}
					}
				}

				// Only a DONE swap sets restored; any other outcome is shown as a warning.
				finish(message, !restored);
			}
		};
		t.start();
	}

	/**
	 * runs the restore steps
	 *
	 * @return the message to display once this is over, null if it is cancelled before
	 *         the point of no return
	 * @throws Exception on unexpected failures, reported by {@link #restore()}
	 */
	private String restoreSteps() throws Exception {

		IDataRepository repository = SelnolinApplication.getDataRepository();

		File dataFolder = repository.getDataFolder();
		String base = repository.getDatabaseFolder().getName();

		// a swap interrupted in a previous session is reported instead of starting a new restore
		File[] interrupted = RestoreFolders.getInterruptedSwap(dataFolder);
		if( interrupted != null ) {
			return RestoreFolders.getRollbackMessage(interrupted[0], interrupted[1]);
		}

		setLabel( I18NManager.getMessage("window.menu.backups.restore.loading") + "..." );

		try {
			// A failed download is only logged; the size check below reports it.
			download = SelnolinApplication.getSyncService().downloadBackup(backup, progressLabel, this);
		} catch( Exception e ) {
			SelnolinUtils.error("restore: download of " + backup.getName() + ": " + e, e);
		}

		if( isCancelled() ) {
			return null;
		}

		// the download must be complete
		if( download == null || !download.isFile() || download.length() != backup.getSize() ) {
			SelnolinUtils.error("restore: downloaded " + (download == null ? null : download.length()) + " bytes, " + backup.getSize() + " listed");
			return I18NManager.getMessage("window.menu.backups.restore.error.download");
		}

		long needed;
		try {
			needed = ZipUtils.checkFlatZip(download, 
					REQUIRED,
					MIN_ENTRIES);
		} catch( IOException e ) {
			SelnolinUtils.error("restore: " + download.getAbsolutePath() + " refused: " + e);
			return I18NManager.getMessage("window.menu.backups.restore.error.invalid")
						.replace("[REASON]", String.valueOf(e.getMessage()) )
						.replace("[BASE]", base);
		}

		// Example: 5% of the extracted size with at least 100 MiB. With 1 GiB needed, 100 MiB is
		// used, so 1.1 GiB must be free; with 4 GiB needed, the margin is about 205 MiB.
		long margin = Math.max(needed / 20, 100L * 1024 * 1024);
		long free = dataFolder.getUsableSpace();
		if( free < needed + margin ) {
			return I18NManager.getMessage("window.menu.backups.restore.error.space")
						.replace("[FOLDER]", dataFolder.getAbsolutePath())
						.replace("[NEEDED]", SelnolinUtils.convertToStringRepresentation(needed + margin))
						.replace("[FREE]", free > 0 ? SelnolinUtils.convertToStringRepresentation(free) : "0 B" );
		}

		// no restore while an import is running
		if( SelnolinApplication.getGameService().isLoading() ) {
			return I18NManager.getMessage("window.menu.backups.backup.import_running");
		}

		// from here on the restore can no longer be cancelled
		synchronized (lock) {
			if( cancelled ) {
				return null;
			}
			pointOfNoReturn = true;
			quitting = true;
		}
		// Waits so the button is disabled before the database is stopped.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				cancelButton.setEnabled(false);
			}
		});

		// the hand history folders are kept before the database is stopped
		if( !RestoreFolders.keepSiteFolders(SelnolinApplication.getRoomService().getRooms() ) ) {
			SelnolinUtils.error("restore: the hand history folders of this PC could not be kept");
		}

		setLabel( I18NManager.getMessage("closing_frame.messages.stopping_database") );
		repository.stop();

		// If a connection is still granted, nothing is extracted and the original folders stay in
		// place.
		if( databaseStillAnswers(repository) ) {
			return I18NManager.getMessage("window.menu.backups.restore.error.in_use")
						.replace("[BASE]", base);
		}

		setLabel( I18NManager.getMessage("window.menu.backups.restore.restoring") + "..." );

		RestoreFolders staged = new RestoreFolders(dataFolder, base, new Date());

		try {
			staged.extract(download, progressLabel);
		} catch( IOException e ) {
			// the swap has not started, the original database is still in place
			SelnolinUtils.error("restore: extraction into " + staged.getStaging().getAbsolutePath() + " failed: " + e, e);
			return I18NManager.getMessage("window.menu.backups.restore.error.extract")
						.replace("[REASON]", String.valueOf(e.getMessage()) )
						.replace("[BASE]", base);
		}

		// Set only after a successful extraction, so the Throwable handler builds a rollback
		// message only once a swap may have begun.
		folders = staged;

		RestoreFolders.Outcome outcome = folders.swap();

		SelnolinUtils.info("restore of " + backup.getName() + " into " + base + ": " + outcome);

		switch( outcome ) {
			case DONE:
				restored = true;
				return I18NManager.getMessage(Relauncher.isSupported() ?
							"window.menu.backups.restore.done.restart" : "window.menu.backups.restore.done")
							.replace("[BASE]", base);
			case NOT_STARTED:
				return I18NManager.getMessage("window.menu.backups.restore.error.extract")
							.replace("[REASON]", "params.properties" )
							.replace("[BASE]", base);
			case IN_USE:
				return I18NManager.getMessage("window.menu.backups.restore.error.in_use")
							.replace("[BASE]", base);
			case PUT_BACK:
				return I18NManager.getMessage("window.menu.backups.restore.error.swap")
							.replace("[BASE]", base);
			default:
				// report where the rollback stands
				return getRollbackMessage(folders);
		}
	}

	/**
	 * the message to show when the replacement could not be done, from where the rollback
	 * actually stands
	 *
	 * @param folders the replacement that was attempted
	 * @return the message to display
	 */
	private static String getRollbackMessage( RestoreFolders folders ) {
		// Reports the folder set aside if it exists, otherwise the live one, and the staging
		// folder only if it still exists.
		return RestoreFolders.getRollbackMessage(
					folders.getAside().exists() ? folders.getAside() : folders.getLive(),
					folders.getStaging().exists() ? folders.getStaging() : null);
	}

	private void setLabel( final String text ) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				progressLabel.setText(text);
			}
		});
	}

	/**
	 * tells whether the database still answers connections
	 *
	 * @param repository the repository that has been asked to stop
	 * @return true if connections are still granted
	 */
	private static boolean databaseStillAnswers( IDataRepository repository ) {

		Connection c = null;

		try {
			c = repository.getConnection("restore-stopped-check", false);
			return c != null;
		} catch( Exception e ) {
			// A failure to connect counts as stopped.
			return false;
		} finally {
			DbUtils.closeQuietly(c);
		}
	}

	/**
	 * ends this dialog and whatever follows, its outcome being displayed if it is not
	 * cancelled before
	 *
	 * @param message the message displayed, or null if nothing should be displayed
	 * @param error whether the message describes a failure
	 */
	private void finish( final String message, final boolean error ) {	

		// When the software keeps running, another restore may start, and a null message or a
		// cancel shows nothing. Once quitting, the dialog always ends the software.
		if( !quitting ) {
			// the software keeps running, another restore may be started
			RUNNING.set(false);
			if( message == null || isCancelled() ) {
				return;
			}
		}

		SwingUtilities.invokeLater( new Runnable() {

			@Override
			public void run() {
				if( message != null ) {
					JOptionPane.showMessageDialog(RestoreDialog.this, message,
							RestoreDialog.this.getTitle(), error ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
				}
				RestoreDialog.this.setVisible(false);

				if( quitting ) {
					// end the software, restarting it only if the restore succeeded
					SelnolinWindow window = SelnolinWindow.getWindow();
					// The software restarts only after a successful restore.
					window.restartSoftware = !error;
					window.setExiting(true);
					ClosingDialog closingDialog = new ClosingDialog(true);
					GuiUtils.setLocationRelativeTo(closingDialog, window);
				} 

			}
		});		
	}
	
	/**
	 * offers to delete the database folders left over by earlier restores, asking
	 * once for each folder.
	 */
	public static void offerLeftoverCleanup() {

		IDataRepository repository = SelnolinApplication.getDataRepository();

		File live = repository.getDatabaseFolder();
		// only for a regular database folder
		if( !DatabaseNames.isBaseFolder(live) ) {
			return;
		}

		final String base = live.getName();

		List<File> leftovers = RestoreFolders.getLeftovers(repository.getDataFolder(), base);

		for( final File folder: leftovers ) {

			// The last 14 characters of the name are read as the timestamp; if they do not parse,
			// they are shown as they are.
			String date = folder.getName().substring(folder.getName().length() - "yyyyMMddHHmmss".length());
			try {
				date = FilesCellRenderer.dfSchedule.format( new SimpleDateFormat("yyyyMMddHHmmss").parse(date) );
			} catch( Exception e ) {}

			long size = 0L;
			File [] files = folder.listFiles();
			// Only the files directly in the folder are counted.
			if( files != null ) {
				for( File file: files ) {
					size += file.length();
				}
			}

			String message = I18NManager.getMessage("window.menu.backups.restore.leftover")
					.replace("[DATE]", date)
					.replace("[BASE]", base)
					.replace("[FOLDER]", folder.getAbsolutePath())
					.replace("[SIZE]", size > 0 ? SelnolinUtils.convertToStringRepresentation(size) : "0 B");

			int answer = JOptionPane.showConfirmDialog(
					SelnolinWindow.getWindow(), 
					message,
					I18NManager.getMessage("window.menu.backups"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

			if( answer == JOptionPane.YES_OPTION ) {

				// the folder is deleted in the background
				Thread t = new Thread("RESTORE CLEANUP") {

					@Override
					public void run() {
						SelnolinUtils.deleteDir(folder);
						if( folder.exists() ) {
							SelnolinUtils.error("restore cleanup: " + folder.getAbsolutePath() + " not deleted" );
						} else {
							// The leftover is forgotten only once the folder is really gone.
							RestoreFolders.removeLeftover(folder.getName());
						}
					}
				};
				t.start();

			}

		}

	}

}
