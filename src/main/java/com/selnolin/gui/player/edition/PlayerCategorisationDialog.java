/*
 * Edits a working copy of the 20-level player categorisation configuration (colour, name and
 * visibility per level) and passes it to the HUD display service on apply. The constructor copies
 * every level from the service into categorisationConfig. createCenter then builds one row per
 * level, appending its swatch, name field and visibility box to three lists whose positions equal
 * the level number. Edits stay in the widgets, enabling Apply and Cancel, until apply reads them
 * back into the copy and hands it to the service on a new thread. Cancel and reset reload the
 * widgets from the service.
 */
package com.selnolin.gui.player.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XHelpDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.RoomVariables;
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
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 
 * Modification of the player categorisation configuration dialog
 * including the following features: show/hide categories / change color / rename names
 * 
 */
public class PlayerCategorisationDialog extends XHelpDialog implements GlobalVariables {

    /**
     * One border and one size instance are shared by every colour swatch label.
     */
    private final Border colorLabelsBorder = new LineBorder(Color.WHITE, 1);
    private final Dimension colorLabelsDimension = new Dimension(16, 16);

    /**
     * Working copy for levels 0 to 19, filled from the HUD service in the constructor, so edits do
     * not reach the service's object until apply passes this one over.
     */
    private ColorsConfiguration categorisationConfig = new ColorsConfiguration(20);

    /**
     * Each list is indexed by level: createCenter and createVisiblePanel append in level order 0
     * to 19, so get(i) in cancel and apply returns level i's widget. Levels 0 to 9 get a text
     * field that is never shown; only levels 10 to 19 show an editable name.
     */
    private final List<JLabel> colorLabels = new ArrayList<JLabel>();
    private final List<JTextField> namesComponents = new ArrayList<JTextField>();
    private final List<JCheckBox> visibleBoxes = new ArrayList<JCheckBox>();
    /**
     * Apply and Cancel start disabled and are enabled by any colour, name or visibility edit.
     */
    private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("parameters.window.buttons.apply"));
    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
    private final JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));

    public PlayerCategorisationDialog(Window owner) {
        // Titre de la boîte de dialogue à partir de la lang pack
        super(owner, I18NManager.getMessage("window.menu.config.categorisation.players"));

        setSize(575, 560);
        setResizable(false);
        // Closing through the window frame disposes the dialog, whereas the Close button only
        // hides it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        ColorsConfiguration originalConfig = SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig();

        // Copies all 20 levels one by one into the dialog's own configuration, so the widgets
        // built next start from the service's current values.
        for (int i = 0; i < 20; i++) {
            categorisationConfig.setLevelColor(i, originalConfig.getLevelColor(i), originalConfig.getLevelName(i),
                    originalConfig.isLevelVisible(i));
        }

        // Barre d'outils globale en bas de la fenêtre
        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(1));
        globalToolbar.setBackground(toolbarColor);

        // Menu à droite (annuler, appliquer, fermer)
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolbar.setOpaque(false);

        // Bouton Annuler
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                cancel();
            }
        });
        toolbar.add(cancelButton);

        // Bouton Appliquer
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                apply();
            }
        });
        toolbar.add(applyButton);

        // Bouton Fermer
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Pending edits are discarded before hiding, so showing the same dialog again
                // displays the service's values for levels 1 to 19.
                cancel();
                setVisible(false);
            }
        });
        toolbar.add(closeButton);

        // Bouton Réinitialiser, à gauche
        final JHandButton resetButton = new JHandButton(I18NManager.getMessage("general.buttons.reset"));
        globalToolbar.add(resetButton, BorderLayout.WEST);

        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                reset();
            }
        });

        globalToolbar.add(toolbar, BorderLayout.EAST);

        // createCenter must run after categorisationConfig is filled, because every row reads its
        // colour, name and visibility from it.
        add(createCenter(), BorderLayout.CENTER);
        add(globalToolbar, BorderLayout.SOUTH);

        final SelnolinHeader header = new SelnolinHeader();

        final Icon icon = XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png"));
        header.setTitle(I18NManager.getMessage("categorisation.players.header.title"));
        header.setDescription(I18NManager.getMessage("categorisation.players.header.description"));
        header.setIcon(icon);

        add(header, BorderLayout.NORTH);

        // Disabled last because createCenter's setText on the right-column name fields fires their
        // document listeners, which enable both buttons.
        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    /**
     * Builds a two-column grid: the left holds level 0 and levels 1 to 9, whose names are fixed
     * labels, and the right holds levels 10 to 19 with editable names. Level 0 gets no Change
     * button, no click handler and a disabled visibility box, so none of its values can be edited
     * here.
     */
    private JComponent createCenter() {

        JPanel globalColorPanel = new JPanel(new GridLayout(1, 2, 30, 0));
        globalColorPanel.setBorder(new EmptyBorder(5, 20, 5, 20));

        // COLONNE DE GAUCHE

        JPanel insidePanel = new JPanel(new GridLayout(10, 1, 10, 0));
        insidePanel.setBorder(new EmptyBorder(20, 0, 0, 0));

        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.setOpaque(false);
        JLabel colorLabel = new JLabel();
        JLabel textLabel = new JLabel();
        colorLabels.add(colorLabel);
        namesComponents.add(new JTextField());

        colorLabel.setOpaque(true);
        colorLabel.setBackground(categorisationConfig.getLevelColor(0));
        colorLabel.setPreferredSize(colorLabelsDimension);
        colorLabel.setBorder(colorLabelsBorder);

        // createVisiblePanel has just appended level 0's box as the first element, which is why
        // visibleBoxes.get(0) below refers to it.
        panel.add(createVisiblePanel(0, colorLabel), BorderLayout.WEST);
        // L'option pour montrer/cacher les joueurs 0 hand n'est pas accessible !!!
        visibleBoxes.get(0).setEnabled(false);

        String name = categorisationConfig.getLevelName(0);
        textLabel.setText(name);

        SelnolinUtils.info("OpponentsCategorisationDialog.createCenter()" + name);

        textLabel.setPreferredSize(new Dimension(140, 25));
        panel.add(textLabel, BorderLayout.CENTER);
        insidePanel.add(panel);

        // LABELS DEPUIS LES CATEGORIES 1 * 2 * ... * 9
        for (int i = 1; i < 10; i++) {
            panel = new JPanel(new BorderLayout(5, 0));
            panel.setOpaque(false);
            final JLabel levelColorLabel = new JLabel();
            JLabel levelTextLabel = new JLabel();

            colorLabels.add(levelColorLabel);
            namesComponents.add(new JTextField());

            // Shared by the Change button and a click on the swatch. JColorChooser returns null
            // when the chooser is dismissed, leaving the swatch untouched; a chosen colour lives
            // only in the swatch background until apply reads it.
            final ActionListener colorActionListener = new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent evt) {

                    // Ouvrir une boîte de dialogue pour choisir une couleur
                    final Color newColor = JColorChooser.showDialog(SelnolinWindow.getWindow(),
                            I18NManager.getMessage("statistics.filters.choose_color"), levelColorLabel.getBackground());

                    if (newColor != null) {
                        // Si une couleur est choisie, la propager vers le menu
                        levelColorLabel.setBackground(newColor);

                        // Any chosen colour counts as a pending edit, even one equal to the
                        // current colour.
                        applyButton.setEnabled(true);
                        cancelButton.setEnabled(true);
                    }
                }
            };

            levelColorLabel.setOpaque(true);
            levelColorLabel.setBackground(categorisationConfig.getLevelColor(i));
            levelColorLabel.setPreferredSize(colorLabelsDimension);
            levelColorLabel.setBorder(colorLabelsBorder);

            if (i > 0) {
                levelColorLabel.setToolTipText(I18NManager.getMessage("statistics.filters.change_color"));
                levelColorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                levelColorLabel.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(final MouseEvent event) {
                        // The listener never reads its event, so passing null is enough to reuse
                        // it here.
                        colorActionListener.actionPerformed(null);
                    }
                });
            }

            panel.add(createVisiblePanel(i, levelColorLabel), BorderLayout.WEST);

            String levelName = categorisationConfig.getLevelName(i);
            levelTextLabel.setText(levelName);

            SelnolinUtils.info("OpponentsCategorisationDialog.createCenter()" + levelName);

            levelTextLabel.setPreferredSize(new Dimension(140, 25));
            panel.add(levelTextLabel, BorderLayout.CENTER);

            final JHandButton changeButton = new JHandButton(I18NManager.getMessage("statistics.filters.change_color"));
            changeButton.setFocusPainted(false);
            changeButton.addActionListener(colorActionListener);

            panel.add(changeButton, BorderLayout.EAST);
            insidePanel.add(panel);
        }

        globalColorPanel.add(insidePanel);

        // COLONNE DE DROITE

        JPanel rightInsidePanel = new JPanel(new GridLayout(10, 1, 10, 0));
        rightInsidePanel.setBorder(new EmptyBorder(20, 0, 0, 0));

        // LABELS DEPUIS LES CATEGORIES 10 * 11 * 12 * ... * 19
        for (int i = 10; i < 20; i++) {
            panel = new JPanel(new BorderLayout(5, 0));
            panel.setOpaque(false);
            final JLabel levelColorLabel = new JLabel();
            JTextField colorTextField = new JTextField();

            // Any insert, removal or attribute change in a right-column name field marks the
            // dialog as having pending edits.
            colorTextField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent event) {
                    applyButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }

                @Override
                public void removeUpdate(DocumentEvent event) {
                    applyButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }

                @Override
                public void insertUpdate(DocumentEvent event) {
                    applyButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }
            });
            colorLabels.add(levelColorLabel);
            namesComponents.add(colorTextField);

            final ActionListener colorActionListener = new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent evt) {

                    // Ouvrir une boîte de dialogue pour choisir une couleur
                    final Color newColor = JColorChooser.showDialog(SelnolinWindow.getWindow(),
                            I18NManager.getMessage("statistics.filters.choose_color"), levelColorLabel.getBackground());

                    if (newColor != null) {
                        // Si une couleur est choisie, la propager vers le menu
                        levelColorLabel.setBackground(newColor);

                        applyButton.setEnabled(true);
                        cancelButton.setEnabled(true);
                    }
                }
            };

            levelColorLabel.setOpaque(true);
            levelColorLabel.setBackground(categorisationConfig.getLevelColor(i));
            levelColorLabel.setPreferredSize(colorLabelsDimension);
            levelColorLabel.setBorder(colorLabelsBorder);

            if (i > 0) {
                levelColorLabel.setToolTipText(I18NManager.getMessage("statistics.filters.change_color"));
                levelColorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                levelColorLabel.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(final MouseEvent event) {
                        colorActionListener.actionPerformed(null);
                    }
                });
            }

            panel.add(createVisiblePanel(i, levelColorLabel), BorderLayout.WEST);

            // This setText already fires insertUpdate on the listener above, which is why the
            // constructor disables the buttons afterwards.
            colorTextField.setText(categorisationConfig.getLevelName(i));
            colorTextField.setPreferredSize(new Dimension(140, 25));
            colorTextField.setSelectedTextColor(Color.WHITE);
            panel.add(colorTextField, BorderLayout.CENTER);

            final JHandButton changeButton = new JHandButton(I18NManager.getMessage("statistics.filters.change_color"));
            changeButton.setFocusPainted(false);
            changeButton.addActionListener(colorActionListener);

            panel.add(changeButton, BorderLayout.EAST);
            rightInsidePanel.add(panel);
        }

        globalColorPanel.add(rightInsidePanel);

        return globalColorPanel;
    }

    /**
     * Builds the visibility box for level i from the working copy and appends it to visibleBoxes,
     * so it must be called once per level in ascending order to keep list positions equal to
     * levels. Returns the box placed beside the swatch, which GuiUtils centres.
     */
    private JComponent createVisiblePanel(int i, JLabel colorLabel) {
        JCheckBox visibleBox = new JCheckBox();
        visibleBox.setOpaque(false);

        visibleBox.setSelected(categorisationConfig.isLevelVisible(i));
        visibleBox.setToolTipText(I18NManager.getMessage("categorisation.visible.tooltip"));

        visibleBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Toggling a box only enables Apply and Cancel; its selection is read back in
                // apply.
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
     * Remet toutes les valeurs par defaut & les applique
     */
    public void reset() {
        // Resets the categories in the service, sets each category_N_visible parameter true (for
        // example category_7_visible for N = 7) and reinitialises the colours before calling
        // cancel, so cancel reads the reset values back into the widgets.
        SelnolinApplication.getHudDisplayService().resetCategories();

        for (int i = 0; i < 20; i++) {
            SelnolinApplication.getParametersService().updateProperty("category_" + i + "_visible", true);
        }
        SelnolinApplication.getHudDisplayService().initCategorisationColors();

        cancel();
    }

    /**
     * Remet les valeurs de base de la HUD
     */
    public void cancel() {

        // Reloads levels 1 to 19 from the service into both the working copy and the widgets;
        // level 0 keeps what the constructor copied. For levels 1 to 9 the name is written into
        // the hidden text fields, so the visible label keeps the name it was built with.
        ColorsConfiguration originalConfig = SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig();

        for (int i = 1; i < 10; i++) {
            categorisationConfig.setLevelColor(i, originalConfig.getLevelColor(i), originalConfig.getLevelName(i),
                    originalConfig.isLevelVisible(i));
            colorLabels.get(i).setBackground(categorisationConfig.getLevelColor(i));
            visibleBoxes.get(i).setSelected(categorisationConfig.isLevelVisible(i));
            namesComponents.get(i).setText(categorisationConfig.getLevelName(i));

        }

        for (int i = 10; i < 20; i++) {
            categorisationConfig.setLevelColor(i, originalConfig.getLevelColor(i), originalConfig.getLevelName(i),
                    originalConfig.isLevelVisible(i));
            colorLabels.get(i).setBackground(categorisationConfig.getLevelColor(i));
            visibleBoxes.get(i).setSelected(categorisationConfig.isLevelVisible(i));
            namesComponents.get(i).setText(categorisationConfig.getLevelName(i));

        }

        // Must stay after both loops: setText on the fields of levels 10 to 19 fires their
        // document listeners and would otherwise leave the buttons enabled.
        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    /**
     * Applique le changement de la configuration de couleurs
     */
    public void apply() {

        SelnolinUtils.error("AVANT UPDATE");

        Color color;
        // Levels 1 to 9 keep their current name and take only colour and visibility from the
        // widgets; levels 10 to 19 also take the typed name. Level 0 is never written.
        for (int i = 1; i < 10; i++) {
            color = colorLabels.get(i).getBackground();
            categorisationConfig.setLevelColor(i, color, categorisationConfig.getLevelName(i), visibleBoxes.get(i).isSelected());
        }
        String name;
        for (int i = 10; i < 20; i++) {
            color = colorLabels.get(i).getBackground();
            name = namesComponents.get(i).getText();
            categorisationConfig.setLevelColor(i, color, name, visibleBoxes.get(i).isSelected());
        }

        SelnolinUtils.error("AVANT THREAD");

        // The service update, the replayer HUD refresh and the players module reload run in this
        // order on a new thread named "cat app", so apply returns and disables the buttons without
        // waiting for them.
        Thread t1 = new Thread("cat app") {
            @Override
            public void run() {

                SelnolinApplication.getHudDisplayService().updateCategorisationColorsConfiguration(categorisationConfig);
                SelnolinApplication.getHudDisplayService().updateAllHUDsContents(RoomVariables.RoomType.REPLAYER, 0);
                MainPanel.getMainPanel().getPlayersGlobalModule().reloadData();
            }
        };
        t1.start();

        SelnolinUtils.error("APRES THREAD");

        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);

    }

    /**
     * Returns the working copy itself, so a caller sees and changes the same object the dialog
     * edits.
     */
    public ColorsConfiguration getColorsConfig() {
        return categorisationConfig;
    }

    /**
     * Replaces the working copy without refreshing any widget; the next cancel or apply then
     * overwrites levels 1 to 19 of the new object from the service or from the widgets.
     */
    public void setColorsConfig(ColorsConfiguration colorsConfig) {
        this.categorisationConfig = colorsConfig;
    }

}
