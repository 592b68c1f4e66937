/*
 * Holds one seat's occupant as the client reports it, for the table state kept on our side.
 * Identity is the seat number alone, both in equals and in hashCode. Because of this, a set or
 * list lookup finds the old occupant of a seat, and updatePlayer overwrites its name and stack in
 * place.
 */
package com.selnolin.x3.gui.monitoring.winamax;

/**
 * A player of a WinamaxTable, as the Winamax client sends it. Two players are the same when they
 * sit at the same seat, so an update of a seat replaces the player that was there.
 */
public class WinamaxPlayer {

	/** Empty for an empty seat. */
	private String name = "";
	private int seat;
	private float starting_stack;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSeat() {
		return seat;
	}

	public void setSeat(int seat) {
		this.seat = seat;
	}

	public float getStarting_stack() {
		return starting_stack;
	}

	public void setStarting_stack(float starting_stack) {
		this.starting_stack = starting_stack;
	}

	/**
	 * Takes the name and stack of the same seat's newer state.
	 */
	public void updatePlayer(WinamaxPlayer player) {
		// The seat is not copied because it is what made the two objects equal in the first place;
		// only the changing values move over.
		setName(player.getName());
		setStarting_stack(player.getStarting_stack());
	}

	@Override
	public boolean equals(Object obj) {
		// Name and stack play no part, so a new player sitting down at seat 3 equals whoever sat
		// at seat 3 before.
		return obj instanceof WinamaxPlayer && ((WinamaxPlayer) obj).seat == seat;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals, so hashed collections file players under their seat alone.
		return seat;
	}
}
