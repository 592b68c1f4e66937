/*
 * Captures one screen state of the main window so it can be stored in the history or saved as a
 * named bookmark. The no-argument constructor stamps the node with the current global player and
 * money from the parameter service; the copy constructor does the same and then copies the view
 * fields. equals and hashCode compare only what is shown on screen, so the history can tell
 * whether a new node repeats the current view.
 */
package com.selnolin.x3.server.filter.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.parameter.ParameterService;

import java.util.Objects;

/**
 * One view of the main window: tab, module, sub-module, filter node, sort, group-by and options.
 * The main window keeps a history of them, and a named one is saved as a bookmark (signet) in the
 * NAVIGATION table. A node records the global player and money of the moment it is made, so a
 * copy made after the player changes is a new view.
 */
public class GlobalNavigationNode {

	private int id;
	private String name;
	private int tab;
	private int module;
	private int subModule;
	/**
	 * Never null by default; only the copy constructor or setFilterNode can make it null.
	 */
	private FilterNode filterNode = new FilterNode();
	private int groupBy;
	private String sortName;
	private String sortDirection;
	private String options;
	private int money;
	private int playerId;

	public GlobalNavigationNode() {
		ParameterService parameters = SelnolinApplication.getParametersService();
		// Before the parameter service exists, player and money stay 0.
		if (parameters != null) {
			playerId = parameters.getGlobalPlayerId();
			money = parameters.getGlobalMoney().getId();
		}
	}

	public GlobalNavigationNode(GlobalNavigationNode node) {
		// this() runs first, so the copy gets the player and money of the moment it is made, not
		// those of the node it copies.
		this();
		this.id = node.getId();
		this.name = node.getName();
		this.tab = node.getTab();
		this.module = node.getModule();
		this.subModule = node.getSubModule();
		// The view keeps its own copy of the filters: the quick filters change the shown view's
		// filters, and the module puts a search view's back into its search node, which first
		// clears its own.
		this.filterNode = node.getFilterNode() == null ? null : new FilterNode(node.getFilterNode());
		this.groupBy = node.getGroupBy();
		this.sortName = node.getSortName();
		this.sortDirection = node.getSortDirection();
		this.options = node.getOptions();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTab() {
		return tab;
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getSubModule() {
		return subModule;
	}

	public void setSubModule(int subModule) {
		this.subModule = subModule;
	}

	public FilterNode getFilterNode() {
		return filterNode;
	}

	public void setFilterNode(FilterNode filterNode) {
		this.filterNode = filterNode;
	}

	public int getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(int groupBy) {
		this.groupBy = groupBy;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	/**
	 * The player id has no setter; it is set only when the node is built.
	 */
	public int getPlayerId() {
		return playerId;
	}

	/**
	 * Two nodes are the same view when they show the same tab, module, sub-module and filter with
	 * the same sort, group-by and options; id, name, money and player play no part.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GlobalNavigationNode)) {
			return false;
		}
		GlobalNavigationNode node = (GlobalNavigationNode) o;
		// Two nodes with the same view but made for different players count as the same view.
		return tab == node.tab && module == node.module && subModule == node.subModule && groupBy == node.groupBy
				&& Objects.equals(filterNode, node.filterNode) && Objects.equals(sortName, node.sortName)
				&& Objects.equals(sortDirection, node.sortDirection) && Objects.equals(options, node.options);
	}

	@Override
	public int hashCode() {
		// filterNode is left out of the hash but not out of equals. Equal nodes still share all
		// the hashed fields, so they hash alike, and two views that differ only by filter simply
		// share a bucket.
		return Objects.hash(tab, module, subModule, groupBy, sortName, sortDirection, options);
	}
}
