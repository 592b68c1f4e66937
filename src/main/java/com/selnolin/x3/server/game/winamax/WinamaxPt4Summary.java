/*
 * Rewrites a tournament summary given as "Name: value" lines into the text layout of a Winamax
 * tournament summary. getTid reads the tournament number. toWinamaxSummary finds the hero's place
 * line and the buy-in, fee, bounty, players, prize pool, table type and start fields, then writes
 * the summary lines in a fixed order. The helpers field, after, euros and number all return null
 * when their input or match is absent, so a missing optional value just drops its line.
 */
package com.selnolin.x3.server.game.winamax;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WinamaxPt4Summary {
	/**
	 * Matches amounts such as "1,234.50" inside text like "€1,234.50".
	 */
	private static final Pattern AMOUNT = Pattern.compile("[0-9][0-9,]*(\\.[0-9]+)?");
	private static final Pattern NUMBER = Pattern.compile("[0-9]+");

	public static long getTid(List<String> lines) {
		String number = number(field(lines, "Tournament #: "));
		// Returns 0 when there is no tournament number.
		return number == null ? 0 : Long.parseLong(number);
	}

	public static String toWinamaxSummary(List<String> lines, long tid, String tidTemp, String hero, int players, float prizePool) {
		String placeLine = null;
		for (String line : lines) {
			// If several lines match, the last one is used.
			if (line.trim().startsWith("Place: ") && line.contains(", Player: " + hero + ", Won: ")) {
				placeLine = line;
			}
		}
		String buy = euros(field(lines, "Buyin: "));
		String fee = euros(field(lines, "Fee: "));
		// Returns null when the hero's place line, the buy-in or the fee is missing, or when the
		// place is not positive.
		if (placeLine == null || buy == null || fee == null) {
			return null;
		}
		String place = number(placeLine.substring(placeLine.indexOf("Place: ")));
		if (place == null || Integer.parseInt(place) <= 0) {
			return null;
		}
		String bounty = euros(field(lines, "Bounty: "));
		// A positive bounty is added to the buy-in line and makes the type "knockout".
		boolean genericAmount = bounty != null && Float.parseFloat(bounty) > 0;
		String summaryPlayers = number(field(lines, "Players: "));
		// Players and prize pool fall back to the passed values when they are absent or not
		// positive.
		summaryPlayers = summaryPlayers == null || Integer.parseInt(summaryPlayers) <= 0 ? "" + players : summaryPlayers;
		String summaryPrizePool = euros(field(lines, "Prize Pool: "));
		summaryPrizePool = summaryPrizePool == null || Float.parseFloat(summaryPrizePool) <= 0 ? "" + prizePool : summaryPrizePool;
		String won = euros(after(placeLine, ", Won: "));
		String rebuys = number(after(placeLine, ", Rebuys: "));
		String addons = number(after(placeLine, ", Addons: "));
		String speed = field(lines, "Table Type: ");
		String finished = field(lines, "Started: ");

		StringBuilder text = new StringBuilder();
		// Parentheses in tidTemp become spaces, so only the appended "(tid)" stays in parentheses.
		text.append("Winamax Poker - Tournament summary : ").append(tidTemp.replace("(", " ").replace(")", " ").trim()).append("(").append(tid).append(")\n");
		text.append("Player : ").append(hero).append("\n");
		text.append("Buy-In : ").append(buy).append("€ + ");
		if (genericAmount) {
			text.append(bounty).append("€ + ");
		}
		text.append(fee).append("€\n");
		if (rebuys != null) {
			text.append("Your rebuys : ").append(rebuys).append("\n");
		}
		if (addons != null) {
			text.append("Your addons : ").append(addons).append("\n");
		}
		text.append("Registered players : ").append(summaryPlayers).append("\n");
		if (genericAmount) {
			text.append("Type : knockout\n");
		}
		// "semi-turbo" is checked first because it also contains "turbo".
		if (speed != null && speed.toLowerCase().contains("semi-turbo")) {
			text.append("Speed : semiturbo\n");
		} else if (speed != null && speed.toLowerCase().contains("turbo")) {
			text.append("Speed : turbo\n");
		}
		text.append("Prizepool : ").append(summaryPrizePool).append("€\n");
		if (finished != null && !finished.trim().isEmpty()) {
			text.append("Tournament started ").append(finished.trim()).append(" UTC\n");
		}
		text.append("You finished in ").append(place).append("th place\n");
		if (won != null && Float.parseFloat(won) > 0) {
			text.append("You won ").append(won).append("€\n");
		}
		return text.toString();
	}

	private static String field(List<String> lines, String name) {
		for (String line : lines) {
			if (line.trim().startsWith(name)) {
				// The first line whose trimmed text starts with the name wins.
				return line.trim().substring(name.length());
			}
		}
		return null;
	}

	private static String after(String line, String marker) {
		int start = line.indexOf(marker);
		// The value ends at the first comma not followed by a digit, so ", Won: 1,234.5, Rebuys:
		// 2" yields "1,234.5".
		return start == -1 ? null : line.substring(start + marker.length()).split(",(?![0-9])", 2)[0];
	}

	private static String euros(String value) {
		if (value == null) {
			return null;
		}
		Matcher matcher = AMOUNT.matcher(value);
		if (!matcher.find()) {
			return null;
		}
		String number = matcher.group();
		// AMOUNT can end on a comma, as in "12," taken from "12, Rebuys", so that comma is
		// dropped.
		if (number.endsWith(",")) {
			number = number.substring(0, number.length() - 1);
		}
		// A single comma followed by two digits and no dot is a decimal comma, so "12,50" becomes
		// "12.50"; otherwise commas are removed, so "1,250" becomes "1250".
		if (!number.contains(".") && number.matches("[0-9]+,[0-9]{2}")) {
			return number.replace(",", ".");
		}
		return number.replace(",", "");
	}

	private static String number(String value) {
		if (value == null) {
			return null;
		}
		Matcher matcher = NUMBER.matcher(value);
		return matcher.find() ? matcher.group() : null;
	}
}
