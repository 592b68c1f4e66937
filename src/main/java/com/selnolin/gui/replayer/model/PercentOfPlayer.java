/*
 * Immutable pair of a player's pseudo and his equity percentage, both fixed in the constructor.
 */
package com.selnolin.gui.replayer.model;

/**
 * The equity of one player at one street of a replayed hand, in percent; -1 when the player is
 * not at showdown.
 */
public class PercentOfPlayer {

	private final String pseudo;
	private final float percentage;

	public PercentOfPlayer(String pseudo, float percentage) {
		this.pseudo = pseudo;
		this.percentage = percentage;
	}
}
