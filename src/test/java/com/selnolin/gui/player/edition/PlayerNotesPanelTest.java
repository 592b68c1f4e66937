package com.selnolin.gui.player.edition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.gui.statistic.ProfilePanel;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The notes tab of a player's profile (statistics module, HUD detailed dialog) with notes
 * auto-save off: Cancel after typing shows the player's stored notes again.
 */
class PlayerNotesPanelTest {

	@Test
	void cancelShowsTheStoredNotesAgain() throws Exception {
		TestInstall.updateData();
		SelnolinApplication.getParametersService().setNotesAutoSave(false);
		SelnolinApplication.getPlayerService().createPseudo("Castor", RoomType.POKERSTARS);
		PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer("Castor", RoomType.POKERSTARS);
		SelnolinApplication.getPlayerService().updatePlayerNotes(player, "calls wide");
		List<String> shown = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			// The profile's notes panel, for the profile's player, as the HUD detailed dialog builds it.
			ProfilePanel profile = new ProfilePanel() {
				@Override
				public PokerPlayer getPlayer() {
					return player;
				}
			};
			PlayerNotesPanel notes = profile.getNotesPanel();
			notes.reloadData();
			JTextArea area = notes.getNotesArea();
			area.setCaretPosition(area.getDocument().getLength());
			area.replaceSelection(", folds river");
			shown.add(area.getText());
			notes.cancel();
			shown.add(area.getText());
		});
		assertEquals(List.of("calls wide, folds river", "calls wide"), shown);
	}
}
