/*
 * Builds small zip files in which every entry holds its own name as content, then runs
 * ZipUtils.checkFlatZip and ZipUtils.unzipStrict over good and bad ones, expecting an IOException
 * for each bad one and, where checked, a message naming the faulty entry.
 */
package com.selnolin.x3.server.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checks a backup passes before a restore (RestoreDialog) and its strict extraction.
 */
class ZipUtilsTest {

	/**
	 * The entry names that checkFlatZip is told a backup must hold.
	 */
	private static final String[] REQUIRED = { "preferences.frm", "updates.frm" };

	/**
	 * Writes the entries in the order given, each holding the bytes of its own name, so that sizes
	 * and extracted contents follow from the names alone.
	 */
	private static File zip(File folder, String name, String... entries) throws IOException {
		File zip = new File(folder, name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.getBytes());
				out.closeEntry();
			}
		}
		return zip;
	}

	@Test
	void flatBackupIsMeasuredAndExtracted(@TempDir File folder) throws Exception {
		File zip = zip(folder, "ok.zip", "preferences.frm", "updates.frm", "hands.ibd");

		// The returned size is the sum of the entry contents: 15 + 11 + 9 = 35 bytes for the three
		// names.
		assertEquals("preferences.frmupdates.frmhands.ibd".length(), ZipUtils.checkFlatZip(zip, REQUIRED, 3));
		File staging = new File(folder, "staging");
		// The staging folder does not exist yet; the read below shows the file lands in it with
		// its content intact.
		ZipUtils.unzipStrict(zip, staging, null);
		assertEquals("hands.ibd", Files.readString(new File(staging, "hands.ibd").toPath()));
	}

	@Test
	void badBackupsAreRefusedWithTheirReason(@TempDir File folder) throws Exception {
		File notZip = new File(folder, "backup.zip");
		Files.writeString(notZip.toPath(), "not a zip");
		// A file that is not a zip is refused with an IOException.
		assertThrows(IOException.class, () -> ZipUtils.checkFlatZip(notZip, REQUIRED, 1));

		File nested = zip(folder, "nested.zip", "preferences.frm", "updates.frm", "selnolin/hands.ibd");
		// An entry under a folder is refused, and the message names that entry.
		assertTrue(assertThrows(IOException.class, () -> ZipUtils.checkFlatZip(nested, REQUIRED, 1)).getMessage().contains("selnolin/hands.ibd"));

		File missing = zip(folder, "missing.zip", "preferences.frm", "hands.ibd");
		assertTrue(assertThrows(IOException.class, () -> ZipUtils.checkFlatZip(missing, REQUIRED, 1)).getMessage().contains("updates.frm"));

		File small = zip(folder, "small.zip", "preferences.frm", "updates.frm");
		// Both required entries are present here, yet a last argument of 21 makes the check fail.
		assertThrows(IOException.class, () -> ZipUtils.checkFlatZip(small, REQUIRED, 21));

		// the strict extraction refuses a folder entry too
		assertThrows(IOException.class, () -> ZipUtils.unzipStrict(nested, new File(folder, "staging"), null));
	}
}
