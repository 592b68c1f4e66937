// Stand-in for the JxBrowser Chromium engine (commercial): a loaded page, parsed and run by HtmlUnit
// (the page asks for nothing itself: its requests for scripts, frames, styles or XHR all fail as if
// offline). executeJavaScript runs script in the page and answers its value, a function as a
// JsFunction, undefined as null. "window" answers the window object: HtmlUnit lets no script reach
// Java objects, so what putProperty puts on it is held here and answered to "window.<name>".
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.htmlunit.StringWebResponse;
import org.htmlunit.WebClient;
import org.htmlunit.corejs.javascript.Function;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.DomChangeEvent;
import org.htmlunit.html.DomChangeListener;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.UrlUtils;

public final class Frame {

	private final Browser browser;
	private final String url;
	private final String html;
	private final HtmlPage page;
	private volatile boolean changed;
	private final List<Runnable> observers = new CopyOnWriteArrayList<>();
	private final Map<String, Object> window = new ConcurrentHashMap<>();
	/**
	 * A property is found only by a script that is exactly window.<name> after trimming;
	 * window.<name>.x or a call on it runs in the page, which lacks it.
	 */
	private final JsObject windowObject = (name, value) -> {
		if (value == null)
			window.remove(name);
		else
			window.put(name, value);
	};

	/** Parses the page into the client's window and runs its scripts. */
	public Frame(Browser browser, String url, String html, WebClient client) throws IOException {
		this.browser = browser;
		this.url = url;
		this.html = html;
		this.page = (HtmlPage) client.loadWebResponseInto(new StringWebResponse(html, UrlUtils.toUrlUnsafe(url)), client.getCurrentWindow());
		// the page's timers (setTimeout, setInterval) run
		client.getJavaScriptEngine().registerWindowAndMaybeStartEventLoop(page.getEnclosingWindow());
		// Only added or removed nodes mark a change, so after an attribute-only change html()
		// still gives the loaded text.
		page.addDomChangeListener(new DomChangeListener() {
			public void nodeAdded(DomChangeEvent event) {
				changed();
			}

			public void nodeDeleted(DomChangeEvent event) {
				changed();
			}
		});
	}

	public boolean isMain() {
		return true;
	}

	public String url() {
		return url;
	}

	/** The page's text as loaded; once a script has changed the page, its markup now. */
	public String html() {
		synchronized (page) {
			return changed ? page.getDocumentElement().asXml().replaceFirst("^<\\?xml.*?\\?>", "") : html;
		}
	}

	/** Runs the observer after each change a script makes to the page. */
	public void onChange(Runnable observer) {
		observers.add(observer);
	}

	private void changed() {
		changed = true;
		observers.forEach(Runnable::run);
	}

	public Object executeJavaScript(String javaScript) {
		String script = javaScript.trim();
		if (script.equals("window"))
			return windowObject;
		if (script.startsWith("window.") && window.containsKey(script.substring(7)))
			return window.get(script.substring(7));
		synchronized (page) {
			return value(page.executeJavaScript(javaScript).getJavaScriptResult());
		}
	}

	private Object value(Object result) {
		if (result instanceof Function) {
			// The thisObject argument is ignored: the function always runs with the window as
			// this.
			JsFunction function = (self, arguments) -> {
				synchronized (page) {
					return value(page.executeJavaScriptFunction(result, page.getEnclosingWindow().getScriptableObject(),
							arguments, page.getDocumentElement()).getJavaScriptResult());
				}
			};
			return function;
		}
		return result instanceof Undefined ? null : result;
	}

	/** Loads the HTML text as the page of a data: URL. */
	public void loadHtml(String html) {
		browser.navigation().loadUrl("data:text/html;charset=utf-8;base64,"
				+ Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
	}
}
