/*
 * Shows grouped hand results in a paging table: the group-by code chosen from a drop-down is sent
 * to the hand service, which returns a list whose first entry holds the totals. reloadData moves
 * that totals entry into the renderer, sorts the remaining rows with HandResultComparator, and
 * gives them to the table and to a starting-hands matrix that can replace the table in its scroll
 * view when the code is 19. Selecting a row enables the hands and chart actions, which pass the
 * row to the module's changeSearchNode with 1 or 3. Sort and group-by changes are copied into the
 * module's global navigation node, and the constructor records the panel in a static field for tab
 * 3 of module 1 or 2.
 */
package com.selnolin.gui.hand.result;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.hand.HandModule;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.hand.common.HandResult;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.table.TableColumnExt;

public class HandResultPanel extends SubModule<HandResult> implements GlobalVariables{

	/**
	 * Shared formatter printing day/month/year followed by hours and minutes.
	 */
	public static SimpleDateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
	/**
	 * Kept across reloads so that reloadData can select the row equal to it again in the new
	 * result list.
	 */
	private HandResult selectedResult = null;
	
	/**
	 * The menu items reuse the button labels but drop the HTML centering and line-break tags, so
	 * the text fits on one menu line; the buttons below keep the HTML form.
	 */
	final JMenuItem showHandsResultMenu = new XMenuItem(I18NManager.getMessage("results.menu.hands").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "), dataIcon);
	final JMenuItem showChartResultMenu = new XMenuItem(I18NManager.getMessage("results.menu.chart").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " "), evolutionIcon);

	final JHandActionButton showHandsResultButton = new JHandActionButton(I18NManager.getMessage("results.menu.hands"), dataIcon);
	final JHandActionButton showChartResultButton = new JHandActionButton(I18NManager.getMessage("results.menu.chart"), evolutionIcon);

	final JHandApplyButton exportAllButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.export_all"), exportIcon);

	/**
	 * Shown only while the group-by code is 19; when selected, showMatrix puts the matrix in place
	 * of the table.
	 */
	final JHandToggleButton matrixButton = new JHandToggleButton(I18NManager.getMessage("handsresult.matrix"));

	private final JToolBar.Separator matrixSeparator = new JToolBar.Separator();
	/**
	 * Built on first use in showMatrix; matrixResults and matrixTotal hold the last sorted rows
	 * and hand total from reloadData, so toggling can redraw the matrix without another service
	 * call.
	 */
	private StartingHandsMatrix matrix = null;
	private List<HandResult> matrixResults = null;
	private int matrixTotal = 0;
	
	/**
	 * Each group-by item below is mapped to a numeric code in the listener in initGroupByDropDown,
	 * and its message key ends with that same code: byDaysButton uses groupBy.-1 and gives -1,
	 * byHourButton uses groupBy.31 and gives 31.
	 */
	private final JMenu periodMenu = new XMenu(I18NManager.getMessage("results.toolbar.period"));
	final JMenuItem byDaysButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.-1"));
	final JMenuItem byWeeksButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.-2"));
	final JMenuItem byMonthButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.-3"));
	final JMenuItem byYearButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.-4"));
	final JMenuItem byHourButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.31"));
	final JMenuItem byScheduleButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.30"));
	final JMenuItem byWeekDayButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.32"));
	private final JMenuItem byPlayerButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.29"));
	private final JMenuItem byAliasButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.44"));
	private final JMenuItem byNetworkButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.43"));
	private final JMenuItem byPrizepoolButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.38"));
	private final JMenuItem bySpinXButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.46"));
	final JMenuItem byLimitButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.20"));
	final JMenuItem byRealLimitButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.50"));
	private final JMenuItem byLevelButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.52"));
	final JMenuItem byCategoryButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.36"));

	private final JMenu byHandsContextMenu = new XMenu(I18NManager.getMessage("results.toolbar.by_context"));
	final JMenuItem byNbPlayersButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.2"));
	final JMenuItem byInvestButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.5"));
	final JMenuItem byPositionButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.1"));
	final JMenuItem byPositionNbPlayersButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.41"));
	final JMenuItem byZoneButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.3"));
	final JMenuItem byPercentageButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.33"));

	private final JMenu byHandsMenu = new XMenu(I18NManager.getMessage("results.toolbar.by_hands"));
	final JMenuItem byHandsGroupButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.4"));
	final JMenuItem byHandsButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.19"));

	private final JMenu byActionMenu = new XMenu(I18NManager.getMessage("results.toolbar.by_action"));
	final JMenuItem byActionPreflopButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.8"));
	final JMenuItem byActionFlopButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.10"));
	final JMenuItem byActionTurnButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.12"));
	final JMenuItem byActionRiverButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.14"));

	private final JMenuItem bySpecialtyButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.40"));
	private final JMenuItem byBonusButton = new XMenuItem(I18NManager.getMessage("pagingtable.groupBy.45"));

	/**
	 * Receives the hand total and session count in reloadData, and its cell text is reused by
	 * getCSV, so exported values match what the table shows.
	 */
	final HandResultCellRenderer renderer = new HandResultCellRenderer(this);

	/**
	 * Filled only by the constructor, and only for tab 3 of module 1 or 2; a later panel built for
	 * the same pair replaces the earlier one, and each field stays null until such a panel exists.
	 */
	private static HandResultPanel mttHandResultPanel = null;
	private static HandResultPanel cashgameHandResultPanel = null;

	/**
	 * init must run before initDataTable so that the default sort name and a non-zero group-by
	 * exist when the columns and table are built.
	 */
	public HandResultPanel(Module module){
		super(module, 2);
		init();
		initDataTable();
		dataTable.setGroupBy(getSelectedGroupBy());
		if(getModuleInt() == 1 && module.getTab() == 3)mttHandResultPanel = this;
		else if(getModuleInt() == 2 && module.getTab() == 3)cashgameHandResultPanel = this;
	}

	/**
	 * A group-by of 0 counts as unset and is replaced by 1, the code the listener gives to
	 * byPositionButton.
	 */
	private void init(){
		defaultSortName = "hands.results.column.nbhands";
		defaultSortDirection = "DESC";
		defaultGroupBy = 1;
		defaultOptions = "";
		if(getSelectedGroupBy() == 0)setSelectedGroupBy(defaultGroupBy);
	}

	@Override
	public HandModule getModule(){
		return (HandModule)super.getModule();
	}
	
	/**
	 * initDataTable can run again and create a new table, so this flag keeps initPopupMenu from
	 * adding the action listeners to the shared items and buttons a second time.
	 */
	private boolean popupMenuInited = false;
	
	/**
	 * Init the dataTable
	 */
	@SuppressWarnings("unchecked")
	public void initDataTable(){
		// The columns depend on module and tab, so a stored sort name that matches none of them
		// falls back to the hands-count column.
		boolean found = false;
		for(PagingColumn col : getColumns())if(col.getSortName().equals(getSelectedSortName())){
			found = true;
			break;
		}if(!found)setSelectedSortName(defaultSortName);
		boolean reload = false;
		// When the table is rebuilt, the old one is removed first and the reload flag makes the
		// method fetch data again at its end.
		if(dataTable != null){
			remove(dataTable);
			reload = true;
		}
		if(getSelectedGroupBy() == 0)setSelectedGroupBy(defaultGroupBy);
		dataTable = new PagingTable<HandResult>(getColumns(), getSelectedSortName(), getSelectedSortDirection(), renderer, 500, BorderLayout.NORTH, false){

			@Override
			protected LayoutManager getInitLayout(){
				return new BorderLayout(0, 7);
			}

			/**
			 * Reload data in the dataTable
			 */
			public void reloadData(final int reloadIndex, final int start, final int limit, final String order, final String direction){
				// With no pseudos configured, an empty list is pushed so the counts show zero and
				// the wait indicator is hidden; execution then continues to the service call
				// below.
				if(SelnolinApplication.getParametersService().getAllMyPseudos().size() == 0){
					TotalList<HandResult> contents = new TotalList<HandResult>();
					// A newer reload raises the reload index, so a result for an older request is
					// dropped here instead of overwriting newer data.
					if(getReloadIndex() == reloadIndex){
						HandResultPanel.this.updateNbElements(contents.size());
						setData(contents);
						super.reloadData(reloadIndex, start, limit, order, direction);
						getSelectedDatas().clear();
						hideWait();
					}
				}
				final FilterNode node = HandResultPanel.this.getFilterNode();
				if(SelnolinApplication.getApplicationService().isInited()){
					// The last argument asks the service for line-EV data only while that column's
					// summary option is visible.
					TotalList<HandResult> results = SelnolinApplication.getHandService().getResults(node, HandResultPanel.this.getSelectedGroupBy(), HandResultPanel.this.getPlayerId(), false, BB100LINEEV_COLUMN.isSummaryOptionVisible());
					// -1 means no conventional-games count was fetched; the sessions value from
					// the totals entry is then used instead.
					int convGames = -1;
					if(HandResultPanel.this.getModuleInt() == 1 && HandResultPanel.this.getModule().getTab() == 3 && EVCHIPS_CONV_COLUMN.isSummaryOptionVisible())
						convGames = SelnolinApplication.getHandService().getConventionalGames(node, HandResultPanel.this.getPlayerId(), false);
					if(getReloadIndex() == reloadIndex){
						// Loading new rows clears the selection, so the actions stay disabled
						// until dataSelectionChanged receives a row.
						showHandsResultMenu.setEnabled(false);
						showChartResultMenu.setEnabled(false);
						showHandsResultButton.setEnabled(false);
						showChartResultButton.setEnabled(false);
						// Entry 0 carries the totals and is removed before sorting so it is not
						// shown as a row: for entries [total 1200, A 700, B 500], the renderer
						// total and element count become 1200 and the table shows A and B.
						final int total = results.get(0).getNbHands();
						HandResultPanel.this.renderer.setTotal(total);
						HandResultPanel.this.renderer.setTotalSessions((convGames >= 0) ? convGames : results.get(0).getSessions());
						HandResultPanel.this.updateNbElements(results.get(0).getNbHands());
						results.remove(0);
						boolean moneyMode = false;
						// Module 2 takes its mode from isHandCashMoney and module 1 from
						// isHandMttChips; any other module sorts with false.
						if(HandResultPanel.this.getModuleInt() == 2)moneyMode = SelnolinApplication.getParametersService().isHandCashMoney();
						if(HandResultPanel.this.getModuleInt() == 1)moneyMode = SelnolinApplication.getParametersService().isHandMttChips();
						// The whole list is sorted here before super.reloadData receives the start
						// and limit values.
						Collections.sort(results, new HandResultComparator(order, direction, moneyMode));
						setData(results);
						super.reloadData(reloadIndex, start, limit, order, direction);
						// Saved before showMatrix, whose Swing work runs later and reads these
						// fields.
						matrixResults = results;
						matrixTotal = total;
						HandResultPanel.this.showMatrix();
						// The previous selection is found by equality in the sorted list, and its
						// index is used as the table row to select.
						if(results.size() > 0 && selectedResult != null){
							int index = results.indexOf(selectedResult);
							if(index != -1){
								getTable().getSelectionModel().setSelectionInterval(index, index);
								dataSelectionChanged(results.get(index));
							}
						}
						hideWait();
					}
				}
			}

			/**
			 * The sort column and direction changed
			 */
			public void manageSorterChanged(){
				// While the reload index is 0 or 1 a sort change fetches data; after that it only
				// records the new sort through viewConfigurationChanged.
				if(getReloadIndex() <= 1)reloadData();
				else viewConfigurationChanged();
			}

			/**
			 * The view configuration of the dataTable changed
			 */
			public void viewConfigurationChanged(){
				HandResultPanel.this.viewConfigurationChanged(this);
			}

			public void updateLabelsAndButtons(){
				super.updateLabelsAndButtons();
			}

			public void dataDoubleClicked(HandResult data){
				// don't update if alias
				if(HandResultPanel.this.getSelectedGroupBy() != 44 || data.getIndexInt() != 0){
					System.err.println("filtering by " + data.getFilterType() + " > " + data.getIndexInt());
					HandResultPanel.this.getModule().changeSearchNode(data, 1);
				}
			}

			public void dataSelectionChanged(HandResult data){
				// A null selection disables the four show actions; a row enables them and becomes
				// selectedResult.
				if(data != null){
					super.dataSelectionChanged(data);
					setSelectedData(data);
					selectedResult = data;
					showHandsResultMenu.setEnabled(true);
					showChartResultMenu.setEnabled(true);
					showHandsResultButton.setEnabled(true);
					showChartResultButton.setEnabled(true);
				}else{
					showHandsResultMenu.setEnabled(false);
					showChartResultMenu.setEnabled(false);
					showHandsResultButton.setEnabled(false);
					showChartResultButton.setEnabled(false);
				}
			}

			// Swing takes a component out of its previous parent when it is added, so each showing
			// moves the two shared items into this popup.
			public void popupMenuShowing(JPopupMenu popupMenu){
				popupMenu.add(showHandsResultMenu);
				popupMenu.add(showChartResultMenu);
			}

			// Each button is given the listener just added to its menu item, so the button and the
			// menu entry run the same action.
			public void initPopupMenu(final JPopupMenu popupMenu){
				if(!popupMenuInited){
					popupMenuInited = true;
					showHandsResultMenu.addActionListener(new ActionListener(){
						public void actionPerformed(final ActionEvent e){
							// The table is read through the field when the action fires, so after
							// a rebuild the action uses the new table's selection.
							HandResultPanel.this.getModule().changeSearchNode(HandResultPanel.this.dataTable.getSelectedData(), 1);
						}
					});
					showHandsResultButton.addActionListener(showHandsResultMenu.getActionListeners()[0]);
					showChartResultMenu.addActionListener(new ActionListener(){
						public void actionPerformed(final ActionEvent e){
							HandResultPanel.this.getModule().changeSearchNode(HandResultPanel.this.dataTable.getSelectedData(), 3);
						}
					});
					showChartResultButton.addActionListener(showChartResultMenu.getActionListeners()[0]);
					exportAllButton.addActionListener(new ActionListener(){
						public void actionPerformed(final ActionEvent e){
							HandResultPanel.this.dataTable.exportAll();
						}
					});
				}
			}

			public boolean isGroupBy(){
				return true;
			}

			@Override
			protected void initGroupByDropDown(final XHandDropDownButton groupByDropDown){
				// The popup is emptied and refilled each time the drop-down fires, and the module
				// decides which items appear.
				groupByDropDown.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						groupByDropDown.getPopupMenu().removeAll();
						ActionListener listener = new ActionListener(){
							public void actionPerformed(ActionEvent evt){
								// 29 is the fallback when the source matches no item; otherwise
								// each item gives its own code, for example byWeeksButton gives -2
								// and byActionRiverButton gives 14.
								int groupBy = 29;
								if(evt.getSource() == byDaysButton)groupBy = -1;
								else if(evt.getSource() == byWeeksButton)groupBy = -2;
								else if(evt.getSource() == byMonthButton)groupBy = -3;
								else if(evt.getSource() == byYearButton)groupBy = -4;
								else if(evt.getSource() == byScheduleButton)groupBy = 30;
								else if(evt.getSource() == byHourButton)groupBy = 31;
								else if(evt.getSource() == byWeekDayButton)groupBy = 32;
								else if(evt.getSource() == byPlayerButton) groupBy = 29;
								else if(evt.getSource() == byAliasButton)  groupBy = 44;
								else if(evt.getSource() == byNetworkButton)  groupBy = 43;
								else if(evt.getSource() == byPrizepoolButton)  groupBy = 38;
								else if(evt.getSource() == bySpinXButton)  groupBy = 46;
								else if(evt.getSource() == byLimitButton)  groupBy = 20;
								else if(evt.getSource() == byRealLimitButton)  groupBy = 50;
								else if(evt.getSource() == byLevelButton)  groupBy = 52;
								else if(evt.getSource() == byCategoryButton)groupBy = 36;
								else if(evt.getSource() == byNbPlayersButton)groupBy = 2;
								else if(evt.getSource() == byInvestButton)    groupBy = 5;
								else if(evt.getSource() == byPositionButton)  groupBy = 1;
								else if(evt.getSource() == byPositionNbPlayersButton)  groupBy = 41;
								else if(evt.getSource() == byZoneButton)      groupBy = 3;
								else if(evt.getSource() == byPercentageButton)groupBy = 33;
								else if(evt.getSource() == byHandsGroupButton)groupBy = 4;
								else if(evt.getSource() == byHandsButton)     groupBy = 19;
								else if(evt.getSource() == byActionPreflopButton)     groupBy = 8;
								else if(evt.getSource() == byActionFlopButton)     groupBy = 10;
								else if(evt.getSource() == byActionTurnButton)     groupBy = 12;
								else if(evt.getSource() == byActionRiverButton)     groupBy = 14;
								else if(evt.getSource() == bySpecialtyButton)     groupBy = 40;
								else if(evt.getSource() == byBonusButton)     groupBy = 45;
								// Choosing the current code again does nothing; a new code clears
								// the selection, resets the first-selection flag, stores the code
								// and records the view change.
								if(groupBy != HandResultPanel.this.getSelectedGroupBy()){
									setSelectedData(null);
									setFirstSelectionHappened(false);
									HandResultPanel.this.setSelectedGroupBy(groupBy);
									viewConfigurationChanged();
								}
							}
						};
						byDaysButton.addActionListener(listener);
						byWeeksButton.addActionListener(listener);
						byMonthButton.addActionListener(listener);
						byYearButton.addActionListener(listener);
						byWeekDayButton.addActionListener(listener);
						byScheduleButton.addActionListener(listener);
						byHourButton.addActionListener(listener);
						periodMenu.add(byDaysButton);
						periodMenu.add(byWeeksButton);
						periodMenu.add(byMonthButton);
						periodMenu.add(byYearButton);
						periodMenu.addSeparator();
						periodMenu.add(byWeekDayButton);
						periodMenu.add(byScheduleButton);
						periodMenu.add(byHourButton);
						byCategoryButton.addActionListener(listener);
						byLimitButton.addActionListener(listener);
						byRealLimitButton.addActionListener(listener);
						byLevelButton.addActionListener(listener);
						byPlayerButton.addActionListener(listener);
						byAliasButton.addActionListener(listener);
						byNetworkButton.addActionListener(listener);
						byPrizepoolButton.addActionListener(listener);
						bySpinXButton.addActionListener(listener);
						byNbPlayersButton.addActionListener(listener);
						byPositionButton.addActionListener(listener);
						byPositionNbPlayersButton.addActionListener(listener);
						byZoneButton.addActionListener(listener);
						byInvestButton.addActionListener(listener);
						byPercentageButton.addActionListener(listener);
						byHandsContextMenu.add(byNbPlayersButton);
						byHandsContextMenu.add(byPositionButton);
						byHandsContextMenu.add(byPositionNbPlayersButton);
						byHandsContextMenu.add(byZoneButton);
						byHandsContextMenu.add(byInvestButton);
						byHandsContextMenu.add(byPercentageButton);
						byHandsButton.addActionListener(listener);
						byHandsMenu.getPopupMenu().add(byHandsButton);
						byHandsGroupButton.addActionListener(listener);
						byHandsMenu.getPopupMenu().add(byHandsGroupButton);
						byActionPreflopButton.addActionListener(listener);
						byActionMenu.getPopupMenu().add(byActionPreflopButton);
						byActionFlopButton.addActionListener(listener);
						byActionMenu.getPopupMenu().add(byActionFlopButton);
						byActionTurnButton.addActionListener(listener);
						byActionMenu.getPopupMenu().add(byActionTurnButton);
						byActionRiverButton.addActionListener(listener);
						byActionMenu.getPopupMenu().add(byActionRiverButton);
						bySpecialtyButton.addActionListener(listener);
						byBonusButton.addActionListener(listener);
						groupByDropDown.getPopupMenu().add(periodMenu);
						groupByDropDown.getPopupMenu().add(byCategoryButton);
						groupByDropDown.getPopupMenu().add(byLimitButton);
						// Module 2 lists the real-limit and bonus items, and any other module
						// lists level, prizepool and SpinX instead.
						if(HandResultPanel.this.getModuleInt() == 2)groupByDropDown.getPopupMenu().add(byRealLimitButton);
						else groupByDropDown.getPopupMenu().add(byLevelButton);
						groupByDropDown.getPopupMenu().add(byPlayerButton);
						groupByDropDown.getPopupMenu().add(byAliasButton);
						groupByDropDown.getPopupMenu().add(byNetworkButton);
						if(HandResultPanel.this.getModuleInt() == 2)groupByDropDown.getPopupMenu().add(byBonusButton);
						else{
							groupByDropDown.getPopupMenu().add(byPrizepoolButton);
							groupByDropDown.getPopupMenu().add(bySpinXButton);
						}
						groupByDropDown.getPopupMenu().add(bySpecialtyButton);
						groupByDropDown.getPopupMenu().add(byHandsContextMenu);
						groupByDropDown.getPopupMenu().add(byHandsMenu);
						groupByDropDown.getPopupMenu().add(byActionMenu);
					}
				});
			}

			@Override
			protected int getCompactedRowHeight(){
				return 30;
			}

			@Override
			protected String getCSVHeader(){
				return HandResultPanel.this.getCSVHeader();
			}

			@Override
			protected String getCSV(HandResult line){
				return HandResultPanel.this.getCSV(line);
			}
		};
		// Single selection matches the one selectedResult that reloadData restores.
		dataTable.setUsePopup(true);
		dataTable.setShowWait(true);
		dataTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Resize slack goes to the last column, which getColumns makes an empty filler column.
		dataTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		add(dataTable, BorderLayout.CENTER);
		repaint();
		revalidate();
		if(reload)reloadData();
	}
	
	@Override
	public FilterNode getFilterNode(){
		// The filter comes from the owning module, so every reload uses the module's current
		// filter.
		return module.getFilterNode();
	}
	
	/**
	 * The view configuration changed, update the GlobalNavigationNode
	 */
	private void viewConfigurationChanged(PagingTable<HandResult> dataTable){
		// Nothing is recorded while no column is sorted; otherwise the sort name, direction and
		// group-by go into the module's navigation node, which is then made current on the main
		// panel.
		if(dataTable != null && dataTable.getSortedColumn() != null){
			setSelectedSortName(dataTable.getSortedColumn().getSortName());
			setSelectedSortDirection(dataTable.getSortedColumn().getSortDirection());
			getModule().getGlobalNavigationNode().setSortName(getSelectedSortName());
			getModule().getGlobalNavigationNode().setSortDirection(getSelectedSortDirection());
			getModule().getGlobalNavigationNode().setGroupBy(getSelectedGroupBy());
			MainPanel.getMainPanel().setCurrentGlobalNavigationNode(getModule().getGlobalNavigationNode(), true, false);
		}
	}
	
	/**
	 * @return the mttHandResultPanel
	 */
	public static HandResultPanel getMttHandResultPanel(){
		return mttHandResultPanel;
	}

	/**
	 * @return the cashgameHandResultPanel
	 */
	public static HandResultPanel getCashgameHandResultPanel(){
		return cashgameHandResultPanel;
	}
	
	/**
	 * Adds the localized name and a ";" for each shown column, including a trailing one, and skips
	 * the same columns as getCSV so that header and rows line up.
	 */
	private String getCSVHeader(){
		StringBuffer buffer = new StringBuffer();
		for(PagingColumn column : getColumns())if(isShown(column))buffer.append(I18NManager.getMessage(column.getName()) + ";");
		return buffer.toString();
	}
	
	/**
	 * col counts shown columns only, so it matches the renderer's column index; dots become
	 * commas, for example "12.5" becomes "12,5", while ";" separates the fields.
	 */
	private String getCSV(HandResult result){
		StringBuffer buffer = new StringBuffer();
		int col = 0;
		for(PagingColumn column : getColumns())if(isShown(column)){
			buffer.append(renderer.getTableCellRendererText(dataTable, result, col).replace(".", ",") + ";");
			col++;
		}
		return buffer.toString();
	}
	
	private boolean isShown(PagingColumn column){
		// A column counts as shown only if it is visible itself and the table's column of the same
		// name has not been hidden.
		return column.isVisible() && ((TableColumnExt)dataTable.getColumnsExt().get(column.getName())).isVisible();
	}

	/**
	 * The last two columns start hidden, and the line-EV column's summary option also decides what
	 * reloadData asks of the service.
	 */
	private final PagingColumn
		NAME_COLUMN = new PagingColumn("hands.results.column.name", "hands.results.column.name", true, true, 150),
		PERCENTAGE_COLUMN = new PagingColumn("hands.results.column.percentage", "hands.results.column.percentage", true, false, 90),
		NBHANDS_COLUMN = new PagingColumn("hands.results.column.nbhands", "hands.results.column.nbhands", true, false, 90),
		WIN_COLUMN = new PagingColumn("hands.results.column.win", "hands.results.column.win", true, false, 65),
		BB100_COLUMN = new PagingColumn("hands.results.column.bb100", "hands.results.column.bb100", true, false, 90),
		BB100EV_COLUMN = new PagingColumn("hands.results.column.bb100ev", "hands.results.column.bb100ev", true, false, 90),
		BB100SD_COLUMN = new PagingColumn("hands.results.column.bb100sd", "hands.results.column.bb100sd", true, false, 90),
		BB100WSD_COLUMN = new PagingColumn("hands.results.column.bb100wsd", "hands.results.column.bb100wsd", true, false, 90),
		RAKE_COLUMN = new PagingColumn("hands.results.column.rake", "hands.results.column.rake", true, false, 90),
		TOTAL_RAKE_COLUMN = new PagingColumn("hands.results.column.rake.total", "hands.results.column.rake.total", true, false, 90),
		EVCHIPS_COLUMN = new PagingColumn("hands.results.column.evChips", "hands.results.column.evChips", true, false, 125),
		EVCHIPS_CONV_COLUMN = new PagingColumn("hands.results.column.evChipsConv", "hands.results.column.evChipsConv", true, false, 125),
		BB100VSHERO_COLUMN = new PagingColumn("hands.results.column.bb100vsHero", "hands.results.column.bb100vsHero", true, false, 90) {
		},
		BB100VSHEROEV_COLUMN = new PagingColumn("hands.results.column.bb100vsHeroEv", "hands.results.column.bb100vsHeroEv", true, false, 90).hiddenByDefault(),
		BB100LINEEV_COLUMN = new PagingColumn("hands.results.column.bb100lineEv", "hands.results.column.bb100lineEv", true, false, 90).hiddenByDefault();

	/**
	 * A new list is built on each call, and checkSummaryOption is applied for the current tab and
	 * module; tab 3 of module 1 gets the two evChips columns, and everything else gets the two
	 * rake columns.
	 */
	public List<PagingColumn> getColumns(){
		List<PagingColumn> columns = new ArrayList<PagingColumn>();
		columns.add(NAME_COLUMN);
		columns.add(PERCENTAGE_COLUMN);
		columns.add(NBHANDS_COLUMN);
		columns.add(WIN_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
		columns.add(BB100_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
		columns.add(BB100EV_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
		columns.add(BB100LINEEV_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
		columns.add(BB100SD_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
		columns.add(BB100WSD_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
		if(getModuleInt() == 1 && module.getTab() == 3){
			columns.add(EVCHIPS_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
			columns.add(EVCHIPS_CONV_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
		}else{
			columns.add(RAKE_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
			columns.add(TOTAL_RAKE_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
		}
		columns.add(BB100VSHERO_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
		columns.add(BB100VSHEROEV_COLUMN.checkSummaryOption(getTab(), getModuleInt()));
		// Empty, one-pixel filler column that takes the extra width under AUTO_RESIZE_LAST_COLUMN.
		columns.add(new PagingColumn("", "", false, true, 1));
		return columns;
	}

	public HandResult getSelectedResult(){
		return selectedResult;
	}

	public void setSelectedResult(HandResult selectedResult){
		this.selectedResult = selectedResult;
	}

	@Override
	public PagingTable<HandResult> getDataTable(){
		return dataTable;
	}

	@Override
	public void selectAll(){
		// Skipped on empty data because the interval 0 to -1 is not a valid row range.
		if(dataTable.getData().size() > 0)dataTable.getTable().setRowSelectionInterval(0, dataTable.getData().size() - 1);
	}

	@Override
	public JComponent getActionsPanel(){
		// The toolbar fills its whole area with handButtonsColor in place of the normal background
		// painting.
		JToolBar actionsPanel = new JToolBar(){
			
			public void paintComponent(Graphics g){
			  	Graphics2D g2d = (Graphics2D)g;
			  	int w = getWidth();
			  	int h = getHeight();
			  	g2d.setPaint(ColorVariables.handButtonsColor);
			  	g2d.fillRect(0, 0, w, h);
			}
		};
		actionsPanel.setFloatable(false);
		actionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		actionsPanel.add(showHandsResultButton);
		actionsPanel.add(showChartResultButton);
		actionsPanel.addSeparator();
		actionsPanel.add(exportAllButton);
		actionsPanel.add(matrixSeparator);
		matrixButton.setToolTipText(I18NManager.getMessage("handsresult.matrix.tooltip"));
		matrixButton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e){
				showMatrix();
			}
		});
		actionsPanel.add(matrixButton);
		// The matrix controls start visible only for group-by 19; showMatrix updates them after
		// each reload.
		boolean byHand = getSelectedGroupBy() == 19;
		matrixSeparator.setVisible(byHand);
		matrixButton.setVisible(byHand);
		return actionsPanel;
	}

	/**
	 * Show the starting hands matrix, if required
	 */
	private void showMatrix(){
		// The state is read on the calling thread, possibly inside reloadData; the component
		// changes are queued with invokeLater so they run on the Swing event thread.
		final boolean byHand = getSelectedGroupBy() == 19;
		final boolean shown = byHand && matrixButton.isSelected();
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				matrixSeparator.setVisible(byHand);
				matrixButton.setVisible(byHand);
				// The queued task may run before any table exists, so it stops there after
				// updating the controls.
				if(dataTable == null)return;
				if(shown){
					// Created only once; a double-click on a hand changes the search with 1, the
					// same as a double-click on a table row.
					if(matrix == null)matrix = new StartingHandsMatrix(){
						protected void handsDoubleClicked(HandResult result){
							HandResultPanel.this.getModule().changeSearchNode(result, 1);
						}
					};
					matrix.setResults(matrixResults, matrixTotal);
					// The viewport view is replaced only when it differs, so repeated calls leave
					// the current view in place.
					if(dataTable.getScroll().getViewport().getView() != matrix)dataTable.getScroll().setViewportView(matrix);
				}else{
					if(dataTable.getScroll().getViewport().getView() != dataTable.getTable())
						dataTable.getScroll().setViewportView(dataTable.getTable());
				}
			}
		});
	}

}
