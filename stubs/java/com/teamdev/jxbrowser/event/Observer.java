// Stand-in for the JxBrowser Chromium engine (commercial): an event observer.
package com.teamdev.jxbrowser.event;

public interface Observer<E> {

	void on(E event);
}
