// Stand-in for the JxBrowser Chromium engine (commercial): asked before a navigation starts; an
// ignored navigation loads nothing and reports nothing.
package com.teamdev.jxbrowser.navigation.callback;

public interface StartNavigationCallback {

	Response on(Params params);

	final class Params {

		private final String url;
		private final boolean mainFrame;

		public Params(String url, boolean mainFrame) {
			this.url = url;
			this.mainFrame = mainFrame;
		}

		public String url() {
			return url;
		}

		public boolean isMainFrame() {
			return mainFrame;
		}
	}

	final class Response {

		private final boolean ignore;

		private Response(boolean ignore) {
			this.ignore = ignore;
		}

		public static Response start() {
			return new Response(false);
		}

		public static Response ignore() {
			return new Response(true);
		}

		public boolean isIgnored() {
			return ignore;
		}
	}
}
