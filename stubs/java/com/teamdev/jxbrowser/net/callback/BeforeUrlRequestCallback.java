// Stand-in for the JxBrowser Chromium engine (commercial): asked before each page request; a
// cancelled request makes the load fail.
package com.teamdev.jxbrowser.net.callback;

public interface BeforeUrlRequestCallback {

	Response on(Params params);

	final class Params {

		private final UrlRequest urlRequest;

		public Params(String url) {
			this.urlRequest = new UrlRequest(url);
		}

		public UrlRequest urlRequest() {
			return urlRequest;
		}
	}

	final class UrlRequest {

		private final String url;

		private UrlRequest(String url) {
			this.url = url;
		}

		public String url() {
			return url;
		}
	}

	/**
	 * Only proceed or cancel here; JxBrowser's response can also redirect.
	 */
	final class Response {

		private final boolean cancel;

		private Response(boolean cancel) {
			this.cancel = cancel;
		}

		public static Response proceed() {
			return new Response(false);
		}

		public static Response cancel() {
			return new Response(true);
		}

		public boolean isCancelled() {
			return cancel;
		}
	}
}
