// Stand-in for the JxBrowser Chromium engine (commercial): a frame failed to load a page.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;

public final class FrameLoadFailed {

	private final Frame frame;
	private final String url;
	private final String error;

	public FrameLoadFailed(Frame frame, String url, String error) {
		this.frame = frame;
		this.url = url;
		this.error = error;
	}

	/** The frame that stays shown: the one the failed load would have replaced. */
	public Frame frame() {
		return frame;
	}

	public String url() {
		return url;
	}

	/**
	 * Text here, where JxBrowser's error() answers a NetError.
	 */
	public String error() {
		return error;
	}
}
