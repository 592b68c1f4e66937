/*
 * Renders each cell of a paged log summary table as a new JLabel whose text, icon, alignment and
 * tooltip depend on the cell's column. On every call it walks up the table's parent chain to the
 * enclosing PagingTable and converts the view column to a model index. It then compares that
 * column's PagingColumn name with the NAME_COLUMN_* keys below to pick a branch. The label works
 * out its own colours at paint time from the selection flag and row parity. The value passed in
 * must be a Log, and a column that matches no branch yields an empty striped label.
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
import com.selnolin.x3.server.log.common.LogsVariables;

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
 * Logs cell renderer
 * 
 */
@SuppressWarnings("serial")
public class LogsCellRenderer implements TableCellRenderer, LogsVariables, GlobalVariables {

	/**
	 * Long date with short time in the default locale, used by both date columns; the result is
	 * prefixed with the weekday from dfDayShort.
	 */
	public static DateFormat dfSchedule = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

	/**
	 * Abbreviated weekday name in the default locale, e.g. "Mon" for a Monday under an English
	 * locale.
	 */
	public static DateFormat dfDayShort = new SimpleDateFormat("EEE");
	
	/**
	 * Constants representing column
	 */
	public static String NAME_COLUMN_LOGS_IMPORT_DATE = "logs.columns.import_date";
	/**
	 * Keys are compared with PagingColumn.getName(); this string is the same as the details
	 * renderer's plain date key, so a column with this name is read here as the session date.
	 */
	public static String NAME_COLUMN_LOGS_SESSION_DATE = "logs.columns.date";
	public static String NAME_COLUMN_LOGS_TYPE = "logs.columns.type";
	public static String NAME_COLUMN_LOGS_ORIGIN = "logs.origin";
	public static String NAME_COLUMN_LOGS_SITE_ID = "logs.columns.site_id";
	public static String NAME_COLUMN_LOGS_IMPORT_FILE = "logs.columns.import.file";
	public static String NAME_COLUMN_LOGS_IMPORT_STATE = "logs.columns.import.state";
	public static String NAME_COLUMN_LOGS_IMPORT_ERROR = "logs.columns.import.error";
	public static String NAME_COLUMN_LOGS_IMPORT_ERRORS = "logs.columns.import.errors";
	public static String NAME_COLUMN_LOGS_IMPORT_INFOS = "logs.columns.import.infos";
	public static String NAME_COLUMN_LOGS_SESSION_NAME = "sessions.columns.name";
	public static String NAME_COLUMN_LOGS_SITEHUD_NAME = "logs.columns.sitehud.name";
	public static String NAME_COLUMN_LOGS_SITEHUD_VALUE = "logs.columns.sitehud.value";
	public static String NAME_COLUMN_LOGS_SITEHUD_DETAIL = "logs.columns.sitehud.detail";

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, final int row,  int column) {
		// The label's overrides read this flag and row when Swing paints the label, after this
		// method has returned.
		final boolean isSelected2 = isSelected;
		// A new label per call, so an icon, tooltip or alignment set for one cell never carries
		// over to another.
		final JLabel editor = new JLabel(){
			@Override
			public boolean isOpaque() {
				// JLabel is not opaque by default; forcing it makes Swing fill the background
				// computed below.
				return true;
			}
			@Override
			public Color getBackground() {
				// Selected cells get the darkened accent colour; otherwise even view rows (0, 2,
				// 4, ...) are dark grey and odd rows use the table background, which gives the
				// stripes.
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
				// Text is white in every case, selected or not.
				if(isSelected2){
					return Color.WHITE;
				}
				if(row % 2 == 0){
					return Color.WHITE;
				}
				return Color.WHITE;
			}
			
		};
		// The model must supply Log values; any other value fails this cast.
		Log log = (Log) value;
		Container p ;
		// Stops at the first PagingTable ancestor; if there is none, p ends as null and the first
		// name lookup below throws NullPointerException.
		for( p = table.getParent(); p != null && !( p instanceof PagingTable) ; p = p.getParent());
		PagingTable<TableContent> pagingTable = (PagingTable<TableContent>) p;
		// Maps the view column to the model column, so the right branch is chosen after columns
		// are hidden or reordered; the table must be a JXTable.
		column = ((JXTable) table).getColumnExt(column).getModelIndex();
		
		// The first branch whose key equals the column name wins; each branch fetches the
		// identifier list again.
		if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_IMPORT_DATE)){
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			// Copied into a plain Date from its milliseconds; under an English locale the text
			// reads like "Mon" followed by the long date and short time.
			Date date = new Date(log.getDate().getTime());
			editor.setText(dfDayShort.format(date) + " " + (dfSchedule.format(date)));
			
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_SESSION_DATE) ){
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			// A session time of 0 or less is treated as absent and leaves the cell blank.
			if(log.getSessionDate().getTime() > 0){
				Date date = new Date(log.getSessionDate().getTime());
				editor.setText(dfDayShort.format(date) + " " + (dfSchedule.format(date)));
			}
			
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_SITE_ID) ){
			// If the room service finds nothing for this room type, no icon is set and the cell
			// stays empty.
			if(SelnolinApplication.getRoomService().getRoom(log.getRoomType()) != null){
				editor.setIcon(GuiUtils.getIcon(SelnolinApplication.getRoomService().getRoom(log.getRoomType())));
			}
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_ORIGIN)){
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// The key is built from the origin value, e.g. origin 3 looks up "logs.origin.3"; the
			// tooltip shows the full path.
			editor.setText(I18NManager.getMessage("logs.origin." + log.getOrigin()));
			editor.setToolTipText(log.getPath());
			
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_SESSION_NAME)){
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			editor.setText(log.getSessionName());
			editor.setToolTipText(log.getPath());
			
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_IMPORT_STATE)){
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			// 1000 and 1500 are successful imports
			if(log.getType() == 1000 || log.getType() == 1500 ){
				editor.setIcon(GENERAL_OK_ICON);
					editor.setText(I18NManager.getMessage("logs.import.type." + log.getType()));
				
			}else if(log.getType() == 2000){
				editor.setIcon(GENERAL_WARNING_ICON);
				editor.setText(I18NManager.getMessage("logs.import.type." + log.getType()));
				
			}else if(log.getType() == 4000){
				editor.setIcon(GENERAL_DISABLED_ICON);
				editor.setText(I18NManager.getMessage("logs.import.type." + log.getType()));
				
			}else{
				editor.setIcon(GENERAL_NOK_ICON);
				editor.setText(I18NManager.getMessage("logs.import.type." + log.getType()));
			}
			
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_IMPORT_ERRORS)){
			editor.setHorizontalAlignment(SwingConstants.CENTER);
			// A single log shows "-" for the two success types, or else the translated error of
			// its subtype, e.g. "import.error.5"; a group shows only its count, e.g. 12 gives
			// "12".
			if(log.getNbLogs() == 1){
				if(log.getType() == 1000 || log.getType() == 1500 ){
					editor.setText("-");
				}else{
					String key = "import.error." + log.getSubType();
					editor.setText(I18NManager.getMessage(key));
				}
			}else{
				editor.setText("" + log.getNbLogs());
			}
		
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_IMPORT_FILE)){
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			// The path holds several entries separated by "//": the cell joins them with ";" and
			// the HTML tooltip puts each on its own line, e.g. "a//b" shows "a;b".
			editor.setText(log.getPath().replace("//", ";"));
			editor.setToolTipText("<html>" + log.getPath().replace("//", "<br>") + "</html>");
			
		}else if(((PagingColumn) pagingTable.getColumnsIdentifiers().get(column)).getName().equals(NAME_COLUMN_LOGS_IMPORT_INFOS)){
			editor.setHorizontalAlignment(SwingConstants.LEFT);
			editor.setText(log.getMessage());
			editor.setToolTipText(log.getPath());
		}

		// The label is never cached, so each repaint allocates a fresh one.
		return editor;
	}
}
