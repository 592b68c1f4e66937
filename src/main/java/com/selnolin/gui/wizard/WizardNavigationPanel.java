/*
 * Black sidebar for a WizardGenericPanel, 200 by 300 px, with a license image at the top and a
 * spacer label at the bottom. createNavigation fills the middle with each registered step's
 * navigation label. It must be called after all steps are added, since it reads the wizard's panel
 * map only once.
 */
package com.selnolin.gui.wizard;

import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class WizardNavigationPanel extends JPanel {
    private final WizardGenericPanel wizardPanel;    
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public WizardNavigationPanel(WizardGenericPanel wizardPanel) {        
        super(new BorderLayout(0, 0));
        this.wizardPanel = wizardPanel;
        setBackground(Color.BLACK);
        setPreferredSize(new Dimension(200, 300));
        setBorder(new EmptyBorder(7, 5, 0, 5));
        JLabel topLabel = new JLabel();
        topLabel.setPreferredSize(new Dimension(80, 77));
        topLabel.setBorder(new EmptyBorder(32, 0, 0, 0));
        add(topLabel, BorderLayout.SOUTH);
        // The image path takes the license mode from the application service, as
        // /images/login/license-<mode>.png.
        JLabel licenseLabel = new JLabel(XImageIcon.getIcon("/images/login/license-" + SelnolinApplication.getApplicationService().getModeLicense() + ".png"));
        licenseLabel.setBorder(new EmptyBorder(10, 0, 32, 0));
        add(licenseLabel, BorderLayout.NORTH);
        
    }

    public void createNavigation() {
        final JPanel centerPanel = new JPanel(new VerticalLayout(2));
        centerPanel.setOpaque(false);
        // HashMap keys have no order, so they are copied and sorted. Keys 2, 0, 1 give labels for
        // steps 0, 1, 2 from top to bottom.
        List<Integer> keys = new ArrayList<Integer>(getWizardPanel().getWizardConfigPanels().keySet());
        Integer[] sorted = new Integer[keys.size()];
        keys.toArray(sorted);
        Arrays.sort(sorted);
        for (int key : sorted) {
            WizardConfigPanel panel = getWizardPanel().getWizardConfigPanels().get(key);
            centerPanel.add(panel.getNavigationLabel());

        }
        add(GuiUtils.createCenteredPanel(centerPanel), BorderLayout.CENTER);
    }

    public WizardGenericPanel getWizardPanel() {
        return wizardPanel;
    }
}
