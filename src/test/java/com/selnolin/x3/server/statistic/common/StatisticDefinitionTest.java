package com.selnolin.x3.server.statistic.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.x3.server.statistic.common.StatisticVariables.PreflopContext2;
import com.selnolin.x3.server.statistic.common.StatisticVariables.Statistic;

import org.junit.jupiter.api.Test;

/**
 * A statistic profile reads the counters recorded per hand through the statistic definitions.
 */
class StatisticDefinitionTest {

	@Test
	void profileSumsRecordedCountersThroughDefinitions() {
		StatisticProfile profile = new StatisticProfile();
		profile.addNbTimes(Statistic.nbhands, 10, 0);
		profile.addNbTimes(Statistic.PreflopRaise, 2, 1);
		profile.addNbTimes(Statistic.PreflopCall, 3, 0);
		profile.addNbTimes(Statistic.PreflopFold, 4, 1);
		profile.addNbTimes(Statistic.RaiseFirstInEarly, 1, 0);
		profile.addNbTimes(Statistic.OpenFoldEarly, 3, 0);

		assertEquals(10, profile.getNbTimes(Statistic.nbhands, false, 0));
		assertEquals(5, profile.getNbTimes(Statistic.Vpip, false, 0));
		assertEquals(9, profile.getNbPossibleTimes(Statistic.Vpip));
		// a raise counts no chance in the hands where the player could not raise
		assertEquals(7, profile.getNbPossibleTimes(Statistic.PreflopRaise));
		assertEquals(1, profile.getNbTimes(Statistic.RaiseFirstInEarly, false, 0));
		assertEquals(4, profile.getNbPossibleTimes(Statistic.RaiseFirstInEarly));
	}

	/**
	 * The second preflop action contexts are looked up by their id, so each id gives back its own context.
	 */
	@Test
	void everySecondPreflopContextIsFoundByItsId() {
		for (PreflopContext2 context : PreflopContext2.values()) {
			assertEquals(context, PreflopContext2.get(context.getId()), context.name());
		}
	}
}
