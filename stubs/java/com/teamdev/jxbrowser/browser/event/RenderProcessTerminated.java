// Stand-in for the JxBrowser Chromium engine (commercial): the event of a page's render process
// ending. This stand-in has no render process, so the event never occurs.
package com.teamdev.jxbrowser.browser.event;

public final class RenderProcessTerminated {
}
