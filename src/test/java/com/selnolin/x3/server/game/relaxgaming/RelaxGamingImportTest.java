/*
 * Writes Unibet hand-history text to temporary files, then either loads it as a RELAXGAMING game
 * through ImportRun.load or passes it to the cutting methods of RelaxGamingImport. The tournament
 * and cash texts are shared: the first two tests check what each one yields as a PokerGame, and
 * the last joins both into one hands export and checks that it is cut into one file per game.
 * TestInstall.prepare runs once before all of the tests.
 */
package com.selnolin.x3.server.game.relaxgaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Unibet hand histories parsed as GameService.loadGame runs the import, and the cutting of the
 * room's exports.
 */
class RelaxGamingImportTest {

	/**
	 * Antes have lines of their own, a bounty follows the stack on the seat line, the button is
	 * named by player instead of by seat, and each hand ends with a summary of total pot and rake.
	 */
	private static final String TOURNAMENT = """
			Unibet Hand #5001, Tournament #4455, 10+1 No Limit Hold'Em - Level 2 (25/50 ante 5) - 2023/03/05 20:15:32 CET
			Table 'Sunday Special 1' 6-max
			*** Seated players ***
			Seat 1: Alice (1500)
			Seat 2: Bob (1500 - 5 bounty)
			Seat 3: Carol (1500)
			*** Blinds and button ***
			Alice has the button
			Alice: posts ante 5
			Bob: posts ante 5
			Carol: posts ante 5
			Bob: posts small blind 25
			Carol: posts big blind 50
			*** Hole cards ***
			Dealt to Alice [Ah Ad]
			*** Preflop ***
			Alice: raises 100 to 150
			Bob: folds
			Carol: raises 1345 to 1495, and is all-in
			Alice: calls 1345
			*** Flop *** [2c 7d 9s]
			*** Turn *** [Jh]
			*** River *** [3s]
			*** Showdown ***
			Carol: shows [Qc Qd]
			Alice: shows [Ah Ad]
			Alice collected 3030 from main pot
			Carol finished the tournament in 3rd place
			*** Summary ***
			Total pot 3030 | Rake 0

			Unibet Hand #5002, Tournament #4455, 10+1 No Limit Hold'Em - Level 2 (25/50 ante 5) - 2023/03/05 20:17:02 CET
			Table 'Sunday Special 1' 6-max
			*** Seated players ***
			Seat 1: Alice (3030)
			Seat 2: Bob (1470 - 5 bounty)
			*** Blinds and button ***
			Bob has the button
			Alice: posts ante 5
			Bob: posts ante 5
			Bob: posts small blind 25
			Alice: posts big blind 50
			*** Hole cards ***
			Dealt to Alice [7c 2d]
			*** Preflop ***
			Bob: raises 100 to 150
			Alice: folds
			Uncalled bet returned to Bob: 100
			Bob collected 110 from main pot
			*** Summary ***
			Total pot 110 | Rake 0
			""";

	/**
	 * A single cash hand with no tournament number, in which nobody calls a raise.
	 */
	private static final String CASH = """
			Unibet Hand #2001 - No Limit Hold'Em (5/10) - 2023/03/05 21:00:00 CET
			Table 'Vegas' 6-max
			*** Seated players ***
			Seat 1: Alice (1000)
			Seat 2: Bob (1200)
			*** Blinds and button ***
			Alice has the button
			Alice: posts small blind 5
			Bob: posts big blind 10
			*** Hole cards ***
			Dealt to Alice [Kc Kd]
			*** Preflop ***
			Alice: raises 20 to 30
			Bob: folds
			Uncalled bet returned to Alice: 20
			Alice collected 20 from main pot
			*** Summary ***
			Total pot 20 | Rake 0
			""";

	@BeforeAll
	static void install() throws Exception {
		// the parts are written in the processed folder of the install
		TestInstall.prepare();
	}

	@Test
	void tournamentHandsWithAnAllInAndAShowdown(@TempDir File folder) throws Exception {
		PokerGame game = ImportRun.load(ImportRun.write(folder, "unibet.txt", TOURNAMENT), RoomType.RELAXGAMING);

		// Session type 1 and play money for a tournament whose buy-in has no currency sign; "10+1"
		// is read as 11 including rake.
		assertEquals(1, game.getSessionType());
		assertEquals(4455, game.getTid());
		assertEquals(Currency.PLAYMONEY, game.getCurrency());
		assertEquals(11f, game.getBuyInWithRake(), 0.001);
		assertEquals(6, game.getNbSeats());
		assertEquals("Alice", game.getPseudoHero());
		List<PokerHand> hands = game.getHands();
		assertEquals(2, hands.size());

		PokerHand allIn = hands.get(0);
		assertEquals(5001, allIn.getHandNum());
		// The button is found from "Alice has the button" together with her seat line, which gives
		// seat 1.
		assertEquals(1, allIn.getButtonSeat());
		assertEquals(5f, allIn.getAnte(), 0.001);
		assertEquals(5, allIn.getCards().size());
		assertEquals(2, allIn.getPlayer("Carol").getCards().size());
		assertEquals(5f, allIn.getPlayer("Bob").getBounty(), 0.001);
		// Carol's 1445 is the 1495 she raised to less the 50 big blind she had posted, not the
		// 1345 raise size written on the line; her 5 ante plus 1495 make up her whole 1500 stack.
		PokerAction push = action(allIn, "Carol");
		assertEquals(HandEventType.RAISE, push.getEventType());
		assertEquals(1445f, push.getAmount(), 0.001);
		// Collected and pot are both 3030: 15 in antes, Bob's 25 small blind and 1495 from each of
		// Carol and Alice.
		assertEquals(3030f, allIn.getHandSeat(1).getCollected(), 0.001);
		assertEquals(3030f, allIn.getPotSize(), 0.001);

		PokerHand uncalled = hands.get(1);
		// Bob collects 110: 10 in antes, Alice's 50 big blind and the 50 of his raise left after
		// the uncalled 100 comes back.
		assertEquals(110f, uncalled.getHandSeat(2).getCollected(), 0.001);
		assertTrue(uncalled.getSteps().get(0).getActions().stream().anyMatch(a -> a.getEventType() == HandEventType.UNCALLED_BET && a.getAmount() == 100f));
	}

	@Test
	void cashGameSessionFromItsBlinds(@TempDir File folder) throws Exception {
		PokerGame game = ImportRun.load(ImportRun.write(folder, "cash.txt", CASH), RoomType.RELAXGAMING);

		// The cash hand gets session type 2, its hand number 2001 becomes the tid, and 10, the
		// second blind of 5/10, becomes the big blind.
		assertEquals(2, game.getSessionType());
		assertEquals(2001, game.getTid());
		assertEquals(10f, game.getBbCashGame(), 0.001);
		assertEquals(1, game.getHands().size());
		// Alice's 20 is the 10 she still has in after 20 comes back, plus Bob's 10 big blind.
		assertEquals(20f, game.getHands().get(0).getHandSeat(1).getCollected(), 0.001);
	}

	@Test
	void exportsAreCutIntoOneFilePerGame(@TempDir File folder) throws Exception {
		// The file name ends with -hands.txt like an export, and the two games are joined with a
		// blank line.
		File hands = ImportRun.write(folder, "Unibet-2023-03-05-export-of-the-day-hands.txt", TOURNAMENT + "\n" + CASH);
		String summary = "Unibet Tournament #4455, Sunday Special\nBuy-In: 10+1\n12 players\n";
		// Two summaries, for tournaments 4455 and 4456, joined with a blank line; cutting them
		// gives one file each.
		File summaries = ImportRun.write(folder, "Unibet-2023-03-05-export-of-the-day-summaries.txt", summary + "\n" + summary.replace("4455", "4456"));

		// Here the parts follow the order of the games in the export: the tournament's two hands
		// go into the first part and the cash hand into the second.
		List<File> parts = RelaxGamingImport.getTranscriptFilesHands(hands);
		assertEquals(2, parts.size());
		String tournament = Files.readString(parts.get(0).toPath(), StandardCharsets.UTF_8);
		assertTrue(tournament.contains("Hand #5001") && tournament.contains("Hand #5002") && !tournament.contains("Hand #2001"));
		assertTrue(Files.readString(parts.get(1).toPath(), StandardCharsets.UTF_8).contains("Hand #2001"));
		// a part is never taken for an export again
		assertTrue(!parts.get(0).getName().endsWith("-hands.txt"));

		assertEquals(2, RelaxGamingImport.getTranscriptFilesSummaries(summaries).size());
	}

	/**
	 * Picks the player's last action in the hand's first step that is not a fold, so for Carol her
	 * all-in raise; Optional.get throws NoSuchElementException when the player has no such action.
	 */
	private static PokerAction action(PokerHand hand, String pseudo) {
		return hand.getSteps().get(0).getActions().stream()
				.filter(a -> a.getPlayer().getPseudo().equals(pseudo) && a.getEventType() != HandEventType.FOLD)
				.reduce((first, second) -> second).get();
	}
}
