/*
 * Opens a URL from the chat page in the desktop browser, but only an https URI on one of two fixed
 * hosts; failures are printed.
 */
package com.selnolin.x3.gui.message;

import java.awt.Desktop;
import java.net.URI;

public class ChatBridge {

	public void onClick(String url) {
		try {
			URI uri = new URI(url);
			if (isSitePage(uri)) {
				Desktop.getDesktop().browse(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static boolean isSitePage(URI uri) {
		return "https".equalsIgnoreCase(uri.getScheme()) && ("www.vendor.example".equalsIgnoreCase(uri.getHost()) || "vendor.example".equalsIgnoreCase(uri.getHost()));
	}

}
