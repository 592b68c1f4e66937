package com.selnolin.gui.database;

import com.selnolin.cloud.auth.generator.LoginResponse;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.MultipartUtility;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Sends a copy of a database that does not start to the support.
 * <p>
 * The copy of the data folder goes into the online backups of the account whose pseudo and
 * password are asked, then a note describing the problem is posted to the support page along
 * with the application log and the MySQL error logs. Without credentials, or when the copy
 * cannot be made or uploaded, the note is still sent and says why the copy is missing.
 */
public class SupportBackupDialog extends XDialog implements GlobalVariables {

	private final static String SUPPORT_URL = "https://www.support-host.example/social/support.php";

	/**
	 * The number of bytes sent from the end of each MySQL error log.
	 */
	private final static int LOG_TAIL = 256 * 1024;

	private final static int CANCELLED = 0;
	private final static int SENT = 1;
	private final static int SENT_LOGS = 2;
	private final static int FAILED = 3;

	private final JProgressBar progressBar = new JProgressBar();
	private final JLabel progressLabel = new JLabel("", JLabel.CENTER);
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

	private final String details;
	private final String login;
	private final String password;

	/**
	 * CANCELLED stays the result when nothing else is set, and showResult then shows no message.
	 */
	private int result = CANCELLED;

	/**
	 * Asks whether the database should be sent to the support and for the account to use, then
	 * sends it and shows the result, unless the user cancels at any step.
	 */
	public static void offer(Window owner, String details) {
		try {
			int answer = JOptionPane.showConfirmDialog(owner, I18NManager.getMessage("databases.support.question"),
					I18NManager.getMessage("databases.support.title"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
			String[] credentials = askLogin(owner);
			if (credentials == null) {
				return;
			}
			SupportBackupDialog dialog = new SupportBackupDialog(owner, details, credentials[0], credentials[1]);
			dialog.setVisible(true);
			// Runs only after the modal dialog has been disposed, so result already holds the
			// outcome set by the worker thread.
			dialog.showResult(owner);
		} catch (Throwable t) {
			// Any failure is only logged, so the caller carries on as if the user had declined.
			SelnolinUtils.error("support copy: " + t, t);
		}
	}

	/**
	 * Asks for the pseudo and password of the account, returns null when it is cancelled.
	 */
	private static String[] askLogin(Window owner) {
		JTextField pseudoField = new JTextField("", 20);
		JPasswordField passwordField = new JPasswordField("", 20);
		JPanel fields = new JPanel(new GridLayout(2, 2, 8, 6));
		fields.add(new JLabel(I18NManager.getMessage("login_dialog.pseudo")));
		fields.add(pseudoField);
		fields.add(new JLabel(I18NManager.getMessage("login_dialog.password")));
		fields.add(passwordField);
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.add(new JLabel(I18NManager.getMessage("databases.support.login")), BorderLayout.NORTH);
		panel.add(fields, BorderLayout.CENTER);

		int answer = JOptionPane.showConfirmDialog(owner, panel, I18NManager.getMessage("databases.support.title"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION) {
			return null;
		}
		return new String[] {pseudoField.getText().trim(), new String(passwordField.getPassword())};
	}

	private SupportBackupDialog(Window owner, String details, String login, String password) {
		super(owner);
		this.details = details;
		this.login = login;
		this.password = password;

		setModal(true);
		setSize(380, 175);
		setResizable(false);
		setTitle(I18NManager.getMessage("databases.support.title"));
		// The window is never closed by the user; closing it acts as a cancel, and only the worker
		// thread hides and disposes it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {

			public void windowOpened(WindowEvent e) {
				// The work starts only once the modal dialog is on screen, because
				// setVisible(true) in offer blocks until the worker thread disposes the dialog.
				send();
			}

		});

		JPanel centerPanel = new JPanel(new BorderLayout(20, 10));
		centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		centerPanel.add(GuiUtils.createCenteredPanel(progressLabel), BorderLayout.CENTER);

		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.putClientProperty("Synthetica.background", new Color(255, 64, 0));
		progressBar.putClientProperty("Synthetica.background.alpha", 1F);
		progressBar.setPreferredSize(new Dimension(280, 30));
		centerPanel.add(progressBar, BorderLayout.SOUTH);

		add(GuiUtils.createCenteredPanel(centerPanel), BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The worker checks the flag between steps and inside the zip loop; the button is
				// disabled so it is pressed once.
				setCancelled(true);
				cancelButton.setEnabled(false);
			}

		});
		buttonsPanel.add(cancelButton);
		add(buttonsPanel, BorderLayout.SOUTH);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			setLocationRelativeTo(getOwner());
		}

		super.setVisible(visible);
	}

	/**
	 * Treated like the cancel button; the dialog stays open until the worker thread stops.
	 */
	protected void close() {
		setCancelled(true);
		cancelButton.setEnabled(false);
	}

	private void send() {
		new Thread("SUPPORT COPY") {

			public void run() {
				try {
					// Set before the dialog is closed through invokeLater, so showResult never
					// sees a value still being written.
					result = sendAll();
				} catch (Throwable t) {
					SelnolinUtils.error("support copy: " + t, t);
					result = FAILED;
				}
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						setVisible(false);
						dispose();
					}

				});
			}

		}.start();
	}

	/**
	 * Uploads the copy into the online backups of the account first, then posts the note and
	 * the logs to the support page.
	 */
	private int sendAll() throws Exception {
		StringBuilder note = new StringBuilder();
		note.append("Base de données qui ne démarre pas, envoyée depuis Selnolin (v2-1519)").append("\n");
		note.append("Date : ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("\n");
		note.append("Pseudo saisi : ").append(login.isEmpty() ? "(aucun)" : login).append("\n");
		note.append("Ordinateur : ").append(BackupKeys.getHost()).append("\n");
		note.append("Système : ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
				.append(", Java ").append(System.getProperty("java.version")).append("\n");
		note.append("Version : ").append(System.getProperty("xVersion", "MANUAL")).append("\n");
		note.append("Erreur : ").append(details).append("\n");

		File folder = SelnolinApplication.getDataRepository().getDatabaseFolder();
		note.append("Base : ").append(folder.getName()).append(" (").append(folder.getAbsolutePath()).append(')').append("\n");
		note.append("Table PREFERENCES laissée hors de la copie : elle contient le mot de passe enregistré (v2-1594)").append("\n");

		int userId = 0;
		boolean copySent = false;
		// Both the pseudo and the password must be given; the pseudo was trimmed in askLogin, the
		// password was not.
		if (!login.isEmpty() && !password.isEmpty()) {
			File zip = null;
			try {
				try {
					progressLabel.setText(I18NManager.getMessage("window.menu.backups.backup.zipping") + "...");
					List<File> files = new ArrayList<File>();
					listFiles(folder, files);
					long size = 0;
					for (File file : files) {
						size = size + file.length();
					}

					// The copy is left out when the tmp folder cannot hold it with 200 MB to spare
					long free = SelnolinUtils.getTmpFolder().getUsableSpace();
					// The copy needs its own size plus 200 MB free: a 500 MB base needs 700 MB in
					// the tmp folder.
					if (free < (long) size + 200L * 1024 * 1024) {
						note.append("Copie de la base : non envoyée, pas assez de place pour la préparer (").append(free / 1048576).append(" Mo libres, base de ").append(size / 1048576).append(" Mo").append(")").append("\n");
						// With no files the zip stays null, so no login is tried and only the note
						// and logs are sent.
						files.clear();
					}

					List<String> skipped = new ArrayList<String>();
					zip = files.isEmpty() ? null : zipFolder(folder, files, skipped);
					if (isCancelled()) {
						return CANCELLED;
					}
					if (!skipped.isEmpty()) {
						note.append("Fichiers illisibles laissés hors de la copie : ").append(skipped).append("\n");
					}

					// Logs in to the account only when there is a copy to upload
					LoginResponse cloud = zip == null ? null : SelnolinApplication.getApplicationService().requestCloudLogin(login, password);
					if (zip != null && cloud == null) {
						note.append("Copie de la base : non envoyée, identifiants refusés ou serveur injoignable").append("\n");
					} else if (zip != null) {
						userId = cloud.getUserId();
						SelnolinApplication.getSyncService().setToken(cloud.getToken());
						// The pseudo is stored only after the cloud login succeeded.
						SelnolinApplication.getParametersService().setProperty("login_pseudo", login);

						progressLabel.setText(I18NManager.getMessage("window.menu.backups.backup.posting") + "...");
						String key = BackupKeys.getSupportKey();
						SelnolinApplication.getSyncService().uploadBackup(zip, key, progressBar, this);
						if (isCancelled()) {
							return CANCELLED;
						}
						copySent = true;
						note.append("Copie de la base : ").append(key).append(" dans les sauvegardes en ligne du compte, ").append(zip.length() / 1048576).append(" Mo").append("\n");
					}
				} catch (Exception e) {
					SelnolinUtils.error("support copy: " + e, e);
					note.append("Copie de la base : non envoyée, ").append(e).append("\n");
				}
			} finally {
				// The zip is removed whether the upload succeeded, failed or was cancelled.
				if (zip != null && zip.exists() && !zip.delete()) {
					SelnolinUtils.error("support copy: cannot delete " + zip.getAbsolutePath());
				}
			}
		} else {
			note.append("Copie de la base : non envoyée, aucun identifiant saisi").append("\n");
		}
		if (isCancelled()) {
			return CANCELLED;
		}

		// The message goes last so that its note tells whether the copy was sent
		progressBar.setValue(90);
		progressLabel.setText(I18NManager.getMessage("databases.support.mailing") + "...");
		MultipartUtility multipart = new MultipartUtility(ParameterService.getParamsPropertiesString("server.support", SUPPORT_URL), "UTF-8");
		multipart.addFormField("pseudo", login);
		multipart.addFormField("id", "" + userId);
		multipart.addTextFilePart("support", "support.txt", note.toString());

		// The application log and the MySQL error logs beside the data folder go along
		File log = new File(SelnolinUtils.getInstallFolder(), "selnolin.log");
		if (log.isFile()) {
			multipart.addFilePart("logs", log);
		}
		// The MySQL error logs are looked for in the parent of the data folder, not inside it.
		File[] childs = folder.getParentFile() != null ? folder.getParentFile().listFiles() : null;
		if (childs != null) {
			int i = 0;
			for (File file : childs) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".err")) {
					// The counter gives each error log its own field name: mysql0, mysql1, and so
					// on.
					multipart.addTextFilePart("mysql" + i++, file.getName() + ".txt", tail(file));
				}
			}
		}

		String response = multipart.finish();
		SelnolinUtils.info("support copy, mail: " + response);
		// The reply only needs a "status":"ok" pair anywhere; (?s) lets the match span several
		// lines. Any other reply ends as FAILED.
		if (response == null || !response.matches("(?s).*\"status\"\\s*:\\s*\"ok\".*")) {
			// Only the first 300 characters of the reply go into the error.
			throw new IOException("support mail not sent: " + (response == null ? "no answer" : response.substring(0, Math.min(300, response.length()))));
		}
		progressBar.setValue(100);
		// SENT_LOGS means the support got the note and logs but no copy of the base.
		return copySent ? SENT : SENT_LOGS;
	}

	private void showResult(Window owner) {
		switch (result) {
		case SENT:
			JOptionPane.showMessageDialog(owner, I18NManager.getMessage("databases.support.sent"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			break;
		case SENT_LOGS:
			JOptionPane.showMessageDialog(owner, I18NManager.getMessage("databases.support.sent_logs"), getTitle(), JOptionPane.WARNING_MESSAGE);
			break;
		case FAILED:
			JOptionPane.showMessageDialog(owner, I18NManager.getMessage("databases.support.failed"), getTitle(), JOptionPane.ERROR_MESSAGE);
			break;
		default:
			break;
		}
	}

	private File zipFolder(File folder, List<File> files, List<String> skipped) throws IOException {
		File zip = new File(SelnolinUtils.getTmpFolder(), folder.getName() + "-support.zip");
		FileOutputStream fos = new FileOutputStream(zip);
		ZipOutputStream zos = new ZipOutputStream(fos);
		boolean done = false;
		try {
			String prefix = folder.getCanonicalPath();
			int nb = 0;
			for (File file : files) {
				if (isCancelled()) {
					break;
				}

				// Entry names are relative to the data folder, and the +1 drops the separator:
				// with prefix /data/db, /data/db/x/t.ibd becomes x/t.ibd.
				String entryName = file.getCanonicalPath().substring(prefix.length() + 1);

				FileInputStream fis = null;
				boolean started = false;
				try {
					fis = new FileInputStream(file);
					byte[] buffer = new byte[8192];
					// The first read comes before putNextEntry, so a file that cannot be opened or
					// read at all adds no entry and is listed without "(truncated)".
					int length = fis.read(buffer);
					zos.putNextEntry(new ZipEntry(entryName));
					started = true;
					while (length >= 0 && !isCancelled()) {
						zos.write(buffer, 0, length);
						length = fis.read(buffer);
					}
					zos.closeEntry();
				} catch (IOException e) {
					// A file that cannot be read is left out rather than losing the whole copy
					SelnolinUtils.error("support copy: " + entryName + " left out: " + e);
					skipped.add(started ? entryName + " (truncated)" : entryName);
				} finally {
					if (fis != null) {
						fis.close();
					}
				}

				nb++;
				// Zipping fills the bar from 5 to 40: after 4 of 10 files it shows 5 + 14 = 19.
				progressBar.setValue(5 + (int) (35f * nb / files.size()));
			}
			zos.close();
			// A cancelled copy counts as not done, so the finally block deletes the partial zip
			// and null is returned.
			done = !isCancelled();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				// Ignored
			}
			// A cancelled or failed copy is not left in the tmp folder
			if (!done && zip.exists() && !zip.delete()) {
				SelnolinUtils.error("support copy: cannot delete " + zip.getAbsolutePath());
			}

		}
		return done ? zip : null;
	}

	/**
	 * Lists the files of the copy, leaving out the PREFERENCES table, which holds the saved
	 * password, and zip files.
	 */
	private void listFiles(File dir, List<File> files) {
		File[] childs = dir.listFiles();
		if (childs == null) {
			return;
		}

		for (File file : childs) {
			if (file.isDirectory()) {
				listFiles(file, files);
			} else if (file.getName().toLowerCase().startsWith("preferences.") || file.getName().toLowerCase().endsWith(".zip")) {
				// Nothing to do here
			} else {
				files.add(file);
			}
		}
	}

	/**
	 * Reads the end of a log.
	 * 
	 * @param file MySQL error log
	 * 
	 * @return The last LOG_TAIL bytes of the file, or the error when it cannot be read.
	 */
	private String tail(File file) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			// Only the last LOG_TAIL bytes are read: for a 1,000,000 byte log, reading starts at
			// 737,856 and takes 262,144 bytes. The cast is within int range since the length never
			// exceeds LOG_TAIL.
			long start = Math.max(0, raf.length() - LOG_TAIL);
			byte[] bytes = new byte[(int) (raf.length() - start)];
			raf.seek(start);
			raf.readFully(bytes);
			// ISO-8859-1 maps every byte to one character, so a tail cut in the middle of a
			// multibyte sequence still decodes.
			return new String(bytes, "ISO-8859-1");
		} catch (IOException e) {
			return "unreadable: " + e;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					// Nothing to do here
				}
			}
		}
	}

}
