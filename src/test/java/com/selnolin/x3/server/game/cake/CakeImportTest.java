/*
 * Writes Cake hand-history text into a temporary folder with ImportRun.write, loads it as a
 * CAKE_POKER game with ImportRun.load, and checks the PokerGame read from it: first the session
 * fields taken from the header lines, then for each hand its blinds, cards, actions and the
 * amounts collected. Two tests share the tournament text, and the third turns that text's buy-in
 * into euros and expects no hand to be read. Actions are looked up through the action helper,
 * which reads only the first step of a hand.
 */
package com.selnolin.x3.server.game.cake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.ImportRun;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Cake hand histories parsed as GameService.loadGame runs the import.
 */
class CakeImportTest {

	/**
	 * Two hands of one tournament: the first has a raise, an all-in, a call and a showdown, and in
	 * the second nobody calls a raise. The "10+1" buy-in is read as 11 with a rake of 1, "6-max"
	 * as 6 seats, and the closing 3 of the table name as the table number.
	 */
	private static final String TOURNAMENT = """
			Hand#5001 - Sunday Special Tournament #77001 -- 10+1 -- NL Hold'em - Level II (25/50) -- 2013/03/05 20:15:32 [ET]
			Table 'Sunday Special 3' 6-max Seat #1 is the button
			Seat 1: Alice (1500 in chips)
			Seat 2: Bob (1500 in chips)
			Seat 3: Carol (1500 in chips)
			Bob: posts small blind 25
			Carol: posts big blind 50
			*** HOLE CARDS ***
			Dealt to Alice [Ah Ad]
			Alice: raises to 150
			Bob: folds
			Carol: is all in 1450
			Alice: calls 1350
			*** FLOP *** [2c 7d 9s]
			*** TURN *** [2c 7d 9s] [Jh]
			*** RIVER *** [2c 7d 9s Jh] [3s]
			***SHOW DOWN***
			Carol: shows [Qc Qd]
			Alice: shows [Ah Ad]
			Alice: wins 3025 with a pair of aces

			Hand#5002 - Sunday Special Tournament #77001 -- 10+1 -- NL Hold'em - Level II (25/50) -- 2013/03/05 20:16:40 [ET]
			Table 'Sunday Special 3' 6-max Seat #2 is the button
			Seat 1: Alice (3025 in chips)
			Seat 2: Bob (1475 in chips)
			Bob: posts small blind 25
			Alice: posts big blind 50
			*** HOLE CARDS ***
			Dealt to Alice [7c 2d]
			Bob: raises to 150
			Alice: folds
			Bob: returns uncalled bet 100
			Bob: wins 100
			""";

	@Test
	void tournamentHandsWithAnAllInAndAShowdown(@TempDir File folder) throws Exception {
		PokerGame game = ImportRun.load(ImportRun.write(folder, "cake.txt", TOURNAMENT), RoomType.CAKE_POKER);

		// With no currency sign in the buy-in the game is play money, while the € variant below
		// gives EURO; a tournament gets session type 1 and a cash game 2, and the tournament
		// number 77001 becomes the tid.
		assertEquals(1, game.getSessionType());
		assertEquals(77001, game.getTid());
		assertEquals(Currency.PLAYMONEY, game.getCurrency());
		assertEquals(11f, game.getBuyInWithRake(), 0.001);
		assertEquals(1f, game.getRake(), 0.001);
		assertEquals(6, game.getNbSeats());
		assertEquals("Alice", game.getPseudoHero());
		List<PokerHand> hands = game.getHands();
		assertEquals(2, hands.size());

		PokerHand allIn = hands.get(0);
		assertEquals(5001, allIn.getHandNum());
		assertEquals(3, allIn.getTable());
		assertEquals(50f, allIn.getBigBlindOfHand(), 0.001);
		assertEquals(5, allIn.getCards().size());
		assertEquals("Alice", allIn.getHero().getPseudo());
		assertEquals(2, allIn.getPlayer("Carol").getCards().size());
		// Carol's 1450 raises to 1500; the hero calls the 1350 left
		PokerAction push = action(allIn, "Carol");
		// The action keeps the 1450 written on the line rather than the 1500 total, and it is a
		// raise because it goes past Alice's 150.
		assertEquals(HandEventType.RAISE, push.getEventType());
		assertEquals(1450f, push.getAmount(), 0.001);
		PokerAction call = action(allIn, "Alice");
		assertEquals(HandEventType.CALL, call.getEventType());
		assertEquals(1350f, call.getAmount(), 0.001);
		// Seat 1 collects the whole pot: Bob's 25 small blind plus 1500 from each of Carol and
		// Alice gives 3025.
		assertEquals(3025f, allIn.getHandSeat(1).getCollected(), 0.001);

		// Nobody calls Bob's raise to 150, so 100 goes back to him as an UNCALLED_BET action in
		// the first step, and he collects the 100 left: his own 50 and Alice's 50 big blind.
		PokerHand uncalled = hands.get(1);
		assertEquals(2, uncalled.getButtonSeat());
		assertEquals(100f, uncalled.getHandSeat(2).getCollected(), 0.001);
		assertTrue(uncalled.getSteps().get(0).getActions().stream().anyMatch(a -> a.getEventType() == HandEventType.UNCALLED_BET && a.getAmount() == 100f));
	}

	@Test
	void cashGameSessionFromItsTableAndBlinds(@TempDir File folder) throws Exception {
		// A cash hand has no tournament number, so the hand number 2001 becomes the tid, and the
		// 5/10 in the header gives the small and the big blind.
		String hand = """
				Hand#2001 - Vegas Nights: NL Hold'em 5/10 -- 2013/03/05 21:00:00 [ET]
				Table 'Vegas Nights' 6-max Seat #1 is the button
				Seat 1: Alice (1000 in chips)
				Seat 2: Bob (1200 in chips)
				Alice: posts small blind 5
				Bob: posts big blind 10
				*** HOLE CARDS ***
				Dealt to Alice [Kc Kd]
				Alice: raises to 30
				Bob: calls 20
				*** FLOP *** [2c 7d 9s]
				Bob: checks
				Alice: bets 40
				Bob: folds
				Alice: returns uncalled bet 40
				Alice: wins 60
				""";
		PokerGame game = ImportRun.load(ImportRun.write(folder, "cash.txt", hand), RoomType.CAKE_POKER);

		assertEquals(2, game.getSessionType());
		assertEquals(2001, game.getTid());
		assertEquals(5f, game.getSbCashGame(), 0.001);
		assertEquals(10f, game.getBbCashGame(), 0.001);
		assertEquals(1, game.getHands().size());
		// Alice's 60 is the pot once her uncalled 40 comes back: 30 from each player before the
		// flop.
		assertEquals(60f, game.getHands().get(0).getHandSeat(1).getCollected(), 0.001);
	}

	@Test
	void realMoneyTournamentOutsideTheLicenceIsNotRead(@TempDir File folder) throws Exception {
		// String.replace changes the buy-in in both hand headers, so the whole file is in euros.
		PokerGame game = ImportRun.load(ImportRun.write(folder, "euro.txt", TOURNAMENT.replace("10+1", "€10+€1")), RoomType.CAKE_POKER);

		assertEquals(Currency.EURO, game.getCurrency());
		// No hand is kept from the euro file, and the game carries error type 2.
		assertEquals(0, game.getHands().size());
		assertEquals(2, game.getErrorType());
	}

	/**
	 * Picks the player's last action in the hand's first step that is not a fold, so for Alice the
	 * call that follows her raise; Optional.get throws NoSuchElementException when the player has
	 * no such action.
	 */
	private static PokerAction action(PokerHand hand, String pseudo) {
		return hand.getSteps().get(0).getActions().stream()
				.filter(a -> a.getPlayer().getPseudo().equals(pseudo) && a.getEventType() != HandEventType.FOLD)
				.reduce((first, second) -> second).get();
	}
}
