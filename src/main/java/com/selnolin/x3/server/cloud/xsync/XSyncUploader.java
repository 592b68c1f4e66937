package com.selnolin.x3.server.cloud.xsync;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Walks the two outbox shelves and sends what is waiting.
 *
 * <p>The staged shelf goes up in batches through prepare: blobs the cloud
 * already holds are marked uploaded right away, the others are sent with
 * signed PUTs on {@link #THREADS} threads and marked uploaded once sent.
 *
 * <p>The uploaded shelf goes through commit in batches of {@link #COMMIT_MAX}.
 * When a commit rebases an op or sends it back to staged, both shelves are
 * read again, up to {@link #PASSES} rounds.
 */
public class XSyncUploader {

    public interface Stop {
        boolean now();
    }

    /** The ceiling on one prepare batch, in distinct shas. */
    public static final int PREPARE_MAX = 500;
    /** The ceiling on one commit batch. */
    public static final int COMMIT_MAX = 200;

    private static final int THREADS = 4;
    /** The number of rounds through both shelves in a single drain. */
    private static final int PASSES = 3;

    private final XSyncClient client;
    private final XSyncTables tables;
    private final File stage;
    private final String source;

    public int puts;
    public int have;
    public int committed;
    public int dups;
    public int conflicts;
    public int missingBlobs;

    public XSyncUploader(XSyncClient client, XSyncTables tables, File stage, String source) {
        this.client = client;
        this.tables = tables;
        this.stage = stage;
        this.source = source;
    }

    /**
     * Takes the whole outbox down, up to {@link #PASSES} rounds deep. Leaves
     * before each batch the moment {@code stop} says so.
     *
     * @return whether everything was finished, the stop never came
     */
    public boolean drain(Stop stop) throws IOException, SQLException {
        for (int pass = 0; pass < PASSES; pass++) {
            List<XSyncTables.Op> staged = tables.loadOutbox("staged");
            // upload always returns an index past from, because the first op is either deleted or
            // taken into an empty map. The loop cannot stall.
            for (int i = 0; i < staged.size(); ) {
                if (stop.now()) {
                    return false;
                }
                i = upload(staged, i);
            }
            List<XSyncTables.Op> uploaded = tables.loadOutbox("uploaded");
            boolean rebased = false;
            for (int i = 0; i < uploaded.size(); i += COMMIT_MAX) {
                if (stop.now()) {
                    return false;
                }
                // rebased is ORed over every batch, so one rebase anywhere earns the whole drain
                // another pass.
                rebased |= commit(uploaded.subList(i, Math.min(uploaded.size(), i + COMMIT_MAX)));
            }
            // nothing changed, the next look would find the same shelves
            if (!rebased) {
                break;
            }
        }
        // Reached only when no stop came, so a stopped drain never deletes blobs.
        cleanStage();
        return true;
    }

    /**
     * One prepare over the next batch of staged ops. The batch is sized by
     * distinct sha, and ops sharing a sha stay in the same batch.
     *
     * @return the index the next batch starts with
     */
    private int upload(List<XSyncTables.Op> staged, int from) throws IOException, SQLException {
        Map<String, List<XSyncTables.Op>> bySha = new LinkedHashMap<String, List<XSyncTables.Op>>();
        int i = from;
        // a batch does not break its distinct shas over two prepares
        while (i < staged.size()
                && (bySha.size() < PREPARE_MAX || bySha.containsKey(staged.get(i).sha))) {
            XSyncTables.Op op = staged.get(i++);
            // A staged op whose blob is gone is dropped from the tables and never committed.
            if (!new File(stage, op.gzFile).isFile()) {
                tables.deleteOp(op); // nothing to send, nothing will ever commit
                continue;
            }
            List<XSyncTables.Op> ops = bySha.get(op.sha);
            if (ops == null) {
                bySha.put(op.sha, ops = new ArrayList<XSyncTables.Op>());
            }
            ops.add(op);
        }
        if (bySha.isEmpty()) {
            return i;
        }
        ObjectNode body = client.body("prepare");
        body.put("source", source);
        ArrayNode items = body.putArray("items");
        for (List<XSyncTables.Op> ops : bySha.values()) {
            // Ops sharing a sha share the blob name, sha plus ".gz", so the first op's file stands
            // for all of them.
            File gz = new File(stage, ops.get(0).gzFile);
            ObjectNode item = items.addObject();
            item.put("sha", ops.get(0).sha);
            item.put("gz_size", gz.length());
            item.put("gz_md5", XSyncScanner.md5Base64(gz));
        }
        JsonNode answer = client.call(body);
        // blobs the cloud already holds are uploaded right there
        for (JsonNode sha : answer.path("have")) {
            // A sha outside this batch is ignored.
            List<XSyncTables.Op> ops = bySha.get(sha.asText());
            if (ops == null) {
                continue;
            }
            // have and puts count blobs, not ops.
            have++;
            for (XSyncTables.Op op : ops) {
                tables.markUploaded(op);
            }
        }
        // one signed PUT for each missing blob, run in parallel
        final List<String> shas = new ArrayList<String>();
        List<Future<Void>> results = new ArrayList<Future<Void>>();
        // A fresh pool for each batch, with daemon threads so a hung PUT cannot keep the JVM
        // alive. shutdownNow in the finally interrupts any still running.
        ExecutorService pool = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "xsync-put");
                thread.setDaemon(true);
                return thread;
            }
        });
        try {
            for (final JsonNode item : answer.path("put")) {
                final List<XSyncTables.Op> ops = bySha.get(item.path("sha").asText());
                if (ops == null) {
                    continue;
                }
                // shas and results grow together, so task index k names the sha of future k.
                shas.add(ops.get(0).sha);
                results.add(pool.submit(new Callable<Void>() {
                    @Override
                    public Void call() throws IOException {
                        client.put(item.path("url").asText(), item.path("headers"),
                                new File(stage, ops.get(0).gzFile));
                        return null;
                    }
                }));
            }
            IOException failure = null;
            // Every future is waited on. Successful PUTs are marked even when another failed, and
            // only the first failure is thrown afterwards.
            for (int task = 0; task < results.size(); task++) {
                try {
                    results.get(task).get();
                    puts++;
                    for (XSyncTables.Op op : bySha.get(shas.get(task))) {
                        tables.markUploaded(op);
                    }
                } catch (ExecutionException e) {
                    if (failure == null) {
                        failure = e.getCause() instanceof IOException
                                ? (IOException) e.getCause() : new IOException(e.getCause());
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("xsync: interrupted");
                }
            }
            if (failure != null) {
                throw failure;
            }
        } finally {
            pool.shutdownNow();
        }
        return i;
    }

    /**
     * One commit batch, with the answers applied to the tables.
     *
     * @return whether anything was changed and the shelves are worth
     *         another read
     */
    private boolean commit(List<XSyncTables.Op> ops) throws IOException, SQLException {
        Map<String, XSyncTables.Op> byId = new HashMap<String, XSyncTables.Op>();
        ObjectNode body = client.body("commit");
        body.put("source", source);
        ArrayNode array = body.putArray("ops");
        for (XSyncTables.Op op : ops) {
            byId.put(op.opId, op);
            ObjectNode item = array.addObject();
            item.put("op_id", op.opId);
            item.put("path", op.path);
            item.put("prev_sha", op.prevSha);
            item.put("sha", op.sha);
            item.put("size", op.size);
            item.put("mtime", op.mtime);
            item.put("kind", op.kind);
        }
        boolean rebased = false;
        JsonNode answer = client.call(body);
        for (JsonNode result : answer.path("results")) {
            XSyncTables.Op op = byId.get(result.path("op_id").asText());
            // Results for unknown op ids are skipped. An op with no result stays uploaded and is
            // sent again on the next pass or drain.
            if (op == null) {
                continue;
            }
            String status = result.path("status").asText();
            if ("ok".equals(status) || "dup".equals(status)) {
                tables.markCommitted(op, result.path("seq").asLong());
                if ("ok".equals(status)) {
                    committed++;
                } else {
                    dups++;
                }
            } else if ("conflict".equals(status)) {
                conflicts++;
                // A missing head_sha reads as the empty string.
                String head = result.path("head_sha").asText("");
                if (head.equals(op.sha)) {
                    // the cloud's head already holds our bytes
                    tables.markCommitted(op, result.path("seq").asLong());
                } else {
                    // rebase onto the cloud's head and try again
                    tables.setPrevSha(op, head);
                    rebased = true;
                }
            } else if ("missing_blob".equals(status)) {
                missingBlobs++;
                // the cloud lacks the blob, back to staged
                tables.markStaged(op);
                rebased = true;
            } else {
                // An unknown status leaves the op on the uploaded shelf, to be committed again
                // later.
                SelnolinUtils.error("xsync: commit of " + op.path + " answered " + status);
            }
        }
        return rebased;
    }

    /**
     * Deletes the gz blobs no op in the outbox still waits for. A blob
     * still waited for on either shelf stays.
     */
    private void cleanStage() throws SQLException {
        // listFiles returns null when the staging folder does not exist yet.
        File[] files = stage.listFiles();
        if (files == null) {
            return;
        }
        Set<String> waited = new HashSet<String>();
        for (XSyncTables.Op op : tables.loadOutbox(null)) {
            waited.add(op.gzFile);
        }
        for (File file : files) {
            // Only .gz names are deleted, so temp files that stage is still writing survive.
            if (file.getName().endsWith(".gz") && !waited.contains(file.getName())) {
                file.delete();
            }
        }
    }
}
