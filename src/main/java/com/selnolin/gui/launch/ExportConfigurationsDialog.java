/*
 * Presents a modal dialog of seven check boxes, all ticked by default, that choose which
 * configuration sections go into an export file, then builds that file's text off the event
 * thread. Pressing apply disables both buttons and starts a thread running export. That thread
 * writes a one-line header of flag tokens, then asks the service for each selected section to
 * append to one shared StringBuffer, in the same fixed order as the flags. The finished buffer
 * goes back to the event thread, is given to the export chooser and is offered in a save dialog,
 * after which the dialog is hidden. Cancel disposes the dialog without writing anything.
 */
package com.selnolin.gui.launch;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.VerticalLayout;

public class ExportConfigurationsDialog extends XDialog implements GlobalVariables {

	/**
	 * Apply and cancel are fields rather than locals because the apply listener must disable both
	 * of them.
	 */
	private final JHandButton applyButton = new JHandButton(I18NManager.getMessage("frames.launch.export.button"));
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

	/**
	 * Every box starts ticked, so an untouched dialog exports all seven sections; export reads
	 * each box twice, once for its header flag and once for its section.
	 */
	private final JHandCheckBox HUDSExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.huds"), true);
	private final JHandCheckBox signetsExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.signets"), true);
	private final JHandCheckBox otherFiltersExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.filters"), true);
	private final JHandCheckBox notesPlayersExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.players_notes"), true);
	private final JHandCheckBox categoriesPlayersExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.players_categories"), true);
	private final JHandCheckBox modifsUserExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.modifs"), true);
	private final JHandCheckBox nameTournamentPsExportCheckBox = new JHandCheckBox(I18NManager.getMessage("export.name_ps"), true);

	/**
	 * Constructor.
	 */
	public ExportConfigurationsDialog() {
		// Parented to the main window and modal, so showing it blocks the caller until the dialog
		// is disposed or hidden.
		super(SelnolinWindow.getWindow());
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(I18NManager.getMessage("frames.launch.export.title"));
		// create base component attributes

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		setSize(450, 450);

		add(createCenterPanel(), BorderLayout.CENTER);

		SelnolinHeader header = new SelnolinHeader();
		header.setTitle(I18NManager.getMessage("frames.launch.export.title"));
		header.setDescription(I18NManager.getMessage("frames.launch.export.description"));
		header.setIcon(exportIcon);
		add(header, BorderLayout.NORTH);

		setModal(true);


		setResizable(false);
	}
	
	private JComponent createCenterPanel() {
		// SwingX VerticalLayout stacks the boxes top to bottom in the order added; this on-screen
		// order differs from the header flag order, which alone decides the file layout.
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
			
		// The toolbar places apply on the west and cancel on the east of an inner panel that is
		// pushed to the right edge.
		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// create a buttons top align panel
		JPanel toolbar = new JPanel(new BorderLayout(0, 5));
		toolbar.setOpaque(false);
		
		cancelButton.setEnabled(true);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// Cancel only disposes; no thread has started and nothing has been written.
				ExportConfigurationsDialog.this.dispose();
			}
		});
		JPanel panelButton = new JPanel(new BorderLayout());
		panelButton.add(cancelButton, BorderLayout.EAST);

		applyButton.setEnabled(true);
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// Both buttons are disabled before the thread starts, so a second click cannot
				// launch another export or close the dialog mid-export; nothing shown here enables
				// them again.
				cancelButton.setEnabled(false);				
				applyButton.setEnabled(false);
				// The services fill the buffer on this named worker thread, keeping the event
				// thread free while the sections are gathered.
				Thread thread = new Thread("export")
				{
					@Override
					public void run() 
					{
						export();		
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

	private void export()
	{
		// The chooser is fetched before the text is built and is captured by the Runnable below,
		// together with strOutput, which every selected service appends to.
		ExportChooser chooser = SelnolinWindow.getWindow().getExportChooser(this, ExportChooser.EXPORT_CONFIG);

		//export Configs
		StringBuffer strOutput = new StringBuffer();

		// Each flag keeps its trailing space, like this prefix. For example, with only notes and
		// categories ticked the header reads "SELNOLIN CONFIGS -N -C ".
		// ImportConfigurationsDialog.LoadFile checks the prefix and each "-X " token exactly, so
		// changing the spacing breaks import.
		String entete = "SELNOLIN CONFIGS ";

		// Flags are added in the order M, H, S, F, P, N, C; import tests each one with contains,
		// so this order only affects how the header reads.
		if(modifsUserExportCheckBox.isSelected())
			entete+="-M ";

		if(HUDSExportCheckBox.isSelected())
			entete+="-H ";		

		if(signetsExportCheckBox.isSelected())
			entete+="-S ";

		if(otherFiltersExportCheckBox.isSelected())
			entete+="-F ";

		if(nameTournamentPsExportCheckBox.isSelected())
			entete+="-P ";

		if(notesPlayersExportCheckBox.isSelected())
			entete+="-N ";

		if(categoriesPlayersExportCheckBox.isSelected())
			entete+="-C ";
	
		// The header ends with the platform line separator, so readLine in the import returns it
		// alone as the first line.
		strOutput.append(entete+ System.getProperty("line.separator")); 

		// Sections follow the header in the same order as the flags, each written by its service
		// into the shared buffer; the import finds them again by lines that start with fixed
		// markers.
		if(modifsUserExportCheckBox.isSelected())
			SelnolinApplication.getLogService().exportUserModifications(strOutput);

		if(HUDSExportCheckBox.isSelected())
			SelnolinApplication.getHUDService().exportHUDS(strOutput);

		if(signetsExportCheckBox.isSelected())
			SelnolinApplication.getFilterService().exportSignets(strOutput);

		if(otherFiltersExportCheckBox.isSelected())
			SelnolinApplication.getFilterService().exportFilters(strOutput);

		if(nameTournamentPsExportCheckBox.isSelected())
			SelnolinApplication.getLogService().exportTournamentNames(strOutput);

		if(notesPlayersExportCheckBox.isSelected())
			SelnolinApplication.getPlayerService().exportPlayersNotes(strOutput);

		if(categoriesPlayersExportCheckBox.isSelected())
			SelnolinApplication.getPlayerService().exportPlayersCategories(strOutput);

		// The dialog is hidden after the save dialog closes, whether the user saved or cancelled.
		// Both are done on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				chooser.setText(strOutput);
				chooser.showSaveDialog(ExportConfigurationsDialog.this);
				setVisible(false);
			}
		});
	}
}
