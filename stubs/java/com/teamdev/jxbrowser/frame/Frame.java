// Stand-in for the JxBrowser Chromium engine (commercial): a loaded page. No script is run:
// executeJavaScript only answers "window" (the page's window object, which holds the properties
// put on it) and "window.<name>" (that property, or null as for a page without it); anything else
// gives null.
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.js.JsObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Frame {

	private final Browser browser;
	private final String url;
	private final String html;
	private final Map<String, Object> window = new ConcurrentHashMap<>();
	private final JsObject windowObject = (name, value) -> {
		if (value == null)
			window.remove(name);
		else
			window.put(name, value);
	};

	public Frame(Browser browser, String url, String html) {
		this.browser = browser;
		this.url = url;
		this.html = html;
	}

	public boolean isMain() {
		return true;
	}

	public String url() {
		return url;
	}

	/** The page's text as loaded. */
	public String html() {
		return html;
	}

	public Object executeJavaScript(String javaScript) {
		String script = javaScript.trim();
		if (script.equals("window"))
			return windowObject;
		if (script.startsWith("window.") && script.substring(7).matches("[\\w$]+"))
			return window.get(script.substring(7));
		return null;
	}

	/** Loads the HTML text as the page of a data: URL. */
	public void loadHtml(String html) {
		browser.navigation().loadUrl("data:text/html;charset=utf-8;base64,"
				+ Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
	}
}
