/*
 * Modal confirmation shown before exiting. OK hides it and, if the checkbox is ticked, turns off
 * future confirmations both in the confirm_on_exit property and in the options menu item. It then
 * either opens ExitImportDialog, when an unfinished, non-sync import is running and
 * confirm_import_on_exit is set, or calls the main window's exit(true). Cancel hides it, shows the
 * main window again and clears its exiting flag.
 */
package com.selnolin.gui.exit;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ExitDialog extends XDialog implements GlobalVariables {

	/**
	 * Starts unchecked and is read only when OK is pressed.
	 */
	private final JHandCheckBox dontAskAgainButton = new JHandCheckBox(
			I18NManager.getMessage("general.dialog.dont_ask_again"), false);

	public ExitDialog() {

		super(SelnolinWindow.getWindow());

		setModal(true);

		setTitle("Selnolin");

		// Closing with the title bar only hides the dialog; unlike Cancel, it neither re-shows the
		// main window nor clears the exiting flag.
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		JPanel centerPanel = new JPanel(new BorderLayout(20, 0));
		centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		centerPanel.add(new JLabel(XImageIcon.getIcon(new String("/images/buttons/question-48x48.png"))), BorderLayout.WEST);
		centerPanel.add(new JLabel(I18NManager.getMessage("window.menu.selnolin.exit.confirm"), SwingConstants.CENTER), BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.ok"));
		closeButton.addActionListener(new ActionListener() {
			
			
			public void actionPerformed(ActionEvent evt) {
				// Hiding first releases the caller blocked on this modal dialog before any further
				// dialog opens or exit starts.
				setVisible(false);
				if (dontAskAgainButton.isSelected()) {
					SelnolinApplication.getParametersService().updateProperty("confirm_on_exit", false);
					try {
						// Any exception along this lookup chain is ignored; the property has
						// already been updated above.
						SelnolinWindow.getWindow().getMainPanel().getOtherOptionsDialog().getConfirmOnExitMenuItem().setSelected(false);
					} catch (Exception e) {
						// rien
					}
				}
				
				// All four conditions must hold. For example, a finished loading thread, a sync
				// batch, or confirm_import_on_exit set to false goes straight to exit(true).
				if (	(SelnolinApplication.getGameService().getLoadingThread() != null)
						&& (!SelnolinApplication.getGameService().getLoadingThread().isFinished()) 
						&& (!SelnolinApplication.getGameService().getLoadingThread().isSyncBatch())
						&& (SelnolinApplication.getParametersService().getPropertyBoolean("confirm_import_on_exit"))											
				){

					// No exit call is made on this branch; only the import dialog is created and
					// positioned.
					ExitImportDialog exitImportDialog = new ExitImportDialog();
					GuiUtils.setLocationRelativeTo(exitImportDialog, SelnolinWindow.getWindow());
					

				}else{					
					SelnolinWindow.getWindow().exit(true);		
				}				
			}
		});
		buttonsPanel.add(closeButton);

		JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
				
				SelnolinWindow.getWindow().setVisible(true);
				SelnolinWindow.getWindow().setExiting(false);

			}
		});
		buttonsPanel.add(cancelButton);

		JPanel bottomPanel = new JPanel(new BorderLayout(0, 0));
		bottomPanel.add(buttonsPanel, BorderLayout.EAST);
		bottomPanel.add(dontAskAgainButton, BorderLayout.WEST);

		centerPanel.add(bottomPanel, BorderLayout.SOUTH);

		add(centerPanel, BorderLayout.CENTER);

		// Sized to its content, unlike ClosingDialog, which uses a fixed 350x175.
		pack();
		setModal(true);
		setResizable(false);

	}
}
