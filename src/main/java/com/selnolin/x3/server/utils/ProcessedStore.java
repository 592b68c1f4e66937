package com.selnolin.x3.server.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Copies files into the processed folder under {@code root}. Growing files are extended with
 * their new tail, xml files are replaced whole, and a take that fits neither way is put aside
 * in a {@code ~xxxxxxxx} subfolder named after its hash.
 */
public final class ProcessedStore {

  /** What {@link #copyIn} did with the file. */
  public enum Outcome {
    /** The file did not exist here yet, it is now. */
    CREATED,
    /** The existing file was extended with the new tail, or replaced whole. */
    EXTENDED,
    /** The file was already a copy of it, nothing was written. */
    IDENTICAL,
    /** The existing file already holds all of it, or is a larger whole file; nothing was written. */
    ALREADY_CONTAINED,
    /** What was taken was put aside in a subfolder. */
    SIDE_COPY
  }

  /**
   * @param outcome what {@link #copyIn} did
   * @param file the file where the copy is now, not necessarily the one given
   * @param kept the earlier content kept beside it, {@code null} whenever nothing was kept
   */
  public static final class Result {
    public final Outcome outcome;
    public final File file;
    public final File kept;

    Result(Outcome outcome, File file) {
      this(outcome, file, null);
    }

    Result(Outcome outcome, File file, File kept) {
      this.outcome = outcome;
      this.file = file;
      this.kept = kept;
    }

    @Override
    public String toString() {
      return outcome + " " + file;
    }
  }

  /** The name of a subfolder holding a side copy, {@code ~} and eight hex digits of its SHA-256. */
  public static final Pattern SIDE_FOLDER = Pattern.compile("~[0-9a-f]{8}");

  private static final String TMP_PREFIX = "~xs-";
  private static final String TMP_SUFFIX = ".tmp";
  /** The lock file in the root, held while writing. */
  public static final String LOCK_NAME = "~xs.lck";

  /** How often a replace is tried before giving up. */
  private static final int MOVE_TRIES = 10;
  /** The pause in milliseconds between two tries of that replace. */
  private static final long MOVE_WAIT = 200;

  /**
   * Serialises writers within this process, for every store and root alike, since a FileLock only
   * excludes other processes and a second lock on the same file from this process is refused.
   */
  private static final Object LOCK = new Object();
  private static final boolean WINDOWS = System.getProperty("os.name", "")
      .toLowerCase(java.util.Locale.ROOT).startsWith("windows");

  private final File root;

  public ProcessedStore(File root) {
    // Absolute so that checkUnderRoot and the lock file never depend on the working folder at the
    // time of the call.
    this.root = root.getAbsoluteFile();
  }

  /** The mirror folders directly under the processed folder. */
  public static final String MIRROR_FOLDER = "_cloud";
  public static final String SYNC_FOLDER = ".xsync";

  /** Whether {@code file} is a mirror folder of the configured processed folder or lies in one. */
  public static boolean isMirror(File file) {
    try {
      // A processed folder that cannot be read from the configuration counts as no mirror rather
      // than failing the caller.
      return file != null && isMirror(SelnolinUtils.getConfiguredProcessedFolder(), file);
    } catch (RuntimeException e) {
      return false;
    }
  }

  /** Whether {@code file} is one of the mirror folders under {@code root} or lies in one. */
  public static boolean isMirror(File root, File file) {
    if (root == null || file == null)
      return false;
    String path = normalized(file);
    for (String folder : new String[] { MIRROR_FOLDER, SYNC_FOLDER }) {
      String mirror = mirrorFolder(root, folder);
      // The separator check keeps a sibling such as "_cloud2" from counting as inside "_cloud".
      if (path.equals(mirror) || path.startsWith(mirror + File.separator))
        return true;
    }
    return false;
  }

  public static boolean isMirrorRoot(File dir) {
    try {
      return dir != null && isMirrorRoot(SelnolinUtils.getConfiguredProcessedFolder(), dir);
    } catch (RuntimeException e) {
      return false;
    }
  }

  public static boolean isMirrorRoot(File root, File dir) {
    if (root == null || dir == null)
      return false;
    String path = normalized(dir);
    return path.equals(mirrorFolder(root, MIRROR_FOLDER)) || path.equals(mirrorFolder(root, SYNC_FOLDER));
  }

  /** Whether {@code file} lies at least four levels deep under the {@code _cloud} mirror, with
   * {@code source} as the third folder. */
  public static boolean isMirroredSource(File root, File file) {
    if (root == null || file == null)
      return false;
    String path = normalized(file);
    String mirror = mirrorFolder(root, MIRROR_FOLDER) + File.separator;
    if (!path.startsWith(mirror))
      return false;
    // For "_cloud/a/b/source/x.txt" the parts are a, b, source, x.txt: four parts, the third being
    // "source".
    String[] parts = path.substring(mirror.length()).split(java.util.regex.Pattern.quote(File.separator));
    return parts.length > 3 && parts[2].equalsIgnoreCase("source");
  }

  private static String mirrorFolder(File root, String folder) {
    return normalized(new File(root.getAbsoluteFile(), folder));
  }

  private static String normalized(File file) {
    // Normalized and without a trailing separator, so that "_cloud", "_cloud/" and "x/../_cloud"
    // compare equal; length over 3 keeps a drive root such as "C:\" whole.
    String path = file.getAbsoluteFile().toPath().normalize().toString();
    while (path.endsWith(File.separator) && path.length() > 3)
      path = path.substring(0, path.length() - 1);
    // Windows names ignore case, so both sides of each comparison are lowered.
    return WINDOWS ? path.toLowerCase(java.util.Locale.ROOT) : path;
  }

  /** The lock file and the temporary files of this store. */
  public static boolean isOwnFile(File file) {
    String name = file.getName();
    return name.equals(LOCK_NAME) || name.startsWith(TMP_PREFIX) && name.endsWith(TMP_SUFFIX);
  }

  /**
   * Copies {@code source} to {@code dest} under the root. A snapshot of {@code source} is taken
   * first and all comparisons with what {@code dest} holds are made against that snapshot.
   *
   * @throws IOException whenever the copy cannot be taken or {@code dest} cannot be written
   */
  public Result copyIn(File source, File dest) throws IOException {
    dest = sanitize(dest);
    // A source reached through another path or a link to dest itself is not copied onto itself.
    if (dest.exists() && Files.isSameFile(path(source), path(dest)))
      return new Result(Outcome.IDENTICAL, dest); // already the very same file
    // The snapshot is taken outside the lock, so a slow or growing source does not hold up other
    // writers.
    File tmp = snapshot(source, dest);
    return place(tmp, dest, false, false);
  }

  /**
   * As {@link #copyIn(File, File)}, but for files replaced whole a differing earlier content is
   * kept in a side folder, and a differing take of the same length goes to a side folder.
   *
   * @param smallerBeside whether a smaller take that does not open {@code dest} goes to a side
   *                      folder
   */
  public Result copyInKeeping(File source, File dest, boolean smallerBeside) throws IOException {
    dest = sanitize(dest);
    if (dest.exists() && Files.isSameFile(path(source), path(dest)))
      return new Result(Outcome.IDENTICAL, dest);
    File tmp = snapshot(source, dest);
    return place(tmp, dest, true, smallerBeside);
  }

  /**
   * Deletes {@code origin} once the file of {@code result} holds all of it and it has not
   * changed meanwhile.
   *
   * @param result the place {@code copyIn} left the copy of {@code origin} at
   * @return whether the file is gone, it never is when it is {@code origin} itself
   */
  public static boolean deleteIfContained(File origin, Result result) {
    synchronized (LOCK) {
      try {
        // Deleting here would lose the only copy.
        if (Files.isSameFile(path(origin), path(result.file))) // the very file, not a copy of it
          return false;
        // Read before comparing and again after, so growth of origin during the comparison keeps
        // it.
        long length = origin.length();
        // Xml files must match exactly; other files need only open the copy, which may have grown
        // beyond origin since.
        boolean held = isRewrittenWhole(result.file) ? sameContent(result.file, origin)
            : startsWith(result.file, origin);
        if (!held || origin.length() != length) { // not fully held, or changed while comparing
          SelnolinUtils.info("processed: " + origin.getAbsolutePath() + " kept, it changed since its copy");
          return false;
        }
        Files.delete(path(origin));
        return true;
      } catch (IOException e) {
        SelnolinUtils.error("processed: " + origin.getAbsolutePath() + " kept, not deleted: " + e);
        return false;
      }
    }
  }

  /**
   * Moves every file under {@code from} to the same place under {@code to}, deleting own files
   * and the folders emptied on the way.
   *
   * @return the files that could not be moved
   */
  public List<File> moveTree(File from, File to) {
    List<File> left = new ArrayList<>();
    moveTree(from, to, left);
    return left;
  }

  private void moveTree(File from, File to, List<File> left) {
    File[] children = from.listFiles();
    if (children == null)
      return;
    for (File child : children) {
      File target = new File(to, child.getName());
      if (child.isDirectory()) {
        moveTree(child, target, left);
        // A folder's delete only succeeds once it is empty, so a folder with files left keeps them
        // in place.
        if (!child.delete()) // files were left in it
          SelnolinUtils.info("processed: folder kept " + child.getAbsolutePath());
      } else if (isOwnFile(child)) {
        // The lock file and temporary files are not carried to the new place.
        child.delete();
      } else if (!moveFile(child, target)) {
        left.add(child);
      }
    }
  }

  /** Moves {@code from} to {@code to}, atomically when {@code to} does not exist yet, otherwise
   * by copying it in and deleting {@code from} when the copy holds it.
   *
   * @return whether {@code from} is gone
   */
  public boolean moveFile(File from, File to) {
    try {
      to = sanitize(to);
      checkUnderRoot(to);
      Files.createDirectories(to.getAbsoluteFile().getParentFile().toPath());
      synchronized (LOCK) {
        FileLock lock = lockRoot();
        try {
          // Checked under the lock, so an atomic move never replaces a file another writer created
          // meanwhile.
          if (!to.exists()) {
            try {
              Files.move(path(from), path(to), StandardCopyOption.ATOMIC_MOVE);
              return true;
            } catch (AtomicMoveNotSupportedException e) {
              // copied in below instead
            }
          }
        } finally {
          release(lock);
        }
      }
      // Also reached when dest existed: the content is merged in like any copy, and origin goes
      // only when the result holds it.
      return deleteIfContained(from, copyIn(from, to));
    } catch (IOException e) {
      SelnolinUtils.error("processed: " + from.getAbsolutePath() + " not moved: " + e);
      return false;
    }
  }

  private File snapshot(File source, File dest) throws IOException {
    checkUnderRoot(dest);
    File folder = dest.getAbsoluteFile().getParentFile();
    Files.createDirectories(folder.toPath());
    // The temporary file sits in the folder of dest, so the later atomic move stays on one file
    // system.
    File tmp = File.createTempFile(TMP_PREFIX, TMP_SUFFIX, folder);
    boolean done = false;
    try {
      try (OutputStream out = new FileOutputStream(tmp);
           InputStream in = new BufferedInputStream(Files.newInputStream(path(source)))) {
        copy(in, out);
      }
      // Keeping the source's modification time lets appendTail and placeWhole carry it on to dest.
      copyTimes(source, tmp);
      done = true;
      return tmp;
    } finally {
      if (!done)
        deleteQuietly(tmp);
    }
  }

  private Result place(File tmp, File dest, boolean keep, boolean smallerBeside) throws IOException {
    try {
      synchronized (LOCK) {
        // With no lock taken, lockRoot reports the failure and the write goes on under the
        // in-process lock only.
        FileLock lock = lockRoot(); // one writer at a time, across processes too
        try {
          if (dest.isDirectory())
            throw new IOException(dest.getAbsolutePath() + " is a folder");
          // Xml files: a smaller take that does not open dest, or a differing take of the same
          // length, goes beside dest; otherwise a differing dest is kept beside and then replaced
          // by a take at least as long.
          if (isRewrittenWhole(dest)) { // replaced whole, never appended to
            if (smallerBeside && dest.isFile() && tmp.length() < dest.length() && !startsWith(dest, tmp))
              return sideCopy(tmp, dest);
            if (keep && dest.isFile() && tmp.length() == dest.length() && !sameContent(tmp, dest))
              return sideCopy(tmp, dest);
            File kept = keep ? keepBeside(tmp, dest) : null;
            Result result = placeWhole(tmp, dest);
            return kept == null ? result : new Result(result.outcome, result.file, kept);
          }
          Result result = placeOn(tmp, dest);
          if (result != null)
            return result;
          // no fit at dest, try the existing side copies before making a new one
          File folder = dest.getAbsoluteFile().getParentFile();
          // A take that fits none of dest and the existing side copies gets a new side folder
          // named after its own hash.
          File[] sides = folder.listFiles();
          if (sides != null) {
            for (File side : sides) {
              if (side.isDirectory() && SIDE_FOLDER.matcher(side.getName()).matches()) {
                File sideFile = new File(side, dest.getName());
                if (sideFile.isFile()) {
                  result = placeOn(tmp, sideFile);
                  if (result != null)
                    return result;
                }
              }
            }
          }
          return sideCopy(tmp, dest);
        } finally {
          release(lock);
        }
      }
    } finally {
      // Runs after every outcome; once the take was renamed into place there is nothing left to
      // delete.
      deleteQuietly(tmp);
    }
  }

  /** Moves the take into a subfolder named after its hash, identical when the same content is
   *  already there. */
  private Result sideCopy(File tmp, File dest) throws IOException {
    // Eight hex digits of the take's SHA-256; the same content always lands in the same side
    // folder.
    File sideFile = new File(new File(dest.getAbsoluteFile().getParentFile(), "~" + sha256(tmp).substring(0, 8)), dest.getName());
    if (sideFile.exists()) {
      if (sameContent(sideFile, tmp))
        return new Result(Outcome.IDENTICAL, sideFile);
      // Two contents whose hashes share the first eight digits cannot share a side folder.
      throw new IOException("processed: " + sideFile.getAbsolutePath() + " exists with another content");
    }
    Files.createDirectories(sideFile.getParentFile().toPath());
    rename(tmp, sideFile);
    return new Result(Outcome.SIDE_COPY, sideFile);
  }

  private Result placeOn(File tmp, File target) throws IOException {
    if (!target.exists()) {
      rename(tmp, target);
      return new Result(Outcome.CREATED, target);
    }
    long existing = target.length();
    long length = tmp.length();
    // With 100 bytes existing and a 150-byte take opening with them, bytes 100 to 149 are
    // appended.
    if (length >= existing && startsWith(tmp, target)) { // the take starts with the existing file
      if (length == existing)
        return new Result(Outcome.IDENTICAL, target);
      appendTail(tmp, target, existing);
      return new Result(Outcome.EXTENDED, target);
    }
    // An 80-byte take that opens the 100 existing bytes is already held; nothing is written.
    if (length < existing && startsWith(target, tmp)) // the existing file starts with the take
      return new Result(Outcome.ALREADY_CONTAINED, target);
    return null; // the contents differ
  }

  /**
   * Keeps a copy of a differing {@code target} in a side folder before a take at least as long
   * replaces it.
   *
   * @return the kept copy, or {@code null} when nothing needed keeping
   */
  private File keepBeside(File tmp, File target) throws IOException {
    // Nothing is kept when there is no file, the take is shorter and will not replace it, or the
    // contents match.
    if (!target.isFile() || tmp.length() < target.length() || sameContent(tmp, target))
      return null;
    // Named after the hash of the earlier content, unlike sideCopy, which uses the take's.
    File side = new File(new File(target.getAbsoluteFile().getParentFile(),
        "~" + sha256(target).substring(0, 8)), target.getName());
    if (side.exists()) {
      if (sameContent(side, target))
        return side;
      throw new IOException("processed: " + side.getAbsolutePath() + " exists with another content");
    }
    // Copied through a temporary file so the kept copy only appears under its name once complete.
    File copy = snapshot(target, side);
    try {
      rename(copy, side);
    } finally {
      deleteQuietly(copy);
    }
    return side;
  }

  /** Replaces {@code target} with the take unless it is identical or the take is shorter. */
  private Result placeWhole(File tmp, File target) throws IOException {
    if (!target.exists()) {
      rename(tmp, target);
      return new Result(Outcome.CREATED, target);
    }
    if (sameContent(tmp, target))
      return new Result(Outcome.IDENTICAL, target);
    // A shorter whole file is taken as an older state; dest keeps its longer content.
    if (tmp.length() < target.length())
      return new Result(Outcome.ALREADY_CONTAINED, target);
    rename(tmp, target);
    return new Result(Outcome.EXTENDED, target);
  }

  /** Whether a file is replaced whole instead of appended to, which holds for xml files. */
  public static boolean isRewrittenWhole(File file) {
    return file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".xml");
  }

  /**
   * Appends the bytes of {@code tmp} from position {@code from} on to {@code target}, then gives
   * {@code target} the modification time of {@code tmp} when that is not older.
   */
  private static void appendTail(File tmp, File target, long from) throws IOException {
    // Read before appending, so the time can only move forward: an older take leaves the time the
    // append set.
    FileTime before = Files.getLastModifiedTime(path(target));
    try (InputStream in = Files.newInputStream(path(tmp))) {
      long skipped = 0;
      // InputStream.skip may skip fewer bytes than asked, so it loops; no progress means tmp is
      // shorter than the existing file.
      while (skipped < from) {
        long n = in.skip(from - skipped);
        if (n <= 0)
          throw new IOException("processed: " + tmp.getAbsolutePath() + " shorter than " + from);
        skipped += n;
      }
      try (OutputStream out = Files.newOutputStream(path(target), StandardOpenOption.WRITE, StandardOpenOption.APPEND)) {
        copy(in, out);
      }
    }
    try {
      FileTime time = Files.getLastModifiedTime(path(tmp));
      if (time.compareTo(before) >= 0)
        Files.setLastModifiedTime(path(target), time);
    } catch (IOException e) {
      SelnolinUtils.error("processed: time of " + target.getAbsolutePath() + " not set, " + e);
    }
  }

  /** Forces {@code tmp} to disk and moves it atomically over {@code target}, retrying a few
   * times on file system errors. */
  private static void rename(File tmp, File target) throws IOException {
    // Forced to disk first, so the target name never points at content still in write buffers.
    try (FileChannel channel = FileChannel.open(path(tmp), StandardOpenOption.WRITE)) {
      channel.force(true);
    }
    for (int i = 1;; i++) {
      try {
        Files.move(path(tmp), path(target), StandardCopyOption.ATOMIC_MOVE);
        return;
      } catch (FileSystemException e) {
        // A missing tmp will not come back, so that fails at once; other errors are retried, with
        // up to 9 pauses of 200 ms, about 1.8 s.
        if (e instanceof NoSuchFileException || i >= MOVE_TRIES)
          throw e;
        try {
          Thread.sleep(MOVE_WAIT);
        } catch (InterruptedException interrupted) {
          // The interrupt status is restored for the caller before giving up.
          Thread.currentThread().interrupt();
          throw new IOException("processed: interrupted while replacing " + target.getAbsolutePath());
        }
      }
    }
  }

  /**
   * Locks the lock file in the root, across processes.
   *
   * @return the lock, or {@code null} when it could not be taken
   */
  private FileLock lockRoot() {
    try {
      Files.createDirectories(root.toPath());
      // The lock file's channel is closed by release, or right here when the lock fails.
      FileChannel channel = new RandomAccessFile(new File(root, LOCK_NAME), "rw").getChannel();
      try {
        return channel.lock();
      } catch (IOException e) {
        channel.close();
        throw e;
      }
    } catch (IOException e) {
      SelnolinUtils.error("processed: no lock in " + root.getAbsolutePath() + ", " + e);
      return null;
    }
  }

  private static void release(FileLock lock) {
    if (lock == null)
      return;
    try {
      lock.release();
    } catch (IOException ignored) {
    }
    try {
      lock.channel().close();
    } catch (IOException ignored) {
    }
  }


  private void checkUnderRoot(File dest) throws IOException {
    // Path.startsWith compares whole name elements, so "/data/root2" is not under "/data/root".
    if (!path(dest.getAbsoluteFile()).normalize().startsWith(path(root).normalize()))
      throw new IOException("processed: " + dest.getAbsolutePath() + " is not under " + root.getAbsolutePath());
  }

  /**
   * On Windows, drops the trailing spaces and full stops of each part of the path, which
   * Windows ignores in names.
   */
  private static File sanitize(File dest) {
    if (!WINDOWS)
      return dest;
    String path = dest.getAbsolutePath();
    // Runs of spaces and full stops before a backslash go, unless the name is only those, so "."
    // and ".." stay; "C:\a\b. \c." becomes "C:\a\b\c".
    String clean = path.replaceAll("(?<=[^\\\\ .])[ .]+(?=\\\\)", "")
        .replaceAll("(?<=[^\\\\: .])[ .]+$", "");
    return clean.equals(path) ? dest : new File(clean);
  }

  /** {@link File#toPath()}, an invalid path reported as an {@link IOException}. */
  private static Path path(File file) throws IOException {
    try {
      return file.toPath();
    } catch (InvalidPathException e) {
      throw new IOException("processed: invalid path " + file.getAbsolutePath() + ", " + e.getMessage());
    }
  }

  /** Whether {@code start} opens {@code whole}, byte for byte, the whole of {@code start}
   * at that. */
  public static boolean startsWith(File whole, File start) throws IOException {
    // A longer start can never open whole, which also spares reading either file.
    long length = start.length();
    if (whole.length() < length)
      return false;
    try (InputStream wholeIn = Files.newInputStream(path(whole));
         InputStream startIn = Files.newInputStream(path(start))) {
      byte[] expected = new byte[64 * 1024];
      byte[] actual = new byte[64 * 1024];
      long compared = 0;
      while (compared < length) {
        // Reads are filled completely, since InputStream.read may return fewer bytes than asked.
        int n = read(startIn, expected, (int) Math.min(expected.length, length - compared));
        if (n <= 0)
          return true;
        if (read(wholeIn, actual, n) != n)
          return false;
        for (int i = 0; i < n; i++) {
          if (expected[i] != actual[i])
            return false;
        }
        compared += n;
      }
      return true;
    }
  }

  private static boolean sameContent(File a, File b) throws IOException {
    return a.length() == b.length() && startsWith(a, b);
  }

  /** Fills {@code buffer}'s first {@code length} bytes when it can, returns how many it did. */
  private static int read(InputStream in, byte[] buffer, int length) throws IOException {
    int total = 0;
    while (total < length) {
      int n = in.read(buffer, total, length - total);
      if (n < 0)
        break;
      total += n;
    }
    return total;
  }

  private static String sha256(File file) throws IOException {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      try (InputStream in = new BufferedInputStream(Files.newInputStream(path(file)))) {
        copy(in, new java.security.DigestOutputStream(new NullOutputStream(), digest));
      }
      StringBuilder hex = new StringBuilder();
      // Each byte as two lowercase hex digits, 64 in all; SIDE_FOLDER matches the first eight.
      for (byte b : digest.digest())
        hex.append(String.format(java.util.Locale.ROOT, "%02x", b & 0xff));
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e); // SHA-256 is always there
    }
  }

  /** Copies the modification and creation times of {@code source} to {@code target}, the
   * access time set to now. */
  private static void copyTimes(File source, File target) {
    try {
      BasicFileAttributes attributes = Files.readAttributes(path(source), BasicFileAttributes.class);
      FileTime now = FileTime.fromMillis(System.currentTimeMillis());
      Files.getFileAttributeView(path(target), BasicFileAttributeView.class)
          .setTimes(attributes.lastModifiedTime(), now, attributes.creationTime());
    } catch (IOException e) {
      SelnolinUtils.error("processed: times of " + source.getAbsolutePath() + " not copied, " + e);
    }
  }

  private static void deleteQuietly(File tmp) {
    try {
      Files.deleteIfExists(path(tmp));
    } catch (IOException e) {
      SelnolinUtils.error("processed: temporary file left, " + e);
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[64 * 1024];
    int read;
    while ((read = in.read(buffer)) >= 0)
      out.write(buffer, 0, read);
    out.flush();
  }

  private static final class NullOutputStream extends OutputStream {
    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
  }

}
