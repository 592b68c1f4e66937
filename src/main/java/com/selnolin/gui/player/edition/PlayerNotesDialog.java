/*
 * Modal dialog that edits one player's notes through an embedded PlayerNotesPanel, titled with the
 * player's pseudo and using the player's icon.
 */
package com.selnolin.gui.player.edition;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.x3.common.poker.PokerPlayer;

import java.awt.BorderLayout;
import java.awt.Window;

/**
 * Small dialog allowing to edit player notes.
 * 
 */
public class PlayerNotesDialog extends XDialog {

    private final PokerPlayer                player;
    /**
     * The anonymous panel reads its player from the dialog and hides the dialog on cancel; it is
     * created before the constructor assigns player.
     */
    private final PlayerNotesPanel  notesPanel = new PlayerNotesPanel() {

	@Override
	protected PokerPlayer getPlayer() {
	    return PlayerNotesDialog.this.getPlayer();
	}

	@Override
	public void cancel() {
	    PlayerNotesDialog.this.setVisible(false);
	}
    };

    public PlayerNotesDialog(final PokerPlayer player, final Window parent) {
	super(parent);
	setModal(true);
	this.player = player;

	setTitle(getPlayer().getPseudo());
	setIconImage(player.getIcon().getImage());

	// Loaded only after player is assigned, so the panel reads this dialog's player.
	notesPanel.reloadData();
	add(notesPanel, BorderLayout.CENTER);

	setSize(400, 400);
	setLocationRelativeTo(SelnolinWindow.getWindow());
    }

    public PokerPlayer getPlayer() {
	return player;
    }

    public void apply() {
	close();
    }

    @Override
    protected void close() {
	// The dialog closes only when confirmNotes returns true; apply goes through the same check.
	if (notesPanel.confirmNotes(this, true)) {
	    super.close();
	}
    }
}
