/*
 * Shows the log of a single poker hand in a document-modal dialog that wraps a HandLogsPanel.
 * loadHand titles the dialog with the room name, hand number and start time, asks the hand to load
 * all its data from the database, and then passes it with its session type to the panel.
 */
package com.selnolin.gui.hand.edition;

import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.log.HandLogsPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.gui.hud.common.HUD;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class HandLogsDialog extends XDialog implements GlobalVariables {

	// variables ==========================================
	private final HandLogsPanel handLogsPanel = new HandLogsPanel(this);

	public static final SimpleDateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static DateFormat dfDay = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static DateFormat dfTime = new SimpleDateFormat("HH:mm");

	// constructeur ==========================================
	public HandLogsDialog(Window parent) {
		super(parent, "");

		setModal(true);
		// Overrides the modality set just above, so the dialog blocks only windows in its own
		// document hierarchy rather than the whole application.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

		setSize(800, 505);

		add(handLogsPanel, BorderLayout.CENTER);
	}

	public HUD getHud() {
		return null;
	}

	public void loadHand(PokerHand hand) {
		// The title uses only the room type, hand number and start date, which are read before the
		// database load that follows.
		setTitle(SelnolinApplication.getRoomService().getRoom(hand.getRoomType()).getName() + " - " + hand.getHandNum() + " - " + dfDay.format(hand.getStartDate()));
		// Runs before the panel receives the hand.
		hand.getAllInfosFromDB();

		handLogsPanel.loadHand(hand.getSessionType(), hand);
	}

	public HandLogsPanel getHandsLogsPanel() {
		return handLogsPanel;
	}
}
