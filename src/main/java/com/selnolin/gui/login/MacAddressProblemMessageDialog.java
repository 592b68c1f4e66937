/*
 * Builds a modal warning dialog for a login problem identified by an integer code. The constructor
 * does all the work: it fills the localized template "login_dialog.messages.<code>" with the
 * server, license mode, other account name and a formatted registration date, then lays out the
 * icon, the text and a right-aligned button row. A subscribe button appears only for code 9, while
 * support and close are always present. Every button ends by disposing the dialog, so a caller's
 * setVisible(true) returns once any of them is pressed.
 */
package com.selnolin.gui.login;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class MacAddressProblemMessageDialog extends XDialog implements ApplicationVariables, GlobalVariables {

    private final JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));
    private final JHandButton supportButton = new JHandButton(I18NManager.getMessage("general.buttons.support"));
    private final JHandApplyButton subscribeButton = new JHandApplyButton(I18NManager.getMessage("login_dialog.buttons.subscribe"));

    public final static int ANOTHER_PROFILE_PROBLEM = 5;
    public final static int BOTH_MAC_USED = 6;
    public final static int FREE_ONLY_ONE_COMPUTER = 9;
    public final static int RESTART_AND_UPDATE = 666;
    public final static int DISCONNECT = 999;

    /**
     * Static, so every instance shares one formatter; the pattern gives the abbreviated weekday
     * followed by day/month/two-digit year.
     */
    public static SimpleDateFormat dfDay = new SimpleDateFormat("EEE dd/MM/yy");

    public MacAddressProblemMessageDialog(int macAddressProblem, String otherPseudo, long registerDate) {
        super(SelnolinWindow.getWindow());
        setTitle(I18NManager.getMessage("mac_problem_dialog.messages.title"));
        this.setModal(true);
        this.setSize(450, 210);
        JLabel messageLabel = new JLabel("");
        String modeStr = "";
        // License modes 1 and 2 pick the localized label "login_dialog.license.1" or ".2"; any
        // other mode value falls back to the literal "GRATUIT".
        if (SelnolinApplication.getApplicationService().getModeLicense() == 1 || SelnolinApplication.getApplicationService().getModeLicense() == 2) {
            modeStr = I18NManager.getMessage("login_dialog.license." + SelnolinApplication.getApplicationService().getModeLicense());
        } else {
            modeStr = "GRATUIT";
        }

        // registerDate is expressed in seconds
        Calendar date = Calendar.getInstance();
        // Multiplying a long by 1000 keeps the result in long arithmetic, so it cannot overflow an
        // int; for example, 86400 seconds becomes 86,400,000 ms, one day after the epoch.
        date.setTimeInMillis(registerDate * 1000);

        // Each replace swaps every literal occurrence of its placeholder, and a template without a
        // given placeholder is left unchanged; a null otherPseudo makes String.replace throw
        // NullPointerException, even when the template has no [ACCOUNT].
        messageLabel.setText(I18NManager.getMessage("login_dialog.messages." + macAddressProblem).replace("[SERVER]", SelnolinApplication.getApplicationService().getServer()).replace("[MODE]", modeStr).replace("[ACCOUNT]", otherPseudo).replace("[DATE]", "" + dfDay.format(date.getTime())));
        // The inner panel is transparent, so the toolbarColor background of the outer panel shows
        // behind both the icon and the text.
        JPanel centerPanel = new JPanel(new BorderLayout(10, 5));
        centerPanel.setOpaque(false);
        centerPanel.add(messageLabel, BorderLayout.CENTER);
        // The icon sits in WEST at its natural width, and the message in CENTER takes the
        // remaining width.
        JLabel warningIcon = new JLabel(XImageIcon.getIcon("/images/buttons/warning-48x48.png"));
        warningIcon.setVerticalAlignment(SwingConstants.CENTER);
        centerPanel.add(warningIcon, BorderLayout.WEST);
        JPanel globalCenterPanel = new JPanel(new BorderLayout(10, 5));
        globalCenterPanel.setOpaque(true);
        globalCenterPanel.setBackground(toolbarColor);
        globalCenterPanel.add(centerPanel, BorderLayout.CENTER);
        add(globalCenterPanel, BorderLayout.CENTER);

        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // The buttons sit right-aligned with no horizontal gap and appear left to right in the
        // order they are added below.
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        toolbar.setOpaque(false);
        // Opens the account page first and then closes, so the dialog is gone before the caller
        // continues.
        subscribeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                GuiUtils.openAccount();
                MacAddressProblemMessageDialog.this.dispose();
            }
        });
        // The literal 9 equals FREE_ONLY_ONE_COMPUTER; for that code the subscribe button is added
        // first, placing it leftmost.
        if (macAddressProblem == 9) {
            toolbar.add(subscribeButton);
        }
        supportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                GuiUtils.openSupport();
                MacAddressProblemMessageDialog.this.dispose();
            }
        });
        toolbar.add(supportButton);

        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                MacAddressProblemMessageDialog.this.dispose();
            }
        });
        toolbar.add(closeButton);

        // Putting the row in EAST pins it to the right edge of the bordered strip whatever the
        // dialog width.
        globalToolbar.add(toolbar, BorderLayout.EAST);
        add(globalToolbar, BorderLayout.SOUTH);
        // Modality is set again here; setResizable(false) keeps the fixed 450x210 size.
        setModal(true);
        setResizable(false);
    }

}
