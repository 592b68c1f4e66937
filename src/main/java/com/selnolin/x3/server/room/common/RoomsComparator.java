/*
 * Orders Room rows for a table whose columns are identified by message keys. It compares, per
 * column, the list index, the session count, the hand count, the folder count or a GUI state
 * value. The direction "ASC" sorts ascending, and any other direction sorts descending.
 */
package com.selnolin.x3.server.room.common;

import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.common.GlobalVariables;

import java.util.Comparator;

public class RoomsComparator implements Comparator<Room>, GlobalVariables {

	String order = "";
	String direction = "";

	public RoomsComparator(String order, String direction) {
		super();
		this.order = order;
		this.direction = direction;
	}

	@Override
	public int compare(Room result1, Room result2) {

		int result;

		// The site column returns early with its own direction handling, so it skips the shared
		// negation at the end.
		if (order.equals("imports.columns.site")) {

			Integer value1 = result1.getRoomType().getListIndex();
			Integer value2 = result2.getRoomType().getListIndex();
			if (direction.equals("ASC")) {
				return value1.compareTo(value2);
			} else {
				return value2.compareTo(value1);
			}

		} else if (order.equals("imports.columns.sessions")) {

			// Counts are widened to float and compared by sign, giving -1, 0 or 1.
			float value1 = result1.getNbSessions();
			float value2 = result2.getNbSessions();
			if (value1 > value2)
				result = 1;
			else if (value1 < value2)
				result = -1;
			else
				result = 0;

		} else if (order.equals("imports.columns.hands")) {

			float value1 = result1.getNbHands();
			float value2 = result2.getNbHands();
			if (value1 > value2)
				result = 1;
			else if (value1 < value2)
				result = -1;
			else
				result = 0;
		} else if (order.equals("imports.columns.folders")) {

			float value1 = result1.getHandHistoryFolders().size();
			float value2 = result2.getHandHistoryFolders().size();
			if (value1 > value2)
				result = 1;
			else if (value1 < value2)
				result = -1;
			else
				result = 0;
		} else if (order.equals("imports.columns.state")) {

			// The numbers from GuiUtils.getState are compared the same way as the counts.
			float value1 = GuiUtils.getState(result1);
			float value2 = GuiUtils.getState(result2);
			if (value1 > value2)
				result = 1;
			else if (value1 < value2)
				result = -1;
			else
				result = 0;
		} else {
			// An unknown column makes every pair equal; with a stable sort such as
			// Collections.sort, the input order is kept.
			result = 0;
		}

		if (direction.equals("ASC")) {
			return result;
		} else {
			// Any direction other than "ASC" reverses the result: 3 hands against 5 gives -1,
			// which is returned as 1 when descending.
			return -result;
		}
	}

}
