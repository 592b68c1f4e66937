// Stand-in for the JxBrowser Chromium engine (commercial): a frame finished loading its page.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;

public final class FrameLoadFinished {

	private final Frame frame;

	public FrameLoadFinished(Frame frame) {
		this.frame = frame;
	}

	public Frame frame() {
		return frame;
	}
}
