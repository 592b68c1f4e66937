/*
 * Swing panel that edits one DataBlocConfiguration for the data tab that owns it. The constructor
 * builds a vertical stack of option rows, picking rows and message keys from the owning tab's data
 * type. reloadData copies a configuration into the widgets while the reloading flag is raised, so
 * the text listeners do not write the values back. Each control's listener writes its change into
 * the current configuration, enables Apply on the helper filters dialog, and refreshes the data
 * table and the demo HUD. Drop-down popups are rebuilt each time their button fires. The checkbox
 * and menu listeners need a configuration to have been set by reloadData first.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JTextFieldLimit;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.utils.ColorUtils;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Panel to set up one data bloc
 */
public class DataBlocConfigurationPanel extends JPanel implements HudVariables {

	public static final long serialVersionUID = 472145678451245L;

	/**
	 * Row holding boldCheckBox. It is shown for every data type except "categories".
	 */
	final JPanel boldPanel = new JPanel(new BorderLayout(10, 0));
	/**
	 * The show-name listener enables or disables this box together with the name field.
	 */
	final JHandCheckBox boldCheckBox = new JHandCheckBox();

	/**
	 * Text comes from a type-specific key such as "statistics.filters.color.notes".
	 */
	final JLabel colorDescriptionLabel = new JLabel("", SwingConstants.RIGHT);

	/**
	 * Shows the ColorUtils name of the current swatch colour, in grey.
	 */
	final JLabel colorNameLabel = new JLabel("", SwingConstants.LEFT);

	/**
	 * A 16x16 opaque swatch whose background holds the chosen colour. Clicking it opens the
	 * chooser, seeded with that background.
	 */
	final JLabel colorLabel = new JLabel();
	/**
	 * Raised only during reloadData. Otherwise each setText there would fire the document
	 * listeners, which would write the text back, enable Apply and reload the demo.
	 */
	private boolean reloading = false;

	private final JPanel namePanel = new JPanel(new BorderLayout(10, 0));
	private final JHandCheckBox showStatNameCheckBox = new JHandCheckBox();
	private final JTextField nameTextField = new JTextField();
	private final JPanel descriptionPanel = new JPanel(new BorderLayout(10, 0));
	private final JTextField descriptionTextField = new JTextField();
	private final JPanel displayTypePanel = new JPanel(new HorizontalLayout(0));
	/**
	 * The drop-down popups stay empty until the button's own action rebuilds them.
	 */
	private final XHandDropDownButton displayTypeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton layoutTypeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton alignmentDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton fontSizeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final JHandCheckBox showSeparatorCheckBox = new JHandCheckBox();
	private final XHandDropDownButton separatorDropDown = SelnolinApplication.getGuiService().createHandDropDownButton().setAlignment(SwingConstants.LEFT);
	/**
	 * Owner that supplies the data type, the data table to repaint and the helper filters dialog.
	 */
	private final DataTabConfigurationPanel dataTabPanel;
	/**
	 * The configuration being edited. Listeners change it in place, and reloadData replaces it.
	 */
	private DataBlocConfiguration dataBlocConfiguration;
	/**
	 * Shown only when the tab's data type is "categories".
	 */
	private final XHandDropDownButton categoryDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

	/**
	 * Create the bloc configuration panel
	 * 
	 * @param dataTabPanel the owning data tab panel
	 */
	public DataBlocConfigurationPanel(final DataTabConfigurationPanel dataTabPanel) {
		super(new BorderLayout(0, 0));
		setBorder(GuiUtils.createTitledBorder(""));
		this.dataTabPanel = dataTabPanel;
		nameTextField.setName("DataBlocConfigurationPanel, nameTextField");
		descriptionTextField.setName("DataBlocConfigurationPanel, descriptionTextField");
		// getOptionsPanel reads the data type through dataTabPanel, so that field must already be
		// assigned here.
		add(GuiUtils.createCenteredPanel(getOptionsPanel()), BorderLayout.CENTER);
	}

	/** Common bloc labels dimension */
	private static final Dimension labelsDimensions = new Dimension(170, 35);

	/**
	 * Every label gets the same 170x35 preferred size, so labels and right-aligned checkboxes line
	 * up in one column.
	 */
	private static JLabel createLabel(String string) {
		JLabel label = new JLabel(string, SwingConstants.RIGHT);
		label.setPreferredSize(labelsDimensions);
		return label;
	}

	/**
	 * Options panel
	 * 
	 * @return the options panel
	 */
	private JPanel getOptionsPanel() {
		// show filter name
		showStatNameCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Stores the flag, then enables the name field and the bold box only while the
				// name is shown. It also repaints the table and refreshes the demo.
				getDataBlocConfiguration().setShowBlocName(showStatNameCheckBox.isSelected());
				nameTextField.setEnabled(showStatNameCheckBox.isSelected());
				boldCheckBox.setEnabled(showStatNameCheckBox.isSelected());
				getDataTabPanel().getDataTable().repaint();
				getDataTabPanel().getHelperFiltersDialog().enableApply(showStatNameCheckBox);
				getDataTabPanel().getHelperFiltersDialog().reloadDemoHUD();
			}
		});
		// show filter name in bold
		boldCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Stores the bold flag, then repaints and refreshes like the other controls.
				getDataBlocConfiguration().setTextBold(boldCheckBox.isSelected());
				getDataTabPanel().getDataTable().repaint();
				getDataTabPanel().getHelperFiltersDialog().enableApply(boldCheckBox);
				getDataTabPanel().getHelperFiltersDialog().reloadDemoHUD();
			}
		});

		// ** Name about 20 chars (5 for notes)
		nameTextField.setDocument(new JTextFieldLimit(getDataType() == "notes" ? 5 : 20));
		// Visible width matches the document built above: 5 columns for "notes", 20 otherwise.
		nameTextField.setColumns(getDataType() == "notes" ? 5 : 20);
		nameTextField.setSelectedTextColor(Color.WHITE);
		nameTextField.getDocument().addDocumentListener(new DocumentListener() {
			// Copies the whole document text into the configuration's name. The step is skipped
			// during reloadData or while no configuration is set.
			private void textChanged() {
				if (!reloading && getDataBlocConfiguration() != null) {
					String text = "";
					// An empty document stays "", so clearing the field stores an empty name
					// without calling getText.
					if (nameTextField.getDocument().getLength() > 0)
						try {
							text = nameTextField.getDocument().getText(0, nameTextField.getDocument().getLength());
						} catch (Exception e) {
							// If reading fails, the error is logged and "" is still stored as the
							// name.
							SelnolinUtils.error(e.getMessage(), e);
						}
					getDataBlocConfiguration().setName(text);
					getDataTabPanel().getHelperFiltersDialog().enableApply(nameTextField);
					getDataTabPanel().getDataTable().repaint();
					getDataTabPanel().getHelperFiltersDialog().reloadDemoHUD();
				}
			}

			// Insert, remove and attribute events all go through textChanged, so every edit
			// updates the name.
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
		// ** Description about 25 chars
		descriptionTextField.setDocument(new JTextFieldLimit(25));
		// Shows 20 columns, although the document above is built with 25.
		descriptionTextField.setColumns(20);
		descriptionTextField.setSelectedTextColor(Color.WHITE);
		descriptionTextField.getDocument().addDocumentListener(new DocumentListener() {
			// Same pattern as the name listener, but it stores the description.
			private void textChanged() {
				if (!reloading && getDataBlocConfiguration() != null) {
					String text = "";
					if (descriptionTextField.getDocument().getLength() > 0)
						try {
							text = descriptionTextField.getDocument().getText(0, descriptionTextField.getDocument().getLength());
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					getDataBlocConfiguration().setDescription(text);
					getDataTabPanel().getHelperFiltersDialog().enableApply(descriptionTextField);
					getDataTabPanel().getDataTable().repaint();
					getDataTabPanel().getHelperFiltersDialog().reloadDemoHUD();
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

		// Each button action rebuilds the popup with sizes 5 to 36 before it appears.
		fontSizeDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				loadFontSizeDropDown();
			}
		});

		// Rebuilds the two layout choices on each button action.
		layoutTypeDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				loadLayoutTypeDropDown();
			}
		});
		// Rebuilds the left, centre and right choices on each button action.
		alignmentDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				loadAlignmentDropDown();
			}
		});
		// Separators
		showSeparatorCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// reloadData afterwards re-enables or disables separatorDropDown from this
				// checkbox and refreshes the demo. No table repaint happens here.
				getDataBlocConfiguration().setShowSeparator(showSeparatorCheckBox.isSelected());
				getDataTabPanel().getHelperFiltersDialog().enableApply(showSeparatorCheckBox);
				reloadData(getDataBlocConfiguration());
			}
		});
		separatorDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				loadSeparatorDropDown();
			}
		});
		//** Display type panel
		displayTypePanel.setOpaque(false);;
		displayTypePanel.add(createLabel("  " + I18NManager.getMessage("frames.hud.stats_colors") + " : "), BorderLayout.WEST);

		// Rebuilds the four display type items on each button action.
		displayTypeDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				loadDisplayTypeDropdown();
			}
		});

		displayTypePanel.add(displayTypeDropDown.getComponent(), BorderLayout.CENTER);

		// Top choices
		namePanel.setOpaque(false);
		// The key depends on the data type, for example "frames.hud.bloc.text.hud" for a "hud"
		// tab.
		showStatNameCheckBox.setText(I18NManager.getMessage("frames.hud.bloc.text." + getDataType()));
		// Text goes left of the box, right-aligned at the label width, so the box lines up with
		// the labels of the other rows.
		showStatNameCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
		showStatNameCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
		showStatNameCheckBox.setPreferredSize(labelsDimensions);
		namePanel.add(showStatNameCheckBox, BorderLayout.WEST);
		namePanel.add(GuiUtils.createLeftAlignedPanel(nameTextField), BorderLayout.CENTER);

		JLabel descriptionLabel = new JLabel(I18NManager.getMessage("frames.hud.bloc.description") + " :", SwingConstants.RIGHT);
		descriptionLabel.setPreferredSize(labelsDimensions);
		descriptionPanel.add(descriptionLabel, BorderLayout.WEST);
		descriptionPanel.add(GuiUtils.createLeftAlignedPanel(descriptionTextField), BorderLayout.CENTER);

		// ** Color
		final JPanel colorPanel = new JPanel(new HorizontalLayout(5));
		colorPanel.setOpaque(false);

		// Shared by the swatch's mouse listener. A cancelled chooser returns null and changes
		// nothing. A chosen colour updates the swatch, its name, the configuration, the table and
		// the demo.
		ActionListener colorActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// show color chooser
				Color newColor = JColorChooser.showDialog(getDataTabPanel().getHelperFiltersDialog(), // parent
						I18NManager.getMessage("statistics.filters.choose_color"), colorLabel.getBackground());
				if (newColor != null) {
					colorLabel.setBackground(newColor);
					colorNameLabel.setText(ColorUtils.getColorNameFromColor(newColor));
					// Reads back the swatch background, which now holds newColor.
					getDataBlocConfiguration().setColor(colorLabel.getBackground());
					getDataTabPanel().getDataTable().repaint();
					// colorPanel is passed as the component that caused the change.
					getDataTabPanel().getHelperFiltersDialog().enableApply(colorPanel);
					getDataTabPanel().getHelperFiltersDialog().reloadDemoHUD();
				}
			}
		};
		colorLabel.setOpaque(true);
		colorLabel.setCursor(handCursor);
		colorLabel.setToolTipText(I18NManager.getMessage("statistics.filters.change_color"));
		colorLabel.setPreferredSize(new Dimension(16, 16));
		// Reuses the border that StatisticConfigurationPanel uses for its colour labels.
		colorLabel.setBorder(StatisticConfigurationPanel.colorLabelsBorder);
		colorLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// The listener never reads its event, so passing null is enough.
				colorActionListener.actionPerformed(null);
			}
		});

		colorDescriptionLabel.setPreferredSize(labelsDimensions);
		colorDescriptionLabel.setText(I18NManager.getMessage("statistics.filters.color." + getDataType()) + " : ");
		colorPanel.add(colorDescriptionLabel);

		JPanel colorNamePanel = new JPanel(new HorizontalLayout(10));
		colorNamePanel.setOpaque(false);
		colorNamePanel.add(GuiUtils.createCenteredPanel(colorLabel));
		colorNameLabel.setForeground(greyColor);
		colorNamePanel.add(colorNameLabel);

		colorPanel.add(colorNamePanel);

		// Bold selection
		boldPanel.setOpaque(false);
		boldCheckBox.setText(I18NManager.getMessage("frames.hud.bold"));
		boldCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
		boldCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
		boldCheckBox.setPreferredSize(labelsDimensions);
		boldPanel.add(boldCheckBox, BorderLayout.WEST);

		// Font size
		final JPanel fontSizePanel = new JPanel(new BorderLayout(0, 0));
		fontSizePanel.setOpaque(false);;
		fontSizePanel.add(createLabel(I18NManager.getMessage("frames.hud.bloc.font_size." + getDataType())), BorderLayout.WEST);
		fontSizePanel.add(GuiUtils.createLeftAlignedPanel(fontSizeDropDown.getComponent()), BorderLayout.CENTER);

		// display layout type panel
		final JPanel layoutTypePanel = new JPanel(new BorderLayout(0, 0));
		// The row is filled only for "hud". For other types it stays empty and is never added
		// below.
		if (getDataTabPanel().getDataType() == "hud") {
			layoutTypePanel.setOpaque(false);;
			layoutTypePanel.add(createLabel(I18NManager.getMessage("frames.hud.bloc.layout")), BorderLayout.WEST);
			layoutTypePanel.add(GuiUtils.createLeftAlignedPanel(layoutTypeDropDown.getComponent()), BorderLayout.CENTER);
		}
		//** Alignment
		final JPanel alignmentPanel = new JPanel(new BorderLayout(0, 0));
		alignmentPanel.setOpaque(false);;
		alignmentPanel.add(createLabel(I18NManager.getMessage("frames.hud.bloc.alignment")), BorderLayout.WEST);
		alignmentPanel.add(GuiUtils.createLeftAlignedPanel(alignmentDropDown.getComponent()), BorderLayout.CENTER);

		// Show separator panel
		final JPanel separatorPanel = new JPanel(new BorderLayout(0, 0));
		// Like the layout row, the separator row is built only for "hud".
		if (getDataTabPanel().getDataType() == "hud") {
			separatorPanel.setOpaque(false);;
			separatorPanel.add(createLabel(I18NManager.getMessage("frames.hud.layout.lnf.show_stat_separator")), BorderLayout.WEST);
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			// With FlowLayout the checkbox comes first, then the separator button, in the order
			// they are added.
			panel.add(showSeparatorCheckBox, BorderLayout.WEST);
			panel.add(separatorDropDown.getComponent(), BorderLayout.CENTER);
			separatorPanel.add(panel, BorderLayout.CENTER);
		}

		// categories
		/** Categorisation panel */
		JPanel categoryPanel = new JPanel(new BorderLayout(0, 0));
		categoryPanel.setOpaque(false);;
		categoryPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("helper.notes.category")));
		categoryPanel.add(categoryDropDown.getComponent(), BorderLayout.CENTER);
		// Rebuilds the category menu from the current categorisation colours on each button
		// action.
		categoryDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				rebuildCategoryMenu();
			}
		});
		JPanel panel = new JPanel(new VerticalLayout(0));
		panel.setOpaque(false);
		panel.setBorder(new EmptyBorder(0, 0, 0, 10));
		// Row choice by data type. "categories" gets only the category box. "notes" gets
		// description, name, colour, bold and font size. "hud" gets name, bold, font size, display
		// type, layout, alignment and separator. Any other type gets name, bold, font size and
		// display type.
		if (getDataTabPanel().getDataType() == "categories") {
			panel.add(categoryPanel);
		} else {
			if (getDataTabPanel().getDataType() == "notes") {
				panel.add(descriptionPanel);
			}
			panel.add(namePanel);
			if (getDataTabPanel().getDataType() == "notes") {
				panel.add(colorPanel);
			}
			panel.add(boldPanel);
			panel.add(fontSizePanel);
			if (getDataTabPanel().getDataType() != "notes" && getDataTabPanel().getDataType() != "categories") {
				panel.add(displayTypePanel);
			}
			if (getDataTabPanel().getDataType() == "hud") {
				panel.add(layoutTypePanel);
			}
			if (getDataTabPanel().getDataType() == "hud") {
				panel.add(alignmentPanel);
			}
			if (getDataTabPanel().getDataType() == "hud") {
				panel.add(separatorPanel);
			}
		}
		// This border replaces the one set above: 5 px top, 10 px right.
		panel.setBorder(new EmptyBorder(5, 0, 0, 10));
		return panel;
	}

	/** Load display type dropdown */
	private void loadDisplayTypeDropdown() {
		// Items 1 to 4 use keys "frames.hud.stats_colors.1" to ".4". A choice stores the number,
		// and reloadData then sets the button text from it. This popup gets no preferred size,
		// unlike the other popups.
		displayTypeDropDown.getPopupMenu().removeAll();
		for (int typeColor = 1; typeColor <= 4; typeColor++) {
			final int displayType = typeColor;
			JMenuItem menuCategory = new XMenuItem(I18NManager.getMessage("frames.hud.stats_colors." + displayType));
			menuCategory.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					getDataBlocConfiguration().setDisplayType(displayType);
					getDataTabPanel().getHelperFiltersDialog().enableApply(menuCategory);
					reloadData(getDataBlocConfiguration());
				}
			});
			displayTypeDropDown.getPopupMenu().add(menuCategory);
		}
	}

	/** Load font size dropdown */
	private void loadFontSizeDropDown() {
		// Builds 32 items, sizes 5 to 36. The popup is as wide as the button and 25 px per item
		// tall: 32 x 25 = 800 px.
		fontSizeDropDown.getPopupMenu().removeAll();

		for (int k = 5; k <= 36; k++) {
			final int size = k;
			JMenuItem menuCategory = new XMenuItem(size + "");
			menuCategory.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// The text is set directly here, and reloadData sets it again from the stored
					// size.
					fontSizeDropDown.setText(size + "");
					getDataBlocConfiguration().setFontSize(size);
					getDataTabPanel().getHelperFiltersDialog().enableApply(fontSizeDropDown.getComponent());
					reloadData(getDataBlocConfiguration());
				}
			});
			fontSizeDropDown.getPopupMenu().add(menuCategory);
		}
		fontSizeDropDown.getPopupMenu().setPreferredSize(
				new Dimension(fontSizeDropDown.getSize().width, fontSizeDropDown.getPopupMenu().getComponentCount() * 25));
	}

	/** Load layout type dropdown */
	private void loadLayoutTypeDropDown() {
		layoutTypeDropDown.getPopupMenu().removeAll();

		// Two layout types, 1 and 2, giving a 50 px popup. reloadData disables the alignment
		// button while type 1 is stored.
		for (int layoutType = 1; layoutType <= 2; layoutType++) {
			final int finalLayoutType = layoutType;
			JMenuItem menuItem = new XMenuItem(I18NManager.getMessage("frames.hud.bloc.layout." + layoutType));
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					getDataBlocConfiguration().setLayoutType(finalLayoutType);
					getDataTabPanel().getHelperFiltersDialog().enableApply(menuItem);
					reloadData(getDataBlocConfiguration());
				}
			});
			layoutTypeDropDown.getPopupMenu().add(menuItem);
		}
		layoutTypeDropDown.getPopupMenu().setPreferredSize(
				new Dimension(layoutTypeDropDown.getSize().width, layoutTypeDropDown.getPopupMenu().getComponentCount() * 25));
	}

	/** Load alignment dropdown */
	private void loadAlignmentDropDown() {
		alignmentDropDown.getPopupMenu().removeAll();

		// The message key suffix is each constant's integer value, so the keys follow those
		// SwingConstants values. Three items give a 75 px popup.
		int alignments[] = new int[] { SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT };
		for (final int alignment : alignments) {
			JMenuItem menuPosition = new XMenuItem(I18NManager.getMessage("frames.hud.bloc.alignment." + alignment));
			menuPosition.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					getDataBlocConfiguration().setAlignment(alignment);
					getDataTabPanel().getHelperFiltersDialog().enableApply(menuPosition);
					reloadData(getDataBlocConfiguration());
				}
			});
			alignmentDropDown.getPopupMenu().add(menuPosition);
		}
		alignmentDropDown.getPopupMenu().setPreferredSize(
				new Dimension(alignmentDropDown.getSize().width, alignmentDropDown.getPopupMenu().getComponentCount() * 25));
	}

	/** Synchronise {@link #separatorDropDown} */
	private void loadSeparatorDropDown() {
		separatorDropDown.getPopupMenu().removeAll();

		// Six choices: each mark bare and with surrounding spaces. The item text is the separator
		// itself. The popup is 6 x 25 = 150 px tall.
		final String[] separators = new String[] { "/", " / ", "-", " - ", "|", " | " };
		for (final String separator : separators) {
			JMenuItem item = new XMenuItem(separator);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// reloadData then sets the same text again from the configuration.
					separatorDropDown.setText(separator);
					getDataBlocConfiguration().setSeparator(separator);
					getDataTabPanel().getHelperFiltersDialog().enableApply(item);
					reloadData(getDataBlocConfiguration());
				}
			});
			separatorDropDown.getPopupMenu().add(item);
		}
		separatorDropDown.getPopupMenu().setPreferredSize(
				new Dimension(separatorDropDown.getSize().width, separatorDropDown.getPopupMenu().getComponentCount() * 25));
	}

	/**
	 * @param dataBlocConfiguration the configuration to display
	 */
	public void reloadData(final DataBlocConfiguration dataBlocConfiguration) {
		// Raised before any setText so the document listeners ignore these changes. The argument
		// must not be null, because every getter below is called on it.
		reloading = true;
		setDataBlocConfiguration(dataBlocConfiguration);
		showStatNameCheckBox.setSelected(getDataBlocConfiguration().isShowBlocName());
		nameTextField.setText(getDataBlocConfiguration().getName());
		boldCheckBox.setSelected(getDataBlocConfiguration().isTextBold());
		// The name field follows the show-name flag. The bold box's enabled state is not changed
		// here.
		nameTextField.setEnabled(showStatNameCheckBox.isSelected());
		descriptionTextField.setText(getDataBlocConfiguration().getDescription());
		colorLabel.setBackground(dataBlocConfiguration.getColor());
		colorNameLabel.setText(ColorUtils.getColorNameFromColor(dataBlocConfiguration.getColor()));
		fontSizeDropDown.setText(getDataBlocConfiguration().getFontSize() + "");
		layoutTypeDropDown.setText(I18NManager.getMessage("frames.hud.bloc.layout." + getDataBlocConfiguration().getLayoutType()));
		alignmentDropDown.setText(I18NManager.getMessage("frames.hud.bloc.alignment." + getDataBlocConfiguration().getAlignment()));
		// Alignment can be chosen only when the layout type is not 1.
		alignmentDropDown.setEnabled(getDataBlocConfiguration().getLayoutType() != 1);
		showSeparatorCheckBox.setSelected(getDataBlocConfiguration().isShowSeparator());
		// The separator button is enabled only while the separator is shown.
		separatorDropDown.setEnabled(showSeparatorCheckBox.isSelected());
		separatorDropDown.setText(getDataBlocConfiguration().getSeparator());
		displayTypeDropDown.setText(I18NManager.getMessage("frames.hud.stats_colors." + getDataBlocConfiguration().getDisplayType()));

		// The button's icon colour and text both come from the HUD display service for the stored
		// category number.
		int category = getDataBlocConfiguration().getCategoryAuto();
		categoryDropDown.setIcon(
				new ColoredImageIcon(SelnolinApplication.getHudDisplayService().getCategorisationColor(category), 15, 15, 10));
		String categoryName = SelnolinApplication.getHudDisplayService().getCategorisationName(category);
		categoryDropDown.setText(categoryName);

		// The demo reloads while the flag is still raised.
		reloadHudDemo();
		reloading = false;
	}

	/**
	 * @return the dataTabPanel
	 */
	public DataTabConfigurationPanel getDataTabPanel() {
		return dataTabPanel;
	}

	public DataBlocConfiguration getDataBlocConfiguration() {
		return dataBlocConfiguration;
	}

	/**
	 * Only swaps the reference and refreshes no widget. reloadData both sets and refreshes.
	 */
	public void setDataBlocConfiguration(DataBlocConfiguration dataBlocConfiguration) {
		this.dataBlocConfiguration = dataBlocConfiguration;
	}

	public void reloadHudDemo() {
		getDataTabPanel().getHelperFiltersDialog().reloadDemoHUD();
	}

	/**
	 * @return the data type of the owning tab
	 */
	public String getDataType() {
		// Used for message keys and for choosing which rows to build.
		return getDataTabPanel().getDataType();
	}

	/** Rebuild the menu of {@link #categoryDropDown} */
	private void rebuildCategoryMenu() {
		// Lists levels 1 to 19, with names and colours from the categorisation colours
		// configuration. A choice stores the level as the category. The popup is 19 x 25 = 475 px
		// tall and takes its width from the button's preferred size rather than its current size.
		final ColorsConfiguration config = SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig();
		categoryDropDown.getPopupMenu().removeAll();

		for (int level = 1; level < 20; level++) {
			final int category = level;
			JMenuItem item = new XMenuItem(config.getLevelName(level), new ColoredImageIcon(config.getLevelColor(level), 15, 15, 5));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					getDataBlocConfiguration().setCategoryAuto(category);
					getDataTabPanel().getHelperFiltersDialog().enableApply(item);
					reloadData(getDataBlocConfiguration());
				}
			});
			categoryDropDown.getPopupMenu().add(item);
		}
		categoryDropDown.getPopupMenu().setPreferredSize(new Dimension(categoryDropDown.getPreferredSize().width,
				categoryDropDown.getPopupMenu().getComponentCount() * 25));
	}
}
