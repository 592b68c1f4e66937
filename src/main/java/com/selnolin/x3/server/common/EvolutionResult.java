/*
 * Collects the data of an evolution graph as parallel lists. Index i of keys, values and nbList
 * describes the same point; ids and heroIds line up with them only when each point is a single
 * game. GameRepository.getEvolutionResult fills the lists and passes them in through the setters.
 * The drawing code then reads each row of values in the order of currentResultsStats.
 */
package com.selnolin.x3.server.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of an evolution graph: one key (x label), one row of values (one per drawn stat),
 * one count and one id per point, for the group-by actually used.
 */
public class EvolutionResult {

	/**
	 * Final, because it records which grouping produced the points and must not change after they
	 * are filled.
	 */
	private final int selectedGroupBy;
	private List<String> keys = new ArrayList<String>();
	/**
	 * Each array has one entry per stat in currentResultsStats, in the same order. For a period
	 * point, the entries are sums over the games of that period.
	 */
	private List<Float[]> values = new ArrayList<Float[]>();
	/**
	 * The number of games merged into each point, 1 when each point is a single game.
	 */
	private List<Integer> nbList = new ArrayList<Integer>();
	private List<ResultsVariables.ResultsStat> currentResultsStats = new ArrayList<ResultsVariables.ResultsStat>();
	/**
	 * Filled only when each point is one game; with period grouping this list and heroIds stay
	 * empty.
	 */
	private List<Integer> ids = new ArrayList<Integer>();
	private List<Integer> heroIds = new ArrayList<Integer>();

	public EvolutionResult(int selectedGroupBy) {
		this.selectedGroupBy = selectedGroupBy;
	}

	public int getSelectedGroupBy() {
		return selectedGroupBy;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public List<Float[]> getValues() {
		return values;
	}

	public void setValues(List<Float[]> values) {
		this.values = values;
	}

	public List<Integer> getNbList() {
		return nbList;
	}

	public void setNbList(List<Integer> nbList) {
		this.nbList = nbList;
	}

	public List<ResultsVariables.ResultsStat> getCurrentResultsStats() {
		return currentResultsStats;
	}

	public void setCurrentResultsStats(List<ResultsVariables.ResultsStat> currentResultsStats) {
		this.currentResultsStats = currentResultsStats;
	}

	public List<Integer> getIds() {
		return ids;
	}

	public void setIds(List<Integer> ids) {
		this.ids = ids;
	}

	public List<Integer> getHeroIds() {
		return heroIds;
	}

	public void setHeroIds(List<Integer> heroIds) {
		this.heroIds = heroIds;
	}
}
