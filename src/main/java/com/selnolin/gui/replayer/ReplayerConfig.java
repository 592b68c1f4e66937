/*
 * Reads and writes the replayer's layout positions for seats, the dealer button and chip stacks.
 * They are integer parameters keyed by the current hand's seat count and the seat number, for
 * example "replayer_6_3_left". A current hand must be set through setCurrentHand or reloadConfig
 * before any per-seat call, because its getNbSeats picks the key. The getters scale stored
 * positions by 1.5 when maximized, and on failure they log and return null, or 4 for chip
 * alignment. The update methods pass their exceptions to the caller.
 */
package com.selnolin.gui.replayer;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Stores and reads the replayer seat, button and chips positions.
 */
public class ReplayerConfig implements GlobalVariables {

	/**
	 * Only its seat count is used, to choose which set of layout keys applies. reloadConfig just
	 * replaces it.
	 */
	private PokerHand currentHand;

	/**
	 * @return the currentHand
	 */
	public PokerHand getCurrentHand() {
		return currentHand;
	}

	/**
	 * @param currentHand the currentHand to set
	 */
	public void setCurrentHand(PokerHand currentHand) {
		this.currentHand = currentHand;
	}

	public void reloadConfig(PokerHand hand) {
		this.currentHand = hand;
	}

	/**
	 * Returns the seat position packed in a Dimension: width is left, height is top. It adds back
	 * the 15 that updateSeatPosition subtracts. For stored left 100 and top 200, normal size gives
	 * (115, 200). Maximized gives left 115×1.5=172.5, truncated to 172, minus 35 = 137, and top
	 * 200×1.5−16 = 284.
	 */
	public Dimension getSeatBounds(int seat, boolean maximized) {
		try {
			int seats = getCurrentHand().getNbSeats();
			int left = SelnolinApplication.getParametersService().getPropertyInt("replayer_" + seats + "_" + seat + "_left");
			int top = SelnolinApplication.getParametersService().getPropertyInt("replayer_" + seats + "_" + seat + "_top");
			left += 15;
			if (maximized) {
				top = (int)((float)top * 1.5f) - 16;
				left = (int)((float)left * 1.5f) - 35;
			}
			Dimension bounds = new Dimension(left, top);
			return bounds;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Stores x minus 15, so a plain getSeatBounds read returns the x that was given.
	 */
	public void updateSeatPosition(int seat, Point location) throws Exception {
		int seats = getCurrentHand().getNbSeats();
		SelnolinApplication.getParametersService().updateProperty("replayer_" + seats + "_" + seat + "_left", (int)location.getX() - 15);
		SelnolinApplication.getParametersService().updateProperty("replayer_" + seats + "_" + seat + "_top", (int)location.getY());
	}
	
	/**
	 * The button and chip positions are stored without any offset.
	 */
	public void updateButtonPosition(int seat, Point location) throws Exception {
		int seats = getCurrentHand().getNbSeats();
		SelnolinApplication.getParametersService().updateProperty("replayer_" + seats + "_" + seat + "_buttonLeft", (int)location.getX());
		SelnolinApplication.getParametersService().updateProperty("replayer_" + seats + "_" + seat + "_buttonTop", (int)location.getY());
	}

	public void updateChipsPosition(int seat, Point location) throws Exception {
		int seats = getCurrentHand().getNbSeats();
		SelnolinApplication.getParametersService().updateProperty("replayer_" + seats + "_" + seat + "_chipsLeft", (int)location.getX());
		SelnolinApplication.getParametersService().updateProperty("replayer_" + seats + "_" + seat + "_chipsTop", (int)location.getY());
	}

	/**
	 * The button is a fixed 28×28 square and only its corner is stored.
	 */
	public Rectangle getButtonBounds(int seat, boolean maximized) {
		try {
			int seats = getCurrentHand().getNbSeats();
			int width = 28;
			int height = 28;
			int left = SelnolinApplication.getParametersService().getPropertyInt("replayer_" + seats + "_" + seat + "_buttonLeft");
			int top = SelnolinApplication.getParametersService().getPropertyInt("replayer_" + seats + "_" + seat + "_buttonTop");
			if (maximized) {
				top = (int)((float)top * 1.5f);
				left = (int)((float)left * 1.5f);
			}
			Rectangle bounds = new Rectangle(left, top, width, height);
			return bounds;
		} catch (Exception e) {
			int seats = getCurrentHand().getNbSeats();
			SelnolinUtils.error("seats=" + seats + ", seat=" + seat);
			SelnolinUtils.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The chips area is a fixed 100×20 and only its corner is stored.
	 */
	public Rectangle getChipsBounds(int seat, boolean maximized) {
		try {
			int seats = getCurrentHand().getNbSeats();
			int width = 100;
			int height = 20;
			int left = SelnolinApplication.getParametersService().getPropertyInt("replayer_" + seats + "_" + seat + "_chipsLeft");
			int top = SelnolinApplication.getParametersService().getPropertyInt("replayer_" + seats + "_" + seat + "_chipsTop");
			if (maximized) {
				top = (int)((float)top * 1.5f);
				left = (int)((float)left * 1.5f);
			}
			Rectangle bounds = new Rectangle(left, top, width, height);
			return bounds;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The pot area is fixed, not stored. Maximized, its corner becomes 415×1.5=622.5, truncated to
	 * 622, and 290×1.5 = 435. The size stays 130×80.
	 */
	public Rectangle getPotChipsBounds(boolean maximized) {
		try {
			int width = 130;
			int height = 80;
			int left = 415;
			int top = 290;
			if (maximized) {
				top = (int)((float)top * 1.5f);
				left = (int)((float)left * 1.5f);
			}
			Rectangle bounds = new Rectangle(left, top, width, height);
			return bounds;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Returns the stored chip alignment as it is; if reading fails it returns 4.
	 */
	public int getChipsAlign(int seat) {
		try {
			int seats = getCurrentHand().getNbSeats();
			int align = SelnolinApplication.getParametersService().getPropertyInt("replayer_" + seats + "_" + seat + "_chipsAlign");
			return align;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			return 4;
		}
	}

}
