/*
 * Holds one tournament summary: network and site names, tournament number, start and end times
 * kept as UTC strings, currency, prize pool, player count and one WinningNetworkSummaryPlayer per
 * finishing entry. Fields are plain get/set pairs with no checks, and getTid is the only derived
 * value.
 */
package com.selnolin.x3.server.game.winningnetwork.common;

import java.util.ArrayList;
import java.util.List;

public class WinningNetworkSummary {

	private String spec_version;
	private String network_name;
	private String tournament_number;
	private String start_date_utc;
	private String end_date_utc;
	private String currency;
	private float prize_pool;
	private int player_count;
	/**
	 * Starts as an empty list, so the getter returns a usable list unless the setter was given
	 * null; the getter hands out this same list, so adding to it changes the summary.
	 */
	private List<WinningNetworkSummaryPlayer> tournament_finishes_and_winnings = new ArrayList<WinningNetworkSummaryPlayer>();
    private String internal_version;
    private String site_name;
	
    public String getSpec_version() {
		return spec_version;
	}
	public void setSpec_version(String spec_version) {
		this.spec_version = spec_version;
	}
	public String getNetwork_name() {
		return network_name;
	}
	public void setNetwork_name(String network_name) {
		this.network_name = network_name;
	}
	public String getTournament_number() {
		return tournament_number;
	}
	public void setTournament_number(String tournament_number) {
		this.tournament_number = tournament_number;
	}
	/**
	 * Drops the first two characters of the tournament number and parses the rest, e.g. 'XX1234'
	 * gives 1234. It throws NumberFormatException if the rest is not a whole number,
	 * StringIndexOutOfBoundsException if the number has fewer than two characters, and
	 * NullPointerException if it was never set.
	 */
	public long getTid() {
		return Long.parseLong(getTournament_number().substring(2));
	}
	public String getStart_date_utc() {
		return start_date_utc;
	}
	public void setStart_date_utc(String start_date_utc) {
		this.start_date_utc = start_date_utc;
	}
	public String getEnd_date_utc() {
		return end_date_utc;
	}
	public void setEnd_date_utc(String end_date_utc) {
		this.end_date_utc = end_date_utc;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public float getPrize_pool() {
		return prize_pool;
	}
	public void setPrize_pool(float prize_pool) {
		this.prize_pool = prize_pool;
	}
	public int getPlayer_count() {
		return player_count;
	}
	public void setPlayer_count(int player_count) {
		this.player_count = player_count;
	}
	public List<WinningNetworkSummaryPlayer> getTournament_finishes_and_winnings() {
		return tournament_finishes_and_winnings;
	}
	public void setTournament_finishes_and_winnings(
			List<WinningNetworkSummaryPlayer> tournament_finishes_and_winnings) {
		this.tournament_finishes_and_winnings = tournament_finishes_and_winnings;
	}
	public String getSite_name() {
		return site_name;
	}
	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}
	public String getInternal_version() {
		return internal_version;
	}
	public void setInternal_version(String internal_version) {
		this.internal_version = internal_version;
	}
	
}
