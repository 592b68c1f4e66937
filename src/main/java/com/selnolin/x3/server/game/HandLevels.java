package com.selnolin.x3.server.game;

import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps the level field as each site writes it in the hand history onto the level of the tournament.
 * <ul>
 * <li>PokerStars writes the level as a roman numeral and it is used as is.</li>
 * <li>Winamax writes a number that is shifted by one when the tournament has a level 0, or for hands that are neither
 * support exports nor dated after {@link #WINAMAX_FROM_ONE}. Hands still unresolved take the level that other hands
 * with the same blinds got.</li>
 * </ul>
 * 
 * Unresolvable levels are stored as UNKNOWN.
 */
public final class HandLevels {

	private HandLevels() {
	}

	/** Value for a raw level that could not be resolved */
	public static final int UNKNOWN = 0;

	/**
	 * Parameters in order: hand id, hand number, level. REPLACE overwrites a row that clashes on a
	 * unique key rather than failing.
	 */
	public static final String SQL_REPLACE = "REPLACE INTO hand_levels (HAND_ID_L, HAND_NUM_L, LEVEL_L) VALUES (?,?,?)";

	/** Highest accepted level */
	private static final int MAX_LEVEL = 200;

	/** Date from which Winamax hands carry their level unshifted */
	private static final long WINAMAX_FROM_ONE = 1465689600000L;

	/**
	 * Latin-1 maps every byte to one char, so decoding a hand history never fails on unexpected
	 * bytes.
	 */
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/** "buyIn: &lt;buy-in&gt; level: &lt;level&gt; - HandId: #&lt;n&gt;-&lt;n&gt;-&lt;n&gt;" */
	private static final Pattern WINAMAX_HEADER = Pattern.compile("buyIn: (.*) level: (\\S*) - HandId: #\\d+-(\\d+)-(\\d+)");
	/** Winamax support export buy-in, with no currency signs: "buyIn: 1.5-0.15 level: 0 ..." */
	private static final Pattern WINAMAX_SUPPORT = Pattern.compile("\\d+(\\.\\d+)?-\\d+(\\.\\d+)?");
	/** "Table: '&lt;name&gt;(&lt;tid&gt;)#..." */
	private static final Pattern WINAMAX_TABLE_TID = Pattern.compile("^Table: '.*\\((\\d+)\\)#");
	/** "... - Level III (25/50) - ..." */
	private static final Pattern POKERSTARS_LEVEL = Pattern.compile("Level ([IVXLCDM]+) \\(");
	/** "PokerStars Hand #XXXX: Tournament #XXXX ..." or "PokerStars Game #XXXX: Tournament #XXXX ..." */
	private static final Pattern POKERSTARS_HEADER = Pattern.compile("(?:Hand|Game) #(\\d+): Tournament #(\\d+),");
	/** "... (25/50/7) - yyyy/MM/dd HH:mm:ss ..." */
	private static final Pattern HEADER_BLINDS = Pattern.compile("\\(([^()]*)\\) - (\\d{4})/(\\d{2})/(\\d{2}) (\\d{2}):(\\d{2}):(\\d{2})");
	/** Tournament id in parentheses followed by an underscore in the file name */
	private static final Pattern WINAMAX_FILE_TID = Pattern.compile("\\((\\d+)\\)_");
	/** Tournament id written as " T&lt;id&gt; " in the file name */
	private static final Pattern POKERSTARS_FILE_TID = Pattern.compile(" T(\\d+) ");

	/**
	 * Level input for one hand. raw is -1 when the header had no readable level. A null blinds
	 * keeps the hand out of the blinds fallback in resolve.
	 */
	public static class Entry {
		final long date;
		final int raw;
		final boolean support;
		final String blinds;
		/** The resolved level, 1..200 or {@link #UNKNOWN} */
		int level = UNKNOWN;

		public Entry(long date, int raw, boolean support, String blinds) {
			this.date = date;
			this.raw = raw;
			this.support = support;
			this.blinds = blinds;
		}

		public int getLevel() {
			return level;
		}
	}

	/** A hand read from a hand history file */
	public static class FileHand extends Entry {
		final RoomVariables.RoomType room;
		final long tid;
		/** Hand numbers under which the hand may be stored */
		final long[] handNums;

		FileHand(RoomVariables.RoomType room, long tid, long[] handNums, long date, int raw, boolean support, String blinds) {
			super(date, raw, support, blinds);
			this.room = room;
			this.tid = tid;
			this.handNums = handNums;
		}

		public RoomVariables.RoomType getRoom() {
			return room;
		}

		public long getTid() {
			return tid;
		}

		public long[] getHandNums() {
			return handNums;
		}
	}

	/** Raw level as written in the hand history; -1 if the header has none */
	public static int readRaw(RoomVariables.RoomType room, String header) {
		if (room == RoomVariables.RoomType.WINAMAX) {
			Matcher m = WINAMAX_HEADER.matcher(header);
			if (m.find()) {
				try {
					// A non-numeric level falls through to -1 instead of throwing.
					return Integer.parseInt(m.group(2));
				} catch (NumberFormatException ignored) {
				}
			}
		} else if (room == RoomVariables.RoomType.POKERSTARS) {
			Matcher m = POKERSTARS_LEVEL.matcher(header);
			if (m.find()) {
				return romanToInt(m.group(1));
			}
		}
		return -1;
	}

	/** True if the Winamax hand was exported with the support format */
	public static boolean isSupportExport(String header) {
		Matcher m = WINAMAX_HEADER.matcher(header);
		// The trimmed buy-in must match as a whole, so "1.5-0.15" counts as support but a buy-in
		// with other characters does not.
		return m.find() && WINAMAX_SUPPORT.matcher(m.group(1).trim()).matches();
	}

	/** Roman numeral to int */
	static int romanToInt(String roman) {
		int total = 0;
		int prev = 0;
		// Reads right to left and subtracts a numeral smaller than the largest one seen to its
		// right: "XIV" gives 5, then -1, then +10 = 14. An empty string gives 0.
		for (int i = roman.length() - 1; i >= 0; i--) {
			int val;
			switch (roman.charAt(i)) {
				case 'I':
					val = 1;
					break;
				case 'V':
					val = 5;
					break;
				case 'X':
					val = 10;
					break;
				case 'L':
					val = 50;
					break;
				case 'C':
					val = 100;
					break;
				case 'D':
					val = 500;
					break;
				default:
					// Only M reaches here through POKERSTARS_LEVEL, but any other character would
					// also count as 1000.
					val = 1000;
			}
			total += val < prev ? -val : val;
			prev = Math.max(prev, val);
		}
		return total;
	}

	/**
	 * Fills in {@link Entry#level} for a tournament, in place.
	 */
	public static void resolve(RoomVariables.RoomType room, List<? extends Entry> entries) {
		if (room == RoomVariables.RoomType.POKERSTARS) {
			for (Entry e : entries) {
				// PokerStars numbers are used as written; 0, negatives and anything above
				// MAX_LEVEL become UNKNOWN.
				e.level = (e.raw < 1 || e.raw > MAX_LEVEL) ? UNKNOWN : e.raw;
			}
			return;
		}
		// Winamax: a level 0 anywhere in the tournament means the numbering starts at 0
		boolean fromZero = false;
		for (Entry e : entries) {
			// Every hand is checked before any is resolved, because one level 0 anywhere also
			// shifts the hands listed before it.
			fromZero |= (e.raw == 0);
		}

		Map<String, Integer> byBlinds = new HashMap<String, Integer>();
		for (Entry e : entries) {
			// Out-of-range raw values, including -1 for a missing level, stay UNKNOWN here and are
			// left to the blinds fallback.
			if (e.raw < 0 || e.raw > MAX_LEVEL) {
				continue;
			}
			// With no level 0 in the tournament, raw 3 gives 4 for an old non-support hand and 3
			// for a newer one. With a level 0, raw 0 gives 1 and raw 3 gives 4. A hand with date 0
			// counts as old.
			e.level = (!fromZero && (e.support || e.date >= WINAMAX_FROM_ONE)) ? e.raw : e.raw + 1;
			if (e.level != UNKNOWN && e.blinds != null) {
				// When several hands share blinds, the last one in list order sets the fallback.
				byBlinds.put(e.blinds, e.level);
			}
		}
		// Still-unresolved hands take the level the same blinds have got from the others
		for (Entry e : entries) {
			// Only hands left UNKNOWN above are filled. Blinds that no resolved hand had leave
			// them UNKNOWN.
			if (e.level == UNKNOWN && e.blinds != null) {
				Integer level = byBlinds.get(e.blinds);
				if (level != null) {
					e.level = level;
				}
			}
		}
	}

	/** Resolves one tournament's hands and returns <handNum, level> for the resolved ones. */
	public static Map<Long, Integer> levelsByHandNum(RoomVariables.RoomType room, List<PokerHand> hands) {
		// Levels already stored on the hands are ignored. UNKNOWN hands are
		// left out, and for a repeated hand number the later hand's level wins.
		Map<Long, Integer> levels = new HashMap<Long, Integer>();
		if (room != RoomVariables.RoomType.WINAMAX && room != RoomVariables.RoomType.POKERSTARS) {
			return levels;
		}
		List<Entry> entries = new ArrayList<Entry>();
		for (PokerHand hand : hands) {
			long date = hand.getStartDate() == null ? 0 : hand.getStartDate().getTime();
			// The blinds key is "small/big/ante", e.g. "25/50/5". Only hands with all three equal
			// share a fallback level.
			entries.add(new Entry(date, hand.getLevelRaw(), hand.isLevelSupport(), hand.getSmallBlind() + "/" + hand.getBigBlindOfHand() + "/" + hand.getAnte()));
		}
		resolve(room, entries);
		for (int i = 0; i < hands.size(); i++) {
			if (entries.get(i).level != UNKNOWN) {
				levels.put(hands.get(i).getHandNum(), entries.get(i).level);
			}
		}
		return levels;
	}

	/**
	 * The tournament id embedded in the file name of a hand history file, or -1 if the name does not carry it.
	 */
	public static long getFileTid(RoomVariables.RoomType room, String fileName) {
		// Any room other than WINAMAX is read with the PokerStars pattern. A digit run too long
		// for a long throws NumberFormatException.
		Matcher m = (room == RoomVariables.RoomType.WINAMAX ? WINAMAX_FILE_TID : POKERSTARS_FILE_TID).matcher(fileName);
		return m.find() ? Long.parseLong(m.group(1)) : -1;
	}

	/** Reads the tournaments in the file and resolves each one. Returns one entry per hand. */
	public static List<FileHand> readFile(File file) throws IOException {
		// Tournaments keep their order of first appearance. The result is grouped by tournament,
		// not in file line order.
		Map<Long, List<FileHand>> byTournament = new LinkedHashMap<Long, List<FileHand>>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), LATIN1));
		try {
			FileHand pending = null;
			String line;
			while ((line = reader.readLine()) != null) {
				// A Winamax tournament id appears only on the line after the header, so the hand
				// is held until then. If that line is not the table line, the hand is dropped.
				// pending is cleared either way.
				if (pending != null) {
					Matcher t = WINAMAX_TABLE_TID.matcher(line);
					if (t.find()) {
						add(byTournament, new FileHand(RoomVariables.RoomType.WINAMAX, Long.parseLong(t.group(1)), pending.handNums, pending.date, pending.raw, pending.support, pending.blinds));
					}
					pending = null;
				}
				// This runs after the pending check, so a header right after another header first
				// drops the held hand and then holds its own.
				if (line.indexOf("HandId: #") >= 0 && line.indexOf("Winamax Poker - Tournament") >= 0) {
					Matcher m = WINAMAX_HEADER.matcher(line);
					Matcher b = HEADER_BLINDS.matcher(line);
					if (m.find() && b.find()) {
						int raw;
						try {
							raw = Integer.parseInt(m.group(2));
						} catch (NumberFormatException ignored) {
							raw = -1;
						}
						boolean support = WINAMAX_SUPPORT.matcher(m.group(1).trim()).matches();
						long last = Long.parseLong(m.group(4));
						// The two id parts are joined as text: "#1-45-678" gives handNums {678,
						// 45678}.
						long both = Long.parseLong(m.group(3) + m.group(4));
						pending = new FileHand(RoomVariables.RoomType.WINAMAX, 0, new long[]{last, both}, utc(b), raw, support, b.group(1));
					}
				} else if (line.indexOf("Tournament #") >= 0 && line.indexOf("PokerStars") >= 0) {
					Matcher m = POKERSTARS_HEADER.matcher(line);
					Matcher b = HEADER_BLINDS.matcher(line);
					if (m.find()) {
						Matcher l = POKERSTARS_LEVEL.matcher(line);
						int raw = l.find() ? romanToInt(l.group(1)) : -1;
						// PokerStars hands get null blinds, so they take no part in the blinds
						// fallback. They get date 0 when the header has no blinds and date.
						add(byTournament, new FileHand(RoomVariables.RoomType.POKERSTARS, Long.parseLong(m.group(2)), new long[]{Long.parseLong(m.group(1))}, b.find() ? utc(b) : 0, raw, false, null));
					}
				}
			}
		} finally {
			reader.close();
		}
		List<FileHand> hands = new ArrayList<FileHand>();
		for (List<FileHand> tournament : byTournament.values()) {
			// Each tournament is resolved on its own, so a level 0 in one does not shift another.
			// Lists are never empty because one is created only when a hand is added.
			resolve(tournament.get(0).room, tournament);
			hands.addAll(tournament);
		}
		return hands;
	}

	private static void add(Map<Long, List<FileHand>> byTournament, FileHand hand) {
		List<FileHand> tournament = byTournament.get(hand.tid);
		if (tournament == null) {
			tournament = new ArrayList<FileHand>();
			byTournament.put(hand.tid, tournament);
		}
		tournament.add(hand);
	}

	private static long utc(Matcher date) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the milliseconds and every field set() leaves out, so equal header times
		// give equal values.
		c.clear();
		// Calendar months are 0-based, hence the -1. Groups 2 to 7 are year to second in
		// HEADER_BLINDS.
		c.set(Integer.parseInt(date.group(2)), Integer.parseInt(date.group(3)) - 1, Integer.parseInt(date.group(4)), Integer.parseInt(date.group(5)), Integer.parseInt(date.group(6)), Integer.parseInt(date.group(7)));
		return c.getTimeInMillis();
	}
}
