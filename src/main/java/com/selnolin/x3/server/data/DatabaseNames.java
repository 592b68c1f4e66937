package com.selnolin.x3.server.data;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * the database names, which are the names of the base folders.
<p/>
 * This class lists &amp; validates the base folders found in the <i>data</i> folder of the install :
 * a folder contains a base if it holds the <b>preferences.frm</b> &amp; <b>updates.frm</b> files.
 */
public final class DatabaseNames {

	/** the default base name */
	public static final String DEFAULT_NAME = "selnolin_v2";

	/** the parameter holding the active database name */
	public static final String KEY_NAME = "database.name";
	/** the parameter holding the previously active database name */
	public static final String KEY_PREVIOUS = "database.previous";

	/** minimum length of a database name */
	public static final int MIN_LENGTH = 3;
	/** maximum length of a database name */
	public static final int MAX_LENGTH = 40;

	/**
	 * <li>a lower case letter first</li>
	 * <li>lower case letters, digits &amp; separators (_)</li>
	 */
	private static final Pattern NAME_PATTERN = Pattern.compile("^[a-z][a-z0-9]*(_[a-z0-9]+)*$");

	/** names that must never be used -- lower case */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
			"selnolin",
			"mysql", "test", "information_schema", "performance_schema",
			"con", "prn", "aux", "nul", "com1", "com2", "com3", "com4", "com5", "com6", "com7", "com8", "com9",
			"lpt1", "lpt2", "lpt3", "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9"
			));

	/**
	 * the result of checkName, in the order the checks are made
	 */
	public static enum State {
		/** the name is innocuous -- but maybe already used, see {@link #checkNewName(String, File)} */
		USABLE,
		/** the name does not match the allowed length or pattern */
		INVALID_NAME,
		/** the name is a reserved word, or ends with "_temp" */
		RESERVED
	}

	private DatabaseNames() {
	}

	/**
	 * checks the length, the pattern &amp; the reserved words of a database name
	 */
	public static State checkName(String name) {
		// null, under 3 or over 40 characters is invalid, before the pattern is tried
		if (name == null || name.length() < MIN_LENGTH || name.length() > MAX_LENGTH) return State.INVALID_NAME;
		// "my_base2" matches, while "2base", "base_", "my__base" and "Base" do not
		if (!NAME_PATTERN.matcher(name).matches()) return State.INVALID_NAME;

		// the pattern already refused upper case, so this lower case set is matched exactly
		if (RESERVED.contains(name)) return State.RESERVED;
		// names ending with "_temp" are reserved
		if (name.endsWith("_temp")) return State.RESERVED;

		return State.USABLE;
	}

	/**
	 * a base folder is a folder, not a symbolic link, that holds the <b>preferences.frm</b> &amp; <b>updates.frm</b> files.
	 */
	public static boolean isBaseFolder(File folder) {
		if (folder == null || !folder.isDirectory()) return false;
		// a symbolic link is refused even when it points to a base folder
		if (Files.isSymbolicLink(folder.toPath())) return false;

		// list gives null when the folder can't be read
		String[] files = folder.list();
		if (files == null) return false;

		boolean prefs = false;
		boolean updates = false;
		for (String file : files) {
			// the two file names are matched ignoring case
			prefs |= file.equalsIgnoreCase("preferences.frm");
			updates |= file.equalsIgnoreCase("updates.frm");
		}
		return prefs && updates;
	}

	/**
	 * a base folder of the <i>data</i> folder, with its size, last modification &amp; state
	 */
	public static final class DatabaseFolder {
		private final String name;
		private final File folder;
		private final long size;
		private final long lastModified;
		private final State state;
		private final boolean active;

		DatabaseFolder(File folder, long size, long lastModified, boolean active) {
			this.name = folder.getName();
			this.folder = folder;
			this.size = size;
			this.lastModified = lastModified;
			this.state = checkName(name);
			this.active = active;
		}

		public String getName() {
			return name;
		}

		public File getFolder() {
			return folder;
		}

		/** the total size, in bytes, of the files of the folder */
		public long getSize() {
			return size;
		}

		/** the last modification time, in ms --0 when unknown */
		public long getLastModified() {
			return lastModified;
		}

		public State getState() {
			return state;
		}

		public boolean isActive() {
			return active;
		}

		/** a database the user can switch to */
		public boolean isSwitchable() {
			return state == State.USABLE && !active;
		}
	}

	/**
	 * the base folders of the <i>data</i> folder - the usable names first, each group sorted by name
	 * ignoring case. Empty on any error.
	 */
	public static List<DatabaseFolder> list(File dataFolder, final String activeName) {
		List<DatabaseFolder> bases = new ArrayList<DatabaseFolder>();
		try {
			// listFiles gives null for a missing or unreadable folder, and the list is then empty
			File[] folders = dataFolder == null ? null : dataFolder.listFiles();
			if (folders == null) return bases;

			for (File folder : folders) {
				// folders whose name holds "@" are never listed
				if (folder.getName().contains("@")) continue;
				if (!isBaseFolder(folder)) continue;

				long size = 0;
				long lastModified = 0;
				try (DirectoryStream<Path> files = Files.newDirectoryStream(folder.toPath())) {
					for (Path file : files) {
						try {
							BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class);
							// only the regular files directly in the folder count; subfolders are
							// neither summed nor walked
							if (!attrs.isRegularFile()) continue;
							size += attrs.size();
							// the newest file time stands for the base, staying 0 when no file
							// could be read
							lastModified = Math.max(lastModified, attrs.lastModifiedTime().toMillis());
						}
						catch (IOException e) {
							// an unreadable file is skipped, the listed size being an estimation
						}
					}
				}
				catch (IOException | DirectoryIteratorException e) {
					// the folder is unreadable -- it is still listed, with the size read so far
				}

				// a null active name never matches, so no base is active
				bases.add(new DatabaseFolder(folder, size, lastModified, folder.getName().equalsIgnoreCase(activeName)));
			}

			Collections.sort(bases, new Comparator<DatabaseFolder>() {
				@Override
				public int compare(DatabaseFolder b1, DatabaseFolder b2) {
					// usable names first, then by name
					int switchable1 = b1.getState() == State.USABLE ? 0 : 1;
					int switchable2 = b2.getState() == State.USABLE ? 0 : 1;
					// invalid and reserved names sort together after the usable ones; being active
					// does not change the order
					if (switchable1 != switchable2) return switchable1 - switchable2;
					return b1.getName().compareToIgnoreCase(b2.getName());
				}
			});
		}
		catch (Exception e) {
			// any other error gives an empty list rather than a partial one
			bases.clear();
		}
		return bases;
	}

	/**
	 * a new database must neither be a reserved name, nor already be a folder of the <i>data</i> folder
	 * @return the message key of the refusal, null when the new database can be added
	 */
	public static String checkNewName(String name, File dataFolder) {
		State state = checkName(name);
		if (state == State.INVALID_NAME) return "databases.create.error.invalid";
		if (state == State.RESERVED) return "databases.create.error.reserved";

		// the default name is always taken, even without its folder
		if (DEFAULT_NAME.equalsIgnoreCase(name)) return "databases.create.error.exists";

		String[] folders = dataFolder == null ? null : dataFolder.list();
		if (folders != null) {
			for (String folder : folders) {
				// any entry counts, a plain file as well as a folder, and case is ignored, so a
				// "My_Base" folder refuses "my_base"
				if (folder.equalsIgnoreCase(name)) return "databases.create.error.exists";
			}
		}
		return null;
	}
}
