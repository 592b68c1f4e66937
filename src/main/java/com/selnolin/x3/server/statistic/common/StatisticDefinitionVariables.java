package com.selnolin.x3.server.statistic.common;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnolin.x3.i18n.I18NManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the StatisticDefinition enum, which maps each statistic to its possible and time-based
 * statistics, and the StatisticDefinitionExport class, which builds a localized export view of a definition.
 */
public interface StatisticDefinitionVariables {

	/**
	 * Serialized as a JSON object built from its getters rather than as the constant name.
	 */
	@JsonFormat(shape = JsonFormat.Shape.OBJECT)
	enum StatisticDefinition
	{
		;

		/**
		 * Jackson applies this to the whole property, so getStatistic is left out of the JSON as
		 * well.
		 */
		@JsonIgnore
		public StatisticVariables.Statistic statistic;
		public List<StatisticVariables.Statistic> possibleStatistics; // can be used as context
		public List<StatisticVariables.Statistic> timeStatistics;

		private StatisticDefinition(StatisticVariables.Statistic statistic,
				StatisticVariables.Statistic[] possibleStatistics,
				StatisticVariables.Statistic[] timeStatistics) {
			this.statistic = statistic;
			// Arrays.asList gives fixed-size lists, so add or remove on them throws
			// UnsupportedOperationException.
			this.possibleStatistics = Arrays.asList(possibleStatistics);
			this.timeStatistics = Arrays.asList(timeStatistics);
		}

		public StatisticVariables.Statistic getStatistic() {
			return statistic;
		}

		public List<StatisticVariables.Statistic> getPossibleStatistics() {
			return possibleStatistics;
		}

		public List<StatisticVariables.Statistic> getTimeStatistics() {
			return timeStatistics;
		}

		/**
		 * Enum constants are single shared instances, so these setters change the definition for
		 * every caller.
		 */
		public void setStatistic(StatisticVariables.Statistic statistic) {
			this.statistic = statistic;
		}

		public void setPossibleStatistics(List<StatisticVariables.Statistic> possibleStatistics) {
			this.possibleStatistics = possibleStatistics;
		}

		public void setTimeStatistics(List<StatisticVariables.Statistic> timeStatistics) {
			this.timeStatistics = timeStatistics;
		}

		/**
		 * Returns null when no definition matches; callers must check.
		 */
		public static StatisticDefinition get(StatisticVariables.Statistic statistic) {
			for (StatisticDefinition definition : values()) {
				if (definition.getStatistic() == statistic) {
					return definition;
				}
			}
			return null;
		}

		public static List<StatisticVariables.Statistic> getPossibleStatistics(StatisticVariables.Statistic statistic) {
			for (StatisticDefinition definition : values()) {
				if (definition.getStatistic() == statistic) {
					return definition.getPossibleStatistics();
				}
			}
			// No match yields a new, mutable empty list rather than null.
			return new ArrayList<StatisticVariables.Statistic>();
		}

		public static List<StatisticVariables.Statistic> getTimeStatistics(StatisticVariables.Statistic statistic) {
			for (StatisticDefinition definition : values()) {
				if (definition.getStatistic() == statistic) {
					return definition.getTimeStatistics();
				}
			}
			return new ArrayList<StatisticVariables.Statistic>();
		}

		/**
		 * Lists every definition whose context contains this statistic, this one included if it
		 * lists itself.
		 */
		@JsonIgnore
		public List<StatisticVariables.Statistic> getUsedInPossibleStatistics() {
			List<StatisticVariables.Statistic> statistics = new ArrayList<StatisticVariables.Statistic>();
			for (StatisticDefinition definition : values()) {
				if (definition.getPossibleStatistics().contains(this.getStatistic())) {
					statistics.add(definition.getStatistic());
				}
			}
			return statistics;
		}

		@JsonIgnore
		public List<StatisticVariables.Statistic> getUsedInTimeStatistics() {
			List<StatisticVariables.Statistic> statistics = new ArrayList<StatisticVariables.Statistic>();
			for (StatisticDefinition definition : values()) {
				// Unlike getUsedInPossibleStatistics, this one skips the definition itself.
				if (definition.getTimeStatistics().contains(this.getStatistic())
						&& (definition.getStatistic() != this.getStatistic())) {
					statistics.add(definition.getStatistic());
				}
			}
			return statistics;
		}

		/**
		 * Matches on the statistic's numeric id; returns null when nothing matches.
		 */
		public static StatisticDefinition get(int statId) {
			for (StatisticDefinition def : values()) {
				if (def.getStatistic().getId() == statId) {
					return def;
				}
			}
			return null;
		}
	}

	static class StatisticDefinitionExport {
		private int id;
		private String abbr;
		private String name;
		private String description;

		@JsonInclude(JsonInclude.Include.NON_EMPTY) // stays empty unless built with cascade
		private List<StatisticDefinitionExport> context = new ArrayList<>();

		@JsonInclude(JsonInclude.Include.NON_EMPTY) // stays empty unless built with cascade
		private List<StatisticDefinitionExport> valuesFrom = new ArrayList<>();

		/**
		 * Each statistic listed here must have its own definition, since the nested export reads
		 * its id. Nested exports pass cascade false, so output is only one level deep and
		 * definitions that refer to each other cannot recurse.
		 */
		public StatisticDefinitionExport(StatisticDefinition definition, boolean cascade) {
			this.id = definition.getStatistic().getId();
			// For id 5 the keys are "statistics.5", "statistics.name.5" and
			// "statistics.description.5".
			this.abbr = I18NManager.getMessage("statistics." + this.id);
			this.name = I18NManager.getMessage("statistics.name." + this.id);
			this.description = I18NManager.getMessage("statistics.description." + this.id);
			if (cascade) {
				for (StatisticVariables.Statistic statistic : definition.getPossibleStatistics()) {
					this.context.add(new StatisticDefinitionExport(StatisticDefinitionVariables.StatisticDefinition.get(statistic), false));
				}
				for (StatisticVariables.Statistic statistic : definition.getTimeStatistics()) {
					this.valuesFrom.add(new StatisticDefinitionExport(StatisticDefinitionVariables.StatisticDefinition.get(statistic), false));
				}
			}
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getAbbr() {
			return abbr;
		}

		public void setAbbr(String abbr) {
			this.abbr = abbr;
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

		public List<StatisticDefinitionExport> getContext() {
			return context;
		}

		public void setContext(List<StatisticDefinitionExport> context) {
			this.context = context;
		}

		public List<StatisticDefinitionExport> getValuesFrom() {
			return valuesFrom;
		}

		public void setValuesFrom(List<StatisticDefinitionExport> valuesFrom) {
			this.valuesFrom = valuesFrom;
		}
	}

}
