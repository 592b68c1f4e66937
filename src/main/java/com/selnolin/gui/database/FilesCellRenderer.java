/*
 * Renders each cell of the backups table as a newly built label whose text comes from the
 * SelnolinBackup wrapped in the cell's TableContent. It climbs from the table to the enclosing
 * PagingTable to read the column definitions, maps the view column to its model index, and chooses
 * the text by that column's name. Colors are computed at paint time by label overrides, so they
 * follow the selection state passed in.
 */
package com.selnolin.gui.database;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;
import com.selnolin.x3.server.cloud.sync.common.SelnolinBackup;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

/**
 * Renders every cell of the backups table; each cell is a new label filled from the SelnolinBackup
 * held in the TableContent value.
 */
public class FilesCellRenderer implements TableCellRenderer, GlobalVariables {
	
	/**
	 * Long date with short time in the current locale; it is static so other code can reuse the
	 * same format.
	 */
	public static DateFormat dfSchedule = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, I18NManager.getCurrentLocale());
	
	/**
	 * Keys compared with the PagingTable column names to pick what a cell shows.
	 */
	public static final String dateColumn = "backups.columns.date";
	public static final String computerColumn = "backups.columns.computer";
	public static final String baseColumn = "backups.columns.base";
	public static final String sizeColumn = "backups.columns.size";
	public static final String actionColumn = "backups.columns.action";

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		
		// The cast runs outside the try, so a value that is not a TableContent holding a
		// SelnolinBackup throws to the caller.
		final SelnolinBackup backup = (SelnolinBackup) ((TableContent) value).getUserObject();

		Container container = table.getParent();
		
		// The column identifiers live on the PagingTable, which may sit several containers above
		// the table.
		while( container != null && !(container instanceof PagingTable) ) {
			container = container.getParent();
		}
		
		@SuppressWarnings("unchecked")
		final PagingTable<TableContent> t = (PagingTable<TableContent>) container;
		
		JXTable xtable = (JXTable) table;
		
		// Columns can be reordered, and the identifiers are listed in model order, so the view
		// index must be converted.
		column = xtable.getColumnExt(column).getModelIndex();
		
		// The anonymous label below needs an effectively final copy.
		final int finalColumn = column;
		
		JLabel label = new JLabel() {

			@Override
			public boolean isOpaque() {
				// Forced so the background below is painted.
				return true;
			}

			@Override
			public Color getBackground() {
				if( isSelected ) {
					return ColorVariables.selectedLineColor;
				} else if ( row % 2 == 0 ) {
					return ColorVariables.notSelectedLineColor;
				} else {
					return ColorVariables.notSelectedLineColor;
				}
			}

			@Override
			public Color getForeground() {		
				// Only a selected cell of the action column turns orange; every other cell is
				// white.
				if( t.getColumnsIdentifiers().get(finalColumn).getName().equals(actionColumn)
						&& isSelected ) {
					return ColorVariables.orangeColor;
				}
				return Color.WHITE;
			}

		};
		
		label.setForeground(Color.WHITE);
		
		try {
			
			if( t.getColumnsIdentifiers().get(column).getName().equals(dateColumn)  ) {
				
				label.setHorizontalAlignment(SwingConstants.LEFT);
				
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				cal.setTimeInMillis(backup.getModified().getTime());

				Date date = new Date(cal.getTimeInMillis());				
				// The leading space pads the left-aligned text.
				label.setText(" " + dfSchedule.format(date));

			} else if( t.getColumnsIdentifiers().get(column).getName().equals(computerColumn)  ) {
				
				label.setHorizontalAlignment(SwingConstants.CENTER);
				// The computer column shows the first part parsed from the backup name; the base
				// column shows the second.
				label.setText(BackupKeys.parse(backup.getName())[0]);
				
			} else if( t.getColumnsIdentifiers().get(column).getName().equals(baseColumn)  ) {
				
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setText(BackupKeys.parse(backup.getName())[1]);
				
			} else if( t.getColumnsIdentifiers().get(column).getName().equals(sizeColumn)  ) {
				
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setText(SelnolinUtils.convertToStringRepresentation(backup.getSize()));
				
			} else if( t.getColumnsIdentifiers().get(column).getName().equals(actionColumn) && isSelected ) {
				
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setText(I18NManager.getMessage("backups.columns.action.description"));
				
			}
			
		} catch( Exception e ) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		
		return label;
	}

}
