/*
 * Shows a modal dialog listing the user's own player pseudos, each with an activation checkbox and
 * a delete button, and writes the checkbox states back through the player service. cancel() is the
 * single rebuild step: it reloads players from the service, recreates one row per player and fills
 * checkBoxes in the same order as players, so apply() can pair them by index. Creating, deleting
 * and closing all end by calling cancel(), which discards unapplied checkbox changes and disables
 * Apply again. Any checkbox click, select-all or deselect-all enables Apply.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.VerticalLayout;

public class PseudosConfigDialog extends JDialog implements GlobalVariables {

	private final JPanel pseudosTable = new JPanel();
	/**
	 * Replaced on every cancel() call; holds the players shown, in display order, after the first
	 * id-0 entry is dropped.
	 */
	private TotalList<PokerPlayer> players = new TotalList<PokerPlayer>();
	/**
	 * Parallel to players: the checkbox at index k belongs to players.get(k), and both are rebuilt
	 * together in cancel().
	 */
	private final List<JHandCheckBox> checkBoxes = new TotalList<JHandCheckBox>();

	private final JHandButton selectAllButton = new JHandButton(I18NManager.getMessage("general.buttons.select_all"));
	private final JHandButton deselectAllButton = new JHandButton(I18NManager.getMessage("general.buttons.deselect_all"));

	private final JHandApplyButton addButton = new JHandApplyButton(I18NManager.getMessage("my_profiles.dialog.create"));
	private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.apply"));
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

	public PseudosConfigDialog() {
		super(SelnolinWindow.getWindow());
		setTitle(I18NManager.getMessage("my_profiles.dialog.title"));
		// Hiding rather than disposing lets the same dialog instance be shown again.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setModal(true);

		JPanel northPanel = new JPanel(new BorderLayout(0, 0));
		add(northPanel, BorderLayout.NORTH);

		SelnolinHeader header = new SelnolinHeader(I18NManager.getMessage("my_profiles.dialog.header.title"),
				I18NManager.getMessage("my_profiles.dialog.header.description"),
				XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png")));
		northPanel.add(header, BorderLayout.CENTER);

		JPanel selectionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		selectionPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		selectionPanel.setBackground(toolbarColor);

		selectAllButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				for (JHandCheckBox check : checkBoxes) {
					check.setSelected(true);
					enableApply();
				}
			}
		});
		deselectAllButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				for (JHandCheckBox check : checkBoxes) {
					check.setSelected(false);
					enableApply();
				}
			}
		});
		selectionPanel.add(selectAllButton);
		selectionPanel.add(deselectAllButton);
		northPanel.add(selectionPanel, BorderLayout.SOUTH);

		XScrollPane scroll = new XScrollPane(pseudosTable);
		scroll.setBorder(new EmptyBorder(5, 0, 0, 0));
		add(scroll, BorderLayout.CENTER);
		// Fills pseudosTable before the dialog is packed, so the rows exist on first display.
		cancel();

		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(toolbarColor);

		addButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				addPseudo();
			}
		});
		globalToolbar.add(GuiUtils.createLeftAlignedPanel(addButton), BorderLayout.WEST);

		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolbar.setOpaque(false);
		applyButton.setEnabled(false);
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				apply();
			}
		});
		toolbar.add(applyButton);

		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				close();
			}
		});
		toolbar.add(cancelButton);
		globalToolbar.add(toolbar, BorderLayout.EAST);
		add(globalToolbar, BorderLayout.SOUTH);

		setPreferredSize(new Dimension(400, 550));
		pack();
		setResizable(false);
	}

	/**
	 * Opens the creation dialog and reads its pseudo once setVisible returns. A null result, or a
	 * pseudo equal to one already listed, returns without creating anything; otherwise the pseudo
	 * is created with the chosen room type and the list is rebuilt.
	 */
	private void addPseudo() {
		PseudoCreateDialog dialog = new PseudoCreateDialog(PseudosConfigDialog.this);
		dialog.setVisible(true);

		String newPseudo = dialog.getPseudo();
		System.err.println("new pseudo:" + newPseudo);
		if (newPseudo != null) {
			for (PokerPlayer player : players) {
				// The duplicate check is an exact, case-sensitive String.equals against the
				// pseudos currently listed.
				if (player.getPseudo().equals(newPseudo)) {
					return;
				}
			}
			SelnolinApplication.getPlayerService().createPseudo(newPseudo, dialog.getRoomType());
			cancel();
		}
	}

	/**
	 * Rebuilds the whole list from the player service, so checkbox changes not yet applied are
	 * lost; called from the constructor, after create and delete, and by close().
	 */
	public void cancel() {
		pseudosTable.removeAll();
		pseudosTable.setLayout(new VerticalLayout(2));
		checkBoxes.clear();
		players = SelnolinApplication.getPlayerService().getAllMyPlayers();

		// players currently in use by the client cannot be deleted
		TotalList<PokerPlayer> usedPlayers = SelnolinApplication.getPlayerService().getClientPlayers(1);
		// Merge the second client list into the first, skipping players already present by equals,
		// so usedPlayers holds the union without duplicates.
		TotalList<PokerPlayer> cashPlayers = SelnolinApplication.getPlayerService().getClientPlayers(2);
		for (PokerPlayer player : cashPlayers) {
			if (!usedPlayers.contains(player)) {
				usedPlayers.add(player);
			}
		}

		// Only the first player whose id is 0 is removed; the break ends the loop right after the
		// removal.
		for (PokerPlayer player : players) {
			if (player.getId() == 0) {
				players.remove(player);
				break;
			}
		}

		for (PokerPlayer player : players) {
			JPanel p = new JPanel(new BorderLayout(8, 0));

			JLabel label = new JLabel(player.getPseudo(), player.getIcon(), SwingConstants.LEFT);
			label.setPreferredSize(new Dimension(150, 25));
			p.add(label, BorderLayout.WEST);

			// The initial state comes from the stored used flag, so an untouched row applies back
			// its current value.
			JHandCheckBox checkBox = new JHandCheckBox(I18NManager.getMessage("imports.details.pseudo_activate"), player.isUsed());
			checkBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					enableApply();
				}
			});
			p.add(checkBox, BorderLayout.CENTER);

			JHandButton deleteButton = new JHandButton(I18NManager.getMessage("general.buttons.delete"));
			deleteButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// player is the loop variable captured for this row, so each button deletes
					// its own row's player.
					deletePlayer(player);
				}
			});
			// Players found in either client list stay listed but their delete button is disabled.
			deleteButton.setEnabled(!usedPlayers.contains(player));

			JPanel deletePanel = GuiUtils.createCenteredPanel(deleteButton);
			deletePanel.setPreferredSize(new Dimension(100, 25));
			p.add(deletePanel, BorderLayout.EAST);
			pseudosTable.add(p);

			checkBoxes.add(checkBox);
		}
		applyButton.setEnabled(false);
	}

	/**
	 * Only an explicit Yes deletes; No, Cancel or closing the confirm box leave the list
	 * unchanged.
	 */
	private void deletePlayer(PokerPlayer player) {
		int answer = JOptionPane.showConfirmDialog(PseudosConfigDialog.this, I18NManager.getMessage("general.buttons.delete") + " " + player.getPseudo() + " ?");
		if (answer == JOptionPane.YES_OPTION) {
			SelnolinApplication.getPlayerService().deleteUnusedPlayer(player);
			cancel();
		}
	}

	public void enableApply() {
		applyButton.setEnabled(true);
	}

	/**
	 * Relies on players and checkBoxes having the same size and order from the last cancel(); e.g.
	 * with three rows, checkBoxes.get(2) sets the used flag of players.get(2). After saving, Apply
	 * is disabled and the main panel reloads its data.
	 */
	private void apply() {
		for (int k = 0; k < players.size(); k++) {
			PokerPlayer player = players.get(k);
			JHandCheckBox check = checkBoxes.get(k);
			player.setUsed(check.isSelected());
		}

		SelnolinApplication.getPlayerService().updatePlayersUsed(players);
		applyButton.setEnabled(false);

		MainPanel.getMainPanel().reloadData();
	}

	/**
	 * Resets the rows to the stored state before hiding, so reopening shows no leftover unapplied
	 * changes.
	 */
	public void close() {
		cancel();
		setVisible(false);
	}

	public JPanel getPseudosTable() {
		return pseudosTable;
	}
}
