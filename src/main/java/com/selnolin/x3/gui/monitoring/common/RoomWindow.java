/*
 * Pairs a native window with a room type and builds a HUD for it. Both create methods get a
 * monitored window from the native window manager, wrap it in a HUD, and link that HUD to the game
 * and, through setHud, back to this object. They then call init on the monitored window. createHUD
 * also records the file name and refreshes player labels and windows. createHUDReplayer forces the
 * REPLAYER room type. Equality depends only on the wrapped native window.
 */
package com.selnolin.x3.gui.monitoring.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.monitoring.NativeWindowManager;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

public class RoomWindow implements HudVariables, GlobalVariables {

	private final INativeWindow window;
	private final RoomVariables.RoomType roomType;
	HUD hud;

	public RoomWindow(INativeWindow window, final RoomVariables.RoomType roomType) {
		this.roomType = roomType;
		this.window = window;
	}

	public INativeWindow getWindow() {
		return this.window;
	}

	public RoomVariables.RoomType getRoomType() {
		return this.roomType;
	}

	/**
	 * Starts empty; only createHUD or setFileName changes it.
	 */
	String fileName = "";

	public HUD createHUD(PokerGame game, String fileName) {
		SelnolinUtils.info("createHUD for " + fileName);
		this.fileName = fileName;
		// Uses the game's room type, not this object's roomType field.
		IMonitoredWindow<? extends INativeWindow> monitored = SelnolinApplication.getNativeWindowManager()
				.createMonitoredWindow(window, false, game, game.getRoomType());

		setHud(new HUD(monitored, "WindowOfPoker"));
		game.setHud(getHud());

		monitored.init();

		getHud().reloadPlayersAndMenuLabels();

		getHud().updateHudPlayerWindows();
		return getHud();
	}


	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public HUD createHUDReplayer(PokerGame game) {
		SelnolinUtils.info("createHUDReplayer");

		NativeWindowManager manager = SelnolinApplication.getNativeWindowManager();

		IMonitoredWindow<? extends INativeWindow> monitored = manager.createMonitoredWindow(window,
				true, game, RoomVariables.RoomType.REPLAYER);

		setHud(new HUD(monitored));

		game.setHud(getHud());

		monitored.init();

		return getHud();
	}

	public HUD getHud() {
		return hud;
	}

	/**
	 * Also sets the back-link from the HUD, so a null hud throws here.
	 */
	public void setHud(HUD hud) {
		this.hud = hud;
		hud.setRoomWindow(this);
	}

	@Override
	public boolean equals(Object windowOfPoker) {
		if (windowOfPoker == null || this == null || !(windowOfPoker instanceof RoomWindow))
			return false;

		RoomWindow newWindow = (RoomWindow) windowOfPoker;

		// Two RoomWindows with equal native windows are equal, whatever their room types or HUDs.
		return newWindow.getWindow().equals
		(window);
	}

}
