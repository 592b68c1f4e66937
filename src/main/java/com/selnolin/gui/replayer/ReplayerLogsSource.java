/*
 * Supplies the log panel with the current hand, its actions and the selected action index, and
 * receives row clicks and row-to-show requests.
 */
package com.selnolin.gui.replayer;

import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerHand;

import java.util.List;

public interface ReplayerLogsSource {

	public PokerHand getCurrentHand();

	public List<PokerAction> getActionsCurrentHand();

	public int getActionIndex();

	public void setActionIndex(int actionIndex);

	public void onRowClicked(PokerAction action);

	public int getRowToShow(int nbActions);

}
