/*
 * Checks that getTournamentName drops both a leading time-left part with hours and minutes and the
 * trailing blinds part, and prefixes the result with HUD:. The window is a dynamic proxy that
 * returns the title for getWindowText and the room type for any other call.
 */
package com.selnolin.x3.gui.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The tournament name read from a PokerStars table title.
 */
class IHUDStoreServiceTest {

	@Test
	void timeLeftWithHoursAndMinutesStaysOutOfTheName() {
		String title = "Poker Time Left: 00H 09M / Example Cup - Tournament #1234567 - Blinds 30/60";
		INativeWindow window = (INativeWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { INativeWindow.class },
				(proxy, method, args) -> method.getName().equals("getWindowText") ? title : RoomType.POKERSTARS);
		assertEquals("HUD:Example Cup - Tournament #1234567", new IHUDStoreService().getTournamentName(window));
	}
}
