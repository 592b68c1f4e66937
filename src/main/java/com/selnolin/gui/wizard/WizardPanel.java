/*
 * Builds and drives a step-by-step setup wizard whose step panels sit both in a card layout and in
 * a map keyed by step number. The constructor adds the welcome and import-configuration steps and
 * applies fixed HUD and notes settings. It then adds the sites list step and one step per room,
 * and records the last room step as importStep. nextStep and previousStep move globalStep past
 * room steps whose sites-list checkbox is clear, then show that card and refresh the buttons and
 * navigation labels. skip leaves the wizard once, on a background thread.
 */
package com.selnolin.gui.wizard;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.hud.edition.HudOptionsPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

@SuppressWarnings({"serial"})

public class WizardPanel extends WizardGenericPanel implements HudVariables {

    private final WizardSitesListPanel wizardSitesListPanel;
    private final WizardImportConfigurationPanel importConfigurationPanel;

    public WizardPanel() {
        SelnolinApplication.getApplicationService().setInited(true);

        // create step:display importGuide panel 
        maxSteps++;
        // The panel gets the literal step 1 while it is stored under maxSteps, so the two agree
        // only if maxSteps is 0 before the increment above.
        WizardConfigPanel importGuidePanel = new WizardConfigPanel(this, 1, I18NManager.getMessage("wizard.guide.welcome.nav_title"),
                I18NManager.getMessage("wizard.guide.welcome.title"),
                I18NManager.getMessage("wizard.guide.welcome.description"),
                XImageIcon.getIcon(I18NManager.getMessage("wizard.guide.welcome.icon"))) {
            @Override
            protected boolean headerShown() {
                return false;
            }

            @Override
            public String getHelpUrl() {
                return I18NManager.getMessage("urls.wizard.import_guide");
            }

            @Override
            protected void createContent() {
                JLabel label = new JLabel(I18NManager.getMessage("wizard.guide.welcome.html"));
                label.setFont(label.getFont().deriveFont(12f));
                label.setBorder(new EmptyBorder(0, 120, 0, 150));
                label.setIconTextGap(30);
                label.setIcon(XImageIcon.getIcon("/images/buttons/warning-48x48.png"));
                add(label, "Center");
            }

        };
        addWizardConfigPanel(maxSteps, importGuidePanel);

        // create step : [INIT] configuration
        maxSteps++;
        importConfigurationPanel = new WizardImportConfigurationPanel(this, maxSteps);
        addWizardConfigPanel(maxSteps, importConfigurationPanel);

        // do initializations
        SelnolinApplication.getHudDisplayService().setHudStartOption(2);
        SelnolinApplication.getHudDisplayService().setHudSynchronized(false);
        SelnolinApplication.getHudDisplayService().setHudSynchronized(true); // switch it on
        SelnolinApplication.getParametersService().setNotesAutoSave(true);
        SelnolinApplication.getHudDisplayService().setAutoHandMuck(false);
        SelnolinApplication.getHudDisplayService().setHandMuckPercent(false);

        // force init HUD Options
        HudOptionsPanel opts = new HudOptionsPanel();
        opts.cancel();
        opts.apply();

        // create step : sites list
        maxSteps++;
        wizardSitesListPanel = new WizardSitesListPanel(this, maxSteps);
        addWizardConfigPanel(maxSteps, wizardSitesListPanel);

        // create steps : configuration per site 
        TotalList<Room> sites = SelnolinApplication.getRoomService().getSitesInOrder();
        // BARRIERE and PARTOUCHE rooms get no step. Room steps start at 4, and nextStep,
        // previousStep and updateNavigationLabel match step n to sites-list checkbox n - 4, so
        // that list must follow the order and exclusions of this loop.
        for (Room site : sites) {
            if (site.getRoomType() == RoomVariables.RoomType.BARRIERE || site.getRoomType() == RoomVariables.RoomType.PARTOUCHE) {
                continue;
            }
            maxSteps++;
            WizardRoomConfigPanel siteConfigPanel = new WizardRoomConfigPanel(this, site, maxSteps);
            addWizardConfigPanel(maxSteps, siteConfigPanel);
        }
        // importStep is the number of the last room step, e.g. 7 with room steps 4 to 7; it bounds
        // the skipping in the step methods and the back button rule in checkButtons.
        importStep = maxSteps;

        nextStep();

        doLayout();
        checkButtons();

        createNavigationPanel();

        try {
            // getProcessedFolder runs only when first_use is unset or true; its result is not
            // kept, and an exception is printed without stopping the wizard.
            if (SelnolinApplication.getParametersService().getPropertyBoolean("first_use", true)) {
                SelnolinUtils.getProcessedFolder();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    // The panel is stored twice under the same key: as a card named by the step's decimal string,
    // which cardLayout.show uses, and in wizardConfigPanels, which the step and button methods
    // read.
    protected void addWizardConfigPanel(int step, WizardConfigPanel configurationPanel) {
        SelnolinUtils.error("ADDING PANEL " + step);
        centerPanel.add(configurationPanel, "" + step);
        wizardConfigPanels.put(step, configurationPanel);
    }

    public WizardImportConfigurationPanel getImportConfigurationPanel() {
        return importConfigurationPanel;
    }

    public int getImportStep() {
        return importStep;
    }

    public void setImportStep(int importStep) {
        this.importStep = importStep;
    }

    // Skips back over rooms whose checkbox is clear, stopping at the first selected one or at step
    // 3, the sites list. Example: with importStep 7 and the wizard at step 6, boxes for steps 4
    // and 5 clear: step 5 is clear, step 4 is clear, and step 3 is shown.
    public void previousStep() {
        globalStep--;

        if (globalStep > 3 && globalStep < getImportStep() - 1) {
            while (globalStep > 3) {
                SelnolinUtils.error("previousStep, globalStep=" + getGlobalStep());

                SelnolinUtils.error("SITE STEP=" + globalStep + ", site=" + wizardSitesListPanel.getAllSites().get(globalStep - 4).getName() + ", selected=" + wizardSitesListPanel.getCheckboxes().get(globalStep - 4).isSelected());
                List<JHandCheckBox> sites = new ArrayList<JHandCheckBox>(wizardSitesListPanel.getCheckboxes());
                if (sites.get(globalStep - 4).isSelected()) {
                    break;
                }
                globalStep--; // skip site
            }
        }
        SelnolinUtils.error("PREVIOUS, index=" + globalStep);
        cardLayout.show(centerPanel, "" + globalStep); // switch panel

        checkButtons();
        updateNavigation();
    }

    // Skips forward over clear rooms until it reaches a selected one or step importStep - 1, which
    // is shown without testing its box. Example: with importStep 7, moving from step 3 with boxes
    // 4 and 5 clear, it stops at step 6. The final reload needs a panel under the new step, so
    // globalStep must stay within the map's keys.
    public void nextStep() {
        globalStep++;

        if (globalStep > 3 && globalStep < getImportStep() - 1) {

            while (globalStep < getImportStep() - 1) {
                SelnolinUtils.error("SITE STEP=" + globalStep + ", importstep=" + getImportStep());
                List<JHandCheckBox> sites = wizardSitesListPanel.getCheckboxes();
                if (sites.get(globalStep - 4).isSelected()) {
                    break;
                }
                globalStep++; // skip site
            }

        }

        SelnolinUtils.error("globalStep=" + globalStep);
        cardLayout.show(centerPanel, "" + globalStep); // switch panel
        checkButtons();
        updateNavigation();
        wizardConfigPanels.get(globalStep).reloadData();
    }

    public void updateNavigation() {
        for (WizardConfigPanel panel : getWizardConfigPanels().values()) {
            panel.updateNavigationLabel();
        }

    }

    public int getMaxSteps() {
        return maxSteps;
    }

    // The back button shows after step 1 and before importStep, and after importStep + 1: with
    // importStep 7 that is steps 2 to 6 and step 9 onward. Any exception, such as no panel for
    // globalStep, ends the update without notice.
    public void checkButtons() {
        try {
            previousStepButton.setText(wizardConfigPanels.get(globalStep).getPreviousText());
            nextStepButton.setText(wizardConfigPanels.get(globalStep).getNextText());
            previousStepButton.setVisible(globalStep > 1 && globalStep < getImportStep() || (globalStep > getImportStep() + 1));
        } catch (Exception e) {
        }
    }

    public int getGlobalStep() {
        return globalStep;
    }

    public void setGlobalStep(int globalStep) {
        this.globalStep = globalStep;
    }

    public HashMap<Integer, WizardConfigPanel> getWizardConfigPanels() {
        return wizardConfigPanels;
    }

    public WizardConfigPanel getCurrentConfigPanel() {
        return wizardConfigPanels.get(getGlobalStep());
    }

    public WizardSitesListPanel getWizardSitesListPanel() {
        return wizardSitesListPanel;
    }
    private boolean skipped = false;

    @Override
    public void skip(final boolean stop) {
        if (!skipped) {
            skipped = true;

            (new Thread("wizardPanel") {
                public void run() {

                    SelnolinUtils.error("SKIPPING");

                    SelnolinApplication.getParametersService().updateProperty("firstUse_V2.1", false);
                    SelnolinApplication.getApplicationService().setInited(false);
                    if (SelnolinApplication.getGameService().isLoading()) {
                        SelnolinApplication.getGameService().stopImport();
                    }
                    SelnolinWindow.getWindow().doStart(true);

                }
            }).start();
        }
    }
}
