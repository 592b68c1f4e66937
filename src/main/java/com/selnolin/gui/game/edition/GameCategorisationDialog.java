/*
 * Shows a dialog for editing ten categorisation levels, each with a color, a name and a visibility
 * flag. The constructor copies the game service's current level values into the dialog's own
 * ColorsConfiguration, then createCenter builds one row per level and fills three lists indexed by
 * level. Any edit enables Apply and Cancel. apply copies the widget values back into that
 * configuration and hands it to the game service on a new thread, which then refreshes the
 * category filter panels and the global game tab. cancel reloads the service's values into both
 * the configuration and the widgets.
 */
package com.selnolin.gui.game.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XHelpDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.component.filter.XFilterCategoriesPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GameCategorisationDialog extends XHelpDialog implements GlobalVariables {

    private final Border colorLabelsBorder = new LineBorder(Color.WHITE, 1);
    private final Dimension colorLabelsDimension = new Dimension(16, 16);
    /**
     * Holds the pending values for levels 0 to 9; every loop in the dialog runs to the fixed bound
     * 10, so this size and those bounds must stay equal.
     */
    private ColorsConfiguration categorisationConfig = new ColorsConfiguration(10);
    /**
     * colorLabels, namesComponents and visibleBoxes are parallel lists: index n is level n in all
     * three, because createCenter appends to each once per level in ascending order.
     */
    private final List<JLabel> colorLabels = new ArrayList<JLabel>();
    private final List<JComponent> namesComponents = new ArrayList<JComponent>();
    private final List<JCheckBox> visibleBoxes = new ArrayList<JCheckBox>();
    private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("parameters.window.buttons.apply"));
    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

    public GameCategorisationDialog(Window parent) {
        super(parent);

        // The main window shows the plain title; any other parent gets a "SELNOLIN:" prefix.
        if (parent == SelnolinWindow.getWindow()) {
            setTitle(I18NManager.getMessage("window.menu.config.categorisation.sessions"));
        } else {
            setTitle("SELNOLIN:" + I18NManager.getMessage("window.menu.config.categorisation.sessions"));
        }
        setSize(575, 360);
        setResizable(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Load current colors config
        ColorsConfiguration originalConfig = SelnolinApplication.getGameService().getCategorisationColorsConfig();
        // Copies each level's color, name and visibility into the dialog's own configuration, so
        // edits stay local until apply stores them.
        for (int level = 0; level < 10; level++) {
            categorisationConfig.setLevelColor(level, originalConfig.getLevelColor(level), originalConfig.getLevelName(level), originalConfig.isLevelVisible(level));
        }

        // Create gui

        // GLOBAL TOOLBAR (APPLY RESET)
        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        globalToolbar.setBackground(toolbarColor);

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolbar.setOpaque(false);

        // Apply button
        applyButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                apply();
            }
        });

        toolbar.add(applyButton);

        // Cancel button
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Restores the stored values first and then hides the dialog, whereas Apply leaves
                // it open.
                cancel();
                setVisible(false);
            }
        });

        toolbar.add(cancelButton);
        globalToolbar.add(toolbar, BorderLayout.EAST);

        // COLOR PANEL
        add(createCenter(), BorderLayout.CENTER);

        // SOUTH
        add(globalToolbar, BorderLayout.SOUTH);

        // NORTH
        SelnolinHeader header = new SelnolinHeader();
        Icon icon = XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png"));
        header.setTitle(I18NManager.getMessage("categorisation.sessions.header.title"));
        header.setDescription(I18NManager.getMessage("categorisation.sessions.header.description"));
        header.setIcon(icon);
        add(header, BorderLayout.NORTH);

        // Required after building: setText on each name field during createCenter fires
        // insertUpdate, which enables both buttons, so they are reset here to start disabled until
        // the user edits something.
        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    /**
     * Lays the ten level rows into a 5-row, 2-column grid, filled row by row: levels 0 and 1 share
     * the first row and levels 8 and 9 the last.
     */
    private JComponent createCenter() {
        // INNER COLOR PANEL
        JPanel globalColorPanel = new JPanel(new BorderLayout(0, 0));
        globalColorPanel.setBorder(new EmptyBorder(5, 20, 5, 20));

        // - CUSTOM COLOR PANEL
        JPanel customColorPanel = new JPanel(new BorderLayout(0, 0));

        // GRID LAYOUT PANEL FOR COLOR COMPONENTS
        JPanel insidePanel = new JPanel(new GridLayout(5, 2, 10, 0));
        insidePanel.setBorder(new EmptyBorder(10, 0, 10, 0));

        customColorPanel.add(insidePanel, BorderLayout.CENTER);

        for (int level = 0; level < 10; level++) {

            // panel containing color label, description and "modify color"
            JPanel panel = new JPanel(new BorderLayout(5, 0));
            panel.setOpaque(false);

            // Color label (Displays the chosen color)
            final JLabel colorLabel = new JLabel();

            // Description
            final JTextField colorTextField = new JTextField();
            // All three document callbacks enable the buttons, so typing, deleting or an attribute
            // change each count as an edit.
            colorTextField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {
                    applyButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    applyButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    applyButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }
            });

            colorLabels.add(colorLabel);
            namesComponents.add(colorTextField);

            // The label's background is the only place a newly chosen color is kept until apply
            // reads it back; the chooser opens on that current color.
            ActionListener colorActionListener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    Color newColor = JColorChooser.showDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("statistics.filters.choose_color"), colorLabel.getBackground());

                    // A null result means the chooser was dismissed, so the color and the button
                    // states stay as they were.
                    if (newColor != null) {
                        colorLabel.setBackground(newColor);
                        applyButton.setEnabled(true);
                        cancelButton.setEnabled(true);
                    }
                }
            };

            colorLabel.setOpaque(true);
            colorLabel.setBackground(categorisationConfig.getLevelColor(level));
            colorLabel.setPreferredSize(colorLabelsDimension);
            colorLabel.setBorder(colorLabelsBorder);

            // Only levels above 0 get the clickable label; the "change color" button added below
            // is created for every level, level 0 included.
            if (level > 0) {
                colorLabel.setToolTipText(I18NManager.getMessage("statistics.filters.change_color"));
                colorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                colorLabel.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        // Reuses the same chooser logic; the listener never reads its event, so
                        // passing null works.
                        colorActionListener.actionPerformed(null);
                    }
                });
            }

            panel.add(createVisiblePanel(level, colorLabel), BorderLayout.WEST);

            // Fires insertUpdate, which is why the constructor disables the buttons again at the
            // end.
            colorTextField.setText(categorisationConfig.getLevelName(level));
            colorTextField.setPreferredSize(new Dimension(140, 25));
            colorTextField.setSelectedTextColor(Color.WHITE);
            panel.add(colorTextField, BorderLayout.CENTER);

            // "Modify color" button
            JHandButton changeButton = new JHandButton(I18NManager.getMessage("statistics.filters.change_color"));
            changeButton.setFocusPainted(false);
            changeButton.addActionListener(colorActionListener);
            panel.add(changeButton, BorderLayout.EAST);

            insidePanel.add(panel);
        }

        globalColorPanel.add(customColorPanel, BorderLayout.CENTER);

        return globalColorPanel;
    }

    /**
     * Builds the checkbox-plus-swatch block placed west of each row and appends the checkbox to
     * visibleBoxes, keeping it aligned by index with the other two lists.
     */
    private JComponent createVisiblePanel(int level, JLabel colorLabel) {
        JCheckBox visibleBox = new JCheckBox();
        visibleBox.setOpaque(false);
        visibleBox.setSelected(categorisationConfig.isLevelVisible(level));
        visibleBox.setToolTipText(I18NManager.getMessage("categorisation.visible.tooltip"));
        visibleBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                applyButton.setEnabled(true);
                cancelButton.setEnabled(true);
            }
        });
        visibleBoxes.add(visibleBox);

        JPanel visiblePanel = new JPanel(new BorderLayout(2, 0));
        visiblePanel.setOpaque(false);
        visiblePanel.add(visibleBox, BorderLayout.WEST);
        visiblePanel.add(GuiUtils.createCenteredPanel(colorLabel), BorderLayout.CENTER);
        return visiblePanel;
    }

    /**
     * Needs createCenter to have filled all three lists, since it reads index 0 to 9 from each.
     */
    public void cancel() {
        ColorsConfiguration originalConfig = SelnolinApplication.getGameService().getCategorisationColorsConfig();
        for (int level = 0; level < 10; level++) {
            // Restore the original level settings and show them again
            categorisationConfig.setLevelColor(level, originalConfig.getLevelColor(level), originalConfig.getLevelName(level), originalConfig.isLevelVisible(level));

            colorLabels.get(level).setBackground(categorisationConfig.getLevelColor(level));
            visibleBoxes.get(level).setSelected(categorisationConfig.isLevelVisible(level));

            // The cast holds because createCenter adds only JTextField instances to
            // namesComponents.
            JTextField c = (JTextField) namesComponents.get(level);
            // This setText also fires the document listener and enables the buttons, so they are
            // disabled only after the loop ends.
            c.setText(categorisationConfig.getLevelName(level));
        }
        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    public void apply() {
        SelnolinUtils.error("AVANT UPDATE");
        // k is the level index into the three widget lists and the configuration.
        for (int k = 0; k < 10; k++) {

            //Save the color in case it has been modified
            Color color = colorLabels.get(k).getBackground();

            //Save the description in case it has been modified
            JTextField c = (JTextField) namesComponents.get(k);
            String name = c.getText();
            // Color, name and visibility are written for every level, changed or not.
            categorisationConfig.setLevelColor(k, color, name, visibleBoxes.get(k).isSelected());
        }

        // Storing the configuration, refreshing filter descriptions and reloading the global tab
        // run on this separate thread, so apply returns and disables the buttons without waiting
        // for them to finish.
        Thread t = new Thread("cat app") {

            @Override
            public void run() {
                // Store the new color config
                SelnolinApplication.getGameService().updateCategorisationColorsConfiguration(categorisationConfig);

                // Refresh existing stats categorisation filter descriptions
                for (XFilterCategoriesPanel panel : XFilterCategoriesPanel.getInstances()) {
                    // An exception from one filter panel is swallowed so the remaining panels and
                    // the tab reload still run.
                    try {panel.updateDescription();} catch (Exception ex) { }
                }

                MainPanel.getMainPanel().getGameGlobalTab().reloadData();
            }
        };

        t.start();

        SelnolinUtils.error("APRES THREAD");

        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    /**
     * Returns the dialog's working configuration object itself, which holds any values apply has
     * written into it.
     */
    public ColorsConfiguration getColorsConfig() {
        return categorisationConfig;
    }

    /**
     * Replaces the object that apply writes into and cancel reloads, without changing any widget.
     */
    public void setColorsConfig(ColorsConfiguration colorsConfig) {
        this.categorisationConfig = colorsConfig;
    }
}
