/*
 * Registers a global shortcut with its callback, returning an id for later unregistration.
 */
package com.selnolin.gui.utils;

public interface HotkeyBackend {
	int registerHotkey(GlobalHotkeys.ParsedShortcut shortcut, GlobalHotkeys.HotkeyCallback callback) throws Exception;

	void unregisterHotkey(int id) throws Exception;
}
