/*
 * Holds what the replayer log draws on a hand's header row: the hand, a description, the hero's
 * cards, the hero's net result in big blinds and a collapsed flag. HandHistorySource makes one per
 * hand and flips collapsed on a row click. When a newer hand is added, it collapses the older
 * hand's header.
 */
package com.selnolin.gui.replayer;

import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.util.List;

/**
 * Pseudo-action used to display a hand header row in the replayer log.
 */
public class HandHeaderAction extends PokerAction {
	
	private final PokerHand hand;
	private final String description;
	private final List<PokerCard> cards;
	/**
	 * Null when no net result could be worked out, for example when the starting chips or the big
	 * blind are not positive.
	 */
	private final Float netBb;
	/**
	 * The only mutable field. When it is true, the log lists just this row for the hand, without
	 * its steps and actions.
	 */
	private boolean collapsed;
	
	public HandHeaderAction(PokerHand hand, String description, List<PokerCard> cards, Float netBb, boolean collapsed) {
		// Built as a STEP event with a zero amount and null for the other arguments, so the log
		// can treat it like any step row.
		super(null, StatisticVariables.HandEventType.STEP, 0f, null);
		this.hand = hand;
		this.description = description;
		this.cards = cards;
		this.netBb = netBb;
		this.collapsed = collapsed;
	}
	
	public PokerHand getHand() {
		return hand;
	}
	
	public String getDescription() {
		return description;
	}
	
	public List<PokerCard> getCards() {
		return cards;
	}
	
	public Float getNetBb() {
		return netBb;
	}
	
	public boolean isCollapsed() {
		return collapsed;
	}
	
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}
}
