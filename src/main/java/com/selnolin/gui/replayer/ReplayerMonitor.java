/*
 * Declares navigation over a sequence of hands: first, last, previous, next, ten back or forward,
 * the current index, the count, reloading and filter properties.
 */
package com.selnolin.gui.replayer;

import com.selnolin.x3.common.poker.PokerHand;

import java.util.Properties;

public interface ReplayerMonitor {

	public int getPlayerId();
	
	public PokerHand firstHand();

	public PokerHand tenLessHand();

	public PokerHand previousHand();

	public PokerHand getCurrentHand();

	public PokerHand nextHand();

	public PokerHand lastHand();

	public PokerHand tenMoreHand();

	public int getNbHands();

	public int getCurrentHandIndex();

	public void setCurrentHandIndex(int currentHandIndex);

	public void reload();
	
	public Properties getFilterProperties();

}
