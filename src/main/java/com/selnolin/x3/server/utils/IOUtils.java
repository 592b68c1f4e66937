/*
 * Two static helpers: one closes a Closeable without letting a failure escape, the other reduces a
 * path string to a single form for comparison.
 */
package com.selnolin.x3.server.utils;

import java.io.Closeable;
import java.io.File;

/**
 * Small stream and path helpers.
 */
public class IOUtils {

	/**
	 * Closes a stream, ignoring a null argument and any exception.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Gives one spelling per file path (absolute, without "." or "..", with '/' separators), so
	 * that it can serve as a map key.
	 */
	public static String normalisePath(String path) {
		if (path == null) {
			return null;
		}
		// A relative path is resolved against the current working directory. Backslashes become
		// '/', so the same Windows path always gives the same key.
		return new File(path).toPath().toAbsolutePath().normalize().toString().replace('\\', '/');
	}
}
