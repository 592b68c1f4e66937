/*
 * One entry in a tournament summary's finish list: player name, finishing position, cash prize and
 * ticket value; unset numbers read as 0 and the name as null.
 */
package com.selnolin.x3.server.game.winningnetwork.common;

public class WinningNetworkSummaryPlayer {
    
	private String player_name;
    private int finish_position;
    private float prize;
    private float ticket_value;

	
	public String getPlayer_name() {
		return player_name;
	}
	public void setPlayer_name(String player_name) {
		this.player_name = player_name;
	}
	public int getFinish_position() {
		return finish_position;
	}
	public void setFinish_position(int finish_position) {
		this.finish_position = finish_position;
	}
	public float getPrize() {
		return prize;
	}
	public void setPrize(float prize) {
		this.prize = prize;
	}
	public float getTicket_value() {
		return ticket_value;
	}
	public void setTicket_value(float ticket_value) {
		this.ticket_value = ticket_value;
	}
    
}
