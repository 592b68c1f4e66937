package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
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

/**
 * Runs one-time data migrations over stored hands. Each one is guarded by a named update flag in
 * the parameters service, so it runs on every start until it completes once.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables,
		FilterVariables, ResultsVariables {

	/**
	 * Update actions step
	 */
	private void updateActions() {
		// Every block follows the same pattern. A "_start" flag records that the target rows were
		// marked with STATE=1, and the block's own flag records completion. Rows go back to
		// STATE=0 one page at a time, so a run that is skipped or fails resumes on the next start
		// with only the rows still marked.
		if (!SelnolinApplication.getParametersService().updateExists("migration_V2_AF_finish")) {
			boolean skiped = false;
			// Clears any skip request left by an earlier block; otherwise this block would stop
			// before its first page.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

			Connection conn = null;
			PreparedStatement pstmtCount = null;
			ResultSet resCount = null;

			PreparedStatement pstmtSelectHandLogs = null;
			ResultSet resLogs = null;

			PreparedStatement pstmtUpdateHands_h1 = null;
			PreparedStatement pstmtUpdateHands_h2 = null;
			PreparedStatement pstmtUpdateHands_o1 = null;
			PreparedStatement pstmtUpdateHands_o2 = null;

			int total = 0;
			int nbManaged = 0;

			try {
				conn = getConnection("checkSQL");

				// Mark all hands as to be recalculed if action hands are not already
				// recalculated
				if (!SelnolinApplication.getParametersService().updateExists("migration_V2_AF_start")) {
					// Runs once per migration. If the app stops after this query but before the
					// flag below is stored, the whole table is marked again on the next start and
					// the work is repeated.
					pstmtCount = conn.prepareStatement("UPDATE TOURNAMENTS_LOGS_V2 SET STATE=1");
					pstmtCount.executeUpdate();
					pstmtCount.close();
					// Stored only after the marking query has succeeded, so a failure before this
					// point leaves the marking to be redone.
					SelnolinApplication.getParametersService().addUpdate("migration_V2_AF_start", true);
				}

				// Calculate the number of hands to recalculated
				pstmtCount = conn
						.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
				resCount = pstmtCount.executeQuery();
				if (resCount.next()) {
					// total counts the rows still marked at this start. After a resumed run,
					// progress is measured against what is left, and nbManaged starts again from
					// zero.
					total = resCount.getInt(1);
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				SelnolinUtils.error("NB HAND TO UPDATE updateActions : " + total);

				// Page size. The select and the STATE reset below both use it and must stay equal,
				// so that the reset clears exactly the rows that were just processed.
				int BY_BATCH = 500;
				boolean hasMore = true;
				// hasMore is cleared before each page and set again by any row read, so the loop
				// ends after the first empty page. With nothing marked, one empty page runs and
				// the migration is recorded as finished.
				while (hasMore) {
					// A new game for each page; all hands of one page are parsed with the same
					// instance.
					PokerGame game = new PokerGame("update");
					// Skip is checked only between pages, so a page that has started always runs
					// through to its STATE reset.
					if (!SelnolinWindow.getWindow().splash.isSkip()) {
						hasMore = false;

						// Prepared for each page and closed once that page's batches have run.
						pstmtUpdateHands_h1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS SET nb_c=?,nb_c_f=?,nb_c_t=?,nb_c_r=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_h2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS SET nb_c=?,nb_c_f=?,nb_c_t=?,nb_c_r=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS SET nb_c=?,nb_c_f=?,nb_c_t=?,nb_c_r=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS SET nb_c=?,nb_c_f=?,nb_c_t=?,nb_c_r=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");

						int nbBatch_h1 = 0;
						int nbBatch_h2 = 0;
						int nbBatch_o1 = 0;
						int nbBatch_o2 = 0;

						// Always reads from offset 0. Processed rows leave the STATE=1 set, so
						// each page starts at the lowest HAND_ID still marked.
						pstmtSelectHandLogs = conn.prepareStatement(
								"SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1 ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
						resLogs = pstmtSelectHandLogs.executeQuery();
						while (resLogs.next()) {
							hasMore = true;
							String logHand = resLogs.getString("LOGS");
							int handId = resLogs.getInt("HAND_ID");
							PokerHand hand = new PokerHand(logHand.split("\n"), game, true);
							for (PokerPlayer player : hand.getPlayers()) {
								// Null entries in the player list are skipped. Session type 1 goes
								// to the _H1/_O1 tables and any other type to _H2/_O2. The hero
								// goes to the H tables and every other player to the O tables.
								if (player != null) {
									// If is h1 table
									if (hand.getSessionType() == 1) {
										// If is hero
										if (player.equals(hand.getHero())) {
											// Parameter indexes are 1-based and must follow the
											// placeholder order: the four call counts, then
											// pseudo, site id and hand id. The target row is found
											// by joining PLAYERS on pseudo and site id, with the
											// site id taken from the hand's room type.
											int k = 0;
											k++;
											pstmtUpdateHands_h1.setInt(k, player.getNbCalls());
											k++;
											pstmtUpdateHands_h1.setInt(k, player.getNbCallsFlop());
											k++;
											pstmtUpdateHands_h1.setInt(k, player.getNbCallsTurn());
											k++;
											pstmtUpdateHands_h1.setInt(k, player.getNbCallsRiver());
											k++;
											pstmtUpdateHands_h1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h1.setInt(k, handId);
											pstmtUpdateHands_h1.addBatch();
											nbBatch_h1++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getNbCalls());
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getNbCallsFlop());
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getNbCallsTurn());
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getNbCallsRiver());
											k++;
											pstmtUpdateHands_o1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o1.setInt(k, handId);
											pstmtUpdateHands_o1.addBatch();
											nbBatch_o1++;
										}
									} else {
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getNbCalls());
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getNbCallsFlop());
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getNbCallsTurn());
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getNbCallsRiver());
											k++;
											pstmtUpdateHands_h2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h2.setInt(k, handId);
											pstmtUpdateHands_h2.addBatch();
											nbBatch_h2++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getNbCalls());
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getNbCallsFlop());
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getNbCallsTurn());
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getNbCallsRiver());
											k++;
											pstmtUpdateHands_o2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o2.setInt(k, handId);
											pstmtUpdateHands_o2.addBatch();
											nbBatch_o2++;
										}
									}
								}
							}
							// Counts hands read, whatever number of players was queued for each.
							nbManaged++;
						}
						resLogs.close();
						pstmtSelectHandLogs.close();

						// Empty batches are not executed. The counters start at zero for each page
						// because they are declared inside the loop.
						if (nbBatch_h1 > 0) {
							pstmtUpdateHands_h1.executeBatch();
							pstmtUpdateHands_h1.clearBatch();
						}
						if (nbBatch_h2 > 0) {
							pstmtUpdateHands_h2.executeBatch();
							pstmtUpdateHands_h2.clearBatch();
						}
						if (nbBatch_o1 > 0) {
							pstmtUpdateHands_o1.executeBatch();
							pstmtUpdateHands_o1.clearBatch();
						}
						if (nbBatch_o2 > 0) {
							pstmtUpdateHands_o2.executeBatch();
							pstmtUpdateHands_o2.clearBatch();
						}
						// Closed after every page. The finally block closes them again, which JDBC
						// treats as having no effect on an already closed statement.
						pstmtUpdateHands_h1.close();
						pstmtUpdateHands_h2.close();
						pstmtUpdateHands_o1.close();
						pstmtUpdateHands_o2.close();

						// Clears the same rows the select read, since both take the lowest
						// BY_BATCH marked HAND_IDs and nothing changes STATE in between. It runs
						// after the batches, so if a batch throws, the page stays marked and is
						// redone on the next start. UPDATE with ORDER BY and LIMIT is MySQL
						// syntax.
						pstmtCount = conn.prepareStatement(
								"UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
						pstmtCount.executeUpdate();
						pstmtCount.close();

						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
								.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));
					} else {
						// Leaves the completion flag unset and the remaining rows marked, so this
						// migration continues on the next start.
						skiped = true;
						break;
					}
				}
				// When skipped, the button stays shown and the skip flag stays set; the next block
				// clears the flag before its own loop.
				if (!skiped) {
					SelnolinApplication.getParametersService().addUpdate("migration_V2_AF_finish", true);
					SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
					SelnolinWindow.getWindow().splash.setSkip(false);
				}
			} catch (Exception e) {
				// Any failure, including a parse error on a single hand, ends this migration for
				// this run without storing its completion flag. The blocks below still run.
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				// Each close has its own try, so a reference that was never opened (still null) or
				// a failing close does not stop the remaining closes. The exceptions are
				// discarded.
				try {
					pstmtUpdateHands_h1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_h2.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o2.close();
				} catch (Exception e) {
				}
				try {
					resLogs.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelectHandLogs.close();
				} catch (Exception e) {
				}
				try {
					resCount.close();
				} catch (Exception e) {
				}
				try {
					pstmtCount.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}

		// Same flow as the block above, but only hands with a matching row in one of the four
		// summary tables are marked, and only ACTION_PREFLOP_1 is rewritten.
		if (!SelnolinApplication.getParametersService().updateExists("migration_V2_RFI_IN_SB_2.0.2")) {
			boolean skiped = false;
			// Clears a skip request left by the previous block.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

			Connection conn = null;
			PreparedStatement pstmtCount = null;
			ResultSet resCount = null;

			PreparedStatement pstmtSelectHandLogs = null;
			ResultSet resLogs = null;

			PreparedStatement pstmtUpdateHands_h1 = null;
			PreparedStatement pstmtUpdateHands_h2 = null;
			PreparedStatement pstmtUpdateHands_o1 = null;
			PreparedStatement pstmtUpdateHands_o2 = null;

			int total = 0;
			int nbManaged = 0;

			try {
				conn = getConnection("checkSQL");
				SelnolinWindow.getWindow().splash
						.setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				// Mark the concerned hands as to be recalculed if not already done
				if (!SelnolinApplication.getParametersService().updateExists("migration_V2_RFI_IN_SB_2.0.2_start")) {
					// A hand can match in several tables. Marking it more than once has no further
					// effect, because STATE is simply set to 1.
					String[] tablesName = { "hands_summaries_V2_h1", "hands_summaries_V2_h2",
							"hands_summaries_V2_o1", "hands_summaries_V2_o2" };
					// The table name is concatenated into the SQL because identifiers cannot be
					// bound as parameters. The names come only from the fixed array above.
					for (String table : tablesName) {
						pstmtCount = conn
								.prepareStatement("update TOURNAMENTS_LOGS_V2, " + table
										+ " set TOURNAMENTS_LOGS_V2.STATE=1 where TOURNAMENTS_LOGS_V2.hand_id=" + table
										+ ".hand_id and ACTION_PREFLOP_1=3 and position=1");
						pstmtCount.executeUpdate();
						pstmtCount.close();
					}

					// Stored only after all four marking queries have succeeded.
					SelnolinApplication.getParametersService().addUpdate("migration_V2_RFI_IN_SB_2.0.2_start", true);
				}

				// Calculate the number of hands to recalculated
				pstmtCount = conn
						.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
				resCount = pstmtCount.executeQuery();
				if (resCount.next()) {
					total = resCount.getInt(1);
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				SelnolinUtils.error("NB HAND TO UPDATE migration_V2_RFI_IN_SB_2.0.2 : " + total);

				int BY_BATCH = 500;
				boolean hasMore = true;
				// Paging, skip handling and STATE reset work exactly as in the first block.
				while (hasMore) {
					PokerGame game = new PokerGame("update");
					if (!SelnolinWindow.getWindow().splash.isSkip()) {
						hasMore = false;

						pstmtUpdateHands_h1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS SET ACTION_PREFLOP_1=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_h2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS SET ACTION_PREFLOP_1=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS SET ACTION_PREFLOP_1=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS SET ACTION_PREFLOP_1=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");

						int nbBatch_h1 = 0;
						int nbBatch_h2 = 0;
						int nbBatch_o1 = 0;
						int nbBatch_o2 = 0;

						pstmtSelectHandLogs = conn.prepareStatement(
								"SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1 ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
						resLogs = pstmtSelectHandLogs.executeQuery();
						while (resLogs.next()) {
							hasMore = true;
							String logHand = resLogs.getString("LOGS");
							int handId = resLogs.getInt("HAND_ID");
							PokerHand hand = new PokerHand(logHand.split("\n"), game, true);
							for (PokerPlayer player : hand.getPlayers()) {
								if (player != null) {
									// If is h1 table
									if (hand.getSessionType() == 1) {
										// If is hero
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											// Order: first preflop action id, pseudo, site id,
											// hand id, matching the four placeholders.
											pstmtUpdateHands_h1.setInt(k, player.getPreflopFirstAction().getId());
											k++;
											pstmtUpdateHands_h1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h1.setInt(k, handId);
											pstmtUpdateHands_h1.addBatch();
											nbBatch_h1++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getPreflopFirstAction().getId());
											k++;
											pstmtUpdateHands_o1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o1.setInt(k, handId);
											pstmtUpdateHands_o1.addBatch();
											nbBatch_o1++;
										}
									} else {
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getPreflopFirstAction().getId());
											k++;
											pstmtUpdateHands_h2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h2.setInt(k, handId);
											pstmtUpdateHands_h2.addBatch();
											nbBatch_h2++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getPreflopFirstAction().getId());
											k++;
											pstmtUpdateHands_o2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o2.setInt(k, handId);
											pstmtUpdateHands_o2.addBatch();
											nbBatch_o2++;
										}
									}
								}
							}
							nbManaged++;
						}
						resLogs.close();
						pstmtSelectHandLogs.close();

						if (nbBatch_h1 > 0) {
							pstmtUpdateHands_h1.executeBatch();
							pstmtUpdateHands_h1.clearBatch();
						}
						if (nbBatch_h2 > 0) {
							pstmtUpdateHands_h2.executeBatch();
							pstmtUpdateHands_h2.clearBatch();
						}
						if (nbBatch_o1 > 0) {
							pstmtUpdateHands_o1.executeBatch();
							pstmtUpdateHands_o1.clearBatch();
						}
						if (nbBatch_o2 > 0) {
							pstmtUpdateHands_o2.executeBatch();
							pstmtUpdateHands_o2.clearBatch();
						}
						pstmtUpdateHands_h1.close();
						pstmtUpdateHands_h2.close();
						pstmtUpdateHands_o1.close();
						pstmtUpdateHands_o2.close();

						pstmtCount = conn.prepareStatement(
								"UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
						pstmtCount.executeUpdate();
						pstmtCount.close();

						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
								.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));
					} else {
						skiped = true;
						break;
					}
				}
				if (!skiped) {
					SelnolinApplication.getParametersService().addUpdate("migration_V2_RFI_IN_SB_2.0.2", true);
					SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
					SelnolinWindow.getWindow().splash.setSkip(false);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdateHands_h1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_h2.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o2.close();
				} catch (Exception e) {
				}
				try {
					resLogs.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelectHandLogs.close();
				} catch (Exception e) {
				}
				try {
					resCount.close();
				} catch (Exception e) {
				}
				try {
					pstmtCount.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}

		// Marks every hand again and rewrites ZONE. Unlike the other blocks, the four update
		// statements and their counters live across all pages, and batches are flushed by size
		// rather than once per page.
		if (!SelnolinApplication.getParametersService().updateExists("migration_V2_ZONES_2.2.0")) {
			boolean skiped = false;
			// Clears a skip request left by the previous block.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

			Connection conn = null;
			PreparedStatement pstmtCount = null;
			ResultSet resCount = null;

			PreparedStatement pstmtSelectHandLogs = null;
			ResultSet resLogs = null;

			PreparedStatement pstmtUpdateHands_h1 = null;
			PreparedStatement pstmtUpdateHands_h2 = null;
			PreparedStatement pstmtUpdateHands_o1 = null;
			PreparedStatement pstmtUpdateHands_o2 = null;

			int total = 0;
			int nbManaged = 0;

			try {
				conn = getConnection("checkSQL");
				SelnolinWindow.getWindow().splash
						.setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				// Mark all hands as to be recalculed if not already done
				if (!SelnolinApplication.getParametersService().updateExists("migration_V2_ZONES_2.2.0_start")) {
					pstmtCount = conn.prepareStatement("update TOURNAMENTS_LOGS_V2 set STATE=1");
					pstmtCount.executeUpdate();
					pstmtCount.close();

					SelnolinApplication.getParametersService().addUpdate("migration_V2_ZONES_2.2.0_start", true);
				}

				// Calculate the number of hands to recalculated
				pstmtCount = conn
						.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
				resCount = pstmtCount.executeQuery();
				if (resCount.next()) {
					total = resCount.getInt(1);
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				SelnolinUtils.error("NB HAND TO UPDATE migration_V2_ZONES_2.2.0 : " + total);

				int BY_BATCH = 500;
				boolean hasMore = true;

				// Prepared once for the whole run and closed after the loop.
				pstmtUpdateHands_h1 = conn.prepareStatement(
						"UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS SET ZONE=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
				pstmtUpdateHands_h2 = conn.prepareStatement(
						"UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS SET ZONE=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
				pstmtUpdateHands_o1 = conn.prepareStatement(
						"UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS SET ZONE=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
				pstmtUpdateHands_o2 = conn.prepareStatement(
						"UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS SET ZONE=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");

				// These counters persist across pages and are reset only when their batch is
				// flushed.
				int nbBatch_h1 = 0;
				int nbBatch_h2 = 0;
				int nbBatch_o1 = 0;
				int nbBatch_o2 = 0;

				while (hasMore) {
					PokerGame game = new PokerGame("update");
					if (!SelnolinWindow.getWindow().splash.isSkip()) {
						hasMore = false;

						pstmtSelectHandLogs = conn.prepareStatement(
								"SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1 ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
						resLogs = pstmtSelectHandLogs.executeQuery();
						while (resLogs.next()) {
							hasMore = true;
							String logHand = resLogs.getString("LOGS");
							int handId = resLogs.getInt("HAND_ID");
							// Parsed with false as the last argument, unlike the other blocks.
							PokerHand hand = new PokerHand(logHand.split("\n"), game, false);
							for (PokerPlayer player : hand.getPlayers()) {
								if (player != null) {
									// Set player's Zone db needs info
									if (player.getZone() == null) {
										// getZone().getId() below needs a zone by this point.
										player.setZone(hand);
									}

									// If is h1 table
									if (hand.getSessionType() == 1) {
										// If is hero
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											pstmtUpdateHands_h1.setInt(k, player.getZone().getId());
											k++;
											pstmtUpdateHands_h1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h1.setInt(k, handId);
											pstmtUpdateHands_h1.addBatch();
											nbBatch_h1++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getZone().getId());
											k++;
											pstmtUpdateHands_o1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o1.setInt(k, handId);
											pstmtUpdateHands_o1.addBatch();
											nbBatch_o1++;
										}
									} else {
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getZone().getId());
											k++;
											pstmtUpdateHands_h2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h2.setInt(k, handId);
											pstmtUpdateHands_h2.addBatch();
											nbBatch_h2++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getZone().getId());
											k++;
											pstmtUpdateHands_o2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o2.setInt(k, handId);
											pstmtUpdateHands_o2.addBatch();
											nbBatch_o2++;
										}
									}
								}
							}

							// A table's batch is flushed once it holds more than 100 rows, that is
							// at 101, checked after each hand. Anything less stays queued into the
							// next page.
							if (nbBatch_h1 > 100) {
								pstmtUpdateHands_h1.executeBatch();
								pstmtUpdateHands_h1.clearBatch();
								nbBatch_h1 = 0;
							}
							if (nbBatch_h2 > 100) {
								pstmtUpdateHands_h2.executeBatch();
								pstmtUpdateHands_h2.clearBatch();
								nbBatch_h2 = 0;
							}
							if (nbBatch_o1 > 100) {
								pstmtUpdateHands_o1.executeBatch();
								pstmtUpdateHands_o1.clearBatch();
								nbBatch_o1 = 0;
							}
							if (nbBatch_o2 > 100) {
								pstmtUpdateHands_o2.executeBatch();
								pstmtUpdateHands_o2.clearBatch();
								nbBatch_o2 = 0;
							}
							nbManaged++;
						}
						resLogs.close();
						pstmtSelectHandLogs.close();

						// Up to 100 queued updates per table can still be pending when this page
						// is reset. They are sent by a later flush or after the loop.
						pstmtCount = conn.prepareStatement(
								"UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
						pstmtCount.executeUpdate();
						pstmtCount.close();

						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
								.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));
					} else {
						skiped = true;
						break;
					}
				}

				// Runs whether the loop ended normally or by skip, so hands processed before a
				// skip are still written. It is not reached when an exception is thrown.
				if (nbBatch_h1 > 0) {
					pstmtUpdateHands_h1.executeBatch();
					pstmtUpdateHands_h1.clearBatch();
				}
				if (nbBatch_h2 > 0) {
					pstmtUpdateHands_h2.executeBatch();
					pstmtUpdateHands_h2.clearBatch();
				}
				if (nbBatch_o1 > 0) {
					pstmtUpdateHands_o1.executeBatch();
					pstmtUpdateHands_o1.clearBatch();
				}
				if (nbBatch_o2 > 0) {
					pstmtUpdateHands_o2.executeBatch();
					pstmtUpdateHands_o2.clearBatch();
				}
				pstmtUpdateHands_h1.close();
				pstmtUpdateHands_h2.close();
				pstmtUpdateHands_o1.close();
				pstmtUpdateHands_o2.close();

				// The statements are already closed here whether or not the run was skipped; only
				// completion depends on the skip.
				if (!skiped) {
					SelnolinApplication.getParametersService().addUpdate("migration_V2_ZONES_2.2.0", true);
					SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
					SelnolinWindow.getWindow().splash.setSkip(false);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdateHands_h1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_h2.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o2.close();
				} catch (Exception e) {
				}
				try {
					resLogs.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelectHandLogs.close();
				} catch (Exception e) {
				}
				try {
					resCount.close();
				} catch (Exception e) {
				}
				try {
					pstmtCount.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
		
		// Marks hands whose ACTION_TURN_1 equals Statistic.postflop_R_CBf_NOCBOOPt in any summary
		// table, and rewrites ACTION_TURN_2 from each player's second turn action.
		if (!SelnolinApplication.getParametersService().updateExists("migration_V2_LEADED_TURN_IN_2.3.3")) {
			boolean skiped = false;
			// Clears a skip request left by the previous block.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

			Connection conn = null;
			PreparedStatement pstmtCount = null;
			ResultSet resCount = null;

			PreparedStatement pstmtSelectHandLogs = null;
			ResultSet resLogs = null;

			PreparedStatement pstmtUpdateHands_h1 = null;
			PreparedStatement pstmtUpdateHands_h2 = null;
			PreparedStatement pstmtUpdateHands_o1 = null;
			PreparedStatement pstmtUpdateHands_o2 = null;

			int total = 0;
			int nbManaged = 0;

			try {
				conn = getConnection("checkSQL");
				SelnolinWindow.getWindow().splash
						.setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				// Mark the concerned hands as to be recalculed if not already done
				if (!SelnolinApplication.getParametersService().updateExists("migration_V2_LEADED_TURN_IN_2.3.3_start")) {
					String[] tablesName = { "hands_summaries_V2_h1", "hands_summaries_V2_h2",
							"hands_summaries_V2_o1", "hands_summaries_V2_o2" };
					for (String table : tablesName) {
						// The constant is concatenated into the SQL as a number, and the table
						// name comes only from the fixed array.
						pstmtCount = conn.prepareStatement("update TOURNAMENTS_LOGS_V2, " + table
								+ " set TOURNAMENTS_LOGS_V2.STATE=1 where TOURNAMENTS_LOGS_V2.hand_id=" + table
								+ ".hand_id and ACTION_TURN_1=" + Statistic.postflop_R_CBf_NOCBOOPt);
						pstmtCount.executeUpdate();
						pstmtCount.close();
					}

					// Stored only after all four marking queries have succeeded.
					SelnolinApplication.getParametersService().addUpdate("migration_V2_LEADED_TURN_IN_2.3.3_start", true);
				}

				// Calculate the number of hands to recalculated
				pstmtCount = conn
						.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
				resCount = pstmtCount.executeQuery();
				if (resCount.next()) {
					total = resCount.getInt(1);
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				SelnolinUtils.error("NB HAND TO UPDATE migration_V2_LEADED_TURN_IN_2.3.3 : " + total);

				int BY_BATCH = 500;
				boolean hasMore = true;
				while (hasMore) {
					PokerGame game = new PokerGame("update");
					if (!SelnolinWindow.getWindow().splash.isSkip()) {
						hasMore = false;

						pstmtUpdateHands_h1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS SET ACTION_TURN_2=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_h2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS SET ACTION_TURN_2=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS SET ACTION_TURN_2=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS SET ACTION_TURN_2=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");

						int nbBatch_h1 = 0;
						int nbBatch_h2 = 0;
						int nbBatch_o1 = 0;
						int nbBatch_o2 = 0;

						// Same page query as the other blocks, split across two literals; it must
						// keep matching the STATE reset below.
						pstmtSelectHandLogs = conn.prepareStatement("SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1"
								+ " ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
						resLogs = pstmtSelectHandLogs.executeQuery();
						while (resLogs.next()) {
							hasMore = true;
							String logHand = resLogs.getString("LOGS");
							int handId = resLogs.getInt("HAND_ID");

							PokerHand hand = new PokerHand(logHand.split("\n"), game, true);
							for (PokerPlayer player : hand.getPlayers()) {
								if (player != null) {
									// If is h1 table
									if (hand.getSessionType() == 1) {
										// If is hero
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											// Order: second turn action id, pseudo, site id, hand
											// id, matching the four placeholders.
											pstmtUpdateHands_h1.setInt(k, player.getTurnSecondAction().getId());
											k++;
											pstmtUpdateHands_h1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h1.setInt(k, handId);
											pstmtUpdateHands_h1.addBatch();
											nbBatch_h1++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getTurnSecondAction().getId());
											k++;
											pstmtUpdateHands_o1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o1.setInt(k, handId);
											pstmtUpdateHands_o1.addBatch();
											nbBatch_o1++;
										}
									} else {
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getTurnSecondAction().getId());
											k++;
											pstmtUpdateHands_h2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h2.setInt(k, handId);
											pstmtUpdateHands_h2.addBatch();
											nbBatch_h2++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getTurnSecondAction().getId());
											k++;
											pstmtUpdateHands_o2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o2.setInt(k, handId);
											pstmtUpdateHands_o2.addBatch();
											nbBatch_o2++;
										}
									}
								}
							}
							nbManaged++;
						}
						resLogs.close();
						pstmtSelectHandLogs.close();

						if (nbBatch_h1 > 0) {
							pstmtUpdateHands_h1.executeBatch();
							pstmtUpdateHands_h1.clearBatch();
						}
						if (nbBatch_h2 > 0) {
							pstmtUpdateHands_h2.executeBatch();
							pstmtUpdateHands_h2.clearBatch();
						}
						if (nbBatch_o1 > 0) {
							pstmtUpdateHands_o1.executeBatch();
							pstmtUpdateHands_o1.clearBatch();
						}
						if (nbBatch_o2 > 0) {
							pstmtUpdateHands_o2.executeBatch();
							pstmtUpdateHands_o2.clearBatch();
						}
						pstmtUpdateHands_h1.close();
						pstmtUpdateHands_h2.close();
						pstmtUpdateHands_o1.close();
						pstmtUpdateHands_o2.close();

						// Runs after this page's batches, so a failing batch leaves the page
						// marked for the next start.
						pstmtCount = conn.prepareStatement(
								"UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
						pstmtCount.executeUpdate();
						pstmtCount.close();

						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
								.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));
					} else {
						skiped = true;
						break;
					}
				}
				if (!skiped) {
					SelnolinApplication.getParametersService().addUpdate("migration_V2_LEADED_TURN_IN_2.3.3", true);
					SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
					SelnolinWindow.getWindow().splash.setSkip(false);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdateHands_h1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_h2.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o2.close();
				} catch (Exception e) {
				}
				try {
					resLogs.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelectHandLogs.close();
				} catch (Exception e) {
				}
				try {
					resCount.close();
				} catch (Exception e) {
				}
				try {
					pstmtCount.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
