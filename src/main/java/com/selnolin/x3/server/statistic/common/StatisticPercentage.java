/*
 * Holds a count of occurrences against a count of opportunities and turns the pair into a
 * percentage and into abbreviated display strings. A zero opportunity count yields 0 or "-"
 * instead of dividing.
 */
package com.selnolin.x3.server.statistic.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

public class StatisticPercentage implements GlobalVariables {

	int nbPossibleTimes;
	int nbTimes;

	public StatisticPercentage(int nbPossibleTimes, int nbTimes) {
		setNbPossibleTimes(nbPossibleTimes);
		setNbTimes(nbTimes);
	}

	public int getValue() {
		if (nbPossibleTimes > 0) {
			// Multiplying by 100f before dividing keeps the fraction before rounding: 1 of 3 gives
			// 33.33 and returns 33, while 2 of 3 returns 67.
			return Math.round(nbTimes * 100f / nbPossibleTimes);
		} else {
			return 0;
		}

	}

	public float getFloatValue() {
		if (nbPossibleTimes > 0) {
			return nbTimes * 100f / nbPossibleTimes;
		} else {
			return 0;
		}
	}

	public String getStrNbTimes() {
		return SelnolinUtils.getNumberWithShortcuts(nbTimes);
	}

	public String getStrNbPossibleTimes() {
		if (nbPossibleTimes == 0) {
			return "-";
		}
		return SelnolinUtils.getNumberWithShortcuts(nbPossibleTimes);
	}

	public String getStrNbPossibleTimesAgressionFactor() {
		if (nbPossibleTimes == 0) {
			return "-";
		}
		// Shows the opportunities not taken: 10 possible with 4 taken formats 6.
		return SelnolinUtils.getNumberWithShortcuts(nbPossibleTimes - nbTimes);
	}

	public int getNbPossibleTimes() {
		return nbPossibleTimes;
	}

	public void setNbPossibleTimes(int nbPossibleTimes) {
		this.nbPossibleTimes = nbPossibleTimes;
	}

	public int getNbTimes() {
		return nbTimes;
	}

	public void setNbTimes(int nbTimes) {
		this.nbTimes = nbTimes;
	}

	/**
	 * Adds to the existing count rather than replacing it, so getValue reflects the running total.
	 */
	public void addNbTimes(int nbTimes) {
		this.nbTimes = this.nbTimes + nbTimes;
	}

}
