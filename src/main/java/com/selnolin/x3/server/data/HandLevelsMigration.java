package com.selnolin.x3.server.data;

import com.selnolin.x3.server.game.HandLevels;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

/**
 * Reads the blind level of the tournament hands from the hand history files,
 * writes it in the hand_levels table and updates the levels of the games.
 */
public class HandLevelsMigration {

	/** Key of this update in the updates table. */
	public static final String KEY = "checkHandLevelsV2_1488";
	/** The last imported file, in absolute path order, so the import can be resumed. */
	public static final String KEY_CURSOR = "checkHandLevelsV2_1488_cursor";
	/** The highest hand id already checked, where the catch-up starts from. */
	public static final String KEY_CATCH_UP = "checkHandLevelsV2_1488_catchup_cursor";
	/** Key of the missing levels check. */
	public static final String KEY_MISSING = "checkHandLevelsMissingV2_1488";
	/** The PokerStars Support HH folder. */
	public static final String SUPPORT_FOLDER = "PokerStars Support HH";

	private static final int BY_BATCH = 50;

	private final Connection conn;
	/** The folder holding the processed hand history folders. */
	private final File processed;
	private final String winamaxFolder;
	private final String pokerStarsFolder;
	private final Progress progress;
	private int nbHands;
	private int nbLevels;

	public HandLevelsMigration(Connection conn, File processed, String winamaxFolder, String pokerStarsFolder,
			Progress progress) {
		this.conn = conn;
		this.processed = processed;
		this.winamaxFolder = winamaxFolder;
		this.pokerStarsFolder = pokerStarsFolder;
		this.progress = progress;
	}

	/**
	 * Reads the hand history files of the processed folders, by batches. It can
	 * be stopped and resumed later.
	 * 
	 * @return false if the progress was skipped before the end, true otherwise.
	 */
	public boolean runFull() throws Exception {
		Map<String, List<Long>> games = readGames();
		progress.listing();
		List<File> files = new ArrayList<File>();
		list(new File(processed, winamaxFolder), RoomVariables.RoomType.WINAMAX, games, files);
		list(new File(processed, pokerStarsFolder), RoomVariables.RoomType.POKERSTARS, games, files);
		// Every file of the support folder is listed.
		list(new File(processed, SUPPORT_FOLDER), null, games, files);
		// Absolute path order.
		Collections.sort(files);
		// If the import was stopped, it resumes from where it had stopped.
		String cursor = DataUpdater.readUpdateValue(conn, KEY_CURSOR);
		int nbFiles = 0;
		// Files are sorted by path, so every file up to and including the saved path was written
		// by an earlier run.
		while (nbFiles < files.size() && cursor != null && files.get(nbFiles).getAbsoluteFile().compareTo(new File(cursor)) <= 0) {
			nbFiles++;
		}
		SelnolinUtils.error("HAND LEVELS v2-1488 : " + files.size() + " file(s) to read"
				+ (nbFiles > 0 ? ", resuming after " + cursor + " (" + nbFiles + " done)" : ""));
		// The highest existing hand id, where the future catch-up starts from.
		long highestId = maxHandId();
		while (nbFiles < files.size()) {
			if (progress.isSkip()) {
				SelnolinUtils.error("HAND LEVELS v2-1488 : interrupted after " + nbFiles + " of " + files.size()
						+ " file(s), " + nbLevels + " level(s) written");
				return false;
			}
			progress.reading(nbFiles, files.size());
			List<File> batch = files.subList(nbFiles, Math.min(nbFiles + BY_BATCH, files.size()));
			writeLevels(batch, games);
			nbFiles += batch.size();
			// The cursor is saved only after the batch's levels are written. An exception reads
			// the batch again, and REPLACE makes that rewrite harmless.
			DataUpdater.writeUpdateValue(conn, KEY_CURSOR, batch.get(batch.size() - 1).getAbsolutePath());
		}
		progress.reading(nbFiles, files.size());
		// The catch-up cursor is set only when every file has been read.
		DataUpdater.writeUpdateValue(conn, KEY_CATCH_UP, "" + highestId);
		DataUpdater.deleteUpdateValue(conn, KEY_CURSOR);
		SelnolinUtils.error("HAND LEVELS v2-1488 : " + files.size() + " file(s) read, " + nbHands
				+ " tournament hand(s), " + nbLevels + " level(s) written");
		return true;
	}

	/**
	 * Writes the level of the hands added since the previous check, reading the
	 * files of their tournaments, and notes the highest hand id.
	 */
	public void runCatchUp() throws Exception {
		long cursor = 0;
		try {
			cursor = Long.parseLong(DataUpdater.readUpdateValue(conn, KEY_CATCH_UP));
		} catch (Exception e) {
			cursor = 0;
		}
		long highestId = maxHandId();
		// No hand has been added since the last check.
		if (highestId <= cursor) {
			return;
		}
		// The tournaments of the new hands without level.
		Set<Long> tids = new LinkedHashSet<Long>();
		PreparedStatement pstmt = conn
				.prepareStatement("SELECT DISTINCT h.TOURNAMENT_ID FROM hands_summaries_v2_h1 AS h" //
						+ " LEFT JOIN hand_levels AS l ON l.HAND_ID_L = h.HAND_ID AND l.HAND_NUM_L = h.HAND_NUM" //
						+ " WHERE h.HAND_ID > ? AND h.SITE_ID IN (" + RoomVariables.RoomType.WINAMAX.getId() + ","
						+ RoomVariables.RoomType.POKERSTARS.getId() + ") AND l.HAND_ID_L IS NULL");
		ResultSet res = null;
		try {
			pstmt.setLong(1, cursor);
			res = pstmt.executeQuery();
			while (res.next()) {
				tids.add(res.getLong(1));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		if (!tids.isEmpty()) {
			Map<String, List<Long>> games = readGames();
			List<File> files = new ArrayList<File>(getFiles(tids));
			Collections.sort(files);
			for (int nbFiles = 0; nbFiles < files.size(); nbFiles += BY_BATCH) {
				writeLevels(files.subList(nbFiles, Math.min(nbFiles + BY_BATCH, files.size())), games);
			}
			SelnolinUtils.error("HAND LEVELS v2-1488 : catch-up above HAND_ID " + cursor + ", " + tids.size()
					+ " tournament(s), " + files.size() + " file(s), " + nbLevels + " level(s) written");
		}
		// The cursor advances even when no file was found for the new hands. Those hands are not
		// retried here; runMissing looks at every hand without a level.
		DataUpdater.writeUpdateValue(conn, KEY_CATCH_UP, "" + highestId);
	}

	/**
	 * Reads the files of every tournament having hands without level.
	 * It does nothing when no hand is missing a level.
	 * 
	 * @return false if the progress was skipped before the end, true otherwise.
	 */
	public boolean runMissing() throws Exception {
		Set<Long> tids = new LinkedHashSet<Long>();
		PreparedStatement pstmt = conn
				.prepareStatement("SELECT DISTINCT h.TOURNAMENT_ID FROM hands_summaries_v2_h1 AS h" //
						+ " LEFT JOIN hand_levels AS l ON l.HAND_ID_L = h.HAND_ID AND l.HAND_NUM_L = h.HAND_NUM" //
						+ " WHERE h.SITE_ID IN (" + RoomVariables.RoomType.WINAMAX.getId() + ","
						+ RoomVariables.RoomType.POKERSTARS.getId() + ") AND l.HAND_ID_L IS NULL");
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			while (res.next()) {
				tids.add(res.getLong(1));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		// Returns before any progress call when nothing is missing. This method has no cursor, so
		// a skipped run starts again from the first file.
		if (tids.isEmpty()) {
			return true;
		}
		progress.listing();
		Map<String, List<Long>> games = readGames();
		List<File> files = new ArrayList<File>(getFiles(tids));
		Collections.sort(files);
		int nbBefore = nbLevels;
		for (int nbFiles = 0; nbFiles < files.size(); nbFiles += BY_BATCH) {
			if (progress.isSkip()) {
				SelnolinUtils
						.error("HAND LEVELS v2-1488 : missing levels interrupted after " + nbFiles + " of " + files.size()
								+ " file(s)");
				return false;
			}
			progress.reading(nbFiles, files.size());
			writeLevels(files.subList(nbFiles, Math.min(nbFiles + BY_BATCH, files.size())), games);
		}
		progress.reading(files.size(), files.size());
		SelnolinUtils
				.error("HAND LEVELS v2-1488 : missing levels, " + tids.size() + " tournament(s) with hands without level, "
						+ files.size() + " file(s) read, " + (nbLevels - nbBefore) + " level(s) written");
		return true;
	}

	public int getNbLevels() {
		return nbLevels;
	}

	/**
	 * Reads the Winamax and PokerStars games.
	 * 
	 * @return by site + tid, the list of the game ids.
	 */
	private Map<String, List<Long>> readGames() throws Exception {
		Map<String, List<Long>> games = new HashMap<String, List<Long>>();
		PreparedStatement pstmt =
				conn.prepareStatement("SELECT SITE_ID_T, TID, ID_T FROM tournaments_v2_h1 WHERE SITE_ID_T IN ("
						+ RoomVariables.RoomType.WINAMAX.getId() + "," + RoomVariables.RoomType.POKERSTARS.getId() + ")");
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			while (res.next()) {
				// Keyed by "site id:tid". One tournament can map to several game ids, so the value
				// is a list.
				String key = res.getInt(1) + ":" + res.getLong(2);
				List<Long> list = games.get(key);
				if (list == null) {
					list = new ArrayList<Long>();
					games.put(key, list);
				}
				list.add(res.getLong(3));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		return games;
	}

	/** @return the highest hand id, 0 when the hands table is empty. */
	private long maxHandId() throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM hands_summaries_v2_h1");
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			return res.next() ? res.getLong(1) : 0;
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * Lists the hand history txt files (not the summaries) of a folder and its
	 * subfolders. When roomType is given, only the files of the tournaments in
	 * games are listed; when it is null, every file is listed.
	 */
	private void list(File folder, RoomVariables.RoomType roomType, Map<String, List<Long>> games, List<File> files)
			throws IOException {
		if (!folder.isDirectory()) {
			return;
		}
		// Links are followed and depth is unlimited.
		Files.walkFileTree(folder.toPath(), EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) {
				String name = path.getFileName().toString();
				// A directory can reach visitFile, for example at the depth limit, so it is
				// filtered out here.
				if (!attrs.isDirectory() && name.endsWith(".txt") && !name.endsWith("_summary.txt")) {
					if (roomType == null || games.containsKey(
							roomType.getId() + ":" + HandLevels.getFileTid(roomType, name))) {
						files.add(path.toFile());
					}
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path path, IOException e) {
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * @return the hand history files kept on disk for the tournaments, through
	 * the file_paths table.
	 */
	private Set<File> getFiles(Set<Long> tids) throws Exception {
		Set<File> files = new LinkedHashSet<File>();
		List<Long> list = new ArrayList<Long>(tids);
		// Tournament ids per query, which bounds the IN list.
		int nbBy = 500;
		for (int nbFiles = 0; nbFiles < list.size(); nbFiles += nbBy) {
			StringBuilder where = new StringBuilder();
			for (Long tid : list.subList(nbFiles, Math.min(nbFiles + nbBy, list.size()))) {
				where.append(where.length() == 0 ? "" : ",").append(tid);
			}
			PreparedStatement pstmt = conn
					.prepareStatement(
							"SELECT DISTINCT f.FILEPATH FROM tournaments_v2_h1 AS t" //
									+ " JOIN file_paths AS f ON f.SITE_ID_T = t.SITE_ID_T AND f.TID = t.TID" //
									+ " AND f.SESSION_TYPE = 1" //
									+ " WHERE t.ID_T IN (" + where.toString() + ")");
			ResultSet res = null;
			try {
				res = pstmt.executeQuery();
				while (res.next()) {
					String path = res.getString(1);
					// A path starting with "/" is resolved under the processed folder; any other
					// path is used as stored.
					File file = path.startsWith("/") ? new File(processed, path.substring(1)) : new File(path);
					// Only files that exist are kept, and summaries are excluded, as in list.
					if (file.isFile() && !file.getName().endsWith("_summary.txt")) {
						files.add(file);
					}
				}
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
			}
		}
		return files;
	}

	/**
	 * Reads files, matches each parsed hand with the db hand ids and writes
	 * their levels in one batch.
	 */
	private void writeLevels(List<File> files, Map<String, List<Long>> games) throws Exception {
		List<HandLevels.FileHand> hands = new ArrayList<HandLevels.FileHand>();
		Set<Long> tids = new LinkedHashSet<Long>();
		for (File file : files) {
			try {
				for (HandLevels.FileHand hand : HandLevels.readFile(file)) {
					List<Long> list = games.get(hand.getRoom().getId() + ":" + hand.getTid());
					// Hands of unknown tournaments and hands with level 0 are dropped. Level 0 is
					// the same value GameLevels reads as "no level".
					if (list != null && hand.getLevel() != 0) {
						hands.add(hand);
						tids.addAll(list);
					}
				}
			} catch (IOException e) {
				SelnolinUtils.error("HAND LEVELS v2-1488 : " + file + " not read, " + e.getMessage());
			}
		}
		// This counts the matched file hands, whether or not a hand id is found for them.
		nbHands += hands.size();
		if (tids.isEmpty()) {
			return;
		}
		// By game, the hand id of each hand number.
		Map<Long, Map<Long, Long>> nums = new HashMap<Long, Map<Long, Long>>();
		StringBuilder where = new StringBuilder();
		for (Long tid : tids) {
			where.append(where.length() == 0 ? "" : ",").append(tid);
		}
		PreparedStatement pstmt =
				conn.prepareStatement("SELECT TOURNAMENT_ID, HAND_NUM, HAND_ID FROM hands_summaries_v2_h1"
						+ " WHERE TOURNAMENT_ID IN (" + where.toString() + ")");
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			while (res.next()) {
				Map<Long, Long> map = nums.get(res.getLong(1));
				if (map == null) {
					map = new HashMap<Long, Long>();
					nums.put(res.getLong(1), map);
				}
				map.put(res.getLong(2), res.getLong(3));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		// Each file hand is matched by its hand numbers in every game of its
		// tournament.
		Map<Long, long[]> levels = new LinkedHashMap<Long, long[]>();
		for (HandLevels.FileHand hand : hands) {
			// This lookup is not null, because hands only holds hands whose tournament is in
			// games.
			for (Long tid : games.get(hand.getRoom().getId() + ":" + hand.getTid())) {
				Map<Long, Long> map = nums.get(tid);
				if (map == null) {
					continue;
				}
				for (long num : hand.getHandNums()) {
					Long handId = map.get(num);
					if (handId != null) {
						levels.put(handId, new long[] { num, hand.getLevel() });
					}
				}
			}
		}
		if (levels.isEmpty()) {
			return;
		}
		pstmt = conn.prepareStatement(
				"REPLACE INTO hand_levels (HAND_ID_L, HAND_NUM_L, LEVEL_L) VALUES (?,?,?)");
		try {
			for (Map.Entry<Long, long[]> e : levels.entrySet()) {
				pstmt.setLong(1, e.getKey());
				pstmt.setLong(2, e.getValue()[0]);
				// Levels are read as long but stored as int.
				pstmt.setInt(3, (int) e.getValue()[1]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
		nbLevels += levels.size();
		// Updates the levels of the games of the read hands.
		GameLevels.update(conn, tids);
	}

	/**
	 * Displays the progress and allows to interrupt a long run, it is resumed
	 * later from where it stopped.
	 */
	public interface Progress {
		void listing();

		void reading(int done, int total);

		boolean isSkip();
	}
}
