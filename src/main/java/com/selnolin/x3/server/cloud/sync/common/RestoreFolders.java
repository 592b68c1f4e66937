package com.selnolin.x3.server.cloud.sync.common;

import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.data.DatabaseNames;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;
import com.selnolin.x3.server.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JLabel;

/**
 * Puts a restored backup in place of a base folder and keeps what it took out, so a failure leaves a
 * known state.
 *
 * <p>A restore extracts the backup into a staging folder next to the base folder, moves the live
 * folder aside, then moves the staging folder into place. Each move is retried, since a folder with
 * open files may not be movable for a while.
 *
 * <p>The folders moved aside are not deleted here; their names are remembered in
 * {@link ParameterService} as leftovers.
 *
 * <p>A journal in {@link ParameterService} records the state of the swap: {@code swapping} while the
 * moves are under way, {@code done} once the restored folder is in place, so the next start can tell
 * an interrupted swap from a finished one.
 */
public final class RestoreFolders {

    /**
     * Suffix of the folder a backup is extracted into before it is swapped in.
     */
    public static final String STAGING_SUFFIX = "@restore";

    /**
     * Infix of the folder the live base is moved to, followed by the date of the restore.
     */
    public static final String ASIDE_INFIX = "@before-restore-";

    /**
     * The date format of the folder the live base is moved to.
     */
    public static final String ASIDE_DATE = "yyyyMMddHHmmss";

    /**
     * Journal keys: the swap state, the names of the aside and staging folders, and the list of
     * folders left behind by finished restores.
     */
    public static final String KEY_STATE = "restore.state";
    public static final String KEY_ASIDE = "restore.aside";
    public static final String KEY_STAGING = "restore.staging";
    public static final String KEY_LEFTOVERS = "restore.leftovers";

    /**
     * The hand history folders of the rooms, kept across a restart: a comma separated list of the
     * room type id and the URL encoded absolute path of the folder.
     */
    public static final String KEY_SITE_FOLDERS = "restore.site_folders";

    /**
     * Journal state while {@code swap()} is moving folders.
     */
    public static final String STATE_SWAPPING = "swapping";

    /**
     * Journal state once the restored folder is in place.
     */
    public static final String STATE_DONE = "done";

    private static final String SEPARATOR = "/";

    /**
     * How many times a folder move is tried.
     */
    static final int MOVE_TRIES = 30;

    /**
     * Pause between tries, in milliseconds.
     */
    static final long MOVE_PAUSE = 1_000L;

    /**
     * The base folder in use.
     */
    private final File live;

    /**
     * The folder the backup is extracted into.
     */
    private final File staging;

    /**
     * The folder the live base is moved to.
     */
    private final File aside;

    /**
     * What a swap ended in.
     */
    public enum Outcome {

        /**
         * The restored folder is in place and the old one is remembered as a leftover
         */
        DONE,

        /**
         * The journal could not be written, nothing was moved
         */
        NOT_STARTED,

        /**
         * The live folder could not be moved out of the way, everything as it was
         */
        IN_USE,

        /**
         * The restored folder could not be moved into place, the live folder was put back
         */
        PUT_BACK,

        /**
         * Neither folder is in place and the live folder could not be put back; the journal still
         * says swapping
         */
        HALFWAY
    }

    public RestoreFolders(File dataFolder, String baseName, Date when) {
        live = new File(dataFolder, baseName);
        staging = new File(dataFolder, baseName + STAGING_SUFFIX);
        // The name carries the time to the second, which is exactly the 14 digits getLeftovers
        // matches. Two restores of one base in the same second give the same aside name, and the
        // second move then fails because the target exists.
        aside = new File(dataFolder, baseName + ASIDE_INFIX + new SimpleDateFormat(ASIDE_DATE).format(when));
    }

    public File getLive() {
        return live;
    }

    public File getStaging() {
        return staging;
    }

    public File getAside() {
        return aside;
    }

    /**
     * Extracts the archive into the staging folder, deleting any staging folder left over before.
     * On failure the staging folder is deleted again.
     *
     * @param progress where the extraction progress is shown
     */
    public void extract(File backup, JLabel progress) throws IOException {
        // An old staging folder is removed first so the extraction never mixes with earlier files.
        // deleteDir is checked by existence afterwards because it does not report failure.
        if (staging.exists()) {
            SelnolinUtils.deleteDir(staging);
            if (staging.exists()) {
                throw new IOException("cannot delete " + staging.getAbsolutePath());
            }
        }
        try {
            ZipUtils.unzipStrict(backup, staging, progress);
        } catch (IOException e) {
            // A failed extraction leaves no partial staging folder behind.
            SelnolinUtils.deleteDir(staging);
            throw e;
        }
    }

    /**
     * Replaces the live folder with the staging folder and keeps the old one aside.
     *
     * @return what happened
     */
    public Outcome swap() {
        // mark the swap as under way before touching any folder
        if (!writeJournal(STATE_SWAPPING, aside.getName(), staging.getName(), null)) {
            // The staging folder is discarded, so a retry must extract again.
            SelnolinUtils.deleteDir(staging);
            return Outcome.NOT_STARTED;
        }
        // move the live folder out of the way
        if (live.exists() && !move(live, aside)) {
            SelnolinUtils.deleteDir(staging);
            // Nothing was moved, so the journal is cleared rather than left saying swapping.
            writeJournal("", "", "", null);
            return Outcome.IN_USE;
        }
        // put the restored folder into place
        if (!move(staging, live)) {
            // try to put the live folder back
            if (aside.exists() && move(aside, live)) {
                SelnolinUtils.deleteDir(staging);
                writeJournal("", "", "", null);
                return Outcome.PUT_BACK;
            }
            // neither folder is in place: the journal keeps saying swapping
            SelnolinUtils.error("restore stopped halfway: " + aside.getAbsolutePath()
                    + " / " + staging.getAbsolutePath());
            // Both folders stay on disk and the journal stays at swapping, so getInterruptedSwap
            // finds this swap on the next start.
            return Outcome.HALFWAY;
        }
        // hold the journal lock over reading the leftovers and writing the done state
        synchronized (ParameterService.class) {
            List<String> leftovers = readLeftovers();
            if (aside.exists()) {
                leftovers.add(aside.getName());
            }
            // If this write fails, the journal stays at swapping. getInterruptedSwap later sees
            // the staging folder gone and the base in place, and marks the swap done.
            if (!writeJournal(STATE_DONE, aside.getName(), staging.getName(), leftovers)) {
                SelnolinUtils.error("restore done but the journal still says swapping: "
                        + aside.getAbsolutePath());
            }
        }
        return Outcome.DONE;
    }

    /**
     * Moves a folder, trying again after a pause when the move fails or leaves the source behind.
     *
     * @return whether the source is gone and the target is a folder
     */
    static boolean move(File from, File to) {
        for (int i = 1; i <= MOVE_TRIES; i++) {
            // An existing target fails at once instead of being retried. This also covers a try
            // that created the target but left the source.
            if (to.exists()) {
                SelnolinUtils.error("restore: " + to.getAbsolutePath() + " already exists");
                return false;
            }
            try {
                Files.move(from.toPath(), to.toPath());
                // A move that returns normally but leaves the source, or no folder at the target,
                // counts as a failed try.
                if (!from.exists() && to.isDirectory()) {
                    return true;
                }
            } catch (IOException e) {
                SelnolinUtils.error("restore: move " + from.getAbsolutePath() + " -> "
                        + to.getAbsolutePath() + ", try " + i + ": " + e);
            }
            // No pause after the last try, so a failure takes about 29 seconds.
            if (i < MOVE_TRIES) {
                try {
                    Thread.sleep(MOVE_PAUSE);
                } catch (InterruptedException e) {
                    // go on trying
                }
            }
        }
        return false;
    }

    /**
     * Writes the journal and tells whether the state reads back as written.
     */
    private static boolean writeJournal(String state, String asideName, String stagingName,
                                        List<String> leftovers) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_STATE, state);
        values.put(KEY_ASIDE, asideName);
        values.put(KEY_STAGING, stagingName);
        if (leftovers != null) {
            values.put(KEY_LEFTOVERS, joinLeftovers(leftovers));
        }
        // Only the state is read back; the other values are trusted to the same write.
        return ParameterService.updateParamsProperties(values)
                && state.equals(ParameterService.getParamsPropertiesString(KEY_STATE, null));
    }

    private static List<String> readLeftovers() {
        List<String> leftovers = new ArrayList<>();
        // Names are split on "/", which getJournalFolder never accepts inside a name. Entries are
        // trimmed and duplicates dropped.
        for (String leftover : ParameterService.getParamsPropertiesString(KEY_LEFTOVERS, "")
                .split(SEPARATOR)) {
            if (!leftover.trim().isEmpty() && !leftovers.contains(leftover.trim())) {
                leftovers.add(leftover.trim());
            }
        }
        return leftovers;
    }

    /**
     * The folder a journal name points to inside the data folder. The name must contain an
     * {@code @} after its first character and no separators, drives or leading dot.
     */
    private static File getJournalFolder(File dataFolder, String name) {
        // Rejects empty and null names, and names that could reach outside the data folder. Every
        // staging and aside name has an @ after its first character.
        if (name == null || name.indexOf('@') <= 0 || name.indexOf('/') >= 0
                || name.indexOf('\\') >= 0 || name.indexOf(':') >= 0
                || name.startsWith(".")) {
            return null;
        }
        return new File(dataFolder, name);
    }

    /**
     * Looks for a swap the journal still says is under way.
     *
     * <p>When the staging folder is gone and the base folder is in place with a matching aside
     * folder, the swap did finish: the journal is set to done and {@code null} returned. When the
     * aside folder is missing the journal is cleared.
     *
     * @return the aside folder and the staging folder ({@code null} when it does not exist), or
     * {@code null} when there is no interrupted swap
     */
    public static File[] getInterruptedSwap(File dataFolder) {
        synchronized (ParameterService.class) {
            // Same monitor as swap(), so a finishing swap and this check do not interleave.
            if (!STATE_SWAPPING.equals(ParameterService.getParamsPropertiesString(KEY_STATE, ""))) {
                return null;
            }
            File aside = getJournalFolder(dataFolder, ParameterService.getParamsPropertiesString(KEY_ASIDE, null));
            if (aside != null && aside.exists()) {
                String stagingName = ParameterService.getParamsPropertiesString(KEY_STAGING, null);
                File staging = getJournalFolder(dataFolder, stagingName);
                // stagingName is not null here, because getJournalFolder returned a folder for it.
                if (staging != null && !staging.exists() && stagingName.endsWith(STAGING_SUFFIX)) {
                    String base = stagingName.substring(0, stagingName.length() - STAGING_SUFFIX.length());
                    // the staging folder was moved into place: the swap ended
                    if (aside.getName().regionMatches(true, 0, base + ASIDE_INFIX, 0,
                            base.length() + ASIDE_INFIX.length())
                            && DatabaseNames.isBaseFolder(new File(dataFolder, base))) {
                        List<String> leftovers = readLeftovers();
                        if (!leftovers.contains(aside.getName())) {
                            leftovers.add(aside.getName());
                        }
                        // If this write fails, the swap is reported as interrupted below.
                        if (writeJournal(STATE_DONE, aside.getName(), stagingName, leftovers)) {
                            SelnolinUtils.error("restore journal swapping of a swap that ended: "
                                    + "set to done, " + aside + " kept");
                            return null;
                        }
                    }
                }
                // The staging entry is null when that folder is gone.
                return new File[]{aside, staging != null && staging.exists() ? staging : null};
            }
            // Without an aside folder there is nothing to roll back to, so the journal is dropped.
            SelnolinUtils.error("restore journal swapping without its aside folder "
                    + aside + ": cleared");
            writeJournal("", "", "", null);
            return null;
        }
    }

    /**
     * The aside folders of the given base that are still on disk. Leftovers that no longer exist
     * are dropped from the list; nothing is returned while a swap is under way.
     *
     * @return the aside folders of the base that still exist
     */
    public static List<File> getLeftovers(File dataFolder, String baseName) {
        List<File> folders = new ArrayList<>();
        synchronized (ParameterService.class) {
            if (STATE_SWAPPING.equals(ParameterService.getParamsPropertiesString(KEY_STATE, ""))) {
                return folders;
            }
            List<String> recorded = readLeftovers();
            List<String> stillThere = new ArrayList<>();
            // the name swap() gives an aside folder of this base
            Pattern asideName = Pattern.compile(Pattern.quote(baseName + ASIDE_INFIX) + "\\d{14}",
                    Pattern.CASE_INSENSITIVE);
            for (String name : recorded) {
                File left = getJournalFolder(dataFolder, name);
                if (left == null || !left.isDirectory()) {
                    continue;
                }
                stillThere.add(name);
                if (asideName.matcher(name).matches()) {
                    folders.add(left);
                }
            }
            // The list is only rewritten when recorded folders have vanished from disk.
            if (stillThere.size() != recorded.size()) {
                writeLeftovers(stillThere);
            }
            return folders;
        }
    }

    /**
     * Removes a folder name from the leftovers.
     */
    public static void removeLeftover(String folderName) {
        synchronized (ParameterService.class) {
            List<String> recorded = readLeftovers();
            // Removal matches the exact name, case included.
            if (recorded.remove(folderName)) {
                writeLeftovers(recorded);
            }
        }
    }

    private static void writeLeftovers(List<String> leftovers) {
        // The result of the write is not checked.
        ParameterService.updateParamsProperties(KEY_LEFTOVERS, joinLeftovers(leftovers));
    }

    private static String joinLeftovers(List<String> leftovers) {
        StringBuilder joined = new StringBuilder();
        for (String leftover : leftovers) {
            joined.append(joined.length() == 0 ? "" : SEPARATOR).append(leftover);
        }
        return joined.toString();
    }

    /**
     * Stores the hand history folders of the rooms under {@link #KEY_SITE_FOLDERS}.
     *
     * @return whether the folders were stored
     */
    public static boolean keepSiteFolders(List<Room> rooms) {
        StringBuilder values = new StringBuilder();
        try {
            for (Room room : rooms) {
                for (File folder : room.getHandHistoryFolders()) {
                    // Paths are URL-encoded so commas and = inside a path cannot break the list.
                    values.append(values.length() == 0 ? "" : ",")
                            .append(room.getRoomType().getId()).append('=')
                            .append(URLEncoder.encode(folder.getAbsolutePath(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        params.put(KEY_SITE_FOLDERS, values.toString());
        return ParameterService.updateParamsProperties(params);
    }

    /**
     * Reads the folders stored by {@link #keepSiteFolders} and empties the stored value.
     *
     * @return the folders by room type id; empty when nothing was stored
     */
    public static Map<Integer, List<File>> takeSiteFolders() {
        Map<Integer, List<File>> folders = new HashMap<>();
        String values = ParameterService.getParamsPropertiesString(KEY_SITE_FOLDERS, "");
        if (values.isEmpty()) {
            return folders;
        }
        for (String entry : values.split(",")) {
            // An entry without = gives -1. The substring call then throws, and the entry is logged
            // and skipped.
            int equals = entry.indexOf('=');
            try {
                int roomCode = Integer.parseInt(entry.substring(0, equals));
                File folder = new File(URLDecoder.decode(entry.substring(equals + 1), "UTF-8"));
                if (!folders.containsKey(roomCode)) {
                    folders.put(roomCode, new ArrayList<>());
                }
                folders.get(roomCode).add(folder);
            } catch (Exception e) {
                SelnolinUtils.error("restore: site folder not read: " + entry);
            }
        }
        // The value is cleared even when entries failed, so a second call returns an empty map.
        ParameterService.updateParamsProperties(KEY_SITE_FOLDERS, "");
        return folders;
    }

    /**
     * The message shown when a restore could not be rolled back, naming the aside and staging
     * folders.
     */
    public static String getRollbackMessage(File aside, File staging) {
        // plain substitutions: the paths are inserted as they are
        return I18NManager.getMessage("window.menu.backups.restore.error.rollback")
                .replace("[ASIDE]", aside == null ? "-" : aside.getAbsolutePath())
                .replace("[STAGING]", staging == null ? "-" : staging.getAbsolutePath());
    }
}
