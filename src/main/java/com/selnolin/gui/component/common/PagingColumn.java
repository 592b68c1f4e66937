/*
 * Describes one column of a paging table: its message key, sort key and direction, widths, and
 * visibility and compaction flags, with chained setters that return this. checkSummaryOption binds
 * a column to a tab and a module, optionally with a view name. isSummaryOptionVisible then reads a
 * boolean from the application parameters service, under a key built from those values and from
 * the global concentration property. toString gives the localized label. equals treats two columns
 * as equal when either their names or their labels match.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

public class PagingColumn implements GlobalVariables {

	/**
	 * Position set through setIndex; 0 until then.
	 */
	private int index;
	
	private String name = "";
	private String sortName = "";
	private boolean sorted = false;
	private boolean sortable = false;
	private boolean resizable = true;
	private boolean visible = true;
	private boolean compactable = false;
	private boolean showWhenCompacted = false;
	private int notCompactedWidth = 0;
	/**
	 * Stored as given by setSortDirection; starts as ASC.
	 */
	private String sortDirection = "ASC";
	private int initialWidth = 0;
	private boolean fixed = false;
	
	private int iconLeftBorderWidth = 5;

	/**
	 * Full constructor. The shorter ones chain here and fill whatever they omit with sortable
	 * true, resizable true, visible true and width 0.
	 */
	public PagingColumn(String name, String sortName, boolean sortable,
			boolean resizable, boolean visible, int width) {
		super();
		this.name = name;
		this.sortName = sortName;
		this.sortable = sortable;
		this.resizable = resizable;
		this.visible = visible;
		this.initialWidth = width;
	}

	public PagingColumn(String name, String sortName, boolean sortable,
			boolean resizable, boolean visible) {
		this(name, sortName, sortable, resizable, visible, 0);
	}

	public PagingColumn(String name, String sortName, boolean sortable,
			boolean resizable, int width) {
		this(name, sortName, sortable, resizable, true, width);
	}

	public PagingColumn(String name, String sortName, boolean sortable,
			int width) {
		this(name, sortName, sortable, true, width);
	}

	public PagingColumn(String name, String sortName, boolean sortable,
			boolean resizable) {
		this(name, sortName, sortable, resizable, 0);
	}

	public PagingColumn(String name, String sortName, boolean sortable) {
		this(name, sortName, sortable, true, 0);
	}

	public PagingColumn(String name, String sortName) {
		this(name, sortName, true, true, 0);
	}

	/**
	 * A tab and module of -1 mean no summary option is bound; a null view name makes the column
	 * name the key prefix.
	 */
	private int checkSummaryOptionTab = -1;
	private int checkSummaryOptionModule = -1;
	private String checkSummaryOptionViewName = null;
	private boolean summaryOptionDefault = true;
	
	
	/**
	 * True once checkSummaryOption has stored a tab other than -1.
	 */
	public boolean isSummaryOptionBounded() {
		return checkSummaryOptionTab != -1;
	}

	/**
	 * A hidden column always gives false. For a visible column the key is the prefix, then
	 * "-concentration-" or "-view-", then tab + "-" + module; the prefix is the view name or else
	 * the column name. In concentration mode a missing key defaults to false, otherwise to
	 * summaryOptionDefault. Example: name price, tab 2 and module 3 without concentration give the
	 * key price-view-2-3.
	 */
	public boolean isSummaryOptionVisible() {
		if (visible) {
			boolean concentration = SelnolinApplication.getParametersService()
					.getPropertyBoolean("concentration");
			if (checkSummaryOptionViewName == null) {
				if (concentration) {
					return SelnolinApplication
							.getParametersService()
							.getPropertyBoolean(
									name + "-concentration-"
											+ checkSummaryOptionTab + "-"
											+ checkSummaryOptionModule, false);
				} else {
					return SelnolinApplication
							.getParametersService()
							.getPropertyBoolean(
									name + "-view-" + checkSummaryOptionTab
											+ "-" + checkSummaryOptionModule,
									summaryOptionDefault);
				}
			} else {
				if (concentration) {
					return SelnolinApplication
					.getParametersService()
					.getPropertyBoolean(
							checkSummaryOptionViewName + "-concentration-" + checkSummaryOptionTab + "-" + checkSummaryOptionModule, false);
				} else {
					return SelnolinApplication
							.getParametersService()
							.getPropertyBoolean(
							checkSummaryOptionViewName + "-view-" + checkSummaryOptionTab + "-" + checkSummaryOptionModule, 
							summaryOptionDefault);
				}
			}
		}
		return false;
	}
	
	/**
	 * Makes a missing view-mode key count as hidden; concentration mode already defaults to false.
	 */
	public PagingColumn hiddenByDefault() {
		summaryOptionDefault = false;
		return this;
	}
	
	public PagingColumn checkSummaryOption(int tab, int module) {
		checkSummaryOptionTab = tab;
		checkSummaryOptionModule = module;
		return this;
	}
	
	public PagingColumn checkSummaryOption(int tab, int module, String viewName) {
		checkSummaryOptionTab = tab;
		checkSummaryOptionModule = module;
		checkSummaryOptionViewName = viewName;
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public boolean isSorted() {
		return sorted;
	}

	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public String getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(String direction) {
		this.sortDirection = direction;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public static final String infoIconHtmlStart = "";
	public static final String htmlStart = "";
	public static final String infoIconHtmlEnd = " ?";
	public static final String htmlEnd = "";

	/**
	 * The localized message for the name, placed between infoIconHtmlStart and htmlEnd.
	 */
	@Override
	public String toString() {
		return infoIconHtmlStart + I18NManager.getMessage(getName())
				+ htmlEnd;
	}

	/**
	 * Columns match on equal names or on equal localized labels, so two keys that translate to the
	 * same text compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof PagingColumn) {
			PagingColumn pObj = (PagingColumn) obj;
			if (pObj.getName().equals(getName())
					|| pObj.toString().equals(toString())) {
				return true;
			}
		}
		return false;
	}

	public int getInitialWidth() {
		return initialWidth;
	}

	public void setInitialWidth(int initialWidth) {
		this.initialWidth = initialWidth;
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public boolean isVisible() {
		return visible;
	}

	public PagingColumn setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIconLeftBorderWidth() {
		return iconLeftBorderWidth;
	}

	public PagingColumn setIconLeftBorderWidth(int iconLeftBorderWidth) {
		this.iconLeftBorderWidth = iconLeftBorderWidth;
		return this;
	}

	public boolean isCompactable() {
		return compactable;
	}

	/**
	 * Also forces visible to true. Because showWhenCompacted forces it to false, whichever of the
	 * two is called last decides visibility.
	 */
	public PagingColumn setCompactable() {
		this.compactable = true;
		this.visible = true;
		return this;
	}

	public boolean isShowWhenCompacted() {
		return showWhenCompacted;
	}

	/**
	 * Sets the flag and forces visible to false.
	 */
	public PagingColumn showWhenCompacted() {
		this.showWhenCompacted = true;
		this.visible = false;
		return this;
	}

	public int getNotCompactedWidth() {
		return notCompactedWidth;
	}

	public PagingColumn setNotCompactedWidth(int compactedWidth) {
		this.notCompactedWidth = compactedWidth;
		return this;
	}
	
	/*************************************************************
	 * To be overriden by subclasses
	 */
	protected boolean debugColumns() {
		return false;
	}
}
