/*
 * Shows the hands behind a statistic in a Swing panel: a summary header with two buttons that open
 * other module views, a quick filter bar, and a PagingTable of SimplePokerHand rows. Rows are
 * fetched through the hand service using this panel's filter node, game and player id. The table's
 * reloadData override fetches the whole list at once, cuts it down to the selected rows-per-page,
 * and builds a ReplayHandList that the double-click and replay actions then position and open.
 * Selection callbacks enable or disable the shared menu items and toolbar buttons. Listeners are
 * wired to the popup once, while its content is rebuilt each time it opens; bookmark and category
 * actions write through the hand service and then repaint or reload.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.hand.HandModule;
import com.selnolin.gui.hand.HandModuleSummary;
import com.selnolin.gui.hand.list.HandCellRenderer;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.replayer.ReplayerVariables;
import com.selnolin.gui.replayer.model.ReplayHandList;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXTable;

/**
 * Extends SubModule with SimplePokerHand as the row type. Fields assigned here but not declared,
 * such as dataTable, defaultSortName and defaultSortDirection, are inherited from the base class,
 * since fields coming from interfaces cannot be reassigned.
 */
public class HandListStatisticDetailsPanel extends SubModule<SimplePokerHand> 
implements MysqlVariables, ReplayerVariables {

	/**
	 * Set and read only through setHandsPokerResult and getPokerResult; nothing else in this class
	 * uses it.
	 */
	private HandResult HandsPokerResult;
	
	/**
	 * The renderer is handed the table as soon as the table is built, so it can reach table state
	 * while painting cells.
	 */
	private final HandCellRenderer handsCellRenderer = new HandCellRenderer();

	/**
	 * Menu labels reuse message keys whose text may contain HTML centering and line breaks meant
	 * for the toolbar buttons. The replace chain strips those so the label reads on one menu line,
	 * e.g. "<html><center>A<br>B</center></html>" becomes "A B".
	 */
	private final JMenu categorizeMenu = new XMenu(I18NManager.getMessage("sessions.toolbar.categorize").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "));
	private final JMenuItem bookmarkMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.bookmark").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "),bookmarkIcon);
	private final JMenuItem sessionHandsMenuItem = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_hands").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "),dataIcon);
	private final JMenuItem sessionResultsMenuItem = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_results").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "),resultsIcon);
	private final JMenuItem sessionEvolutionMenuItem = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_evolution").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "),evolutionIcon);
	private final JMenuItem replayerMenuItem = new XMenuItem(I18NManager.getMessage("hands.toolbar.replay").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "),replayIcon);

	
	/**
	 * Toolbar counterparts of the popup items, placed by getActionsPanel and enabled or disabled
	 * together with the menu items whenever the selection changes.
	 */
	private final XHandDropDownButton categorizeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("sessions.toolbar.categorize"),categorizeIcon);
	private final XHandDropDownButton sessionHandsDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("hands.toolbar.session"),handsIcon);
	private final JHandActionButton bookmarkButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.bookmark"),bookmarkIcon);
	private final JHandActionButton replayerButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.replay"),replayIcon);

	/**
	 * Filter node behind every query. It starts as an empty FilterNode until setFilterNode
	 * replaces it, and getFilterNode returns it to the summary, the table reload and the bookmark
	 * reload check.
	 */
	private FilterNode nodeForProfil = new FilterNode();

	private final JLabel rowsPerPageLabel = new JLabel(I18NManager.getMessage("pagingtable.toolbar.rows_per_page"));
	/**
	 * Rows-per-page selector, hidden unless a load returns more than 1000 hands.
	 */
	private final XHandDropDownButton rowsPerPageDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	
	/**
	 * Quick filter bar, visible only while setCurrentFilter has been given non-empty text.
	 */
	private final JPanel quickFilterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,0));
	private final JLabel currentFilterLabel = new JLabel();
	private final JLabel deleteFilterLabel = new JLabel(closeIcon);
	
	private final HandModuleSummary summary;

	/**
	 * Replay navigator, rebuilt after each load that is still current. It stays null until the
	 * first such load finishes, so the replay actions rely on a load having completed.
	 */
	private ReplayHandList monitor = null;

	/**
	 * Lets the table's initPopupMenu callback attach listeners a single time, however often the
	 * table calls it.
	 */
	private boolean popupMenuInited = false;

	/**
	 * Builds the header, quick filter bar and table, then adds the mouse listeners. The summary
	 * and the table both call back into this panel for the filter node and the player id.
	 */
	public HandListStatisticDetailsPanel(HandModule module) {
		super(module,1);

		// Initial sort values; they are overwritten again just before the table is created.
		defaultSortName = "START_DATE";
		defaultSortDirection = "DESC";

		JPanel northPanel = new JPanel(new BorderLayout(0,0));
		northPanel.setBackground(Color.BLACK);
		
		// The summary takes its filter node and player id from this panel and reloads through the
		// table, so the header and the list always query with the same criteria.
		summary = new HandModuleSummary(module) {
			@Override
			protected FilterNode getFilterNode() {
				return HandListStatisticDetailsPanel.this.getFilterNode();
			}
			@Override
			public void doReloadData() {
				dataTable.reloadData();
			}
			@Override
			public int getPlayerId() {
				return HandListStatisticDetailsPanel.this.getPlayerId();
			}
		};
		summary.setBorder(new EmptyBorder(5,0,5,0));

		JPanel summaryPanel = new JPanel(new BorderLayout());
		summaryPanel.setOpaque(false);
		summaryPanel.add(summary,BorderLayout.CENTER);
		JPanel buttonsPanel = new JPanel(new GridLayout(2,1,1,1));
		buttonsPanel.setOpaque(false);
		summaryPanel.add(buttonsPanel,BorderLayout.EAST);
		// Both buttons open another module view with a copy of this panel's filters minus
		// statistic_not_done. They differ only in the third argument passed to showModule.
		final JHandActionButton showHandsResultButton = new JHandActionButton(I18NManager.getMessage("tabs.2.1.2"),resultsIcon);
		showHandsResultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainPanel.getMainPanel().showModule(3,getModuleInt(),2,getFiltersForHandsTab());
			}
		});
		final JHandActionButton showChartResultButton = new JHandActionButton(I18NManager.getMessage("tabs.2.1.3"),evolutionIcon);
		showChartResultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainPanel.getMainPanel().showModule(3,getModuleInt(),3,getFiltersForHandsTab());
			}
		});
		buttonsPanel.add(showHandsResultButton);
		buttonsPanel.add(showChartResultButton);

		northPanel.add(summaryPanel,BorderLayout.CENTER);
		
		quickFilterPanel.setBorder(new EmptyBorder(6,0,3,0));
		quickFilterPanel.add(new JLabel(getModule().getFilterDropDownLabelText()+" :"));
		quickFilterPanel.add(currentFilterLabel);
		quickFilterPanel.add(deleteFilterLabel);
		deleteFilterLabel.setCursor(handCursor);
		deleteFilterLabel.setToolTipText(getModule().getDeleteText());
		// Clicking the cross hides the bar first and then calls deleteCurrentFilter, which has an
		// empty body here; any clearing of the filter itself comes from an override.
		deleteFilterLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				quickFilterPanel.setVisible(false);
				deleteCurrentFilter();
			}
		});
		northPanel.add(quickFilterPanel,BorderLayout.NORTH);
		add(northPanel,BorderLayout.NORTH);


		// This second assignment is the one in effect when the table below is constructed.
		defaultSortName = "START_DATE_T";
		defaultSortDirection = "DESC";
		// The anonymous PagingTable overrides loading, sorting, selection, popup and compact-view
		// hooks. Most of them forward straight to this panel's methods of the same name.
		dataTable = new PagingTable<SimplePokerHand>(getColumns(), getSelectedSortName(), getSelectedSortDirection(),handsCellRenderer,1000000000,BorderLayout.NORTH,false) {
			@Override
			protected LayoutManager getInitLayout() {
				return new BorderLayout(0,7);
			}
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void reloadData(final int reloadIndex, final int start, final int limit,String order,String direction) {
				// With no pseudos configured, an empty list is pushed to the table, the element
				// count is set to 0, the selection is cleared and the wait indicator is hidden.
				if (SelnolinApplication.getParametersService().getAllMyPseudos().size() == 0) {
					TotalList<SimplePokerHand> sessions = new TotalList<>();
					if (getReloadIndex() == reloadIndex) {
						HandListStatisticDetailsPanel.this.updateNbElements(sessions.size());
						setData(sessions);
						super.reloadData(reloadIndex,start,limit,order,direction);
						getSelectedDatas().clear();
						hideWait();
					}																
				}

				// The filter node is read at call time, so a node set through setFilterNode takes
				// effect on the next reload.
				final FilterNode node = HandListStatisticDetailsPanel.this.getFilterNode();

				// cash game hands in money sort without the big blind divisor
				if (SelnolinApplication.getParametersService().isHandCashMoney() && HandListStatisticDetailsPanel.this.getModuleInt() == 2) {
					// e.g. the pot column's "POT_SIZE/BIGBLIND" becomes "POT_SIZE".
					order = order.replace("/BIGBLIND", "");
				} else {
					// Only the literal "*BIGBLIND" is removed. Expressions such as
					// "BB_WON*(BIGBLIND+ANTE)" have a parenthesis in between and pass through
					// unchanged.
					order = order.replace("*BIGBLIND", "");
				}
				// The query is not paged: the whole matching list comes back in the given order
				// and direction.
				TotalList<SimplePokerHand> hands =  SelnolinApplication.getHandService().getHandList(node,game,HandListStatisticDetailsPanel.this.getPlayerId(),order,direction);
				if (getReloadIndex() == reloadIndex) {
					summary.reloadData();
					// The count reported is the full list size, before any truncation.
					HandListStatisticDetailsPanel.this.updateNbElements(hands.size());
					// The selector appears only for lists longer than 1000 and shows the current
					// rows-per-page value.
					if (hands.size() > 1000) {
						rowsPerPageDropDown.setText(""+HandListStatisticDetailsPanel.this.getSelectedRowsPerPage());
						rowsPerPageLabel.setVisible(true);
						rowsPerPageDropDown.setVisible(true);
					} else {
						rowsPerPageLabel.setVisible(false);
						rowsPerPageDropDown.setVisible(false);
					}

					// Local paging: with 2500 hands and 500 rows per page, the table receives the
					// first 500 while the element count stays 2500.
					if (hands.size() > HandListStatisticDetailsPanel.this.getSelectedRowsPerPage()) {
						TotalList<SimplePokerHand> limitedHands = new TotalList<>();
						limitedHands.addAll(hands.subList(0,HandListStatisticDetailsPanel.this.getSelectedRowsPerPage()));
						setData(limitedHands);
						super.reloadData(reloadIndex,start,limit,order,direction);
					} else {
						setData(hands);
						super.reloadData(reloadIndex,start,limit,order,direction);
					}


					// Built from the same node, game and player id, and from the table's current
					// sort, so replay steps through hands in the order the list shows them.
					monitor = new ReplayHandList(node, 
							HandListStatisticDetailsPanel.this.getGame(), HandListStatisticDetailsPanel.this.getPlayerId(), dataTable.getSortName(), dataTable.getSortDirection());


					hideWait();							

				}			
			}
			@Override
			public void manageSorterChanged() {
				// Up to the first load (index 1 or less), a sort change simply reloads. After that
				// it goes through viewConfigurationChanged, which first stores the sort in the
				// module's navigation node.
				if (getReloadIndex() <= 1) {
					reloadData();
				} else {
					viewConfigurationChanged();
				}
			}
			@Override
			public void viewConfigurationChanged() {
				HandListStatisticDetailsPanel.this.viewConfigurationChanged();
			}
			@Override
			public void dataSelectionChanged(SimplePokerHand data) {
				HandListStatisticDetailsPanel.this.dataSelectionChanged(data);
			}
			@Override
			public void multipleDataSelectionChanged(List<SimplePokerHand> datas) {
				HandListStatisticDetailsPanel.this.multipleDataSelectionChanged(datas);
			}
			@Override
			public void dataDoubleClicked(SimplePokerHand data) {
				HandListStatisticDetailsPanel.this.dataDoubleClicked(data);
			}

			@Override
			public void popupMenuShowing(JPopupMenu popupMenu) {
				HandListStatisticDetailsPanel.this.popupMenuShowing(popupMenu);
			}

			@Override
			public void initPopupMenu(JPopupMenu popupMenu) {
				// The flag is set before wiring, so a nested or repeated call cannot add listeners
				// twice.
				if (!HandListStatisticDetailsPanel.this.popupMenuInited) {
					HandListStatisticDetailsPanel.this.popupMenuInited = true;
					HandListStatisticDetailsPanel.this.initPopupMenu(popupMenu);
				}
			}
			// A user refresh reloads the whole module, not only this table.
			@Override
			public void userRefreshCalled() {
				module.reloadData();
			}

			@Override
			public int getDefaultAutoResizeMode() {
				return JTable.AUTO_RESIZE_LAST_COLUMN;
			}

			@Override
			public boolean isCompactViewEnabled() {
				return true;
			}

			// The key includes the module number, e.g. "hands.statistics.compact.2", so each
			// module keeps its own compact setting.
			@Override
			protected String getCompactViewKey() {
				return "hands.statistics.compact."+HandListStatisticDetailsPanel.this.getModuleInt();
			}

			// The compacted row height is 98 and the normal one is 40.
			@Override
			protected int getCompactedRowHeight() {
				return 98;
			}

			@Override
			protected int getNotCompactedRowHeight() {
				return 40;
			}
		};
		// The renderer needs the table reference, which exists only after the constructor call
		// above.
		handsCellRenderer.setPagingTable(dataTable);
		dataTable.setUsePopup(true);
		dataTable.setShowWait(true);						
		dataTable.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		dataTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// The paging buttons are hidden because paging is replaced by the rows-per-page selector
		// and the truncation done in reloadData.
		dataTable.getRefreshButton().setVisible(false);
		dataTable.getFirstButton().setVisible(false);
		dataTable.getPreviousButton().setVisible(false);
		dataTable.getNextButton().setVisible(false);
		dataTable.getLastButton().setVisible(false);
		rowsPerPageLabel.setVisible(false);
		rowsPerPageDropDown.setVisible(false);;
		dataTable.getButtonsPanel().add(rowsPerPageLabel);
		dataTable.getButtonsPanel().add(rowsPerPageDropDown.getComponent());
		// Each value in rowsPerPageValues becomes a menu item. Choosing one stores the value,
		// updates the button text and runs a full reload that applies the new truncation.
		for (final int rowsPerPage:rowsPerPageValues) {
			final XMenuItem item = new XMenuItem(""+rowsPerPage);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectedRowsPerPage(rowsPerPage);
					rowsPerPageDropDown.setText(""+rowsPerPage);
					reloadData();						
				}
			});
			rowsPerPageDropDown.getPopupMenu().add(item);
		}

		// Shows a hand cursor over the bookmark, notes and open columns, but only on rows that
		// hold data. The view column is mapped to its model index, so moving columns does not
		// change which identifier is checked. Any exception leaves the cursor as it was.
		dataTable.getTable().addMouseMotionListener(new MouseMotionAdapter() {					
			@Override
			public void mouseMoved(MouseEvent e) {
				try {
					JTable table = (JTable) e.getSource();
					Point point = e.getPoint();
					int column = table.columnAtPoint(point);
					column = ((JXTable)table).getColumnExt(column).getModelIndex();
					int row = table.rowAtPoint(point);
					if (dataTable.getColumnsIdentifiers().get(column).getName().equals("hands.columns.bookmark") && row >= 0 && dataTable.getData().size() > row) {
						table.setCursor(IconVariables.handCursor);
					} else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("hands.columns.notes") && row >= 0 && dataTable.getData().size() > row) {
						table.setCursor(IconVariables.handCursor);
					} else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("general.columns.open") && row >= 0 && dataTable.getData().size() > row) {
						table.setCursor(IconVariables.handCursor);
					} else {
						table.setCursor(Cursor.getDefaultCursor());
					}
				} catch (Exception ex) {
				} 
			}
		});

		// A click in the bookmark column toggles bookmarks for the current selection. A click in
		// the open column with no modifier keys held opens the row popup. The model index is
		// looked up only for a column index of 0 or more.
		dataTable.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JTable table = (JTable) e.getSource();
				Point point = e.getPoint();
				int column = table.columnAtPoint(point);
				if (column >= 0) {
					column = ((JXTable)table).getColumnExt(column).getModelIndex();
				}
				int row = table.rowAtPoint(point);
				if (dataTable.getColumnsIdentifiers().get(column).getName().equals("hands.columns.bookmark") && row >= 0 && dataTable.getData().size() > row) {
					bookmark(false);
				} else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("general.columns.open") && row >= 0 && dataTable.getData().size() > row  && e.getModifiersEx() == 0) {
					dataTable.showPopup(e);
				}	
			}
		});

		// Scrollbars show only while the pointer is over the viewport: entering sets both policies
		// to AS_NEEDED and leaving sets them to NEVER.
		dataTable.getScroll().getViewport().addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent arg0) {
			}
			@Override
			public void mousePressed(MouseEvent arg0) {
			}        
			@Override
			public void mouseExited(MouseEvent arg0) {
				SelnolinUtils.error("exited");
				dataTable.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
				dataTable.getScroll().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			}
			@Override
			public void mouseEntered(MouseEvent arg0) {
				SelnolinUtils.error("entered");
				dataTable.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				dataTable.getScroll().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);					
			}
			@Override
			public void mouseClicked(MouseEvent arg0) {						
			}
		});
		add(dataTable,BorderLayout.CENTER);

	}
	/**
	 * Copies the filters into a new Properties, so removing statistic_not_done does not alter the
	 * node's own filters.
	 */
	private Properties getFiltersForHandsTab() {
		Properties filters = new Properties();
		filters.putAll(getFilterNode().getFilters());
		filters.remove("statistic_not_done");
		return filters;
	}

	/**
	 * Null or empty text hides the bar; the label text is set either way.
	 */
	public void setCurrentFilter(String currentFilter) {
		quickFilterPanel.setVisible(currentFilter != null && !currentFilter.isEmpty());
		currentFilterLabel.setText(currentFilter);
	}																		


	protected void deleteCurrentFilter() {
	}

	/**
	 * Copies the table's sorted column name and direction into the selected sort and into the
	 * module's global navigation node, then reloads so the query uses the new order.
	 */
	public void viewConfigurationChanged() {

		setSelectedSortName(dataTable.getSortedColumn().getSortName());

		setSelectedSortDirection(dataTable.getSortedColumn().getSortDirection());

		getModule().getGlobalNavigationNode().setSortName(getSelectedSortName());

		getModule().getGlobalNavigationNode().setSortDirection(getSelectedSortDirection());

		reloadData();
	}







	/**
	 * With more than one row selected every selected hand is collected; otherwise only the single
	 * selected hand. If every collected hand is already bookmarked they are all unbookmarked,
	 * otherwise all are bookmarked. E.g. 3 selected with 2 bookmarked gives 3 bookmarked. Each
	 * hand is saved on its own.
	 */
	@Override
	public void bookmark(boolean forceBookmark) {
		boolean allEverBookmarked = true;
		List<SimplePokerHand> hands = new ArrayList<>();
		if (dataTable.getSelectedDatas() != null &&	dataTable.getSelectedDatas().size() > 1) {
			for (SimplePokerHand content : dataTable.getSelectedDatas()) {
				SimplePokerHand hand = content.getSimpleHand();;
				hands.add(hand);
				if (!hand.isBookmark()) {
					allEverBookmarked = false;
				}
			}
		} else if (dataTable.getSelectedData() != null) {
			SimplePokerHand hand = dataTable.getSelectedData().getSimpleHand();
			hands.add(hand);
			if (!hand.isBookmark()) {
				allEverBookmarked = false;
			}
		}
		if (hands.size() > 0) {
			for (SimplePokerHand hand : hands) {
				if (forceBookmark) {
					hand.setBookmark(!allEverBookmarked);
				} else {
					hand.setBookmark(!allEverBookmarked);
				}
				SelnolinApplication.getHandService().bookmarkHand(hand);
			}
			// The node is compared by identity with the shared bookmark nodes. In those lists
			// membership changes, so the module reloads; elsewhere a repaint is enough to update
			// the icons.
			FilterNode node = getFilterNode();
			if (node == ParameterVariables.nodeHandsBookmarksTournament || node == ParameterVariables.nodeHandsBookmarksCashgame) {
				getModule().reloadData();
			} else {
				dataTable.repaint();
			}
		}
	}


	/**
	 * Day-first date pattern with a 24-hour clock time.
	 */
	public static SimpleDateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy, HH:mm");

	/**
	 * The list order fixes the model indices that the mouse listeners resolve by column name. The
	 * second string is the sort expression passed as order to getHandList, or empty where there is
	 * none. The level column exists only for module 1, so positions after it differ between
	 * modules.
	 */
	public List<PagingColumn> getColumns() {

		List<PagingColumn> columns = new ArrayList<>();

		columns.add(new PagingColumn("hands.columns.bookmark","BOOKMARK",true,false, 35).setIconLeftBorderWidth(13));																
		columns.add(new PagingColumn("hands.columns.notes","NOTES",true,false, 20));
		columns.add(new PagingColumn("hands.columns.start_date","START_DATE",true,false, false));
		columns.add(new PagingColumn("hands.columns.game_format","NBPLAYERS",true,false, 20));
		columns.add(new PagingColumn("hands.columns.category","CATEGORY",true,false, 8));
		
		columns.add(new PagingColumn("hands.columns.situation","",false,false,false, 83).showWhenCompacted());
		
		if (getModuleInt() == 1) {
			// Added only when getModuleInt() is 1.
			columns.add(new PagingColumn("hands.columns.level", "COALESCE(hand_levels.LEVEL_L,0)", true, false, true, 60).setCompactable());			
		}
		columns.add(new PagingColumn("hands.columns.blinds", "BIGBLIND", true, false, true, 80).setCompactable());
		// This expression and the other "*(BIGBLIND+ANTE)" sorts keep their multiplier in
		// reloadData; only "POT_SIZE/BIGBLIND" is rewritten, for module 2 in cash money mode.
		columns.add(new PagingColumn("hands.columns.nb_bb", "BB_START*(BIGBLIND+ANTE)", true, false, false, 80).setCompactable());
		columns.add(new PagingColumn("hands.columns.position", "POSITION", true, false, false, 80).setCompactable());
		columns.add(new PagingColumn("hands.columns.profiling"  , "-HOLECARDS_VALUE", true, false, 155));
		columns.add(new PagingColumn("hands.columns.flop","",false,false, 120));
		columns.add(new PagingColumn("hands.columns.turn","",false,false, 100));
		columns.add(new PagingColumn("hands.columns.river","",false,false, 100));
		columns.add(new PagingColumn("hands.columns.percentage","PERCENTAGE",true,false,false, 70).setCompactable());
		columns.add(new PagingColumn("hands.columns.vilain_name", "PLAYERS.PSEUDO", true, false, true, 100).setCompactable());
		columns.add(new PagingColumn("hands.columns.vilain", "VILAIN_HOLECARDS_VALUE", true, false, true, 140).setCompactable());
		columns.add(new PagingColumn("hands.columns.pot","POT_SIZE/BIGBLIND",true,false,false, 100).setCompactable());
		columns.add(new PagingColumn("hands.columns.results"       ,"BB_WON*(BIGBLIND+ANTE)",false,false, false, 153).showWhenCompacted());
		columns.add(new PagingColumn("hands.columns.netBB","BB_WON*(BIGBLIND+ANTE)",true,false, false, 80).setCompactable());
		columns.add(new PagingColumn("hands.columns.netEvBB","BB_WON_EV*(BIGBLIND+ANTE)",true,false, false, 80).setCompactable());
		columns.add(new PagingColumn("hands.columns.diffEvBB", "(BB_WON -BB_WON_EV)*(BIGBLIND+ANTE)", true, false, false, 80).setCompactable());
		columns.add(new PagingColumn("hands.columns.vs_hero", "BB_WON_HERO*(BIGBLIND+ANTE)", true, false, false, 80).setCompactable());
		columns.add(new PagingColumn("hands.columns.vs_hero_ev", "IFNULL(hand_vs_hero_ev.BB_WON_HERO_EV, BB_WON_HERO)*(BIGBLIND+ANTE)", true, false, false, 80).setCompactable());
		columns.add(new PagingColumn("hands.columns.line_ev","IFNULL(hand_line_ev.BB_WON_LINE_EV, BB_WON)*(BIGBLIND+ANTE)", true, false, false, 80).setCompactable());														
		// A 1-pixel trailing column; with AUTO_RESIZE_LAST_COLUMN the last column takes up width
		// changes.
		columns.add(new PagingColumn("","",false,true,true,1));

		return columns;
	}


	public HandResult getPokerResult() {
		return HandsPokerResult;
	}

	public void setHandsPokerResult(HandResult result) {
		HandsPokerResult = result;
	}

	@Override
	public PagingTable<SimplePokerHand> getDataTable() {
		return dataTable;
	}


	/**
	 * The setter reloads the table; no other code in this class reads the flag.
	 */
	private boolean showDetails = true;

	/**
	 * Package-private, set through setGame and read by reloadData and when the replay monitor is
	 * built.
	 */
	PokerGame game;

	public boolean isShowDetails() {
		return showDetails;
	}

	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
		dataTable.reloadData();
	}

	/**
	 * Works on the table's selected hand rather than the argument. Absolute index = (page - 1) *
	 * rowsPerPage + selected row; e.g. page 2, 50 rows per page and row 3 give 53. The monitor is
	 * positioned, attached to the hand and handed to the replayer.
	 */
	public void dataDoubleClicked(SimplePokerHand data) {
		SimplePokerHand hand = dataTable.getSelectedData().getSimpleHand();
		int index = ((dataTable.getCurrentPage()-1)*dataTable.getRowsPerPage())+dataTable.getTable().getSelectedRow();
		monitor.setCurrentHandIndex(index);
		hand.setMonitor(monitor);
		MainPanel.replay(hand.getMonitor());
	}

	/**
	 * Attaches listeners to the shared menu items a single time. Toolbar buttons reuse the first
	 * listener of their menu item, so getActionListeners()[0] must be read only after that
	 * listener has been added.
	 */
	private void initPopupMenu(JPopupMenu popupMenu) {
		categorizeMenu.setIcon(categorizeIcon);

		bookmarkMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bookmark(true);					
			}
		});
		bookmarkButton.addActionListener(bookmarkMenuItem.getActionListeners()[0]);

		sessionHandsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The three session actions each load the game for the selected hand's tournament
				// id, player id and session type, then open it; only the final int passed to
				// openGame differs.
				SimplePokerHand hand = dataTable.getSelectedData().getSimpleHand();
				PokerGame game = SelnolinApplication.getGameService().getGame(hand.getTournamentId(),hand.getPlayerId(),hand.getSessionType());
				SelnolinWindow.getWindow().openGame(game,hand.getPlayerId(),GuiUtils.getWindowAncestor(HandListStatisticDetailsPanel.this),3);
			}
		});
		sessionResultsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SimplePokerHand hand = dataTable.getSelectedData().getSimpleHand();
				PokerGame game = SelnolinApplication.getGameService().getGame(hand.getTournamentId(),hand.getPlayerId(),hand.getSessionType());
				SelnolinWindow.getWindow().openGame(game,hand.getPlayerId(),GuiUtils.getWindowAncestor(HandListStatisticDetailsPanel.this),4);
			}
		});
		sessionEvolutionMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SimplePokerHand hand = dataTable.getSelectedData().getSimpleHand();
				PokerGame game = SelnolinApplication.getGameService().getGame(hand.getTournamentId(),hand.getPlayerId(),hand.getSessionType());
				SelnolinWindow.getWindow().openGame(game,hand.getPlayerId(),GuiUtils.getWindowAncestor(HandListStatisticDetailsPanel.this),5);						
			}
		});

		replayerMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SimplePokerHand hand = dataTable.getSelectedData().getSimpleHand();
				int index = ((getDataTable().getCurrentPage()-1)*getDataTable().getRowsPerPage())+getDataTable().getTable().getSelectedRow();
				monitor.setCurrentHandIndex(index);
				hand.setMonitor(monitor);
				MainPanel.replay(hand.getMonitor());
			}
		});
		replayerButton.addActionListener(replayerMenuItem.getActionListeners()[0]);

		// The dropdown rebuilds its three items on each press, reusing the listeners of the shared
		// session menu items.
		sessionHandsDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sessionHandsDropDown.getPopupMenu().removeAll();
				final JMenuItem sessionHands = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_hands"),IconVariables.dataIcon);
				sessionHands.addActionListener(sessionHandsMenuItem.getActionListeners()[0]);
				sessionHandsDropDown.getPopupMenu().add(sessionHands);
				final JMenuItem sessionResults = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_results"),IconVariables.resultsIcon);
				sessionResults.addActionListener(sessionResultsMenuItem.getActionListeners()[0]);
				sessionHandsDropDown.getPopupMenu().add(sessionResults);
				final JMenuItem sessionEvolution = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_evolution"),IconVariables.evolutionIcon);
				sessionEvolution.addActionListener(sessionEvolutionMenuItem.getActionListeners()[0]);
				sessionHandsDropDown.getPopupMenu().add(sessionEvolution);
			}
		});

		// Rebuilt on each press from the current colour configuration, so renamed or hidden
		// categories show up at once. Each item applies its category to every selected row: a
		// database update, a list update, then the in-memory hand.
		categorizeDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				categorizeDropDown.getPopupMenu().removeAll();
				final ColorsConfiguration config = SelnolinApplication.getHandService().getCategorisationColorsConfig();
				// Goes through levels -1 to 9 (11 in all) and adds only the ones the configuration
				// marks visible.
				for (int category = -1; category < 10; category++) {
					if (config.isLevelVisible(category)) {
						final FilterNode node = getModule().getNodesCategories().get(category);
						Icon icon = new ColoredImageIcon(config.getLevelColor(category), 15, 15,5);
						JMenuItem categoryMenuItem = new XMenuItem(config.getLevelName(category),icon);		 
						categoryMenuItem.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent evt) {
								for (int row:dataTable.getTable().getSelectedRows()) {
									SimplePokerHand hand = dataTable.getData().get(row).getSimpleHand();
									SelnolinApplication.getHandService().updateHandCategory(hand.getId(), hand.getSessionType(), node.getCategory("hand_categories"));
									SelnolinApplication.getHandService().updateHandCategoryFromList(node.getCategory("hand_categories"), hand);
									hand.setCategory(node.getCategory("hand_categories"));
								}
								dataTable.repaint();
							}
						});
						categorizeDropDown.getPopupMenu().add(categoryMenuItem);
					}
				}
				categorizeDropDown.addSeparator();
				JMenuItem optionsButton = new XMenuItem(I18NManager.getMessage("tabs.3.options.1")+"...",IconVariables.optionsIcon);				
				optionsButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						// Sends the "categorisation_hands" command to the main panel to open the
						// categorisation options.
						MainPanel.getMainPanel().actionPerformed(new ActionEvent(this,0,"categorisation_hands"));
					}
				});
				categorizeDropDown.getPopupMenu().add(optionsButton);
			}
		});
	}

	/**
	 * Single selection: every action is enabled exactly when a hand is selected.
	 */
	public void dataSelectionChanged(SimplePokerHand data) {
		dataTable.setSelectedData(data);
		categorizeMenu.setEnabled(data != null);
		bookmarkMenuItem.setEnabled(data != null);
		sessionHandsMenuItem.setEnabled(data != null);
		sessionResultsMenuItem.setEnabled(data != null);
		sessionEvolutionMenuItem.setEnabled(data != null);
		replayerMenuItem.setEnabled(data != null);
		categorizeDropDown.setEnabled(data != null);
		bookmarkButton.setEnabled(data != null);
		sessionHandsDropDown.setEnabled(data != null);
		replayerButton.setEnabled(data != null);
	}

	/**
	 * Categorize and bookmark accept any non-empty selection. Session and replay actions need
	 * exactly one hand, since they read getSelectedData.
	 */
	public void multipleDataSelectionChanged(List<SimplePokerHand> datas) {
		dataTable.setSelectedDatas(datas);
		categorizeMenu.setEnabled(datas.size() > 0);
		bookmarkMenuItem.setEnabled(datas.size() > 0);
		sessionHandsMenuItem.setEnabled(datas.size() == 1);
		sessionResultsMenuItem.setEnabled(datas.size() == 1);
		sessionEvolutionMenuItem.setEnabled(datas.size() == 1);
		replayerMenuItem.setEnabled(datas.size() == 1);
		categorizeDropDown.setEnabled(datas.size() > 0);
		bookmarkButton.setEnabled(datas.size() > 0);
		sessionHandsDropDown.setEnabled(datas.size() == 1);
		replayerButton.setEnabled(datas.size() == 1);
	}

	/**
	 * Clears and refills the popup each time it opens, so the category submenu follows the current
	 * configuration. The shared items are added back each time; in Swing a component has a single
	 * parent, so adding it again moves it.
	 */
	private void popupMenuShowing(JPopupMenu popupMenu) {
		popupMenu.removeAll();
		categorizeMenu.getPopupMenu().removeAll();
		ColorsConfiguration config = SelnolinApplication.getHandService().getCategorisationColorsConfig();
		for (int category = -1 ; category < 10; category++) {
			if (config.isLevelVisible(category)) {
				final FilterNode node = getModule().getNodesCategories().get(category);
				Icon icon = new ColoredImageIcon(config.getLevelColor(category), 15, 15,5);
				JMenuItem categoryMenuItem = new XMenuItem(config.getLevelName(category),icon);
				categoryMenuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						// The category is set on the hand before and after the service calls, and
						// the table is repainted for each row as well as once at the end.
						for (int row:dataTable.getTable().getSelectedRows()) {
							SimplePokerHand hand = dataTable.getData().get(row).getSimpleHand();
							hand.setCategory(node.getCategory("hand_categories"));
							getDataTable().repaint();
							SelnolinApplication.getHandService().updateHandCategory(hand.getId(), hand.getSessionType(), node.getCategory("hand_categories"));
							SelnolinApplication.getHandService().updateHandCategoryFromList(node.getCategory("hand_categories"), hand);
							hand.setCategory(node.getCategory("hand_categories"));
						}
						dataTable.repaint();
					}
				});
				categorizeMenu.add(categoryMenuItem);
			}
		}
		categorizeMenu.getPopupMenu().addSeparator();
		JMenuItem optionsButton = new XMenuItem(I18NManager.getMessage("tabs.3.options.1")+"...",IconVariables.optionsIcon);				
		optionsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainPanel.getMainPanel().actionPerformed(new ActionEvent(this,0,"categorisation_hands"));
			}
		});
		categorizeMenu.getPopupMenu().add(optionsButton);

		popupMenu.add(categorizeMenu);
		popupMenu.add(bookmarkMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(sessionHandsMenuItem);
		popupMenu.add(sessionResultsMenuItem);
		popupMenu.add(sessionEvolutionMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(replayerMenuItem);
	}
	/**
	 * Selects rows 0 to size - 1 of the loaded data, which is the truncated list when truncation
	 * applied.
	 */
	@Override
	public void selectAll() {
		dataTable.getTable().setRowSelectionInterval(0, dataTable.getData().size()-1);
	}
	/**
	 * Returns a new toolbar on each call, painted as a flat handButtonsColor fill and holding the
	 * shared toolbar controls.
	 */
	@Override
	public JComponent getActionsPanel() {
		JToolBar actionsPanel = new JToolBar() {
			@Override
			public void paintComponent(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;	
				int w = getWidth();
				int h = getHeight();
				g2d.setPaint(ColorVariables.handButtonsColor);
				g2d.fillRect(0, 0, w, h);
			}
		};
		actionsPanel.setFloatable(false);
		actionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		actionsPanel.setBackground(toolbarColor);
		actionsPanel.add(categorizeDropDown.getComponent());
		actionsPanel.add(bookmarkButton);											
		actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
		actionsPanel.add(sessionHandsDropDown.getComponent());
		actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
		actionsPanel.add(replayerButton);
		return actionsPanel;
	}
	@Override
	protected boolean hasLegend() {
		return true;
	}
	/**
	 * The legend explains the bookmark, notes and showdown icons used in the rows.
	 */
	@Override
	protected void initLegend() {
		JPanel insideLegendPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		insideLegendPanel.setOpaque(false);
		insideLegendPanel.setBorder(new EmptyBorder(9,5,8,0));
		legendPanel.add(insideLegendPanel,BorderLayout.CENTER);

		insideLegendPanel.add(new JLabel(I18NManager.getMessage("hands.legend.bookmark"),IconVariables.bookmarkIcon,SwingConstants.LEFT));
		insideLegendPanel.add(new JLabel(I18NManager.getMessage("hands.legend.notes"),IconVariables.notesIcon,SwingConstants.LEFT));
		insideLegendPanel.add(new JLabel(I18NManager.getMessage("hands.legend.showdown"),IconVariables.showdownIcon,SwingConstants.LEFT));
	}
	/**
	 * Also the node the summary queries and the one bookmark compares against the bookmark node
	 * constants.
	 */
	@Override
	public FilterNode getFilterNode() {
		return nodeForProfil;
	}

	public void setFilterNode(FilterNode node) {
		nodeForProfil = node;
	}

	public PokerGame getGame() {
		return game;
	}

	public void setGame(PokerGame game) {
		this.game = game;
	}

	/**
	 * The 0 returned here is the player id passed to getHandList, to the summary and to the replay
	 * monitor.
	 */
	@Override
	protected int getPlayerId() {
		return 0;
	}
}
