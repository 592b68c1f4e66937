package com.selnolin.gui.replayer.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Replay view of one seat for a hand. Money-like setters round to two decimals; flags marked
 * NON_DEFAULT are left out of JSON when they hold their type's default.
 */
public class ReplayPlayer implements GlobalVariables {

	private String pseudo = "";
	private float chips = 0f;
	
	@JsonInclude(Include.NON_DEFAULT)
	private float chipsOnTable = 0f;
	private int seat = 0;
	private List<Integer> cards = new ArrayList<Integer>();
	
	@JsonInclude(Include.NON_DEFAULT)
	private boolean current = false;
	@JsonInclude(Include.NON_DEFAULT)
	private HandEventType eventType = HandEventType.NONE;
	@JsonInclude(Include.NON_DEFAULT)
	private boolean playing = true; 
	@JsonInclude(Include.NON_DEFAULT)
	private boolean atShowDown = false;
	@JsonInclude(Include.NON_DEFAULT)
	private boolean showedCards = false; 
	
	/**
	 * Starts at -1 and is not rounded until setPercentage is called.
	 */
	private float percentage = -1f;
	private float amountToCall = 0f;
	
	@JsonInclude(Include.NON_DEFAULT)
	private float bounty = 0f;

	public ReplayPlayer() {
		super();
	}

	/**
	 * A null player leaves every field at its initial value.
	 */
	public ReplayPlayer(GameVariant gameVariant, PokerPlayer player) {
		super();
		if (player != null) {
			setPseudo(player.getPseudo());
			setSeat(player.getSeat());
			setPokerCards(gameVariant, player.getCards());
			setBounty ( new BigDecimal(player.getBounty()).setScale(2, RoundingMode.HALF_EVEN).floatValue() );
		}
	}
	
	/**
	 * Seat with no player: not playing, no pseudo, and placeholder card entries for the variant's
	 * hand size.
	 */
	public ReplayPlayer(GameVariant gameVariant, int seat) {
		super();
		setSeat(seat);
		setPlaying(false);
		if (getCards().size() == 0) {
			if (gameVariant.isHoldem()) {
				getCards().add(0);
				getCards().add(0);
			} else {
				getCards().add(0);
				getCards().add(0);
				getCards().add(0);
				getCards().add(0);
				getCards().add(0);
			}
		}
	}

	/**
	 * @return the pseudo
	 */
	public String getPseudo() {
		return pseudo;
	}

	/**
	 * @param pseudo the pseudo to set
	 */
	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	/**
	 * @return the chips
	 */
	public float getChips() {
		return chips;
	}

	/**
	 * @param chips the chips to set
	 */
	public void setChips(float chips) {
		// new BigDecimal(float) takes the exact binary value, so 12.345f (really 12.34500026…)
		// rounds to 12.35, not 12.34.
		this.chips = new BigDecimal(chips).setScale(2, RoundingMode.HALF_EVEN).floatValue();
	}

	/**
	 * @return the chipsOnTable
	 */
	public float getChipsOnTable() {
		return chipsOnTable;
	}

	/**
	 * @param chipsOnTable the chipsOnTable to set
	 */
	public void setChipsOnTable(float chipsOnTable) {
		this.chipsOnTable = new BigDecimal(chipsOnTable).setScale(2, RoundingMode.HALF_EVEN).floatValue();
	}

	/**
	 * @return the seat
	 */
	public int getSeat() {
		return seat;
	}

	/**
	 * @param seat the seat to set
	 */
	public void setSeat(int seat) {
		this.seat = seat;
	}

	/**
	 * @return the cards
	 */
	public List<Integer> getCards() {
		return cards;
	}

	/**
	 * @param cards the cards to set
	 */
	public void setCards(List<Integer> cards) {
		this.cards = cards;
	}
	
	public float getBounty() {
		return bounty;
	}

	public void setBounty(float bounty) {
		this.bounty = bounty;
	}

	/**
	 * Replaces the card list. If the player has no cards, it is padded with -1 placeholders so the
	 * list is never empty for the viewer.
	 */
	public void setPokerCards(GameVariant gameVariant, List<PokerCard> cards) {
		this.getCards().clear();
		// A null card list throws here, after the old cards are already cleared.
		for (PokerCard card : cards) {
			this.getCards().add(card.getNum());
		}
		if (getCards().size() == 0) {
			if (gameVariant.isHoldem()) {
				getCards().add(-1);
				getCards().add(-1);
			} else {
				getCards().add(-1);
				getCards().add(-1);
				getCards().add(-1);
				getCards().add(-1);
			}
		}
	}

	/**
	 * @return the current
	 */
	public boolean isCurrent() {
		return current;
	}

	/**
	 * @param current the current to set
	 */
	public void setCurrent(boolean current) {
		this.current = current;
	}

	/**
	 * @return the eventType
	 */
	public HandEventType getEventType() {
		return eventType;
	}

	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(HandEventType eventType) {
		this.eventType = eventType;
	}

	/**
	 * @return the playing
	 */
	public boolean isPlaying() {
		return playing;
	}

	/**
	 * @param playing the playing to set
	 */
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	/**
	 * @return the atShowDown
	 */
	public boolean isAtShowDown() {
		return atShowDown;
	}

	/**
	 * @param atShowDown the atShowDown to set
	 */
	public void setAtShowDown(boolean atShowDown) {
		this.atShowDown = atShowDown;
	}

	/**
	 * @return the showedCards
	 */
	public boolean isShowedCards() {
		return showedCards;
	}

	/**
	 * @param showedCards the showedCards to set
	 */
	public void setShowedCards(boolean showedCards) {
		this.showedCards = showedCards;
	}

	/**
	 * @return the percentage
	 */
	public float getPercentage() {
		return percentage;
	}

	/**
	 * @param percentage the percentage to set
	 */
	public void setPercentage(float percentage) {
		this.percentage = new BigDecimal(percentage).setScale(2, RoundingMode.HALF_EVEN).floatValue();
	}

	/**
	 * @return the amountToCall
	 */
	public float getAmountToCall() {
		return amountToCall;
	}

	/**
	 * @param amountToCall the amountToCall to set
	 */
	public void setAmountToCall(float amountToCall) {
		this.amountToCall = new BigDecimal(amountToCall).setScale(2, RoundingMode.HALF_EVEN).floatValue();
	}

	@Override
	public boolean equals(Object obj) {
		// Identity is the pseudo alone: seat, chips and cards are ignored.
		if (obj instanceof ReplayPlayer) {
			if (obj != null) {
				return ((ReplayPlayer)obj).getPseudo().equals(getPseudo());
			}
		}
		return false;
	}
}
