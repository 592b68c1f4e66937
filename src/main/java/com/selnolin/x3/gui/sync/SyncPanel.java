/*
 * Status strip showing licence validity on the left, the current progress text in the middle, and
 * the connection state with optional cloud indicators on the right. Callers push state in:
 * checkValidity reads the validity timestamp from the application service and restyles the left
 * label. setConnected swaps the connection text and icon, and setText updates the progress line.
 * Clicking the validity label opens the account through GuiUtils.
 */
package com.selnolin.x3.gui.sync;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.common.SyncVariables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class SyncPanel extends JPanel implements IconVariables, ColorVariables, SyncVariables {

    private final JLabel connectionLabel = new JLabel("Connected", GENERAL_OK_ICON, JLabel.LEFT);
    private final JProgressBar progressBar = new JProgressBar();
    private final JLabel progressLabel = new JLabel("");
    private final JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));

    /**
     * The validity label's click listener can be attached here even though the field is declared
     * below, since all field initializers run before the constructor body.
     */
    public SyncPanel() {
        super(new BorderLayout(8, 0));
        setOpaque(true);
        setBackground(darkGreyColor.darker());
        setBorder(new EmptyBorder(4, 4, 4, 4));
        connectionLabel.setForeground(Color.WHITE);
        eastPanel.setOpaque(false);
        eastPanel.add(connectionLabel);
        add(eastPanel, BorderLayout.EAST);
        progressLabel.setForeground(Color.WHITE);
        progressLabel.setForeground(Color.LIGHT_GRAY);
        progressLabel.setFont(progressLabel.getFont().deriveFont(10f));
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.ITALIC));
        add(progressLabel, BorderLayout.CENTER);
        validityValueLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                GuiUtils.openAccount();
            }
        });
    }
    private final JLabel validityValueLabel = new JLabel();

    /**
     * A validity above zero is read as an expiry time in epoch milliseconds; zero or below shows
     * the expired text instead. Each call adds the same label to the west area again, which only
     * re-places it, then repaints and revalidates so the restyled label is laid out.
     */
    public void checkValidity() {
        if (SelnolinApplication.getApplicationService().getValidity() > 0l) {
            Calendar calValidity = Calendar.getInstance();
            calValidity.setTimeInMillis(SelnolinApplication.getApplicationService().getValidity());
            long deltaInMillis = calValidity.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            // Remaining days, a started day counts as a full one
            int days = (int) (deltaInMillis / (24l * 60l * 60l * 1000l));
            // For example, 36 hours left gives 1 by division with a 12-hour remainder, so 2 days.
            // An expiry 12 hours past gives 0 with a negative remainder, so 0 days.
            if ((deltaInMillis % (24l * 60l * 60l * 1000l)) > 0) {
                days++;
            }
            validityValueLabel.setCursor(handCursor);
            // A past expiry lands here and is shown as zero days left in the warning style, unlike
            // the expired text used when the validity is zero or below.
            if (days <= 0) {
                validityValueLabel.setText(I18NManager.getMessage("licence.validity.left").replace("[DAYS]", "0"));
                validityValueLabel.setForeground(Color.WHITE);
                validityValueLabel.setOpaque(true);
                validityValueLabel.setBackground(Color.RED);
                validityValueLabel.setIcon(GENERAL_WARNING_ICON);
                validityValueLabel.setBorder(new LineBorder(Color.RED, 5));
            } else {
                validityValueLabel.setText(I18NManager.getMessage("licence.validity.left").replace("[DAYS]", "" + days));
                validityValueLabel.setForeground(Color.WHITE);
                // Fifteen days or fewer get the same red warning style as zero days; longer
                // periods get a transparent background and the OK icon.
                if (days <= 15) {
                    validityValueLabel.setOpaque(true);
                    validityValueLabel.setBackground(Color.RED);
                    validityValueLabel.setIcon(GENERAL_WARNING_ICON);
                    validityValueLabel.setBorder(new LineBorder(Color.RED, 5));
                } else {
                    validityValueLabel.setOpaque(false);
                    validityValueLabel.setBackground(transparentColor);
                    validityValueLabel.setIcon(GENERAL_OK_ICON);
                }
            }
            add(validityValueLabel, BorderLayout.WEST);
            repaint();
            revalidate();
        } else {
            validityValueLabel.setText(I18NManager.getMessage("licence.validity.expired"));
            validityValueLabel.setForeground(Color.WHITE);
            validityValueLabel.setCursor(handCursor);
            validityValueLabel.setOpaque(true);
            validityValueLabel.setBackground(Color.RED);
            validityValueLabel.setIcon(GENERAL_WARNING_ICON);
            validityValueLabel.setBorder(new LineBorder(Color.RED, 5));
            add(validityValueLabel, BorderLayout.WEST);
            repaint();
            revalidate();
        }
    }

    /**
     * Inserted at index 0, so each indicator sits left of the connection label in the
     * right-aligned row; every call adds another component.
     */
    public void setCloudIndicator(JComponent indicator) {
        eastPanel.add(indicator, 0);
        eastPanel.revalidate();
    }

    public void setValue(int value) {
        progressBar.setValue(value);
    }

    public void setText(String text) {
        progressLabel.setText(text);
    }

    public String getText() {
        return progressLabel.getText();
    }

    public void setConnected(SyncState state) {
        // The message key is built from the state's string form, so each SyncState value needs a
        // matching sync.state entry. States outside the three cases keep the previous icon.
        connectionLabel.setText(I18NManager.getMessage("sync.state." + state));
        switch (state) {
            case CONNECTING:
                connectionLabel.setIcon(GENERAL_WARNING_ICON);
                break;
            case CONNECTED:
                connectionLabel.setIcon(GENERAL_OK_ICON);
                break;
            case DISCONNECTED:
                connectionLabel.setIcon(GENERAL_NOK_ICON);
                break;
            default:
                break;
        }

    }
}
