/*
 * Holds one poker table's state as it arrives in JSON messages. Name, number, window, bounds,
 * visibility, focus and players mirror incoming message fields, while removed and exited are
 * internal flags that Jackson skips. updateData merges a partial incoming snapshot into a
 * long-lived instance and overwrites only the fields the snapshot carries. It raises removed when
 * the name or window changes, and raises both removed and exited when the snapshot is null or the
 * merge throws. Derived getters turn the raw strings into an int table number, booleans and
 * scale-adjusted bounds, and copy clones the table through a Jackson round trip.
 */
package com.selnolin.x3.gui.monitoring.winamax;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.monitoring.RoomMonitoringLiveTester;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.ArrayList;
import java.util.List;

public class WinamaxTable {

	// Ne pas modifier ces valeur, elle viennent de winamax

	// tablename
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String name;
	// tableid
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String number;
	// handle
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String window;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private WinamaxTableBounds bounds = null;
	/**
	 * NON_DEFAULT keeps these flags out of serialized JSON while they are null. They hold text, so
	 * isVisible and isReallyFocused parse them, and anything other than "true" (in any letter
	 * case) reads as false.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private String isVisible = null;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private String isFocused = null;
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<WinamaxPlayer> players = new ArrayList<>();
	// Fin

	// Ces valeurs sont utilisées en interne

	@JsonIgnore
	private boolean removed = false;
	@JsonIgnore
	private boolean exited = false;

	// Game n'est pas envoyé dans le message winamax
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private WinamaxGame game = null;

	@JsonIgnore
	private ObjectMapper mapper = new ObjectMapper();

	public WinamaxTable() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Turns number into an int: "#007" becomes "007", then "7", giving 7. An all-zero number gives
	 * 0, a missing number gives 1, and text that still fails to parse is logged and yields 0.
	 */
	@JsonIgnore
	public int getTable() {
		if (getNumber() != null) {
			try {
				// Retire le "#" et les zéros de tête
				String str = getNumber().replace("#", "").replaceFirst("^0+", "");
				if (str.isEmpty()) {
					return 0;
				}
				return Integer.parseInt(str);
			} catch (Exception e) {
				SelnolinUtils.error("Error parsing winamax table number " + getNumber(), e);
			}
		} else {
			return 1;
		}
		return 0;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getWindow() {
		return window;
	}

	public void setWindow(String window) {
		this.window = window;
	}

	public String getIsVisible() {
		return isVisible;
	}

	/**
	 * Unlike isVisible, this ignores the stored flag and asks the monitoring service's client
	 * infos whether isPileMode holds for this table.
	 */
	@JsonIgnore
	public boolean isReallyVisible() {
		return SelnolinApplication.getWinamaxMonitoringService().getClientInfos()
				.isPileMode(this);
	}

	public void setIsVisible(String isVisible) {
		this.isVisible = isVisible;
	}

	@JsonIgnore
	public boolean isVisible() {
		return Boolean.parseBoolean(isVisible);
	}

	public String getIsFocused() {
		return isFocused;
	}

	public void setIsFocused(String isFocused) {
		this.isFocused = isFocused;
	}

	@JsonIgnore
	public boolean isReallyFocused() {
		return Boolean.parseBoolean(isFocused);
	}

	public WinamaxTableBounds getBounds() {
		return bounds;
	}

	/**
	 * Builds a new bounds object with each coordinate multiplied by the GUI scale ratio and
	 * truncated, using 1 when RoomMonitoringLiveTester.BYPASS is set. For example x 300 at scale
	 * 1.25 gives 375, and 101 at 1.5 gives 151. The stored bounds are left unchanged, and null
	 * bounds give null.
	 */
	@JsonIgnore
	public WinamaxTableBounds getScaledBounds() {
		float scale = RoomMonitoringLiveTester.BYPASS ? 1f : SelnolinApplication.getGuiService()
				.getScaleRatio();
		WinamaxTableBounds copy = new WinamaxTableBounds();
		if (bounds != null) {
			copy.x = (int) (bounds.x * scale);
			copy.y = (int) (bounds.y * scale);
			copy.height = (int) (bounds.height * scale);
			copy.width = (int) (bounds.width * scale);
			return copy;
		}
		return bounds;
	}

	public void setBounds(WinamaxTableBounds bounds) {
		this.bounds = bounds;
	}

	/**
	 * A null list is answered with a fresh empty list rather than null.
	 */
	public List<WinamaxPlayer> getPlayers() {
		return players == null ? new ArrayList<>() : players;
	}

	public void setPlayers(List<WinamaxPlayer> players) {
		this.players = players;
	}

	/**
	 * Matches through indexOf, so a player is found according to WinamaxPlayer.equals; returns
	 * null when nothing matches.
	 */
	@JsonIgnore
	private WinamaxPlayer getPlayer(WinamaxPlayer player) {
		int index = getPlayers().indexOf(player);
		if (index != -1) {
			return getPlayers().get(index);
		}
		return null;
	}

	/**
	 * Holds the last snapshot passed to updateData, including a null one.
	 */
	WinamaxTable table = null;

	/**
	 * Returns true whenever the snapshot carries at least one player entry, whether or not any
	 * player differs. Step order matters for removed: the name step may clear it, and the later
	 * window step can set it again.
	 */
	public boolean updateData(WinamaxTable table,WinamaxChangeEvent event,boolean log) {
		this.table = table;
		boolean playersChanged = false;
		if (table != null) {
			try {
				if (table.bounds != null) {
					if (bounds == null) {
						bounds = new WinamaxTableBounds();
					}

					// -1 marks a coordinate as absent from the update, so only present coordinates
					// overwrite. An update with x 50 and the rest -1 moves only x.
					if (table.bounds.getX() != -1) {
						// this.bounds is created above when the table had none yet.
						bounds.setX(table.bounds.getX());
					}
					if (table.bounds.getY() != -1) {
						bounds.setY(table.bounds.getY());
					}
					if (table.bounds.getWidth() != -1) {
						bounds.setWidth(table.bounds.getWidth());
					}
					if (table.bounds.getHeight() != -1) {
						bounds.setHeight(table.bounds.getHeight());
					}
				}

				if (table.getName() != null) {
					String lastName = getName();
					setName(table.getName());
					// Renaming a known table marks it removed, while a first name or an unchanged
					// name clears the flag.
					if (lastName != null && !lastName.equals(table.getName())) {
						setRemoved(true);
					} else {
						setRemoved(false);
					}
				}
				if (table.getIsVisible() != null) {
					setIsVisible(table.getIsVisible());
				}
				if (table.getIsFocused() != null) {
					setIsFocused(table.getIsFocused());
				}
				if (table.getNumber() != null) {
					setNumber(table.getNumber());
				}
				if (!table.getPlayers().isEmpty()) {
					// Seat numbers come from list position, not from the incoming player, so the
					// entry at index 2 becomes seat 2. A null entry is replaced by an empty player
					// for that seat.
					for (int seat = 0; seat < table.getPlayers().size(); seat++) {
						try {
							WinamaxPlayer player = table.getPlayers()
									.get(seat);
							if (player == null) {
								SelnolinUtils.warn("GOFAST coulnd't update table " + table.getName() + " for seat " + seat);
								player = new WinamaxPlayer();
								player.setSeat(seat);
							}
							player.setSeat(seat);
							// Unknown players are appended; known ones are updated in place
							// through updatePlayer.
							if (this.getPlayer(player) == null) {
								this.getPlayers().add(player);
							} else {
								this.getPlayer(player).updatePlayer(player);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					playersChanged = true;
				}

				// A changed window handle is stored and also flags the table as removed.
				if (table.getWindow() != null && !table.getWindow().equals(getWindow())) {
					setWindow(table.getWindow());
					setRemoved(true);
				}
			} catch (Exception e) {
				// A failure anywhere in the merge treats the table as gone, the same as a null
				// snapshot.
				setRemoved(true);
				setExited(true);
				e.printStackTrace();
			}
		} else {
			setRemoved(true);
			setExited(true);
		}
		return playersChanged;
	}


	public WinamaxGame getGame() {
		return game;
	}

	public void setGame(WinamaxGame game) {
		this.game = game;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public boolean isExited() {
		return exited;
	}

	public void setExited(boolean exited) {
		this.exited = exited;
	}


	public WinamaxTable copy() {
		try {
			return mapper.readValue(mapper.writeValueAsString(this), WinamaxTable.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
