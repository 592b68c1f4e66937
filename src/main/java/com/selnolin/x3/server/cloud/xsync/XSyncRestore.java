package com.selnolin.x3.server.cloud.xsync;

import com.fasterxml.jackson.databind.JsonNode;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Restores a backup source into a processed folder. Lists everything the source holds, compares each file with the
 * local one at its path, and downloads and writes the files that are wanted.
 */
public class XSyncRestore {

    /** One entry of the list, the parsed keys of it. */
    private static final class Entry {
        final String path;
        final String sha;
        final long size;
        final long mtime;

        Entry(String path, String sha, long size, long mtime) {
            this.path = path;
            this.sha = sha;
            this.size = size;
            this.mtime = mtime;
        }
    }

    /** Entries asked per list page, and shas per url request. */
    private static final int LIST_LIMIT = 1000;
    private static final int URLS_MAX = 500;
    private final XSyncClient client;
    private final File processed;
    private final String source;
    private final boolean own;
    private XSyncTables tables;

    /** The outcome of a restore. */
    public static final class Result {
        /**
         * This counts every listed entry, refused paths included.
         */
        public int listed;
        /** The files of the list to download. */
        public int wanted;

        public int created;
        public int extended;
        /** Written to a side folder, the local one kept. */
        public int sideCopies;
        /** Local files the store moved aside and kept. */
        public int keptLocal;

        /** Files the store left as they were. */
        public int unchanged;
        public int failed;
        /** Stopped before every wanted file was handled. */
        public boolean stopped;

        @Override
        public String toString() {
            return "listed " + listed + ", wanted " + wanted
                    + ", created " + created + ", extended " + extended
                    + ", side copies " + sideCopies + ", local kept " + keptLocal
                    + ", unchanged " + unchanged + ", failed " + failed
                    + (stopped ? ", stopped before the end" : "");
        }
    }

    /**
     * @param own true when the backup is this installation's own.
     */
    public XSyncRestore(XSyncClient client, File processed, String source, boolean own) {
        this.client = client;
        this.processed = processed;
        this.source = source;
        this.own = own;
    }

    /**
     * Note the content of every created or extended file in these tables too.
     */
    public XSyncRestore noting(XSyncTables tables) {
        this.tables = tables;
        return this;
    }

    /**
     * List the source, download the wanted files and write them into the processed folder.
     *
     * @param stop consulted before every batch and every 50 fetched files.
     */
    public Result run(XSyncUploader.Stop stop) throws IOException {
        Result r = new Result();
        List<Entry> wanted = new ArrayList<>();
        // The empty cursor asks for the first page. A page without a next cursor reads as empty
        // and ends the listing.
        String next = "";
        do {
            // This copy exists because the anonymous call can only capture an effectively final
            // variable.
            String from = next;
            JsonNode page = XSyncFiles.patiently(new XSyncFiles.Call() {
                @Override
                public JsonNode call() throws IOException {
                    return client.list(source, from, LIST_LIMIT);
                }
            }, stop);
            for (JsonNode entry : page.path("entries")) {
                r.listed++;
                Entry e = new Entry(entry.path("path").asText(), entry.path("sha").asText(),
                        entry.path("size").asLong(), entry.path("mtime").asLong());
                File local = XSyncFiles.target(processed, e.path);
                // A path the target check refuses counts as failed and is never downloaded.
                if (local == null) {
                    SelnolinUtils.error("xsync: restore refuses the path " + e.path);
                    r.failed++;
                    continue;
                }
                try {
                    if (wanted(e, local)) {
                        wanted.add(e);
                    }
                } catch (IOException ex) {
                    SelnolinUtils.error("xsync: restore of " + e.path + " failed, the local file not read, " + ex);
                    r.failed++;
                }
            }
            next = page.path("next").asText("");
        } while (!next.isEmpty());
        r.wanted = wanted.size();
        // Downloads are staged in processed/.xsync/restore, next to the files they are written
        // among.
        File work = new File(new File(processed, ".xsync"), "restore");
        Files.createDirectories(work.toPath());
        // one store for every file of the restore
        ProcessedStore store = new ProcessedStore(processed);
        int handled = 0;
        for (int from = 0; from < wanted.size(); from += URLS_MAX) {
            // The inner loop's break only leaves the batch, so a stop seen there ends the outer
            // loop here.
            if (r.stopped || stop.now()) {
                r.stopped = true;
                break;
            }
            List<Entry> batch = wanted.subList(from, Math.min(wanted.size(), from + URLS_MAX));
            // Entries sharing content ask for their url once.
            Set<String> shas = new LinkedHashSet<>();
            for (Entry e : batch) {
                shas.add(e.sha);
            }
            Map<String, String> urls = new HashMap<>();
            JsonNode resolved = XSyncFiles.patiently(new XSyncFiles.Call() {
                @Override
                public JsonNode call() throws IOException {
                    return client.urls(shas);
                }
            }, stop);
            for (JsonNode g : resolved.path("get")) {
                urls.put(g.path("sha").asText(), g.path("url").asText());
            }
            for (Entry e : batch) {
                // The count runs across batches, so the stop is checked at every 50th file
                // overall. The file where the stop hits is neither handled nor counted as failed.
                handled++;
                if (handled % 50 == 0 && stop.now()) {
                    r.stopped = true;
                    break;
                }
                String url = urls.get(e.sha);
                if (url == null) {
                    r.failed++;
                    continue;
                }
                // The temporary names come from the sha. Both files are deleted after each entry,
                // so entries with the same content do not collide.
                File gz = new File(work, e.sha + ".gz.part");
                File raw = new File(work, e.sha + ".raw");
                try {
                    client.get(url, gz);
                    // When the value gunzip returns differs from the listed sha, nothing is
                    // written. The temporary files are still deleted by the finally.
                    if (!XSyncFiles.gunzip(gz, raw).equals(e.sha)) {
                        SelnolinUtils.error("xsync: restore of " + e.path + " refused, its content is not the one recorded");
                        r.failed++;
                        continue;
                    }
                    // The raw file takes the entry's modification time before the store copies it.
                    Files.setLastModifiedTime(raw.toPath(), FileTime.fromMillis(e.mtime));
                    ProcessedStore.Result written = store.copyInKeeping(raw, XSyncFiles.target(processed, e.path), !own);
                    if (written.kept != null) {
                        SelnolinUtils.info("xsync: restore keeps the local " + e.path + " in "
                                + written.kept.getParentFile().getName());
                        r.keptLocal++;
                    }
                    // note the content the restore wrote
                    if (written.outcome == ProcessedStore.Outcome.CREATED
                            || written.outcome == ProcessedStore.Outcome.EXTENDED) {
                        noteRestored(e.sha);
                    }
                    switch (written.outcome) {
                        case CREATED -> r.created++;
                        case EXTENDED -> r.extended++;
                        case SIDE_COPY -> r.sideCopies++;
                        default -> r.unchanged++;
                    }
                } catch (IOException ex) {
                    SelnolinUtils.error("xsync: restore of " + e.path + " failed, " + ex.getMessage());
                    r.failed++;
                } finally {
                    Files.deleteIfExists(gz.toPath());
                    Files.deleteIfExists(raw.toPath());
                }
            }
        }
        SelnolinUtils.info("xsync: restore " + r);
        return r;
    }

    /** Whether the entry is to be downloaded: not when the local file, or its copy in a side folder, already holds
     *  the entry's content, nor when it has the entry's size and modification time. */
    private boolean wanted(Entry entry, File local) throws IOException {
        if (!local.isFile()) {
            return true;
        }
        long localSize = local.length();
        // Equal size and modification time skip the entry without reading the local content.
        if (localSize == entry.size && local.lastModified() == entry.mtime) {
            return false;
        }
        if (XSyncFiles.holds(local, entry.sha, entry.size)) {
            return false;
        }
        // held in a side folder next to it already
        File[] folders = local.getParentFile().listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (folder.isDirectory() && ProcessedStore.SIDE_FOLDER.matcher(folder.getName()).matches()
                        && XSyncFiles.holds(new File(folder, local.getName()), entry.sha, entry.size)) {
                    return false;
                }
            }
        }
        // for an own backup a local file rewritten whole and longer than the entry is not downloaded
        return !own || !ProcessedStore.isRewrittenWhole(local) || localSize <= entry.size;
    }

    /** Note the restored content in the content table. */
    private void noteRestored(String sha) {
        // Without tables given through noting, nothing is noted. A failure to note is only logged
        // and does not fail the restore.
        if (tables == null) {
            return;
        }
        try {
            tables.putContent(sha, XSyncImporter.RESTORED, false);
        } catch (Exception e) {
            SelnolinUtils.error("xsync: restore not noted, " + e);
        }
    }
}
