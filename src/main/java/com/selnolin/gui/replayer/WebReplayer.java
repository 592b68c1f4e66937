/*
 * Embeds a browser view that hosts the web replayer page and drives it from Swing by calling named
 * JavaScript functions through IBrowserInstance.execute. The constructor reads a debug flag from
 * params.properties and creates a browser instance whose manager binds the shared ReplayBridge as
 * the page's "bridge" property. It then loads either a fixed local HTTPS address or the
 * application's own server. initHand pushes language, street-pot setting, the serialized hand, a
 * bbMode listener script, the review check and shortcuts. The page reports bbMode through the
 * bridge, and the static bbMode flag here is read by other Swing code.
 */
package com.selnolin.gui.replayer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.gui.MainPanel;
import com.selnolin.gui.replayer.model.ReplayHand;
import com.selnolin.gui.utils.GlobalHotkeys;
import com.selnolin.x3.application.BrowserInstanceManager;
import com.selnolin.x3.application.IBrowserInstance;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.common.ReplayBridge;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WebReplayer extends JPanel {

	/**
	 * The constructor overwrites this from replayer.debug. A missing file or a missing key throws
	 * inside the try, which leaves the previous value in place.
	 */
	public static boolean DEBUG = false;
	
	public static final String PROPERTY_STREET_POTS = "replayer_street_pots";
	/**
	 * Marked volatile so a write made on one thread is seen by readers on any other. It defaults
	 * to true.
	 */
	private static volatile boolean bbMode = true;

	public static boolean isBbMode() {
		return bbMode;
	}

	/**
	 * Any value other than the exact string "false" means true. For example, "null", which the
	 * page sends when localStorage has no bbMode, gives true. Only a real change schedules a
	 * repaint, which runs later on the Swing event thread. The replayer or its logs panel may not
	 * exist yet, hence the null checks.
	 */
	public static void setBbMode(final String value) {
		final boolean mode = !"false".equals(value);
		if(mode != bbMode) {
			bbMode = mode;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					final Replayer replayer = MainPanel.getReplayer();
					if(replayer != null && replayer.replayerLogsPanel != null) {
						replayer.replayerLogsPanel.repaint();
					}
				}
			});
		}
	}

	/**
	 * The window.selnolinBbMode flag makes the setItem wrapper install once per page, although
	 * initHand runs this on every hand. Without it, each call would wrap setItem again and report
	 * one change several times. The last statement pushes the current value at once.
	 */
	private static final String BB_MODE_SCRIPT = "(function () { if (!window.selnolinBbMode) { "
			+ " window.selnolinBbMode = true;  var setItem = Storage.prototype.setItem; "
			+ " Storage.prototype.setItem = function (key, value) {   setItem.apply(this, arguments); "
			+ "  if (key === 'bbMode' && window.bridge) { window.bridge.setBbMode(String(value)); }  }; } "
			+ "if (window.bridge) { window.bridge.setBbMode(String(localStorage.getItem('bbMode'))); }"
			+ "})();";

	/**
	 * This stays null if the browser setup below throws. Each method that uses it catches the
	 * resulting exception and logs it.
	 */
	IBrowserInstance instance;
	/**
	 * Resolved during field initialization, before the constructor body runs, so it is ready when
	 * the manager callbacks bind it.
	 */
	ReplayBridge bridge = SelnolinApplication.getGuiService().getReplayBridge();
	JComponent view = null;

	public WebReplayer() {
		super(new BorderLayout(0, 0));
		SelnolinUtils.info("WEBREPLAYER CREATED");
		Reader reader = null;
		BufferedReader buf = null;
		try {
			File file = new File(SelnolinUtils.getInstallFolder(), "params.properties");
			reader = new FileReader(file);
			buf = new BufferedReader(reader);
			Properties props = new Properties();
			props.load(buf);
			DEBUG = Boolean.parseBoolean(props.getProperty("replayer.debug").toString());
		} catch (Exception e) {
		} finally {
			// Each close has its own catch, so a null or failing buf does not stop reader from
			// being closed.
			try {
				buf.close();
			} catch (Exception e) {
			}
			try {
				reader.close();
			} catch (Exception e) {
			}
		}
		try {
			// The bridge is set again at init, at script-context creation and at frame load. That
			// way window.bridge is present in whichever page context the script sees.
			instance = SelnolinApplication.getBrowserService().getInstance(new BrowserInstanceManager(false) {

				public void onInit() {
					getInstance().setBrowserProperty("bridge", bridge);
				};
				@Override
				public void onScriptContextCreated() {
					getInstance().setBrowserProperty("bridge", bridge);
				}
				@Override
				public void onFinishLoadingFrame() {
					getInstance().setBrowserProperty("bridge", bridge);
				}
			});
			view = instance.getBrowserView();
			add(view, BorderLayout.CENTER);
			SelnolinUtils.info("server port:" + SelnolinApplication.getServerPort());
			String url = null;
			// Both branches append the lower-case locale language and a random t value, for
			// example /opencards/fr/s/?t=0.4271. This makes every load's URL differ.
			if (DEBUG == true) {
				url = "https://localhost:7743/opencards/" + I18NManager.getCurrentLocale().getLanguage().toLowerCase() + "/s/?t="
						+ Math.random();

			} else {
				url = "http://localhost:" + SelnolinApplication.getServerPort() + "/opencards/"
						+ I18NManager.getCurrentLocale().getLanguage().toLowerCase() + "/s/?t="
						+ Math.random();
			}
			instance.loadURL(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JComponent getView() {
		return this.view;
	}

	/**
	 * Language and the street-pot flag are sent before playHand. playHand receives the hand as
	 * JSON, the anonymous flag (the inverse of show-pseudos), show-opponent-cards, and the hand's
	 * index and total count. The bbMode script then runs on every hand, and its page flag keeps
	 * that repetition harmless. setShortcuts sits outside the try, so it still runs when an
	 * earlier step throws.
	 */
	public void initHand(PokerHand replayHand, int index, int size, boolean post) {
		try {
			ReplayHand webHand = SelnolinApplication.getSocialService().prepareHand(replayHand);
			ObjectMapper mapper = new ObjectMapper();
			instance.execute("setLng", I18NManager.getCurrentLocale().getLanguage().toLowerCase());
			setShowStreetPots();
			instance.execute("playHand", mapper.writeValueAsString(webHand), !SelnolinApplication.getParametersService().isReplayerShowPseudos(),
					SelnolinApplication.getParametersService().isReplayerShowOpponentCards(), index, size);
			instance.executeJavaScript(BB_MODE_SCRIPT);
			this.checkReviewMode(post);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		setShortcuts();
	}

	public void execute(String f) {
		try {
			instance.execute(f);
		} catch (Exception e) {
			SelnolinUtils.error("replayer " + f + ": " + e, e);
		}
	}

	/**
	 * Only actions whose family is not global are sent. Each becomes an insertion-ordered map of
	 * id, translated label, display keys and legacy flag, and the list is serialized as one JSON
	 * array.
	 */
	public void setShortcuts() {
		try {
			List<Map<String, Object>> shortcuts = new ArrayList<Map<String, Object>>();
			for(GlobalHotkeys.Action action:GlobalHotkeys.Action.values()) {
				if(!action.getFamily().isGlobal()) {
					Map<String, Object> shortcut = new LinkedHashMap<String, Object>();
					shortcut.put("id", action.name());
					shortcut.put("label", I18NManager.getMessage(action.getLabel()));
					shortcut.put("keys", GlobalHotkeys.getDisplayText(action));
					shortcut.put("legacy", GlobalHotkeys.isPageKey(action));
					shortcuts.add(shortcut);
				}
			}
			instance.execute("setShortcuts", new ObjectMapper().writeValueAsString(shortcuts));
		} catch (Exception e) {
			SelnolinUtils.error("replayer shortcuts: " + e, e);
		}
	}

	public void stopReplayer() {
		try {
			instance.execute("stop");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The page is stopped and the summary shown only when post is true and review mode is off.
	 * Otherwise nothing is sent.
	 */
	public void checkReviewMode(boolean post) {
		if (post && !SelnolinApplication.getParametersService().isReplayerModeReview()) {
			try {
				instance.execute("stop");
				instance.execute("showHandSummary");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setAnonymous() {
		try {
			// The page takes "anonymous", so the show-pseudos setting is negated, as in initHand.
			instance.execute("setAnonymous", !SelnolinApplication.getParametersService().isReplayerShowPseudos());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setShowStreetPots() {
		try {
			// Reads the setting with a default of true when it was never stored.
			instance.execute("setShowStreetPots", SelnolinApplication.getParametersService().getPropertyBoolean(PROPERTY_STREET_POTS, true));
		} catch (Exception e) {
			SelnolinUtils.error("replayer street pots: " + e, e);
		}
	}

	public void setShowAllCards() {
		try {
			instance.execute("setShowAllCards", SelnolinApplication.getParametersService().isReplayerShowOpponentCards());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setFullscreen(boolean fs) {
		try {
			instance.execute("setFullscreen", fs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Releases the browser instance. Any later execute call goes through the same catch-and-log
	 * paths.
	 */
	public void shutdown() {
		try {
			instance.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
