// Stand-in for the JxBrowser Chromium engine (commercial): asked when a loaded page's window is
// new, before the load is reported finished, so objects can be put on the window first.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.frame.Frame;

public interface InjectJsCallback {

	Response on(Params params);

	final class Params {

		private final Frame frame;

		public Params(Frame frame) {
			this.frame = frame;
		}

		public Frame frame() {
			return frame;
		}
	}

	final class Response {

		private Response() {
		}

		public static Response proceed() {
			return new Response();
		}
	}
}
