/*
 * Holds the data of one poker hand: its id, session, start time, seat position, hole cards,
 * showdown flag, rake, big-blind amounts and a replayer monitor. It extends TableContent and
 * overrides its id and hero-data accessors. Two hands are equal when their ids match. Hole cards
 * can be set as a list or decoded from one packed integer.
 */
package com.selnolin.gui.component.common;

import com.selnolin.gui.replayer.ReplayerMonitor;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.TableContent;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SimpleHandEvolutionTooltip extends TableContent implements Serializable {
	
	
	private int id;
	private String sessionName = ""; 
	private Timestamp startDate;
	private int playerPosition;
	/**
	 * Null until one of the setPlayerCards methods runs.
	 */
	private List<PokerCard> playerCards;
	private boolean showDown = false;
	private float playerRake;
	private float bb_start;
	private float bb_won;
	private float bb_won_ev;
	private float bb_won_vshero;
	private float bigBlind;
	private boolean heroData = false;
	/**
	 * Attached through setMonitor; null until then.
	 */
	private ReplayerMonitor monitor;
	
	@Override
	public boolean isHeroData() {
		return heroData;
	}
	
	@Override
	public void setHeroData(boolean heroData) {
		this.heroData = heroData;
	}

	/**
	 * Decodes a packed value n: the first card is (n % 52) + 1 and the second is n / 52. For n =
	 * 105 both give 2. Zero or a negative value leaves an empty list.
	 */
	public void setPlayerCards(int preflopCards){
		playerCards = new ArrayList<PokerCard>();
		if (preflopCards > 0) {
			playerCards.add(new PokerCard((preflopCards%52) + 1));
			playerCards.add(new PokerCard(preflopCards/52));
		}
		
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public List<PokerCard> getPlayerCards() {
		return playerCards;
	}

	public void setPlayerCards(List<PokerCard> playerCards) {
		this.playerCards = playerCards;
	}
	
	/**
	 * index is 1-based; when the list holds fewer than index cards the result is 0.
	 */
	public int getPlayerCardNum(int index){
		
		if (playerCards.size()>=index) {
			return playerCards.get(index-1).getNum();
		}
		return 0;
	}

	public int getPlayerPosition() {
		return playerPosition;
	}

	public void setPlayerPosition(int playerPosition) {
		this.playerPosition = playerPosition;
	}
	
	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public ReplayerMonitor getMonitor() {
		return monitor;
	}

	public void setMonitor(ReplayerMonitor monitor) {
		this.monitor = monitor;
	}
	
	/**
	 * Equality rests on getId alone, so every other field is ignored.
	 */
	@Override
	public boolean equals(Object hand) {
		if (hand != null && this != null && hand instanceof SimpleHandEvolutionTooltip) {
			SimpleHandEvolutionTooltip newHand = (SimpleHandEvolutionTooltip)hand;
			return newHand.getId() == this.getId();
		}
		return false;
	}

	public float getBb_start() {
		return bb_start;
	}

	public void setBb_start(float bb_start) {
		this.bb_start = bb_start;
	}

	public float getBb_won() {
		return bb_won;
	}

	public void setBb_won(float bb_won) {
		this.bb_won = bb_won;
	}

	public float getBb_won_ev() {
		return bb_won_ev;
	}

	public void setBb_won_ev(float bb_won_ev) {
		this.bb_won_ev = bb_won_ev;
	}
	
	/**
	 * Amount won minus its expected value; for example, 3.5 - 2.0 = 1.5.
	 */
	public float getDiffEv() {
		return bb_won - bb_won_ev;
	}

	public float getBb_won_vshero() {
		return bb_won_vshero;
	}

	public void setBb_won_vshero(float bb_won_vshero) {
		this.bb_won_vshero = bb_won_vshero;
	}

	public boolean isPlayerAtShowDown() {
		return showDown;
	}

	public void setPlayerAtShowDown(boolean showDown) {
		this.showDown = showDown;
	}

	public float getPlayerRake() {
		return playerRake;
	}

	public void setPlayerRake(float playerRake) {
		this.playerRake = playerRake;
	}

	public float getBigBlind() {
		return bigBlind;
	}

	public void setBigBlind(float bigBlind) {
		this.bigBlind = bigBlind;
	}
	
	
}
