/*
 * Shows a fixed modal warning built from the localized message "login_dialog.messages.8", with a
 * warning icon on the left and a single close button. It uses the same two-panel layout as the MAC
 * address dialog: a toolbarColor background panel holds a transparent panel with the icon and
 * text. The constructor does all the setup, and the close button disposes the dialog, which
 * releases a caller blocked in setVisible(true).
 */
package com.selnolin.gui.login;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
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
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class MultiLoginProblemMessageDialog extends XDialog implements GlobalVariables {

    private final JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));

    public final static int ANOTHER_PROFILE_PROBLEM = 5;
    public final static int BOTH_MAC_USED = 6;

    public MultiLoginProblemMessageDialog() {
        super(SelnolinWindow.getWindow());
        setTitle(I18NManager.getMessage("mac_problem_dialog.messages.title"));
        this.setModal(true);
        // The height is 160, smaller than the 210 used by the MAC address dialog; since the
        // message is one fixed template, no placeholders are substituted.
        this.setSize(450, 160);
        JLabel messageLabel = new JLabel("");

        messageLabel.setText(I18NManager.getMessage("login_dialog.messages.8"));
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_LEFT);

        JPanel centerPanel = new JPanel(new BorderLayout(10, 5));
        centerPanel.setOpaque(false);
        centerPanel.add(messageLabel, BorderLayout.CENTER);
        JLabel warningIcon = new JLabel(XImageIcon.getIcon("/images/buttons/warning-48x48.png"));
        warningIcon.setVerticalAlignment(SwingConstants.CENTER);
        centerPanel.add(warningIcon, BorderLayout.WEST);
        JPanel globalCenterPanel = new JPanel(new BorderLayout(10, 5));
        globalCenterPanel.setOpaque(true);
        // toolbarColor comes from the implemented GlobalVariables interface.
        globalCenterPanel.setBackground(toolbarColor);
        globalCenterPanel.add(centerPanel, BorderLayout.CENTER);
        add(globalCenterPanel, BorderLayout.CENTER);

        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // Right-aligned with zero horizontal gap, so the only button sits flush against the right
        // edge.
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));

        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Disposing the modal dialog is the only action and the only way this code ends
                // it.
                MultiLoginProblemMessageDialog.this.dispose();
            }
        });
        toolbar.add(closeButton);

        globalToolbar.add(toolbar, BorderLayout.EAST);
        add(globalToolbar, BorderLayout.SOUTH);
        // The repeated setModal is harmless; setResizable(false) locks the 450x160 size.
        setModal(true);
        setResizable(false);
    }

}
