/*
 * Keeps a cursor over the ids of the hands matching a filter and loads the hand under the cursor
 * on demand. The constructors store a FilterNode built from the given one, plus the game, player
 * id, order and direction, then call reload, which fetches the ids from the hand service. Each
 * navigation method moves currentHandIndex and loads that id through the game service with the
 * node's module.
 */
package com.selnolin.gui.replayer.model;

import com.selnolin.gui.replayer.ReplayerMonitor;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.server.filter.common.FilterNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@SuppressWarnings("serial")
public class ReplayHandList implements ReplayerMonitor, GlobalVariables {

	private final FilterNode node;
	/**
	 * Defaults to the global player id from the parameters service; only the five-argument
	 * constructor overrides it.
	 */
	private int playerId = SelnolinApplication.getParametersService().getGlobalPlayerId();
	private final String order;
	private final String direction;
	private final PokerGame game;

	private int currentHandIndex = 0;	
	private List<Integer> handIds = new ArrayList<>();

	public ReplayHandList(FilterNode node, PokerGame game, String order, String direction) {

		this.node = new FilterNode(node);
		this.game = game;
		this.order = order;
		this.direction = direction;
		reload();
	}

	public ReplayHandList(FilterNode node, PokerGame game, int playerId, String order, String direction) { 

		this.node = new FilterNode(node);
		this.game = game;
		this.playerId = playerId;
		this.order = order;
		this.direction = direction;
		reload();
	}

	@Override
	public int getPlayerId() {
		return playerId;
	}

	@Override
	public void reload() {
		
		// Replaces the id list without resetting currentHandIndex, so after a reload that shrinks
		// the list the cursor can point past its end.
		handIds = SelnolinApplication.getHandService().getAllResultsHandIds(getNode(), game, playerId, getOrder(), getDirection());
	}

	public FilterNode getNode() {
		return node;
	}

	@Override
	public PokerHand firstHand() {

		// With no matching hands, handIds.get(0) throws.
		setCurrentHandIndex(0);

		int handId = handIds.get(getCurrentHandIndex());

		return SelnolinApplication.getGameService().getGameHand(handId, node.getModule(), true);
	}

	@Override
	public PokerHand previousHand() {

		// Moves only when the target index exists, otherwise returns null and leaves the index
		// alone; the other step methods follow the same rule, e.g. with 25 ids at index 18
		// tenMoreHand returns null while nextHand moves to 19.
		if(getCurrentHandIndex()-1>=0) { 

			setCurrentHandIndex(getCurrentHandIndex() - 1);
			
			int handId = handIds.get(getCurrentHandIndex());

			return SelnolinApplication.getGameService().getGameHand(handId, node.getModule(), true);
		} else { 
			return null;
		}
	}

	@Override
	public PokerHand getCurrentHand() {
		int handId = handIds.get(getCurrentHandIndex());
		return SelnolinApplication.getGameService().getGameHand(handId, node.getModule(), true);
	}

	@Override
	public PokerHand nextHand() {

		if(getCurrentHandIndex()+1<handIds.size()) { 
			setCurrentHandIndex(getCurrentHandIndex() + 1);
			return getCurrentHand();
		} else { 
			return null;
		}
	}

	@Override
	public PokerHand lastHand() {

		// On an empty list the index becomes -1 and getCurrentHand then throws.
		setCurrentHandIndex(handIds.size()-1);
		return getCurrentHand();
	}

	@Override
	public PokerHand tenLessHand() {

		if(getCurrentHandIndex()-10>=0) { 

			setCurrentHandIndex(getCurrentHandIndex() - 10);
			
			int handId = handIds.get(getCurrentHandIndex());

			return SelnolinApplication.getGameService().getGameHand(handId, node.getModule(), true);
		} else { 
			return null;
		}
	}

	@Override
	public PokerHand tenMoreHand() {

		if(getCurrentHandIndex()+10<handIds.size()) { 

			setCurrentHandIndex(getCurrentHandIndex() + 10);
			
			int handId = handIds.get(getCurrentHandIndex());

			return SelnolinApplication.getGameService().getGameHand(handId, node.getModule(), true);
		} else { 
			return null;
		}
	}

	@Override
	public int getNbHands() {
		return handIds.size();
	}

	@Override
	public int getCurrentHandIndex() {
		return currentHandIndex;
	}

	@Override
	public void setCurrentHandIndex(int currentHandIndex) {
		this.currentHandIndex = currentHandIndex;
	}

	public String getOrder() {
		return order;
	}

	public String getDirection() {
		return direction;
	}

	@Override
	public Properties getFilterProperties() {
		return node.getFilters();
	}

	public List<Integer> getHandIds() {
		return handIds;
	}

}
