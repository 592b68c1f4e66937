// Stand-in for the JxBrowser Chromium engine (commercial, not on any registry): written from the
// project's callers. A browser with one main frame; its navigation fetches local pages as text and
// HtmlUnit runs them (see Navigation and Frame).
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.Registry;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;

import java.util.Optional;

public final class Browser extends Registry {

	private final Engine engine;
	private final Navigation navigation;
	private final Settings settings = new Settings();
	private volatile boolean closed;

	/**
	 * Public here, unlike JxBrowser's, whose browsers come only from Engine.newBrowser; one built
	 * directly is missing from the engine's list, so Engine.close never closes it.
	 */
	public Browser(Engine engine) {
		this.engine = engine;
		this.navigation = new Navigation(this);
	}

	public Engine engine() {
		return engine;
	}

	public Navigation navigation() {
		return navigation;
	}

	public Optional<Frame> mainFrame() {
		return closed ? Optional.empty() : Optional.of(navigation.frame());
	}

	public String url() {
		return navigation.frame().url();
	}

	public Settings settings() {
		return settings;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
		navigation.close();
	}

	/** Page permissions; kept as flags only: page scripts are not held to them. */
	public static final class Settings {

		private boolean localStorage = true;
		private boolean clipboardAccess = true;
		private boolean cookiesAccess = true;
		private boolean plugins = true;

		public void disableLocalStorage() {
			localStorage = false;
		}

		public void disallowJavaScriptAccessClipboard() {
			clipboardAccess = false;
		}

		public void disallowJavaScriptAccessCookies() {
			cookiesAccess = false;
		}

		public void disablePlugins() {
			plugins = false;
		}
	}
}
