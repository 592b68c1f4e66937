/*
 * Builds one replay frame from an action. The constructor copies the action's fields and trims the
 * board to the cards visible on its street. It then takes the table from the previous frame,
 * copying each seat, or from the hand for the first frame, and finally applies the action's chip
 * movements to it. Frames must therefore be built in action order, each one from the frame before.
 * Jackson serialises the frame; JsonIgnore keeps the derived getters out of the output.
 */
package com.selnolin.gui.replayer.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame of a replayed hand: an action with the street it belongs to, and the whole table as
 * it stands once the action is done (pot, board cards and every seat). The table is the previous
 * frame's, with this action applied to it; the first frame builds it from the hand's seats.
 */
public class ReplayAction {

	private HandEventType eventType;
	private PokerVariables.Step step;
	/**
	 * Stays empty when the action has no player; percentage treats an empty pseudo as no player.
	 */
	private String pseudo = "";
	private float amount = 0f;
	private float potSize = 0f;
	private List<Integer> cards = new ArrayList<>();
	private List<ReplayPlayer> players = new ArrayList<>();

	public ReplayAction(PokerAction action, PokerVariables.Step step, ReplayAction previous, PokerHand hand) {
		setEventType(action.getEventType());
		setStep(step);
		setAmount(action.getAmount());
		setPotSize(action.getPotSize());
		if (action.getPlayer() != null) {
			setPseudo(action.getPlayer().getPseudo());
		}
		setCards(boardCards(hand, step));
		// Only the first frame reads seats and starting stacks from the hand; every later frame
		// carries on from the previous table.
		if (previous == null) {
			players = seats(hand);
		} else {
			// Each seat is copied so that apply changes only this frame and the previous frame
			// keeps its own state.
			for (ReplayPlayer player : previous.getPlayers()) {
				players.add(copy(player));
			}
		}
		// Runs last, because it changes the seats just built or copied.
		apply(action, hand);
	}

	/**
	 * Every seat of the table in seat order, empty seats included, with the stacks the players
	 * started the hand with.
	 */
	private static List<ReplayPlayer> seats(PokerHand hand) {
		List<ReplayPlayer> seats = new ArrayList<>();
		// The seat count starts at the replayer's count and is raised to the highest occupied
		// seat, so no player is dropped; 6 replayer seats and a player in seat 9 give 9 seats.
		int nbSeats = hand.getNbSeatsForReplayer();
		for (PokerPlayer player : hand.getPlayers()) {
			nbSeats = Math.max(nbSeats, player.getSeat());
		}
		for (int seat = 1; seat <= nbSeats; seat++) {
			PokerPlayer player = null;
			// There is no break, so if two players share a seat the last one in the hand's list
			// takes it.
			for (PokerPlayer handPlayer : hand.getPlayers()) {
				if (handPlayer.getSeat() == seat) {
					player = handPlayer;
				}
			}
			if (player == null) {
				seats.add(new ReplayPlayer(hand.getGameVariant(), seat));
			} else {
				ReplayPlayer replayPlayer = new ReplayPlayer(hand.getGameVariant(), player);
				// Later frames add and subtract amounts from this figure, so each stack starts
				// from the chips the player had when the hand began.
				replayPlayer.setChips(player.getStartingChips());
				seats.add(replayPlayer);
			}
		}
		return seats;
	}

	private static ReplayPlayer copy(ReplayPlayer player) {
		ReplayPlayer copy = new ReplayPlayer();
		copy.setPseudo(player.getPseudo());
		copy.setSeat(player.getSeat());
		copy.setChips(player.getChips());
		copy.setChipsOnTable(player.getChipsOnTable());
		// The card list is copied so the two frames do not share and change the same list.
		copy.setCards(new ArrayList<>(player.getCards()));
		copy.setCurrent(player.isCurrent());
		copy.setEventType(player.getEventType());
		copy.setPlaying(player.isPlaying());
		copy.setAtShowDown(player.isAtShowDown());
		copy.setShowedCards(player.isShowedCards());
		copy.setPercentage(player.getPercentage());
		copy.setAmountToCall(player.getAmountToCall());
		copy.setBounty(player.getBounty());
		return copy;
	}

	/**
	 * The board as seen on the street: none before the flop, 3 cards on the flop, 4 on the turn,
	 * the whole board after.
	 */
	private static List<Integer> boardCards(PokerHand hand, PokerVariables.Step step) {
		int nbCards;
		// The default branch covers RIVER and every later step, which show all the hand's cards.
		switch (step) {
		case INIT:
		case PREFLOP:
			nbCards = 0;
			break;
		case FLOP:
			nbCards = 3;
			break;
		case TURN:
			nbCards = 4;
			break;
		default:
			nbCards = hand.getCards().size();
			break;
		}
		List<Integer> board = new ArrayList<>();
		// Takes the first nbCards cards in the hand's order; when the hand holds fewer cards, the
		// board is shorter. On the TURN, a five-card board gives its first four cards.
		for (PokerCard card : hand.getCards()) {
			if (board.size() < nbCards) {
				board.add(card.getNum());
			}
		}
		return board;
	}

	/**
	 * A new street, after the pre-flop, gathers the bets into the pot. A player's action moves his
	 * chips: bets, calls, raises and blinds go on the table in front of him, antes straight to the
	 * pot, and a returned bet or a won pot back to his stack.
	 */
	private void apply(PokerAction action, PokerHand hand) {
		// Every frame resets the current flag and the amount to call on all seats, so only this
		// action's player is marked current.
		for (ReplayPlayer player : players) {
			player.setCurrent(false);
			player.setAmountToCall(0f);
			// A STEP action from the flop onwards clears the chips on the table and each seat's
			// last action. A STEP action of INIT or PREFLOP leaves them as they are.
			if (eventType == HandEventType.STEP && step != PokerVariables.Step.INIT && step != PokerVariables.Step.PREFLOP) {
				player.setChipsOnTable(0f);
				player.setEventType(HandEventType.NONE);
			}
			// Recomputed in every frame, because the figure depends on this frame's street.
			player.setPercentage(percentage(hand, player.getPseudo()));
		}
		// Actions without a player stop here, after the street reset and the percentages.
		if (action.getPlayer() == null) {
			return;
		}
		for (ReplayPlayer player : players) {
			if (player.getSeat() != action.getPlayer().getSeat()) {
				// Every other seat takes its amount to call from the action; the acting player
				// keeps 0.
				player.setAmountToCall(action.getAmountsToCall(player.getSeat()));
			}
		}
		// The player is matched by pseudo; when no seat has that pseudo, the frame keeps only the
		// resets above.
		ReplayPlayer player = getPlayer(pseudo);
		if (player == null) {
			return;
		}
		player.setCurrent(true);
		player.setEventType(eventType);
		switch (eventType) {
		case POSTS_SB:
		case POSTS_BB:
		case POSTS_DEAD_BB:
		case BET:
		case CALL:
		case RAISE:
			// The amount is what the action adds: a stack of 100 with 10 already on the table and
			// a raise of 20 becomes 80 in the stack and 30 on the table.
			player.setChips(player.getChips() - amount);
			player.setChipsOnTable(player.getChipsOnTable() + amount);
			break;
		case POSTS_ANTE:
			player.setChips(player.getChips() - amount);
			break;
		case UNCALLED_BET:
			player.setChips(player.getChips() + amount);
			// Clamped so the table amount never drops below zero when the returned amount is
			// larger than what sits in front of the player.
			player.setChipsOnTable(Math.max(0f, player.getChipsOnTable() - amount));
			break;
		case COLLECT:
		// Winnings go straight to the stack, and the chips on the table are left unchanged.
		case WON_HAND:
			player.setChips(player.getChips() + amount);
			break;
		// Folding only marks the player out; his chips stay on the table until the next street
		// clears them.
		case FOLD:
			player.setPlaying(false);
			break;
		case SHOW:
			player.setShowedCards(true);
			player.setAtShowDown(true);
			break;
		default:
			break;
		}
	}

	/**
	 * The player's chance to win on this street, in percent, for players who reach the showdown;
	 * -1 for the others, or when the hand has no such figure.
	 */
	private float percentage(PokerHand hand, String pseudo) {
		// An empty pseudo skips the lookup in the hand and gives -1.
		PokerPlayer player = pseudo.isEmpty() ? null : hand.getPlayer(pseudo);
		if (player == null || !player.isAtShowDown()) {
			return -1f;
		}
		// Any exception raised while reading the figure gives -1, so one bad figure does not stop
		// the frame from being built.
		try {
			// INIT and any other step not listed have no figure and give -1.
			switch (step) {
			case PREFLOP:
			case FLOP:
			case TURN:
			case RIVER:
			case SHOWDOWN:
			case SUMMARY:
				return hand.getPourcentsPlayer(player.getSeat(), step);
			default:
				return -1f;
			}
		} catch (Exception e) {
			return -1f;
		}
	}

	private ReplayPlayer getPlayer(String pseudo) {
		for (ReplayPlayer player : players) {
			// Returns the first seat in seat order with an equal pseudo, or null when no seat has
			// it.
			if (player.getPseudo().equals(pseudo)) {
				return player;
			}
		}
		return null;
	}

	/**
	 * This frame's state of the given player, matched by pseudo.
	 */
	public ReplayPlayer getPlayer(ReplayPlayer player) {
		// Lets a seat taken from another frame find its counterpart in this frame; the result is
		// null when no seat here has that pseudo.
		return getPlayer(player.getPseudo());
	}

	/**
	 * Actions that change nothing on the table: chat, connection and sit-out messages.
	 */
	@JsonIgnore
	public boolean isSkip() {
		// NONE also counts as a skip, so frames without a real event are passed over.
		switch (eventType) {
		case NONE:
		case SAID:
		case DECONNECT:
		case RECONNECT:
		case TANK:
		case SITOUT:
		case SITIN:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Derived from cards, so it is kept out of the JSON output.
	 */
	@JsonIgnore
	public int getNbCards() {
		return cards.size();
	}

	public HandEventType getEventType() {
		return eventType;
	}

	public void setEventType(HandEventType eventType) {
		this.eventType = eventType;
	}

	public PokerVariables.Step getStep() {
		return step;
	}

	public void setStep(PokerVariables.Step step) {
		this.step = step;
	}

	public String getPseudo() {
		return pseudo;
	}

	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getPotSize() {
		return potSize;
	}

	public void setPotSize(float potSize) {
		this.potSize = potSize;
	}

	public List<Integer> getCards() {
		return cards;
	}

	/**
	 * Stores the given list itself; the constructor passes a list that boardCards has just built.
	 */
	public void setCards(List<Integer> cards) {
		this.cards = cards;
	}

	public List<ReplayPlayer> getPlayers() {
		return players;
	}
}
