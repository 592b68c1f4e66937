/*
 * Sorts hand history files in the order they were written, so they are imported oldest first.
 */
package com.selnolin.x3.server.game;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the files of a hand history folder in the order they were written: by last modification
 * time, then by name.
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File file1, File file2) {
		int result = Long.compare(file1.lastModified(), file2.lastModified());
		// Files with the same modification time fall back to name order, so the sort is stable
		// across runs.
		return result != 0 ? result : file1.getName().compareTo(file2.getName());
	}
}
