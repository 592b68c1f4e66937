/*
 * Runs SyncService after CloudStandins.login. The first test writes plain bytes to a zip file and
 * uploads them under a key built for another computer. It then finds that key among the listed
 * backups and checks that the download matches byte for byte. The second test connects, points the
 * processed folder at one folder and then another with a synchro after each, and expects the file
 * written in the first to arrive in the second.
 */
package com.selnolin.x3.server.cloud.sync;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.testsupport.CloudStandins;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;
import com.selnolin.x3.server.cloud.sync.common.SelnolinBackup;
import com.selnolin.x3.server.cloud.sync.common.SyncVariables.SyncState;
import com.selnolin.x3.server.parameter.ParameterService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

/**
 * The cloud backups and the hand-history sync of SyncService, against their stand-ins.
 */
class SyncServiceTest {

	@Test
	void backupIsUploadedListedAndRestored() throws Exception {
		CloudStandins.login();
		SyncService sync = SelnolinApplication.getSyncService();
		File zip = new File(TestInstall.prepare(), "backup-test.zip");
		Files.write(zip.toPath(), "the zipped data folder".getBytes(StandardCharsets.UTF_8));
		// made on another computer: every install folder of the account lists it
		String key = BackupKeys.getKey("OTHER-PC", "selnolin_v2");
		sync.uploadBackup(zip, key, new JProgressBar(), () -> false);

		SelnolinBackup backup = sync.getBackups().stream().filter(b -> b.getName().equals(key)).findFirst().orElseThrow();
		// The listed size must equal the local file's length before the download is compared byte
		// for byte.
		assertEquals(zip.length(), backup.getSize());
		File restored = sync.downloadBackup(backup, null, () -> false);
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(restored.toPath()));
	}

	@Test
	void handHistoryGoesFromOneInstallFolderToAnother() throws Exception {
		CloudStandins.login();
		SyncService sync = SelnolinApplication.getSyncService();
		sync.initAuth();
		// The synchros below run only after initAuth has reached CONNECTED.
		assertEquals(SyncState.CONNECTED, sync.getSyncState());
		// the files only: their import is a job of its own
		ParameterService.updateParamsProperties("synchro.import", false);
		File first = new File(TestInstall.prepare(), "processed-first");
		File second = new File(TestInstall.prepare(), "processed-second");
		File hand = new File(new File(first, "PokerStars"), "HH20240101 Table.txt");
		hand.getParentFile().mkdirs();
		second.mkdirs();
		Files.writeString(hand.toPath(), "PokerStars Hand #1: Hold'em No Limit ($0.01/$0.02 USD) - 2024/01/01 10:00:00 ET\n");

		processedFolder(first);
		// join waits for each synchro to end before the folder is switched, so the first run is
		// complete before the second starts.
		sync.startSynchro().join();
		processedFolder(second);
		sync.startSynchro().join();

		// The file is expected under the same room folder and file name in the second folder.
		File received = new File(new File(second, "PokerStars"), hand.getName());
		assertEquals(Files.readString(hand.toPath()), Files.readString(received.toPath()));
	}

	private static void processedFolder(File folder) {
		SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_folder", folder.getAbsolutePath());
	}
}
