/*
 * Copies hand history resources into a temporary folder and checks that GameService.findFileRoom
 * picks the expected room. Each file is loaded through ImportRun, and room-specific details are
 * asserted. The imported helper holds the checks shared by the unchanged resources. The variant
 * tests edit a resource's text in memory, write it under a new name or folder, and load it with
 * the room given directly, which skips detection.
 */
package com.selnolin.x3.server.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.server.game.common.ImportFile;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Play-money cash hand histories of several rooms, each told apart by GameService.findFileRoom and
 * parsed by its room's import as GameService.loadGame runs it: two hands, the first won at the
 * showdown by the hero Alice (330 from seat 1 against Carol's shown queens).
 */
class RoomImportsTest {

	/**
	 * Being static, the folder is shared by every test in the class, so two tests writing the same
	 * file name would overwrite each other.
	 */
	@TempDir
	static File folder;

	@BeforeAll
	static void start() throws Exception {
		// the room service that findFileRoom asks is set up by the program's start
		TestInstall.startProgram();
	}

	@Test
	void network888() throws Exception {
		PokerGame game = imported("888.txt", RoomType.NETWORK_888);
		assertEquals(100000001, game.getTid());
		assertEquals(20f, game.getBbCashGame(), 0.001);
	}

	@Test
	void network888SummaryRakeOfThreePartBuyIn() throws Exception {
		File file = ImportRun.write(folder, "888-summary.txt", "***** 888poker Tournament Summary *****\n"
				+ "Tournament ID: 195095267\nBuy-In: $2.60 + $0.22 + $0.18\nAlice finished 1/6 and won $15.00\n");
		// the buy-in with everything after the first plus
		assertEquals(3f, ImportRun.load(file, RoomType.NETWORK_888).getBuyInWithRake(), 0.001);
	}

	@Test
	void winamax() throws Exception {
		PokerGame game = imported("winamax.txt", RoomType.WINAMAX);
		assertEquals(1362513332L, game.getHands().get(0).getHandNum());
	}

	@Test
	void partyGaming() throws Exception {
		PokerGame game = imported("party.txt", RoomType.PARTYGAMING);
		assertEquals(6, game.getNbSeats());
		// a Sunday: the day name must not be read as a month
		assertEquals(Timestamp.valueOf("2013-03-03 20:15:32"), game.getHands().get(0).getStartDate());
	}

	@Test
	void fullTiltInUtf16() throws Exception {
		// The second hand's number, 20000000002, is larger than the int range, so it has to be
		// read as a long.
		PokerGame game = imported("FT20130305 Athens - 10-20 - No Limit Holdem.txt", RoomType.FULLTILT);
		assertEquals(20000000002L, game.getHands().get(1).getHandNum());
	}

	@Test
	void fullTiltCappedRaiseAndCall() throws Exception {
		String name = "FT20130305 Athens - 10-20 - No Limit Holdem.txt";
		// The text is decoded and re-encoded as UTF-16, matching the resource's encoding. The
		// edits append ", and is capped" to one raise and one call.
		String text = new String(RoomImportsTest.class.getResourceAsStream("/hands/rooms/" + name).readAllBytes(), StandardCharsets.UTF_16)
				.replace("Alice raises to 60", "Alice raises to 60, and is capped").replace("Carol calls 100", "Carol calls 100, and is capped");
		// A subfolder keeps the original file name without overwriting the copy that
		// fullTiltInUtf16 makes in the shared folder.
		File file = new File(new File(folder, "capped"), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_16));
		PokerGame game = ImportRun.load(file, RoomType.FULLTILT);
		// the English capped-pot marker is not part of the amount
		PokerAction raise = game.getHands().get(0).getSteps().get(0).getActions().stream()
				.filter(a -> a.getEventType() == HandEventType.RAISE).findFirst().orElseThrow();
		PokerAction call = game.getHands().get(0).getSteps().get(1).getActions().stream()
				.filter(a -> a.getEventType() == HandEventType.CALL).findFirst().orElseThrow();
		// 60 and 100 are the amounts as they were before the marker was appended.
		assertEquals(60f, raise.getAmount(), 0.001);
		assertEquals(100f, call.getAmount(), 0.001);
	}

	@Test
	void winningNetworkSessionIdFromTheFileName() throws Exception {
		// Worked value: the digits 4000 of "ID-4000T1" followed by session counter 0 give 40000.
		PokerGame game = imported("HH20130305 ID-4000T1 TN-Athens GAMETYPE-Holdem.txt", RoomType.WINNING_NETWORK);
		// the id digits of the name followed by the session counter
		assertEquals(40000, game.getTid());
	}

	@Test
	void winningNetworkGroupedBetAndCall() throws Exception {
		// Stacks are raised tenfold so that a bet and a call of 1,500 fit. The amounts are written
		// with a thousands comma that the import must drop.
		String text = new String(RoomImportsTest.class.getResourceAsStream("/hands/rooms/HH20130305 ID-4000T1 TN-Athens GAMETYPE-Holdem.txt")
				.readAllBytes(), StandardCharsets.UTF_8).replace("Alice (1000)", "Alice (10000)").replace("Carol (800)", "Carol (8000)")
				.replace("Alice: bets 100", "Alice: bets 1,500").replace("Carol: calls 100", "Carol: calls 1,500");
		// ID-4001 keeps this file apart from the unchanged resource's file in the shared folder.
		PokerGame game = ImportRun.load(ImportRun.write(folder, "HH20130305 ID-4001T1 TN-Athens GAMETYPE-Holdem.txt", text), RoomType.WINNING_NETWORK);
		List<PokerAction> flop = game.getHands().get(0).getSteps().get(1).getActions();
		// Exact float comparison holds here because 1500 is exactly representable.
		assertTrue(flop.stream().anyMatch(a -> a.getEventType() == HandEventType.BET && a.getAmount() == 1500f));
		assertTrue(flop.stream().anyMatch(a -> a.getEventType() == HandEventType.CALL && a.getAmount() == 1500f));
	}

	private static PokerGame imported(String name, RoomType roomType) throws Exception {
		File file = new File(folder, name);
		// REPLACE_EXISTING lets a resource be copied again over a file already in the shared
		// folder.
		Files.copy(RoomImportsTest.class.getResourceAsStream("/hands/rooms/" + name), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Detection is checked on the file first. Loading then uses the expected room, not the
		// detected one.
		assertEquals(roomType, GameService.findFileRoom(new ImportFile(file)).getRoomType());

		PokerGame game = ImportRun.load(file, roomType);
		assertEquals(Currency.PLAYMONEY, game.getCurrency());
		assertEquals("Alice", game.getPseudoHero());
		List<PokerHand> hands = game.getHands();
		assertEquals(2, hands.size());
		PokerHand showdown = hands.get(0);
		// Seat 1 is the hero Alice, and 330 is what she collects at the showdown.
		assertEquals(330f, showdown.getHandSeat(1).getCollected(), 0.001);
		// Carol's two shown cards must be attached to her in the first hand.
		assertEquals(2, showdown.getPlayer("Carol").getCards().size());
		return game;
	}
}
