/*
 * Shows the live state of a hand-history import: counters, elapsed and remaining time, a percent
 * bar, the file being read, and the start/stop and manual-import controls. Callers hand the panel
 * a GameLoadingThread through updateImportProgression, which stores it and raises the updated
 * flag. A daemon Timer polls every second and, only when that flag is set, reads the thread and
 * the log service's per-outcome counts and rewrites every label. startImport and stopImport only
 * swap button texts, icons, menu enablement and the progress card. Each panel registers itself in
 * the static instances list when built and must be released with removeInstance, which also
 * cancels its timer.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XFileChooser;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.game.common.ImportProgression;
import com.selnolin.x3.server.log.common.Log;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.parameter.common.ParameterVariables;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * The unqualified blueColor and greyColor used in createLoadingPanel come through LogsVariables.
 * Subclasses can override showDetailsButtons, importProgressed and importStopped, which are the
 * hooks the timer calls on each tick.
 */
public class GameImportProgressionPanel extends JPanel implements LogsVariables {

	/**
	 * Every constructed panel is appended here and stays until removeInstance. getInstances
	 * returns this same list object, so other code can iterate all registered panels.
	 */
	public static final List<GameImportProgressionPanel> instances = new ArrayList<>();

	private final JLabel countingLabel = new JLabel(I18NManager.getMessage("wizard.import.counting_label"),
			SwingConstants.CENTER);

	/**
	 * Starts as "-". The timer and updateImportProgressionTimes overwrite it only once at least
	 * one hand is imported, and resetTimes puts "-" back.
	 */
	private final JLabel totalHandsImportedValueLabel = new JLabel("-");

	/**
	 * Shows managed files over total files, for example "37/120" when 37 of 120 files are done.
	 */
	private final JLabel detectedFilesValueLabel = new JLabel("-");
	/**
	 * At zero, each outcome value label shows "-" in grey. Above zero it shows the count, in blue
	 * for the success and summary rows and in red for the doublon, error and unknown rows.
	 */
	private final JLabel successFilesValueLabel = new JLabel("-");
	private final JLabel summaryFilesValueLabel = new JLabel("-");
	private final JLabel doublonFilesValueLabel = new JLabel("-");
	private final JLabel errorFilesValueLabel = new JLabel("-");
	private final JLabel unknownFilesValueLabel = new JLabel("-");

	/**
	 * The five open buttons start hidden. The timer shows one only when showDetailsButtons is
	 * true, the application is past its first use and the matching count is above zero.
	 */
	private final JHandButton openSuccessFiles = new JHandButton(I18NManager.getMessage("wizard.import.open") + "...");
	private final JHandButton openSummaryFiles = new JHandButton(I18NManager.getMessage("wizard.import.open") + "...");
	private final JHandButton openDoublonFiles = new JHandButton(I18NManager.getMessage("wizard.import.open") + "...");
	private final JHandButton openErrorFiles = new JHandButton(I18NManager.getMessage("wizard.import.open") + "...");
	private final JHandButton openUnknownFiles = new JHandButton(I18NManager.getMessage("wizard.import.open") + "...");

	private final JLabel spentValueLabel = new JLabel("-");
	/**
	 * Title of the remaining-time row. startImport and stopImport set its visibility separately
	 * from the value label.
	 */
	private final JLabel remainingLabel = new JLabel(I18NManager.getMessage("wizard.import.remaining_time") + " : ");
	private final JLabel remainingValueLabel = new JLabel("-");

	/**
	 * Switches progressPanel between the "PROGRESS" card, which holds the bar, and the "STOPPED"
	 * card, which holds a title and the percent text in loadingLabel. The same timer tick feeds
	 * both cards.
	 */
	private final CardLayout progressCardLayout = new CardLayout();

	private final JPanel progressPanel = new JPanel(progressCardLayout);

	private final JProgressBar loadingProgress = new JProgressBar();

	/**
	 * Percent text such as "30 %", shown in the stopped card in place of the bar.
	 */
	private final JLabel loadingLabel = new JLabel("", SwingConstants.CENTER);

	/**
	 * Holds the current file as HTML, with the name in italics followed by its size. Most row
	 * titles in createLoadingPanel derive their bold font from this label's font before the label
	 * itself is made italic.
	 */
	private final JLabel currentSessionFileLabel = new JLabel("");

	/**
	 * The message may carry HTML centring and a <br> break. Stripping the tags and turning <br>
	 * into a space gives this button one plain line, while startImportButton2 keeps the HTML text.
	 */
	private final JHandActionButton startImportButton = new JHandActionButton(
			I18NManager.getMessage("imports.start").replace("<html><center>", "").replace("</center></html>", "")
					.replace("<br>", " "),
			XImageIcon.getIcon("/images/import/start-16x16.png"));

	private final JHandButton startImportButton2 = new JHandButton(I18NManager.getMessage("imports.start"),
			XImageIcon.getIcon("/images/import/start-16x16.png"));

	/**
	 * All three manual-import items are enabled only while stopped: startImport disables them and
	 * stopImport enables them.
	 */
	private final JMenuItem manualImportFolderButton = new XMenuItem(
			I18NManager.getMessage("imports.manual.folder") + "...");

	private final JMenuItem manualImportFilesButton = new XMenuItem(
			I18NManager.getMessage("imports.manual.files") + "...");

	private final JMenuItem manualImportProcessedButton = new XMenuItem(
			I18NManager.getMessage("imports.manual.processed") + "...");

	/**
	 * No listener is attached to this button here; it is reached through getCloseFrameButton.
	 */
	private final JHandActionButton closeFrameButton = new JHandActionButton(
			I18NManager.getMessage("general.buttons.minimize"));

	/**
	 * Set by updateImportProgression and cleared by the timer before it redraws. Several updates
	 * between two ticks give a single redraw, and with no update the labels are left as they are.
	 */
	private boolean updated = false;

	/**
	 * Source of every figure the timer shows. While it is null, each tick resets the old counters
	 * and calls importStopped instead of redrawing.
	 */
	private GameLoadingThread loadingThread;

	/**
	 * Redraws the panel every second until removeInstance is called.
	 */
	private final Timer timer;

	/**
	 * Last doublon, unknown and error counts written by the timer, exposed through getters. Every
	 * tick with no thread sets all three back to 0.
	 */
	private int oldNbDoublonsFiles = 0;
	private int oldNbUnknownFiles = 0;
	private int oldNbErrorFiles = 0;

	/**
	 * Unit suffixes appended directly after a number, for example 3 followed by messageMinutes.
	 * They are read once when the class loads.
	 */
	private static final String messageDays = I18NManager.getMessage("imports.progression.time_spent.days");
	private static final String messageHours = I18NManager.getMessage("imports.progression.time_spent.hours");
	private static final String messageMinutes = I18NManager.getMessage("imports.progression.time_spent.minutes");
	private static final String messageSeconds = I18NManager.getMessage("imports.progression.time_spent.seconds");

	/**
	 * Passed unchanged to startOrStopImport by both start buttons.
	 */
	private boolean showEnd = true;

	/**
	 * Copied from the thread in setLoadingThread and passed to getImportLogsCount. A null thread
	 * leaves the previous date in place.
	 */
	private Date startDate = null;

	/**
	 * Builds the layout, sets the initial button state from the import_autostart parameter,
	 * registers in instances and starts the timer. The first run has no delay and loadingThread is
	 * still null, so importStopped can run on the timer thread before a subclass constructor has
	 * finished.
	 */
	public GameImportProgressionPanel(final boolean showEnd) {
		super(new BorderLayout(0, 0));

		this.showEnd = showEnd;

		setOpaque(false);

		// Look-and-feel-specific client properties that give the bar's background colour with full
		// alpha. Look and feels that do not read these keys leave the bar as it is.
		loadingProgress.putClientProperty("Synthetica.background", new Color(255, 64, 0));
		loadingProgress.putClientProperty("Synthetica.background.alpha", Float.valueOf(1f));

		final JPanel center = new JPanel(new BorderLayout(0, 0));
		center.setOpaque(false);
		// Only wires listeners. The start buttons and menu items it prepares are not added to this
		// panel; other code reaches them through the getters.
		createActionPanel();
		center.add(GuiUtils.createCenteredPanel(createLoadingPanel()), BorderLayout.CENTER);
		add(GuiUtils.createCenteredPanel(center), BorderLayout.CENTER);

		// Only button texts, icons and states depend on this flag. Neither branch calls the game
		// service.
		if (SelnolinApplication.getParametersService().getPropertyBoolean("import_autostart")) {
			startImport();
		} else {
			stopImport();
		}

		// Every registration must be matched by removeInstance. Until then the panel stays listed
		// and its timer keeps firing every second.
		getInstances().add(this);

		// Runs immediately, then every 1000 ms until removeInstance is called. All redrawing of the
		// labels happens here.
		timer = new Timer("SessionsImportProgressionPanel", true);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer's own daemon thread, not the Swing event thread, and reads
				// loadingThread afresh on each tick.
				if (loadingThread != null) {
					// The flag is cleared before the redraw, so an updateImportProgression that
					// arrives during the redraw triggers another redraw on the next tick.
					if (updated) {
						GameImportProgressionPanel.this.updated = false;

						final ImportProgression importedSites = loadingThread.getImportSiteProgressions();

						final int nbFiles = loadingThread.getNbFiles();
						final int nbFilesManaged = loadingThread.getNbFilesManaged();

						int nbFilesSuccess = 0;
						int nbFilesSummaries = 0;
						int nbFilesDoublons = 0;
						int nbFilesErrors = 0;
						int nbFilesUnknown = 0;

						// The log service is queried only once at least one file is managed;
						// before that all five counts stay 0 and their rows show "-". The map is
						// expected to hold an entry for each of the five keys, which match the
						// numbers in the row titles' message keys.
						if (nbFilesManaged > 0) {
							final HashMap<Integer, Log> counts = SelnolinApplication.getLogService()
									.getImportLogsCount(startDate);
							nbFilesSuccess = counts.get(1000).getNbLogs();
							nbFilesSummaries = counts.get(1500).getNbLogs();
							nbFilesDoublons = counts.get(2000).getNbLogs();
							nbFilesErrors = counts.get(3000).getNbLogs();
							nbFilesUnknown = counts.get(4000).getNbLogs();
						}

						// Each button is shown only outside first use and while its count is
						// positive, and hides again if a later count is zero.
						if (GameImportProgressionPanel.this.showDetailsButtons()) {
							openSuccessFiles.setVisible(
									!SelnolinApplication.getParametersService().isFirstUse() && nbFilesSuccess > 0);
							openSummaryFiles.setVisible(
									!SelnolinApplication.getParametersService().isFirstUse() && nbFilesSummaries > 0);
							openDoublonFiles.setVisible(
									!SelnolinApplication.getParametersService().isFirstUse() && nbFilesDoublons > 0);
							openErrorFiles.setVisible(
									!SelnolinApplication.getParametersService().isFirstUse() && nbFilesErrors > 0);
							openUnknownFiles.setVisible(
									!SelnolinApplication.getParametersService().isFirstUse() && nbFilesUnknown > 0);
						}

						setOldNbDoublonsFiles(nbFilesDoublons);
						setOldNbUnknownFiles(nbFilesUnknown);
						setOldNbErrorFiles(nbFilesErrors);

						// Elapsed import time in milliseconds. It is used first for the spent-time
						// text and then rescaled in place into the remaining-time estimate.
						long manageDuration = importedSites.getDuration();

						// Written on every redraw, even before counting finishes, for example
						// "0/0" at the start.
						detectedFilesValueLabel.setText(nbFilesManaged + "/" + nbFiles);
						if (nbFilesSuccess > 0) {
							successFilesValueLabel.setText("" + nbFilesSuccess);
							successFilesValueLabel.setForeground(ColorVariables.blueColor);
						} else {
							successFilesValueLabel.setText("-");
							successFilesValueLabel.setForeground(ColorVariables.greyColor);
						}
						if (nbFilesSummaries > 0) {
							summaryFilesValueLabel.setText("" + nbFilesSummaries);
							summaryFilesValueLabel.setForeground(ColorVariables.blueColor);
						} else {
							summaryFilesValueLabel.setText("-");
							summaryFilesValueLabel.setForeground(ColorVariables.greyColor);
						}
						if (nbFilesDoublons > 0) {
							doublonFilesValueLabel.setText("" + nbFilesDoublons);
							doublonFilesValueLabel.setForeground(ColorVariables.redColor);
						} else {
							doublonFilesValueLabel.setText("-");
							doublonFilesValueLabel.setForeground(ColorVariables.greyColor);
						}
						if (nbFilesErrors > 0) {
							errorFilesValueLabel.setText("" + nbFilesErrors);
							errorFilesValueLabel.setForeground(ColorVariables.redColor);
						} else {
							errorFilesValueLabel.setText("-");
							errorFilesValueLabel.setForeground(ColorVariables.greyColor);
						}
						if (nbFilesUnknown > 0) {
							unknownFilesValueLabel.setText("" + nbFilesUnknown);
							unknownFilesValueLabel.setForeground(ColorVariables.redColor);
						} else {
							unknownFilesValueLabel.setText("-");
							unknownFilesValueLabel.setForeground(ColorVariables.greyColor);
						}

						// The time and hand texts are refreshed only once the thread reports
						// isCounted; before that the previous texts remain.
						if (loadingThread.isCounted()) {

							String strTimeSpent = "";

							long realManageDuration = manageDuration;

							// calculate the number of days(dd), hours, minutes
							// and seconds
							final long days = TimeUnit.MILLISECONDS.toDays(realManageDuration);
							// Each subtraction removes the whole units already counted and leaves
							// the remainder for the next, smaller unit. For example, 90,061,000 ms
							// gives 1 day, then 3,661,000 ms gives 1 hour, 61,000 ms gives 1
							// minute and 1,000 ms gives 1 second.
							realManageDuration -= days * 24 * 60 * 60 * 1000;
							final long hours = TimeUnit.MILLISECONDS.toHours(realManageDuration);
							realManageDuration -= hours * 60 * 60 * 1000;
							final long minutes = TimeUnit.MILLISECONDS.toMinutes(realManageDuration);
							realManageDuration -= minutes * 60 * 1000;
							final long seconds = TimeUnit.MILLISECONDS.toSeconds(realManageDuration);

							// Zero parts are skipped and only the days part has no leading space.
							// So 61,000 ms becomes " 1" plus messageMinutes plus " 1" plus
							// messageSeconds, and anything under 1,000 ms gives an empty text.
							if (days > 0) {
								strTimeSpent += days + messageDays;
							}
							if (hours > 0) {
								strTimeSpent += " " + hours + messageHours;
							}
							if (minutes > 0) {
								strTimeSpent += " " + minutes + messageMinutes;
							}
							if (seconds > 0) {
								strTimeSpent += " " + seconds + messageSeconds;
							}

							int nbHandsPerSecond = 0;
							// The rate is hands divided by whole elapsed seconds, truncated. For
							// example, 5,000 hands in 125,000 ms give 40 per second. Under one
							// second the division is skipped and no rate is appended.
							if (loadingThread.getNbHandsImported() > 0
									&& TimeUnit.MILLISECONDS.toSeconds(manageDuration) > 0) {
								nbHandsPerSecond = (int) (loadingThread.getNbHandsImported()
										/ TimeUnit.MILLISECONDS.toSeconds(manageDuration));
							}

							if (nbHandsPerSecond > 0) {
								strTimeSpent += " (" + nbHandsPerSecond + " " + I18NManager
										.getMessage("imports.progression.hands") + "/s)";
							}

							spentValueLabel.setText(strTimeSpent);
							if (loadingThread.getNbHandsImported() > 0) {
								// The hands label is left untouched while the count is 0, so it
								// keeps "-" or its last value.
								totalHandsImportedValueLabel.setText(loadingThread.getNbHandsImported() + " " + I18NManager
										.getMessage("imports.progression.hands"));
							}
						}

						if (loadingThread.isCounted()) {

							// Average time per handled file, counting doublons, multiplied by the
							// files not yet managed. For example, 60,000 ms with 20 managed and 10
							// doublons is 2,000 ms each; times the 80 left of 100 files gives
							// 160,000 ms, shown as 2 minutes 40 seconds. With nothing handled yet,
							// the elapsed time itself is shown.
							if (nbFilesManaged > 0 || nbFilesDoublons > 0) {
								manageDuration /= nbFilesManaged + nbFilesDoublons;
								manageDuration *= nbFiles - nbFilesManaged;
							}

							String strRemainingTime = "";

							// calculate the number of days(dd), hours, minutes
							// and seconds
							final long days = TimeUnit.MILLISECONDS.toDays(manageDuration);
							manageDuration -= days * 24 * 60 * 60 * 1000;
							final long hours = TimeUnit.MILLISECONDS.toHours(manageDuration);
							manageDuration -= hours * 60 * 60 * 1000;
							final long minutes = TimeUnit.MILLISECONDS.toMinutes(manageDuration);
							manageDuration -= minutes * 60 * 1000;
							final long seconds = TimeUnit.MILLISECONDS.toSeconds(manageDuration);

							if (days > 0) {
								strRemainingTime += days + messageDays;
							}
							if (hours > 0) {
								strRemainingTime += " " + hours + messageHours;
							}
							if (minutes > 0) {
								strRemainingTime += " " + minutes + messageMinutes;
							}
							if (seconds > 0) {
								strRemainingTime += " " + seconds + messageSeconds;
							}

							// When every file is managed the estimate becomes 0, so the value is
							// an empty string.
							remainingValueLabel.setText(strRemainingTime);
						}

						final String strFileName = loadingThread.getCurrentImportedFileName();
						final String strFileSize = loadingThread.getCurrentImportedFileSize();

						// The name and size are wrapped in HTML so the name renders in italics.
						// Without a current file the label is cleared.
						if (strFileName != null) {
							getCurrentSessionFileLabel()
									.setText("<html><i>" + strFileName + "</i> (" + strFileSize + ")</html>");
						} else {
							getCurrentSessionFileLabel().setText("");
						}

						// Percent of files managed, truncated: 37 of 120 gives 3,700 / 120 = 30.
						// With no positive file count, 100 appears only when counting is done and
						// the count is exactly 0; otherwise the value is 0.
						int progression = 0;
						if (nbFiles > 0) {
							progression = nbFilesManaged * 100 / nbFiles;
						} else if (loadingThread.isCounted()) {
							if (nbFiles == 0) {
								progression = 100;
							}
						}

						// The bar and the stopped card's text get the same value, so switching
						// cards always shows the latest figure.
						loadingProgress.setValue(progression);
						loadingLabel.setText(progression + " %");

						// Hook run after every redraw. The base version stores the same thread
						// again.
						importProgressed(loadingThread);
					}
				} else {
					// With no thread, the counters return to 0 and importStopped runs on every
					// tick, about once a second, for as long as loadingThread stays null.
					GameImportProgressionPanel.this.setOldNbDoublonsFiles(0);
					GameImportProgressionPanel.this.setOldNbErrorFiles(0);
					GameImportProgressionPanel.this.setOldNbUnknownFiles(0);

					importStopped();
				}
			}
		}, 0, 1000);
	}

	/**
	 * After this the panel no longer refreshes, because a cancelled java.util.Timer cannot accept
	 * new tasks.
	 */
	public void removeInstance() {
		getInstances().remove(this);
		timer.cancel();
	}

	/**
	 * Puts the controls into the running look: both buttons offer stop, manual imports are
	 * disabled, the remaining-time row and file name are shown, and the bar card is selected. It
	 * also re-enables the start button that the click handlers disable. MainPanel is notified only
	 * when one exists.
	 */
	public void startImport() {
		getStartImportButton().setEnabled(true);
		getStartImportButton().setText(I18NManager.getMessage("imports.stop").replace("<html><center>", "")
				.replace("</center></html>", "").replace("<br>", " "));
		getStartImportButton().setIcon(XImageIcon.getIcon("/images/import/stop-16x16.png"));

		getStartImportButton2().setEnabled(true);
		getStartImportButton2().setText(I18NManager.getMessage("imports.stop"));
		getStartImportButton2().setIcon(XImageIcon.getIcon("/images/import/stop-16x16.png"));

		getManualImportFilesButton().setEnabled(false);
		getManualImportFolderButton().setEnabled(false);
		getManualImportProcessedButton().setEnabled(false);

		remainingLabel.setVisible(true);
		remainingValueLabel.setVisible(true);

		progressCardLayout.show(progressPanel, "PROGRESS");
		currentSessionFileLabel.setVisible(true);

		if (MainPanel.getMainPanel() != null) {
			MainPanel.getMainPanel().changeImportStatus(false);
		}
	}

	/**
	 * Puts the controls into the stopped look: both buttons offer start again with the start icon,
	 * and the three manual-import items are re-enabled. MainPanel is notified only when one
	 * exists.
	 */
	public void stopImport() {
		getStartImportButton().setEnabled(true);
		getStartImportButton().setText(I18NManager.getMessage("imports.start").replace("<html><center>", "")
				.replace("</center></html>", "").replace("<br>", " "));
		getStartImportButton().setIcon(XImageIcon.getIcon("/images/import/start-16x16.png"));

		getStartImportButton2().setEnabled(true);
		getStartImportButton2().setText(I18NManager.getMessage("imports.start"));
		getStartImportButton2().setIcon(XImageIcon.getIcon("/images/import/start-16x16.png"));

		getManualImportFilesButton().setEnabled(true);
		getManualImportFolderButton().setEnabled(true);
		getManualImportProcessedButton().setEnabled(true);

		// The title stays visible only when the value holds more than one character. After
		// resetTimes ("-") or with an empty estimate it is hidden, while a real estimate keeps it;
		// the value label itself is hidden unconditionally.
		remainingLabel.setVisible(remainingValueLabel.getText().length() > 1);
		remainingValueLabel.setVisible(false);

		// The stopped card shows the percent text instead of the bar, and the current-file line is
		// hidden.
		progressCardLayout.show(progressPanel, "STOPPED");
		currentSessionFileLabel.setVisible(false);

		if (MainPanel.getMainPanel() != null) {
			MainPanel.getMainPanel().changeImportStatus(true);
		}
	}

	/**
	 * Attaches listeners to both start buttons and the three manual-import menu items.
	 */
	private void createActionPanel() {
		getStartImportButton().setHorizontalAlignment(SwingConstants.LEFT);
		getStartImportButton().setFocusPainted(false);
		getStartImportButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// The button stays disabled until startImport or stopImport re-enables it.
				getStartImportButton().setEnabled(false);
				SelnolinApplication.getGameService().startOrStopImport(false, showEnd);
			}
		});
		getStartImportButton2().setHorizontalAlignment(SwingConstants.LEFT);
		getStartImportButton2().setFocusPainted(false);
		getStartImportButton2().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Makes the same call as the first start button, with the same showEnd.
				getStartImportButton().setEnabled(false);
				SelnolinApplication.getGameService().startOrStopImport(false, showEnd);
			}
		});

		manualImportFolderButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Folder and file modes share manualImport, and the dialog is parented to the
				// window that holds this panel.
				manualImport(JFileChooser.DIRECTORIES_ONLY, GuiUtils.getWindowAncestor(GameImportProgressionPanel.this));
			}
		});
		manualImportFilesButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				manualImport(JFileChooser.FILES_ONLY, GuiUtils.getWindowAncestor(GameImportProgressionPanel.this));
			}
		});
		manualImportProcessedButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// No chooser is shown; the call goes straight to the game service.
				SelnolinApplication.getGameService().reimportProcessed(true);
			}
		});
	}

	/**
	 * Opens a multi-select chooser in the given selection mode and passes the chosen files, with
	 * true, to the game service's startImport. Cancelling does nothing. A failing import is shown
	 * in a details dialog over ancestor instead of propagating.
	 */
	public void manualImport(final int selectionMode, final Window ancestor) {
		XFileChooser manualImportChooser = null;
		// Any exception while building the chooser on the saved folder falls back to a chooser at
		// the default location. For example, new File(null) throws a NullPointerException when the
		// property is missing.
		try {
			manualImportChooser = new XFileChooser(new File(SelnolinApplication.getParametersService()
					.getPropertyString("manual_import_last_folder")));
		} catch (final Exception e) {
			manualImportChooser = new XFileChooser();
		}
		manualImportChooser.setFileSelectionMode(selectionMode);
		manualImportChooser.setMultiSelectionEnabled(true);
		// switch the chooser to the details view when the look and feel offers it
		final Action details = manualImportChooser.getActionMap().get("viewTypeDetails");
		if (details != null) {
			// The action is invoked with a null event.
			details.actionPerformed(null);
		}

		if (manualImportChooser.showOpenDialog(ancestor) == JFileChooser.APPROVE_OPTION) {
			try {
				SelnolinApplication.getGameService().startImport(manualImportChooser.getSelectedFiles(), true);
			} catch (final Exception e) {
				SelnolinApplication.getGuiService().showDetailsDialog(ancestor, null, null, e);
			}
		}
	}

	/**
	 * Builds eleven equal grid rows: hands, detected files, the five outcome rows, spent time,
	 * remaining time, the progress cards and the current file. These rows are then wrapped with
	 * the hidden counting label below them. Each row is a BorderLayout with a fixed-width bold
	 * title on the WEST side and the value in the CENTER, and the outcome rows add their open
	 * button on the EAST side.
	 */
	private JPanel createLoadingPanel() {

		// The row count matches the eleven components added below. GridLayout gives every cell the
		// same height, whatever preferred height a row asks for.
		final JPanel loadingPanel = new JPanel(new GridLayout(11, 1));
		loadingPanel.setOpaque(false);
		loadingPanel.setPreferredSize(new Dimension(400, 330));

		// HANDS IMPORTED PANEL

		final JPanel newHandsPanel = new JPanel(new BorderLayout());
		newHandsPanel.setOpaque(false);

		final JLabel newHandsLabel = new JLabel(I18NManager.getMessage("wizard.import.hands_imported") + " : ");
		// This title derives bold from its value label's font before that font is changed. The
		// other titles derive from currentSessionFileLabel, which is still upright because its
		// italic is applied only at the end.
		newHandsLabel.setFont(totalHandsImportedValueLabel.getFont().deriveFont(Font.BOLD));
		newHandsLabel.setPreferredSize(new Dimension(200, 20));
		newHandsLabel.setVerticalAlignment(SwingConstants.CENTER);
		newHandsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		newHandsPanel.add(newHandsLabel, BorderLayout.WEST);

		// Two derivations in a row: the first sets size 12, and the second adds bold while keeping
		// the 12-point size.
		totalHandsImportedValueLabel.setFont(totalHandsImportedValueLabel.getFont().deriveFont(12f));
		totalHandsImportedValueLabel.setFont(totalHandsImportedValueLabel.getFont().deriveFont(Font.BOLD));
		totalHandsImportedValueLabel.setForeground(blueColor);
		totalHandsImportedValueLabel.setPreferredSize(new Dimension(200, 20));
		totalHandsImportedValueLabel.setVerticalAlignment(SwingConstants.CENTER);
		totalHandsImportedValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		newHandsPanel.add(totalHandsImportedValueLabel, BorderLayout.CENTER);

		loadingPanel.add(newHandsPanel);

		// DETECTED FILES PANEL

		final JPanel detectedPanel = new JPanel(new BorderLayout());
		detectedPanel.setOpaque(false);

		final JLabel detectedFilesLabel = new JLabel(I18NManager.getMessage("wizard.import.detected_files") + " : ");
		detectedFilesLabel.setFont(currentSessionFileLabel.getFont().deriveFont(Font.BOLD));
		detectedFilesLabel.setPreferredSize(new Dimension(200, 20));
		detectedFilesLabel.setVerticalAlignment(SwingConstants.CENTER);
		detectedFilesLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detectedPanel.add(detectedFilesLabel, BorderLayout.WEST);

		detectedFilesValueLabel.setFont(detectedFilesValueLabel.getFont().deriveFont(12f));
		detectedFilesValueLabel.setFont(detectedFilesValueLabel.getFont().deriveFont(Font.BOLD));
		detectedFilesValueLabel.setForeground(blueColor);
		detectedFilesValueLabel.setPreferredSize(new Dimension(200, 20));
		detectedFilesValueLabel.setVerticalAlignment(SwingConstants.CENTER);
		detectedFilesValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detectedPanel.add(detectedFilesValueLabel, BorderLayout.CENTER);

		loadingPanel.add(detectedPanel);

		// SUCCESS FILES PANEL

		final JPanel successFilesPanel = new JPanel(new BorderLayout());
		successFilesPanel.setOpaque(false);

		final JLabel successFilesLabel = new JLabel(I18NManager.getMessage("logs.import.navigation.1000") + " : ");
		successFilesLabel.setFont(currentSessionFileLabel.getFont().deriveFont(Font.BOLD));
		successFilesLabel.setPreferredSize(new Dimension(200, 20));
		successFilesLabel.setVerticalAlignment(SwingConstants.CENTER);
		successFilesLabel.setHorizontalAlignment(SwingConstants.LEFT);
		successFilesPanel.add(successFilesLabel, BorderLayout.WEST);

		successFilesValueLabel.setFont(successFilesValueLabel.getFont().deriveFont(12f));
		successFilesValueLabel.setFont(successFilesValueLabel.getFont().deriveFont(Font.BOLD));
		successFilesValueLabel.setForeground(greyColor);
		successFilesValueLabel.setPreferredSize(new Dimension(200, 25));
		successFilesValueLabel.setVerticalAlignment(SwingConstants.CENTER);
		successFilesValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		successFilesPanel.add(successFilesValueLabel, BorderLayout.CENTER);

		openSuccessFiles.setVisible(false);
		// Shows the import frame on the event thread, then builds and applies the navigation on a
		// separate thread. That thread copies the node of global tab 5, module 3, filters it by
		// nodeImport_TYPE_OK, sets the errors module's start-time filter to the loading thread's
		// start date and its origin filter to 1, then navigates.
		openSuccessFiles.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent evt) {
				MainPanel.getMainPanel().getImportFrame().setVisible(true);
				// getClass() is evaluated inside the anonymous listener, so the thread is named
				// after that listener class.
				new Thread(getClass().getName()) {

					@Override
					public void run() {
						final GlobalNavigationNode node = new GlobalNavigationNode(
								MainPanel.getMainPanel().getGlobalTab(5).getModule(3).getGlobalNavigationNode());
						node.setFilterNode(ParameterVariables.nodeImport_TYPE_OK);
						// getLoadingThread() is read when the worker runs, so the list is scoped
						// by whichever thread the panel holds at that moment.
						MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule()
								.getStartTimeFilter().setDate(getLoadingThread().getStartDate());
						MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule()
								.getOriginFilter().setValue(1);
						MainPanel.getMainPanel().setCurrentGlobalNavigationNode(node, true, true);
					}
				}.start();
			}
		});
		successFilesPanel.add(openSuccessFiles, BorderLayout.EAST);

		loadingPanel.add(successFilesPanel);

		// SUMMARIES PANEL

		final JPanel summaryFilesPanel = new JPanel(new BorderLayout());
		summaryFilesPanel.setOpaque(false);

		final JLabel summaryFilesLabel = new JLabel(I18NManager.getMessage("logs.import.navigation.1500") + " : ");
		summaryFilesLabel.setFont(currentSessionFileLabel.getFont().deriveFont(Font.BOLD));
		summaryFilesLabel.setPreferredSize(new Dimension(200, 20));
		summaryFilesLabel.setVerticalAlignment(SwingConstants.CENTER);
		summaryFilesLabel.setHorizontalAlignment(SwingConstants.LEFT);
		summaryFilesPanel.add(summaryFilesLabel, BorderLayout.WEST);

		summaryFilesValueLabel.setFont(summaryFilesValueLabel.getFont().deriveFont(12f));
		summaryFilesValueLabel.setFont(summaryFilesValueLabel.getFont().deriveFont(Font.BOLD));
		summaryFilesValueLabel.setForeground(greyColor);
		summaryFilesValueLabel.setPreferredSize(new Dimension(200, 25));
		summaryFilesValueLabel.setVerticalAlignment(SwingConstants.CENTER);
		summaryFilesValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		summaryFilesPanel.add(summaryFilesValueLabel, BorderLayout.CENTER);

		openSummaryFiles.setVisible(false);
		// Same flow as the success button, filtered by nodeImport_TYPE_SUMMARY.
		openSummaryFiles.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent evt) {
				MainPanel.getMainPanel().getImportFrame().setVisible(true);
				new Thread(getClass().getName()) {

					@Override
					public void run() {
						final GlobalNavigationNode node = new GlobalNavigationNode(
								MainPanel.getMainPanel().getGlobalTab(5).getModule(3).getGlobalNavigationNode());
						node.setFilterNode(ParameterVariables.nodeImport_TYPE_SUMMARY);
						MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule()
								.getStartTimeFilter().setDate(getLoadingThread().getStartDate());
						MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule()
								.getOriginFilter().setValue(1);
						MainPanel.getMainPanel().setCurrentGlobalNavigationNode(node, true, true);
					}
				}.start();
			}
		});
		summaryFilesPanel.add(openSummaryFiles, BorderLayout.EAST);

		loadingPanel.add(summaryFilesPanel);

		// DOUBLON FILES PANEL

		final JPanel doublonFilesPanel = new JPanel(new BorderLayout());
		doublonFilesPanel.setOpaque(false);
		doublonFilesPanel.setPreferredSize(new Dimension(400, 45));

		final JLabel doublonFilesLabel = new JLabel(I18NManager.getMessage("logs.import.navigation.2000") + " : ");
		doublonFilesLabel.setFont(currentSessionFileLabel.getFont().deriveFont(Font.BOLD));
		doublonFilesLabel.setPreferredSize(new Dimension(200, 45));
		doublonFilesLabel.setVerticalAlignment(SwingConstants.CENTER);
		doublonFilesLabel.setHorizontalAlignment(SwingConstants.LEFT);
		doublonFilesPanel.add(doublonFilesLabel, BorderLayout.WEST);

		doublonFilesValueLabel.setFont(doublonFilesValueLabel.getFont().deriveFont(12f));
		doublonFilesValueLabel.setFont(doublonFilesValueLabel.getFont().deriveFont(Font.BOLD));
		doublonFilesValueLabel.setForeground(greyColor);
		doublonFilesValueLabel.setPreferredSize(new Dimension(200, 45));
		doublonFilesValueLabel.setVerticalAlignment(SwingConstants.CENTER);
		doublonFilesValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		doublonFilesPanel.add(doublonFilesValueLabel, BorderLayout.CENTER);

		openDoublonFiles.setVisible(false);
		// Same flow as the success button, filtered by nodeImport_TYPE_DOUBLON.
		openDoublonFiles.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent evt) {
				MainPanel.getMainPanel().getImportFrame().setVisible(true);
				new Thread(getClass().getName()) {

					@Override
					public void run() {
						final GlobalNavigationNode node = new GlobalNavigationNode(
								MainPanel.getMainPanel().getGlobalTab(5).getModule(3).getGlobalNavigationNode());
						node.setFilterNode(ParameterVariables.nodeImport_TYPE_DOUBLON);
						MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule()
								.getStartTimeFilter().setDate(getLoadingThread().getStartDate());
						MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule()
								.getOriginFilter().setValue(1);
						MainPanel.getMainPanel().setCurrentGlobalNavigationNode(node, true, true);
					}
				}.start();
			}
		});
		doublonFilesPanel.add(openDoublonFiles, BorderLayout.EAST);

		loadingPanel.add(doublonFilesPanel);

		// ERROR FILES PANEL

		final JPanel errorFilesPanel = new JPanel(new BorderLayout());
		errorFilesPanel.setOpaque(false);

		final JLabel errorFilesLabel = new JLabel(I18NManager.getMessage("logs.import.navigation.3000") + " : ");
		errorFilesLabel.setFont(currentSessionFileLabel.getFont().deriveFont(Font.BOLD));
		errorFilesLabel.setPreferredSize(new Dimension(200, 45));
		errorFilesLabel.setVerticalAlignment(SwingConstants.CENTER);
		errorFilesLabel.setHorizontalAlignment(SwingConstants.LEFT);
		errorFilesPanel.add(errorFilesLabel, BorderLayout.WEST);

		errorFilesValueLabel.setFont(errorFilesValueLabel.getFont().deriveFont(12f));
		errorFilesValueLabel.setFont(errorFilesValueLabel.getFont().deriveFont(Font.BOLD));
		errorFilesValueLabel.setForeground(greyColor);
		errorFilesValueLabel.setPreferredSize(new Dimension(200, 45));
		errorFilesValueLabel.setVerticalAlignment(SwingConstants.CENTER);
		errorFilesValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		errorFilesPanel.add(errorFilesValueLabel, BorderLayout.CENTER);

		openErrorFiles.setVisible(false);
		// Same flow as the success button, filtered by nodeImport_TYPE_ERROR.
		openErrorFiles.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent evt) {
				MainPanel.getMainPanel().getImportFrame().setVisible(true);
				new Thread(getClass().getName()) {

					@Override
					public void run() {
						final GlobalNavigationNode node = new GlobalNavigationNode(
								MainPanel.getMainPanel().getGlobalTab(5).getModule(3).getGlobalNavigationNode());
						node.setFilterNode(ParameterVariables.nodeImport_TYPE_ERROR);
						MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule()
								.getStartTimeFilter().setDate(getLoadingThread().getStartDate());
						MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule()
								.getOriginFilter().setValue(1);
						MainPanel.getMainPanel().setCurrentGlobalNavigationNode(node, true, true);
					}
				}.start();
			}
		});
		errorFilesPanel.add(openErrorFiles, BorderLayout.EAST);

		loadingPanel.add(errorFilesPanel);

		// UNKNOWN FILES PANEL

		final JPanel unknownFilesPanel = new JPanel(new BorderLayout());
		unknownFilesPanel.setOpaque(false);

		final JLabel unknownFilesLabel = new JLabel(I18NManager.getMessage("logs.import.navigation.4000") + " : ");
		unknownFilesLabel.setFont(currentSessionFileLabel.getFont().deriveFont(Font.BOLD));
		unknownFilesLabel.setPreferredSize(new Dimension(200, 20));
		unknownFilesLabel.setVerticalAlignment(SwingConstants.CENTER);
		unknownFilesLabel.setHorizontalAlignment(SwingConstants.LEFT);
		unknownFilesPanel.add(unknownFilesLabel, BorderLayout.WEST);

		unknownFilesValueLabel.setFont(unknownFilesValueLabel.getFont().deriveFont(12f));
		unknownFilesValueLabel.setFont(unknownFilesValueLabel.getFont().deriveFont(Font.BOLD));
		unknownFilesValueLabel.setForeground(greyColor);
		unknownFilesValueLabel.setPreferredSize(new Dimension(200, 25));
		unknownFilesValueLabel.setVerticalAlignment(SwingConstants.CENTER);
		unknownFilesValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		unknownFilesPanel.add(unknownFilesValueLabel, BorderLayout.CENTER);

		openUnknownFiles.setVisible(false);
		// Same flow as the success button, filtered by nodeImport_TYPE_UNRECOGNIZED.
		openUnknownFiles.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent evt) {
				MainPanel.getMainPanel().getImportFrame().setVisible(true);
				new Thread(getClass().getName()) {

					@Override
					public void run() {
						final GlobalNavigationNode node = new GlobalNavigationNode(
								MainPanel.getMainPanel().getGlobalTab(5).getModule(3).getGlobalNavigationNode());
						node.setFilterNode(ParameterVariables.nodeImport_TYPE_UNRECOGNIZED);
						MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule()
								.getStartTimeFilter().setDate(getLoadingThread().getStartDate());
						MainPanel.getMainPanel().getImportFrame().getImportGlobalTab().getImportErrorsModule()
								.getOriginFilter().setValue(1);
						MainPanel.getMainPanel().setCurrentGlobalNavigationNode(node, true, true);
					}
				}.start();
			}
		});
		unknownFilesPanel.add(openUnknownFiles, BorderLayout.EAST);

		loadingPanel.add(unknownFilesPanel);

		// DURATION PANEL

		final JPanel spentPanel = new JPanel(new BorderLayout());
		spentPanel.setOpaque(false);

		final JLabel spentLabel = new JLabel(I18NManager.getMessage("wizard.import.spent_time") + " : ");
		spentLabel.setFont(currentSessionFileLabel.getFont().deriveFont(Font.BOLD));
		spentLabel.setPreferredSize(new Dimension(200, 45));
		spentLabel.setHorizontalAlignment(SwingConstants.LEFT);
		spentPanel.add(spentLabel, BorderLayout.WEST);

		spentValueLabel.setFont(spentValueLabel.getFont().deriveFont(12f));
		spentValueLabel.setFont(spentValueLabel.getFont().deriveFont(Font.BOLD));
		spentValueLabel.setForeground(blueColor);
		spentValueLabel.setPreferredSize(new Dimension(200, 45));
		spentValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		spentPanel.add(spentValueLabel, BorderLayout.CENTER);

		loadingPanel.add(spentPanel);

		// REMAINING TIME PANEL

		final JPanel remainingPanel = new JPanel(new BorderLayout());
		remainingPanel.setOpaque(false);

		remainingLabel.setFont(currentSessionFileLabel.getFont().deriveFont(Font.BOLD));
		remainingLabel.setPreferredSize(new Dimension(200, 45));
		remainingLabel.setHorizontalAlignment(SwingConstants.LEFT);
		remainingPanel.add(remainingLabel, BorderLayout.WEST);

		remainingValueLabel.setFont(remainingValueLabel.getFont().deriveFont(12f));
		remainingValueLabel.setFont(remainingValueLabel.getFont().deriveFont(Font.BOLD));
		remainingValueLabel.setForeground(blueColor);
		remainingValueLabel.setPreferredSize(new Dimension(100, 45));
		remainingValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		remainingPanel.add(remainingValueLabel, BorderLayout.CENTER);

		loadingPanel.add(remainingPanel);

		// The 0 to 100 range matches the percent the timer computes, and the bar also paints its
		// own percent string.
		loadingProgress.setMinimum(0);
		loadingProgress.setMaximum(100);
		loadingProgress.setValue(0);
		loadingProgress.setStringPainted(true);

		progressPanel.setOpaque(false);
		// Card names must match the strings passed to show in startImport and stopImport.
		progressPanel.add(loadingProgress, "PROGRESS");

		final JPanel loadingLabelPanel = new JPanel(new BorderLayout());
		loadingLabelPanel.setOpaque(false);

		final JLabel loadedLabel = new JLabel(I18NManager.getMessage("wizard.import.loaded_label") + " : ");
		loadedLabel.setFont(currentSessionFileLabel.getFont().deriveFont(Font.BOLD));
		loadedLabel.setPreferredSize(new Dimension(200, 45));
		loadedLabel.setHorizontalAlignment(SwingConstants.LEFT);
		loadingLabelPanel.add(loadedLabel, BorderLayout.WEST);

		loadingLabel.setForeground(blueColor);
		loadingLabel.setPreferredSize(new Dimension(100, 45));
		loadingLabel.setHorizontalAlignment(SwingConstants.LEFT);
		loadingLabelPanel.add(loadingLabel, BorderLayout.CENTER);

		// The stopped card pairs a bold title with loadingLabel, which the timer keeps in step
		// with the bar.
		progressPanel.add(loadingLabelPanel, "STOPPED");

		loadingPanel.add(progressPanel);

		currentSessionFileLabel.setFont(currentSessionFileLabel.getFont().deriveFont(Font.ITALIC));
		currentSessionFileLabel.setPreferredSize(new Dimension(350, 45));
		// GridLayout ignores the BorderLayout constraint, so the label simply takes the eleventh
		// cell.
		loadingPanel.add(currentSessionFileLabel, BorderLayout.SOUTH);

		final JPanel globalLoadingPanel = new JPanel(new BorderLayout(0, 10));
		globalLoadingPanel.setOpaque(false);

		// Hidden here; other code reaches it through getCountingLabel.
		countingLabel.setVisible(false);
		countingLabel.setVerticalAlignment(SwingConstants.TOP);
		countingLabel.setVerticalTextPosition(SwingConstants.TOP);
		countingLabel.setForeground(blueColor);
		countingLabel.setPreferredSize(new Dimension(300, 60));
		countingLabel.setFont(countingLabel.getFont().deriveFont(Font.BOLD));
		countingLabel.setFont(countingLabel.getFont().deriveFont(12f));
		globalLoadingPanel.add(countingLabel, BorderLayout.SOUTH);

		globalLoadingPanel.add(loadingPanel, BorderLayout.CENTER);

		return globalLoadingPanel;
	}

	/**
	 * Recomputes only the spent-time, hands and remaining-time texts from the given thread. It
	 * does not touch the file counts, the progress or the stored loadingThread, and does not wait
	 * for isCounted; null does nothing. It uses the same breakdown and rate as the timer but takes
	 * the doublon count from the thread rather than the log counts.
	 */
	public void updateImportProgressionTimes(final GameLoadingThread loadingThread) {
		if (loadingThread != null) {
			final ImportProgression importedSites = loadingThread.getImportSiteProgressions();

			long manageDuration = importedSites.getDuration();
			final int nbFiles = loadingThread.getNbFiles();
			final int nbDoublons = loadingThread.getNbDoublons();
			final int nbFilesManaged = loadingThread.getNbFilesManaged();
			String strTimeSpent = "";

			long realManageDuration = manageDuration;

			// calculate the number of days(dd), hours, minutes and seconds
			final long days = TimeUnit.MILLISECONDS.toDays(realManageDuration);
			realManageDuration -= days * 24 * 60 * 60 * 1000;
			final long hours = TimeUnit.MILLISECONDS.toHours(realManageDuration);
			realManageDuration -= hours * 60 * 60 * 1000;
			final long minutes = TimeUnit.MILLISECONDS.toMinutes(realManageDuration);
			realManageDuration -= minutes * 60 * 1000;
			final long seconds = TimeUnit.MILLISECONDS.toSeconds(realManageDuration);

			if (days > 0) {
				strTimeSpent += days + messageDays;
			}
			if (hours > 0) {
				strTimeSpent += " " + hours + messageHours;
			}
			if (minutes > 0) {
				strTimeSpent += " " + minutes + messageMinutes;
			}
			if (seconds > 0) {
				strTimeSpent += " " + seconds + messageSeconds;
			}

			int nbHandsPerSecond = 0;
			if (loadingThread.getNbHandsImported() > 0 && TimeUnit.MILLISECONDS.toSeconds(manageDuration) > 0) {
				nbHandsPerSecond =
						(int) (loadingThread.getNbHandsImported() / TimeUnit.MILLISECONDS.toSeconds(manageDuration));
			}

			if (nbHandsPerSecond > 0) {
				strTimeSpent += " (" + nbHandsPerSecond + " " + I18NManager
						.getMessage("imports.progression.hands") + "/s)";
			}

			spentValueLabel.setText(strTimeSpent);
			if (loadingThread.getNbHandsImported() > 0) {
				totalHandsImportedValueLabel.setText(loadingThread.getNbHandsImported() + " " + I18NManager
						.getMessage("imports.progression.hands"));
			}

			// Per-file average multiplied by the files left, for example 30,000 ms with 5 managed,
			// 5 doublons and 40 files. That gives 3,000 ms per file times 35 files, or 105,000 ms,
			// shown as 1 minute 45 seconds.
			if (nbFilesManaged > 0 || nbDoublons > 0) {
				manageDuration /= nbFilesManaged + nbDoublons;
				manageDuration *= nbFiles - nbFilesManaged;
			}

			String strRemainingTime = "";

			// calculate the number of days(dd), hours, minutes and seconds
			final long days2 = TimeUnit.MILLISECONDS.toDays(manageDuration);
			manageDuration -= days2 * 24 * 60 * 60 * 1000;
			final long hours2 = TimeUnit.MILLISECONDS.toHours(manageDuration);
			manageDuration -= hours2 * 60 * 60 * 1000;
			final long minutes2 = TimeUnit.MILLISECONDS.toMinutes(manageDuration);
			manageDuration -= minutes2 * 60 * 1000;
			final long seconds2 = TimeUnit.MILLISECONDS.toSeconds(manageDuration);

			if (days2 > 0) {
				strRemainingTime += days2 + messageDays;
			}
			if (hours2 > 0) {
				strRemainingTime += " " + hours2 + messageHours;
			}
			if (minutes2 > 0) {
				strRemainingTime += " " + minutes2 + messageMinutes;
			}
			if (seconds2 > 0) {
				strRemainingTime += " " + seconds2 + messageSeconds;
			}

			remainingValueLabel.setText(strRemainingTime);
		}
	}

	/**
	 * Puts the three texts back to "-", the one-character placeholder that makes stopImport hide
	 * the remaining-time title.
	 */
	public void resetTimes() {
		spentValueLabel.setText("-");
		totalHandsImportedValueLabel.setText("-");
		remainingValueLabel.setText("-");
	}

	/**
	 * Hook checked by the timer on each redraw. Returning false leaves the open buttons as they
	 * are, which is hidden from the start.
	 */
	protected boolean showDetailsButtons() {
		return true;
	}

	/**
	 * Only stores the thread and raises updated. The labels change on the next timer tick, within
	 * about a second.
	 */
	public void updateImportProgression(final GameLoadingThread loadingThread) {
		setLoadingThread(loadingThread);

		this.updated = true;
	}

	/**
	 * Called by the timer after each redraw with the thread it drew from. The base version stores
	 * it again, which also refreshes startDate.
	 */
	public void importProgressed(final GameLoadingThread thread) {
		setLoadingThread(thread);
	}

	/**
	 * Called by the timer on every tick while no thread is set; the base version does nothing.
	 */
	public void importStopped() {
		// To be override !
	}

	public JProgressBar getLoadingProgress() {
		return loadingProgress;
	}

	public JLabel getDetectedFilesValueLabel() {
		return detectedFilesValueLabel;
	}

	public JLabel getSpentValueLabel() {
		return spentValueLabel;
	}

	public JLabel getRemainingValueLabel() {
		return remainingValueLabel;
	}

	public JLabel getCurrentSessionFileLabel() {
		return currentSessionFileLabel;
	}

	public JHandButton getStartImportButton() {
		return startImportButton;
	}

	public JMenuItem getManualImportFolderButton() {
		return manualImportFolderButton;
	}

	public JMenuItem getManualImportFilesButton() {
		return manualImportFilesButton;
	}

	public JMenuItem getManualImportProcessedButton() {
		return manualImportProcessedButton;
	}

	public JLabel getUnknownFilesValueLabel() {
		return unknownFilesValueLabel;
	}

	public JLabel getRemainingLabel() {
		return remainingLabel;
	}

	public GameLoadingThread getLoadingThread() {
		return this.loadingThread;
	}

	/**
	 * Only a non-null thread updates startDate; passing null keeps the previous date.
	 */
	public void setLoadingThread(final GameLoadingThread loadingThread) {
		this.loadingThread = loadingThread;
		if (loadingThread != null) {
			this.startDate = loadingThread.getStartDate();
		}
	}

	public int getOldNbDoublonsFiles() {
		return oldNbDoublonsFiles;
	}

	public void setOldNbDoublonsFiles(final int oldNbDoublonsFiles) {
		this.oldNbDoublonsFiles = oldNbDoublonsFiles;
	}

	public int getOldNbUnknownFiles() {
		return oldNbUnknownFiles;
	}

	public void setOldNbUnknownFiles(final int oldNbUnknownFiles) {
		this.oldNbUnknownFiles = oldNbUnknownFiles;
	}

	public int getOldNbErrorFiles() {
		return oldNbErrorFiles;
	}

	public void setOldNbErrorFiles(final int oldNbErrorFiles) {
		this.oldNbErrorFiles = oldNbErrorFiles;
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public static List<GameImportProgressionPanel> getInstances() {
		return instances;
	}

	public JLabel getCountingLabel() {
		return countingLabel;
	}

	public JHandButton getCloseFrameButton() {
		return closeFrameButton;
	}

	public JHandButton getStartImportButton2() {
		return startImportButton2;
	}
}
