/*
 * Shows a modal, always-on-top warning dialog made of a localized HTML message, a warning icon on
 * the left and a bottom toolbar with two buttons. Links in the message open through
 * GuiUtils.browseNoAutologin when clicked. Continue only disposes the dialog, so whoever opened it
 * carries on. Close disposes it and then ends the application with SelnolinUtils.exit(0). Because
 * the dialog is modal, a caller that shows it is blocked until it is disposed.
 */
package com.selnolin.gui.login;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TrackersMessageDialog extends XDialog implements GlobalVariables {

    private final JHandButton continueButton = new JHandButton(I18NManager.getMessage("login_dialog.messages.trackers.buttons.continue"));
    private final JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));

    public TrackersMessageDialog() {
        super(SelnolinWindow.getWindow());
        setTitle("SELNOLIN - " + I18NManager.getMessage("login_dialog.messages.trackers.title"));

        setModal(true);

        setSize(500, 200);
        setAlwaysOnTop(true);

        // The HTML content type makes the localized message render as markup, with clickable
        // links. Swing's JEditorPane fires hyperlink events only while it is not editable, which
        // is why setEditable(false) follows.
        JEditorPane messageLabel = new JEditorPane("text/html; charset=iso-8859-1", "");
        messageLabel.setEditable(false);
        messageLabel.setText(I18NManager.getMessage("login_dialog.messages.trackers.message"));
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_LEFT);
        messageLabel.setBackground(darkBackground);

        messageLabel.addHyperlinkListener(
                new HyperlinkListener() {
                    @Override
                    public void hyperlinkUpdate(HyperlinkEvent event) {
                        // Only clicks (ACTIVATED) open a link; hover events (ENTERED, EXITED) are
                        // ignored.
                        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            try {
                                SelnolinUtils.error("url=" + event.getURL());
                                // browseNoAutologin takes a URI, so the URL is converted first. A
                                // string that is not a valid URI throws here, gets printed by the
                                // catch below, and the dialog stays open.
                                GuiUtils.browseNoAutologin(new URI(event.getURL().toExternalForm()));
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    }
                });

        add(messageLabel, BorderLayout.CENTER);

        JLabel warningIcon = new JLabel(XImageIcon.getIcon(new String("/images/buttons/warning-48x48.png")));
        // The 10-pixel line border is drawn in the background colour, so it acts as padding around
        // the icon.
        warningIcon.setBorder(new LineBorder(darkBackground, 10));
        warningIcon.setOpaque(true);
        warningIcon.setBackground(darkBackground);

        add(warningIcon, BorderLayout.WEST);

        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        globalToolbar.setBackground(darkBackground);

        // Aligns the buttons to the right, with no gap between them and 5 pixels above and below.
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        toolbar.setOpaque(false);

        continueButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        // Continue only closes the dialog; the application keeps running.
                        dispose();
                    }
                });
        toolbar.add(continueButton);

        closeButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        // The dialog is disposed before the exit call.
                        dispose();
                        SelnolinUtils.exit(0);
                    }
                });
        toolbar.add(closeButton);

        globalToolbar.add(toolbar, BorderLayout.EAST);

        add(globalToolbar, BorderLayout.SOUTH);
    }

}
