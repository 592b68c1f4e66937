/*
 * Imports one three-player PokerStars hand from text and checks, on a single connection, that its
 * all-in and could-raise rows exist straight after the import and that the import cover's session
 * value spans the new hand. In the hand Cleo goes all in for 1000, Dino folds and Hero calls 980,
 * so exactly one all-in is expected. The helper binds one long parameter and returns the first
 * column of the first row.
 */
package com.selnolin.x3.server.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * A hand imported as the program imports it has at once the rows the hand replay gives at the next
 * start, and the import cover records it so that start does not replay it.
 */
class ImportCoverTest {

	@Test
	void importedHandHasItsAllInAndCouldRaiseRowsAtOnce() throws Exception {
		TestInstall.updateData();
		// The two trailing empty strings make String.join end the text with two line breaks after
		// the last summary seat.
		ImportRun.importText("hands/HH20240306 Lyra V.txt", String.join("\n",
				"PokerStars Hand #710000000001:  Hold'em No Limit (10/20) - 2024/03/06 20:00:00 ET",
				"Table 'Lyra V' 6-max Seat #1 is the button",
				"Seat 1: Cleo (1000 in chips)", "Seat 2: Dino (2000 in chips)", "Seat 3: Hero (2000 in chips)",
				"Dino: posts small blind 10", "Hero: posts big blind 20", "*** HOLE CARDS ***", "Dealt to Hero [Kh Kd]",
				"Cleo: raises 980 to 1000 and is all-in", "Dino: folds", "Hero: calls 980", "*** FLOP *** [2c 7d 9s]",
				"*** TURN *** [2c 7d 9s] [Jh]", "*** RIVER *** [2c 7d 9s Jh] [3c]", "*** SHOW DOWN ***",
				"Hero: shows [Kh Kd] (a pair of Kings)", "Cleo: shows [Qs Qh] (a pair of Queens)", "Hero collected 2010 from pot",
				"*** SUMMARY ***", "Total pot 2010 | Rake 0", "Board [2c 7d 9s Jh 3c]",
				"Seat 1: Cleo (button) showed [Qs Qh] and lost with a pair of Queens", "Seat 2: Dino (small blind) folded before Flop",
				"Seat 3: Hero (big blind) showed [Kh Kd] and won (2010) with a pair of Kings", "", ""));

		try (Connection conn = SelnolinApplication.getDataRepository().getConnection("test")) {
			// The header's hand number is used only to find the stored HAND_ID, and that id keys
			// the rows of the other tables.
			long handId = first(conn, "SELECT HAND_ID FROM hands_summaries_v2_h2 WHERE HAND_NUM=?", 710000000001L);
			// Cleo all in; the hero's call, with nobody left to raise against, is not a chance to raise
			assertEquals(1, first(conn, "SELECT NB_ALLIN FROM hand_allins WHERE HAND_ID_A=?", handId));
			assertEquals(1, first(conn, "SELECT COUNT(*) FROM hand_could_raise WHERE HAND_ID_CR=?", handId));
			// version:from:until:hand number, the hand in the session the next start folds into the cover
			String[] session = DataUpdater.readUpdateValue(conn, ImportCover.KEY_SESSION).split(":");
			// The first field must equal the cover's current VERSION, so a session value written
			// under another version fails here.
			assertEquals(String.valueOf(ImportCover.VERSION), session[0]);
			// The range is open at its start and closed at its end (from < handId <= until), so
			// with from 10 and until 12 the hand ids 11 and 12 pass and 10 fails; the joined value
			// is the failure message.
			assertTrue(Long.parseLong(session[1]) < handId && handId <= Long.parseLong(session[2]), String.join(":", session));
		}
	}

	private static long first(Connection conn, String sql, long value) throws Exception {
		try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
			pstmt.setLong(1, value);
			try (ResultSet res = pstmt.executeQuery()) {
				// The result of next is not checked, so a query that finds no row makes getLong
				// fail instead of yielding a value.
				res.next();
				return res.getLong(1);
			}
		}
	}
}
