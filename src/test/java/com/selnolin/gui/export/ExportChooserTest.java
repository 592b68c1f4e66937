/*
 * Builds an image ExportChooser for a frame on the event thread and shows its save dialog later on
 * that thread. The test thread polls until the chooser reports it is showing, then hides it and
 * disposes the frame.
 */
package com.selnolin.gui.export;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.TestInstall;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ExportChooserTest {

	/**
	 * Edition ▸ export (and the hand, replayer and HUD exports): the chooser fades in over its
	 * window, which a dialog may do only when its title pane is not the window system's.
	 */
	@Test
	void imageChooserShowsOverItsWindow() throws Exception {
		TestInstall.prepare();
		JFrame frame = new JFrame();
		JPanel view = new JPanel();
		view.setSize(200, 100);
		ExportChooser[] chooser = new ExportChooser[1];
		SwingUtilities.invokeAndWait(() -> {
			chooser[0] = new ExportChooser(frame, ExportChooser.EXPORT_IMAGE, new File(System.getProperty("java.io.tmpdir")));
			chooser[0].reload(view);
		});
		// invokeLater leaves the test thread free to poll for the dialog while it is shown.
		SwingUtilities.invokeLater(() -> chooser[0].showSaveDialog(frame));
		// 200 tries at 50 ms give the chooser about 10 s to appear.
		for (int i = 0; i < 200 && !chooser[0].isShowing(); i++) {
			Thread.sleep(50);
		}
		assertTrue(chooser[0].isShowing());
		SwingUtilities.invokeAndWait(() -> chooser[0].setVisible(false));
		frame.dispose();
	}
}
