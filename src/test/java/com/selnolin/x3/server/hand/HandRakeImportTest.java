/*
 * Imports one PokerStars cash hand with a rake of 50 after TestInstall.updateData, looks up the id
 * of its game with getGameId, and reads the Hands tab results through a filter on that session id.
 * It then reads every player's SESSION_RAKE row, saves the session again through
 * updateCashgameProblems, and compares the rows before and after.
 */
package com.selnolin.x3.server.hand;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables.Money;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The total rake of an imported cash hand reaches the Hands tab's summary band, and an edit of its
 * session keeps each player's own session rake.
 */
class HandRakeImportTest {

	@Test
	void importedCashHandGivesTheBandItsTotalRake() throws Exception {
		TestInstall.updateData();
		// The 650 pot is Cleo's 50 small blind plus 300 each from Hero and Dino; Dino collects
		// 600, which is 650 less the 50 rake, and his 400 flop bet comes back uncalled.
		ImportRun.importText("hands/HH20240301 Vega II.txt", String.join("\n",
				"PokerStars Hand #500000000001:  Hold'em No Limit (50/100) - 2024/03/01 10:01:00 ET",
				"Table 'Vega II' 6-max Seat #3 is the button",
				"Seat 1: Hero (10000 in chips)", "Seat 2: Cleo (10000 in chips)", "Seat 3: Dino (10000 in chips)",
				"Cleo: posts small blind 50", "Hero: posts big blind 100", "*** HOLE CARDS ***", "Dealt to Hero [7c 6c]",
				"Dino: raises 200 to 300", "Cleo: folds", "Hero: calls 200", "*** FLOP *** [8c 5d 2c]", "Hero: checks",
				"Dino: bets 400", "Hero: folds", "Uncalled bet (400) returned to Dino", "Dino collected 600 from pot",
				"*** SUMMARY ***", "Total pot 650 | Rake 50", "Board [8c 5d 2c]", "Seat 1: Hero (big blind) folded on the Flop",
				"Seat 2: Cleo (small blind) folded before Flop", "Seat 3: Dino (button) collected (600)", "", ""));

		int gameId = SelnolinApplication.getGameService().getGameId(RoomType.POKERSTARS, 5000000000010L, 2);
		SelnolinApplication.getParametersService().setGlobalMoney(Money.PLAYMONEY);
		// The filter text selects the session by its game id; the global money is set to play
		// money before the results are read.
		FilterNode hands = new FilterNode(0, 3, 2, "", "session_name=ID:" + gameId + "\n");
		// the hand's whole rake, 50 at 50/100: 0.5 big blinds
		assertEquals(0.5f, SelnolinApplication.getHandService().getResults(hands, 20, 0, false, false).get(0).getNbBBTotalRake(), 0.001f);

		// the session edited as GameCashEditionDialog saves it: no player's rake becomes the hero's
		List<Float> rakes = rakes(gameId);
		// The game is read back and saved without change, so any change in the rake rows could
		// only come from the save.
		SelnolinApplication.getGameService().updateCashgameProblems(SelnolinApplication.getGameService().getGame(gameId, 0, 2), false);
		assertEquals(rakes, rakes(gameId));
	}

	/**
	 * Reads SESSION_RAKE for every player row of the session in PLAYER_ID_T order, so that two
	 * reads line up row by row when the lists are compared; the statement and the connection named
	 * "test" are closed when the method returns.
	 */
	private static List<Float> rakes(int gameId) throws Exception {
		List<Float> rakes = new ArrayList<Float>();
		try (Connection conn = SelnolinApplication.getDataRepository().getConnection("test");
				PreparedStatement pstmt = conn.prepareStatement("SELECT SESSION_RAKE FROM tournaments_v2_o2 WHERE ID_T=? ORDER BY PLAYER_ID_T")) {
			pstmt.setInt(1, gameId);
			try (ResultSet res = pstmt.executeQuery()) {
				while (res.next()) rakes.add(res.getFloat(1));
			}
		}
		return rakes;
	}
}
