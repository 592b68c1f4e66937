/*
 * Builds and drives the display laid over one monitored table window: a menu window, one label
 * window per seat, an optional history column, and a borderless board dialog that shows a hand's
 * cards and pot. Each constructor links the HUD to the monitored window, registers it in a static
 * list and starts a 200 ms timer. On each tick, checkAll re-reads the window's bounds, visibility
 * and focus, then repositions, hides or removes the HUD. handMuck and showCards fill the board,
 * and timeAndHide clears it after the configured delay. hideForever is the terminal state: it
 * stops the timer, unregisters the HUD and disposes its windows.
 */
package com.selnolin.x3.gui.hud.common;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.replayer.model.ReplayGame;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.gui.monitoring.RoomMonitoringUtils;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.common.RoomWindow;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * HUD displayed over a monitored poker table: player labels, menu, history
 * column and board window.
 */

public class HUD implements GlobalVariables, HudVariables, FilterVariables {

	/**
	 * Static registry of live HUDs. init adds each new HUD, hideForever removes it, and checkAlive
	 * treats a HUD missing from the list as dead.
	 */
	public static final List<HUD> activeHuds = new ArrayList<HUD>();

	/**
	 * The four display flags are read from the parameters service once per instance; their setters
	 * change only this HUD.
	 */
	private boolean showPseudos = SelnolinApplication.getParametersService().getPropertyBoolean("hud_show_pseudos");
	private boolean showNbHands = SelnolinApplication.getParametersService().getPropertyBoolean("hud_show_nbhands");
	private boolean showCategories = SelnolinApplication.getParametersService().getPropertyBoolean("hud_show_categories");
	private boolean showZones = SelnolinApplication.getParametersService().getPropertyBoolean("hud_show_categories");

	/**
	 * Constructor for a real table. The order matters: monitored is assigned and linked before
	 * reloadDefaultHuds reads the game through it, the seat count is set before the seat windows
	 * are built, and the board dialog exists before hideCards touches it. setMonitoring(true) runs
	 * while hudMenuWindow is still null, so its menu reload is skipped here.
	 */
	public HUD(IMonitoredWindow<? extends INativeWindow> monitored, String reason) {
		SelnolinUtils.info("new hud:" + monitored.getGame().getName());

		setMonitoring(true);
		this.reason = reason;
		// Pre-increment, so the first HUD gets id 1 and later HUDs get increasing ids.
		id = ++hudIncrement;
		this.monitored = monitored;
		getMonitored().setHud(this);
		reloadDefaultHuds("Constructor for real table (" + reason + ")");
		setNbSeats(getGame().getNbSeatsForHud());

		hudMenuWindow = new HudMenuWindow(this, false);

		cardsPanel.setOpaque(true);
		cardsPanel.setBackground(Color.BLACK);
		globalCardsPanel.setToolTipText(I18NManager.getMessage("replayer.open"));
		globalCardsPanel.setCursor(handCursor);
		// A click on the board opens the replayer on the hand the board is showing, using the same
		// index rule as showCards.
		globalCardsPanel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				PokerGame game = getGame();

				// With 12 hands and nbHandsBefore 3 (three showCards calls), handIndex is 9, the
				// hand on the board. With nbHandsBefore 0, the size is taken and then reduced by
				// one, giving 11, the last hand. If nbHandsBefore is larger than the hand count,
				// the index stays 0.
				int handIndex = 0;
				if (game.getHands().size() >= nbHandsBefore) {
					handIndex = game.getHands().size() - nbHandsBefore;
				}
				if (nbHandsBefore == 0) {
					handIndex--;
				}
				// For the two room types tested here, every hand takes the game's seat count
				// before being replayed.
				if (game.getRoomType() == RoomVariables.RoomType.EVEREST_BETCLIC_FR || game.getRoomType() == RoomVariables.RoomType.PARTOUCHE) {
					for (PokerHand hand : game.getHands()) {
						hand.setNbSeats(game.getNbSeats());
					}
				}

				// Hand ids are in getHands() order, so handIndex picks the same hand in the
				// replayer.
				ReplayGame monitor = new ReplayGame(HUD.this.getAllHandIds(), game.getSessionType());
				monitor.setCurrentHandIndex(handIndex);
				MainPanel.replay(monitor);
			}
		});

		globalCardsPanel.add(cardsPanel, BorderLayout.CENTER);
		potLabel.setOpaque(true);
		potLabel.setBackground(Color.BLACK);
		globalCardsPanel.add(potLabel, BorderLayout.NORTH);
		indexLabel.setOpaque(true);
		indexLabel.setBackground(Color.BLACK);
		globalCardsPanel.add(indexLabel, BorderLayout.SOUTH);

		// Board dialog: opacity comes from the display service and it has no border. setVisible
		// really shows the window only once; after that, showing and hiding only switch opacity
		// between 1 and 0, so a hidden board stays on screen fully transparent.
		boardWindow = new HudDialog(getMonitored().getReferenceDialog()) {

			@Override
			public float getTransparency() {
				return SelnolinApplication.getHudDisplayService().getWindowOpacity();
			}

			@Override
			public int getBorderWidth() {
				return 0;
			}

			@Override
			public void setVisible(boolean show) {
				if (isAlwaysOnTop()) {
				}
				
				if (show && !isVisible()) {
				    super.setVisible(show);
				}

				if (show) {
					setOpacity(1.0F);

					return;
				}
				setOpacity(0.0F);
			}
		};
		// The window is an undecorated, non-focusable popup, so showing it never takes focus from
		// the table. APPLICATION_EXCLUDE keeps application-modal dialogs from blocking it.
		getBoardWindow().setTitle("SELNOLIN:boardWindow");
		getBoardWindow().setType(Window.Type.POPUP);
		getBoardWindow().setUndecorated(true);
		getBoardWindow().setFocusable(false);
		getBoardWindow().setFocusableWindowState(false);
		getBoardWindow().setAutoRequestFocus(false);
		// 0 is JRootPane.NONE, so the root pane draws no frame.
		getBoardWindow().getRootPane().setWindowDecorationStyle(0);
		getBoardWindow().setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		getBoardWindow().setContentPane(globalCardsPanel);

		// Fixed for the HUD's life; it is true only for the two room types tested. Seat windows
		// read it through the hideInfos override in createPlayerWindow.
		hide = (getMonitored().getGame().getRoomType() == RoomVariables.RoomType.POKERSTARS) || (getMonitored().getGame().getRoomType() == RoomVariables.RoomType.FULLTILT);

		int nbLabels = getMonitored().getGame().getNbSeatsForHud();
		// One label window per seat the game reports, with seats numbered from 1.
		for (int k = 0; k < nbLabels; k++) {
			HudPlayerWindow playerWnd = createPlayerWindow(k + 1);
			getHudPlayerWindows().add(playerWnd);
		}
		// Seeds lastBounds so the first checkNewsPositions only repositions the windows if the
		// table moved after construction.
		setLastBounds(getMonitored().getWindow().getBounds());
		getHudMenuWindow().setToReload(true);
		reloadFontSize();

		hideCards();
		// The lock state is re-read, then pushed to the seat windows and the menu, which must
		// already exist.
		isLocked = SelnolinApplication.getParametersService().getPropertyBoolean("defaultLockedHud");
		setLockHUD();

		// && binds tighter than ||. Labels start hidden either for a fast-fold specialty outside
		// the two excluded room types, or whenever the hide-at-startup parameter is set, whatever
		// the game.
		if (((getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_CG_TYPE) || (getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_TYPE) || (getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_KO_TYPE))
				&& (getGame().getRoomType() != RoomVariables.RoomType.WINAMAX) && getGame().getRoomType() != RoomVariables.RoomType.POKERSTARS || SelnolinApplication.getParametersService().isHideAtStartup()) {
			hudMenuWindow.hideHudLabels();
		}
		getBoardWindow().setVisible(true);
		// Runs last, so the timer never sees a HUD that is only partly built.
		init();
	}

	/**
	 * Replayer constructor. The replayer flag is set before reloadDefaultHuds so that method takes
	 * its replayer branch. hide is false, the menu is built in replayer mode, the pot label goes
	 * south and there is no index label. Seat windows are plain HudPlayerWindow objects without
	 * the hideInfos override.
	 */
	public HUD(IMonitoredWindow<? extends INativeWindow> monitored) {
		setMonitoring(true);
		setReplayer(true);
		this.reason = "REPLAYER";
		id = ++hudIncrement;
		this.monitored = monitored;
		getMonitored().setHud(this);
		reloadDefaultHuds("Constructor for replayer");
		hide = false;
		setNbSeats(getGame().getNbSeatsForHud());

		hudMenuWindow = new HudMenuWindow(this, true);

		cardsPanel.setOpaque(true);
		cardsPanel.setBackground(Color.BLACK);

		globalCardsPanel.setToolTipText(I18NManager.getMessage("replayer.open"));
		globalCardsPanel.setCursor(handCursor);
		globalCardsPanel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				PokerGame game = getGame();

				int handIndex = 0;
				if (game.getHands().size() >= nbHandsBefore) {
					handIndex = game.getHands().size() - nbHandsBefore;
				}
				if (nbHandsBefore == 0) {
					handIndex--;
				}
				if (game.getRoomType() == RoomVariables.RoomType.EVEREST_BETCLIC_FR || game.getRoomType() == RoomVariables.RoomType.PARTOUCHE) {
					for (PokerHand hand : game.getHands()) {
						hand.setNbSeats(game.getNbSeats());
					}
				}

				ReplayGame monitor = new ReplayGame(HUD.this.getAllHandIds(), game.getSessionType());
				monitor.setCurrentHandIndex(handIndex);
				MainPanel.replay(monitor);
			}
		});

		globalCardsPanel.add(cardsPanel, BorderLayout.CENTER);
		potLabel.setOpaque(true);
		potLabel.setBackground(Color.BLACK);
		globalCardsPanel.add(potLabel, BorderLayout.SOUTH);

		boardWindow = new HudDialog(monitored.getReferenceDialog()) {

			@Override
			public float getTransparency() {
				return SelnolinApplication.getHudDisplayService().getWindowOpacity();
			}

			@Override
			public int getBorderWidth() {
				return 0;
			}

			@Override
			public void setVisible(boolean show) {
				if (isAlwaysOnTop()) {
				}
				
				if (show && !isVisible()) {
				    super.setVisible(show);
				}

				if (show) {
					setOpacity(1.0F);

					return;
				}
				setOpacity(0.0F);
			}
		};
		getBoardWindow().setTitle("SELNOLIN:boardWindow");
		getBoardWindow().setType(Window.Type.POPUP);
		getBoardWindow().setUndecorated(true);
		getBoardWindow().setFocusable(false);
		getBoardWindow().setFocusableWindowState(false);
		getBoardWindow().setAutoRequestFocus(false);
		getBoardWindow().getRootPane().setWindowDecorationStyle(0);
		getBoardWindow().setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		getBoardWindow().setContentPane(globalCardsPanel);

		// Always ten seat windows, whatever seat count the game reports.
		for (int k = 0; k < 10; k++) {
			HudPlayerWindow playerWnd = new HudPlayerWindow(monitored, k + 1);
			getHudPlayerWindows().add(playerWnd);
		}
		isLocked = SelnolinApplication.getParametersService().getPropertyBoolean("defaultLockedHud");
		setLockHUD();
		System.err.println("new hud, " + SelnolinApplication.getParametersService().getPropertyBoolean("display.hide_at_startup_replayer", false));
		// Hiding at startup uses a separate property that defaults to false.
		if (SelnolinApplication.getParametersService().getPropertyBoolean("display.hide_at_startup_replayer", false)) {
			hudMenuWindow.hideHudLabels();
		}
		setLastBounds(getMonitored().getWindow().getBounds());
		getHudMenuWindow().setToReload(true);

		getBoardWindow().setVisible(true);

		hideCards();
		init();
	}

	/**
	 * Registers the HUD and schedules checkAll every 200 ms after a 200 ms delay. The field
	 * initializer already creates the timer, so a new one is made here only if the field was
	 * cleared. Each HUD owns its own timer thread.
	 */
	private void init() {
		activeHuds.add(this);

		if (checkTimer == null)
			checkTimer = new Timer("checkHUDs");
		checkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkAll();
			}
		}, 200, 200);

	}

	/**
	 * Runs on the timer thread. It does nothing once the game is null or the HUD is hidden
	 * forever. Otherwise it places the windows and decides visibility (checkRoomWindow), then
	 * checks liveness and reloads labels (checkAlive), then lets the native window manager update
	 * its state.
	 */
	public void checkAll() {
		boolean monitoringLocal = getGame() != null && !isForeverHidden();
		if (monitoringLocal) {
			checkRoomWindow();
			checkAlive();

			SelnolinApplication.getNativeWindowManager().checkHud(this);

			RoomWindow windowOP = getRoomWindow();
			INativeWindow window = windowOP.getWindow();
			SelnolinApplication.getNativeWindowManager().updateWindowState(window);
		}
	}

	/**
	 * A null native window ends the HUD through hideForever. Otherwise it repositions on a bounds
	 * change, applies the hide decision and refreshes focus handling only while the HUD is
	 * visible. Exceptions are caught because an uncaught exception in a TimerTask would stop the
	 * timer thread for good.
	 */
	private void checkRoomWindow() {

		RoomWindow windowOP = getRoomWindow();
		INativeWindow window = windowOP.getWindow();

		if (!window.isNull()) {
			try {

				Rectangle bounds = window.getBounds();

				checkNewsPositions(bounds);
				boolean hide = isHudToHide();

				String textVisible = window.getWindowText();
				hide(hide, textVisible, "checkRoomWindow");
				if (!hide)
					reloadFocus();
			} catch (Exception e0) {
				e0.printStackTrace();
			}
		} else {
			System.err.println("Window is null");
			hideForever();
		}
	}

	private void checkAlive() {

		// Alive means the application is not exiting, the table window is visible and this HUD is
		// still registered. When it is not alive, the file monitoring service is asked to drop the
		// monitored window.
		boolean alive = !SelnolinWindow.getWindow().isExiting();
		alive = alive && getMonitored().getWindow().isVisible() && activeHuds.contains(this);

		if (alive) {
			try {
				getMonitored().getWindow().updateWindow();

				// Flagged labels are reloaded before being shown. A failure in one seat window
				// hides only that window, while a failure in updateWindow drops the monitoring.
				reloadLabels();
				if (isShowLabels() && !isHudToHide()) {
					for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
						if (hudPlayerWindow != null) {
							try {
								hudPlayerWindow.showLabels();
							} catch (Exception e) {
								hudPlayerWindow.hide("windowofpoker 1");
							}
							try {
								if (hudPlayerWindow.isToReloadPosition())
									hudPlayerWindow.updateLocation();
							} catch (Exception e) {
								hudPlayerWindow.hide("windowofpoker 2");
								SelnolinUtils.error(e.getMessage(), e);
							}
						}
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error("removing window because couldn't update window");
				SelnolinUtils.error(e.getMessage(), e);
				try {
					SelnolinApplication.getFileMonitoringService().removeMonitoredWindow(getMonitored());
				} catch (Exception e2) {
					SelnolinUtils.error("COULDN'T REMOVE MONITORED", e2);
				}
			}
		} else {
			SelnolinUtils.info("removing window because window is not visible");
			try {
				SelnolinApplication.getFileMonitoringService().removeMonitoredWindow(getMonitored());
			} catch (Exception e2) {
				SelnolinUtils.error("COULDN'T REMOVE MONITORED", e2);
			}
		}
	}

	/**
	 * The IGAMING room type uses a visibility test based on the window bounds; every other type
	 * uses the native isReallyVisible.
	 */
	private boolean isHudToHide() {
		switch (getGame().getRoomType()) {
		case IGAMING:
			return isHudToHideIgaming();
		default:
			return isHudToHideStandard();
		}
	}

	private boolean isHudToHideIgaming() {
		INativeWindow window = getMonitored().getWindow();
		Rectangle bounds = window.getBounds();

		// The window counts as visible if any of these sums is positive. Example: a window at
		// x=-1920, y=0, 1600×900 gives x+width=-320 and x+height=-1020, so a window parked off
		// screen to the left counts as not visible.
		boolean visible = window.isVisible() && (bounds.y > 0 || bounds.x + bounds.height > 0 || bounds.x + bounds.width > 0 || bounds.x > 0);

		boolean foreground = window.isForeground();
		// The HUD hides for an invisible or null window, when both menu and labels are off, or
		// when the window is in the background and labels mode is 2.
		boolean hide = (!visible) || window.isNull() || (!isShowMenu() && !isShowLabels()) || (!foreground && SelnolinApplication.getHudDisplayService().getLabelsMode() == 2 && !foreground);
		if (!hide) {

			// It also hides when the table number computed from the window differs from the game's
			// table.
			if (getMonitored().getGame().getTable() != getTable()) {
				hide = true;
			}
		}
		return hide;
	}

	private boolean isHudToHideStandard() {
		INativeWindow window = getMonitored().getWindow();

		boolean visible = window.isReallyVisible();
		boolean foreground = window.isForeground();
		// Same rules as above, except that the background rule for labels mode 2 never applies in
		// the replayer.
		boolean hide = (!visible) || window.isNull() || (!isShowMenu() && !isShowLabels()) || (!foreground && SelnolinApplication.getHudDisplayService().getLabelsMode() == 2 && !isReplayer());
		if (!hide) {

			// A table mismatch hides the HUD, except for the two fast-fold tournament specialties
			// or when the window carries its own table object. In that case the HUD hides only if
			// that table is marked removed.
			if (getMonitored().getGame().getTable() != getTable() && getMonitored().getGame().getGameSpecialty() != GameSpecialty.FAST_FOLD_MTT_KO_TYPE
					&& getMonitored().getGame().getGameSpecialty() != GameSpecialty.FAST_FOLD_MTT_TYPE && getMonitored().getWindow().getWinamaxTable() == null) {
				System.err.println("hiding because of table :" + getMonitored().getGame().getTable() + "/" + getTable());

				hide = true;
			} else if (getMonitored().getWindow().getWinamaxTable() != null && getMonitored().getWindow().getWinamaxTable().isRemoved()) {
				System.err.println("hiding because table removed :" + getMonitored().getWindow().getWinamaxTable().getWindow() + "/" + getMonitored().getWindow().getWinamaxTable().getName());
				hide = true;
			}
		}
		return hide;
	}

	/**
	 * Computes the table number from the native window and the game; the hide tests compare it
	 * with the game's own table.
	 */
	public int getTable() {
		return RoomMonitoringUtils.getTable(getMonitored().getWindow(), getGame());
	}

	/**
	 * Starts at -1, so the first non-replayer reload counts as a change for any non-negative id
	 * the service returns.
	 */
	private int defaultHudId = -1;

	/**
	 * Picks the default HUD by seat count when the start option is 1, and by the last hand's
	 * player count otherwise. A 9-seat table with 4 players in its last hand uses id 9 or id 4. It
	 * expects getLastHand() to return a hand, and does nothing when useDefaultHud is false.
	 */
	public void reloadDefaultHuds(String reason) {

		if (isUseDefaultHud()) {
			int nbSeats = getMonitored().getGame().getNbSeats();
			int nbPlayers = getMonitored().getGame().getLastHand().getNbPlayers();
			Helper helper;
			DataConfiguration config;
			int newDefaultHud = 0;
			if (SelnolinApplication.getHudDisplayService().getHudStartOption() == 1) {
				newDefaultHud = SelnolinApplication.getHUDService().getDefaultHudId(nbSeats);
			} else {
				newDefaultHud = SelnolinApplication.getHUDService().getDefaultHudId(nbPlayers);
			}
			if (replayer) {
				helper = SelnolinApplication.getHUDService().getHelper(newDefaultHud);
				helper.setModule(getMonitored().getGame().getSessionType());
				setDataConfiguration(helper.getDataConfiguration("hud"));
			} else {
				helper = SelnolinApplication.getHUDService().getHelper(newDefaultHud);
				helper.setModule(getMonitored().getGame().getSessionType());
				config = helper.getDataConfiguration("hud");
				setDataConfiguration(config);

				// Outside the replayer, seat windows are reloaded only when the chosen HUD id
				// changes. During construction the window list is still empty, so nothing is
				// reloaded then.
				if (newDefaultHud != defaultHudId) {
					setToReloadPlayersWithConfig(config);
				}

			}
			defaultHudId = newDefaultHud;
		}

	}

	boolean replayer = false;

	public boolean isReplayer() {
		return replayer;
	}

	public void setReplayer(boolean replayer) {
		this.replayer = replayer;
	}

	/**
	 * Terminal teardown, which the timer task itself can trigger. The timer is cancelled first so
	 * no further checkAll starts, then the HUD is unregistered. After that the windows are
	 * disposed or hidden, and the click listeners are removed so the panel holds no reference back
	 * to this HUD.
	 */
	public void hideForever() {
		SelnolinUtils.info("hideForever " + getGame().getName());

		if (checkTimer != null)
			checkTimer.cancel();

		activeHuds.remove(this);
		// The flag is set under the same lock that addMissingPlayerWindows holds when it tests the
		// flag and adds a window, so no seat window can join the list once teardown has begun.
		synchronized (hudPlayerWindows) {
			hideForever = true;
		}
		if (hudHistoryWindow != null) {
			hudHistoryWindow.dispose();
			hudHistoryWindow = null;
		}
		getBoardWindow().removeAll();
		setLastHideForever(Calendar.getInstance());
		// With both flags false, the seat windows are marked not shown and the history column is
		// hidden.
		setShowHUD(false, false);
		getMonitored().getReferenceDialog().setVisible(false);
		getMonitored().getReferenceDialog().dispose();
		getHudMenuWindow().hide("forever");

		for (HudPlayerWindow window : getHudPlayerWindows()) {
			if (window != null) {
				window.hideForever();
			}
		}
		getHudPlayerWindows().clear();
		getHudMenuWindow().setHud(null);
		for (MouseListener l : globalCardsPanel.getMouseListeners()) {
			globalCardsPanel.removeMouseListener(l);
		}

		checkTimer = null;

	}

	int pile = 0;

	public int getPile() {
		return pile;
	}

	public void setPile(int pile) {
		this.pile = pile;
	}

	public void reloadPlayersAndMenuLabels() {

		for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
			if (hudPlayerWindow != null) {
				hudPlayerWindow.reload();
			}
		}
		getHudMenuWindow().setToReload(true);
	}

	/**
	 * Updates the player of every player window.
	 * 
	 * @param reason
	 *            : why the update was requested
	 * 
	 */
	public void updatePlayers(String reason) {

		// Works on a snapshot, so windows added meanwhile are not visited. An exception in one
		// window is logged and the loop goes on.
		for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindowsCopy()) {
			if (hudPlayerWindow != null) {
				try {
					hudPlayerWindow.updatePlayer(isReplayer(), "updatePlayers");
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}
		}
		getHudMenuWindow().updateBookmark();
	}

	/**
	 * Replaces the HUD's configuration with the in-memory copy for the helper's id. Only seat
	 * windows whose label uses that same helper id have their remembered x reset to -1000, are
	 * marked for reload and get their player updated. Replayer windows use handOfReplayer.
	 */
	public void setToReloadPlayersWithConfig(DataConfiguration config) {
		setDataConfiguration(SelnolinApplication.getHUDService().getHudInMemory(config.getHelper().getId()).getDataConfiguration("hud"));
		for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindowsCopy()) {
			if (hudPlayerWindow != null && hudPlayerWindow.getHudLabel().getDataConfiguration().getHelper().getId() == config.getHelper().getId()) {
				try {
					hudPlayerWindow.setLastWindowX(-1000);
					hudPlayerWindow.setToReload();
					if (replayer) {
						hudPlayerWindow.updatePlayerReplayer(handOfReplayer, "setToReloadPlayersWithConfig");
					} else
						hudPlayerWindow.updatePlayer(isReplayer(), "setToReloadPlayersWithConfig");
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * seat 0 selects every seat window; any other value selects only the window for that seat.
	 */
	public void setToReloadPlayers(int seat) {
		for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
			if (hudPlayerWindow != null && (seat == 0 || hudPlayerWindow.getSeat() == seat)) {
				hudPlayerWindow.setLastWindowX(-1000);
				hudPlayerWindow.setToReload();
			}
		}
		getHudMenuWindow().setToReload(true);
	}

	/**
	 * Updates the opacity of all player windows.
	 * 
	 */
	public void updateOpacity() {
		for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
			if (hudPlayerWindow != null) {
				hudPlayerWindow.updateOpacity();
			}
		}
	}

	/**
	 * Updates the round state of all player windows.
	 * 
	 */
	public void updateRoundState() {
		for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
			if (hudPlayerWindow != null) {
				hudPlayerWindow.updateRoundState();
			}
		}
	}

	public void checkNotes(PokerPlayer player) {
		for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
			if (hudPlayerWindow != null) {
				hudPlayerWindow.checkNotes(player);
			}
		}
	}

	/**
	 * Last known bounds of the table window
	 */
	Rectangle lastBounds = new Rectangle();
	Calendar lastBoundsChange = Calendar.getInstance();
	boolean lastVisible = true;
	/**
	 * Last native window text, stored by hide and reloadContent.
	 */
	String lastWindowText = null;

	/**
	 * When the game's seat count changes (say from 6 to 9), the new count is stored, the seat
	 * layout is updated and every window is repositioned. It creates no windows;
	 * addMissingPlayerWindows does that.
	 */
	public void checkNbPlayers() {

		try {

			if (getGame().getNbSeatsForHud() != getNbSeats()) {
				setNbSeats(getGame().getNbSeatsForHud());
				getMonitored().updateHudSeatsConfig();

				setNewPositions();
			}
		} catch (Exception e) {

			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * Seat window whose hideInfos answer follows this HUD's fixed hide flag.
	 */
	private HudPlayerWindow createPlayerWindow(int seat) {
		return new HudPlayerWindow(monitored, seat) {

			@Override
			public boolean hideInfos() {
				return HUD.this.hide;
			}

		};
	}

	/**
	 * Runs only for a live, non-replayer HUD that has between 1 and nbSeats-1 windows. An empty
	 * list or a full list changes nothing. Example: with 6 windows and a game now reporting 9
	 * seats, a window is created for every seat from 1 to 9 that has none.
	 */
	public void addMissingPlayerWindows() {
		int nbSeats = getGame().getNbSeatsForHud();
		List<HudPlayerWindow> windows = getHudPlayerWindowsCopy();
		if (!isReplayer() && !isForeverHidden() && (!(windows.isEmpty() || windows.size() >= nbSeats))) {

			// A second concurrent caller returns at once instead of creating duplicate windows.
			if (!addingPlayerWindows.compareAndSet(false, true)) {
				return;
			}
			try {
				for (int seat = 1; seat <= nbSeats; seat++) {
					if (getHudPlayerWindow(seat) == null && !isForeverHidden()) {

						HudPlayerWindow playerWnd = createPlayerWindow(seat);
						boolean added = false;
						synchronized (hudPlayerWindows) {
							added = !hideForever && getHudPlayerWindows().add(playerWnd);
						}
						// If teardown started in the meantime, the new window is disposed and the
						// loop stops.
						if (!added) {
							playerWnd.hideForever();
							break;
						}
						playerWnd.setLock(isLocked);
						// New windows copy the shown state of the first existing window; this is
						// why an empty list is excluded above.
						playerWnd.setLabelShowned(windows.get(0).isLabelShowned());

						SelnolinUtils.info("HUD " + getGame().getName() + " : label added for seat " + seat + "/" + nbSeats);
					}
				}
				if (!isForeverHidden()) {
					getMonitored().updateHudSeatsConfig();
					setNewPositions();
				}
			} finally {
				addingPlayerWindows.set(false);
			}
		}
	}

	/**
	 * Ratios are refreshed first because the menu, history and labels all compute their location
	 * from them. The board is moved only while it is showing.
	 */
	public void setNewPositions() {
		try {

			// Setting up the menu
			getMonitored().getHudSeatsConfig().refreshRatios();
			getHudMenuWindow().updateLocation();
			if (getHudHistoryWindow() != null) {
				getHudHistoryWindow().updateLocation();
			}

			for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
				if (hudPlayerWindow != null) {
					hudPlayerWindow.updateLocation();
					hudPlayerWindow.reloadFontSize();
					hudPlayerWindow.doPack("setNewPositions");
				}
			}

			if (cardsShown)
				showAndLocateBoard();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * True after hide() has hidden everything. hide() acts only on a change of this state.
	 */
	private boolean hiding = false;

	public boolean isHiding() {
		return hiding;
	}

	/**
	 * Checks the seat count first, then compares x, y, width and height with the last bounds.
	 * Dragging the table from (100,50) to (120,50) returns true and repositions everything. The
	 * new bounds are always stored.
	 */
	public boolean checkNewsPositions(Rectangle bounds) {
		checkNbPlayers();

		boolean justMove = false;

		if (getLastBounds() != null) {
			justMove = bounds.y != getLastBounds().y || bounds.x != getLastBounds().x || bounds.getWidth() != getLastBounds().getWidth() || bounds.getHeight() != getLastBounds().getHeight();
		}
		setLastBounds(bounds);

		if (justMove) {
			setNewPositions();
		}

		return justMove;
	}

	/**
	 * Acts only on transitions: hiding when not already hiding, or showing when hiding. Repeated
	 * calls with the same request only store the window text. On show, every seat window is
	 * flagged to recompute its position and is reloaded.
	 */
	public void hide(boolean hide, String windowText, String reason) {
		try {

			lastWindowText = windowText;

			if (hide && !isHiding()) {
				SelnolinUtils.info("HUD hiding[" + hide + "]:" + reason + ", isHiding=" + isHiding());

				getHudMenuWindow().hide("HUD.hide(" + reason + ")");
				if (getHudHistoryWindow() != null) {
					getHudHistoryWindow().hide("HUD.hide(" + reason + ")");
				}

				for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
					if (hudPlayerWindow != null) {
						try {
							hudPlayerWindow.hide("HUD.hide");
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				}
				setHiding(true);
			} else if (!hide && isHiding()) {
				getMonitored().getReferenceDialog().setVisible(false);

				getHudMenuWindow().reload(true);
				refreshHistoryColumn();

				for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
					if (hudPlayerWindow != null) {
						try {

							hudPlayerWindow.setToReloadPosition(true);
							hudPlayerWindow.reload();
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				}
				setHiding(false);

			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	public void setHiding(boolean isHiding) {
		this.hiding = isHiding;
	}

	/**
	 * Clears wasFocused so the next foreground check redoes the show steps. With labels off, every
	 * seat window is hidden. Otherwise the default HUD is re-chosen, every seat window is
	 * reloaded, and the menu is reloaded if it is on and either pending or visible.
	 */
	public void reloadContent(String windowText) {
		try {
			wasFocused = false;
			lastWindowText = windowText;
			if (!isShowLabels()) {

				for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
					if (hudPlayerWindow != null) {
						try {
							hudPlayerWindow.hide("reloadContent");
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				}
			} else {

				reloadDefaultHuds("reloadContent HUD_START_BY_NBPLAYERS");

				for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
					if (hudPlayerWindow != null) {
						try {
							hudPlayerWindow.reload();
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				}

				if (isShowMenu() && (getHudMenuWindow().isToReload() || getHudMenuWindow().isVisible())) {
					getHudMenuWindow().reload(true);
				}
			}

			new Thread("HUD2") {
				@Override
				public void run() {
					try {
						sleep(200);
					} catch (Exception e) {

					}
				}
			}.start();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public String getLastWindowText() {
		return lastWindowText;
	}

	/**
	 * wasFocused detects the move into the foreground. everFocused stays true once set, and
	 * handMuck requires it.
	 */
	private boolean wasFocused = false;
	private boolean everFocused = false;

	/**
	 * Acts only when the window turns foreground: it marks the labels shown and reloads the menu.
	 * Staying in the foreground does nothing, and leaving the foreground resets the detector.
	 */
	public void reloadFocus() {
		try {

			if (getMonitored().getWindow().isForeground()) {
				if (!wasFocused) {
					wasFocused = true;
					everFocused = true;
					if (isShowLabels()) {
						for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
							if (hudPlayerWindow != null) {
								hudPlayerWindow.setLabelShowned(true);
							}
						}
					}
					if (isShowMenu()) {
						getHudMenuWindow().reload(false);
					}
				}
			}
			else {
				wasFocused = false;
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public boolean isEverFocused() {
		return everFocused;
	}

	/**
	 * Writes the argument directly into wasFocused. true suppresses the next foreground handling,
	 * and false allows it again.
	 */
	public void setNeverFocused(boolean neverFocused) {
		this.wasFocused = neverFocused;
	}

	/**
	 * This function will reload the labels of the players
	 * 
	 */
	private void reloadLabels() {
		// Only windows flagged for reload are reloaded, and nothing happens while the HUD should
		// be hidden.
		if (!isHudToHide()) {
			try {

				for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindows()) {
					if (hudPlayerWindow != null && hudPlayerWindow.isToReload()) {
						try {
							hudPlayerWindow.reload();
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * This function will reload Selnolin labels for the table It will also
	 * reload the position of the labels, it might be changed during the move
	 * table
	 * 
	 */
	public void updateHudPlayerWindows() {

		// The first pass hides windows with no player or a blank pseudo. The second pass updates
		// players and keeps pseudos unique: if two seat windows resolve to the same pseudo, the
		// later one in list order loses its player and is hidden.
		checkNbPlayers();

		Rectangle position = getMonitored().getWindow().getBounds();
		setOldPosition(position);
		if (getMonitored().getGame() != null) {
			for (HudPlayerWindow hudPlayerWnd : getHudPlayerWindows()) {
				if (hudPlayerWnd != null && hudPlayerWnd.getPlayer() != null) {

					if (hudPlayerWnd.getPlayer().getPseudo().trim().length() == 0) {
						hudPlayerWnd.hide("pseudo length=0");
					}
				} else if (hudPlayerWnd != null && hudPlayerWnd.getPlayer() == null) {

					hudPlayerWnd.hide("hudPlayerWnd.getPlayer() null");
				}
			}
			List<String> usedPlayers = new ArrayList<String>();
			for (HudPlayerWindow hudPlayerWindow : getHudPlayerWindowsCopy()) {
				if (hudPlayerWindow != null) {
					try {
						hudPlayerWindow.updatePlayer(isReplayer(), "updatePlayersWindows");

						if (hudPlayerWindow.getPlayer() != null) {
							if (usedPlayers.indexOf(hudPlayerWindow.getPlayer().getPseudo()) != -1) {
								hudPlayerWindow.setPlayer(null);
								hudPlayerWindow.hide("usedPlayers not found");
							} else {
								usedPlayers.add(hudPlayerWindow.getPlayer().getPseudo());
							}
						}
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
			}
		} else {
			SelnolinUtils.warn("Couldn't update player windows, session=null");
		}
		getHudMenuWindow().updateBookmark();
	}

	/**
	 * This variable contains the number of seats
	 */
	private int nbSeats;

	public int getNbSeats() {
		return nbSeats;
	}

	public void setNbSeats(int nbSeats) {
		this.nbSeats = nbSeats;
	}

	/**
	 * This function will return the game of the monitored table
	 * 
	 * @return the current PokerGame
	 */
	public PokerGame getGame() {
		return getMonitored().getGame();
	}

	/**
	 * @return the monitored
	 */
	public IMonitoredWindow<? extends INativeWindow> getMonitored() {
		return monitored;
	}

	private final IMonitoredWindow<? extends INativeWindow> monitored;

	public HudMenuWindow getHudMenuWindow() {
		return hudMenuWindow;
	}

	/**
	 * Created lazily, and only while the column is open and the HUD is not hidden forever. It may
	 * return null.
	 */
	public HudHistoryWindow getHudHistoryWindow() {
		if (hudHistoryWindow == null && isHistoryColumnOpen() && !isForeverHidden()) {
			hudHistoryWindow = new HudHistoryWindow(this);
		}
		return hudHistoryWindow;
	}

	/**
	 * The stored value defaults to HudHistoryWindow.isEnabled() on first use. In the replayer, the
	 * column always reads as closed.
	 */
	public boolean isHistoryColumnOpen() {
		if (historyColumnOpen == null) {
			historyColumnOpen = HudHistoryWindow.isEnabled();
		}
		return historyColumnOpen && !isReplayer();
	}

	public void setHistoryColumnOpen(boolean open) {
		historyColumnOpen = open;
		if (open) {
			refreshHistoryColumn();
		} else if (hudHistoryWindow != null) {
			hudHistoryWindow.hide("closed by the player");
		}
	}

	public void toggleHistoryColumn() {
		setHistoryColumnOpen(!isHistoryColumnOpen());
	}

	public void refreshHistoryColumn() {
		try {
			if (!isHistoryColumnOpen()) {
				return;
			}
			HudHistoryWindow window = getHudHistoryWindow();
			if (window == null || getGame() == null) {
				return;
			}
			java.util.List<PokerHand> hands = getGame().getHands();
			// Feeds the last 20 hands. With 35 hands, indexes 15 to 34 are added; with 8 hands,
			// all of them are.
			int from = Math.max(0, hands.size() - 20);
			for (int i = from; i < hands.size(); i++) {
				window.addHand(hands.get(i));
			}
			if (!isHiding() && isShowLabels()) {
				window.show();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	private HudMenuWindow hudMenuWindow = null;
	private HudHistoryWindow hudHistoryWindow = null;
	private Boolean historyColumnOpen = null;

	public void setHudMenuWindow(HudMenuWindow hudMenuWindow) {
		this.hudMenuWindow = hudMenuWindow;
	}

	/**
	 * lastCardsShow lets timeAndHide tell whether a newer board replaced the one it was timing.
	 * nbHandsBefore counts showCards steps back from the last hand, and hideCards resets it.
	 */
	private Calendar lastCardsShow = Calendar.getInstance();
	private boolean cardsShown = false;
	private int nbHandsBefore = 0;

	/**
	 * Board and window refresh failures are ignored, so the percent labels are hidden even if
	 * those fail.
	 */
	public void hidePercents() {
		for (HudPlayerWindow hudPlayerWnd : getHudPlayerWindows()) {
			try {
				if (hudPlayerWnd != null) {
					hudPlayerWnd.hidePercent();
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
		try {
			getBoardWindow().removeAll();
		} catch (Exception e) {
		}

		try {
			getMonitored().getWindow().updateWindow();
		} catch (Exception e) {
		}
		cardsShown = false;
	}

	public void handMuck() {

		{
			// The board is shown automatically only for an initialised window that has been
			// focused at least once, is not hiding, has labels on, has auto hand muck enabled and
			// has at least one hand.
			if (getMonitored().isInited() && isEverFocused() && !isHiding() && isShowLabels() && SelnolinApplication.getHudDisplayService().isAutoHandMuck() && getGame().getHands().size() > 0) {

				PokerHand boardHand;
				boardHand = getGame().getHands().get(getGame().getHands().size() - 1);

				// The muck-type filters apply unless percent mode is on and the hand reached
				// showdown before the river. Type 4 needs a showdown; types 3, 2 and 1 need a pot
				// of at least 10, 30 or 50 big blinds. A 24 bb pot passes type 3 but is skipped
				// under types 2 and 1.
				if (!SelnolinApplication.getHudDisplayService().isHandMuckPercent() || !boardHand.isShowDownBeforeRiver()) {

					if (SelnolinApplication.getHudDisplayService().getAutoHandMuckType() == 4 && !boardHand.isShowdown()) {
						return;
					}

					if (SelnolinApplication.getHudDisplayService().getAutoHandMuckType() == 3 && boardHand.getPotSize() / boardHand.getBigBlindForStat() < 10) {

						return;
					}

					if (SelnolinApplication.getHudDisplayService().getAutoHandMuckType() == 2 && boardHand.getPotSize() / boardHand.getBigBlindForStat() < 30) {

						return;
					}

					if (SelnolinApplication.getHudDisplayService().getAutoHandMuckType() == 1 && boardHand.getPotSize() / boardHand.getBigBlindForStat() < 50) {

						return;
					}
				}

				// In display mode 1, the menu window shows the hand instead of the board; with no
				// time limit its step-back count is reset first.
				if (SelnolinApplication.getHudDisplayService().getHandMuckDisplayMode() == 1) {
					if (SelnolinApplication.getHudDisplayService().getHandMuckTime() == -1)
						getHudMenuWindow().setNbHandsBefore(0);
					getHudMenuWindow().showHandMuck();

					return;
				}

				try {
					cardsPanel.removeAll();
					List<PokerCard> cards = null;
					boardHand.setCurrency(getGame().getCurrency());
					cards = boardHand.getCards();

					// Only card numbers strictly between 0 and 170 are counted and drawn. The same
					// test is used in both loops, so the one-row grid has exactly one column per
					// icon.
					int nbCards = 0;
					for (PokerCard card : cards) {
						if (card.getNum() > 0 && card.getNum() < 170) {
							nbCards++;
						}
					}
					cardsPanel.setLayout(new GridLayout(1, nbCards, 2, 0));
					for (PokerCard card : cards) {

						if (card.getNum() > 0 && card.getNum() < 170) {
							cardsPanel.add(new JLabel(XImageIcon.getIcon(new String("/images/cards/medium/" + card.getNum() + ".png"))));
						}
					}

					// Pot in big blinds with one decimal, with ".0" removed: 24.0 shows as "24
					// bb", while 12.5 stays as it is.
					String textPot = SelnolinUtils.get1Float(boardHand.getPotSize() / boardHand.getBigBlindForStat()) + " bb";
					potLabel.setText(I18NManager.getMessage("hands.columns.pot") + " : " + textPot.replace(".0", ""));
					// The automatic board always shows the last hand, so with 12 hands both
					// placeholders become 12.
					indexLabel.setText(I18NManager.getMessage("board.hand").replace("[CURRENT]", "" + getGame().getHands().size()).replace("[TOTAL]", "" + getGame().getHands().size()));

					globalCardsPanel.doLayout();

					showAndLocateBoard();

					for (HudPlayerWindow hudPlayerWnd : getHudPlayerWindows()) {
						try {
							if (hudPlayerWnd != null && !hudPlayerWnd.isHidden()) {
								hudPlayerWnd.showPlayerCards(boardHand, SelnolinApplication.getHudDisplayService().getAutoHandMuckType());
							}
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				// These steps run even if building the board failed, so the timestamp and
				// auto-hide are still refreshed.
				getMonitored().getWindow().updateWindow();
				cardsShown = true;
				lastCardsShow = Calendar.getInstance();
				timeAndHide();
			}
		}
	}

	/**
	 * Only while labels are shown. The board is packed first so its size matches its content, then
	 * centred on the table and raised by 20 px. For a table at (100,50), 800×600, and a 200×80
	 * board: x = 100+400-100 = 400 and y = 50+300-40-20 = 290.
	 */
	private void showAndLocateBoard() {

		if (isShowLabels()) {
			try {
				getBoardWindow().setVisible(true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			getBoardWindow().pack();
			Rectangle mainWindowBounds = getMonitored().getWindow().getBounds();

			int mainWidth = mainWindowBounds.width;

			if (getGame().getRoomType() == RoomVariables.RoomType.WINAMAX) {
				// For the room type tested, the centring width is computed as height × 1.27
				// instead of the window's width.
				mainWidth = (int) (mainWindowBounds.getHeight() * 1.27f);
			}
			int x = (int) (mainWindowBounds.x + mainWidth / 2 - getBoardWindow().getBounds().getWidth() / 2.0);
			int y = (int) (mainWindowBounds.y + mainWindowBounds.getHeight() / 2.0 - getBoardWindow().getBounds().getHeight() / 2.0) - 20;
			getBoardWindow().setLocation(x, y);
		}
	}

	/**
	 * A time of -1 turns auto-hide off. Otherwise the thread sleeps time×1000+200 ms and hides the
	 * board only if no newer board appeared. With a time of 5 and a show at t0, it wakes at t0+5.2
	 * s with a cutoff of t0+0.2 s and hides. A second show at t0+3 is after that cutoff, so the
	 * board stays until the second thread wakes.
	 */
	private void timeAndHide() {
		if (SelnolinApplication.getHudDisplayService().getHandMuckTime() != -1) {
			Thread hideThread = new Thread("Finish last") {

				@Override
				public void run() {
					try {
						sleep(SelnolinApplication.getHudDisplayService().getHandMuckTime() * 1000 + 200);
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.SECOND, -SelnolinApplication.getHudDisplayService().getHandMuckTime());
						if (lastCardsShow.before(cal)) {
							hideCards();
						}
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
						hideCards();
					}
				}
			};
			hideThread.start();
		}
	}

	/**
	 * Each call steps one hand further back. With 12 hands, the first call shows index 11 labelled
	 * 12/12 and the second shows index 10 labelled 11/12. Once the steps exceed the hand count,
	 * the first hand is shown. With no hands, get(0) throws and the error is logged. The pot is
	 * shown in currency rather than big blinds.
	 */
	public void showCards() {
		cardsShown = true;
		nbHandsBefore++;
		try {

			cardsPanel.removeAll();
			List<PokerHand> hands = getGame().getHands();
			List<PokerCard> cards = null;

			PokerHand boardHand = null;

			SelnolinUtils.info("HUD.showCards()" + nbHandsBefore);
			int handIndex = 0;
			int nbHands = hands.size();
			if (hands.size() >= nbHandsBefore) {
				handIndex = hands.size() - nbHandsBefore;
			}
			boardHand = hands.get(handIndex);

			boardHand.setCurrency(getGame().getCurrency());
			cards = boardHand.getCards();

			int nbCards = 0;
			for (PokerCard card : cards) {
				if (card.getNum() > 0 && card.getNum() < 170) {
					nbCards++;
				}
			}
			cardsPanel.setLayout(new GridLayout(1, nbCards, 2, 0));
			for (PokerCard card : cards) {

				if (card.getNum() > 0 && card.getNum() < 170) {
					cardsPanel.add(new JLabel(XImageIcon.getIcon(new String("/images/cards/medium/" + card.getNum() + ".png"))));
				}
			}

			potLabel.setText(I18NManager.getMessage("hands.columns.pot") + " : " + SelnolinUtils.getDecimalFloat(boardHand.getPotSize()) + " " + I18NManager.getMessage("currency.logo." + boardHand.getCurrency()));
			indexLabel.setText(I18NManager.getMessage("board.hand").replace("[CURRENT]", "" + (handIndex + 1)).replace("[TOTAL]", "" + nbHands));

			globalCardsPanel.doLayout();

			showAndLocateBoard();

			for (HudPlayerWindow hudPlayerWnd : getHudPlayerWindows()) {
				try {
					if (hudPlayerWnd != null) {
						hudPlayerWnd.showPlayerCards(boardHand, 5);
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		getMonitored().getWindow().updateWindow();
		lastCardsShow = Calendar.getInstance();
		timeAndHide();
	}

	/**
	 * Hides each seat window's cards. A window is also hidden when it has no player, or when its
	 * player is absent from the game (fast-fold specialties) or from the last hand (other
	 * specialties). Resetting nbHandsBefore makes the next showCards start again from the last
	 * hand.
	 */
	public void hideCards() {

		for (HudPlayerWindow hudPlayerWnd : getHudPlayerWindows()) {
			try {
				if (hudPlayerWnd != null) {
					hudPlayerWnd.hidePlayerCards();
					if (hudPlayerWnd.getPlayer() != null) {
						if (getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_CG_TYPE || getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_TYPE
								|| getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_KO_TYPE) {

							if (getGame().getPlayer(hudPlayerWnd.getPlayer()) == null) {
								hudPlayerWnd.hide("hideCards1");
							}
						} else if (getGame().getLastHand().getPlayer(hudPlayerWnd.getPlayer()) == null) {
							hudPlayerWnd.hide("hideCards2");
						}
					} else {
						hudPlayerWnd.hide("hideCards3");
					}
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}

		try {
			cardsPanel.removeAll();
			potLabel.setText("");
			indexLabel.setText("");
			try {
				// The board's setVisible(false) only drops its opacity to 0, so the opacity test
				// tells whether it is still showing.
				if (getBoardWindow().getOpacity() > 0) {
					getBoardWindow().setVisible(false);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);

		}
		try {
			getMonitored().getWindow().updateWindow();
		} catch (Exception e) {
		}

		cardsShown = false;
		nbHandsBefore = 0;

		updateOpacity();
	}

	public HudDialog getBoardWindow() {
		return boardWindow;
	}

	private final HudDialog boardWindow;

	/**
	 * BorderLayout with a 2 px vertical gap. The real-table constructor puts the pot north, cards
	 * in the centre and the index south; the replayer puts only the pot, to the south.
	 */
	private final JPanel globalCardsPanel = new JPanel(new BorderLayout(0, 2));
	private final JPanel cardsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

	private final JLabel potLabel = new JLabel("", SwingConstants.CENTER);
	private final JLabel indexLabel = new JLabel("", SwingConstants.CENTER);

	public Rectangle getOldPosition() {
		return oldPosition;
	}

	public void setOldPosition(Rectangle oldPosition) {
		this.oldPosition = oldPosition;
	}

	public boolean isMonitoring() {
		return monitoring;
	}

	/**
	 * The menu is reloaded when monitoring is switched on, but only once the menu window exists.
	 */
	public void setMonitoring(boolean monitoring) {
		this.monitoring = monitoring;

		if (monitoring == true && hudMenuWindow != null) {
			getHudMenuWindow().reload(true);
		}
	}

	private boolean monitoring = false;
	private boolean saveSynchronization = false;

	/**
	 * Hero of the last hand, or null when there is no game or no last hand.
	 */
	public PokerPlayer getMainPlayer() {
		if (getMonitored().getGame() != null && getMonitored().getGame().getLastHand() != null) {
			PokerPlayer hero = getMonitored().getGame().getLastHand().getHero();
			return hero;
		}
		return null;
	}

	private Rectangle oldPosition = new Rectangle();

	public List<HudPlayerWindow> getHudPlayerWindows() {
		return hudPlayerWindows;
	}

	/**
	 * Linear search that returns the first window for the seat, or null when there is none.
	 */
	public HudPlayerWindow getHudPlayerWindow(int seat) {
		for (HudPlayerWindow window : hudPlayerWindows) {
			if (window.getSeat() == seat) {
				return window;
			}
		}
		return null;
	}

	/**
	 * A plain ArrayList snapshot that callers can iterate or index while other threads add
	 * windows.
	 */
	public List<HudPlayerWindow> getHudPlayerWindowsCopy() {
		List<HudPlayerWindow> copy = new ArrayList<HudPlayerWindow>();
		copy.addAll(hudPlayerWindows);
		return copy;
	}

	/**
	 * Copy-on-write, so the timer thread can iterate while other threads add windows. The list
	 * also serves as the lock that guards the hideForever flag.
	 */
	private final List<HudPlayerWindow> hudPlayerWindows = new CopyOnWriteArrayList<HudPlayerWindow>();

	private final AtomicBoolean addingPlayerWindows = new AtomicBoolean(false);

	private boolean showLabels = true;

	private boolean showMenu = true;

	public boolean isShowPseudos() {
		return showPseudos;
	}

	public void setShowPseudos(boolean showPseudos) {
		this.showPseudos = showPseudos;
	}

	public boolean isShowNbHands() {
		return showNbHands;
	}

	public void setShowNbHands(boolean showNbHands) {
		this.showNbHands = showNbHands;
	}

	public boolean isShowCategories() {
		return showCategories;
	}

	public void setShowCategories(boolean showCategories) {
		this.showCategories = showCategories;
	}

	public boolean isShowZones() {
		return showZones;
	}

	public void setShowZones(boolean showZones) {
		this.showZones = showZones;
	}

	/**
	 * Turning both flags off makes isHudToHide return true on the next check. Showing labels flags
	 * each window to recompute its position, reloads it and refreshes the history column.
	 */
	public void setShowHUD(boolean showLabels, boolean showMenu) {
		this.showLabels = showLabels;
		this.showMenu = showMenu;
		for (HudPlayerWindow hudPlayerWnd : getHudPlayerWindows()) {
			if (hudPlayerWnd != null) {
				hudPlayerWnd.setLabelShowned(showLabels);
				if (showLabels) {
					hudPlayerWnd.setToReloadPosition(true);
					hudPlayerWnd.reload();
				}
			}
		}
		if (showLabels) {
			refreshHistoryColumn();
		} else if (hudHistoryWindow != null) {
			hudHistoryWindow.hide("labels hidden");
		}
	}

	/**
	 * Only flips the flag; setLockHUD must be called to push it to the windows.
	 */
	public void toggleLock() {
		this.isLocked = !isLocked;
	}

	public boolean getIsLocked() {
		return isLocked;
	}

	public void setLockHUD() {
		for (HudPlayerWindow hudPlayerWnd : getHudPlayerWindows()) {
			if (hudPlayerWnd != null) {
				hudPlayerWnd.setLock(isLocked);
			}
		}

		if (getHudMenuWindow() != null)
			getHudMenuWindow().setLock(isLocked);
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public boolean isShowMenu() {
		return showMenu;
	}

	private boolean updateSummaries = true;

	/**
	 * Set to true if the hud has been well closed
	 */
	private boolean removed = false;

	/**
	 * if the hud is hidden for ever
	 */
	private boolean hideForever = false;
	private Calendar lastHideForever = Calendar.getInstance();

	public Calendar getLastHideForever() {
		return lastHideForever;
	}

	public void setLastHideForever(Calendar lastHideForever) {
		this.lastHideForever = lastHideForever;
	}

	public static int FINISH_BY_DESACTIVATION = 1;
	public static int FINISH_BECAUSE_WINDOW_NULL = 2;
	public static int FINISH_BECAUSE_WINDOW_NOT_VISIBLE = 3;
	public static int FINISH_BECAUSE_SESSION_NULL = 4;
	public static int FINISH_BECAUSE_STOPPED_MONITORING = 5;
	public static int FINISH_BECAUSE_SESSION_NOT_MATCHING = 6;
	public static int FINISH_BECAUSE_HIDDEN_TOO_LONG = 7;
	public static int FINISH_BECAUSE_HERO_FINISHED = 8;
	public static int FINISH_BECAUSE_WINDOW_CHANGED = 9;

	private String reason;

	/**
	 * Static counter shared by both constructors, so ids are not reused within the process.
	 */
	private static int hudIncrement = 0;
	private final int id;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getId() {
		return id;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public boolean isUpdateSummaries() {
		return updateSummaries;
	}

	public void setUpdateSummaries(boolean updateSummaries) {
		this.updateSummaries = updateSummaries;
	}

	public boolean isForeverHidden() {
		return hideForever;
	}

	public boolean isSaveSynchronization() {
		return saveSynchronization;
	}

	public void setSaveSynchronization(boolean saveSynchronization) {
		this.saveSynchronization = saveSynchronization;
	}

	private boolean firstUpdate = true;

	public boolean isFirstUpdate() {
		return firstUpdate;
	}

	public void setFirstUpdate(boolean firstUpdate) {
		this.firstUpdate = firstUpdate;
	}

	public Rectangle getLastBounds() {
		return lastBounds;
	}

	public void setLastBounds(Rectangle lastBounds) {
		this.lastBounds = lastBounds;
	}

	/**
	 * 11 pt scaled by the seat layout's ratio, with a floor of 5: a ratio of 0.8 gives 8.8 pt and
	 * a ratio of 0.4 gives 5 pt. The bold font is applied to the pot and index labels.
	 */
	public void reloadFontSize() {
		// Setting up the font
		float newFontSize = 11.0F;
		newFontSize *= monitored.getHudSeatsConfig().getRatio();
		if (newFontSize <= 5) {
			newFontSize = 5;
		}
		Font font = HUDFont.deriveFont(newFontSize);
		font = font.deriveFont(Font.BOLD);

		potLabel.setFont(font);
		indexLabel.setFont(font);

		updateOpacity();

	}

	private PokerHand handOfReplayer;

	/**
	 * Every call after the first re-chooses the default HUD and hides the menu before storing the
	 * hand; the first call only stores it.
	 */
	public void setHandOfReplayer(PokerHand handOfReplayer) {
		if (this.handOfReplayer != null) {
			reloadDefaultHuds("setHandOfReplayer");
			getHudMenuWindow().hideMenu();
		}
		this.handOfReplayer = handOfReplayer;
	}

	public Properties getFilters() {
		return getDataConfiguration().getHelper().getFilters();
	}

	public StatisticVariables.StatisticMethod getMethodHero() {
		return dataConfiguration.getHelper().getMethodHero();
	}

	public StatisticVariables.StatisticMethod getMethodOpponents() {
		return dataConfiguration.getHelper().getMethodOpponents();
	}

	public DataConfiguration getDataConfiguration() {
		return dataConfiguration;
	}

	/**
	 * The configuration is assigned first because getFilters reads it. When its filters contain
	 * hud_specialty, "specialties" is overwritten with the current game's specialty.
	 */
	public void setDataConfiguration(DataConfiguration dataConfiguration) {
		this.dataConfiguration = dataConfiguration;
		if (getFilters().containsKey("hud_specialty")) {
			getFilters().setProperty("specialties", "" + getMonitored().getGame().getGameSpecialty());
		}
		wasFocused = false;
	}

	private DataConfiguration dataConfiguration;

	private boolean isLocked = SelnolinApplication.getParametersService().getPropertyBoolean("defaultLockedHud");

	private RoomWindow roomWindow = null;

	final boolean hide;

	public boolean wasFocused() {
		return wasFocused;
	}

	public void setWasFocused(boolean wasFocused) {
		this.wasFocused = wasFocused;
	}

	/**
	 * Each HUD creates its own timer thread when constructed; init schedules the check on it and
	 * hideForever cancels it.
	 */
	private Timer checkTimer = new Timer("checkHUDs");

	/**
	 * When false, reloadDefaultHuds does nothing and the current configuration is kept.
	 */
	boolean useDefaultHud = true;

	public boolean isUseDefaultHud() {
		return useDefaultHud;
	}

	public void setUseDefaultHud(boolean use) {
		useDefaultHud = use;
	}

	/**
	 * Ids are kept in getHands() order, so an index into the hand list selects the same hand in
	 * this list.
	 */
	public TotalList<Integer> getAllHandIds() {
		TotalList<Integer> handIds = new TotalList<Integer>();
		for (PokerHand hand : getGame().getHands()) {
			handIds.add(hand.getId());
		}
		return handIds;
	}

	boolean shown = false;

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean show) {
		this.shown = show;
	}

	public RoomWindow getRoomWindow() {
		return roomWindow;
	}

	public void setRoomWindow(RoomWindow roomWindow) {
		this.roomWindow = roomWindow;
	}

	/**
	 * Returns a copy, so callers can iterate while HUDs register or unregister.
	 */
	public static List<HUD> getActiveHUDs() {
		return new ArrayList<HUD>(activeHuds);
	}
}
