/*
 * Aggregates per-statistic counters for a player profile in two maps keyed by statistic: raw float
 * counts, and counts of occasions where raising was impossible. Derived values are sums over the
 * dependant statistics that StatisticDefinition lists for the requested statistic.
 * FourBetRangePreflop is handled as a special case built from other statistics. Base statistics
 * must be recorded through addNbTimes before getNbTimes or getNbPossibleTimes can return anything
 * but zero.
 */
package com.selnolin.x3.server.statistic.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;

import java.io.Serializable;
import java.util.Hashtable;

public class StatisticProfile extends TableContent implements StatisticVariables, GlobalVariables, Serializable {

	private final Hashtable<Statistic, Float> statsNbTimes = new Hashtable<Statistic, Float>();

	private final Hashtable<Statistic, Integer> statsCouldntRaiseNbTimes = new Hashtable<Statistic, Integer>();

	public int getNbTimes(Statistic statistic, boolean cascade, double random) {
		if (statistic == Statistic.FourBetRangePreflop) {
			int possibles4Bet = getNbPossibleTimes(Statistic.FourBetPreflop);
			int times4Bet = getNbTimes(Statistic.FourBetPreflop, cascade, random);
			// The 4-bet frequency scales the combined raise-at-limp and open-raise counts: 3 of 10
			// possible 4-bets with 20 raises gives 0.3 × 20 = 6. The cascade and random arguments
			// are only forwarded here; the summing path below does not read them.
			float FourBet = ((float) times4Bet / possibles4Bet);

			return (int) (FourBet * (getNbTimes(Statistic.RaiseAtLimp, cascade, random) + getNbTimes(Statistic.OpenRaise, cascade, random)));
		}
		int nbTimes = 0;
		for (Statistic dependant : StatisticDefinitionVariables.StatisticDefinition.getTimeStatistics(statistic)) {
			// The cast sits inside the loop, so the fraction is truncated after each addition:
			// counts of 1.5 and 1.5 give 1, then 2.
			nbTimes = (int) (nbTimes + getStatsTimes(dependant));
		}
		return nbTimes;
	}

	public int getNbPossibleTimes(Statistic statistic) {
		if (statistic == Statistic.FourBetRangePreflop) {
			return (getNbPossibleTimes(Statistic.RaiseAtLimp) +
					getNbPossibleTimes(Statistic.OpenRaise));

		}
		int nbPossibles = 0;
		for (Statistic dependant : StatisticDefinitionVariables.StatisticDefinition.getPossibleStatistics(statistic)) {
			// For aggression statistics, occasions where raising was impossible are subtracted.
			// For example, 10 recorded with 3 couldn't-raise counts as 7 possible.
			if (statistic.getStatisticActionType() == StatisticActionType.AGRESSION) {
				int nbCouldntRaise = getStatsCouldntRaiseTimes(dependant);
				nbPossibles = nbPossibles - nbCouldntRaise;
			}
			nbPossibles = (int) (nbPossibles + getStatsTimes(dependant));
		}
		return nbPossibles;
	}

	public void addNbTimes(Statistic action, float times, int nbCouldntRaise) {
		// Missing keys read as zero, so the first call for a statistic creates both map entries.
		getStatsNbTimes().put(action, getStatsTimes(action) + times);
		getStatsCouldntRaiseNbTimes().put(action, getStatsCouldntRaiseTimes(action) + nbCouldntRaise);

	}

	public Hashtable<Statistic, Float> getStatsNbTimes() {
		return statsNbTimes;
	}

	private float getStatsTimes(Statistic action) {
		if (statsNbTimes.containsKey(action)) {
			return statsNbTimes.get(action);
		}
		return 0f;
	}

	public Hashtable<Statistic, Integer> getStatsCouldntRaiseNbTimes() {
		return statsCouldntRaiseNbTimes;
	}

	private int getStatsCouldntRaiseTimes(Statistic action) {
		if (statsCouldntRaiseNbTimes.containsKey(action)) {
			return statsCouldntRaiseNbTimes.get(action);
		}
		return 0;
	}

}
