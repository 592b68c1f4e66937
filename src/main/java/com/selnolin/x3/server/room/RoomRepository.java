/*
 * Loads the room list into memory at start-up and keeps the SITES_FOLDERS table of hand history
 * folders up to date. Before building the rooms, it runs one-time database steps, each guarded by
 * a named update flag in the parameters service. The room's activation and executable come from
 * the parameters service, and a one-time step copies them there from the SITES table.
 * initSitesInMemory builds a Room for each real room type, sorts the rooms, indexes them by type,
 * attaches checked folders, and then calls updateSiteInfos to count hands and sessions. The other
 * public methods each open their own connection and read or change single folder rows.
 */
package com.selnolin.x3.server.room;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.room.common.RoomsComparator;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * REPLAYER_SITE is used unqualified and is not declared here, so it is inherited from one of the
 * three implemented interfaces.
 */
public class RoomRepository implements GlobalVariables, RoomVariables, MysqlVariables {

	/**
	 * Holds no state beyond the seat table, so every method opens and closes its own connection.
	 */
	public RoomRepository() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	/**
	 * Table sizes for which a preferred seat is read, from 2 to 10 players; each gives one
	 * "_<n>_pref" property per room.
	 */
	private final int seatsArray[] = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	/**
	 * Fills the two collections the caller passes in: a sorted list and a map by room type holding
	 * the same Room objects. The order of steps matters because the one-time steps add SITES rows
	 * and preference lines that the loading below reads. Errors are logged, not thrown, so a
	 * failure leaves the collections partly filled.
	 */
	public void initSitesInMemory(TotalList<Room> sitesInOrder, Hashtable<RoomType, Room> sitesInMemoryHT) {
		// verify
		this.checkRelaxGaming();
		this.checkSwcPokerHudV2_1144();

		// Replayer Site
		try {
			// preferred seats
			boolean freeSeating = SelnolinApplication.getParametersService().getPropertyBoolean("preferred_seat_0_free");
			REPLAYER_SITE.setFreeSeating(freeSeating);
			// For example, seats 6 reads "preferred_seat_0_6_pref".
			for (int seats : seatsArray) {
				int preferred = SelnolinApplication.getParametersService()
						.getPropertyInt("preferred_seat_0_" + seats + "_pref");
				REPLAYER_SITE.setPreferredSeat(seats, preferred);
			}

			// If REPLAYER also passes isReal, the loop further down puts a new Room for it and
			// replaces this entry.
			sitesInMemoryHT.put(RoomType.REPLAYER, REPLAYER_SITE);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

		Connection conn = null;
		PreparedStatement pstmt = null, pstmtHH = null;
		ResultSet res = null, resHH = null;
		try {
			// This connection serves every later step of this method and is closed only in the
			// outer finally.
			conn = SelnolinApplication.getDataRepository().getConnection("initSitesInMemory");

			// sites table repair (statement prepared only)
			try {
				SelnolinUtils.info("REPAIRING SITES");
				pstmt = conn.prepareStatement("REPAIR TABLE SITES");
				SelnolinUtils.info("REPAIRED SITES");
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmt);
			}

			// These run before the copy step so that, when the copy runs for the first time, it
			// finds the SITES rows they insert.
			this.addGGPokerV2_670();
			this.addPeoplesNetworkV2_554();
			this.addWinningNetworkV2_723();
			this.addBetclicV2_1334();

			// move data
			if (!SelnolinApplication.getParametersService().updateExists("sitesInParameters")) {
				for (RoomType roomType : RoomType.values()) {
					// The type with id -1 has no SITES row and is not copied.
					if (roomType.getId() != -1) {
						try {
							// get site data
							pstmt = conn.prepareStatement("SELECT * FROM SITES WHERE ID=?");
							pstmt.setInt(1, roomType.getId());
							res = pstmt.executeQuery();
							// A type with no SITES row gets activated true and an empty
							// executable, the same defaults the reads below fall back to.
							if (res.next()) {
								SelnolinApplication.getParametersService().updateProperty(
										"site_" + roomType + "_activated", res.getBoolean("ACTIVATED_MANUAL"));
								SelnolinApplication.getParametersService().updateProperty(
										"site_" + roomType + "_executable", res.getString("EXECUTABLEFILENAME"));
								res.close();
							} else {
								SelnolinApplication.getParametersService().updateProperty("site_" + roomType + "_activated", true);
								SelnolinApplication.getParametersService().updateProperty("site_" + roomType + "_executable", "");
							}
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						} finally {
							// Closing inside the loop frees each statement and result set before
							// the next type reuses the variables.
							DbUtils.closeQuietly(pstmt);
							DbUtils.closeQuietly(res);
						}
					}
				}
				// Set even when single types failed, because their errors are caught inside the
				// loop; those types then load with the defaults.
				SelnolinApplication.getParametersService().addUpdate("sitesInParameters", true);
			}

			// load config and data
			for (RoomType roomType : RoomType.values()) {
				// A new Room is built on each start, so values come only from parameters and not
				// from earlier objects.
				if (roomType.isReal()) {
					Room site = new Room(roomType);
					site.setActivated(
							SelnolinApplication.getParametersService().getPropertyBoolean("site_" + roomType + "_activated", true));
					site.setExecutableFileName(
							SelnolinApplication.getParametersService().getPropertyString("site_" + roomType + "_executable", ""));

					// Only rooms with a HUD and the replayer get preferred seats; other rooms keep
					// whatever Room sets by default.
					if (site.getRoomType().hasHud() || site.getRoomType() == RoomType.REPLAYER) {
						try {
							// preferred seats
							site.setFreeSeating(SelnolinApplication.getParametersService()
									.getPropertyBoolean("preferred_seat_" + roomType + "_free"));
							for (int seats : seatsArray) {
								int preferred = SelnolinApplication.getParametersService()
										.getPropertyInt("preferred_seat_" + roomType + "_" + seats + "_pref");
								site.setPreferredSeat(seats, preferred);
							}
						} catch (Exception e) {
							// Seats set before the failing read keep their values; the room is
							// still added below.
							SelnolinUtils.error("SITE PB=" + site.getId());
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					sitesInOrder.add(site);
				}
			}
			// The map is filled after sorting from the same objects, so a change to a Room through
			// the list shows through the map too.
			Collections.sort(sitesInOrder, new RoomsComparator("imports.columns.site", "ASC"));

			for (Room room : sitesInOrder) {
				sitesInMemoryHT.put(room.getRoomType(), room);
			}

			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);

			// drop Betclic hand history folders
			pstmt = conn.prepareStatement("DELETE FROM SITES_FOLDERS WHERE SITE_ID=?");
			pstmt.setInt(1, RoomType.BETCLIC.getId());
			pstmt.execute();
			pstmt.close();

			// hand history folders
			pstmt = conn.prepareStatement("SELECT * FROM SITES_FOLDERS");
			res = pstmt.executeQuery();
			// Each row is joined to its Room by SITE_ID; rows whose type has no Room in the map
			// are skipped and stay in the table.
			while (res.next()) {
				RoomType roomType = RoomType.get(res.getInt("SITE_ID"));
				int id = res.getInt("ID");
				Room site = sitesInMemoryHT.get(roomType);
				if (site != null) {
					File folder = new File(res.getString("FOLDER"));
					// A folder missing from disk is attached without the check below, so the room
					// keeps it until the user replaces it.
					if (!folder.exists()) {
						// keep data, to be replaced
						SelnolinUtils.info("hand history folder not found at the start, kept: " + folder.getAbsolutePath() + " (" + site.getName() + ")");
						site.addHandHistoryFolder(folder);
						continue;
					}
					// The canonical form resolves relative parts and links, so two spellings of
					// one folder compare as equal.
					File canonicalFolderOriginal = folder.getCanonicalFile();
					List<File> hhFolders = new ArrayList<File>();
					// Compares against every other stored row of any room, so a table of n rows
					// runs n extra queries.
					pstmtHH = conn.prepareStatement("SELECT * FROM SITES_FOLDERS WHERE ID<>?");
					pstmtHH.setInt(1, id);
					resHH = pstmtHH.executeQuery();
					while (resHH.next()) {
						File file = new File(resHH.getString("FOLDER"));
						hhFolders.add(file);
					}
					resHH.close();
					pstmtHH.close();

					// compare
					int result = SelnolinApplication.getRoomService().isCanonicalFolderToAddValid(canonicalFolderOriginal,
							hhFolders, false);
					// Result 0 means the folder is accepted and attached; for any other value the
					// row is deleted through the room service with manual false.
					if (result == 0) {
						site.addHandHistoryFolder(folder);
					} else {
						// delete in database
						SelnolinApplication.getRoomService().removeHandHistoryFolder(roomType, folder, false);
					}
				}
			}

			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);

			// Counts are filled last, on the finished map; this call opens its own connection.
			this.updateSiteInfos(sitesInMemoryHT);

		} catch (Exception e) {
			// An error here stops the remaining steps: folders and counts may be missing for some
			// rooms.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(resHH);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(pstmtHH);
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * Inserts a SITES row for one room type and runs the preference script for it. It then reloads
	 * parameters and the room service, and finally sets its flag.
	 */
	private void checkRelaxGaming() {
		if (!SelnolinApplication.getParametersService().updateExists("RelaxGaming")
				&& !SelnolinApplication.getParametersService().updateExists("RelaxGaming")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("checkRelaxGaming");

				// A failed insert is only printed and does not stop the preference step.
				try {
					pstmt = conn.prepareStatement("INSERT INTO SITES"
							+ " (ID,NAME, URL, INSTALLFILENAME, INSTALLED, EXECUTABLEFILENAME, LISTINDEX, NBHANDS_1, NBHANDS_2, NBHANDS_3, NBSESSIONS_1, NBSESSIONS_2, ACTIVATED) values ("
							+ RoomType.RELAXGAMING + ", 'Relax Gaming', 'https://relax-gaming.com', '', 0, '', 53, 0, 0, 0, 0, 0, 1)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// preferences
				try {
					// The script is read as a resource and run one non-blank line at a time. In
					// each line, [SITE] is replaced by the room type's string form.
					final String sql = I18NManager.getResource("site_preferences.sql");
					final String[] lines = sql.split("\n");
					for (final String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomType.RELAXGAMING));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								// A refused line is logged with its text and the rest still run.
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}
					}
					// Reloading makes the new preference rows visible to the reads made later
					// during start-up.
					SelnolinApplication.getParametersService().init();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					final String sql = I18NManager.getResource("site_preferences.sql");
					final String[] lines = sql.split("\n");
					for (final String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomType.RELAXGAMING));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}
					}
					SelnolinApplication.getParametersService().init();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				// The flag is set even if some lines failed; only an exception escaping to the
				// outer catch skips it, so the step runs again on the next start.
				SelnolinApplication.getParametersService().addUpdate("RelaxGaming", true);
				SelnolinApplication.getRoomService().init();
				SelnolinUtils.info("ADDED RELAX GAMING");
			} catch (Exception e) {
				e.printStackTrace();
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
	}

	/**
	 * Runs only the preference script for one room type, with no SITES insert, and reloads
	 * parameters once at the end.
	 */
	private void checkSwcPokerHudV2_1144() {
		if (!SelnolinApplication.getParametersService().updateExists("checkSwcPokerHudV2_1144")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("checkSwcPokerHudV2_1144");

				// Counts lines that executed; for example, 10 non-blank lines with 3 refused logs
				// 7.
				int done = 0;
				// preferences
				final String sql = I18NManager.getResource("site_preferences.sql");
				for (final String line : sql.split("\n")) {
					if (line.trim().length() > 0) {
						try {
							pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomType.SWCPOKER));
							pstmt.execute();
							done++;
						} catch (Exception e) {
							SelnolinUtils.info("SWC POKER HUD v2-1144, line refused: " + line);
						} finally {
							// Each statement is closed as soon as its line is done, whether it
							// succeeded or failed.
							DbUtils.closeQuietly(pstmt);
						}
					}
				}
				SelnolinUtils.info("SWC POKER HUD v2-1144: " + done + " preferences lines");
				SelnolinApplication.getParametersService().init();

				SelnolinApplication.getParametersService().addUpdate("checkSwcPokerHudV2_1144", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
	}

	/**
	 * Same sequence as the step above for another room type, with list index 11.
	 */
	private void addPeoplesNetworkV2_554() {
		if (!SelnolinApplication.getParametersService().updateExists("PeoplesNetwork")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("addPeoplesNetworkV2_554");

				try {
					pstmt = conn.prepareStatement("INSERT INTO SITES"
							+ " (ID,NAME, URL, INSTALLFILENAME, INSTALLED, EXECUTABLEFILENAME, LISTINDEX, NBHANDS_1, NBHANDS_2, NBHANDS_3, NBSESSIONS_1, NBSESSIONS_2, ACTIVATED) values ("
							+ RoomType.PEOPLES_NETWORK + ", 'Peoples Network', 'https://poker.peoples.it/', '', 0, '', 11, 0, 0, 0, 0, 0, 1)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// preferences
				try {
					final String sql = I18NManager.getResource("site_preferences.sql");
					final String[] lines = sql.split("\n");
					for (final String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomType.PEOPLES_NETWORK));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}
					}
					SelnolinApplication.getParametersService().init();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					final String sql = I18NManager.getResource("site_preferences.sql");
					final String[] lines = sql.split("\n");
					for (final String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomType.PEOPLES_NETWORK));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}
					}
					SelnolinApplication.getParametersService().init();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				SelnolinApplication.getParametersService().addUpdate("PeoplesNetwork", true);
				SelnolinApplication.getRoomService().init();
				SelnolinUtils.info("ADDED PEOPLES NETWORK");
			} catch (Exception e) {
				e.printStackTrace();
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
	}

	/**
	 * Unlike its sibling steps, this acts when its flag is present: it deletes that room type's
	 * SITES row and then removes the flag, so it does nothing again until the flag is set.
	 */
	private void addGGPokerV2_670() {
		if (SelnolinApplication.getParametersService().updateExists("addGGPokerV2_670")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("addGGPokerV2_670");

				try {
					pstmt = conn.prepareStatement("DELETE FROM SITES WHERE ID=" + RoomType.GGPOKER);
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				// The flag is removed even if the delete failed, because that error is caught just
				// above.
				SelnolinApplication.getParametersService().deleteUpdate("addGGPokerV2_670");
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
	}

	/**
	 * Inserts the room's SITES row with list index 12 and drops its existing "site_hud_"
	 * preferences. The preference script then recreates them.
	 */
	private void addWinningNetworkV2_723() {
		if (!SelnolinApplication.getParametersService().updateExists("WinningNetwork")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("WinningNetwork");

				try {
					pstmt = conn.prepareStatement("INSERT INTO SITES"
							+ " (ID,NAME, URL, INSTALLFILENAME, INSTALLED, EXECUTABLEFILENAME, LISTINDEX, NBHANDS_1, NBHANDS_2, NBHANDS_3, NBSESSIONS_1, NBSESSIONS_2, ACTIVATED) values ("
							+ RoomType.WINNING_NETWORK + ", 'Winning Network', 'https://www.winningnetwork.com', '', 0, '', 12, 0, 0, 0, 0, 0, 1)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				// cleaning
				try {
					pstmt = conn.prepareStatement(
							"DELETE FROM PREFERENCES WHERE NAME LIKE 'site_hud_" + RoomType.WINNING_NETWORK + "%'");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				// preferences
				try {
					final String sql = I18NManager.getResource("site_preferences.sql");
					final String[] lines = sql.split("\n");
					for (final String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomType.WINNING_NETWORK));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				SelnolinApplication.getParametersService().init();
				try {
					final String sql = I18NManager.getResource("site_preferences.sql");
					final String[] lines = sql.split("\n");
					for (final String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomType.WINNING_NETWORK));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}
					}
					SelnolinApplication.getParametersService().init();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				SelnolinApplication.getParametersService().addUpdate("WinningNetwork", true);
				SelnolinApplication.getRoomService().init();
				SelnolinUtils.info("ADDED WINNING NETWORK");
			} catch (Exception e) {
				e.printStackTrace();
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				// Plain close calls are wrapped so that a null statement or connection, left by an
				// early failure, throws nothing out of the finally.
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Adds only a SITES row with list index 3, with no preference script, then reloads parameters,
	 * sets its flag and reloads the room service.
	 */
	private void addBetclicV2_1334() {
		if (!SelnolinApplication.getParametersService().updateExists("Betclic_2025")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = SelnolinApplication.getDataRepository().getConnection("Betclic_2025");

				try {
					pstmt = conn.prepareStatement(
							"INSERT INTO SITES (ID,NAME, URL, INSTALLFILENAME, INSTALLED, EXECUTABLEFILENAME, LISTINDEX, NBHANDS_1, NBHANDS_2, NBHANDS_3, NBSESSIONS_1, NBSESSIONS_2, ACTIVATED) values ("
									+ RoomType.BETCLIC + ", 'Betclic', 'https://www.betclic.fr', '', 0, '', 3, 0, 0, 0, 0, 0, 1)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				SelnolinApplication.getParametersService().init();
				SelnolinApplication.getParametersService().addUpdate("Betclic_2025", true);
				SelnolinApplication.getRoomService().init();
				SelnolinUtils.info("ADDED BETCLIC 2025");
			} catch (Exception e) {
				e.printStackTrace();
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Recounts hands and sessions for each room from two summaries tables. Every real type must
	 * have a Room in the map: a missing one throws in the reset loop and skips all counting.
	 */
	public void updateSiteInfos(Hashtable<RoomType, Room> sites) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("initSitesInMemory");

			// reset counters
			for (RoomType roomType : RoomType.values()) {
				if (roomType.isReal()) {
					Room site = sites.get(roomType);
					site.setNbHands(0);
					site.setNbSessions(0);
				}
			}
			// count hands and sessions in the first summaries table
			pstmt = conn.prepareStatement(
					"SELECT count(ID),count(distinct(TOURNAMENT_ID)), SITE_ID from hands_summaries_v2_h1 group by SITE_ID");
			res = pstmt.executeQuery();
			while (res.next()) {
				// A row whose room has no entry in the map fails on the setter; the empty catch
				// skips that row only.
				try {
					int nbHands = res.getInt(1);
					// Sessions are distinct TOURNAMENT_ID values within one table.
					int nbSessions = res.getInt(2);
					Room site = sites.get(RoomType.get(res.getInt(3)));
					site.setNbHands(nbHands);
					site.setNbSessions(nbSessions);
				} catch (Exception e) {
				}
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);

			// add hands and sessions of the second summaries table
			pstmt = conn.prepareStatement(
					"SELECT count(ID),count(distinct(TOURNAMENT_ID)), SITE_ID from hands_summaries_v2_h2 group by SITE_ID");
			res = pstmt.executeQuery();
			while (res.next()) {
				try {
					int nbHands = res.getInt(1);
					int nbSessions = res.getInt(2);
					Room site = sites.get(RoomType.get(res.getInt(3)));
					// This adds to the first table's values; for example, 100 hands and 4 sessions
					// plus 50 and 2 give 150 and 6. A tournament id found in both tables counts
					// once in each.
					site.setNbHands(site.getNbHands() + nbHands);
					site.setNbSessions(site.getNbSessions() + nbSessions);
				} catch (Exception e) {
				}
			}

			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * Writes only the parameter; the in-memory Room is not changed by this method.
	 */
	public void activateRoom(RoomType roomType, boolean activated) {
		SelnolinApplication.getParametersService().updateProperty("site_" + roomType + "_activated", activated);
	}

	/**
	 * Returns the folders of every room except the given one, matched by either path form. An
	 * error is logged and whatever was read so far is returned, possibly an empty list.
	 */
	public List<File> getExistingFolders(File canonicalFolder) {
		List<File> hhFolders = new ArrayList<File>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("addHandHistoryFolder");

			// other folders in database
			pstmt = conn.prepareStatement("SELECT * FROM SITES_FOLDERS WHERE FOLDER<>? AND FOLDER<>?");
			pstmt.setString(1, canonicalFolder.getAbsolutePath());
			pstmt.setString(2, canonicalFolder.getCanonicalPath());
			res = pstmt.executeQuery();
			while (res.next()) {
				File folder = new File(res.getString("FOLDER"));
				hhFolders.add(folder);
			}
			res.close();
			pstmt.close();

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		return hhFolders;
	}

	/**
	 * Deletes repeated SITES_FOLDERS rows that share both room and path, keeping one row of each
	 * set.
	 */
	public void checkFolderDuplicates() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		HashMap<Integer, String> folders = new HashMap<Integer, String>();
		List<String> managed = new ArrayList<String>();
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("addHandHistoryFolder");

			// get folders
			pstmt = conn.prepareStatement("SELECT * FROM SITES_FOLDERS");
			res = pstmt.executeQuery();
			while (res.next()) {
				// Columns are read by position; the first three are taken as id, room id and path.
				int id = res.getInt(1);
				int roomId = res.getInt(2);
				String path = res.getString(3);

				// The key joins room and path; for example, ids 4 and 9 with room 2 and "C:\hh"
				// both give "2_C:\hh", so one of them is deleted.
				folders.put(id, roomId + "_" + path);
			}
			pstmt.close();

			// remove duplicates
			pstmt = conn.prepareStatement("DELETE FROM SITES_FOLDERS WHERE ID=?");
			// HashMap iteration order is unspecified, so which id of a duplicate set survives is
			// not decided by id.
			for (Integer id : folders.keySet()) {
				String path = folders.get(id);
				if (!managed.contains(path)) {
					managed.add(path);
				} else {
					pstmt.setInt(1, id);
					pstmt.execute();
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}

	/**
	 * Returns false when the same room and absolute path are already stored, or on any error. It
	 * returns true after inserting a new row. The early return still passes through the finally,
	 * which closes everything.
	 */
	public boolean insertHandHistoryFolder(Room site, File canonicalFolder) {
		boolean ok = true;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("addHandHistoryFolder");

			// check already in database
			pstmt = conn.prepareStatement("SELECT * FROM SITES_FOLDERS WHERE SITE_ID=? AND FOLDER=?");
			int k = 0;
			pstmt.setInt(++k, site.getId());
			// The match is on the absolute path of the given file only, and the insert below
			// stores the same form.
			pstmt.setString(++k, canonicalFolder.getAbsolutePath());
			res = pstmt.executeQuery();
			if (res.next()) {
				// already exists
				return false;
			} else {
				// not exists
				pstmt.close();

				pstmt.close();
				pstmt = conn.prepareStatement("INSERT INTO SITES_FOLDERS (SITE_ID, FOLDER) VALUES (?,?)");
				k = 0;
				pstmt.setInt(++k, site.getId());
				pstmt.setString(++k, canonicalFolder.getAbsolutePath());
				pstmt.execute();
			}
		} catch (Exception e) {
			ok = false;
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return ok;
	}

	/**
	 * Deletes the rows for the room whose folder equals either the absolute or the canonical path
	 * of the given file. It returns true if any row went, and false if none matched or on error.
	 */
	public boolean removeHandHistoryFolder(RoomType roomType, File folder, boolean manual) {
		boolean ok = true;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("removeHandHistoryFolder");
			// delete from database
			pstmt = conn.prepareStatement("DELETE FROM SITES_FOLDERS WHERE SITE_ID=? AND (FOLDER=? OR FOLDER=?)");
			int k = 0;
			pstmt.setInt(++k, roomType.getId());
			pstmt.setString(++k, folder.getAbsolutePath());
			pstmt.setString(++k, folder.getCanonicalPath());
			SelnolinUtils.info(folder.getAbsolutePath());
			SelnolinUtils.info(folder.getCanonicalPath());
            boolean removed = pstmt.executeUpdate() > 0;
			
            // A path under "\AppData\Local\" is also tried under "\Local Settings\Application
            // Data\", the other Windows profile layout. For example, C:\x\AppData\Local\hh becomes
            // C:\x\Local Settings\Application Data\hh.
            if (folder.getAbsolutePath().contains("\\AppData\\Local\\")) {
	            File f2 = new File(folder.getAbsolutePath().replace("\\AppData\\Local\\", "\\Local Settings\\Application Data\\"));
				// The other location is tried only if it exists on disk; the same prepared
				// statement is reused with new parameters.
				if (f2.exists()) {
					k = 0;
					pstmt.setInt(++k, roomType.getId());
					pstmt.setString(++k, f2.getAbsolutePath());
					pstmt.setString(++k, f2.getCanonicalPath());
	                boolean f2removed = pstmt.executeUpdate() > 0;
	                removed = removed || f2removed;
				}
            }
            // The reverse mapping, so a folder stored under either layout is removed whichever one
            // is passed in.
            if (folder.getAbsolutePath().contains("\\Local Settings\\Application Data\\")) {
                File f2 = new File(folder.getAbsolutePath().replace("\\Local Settings\\Application Data\\", "\\AppData\\Local\\"));
                if (f2.exists()) {
                	k = 0;
					pstmt.setInt(++k, roomType.getId());
					pstmt.setString(++k, f2.getAbsolutePath());
					pstmt.setString(++k, f2.getCanonicalPath());
                    boolean f2removed = pstmt.executeUpdate() > 0;
                    removed = removed || f2removed;
                }
            }

			return removed;
		} catch (Exception e) {
			ok = false;
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		return ok;
	}

	/**
	 * Empties the whole folder table for every room; Room objects already in memory keep their
	 * folder lists.
	 */
	public void emptySiteFolders() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("addHandHistoryFolder");
			// delete all
			pstmt = conn.prepareStatement("TRUNCATE TABLE SITES_FOLDERS");
			pstmt.execute();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
}
