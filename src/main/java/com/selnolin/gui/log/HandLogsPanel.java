/*
 * Shows a text rendering of one poker hand and lets the user choose which details that rendering
 * includes, copy the hand to the system clipboard in one of five export modes, or publish it. The
 * constructor builds a west column of titled checkbox groups plus the export controls, and puts a
 * scrolling label in the center. Nothing is rendered until loadHand stores a hand and calls
 * loadHands. Every checkbox starts from a boolean property of the parameters service, writes its
 * new state back to that same property when toggled, and then calls loadHands so the label is
 * rebuilt right after the setting changes. Clipboard modes 1 and 5 reread the hand's source files
 * through the game service and the import service for the hand's room, while modes 2 to 4 use
 * LogPokerHand.
 */
package com.selnolin.gui.log;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.hand.edition.HandLogsDialog;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.LogPokerHand;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Implements ClipboardOwner so that both clipboard paths, the export menu items and
 * copyToClipBoard, can pass this panel as the owner of the contents they set.
 */
public class HandLogsPanel extends JPanel implements GlobalVariables, ClipboardOwner {
	
	/**
	 * Holds the rendered hand text; loadHands replaces its whole text and copyToClipBoard copies
	 * exactly what it currently shows.
	 */
	private final JLabel area = new JLabel();
	/**
	 * Stays null until setHand or loadHand runs; every render, export and publish action reads the
	 * hand through getHand, so they all act on whichever hand was set last.
	 */
	private PokerHand hand = null;
	
	/**
	 * Kept as a field, unlike the other checkboxes, which are locals, because loadHand must change
	 * its visibility for each hand.
	 */
	final JHandCheckBox buyinInfoCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.info.buyin"));
	/**
	 * Drop-down whose popup menu receives one item per export mode in createFiltersPanel; only its
	 * component is placed in the layout.
	 */
	private final XHandDropDownButton exportModeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("replayer.copy_to_clipboard") + "...");
	
	/**
	 * Stacks the titled groups top to bottom with no gap between them.
	 */
	public JPanel filtersPanel = new JPanel(new VerticalLayout(0));
	public JPanel westPanel = new JPanel(new BorderLayout(0, 0));
	
	/**
	 * Parent window for the message and confirmation dialogs, and the source of the HUD passed
	 * when publishing.
	 */
	private final HandLogsDialog dialog;
	
	public HandLogsPanel(final HandLogsDialog dialog) {
		super(new BorderLayout(0, 0));
		this.dialog = dialog;
		// The groups must be built before filtersPanel is added to westPanel; createFiltersPanel
		// fills the filtersPanel field in place, so its return value is not needed here.
		createFiltersPanel();
		
		westPanel.add(filtersPanel, BorderLayout.CENTER);
		// Under BorderLayout the WEST region gets the filters' preferred width and the CENTER
		// scroll pane takes all remaining space, so long hand text scrolls instead of widening the
		// panel.
		add(westPanel, BorderLayout.WEST);
		
		add(new XScrollPane(area), BorderLayout.CENTER);
	}
	
	/**
	 * Every group in the filter column is created here so they all share the titled border style
	 * from GuiUtils.
	 */
	private JPanel createTitledPanel(String title, LayoutManager layout) {
		JPanel panel = new JPanel(layout); 
		panel.setBorder(GuiUtils.createTitledBorder(title));
		return panel;
	}
	
	/**
	 * Builds five groups and adds them to filtersPanel in the order export, hand info, players,
	 * actions, summary, which differs from the order they are created in here. Each checkbox
	 * follows the same steps: read its initial state from a property, add it to its group, and
	 * register a listener that stores the new state and reloads the text.
	 */
	private JPanel createFiltersPanel() {
		filtersPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		// Three rows by two columns gives six cells, filled row by row by the six checkboxes added
		// below, so the buy-in box lands in the last cell.
		JPanel infosPanel = createTitledPanel(I18NManager.getMessage("replayer.export.infosHand"), new GridLayout(3,2));
		final JHandCheckBox global_pseudosCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.global.pseudo"));
		final JHandCheckBox dateInfoCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.info.date"));
		final JHandCheckBox hourInfoCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.info.hour"));
		final JHandCheckBox nameInfoCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.info.name"));
		final JHandCheckBox blindsInfoCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.info.blinds"));
		
		infosPanel.add(global_pseudosCheckBox);
		infosPanel.add(nameInfoCheckBox);
		infosPanel.add(blindsInfoCheckBox);
		infosPanel.add(dateInfoCheckBox);
		infosPanel.add(hourInfoCheckBox);
		infosPanel.add(buyinInfoCheckBox);
		
		// The property key, not the label key, is what gets persisted; for this box both match,
		// but several boxes below store under a property key that differs from their label key.
		global_pseudosCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.global.pseudo"));
		global_pseudosCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The property is updated before loadHands runs, so anything read during the
				// rebuild already sees the new state.
				SelnolinApplication.getParametersService().updateProperty("replayer.export.global.pseudo", global_pseudosCheckBox.isSelected());
				loadHands();
			}
		});
		
		
		dateInfoCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.info.date"));
		dateInfoCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.info.date", dateInfoCheckBox.isSelected());
				loadHands();
			}
		});
		hourInfoCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.info.hour"));
		hourInfoCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.info.hour", hourInfoCheckBox.isSelected());
				loadHands();
			}
		});
		nameInfoCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.info.name"));
		nameInfoCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.info.name", nameInfoCheckBox.isSelected());
				loadHands();
			}
		}); 
		buyinInfoCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.info.buyin"));
		buyinInfoCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.info.buyin", buyinInfoCheckBox.isSelected());
				loadHands();
			}
		}); 
		blindsInfoCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.info.blinds"));
		blindsInfoCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.info.blinds", blindsInfoCheckBox.isSelected());
				loadHands();
			}
		});
				
		
		final JHandCheckBox positionsCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.positions"));
		final JHandCheckBox seatsCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.seats"));
		final JHandCheckBox chipsCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.chips"));
		final JHandCheckBox showBBCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.bb"));
		
		// Two rows by two columns holds exactly the four player checkboxes.
		JPanel playersPanel = createTitledPanel(I18NManager.getMessage("replayer.export.players"), new GridLayout(2,2));
		playersPanel.add(positionsCheckBox);
		playersPanel.add(seatsCheckBox);
		playersPanel.add(chipsCheckBox);
		playersPanel.add(showBBCheckBox);
		// Label and property keys differ here: the label uses replayer.export.positions while the
		// stored setting is replayer.export.init.positions; the chips, seats and big blind boxes
		// below also store under the init prefix.
		positionsCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.init.positions"));
		positionsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.init.positions", positionsCheckBox.isSelected());
				loadHands();
			}
		}); 
		chipsCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.init.chips"));
		chipsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.init.chips", chipsCheckBox.isSelected());
				loadHands();
			}
		});
		seatsCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.init.seats"));
		seatsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.init.seats", seatsCheckBox.isSelected());
				loadHands();
			}
		});
		// The big blind box persists under replayer.export.init.nbbb, a key unlike its label key
		// replayer.export.bb.
		showBBCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.init.nbbb"));
		showBBCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.init.nbbb", showBBCheckBox.isSelected());
				loadHands();
			}
		});
		
		
		
		final JHandCheckBox blindsCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.blinds"));
		final JHandCheckBox antesCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.antes"));
		final JHandCheckBox chatCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.chat"));
		final JHandCheckBox positionActionCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.positionAction"));
		final JHandCheckBox actionsInBBCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.actions.bb"));
		
		// Three rows by two columns for five checkboxes, so the last cell stays empty.
		JPanel actionsPanel = createTitledPanel(I18NManager.getMessage("replayer.export.actions"), new GridLayout(3,2));				
		actionsPanel.add(blindsCheckBox);
		blindsCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.actions.blinds"));
		blindsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.actions.blinds", blindsCheckBox.isSelected());
				loadHands();
			}
		});
		actionsPanel.add(antesCheckBox);
		antesCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.actions.antes"));
		antesCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.actions.antes", antesCheckBox.isSelected());
				loadHands();
			}
		});
		actionsPanel.add(chatCheckBox);
		chatCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.actions.chat"));
		chatCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.actions.chat", chatCheckBox.isSelected());
				loadHands();
			}
		});
		actionsPanel.add(positionActionCheckBox);
		// Stored as replayer.export.actions.positions although the label key is
		// replayer.export.positionAction.
		positionActionCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.actions.positions"));
		positionActionCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.actions.positions", positionActionCheckBox.isSelected());
				loadHands();
			}
		});
		actionsPanel.add(actionsInBBCheckBox);
		actionsInBBCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.actions.bb"));
		
		actionsInBBCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.actions.bb", actionsInBBCheckBox.isSelected());
				loadHands();
			}
		});
		
		final JHandCheckBox netsCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.nets"));
		final JHandCheckBox percentsCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.percents"));
		final JHandCheckBox netsEvCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.netsEV"));
		final JHandCheckBox infosStreetCheckBox = new JHandCheckBox(I18NManager.getMessage("replayer.export.street_details"));
		
		// With a nonzero row count GridLayout ignores the column argument and derives columns as
		// (4 + 2 - 1) / 2 = 2, so these four checkboxes are laid out two by two rather than in one
		// column.
		JPanel summaryPanel = createTitledPanel(I18NManager.getMessage("replayer.export.summary"), new GridLayout(2,1));
		summaryPanel.add(netsCheckBox);
		netsCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.summary.nets"));
		netsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.summary.nets", netsCheckBox.isSelected());
				loadHands();
			}
		});
		summaryPanel.add(percentsCheckBox);
		percentsCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.summary.percents"));
		percentsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.summary.percents", percentsCheckBox.isSelected());
				loadHands();
			}
		});
		summaryPanel.add(netsEvCheckBox);
		netsEvCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.summary.netsEV"));
		netsEvCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.summary.netsEV", netsEvCheckBox.isSelected());
				loadHands();
			}
		});
		summaryPanel.add(infosStreetCheckBox);
		infosStreetCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.export.street_details"));
		infosStreetCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer.export.street_details", infosStreetCheckBox.isSelected());
				loadHands();
			}
		});
		
		// One row of two cells: the export drop-down on the left and the replayer button on the
		// right.
		JPanel exportPanel = createTitledPanel(I18NManager.getMessage("export.with_selnolin"), new GridLayout(1,2));
		XMenuItem exportItem;
		
		// Modes 1 to 5 each get a menu item whose label comes from the message key export.mode
		// followed by the number, for example export.mode.3.
		for(int mode = 1; mode <= 5; mode++) {
			exportItem = new XMenuItem(I18NManager.getMessage("export.mode." + mode));
			
			// The loop variable changes on every pass, so the listener captures this per-iteration
			// final copy; each item therefore keeps the mode it was created with.
			final int currentMode = mode;
			exportItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String logs = "";
					// The logger is built for every mode, but its output is only used for modes 2,
					// 3 and 4; modes 1 and 5 take the branches below.
					LogPokerHand logger = new LogPokerHand(getHand(), currentMode);
					
					// mode 1: original room history, mode 5: Poker Academie format
					if(currentMode == 1) {
						logs = getRoomHandLogs();
					} else if(currentMode == 5) {
						logs = getPokerAcademieHandLogs();
					} else {
						 logs += logger.getLogOfHand() + "\n";
					}
					// For modes 2 to 4 the text always ends with the appended newline, so it is
					// never empty; only modes 1 and 5 can reach the no-data branch, for example
					// when the hand's room has no case in getRoomHandLogs.
					if(logs.length() > 0) {
						StringSelection stringSelection = new StringSelection(logs);
						Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
						// The confirmation message is shown only after setContents returns, with
						// the dialog as parent so it appears over that window.
						clipboard.setContents(stringSelection, HandLogsPanel.this);
						JOptionPane.showMessageDialog(dialog, I18NManager.getMessage("replayer.copy_to_clipboard.message"), I18NManager.getMessage("replayer.copy_to_clipboard"), JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(dialog, I18NManager.getMessage("replayer.copy_to_clipboard.no_data"), I18NManager.getMessage("replayer.copy_to_clipboard"), JOptionPane.INFORMATION_MESSAGE);
					}
				}
			});
			// Items are appended in mode order, so the menu lists modes 1 to 5 from top to bottom.
			exportModeDropDown.getPopupMenu().add(exportItem);
		}
		
		exportPanel.add(exportModeDropDown.getComponent());
		
		// Publishes the current hand through the social service together with the dialog's HUD.
		JHandButton replayerButton = new JHandButton(I18NManager.getMessage("x2.selnolin_replayer"), opencardsIcon);
		replayerButton.setEnabled(true);
		replayerButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// When the opencards_confirm property reads true the user must answer Yes before
				// publishing; any other answer, including closing the dialog, publishes nothing.
				if(SelnolinApplication.getParametersService().getPropertyBoolean("opencards_confirm", true)) {
					int answer = JOptionPane.showConfirmDialog(dialog, I18NManager.getMessage("window.menu.display.opencards_confirm_message"), I18NManager.getMessage("window.menu.display.opencards_confirm"),  
				            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if(answer == JOptionPane.YES_OPTION) {
						try {
							// Any exception from publishing is caught and passed with its message
							// to SelnolinUtils.error, so a failure does not propagate out of the
							// button's listener.
							SelnolinApplication.getSocialService().publish(getHand(), dialog.getHud());
							
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				} else {
					try {
						// Same publish call as the confirmed branch, used when the confirmation
						// property is false.
						SelnolinApplication.getSocialService().publish(getHand(), dialog.getHud());
						
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
			}
		});
		exportPanel.add(replayerButton);
		
		
		// Added in display order, which puts the export group at the top of the column even though
		// it is built last.
		filtersPanel.add(exportPanel);
		filtersPanel.add(infosPanel);
		filtersPanel.add(playersPanel);
		filtersPanel.add(actionsPanel);
		filtersPanel.add(summaryPanel);
		
		
		return filtersPanel;
	}
	
	/**
	 * Always renders with mode 0, distinct from the export modes 1 to 5, and appends a trailing
	 * newline to the logger's output.
	 */
	public void loadHands() {
		String textHands = "";
		LogPokerHand logger = new LogPokerHand(getHand(), 0);
		textHands += logger.getLogOfHand() + "\n";
		// setText replaces the previous rendering entirely, so each checkbox toggle shows a fresh
		// text for the current hand.
		area.setText(textHands);
	}

	public PokerHand getHand() {
		return hand;
	}

	public void setHand(PokerHand hand) {
		this.hand = hand;
	}
	
	/**
	 * Entry point for showing a new hand: stores it, shows the buy-in checkbox only when
	 * sessionType is 1 (hidden for any other value, such as 0 or 2), and renders. The hand must be
	 * stored before loadHands because the render reads it through getHand.
	 */
	public void loadHand(int sessionType, PokerHand hand) {
		this.setHand(hand);
		buyinInfoCheckBox.setVisible(sessionType == 1);
		loadHands();
	}

	/**
	 * Empty body: when another application takes over the clipboard, the panel does nothing.
	 */
	public void lostOwnership(Clipboard aClipboard, Transferable aContents) {
	}

	/**
	 * Copies the label text as it stands, so the result reflects the checkbox settings at the last
	 * loadHands call, not any export mode.
	 */
	public void copyToClipBoard() {
		StringSelection stringSelection = new StringSelection(area.getText());
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stringSelection, this);
	}

	/**
	 * Recovers the hand's original text from the room files. A SimplePokerGame is filled with the
	 * hand's session id, table id and session name, the game service attaches files for the
	 * session type, and the import service for the hand's room is asked for the text of the hand
	 * number in each file until one returns non-empty text.
	 */
	private String getRoomHandLogs() {
		String textHands = "";
		
		SimplePokerGame game = new SimplePokerGame();
		game.setId(getHand().getSessionId());
		game.setTid(getHand().getTid());
		game.setName(getHand().getSessionName());
		// Prints the session id to standard error each time the room text is requested.
		System.err.println("unique id:" + game.getId());
		
		// The game is passed here only after its id, table id and name are set, and the files
		// iterated below are read from the game after this call.
		SelnolinApplication.getGameService().setGameFilePaths(getHand().getSessionType(), game);
		List<File> files = game.getFiles();
		
		// The loop visits every file, but each case only queries while textHands is still empty,
		// so the first non-empty result wins. Example: with files a, b and c where a yields an
		// empty string and b yields the hand, b's text is kept and c is never queried.
		for(File file : files) {
			switch(getHand().getRoomType()) {
				case WINAMAX: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getWinamaxImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case POKERSTARS: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getPokerStarsImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case PARTYGAMING: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getPartyGamingImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case FULLTILT: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getFullTiltImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case NETWORK_888: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getEightPokerImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case BARRIERE: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getBarriereImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case ONGAME: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getOngameImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case PARTOUCHE: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getPartoucheImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case IGAMING: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getIGamingImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case EVEREST_BETCLIC_FR: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getEverestFrImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case CAKE_POKER: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getCakeImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case PEOPLES_NETWORK: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getPeoplesNetworkImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case GGPOKER: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getGGPokerImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case WINNING_NETWORK: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getWinningNetworkImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case BETCLIC: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getBetclicImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case COINPOKER: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getCoinpokerImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case RELAXGAMING: {
					if(textHands.isEmpty()) {
						textHands = SelnolinApplication.getRelaxgamingImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				case SWCPOKER: {
					// Unlike the other cases, this one also checks that the SWC import service is
					// not null before calling it; when it is null the result stays empty.
					if(textHands.isEmpty() && SelnolinApplication.getSwcPokerImportService() != null) {
						textHands = SelnolinApplication.getSwcPokerImportService().getTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				// Rooms with no case here leave the text empty, which the export listener reports
				// as no data.
				default: break;
			}
		}
		
		return textHands;		
	}

	/**
	 * Produces the Poker Academie format for IGAMING hands only; for any other room it falls back
	 * to the room's original text.
	 */
	private String getPokerAcademieHandLogs() {
		String textHands = "";
		
		SimplePokerGame game = new SimplePokerGame();
		game.setId(getHand().getSessionId());
		game.setTid(getHand().getTid());
		game.setName(getHand().getSessionName());
		System.err.println("unique id:" + game.getId());
		
		SelnolinApplication.getGameService().setGameFilePaths(getHand().getSessionType(), game);
		List<File> files = game.getFiles();
		
		for(File file : files) {
			// The room type is the same on every pass, so either every iteration takes the IGAMING
			// branch or every iteration takes the default branch.
			switch(getHand().getRoomType()) {
				case IGAMING: {
					if(textHands.isEmpty()) {
						// Same first-non-empty-file rule as getRoomHandLogs, but asking the
						// IGaming service for the Poker Academie text.
						textHands = SelnolinApplication.getIGamingImportService().getPokerAcademieTextOfHand(file, getHand().getHandNum(), game.getTid(), game.getName());
					}
					break;
				}
				default: {
					// getRoomHandLogs scans every file by itself, so each pass overwrites
					// textHands with the same full result; with three files the returned text is
					// that of the third call.
					textHands =  getRoomHandLogs();
					break;
				}
			}
		}
		
		// With an empty file list the loop never runs and the empty string is returned, whatever
		// the room.
		return textHands;		
	}
}
