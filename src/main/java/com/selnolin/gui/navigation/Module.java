/*
 * Builds one module screen as a Swing panel: a list of filter nodes on the west, a header with the
 * element count, summary and sub-module toggles on the north, and the selected sub-module shown
 * through a card layout in the centre. The constructor builds this layout only when doInit returns
 * true. Along the way it calls overridable hooks (categories, config dialog, summary, quick
 * filters, sub-modules) that subclasses use to supply nodes and content. Choosing a filter row,
 * toggle or menu item updates the shared GlobalNavigationNode and hands it to MainPanel. The
 * chosen sub-module, the chosen filter and the filter list's visibility persist through the
 * parameters service under keys built from the tab and module numbers. While the module is in a
 * displayed hierarchy, a daemon timer refreshes the row states every 500 ms.
 */
package com.selnolin.gui.navigation;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.AntialiasedLabel;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandOptionsButton;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.MenuScroller;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.filter.FilterDialog;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.dashboard.ModuleSummary;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Unqualified constants used below, such as toolbarColor, refreshIcon, generalColor or
 * orangeColor, are not declared here and there are no static imports, so they come in through the
 * FilterVariables interface.
 */
public class Module extends JPanel implements FilterVariables {

	/**
	 * Size of one filter row. The height is also the step scrollNavigation uses to find a row's
	 * offset, and the width sizes the count panel and the quick filters drop-down.
	 */
	public static final Dimension menuDimension = new Dimension(220, 28);

	public static final Color tabColor = toolbarColor.brighter().brighter();
	public static final Color tabLineColor = Color.BLACK;
	public static final Color otherPanelsLineColor = toolbarColor.brighter().brighter();
	/**
	 * Set to true at the end of a full construction and to false when reloadData starts. The
	 * setter also refreshes the action buttons.
	 */
	protected boolean doReload = false;
	/**
	 * Keyed by each sub-module's own number. The same number, as a string, names its card in
	 * contentPanel and keys its toggle in toggles.
	 */
	protected HashMap<Integer, SubModule> subModules = new HashMap<Integer, SubModule>();

	private final JHandButton refreshButton = new JHandButton(refreshIcon);
	protected final JPanel actionsPanel = new JPanel(new BorderLayout(0, 0));
	protected final JPanel topActionsPanel = new JPanel(new HorizontalLayout(0));
	protected final JHandButton editButton = new JHandButton(editIcon);
	protected final JHandButton duplicateButton = new JHandButton(copyIcon);
	protected final JHandButton deleteButton = new JHandButton(deleteIcon);

	/**
	 * Its text and icon follow the current filter node (see setFilterNode), and its popup is
	 * rebuilt from the filter rows on each action.
	 */
	protected final XHandDropDownButton quickFiltersAccessDropDown = SelnolinApplication.getGuiService()
			.createHandDropDownButton("Filtre courant");
	protected final XHandDropDownButton createMenuDropDown = SelnolinApplication.getGuiService()
			.createHandDropDownButton(getCreateText(), createIcon);
	protected final JHandButton loadConfigs = new JHandButton(importIcon);
	protected final JHandButton saveConfigs = new JHandButton(exportIcon);

	private final ButtonGroup togglesGroup = new ButtonGroup();
	/**
	 * One toggle per sub-module. All of them sit in togglesGroup, so selecting one deselects the
	 * others.
	 */
	protected HashMap<Integer, JHandToggleButton> toggles = new HashMap<Integer, JHandToggleButton>();
	protected JPanel togglesPanel = new JPanel(new HorizontalLayout(6));

	private final JPanel globalSignetsPanel = new JPanel(new BorderLayout(0, 0));
	private final JPanel topPanel = new JPanel(new BorderLayout(0, 0));
	protected final JPanel globalFiltersPanel = new JPanel(new BorderLayout(0, 2));

	private final JPanel navigationPanel = new JPanel(new BorderLayout(10, 0));
	private final JPanel navigationWestPanel = new JPanel(new VerticalLayout(5));

	private QuickFiltersPanel quickFiltersPanel;

	public void setQuickFiltersPanel(QuickFiltersPanel quickFiltersPanel) {
		this.quickFiltersPanel = quickFiltersPanel;
	}

	protected final JPanel filtersPanel = new JPanel(new VerticalLayout(0));
	/**
	 * Field initializers run in textual order, so filtersPanel on the line above already exists
	 * when it is wrapped here; if the two were swapped, null would be passed to createFiltersView.
	 */
	protected final XScrollPane scroll = new XScrollPane(createFiltersView(filtersPanel));

	/**
	 * Puts the row list in the NORTH slot of a BorderLayout, so the rows keep their preferred
	 * height and stack from the top instead of stretching to fill a tall viewport.
	 */
	private static JPanel createFiltersView(final JPanel filtersPanel) {
		final JPanel panel = new JPanel(new BorderLayout(0, 0)) {

			@Override
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				// stretch to the viewport width so the list never scrolls horizontally
				if (getParent() instanceof JViewport && getParent().getWidth() > 0) {

					size.width = getParent().getWidth();
				}
				return size;
			}

		};

		panel.setOpaque(false);

		panel.add(filtersPanel, BorderLayout.NORTH);

		return panel;
	}

	/**
	 * Returns a new list, so a caller can change it without touching the rows the module iterates
	 * over.
	 */
	public List<NavigationMenuPanel> getLabelsCopy() {
		return new ArrayList<NavigationMenuPanel>(labels);
	}

	/**
	 * The anonymous action has no getParent of its own, so the call resolves to the module's
	 * getParent, and each state change repaints the module's container in the hand-button colour.
	 */
	private final XHandDropDownButton actionsDropDown = SelnolinApplication.getGuiService()
			.createHandDropDownButton(I18NManager.getMessage("module.actions"), optionsIcon)
			.onStateChanged(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (getParent() != null) {
						getParent().setBackground(ColorVariables.handButtonsColor);
					}
				}
			});

	/**
	 * Every text set on this label gets two trailing spaces appended, which keeps a gap after the
	 * value label placed before it.
	 */
	protected final AntialiasedLabel nbElementsTitleLabel = new AntialiasedLabel("", JLabel.CENTER) {
		@Override
		public void setText(String t) {
			super.setText(t + "  ");
		}

	};
	/**
	 * createValueLabel runs as a field initializer, which happens after the JPanel constructor and
	 * before the constructor body below. It starts at "0" followed by the reference currency's
	 * symbol message.
	 */
	protected final JLabel nbElementsValueLabel = createValueLabel();

	/**
	 * South strip of the centre area. addOtherPanels fills it with the selected sub-module's extra
	 * panel, or hides it when there is none.
	 */
	protected final JPanel otherPanels = new JPanel(new BorderLayout(0, 0));

	/**
	 * Created only in the doInit branch of the constructor, so addSubModule and addOtherPanels
	 * need a module built with doInit true.
	 */
	protected CardLayout cardLayout;
	protected JPanel contentPanel;

	/** HARD CODED NODES **/
	protected HashMap<Integer, FilterNode> hardCodedNodes = new HashMap<Integer, FilterNode>();
	/**
	 * nodeAll and the nodes below are the built-in entries; initHardCodedNodes registers them by
	 * id in hardCodedNodes, which initGlobalNavigationNode checks before the nodes stored in the
	 * database.
	 */
	private FilterNode nodeAll;
	protected FilterNode nodeBookmarks;
	protected FilterNode nodeRecentViews;
	protected FilterNode nodeCurrentSession;

	/**
	 * The base class never fills this map; initCategories is the hook left to subclasses.
	 */
	protected HashMap<Integer, FilterNode> nodesCategories = new HashMap<Integer, FilterNode>();
	protected FilterNode nodeCategoryNo;
	protected FilterNode nodeCategory0;
	protected FilterNode nodeCategory1;
	protected FilterNode nodeCategory2;
	protected FilterNode nodeCategory3;
	protected FilterNode nodeCategory4;
	protected FilterNode nodeCategory5;
	protected FilterNode nodeCategory6;
	protected FilterNode nodeCategory7;
	protected FilterNode nodeCategory8;
	protected FilterNode nodeCategory9;

	protected FilterNode nodeSearch;
	protected ModuleSummary moduleSummary;
	protected ModuleSummary liveSummary;
	protected ArrayList<XFilterPanel> quickFilterPanels = new ArrayList<XFilterPanel>();

	/**
	 * The hooks called here run inside the superclass constructor, so an override executes before
	 * the subclass's own field initializers. Any state an override needs must be assigned inside
	 * the hook itself. tab and moduleInt are set first because the persisted keys read by later
	 * steps are built from them.
	 */
	public Module(int tab, int module) {
		super(new BorderLayout(0, 0));
		this.tab = tab;
		this.moduleInt = module;

		setOpaque(true);
		setBackground(Color.BLACK);
		setBorder(new MatteBorder(4, 0, 0, 0, tabLineColor));

		// With doInit false, the module stays a black panel with a 4-pixel top line. The status
		// timer then never starts, because statusTimerEnabled keeps its false default.
		if (doInit()) {
			this.initCategories();
			this.initConfigDialog();

			// The card panel must exist before initSubModules, since addSubModule adds each
			// sub-module to it as a card.
			this.cardLayout = new CardLayout();
			this.contentPanel = new JPanel(cardLayout);
			this.contentPanel.setOpaque(false);
			this.contentPanel.setBackground(tabColor);

			this.getTogglesPanel().setOpaque(true);
			this.getTogglesPanel().setBackground(GlobalTab.tabColor);
			this.getTogglesPanel().setBorder(new EmptyBorder(2, 6, 2, 0));

			// Runs after initCategories and initConfigDialog so that the nodes those hooks assign
			// are registered; with no All node set it registers nothing.
			initHardCodedNodes();

			navigationPanel.setBackground(Color.BLACK);
			navigationPanel.setBorder(new MatteBorder(2, 0, 6, 6, Color.BLACK));
			navigationPanel.setPreferredSize(new Dimension(200, 65));

			/*** ACTIONS PANEL ***/
			this.getActionsPanel().setOpaque(false);
			this.getTopActionsPanel().setOpaque(false);
			createActionsPanel();
			/*** FIN ACTIONS PANEL ***/

			this.refreshButton.setToolTipText(I18NManager.getMessage("general.buttons.refresh"));
			this.refreshButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// Re-submits the current navigation node unchanged to MainPanel, with the
					// flags false and true.
					MainPanel.getMainPanel().setCurrentGlobalNavigationNode(getGlobalNavigationNode(), false, true);
				}

			});
			this.refreshButton.setPreferredSize(new Dimension(40, 28));

			final JPanel nbElementsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
			nbElementsPanel.setPreferredSize(new Dimension(menuDimension.width, 22));
			nbElementsPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
			nbElementsPanel.setOpaque(false);
			nbElementsTitleLabel.setFont(ModuleSummary.titlesFont);
			nbElementsTitleLabel.setForeground(ModuleSummary.titlesColor);

			// FlowLayout ignores the BorderLayout constraints passed here and places components in
			// add order: the value first, then the title.
			nbElementsPanel.add(nbElementsValueLabel, BorderLayout.CENTER);
			nbElementsPanel.add(nbElementsTitleLabel, BorderLayout.EAST);

			// summary
			loadSummary();
			// Order matters here. initGlobalNavigationNode runs before initSubModules, so no
			// sub-module is registered yet and its sort-copy step throws and is skipped.
			// addSubModule then copies sort, grouping and options for the persisted sub-module
			// instead.
			initQuickFiltersPanel();
			quickFiltersPanel = new QuickFiltersPanel(this);
			initGlobalNavigationNode();

			initSubModules();

			// The toggle bar appears only when at least two sub-modules were added.
			this.getTogglesPanel().setVisible(getSubModules().size() > 1);

			navigationWestPanel.setOpaque(false);
			navigationWestPanel.add(GuiUtils.createLeftAlignedPanel(nbElementsPanel));

			if (hasActionsPanel()) {
				navigationWestPanel.add(this.getActionsPanel());
			}

			// The west block is 300 pixels wide (220 + 80) when centerSummary returns true,
			// otherwise 210, and 68 pixels high in both cases.
			navigationPanel.add(
					GuiUtils.createLeftAlignedPanel(navigationWestPanel, new Dimension(
							centerSummary() ? menuDimension.width + 80 : 210, 68)), BorderLayout.WEST);

			if (moduleSummary != null) {
				navigationPanel.add(moduleSummary, BorderLayout.CENTER);
			}
			navigationPanel.add(GuiUtils.createCenteredPanel(this.getTogglesPanel()), BorderLayout.EAST);

			otherPanels.setOpaque(true);
			otherPanels.setBackground(toolbarColor);

			if (isShowOptions()) {
				final JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
				optionsPanel.add(optionsDropDown);
				loadOptionsDropDown();
			}

			JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
			add(navigationPanel, BorderLayout.NORTH);

			centerPanel.add(quickFiltersPanel, BorderLayout.NORTH);
			centerPanel.add(contentPanel, BorderLayout.CENTER);
			centerPanel.add(otherPanels, BorderLayout.SOUTH);

			globalFiltersPanel.setBorder(new MatteBorder(1, 0, 0, 4, toolbarColor));
			globalFiltersPanel.setBackground(notSelectedLineColorOdd.darker());

			filtersPanel.setOpaque(false);
			filtersPanel.setMinimumSize(menuDimension);
			globalFiltersPanel.setPreferredSize(menuDimension);
			scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			// Right-to-left orientation puts the vertical scroll bar on the left edge of the
			// filter list.
			scroll.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			AntialiasedLabel filtersLabel = new AntialiasedLabel(getFilterDropDownLabelText(), JLabel.CENTER);
			filtersLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
			globalSignetsPanel.add(globalFiltersPanel, BorderLayout.CENTER);
			// Key example: tab 2, module 3 gives "show_filters_2_3", which defaults to true. The
			// filter list and the actions panel are shown alternately, never both, and the close
			// button and the "show filters" menu item flip the same key.
			if (SelnolinApplication.getParametersService().getPropertyBoolean("show_filters_" + getTab() + "_" + getModuleInt(), true) == true) {
				globalFiltersPanel.setVisible(true);
				getActionsPanel().setVisible(false);
			} else {
				globalFiltersPanel.setVisible(false);
				getActionsPanel().setVisible(true);
			}

			JPanel signetsTopPanel = new JPanel(new BorderLayout(0, 0));
			signetsTopPanel.setOpaque(true);
			signetsTopPanel.setBackground(Color.BLACK);
			signetsTopPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			signetsTopPanel.add(filtersLabel, BorderLayout.CENTER);
			JHandButton closeSignetsButton = new JHandButton(closeIcon);

			closeSignetsButton.setToolTipText(getHideFiltersText());
			// Persists the hidden state, so the choice survives a restart. The layout pass is
			// posted to the event queue to run after the visibility changes are processed.
			closeSignetsButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SelnolinApplication.getParametersService().updateProperty("show_filters_" + getTab() + "_" + getModuleInt(), false);
					globalFiltersPanel.setVisible(false);
					if (hasActionsPanel())
						getActionsPanel().setVisible(true);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							doLayout();
							repaint();
						}
					});
				}
			});
			signetsTopPanel.add(closeSignetsButton, BorderLayout.EAST);

			topPanel.add(signetsTopPanel, BorderLayout.CENTER);
			// The top actions panel, holding the create drop-down and optional search button, sits
			// in a 180x40 centred strip under the filter header only when the module has a create
			// menu.
			if (hasCreateMenu()) {
				topPanel.add(
						GuiUtils.createCenteredPanel(this.getTopActionsPanel(),
								handButtonsColor, new Dimension(180, 40)), BorderLayout.SOUTH);

			}
			globalFiltersPanel.add(topPanel, BorderLayout.NORTH);
			globalFiltersPanel.add(scroll, BorderLayout.CENTER);

			if (hasActionsPanel()) {
			}
			actionsDropDown.repaint();

			add(globalSignetsPanel, BorderLayout.WEST);

			add(centerPanel, BorderLayout.CENTER);

			// setDoReload also runs checkActionButtons, so the action buttons match the filter
			// node chosen during construction.
			this.setDoReload(true);

			// The status timer runs while the module is part of a displayed hierarchy.
			statusTimerEnabled = true;
		}
		doLayout();

	}

	/**
	 * java.util.Timer runs its tasks on its own thread, not on the event dispatch thread, hence
	 * the invokeLater in each tick.
	 */
	private Timer statusTimer;
	private boolean statusTimerEnabled = false;

	/**
	 * First run after 500 ms, then every 500 ms. The thread is a daemon, so it does not keep the
	 * JVM alive.
	 */
	private void startStatusTimer() {
		statusTimer = new Timer("Module status", true);
		statusTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Skips the tick while the filter list is not on screen, for example when the
				// filters panel is hidden or another card is displayed.
				if (scroll.isShowing() == false) {
					return;
				}
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						updateStatus();

					}
				});

			}
		}, 500, 500);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (statusTimerEnabled && statusTimer == null) {
			startStatusTimer();
		}
	}

	@Override
	public void removeNotify() {
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
		super.removeNotify();
	}

	protected boolean centerSummary() {
		return true;
	}

	public JPanel getNavigationWestPanel() {
		return navigationWestPanel;
	}

	protected String getShowFiltersText() {
		return I18NManager.getMessage("general.buttons.show_filters");
	}

	protected String getHideFiltersText() {
		return I18NManager.getMessage("general.buttons.hide_filters");
	}

	public JHandButton getRefreshButton() {
		return refreshButton;
	}

	public JLabel getNbElementsTitleLabel() {
		return nbElementsTitleLabel;
	}

	public JLabel getNbElementsValueLabel() {
		return nbElementsValueLabel;
	}

	/**
	 * Hook: returning false skips the whole layout in the constructor.
	 */
	protected boolean doInit() {
		return true;
	}

	/**
	 * Key "globaltab.<tab>.<module>.submodule", defaulting to sub-module 1 when never saved.
	 */
	public int getSelectedSubModuleInt() {
		return SelnolinApplication.getParametersService().getPropertyInt(
				"globaltab." + getTab() + "." + getModuleInt() + ".submodule", 1);
	}

	public void setSelectedSubModuleInt(int subModuleInt) {
		SelnolinApplication.getParametersService().updateProperty(
				"globaltab." + getTab() + "." + getModuleInt() + ".submodule", subModuleInt);
	}

	/**
	 * Defaults to 0. initGlobalNavigationNode matches this id first against hardCodedNodes, then
	 * against the database nodes.
	 */
	public int getSelectedFilterInt() {
		return SelnolinApplication.getParametersService().getPropertyInt(
				"globaltab." + tab + "." + getModuleInt() + ".filter", 0);
	}

	public int getSelectedMoneyInt() {
		return SelnolinApplication.getParametersService().getPropertyInt(
				"globaltab." + tab + "." + getModuleInt() + ".money", 1);
	}

	public int getSelectedPlayerInt() {
		return SelnolinApplication.getParametersService().getPropertyInt(
				"globaltab." + tab + "." + getModuleInt() + ".player", 0);
	}

	protected boolean isShowOptions() {
		return false;
	}

	public String getFilterDropDownLabelText() {
		return I18NManager.getMessage("i18n_node.filter");
	}

	/**
	 * Once an All node exists, nodeSearch, nodeBookmarks and nodeCurrentSession must be set too. A
	 * null one throws here; the error is logged and the map stays partly filled. nodeRecentViews
	 * is optional. Nodes sharing an id overwrite each other.
	 */
	protected void initHardCodedNodes() {
		final FilterNode nodeAll = getNodeAll();
		if (nodeAll != null) {
			try {
				hardCodedNodes.put(nodeSearch.getId(), nodeSearch);
				hardCodedNodes.put(nodeAll.getId(), nodeAll);
				hardCodedNodes.put(nodeBookmarks.getId(), nodeBookmarks);
				if (nodeRecentViews != null)
					hardCodedNodes.put(nodeRecentViews.getId(), nodeRecentViews);
				hardCodedNodes.put(nodeCurrentSession.getId(), nodeCurrentSession);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	protected void initCategories() {
	}

	protected void initConfigDialog() {
	}

	protected void initSubModules() {

	}

	/**
	 * Example: sub-module 2 gets toggle key 2, card name "2" and map key 2. If it is the persisted
	 * sub-module, its sort, grouping and options are copied into the global navigation node,
	 * because initGlobalNavigationNode could not do that earlier.
	 */
	protected void addSubModule(SubModule<? extends TableContent> subModule, Icon icon) {
		addSubModuleToggle(subModule.getSubModuleInt(), icon);
		contentPanel.add(subModule, "" + subModule.getSubModuleInt());
		subModules.put(subModule.getSubModuleInt(), subModule);
		subModule.initOtherPanels();
		if (subModule.getSubModuleInt() == getSelectedSubModuleInt()) {
			getGlobalNavigationNode().setSortName(subModule.getSelectedSortName());
			getGlobalNavigationNode().setSortDirection(subModule.getSelectedSortDirection());
			getGlobalNavigationNode().setGroupBy(subModule.getSelectedGroupBy());
			getGlobalNavigationNode().setOptions(subModule.getSelectedOptions());
		}
		this.revalidate();
	}

	/**
	 * The label comes from the message key "tabs.<tab>.<module>.<subModule>". Each toggle sits in
	 * its own opaque panel whose background shows the selection state.
	 */
	private void addSubModuleToggle(final int subModule, Icon icon) {
		JHandToggleButton toggle = new JHandToggleButton(
				I18NManager.getMessage("tabs." + getTab() + "." + getModuleInt() + "." + subModule)) {
					// borderWidth is set before super.init so the parent's initialisation sees the
					// wider border.
					protected void init() {
						borderWidth = 5;
						super.init();
					}

					// Recolours the wrapping panel on each state change so the strip around the
					// toggle matches it.
					public void stateChanged(ChangeEvent evt) {
						super.stateChanged(evt);
						if (this.getParent() != null) {
							this.getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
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
		// Persists the module and sub-module, rebuilds the global node from the saved settings and
		// pushes it to MainPanel with the flags true and false. moduleSwitched stays true for the
		// whole switch, and the list-update flag is cleared both before and after the push.
		toggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setModuleSwitched(true);
				setListToUpdate(false);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + getTab() + ".module", getModuleInt());
				SelnolinApplication.getParametersService().updateProperty(
						"globaltab." + getTab() + "." + getModuleInt() + ".submodule", subModule);
				initGlobalNavigationNode();
				MainPanel.getMainPanel().setCurrentGlobalNavigationNode(getGlobalNavigationNode(), true, false);
				setListToUpdate(false);
				getParent().repaint();
				setModuleSwitched(false);
			}
		});
		final JPanel togglePanel = new JPanel(new BorderLayout(0, 0));
		togglePanel.setOpaque(true);
		togglePanel.setBackground(toggle.getNotSelectedColor());
		togglePanel.add(toggle, BorderLayout.CENTER);
		togglesGroup.add(toggle);
		getTogglesPanel().add(togglePanel);
		toggles.put(subModule, toggle);

	}

	/**
	 * True only while a toggle's action runs; other code can read it through isModuleSwitched.
	 */
	private boolean moduleSwitched = false;

	public boolean isModuleSwitched() {
		return moduleSwitched;
	}

	public void setModuleSwitched(boolean moduleSwitched) {
		this.moduleSwitched = moduleSwitched;
	}

	/**
	 * Serialises reloadData calls; no other member takes this lock.
	 */
	private Object reloadLock = new Object();

	/**
	 * Does nothing until the application service reports it is initialised. Any exception in the
	 * reload steps is logged, and the steps after it are skipped.
	 */
	public void reloadData() {
		if (!SelnolinApplication.getApplicationService().isInited()) {
			return;
		} else {
			synchronized (reloadLock) {
				setDoReload(false);
				this.getActionsPanel().setVisible(
						hasActionsPanel()
								&& SelnolinApplication.getParametersService().getPropertyBoolean(
										"show_filters_" + getTab() + "_" + getModuleInt(), true) == false);

				try {
					// The refresh button is hidden for synchronizable tabs. A failure to look up
					// the tab is ignored, which leaves the button as it was.
					getRefreshButton().setVisible(!MainPanel.getMainPanel().getGlobalTab(getTab()).isSynchronizable());
				} catch (Exception e) {

				}
				try {
					this.addOtherPanels();
					// The count is reset with -1 before the sub-module reloads its data.
					getSubModule(this.getSelectedSubModuleInt()).updateNbElements(-1);
					getSubModule(this.getSelectedSubModuleInt()).reloadData();
					if (moduleSummary != null)
						moduleSummary.reloadData();
					quickFiltersPanel.reload();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Needs a registered sub-module and toggle for the persisted number; otherwise the lookups
	 * throw, and reloadData logs the exception.
	 */
	protected void addOtherPanels() {
		this.getCardLayout().show(this.getContentPanel(), "" + getSelectedSubModuleInt());
		getToggles().get(this.getSelectedSubModuleInt()).setSelected(true);

		otherPanels.removeAll();
		JPanel panel = getSubModule(this.getSelectedSubModuleInt()).getOtherPanels();
		// Sub-modules with no extra panel hide the strip entirely, so no empty space is left.
		if (panel != null) {
			otherPanels.setVisible(true);
			otherPanels.add(panel, BorderLayout.CENTER);
		} else {
			otherPanels.setVisible(false);
		}
		doLayout();
		repaint();
		revalidate();
	}

	public FilterDialog getManageConfigDialog() {
		return manageConfigDialog;
	}

	public HashMap<Integer, JHandToggleButton> getToggles() {
		return toggles;
	}

	public CardLayout getCardLayout() {
		return cardLayout;
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	public JHandOptionsButton getOptionsButton() {
		return optionsDropDown;
	}

	public FilterNode getFilterNode() {
		return getGlobalNavigationNode().getFilterNode();
	}

	public GlobalNavigationNode getGlobalNavigationNode() {
		return globalNavigationNode;
	}

	/**
	 * Row clicks set this to false while they select a node, so setFilterNode does not rebuild the
	 * row list that holds the clicked row; it is set back to true afterwards.
	 */
	private boolean reloadNavigation = true;

	public boolean isReloadNavigation() {
		return reloadNavigation;
	}

	public void setReloadNavigation(boolean reloadNavigation) {
		this.reloadNavigation = reloadNavigation;
	}

	/**
	 * filterNode must not be null, because its name and icon are read for the drop-down. The list
	 * is rebuilt only when both the argument and reloadNavigation allow it.
	 */
	public void setFilterNode(FilterNode filterNode, boolean navigationToReload) {
		this.getGlobalNavigationNode().setFilterNode(filterNode);
		if (navigationToReload && reloadNavigation) {
			loadNavigation();
		}
		quickFiltersAccessDropDown.setText(filterNode.getName());
		quickFiltersAccessDropDown.setIcon(filterNode.getIcon());
		scrollNavigation();
		checkActionButtons();

	}

	/**
	 * The first loop refreshes every row. The second finds the index of the first selected row; if
	 * none is selected, the index ends at the row count, just past the last row.
	 */
	public void scrollNavigation() {
		boolean labelSelected = false;
		for (NavigationMenuPanel label : this.getLabelsCopy()) {
			labelSelected |= label.updateStatus();
		}
		int i = 0;
		for (NavigationMenuPanel label : this.labels) {
			if (label.isSelected()) {
				break;
			}
			i++;
		}

		// Example: the fourth row (i = 3) gives a rectangle at y = 28 * 3 = 84, 220 wide and 28
		// high, which the viewport scrolls into view.
		Rectangle rect = new Rectangle(0, menuDimension.height * i, menuDimension.width, menuDimension.height);
		scroll.getViewport().scrollRectToVisible(rect);
		scroll.getViewport().doLayout();
		scroll.doLayout();
	}

	/**
	 * Saved custom nodes (id > 0) allow edit, duplicate and delete. Id -1, the id that create
	 * assigns to new nodes, allows edit and duplicate. Every other id, such as the built-in
	 * nodes', allows duplicate only.
	 */
	protected void checkActionButtons() {
		if (getFilterNode().getId() > 0) {
			editButton.setVisible(true);
			duplicateButton.setVisible(true);
			deleteButton.setVisible(true);
		} else if (getFilterNode().getId() == -1) {
			editButton.setVisible(true);
			duplicateButton.setVisible(true);
			deleteButton.setVisible(false);
		} else {
			editButton.setVisible(false);
			duplicateButton.setVisible(true);
			deleteButton.setVisible(false);
		}
	}

	public Icon getCategoryIcon(FilterNode node) {
		return null;

	}

	public Icon getDashboardCategoryIcon(FilterNode node) {
		return null;

	}

	public HashMap<Integer, SubModule> getSubModules() {
		return subModules;
	}

	public SubModule getSubModule(int subModule) {
		return subModules.get(subModule);
	}

	public void setSubModules(HashMap<Integer, SubModule> subModules) {
		this.subModules = subModules;
	}

	public int getModuleInt() {
		return moduleInt;
	}

	public int getTab() {
		return tab;
	}

	/**
	 * Inner class: each row reads the enclosing module's current filter node and drives its edit,
	 * duplicate and delete buttons, so rows cannot exist apart from a module.
	 */
	public class NavigationMenuPanel extends JPanel {
		String text;
		boolean mouseOver = false;
		final FilterNode node;
		private final JLabel textLabel = new AntialiasedLabel();
		private final JLabel datasLabel = new AntialiasedLabel();

		public JLabel getDatasLabel() {
			return datasLabel;
		}

		private final JLabel editLabel = new JLabel(IconVariables.editIcon);
		private final JLabel duplicateLabel = new JLabel(IconVariables.copyIcon);
		private final JLabel deleteLabel = new JLabel(IconVariables.deleteIcon);

		private Icon icon;

		public Icon getIcon() {
			return icon;
		}

		public void setIcon(Icon icon) {
			this.icon = icon;
		}

		public FilterNode getNode() {
			return node;
		}

		public String getText() {
			return textLabel.getText();
		}

		/**
		 * The node receives the icon exactly as passed, before the null check below. For the All
		 * row, loadNavigation passes null, so the node keeps no icon while the row shows a
		 * placeholder.
		 */
		public NavigationMenuPanel(String text, ImageIcon icon, FilterNode node) {
			super(new BorderLayout(3, 0));
			this.text = text;
			node.setIcon(icon);
			this.node = node;

			// A transparent 16x16 icon keeps the text of icon-less rows aligned with the others.
			if (icon == null) {
				icon = new ColoredImageIcon(new Color(0, 0, 0, 0), 16, 16);
			}
			this.icon = icon;
			this.setPreferredSize(menuDimension);

			textLabel.setText(text);
			textLabel.setIcon(icon);
			textLabel.setIconTextGap(5);
			textLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
			add(textLabel, BorderLayout.CENTER);

			final JPanel eastPanel = new JPanel(new HorizontalLayout(4));
			eastPanel.setOpaque(false);
			eastPanel.add(datasLabel);
			editLabel.setToolTipText(editButton.getToolTipText());
			// The action buttons are re-evaluated first, and the click is passed through doClick,
			// so the row's small icons use the same listeners and visibility rules as the toolbar
			// buttons.
			editLabel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 1) {
						checkActionButtons();
						if (editButton.isVisible()) {
							editButton.doClick();
						}
					}
				}
			});
			eastPanel.add(editLabel);

			duplicateLabel.setToolTipText(duplicateButton.getToolTipText());
			duplicateLabel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 1) {
						checkActionButtons();
						if (duplicateButton.isVisible()) {
							duplicateButton.doClick();
						}
					}
				}
			});
			eastPanel.add(duplicateLabel);

			deleteLabel.setToolTipText(deleteButton.getToolTipText());
			deleteLabel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 1) {
						checkActionButtons();
						SelnolinUtils.error("deleteButton.isVisible()=" + deleteButton.isVisible());
						if (deleteButton.isVisible()) {
							deleteButton.doClick();
						}
					}
				}
			});
			eastPanel.add(deleteLabel);

			add(eastPanel, BorderLayout.EAST);

			this.setCursor(IconVariables.handCursor);
			this.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseExited(MouseEvent evt) {
					mouseOver = false;
					updateStatus();
				}

				@Override
				public void mouseEntered(MouseEvent evt) {
					mouseOver = true;
					updateStatus();
				}

				// A popup trigger on an unselected row selects it. On the selected row it builds a
				// context menu that copies every JHandButton directly in the actions panel,
				// keeping its listeners and enabling it only when the button is visible.
				@Override
				public void mouseReleased(MouseEvent evt) {

					if (SelnolinApplication.getGuiService().isPopupTrigger(evt) && evt.getClickCount() == 1) {
						// The search row opens no editor. It hides the config dialog and pushes
						// the search node with its current filters.
						if (isSelected() == false) {

							if (node.isSearch()) {

								getManageConfigDialog().setVisible(false);
								putSearchNode(getSelectedSubModuleInt(), null, true);

							} else
								setCurrentFilterNode(node);

							for (NavigationMenuPanel label : labels) {
								label.updateStatus();
							}
						} else {
							// Separators are copied only once the popup already has an item, so
							// the menu never begins with one.
							JPopupMenu popup = new JPopupMenu();
							for (Component comp : getActionsPanel().getComponents()) {
								if (comp instanceof JHandButton) {
									JHandButton item = (JHandButton) comp;
									XMenuItem newItem = new XMenuItem(item.getToolTipText(), item.getIcon());
									newItem.setEnabled(item.isVisible());
									for (ActionListener l : item.getActionListeners()) {
										newItem.addActionListener(l);
									}
									popup.add(newItem);
								} else if (comp instanceof JSeparator) {
									if (popup.getComponentCount() > 0) {
										popup.add(new JSeparator());
									}
								}
							}
							popup.show(NavigationMenuPanel.this, evt.getX() + 2, evt.getY() + 2);
						}
					}
					updateStatus();
				}

				// A single left click selects the row. A double click selects it if needed and
				// then opens the editor when the edit button is visible for that node.
				@Override
				public void mouseClicked(MouseEvent evt) {
					if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 1) {

						if (isSelected() == false) {
							setReloadNavigation(false);
							if (node.isSearch()) {

								getManageConfigDialog().setVisible(false);
								putSearchNode(getSelectedSubModuleInt(), null, true);

							} else
								setCurrentFilterNode(node);

							for (NavigationMenuPanel label : labels) {
								label.updateStatus();
							}
							setReloadNavigation(true);
						}
					} else if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
						if (isSelected() == false) {
							setReloadNavigation(false);
							if (node.isSearch()) {

								getManageConfigDialog().setVisible(false);
								putSearchNode(getSelectedSubModuleInt(), null, true);

							} else
								setCurrentFilterNode(node);

							for (NavigationMenuPanel label : labels) {
								label.updateStatus();
							}
							setReloadNavigation(true);
						}
						checkActionButtons();

						if (editButton.isVisible()) {
							editButton.doClick();
						}
					}
					updateStatus();
				}
			});
			updateStatus();

		}

		/**
		 * Written only by updateStatus, so it can lag behind the module's filter node until the
		 * next refresh or timer tick.
		 */
		private boolean selected = false;

		public boolean isSelected() {
			return selected;
		}

		/**
		 * Selection is decided by equals against the module's current filter node, not by a stored
		 * flag. The module's edit and delete buttons follow the same id rules as
		 * checkActionButtons, while duplicate is left as it is. Returns the new selection state,
		 * which scrollNavigation combines across rows.
		 */
		public boolean updateStatus() {
			if (getFilterNode().getId() > 0) {
				editButton.setVisible(true);
				deleteButton.setVisible(true);
			} else if (getFilterNode().getId() == -1) {
				editButton.setVisible(true);
				deleteButton.setVisible(false);
			} else {
				editButton.setVisible(false);
				deleteButton.setVisible(false);
			}
			// On the selected row, edit shows for saved nodes and search, delete only for saved
			// nodes, and duplicate always, provided the module has an actions panel.
			if (node.equals(getFilterNode())) {
				selected = true;

				if (hasActionsPanel()) {
					editLabel.setVisible(getNode().getId() > 0 || getNode().isSearch());
					duplicateLabel.setVisible(true);
					deleteLabel.setVisible(getNode().getId() > 0);

					if (getNode().getId() > 0 || getNode().isSearch()) {
						this.setToolTipText(getDoubleClickEditText());
					} else {
						this.setToolTipText(getDuplicableText());

					}
				} else {
					editLabel.setVisible(false);
					duplicateLabel.setVisible(false);
					deleteLabel.setVisible(false);
					this.setToolTipText(null);
				}
				this.setBackground(ColorVariables.selectedLineColor);
			} else {
				selected = false;
				editLabel.setVisible(false);
				duplicateLabel.setVisible(false);
				deleteLabel.setVisible(false);
				this.setToolTipText(getSelectableText());
				if (mouseOver) {
					this.setBackground(ColorVariables.notSelectedLineColor);
				} else {
					this.setBackground(ColorVariables.notSelectedLineColorOdd.darker());
				}
			}

			// Unselected rows show their count followed by a space. With no count they show "- "
			// when showTiret returns true, or nothing. The selected row never shows a count.
			if (getNode().getNbDatas() > 0 && !isSelected()) {
				datasLabel.setText(SelnolinUtils.formatWithSpaces(getNode().getNbDatas()) + " ");
			} else if (!isSelected()) {
				if (showTiret()) {
					datasLabel.setText("- ");
				} else {
					datasLabel.setText("");
				}
			} else {
				datasLabel.setText("");
			}
			if (isSelected()) {
				datasLabel.setFont(datasLabel.getFont().deriveFont(Font.BOLD));
				textLabel.setFont(textLabel.getFont().deriveFont(Font.BOLD));
				textLabel.setForeground(ColorVariables.orangeColor);
			} else {
				textLabel.setFont(textLabel.getFont().deriveFont(Font.PLAIN));
				datasLabel.setFont(datasLabel.getFont().deriveFont(Font.PLAIN));
				textLabel.setForeground(Color.WHITE);
			}

			// A saved custom filter that matches nothing is greyed, whether it is selected or not.
			if (getNode().getNbDatas() <= 0 && getNode().getId() > 0) {
				textLabel.setForeground(ColorVariables.greyColor.brighter());
				datasLabel.setForeground(ColorVariables.greyColor.brighter());
			} else {
				datasLabel.setForeground(Color.WHITE);
			}

			this.revalidate();
			this.repaint();
			return selected;
		}

		public int getNbDatas() {
			return getNode().getNbDatas();
		}

		/**
		 * Recomputes the node's counts for the player id held by the parameters service.
		 */
		public void updateDatas(boolean onlyResult) {
			getNode().updateDatas(onlyResult, SelnolinApplication.getParametersService().getGlobalPlayerId());
		}

	}

	/**
	 * Called on the event dispatch thread by each status timer tick. It refreshes every row, then
	 * lays out and repaints the list and its scroll pane.
	 */
	public void updateStatus() {
		for (NavigationMenuPanel menu : labels) {
			menu.updateStatus();
		}
		filtersPanel.doLayout();
		filtersPanel.repaint();
		filtersPanel.revalidate();
		scroll.doLayout();
		scroll.repaint();
		scroll.revalidate();
	}

	/**
	 * A copy-on-write list, so timer-driven refreshes and updateListDatas iterate over a snapshot
	 * while loadNavigation clears and refills it.
	 */
	protected List<NavigationMenuPanel> labels = new CopyOnWriteArrayList<NavigationMenuPanel>();

	/**
	 * Adds the row to labels only; loadNavigation later moves all rows into filtersPanel.
	 */
	protected JPanel createNavigationMenuItem(String text, ImageIcon icon, FilterNode node) {

		NavigationMenuPanel label = new NavigationMenuPanel(text, icon, node);

		label.setBorder(new EmptyBorder(0, 15, 0, 0));

		labels.add(label);
		return label;
	}

	/**
	 * Rows are rebuilt in a fixed order: All, Bookmarks, Recent views when present, Current
	 * session, Search, then each custom node stored for this tab and module. Setting listToUpdate
	 * asks updateListDatas to recompute their counts.
	 */
	protected void loadNavigation() {
		setListToUpdate(true);

		FilterNode nodeAll = getNodeAll();
		labels.clear();
		createNavigationMenuItem(nodeAll.getName(), null, nodeAll);
		createNavigationMenuItem(nodeBookmarks.getName(), bookmarkIcon, nodeBookmarks);
		if (nodeRecentViews != null)
			createNavigationMenuItem(nodeRecentViews.getName(), recentIcon,
					nodeRecentViews);

		createNavigationMenuItem(nodeCurrentSession.getName(), realTimeIcon,
				nodeCurrentSession);

		createNavigationMenuItem(nodeSearch.getName(), searchIcon, nodeSearch);

		for (FilterNode customNode : SelnolinApplication.getFilterService().getFilterNodesInDB(getTab(), getModuleInt())) {
			createNavigationMenuItem(customNode.getName(), filteredIcon,
					customNode);

		}

		filtersPanel.removeAll();
		filtersPanel.setLayout(new GridLayout(filtersPanel.getComponentCount(), 1, 0, 0));
		// Rows go in labels order, the same order scrollNavigation walks to compute a row's
		// offset.
		for (NavigationMenuPanel label : labels) {
			filtersPanel.add(label);
		}
		filtersPanel.doLayout();

		scrollNavigation();

	}

	protected void initGlobalNavigationNode() {
		getGlobalNavigationNode().setTab(tab);
		getGlobalNavigationNode().setModule(getModuleInt());
		getGlobalNavigationNode().setSubModule(getSelectedSubModuleInt());
		// A built-in id wins; otherwise the first database node with the saved id is used. If
		// neither matches, setFilterNode is not called here.
		if (hardCodedNodes.containsKey(getSelectedFilterInt())) {
			FilterNode node = hardCodedNodes.get(getSelectedFilterInt());
			setFilterNode(node, true);
		} else {
			for (FilterNode node : SelnolinApplication.getFilterService().getFilterNodesInDB(getTab(),
					getModuleInt())) {
				if (node.getId() != getSelectedFilterInt()) {
					continue;
				}
				setFilterNode(node, true);
				break;
			}
		}
		// A node of another module (the empty one a new view starts with) here only happens when no
		// node matched and none was set before. On a later call (a toggle switch), an unmatched
		// saved id keeps the previous filter node rather than falling back to All. A module without
		// an All node (the helpers dialogs' plain Module) keeps its empty node.
		if (getFilterNode().getModule() != getModuleInt() && getNodeAll() != null) {
			setFilterNode(getNodeAll(), true);
		}

		// Fails while the persisted sub-module is not registered, as during construction; the
		// exception is ignored and the node keeps its previous sort and grouping.
		try {
			SubModule subModule = getSubModule(getSelectedSubModuleInt());
			getGlobalNavigationNode().setSortName(subModule.getSelectedSortName());
			getGlobalNavigationNode().setSortDirection(subModule.getSelectedSortDirection());
			getGlobalNavigationNode().setGroupBy(subModule.getSelectedGroupBy());
			getGlobalNavigationNode().setOptions(subModule.getSelectedOptions());

		} catch (Exception e) {

		}
	}

	/**
	 * Hides the config dialog when one exists, then pushes the node to MainPanel. The first flag
	 * is false only when the node has the same id as the current one and is not a different search
	 * node.
	 */
	public void setCurrentFilterNode(FilterNode filterNode) {
		if (manageConfigDialog != null) {
			getManageConfigDialog().setVisible(false);
		}
		// Example: clicking saved filter 7 while 7 is current pushes (false, true). Switching from
		// filter 7 to the All node pushes (true, true).
		if (getGlobalNavigationNode().getFilterNode().getId() == filterNode.getId()
				&& (!getGlobalNavigationNode().getFilterNode().isSearch() || getGlobalNavigationNode()
						.getFilterNode().equals(filterNode))) {
			getGlobalNavigationNode().setFilterNode(filterNode);
			MainPanel.getMainPanel().setCurrentGlobalNavigationNode(getGlobalNavigationNode(), false,
					true);
		} else {
			getGlobalNavigationNode().setFilterNode(filterNode);
			MainPanel.getMainPanel()
					.setCurrentGlobalNavigationNode(getGlobalNavigationNode(), true, true);
		}
	}

	protected void loadNavigationCategories(JMenu categoriesMenu) {

	}

	protected void loadOptionsDropDown() {

	}

	protected void loadSummary() {
	}

	/**
	 * Neither list is filled by the base class; manageConfigDialog is expected from the
	 * initConfigDialog hook, and getManageConfigDialog returns null without it.
	 */
	protected List<FilterNode> models = new ArrayList<FilterNode>();
	protected FilterDialog manageConfigDialog;

	protected List<FilterNode> getModels() {
		return models;
	}

	protected void loadCreateMenu() {

	}

	protected boolean showTiret() {
		return false;
	}

	/**
	 * The button listeners are attached even when hasActionsPanel is false, so the row icons and
	 * popup menus can still trigger edit, duplicate and delete through doClick.
	 */
	private void createActionsPanel() {

		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				delete();
			}
		});

		editButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				edit();
			}
		});
		duplicateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				duplicate();
			}
		});

		if (hasActionsPanel()) {
			editButton.setToolTipText(getEditText());
			duplicateButton.setToolTipText(getDuplicateText());
			deleteButton.setToolTipText(getDeleteText());

			getActionsPanel().add(quickFiltersAccessDropDown.getComponent(), BorderLayout.CENTER);
			quickFiltersAccessDropDown.setForeground(orangeColor);
			quickFiltersAccessDropDown.setPreferredSize(new Dimension(menuDimension.width, 23));
			// The popup is rebuilt on each press, so it reflects the current rows, counts and
			// colours. Built-in nodes become direct items with their icons. Custom nodes (id > 0)
			// go into a submenu that is added when the first one is met.
			quickFiltersAccessDropDown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					quickFiltersAccessDropDown.getPopupMenu().removeAll();
					int scrollable = 0;
					final XMenu customMenu = new XMenu(I18NManager.getMessage("filter.navigation.custom"));
					// The cast holds because loadNavigation adds only NavigationMenuPanel rows to
					// filtersPanel.
					for (Component comp : filtersPanel.getComponents()) {
						final NavigationMenuPanel panel = (NavigationMenuPanel) comp;

						// scrollable counts the custom nodes, and it decides below whether their
						// submenu needs a scroller.
						if (panel.getNode().getId() > 0) {
							if (scrollable == 0) {
								quickFiltersAccessDropDown.getPopupMenu().add(customMenu);
							}
							scrollable++;
						}
						String text = panel.getNode().getName();
						if (panel.getNbDatas() > 0) {
							text += " [" + SelnolinUtils.formatWithSpaces(panel.getNbDatas()) + "]";
						}
						final XMenuItem item = panel.getNode().getId() > 0 ? new XMenuItem(text) : new XMenuItem(
								text, panel.getNode().getIcon());
						item.setForeground(panel.getDatasLabel().getForeground());
						item.setFont(panel.getDatasLabel().getFont());
						item.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {

								if (panel.getNode().isSearch()) {
									getManageConfigDialog().setVisible(false);
									putSearchNode(getSelectedSubModuleInt(), null, true);

								} else
									setCurrentFilterNode(panel.getNode());
							}
						});
						if (panel.getNode().getId() > 0) {
							customMenu.add(item);
						} else {
							quickFiltersAccessDropDown.getPopupMenu().add(item);
						}
					}
					quickFiltersAccessDropDown.getPopupMenu().addSeparator();
					if (isSearchEnabled()) {
						final XMenuItem item = new XMenuItem(getSearchText(), IconVariables.searchIcon);
						item.setForeground(Color.WHITE);
						item.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent evt) {
								search();
							}
						});
						quickFiltersAccessDropDown.getPopupMenu().add(item);
						quickFiltersAccessDropDown.getPopupMenu().addSeparator();
					}
					if (hasCreateMenu()) {
						try {
							XMenu menu = new XMenu(createMenuDropDown.getText());
							menu.setForeground(Color.WHITE);
							menu.setIcon(createMenuDropDown.getIcon());
							// Fires the create drop-down's first listener with a null event so it
							// fills its own popup; its items are then moved into this submenu. Any
							// exception, including a missing listener, is ignored, and the rest of
							// the menu is still built.
							createMenuDropDown.getActionListeners()[0].actionPerformed(null);
							for (final Component comp : createMenuDropDown.getPopupMenu().getComponents()) {
								comp.setForeground(Color.WHITE);
								menu.getPopupMenu().add(comp);
							}
							quickFiltersAccessDropDown.getPopupMenu().add(menu);
							quickFiltersAccessDropDown.getPopupMenu().addSeparator();
						} catch (Exception e2) {

						}
					}
					XMenuItem item = new XMenuItem(I18NManager.getMessage("general.buttons.show_filters"));
					item.setForeground(Color.WHITE);
					item.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							SelnolinApplication.getParametersService().updateProperty(
									"show_filters_" + getTab() + "_" + getModuleInt(), true);
							globalFiltersPanel.setVisible(true);
							if (hasActionsPanel())
								getActionsPanel().setVisible(false);
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									doLayout();
									repaint();
								}
							});
						}
					});
					quickFiltersAccessDropDown.getPopupMenu().add(item);
					if (scrollable > 0) {

						// The row budget comes from the height of the screen under the main
						// window.
						Rectangle virtualBounds = GraphicsUtils.getScreenBoundsAt(SelnolinWindow.getWindow()
								.getLocation());
						// Example: a 1080-pixel screen gives 1080 / 25 - 2 = 41 rows. With 50
						// custom filters the submenu gets a scroller showing 41 items, scrolling
						// every 125 ms.
						int nbRows = (virtualBounds.height / 25) - 2;
						if (scrollable > nbRows) {

							MenuScroller.setScrollerFor(customMenu, nbRows, 125, 0, 0);
						}
					}

				}
			});

			// The three action buttons share an 80x35 strip, each 25x30, to the right of the quick
			// filters drop-down.
			if (hasCreateMenu()) {
				JPanel rightPanel = new JPanel(new HorizontalLayout(0));
				rightPanel.setOpaque(false);
				rightPanel.setPreferredSize(new Dimension(80, 35));
				getActionsPanel().add(rightPanel, BorderLayout.EAST);

				editButton.setPreferredSize(new Dimension(25, 30));
				duplicateButton.setPreferredSize(new Dimension(25, 30));
				deleteButton.setPreferredSize(new Dimension(25, 30));
				rightPanel.add(editButton);
				rightPanel.add(duplicateButton);
				rightPanel.add(deleteButton);
			}
			getTopActionsPanel().add(createMenuDropDown.getComponent());

			this.loadCreateMenu();
			if (isSearchEnabled()) {

				final JHandButton searchButton = new JHandButton(searchIcon);
				searchButton.setToolTipText(getSearchText());
				searchButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						search();
					}
				});

				getTopActionsPanel().add(searchButton);
			}
		}

	}

	protected boolean hasCreateMenu() {
		return true;
	}

	public JPanel getTopActionsPanel() {
		return topActionsPanel;
	}

	protected boolean hasActionsPanel() {
		return true;
	}

	public JComponent getActionsPanel() {
		return actionsPanel;
	}

	public JComponent getTopPanel() {

		return topPanel;
	}

	/**
	 * Starts from a copy of the All node; id -1 marks it as not yet saved, which
	 * checkActionButtons also relies on.
	 */
	public void create() {
		FilterNode all = new FilterNode(getNodeAll());
		all.setId(-1);
		getManageConfigDialog().create(all);
	}

	public void create(FilterNode node) {
		node.setId(-1);
		getManageConfigDialog().create(node);
	}

	/**
	 * Built-in nodes (id <= 0) are not edited in place: their filters are loaded into the search
	 * node, and that is opened instead.
	 */
	public void edit() {
		if (this.getFilterNode().getId() <= 0) {
			nodeSearch.setFiltersProperties(getFilterNode().getFilters());
			getManageConfigDialog().edit(nodeSearch);
		} else {
			getManageConfigDialog().edit(getFilterNode());
		}
	}

	public void duplicate() {
		duplicate(getFilterNode());
	}

	public void duplicate(FilterNode node) {
		getManageConfigDialog().duplicate(node);
	}

	public void delete() {
		delete(getFilterNode());
	}

	/**
	 * After a confirmed delete the module returns to the All node; answering no changes nothing.
	 */
	public void delete(FilterNode node) {
		if (JOptionPane.showConfirmDialog(SelnolinWindow.getWindow(),
				I18NManager.getMessage("i18n_node.delete.message"),
				I18NManager.getMessage("i18n_node.delete.title"), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			SelnolinApplication.getFilterService().deleteNavigationNode(node);
			setCurrentFilterNode(getNodeAll());
		}

	}

	public void search() {
		if (manageConfigDialog != null) {
			getManageConfigDialog().edit(nodeSearch);
		}
	}

	/**
	 * Pushes a fresh navigation node built around the search node and the given sub-module's sort
	 * settings. The sub-module must be registered, or the call throws. With null filters the
	 * search node keeps the filters it already has.
	 */
	public void putSearchNode(int subModuleInt, Properties filters, boolean reload) {
		// A "current_money" entry is parsed as an integer, passed to MainPanel as a money value,
		// then removed, so it never stays among the filters. The argument's entry wins over one
		// stored in the search node.
		if (filters != null && filters.containsKey("current_money")) {
			MainPanel.getMainPanel().updateMoney(
					PokerVariables.Money.get(Integer.parseInt(filters.getProperty("current_money"))));
			filters.remove("current_money");
		} else if (nodeSearch.getFilters().containsKey("current_money")) {
			MainPanel.getMainPanel().updateMoney(
					PokerVariables.Money.get(Integer.parseInt(nodeSearch.getFilters().getProperty("current_money"))));
			nodeSearch.getFilters().remove("current_money");
		}

		// Without reload the filters are still stored on the search node, but nothing is pushed to
		// MainPanel.
		GlobalNavigationNode node = new GlobalNavigationNode();
		node.setTab(getTab());
		node.setModule(getModuleInt());
		node.setSubModule(subModuleInt);
		SubModule subModule = getSubModule(subModuleInt);
		node.setSortDirection(subModule.getSelectedSortDirection());
		node.setSortName(subModule.getSelectedSortName());
		node.setGroupBy(subModule.getSelectedGroupBy());
		node.setOptions(subModule.getSelectedOptions());
		node.setFilterNode(nodeSearch);
		if (filters != null)
			nodeSearch.setFiltersProperties(filters);
		if (reload) {
			MainPanel.getMainPanel().setCurrentGlobalNavigationNode(node, true, true);
		}
		if (manageConfigDialog != null && getManageConfigDialog().isVisible()) {
			getManageConfigDialog().edit(nodeSearch);
		}
	}

	public boolean isDoReload() {
		return doReload;
	}

	/**
	 * Refreshes the action buttons before storing the flag, so the buttons track the current
	 * filter node each time the flag changes.
	 */
	public void setDoReload(boolean doReload) {
		checkActionButtons();
		this.doReload = doReload;
	}

	public HashMap<Integer, FilterNode> getNodesCategories() {
		return nodesCategories;
	}

	public HashMap<Integer, FilterNode> getHardCodedNodes() {
		return hardCodedNodes;
	}

	public void setHardCodedNodes(HashMap<Integer, FilterNode> hardCodedNodes) {
		this.hardCodedNodes = hardCodedNodes;
	}

	public JPanel getTogglesPanel() {
		return togglesPanel;
	}

	protected String getOptionsButtonText() {
		return I18NManager.getMessage("general.buttons.options");
	}

	public JPanel getNavigationPanel() {
		return navigationPanel;
	}

	public boolean isSearchEnabled() {
		return false;
	}

	public XHandDropDownButton getActionsDropDown() {
		return actionsDropDown;
	}

	public FilterNode getNodeAll() {
		return nodeAll;
	}

	public void setNodeAll(FilterNode nodeAll) {
		this.nodeAll = nodeAll;
	}

	protected String getEditText() {
		return I18NManager.getMessage("games.options.edit");
	}

	protected String getDoubleClickEditText() {
		return I18NManager.getMessage("games.options.doubleclick.edit");
	}

	protected String getDuplicableText() {
		return I18NManager.getMessage("games.options.duplicable");
	}

	protected String getSelectableText() {
		return I18NManager.getMessage("games.options.selectable");
	}

	protected String getSearchText() {
		return I18NManager.getMessage("general.buttons.search");
	}

	protected String getDuplicateText() {
		return I18NManager.getMessage("games.options.duplicate");
	}

	public String getDeleteText() {
		return I18NManager.getMessage("games.options.delete");
	}

	protected String getCreateText() {
		return I18NManager.getMessage("games.options.create");
	}

	public FilterNode getNodeSearch() {
		return nodeSearch;
	}

	public void setNodeSearch(FilterNode nodeSearch) {
		this.nodeSearch = nodeSearch;
	}

	/**
	 * Field initializers run before the constructor body, so the overridable getOptionsButtonText,
	 * like getCreateText above, is called while tab and moduleInt are still 0 and before any
	 * subclass fields are set.
	 */
	protected JHandOptionsButton optionsDropDown = new JHandOptionsButton(getOptionsButtonText());
	/**
	 * Starts as an empty node that initGlobalNavigationNode fills; setGlobalNavigationNode
	 * replaces the instance entirely.
	 */
	protected GlobalNavigationNode globalNavigationNode = new GlobalNavigationNode();
	protected int tab;
	protected int moduleInt;

	protected GlobalTab globalTab;

	/**
	 * Adopts a node given from outside. It refreshes the filter display, and for a search node it
	 * reapplies that node's filters without pushing a reload. Then it copies the node's sort,
	 * grouping and options into the matching sub-module.
	 */
	public void setGlobalNavigationNode(GlobalNavigationNode globalNavigationNode,
			boolean navigationToReload) {
		this.globalNavigationNode = globalNavigationNode;
		this.setFilterNode(getGlobalNavigationNode().getFilterNode(), navigationToReload);
		if (getGlobalNavigationNode().getFilterNode().isSearch()) {
			putSearchNode(getSelectedSubModuleInt(), getGlobalNavigationNode().getFilterNode()
					.getFilters(), false);
		}

		SubModule subModule = getSubModule(getGlobalNavigationNode().getSubModule());
		// An unknown sub-module number falls back to the first entry in HashMap iteration order
		// and is written back to the node; an empty map throws here.
		if (subModule == null) {
			subModule = this.subModules.values().iterator().next();
			getGlobalNavigationNode().setSubModule(subModule.getSubModuleInt());
		}
		subModule.setSelectedSortName(getGlobalNavigationNode().getSortName());
		subModule.setSelectedSortDirection(getGlobalNavigationNode().getSortDirection());
		int groupBy = getGlobalNavigationNode().getGroupBy();
		// Example: a node with groupBy 0 and a sub-module whose default is 3 ends with 3, stored
		// on both the node and the sub-module. A non-zero groupBy is kept as given.
		if (groupBy == 0 && subModule.getDefaultGroupBy() != 0) {
			groupBy = subModule.getDefaultGroupBy();
			getGlobalNavigationNode().setGroupBy(groupBy);
		}
		subModule.setSelectedGroupBy(groupBy);
		subModule.setSelectedOptions(getGlobalNavigationNode().getOptions());

	}

	public GlobalTab getGlobalTab() {
		return globalTab;
	}

	public void setGlobalTab(GlobalTab globalTab) {
		this.globalTab = globalTab;
	}

	public ModuleSummary getModuleSummary() {
		return moduleSummary;
	}

	public void setModuleSummary(ModuleSummary moduleSummary) {
		this.moduleSummary = moduleSummary;
	}

	public FilterNode getNodeCurrentSession() {
		return nodeCurrentSession;
	}

	public ModuleSummary getLiveSummary() {
		return liveSummary;
	}

	public JPanel getGlobalSignetsPanel() {
		return globalSignetsPanel;
	}

	public JPanel getGlobalFiltersPanel() {
		return globalFiltersPanel;
	}

	/**
	 * Runs during field initialization, so the parameters service and messages must already be
	 * available when any module is constructed.
	 */
	public AntialiasedLabel createValueLabel() {
		AntialiasedLabel label = new AntialiasedLabel("0 "
				+ I18NManager.getMessage("currency.logo."
						+ SelnolinApplication.getParametersService().getReferenceCurrency()), JLabel.CENTER);
		label.setFont(ModuleSummary.valuesFont);
		label.setForeground(ModuleSummary.valuesColor);
		return label;
	}

	public ArrayList<XFilterPanel> getQuickFilterPanels() {
		return quickFilterPanels;
	}

	public void setQuickFilterPanels(ArrayList<XFilterPanel> quickFilterPanels) {
		this.quickFilterPanels = quickFilterPanels;
	}

	protected void initQuickFiltersPanel() {

	}

	/**
	 * Set to true by loadNavigation and cleared by toggle switches and updateListDatas;
	 * package-private, so other classes in this package can read it directly.
	 */
	boolean listToUpdate = false;

	public boolean isListToUpdate() {
		return listToUpdate;
	}

	public void setListToUpdate(boolean listToUpdate) {
		this.listToUpdate = listToUpdate;
	}

	/**
	 * Clears the flag before looping, so a loadNavigation that runs meanwhile sets it again. The
	 * loop then stops and leaves the new rows for the next call, which starts with the flag
	 * already set.
	 */
	public void updateListDatas() {
		if (isListToUpdate()) {
			this.setListToUpdate(false);
			for (NavigationMenuPanel label : labels) {
				// The loop walks a snapshot of the old rows; stopping here avoids computing counts
				// for rows that have just been replaced.
				if (isListToUpdate()) {
					return;
				}
				label.updateDatas(false);
			}
			setListToUpdate(false);
		}

	}

	public QuickFiltersPanel getQuickFiltersPanel() {
		return quickFiltersPanel;
	}
}
