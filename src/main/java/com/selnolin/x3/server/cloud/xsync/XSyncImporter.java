package com.selnolin.x3.server.cloud.xsync;

import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bridge between the import pipeline and the sync: from the import events this notes the content of each imported
 * file in the content table, and the state of each received file in the import table. A file changed while it was
 * imported is not noted under the imported content.
 */
class XSyncImporter implements GameLoadingThread.ImportListener {

    /** The result noted for content the restore wrote. */
    static final int RESTORED = -100;

    /**
     * The engine is asked on every event whether sync is on, and it is told of progress and of the
     * end of each batch.
     */
    private final XSyncEngine engine;
    private final XSyncEnv env;
    private final XSyncTables tables;

    /** The files of the running batch, keyed by their path in the processed folder. */
    private Map<String, File> batchFiles = Collections.emptyMap();
    /** The files whose import the loader reported during the batch. */
    private final Set<String> reported = Collections.synchronizedSet(new HashSet<>());
    /** The batch was paused because a table is played or the processed folder moves. */
    private volatile boolean stoppedForPlay;
    /** When the user stopped the batch, 0 when no such stop. */
    private volatile long userStoppedAt;
    /** When the batch ended by an error, 0 when none. */
    private volatile long errorAt;
    /** False while a batch runs. */
    private volatile boolean batchDone = true;
    /** The files the last push waited for, processed path to the tournament (site and id) they carry. */
    private final Map<String, String> awaited = new HashMap<>();

    XSyncImporter(XSyncEngine engine, XSyncEnv env) {
        this.engine = engine;
        this.env = env;
        this.tables = new XSyncTables(env);
    }

    /** A batch of received files is being imported. */
    boolean batchRunning() {
        return !batchDone;
    }

    /** The moment the user stopped the received files by hand, 0 when no such stop for this run. */
    long userStoppedAt() {
        return userStoppedAt;
    }

    /** Forget a user stop. */
    void clearUserStop() {
        userStoppedAt = 0;
    }

    /** The last batch ended by an error less than a period ago. */
    boolean stoppedByError() {
        long at = errorAt;
        return at > 0 && System.currentTimeMillis() - at < XSyncEngine.PERIOD;
    }

    /** Hand the importer the batch about to run, to be marked once over. */
    void begin(Map<String, File> importedBatch) {
        // The batch is copied, so later changes to the caller's map do not change which files are
        // marked. Running is set last, after the state of the previous batch is cleared.
        batchFiles = new LinkedHashMap<>(importedBatch);
        reported.clear();
        stoppedForPlay = false;
        batchDone = false;
    }

    /** The batch is not going on. */
    void cancel() {
        batchFiles = Collections.emptyMap();
        batchDone = true;
    }

    /** The files a push waited for, processed path to the tournament the file carries; a tournament is met when every
     *  file of it is imported. */
    void await(Map<String, String> files) {
        synchronized (awaited) {
            awaited.clear();
            awaited.putAll(files);
        }
    }

    @Override
    public void managed(boolean ofBatch, File file, int result, long parseStart) {
        if (!engine.isEnabled()) {
            return;
        }
        // Only a file of the running batch that is a mirrored file under the processed folder gets
        // a path. Every other file skips the import marking and the progress count.
        String path = ofBatch ? relative(file) : null;
        if (path != null) {
            reported.add(path);
        }
        try {
            // a file changed while its parse ran may not hold the content the import read
            long mtime = file.lastModified();
            if (mtime == 0 || mtime > parseStart) {
                SelnolinUtils.info("xsync: " + file.getName() + " changed during its import, its content not noted");
            } else {
                long size = file.length();
                String sha = sha256(file, size);
                // Size and time are read again after hashing, so a file changed while it was
                // hashed is not noted. The sha is null when the file became shorter than the size
                // read before.
                if (sha != null && file.lastModified() == mtime && file.length() == size) {
                    tables.putContent(sha, result, true);
                }
            }
        } catch (Throwable e) {
            SelnolinUtils.error("xsync: the content of " + file.getName() + " not noted, " + e);
        }
        // This is a separate try, so a failure while noting the content does not keep the import
        // record from being marked.
        try {
            if (path != null) {
                env.checkpoint("import.managed");
                mark(path, result);
            }
        } catch (Exception e) {
            SelnolinUtils.error("xsync: the import of " + file.getName() + " not noted, " + e);
        }
        // One step of progress is counted for each batch file, even when the marking failed.
        if (path != null) {
            engine.importProgress(1);
        }
        // Result -12 goes to the error count only for a file imported outside a batch. Every other
        // file may end its tournament.
        if (path == null && result == -12) {
            ownError(file);
        } else {
            reported(file);
        }
    }

    /** An awaited summary imported outside a batch failed; once its tournament counts three errors it is given up. */
    private void ownError(File file) {
        String key;
        synchronized (awaited) {
            key = awaited.get(processedPath(file));
        }
        if (key == null) {
            return;
        }
        try {
            // The key is the site and the tournament id, split by one space. A key that does not
            // parse is only logged.
            String[] id = key.split(" ");
            long siteId = Long.parseLong(id[0]);
            long tid = Long.parseLong(id[1]);
            // The tournament is dropped once the pending error count is 3 or more. The awaited
            // entry is kept.
            if (tables.pendingError(siteId, tid) >= 3) {
                tables.removePending(siteId, tid);
                SelnolinUtils.info("xsync: tournament " + key + " given up, its summary " + file.getName()
                        + " threw at " + 3 + " tries");
            }
        } catch (Exception e) {
            SelnolinUtils.error("xsync: tournament " + key + " not noted, " + e);
        }
    }

    /** The tournament the file belongs to is met once every awaited file of it is reported, a refused file ends its
     *  tournament like an imported one. */
    private void reported(File file) {
        String done = null;
        synchronized (awaited) {
            // When nothing is awaited, no path is computed. Removing the entry means a second
            // report of the same file cannot end its tournament again.
            String key = awaited.isEmpty() ? null : awaited.remove(processedPath(file));
            // The tournament is met only when no other awaited file still carries the same key.
            if (key != null && !awaited.containsValue(key)) {
                done = key;
            }
        }
        if (done != null) {
            try {
                String[] id = done.split(" ");
                // The pending row is removed outside the lock, so table work does not hold back
                // other events.
                tables.removePending(Long.parseLong(id[0]), Long.parseLong(id[1]));
            } catch (Exception e) {
                SelnolinUtils.error("xsync: tournament " + done + " not noted, " + e);
            }
        }
    }

    @Override
    public void handsStored(boolean ofBatch, int site, long tid, int sessionType) {
        // the hands of a tournament, its tournament noted as pending
        if (sessionType == 1 && tid != 0 && engine.isEnabled()) {
            try {
                tables.addPending(site, tid);
            } catch (Exception e) {
                SelnolinUtils.error("xsync: tournament " + tid + " not noted, " + e);
            }
        }
    }

    @Override
    public void summaryManaged(boolean ofBatch, File file, int result, int site, long tid) {
        // a summary the import retries at the end is noted for its tournament
        String path = engine.isEnabled() && XSyncPuller.isRetriedAtEnd(result) ? relative(file) : null;
        if (path != null) {
            try {
                tables.putSummary(site, tid, path);
            } catch (Exception e) {
                SelnolinUtils.error("xsync: " + path + " not noted, " + e);
            }
        }
    }

    /** Set the state of every import record of the file from the parse result, and note the content imported. */
    private void mark(String path, int result) throws java.sql.SQLException {
        List<XSyncTables.Row> rows = tables.byFile(path);
        // Try counting for a file that keeps failing with -3 or -12: imports 0 becomes 1, then 1
        // becomes 2, and at 2 the file is refused with imports at 3. Any other result that is not
        // an import refuses the file at once, without counting a try.
        for (XSyncTables.Row r : rows) {
            if (XSyncPuller.isImportedResult(result)) {
                r.state = "imported";
                tables.putContent(r.sha, result, true);
            } else if (isTry(result) && r.imports + 1 < 3) {
                r.imports++;
            } else {
                r.state = "refused";
                if (isTry(result)) {
                    r.imports++;
                }
            }
            // The last result is stored in every branch, including one that leaves the state as it
            // was.
            r.result = result;
            tables.putRow(r);
        }
        if (!rows.isEmpty() && result == -11) {
            SelnolinUtils.info("xsync: " + path + " waits for its Coinpoker hero, none in its path (Coinpoker/<year>/<month>/<hero>/)"
                    + " and no game of that table or tournament with its hero here: tried again at each start, imported once a file of that game"
                    + " with its hero is (one received with its hero folder, or yours imported with the hero dialog)");
        } else if (!rows.isEmpty() && !XSyncPuller.isImportedResult(result)) {
            SelnolinUtils.info("xsync: " + path + " refused by the import, code " + result
                    + (result > 0 ? " (" + engine.errorLabel(result) + ")" : ""));
        }
    }

    /** The results that count as a try, the file is imported again until its tries are spent. */
    private static boolean isTry(int result) {
        return result == -3 || result == -12;
    }

    @Override
    public boolean mayGoOn() {
        if (!engine.isEnabled()) {
            return false;
        }
        if (env.isPlaying()) {
            // This flag tells finished that the stop came from play or a moving folder, so it is
            // not recorded as a user stop.
            stoppedForPlay = true;
            SelnolinUtils.info("xsync: import of the received files paused, a table is played");
            return false;
        }
        if (engine.isMoving()) {
            stoppedForPlay = true;
            SelnolinUtils.info("xsync: import of the received files paused, the processed folder moves");
            return false;
        }
        return true;
    }

    /**
     * Only one of three things is noted: marking the files (complete), the error time (failed), or
     * the user stop. A yielded, paused or disabled batch records nothing.
     */
    @Override
    public void finished(boolean complete, boolean yielded, boolean failed) {
        try {
            if (complete) {
                // mark the files of the batch no event told about
                for (String path : new ArrayList<>(batchFiles.keySet())) {
                    if (!reported.contains(path)) {
                        mark(path, -10);
                    }
                }
            } else if (failed) {
                errorAt = System.currentTimeMillis();
                SelnolinUtils.info("xsync: import of the received files ended by an error, the file it was on counted"
                        + " one try; the received files are imported again in 6 hours or at the next start"
                        + " of the software");
            } else if (!yielded && !stoppedForPlay && engine.isEnabled()) {
                userStoppedAt = System.currentTimeMillis();
                SelnolinUtils.info("xsync: import of the received files stopped by the user, again in 6 hours"
                        + " or at the next start");
            }
        } catch (Exception e) {
            SelnolinUtils.error("xsync: " + e, e);
        } finally {
            // These steps run in finally, so the batch is always closed and the engine is always
            // told, even after an exception.
            batchFiles = Collections.emptyMap();
            batchDone = true;
            engine.batchFinished(complete);
        }
    }

    /** The file's path under the processed folder when it is one of its mirrored files, else null. */
    private String relative(File file) {
        String path = processedPath(file);
        return path != null && ProcessedStore.isMirror(env.processedFolder(), file) ? path : null;
    }

    /** The file's path under the processed folder, null when it lies outside of it. */
    private String processedPath(File file) {
        String root = env.processedFolder().getAbsolutePath();
        String abs = file.getAbsolutePath();
        // The prefix is compared without regard to case.
        if (!abs.regionMatches(true, 0, root, 0, root.length())) {
            return null;
        }
        // Example: root D:\p and file D:\p\a\b.txt give a/b.txt. The root itself gives an empty
        // string.
        String rel = abs.substring(root.length()).replace('\\', '/');
        return rel.startsWith("/") ? rel.substring(1) : rel;
    }

    /** The sha-256 of the first size bytes of the file, null when it is shorter than that. */
    static String sha256(File file, long size) throws IOException {
        MessageDigest digest = XSyncScanner.sha256();
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()), 65536)) {
            byte[] buffer = new byte[65536];
            long left = size;
            while (left > 0) {
                // The cast cannot overflow, since the length read is at most 65536. Example: size
                // 100000 is read as 65536 and then 34464 bytes.
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    return null;
                }
                digest.update(buffer, 0, n);
                left -= n;
            }
        }
        return XSyncTables.hex(digest.digest());
    }
}
