/*
 * Runs SupportBackupDialog.offer on its own thread, which leaves the test thread free to answer
 * the dialogs it shows through Panes: yes to the offer, the demo credentials, then OK on the
 * result message. It then looks in the folder used by the local servers for exactly one support
 * entry whose note holds the support key, and for a backup file named by that key under the
 * account's backup folder.
 */
package com.selnolin.gui.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.CloudStandins;
import com.selnolin.testsupport.Panes;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * A base that does not start, sent to the support: the copy into the account's online backups,
 * then the note and the logs to the support page, both stand-ins.
 */
class SupportBackupDialogTest {

	@Test
	void copyAndNoteReachTheSupport() throws Exception {
		File store = CloudStandins.start();
		Thread offer = new Thread(() -> SupportBackupDialog.offer(null, "the base did not start"));
		offer.start();
		Panes.answer(Panes.next(), JOptionPane.YES_OPTION);
		JOptionPane credentials = Panes.next();
		Panes.find(credentials, JTextField.class).setText(CloudStandins.PSEUDO);
		Panes.find(credentials, JPasswordField.class).setText(CloudStandins.PASSWORD);
		Panes.answer(credentials, JOptionPane.OK_OPTION);
		JOptionPane result = Panes.next();
		assertEquals(I18NManager.getMessage("databases.support.sent"), result.getMessage());
		Panes.answer(result, JOptionPane.OK_OPTION);
		// The join is bounded to 30 s, so an offer thread that never ends cannot hang the test.
		offer.join(30000);

		File[] received = new File(store, "support").listFiles();
		assertEquals(1, received.length);
		assertTrue(Files.readString(new File(received[0], "support-support.txt").toPath()).contains(BackupKeys.getSupportKey()));
		assertTrue(new File(new File(store, "backup/" + CloudStandins.PSEUDO), BackupKeys.getSupportKey()).isFile());
	}
}
