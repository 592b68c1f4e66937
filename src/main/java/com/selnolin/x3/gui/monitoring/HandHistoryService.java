/*
 * Finds hand-history files under a folder that were written recently and whose current
 * modification time or size differs from what the caller recorded, so that changes a file-event
 * mechanism did not report can be picked up. getFilesMissedByEvents walks the tree with NIO. It
 * falls back to recursive File.listFiles when the folder cannot be turned into a Path. Both routes
 * keep only files with the room's required extension and hand each one to checkFile, which
 * compares it with the two caller maps keyed by absolute path. The maps are only read here, never
 * updated.
 */
package com.selnolin.x3.gui.monitoring;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandHistoryService implements GlobalVariables {

	/**
	 * Instantiates a new hand history service.
	 */
	public HandHistoryService() {

		SelnolinUtils.info(getClass().getName() + " created");
	}

	/**
	 * Returned by reference from getFileNames, so callers read and change this same list.
	 */
	private List<String> fileNames = new ArrayList<String>();

	public List<String> getFileNames() {
		return fileNames;
	}

	public static long getMillisBetweenFolderRescans() {
		return MILLIS_BETWEEN_FOLDER_RESCANS;
	}

	/**
	 * Returns an empty list when the folder is not a directory; now is the caller's clock in
	 * milliseconds, and both maps must use absolute paths as keys.
	 */
	public static List<File> getFilesMissedByEvents(File folder, RoomVariables.RoomType roomType, final Map<String, Long> modifiedMap, final Map<String, Long> sizesMap, final long now) {
		final List<File> missed = new ArrayList<>();
		if (!folder.isDirectory()) {
			return missed;
		}
		final Path start;
		try {
			start = folder.toPath();
		} catch (InvalidPathException e) {
			collectFilesMissedByEvents(folder, roomType, modifiedMap, sizesMap, now, missed);
			return missed;
		}
		walkFilesMissedByEvents(start, roomType, modifiedMap, sizesMap, now, missed);
		return missed;
	}

	public static List<File> getFilesRecentlyWritten(File folder, RoomVariables.RoomType roomType, long now) {
		// With both maps empty no file is known, so every matching file modified within the last
		// 30 minutes is returned.
		return getFilesMissedByEvents(folder, roomType, new HashMap<>(), new HashMap<>(), now);
	}

	private static void walkFilesMissedByEvents(Path folder, final RoomVariables.RoomType roomType, final Map<String, Long> modifiedMap, final Map<String, Long> sizesMap, final long now, final List<File> missed) {
		try {
			// Links are followed and depth is unbounded, so linked subfolders are scanned as well.
			Files.walkFileTree(folder, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) {
					if (!GameService.hasRequiredExtension(path.getFileName().toString(), roomType)) {
						return FileVisitResult.CONTINUE;
					}
					File file = path.toFile();
					String key = file.getAbsolutePath();
					Long recorded = modifiedMap.get(key);
					// The later of the on-disk time and the recorded time is used; for example,
					// disk 10:00 and recorded 10:05 gives 10:05.
					long lastSeenWritten = Math.max(attrs.lastModifiedTime().toMillis(), recorded == null ? 0L : recorded.longValue());
					// A cheap 24-hour filter on the attributes the walk already read, applied
					// before checkFile reads the file's time and size again.
					if (now - lastSeenWritten <= MILLIS_FILE_IDLE) {
						checkFile(file, key, modifiedMap, sizesMap, now, missed);
					}
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path path, IOException exc) {
					// Unreadable entries and directory errors are skipped so that one failure does
					// not end the walk.
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	private static void collectFilesMissedByEvents(File folder, RoomVariables.RoomType roomType, Map<String, Long> modifiedMap, Map<String, Long> sizesMap, long now, List<File> missed) {
		File[] files = folder.listFiles();
		// listFiles gives null on an I/O error, which leaves this branch with nothing to add.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collectFilesMissedByEvents(file, roomType, modifiedMap, sizesMap, now, missed);
			} else if (GameService.hasRequiredExtension(file.getName(), roomType)) {
				checkFile(file, file.getAbsolutePath(), modifiedMap, sizesMap, now, missed);
			}
		}
	}

	private static void checkFile(File file, String key, Map<String, Long> modifiedMap, Map<String, Long> sizesMap, long now, List<File> missed) {
		long modified = file.lastModified();
		// Files idle for more than 30 minutes are ignored; for example, a file last written 31
		// minutes before now is skipped.
		if (now - modified > MILLIS_FILE_STILL_WRITTEN) {
			return;
		}
		boolean known = modifiedMap.containsKey(key) && sizesMap.containsKey(key);
		// A file counts as missed when either map lacks its key or either stored value differs;
		// for example, a recorded size of 1000 against a current 1200 adds it.
		if (!known || modifiedMap.get(key).longValue() != modified || sizesMap.get(key).longValue() != file.length()) {
			missed.add(file);
		}
	}

	/**
	 * 30 seconds.
	 */
	private static final long MILLIS_BETWEEN_FOLDER_RESCANS = 30000L;
	/**
	 * 30 minutes, the window checkFile applies to the file's own modification time.
	 */
	private static final long MILLIS_FILE_STILL_WRITTEN = 30L * 60L * 1000L;
	/**
	 * 24 hours, the coarse pre-filter used during the NIO walk.
	 */
	private static final long MILLIS_FILE_IDLE = 24L * 60L * 60L * 1000L;
}
