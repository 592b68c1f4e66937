/*
 * Mutable holder of a player count and a prize pool, both zero until set, with no checks on the
 * values stored.
 */
package com.selnolin.x3.server.game.everestfr;

public class EverestFrConfig {

	private int nbPlayers = 0;
	private float prizePool = 0f;
	
	public int getNbPlayers() {
		return nbPlayers;
	}
	public void setNbPlayers(int nbPlayers) {
		this.nbPlayers = nbPlayers;
	}
	public float getPrizePool() {
		return prizePool;
	}
	public void setPrizePool(float pricePool) {
		this.prizePool = pricePool;
	}
}
