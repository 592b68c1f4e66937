// Stand-in for the JxBrowser Chromium engine (commercial): asked before a page opens a popup.
// This stand-in opens no popup (HtmlUnit runs its page scripts, which reach no network), so the callback is kept but never asked.
package com.teamdev.jxbrowser.browser.callback;

public interface CreatePopupCallback {

	Response on(Params params);

	final class Params {
	}

	/**
	 * Only suppress here; JxBrowser's response can also create the popup.
	 */
	final class Response {

		private Response() {
		}

		public static Response suppress() {
			return new Response();
		}
	}
}
