/*
 * Lets the user pick a configuration file in the format ExportConfigurationsDialog writes and
 * import chosen sections from it. loadFile must run first: it stores the chosen path in the shared
 * file field and calls LoadFile. LoadFile reads the header line, enables and ticks only the boxes
 * whose flag is present, and lets the modal dialog be shown only when at least one flag is found.
 * Apply disables both buttons and starts a worker thread that runs importConfigs over the same
 * file and then hides the dialog. importConfigs resets user modification fields, scans for section
 * marker lines and hands the open reader to the matching service for each ticked section.
 */
package com.selnolin.gui.launch;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XFileChooser;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.VerticalLayout;

public class ImportConfigurationsDialog extends XDialog implements GlobalVariables {

	private final JHandButton applyButton = new JHandButton(I18NManager.getMessage("frames.launch.import.button"));
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

	/**
	 * All boxes start ticked and enabled, but LoadFile overrides both states from the file header
	 * before the dialog is shown.
	 */
	private final JHandCheckBox HUDSExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.huds"), true);
	private final JHandCheckBox signetsExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.signets"), true);
	private final JHandCheckBox otherFiltersExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.filters"), true);
	private final JHandCheckBox modifsUserExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.modifs"), true);
	private final JHandCheckBox nameTournamentPsExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.name_ps"), true);
	private final JHandCheckBox notesPlayersExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.players_notes"), true);
	private final JHandCheckBox categoriesPlayersExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.players_categories"), true);

	private final XFileChooser importFileChooser = new XFileChooser();
	/**
	 * Set by loadFile and read by both LoadFile and importConfigs; it stays null until a file has
	 * been chosen.
	 */
	private File file;

	public void loadFile()
	{
		// Only files can be picked; a cancelled chooser leaves file unchanged and shows nothing.
		importFileChooser.setFileSelectionMode(XFileChooser.FILES_ONLY);
		if(importFileChooser.showDialog(this, I18NManager.getMessage("logs.load.dialog.approve_button")) == XFileChooser.APPROVE_OPTION)
		{
			try 
			{				
				// The canonical path resolves relative parts and links before the file is stored;
				// an exception here is shown in the details dialog below.
				String fileWithCase = importFileChooser.getSelectedFile().getCanonicalPath();	
				file = new File(fileWithCase);
				// When LoadFile returns false the dialog simply stays hidden; LoadFile logs its
				// own errors rather than throwing, so the catch below sees only chooser and path
				// failures.
				if(LoadFile())
				{
					this.setVisible(true);
				}				
			} catch (Exception e) 
			{
				SelnolinApplication.getGuiService().showDetailsDialog(this, null, null, e);
			}
		}
	}

	/**
	 * Reads the header of the selected file and enables the check boxes
	 * of the sections it contains.
	 * 
	 * @return true if the file is a configuration export with at least one section
	 */
	public boolean LoadFile() {
		BufferedReader buffer = null;
		Reader reader = null;

		try {
			// The file is decoded as UTF-8; only the first line is read here, and the rest is left
			// for importConfigs.
			reader=  new InputStreamReader(new FileInputStream(file),"UTF-8");
			buffer = new BufferedReader(reader);

			String firstLine = buffer.readLine();

			// An empty file gives a null first line, and a missing prefix returns false without
			// touching the boxes.
			if(firstLine != null && firstLine.startsWith("SELNOLIN CONFIGS "))
			{

				// Becomes true on the first flag found. For example, header SELNOLIN CONFIGS -N -C
				// enables and ticks the notes and categories boxes, disables and unticks the other
				// five, and returns true; a bare SELNOLIN CONFIGS header disables all seven and
				// returns false.
				boolean fichierCorrect = false;

				// contains finds a token anywhere on the line, so flag order does not matter, but
				// each token needs its trailing space to match.
				if(firstLine.contains("-M "))
				{
					fichierCorrect = true;
					modifsUserExportCheckBox.setEnabled(true);
					modifsUserExportCheckBox.setSelected(true);
				}
				else
				{
					// Disabling as well as unticking keeps the user from selecting a section the
					// header does not list.
					modifsUserExportCheckBox.setEnabled(false);
					modifsUserExportCheckBox.setSelected(false);
				}

				if(firstLine.contains("-H "))
				{
					fichierCorrect = true;
					HUDSExportCheckBox.setEnabled(true);
					HUDSExportCheckBox.setSelected(true);
				}
				else
				{
					HUDSExportCheckBox.setEnabled(false);
					HUDSExportCheckBox.setSelected(false);
				}

				if(firstLine.contains("-S "))
				{
					fichierCorrect = true;
					signetsExportCheckBox.setEnabled(true);
					signetsExportCheckBox.setSelected(true);
				}
				else
				{
					signetsExportCheckBox.setEnabled(false);
					signetsExportCheckBox.setSelected(false);
				}

				if(firstLine.contains("-F "))
				{
					fichierCorrect = true;
					otherFiltersExportCheckBox.setEnabled(true);
					otherFiltersExportCheckBox.setSelected(true);
				}
				else
				{
					otherFiltersExportCheckBox.setEnabled(false);
					otherFiltersExportCheckBox.setSelected(false);
				}

				if(firstLine.contains("-P "))
				{
					fichierCorrect = true;
					nameTournamentPsExportCheckBox.setEnabled(true);
					nameTournamentPsExportCheckBox.setSelected(true);
				}
				else
				{
					nameTournamentPsExportCheckBox.setEnabled(false);
					nameTournamentPsExportCheckBox.setSelected(false);
				}

				if(firstLine.contains("-N "))
				{
					fichierCorrect = true;
					notesPlayersExportCheckBox.setEnabled(true);
					notesPlayersExportCheckBox.setSelected(true);
				}
				else
				{
					notesPlayersExportCheckBox.setEnabled(false);
					notesPlayersExportCheckBox.setSelected(false);
				}

				if(firstLine.contains("-C "))
				{
					fichierCorrect = true;
					categoriesPlayersExportCheckBox.setEnabled(true);
					categoriesPlayersExportCheckBox.setSelected(true);
				}
				else
				{
					categoriesPlayersExportCheckBox.setEnabled(false);
					categoriesPlayersExportCheckBox.setSelected(false);
				}

				return fichierCorrect;


			}
			else
				return false;

		} catch (Exception e) {
			// Read failures are logged and reported as false, so the dialog is not shown.
			SelnolinUtils.error(e.getMessage(), e);
			return false;
		}
		finally
		{
			// Both streams are closed, and any exception from closing is swallowed so it cannot
			// change the result.
			try {
				reader.close();
			} catch (Exception ignore) {
			}
			try {
				buffer.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Constructor.
	 */
	public ImportConfigurationsDialog() {
		super(SelnolinWindow.getWindow());
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(I18NManager.getMessage("frames.launch.import.title"));
		// create base component attributes

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		setSize(450, 450);

		add(createCenterPanel(), BorderLayout.CENTER);

		SelnolinHeader header = new SelnolinHeader();
		header.setTitle(I18NManager.getMessage("frames.launch.import.title"));
		header.setDescription(I18NManager.getMessage("frames.launch.import.description"));
		header.setIcon(importIcon);
		add(header, BorderLayout.NORTH);

		setModal(true);


		setResizable(false);
	}

	private JComponent createCenterPanel() {
		JPanel centerPanel = new JPanel(new VerticalLayout());

		centerPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		centerPanel.setBorder(new EmptyBorder(15, 15, 15,15 ));

		centerPanel.add(HUDSExportCheckBox);
		centerPanel.add(signetsExportCheckBox);
		centerPanel.add(otherFiltersExportCheckBox);
		centerPanel.add(modifsUserExportCheckBox);

		centerPanel.add(nameTournamentPsExportCheckBox);
		centerPanel.add(notesPlayersExportCheckBox);
		centerPanel.add(categoriesPlayersExportCheckBox);

		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// create a buttons top align panel
		JPanel toolbar = new JPanel(new BorderLayout(0, 5));
		toolbar.setOpaque(false);

		cancelButton.setEnabled(true);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// Cancel disposes the dialog; no section has been read beyond the header.
				ImportConfigurationsDialog.this.dispose();
			}
		});
		JPanel panelButton = new JPanel(new BorderLayout());
		panelButton.add(cancelButton, BorderLayout.EAST);

		applyButton.setEnabled(true);
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// Both buttons are disabled before the worker starts, so the import cannot be run
				// twice or cancelled midway.
				cancelButton.setEnabled(false);				
				applyButton.setEnabled(false);
				Thread thread = new Thread("Repair")
				{
					@Override
					public void run() 
					{
						// importConfigs catches its own exceptions, so the dialog is hidden after
						// it returns whether or not every section loaded.
						importConfigs();	
						ImportConfigurationsDialog.this.setVisible(false);
					}
				};
				thread.start();				
			}
		});

		panelButton.add(applyButton, BorderLayout.WEST);
		toolbar.add(panelButton, BorderLayout.EAST);

		globalToolbar.add(toolbar, BorderLayout.CENTER);

		JPanel globalPanel = new JPanel(new BorderLayout(0, 0));
		globalPanel.add(centerPanel, BorderLayout.CENTER);
		globalPanel.add(globalToolbar, BorderLayout.SOUTH);

		return globalPanel;
	}

	private void importConfigs()
	{
		BufferedReader buffer = null;
		Reader reader = null;

		try {
			reader =  new InputStreamReader(new FileInputStream(file),"UTF-8");
			buffer = new BufferedReader(reader);

			// User modification fields are reset before the first line is read, whether or not the
			// modifications box is ticked.
			SelnolinApplication.getLogService().resetUserModificationFields();
			String line = buffer.readLine();

			// The first line read is the header, which matches no marker. When a marker matches,
			// the service receives this same BufferedReader and reads its section from it, so the
			// next readLine here continues after whatever that service consumed; lines of unticked
			// sections are read and skipped one by one.
			while(line != null)
			{
				// HUDs, signets and filters sections are not imported
				if(line.startsWith("--- HUDS ---") && HUDSExportCheckBox.isSelected()){}

				if(line.startsWith("--- SIGNETS ---")  && signetsExportCheckBox.isSelected()){}

				if(line.startsWith("--- FILTERS ---")  && otherFiltersExportCheckBox.isSelected()){}

				// The fields marker and the plain modifications marker differ right after USERS,
				// an F against a hyphen, so startsWith never matches one for the other; both load
				// only when the modifications box is ticked.
				if(line.startsWith("--- MODIFS USERS FIELDS ---")  && modifsUserExportCheckBox.isSelected())
					SelnolinApplication.getLogService().loadUserModificationFields(buffer);

				if(line.startsWith("--- MODIFS USERS ---")  && modifsUserExportCheckBox.isSelected())
					SelnolinApplication.getLogService().loadUserModifications(buffer);

				if(line.startsWith("--- NAME TOURNAMENTS ---")  && nameTournamentPsExportCheckBox.isSelected())
					SelnolinApplication.getLogService().loadTournamentNames(buffer);

				if(line.startsWith("--- NOTES PLAYERS ---")  && notesPlayersExportCheckBox.isSelected())
					SelnolinApplication.getPlayerService().loadPlayersNotes(buffer);

				if(line.startsWith("--- CATEGORIES PLAYERS ---")  && categoriesPlayersExportCheckBox.isSelected())
					SelnolinApplication.getPlayerService().loadPlayersCategories(buffer);

				line = buffer.readLine();

			}


		} catch (Exception e) {
			// The first exception ends the scan and is only logged; sections already passed to
			// their services are not undone here.
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally
		{
			try {
				reader.close();
			} catch (Exception ignore) {
			}
			try {
				buffer.close();
			} catch (Exception ignore) {
			}
		}

	}
}
