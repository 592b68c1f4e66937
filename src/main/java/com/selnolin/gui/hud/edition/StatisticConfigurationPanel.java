/*
 * Builds a Swing editor for one statistic configuration and keeps its controls and that object in
 * step in both directions. The constructor lays out every sub-panel once: the statistic picker;
 * position, vs-position, zone and result filters; name and text colour; value details; minimum
 * hands; and two level editors, percent spinners or aggression-factor dropdowns.
 * setStatConfiguration installs the object to edit and calls reloadData, which chooses the visible
 * panels for the statistic and loads each control from the object. Each listener writes its change
 * into the object, updates other configurations of the same statistic, repaints the data table,
 * enables Apply and refreshes the demo HUD.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JTextFieldLimit;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.filter.XFilterStackRangePanel;
import com.selnolin.gui.component.filter.XFilterStatisticPanel;
import com.selnolin.gui.component.filter.models.XFilterButtonsPanelV2;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;

/** 
 * <em> Panel to configure a statistic: name, colors, levels and filters</em>
 */
public class StatisticConfigurationPanel extends JPanel
		implements StatisticVariables, HudVariables, FilterVariables, ColorVariables {

	/**
	 * Unique ID
	 */
	public static final long serialVersionUID = 472145678451245l;

	/** Dimension of the minimum hands dropdown */
	private static final Dimension dropDownsDimensions = new Dimension(175, 35);

	/** Spinners default dimension */
	private static final Dimension spinnersDimension = new Dimension(50, 25);

	/** Levels AF dropdowns dimension */
	private static final Dimension levelsAFDropDownDimension = new Dimension(80, 25);

	/** True while the data is being reloaded, ignores name text changes */
	private boolean reloading = false;

	/** Filters panel */
	private final JPanel optionsPanel = new JPanel(new VerticalLayout(0));

	protected XHandDropDownButton handDropDown;

	/** Position and zone panel */
	private final JPanel positionAndZonePanel = new JPanel(new VerticalLayout());
	/** Filter for statistic positions */
	private final XFilterButtonsPanelV2 positionFilter;
	/** Filter for statistic vs positions */
	private final XFilterButtonsPanelV2 vsPositionFilter;
	/** Filter for statistic results in actions */
	private final XFilterButtonsPanelV2 resultFilter;
	/** Filter for zone */
	private final XFilterStackRangePanel zoneFilter;

	/** No settings message label */
	protected final JLabel noSettingsLabel = new JLabel("<html><center>" + I18NManager.getMessage("filter.statistic.no_settings") + "</center></html>", SwingConstants.CENTER);

	/** Name panel */
	private final JPanel namePanel = new JPanel(new BorderLayout(0,0));
	/** Color swatch for the foreground color */
	private final JLabel foregroundLabel = new JLabel();
	/** Message for foreground label */
	private final JLabel foregroundMessageLabel = new JLabel();
	/** Foreground panel */
	private final JPanel foregroundPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
	/** Foreground custom */
	private final JHandCheckBox foregroundCustomCheckBox = new JHandCheckBox();
	/** Checkbox to show statistic name */
	private final JHandCheckBox showStatNameCheckBox = new JHandCheckBox();
	/** Panel for details (possible, realised) */
	private final JPanel statDetailsComponentPanel = new JPanel(new GridLayout(3, 1, 0, 0));
	/** Checkbox to show realised value */
	private final JHandCheckBox showStatRealisedCheckBox = new JHandCheckBox(I18NManager.getMessage("filter.statistic.show.realised"));
	/** Checkbox to show possible value */
	private final JHandCheckBox showStatPossibleCheckBox = new JHandCheckBox(I18NManager.getMessage("filter.statistic.show.possible"));
	/** Checkbox to show value */
	private final JHandCheckBox showStatValueCheckBox = new JHandCheckBox(I18NManager.getMessage("filter.statistic.show.value"));
	/** TextField for name */
	private final JTextField nameTextField = new JTextField();

	/** Minimum hands panel */
	private final JPanel minimumHandsPanel = new JPanel(new BorderLayout(0,0));
	/** DropDown for minimum hands */
	private final XHandDropDownButton minimumHandsDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

	/** Colors for levels */
	private final JLabel colorLabels[] = new JLabel[4];
	/** Colors for levels AF */
	private final JLabel colorAFLabels[] = new JLabel[4];

	/** Level P/V/A panel */
	private final JPanel levelsPanel = new JPanel(new BorderLayout(0, 0));
	/** Spinners for levels */
	private final JSpinner spinners[] = new JSpinner[3];
	/** Level labels for levels */
	private final JLabel labels[] = new JLabel[3];
	/** Spinners models for levels */
	private final SpinnerNumberModel models[] = new SpinnerNumberModel[3];
	/** Listeners for levels */
	private final ChangeListener listeners[] = new ChangeListener[3];

	/** Levels for P/V/PA panel */
	private final JPanel levelsAFPanel = new JPanel(new BorderLayout(0, 0));
	/** Dropdowns for levels AF */
	private final XHandDropDownButton levelsAFDropdowns[] = new XHandDropDownButton[3];

	/** Reference to parent data tab configuration panel */
	private final DataTabConfigurationPanel dataTabConfigurationPanel;

	/** Reference to the configuration of statistic */
	private StatisticConfiguration statisticConfiguration;

	/** Reference to the filter panel */
	private final XFilterStatisticPanel statisticFilterPanel;
	/**
	 * Creates the statistic configuration panel
	 * @param dataTabConfigurationPanel parent data tab configuration panel
	 */
	public StatisticConfigurationPanel(DataTabConfigurationPanel dataTabConfigurationPanel) {
		// A border layout lets the options scroll pane, added last in the constructor, fill the
		// whole panel.
		super(new BorderLayout(0,0));
		this.setBorder(GuiUtils.createTitledBorder(""));

		// Get reference to parent
		this.dataTabConfigurationPanel = dataTabConfigurationPanel;

		// Create name panel
		JPanel nameComponentPanel = new JPanel(new BorderLayout(0,0));
		nameComponentPanel.setOpaque(false);
		// The show-name checkbox is placed in this row only for the hud data type. reloadData
		// still sets its state and visibility for every type, and the name field's visibility
		// follows it.
		if (this.getDataTabConfigurationPanel().getDataType() == "hud") {
			nameComponentPanel.add(showStatNameCheckBox, BorderLayout.WEST);
		}
		nameComponentPanel.add(nameTextField, BorderLayout.CENTER);
		// Toggling stores the flag in the configuration and also as a global property keyed by the
		// statistic id. It then reloads without recomputing levels, so reloadData re-reads the
		// flag and applies the same visibility rules as a fresh load.
		showStatNameCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getStatisticConfiguration().setShowStatName(showStatNameCheckBox.isSelected());
				nameTextField.setVisible(showStatNameCheckBox.isSelected());
				SelnolinApplication.getParametersService().updateProperty("stat_show_name_" + getStatisticConfiguration().getStatistic().getId(), showStatNameCheckBox.isSelected());
				reloadData(false);

				// Check if other statistics needs reloading
				getDataTabConfiguration().getDataConfiguration().getHelper().updateSameStatisticConfigurations(getStatisticConfiguration());

				// Reload table
				getDataTabConfigurationPanel().getDataTable().repaint();
				getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(showStatNameCheckBox);
				getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
			}
		});
		// setDocument replaces the field's document, so the document listener below must be added
		// after this call. Attached earlier, it would stay on the discarded document and never
		// fire. The document is built with 15, matching the 15 columns.
		nameTextField.setDocument(new JTextFieldLimit(15));
		nameTextField.setColumns(15);
		nameTextField.setSelectedTextColor(Color.WHITE);
		nameTextField.setPreferredSize(new Dimension(80, 30));
		nameTextField.getDocument().addDocumentListener(new DocumentListener() {
			// Inserts, removes and attribute changes all land here. The change is ignored while
			// reloadData is filling the field (reloading is true) or before any configuration is
			// set, so loading a statistic never counts as a user edit or enables Apply.
			private void textChanged() {
				if(!reloading && getStatisticConfiguration() != null) {
					String text = "";

					// Get text
					if(nameTextField.getDocument().getLength() > 0) {
						try {
							text = nameTextField.getDocument().getText(0, nameTextField.getDocument().getLength());
						} catch (Exception e) {
							// Any failure reading the text is logged, and the name falls back to
							// the empty string.
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					// Set text
					getStatisticConfiguration().setName(text);

					// Check if other statistics needs reloading
					getDataTabConfiguration().getDataConfiguration().getHelper().updateSameStatisticConfigurations(getStatisticConfiguration());

					// Reload table
					getDataTabConfigurationPanel().getDataTable().repaint();
					getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(nameTextField);
					getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
				}
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				textChanged();
			}
		});
		// The 24-pixel left inset indents the colour row under the name field.
		foregroundPanel.setBorder(new EmptyBorder(6, 24, 6, 0));
		foregroundPanel.add(foregroundCustomCheckBox);
		foregroundPanel.add(foregroundLabel);
		// Starts with the generic text-colour wording. reloadData switches to the abbreviation
		// wording for statistics whose shown name can have its own colour.
		describeForegroundOption(false);
		// The message label and the swatch both open chooseForegroundColor, so clicking either one
		// picks the colour.
		foregroundMessageLabel.setCursor(handCursor);
		foregroundMessageLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) { chooseForegroundColor(); }
		});
		foregroundPanel.add(foregroundMessageLabel);

		// A ticked box means the statistic uses its own text colour, so the inherit flag is stored
		// inverted: ticking sets inheritTextColor to false.
		foregroundCustomCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getStatisticConfiguration().setInheritTextColor(!foregroundCustomCheckBox.isSelected());

				revalidate();
				getDataTabConfigurationPanel().getDataTable().repaint();
				getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(foregroundCustomCheckBox);
				getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
			}
		});
		// The swatch must be opaque for its background to paint. It starts with a default colour
		// until reloadData loads the configured foreground colour.
		foregroundLabel.setOpaque(true);
		foregroundLabel.setBackground(COLOR_SELECTION_SELNOLIN_1);
		foregroundLabel.setPreferredSize(new Dimension(16, 16));
		foregroundLabel.setBorder(colorLabelsBorder);
		foregroundLabel.setFont(foregroundLabel.getFont().deriveFont(Font.BOLD));
		foregroundLabel.setHorizontalAlignment(SwingConstants.CENTER);
		foregroundLabel.setToolTipText(I18NManager.getMessage("statistics.filters.choose_color"));
		foregroundLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		foregroundLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) { chooseForegroundColor(); }
		});

		// The title key is built from the data type, so hud and profile get different wording.
		// reloadData overwrites this border for most statistic groups.
		namePanel.setOpaque(false);
		namePanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.text." + this.getDataType())));
		namePanel.add(nameComponentPanel, BorderLayout.CENTER);
		namePanel.add(foregroundPanel, BorderLayout.SOUTH);

		// Create show statistic panel
		statDetailsComponentPanel.add(showStatValueCheckBox);
		statDetailsComponentPanel.add(showStatRealisedCheckBox);
		statDetailsComponentPanel.add(showStatPossibleCheckBox);
		// Keeps at least one of the three display parts on. When realised is unticked and possible
		// is already off, value is ticked and saved. For example, realised on with possible and
		// value off: unticking realised turns value on.
		showStatRealisedCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getStatisticConfiguration().setShowRealised(showStatRealisedCheckBox.isSelected());
				if(!showStatRealisedCheckBox.isSelected() && !showStatPossibleCheckBox.isSelected()) {
					showStatValueCheckBox.setSelected(true);
					getStatisticConfiguration().setShowValue(true);
				}

				revalidate();
				getDataTabConfigurationPanel().getDataTable().repaint();
				getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(foregroundCustomCheckBox);
				getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
			}
		});
		// Mirror of the realised rule. Unticking possible while realised is off forces value on,
		// in the box and in the configuration.
		showStatPossibleCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				getStatisticConfiguration().setShowPossible(showStatPossibleCheckBox.isSelected());
				if(!showStatPossibleCheckBox.isSelected() && !showStatRealisedCheckBox.isSelected()) {
					showStatValueCheckBox.setSelected(true);
					getStatisticConfiguration().setShowValue(true);
				}

				revalidate();
				getDataTabConfigurationPanel().getDataTable().repaint();
				getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(foregroundCustomCheckBox);
				getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
			}
		});
		// The fallback here differs from the other two boxes. If value is unticked while realised
		// and possible are both off, those two are turned back on rather than value, so the three
		// boxes never end up all unticked.
		showStatValueCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getStatisticConfiguration().setShowValue(showStatValueCheckBox.isSelected());
				if(!showStatValueCheckBox.isSelected() && !showStatRealisedCheckBox.isSelected() && !showStatPossibleCheckBox.isSelected()) {
					showStatPossibleCheckBox.setSelected(true);
					showStatRealisedCheckBox.setSelected(true);
					getStatisticConfiguration().setShowPossible(true);
					getStatisticConfiguration().setShowRealised(true);
				}
				
				revalidate();
				getDataTabConfigurationPanel().getDataTable().repaint();
				getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(foregroundCustomCheckBox);
				getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
			}
		});


		// Create statistic filter panel
		statisticFilterPanel = new XFilterStatisticPanel("statistic", true, false, false, this.getDataType() == "hud", false) {
			@Override
			protected int getProfileId() {
				// The profile id is read from the profile filter of the helper filters dialog.
				return StatisticConfigurationPanel.this.getDataTabConfigurationPanel().getHelperFiltersDialog().getProfileFilter().getProfileId();
			}

			@Override
			public void setStatId(Statistic statistic, StatisticConfiguration fromProfile, boolean isNew) {
				super.setStatId(statistic, fromProfile, isNew);
				// Info statistics take the short path that only sets the statistic and clears
				// filters. Ids from bb_100 to bb_100_vsHero inclusive are left out by the id test
				// and follow the full path, matching the bb_100 cases in reloadData that show
				// levels and filters.
				if((statistic.getStatisticType() == StatisticType.INFOS) && ((statistic.getId() < Statistic.bb_100.getId() || statistic.getId() > Statistic.bb_100_vsHero.getId()))) {
					StatisticConfigurationPanel.this.setInfoStatistic(statistic);
				} else {
					// Levels are recomputed only when no profile configuration was supplied, that
					// is when fromProfile is null. Levels copied from a profile are kept as
					// loaded.
					StatisticConfigurationPanel.this.updateStatisticConfiguration(statistic, fromProfile, isNew);
					StatisticConfigurationPanel.this.getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(StatisticConfigurationPanel.this.statisticFilterPanel);
					StatisticConfigurationPanel.this.reloadData(fromProfile == null);
				}
			}
			@Override
			public void updateDescription() {
				super.updateDescription();

				// The text of the hidden title label becomes the titled border, so the picker's
				// description is shown in its frame.
				setBorder(GuiUtils.createTitledBorder(getTitleLabel().getText()));
			}
		};
		// The title label is hidden because its text is drawn in the border instead (see
		// updateDescription above).
		statisticFilterPanel.getTitleLabel().setVisible(false);
		statisticFilterPanel.getCombo().setPreferredSize(XFilterPanel.elementsDimension);




		// Create levels panel
		levelsPanel.setOpaque(false);
		// Rows of percent or value thresholds for ordinary statistics. reloadData shows either
		// this panel or the aggression-factor one below, never both for the same statistic.
		JPanel levelsValuesPanel = new JPanel(new VerticalLayout(2));
		levelsValuesPanel.setOpaque(false);

		// Add levels / one line per level
		for(int color = 1 ; color <= (this.getDataType() == "notes" || this.getDataType() == "categories" ? 3 : 4) ; color++) {
			// Create panel
			final int finalColor = color;
			// One row per colour: four rows for most data types, three for notes and categories.
			// Every row except the last also gets a spinner, so n colours share n-1 thresholds,
			// stored as levels 1 to n-1.
			JPanel panel = new JPanel(new HorizontalLayout(5));
			panel.setOpaque(false);

			// Create color label (with mouse listeners)
			final int currentColor = color;
			final JLabel colorLabel = new JLabel();
			// Opens the chooser on the swatch's current colour; cancelling returns null and
			// changes nothing. The chosen colour is written through setColor1 to setColor3 by row
			// number, and the else branch handles row 4.
			ActionListener colorActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// Create and display color chooser
					Color newColor = JColorChooser.showDialog(getDataTabConfigurationPanel().getHelperFiltersDialog(), I18NManager.getMessage("statistics.filters.choose_color"), colorLabel.getBackground());
					if (newColor != null) {
						// Change color label and color value for statistic
						colorLabel.setBackground(newColor);
						if(currentColor == 1) {
							getStatisticConfiguration().setColor1(colorLabel.getBackground());
						} else if(currentColor == 2) {
							getStatisticConfiguration().setColor2(colorLabel.getBackground());
						} else if(currentColor == 3) {
							getStatisticConfiguration().setColor3(colorLabel.getBackground());
						} else {
							getStatisticConfiguration().setColor4(colorLabel.getBackground());
						}	
						// Check if other statistics needs reloading
						getDataTabConfiguration().getDataConfiguration().getHelper().updateSameStatisticConfigurations(getStatisticConfiguration());

						// Reload table
						getDataTabConfigurationPanel().getDataTable().repaint();
						getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(colorLabel);
						getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
					}
				}
			};
			// The swatch must be opaque so its background colour is painted. The initial colour is
			// replaced by reloadData.
			colorLabel.setOpaque(true);
			colorLabel.setBackground(COLOR_SELECTION_SELNOLIN_1);
			colorLabel.setPreferredSize(new Dimension(16, 16));
			colorLabel.setBorder(colorLabelsBorder);
			colorLabel.setToolTipText(I18NManager.getMessage("statistics.filters.change_color"));
			colorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			colorLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) { colorActionListener.actionPerformed(null); }
			});
			// For notes and categories the swatch is built and stored but never added to the row,
			// so only thresholds appear. reloadData can still set its colour safely.
			if(this.getDataType() != "notes" && this.getDataType() != "categories") {
				panel.add(GuiUtils.createCenteredPanel(colorLabel));
			}
			
			colorLabels[color - 1] = colorLabel;
			
			if(color < (this.getDataType() == "notes" || this.getDataType() == "categories" ? 3 : 4)) {
				// The label combines the localised level word with the row number, for example the
				// level word followed by 1.
				panel.add(new JLabel(I18NManager.getMessage("window.menu.config.limits.level") + " " + color + " : "));
	
				// Create spinner
				SpinnerNumberModel model = new SpinnerNumberModel();
				// The 0 to 100 range with step 1 is only a starting range. reloadData resets both
				// bounds for each statistic and ties each spinner to its neighbours' values.
				model.setStepSize(1);
				model.setMinimum(0);
				model.setMaximum(100);
				JSpinner spinner = new JSpinner(model);
				spinner.setPreferredSize(spinnersDimension);
				panel.add(GuiUtils.createCenteredPanel(spinner));
	
				JLabel label = new JLabel("%");
				panel.add(label);
				labels[color - 1] = label;
	
				// Only notes and categories get the localised joining word after the first
				// threshold, between their two spinners.
				if(color == 1 && (this.getDataType() == "notes" || this.getDataType() == "categories")) {
					panel.add(new JLabel(" " + I18NManager.getMessage("general.buttons.and") + " "));
				}
	
				// Create spinner change listener
				ChangeListener listener = new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent evt) {
						// Apply when forced after a reload or when the level changed
						int value = (int)spinner.getValue();
						// While reloaded is true, which is every time after the first reloadData,
						// any model event writes the value. During reloadData's own call reloaded
						// is false, so the value is written only when it differs from the stored
						// level.
						if(reloaded || getStatisticConfiguration().getLevel(finalColor) != value) {
							// Set level
							getStatisticConfiguration().setLevel(finalColor, value);
	
							// Check if other statistics needs reloading
							getDataTabConfiguration().getDataConfiguration().getHelper().updateSameStatisticConfigurations(getStatisticConfiguration());
	
							// Reload data panel
							getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(spinner);
							getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
	
							// Keeps the levels strictly increasing by narrowing the neighbouring
							// spinners. With levels 20, 40 and 60, spinner 1 allows up to 39,
							// spinner 2 allows 21 to 59, and spinner 3 starts at 41. Notes and
							// categories have no third spinner, so level 2 never touches
							// models[2].
							if(finalColor == 1) {
								models[1].setMinimum(value + 1);
							} else if(finalColor == 2) {
								models[0].setMaximum(value - 1);
								if(getDataType() != "notes" && getDataType() != "categories") {
									models[2].setMinimum(value + 1);
								}
							} else if(finalColor == 3) {
								models[1].setMaximum(value - 1);
							}
						}
					}
				};
	
				// The listener is attached to the model and kept in listeners[], so reloadData can
				// detach it while rewriting bounds and values, then attach it again.
				spinner.getModel().addChangeListener(listener);
				spinners[color - 1] = spinner;
				models[color - 1] = model;
				listeners[color - 1] = listener;
			}
			// Add panel
			levelsValuesPanel.add(panel);
		}
		// Its title key depends on the data type, as for the name panel.
		levelsPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.levels." + this.getDataType())));
		levelsPanel.add(GuiUtils.createCenteredPanel(levelsValuesPanel), BorderLayout.CENTER);
		// The hud type gets an extra info icon whose tooltip carries help text; it has no click
		// action.
		if(this.getDataType() == "hud") {
			JLabel helpLabel = new JLabel(info24Icon);
			helpLabel.setToolTipText(I18NManager.getMessage("ps_ft.merge"));
			helpLabel.setCursor(handCursor);
			helpLabel.setBorder(new EmptyBorder(0,0,0,5));
			levelsPanel.add(helpLabel, BorderLayout.EAST);
		}




		// Create levels AF panel
		List<Float> valuesAF = new ArrayList<>();
		// Candidate aggression-factor thresholds offered by the dropdowns. Each chosen value is
		// stored as ten times itself, so 2.5 is stored as 25 and 99 as 990. reloadData divides by
		// ten again and shows 990 as the infinity sign.
		valuesAF.add(0.0f);
		valuesAF.add(0.2f);
		valuesAF.add(0.5f);
		valuesAF.add(0.8f);
		valuesAF.add(1.0f);
		valuesAF.add(1.2f);
		valuesAF.add(1.4f);
		valuesAF.add(1.6f);
		valuesAF.add(1.8f);
		valuesAF.add(2.0f);
		valuesAF.add(2.2f);
		valuesAF.add(2.5f);
		valuesAF.add(3.0f);
		valuesAF.add(4.0f);
		valuesAF.add(6.0f);
		valuesAF.add(99.0f);
		levelsAFPanel.setOpaque(false);
		// Second set of level rows, for aggression-factor statistics. It uses the same four
		// configuration colours as the spinner rows.
		JPanel levelsValuesPanel1 = new JPanel(new VerticalLayout(2));
		levelsValuesPanel1.setOpaque(false);

		// Add levels / one line per level
		for(int color = 1 ; color <= (this.getDataType() == "notes" || this.getDataType() == "categories" ? 3 : 4) ; color++) {
			// Create panel
			final int finalColor = color;
			// Same row layout as the spinner rows, but each threshold is a dropdown. The swatches
			// go into colorAFLabels, which reloadData fills with the same colours as colorLabels.
			JPanel panel = new JPanel(new HorizontalLayout(5));
			panel.setOpaque(false);

			// Create color label (with mouse listeners)
			final int currentColor = color;
			final JLabel colorLabel = new JLabel();
			ActionListener colorActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// Create and display color chooser
					Color newColor = JColorChooser.showDialog(getDataTabConfigurationPanel().getHelperFiltersDialog(), I18NManager.getMessage("statistics.filters.choose_color"), colorLabel.getBackground());
					if (newColor != null) {
						// Change color label and color value for statistic
						colorLabel.setBackground(newColor);
						if(currentColor == 1) {
							getStatisticConfiguration().setColor1(colorLabel.getBackground());
						} else if(currentColor == 2) {
							getStatisticConfiguration().setColor2(colorLabel.getBackground());
						} else if(currentColor == 3) {
							getStatisticConfiguration().setColor3(colorLabel.getBackground());
						} else {
							getStatisticConfiguration().setColor4(colorLabel.getBackground());
						}	
						// Check if other statistics needs reloading
						getDataTabConfiguration().getDataConfiguration().getHelper().updateSameStatisticConfigurations(getStatisticConfiguration());

						// Reload table
						getDataTabConfigurationPanel().getDataTable().repaint();
						getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(colorLabel);
						getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
					}
				}
			};
			colorLabel.setOpaque(true);
			colorLabel.setBackground(COLOR_SELECTION_SELNOLIN_1);
			colorLabel.setPreferredSize(new Dimension(16, 16));
			colorLabel.setBorder(colorLabelsBorder);
			colorLabel.setToolTipText(I18NManager.getMessage("statistics.filters.change_color"));
			colorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			colorLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) { colorActionListener.actionPerformed(null); }
			});
			if(this.getDataType() != "notes" && this.getDataType() != "categories") {
				panel.add(GuiUtils.createCenteredPanel(colorLabel));
			}
			
			colorAFLabels[color - 1] = colorLabel;
			
			if(color < (this.getDataType() == "notes" || this.getDataType() == "categories" ? 3 : 4)) {
	
				// Kept in levelsAFDropdowns so reloadData can set the button text from the stored
				// levels.
				final XHandDropDownButton levelsDropdown = SelnolinApplication.getGuiService().createHandDropDownButton();
				levelsAFDropdowns[color - 1] = levelsDropdown;
				levelsDropdown.setPreferredSize(levelsAFDropDownDimension);
				// The popup is emptied and rebuilt on each click. That way it only lists values
				// that fit between the current neighbouring levels (see dropdownItemAccepted).
				levelsDropdown.addActionListener(new ActionListener() {	
					@Override
					public void actionPerformed(ActionEvent event) {
						levelsDropdown.getPopupMenu().removeAll();
						for(final float f : valuesAF) {
							final float value = f;
							if(dropdownItemAccepted(finalColor, value)) {
								JMenuItem valueItem;
								// 99 is the entry shown as the infinity sign. All other values are
								// shown with one decimal through get1Float.
								if(value == 99.0f) {
									valueItem = new JMenuItem("<html>&infin;</html>");
								} else {
									valueItem = new JMenuItem("" + SelnolinUtils.get1Float(value));
								}
								valueItem.addActionListener(new ActionListener() {
									@Override
									public void actionPerformed(ActionEvent event) {
										// The raw value is shown at once. If a new level is
										// stored, the text is then replaced with the formatted
										// form below.
										levelsDropdown.setText("" + value);
										if(getStatisticConfiguration().getLevel(finalColor) != value) {
											// Set level
											getStatisticConfiguration().setLevel(finalColor, SelnolinUtils.get0Float(value * 10.0f));
	
											// Check if other statistics needs reloading
											getDataTabConfiguration().getDataConfiguration().getHelper().updateSameStatisticConfigurations(getStatisticConfiguration());
	
											// Reload data panel
											getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(levelsDropdown.getComponent());
											getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
	
											SelnolinUtils.error("finalColor=" + finalColor);
											// The button text is reformatted the same way the menu
											// items are: infinity for 99, one decimal for the
											// rest.
											if(value == 99.0f) {
												levelsDropdown.setText("<html>&infin;</html>");
											} else {
												levelsDropdown.setText("" + SelnolinUtils.get1Float(value));
											}
										}
									}			
								});
								levelsDropdown.getPopupMenu().add(valueItem);
							}
						}
					}
				});
				// The dropdown's wrapped component is what goes into the layout, not the button
				// object itself.
				panel.add(GuiUtils.createCenteredPanel(levelsDropdown.getComponent()));
	
				if(color == 1 && (this.getDataType() == "notes" || this.getDataType() == "categories")) {
					panel.add(new JLabel(" et "));
				}
			}
			// Add panel
			levelsValuesPanel1.add(panel);
		}
		// Uses the same title key as the spinner levels panel, since only one of the two is
		// visible at a time.
		levelsAFPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.levels." + this.getDataType())));
		levelsAFPanel.add(GuiUtils.createCenteredPanel(levelsValuesPanel1), BorderLayout.CENTER);



		minimumHandsPanel.setOpaque(false);
		// A single choice of the minimum hand count for this statistic.
		minimumHandsPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.min_hands")));
		minimumHandsDropDown.setPreferredSize(dropDownsDimensions);
		minimumHandsDropDown.putXClientProperty("Synthetica.background", handButtonsColor.brighter().brighter());
		// Menu entries are built on each click by loadMinimumHandsDropdown, which also sizes the
		// popup to the button's width.
		minimumHandsDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				loadMinimumHandsDropdown();
			}
		});
		minimumHandsPanel.add(GuiUtils.createCenteredPanel(minimumHandsDropDown.getComponent()), BorderLayout.CENTER);

		////// Positions and zone filter panel //////
		// Position filter panel
		positionFilter = new XFilterButtonsPanelV2(1) {
			@Override
			public void valueChanged() {
				super.valueChanged();
				StatisticConfigurationPanel.this.positionFilter.saveProperties(StatisticConfigurationPanel.this.statisticConfiguration);
				StatisticConfigurationPanel.this.reloadData(true);
			}
			@Override
			protected Color getAllColor() {
				return handButtonsColor.brighter().brighter();
			}
		};
		positionFilter.getTitleLabel().setVisible(false);
		positionFilter.setBorder(GuiUtils.createTitledBorder(positionFilter.getTitle()));

		// VS Position filter panel
		vsPositionFilter = new XFilterButtonsPanelV2(60) {
			@Override
			public void valueChanged() {
				super.valueChanged();
				StatisticConfigurationPanel.this.vsPositionFilter.saveVsProperties(StatisticConfigurationPanel.this.statisticConfiguration);
				StatisticConfigurationPanel.this.reloadData(true);
			}
			@Override
			protected Color getAllColor() {
				return handButtonsColor.brighter().brighter();
			}
		};
		// The title is set explicitly here, then moved into the border like the other filters.
		vsPositionFilter.setTitle(I18NManager.getMessage("filter.statistic.vs_position"));
		vsPositionFilter.getTitleLabel().setVisible(false);
		vsPositionFilter.setBorder(GuiUtils.createTitledBorder(vsPositionFilter.getTitle()));

		// Result filter panel
		resultFilter = new XFilterButtonsPanelV2(37) {
			@Override
			public void valueChanged() {
				super.valueChanged();
				StatisticConfigurationPanel.this.resultFilter.saveResultProperties(StatisticConfigurationPanel.this.statisticConfiguration);
				StatisticConfigurationPanel.this.reloadData(true);
			}
			@Override
			protected Color getAllColor() {
				return handButtonsColor.brighter().brighter();
			}
		};
		resultFilter.getTitleLabel().setVisible(false);
		resultFilter.setBorder(GuiUtils.createTitledBorder(resultFilter.getTitle()));

		// Create and add zone
		zoneFilter = new XFilterStackRangePanel () {
			@Override
			protected void rangeChanged() {
				StatisticConfigurationPanel.this.reloadData(true);
			}
		};
		zoneFilter.getTitleLabel().setVisible(false);
		zoneFilter.setBorder(GuiUtils.createTitledBorder(zoneFilter.getTitle()));
		////////////////////////////////////////////////////


		// Create options panel
		optionsPanel.setOpaque(false);
		optionsPanel.setBorder(new EmptyBorder(5, 8, 0, 5));
		// The no-settings label comes first in the stack. reloadData makes it visible only when no
		// other child of optionsPanel is visible.
		optionsPanel.add(noSettingsLabel);
		optionsPanel.add(statisticFilterPanel);
		positionAndZonePanel.setOpaque(false);
		positionAndZonePanel.add(positionFilter);
		positionAndZonePanel.add(vsPositionFilter);
		positionAndZonePanel.add(zoneFilter);
		positionAndZonePanel.add(resultFilter);
		optionsPanel.add(positionAndZonePanel);
		// Notes and categories never get the name and detail panels, so the visibility switches in
		// reloadData have no effect on them there.
		if(this.getDataType() != "notes" && this.getDataType() != "categories") {
			optionsPanel.add(namePanel);
			optionsPanel.add(statDetailsComponentPanel);
		}
		optionsPanel.add(minimumHandsPanel);
		optionsPanel.add(levelsPanel);
		optionsPanel.add(levelsAFPanel);

		// Set scroll pane
		XScrollPane optionsScroll = new XScrollPane(GuiUtils.createCenteredPanel(optionsPanel));
		optionsScroll.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		optionsScroll.setBorder(null);
		optionsScroll.getViewport().setOpaque(false);
		optionsScroll.getVerticalScrollBar().setUnitIncrement(16);

		// Add panel to main panel
		this.add(optionsScroll, BorderLayout.CENTER);
	}

	/** When true, the spinner listeners apply the level even if it did not change */
	boolean reloaded = false;

	/**
	 * <p>Change the message of the foreground option</p>
	 * @param abbreviationOnly true to describe the abbreviation color option
	 */
	private void describeForegroundOption(boolean abbreviationOnly) {
		// Abbreviation mode is chosen by reloadData for statistics with a shown short name; the
		// other mode uses the generic text-colour wording.
		if(abbreviationOnly) {
			foregroundMessageLabel.setText(I18NManager.getMessage("frames.hud.text.color.abbreviation"));
			foregroundMessageLabel.setToolTipText(I18NManager.getMessage("frames.hud.text.color.abbreviation.tooltip"));
		} else {
			foregroundMessageLabel.setText(I18NManager.getMessage("frames.hud.text.color"));
			foregroundMessageLabel.setToolTipText(I18NManager.getMessage("statistics.filters.choose_color"));
		}
	}

	/**
	 * <p>Choose and load color on foreground label</p>
	 */
	private void chooseForegroundColor() {
		// Create and display color chooser
		Color newColor = JColorChooser.showDialog(GuiUtils.getWindowAncestor(this), I18NManager.getMessage("statistics.filters.choose_color"), foregroundLabel.getBackground());
		// Cancelling the chooser returns null and leaves everything unchanged. A chosen colour is
		// stored and then reloadData(true) runs, which recomputes levels as well.
		if (newColor != null) {
			// Change color label and color value for statistic
			foregroundLabel.setBackground(newColor);
			getStatisticConfiguration().setForegroundColor(newColor);
			getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(foregroundLabel);
			reloadData(true);
		}
	}

	/**
	 * <p>Reload settings for statistic</p>
	 * @param getLevels true to update the statistic levels first
	 */
	public void reloadData(boolean getLevels) {
		// Update the statistic level if needed
		if(getLevels && this.getDataType() != "notes" && this.getDataType() != "categories") {
			// Levels are recomputed by the statistic service for the player-count range set in the
			// helper filters dialog. Notes and categories always keep their stored levels.
			SelnolinApplication.getStatisticService().updateStatisticLevels(statisticConfiguration, getDataTabConfigurationPanel().getDataConfigurationPanel().getHelperFiltersDialog().getNbPlayersMin(), getDataTabConfigurationPanel().getDataConfigurationPanel().getHelperFiltersDialog().getNbPlayersMax());
		}
		// Set before any field is filled, so the name field's document listener ignores the
		// setText calls below. It is cleared again at the very end.
		reloading = true;
		// Hidden first so it does not count itself in the visibility check at the end of this
		// method.
		noSettingsLabel.setVisible(false);
		// Panels visibilty
		switch(this.getStatisticConfiguration().getStatistic()) {
		// Empty and separator entries change no visibility; every panel keeps the state left by
		// the previous reload.
		case empty :
		case separator :
			break;
		// Pseudo variants show only the foreground colour, without a name field, a custom-colour
		// box or levels.
		case pseudo :
		case pseudo_short :
		case pseudo_short4 :
		case pseudo_short5 :
			namePanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("statistics.name." + Statistic.text.getId())));
			showStatNameCheckBox.setVisible(false);
			nameTextField.setVisible(false);
			foregroundPanel.setVisible(true);
			describeForegroundOption(false);
			foregroundCustomCheckBox.setVisible(false);
			foregroundLabel.setBackground(this.getStatisticConfiguration().getForegroundColor());
			statDetailsComponentPanel.setVisible(false);
			minimumHandsPanel.setVisible(false);
			positionAndZonePanel.setVisible(false);
			levelsPanel.setVisible(false);
			levelsAFPanel.setVisible(false);
			break;
		// Free-text entries show the name field as the text to display, plus its colour, and
		// nothing else.
		case text : 
			namePanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("statistics.name." + Statistic.text.getId())));
			showStatNameCheckBox.setVisible(false);
			nameTextField.setVisible(true);
			foregroundPanel.setVisible(true);
			describeForegroundOption(false);
			foregroundCustomCheckBox.setVisible(false);
			foregroundLabel.setBackground(this.getStatisticConfiguration().getForegroundColor());
			statDetailsComponentPanel.setVisible(false);
			minimumHandsPanel.setVisible(false);
			positionAndZonePanel.setVisible(false);
			levelsPanel.setVisible(false);
			levelsAFPanel.setVisible(false);
			break;
		// The hand count hides the name and colour panels but keeps minimum hands, filters and
		// spinner levels. reloadData gives its spinners a much larger range further down.
		case nbhands :
			namePanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("statistics.name." + Statistic.text.getId())));
			showStatNameCheckBox.setVisible(false);
			nameTextField.setVisible(false);
			foregroundPanel.setVisible(false);
			foregroundCustomCheckBox.setVisible(false);
			statDetailsComponentPanel.setVisible(false);
			minimumHandsPanel.setVisible(true);
			positionAndZonePanel.setVisible(true);
			levelsPanel.setVisible(true);
			levelsAFPanel.setVisible(false);
			break;
		// These show an optional name with its own colour choice, and no levels, filters or
		// minimum hands. The colour row follows the show-name checkbox.
		case nbbb :
		case M :
		case M_eff :
		case bounty_power :
			namePanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("statistics.name." + Statistic.text.getId())));
			showStatNameCheckBox.setVisible(true);
			showStatNameCheckBox.setSelected(this.getStatisticConfiguration().isShowStatName());
			nameTextField.setVisible(true);
			nameTextField.setVisible(showStatNameCheckBox.isSelected());
			foregroundPanel.setVisible(showStatNameCheckBox.isSelected());
			describeForegroundOption(true);
			foregroundCustomCheckBox.setVisible(true);
			foregroundCustomCheckBox.setSelected(!this.getStatisticConfiguration().isInheritTextColor());
			foregroundLabel.setBackground(this.getStatisticConfiguration().getForegroundColor());
			statDetailsComponentPanel.setVisible(false);
			minimumHandsPanel.setVisible(false);
			positionAndZonePanel.setVisible(false);
			levelsPanel.setVisible(false);
			levelsAFPanel.setVisible(false);

			break;
		// Like the group above, but with minimum hands, filters and spinner levels shown. Their
		// unit labels switch to bb further down.
		case bb_100 :
		case bb_100_ev :
		case bb_100_sd :
		case bb_100_wsd :
		case bb_100_vsHero :
			namePanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("statistics.name." + Statistic.text.getId())));
			showStatNameCheckBox.setVisible(true);
			showStatNameCheckBox.setSelected(this.getStatisticConfiguration().isShowStatName());
			nameTextField.setVisible(showStatNameCheckBox.isSelected());
			foregroundPanel.setVisible(showStatNameCheckBox.isSelected());
			describeForegroundOption(true);
			foregroundCustomCheckBox.setVisible(true);
			foregroundCustomCheckBox.setSelected(!this.getStatisticConfiguration().isInheritTextColor());
			foregroundLabel.setBackground(this.getStatisticConfiguration().getForegroundColor());
			statDetailsComponentPanel.setVisible(false);
			minimumHandsPanel.setVisible(true);
			positionAndZonePanel.setVisible(true);
			levelsPanel.setVisible(true);
			levelsAFPanel.setVisible(false);
			break;
		// Same panels as the bb_100 group. These cases do not set the name panel's border, so it
		// keeps the previous statistic's title.
		case net :
		case net_ev :
		case net_sd :
		case net_wsd :
		case net_vshero :
		case net_session :
		case ev_chips :
			showStatNameCheckBox.setVisible(true);
			showStatNameCheckBox.setSelected(this.getStatisticConfiguration().isShowStatName());
			nameTextField.setVisible(showStatNameCheckBox.isSelected());
			foregroundPanel.setVisible(showStatNameCheckBox.isSelected());
			describeForegroundOption(true);
			foregroundCustomCheckBox.setVisible(true);
			foregroundCustomCheckBox.setSelected(!this.getStatisticConfiguration().isInheritTextColor());
			foregroundLabel.setBackground(this.getStatisticConfiguration().getForegroundColor());
			statDetailsComponentPanel.setVisible(false);
			minimumHandsPanel.setVisible(true);
			positionAndZonePanel.setVisible(true);
			levelsPanel.setVisible(true);
			levelsAFPanel.setVisible(false);
			break;
		// Ordinary statistics: the name field follows the checkbox and the foreground row is
		// hidden. Aggression-factor statistics swap the spinner levels for the dropdown levels and
		// hide the value details.
		default :
			namePanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.text." + this.getDataType()) ));
			showStatNameCheckBox.setVisible(true);
			showStatNameCheckBox.setSelected(this.getStatisticConfiguration().isShowStatName());
			nameTextField.setVisible(showStatNameCheckBox.isSelected());
			foregroundPanel.setVisible(false);
			// The value details appear only for hud and only for non-aggression-factor statistics.
			// The three checkboxes are loaded before they are shown.
			if(this.statisticConfiguration.getStatistic().getStatisticType() != StatisticType.AGRESSION_FACTOR) {
				this.statDetailsComponentPanel.setVisible(this.getDataType() == "hud");
				this.showStatRealisedCheckBox.setSelected(this.statisticConfiguration.isShowRealised());
				this.showStatPossibleCheckBox.setSelected(this.statisticConfiguration.isShowPossible());
				this.showStatValueCheckBox.setSelected(this.statisticConfiguration.isShowValue());
			} else {
				this.statDetailsComponentPanel.setVisible(false);
			}
			minimumHandsPanel.setVisible(true);
			positionAndZonePanel.setVisible(true);
			if(this.getStatisticConfiguration().getStatistic().getStatisticType() == StatisticType.AGRESSION_FACTOR) {
				levelsPanel.setVisible(false);
				levelsAFPanel.setVisible(true);
			} else {
				levelsPanel.setVisible(true);
				levelsAFPanel.setVisible(false);
			}
		}

		// Name
		if(this.getStatisticConfiguration().getName() != null && this.getStatisticConfiguration().getName().length() > 0) {
			// A stored non-empty name is shown as is.
			nameTextField.setText(this.getStatisticConfiguration().getName());
		} else {
			// A null or empty name is replaced by the localised label for the statistic and
			// written back, so the configuration never keeps an empty name after a reload.
			nameTextField.setText(I18NManager.getMessage("statistics." + this.getStatisticConfiguration().getStatistic()));
			this.getStatisticConfiguration().setName(nameTextField.getText());

		}
		// In the profile type the name field stays visible whenever the show-name checkbox is,
		// whatever the checkbox's state.
		if(this.getDataType() == "profile" && showStatNameCheckBox.isVisible()) {
			nameTextField.setVisible(true);
		}
		// Foreground color
		foregroundLabel.setBackground(this.getStatisticConfiguration().getForegroundColor());

		// Filters
		positionFilter.loadProperties(this.getStatisticConfiguration());
		// The vs-position filter appears only for hud or profile and only for statistics that
		// StatisticUtils marks as vs-position ones. Its properties are loaded even while it is
		// hidden.
		vsPositionFilter.setVisible((this.getDataType() == "hud" || this.getDataType() == "profile") && StatisticUtils.isVsPositionStatistic(this.getStatisticConfiguration().getStatistic()));
		vsPositionFilter.loadVsProperties(this.getStatisticConfiguration());
		zoneFilter.loadProperties(this.getStatisticConfiguration());
		// The result filter is hidden only for the categories type.
		resultFilter.setVisible(this.getDataType() == "hud" || this.getDataType() == "profile" || this.getDataType() == "notes");
		resultFilter.loadResultProperties(this.getStatisticConfiguration());

		// Minimum hands
		this.minimumHandsDropDown.setText(this.getStatisticConfiguration().getMinimumHands() + "");

		// Levels
		for(int color = 0 ; color < models.length ; color++) {
			// Listeners are detached before bounds and values are rewritten, so the model events
			// caused by these writes do not trigger the write-back logic. Notes and categories
			// have only two models.
			if(color < (this.getDataType() == "notes" || this.getDataType() == "categories" ? 2 : 3)) {
				SpinnerNumberModel model = models[color];
				model.removeChangeListener(listeners[color]);
			}
		}
		// Labels for minimum values
		boolean isBb100 = this.getStatisticConfiguration().getStatistic().isBb100();
		// Cash-game-only or MTT-only statistics count as money. Like bb_100 they get a minimum of
		// -100, while the hand count keeps 0.
		boolean isMoney = this.getStatisticConfiguration().getStatistic().isCashgameOnly() || this.getStatisticConfiguration().getStatistic().isMttOnly(); 
		int minimum = 0;
		// The unit label after each spinner follows the statistic: bb, the currency text, blank
		// for ev_chips, empty for the hand count, and a percent sign otherwise.
		if(isBb100) {
			minimum = -100;
			for(int color = 0 ; color < labels.length ; color++) {
				if(color < (this.getDataType() == "notes" || this.getDataType() == "categories" ? 2 : 3)) {
					labels[color].setText("bb");
				}
			}
		} else if(isMoney) {
			minimum = -100;
			for(int color = 0 ; color < labels.length ; color++) {
				if(color < (this.getDataType() == "notes" || this.getDataType() == "categories" ? 2 : 3)) {
					labels[color].setText(SelnolinApplication.getParametersService().getCurrencyText());
					// ev_chips is a money statistic, but its label is overwritten with blanks.
					if(this.getStatisticConfiguration().getStatistic() == Statistic.ev_chips) {
						labels[color].setText("  ");
					}
				}
			}
		} else if(this.getStatisticConfiguration().getStatistic() == Statistic.nbhands) {
			minimum = 0;
			for(int color = 0 ; color < labels.length ; color++) {
				if(color < (this.getDataType() == "notes" || this.getDataType() == "categories" ? 2 : 3)) {
					labels[color].setText("");
				}
			}
		} else {
			for(int color = 0 ; color < labels.length ; color++) {
				if(color < (this.getDataType() == "notes" || this.getDataType() == "categories" ? 2 : 3)) {
					labels[color].setText("% ");
				}
			}
		}

		// Dropdown texts come from the stored levels divided by ten: 25 shows as 2.5, and 990
		// shows as the infinity sign.
		if(this.getStatisticConfiguration().getLevel(1) == 990) {
			this.levelsAFDropdowns[0].setText("<html>&infin;</html>");
		} else {
			this.levelsAFDropdowns[0].setText("" + SelnolinUtils.get1Float(this.getStatisticConfiguration().getLevel(1) / 10.0F));
		}
		if(this.getStatisticConfiguration().getLevel(2) == 990) {
			this.levelsAFDropdowns[1].setText("<html>&infin;</html>");
		} else {
			this.levelsAFDropdowns[1].setText("" + SelnolinUtils.get1Float(this.getStatisticConfiguration().getLevel(2) / 10.0F));
		}
		// The third dropdown exists only outside notes and categories.
		if(this.getDataType() != "notes" && this.getDataType() != "categories") {
			if(this.getStatisticConfiguration().getLevel(3) == 990) {
				this.levelsAFDropdowns[2].setText("<html>&infin;</html>");
			} else {
				this.levelsAFDropdowns[2].setText("" + SelnolinUtils.get1Float(this.getStatisticConfiguration().getLevel(3) / 10.0F));
			}
		}


		// For the hand count each model is first widened to a ceiling of 10,000,000 and given its
		// stored value. Its bounds are then narrowed to one past its neighbours, for example
		// levels 10, 50 and 200 give spinner 2 a range of 11 to 199.
		if(this.getStatisticConfiguration().getStatistic() == Statistic.nbhands) {

			models[0].setMinimum(minimum);
			models[0].setMaximum(10000000);
			models[0].setValue(this.getStatisticConfiguration().getLevel(1));
			models[0].setMinimum(minimum);
			models[0].setMaximum(this.getStatisticConfiguration().getLevel(2) - 1);

			models[1].setMinimum(minimum);
			models[1].setMaximum(10000000);
			models[1].setValue(this.getStatisticConfiguration().getLevel(2));
			models[1].setMinimum(this.getStatisticConfiguration().getLevel(1) + 1);
			if(this.getDataType() != "notes" && this.getDataType() != "categories") {
				models[1].setMaximum(this.getStatisticConfiguration().getLevel(3) - 1);

				models[2].setMinimum(minimum);
				models[2].setMaximum(10000000);
				models[2].setValue(this.getStatisticConfiguration().getLevel(3));
				models[2].setMinimum(this.getStatisticConfiguration().getLevel(2) + 1);
				models[2].setMaximum(10000000);
			}

		} else {
			// Other statistics use a ceiling of 100 and the minimum chosen above (0 or -100). Each
			// spinner is again bounded by its neighbours' levels plus or minus one.
			models[0].setMinimum(minimum);
			models[0].setMaximum(100);
			models[0].setValue(this.getStatisticConfiguration().getLevel(1));
			models[0].setMinimum(minimum);
			models[0].setMaximum(this.getStatisticConfiguration().getLevel(2) - 1);


			models[1].setMinimum(minimum);
			models[1].setMaximum(100);
			// With three spinners, the middle one is capped by level 3. Notes and categories have
			// only two, so the second is capped at 100.
			if(this.getDataType() != "notes" && this.getDataType() != "categories") {
				models[1].setValue(this.getStatisticConfiguration().getLevel(2));
				models[1].setMinimum(this.getStatisticConfiguration().getLevel(1) + 1);
				models[1].setMaximum(this.getStatisticConfiguration().getLevel(3) - 1);

				models[2].setMinimum(minimum);
				models[2].setMaximum(100);
				models[2].setValue(this.getStatisticConfiguration().getLevel(3));
				models[2].setMinimum(this.getStatisticConfiguration().getLevel(2) + 1);
				models[2].setMaximum(100);
			} else {
				models[1].setValue(this.getStatisticConfiguration().getLevel(2));
				models[1].setMinimum(this.getStatisticConfiguration().getLevel(1) + 1);
				models[1].setMaximum(100);
			}
		}

		// With reloaded false, the direct stateChanged calls below write a level only when the
		// model value differs from the stored one. They also reapply the neighbour bounds in that
		// case.
		reloaded = false;
		for(int color = 0 ; color < models.length ; color++) {
			if(color < (this.getDataType() == "notes" || this.getDataType() == "categories" ? 2 : 3)) {
				SpinnerNumberModel model = models[color];
				model.addChangeListener(listeners[color]);
				// The event argument is never read by the listener, so passing null is fine.
				listeners[color].stateChanged(null);
			}
		}

		// From here on, every spinner event writes its value and refreshes the neighbour bounds.
		reloaded = true;
		// Background color levels
		colorLabels[0].setBackground(this.getStatisticConfiguration().getColor1());
		colorLabels[1].setBackground(this.getStatisticConfiguration().getColor2());
		colorLabels[2].setBackground(this.getStatisticConfiguration().getColor3());

		colorAFLabels[0].setBackground(this.getStatisticConfiguration().getColor1());
		colorAFLabels[1].setBackground(this.getStatisticConfiguration().getColor2());
		colorAFLabels[2].setBackground(this.getStatisticConfiguration().getColor3());

		// The fourth swatch exists in the layout only outside notes and categories, matching the
		// row counts built in the constructor.
		if(this.getDataType() != "notes" && this.getDataType() != "categories") {
			colorLabels[3].setBackground(this.getStatisticConfiguration().getColor4());
			colorAFLabels[3].setBackground(this.getStatisticConfiguration().getColor4());
		}

		// Reload table
		getDataTabConfigurationPanel().getDataTable().repaint();
		// The demo HUD and the table are refreshed after every reload, whether it came from a user
		// edit or from a new configuration.
		getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();

		// The first visible child of optionsPanel is enough to keep the no-settings message
		// hidden. Children hidden by the switch above do not count.
		boolean hasNone = true;
		for(Component comp : optionsPanel.getComponents()) {
			if(comp.isVisible()) {
				hasNone = false;
				break;
			}
		}
		noSettingsLabel.setVisible(hasNone);
		reloading = false;
	}

	/**
	 * <p>Test if the value is accepted</p>
	 * @param finalColor level index (1 to 3)
	 * @param value candidate value
	 * @return true if the value fits between the neighbouring levels
	 */
	private boolean dropdownItemAccepted(int finalColor, float value) {
		// A value is accepted only if ten times it lies strictly between the neighbouring stored
		// levels. For example, with levels 10, 20 and 30, level 2 accepts 1.2 through 2.5, but
		// neither 1.0 nor 3.0.
		if(finalColor == 1) {
			return value * 10.0f < this.getStatisticConfiguration().getLevel(2);
		} else if(finalColor == 2) {
			if(this.getDataType() != "notes" && this.getDataType() != "categories") {
				return value * 10.0f > this.getStatisticConfiguration().getLevel(1) && value * 10.0f < this.getStatisticConfiguration().getLevel(3);
			} else {
				return value * 10.0f > this.getStatisticConfiguration().getLevel(1);
			}
		} else if(finalColor == 3) {
			return value * 10.0f > this.getStatisticConfiguration().getLevel(2);
		}
		// Indexes other than 1, 2 and 3 accept every value.
		return true;
	}

	/**
	 * <p>Set the statistic configuration and reload the panel</p>
	 * @param statisticConfiguration
	 */
	public void setStatConfiguration(final StatisticConfiguration statisticConfiguration) {
		// Change the reference
		this.setStatisticConfiguration(statisticConfiguration);
		// Layout and repaint
		this.doLayout();
		// The layout pass runs before the picker is updated and the controls are reloaded.
		this.repaint();

		// Update the statistic filter
		statisticFilterPanel.updateStatistic(this.getStatisticConfiguration().getStatistic());
		// The border is refreshed from the picker's title label after updateStatistic, like the
		// updateDescription override does.
		statisticFilterPanel.setBorder(GuiUtils.createTitledBorder(statisticFilterPanel.getTitleLabel().getText()));

		// Reload settings
		reloadData(false);
	}

	/**
	 * <p>Update internal configuration</p>
	 * @param statistic
	 * @param fromProfile
	 * @param isNew 
	 */
	private void updateStatisticConfiguration(Statistic statistic, StatisticConfiguration fromProfile, boolean isNew) {
		// Update with profile if it exists, or with statistic else set by default
		if(fromProfile != null) {
			// A profile configuration is copied in, with isNew passed along.
			getStatisticConfiguration().update(fromProfile, isNew);
		} else {
			// Without a profile, defaults come from the statistic and the helper dialog's
			// player-count range, with the fourth argument fixed to true.
			getStatisticConfiguration().update(statistic, getDataTabConfigurationPanel().getHelperFiltersDialog().getNbPlayersMin(), getDataTabConfigurationPanel().getHelperFiltersDialog().getNbPlayersMax(), true, isNew);
		}
	}


	/**
	 * <p>Set the information statistic and reset its filters</p>
	 * @param statistic informations statistics
	 */
	private void setInfoStatistic(Statistic statistic) {
		// Set up the statistic and reset the filters
		getStatisticConfiguration().setStatistic(statistic);
		// Info statistics carry no stack range, vs-position or result exclusions, so these are
		// cleared before the reload shows the statistic.
		getStatisticConfiguration().setStackRange(null, null);
		getStatisticConfiguration().getExcludedVsPositions().clear();
		getStatisticConfiguration().getExcludedResults().clear();

		// Reload data
		reloadData(false);
		// Apply is enabled with this whole panel as the changed source.
		getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(this);
		getDataTabConfigurationPanel().getHelperFiltersDialog().reloadDemoHUD();
	}

	/**
	 * <p>Load minimum hands dropdown</p>
	 */
	private void loadMinimumHandsDropdown() {
		// The popup is rebuilt on every click, so its entries never pile up. Each entry stores its
		// count both in the configuration and as the global levels.minimum_hands property.
		minimumHandsDropDown.getPopupMenu().removeAll();
		final int nbhands[] = { 1, 5, 10, 20, 30, 40, 50, 75, 100, 200, 300, 500 };
		for(final int nbHands : nbhands) {
			JMenuItem menuHero = new XMenuItem(nbHands + "");
			menuHero.setHorizontalAlignment(SwingConstants.CENTER);
			menuHero.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// The global property is written first, then the configuration.
					SelnolinApplication.getParametersService().updateProperty("levels.minimum_hands", nbHands);
					getStatisticConfiguration().setMinimumHands(nbHands);

					// Check if other statistics needs reloading
					getDataTabConfiguration().getDataConfiguration().getHelper().updateSameStatisticConfigurations(getStatisticConfiguration());

					// Reload data panel
					getDataTabConfigurationPanel().getHelperFiltersDialog().enableApply(menuHero);
					// Reloads without recomputing levels; only the dropdown text and dependent
					// controls change.
					reloadData(false);
				}
			});
			minimumHandsDropDown.getPopupMenu().add(menuHero);
		}
		// The popup takes the button's current width and 25 pixels per entry, so 12 entries give
		// 300 pixels.
		minimumHandsDropDown.getPopupMenu().setPreferredSize(new Dimension(minimumHandsDropDown.getSize().width, minimumHandsDropDown.getPopupMenu().getComponentCount() * 25));
	}

	/**
	 * @return the positionsFilter
	 */
	public XFilterButtonsPanelV2 getPositionsFilter() {
		return positionFilter;
	}

	/**
	 * @return the vsPositionsFilter
	 */
	public XFilterButtonsPanelV2 getVsPositionsFilter() {
		return vsPositionFilter;
	}

	/**
	 * @return the resultsFilter
	 */
	public XFilterButtonsPanelV2 getResultsFilter() {
		return resultFilter;
	}

	/**
	 * @return the zonesFilter
	 */
	public XFilterStackRangePanel getZonesFilter() {
		return zoneFilter;
	}

	/**
	 * @return the dataTabConfigurationPanel
	 */
	public DataTabConfigurationPanel getDataTabConfigurationPanel() {
		return dataTabConfigurationPanel;
	}

	/**
	 * @return the dataTabConfiguration
	 */
	public DataTabConfiguration getDataTabConfiguration() {
		// Resolved through the parent panel on each call, so it always reflects the parent's
		// current tab configuration.
		return getDataTabConfigurationPanel().getDataTabConfiguration();
	}

	/**
	 * @return the statisticConfiguration
	 */
	public StatisticConfiguration getStatisticConfiguration() {
		return statisticConfiguration;
	}

	/**
	 * @param statisticConfiguration the statisticConfiguration to set
	 */
	public void setStatisticConfiguration(StatisticConfiguration statisticConfiguration) {
		// Only swaps the reference, without refreshing any control. setStatConfiguration also
		// calls reloadData.
		this.statisticConfiguration = statisticConfiguration;
	}

	/**
	 * @return the dataType
	 */
	public String getDataType() {
		// Every data-type test in this class goes through here, comparing against hud, profile,
		// notes or categories.
		return getDataTabConfiguration().getDataType();
	}

	/**
	 * @return the statisticFilterPanel
	 */
	public XFilterStatisticPanel getStatisticFilterPanel() {
		return statisticFilterPanel;
	}

}
