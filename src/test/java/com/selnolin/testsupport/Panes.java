package com.selnolin.testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support: the JOptionPane dialogs the program shows, found and answered as a user would.
 */
public final class Panes {

	private Panes() {
	}

	/** The pane of the next dialog on screen, waited for 30 s at most. */
	public static JOptionPane next() throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					JOptionPane pane = find(((JDialog) window).getContentPane(), JOptionPane.class);
					if (pane != null) return pane;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	/** Closes the pane's dialog with the answer, as its button does. */
	public static void answer(JOptionPane pane, Object value) throws Exception {
		SwingUtilities.invokeAndWait(() -> pane.setValue(value));
	}

	/** The first button with that text in the container, depth first. */
	public static AbstractButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The first component of the type in the container, depth first. */
	public static <T extends Component> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
