/*
 * Holds the per-site settings for one site: its identity from a RoomType, its hand history
 * folders, its seat preferences and its HUD layout. HUD seat coordinates and action offsets are
 * read lazily from the application parameters service on first request. They are cached in tables
 * keyed by "seats_seatsForHud" and written back under the most specific site key. The site name
 * and description come from I18N keys built from the id. Equality compares only the id.
 */
package com.selnolin.x3.server.room.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Overrides getId, setId and getText so that the room type, not stored state, supplies the id and
 * the display text.
 */
public class Room extends TableContent {
	/**
	 * Fixed at construction; every id-based property key, message lookup and equals comparison
	 * goes through it.
	 */
	private final RoomVariables.RoomType roomType;
	private boolean activated = true;

	private String executableFileName = "";
	private String lang = "";
	/**
	 * Maps a table size (the seats value) to a preferred seat number and is read by
	 * getPreferredSeat.
	 */
	private final HashMap<Integer, Integer> preferredSeats = new HashMap<Integer, Integer>();
	private boolean freeSeating = false;

	/**
	 * Replaced wholesale by setHandHistoryFolders; addHandHistoryFolder keeps its total equal to
	 * its size.
	 */
	private TotalList<File> handHistoryFolders = new TotalList<File>();

	private boolean loading = false;
	private boolean modified = false;
	// -1 marks a seat position not loaded yet
	private final Hashtable<String, Integer[]> positionsLeft = new Hashtable<String, Integer[]>();
	/**
	 * Same layout as positionsLeft: the key is "seats_seatsForHud" and the value is a 10-slot
	 * array indexed by seat minus one.
	 */
	private final Hashtable<String, Integer[]> positionsTop = new Hashtable<String, Integer[]>();

	/**
	 * Stay 0 unless the constructor can read the site_hud_<id>_width and site_hud_<id>_height
	 * properties.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * Action offsets cached per "seats_seatsForHud" key; a missing key, not a sentinel, means the
	 * offset is not loaded.
	 */
	private final Hashtable<String, Integer> actionsLeft = new Hashtable<String, Integer>();
	private final Hashtable<String, Integer> actionsTop = new Hashtable<String, Integer>();

	private int nbHands = 0;
	private int nbSessions = 0;

	private boolean popupEverShown = false;

	public Room(RoomVariables.RoomType roomType) {
		this.roomType = roomType;

		try {
			// getId() works here because it only reads the roomType assigned just above; for
			// example, id 1 reads site_hud_1_width.
			width = SelnolinApplication.getParametersService().getPropertyInt("site_hud_" + getId() + "_" + "width");
			height = SelnolinApplication.getParametersService().getPropertyInt("site_hud_" + getId() + "_" + "height");
		} catch (Exception e) {
			// dimensions keep their defaults
		}
	}

	public boolean isPopupEverShown() {
		return popupEverShown;
	}

	public void setPopupEverShown(boolean popupEverShown) {
		this.popupEverShown = popupEverShown;
	}

	/**
	 * Returns the left offset of a 1-based seat, loading it on first use from three keys in order:
	 * the exact seats_seatsForHud_seat customLeft key, then the seats_seat customLeft key, then
	 * the layout default seatsForHud_seat left. Each loaded value goes through setPositionsLeft
	 * with forceUpdate, which saves it under the exact custom key, so later cold loads take the
	 * first branch. Example: id 1, seats 6, seatsForHud 9, seat 3 first checks
	 * site_hud_1_6_9_3_customLeft.
	 */
	public int getPositionLeft(int seats, int seatsForHud, int seat) {
		Integer[] positions = positionsLeft.get(seats + "_" + seatsForHud);
		if (positions == null) {
			// Ten slots cover seats 1 to 10; a seat of 0 or above 10 ends in
			// ArrayIndexOutOfBoundsException.
			positions = new Integer[10];
			for (int k = 0; k < 10; k++) {
				positions[k] = -1;
			}
			positionsLeft.put(seats + "_" + seatsForHud, positions);
		}
		// A cached value of -1 cannot be told apart from an unloaded slot, so such a seat is
		// reloaded from the parameters on every call.
		if (positions.length >= seat && positions[seat - 1] == -1) {
			if (SelnolinApplication.getParametersService()
					.propertyExists("site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + seat + "_"
							+ "customLeft")) {
				int left = SelnolinApplication.getParametersService().getPropertyInt("site_hud_" + getId() + "_"
						+ seats + "_" + seatsForHud + "_" + seat + "_" + "customLeft");
				// out-of-range values are reset
				if (left > 10000 || left < -10000) {
					// The reset value is saved, so the out-of-range value is not read again on the
					// next load.
					SelnolinApplication.getParametersService()
							.updateProperty(
									"site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + seat + "_"
											+ "customLeft",
									0);
					left = 0;
				}
				setPositionsLeft(seats, seatsForHud, seat, left, true);
			} else if (SelnolinApplication.getParametersService().propertyExists(
					"site_hud_" + getId() + "_" + seats + "_" + seat + "_" + "customLeft")) {
				int left = SelnolinApplication.getParametersService().getPropertyInt(
						"site_hud_" + getId() + "_" + seats + "_" + seat + "_" + "customLeft");
				if (left > 10000 || left < -10000) {
					SelnolinApplication.getParametersService()
							.updateProperty(
									"site_hud_" + getId() + "_" + seats + "_" + seat + "_"
											+ "customLeft",
									0);
					// Zeroes the exact customLeft key as well as the fallback key that held the
					// out-of-range value.
					SelnolinApplication.getParametersService()
							.updateProperty(
									"site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + seat + "_"
											+ "customLeft",
									0);
					left = 0;
				}
				setPositionsLeft(seats, seatsForHud, seat, left, true);
			} else {
				// Layout default, shared by every table size that uses this seatsForHud layout.
				int left = SelnolinApplication.getParametersService().getPropertyInt(
						"site_hud_" + getId() + "_" + seatsForHud + "_" + seat + "_" + "left");
				if (left > 10000 || left < -10000) {
					SelnolinApplication.getParametersService()
							.updateProperty(
									"site_hud_" + getId() + "_" + seatsForHud + "_" + seat + "_"
											+ "left",
									0);
					SelnolinApplication.getParametersService()
							.updateProperty(
									"site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + seat + "_"
											+ "left",
									0);
					left = 0;
				}
				setPositionsLeft(seats, seatsForHud, seat, left, true);
			}
			// Reads the slot that setPositionsLeft just filled, since both work on the same array
			// in positionsLeft.
			return positions[seat - 1];
		} else {
			return positions[seat - 1];
		}
	}

	/**
	 * Uses the same key order as getPositionLeft, with customTop and top keys, but stores the
	 * loaded value straight into the array without writing it back, so a fallback value stays only
	 * under its original key. The seat must be 1 to 10, or indexing throws.
	 */
	public int getPositionTop(int seats, int seatsForHud, int seat) {
		Integer[] positions = positionsTop.get(seats + "_" + seatsForHud);
		if (positions == null) {
			positions = new Integer[10];
			for (int k = 0; k < 10; k++) {
				positions[k] = -1;
			}
			positionsTop.put(seats + "_" + seatsForHud, positions);
		}
		if (positions[seat - 1] == -1) {
			if (SelnolinApplication.getParametersService()
					.propertyExists("site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + seat + "_"
							+ "customTop")) {
				int top = SelnolinApplication.getParametersService().getPropertyInt("site_hud_" + getId() + "_"
						+ seats + "_" + seatsForHud + "_" + seat + "_" + "customTop");
				if (top > 10000 || top < -10000) {
					SelnolinApplication.getParametersService()
							.updateProperty(
									"site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + seat + "_"
											+ "customTop",
									0);
					top = 0;
				}
				positions[seat - 1] = top;
			} else if (SelnolinApplication.getParametersService().propertyExists(
					"site_hud_" + getId() + "_" + seats + "_" + seat + "_" + "customTop")) {
				int top = SelnolinApplication.getParametersService().getPropertyInt(
						"site_hud_" + getId() + "_" + seats + "_" + seat + "_" + "customTop");
				if (top > 10000 || top < -10000) {
					SelnolinApplication.getParametersService()
							.updateProperty(
									"site_hud_" + getId() + "_" + seats + "_" + seat + "_"
											+ "customTop",
									0);
					// An out-of-range value under the seats_seat key also zeroes the exact
					// customTop key.
					SelnolinApplication.getParametersService()
							.updateProperty(
									"site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + seat + "_"
											+ "customTop",
									0);
					top = 0;
				}
				positions[seat - 1] = top;
			} else {
				int top = SelnolinApplication.getParametersService().getPropertyInt(
						"site_hud_" + getId() + "_" + seatsForHud + "_" + seat + "_" + "top");
				if (top > 10000 || top < -10000) {
					SelnolinApplication.getParametersService()
							.updateProperty(
									"site_hud_" + getId() + "_" + seatsForHud + "_" + seat + "_"
											+ "top",
									0);
					SelnolinApplication.getParametersService()
							.updateProperty(
									"site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + seat + "_"
											+ "top",
									0);
					top = 0;
				}
				positions[seat - 1] = top;
			}
		}
		return positions[seat - 1];
	}

	/**
	 * Updates one seat's cached left offset only when the slot is still -1 or holds a different
	 * number; Integer and int are compared numerically through unboxing. The exact customLeft
	 * property is written only inside that branch and only with forceUpdate. Example: slot 120 and
	 * value 120 does nothing; value 130 updates the cache and, with forceUpdate, the property.
	 */
	public void setPositionsLeft(int seats, int seatsForHud, int seat, int value, boolean forceUpdate) {
		Integer[] positions = positionsLeft.get(seats + "_" + seatsForHud);
		if (positions == null) {
			positions = new Integer[10];
			for (int k = 0; k < 10; k++) {
				positions[k] = -1;
			}
			positionsLeft.put(seats + "_" + seatsForHud, positions);
		}
		if (positions[seat - 1] == -1 || positions[seat - 1] != value) {
			positions[seat - 1] = value;
			if (forceUpdate) {
				SelnolinApplication.getParametersService()
						.updateProperty(
								"site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + seat + "_"
										+ "customLeft",
								value);
			}
		}
	}

	/**
	 * Top counterpart of setPositionsLeft, saving under the customTop key.
	 */
	public void setPositionsTop(int seats, int seatsForHud, int seat, int value, boolean forceUpdate) {
		Integer[] positions = positionsTop.get(seats + "_" + seatsForHud);
		if (positions == null) {
			positions = new Integer[10];
			for (int k = 0; k < 10; k++) {
				positions[k] = -1;
			}
			positionsTop.put(seats + "_" + seatsForHud, positions);
		}
		if (positions[seat - 1] == -1 || positions[seat - 1] != value) {
			positions[seat - 1] = value;
			if (forceUpdate) {
				SelnolinApplication.getParametersService()
						.updateProperty(
								"site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + seat + "_"
										+ "customTop",
								value);
			}
		}
	}

	/**
	 * Unlike setPositionsLeft, it always overwrites the slot and always writes the customLeft
	 * property, even when the value is unchanged.
	 */
	public void setPositionsLeftAndUpdate(int seats, int seatsForHud, int seat, int value) {
		Integer[] positions = positionsLeft.get(seats + "_" + seatsForHud);
		if (positions == null) {
			positions = new Integer[10];
			for (int k = 0; k < 10; k++) {
				positions[k] = -1;
			}
			positionsLeft.put(seats + "_" + seatsForHud, positions);
		}
		positions[seat - 1] = value;
		SelnolinApplication.getParametersService().updateProperty("site_hud_" + getId() + "_" + seats + "_"
				+ seatsForHud + "_" + seat + "_" + "customLeft", value);
	}

	/**
	 * Top counterpart of setPositionsLeftAndUpdate.
	 */
	public void setPositionsTopAndUpdate(int seats, int seatsForHud, int seat, int value) {
		Integer[] positions = positionsTop.get(seats + "_" + seatsForHud);
		if (positions == null) {
			positions = new Integer[10];
			for (int k = 0; k < 10; k++) {
				positions[k] = -1;
			}
			positionsTop.put(seats + "_" + seatsForHud, positions);
		}
		positions[seat - 1] = value;
		SelnolinApplication.getParametersService().updateProperty("site_hud_" + getId() + "_" + seats + "_"
				+ seatsForHud + "_" + seat + "_" + "customTop", value);
	}

	/**
	 * Loads the offset on first use from customActionLeft for seats_seatsForHud, then from
	 * customActionLeft for seats alone, then from the site-wide actionLeft property with 0 passed
	 * as the default argument. setActionLeft caches the value and saves it under the most specific
	 * key, so the fallback chain runs once per key.
	 */
	public int getActionLeft(int seats, int seatsForHud) {
		if (!actionsLeft.containsKey(seats + "_" + seatsForHud)) {
			if (SelnolinApplication.getParametersService().propertyExists("site_hud_" + getId() + "_" + seats + "_"
					+ seatsForHud + "_" + "customActionLeft")) {
				int left = SelnolinApplication.getParametersService().getPropertyInt("site_hud_" + getId() + "_"
						+ seats + "_" + seatsForHud + "_" + "customActionLeft");
				setActionLeft(seats, seatsForHud, left);
			} else if (SelnolinApplication.getParametersService().propertyExists(
					"site_hud_" + getId() + "_" + seats + "_" + "customActionLeft")) {
				int left = SelnolinApplication.getParametersService().getPropertyInt(
						"site_hud_" + getId() + "_" + seats + "_" + "customActionLeft");
				setActionLeft(seats, seatsForHud, left);
			} else {
				int left = SelnolinApplication.getParametersService().getPropertyInt(
						"site_hud_" + getId() + "_" + "actionLeft", 0);
				setActionLeft(seats, seatsForHud, left);
			}
		}
		// Unboxes the cached Integer; the branch above ensures the key is present.
		return actionsLeft.get(seats + "_" + seatsForHud);
	}

	/**
	 * Writes the property before the cache on every call, including the calls made while
	 * getActionLeft is loading.
	 */
	public void setActionLeft(int seats, int seatsForHud, int actionLeft) {
		SelnolinApplication.getParametersService().updateProperty(
				"site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + "customActionLeft",
				actionLeft);
		actionsLeft.put(seats + "_" + seatsForHud, actionLeft);
	}

	/**
	 * Top counterpart of getActionLeft, using customActionTop and actionTop keys in the same
	 * order.
	 */
	public int getActionTop(int seats, int seatsForHud) {
		if (!actionsTop.containsKey(seats + "_" + seatsForHud)) {
			if (SelnolinApplication.getParametersService().propertyExists("site_hud_" + getId() + "_" + seats + "_"
					+ seatsForHud + "_" + "customActionTop")) {
				int top = SelnolinApplication.getParametersService().getPropertyInt("site_hud_" + getId() + "_"
						+ seats + "_" + seatsForHud + "_" + "customActionTop");
				setActionTop(seats, seatsForHud, top);
			} else if (SelnolinApplication.getParametersService().propertyExists(
					"site_hud_" + getId() + "_" + seats + "_" + "customActionTop")) {
				int top = SelnolinApplication.getParametersService().getPropertyInt(
						"site_hud_" + getId() + "_" + seats + "_" + "customActionTop");
				setActionTop(seats, seatsForHud, top);
			} else {
				int top = SelnolinApplication.getParametersService().getPropertyInt(
						"site_hud_" + getId() + "_" + "actionTop", 0);
				setActionTop(seats, seatsForHud, top);
			}
		}
		return actionsTop.get(seats + "_" + seatsForHud);
	}

	public void setActionTop(int seats, int seatsForHud, int actionTop) {
		SelnolinApplication.getParametersService().updateProperty(
				"site_hud_" + getId() + "_" + seats + "_" + seatsForHud + "_" + "customActionTop",
				actionTop);
		actionsTop.put(seats + "_" + seatsForHud, actionTop);
	}

	@Override
	public int getId() {
		return roomType.getId();
	}

	public RoomVariables.RoomType getRoomType() {
		return roomType;
	}

	// the id comes from the room type
	@Override
	public void setId(int id) {

	}

	/**
	 * Looks up the message sites.<id>.name, for example sites.13.name for id 13; the anonymous
	 * rooms in RoomVariables override this method.
	 */
	public String getName() {
		return I18NManager.getMessage("sites." + getId() + ".name");
	}

	/**
	 * Cuts names longer than 10 characters to their first 10 plus a dot, so ABCDEFGHIJKL becomes
	 * ABCDEFGHIJ.; names of 10 or fewer characters are returned as they are.
	 */
	public String getSmallName() {
		String name = getName();
		if (name.length() > 10) {
			return name.substring(0, 10) + ".";
		} else {
			return name;
		}
	}

	public String getExecutableFileName() {
		return executableFileName;
	}

	public void setExecutableFileName(String executableFileName) {
		this.executableFileName = executableFileName;
	}

	/**
	 * Returns the live list, so callers that change it change this room's folders.
	 */
	public TotalList<File> getHandHistoryFolders() {
		return handHistoryFolders;
	}

	/**
	 * Matches a folder against the stored list after resolving its canonical path. It also tries
	 * the path with AppData\Local swapped for Local Settings\Application Data, and the reverse, so
	 * either form of the same folder matches. A swapped path is used only if it exists on disk;
	 * otherwise that candidate falls back to the canonical path.
	 */
	public boolean folderExists(File file) {
		try {
			String folderPathWithCase = file.getCanonicalPath();
			File folder1 = new File(folderPathWithCase.replace("AppData\\Local", "Local Settings\\Application Data"));
			File folder2 = new File(folderPathWithCase.replace("Local Settings\\Application Data", "AppData\\Local"));
			if (!folder1.exists()) {
				folder1 = new File(folderPathWithCase);
			}
			if (!folder2.exists()) {
				folder2 = new File(folderPathWithCase);
			}
			boolean result = getHandHistoryFolders().contains(folder1) || getHandHistoryFolders().contains(folder2);
			return result;
		} catch (Exception e) {
			// getCanonicalPath can throw IOException; in that case the given file is looked up
			// unchanged.
			return getHandHistoryFolders().contains(file);
		}
	}

	/**
	 * Keeps the list's total in step with its size after each add.
	 */
	public void addHandHistoryFolder(File folder) {
		handHistoryFolders.add(folder);
		handHistoryFolders.setTotal(handHistoryFolders.size());
	}

	@Override
	public boolean equals(Object o) {
		// Rooms are equal when their type ids match, so GLOBAL_SITE and REPLAYER_SITE, both built
		// on REPLAYER, are equal.
		if (o != null && o instanceof Room) {
			if (((Room) o).getId() == getId()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setHandHistoryFolders(TotalList<File> handHistoryFolders) {
		this.handHistoryFolders = handHistoryFolders;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public String getText() {
		// The TableContent display text is the localized site name.
		return getName();
	}

	public HashMap<Integer, Integer> getPreferredSeats() {
		return preferredSeats;
	}

	public void setPreferredSeat(int seats, int preferred) {
		preferredSeats.put(seats, preferred);
	}

	/**
	 * Tables with fewer than 2 seats always use seat 1. For a table size with no entry, get
	 * returns null and unboxing throws NullPointerException, which is logged before seat 1 is
	 * returned. Example: with preferredSeats {6=4}, seats 6 gives 4, while seats 9 logs an error
	 * and gives 1.
	 */
	public int getPreferredSeat(int seats) {
		if (seats < 2) {
			return 1;
		} else {
			try {
				return preferredSeats.get(seats);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				return 1;
			}
		}
	}

	public boolean isFreeSeating() {
		// Id 0 (the REPLAYER type, which both rooms in RoomVariables use) never allows free
		// seating, whatever the flag holds.
		if (getId() == 0) {
			return false;
		} else {
			return freeSeating;
		}
	}

	public void setFreeSeating(boolean freeSeating) {
		this.freeSeating = freeSeating;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Uses the same I18N key scheme as getName, with a description suffix.
	 */
	public String getDescription() {
		return I18NManager.getMessage("sites." + getId() + ".description");
	}

	public int getNbHands() {
		return nbHands;
	}

	public void setNbHands(int nbHands) {
		this.nbHands = nbHands;
	}

	public int getNbSessions() {
		return nbSessions;
	}

	public void setNbSessions(int nbSessions) {
		this.nbSessions = nbSessions;
	}

}
