/*
 * Draws each cell of the windows table as a new white-text JLabel built from the SimpleWnd row
 * value. It walks up the Swing parent chain to the enclosing PagingTable and maps the view column
 * to its model index. It then picks what to show by comparing that column's PagingColumn name with
 * the COLUMN_ constants, which SimpleWndComparator also uses as sort keys.
 */
package com.selnolin.gui.devtool.windows;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

public class WindowsCellRenderer implements TableCellRenderer, GlobalVariables {

	public static DateFormat dfSchedule = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
	public static DateFormat dfDay = new SimpleDateFormat("EEEE");
	public static DateFormat dfDayShort = new SimpleDateFormat("EEE");
	
	/**
	 * These strings must equal the PagingColumn names, because both this renderer and the
	 * comparator match columns by string equality.
	 */
	public static final String COLUMN_WINDOW_TITLE = "Window title";
	public static final String COLUMN_WINDOW_CLASSNAME = "Window class";
	public static final String COLUMN_WINDOW_POSITION = "Window position";
	public static final String COLUMN_WINDOW_HUD = "HUD";
	public static final String COLUMN_WINDOW_VISIBLE = "Visible";
	public static final String COLUMN_WINDOW_SESSION = "Session";
	public static final String COLUMN_WINDOW_SESSION_TABLE = "Table";
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		Container parent = table.getParent();
		// The loop assumes a PagingTable ancestor exists. If there is none, parent eventually
		// becomes null and the next getParent call throws NullPointerException.
		while (!(parent instanceof PagingTable)){
			parent = parent.getParent();
		}
		PagingTable<TableContent> pagingTable = (PagingTable<TableContent>)parent;
		
		// Translates the view index into the model index so that reordering columns on screen does
		// not change which field is drawn; the model index then indexes getColumnsIdentifiers. The
		// table must be a JXTable or the cast fails.
		column = ((JXTable)table).getColumnExt(column).getModelIndex();							

		// A new label is made for every call. Colours are supplied by overriding the getters,
		// which capture isSelected and row, and isOpaque returns true so the background is
		// actually painted.
		JLabel editor = new JLabel(){				

			public boolean isOpaque() {return true;}
			public Color getBackground() {
				if (isSelected){
					return ColorVariables.selectedLineColor;
				}else{
					if (row%2 == 0){
						return ColorVariables.notSelectedLineColor;
					}else{
						return ColorVariables.notSelectedLineColor;
					}
				}					
			}

			public Color getForeground(){
				return Color.WHITE;
			}
			
		};  
		
		// The cell value must be a SimpleWnd, otherwise ClassCastException.
		SimpleWnd swnd = (SimpleWnd)value;
			        
       if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(COLUMN_WINDOW_TITLE)){
        	// Every room type except REPLAYER gets an icon; the leading space in the text
        	// separates that icon from the title.
        	if (swnd.getRoomType() != RoomVariables.RoomType.REPLAYER){
        		editor.setIcon(GuiUtils.getIcon(swnd.getRoomType()));
        	}
        	editor.setHorizontalAlignment(SwingConstants.LEFT);
        	editor.setText(" " + swnd.getWindowText());
        }else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(COLUMN_WINDOW_CLASSNAME)){
        	editor.setHorizontalAlignment(SwingConstants.LEFT);
        	editor.setText(swnd.getWindowClassName());
        }else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(COLUMN_WINDOW_POSITION)){
        	editor.setHorizontalAlignment(SwingConstants.LEFT);
        	// Example: left 100, top 50, width 800.7, height 600.0 gives "100/50 [800x600]",
        	// because the int casts truncate.
        	editor.setText(swnd.getLeftAsInt() + "/" + swnd.getTopAsInt() + " [" + (int)swnd.getWidth() + "x" + (int)swnd.getHeight() + "]");
        }else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(COLUMN_WINDOW_HUD)){
        	editor.setHorizontalAlignment(SwingConstants.CENTER);
        	if (swnd.isHud()){
        		editor.setIcon(GENERAL_OK_ICON);
        	}else{
        		editor.setIcon(GENERAL_NOK_ICON);
        	}
        }else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(COLUMN_WINDOW_VISIBLE)){
        	editor.setHorizontalAlignment(SwingConstants.CENTER);
        	// For non-HUD windows this cell is left empty, not marked NOK; the Session and Table
        	// columns below follow the same rule.
        	if (swnd.isHud()){
        		if (swnd.isVisible()){
        			editor.setIcon(GENERAL_OK_ICON);
        		}else{
        			editor.setIcon(GENERAL_NOK_ICON);
        		}
        	}
        }else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(COLUMN_WINDOW_SESSION)){
        	if (swnd.isHud()){
	        	editor.setHorizontalAlignment(SwingConstants.LEFT);
	        	editor.setText(swnd.getGameName());
        	}
        }else if (((PagingColumn)pagingTable.getColumnsIdentifiers().get(column)).getName().equals(COLUMN_WINDOW_SESSION_TABLE)){
        	if (swnd.isHud()){
	        	editor.setHorizontalAlignment(SwingConstants.CENTER);
	        	editor.setText(swnd.getTable() + "");
        	}
        }
        
        return editor;

	}

}
