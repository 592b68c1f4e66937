package com.selnolin.x3.server.data;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

/**
 * Start-up data checks. Each check opens its own connection and closes it in finally. Exceptions
 * are logged and not rethrown.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables, FilterVariables, ResultsVariables  {
	
	/**
	 * v2-1639 : gives back their bounty to the hero tournament rows whose bounty is 0 while KO rows exist
	 * for them under a pseudo that only differs by case (see restoreHeroBountiesOfOtherCase).
	 * Runs once.
	 */
	private void checkHeroBountyCaseV2_1639() {
		// The flag is recorded only after success, so a failed run is tried again at the next
		// start.
		if (SelnolinApplication.getParametersService().updateExists("checkHeroBountyCaseV2_1639")) {
			return;
		}
		Connection conn = null;
		try {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1639]");
			conn = this.getConnection("checkHeroBountyCaseV2_1639");
			int fixed = restoreHeroBountiesOfOtherCase(conn);
			SelnolinUtils.error("HERO BOUNTY CASE v2-1639 : "+fixed+" hero tournament row(s) get their bounty back");
			SelnolinApplication.getParametersService().addUpdate("checkHeroBountyCaseV2_1639", true);
		} catch(Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Restores the bounty of the hero tournament rows of bounty-paying specialties (knock-out, mystery KO,
	 * space KO, rebuy, re-entry, satellite re-entry, fast-fold MTT KO) whose bounty is still 0: the KO rows
	 * stored under the hero pseudo written with another case are summed and set as the bounty.
	 * Tournaments edited by the user (present in MODIFS_USER) are not taken into account.
	 * @param conn open connection
	 * @return the number of hero tournament rows whose bounty was restored
	 * @throws Exception
	 */
	static int restoreHeroBountiesOfOtherCase(Connection conn) throws Exception {
		Set<String> edited = new HashSet<String>();
		List<Object[]> rows = new ArrayList<Object[]>();
		PreparedStatement pstmt = conn.prepareStatement("SELECT DISTINCT SID, TOURNAMENT_ID FROM MODIFS_USER");
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			while(res.next()) {
				// key: site id and tournament id
				edited.add(res.getInt(1)+"_"+res.getLong(2));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		String specialties = FilterVariables.GameSpecialty.KNOCKOUT_TYPE.getId()+","+FilterVariables.GameSpecialty.MYSTERY_KO_TYPE.getId()
					+","+FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId()+","+FilterVariables.GameSpecialty.REBUY_TYPE.getId()
					+","+FilterVariables.GameSpecialty.REENTRY_TYPE.getId()+","+FilterVariables.GameSpecialty.SAT_REENTRY_TYPE.getId()
					+","+FilterVariables.GameSpecialty.FAST_FOLD_MTT_KO_TYPE.getId();
		pstmt = conn.prepareStatement("SELECT t.ID_T, t.PLAYER_ID_T, t.SITE_ID_T, t.TID, p.PSEUDO, k.PSEUDO, SUM(k.AMOUNT)"
				+" FROM tournaments_ko AS k"
				+" JOIN tournaments_v2_h1 AS t ON t.SITE_ID_T = k.SID AND t.TID = k.TID"
				+" JOIN players AS p ON p.ID = t.PLAYER_ID_T AND p.PSEUDO = k.PSEUDO"
				+" WHERE t.BOUNTY = 0 AND t.SPECIAL_TYPE IN ("+specialties+")"
				+" GROUP BY t.ID_T, t.PLAYER_ID_T, t.SITE_ID_T, t.TID, p.PSEUDO, k.PSEUDO");
		try {
			res = pstmt.executeQuery();
			while(res.next()) {
				// only the pseudos that differ from the stored one by case alone
				String stored = res.getString(5);
				String site = res.getString(6);
				// The join matched the pseudos with the database collation. This test keeps only
				// pairs equal when case is ignored but not identical.
				if(stored.equals(site) || !stored.equalsIgnoreCase(site)) {
					continue;
				}
				// tournaments edited by the user are left alone
				if(edited.contains(res.getInt(3)+"_"+res.getLong(4))) {
					continue;
				}
				// The array holds Long, Integer and Float, in that order. The casts in the update
				// loop depend on these exact boxed types.
				rows.add(new Object[]{res.getLong(1), res.getInt(2), res.getFloat(7)});
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		// Returning here avoids preparing an update with an empty batch.
		if(rows.isEmpty()) {
			return 0;
		}
		// only rows whose bounty is still 0 are overwritten
		pstmt = conn.prepareStatement("UPDATE tournaments_v2_h1 SET BOUNTY=? WHERE ID_T=? AND PLAYER_ID_T=? AND BOUNTY=0");
		try {
			for(Object[] row : rows) {
				pstmt.setFloat(1, (Float)row[2]);
				pstmt.setLong(2, (Long)row[0]);
				pstmt.setInt(3, (Integer)row[1]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
		// This counts the rows selected, not the rows the batch really changed. A row whose bounty
		// became non-zero in between is still counted.
		return rows.size();
	}
	
	/**
	 * v2-1624 : types as sit & go the Winamax freezeout games named "No Limit Holdem" (see winamaxSngs).
	 * Runs once.
	 */
	private void checkWinamaxSngV2_1624() {
		if (SelnolinApplication.getParametersService().updateExists("checkWinamaxSngV2_1624")) {
			return;
		}
		Connection conn = null;
		try {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1624]");
			conn = this.getConnection("checkWinamaxSngV2_1624");
			int[] fixed = winamaxSngs(conn);
			SelnolinUtils.error("WINAMAX SNG v2-1624 : "+fixed[0]+" game(s), "+fixed[1]+" hero and "+fixed[2]+" opponent row(s) typed sit & go");
			SelnolinApplication.getParametersService().addUpdate("checkWinamaxSngV2_1624", true);
		} catch(Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * v2-1624 : Winamax freezeout games named "No Limit Holdem" (or "No Limit Hold'em") are retyped as
	 * sit & go in the hero and opponent tables. Games edited by the user are skipped.
	 * @param conn open connection
	 * @return number of games found, hero and opponent rows updated
	 * @throws Exception
	 */
	static int[] winamaxSngs(Connection conn) throws Exception {
		int sid = RoomVariables.RoomType.WINAMAX.getId();
		// tournaments edited by the user are not retyped
		Set<Long> edited = new HashSet<Long>();
		List<Long> games = new ArrayList<Long>();
		PreparedStatement pstmt = conn.prepareStatement("SELECT DISTINCT TOURNAMENT_ID FROM MODIFS_USER WHERE SID="+sid);
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			while(res.next()) {
				edited.add(res.getLong(1));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		pstmt = conn.prepareStatement("SELECT ID_T, TID FROM tournaments_v2_h1 WHERE SITE_ID_T="+sid+" AND SPECIAL_TYPE="+FilterVariables.GameSpecialty.FREEZEOUT_TYPE.getId()
					+" AND NAME IN ('No Limit Holdem','No Limit Hold''em')");
		try {
			res = pstmt.executeQuery();
			while(res.next()) {
				// The lookup is on the TID column, not ID_T. The edited set holds only Winamax
				// tournament ids, so the site is not part of the key.
				if(edited.contains(res.getLong(2))) {
					continue;
				}
				games.add(res.getLong(1));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		// Index 0 is the number of games found, and index i+1 counts the rows updated in
		// tables[i].
		int[] fixed = new int[]{games.size(), 0, 0};
		String[] tables = new String[]{"tournaments_v2_h1", "tournaments_v2_o1"};
		for(int i = 0; i < tables.length; i++) {
			// With no game, no update statement is prepared at all.
			if(games.isEmpty()) {
				break;
			}
			pstmt = conn.prepareStatement("UPDATE "+tables[i]+" SET SPECIAL_TYPE="+FilterVariables.GameSpecialty.SNG_TYPE.getId()
					+" WHERE ID_T=? AND SPECIAL_TYPE="+FilterVariables.GameSpecialty.FREEZEOUT_TYPE.getId());
			try {
				for(long game : games) {
					pstmt.setLong(1, game);
					fixed[i+1] += pstmt.executeUpdate();
				}
			} finally {
				DbUtils.closeQuietly(pstmt);
			}
		}
		return fixed;
	}
	
	/**
	 * Sets to 0 the amounts won of at least 1 000 000 on Relax Gaming, in the hero and opponent tables.
	 * @param conn open connection
	 * @return number of hero and opponent rows updated
	 * @throws Exception
	 */
	static int[] clearRelaxNextPhaseWins(Connection conn) throws Exception {
		int[] fixed = new int[2];
		String[] tables = new String[]{"tournaments_v2_h1", "tournaments_v2_o1"};
		for(int i=0;i<tables.length;i++) {
			// The threshold is inclusive: exactly 1000000 is also cleared. Rows already at 0 still
			// match only if the threshold is 0 or below, so a rerun changes nothing.
			PreparedStatement pstmt = conn.prepareStatement("UPDATE "+tables[i]+" SET AMOUNT_WON=0 WHERE SITE_ID_T="+RoomVariables.RoomType.RELAXGAMING.getId()+" AND AMOUNT_WON >= 1000000");
			try {
				// fixed[0] counts hero rows and fixed[1] counts opponent rows.
				fixed[i] = pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}
		}
		return fixed;
	}

	/**
	 * v2-1127 : updates the knock-out specialty with the right values (see KnockOutSpecialty).
	 * Runs once.
	*/
	private void checkKnockOutSpecialtyV2_1127() {
		if (SelnolinApplication.getParametersService().updateExists("checkKnockOutSpecialtyV2_1127")) {
			return;
		}
		Connection conn = null;
		try {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "1").replace("[TOTAL]", "1")+" [v2-1127]");
			conn = this.getConnection("checkKnockOutSpecialtyV2_1127");
			KnockOutSpecialty.run(conn);
			SelnolinApplication.getParametersService().addUpdate("checkKnockOutSpecialtyV2_1127", true);
		} catch(Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * v2-1610 : checks the spin & rush buy ins (see SpinRushBuyIn).
	 * Runs at every start.
	*/
	private void checkSpinRushBuyInV2_1610() {
		// There is no once-only flag here, so this runs at every start. Failures are only logged.
		Connection conn = null;
		try {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1610]");
			conn = this.getConnection("checkSpinRushBuyInV2_1610");
			SpinRushBuyIn.run(conn, SelnolinApplication.getGameService().getLimitsconfiguration(1));
		} catch(Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * v2-1557 : recomputes the invest category of the cash hand summaries from the hand costs, counted in
	 * big blinds (or antes when the ante is the larger).
	 * Resumable: the hands are processed by HAND_ID range, the last processed HAND_ID is persisted in the
	 * UPDATES table after each range, an interruption (skip button) makes the next start resume where it
	 * stopped. Runs once, after the hand costs of v2-1460.
	 */
	private void checkInvestCategoryV2_1557() {
		if (SelnolinApplication.getParametersService().updateExists("checkInvestCategoryV2_1557")) {
			return;
		}
		// needs the hand costs filled by v2-1460
		if(!SelnolinApplication.getParametersService().updateExists("checkHandCostsV2_1460")) {
			return;
		}
		boolean skiped = false;
		boolean splashShown = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = this.getConnection("checkInvestCategoryV2_1557");
			long maxId = 0;
			// On an empty table MAX returns NULL and getLong gives 0. The loop is then skipped and
			// the update is recorded as done.
			pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM hands_summaries_v2_h2");
			res = pstmt.executeQuery();
			if(res.next()) {
				maxId = res.getLong(1);
			}
			res.close();
			pstmt.close();
			long lastId = 0;
			// A missing cursor row gives null, and a non-numeric value fails to parse. Both
			// restart from HAND_ID 0.
			try {
				lastId = Long.parseLong(readUpdateValue(conn, "checkInvestCategoryV2_1557_cursor"));
			} catch(Exception ee) {
				lastId = 0;
			}
			// invest category as a sql expression on the nbbb value (cost divided by the larger of big blind
			// and ante) :
			// cat 1 (0-1bb), cat 2 (1-3), cat 3 (3-5), cat 4 (5-7), cat 5 (7-10), cat 6 (10-15),
			// cat 7 (15-25), cat 8 (25-40), cat 9 (40-60), cat 10 (60-90), cat 11 (90-120),
			// cat 12 (120-160), cat 13 (160 and more)
			String unit = "IF(h.BIGBLIND > h.ANTE, h.BIGBLIND, h.ANTE)";
			// ROUND to 3 decimals before FLOOR absorbs float noise in COST. For example, a cost of
			// 2.9996 big blinds rounds to 3.000 and floors to 3, giving category 3; FLOOR alone
			// would give 2 and category 2.
			String nbbb = "FLOOR(ROUND(c.COST / "+unit+", 3))";
			// bounds and buckets must keep the same length. Bucket i takes every nbbb below
			// bounds[i], so adding a bound also needs a bucket.
			int[] bounds = new int[]{1, 3, 5, 7, 10, 15, 25, 40, 60, 90, 120, 160};
			int[] buckets = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
			StringBuilder bucket = new StringBuilder("(CASE");
			for(int i=0;i<bounds.length;i++) {
				bucket.append(" WHEN "+nbbb+" < "+bounds[i]+" THEN "+buckets[i]);
			}
			// Anything at or above the last bound (160) falls here, in category buckets.length+1 =
			// 13.
			bucket.append(" ELSE "+(buckets.length+1)+" END)");
			int nbChanged = 0;
			if(lastId < maxId) {
				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1557]");
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
				SelnolinWindow.getWindow().splash.setSkip(false);
				SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
				SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
				splashShown = true;
				// HAND_ID range processed per pass
				long BY_RANGE = 20000;
				while(lastId < maxId) {
					// Skip is checked only between ranges, so a started range always finishes.
					if(SelnolinWindow.getWindow().splash.isSkip()) {
						skiped = true;
						break;
					}
					// Ranges are half-open (lastId, upTo] and capped at maxId. With maxId 45000
					// they are (0,20000], (20000,40000] and (40000,45000].
					long upTo = Math.min(lastId + BY_RANGE, maxId);
					for(String side : new String[]{"h", "o"}) {
						// hands without big blind nor ante are skipped
						pstmt = conn.prepareStatement("UPDATE hands_summaries_v2_"+side+"2 AS h"
								+" JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM"
								+" SET h.INVEST_CATEGORY = "+bucket
								+" WHERE h.HAND_ID > ? AND h.HAND_ID <= ? AND "+unit+" > 0 AND h.INVEST_CATEGORY <> "+bucket);
						pstmt.setLong(1, lastId);
						pstmt.setLong(2, upTo);
						nbChanged += pstmt.executeUpdate();
						pstmt.close();
					}
					lastId = upTo;
					// The cursor is saved only after both sides of a range are done. An
					// interruption inside a range makes the next start redo that whole range,
					// which the <> test keeps harmless.
					writeUpdateValue(conn, "checkInvestCategoryV2_1557_cursor", ""+lastId);
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", ""+lastId).replace("[TOTAL]", ""+maxId));
				}
			}
			// When skipped, the flag is not recorded and the cursor is kept, so the next start
			// resumes after lastId.
			if(skiped) {
				SelnolinUtils.error("INVEST CATEGORY v2-1557 : interrupted after HAND_ID "+lastId+", "+nbChanged+" row(s) corrected so far");
			} else {
				SelnolinApplication.getParametersService().addUpdate("checkInvestCategoryV2_1557", true);
				// The flag is recorded before the cursor is deleted. If the delete fails, the
				// early return above still stops any rerun.
				deleteUpdateValue(conn, "checkInvestCategoryV2_1557_cursor");
				SelnolinUtils.error("INVEST CATEGORY v2-1557 : "+nbChanged+" cash row(s) corrected, up to HAND_ID "+maxId);
			}
		} catch(Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		// This runs after the finally block, so the splash is reset even when the update threw. It
		// runs only if the splash was changed.
		if(splashShown) {
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}
	
	/**
	 * Same splash setup as the invest category update, labelled v2-1460.
	 */
	private void showHandCostsSplash() {
		SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1460]");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		SelnolinWindow.getWindow().splash.setSkip(false);
		SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
		SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
	}
	
	/**
	 * Runs a count query and returns the first column of its first row.
     * @param conn the open connection
     * @param sql the count query
     * @return the count, 0 when the query returns no row
     * @throws Exception 
	*/
	private static int countRows(Connection conn, String sql) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			// Returns 0 when the query gives no row.
			return res.next() ? res.getInt(1) : 0;
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
	}
	
	/**
	 * Reads a value of the UPDATES table, null if it does not exist.
	 * Connection stays open for the next updates.
     * @param conn the open connection
     * @param name the update name
     * @return the stored value or null
     * @throws Exception 
	*/
	static String readUpdateValue(Connection conn, String name) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("SELECT VALUE FROM UPDATES WHERE NAME=?");
		ResultSet res = null;
		try {
			pstmt.setString(1, name);
			res = pstmt.executeQuery();
			// A NULL VALUE also comes back as null, the same as a missing row.
			return res.next() ? res.getString(1) : null;
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
	}
	
	/**
	 * Writes a value of the UPDATES table, inserting the row when missing.
     * @param conn the open connection
     * @param name the update name
     * @param value the value
     * @throws Exception
	*/
	static void writeUpdateValue(Connection conn, String name, String value) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("UPDATE UPDATES SET VALUE=? WHERE NAME=?");
		try {
			pstmt.setString(1, value);
			pstmt.setString(2, name);
			// no row updated: the value does not exist yet, insert it
			if (pstmt.executeUpdate() == 0) {
				// The first statement is closed before the variable is reused. The finally block
				// closes only the current one.
				pstmt.close();
				pstmt = conn.prepareStatement("INSERT INTO UPDATES (NAME,VALUE) VALUES (?,?)");
				pstmt.setString(1, name);
				pstmt.setString(2, value);
				pstmt.execute();
			}
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
	}
	
	/**
	 * Deletes a value of the UPDATES table.
     * @param conn the open connection
     * @param name the update name
     * @throws Exception
	*/
	static void deleteUpdateValue(Connection conn, String name) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("DELETE FROM UPDATES WHERE NAME=?");
		try {
			pstmt.setString(1, name);
			pstmt.executeUpdate();
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
	}
	
	/**
	 * Adds the total bet of every seated player of the hand to the batch of the hand costs statement.
     * @param pstmtReplace the prepared batch statement
     * @param hand the parsed hand
     * @param handId the hand id
     * @param handNum the hand number
     * @return the number of rows added to the batch
     * @throws Exception
	*/
	private static int addHandCosts(PreparedStatement pstmtReplace, PokerHand hand, long handId, long handNum) throws Exception {
		int nb = 0;
		for(PokerPlayer player : hand.getPlayers()) {
			// Null player slots are skipped, so nb counts only the rows added to the batch.
			if(player != null) {
				// The parameter order (hand id, seat, hand number, total bet) must match the
				// placeholders of the statement passed in.
				pstmtReplace.setLong(1, handId);
				pstmtReplace.setInt(2, player.getSeat());
				pstmtReplace.setLong(3, handNum);
				pstmtReplace.setFloat(4, player.getTotalBet());
				pstmtReplace.addBatch();
				nb++;
			}
		}
		return nb;
	}
	
	/**
	 * Returns the cash game ids owning the given hand ids.
     * @param conn the open connection
     * @param handIds the hand ids separated by comma
     * @return the distinct cash game ids
     * @throws Exception
	*/
	private static Set<Integer> getCashGamesOfHands(Connection conn, String handIds) throws Exception {
		Set<Integer> games = new HashSet<Integer>();
		// handIds is placed into the SQL as it is, so it must hold at least one id.
		PreparedStatement pstmt = conn.prepareStatement("SELECT DISTINCT TOURNAMENT_ID FROM hands_summaries_v2_h2 WHERE HAND_ID IN ("+handIds+")");
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			while(res.next()) {
				games.add(res.getInt(1));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		return games;
	}
	
	/**
	 * Recomputes the AMOUNT_GLOBAL column of the hero and opponent cash game tables for the given games:
     * the hand costs joined with the hand summaries, summed per game and player.
     * @param conn the open connection
     * @param games the cash game ids
     * @throws Exception
	*/
	private static void sumHandCostsIntoGames(Connection conn, Set<Integer> games) throws Exception {
		if(games.isEmpty()) {
			return;
		}
		StringBuilder ids = new StringBuilder();
		for(Integer gameId : games) {
			// Builds a comma-separated id list for the IN clauses below.
			ids.append(ids.length() > 0 ? "," : "").append(gameId);
		}
		for(String side : new String[]{"h", "o"}) {
			// reset first: rows without any hand cost left end at 0
			PreparedStatement pstmtZero = conn.prepareStatement("UPDATE tournaments_v2_"+side+"2 SET AMOUNT_GLOBAL = 0 WHERE ID_T IN ("+ids+")");
			try {
				pstmtZero.executeUpdate();
			} finally {
				DbUtils.closeQuietly(pstmtZero);
			}
			// Each side sums its own summaries into its own table. Games with no hand cost keep
			// the 0 set just before.
			PreparedStatement pstmt = conn.prepareStatement("UPDATE tournaments_v2_"+side+"2 AS t"
				+" JOIN (SELECT h.TOURNAMENT_ID, h.PLAYER_ID, SUM(c.COST) AS COST FROM hands_summaries_v2_"+side+"2 AS h"
				+" JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM"
				+" WHERE h.TOURNAMENT_ID IN ("+ids+") GROUP BY h.TOURNAMENT_ID, h.PLAYER_ID) AS x"
				+" ON t.ID_T = x.TOURNAMENT_ID AND t.PLAYER_ID_T = x.PLAYER_ID"
				+" SET t.AMOUNT_GLOBAL = x.COST");
			try {
				pstmt.executeUpdate();
			} finally {
				DbUtils.closeQuietly(pstmt);
			}
		}
	}
	
	/**
	 * Creates the hand_costs table, which stores the cost per hand and per seat, if it does not exist.
	*/
	private void createHandCostsTable() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = this.getConnection("createHandCostsTable");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_costs"
				+" (HAND_ID_C bigint(20) NOT NULL, SEAT_C tinyint NOT NULL, HAND_NUM_C bigint(20) NOT NULL, COST float NOT NULL,"
				+" PRIMARY KEY (HAND_ID_C, SEAT_C)) ENGINE=MyISAM");
			pstmt.execute();
		} catch(Exception e) {
			// A failure is only logged. Later queries on hand_costs then fail on their own.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}
}
