package com.selnolin.x3.server.cloud.sync.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.data.DatabaseNames;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.Locale;

/**
 * The names the backups live under.
 *
 * <p>A backup is stored as {@code HOSTNAME__BASE.zip}; a backup of the {@code selnolin_v2} base carries
 * no base part and is stored as {@code HOSTNAME.zip}.
 */
public final class BackupKeys {

    /**
     * Separates the host from the base. parse() splits at the last occurrence, so a host may
     * contain it but a base may not.
     */
    public static final String BASE_SEPARATOR = "__";

    private static final String ZIP = ".zip";

    /** Suffix for the support backup, put before the {@code .zip} extension. */
    private static final String SUPPORT = "~support";

    private BackupKeys() {
    }

    /**
     * The machine name the keys use, {@code UNKNOWN} when it cannot be read.
     */
    public static String getHost() {
        String host = "UNKNOWN";
        try {
            // Any failure while reading the name leaves UNKNOWN. This includes a null name, since
            // trim() on null throws.
            host = SelnolinUtils.getHostName().trim();
        } catch (Exception e) {
            // keep UNKNOWN
        }
        return host;
    }

    /**
     * The base the running X3 uses: the name of its current database folder.
     */
    public static String getActiveBase() {
        return SelnolinApplication.getDataRepository().getDatabaseFolder().getName();
    }

    /**
     * @param host the machine
     * @param base the base
     * @return the name with the {@code .zip} suffix
     */
    public static String getKey(String host, String base) {
        // The default base is matched ignoring case, so any casing of it maps to the same
        // HOST.zip.
        if ("selnolin_v2".equalsIgnoreCase(base)) {
            return host + ZIP;
        }
        // The base is lowercased with a fixed locale so the key does not change with the default
        // locale. The host keeps its case. Example: host PC1 and base Work give PC1__work.zip.
        return host + BASE_SEPARATOR + base.toLowerCase(Locale.ENGLISH) + ZIP;
    }

    /**
     * @return the name of the backup this running X3 would make now
     */
    public static String getActiveKey() {
        return getKey(getHost(), getActiveBase());
    }

    /**
     * The name of the support backup of the active base: the active key with {@code ~support}
     * inserted before the extension.
     *
     * @return the name, with the {@code .zip} suffix
     */
    public static String getSupportKey() {
        String active = getActiveKey();
        // Relies on getKey always ending in .zip. Example: PC1__work.zip becomes
        // PC1__work~support.zip.
        return active.substring(0, active.length() - ZIP.length()) + SUPPORT + ZIP;
    }

    /**
     * @return whether the name ends in {@code ~support.zip}, ignoring case
     */
    public static boolean isSupportKey(String name) {
        return name != null && name.toLowerCase(Locale.ENGLISH).endsWith(SUPPORT + ZIP);
    }

    /**
     * Reads a backup name back into its machine and its base.
     *
     * <p>A name with no {@code __BASE} part, or whose base part is not a valid base name, belongs to
     * the {@code selnolin_v2} base.
     *
     * @param name the backup name (any {@code .zip} suffix allowed)
     * @return [host, base]
     */
    public static String[] parse(String name) {
        String key = name;
        // The suffix is stripped ignoring case, so NAME.ZIP parses like NAME.zip.
        if (key.toLowerCase(Locale.ENGLISH).endsWith(ZIP)) {
            key = key.substring(0, key.length() - ZIP.length());
        }
        // The last separator is used, so my__pc__work gives host my__pc and base work. A separator
        // at position 0 leaves the whole name as the host.
        int separator = key.lastIndexOf(BASE_SEPARATOR);
        if (separator > 0) {
            String base = key.substring(separator + BASE_SEPARATOR.length());
            // The base is returned with the case it has in the name, not lowercased.
            if (DatabaseNames.checkName(base) != DatabaseNames.State.INVALID_NAME) {
                return new String[]{key.substring(0, separator), base};
            }
        }
        return new String[]{key, "selnolin_v2"};
    }

    /**
     * @return how the backup is shown in the menus: the machine name, followed by the base in
     * parentheses unless it is the {@code selnolin_v2} base
     */
    public static String getLabel(String host, String base) {
        if ("selnolin_v2".equalsIgnoreCase(base)) {
            return host;
        }
        return host + " (" + base + ")";
    }

    public static String getLabel(SelnolinBackup backup) {
        String[] parts = parse(backup.getName());
        return getLabel(parts[0], parts[1]);
    }

    /**
     * @return the menu label of this machine's backup, in the active base
     */
    public static String getActiveLabel() {
        return getLabel(getHost(), getActiveBase());
    }
}
