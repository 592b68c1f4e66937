package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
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

import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds one-off data checks run while the splash window is shown. Each check is guarded by a named
 * marker in the parameters service, so it does its work only until that marker is recorded.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables,
	FilterVariables, ResultsVariables {

    /**
     * Verify if all tournaments have correct entrees to discriminate players
     * group in v2.
     */
    private void migrateSessionsWithWrongEntrees_v2_190() {
	if (!SelnolinApplication.getParametersService().updateExists("v2_190_wrong_nb_entrees_and_group")) {
	    SelnolinWindow.getWindow().splash
		    .setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-190]");
	    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    PreparedStatement pstmtUpdateHero = null;
	    PreparedStatement pstmtUpdateOpponents = null;
	    ResultSet res = null;
	    try {
		SelnolinUtils.info("updating wrong nb entrees");
		conn = getConnection("migrateSessionsWithWrongEntrees_v2_190");
		// Both table suffixes go through identical statements. Each suffix's batches run once,
		// after its whole scan.
		int[] types = { 1, 2 };
		for (int type : types) {
		    // Rows with PLAYERS=-1 are left out and are never rewritten. The query returns one row
		    // per tournament.
		    pstmt = conn.prepareStatement("select ID_T, count(ID_T), PLAYERS, PLAYERS_GROUP, MAX(FINISH) from tournaments_v2_o"
			    + type + " where PLAYERS<>-1 group by ID_T");
		    pstmtUpdateHero = conn.prepareStatement("UPDATE tournaments_v2_h" + type + " SET PLAYERS=?,PLAYERS_GROUP=? WHERE ID_T=?");
		    pstmtUpdateOpponents = conn.prepareStatement("UPDATE tournaments_v2_o" + type + " SET PLAYERS=?,PLAYERS_GROUP=? WHERE ID_T=?");
		    res = pstmt.executeQuery();
		    long ID_T;
		    int nbRecords, nbPlayers, playersGroup, realPlayersGroup, finalNbPlayers, maxFinish;
		    while (res.next()) {
			ID_T = res.getLong(1);
			// The grouped count only covers the opponent table, so one is added for the hero's own
			// row.
			nbRecords = res.getInt(2) + 1;
			nbPlayers = res.getInt(3);
			playersGroup = res.getInt(4);
			maxFinish = res.getInt(5);
			finalNbPlayers = nbPlayers;
			// finalNbPlayers becomes the largest of the stored count, the highest finishing place
			// and the number of rows seen, so it is never lowered. Example: PLAYERS=4,
			// MAX(FINISH)=6 and 5 opponent rows give max(4, 6, 6) = 6.
			if (finalNbPlayers < maxFinish) {
			    finalNbPlayers = maxFinish;
			}
			if (finalNbPlayers < nbRecords) {
			    finalNbPlayers = nbRecords;
			}
			realPlayersGroup = SelnolinUtils.getEntriesCategoryOf(finalNbPlayers);
			// Only tournaments whose count or group actually changes are batched. Hero and
			// opponent rows always get the same values, so both tables stay consistent.
			if ((finalNbPlayers != nbPlayers) || (realPlayersGroup != playersGroup)) {
			    pstmtUpdateHero.setInt(1, finalNbPlayers);
			    pstmtUpdateHero.setInt(2, realPlayersGroup);
			    pstmtUpdateHero.setLong(3, ID_T);
			    pstmtUpdateHero.addBatch();
			    pstmtUpdateOpponents.setInt(1, finalNbPlayers);
			    pstmtUpdateOpponents.setInt(2, SelnolinUtils.getEntriesCategoryOf(finalNbPlayers));
			    pstmtUpdateOpponents.setLong(3, ID_T);
			    pstmtUpdateOpponents.addBatch();
			}
		    }
		    pstmtUpdateHero.executeBatch();
		    pstmtUpdateOpponents.executeBatch();
		    res.close();
		    pstmt.close();
		    pstmtUpdateHero.close();
		    pstmtUpdateOpponents.close();
		}
		// Reached only if both suffixes finish. On an exception the marker is not stored, so the
		// check runs again on the next start.
		SelnolinApplication.getParametersService().addUpdate("v2_190_wrong_nb_entrees_and_group", true);
	    } catch (Exception e) {
		SelnolinUtils.error(e.getMessage(), e);
	    } finally {
		try {
		    res.close();
		} catch (Exception e) {
		}
		try {
		    pstmtUpdateHero.close();
		} catch (Exception e) {
		}
		try {
		    pstmt.close();
		} catch (Exception e) {
		}
		try {
		    conn.close();
		} catch (Exception e) {
		}
	    }
	    // The bar goes back to determinate whether the check succeeded or not, because exceptions
	    // are caught above.
	    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
	}
    }

    /**
     * Check if hyperturbo tournaments are well detected into iGaming.
     */
    private void checkIGamingHyperTurboV2_266() {
	if (!SelnolinApplication.getParametersService().updateExists("v2_266_igaming_hyperturbo")) {
	    SelnolinWindow.getWindow().splash.setProgressText(
		    I18NManager.getMessage("splash.init.checks") + " [v2-266]");
	    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
	    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
	    Connection conn = null;
	    PreparedStatement pstmtUpdate = null;
	    try {
		conn = getConnection("checkIGamingHyperTurboV2_266");
		pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1"
			+ " SET STRUCTURE=? WHERE (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
		// Any hero row on the iGaming site whose name matches one of the three patterns becomes
		// SUPERTURBO, whatever its current structure.
		pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
		pstmtUpdate.setString(2, "%aquarium%");
		// The apostrophe travels as a bound parameter, so it needs no escaping in the SQL text.
		pstmtUpdate.setString(3, "%aqua'deau%");
		pstmtUpdate.setString(4, "%instasat%");
		pstmtUpdate.setInt(5, RoomVariables.RoomType.IGAMING.getId());
		pstmtUpdate.executeUpdate();
		pstmtUpdate.close();
		// A skip here returns before the marker is stored, so the whole check repeats on the next
		// start. Re-running is harmless because the update sets a fixed value.
		if (SelnolinWindow.getWindow().splash.isSkip()) {
		    return;
		}
		pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1"
			+ " SET STRUCTURE=? WHERE (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
		pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
		pstmtUpdate.setString(2, "%aquarium%");
		pstmtUpdate.setString(3, "%aqua'deau%");
		pstmtUpdate.setString(4, "%instasat%");
		pstmtUpdate.setInt(5, RoomVariables.RoomType.IGAMING.getId());
		pstmtUpdate.executeUpdate();
		pstmtUpdate.close();
		SelnolinApplication.getParametersService().addUpdate("v2_266_igaming_hyperturbo", true);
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
	    // The skip flag is cleared so a skip pressed here does not cancel the next check.
	    SelnolinWindow.getWindow().splash.setSkip(false);
	    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
	}
    }

    /**
     * Check all iGaming exceptional formats and set correct number of entrees.
     */
    private void checkIGamingSpecialFormatsEntreesV2_267() {
	if (!SelnolinApplication.getParametersService().updateExists("v2_267_igaming_special_formats_entrees")) {
	    SelnolinWindow.getWindow().splash.setProgressText(
		    I18NManager.getMessage("splash.init.checks") + " [v2-267]");
	    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
	    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet res = null;
	    PreparedStatement pstmtUpdateTournaments = null;
	    PreparedStatement pstmtUpdateHands = null;
	    try {
		conn = getConnection("checkIGamingSpecialFormatsEntreesV2_267");
		long id;
		// Instasat
		for (String heroOp : new String[] { "h", "o" }) {
		    pstmtUpdateTournaments = conn.prepareStatement("UPDATE tournaments_v2_" + heroOp
			    + "1 SET SEATS=? WHERE ID_T=?");
		    pstmtUpdateHands = conn.prepareStatement("UPDATE hands_summaries_v2_" + heroOp
			    + "1 SET FORMAT=? WHERE TOURNAMENT_ID=?");
		    pstmt = conn.prepareStatement("SELECT ID_T FROM tournaments_v2_" + heroOp
			    + "1 WHERE NAME LIKE ? AND SITE_ID_T=? GROUP BY ID_T");
		    pstmt.setString(1, "%InstaSat%");
		    pstmt.setInt(2, RoomVariables.RoomType.IGAMING.getId());
		    SelnolinUtils.info("selecting...");
		    res = pstmt.executeQuery();
		    while (res.next()) {
			id = res.getLong(1);
			SelnolinUtils.info("id:" + id);
			pstmtUpdateTournaments.setInt(1, 3);
			pstmtUpdateTournaments.setLong(2, id);
			pstmtUpdateTournaments.executeUpdate();

			// Skip is checked after every single statement. Returning leaves the marker unset, so
			// the pass repeats later. Every statement writes constant values, so repeating it is
			// harmless.
			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
			pstmtUpdateHands.setInt(1, 3);
			pstmtUpdateHands.setLong(2, id);
			pstmtUpdateHands.executeUpdate();

			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
		    }
		    res.close();
		    pstmt.close();
		    pstmtUpdateTournaments.close();
		    pstmtUpdateHands.close();
		    SelnolinUtils.info("done...");
		}

		// Aquarium
		for (String heroOp : new String[] { "h", "o" }) {
		    pstmtUpdateTournaments = conn.prepareStatement("UPDATE tournaments_v2_" + heroOp
			    + "1 SET SEATS=?, PLAYERS=?, PLAYERS_GROUP=? WHERE ID_T=?");
		    pstmtUpdateHands = conn.prepareStatement("UPDATE hands_summaries_v2_" + heroOp
			    + "1 SET FORMAT=? WHERE TOURNAMENT_ID=?");
		    pstmt = conn.prepareStatement("SELECT ID_T FROM tournaments_v2_" + heroOp
			    + "1 WHERE NAME LIKE ? AND SITE_ID_T=? GROUP BY ID_T");
		    // This pattern is narrower than the "%aquarium%" used for the structure check, so only
		    // names containing it get the new seat count.
		    pstmt.setString(1, "%Aquarium Sit&Go%");
		    pstmt.setInt(2, RoomVariables.RoomType.IGAMING.getId());
		    SelnolinUtils.info("selecting...");
		    res = pstmt.executeQuery();
		    while (res.next()) {
			id = res.getLong(1);
			SelnolinUtils.info("id:" + id);
			// Unlike the other two formats, Aquarium also fixes PLAYERS to 6 and recomputes
			// PLAYERS_GROUP from that count.
			pstmtUpdateTournaments.setInt(1, 6);
			pstmtUpdateTournaments.setInt(2, 6);
			pstmtUpdateTournaments.setInt(3, SelnolinUtils.getEntriesCategoryOf(6));
			pstmtUpdateTournaments.setLong(4, id);
			pstmtUpdateTournaments.executeUpdate();
			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
			pstmtUpdateHands.setInt(1, 3);
			pstmtUpdateHands.setLong(2, id);
			pstmtUpdateHands.executeUpdate();
			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
		    }
		    res.close();
		    pstmt.close();
		    pstmtUpdateTournaments.close();
		    pstmtUpdateHands.close();
		    SelnolinUtils.info("done...");
		}

		// Aqua'deau
		for (String heroOp : new String[] { "h", "o" }) {
		    pstmtUpdateTournaments = conn.prepareStatement("UPDATE tournaments_v2_" + heroOp
			    + "1 SET SEATS=? WHERE ID_T=?");
		    pstmtUpdateHands = conn.prepareStatement("UPDATE hands_summaries_v2_" + heroOp
			    + "1 SET FORMAT=? WHERE TOURNAMENT_ID=?");
		    pstmt = conn.prepareStatement("SELECT ID_T FROM tournaments_v2_" + heroOp
			    + "1 WHERE NAME LIKE ? AND SITE_ID_T=? GROUP BY ID_T");
		    pstmt.setString(1, "%Freeroll Aqua'deau%");
		    pstmt.setInt(2, RoomVariables.RoomType.IGAMING.getId());
		    SelnolinUtils.info("selecting...");
		    res = pstmt.executeQuery();
		    while (res.next()) {
			id = res.getLong(1);
			SelnolinUtils.info("id:" + id);
			pstmtUpdateTournaments.setInt(1, 3);
			pstmtUpdateTournaments.setLong(2, id);
			pstmtUpdateTournaments.executeUpdate();
			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
			pstmtUpdateHands.setInt(1, 3);
			pstmtUpdateHands.setLong(2, id);
			pstmtUpdateHands.executeUpdate();
			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
		    }
		    res.close();
		    pstmt.close();
		    pstmtUpdateTournaments.close();
		    pstmtUpdateHands.close();
		    SelnolinUtils.info("done...");
		}
		SelnolinApplication.getParametersService().addUpdate("v2_267_igaming_special_formats_entrees", true);
	    } catch (Exception e) {
		SelnolinUtils.error(e.getMessage(), e);
	    } finally {
		try {
		    res.close();
		} catch (Exception e) {
		}
		try {
		    pstmt.close();
		} catch (Exception e) {

		}
		try {
		    pstmtUpdateTournaments.close();
		} catch (Exception e) {
		}
		try {
		    pstmtUpdateHands.close();
		} catch (Exception e) {
		}
		try {
		    conn.close();
		} catch (Exception e) {
		}
	    }
	    SelnolinWindow.getWindow().splash.setSkip(false);
	}
	// This sits outside the guard, so the bar is reset even when the marker already exists.
	SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
    }

    /**
     * Update limit details of cash games and tournaments.
     */
    private void checkWrongLimitsV2_163() {
	final JProgressBar progress = SelnolinWindow.getWindow().splash.getProgress();
	// The current bar value is saved and restored at the end, so the percentage display does not
	// disturb whatever uses the bar next.
	int currentValue = progress.getValue();
	ChangeListener listener = new ChangeListener() {
	    @Override
	    public void stateChanged(ChangeEvent e) {
		// Example: value 25 with maximum 50 shows 50%.
		int percent = (progress.getValue() * 100) / progress.getMaximum();
		SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")
			+ " [v2-163] : " + percent + "%");
	    }
	};
	progress.addChangeListener(listener);
	if (!SelnolinApplication.getParametersService().updateExists("checkWrongLimitsV2_163")) {
	    SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")
		    + " [v2-163]");
	    // Both service calls share this 0..50 bar. The listener turns its position into the
	    // percentage text.
	    progress.setMinimum(0);
	    progress.setMaximum(50);
	    progress.setValue(0);
	    SelnolinApplication.getGameService().updateLimitDetailsCashgame(progress);
	    SelnolinApplication.getGameService().updateLimitDetailsTournaments(progress);
	    SelnolinApplication.getParametersService().addUpdate("checkWrongLimitsV2_163", true);
	}
	// The listener is removed so later progress on the same bar does not show the [v2-163] text.
	progress.removeChangeListener(listener);
	progress.setValue(currentValue);
    }
}
