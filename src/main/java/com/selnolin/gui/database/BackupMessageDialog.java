/*
 * Modal prompt telling the user that a backup of the active computer is needed, with a button that
 * opens the backups action and a button that just closes. Both buttons clear the login flag and
 * call dispose. The overridden dispose stores the don't-ask-again checkbox under a property key
 * stamped with the current month and two-digit year, so each month gets its own backup_info_MM_yy
 * entry. The login flag is set only through setLogin and is read back through isLogin.
 */
package com.selnolin.gui.database;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BackupMessageDialog extends XDialog implements GlobalVariables{

    private final JHandApplyButton backupButton = new JHandApplyButton(I18NManager.getMessage("window.menu.backups")+"...");
    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));
    /**
     * Starts unticked; its state is saved on every dispose, including false when left unticked.
     */
    private final JHandCheckBox dontAskAgainCheckButton = new JHandCheckBox(I18NManager.getMessage("general.dialog.dont_ask_again"), false);

    /**
     * Only setLogin turns this on; both buttons reset it to false before closing.
     */
    boolean login =false;

    public BackupMessageDialog() {
    	super(SelnolinWindow.getWindow());
    	
    	this.setTitle(I18NManager.getMessage("backups.columns.backup").replace("[COMPUTER]", BackupKeys.getActiveLabel()));
        this.setModal(true);
   	   	this.setSize(600,190);

        JLabel messageLabel = new JLabel(I18NManager.getMessage("window.menu.backups.needed").replace("[COMPUTER]", BackupKeys.getActiveLabel()));

        messageLabel.setVerticalAlignment(SwingConstants.CENTER);

        JPanel centerPanel = new JPanel(new BorderLayout(20, 5));
        centerPanel.setOpaque(false);
        centerPanel.add(messageLabel, BorderLayout.CENTER);

        JLabel warningIcon = new JLabel(XImageIcon.getIcon(new String("/images/buttons/info-64x64.png")));
        warningIcon.setVerticalAlignment(SwingConstants.CENTER);
        centerPanel.add(warningIcon, BorderLayout.WEST);

        this.add(centerPanel, BorderLayout.CENTER);

        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        toolbar.setOpaque(false);

        toolbar.add(dontAskAgainCheckButton);

        backupButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

            	login = false;
            	// Disposing first saves the checkbox and closes this modal prompt before the main
            	// panel runs the backups command.
            	dispose();
            	
            	// open the backup dialog
            	MainPanel.getMainPanel().actionPerformed(new ActionEvent(this, 0, "backups"));
            }
        });

        toolbar.add(backupButton);

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

            	login = false;
            	
                dispose();
            }
        });

        toolbar.add(cancelButton);
        globalToolbar.add(toolbar, BorderLayout.EAST);

        this.add(globalToolbar, BorderLayout.SOUTH);
    }

    @Override
    public void dispose() {

        // Runs for every dispose, not only for the two buttons, so any way of closing through
        // dispose writes the property.
        Calendar thisMonth = Calendar.getInstance();
        // The MM_yy pattern gives two-digit month and year joined by an underscore, so the key
        // changes each month and a ticked box silences only the current month's key.
        java.text.DateFormat dfDay = new SimpleDateFormat("MM_yy");

        SelnolinApplication.getParametersService().updateProperty("backup_info_"+dfDay.format(thisMonth.getTime()), dontAskAgainCheckButton.isSelected());

        super.dispose();
    }

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}
}
