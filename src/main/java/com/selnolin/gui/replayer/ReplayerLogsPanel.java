/*
 * Shows the current hand's actions as a two-column log table with no header, fed by a
 * ReplayerLogsSource. Each reload gives the current hand to the renderer, copies the source's
 * actions into the table, then selects the row the source names and scrolls to it later on the
 * event queue. When the user changes the selection, the row index is written back as the source's
 * action index. Clicks go to onRowClicked.
 */
package com.selnolin.gui.replayer;

import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ReplayerLogsPanel extends JPanel implements GlobalVariables {

	private final ReplayerLogsSource source;
	private final PagingTable<PokerAction> dataTable;

	private static final int ROW_HEIGHT = 30;
	
	public ReplayerLogsPanel(ReplayerLogsSource source) {
		super(new BorderLayout(0, 0));
		this.source = source;
		final PokerActionCellRenderer renderer = new PokerActionCellRenderer();
		// The table sorts by the name column, ascending. The page size of 10,000,000 keeps a whole
		// hand on one page, which is why the paging toolbar is hidden below.
		dataTable = new PagingTable<PokerAction>(getColumns(), "replayer.logs.columns.name", "ASC", renderer, 10000000, BorderLayout.NORTH, true) {
			@Override
			public void reloadData(final int reloadIndex, int start, int limit, String order, String direction) {
				// The renderer's hand is set before setData and the base reload, because drawing
				// the rows reads it.
				renderer.setHand(ReplayerLogsPanel.this.getSource().getCurrentHand());
				final TotalList<PokerAction> actions = new TotalList<PokerAction>();
				actions.addAll(ReplayerLogsPanel.this.getSource().getActionsCurrentHand());
				setData(actions);
				super.reloadData(reloadIndex, start, limit, order, direction);
				// A negative row means nothing is selected or scrolled.
				int row = ReplayerLogsPanel.this.getSource().getRowToShow(actions.size());
				if (row < 0) {
					return;
				}
				getTable().getSelectionModel().setSelectionInterval(row, row);
				// The scroll is queued with invokeLater so it runs after events already waiting,
				// including those raised by the reload.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						scrollToSelectedRow();
					}
				});
			}
			@Override
			public void dataSelectionChanged(PokerAction data) {
				setSelectedData(data);
				// The index is written back only when it differs from the source's, so the row the
				// source asked for is not written back to it.
				if (data != null && getTable().getSelectedRow() != ReplayerLogsPanel.this.getSource().getActionIndex()) {
					ReplayerLogsPanel.this.getSource().setActionIndex(getTable().getSelectedRow());
				}
			}
			@Override
			public void dataClicked(PokerAction data) {
				ReplayerLogsPanel.this.getSource().onRowClicked(data);
			}
			@Override
			public void manageSorterChanged() {
				// A reload index of 1 or less triggers a full reload; a higher one only refreshes
				// the view setup.
				if (getReloadIndex() <= 1) {
					reloadData();
				} else {
					viewConfigurationChanged();
				}
			}
			@Override
			public int getDefaultAutoResizeMode() {
				return JTable.AUTO_RESIZE_LAST_COLUMN;
			}
			@Override
			public boolean isCompactViewEnabled() {
				return false;
			}
			// Compact view is off and both row heights are 30, so rows keep one height.
			@Override
			protected int getCompactedRowHeight() {
				return ROW_HEIGHT;
			}
			@Override
			protected int getNotCompactedRowHeight() {
				return ROW_HEIGHT;
			}
		};
		dataTable.getTable().setTableHeader(null);
		dataTable.getPagingToolbar().setVisible(false);
		dataTable.getScroll().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		dataTable.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("hands.global_dialog.logs")));
		add(dataTable, BorderLayout.CENTER);
	}
	
	public boolean isScrolledToBottom() {
		JScrollBar bar = dataTable.getScroll().getVerticalScrollBar();
		// Counts as the bottom within one row height. With maximum 600 and visible 300, a value of
		// 270 gives 570 ≥ 570, which is true.
		return bar.getValue() + bar.getVisibleAmount() >= bar.getMaximum() - ROW_HEIGHT;
	}

	public void loadHand() {
		dataTable.reloadData();
	}

	public ReplayerLogsSource getSource() {
		return source;
	}

	/**
	 * Has no effect; the log does not change when maximized.
	 */
	public void setMaximized(boolean maximized) {

	}

	/**
	 * These column names must match the strings PokerActionCellRenderer compares when it picks
	 * what to draw. The widths are 115 and 185.
	 */
	private List<PagingColumn> getColumns() {
		List<PagingColumn> columns = new ArrayList<PagingColumn>();
		columns.add(new PagingColumn("replayer.logs.columns.name", "NAME", true, true, 115));
		columns.add(new PagingColumn("replayer.logs.columns.description", "DESCRIPTION", true, true, 185));
		return columns;
	}

}
