/*
 * Imports a hand history rewritten to a new hand number and table, loads that game back from
 * GameService and replays it in the main panel's Replayer with the Review option on. The
 * replayer's JEditorPane is polled through waitFor for the empty page, then the replayed hand,
 * then the first action after nextAction. The finally block puts Review back and hides the
 * replayer.
 */
package com.selnolin.gui.replayer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.replayer.model.ReplayGame;
import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.Panes;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

/**
 * The replayer: an imported hand replayed from its session shows in the replayer's page with its
 * players and their stacks, and the replayer's next-action command shows the first action.
 */
class ReplayerPageTest {

	@Test
	void replayedHandShowsPlayersAndSteps() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		// the cash game of GameRepositoryTest under hand numbers and a table of its own
		String text = new String(getClass().getResourceAsStream("/hands/pokerstars-cash.txt").readAllBytes(), StandardCharsets.UTF_8);
		File file = new File(TestInstall.prepare(), "hands/HH20240115 Vega II.txt");
		file.getParentFile().mkdirs();
		// Rewriting the hand number and table name keeps this import apart from other hands read
		// from the same resource.
		Files.writeString(file.toPath(), text.replace("Hand #2", "Hand #4").replace("Andromeda IV", "Vega II"));
		ImportRun.importFile(file);
		PokerGame game = games.getGame(games.getGameId(RoomType.POKERSTARS, 4000000000010L, 2), 0, 2);

		// built as the main panel builds it, and given time to load its page
		SwingUtilities.invokeAndWait(() -> {
			// A replayer is made only when none exists, so one left by an earlier test in the same
			// JVM is reused.
			if (MainPanel.getReplayer() == null) MainPanel.setReplayer(new Replayer());
		});
		Replayer replayer = MainPanel.getReplayer();
		WebReplayer web = Panes.find(replayer.getContentPane(), WebReplayer.class);
		JEditorPane page = Panes.find(web, JEditorPane.class);
		waitFor(page, "No hand");
		ParameterService parameters = SelnolinApplication.getParametersService();
		// The current Review setting is kept so that finally can put it back for later tests.
		boolean review = parameters.isReplayerModeReview();
		// the Review option: a hand opened is played from its start rather than shown summed up
		parameters.setReplayerModeReview(true);
		try {
			SwingUtilities.invokeAndWait(() -> MainPanel.replay(new ReplayGame(game, game.getHero().getId())));
			waitFor(page, "hand 1 of 2");
			String table = text(page);
			assertTrue(table.contains("Villain1") && table.contains("Villain2") && table.contains("Ah Kd"), table);
			// With Review on, the replay starts at the beginning, so the hero's raise must not
			// show before a step is taken.
			assertTrue(!table.contains("Hero raises"), table);
			web.execute("nextAction");
			waitFor(page, "> Hero raises to 60");
		} finally {
			parameters.setReplayerModeReview(review);
			SwingUtilities.invokeAndWait(() -> replayer.setVisible(false));
		}
	}

	/**
	 * Reads the whole document on the event thread and passes it out through a one-element array,
	 * which the lambda may assign into. A BadLocationException from getText is rethrown unchecked,
	 * because the Runnable cannot throw it.
	 */
	private static String text(JEditorPane page) throws Exception {
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				Document document = page.getDocument();
				text[0] = document.getText(0, document.getLength());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return text[0];
	}

	/**
	 * Polls up to 600 times at 50 ms, about 30 s, then asserts once more so a timeout fails with
	 * the page's text as its message.
	 */
	private static void waitFor(JEditorPane page, String text) throws Exception {
		for (int i = 0; i < 600 && !text(page).contains(text); i++)
			Thread.sleep(50);
		assertTrue(text(page).contains(text), text(page));
	}
}
