/*
 * Holds a snapshot of one native window for the windows table: position, size, title text, class
 * name and room type are copied from an INativeWindow once, in the constructor. The HUD-related
 * fields (hud, gameName, table, visible) are not read from the window and are filled in later
 * through setters. WindowsCellRenderer casts each cell value to this type to draw it, and
 * SimpleWndComparator reads the same getters to sort rows.
 */
package com.selnolin.gui.devtool.windows;

import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

public class SimpleWnd extends TableContent {

	/**
	 * False by default; the renderer fills the Visible, Session and Table columns only when this
	 * is true.
	 */
	private boolean hud = false;
	private String gameName = ""	;
	private int table = 0;	
	/**
	 * Kept as REPLAYER if the constructor's copy fails before reaching getRoomType; the renderer
	 * shows no room icon for REPLAYER.
	 */
	private RoomVariables.RoomType roomType = RoomVariables.RoomType.REPLAYER;
	
	private boolean visible = true;
	private int leftAsInt = 0;
	private int topAsInt = 0;		
	private double width = 0;
	private double height = 0;		
	private String windowText = "";
	private String windowClassName = "";
	
	public SimpleWnd(INativeWindow wnd) {
		super();

		// If any getter throws, the error is logged and construction still succeeds. Fields
		// assigned before the failure keep their copied values, and the rest keep their defaults.
		try {
			leftAsInt = wnd.getLeftAsInt();
			topAsInt = wnd.getTopAsInt();
			// Width and height stay doubles here; the renderer truncates them to int for display.
			width = wnd.getBounds().getWidth();
			height = wnd.getBounds().getHeight();
			windowText = wnd.getWindowText();
			windowClassName = wnd.getWindowClassName();
			roomType = wnd.getRoomType();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}


	}

	public boolean isHud() {
		return hud;
	}

	public void setHud(boolean hud) {
		this.hud = hud;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public int getTable() {
		return table;
	}

	public void setTable(int table) {
		this.table = table;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getLeftAsInt() {
		return leftAsInt;
	}

	public int getTopAsInt() {
		return topAsInt;
	}

	public String getWindowText() {
		return windowText;
	}

	public void setWindowText(String windowText) {
		this.windowText = windowText;
	}

	public void setLeftAsInt(int leftAsInt) {
		this.leftAsInt = leftAsInt;
	}

	public void setTopAsInt(int topAsInt) {
		this.topAsInt = topAsInt;
	}

	public String getWindowClassName() {
		return windowClassName;
	}

	public void setWindowClassName(String windowClassName) {
		this.windowClassName = windowClassName;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public RoomVariables.RoomType getRoomType() {
		return roomType;
	}

	public void setRoomType(RoomVariables.RoomType roomType) {
		this.roomType = roomType;
	}
		
}
