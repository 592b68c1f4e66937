/*
 * Steps through the hands of a replay session as a list of hand ids with a single cursor,
 * currentHandIndex. Each move loads the hand it lands on from the game service, passing
 * sessionType. Built from a PokerGame, it loads the ids for that session and player through
 * reload(). Built from an id list, it has no game and playerId stays 0. Moves that would leave the
 * list return null and leave the cursor where it was.
 */
package com.selnolin.gui.replayer.model;

import com.selnolin.gui.replayer.ReplayerMonitor;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ReplayGame implements ReplayerMonitor, FilterVariables {
	
	/**
	 * Null when built from a hand id list; getFilterProperties then takes the session id from the
	 * current hand.
	 */
	private PokerGame game;
	
	private int sessionType = 0;
    
    /**
     * Zero-based position in handIds; the setter does not check bounds.
     */
    private int currentHandIndex = 0;
    
    /** Joueur utilisé pour charger les mains de la session.*/
    private int playerId = 0;
    
    /**
     * List order is the navigation order.
     */
    private List<Integer> handIds = new ArrayList<>();
    
    public ReplayGame(PokerGame game, int playerId) {
        this.game = game;
        sessionType = game.getSessionType();
        this.playerId = playerId;
        reload();
    }
    
    public ReplayGame(TotalList<Integer> handIds, int sessionType) {
        this.handIds = handIds;
        this.sessionType = sessionType;
    }

	@Override
	public int getPlayerId() {
		return playerId;
	}

	@Override
	public void reload() {
		handIds = SelnolinApplication.getGameService().
				getAllGameHandIds(getSession().getId(), getPlayerId(), getSession().getSessionType());
	}

	public PokerGame getSession() {
		return game;
	}

	@Override
    public PokerHand firstHand() {
        setCurrentHandIndex(0);
        int handId = handIds.get(getCurrentHandIndex());
        return SelnolinApplication.getGameService().
                getGameHand(handId, sessionType, true);
    }
    
	@Override
    public PokerHand previousHand() {
        // At index 0 it returns null and the cursor does not move.
        if (getCurrentHandIndex() - 1 >= 0) {
            setCurrentHandIndex(getCurrentHandIndex() - 1);
            int handId = handIds.get(getCurrentHandIndex());
            return SelnolinApplication.getGameService().
                    getGameHand(handId, sessionType, true);
        }
        
        return null;
    }

    @Override
    public PokerHand getCurrentHand() {
        int handId = handIds.get(getCurrentHandIndex());
        return SelnolinApplication.getGameService().
                getGameHand(handId, sessionType, true);
    }
    
    @Override
    public PokerHand nextHand() {
        // At the last index it returns null and the cursor does not move.
        if (getCurrentHandIndex() + 1 < handIds.size()) {
            setCurrentHandIndex(getCurrentHandIndex() + 1);
            return getCurrentHand();
        }
        
        return null;
    }
    
    @Override
    public PokerHand lastHand() {
        // With an empty list the index becomes -1 and the following get throws.
        setCurrentHandIndex(handIds.size() - 1);
        return getCurrentHand();
    }

    @Override
    public PokerHand tenLessHand() {
        // Moves only if the whole jump fits, with no clamping to 0: from index 7, 7 - 10 = -3, so
        // it returns null and stays at 7.
        if (getCurrentHandIndex() - 10 >= 0) {
            setCurrentHandIndex(getCurrentHandIndex() - 10);
            int handId = handIds.get(getCurrentHandIndex());
            return SelnolinApplication.getGameService().
                    getGameHand(handId, sessionType, true);
        }
        return null;
    }

    @Override
    public PokerHand tenMoreHand() {
        // Same rule going forward: with 25 hands and index 16, 26 is not below 25, so it returns
        // null.
        if (getCurrentHandIndex() + 10 < handIds.size()) {
            setCurrentHandIndex(getCurrentHandIndex() + 10);
            int handId = handIds.get(getCurrentHandIndex());
            return SelnolinApplication.getGameService().
                    getGameHand(handId, sessionType, true);
        }
        return null;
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
    
    
    public List<Integer> getHandIds() {
        return handIds;
    }

    public void setHandIds(List<Integer> handIds) {
        this.handIds = handIds;
    }

	@Override
	public Properties getFilterProperties() {
		Properties props = new Properties();
		// Without a game, the session id comes from the current hand, which is loaded from the
		// service here; the value has the form "ID:" followed by the id.
		if (game != null)
			props.setProperty("session_name", "ID:"+game.getId());
		else
			props.setProperty("session_name", "ID:"+getCurrentHand().getSessionId());
		return props;
	}
	
	
}
