/*
 * Receives the files that other sources published to the cloud and stores them in numbered mirror
 * folders under _cloud in the processed folder. page() runs first: it reads the change feed from a
 * saved cursor into the inbox table and marks events from this station's own sources as skipped.
 * resolve() then takes pending inbox rows in batches. It settles each row without the network
 * where it can: from a content result already recorded, from a copy already in the mirror or held
 * by a twin row, or from a local copy checked by hash. It downloads the rest through URLs fetched
 * by URLS. Every settled or failed row is written back through finish or fail, which also update
 * the session counters. aliasOf and alias tie each source to one numbered mirror folder that holds
 * a marker with the source id.
 */
package com.selnolin.x3.server.cloud.xsync;

import com.fasterxml.jackson.databind.JsonNode;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.dbutils.DbUtils;

/**
 * Réception : la bobine des échanges est relue, puis les fichiers des autres
 * sources sont recopiés depuis ce poste ou téléchargés, et rangés dans le
 * dossier miroir de leur source sous _cloud.
 */
class XSyncPuller {

    /** échanges par appel de la bobine */
    static final int PAGE = 1000;
    /** échanges résolus par lot, et contenus par appel de URLS */
    static final int RESOLVE_BATCH = 200;
    static final int URLS_MAX = 200;
    static final int FEED_FILES = 500;
    static final int FEED_ROWS = 2000;
    /** essais avant d'attendre le lancement suivant */
    static final int MAX_TRIES = 5;
    static final int MAX_IMPORTS = 3;
    static final int[] RETRIED_WHEN_CHANGED = {2, 32};
    /**
     * Length limits checked in target(). The absolute target path plus a margin of 25 must not
     * exceed MAX_PATH, and the parent folder's path plus 10 must not exceed MAX_DIR; otherwise the
     * row fails for good with FAIL_PATH.
     */
    static final int MAX_PATH = 259;
    static final int MAX_DIR = 247;

    /** échange de ce poste ou d'une de ses sources */
    static final int OWN = 1;
    /**
     * Result given when the content already has a final imported result (IMPORTED or DUPLICATE in
     * GameLoadingThreadCodes).
     */
    static final int IMPORTED = 2;
    /**
     * Result given when the content has no result yet but is present on this station and its game
     * is already stored in the database.
     */
    static final int HELD = 3;
    /** contenu déjà présent dans le miroir sans autre échange qui s'y rapporte */
    static final int CONTAINED = 5;
    /** chemin absent ou impossible à écrire ici */
    static final int FAIL_PATH = -20;
    static final int FAIL_CONTENT = -21;
    /** non téléchargé */
    static final int FAIL_STORAGE = -22;
    /** non écrit dans le miroir */
    static final int FAIL_WRITE = -23;
    /**
     * How the mirror file was obtained. finish() uses it to count downloaded, copied or there; 0
     * counts none of them.
     */
    static final int HOW_DOWNLOADED = 1;
    static final int HOW_COPIED = 2;
    static final int HOW_THERE = 3;

    /**
     * Result codes that isFinal treats as not final, so a content carrying one of them is examined
     * again rather than settled. The RETRIED_AT_END codes also pick the error labels that name
     * refused-summary folders.
     */
    static final int[] RETRIED_AT_END = {5, 6, 12};
    static final int[] RETRIED_LATER = {2, 32, -3, -11, -12};

    /**
     * Used to write marker files and to read the properties bundles.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** trace du processus dans les noms des fichiers de travail */
    private static final String JVM = jvmTag();

    private final XSyncEnv env;
    private final XSyncClient client;
    private final XSyncTables tables;
    /**
     * Root for every relative path handled by rel() and file(); the inbox rows store their files
     * relative to it.
     */
    private final File processed;
    /** _cloud sous le dossier traité */
    private final File cloud;
    private final String source;
    /**
     * Sources counted as this station's own. Their events are skipped and never received.
     */
    private final Set<String> ownSources;
    private final Map<String, String> labels;
    private final XSyncUploader.Stop stop;
    private final ProcessedStore store;
    /**
     * Maps a sha to the relative path of a local file with that content, built in the constructor.
     */
    private final Map<String, String> ownContents;
    /** contenus propres rangés parmi les relevés refusés */
    private final Set<String> refusedOwn = new HashSet<String>();
    /**
     * Source id to mirror folder number. Loaded lazily from the tables in aliasOf, and one entry
     * is dropped again when alias() loses a marker race.
     */
    private Map<String, Integer> aliases;
    /**
     * Lower-cased FILE_PATHS path to {SITE_ID_T, TID, SESSION_TYPE}, read once by filePaths().
     */
    private Map<String, long[]> filePaths;
    /** par partie rencontrée : déjà stockée en base ou non */
    private final Map<String, Boolean> gameStored = new HashMap<String, Boolean>();

    /** compteurs de cette session */
    int read, downloaded, copied, there, failed, mirrored, skipped, refused, resolved, fetchedNew;

    /**
     * Result codes as recorded per content. IMPORTED and DUPLICATE count as loaded. FAILED,
     * HERO_UNKNOWN and ERROR are in RETRIED_LATER, so they are not final; ROOM_UNKNOWN and
     * NOT_TAKEN are final.
     */
    static final class GameLoadingThreadCodes {
        static final int IMPORTED = -2;
        static final int DUPLICATE = 99;
        static final int ROOM_UNKNOWN = -1, FAILED = -3, NOT_TAKEN = -10, HERO_UNKNOWN = -11, ERROR = -12;
    }

    /** signal de coupure, remonté proprement au lieu d'un échec réel */
    static final class Stopped extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Indexes the local files by sha. For a sha met twice, a history path replaces a mirror-only
     * path but never the reverse. Example: "Errors/x/a" seen first and then "Site/h.txt" with the
     * same sha gives "Site/h.txt"; in the reverse order "Site/h.txt" stays.
     */
    XSyncPuller(XSyncEnv env, XSyncClient client, XSyncTables tables, File processed, String source,
                Set<String> ownSources, Map<String, String> labels, Map<String, XSyncTables.Local> local,
                XSyncUploader.Stop stop) {
        this.env = env;
        this.client = client;
        this.tables = tables;
        this.processed = processed;
        // Each source's mirror folder is a numbered child of this folder.
        this.cloud = new File(processed, "_cloud");
        this.source = source;
        this.ownSources = ownSources;
        this.labels = labels;
        this.stop = stop;
        this.store = new ProcessedStore(processed);
        this.ownContents = new HashMap<String, String>();
        for (Map.Entry<String, XSyncTables.Local> e : local.entrySet()) {
            String known = ownContents.get(e.getValue().sha);
            if (known == null || isMirrorOnly(known)) {
                // un chemin d'historique l'emporte sur un chemin de miroir
                ownContents.put(e.getValue().sha, e.getKey());
            }
            // The sha is recorded as refused own content even when another path won the map above;
            // heldAndImported then asks for a finished game.
            if (isRefusedSummaryPath(e.getKey())) {
                refusedOwn.add(e.getValue().sha);
            }
        }
    }

    /**
     * Takes the runtime name up to its first '@' (when the '@' is past position 0) and strips
     * every non-alphanumeric character. Example: "1234@host" gives "1234". The tag prefixes every
     * work file so cleanTemp can recognise this process's leftovers.
     */
    private static String jvmTag() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int at = name.indexOf('@');
        return (at > 0 ? name.substring(0, at) : name).replaceAll("[^0-9A-Za-z]", "");
    }

    /**
     * Called between pages, batches and downloads, so a stop request unwinds through Stopped
     * instead of an ordinary failure.
     */
    private void checkStop() throws Stopped {
        if (stop.now()) {
            throw new Stopped();
        }
    }

    /**
     * Un autre compte : le journal des reçus est vidé pour être relu.
     */
    static void checkAccount(XSyncTables tables, String pseudo) throws SQLException {
        // The lower-cased pseudo is hashed, so case differences map to the same account. On a
        // first run the stored value is null: the inbox is cleared and the hash stored without
        // logging.
        String account = XSyncTables.pathHash(pseudo.toLowerCase(Locale.ROOT));
        String known = tables.state("pull_account");
        if (!account.equals(known)) {
            if (known != null) {
                SelnolinUtils.info("xsync: another account, the received files' journal is read again");
            }
            tables.clearInbox();
            tables.putState("pull_account", account);
        }
    }

    /**
     * Relit la bobine depuis son curseur et inscrit les échanges. Ceux de ce
     * poste y sont inscrits comme ignorés, jamais reçus.
     * @return false si le service ne connaît pas l'opération
     */
    boolean page() throws IOException, SQLException, Stopped {
        // The cursor is the last saved "next" value, or 0 when nothing has been saved.
        String value = tables.state("pull_seq");
        long cursor = value == null ? 0 : Long.parseLong(value);
        boolean more;
        do {
            checkStop();
            // Copied into a final local so the anonymous call can read it.
            final long after = cursor;
            JsonNode page;
            try {
                page = XSyncFiles.patiently(new XSyncFiles.Call() {
                    @Override
                    public JsonNode call() throws IOException {
                        return client.changes(source, after, PAGE);
                    }
                }, stop);
            } catch (XSyncException e) {
                // A 400 ending in ": unknown op" means the service lacks the change feed. The
                // method returns false with the cursor unchanged; any other failure propagates.
                if (e.status == 400 && e.getMessage().endsWith(": unknown op")) {
                    return false;
                }
                throw e;
            }
            List<XSyncTables.Row> rows = new ArrayList<XSyncTables.Row>();
            // Each event becomes a "listed" row. A non-textual or missing path is kept as an empty
            // path but marked failed below.
            for (JsonNode ev : page.path("events")) {
                String path = ev.path("path").isTextual() ? ev.path("path").asText() : null;
                String from = ev.path("source").asText();
                XSyncTables.Row row = new XSyncTables.Row(ev.path("seq").asLong(), from,
                        path == null ? "" : path, ev.path("sha").asText(),
                        ev.path("size").asLong(), ev.path("mtime").asLong(), ev.path("kind").asText(""), "listed");
                // Events from this station's own sources are stored as skipped with OWN, so
                // resolve never picks them up.
                if (ownSources.contains(from) || from.equals(source)) {
                    row.state = "skipped";
                    row.result = OWN;
                } else if (path == null) {
                    row.state = "failed";
                    row.result = FAIL_PATH;
                    SelnolinUtils.error("xsync: event " + row.seq + " has no path, not received");
                }
                rows.add(row);
            }
            // The rows are stored before the cursor is moved past them, so an interruption between
            // these steps reads the page again instead of losing it.
            tables.addInbox(rows);
            read += rows.size();
            env.checkpoint("pull.page");
            // A missing "next" keeps the current cursor, and a missing "more" ends the loop.
            cursor = page.path("next").asLong(cursor);
            tables.putState("pull_seq", Long.toString(cursor));
            more = page.path("more").asBoolean(false);
        } while (more);
        return true;
    }

    /** Résout les échanges en attente, sur ce poste d'abord, puis par téléchargement. */
    void resolve(Progress progress) throws IOException, SQLException, Stopped {
        // Work files of this process and files older than a day are removed before new ones are
        // made.
        File temp = pullFolder();
        cleanTemp(temp);
        // Taken once, so every batch is queried with the same time.
        long now = System.currentTimeMillis();
        // Sequence numbers already handled in this call. A row that toResolve returns again is not
        // handled twice. The loop ends when a batch brings no new row.
        Set<Long> done = new HashSet<Long>();
        while (true) {
            checkStop();
            List<XSyncTables.Row> rows = tables.toResolve(now, RESOLVE_BATCH);
            List<XSyncTables.Row> todo = new ArrayList<XSyncTables.Row>();
            for (XSyncTables.Row row : rows) {
                if (done.add(row.seq)) {
                    todo.add(row);
                }
            }
            if (todo.isEmpty()) {
                return;
            }
            List<XSyncTables.Row> toGet = new ArrayList<XSyncTables.Row>();
            for (XSyncTables.Row row : todo) {
                if (!resolveLocally(row, temp)) {
                    toGet.add(row);
                }
                // Counted per row, whether it was settled here or queued for download.
                progress.resolved(1);
            }
            if (!toGet.isEmpty()) {
                // Rows of the batch that no local route settled are downloaded together before the
                // next batch is asked for.
                download(toGet, temp);
            }
            progress.counts();
        }
    }

    /**
     * Résout l'échange sans téléchargement quand c'est possible.
     * @return false s'il faut le télécharger
     */
    private boolean resolveLocally(XSyncTables.Row row, File temp) throws IOException, SQLException {
        // Counts every attempt, whatever its outcome.
        resolved++;
        if (ownSources.contains(row.source)) {
            return finish(row, "skipped", null, 0, OWN);
        }
        // A path that cannot be written here fails for good (forGood), so it is not retried by
        // time.
        File target = target(row);
        if (target == null) {
            return fail(row, FAIL_PATH, true, "its path cannot be written here");
        }
        // Mirror-only paths are never classified or imported, so the content-result checks are
        // skipped for them.
        boolean mirrorOnly = isMirrorOnly(row.path);
        if (!mirrorOnly) {
            // un contenu déjà classé garde son résultat
            Integer result = tables.content(row.sha);
            // A final result settles the row. Imported results become "skipped" with IMPORTED; any
            // other final code becomes "refused" with that code. Example: -10 is final and not
            // imported, so the row is refused with -10. For -3, which is in RETRIED_LATER,
            // resolution continues below.
            if (result != null && isFinal(result)) {
                return finish(row, isImportedResult(result) ? "skipped" : "refused", null,
                        0, isImportedResult(result) ? IMPORTED : result);
            }
            // jamais classé, mais présent sur ce poste et sa partie déjà en base
            if (result == null && heldAndImported(row)) {
                return finish(row, "skipped", null, 0, HELD);
            }
        }
        String state = mirrorOnly ? "mirror" : "fetched";
        // Content already at the target, or beside it in the same folder, is taken as it is.
        File holder = held(target, row);
        if (holder != null) {
            return finish(row, state, holder, HOW_THERE, 0);
        }
        // A twin is another row with the same sha whose file still holds that sha and size. Its
        // file is reused without copying. A fetched twin serves any row; a mirror twin serves only
        // mirror-only rows.
        for (XSyncTables.Row twin : tables.bySha(row.sha)) {
            if (twin.seq != row.seq && twin.file != null
                && ("fetched".equals(twin.state) || mirrorOnly && "mirror".equals(twin.state))) {
                File file = file(twin.file);
                if (XSyncFiles.holds(file, row.sha, row.size)) {
                    return finish(row, state, file, HOW_THERE, 0);
                }
            }
        }
        // Candidates are tried in the order localCopies gives. copyVersion checks size and sha,
        // and a false return moves on to the next candidate.
        for (File local : localCopies(row)) {
            // Named by process tag and sha, and deleted whether or not the write succeeded.
            File raw = new File(temp, JVM + "-" + row.sha + ".raw");
            try {
                if (!XSyncFiles.copyVersion(local, row.size, row.sha, raw)) {
                    continue;
                }
                env.checkpoint("pull.copy");
                return write(row, raw, target, state, HOW_COPIED);
            } finally {
                Files.deleteIfExists(raw.toPath());
            }
        }
        // No local route worked, so resolve downloads the row.
        return false;
    }

    /** Obtient le reste par URLS et GET, au plus quatre à la fois. */
    private void download(List<XSyncTables.Row> rows, File temp) throws IOException, SQLException, Stopped {
        // Deduplicates the shas and keeps their order, so two rows with the same content cause one
        // download.
        Set<String> shas = new LinkedHashSet<String>();
        for (XSyncTables.Row row : rows) {
            shas.add(row.sha);
        }
        Map<String, File> raws = new HashMap<String, File>();
        Map<String, String> errors = new HashMap<String, String>();
        List<String> all = new ArrayList<String>(shas);
        // URLS is asked for at most RESOLVE_BATCH shas per call. Example: 450 shas give slices
        // 0–199, 200–399 and 400–449.
        for (int from = 0; from < all.size(); from += RESOLVE_BATCH) {
            checkStop();
            List<String> batch = all.subList(from, Math.min(all.size(), from + RESOLVE_BATCH));
            fetch(batch, temp, raws, errors, true);
        }
        try {
            if (!raws.isEmpty()) {
                // seulement si quelque chose est arrivé
                env.checkpoint("pull.get");
            }
            // A sha with no raw file fails the row with FAIL_STORAGE, retryable later, together
            // with the recorded error.
            for (XSyncTables.Row row : rows) {
                File raw = raws.get(row.sha);
                if (raw == null) {
                    fail(row, FAIL_STORAGE, false, "not downloaded, " + errors.get(row.sha));
                    continue;
                }
                File target = target(row);
                String state = isMirrorOnly(row.path) ? "mirror" : "fetched";
                // Unlike the local pass, only fetched twins are reused here, whatever the row's
                // state.
                File holder = held(target, row);
                if (holder == null) {
                    for (XSyncTables.Row twin : tables.bySha(row.sha)) {
                        if (twin.seq != row.seq && twin.file != null && "fetched".equals(twin.state)
                            && XSyncFiles.holds(file(twin.file), row.sha, row.size)) {
                            holder = file(twin.file);
                            break;
                        }
                    }
                }
                if (holder != null) {
                    finish(row, state, holder, HOW_THERE, 0);
                } else {
                    write(row, raw, target, state, HOW_DOWNLOADED);
                }
            }
        } finally {
            // The raw files are deleted even after write() has stored them, and also when an
            // exception leaves the loop early.
            for (File raw : raws.values()) {
                Files.deleteIfExists(raw.toPath());
            }
        }
    }

    /**
     * @param seize au premier passage, les contenus refusés en 403 ou 404 sont
     *              redemandés une fois avec de nouvelles adresses
     */
    private void fetch(List<String> batch, File temp, Map<String, File> raws,
                       Map<String, String> errors, boolean seize) throws IOException, Stopped {
        // Final alias so the anonymous URLS call can read the batch.
        final List<String> shas = batch;
        JsonNode gets = XSyncFiles.patiently(new XSyncFiles.Call() {
            @Override
            public JsonNode call() throws IOException {
                return client.urls(shas);
            }
        }, stop);
        // Shas missing from the "get" list are recorded below as absent from the cloud and are not
        // downloaded.
        Map<String, String> urls = new HashMap<String, String>();
        for (JsonNode get : gets.path("get")) {
            urls.put(get.path("sha").asText(), get.path("url").asText());
        }
        // Four daemon threads at minimum priority, so pending downloads do not keep the JVM alive.
        ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "xsync get");
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
        });
        // Keeps the batch order when results are collected.
        Map<String, Future<File>> futures = new LinkedHashMap<String, Future<File>>();
        try {
            for (final String sha : batch) {
                String url = urls.get(sha);
                if (url == null) {
                    errors.put(sha, "the cloud does not have it");
                    continue;
                }
                futures.put(sha, pool.submit(new Callable<File>() {
                    @Override
                    public File call() throws Exception {
                        // A task that starts after a stop request returns null: no raw file and no
                        // error are recorded for it.
                        if (stop.now()) {
                            return null;
                        }
                        // The compressed download goes to a .part file that is always deleted. The
                        // unpacked file is kept only when gunzip's return value equals the
                        // expected sha.
                        File gz = new File(temp, JVM + "-" + sha + ".gz.part");
                        File raw = new File(temp, JVM + "-" + sha + ".raw");
                        try {
                            client.get(url, gz);
                            if (!XSyncFiles.gunzip(gz, raw).equals(sha)) {
                                Files.deleteIfExists(raw.toPath());
                                throw new IOException("its content is not the one recorded");
                            }
                            return raw;
                        } finally {
                            Files.deleteIfExists(gz.toPath());
                        }
                    }
                }));
            }
            List<String> again = new ArrayList<String>();
            IOException last = null;
            int ok = 0;
            // get() waits for each task in turn. A task failure arrives wrapped, so its cause is
            // unwrapped below.
            for (Map.Entry<String, Future<File>> f : futures.entrySet()) {
                try {
                    File raw = f.getValue().get();
                    if (raw != null) {
                        raws.put(f.getKey(), raw);
                        ok++;
                    }
                } catch (Exception e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    // On the first pass, 403 and 404 answers are asked for once more with fresh
                    // URLs (seize false). On that second pass they are recorded as errors like any
                    // other.
                    if (seize && cause instanceof XSyncException
                        && (((XSyncException) cause).status == 403 || ((XSyncException) cause).status == 404)) {
                        again.add(f.getKey());
                    } else {
                        errors.put(f.getKey(), String.valueOf(cause.getMessage()));
                        if (cause instanceof IOException) {
                            last = (IOException) cause;
                        }
                    }
                }
            }
            // Checked after every task has ended and before any retry.
            checkStop();
            if (!again.isEmpty()) {
                fetch(again, temp, raws, errors, false);
            } else if (ok == 0 && last != null && last instanceof XSyncException
                && ((XSyncException) last).status == 0 && futures.size() > 1) {
                // rien de reçu et une erreur réseau : le lot est abandonné
                throw last;
            }
        } finally {
            // Interrupts any task still running, for example after Stopped or a thrown error.
            pool.shutdownNow();
        }
    }

    /** Date le fichier de la mtime reçue et le range dans le dossier miroir. */
    private boolean write(XSyncTables.Row row, File raw, File target, String state, int how)
        throws IOException, SQLException {
        // The raw file takes the event's mtime before it is stored.
        Files.setLastModifiedTime(raw.toPath(), FileTime.fromMillis(row.mtime));
        ProcessedStore.Result written;
        try {
            // Makes sure the source's mirror folder is marked for this source. A marker naming
            // another source throws, and the row fails with FAIL_WRITE, retryable.
            alias(row.source);
            written = store.copyInKeeping(raw, target, true);
        } catch (IOException e) {
            return fail(row, FAIL_WRITE, false, "not written, " + e.getMessage());
        }
        env.checkpoint("pull.write");
        // When the content is already in the mirror, the row shares that file if another row
        // points to it, or if the row is mirror-only. Otherwise the row is skipped with CONTAINED.
        if (written.outcome == ProcessedStore.Outcome.ALREADY_CONTAINED) {
            // le contenu est déjà là et un autre échange s'y rapporte
            for (XSyncTables.Row other : tables.byFile(rel(written.file))) {
                if (other.seq != row.seq) {
                    return finish(row, state, written.file, HOW_THERE, 0);
                }
            }
            if ("mirror".equals(state)) {
                return finish(row, state, written.file, HOW_THERE, 0);
            }
            return finish(row, "skipped", written.file, HOW_THERE, CONTAINED);
        }
        // The store kept another file beside the written one. Rows that pointed at the written
        // path, but whose content now matches the kept file, are moved onto the kept file.
        if (written.kept != null) {
            // les échanges dont le contenu est celui gardé à côté suivent ce fichier
            for (XSyncTables.Row other : tables.byFile(rel(written.file))) {
                if (other.seq != row.seq && !XSyncFiles.holds(written.file, other.sha, other.size)
                    && XSyncFiles.holds(written.kept, other.sha, other.size)) {
                    other.file = rel(written.kept);
                    tables.putRow(other);
                }
            }
        }
        return finish(row, state, written.file, how, 0);
    }

    /**
     * Settles a row: clears nextTry, saves the row, and counts it by state and by how. It always
     * returns true, so resolveLocally's callers treat the row as settled and do not download it.
     */
    private boolean finish(XSyncTables.Row row, String state, File file, int how, int result)
        throws SQLException {
        row.state = state;
        row.file = file == null ? null : rel(file);
        row.how = how;
        row.result = result;
        row.nextTry = 0;
        tables.putRow(row);
        if ("fetched".equals(state)) {
            fetchedNew++;
        } else if ("mirror".equals(state)) {
            mirrored++;
        } else if ("skipped".equals(state)) {
            skipped++;
        } else if ("refused".equals(state)) {
            refused++;
        }
        if (how == HOW_DOWNLOADED) {
            downloaded++;
        } else if (how == HOW_COPIED) {
            copied++;
        } else if (how == HOW_THERE) {
            there++;
        }
        return true;
    }

    /**
     * Records a failure and returns true, so the row is not queued for download. A permanent
     * failure, or the MAX_TRIES-th try, gets nextTry 0 and an error log. Otherwise the wait is
     * 2^tries minutes: tries 1, 2, 3, 4 give 2, 4, 8 and 16 minutes.
     */
    private boolean fail(XSyncTables.Row row, int reason, boolean forGood, String why)
        throws SQLException {
        row.state = "failed";
        row.result = reason;
        row.tries++;
        if (forGood || row.tries >= MAX_TRIES) {
            row.nextTry = 0;
            SelnolinUtils.error("xsync: " + mirrorPath(row) + " not received, " + why
                + (forGood ? "" : " (" + row.tries + " tries, tried again at the next start)"));
        } else {
            row.nextTry = System.currentTimeMillis() + (1L << row.tries) * 60_000;
            SelnolinUtils.info("xsync: " + mirrorPath(row) + " not received, " + why + ", tried again later");
        }
        tables.putRow(row);
        failed++;
        return true;
    }

    /** Chemin rangé seulement dans le miroir, jamais importé. */
    static boolean isMirrorOnly(String path) {
        // Mirror-only covers three cases: the first segment is one of two named top folders
        // (case-insensitive); XSyncScanner.isSource accepts the path; or the last segment is not a
        // history name. Example: "Site/a.png" is mirror-only, "Site/hand.txt" is not.
        String[] parts = path.split("/");
        String first = parts[0].toLowerCase(Locale.ROOT);
        return first.equals("errors") || first.equals("pokerstars support hh")
            || XSyncScanner.isSource(path)
            || !isHistoryName(parts[parts.length - 1]);
    }

    /** Le nom d'un fichier d'historique. */
    static boolean isHistoryName(String name) {
        // The name qualifies if it has no dot, contains a €, $ or £ sign, "..." or "). (", or ends
        // with one of four suffixes. The suffix test is case-sensitive. Example: "Table 1"
        // qualifies.
        return name.indexOf('.') == -1
            || name.indexOf('\u20ac') != -1 || name.indexOf('$') != -1
            || name.indexOf('\u00a3') != -1 || name.indexOf("...") != -1 || name.indexOf("). (") != -1
            || name.endsWith(".txt") || name.endsWith(".log") || name.endsWith(".xml") || name.endsWith(".ots");
    }

    static boolean isFinal(int result) {
        // -100 and every code in the two retry lists are not final; any other code, zero included,
        // is final.
        if (result == -100) {
            return false;
        }
        for (int code : RETRIED_AT_END) {
            if (code == result) {
                return false;
            }
        }
        for (int code : RETRIED_LATER) {
            if (code == result) {
                return false;
            }
        }
        return true;
    }

    /** Le contenu a été chargé. */
    static boolean isImportedResult(int result) {
        // Only these two codes mean the content was loaded.
        return result == GameLoadingThreadCodes.IMPORTED || result == GameLoadingThreadCodes.DUPLICATE;
    }

    static boolean isRetriedAtEnd(int result) {
        for (int code : RETRIED_AT_END) {
            if (code == result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Langues dont les libellés d'erreur nomment les dossiers des relevés refusés,
     * {@code Errors/<site>/<libellé>/...}.
     */
    private static final String[] LANGUAGES = {"fr_FR", "en_EN", "es_ES", "it_IT", "pt_PT"};
    /**
     * Built once by refusedLabels() and then shared.
     */
    private static Set<String> refusedLabels;

    /**
     * The path must have four or five segments, with "Errors" (any case) first. With five
     * segments, the fourth must match SIDE_FOLDER. The third segment, lower-cased, must then be
     * one of the refused labels. Example: "Errors/site/label/file" has four segments.
     */
    static boolean isRefusedSummaryPath(String path) {
        String[] parts = path.split("/");
        if (parts.length < 4 || parts.length > 5 || !parts[0].equalsIgnoreCase("Errors")
            || parts.length == 5 && !ProcessedStore.SIDE_FOLDER.matcher(parts[3]).matches()) {
            return false;
        }
        return refusedLabels().contains(parts[2].toLowerCase(Locale.ROOT));
    }

    /**
     * Collects the error labels of the RETRIED_AT_END codes in each listed language, plus those
     * from I18NManager. A missing bundle is skipped, a bundle that fails to read is logged, and
     * I18NManager failures are ignored. Synchronized so the set is built only once.
     */
    private static synchronized Set<String> refusedLabels() {
        if (refusedLabels == null) {
            Set<String> labels = new HashSet<String>();
            for (String language : LANGUAGES) {
                InputStream in = XSyncPuller.class
                    .getResourceAsStream("/i18n/MessagesBundleX3_" + language + ".properties");
                if (in == null) {
                    continue;
                }
                try {
                    PropertyResourceBundle bundle = new PropertyResourceBundle(new InputStreamReader(in, UTF8));
                    for (int code : RETRIED_AT_END) {
                        labels.add(bundle.getString("import.error." + code).toLowerCase(Locale.ROOT));
                    }
                } catch (Exception e) {
                    SelnolinUtils.error("xsync: the " + language + " labels not read, " + e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            for (int code : RETRIED_AT_END) {
                try {
                    labels.add(I18NManager.getMessage("import.error." + code).toLowerCase(Locale.ROOT));
                } catch (Throwable ignored) {
                }
            }
            // Published only once it is complete.
            refusedLabels = labels;
        }
        return refusedLabels;
    }

    /** Son chemin dans le miroir, ou null s'il ne peut être écrit ici. */
    private File target(XSyncTables.Row row) throws SQLException {
        // A path that Windows refuses makes the row impossible to store here.
        if (XSyncFiles.WINDOWS && XSyncFiles.windowsRefuses(row.path)) {
            return null;
        }
        // The source's numbered folder under _cloud; asking for it may assign a new number.
        File root = new File(cloud, Integer.toString(aliasOf(row.source)));
        File target = XSyncFiles.target(root, row.path);
        if (target == null) {
            return null;
        }
        if (target.getAbsolutePath().length() + 25 > MAX_PATH
            || target.getParentFile().getAbsolutePath().length() + 10 > MAX_DIR) {
            return null;
        }
        return target;
    }

    /** Là où le contenu est déjà, sous le nom prévu ou à côté. */
    private static File held(File target, XSyncTables.Row row) throws IOException {
        // Checks the exact target first. Beside it is checked only when the parent folder exists.
        if (XSyncFiles.holds(target, row.sha, row.size)) {
            return target;
        }
        return target.getParentFile().isDirectory() ? XSyncFiles.heldBeside(target, row.sha, row.size) : null;
    }

    /**
     * Les copies possibles sur ce poste : le fichier propre de même contenu, le
     * fichier au même chemin, puis les autres reçus de même contenu.
     */
    private List<File> localCopies(XSyncTables.Row row) throws SQLException {
        // The own file comes first, then the file at the same path if it is at least as long as
        // expected (its hash is checked later by copyVersion), then every twin that has a file,
        // whatever its state.
        List<File> files = new ArrayList<File>();
        String own = ownContents.get(row.sha);
        if (own != null) {
            files.add(XSyncFiles.target(processed, own));
        }
        File same = XSyncFiles.target(processed, row.path);
        if (same != null && same.isFile() && same.length() >= row.size) {
            files.add(same);
        }
        for (XSyncTables.Row twin : tables.bySha(row.sha)) {
            if (twin.seq != row.seq && twin.file != null) {
                files.add(file(twin.file));
            }
        }
        // Only the own entry can be null here, when XSyncFiles.target gave no file.
        files.remove(null);
        return files;
    }

    /**
     * Le contenu est présent sur ce poste, sous un nom propre ou au même chemin,
     * et sa partie est déjà stockée en base.
     */
    private boolean heldAndImported(XSyncTables.Row row) throws IOException, SQLException {
        // The own file counts only if it still holds the sha and size. Otherwise the file at the
        // row's path is tried, and that path becomes the one looked up.
        String own = ownContents.get(row.sha);
        File file = own == null ? null : XSyncFiles.target(processed, own);
        if (file != null && !XSyncFiles.holds(file, row.sha, row.size)) {
            file = null;
        }
        if (file == null) {
            // le même contenu peut déjà se trouver au même chemin
            File same = XSyncFiles.target(processed, row.path);
            if (same != null && XSyncFiles.holds(same, row.sha, row.size)) {
                own = row.path;
                file = same;
            }
        }
        // Mirror-only local paths are never imported, so they cannot prove the game is stored.
        if (file == null || isMirrorOnly(own)) {
            return false;
        }
        // The lookup key is the path with a leading "/", lower-cased, to match how filePaths()
        // normalises FILE_PATHS.
        long[] game = filePaths().get(("/" + own).toLowerCase(Locale.ROOT));
        // If the content is a refused own summary, the game must also have STATE = 1.
        return game != null && gameStored(game, refusedOwn.contains(row.sha));
    }

    /** FILE_PATHS, lue une fois. */
    private Map<String, long[]> filePaths() throws SQLException {
        // Loaded on first use and kept for this puller's life. Backslashes become slashes and
        // paths are lower-cased. Rows with a null path are skipped, and a later duplicate path
        // overwrites an earlier one.
        if (filePaths == null) {
            filePaths = new HashMap<String, long[]>();
            Connection conn = env.connection();
            PreparedStatement pstmt = null;
            ResultSet res = null;
            try {
                pstmt = conn.prepareStatement(
                    "SELECT FILEPATH, SITE_ID_T, TID, SESSION_TYPE FROM FILE_PATHS");
                res = pstmt.executeQuery();
                while (res.next()) {
                    String path = res.getString(1);
                    if (path != null) {
                        filePaths.put(path.replace('\\', '/').toLowerCase(Locale.ROOT),
                            new long[] {res.getLong(2), res.getLong(3), res.getLong(4)});
                    }
                }
            } finally {
                DbUtils.closeQuietly(res);
                DbUtils.closeQuietly(pstmt);
                DbUtils.closeQuietly(conn);
            }
        }
        return filePaths;
    }

    /**
     * The answer is cached per site, game id, session type and summary flag. A session type of 2
     * queries tournaments_v2_h2 and any other value tournaments_v2_h1. Both require NBHANDS > 0.
     */
    private boolean gameStored(long[] game, boolean summaryLoaded) throws SQLException {
        // réponse gardée par partie
        String key = game[0] + " " + game[1] + " " + game[2] + " " + summaryLoaded;
        Boolean stored = gameStored.get(key);
        if (stored == null) {
            int type = game[2] == 2 ? 2 : 1;
            Connection conn = env.connection();
            PreparedStatement pstmt = null;
            ResultSet res = null;
            try {
                pstmt = conn.prepareStatement("SELECT 1 FROM tournaments_v2_h" + type
                    + " WHERE SITE_ID_T = ? AND TID = ? AND NBHANDS > 0"
                    + (summaryLoaded ? " AND STATE = 1" : "") + " LIMIT 1");
                pstmt.setLong(1, game[0]);
                pstmt.setLong(2, game[1]);
                res = pstmt.executeQuery();
                stored = res.next();
            } finally {
                DbUtils.closeQuietly(res);
                DbUtils.closeQuietly(pstmt);
                DbUtils.closeQuietly(conn);
            }
            gameStored.put(key, stored);
        }
        return stored;
    }

    /**
     * A known number is reused if its folder's marker names this source, or if the folder has no
     * marker and does not exist yet. Otherwise the numeric folders (1–6 digits) are scanned and
     * one marked for this source is adopted. Failing that, the source gets the largest known
     * number plus 1. Example: aliases {A:1, B:3} and folders 1, 3, 7 with none marked C give C the
     * number 8.
     */
    private int aliasOf(String from) throws SQLException {
        if (aliases == null) {
            aliases = tables.aliases();
        }
        Integer n = aliases.get(from);
        if (n != null && from.equals(XSyncEngine.readMarker(new File(cloud, Integer.toString(n))))) {
            return n;
        }
        if (n != null && XSyncEngine.readMarker(new File(cloud, Integer.toString(n))) == null
            && !new File(cloud, Integer.toString(n)).exists()) {
            return n;
        }
        int max = 0;
        for (int known : aliases.values()) {
            max = Math.max(max, known);
        }
        File[] folders = cloud.listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (folder.isDirectory() && folder.getName().matches("[0-9]{1,6}")) {
                    int number = Integer.parseInt(folder.getName());
                    max = Math.max(max, number);
                    if (from.equals(XSyncEngine.readMarker(folder))) {
                        aliases.put(from, number);
                        tables.putAlias(from, number, labels.get(from));
                        return number;
                    }
                }
            }
        }
        n = max + 1;
        aliases.put(from, n);
        tables.putAlias(from, n, labels.get(from));
        return n;
    }

    /** Marque le dossier miroir du nom de sa source. */
    private void alias(String from) throws IOException, SQLException {
        // An existing marker must name this source. The marker is created with CREATE_NEW, so if
        // another writer gets there first and names another source, the cached alias is dropped.
        // The next aliasOf then looks for a new folder.
        File folder = new File(cloud, Integer.toString(aliasOf(from)));
        File marker = new File(new File(folder, ".xsync"), "source.id");
        if (marker.isFile()) {
            if (!from.equals(XSyncEngine.readMarker(folder))) {
                throw new IOException("the folder " + folder.getName() + " of the mirror is another source's");
            }
            return;
        }
        Files.createDirectories(marker.getParentFile().toPath());
        try {
            Files.write(marker.toPath(), from.getBytes(UTF8),
                StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
        } catch (FileAlreadyExistsException e) {
            if (!from.equals(XSyncEngine.readMarker(folder))) {
                aliases.remove(from);
                throw new IOException("the folder " + folder.getName() + " of the mirror was taken by another source");
            }
        }
    }

    /**
     * Work folder processed/.xsync/pull, created if absent.
     */
    private File pullFolder() throws IOException {
        File folder = new File(new File(processed, ".xsync"), "pull");
        Files.createDirectories(folder.toPath());
        return folder;
    }

    /**
     * Efface les fichiers de travail de ce processus et ceux de plus d'un jour.
     */
    private static void cleanTemp(File folder) {
        // Removes files that carry this process's tag or are older than 86,400,000 ms (one day). A
        // failed delete is ignored.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        long old = System.currentTimeMillis() - 86_400_000L;
        for (File file : files) {
            if (file.isFile() && (file.getName().startsWith(JVM + "-") || file.lastModified() < old)) {
                file.delete();
            }
        }
    }

    /**
     * Strips the processed prefix, turns backslashes into slashes and drops a leading slash.
     * Example: with processed "/data/p", "/data/p/_cloud/3/a.txt" gives "_cloud/3/a.txt".
     */
    String rel(File file) {
        String root = processed.getAbsolutePath();
        String path = file.getAbsolutePath();
        if (path.startsWith(root)) {
            path = path.substring(root.length());
        }
        path = path.replace('\\', '/');
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * The inverse of rel(), rebuilt from the processed folder one '/'-separated segment at a time.
     */
    File file(String rel) {
        File file = processed;
        for (String part : rel.split("/")) {
            file = new File(file, part);
        }
        return file;
    }

    /**
     * For log messages only. Shows "?" when the source has no known folder number.
     */
    private String mirrorPath(XSyncTables.Row row) {
        Integer n = aliases == null ? null : aliases.get(row.source);
        return "_cloud/" + (n == null ? "?" : n) + "/" + row.path;
    }

    /** Avancement, rafraîchi après chaque lot. */
    interface Progress {
        /**
         * Called once for each row of a batch, whether it was settled locally or queued for
         * download.
         */
        void resolved(int count);
        /**
         * Called after each batch, once its downloads have been handled.
         */
        void counts();
    }

}
