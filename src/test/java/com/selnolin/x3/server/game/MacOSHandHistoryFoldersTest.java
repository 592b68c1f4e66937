/*
 * Creates three room folders under the JVM's user.home and runs RoomService.checkFolders for each
 * room. It then asserts that every room reports its own folder. The created trees are removed in a
 * finally block, so cleanup happens even when an assertion fails. Both Cake's and People's
 * Network's paths sit under one AppData folder, so deleting that folder clears both.
 */
package com.selnolin.x3.server.game;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The room folder detection on macOS (RoomService.checkFolders, as the import settings run it) finds the
 * hand history folders of Cake and People's Network in the homes beside the user's, and Barriere's in the
 * user's home.
 */
class MacOSHandHistoryFoldersTest {

	@Test
	void cakePeoplesNetworkAndBarriereFoldersAreFound() throws Exception {
		TestInstall.updateData();
		File home = new File(System.getProperty("user.home"));
		File cake = new File(home, "AppData/Local/CPN/Cake/Hand History");
		File peoplesNetwork = new File(home, "AppData/Roaming/Betflag.it/History");
		File barriere = new File(home, "BarrierePoker.fr - History");
		try {
			RoomService rooms = SelnolinApplication.getRoomService();
			// mkdirs returns false when a folder already exists, so leftovers from an earlier run
			// fail the test here instead of letting it pass on old folders.
			for (File folder : new File[] { cake, peoplesNetwork, barriere }) assertTrue(folder.mkdirs());
			rooms.checkFolders(rooms.getRoom(RoomType.CAKE_POKER));
			rooms.checkFolders(rooms.getRoom(RoomType.PEOPLES_NETWORK));
			rooms.checkFolders(rooms.getRoom(RoomType.BARRIERE));

			// assertAll runs all three checks and reports every failing room together, not just
			// the first one.
			assertAll(() -> assertTrue(rooms.getRoom(RoomType.CAKE_POKER).folderExists(cake), "Cake"),
					() -> assertTrue(rooms.getRoom(RoomType.PEOPLES_NETWORK).folderExists(peoplesNetwork), "People's Network"),
					() -> assertTrue(rooms.getRoom(RoomType.BARRIERE).folderExists(barriere), "Barriere"));
		} finally {
			// AppData is deleted whole because mkdirs also created its intermediate folders.
			delete(new File(home, "AppData"));
			delete(barriere);
		}
	}

	/**
	 * Returns early for a missing folder, because Files.walk throws when its start path does not
	 * exist. Reverse order puts the deepest paths first, so each directory is already empty when
	 * it is deleted.
	 */
	private static void delete(File folder) throws Exception {
		if (!folder.exists()) return;
		try (Stream<Path> paths = Files.walk(folder.toPath())) {
			paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}
}
