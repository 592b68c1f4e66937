// Stand-in for the JxBrowser Chromium engine (commercial): asked about a server certificate.
// Only plain local HTTP is fetched by this stand-in, so it is kept but never asked.
package com.teamdev.jxbrowser.net.callback;

public interface VerifyCertificateCallback {

	Response on(Params params);

	final class Params {
	}

	/**
	 * Only the default here, without valid or invalid.
	 */
	final class Response {

		private Response() {
		}

		public static Response defaultAction() {
			return new Response();
		}
	}
}
