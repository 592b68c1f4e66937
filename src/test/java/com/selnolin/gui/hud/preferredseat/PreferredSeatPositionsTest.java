/*
 * Gathers room 0 and every room whose type has a HUD, then asks PreferredSeatsConfig for each
 * seat's rectangle at every table size. Each rectangle must fit the zone, and the seats' top-left
 * corners are gathered to prove they differ.
 */
package com.selnolin.gui.hud.preferredseat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.gui.parameter.PreferredSeatsConfig;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.room.common.Room;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * HUD ▸ preferred seats on a new install: for the replayer (room 0) and every room the dialog lists,
 * each seat of each table size from 2 to 10 has a spot of its own on the table zone (404x220) of
 * PreferredSeatChoosingPanel.
 */
class PreferredSeatPositionsTest {

	@Test
	void everySeatHasItsOwnSpotAroundTheTable() throws Exception {
		TestInstall.updateData();
		List<Integer> rooms = new ArrayList<Integer>(List.of(0));
		for (Room site : SelnolinApplication.getRoomService().getSitesInOrder()) {
			if (site.getRoomType().hasHud()) rooms.add(site.getId());
		}
		for (int sid : rooms) {
			for (int seats = 2; seats <= 10; seats++) {
				Set<Point> spots = new HashSet<Point>();
				for (int seat = 1; seat <= seats; seat++) {
					// Seats run from 1 to the table size, so a 6-seat table asks for seats 1 to 6.
					Rectangle position = new PreferredSeatsConfig(sid).getPosition(seat, seats);
					assertTrue(new Rectangle(404, 220).contains(position), sid + "_" + seats + "_" + seat + ": " + position);
					spots.add(position.getLocation());
				}
				// A HashSet of Points drops equal locations, so two seats on one spot give a size
				// below the seat count, such as 5 for 6 seats.
				assertEquals(seats, spots.size(), "room " + sid + ", " + seats + " seats");
			}
		}
	}
}
