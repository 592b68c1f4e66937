/*
 * Modal prompt, owned by the main window, that asks for confirmation before quitting while an
 * import runs. OK hides the dialog, may turn the confirmation off for later exits, and then calls
 * the window's exit(true). Cancel clears the window's exiting flag and only hides the dialog. The
 * constructor only builds and packs the layout, so a caller must show it, and because it is modal
 * that call blocks until a button or the close box hides it.
 */
package com.selnolin.gui.exit;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Confirms exiting while an import is running.
 */
public class ExitImportDialog extends XDialog implements GlobalVariables {

	/**
	 * dontAskAgainButton
	 */
	private final JHandCheckBox dontAskAgainButton = new JHandCheckBox(I18NManager.getMessage("general.dialog.dont_ask_again"), false);

	public ExitImportDialog() {
		super(SelnolinWindow.getWindow());

		this.setModal(true);
		// The close box only hides the dialog and runs neither button's code, so exit is not
		// called and the exiting flag is left as it was.
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		JPanel centerPanel = new JPanel(new BorderLayout(20, 0));
		centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		centerPanel.add(new JLabel(XImageIcon.getIcon(new String("/images/buttons/question-48x48.png"))), BorderLayout.WEST);
		centerPanel.add(new JLabel(I18NManager.getMessage("window.menu.selnolin.exit_import.confirm"), JLabel.CENTER), BorderLayout.CENTER);
		this.add(centerPanel, BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.ok"));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				setVisible(false);
				// When the box is ticked, the stored setting and the matching menu item are both
				// switched off, so the menu agrees with the saved configuration.
				if(dontAskAgainButton.isSelected()) {
					//update config
					SelnolinApplication.getParametersService().updateProperty("confirm_import_on_exit", false);
					
					SelnolinWindow.getWindow().getMainPanel().getOtherOptionsDialog().getConfirmImportOnExitMenuItem().setSelected(false);
				}
				SelnolinWindow.getWindow().exit(true);
			}
		});
		buttonsPanel.add(closeButton);
		JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// Clearing the flag before hiding means the exit path is left only through OK's
				// call to exit(true).
				SelnolinWindow.getWindow().setExiting(false);
				setVisible(false);
			}
		});
		buttonsPanel.add(cancelButton);
		
		
		JPanel bottomPanel = new JPanel(new BorderLayout(0, 0));
		bottomPanel.add(buttonsPanel, BorderLayout.EAST);
		bottomPanel.add(dontAskAgainButton, BorderLayout.WEST);
		
		this.add(bottomPanel, BorderLayout.SOUTH);

		this.pack();
	}


}
