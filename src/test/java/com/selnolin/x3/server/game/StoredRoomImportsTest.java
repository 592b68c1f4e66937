package com.selnolin.x3.server.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;

/**
 * Play-money cash sessions of the rooms without tests of their own, imported as the program imports
 * them (room found from the content, parsed, stored) and read back from the base. Each file holds the
 * same two hands: the hero wins a 125 pot at showdown (+65), then folds her big blind (-10).
 */
class StoredRoomImportsTest {

	@Test
	void peoplesNetworkTextHistory() throws Exception {
		checkSession(imported("peoplesnetwork.txt", RoomType.PEOPLES_NETWORK, 4455));
	}

	@Test
	void peoplesNetworkHandWithoutButtonFailsTheLoad() throws Exception {
		String text = resource("peoplesnetwork.txt").replace("Seat #1 is the button", "Seat #1");
		PokerGame game = ImportRun.load(ImportRun.write(TestInstall.prepare(), "peoplesnetwork-nobutton.txt", text), RoomType.PEOPLES_NETWORK);
		// the button of the first hand cannot be read: the load fails with error 50
		assertTrue(game.isError());
		assertEquals(50, game.getErrorType());
	}

	@Test
	void ongameTextHistory() throws Exception {
		PokerGame game = imported("ongame.txt", RoomType.ONGAME, 44551001);
		checkSession(game);
		// "Sun Mar 5": the day name must not be read as a month
		assertEquals(Timestamp.valueOf("2023-03-05 20:15:32"), game.getStartDate());
	}

	@Test
	void partoucheTextHistory() throws Exception {
		// the table's name comes from the file name
		checkSession(imported("hh_1001_Roma_4.txt", RoomType.PARTOUCHE, 1001));
	}

	@Test
	void partoucheV1CashSplitKeepsTheNextHandHeader() throws Exception {
		// the split saves the first session to the base
		TestInstall.updateData();
		String name = "partouche_v1_Roma.txt";
		PokerGame game = ImportRun.load(ImportRun.write(TestInstall.prepare(), name, resource(name)), RoomType.PARTOUCHE);
		// 25 minutes between the hands start a new session, whose hand keeps its own header
		assertEquals(1, game.getHands().size());
		PokerHand hand = game.getHands().get(0);
		assertEquals(2002L, hand.getHandNum());
		assertEquals(Instant.parse("2013-03-05T20:40:00Z").toEpochMilli(), hand.getStartDate().getTime());
	}

	@Test
	void barriereTextHistory() throws Exception {
		// the cash session id is the first game number followed by the session counter
		checkSession(imported("barriere.txt", RoomType.BARRIERE, 10011));
	}

	@Test
	void barriereHalfUnitBlind() throws Exception {
		// "2,5": one digit after the decimal comma
		String text = new String(StoredRoomImportsTest.class.getResourceAsStream("/hands/rooms/barriere.txt").readAllBytes(), StandardCharsets.UTF_8);
		File file = ImportRun.write(TestInstall.prepare(), "barriere-half.txt", text.replace("5/10", "2,5/10"));
		PokerGame game = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> ImportRun.load(file, RoomType.BARRIERE));
		assertEquals(2.5f, game.getSbCashGame(), 0.001f);
	}

	@Test
	void everestXmlHistory() throws Exception {
		// the cash session id is the table id, the file name's number and the session counter
		checkSession(imported("77_Roma.xml", RoomType.EVEREST_BETCLIC_FR, 4455770));
	}

	@Test
	void iGamingXmlHistory() throws Exception {
		checkSession(imported("igaming.xml", RoomType.IGAMING, 44550));
	}

	@Test
	void gamesPlayedBeforeTheImportMinimumDateAreLeftOut() throws Exception {
		TestInstall.updateData();
		ParameterService prefs = SelnolinApplication.getParametersService();
		prefs.updateProperty("import_min_date", true);
		try {
			// the date as ImportOptionsDialog writes it, its month from 0: the session of 5 March 2013
			// is left out from 6 March on, kept from 5 March on
			for (String min : new String[] { "2013-2-6", "2013-2-5" }) {
				prefs.updateProperty("import_min_date_value", min);
				ImportRun.importResource("/hands/rooms/888.txt", "hands/rooms/888.txt");
				assertEquals(min.endsWith("5"), SelnolinApplication.getGameService().getGameId(RoomType.NETWORK_888, 100000001, 2) != 0, min);
			}
		} finally {
			prefs.updateProperty("import_min_date", false);
		}
	}

	private static String resource(String name) throws Exception {
		return new String(StoredRoomImportsTest.class.getResourceAsStream("/hands/rooms/" + name).readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void checkSession(PokerGame game) {
		assertEquals(2, game.getNbHands());
		assertEquals(Currency.PLAYMONEY, game.getCurrency());
		assertEquals(55f, game.getHero().getNetChipsSession(), 0.01f);
	}

	private static PokerGame imported(String name, RoomType roomType, long tid) throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		ImportRun.importResource("/hands/rooms/" + name, "hands/rooms/" + name);
		PokerGame game = games.getGame(games.getGameId(roomType, tid, 2), 0, 2);
		assertNotNull(game, roomType + " session " + tid + " is not stored");
		assertEquals("Alice", game.getHero().getPseudo());
		return game;
	}
}
