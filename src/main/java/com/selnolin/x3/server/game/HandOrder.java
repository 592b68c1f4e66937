package com.selnolin.x3.server.game;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Hand order by date. During the backward DST transition the hour repeats and the date alone does not order the
 * hands, so the dates inside a repeated hour are collapsed to its start and the hand id breaks the tie.
 */
public final class HandOrder {

	private HandOrder() {
	}

	/** ORDER BY clause by start date, then hand id. p is the column prefix. */
	public static String orderBy(String p, boolean desc) {
		String dir = desc ? " DESC" : " ASC";
		// The direction applies to both keys, so tied date keys follow hand id order both ways.
		return " ORDER BY " + getDateKey().replace("{t}", p) + dir + ", " + p + "HAND_ID" + dir;
	}

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	/** First year searched for repeated hours */
	private static final int FIRST_YEAR = 2000;

	/** Cached result of {@link #getDateKey()} */
	private static String dateKey = null;

	/**
	 * SQL key for the start date in the default timezone, computed once for the years up to next year.
	 */
	private synchronized static String getDateKey() {
		// This is computed once, with the default zone and year at the first call. Later changes
		// to either are not picked up.
		if (dateKey == null) {
			dateKey = dateKey(repeatedHours(TimeZone.getDefault(), FIRST_YEAR, Calendar.getInstance().get(Calendar.YEAR) + 1));
		}
		return dateKey;
	}

	/**
	 * SQL CASE key: outside of the repeated hours it is the date itself, inside one it is the start of that hour.
	 * {t} stands for the column prefix.
	 */
	static String dateKey(List<String[]> repeatedHours) {
		if (repeatedHours.isEmpty()) {
			return "{t}START_DATE";
		}
		// Hours of day touched by any repeated interval, for a quick first test
		Set<Integer> hours = new TreeSet<Integer>();
		for (String[] hour : repeatedHours) {
			int from = Integer.parseInt(hour[0].substring(11, 13));
			int to = Integer.parseInt(hour[1].substring(11, 13));
			// The end is exclusive, so an end exactly on the hour does not touch that hour and the
			// last hour is one earlier, wrapping 0 to 23. For example, 02:00:00 to 03:00:00 gives
			// {2}.
			if (hour[1].endsWith(":00:00")) {
				to = (to + 23) % 24;
			}
			for (int h = from; h != to; h = (h + 1) % 24) {
				hours.add(h);
			}
			hours.add(to);
		}
		StringBuilder list = new StringBuilder();
		for (Integer h : hours) {
			list.append(list.length() == 0 ? "" : ",").append(h);
		}
		// The hour test lets rows outside every repeated hour skip the per-interval WHENs.
		StringBuilder key = new StringBuilder("CASE WHEN HOUR({t}START_DATE) NOT IN (" + list + ") THEN {t}START_DATE");
		for (String[] hour : repeatedHours) {
			// Every date inside a half-open interval maps to its start, so both passes through the
			// hour tie and HAND_ID orders them.
			key.append(" WHEN {t}START_DATE >= '").append(hour[0]).append("' AND {t}START_DATE < '").append(hour[1]).append("' THEN CAST('").append(hour[0]).append("' AS DATETIME)");
		}
		return key.append(" ELSE {t}START_DATE END").toString();
	}

	/** Start and end, as wall-clock text in the zone, of each repeated interval from firstYear to lastYear */
	static List<String[]> repeatedHours(TimeZone zone, int firstYear, int lastYear) {
		List<String[]> hours = new ArrayList<String[]>();
		SimpleDateFormat wall = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		wall.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(firstYear, 0, 1);
		long t = cal.getTimeInMillis();
		cal.set(lastYear + 1, 0, 1);
		long end = cal.getTimeInMillis();
		// The range is stepped an hour at a time in UTC, and only a drop in offset is recorded.
		// This assumes at most one change per step.
		int offset = zone.getOffset(t);
		t += HOUR;
		for (; t <= end; t += HOUR) {
			int next = zone.getOffset(t);
			if (next < offset) {
				// Binary search for the transition instant, to the minute
				long before = t - HOUR;
				long after = t;
				while (after - before > MINUTE) {
					// middle stays on whole minutes from the hour-aligned start, so after ends as
					// the first minute that carries the new offset.
					long middle = before + ((after - before) / MINUTE / 2) * MINUTE;
					if (zone.getOffset(middle) == offset) {
						before = middle;
					} else {
						after = middle;
					}
				}
				// The repeated interval runs from the wall time just after the transition to the wall time just
				// before it
				hours.add(new String[]{wall.format(new Date(after + next)), wall.format(new Date(after + offset))});
			}
			offset = next;
		}
		return hours;
	}

}
