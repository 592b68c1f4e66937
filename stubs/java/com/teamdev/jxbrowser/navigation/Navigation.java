// Stand-in for the JxBrowser Chromium engine (commercial): a browser's navigation. A load runs on
// the browser's own loader thread, in order: StartNavigationCallback, the network's
// BeforeUrlRequestCallback, the fetch, a new main frame with InjectJsCallback asked, then
// FrameLoadFinished; or FrameLoadFailed. Only data: URLs and plain HTTP pages of this machine
// (localhost, 127.0.0.1) are fetched; any other URL fails as if offline. The fetched page is run by
// an HtmlUnit client that reaches no network (see Frame).
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.Registry;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;

public final class Navigation extends Registry {

	private final Browser browser;
	private volatile Frame frame;
	private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "browser-loader");
		t.setDaemon(true);
		return t;
	});
	private final WebClient client = new WebClient();

	public Navigation(Browser browser) {
		this.browser = browser;
		client.getOptions().setCssEnabled(false);
		client.getOptions().setThrowExceptionOnScriptError(false);
		client.setWebConnection(new WebConnection() {
			public WebResponse getResponse(WebRequest request) throws IOException {
				throw new IOException("ERR_INTERNET_DISCONNECTED");
			}

			public void close() {
			}
		});
		try {
			this.frame = new Frame(browser, "about:blank", "", client);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The current main frame. */
	public Frame frame() {
		return frame;
	}

	/** Starts loading the URL and returns at once; the outcome is reported by event. */
	public void loadUrl(String url) {
		// Loads run one at a time in call order, so a second call waits for the first to finish
		// rather than cutting it short as a browser would.
		loader.execute(() -> load(url));
	}

	public void close() {
		loader.shutdownNow();
		client.close();
	}

	private void load(String url) {
		StartNavigationCallback start = get(StartNavigationCallback.class);
		if (start != null && start.on(new StartNavigationCallback.Params(url, true)).isIgnored())
			return;
		BeforeUrlRequestCallback request = browser.engine().network().get(BeforeUrlRequestCallback.class);
		Frame loaded;
		try {
			if (request != null && request.on(new BeforeUrlRequestCallback.Params(url)).isCancelled())
				throw new IOException("ERR_BLOCKED_BY_CLIENT");
			String html = fetch(url);
			if (browser.isClosed())
				return;
			loaded = new Frame(browser, url, html, client);
		} catch (Exception e) {
			if (!browser.isClosed())
				fire(new FrameLoadFailed(frame, url, e.getMessage()));
			return;
		}
		frame = loaded;
		// Asked only after the Frame constructor has already run the page's own scripts, whereas
		// Chromium asks before any page script runs.
		InjectJsCallback inject = browser.get(InjectJsCallback.class);
		if (inject != null)
			inject.on(new InjectJsCallback.Params(loaded));
		fire(new FrameLoadFinished(loaded));
	}

	private static String fetch(String url) throws IOException {
		if (url.startsWith("data:")) {
			int comma = url.indexOf(',');
			if (comma < 0)
				throw new IOException("ERR_INVALID_URL");
			String data = url.substring(comma + 1);
			if (url.substring(0, comma).endsWith(";base64"))
				return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
			return URLDecoder.decode(data, StandardCharsets.UTF_8);
		}
		URL address = new URL(url);
		String host = address.getHost();
		if (!"http".equals(address.getProtocol()) || !("localhost".equals(host) || "127.0.0.1".equals(host)))
			throw new IOException("ERR_INTERNET_DISCONNECTED");
		HttpURLConnection conn = (HttpURLConnection) address.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);
		try {
			// An error status still shows its page, as a browser does.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IOException("ERR_CONNECTION_REFUSED", e);
		} finally {
			conn.disconnect();
		}
	}
}
