package com.selnolin.x3.server.cloud.xsync;

import com.google.common.io.BaseEncoding;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Finds the files under the processed folder and stages them for upload.
 *
 * <p>It never reads the top-level {@code _cloud/}, {@code .xsync/} or
 * {@code tmp/} folders.
 */
public class XSyncScanner {

    /** Folder under the processed folder holding xsync's own files. */
    public static final String FOLDER = ".xsync";
    /** The staging folder under it, gz blobs waiting for their commit. */
    public static final String STAGE = "stage";

    /** The longest path the site accepts, measured in code points. */
    public static final int PATH_MAX = 512;

    /** Top-level folders that are never sent. */
    private static final String[] SKIPPED_ROOTS = {FOLDER, "_cloud", "tmp"};

    /** One file as it stood at scan time. */
    public static final class Seen {
        /** The slash form relative path. */
        public final String path;
        public final long size;
        public final long mtime;

        Seen(String path, long size, long mtime) {
            this.path = path;
            this.size = size;
            this.mtime = mtime;
        }
    }

    /** What came out of staging one shortlisted file. */
    public static final class Staged {
        /** The file could not be shipped, the cloud keeps its own version. */
        static final Staged DAMAGED = new Staged(null);

        /** The op naming the state the file is in right now, null when nothing needs saying. */
        public final XSyncTables.Op op;

        Staged(XSyncTables.Op op) {
            this.op = op;
        }
    }

    public interface Visitor {
        void file(String path, long size, long mtime);
    }

    /**
     * Visits every shippable file under the processed folder, decided on
     * relative paths through {@link #isPath}.
     */
    public static void walk(File processed, final Visitor visitor) throws IOException {
        final Path root = processed.toPath();
        if (!processed.isDirectory()) {
            return;
        }
        Files.walkFileTree(root, EnumSet.noneOf(FileVisitOption.class), Integer.MAX_VALUE,
                new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                Path relative = root.relativize(dir);
                // Relativizing the root against itself gives an empty path whose name count is 1,
                // not 0, so the root is tested for separately.
                int depth = relative.toString().isEmpty() ? 0 : relative.getNameCount();
                // A filesystem root has no file name, so it is matched as the empty string.
                String name = dir.getFileName() == null ? "" : dir.getFileName().toString();
                // only the top level is our business, _cloud straight under
                // <root>, never any folder that is called _cloud on the way down
                if (depth == 1) {
                    for (String skipped : SKIPPED_ROOTS) {
                        // The match ignores case, so "_CLOUD" or "Tmp" at the top level are
                        // skipped too.
                        if (skipped.equalsIgnoreCase(name)) {
                            return FileVisitResult.SKIP_SUBTREE;
                        }
                    }
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                // No FOLLOW_LINKS is passed, so a symbolic link reports its own attributes, is not
                // a regular file, and is never sent.
                if (!attrs.isRegularFile()) {
                    return FileVisitResult.CONTINUE;
                }
                // files the store keeps for itself are never sent
                if (ProcessedStore.isOwnFile(file.toFile())) {
                    return FileVisitResult.CONTINUE;
                }
                StringBuilder relative = new StringBuilder();
                // The segments are joined with '/' whatever the platform separator, so the same
                // file gets the same path on every system.
                for (Path piece : root.relativize(file)) {
                    if (relative.length() > 0) {
                        relative.append('/');
                    }
                    relative.append(piece.toString());
                }
                String path = relative.toString();
                if (!isPath(path)) {
                    SelnolinUtils.info("xsync: a path the site refuses, not sent: " + path);
                    return FileVisitResult.CONTINUE;
                }
                visitor.file(path, attrs.size(), attrs.lastModifiedTime().toMillis());
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) {
                SelnolinUtils.info("xsync: not read " + file + ", " + exc);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Whether the site accepts the path: not empty, at most {@link #PATH_MAX}
     * code points, no control character, backslash or unpaired surrogate, and
     * no segment that is empty, {@code .} or {@code ..}, or ends with a space.
     */
    public static boolean isPath(String path) {
        // A surrogate pair counts as one code point, so 512 emoji pass although the string is 1024
        // chars long.
        if (path == null || path.isEmpty() || path.codePointCount(0, path.length()) > PATH_MAX) {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            char ch = path.charAt(i);
            if (ch < 0x20 || ch == 0x7f || ch == '\\') {
                return false;
            }
            // A lone low surrogate, or a high surrogate at the end or before a non-low char, is
            // refused. After a valid pair, i++ skips its low half.
            if (Character.isSurrogate(ch)) {
                if (!Character.isHighSurrogate(ch) || i + 1 == path.length()
                        || !Character.isLowSurrogate(path.charAt(i + 1))) {
                    return false;
                }
                i++;
            }
        }
        // The -1 keeps trailing empty strings, so "a/", "a//b" and "/a" all yield an empty segment
        // and are refused.
        for (String segment : path.split("/", -1)) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")
                    || segment.endsWith(" ")) {
                return false;
            }
        }
        return true;
    }

    /** Whether the file lies under a {@code source} folder one level down, below an entity's folder. */
    static boolean isSource(String path) {
        // "e/source/f" splits into three parts and is a source file; "e/source" is only two parts,
        // a file named source, and is not.
        String[] parts = path.split("/");
        return parts.length > 2 && parts[1].equalsIgnoreCase("source");
    }

    /** The staging folder, <code>processed/.xsync/stage/</code>. */
    public static File stageFolder(File processed) {
        return new File(new File(processed, FOLDER), STAGE);
    }

    /**
     * Hashes and gzips the file into the staging folder and makes the op for
     * it: <code>add</code> when there is no accepted state, <code>append</code>
     * when the file extends the accepted bytes, <code>replace</code> for a file
     * the store rewrote whole without shrinking it, or a non-empty file under
     * a source folder.
     *
     * @return the op, a {@link Staged} without op when the file matches its
     *         accepted state, {@link Staged#DAMAGED} when the file shrank or
     *         changed in place, or null when the file changed while being read
     */
    public static Staged stage(File processed, Seen seen, XSyncTables.Local local) throws IOException {
        File file = new File(processed, seen.path);
        File stageFolder = stageFolder(processed);
        Files.createDirectories(stageFolder.toPath());
        // The temp file sits in the staging folder itself, so the later atomic move stays on one
        // filesystem.
        File temp = File.createTempFile("gz-", ".tmp", stageFolder);
        try {
            MessageDigest sha = sha256();
            MessageDigest gate = null;
            // a grown file also gets the hash of its first local.size bytes,
            // to tell whether it only appended to the accepted state
            long gateSize = local != null && seen.size > local.size ? local.size : -1L;
            long pos = 0;
            OutputStream out = new GZIPOutputStream(new FileOutputStream(temp), 64 * 1024);
            try {
                InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()), 64 * 1024);
                try {
                    byte[] buf = new byte[64 * 1024];
                    // An empty accepted state gates at position 0. The loop never clones there,
                    // because it needs gateSize > pos or a zero-length chunk, so the gate is taken
                    // before the first read.
                    if (gateSize == 0) {
                        gate = clone(sha);
                    }
                    int n;
                    while ((n = in.read(buf)) >= 0) {
                        // if the gate falls inside this chunk we read up to it and save the sha there
                        if (gateSize > pos && gateSize < pos + n) {
                            int prefix = (int) (gateSize - pos);
                            sha.update(buf, 0, prefix);
                            gate = clone(sha);
                            sha.update(buf, prefix, n - prefix);
                        } else {
                            sha.update(buf, 0, n);
                            if (pos + n == gateSize) {
                                gate = clone(sha);
                            }
                        }
                        out.write(buf, 0, n);
                        pos += n;
                    }
                } finally {
                    in.close();
                }
            } finally {
                out.close();
            }
            // a file that changed while being read is tried again on a later pass
            BasicFileAttributes after = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            // The read length and the attributes after the read must all match the scan. Any
            // drift, including a file growing during the read, gives null.
            if (pos != seen.size || after.size() != seen.size
                    || after.lastModifiedTime().toMillis() != seen.mtime) {
                return null;
            }
            String afterSha = XSyncTables.hex(sha.digest());
            // An mtime-only change makes no op, since the bytes match the accepted sha.
            if (local != null && afterSha.equals(local.sha)) {
                // touched but the bytes are the same as the accepted state
                return new Staged(null);
            }
            String prevSha;
            String kind;
            if (local == null) {
                prevSha = "";
                kind = "add";
            } else if (gate != null && XSyncTables.hex(gate.digest()).equals(local.sha)) {
                // the file's head is the accepted state, only the tail is new
                prevSha = local.sha;
                kind = "append";
            } else if (ProcessedStore.isRewrittenWhole(file) && seen.size >= local.size) {
                // the store rewrote this file whole and it did not shrink
                prevSha = local.sha;
                kind = "replace";
            } else if (isSource(seen.path) && seen.size > 0) {
                prevSha = local.sha;
                kind = "replace";
            } else {
                // shrank or changed in place, never sent
                SelnolinUtils.error("xsync: " + seen.path + " shrank or changed in place ("
                        + local.size + " -> " + seen.size + " bytes), not sent, the cloud keeps its version");
                return Staged.DAMAGED;
            }
            // The blob is named by the sha of the uncompressed bytes, so files with equal content
            // share one staged blob.
            String gzFile = afterSha + ".gz";
            File staged = new File(stageFolder, gzFile);
            try {
                Files.move(temp.toPath(), staged.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (FileAlreadyExistsException dup) {
                // the same bytes are already staged
            } catch (IOException move) {
                // a failed move is fine as long as the same blob is already there
                if (!staged.isFile()) {
                    throw move;
                }
            }
            // Every call makes a fresh random op id, even for a blob that was already staged.
            return new Staged(new XSyncTables.Op(UUID.randomUUID().toString(), seen.path,
                    prevSha, afterSha, seen.size, seen.mtime, kind, gzFile, "staged"));
        } finally {
            // a rename that worked leaves nothing here, any leftover is
            // something that threw and it must not outlive the method
            Files.deleteIfExists(temp.toPath());
        }
    }

    /** The MD5 an object needs for a signed upload, base64 as the API wants it. */
    public static String md5Base64(File file) throws IOException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The hash is over the file's bytes as stored, the gz blob when called from the
            // uploader.
            InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()), 64 * 1024);
            try {
                XSyncClient.copy(in, new DigestOutputStream(new NullOutputStream(), md5));
            } finally {
                in.close();
            }
            // Base64 of the raw 16-byte digest, not of its hex form.
            return BaseEncoding.base64().encode(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static MessageDigest sha256() throws IOException {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Copies the digest's running state. */
    private static MessageDigest clone(MessageDigest digest) throws IOException {
        try {
            // The clone freezes the prefix state, while the original keeps absorbing the rest of
            // the file.
            return (MessageDigest) digest.clone();
        } catch (CloneNotSupportedException e) {
            throw new IOException(e);
        }
    }

    /** Swallows its bytes, the MD5 pass has no write-out. */
    static final class NullOutputStream extends OutputStream {
        @Override
        public void write(int b) {
        }

        @Override
        public void write(byte[] b, int off, int len) {
        }
    }
}
