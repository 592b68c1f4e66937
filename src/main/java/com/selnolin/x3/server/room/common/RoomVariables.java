/*
 * Shares constants and the RoomType catalogue used by Room: integer result codes with a file-count
 * threshold, two ready-made Room instances, and the enum that fixes each site's id, list position
 * and uncalled-bet flags. Initializing the interface builds the two rooms, so it runs the Room
 * constructor and its parameter-service reads.
 */
package com.selnolin.x3.server.room.common;

import com.selnolin.x3.i18n.I18NManager;

public interface RoomVariables {
	public final static int FOLDER_OK = 0;
	public final static int INVALID_FOLDER = 1;
	public final static int ALREADY_EXISTS_CONTAINS = 2;
	public final static int ALREADY_EXISTS_CONTAINED = 3;
	public final static int TOO_MANY_FILES = 4;
	public final static int TOO_MANY_FILES_THRESHOLD = 1000;

	/**
	 * Both shared rooms use REPLAYER (id 0) and differ only in getName, so Room.equals treats them
	 * as equal and isFreeSeating returns false for both.
	 */
	public final static Room GLOBAL_SITE = new Room(RoomType.REPLAYER) {
		@Override
		public String getName() {
			return I18NManager.getMessage("opponents.toolbar.all_sites");
		}
	};

	public final static Room REPLAYER_SITE = new Room(RoomType.REPLAYER) {
		@Override
		public String getName() {
			return "REPLAYER";
		}
	};

	public static enum RoomType {
		/**
		 * Entries with four arguments default hud to true; only entries whose fifth argument is
		 * false have no HUD.
		 */
		MANUAL_IMPORT(-1, -1, true, true, false), REPLAYER(0, 0, true, true, false), NETWORK_888(29, 1, false, true), BARRIERE(
				18, 2, true, true), BETCLIC(51, 3, false, false, false), COINPOKER(52, 4, true, true,
				false), FULLTILT(2, 4, true, true), EVEREST_BETCLIC_FR(3, 5, true, true), GGPOKER(50, 6, true, true,
				false), IGAMING(7, 7, false, true), MICROGAMING(-41, 8, true, false), ONGAME(
				13, 9, false, false), PARTOUCHE(19, 10, false, false), PARTYGAMING(4, 11, false, false), PEOPLES_NETWORK(
				31, 12, false, false), POKERSTARS(1, 13, true, true), CAKE_POKER(26, 14, false, false), RELAXGAMING(53,
				15, true, true), SWCPOKER(54, 16, true, true), WINAMAX(5, 17,
				false, false), WINNING_NETWORK(40, 18, true, false);

		private final int id;
		/**
		 * Position in the site list, used by RoomsComparator for the site column; it is separate
		 * from id.
		 */
		private final int listIndex;
		private final boolean hud;
		private final boolean uncalledBetManaged;
		private final boolean uncalledBetRemovedFromWin;

		private RoomType(int id, int index, boolean uncalledBetManaged, boolean uncalledBetRemovedFromWin) {
			this(id, index, uncalledBetManaged, uncalledBetRemovedFromWin, true);
		}

		private RoomType(int id, int index, boolean uncalledBetManaged, boolean uncalledBetRemovedFromWin, boolean hud) {
			this.uncalledBetManaged = uncalledBetManaged;
			this.uncalledBetRemovedFromWin = uncalledBetRemovedFromWin;
			this.id = id;
			this.listIndex = index;
			this.hud = hud;
		}

		public boolean isUncalledBetManaged() {
			return uncalledBetManaged;
		}

		public boolean isUncalledBetRemovedFromWin() {
			return uncalledBetRemovedFromWin;
		}

		public int getId() {
			return id;
		}

		public boolean hasHud() {
			return hud;
		}

		public int getListIndex() {
			return listIndex;
		}

		/**
		 * Scans the constants in order; the ids are all distinct, so a match is the only one, and
		 * an unknown id yields null.
		 */
		public static RoomType get(int id) {
			for (RoomType roomType : values()) {
				if (roomType.getId() == id) {
					return roomType;
				}
			}
			return null;
		}

		/**
		 * False only for negative ids: MANUAL_IMPORT (-1) and the entry with id -41.
		 */
		public boolean isSet() {
			return id >= 0;
		}

		/**
		 * Also excludes REPLAYER (id 0), so only ids of 1 and above count.
		 */
		public boolean isReal() {
			return id > 0;
		}

		/**
		 * Returns the id as text, so concatenating a RoomType gives, for example, "5" rather than
		 * the constant's name; name() still returns the name.
		 */
		@Override
		public String toString() {
			return "" + getId();
		}
	}

}
