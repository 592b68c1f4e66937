/*
 * Modal dialog that repairs the data repository on request. Pressing the repair button disables
 * both buttons and starts a "Repair" thread. That thread checks auto-increments, then repairs each
 * table in the repository's file list, restarting the database if the connection dropped and
 * moving the progress bar after each table. After a full pass it hides the dialog, sets the main
 * window's restartSoftware flag and calls exit(true). The dialog is disposed either after that or
 * after a caught exception. Cancel only disposes the dialog, and the window's close button does
 * nothing.
 */
package com.selnolin.gui.launch;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class RepairDialog extends XDialog implements GlobalVariables{

	/**
	 * Components
	 */
	private final JHandButton applyButton = new JHandButton(I18NManager.getMessage("frames.launch.repair.button"));
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
	private final JLabel infoLabel = new JLabel(I18NManager.getMessage("frames.launch.repair.details"));
	/**
	 * Range 0 to 100, starting at 0; the repair thread writes percentages into it.
	 */
	private final JProgressBar progress = new JProgressBar(0, 0, 100);
	private final JLabel progressLabel = new JLabel();
	
	/**
	 * Owned by the main window; since the close button is ignored, only cancel or the end of
	 * repair() disposes the dialog.
	 */
	public RepairDialog() {
		super(SelnolinWindow.getWindow());
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setTitle(I18NManager.getMessage("frames.launch.repair.title"));
		this.setSize(450, 300);
		add(createCenterPanel(), BorderLayout.CENTER);

		SelnolinHeader header = new SelnolinHeader();
		Icon icon = XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png"));
		header.setTitle(I18NManager.getMessage("frames.launch.repair.title"));
		header.setDescription(I18NManager.getMessage("frames.launch.repair.description"));
		header.setIcon(icon);
		add(header, BorderLayout.NORTH);
		
		this.setModal(true);
		this.setResizable(false);
	}

	/**
	 * Create center panel
	 */
	private JComponent createCenterPanel() {
		JPanel centerPanel = new JPanel(new BorderLayout(0,0));

		centerPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		centerPanel.setBorder(new EmptyBorder(15,15,15,15));
		centerPanel.add(infoLabel, BorderLayout.CENTER);
		
		JPanel progressPanel = new JPanel(new BorderLayout(0, 0));  
		progressPanel.add(progressLabel, BorderLayout.NORTH);
     	progressPanel.add(progress, BorderLayout.CENTER);
			progress.setStringPainted(true);
			// Colour hints under client property keys; a look and feel that does not read these
			// keys ignores them.
			progress.putClientProperty("Synthetica.background", new Color(255, 64, 0));
			progress.putClientProperty("Synthetica.background.alpha", 1.0f);
		centerPanel.add(progressPanel, BorderLayout.SOUTH);

		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
			globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JPanel toolbar = new JPanel(new BorderLayout(0, 5));
			toolbar.setOpaque(false);
		cancelButton.setEnabled(true);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel closes the dialog without touching any data.
				dispose();
			}
		});

		JPanel panelButton = new JPanel(new BorderLayout());
		panelButton.add(cancelButton, BorderLayout.EAST);
		applyButton.setEnabled(true);
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both buttons are disabled before the thread starts and nothing re-enables them,
				// so no second repair can start and cancel cannot interrupt the first.
				cancelButton.setEnabled(false);
				applyButton.setEnabled(false);
				// The work runs off the event dispatch thread, so the modal dialog stays
				// responsive while tables are repaired.
				new Thread("Repair") {
					@Override
					public void run() {
						changeProgressState(0);
						repair();
					}
				}.start();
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

	private void changeProgressState(int state){
		// The translated template's "[state]" placeholder receives the percentage, e.g. 40
		// replaces it with "40".
		progressLabel.setText(I18NManager.getMessage("frames.launch.repair.state").replace("[state]", "" + state));
		progressLabel.repaint();
		progress.setValue(state );
	}
	
	private void repair(){
		// One entry per table file; the table name is the part of the file name before the first
		// dot.
		List<File> files = SelnolinApplication.getDataRepository().getTableNames();
		// One extra step counts the auto-increment check: with 4 tables there are 5 steps, and
		// after each table the bar reads 40, 60, 80 and then 100; with no tables it jumps straight
		// to 100.
		int nbToCheck = files.size() + 1;
		int nb = 0;
		try {
			progressLabel.setText("CHecking auto increment, please wait...");
			progressLabel.repaint();
			// Shows 1 while checkAutoIncrements runs; that step is not reported separately on the
			// bar.
			progress.setValue(1);
			SelnolinApplication.getDataRepository().checkAutoIncrements();
			nb++;
			for(File file : files){
				SelnolinUtils.info("repairing FILE=" + file.getName());
				// For example "orders.dat" gives "orders"; a name that starts with a dot gives an
				// empty table name.
				String tableName = file.getName().split("\\.")[0];
				SelnolinApplication.getDataRepository().repairTable(tableName);
				nb++;
				try{
					// Checked after every table so that a lost connection is restarted before the
					// next repair; a failure here is logged and the loop goes on.
					if(!SelnolinApplication.getDataRepository().isConnected()){
						SelnolinUtils.error("RESTARTING DATABASE");
						SelnolinApplication.getDataRepository().startDatabase();
					}
				}catch(Exception e){
					SelnolinUtils.error(e.getMessage(), e);
				}
				// Integer percentage, e.g. 2*100/3 = 66 after the first of two tables.
				changeProgressState(nb*100/nbToCheck);
			}
			changeProgressState(nb*100/nbToCheck);
			setVisible(false);

			// The flag is set first, so it is already in place when exit(true) runs.
			SelnolinWindow.getWindow().restartSoftware = true;
			SelnolinWindow.getWindow().exit(true);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		this.dispose();
	}
}
