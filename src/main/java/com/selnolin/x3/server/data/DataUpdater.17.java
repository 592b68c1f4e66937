package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Startup maintenance steps against the local database. Each one-time step checks a named marker
 * through the parameters service and records it with addUpdate, so it is skipped on later starts.
 * checkOrphans has no marker and repeats its work every time it is called.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables {

	/**
	 * Removes tournaments and hands left without their related rows. The order matters: hero
	 * tournaments first, then opponent tournaments, then hands, then both tournament passes again.
	 * Deleting hands can leave a tournament with no hand for its hero or player, and deleting a
	 * hero tournament can leave an opponent tournament with no hero row. Tables ending in 1 are
	 * passed session type 1 and those ending in 2 are passed type 2.
	 */
	private void checkOrphans() {
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		SelnolinUtils.info("checking orphans");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
		    conn = getConnection("checkOrphans");
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " - Tournament Orphans");
			// One row per hero tournament whose player_id_t or hero_id_t appears in none of that
			// tournament's hand summaries. GROUP BY id_t keeps a tournament from being listed
			// twice.
			pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_h1 where player_id_t not in (select player_id from hands_summaries_v2_h1 where tournament_id=id_t) or hero_id_t not in (select player_id from hands_summaries_v2_h1 where tournament_id=id_t) group by id_t");
			res = pstmt.executeQuery();
			List<SimplePokerGame> games = new ArrayList<>();
			while(res.next()) {
				int tournamentId = res.getInt(1);
				long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
				SimplePokerGame game = new SimplePokerGame();
				game.setId(tournamentId);
				game.setTid(tid);
				game.setRoomType(roomType);
				games.add(game);
			}
			SelnolinUtils.info("deleting " + games.size() + " tournaments (heroes)");
			if (!games.isEmpty()) {
                // Session type 1 must match the _h1/_o1 tables queried above; passing the wrong
                // type would delete from the other set.
                SelnolinApplication.getGameService().deleteGames(games, 1, false);
			}
			// The previous result set and statement are closed before the variables are
			// reassigned. The finally block only sees the last pair, so any pair not closed here
			// would stay open.
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
            // Opponent tournaments with no hero counterpart. This runs after the hero deletion so
            // tournaments removed just above are caught in the same call.
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_o1 where id_t not in (select id_t from tournaments_v2_h1) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " tournaments (opponents)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 1, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
			// Hands whose hero or player no longer exists in players. Each is deleted one at a
			// time through the hand service.
			pstmt = conn.prepareStatement("SELECT HAND_ID,TOURNAMENT_ID from hands_summaries_v2_h1 where hero_id not in (select id from players) or player_id not in (select id from players)");
			res = pstmt.executeQuery();
			while(res.next()) {
				int handId = res.getInt(1);
				int tid = res.getInt(2);
				SimplePokerHand hand = new SimplePokerHand();
				hand.setId(handId);
				hand.setTournamentId(tid);
				hand.setSessionType(1);
				System.out.print(handId + ",");
                SelnolinApplication.getHandService().deleteHand(hand, false);
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			pstmt = conn.prepareStatement("SELECT HAND_ID,TOURNAMENT_ID from hands_summaries_v2_o1 where hero_id not in (select id from players) or player_id not in (select id from players)");
			res = pstmt.executeQuery();
			while(res.next()) {
				int handId = res.getInt(1);
				int tid = res.getInt(2);
				SimplePokerHand hand = new SimplePokerHand();
				hand.setId(handId);
				hand.setTournamentId(tid);
				hand.setSessionType(1);
				System.out.print(handId + ",");
                SelnolinApplication.getHandService().deleteHand(hand, false);
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
            // Second tournament pass. The hand deletions above can newly orphan tournaments, so
            // the hero and opponent queries run again.
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_h1 where player_id_t not in (select player_id from hands_summaries_v2_h1 where tournament_id=id_t) or hero_id_t not in (select player_id from hands_summaries_v2_h1 where tournament_id=id_t) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " tournaments (heroes)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 1, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_o1 where id_t not in (select id_t from tournaments_v2_h1) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " tournaments (opponents)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 1, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            // Same checks for the _h2/_o2 tables, which are logged as cash games and deleted with
            // session type 2.
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_h2 where player_id_t not in (select player_id from hands_summaries_v2_h2 where tournament_id=id_t) or hero_id_t not in (select player_id from hands_summaries_v2_h2 where tournament_id=id_t) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " cashgame (heroes)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 2, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_o2 where id_t not in (select id_t from tournaments_v2_h2) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " cashgame (opponents)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 2, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")  + " - Cashgame Orphans");
			pstmt = conn.prepareStatement("SELECT HAND_ID,TOURNAMENT_ID from hands_summaries_v2_h2 where hero_id not in (select id from players) or player_id not in (select id from players)");
			res = pstmt.executeQuery();
			while(res.next()) {
				int handId = res.getInt(1);
				int tid = res.getInt(2);
				SimplePokerHand hand = new SimplePokerHand();
				hand.setId(handId);
				hand.setTournamentId(tid);
				hand.setSessionType(2);
				System.out.print(handId + ",");
                SelnolinApplication.getHandService().deleteHand(hand, false);
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			pstmt = conn.prepareStatement("SELECT HAND_ID,TOURNAMENT_ID from hands_summaries_v2_o2 where hero_id not in (select id from players) or player_id not in (select id from players)");
			res = pstmt.executeQuery();
			while(res.next()) {
				int handId = res.getInt(1);
				int tid = res.getInt(2);
				SimplePokerHand hand = new SimplePokerHand();
				hand.setId(handId);
				hand.setTournamentId(tid);
				hand.setSessionType(2);
				System.out.print(handId + ",");
                SelnolinApplication.getHandService().deleteHand(hand, false);	
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_h2 where player_id_t not in (select player_id from hands_summaries_v2_h2 where tournament_id=id_t) or hero_id_t not in (select player_id from hands_summaries_v2_h2 where tournament_id=id_t) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " cashgame (heroes)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 2, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_o2 where id_t not in (select id_t from tournaments_v2_h2) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " cashgame (opponents)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 2, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}
	
	/**
	 * Two one-time corrections to PERCENTAGE_PREFLOP rows, each under its own marker. The _bis row
	 * is still applied on installs that already recorded the first marker.
	 */
	private void updateAAvsAKPercentageV2_695() {
		if (!SelnolinApplication.getParametersService().updateExists("updateAAvsAKPercentageV2_695")) {
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
			    conn = getConnection("updateAAvsAKPercentageV2_695");
			    try {
					// One prepared statement is reused; all four parameters are rebound before
					// each executeUpdate.
					pstmtUpdate = conn.prepareStatement("UPDATE PERCENTAGE_PREFLOP set VALUE=? where p1=? and p2=? and color=?");
					pstmtUpdate.setFloat(1, 12.14F);
					pstmtUpdate.setInt(2, 7);
					pstmtUpdate.setInt(3, 1);
					pstmtUpdate.setInt(4, 0);
					pstmtUpdate.executeUpdate();
					pstmtUpdate.setFloat(1, 7.43F);
					pstmtUpdate.setInt(2, 10);
					pstmtUpdate.setInt(3, 1);
					pstmtUpdate.setInt(4, 0);
					pstmtUpdate.executeUpdate();
					// Reached only if both updates succeeded, since an exception jumps to the
					// catch and skips it.
					SelnolinApplication.getParametersService().initPercentages();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				} finally {
				    try {
				        pstmtUpdate.close();
	                } catch (Exception e) {

	                }
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
			    try {
		            // The statement may already be closed by the inner finally. Closing it again,
		            // or a null statement when getConnection failed, ends in the empty catch.
		            pstmtUpdate.close();
                } catch (Exception e) {

                }
				try {
					conn.close();
				} catch (Exception e) {
					
				}
			}
			// Recorded outside the try, so the marker is set whether or not the updates succeeded,
			// and the step is not attempted on later starts.
			SelnolinApplication.getParametersService().addUpdate("updateAAvsAKPercentageV2_695", true);
		}
		if (!SelnolinApplication.getParametersService().updateExists("updateAAvsAKPercentageV2_695_bis")) {
            Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
			    conn = getConnection("updateAAvsAKPercentageV2_695_bis");
			    try {
					pstmtUpdate = conn.prepareStatement("UPDATE PERCENTAGE_PREFLOP set VALUE=? where p1=? and p2=? and color=?");
					pstmtUpdate.setFloat(1, 6.53F);
					pstmtUpdate.setInt(2, 10);
					pstmtUpdate.setInt(3, 1);
					pstmtUpdate.setInt(4, 3);
					pstmtUpdate.executeUpdate();
					SelnolinApplication.getParametersService().initPercentages();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				} finally {
					try {
	                    pstmtUpdate.close();
	                } catch (Exception e) {

	                }
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
                    pstmtUpdate.close();
                } catch (Exception e) {

                }
                try {
                    conn.close();
                } catch (Exception e) {

                }
			}
			// Like the first marker, this is set even when the update threw.
			SelnolinApplication.getParametersService().addUpdate("updateAAvsAKPercentageV2_695_bis", true);
		}
	}

	/**
	 * Widens HUD_T to BIGINT NOT NULL DEFAULT 0 on all four tournament tables, then indexes it.
	 * The two parts use separate markers, so the index step still runs when the column change
	 * fails.
	 */
	private void updateHudT() {
		if (!SelnolinApplication.getParametersService().updateExists("updateHudT")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
                conn = getConnection("updateHudT");
				pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_h1 MODIFY COLUMN HUD_T BIGINT DEFAULT 0 NOT NULL");
				// Clears the session sql_mode before each ALTER. The setting stays in effect for
				// the rest of this connection.
				pstmt.execute("SET sql_mode = '';");
				pstmt.execute();
				pstmt.close();
				pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_h2 MODIFY COLUMN HUD_T BIGINT DEFAULT 0 NOT NULL");
				pstmt.execute("SET sql_mode = '';");
				pstmt.execute();
				pstmt.close();
				pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_o1 MODIFY COLUMN HUD_T BIGINT DEFAULT 0 NOT NULL");
				pstmt.execute("SET sql_mode = '';");
				pstmt.execute();
				pstmt.close();
				pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_o2 MODIFY COLUMN HUD_T BIGINT DEFAULT 0 NOT NULL");
				pstmt.execute("SET sql_mode = '';");
				pstmt.execute();
				pstmt.close();
				// Set only when all four ALTERs succeed. A failure on any table reruns all four on
				// the next start, including the ones already applied.
				SelnolinApplication.getParametersService().addUpdate("updateHudT", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
		// Each CREATE INDEX has its own try, so an index that already exists or fails on one table
		// does not block the others. The marker is then recorded regardless of how many succeeded.
		if (!SelnolinApplication.getParametersService().updateExists("updateHudTIndexes")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
			    conn = getConnection("updateHudT");
				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_h1_HUD_T ON tournaments_v2_h1  (HUD_T)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_h2_HUD_T ON tournaments_v2_h2  (HUD_T)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_o1_HUD_T ON tournaments_v2_o1  (HUD_T)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_o2_HUD_T ON tournaments_v2_o2  (HUD_T)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				SelnolinApplication.getParametersService().addUpdate("updateHudTIndexes", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
	}
    private void deleteNewsHistoryTable() {
        if (!SelnolinApplication.getParametersService().updateExists("deleteNewsHistory")) {
            Connection conn = null;
            PreparedStatement pstmt = null;
            try {
                conn = getConnection("deleteNewsHistory");
                // DROP TABLE without IF EXISTS throws when the table is absent. The marker is then
                // not recorded, and the drop is attempted again on every start.
                pstmt = conn.prepareStatement("DROP TABLE `news_history`");
                pstmt.execute();
                pstmt.close();
                SelnolinApplication.getParametersService().addUpdate("deleteNewsHistory", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                DbUtils.closeQuietly(pstmt);
                DbUtils.closeQuietly(conn);
            }
        }
    }
    private void deleteProcessedTable() {
        if (!SelnolinApplication.getParametersService().updateExists("deleteProcessedTable")) {
            Connection conn = null;
            PreparedStatement pstmt = null;
            try {
                conn = getConnection("deleteProcessedTable");
                // Same as the news_history drop: the marker is only recorded after a successful
                // drop.
                pstmt = conn.prepareStatement("DROP TABLE `processed`");
                pstmt.execute();
                pstmt.close();
                SelnolinApplication.getParametersService().addUpdate("deleteProcessedTable", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                DbUtils.closeQuietly(pstmt);
                DbUtils.closeQuietly(conn);
            }
        }
    }
}
