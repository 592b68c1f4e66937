/*
 * Drives the chat window end to end: it logs in, starts the sync service's auth, shows the window
 * on the Swing thread and waits for isInited. It then types a message and fires Enter on the text
 * field, and polls the page document until the echoed line appears. The text field is searched
 * only after the window is inited, and the page is read only after the message is sent.
 */
package com.selnolin.x3.gui.message;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.testsupport.CloudStandins;
import com.selnolin.testsupport.Panes;
import com.selnolin.x3.application.SelnolinApplication;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.function.BooleanSupplier;

import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

/**
 * The chat: a message typed in the chat window goes through the sync stand-in, which passes it to
 * every connected user, this one too, and shows in the window's page.
 */
class ChatWindowTest {

	@Test
	void sentMessageShowsInThePage() throws Exception {
		CloudStandins.login();
		SelnolinApplication.getSyncService().initAuth();
		SwingUtilities.invokeAndWait(() -> SelnolinWindow.getWindow().getChatWindow().setVisible(true));
		ChatWindow chat = SelnolinWindow.getWindow().getChatWindow();
		waitFor(chat::isInited);
		JTextField field = Panes.find(chat.getContentPane(), JTextField.class);
		// The listeners are called directly on the event thread with a released Enter and no
		// pressed event, so the test relies on the field acting on key release.
		SwingUtilities.invokeAndWait(() -> {
			field.setText("hello <b>all</b> & more");
			for (KeyListener listener : field.getKeyListeners())
				listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		Document page = Panes.find(Panes.find(chat.getContentPane(), BrowserView.class), JEditorPane.class).getDocument();
		waitFor(() -> {
			try {
				// The markup and the ampersand must come back as literal text in the document,
				// after "demo" and a space.
				return page.getText(0, page.getLength()).contains("demo hello <b>all</b> & more");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Polls up to 600 times at 50 ms each, about 30 seconds. It then checks once more, so a late
	 * success still passes and a timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
}
