/*
 * Immutable snapshot of one player at one action, with all three values fixed at construction and
 * read through getters. A null PokerAction stands for a player who has not acted yet, and
 * getEventType turns it into NONE.
 */
package com.selnolin.gui.replayer.model;

import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;

/**
 * A player's state at one action of a replayed hand: whether he is still in the hand, what he
 * has put on the table during the current street, and his last action.
 */
public class PlayerActionState {

	private final boolean playing;
	private final float stepAmountOnTable;
	private final PokerAction pokerAction;

	public PlayerActionState(boolean playing, float stepAmountOnTable, PokerAction pokerAction) {
		this.playing = playing;
		this.stepAmountOnTable = stepAmountOnTable;
		this.pokerAction = pokerAction;
	}

	public boolean isPlaying() {
		return playing;
	}

	public float getStepAmountOnTable() {
		return stepAmountOnTable;
	}

	/**
	 * The type of the last action; NONE before the player has acted.
	 */
	public HandEventType getEventType() {
		return pokerAction == null ? HandEventType.NONE : pokerAction.getEventType();
	}

	/**
	 * Can return null, unlike getEventType, which replaces a missing action with NONE.
	 */
	public PokerAction getPokerAction() {
		return pokerAction;
	}
}
