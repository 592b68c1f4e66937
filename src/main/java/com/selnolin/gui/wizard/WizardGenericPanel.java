/*
 * Base wizard screen that shows one configuration panel per numbered step in a card layout, with a
 * navigation sidebar on the left and a toolbar of help, previous and next buttons below.
 * Subclasses register steps from createPanels through addWizardConfigPanel, which the constructor
 * calls before building the buttons. The current step lives in globalStep. previousStep, nextStep
 * and reset change it, show the card named after it, then refresh the button labels, button
 * visibility and every panel's navigation label. The sidebar lists steps only after
 * createNavigationPanel is called, which the constructor does not do.
 */
package com.selnolin.gui.wizard;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandHelpButton;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.HashMap;

import javax.swing.JPanel;

public class WizardGenericPanel extends JPanel implements GlobalVariables {

    /**
     * Current step, used both as the card name and as the key into wizardConfigPanels.
     */
    protected int globalStep = 0;
    /**
     * Stays 0 unless a subclass sets it. When globalStep equals it, the next button calls
     * skip(true) instead of advancing.
     */
    protected int maxSteps = 0;
    /**
     * Step index that checkButtons treats as the import step when deciding whether the previous
     * button shows.
     */
    protected int importStep = 0;

    protected final CardLayout cardLayout = new CardLayout();
    protected final JPanel centerPanel = new JPanel(cardLayout);

    protected final JHandHelpButton helpButton = new JHandHelpButton();
    protected final JHandButton previousStepButton = new JHandButton();
    protected final JHandButton nextStepButton = new JHandButton();

    protected WizardNavigationPanel navigationPanel;
    protected final HashMap<Integer, WizardConfigPanel> wizardConfigPanels = new HashMap<>();
    protected final JPanel globalCenterPanel = new JPanel(new BorderLayout(1, 0));

    public WizardGenericPanel() {
        super(new BorderLayout(0, 0));
        navigationPanel = new WizardNavigationPanel(this);
        add(navigationPanel, BorderLayout.WEST);
        add(globalCenterPanel, BorderLayout.CENTER);
        globalCenterPanel.add(centerPanel, BorderLayout.CENTER);
        createPanels();
        createButtons();
    }

    protected void createButtons() {
        final JPanel globalToolbarPanel = new JPanel(new BorderLayout(0, 0));
        globalToolbarPanel.setBackground(toolbarColor);
        globalCenterPanel.add(globalToolbarPanel, BorderLayout.SOUTH);
        final JPanel buttonsPanel = new JPanel(new GridLayout(1, 2, 0, 0));
        buttonsPanel.setOpaque(false);
        previousStepButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                previousStep();
            }
        });
        nextStepButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (globalStep == getMaxSteps()) {
                    skip(true);
                } else {
                    nextStep();
                }
            }
        });
        buttonsPanel.add(previousStepButton);
        buttonsPanel.add(nextStepButton);
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    // A bad URI or a failed browse is caught below and reported. A missing panel
                    // for the current step also lands there as a NullPointerException.
                    GuiUtils.browse(new URI(getCurrentConfigPanel().getHelpUrl()));
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
            }
        });
        globalToolbarPanel.add(helpButton, BorderLayout.WEST);
        globalToolbarPanel.add(buttonsPanel, BorderLayout.EAST);
    }

    protected void createNavigationPanel() {
        navigationPanel.createNavigation();
    }

    protected void createPanels() {
        
    }

    protected void addWizardConfigPanel(int step, WizardConfigPanel configurationPanel) {
        SelnolinUtils.error("ADDING PANEL " + step);
        // Card names are the step's decimal text, e.g. step 3 becomes "3", matching what the step
        // methods pass to cardLayout.show.
        centerPanel.add(configurationPanel, "" + step);
        wizardConfigPanels.put(step, configurationPanel);
    }

    public int getImportStep() {
        return importStep;
    }

    public void setImportStep(int importStep) {
        this.importStep = importStep;
    }

    /**
     * No lower bound is checked here, and CardLayout.show ignores a name with no card.
     */
    public void previousStep() {
        globalStep--;
        SelnolinUtils.error("PREVIOUS, index=" + globalStep);
        cardLayout.show(centerPanel, "" + globalStep);
        checkButtons();
        updateNavigation();
    }

    public void nextStep() {
        globalStep++;
        SelnolinUtils.error("globalStep=" + globalStep);
        cardLayout.show(centerPanel, "" + globalStep);
        checkButtons();
        updateNavigation();
        // Runs after the card switch. Every reachable step needs a registered panel, or get
        // returns null and this throws NullPointerException.
        wizardConfigPanels.get(globalStep).reloadData();
    }

    public void reset() {
        globalStep = 0;
        SelnolinUtils.error("globalStep=" + globalStep);
        cardLayout.show(centerPanel, "" + globalStep);
        checkButtons();
        updateNavigation();
        wizardConfigPanels.get(globalStep).reloadData();
    }

    /**
     * Refreshes every registered panel's label, not only the current one's.
     */
    public void updateNavigation() {
        for (WizardConfigPanel panel : getWizardConfigPanels().values()) {
            panel.updateNavigationLabel();
        }
    }

    public int getMaxSteps() {
        return maxSteps;
    }

    /**
     * With importStep 4, the previous button shows on steps 2 and 3 and from 6 on, and is hidden
     * on 0, 1, 4 and 5, so step 5 cannot go back into the import step. Any exception, such as the
     * NullPointerException from a missing panel, is swallowed and skips the remaining updates.
     */
    public void checkButtons() {
        try {
            previousStepButton.setText(wizardConfigPanels.get(globalStep).getPreviousText());
            nextStepButton.setText(wizardConfigPanels.get(globalStep).getNextText());            
            // No way back to the first step nor to the import step
            previousStepButton.setVisible(globalStep>1 && globalStep<getImportStep() || 
                    globalStep > (getImportStep()+1));
        } catch (Exception e) {
        }
    }

    public int getGlobalStep() {
        return globalStep;
    }

    public void setGlobalStep(int globalStep) {
        this.globalStep = globalStep;
    }

    public void skip(boolean stop) {
    }

    public HashMap<Integer, WizardConfigPanel> getWizardConfigPanels() {
        return wizardConfigPanels;
    }

    /**
     * Null when no panel is registered for the current step.
     */
    public WizardConfigPanel getCurrentConfigPanel() {
        return wizardConfigPanels.get(getGlobalStep());
    }
}
