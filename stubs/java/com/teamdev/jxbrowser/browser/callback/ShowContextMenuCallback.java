// Stand-in for the JxBrowser Chromium engine (commercial): asked to show the page's context menu.
// This stand-in runs no page script and offers no such UI, so the callback is kept but never asked.
package com.teamdev.jxbrowser.browser.callback;

public interface ShowContextMenuCallback {

	void on(Params params, Action tell);

	final class Params {
	}

	interface Action {

		void close();
	}
}
