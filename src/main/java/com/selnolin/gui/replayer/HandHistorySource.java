package com.selnolin.gui.replayer;

import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-model of the replayer log.
 * Holds the last {@link #MAX_HANDS} added hands so the user can navigate the
 * history.
 */
public class HandHistorySource implements ReplayerLogsSource, StatisticVariables {
	
	public static final int MAX_HANDS = 20;
	private final List<PokerHand> hands = new ArrayList<PokerHand>();
	private final List<PokerAction> actions = new ArrayList<PokerAction>();
	/** One {@link HandHeaderAction} per hand, aligned with {@link #hands}. */
	private final List<HandHeaderAction> headers = new ArrayList<HandHeaderAction>();
	private Runnable listener;
	/**
	 * A value of 0 or more is a row index; otherwise it is SHOW_LAST or SHOW_NOTHING.
	 */
	private int rowToShow = -1;
	
	private static final int SHOW_LAST = -1;
	private static final int SHOW_NOTHING = -2;
	
	public synchronized boolean addHand(PokerHand hand) {
		return addHand(hand, true);
	}
	
	/**
	 * @param followLatest When true, the log jumps to the newest hand;
	 *                     otherwise no row is scrolled to.
	 */			
	public synchronized boolean addHand(PokerHand hand, boolean followLatest) {
		// A duplicate is the same object or a hand with the same positive id.
		if ((hand == null) || contains(hand)) {
			return false;
		}
		// Auto-collapse the previously newest hand (it is no longer the newest).
		if (!headers.isEmpty()) {
			headers.get(headers.size() - 1).setCollapsed(true);
		}
		hands.add(hand);
		headers.add(newHeader(hand));
		rowToShow = followLatest ? SHOW_LAST : SHOW_NOTHING;
		
		// Hands and headers are dropped together to keep them index-aligned.
		while (hands.size() > MAX_HANDS) {
			hands.remove(0);
			headers.remove(0);
		}
		// Rows are rebuilt without notifying the listener; reload() refreshes the view.
		rebuild();
		return true;
	}
	
	/**
	 * Builds the expanded header row for a hand:
	 * pot size in BB and the hero result in BB.
	 */
	private HandHeaderAction newHeader(PokerHand hand) {
		String description = "";
		List<PokerCard> cards = new ArrayList<PokerCard>();
		Float netBb = null;
		try {
			if (hand.getBigBlindForStat() > 0) {
				// For example, a pot of 12 with a big blind of 2 gives "6.0 bb", shortened to "6
				// bb".
				description = (SelnolinUtils.get1Float(hand.getPotSize() / hand.getBigBlindForStat()) 
						+ " bb").replace(".0 ", " ");
			}
			// Prefers the hand's own player entry for the hero and falls back to the hero object
			// itself.
			PokerPlayer hero = hand.getHero() != null ? hand.getPlayer(hand.getHero()) : null;
			if (hero == null) {
				hero = hand.getHero();
			}
			if (hero != null) {
				if (hero.getCards() != null) {
					cards = hero.getCards();
				}
				// For example, starting with 100 chips and ending with 130 at a big blind of 2
				// gives a net of 15.0.
				if ((hand.getPlayerStartingChips(hero) > 0) && (hand.getBigBlindForStat() > 0)) {
					netBb = SelnolinUtils.get1Float(
							(hero.getChips() - hand.getPlayerStartingChips(hero)) / hand.getBigBlindForStat());
				}
			}
		} catch (Exception e) {
			// The header is still built with whatever was computed before the failure.
			SelnolinUtils.error(e.getMessage(), e);
		}
		return new HandHeaderAction(hand, description, cards, netBb, false);
	}
	
	@Override
	public void setActionIndex(int actionIndex) {
		// Navigation happens through row clicks (collapse/expand); the index is ignored.
	}
	
	@Override
	public void onRowClicked(PokerAction action) {
		if (!(action instanceof HandHeaderAction)) {
			return;
		}
		synchronized (this) {
			HandHeaderAction header = (HandHeaderAction) action;
			header.setCollapsed(!header.isCollapsed());
			rebuild();
			// Computed after rebuild, so the index refers to the new row list.
			rowToShow = indexOf(header);
		}
		// The listener runs only after the lock is released.
		reload();
	}
	
	private int indexOf(HandHeaderAction header) {
		for (int index = 0; index < actions.size(); index++) {
			// Matched by identity, because the header objects are stored directly in the row list.
			if (actions.get(index) == header) {
				return index;
			}
		}
		return -1;
	}
	
	@Override
	public synchronized int getRowToShow(int totalActions) {
		if (rowToShow == SHOW_NOTHING) {
			return SHOW_LAST;
		}
		// An out-of-range row falls back to the last one. For example, rowToShow 7 with 3 rows
		// gives 2, and an empty list gives -1.
		return (rowToShow >= 0 && rowToShow < totalActions) ? rowToShow : totalActions - 1;
	}
	
	public void reload() {
		if (listener != null) {
			listener.run();
		}
	}
	
	public void setListener(Runnable listener) {
		this.listener = listener;
	}
	
	private boolean contains(PokerHand hand) {
		for (PokerHand known : hands) {
			if (known == hand || (known.getId() > 0 && known.getId() == hand.getId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * One header row per hand, followed by that hand's steps and actions unless
	 * its header is collapsed. Antes, dead big blinds and showdown markers are hidden.
	 */
	private void rebuild() {
		actions.clear();
		for (int h = 0; h < hands.size(); h++) {
			PokerHand hand = hands.get(h);
			HandHeaderAction header = headers.get(h);
			actions.add(header);
			if (header.isCollapsed()) {
				continue;
			}
			for (PokerStep step : hand.getSteps()) {
				// Step row carrying the round name.
				PokerAction stepAction = new PokerAction(null, HandEventType.STEP, 0f, step.getStep());
				stepAction.setStep(step);
				if (!actions.isEmpty()) {
					// A step row inherits the pot size of the row before it, which may be the
					// hand's header.
					stepAction.setPotSize(actions.get(actions.size() - 1).getPotSize());
				}
				actions.add(stepAction);
				for (PokerAction action : step.getActions()) {
					if ((action.getEventType() == HandEventType.POSTS_ANTE)
							|| (action.getEventType() == HandEventType.POSTS_DEAD_BB)
							|| (action.getEventType() == HandEventType.AT_SHOWDOWN)) {
						continue;
					}
					actions.add(action);
				}
			}
		}
	}
	
	public synchronized int getNbHands() {
		return hands.size();
	}
	
	public synchronized void clear() {
		// rowToShow is kept and the listener is not notified.
		hands.clear();
		headers.clear();
		actions.clear();
	}
	
	@Override
	public synchronized PokerHand getCurrentHand() {
		return hands.isEmpty() ? null : hands.get(hands.size() - 1);
	}
	
	@Override
	public synchronized List<PokerAction> getActionsCurrentHand() {
		// Returns a copy, so callers can iterate without holding the lock.
		return new ArrayList<PokerAction>(actions);
	}
	
	@Override
	public int getActionIndex() {
		return SHOW_LAST;
	}
}
