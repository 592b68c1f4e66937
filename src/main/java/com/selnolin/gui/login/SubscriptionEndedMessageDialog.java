/*
 * Shows a modal notice built from the localized message "login_dialog.messages.2" with [SERVER]
 * filled in. It offers subscribe, continue and close, plus a "don't ask again" checkbox. The login
 * flag records the choice: only continue sets it true, and subscribe also opens the account page.
 * The overridden dispose writes the checkbox state to the "eval_ended_dont_ask" property on every
 * close through dispose. The caller shows the dialog, which blocks because it is modal, and then
 * reads isLogin.
 */
package com.selnolin.gui.login;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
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

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class SubscriptionEndedMessageDialog extends XDialog implements GlobalVariables {

    private final JHandApplyButton subscribeButton = new JHandApplyButton(I18NManager.getMessage("login_dialog.buttons.subscribe"));
    private final JHandButton continueButton = new JHandButton(I18NManager.getMessage("login_dialog.buttons.continue"));
    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));
    private final JHandCheckBox dontAskAgainCheckButton = new JHandCheckBox(I18NManager.getMessage("general.dialog.dont_ask_again"), false);
    /**
     * Package-visible result flag; it stays false unless continue is pressed or setLogin changes
     * it.
     */
    boolean login = false;

    public SubscriptionEndedMessageDialog() {
        super(SelnolinWindow.getWindow());
        setTitle(I18NManager.getMessage("login_dialog.messages.title"));
        this.setModal(true);
        this.setSize(600, 190);

        // The server name replaces each [SERVER] in the template; nothing else is substituted.
        JLabel messageLabel = new JLabel(I18NManager.getMessage("login_dialog.messages.2").replace("[SERVER]",  SelnolinApplication.getApplicationService().getServer()));
        messageLabel.setVerticalAlignment(SwingConstants.CENTER);
        JPanel centerPanel = new JPanel(new BorderLayout(0, 5));
        centerPanel.setOpaque(false);
        centerPanel.add(messageLabel, BorderLayout.CENTER);
        JLabel warningIcon = new JLabel(XImageIcon.getIcon("/images/buttons/info-64x64.png"));
        warningIcon.setVerticalAlignment(SwingConstants.CENTER);
        centerPanel.add(warningIcon, BorderLayout.WEST);

        // Unlike the MAC address dialog, the content panel is added directly, without a colored
        // background panel.
        add(centerPanel, BorderLayout.CENTER);

        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));

        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        toolbar.setOpaque(false);
        // Added first, so the checkbox sits to the left of all three buttons.
        toolbar.add(dontAskAgainCheckButton);
        subscribeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Subscribe counts as not logging in, even though it opens the account page before
                // closing.
                login = false;
                GuiUtils.openAccount();
                SubscriptionEndedMessageDialog.this.dispose();
            }
        });
        toolbar.add(subscribeButton);
        continueButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Continue is the only path that sets login to true before disposing.
                login = true;
                SubscriptionEndedMessageDialog.this.dispose();
            }
        });
        toolbar.add(continueButton);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Close explicitly resets login to false, overriding any earlier setLogin(true).
                login = false;
                SubscriptionEndedMessageDialog.this.dispose();
            }
        });
        toolbar.add(cancelButton);

        globalToolbar.add(toolbar, BorderLayout.EAST);
        add(globalToolbar, BorderLayout.SOUTH);
    }

    @Override
    public void dispose() {
        // Every button reaches this override, so the checkbox state is saved whichever choice
        // closes the dialog, and always before the window is released.
        SelnolinApplication.getParametersService().updateProperty("eval_ended_dont_ask", dontAskAgainCheckButton.isSelected());
        super.dispose();
    }

    /**
     * Meaningful after the modal dialog returns; it reports whether the user chose to continue.
     */
    public boolean isLogin() {
        return login;
    }
    /**
     * Lets the caller preset the result, which the subscribe, continue and close buttons then
     * overwrite.
     */
    public void setLogin(boolean login) {
        this.login = login;
    }

}
