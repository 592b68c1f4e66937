/*
 * Shows a profile's statistics as a narrow list of bloc header rows and statistic rows on the
 * west, with a detail panel in the center that reloads for whichever statistic row is selected.
 * The table's reloadData builds rows from the current DataTabConfiguration through
 * getStatisticsViews, filters them by the hide-unrelevant setting, and then restores or picks a
 * selection. Picking a row goes through dataSelectionChanged, which scopes a copy of the filter
 * helper to the hero or opponent method and hands it to statisticViewPanel.
 * setDataTabConfiguration must be called before any reload, because both the reload and the cell
 * renderer read it. selectedStatIndex and selectedView carry state between reloads and selection.
 */
package com.selnolin.gui.statistic.view;

import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;

public class StatisticViewChoosingPanel extends JPanel implements StatisticVariables, FilterVariables
{

	private final PagingTable<StatisticView> statisticsTable;
	
	private StatisticView selectedView;

	/**
	 * -1 means no forced selection; otherwise it is a 1-based count of statistic rows only, so 2
	 * picks the second non-bloc row after filtering, skipping every bloc row in between.
	 */
	private int selectedStatIndex = -1;

	public void setSelectedStatIndex(int selectedStatIndex) {
		this.selectedStatIndex = selectedStatIndex;
	}

	public int getSelectedStatIndex() {
		return selectedStatIndex;
	}

	private DataTabConfiguration dataTabConfiguration;

	StatisticViewGlobalChoosingPanel statisticViewGlobalChoosingPanel;
	
	private final StatisticViewPanel statisticViewPanel;
	
	public StatisticViewChoosingPanel(StatisticViewGlobalChoosingPanel statisticViewGlobalChoosingPanel)
	{
		super(new BorderLayout(4, 0));
		// Must be assigned before the table is built, because hideInfos, called while building the
		// renderer, reads it.
		this.statisticViewGlobalChoosingPanel = statisticViewGlobalChoosingPanel;
		statisticsTable = new PagingTable<StatisticView>(getColumns(), "statistics.columns.empty",
			"ASC", new StatisticViewCellRenderer(hideInfos())
		{

			// Reads the configuration at render time, so the renderer follows later calls to
			// setDataTabConfiguration.
			@Override
			public DataConfiguration getDataConfiguration()
			{
				return getDataTabConfiguration().getDataConfiguration();
			}

		}, 500, BorderLayout.NORTH, true)
		{

			@Override
			public void reloadData(int reloadIndex, int start, int limit, String sort, String direction)
			{
				// Rows are rebuilt from the configuration on every call; start, limit, sort and
				// direction are only passed on to the superclass after filtering.
				TotalList<StatisticView> contents = getStatisticsViews();
				TotalList<StatisticView> relevantContents = new TotalList<StatisticView>();
				boolean showAllStats = !getDataTabConfiguration().getDataConfiguration().isHideUnrelevantData();
				int nbValidStatsGlobal = 0;
				for (StatisticView statView : contents)
				{
					try
					{
						// In show-all mode every bloc and every non-empty statistic enters here;
						// in hide mode only blocs do, and statistics go to the else branch, where
						// they are kept by level.
						if (showAllStats || statView.isBloc())
						{
							if (statView.isBloc())
							{
								// Blocs whose name is hidden are never added, in either mode.
								if (statView.getDataBlocConfiguration().isShowBlocName())
								{
									if (showAllStats)
									{
										relevantContents.add(statView);
										continue;
									}
									// Scans the rows after this bloc up to the next bloc. For
									// example, three following statistics with levels 0, 2 and 0
									// give nbStats 3 and nbValidStats 1, so the bloc is kept;
									// all-zero levels drop it; a bloc followed directly by another
									// bloc has nbStats 0 and is kept.
									boolean found = false;
									int nbStats = 0;
									int nbValidStats = 0;

									for (StatisticView statView2 : contents)
									{
										if (statView2 == statView)
										{
											found = true;
											continue;
										}
										if (!found)
											continue;
										if (statView2.isBloc())
											break;
										nbStats++;
										StatisticPercentage percentage = statView2.getStatPercentage();
										StatisticConfiguration config = statView2.getStatisticConfiguration();
										int level = config.getStatLevel(percentage);
										if (level > 0)
											nbValidStats++;
									}
									if (nbStats == 0 || nbValidStats > 0)
										relevantContents.add(statView);
								}
							}
							else if (statView.getStatistic() != Statistic.empty)
							{
								// Only statistic rows are counted, so bloc rows alone cannot keep
								// the list alive.
								nbValidStatsGlobal++;
								relevantContents.add(statView);
							}
						}
						else
						// demande concernant les stats valeur 0
						{
							// Hide mode: a statistic is shown only when its configured level for
							// the current percentage is above 0.
							if (statView.getStatistic() != Statistic.empty)
							{
								StatisticPercentage percentage = statView.getStatPercentage();
								StatisticConfiguration config = statView.getStatisticConfiguration();
								int level = config.getStatLevel(percentage);
								if (level > 0)
								{
									relevantContents.add(statView);
									nbValidStatsGlobal++;
								}
							}
						}
					} catch (Exception e)
					{
						// A failure on one row is logged and that row is skipped; the loop carries
						// on with the rest.
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				// If no statistic row survived, the bloc headers are dropped as well, so the table
				// ends up empty instead of showing bare titles.
				if (nbValidStatsGlobal == 0)
					relevantContents.clear();

				// check and remove titles
				for (int k = relevantContents.size() -1; k >= 0; k--)
				{
					// Walks backwards so that remove(k) does not shift rows that have not been
					// visited yet; rows without a statistic configuration are treated as titles
					// and dropped when their bloc name is hidden.
					StatisticView view = relevantContents.get(k);
					if(view.getStatisticConfiguration()==null)
					{
						DataBlocConfiguration dataBlocConfiguration=view.getDataBlocConfiguration();
						if(!dataBlocConfiguration.isShowBlocName())
						{
							relevantContents.remove(k);
						}
					}
				}
				
				// The filtered list must be set before the superclass reload so that the paging
				// and selection that follow work on it.
				setData(relevantContents);

				super.reloadData(reloadIndex, start, limit, sort, direction);

				// Selection priority: the forced selectedStatIndex, then the previously selected
				// data, then the first non-bloc row; the block at the end handles the case where
				// none of these matched.
				boolean lineSelected = true;
				int index;
				if ((relevantContents.size() > 0)&&(getSelectedStatIndex()!=-1))
				{
					int realIndex = -1;
					index = 0;
					for (int k=0; k< relevantContents.size(); k++)
					{
						StatisticView view = relevantContents.get(k);
						if(view.isBloc()) continue;
						index++;
						if (index == getSelectedStatIndex())
						{
							realIndex = k;
							break;
						}
					}
					if(realIndex!=-1)
					{
						index = realIndex;
						getTable().getSelectionModel().setSelectionInterval(index, index);
						dataSelectionChanged(relevantContents.get(index));
					}
					else lineSelected = false;// select nothing
				}
				else if(relevantContents.size() > 0)
				{
					if (getSelectedData() != null)
					{
						// The match uses the list's equality lookup on freshly built views; if it
						// misses, the first statistic row is chosen instead.
						index = relevantContents.indexOf(getSelectedData());
						if (index == -1)
						{
							for (int k=0; k< relevantContents.size(); k++)
							{
								StatisticView view = relevantContents.get(k);
								if(!view.isBloc())
								{
									index = k;
									break;
								}
							}
						}
						if (index != -1)
						{
							getTable().getSelectionModel().setSelectionInterval(index, index);
							dataSelectionChanged(relevantContents.get(index));
						}
						else lineSelected = false;// select nothing	
					}
					else
					{
						index = -1;
						for (int k=0; k< relevantContents.size(); k++)
						{
							StatisticView view = relevantContents.get(k);
							if(!view.isBloc())
							{
								index = k;
								break;
							}
						}
						if (index != -1)
						{
							getTable().getSelectionModel().setSelectionInterval(index, index);
							dataSelectionChanged(relevantContents.get(index));
						}
						else lineSelected = false;// select nothing	
					}
				}
				else
					lineSelected =false;
				// If nothing was chosen above, a row that is still selected in the table is
				// re-announced; otherwise the first row carrying a statistic configuration is
				// selected.
				if (!lineSelected)
				{
					//not found means we have previously the line selected
					if(getTable().getSelectedRow()!=-1)
					{
						dataSelectionChanged(getData().get(getTable().getSelectedRow()));
					}
					else if (getTable().getSelectedRow() == -1)
					{
						for (int k=0; k< relevantContents.size(); k++)
						{
							StatisticView view = relevantContents.get(k);
							if(view.getStatisticConfiguration() != null)
							{
								index = k;
								// open the first line
								getTable().getSelectionModel().setSelectionInterval(index, index);
								dataSelectionChanged(relevantContents.get(index));
								lineSelected = true;
								break;
							}
						}
					}
				}
				
				repaint();
			}

			@Override
			public void showPopup(MouseEvent e)
			{
				StatisticViewChoosingPanel.this.showPopup(e);
			}

			@Override
			public void dataSelectionChanged(StatisticView content)
			{
				// Scrolls to the row, stores the content as selected, and then reads it back into
				// selectedView, which the detail panel's getGameVariant uses.
				super.dataSelectionChanged(content);
				scrollToSelectedRow();
				if (content != null)
				{
					setSelectedData(content);
					selectedView = statisticsTable.getSelectedData();
					if (!selectedView.isBloc())
					{
						// The player comes from the summary's player id; isPerso decides whether
						// the hero method or the opponents method sets the scope.
						PokerPlayer player = SelnolinApplication.getPlayerService()
							.getPlayer(selectedView.getStatisticsSummary().getPlayerId());
						FilterNode copyConfig = new FilterNode(getStatisticViewGlobalChoosingPanel().getDataConfiguration()
							.getHelper());
						// The current variant is copied as text by string concatenation, so a
						// missing value becomes the text "null".
						copyConfig.getFilters().setProperty("current_variant",
							getStatisticViewGlobalChoosingPanel().getDataConfiguration().getHelper().getFilters()
								.get("current_variant")
								+ "");
						copyConfig.setModule(selectedView.getStatisticsSummary().getSessionType());
						PokerGame game = getStatisticViewGlobalChoosingPanel().getProfilePanel().getGame();
						int sessionId = game.getId();
						int tableId = game.getTable();
						
						// With the session method only session_name is set; with the current-table
						// method table_id is set too. For example, session 42 at table 7 under
						// current-table gives session_name "ID:42" and table_id 7. A session id of
						// 0 adds no restriction.
						if (player.isPerso())
						{
							if (getStatisticViewGlobalChoosingPanel().getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS)
							{
								if (sessionId != 0)
									copyConfig.setFilter("session_name", "ID:" + sessionId);
							}
							else if (getStatisticViewGlobalChoosingPanel().getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE)
							{
								if (sessionId != 0)
								{
									copyConfig.setFilter("session_name", "ID:" + sessionId);
									copyConfig.setFilter("table_id", tableId);
								}
							}
						}
						else
						{
							if (getStatisticViewGlobalChoosingPanel().getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS)
							{
								if (sessionId != 0)
									copyConfig.setFilter("session_name", "ID:" + sessionId);
							}
							else if (getStatisticViewGlobalChoosingPanel().getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE)
							{
								if (sessionId != 0)
								{
									copyConfig.setFilter("session_name", "ID:" + sessionId);
									copyConfig.setFilter("table_id", tableId);
								}
							}
						}
						// Selecting a bloc row reloads nothing; only a null selection clears the
						// detail panel.
						statisticViewPanel.reload(player.getId(), player.getRoomType(), copyConfig, game, selectedView);
					}
				}
				else
					statisticViewPanel.showNoData();
			}

			@Override
			public void dataDoubleClicked(StatisticView data)
			{
				StatisticViewChoosingPanel.this.dataDoubleClicked(data);
			}

			@Override
			public boolean isRowSelectable(int row)
			{
				// Blocs cannot be selected, so the keyboard and mouse land only on statistic rows.
				return StatisticViewChoosingPanel.this.isRowSelectable(row);
			}

			@Override
			protected int getCompactedRowHeight()
			{
				return 22;
			}

		};
		statisticsTable.setReloadIndex(1);
		statisticsTable.setShowWait(false);
		statisticsTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// Headers are removed and the paging toolbar hidden, so the table reads as a plain list.
		statisticsTable.getTable().setTableHeader(null);
		statisticsTable.getNoDataLabel().setText(I18NManager.getMessage("statistics.no_data"));
		statisticsTable.getPagingToolbar().setVisible(false);
		// Hides the third column, the narrow filler column that was also given as the sort column.
		statisticsTable.getTable().getColumnExt(2).setVisible(false);
		// The hand cursor marks clickable statistic rows; rowAtPoint returns -1 outside any row,
		// and the size check guards against a data list shorter than the rows shown.
		statisticsTable.getTable().addMouseMotionListener(new MouseMotionAdapter()
		{

			@Override
			public void mouseMoved(MouseEvent e)
			{
				Point point = e.getPoint();
				int row = statisticsTable.getTable().rowAtPoint(point);
				if (row >= 0 && statisticsTable.getData().size() > row)
				{
					StatisticView view = statisticsTable.getData().get(row);
					if (!view.isBloc())
					{
						statisticsTable.getTable().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					}
					else
					{
						statisticsTable.getTable().setCursor(Cursor.getDefaultCursor());
					}
				}
				else
					statisticsTable.getTable().setCursor(Cursor.getDefaultCursor());

			}
		});
		statisticsTable.setPreferredSize(new Dimension(180, 200));
		add(statisticsTable, BorderLayout.WEST);

		// getGameVariant relies on selectedView, which stays null until a row has been selected at
		// least once.
		statisticViewPanel = new StatisticViewPanel(this)
		{

			@Override
			public PokerVariables.GameVariant getGameVariant()
			{
				return selectedView.getStatisticsSummary().getGameVariant();
			}

		};
		add(statisticViewPanel, BorderLayout.CENTER);
	}

	/**
	 * Selects the row under the pointer only when at most one row is selected, so a multi-row
	 * selection is kept; no menu is shown here.
	 */
	public void showPopup(MouseEvent e)
	{
		Point point = new Point(e.getX(), e.getY());
		int row = statisticsTable.getTable().rowAtPoint(point);

		if (row > -1)
		{
			if (statisticsTable.getTable().getSelectedRowCount() <= 1)
			{
				statisticsTable.getTable().getSelectionModel().setSelectionInterval(row, row);
				statisticsTable.setSelectedData(statisticsTable.getData().get(row));
			}
		}
	}

	public StatisticViewGlobalChoosingPanel getStatisticViewGlobalChoosingPanel()
	{
		return statisticViewGlobalChoosingPanel;
	}

	/**
	 * Refuses every row while the table is loading, and always refuses bloc rows.
	 */
	public boolean isRowSelectable(int row)
	{
		if (statisticsTable.isLoading())
			return false;
		return !statisticsTable.getData().get(row).isBloc();
	}

	/**
	 * Resolves the player and builds the scoped filter copy by the same hero and opponent rules as
	 * dataSelectionChanged, but without copying the current variant.
	 */
	private void dataDoubleClicked(StatisticView statisticView)
	{
		this.selectedView = statisticsTable.getSelectedData();
		if (!selectedView.isBloc())
		{
			PokerPlayer player = SelnolinApplication.getPlayerService()
				.getPlayer(selectedView.getStatisticsSummary().getPlayerId());

			FilterNode copyConfig = new FilterNode(getStatisticViewGlobalChoosingPanel().getDataConfiguration()
				.getHelper());
			copyConfig.setModule(this.selectedView.getStatisticsSummary().getSessionType());
			PokerGame game = getStatisticViewGlobalChoosingPanel().getProfilePanel().getGame();
			int sessionId = game.getId();
			int tableId = game.getTable();

			if (player.isPerso())
			{
				if (getStatisticViewGlobalChoosingPanel().getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS)
				{
					if (sessionId != 0)
						copyConfig.setFilter("session_name", "ID:" + sessionId);
				}
				else if (getStatisticViewGlobalChoosingPanel().getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE)
				{
					if (sessionId != 0)
					{
						copyConfig.setFilter("session_name", "ID:" + sessionId);
						copyConfig.setFilter("table_id", tableId);
					}
				}
			}
			else
			{
				if (getStatisticViewGlobalChoosingPanel().getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS)
				{
					if (sessionId != 0)
						copyConfig.setFilter("session_name", "ID:" + sessionId);
				}
				else if (getStatisticViewGlobalChoosingPanel().getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE)
				{
					if (sessionId != 0)
					{
						copyConfig.setFilter("session_name", "ID:" + sessionId);
						copyConfig.setFilter("table_id", tableId);
					}
				}
			}
		}
	}

	public void reloadData()
	{
		// Goes through the table, which calls the overridden reloadData above.
		statisticsTable.reloadData();
	}

	/**
	 * @return <i>true</i> si la stat a été sélectionnée
	 */
	public boolean selectStatisticsType(StatisticConfiguration stat)
	{
		
		// index counts every table row, blocs and rows without a summary included, so it is a real
		// table row index; the first match wins and only the selection model is changed.
		int index = 0;
		for (TableContent content : statisticsTable.getData())
		{
			StatisticView view = (StatisticView) content;
			if (view.getStatisticsSummary() != null)
			{
				if (view.getStatistic() == stat.getStatistic())
				{
					statisticsTable.getTable().getSelectionModel().setSelectionInterval(index, index);
					return true;
				}
			}
			index++;
		}
		return false;
	}

	/**
	 * Rempli la table de blocs et de gauge vides
	 */
	private TotalList<StatisticView> getStatisticsViews()
	{

		// Tab elements are walked in order: each bloc becomes a header view and the current bloc,
		// and each non-INFOS statistic becomes a view tied to the latest bloc. Every view gets the
		// profile panel's summary, and other element types are ignored.
		TotalList<StatisticView> contents = new TotalList<StatisticView>();

		DataBlocConfiguration lastDataBlocConfiguration = null;
		for (TableContent content : getDataTabConfiguration().getTabElements())
		{
			if (content instanceof DataBlocConfiguration)
			{
				DataBlocConfiguration dataBlocConfiguration = (DataBlocConfiguration) content;
				lastDataBlocConfiguration = dataBlocConfiguration;
				StatisticView gaugeView = new StatisticView(dataBlocConfiguration);
				gaugeView.setStatisticsSummary(statisticViewGlobalChoosingPanel.getProfilePanel()
					.getStatisticsSummary());
				contents.add(gaugeView);
			}
			else
			{
				if (content instanceof StatisticConfiguration)
				{
					StatisticConfiguration statisticConfiguration = (StatisticConfiguration) content;
					if (statisticConfiguration.getStatistic().getStatisticType() != StatisticType.INFOS)
					{
						// A statistic listed before any bloc logs an error, but its view is still
						// built with a null bloc.
						if(lastDataBlocConfiguration==null)
							SelnolinUtils.error("lastDataBlocConfiguration= null, exiting");
						StatisticView view = new StatisticView(lastDataBlocConfiguration, statisticConfiguration);
						view.setStatisticsSummary(statisticViewGlobalChoosingPanel.getProfilePanel()
							.getStatisticsSummary());
						contents.add(view);
					}
				}
			}
		}

		return contents;
	}

	public DataTabConfiguration getDataTabConfiguration()
	{
		return dataTabConfiguration;
	}

	public void setDataTabConfiguration(DataTabConfiguration dataTabConfiguration)
	{
		this.dataTabConfiguration = dataTabConfiguration;
	}

	private List<PagingColumn> getColumns()
	{
		// Code column 90 wide, value column 40, and a 2-wide filler column that the constructor
		// hides.
		List<PagingColumn> columns = new ArrayList<PagingColumn>();
		columns.add(new PagingColumn("statistics.tabs.columns.code", "statistics.tabs.columns.code", false, true, 90));
		columns.add(new PagingColumn("statistics.tabs.columns.value", "statistics.tabs.columns.value", false, false, 40));
		columns.add(new PagingColumn("statistics.columns.empty", "statistics.columns.empty", true, false, 2));

		return columns;
	}

	public PagingTable<StatisticView> getStatisticsTable()
	{
		return statisticsTable;
	}

	/**
	 * Re-selects the current selection by id among statistic rows, or else the first statistic
	 * row; the selection is applied only when the index is at least 1, so a statistic at row 0 is
	 * left unchanged.
	 */
	public void putFirst()
	{
		int index = -1;
		if (statisticsTable.getSelectedData() != null)
		{
			int curIndex = -1;
			for (TableContent content : statisticsTable.getData())
			{
				curIndex++;
				StatisticView view = (StatisticView) content;
				if(view.isBloc()) continue;
				if (view.getId() == statisticsTable.getSelectedData().getId())
				{
					index = curIndex;
					break;
				}
			}
		}
		if (index == -1)
		{
			int curIndex = -1;
			for (TableContent content : statisticsTable.getData())
			{
				curIndex++;
				StatisticView view = (StatisticView) content;
				if(!view.isBloc())
				{
					index = curIndex;
					break;
				}
			}
		}
		if (index >= 1)
		{
			statisticsTable.getTable().getSelectionModel().setSelectionInterval(index, index);
			statisticsTable.dataSelectionChanged(statisticsTable.getData().get(index));
		}
	}
	protected boolean hideInfos()
	{
		// Called from the constructor while the renderer is built, so it depends on the global
		// panel already being assigned.
		return getStatisticViewGlobalChoosingPanel().getProfilePanel().hideInfos();
	}
}
