/*
 * Orders SimplePokerPlayer rows by one column chosen at construction, ascending only when the
 * direction is exactly "ASC" and descending for any other value. The recognized order names pick
 * the pseudo, site id, notes, bookmark flag or category; any other name falls back to each
 * player's float sort value.
 */
package com.selnolin.x3.server.player.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.server.data.common.MysqlVariables;

import java.util.Comparator;

public class OpponentsComparator implements Comparator<SimplePokerPlayer>, MysqlVariables, GlobalVariables {
	String order = "";
	String direction = "";
	public static final String titleColumn = "hands.results.column.name";

	public OpponentsComparator(String order, String direction) {
		this.order = order;
		this.direction = direction;
	}

	@Override
	public int compare(SimplePokerPlayer result1, SimplePokerPlayer result2) {
		// Pseudos are lowercased first, so "Bob" and "bob" compare as equal.
		if (order.equals("PSEUDO")) {
			String value1 = result1.getPseudo().toLowerCase();
			String value2 = result2.getPseudo().toLowerCase();
			if (direction.equals("ASC")) {
				return value1.compareTo(value2);
			} else {
				return value2.compareTo(value1);
			}
		} else if (order.equals("SITE_ID")) {
			int result;
			int value1 = result1.getSid();
			int value2 = result2.getSid();
			if (value1 > value2) {
				result = 1;
			} else if (value1 < value2) {
				result = -1;
			} else {
				result = 0;
			}
			if (direction.equals("ASC")) {
				return result;
			} else {
				return -result;
			}
		} else if (order.equals("NOTES")) {
			String value1 = result1.getNotes();
			String value2 = result2.getNotes();
			if (direction.equals("ASC")) {
				return value1.compareTo(value2);
			} else {
				return value2.compareTo(value1);
			}
		} else if (order.equals("BOOKMARK_P")) {
			// Boxed Booleans sort false before true, so ascending order puts unbookmarked players
			// first.
			Boolean value1 = result1.isBookmark();
			Boolean value2 = result2.isBookmark();
			if (direction.equals("ASC")) {
				return value1.compareTo(value2);
			} else {
				return value2.compareTo(value1);
			}
		} else if (order.equals("CATEGORY_MANUAL")) {
			// This branch compares the getCategory value as a three-way integer result.
			int result;
			int value1 = result1.getCategory();
			int value2 = result2.getCategory();
			if (value1 > value2) {
				result = 1;
			} else if (value1 < value2) {
				result = -1;
			} else {
				result = 0;
			}
			if (direction.equals("ASC")) {
				return result;
			} else {
				return -result;
			}
		}
		
		else {
			// Three-way comparison of float sort values: 2.5 against 1.0 gives 1 ascending and -1
			// descending, and a NaN on either side makes both tests false, which yields 0.
			int result;
			float value1 = result1.getSortValue();
			float value2 = result2.getSortValue();
			if (value1 > value2) {
				result = 1;
			} else if (value1 < value2) {
				result = -1;
			} else {
				result = 0;
			}
			if (direction.equals("ASC")) {
				return result;
			} else {
				return -result;
			}
		}

	}
}
