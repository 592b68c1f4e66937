/*
 * Shows the cloud-sync backups in a modal paging table and lets the user restore one or back up
 * the active computer. Each table reload fetches the full backup list again and preselects the row
 * whose name matches the active key. A mouse-move listener records whether the pointer is over the
 * selected row, and the press listener reads that flag, so a restore starts only when the user
 * presses the action cell of a row that is already selected. Backup and restore both pause HUD
 * monitoring around their dialogs, then resume it and reload the table.
 */
package com.selnolin.gui.database;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;
import com.selnolin.x3.server.cloud.sync.common.SelnolinBackup;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.JXTable;

public class DatabaseManagerConfigDialog extends XDialog
{		
	private final PagingTable<TableContent> dataTable;
	
	/**
	 * Written by the mouse-move listener and read by the press listener, so it reflects the
	 * pointer position at the last move before the press.
	 */
	boolean clickedRowSelected = false;
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));
	/**
	 * The [COMPUTER] placeholder in the label becomes the active computer's label, followed by an
	 * ellipsis.
	 */
	private final JHandApplyButton backupButton = new JHandApplyButton(I18NManager.getMessage("backups.columns.backup").replace("[COMPUTER]", BackupKeys.getActiveLabel())+"...");
	
	public DatabaseManagerConfigDialog(Window parent)
	{
		super(parent);
		setSize(550,450);
		setModal(true);
		setTitle(I18NManager.getMessage("window.menu.backups"));

		String defaultSortName = "";
		String defaultSortDirection = "ASC"; // "ASC" or "DESC"
		
		// make data table
		dataTable = new PagingTable<TableContent>(getColumns(), defaultSortName, defaultSortDirection, new FilesCellRenderer(), 100000000, BorderLayout.NORTH, false) {

			// Rebuilds the rows from the sync service each time the table reloads.
			@Override
			public void reloadData(final int reloadIndex, final int start, final int limit, final String order, final String direction)
			{
				// The whole list is fetched whatever start, limit, order and direction are; those
				// are only passed on to the base reload.
				final TotalList<SelnolinBackup> backups = SelnolinApplication.getSyncService().getBackups();
				TotalList<TableContent> contents = new TotalList<TableContent>();

				int index = 0;
				
				for(SelnolinBackup backup : backups)
				{
					// Rows are numbered from 1 because the counter is incremented before use.
					TableContent content = new TableContent(++index);
					content.setUserObject(backup);
					contents.add(content);
				}
				
				// Data must be set before the base reload so that reload works on the fresh rows.
				setData(contents);
				super.reloadData(reloadIndex, start, limit, order, direction);
				
				// Preselection runs only when there are rows and nothing is selected yet, so a
				// user's choice survives later reloads.
				if (contents.size() > 0 && getSelectedData() == null)
				{
					String activeKey = BackupKeys.getActiveKey();
					
					// try to match the active computer
					
					int row = 0;
					
					// The match ignores case; with no match, row stays 0 and the first backup is
					// selected.
					for (int i=0; i<backups.size(); i++)
					{
						if (backups.get(i).getName().equalsIgnoreCase(activeKey))
						{
							row = i;
							break;
						}
					}
					
					getTable().getSelectionModel().setSelectionInterval(row, row);
					// Called directly because setting the selection interval alone does not store
					// the selected data used by the restore handler.
					dataSelectionChanged(contents.get(row));
				}
			}
			
			@Override
			public void dataSelectionChanged(TableContent data)
			{
				setSelectedData(data);
			}						

			// Double-clicking a row does nothing.
			@Override
			public void dataDoubleClicked(TableContent data)
			{
			}

			@Override
			public int getDefaultAutoResizeMode()
			{
				return JTable.AUTO_RESIZE_LAST_COLUMN;
			}
		};

		// Shows a hand cursor only over the action cell of the selected row, hinting that a press
		// there starts a restore.
		dataTable.getTable().addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				JTable table = (JTable)e.getSource();
				Point point = e.getPoint();
				int column = table.columnAtPoint(point);

				// convert the view column index to the model index
				column = ((JXTable)table).getColumnExt(column).getModelIndex();
				int row = table.rowAtPoint(point);

				// Updated on every move, so pressing on an unselected row sees false and only
				// selects it.
				clickedRowSelected = (table.getSelectedRow() == table.rowAtPoint(point));

				if(row == table.getSelectedRow())
				{

					// Looks up the model column index in the full identifier list, while the press
					// handler looks up the view index in the visible list.
					if (dataTable.getColumnsIdentifiers().get(column).getName().equals("backups.columns.action") &&
							(row >= 0) && (dataTable.getData().size() > row))
						table.setCursor(IconVariables.handCursor);
					else
						table.setCursor(Cursor.getDefaultCursor());
				}
				else
				{
					table.setCursor(Cursor.getDefaultCursor());
				}
			}
		}
		);

		dataTable.getTable().addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mousePressed(MouseEvent evt)
			{
				// Only single left presses are handled; later clicks of a double-click are ignored
				// here.
				if (SwingUtilities.isLeftMouseButton(evt) && (evt.getClickCount() == 1))
				{
					JTable table =(JTable)evt.getSource();
					Point point = evt.getPoint();
					if (clickedRowSelected) // click only if already selected
					{
						int column = table.columnAtPoint(point);
						int row = table.rowAtPoint(point);
						if (dataTable.getColumnsIdentifiersVisible().get(column).getName().equals("backups.columns.action") &&
								(row >= 0) && (dataTable.getData().size() > row))
						{
							// Restores the table's selected data, which is the row under the
							// pointer because clickedRowSelected was true.
							SelnolinBackup selected = (SelnolinBackup) dataTable.getSelectedData().getUserObject();
							// Fills the active base, the backup's source label and its formatted
							// modification date into the confirmation text.
							String message = I18NManager.getMessage("window.menu.backups.restore.confirm").
									replace("[BASE]", BackupKeys.getActiveBase()).
									replace("[SOURCE]", BackupKeys.getLabel(selected)).
									replace("[DATE]", FilesCellRenderer.dfSchedule.format(selected.getModified()));
			 					
							int answer = JOptionPane.showConfirmDialog(DatabaseManagerConfigDialog.this, message, I18NManager.getMessage("backups.columns.action"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (answer == JOptionPane.YES_OPTION)
								restoreDatabase(selected);
						}
					}
				}
			}			
		});

		dataTable.setUsePopup(true);
		dataTable.getNoDataLabel().setText(I18NManager.getMessage("backups.columns.nodata"));
		// The paging controls are cleared so that only the refresh and backup buttons added below
		// appear in that toolbar.
		dataTable.getPagingToolbar().removeAll();
		add(dataTable, BorderLayout.CENTER);

		// create a global toolbar
		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(toolbarColor);

		JPanel rightToolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		rightToolbar.setOpaque(false);

		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancel();
			}
		});
		rightToolbar.add(cancelButton);
		globalToolbar.add(rightToolbar, BorderLayout.CENTER);
		dataTable.getPagingToolbar().add(dataTable.getRefreshButton(), BorderLayout.WEST);
		
		backupButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Looks for an existing backup of the active computer to decide whether the user
				// must confirm overwriting it.
				SelnolinBackup backup = null;
				String activeKey = BackupKeys.getActiveKey();
				
				for (TableContent content : dataTable.getData())
				{
					SelnolinBackup bp = (SelnolinBackup) content.getUserObject();
					
					if (bp.getName().equalsIgnoreCase(activeKey))
					{
						backup = bp;
						break;
					}
				}					

				// Confirmation is asked only when such a backup exists; otherwise the backup
				// starts at once.
				if (backup != null)
				{
					int answer = JOptionPane.showConfirmDialog(DatabaseManagerConfigDialog.this, 
							I18NManager.getMessage("window.menu.backups.backup.confirm").replace("[COMPUTER]", BackupKeys.getActiveLabel()), 
							backupButton.getText(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

					if (answer == JOptionPane.YES_OPTION)
						backupDatabase();
				}
				else
					backupDatabase();
			}
		});
		
		dataTable.getPagingToolbar().add(backupButton, BorderLayout.CENTER);
		add(globalToolbar, BorderLayout.SOUTH);
		// Initial load, so rows are present even before the dialog is shown.
		dataTable.reloadData();
	}
	
	/**
	 * Reloads before calling the base method because showing a modal dialog blocks until it is
	 * hidden.
	 */
	public void setVisible(boolean b)
	{
		if (b)
			dataTable.reloadData();
		
		super.setVisible(b);
	}	

	public List<PagingColumn> getColumns()
	{
		List<PagingColumn> columns = new ArrayList<PagingColumn>();
		columns.add(new PagingColumn("backups.columns.date", "backups.columns.date", false, false, 150));
		columns.add(new PagingColumn("backups.columns.computer", "backups.columns.computer", false, true));
		columns.add(new PagingColumn("backups.columns.base", "backups.columns.base", false, true));
		columns.add(new PagingColumn("backups.columns.size", "backups.columns.size", false, false, 100));
		columns.add(new PagingColumn("backups.columns.action", "backups.columns.action", true, false, 100));
		// The blank last column, with a width of 1, takes up the remaining width.
		columns.add(new PagingColumn("", "", true, false, 1)); // space to fill the window 
		
		return columns;
	}

	/**
	 * Hides the dialog.
	 */
	
	public void cancel()
	{
		// Hides rather than disposes, so the same instance can be shown again and reloaded.
		setVisible(false);
	}

	@Override
	public void close()
	{
		super.close();
	}
	
	private void backupDatabase()
	{
		boolean hudStarted = SelnolinApplication.getHudDisplayService().isMonitoring(); // let this before BackupDialog

		// HUD monitoring is stopped during the backup and restarted afterwards only if it was
		// running.
		if (hudStarted)	
			MainPanel.getMainPanel().startStopHUD(false);

		BackupDialog dialog = new BackupDialog(DatabaseManagerConfigDialog.this);
		
		dialog.setVisible(true);	
		
		// If the backup dialog left the database stopped, it is started again and the remembered
		// password is saved.
		if (!dialog.isDatabaseStarted())
		{
			SelnolinApplication.getDataRepository().startDatabase();			
			SelnolinApplication.getApplicationService().saveRememberedPassword();
		}							
		
		if (hudStarted)
		{
			SelnolinUtils.error("END, hudStarted="+hudStarted);
			MainPanel.getMainPanel().startStopHUD(true);
		}
		
		// Reloads so that the new backup appears in the list.
		dataTable.reloadData();	
	}
	
	private void restoreDatabase(SelnolinBackup backup)
	{
		// Only one restore may run; a second request shows a notice and returns before the HUD is
		// touched.
		if (RestoreDialog.isRunning())
		{
	 		JOptionPane.showMessageDialog(DatabaseManagerConfigDialog.this, I18NManager.getMessage("window.menu.backups.restore.in_progress"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
	 		return;
		}
		
		boolean hudStarted = SelnolinApplication.getHudDisplayService().isMonitoring(); // let this before RestoreDialog		
		
		if (hudStarted)	
			MainPanel.getMainPanel().startStopHUD(false);
		
		RestoreDialog dialog = new RestoreDialog(DatabaseManagerConfigDialog.this, backup);
		
		dialog.setVisible(true);	

		// When the restore dialog reports quitting, the HUD is not restarted and the table is not
		// reloaded.
		if (!dialog.isQuitting())
		{
			if (hudStarted)			
			{
				SelnolinUtils.error("END, hudStarted="+hudStarted);
				MainPanel.getMainPanel().startStopHUD(true);
			}

			dataTable.reloadData();
		}
	}	
}
