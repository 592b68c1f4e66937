/*
 * Shows the statistics summary bar with a Heroes/Opponents toggle pair that chooses the statistic
 * view mode for one session type. The mode is read at construction from the parameter
 * "stat_view_mode_<session type>", defaulting to HERO. Each click stores the new mode under the
 * same key and reloads the module, and StatisticSubModule's profile panel reads that key back. The
 * two toggles share a ButtonGroup, so at most one is selected, and each sits in an opaque panel
 * whose background follows its selection state.
 */
package com.selnolin.gui.statistic;

import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.dashboard.ModuleSummary;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

public class StatisticModuleSummary extends ModuleSummary {

    /**
     * Taken from the module's int and used only to build the view-mode property key.
     */
    private final int sessionType;

    private StatisticVariables.StatisticViewMode viewMode = StatisticVariables.StatisticViewMode.HERO;

    public StatisticModuleSummary(Module module) {
        super(module);
        sessionType = module.getModuleInt();
        // valueOf needs the stored string to be an exact enum constant name, so any other stored
        // value throws IllegalArgumentException here. This read always replaces the HERO field
        // initializer.
        viewMode = StatisticVariables.StatisticViewMode.valueOf(
                SelnolinApplication.getParametersService().getPropertyString("stat_view_mode_" + sessionType, StatisticVariables.StatisticViewMode.HERO.toString()));
        setLayout(new BorderLayout(0, 0));
        createCenter();
    }

    private void createCenter() {

        JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        centerPanel.setOpaque(false);
        add(GuiUtils.createLeftAlignedPanel(centerPanel), BorderLayout.WEST);

        // Grouping the two toggles makes selecting one deselect the other.
        ButtonGroup viewModesButtonGroup = new ButtonGroup();

        JHandToggleButton heroButton = new JHandToggleButton(I18NManager.getMessage("filter.opponents.heroes")) {
            @Override
            protected void init() {
                // Set before super.init() so the base initialisation already uses a border width
                // of 5.
                borderWidth = 5;
                super.init();
            }

            @Override
            public void stateChanged(ChangeEvent evt) {
                super.stateChanged(evt);
                // The button colours its wrapping panel rather than itself: generalColor when
                // selected, greyColor otherwise. The null check covers state changes that occur
                // before the button has a parent.
                if (getParent() != null) {
                    getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
                }
            }

            @Override
            protected Color getSelectedColor() {
                return generalColor;
            }

            @Override
            public Color getNotSelectedColor() {
                return greyColor;
            }

            @Override
            protected Color getNotSelectedForegroundColor() {
                return Color.BLACK;
            }
        };

        heroButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // setViewMode saves the mode and requests the reload before the viewModeChanged
                // hook runs. getParent() here resolves to the summary's own parent, since
                // ActionListener has no such method, so the area holding the summary is repainted.
                setViewMode(StatisticVariables.StatisticViewMode.HERO);
                viewModeChanged();
                getParent().repaint();
            }
        });

        JPanel heroButtonPanel = new JPanel(new BorderLayout(0, 0));
        heroButtonPanel.setOpaque(true);
        // The panel starts grey. Selection is applied afterwards, once the button is inside this
        // panel, so the parent check in stateChanged passes when it runs.
        heroButtonPanel.setBackground(heroButton.getNotSelectedColor());
        heroButtonPanel.add(heroButton, BorderLayout.CENTER);

        heroButton.setSelected(viewMode == StatisticVariables.StatisticViewMode.HERO);
        viewModesButtonGroup.add(heroButton);

        centerPanel.add(heroButtonPanel);

        // Built the same way as the hero button, but it selects the OPPONENT mode.
        JHandToggleButton opponentButton = new JHandToggleButton(I18NManager.getMessage("filter.opponents.opponents")) {
            @Override
            protected void init() {
                borderWidth = 5;
                super.init();
            }

            @Override
            public void stateChanged(ChangeEvent evt) {
                super.stateChanged(evt);
                if (getParent() != null) {
                    getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
                }
            }

            @Override
            protected Color getSelectedColor() {
                return generalColor;
            }

            @Override
            public Color getNotSelectedColor() {
                return greyColor;
            }

            @Override
            protected Color getNotSelectedForegroundColor() {
                return Color.BLACK;
            }
        };

        opponentButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                setViewMode(StatisticVariables.StatisticViewMode.OPPONENT);
                viewModeChanged();
                getParent().repaint();
            }
        });

        opponentButton.setSelected(viewMode == StatisticVariables.StatisticViewMode.OPPONENT);

        // The wrapper variable is reused for the opponent button's panel, and the hero panel is
        // already in centerPanel.
        heroButtonPanel = new JPanel(new BorderLayout(0, 0));
        heroButtonPanel.setOpaque(true);
        heroButtonPanel.setBackground(opponentButton.getNotSelectedColor());
        heroButtonPanel.add(opponentButton, BorderLayout.CENTER);
        centerPanel.add(heroButtonPanel);

        viewModesButtonGroup.add(opponentButton);
        centerPanel.add(heroButtonPanel);
    }

    /**
     * Empty hook called after each click, once the mode has been saved and the module reload
     * requested. Subclasses can override it.
     */
    protected void viewModeChanged() {

    }

    public StatisticVariables.StatisticViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(StatisticVariables.StatisticViewMode viewMode) {
        // The property is written before reloadData, so code that reads the mode from the
        // parameter during the reload, such as the profile panel's getViewMode in
        // StatisticSubModule, gets the new value.
        this.viewMode = viewMode;
        SelnolinApplication.getParametersService().updateProperty(
                "stat_view_mode_" + sessionType, viewMode.toString());
        getModule().reloadData();
    }
}
