/*
 * Pushes one hand-history file from one install folder with XSyncEngine and pulls it into a
 * second, while both use the program's single data repository connection. The pusher uses the
 * login's identity from DeviceCredentials and gives consent before its run. The puller gets a
 * fresh device identity issued by Accounts on the store that CloudStandins.start returns, and its
 * inbox is cleared first because the base is shared. Each runOnce must end with Wait.NONE, after
 * which the pulled file is found by name under the second folder's _cloud directory.
 */
package com.selnolin.x3.server.cloud.xsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.selnolin.testsupport.CloudStandins;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.service.DeviceCredentials.Identity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import standin.account.Accounts;

/**
 * XSync between two install folders of one account, through the sync site stand-in: the first
 * pushes with the identity of the program's own login (its device token kept in the Keychain
 * stand-in, stubs/bin/security, named by the security.command property the pom gives the tests).
 */
class XSyncEngineTest {

	@Test
	void secondInstallFolderPullsWhatTheFirstPushed() throws Exception {
		File store = CloudStandins.start();
		CloudStandins.login();
		Identity identity = SelnolinApplication.getApplicationService().getDeviceCredentials().identity();
		assertNotNull(identity);
		// its tables come with the login's data update
		TestInstall.updateData();
		File first = new File(TestInstall.prepare(), "xsync-first");
		File second = new File(TestInstall.prepare(), "xsync-second");
		File hand = new File(first, "PokerStars/HH20240102 Table.txt");
		hand.getParentFile().mkdirs();
		second.mkdirs();
		Files.writeString(hand.toPath(), "PokerStars Hand #2: Hold'em No Limit ($0.01/$0.02 USD) - 2024/01/02 10:00:00 ET\n");

		XSyncEngine pusher = new XSyncEngine(new Install(first, identity));
		// Consent is given with the current CONSENT_VERSION and the language en before the first
		// run.
		pusher.getClient().consent(XSyncEngine.CONSENT_VERSION, "en");
		assertEquals(XSyncEngine.Wait.NONE, pusher.runOnce());

		Install other = new Install(second, device(store));
		// the other install folder has a base of its own: here the same base, its journal emptied
		new XSyncTables(other).clearInbox();
		assertEquals(XSyncEngine.Wait.NONE, new XSyncEngine(other).runOnce());

		// The pulled file's depth under _cloud is not fixed by the test, so the tree is walked and
		// matched by file name.
		try (Stream<Path> files = Files.walk(new File(second, "_cloud").toPath())) {
			Path received = files.filter(p -> p.getFileName().toString().equals(hand.getName())).findFirst().orElseThrow();
			assertEquals(Files.readString(hand.toPath()), Files.readString(received));
		}
	}

	/** The device token a login from another computer with a device vault gets. */
	private static Identity device(File store) throws Exception {
		// A random id makes each run a new device, and the token is issued for the pseudo and that
		// id joined by a space.
		String id = UUID.randomUUID().toString();
		return new Identity(CloudStandins.PSEUDO, id, new Accounts(store).issue("device", CloudStandins.PSEUDO + " " + id));
	}

	/** One install folder with XSync turned on: its processed folder, settings and computer. */
	private static final class Install implements XSyncEnv {

		private final File processed;
		private final Identity identity;
		/**
		 * Starts with only the XSync enabled property set to true. setProperty writes into this
		 * map, so settings stay with each instance.
		 */
		private final Map<String, String> properties = new HashMap<>(Map.of(XSyncEngine.PROPERTY_ENABLED, "true"));

		Install(File processed, Identity identity) {
			this.processed = processed;
			this.identity = identity;
		}

		public File processedFolder() {
			return processed;
		}

		public Connection connection() {
			// Both installs get the same xsync connection, which is why the puller's inbox is
			// cleared before it runs.
			return SelnolinApplication.getDataRepository().getConnection("xsync");
		}

		public Identity identity() {
			return identity;
		}

		/**
		 * Reports never playing and never importing. startImport refuses every list,
		 * importCondition gives null, and the view and checkpoint hooks do nothing.
		 */
		public boolean isPlaying() {
			return false;
		}

		public String getProperty(String code) {
			return properties.get(code);
		}

		public void setProperty(String code, String value) {
			properties.put(code, value);
		}

		public String label() {
			return processed.getName();
		}

		public boolean isImporting() {
			return false;
		}

		public boolean startImport(List<File> files) {
			return false;
		}

		public void reloadView() {
		}

		public void checkpoint(String label) {
		}

		public String importCondition(int onDone) {
			return null;
		}
	}
}
