/*
 * Shows a modal trial notice built from the localized message "login_dialog.messages.20", with the
 * server name and the number of days left filled in. It offers subscribe, continue and close. Only
 * continue sets the login flag true, and subscribe also opens the account page first. The caller
 * shows the dialog, which blocks because it is modal, and then reads isLogin. Unlike the
 * subscription-ended dialog, it has no checkbox and persists nothing on close.
 */
package com.selnolin.gui.login;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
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

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class SubscriptionStartedMessageDialog extends XDialog implements GlobalVariables {

    private final JHandApplyButton subscribeButton = new JHandApplyButton(I18NManager.getMessage("login_dialog.buttons.subscribe"));
    private final JHandButton continueButton = new JHandButton(I18NManager.getMessage("login_dialog.buttons.continue_trial"));
    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));
    /**
     * Stays false unless continue is pressed or setLogin changes it.
     */
    boolean login = false;

    public SubscriptionStartedMessageDialog(int nbDaysLeft) {
        super(SelnolinWindow.getWindow());
        setTitle(I18NManager.getMessage("login_dialog.messages.title"));
        this.setModal(true);
        this.setSize(600, 190);

        // nbDaysLeft is inserted as plain decimal text: 7 turns [DAYS] into "7", and a negative or
        // zero count is shown unchanged.
        JLabel messageLabel = new JLabel(I18NManager.getMessage("login_dialog.messages.20").replace("[SERVER]",  SelnolinApplication.getApplicationService().getServer()).replace("[DAYS]", "" + nbDaysLeft));
        messageLabel.setVerticalAlignment(SwingConstants.CENTER);
        JPanel centerPanel = new JPanel(new BorderLayout(0, 5));
        centerPanel.setOpaque(false);
        centerPanel.add(messageLabel, BorderLayout.CENTER);
        JLabel warningIcon = new JLabel(XImageIcon.getIcon("/images/buttons/info-64x64.png"));
        warningIcon.setVerticalAlignment(SwingConstants.CENTER);
        centerPanel.add(warningIcon, BorderLayout.WEST);

        add(centerPanel, BorderLayout.CENTER);

        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        toolbar.setOpaque(false);
        subscribeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Subscribe records no login, then opens the account page and closes.
                login = false;
                GuiUtils.openAccount();
                SubscriptionStartedMessageDialog.this.dispose();
            }
        });
        toolbar.add(subscribeButton);
        continueButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Continue is the only button that sets login to true.
                login = true;
                SubscriptionStartedMessageDialog.this.dispose();
            }
        });
        toolbar.add(continueButton);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Close resets login to false, even after an earlier setLogin(true).
                login = false;
                SubscriptionStartedMessageDialog.this.dispose();
            }
        });
        toolbar.add(cancelButton);

        globalToolbar.add(toolbar, BorderLayout.EAST);
        add(globalToolbar, BorderLayout.SOUTH);
        setModal(true);
        // The fixed 600x190 size cannot be changed by the user.
        setResizable(false);
    }

    /**
     * Read this after setVisible(true) returns to learn whether the user chose to continue the
     * trial.
     */
    public boolean isLogin() {
        return login;
    }
    /**
     * Presets the result; pressing any of the three buttons overwrites it.
     */
    public void setLogin(boolean login) {
        this.login = login;
    }

}
