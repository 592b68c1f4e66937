/*
 * Builds the pseudo creation dialog, shows it with invokeLater and polls up to 10 s (200 × 50 ms)
 * until it is on screen. On the event thread it types a pseudo and picks the first site. It checks
 * that getPseudo returns the typed text, then posts a window-closing event and waits for the
 * dialog to hide. The pseudo and the site must then both read null, and the finally block disposes
 * the dialog whatever the outcome.
 */
package com.selnolin.gui.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.testsupport.Panes;
import com.selnolin.testsupport.TestInstall;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Pseudos ▸ Add (PseudosConfigDialog): the pseudo creation dialog closed by its window's close box
 * gives no pseudo and no site, as its Cancel button does, so no pseudo is created.
 */
class PseudoCreateDialogTest {

	@Test
	void closeBoxCancelsThePseudo() throws Exception {
		TestInstall.updateData();
		PseudoCreateDialog[] dialog = new PseudoCreateDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new PseudoCreateDialog(SelnolinWindow.getWindow()));
		SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
		try {
			for (int i = 0; i < 200 && !dialog[0].isShowing(); i++)
				Thread.sleep(50);
			// The user types a pseudo and chooses the first site of the drop-down.
			SwingUtilities.invokeAndWait(() -> {
				Panes.find(dialog[0].getContentPane(), JTextField.class).setText("Pollux");
				XHandDropDownButton sites = dropDown(dialog[0].getContentPane());
				sites.doClick();
				((JMenuItem) sites.getPopupMenu().getComponent(0)).doClick();
				sites.getPopupMenu().setVisible(false);
			});
			assertEquals("Pollux", dialog[0].getPseudo());
			// Posted to the system event queue, as the close box's event would be, so the dialog
			// handles it on the event thread.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
			for (int i = 0; i < 200 && dialog[0].isShowing(); i++)
				Thread.sleep(50);
			// An empty task waits until the events already queued, including those from the close,
			// have run.
			SwingUtilities.invokeAndWait(() -> {
			});
			assertFalse(dialog[0].isShowing());
			assertNull(dialog[0].getPseudo());
			assertNull(dialog[0].getRoomType());
		} finally {
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	/**
	 * Depth-first search that returns the first drop-down found.
	 */
	private static XHandDropDownButton dropDown(Container container) {
		for (Component child : container.getComponents()) {
			if (child instanceof XHandDropDownButton) return (XHandDropDownButton) child;
			if (child instanceof Container) {
				XHandDropDownButton found = dropDown((Container) child);
				if (found != null) return found;
			}
		}
		return null;
	}
}
