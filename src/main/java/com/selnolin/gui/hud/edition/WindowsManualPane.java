/*
 * Asks the user which of several room windows belongs to a poker game. The constructor lists the
 * last hand's players in the message and fills a drop-down with each window title trimmed to its
 * table part, recording each title and its window in text_wnds. The window field starts as the
 * first candidate. OK sets it to the window of the selected title and Cancel sets it to null; both
 * then dispose the dialog. askUserForWindows builds the dialog and returns that field.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.gui.monitoring.common.RoomWindow;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class WindowsManualPane extends XDialog implements GlobalVariables {

	private final JLabel messageLbl;

	final XHandDropDownButton windowsDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

	private final JHandButton okButton = new JHandButton(I18NManager.getMessage("general.buttons.ok"));

	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

	public RoomWindow window;

	private final JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
	
	/**
	 * Maps each trimmed title to its window; if two windows share a trimmed title, only the later
	 * one is kept.
	 */
	private final Hashtable<String, RoomWindow> text_wnds = new Hashtable<>();
	
	/**
	 * Title currently shown in the drop-down; OK looks it up in text_wnds.
	 */
	private String selectedText = null;

	public WindowsManualPane(List<RoomWindow> windows, PokerGame game) {
		super((JFrame) null);

		setModal(false);
		setAlwaysOnTop(true);

		// The list must hold at least one window, otherwise get(0) throws.
		window = windows.get(0);

		String playersSTR = "<br>";

		for (PokerPlayer player : game.getLastHand().getPlayers()) {
			// Each pseudo is followed by ",<br>", so the players become HTML lines, for example
			// "<br>Bob,<br>Ann,<br>".
			playersSTR += player.getPseudo() + ",<br>";
		}

		String message = I18NManager.getMessage("ipoker.windows.manual_choose.message").replace("[SESSION_NAME]", game.getName()).replace("[PLAYERS]", playersSTR);

		messageLbl = new JLabel(message, JLabel.CENTER);
		messageLbl.setSize(400, 280);

		this.setSize(550, 380);
		this.setResizable(false);
		
		// The title keeps the text after the last " - " and is cut before " Ante " or " Mise
		// initiale ": "Lobby - Table 7 Ante 5" becomes "Table 7". This trimming matches the loop
		// below, so the default title is a key of text_wnds.
		selectedText = windows.get(0).getWindow().getWindowText();
		
		if (selectedText.contains(" - ")) {
			selectedText = selectedText.substring(selectedText.lastIndexOf(" - ") + 3);
		}
		if (selectedText.contains(" Ante ")) {
			selectedText = selectedText.substring(0, selectedText.indexOf(" Ante "));
		}
		if (selectedText.contains(" Mise initiale ")) {
			selectedText = selectedText.substring(0, selectedText.indexOf(" Mise initiale "));
		}
		
		windowsDropDown.setText(selectedText);
		
		
		for (RoomWindow window : windows) {
			String text = window.getWindow().getWindowText();
							
			if (text.contains(" - ")) {
				text = text.substring(text.lastIndexOf(" - ") + 3);
			}
			
			if (text.contains(" Ante ")) {
				text = text.substring(0, text.indexOf(" Ante "));
			}
			
			if (text.contains(" Mise initiale ")) {
				text = text.substring(0, text.indexOf(" Mise initiale "));
			}
			
			text_wnds.put(text, window);
			
			final String finalText = text;
					
			JMenuItem item = new XMenuItem(text);

			windowsDropDown.getPopupMenu().add(item);

			item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					selectedText = finalText;
					
					windowsDropDown.setText(selectedText);
				}
			});

			windowsDropDown.getPopupMenu().add(item);
		}

		JPanel centerPanel = new JPanel(new BorderLayout(0, 0));

		Icon icon = XImageIcon.getIcon(new String("/images/hud/help_ipoker_wnds.png"));

		centerPanel.add(new JLabel("", icon, JLabel.CENTER), BorderLayout.WEST);

		centerPanel.add(messageLbl, BorderLayout.CENTER);

		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		globalToolbar.setBackground(Color.BLACK);

		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));

		toolbar.setOpaque(false);

		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Null tells the caller that no window was chosen.
				window = null;
				
				WindowsManualPane.this.dispose();
			}
		});

		toolbar.add(cancelButton);

		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Looks up the selected title; when titles repeat, this yields the last window
				// stored under it.
				window = text_wnds.get(selectedText);
				
				WindowsManualPane.this.dispose();
			}
		});

		toolbar.add(okButton);

		globalToolbar.add(windowsDropDown.getComponent(), BorderLayout.CENTER);
		globalToolbar.add(toolbar, BorderLayout.EAST);

		centerPanel.add(globalToolbar, BorderLayout.SOUTH);

		add(centerPanel);
	}

	@Override
	public void setVisible(boolean visible) {
		// Starts a thread that only sleeps 300 ms; super.setVisible below runs without waiting for
		// it.
		new Thread("OptionPane") {

			@Override
			public void run() {
				try {
					sleep(300);
				} catch (Exception e) {
					;
				}
			}
		}.start();

		super.setVisible(visible);
	}

	/**
	 * Creates the dialog, makes it modal, places it relative to the main window and returns its
	 * window field as it stands at that point.
	 */
	public static RoomWindow askUserForWindows(List<RoomWindow> windows, PokerGame game) {
		WindowsManualPane dialog = new WindowsManualPane(windows, game);	
		
		dialog.setModal(true);
		
		GuiUtils.setLocationRelativeTo(dialog, SelnolinWindow.getWindow());
		
		return dialog.window;
	}

	/**
	 * Returns the bottom bar holding the drop-down and the buttons.
	 */
	public JPanel getGlobalToolbar() {
		return globalToolbar;
	}
}
