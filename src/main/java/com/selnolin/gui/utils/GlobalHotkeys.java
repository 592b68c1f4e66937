package com.selnolin.gui.utils;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.hud.common.HudMenuWindow;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Keyboard shortcuts of Selnolin: global ones (the HUD menu actions, toggling
 * Selnolin's window, quitting it, toggling the HUD monitoring and the import),
 * registered system-wide through a platform-specific backend, and replayer ones,
 * resolved from key events. The calling code only talks to this class.
 */
public class GlobalHotkeys {

	/**
	 * The sections grouping the actions. Actions of a global family are
	 * registered system-wide.
	 */
	public enum Family {
		HUD_MENU("hotkeys.family.hud_menu", true),
		GLOBAL("hotkeys.family.global", true),
		REPLAYER_PLAYING("hotkeys.family.replayer_playing", false),
		REPLAYER_HANDS("hotkeys.family.replayer_hands", false),
		REPLAYER_TOOLBAR("hotkeys.family.replayer_toolbar", false);

		private final String label;
		private final boolean global;

		Family(String label, boolean global) {
			this.label = label;
			this.global = global;
		}

		public String getLabel() {
			return label;
		}

		public boolean isGlobal() {
			return global;
		}
	}

	/**
	 * The actions for which a shortcut can be defined, with the parameter key
	 * storing the shortcut and the label key shown for it.
	 */
	public enum Action {
		TOGGLE_CURRENT_HUD("hotkey.toggle_current_hud", "hotkeys.toggle_current_hud", Family.HUD_MENU),
		TOGGLE_ALL_HUDS("hotkey.toggle_all_huds", "hotkeys.toggle_all_huds", Family.HUD_MENU),
		TOGGLE_HISTORY_COLUMN("hotkey.toggle_history_column", "hotkeys.toggle_history_column", Family.HUD_MENU),
		LAST_HAND("hotkey.last_hand", "hotkeys.last_hand", Family.HUD_MENU),
		BOOKMARK_LAST_HAND("hotkey.bookmark_last_hand", "hotkeys.bookmark_last_hand", Family.HUD_MENU),
		REPLAY_GAME("hotkey.replay_game", "hotkeys.replay_game", Family.HUD_MENU),
		TOGGLE_SELNOLIN("hotkey.toggle_selnolin", "hotkeys.toggle_selnolin", Family.GLOBAL),
		QUIT_SELNOLIN("hotkey.quit_selnolin", "hotkeys.quit_selnolin", Family.GLOBAL),
		TOGGLE_HUD_MONITORING("hotkey.toggle_hud_monitoring", "hotkeys.toggle_hud_monitoring", Family.GLOBAL),
		TOGGLE_IMPORT("hotkey.toggle_import", "hotkeys.toggle_import", Family.GLOBAL),
		REPLAYER_PREVIOUS_ACTION("hotkey.replayer_previous_action", "hotkeys.replayer_previous_action", Family.REPLAYER_PLAYING),
		REPLAYER_NEXT_ACTION("hotkey.replayer_next_action", "hotkeys.replayer_next_action", Family.REPLAYER_PLAYING),
		REPLAYER_PLAY_STOP("hotkey.replayer_play_stop", "hotkeys.replayer_play_stop", Family.REPLAYER_PLAYING),
		REPLAYER_SPEED("hotkey.replayer_speed", "hotkeys.replayer_speed", Family.REPLAYER_PLAYING),
		REPLAYER_TIMELINE("hotkey.replayer_timeline", "hotkeys.replayer_timeline", Family.REPLAYER_PLAYING),
		REPLAYER_SOUNDS("hotkey.replayer_sounds", "hotkeys.replayer_sounds", Family.REPLAYER_PLAYING),
		REPLAYER_FIRST_HAND("hotkey.replayer_first_hand", "hotkeys.replayer_first_hand", Family.REPLAYER_HANDS),
		REPLAYER_TEN_LESS_HANDS("hotkey.replayer_ten_less_hands", "hotkeys.replayer_ten_less_hands", Family.REPLAYER_HANDS),
		REPLAYER_PREVIOUS_HAND("hotkey.replayer_previous_hand", "hotkeys.replayer_previous_hand", Family.REPLAYER_HANDS),
		REPLAYER_NEXT_HAND("hotkey.replayer_next_hand", "hotkeys.replayer_next_hand", Family.REPLAYER_HANDS),
		REPLAYER_TEN_MORE_HANDS("hotkey.replayer_ten_more_hands", "hotkeys.replayer_ten_more_hands", Family.REPLAYER_HANDS),
		REPLAYER_LAST_HAND("hotkey.replayer_last_hand", "hotkeys.replayer_last_hand", Family.REPLAYER_HANDS),
		REPLAYER_BOOKMARK("hotkey.replayer_bookmark", "hotkeys.replayer_bookmark", Family.REPLAYER_TOOLBAR),
		REPLAYER_SHOW_CARDS("hotkey.replayer_show_cards", "replayer.options.show_opponents_cards", Family.REPLAYER_TOOLBAR),
		REPLAYER_SHOW_PSEUDOS("hotkey.replayer_show_pseudos", "replayer.export.global.pseudo", Family.REPLAYER_TOOLBAR),
		REPLAYER_CONTINUOUS_PLAY("hotkey.replayer_continuous_play", "replayer.options.continuous_play", Family.REPLAYER_TOOLBAR),
		REPLAYER_NOTES("hotkey.replayer_notes", "hotkeys.replayer_notes", Family.REPLAYER_TOOLBAR);

		private final String property;
		private final String label;
		private final Family family;

		Action(String property, String label, Family family) {
			this.property = property;
			this.label = label;
			this.family = family;
		}

		public String getLabel() {
			return label;
		}

		public Family getFamily() {
			return family;
		}

		/**
		 * Replayer actions fall to the default branch and do nothing here.
		 */
		void run() {
			switch (this) {
			case TOGGLE_CURRENT_HUD: HudMenuWindow.toggleCurrentHUD(); break;
			case TOGGLE_ALL_HUDS: HudMenuWindow.toggleHUDs(); break;
			case TOGGLE_HISTORY_COLUMN: HudMenuWindow.toggleCurrentHistoryColumn(); break;
			case LAST_HAND: HudMenuWindow.showCurrentLastHand(); break;
			case BOOKMARK_LAST_HAND: HudMenuWindow.bookmarkCurrentLastHand(); break;
			case REPLAY_GAME: HudMenuWindow.replayCurrentGame(); break;
			case TOGGLE_SELNOLIN: toggleSelnolin(); break;
			case QUIT_SELNOLIN: quitSelnolin(); break;
			case TOGGLE_HUD_MONITORING: toggleHudMonitoring(); break;
			case TOGGLE_IMPORT: toggleImport(); break;
			default: break;
			}
		}
	}

	// Reentrancy guard : the quit shortcut is ignored while an exit is running.
	private static boolean quitting = false;

	private static final String EMPTY = "";
	private static final String NONE = "NONE";
	private static final String WINAMAX_NAV = "hotkey.replayer_winamax_nav";

	private static void toggleSelnolin() {
		SelnolinWindow window = SelnolinWindow.getWindow();
		if (window == null) {
			return;
		}
		// Active and visible : minimize it. Otherwise bring it back to the front.
		boolean windowMinimized = (window.getExtendedState() & Frame.ICONIFIED) != 0
				|| !window.isVisible();
		// Active and shown: minimize. Minimized, hidden or in the background: restore and raise.
		if (window.isActive() && !windowMinimized) {
			window.setState(Frame.ICONIFIED);
			return;
		}
		window.showWindow();
		window.toFront();
	}

	private static void quitSelnolin() {
		SelnolinWindow window = SelnolinWindow.getWindow();
		// A second quit while one is running, or while the window is already exiting, is ignored.
		if (quitting || window == null || window.isExiting()) {
			return;
		}
		// Do nothing before the application is fully initialized.
		if (!SelnolinApplication.getApplicationService().isInited()) {
			return;
		}
		// The shortcut quits only when the window's close operation is HIDE_ON_CLOSE.
		if (window.getDefaultCloseOperation() != JFrame.HIDE_ON_CLOSE) {
			return;
		}
		quitting = true;
		try {
			window.exit(false);
		} finally {
			quitting = false;
		}
	}

	private static void toggleHudMonitoring() {
		if (!SelnolinApplication.getApplicationService().isInited() || MainPanel.getMainPanel() == null) {
			return;
		}
		// HUDs on/off toggle button of the main panel.
		AbstractButton hudToggleButton = MainPanel.getMainPanel().getHudActivateToggleButton();
		// A disabled button is left alone.
		if (hudToggleButton.isEnabled()) {
			hudToggleButton.doClick();
		}
	}

	private static void toggleImport() {
		if (!SelnolinApplication.getApplicationService().isInited() || MainPanel.getMainPanel() == null) {
			return;
		}
		// "Start import" button of the import panel.
		AbstractButton importToggleButton = SelnolinWindow.getWindow()
				.getImportPanel().getGameImportProgressionPanel().getStartImportButton();
		if (importToggleButton.isEnabled()) {
			importToggleButton.doClick();
		}
	}
	// Shortcuts are given in a portable textual form : "CTRL+SHIFT+H".

	// Symbolic names of the keys, in the convention of KeyEvent codes names.
	private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
	private static final Map<String, Integer> KEY_CODES = new HashMap<>();
	static {
		// VK_A to VK_Z and VK_0 to VK_9 have the same values as these characters.
		for (char c = 'A'; c <= 'Z'; c++) {
			key(c, "" + c);
		}
		for (char c = '0'; c <= '9'; c++) {
			key(c, "" + c);
		}
		// F1 to F11 only; F12 has no name, so it is an unsupported key.
		for (int i = 0; i < 11; i++) {
			key(KeyEvent.VK_F1 + i, "F" + (i + 1));
		}
		for (int i = 0; i < 10; i++) {
			key(KeyEvent.VK_NUMPAD0 + i, "NUM" + i);
		}
		key(KeyEvent.VK_LEFT, "LEFT");
		key(KeyEvent.VK_UP, "UP");
		key(KeyEvent.VK_RIGHT, "RIGHT");
		key(KeyEvent.VK_DOWN, "DOWN");
		key(KeyEvent.VK_HOME, "HOME");
		key(KeyEvent.VK_END, "END");
		key(KeyEvent.VK_PAGE_UP, "PAGE_UP");
		key(KeyEvent.VK_PAGE_DOWN, "PAGE_DOWN");
		key(KeyEvent.VK_SPACE, "SPACE");
	}

	/**
	 * Both maps stay in step, giving one name per code and one code per name.
	 */
	private static void key(int code, String name) {
		KEY_NAMES.put(code, name);
		KEY_CODES.put(name, code);
	}

	private static HotkeyBackend backend;
	private static boolean unavailable = false;

	/**
	 * Holds the stored form (null, NONE or a shortcut), not the effective shortcut. getShortcut
	 * resolves it.
	 */
	private static final Map<Action, String> shortcuts = new EnumMap<>(Action.class);
	private static boolean loaded = false;

	/**
	 * Backend ids of the registered global actions, used to release them.
	 */
	private static final Map<Action, Integer> registered = new EnumMap<>(Action.class);
	private static final Set<Action> failed = EnumSet.noneOf(Action.class);
	// Replayer navigation convention, read lazily from the parameters.
	private static Boolean winamaxNav = null;

	public interface HotkeyCallback {
		void onHotkey();
	}

	/**
	 * Registers the global shortcuts from the stored values.
	 */
	public static synchronized void init() {
		registerAll();
	}

	public static synchronized String getShortcut(Action action) {
		load();
		// For an action with a default shortcut, nothing stored means the default
		// and a stored NONE means no shortcut.
		String stored = shortcuts.get(action);
		String pageKey = getDefaultShortcut(action);
		if (pageKey == null) {
			return stored;
		}
		// A stored value is read against the default. For TOGGLE_CURRENT_HUD, nothing stored gives
		// "CTRL+H", a stored "NONE" gives null, and "CTRL+J" gives "CTRL+J". Actions without a
		// default return the stored value as is.
		return stored == null ? pageKey : NONE.equals(stored) ? null : stored;
	}

	public static synchronized boolean isDefault(Action action) {
		load();
		// True only for an action that has a default and nothing stored.
		return getDefaultShortcut(action) != null && shortcuts.get(action) == null;
	}

	/**
	 * True when the action uses its default shortcut and no other non-global
	 * action has been explicitly given that same key.
	 */
	public static synchronized boolean isPageKey(Action action) {
		if (!isDefault(action)) {
			return false;
		}
		String pageKey = getDefaultShortcut(action);
		for (Action other : Action.values()) {
			if (other != action && !other.getFamily().isGlobal() && !isDefault(other)
					&& pageKey.equals(getShortcut(other))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The default shortcut of an action, following the configured navigation
	 * convention : Winamax-like (Left / Right for actions, Down / Up for hands)
	 * or the default one (Down / Up for actions, Left / Right for hands).
	 * Null when the action has no default shortcut.
	 */
	public static synchronized String getDefaultShortcut(Action action) {
		// The convention is read from the parameters on first use and then cached.
		boolean winamax = isWinamaxNav();
		switch (action) {
		case TOGGLE_CURRENT_HUD: return "CTRL+H";
		case TOGGLE_ALL_HUDS: return "ALT+H";
		case REPLAYER_PREVIOUS_ACTION: return winamax ? "LEFT" : "DOWN";
		case REPLAYER_NEXT_ACTION: return winamax ? "RIGHT" : "UP";
		case REPLAYER_PREVIOUS_HAND: return winamax ? "DOWN" : "LEFT";
		case REPLAYER_NEXT_HAND: return winamax ? "UP" : "RIGHT";
		case REPLAYER_PLAY_STOP: return "SPACE";
		case REPLAYER_SPEED: return "S";
		case REPLAYER_TIMELINE: return "T";
		case REPLAYER_SOUNDS: return "M";
		default: return null;
		}
	}

	private static boolean isWinamaxNav() {
		if (winamaxNav == null) {
			// Any value other than "true" (case ignored) means the default convention.
			winamaxNav = Boolean.parseBoolean(
					ParameterService.getParamsPropertiesString(WINAMAX_NAV, "false"));
		}
		return winamaxNav;
	}

	/** The pattern used by the replayer shortcuts (Winamax-like when true). */
	public static synchronized void setReplayerWinamaxNav(boolean winamax) {
		// The parameter is written only on a real change. Navigation actions whose stored form is
		// null then move to the new default keys.
		if (winamax != isWinamaxNav()) {
			winamaxNav = winamax;
			ParameterService.updateParamsProperties(WINAMAX_NAV, String.valueOf(winamax));
		}
	}

	private static void load() {
		if (loaded) {
			return;
		}
		for (Action action : Action.values()) {
			String stored = ParameterService.getParamsPropertiesString(action.property, EMPTY);
			shortcuts.put(action, stored.isEmpty() ? null : stored);
		}
		loaded = true;
	}

	/**
	 * The stored form of a shortcut : null for the default one, NONE for no
	 * shortcut on an action having a default, otherwise the shortcut itself.
	 * (Inverse of getShortcut.)
	 */
	static String toKept(Action action, String shortcut) {
		String pageKey = getDefaultShortcut(action);
		if (pageKey == null) {
			return shortcut;
		}
		if (shortcut == null) {
			return NONE;
		}
		// A shortcut equal to the default is stored as null, so the action keeps following its
		// default. The default of the navigation actions changes with the Winamax convention.
		return shortcut.equals(pageKey) ? null : shortcut;
	}

	/**
	 * Applies the given shortcuts (null = no shortcut) of the changed actions,
	 * persists them and registers the global ones again. Returns the actions whose
	 * shortcut could not be registered.
	 */
	public static synchronized Set<Action> apply(Map<Action, String> values, Set<Action> changed) {
		Map<String, String> props = new HashMap<>();
		for (Action a : changed) {
			String kept = toKept(a, values.get(a));
			shortcuts.put(a, kept);
			// A null stored form is written as an empty string, which load() reads back as null.
			props.put(a.property, kept == null ? EMPTY : kept);
		}
		// From here load() no longer reads the parameters, and the map is taken as is.
		loaded = true;
		// Persist all the changes at once.
		ParameterService.updateParamsProperties(props);
		// Old registrations are released before registering again, so ids do not pile up in the
		// backend.
		unregisterAll();
		registerAll();
		return getFailed();
	}

	public static synchronized Set<Action> getFailed() {
		// failed is an EnumSet, so copyOf works even when it is empty. Callers get a copy they can
		// change.
		return EnumSet.copyOf(failed);
	}

	/** Releases the global shortcuts until resume is called. */
	public static synchronized void suspend() {
		unregisterAll();
	}

	/** Registers the global shortcuts again. */
	public static synchronized void resume() {
		// Unregistering first makes resume harmless when suspend was not called.
		unregisterAll();
		registerAll();
	}

	public static synchronized boolean isAvailable() {
		// The backend is created once. The unavailable flag keeps a failed creation from being
		// retried on each call.
		if (backend == null && !unavailable) {
			try {
				backend = GuiUtils.isMac() ? new HotkeyBackendMac() : new HotkeyBackendWin();
			} catch (Throwable t) {
				unavailable = true;
				// The application keeps on working without global hotkeys.
				SelnolinUtils.error("global hotkeys unavailable: " + t, t);
			}
		}
		return backend != null;
	}

	private static void registerAll() {
		// failed only describes the latest registration pass.
		failed.clear();
		for (Action action : Action.values()) {
			// Only the global shortcuts are registered with the backend.
			String shortcut = getShortcut(action);
			// Replayer shortcuts are never registered with the backend; they are resolved from key
			// events by getReplayerAction.
			if (shortcut == null || !action.getFamily().isGlobal()) {
				continue;
			}
			// An id stays -1 when the backend throws, and any id not above zero counts as a
			// failure.
			int id = -1;
			try {
				// When no backend can be created, every global action that has a shortcut ends up
				// in failed.
				if (!isAvailable()) {
					failed.add(action);
					continue;
				}
				id = backend.registerHotkey(parseShortcut(shortcut), new HotkeyCallback() {
					@Override
					public void onHotkey() {
						// The action touches Swing components, so it is run on the event dispatch
						// thread whatever thread the backend calls from.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								action.run();
							}
						});
					}
				});
			} catch (Throwable t) {
				SelnolinUtils.error("hotkey " + shortcut + ": " + t, t);
			}
			if (id > 0) {
				registered.put(action, id);
			} else {
				failed.add(action);
			}
			SelnolinUtils.info("hotkey " + action + " " + shortcut + (id > 0 ? " registered" : " REFUSED"));
		}
	}

	private static void unregisterAll() {
		for (int id : registered.values()) {
			try {
				// Ids are only recorded after the backend returned them, so the backend exists
				// here.
				backend.unregisterHotkey(id);
			} catch (Throwable t) {
				SelnolinUtils.error("hotkey " + id + ": " + t, t);
			}
		}
		registered.clear();
	}

	/** Textual form of a key event, or null for an unsupported key. */
	public static String fromKeyEvent(KeyEvent e) {
		String key = KEY_NAMES.get(e.getKeyCode());
		if (key == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Modifiers are always written in the order CTRL, ALT, SHIFT, CMD. getReplayerAction
		// compares whole strings, so this order must match the builder in the other
		// getReplayerAction overload.
		if (e.isControlDown()) {
			sb.append("CTRL+");
		}
		if (e.isAltDown()) {
			sb.append("ALT+");
		}
		if (e.isShiftDown()) {
			sb.append("SHIFT+");
		}
		if (e.isMetaDown()) {
			sb.append("CMD+");
		}
		return sb.append(key).toString();
	}

	/** The replayer action triggered by the pressed key, if any. */
	public static Action getReplayerAction(KeyEvent e) {
		return getReplayerAction(fromKeyEvent(e));
	}

	/** Same, from a key code and the modifier flags. */
	public static Action getReplayerAction(int keyCode, boolean ctrl, boolean alt, boolean shift, boolean meta) {
		String key = KEY_NAMES.get(keyCode);
		if (key == null) {
			return null;
		}
		// Same order as fromKeyEvent, so the same chord gives the same text.
		StringBuilder sb = new StringBuilder();
		if (ctrl) {
			sb.append("CTRL+");
		}
		if (alt) {
			sb.append("ALT+");
		}
		if (shift) {
			sb.append("SHIFT+");
		}
		if (meta) {
			sb.append("CMD+");
		}
		return getReplayerAction(sb.append(key).toString());
	}

	/**
	 * The replayer action assigned to the given textual shortcut, if any. Actions
	 * still using their default shortcut are ignored.
	 */
	private static Action getReplayerAction(String shortcut) {
		if (shortcut == null) {
			return null;
		}
		for (Action action : Action.values()) {
			// Actions on their default are skipped here, and isPageKey tells whether a default key
			// is still free. With the default convention, setting REPLAYER_SPEED to "RIGHT" makes
			// "RIGHT" resolve to REPLAYER_SPEED, and isPageKey(REPLAYER_NEXT_HAND) becomes false.
			if (!action.getFamily().isGlobal() && !isDefault(action) && shortcut.equals(getShortcut(action))) {
				return action;
			}
		}
		return null;
	}

	public static String getRefusal(Action action, String shortcut) {
		ParsedShortcut sc = parseShortcut(shortcut);
		boolean global = action.getFamily().isGlobal();
		// A global hotkey must hold a modifier (CTRL/ALT/CMD), or be a function key.
		if (global && !sc.ctrl && !sc.alt && !sc.cmd && !sc.key.matches("F\\d+")) {
			return "hotkeys.invalid.modifier";
		}
		// Space cannot be a global hotkey.
		if (global && sc.key.equals("SPACE")) {
			return "hotkeys.invalid.key";
		}
		// On Windows, Ctrl+Alt is AltGr : these chords must not be used (except
		// with Shift).
		if (!GuiUtils.isMac() && sc.ctrl && sc.alt && !sc.shift && sc.key.matches("[A-Z0-9]")) {
			return "hotkeys.invalid.altgr";
		}
		// Bare modifier plus a key used by text editing (copy, paste, cut, select
		// all, undo / redo) or by the system menus on macOS.
		boolean alone = !sc.alt && !sc.shift;
		if (!GuiUtils.isMac() && alone && sc.ctrl && !sc.cmd && sc.key.matches("[CVXZYA]")) {
			return "hotkeys.invalid.reserved";
		}
		if (GuiUtils.isMac() && alone && sc.cmd && !sc.ctrl && sc.key.matches("[A-Z0-9]")) {
			return "hotkeys.invalid.reserved";
		}
		return null;
	}

	/** The Swing key stroke of an action's shortcut, or null. */
	public static KeyStroke getKeyStroke(Action action) {
		String shortcut = getShortcut(action);
		if (shortcut == null) {
			return null;
		}
		ParsedShortcut sc = parseShortcut(shortcut);
		// A key name not in the table gives no key stroke.
		Integer code = KEY_CODES.get(sc.key);
		return code == null ? null : KeyStroke.getKeyStroke(code, getModifiers(sc));
	}

	/** The displayable form of an action shortcut. */
	public static String getDisplayText(Action action) {
		return getDisplayText(getShortcut(action));
	}

	/** The displayable form of a shortcut, in the conventions of the platform. */
	public static String getDisplayText(String shortcut) {
		if (shortcut == null) {
			return null;
		}
		ParsedShortcut sc = parseShortcut(shortcut);
		Integer code = KEY_CODES.get(sc.key);
		// A key without a code is shown as its raw text.
		String key = code == null ? sc.key : KeyEvent.getKeyText(code);
		int modifiers = getModifiers(sc);
		if (modifiers == 0) {
			return key;
		}
		// On macOS the modifier symbols are joined to the key without '+'.
		return KeyEvent.getKeyModifiersText(modifiers) + (GuiUtils.isMac() ? "" : "+") + key;
	}

	private static int getModifiers(ParsedShortcut sc) {
		return (sc.ctrl ? InputEvent.CTRL_MASK : 0)
				| (sc.alt ? InputEvent.ALT_MASK : 0)
				| (sc.shift ? InputEvent.SHIFT_MASK : 0)
				| (sc.cmd ? InputEvent.META_MASK : 0);
	}

	static class ParsedShortcut {
		final boolean ctrl;
		final boolean shift;
		final boolean alt;
		final boolean cmd;
		final String key;

		ParsedShortcut(boolean ctrl, boolean shift, boolean alt, boolean cmd, String key) {
			this.ctrl = ctrl;
			this.shift = shift;
			this.alt = alt;
			this.cmd = cmd;
			this.key = key;
		}
	}

	static ParsedShortcut parseShortcut(String text) {
		if (text == null) {
			throw new IllegalArgumentException("Shortcut = null");
		}
		// The English locale keeps upper-casing independent of the default locale. Splitting on
		// '+' means a '+' key cannot be named. With several non-modifier parts the last one wins
		// ("A+B" gives "B"). "CTRL+" has no key and throws, while an empty text yields an empty
		// key.
		String[] parts = text.toUpperCase(Locale.ENGLISH).trim().split("\\+");
		boolean ctrl = false;
		boolean shift = false;
		boolean alt = false;
		boolean cmd = false;
		String key = null;
		for (String part : parts) {
			part = part.trim();
			if (part.equals("CTRL") || part.equals("CONTROL")) {
				ctrl = true;
			} else if (part.equals("SHIFT")) {
				shift = true;
			} else if (part.equals("ALT") || part.equals("OPTION")) {
				alt = true;
			} else if (part.equals("CMD") || part.equals("COMMAND") || part.equals("META")) {
				cmd = true;
			} else {
				key = part;
			}
		}
		if (key == null) {
			throw new IllegalArgumentException("No key specified in shortcut: " + text);
		}
		return new ParsedShortcut(ctrl, shift, alt, cmd, key);
	}

}
