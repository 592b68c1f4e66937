/*
 * Orders HandResult rows for a results table, using the column key given as order and the
 * direction given as direction. Each branch of compare reads one numeric value from both rows,
 * sets result to 1, -1 or 0, and then applies the direction at the end. For the bb/100-style
 * columns, parameter-service settings combined with the first row's module choose between the NbBB
 * getters and the bb100 getters. The rake columns choose between the same two families from
 * moneyMode instead.
 */
package com.selnolin.gui.hand.result;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.HoleCards;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandResult;

import java.util.Comparator;

public class HandResultComparator implements Comparator<HandResult>, FilterVariables {

	/**
	 * Column message key; it must match one of the keys tested in compare exactly, otherwise every
	 * pair compares as equal.
	 */
	String order = "";

	/**
	 * Only the exact value "ASC" keeps the natural order; any other value, including the empty
	 * default, reverses it.
	 */
	String direction = "";
	
	/**
	 * Used only by the two rake columns to pick the NbBB rake getters over the bb rake getters.
	 */
	boolean moneyMode;

	public HandResultComparator(String order, String direction, boolean moneyMode) {
		super();
		this.order = order;
		this.direction = direction;
		this.moneyMode = moneyMode;
	}

	@Override
	public int compare(HandResult o1, HandResult o2) {
		HandResult hr1 = o1;
		HandResult hr2 = o2;
		
		int result = 0;

		if(order.equals("hands.results.column.bb100")) {
			float s1;
			float s2;
			// The getter family is chosen from hr1's module alone and then applied to both rows,
			// so both values always come from the same family. Cash money with module 2 and MTT
			// chips with module 1 both use the NbBB getters. Every other case uses the bb100
			// getters.
			if (SelnolinApplication.getParametersService().isHandCashMoney() && hr1.getModule()==2) {
				s1 = hr1.getNbBB();
				s2 = hr2.getNbBB();				
			} else
			if (SelnolinApplication.getParametersService().isHandMttChips() && hr1.getModule()==1) {
				s1 = hr1.getNbBB();
				s2 = hr2.getNbBB();				
			} else {
				s1 = hr1.getBb100();
				s2 = hr2.getBb100();				
			}
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else	if(order.equals("hands.results.column.bb100ev")) {
			float s1;
			float s2;
			if (SelnolinApplication.getParametersService().isHandCashMoney() && hr1.getModule()==2) {
				s1 = hr1.getNbBBev();
				s2 = hr2.getNbBBev();				
			} else
			if (SelnolinApplication.getParametersService().isHandMttChips() && hr1.getModule()==1) {
				s1 = hr1.getNbBBev();
				s2 = hr2.getNbBBev();				
			} else {
				s1 = hr1.getBb100ev();
				s2 = hr2.getBb100ev();				
			}
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else	if(order.equals("hands.results.column.bb100sd")) {
			float s1;
			float s2;
			if (SelnolinApplication.getParametersService().isHandCashMoney() && hr1.getModule()==2) {
				s1 = hr1.getNbBBsd();
				s2 = hr2.getNbBBsd();				
			} else
			if (SelnolinApplication.getParametersService().isHandMttChips() && hr1.getModule()==1) {
				s1 = hr1.getNbBBsd();
				s2 = hr2.getNbBBsd();				
			} else {
				s1 = hr1.getBb100sd();
				s2 = hr2.getBb100sd();				
			}
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else if(order.equals("hands.results.column.bb100wsd")) {
			float s1;
			float s2;
			if (SelnolinApplication.getParametersService().isHandCashMoney() && hr1.getModule()==2) {
				s1 = hr1.getNbBBwsd();
				s2 = hr2.getNbBBwsd();				
			} else
			if (SelnolinApplication.getParametersService().isHandMttChips() && hr1.getModule()==1) {
				s1 = hr1.getNbBBwsd();
				s2 = hr2.getNbBBwsd();				
			} else {
				s1 = hr1.getBb100wsd();
				s2 = hr2.getBb100wsd();				
			}
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else if(order.equals("hands.results.column.bb100vsHeroEv")) {
			float s1;
			float s2;
			if (SelnolinApplication.getParametersService().isHandCashMoney() && hr1.getModule()==2) {
				s1 = hr1.getNbBBvsHeroEv();
				s2 = hr2.getNbBBvsHeroEv();				
			} else
			if (SelnolinApplication.getParametersService().isHandMttChips() && hr1.getModule()==1) {
				s1 = hr1.getNbBBvsHeroEv();
				s2 = hr2.getNbBBvsHeroEv();				
			} else {
				s1 = hr1.getBb100vsHeroEv();
				s2 = hr2.getBb100vsHeroEv();				
			}
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else if(order.equals("hands.results.column.bb100lineEv")) {
			float s1;
			float s2;
			if (SelnolinApplication.getParametersService().isHandCashMoney() && hr1.getModule()==2) {
				s1 = hr1.getNbBBLineEv();
				s2 = hr2.getNbBBLineEv();				
			} else
			if (SelnolinApplication.getParametersService().isHandMttChips() && hr1.getModule()==1) {
				s1 = hr1.getNbBBLineEv();
				s2 = hr2.getNbBBLineEv();				
			} else {
				s1 = hr1.getBb100LineEv();
				s2 = hr2.getBb100LineEv();				
			}
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else if(order.equals("hands.results.column.bb100vsHero")) {
			float s1;
			float s2;
			if (SelnolinApplication.getParametersService().isHandCashMoney() && hr1.getModule()==2) {
				s1 = hr1.getNbBBvsHero();
				s2 = hr2.getNbBBvsHero();				
			} else
			if (SelnolinApplication.getParametersService().isHandMttChips() && hr1.getModule()==1) {
				s1 = hr1.getNbBBvsHero();
				s2 = hr2.getNbBBvsHero();				
			} else {
				s1 = hr1.getBb100vsHero();
				s2 = hr2.getBb100vsHero();				
			}
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else	if(order.equals("hands.results.column.evChips")) {
			// Sorts by EV chips averaged per session, while evChipsConv below sorts by the raw
			// total.
			float s1 = hr1.getEvChips() / hr1.getSessions();
			float s2 = hr2.getEvChips() / hr2.getSessions();
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else	if(order.equals("hands.results.column.evChipsConv")) {
			float s1 = hr1.getEvChips();
			float s2 = hr2.getEvChips();
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else	if(order.equals("hands.results.column.rake")) {
			float s1 = moneyMode?hr1.getNbBBRake():hr1.getBbRake();
			float s2 = moneyMode?hr2.getNbBBRake():hr2.getBbRake();
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else if(order.equals("hands.results.column.rake.total")) {
			float s1 = moneyMode?hr1.getNbBBTotalRake():hr1.getBbTotalRake();
			float s2 = moneyMode?hr2.getNbBBTotalRake():hr2.getBbTotalRake();
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else if(order.equals("hands.results.column.nbhands") || order.equals("hands.results.column.percentage")) {
			int s1 = hr1.getNbHands();
			int s2 = hr2.getNbHands();
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else if(order.equals("hands.results.column.win")) {
			float s1 = hr1.getWin();
			float s2 = hr2.getWin();
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		} else if(order.equals("hands.results.column.name")) {
			double s1 = hr1.getIndex();
			double s2 = hr2.getIndex();
			// For filter type 32, index 1 is treated as 8. For example, indexes 1, 2 and 3 sort
			// ascending as 2, 3, 1.
			if (hr1.getFilterType() == 32) {
				if (s1 == 1) {
					s1 = 8;
				}
				if (s2 == 1) {
					s2 = 8;
				}
			} else if (hr1.getFilterType() == 19) {
				HoleCards hc = SelnolinApplication.getGameService().getNewHoleCards((int) s1);
				HoleCards hc2 = SelnolinApplication.getGameService().getNewHoleCards((int) s2);
				if (hc != null) {
					s1 = hc.getNewValue();
				}
				if (hc2 != null) {
					s2 = hc2.getNewValue();
				}
			}
			if(s1>s2) {
				result = 1;
			} else if (s1<s2) {
				result = -1;
			}
		}

		// Negating rather than swapping the arguments reverses the order; a result of 0 stays 0.
		if(direction.equals("ASC")) {
			return result;
		} else {
			return -result;
		}
		
	}

	/**
	 * Same key that compare tests for the name column.
	 */
	public static final String titleColumn = "hands.results.column.name"; //$NON-NLS-1$

}
