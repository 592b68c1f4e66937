/*
 * Exercises game storage end to end: PokerStars cash and tournament files are imported through the
 * test import helpers, then read back through GameService, the hand service, the sessions list,
 * the summary band and Swing panels built on the event thread. Several tests follow the watcher
 * path instead: they load a file, save the game, rewrite the file with more hands, load those into
 * the same game and save it again. Private panel members are reached by reflection to get the
 * exports and dialog state a user would see. Every test starts from TestInstall.updateData, and
 * single values are read through count, which opens its own connection.
 */
package com.selnolin.x3.server.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.gui.game.edition.GameCreationDialog;
import com.selnolin.gui.hand.HandModule;
import com.selnolin.gui.hand.edition.HandLogsDialog;
import com.selnolin.gui.hand.list.HandListPanel;
import com.selnolin.gui.log.HandLogsPanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.service.ApplicationService;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.PokerVariables.Money;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.game.common.GameResult;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandFinalResult;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A PokerStars cash game file imported as the program imports it lands in the session, hand and log
 * tables, reads back through the game and hand services, the sessions list and the Hands tab's
 * exports, is not stored twice, and its deletion removes its rows. Two tournaments give the sessions
 * summary band their nets, and the views of one of them keep to it.
 */
class GameRepositoryTest {

	@Test
	void importedCashGameIsStoredReadBackAndDeleted() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();

		// The returned file is kept so that the same file can be imported a second time below.
		File file = ImportRun.importResource("/hands/pokerstars-cash.txt", "hands/HH20240115 Andromeda IV.txt");

		// the cash game id is the first hand number followed by the session counter
		int gameId = games.getGameId(RoomType.POKERSTARS, 2000000000010L, 2);
		// The trailing 2 goes with every cash game call in this class and 1 with the tournaments.
		PokerGame game = games.getGame(gameId, 0, 2);
		assertNotNull(game);
		assertEquals("Hero", game.getHero().getPseudo());
		assertEquals(2, game.getNbHands());
		assertEquals(PokerVariables.Currency.PLAYMONEY, game.getCurrency());
		assertEquals(20f, game.getBbCashGame());
		assertEquals(440f, game.getHero().getNetChipsSession(), 0.01f);

		// an edit saved as GameCashEditionDialog saves it (the total buy-in it keeps is checked below)
		games.updateCashgameProblems(game, false);

		List<PokerHand> hands = games.getGameHands(game);
		assertEquals(2, hands.size());
		// Asserting the number of the second hand also checks that getGameHands returns the hands
		// in file order.
		PokerHand showdown = hands.get(1);
		assertEquals(200000000002L, showdown.getHandNum());
		List<String> pseudos = new ArrayList<String>();
		for (PokerPlayer player : showdown.getPlayers()) {
			pseudos.add(player.getPseudo());
		}
		// The names are sorted so that the check does not rely on the order getPlayers returns.
		Collections.sort(pseudos);
		assertEquals(List.of("Hero", "Villain1", "Villain2"), pseudos);
		assertEquals(1990f, showdown.getPlayer("Villain1").getStartingChips());
		assertEquals(730f, showdown.getPotSize(), 0.01f);

		SimplePokerHand summary = SelnolinApplication.getHandService().getSimpleHandSummary(showdown.getId(), game.getHero().getId(), 2, true);
		// 18.5 big blinds at a big blind of 20 is 370 chips won by the hero in this hand, and the
		// one showdown opponent's -18 is 360 chips lost.
		assertEquals(18.5f, summary.getBbWon(), 0.01f);
		assertEquals(HandFinalResult.RIVER_WIN_SHOWDOWN, summary.getResult());
		assertEquals(1, summary.getShowdownPlayers().size());
		assertEquals(-18f, summary.getShowdownPlayers().get(0).getBbWon(), 0.01f);

		// an opponent's unknown hole cards, stored as 0, are left empty in the Hands tab's export
		int folded = count("SELECT PLAYER_ID FROM hands_summaries_v2_o2 WHERE HAND_ID=? AND HOLECARD1=0", showdown.getId());
		String line = exportLine(SelnolinApplication.getHandService().getSimpleHandSummary(showdown.getId(), folded, 2, false));
		// Fields 8 and 9 of the semicolon-split line must be an empty field for the unknown cards,
		// then the text Qd 8c 3h.
		assertEquals(List.of("", "Qd 8c 3h"), List.of(line.split(";")).subList(8, 10));

		// the export in the room's own text finds the files of a game the hand gives only its id
		assertTrue(roomText(showdown.getId()).startsWith("PokerStars Hand #200000000002:"));

		// the sessions list's row comes with the small blind its name column shows
		SelnolinApplication.getParametersService().setGlobalMoney(Money.PLAYMONEY);
		// The filter text is one property line, session_name=ID: followed by the game id and a
		// newline; the tournament test passes a comma-separated list of ids in the same form.
		FilterNode session = new FilterNode(0, 2, 2, "", "session_name=ID:" + gameId + "\n");
		SimplePokerGame row = games.getGameList(session, 0, "", "").get(0);
		row.init();
		assertEquals(10f, row.getSbCashGame());
		// its total buy-in in the row and the summary band, stored by the import and kept by the edit: the hero's summed hand costs, 60 (raise to 60, bet 80 returned) + 360 (20+40+100+200)
		assertEquals(420f, row.getAmountGlobal());
		// The band, asked for with 20 and the same session node, must give the same 420 in its
		// first result.
		assertEquals(420f, games.getResultsCashgame(20, session, 0, false).get(0).getTotalBuyins(), 0.01f);

		// a second import of the same file stores no hand again
		ImportRun.importFile(file);
		// The counts stay those of the single import: two hands and four opponent rows.
		assertEquals(2, count("SELECT COUNT(*) FROM hands_summaries_v2_h2 WHERE TOURNAMENT_ID=?", gameId));
		assertEquals(4, count("SELECT COUNT(*) FROM hands_summaries_v2_o2 WHERE TOURNAMENT_ID=?", gameId));

		// A bare SimplePokerGame carrying only the id is all that deleteGames is given.
		SimplePokerGame simple = new SimplePokerGame();
		simple.setId(gameId);
		games.deleteGames(List.of(simple), 2, false);
		// The deletion must clear both tournament tables, both hand summary tables and the log
		// rows of the showdown hand, whose id is still held from the read above.
		assertEquals(0, count("SELECT COUNT(*) FROM tournaments_v2_h2 WHERE ID_T=?", gameId));
		assertEquals(0, count("SELECT COUNT(*) FROM tournaments_v2_o2 WHERE ID_T=?", gameId));
		assertEquals(0, count("SELECT COUNT(*) FROM hands_summaries_v2_h2 WHERE TOURNAMENT_ID=?", gameId));
		assertEquals(0, count("SELECT COUNT(*) FROM hands_summaries_v2_o2 WHERE TOURNAMENT_ID=?", gameId));
		assertEquals(0, count("SELECT COUNT(*) FROM tournaments_logs_v2 WHERE HAND_ID=?", showdown.getId()));
	}

	@Test
	void tournamentsGiveTheBandTheirNetsAndAViewKeepsToItsOwn() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		File first = ImportRun.importResource("/hands/pokerstars-tournament.txt", "hands/HH20240511 T3300000001 No Limit Holdem.txt");
		// The second file goes into the folder of the first, under its own name, before it is
		// imported.
		File second = new File(first.getParentFile(), "HH20240512 T3223456789 No Limit Holdem.txt");
		// REPLACE_EXISTING lets the copy overwrite a file already left in the folder under that
		// name.
		Files.copy(new File("stubs/hands", second.getName()).toPath(), second.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ImportRun.importFile(second);
		int gameId = games.getGameId(RoomType.POKERSTARS, 3300000001L, 1);
		int otherId = games.getGameId(RoomType.POKERSTARS, 3223456789L, 1);
		SelnolinApplication.getParametersService().setGlobalMoney(Money.PLAYMONEY);

		// the band counts the buy-ins of tournaments whose finish is not known (50+5 and 100+10)
		FilterNode both = new FilterNode(0, 2, 1, "", "session_name=ID:" + gameId + "," + otherId + "\n");
		GameResult band = games.getResultsTournament(20, both, 0, false).get(0);
		// With no finish known the net is minus the summed buy-ins: -(55 + 110) = -165.
		assertEquals(-165f, band.getNetGain(), 0.01f);
		// The rake rate checked next is a percentage: (5 + 10) * 100 / 165, about 9.09.
		assertEquals(165f, band.getTotalBuyins(), 0.01f);
		// their rakes, 5 and 10, on those buy-ins
		assertEquals(1500f / 165f, band.getRakeRate(), 0.01f);

		// a session's hands as SelnolinWindow.openGame opens them: the module's search node takes the
		// filter (Module.putSearchNode), and the module is given a copy of that view to show
		// (MainPanel.setCurrentGlobalNavigationNode)
		Properties filters = new Properties();
		filters.setProperty("session_name", "ID:" + gameId);
		HandModule[] module = new HandModule[1];
		// invokeAndWait builds the module on the event thread and returns only when it is done;
		// the one-element array carries the module out of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			module[0] = new HandModule(1);
			module[0].putSearchNode(1, filters, false);
			// The view is copied twice, once to take the search node as its filter and again when
			// it is handed to the module, so the module holds its own copy.
			GlobalNavigationNode view = new GlobalNavigationNode(module[0].getGlobalNavigationNode());
			view.setFilterNode(module[0].getNodeSearch());
			module[0].setGlobalNavigationNode(new GlobalNavigationNode(view), false);
		});
		ApplicationService application = SelnolinApplication.getApplicationService();
		boolean inited = application.isInited();
		// The hand list is read with the application marked as inited, and the earlier flag is
		// restored in finally whether or not the assertion passes.
		application.setInited(true);
		try {
			// 3 is the hand count of this tournament's file (the next test's NBHANDS check reads 3
			// for the full file), so none of the other tournament's hands may be listed.
			assertEquals(3, SelnolinApplication.getHandService().getHandList(module[0].getFilterNode(), null, 0, "", "").size());
		} finally {
			application.setInited(inited);
		}
	}

	@Test
	void anEditedTournamentKeepsItsRakeWhenMoreOfItsHandsAreImported() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		// The tournament number and the hand number prefix are both renumbered, so this game does
		// not share ids with other imports of the same resource.
		String text = new String(GameRepositoryTest.class.getResourceAsStream("/hands/pokerstars-tournament.txt").readAllBytes(), StandardCharsets.UTF_8)
				.replace("3300000001", "3300000002").replace("Hand #260000001", "Hand #260000002");
		String path = "hands/HH20240511 T3300000002 No Limit Holdem.txt";
		// Only the text before hand 260000002003 is imported at first.
		ImportRun.importText(path, text.substring(0, text.indexOf("PokerStars Hand #260000002003")));
		PokerGame game = games.getGame(games.getGameId(RoomType.POKERSTARS, 3300000002L, 1), 0, 1);

		// edited as GameMttEditionDialog saves it, 100+10 instead of the header's 50+5, then the file's next hand imported
		game.setBuyInWithRake(110);
		game.setRake(10);
		// The edit is saved before the rest of the file arrives.
		games.updateTournamentProblems(game, false);
		// The whole text is imported again under the same path, including the hands already
		// stored.
		ImportRun.importText(path, text);
		// An NBHANDS of 3 shows the added hand was counted, and a SESSION_RAKE of 10 shows the new
		// import kept the edited rake instead of the header's 5.
		assertEquals(3, count("SELECT NBHANDS FROM tournaments_v2_h1 WHERE ID_T=?", game.getId()));
		assertEquals(10, count("SELECT SESSION_RAKE FROM tournaments_v2_h1 WHERE ID_T=?", game.getId()));
	}

	@Test
	void aTournamentFollowedByTheWatcherGivesEachNewHandItsLevel() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		String text = new String(GameRepositoryTest.class.getResourceAsStream("/hands/pokerstars-tournament.txt").readAllBytes(), StandardCharsets.UTF_8)
				.replace("3300000001", "3300000003").replace("Hand #260000001", "Hand #260000003")
				.replace("Level I (10/20) - 2024/05/11 20:12", "Level II (10/20) - 2024/05/11 20:12");
		File folder = new File(TestInstall.prepare(), "hands");
		folder.mkdirs();
		// The file is first written without hand 260000003003.
		File file = ImportRun.write(folder, "HH20240511 T3300000003 No Limit Holdem.txt", text.substring(0, text.indexOf("PokerStars Hand #260000003003")));
		// as FileMonitoringService.loadFileForHUD: the file's game is loaded and saved, then the hand appended
		// to the file is read into the same game, which is saved again
		PokerGame game = games.loadGame(file, RoomType.POKERSTARS, true);
		game.save(-1, true);
		// The file is rewritten with the full text, so it now ends with the extra hand.
		ImportRun.write(folder, file.getName(), text);
		// loadHUDGame reads the new hand into the existing game object, which is then saved with
		// -2.
		games.loadHUDGame(file, RoomType.POKERSTARS, game);
		game.save(-2, true);
		// Level 2 must be stored both for the hand and as the game's end level.
		assertEquals(2, count("SELECT LEVEL_L FROM hand_levels WHERE HAND_NUM_L=?", 260000003003L));
		assertEquals(2, count("SELECT LEVEL_END_G FROM game_levels WHERE ID_G=?", game.getId()));
	}

	@Test
	void aCashPauseReadByTheWatcherStoresTheHandsBeforeItInTheirOwnSession() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		String text = new String(GameRepositoryTest.class.getResourceAsStream("/hands/pokerstars-cash.txt").readAllBytes(), StandardCharsets.UTF_8)
				.replace("Hand #20000000000", "Hand #21000000000");
		// This holds the second hand alone, from its header to the end of the text.
		String second = text.substring(text.indexOf("PokerStars Hand #210000000002"));
		File folder = new File(TestInstall.prepare(), "hands");
		folder.mkdirs();
		File file = ImportRun.write(folder, "HH20240115 Andromeda V.txt", text.substring(0, text.indexOf("PokerStars Hand #210000000002")));
		// as FileMonitoringService.loadFileForHUD: the first hand is loaded and saved, then two hands
		// appended, the second after a pause of 19 minutes, are read in one poll and saved
		PokerGame game = games.loadGame(file, RoomType.POKERSTARS, true);
		game.save(-1, true);
		// The full text plus a copy of the second hand renumbered 210000000003 and retimed from
		// 20:01:00 to 20:20:00, 19 minutes later, so a single write adds two hands.
		ImportRun.write(folder, file.getName(), text + second.replace("#210000000002", "#210000000003").replace("20:01:00", "20:20:00"));
		games.loadHUDGame(file, RoomType.POKERSTARS, game);
		game.save(-2, true);
		// This query gives a hand's TOURNAMENT_ID, so equal values mean the same session.
		String session = "SELECT TOURNAMENT_ID FROM hands_summaries_v2_h2 WHERE HAND_NUM=?";
		assertEquals(1, count("SELECT COUNT(*) FROM hands_summaries_v2_h2 WHERE HAND_NUM=?", 210000000002L));
		// Hands 1 and 2 share a session, while hand 3, after the pause, is stored once and in a
		// different session.
		assertEquals(count(session, 210000000001L), count(session, 210000000002L));
		assertEquals(1, count("SELECT COUNT(*) FROM hands_summaries_v2_h2 WHERE HAND_NUM=?", 210000000003L));
		assertTrue(count(session, 210000000003L) != count(session, 210000000001L));
	}

	@Test
	void aGameMadeByHandIsStoredAndListed() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		ImportRun.importResource("/hands/pokerstars-tournament.txt", "hands/HH20240511 T3300000001 No Limit Holdem.txt");
		// The tournament import supplies a stored hero for the manual game.
		int heroId = games.getGame(games.getGameId(RoomType.POKERSTARS, 3300000001L, 1), 0, 1).getHero().getId();

		// as GameCreationDialog.save makes and stores it
		PokerGame game = new PokerGame("MANUAL");
		game.setHero(SelnolinApplication.getPlayerService().getPlayer(heroId));
		game.setName("Home game");
		game.setBuyInWithRake(20);
		game.getHero().setRawGain(50);
		game.getHero().setFinish(2);
		game.setNbPlayers(9);
		game.setCurrency(PokerVariables.Currency.PLAYMONEY);
		// The game's id, set by this save, is used next to read it back.
		game.save(1, false);

		PokerGame stored = games.getGame(game.getId(), 0, 1);
		// Name, buy-in, raw gain, finish and hero id come back as they were set.
		assertEquals(List.of("Home game", 20f, 50f, 2, heroId), List.of(stored.getName(), stored.getBuyInWithRake(), stored.getHero().getRawGain(),
				stored.getHero().getFinish(), stored.getHero().getId()));
		SelnolinApplication.getParametersService().setGlobalMoney(Money.PLAYMONEY);
		SimplePokerGame row = games.getGameList(new FilterNode(0, 2, 1, "", "session_name=ID:" + game.getId() + "\n"), 0, "", "").get(0);
		row.init();
		// The sessions list shows the same buy-in, gain and finish, and the next line checks that
		// the row has an end date, though none was set on the game.
		assertEquals(List.of(20f, 50f, 2), List.of(row.getBuyInWithRake(), row.getGain(), row.getFinish()));
		assertNotNull(row.getEndDate());
	}

	@Test
	void anAllInHandsExportShowsItsEquitiesAndOneStart() throws Exception {
		TestInstall.updateData();
		ImportRun.importResource("/hands/pokerstars-cash-allin.txt", "hands/HH20240305 Cassiopeia II.txt");
		// count reads the first HAND_ID of the cash game, and that hand is the one exported.
		int handId = count("SELECT HAND_ID FROM hands_summaries_v2_h2 WHERE TOURNAMENT_ID=?", SelnolinApplication.getGameService().getGameId(RoomType.POKERSTARS, 6000000000010L, 2));
		// The three export options are switched on so that the blinds, percents and EV nets appear
		// in the text.
		for (String option : List.of("actions.blinds", "summary.percents", "summary.netsEV")) {
			SelnolinApplication.getParametersService().updateProperty("replayer.export." + option, true);
		}

		// the Hands tab's Export of the hand (its preview): the blinds under one start, and the
		// equities and EVs (stored by the import) of the all-in called preflop, whose flop, turn and river
		// are dealt after it
		HandLogsDialog[] dialog = new HandLogsDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new HandLogsDialog(null));
		dialog[0].loadHand(SelnolinApplication.getGameService().getGameHand(handId, 2, true));
		// The panel's private area label holds the rendered export and is read by reflection.
		Field area = HandLogsPanel.class.getDeclaredField("area");
		area.setAccessible(true);
		String text = ((JLabel) area.get(dialog[0].getHandsLogsPanel())).getText();
		// Splitting on the Start marker with limit -1 keeps trailing empty parts, so 2 parts means
		// exactly one marker.
		assertEquals(2, text.split("\\*\\*\\* Start \\*\\*\\*", -1).length, text);
		assertTrue(text.contains("%</b>") && text.contains("[EV=") && text.contains("River"), text);
	}

	@Test
	void theNewSessionDialogStoresAGameWhoseCurrencyIsNotPicked() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		ImportRun.importResource("/hands/pokerstars-tournament.txt", "hands/HH20240511 T3300000001 No Limit Holdem.txt");
		PokerPlayer hero = games.getGame(games.getGameId(RoomType.POKERSTARS, 3300000001L, 1), 0, 1).getHero();

		// Sessions > New session, a hero chosen, OK: the game is stored in the dialog's default currency
		GameCreationDialog[] dialog = new GameCreationDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new GameCreationDialog(1));
		Field selectedHero = GameCreationDialog.class.getDeclaredField("selectedHero");
		selectedHero.setAccessible(true);
		// The hero is put straight into the private field, as picking one in the dialog would,
		// with no currency chosen.
		selectedHero.set(dialog[0], hero);
		// save runs on the event thread, as a press of OK would.
		SwingUtilities.invokeAndWait(dialog[0]::save);
		Field game = GameCreationDialog.class.getDeclaredField("game");
		game.setAccessible(true);
		// FPP is the currency the dialog stored with none picked.
		assertEquals(PokerVariables.Currency.FPP, ((PokerGame) game.get(dialog[0])).getCurrency());
	}

	/** The hand in its room's own text, as the hand export's first mode copies it. */
	private static String roomText(int handId) throws Exception {
		HandLogsDialog[] dialog = new HandLogsDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new HandLogsDialog(null));
		dialog[0].loadHand(SelnolinApplication.getGameService().getGameHand(handId, 2, true));
		// The hand is loaded into an ownerless dialog, and the panel's private getRoomHandLogs is
		// then called by reflection.
		Method text = HandLogsPanel.class.getDeclaredMethod("getRoomHandLogs");
		text.setAccessible(true);
		return (String) text.invoke(dialog[0].getHandsLogsPanel());
	}

	/** The line of the hand in the Hands tab's export to CSV. */
	private static String exportLine(SimplePokerHand hand) throws Exception {
		HandListPanel[] panel = new HandListPanel[1];
		// The panel is given a Module of 3 and 2 whose doInit only returns false.
		SwingUtilities.invokeAndWait(() -> panel[0] = new HandListPanel(new Module(3, 2) {
			@Override
			protected boolean doInit() {
				return false;
			}
		}));
		// getCSV is private and is looked up by its SimplePokerHand parameter type.
		Method csv = HandListPanel.class.getDeclaredMethod("getCSV", SimplePokerHand.class);
		csv.setAccessible(true);
		return (String) csv.invoke(panel[0], hand);
	}

	/**
	 * Binds one long parameter and returns the first column of the first row as an int; it serves
	 * both counts and single ids.
	 */
	private static int count(String sql, long id) throws Exception {
		try (Connection conn = SelnolinApplication.getDataRepository().getConnection("test"); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			pstmt.setLong(1, id);
			try (ResultSet res = pstmt.executeQuery()) {
				res.next();
				return res.getInt(1);
			}
		}
	}
}
