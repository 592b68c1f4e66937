package com.selnolin.gui.imports;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.testsupport.Panes;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXErrorPane;
import org.junit.jupiter.api.Test;

/**
 * The modal progress dialogs of the import options, ActivationDialog and MovingProcessedDialog,
 * close once their work is over, even when that work ends before their caller shows them, and the
 * move's dialog also after a move that fails.
 */
class ProgressDialogsTest {

	@Test
	void aDialogWhoseWorkEndsBeforeItIsShownStillCloses() throws Exception {
		TestInstall.updateData();
		// Import > a room's Activate, as ImportConfigListPanel opens it; shown 2 s after it is made
		Room room = SelnolinApplication.getRoomService().getRoom(RoomType.POKERSTARS);
		ActivationDialog[] activation = new ActivationDialog[1];
		SwingUtilities.invokeAndWait(() -> activation[0] = new ActivationDialog(SelnolinWindow.getWindow(), room, room.isActivated()));
		assertCloses(activation[0]);

		// Import options > a new processed folder, as ImportOptionsDialog.moveProcessedFolder opens it
		File home = TestInstall.prepare();
		File stored = Files.createDirectories(new File(home, "processed-before").toPath()).toFile();
		Files.writeString(new File(stored, "hand.txt").toPath(), "hand");
		withStoredFolder(stored, () -> {
			File moved = new File(home, "processed-after");
			MovingProcessedDialog[] moving = new MovingProcessedDialog[1];
			SwingUtilities.invokeAndWait(() -> moving[0] = new MovingProcessedDialog(moved.getPath()));
			assertCloses(moving[0]);
			assertTrue(new File(moved, "hand.txt").isFile(), "the file was not moved");
		});
	}

	@Test
	void aMoveThatFailsClosesItsDialog() throws Exception {
		TestInstall.updateData();
		File home = TestInstall.prepare();
		File stored = Files.createDirectories(new File(home, "processed-unmovable").toPath()).toFile();
		Files.writeString(new File(stored, "hand.txt").toPath(), "hand");
		// the new folder lies under a plain file, so no file can move there
		File blocker = new File(home, "not-a-folder");
		Files.writeString(blocker.toPath(), "");
		withStoredFolder(stored, () -> {
			MovingProcessedDialog[] moving = new MovingProcessedDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				moving[0] = new MovingProcessedDialog(new File(blocker, "processed").getPath());
				SelnolinWindow.getWindow().addDialog(moving[0]);
			});
			try {
				// the error's details shown, closed by its close box
				JDialog details = errorDialog();
				SwingUtilities.invokeAndWait(() -> details.dispatchEvent(new WindowEvent(details, WindowEvent.WINDOW_CLOSING)));
				assertHides(moving[0]);
			} finally {
				SwingUtilities.invokeAndWait(() -> disposeIfLeft(moving[0]));
			}
		});
	}

	/** Shown 2 s after it is made, from its own thread as SelnolinWindow.addDialog shows it; hidden within 20 s. */
	private static void assertCloses(JDialog dialog) throws Exception {
		Thread.sleep(2000);
		SelnolinWindow.getWindow().addDialog(dialog);
		try {
			for (int i = 0; i < 100 && !dialog.isShowing(); i++) {
				Thread.sleep(20);
			}
			assertHides(dialog);
		} finally {
			SwingUtilities.invokeAndWait(() -> disposeIfLeft(dialog));
		}
	}

	/** A dialog that the program has not disposed, disposed so that a failure blocks no later test. */
	private static void disposeIfLeft(JDialog dialog) {
		if (dialog.isDisplayable()) dialog.dispose();
	}

	private static void assertHides(JDialog dialog) throws InterruptedException {
		long end = System.currentTimeMillis() + 20_000;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertFalse(dialog.isShowing(), dialog.getTitle() + " still shown");
	}

	/** The dialog of GuiService.showDetailsDialog on screen, waited for 20 s at most. */
	private static JDialog errorDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()
						&& Panes.find(((JDialog) window).getContentPane(), JXErrorPane.class) != null) {
					return (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no error details shown");
	}

	private interface Step {
		void run() throws Exception;
	}

	/** Runs the step with the folder as the stored processed folder, then puts the stored one back. */
	private static void withStoredFolder(File folder, Step step) throws Exception {
		String before = SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder");
		SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_folder", folder.getPath());
		try {
			step.run();
		} finally {
			SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_folder", before);
		}
	}
}
