/*
 * Groups several player accounts under one shared name, for the hero or for an opponent. The hero
 * flag is fixed at construction. The id and the name can change, for example when the alias is
 * saved and gets its real id. The player list is handed out live, so callers can add, remove or
 * iterate it directly.
 */
package com.selnolin.x3.server.common;

import com.selnolin.x3.common.poker.SimplePokerPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A name under which several player accounts (of the hero or of an opponent) are grouped. Stored
 * in the ALIASES and ALIASES_IDS tables; id 0 means not saved yet.
 */
public class PseudoAlias {

	private int id;
	private String pseudo;
	private final boolean hero;
	/**
	 * getPlayers returns this same list, not a copy, so changes through it are changes to the
	 * alias.
	 */
	private final List<SimplePokerPlayer> players = new ArrayList<SimplePokerPlayer>();

	public PseudoAlias(int id, String pseudo, boolean hero) {
		this.id = id;
		this.pseudo = pseudo;
		this.hero = hero;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPseudo() {
		return pseudo;
	}

	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public boolean isHero() {
		return hero;
	}

	public List<SimplePokerPlayer> getPlayers() {
		return players;
	}

	public void addPlayer(SimplePokerPlayer player) {
		players.add(player);
	}

	public void removePlayer(SimplePokerPlayer player) {
		// Removes the first element equal to the given player, by SimplePokerPlayer's own equals,
		// and does nothing when there is no match.
		players.remove(player);
	}
}
