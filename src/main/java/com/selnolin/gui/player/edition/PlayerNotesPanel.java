/*
 * Edits the notes of one poker player: a text area capped below 1024 characters, underlined
 * hand-number links that open a hand on click, a category drop-down, and buttons or shortcuts that
 * insert the date, the game name or a link to the player's latest hand. Subclasses supply the
 * player and the game, and say whether the panel sits in the detailed HUD dialog. That flag
 * decides at construction which buttons and shortcuts exist and whether the once-per-second
 * last-hand poll runs. Text moves from the area into the notes field through apply. It is saved
 * through the player service on every edit when auto-save is on, and otherwise through Apply or
 * confirmNotes. reloadData and cancel read the stored notes back into the area.
 */
package com.selnolin.gui.player.edition;

import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XPopupMenu;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.PlainDocument;

import org.jdesktop.swingx.VerticalLayout;

/**
 * The icons and notesDateDf used below are not declared in this class, so they come from
 * GlobalVariables.
 */
public class PlayerNotesPanel extends JPanel implements GlobalVariables {

	protected final JTextArea notesArea = new JTextArea();
	protected final JPopupMenu notesPopup = new XPopupMenu();
	protected final JMenuItem copyMenuItem = new XMenuItem(I18NManager.getMessage("notes.options.copy"), exportIcon);
	protected final JMenuItem pasteMenuItem = new XMenuItem(I18NManager.getMessage("notes.options.paste"), importIcon);

	private final JPanel badgesPanel = new JPanel(new VerticalLayout(2));
	private final XHandDropDownButton categoryDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final JHandButton dateButton = new JHandButton(calendarIcon);
	private final JHandButton gameButton = new JHandButton("N");
	private final JHandButton lastHandButton = new JHandButton();
	/**
	 * Hand currently shown on lastHandButton; refreshLastHand compares against it by reference,
	 * and the button and Ctrl+L insert its link.
	 */
	private PokerHand lastHand = null;
	/**
	 * Fires every 1000 ms; only the hierarchy listener starts it, and that listener is added only
	 * in the detailed HUD dialog, so elsewhere the timer never runs.
	 */
	private final Timer lastHandTimer = new Timer(1000, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			refreshLastHand();
		}
	});
	/**
	 * Tags returned by the highlighter for the current link underlines, kept so refreshHandLinks
	 * removes exactly these before adding new ones.
	 */
	private final List<Object> handLinkTags = new ArrayList<Object>();
	private final Highlighter.HighlightPainter handLinkPainter = new NoteHandLinks.Underline();

	private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.apply"));
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

	/**
	 * Last text captured by apply or read from the player service; this is the value Apply and
	 * confirmNotes save.
	 */
	private String notes = "";

	private final JPanel actionsPanel = new JPanel(new BorderLayout(0, 0));

	public PlayerNotesPanel() {
		super(new BorderLayout(0, 0));
		final XScrollPane scroll = new XScrollPane(notesArea);
		setBorder(new EmptyBorder(2, 2, 0, 2));

		notesArea.setSelectedTextColor(Color.WHITE);
		notesArea.setLineWrap(true);
		notesArea.setFont(notesArea.getFont().deriveFont(13.0f));
		// Notes are limited to 1024 characters
		notesArea.setDocument(new PlainDocument() {
			public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
				// Rejects an insert whole, never truncating it, when the resulting length would
				// reach 1024: with 1000 characters present a 24-character paste is dropped and a
				// 23-character one kept, so the area holds at most 1023; null text is ignored.
				if (text == null
						|| PlayerNotesPanel.this.notesArea.getText().length() + text.length() >= 1024)
					return;
				super.insertString(offset, text, attributes);
			}
		});
		GuiUtils.installUndo(notesArea);

		badgesPanel.setOpaque(true);
		badgesPanel.setBackground(Color.BLACK);

		add(scroll, BorderLayout.CENTER);

		// Inserts and removals shift offsets, so both re-run the link underlining; attribute
		// changes only go through enableApply.
		notesArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent event) {
				enableApply();
				refreshHandLinks();
			}

			@Override
			public void insertUpdate(DocumentEvent event) {
				enableApply();
				refreshHandLinks();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				enableApply();
			}

		});

		copyMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				notesArea.copy();
			}
		});

		pasteMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				notesArea.paste();
			}
		});

		notesPopup.add(copyMenuItem);
		notesPopup.add(pasteMenuItem);

		notesArea.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a plain single left click opens a link, and only while no modal dialog is
				// showing; getHandNum must give a positive number, otherwise nothing happens.
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1 && !e.isShiftDown()
						&& !e.isControlDown() && !e.isAltDown() && !e.isMetaDown() && areLinksClickable()) {
					final int[] link = NoteHandLinks.getLinkAt(notesArea, e.getPoint());
					final long handNum = link == null ? -1 : NoteHandLinks.getHandNum(notesArea.getText(), link);
					if (handNum > 0) {
						notesArea.setCaretPosition(link[1]);
						// The session type comes from the game in the detailed HUD dialog, else
						// from the player, else 0; for example, outside that dialog with no player
						// the hand opens with type 0.
						final int sessionType = isHudDetailedDialog() && getGame() != null
								? getGame().getSessionType()
								: getPlayer() != null ? getPlayer().getSessionType() : 0;
						NoteHandLinks.open(handNum, getPlayer(), sessionType, PlayerNotesPanel.this);
					}
				} else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 2) {
					final int[] link = NoteHandLinks.getLinkAt(notesArea, e.getPoint());
					if (link != null) {
						notesArea.setCaretPosition(link[1]);
					}
				}
			}

			private void showPopup(MouseEvent evt) {

				// Copy is enabled only with a non-empty selection, while paste stays enabled; the
				// popup is shown from mouseReleased, where the trigger is checked.
				copyMenuItem.setEnabled(notesArea.getSelectedText() != null && notesArea.getSelectedText().length() > 0);

				if (SelnolinApplication.getGuiService().isPopupTrigger(evt)) {
					notesPopup.show(evt.getComponent(), evt.getX(), evt.getY());
				}
			}

		});

		notesArea.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Hand cursor and tooltip appear over a link only while links are clickable;
				// elsewhere the text cursor and no tooltip are restored.
				final boolean onLink = areLinksClickable() && NoteHandLinks.getLinkAt(notesArea, e.getPoint()) != null;
				notesArea.setCursor(Cursor.getPredefinedCursor(onLink ? Cursor.HAND_CURSOR : Cursor.TEXT_CURSOR));
				notesArea.setToolTipText(onLink ? I18NManager.getMessage("notes.hand_link.open") : null);
			}
		});

		final JPanel southPanel = new JPanel(new BorderLayout(0, 0));
		add(southPanel, BorderLayout.SOUTH);

		categoryDropDown.setFocusPainted(false);
		// This 35-pixel height also caps the last-hand button's height in showLastHand.
		categoryDropDown.setPreferredSize(new Dimension(175, 35));
		categoryDropDown.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				rebuildCategoryMenu();
			}
		});
		southPanel.add(categoryDropDown.getComponent(), BorderLayout.WEST);

		dateButton.setToolTipText(
				I18NManager.getMessage("general.buttons.add_date") + " - " + GuiUtils.getCtrlShortcutKeyName() + "+T");
		dateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				insertCurrentDate();
			}
		});

		gameButton.setToolTipText(I18NManager.getMessage("general.buttons.add_game_name") + " - "
				+ GuiUtils.getCtrlShortcutKeyName() + "+N");
		gameButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				insertGameName();
			}
		});

		lastHandButton.setHorizontalAlignment(AbstractButton.CENTER);
		lastHandButton.setVerticalAlignment(AbstractButton.CENTER);
		lastHandButton.setMargin(new Insets(0, 6, 0, 6));
		lastHandButton.setContentAreaFilled(false);
		lastHandButton.setBorderPainted(false);
		// Starts with no hand: blank cards, a disabled button and the "none" tooltip.
		showLastHand(null, null);
		lastHandButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (lastHand != null)
					insertHandLink(lastHand);
			}
		});

		// isHudDetailedDialog is called during construction, so an override runs before the
		// subclass's own fields are assigned and must not rely on them.
		if (isHudDetailedDialog()) {
			final JPanel shortcutsPanel = new JPanel(new GridLayout(1, 2, 6, 0));
			shortcutsPanel.add(dateButton);
			shortcutsPanel.add(gameButton);

			final JPanel handPanel = new JPanel(new BorderLayout(6, 0));
			handPanel.add(shortcutsPanel, BorderLayout.WEST);
			handPanel.add(lastHandButton, BorderLayout.EAST);
			southPanel.add(GuiUtils.createLeftAlignedPanel(handPanel), BorderLayout.CENTER);

			// Poll the live game for its last hand only while the panel is visible
			addHierarchyListener(new HierarchyListener() {
				@Override
				public void hierarchyChanged(HierarchyEvent e) {
					if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
						if (isShowing()) {
							refreshLastHand();
							lastHandTimer.start();
						} else {
							lastHandTimer.stop();
						}
					}
				}
			});
		} else {
			southPanel.add(GuiUtils.createLeftAlignedPanel(dateButton), BorderLayout.CENTER);
		}

		southPanel.add(actionsPanel, BorderLayout.EAST);

		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// apply(false) only copies the area into notes; the save follows, then cancel
				// reloads the stored text and clears undo so the area shows what the service kept.
				apply(false);
				getPlayer().setNotes(notes);
				SelnolinApplication.getPlayerService().updatePlayerNotes(getPlayer(), notes);
				cancel();
			}
		});
		actionsPanel.add(applyButton, BorderLayout.CENTER);

		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		actionsPanel.add(cancelButton, BorderLayout.EAST);

		final int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, shortcut);
		// WHEN_IN_FOCUSED_WINDOW makes the menu-shortcut+T binding work from any component in the
		// window, not only from the text area.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "insertDate");
		getActionMap().put("insertDate", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				insertCurrentDate();
			}
		});

		// The game-name and hand-link shortcuts exist only in the detailed HUD dialog, matching
		// the buttons added above.
		if (isHudDetailedDialog()) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_N, shortcut);
			getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "insertGameName");
			getActionMap().put("insertGameName", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					insertGameName();
				}
			});

			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_L, shortcut);
			getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "insertHandLink");
			getActionMap().put("insertHandLink", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Refreshes first so the link names the current last hand even between timer
					// ticks; beeps when the player has no qualifying hand.
					refreshLastHand();
					if (lastHand == null)
						Toolkit.getDefaultToolkit().beep();
					else
						insertHandLink(lastHand);
				}
			});
		}
	}

	/**
	 * Scans the game's hands from newest to oldest and returns the first that qualifies, or null
	 * without a game, a player or any match.
	 */
	private PokerHand findLastHand(PokerGame game) {
		final PokerPlayer player = getPlayer();
		if (game == null || player == null)
			return null;

		final List<PokerHand> hands = game.getHands();
		for (int i = hands.size() - 1; i >= 0; i--) {
			try {
				final PokerHand hand = hands.get(i);
				// Skips hands with an id of 0 or less, a hand number below 100000, or no seat for
				// this player; an index that vanished during the scan is skipped as well.
				if (hand == null || hand.getId() <= 0 || hand.getHandNum() < 100000 || hand.getPlayer(player) == null)
					continue;
				return hand;
			} catch (IndexOutOfBoundsException ignored) {
				continue;
			}
		}
		return null;
	}

	private void refreshLastHand() {
		final PokerGame game = getLiveGame();
		final PokerHand hand = findLastHand(game);
		// Reference comparison: the icon is rebuilt only when a different hand object is found,
		// including a change to or from null.
		if (hand != lastHand) {
			showLastHand(hand, game);
		}
	}

	private void showLastHand(PokerHand hand, PokerGame game) {
		lastHand = hand;
		lastHandButton.setIcon(getHeroCardsIcon(hand, game));
		lastHandButton.setEnabled(hand != null);
		// Clearing the preferred size yields the natural size for the new icon; its height is then
		// capped at the drop-down's 35, so a natural height of 40 becomes 35 while the width is
		// kept.
		lastHandButton.setPreferredSize(null);
		final Dimension size = lastHandButton.getPreferredSize();
		lastHandButton
				.setPreferredSize(new Dimension(size.width, Math.min(size.height, categoryDropDown.getPreferredSize().height)));
		if (hand == null) {
			lastHandButton.setToolTipText(I18NManager.getMessage("notes.hand_link.none"));
		} else {
			lastHandButton.setToolTipText(
					I18NManager.getMessage("notes.hand_link.last").replace("[NUM]", String.valueOf(hand.getHandNum()))
							+ " - " + GuiUtils.getCtrlShortcutKeyName() + "+L");
		}
	}

	/**
	 * Draws the hero's hole cards side by side into one image, using card images named by card
	 * number, for the last-hand button.
	 */
	private static ImageIcon getHeroCardsIcon(PokerHand hand, PokerGame game) {
		final java.util.List<Integer> nums = new ArrayList<Integer>();
		PokerPlayer hero = hand == null ? null : hand.getHero();
		final String tableHero = getTableHeroPseudo(game);
		// When the newest hero at the table differs from this hand's hero, the player with that
		// pseudo is used instead, the last match if several, or no one.
		if (hero != null && tableHero != null && !tableHero.equals(hero.getPseudo())) {
			hero = null;
			for (final PokerPlayer player : hand.getPlayers()) {
				if (tableHero.equals(player.getPseudo())) {
					hero = player;
				}
			}
		}
		if (hero != null && hero.getCards() != null) {
			for (final PokerCard card : hero.getCards()) {
				// Missing or non-positive card numbers become 0, and the list is padded to two
				// entries, so a hand without a hero still draws two images for card 0.
				nums.add(card.getNum() > 0 ? card.getNum() : 0);
			}
		}
		while (nums.size() < 2) {
			nums.add(0);
		}

		final java.util.List<Image> images = new ArrayList<Image>();
		int width = 0;
		int height = 0;
		for (final int num : nums) {
			final ImageIcon icon = XImageIcon.getIcon("/images/cards/medium/" + num + ".png");
			if (icon.getImage() == null || icon.getIconWidth() <= 0)
				continue;
			images.add(icon.getImage());
			// Widths add up with a 2-pixel gap before each image after the first: two 30-pixel
			// cards give 30 + 32 = 62.
			width += icon.getIconWidth() + (images.size() > 1 ? 2 : 0);
			height = Math.max(height, icon.getIconHeight());
		}

		// At least 1×1, since BufferedImage rejects zero sizes, which would occur when every image
		// failed to load.
		final BufferedImage cards = new BufferedImage(Math.max(width, 1), Math.max(height, 1),
				BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = cards.createGraphics();
		int x = 0;
		for (final Image image : images) {
			g.drawImage(image, x, 0, null);
			x += image.getWidth(null) + 2;
		}
		g.dispose();

		return new ImageIcon(cards);
	}

	/**
	 * Returns the hero pseudo of the newest hand that has one, scanning from the end; null without
	 * a game or such a hand.
	 */
	private static String getTableHeroPseudo(PokerGame game) {
		if (game == null)
			return null;
		final List<PokerHand> hands = game.getHands();
		for (int i = hands.size() - 1; i >= 0; i--) {
			try {
				final PokerHand hand = hands.get(i);
				if (hand == null || hand.getHero() == null || hand.getHero().getPseudo() == null)
					continue;
				return hand.getHero().getPseudo();
			} catch (IndexOutOfBoundsException ignored) {
				continue;
			}
		}
		return null;
	}

	private void insertHandLink(PokerHand hand) {
		// The link gets a trailing space; an insert reaching 1024 characters beeps instead,
		// matching the document's limit, which would otherwise drop it without a sign.
		final String link = NoteHandLinks.getLink(hand.getHandNum()) + " ";
		if (notesArea.getDocument().getLength() + link.length() >= 1024) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		final int caretPos = notesArea.getCaretPosition();
		notesArea.insert(link, caretPos);
		// The caret goes after the link, clamped to the document length, and focus returns to the
		// area so typing continues there.
		notesArea.setCaretPosition(Math.min(caretPos + link.length(), notesArea.getDocument().getLength()));
		notesArea.requestFocusInWindow();
		enableApply();
	}

	private boolean areLinksClickable() {
		// Links are inert while any showing modal dialog exists, so clicks and hovers on them do
		// nothing then.
		for (final Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof Dialog && ((Dialog) window).isModal())
				return false;
		}
		return true;
	}

	private void refreshHandLinks() {
		final Highlighter highlighter = notesArea.getHighlighter();
		for (final Object tag : handLinkTags) {
			highlighter.removeHighlight(tag);
		}
		handLinkTags.clear();
		// Each found range gives start and end offsets; a range the highlighter refuses is
		// skipped.
		for (final int[] link : NoteHandLinks.find(notesArea.getText())) {
			try {
				handLinkTags.add(highlighter.addHighlight(link[0], link[1], handLinkPainter));
			} catch (BadLocationException ignored) {
			}
		}
	}

	private void insertCurrentDate() {
		// Inserts the bracketed date from notesDateDf plus a space at the caret, moves the caret
		// past it and runs enableApply.
		final String currentDate = "[" + notesDateDf.format(new Date()) + "] ";
		final int caretPos = notesArea.getCaretPosition();
		notesArea.insert(currentDate, caretPos);
		notesArea.setCaretPosition(caretPos + currentDate.length());
		enableApply();
	}

	private void insertGameName() {
		// Reloads the game through the game service by game id, player id and session type, then
		// inserts its name plus a space; getGame and getPlayer must both be non-null.
		final PokerGame loadedGame = SelnolinApplication.getGameService().getGame(getGame().getId(),
				getPlayer().getId(), getGame().getSessionType());
		final String currentDate = loadedGame.getName() + " ";
		final int caretPos = notesArea.getCaretPosition();
		notesArea.insert(currentDate, caretPos);
		notesArea.setCaretPosition(caretPos + currentDate.length());
		enableApply();
	}

	private void rebuildCategoryMenu() {
		// Rebuilt on every drop-down action so the menu follows the current categorisation config;
		// only the visible levels among 0 to 19 appear.
		final ColorsConfiguration config = SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig();

		categoryDropDown.getPopupMenu().removeAll();

		for (int i = 0; i < 20; i++) {
			if (config.isLevelVisible(i)) {

				final int category = i;
				final JMenuItem item = new XMenuItem(config.getLevelName(i),
						new ColoredImageIcon(config.getLevelColor(i), 15, 15, 5));
				item.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {

						// Picking a level stores it on the player, persists it as a manual
						// category, shows its color and name on the drop-down, then calls
						// categoryChanged.
						getPlayer().setCategory(category);
						SelnolinApplication.getPlayerService().updatePlayerCategoryManual(getPlayer().getId(),
								getPlayer().getPseudo(), getPlayer().getRoomType(), category);
						categoryDropDown.setIcon(new ColoredImageIcon(
								SelnolinApplication.getHudDisplayService().getCategorisationColor(category), 15, 15, 10));

						final String categoryName = SelnolinApplication.getHudDisplayService()
								.getCategorisationName(category);
						categoryDropDown.setText(categoryName);

						categoryChanged();
					}
				});
				categoryDropDown.getPopupMenu().add(item);
			}
		}

		// The popup is 25 pixels high per item, at the drop-down's width: 4 visible levels give
		// 175 × 100.
		categoryDropDown.getPopupMenu().setPreferredSize(new Dimension(categoryDropDown.getPreferredSize().width,
				categoryDropDown.getPopupMenu().getComponentCount() * 25));
	}

	/**
	 * Hook for subclasses, called after a picked category is stored and shown.
	 */
	protected void categoryChanged() {
		// Will be overriden...
	}

	public JPanel getActionsPanel() {
		return actionsPanel;
	}

	public JTextArea getNotesArea() {
		return notesArea;
	}

	/**
	 * True while reloadData fills the area, so the document events it causes don't reach apply or
	 * auto-save.
	 */
	private boolean loading = false;

	public void reloadData() {

		loading = true;

		// Apply and Cancel are hidden when auto-save is on, since each edit is then saved.
		actionsPanel.setVisible(!SelnolinApplication.getParametersService().isNotesAutoSave());

		notes = SelnolinApplication.getPlayerService().getPlayerNotes(getPlayer());

		notesArea.setText(notes);
		GuiUtils.forgetUndo(notesArea);

		// A stored category of 0 is not set as manual on the player, but it still sets the
		// drop-down's color and name.
		int category = SelnolinApplication.getPlayerService()
				.getManualPlayerCategory(getPlayer().getId(), getPlayer().getPseudo(), getPlayer().getRoomType());
		if (category != 0)
			getPlayer().setManualCategory(category);
		String categoryName = SelnolinApplication.getHudDisplayService().getCategorisationName(category);
		categoryDropDown.setIcon(new ColoredImageIcon(
				SelnolinApplication.getHudDisplayService().getCategorisationColor(category), 15, 15, 10));
		categoryDropDown.setText(categoryName);

		loading = false;

		// A short-lived thread waits 100 ms, then focuses the area and moves the caret to the end
		// of the text.
		new Thread("opponentsNotesDialog") {
			@Override
			public void run() {
				try {
					sleep(100);
				} catch (Exception ignored) {
				}
				notesArea.requestFocusInWindow();
				notesArea.setCaretPosition(notesArea.getText().length());
			}
		}.start();
	}

	/**
	 * Outside loading, every edit copies the text into notes, and with auto-save on it also stores
	 * it.
	 */
	public void enableApply() {
		if (!loading) {
			apply(SelnolinApplication.getParametersService().isNotesAutoSave());
		}
	}

	/**
	 * Rereads the stored notes into notes and the player, puts them back in the area and drops
	 * undo.
	 */
	public void cancel() {
		// Also re-reads the auto-save setting to show or hide the action buttons.
		actionsPanel.setVisible(!SelnolinApplication.getParametersService().isNotesAutoSave());

		notes = SelnolinApplication.getPlayerService().getPlayerNotes(getPlayer());
		getPlayer().setNotes(notes);

		notesArea.setText(notes);
		GuiUtils.forgetUndo(notesArea);
	}

	public boolean confirmNotes(Component parent, boolean cancellable) {
		// There is nothing to confirm with auto-save on or without a player.
		if (SelnolinApplication.getParametersService().isNotesAutoSave() || getPlayer() == null)
			return true;

		String saved = SelnolinApplication.getPlayerService().getPlayerNotes(getPlayer());
		if (saved == null)
			saved = "";
		// A stored text of 1024 characters or more is refused by the document's limit and leaves
		// the area empty, so it is compared as "" to count as unchanged.
		if (notesArea.getText().equals(saved.length() >= 1024 ? "" : saved))
			return true;

		// The prompt message is built as HTML, so the typed text is escaped. "&" must be replaced
		// first, or the "&lt;" produced next would turn into "&amp;lt;".
		final String typed = notesArea.getText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\n", "<br>");
		int answer = JOptionPane.showConfirmDialog(parent,
				I18NManager.getMessage("opponents.global_dialog.notes_confirmation").replace("[NOTE]", typed),
				I18NManager.getMessage("opponents.global_dialog.notes"),
				cancellable ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		// No restores the stored text and Yes saves; Cancel or closing the prompt returns false
		// when cancellable, while without Cancel a closed prompt saves like Yes.
		if (answer == JOptionPane.NO_OPTION) {
			notesArea.setText(saved);
			GuiUtils.forgetUndo(notesArea);
		} else {
			if (answer != JOptionPane.YES_OPTION && cancellable)
				return false;
			apply(false);
			getPlayer().setNotes(notes);
			SelnolinApplication.getPlayerService().updatePlayerNotes(getPlayer(), notes);
		}
		return true;
	}

	public void apply(boolean auto) {

		try {
			// Copies the whole document into notes; if reading fails the trace is printed and
			// notes keeps its previous value, and with auto true the player's notes are also set
			// and persisted.
			notes = notesArea.getDocument().getText(0, notesArea.getDocument().getLength());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (auto) {
			getPlayer().setNotes(notes);
			SelnolinApplication.getPlayerService().updatePlayerNotes(getPlayer(), notes);
		}
	}

	// TO BE OVERRIDEN
	protected PokerPlayer getPlayer() {
		// Subclasses return the edited player; apply, cancel and reloadData use it without a null
		// check.
		return null;
	}

	protected boolean isHudDetailedDialog() {
		return false;
	}

	protected PokerGame getGame() { // TO BE OVERRIDEN
		return null;
	}

	protected PokerGame getLiveGame() {
		// Last-hand polling reads the game through this method, while the game name and session
		// type use getGame; by default both return the same game.
		return getGame();
	}

}
