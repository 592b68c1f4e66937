// Stand-in for the JxBrowser Chromium engine (commercial): the Swing view of a browser. There is no
// renderer: the view shows the text of the loaded page, anew after each change a script makes to
// it (HTML as far as JEditorPane reads it, without scripts and styles), or the error of a failed
// load.
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;

import java.awt.BorderLayout;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class BrowserView extends JPanel {

	private final JEditorPane page = new JEditorPane("text/html", "");
	private final AtomicBoolean changing = new AtomicBoolean();

	private BrowserView(Browser browser) {
		super(new BorderLayout());
		page.setEditable(false);
		// a click on the page leaves the key focus where it was: Chromium's view is no text field
		page.setFocusable(false);
		add(new JScrollPane(page), BorderLayout.CENTER);
		browser.mainFrame().ifPresent(this::show);
		browser.navigation().on(FrameLoadFinished.class, event -> show(event.frame()));
		browser.navigation().on(FrameLoadFailed.class,
				event -> show("<html><body>" + event.url() + "<br>" + event.error() + "</body></html>"));
	}

	public static BrowserView newInstance(Browser browser) {
		return new BrowserView(browser);
	}

	private void show(Frame frame) {
		// Bursts of changes make one redraw: one is queued only while none is pending, and it
		// reads html() when it runs.
		frame.onChange(() -> {
			if (changing.compareAndSet(false, true))
				SwingUtilities.invokeLater(() -> {
					changing.set(false);
					show(frame.html());
				});
		});
		show(frame.html());
	}

	private void show(String html) {
		String text = html.replaceAll("(?is)<(script|style)\\b.*?</\\1\\s*>", "");
		SwingUtilities.invokeLater(() -> {
			try {
				page.setText(text);
			} catch (RuntimeException e) {
				page.setContentType("text/plain");
				page.setText(text);
			}
			page.setCaretPosition(0);
		});
	}
}
