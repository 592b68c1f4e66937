package com.selnolin.x3.server.game;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.dbutils.DbUtils;

/**
 * Reads again the recorded summary files of a tournament.
 * <p>
 * The summary paths are taken from FILE_PATHS, plus any extra paths given by the
 * caller. Tournaments edited by the user are left alone. A file refused once is not
 * read again until its size or modification time changes, and a file that is not
 * found is reported only once.
 * <p>
 * A re-reading that may be deferred and finds the same files as its last run waits
 * for a quiet period before reading them again.
 */
public final class RecordedSummaries implements PokerVariables {

	/**
	 * Immutable; callers must not add to it.
	 */
	private static final List<File> NONE = Collections.emptyList();

	/** Keys of the files already refused once. */
	private static final Set<String> FAILED = Collections.newSetFromMap(new ConcurrentHashMap<>());

	/** Summary names, per tournament, already reported as not found. */
	private static final Set<String> MISSING = Collections.newSetFromMap(new ConcurrentHashMap<>());

	/**
	 * Set on the thread which re-reads summaries, so that the saves made by this
	 * re-reading do not start another one.
	 */
	private static final ThreadLocal<Boolean> APPLYING = new ThreadLocal<>();

	/** The signature of the files read at the last deferrable re-reading of each tournament. */
	private static final Map<String, String> APPLIED = new ConcurrentHashMap<>();

	/** A re-reading postponed until a quiet period has passed. */
	private static final class Deferred {
		private final RoomVariables.RoomType roomType;
		private final long tid;
		/** A copy of the extra paths given by the caller, or {@code null}. */
		private final Collection<String> extraPaths;

		private Deferred(RoomVariables.RoomType roomType, long tid, Collection<String> extraPaths) {
			this.roomType = roomType;
			this.tid = tid;
			// copied so that later changes by the caller do not affect it
			this.extraPaths = extraPaths == null ? null : new ArrayList<>(extraPaths);
		}
	}

	private static final ConcurrentMap<String, Deferred> DEFERRED = new ConcurrentHashMap<>();

	/**
	 * Two minutes. Not final, so other code in the package can change it.
	 */
	static long quietMs = 120_000;

	private static Timer timer;

	private RecordedSummaries() {
	}

	/** Counts of a batch of re-readings, to be printed once. */
	public static final class Tally {
		private int applied;
		private int missing;
		private final Map<Integer, Integer> refused = new TreeMap<>();

		@Override
		public String toString() {
			int total = 0;
			StringBuilder codes = new StringBuilder();
			for (Map.Entry<Integer, Integer> entry : refused.entrySet()) {
				total += entry.getValue();
				codes.append(codes.length() == 0 ? " (" : ", ")
						.append("error ").append(entry.getKey()).append(": ").append(entry.getValue());
			}
			// For example, applied 2 and refused {3=1, 7=2} give "2 summary file(s) applied, 3
			// refused again (error 3: 1, error 7: 2), 0 not found".
			return applied + " summary file(s) applied, " + total + " refused again"
					+ (codes.length() > 0 ? codes + ")" : "") + ", " + missing + " not found";
		}
	}

	/**
	 * Re-reads the summaries of a tournament after hands were added to it.
	 *
	 * @param extraPaths other summary paths of this tournament, {@code null} when there
	 *        are none
	 * @return the summary files applied again, or {@link #NONE}
	 */
	public static List<File> afterSave(PokerGame game, int newHandsBefore, Collection<String> extraPaths) {
		// Session type 1 matches the SESSION_TYPE=1 used in getSummaryPaths. Nothing is re-read
		// unless this save raised the count of new hands.
		if (game != null && game.getSessionType() == 1
				&& game.getTid() > 0 && game.getRoomType() != null && game.getNewHandsInBD() > newHandsBefore) {
			return reapply(game.getRoomType(), game.getTid(), extraPaths);
		}
		return NONE;
	}

	/**
	 * As {@link #afterSave}, but when the files are the same as at the last re-reading
	 * of the tournament, the re-reading is deferred by a quiet period.
	 *
	 * @return the summary files applied again, or {@link #NONE}
	 */
	public static List<File> afterHudSave(PokerGame game, int newHandsBefore, Collection<String> extraPaths) {
		if (game != null && game.getSessionType() == 1
				&& game.getTid() > 0 && game.getRoomType() != null && game.getNewHandsInBD() > newHandsBefore) {
			return reapply(game.getRoomType(), game.getTid(), extraPaths, null, true);
		}
		return NONE;
	}

	/**
	 * Runs now the deferred re-readings of a room type, or of every room type when
	 * {@code roomType} is {@code null}.
	 */
	public static void flushDeferred(RoomVariables.RoomType roomType) {
		// reapply removes entries while this loop runs; the ConcurrentHashMap iterator allows
		// that.
		for (Map.Entry<String, Deferred> entry : DEFERRED.entrySet()) {
			Deferred deferred = entry.getValue();
			if (roomType != null && deferred.roomType != roomType) {
				continue;
			}
			reapply(deferred.roomType, deferred.tid, deferred.extraPaths);
		}
	}

	/**
	 * Runs now the deferred re-reading of one tournament, if there is one.
	 */
	public static void flushDeferred(RoomVariables.RoomType roomType, long tid) {
		if (roomType == null) {
			return;
		}
		Deferred deferred = DEFERRED.get(roomType.getId() + "/" + tid);
		if (deferred != null) {
			reapply(deferred.roomType, deferred.tid, deferred.extraPaths);
		}
	}

	/**
	 * Reads again the summary files of this tournament.
	 *
	 * @return the summary files applied again
	 */
	public static List<File> reapply(RoomVariables.RoomType roomType, long tid, Collection<String> extraPaths) {
		return reapply(roomType, tid, extraPaths, null);
	}

	/**
	 * @param tally when not null, the refused and missing files are counted there
	 *        instead of being logged one by one
	 * @return the summary files applied again
	 */
	public static List<File> reapply(RoomVariables.RoomType roomType, long tid, Collection<String> extraPaths, Tally tally) {
		return reapply(roomType, tid, extraPaths, tally, false);
	}

	private static List<File> reapply(RoomVariables.RoomType roomType, long tid, Collection<String> extraPaths, Tally tally, boolean mayDefer) {
		// Saves made while loading a summary may call afterSave or afterHudSave again on this
		// thread; the flag makes those nested calls return at once instead of re-reading
		// recursively.
		if (Boolean.TRUE.equals(APPLYING.get())) {
			// already inside a re-reading on this thread
			return NONE;
		}
		// The same "roomId/tid" key as flushDeferred, for example "3/12345".
		String id = roomType.getId() + "/" + tid;
		// Taken before any work, so forget removes only this entry; a newer deferral stored while
		// this run is going on stays in place.
		Deferred before = DEFERRED.get(id);
		Connection conn = null;
		List<String> paths = new ArrayList<>();
		try {
			conn = SelnolinApplication.getDataRepository().getConnection("recordedSummaries");
			paths.addAll(getSummaryPaths(conn, roomType, tid));
			if (extraPaths != null) {
				paths.addAll(extraPaths);
			}
			if (paths.isEmpty()) {
				forget(id, before);
				return NONE;
			}
			if (isEditedByUser(conn, roomType, tid)) {
				SelnolinUtils.info("v2-1611: tournament " + tid + " edited by the user, its summaries are not read again");
				forget(id, before);
				return NONE;
			}
		} catch (Exception e) {
			// On a lookup failure any deferred entry is kept, so a later flush or timer can retry.
			SelnolinUtils.error("v2-1611: summaries of tournament " + tid + " not looked up, " + e, e);
			return NONE;
		} finally {
			DbUtils.closeQuietly(conn);
		}
		List<File> applied = new ArrayList<>();
		APPLYING.set(Boolean.TRUE);
		try {
			List<File> files = chooseFiles(tid, paths, tally);
			StringBuilder signature = new StringBuilder();
			for (File file : files) {
				signature.append(keyOf(file)).append('\n');
			}
			// Each signature line holds the path, size and modification time, for example
			// "/p/a.txt (1200 bytes, 5000)". Any changed, added or removed file gives a different
			// signature, so the reading is not deferred.
			if (mayDefer && signature.toString().equals(APPLIED.get(id))) {
				// the same files as at the last re-reading: wait for a quiet period
				defer(id, new Deferred(roomType, tid, extraPaths));
				return NONE;
			}
			for (File file : files) {
				String key = keyOf(file);
				// Files refused earlier are skipped without being counted in the tally.
				if (FAILED.contains(key)) {
					continue;
				}
				PokerGame summary = null;
				try {
					summary = SelnolinApplication.getGameService().loadGame(file, new File[0], roomType, false);
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				if (summary != null && summary.isSummary() && !summary.isError()) {
					applied.add(file);
					continue;
				}
				// True only the first time a key is seen, so each refusal is reported once. FAILED
				// is never cleared in this class, so only a change of size or modification time
				// lets the file be read again.
				if (FAILED.add(key)) {
					// reported once; the key holds the size and the modification time,
					// so the file is read again only once it changes
					if (tally != null) {
						// -1 stands for a load that threw or returned null.
						Integer code = summary != null ? summary.getErrorType() : -1;
						tally.refused.put(code, tally.refused.containsKey(code) ? tally.refused.get(code) + 1 : 1);
					} else {
						SelnolinUtils.error("v2-1611: summary " + key + " of tournament " + tid + " not applied"
								+ (summary != null ? " (error " + summary.getErrorType() + ")" : "")
								+ ", not read again before the next start unless it changes");
					}
				}
			}
			if (mayDefer) {
				// Only deferrable runs record a signature. A direct reapply leaves the previous
				// one in place.
				APPLIED.put(id, signature.toString());
			}
			forget(id, before);
		} finally {
			APPLYING.remove();
		}
		if (tally != null) {
			tally.applied += applied.size();
		} else if (!applied.isEmpty()) {
			SelnolinUtils.info("v2-1611: " + applied.size() + " summary file(s) of tournament " + tid + " applied again");
		}
		return applied;
	}

	private static String keyOf(File file) {
		return file.getAbsolutePath() + " (" + file.length() + " bytes, " + file.lastModified() + ")";
	}

	private static void defer(String id, Deferred deferred) {
		DEFERRED.put(id, deferred);
		// one daemon timer shared by all the deferred re-readings
		synchronized (DEFERRED) {
			if (timer == null) {
				// A daemon thread, so pending deferrals do not keep the JVM running.
				timer = new Timer("RecordedSummaries", true);
			}
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// The task runs only if its entry is still the one it was scheduled for. A
						// later defer replaces the entry, so earlier tasks do nothing and the
						// quiet period effectively restarts with each deferral.
						if (DEFERRED.get(id) == deferred) {
							reapply(deferred.roomType, deferred.tid, deferred.extraPaths);
						}
					} catch (Throwable t) {
						SelnolinUtils.error("v2-1611: summaries of tournament " + deferred.tid + " not read again, " + t, t);
					}
				}
			}, quietMs);
		}
	}

	private static void forget(String id, Deferred before) {
		// removed only if still the entry seen at the start of the re-reading
		if (before != null) {
			DEFERRED.remove(id, before);
		}
	}

	/**
	 * Recorded paths of the summary files of a tournament.
	 */
	public static List<String> getSummaryPaths(Connection conn, RoomVariables.RoomType roomType, long tid) throws SQLException {
		List<String> paths = new ArrayList<>();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			pstmt = conn.prepareStatement("SELECT FILEPATH FROM FILE_PATHS WHERE TID=? AND SESSION_TYPE=? AND SITE_ID_T=?");
			pstmt.setLong(1, tid);
			pstmt.setInt(2, 1);
			pstmt.setInt(3, roomType.getId());
			res = pstmt.executeQuery();
			while (res.next()) {
				String path = res.getString(1);
				// lastIndexOf gives -1 when there is no '/', so the whole path is then taken as
				// the name. Backslashes are not split on.
				String fileName = path.substring(path.lastIndexOf('/') + 1);
				if (GameLoadingThread.isSummaryFileName(fileName)) {
					paths.add(path);
				}
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		return paths;
	}

	/** Whether the user modified the tournament, or its state is 2. */
	public static boolean isEditedByUser(Connection conn, RoomVariables.RoomType roomType, long tid) throws SQLException {
		// Both queries bind tid first and the room id second.
		for (String sql : new String[]{
				"SELECT 1 FROM MODIFS_USER WHERE TOURNAMENT_ID=? AND SID=? LIMIT 1",
				"SELECT 1 FROM TOURNAMENTS_V2_H1 WHERE TID=? AND SITE_ID_T=? AND STATE=2 LIMIT 1"}) {
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				pstmt = conn.prepareStatement(sql);
				pstmt.setLong(1, tid);
				pstmt.setInt(2, roomType.getId());
				res = pstmt.executeQuery();
				if (res.next()) {
					return true;
				}
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
			}
		}
		return false;
	}

	/**
	 * Keeps one existing file per name among the given paths: the newest one, and on a
	 * tie the one with the lowest rank. Names without any file are reported once. The
	 * result is sorted by modification time, then by name.
	 * <p>
	 * Relative paths are resolved against the processed folder.
	 * </p>
	 */
	private static List<File> chooseFiles(long tid, List<String> paths, Tally tally) {
		File processed = SelnolinUtils.getConfiguredProcessedFolder();
		Map<String, File> chosen = new LinkedHashMap<>();
		Map<String, Integer> ranks = new LinkedHashMap<>();
		Map<String, List<String>> names = new LinkedHashMap<>();
		for (String path : paths) {
			File file = new File(path);
			// rank: 0 a relative path, 1 a relative path under /Errors/, 2 an absolute path
			int rank = 2;
			if (!file.isAbsolute()) {
				// Backslashes are turned into slashes first, so "\Errors\x" ranks the same as
				// "/Errors/x".
				rank = path.replace('\\', '/').startsWith("/Errors/") ? 1 : 0;
				file = new File(processed, path);
			}
			String name = file.getName();
			if (!names.containsKey(name)) {
				names.put(name, new ArrayList<>());
			}
			names.get(name).add(path);
			if (!file.isFile()) {
				continue;
			}
			File best = chosen.get(name);
			// The newer file wins. On equal times the lower rank wins, and when both are equal the
			// first path seen is kept.
			if (best != null && (file.lastModified() > best.lastModified()
					|| (file.lastModified() == best.lastModified() && rank < ranks.get(name)))) {
				chosen.put(name, file);
				ranks.put(name, rank);
			} else if (best == null) {
				chosen.put(name, file);
				ranks.put(name, rank);
			}
		}
		for (String name : names.keySet()) {
			// The key is "tid/name" and MISSING is never cleared, so each missing name is reported
			// once per tournament for the life of the process.
			if (!chosen.containsKey(name) && MISSING.add(tid + "/" + name)) {
				if (tally != null) {
					tally.missing++;
				} else {
					SelnolinUtils.error("v2-1611: summary " + name + " of tournament " + tid + " not found, " + names.get(name));
				}
			}
		}
		List<File> files = new ArrayList<>(chosen.values());
		// A stable order keeps the signature the same for an unchanged set of files; older files
		// are loaded first.
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				int c = Long.compare(f1.lastModified(), f2.lastModified());
				return c != 0 ? c : f1.getName().compareTo(f2.getName());
			}
		});
		return files;
	}

	/** Whether the name holds the tournament id with no digit right before or after it. */
	public static boolean nameHoldsTid(String name, long tid) {
		String id = String.valueOf(tid);
		// The search restarts at i + 1, so a later occurrence is still checked. For tid 123,
		// "T1234 T123" fails at index 1 and matches at index 7.
		for (int i = name.indexOf(id); i >= 0; i = name.indexOf(id, i + 1)) {
			int end = i + id.length();
			if ((i == 0 || !Character.isDigit(name.charAt(i - 1))) && (end == name.length() || !Character.isDigit(name.charAt(end)))) {
				return true;
			}
		}
		return false;
	}

}
