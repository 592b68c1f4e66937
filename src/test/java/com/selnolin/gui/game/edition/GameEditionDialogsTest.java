/*
 * Opens each session edition and creation dialog from the event thread, then drives it from the
 * test thread by waiting for its Cancel button and clicking it on the event thread. The first test
 * counts live threads named "SessionEdition" before and after each dialog. It collects the names
 * of dialogs that start no such thread while shown, or leave one running 2 s after Cancel, so a
 * single failure lists every offending dialog. The second test sets the finish place one above the
 * entries and reads the icon and tooltip of the label east of the entries row.
 */
package com.selnolin.gui.game.edition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.testsupport.ImportRun;
import com.selnolin.testsupport.Panes;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables.Money;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The sessions' edition and creation dialogs, opened as the program opens them, check their form
 * while shown and, left with Cancel, leave no form-check thread running.
 */
class GameEditionDialogsTest {

	@Test
	void cancelledDialogsLeaveNoFormCheckThread() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		// The hand and tournament numbers are changed by plain text replacement, and the
		// tournament number set here is the one getGameId looks up below.
		ImportRun.importText("hands/HH20240115 Andromeda IX.txt", resource("/hands/pokerstars-cash.txt").replace("Hand #20000000000", "Hand #23000000000"));
		ImportRun.importText("hands/HH20240511 T3300000009 No Limit Holdem.txt", resource("/hands/pokerstars-tournament.txt")
				.replace("3300000001", "3300000009").replace("Hand #260000001", "Hand #260000009"));
		PokerGame cash = games.getGame(games.getGameId(RoomType.POKERSTARS, 2300000000010L, 2), 0, 2);
		PokerGame mtt = games.getGame(games.getGameId(RoomType.POKERSTARS, 3300000009L, 1), 0, 1);
		SelnolinApplication.getParametersService().setGlobalMoney(Money.PLAYMONEY);
		// Rows for the multi-edition dialogs, chosen by the session's id in the filter's
		// properties text.
		List<SimplePokerGame> cashRows = games.getGameList(new FilterNode(0, 2, 2, "", "session_name=ID:" + cash.getId() + "\n"), 0, "", "");
		List<SimplePokerGame> mttRows = games.getGameList(new FilterNode(0, 2, 1, "", "session_name=ID:" + mtt.getId() + "\n"), 0, "", "");

		// the sessions lists' Edit (one or several rows) and New session, from the event thread
		SelnolinWindow window = SelnolinWindow.getWindow();
		// A LinkedHashMap keeps the order of insertion, so the dialogs open one at a time in the
		// order listed; each key is the window class cancelOf waits for.
		Map<Class<? extends Window>, Runnable> opens = new LinkedHashMap<>();
		opens.put(GameCashEditionDialog.class, () -> window.openGame(cash, 0, window, 8));
		opens.put(GameMttEditionDialog.class, () -> window.openGame(mtt, 0, window, 8));
		opens.put(MultiGameCashEditionDialog.class, () -> window.openMultiEditionCashgame(cashRows, window, 8));
		opens.put(MultiGameMttEditionDialog.class, () -> window.openMultiEditionTournament(mttRows, window, 8));
		opens.put(GameCreationDialog.class, () -> GuiUtils.setLocationRelativeTo(new GameCreationDialog(2), window));

		List<String> idle = new ArrayList<>();
		List<String> leaving = new ArrayList<>();
		for (Map.Entry<Class<? extends Window>, Runnable> open : opens.entrySet()) {
			// Taken before opening, so a thread still alive from earlier code is part of the
			// baseline and is not blamed on this dialog.
			long before = formChecks();
			// invokeLater does not hold the test thread while the dialog opens; cancelOf polls for
			// it instead.
			SwingUtilities.invokeLater(open.getValue());
			AbstractButton cancel = cancelOf(open.getKey());
			// Read only once the dialog shows: with a baseline of 0 and still 0 here, the dialog's
			// name goes to idle.
			if (formChecks() == before) idle.add(open.getKey().getSimpleName());
			SwingUtilities.invokeAndWait(cancel::doClick);
			// Polls every 50 ms for up to 2 s for the count to fall back to the baseline; a count
			// still above it puts the name in leaving.
			long end = System.currentTimeMillis() + 2000;
			while (formChecks() > before && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			if (formChecks() > before) leaving.add(open.getKey().getSimpleName());
		}
		// Comparing with an empty list makes the failure message list every offending dialog's
		// name.
		assertEquals(List.of(), idle, "dialogs whose form is not checked while shown");
		assertEquals(List.of(), leaving, "dialogs whose form check runs on after Cancel");
	}

	@Test
	void finishAboveEntriesFlagsTheEntriesField() throws Exception {
		TestInstall.updateData();
		GameService games = SelnolinApplication.getGameService();
		ImportRun.importText("hands/HH20240512 T3300000008 No Limit Holdem.txt", resource("/hands/pokerstars-tournament.txt")
				.replace("3300000001", "3300000008").replace("Hand #260000001", "Hand #260000008"));
		PokerGame mtt = games.getGame(games.getGameId(RoomType.POKERSTARS, 3300000008L, 1), 0, 1);

		SelnolinWindow window = SelnolinWindow.getWindow();
		Map<Class<? extends Window>, Runnable> opens = new LinkedHashMap<>();
		opens.put(GameCreationDialog.class, () -> GuiUtils.setLocationRelativeTo(new GameCreationDialog(2), window));
		opens.put(GameMttEditionDialog.class, () -> window.openGame(mtt, 0, window, 8));

		// the finish place raised one above the entries, the entries spinner left alone
		List<String> unflagged = new ArrayList<>();
		for (Map.Entry<Class<? extends Window>, Runnable> open : opens.entrySet()) {
			SwingUtilities.invokeLater(open.getValue());
			AbstractButton cancel = cancelOf(open.getKey());
			// The dialog that owns the Cancel button, searched for the labelled rows below.
			Window dialog = SwingUtilities.getWindowAncestor(cancel);
			Object[] warning = new Object[2];
			SwingUtilities.invokeAndWait(() -> {
				JSpinner finish = Panes.find(row(dialog, "sessions.dialog.finish"), JSpinner.class);
				Container entries = row(dialog, "sessions.dialog.players");
				// For example, entries at 5 make the finish place 6.
				finish.setValue((Integer) Panes.find(entries, JSpinner.class).getValue() + 1);
				// The warning is the label in the EAST slot of the entries row; the cast throws if
				// that row uses another layout.
				JLabel label = (JLabel) ((BorderLayout) entries.getLayout()).getLayoutComponent(BorderLayout.EAST);
				warning[0] = label.getIcon();
				warning[1] = label.getToolTipText();
			});
			// A dialog counts as flagged only when the label has an icon and its tooltip equals
			// the finish-problem message.
			if (warning[0] == null || !I18NManager.getMessage("sessions.dialog.finish_problem").equals(warning[1])) unflagged.add(open.getKey().getSimpleName());
			// Cancelled before the next dialog opens, so no two of them are on screen together.
			SwingUtilities.invokeAndWait(cancel::doClick);
		}
		assertEquals(List.of(), unflagged, "dialogs showing no entries warning for a finish place above the entries");
	}

	/** The form row whose label shows that message. */
	private static Container row(Container container, String key) {
		// Asserting here makes a missing row fail with the key's name instead of a later
		// NullPointerException.
		Container row = labelled(container, I18NManager.getMessage(key));
		assertNotNull(row, "no row labelled " + key);
		return row;
	}

	private static Container labelled(Container container, String text) {
		for (Component child : container.getComponents()) {
			// Returns the container that directly holds the label, which is the row; the search is
			// depth first and the first match wins.
			if (child instanceof JLabel && text.equals(((JLabel) child).getText())) return container;
			if (child instanceof Container) {
				Container found = labelled((Container) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String resource(String name) throws Exception {
		// Reads the whole resource as UTF-8; a missing resource gives a null stream and a
		// NullPointerException.
		return new String(GameEditionDialogsTest.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The live "SessionEdition" threads. */
	private static long formChecks() {
		// Counts every live thread in the JVM with exactly that name, whichever dialog started it.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("SessionEdition")).count();
	}

	/** The Cancel button of the dialog of that class once it is on screen, waited for 30 s at most. */
	private static AbstractButton cancelOf(Class<? extends Window> type) throws InterruptedException {
		String text = I18NManager.getMessage("sessions.dialog.buttons.cancel");
		// 300 tries at 100 ms each give the 30 s limit.
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				// isShowing skips a dialog of that class that is built but not yet on screen, or
				// one already hidden.
				if (type.isInstance(window) && window.isShowing()) {
					AbstractButton button = Panes.button(window, text);
					if (button != null) return button;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}
}
