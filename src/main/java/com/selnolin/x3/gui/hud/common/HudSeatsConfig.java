/*
 * Keeps the layout of HUD seat and action components for one monitored window and scales it
 * between the room's configured table size and the window's actual size. refreshRatios compares
 * the window bounds with the room's configured width and height to set ratioX and ratioY. The
 * getters multiply stored unscaled coordinates by those ratios, and the save and update methods
 * divide screen points by them before writing to both the local per-seat cache and the Room. Seat
 * numbers are 1-based indexes into positionsX and positionsY, which hold nbSeatsForHud entries.
 * Whether a position comes from the cache or straight from the Room depends on free seating and
 * the synchronization settings.
 */
package com.selnolin.x3.gui.hud.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLabel;

public class HudSeatsConfig implements GlobalVariables {

	/**
	 * Default Swing label font size, the base value that getFontSize scales.
	 */
	public static final int initialFontSize = new JLabel().getFont().getSize();

	private IMonitoredWindow<? extends INativeWindow> monitored;

	/**
	 * Monitored room
	 */
	private Room room;

	/**
	 * Number of seats for room
	 */
	private int seats;

	/**
	 * Number of seats to display for incoming HUD
	 */
	private int seatsForHud;

	/**
	 * Latest monitored room frame width
	 */
	private int width = 0;

	/**
	 * Latest monitored room frame height
	 */
	private int height = 0;

	/**
	 * X coordinate for action components
	 */
	private Integer actionX = null;

	/**
	 * Y coordinate for action components
	 */
	private Integer actionY = null;

	/**
	 * Width ratio
	 */
	float ratioX = 1f;

	/**
	 * Height ratio
	 */
	float ratioY = 1f;

	/**
	 * X coordinate for seats components
	 */
	private Integer[] positionsX = null;

	/**
	 * Y coordinate for seats components
	 */
	private Integer[] positionsY = null;

	/**
	 * Minimum allowed width and height ratio
	 */
	private final static float MAX_RESIZE_RATIO = 0.1f;

	/**
	 * Leaves monitored, room and the position arrays null, and most methods dereference them.
	 */
	public HudSeatsConfig() {

	}

	/**
	 * Sizes both position caches to nbSeatsForHud with every entry null, so getSeatPosition fills
	 * each seat from the Room on first use. The action coordinates are read from the Room once
	 * here, and the ratios are computed immediately from the current window bounds.
	 */
	public HudSeatsConfig(IMonitoredWindow<? extends INativeWindow> monitored, RoomVariables.RoomType roomType, int seats, int nbSeatsForHud) {

		this.monitored = monitored;
		this.seats = seats;
		this.seatsForHud = nbSeatsForHud;
		this.positionsX = new Integer[nbSeatsForHud];
		this.positionsY = new Integer[nbSeatsForHud];

		this.room = SelnolinApplication.getRoomService().getRoom(roomType);

		actionX = room.getActionLeft(getSeats(), getSeatsForHud());
		actionY = room.getActionTop(getSeats(), getSeatsForHud());

		refreshRatios();
	}

	public Room getRoom() {
		return room;
	}

	public int getSeats() {
		return seats;
	}

	public int getSeatsForHud() {
		return seatsForHud;
	}

	public float getRatioX() {
		return ratioX;
	}

	public void setRatioX(float ratioX) {
		this.ratioX = ratioX;
	}

	public float getRatioY() {
		return ratioY;
	}

	public void setRatioY(float ratioY) {
		this.ratioY = ratioY;
	}

	/**
	 * Scales the default label size by the width ratio only: a size of 12 at ratioX 1.5 gives 18.
	 */
	public float getFontSize() {
		try {
			float size = initialFontSize * getRatioX();
			return size;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

		return initialFontSize;
	}

	/**
	 * When the HUD is proportional this returns twice the width ratio, so ratioX 0.5 gives 1.0;
	 * otherwise it returns 1, meaning no scaling.
	 */
	public float getRatio() {
		if (SelnolinApplication.getHudDisplayService().isHudProportional()) {
			return getRatioX() * 2f;
		}

		return 1f;
	}

	public void refreshRatios() {
		try {
			Rectangle rect = monitored.getWindow().getBounds();

			int rectWidth = rect.width;
			int rectHeight = rect.height;

			// Recomputes only when the bounds differ from the last seen size. Both start at 0, so
			// the first call with a non-empty window always computes.
			if ((width != rectWidth) || (height != rectHeight)) {
				width = rectWidth;
				height = rectHeight;

				int configWidth = SelnolinApplication.getRoomService().getRoom(monitored.getRoomType()).getWidth();
				int configHeight = SelnolinApplication.getRoomService().getRoom(monitored.getRoomType()).getHeight();

				// For several room types, a window whose width/height exceeds a per-type threshold
				// has a fixed pixel amount removed from its width before scaling. For the
				// replayer, the amount is removed when its notes option is on.
				RoomVariables.RoomType roomType = room.getRoomType();

				if (roomType == RoomVariables.RoomType.WINAMAX) {
					float ratio = ((float) rectWidth) / rectHeight;
					if (ratio > 1.4) {
						// For this type the width is trimmed only when the native window reports
						// no table object.
						if (monitored.getWindow().getWinamaxTable() == null) {
							rectWidth -= 240;
						}
					}
				} else if (roomType == RoomVariables.RoomType.ONGAME) {
					float ratio = ((float) rectWidth) / rectHeight;
					if (ratio > 1.4) {
						rectWidth -= 250;
					}
				} else if (roomType == RoomVariables.RoomType.BARRIERE) {
					float ratio = ((float) rectWidth) / rectHeight;
					if (ratio > 1.4) {
						rectWidth -= 257;
					}
				} else if (roomType == RoomVariables.RoomType.PARTOUCHE) {
					float ratio = ((float) rectWidth) / rectHeight;
					if (ratio > 1.6) {
						rectWidth -= 232;
					}
				} else if (roomType == RoomVariables.RoomType.REPLAYER) {
					if (SelnolinApplication.getParametersService().getPropertyBoolean("replayer.notes", false)) {
						rectWidth -= 300;
					}
				}

				// Calculate width and height ratios
				setRatioX(((float) rectWidth) / configWidth);
				// Example: a 1200x800 window with threshold 1.4 and offset 250 has ratio 1.5 >
				// 1.4, so the width becomes 950. Against a configured 800x600 this gives ratioX
				// 1.1875 and ratioY about 1.333.
				setRatioY(((float) rectHeight) / configHeight);

				if (getRatioX() > 3) {

				}

				// If either ratio is 0.1 or below, both are pinned to 0.1. For example, 70/800 =
				// 0.0875 forces ratioX and ratioY to 0.1, which keeps the later divisions by the
				// ratios above zero.
				if (getRatioX() <= MAX_RESIZE_RATIO || getRatioY() <= MAX_RESIZE_RATIO) {
					setRatioX(MAX_RESIZE_RATIO);
					setRatioY(MAX_RESIZE_RATIO);
				}
			}

		} catch (Exception ex) {
			// Failures are logged and not rethrown.
			SelnolinUtils.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns scaled pixel coordinates, with width holding x and height holding y. Forced
	 * coordinates are returned unscaled. With fixed seating under saved synchronization, the
	 * Room's positions are read on every call; otherwise the cached seat position is used, loaded
	 * from the Room the first time both entries are null. A stored left of 400 at ratioX 1.5 gives
	 * x 600. seat must be 1..seatsForHud or the array access fails.
	 */
	public Dimension getSeatPosition(int seat, Integer forcedLeft, Integer forcedTop) {
		float ratioWidth = getRatioX();
		float ratioHeight = getRatioY();

		if (forcedLeft == null) {
			if (!isFreeSeating() && SelnolinApplication.getHudDisplayService().isHudSynchronized() && getMonitored().getHud().isSaveSynchronization()) {

				return new Dimension((int) (room.getPositionLeft(getSeats(), getSeatsForHud(), seat) * ratioWidth),
						(int) (room.getPositionTop(getSeats(), getSeatsForHud(), seat) * ratioHeight));
			}

			Integer x = positionsX[seat - 1];
			Integer y = positionsY[seat - 1];

			if (x == null && y == null) {
				x = room.getPositionLeft(getSeats(), getSeatsForHud(), seat);
				y = room.getPositionTop(getSeats(), getSeatsForHud(), seat);

				positionsX[seat - 1] = x;
				positionsY[seat - 1] = y;
			}

			return new Dimension((int) (x * ratioWidth), (int) (y * ratioHeight));
		}

		return new Dimension(forcedLeft, forcedTop);
	}

	/**
	 * Chooses its source like getSeatPosition: cached action coordinates, unless seating is fixed
	 * under saved synchronization, in which case the Room's values are used. Any exception, such
	 * as unset coordinates, is logged with lastPosition and null is returned.
	 */
	public Dimension getActionPosition(Point lastPosition) {
		try {
			if (isFreeSeating() || !SelnolinApplication.getHudDisplayService().isHudSynchronized() || !getMonitored().getHud().isSaveSynchronization()) {
				return new Dimension((int) (actionX * getRatioX()), (int) (actionY * getRatioY()));
			} else {
				return new Dimension((int) ((room.getActionLeft(getSeats(), getSeatsForHud()) * getRatioX())),
						(int) ((room.getActionTop(getSeats(), getSeatsForHud()) * getRatioY())));
			}
		} catch (Exception e) {
			SelnolinUtils.info("HUDSeatsConfig.getActionPosition()" + lastPosition);
			SelnolinUtils.error(e.getMessage(), e);
		}

		return null;
	}

	public boolean isFreeSeating() {
		boolean freeSeating = room.isFreeSeating();

		return freeSeating;
	}

	/**
	 * Each visible window with a known last position is saved through saveSeatPosition. When HUDs
	 * are synchronized, the new seat position is also pushed to every HUD of the same room type. A
	 * failure on one window is logged and the loop moves on to the next.
	 */
	public void saveSeatsAndMenuPosition() {

		room.setActionLeft(getSeats(), getSeatsForHud(), room.getActionLeft(getSeats(), getSeatsForHud()));
		room.setActionTop(getSeats(), getSeatsForHud(), room.getActionTop(getSeats(), getSeatsForHud()));

		// Iterate on all hud windows
		for (HudPlayerWindow window : getMonitored().getHud().getHudPlayerWindows()) {
			if (window != null && window.isVisible() && window.getLastPosition() != null) {
				try {
					SelnolinUtils.info("saving position");

					saveSeatPosition(window.getSeat(), window.getLastPosition());

					if (SelnolinApplication.getHudDisplayService().isHudSynchronized()) {
						SelnolinApplication.getHudDisplayService().updateAllHUDsPosition(getMonitored().getRoomType(), window.getRepositionedSeat(), getMonitored().getHud());
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Converts a screen point back to unscaled coordinates by dividing by the current ratios (x
	 * 600 at ratioX 1.5 stores 400), then writes it to the cache and the Room. The cache truncates
	 * the point to an int before dividing, while the Room value divides the raw coordinate.
	 */
	public void saveSeatPosition(int seat, Point location) throws Exception {
		// Save in hud seats config
		positionsX[seat - 1] = (int) ((int) location.getX() / getRatioX());
		positionsY[seat - 1] = (int) ((int) location.getY() / getRatioY());

		// Save in room
		room.setPositionsLeftAndUpdate(getSeats(), getSeatsForHud(), seat, (int) (location.getX() / getRatioX()));
		room.setPositionsTopAndUpdate(getSeats(), getSeatsForHud(), seat, (int) (location.getY() / getRatioY()));
	}

	/**
	 * Same conversion as saveSeatPosition, but writes to the Room through setPositionsLeft and
	 * setPositionsTop with true as their last argument.
	 */
	public void updateSeatPosition(int seat, Point location, boolean forceUpdate) throws Exception{
		// Save in hud seats config
		positionsX[seat - 1] = (int) ((int) location.getX() / getRatioX());
		positionsY[seat - 1] = (int) ((int) location.getY() / getRatioY());

		// Save in room and force update
		room.setPositionsLeft(getSeats(), getSeatsForHud(), seat, (int) (location.getX() / getRatioX()), true);
		room.setPositionsTop(getSeats(), getSeatsForHud(), seat, (int) (location.getY() / getRatioY()), true);
	}

	/**
	 * Stores the action point unscaled, in both the local fields and the Room, so later
	 * getActionPosition calls rescale it with whatever ratios are current then.
	 */
	public void saveActionPosition(Point lastPosition) {
		actionX = (int) ((int) lastPosition.getX() / getRatioX());
		actionY = (int) ((int) lastPosition.getY() / getRatioY());

		room.setActionLeft(getSeats(), getSeatsForHud(), actionX);
		room.setActionTop(getSeats(), getSeatsForHud(), actionY);
	}

	public IMonitoredWindow<? extends INativeWindow> getMonitored() {
		return monitored;
	}

	public static int getInitialFontSize() {
		return initialFontSize;
	}
}
