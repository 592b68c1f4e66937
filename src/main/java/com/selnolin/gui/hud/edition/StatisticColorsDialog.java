/*
 * Edits sixteen statistic colors, one per action type 1–4 and level 1–4, shown as a grid of
 * colored labels kept in colorLabels under keys such as "2_3". A label's background holds its
 * pending color: it is loaded from the stat_color_<type>_<level>_R/G/B properties, then changed by
 * the color chooser or a preset menu. Save runs apply() to write the backgrounds back, and Cancel
 * runs cancel() to reload them from the properties. Both buttons stay disabled until a color
 * changes, and each disables them again. Apply-on-HUDs pushes the current, possibly unsaved,
 * backgrounds into every in-memory HUD and profile helper.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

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
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

public class StatisticColorsDialog extends XDialog implements StatisticVariables, HudVariables {	

	private final JHandApplyButton cancelButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.cancel"));
	
	private final JHandButton applyOnHud = new JHandButton(I18NManager.getMessage("general.buttons.apply_huds"));
	
	private final JHandApplyButton saveButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.save"));
	
	/**
	 * One border instance, a 1-pixel white line, shared by all sixteen swatches.
	 */
	private final Border colorLabelsBorder = new LineBorder(Color.white, 1);

	/**
	 * Fixed 16x16 preferred size, so each swatch stays a small square beside its button.
	 */
	private final Dimension colorLabelsDimension = new Dimension(16, 16);

	/**
	 * Maps "type_level" (for example "4_1") to its swatch label. The constructor fills it once
	 * with all 16 keys; the presets, cancel(), apply() and the HUD helpers read it.
	 */
	private final HashMap<String, JLabel> colorLabels = new HashMap<String, JLabel>();
	
	public StatisticColorsDialog(Window parent) {
		super(parent, I18NManager.getMessage("frames.huds.colors.title"));
		
		setSize(700, 400);

		setModal(true);
		
		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

		// Nothing differs from the stored colors yet, so there is nothing to save or cancel.
		saveButton.setEnabled(false);
		cancelButton.setEnabled(false);

		// 5x5 grid: the first row is an empty corner cell plus four level headers. Each of the
		// four type rows then starts with its name, followed by four swatch cells.
		JPanel colorsPanel = new JPanel(new GridLayout(5, 5, 10, 10));

		// Blank corner cell, so the level headers line up above the swatch columns.
		colorsPanel.add(new JLabel(""));

		for (int level = 1; level <= 4; level++) {
			// The [LEVEL] placeholder in the localized text is replaced by the level number.
			colorsPanel.add(new JLabel(I18NManager.getMessage("statistics.filters.level").replace("[LEVEL]", "" + level), JLabel.CENTER));
		}

		for (int type = 1; type <= 4; type++) {
			colorsPanel.add(new JLabel(I18NManager.getMessage("frames.colors.type." + type) + " : ", javax.swing.JLabel.RIGHT));

			for (int level = 1; level <= 4; level++) {
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

				panel.setOpaque(false);

				final JLabel colorLabel = new JLabel();

				colorLabels.put(type + "_" + level, colorLabel);

				// Shared by this cell's swatch click and its change button. It captures this
				// cell's colorLabel, so each cell edits only its own color.
				ActionListener colorActionListener = new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent evt) {
						// The chooser starts from the label's current color. It returns null when
						// the user cancels, and then nothing changes.
						Color newColor = JColorChooser.showDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("statistics.filters.choose_color"), colorLabel.getBackground());

						if (newColor != null) {
							colorLabel.setBackground(newColor);
							saveButton.setEnabled(true);
							cancelButton.setEnabled(true);
						}
					}
				};

				colorLabel.setOpaque(true);

				// Each channel is read as an int property; new Color below throws
				// IllegalArgumentException if any value falls outside 0–255.
				int r = SelnolinApplication.getParametersService().getPropertyInt("stat_color_" + type + "_" + level + "_R");
				int g = SelnolinApplication.getParametersService().getPropertyInt("stat_color_" + type + "_" + level + "_G");
				int b = SelnolinApplication.getParametersService().getPropertyInt("stat_color_" + type + "_" + level + "_B");

				Color color = new Color(r, g, b);

				colorLabel.setBackground(color);

				colorLabel.setPreferredSize(colorLabelsDimension);

				colorLabel.setBorder(colorLabelsBorder);

				if (level > 0) {
					colorLabel.setToolTipText(I18NManager.getMessage("statistics.filters.change_color"));

					colorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

					colorLabel.addMouseListener(new MouseAdapter() {

						@Override
						public void mouseClicked(MouseEvent evt) {
							// Passes a null event; the listener never reads it.
							colorActionListener.actionPerformed(null);
						}
					});
				}

				panel.add(colorLabel);

				if (level > 0) {
					JHandButton changeButton = new JHandButton(I18NManager.getMessage("statistics.filters.change_color"));

					changeButton.setFocusPainted(false);

					changeButton.addActionListener(colorActionListener);

					panel.add(changeButton);
				}

				colorsPanel.add(panel);
			}
		}

		JPanel centerPanel = new JPanel();

		add(centerPanel, BorderLayout.CENTER);

		centerPanel.add(GuiUtils.createCenteredPanel(colorsPanel), BorderLayout.CENTER);

		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));

		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(Color.BLACK);

		// Preset menu: each item overwrites the swatches, but nothing is saved until Save is
		// pressed.
		XHandDropDownButton configs = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("frames.colors.defaults"));

		for (int defaultIndex = 1; defaultIndex <= 3; defaultIndex++) {
			// Copied into a final local, so the listener below sees this iteration's value.
			final int index = defaultIndex;

			JMenuItem item = new JMenuItem(I18NManager.getMessage("frames.colors.defaults." + defaultIndex));

			item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					if (index == 1) {
						// Sixteen colors laid out four per type, levels 1 to 4, in type order.
						Color[] colors = { ColorVariables.COLOR_SELECTION_SELNOLIN_1, ColorVariables.COLOR_SELECTION_SELNOLIN_2, ColorVariables.COLOR_SELECTION_SELNOLIN_3, ColorVariables.COLOR_SELECTION_SELNOLIN_4, ColorVariables.COLOR_AGRESSION_SELNOLIN_1, ColorVariables.COLOR_AGRESSION_SELNOLIN_2, ColorVariables.COLOR_AGRESSION_SELNOLIN_3, ColorVariables.COLOR_AGRESSION_SELNOLIN_4, ColorVariables.COLOR_PASSIVITY_SELNOLIN_1, ColorVariables.COLOR_PASSIVITY_SELNOLIN_2, ColorVariables.COLOR_PASSIVITY_SELNOLIN_3, ColorVariables.COLOR_PASSIVITY_SELNOLIN_4, ColorVariables.COLOR_RESISTANCE_SELNOLIN_1, ColorVariables.COLOR_RESISTANCE_SELNOLIN_2, ColorVariables.COLOR_RESISTANCE_SELNOLIN_3, ColorVariables.COLOR_RESISTANCE_SELNOLIN_4 };

						for (StatisticActionType type : StatisticActionType.getActionTypes()) {
							for (int level = 1; level <= 4; level++) {

								// Flat index into the 16-entry array: type id 3 and level 2 give
								// (3-1)*4 + (2-1) = 9.
								int colorIndex = (type.getId() - 1) * 4 + (level - 1);

								Color color = colors[colorIndex];

								// The key is built from type's string form. It finds a label only
								// if that form is the same "1" to "4" used when the keys were
								// made.
								colorLabels.get(type + "_" + level).setBackground(color);
							}
						}
					} else if (index == 2) {
						// Every type gets the same four colors by level.
						Color[] colors = { ColorVariables.COLOR_UNIFORM_1, ColorVariables.COLOR_UNIFORM_2, ColorVariables.COLOR_UNIFORM_3, ColorVariables.COLOR_UNIFORM_4 };

						for (StatisticActionType type : StatisticActionType.getActionTypes()) {
							for (int level = 1; level <= 4; level++) {
								int colorIndex = (level - 1);

								Color color = colors[colorIndex];

								colorLabels.get(type + "_" + level).setBackground(color);
							}
						}

						// The resistance row is then overwritten in reverse: level 1 takes
						// colors[3] and level 4 takes colors[0].
						for (int level = 1; level <= 4; level++) {
							int colorIndex = (4 - level);

							Color color = colors[colorIndex];

							colorLabels.get(StatisticActionType.RESISTANCE + "_" + level).setBackground(color);
						}
					} else if (index == 3) {
						// Same layout as the second preset with a different four-color set,
						// including the reversed resistance row.
						Color[] colors = { ColorVariables.COLOR_DIFFS_1, ColorVariables.COLOR_DIFFS_2, ColorVariables.COLOR_DIFFS_3, ColorVariables.COLOR_DIFFS_4 };

						for (StatisticActionType type : StatisticActionType.getActionTypes()) {
							for (int level = 1; level <= 4; level++) {
								int colorIndex = (level - 1);

								Color color = colors[colorIndex];

								colorLabels.get(type + "_" + level).setBackground(color);
							}
						}

						for (int level = 1; level <= 4; level++) {
							int colorIndex = (4 - level);

							Color color = colors[colorIndex];

							colorLabels.get(StatisticActionType.RESISTANCE + "_" + level).setBackground(color);
						}
					}

					// A preset counts as an unsaved change, so Save and Cancel become available.
					saveButton.setEnabled(true);
					cancelButton.setEnabled(true);
				}
			});

			configs.getPopupMenu().add(item);
		}

		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));

		toolbar.setOpaque(false);

		saveButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				apply();
			}
		});
		toolbar.add(saveButton);

		applyOnHud.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				applyEverywhere();
			}
		});
		toolbar.add(applyOnHud);

		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Stored colors are restored before the dialog is hidden, so it reopens showing
				// the saved state.
				cancel();

				setVisible(false);
			}
		});
		toolbar.add(cancelButton);

		globalToolbar.add(configs.getComponent(), BorderLayout.WEST);
		globalToolbar.add(toolbar, BorderLayout.EAST);

		add(globalToolbar, BorderLayout.SOUTH);
		
		SelnolinHeader header = new SelnolinHeader();

		header.setTitle(I18NManager.getMessage("frames.huds.colors.title"));
		
		header.setDescription(I18NManager.getMessage("frames.huds.colors.description"));
		
		header.setIcon(XImageIcon.getIcon("/images/hud/hud-colors-32x32.png"));
		
		add(header, BorderLayout.NORTH);
	}

	/**
	 * Discards unsaved edits by reading every swatch's color again from the stat_color properties,
	 * the same way the constructor loads them.
	 */
	private void cancel() {
		// on remet les anciennes couleurs
		for (int type = 1; type <= 4; type++) {
			for (int level = 1; level <= 4; level++) {
				JLabel colorLabel = colorLabels.get(type + "_" + level);
	
				int r = SelnolinApplication.getParametersService().getPropertyInt("stat_color_" + type + "_" + level + "_R");
				int g = SelnolinApplication.getParametersService().getPropertyInt("stat_color_" + type + "_" + level + "_G");
				int b = SelnolinApplication.getParametersService().getPropertyInt("stat_color_" + type + "_" + level + "_B");
	
				Color color = new Color(r, g, b);
	
				colorLabel.setBackground(color);
			}
		}
	
		saveButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}
	
	/**
	 * Pushes the current swatch colors, saved or not, into every HUD helper and profile helper
	 * held in memory, and stores each one through updateHelper. Helpers not in memory are left
	 * unchanged. This method neither saves the properties nor touches the Save and Cancel buttons.
	 */
	private void applyEverywhere() {
		//on met a jour tous les HUDs qui sont déjà en mémoire, pour les autres, on laisse en l'état
		for (Helper helper : SelnolinApplication.getHUDService().getHudsListInMemory()) {								
			helper.updateColors(colorLabels, true, true);			
			SelnolinApplication.getHUDService().updateHelper(helper);
		}
	
		for (Helper helper : SelnolinApplication.getHUDService().getProfilesListInMemory()) {
			helper.updateColors(colorLabels, true, true);			
			SelnolinApplication.getHUDService().updateHelper(helper);
		}
	
		// The main panel's data is reloaded only when the globaltab property equals 4.
		if (SelnolinApplication.getParametersService().getPropertyInt("globaltab") == 4) {
			MainPanel.getMainPanel().reloadData();
		}
	
		// The last detailed HUD dialog and the last profile HUD dialog are hidden whenever they
		// exist. The two helper-config dialogs below are hidden only if they are visible.
		if (SelnolinWindow.getWindow().getLastDetailedHudDialog() != null) {
			SelnolinWindow.getWindow().getLastDetailedHudDialog().setVisible(false);
		}
	
		if (SelnolinWindow.getWindow().getLastProfileHudDialog() != null) {
			SelnolinWindow.getWindow().getLastProfileHudDialog().setVisible(false);
		}
	
		if (MainPanel.getMainPanel().getLastManageHudHelpersConfigDialog() != null && MainPanel.getMainPanel().getLastManageHudHelpersConfigDialog().isVisible()) {
			MainPanel.getMainPanel().getLastManageHudHelpersConfigDialog().setVisible(false);
		}
	
		if (MainPanel.getMainPanel().getLastManageProfileHelpersConfigDialog() != null && MainPanel.getMainPanel().getLastManageProfileHelpersConfigDialog().isVisible()) {
			MainPanel.getMainPanel().getLastManageProfileHelpersConfigDialog().setVisible(false);
		}
	}

	/**
	 * Saves every swatch: for each key it writes the three channel properties, then sets the
	 * parameters service's per-type color to the same values. The buttons are disabled first.
	 * HashMap order is unspecified, but all 16 keys are written.
	 */
	public void apply() {
		cancelButton.setEnabled(false);
		saveButton.setEnabled(false);

		for (String key : colorLabels.keySet()) {

			Color color = colorLabels.get(key).getBackground();

			SelnolinApplication.getParametersService().updateProperty("stat_color_" + key + "_R", color.getRed());
			SelnolinApplication.getParametersService().updateProperty("stat_color_" + key + "_G", color.getGreen());
			SelnolinApplication.getParametersService().updateProperty("stat_color_" + key + "_B", color.getBlue());

			// Splits the key back into numbers: "2_3" gives type id 2 and level 3.
			String[] typeLevel = key.split("_");

			StatisticActionType type = StatisticActionType.get(Integer.parseInt(typeLevel[0]));
			int level = Integer.parseInt(typeLevel[1]);

			SelnolinApplication.getParametersService().setStatColorR(type, level, color.getRed());
			SelnolinApplication.getParametersService().setStatColorG(type, level, color.getGreen());
			SelnolinApplication.getParametersService().setStatColorB(type, level, color.getBlue());
		}
	}

	/**
	 * Returns the Save button (not applyOnHud) to outside code.
	 */
	public JHandApplyButton getApplyButton() {
		return saveButton;
	}
}
