/*
 * Shows one module's poker hands in a paging table, with a toolbar, a popup menu and a legend that
 * act on the selected rows. initDataTable builds a PagingTable whose reloadData asks the hand
 * service for the whole list. It keeps that list in loadedHands for export and shows only the
 * first getSelectedRowsPerPage() rows. It also rebuilds the ReplayHandList monitor, which the
 * replay actions later index into by row position. The selection callbacks enable or disable the
 * menu items and toolbar buttons. initPopupMenu wires those controls once, and each button reuses
 * the first listener of its matching menu item. The two static fields keep the last panel built on
 * tab 3, one per module value.
 */
package com.selnolin.gui.hand.list;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.hand.edition.HandLogsDialog;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.replayer.ReplayerVariables;
import com.selnolin.gui.replayer.model.ReplayHandList;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.LogPokerHand;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.gui.notification.NotificationService;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXTable;

/**
 * The constructor passes 1 to SubModule and sets the default sort before calling initDataTable. It
 * must do so first, because initDataTable falls back to defaultSortName when the selected sort
 * name matches no column.
 */
public class HandListPanel extends SubModule<SimplePokerHand> implements MysqlVariables, ReplayerVariables {
	/**
	 * Only getPokerResult and setHandsPokerResult read or write this field; nothing else in this
	 * class uses it.
	 */
	private HandResult HandsPokerResult;
	/**
	 * One renderer outlives every table that initDataTable rebuilds; each rebuild points it at the
	 * new PagingTable.
	 */
	private final HandCellRenderer handsCellRenderer = new HandCellRenderer();
	/**
	 * The replace chain strips the html/center wrapper and turns <br> into a space, so a label
	 * written as two-line HTML for the toolbar shows on one line in the menu.
	 */
	private final JMenu categorizeMenu = new XMenu(I18NManager.getMessage("sessions.toolbar.categorize").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "));
	private final JMenuItem bookmarkMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.bookmark").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "), bookmarkIcon);
	private final JMenuItem deleteMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.delete_results"), deleteIcon);
	private final JMenuItem sessionHandsMenuItem = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_hands").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "), dataIcon);
	private final JMenuItem sessionResultsMenuItem = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_results").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "), resultsIcon);
	private final JMenuItem sessionEvolutionMenuItem = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_evolution").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "), evolutionIcon);
	private final JMenuItem showFilesMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.show_files"), fileIcon);
	private final JMenuItem copyTextMenuItem = new JMenuItem(I18NManager.getMessage("hands.toolbar.copy_text"), exportIcon);
	private final JMenuItem exportMenuItem = new JMenuItem(I18NManager.getMessage("x2.export.2"), exportIcon);
	private final JMenuItem exportAllMenuItem = new JMenuItem(I18NManager.getMessage("general.buttons.export_all"), exportIcon);
	private final JMenuItem replayerMenuItem = new XMenuItem(I18NManager.getMessage("hands.toolbar.replay").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "), replayIcon);
	private final JMenuItem publishMenuItem = new JMenuItem(I18NManager.getMessage("x2.selnolin_replayer") + " (Max. 50)", opencardsIcon);
	/**
	 * The popups of these two drop-downs are cleared and filled again on every press, by listeners
	 * added in initPopupMenu.
	 */
	private final XHandDropDownButton categorizeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("sessions.toolbar.categorize"), categorizeIcon);
	private final XHandDropDownButton sessionHandsDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("hands.toolbar.session"), handsIcon);
	private final JHandActionButton bookmarkButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.bookmark"), bookmarkIcon);
	private final JHandActionButton deleteButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.delete_results"), deleteIcon);
	private final JHandActionButton replayerButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.replay"), replayIcon);
	private final JHandActionButton exportButton = new JHandActionButton(I18NManager.getMessage("x2.export.2"), exportIcon);
	private final JHandApplyButton exportAllButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.export_all"), exportIcon);
	private final JHandActionButton publishButton = new JHandActionButton(I18NManager.getMessage("x2.selnolin_replayer") + " (Max. 50)", opencardsIcon);
	private final JHandActionButton showFilesButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.show_files"), fileIcon);
	/**
	 * getFilterNode returns this fresh node when the panel has no module.
	 */
	private final FilterNode nodeForProfil = new FilterNode();
	/**
	 * The label and the drop-down are hidden until a load returns more than 1000 hands.
	 */
	private final JLabel rowsPerPageLabel = new JLabel(I18NManager.getMessage("pagingtable.toolbar.rows_per_page"));
	private final XHandDropDownButton rowsPerPageDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	/**
	 * Null until the first reloadData finishes. It is replaced after every load, and the replay
	 * actions call setCurrentHandIndex on it.
	 */
	private ReplayHandList monitor = null;
	/**
	 * Set by the constructor for tab 3 only. A later panel with the same module value replaces the
	 * earlier one.
	 */
	private static HandListPanel mttHandListPanel = null;
	private static HandListPanel cashHandListPanel = null;

	public static HandListPanel getMttHandListPanel() {
		return mttHandListPanel;
	}

	public static HandListPanel getCashHandListPanel() {
		return cashHandListPanel;
	}

	/**
	 * The module's tab and module value, read through getTab and getModuleInt, decide below
	 * whether this panel is published through the static getters.
	 */
	public HandListPanel(Module module) {
		super(module, 1);
		defaultSortName = "START_DATE";
		defaultSortDirection = "DESC";
		initDataTable();
		// A panel whose module value is 1 becomes mttHandListPanel; any other value becomes
		// cashHandListPanel.
		if (getTab() == 3) {
			if (getModuleInt() == 1) {
				mttHandListPanel = this;
			} else {
				cashHandListPanel = this;
			}
		}
	}

	/**
	 * Lives on the panel rather than the table, so rebuilding the table in initDataTable never
	 * attaches the popup listeners a second time.
	 */
	private boolean popupMenuInited = false;

	/**
	 * Builds a new table; it can be called again to rebuild. On a rebuild the old table is removed
	 * and data is reloaded at the end; on the first call nothing is loaded here.
	 */
	public void initDataTable() {
		// Check the sortname
		boolean found = false;
		// Some sort names exist only for some columns. For example,
		// "COALESCE(hand_levels.LEVEL_L,0)" exists only when getModuleInt() is 1, so a saved sort
		// on it falls back to START_DATE in another module.
		for (PagingColumn col : getColumns()) {
			if (col.getSortName().equals(getSelectedSortName())) {
				found = true;
				break;
			}
		}
		if (!found) {
			setSelectedSortName(defaultSortName);
		}
		// reload becomes true only when an earlier table existed, so the first build does not
		// trigger a load.
		boolean reload = false;
		if (dataTable != null) {
			remove(dataTable);
			reload = true;
		}
		// The anonymous subclass loads the data and forwards the table callbacks to the panel's
		// own methods of the same name.
		dataTable = new PagingTable<SimplePokerHand>(getColumns(), getSelectedSortName(), getSelectedSortDirection(), handsCellRenderer, 1000000000, BorderLayout.NORTH, false) {
			@Override
			protected LayoutManager getInitLayout() {
				return new BorderLayout(0, 7);
			}

			@Override
			public void reloadData(int reloadIndex, int start, int limit, String order, String direction) {
				// Without any profile pseudo, show an empty list first
				if (SelnolinApplication.getParametersService().getAllMyPseudos().size() == 0) {
					// The empty list goes through the same updateNbElements, setData and
					// super.reloadData steps as real data, and the selection is cleared.
					TotalList<SimplePokerHand> data = new TotalList<SimplePokerHand>();
					if (getReloadIndex() == reloadIndex) {
						updateNbElements(data.size());
						setData(data);
						super.reloadData(reloadIndex, start, limit, order, direction);
						getSelectedDatas().clear();
						hideWait();
					}
				}
				// Load the data
				FilterNode node = getFilterNode();
				// Sort expressions from getColumns carry "/(BIGBLIND+ANTE)" or "*(BIGBLIND+ANTE)".
				// When the matching setting applies (cash money with module 2, chips with module
				// 1), the divisor is dropped: "POT_SIZE/(BIGBLIND+ANTE)" becomes "POT_SIZE".
				// Otherwise the multiplier is dropped: "BB_WON*(BIGBLIND+ANTE)" becomes "BB_WON".
				if (SelnolinApplication.getParametersService().isHandCashMoney() && getModuleInt() == 2) {
					order = order.replace("/(BIGBLIND+ANTE)", "");
				} else if (SelnolinApplication.getParametersService().isHandMttChips() && getModuleInt() == 1) {
					order = order.replace("/(BIGBLIND+ANTE)", "");
				} else {
					order = order.replace("*(BIGBLIND+ANTE)", "");
				}
				// For module 2 without the cash-money setting, the bonus column's "BONUS*BIGBLIND"
				// sorts on plain "BONUS".
				if(!SelnolinApplication.getParametersService().isHandCashMoney() && getModuleInt() == 2) {
					order = order.replace("BONUS*BIGBLIND","BONUS");
				}
				// No start or limit is passed, so the service returns every matching hand; start
				// and limit reach only super.reloadData.
				TotalList<SimplePokerHand> hands = SelnolinApplication.getHandService().getHandList(node, getSession(), getPlayerId(), order, direction);
				if (getReloadIndex() == reloadIndex) {
					// The full list is kept so that getExportData can export hands that are not
					// shown in the table.
					loadedHands = hands;
					updateNbElements(hands.size());
					if (hands.size() > 1000) {
						rowsPerPageDropDown.setText("" + getSelectedRowsPerPage());
						rowsPerPageLabel.setVisible(true);
						rowsPerPageDropDown.setVisible(true);
					} else {
						rowsPerPageLabel.setVisible(false);
						rowsPerPageDropDown.setVisible(false);
					}
					// Only the first rows are shown. With 2500 hands and 1000 rows per page, rows
					// 0 to 999 go into the table, and the other 1500 stay only in loadedHands. The
					// subList view is copied into a new TotalList.
					if (hands.size() > getSelectedRowsPerPage()) {
						TotalList<SimplePokerHand> visibleHands = new TotalList<SimplePokerHand>();
						visibleHands.addAll(hands.subList(0, getSelectedRowsPerPage()));
						setData(visibleHands);
						super.reloadData(reloadIndex, start, limit, order, direction);
					} else {
						setData(hands);
						super.reloadData(reloadIndex, start, limit, order, direction);
					}
					hideWait();
				}

				// The monitor is built outside the reloadIndex check, from the current filter,
				// session and table sort. The replay actions index into it by row position, so its
				// order should follow the table's.
				monitor = new ReplayHandList(node, getSession(), dataTable.getSortName(), dataTable.getSortDirection());

			}

			@Override
			public void manageSorterChanged() {
				if (getReloadIndex() <= 1) {
					reloadData();
				} else {
					viewConfigurationChanged();
				}
			}

			@Override
			public void viewConfigurationChanged() {
				HandListPanel.this.viewConfigurationChanged();
			}

			@Override
			public void dataSelectionChanged(SimplePokerHand data) {
				HandListPanel.this.dataSelectionChanged(data);
			}

			@Override
			public void multipleDataSelectionChanged(List<SimplePokerHand> datas) {
				HandListPanel.this.multipleDataSelectionChanged(datas);
			}

			@Override
			public void dataDoubleClicked(SimplePokerHand data) {
				HandListPanel.this.dataDoubleClicked(data);
			}

			@Override
			public void popupMenuShowing(JPopupMenu popupMenu) {
				HandListPanel.this.popupMenuShowing(popupMenu);
			}

			@Override
			public void initPopupMenu(JPopupMenu popupMenu) {
				// initPopupMenu runs only on the first call; later calls leave the listeners as
				// they are.
				if (!popupMenuInited) {
					popupMenuInited = true;
					HandListPanel.this.initPopupMenu(popupMenu);
				}
			}

			@Override
			public int getDefaultAutoResizeMode() {
				return JTable.AUTO_RESIZE_OFF;
			}

			// The table's own refresh button is hidden below, so a user refresh goes through the
			// module.
			@Override
			public void userRefreshCalled() {
				// Refresh the data
				module.reloadData();
			}

			@Override
			public boolean isCompactViewEnabled() {
				return true;
			}

			@Override
			protected String getCompactViewKey() {
				// The module value is part of the key, so each module remembers its own compact
				// setting.
				return "hands.compact." + getModuleInt();
			}

			@Override
			protected int getCompactedRowHeight() {
				// Row height in compact view; getNotCompactedRowHeight gives 40 for the normal
				// view.
				return 98;
			}

			@Override
			protected int getNotCompactedRowHeight() {
				return 40;
			}

			@Override
			protected String getCSVHeader() {
				return HandListPanel.this.getCSVHeader();
			}

			@Override
			protected String getCSV(SimplePokerHand line) {
				// The summaries come from the ThreadLocal filled by prepareExport on the same
				// thread. They are keyed by hand id, "_" and player id, for example "42_7". When
				// no summary matches, the row's own simple hand is written.
				final Map<String, SimplePokerHand> summaries = exportSummaries.get();
				final SimplePokerHand summary = summaries != null ? summaries.get(line.getId() + "_" + line.getPlayerId()) : null;
				return HandListPanel.this.getCSV(summary != null ? summary : line.getSimpleHand());
			}

			@Override
			protected TotalList<SimplePokerHand> getExportData() {
				// Exports the whole list from the last accepted load, not only the rows the table
				// shows.
				return loadedHands;
			}

			@Override
			protected void prepareExport(List<SimplePokerHand> lines) {
				// The map is stored per thread and replaced on each export, so getCSV reads the
				// summaries of the current export only.
				exportSummaries.set(SelnolinApplication.getHandService().getSimpleHandSummaries(lines));
			}
		};
		// Must follow the table's creation, because the renderer is shared across rebuilds.
		handsCellRenderer.setPagingTable(dataTable);
		dataTable.setUsePopup(true);
		dataTable.setShowWait(true);
		dataTable.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The table shows one page only, so the refresh and page navigation buttons are hidden;
		// the row count is chosen through the drop-down added next.
		dataTable.getRefreshButton().setVisible(false);
		dataTable.getFirstButton().setVisible(false);
		dataTable.getPreviousButton().setVisible(false);
		dataTable.getNextButton().setVisible(false);
		dataTable.getLastButton().setVisible(false);
		rowsPerPageLabel.setVisible(false);
		rowsPerPageDropDown.setVisible(false);
		dataTable.getButtonsPanel().add(rowsPerPageLabel);
		dataTable.getButtonsPanel().add(rowsPerPageDropDown.getComponent());

		// The drop-down is a field that outlives each table rebuild. Clearing it first keeps the
		// row-count entries from piling up.
		rowsPerPageDropDown.getPopupMenu().removeAll();
		for (int rowsPerPageValue : rowsPerPageValues) {
			final int rowsPerPage = rowsPerPageValue;
			XMenuItem item = new XMenuItem(rowsPerPageValue + "");
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Stores the count, shows it on the drop-down and reloads; reloadData then
					// cuts the list to this count.
					setSelectedRowsPerPage(rowsPerPage);
					rowsPerPageDropDown.setText("" + rowsPerPage);
					reloadData();
				}
			});
			rowsPerPageDropDown.getPopupMenu().add(item);
		}
		// Shows the hand cursor over the bookmark, notes and open cells. columnAtPoint gives a
		// view index, which is mapped to the model index so that moved columns still match
		// getColumnsIdentifiers. rowAtPoint returns -1 below the last row, which the row checks
		// exclude.
		dataTable.getTable().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				JTable table = (JTable) e.getSource();
				Point point = e.getPoint();
				int column = table.columnAtPoint(point);
				column = ((JXTable) table).getColumnExt(column).getModelIndex();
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
			}
		});
		// Clicks use the same column and row mapping. A bookmark cell toggles the selection's
		// bookmark. An open cell shows the popup only when no modifier key is held. A notes cell
		// starts a replay through the listener that initPopupMenu attached to replayerMenuItem, so
		// it relies on that method having run.
		dataTable.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JTable table = (JTable) e.getSource();
				Point point = e.getPoint();
				int column = table.columnAtPoint(point);
				column = ((JXTable) table).getColumnExt(column).getModelIndex();
				int row = table.rowAtPoint(point);
				if (dataTable.getColumnsIdentifiers().get(column).getName().equals("hands.columns.bookmark") && row >= 0 && dataTable.getData().size() > row) {
					bookmark(false);
				} else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("general.columns.open") && row >= 0 && dataTable.getData().size() > row) {
					if (e.getModifiersEx() == 0) {
						dataTable.showPopup(e);
					}
				} else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("hands.columns.notes") && row >= 0 && dataTable.getData().size() > row) {
					replayerMenuItem.getActionListeners()[0].actionPerformed(null);
				}
			}
		});
		// Scroll bars of the table's scroll pane show as needed while the pointer is inside the
		// viewport and are hidden once it leaves.
		dataTable.getScroll().getViewport().addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent event) {

			}

			@Override
			public void mousePressed(MouseEvent event) {

			}

			@Override
			public void mouseExited(MouseEvent event) {
				SelnolinUtils.error("exited");
				dataTable.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
				dataTable.getScroll().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			}

			@Override
			public void mouseEntered(MouseEvent event) {
				SelnolinUtils.error("entered");
				dataTable.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				dataTable.getScroll().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			}

			@Override
			public void mouseClicked(MouseEvent event) {
			}
		});
		add(dataTable, BorderLayout.CENTER);
		repaint();
		revalidate();
		// Only a rebuild reloads here; on first construction the module starts the loading.
		if (reload) {
			reloadData();
		}
	}

	/**
	 * Full result of the last reload that was not overtaken by a newer one; replaced, never
	 * appended to.
	 */
	private TotalList<SimplePokerHand> loadedHands = new TotalList<SimplePokerHand>();
	/**
	 * Per-thread map of summaries, filled by prepareExport and read by getCSV.
	 */
	private final ThreadLocal<Map<String, SimplePokerHand>> exportSummaries = new ThreadLocal<Map<String, SimplePokerHand>>();

	private String getCSVHeader() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\uFEFF");
		buffer.append(I18NManager.getMessage("tabs.6.3.filter") + ";");
		buffer.append(I18NManager.getMessage("sessions.columns.name") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.start_date") + ";");
		buffer.append(I18NManager.getMessage("sessions.columns.game_format.tooltip") + ";");
		buffer.append(I18NManager.getMessage("tabs.mypoker.filters.game.variant") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.position.2") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.stack") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.position") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.preflop") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.flop") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.turn") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.river") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.percentage") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.vilain_name") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.vilain") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.pot") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.netBB") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.netEvBB") + ";");
		buffer.append(I18NManager.getMessage("hands.columns.diffEvBB") + ";");
		if (getModuleInt() == 2) {
			buffer.append(I18NManager.getMessage("hands.columns.bonus") + ";");
		}
		return buffer.toString();
	}

	/**
	 * Writes the same 19 fields in the same order as getCSVHeader, plus bonus for module 2; any
	 * new field must be added to both methods. Card fields are written as space-separated card
	 * strings.
	 */
	private String getCSV(SimplePokerHand hand) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(hand.getRoomType().name() + ";");
		buffer.append(hand.getSessionName() + ";");
		buffer.append(hand.getStartDate() + ";");
		buffer.append(hand.getNbPlayers() + ";");
		buffer.append(hand.getGameVariant().name() + ";");
		buffer.append(SelnolinUtils.getPrintableNumber(hand.getBigBlind()) + ";");
		// The stack is bbStart times getBigBlindForStat. For example, 25 big blinds with 100 gives
		// 2500.
		buffer.append(SelnolinUtils.getPrintableNumber(hand.getBbStart()*hand.getBigBlindForStat()) + ";");
		// The position label is looked up by appending the position value to an i18n key prefix.
		buffer.append(I18NManager.getMessage("statistics.charts.by_position.columns." + hand.getPlayerPosition()) + ";");
		// Hold'em prints two player cards; every other game type prints exactly four. When card 1
		// is 0, the field stays empty.
		if (hand.getPlayerCardNum(1) == 0) {
			// unknown cards (stored as 0) stay empty, as the opponent's below
		} else if (hand.getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
			buffer.append(hand.getPlayerCards().get(0).toString() + " ");
			buffer.append(hand.getPlayerCards().get(1).toString());
		} else {
			buffer.append(hand.getPlayerCards().get(0).toString() + " ");
			buffer.append(hand.getPlayerCards().get(1).toString() + " ");
			buffer.append(hand.getPlayerCards().get(2).toString() + " ");
			buffer.append(hand.getPlayerCards().get(3).toString());
		}
		buffer.append(";");
		// Card numbers start at 1 and list indexes at 0. The three flop cards are written when
		// card 1 is known, turn card 4 is at index 3, and river card 5 is at index 4.
		if (hand.getCardNum(1) > 0) {
			buffer.append(hand.getCards().get(0).toString() + " ");
			buffer.append(hand.getCards().get(1).toString() + " ");
			buffer.append(hand.getCards().get(2).toString());
		}
		buffer.append(";");
		if (hand.getCardNum(4) > 0) {
			buffer.append(hand.getCards().get(3).toString() + " ");
		}
		buffer.append(";");
		if (hand.getCardNum(5) > 0) {
			buffer.append(hand.getCards().get(4).toString() + " ");
		}
		buffer.append(";");
		// The percentage is written only when the showdown street id is at least the preflop id
		// and the value is not negative.
		if (hand.getShowDownStreet().getId() >= PokerVariables.Step.PREFLOP.getId() && hand.getPercentage() >= 0) {
			buffer.append(SelnolinUtils.getPrintableNumber(hand.getPercentage()));
		}
		buffer.append(";");
		if (hand.getVilainId() > 0) {
			buffer.append(hand.getVilainPseudo());
		}
		buffer.append(";");
		// Each opponent card is checked on its own, so a partly known hand prints only its known
		// cards, each followed by a space.
		if (hand.getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
			if (hand.getVilainCardNum(1) > 0) {
				buffer.append(hand.getVilainCards().get(0).toString() + " ");
			}
			if (hand.getVilainCardNum(2) > 0) {
				buffer.append(hand.getVilainCards().get(1).toString() + " ");
			}
		} else {
			if (hand.getVilainCardNum(1) > 0) {
				buffer.append(hand.getVilainCards().get(0).toString() + " ");
			}
			if (hand.getVilainCardNum(2) > 0) {
				buffer.append(hand.getVilainCards().get(1).toString() + " ");
			}
			if (hand.getVilainCardNum(3) > 0) {
				buffer.append(hand.getVilainCards().get(2).toString() + " ");
			}
			if (hand.getVilainCardNum(4) > 0) {
				buffer.append(hand.getVilainCards().get(3).toString() + " ");
			}
		}
		buffer.append(";");
		buffer.append(SelnolinUtils.getPrintableNumber(hand.getPot()) + ";");
		// The results are scaled by getBigBlindForStat, while the bonus below is scaled by
		// getBigBlind.
		buffer.append(SelnolinUtils.getPrintableNumber(hand.getBbWon()*hand.getBigBlindForStat()) + ";");
		buffer.append(SelnolinUtils.getPrintableNumber(hand.getBbWonEv()*hand.getBigBlindForStat()) + ";");
		buffer.append(SelnolinUtils.getPrintableNumber(hand.getDiffEv()*hand.getBigBlindForStat()) + ";");
		if (getModuleInt() == 2) {
			buffer.append(SelnolinUtils.getPrintableNumber(hand.getBonus()*hand.getBigBlind()) + ";");
		}
		return buffer.toString();
	}

	/**
	 * Copies the table's current sort into this panel and into the module's navigation node, then
	 * hands that node to the main panel. Nothing happens when no column is sorted.
	 */
	protected void viewConfigurationChanged() {
		if (dataTable != null && dataTable.getSortedColumn() != null) {
			setSelectedSortName(dataTable.getSortedColumn().getSortName());
			setSelectedSortDirection(dataTable.getSortedColumn().getSortDirection());
			getModule().getGlobalNavigationNode().setSortName(getSelectedSortName());
			getModule().getGlobalNavigationNode().setSortDirection(getSelectedSortDirection());
			MainPanel.getMainPanel().setCurrentGlobalNavigationNode(getModule().getGlobalNavigationNode(), true, false);
		}
	}

	@Override
	public void bookmark(boolean forceBookmark) {
		boolean allEverBookmarked = true;
		List<SimplePokerHand> hands = new ArrayList<SimplePokerHand>();
		if (dataTable.getSelectedDatas() != null && dataTable.getSelectedDatas().size() > 1) {
			for (SimplePokerHand content : dataTable.getSelectedDatas()) {
				SimplePokerHand hand = content.getSimpleHand();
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
			FilterNode node = getFilterNode();
			// In the bookmark lists, a hand whose bookmark is removed must leave the list, so the
			// module reloads; elsewhere a repaint shows the new icons.
			if (node == ParameterVariables.nodeHandsBookmarksTournament || node == ParameterVariables.nodeHandsBookmarksCashgame) {
				// Reload the list
				getModule().reloadData();
			} else {
				// Just redraw the table
				dataTable.repaint();
			}
		}
	}

	@Override
	public void delete() {
		int answer = JOptionPane.showConfirmDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("hands.confirm_delete_message"), I18NManager.getMessage("hands.confirm_delete_message_title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			new Thread("delete hand") {
				@Override
				public void run() {
					if (dataTable.getSelectedDatas() != null && dataTable.getSelectedDatas().size() == 1) {
						for (SimplePokerHand content : dataTable.getSelectedDatas()) {
							SimplePokerHand hand = content.getSimpleHand();
							SelnolinApplication.getHandService().deleteHand(hand);
						}
					} else if (dataTable.getSelectedData() != null) {
						SimplePokerHand hand = dataTable.getSelectedData().getSimpleHand();
						SelnolinApplication.getHandService().deleteHand(hand);
					} else {
						System.err.println("OTHER !!!");
					}
					getModule().reloadData();
				}
			}.start();
		}
	}

	public static SimpleDateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy, HH:mm");

	/**
	 * Builds the columns in display order. Each sort name is an SQL expression that is passed as
	 * the order to the hand service and rewritten in reloadData. The row-number column depends on
	 * a property, level only on module 1 and bonus only on module 2, and a last column of width 1
	 * pads the row.
	 */
	public List<PagingColumn> getColumns() {
		List<PagingColumn> columns = new ArrayList<PagingColumn>();
		// Row numbers
		if (SelnolinApplication.getParametersService().getPropertyBoolean("display.rowNumbers", false)) {
			columns.add(new PagingColumn("row.number", "", false, false, 45));
		}
		// Bookmark
		columns.add(new PagingColumn("hands.columns.bookmark", "BOOKMARK", true, false, 35).setIconLeftBorderWidth(13));
		// Notes
		columns.add(new PagingColumn("hands.columns.notes", "NOTES", true, false, 20));
		// Site
		columns.add(new PagingColumn("hands.columns.site", "SITE_ID", true, false, 36));
		// View date
		columns.add(new PagingColumn("hands.columns.view_date", "HANDS_VIEWS.VIEW_DATE_H", true, false, false));
		// Date
		columns.add(new PagingColumn("hands.columns.start_date", "START_DATE", true, true, 240));
		// Player name
		columns.add(new PagingColumn("hands.columns.player", "PLAYER_ID", true, false, false, 120));
		// Game format
		columns.add(new PagingColumn("hands.columns.game_format", "NBPLAYERS", true, false, 20));
		// Categorize
		columns.add(new PagingColumn("hands.columns.category", "CATEGORY", true, false, 8));
		// Situation
		columns.add(new PagingColumn("hands.columns.situation", "", false, false, false, 83).showWhenCompacted());
		// Level
		if (getModuleInt() == 1) {
			// Hands without a level row sort as level 0 through COALESCE.
			columns.add(new PagingColumn("hands.columns.level", "COALESCE(hand_levels.LEVEL_L,0)", true, false, true, 60).checkSummaryOption(getTab(), getModuleInt()));
		}
		// Blinds
		columns.add(new PagingColumn("hands.columns.blinds", "BIGBLIND", true, false, true, 100).setCompactable());
		// nb BB
		columns.add(new PagingColumn("hands.columns.nb_bb", "BB_START*(BIGBLIND+ANTE)", true, false, true, 80).setCompactable());
		// position
		columns.add(new PagingColumn("hands.columns.position", "POSITION", true, false, true, 80).setCompactable());
		// preflop
		columns.add(new PagingColumn("hands.columns.profiling", "-HOLECARDS_VALUE", true, false, 155));
		// flop
		columns.add(new PagingColumn("hands.columns.flop", "", false, false, 130));
		// turn
		columns.add(new PagingColumn("hands.columns.turn", "", false, false, 100));
		// river
		columns.add(new PagingColumn("hands.columns.river", "", false, false, 100));
		// % strenght
		columns.add(new PagingColumn("hands.columns.percentage", "PERCENTAGE", true, false, true, 70).setCompactable());
		// Vilain name
		columns.add(new PagingColumn("hands.columns.vilain_name", "PLAYERS.PSEUDO", true, false, true, 100).setCompactable());
		// Vilain cards
		columns.add(new PagingColumn("hands.columns.vilain", "-vilain_holecards_value", true, false, true, 140));
		// pot
		columns.add(new PagingColumn("hands.columns.pot", "POT_SIZE/(BIGBLIND+ANTE)", true, false, true, 100).setCompactable());
		// results
		columns.add(new PagingColumn("hands.columns.results", "BB_WON*(BIGBLIND+ANTE)", false, false, false, 160).showWhenCompacted());
		// Net result
		columns.add(new PagingColumn("hands.columns.netBB", "BB_WON*(BIGBLIND+ANTE)", true, false, true, 80).setCompactable().checkSummaryOption(getTab(), getModuleInt(), "hands.results.column.bb100"));
		// Net EV result
		columns.add(new PagingColumn("hands.columns.netEvBB", "BB_WON_EV*(BIGBLIND+ANTE)", true, false, true, 80).setCompactable().checkSummaryOption(getTab(), getModuleInt(), "hands.results.column.bb100ev"));
		// Diff EV
		columns.add(new PagingColumn("hands.columns.diffEvBB", "(BB_WON - BB_WON_EV)*(BIGBLIND+ANTE)", true, false, true, 80).setCompactable().checkSummaryOption(getTab(), getModuleInt(), "hands.results.column.bb100ev"));
		// Line EV
		columns.add(new PagingColumn("hands.columns.line_ev", "IFNULL(hand_line_ev.BB_WON_LINE_EV, BB_WON)*(BIGBLIND+ANTE)", true, false, true, 80).setCompactable().checkSummaryOption(getTab(), getModuleInt(), "hands.results.column.bb100lineEv").hiddenByDefault());
		// Bonus
		if (getModuleInt() == 2) {
			columns.add(new PagingColumn("hands.columns.bonus", "BONUS*BIGBLIND", true, false, true, 80).setCompactable());
		}
		// vs hero
		columns.add(new PagingColumn("hands.columns.vs_hero", "BB_WON_HERO*(BIGBLIND+ANTE)", true, false, true, 80).checkSummaryOption(getTab(), getModuleInt(), "hands.results.column.bb100vsHero"));
		// vs hero EV
		columns.add(new PagingColumn("hands.columns.vs_hero_ev", "IFNULL(hand_vs_hero_ev.BB_WON_HERO_EV, BB_WON_HERO)*(BIGBLIND+ANTE)", true, false, true, 80).checkSummaryOption(getTab(),
				getModuleInt(), "hands.results.column.bb100vsHeroEv").hiddenByDefault());
		// padding
		columns.add(new PagingColumn("", "", false, true, true, 1));
		return columns;
	}

	public HandResult getPokerResult() {
		return HandsPokerResult;
	}

	public void setHandsPokerResult(HandResult result) {
		this.HandsPokerResult = result;
	}

	@Override
	public PagingTable<SimplePokerHand> getDataTable() {
		return dataTable;
	}

	private boolean showDetails = true;

	public boolean isShowDetails() {
		return showDetails;
	}

	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
		// Changing the flag always reloads the table.
		dataTable.reloadData();
	}

	/**
	 * Replays the selected row, not the data argument. Its position in the full list is (page - 1)
	 * * rows per page + selected row: page 1, row 4 gives 4, and page 3 with 1000 rows, row 4
	 * gives 2004. The monitor must already exist from reloadData.
	 */
	public void dataDoubleClicked(SimplePokerHand data) {
		SimplePokerHand hand = dataTable.getSelectedData().getSimpleHand();
		int index = ((dataTable.getCurrentPage() - 1) * dataTable.getRowsPerPage()) + dataTable.getTable().getSelectedRow();
		monitor.setCurrentHandIndex(index);
		hand.setMonitor(monitor);
		MainPanel.replay(hand.getMonitor());
	}

	/**
	 * Runs once, guarded by popupMenuInited. Each button takes getActionListeners()[0] of its menu
	 * item, so the item's listener must be added on the line before.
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
		deleteMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				delete();
			}
		});
		deleteButton.addActionListener(deleteMenuItem.getActionListeners()[0]);
		sessionHandsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The three session items load the game by tournament id, player id and session
				// type. They differ only in the last argument passed to openGame.
				SimplePokerHand hand = ((SimplePokerHand) dataTable.getSelectedData()).getSimpleHand();
				PokerGame game = SelnolinApplication.getGameService().getGame(hand.getTournamentId(), hand.getPlayerId(), hand.getSessionType());
				SelnolinWindow.getWindow().openGame(game, getPlayerId(), GuiUtils.getWindowAncestor(HandListPanel.this), 3);
			}
		});

		sessionResultsMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SimplePokerHand hand = ((SimplePokerHand) dataTable.getSelectedData()).getSimpleHand();
				PokerGame game = SelnolinApplication.getGameService().getGame(hand.getTournamentId(), hand.getPlayerId(), hand.getSessionType());
				SelnolinWindow.getWindow().openGame(game, getPlayerId(), GuiUtils.getWindowAncestor(HandListPanel.this), 4);
			}
		});
		sessionEvolutionMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SimplePokerHand hand = ((SimplePokerHand) dataTable.getSelectedData()).getSimpleHand();
				PokerGame game = SelnolinApplication.getGameService().getGame(hand.getTournamentId(), hand.getPlayerId(), hand.getSessionType());
				SelnolinWindow.getWindow().openGame(game, getPlayerId(), GuiUtils.getWindowAncestor(HandListPanel.this), 5);
			}
		});
		replayerMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SimplePokerHand hand = ((SimplePokerHand) dataTable.getSelectedData()).getSimpleHand();
				// Same position formula as dataDoubleClicked, so a double click, this item, the
				// button and the notes cell all open the same hand.
				int index = ((getDataTable().getCurrentPage() - 1) * getDataTable().getRowsPerPage()) + getDataTable().getTable().getSelectedRow();
				monitor.setCurrentHandIndex(index);
				hand.setMonitor(monitor);
				MainPanel.replay(hand.getMonitor());
			}
		});
		replayerButton.addActionListener(replayerMenuItem.getActionListeners()[0]);
		showFilesMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFiles();
			}
		});
		showFilesButton.addActionListener(showFilesMenuItem.getActionListeners()[0]);
		copyTextMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Copy the hand text to the clipboard
				try {
					SimplePokerHand simpleHand = ((SimplePokerHand) dataTable.getSelectedData()).getSimpleHand();
					// Loads the full hand and its details from the database before LogPokerHand
					// formats it. The text goes to the system clipboard, and a notification
					// confirms it. Any failure is logged and not shown.
					PokerHand hand = SelnolinApplication.getGameService().getGameHand(simpleHand.getId(), getModuleInt(), true);
					hand.getAllInfosFromDB();
					// Get the log informations
					String logs = new LogPokerHand(hand, 2).getLogOfHand() + "\n";
					if (logs.length() > 0) {
						Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(logs), null);
						NotificationService.getService().notify(TrayIcon.MessageType.INFO, "Selnolin", I18NManager.getMessage("hands.toolbar.copy_text.done"));
					}
				} catch (Exception ex) {
					SelnolinUtils.error("copy hand text", ex);
				}
			}
		});
		exportMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Open the hand logs dialog
				try {
					// Opens a HandLogsDialog for the selected hand and loads the full hand into
					// it; errors are logged.
					SimplePokerHand hand = ((SimplePokerHand) dataTable.getSelectedData()).getSimpleHand();
					HandLogsDialog dialog = new HandLogsDialog(SelnolinWindow.getWindow());
					SelnolinWindow.getWindow().addDialog(dialog, SelnolinWindow.getWindow());
					dialog.loadHand(SelnolinApplication.getGameService().getGameHand(hand.getId(), getModuleInt(), true));
				} catch (Exception ex) {
					SelnolinUtils.error("export", ex);
				}
			}
		});
		exportButton.addActionListener(exportMenuItem.getActionListeners()[0]);
		exportAllMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dataTable.exportAll();
			}
		});
		exportAllButton.addActionListener(exportAllMenuItem.getActionListeners()[0]);

		publishMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Confirmation is asked unless the "opencards_confirm" property is false; any
				// answer other than yes cancels.
				boolean publish = true;
				if (SelnolinApplication.getParametersService().getPropertyBoolean("opencards_confirm", true)) {
					int answer = JOptionPane.showConfirmDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("window.menu.display.opencards_confirm_message"),
							I18NManager.getMessage("window.menu.display.opencards_confirm"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (answer != JOptionPane.YES_OPTION) {
						publish = false;
					}
				}
				if (publish) {
					// More than one selected row is published as a list with the module value.
					// Otherwise the single selected hand is loaded in full and published with
					// null. The limit of 50 shown in the label is kept only by
					// multipleDataSelectionChanged, which enables publish for 1 to 50 rows.
					if (dataTable.getSelectedDatas() != null && dataTable.getSelectedDatas().size() > 1) {
						try {
							SelnolinApplication.getSocialService().publish(dataTable.getSelectedDatas(), getModuleInt());
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					} else {
						try {
							SimplePokerHand hand = ((SimplePokerHand) dataTable.getSelectedData()).getSimpleHand();
							SelnolinApplication.getSocialService().publish(SelnolinApplication.getGameService().getGameHand(hand.getId(), getModuleInt(), true), null);
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				}
			}
		});
		publishButton.addActionListener(publishMenuItem.getActionListeners()[0]);
		sessionHandsDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The items are rebuilt on every press and reuse the listeners of the session menu
				// items, so they depend on those being wired above.
				sessionHandsDropDown.getPopupMenu().removeAll();
				JMenuItem gameHands = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_hands"), IconVariables.dataIcon);
				gameHands.addActionListener(sessionHandsMenuItem.getActionListeners()[0]);
				sessionHandsDropDown.getPopupMenu().add(gameHands);
				JMenuItem gameResults = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_results"), IconVariables.resultsIcon);
				gameResults.addActionListener(sessionResultsMenuItem.getActionListeners()[0]);
				sessionHandsDropDown.getPopupMenu().add(gameResults);
				JMenuItem gameEvolution = new XMenuItem(I18NManager.getMessage("hands.toolbar.game_evolution"), IconVariables.evolutionIcon);
				gameEvolution.addActionListener(sessionEvolutionMenuItem.getActionListeners()[0]);
				sessionHandsDropDown.getPopupMenu().add(gameEvolution);
			}
		});
		categorizeDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				categorizeDropDown.getPopupMenu().removeAll();
				ColorsConfiguration config = SelnolinApplication.getHandService().getCategorisationColorsConfig();
				// Levels -1 to 9 (11 in all) are offered when the colour configuration marks them
				// visible. The module's category nodes are looked up by level number.
				for (int category = -1; category < 10; category++) {
					if (config.isLevelVisible(category)) {
						final FilterNode node = getModule().getNodesCategories().get(category);
						Icon icon = new ColoredImageIcon(config.getLevelColor(category), 15, 15, 5);
						JMenuItem categoryMenuItem = new XMenuItem(config.getLevelName(category), icon);
						categoryMenuItem.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent evt) {
								// For each selected row, the category is saved through both
								// service calls and set on the hand; the table repaints once at
								// the end.
								for (int row : dataTable.getTable().getSelectedRows()) {
									SimplePokerHand hand = ((SimplePokerHand) dataTable.getData().get(row)).getSimpleHand();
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
				categorizeDropDown.getPopupMenu().addSeparator();
				JMenuItem optionsButton = new XMenuItem(I18NManager.getMessage("tabs.3.options.1") + "...", IconVariables.optionsIcon);
				optionsButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						// Sends the "categorisation_hands" command to the main panel.
						MainPanel.getMainPanel().actionPerformed(new ActionEvent(this, 0, "categorisation_hands"));
					}
				});
				categorizeDropDown.getPopupMenu().add(optionsButton);
			}
		});
	}

	/**
	 * Builds a game with only the tournament id and lets the game service fill in its file paths.
	 * Each existing path is opened once, even if listed twice, on its own thread so the native
	 * call runs off the event thread.
	 */
	public void showFiles() {
		if (dataTable.getSelectedData() != null) {
			SimplePokerHand hand = dataTable.getSelectedData().getSimpleHand();
			SimplePokerGame game = new SimplePokerGame();
			game.setId(hand.getTournamentId());
			SelnolinApplication.getGameService().setGameFilePaths(getModuleInt(), game);
			SelnolinUtils.info(game.getName() + " > NB FILES to open: " + game.getFiles().size());
			List<String> opened = new ArrayList<String>();
			for (final File file : game.getFiles()) {
				if (file.exists() && !opened.contains(file.getAbsolutePath())) {
					opened.add(file.getAbsolutePath());
					Thread t = new Thread("OPENING FOLDER") {
						@Override
						public void run() {
							SelnolinApplication.getNativeWindowManager().selectFile(file);
						}
					};
					t.start();
				}
			}
		}
	}

	/**
	 * A single selection turns every selection control on or off. The export-all controls are not
	 * touched, so they stay usable with nothing selected. The session item labels are reset to
	 * their one-line text.
	 */
	public void dataSelectionChanged(SimplePokerHand data) {
		dataTable.setSelectedData(data);
		categorizeMenu.setEnabled(data != null);
		bookmarkMenuItem.setEnabled(data != null);
		deleteMenuItem.setEnabled(data != null);
		sessionHandsMenuItem.setEnabled(data != null);
		sessionResultsMenuItem.setEnabled(data != null);
		sessionEvolutionMenuItem.setEnabled(data != null);
		replayerMenuItem.setEnabled(data != null);
		copyTextMenuItem.setEnabled(data != null);
		exportMenuItem.setEnabled(data != null);
		publishMenuItem.setEnabled(data != null);
		showFilesMenuItem.setEnabled(data != null);
		categorizeDropDown.setEnabled(data != null);
		bookmarkButton.setEnabled(data != null);
		deleteButton.setEnabled(data != null);
		sessionHandsDropDown.setEnabled(data != null);
		replayerButton.setEnabled(data != null);
		exportButton.setEnabled(data != null);
		publishButton.setEnabled(data != null);
		showFilesButton.setEnabled(data != null);
		sessionHandsMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_hands").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "));
		sessionResultsMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_results").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "));
		sessionEvolutionMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_evolution").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "));
	}

	/**
	 * Categorize and bookmark work on any non-empty selection, publish on 1 to 50 rows, and every
	 * other control on exactly one. With 3 rows selected, categorize, bookmark and publish are
	 * enabled, while delete, replay, export, show files and session are disabled.
	 */
	public void multipleDataSelectionChanged(List<SimplePokerHand> datas) {
		dataTable.setSelectedDatas(datas);
		categorizeMenu.setEnabled(datas.size() > 0);
		bookmarkMenuItem.setEnabled(datas.size() > 0);
		deleteMenuItem.setEnabled(datas.size() == 1);
		sessionHandsMenuItem.setEnabled(datas.size() == 1);
		sessionResultsMenuItem.setEnabled(datas.size() == 1);
		sessionEvolutionMenuItem.setEnabled(datas.size() == 1);
		replayerMenuItem.setEnabled(datas.size() == 1);
		copyTextMenuItem.setEnabled(datas.size() == 1);
		exportMenuItem.setEnabled(datas.size() == 1);
		publishMenuItem.setEnabled(datas.size() >= 1 && datas.size() <= 50);
		showFilesMenuItem.setEnabled(datas.size() == 1);
		categorizeDropDown.setEnabled(datas.size() > 0);
		bookmarkButton.setEnabled(datas.size() > 0);
		deleteButton.setEnabled(datas.size() == 1);
		sessionHandsDropDown.setEnabled(datas.size() == 1);
		replayerButton.setEnabled(datas.size() == 1);
		exportButton.setEnabled(datas.size() == 1);
		publishButton.setEnabled(datas.size() >= 1 && datas.size() <= 50);
		showFilesButton.setEnabled(datas.size() == 1);
	}

	/**
	 * Rebuilds the popup each time it opens, so category names, colours and visibility follow the
	 * current configuration. The shared menu items are added again in a fixed order with
	 * separators.
	 */
	private void popupMenuShowing(JPopupMenu popupMenu) {
		popupMenu.removeAll();
		categorizeMenu.getPopupMenu().removeAll();
		ColorsConfiguration config = SelnolinApplication.getHandService().getCategorisationColorsConfig();
		for (int category = -1; category < 10; category++) {
			if (config.isLevelVisible(category)) {
				final FilterNode node = getModule().getNodesCategories().get(category);
				Icon icon = new ColoredImageIcon(config.getLevelColor(category), 15, 15, 5);
				JMenuItem categoryMenuItem = new XMenuItem(config.getLevelName(category), icon);
				categoryMenuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						// The category is set on the hand before and after the two service calls,
						// and the table repaints for each row and again at the end.
						for (int row : dataTable.getTable().getSelectedRows()) {
							SimplePokerHand hand = ((SimplePokerHand) dataTable.getData().get(row)).getSimpleHand();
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
		JMenuItem optionsButton = new XMenuItem(I18NManager.getMessage("tabs.3.options.1") + "...", optionsIcon);
		optionsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainPanel.getMainPanel().actionPerformed(new ActionEvent(this, 0, "categorisation_hands"));
			}
		});
		categorizeMenu.getPopupMenu().add(optionsButton);
		popupMenu.add(categorizeMenu);
		popupMenu.add(bookmarkMenuItem);
		popupMenu.add(deleteMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(sessionHandsMenuItem);
		popupMenu.add(sessionResultsMenuItem);
		popupMenu.add(sessionEvolutionMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(showFilesMenuItem);
		popupMenu.add(copyTextMenuItem);
		popupMenu.add(exportMenuItem);
		popupMenu.add(exportAllMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(replayerMenuItem);
		popupMenu.add(publishMenuItem);
	}

	@Override
	public void selectAll() {
		if (dataTable.getData().size() > 0) {
			dataTable.getTable().setRowSelectionInterval(0, dataTable.getData().size() - 1);
		}
	}

	@Override
	public JComponent getActionsPanel() {
		// paintComponent fills the whole bar with handButtonsColor without calling the superclass,
		// so that colour is the bar's background.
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
		// Zero gaps between buttons; the vertical separators group the actions like the popup
		// menu's separators.
		actionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		actionsPanel.setBackground(toolbarColor);
		actionsPanel.add(categorizeDropDown.getComponent());
		actionsPanel.add(bookmarkButton);
		actionsPanel.add(deleteButton);
		actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
		actionsPanel.add(sessionHandsDropDown.getComponent());
		actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
		actionsPanel.add(showFilesButton);
		actionsPanel.add(exportButton);
		actionsPanel.add(exportAllButton);
		actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
		actionsPanel.add(replayerButton);
		actionsPanel.add(publishButton);
		return actionsPanel;
	}

	@Override
	protected boolean hasLegend() {
		return true;
	}

	@Override
	protected void initLegend() {
		// Adds one icon label each for the bookmark, notes and showdown markers to the legend
		// panel from the superclass.
		JPanel insideLegendPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		insideLegendPanel.setOpaque(false);
		insideLegendPanel.setBorder(new EmptyBorder(9, 5, 8, 0));
		insideLegendPanel.add(new JLabel(I18NManager.getMessage("hands.legend.bookmark"), bookmarkIcon, JLabel.LEFT));
		insideLegendPanel.add(new JLabel(I18NManager.getMessage("hands.legend.notes"), notesIcon, JLabel.LEFT));
		insideLegendPanel.add(new JLabel(I18NManager.getMessage("hands.legend.showdown"), showdownIcon, JLabel.LEFT));
		legendPanel.add(insideLegendPanel, BorderLayout.CENTER);
	}

	@Override
	public FilterNode getFilterNode() {
		if (getModule() != null) {
			return getModule().getFilterNode();
		} else {
			return nodeForProfil;
		}
	}

	/**
	 * Every panel reads the same current session from the hand repository; reloadData passes it to
	 * both the hand service and the monitor.
	 */
	public PokerGame getSession() {
		return SelnolinApplication.getHandRepository().getCurrentSession();
	}

}
