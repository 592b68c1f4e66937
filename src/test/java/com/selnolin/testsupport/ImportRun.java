/*
 * Gives two ways into GameService. load parses one file directly: it turns initAllSystem off and
 * the private loading flag on through reflection, and puts both back in finally whatever loadGame
 * does. importResource and importText place a file under the install folder and pass it to
 * importFile, which starts a full import and polls isLoading until it clears or two minutes pass.
 */
package com.selnolin.testsupport;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test support: parses a hand history file through GameService.loadGame as an import does, without
 * the database (initAllSystem off: no stored game is looked up and checkHandNoLog checks the hands),
 * the import flag of GameService on as while a GameLoadingThread runs; or imports it whole, as the
 * program does.
 */
public final class ImportRun {

	private ImportRun() {
	}

	/**
	 * Writes the text as UTF-8, replacing any file of that name, and returns the file; the folder
	 * must already exist.
	 */
	public static File write(File folder, String name, String text) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static PokerGame load(File file, RoomType roomType) throws Exception {
		TestInstall.prepare();
		GameService service = SelnolinApplication.getGameService();
		Field loading = GameService.class.getDeclaredField("loading");
		loading.setAccessible(true);
		// The previous value is kept so that finally restores it rather than forcing true.
		boolean all = SelnolinUtils.initAllSystem;
		SelnolinUtils.initAllSystem = false;
		loading.set(service, true);
		try {
			return service.loadGame(file, new File[0], roomType, false);
		} finally {
			loading.set(service, false);
			SelnolinUtils.initAllSystem = all;
		}
	}

	/** Copies a test resource to the path under the install folder and imports it as importFile does. */
	public static File importResource(String resource, String path) throws Exception {
		File file = new File(TestInstall.prepare(), path);
		file.getParentFile().mkdirs();
		Files.copy(ImportRun.class.getResourceAsStream(resource), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		importFile(file);
		return file;
	}

	/** Writes the text to the path under the install folder and imports it as importFile does. */
	public static File importText(String path, String text) throws Exception {
		File file = new File(TestInstall.prepare(), path);
		file.getParentFile().mkdirs();
		// write gets the parent and name of the same file, so the file returned and the one
		// imported are the same path.
		importFile(write(file.getParentFile(), file.getName(), text));
		return file;
	}

	/** Imports the file as the program does (GameService.startImport), and waits 2 minutes at most for its end. */
	public static void importFile(File file) throws Exception {
		GameService games = SelnolinApplication.getGameService();
		games.startImport(new File[] { file }, true);
		long end = System.currentTimeMillis() + 120_000;
		// The first 500 ms sleep gives startImport time to raise isLoading; without it the loop
		// could see false before the import begins and return at once.
		Thread.sleep(500);
		while (games.isLoading()) {
			if (System.currentTimeMillis() >= end) throw new AssertionError("the import did not end");
			Thread.sleep(200);
		}
	}
}
