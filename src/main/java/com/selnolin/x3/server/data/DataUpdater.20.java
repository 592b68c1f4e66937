package com.selnolin.x3.server.data;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Each update below runs once. It checks a named marker in the parameters service and records that
 * marker when it finishes.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

	/**
	 * <u>Description</u>: Update hands options.<br/>
	 */
	private void checkSummaryOptions(){
		// This key must match the one recorded at the end of the method; otherwise the options are
		// reset at every start.
		if (!SelnolinApplication.getParametersService().updateExists("checkSummaryOptions3")) {
			SelnolinUtils.info("checkSummaryOptions");

			// Session types 1 and 2 enable different sets of result columns.
			for(int sessionType : new int[]{1, 2}){
				if(sessionType==1) {
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.nbentries-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.net-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.roi-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.itm-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_buyin-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_time-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_net-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.hourly_net-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.gain-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.amount_global-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.avg_hands-view-2-" + sessionType, true);

					SelnolinApplication.getParametersService().updateProperty("hands.results.column.net100-view-2-" + sessionType, true);
					// This column follows the display.evChips setting and defaults to off when the
					// setting is absent.
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.netev-view-2-" + sessionType, SelnolinApplication.getParametersService().getPropertyBoolean("display.evChips", false));
					SelnolinApplication.getParametersService().updateProperty("results.columns.hourly_nbhands-view-2-" + sessionType, true);

					SelnolinApplication.getParametersService().updateProperty("results.columns.average_buyin-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_time-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.avg_hands-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.win-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100ev-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100sd-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100wsd-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100vsHero-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.win-view-3-" + sessionType, true);
				}
				else {
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.nbentries-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.nbhands-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.net-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.netev-view-2-" + sessionType, SelnolinApplication.getParametersService().getPropertyBoolean("display.evChips", false));
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.net100-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.hourly_net-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.hourly_nbhands-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.avg_hands-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.netvshero-view-2-" + sessionType, true);

					SelnolinApplication.getParametersService().updateProperty("hands.results.column.roi-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.itm-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.gain-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.amount_global-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_buyin-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_time-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_net-view-2-" + sessionType, true);
		
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.nbhands-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.hourly_nbhands-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.avg_hands-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.win-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100ev-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100sd-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100wsd-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake.total-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100vsHero-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-concentration-3-" + sessionType, true);
				}
			}

			SelnolinApplication.getParametersService().addUpdate("checkSummaryOptions3", true);
		}
	}

	/**
	 * <u>Description</u>: Create preference table for total rake.<br/>
	 */
	private void checkTotalRake(){
		if(!SelnolinApplication.getParametersService().updateExists("checkTotalRake")) {

			SelnolinUtils.info("creating table totalrake");

			Connection conn = null;
			PreparedStatement pstmt = null, pstmtInsert= null;
			ResultSet res = null;

			try {
				conn = getConnection("checkTotalRake");
				try {
					HashMap<Long, Float> rakes = new HashMap<>();
					try {
						// An error here is ignored so that an existing table does not stop the
						// copy.
						pstmt = conn.prepareStatement("CREATE TABLE hand_rakes (\r\n" +
								"\thand_id_r bigint(20) NOT NULL,\r\n" +
								"\ttotal_rake FLOAT NULL,\r\n" +
								"\tCONSTRAINT `PRIMARY` PRIMARY KEY (hand_id_r)\r\n" +
								")\r\n" +
								"ENGINE=MyISAM\r\n" +
								"DEFAULT CHARSET=utf8\r\n" +
								"COLLATE=utf8_unicode_ci;");
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {
						// the table may already exist
					} finally {
						DbUtils.closeQuietly(pstmt);
					}

					pstmt = conn.prepareStatement("SELECT HAND_ID, RAKE FROM HANDS_SUMMARIES_V2_H2");
					res = pstmt.executeQuery();
					while(res.next()) {
						long handId=res.getLong(1);
						float rake=res.getFloat(2);
						rakes.put(handId,rake);
					}
					res.close();
					pstmt.close();

					pstmt = conn.prepareStatement("SELECT HAND_ID, sum(RAKE) FROM HANDS_SUMMARIES_V2_O2 group by hand_id");
					pstmtInsert = conn.prepareStatement("INSERT INTO HAND_RAKES (HAND_ID_R, TOTAL_RAKE) VALUES (?,?)");
					res = pstmt.executeQuery();
					int nb=0;
					while(res.next()) {
						nb++;
						long handId=res.getLong(1);
						float rake=res.getFloat(2);
						// The summed O2 rake for a hand is added to the rake loaded from H2 for
						// the same hand id. For example, H2 0.50 plus O2 rows 0.20 and 0.30 gives
						// 1.00. Only hands that appear in O2 get a HAND_RAKES row, and each one
						// needs an entry in the map.
						rakes.put(handId,rake+rakes.get(handId));

						pstmtInsert.setLong(1,handId);
						pstmtInsert.setFloat(2,rakes.get(handId));
						pstmtInsert.addBatch();
						// Inserts are sent in batches of 1000. With 2500 hands, batches go out at
						// 1000 and 2000, and the remaining 500 are sent after the loop.
						if(nb%1000==0){
							SelnolinUtils.info(nb+" total rakes");
							pstmtInsert.executeBatch();
							pstmtInsert.clearBatch();
						}
					}
					if(nb%1000>0){
						SelnolinUtils.info(nb+" total rakes");
						pstmtInsert.executeBatch();
						pstmtInsert.clearBatch();
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				// This runs even when the inner block caught an exception. The copy is then marked
				// done and is not attempted again.
				SelnolinApplication.getParametersService().addUpdate("checkTotalRake", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmtInsert);
				// Closes the result set, the statement and the connection, ignoring errors on
				// close.
				DbUtils.closeQuietly(conn, pstmt, res);
			}
		}
	}

	private void createInvestData(){
	}

	/**
	 * <u>Description</u>: update hud lock parameter.<br/>
	 */
	private void updateHudLock(){
		if (!SelnolinApplication.getParametersService().updateExists("hud_lock")) {
			// Turns off the default HUD lock once.
			SelnolinApplication.getParametersService().updateProperty("defaultLockedHud", false);
			SelnolinApplication.getParametersService().addUpdate("hud_lock", true);
		}
	}

	/**
	 * Knockout bounty row of a tournament.
	 */
	private class Bounty {
		private int id;
		private long tid;
		private long handNum;
		private int finish;
		private float amount;

		public Bounty(int id, long tid, long handNum, int finish, float amount) {
			this.id = id;
			this.tid = tid;
			this.handNum = handNum;
			this.finish = finish;
			this.amount = amount;
		}

		public int getId() {
			return id;
		}

		public long getTid() {
			return tid;
		}

		public long getHandNum() {
			return handNum;
		}

		public int getFinish() {
			return finish;
		}

		public float getAmount() {
			return amount;
		}
	}

	/**
	 * <u>Description</u>: Update bounty MTT values.<br/>
	 */
	private void updateWinamaxBounties() {
		if (!SelnolinApplication.getParametersService().updateExists("checkWinamaxBounties2")) {
			SelnolinUtils.info(">>>>>updateWinamaxBounties");
			Connection conn = null;
			PreparedStatement pstmt = null, pstmtUpdate = null, pstmtUpdateMtt = null, pstmtDelete = null;
			ResultSet res = null;
			try {
				conn = getConnection("updateWinamaxBounties");
				try {
					// Only site 5 rows are included, and tournaments listed in modifs_user for
					// that site are left out.
					pstmt = conn.prepareStatement("select SQL_NO_CACHE count(kos.ID) from tournaments_v2_h1 as mtt, tournaments_ko as kos where mtt.tid= kos.tid and sid=5 and mtt.tid not in (select TOURNAMENT_ID from modifs_user where SID=5)");
					res = pstmt.executeQuery();
					// A count query always returns one row.
					res.next();
					int total = res.getInt(1);
					res.close();
					pstmt.close();
					// Sorting by tid, then pseudo, then hand number keeps each tournament and
					// pseudo pair contiguous. The loop flushes a group only when that key changes,
					// so this order is required.
					pstmt = conn.prepareStatement("select SQL_NO_CACHE kos.ID, kos.TID, kos.HAND_NUM, kos.PSEUDO, kos.AMOUNT, mtt.FINISH, mtt.NAME, mtt.START_DATE_T  from tournaments_v2_h1 as mtt, tournaments_ko as kos where mtt.tid= kos.tid and sid=5 " +
							"and mtt.tid not in (select TOURNAMENT_ID from modifs_user where SID=5)" +
							"  order by kos.TID desc, kos.PSEUDO desc, HAND_NUM ASC;");
					pstmtUpdate = conn.prepareStatement("UPDATE tournaments_KO SET HAND_NUM=? WHERE ID=?");
					pstmtUpdateMtt = conn.prepareStatement("UPDATE tournaments_v2_h1 SET BOUNTY=BOUNTY-? WHERE TID=? AND SITE_ID_T=5");
					pstmtDelete = conn.prepareStatement("DELETE FROM tournaments_KO WHERE ID=?");
					res = pstmt.executeQuery();
					long currentTid = 0;
					String currentPseudo = "";
					List<Bounty> bounties = new ArrayList<>();
					int nb = 0;
					while (res.next()) {
						nb++;
						int id = res.getInt(1);
						long tid = res.getLong(2);
						long handNum = res.getLong(3);
						String pseudo = res.getString(4);
						float amount = res.getFloat(5);
						int finish = res.getInt(6);
						String name = res.getString(7);
						Timestamp date = res.getTimestamp(8);
						Bounty bounty = new Bounty(id, tid, handNum, finish, amount);
						// A tid of 0 marks "no group yet", so the first row opens the first group.
						// This relies on no real tournament having tid 0.
						if (currentTid == 0) {
							currentTid = tid;
							currentPseudo = pseudo;
						}
						// The count query must use the same filters as the select below. The last
						// row is recognised only when nb reaches this count, and only then is the
						// final tournament and pseudo group flushed. If the two queries disagree,
						// that group is left unprocessed.
						if (nb == total) {
							bounties.add(bounty);
						}
						if (tid != currentTid || !pseudo.equals(currentPseudo) || nb == total) {
							if (bounties.size() == 1) {
								Bounty first = bounties.get(0);
								// A hand number equal to the tid marks the old format. It is
								// rewritten to tid plus finish; for example, tid 1000 and finish
								// 12 give hand number 1012. A single row already in the new format
								// is left alone.
								if (first.getHandNum() == first.getTid()) {
									SelnolinUtils.info("----------------------------------");
									SelnolinUtils.info("Managing [" + tid + "] " + name + " at " + date + " for " + bounties.size() + " bounties");
									pstmtUpdate.setLong(1, first.getTid() + first.getFinish());
									pstmtUpdate.setInt(2, first.getId());
									SelnolinUtils.info("updating single bounty for " + currentPseudo + " for tid " + currentTid + ", new handnum=" + (first.getTid() + first.getFinish()) + " for id " + first.getId());
									pstmtUpdate.executeUpdate();
								}
							} else {
								boolean hasNewFormat = false;
								for (Bounty b : bounties) {
									if (b.getHandNum() != b.getTid()) {
										hasNewFormat = true;
										break;
									}
								}
								// When old-format and new-format rows share a group, the
								// old-format rows are deleted and their amount is subtracted from
								// the tournament's BOUNTY.
								if (hasNewFormat) {
									for (Bounty b : bounties) {
										if (b.getHandNum() == b.getTid()) {
											pstmtDelete.setInt(1, b.getId());
											pstmtDelete.execute();
											pstmtUpdateMtt.setFloat(1, b.getAmount());
											pstmtUpdateMtt.setLong(2, b.getTid());
											pstmtUpdateMtt.executeUpdate();
											SelnolinUtils.info("----------------------------------");
											SelnolinUtils.info("Managing [" + tid + "] " + name + " at " + date + " for " + bounties.size() + " bounties");
											SelnolinUtils.info("Deleting old bounty for " + currentPseudo + " for tid " + currentTid);
										}
									}
								} else {
									SelnolinUtils.info("----------------------------------");
									SelnolinUtils.info("Managing [" + tid + "] " + name + " at " + date + " for " + bounties.size() + " bounties");
									for (Bounty b : bounties) {
										pstmtUpdate.setLong(1, (b.getTid() + b.getFinish()));
										pstmtUpdate.setInt(2, b.getId());
										pstmtUpdate.executeUpdate();
										SelnolinUtils.info("updating multiple bounty for " + currentPseudo + " for tid " + currentTid);
									}
								}
							}
							currentTid = tid;
							currentPseudo = pseudo;
							bounties.clear();
						}
						bounties.add(bounty);
					}
					SelnolinUtils.info("nb kos:" + nb);
					res.close();
					pstmt.close();
					// This marker is recorded only when the whole pass succeeds. After an
					// exception the pass runs again at the next start.
					SelnolinApplication.getParametersService().addUpdate("checkWinamaxBounties2", true);
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);

				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn, pstmt, res);
				DbUtils.closeQuietly(pstmtUpdate);
				DbUtils.closeQuietly(pstmtUpdateMtt);
				DbUtils.closeQuietly(pstmtDelete);
			}
		}
	}

	/**
	 * <u>Description</u>: Increase the max length for notes.<br/>
	 */
	private void updateNotesLength(){
		if(!SelnolinApplication.getParametersService().updateExists("notesLength")){
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("updateWinamaxBounties");
				try {
					pstmt = conn.prepareStatement("ALTER TABLE hands_notes MODIFY COLUMN NOTES varchar(1024) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");
					pstmt.execute();
					pstmt.close();
					pstmt = conn.prepareStatement("ALTER TABLE sessions_notes MODIFY COLUMN NOTES varchar(1024) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				// Set outside the inner try, so a failed ALTER is still marked done.
				SelnolinApplication.getParametersService().addUpdate("notesLength", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				// There is no result set to close here.
				DbUtils.closeQuietly(conn, pstmt, null);
			}

		}
	}

	/**
	 * <u>Description</u>: Splits session notes by game module. Notes of sessions that also have
	 * tournament notes are copied to the negated session id for the cash game; notes of sessions
	 * with cash game notes only are moved to the negated session id.<br/>
	 */
	private void checkNotesByModuleV2_813(){
		if(!SelnolinApplication.getParametersService().updateExists("checkNotesByModuleV2_813")){
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkNotesByModuleV2_813");
				// This copies notes of sessions flagged in both h2 and h1 to the negated id. The
				// left join skips sessions whose negated row already exists, so running it again
				// adds no duplicates. For example, session 42 gains a row for -42.
				pstmt = conn.prepareStatement("INSERT INTO sessions_notes (SESSION_ID, NOTES) " +
						"SELECT -n.SESSION_ID, n.NOTES FROM sessions_notes n " +
						"JOIN tournaments_v2_h2 c ON c.ID_T = n.SESSION_ID AND c.NOTES_T = 1 " +
						"JOIN tournaments_v2_h1 t ON t.ID_T = n.SESSION_ID AND t.NOTES_T = 1 " +
						"LEFT JOIN sessions_notes m ON m.SESSION_ID = -n.SESSION_ID " +
						"WHERE n.SESSION_ID > 0 AND m.SESSION_ID IS NULL");
				int copied = pstmt.executeUpdate();
				pstmt.close();
				// This negates the id of notes whose session is flagged in h2 only; for example,
				// 43 becomes -43. The positive-id condition keeps a rerun from flipping ids back.
				pstmt = conn.prepareStatement("UPDATE sessions_notes n " +
						"JOIN tournaments_v2_h2 c ON c.ID_T = n.SESSION_ID AND c.NOTES_T = 1 " +
						"LEFT JOIN tournaments_v2_h1 t ON t.ID_T = n.SESSION_ID AND t.NOTES_T = 1 " +
						"SET n.SESSION_ID = -n.SESSION_ID WHERE n.SESSION_ID > 0 AND t.ID_T IS NULL");
				int moved = pstmt.executeUpdate();
				SelnolinUtils.info("v2-813: game notes by module, "+moved+" cash game notes moved, "+copied+" shared notes copied for the cash game");
				// The marker is set only after both statements succeed. Both statements can run
				// again without changing rows they already handled.
				SelnolinApplication.getParametersService().addUpdate("checkNotesByModuleV2_813", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn, pstmt, null);
			}
		}
	}
}
