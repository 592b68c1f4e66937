/*
 * Holds the client's reported state: the user name, the window ids, and the tables by index. It is
 * a Jackson bean whose empty fields are left out of JSON. getWinamaxParams copies an instance by
 * writing it to JSON and reading it back, and returns empty params if that fails. The other
 * methods answer questions about the tables that share a window.
 */
package com.selnolin.x3.gui.monitoring.winamax;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WinamaxParams {
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String userName = "";
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<String> windows = new ArrayList<String>();
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private HashMap<String, WinamaxTable> tables = new HashMap<String, WinamaxTable>();

	public static WinamaxParams getWinamaxParams(WinamaxParams params) {
		ObjectMapper mapper = new ObjectMapper();

		try {
			String json = mapper.writeValueAsString(params);
			WinamaxParams _params = mapper.readValue(json, WinamaxParams.class);
			return (_params);
		} catch (Exception e) {
			e.printStackTrace();
			return (new WinamaxParams());
		}
	}

	/**
	 * Tables in a window form a pile when every other table there has exactly this table's bounds;
	 * a window with one table is not a pile. In a pile only the visible table gives true. For
	 * example, two tables with the same bounds in window W, this one hidden, give false.
	 */
	@JsonIgnore
	public boolean isPileMode(WinamaxTable table) {
		// Checking PILEMODE
		boolean pile = true;
		int nbTables = 0;
		for (WinamaxTable t : getTables().values()) {
			if (t.getWindow().equals(table.getWindow())) {
				nbTables++;
				if (t != table && (t.getBounds().getHeight() != table.getBounds().getHeight() || t.getBounds().getWidth() != table.getBounds().getWidth() || t.getBounds().getX() != table.getBounds().getX() || t.getBounds().getY() != table.getBounds().getY())) {
					pile = false;
				}
			}
		}
		if(nbTables==1) {
			pile=false;
		}
		if (pile) {
			return table.isVisible();
		}
		return true;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		// An empty name is ignored, so the known user name is kept.
		if (!userName.isEmpty()) {
			this.userName = userName;
		}

	}

	public HashMap<String, WinamaxTable> getTables() {
		return tables;
	}

	public void setTables(HashMap<String, WinamaxTable> tables) {
		this.tables = tables;
	}

	public List<String> getWindows() {
		return windows;
	}

	public void setWindows(List<String> windows) {
		this.windows = windows;
	}

	/**
	 * True when any table in the same window, this one included, is really focused.
	 */
	public boolean isWindowOfTableFocused(WinamaxTable table) {
		for (WinamaxTable t : tables.values()) {
			if (t.getWindow().equals(table.getWindow()) && t.isReallyFocused()) {
				return true;
			}
		}
		return false;
	}

	@JsonIgnore
	public List<WinamaxTable> getTablesForWindow(String window) {
		List<WinamaxTable> _tables = new ArrayList<>();
		for (WinamaxTable table : tables.values()) {
			if (table.getWindow().equals(window)) {
				_tables.add(table);
			}
		}
		return _tables;
	}

}
