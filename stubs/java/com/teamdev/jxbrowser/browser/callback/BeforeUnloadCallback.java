// Stand-in for the JxBrowser Chromium engine (commercial): asked when a page script asks before the page is left.
// This stand-in offers no such UI (HtmlUnit runs its page scripts without one), so the callback is kept but never asked.
package com.teamdev.jxbrowser.browser.callback;

public interface BeforeUnloadCallback {

	void on(Params params, Action tell);

	final class Params {
	}

	/**
	 * Only leave here; JxBrowser's action can also stay.
	 */
	interface Action {

		void leave();
	}
}
