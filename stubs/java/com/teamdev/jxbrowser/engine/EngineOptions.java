// Stand-in for the JxBrowser Chromium engine (commercial): the options an engine is built with.
package com.teamdev.jxbrowser.engine;

public final class EngineOptions {

	private final RenderingMode renderingMode;
	private final boolean incognito;

	private EngineOptions(Builder builder) {
		this.renderingMode = builder.renderingMode;
		this.incognito = builder.incognito;
	}

	public static Builder newBuilder(RenderingMode renderingMode) {
		return new Builder(renderingMode);
	}

	public static final class Builder {

		private final RenderingMode renderingMode;
		private boolean incognito;

		private Builder(RenderingMode renderingMode) {
			this.renderingMode = renderingMode;
		}

		/** Nothing is stored by this stand-in anyway; the flag is only kept. */
		public Builder enableIncognito() {
			incognito = true;
			return this;
		}

		public EngineOptions build() {
			return new EngineOptions(this);
		}
	}
}
