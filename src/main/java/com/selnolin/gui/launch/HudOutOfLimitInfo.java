/*
 * Shows a modal notice with an HTML message on a black background, an info icon, a
 * don't-show-again check box and an OK button. OK sets login to true and disposes the dialog.
 * Every dispose, whichever path calls it, stores the check box state through the parameters
 * service under DontShowMessageKOLimitHUD. A caller can read isLogin after the modal dialog
 * returns to tell an OK press from any other close.
 */
package com.selnolin.gui.launch;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

public class HudOutOfLimitInfo extends XDialog implements GlobalVariables {

	private final JHandButton okButton = new JHandButton(I18NManager.getMessage("general.buttons.ok"));
	/**
	 * Starts unticked, so unless the user ticks it the stored preference is written as false on
	 * dispose.
	 */
	private final JHandCheckBox dontAskAgainCheckButton = new JHandCheckBox(I18NManager.getMessage("general.dialog.dont_show_again"), false);
	
	private final Color background = Color.BLACK;
	/**
	 * False until OK is pressed; apart from that, only setLogin changes it.
	 */
	boolean login = false;
	
	public HudOutOfLimitInfo() {
		super(SelnolinWindow.getWindow());

		// create base component attributes
		setTitle(I18NManager.getMessage("hud.outOfLimit.title"));
		setModal(true);
		setSize(650, 200);
		setBackground(background);
			
		// An HTML-typed, read-only editor pane renders any markup in the localized message, and
		// its background matches the dialog's black.
		JEditorPane messageLabel = new JEditorPane("text/html; charset=iso-8859-1", "");		
		messageLabel.setText(I18NManager.getMessage("hud.outOfLimit.message"));
		messageLabel.setEditable(false);
		messageLabel.setBackground(background);
		
		JPanel centerPanel = new JPanel(new BorderLayout(0,0));
		centerPanel.setOpaque(false);
		centerPanel.add(messageLabel, BorderLayout.CENTER);
		
	    JLabel warningIcon = new JLabel(XImageIcon.getIcon(new String("/images/buttons/info-64x64.png")));
	    warningIcon.setVerticalAlignment(JLabel.CENTER);
	    // A 10-pixel border in the background colour pads the icon away from the edges without
	    // drawing a visible line.
	    warningIcon.setBorder(new LineBorder(background, 10));
	    warningIcon.setOpaque(true);
	    warningIcon.setBackground(background);
	    centerPanel.add(warningIcon, BorderLayout.WEST);
		
		add(centerPanel, BorderLayout.CENTER);

		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// create a buttons top align panel
		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		toolbar.setOpaque(false);
		toolbar.add(dontAskAgainCheckButton);

		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// Login is set before dispose, so the flag is already true when the caller
				// resumes.
				login = true;
				dispose();
			}
		});
		toolbar.add(okButton);

		globalToolbar.add(toolbar, BorderLayout.EAST);
		add(globalToolbar, BorderLayout.SOUTH);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public void dispose() {
		// Runs on every dispose, the OK path included, saving the box's state at the moment the
		// dialog closes.
		SelnolinApplication.getParametersService().updateProperty("DontShowMessageKOLimitHUD", dontAskAgainCheckButton.isSelected());
		super.dispose();
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}
}
