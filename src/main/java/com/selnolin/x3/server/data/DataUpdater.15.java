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
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.DbUtils;

public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables,
		FilterVariables, ResultsVariables {

	/**
	 * <b>Replays the summary files that mention a Power Path pass</b>, once.
	 *
	 * <p>The progress is saved in a cursor row of <code>UPDATES</code>, so a skipped run resumes
	 * where it stopped at the next startup. The check is flagged done, and the cursor dropped,
	 * only when it ran to the end without being skipped.</p>
	 */
	private void checkPowerPathTicketsV2_1506() {
		if (!SelnolinApplication.getParametersService().updateExists("checkPowerPathTicketsV2_1506")) {

			// the time of the work is unknown
			SelnolinWindow.getWindow().splash.setProgressText(
					I18NManager.getMessage("splash.init.checks") + " [v2-1506]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

			// let the user skip it
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

			// whether the user skipped part of the check
			boolean skiped = false;

			// open DB connection
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("checkPowerPathTicketsV2_1506");

				// list every summary file of the processed folder
				List<File> candidates = new ArrayList<File>();
				listSummaries(SelnolinUtils.getProcessedFolder(), candidates);

				// keep the ones mentioning a Power Path pass, reading the raw text
				List<File> summaries = new ArrayList<File>();
				int nbRead = 0;
				for (File candidate : candidates) {
					// When the scan is skipped, the list is only partial. The skip flag stays set,
					// so the replay loop stops at its first check and the check is not flagged
					// done.
					if (SelnolinWindow.getWindow().splash.isSkip()) {
						skiped = true;
						break;
					}
					if (holdsPowerPathTicket(candidate)) {
						summaries.add(candidate);
					}
					// progress message every 50 files and at the end
					nbRead++;
					// The second test makes sure the last count is shown even when the total is
					// not a multiple of 50.
					if (nbRead % 50 == 0 || nbRead == candidates.size()) {
						SelnolinWindow.getWindow().splash.setTaskProgressText(
								I18NManager.getMessage("splash.init.checks.power_path.running").replace(
										"[MANAGED]", "" + nbRead).replace("[TOTAL]", "" + candidates.size()));
					}
				}

				// sort by path so the saved cursor tells which files are already replayed
				Collections.sort(summaries);

				// how much to do: summary files to replay out of the files browsed
				SelnolinUtils.error("POWER PATH v2-1506 : " + summaries.size()
						+ " summary file(s) to replay out of " + candidates.size()
						+ (skiped ? ", interrupted after " + nbRead + " read" : ""));

				// The cursor is saved every 20 files, so an interruption replays at most one batch
				// of 20 again.
				final int BY_BATCH = 20;

				// read the cursor saved by an interrupted run
				String lastReplayed = "";
				pstmt = conn.prepareStatement("SELECT VALUE FROM UPDATES WHERE NAME=?");
				pstmt.setString(1, "checkPowerPathTicketsV2_1506_cursor");
				res = pstmt.executeQuery();
				if (res.next()) {
					lastReplayed = res.getString(1);
				}
				res.close();
				pstmt.close();

				// skip the files already replayed
				int nbDone = 0;
				// Files whose absolute path sorts at or before the saved cursor count as replayed.
				// This relies on the list being sorted by path above. With no saved cursor,
				// nothing is skipped.
				while (nbDone < summaries.size()
						&& summaries.get(nbDone).getAbsolutePath().compareTo(lastReplayed) <= 0) {
					nbDone++;
				}
				if (nbDone > 0) {
					SelnolinUtils.error("POWER PATH v2-1506 : resuming after " + lastReplayed + ", "
							+ nbDone + " already replayed");
				}

				// replay the remaining files by batches
				while (nbDone < summaries.size()) {
					if (SelnolinWindow.getWindow().splash.isSkip()) {
						skiped = true;
						break;
					}

					// show progress
					SelnolinWindow.getWindow().splash.setTaskProgressText(
							I18NManager.getMessage("splash.init.reimport.importing")
									+ " : " + nbDone + "/" + summaries.size());

					// import next batch of files
					final List<File> batch = new ArrayList<File>(summaries.subList(nbDone,
							Math.min(nbDone + BY_BATCH, summaries.size())));
					SelnolinApplication.getGameService().reimportFiles(batch);
					// Waits for the loading thread so the whole batch is imported before the
					// cursor moves past it.
					SelnolinApplication.getGameService().getLoadingThread().join();
					SelnolinApplication.getGameService().stopImport();
					nbDone += batch.size();

					// save the cursor so an interrupted run resumes here
					final String cursor = batch.get(batch.size() - 1).getAbsolutePath();
					pstmt = conn.prepareStatement("UPDATE UPDATES SET VALUE=? WHERE NAME=?");
					pstmt.setString(1, cursor);
					pstmt.setString(2, "checkPowerPathTicketsV2_1506_cursor");
					// The cursor row does not exist before the first batch, so when the update
					// touches no row it is inserted instead.
					if (pstmt.executeUpdate() == 0) {
						pstmt.close();
						pstmt = conn.prepareStatement("INSERT INTO UPDATES (NAME,VALUE) VALUES (?,?)");
						pstmt.setString(1, "checkPowerPathTicketsV2_1506_cursor");
						pstmt.setString(2, cursor);
						pstmt.execute();
					}
					pstmt.close();
				}

				// flag the check done unless it was skipped, and drop the cursor
				if (!skiped) {
					// Reached only when nothing was skipped and no exception was thrown. After an
					// error, the check and its cursor stay, and it runs again at the next startup.
					SelnolinApplication.getParametersService().addUpdate("checkPowerPathTicketsV2_1506", true);
					SelnolinApplication
							.getParametersService().deleteUpdate("checkPowerPathTicketsV2_1506_cursor");
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					// Any of these may still be null if the connection or a statement failed
					// early. The resulting exception is swallowed like a close failure.
					res.close();
				} catch (Exception ignored) {
				}
				try {
					pstmt.close();
				} catch (Exception ignored) {
				}
				try {
					conn.close();
				} catch (Exception ignored) {
				}
			}

			// restore the splash
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			// The skip flag is cleared again so the next check does not start as skipped.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}
	}

	/**
	 * <b>Runs the wiped summaries check</b> through <code>WipedSummaries</code>, with the splash
	 * showing its progress and letting the user skip it.
	 */
	private void checkWipedSummariesV2_1611() {
		if (!SelnolinApplication.getParametersService().updateExists(
				"checkWipedSummariesV2_1611")) {
			SelnolinWindow.getWindow().splash.setProgressText(
					I18NManager.getMessage("splash.init.checks") + " [v2-1611]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(
					I18NManager.getMessage("splash.init.skip_use"));

			Connection conn = null;
			try {
				conn = getConnection("checkWipedSummariesV2_1611");
				// The host is polled for a skip and told of the progress. No update flag is set by
				// this method itself.
				WipedSummaries.run(conn, new WipedSummaries.Host() {
					@Override
					public boolean isSkip() {
						return SelnolinWindow.getWindow().splash.isSkip();
					}

					@Override
					public void progress(int done, int total) {
						SelnolinWindow.getWindow().splash.setTaskProgressText(
								I18NManager.getMessage("splash.init.reimport.importing")
										+ " : " + done + "/" + total);
					}
				});
			} catch (Throwable e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				// Closes the connection quietly, and also when it is null because getConnection
				// failed.
				DbUtils.closeQuietly(conn);
			}

			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}
	}

	/**
	 * <b>List every tournament summary file under the processed folder</b> (files named
	 * <code>TS*.txt</code>), skipping the trees of the mirrors (see <code>ProcessedStore</code>).
	 * Only the paths are collected, with a splash message every 500 files.
	 *
	 * @param folder the processed folder
	 * @param candidates where to put the candidate summary files
	 * @throws IOException if the tree cannot be walked
	 */
	private void listSummaries(File folder, final List<File> candidates) throws IOException {
		final int[] nbFiles = { 0 };
		// Links are followed. A directory loop is reported to visitFileFailed, which goes on with
		// the walk.
		Files.walkFileTree(folder.toPath(), EnumSet.of(FileVisitOption.FOLLOW_LINKS),
				Integer.MAX_VALUE, new SimpleFileVisitor<Path>() {
					@Override
					public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
						// A mirror tree is skipped whole, so its copies of summaries are never
						// replayed twice.
						return ProcessedStore.isMirrorRoot(dir.toFile()) ? FileVisitResult.SKIP_SUBTREE
								: FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
						String name = file.getFileName().toString();
						// A directory can reach visitFile when links are followed, so it is
						// excluded here.
						if (!attrs.isDirectory() && name.startsWith("TS") && name.endsWith(".txt")) {
							candidates.add(file.toFile());
						}
						// Every visited file is counted, not only the matching ones, so the
						// message shows how far the walk has gone.
						if (++nbFiles[0] % 500 == 0) {
							SelnolinWindow.getWindow().splash.setTaskProgressText(
									I18NManager.getMessage("splash.init.checks.power_path.listing")
											.replace("[FILES]", "" + nbFiles[0]).replace("[FOUND]",
													"" + candidates.size()));
						}
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFileFailed(Path file, IOException e) {
						// An unreadable entry is ignored instead of aborting the whole walk.
						return FileVisitResult.CONTINUE;
					}
				});
	}

	/**
	 * <b>Does a summary file hold a Power Path ticket ?</b> Looks at the raw text of the file,
	 * without going through the whole parsing.
	 *
	 * @param summary the summary file
	 * @return <code>true</code> if a line of the file mentions "Pass - Power Path"
	 */
	private boolean holdsPowerPathTicket(File summary) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(summary));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.contains("Pass - Power Path")) {
					return true;
				}
			}
		} catch (Exception e) {
			// an unreadable file holds no ticket
		} finally {
			try {
				// The reader is null when the file could not be opened. The resulting exception is
				// swallowed.
				reader.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * <b>Fill the hand counters of the players</b>.
	 *
	 * <p>Adds the <code>NBHANDS_On_CASH_P/FPP_P/PLAY_P</code> columns to <code>PLAYERS</code>
	 * when missing, then for each module resets them and writes the sums of <code>NBHANDS</code>
	 * of <code>tournaments_v2_oN</code> per player, split by currency, by batches of 500.</p>
	 */
	private void checkPlayerHandCountersV2_1548() {
		if (!SelnolinApplication.getParametersService().updateExists("checkPlayerHandCountersV2_1548")) {

			// the time of the work is unknown
			SelnolinWindow.getWindow().splash.setProgressText(
					I18NManager.getMessage("splash.init.checks") + " [v2-1548]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

			// open DB connection
			Connection conn = null;
			PreparedStatement pstmt = null;
			PreparedStatement pstmtUpdate = null;
			ResultSet res = null;
			try {
				conn = getConnection("checkPlayerHandCountersV2_1548");

				// create the columns when missing
				for (String column : new String[] { "NBHANDS_O1_CASH_P", "NBHANDS_O1_FPP_P", "NBHANDS_O1_PLAY_P",
						"NBHANDS_O2_CASH_P", "NBHANDS_O2_FPP_P", "NBHANDS_O2_PLAY_P" }) {
					try {
						// Fails when the column already exists, and the failure is ignored, so the
						// loop can be run again on the same table.
						pstmt = conn.prepareStatement("ALTER TABLE PLAYERS ADD " + column + " int NOT NULL DEFAULT 0");
						pstmt.execute();
						pstmt.close();
					} catch (Exception ignored) {
						// column yet there
					}
				}

				// number of players to handle, for the progress message
				int total = 0;
				for (int module = 1; module <= 2; module++) {
					// Players are counted once per module. A player in both modules counts twice,
					// which matches how nbPlayers grows below.
					pstmt = conn.prepareStatement("SELECT COUNT(DISTINCT PLAYER_ID_T) FROM tournaments_v2_o" + module);
					res = pstmt.executeQuery();
					if (res.next()) {
						total += res.getInt(1);
					}
					res.close();
					pstmt.close();
				}
				int nbPlayers = 0;
				SelnolinWindow.getWindow().splash.setTaskProgressText(
						I18NManager.getMessage("splash.init.checks.player_counters.running").replace("[MANAGED]", "" + nbPlayers).replace("[TOTAL]", "" + total));

				for (int module = 1; module <= 2; module++) {

					// wipe the counters of the module first
					pstmt = conn.prepareStatement("UPDATE PLAYERS SET NBHANDS_O" + module + "_CASH_P=0, NBHANDS_O" + module + "_FPP_P=0, NBHANDS_O"
							+ module + "_PLAY_P=0 WHERE NBHANDS_O" + module + "_CASH_P<>0 OR NBHANDS_O" + module + "_FPP_P<>0 OR NBHANDS_O"
							+ module + "_PLAY_P<>0");
					pstmt.executeUpdate();
					pstmt.close();

					// sums of the module, one row per distinct player
					pstmt = conn.prepareStatement("SELECT PLAYER_ID_T"
							+ ", SUM(CASE WHEN CURRENCY_T>=1 THEN NBHANDS ELSE 0 END), SUM(CASE WHEN CURRENCY_T=0 THEN NBHANDS ELSE 0 END), SUM(CASE WHEN CURRENCY_T<0 THEN NBHANDS ELSE 0 END) FROM tournaments_v2_o" + module + " GROUP BY PLAYER_ID_T");
					res = pstmt.executeQuery();

					// write the sums, one batch per 500 players
					pstmtUpdate = conn.prepareStatement("UPDATE PLAYERS SET NBHANDS_O" + module + "_CASH_P=?, NBHANDS_O" + module + "_FPP_P=?, NBHANDS_O"
							+ module + "_PLAY_P=? WHERE ID=?");
					int nbInBatch = 0;
					while (res.next()) {
						pstmtUpdate.setInt(1, res.getInt(2));
						pstmtUpdate.setInt(2, res.getInt(3));
						pstmtUpdate.setInt(3, res.getInt(4));
						// PLAYER_ID_T is the key matched against PLAYERS.ID.
						pstmtUpdate.setInt(4, res.getInt(1));
						pstmtUpdate.addBatch();
						nbPlayers++;
						// For example, 1234 players in a module are written as two batches of 500,
						// then the last 234 rows.
						if (++nbInBatch >= 500) {
							pstmtUpdate.executeBatch();
							pstmtUpdate.clearBatch();
							nbInBatch = 0;
							SelnolinWindow.getWindow().splash.setTaskProgressText(
									I18NManager.getMessage("splash.init.checks.player_counters.running").replace("[MANAGED]", "" + nbPlayers).replace("[TOTAL]", "" + total));
						}
					}
					if (nbInBatch > 0) {
						pstmtUpdate.executeBatch();
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(
							I18NManager.getMessage("splash.init.checks.player_counters.running").replace("[MANAGED]", "" + nbPlayers).replace("[TOTAL]", "" + total));
					res.close();
					pstmt.close();
					pstmtUpdate.close();
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText("");

				SelnolinUtils.error("PLAYER HAND COUNTERS v2-1548 : " + nbPlayers + " counter row(s) written on PLAYERS");
				// Reached only when both modules were written without an exception. Otherwise the
				// whole check runs again next time.
				SelnolinApplication.getParametersService().addUpdate("checkPlayerHandCountersV2_1548", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception ignored) {
				}
				try {
					pstmt.close();
				} catch (Exception ignored) {
				}
				try {
					pstmtUpdate.close();
				} catch (Exception ignored) {
				}
				try {
					conn.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * <b>Move the number of players filters to their own keys</b>.
	 *
	 * <p>In the stored filters of tabs 2, 4 and 8, the <code>nbplayers_min/max</code> keys are
	 * renamed <code>seats_min/max</code>. Filters without one of those keys are not touched.</p>
	 */
	private void checkGameNbPlayersFiltersV2_1461() {
		if (!SelnolinApplication.getParametersService().updateExists("checkGameNbPlayersFiltersV2_1461")) {

			SelnolinWindow.getWindow().splash.setProgressText(
					I18NManager.getMessage("splash.init.checks") + " [v2-1461]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

			// open DB connection
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkGameNbPlayersFiltersV2_1461");

				// rename the keys at line starts, a leading newline is added so the first line
				// matches too, then removed
				pstmtUpdate = conn.prepareStatement("UPDATE FILTERS SET FILTERS = "
						+ "SUBSTRING(REPLACE(REPLACE(CONCAT('\n', FILTERS), '\nnbplayers_min=', '\nseats_min='), '\nnbplayers_max=', '\nseats_max='), 2) "
						+ "WHERE TAB IN (2,4,8) AND (CONCAT('\n', FILTERS) LIKE '%\nnbplayers_min=%' OR CONCAT('\n', FILTERS) LIKE '%\nnbplayers_max=%')");
				// A newline is added before the text so a key on the first line also sits after a
				// newline. For example, "nbplayers_min=3" becomes "\nnbplayers_min=3", then
				// "\nseats_min=3". SUBSTRING from position 2 removes the added newline again. Keys
				// that do not start a line are left untouched.
				int nb = pstmtUpdate.executeUpdate();
				pstmtUpdate.close();

				SelnolinUtils.error("GAME NB PLAYERS v2-1461 : " + nb + " filter(s) moved to their own keys");
				SelnolinApplication.getParametersService().addUpdate("checkGameNbPlayersFiltersV2_1461", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception ignored) {
				}
				try {
					conn.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * <b>Give a floor to the tournaments with an unknown number of players</b>.
	 *
	 * <p>In <code>tournaments_v2_h1</code>, a tournament without a known number of players gets,
	 * as a negative value, the greater of its finish and one more than its opponent rows. The
	 * opponent rows of <code>tournaments_v2_o1</code> without a known number are then aligned on
	 * their tournament.</p>
	 */
	private void checkUnknownPlayersV2_1545() {
		if (!SelnolinApplication.getParametersService().updateExists("checkUnknownPlayersV2_1545")) {

			SelnolinWindow.getWindow().splash.setProgressText(
					I18NManager.getMessage("splash.init.checks") + " [v2-1545]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

			// open DB connection
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkUnknownPlayersV2_1545");

				// the floor: the finish, or one more than the opponent rows of the tournament
				String floor = "GREATEST(h.FINISH, 1 + (SELECT COUNT(*) FROM tournaments_v2_o1 o WHERE o.ID_T=h.ID_T))";

				// give the floor to the tournaments without a known number of players
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 h"
						+ " SET h.PLAYERS = -" + floor
						+ " WHERE h.PLAYERS <= 0"
						+ " AND " + floor + " > 1");
				// For example, with FINISH 7 and 3 opponent rows, GREATEST(7, 4) gives PLAYERS =
				// -7. The negative sign marks a floor, not a known count. Tournaments whose floor
				// is 1 or less keep their value.
				int nbHero = pstmtUpdate.executeUpdate();
				pstmtUpdate.close();

				// align the opponent rows on their tournament
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 o,"
						+ " tournaments_v2_h1 h"
						+ " SET o.PLAYERS = h.PLAYERS"
						+ " WHERE h.ID_T = o.ID_T"
						+ " AND h.PLAYERS < -1"
						+ " AND o.PLAYERS <= 0");
				// Must run after the update above. Every floor written there is -2 or less, so "<
				// -1" picks those up. Opponent rows that already have a known count (above 0) are
				// kept.
				int nbOpponents = pstmtUpdate.executeUpdate();
				pstmtUpdate.close();

				SelnolinUtils.error("UNKNOWN PLAYERS v2-1545 : " + nbHero + " tournament(s) given a floor, "
						+ nbOpponents + " opponent row(s) aligned");
				SelnolinApplication.getParametersService().addUpdate("checkUnknownPlayersV2_1545", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception ignored) {
				}
				try {
					conn.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** Matches a "Qualif &lt;amount&gt; €" ticket label, capturing the amount. */
	private static final Pattern BETCLIC_QUALIF_TICKET = Pattern.compile(
			"^Qualif\\s+(\\d+(?:[.,]\\d{1,2})?)\\s*(?:\u20ac|EUR|\\?)(?![\\d.,])", Pattern.CASE_INSENSITIVE);
}
