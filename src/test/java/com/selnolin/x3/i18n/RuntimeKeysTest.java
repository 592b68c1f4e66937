/*
 * Rebuilds every message key the program makes from a prefix plus a value, by walking each enum,
 * rank array and function that supplies those values. Each key must then exist in the
 * MessagesBundleX3 bundle of every language listed in I18NManager.availableLanguages. All keys are
 * collected into one list first and checked language by language afterwards, so a failure names
 * the language and lists each of its missing keys once.
 */
package com.selnolin.x3.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.common.ResultsVariables.ResultsStat;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.filter.common.FilterVariables.StartingHandRank;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/**
 * The keys the code builds at run time from a prefix and a value have a label in every language,
 * for each value the enums, constants and functions that feed them can give.
 */
class RuntimeKeysTest {

	@Test
	void everyBuiltKeyHasALabel() {
		List<String> keys = new ArrayList<>();
		// The rank's id, not its enum name, goes into these keys, and each id needs a label under
		// both prefixes.
		for (StartingHandRank rank : StartingHandRank.values()) {
			add(keys, rank.getId(), "filter.startinghand.", "filter.startinghand.plo.");
		}
		for (int rank : FilterVariables.FAMILY_STARTINGHANDS_RANKS) {
			add(keys, rank, "filter.startinghand.family.", "filter.startinghand.plo.family.");
		}
		for (int rank : FilterVariables.FINALHANDS_RANKS) {
			add(keys, rank, "filter.finalhand.", "filter.finalhand.plo.");
		}
		for (int rank : FilterVariables.FAMILY_FINALHANDS_RANKS) {
			add(keys, rank, "filter.finalhand.family.");
		}
		for (int rank : FilterVariables.FAMILY_FINALHANDS_PLO_RANKS) {
			add(keys, rank, "filter.finalhand.plo.family.");
		}
		for (PokerVariables.Position position : PokerVariables.Position.values()) {
			add(keys, position, "hands.columns.position.", "statistics.by_position.columns.", "statistics.charts.by_position.columns.",
					"filter.navigation.position.btn.");
		}
		// Only the positions getPositions returns need a columnsPlus label.
		for (PokerVariables.Position position : PokerVariables.Position.getPositions()) {
			add(keys, position, "statistics.by_position.columnsPlus.");
		}
		for (StatisticVariables.Zone zone : StatisticVariables.Zone.values()) {
			add(keys, zone, "statistics.charts.by_zone.columnsPlus.");
		}
		for (StatisticVariables.NbPlayers players : StatisticVariables.NbPlayers.values()) {
			add(keys, players, "statistics.by_nbplayers.columnsPlus.");
		}
		// Only the amounts getAmounts returns are covered, each under all six chart prefixes.
		for (StatisticVariables.Amount amount : StatisticVariables.Amount.getAmounts()) {
			add(keys, amount, "statistics.charts.by_amount_preflop.", "statistics.charts.by_amount_preflop2.",
					"statistics.charts.by_amount_postflop.", "statistics.charts.by_opponent_amount_preflop.columnsPlus.",
					"statistics.charts.by_opponent_amount_preflop2.columnsPlus.", "statistics.charts.by_opponent_amount_postflop.columnsPlus.");
		}
		for (StatisticVariables.HandEventType event : StatisticVariables.HandEventType.values()) {
			add(keys, event, "replayer.actions.");
		}
		for (ResultsStat stat : ResultsStat.values()) {
			add(keys, stat.getId(), "x2.hands.results.stat.", "x2.hands.results.tooltip.");
		}
		for (StatisticVariables.HandFinalResult result : StatisticVariables.HandFinalResult.values()) {
			// EMPTY is skipped, so it needs no result button label.
			if (result != StatisticVariables.HandFinalResult.EMPTY) {
				add(keys, result.getId(), "filter.navigation.result.btn.");
			}
		}
		for (PokerVariables.GameFormat format : PokerVariables.GameFormat.values()) {
			add(keys, format, "default.helper.");
		}
		// These keys carry a suffix after the value, so they are built directly rather than
		// through add.
		for (String dataType : new String[] { HudVariables.DATA_HUD, HudVariables.DATA_PROFILE, HudVariables.DATA_BADGES, HudVariables.DATA_CATEGORIES }) {
			keys.add("frames.hud.layout.bloc.delete." + dataType + ".confirm.message");
		}
		// Every count from 0 to 2500 is passed through the three functions, so every label they
		// return across that range is covered. getFinishCategory always gets 2500 as its second
		// argument here.
		for (int count = 0; count <= 2500; count++) {
			add(keys, SelnolinUtils.getEntriesCategoryOf(count), "filter.navigation.entries.cbx.", "filter.navigation.entries.btn.");
			add(keys, SelnolinUtils.getFinishGroup(count), "filter.navigation.place.cbx.", "filter.navigation.place.btn.");
			add(keys, SelnolinUtils.getFinishCategory(count, 2500), "results.columns.finish.");
		}
		for (StatisticVariables.Statistic statistic : StatisticUtils.getAllStatistics()) {
			add(keys, statistic, "statistics.", "statistics.name.", "statistics.description.");
		}

		// Each entry must have the form language_country, since both parts go into the Locale.
		for (String language : I18NManager.availableLanguages) {
			String[] parts = language.split("_");
			ResourceBundle bundle = ResourceBundle.getBundle("i18n/MessagesBundleX3", new Locale(parts[0], parts[1]));
			// Comparing against an empty list makes a failure print the missing keys. distinct
			// removes the repeats the loops produce, such as one category returned for many
			// counts.
			assertEquals(List.of(), keys.stream().filter(key -> !bundle.containsKey(key)).distinct().toList(), language);
		}
	}

	/**
	 * Concatenation uses the value's string form, such as an enum's toString or an int's digits,
	 * and adds one key per prefix.
	 */
	private static void add(List<String> keys, Object value, String... prefixes) {
		for (String prefix : prefixes) {
			keys.add(prefix + value);
		}
	}
}
