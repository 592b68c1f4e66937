/*
 * Sorts SimpleWnd rows by the column named in order, matched against WindowsCellRenderer's
 * column-name constants, and reverses the natural order unless direction is exactly "ASC".
 */
package com.selnolin.gui.devtool.windows;

import com.selnolin.x3.common.GlobalVariables;

import java.util.Comparator;

public class SimpleWndComparator  implements Comparator<SimpleWnd>, GlobalVariables 	{

	String order = "";
	String direction = "";
		
	public SimpleWndComparator(String order, String direction) {
		super();
		this.order = order;
		this.direction = direction;
	}

	public int compare(SimpleWnd result1, SimpleWnd result2) {
		int result = 0;
		// An order that matches none of these names leaves result at 0, so every pair compares
		// equal; this includes the position and visible columns.
		if (order.equals(WindowsCellRenderer.COLUMN_WINDOW_TITLE)){
			String value1 = result1.getWindowText();
			String value2 = result2.getWindowText();
			// String.compareTo throws NullPointerException if value1 is null; the fields default
			// to "" but the setters accept null.
			result = ((String)value1).compareTo((String)value2);		
		}else if (order.equals(WindowsCellRenderer.COLUMN_WINDOW_CLASSNAME)){
			String value1 = result1.getWindowClassName();
			String value2 = result2.getWindowClassName();
			result = ((String)value1).compareTo((String)value2);		
		}else if (order.equals(WindowsCellRenderer.COLUMN_WINDOW_HUD)){
			Boolean value1 = result1.isHud();
			Boolean value2 = result2.isHud();
			// Boolean order puts false before true, so in ascending order non-HUD windows come
			// first.
			result = ((Boolean)value1).compareTo((Boolean)value2);		
		}else if (order.equals(WindowsCellRenderer.COLUMN_WINDOW_SESSION)){
			String value1 = result1.getGameName();
			String value2 = result2.getGameName();
			result = ((String)value1).compareTo((String)value2);		
		}else if (order.equals(WindowsCellRenderer.COLUMN_WINDOW_SESSION_TABLE)){
			Integer value1 = result1.getTable();
			Integer value2 = result2.getTable();
			result = ((Integer)value1).compareTo((Integer)value2);		
		}
		
		// Any other direction, such as "DESC" or "", negates the result; a result of 0 stays 0.
		if (direction.equals("ASC")){
			return result;
		}else{
			return -result;
		}
		
		
	}
	
	
}
