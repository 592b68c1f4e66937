/*
 * Edits a Helper configuration inside a filter dialog. It covers the Helper's filter values, four
 * data configurations keyed hud, profile, notes and categories, and HUD-wide settings for
 * rollover, background color and absent players. The tab given by the module picks the layout.
 * With tab 6 the dialog is wide and adds hero and opponent live filters, the hud, categories and
 * notes configuration tabs, and a live preview label on the right; with any other tab a single
 * profile configuration tab replaces those. A vertical strip of toggle buttons in one ButtonGroup
 * switches the cards of a CardLayout. The base dialog drives the rest through overrides: create,
 * edit and duplicate show the first card, loadFilters pushes the current Helper into the panels,
 * and apply raises a flag that makes loadFilters end the panels' apply instead of reloading them.
 * Configurations can also be loaded from a file or stream in either of two XML formats and
 * exported as text.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XRadioButtonMenuItem;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.common.XToggleButton;
import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.gui.component.filter.XFilterHudSpecialtyPanel;
import com.selnolin.gui.component.filter.XFilterLimitsPanel;
import com.selnolin.gui.component.filter.XFilterMethodPanel;
import com.selnolin.gui.component.filter.XFilterNbHandsPanel;
import com.selnolin.gui.component.filter.XFilterNbPlayersPanel;
import com.selnolin.gui.component.filter.XFilterProfilePanel;
import com.selnolin.gui.component.filter.XFilterSpecialtyPanel;
import com.selnolin.gui.component.filter.XFilterStartDateHUDPanel;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.gui.utils.RoundedBorder;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.gui.hud.common.HudLabel;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.XMLHelper;
import com.selnolin.x3.server.utils.SelnolinUtils;
import com.selnolin.x3.server.utils.common.X3Color;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;

import org.apache.xpath.XPathAPI;
import org.jdesktop.swingx.VerticalLayout;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The dialog's current node is a Helper, read through getHelper; nearly every setting read or
 * written in this class goes through that Helper's filters or its data configurations.
 */
public class HelperFiltersDialog extends FilterDialog implements
		StatisticVariables, HudVariables, FilterVariables {

	public static final long serialVersionUID = 472145678451245L;

	protected boolean doReload = false;
	
	/* Profile of hud */
	private final XFilterProfilePanel profileFilter = new XFilterProfilePanel(
			I18NManager.getMessage("filter.navigation.profile_for_hud"), false);

	/* General filters */
	JPanel filtersPanel = new JPanel(new VerticalLayout(10));
	/**
	 * The hero and opponent method and start-date panels are laid out and registered only when the
	 * tab is 6; in other modes they are built but never shown.
	 */
	private final XFilterMethodPanel heroMethodFilter = new XFilterMethodPanel(
			"hud_method_hero", I18NManager
					.getMessage("filter.opponents.heroes"), true);
	private final XFilterMethodPanel opponentMethodFilter = new XFilterMethodPanel(
			"hud_method_opponents", I18NManager
					.getMessage("filter.opponents.opponents"), false);

	private final XFilterStartDateHUDPanel startDateHeroFilter = new XFilterStartDateHUDPanel(
			true);
	private final XFilterStartDateHUDPanel startDateOpponentFilter = new XFilterStartDateHUDPanel(
			false);
	/**
	 * Bound to the filter name hand_max_hands. The preview summary further down sets that same
	 * name to 1000 on its own node, so this choice does not change the preview.
	 */
	private final XFilterNbHandsPanel maxHandsFilter = new XFilterNbHandsPanel(
			"frames.hud.layout.nbHandsMax", "hand_max_hands");
	/**
	 * Copies its range into nbPlayersMin and nbPlayersMax each time its description is refreshed,
	 * and raises nbPlayersChanged on any value change. Within this class the flag is only ever
	 * set, never cleared.
	 */
	protected XFilterNbPlayersPanel nbPlayersFilter = new XFilterNbPlayersPanel(
			false) {

		@Override
		public void updateDescription() {
			super.updateDescription();
			nbPlayersMin = nbPlayersFilter.getMinValue();
			nbPlayersMax = nbPlayersFilter.getMaxValue();
		}

		@Override
		public void valueChanged() {
			super.valueChanged();
			nbPlayersChanged = true;
		}
	};

	/**
	 * When this filter is set to game specialty only, the two HUD specialty panels are disabled.
	 * Both value changes and property loads re-evaluate that, so a loaded configuration gets the
	 * right enabled state without any user input.
	 */
	protected XFilterHudSpecialtyPanel specialtiesFilter = new XFilterHudSpecialtyPanel(
			false) {

		@Override
		protected void valueChanged() {
			super.valueChanged();
			enableHudSpecialties();
		}

		@Override
		public void loadProperties(Properties props) {
			super.loadProperties(props);
			enableHudSpecialties();
		}
	};

	/**
	 * Enable hud specialties depending on the state of the specialty filter
	 */
	private void enableHudSpecialties() {
		// Example: if isGameSpecialtyOnly returns true, enabled is false and both panels are
		// disabled with their descriptions left as they were; once it returns false, both are
		// enabled again and their descriptions refreshed.
		boolean enabled = !specialtiesFilter.isGameSpecialtyOnly();
		for (XFilterSpecialtyPanel menu : new XFilterSpecialtyPanel[] { hudSpecialtiesFilter,
				hudCashSpecialtiesFilter }) {
			menu.setEnabled(enabled);
			if (enabled) {
				menu.updateDescription();
			}
		}
	}

	/**
	 * The instance initializer runs after the superclass constructor, so the PROPERTIE_PREDEFINED
	 * value and the title set here replace whatever the base panel set. The second constructor
	 * argument is 1 here and 2 for the cash variant below.
	 */
	protected XFilterSpecialtyPanel hudSpecialtiesFilter = new XFilterSpecialtyPanel(
			false, 1) {
		{
			// Init the filter
			PROPERTIE_PREDEFINED = "hud_specialties";
			setTitle(I18NManager.getMessage("frames.hud.filters.specialty.1"));
		}
	};
	protected XFilterSpecialtyPanel hudCashSpecialtiesFilter = new XFilterSpecialtyPanel(
			false, 2) {
		{
			// Init the filter
			PROPERTIE_PREDEFINED = "hud_specialties_cash";
			setTitle(I18NManager.getMessage("frames.hud.filters.specialty.2"));
		}
	};
	/**
	 * Default players range, used until nbPlayersFilter first refreshes its description. It is
	 * also readable and writable through the public getters and setters at the end of the class.
	 */
	protected int nbPlayersMin = 2;
	protected int nbPlayersMax = 10;
	protected boolean nbPlayersChanged = false;

	protected XFilterLimitsPanel limitsFilter = new XFilterLimitsPanel(false, 0);

	/**
	 * Holds the tab cards in the center and the toggle strip on the west; exposed through
	 * getGlobalCenterPanel.
	 */
	private final JPanel globalCenterPanel = new JPanel(new BorderLayout(0, 0));

	/* Tabs */
	private final CardLayout globalTabsCard = new CardLayout() {
		@Override
		public void show(Container parent, String name) {
			super.show(parent, name);
		}
	};
	/**
	 * Cards registered on this panel are named hud or profile (depending on the tab), notes,
	 * categories, filters and options. The toggles' listeners show cards by these exact names, so
	 * a renamed card must be renamed in both places.
	 */
	private final JPanel globalTabsPanel = new JPanel(globalTabsCard);

	// Main Hud configuration
	private final JPanel hudPlayerPanel = new JPanel(new BorderLayout(0, 0));

	/**
	 * Created in createFilters; updateDescriptions adds it to the preview holder, so it must not
	 * run before createFilters.
	 */
	private XScrollPane scroll;
	/**
	 * The four configuration panels are built in createFilters after the toggle listeners are
	 * registered. The listeners read these fields only when clicked, by which time they are set.
	 */
	private DataConfigurationPanel labelConfigurationPanel;
	private DataConfigurationPanel profileConfigurationPanel;
	private DataConfigurationPanel categoriesConfigurationPanel;
	private DataConfigurationPanel badgesConfigurationPanel;

	/* Global Toggles */
	private final XToggleButton filtersConfigurationToggle = new XToggleButton(
			"<html><center>"
					+ I18NManager.getMessage("frames.hud.tabs.filters")
					+ "</center></html>", XImageIcon
					.getIcon("/images/parameters/parameters-32x32.png"),
			XImageIcon.getIcon("/images/parameters/parameters-selected-32x32.png"),
			false) {

		// Every toggle below repeats these overrides: a fixed 100 by 70 size, and on each state
		// change its parent is painted with orangeColor when selected or with the not-selected
		// color otherwise.
		@Override
		protected Dimension getInitDimension() {
			return new Dimension(100, 70);
		}

		@Override
		public void stateChanged(ChangeEvent evt) {
			super.stateChanged(evt);
			// The parent is null for toggles left out of the toolbar in the current mode, for
			// example the profile toggle when the tab is 6, so the guard skips them.
			if (getParent() != null) {
				((JComponent) getParent()).setOpaque(true);
				// The parent is made opaque first, because a transparent component does not paint
				// its background color.
				getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
			}
		}

		@Override
		protected Color getSelectedColor() {
			return orangeColor;
		}
	};
	/**
	 * In the toolbar and the button group only with tab 6; selecting it shows the hud card.
	 */
	private final XToggleButton labelConfigurationToggle = new XToggleButton(
			"<html><center>"
					+ I18NManager.getMessage("frames.hud.tabs.hud")
					+ "</center></html>", XImageIcon
					.getIcon("/images/hud/label-32x32.png"), XImageIcon
					.getIcon("/images/hud/label-selected-32x32.png"), false) {
		@Override
		protected Dimension getInitDimension() {
			return new Dimension(100, 70);
		}

		@Override
		public void stateChanged(ChangeEvent evt) {
			super.stateChanged(evt);
			if (getParent() != null) {
				((JComponent) getParent()).setOpaque(true);
				getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
			}
		}

		@Override
		protected Color getSelectedColor() {
			return orangeColor;
		}
	};
	/**
	 * In the toolbar only when the tab is not 6, where it takes the place of the hud, categories
	 * and notes toggles.
	 */
	private final XToggleButton profileConfigurationToggle = new XToggleButton(
			"<html><center>"
					+ I18NManager.getMessage("frames.hud.tabs.profile")
					+ "</center></html>", XImageIcon
					.getIcon("/images/hud/profile-32x32.png"), XImageIcon
					.getIcon("/images/hud/profile-selected-32x32.png"), false) {
		@Override
		protected Dimension getInitDimension() {
			return new Dimension(100, 70);
		}

		@Override
		public void stateChanged(ChangeEvent evt) {
			super.stateChanged(evt);
			if (getParent() != null) {
				((JComponent) getParent()).setOpaque(true);
				getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
			}
		}

		@Override
		protected Color getSelectedColor() {
			return orangeColor;
		}
	};
	/**
	 * In the toolbar only with tab 6, although it is added to the button group in both modes.
	 */
	private final XToggleButton notesConfigurationToggle = new XToggleButton(
			"<html><center>"
					+ I18NManager.getMessage("frames.hud.tabs.notes")
					+ "</center></html>", XImageIcon
					.getIcon("/images/hud/notes-32x32.png"), XImageIcon
					.getIcon("/images/hud/notes-selected-32x32.png"), false) {
		@Override
		protected Dimension getInitDimension() {
			return new Dimension(100, 70);
		}

		@Override
		public void stateChanged(ChangeEvent evt) {
			super.stateChanged(evt);
			if (getParent() != null) {
				((JComponent) getParent()).setOpaque(true);
				getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
			}
		}

		@Override
		protected Color getSelectedColor() {
			return orangeColor;
		}
	};
	/**
	 * In the toolbar and the button group only with tab 6.
	 */
	private final XToggleButton categoriesConfigurationToggle = new XToggleButton(
			"<html><center>"
					+ I18NManager.getMessage("frames.hud.tabs.categories")
					+ "</center></html>", XImageIcon
					.getIcon("/images/parameters/categories-32x32.png"), XImageIcon
					.getIcon("/images/parameters/categories-selected-32x32.png"), false) {

		@Override
		protected Dimension getInitDimension() {
			return new Dimension(100, 70);
		}

		@Override
		public void stateChanged(ChangeEvent evt) {
			super.stateChanged(evt);
			if (getParent() != null) {
				((JComponent) getParent()).setOpaque(true);
				getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
			}
		}

		@Override
		protected Color getSelectedColor() {
			return orangeColor;
		}
	};
	/**
	 * Present in every mode; it opens the options card, whose content also differs by tab.
	 */
	private final XToggleButton settingsConfigurationToggle = new XToggleButton(
			"<html><center>"
					+ I18NManager.getMessage("frames.hud.tabs.options")
					+ "</center></html>", XImageIcon
					.getIcon("/images/hud/hud-parameters-32x32.png"), XImageIcon
					.getIcon("/images/hud/hud-parameters-selected-32x32.png"), false) {

		@Override
		protected Dimension getInitDimension() {
			return new Dimension(100, 70);
		}

		@Override
		public void stateChanged(ChangeEvent evt) {
			super.stateChanged(evt);
			if (getParent() != null) {
				((JComponent) getParent()).setOpaque(true);
				getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
			}
		}

		@Override
		protected Color getSelectedColor() {
			return orangeColor;
		}
	};

	/**
	 * Each rollover state string is both a stored choice and the suffix of the message key
	 * frames.hud.rollover.<state>, so renaming one changes the message looked up.
	 */
	private static final String ROLLOVER_INHERIT = "inherit";
	private static final String ROLLOVER_ALWAYS = "always";
	private static final String ROLLOVER_ONLY = "only";
	private static final String[] ROLLOVER_STATES = new String[] { ROLLOVER_INHERIT, ROLLOVER_ALWAYS,
			ROLLOVER_ONLY };
	/**
	 * Its menu is rebuilt from ROLLOVER_STATES every time the dropdown fires its action; see
	 * createSettingsPanel.
	 */
	private final XHandDropDownButton rolloverDropDown = SelnolinApplication
			.getGuiService().createHandDropDownButton();

	/**
	 * Same scheme as the rollover states, with message keys frames.hud.absents.<state>.
	 */
	private static final String ABSENTS_INHERIT = "inherit";
	private static final String ABSENTS_NO = "no";
	private static final String ABSENTS_YES = "yes";
	private static final String[] ABSENTS_STATES = new String[] { ABSENTS_INHERIT, ABSENTS_NO,
			ABSENTS_YES };
	private final XHandDropDownButton absentsDropDown = SelnolinApplication
			.getGuiService().createHandDropDownButton();

	/**
	 * The tab decides the whole layout, so setTab must come before the size choice and before
	 * createFilters.
	 */
	public HelperFiltersDialog(Window owner, Module module) {
		super(module, owner);
		setTab(module.getTab());

		if (getTab() == 6) {

			// Example: on a screen whose usable height is 700, the dialog becomes 1010 by 700; on
			// taller screens the height stays at 760. The width equals the 720-pixel configuration
			// area plus the 290-pixel preview set in createFilters.
			setSize(1010, Math.min(760, GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getMaximumWindowBounds().height));

		} else {
			setSize(680, 680);
		}

		// The starting size becomes the minimum, so the dialog can only be enlarged.
		setMinimumSize(getSize());

		// createFilters builds scroll, which updateDescriptions then adds; reversing these two
		// calls would pass null to add, which throws.
		createFilters();
		
		updateDescriptions();


	}

	/**
	 * Any title passed in is dropped; only the visible title is hidden.
	 */
	@Override
	public void setTitle(String title) {
		// Do nothing
		hideVisibleTitle();
	}

	/**
	 * Preview label. It reads statistics from this dialog's summary, treats its player as the
	 * hero, and ignores right clicks and double clicks. Field initializers run before the
	 * constructor body, so it already exists when createFilters uses it even though it is declared
	 * after the constructor.
	 */
	private final HudLabel hudLabel = new HudLabel(null) {

		@Override
		public StatisticSummary getStatisticsSummary() {
			return HelperFiltersDialog.this.getStatisticsSummary();
		}

		@Override
		public boolean isHero() {
			return true;
		}

		@Override
		public void setCurrentTabIndex(int currentTabIndex, boolean insideEvent) {
			// Modify filter
			setCurrentTabIndex(currentTabIndex);
			// For a change coming from a user event, the matching tab toggle of the hud
			// configuration panel is clicked so that panel follows the preview. The toggle is
			// chosen by getHudLabel().getCurrentTabIndex(), read after the one-argument setter
			// above. Passing insideEvent false, as reloadDemoHUD does, skips the click.
			if (insideEvent) {
				((JHandToggleButton) getHudConfigurationPanel().getTabsToggles().get(
						getHudLabel().getCurrentTabIndex())).doClick();
			}
			super.setCurrentTabIndex(currentTabIndex, insideEvent);
			// Repaint and revalidate so the preview shows the new tab; the glass pane is hidden
			// once the switch is done.
			getHudLabel().repaint();
			getHudLabel().revalidate();
			SelnolinWindow.getWindow().getGlassPane().setVisible(false);

		}

		@Override
		public void statRightClicked(DataBlocConfiguration dataBlocConfiguration,
				StatisticConfiguration statisticConfiguration, int numTab, int lineStatIndex,
				MouseEvent evt) {

		}

		@Override
		public void statDoubleClicked() {
		}

	};

	public HudLabel getHudLabel() {
		return hudLabel;
	}

	/**
	 * Shows the Helper's label background. It is clicked to choose a new color in
	 * createBackgroundOption and refreshed from the Helper in loadFilters.
	 */
	private final JLabel backgroundSwatch = new JLabel();

	/**
	 * Container around the preview label, created in createFilters; reloadDemoHUD replaces its
	 * border.
	 */
	private JPanel hudPanel = null;

	public JPanel getHudPlayerPanel() {
		return hudPlayerPanel;
	}

	/**
	 * Summary behind the preview. Its filter node is rebuilt on each call from the dialog's
	 * current filters, then hand_max_hands is set to 1000 after them, so that value replaces
	 * whatever maxHandsFilter wrote.
	 */
	StatisticSummary statisticsSummary = new StatisticSummary("") {
		@Override
		public FilterNode getFilterNode() {
			FilterNode node = new FilterNode();
			putFiltersOnNode(node);
			node.setFilter("hand_max_hands", 1000);
			return node;
		}
	};

	/**
	 * Arc size of the rounded hud
	 */
	private static final int arc = 10;

	public StatisticSummary getStatisticsSummary() {
		return statisticsSummary;
	}

	/**
	 * Create the filters and configuration tabs
	 */
	@Override
	protected void createFilters() {

		/*
		 * Part 1 - Profile filtering
		 */
		if (getTab() == 6) {

			// Avoid width limitation in layout
			profileFilter.getTitleLabel().setPreferredSize(null);

			// Only with tab 6 is the profile selector placed in the rename panel, next to a button
			// that sends the my_profiles command to the main panel.
			getRenamePanel().add(profileFilter);

			JHandButton profileOptionsButton = new JHandButton(I18NManager.getMessage("huds.config.profiles") + "...");
			profileOptionsButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					MainPanel.getMainPanel().actionPerformed(new ActionEvent(this, 0, "my_profiles"));

				}
			});

			getRenamePanel().add(profileOptionsButton);
			addFilterPanel(profileFilter);

		}

		/*
		 * Part 1 - Toggles
		 */
		JToolBar togglesPanel = new JToolBar() {
			// After the default painting, the whole toolbar is filled with a darker grey so the
			// strip matches globalTogglesPanel's background.
			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);

				Graphics2D g2d = (Graphics2D) g;
				g2d.setPaint(ColorVariables.darkGreyColor.darker());
				g2d.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		togglesPanel.setOrientation(JToolBar.VERTICAL);
		togglesPanel.setLayout(new VerticalLayout(0));

		togglesPanel.setFloatable(false);
		togglesPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		
		if (getTab() == 6) {
			togglesPanel.add(labelConfigurationToggle);
			togglesPanel.add(categoriesConfigurationToggle);
			togglesPanel.add(notesConfigurationToggle);

		} else {
			togglesPanel.add(profileConfigurationToggle);
		}

		
		togglesPanel.add(filtersConfigurationToggle);
		togglesPanel.add(settingsConfigurationToggle);
		
		// The group makes the toggles mutually exclusive. Notes, filters and settings join it in
		// both modes; the hud and categories toggles join only with tab 6, and the profile toggle
		// only otherwise.
		ButtonGroup group = new ButtonGroup();

		if (getTab() == 6) {
			group.add(labelConfigurationToggle);
			group.add(categoriesConfigurationToggle);
		} else {
			group.add(profileConfigurationToggle);
		}

		group.add(notesConfigurationToggle);
		group.add(filtersConfigurationToggle);
		group.add(settingsConfigurationToggle);

		/* Action listeners */
		filtersConfigurationToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				globalTabsCard.show(globalTabsPanel, "filters");
			}
		});
		labelConfigurationToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				globalTabsCard.show(globalTabsPanel, "hud");
				labelConfigurationPanel.reloadSelectedTab();
				getHudConfigurationPanel().reloadData(false);
			}
		});
		profileConfigurationToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				globalTabsCard.show(globalTabsPanel, "profile");
				profileConfigurationPanel.reloadSelectedTab();
				getProfileConfigurationPanel().reloadData(false);
			}
		});
		notesConfigurationToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				System.err.println("SHOWING BADGES");
				globalTabsCard.show(globalTabsPanel, "notes");
				badgesConfigurationPanel.reloadSelectedTab();
				getNotesConfigurationPanel().reloadData(false);
			}
		});
		categoriesConfigurationToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				globalTabsCard.show(globalTabsPanel, "categories");
				categoriesConfigurationPanel.reloadSelectedTab();
				getCategoriesConfigurationPanel().reloadData(false);
			}
		});
		settingsConfigurationToggle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				globalTabsCard.show(globalTabsPanel, "options");
			}
		});

		// Called once with null so that each toggle paints its parent for its starting state;
		// toggles without a parent are skipped by their null guard.
		filtersConfigurationToggle.stateChanged(null);
		labelConfigurationToggle.stateChanged(null);
		profileConfigurationToggle.stateChanged(null);
		notesConfigurationToggle.stateChanged(null);
		categoriesConfigurationToggle.stateChanged(null);
		settingsConfigurationToggle.stateChanged(null);

		// Each panel is bound to one data configuration name. The same names key the Helper's data
		// configurations in LoadFile, LoadInputStream and reloadDemoHUD.
		labelConfigurationPanel = new DataConfigurationPanel(
				HelperFiltersDialog.this, "hud");
		profileConfigurationPanel = new DataConfigurationPanel(
				HelperFiltersDialog.this, "profile");
		badgesConfigurationPanel = new DataConfigurationPanel(
				HelperFiltersDialog.this, "notes");
		categoriesConfigurationPanel = new DataConfigurationPanel(
				HelperFiltersDialog.this, "categories");

		/*
		 * Part 1 - Profile filters
		 */
		filtersPanel.setOpaque(true);
		String groupName;

		// Live filters for hero and opponents exist only in the tab 6 layout. Each group gets two
		// rows: method on top, start date below.
		if(getTab() == 6) {
	
			groupName = I18NManager.getMessage("frames.hud.filters.live.hero");
			JPanel livePanelHero = new JPanel(new GridLayout(2, 1, 0, 0));
			livePanelHero.setBorder(GuiUtils.createTitledBorder(groupName));
			livePanelHero.setOpaque(false);
	
			heroMethodFilter.setBorder(new EmptyBorder(0, 5, 0, 5));
			livePanelHero.add(GuiUtils.createLeftAlignedPanel(heroMethodFilter));
	
			startDateHeroFilter.setBorder(new EmptyBorder(0, 5, 0, 5));
			livePanelHero.add(GuiUtils.createLeftAlignedPanel(startDateHeroFilter));
	
			addFilterPanel(heroMethodFilter);
			addFilterPanel(startDateHeroFilter);
	
			filtersPanel.add(livePanelHero);
	
			groupName = I18NManager
					.getMessage("frames.hud.filters.live.opponents");
			JPanel livePanelOpponents = new JPanel(new GridLayout(2, 1, 0, 0));
			livePanelOpponents.setBorder(GuiUtils.createTitledBorder(groupName));
			livePanelOpponents.setOpaque(false);
	
			opponentMethodFilter.setBorder(new EmptyBorder(0, 5, 0, 5));
			livePanelOpponents
					.add(GuiUtils.createLeftAlignedPanel(opponentMethodFilter));
	
			startDateOpponentFilter.setBorder(new EmptyBorder(0, 5, 0, 5));
			livePanelOpponents.add(GuiUtils
					.createLeftAlignedPanel(startDateOpponentFilter));
	
			addFilterPanel(opponentMethodFilter);
			addFilterPanel(startDateOpponentFilter);
	
			filtersPanel.add(livePanelOpponents);

		}

		// The general group, with max hands and players range, is shown in every mode.
		groupName = I18NManager.getMessage("frames.hud.filters.general");
		JPanel generalPanel = new JPanel(new GridLayout(2, 1, 0, 0));
		generalPanel.setBorder(GuiUtils.createTitledBorder(groupName));
		generalPanel.setOpaque(false);

		generalPanel.add(maxHandsFilter);
		generalPanel.add(nbPlayersFilter);

		maxHandsFilter.setBorder(new EmptyBorder(0, 5, 0, 5));
		nbPlayersFilter.setBorder(new EmptyBorder(0, 5, 0, 5));

		addFilterPanel(maxHandsFilter);
		addFilterPanel(nbPlayersFilter);

		groupName = I18NManager.getMessage("frames.hud.filters.additional");
		// Four rows: limits, the two HUD specialty panels, and the specialty filter whose value
		// enables or disables those two.
		JPanel additionalPanel = new JPanel(new GridLayout(4, 1, 0, 0));
		additionalPanel.setBorder(GuiUtils.createTitledBorder(groupName));
		additionalPanel.setOpaque(false);

		limitsFilter.setBorder(new EmptyBorder(0, 5, 0, 5));
		additionalPanel.add(limitsFilter);
		hudSpecialtiesFilter.setBorder(new EmptyBorder(0, 5, 0, 5));
		additionalPanel.add(hudSpecialtiesFilter);
		hudCashSpecialtiesFilter.setBorder(new EmptyBorder(0, 5, 0, 5));
		additionalPanel.add(hudCashSpecialtiesFilter);
		// The specialty filter's title is cleared, leaving only its controls in the last row.
		specialtiesFilter.getTitleLabel().setText("");
		additionalPanel.add(specialtiesFilter);

		addFilterPanel(limitsFilter);
		addFilterPanel(hudSpecialtiesFilter);
		addFilterPanel(hudCashSpecialtiesFilter);
		addFilterPanel(specialtiesFilter);

		filtersPanel.add(generalPanel, BorderLayout.NORTH);
		filtersPanel.add(additionalPanel, BorderLayout.CENTER);

		/*
		 * Part 1 - Small display
		 */
		JPanel blackPanel = new JPanel();
		blackPanel.setBackground(Color.BLACK);
		blackPanel.add(getHudLabel());

		hudPanel = createHudPanel(getHudLabel());
		hudPanel.setOpaque(false);

        // Preview backdrop: a black fill, then the background image tiled along the top edge.
        scroll = new XScrollPane(GuiUtils.createCenteredPanel(hudPanel)) {

            private final Image backgroundImage = XImageIcon.getIcon(new String("/images/login/background.png")).getImage();

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                int desktopWidth = getWidth();
                int desktopHeight = getHeight();

                g.setColor(Color.BLACK);
                g.fillRect(0, 0, desktopWidth, desktopHeight);

                // Tile the background image horizontally
                int iw = backgroundImage.getWidth(this);
                int ih = backgroundImage.getHeight(this);
                // Image sizes are negative until the image is loaded, and a width of 0 would never
                // advance x, so nothing is drawn in either case. Example: with a 290-pixel wide
                // viewport and a 100-pixel image, copies are drawn at x = 0, 100 and 200.
                if (iw > 0 && ih > 0) {
                    for (int x = 0; x < getWidth(); x += iw) {
                            g.drawImage(backgroundImage, x, 0, iw, ih, this);
                    }
                }
            }
        };

		globalTabsPanel.setPreferredSize(new Dimension(560, 200));

		// The first card added is the one globalTabsCard.first shows: hud with tab 6, profile
		// otherwise, matching the toggle selected in create, edit and duplicate.
		if (getTab() == 6) {
			globalTabsPanel.add(labelConfigurationPanel, "hud");
		} else {
			globalTabsPanel.add(profileConfigurationPanel, "profile");
		}
		globalTabsPanel.add(badgesConfigurationPanel, "notes");
		globalTabsPanel.add(categoriesConfigurationPanel, "categories");
		globalTabsPanel.add(GuiUtils.createCenteredPanel(filtersPanel),
				"filters");
		// createSettingsPanel reads the configuration panels' options panels, so it has to run
		// after those panels are built above.
		globalTabsPanel.add(GuiUtils.createCenteredPanel(createSettingsPanel()), "options");
		
		globalTabsCard.first(globalTabsPanel);

		globalCenterPanel.add(globalTabsPanel, BorderLayout.CENTER);
		JPanel globalTogglesPanel = new JPanel(new BorderLayout(0, 0));
		globalTogglesPanel.setBackground(darkGreyColor.darker());
		globalTogglesPanel.setBorder(new MatteBorder(0, 0, 0, 4, Color.BLACK));
		globalTogglesPanel.add(togglesPanel, BorderLayout.NORTH);

		globalCenterPanel.add(globalTogglesPanel, BorderLayout.WEST);

		JPanel wholeCenterPanel = new JPanel(new BorderLayout(0, 0));
		wholeCenterPanel.setBackground(toolbarColor);
		// With tab 6 the configuration area is held at 720 pixels on the west and the preview
		// takes the remaining center; otherwise the configuration area fills the whole center.
		if (getTab() == 6) {
			globalCenterPanel.setPreferredSize(new Dimension(720, 150));
			wholeCenterPanel.add(globalCenterPanel, BorderLayout.WEST);

			getHudPlayerPanel().setPreferredSize(new Dimension(290, 200));
			getHudPlayerPanel().setOpaque(true);
			getHudPlayerPanel().add(scroll, BorderLayout.CENTER);
			wholeCenterPanel.add(getHudPlayerPanel(), BorderLayout.CENTER);
		} else {
			wholeCenterPanel.add(globalCenterPanel, BorderLayout.CENTER);
		}

		// Part 2 - Page
		getExpertPanel().setLayout(new BorderLayout(0, 0));
		// The base dialog's expert panel receives the rename panel on a black strip at the top and
		// the whole center below it.
		getExpertPanel().setBorder(new EmptyBorder(0, 0, 0, 0));
		getExpertPanel().add(GuiUtils.createCenteredOpaquePanel(getRenamePanel(), Color.BLACK), BorderLayout.NORTH);
		getExpertPanel().add(wholeCenterPanel, BorderLayout.CENTER);

		groupName = I18NManager.getMessage("frames.hud.tabs");
		// All four configuration panels are registered in both modes, including the one that has
		// no card in the current mode.
		addFilterPanel(labelConfigurationPanel);
		addFilterPanel(categoriesConfigurationPanel);
		addFilterPanel(badgesConfigurationPanel);
		addFilterPanel(profileConfigurationPanel);

	}
	
	/**
	 * Outside tab 6 only the profile options are shown and the method returns early, so the
	 * rollover, background and absents controls are never built or wired in that mode; loadFilters
	 * refreshes them only with tab 6 to match.
	 */
	private JPanel createSettingsPanel() {
		JPanel settingsPanel = new JPanel(new VerticalLayout(0));
		settingsPanel.setOpaque(false);

		if (getTab() != 6) {
			settingsPanel.add(createSettingsSection("profile", profileConfigurationPanel
					.getOptionsPanel()));
			return settingsPanel;
		}

		// Each configuration panel contributes its own options panel, titled by the same message
		// key as its toggle.
		settingsPanel.add(createSettingsSection("hud", labelConfigurationPanel.getOptionsPanel()));
		settingsPanel.add(createSettingsSection("categories",
				categoriesConfigurationPanel.getOptionsPanel()));
		settingsPanel.add(createSettingsSection("notes", badgesConfigurationPanel.getOptionsPanel()));

		JPanel option = new JPanel(new BorderLayout(5, 0));
		option.setOpaque(false);
		option.setBorder(new EmptyBorder(0, 5, 0, 5));
		JLabel rolloverLabel = new JLabel(I18NManager.getMessage("frames.hud.rollover") + " : ",
				SwingConstants.RIGHT);
		rolloverLabel.setPreferredSize(DataConfigurationPanel.OPTION_TITLE_SIZE);
		option.add(rolloverLabel, BorderLayout.WEST);
		rolloverDropDown.setPreferredSize(XFilterPanel.elementsDimension);
		option.add(GuiUtils.createLeftAlignedPanel(rolloverDropDown.getComponent()),
				BorderLayout.CENTER);

		JPanel section = new JPanel(new GridLayout(0, 1, 0, 0));
		section.setOpaque(false);
		section.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.settings.hud")));
		section.add(option);
		section.add(createBackgroundOption());
		section.add(createAbsentsOption());

		settingsPanel.add(section);

		// The menu is rebuilt every time the dropdown fires, so the radio selection reflects the
		// Helper's current rollover value even after a load or reset since it last opened.
		rolloverDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rolloverDropDown.getPopupMenu().removeAll();
				for (String state : ROLLOVER_STATES) {
					final XRadioButtonMenuItem item = new XRadioButtonMenuItem(I18NManager
							.getMessage("frames.hud.rollover." + state), state
							.equals(getRolloverState()));
					item.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							// Picking the state that is already active does nothing, so apply is
							// enabled only by a real change.
							if (!state.equals(getRolloverState())) {
								rolloverDropDown.setText(item.getText());
								setRolloverState(state);
								enableApply();
							}
						}
					});
					rolloverDropDown.getPopupMenu().add(item);
				}
			}
		});
		return settingsPanel;
	}

	private JPanel createBackgroundOption() {
		JPanel option = new JPanel(new BorderLayout(5, 0));
		option.setOpaque(false);
		option.setBorder(new EmptyBorder(0, 5, 0, 5));

		JLabel backgroundLabel = new JLabel(I18NManager.getMessage("frames.hud.background") + " : ",
				SwingConstants.RIGHT);
		backgroundLabel.setPreferredSize(DataConfigurationPanel.OPTION_TITLE_SIZE);
		option.add(backgroundLabel, BorderLayout.WEST);

		backgroundSwatch.setOpaque(true);
		backgroundSwatch.setBackground(Color.BLACK);
		backgroundSwatch.setPreferredSize(new Dimension(16, 16));
		backgroundSwatch.setBorder(colorLabelsBorder);
		backgroundSwatch.setToolTipText(I18NManager
				.getMessage("statistics.filters.choose_color"));
		backgroundSwatch.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		backgroundSwatch.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				// The chooser opens on the current swatch color. It returns null when cancelled,
				// and picking the same color is treated as no change.
				Color newColor = JColorChooser.showDialog(
						HelperFiltersDialog.this,
						I18NManager.getMessage("statistics.filters.choose_color"),
						backgroundSwatch.getBackground());
				if (newColor != null
						&& !newColor.equals(backgroundSwatch.getBackground())) {
					backgroundSwatch.setBackground(newColor);
					// The color is stored as text under hud_background in the Helper's filters.
					// repaint then redraws the dialog, including the preview panel, which fills
					// with getLabelBackground.
					getHelper().setFilter("hud_background", new X3Color(newColor).toString());
					enableApply();
					repaint();
				}
			}

		});

		option.add(GuiUtils.createLeftAlignedPanel(GuiUtils
				.createCenteredPanel(backgroundSwatch)), BorderLayout.CENTER);
		return option;
	}

	/**
	 * Falls back to black when no Helper is loaded, for example if the preview panel paints before
	 * a node is created or edited.
	 */
	private Color getLabelBackground() {
		return getHelper() == null ? Color.BLACK : getHelper()
				.getLabelBackground();
	}

	private JPanel createAbsentsOption() {
		JPanel option = new JPanel(new BorderLayout(5, 0));
		option.setOpaque(false);
		option.setBorder(new EmptyBorder(0, 5, 0, 5));
		JLabel absentsLabel = new JLabel(I18NManager.getMessage("frames.hud.absents") + " : ",
				SwingConstants.RIGHT);
		absentsLabel.setPreferredSize(DataConfigurationPanel.OPTION_TITLE_SIZE);
		option.add(absentsLabel, BorderLayout.WEST);
		absentsDropDown.setPreferredSize(XFilterPanel.elementsDimension);

		JPanel control = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		control.setOpaque(false);
		control.add(absentsDropDown.getComponent());
		control.add(GuiUtils.createInfoIcon(I18NManager
				.getMessage("frames.hud.layout.lnf.absents.tooltip")));
		option.add(GuiUtils.createLeftAlignedPanel(control), BorderLayout.CENTER);

		// Same rebuild-on-open scheme as the rollover dropdown, here for the hud_hide_absents
		// setting.
		absentsDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				absentsDropDown.getPopupMenu().removeAll();
				for (String state : ABSENTS_STATES) {
					final XRadioButtonMenuItem item = new XRadioButtonMenuItem(I18NManager
							.getMessage("frames.hud.absents." + state), state
							.equals(getAbsentsState()));
					item.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							if (!state.equals(getAbsentsState())) {
								absentsDropDown.setText(item.getText());
								setAbsentsState(state);
								enableApply();
							}
						}
					});
					absentsDropDown.getPopupMenu().add(item);
				}
			}
		});

		return option;
	}

	/**
	 * Empty stored text means inherit, text that parses as true means yes, and anything else means
	 * no. Example: "TRUE" gives yes, because parseBoolean ignores case, while "1" gives no. The
	 * stored string is expected to be non-null.
	 */
	private String getAbsentsState() {
		String absents = getHelper().getFilterString("hud_hide_absents");
		if (absents.isEmpty()) {
			return ABSENTS_INHERIT;
		}
		return Boolean.parseBoolean(absents) ? ABSENTS_YES : ABSENTS_NO;
	}

	/**
	 * Inherit removes the key entirely, which getAbsentsState then reads as empty; yes and no
	 * store a boolean.
	 */
	private void setAbsentsState(String state) {
		if (state.equals(ABSENTS_INHERIT)) {
			getHelper().removeFilter("hud_hide_absents");
		} else {
			getHelper().setFilter("hud_hide_absents", state.equals(ABSENTS_YES));
		}
	}

	/**
	 * Wraps an options panel in a titled border whose message key is frames.hud.tabs.<dataType>,
	 * the same key the toggles use for their labels.
	 */
	private static JPanel createSettingsSection(String dataType, JPanel options) {
		JPanel section = new JPanel(new BorderLayout(0, 0));
		section.setOpaque(false);
		section.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.tabs."
				+ dataType)));
		section.add(options, BorderLayout.CENTER);
		return section;
	}

	/**
	 * Empty stored text means inherit, text that parses as true means only, and any other value
	 * means always. Example: "true" gives only, while "false" or "no" both give always.
	 */
	private String getRolloverState() {
		String rollover = getHelper().getFilterString("hud_rollover");
		if (rollover.isEmpty()) {
			return ROLLOVER_INHERIT;
		}
		return Boolean.parseBoolean(rollover) ? ROLLOVER_ONLY : ROLLOVER_ALWAYS;
	}

	/**
	 * Inherit removes hud_rollover; only stores true and always stores false.
	 */
	private void setRolloverState(String state) {
		if (state.equals(ROLLOVER_INHERIT)) {
			getHelper().removeFilter("hud_rollover");
		} else {
			getHelper().setFilter("hud_rollover", state.equals(ROLLOVER_ONLY));
		}
	}

	/**
	 * The panel is transparent and paints its own fill, so the area outside the rounded corners
	 * stays see-through. The roundedHud parameter, default true, picks a rounded or square fill
	 * and the matching border.
	 */
	private JPanel createHudPanel(JPanel componentToCenter) {
		JPanel panel = new JPanel() {

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				int width = getWidth();
				int height = getHeight();
				Graphics2D graphics = (Graphics2D) g;
				graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				graphics.setColor(getLabelBackground());

				if (SelnolinApplication.getParametersService().getPropertyBoolean(
						"roundedHud", true)) {
					// Filling from 1,1 leaves a one-pixel margin at the top and left; arc is 10
					// for both corner width and corner height.
					graphics.fillRoundRect(1, 1, width - 1, height - 1, arc, arc);
				} else {
					graphics.fillRect(1, 1, width - 1, height - 1);
				}
			}
		};
		panel.setOpaque(false);
		panel.add(componentToCenter, BorderLayout.CENTER);
		if (SelnolinApplication.getParametersService().getPropertyBoolean("roundedHud", true)) {
			panel.setBorder(new RoundedBorder(arc));
		} else {
			panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		}
		return panel;
	}

	public JPanel getGlobalCenterPanel() {
		return globalCenterPanel;
	}

	public DataConfigurationPanel getHudConfigurationPanel() {
		return labelConfigurationPanel;
	}

	public DataConfigurationPanel getProfileConfigurationPanel() {
		return profileConfigurationPanel;
	}

	public DataConfigurationPanel getNotesConfigurationPanel() {
		return badgesConfigurationPanel;
	}

	public DataConfigurationPanel getCategoriesConfigurationPanel() {
		return categoriesConfigurationPanel;
	}

	/**
	 * Rebuilds the preview from the Helper's hud data configuration, but only with tab 6; in every
	 * mode the glass pane is hidden at the end.
	 */
	public void reloadDemoHUD() {
		if (getTab() == 6) {
			getHudLabel().setDataConfiguration(getHelper().getDataConfiguration("hud"));
			try {
				getHudLabel().createPlayerLabel();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			// Hero player
			PokerPlayer fakePlayer = new PokerPlayer();
			fakePlayer.setChips(1000.0f);
			fakePlayer.setId(SelnolinApplication.getParametersService().getGlobalPlayerId());
			fakePlayer.setPseudo(SelnolinApplication.getPlayerService().getPlayer(SelnolinApplication.getParametersService().getGlobalPlayerId()).getPseudo());
			fakePlayer.setSessionType(SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1));

			// Statistic summary
			getHudLabel().getStatisticsSummary().getStatisticProfiles().clear();
			getHudLabel().getStatisticsSummary().getStatisticProfiles().putAll(statisticsSummary.getStatisticProfiles());
			// The summary is set to the global method, the game variant of the selected statistics
			// module, the global money and player 0 before the statistic service fills it from the
			// current session.
			getHudLabel().getStatisticsSummary().setOverrideMethod(
					StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL);
			getHudLabel().getStatisticsSummary().setGameVariant(
					PokerVariables.GameVariant.get(
							MainPanel.getMainPanel().getStatsGlobalTab()
									.getSelectedModule().getSelectedSubModuleInt()));
			getHudLabel().getStatisticsSummary().setMoney(SelnolinApplication.getParametersService().getGlobalMoney());
			getHudLabel().getStatisticsSummary().setPlayerId(0);
			getHudLabel().getStatisticsSummary().setSessionType(SelnolinApplication.getParametersService().getPropertyInt(
					"globaltab.session_type", 1));
			SelnolinApplication.getStatisticService().setPlayerStatisticsSummary(
					getHudLabel().getStatisticsSummary(),
					SelnolinApplication.getHandRepository().getCurrentSession(), true);

			getHudLabel().update(fakePlayer, SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1), 10.0f, 20.0f);
			// insideEvent false restores the stored tab index without clicking a configuration tab
			// toggle.
			getHudLabel().setCurrentTabIndex(getSelectedTabHudIndex(), false);

			// The border is set again here because the roundedHud parameter can change after
			// createHudPanel first applied it.
			if (SelnolinApplication.getParametersService().getPropertyBoolean(
					"roundedHud", true)) {
				hudPanel.setBorder(new RoundedBorder(arc));
			} else {
				hudPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
			}

			repaint();
		}
		SelnolinWindow.getWindow().getGlassPane().setVisible(false);
	}

	/**
	 * Get the copy of helper
	 * 
	 * @return The copy
	 */
	@Override
	protected FilterNode getNodeCopy(FilterNode node) {
		// Copies are made as Helper, which is what getHelper's cast expects of the current node.
		return new Helper(node);
	}

	/**
	 * Gets the helper
	 * 
	 * @return The helper
	 */
	public Helper getHelper() {
		// Throws ClassCastException if the current node is not a Helper; it can be null before any
		// node is loaded, which getLabelBackground allows for.
		return (Helper) getCurrentNode();
	}

	/**
	 * Preview tab index restored by reloadDemoHUD; starts at 0 and changes only through
	 * setSelectedTabHudIndex.
	 */
	int indexTabHud = 0;

	/**
	 * Last HUD id
	 */
	int lastHUDId = -1;

	/**
	 * No search update is done for this dialog.
	 */
	@Override
	protected void updateSearch() {

	}

	@Override
	public HelperFiltersDialog create(FilterNode node) {
		// After the base setup, the first toggle for the mode is selected and the first card
		// shown, which is the card that toggle opens.
		super.create(node);

		if (getTab() == 6) {
			labelConfigurationToggle.setSelected(true);
		} else {
			profileConfigurationToggle.setSelected(true);
		}

		// First tab
		globalTabsCard.first(globalTabsPanel);
		return this;
	}

	@Override
	public HelperFiltersDialog edit(FilterNode node) {
		super.edit(node);

		// edit and duplicate choose by the node's own tab, whereas create uses the dialog's tab.
		if (node.getTab() == 6) {
			labelConfigurationToggle.setSelected(true);
		} else {
			profileConfigurationToggle.setSelected(true);
		}

		globalTabsCard.first(globalTabsPanel);

		// A freshly edited node has nothing to apply or cancel yet, so both buttons start
		// disabled.
		cancelModificationsButton.setEnabled(false);
		applyButton.setEnabled(false);
		return this;
	}

	@Override
	public HelperFiltersDialog duplicate(FilterNode node) {
		super.duplicate(node);

		if (node.getTab() == 6) {
			labelConfigurationToggle.setSelected(true);
		} else {
			profileConfigurationToggle.setSelected(true);
		}

		globalTabsCard.first(globalTabsPanel);
		return this;
	}

	@Override
	protected void insertFilterNode() {
		// Stores the current Helper through the HUD service as a new entry.
		SelnolinApplication.getHUDService().insertHelper(getHelper(), true);
	}

	@Override
	protected void updateFilterNode() {
		// Stores changes to the current Helper through the HUD service.
		SelnolinApplication.getHUDService().updateHelper(getHelper());
	}

	public int getSelectedTabHudIndex() {
		return indexTabHud;
	}

	public void setSelectedTabHudIndex(int indexTabHud) {
		this.indexTabHud = indexTabHud;
		// The glass pane is hidden after each change of the stored index.
		SelnolinWindow.getWindow().getGlassPane().setVisible(false);
	}

	/**
	 * True from the start of apply until the next loadFilters finishes, or until apply fails.
	 * loadFilters reads it to choose between reloading the panels and ending their apply.
	 */
	boolean applying = false;

	@Override
	public boolean apply() {
		// Set before super.apply, so any loadFilters run inside it takes the endApply branch.
		applying = true;
		try {
			boolean applied = super.apply();
			if (applied) {
				// After a successful apply nothing is pending, so both buttons are disabled.
				cancelModificationsButton.setEnabled(false);
				applyButton.setEnabled(false);
			}

			return applied;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			// On an exception the flag is cleared here, since loadFilters may not have run to
			// clear it; the failure is reported and false returned.
			applying = false;
			return false;
		}

	}

	/*
	 * In Hud case, reload a whole hud
	 */
	@Override
	public void reloadOriginalNode() {
		// The module is copied to both nodes before the original is reloaded from the HUD service
		// by the current node's id.
		getCurrentNode().setModule(getModule().getModuleInt());
		getOriginalNode().setModule(getModule().getModuleInt());

		setOriginalNode(SelnolinApplication.getHUDService()
				.getHelper(getCurrentNode().getId()), true, true, true);
		// Reload the main panel when the default profile was modified
		if (getTab() == 10
				&& SelnolinApplication.getParametersService().getPropertyInt("globaltab") == 4
				&& SelnolinApplication.getHUDService().getDefaultProfileId() == getCurrentNode().getId()) {
			// The main panel is reloaded only when the tab is 10, the globaltab parameter is 4 and
			// the edited helper is the default profile.
			MainPanel.getMainPanel().reloadData();
		}
	}

	@Override
	public void loadFilters(boolean reloadTitle, boolean reloadFilters) {
		super.loadFilters(reloadTitle, reloadFilters);

		// Loading is on only while the panels are refreshed, and applying is reset at the end of
		// both branches.
		setLoading(true);

		if (!applying) {
			// Reload tables
			getHudConfigurationPanel().reloadData(reloadFilters);
			getProfileConfigurationPanel().reloadData(reloadFilters);
			getNotesConfigurationPanel().reloadData(reloadFilters);
			getCategoriesConfigurationPanel().reloadData(reloadFilters);
			// The rollover, background and absents controls exist only in the tab 6 layout, so
			// they are refreshed only then.
			if (getTab() == 6) {
				rolloverDropDown.setText(I18NManager
						.getMessage("frames.hud.rollover." + getRolloverState()));
				backgroundSwatch.setBackground(getLabelBackground());
				absentsDropDown.setText(I18NManager
						.getMessage("frames.hud.absents." + getAbsentsState()));
			}
		} else {
			// During apply the panels keep their state and only finish the apply.
			getHudConfigurationPanel().endApply();
			getProfileConfigurationPanel().endApply();
			getNotesConfigurationPanel().endApply();
			getCategoriesConfigurationPanel().endApply();
		}

		setLoading(false);
		applying = false;
	}

	@Override
	public void reset() {
		// Loads the bundled hud-empty.txt content through the stream loader, then enables apply
		// and cancel so the reset can be applied or undone.
		LoadInputStream(I18NManager.getContentInputStream("hud-empty.txt"));
		cancelModificationsButton.setEnabled(true);
		applyButton.setEnabled(true);
	}

	public boolean LoadFile() {

		Reader reader = null;
		BufferedReader buffer = null;
		try {
			// Reads the file set by setFile as UTF-8. With no file set, the FileInputStream
			// constructor throws and the error is reported in the catch below.
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			buffer = new BufferedReader(reader);
			// Read the tags
			String line = "";
			String config = "";

			// Lines are joined without separators, so the parser gets the text with no line
			// breaks. Example: the lines <a> and <b/> become <a><b/>.
			while ((line = buffer.readLine()) != null) {
				config += line;
			}
			// Analyse the config
			Document helperDoc = XMLHelper.getDocumentFromString(config);

			// Configurations without a filters node use the first format
			if (XPathAPI.selectSingleNode(helperDoc.getDocumentElement(), "filters") == null) {
				// The display service converts the whole first-format document into a Helper; its
				// filters and its four data configurations are then copied onto the current
				// Helper.
				Helper helperV1 = SelnolinApplication.getHudDisplayService()
						.getHelperFromV1(helperDoc);

				for (Enumeration<?> keys = helperV1.getFilters().keys(); keys
						.hasMoreElements();) {
					String filterName = (String) keys.nextElement();
					String value = helperV1.getFilters().getProperty(filterName);
					getHelper().setFilter(filterName, value);
				}
				// Data configurations
				getHelper().setDataConfiguration("hud", helperV1
						.getDataConfiguration("hud"));
				getHelper().setDataConfiguration("profile",
						helperV1.getDataConfiguration("profile"));
				getHelper().setDataConfiguration("notes",
						helperV1.getDataConfiguration("notes"));
				getHelper().setDataConfiguration("categories",
						helperV1.getDataConfiguration("categories"));

			} else {
				// Unescaping runs before any value is read, so both the filter values and the data
				// configuration elements see the unescaped text.
				XMLHelper.unescapeNode(helperDoc);

				Element root = helperDoc.getDocumentElement();
				Node filtersNode = XPathAPI.selectSingleNode(root, "filters");
				// Each attribute of the filters element is one filter, named by the attribute.
				// Example: <filters hud_rollover="true"/> sets hud_rollover to true. No filter is
				// removed here, so names missing from the file keep their current values.
				NamedNodeMap filtersNodes = filtersNode.getAttributes();
				// get each filter name / value
				for (int k = 0; k < filtersNodes.getLength(); k++) {
					Node filterElement = filtersNodes.item(k);
					String filterName = filterElement.getNodeName();
					String value = filterElement.getNodeValue();
					getHelper().setFilter(filterName, value);
				}
				// Data configurations
				getHelper().setDataConfiguration("hud",
						new DataConfiguration(getHelper(), "hud",
								(Element) XPathAPI.selectSingleNode(root, "hud")));
				getHelper().setDataConfiguration("profile",
						new DataConfiguration(getHelper(), "profile",
								(Element) XPathAPI.selectSingleNode(root, "profile")));
				getHelper().setDataConfiguration("notes",
						new DataConfiguration(getHelper(), "notes",
								(Element) XPathAPI.selectSingleNode(root, "notes")));
				getHelper().setDataConfiguration("categories",
						new DataConfiguration(getHelper(), "categories",
								(Element) XPathAPI.selectSingleNode(root, "categories")));
			}

			// Load configuration
			loadFilters(false, true);
			// The loaded content is not yet applied, so apply and cancel are enabled and the
			// dialog is shown.
			cancelModificationsButton.setEnabled(true);
			applyButton.setEnabled(true);
			setVisible(true);
			setShowWhenCreating(true);

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// Each close sits in its own try, so a null reader or buffer, left when opening
			// failed, or a failing close is ignored.
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				buffer.close();
			} catch (Exception e) {
			}
		}

		// Returns false whether or not the load succeeded. Failures are reported only through
		// SelnolinUtils.error.
		return false;
	}

	public boolean LoadInputStream(InputStream stream) {

		Reader reader = null;
		BufferedReader buffer = null;
		try {
			// Same parsing and copying as LoadFile, but from the caller's stream; closing the
			// reader at the end also closes that stream. reset uses this path.
			reader = new InputStreamReader(stream, "UTF-8");
			buffer = new BufferedReader(reader);
			// Read the tags
			String line = "";
			String config = "";

			while ((line = buffer.readLine()) != null) {
				config += line;
			}
			// Analyse the config
			Document helperDoc = XMLHelper.getDocumentFromString(config);

			// Configurations without a filters node use the first format
			if (XPathAPI.selectSingleNode(helperDoc.getDocumentElement(), "filters") == null) {
				Helper helperV1 = SelnolinApplication.getHudDisplayService()
						.getHelperFromV1(helperDoc);

				for (Enumeration<?> keys = helperV1.getFilters().keys(); keys
						.hasMoreElements();) {
					String filterName = (String) keys.nextElement();
					String value = helperV1.getFilters().getProperty(filterName);
					getHelper().setFilter(filterName, value);
				}
				// Data configurations
				getHelper().setDataConfiguration("hud", helperV1
						.getDataConfiguration("hud"));
				getHelper().setDataConfiguration("profile",
						helperV1.getDataConfiguration("profile"));
				getHelper().setDataConfiguration("notes",
						helperV1.getDataConfiguration("notes"));
				getHelper().setDataConfiguration("categories",
						helperV1.getDataConfiguration("categories"));

			} else {
				XMLHelper.unescapeNode(helperDoc);

				Element root = helperDoc.getDocumentElement();
				Node filtersNode = XPathAPI.selectSingleNode(root, "filters");
				NamedNodeMap filtersNodes = filtersNode.getAttributes();
				// get each filter name / value
				for (int k = 0; k < filtersNodes.getLength(); k++) {
					Node filterElement = filtersNodes.item(k);
					String filterName = filterElement.getNodeName();
					String value = filterElement.getNodeValue();
					getHelper().setFilter(filterName, value);
				}
				// Data configurations
				getHelper().setDataConfiguration("hud",
						new DataConfiguration(getHelper(), "hud",
								(Element) XPathAPI.selectSingleNode(root, "hud")));
				getHelper().setDataConfiguration("profile",
						new DataConfiguration(getHelper(), "profile",
								(Element) XPathAPI.selectSingleNode(root, "profile")));
				getHelper().setDataConfiguration("notes",
						new DataConfiguration(getHelper(), "notes",
								(Element) XPathAPI.selectSingleNode(root, "notes")));
				getHelper().setDataConfiguration("categories",
						new DataConfiguration(getHelper(), "categories",
								(Element) XPathAPI.selectSingleNode(root, "categories")));
			}
			// Load configuration
			loadFilters(true, true);
			cancelModificationsButton.setEnabled(true);
			applyButton.setEnabled(true);
			setVisible(true);
			setShowWhenCreating(true);

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				buffer.close();
			} catch (Exception e) {
			}
		}

		// As in LoadFile, the result is false whether or not the load succeeded.
		return false;
	}

	/**
	 * Source for LoadFile; it has to be set through setFile before that call.
	 */
	private File file;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public void export() {
		// The export kind follows the mode: HUD with tab 6, profile otherwise. The chooser gets
		// the Helper's full configuration string before its save dialog opens.
		ExportChooser chooser = SelnolinWindow.getWindow().getExportChooser(
				this,
				getTab() == 6 ? ExportChooser.EXPORT_HUD
						: ExportChooser.EXPORT_PROFILE);

		StringBuffer strOutput = new StringBuffer();
		strOutput.append(getHelper().getFullConfigurationString());
		chooser.setText(strOutput);

		chooser.showSaveDialog(this);
	}

	public int getNbPlayersMin() {
		return nbPlayersMin;
	}

	public void setNbPlayersMin(int nbPlayersMin) {
		this.nbPlayersMin = nbPlayersMin;
	}

	public int getNbPlayersMax() {
		return nbPlayersMax;
	}

	public void setNbPlayersMax(int nbPlayersMax) {
		this.nbPlayersMax = nbPlayersMax;
	}

	/**
	 * Export is offered in every mode.
	 */
	@Override
	protected boolean isExportable() {
		return true;
	}

	boolean pubShown = false;

	public void updateDescriptions() {

		// With tab 6, createFilters has already added scroll here, and Swing removes a component
		// from its parent before adding it again, so it ends up in the holder once. Outside tab 6
		// the holder is not placed in the dialog, so this has no visible effect.
		getHudPlayerPanel().add(scroll, BorderLayout.CENTER);
	}

	public XFilterProfilePanel getProfileFilter() {
		return profileFilter;
	}
}
