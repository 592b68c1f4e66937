/*
 * Builds and runs the import settings dialog: a column of option checkboxes, a minimum-date
 * picker, a processed-folder chooser and a cloud synchronization block, with Cancel, Apply and
 * Close in a bottom toolbar. The checkboxes change only on-screen state, and each change calls
 * enableApply. apply writes every setting to the parameters service, while cancel reloads them
 * from it, so the controls hold only their constructed defaults until cancel has run. The
 * synchronization block follows XSyncEngine: a listener registered in the constructor and removed
 * in dispose calls refreshXSync, and the toggle and choose handlers pass the user's answers back
 * to the engine. A static reference to the last built dialog lets disableReimport untick the
 * reimport box from elsewhere.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XDateComboBox;
import com.selnolin.gui.component.common.XFileChooser;
import com.selnolin.gui.component.common.XHelpDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.sync.XSyncIndicator;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.xsync.XSyncEngine;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.VerticalLayout;

@SuppressWarnings("serial")
public class ImportOptionsDialog extends XHelpDialog implements ImportVariables {

	/**
	 * Set to the most recently constructed dialog; disableReimport reads it, so with several
	 * dialogs only the last one is reached.
	 */
	private static ImportOptionsDialog instance;
	
	private final JHandCheckBox autoDetectCheckBox = new JHandCheckBox("   "+I18NManager.getMessage("imports.parameters.auto_detect"));
	private final JHandCheckBox autoImportCheckBox = new JHandCheckBox("   "+I18NManager.getMessage("imports.parameters.auto_import"));
	private final JHandCheckBox moveAutoImportFoldersCheckBox = new JHandCheckBox("   "+I18NManager.getMessage("imports.parameters.move_auto_import_folders"));
	private final JHandCheckBox moveOMAHAFilesCheckBox = new JHandCheckBox("   "+I18NManager.getMessage("imports.parameters.move_auto_import_folders_omaha"));
	private final JHandCheckBox moveSummaryUnknowFilesCheckBox = new JHandCheckBox("   "+I18NManager.getMessage("imports.parameters.move_auto_import_folders_summary"));
	private final JHandCheckBox moveFilesNoHands = new JHandCheckBox("   "+I18NManager.getMessage("imports.parameters.move_auto_import_folders_nohands"));
	private final JHandCheckBox reimportHands = new JHandCheckBox("   "+I18NManager.getMessage("imports.parameters.reimport_hands"));
	private final JHandCheckBox dontImportBeforeCheckBox = new JHandCheckBox("   "+I18NManager.getMessage("imports.parameters.dont_import_before"));
	/**
	 * Package-visible picker for the earliest date to import; it is enabled only while
	 * dontImportBeforeCheckBox is ticked, and picking a date ticks that box.
	 */
	final XDateComboBox minDateCombo = SelnolinApplication.getGuiService().createDateComboBox();
	
	private final static int XSYNC_HEIGHT = 137;
	
	private final XFileChooser moveProcessedFolderChooser = new XFileChooser();
	private final JTextField moveProcessedFilesChooseTextField = new JTextField();
	private final JHandButton moveProcessedFilesButton = new JHandButton(I18NManager.getMessage("imports.parameters.processed_folder")+"...", XImageIcon.getIcon("/images/import/folder-16x16.png"));
	private final JHandButton resetHandHistoryFoldersButton = new JHandButton(I18NManager.getMessage("imports.parameters.reset_folders")+"...");
	
	private final JHandCheckBox synchroStartCheckbox = new JHandCheckBox(I18NManager.getMessage("imports.parameters.synchro.start"));
	private final JHandCheckBox synchroStartWaitCheckbox = new JHandCheckBox(I18NManager.getMessage("imports.parameters.synchro.start.wait"));
	private final JHandCheckBox synchroImportCheckbox = new JHandCheckBox(I18NManager.getMessage("imports.parameters.synchro.import"));
	private final JHandCheckBox synchroWhilePlayingCheckbox = new JHandCheckBox(I18NManager.getMessage("imports.parameters.synchro.playing"));

	private final JHandCheckBox xsyncCheckBox = new JHandCheckBox("   "+I18NManager.getMessage("imports.parameters.xsync"));
	private final JLabel xsyncStatusLabel = new JLabel();
	/**
	 * Scaled from 0 to 1000 so that refreshXSync can set progress in thousandths; see the
	 * computation there.
	 */
	private final JProgressBar xsyncProgressBar = new JProgressBar(0, 1000);
	private final JLabel xsyncPullLabel = new JLabel();
	private final JLabel xsyncIssuesLabel = new JLabel();
	/**
	 * Kept so that dispose can unregister exactly the listener added in the constructor; it is
	 * nulled afterwards so a second dispose does not remove it twice.
	 */
	private Runnable xsyncListener;
	private final JHandButton xsyncChooseButton =
			new JHandButton(I18NManager.getMessage("imports.parameters.xsync.choose")+"...");

	private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.apply"));
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
	private final JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));

	/**
	 * Registers itself as the static instance first, then builds the header, the option column,
	 * the sync block and the toolbar in display order; the controls are not loaded from stored
	 * values here.
	 */
	public ImportOptionsDialog(Window parent) {
		super(parent, I18NManager.getMessage("imports.parameters"));
		// Hiding rather than disposing on close keeps the instance, its fields and its engine
		// listener alive for the next showing.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		instance = this;

		SelnolinHeader header = new SelnolinHeader(I18NManager.getMessage("imports.parameters.header.title"), I18NManager.getMessage("imports.parameters.header.description"), XImageIcon.getIcon("/images/import/import-32x32.png"));
		add(header, BorderLayout.NORTH);

		final JPanel centerPanel = new JPanel(new VerticalLayout());
		add(GuiUtils.createCenteredPanel(centerPanel), BorderLayout.CENTER);

		// Each option checkbox only marks the dialog as having unsaved edits; nothing reaches the
		// parameters service until apply.
		autoDetectCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				enableApply();
			}
		});
		
		autoImportCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				enableApply();
			}
		});

		moveAutoImportFoldersCheckBox.setFocusPainted(false);
		moveAutoImportFoldersCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				enableApply();
			}
		});

		moveOMAHAFilesCheckBox.setFocusPainted(false);
		moveOMAHAFilesCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				enableApply();
			}
		});

		moveSummaryUnknowFilesCheckBox.setFocusPainted(false);
		moveSummaryUnknowFilesCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				enableApply();
			}
		});

		moveFilesNoHands.setFocusPainted(false);
		moveFilesNoHands.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				enableApply();
			}
		});

		reimportHands.setFocusPainted(false);
		reimportHands.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				enableApply();
			}
		});

		dontImportBeforeCheckBox.setFocusPainted(false);
		dontImportBeforeCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// The date picker follows the box, so a limit that is switched off cannot be
				// edited; cancel repeats this step after reloading.
				minDateCombo.setEnabled(dontImportBeforeCheckBox.isSelected());
				enableApply();
			}
		});

		minDateCombo.setPreferredSize(new Dimension(110,23));
		minDateCombo.setDateListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Choosing a date implies the user wants the limit, so the box is ticked without a
				// click on it.
				dontImportBeforeCheckBox.setSelected(true);
				enableApply();
			}
		});

		// The processed-folder path is changed only through the chooser, so its checks always run
		// before the text changes.
		moveProcessedFilesChooseTextField.setEditable(false);

		moveProcessedFilesButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				chooseProcessedFolder(evt);
			}
		});

		resetHandHistoryFoldersButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				resetHandHistoryFolders(e);
			}
		});
		
		moveProcessedFilesChooseTextField.setPreferredSize(new Dimension(420,25));

		synchroStartCheckbox.setFocusPainted(false);
		synchroStartCheckbox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// The wait option is shown only as a sub-choice of starting synchronization,
				// indented by the border set just below.
				synchroStartWaitCheckbox.setVisible(synchroStartCheckbox.isSelected());
				enableApply();
			}
		});

		synchroStartWaitCheckbox.setBorder(new EmptyBorder(0,20,0,0));
		synchroStartWaitCheckbox.setFocusPainted(false);
		synchroStartWaitCheckbox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				enableApply();
			}
		});

		synchroImportCheckbox.setFocusPainted(false);
		synchroImportCheckbox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				enableApply();
			}
		});

		synchroWhilePlayingCheckbox.setFocusPainted(false);
		synchroWhilePlayingCheckbox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				enableApply();
			}
		});

		centerPanel.add(autoDetectCheckBox);
		centerPanel.add(autoImportCheckBox);
		centerPanel.add(moveAutoImportFoldersCheckBox);
		centerPanel.add(moveOMAHAFilesCheckBox);
		centerPanel.add(moveSummaryUnknowFilesCheckBox);
		centerPanel.add(moveFilesNoHands);
		centerPanel.add(reimportHands);
		JLabel reimportLabel = new JLabel(I18NManager.getMessage("imports.parameters.reimport_hands.warning"));
		reimportLabel.setIcon(warningIcon);
		JPanel reimportPanel = new JPanel(new BorderLayout(0,0));
		reimportPanel.add(GuiUtils.createLeftAlignedPanel(reimportLabel), BorderLayout.WEST);
		reimportPanel.setBorder(new EmptyBorder(0,36,10,0));
		JLabel goodToKnowLabel = new JLabel(logsIcon);
		goodToKnowLabel.setCursor(handCursor);
		goodToKnowLabel.setToolTipText(I18NManager.getMessage("imports.parameters.reimport_hands.good_to_know"));
		reimportPanel.add(GuiUtils.createLeftAlignedPanel(goodToKnowLabel));
		centerPanel.add(reimportPanel);
		JPanel endDatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		endDatePanel.setBorder(new EmptyBorder(0,0,4,0));
		endDatePanel.add(dontImportBeforeCheckBox);
		endDatePanel.add(minDateCombo.getComponent());
		centerPanel.add(endDatePanel);

		// XSync cloud synchronization
		xsyncCheckBox.setFocusPainted(false);
		xsyncCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				xsyncToggled();
			}
		});
		xsyncChooseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				xsyncChoose();
			}
		});
		// Registered with the engine so that its notifications re-run refreshXSync; dispose
		// removes it again.
		xsyncListener = new Runnable() {
			public void run() {
				refreshXSync();
			}
		};
		XSyncEngine.get().addListener(xsyncListener);
		centerPanel.add(xsyncCheckBox);
		JPanel xsyncPanel = new JPanel(new VerticalLayout());
		xsyncPanel.setBorder(new EmptyBorder(0,36,8,0));
		xsyncPanel.add(GuiUtils.createLeftAlignedPanel(xsyncStatusLabel));
		xsyncProgressBar.setPreferredSize(new Dimension(220, 10));
		JPanel xsyncBarRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
		xsyncBarRow.setPreferredSize(new Dimension(220, 16));
		xsyncBarRow.add(xsyncProgressBar);
		xsyncPanel.add(xsyncBarRow);
		xsyncPanel.add(GuiUtils.createLeftAlignedPanel(xsyncPullLabel));
		xsyncPanel.add(GuiUtils.createLeftAlignedPanel(xsyncIssuesLabel));
		JPanel xsyncButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		xsyncButtons.add(xsyncChooseButton);
		xsyncPanel.add(xsyncButtons);
		centerPanel.add(xsyncPanel);

		centerPanel.add(moveProcessedFilesButton);
		centerPanel.add(moveProcessedFilesChooseTextField);
		centerPanel.add(resetHandHistoryFoldersButton);


		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(toolbarColor);

		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolbar.setOpaque(false);
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				cancel();
			}
		});
		toolbar.add(cancelButton);
		// Starts disabled; enableApply turns it on, and apply and cancel turn it off again, so its
		// state shows whether there are unsaved edits.
		applyButton.setEnabled(false);
		applyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				apply();
			}
		});
		toolbar.add(applyButton);
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				close();
			}
		});
		toolbar.add(closeButton);
		globalToolbar.add(toolbar, BorderLayout.CENTER);
		add(globalToolbar, BorderLayout.SOUTH);

		setSize(new Dimension(530, 687));
		setResizable(false);
	}

	/**
	 * Opens a folder-only chooser at the current processed folder and validates the choice. Each
	 * rejected choice shows a message and calls this method again, so the user loops until a
	 * folder is confirmed or the chooser is cancelled. The path reaches the text field only after
	 * the final confirmation, and the move itself waits for apply.
	 */
	private void chooseProcessedFolder(ActionEvent evt) {
		moveProcessedFolderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		moveProcessedFolderChooser.setCurrentDirectory(new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder")));

		SelnolinUtils.error("processed="+SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
		
		// Any result other than approve, such as cancelling or closing the chooser, leaves the
		// field unchanged and ends the retry loop.
		if (moveProcessedFolderChooser.showDialog(this, (String)I18NManager.getMessage("imports.parameters.dialog.approve_button")) == JFileChooser.APPROVE_OPTION) {
			try {
				String folderPath = moveProcessedFolderChooser.getSelectedFile().getAbsolutePath();
				File folder = new File(folderPath);

				if (!folder.exists()) {
					JOptionPane.showMessageDialog(this, I18NManager.getMessage("imports.parameters.invalid_folder"), I18NManager.getMessage("imports.parameters.invalid_folder.dialog_title"), JOptionPane.INFORMATION_MESSAGE);
					chooseProcessedFolder(evt);
				}
				else if (SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder").equals(folder.getAbsolutePath())) {
					// Choosing the folder already stored is refused, because apply would find no
					// change to move.
					JOptionPane.showMessageDialog(this, I18NManager.getMessage("imports.parameters.same_folder"), I18NManager.getMessage("imports.parameters.invalid_folder.dialog_title"), JOptionPane.INFORMATION_MESSAGE);
					chooseProcessedFolder(evt);
				}
				// Specific case of ~Selnolin/processed, we need to catch it before the next case
				else if (folder.getAbsolutePath().contains(SelnolinUtils.getInstallFolder()) && 
						!folder.getAbsolutePath().equals(new File(SelnolinUtils.getInstallFolder(), "processed").getAbsolutePath())) {
					// Any path that contains the install folder is refused, except
					// install/processed itself, which falls through to the checks below.
					JOptionPane.showMessageDialog(this, I18NManager.getMessage("imports.parameters.selnolin_folder_forbidden"), I18NManager.getMessage("imports.parameters.invalid_folder.dialog_title"), JOptionPane.INFORMATION_MESSAGE);
					chooseProcessedFolder(evt);
				}
				else if (SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder").contains(folder.getAbsolutePath()) ||
						folder.getAbsolutePath().contains(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"))) {
					// These are plain substring tests in both directions: a choice whose path
					// contains the current folder's path, or is contained in it, is refused. For
					// example, a current folder of /x/proc rejects both /x and /x/proc/sub.
					JOptionPane.showMessageDialog(this, I18NManager.getMessage("imports.parameters.impossible_folder"), I18NManager.getMessage("imports.parameters.invalid_folder.dialog_title"), JOptionPane.INFORMATION_MESSAGE);
					chooseProcessedFolder(evt);
				}
				else if (isNearAHandHistoryFolder(folder)) {
					// Refused when it overlaps a hand history folder of any room; see
					// isNearAHandHistoryFolder.
					JOptionPane.showMessageDialog(this, I18NManager.getMessage("imports.parameters.impossible_folder"), I18NManager.getMessage("imports.parameters.invalid_folder.dialog_title"), JOptionPane.INFORMATION_MESSAGE);
					chooseProcessedFolder(evt);
				}
				else {
					// The confirmation is parented to the main window; only OK stores the path in
					// the field and marks the dialog as edited.
					int answer = JOptionPane.showConfirmDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("imports.moving_frame.confirm.message"), I18NManager.getMessage("imports.moving_frame.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

					if(answer == JOptionPane.OK_OPTION) {
						moveProcessedFilesChooseTextField.setText(folderPath);
						enableApply();
					}
				}
			}
			catch (Exception e) {
				// Any failure during validation is shown in a details dialog instead of
				// propagating to the event thread.
				SelnolinApplication.getGuiService().showDetailsDialog(this, null, null, e);
			}
		}

	}
	
	/**
	 * Returns true when the folder equals a hand history folder of any room, lies inside one, or
	 * contains one. A separator is appended before each prefix test so that sibling names do not
	 * match. For /d/hh against a history folder /d/hh2, /d/hh does not start with /d/hh2/ and
	 * /d/hh2 does not start with /d/hh/, so the result is false.
	 */
	private boolean isNearAHandHistoryFolder(File folder) {
		String path = folder.getAbsolutePath();
		
		for (Room room : SelnolinApplication.getRoomService().getRooms()) {
			for (File historyFolder : SelnolinApplication.getRoomService().getRoom(room.getRoomType()).getHandHistoryFolders()) {
				String historyPath = historyFolder.getAbsolutePath();
				if (path.equals(historyPath) || path.startsWith(historyPath+File.separator) || historyPath.startsWith(path+File.separator)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * After a yes answer, every hand history folder of every room is removed and emptySiteFolders
	 * is then called; answering no or closing the dialog changes nothing.
	 */
	private void resetHandHistoryFolders(ActionEvent e) {
		int answer = JOptionPane.showConfirmDialog(this, I18NManager.getMessage("imports.parameters.reset_folders.question"), I18NManager.getMessage("imports.parameters.reset_folders"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if(answer == JOptionPane.YES_OPTION) {
			for (Room room : SelnolinApplication.getRoomService().getRooms()) {
				TotalList<File> realFolders = SelnolinApplication.getRoomService().getRoom(room.getRoomType()).getHandHistoryFolders();
				// Iterates over a copy so the loop does not depend on the room's own list while
				// folders are removed from it.
				TotalList<File> realFolders2 = new TotalList<File>(realFolders);
				for (File folder: realFolders2) {
					SelnolinApplication.getRoomService().removeHandHistoryFolder(room.getRoomType(), folder, true);
				} 
			}
			SelnolinApplication.getRoomService().emptySiteFolders();
		}
	}

	/**
	 * Starts the move through a MovingProcessedDialog added to the main window, then shows the new
	 * path in the field; apply calls this only when the path differs from the stored one.
	 */
	private void moveProcessedFolder(final String folderPath) {

		MovingProcessedDialog dialog = new MovingProcessedDialog(folderPath);
		SelnolinWindow.getWindow().addDialog(dialog);

		moveProcessedFilesChooseTextField.setText(folderPath);
	}

	/**
	 * Marks unsaved edits by turning on both Apply and Cancel; apply and cancel switch them off
	 * again.
	 */
	public void enableApply() {
		applyButton.setEnabled(true);
		cancelButton.setEnabled(true);
	}

	/**
	 * Closing discards unapplied edits by reloading the stored values, then hides the dialog so it
	 * can be shown again.
	 */
	public void close() {
		cancel();
		setVisible(false);
	}

	@Override
	public void dispose() {
		if (xsyncListener != null) {
			XSyncEngine.get().removeListener(xsyncListener);
			xsyncListener = null;
		}
		super.dispose();
	}

	/*
	 * Gives focus to the cloud synchronization checkbox and scrolls it
	 * into view, once pending UI events have been processed.
	 */
	public void focusSync() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				xsyncCheckBox.requestFocusInWindow();
				xsyncCheckBox.scrollRectToVisible(xsyncCheckBox.getBounds());
			}
		});
	}

	/**
	 * Writes each option to the parameters service. The buttons are disabled first, so the dialog
	 * no longer shows pending edits.
	 */
	private void apply() {
		applyButton.setEnabled(false);
		cancelButton.setEnabled(false);

		SelnolinApplication.getParametersService().updateProperty("import_autodetect", autoDetectCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("import_autostart", autoImportCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("import_moveprocessed", moveAutoImportFoldersCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_omaha", moveOMAHAFilesCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_summary", moveSummaryUnknowFilesCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_nohands", moveFilesNoHands.isSelected());
		SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_reimport_hands", reimportHands.isSelected());
		SelnolinApplication.getParametersService().updateProperty("import_min_date", dontImportBeforeCheckBox.isSelected());
		Calendar cal = Calendar.getInstance();
		cal.setTime(minDateCombo.getDate());
		// The date is stored as year-month-day using Calendar's zero-based month, so the fifteenth
		// of January of year Y is stored as Y-0-15. cancel parses it with the same convention, so
		// the value is read back as the same day.
		SelnolinApplication.getParametersService().updateProperty("import_min_date_value", cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH));

		String folderPath = moveProcessedFilesChooseTextField.getText();
		// The move runs only when the field differs from the stored folder path; an unchanged path
		// skips the moving dialog.
		if (!SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder").equals(folderPath)) {
			moveProcessedFolder(folderPath);
		}
		
		// When reimport is chosen, the HUD is stopped if it is monitoring at that moment.
		if (reimportHands.isSelected() && SelnolinApplication.getHudDisplayService().isMonitoring()) {
			MainPanel.getMainPanel().startStopHUD(false);
		}
		
		// The three synchro properties and synchronizing while playing are written as off on every
		// apply, whatever the synchro checkboxes show.
		ParameterService.updateParamsProperties("synchro.start", false);
		ParameterService.updateParamsProperties("synchro.start.wait", false);
		ParameterService.updateParamsProperties("synchro.import", false);
		SelnolinApplication.getSyncService().setSynchronizingWhilePlaying(false);
	}

	/**
	 * Reloads each control from the parameters service and clears the unsaved-edit state. It is
	 * also the first load of stored values, since the constructor sets none.
	 */
	public void cancel() {
		applyButton.setEnabled(false);
		cancelButton.setEnabled(false);

		autoDetectCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("import_autodetect"));
		autoImportCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("import_autostart"));
		moveAutoImportFoldersCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("import_moveprocessed"));
		moveOMAHAFilesCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("import_moveprocessed_omaha"));
		moveSummaryUnknowFilesCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("import_moveprocessed_summary"));
		moveFilesNoHands.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("import_moveprocessed_nohands"));
		reimportHands.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("import_moveprocessed_reimport_hands"));
		dontImportBeforeCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("import_min_date", false));
		try {
			Calendar cal = Calendar.getInstance();
			// When no date is stored, the fallback is ten years before today, built in the same
			// year-month-day form with a zero-based month.
			cal.add(Calendar.YEAR, -10);
			String dateStr = SelnolinApplication.getParametersService().getPropertyString("import_min_date_value",cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH));
			// A malformed value, such as one with fewer than three parts or a part that is not a
			// number, throws and is handled by the catch block.
			String[] splits = dateStr.split("-");
			cal.set(Calendar.YEAR, Integer.parseInt(splits[0]));
			cal.set(Calendar.MONTH, Integer.parseInt(splits[1]));
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splits[2]));
			minDateCombo.setDate(cal.getTime());
		} catch (Exception e) {
			// On failure the picker falls back to today, and the stored value is overwritten with
			// today's date so that the next load parses.
			e.printStackTrace();
			minDateCombo.setDate(new Date());
			Calendar cal = Calendar.getInstance();
			cal.setTime(minDateCombo.getDate());
			SelnolinApplication.getParametersService().updateProperty("import_min_date_value", cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH));
		}
		minDateCombo.setEnabled(dontImportBeforeCheckBox.isSelected());
		String dir = SelnolinUtils.getProcessedFolder().getAbsolutePath();
		moveProcessedFilesChooseTextField.setText(dir);
		// The folder button is disabled while a synchronization is running.
		moveProcessedFilesButton.setEnabled(!SelnolinApplication.getSyncService().isSynchronizing());
		
		// The status block is refreshed last so that it matches the engine's current state after
		// the reload.
		refreshXSync();
	}

	/**
	 * Rebuilds the synchronization block from the engine. The checkbox mirrors isEnabled, and the
	 * label text is chosen from the wait state, then replaced by a progress line if there is one,
	 * then extended with a damaged-archive count. After that the bar, the pull line, the issues
	 * line and the choose button are set. When synchronization is disabled, only the off text
	 * shows, and the optional lines are empty.
	 */
	private void refreshXSync() {
		XSyncEngine engine = XSyncEngine.get();
		XSyncEngine.Status status = engine.getStatus();
		boolean enabled = engine.isEnabled();
		xsyncCheckBox.setSelected(enabled);

		String text;
		if (!enabled) {
			text = I18NManager.getMessage("imports.parameters.xsync.status.off");
		} else {
			switch (status.wait) {
			case RUNNING:
				text = I18NManager.getMessage("imports.parameters.xsync.status.running");
				break;
			case RESTORING:
				text = I18NManager.getMessage("imports.parameters.xsync.status.restoring");
				break;
			case NOT_LOGGED_IN:
				text = I18NManager.getMessage("imports.parameters.xsync.status.login");
				break;
			case PLAYING:
				text = I18NManager.getMessage("imports.parameters.xsync.status.playing");
				break;
			case GUARD:
				text = I18NManager.getMessage("imports.parameters.xsync.status.guard")
						.replace("[N]", ""+status.missing);
				break;
			case OTHER_DEVICE:
				text = I18NManager.getMessage("imports.parameters.xsync.status.other_device");
				break;
			case MARKER_MISSING:
				text = I18NManager.getMessage("imports.parameters.xsync.status.marker");
				break;
			case CONSENT:
				text = I18NManager.getMessage("imports.parameters.xsync.status.consent");
				break;
			case QUOTA:
				text = I18NManager.getMessage("imports.parameters.xsync.status.quota");
				break;
			case ERROR:
				text = I18NManager.getMessage("imports.parameters.xsync.status.error");
				break;
			default:
				// With no wait state, the text says on when no sync has run (lastSync is zero);
				// otherwise it gives the last sync time in short date-time form for the current
				// locale, plus the sent count.
				if (status.lastSync == 0) {
					text = I18NManager.getMessage("imports.parameters.xsync.status.on");
				} else {
					String date = DateFormat.getDateTimeInstance(DateFormat.SHORT,
							DateFormat.SHORT, I18NManager.getCurrentLocale()).format(new Date(status.lastSync));
					text = I18NManager.getMessage("imports.parameters.xsync.status.last")
							.replace("[DATE]", date)
							.replace("[N]", ""+status.sent);
				}
			}
		}
		// A progress line, when there is one, replaces the status text
		String progress = enabled ? XSyncIndicator.progressLine(status) : null;
		if (progress != null) {
			text = progress;
		}
		// Damaged archives are reported under the status
		if (enabled && status.damaged > 0) {
			text += "<br>" + I18NManager.getMessage("imports.parameters.xsync.status.damaged")
					.replace("[N]", ""+status.damaged);
			// The text is wrapped in html only here, because the br tag needs HTML rendering.
			text = "<html>" + text + "</html>";
		}
		xsyncStatusLabel.setText(text);

		long[] bar = XSyncIndicator.barProgress(status, enabled);
		xsyncProgressBar.setVisible(bar != null);
		if (bar != null) {
			// bar holds the done and total counts; a total of zero or less gives an indeterminate
			// bar. Otherwise the value is done times 1000 over total, capped at 1000, so 3 of 12
			// gives 250, a quarter of the bar.
			xsyncProgressBar.setIndeterminate(bar[1] <= 0);
			xsyncProgressBar.setValue(bar[1] <= 0 ? 0
					: (int)Math.min(1000, bar[0] * 1000 / bar[1]));
		}

		String pull = enabled ? XSyncIndicator.pullLine(status) : null;
		xsyncPullLabel.setText(pull == null ? "" : pull);

		// Problems are always shown once synchronization is enabled
		String issues = enabled ? XSyncIndicator.issuesLine(status) : null;
		xsyncIssuesLabel.setText(issues == null ? "" : "<html>" + issues + "</html>");

		// The choose button appears only when the engine reports a pending decision, which
		// xsyncChoose settles.
		xsyncChooseButton.setVisible(enabled && status.needsDecision());
	}

	/*
	 * Toggling the cloud synchronization checkbox: declining the consent
	 * reverts the tick immediately; accepting enables synchronization on
	 * a background thread.
	 */
	private void xsyncToggled() {
		final XSyncEngine engine = XSyncEngine.get();
		if (!xsyncCheckBox.isSelected()) {
			// Unticking disables synchronization at once, with no confirmation.
			engine.disable();
			refreshXSync();
			return;
		}
		JLabel text = new JLabel("<html><div style='width:380px'><b>"
				+ I18NManager.getMessage("imports.parameters.xsync.consent.title") + "</b><br><br>"
				+ I18NManager.getMessage("imports.parameters.xsync.consent.text") + "</div></html>");
		Object[] options = {
				I18NManager.getMessage("imports.parameters.xsync.consent.accept"),
				I18NManager.getMessage("general.buttons.cancel")
		};
		// showOptionDialog returns the index of the chosen option. Index 0 is accept, which equals
		// OK_OPTION; choosing cancel or closing the dialog (-1) reverts the tick.
		int answer = JOptionPane.showOptionDialog(this, text,
				I18NManager.getMessage("imports.parameters.xsync.consent.title"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		if (answer != JOptionPane.OK_OPTION) {
			xsyncCheckBox.setSelected(false);
			return;
		}
		// The box is locked while enable runs off the event thread, so it cannot be toggled again
		// until the result comes back.
		xsyncCheckBox.setEnabled(false);
		final String lang = I18NManager.getCurrentLocale().getLanguage();
		Thread thread = new Thread("xsync-consent") {
			public void run() {
				String error = null;
				try {
					// Any exception from enable becomes the error text shown to the user.
					engine.enable(lang);
				} catch (Exception e) {
					SelnolinUtils.error("xsync: consent not recorded, "+e.getMessage());
					error = e.getMessage();
				}
				final String failure = error;
				// UI updates go back to the event thread: the box is unlocked, the status is
				// redrawn, and a warning with the message is shown if enabling failed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						xsyncCheckBox.setEnabled(true);
						refreshXSync();
						if (failure != null) {
							JOptionPane.showMessageDialog(ImportOptionsDialog.this,
									I18NManager.getMessage("imports.parameters.xsync.error")
											.replace("[ERROR]", failure),
									I18NManager.getMessage("imports.parameters.xsync"),
									JOptionPane.WARNING_MESSAGE);
						}
					}
				});
			}
		};
		// A daemon thread, so a pending enable call does not keep the application from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	/*
	 * Asks the user to settle a pending synchronization decision: missing
	 * files flagged by the guard, another device or a missing marker.
	 */
	private void xsyncChoose() {
		XSyncEngine engine = XSyncEngine.get();
		// The status is read once; both the dialog text and the action taken below use this
		// snapshot, even if the engine moves on while the dialog is open.
		XSyncEngine.Status status = engine.getStatus();
		String question;
		Object[] options;
		if (status.wait == XSyncEngine.Wait.GUARD) {
			question = I18NManager.getMessage("imports.parameters.xsync.guard.question")
					.replace("[N]", ""+status.missing);
			options = new Object[] {
					I18NManager.getMessage("imports.parameters.xsync.restore"),
					I18NManager.getMessage("imports.parameters.xsync.accept_missing"),
					I18NManager.getMessage("general.buttons.cancel")
			};
		} else if (status.wait == XSyncEngine.Wait.OTHER_DEVICE
				|| status.wait == XSyncEngine.Wait.MARKER_MISSING) {
			question = I18NManager.getMessage(status.wait == XSyncEngine.Wait.OTHER_DEVICE
					? "imports.parameters.xsync.other_device.question"
					: "imports.parameters.xsync.marker.question");
			options = new Object[] {
					I18NManager.getMessage("imports.parameters.xsync.adopt"),
					I18NManager.getMessage("imports.parameters.xsync.new"),
					I18NManager.getMessage("general.buttons.cancel")
			};
		} else {
			// Any other wait state has no decision to settle, so nothing is shown.
			return;
		}
		// The configured processed folder, escaped for HTML display
		String folder = SelnolinUtils.getConfiguredProcessedFolder().getAbsolutePath()
				.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// Option indices map to YES_OPTION for 0, NO_OPTION for 1 and cancel for 2, with cancel as
		// the default; closing the dialog returns -1, which matches no branch below.
		int answer = JOptionPane.showOptionDialog(this,
				"<html><div style='width:380px'>" + question + "<br><br><b>" + folder + "</b></div></html>",
				I18NManager.getMessage("imports.parameters.xsync"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
		// In the guard case, the first option restores the missing files and the second accepts
		// them as missing. In the other-device or missing-marker case, the first option adopts and
		// passes true to resolve, and the second starts new and passes false.
		if (answer == JOptionPane.YES_OPTION && status.wait == XSyncEngine.Wait.GUARD) {
			engine.restoreMissing();
		} else if (answer == JOptionPane.NO_OPTION && status.wait == XSyncEngine.Wait.GUARD) {
			engine.acceptMissing();
		} else if (answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION) {
			engine.resolve(answer == JOptionPane.YES_OPTION);
		}
	}

	/**
	 * Exposes the reimport box so that disableReimport can untick it on the stored instance.
	 */
	public JHandCheckBox getReimportHands() {
		return reimportHands;
	}

	/**
	 * Turns reimport off from anywhere. It unticks the box on the last built dialog only when that
	 * dialog is visible, and always writes the stored property as false, so a hidden dialog picks
	 * up the change on its next cancel.
	 */
	public static void disableReimport() {
		if (instance != null && instance.isVisible()) {
			instance.getReimportHands().setSelected(false);
		}
		SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_reimport_hands", false);
	}

}
