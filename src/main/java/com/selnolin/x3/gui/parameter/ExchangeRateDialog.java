/*
 * Non-modal dialog listing the configured exchange rates, with one tab per source currency. load
 * reads the rates once at construction and groups them into a vertical panel per source currency.
 * Each rate row gets a button that opens a web page for that currency pair in the desktop browser.
 * After packing, the tabbed pane is widened when needed so every tab fits on one row, and the only
 * toolbar button just hides the dialog.
 */
package com.selnolin.x3.gui.parameter;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.ExchangeRate;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class ExchangeRateDialog extends XDialog {

    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
    private final XTabbedPane tabs = SelnolinApplication.getGuiService().createTabbedPane();

    public ExchangeRateDialog() {
        super(SelnolinWindow.getWindow());
        setTitle(I18NManager.getMessage("window.menu.config.exchange_rates"));
        setModal(false);
        tabs.setTabReorderByDraggingEnabled(false);
        tabs.setShowScrollButtons(false);
        add(tabs.getComponent(), BorderLayout.CENTER);
        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(1));
        globalToolbar.setBackground(toolbarColor);
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolbar.setOpaque(false);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Hides rather than disposes, so the dialog and its loaded tabs can be shown
                // again.
                ExchangeRateDialog.this.setVisible(false);
            }
        });
        toolbar.add(cancelButton);
        globalToolbar.add(toolbar, BorderLayout.EAST);
        add(globalToolbar, BorderLayout.SOUTH);
        // This fixed size is replaced by the pack calls in load, which runs next.
        setSize(800, 800);
        setResizable(false);
        load();
    }

    private void load() {
        List<ExchangeRate> rates = SelnolinApplication.getParametersService().getExchangeRates();
        tabs.removeAll();
        // EnumMap iterates in the enum's declaration order, so tabs follow Currency order whatever
        // order the parameters service returns the rates in.
        Map<PokerVariables.Currency, JPanel> centers = new EnumMap<>(PokerVariables.Currency.class);
        for (ExchangeRate rate : rates) {
            JPanel center = centers.get(rate.getFrom());
            // The first rate for a source currency creates its panel; later rates with the same
            // source are appended to that panel.
            if (center == null) {
                center = new JPanel(new VerticalLayout(6));
                center.setOpaque(false);
                center.setBorder(new EmptyBorder(24, 24, 24, 24));
                centers.put(rate.getFrom(), center);
            }
            JPanel panel = new JPanel(new BorderLayout(6, 0));
            panel.setOpaque(false);
            panel.setPreferredSize(new Dimension(200, 20));
            panel.add(new JLabel(I18NManager.getMessage("currency." + rate.getFrom()) + " > " + I18NManager.getMessage("currency." + rate.getTo())), BorderLayout.CENTER);
            panel.add(new JLabel("" + rate.getRate()), BorderLayout.EAST);
            JPanel globalPanel = new JPanel(new BorderLayout(6, 0));
            globalPanel.setOpaque(false);
            globalPanel.add(panel, BorderLayout.CENTER);
            JHandButton button = new JHandButton(I18NManager.getMessage("wizard.import.open"));
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The page address is built from the exchange names of the source and
                        // target currencies.
                        Desktop.getDesktop().browse(new URI("https://www.fx-exchange.com/" + rate.getFrom().getExchangeName() + "/" + rate.getTo().getExchangeName() + ".html"));
                    } catch (Exception e1) {
                    }
                }
            });
            globalPanel.add(button, BorderLayout.EAST);
            center.add(globalPanel);
        }
        for (Map.Entry<PokerVariables.Currency, JPanel> entry : centers.entrySet()) {
            tabs.addTab(I18NManager.getMessage("currency." + entry.getKey()), GuiUtils.createCenteredPanel(entry.getValue()));
        }
        pack();
        // Widen the pane so that all tabs fit on a single row
        JTabbedPane pane = (JTabbedPane) tabs.getComponent();
        if (pane.getTabCount() > 0) {
            Rectangle last = pane.getBoundsAt(pane.getTabCount() - 1);
            // Takes the right edge of the last tab plus the first tab's left offset as a matching
            // right margin. For example, a first tab at x 2 and a last tab at x 300 with width 80
            // give 382.
            int rowWidth = last.x + last.width + pane.getBoundsAt(0).x;
            // The width is also kept at least as wide as the widest tab content's preferred width.
            for (Component child : pane.getComponents()) {
                rowWidth = Math.max(rowWidth, child.getPreferredSize().width);
            }
            // Only a pane narrower than the row is widened, keeping its preferred height, and the
            // dialog is packed again to take the new width.
            if (rowWidth > pane.getWidth()) {
                pane.setPreferredSize(new Dimension(rowWidth, pane.getPreferredSize().height));
                pack();
            }
        }
    }
}
