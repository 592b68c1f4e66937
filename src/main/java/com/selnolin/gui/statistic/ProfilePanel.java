/*
 * Shows one player's statistics, switching to a wait card while data loads, with a toolbar for
 * bookmarking, picking a manual category, reloading, and an actions popup that opens other
 * modules, copies notes or stats to the clipboard, or exports stats to CSV. As written here,
 * getPlayer and getStatisticsSummary return null, so a subclass must supply both before reloadData
 * or any handler runs. reloadData records the tab, stat index and game, refreshes category and
 * bookmark, shows the wait card and hands the configuration to StatisticViewGlobalChoosingPanel.
 * That panel's dataReloaded callback reattaches the toolbar to its tabs, sets dataLoaded and
 * returns to the data card.
 */
package com.selnolin.gui.statistic;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.WaitPanel;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.player.edition.PlayerNotesPanel;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.statistic.view.StatisticViewGlobalChoosingPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Implements ClipboardOwner so the panel itself can be passed as owner to Clipboard.setContents by
 * the copy handlers; losing ownership is ignored.
 */
public class ProfilePanel extends JPanel implements FilterVariables, StatisticVariables, ClipboardOwner {

	/**
	 * Written only through setStatIdSelected and read back through getSelectedStatId.
	 */
	private int selectedStatId = 0;
	/**
	 * Default view mode; reloadData stores it in the summary and passes it to the choosing panel,
	 * so a subclass changes both by overriding this.
	 */
	protected StatisticViewMode getViewMode() {
		return StatisticViewMode.HERO;
	}
	/**
	 * Rebuilt on every click of the category button, so names, colors and visibility always
	 * reflect the current categorisation config. Levels 0 to 19 are checked and only visible ones
	 * get an item. Each item stores the category on the player, persists it through the player
	 * service keyed by id, pseudo and room type, then updates the button's icon and text.
	 */
	private void rebuildCategoryMenu() {
		ColorsConfiguration config=SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig();

		this.categoryDropDown.getPopupMenu().removeAll();
		for (int i=0;i<20;i++) {
			if (config.isLevelVisible(i)) {
				// The anonymous listener can only capture an effectively final local, so the
				// changing loop index is copied for each item.
				final int category=i;
				JMenuItem item = new XMenuItem(config.getLevelName(i),new ColoredImageIcon(config.getLevelColor(i),15,15,5));
				item.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent evt) {

						getPlayer().setCategory(category);
						SelnolinApplication.getPlayerService().updatePlayerCategoryManual(getPlayer().getId(), getPlayer().getPseudo(), getPlayer().getRoomType(),category);
						categoryDropDown.setIcon(new ColoredImageIcon(SelnolinApplication.getHudDisplayService().getCategorisationColor(category),15,15,10));
						String categoryName = SelnolinApplication.getHudDisplayService().getCategorisationName(category);
						categoryDropDown.setText(categoryName);
					}

				});
				this.categoryDropDown.getPopupMenu().add(item);
			}
		}
		// The popup is as wide as the button and 25 pixels tall per item, e.g. 6 visible levels
		// give 150 pixels.
		this.categoryDropDown.getPopupMenu().setPreferredSize(new Dimension(categoryDropDown.getPreferredSize().width, categoryDropDown.getPopupMenu().getComponentCount()*25));

	}
	/**
	 * Holds the "DATA" card, added first, and the "WAIT" card, added second; showWait calls last()
	 * and hideWait calls first(), so that add order must be kept.
	 */
	private final CardLayout centerCardLayout = new CardLayout();
	private final JPanel centerPanel = new JPanel(this.centerCardLayout);

	/**
	 * The current icon also acts as the bookmark state: the click handler compares it by reference
	 * with IconVariables.bookmarkIcon to decide which way to toggle.
	 */
	private final JLabel bookmarkLabel = new JLabel(noBookmarkIcon);

	private final StatisticViewGlobalChoosingPanel statisticViewGlobalChoosingPanel;
	private final JLabel methodLabel = new JLabel();
	private final XHandDropDownButton categoryDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

	private final JLabel actionsDropDown = new JLabel(optionsIcon);
	/**
	 * Each menu label strips the message's HTML centering wrapper and turns line breaks into
	 * spaces so the text sits on one menu line.
	 */
	private final JMenuItem actionSessionsMenuItem = new XMenuItem(
			I18NManager.getMessage("profiles.toolbar.sessions").
			replace("<html><center>", "").
			replace("</center></html>", "").
			replace("<br>", " "),
			gameIcon);
	private final JMenuItem actionHandsMenuItem = new XMenuItem(
			I18NManager.getMessage("profiles.toolbar.hands.hands").
			replace("<html><center>", "").
			replace("</center></html>", "").
			replace("<br>", " "),
			dataIcon);
	private final JMenuItem actionResultsMenuItem = new XMenuItem(
			I18NManager.getMessage("profiles.toolbar.hands.results").
			replace("<html><center>", "").
			replace("</center></html>", "").
			replace("<br>", " "),
			resultsIcon);
	private final JMenuItem actionEvolutionMenuItem = new XMenuItem(
			I18NManager.getMessage("profiles.toolbar.hands.evolution").
			replace("<html><center>", "").
			replace("</center></html>", "").
			replace("<br>", " "),
			evolutionIcon);
	
	private final XMenuItem copyNotesMenuItem = new XMenuItem(
			I18NManager.getMessage("player.notes_copy"));
	private final XMenuItem copyPseudoMenuItem = new XMenuItem(
			I18NManager.getMessage("player.pseudo_copy"));
	private final XMenuItem copyPseudoAndNotesMenuItem = new XMenuItem(
			I18NManager.getMessage("player.pseudo_notes_copy"));
	private final XMenuItem copyStatsMenuItem = new XMenuItem(
			I18NManager.getMessage("player.stats_copy"));
	private final XMenuItem exportStatsMenuItem = new XMenuItem(
			I18NManager.getMessage("player.stats_export"));
	/**
	 * Cleared by showWait and set by dataReloaded; it enables the copy and export items and is
	 * rechecked in their handlers. Being volatile, a write is visible to a reader on another
	 * thread.
	 */
	private volatile boolean dataLoaded = false;
	private final PlayerNotesPanel notesPanel;

	public PlayerNotesPanel getNotesPanel() {
		return notesPanel;
	}

	private final JHandButton reloadButton = new JHandButton(refreshSmallIcon);

	public ProfilePanel() {
		super(new BorderLayout(0, 0));
		this.setOpaque(false);
		// Anonymous subclass that forwards player, game, live game and the dialog flag to this
		// panel's overridable methods, so overrides in a ProfilePanel subclass also govern the
		// notes panel; a category change there calls reloadCategory.
		notesPanel = new PlayerNotesPanel() {

			@Override
			protected PokerPlayer getPlayer() {
				return ProfilePanel.this.getPlayer();
			}

			@Override
			protected void categoryChanged() {
				ProfilePanel.this.reloadCategory();
			}

			@Override
			protected boolean isHudDetailedDialog() {
				return ProfilePanel.this.isHudDetailedDialog();
			}

			@Override
			protected PokerGame getGame() {
				return ProfilePanel.this.getGame();
			}

			@Override
			protected PokerGame getLiveGame() {
				return ProfilePanel.this.getLiveGame();
			}

		};
		this.reloadButton.setBorder(new EmptyBorder(6, 0, 0, 12));
		actionsDropDown.setBorder(new EmptyBorder(4, 0, 0, 12));
		actionsDropDown.setCursor(handCursor);
		actionsDropDown.setToolTipText(I18NManager.getMessage("profiles.toolbar.action"));
		// Items are added at the end of the constructor, after their listeners are attached.
		final JPopupMenu popup = new JPopupMenu();
		actionsDropDown.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Enabled states are recomputed on each click: note items need notes on the
				// current player and stats items need loaded data.
				ProfilePanel.this.copyNotesMenuItem.setEnabled(ProfilePanel.this.getPlayer().hasNotes());
				ProfilePanel.this.copyPseudoAndNotesMenuItem.setEnabled(ProfilePanel.this.getPlayer().hasNotes());
				ProfilePanel.this.copyStatsMenuItem.setEnabled(dataLoaded);
				ProfilePanel.this.exportStatsMenuItem.setEnabled(dataLoaded);
				// Placed using the label's bounds, offset down by the label's height.
				popup.show(actionsDropDown, (int)actionsDropDown.getBounds().getX(), (int)actionsDropDown.getBounds().getY()+(int)actionsDropDown.getBounds().getHeight());
			}

		});

		// Each time the tabs are reloaded, the bookmark label goes into the leading tab area and
		// the reload button and actions label into the trailing one, then the outer dataReloaded
		// marks data as loaded and leaves the wait card.
		statisticViewGlobalChoosingPanel = new StatisticViewGlobalChoosingPanel(this) {
			@Override
			protected void dataReloaded(XTabbedPane tabs) {
				tabs.setLeadingTabAreaComponent(bookmarkLabel);
				JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				topPanel.setOpaque(false);
				topPanel.add(reloadButton);
				topPanel.add(actionsDropDown);
				tabs.setTrailingTabAreaComponent(topPanel);
				ProfilePanel.this.dataReloaded();
			}
		};

		this.categoryDropDown.setFocusPainted(false);
		this.categoryDropDown.setPreferredSize(new Dimension(175, 35));
		// The popup is rebuilt before it opens, so config changes made since the last click show
		// up.
		this.categoryDropDown.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				rebuildCategoryMenu();
			}

		});

		this.getNotesPanel().setPreferredSize(new Dimension(275, 150));

		JPanel dataPanel = new JPanel(new BorderLayout(5, 0));
		this.statisticViewGlobalChoosingPanel.setPreferredSize(new Dimension(275, 200));
		dataPanel.add(this.statisticViewGlobalChoosingPanel, BorderLayout.CENTER);
		dataPanel.setPreferredSize(new Dimension(275, 200));
		this.centerPanel.add(dataPanel, "DATA");

		// Shown by showWait while reloadData runs.
		this.centerPanel.add(new WaitPanel(), "WAIT");

		this.add(this.centerPanel, BorderLayout.CENTER);

		JPanel globalTogglesPanel = new JPanel(new BorderLayout(0, 0));
		globalTogglesPanel.setBorder(new MatteBorder(0, 0, 4, 0, orangeColor));
		globalTogglesPanel.setOpaque(false);

		this.reloadButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Reloads the summary for the chooser's selected tab with stat index -1 and the
				// current game, then calls the manualReload hook, which does nothing here.
				reloadData(true, getDataConfiguration(), statisticViewGlobalChoosingPanel.getSelectedTab(), -1, getGame());
				manualReload();
			}

		});

		bookmarkLabel.setCursor(handCursor);
		bookmarkLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only the id is sent to the service, with the bookmark flag set opposite to the
				// icon's state; icon and tooltip then flip to match. E.g. showing noBookmarkIcon:
				// setBookmark(true), icon becomes bookmarkIcon, tooltip becomes the unbookmark
				// text.
				SimplePokerPlayer player = new SimplePokerPlayer(getPlayer().getId());
				player.setBookmark(bookmarkLabel.getIcon() != IconVariables.bookmarkIcon);
				SelnolinApplication.getPlayerService().bookmarkPlayer(player);
				bookmarkLabel.setIcon(bookmarkLabel.getIcon() == IconVariables.bookmarkIcon ? IconVariables.noBookmarkIcon : IconVariables.bookmarkIcon);
				bookmarkLabel.setToolTipText(
						bookmarkLabel.getIcon() == IconVariables.bookmarkIcon ? 
								I18NManager.getMessage("hands.tooltip.unbookmark") : 
									I18NManager.getMessage("hands.tooltip.bookmark"));

			}

		});


		actionSessionsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Sets the global player id, copies the current_variant filter only when the
				// summary's filters hold one, then opens module 2 for the player's session type.
				Properties filters = new Properties();
				SelnolinApplication.getParametersService().updateGlobalPlayerId(getPlayer().getId());
				if (getStatisticsSummary().getDataConfiguration().getHelper().getFilters().containsKey("current_variant")) {
					filters.setProperty("current_variant", ""+getStatisticsSummary().getDataConfiguration().getHelper().getFilters().get("current_variant"));
				}
				MainPanel.getMainPanel().showModule(2,getPlayer().getSessionType(),filters);
			}
		});

		actionHandsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Passes the summary's variant and money as filters and opens module 3; this
				// handler and the results and evolution ones differ only in the third argument, 1,
				// 2 and 3.
				Properties filters = new Properties();
				SelnolinApplication.getParametersService().updateGlobalPlayerId(getPlayer().getId());
				filters.setProperty("current_variant", ""+getStatisticsSummary().getGameVariant());
				filters.setProperty("current_money", ""+getStatisticsSummary().getMoney());
				SelnolinUtils.info("ProfilePanel.ProfilePanel().new ActionListener() {...}.actionPerformed()getVariant="+getStatisticsSummary().getGameVariant());
				SelnolinUtils.info("ProfilePanel.ProfilePanel().new ActionListener() {...}.actionPerformed()getMoney="+getStatisticsSummary().getMoney());
				MainPanel.getMainPanel().showModule(3,getPlayer().getSessionType(),1,filters);

			}
		});
		actionResultsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				Properties filters = new Properties();
				SelnolinApplication.getParametersService().updateGlobalPlayerId(getPlayer().getId());
				filters.setProperty("current_variant", ""+getStatisticsSummary().getGameVariant());
				filters.setProperty("current_money", ""+getStatisticsSummary().getMoney());
				SelnolinUtils.info("ProfilePanel.ProfilePanel().new ActionListener() {...}.actionPerformed()getVariant="+getStatisticsSummary().getGameVariant());
				SelnolinUtils.info("ProfilePanel.ProfilePanel().new ActionListener() {...}.actionPerformed()getMoney="+getStatisticsSummary().getMoney());
				MainPanel.getMainPanel().showModule(3,getPlayer().getSessionType(),2,filters);

			}
		});
		actionEvolutionMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				Properties filters = new Properties();
				SelnolinApplication.getParametersService().updateGlobalPlayerId(getPlayer().getId());
				filters.setProperty("current_variant", ""+getStatisticsSummary().getGameVariant());
				filters.setProperty("current_money", ""+getStatisticsSummary().getMoney());
				SelnolinUtils.info("ProfilePanel.ProfilePanel().new ActionListener() {...}.actionPerformed()getVariant="+getStatisticsSummary().getGameVariant());
				SelnolinUtils.info("ProfilePanel.ProfilePanel().new ActionListener() {...}.actionPerformed()getMoney="+getStatisticsSummary().getMoney());
				MainPanel.getMainPanel().showModule(3,getPlayer().getSessionType(),3,filters);

			}
		});
		copyNotesMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Copies the notes to the system clipboard with this panel as owner.
				StringSelection stringSelection = new StringSelection(getPlayer().getNotes());
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(stringSelection,ProfilePanel.this);

			}
		});
		copyPseudoMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				StringSelection stringSelection = new StringSelection(getPlayer().getPseudo());
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(stringSelection,ProfilePanel.this);

			}
		});
		copyPseudoAndNotesMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pseudo and notes are joined by a newline.
				StringSelection stringSelection = new StringSelection(getPlayer().getPseudo()+"\n"+getPlayer().getNotes());
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(stringSelection,ProfilePanel.this);
				
			}
		});
		copyStatsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rechecked because a reload may clear dataLoaded between opening the popup and
				// clicking the item.
				if (dataLoaded) {
					StatisticsExport.copyToClipboard(StatisticsExport.getRows(getStatisticsSummary(), getDataConfiguration(),getPlayer()), ProfilePanel.this);
				}
			}
		});
		exportStatsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (dataLoaded) {
					final PokerPlayer player = getPlayer();
					// Rows are built on the calling thread before the background thread starts, so
					// the writer works from this snapshot; a null file from the chooser skips the
					// export.
					final String[][] rows = StatisticsExport.getRows(getStatisticsSummary(), getDataConfiguration(),player);
					final File file = StatisticsExport.chooseCsvFile(ProfilePanel.this, player.getPseudo());
					if (file != null) {
						// Writes the CSV on a separate thread named "export stats" so the UI does
						// not wait for file output.
						new Thread("export stats") {
							@Override
							public void run() {
								StatisticsExport.writeCsv(file, rows);
							}
						}.start();
					}
				}

			}
		});
		// Navigation items come first, then the copy and export items, split by separators.
		popup.add(this.actionSessionsMenuItem);
		popup.addSeparator();
		popup.add(this.actionHandsMenuItem);
		popup.add(this.actionResultsMenuItem);
		popup.add(this.actionEvolutionMenuItem);

		popup.addSeparator();
		popup.add(this.copyNotesMenuItem);
		popup.add(this.copyPseudoMenuItem);
		popup.add(this.copyPseudoAndNotesMenuItem);
		popup.add(this.copyStatsMenuItem);
		popup.add(this.exportStatsMenuItem);
	}

	/**
	 * Overridable flag; answers true in this class.
	 */
	protected boolean isSelectionChangeEnabled() {
		return true;
	}

	protected boolean hasTopPanel() {
		return true;
	}

	/**
	 * Empty hook for subclasses.
	 */
	public void synchronize() {

	}

	/**
	 * Subclasses must override this; most methods here dereference the result.
	 */
	public PokerPlayer getPlayer() {
		return null;
	}

	/**
	 * Player id 0 hides the category and bookmark controls. Otherwise the bookmark state is read
	 * back from the player service, and the manual category is stored on the player only when
	 * non-zero; the returned value, 0 included, still picks the button's name and color.
	 */
	public void reloadCategory() {
		if (getPlayer().getId() == 0) {
			categoryDropDown.setVisible(false);
			bookmarkLabel.setVisible(false);
		} else {
			categoryDropDown.setVisible(true);
			bookmarkLabel.setVisible(true);
			SimplePokerPlayer player = SelnolinApplication.getPlayerService().getSimplePlayer(getPlayer().getId());
			bookmarkLabel.setIcon(player.isBookmark() ? bookmarkIcon : noBookmarkIcon);
			bookmarkLabel.setToolTipText(player.isBookmark() ? 
					I18NManager.getMessage("hands.tooltip.unbookmark") : 
						I18NManager.getMessage("hands.tooltip.bookmark"));
			int category = SelnolinApplication.getPlayerService().getManualPlayerCategory(getPlayer().getId(), getPlayer().getPseudo(), getPlayer().getRoomType());
			if (category != 0) {
				getPlayer().setManualCategory(category);
			}
			String categoryName = SelnolinApplication.getHudDisplayService().getCategorisationName(category);
			categoryDropDown.setIcon(new ColoredImageIcon(SelnolinApplication.getHudDisplayService().getCategorisationColor(category),15,15,10));
			categoryDropDown.setText(categoryName);
		}
	}

	/**
	 * Clears dataLoaded before switching cards, so copy and export stay disabled until
	 * dataReloaded runs.
	 */
	public void showWait() {
		dataLoaded = false;
		this.centerCardLayout.last(this.centerPanel);
	}

	/**
	 * Exceptions from the layout are swallowed so returning to the data card never fails the
	 * caller.
	 */
	public void hideWait() {
		try {
			this.centerCardLayout.first(this.centerPanel);
		} catch (Exception e) {
		}
	}

	/**
	 * Last tab, stat index and game passed to reloadData.
	 */
	int lastTab = 0;

	public int getLastTab() {
		return lastTab;
	}

	public void setLastTab(int lastTab) {
		this.lastTab = lastTab;
	}

	public int getLastStatIndex() {
		return lastStatIndex;
	}

	public void setLastStatIndex(int lastStatIndex) {
		this.lastStatIndex = lastStatIndex;
	}
	int lastStatIndex = 0;
	PokerGame game;

	public PokerGame getGame() {
		return game;
	}
	/**
	 * Defaults to the stored game; the notes panel reads it through this method.
	 */
	public PokerGame getLiveGame() {
		return getGame();
	}

	/**
	 * Marks the summary's player as recently viewed, records tab, stat index and game, refreshes
	 * category, shows the wait card, stores configuration and view mode in the summary, updates
	 * the method label, then delegates. game.getId() is read unless the method is one of the three
	 * global ones, and game.getTable() only for the current table method, so game must be non-null
	 * in those cases. E.g. HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO passes 0 for both.
	 */
	public void reloadData(boolean reloadSummary, DataConfiguration dataConfiguration, int tab,int statIndex, PokerGame game) {
		SelnolinApplication.getPlayerService().recentViewPlayer(this.getStatisticsSummary().getPlayerId());
		lastTab = tab;
		lastStatIndex = statIndex;
		this.game = game;
		reloadCategory();
		showWait();
		this.getStatisticsSummary().setDataConfiguration(dataConfiguration);
		this.getStatisticsSummary().setViewMode(this.getViewMode());
		methodLabel.setText(I18NManager.getMessage("tabs.hud.filters.statistics." + getStatisticMethod()));
		// global methods use no game id; only the current table method passes the table
		this.statisticViewGlobalChoosingPanel.reloadData(this.getDataConfiguration(),
				reloadSummary, tab, statIndex, game,
				getStatisticMethod() == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL ?
						0 : (getStatisticMethod() == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO ?
								0 : (getStatisticMethod() == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS ?
										0: game.getId())),
										getStatisticMethod() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE ?
												game.getTable() : 0, getViewMode());
	}
	/**
	 * With this default, reloadData reads game.getId() and passes 0 as table.
	 */
	protected StatisticMethod getStatisticMethod() {
		return StatisticMethod.HUD_STATISTICS_METHOD_EMPTY;
	}
	public boolean isHero() {
		return false;
	}
	/**
	 * Called from the choosing panel's callback once the tabs are reloaded.
	 */
	public void dataReloaded() {
		dataLoaded = true;
		this.hideWait();
	}

	/**
	 * Relies on getStatisticsSummary being overridden to return non-null.
	 */
	public int getSessionType() {
		return getStatisticsSummary().getSessionType();
	}

	public void notesUpdated(String notes) {

	}

	/**
	 * Generic key; subclasses may return their own.
	 */
	public String getProfileModePropertyKey() {
		return "profile_mode_generic";
	}

	/**
	 * Returns null here; getDataConfiguration, setDataConfiguration, getSessionType, reloadData
	 * and the action handlers all dereference it.
	 */
	public StatisticSummary getStatisticsSummary() {
		return null;
	}
	public DataConfiguration getDataConfiguration() {
		return getStatisticsSummary().getDataConfiguration();
	}
	public void setDataConfiguration(DataConfiguration dataConfiguration) {
		getStatisticsSummary().setDataConfiguration(dataConfiguration);
	}

	/**
	 * Ignored; the copy handlers do not track clipboard ownership.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {

	}

	protected boolean isHudDetailedDialog() {
		return false;
	}
	/**
	 * Same answer as isHudDetailedDialog, so overriding that one changes both.
	 */
	public boolean isInHudPopup() {
		return isHudDetailedDialog();
	}
	/**
	 * Hook called after the reload button's reloadData; empty here.
	 */
	public void manualReload() {

	}
	public int getSelectedStatId() {
		return selectedStatId;
	}
	public void setStatIdSelected(int selectedStatId) {
		this.selectedStatId = selectedStatId;
	}
	public StatisticViewGlobalChoosingPanel getStatisticViewGlobalChoosingPanel() {
		return statisticViewGlobalChoosingPanel;
	}
	public JHandButton getReloadButton() {
		return reloadButton;
	}
	public XHandDropDownButton getCategoryDropDown() {
		return categoryDropDown;
	}
	/**
	 * Delegates the decision to the HUD display service for the current player.
	 */
	public boolean hideInfos() {
		return SelnolinApplication.getHudDisplayService().hidePokerstarsInfo(getPlayer());
	}

}
