/*
 * Edits one HUD helper data configuration, chosen by a data-type string, as a strip of tab toggles
 * above a card stack of per-tab panels, plus a column of option rows. The configuration is never
 * kept in a field here: each access goes back through the helper dialog's current helper. Every
 * edit therefore writes straight into that model, then calls enableApply and asks the dialog to
 * redraw its demo HUD. Tab structure changes (add, copy, delete, move) first adjust the selected
 * index, then change the model, then rebuild every toggle and card in reloadTabs. reloadTabs ends
 * in reloadSelectedTab, which refreshes button states and drop-down labels.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XRadioButtonMenuItem;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import org.jdesktop.swingx.HorizontalLayout;

/**
 * The data-type string passed to the constructor decides which controls exist. Any type other than
 * "categories" gets the tab actions menu, the toggle strip and the option check box. Only "hud"
 * gets the font-size and line-spacing rows, and only "categories" gets the category-size row. The
 * tabs-placement row is added for every type.
 */
public class DataConfigurationPanel extends XFilterPanel implements HudVariables, StatisticVariables {
	public static final long serialVersionUID = 472145678951245l;
	
	final int samplesNbHands[] = new int[] {-1, 10, 20,30,40,50,70,100,150,200,300,500,1000,2000,5000};
	final int samplesStacks[] = new int[] {1, 2,3,4,5,6,7,8};
	
	/**
	 * Fixed width for option titles, so the controls of all option rows start at the same x
	 * position.
	 */
	public static final Dimension OPTION_TITLE_SIZE = new Dimension(200,30);
	
	/**
	 * Holds the card stack in its centre and, for types that have tabs, the black toggle strip at
	 * its south edge.
	 */
	private final JPanel centerPanel = new JPanel(new BorderLayout(0,0));
	
	/**
	 * A single-column grid with one row per addOption call; the panel itself never adds it, so it
	 * is exposed through getOptionsPanel for a container to place.
	 */
	private final JPanel optionsPanel = new JPanel(new GridLayout(0,1,0,0));
	/**
	 * Its statistic profiles are copied into the demo HUD label's summary each time the "hud" tabs
	 * are rebuilt.
	 */
	private final StatisticSummary statisticsSummary = new StatisticSummary("hudlayout");
	
	/**
	 * Drop-down whose popup holds the add, copy, rename and delete items; each rebuild puts it
	 * back into the first slot of the toggle strip together with the left and right buttons.
	 */
	private final XHandDropDownButton tabActionsButton = SelnolinApplication.getGuiService().createHandDropDownButton(parametersIcon);
	private final XMenuItem addTabMenuItem = new XMenuItem(createIcon);
	private final XMenuItem copyTabMenuItem = new XMenuItem(copyIcon);
	private final XMenuItem renameTabMenuItem = new XMenuItem(editIcon);
	private final JHandButton leftButton = new JHandButton(leftIcon);
	private final JHandButton rightButton = new JHandButton(rightIcon);
	private final XMenuItem deleteMenuItem = new XMenuItem(deleteIcon);
	
	private final ButtonGroup togglesGroup =  new ButtonGroup();
	/**
	 * Keyed by each tab's getTabIndex value, the same key used for tabsPanels and as the card name
	 * in tabs.
	 */
	private final HashMap<Integer, JHandToggleButton> tabsToggles = new HashMap<Integer, JHandToggleButton>();
	private final JPanel tabsTogglesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2,0));
	
	private final CardLayout tabsCardLayout = new CardLayout();
	/**
	 * Card names are the tab index written as a string, so showing tab 2 means
	 * tabsCardLayout.show(tabs, "2").
	 */
	private final JPanel tabs = new JPanel(tabsCardLayout);
	private final HashMap<Integer,DataTabConfigurationPanel> tabsPanels = new HashMap<Integer, DataTabConfigurationPanel>();
	
	/**
	 * Mirrors the configuration's hideUnrelevantData flag; reloadData copies the flag into it and
	 * its listener writes the flag back.
	 */
	private final JHandCheckBox optionCheckBox = new JHandCheckBox();
	
	
	protected boolean doReload = false;
	
	private final XHandDropDownButton tabsPlacementDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton categorySizeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton tabsFontSizeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton lineSpacingDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	
	final HelperFiltersDialog helperFiltersDialog;
	final private String dataType;
	
	public DataConfigurationPanel(final HelperFiltersDialog helperFiltersDialog, final String dataType) {
		// The titled header text comes from a message key built from the type, e.g.
		// "frames.hud.tabs.notes" for the "notes" type.
		super(I18NManager.getMessage("frames.hud.tabs."+dataType), true);
		this.setLayout(new BorderLayout(0,0));
		this.helperFiltersDialog = helperFiltersDialog;
		this.dataType = dataType;		

		if (dataType != "categories") {

			addTabMenuItem.setText(I18NManager.getMessage("frames.hud.layout.stats.add_tab."+getDataType()));
			addTabMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					Object answer = JOptionPane.showInputDialog(
					    SelnolinWindow.getWindow(),
					    I18NManager.getMessage("frames.hud.layout.stats.tab_name."+getDataType()),
					    I18NManager.getMessage("frames.hud.layout.stats.tab."+getDataType()),
					    JOptionPane.QUESTION_MESSAGE
					    );
					
					// A cancelled dialog returns null and a blank answer trims to empty, so
					// neither one creates a tab.
					if (answer != null && !answer.toString().trim().isEmpty()) {
						addNewTab(answer.toString().trim());
					}
				}
			});
			tabActionsButton.getPopupMenu().add(addTabMenuItem);

			copyTabMenuItem.setText(I18NManager.getMessage("frames.hud.layout.stats.copy_tab."+getDataType()));
			copyTabMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					Object answer = JOptionPane.showInputDialog(
					    SelnolinWindow.getWindow(),
					    I18NManager.getMessage("frames.hud.layout.stats.tab_name."+getDataType()),
					    I18NManager.getMessage("frames.hud.layout.stats.tab."+getDataType()),
					    JOptionPane.QUESTION_MESSAGE
					    );
					
					if (answer != null && !answer.toString().trim().isEmpty()) {
						// The source tab is looked up by list position using the selected index,
						// so this relies on tab indices matching positions in the configuration's
						// tab list.
						copyTab(answer.toString().trim(), getDataConfiguration().getDataTabConfigurations().get(getSelectedTabIndex()));
					}
				}
			});
			tabActionsButton.getPopupMenu().add(copyTabMenuItem);

			renameTabMenuItem.setText(I18NManager.getMessage("frames.hud.layout.stats.rename_tab."+getDataType()));
			renameTabMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					Object answer = JOptionPane.showInputDialog(
					    SelnolinWindow.getWindow(),
					    I18NManager.getMessage("frames.hud.layout.stats.tab_name."+getDataType()),
					    I18NManager.getMessage("frames.hud.layout.stats.tab."+getDataType()),
					    JOptionPane.QUESTION_MESSAGE
					    );

					if (answer != null && !answer.toString().trim().isEmpty()) {
						(getDataConfiguration().getDataTabConfigurations().get(getSelectedTabIndex())).setName(answer.toString().trim());
						reloadSelectedTab();
					}
				}
			});
			tabActionsButton.getPopupMenu().add(renameTabMenuItem);
		
			deleteMenuItem.setText(I18NManager.getMessage("frames.hud.layout.tabs.delete."+getDataType()));
			deleteMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					
					// The confirmation is parented to the helper dialog, while the name prompts
					// above use the main window.
					int answer = JOptionPane.showConfirmDialog(getHelperFiltersDialog(),
							I18NManager.getMessage("frames.hud.layout.tabs.delete."+getDataType()+".confirm.message"),
							I18NManager.getMessage("general.buttons.delete"),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					
				    if (answer == JOptionPane.YES_OPTION) {
				    	// When the user confirms, the tab that is currently selected is the one
				    	// removed.
				    	deleteTab(getSelectedTabIndex());
				    }
				}
			});
			
			// Notes tabs are laid out vertically, so the same two move buttons are relabelled and
			// re-iconed as up and down.
			if (getDataType() == "notes") {
				leftButton.setToolTipText(I18NManager.getMessage("frames.hud.layout.actions.top"));
				leftButton.setIcon(topIcon);
				rightButton.setToolTipText(I18NManager.getMessage("frames.hud.layout.actions.bottom"));
				rightButton.setIcon(bottomIcon);
			} else {
				leftButton.setToolTipText(I18NManager.getMessage("frames.hud.layout.actions.left"));
				rightButton.setToolTipText(I18NManager.getMessage("frames.hud.layout.actions.right"));
			}
			leftButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					moveTabToLeft(getSelectedTabIndex());
				}
			});
			rightButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					moveTabToRight(getSelectedTabIndex());
				}
			});

			tabActionsButton.getPopupMenu().add(deleteMenuItem);
			
			
			tabsTogglesPanel.setBackground(Color.BLACK);
			centerPanel.add(tabsTogglesPanel, BorderLayout.SOUTH);
			
			// A 4-pixel orange line on top of the black toggle strip separates it from the tab
			// cards above.
			tabsTogglesPanel.setBorder(new MatteBorder(4,0,0,0,orangeColor));
		}
		
		
		
		optionsPanel.setOpaque(false);
		
		addOption(I18NManager.getMessage("frames.hud.tabs_positioning."+getDataType()), tabsPlacementDropDown);
		
		tabsPlacementDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The popup is rebuilt on every click, so the radio mark always reflects the
				// placement stored in the model at that moment.
				tabsPlacementDropDown.getPopupMenu().removeAll();
				
				for (final String tabPlacement : getDataConfiguration().getTabPlacements()) {
					XRadioButtonMenuItem item = new XRadioButtonMenuItem(I18NManager.getMessage("frames.hud.positions."+tabPlacement),
							getDataConfiguration().getTabPlacement().equals(tabPlacement));
					
					item.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							// Picking the placement that is already set does nothing, so Apply is
							// not enabled by a no-op choice.
							if (!getDataConfiguration().getTabPlacement().equals(tabPlacement)) {
								// The "NEVER" placement is flagged with a red button background;
								// any other choice restores the normal hand-button colour.
								// reloadSelectedTab applies the same rule when the panel is
								// reloaded.
								if (tabPlacement.equals("NEVER")) {
									tabsPlacementDropDown.putXClientProperty("Synthetica.background", redColor);
									tabsPlacementDropDown.putXClientProperty("Synthetica.background.alpha",1f);
								} else {
									tabsPlacementDropDown.putXClientProperty("Synthetica.background", handButtonsColor);
									tabsPlacementDropDown.putXClientProperty("Synthetica.background.alpha", 1f);
								}
								tabsPlacementDropDown.setText(item.getText());
								getDataConfiguration().setTabPlacement(tabPlacement);
								enableApply();
								getHelperFiltersDialog().reloadDemoHUD();
							}
						}
					});
					tabsPlacementDropDown.getPopupMenu().add(item);
				}
			}
		});

		if (dataType == "hud") {
			addOption(I18NManager.getMessage("frames.hud.tabs_font_size.hud"), tabsFontSizeDropDown);
			
			tabsFontSizeDropDown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					tabsFontSizeDropDown.getPopupMenu().removeAll();
					
					// Offers font sizes 5 to 22 inclusive, which makes 18 entries; the entry equal
					// to the stored size starts selected.
					for (int k=5;k<=22;k++) {
						final int size = k;
						XRadioButtonMenuItem item = new XRadioButtonMenuItem(""+size, size == getDataConfiguration().getTabFontSize());
						
						item.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								if (getDataConfiguration().getTabFontSize() != size) {
									tabsFontSizeDropDown.setText(item.getText());
									getDataConfiguration().setTabFontSize(size);
									enableApply();
									getHelperFiltersDialog().reloadDemoHUD();
								}
							}
						});
						tabsFontSizeDropDown.getPopupMenu().add(item);
					}
				}
			});
			addOption(I18NManager.getMessage("frames.hud.line_spacing.hud"), lineSpacingDropDown);
			lineSpacingDropDown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					lineSpacingDropDown.getPopupMenu().removeAll();
					
					// Offers line spacings 0 to 10 inclusive, which makes 11 entries.
					for (int k=0;k<=10;k++) {
						final int spacing = k;
						XRadioButtonMenuItem item = new XRadioButtonMenuItem(""+spacing, spacing == getDataConfiguration().getLineSpacing());
						
						item.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								if (getDataConfiguration().getLineSpacing() != spacing) {
									lineSpacingDropDown.setText(item.getText());
									getDataConfiguration().setLineSpacing(spacing);
									enableApply();
									getHelperFiltersDialog().reloadDemoHUD();
								}
							}
						});
						lineSpacingDropDown.getPopupMenu().add(item);
					}
				}
			});
		}
		
		if (getDataType() == "categories") {
			categorySizeDropDown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					categorySizeDropDown.getPopupMenu().removeAll();
		
					// Offers category sizes 0 to 4, whose labels come from the keys
					// "frames.hud.category.size.0" through "frames.hud.category.size.4";
					// reloadSelectedTab uses the same keys for the button text.
					for (int k=0;k<=4;k++) {
						XRadioButtonMenuItem item = new XRadioButtonMenuItem(I18NManager.getMessage("frames.hud.category.size."+k),
								k == getDataConfiguration().getCategorySize());
						final int currentSize = k;
						
						item.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								if (getDataConfiguration().getCategorySize() != currentSize) {
									categorySizeDropDown.setText(item.getText());
									getDataConfiguration().setCategorySize(currentSize);
									enableApply();
									getHelperFiltersDialog().reloadDemoHUD();
								}
							}
						});
						categorySizeDropDown.getPopupMenu().add(item);
					}
				}
			});
			addOption(I18NManager.getMessage("frames.hud.category.size"), categorySizeDropDown);
		}
		
		if (getDataType() != "categories") {
			optionCheckBox.setText(I18NManager.getMessage("frames.hud.option."+getDataType()));
			optionCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Writes the new check state straight into the model on every click, without
					// comparing it to the previous value.
					getDataConfiguration().setHideUnrelevantData(optionCheckBox.isSelected());
					enableApply();
					getHelperFiltersDialog().reloadDemoHUD();
				}
			});
			
			// An empty title makes addOption leave the label blank instead of appending " : ".
			addOption("", optionCheckBox);
		}
		
		centerPanel.add(tabs, BorderLayout.CENTER);
		
		// The menu icon path is built from the type, e.g. "hud" gives "/images/hud/hud-16x16.png".
		getMenuToggle().setIcon(XImageIcon.getIcon("/images/hud/"+getDataType()+"-16x16.png"));
		add(centerPanel, BorderLayout.CENTER);
		// Categories and notes panels get a red warning banner along the bottom edge, below the
		// tab area.
		if (getDataType() == "categories" || getDataType() == "notes") {
			JLabel warning = new JLabel(I18NManager.getMessage("ps_ft.warning"), GENERAL_WARNING_ICON,JLabel.CENTER);
			warning.setBorder(new LineBorder(redColor, 6));
			warning.setOpaque(true);
			warning.setBackground(redColor);
			warning.setForeground(Color.WHITE);
			add(warning, BorderLayout.SOUTH);
		}
	}
	
	private String getDataType() {
		return dataType;
	}
	
	/**
	 * Gives every drop-down the shared element size before it is wrapped like any other option
	 * component.
	 */
	private void addOption(String title, XHandDropDownButton dropDown) {
		dropDown.setPreferredSize(elementsDimension);
		addOption(title, dropDown.getComponent());
	}

	private void addOption(String title, Component component) {
		JPanel option = new JPanel(new BorderLayout(5, 0));
		option.setOpaque(false);
		option.setBorder(new EmptyBorder(0, 5, 0, 5));
		// A title such as "Size" is shown as "Size : ", right-aligned inside the fixed title
		// width.
		JLabel titleLabel = new JLabel(title.isEmpty() ? "" : title+" : ", JLabel.RIGHT);
		titleLabel.setPreferredSize(OPTION_TITLE_SIZE);
		option.add(titleLabel, BorderLayout.WEST);
		// The component is wrapped in a left-aligned panel, so it keeps its preferred size instead
		// of stretching across the row.
		option.add(GuiUtils.createLeftAlignedPanel(component), BorderLayout.CENTER);
		optionsPanel.add(option);
	}
	
	public JPanel getOptionsPanel() {
		return optionsPanel;
	}
	
	public HelperFiltersDialog getHelperFiltersDialog() {
		return helperFiltersDialog;
	}

	public DataConfiguration getDataConfiguration() {
		// No cached copy: if the dialog switches helper, the next call already returns that
		// helper's configuration for this type.
		return getHelperFiltersDialog().getHelper().getDataConfiguration(getDataType());
	}
	
	/**
	 * Selected tab index, used both as the position in the tab list and as the key in the toggle
	 * and panel maps.
	 */
	int indexTab = 0;
	/**
	 * Starts at -1 so the first rebuild always sees a helper change and resets the selection to 0.
	 */
	int lastHelperId = -1;

	/**
	 * Passing false only resyncs the check box; passing true also rebuilds every tab from the
	 * model.
	 */
	public void reloadData(boolean reloadTabs) {
		optionCheckBox.setSelected(getDataConfiguration().isHideUnrelevantData());
		
		if (reloadTabs) {
			reloadTabs(reloadTabs);
		}
	}
	
	public void reloadSelectedTab() {

		// Only the "hud" panel reports its selection back to the dialog.
		if (getDataType() == "hud") {
			getHelperFiltersDialog().setSelectedTabHudIndex(getSelectedTabIndex());
		}
		
		// The panel is looked up by the selected index, so a tab for that key must already exist
		// from the last rebuild.
		DataTabConfigurationPanel currentTabPanel = tabsPanels.get(getSelectedTabIndex());
		currentTabPanel.reloadData();
		
		getHelperFiltersDialog().reloadDemoHUD();
		
		// With 3 tabs, index 0 disables only the left button, index 2 disables only the right
		// button, and index 1 enables both.
		leftButton.setEnabled(getSelectedTabIndex() > 0);
		rightButton.setEnabled(getSelectedTabIndex() < getDataConfiguration().getDataTabConfigurations().size()-1);
		// Delete is disabled while only one tab remains, so the user can never remove the last tab
		// from this menu.
		deleteMenuItem.setEnabled(getHelperFiltersDialog().getHelper().getDataConfiguration(getDataType()).getDataTabConfigurations().size() > 1);
		tabsFontSizeDropDown.setText(""+getDataConfiguration().getTabFontSize());
		lineSpacingDropDown.setText(""+getDataConfiguration().getLineSpacing());
		
		if (getDataConfiguration().getTabPlacement().equals("NEVER")) {
			tabsPlacementDropDown.putXClientProperty("Synthetica.background", redColor);
			tabsPlacementDropDown.putXClientProperty("Synthetica.background.alpha",1f);
		} else {
			tabsPlacementDropDown.putXClientProperty("Synthetica.background", handButtonsColor);
			tabsPlacementDropDown.putXClientProperty("Synthetica.background.alpha", 1f);
		}
		tabsPlacementDropDown.setText(I18NManager.getMessage("frames.hud.positions."+getDataConfiguration().getTabPlacement()));
		categorySizeDropDown.setText(I18NManager.getMessage("frames.hud.category.size."+getDataConfiguration().getCategorySize()));
		
		// Hides the window's glass pane once the reload is finished.
		SelnolinWindow.getWindow().getGlassPane().setVisible(false);
	}
	
	/**
	 * Expects tabs to be added in ascending index order after the actions panel is already in the
	 * strip, because each toggle is inserted at its index plus one.
	 */
	private void addTab(final DataTabConfiguration dataTabConfiguration) {
		DataTabConfigurationPanel currentTabPanel = new DataTabConfigurationPanel(getHelperFiltersDialog(), this, dataTabConfiguration);
		tabs.add(currentTabPanel, ""+dataTabConfiguration.getTabIndex());
		tabsPanels.put(dataTabConfiguration.getTabIndex(), currentTabPanel);
		
		JHandToggleButton toggle = currentTabPanel.getToggle();
		toggle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				SelnolinUtils.error("dataTabConfiguration.getTabIndex()="+dataTabConfiguration.getTabIndex());
				setSelectedTabIndex(dataTabConfiguration.getTabIndex());
				// A toggle click selects its tab by index, flips the card, then refreshes the
				// per-tab state and the demo HUD.
				tabsCardLayout.show(tabs, ""+getSelectedTabIndex());
				reloadSelectedTab();
			}
		});
		
		JPanel togglePanel = new JPanel(new BorderLayout(0,0));
		togglePanel.setOpaque(true);
		togglePanel.setBackground(toggle.getNotSelectedColor());
		togglePanel.add(toggle, BorderLayout.CENTER);
		// position 0 of the toggles panel holds the tab actions panel
		tabsTogglesPanel.add(togglePanel, dataTabConfiguration.getTabIndex()+1);
		// Categories still build a card and a toggle for each tab, but the toggle is hidden.
		if (dataType == "categories") {
			togglePanel.setVisible(false);
		}
		
		tabsToggles.put(dataTabConfiguration.getTabIndex(), toggle);
		// Joining the group makes the toggles mutually exclusive, so selecting one clears the
		// others.
		togglesGroup.add(toggle);
	}
	
	public HashMap<Integer,DataTabConfigurationPanel> getTabsPanels() {
		return tabsPanels;
	}

	/**
	 * Lets the dialog enable its Apply action for changes coming from this panel.
	 */
	public void enableApply() {
		getHelperFiltersDialog().enableApply(this);
	}

	public StatisticSummary getStatisticsSummary() {
		return statisticsSummary;
	}

	public void addNewTab(String tabName) {
		// The new tab goes right after the selected one, e.g. with tab 2 selected it is inserted
		// at index 3 and becomes the selection.
		setSelectedTabIndex(getSelectedTabIndex()+1);
		
		DataTabConfiguration dataTabConfiguration = new DataTabConfiguration(getDataConfiguration(), tabName, getSelectedTabIndex());
		getDataConfiguration().addTab(getSelectedTabIndex(), dataTabConfiguration);

		reloadTabs(true);
		togglesGroup.clearSelection();
		// doClick fires the toggle's own listener, which selects the tab, shows its card and
		// reloads it.
		tabsToggles.get(getSelectedTabIndex()).doClick();
		tabsCardLayout.show(tabs, ""+getSelectedTabIndex());
		reloadSelectedTab();
		enableApply();
	}

	public void copyTab(String tabName, DataTabConfiguration tab) {
		setSelectedTabIndex(getSelectedTabIndex()+1);

		// Built from the existing tab's configuration instead of from the parent configuration,
		// unlike addNewTab.
		DataTabConfiguration dataTabConfiguration = new DataTabConfiguration(tab, tabName, getSelectedTabIndex());
		getDataConfiguration().addTab(getSelectedTabIndex(), dataTabConfiguration);

		reloadTabs(true);
		togglesGroup.clearSelection();
		tabsToggles.get(getSelectedTabIndex()).doClick();
		tabsCardLayout.show(tabs, ""+getSelectedTabIndex());
		reloadSelectedTab();
		enableApply();
	}

	/**
	 * The selection moves to the previous tab unless the first tab is deleted, in which case index
	 * 0 stays selected. The rebuild resets any index that falls outside the remaining tabs.
	 */
	public void deleteTab(int tabIndex) {
		if (tabIndex > 0) {
			setSelectedTabIndex(tabIndex-1);
		}

		getDataConfiguration().deleteTab(tabIndex);
		enableApply();
		reloadTabs(true);
	}


	/**
	 * The selection is decremented so it follows the moved tab; the left button is disabled at
	 * index 0, so a click from the UI never makes it negative.
	 */
	public void moveTabToLeft(int tabIndex) {
		setSelectedTabIndex(getSelectedTabIndex()-1);

		getDataConfiguration().moveTabToLeft(tabIndex);
		enableApply();
		reloadTabs(true);
	}

	/**
	 * The selection is incremented to follow the tab; the right button is disabled on the last
	 * tab, so a click from the UI cannot push it past the end.
	 */
	public void moveTabToRight(int tabIndex) {
		setSelectedTabIndex(getSelectedTabIndex()+1);

		getDataConfiguration().moveTabToRight(tabIndex);
		enableApply();
		reloadTabs(true);
	}
	
	public void reloadTabs(boolean rebuild) {
		if (rebuild) {
			// A configuration with no tabs gets a default "TAB 0" holding a single bloc, so there
			// is always a tab to select and show.
			if (getDataConfiguration().getDataTabConfigurations().size() == 0) {
				DataTabConfiguration dataTabConfiguration = new DataTabConfiguration(getDataConfiguration(), "TAB 0",0);
				DataBlocConfiguration dataBlocConfiguration = new DataBlocConfiguration(I18NManager.getMessage("frames.hud.bloc.name."+getDataType()),dataTabConfiguration,true);
				dataBlocConfiguration.setDescription(I18NManager.getMessage("frames.hud.new_bloc."+getDataType()));
				dataTabConfiguration.addTabElement(dataBlocConfiguration, 0);
				getDataConfiguration().addTab(0, dataTabConfiguration);
			}
			
			if (getDataType() == "hud") {
				PokerPlayer fakePlayer = new PokerPlayer();
				fakePlayer.setChips(1000);
				fakePlayer.setId(SelnolinApplication.getParametersService().getGlobalPlayerId());
				fakePlayer.setPseudo(SelnolinApplication.getPlayerService().getPlayer(SelnolinApplication.getParametersService().getGlobalPlayerId()).getPseudo());
				fakePlayer.setSessionType(SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1));
				
				getHelperFiltersDialog().getHudLabel().setDataConfiguration(getDataConfiguration());
				getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setDataConfiguration(getDataConfiguration());
				// The demo summary's profiles are replaced, not merged, with those of this panel's
				// own summary.
				getHelperFiltersDialog().getHudLabel().getStatisticsSummary().getStatisticProfiles().clear();
				getHelperFiltersDialog().getHudLabel().getStatisticsSummary().getStatisticProfiles().putAll(statisticsSummary.getStatisticProfiles());;
				

				getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setOverrideMethod(StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL);

				getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setGameVariant(
						PokerVariables.GameVariant.get(MainPanel.getMainPanel().getStatsGlobalTab().getSelectedModule().getSelectedSubModuleInt()));
				getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setMoney(SelnolinApplication.getParametersService().getGlobalMoney());
				getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setPlayerId(0);
				getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setSessionType(SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1));
				
				SelnolinApplication.getStatisticService().setPlayerStatisticsSummary(getHelperFiltersDialog().getHudLabel().getStatisticsSummary(), SelnolinApplication.getHandRepository().getCurrentSession(), true);

				getHelperFiltersDialog().getHudLabel().update(fakePlayer, SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1), 10.f, 20.f);
			}
			
			// Old toggles must leave the button group before they are discarded, or the group
			// would keep references to them.
			for (JHandToggleButton toggle : tabsToggles.values()) {
				togglesGroup.remove(toggle);
			}
			tabsToggles.clear();
			tabsTogglesPanel.removeAll();
			JPanel tabActionsPanel = new JPanel(new HorizontalLayout(0));
			tabActionsPanel.setBackground(Color.BLACK);
			tabActionsPanel.add(tabActionsButton.getComponent());
			tabActionsPanel.add(leftButton);
			tabActionsPanel.add(rightButton);
			// The actions panel is placed first, which puts the toggle of tab i at strip position
			// i + 1.
			tabsTogglesPanel.add(tabActionsPanel);

			tabsPanels.clear();
			tabs.removeAll();

			// Example: a new helper, or a tab list that shrank to 2 while index 4 was selected,
			// resets the selection to 0.
			if (lastHelperId != getDataConfiguration().getHelper().getId() || indexTab >= getDataConfiguration().getDataTabConfigurations().size()) {
				indexTab = 0;
			}
			lastHelperId = getDataConfiguration().getHelper().getId();
			for (DataTabConfiguration tabConfig : getDataConfiguration().getDataTabConfigurations()) {
				addTab(tabConfig);
			}
			
			togglesGroup.clearSelection();
			// setSelected only marks the toggle and does not fire its listener; the card is shown
			// on the next line instead.
			tabsToggles.get(getSelectedTabIndex()).setSelected(true); 
			
			tabsCardLayout.show(tabs, ""+getSelectedTabIndex());
		}
		// Runs even without a rebuild, so a false argument just refreshes the selected tab's
		// state.
		reloadSelectedTab();
		
		revalidate();
		repaint();
		getHelperFiltersDialog().reloadDemoHUD();
	}

	/**
	 * Repeats the full rebuild that reloadTabs(true) does, but keeps each tab panel's last sort id
	 * across the rebuild.
	 */
	public void endApply() {
		if (getDataConfiguration().getDataTabConfigurations().size() == 0) {
			DataTabConfiguration dataTabConfiguration = new DataTabConfiguration(getDataConfiguration(), "TAB 0",0);
			DataBlocConfiguration dataBlocConfiguration = new DataBlocConfiguration(I18NManager.getMessage("frames.hud.bloc.name."+getDataType()),dataTabConfiguration,true);
			dataBlocConfiguration.setDescription(I18NManager.getMessage("frames.hud.new_bloc."+getDataType()));
			dataTabConfiguration.addTabElement(dataBlocConfiguration, 0);
			getDataConfiguration().addTab(0, dataTabConfiguration);
		}
		
		if (getDataType() == "hud") {

			PokerPlayer fakePlayer = new PokerPlayer();
			fakePlayer.setChips(1000);
			fakePlayer.setId(SelnolinApplication.getParametersService().getGlobalPlayerId());
			fakePlayer.setPseudo(SelnolinApplication.getPlayerService().getPlayer(SelnolinApplication.getParametersService().getGlobalPlayerId()).getPseudo());
			fakePlayer.setSessionType(SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1));
			
			
			getHelperFiltersDialog().getHudLabel().setDataConfiguration(getDataConfiguration());
			getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setDataConfiguration(getDataConfiguration());
			getHelperFiltersDialog().getHudLabel().getStatisticsSummary().getStatisticProfiles().clear();
			getHelperFiltersDialog().getHudLabel().getStatisticsSummary().getStatisticProfiles().putAll(statisticsSummary.getStatisticProfiles());;
			
			getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setOverrideMethod(StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL);
			
			getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setGameVariant(PokerVariables.GameVariant.get(MainPanel.getMainPanel().getStatsGlobalTab().getSelectedModule().getSelectedSubModuleInt()));
			getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setMoney(SelnolinApplication.getParametersService().getGlobalMoney());
			getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setPlayerId(0);
			getHelperFiltersDialog().getHudLabel().getStatisticsSummary().setSessionType(SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1));
			
			SelnolinApplication.getStatisticService().setPlayerStatisticsSummary(getHelperFiltersDialog().getHudLabel().getStatisticsSummary(), SelnolinApplication.getHandRepository().getCurrentSession(), true);

			getHelperFiltersDialog().getHudLabel().update(fakePlayer, SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1), 10.f, 20.f);
		}
		
		for (JHandToggleButton toggle : tabsToggles.values()) {
			togglesGroup.remove(toggle);
		}
		tabsToggles.clear();
		tabsTogglesPanel.removeAll();
		JPanel tabActionsPanel = new JPanel(new HorizontalLayout(0));
		tabActionsPanel.setBackground(Color.BLACK);
		tabActionsPanel.add(tabActionsButton.getComponent());
		tabActionsPanel.add(leftButton);
		tabActionsPanel.add(rightButton);
		tabsTogglesPanel.add(tabActionsPanel);
		
		//Save the last sort id of each tab
		HashMap<Integer, Integer> sortIds = new HashMap<Integer, Integer> ();
		// Sort ids are read from the current panels by list position before the panels are
		// discarded, so a panel must exist for every position of the tab list.
		for (int index = 0; index < getDataConfiguration().getDataTabConfigurations().size(); index++) {
			DataTabConfigurationPanel currentTabPanel = tabsPanels.get(index);
			int lastSortId = currentTabPanel.getLastSortId();
			sortIds.put(index, lastSortId);
		}
		
		
		tabsPanels.clear();
		tabs.removeAll();

		if (lastHelperId != getDataConfiguration().getHelper().getId() || indexTab >= getDataConfiguration().getDataTabConfigurations().size()) {
			indexTab = 0;
		}
		lastHelperId = getDataConfiguration().getHelper().getId();
		int index = 0;
		for (DataTabConfiguration tabConfig : getDataConfiguration().getDataTabConfigurations()) {
			addTab(tabConfig);
			
			//Restore the last sort id of each tab
			DataTabConfigurationPanel currentTabPanel = tabsPanels.get(index);
			// Restores sort ids by position, so a tab keeps its id only if it is still at the same
			// position after the rebuild.
			int lastSortId = sortIds.get(index);
			currentTabPanel.setLastSortId(lastSortId);
			
			index++;
		}
		
		togglesGroup.clearSelection();
		tabsToggles.get(getSelectedTabIndex()).setSelected(true); 
		
		tabsCardLayout.show(tabs, ""+getSelectedTabIndex());
		
		reloadSelectedTab();
		
		revalidate();
		repaint();
		getHelperFiltersDialog().reloadDemoHUD();
	}
	
	public int getSelectedTabIndex() {
		return indexTab;
	}

	/**
	 * Only stores the index; the caller must show the card and call reloadSelectedTab or
	 * reloadTabs to update the display.
	 */
	public void setSelectedTabIndex(int indexTab) {
		this.indexTab = indexTab;
		SelnolinWindow.getWindow().getGlassPane().setVisible(false);
	}

	
	/**
	 * Empty override; this panel builds all of its content in its own constructor.
	 */
	@Override
	protected void init(String title, String description, boolean smallType) {
	}

	/**
	 * Returns true for every instance of this panel.
	 */
	protected boolean isHudEdition() {
		return true;
	}

	public HashMap<Integer, JHandToggleButton> getTabsToggles() {
		return tabsToggles;
	}
}
