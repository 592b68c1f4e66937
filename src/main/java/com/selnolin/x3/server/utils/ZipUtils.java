/*
 * Extracts and checks zip archives. unzip writes any entry tree under a folder; checkFlatZip
 * inspects a flat archive's names and sizes without extracting it; unzipStrict writes a flat
 * archive into a folder it creates and reports progress on an optional Swing label. Every method
 * refuses entry names that would land outside the target folder, and the flat variants refuse path
 * separators altogether.
 */
package com.selnolin.x3.server.utils;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Extraction and checks of zip archives.
 */
public class ZipUtils {

	/**
	 * Extracts an archive into a folder, creating its sub-folders.
	 *
	 * @return the extracted files (not the folders)
	 */
	public static List<File> unzip(File zip, File dir) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// try-with-resources closes the stream even when extraction throws partway, leaving
			// the files already written in place.
			return unzip(in, dir);
		}
	}

	/**
	 * Extracts a zip stream into a folder, creating its sub-folders; the stream stays open.
	 *
	 * @return the extracted files (not the folders)
	 */
	public static List<File> unzip(ZipInputStream zip, File dir) throws IOException {
		List<File> files = new ArrayList<File>();
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			File file = new File(dir, entry.getName());
			// Canonical paths resolve ".." and links. Adding the separator stops a sibling such as
			// dir2 from passing as inside dir, and an entry that names dir itself fails too.
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				throw new IOException("entry outside the folder: " + entry.getName());
			}
			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				// Parent folders are created even when the archive lists no folder entry for them.
				// REPLACE_EXISTING makes a later entry with the same name overwrite the earlier
				// one.
				file.getParentFile().mkdirs();
				// The copy reads the ZipInputStream only to the end of the current entry, so the
				// next getNextEntry carries on from there.
				Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				files.add(file);
			}
		}
		return files;
	}

	/**
	 * Checks that an archive is flat (only files, at its root, each name once), holds at least
	 * minEntries entries and every required name.
	 *
	 * @return the size of the extracted files in bytes
	 * @throws IOException naming the first fault found
	 */
	public static long checkFlatZip(File zip, String[] requiredEntries, int minEntries) throws IOException {
		try (ZipFile zipFile = new ZipFile(zip)) {
			Set<String> names = new HashSet<String>();
			long size = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// Any separator, a folder entry or a bare ".." makes an entry not flat; checking
				// stops at the first fault.
				if (entry.isDirectory() || name.contains("/") || name.contains("\\") || name.equals("..")) {
					throw new IOException("not a flat entry: " + name);
				}
				if (!names.add(name)) {
					throw new IOException("duplicate entry: " + name);
				}
				// getSize is -1 when the archive does not record an entry's uncompressed size,
				// which would leave the total unknown.
				if (entry.getSize() < 0) {
					throw new IOException("unknown size: " + name);
				}
				size += entry.getSize();
			}
			// Duplicates have already thrown, so names.size() is the number of distinct files.
			if (names.size() < minEntries) {
				throw new IOException(names.size() + " entries, at least " + minEntries + " expected");
			}
			for (String required : requiredEntries) {
				if (!names.contains(required)) {
					throw new IOException("missing entry: " + required);
				}
			}
			return size;
		}
	}

	/**
	 * Extracts a flat archive into a new folder. Any entry that is not a plain file at the root,
	 * or any failure, stops the extraction with an IOException. The label shows the percentage
	 * extracted after its current text.
	 */
	public static void unzipStrict(File zip, File dir, final JLabel progress) throws IOException {
		// mkdirs returns false when the folder already exists, so extraction always goes into a
		// folder this call created.
		if (!dir.mkdirs()) {
			throw new IOException("cannot create " + dir.getAbsolutePath());
		}
		final String startText = progress != null ? progress.getText() : "";
		try (ZipFile zipFile = new ZipFile(zip)) {
			long total = 0;
			for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
				// Unknown sizes (-1) count as 0 in the total.
				total += Math.max(0, e.nextElement().getSize());
			}
			long done = 0;
			// shown starts at -1 so that the first percent is always posted; after that the label
			// is updated only when the percent changes.
			int shown = -1;
			byte[] buffer = new byte[64 * 1024];
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if (entry.isDirectory() || name.contains("/") || name.contains("\\") || name.equals("..")) {
					throw new IOException("not a flat entry: " + name);
				}
				// CREATE_NEW fails when the file exists, so a name repeated in the archive stops
				// the extraction.
				try (InputStream in = zipFile.getInputStream(entry);
						OutputStream out = Files.newOutputStream(new File(dir, name).toPath(),
								StandardOpenOption.CREATE_NEW)) {
					int read;
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
						done += read;
						// For example, 3 MB done of a 12 MB total gives 25; when the total is 0
						// the label shows 100.
						final int percent = total > 0 ? (int) (done * 100 / total) : 100;
						if (progress != null && percent != shown) {
							shown = percent;
							// The label is changed on the event thread through invokeLater; the
							// lambda captures the final percent and startText.
							SwingUtilities.invokeLater(() -> progress.setText(startText + " " + percent + "%"));
						}
					}
				}
			}
		}
	}
}
