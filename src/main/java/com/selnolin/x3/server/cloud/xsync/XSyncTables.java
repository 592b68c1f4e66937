package com.selnolin.x3.server.cloud.xsync;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

/**
 * The xsync SQL tables and their access. With {@link #hold()} all statements use one DB connection
 * until {@link #release()}.
 * <p>
 * Tables (all MyISAM, utf8; paths are UTF-8 BLOBs):
 * <ul>
 * <li><b>xsync_local</b> - the remembered object states; PK <i>path_hash</i>=sha-256(path)</li>
 * <li><b>xsync_outbox</b> - the upload jobs; PK <i>op_id</i></li>
 * <li><b>xsync_inbox</b> - the remote rows; PK <i>seq</i></li>
 * <li><b>xsync_content</b> - known result by content sha; PK <i>sha</i></li>
 * <li><b>xsync_alias</b> - a unique number to a source_id; PK <i>source_id</i>, UNIQUE n</li>
 * <li><b>xsync_state</b> - sync state values by name</li>
 * <li><b>xsync_pending</b> - pending imports; PK (<i>site</i>, <i>tid</i>), KEY <i>at</i></li>
 * <li><b>xsync_summary</b> - summary paths; PK (<i>site</i>, <i>tid</i>, <i>path_hash</i>)</li>
 * </ul>
 */
public class XSyncTables {

	/**
	 * The table definitions, in creation order; idempotent ("IF NOT EXISTS").
	 */
	public static final String SQL_CREATE_LOCAL	= "CREATE TABLE IF NOT EXISTS xsync_local (path_hash CHAR(64) NOT NULL, path BLOB NOT NULL, size BIGINT NOT NULL, mtime BIGINT NOT NULL, sha CHAR(64) NOT NULL, committed_seq BIGINT NOT NULL, PRIMARY KEY (path_hash)) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	public static final String SQL_CREATE_OUTBOX = "CREATE TABLE IF NOT EXISTS xsync_outbox (op_id CHAR(36) NOT NULL, path_hash CHAR(64) NOT NULL, path BLOB NOT NULL, prev_sha CHAR(64) NOT NULL, sha CHAR(64) NOT NULL, size BIGINT NOT NULL, mtime BIGINT NOT NULL, kind VARCHAR(8) NOT NULL, gz_file VARCHAR(255) NOT NULL, state VARCHAR(10) NOT NULL, created BIGINT NOT NULL, PRIMARY KEY (op_id), KEY (path_hash)) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	public static final String SQL_CREATE_INBOX = "CREATE TABLE IF NOT EXISTS xsync_inbox (seq BIGINT NOT NULL, source_id CHAR(36) NOT NULL, path BLOB NOT NULL, sha CHAR(64) NOT NULL, size BIGINT NOT NULL, mtime BIGINT NOT NULL, kind VARCHAR(8) NOT NULL, state VARCHAR(10) NOT NULL, file BLOB NULL, how INT NOT NULL DEFAULT 0, result INT NOT NULL DEFAULT 0, tries INT NOT NULL DEFAULT 0, imports INT NOT NULL DEFAULT 0, next_try BIGINT NOT NULL DEFAULT 0, updated BIGINT NOT NULL, PRIMARY KEY (seq), KEY state_seq (state, seq), KEY state_mtime (state, mtime, seq), KEY state_result (state, result, how), KEY state_file (state, file(255)), KEY sha (sha(16))) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	public static final String SQL_CREATE_CONTENT = "CREATE TABLE IF NOT EXISTS xsync_content (sha CHAR(64) NOT NULL, result INT NOT NULL, at BIGINT NOT NULL, PRIMARY KEY (sha)) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	public static final String SQL_CREATE_ALIAS = "CREATE TABLE IF NOT EXISTS xsync_alias (source_id CHAR(36) NOT NULL, n INT NOT NULL, label BLOB NOT NULL, PRIMARY KEY (source_id), UNIQUE KEY n (n)) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	public static final String SQL_CREATE_STATE = "CREATE TABLE IF NOT EXISTS xsync_state (name VARCHAR(32) NOT NULL, value VARCHAR(255) NOT NULL, PRIMARY KEY (name)) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	public static final String SQL_CREATE_PENDING = "CREATE TABLE IF NOT EXISTS xsync_pending (site INT NOT NULL, tid BIGINT NOT NULL, at BIGINT NOT NULL, errors INT NOT NULL DEFAULT 0, PRIMARY KEY (site, tid), KEY at (at)) ENGINE=MyISAM DEFAULT CHARSET=utf8";
	public static final String SQL_CREATE_SUMMARY = "CREATE TABLE IF NOT EXISTS xsync_summary (site INT NOT NULL, tid BIGINT NOT NULL, path_hash CHAR(64) NOT NULL, path BLOB NOT NULL, PRIMARY KEY (site, tid, path_hash)) ENGINE=MyISAM DEFAULT CHARSET=utf8";

	/**
	 * The pull-scoped tables; {@link #PULL_TABLE_KEYS} in matching order: the first column of each
	 * primary key.
	 */
	public static final String[] PULL_TABLES = { "xsync_inbox", "xsync_content", "xsync_alias", "xsync_state", "xsync_pending", "xsync_summary" };
	/**
	 * Index i belongs to PULL_TABLES[i]. xsync_pending and xsync_summary both start their
	 * composite key with site.
	 */
	public static final String[] PULL_TABLE_KEYS = { "seq", "sha", "source_id", "name", "site", "site" };

	/**
	 * Inbox row states.
	 */
	public static final String LISTED  = "listed";
	public static final String FETCHED = "fetched";
	public static final String IMPORTED = "imported";
	public static final String REFUSED = "refused";
	public static final String MIRROR = "mirror";
	public static final String SKIPPED = "skipped";
	public static final String FAILED = "failed";

	/**
	 * xsync_state keys.
	 */
	public static final String STATE_PULL_SEQ = "pull_seq";
	public static final String STATE_PULL_ACCOUNT = "pull_account";
	public static final String STATE_LAST_SYNC = "last_sync";
	public static final String STATE_IMPORT_TOTAL = "import_total";
	public static final String STATE_RECV_TOTAL = "recv_total";
	public static final String STATE_CONDITION = "condition_";
	public static final String STATE_RESTORE = "restore_source";
	public static final String STATE_RESTORE_TRIES = "restore_tries";
	public static final String STATE_SUMMARY_PATHS = "summary_paths";

	/**
	 * xsync_outbox state values.
	 */
	public static final String STAGED = "staged";
	public static final String UPLOADED = "uploaded";
	public static final String COMMITTED = "committed";

	/**
	 * The hash of a path: sha-256 of its UTF-8 bytes, 64 hex characters.
	 */
	public static String pathHash(String path) {
		try {
			// Paths are BLOBs of any length. The hash gives a fixed 64-character key for the
			// primary keys of xsync_local and xsync_summary and for the outbox index.
			return hex(MessageDigest.getInstance("SHA-256").digest(path.getBytes(UTF8)));
		} catch (NoSuchAlgorithmException e) { // not to be happen
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking to 0..255 gives exactly two hex digits per byte; for example, byte -1 gives
			// "ff". Locale.ROOT keeps the digits ASCII.
			hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * A remembered object state: size, mtime and content sha.
	 */
	public static final class Local {

		public final long size;

		public final long mtime;

		public final String sha;

		public Local(long size, long mtime, String sha) {
			this.size = size;
			this.mtime = mtime;
			this.sha = sha;
		}

	}

	/**
	 * An outbox upload job.
	 */
	public static final class Op {

		public final String opId;

		public final String path;

		/**
		 * Not final: setPrevSha changes it together with the table row.
		 */
		public String prevSha;

		public final String sha;

		public final long size;

		public final long mtime;

		public final String kind;

		public final String gzFile;

		/**
		 * Not final: setState changes it together with the table row.
		 */
		public String state;

		public Op(String opId, String path, String prevSha, String sha, long size, long mtime, String kind, String gzFile, String state) {
			this.opId = opId;
			this.path = path;
			this.prevSha = prevSha;
			this.sha = sha;
			this.size = size;
			this.mtime = mtime;
			this.kind = kind;
			this.gzFile = gzFile;
			this.state = state;
		}

	}

	private final XSyncEnv env;

	private Connection held;

	public XSyncTables(XSyncEnv env) {
		this.env = env;
	}

	/**
	 * Opens a connection that all statements use until {@link #release()}.
	 */
	public void hold() throws SQLException {
		// A second hold() keeps the same connection. Calls do not nest, so one release() ends the
		// hold.
		if (held == null) {
			held = env.connection();
		}
	}

	public void release() {
		DbUtils.closeQuietly(held);
		// Cleared so that a later statement opens its own connection and a later hold() opens a
		// new one.
		held = null;
	}

	/**
	 * Without hold() each statement gets its own connection, which close() then closes. With
	 * hold() every statement shares one connection.
	 */
	private Connection connection() throws SQLException {
		return held != null ? held : env.connection();
	}

	/**
	 * The held connection is left open here; only release() closes it.
	 */
	private void close(Connection conn) {
		if (conn != held) {
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * Creates the xsync tables; idempotent calls.
	 */
	public static void createTables(Connection conn) throws SQLException {
		// CREATE ... IF NOT EXISTS leaves existing tables and their rows as they are.
		for (String sql : new String[] { SQL_CREATE_LOCAL, SQL_CREATE_OUTBOX, SQL_CREATE_INBOX, SQL_CREATE_CONTENT, SQL_CREATE_ALIAS, SQL_CREATE_STATE, SQL_CREATE_PENDING, SQL_CREATE_SUMMARY, }) {
			PreparedStatement pstmt = conn.prepareStatement(sql);
			try {
				pstmt.execute();
			} finally {
				DbUtils.closeQuietly(pstmt);
			}
		}
	}

	/**
	 * Deletes the pull cursor (pull_seq) after a table repair.
	 */
	public static void afterRepair(Connection conn) throws SQLException {
		// Uses the given connection, not a held one; the caller closes it.
		PreparedStatement pstmt = conn.prepareStatement("DELETE FROM xsync_state WHERE name = ?");
		try {
			pstmt.setString(1, STATE_PULL_SEQ);
			pstmt.executeUpdate();
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * The remembered object states by path.
	 */
	public Map<String, Local> loadLocal() throws SQLException {
		Map<String, Local> local = new HashMap<String, Local>();
		Connection conn = connection();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			pstmt = conn.prepareStatement("SELECT path, size, mtime, sha FROM xsync_local");
			res = pstmt.executeQuery();
			while (res.next()) {
				local.put(new String(res.getBytes(1), UTF8), new Local(res.getLong(2), res.getLong(3), res.getString(4)));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			close(conn);
		}
		return local;
	}

	/**
	 * Remembers the state of an object.
	 */
	public void putLocal(String path, long size, long mtime, String sha, long seq) throws SQLException {
		// REPLACE overwrites the row with the same path_hash. committed_seq is stored here but
		// loadLocal does not read it.
		update("REPLACE INTO xsync_local (path_hash, path, size, mtime, sha, committed_seq) VALUES (?, ?, ?, ?, ?, ?)",
				pathHash(path), path.getBytes(UTF8), size, mtime, sha, seq);
	}

	/**
	 * Updates the remembered mtime of an object.
	 */
	public void touchLocal(String path, long mtime) throws SQLException {
		// If the path has no row, nothing changes.
		update("UPDATE xsync_local SET mtime = ? WHERE path_hash = ?", mtime, pathHash(path));
	}

	/**
	 * Forgets the remembered state of an object.
	 */
	public void forgetLocal(String path) throws SQLException {
		update("DELETE FROM xsync_local WHERE path_hash = ?", pathHash(path));
	}

	/**
	 * Outbox rows, in creation order.
	 *
	 * @param state filter; null: everything except committed
	 */
	public List<Op> loadOutbox(String state) throws SQLException {
		List<Op> ops = new ArrayList<Op>();
		Connection conn = connection();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			pstmt = conn.prepareStatement("SELECT op_id, path, prev_sha, sha, size, mtime, kind, gz_file, state FROM xsync_outbox "
					+ "WHERE state " + (state == null ? "<> ?" : "= ?") + " ORDER BY created, op_id");
			pstmt.setString(1, state == null ? COMMITTED : state);
			res = pstmt.executeQuery();
			while (res.next()) {
				ops.add(new Op(res.getString(1), new String(res.getBytes(2), UTF8), res.getString(3), res.getString(4), res.getLong(5), res.getLong(6), res.getString(7), res.getString(8), res.getString(9)));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			close(conn);
		}
		return ops;
	}

	/**
	 * Adds an outbox job.
	 */
	public void addOutbox(Op op) throws SQLException {
		// created is the insert time in milliseconds; loadOutbox orders by it.
		update("INSERT INTO xsync_outbox (op_id, path_hash, path, prev_sha, sha, size, mtime, kind, gz_file, state, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				op.opId, pathHash(op.path), op.path.getBytes(UTF8), op.prevSha, op.sha, op.size, op.mtime, op.kind, op.gzFile, op.state, System.currentTimeMillis());
	}

	public void markUploaded(Op op) throws SQLException {
		setState(op, UPLOADED);
	}

	public void markStaged(Op op) throws SQLException {
		setState(op, STAGED);
	}

	/**
	 * Remembers the committed object state in xsync_local and marks the job committed.
	 */
	public void markCommitted(Op op, long seq) throws SQLException {
		// xsync_local is written before the job state. The tables are MyISAM, so the two writes
		// are separate statements with no transaction between them.
		putLocal(op.path, op.size, op.mtime, op.sha, seq);
		setState(op, COMMITTED);
	}

	public void setPrevSha(Op op, String prevSha) throws SQLException {
		update("UPDATE xsync_outbox SET prev_sha = ? WHERE op_id = ?", prevSha, op.opId);
		// The in-memory value changes only after the update succeeded; on an exception the Op
		// keeps its old value.
		op.prevSha = prevSha;
	}

	public void deleteOp(Op op) throws SQLException {
		update("DELETE FROM xsync_outbox WHERE op_id = ?", op.opId);
	}

	/**
	 * Deletes the committed jobs (their state is kept in xsync_local).
	 */
	public void purgeCommitted() throws SQLException {
		update("DELETE FROM xsync_outbox WHERE state = ?", COMMITTED);
	}

	/**
	 * Deletes the whole send state.
	 */
	public void clear() throws SQLException {
		update("DELETE FROM xsync_outbox");
		update("DELETE FROM xsync_local");
	}

	/**
	 * One inbox row: the remote file and its import state.
	 */
	public static final class Row {

		public final long seq;

		/**
		 * The source id.
		 */
		public final String source;

		public final String path;

		/**
		 * The remote sha.
		 */
		public final String sha;

		public final long size;

		public final long mtime;

		public final String kind;

		/**
		 * Not final: changed in memory and saved by putRow along with file, how, result, tries,
		 * imports and nextTry.
		 */
		public String state;

		/**
		 * The downloaded file, or null.
		 */
		public String file;

		public int how;

		public int result;

		/**
		 * Retry count of transient failures.
		 */
		public int tries;

		/**
		 * Number of import attempts.
		 */
		public int imports;

		/**
		 * Time of the next retry; 0: none.
		 */
		public long nextTry;

		public Row(long seq, String source, String path, String sha, long size, long mtime, String kind, String state) {
			this.seq = seq;
			this.source = source;
			this.path = path;
			this.sha = sha;
			this.size = size;
			this.mtime = mtime;
			this.kind = kind;
			this.state = state;
		}

		@Override
		public String toString() {
			return seq + " " + path + " " + state + " " + result;
		}

	}

	/**
	 * row() reads these columns by position, 1 to 14. Reordering this list requires the same
	 * change in row() and addInbox.
	 */
	private static final String ROW_COLUMNS = "seq, source_id, path, sha, size, mtime, kind, state, file, how, result, tries, imports, next_try";

	private static Row row(ResultSet res) throws SQLException {
		Row row = new Row(res.getLong(1), res.getString(2), new String(res.getBytes(3), UTF8), res.getString(4), res.getLong(5), res.getLong(6), res.getString(7), res.getString(8));
		byte[] file = res.getBytes(9);
		// file is the only nullable BLOB in xsync_inbox; every other column is NOT NULL.
		row.file = file == null ? null : new String(file, UTF8);
		row.how = res.getInt(10);
		row.result = res.getInt(11);
		row.tries = res.getInt(12);
		row.imports = res.getInt(13);
		row.nextTry = res.getLong(14);
		return row;
	}

	public String state(String name) throws SQLException {
		List<String> values = strings("SELECT value FROM xsync_state WHERE name = ?", name);
		// null when the name has no row.
		return values.isEmpty() ? null : values.get(0);
	}

	public void putState(String name, String value) throws SQLException {
		update("REPLACE INTO xsync_state (name, value) VALUES (?, ?)", name, value);
	}

	public void removeState(String name) throws SQLException {
		update("DELETE FROM xsync_state WHERE name = ?", name);
	}

	/**
	 * Inserts the rows; rows with a known seq are ignored.
	 */
	public void addInbox(List<Row> rows) throws SQLException {
		Connection conn = connection();
		PreparedStatement pstmt = null;
		try {
			// Must match ROW_COLUMNS in count and order. There are 11 placeholders, then literal 0
			// for tries, imports and next_try, then one placeholder for updated. A row's own
			// tries, imports and nextTry are never written here. INSERT IGNORE skips a seq already
			// present, so repeated pulls leave existing rows and their import state unchanged.
			pstmt = conn.prepareStatement("INSERT IGNORE INTO xsync_inbox (" + ROW_COLUMNS + ", updated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0, ?)");
			long now = System.currentTimeMillis();
			for (Row row : rows) {
				// The parameter index follows ROW_COLUMNS. Inserting a column in the middle means
				// shifting every later setter.
				int i = 0;
				pstmt.setLong(++i, row.seq);
				pstmt.setString(++i, row.source);
				pstmt.setBytes(++i, row.path.getBytes(UTF8));
				pstmt.setString(++i, row.sha);
				pstmt.setLong(++i, row.size);
				pstmt.setLong(++i, row.mtime);
				pstmt.setString(++i, row.kind);
				pstmt.setString(++i, row.state);
				pstmt.setBytes(++i, row.file == null ? null : row.file.getBytes(UTF8));
				pstmt.setInt(++i, row.how);
				pstmt.setInt(++i, row.result);
				pstmt.setLong(++i, now);
				pstmt.executeUpdate();
			}
		} finally {
			DbUtils.closeQuietly(pstmt);
			close(conn);
		}
	}

	/**
	 * Rows to resolve: the listed ones and the failed ones due for a retry, by seq, at most limit.
	 */
	public List<Row> toResolve(long now, int limit) throws SQLException {
		// Two queries, each capped at limit, are merged and re-cut to limit by seq. With limit 3,
		// listed seqs 5, 8, 9 and due failed seqs 2, 7, the result is 2, 5, 7. Listed rows alone
		// would come back as 5, 8, 9. The limit is an int, so concatenating it into the SQL gives
		// a plain number.
		List<Row> rows = rows("SELECT " + ROW_COLUMNS + " FROM xsync_inbox WHERE state = ? ORDER BY seq LIMIT " + limit, LISTED);
		// next_try > 0 leaves out failed rows with no retry scheduled, since 0 means none. Only
		// rows whose time has come (next_try <= now) are returned.
		List<Row> due = rows("SELECT " + ROW_COLUMNS + " FROM xsync_inbox WHERE state = ? AND next_try > 0 AND next_try <= ? ORDER BY seq LIMIT " + limit, FAILED, now);
		if (due.isEmpty()) {
			return rows;
		}
		rows.addAll(due);
		// Compares the long seqs directly rather than subtracting them, so large seqs cannot
		// overflow an int result. Seqs are primary keys, so no two rows in the merge share one.
		Collections.sort(rows, new Comparator<Row>() { public int compare(Row a, Row b) { return a.seq < b.seq ? -1 : a.seq == b.seq ? 0 : 1; }});
		// Copies the sublist so the returned list does not share storage with the longer merged
		// list.
		return rows.size() > limit ? new ArrayList<Row>(rows.subList(0, limit)) : rows;
	}

	/**
	 * Fetched rows to import, by mtime.
	 */
	public List<Row> fetched(int limit) throws SQLException {
		// seq orders rows with equal mtime, so the order is fixed.
		return rows("SELECT " + ROW_COLUMNS + " FROM xsync_inbox WHERE state = ? ORDER BY mtime, seq LIMIT " + limit, FETCHED);
	}

	/**
	 * All inbox rows with the given sha.
	 */
	public List<Row> bySha(String sha) throws SQLException {
		return rows("SELECT " + ROW_COLUMNS + " FROM xsync_inbox WHERE sha = ?", sha);
	}

	/**
	 * Refused rows with one of the given results and fewer than maxImports imports.
	 */
	public List<Row> refused(int[] codes, int maxImports) throws SQLException {
		// The codes are ints and go straight into the SQL text. For example, {3, 7} gives "IN (3,
		// 7)". An empty array gives "IN ()", which MySQL rejects, so callers must pass at least
		// one code.
		StringBuilder in = new StringBuilder();
		for (int code : codes) {
			in.append(in.length() == 0 ? "" : ", ").append(code);
		}
		return rows("SELECT " + ROW_COLUMNS + " FROM xsync_inbox WHERE state = ? AND result IN (" + in + ") AND imports < ? ORDER BY mtime, seq", REFUSED, maxImports);
	}

	/**
	 * Resets the import count of the refused rows with one of the given results.
	 */
	public void retryAtEndAgain(int[] codes) throws SQLException {
		// The same IN list as refused(), with the same need for at least one code.
		StringBuilder in = new StringBuilder();
		for (int code : codes) {
			in.append(in.length() == 0 ? "" : ", ").append(code);
		}
		// imports > 0 limits the update to rows whose count is not already 0.
		update("UPDATE xsync_inbox SET imports = 0 WHERE state = ? AND result IN (" + in + ") AND imports > 0", REFUSED);
	}

	/**
	 * Saves the changeable columns of a row.
	 */
	public void putRow(Row row) throws SQLException {
		update("UPDATE xsync_inbox SET state = ?, file = ?, how = ?, result = ?, tries = ?, imports = ?, next_try = ?, updated = ? WHERE seq = ?",
				row.state, row.file == null ? null : row.file.getBytes(UTF8), row.how, row.result, row.tries, row.imports, row.nextTry, System.currentTimeMillis(), row.seq);
	}

	/**
	 * Fetched rows of the given file.
	 */
	public List<Row> byFile(String file) throws SQLException {
		// file is stored as UTF-8 bytes, so it is compared as UTF-8 bytes too.
		return rows("SELECT " + ROW_COLUMNS + " FROM xsync_inbox WHERE state = ? AND file = ?", FETCHED, file.getBytes(UTF8));
	}

	/**
	 * Row counts: {state code, result, how, number of rows}; state code -1 for a state not in the map.
	 *
	 * @param states the state codes by state value
	 */
	public List<long[]> inboxCounts(Map<String, Integer> states) throws SQLException {
		List<long[]> counts = new ArrayList<long[]>();
		Connection conn = connection();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			pstmt = conn.prepareStatement("SELECT state, result, how, COUNT(*) FROM xsync_inbox GROUP BY state, result, how");
			res = pstmt.executeQuery();
			while (res.next()) {
				Integer state = states.get(res.getString(1));
				// States missing from the map count as -1 so that their rows are still reported.
				counts.add(new long[] { state == null ? -1 : state, res.getInt(2), res.getInt(3), res.getLong(4) });
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			close(conn);
		}
		return counts;
	}

	/**
	 * Moves the refused rows with the given result back to fetched.
	 */
	public void retryHeroUnknown(int code) throws SQLException {
		// Only the state changes; file, result and imports are kept, so fetched() picks these rows
		// up again.
		update("UPDATE xsync_inbox SET state = ? WHERE state = ? AND result = ?", FETCHED, REFUSED, code);
	}

	/**
	 * Makes the failed rows without a scheduled retry due at once.
	 */
	public void retryFailedNow() throws SQLException {
		// Setting next_try to 1 makes these rows due at once, because toResolve takes 0 < next_try
		// <= now. Rows with next_try = 0 and tries = 0 stay untouched.
		update("UPDATE xsync_inbox SET tries = 0, next_try = 1 WHERE state = ? AND next_try = 0 AND tries > 0", FAILED);
	}

	/**
	 * Purges the inbox rows, the summaries and the pull counters; xsync_content is kept.
	 */
	public void clearInbox() throws SQLException {
		update("DELETE FROM xsync_inbox");
		update("DELETE FROM xsync_summary");
		// xsync_content is kept, so known results by sha survive a reset.
		update("DELETE FROM xsync_state WHERE name IN (?, ?, ?)", STATE_PULL_SEQ, STATE_RECV_TOTAL, STATE_IMPORT_TOTAL);
	}

	/**
	 * Known result by content sha, or null.
	 */
	public Integer content(String sha) throws SQLException {
		List<String> values = strings("SELECT result FROM xsync_content WHERE sha = ?", sha);
		// result is an INT column read as text by strings() and parsed back.
		return values.isEmpty() ? null : Integer.valueOf(values.get(0));
	}

	public void putContent(String sha, int result, boolean replace) throws SQLException {
		// With replace a known result is overwritten; without it the first stored result is kept.
		update((replace ? "REPLACE" : "INSERT IGNORE") + " INTO xsync_content (sha, result, at) VALUES (?, ?, ?)", sha, result, System.currentTimeMillis());
	}

	public void deleteContent(String sha) throws SQLException {
		update("DELETE FROM xsync_content WHERE sha = ?", sha);
	}

	/**
	 * All source aliases, source_id → n.
	 */
	public Map<String, Integer> aliases() throws SQLException {
		Map<String, Integer> aliases = new HashMap<String, Integer>();
		Connection conn = connection();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			pstmt = conn.prepareStatement("SELECT source_id, n FROM xsync_alias");
			res = pstmt.executeQuery();
			while (res.next()) {
				aliases.put(res.getString(1), res.getInt(2));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			close(conn);
		}
		return aliases;
	}

	public void putAlias(String source, int n, String label) throws SQLException {
		// label is a NOT NULL BLOB, so a null label is stored as empty bytes. REPLACE also removes
		// any other row that holds the same n, because n is UNIQUE.
		update("REPLACE INTO xsync_alias (source_id, n, label) VALUES (?, ?, ?)", source, n, (label == null ? "" : label).getBytes(UTF8));
	}

	/**
	 * The file paths of a TID.
	 */
	public List<String> filePaths(int site, long tid, int sessionType) throws SQLException {
		// The parameter order tid, sessionType, site follows the placeholders, not the method
		// signature.
		return strings("SELECT FILEPATH FROM FILE_PATHS WHERE TID = ? AND SESSION_TYPE = ? AND SITE_ID_T = ?", tid, sessionType, site);
	}

	/**
	 * Adds a pending import; a known one is ignored.
	 */
	public void addPending(int site, long tid) throws SQLException {
		update("INSERT IGNORE INTO xsync_pending (site, tid, at) VALUES (?, ?, ?)", site, tid, System.currentTimeMillis());
	}

	/**
	 * Pending imports, ordered by (at, site, tid); each long[] = {site, tid}.
	 */
	public List<long[]> pending(int limit) throws SQLException {
		List<long[]> pending = new ArrayList<long[]>();
		// strings() returns only the first column, so site and tid come back as one text "site
		// tid" and are split here. Both are numeric columns, so the text holds exactly one space.
		for (String key : strings("SELECT CONCAT(site, ' ', tid) FROM xsync_pending ORDER BY at, site, tid LIMIT " + limit)) {
			String[] parts = key.split(" ");
			pending.add(new long[] { Long.parseLong(parts[0]), Long.parseLong(parts[1]) });
		}
		return pending;
	}

	public void removePending(long site, long tid) throws SQLException {
		update("DELETE FROM xsync_pending WHERE site = ? AND tid = ?", site, tid);
	}

	/**
	 * Counts an error of a pending import and returns the number of errors so far.
	 */
	public int pendingError(long site, long tid) throws SQLException {
		// The increment comes first, then the read. If no pending row exists, the update changes
		// nothing and 0 is returned.
		update("UPDATE xsync_pending SET errors = errors + 1 WHERE site = ? AND tid = ?", site, tid);
		List<String> errors = strings("SELECT errors FROM xsync_pending WHERE site = ? AND tid = ?", site, tid);
		return errors.isEmpty() ? 0 : Integer.parseInt(errors.get(0));
	}

	/**
	 * Adds a summary path.
	 */
	public void putSummary(int site, long tid, String path) throws SQLException {
		update("REPLACE INTO xsync_summary (site, tid, path_hash, path) VALUES (?, ?, ?, ?)", site, tid, pathHash(path), path.getBytes(UTF8));
	}

	/**
	 * The summary paths of a TID.
	 */
	public List<String> summaries(long site, long tid) throws SQLException {
		List<String> paths = new ArrayList<String>();
		Connection conn = connection();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			pstmt = conn.prepareStatement("SELECT path FROM xsync_summary WHERE site = ? AND tid = ?");
			pstmt.setLong(1, site);
			pstmt.setLong(2, tid);
			res = pstmt.executeQuery();
			while (res.next()) {
				paths.add(new String(res.getBytes(1), UTF8));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			close(conn);
		}
		return paths;
	}

	/**
	 * Refused rows of the given file.
	 */
	public List<Row> refusedOfFile(String file) throws SQLException {
		return rows("SELECT " + ROW_COLUMNS + " FROM xsync_inbox WHERE state = ? AND file = ?", REFUSED, file.getBytes(UTF8));
	}

	/**
	 * Imported rows of the given file.
	 */
	public List<Row> importedOfFile(String file) throws SQLException {
		return rows("SELECT " + ROW_COLUMNS + " FROM xsync_inbox WHERE state = ? AND file = ?", IMPORTED, file.getBytes(UTF8));
	}

	/**
	 * All files of imported rows.
	 */
	public Set<String> importedFiles() throws SQLException {
		Set<String> files = new HashSet<String>();
		Connection conn = connection();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			pstmt = conn.prepareStatement("SELECT file FROM xsync_inbox WHERE state = ? AND file IS NOT NULL");
			pstmt.setString(1, IMPORTED);
			res = pstmt.executeQuery();
			while (res.next()) {
				files.add(new String(res.getBytes(1), UTF8));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			close(conn);
		}
		return files;
	}

	/**
	 * The lower-cased file paths under /_cloud/ (LIKE treats '_' as a wildcard, hence the prefix check).
	 */
	public Set<String> mirrorFilePaths() throws SQLException {
		Set<String> paths = new HashSet<String>();
		for (String path : strings("SELECT FILEPATH FROM FILE_PATHS WHERE FILEPATH LIKE '/_cloud/%'")) {
			if (path.startsWith("/_cloud/")) {
				// Locale.ROOT keeps the lower-casing independent of the default locale.
				paths.add(path.toLowerCase(Locale.ROOT));
			}
		}
		return paths;
	}

	/**
	 * The number of remembered object states.
	 */
	public long countLocal() throws SQLException {
		List<String> values = strings("SELECT COUNT(*) FROM xsync_local");
		return values.isEmpty() ? 0 : Long.parseLong(values.get(0));
	}

	private List<Row> rows(String sql, Object... values) throws SQLException {
		List<Row> rows = new ArrayList<Row>();
		Connection conn = connection();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				pstmt.setObject(i + 1, values[i]);
			}
			res = pstmt.executeQuery();
			while (res.next()) {
				rows.add(row(res));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			close(conn);
		}
		return rows;
	}

	private List<String> strings(String sql, Object... values) throws SQLException {
		List<String> strings = new ArrayList<String>();
		Connection conn = connection();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				pstmt.setObject(i + 1, values[i]);
			}
			res = pstmt.executeQuery();
			while (res.next()) {
				strings.add(res.getString(1));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			close(conn);
		}
		return strings;
	}

	private void setState(Op op, String state) throws SQLException {
		update("UPDATE xsync_outbox SET state = ? WHERE op_id = ?", state, op.opId);
		// Same order as setPrevSha: the database first, then the Op.
		op.state = state;
	}

	private void update(String sql, Object... values) throws SQLException {
		Connection conn = connection();
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				pstmt.setObject(i + 1, values[i]);
			}
			pstmt.executeUpdate();
		} finally {
			DbUtils.closeQuietly(pstmt);
			close(conn);
		}
	}

	/**
	 * Every path, file and label BLOB is written and read with this charset, so stored bytes and
	 * path_hash values stay consistent.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

}
