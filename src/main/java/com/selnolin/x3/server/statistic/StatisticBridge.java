/*
 * Serializes the statistic enums to JSON strings for a client: the statistics and their
 * definitions as maps keyed by statistic id, and localized names and descriptions built from
 * message keys. Every method returns "{}" instead of throwing when serialization fails.
 */
package com.selnolin.x3.server.statistic;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticDefinitionVariables.StatisticDefinition;
import com.selnolin.x3.server.statistic.common.StatisticVariables.Statistic;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.HashMap;

/**
 * 
 * Publish all statistics in JSON to the client
 *
 */
public class StatisticBridge {

	/**
	 * One shared Jackson mapper serves the instance methods; the static getTranslations creates
	 * its own because it has no instance.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * @return json statistics
	 */
	public String getStatistics() {
		// Keys are statistic ids, which Jackson writes as JSON field names; two constants with the
		// same id would leave only the later one.
		HashMap<Integer,Statistic> stats = new HashMap<Integer,Statistic>();
		for (Statistic stat : Statistic.values()) {
			stats.put(stat.getId(), stat);
		}
		try {
			return mapper.writeValueAsString(stats);
		} catch (Exception e) {
			SelnolinUtils.error("Error while getStatistics", e);
		}
		return "{}";
	}

	/**
	 * @return definitions of all the statistics
	 */
	public String getStatisticDefinitions(){
		HashMap<Integer,StatisticDefinition> stats = new HashMap<Integer,StatisticDefinition>();
		for (StatisticDefinition stat : StatisticDefinition.values()) {
			// Each definition is keyed by the id of the statistic it defines, so its keys match
			// those of getStatistics.
			stats.put(stat.getStatistic().getId(), stat);
		}
		try {
			return mapper.writeValueAsString(stats);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{}";
	}
	/**
	 * @return definitions of all the statistics
	 */
	public String getStatisticTranslations(){
		HashMap<Integer,StatisticDefinition> stats = new HashMap<Integer,StatisticDefinition>();
		for (StatisticDefinition stat : StatisticDefinition.values()) {
			stats.put(stat.getStatistic().getId(), stat);
		}
		try {
			return mapper.writeValueAsString(stats);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{}";
	}

	/**
	 * @return the translations of the statistic labels in a JSON string.
	 */
	public String getTranslations() {
		// Uses the language currently set in I18NManager.
		return getTranslations(I18NManager.getLanguage());
	}

	private static String getTranslations(String lang) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			HashMap<Integer,StatisticI18N> stats = new HashMap<Integer,StatisticI18N>();
			for (Statistic stat : Statistic.values()) {
				// For id 12 this reads the messages statistics.name.12 and
				// statistics.description.12.
				stats.put(stat.getId(), new StatisticI18N(
						I18NManager.getMessage("statistics.name." + stat.getId()),
						I18NManager.getMessage("statistics.description." + stat.getId())));
			}
			return mapper.writeValueAsString(stats);
		} catch (Exception e) {
			SelnolinUtils.error("getTranslations error", e);
			return "{}";
		}
	}

	/**
	 * Value holder whose public getters let Jackson write each entry as {"name":...,
	 * "description":...}.
	 */
	private final static class StatisticI18N {

		private String name;
		private String description;

		public StatisticI18N(String name, String description) {
			this.name = name;
			this.description = description;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
