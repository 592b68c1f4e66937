/*
 * Wizard step where the user picks a reference currency and a time zone from two drop-down
 * buttons, and each choice is saved straight away through the parameters service. The constructor
 * loads the stored values first, so the menus built afterwards start with button labels showing
 * them. Every menu item carries two listeners: a shared one that saves both current selections
 * together, and its own one that records the picked value and relabels its button. Showing this
 * step through reloadData also forces several import properties to false.
 */
package com.selnolin.gui.wizard;

import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class WizardImportConfigurationPanel extends WizardConfigPanel  {
    
    private final XHandDropDownButton timeZoneDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
    private final XHandDropDownButton defaultCurrencyDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

    /**
     * Default only until the constructor replaces it with the stored reference currency.
     */
    PokerVariables.Currency selectedCurrency = PokerVariables.Currency.FPP;
    /**
     * Time-zone offset index. The menu offers -12 to 13, and the constructor replaces this default
     * with the stored value.
     */
    int selectedTimeZone = 0;

    public WizardImportConfigurationPanel(WizardPanel wizard, int step) {
        super(wizard, step, 
                I18NManager.getMessage("wizard.import_configuration.nav_title"),
                I18NManager.getMessage("wizard.import_configuration.header.title"),
                I18NManager.getMessage("wizard.import_configuration.header.description"),                                 
                XImageIcon.getIcon("/images/import/import-64x64.png"));
        final JPanel centerPanel = new JPanel(new BorderLayout(5, 30));
        centerPanel.setBorder(new EmptyBorder(0, 15, 0, 5));
        // Must run before createCenterPanel, which uses both fields for the initial button labels.
        selectedCurrency = SelnolinApplication.getParametersService().getReferenceCurrency();
        selectedTimeZone = SelnolinApplication.getParametersService().getTimeZone();
        centerPanel.add(GuiUtils.createCenteredPanel(createCenterPanel()), BorderLayout.CENTER);        
        add(centerPanel, BorderLayout.CENTER);
    }

    @Override
    public String getHelpUrl() {
        return I18NManager.getMessage("urls.wizard.import_config");
    }

    private JComponent createCenterPanel() {
        final JPanel centerPanel = new JPanel(new BorderLayout(0, 0));

        final JPanel optionsPanel = new JPanel(new VerticalLayout(10));
        centerPanel.add(GuiUtils.createCenteredPanel(optionsPanel), BorderLayout.CENTER);
        // Shared by every item in both menus. It writes both fields each time, so picking a
        // currency also re-saves the time zone.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SelnolinApplication.getParametersService().updateReferenceCurrency(selectedCurrency);
                SelnolinApplication.getParametersService().updateTimeZone(selectedTimeZone);
            }
        };
        final JPanel currentCurrencyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel label = new JLabel(I18NManager.getMessage("currency.user") + " : ");
        label.setPreferredSize(new Dimension(120, 20));
        currentCurrencyPanel.add(label, BorderLayout.WEST);
        defaultCurrencyDropDown.setPreferredSize(new Dimension(120, 35));
        for (final PokerVariables.Currency finalMoney : PokerVariables.Currency.values()) {
            // Only real-money currencies get a menu item. The label key is "currency." plus the
            // constant's text.
            if (finalMoney.isRealMoney()) {
                JMenuItem item = new XMenuItem(I18NManager.getMessage("currency." + finalMoney));
                defaultCurrencyDropDown.getPopupMenu().add(item);
                item.addActionListener(listener);

                // finalMoney is the loop's own final copy, so each item remembers its currency.
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        selectedCurrency = finalMoney;
                        defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + selectedCurrency));
                    }
                });
            }
        }
        // Popup height is 25 px per item and its width matches the button's 120 px, e.g. five
        // items give a 120 by 125 popup.
        defaultCurrencyDropDown.getPopupMenu().setPreferredSize(new Dimension(defaultCurrencyDropDown.getPreferredSize().width, defaultCurrencyDropDown.getPopupMenu().getComponentCount() * 25));
        currentCurrencyPanel.add(defaultCurrencyDropDown.getComponent());
        optionsPanel.add(currentCurrencyPanel);
        final JPanel timeZonePanel = new JPanel(new BorderLayout(0, 0));
        JLabel label1 = new JLabel(I18NManager.getMessage("timeZone.label") + " : ");
        label1.setPreferredSize(new Dimension(120, 20));
        timeZonePanel.add(label1, BorderLayout.WEST);

        timeZoneDropDown.setPreferredSize(new Dimension(350, 35));

        // Builds 26 items for offsets -12 through 13, with message keys from "timeZone.-12" to
        // "timeZone.13".
        for (int index = -12; index <= 13; index++) {
            // Copied because the anonymous listener can only capture an effectively final local,
            // not the changing loop variable.
            final int finalIndex = index;
            JMenuItem item = new XMenuItem(I18NManager.getMessage("timeZone." + index));
            timeZoneDropDown.getPopupMenu().add(item);
            item.addActionListener(listener);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    selectedTimeZone = finalIndex;
                    timeZoneDropDown.setText(I18NManager.getMessage("timeZone." + selectedTimeZone));
                }
            });
        }
        timeZonePanel.add(GuiUtils.createLeftAlignedPanel(timeZoneDropDown.getComponent()), BorderLayout.CENTER);
        optionsPanel.add(timeZonePanel);
        // Labels are set from the loaded values, not from a menu click, so they show the stored
        // settings before any choice is made.
        timeZoneDropDown.setText(I18NManager.getMessage("timeZone." + selectedTimeZone));
        defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + selectedCurrency));
        return centerPanel;
    }

    /**
     * WizardGenericPanel calls this when nextStep or reset moves onto this step. It writes false
     * to each import property every time, whatever its current value.
     */
    @Override
    protected void reloadData() {
        // IN ANY CASE, AUTO START IMPORT IS DISABLED
        SelnolinApplication.getParametersService().updateProperty("import_autostart",false);
        SelnolinApplication.getParametersService().updateProperty("import_moveprocessed", false);
        SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_omaha", false);
        SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_summary", false);
        SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_nohands", false);
    }

    @Override
    public WizardGenericPanel getWizard() {
        return wizard;
    }

    @Override
    public void showHelp() {
                
    }
}
