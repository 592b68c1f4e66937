/*
 * Dialog for editing the colour, name and visibility of ten hand categorisation levels. It copies
 * the hand service's configuration into its own working object, builds one row of widgets per
 * level from it, and keeps three parallel lists in which position k holds level k's widgets. Any
 * edit enables Apply and Cancel. Apply writes the widgets back into the working object and hands
 * it to the service on a background thread. Cancel rereads the service's configuration and resets
 * every widget.
 */
package com.selnolin.gui.hand.edition;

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
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class HandCategorisationDialog extends XHelpDialog implements GlobalVariables {

    /**
     * Border and size shared by every level's colour swatch.
     */
    private final Border colorLabelsBorder = new LineBorder(Color.WHITE, 1);
    private final Dimension colorLabelsDimension = new Dimension(16, 16);
    /**
     * Working copy with ten levels; it is filled value by value from the service's configuration,
     * so widget edits reach the service only through apply.
     */
    private ColorsConfiguration categorisationConfig = new ColorsConfiguration(10);
    /**
     * The swatches, name fields and visibility boxes are added once per level in loop order, so
     * index k in all three lists is level k; cancel and apply read indexes 0 to 9 and rely on
     * this.
     */
    private final List<JLabel> colorLabels = new ArrayList<JLabel>();
    private final List<JComponent> namesComponents = new ArrayList<JComponent>();
    private final List<JCheckBox> visibleBoxes = new ArrayList<JCheckBox>();
    private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("parameters.window.buttons.apply"));
    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

    public HandCategorisationDialog() {
        super(SelnolinWindow.getWindow(), I18NManager.getMessage("window.menu.config.categorisation.hands"));
        setSize(575, 360);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The copy must finish before createCenter runs below, because the widgets take their
        // first colours, names and checkbox states from the working copy.
        ColorsConfiguration originalConfig = SelnolinApplication.getHandService().getCategorisationColorsConfig();
        for (int level = 0; level < 10; ++level) {
            categorisationConfig.setLevelColor(level, originalConfig.getLevelColor(level),
                    originalConfig.getLevelName(level),
                    originalConfig.isLevelVisible(level));
        }

        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        globalToolbar.setBackground(toolbarColor);

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolbar.setOpaque(false);

        applyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                apply();
            }
        });

        toolbar.add(applyButton);

        // Cancel hides the dialog rather than disposing it, so the same widgets and lists are
        // reused if it is shown again.
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancel();
                setVisible(false);
            }
        });
        toolbar.add(cancelButton);
        globalToolbar.add(toolbar, BorderLayout.EAST);

        this.add(createCenter(), BorderLayout.CENTER);
        add(globalToolbar, BorderLayout.SOUTH);
        SelnolinHeader head = new SelnolinHeader();
        Icon imgIcon = XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png"));
        head.setTitle(I18NManager.getMessage("categorisation.hands.header.title"));
        head.setDescription(I18NManager.getMessage("categorisation.hands.header.description"));
        head.setIcon(imgIcon);
        add(head, BorderLayout.NORTH);

        // Buttons are disabled last because setText on each name field in createCenter fires the
        // document listener, which enables them.
        cancelButton.setEnabled(false);
        applyButton.setEnabled(false);
    }

    private JComponent createCenter() {
        JPanel globalColorPanel = new JPanel(new BorderLayout(0, 0));
        globalColorPanel.setBorder(new EmptyBorder(5, 20, 5, 20));

        JPanel customColorPanel = new JPanel(new BorderLayout(0, 0));

        // Five rows by two columns give exactly ten cells, filled row by row, so levels 0 and 1
        // share the first row.
        JPanel insidePanel = new JPanel(new GridLayout(5, 2, 10, 0));
        insidePanel.setBorder(new EmptyBorder(10, 0, 10, 0));
        customColorPanel.add(insidePanel, BorderLayout.CENTER);

        for (int level = 0; level < 10; ++level) {
            JPanel panel = new JPanel(new BorderLayout(5, 0));
            panel.setOpaque(false);

            final JLabel colorLabel = new JLabel();
            final JTextField colorTextField = new JTextField();
            // Any insert, removal or attribute change in a name field marks the dialog as changed.
            colorTextField.getDocument().addDocumentListener(new DocumentListener() {

                public void changedUpdate(DocumentEvent e) {
                    applyButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }

                public void removeUpdate(DocumentEvent e) {
                    applyButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }

                public void insertUpdate(DocumentEvent e) {
                    applyButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }
            });

            colorLabels.add(colorLabel);
            namesComponents.add(colorTextField);

            // The chooser opens on the swatch's current colour; a null result means it was
            // dismissed, so neither the colour nor the buttons change.
            ActionListener colorActionListener = new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    Color newColor = JColorChooser.showDialog(SelnolinWindow.getWindow(),
                            I18NManager.getMessage("statistics.filters.choose_color"),
                            colorLabel.getBackground());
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
            // Only levels above 0 get a clickable swatch; level 0 can still be recoloured through
            // its change button added below.
            if (level > 0) {
                colorLabel.setToolTipText(I18NManager.getMessage("statistics.filters.change_color"));
                colorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                colorLabel.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        // The shared listener never reads its event, so passing null is enough to
                        // open the chooser from a click.
                        colorActionListener.actionPerformed(null);
                    }
                });
            }
            panel.add(createVisiblePanel(level, colorLabel), BorderLayout.WEST);

            colorTextField.setText(categorisationConfig.getLevelName(level));
            colorTextField.setPreferredSize(new Dimension(140, 25));
            colorTextField.setSelectedTextColor(Color.WHITE);
            panel.add(colorTextField, BorderLayout.CENTER);

            JHandButton changeButton = new JHandButton(I18NManager.getMessage("statistics.filters.change_color"));
            changeButton.setFocusPainted(false);
            changeButton.addActionListener(colorActionListener);
            panel.add(changeButton, BorderLayout.EAST);

            insidePanel.add(panel);
        }

        globalColorPanel.add(customColorPanel, BorderLayout.CENTER);

        return (globalColorPanel);
    }

    /**
     * Builds the visibility checkbox for one level, starting from the working copy, and places it
     * left of the centred swatch; toggling it enables Apply and Cancel. It adds the box to
     * visibleBoxes, so it must be called once per level in level order.
     */
    private JComponent createVisiblePanel(int level, JLabel colorLabel) {
        JCheckBox visibleBox = new JCheckBox();
        visibleBox.setOpaque(false);
        visibleBox.setSelected(categorisationConfig.isLevelVisible(level));
        visibleBox.setToolTipText(I18NManager.getMessage("categorisation.visible.tooltip"));
        visibleBox.addActionListener(new ActionListener() {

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
        return (visiblePanel);
    }

    /**
     * Copies each level from the service's configuration into the working copy and pushes those
     * values back into that level's swatch, checkbox and name field.
     */
    public void cancel() {
        ColorsConfiguration originalConfig = SelnolinApplication.getHandService().getCategorisationColorsConfig();
        for (int k = 0; k < 10; ++k) {
            categorisationConfig.setLevelColor(k, originalConfig.getLevelColor(k),
                    originalConfig.getLevelName(k),
                    originalConfig.isLevelVisible(k));
            colorLabels.get(k).setBackground(categorisationConfig.getLevelColor(k));
            visibleBoxes.get(k).setSelected(categorisationConfig.isLevelVisible(k));
            ((JTextField) namesComponents.get(k)).setText(categorisationConfig.getLevelName(k));
        }

        // Disabling must come after the setText calls, since they fire the document listener and
        // enable the buttons again.
        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    /**
     * Reads every level's swatch colour, name text and checkbox into the working copy on the
     * calling thread. It then starts a thread for the service update, the panel refresh and the
     * module reload, so the buttons are disabled before that work finishes.
     */
    public void apply() {
        SelnolinUtils.error("AVANT UPDATE");

        for (int k = 0; k < 10; ++k) {
            Color color = colorLabels.get(k).getBackground();
            String name = ((JTextField) namesComponents.get(k)).getText();

            categorisationConfig.setLevelColor(k, color, name, visibleBoxes.get(k).isSelected());
        }

        // The thread passes the same working-copy object to the service, not a separate copy.
        Thread t = new Thread("cat app") {

            public void run() {
                SelnolinApplication.getHandService().updateCategorisationColorsConfiguration(categorisationConfig);

                for (XFilterCategoriesPanel panel : XFilterCategoriesPanel.getInstances()) {
                    // An exception from one panel is swallowed so the remaining panels are still
                    // refreshed and the hands module is still reloaded.
                    try {
                        panel.updateDescription();
                    } catch (Exception e) {
                    }
                }

                MainPanel.getMainPanel().getHandsGlobalModule().reloadData();
            }
        };
        t.start();

        SelnolinUtils.error("APRES THREAD");

        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    public ColorsConfiguration getColorsConfig() {
        return (categorisationConfig);
    }

    /**
     * Replaces the object that apply writes into and hands to the service; the widgets are not
     * refreshed from it.
     */
    public void setColorsConfig(ColorsConfiguration colorsConfig) {
        this.categorisationConfig = colorsConfig;
    }
}
