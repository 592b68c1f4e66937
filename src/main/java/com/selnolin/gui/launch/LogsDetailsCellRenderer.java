/*
 * Renders the cells of a paged table of individual log entries, creating one new JLabel per call.
 * Text, icon and alignment are chosen from the name of the cell's model column. It finds the
 * enclosing PagingTable by walking up the parent chain and converts the view column to a model
 * index through JXTable. It then matches the PagingColumn name against the NAME_COLUMN_* keys
 * below. The label computes its striping and selection colours at paint time, and the value must
 * be a Log.
 */
package com.selnolin.gui.launch;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.log.common.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

/**
 * Details logs cell renderer
 * 
 */
@SuppressWarnings("serial")
public class LogsDetailsCellRenderer implements TableCellRenderer, GlobalVariables {

	/**
	 * Date only, in the short style of the default locale; the hour column shows the time part.
	 */
	public static DateFormat dfDay = DateFormat.getDateInstance(DateFormat.SHORT);
	/**
	 * 24-hour clock, e.g. 14:05 for five past two in the afternoon.
	 */
	public static SimpleDateFormat dfSchedule = new SimpleDateFormat("HH:mm");
	
	/**
	 * Constants representing column
	 */
	public static String NAME_COLUMN_LOGS_DATE = "logs.columns.date";
	/**
	 * The renderer has branches for date, hour, type, site id, import file, import error and
	 * import infos, matched against PagingColumn.getName().
	 */
	public static String NAME_COLUMN_LOGS_HOUR = "logs.columns.hour";
	public static String NAME_COLUMN_LOGS_TYPE = "logs.columns.type";
	public static String NAME_COLUMN_LOGS_SITE_ID = "logs.columns.site_id";
	public static String NAME_COLUMN_LOGS_IMPORT_FILE = "logs.columns.import.file";
	public static String NAME_COLUMN_LOGS_IMPORT_ERROR = "logs.columns.import.error";
	public static String NAME_COLUMN_LOGS_IMPORT_INFOS = "logs.columns.import.infos";
	public static String NAME_COLUMN_LOGS_SITEHUD_NAME = "logs.columns.sitehud.name";
	public static String NAME_COLUMN_LOGS_SITEHUD_VALUE = "logs.columns.sitehud.value";
	public static String NAME_COLUMN_LOGS_SITEHUD_DETAIL = "logs.columns.sitehud.detail";

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, final int row, int column) {
		// The label's overrides read this flag and row when Swing paints it, after this method has
		// returned.
		final boolean isSelected2 = isSelected;
		// Opaque label: the darkened accent colour when selected, dark grey on even view rows, the
		// table background on odd rows, and white text in all cases.
		final JLabel editor = new JLabel(){
			@Override
			public boolean isOpaque() {
				return true;
			}
			@Override
			public Color getBackground() {
				if(isSelected2){
					return ColorVariables.selnolinColor.darker();
				}
				if(row % 2 == 0){
					return ColorVariables.darkGreyColor;
				}
				return table.getBackground();
			}
			@Override
			public Color getForeground() {
				if(isSelected2){
					return Color.WHITE;
				}
				if(row % 2 == 0){
					return Color.WHITE;
				}
				return Color.WHITE;
			}
		};		
		Log log = (Log) value;
		Container p ;
		// Stops at the first PagingTable ancestor; without one, p stays null and the name lookup
		// below throws NullPointerException.
		for( p = table.getParent(); p != null && !( p instanceof PagingTable) ; p = p.getParent());
		PagingTable<TableContent> pagingTable = (PagingTable<TableContent>) p;
		// Converting view to model keeps the branch choice right when columns are hidden or moved;
		// the table must be a JXTable.
		column = ((JXTable) table).getColumnExt(column).getModelIndex();
		if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_DATE)){
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// The date and hour cells read the same timestamp, split into day and time of day by
			// the two formats.
			Date date = new Date(log.getDate().getTime());
			editor.setText(dfDay.format(date));
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_HOUR)){
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			Date date = new Date(log.getDate().getTime());
			editor.setText(dfSchedule.format(date));
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_TYPE)){
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// Translated through a key built from the type, e.g. type 2000 reads "logs.type.2000".
			editor.setText(I18NManager.getMessage("logs.type." + log.getType()));
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_SITE_ID)){
			// No icon is set when the room service returns nothing for this log's room type.
			if(SelnolinApplication.getRoomService().getRoom(log.getRoomType()) != null){
				editor.setIcon(GuiUtils.getIcon(SelnolinApplication.getRoomService().getRoom(log.getRoomType())));
			}
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_IMPORT_FILE)){
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			// The path is shown as stored, without the "//" splitting that the summary renderer
			// applies.
			editor.setText(log.getPath());	
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_IMPORT_ERROR)){
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// Always translated from the subtype, whatever the log type, e.g. subtype 5 reads
			// "import.error.5".
			editor.setText(I18NManager.getMessage("import.error." + log.getSubType()));
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_IMPORT_INFOS)){
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			editor.setText(log.getMessage());
			editor.setToolTipText(log.getPath());
		}
		// A column that matches no key returns an empty striped label.
		return editor;
	}
}
