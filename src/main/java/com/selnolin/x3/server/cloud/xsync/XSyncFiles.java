package com.selnolin.x3.server.cloud.xsync;

import com.fasterxml.jackson.databind.JsonNode;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/** Les outils autour des fichiers de la synchronisation : la patience face
 *  aux 429 du site, l'empreinte et la copie contrôlée des versions, le
 *  chemin local d'une entrée. Aucun état. */
final class XSyncFiles {

	/**
	 * Only 429 failures are retried, up to 20 calls in all. Any other failure is thrown at once.
	 */
	private static final int TRIES_429 = 20;

	private XSyncFiles() {
	}

	/** Un appel au site, patient face à la limite d'appels : un 429 fait
	 *  attendre le retry_after annoncé (borné entre 1 et 120 s) puis rejoue,
	 *  au plus TRIES_429 tentatives ; au-delà, l'échec remonte. Un stop
	 *  demandé ou une interruption lève l'attente et remonte l'échec. */
	static JsonNode patiently(final Call call, final XSyncUploader.Stop stop) throws IOException {
		for (int tries = 1; ; tries++) {
			try {
				return call.call();
			}
			catch (XSyncException failure) {
				if (failure.status != 429 || tries >= TRIES_429)
					throw failure;
				SelnolinUtils.info("xsync: waits " + failure.retryAfter
					+ " s, the site's call limit");
				// Attente bornée : une annonce aberrante ne gèle pas la file.
				final long until = System.currentTimeMillis() + 1000L * Math.max(1, Math.min(failure.retryAfter, 120));
				while (System.currentTimeMillis() < until) {
					// The stop is checked every 500 ms, so it takes effect within about half a
					// second.
					if (stop.now())
						throw failure;
					try {
						Thread.sleep(500);
					}
					catch (InterruptedException ignored) {
						// The interrupt flag is restored before the failure is rethrown, so
						// callers can still see it.
						Thread.currentThread().interrupt();
						throw failure;
					}
				}
			}
		}
	}

	/** Le fichier porte-t-il la version ? Ses size premiers octets sont
	 *  relus et leur empreinte comparée au sha256 attendu. */
	static boolean holds(final File local, final String sha256, final long size) throws IOException {
		// Only the first size bytes are hashed, so a longer file can still match. A shorter file
		// fails without being read.
		if (!local.isFile() || local.length() < size)
			return false;
		final MessageDigest sha = XSyncScanner.sha256();
		final InputStream in = new BufferedInputStream(Files.newInputStream(local.toPath()), 64 * 1024);
		try {
			final byte[] buffer = new byte[64 * 1024];
			long left = size;
			while (left > 0) {
				// The int cast cannot overflow because the value is capped at the buffer length.
				final int read = in.read(buffer, 0, (int)Math.min(buffer.length, left));
				if (read < 0)
					return false;
				sha.update(buffer, 0, read);
				left -= read;
			}
		}
		finally {
			in.close();
		}
		return XSyncTables.hex(sha.digest()).equals(sha256);
	}

	/** Une copie du fichier attendu, dans un dossier voisin
	 *  (ProcessedStore.SIDE_FOLDER), qui détient déjà la version, ou null. */
	static File heldBeside(final File target, final String sha256, final long size) throws IOException {
		// A target without a parent, or an unlistable folder, gives null.
		final File[] siblings = (target.getParentFile() == null) ? null : target.getParentFile().listFiles();
		if (siblings != null) {
			for (final File sibling : siblings) {
				if (!sibling.isDirectory() || !ProcessedStore.SIDE_FOLDER.matcher(sibling.getName()).matches())
					continue;
				final File copy = new File(sibling, target.getName());
				if (holds(copy, sha256, size))
					return copy;
			}
		}
		return null;
	}

	/** Copie contrôlée des size premiers octets de copy vers target : vrai
	 *  si leur empreinte est le sha256 attendu, faux sinon ou si le fichier
	 *  est trop court. */
	static boolean copyVersion(final File copy, final long size, final String sha256, final File target)
		throws IOException {
		if (!copy.isFile() || copy.length() < size)
			return false;
		final MessageDigest sha = XSyncScanner.sha256();
		final InputStream in = new BufferedInputStream(Files.newInputStream(copy.toPath()), 64 * 1024);
		try {
			// Target is created or truncated before the check. When false is returned, it may hold
			// partial or unchecked bytes.
			final OutputStream out = new FileOutputStream(target);
			try {
				final byte[] buffer = new byte[64 * 1024];
				long left = size;
				while (left > 0) {
					final int read = in.read(buffer, 0, (int)Math.min(buffer.length, left));
					if (read < 0)
						return false;
					sha.update(buffer, 0, read);
					out.write(buffer, 0, read);
					left -= read;
				}
			}
			finally {
				out.close();
			}
		}
		finally {
			in.close();
		}
		return XSyncTables.hex(sha.digest()).equals(sha256);
	}

	/** Le fichier local d'un chemin d'entrée sous processed, ou null si le
	 *  chemin n'est pas valable, porte un ':' ou vise .xsync/ ou _cloud/. */
	static File target(final File processed, final String path) {
		if (path == null || !XSyncScanner.isPath(path) || path.contains(":"))
			return null;
		final String lower = path.toLowerCase(Locale.ROOT);
		// The prefixes are compared case-insensitively, so ".XSYNC/a" is refused too.
		if (lower.startsWith(".xsync/") || lower.startsWith("_cloud/"))
			return null;
		File target = processed;
		// Each '/' segment becomes a child folder, so "a/b.txt" maps to processed/a/b.txt.
		for (final String name : path.split("/"))
			target = new File(target, name);
		return target;
	}

	/** Tourne-t-on sous Windows ? */
	static final boolean WINDOWS = System.getProperty("os.name", "")
		.toLowerCase(Locale.ROOT).startsWith("windows");

	private static final Pattern WINDOWS_DEVICE =
		Pattern.compile("(?i)(con|prn|aux|nul|com[1-9]|lpt[1-9])(\\..*)?");

	/** Un chemin que Windows refuse : un segment réservé (CON, NUL, COM1...
	 *  avec ou sans extension), un segment finissant par un point, ou l'un
	 *  des caractères < > : " | ? *. */
	static boolean windowsRefuses(final String path) {
		for (final String part : path.split("/")) {
			// "con.txt" and "a." are refused; "console" is accepted.
			if (part.endsWith(".") || WINDOWS_DEVICE.matcher(part).matches()) {
				return true;
			}
			for (int i = 0; i < part.length(); i++)
				if ("<>:\"|?*".indexOf(part.charAt(i)) >= 0)
					return true;
		}
		return false;
	}

	/** Décompresse gz vers raw et rend l'empreinte SHA-256 (hex) des octets
	 *  décompressés. */
	static String gunzip(final File gz, final File raw) throws IOException {
		// The hash covers the decompressed bytes, not the gzip file.
		final MessageDigest sha = XSyncScanner.sha256();
		final InputStream in = new GZIPInputStream(
			new BufferedInputStream(Files.newInputStream(gz.toPath()), 64 * 1024), 64 * 1024);
		try {
			final OutputStream out = new FileOutputStream(raw);
			try {
				final byte[] buffer = new byte[64 * 1024];
				for (int read; (read = in.read(buffer)) >= 0; ) {
					sha.update(buffer, 0, read);
					out.write(buffer, 0, read);
				}
			}
			finally {
				out.close();
			}
		}
		finally {
			in.close();
		}
		return XSyncTables.hex(sha.digest());
	}

	interface Call {
		JsonNode call() throws IOException;
	}
}
