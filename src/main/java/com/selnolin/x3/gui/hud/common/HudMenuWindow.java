/*
 * Shows a thin bar of buttons in an undecorated, non-focusable popup dialog over a poker table
 * window or the replayer, plus a collapsible panel that summarises a past hand. The constructor
 * registers this same object as mouse and motion listener on every bar button, so mousePressed and
 * mouseDragged move the dialog and mouseReleased either performs the clicked button's action
 * (matched by event source) or saves the dragged position. The position is kept in lastPosition as
 * an offset from the table window and turned into screen bounds by the two updateLocation
 * overloads, which can clamp the bar onto the monitor holding most of the table and skip setBounds
 * when nothing changed. reload and reloadFocus decide from monitoring state and preferences
 * whether the bar shows, while showFullMenu rebuilds the dropdown popup each time it opens. Static
 * methods apply hotkey actions to all active HUDs or only to those whose windows are in front.
 */
package com.selnolin.x3.gui.hud.common;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XCheckBoxMenuItem;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XRadioButtonMenuItem;
import com.selnolin.gui.component.common.XSwitchButton;
import com.selnolin.gui.replayer.model.ReplayGame;
import com.selnolin.gui.utils.ColorUtils;
import com.selnolin.gui.utils.GlobalHotkeys;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.gui.utils.PopupAutoHideManager;
import com.selnolin.gui.utils.RoundedBorder;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;

/**
 * This class represents the HUD menu overlay window.
 * 
 */

public class HudMenuWindow
		extends MouseAdapter
		implements HudVariables, StatisticVariables, MouseMotionListener {

	/**
	 * Debug flag: also shows the live table buttons in the replayer menu.
	 * Should be false normally.
	 */
	static private boolean TEST_MENU = false;

	/**
	 * The parent Hud
	 */
	private HUD hud;

	/**
	 * The parent invisible overlay frame where the menu panel is located.
	 */
	private final HudDialog actionOverlay;

	/**
	 * HUD menu item showing the HUD start option
	 */
	private final XMenuItem synchroMenuItem = new XMenuItem();

	/**
	 * The container for all buttons of the overlay menu bar.
	 */
	private final JPanel buttonsPanel = new JPanel(new FlowLayout()) {
		// Fills the whole panel with black and does not call super, so the look and feel's own
		// background painting is replaced on every repaint; child buttons still paint over it
		// afterwards.
		public void paintComponent(Graphics g) {

			Graphics2D g2d = (Graphics2D) g;

			int w = getWidth();
			int h = getHeight();

			g2d.setPaint(Color.BLACK);
			g2d.fillRect(0, 0, w, h);

		}
	};

	/**
	 * hud is still null when this field initializer runs, because initializers run before the
	 * constructor body, so anything in the popup that reads getHud() must tolerate null, as the
	 * override in createPopup does; showFullMenu later swaps in a fresh instance on each opening.
	 */
	private JPopupMenu popup = createPopup();

	/**
	 * Button opening the full HUD menu popup.
	 */
	private final JHandButton hudTypeButton = new JHandButton(parametersIcon);

	/**
	 * Panel displaying the last hand summary (hand muck).
	 */
	private final JPanel handMuckPanel = new JPanel(new VerticalLayout());

	/**
	 * Menu item opening the HUDs configuration dialog.
	 */
	private final XMenuItem configHudsButton = new XMenuItem(I18NManager.getMessage("huds.config.huds"), parametersIcon);

	/**
	 * Button for editing the current HUD.
	 */
	private final JHandButton editHudButton = new JHandButton(editIcon, 2);

	/**
	 * Menu item opening the preferred seats dialog.
	 */
	private final XMenuItem seatButton = new XMenuItem(seatsIcon);

	/**
	 * Show/hide "HUD" button (switch button)
	 */
	private final XSwitchButton showHUDSwitchButton = new XSwitchButton();
	/**
	 * Lock button
	 */
	private final JHandButton lockHudSwitchButton = new JHandButton();

	/**
	 * Opens the current game in the replayer through replayGame on release; it is configured and
	 * added to the bar only outside replayer mode or when TEST_MENU is set, but it exists in every
	 * case so the enable and disable loops can always touch it.
	 */
	private final JHandButton replayerButton = new JHandButton(replayIcon);

	/**
	 * Toggles the HUD's history column on release; like the replayer button it is added to the bar
	 * only for live tables unless TEST_MENU is set.
	 */
	private final JHandButton historyColumnButton = new JHandButton(XImageIcon.getIcon("/images/hud/label-16x16.png"));

	/**
	 * Publishes the last hand through the social service; its tooltip depends on the HUD's own
	 * replayer flag and its visibility on the opencards_show preference, which reload and
	 * reloadFocus read again each time.
	 */
	private final JHandButton publishButton = new JHandButton(opencardsIcon);

	/**
	 * Its icon switches between bookmarkIcon and noBookmarkIcon in updateBookmark, which also
	 * disables it while the game has no last hand.
	 */
	private final JHandButton bookmarkButton = new JHandButton(noBookmarkIcon);

	/**
	 * Button for saving position (if all positions are not synchronized)
	 */
	private final JHandButton savePositionsButton = new JHandButton(saveIcon);

	/**
	 * Synchronize/desynchronize positions toggle button.
	 */
	private final JHandToggleButton synchronizePositionsButton = new JHandToggleButton(
	XImageIcon.getIcon(new String("/images/hud/synchronize-16x16.png"))
	) {
		// Called on every model change; selection only changes whether the content area is filled
		// and the text colour, black when selected and white when not, and the repaint and
		// doLayout calls apply that at once.
		public void stateChanged(ChangeEvent evt) {

			setOpaque(false);
			setContentAreaFilled(isSelected());
			if (isSelected()) {
				putClientProperty("Synthetica.background", blackColor);
				putClientProperty("Synthetica.background.alpha", 1.0f);
				setForeground(Color.BLACK);
			}
			else {
				putClientProperty("Synthetica.background", blackColor);
				putClientProperty("Synthetica.background.alpha", 1.0f);
				setForeground(Color.WHITE);
			}
			repaint();

			doLayout();
		}
	};

	/**
	 * Button for the last hand.
	 */
	private final JHandButton lastHandButton = new JHandButton(XImageIcon.getIcon("/images/replayer/last-16x16.png"));

	/**
	 * Rotate seats left button.
	 */
	private final JHandButton leftRotateButton = new JHandButton();

	/**
	 * Rotate seats right button.
	 */
	private final JHandButton rightRotateButton = new JHandButton();

	/**
	 * Seat rotation offset set by the rotate buttons.
	 */
	private int rotationIndex = 0;

	/**
	 * Screen point of the last press or accepted drag step; mouseDragged compares each new event
	 * with it so an event that did not move the pointer changes nothing; it stays null until the
	 * first press.
	 */
	private Point lastMousePosition = null;

	/**
	 * When user drags the overlay position.
	 */
	private boolean dragging = false;

	/**
	 * Offset from the overlay's top-left corner to the press point, set in mousePressed and
	 * subtracted in mouseDragged so the same spot of the bar stays under the cursor; a press at
	 * screen (510, 320) with the overlay at (500, 300) gives gap (10, 20).
	 */
	private int gapX = 0;
	private int gapY = 0;

	/*
	 * Size of each button of the menu bar
	 */
	private static final Dimension
		buttonsPanelDimension = new Dimension(20, 24);

	/**
	 * Raised by manageSavePositionButton and cleared by reload and reloadFocus once the bar is
	 * shown; other classes read it through isToReload.
	 */
	boolean toReload = false;
	/**
	 * reloadFocus clears this after its first updateLocation, so only that first visible pass of
	 * reloadFocus repositions the bar from the shown branch.
	 */
	boolean positionChange = true;
	/**
	 * Constructor flag that decides whether the replayer, history, bookmark and last-hand buttons
	 * are set up and added; some checks below use getHud().isReplayer() instead, which comes from
	 * the HUD itself.
	 */
	boolean replayer;
	/**
	 * Time of the latest showHandMuck; each auto-hide thread from timeAndHide compares against it
	 * so an older timer cannot close a hand shown later.
	 */
	private Calendar lastCardsShow = Calendar.getInstance();

	/**
	 * cardsShown tells the auto-hide thread the panel is still open; nbHandsBefore counts how many
	 * hands back the next showHandMuck goes, and hideCards resets both.
	 */
	private boolean cardsShown = false;
	/**
	 * Starts at 0 so the first showHandMuck shows the newest hand; every successful showing adds
	 * one, stepping one hand older.
	 */
	private int nbHandsBefore = 0;

	/**
	 * Label containing hand number summary
	 */
	private final JLabel summaryLabel = new JLabel("",JLabel.CENTER);

	/**
	 * Label containing pot size
	 */
	private final JLabel potLabel = new JLabel("",JLabel.CENTER);

	/**
	 * Panel containing board cards
	 */
	private final JPanel boardCardsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,1,0));

	/**
	 * Panel containing each player and their cards
	 */
	private final JPanel playersCardsPanel = new JPanel(new HorizontalLayout(1));

	/**
	 * Close button on panel for hand muck display
	 */
	private final JHandButton hideSummary = new JHandButton(closeIcon);

	/**
	 * Written only by setLock; when true mouseDragged still disables the buttons but does not move
	 * the overlay, and this flag is separate from the lock the HUD toggles through
	 * lockHudSwitchButton.
	 */
	private boolean isLocked = false;

	/**
	 * Timer used to refresh the overlay shortly after it is shown.
	 */

	private Timer sleepTimer = new Timer(getClass().getName());

	/**
	 * The menu constructor.
	 * 
	 * Add menu item/images/widgets to menubar.
	 * 
	 * @param hud
	 *            The parent hud
	 * @param replayer
	 *            True for creating a new Hud in replayer
	 */
	public HudMenuWindow(HUD hud, boolean replayer) {
		// Both fields are assigned first because almost every step below reads them through
		// getHud() or getMonitoredWindow().
		this.replayer = replayer;
		this.hud = hud;

		hudTypeButton.setHorizontalAlignment(JHandButton.CENTER);
		hudTypeButton.setHorizontalTextPosition(JHandButton.LEFT);

		hudTypeButton.setPreferredSize(buttonsPanelDimension);
		hudTypeButton.setBorder(new MatteBorder(2, 0, 0, 0, noColor));

		// This object handles press, drag and release, while the extra adapter rebuilds the
		// tooltip on each mouse entry so it names the HUD helper in use at that moment, which can
		// change after a pick in the popup.
		hudTypeButton.addMouseListener(this);
		hudTypeButton.addMouseListener(
			new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					hudTypeButton.setToolTipText(getHud().getDataConfiguration().getHelper().getName()
						+ " - "
						+ I18NManager.getMessage("window.menu.config.change_hud_type"));
				}
			}
		);
		hudTypeButton.addMouseMotionListener(this);

		leftRotateButton.addMouseListener(this);
		leftRotateButton.addMouseMotionListener(this);
		leftRotateButton.setIcon(XImageIcon.getIcon("/images/hud/left-16x16.png"));
		leftRotateButton
			.setToolTipText(
				I18NManager.getMessage("hud.player_window.action_popup.move_seats_anti_clockwise"));

		rightRotateButton.addMouseListener(this);
		rightRotateButton.addMouseMotionListener(this);
		rightRotateButton.setIcon(XImageIcon.getIcon("/images/hud/right-16x16.png"));
		rightRotateButton
			.setToolTipText(I18NManager.getMessage("hud.player_window.action_popup.move_seats_clockwise"));

		seatButton.setToolTipText(I18NManager.getMessage("window.menu.config.preferred_seats"));
		seatButton.setText(I18NManager.getMessage("window.menu.config.preferred_seats"));
		seatButton.addMouseListener(this);
		seatButton.addMouseMotionListener(this);

		editHudButton.setText(I18NManager.getMessage("window.menu.config.edit_hud"));
		editHudButton.addMouseListener(this);
		editHudButton.addMouseMotionListener(this);

		showHUDSwitchButton.addMouseListener(this);
		showHUDSwitchButton.addMouseMotionListener(this);
		showHUDSwitchButton.setSelected(true);
		showHUDSwitchButton
			.setBorder(
				BorderFactory.createCompoundBorder(
					new EmptyBorder(4, 4, 4, 4),
					new RoundedBorder(4)
				)
			);
		// Sets the switch tooltip, including on its on and off labels, and the shortcut tooltips
		// of the replayer, history, last-hand and bookmark buttons; the blocks below set some of
		// the same tooltips again with the same text.
		updateHotkeyTooltip();

		showHUDSwitchButton.setBackground(Color.BLACK);
		showHUDSwitchButton.putClientProperty("Synthetica.background", Color.BLACK);
		showHUDSwitchButton.putClientProperty("Synthetica.background.alpha", 1.0f);

		lockHudSwitchButton.setHorizontalAlignment(JHandButton.CENTER);
		lockHudSwitchButton.setHorizontalTextPosition(JHandButton.LEFT);
		lockHudSwitchButton.addMouseListener(this);
		lockHudSwitchButton.addMouseMotionListener(this);
		lockHudSwitchButton.setSelected(true);
		lockHudSwitchButton.setToolTipText(I18NManager.getMessage("window.menu.config.lock_hud"));
		// setLockHUD runs before the state is read, so the icon matches the lock state the HUD
		// reports after it; mouseReleased repeats this toggle, apply and read sequence.
		getMonitoredWindow().getHud().setLockHUD();

		if (!getMonitoredWindow().getHud().getIsLocked()) {
			lockHudSwitchButton.setIcon(XImageIcon.getIcon("/images/parameters/lockOpened-16x16.png"));
		}
		else {
			lockHudSwitchButton.setIcon(XImageIcon.getIcon("/images/parameters/lockClosed-16x16.png"));
		}

		// In replayer mode these buttons get no listeners or tooltips and are never added unless
		// TEST_MENU is set, though the objects still exist.
		if (!replayer || TEST_MENU) {
			replayerButton
				.setToolTipText(
					withShortcut(
						"Replayer - " + I18NManager.getMessage("window.menu.config.replayer"),
						GlobalHotkeys.Action.REPLAY_GAME
					)
				);

			replayerButton.addMouseListener(this);
			replayerButton.addMouseMotionListener(this);

			historyColumnButton
				.setToolTipText(
					withShortcut(
						I18NManager.getMessage("window.menu.display.history_column"),
						GlobalHotkeys.Action.TOGGLE_HISTORY_COLUMN
					)
				);
			historyColumnButton.addMouseListener(this);
			historyColumnButton.addMouseMotionListener(this);
		}
		// The [SITE] and [SEATS] placeholders of the message become the room's name and the game's
		// seat count, so a nine-seat table turns [SEATS] into 9.
		savePositionsButton
			.setToolTipText(
				I18NManager.getMessage("window.menu.config.save_positions")
					.replace(
						"[SITE]",
						SelnolinApplication.getRoomService()
							.getRoom(getMonitoredWindow().getRoomType())
							.getName()
					)
					.replace("[SEATS]", "" + getHud().getGame().getNbSeats())
			);
		savePositionsButton.addMouseListener(this);
		savePositionsButton.addMouseMotionListener(this);
		// Exactly one of save-positions and synchronize is visible at a time, chosen by the global
		// synchronized flag; manageSavePositionButton applies the same rule again after either is
		// used.
		savePositionsButton
			.setVisible(!SelnolinApplication.getHudDisplayService().isHudSynchronized());

		synchronizePositionsButton
			.setToolTipText(I18NManager.getMessage("window.menu.config.hud_desynchronize"));
		synchronizePositionsButton.addMouseListener(this);
		synchronizePositionsButton.addMouseMotionListener(this);
		synchronizePositionsButton
			.setVisible(SelnolinApplication.getHudDisplayService().isHudSynchronized());
		synchronizePositionsButton.setSelected(true);
		// Used only as a disabled text line in the popup; reload and reloadFocus rewrite its text
		// with the current seat or player count.
		synchroMenuItem.setEnabled(false);

		if (!replayer || TEST_MENU) {
			lastHandButton
				.setToolTipText(
					withShortcut(
						I18NManager.getMessage("window.menu.config.last_hand"),
						GlobalHotkeys.Action.LAST_HAND
					)
				);
			lastHandButton.addMouseListener(this);
			lastHandButton.addMouseMotionListener(this);
		}

		// Zero gaps make the buttons touch; the add calls below fix the order left to right: lock,
		// left rotate, HUD type, then replayer, history and bookmark for live tables, publish,
		// save, synchronize, last hand for live tables, show switch, right rotate and the hidden
		// close button.
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonsPanel.setBackground(Color.BLACK);
		buttonsPanel.setBorder(new LineBorder(Color.BLACK, 1));
		buttonsPanel.addMouseListener(this);
		buttonsPanel.addMouseMotionListener(this);

		lockHudSwitchButton.setPreferredSize(buttonsPanelDimension);
		lockHudSwitchButton.setBorder(new MatteBorder(2, 0, 0, 0, noColor));
		buttonsPanel.add(lockHudSwitchButton);
		buttonsPanel.add(leftRotateButton);

		hudTypeButton.setPreferredSize(buttonsPanelDimension);
		buttonsPanel.add(hudTypeButton);
		// The HUD type button opens the popup through this action listener; mouseReleased has no
		// branch for it, so a release on it after a drag only stores the new position.
		hudTypeButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showFullMenu();
				}
			}
		);

		if (!replayer || TEST_MENU) {
			replayerButton.setPreferredSize(buttonsPanelDimension);
			replayerButton.setBorder(new MatteBorder(2, 0, 0, 0, noColor));
			buttonsPanel.add(replayerButton);

			historyColumnButton.setPreferredSize(buttonsPanelDimension);
			historyColumnButton.setBorder(new MatteBorder(2, 0, 0, 0, noColor));
			buttonsPanel.add(historyColumnButton);

			bookmarkButton.setPreferredSize(buttonsPanelDimension);
			bookmarkButton.setBorder(new MatteBorder(2, 0, 0, 0, noColor));
			buttonsPanel.add(bookmarkButton);

			bookmarkButton.addMouseListener(this);
			bookmarkButton.addMouseMotionListener(this);
		}
		// The tooltip follows the HUD's own replayer flag, not the constructor argument that
		// decides which buttons are added.
		if (getHud().isReplayer()) {
			publishButton.setToolTipText(I18NManager.getMessage("x2.selnolin_replayer"));
		}
		else {
			publishButton.setToolTipText(I18NManager.getMessage("x2.publish_last_hand"));
		}
		publishButton.setPreferredSize(buttonsPanelDimension);
		publishButton.setBorder(new MatteBorder(2, 0, 0, 0, orangeColor));
		publishButton.addMouseListener(this);
		publishButton.addMouseMotionListener(this);
		buttonsPanel.add(publishButton);

		publishButton
			.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("opencards_show", true));
		savePositionsButton.setPreferredSize(buttonsPanelDimension);
		savePositionsButton.setBorder(new MatteBorder(2, 0, 0, 0, noColor));
		buttonsPanel.add(savePositionsButton);

		synchronizePositionsButton.setPreferredSize(buttonsPanelDimension);
		synchronizePositionsButton.setBorder(new MatteBorder(2, 0, 0, 0, noColor));
		buttonsPanel.add(synchronizePositionsButton);

		if (!replayer || TEST_MENU) {
			lastHandButton.setPreferredSize(buttonsPanelDimension);
			lastHandButton.setBorder(new MatteBorder(2, 0, 0, 0, noColor));
			buttonsPanel.add(lastHandButton);
		}

		buttonsPanel.add(showHUDSwitchButton);
		buttonsPanel.add(rightRotateButton);

		hideSummary.setPreferredSize(buttonsPanelDimension);
		hideSummary.setBorder(new MatteBorder(2, 0, 0, 0, noColor));
		// Stays hidden until showHandMuck opens the summary panel, and hideCards hides it again.
		hideSummary.setVisible(false);
		buttonsPanel.add(hideSummary);

		// Closes the popup first, which through hideFullMenu also reloads the bar, then opens the
		// configuration dialog with the reference dialog and this overlay; any exception is logged
		// so the click never breaks the bar.
		configHudsButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					hideFullMenu();
					try {
						if (!getHud().isReplayer()) {
							// Don't break focus if this is a replayer menu
							SelnolinApplication.getGuiService().menuActioned();
						}
						MainPanel
							.getMainPanel()
							.openHudsConfigDialog(
								getMonitoredWindow().getReferenceDialog(),
								getOverlay()
							);

					}
					catch (Exception e2) {
						SelnolinUtils.error(e2.getMessage(), e2);
					}
				}
			}
		);

		// The overlay's transparency is read from the display service on each call rather than
		// stored, so a changed opacity setting applies without rebuilding the dialog.
		actionOverlay = new HudDialog(hud.getMonitored().getReferenceDialog()) {
			public float getTransparency() {
				return SelnolinApplication.getHudDisplayService().getWindowOpacity();
			}

			public int getBorderWidth() {
				return 0;
			}

			/**
			 * Schedule a refresh of the menu when it becomes visible.
			 */
			public void setVisible(final boolean visible) {
				// Only the hidden-to-shown change calls super.setVisible and schedules a
				// revalidate and repaint 500 ms later on sleepTimer; after that, hiding and
				// showing only set opacity to 0 or 1 and the window itself stays shown, which is
				// why isVisible in this class tests opacity.
				if (visible && !isVisible()) {
					super.setVisible(visible);

					// refresh the layout after 500 ms
					sleepTimer.schedule(
						new TimerTask() {
							@Override
							public void run() {
								revalidate();
								repaint();
							}
						}, 500
					);
				}

				if (visible) {
					setOpacity(1.0f);
				}
				else {
					setOpacity(0.0f);
				}
			}
		};

		// Undecorated, popup type and non-focusable so clicks on the bar do not take keyboard
		// focus from the table window, and toolkit modal exclusion keeps it usable while modal
		// dialogs are open.
		getOverlay().setTitle("SELNOLIN:actionOverlay");
		getOverlay().setUndecorated(true);
		getOverlay().setType(Window.Type.POPUP);
		getOverlay().setModalityType(Dialog.ModalityType.MODELESS);
		getOverlay().setFocusableWindowState(false);
		getOverlay().setFocusable(false);
		getOverlay().setAutoRequestFocus(false);
		getOverlay().getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		getOverlay().setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
		getOverlay().add(buttonsPanel, BorderLayout.NORTH);

		// The muck panel is built before it is added; the bar sits in NORTH and the panel in
		// CENTER, so the hand summary opens below the buttons.
		createHandMuckPanel();
		getOverlay().add(getHandMuckPanel(), BorderLayout.CENTER);

		// Opacity 0 before the first show keeps the window unseen while the overridden setVisible
		// performs the real super.setVisible and GraphicsUtils.initFrame runs on a displayable
		// window.
		getOverlay().setOpacity(0);

		getOverlay().setVisible(true);
		GraphicsUtils.initFrame(getOverlay());

		/*
		 * Move the transparent overlay through several positions before hiding it
		 */
		getOverlay().setLocation(0, 0);
		getOverlay().setLocation(1000, 1000);
		getOverlay().setLocation(2000, 2000);
		getOverlay().setLocation(3000, 3000);
		getOverlay().setLocation(-1000, -1000);
		getOverlay().setVisible(false);
		// setOpacity(1) here would leave the bar showing, so the hide("start") call at the end of
		// the constructor, which sees opacity above 0, is what leaves the overlay at opacity 0
		// until reload shows it.
		getOverlay().setOpacity(1);

		positionChange = true;

		// Rotate buttons appear only on free-seating tables; reload and reloadFocus reapply this
		// in case the seats configuration changed.
		boolean freeSeating = getHud().getMonitored().getHudSeatsConfig().isFreeSeating();
		leftRotateButton.setVisible(freeSeating);
		rightRotateButton.setVisible(freeSeating);
		hide("start");
	}

	/**
	 * The only writer of isLocked, which blocks drag moves in mouseDragged.
	 */
	public void setLock(boolean locked) {
		this.isLocked = locked;
	}

	/**
	 * Replay the current game in a replayer session.
	 */

	void replayGame() {
		// The popup is closed on the calling thread, then the game is opened on a new thread after
		// a 150 ms sleep; any exception there is logged.
		hideFullMenu();
		Thread t = new Thread("HudMenu") {
			public void run() {
				try {
					sleep(150);
					openGame();
				}
				catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}
		};
		t.start();
	}

	/**
	 * Bookmark the last hand in the current game.
	 */

	void bookmarkLastHand() {
		hideFullMenu();
		// hideFullMenu has already run when this returns early, so the bar is reloaded even when
		// there is nothing to bookmark.
		if (getHud().getGame() == null || getHud().getGame().getLastHand() == null) {
			return;
		}

		// The live hand is flagged and a SimplePokerHand copy, also flagged, is passed to the hand
		// service for saving, then the button switches to the bookmarked icon.
		getHud().getGame().getLastHand().setBookmark(true);
		SimplePokerHand hand = new SimplePokerHand(getHud().getGame().getLastHand());
		hand.setBookmark(true);
		SelnolinApplication.getHandService().bookmarkHand(hand);

		updateBookmark(true);
	}

	/**
	 * Show the last hand in the current game.
	 * Either the hand muck panel or the players' cards,
	 * depending on config
	 */

	void showLastHand() {
		hideFullMenu();
		// Display mode 1 opens the summary panel in this bar; any other value lets the HUD show
		// cards in its own way.
		if (SelnolinApplication.getHudDisplayService().getHandMuckDisplayMode() == 1) {
			showHandMuck();
		}
		else {
			getHud().showCards();
		}
	}

	/**
	 * Open the current game in the replayer, positioned on the last hand.
	 */

	private void openGame() {
		// The replay starts at the last hand: with 12 hand ids the current index is set to 11.
		PokerGame game = getHud().getGame();

		TotalList<Integer> handIds = getHud().getAllHandIds();

		ReplayGame monitor = new ReplayGame(handIds, game.getSessionType());
		monitor.setCurrentHandIndex(handIds.size() - 1);
		MainPanel.replay(monitor);
	}

	/**
	 * Hide the menu overlay.
	 */
	public void hide(String reason) {
		// isVisible tests opacity, so this acts only when the overlay is at least partly opaque,
		// and setVisible(false) on the overlay only drops opacity to 0.
		try {
			if (isVisible()) {
				getOverlay().setVisible(false);
			}
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Display current menu.
	 */
	public void show() {
		// After the first show the overridden setVisible(true) only restores opacity 1, so calling
		// this repeatedly is cheap.
		try {
			getOverlay().setVisible(true);
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Reload current menu, refreshing its position and category border.
	 */
	public void reloadFocus() throws IllegalComponentStateException {
		// && binds tighter than ||, so live tables check isHUDMenuHidden and replayer HUDs check
		// isReplayerHUDMenuHidden.
		boolean hideMenu = ! getHud().isReplayer() && SelnolinApplication.getParametersService().isHUDMenuHidden() ||
			getHud().isReplayer() && SelnolinApplication.getParametersService().isReplayerHUDMenuHidden();
		// The bar shows only while monitoring is on, the HUD is not permanently hidden, the
		// preference does not hide it and, for a replayer HUD, no replayer option is open;
		// otherwise it is hidden.
		if (SelnolinApplication.getHudDisplayService().isMonitoring()
			&& (!getHud().isForeverHidden() && ! hideMenu)
			&& (!getMonitoredWindow().getHud().isReplayer() || !MainPanel
				.getReplayer()
				.isAnyOptionOpen())) {

			int nbSeats = getMonitoredWindow().getGame().getNbSeats();
			int nbPlayers = getMonitoredWindow().getGame().getLastHand().getNbPlayers();

			// Start option 1 labels the item with the table's seat count and any other value with
			// the last hand's player count, so a nine-seat table with six players shows 9 or 6;
			// showFullMenu picks the default HUD with the same rule.
			if (SelnolinApplication.getHudDisplayService().getHudStartOption() == 1) {
				synchroMenuItem
					.setText(
						I18NManager.getMessage(
							"window.menu.config.hud.start_option.use_table_format.dynamic"
						).replace(
							"[NB]",
							"" + nbSeats
						)
					);
			}
			else {
				synchroMenuItem
					.setText(
						I18NManager.getMessage(
							"window.menu.config.hud.start_option.use_nb_players.dynamic"
						).replace(
							"[NB]",
							"" + nbPlayers
						)
					);
			}
			toReload = false;
			boolean freeSeating = getHud().getMonitored().getHudSeatsConfig().isFreeSeating();
			leftRotateButton.setVisible(freeSeating);
			rightRotateButton.setVisible(freeSeating);

			publishButton
				.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("opencards_show", true));

			show();
			if (positionChange) {
				positionChange = false;
				updateLocation();
			}
			// Packing after show resizes the dialog to the buttons now visible, since the rotate
			// and publish buttons may just have been shown or hidden.
			getOverlay().pack();
			getOverlay().repaint();

			PokerGame game = getHud().getGame();
			// The category is recomputed from the game service each time and its colour drawn as a
			// 2-pixel border, so a category picked in the popup recolours the bar on the next
			// reload.
			game.setCategory(SelnolinApplication.getGameService().getGameCategory(game));
			buttonsPanel
				.setBorder(
					BorderFactory
						.createLineBorder(
							SelnolinApplication
								.getGameService()
								.getCategorisationColor(game.getCategory()),
							2
						)
				);
		}
		else {
			hide("reload focus");
		}

		// Runs on both branches, so the stored screen position follows the table even while the
		// bar is hidden.
		updateLocation();
	}

	/**
	 * Reload current menu.
	 */
	public void reload(boolean updateWindows) throws IllegalComponentStateException {
		boolean hideMenu = ! getHud().isReplayer() && SelnolinApplication.getParametersService().isHUDMenuHidden() ||
		 getHud().isReplayer() && SelnolinApplication.getParametersService().isReplayerHUDMenuHidden();
		if (getHud() != null
			&& SelnolinApplication.getHudDisplayService().isMonitoring()
			&& (!getHud().isForeverHidden() && ! hideMenu)
			&& (!getMonitoredWindow().getHud().isReplayer() || !MainPanel
				.getReplayer()
				.isAnyOptionOpen())) {

			// Same category and border refresh as reloadFocus, done before the visibility changes
			// below.
			PokerGame game = getHud().getGame();
			game.setCategory(SelnolinApplication.getGameService().getGameCategory(game));
			buttonsPanel
				.setBorder(
					BorderFactory
						.createLineBorder(
							SelnolinApplication
								.getGameService()
								.getCategorisationColor(game.getCategory()),
							2
						)
				);

			// Update the HUD start option label
			int nbSeats = getMonitoredWindow().getGame().getNbSeats();
			int nbPlayers = getMonitoredWindow().getGame().getLastHand().getNbPlayers();

			if (SelnolinApplication.getHudDisplayService().getHudStartOption() == 1) {
				synchroMenuItem
					.setText(
						I18NManager.getMessage(
							"window.menu.config.hud.start_option.use_table_format.dynamic"
						).replace(
							"[NB]",
							"" + nbSeats
						)
					);
			}
			else {
				synchroMenuItem
					.setText(
						I18NManager.getMessage(
							"window.menu.config.hud.start_option.use_nb_players.dynamic"
						).replace(
							"[NB]",
							"" + nbPlayers
						)
					);
			}
			toReload = false;
			boolean freeSeating = getHud().getMonitored().getHudSeatsConfig().isFreeSeating();
			leftRotateButton.setVisible(freeSeating);
			rightRotateButton.setVisible(freeSeating);
			// Only reload applies the hide-lock preference; reloadFocus leaves the lock button as
			// it is.
			lockHudSwitchButton.setVisible(!SelnolinApplication.getParametersService().isHUDLockHidden());

			show();
			if (positionChange) {
				positionChange = true;
				updateLocation();
			}
			// pack and repaint run after show and the optional move so the dialog fits the buttons
			// made visible above.
			getOverlay().pack();
			getOverlay().repaint();
		}
		else {
			hide("reload");
		}
	}

	/**
	 * Move HUDs 1 seat TO THE LEFT.
	 */
	public void rotateLeft() {
		// The index is not bounded here, so three left clicks from 0 give -3; the HUD is then
		// asked to update its player windows.
		setRotationIndex(rotationIndex - 1);
		getMonitoredWindow().getHud().updateHudPlayerWindows();
	}

	/**
	 * Move HUDs 1 seat TO THE RIGHT.
	 */
	public void rotateRight() {
		// Mirror of rotateLeft: one right click from 0 gives 1, and no wrap happens in this class.
		setRotationIndex(rotationIndex + 1);
		getMonitoredWindow().getHud().updateHudPlayerWindows();
	}

	/**
	 * Read and written only through isInited and setInited.
	 */
	boolean inited = false;

	/**
	 * Hide current menu after action.
	 * 
	 */
	public void hideFullMenu() {
		// Every menu action goes through here, so closing the popup always runs reload(false),
		// which re-checks visibility and refreshes the category border, the start-option label and
		// the position.
		System.err.println("hideFullMenu");
		popup.setVisible(false);
		reload(false);
	}

	/**
	 * Creates the popup menu instance used for the HUD menu.
	 *
	 * @return the popup menu
	 */
	private JPopupMenu createPopup() {
		// When a visible popup of a replayer HUD closes, a one-shot Swing timer runs 100 ms later
		// and brings the replayer to front only if keyboard focus is still on the replayer or this
		// overlay, so focus is not pulled back from another application.
		return new JPopupMenu() {
			@Override
			public void setVisible(boolean visible) {
				boolean wasVisible = isVisible();
				super.setVisible(visible);
				if (!visible && wasVisible && getHud() != null && getHud().isReplayer()) {
					javax.swing.Timer later =
						new javax.swing.Timer(
							100, new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									if (isKeyboardAroundReplayer()) {
										MainPanel.getReplayer().toFront();
									}
								}
							}
						);
					later.setRepeats(false);
					later.start();
				}
			}
		};
	}

	/**
	 * Walks the owner chain from the active window and returns true if it or any owner is the
	 * replayer or this overlay; when another application is active the active window is null and
	 * the result is false.
	 */
	private boolean isKeyboardAroundReplayer() {
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		while (w != null) {
			if (w == MainPanel.getReplayer() || w == getOverlay()) {
				return true;
			}
			w = w.getOwner();
		}
		return false;
	}

	/**
	 * Display full version of current menu, with additional items.
	 */
	private void showFullMenu() {
		// The old popup is hidden and a new one built on every opening, so the HUD list,
		// categories, shortcuts and current selections are always read fresh.
		if (popup != null) {
			popup.setVisible(false);
		}
		popup = createPopup();
		popup.removeAll();
		// Toggling all HUDs is offered only on live tables, since toggleHUDs itself skips replayer
		// HUDs.
		if (!getHud().isReplayer()) {
			XMenuItem toggleAllHUDs = new XMenuItem(
				I18NManager.getMessage("hud.player_window.action_popup.toggle_huds")
			);
			toggleAllHUDs.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						toggleHUDs();
					}
				}
			);

			// The accelerator is set only when a keystroke is configured; a null from
			// GlobalHotkeys leaves the item without shortcut text.
			KeyStroke ks = GlobalHotkeys.getKeyStroke(GlobalHotkeys.Action.TOGGLE_ALL_HUDS);
			if (ks != null) {
				toggleAllHUDs.setAccelerator(ks);
			}

			popup.add(toggleAllHUDs);
		}

		XMenuItem toggleCurrentHUD = new XMenuItem(I18NManager.getMessage("window.menu.config.show_hud"));
		toggleCurrentHUD.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Flips the same switch state that a click on the bar's switch would flip.
					switchShowHUD(!showHUDSwitchButton.isSelected());
				}
			}
		);
		KeyStroke ks = GlobalHotkeys.getKeyStroke(GlobalHotkeys.Action.TOGGLE_CURRENT_HUD);
		if (ks != null) {
			toggleCurrentHUD.setAccelerator(ks);
		}
		popup.add(toggleCurrentHUD);

		popup.addSeparator();

		PokerGame game = getHud().getGame();
		XMenu categorisationMenu = new XMenu(I18NManager.getMessage("sessions.toolbar.categorize"));
		categorisationMenu.setIcon(categorizeIcon);
		popup.add(categorisationMenu);

		ColorsConfiguration config = SelnolinApplication.getGameService().getCategorisationColorsConfig();
		ButtonGroup categorisationGroup = new ButtonGroup();

		// Categories run from -1 to 9, eleven values; a level is listed when the colour
		// configuration shows it or when it is the game's current category, so a game in a hidden
		// category 3 still shows its checked radio.
		for (int category = -1; category < 10; category++) {
			// include the current category, even if hidden
			if (config.isLevelVisible(category) || game.getCategory() == category) {
				final int finalCategory = category;
				// The HTML label draws a small square in the level's colour before the level name.
				XRadioButtonMenuItem categoryRadio = new XRadioButtonMenuItem(
					"<html><span style=\"background-color:"
						+ ColorUtils.getHTMLColorString(config.getLevelColor(category))
						+ ";width:12px;minimum-width:12px;height:12px\">&nbsp;&nbsp;&nbsp;&nbsp;</span>&nbsp;&nbsp;&nbsp;"
						+ config.getLevelName(category)
						+ "</html>"
				);
				categoryRadio.setSelected(game.getCategory() == category);
				categoryRadio.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							PokerGame game = getHud().getGame();
							// After the game service stores the category, hideFullMenu reloads the
							// bar, which reads the category again and recolours the border.
							SelnolinApplication.getGameService().updateGameCategory(game, finalCategory);
							hideFullMenu();
						}
					}
				);
				categorisationGroup.add(categoryRadio);
				categorisationMenu.add(categoryRadio);
			}
		}

		categorisationMenu.getPopupMenu().addSeparator();

		XMenuItem optionsButton = new XMenuItem(
			I18NManager.getMessage("tabs.2.options.1") + "...",
			optionsIcon

		);
		optionsButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					hideFullMenu();
					if (!getHud().isReplayer()) {
						SelnolinApplication.getGuiService().menuActioned();
					}
					MainPanel
						.getMainPanel()
						.openSessionCategorisationDialog(
							getMonitoredWindow().getReferenceDialog(),
							getOverlay()
						);
				}
			}
		);
		// The options entry joins the same ButtonGroup as the category radios and opens the
		// categorisation dialog after closing the popup.
		categorisationGroup.add(optionsButton);
		categorisationMenu.add(optionsButton);

		popup.add(synchroMenuItem);
		popup.addSeparator();

		ButtonGroup group = new ButtonGroup();

		// get up to date huds
		List<Helper> huds = SelnolinApplication.getHUDService().getHudsListInMemory();

		// parse the startup options for default hud
		int nbSeats = getMonitoredWindow().getGame().getNbSeats();
		int nbPlayers = getMonitoredWindow().getGame().getLastHand().getNbPlayers();

		int defaultHud = 0;

		// The default HUD id follows the same start option as the synchroMenuItem text: seat count
		// for option 1, player count otherwise.
		if (SelnolinApplication.getHudDisplayService().getHudStartOption() == 1) {
			defaultHud = SelnolinApplication.getHUDService().getDefaultHudId(nbSeats);
		}
		else {
			defaultHud = SelnolinApplication.getHUDService().getDefaultHudId(nbPlayers);
		}

		// This first pass lists only the default HUD, labelled through the [NAME] placeholder and
		// followed by a separator, and break stops at the first match; if no helper has that id
		// nothing is added here and the second pass lists every helper.
		for (final Helper helper : huds) {
			if (helper.getId() == defaultHud) {
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(
					I18NManager
						.getMessage("hud.player_window.action_popup.default_hud")
						.replace("[NAME]", helper.getName())
				);
				item
					.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// Picking the default entry sets useDefaultHud to true and any
								// other entry sets it false; both then install the helper's "hud"
								// configuration, mark players for reload, reload the HUD content
								// and close the popup.
								getHud().setUseDefaultHud(true);
								getHud().setWasFocused(false);
								getHud().setDataConfiguration(helper.getDataConfiguration("hud"));
								getHud()
									.setToReloadPlayersWithConfig(helper.getDataConfiguration("hud"));
								getHud().reloadContent("");
								hideFullMenu();
							}
						}
					);
				// The radio is checked when this helper's id equals that of the helper in use, so
				// at most one item of the group shows as selected.
				item
					.setSelected(getHud().getDataConfiguration().getHelper().getId() == helper.getId());
				group.add(item);
				popup.add(item);

				// add a separator
				popup.add(new JSeparator(SwingConstants.HORIZONTAL));
				break;
			}

		}

		for (final Helper helper : huds) {
			if (helper.getId() != defaultHud) {
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(helper.getName() + "  ");
				item
					.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								getHud().setUseDefaultHud(false);
								getHud().setWasFocused(false);
								getHud().setDataConfiguration(helper.getDataConfiguration("hud"));
								getHud().setToReloadPlayersWithConfig(helper.getDataConfiguration("hud"));
								getHud().reloadContent("");
								hideFullMenu();
							}
						}
					);
				item
					.setSelected(getHud().getDataConfiguration().getHelper().getId() == helper.getId());
				group.add(item);
				popup.add(item);
			}

		}
		popup.addSeparator();
		popup.add(configHudsButton);

		if (getHud().isReplayer()) {

			// Replayer-only option: the checkbox state is stored as hud.total_hud and the
			// replayer's HUD is reloaded at once.
			XCheckBoxMenuItem totalHudCheckbox = new XCheckBoxMenuItem(
				I18NManager.getMessage("hud.player_window.action_popup.total_hud")
			);
			totalHudCheckbox
				.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("hud.total_hud"));
			totalHudCheckbox.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						SelnolinApplication
							.getParametersService()
							.updateProperty("hud.total_hud", totalHudCheckbox.isSelected());
						MainPanel.getReplayer().reloadHUD();
					}
				}
			);
			popup.add(totalHudCheckbox);
		}

		// Preferred seats are offered only on live tables; mouseReleased still handles a replayer
		// call of seatButton.
		if (!getMonitoredWindow().getHud().isReplayer()) {
			popup.add(seatButton);
		}

		popup.addSeparator();

		XMenuItem closeMenuItem = new XMenuItem(
			I18NManager.getMessage("general.buttons.close") + "...",
			closeIcon
		);
		closeMenuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					popup.setVisible(false);
				}
			}
		);
		popup.add(closeMenuItem);

		// For live tables opening the popup also makes the show switch visible again.
		if (!replayer || TEST_MENU) {
			getShowHUDSwitchButton().setVisible(true);
		}
		// The bar is reloaded before the popup opens so its size and position, which anchor the
		// popup, are current.
		reload(false);

		// Auto-hide handling for the popup
		new PopupAutoHideManager(popup,2000);

		// Open the popup smartly (or try to)
		showPopupSmartMulti(actionOverlay);

	}

	/**
	 * Try to stay *on-screen*. Order:
	 *  1) below
	 *  2) above
	 *  3) right
	 *  4) left
	 *  5) last resort below
	 *
	 * @param invoker invoker of the menu
	 */
	private void showPopupSmartMulti(Component invoker) {
		// pack first so getPreferredSize gives the popup's real size; each candidate is then
		// tested on only one edge, on the screen that contains its anchor point.
		popup.pack();
		Dimension popupSize = popup.getPreferredSize();

		Point pScreen = invoker.getLocationOnScreen();
		Point candidate = null;
		Rectangle screen = null;

		// 1) Try BELOW (anchor at bottom-left of invoker)
		int x = pScreen.x;
		int y = pScreen.y + invoker.getHeight();

		candidate = new Point(pScreen.x, pScreen.y + invoker.getHeight());
		screen = getScreenBoundsFor(candidate);
		int screenRight = screen.x + screen.width;
		int screenBottom = screen.y + screen.height;

		// Example: bar at y 1040 and 30 pixels high on a screen from 0 to 1080 with a 300-pixel
		// popup gives 1070 + 300 > 1080, so below fails, while above gives y 740 ≥ 0 and the popup
		// opens 300 pixels above the bar.
		if (y + popupSize.height <= screenBottom) {
			popup.show(invoker, 0, invoker.getHeight());
			return;
		}

		// 2) Try ABOVE (anchor at top-left of invoker)
		y = pScreen.y - popupSize.height;
		candidate = new Point(pScreen.x, y);
		screen = getScreenBoundsFor(candidate);
		if (y >= screen.y) {
			popup.show(invoker, 0, -popupSize.height);
			return;
		}

		// 3) Try RIGHT (anchor at top-right of invoker)
		x = pScreen.x + invoker.getWidth();
		y = pScreen.y;
		candidate = new Point(x, y);
		screen = getScreenBoundsFor(candidate);
		screenRight = screen.x + screen.width;
		if (x + popupSize.width <= screenRight) {
			popup.show(invoker, invoker.getWidth(), 0);
			return;
		}

		// 4) Try LEFT (anchor at top-left of invoker, to the left of invoker)
		x = pScreen.x - popupSize.width;
		candidate = new Point(x, pScreen.y);
		screen = getScreenBoundsFor(candidate);
		if (x >= screen.x) {
			popup.show(invoker, -popupSize.width, 0);
			return;
		}

		// 5) Fallback: keep below
		popup.show(invoker, 0, invoker.getHeight());
	}

	/**
	 * Get bounds of the screen containing the point; fallback to default.
	 */
	private Rectangle getScreenBoundsFor(Point pOnScreen) {
		// Returns the first screen whose bounds contain the point; a point off every screen, such
		// as an anchor above the top monitor, gets the default screen's bounds instead.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = ge.getScreenDevices();
		for (GraphicsDevice device : devices) {
			GraphicsConfiguration gc = device.getDefaultConfiguration();
			Rectangle bounds = gc.getBounds();
			if (bounds.contains(pOnScreen)) {
				return bounds;
			}
		}
		// Fallback to default screen bounds
		return ge.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
	}

	/**
	 * Toggle the configuration to show or hide all HUD.
	 */
	public static void toggleHUDs() {
		// Counts live-table HUDs and how many have their switch on; replayer HUDs are ignored in
		// both counts and in both actions below.
		int nbVisible = 0;
		int nbHUDs = 0;
		for (HUD h : HUD.getActiveHUDs()) {
			if (!h.isReplayer()) {
				nbHUDs++;
				if (h.getHudMenuWindow().getShowHUDSwitchButton().isSelected()) {
					nbVisible++;
				}
			}
		}

		// With all shown, including the case of no live tables where 0 equals 0, every switch is
		// turned off; otherwise only those off are turned on, so three tables with two shown end
		// with all three shown.
		if (nbVisible == nbHUDs) {
			// hide all
			for (HUD h : HUD.getActiveHUDs()) {
				if (!h.isReplayer()) {
					h.getHudMenuWindow().switchShowHUD(false);
				}
			}
		}
		else {
			// show all
			for (HUD h : HUD.getActiveHUDs()) {
				if (!h.isReplayer()) {
					if (!h.getHudMenuWindow().getShowHUDSwitchButton().isSelected()) {
						h.getHudMenuWindow().switchShowHUD(true);
					}
				}
			}
		}

	}

	/**
	 * Get all current Monitored HUDs
	 * 
	 * @return all HUDs whose table window is in the foreground or whose
	 *         reference dialog or overlay is active.
	 */
	private static List<HUD> getCurrentHUDs() {
		// Several HUDs can match at once, and every static action below applies to each of them
		// except replayCurrentGame, which stops after the first live table.
		List<HUD> huds = new ArrayList<HUD>();
		for (HUD h : HUD.getActiveHUDs()) {
			if (h.getMonitored().getWindow().isForeground() ||
				h.getMonitored().getReferenceDialog().isActive() ||
				h.getHudMenuWindow().getOverlay().isActive()) {
				huds.add(h);
			}
		}
		return huds;
	}

	/**
	 * Toggle the configuration to show or hide current HUD.
	 * If part of the current HUD is focussed/"selected" by the user,
	 * toggles that one.
	 */
	public static void toggleCurrentHUD() {
		// Unlike the other hotkey actions this one does not skip replayer HUDs.
		for (HUD h : getCurrentHUDs()) {
			h.getHudMenuWindow().switchShowHUD(!h.getHudMenuWindow().getShowHUDSwitchButton().isSelected());
		}
	}

	/**
	 * Toggle the history column in all current HUDs
	 */
	public static void toggleCurrentHistoryColumn() {
		for (HUD h : getCurrentHUDs()) {
			if (!h.isReplayer()) {
				h.toggleHistoryColumn();
			}
		}
	}

	/**
	 * Show current last hand.
	 * If part of the current HUD is focussed/"selected" by the user,
	 * shows that one.
	 */
	public static void showCurrentLastHand() {
		for (HUD h : getCurrentHUDs()) {
			if (!h.isReplayer()) {
				h.getHudMenuWindow().showLastHand();
			}
		}
	}

	/**
	 * Bookmark last hand in focussed/"selected" current HUD.
	 */
	public static void bookmarkCurrentLastHand() {
		for (HUD h : getCurrentHUDs()) {
			if (!h.isReplayer()) {
				h.getHudMenuWindow().bookmarkLastHand();
			}
		}
	}

	/**
	 * Replay last game in focussed/"selected" current HUD.
	 */
	public static void replayCurrentGame() {
		for (HUD h : getCurrentHUDs()) {
			if (!h.isReplayer()) {
				// break limits the replay to the first matching live table so one hotkey press
				// opens a single replayer session.
				h.getHudMenuWindow().replayGame();
				break;
			}
		}
	}

	/**
	 * The tooltip is also set on the switch's on and off labels because the mouse events for the
	 * switch come from those labels, as mouseReleased shows.
	 */
	public void updateHotkeyTooltip() {
		String tooltip = I18NManager.getMessage("window.menu.config.show_hud");
		String shortcut = GlobalHotkeys.getDisplayText(GlobalHotkeys.Action.TOGGLE_CURRENT_HUD);
		if (shortcut != null) {
			tooltip += " - " + shortcut;
		}
		showHUDSwitchButton.setToolTipText(tooltip);
		showHUDSwitchButton.getOnLabel().setToolTipText(tooltip);
		showHUDSwitchButton.getOffLabel().setToolTipText(tooltip);

		replayerButton
			.setToolTipText(
				withShortcut(
					"Replayer - " + I18NManager.getMessage("window.menu.config.replayer"),
					GlobalHotkeys.Action.REPLAY_GAME
				)
			);
		historyColumnButton
			.setToolTipText(
				withShortcut(
					I18NManager.getMessage("window.menu.display.history_column"),
					GlobalHotkeys.Action.TOGGLE_HISTORY_COLUMN
				)
			);
		lastHandButton
			.setToolTipText(
				withShortcut(
					I18NManager.getMessage("window.menu.config.last_hand"),
					GlobalHotkeys.Action.LAST_HAND
				)
			);
		bookmarkButton
			.setToolTipText(
				withShortcut(
					I18NManager.getMessage("hotkeys.bookmark_last_hand"),
					GlobalHotkeys.Action.BOOKMARK_LAST_HAND
				)
			);
	}

	/**
	 * Appends " - " and the shortcut text, so "Last hand" with a shortcut shown as F5 becomes
	 * "Last hand - F5"; with no shortcut the tooltip is returned unchanged.
	 */
	private static String withShortcut(String tooltip, GlobalHotkeys.Action action) {
		String shortcut = GlobalHotkeys.getDisplayText(action);
		return shortcut == null ? tooltip : tooltip + " " + "-" + " " + shortcut + "";
	}

	/**
	 * Refreshes shortcut tooltips on every active HUD's bar.
	 */
	public static void updateHotkeyTooltips() {
		for (HUD h : HUD.getActiveHUDs()) {
			h.getHudMenuWindow().updateHotkeyTooltip();
		}
	}

	/**
	 * Turn on or off the hud labels for one specific HUD.
	 *
	 * @param show
	 *            Are hudlabels visible?
	 */
	public void switchShowHUD(boolean show) {

		// The switch state is set first so the reload run by hideFullMenu and the preference write
		// below both read the new value.
		showHUDSwitchButton.setSelected(show);
		getMonitoredWindow().getHud().setShowHUD(show, true);
		hideFullMenu();
		getHud().reloadContent("");

		// Keep the replayer preference saved
		if (getMonitoredWindow().getHud().isReplayer()) {
			// Stores the opposite of the switch: showing writes false and hiding writes true.
			SelnolinApplication
				.getParametersService()
				.updateProperty("display.hide_at_startup_replayer", !showHUDSwitchButton.isSelected());
		}

	}

	public IMonitoredWindow<? extends INativeWindow> getMonitoredWindow() {
		return getHud().getMonitored();
	}

	/**
	 * Get the invisible overlay frame as JDialog.
	 * 
	 * @return The parent frame
	 */
	public HudDialog getOverlay() {
		return actionOverlay;
	}

	/**
	 * Get positions moved by buttons.
	 * 
	 * @return the rotationIndex
	 */
	public int getRotationIndex() {
		return rotationIndex;
	}

	/**
	 * Set order as per buttons.
	 * 
	 * @param rotationIndex
	 *            the rotationIndex to set
	 */
	public void setRotationIndex(int rotationIndex) {
		// No range check: any int, negative values included, is stored as given.
		this.rotationIndex = rotationIndex;
	}

	/**
	 * @return the inited
	 */
	public boolean isInited() {
		return inited;
	}

	/**
	 * @param inited
	 *            the inited to set
	 */
	public void setInited(boolean inited) {
		this.inited = inited;
	}

	public JHandButton getLeftRotateButton() {
		return leftRotateButton;
	}

	public JHandButton getRightRotateButton() {
		return rightRotateButton;
	}

	/**
	 * Invoked when a mouse button has been released.
	 */
	@Override
	public void mouseReleased(MouseEvent evt) {
		SelnolinUtils.info("mouseDragging:" + dragging);

		// dragging is cleared further down, so its value is kept here for the replayer focus check
		// at the end.
		boolean wasDragging = dragging;
		// The action branch runs only for a plain click: not after a drag and not for the event
		// the GUI service treats as a popup trigger; those cases go to the position-saving branch.
		if (!dragging && !SelnolinApplication.getGuiService().isPopupTrigger(evt)) {
			System.err.println("mouseReleased");
			if (evt.getSource() == historyColumnButton) {
				getHud().toggleHistoryColumn();
			}
			if (evt.getSource() == replayerButton) {
				replayGame();
			}
			else if (evt.getSource() == publishButton) {
				hideFullMenu();
				// The work runs on a new thread; a confirmation is asked only when
				// opencards_confirm is true, its default, and the last hand is published on YES or
				// without asking, with any failure logged.
				Thread t = new Thread("HudMenu") {
					public void run() {
						if (SelnolinApplication.getParametersService().getPropertyBoolean("opencards_confirm", true)) {
							int answer = JOptionPane.showConfirmDialog(
								actionOverlay,
								I18NManager
									.getMessage("window.menu.display.opencards_confirm_message"),
								I18NManager.getMessage("window.menu.display.opencards_confirm"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE
							);
							if (answer == JOptionPane.YES_OPTION) {
								try {
									PokerHand replayHand = getHud().getMonitored().getLastHand();
									SelnolinApplication.getSocialService().publish(replayHand, getHud());
								}
								catch (Exception e) {
									SelnolinUtils.error(e.getMessage(), e);
								}
							}
						}
						else {
							try {
								PokerHand replayHand = getHud().getMonitored().getLastHand();
								SelnolinApplication.getSocialService().publish(replayHand, getHud());
							}
							catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
							}
						}

					}

				};
				t.start();
			}
			else if (evt.getSource() == bookmarkButton) {
				bookmarkLastHand();
			}
			else if (evt.getSource() == savePositionsButton) {
				hideFullMenu();

				// Stores the seats and bar position, then manageSavePositionButton refreshes which
				// of the save and synchronize buttons shows.
				getMonitoredWindow().getHudSeatsConfig().saveSeatsAndMenuPosition();
				manageSavePositionButton();
			}
			else if (evt.getSource() == leftRotateButton) {
				hideFullMenu();
				rotateLeft();
			}
			else if (evt.getSource() == rightRotateButton) {
				hideFullMenu();
				rotateRight();
			}
			else if (evt.getSource() == synchronizePositionsButton) {
				hideFullMenu();
				// The toggle's selection is passed to the HUD as its synchronisation state; when
				// it is on, every non-null player window has its custom-reshaped flag cleared, and
				// the icon and tooltip show the action the next click will take.
				getHud().setSaveSynchronization(synchronizePositionsButton.isSelected());
				manageSavePositionButton();

				if (synchronizePositionsButton.isSelected()) {
					synchronizePositionsButton
						.setIcon(XImageIcon.getIcon("/images/hud/synchronize-16x16.png"));
					synchronizePositionsButton
						.setToolTipText(
							I18NManager
								.getMessage("window.menu.config.hud_desynchronize")
						);
					for (HudPlayerWindow window : hud.getHudPlayerWindows()) {
						if (window != null) {
							window.setCustomReshaped(false);
						}
					}
				}
				else {
					synchronizePositionsButton
						.setIcon(XImageIcon.getIcon("/images/hud/desynchronize-16x16.png"));
					synchronizePositionsButton
						.setToolTipText(
							I18NManager
								.getMessage("window.menu.config.hud_synchronize")
						);

				}
			}
			else if (evt.getSource() == lastHandButton) {
				showLastHand();
			}
			else if (evt.getSource() == editHudButton) {
				hideFullMenu();
				try {
					MainPanel
						.getMainPanel()
						.getManageHudHelpersConfigDialog(getMonitoredWindow().getReferenceDialog())
						.edit(getHud().getDataConfiguration().getHelper());
				}
				catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}
			else if (evt.getSource() == seatButton) {
				hideFullMenu();
				try {
					if (!getHud().isReplayer()) {
						// Don't break focus if this is a replayer menu
						SelnolinApplication.getGuiService().menuActioned();
					}
					if (getHud().isReplayer()) {
						MainPanel
							.getMainPanel()
							.openPreferredSeatDialog(
								getMonitoredWindow().getReferenceDialog(),
								getOverlay(),
								RoomVariables.RoomType.REPLAYER,
								getHud().getMonitored().getGame().getNbSeats()
							);
					}
					else {
						MainPanel
							.getMainPanel()
							.openPreferredSeatDialog(
								null,
								getOverlay(),
								getHud().getMonitored().getRoomType(),
								getHud().getMonitored().getGame().getNbSeats()
							);
					}

				}
				catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}
			else if (
				evt.getSource() == showHUDSwitchButton.getOffLabel()
					|| evt.getSource() == showHUDSwitchButton.getOnLabel()
				) {
				switchShowHUD(!showHUDSwitchButton.isSelected());
			}
			else if (evt.getSource() == lockHudSwitchButton) {
				getMonitoredWindow().getHud().toggleLock();
				getMonitoredWindow().getHud().setLockHUD();

				if (!getMonitoredWindow().getHud().getIsLocked()) {
					lockHudSwitchButton
						.setIcon(XImageIcon.getIcon("/images/parameters/lockOpened-16x16.png"));
				}
				else {
					lockHudSwitchButton
						.setIcon(XImageIcon.getIcon("/images/parameters/lockClosed-16x16.png"));
				}

			}
		}
		else {
			// Reached after a drag or a popup-trigger release: lastPosition is stored as the
			// action position, and after a real drag in synchronized mode the display service
			// moves every HUD's menu to match; errors from repositioning are ignored.
			getHud().getMonitored().getHudSeatsConfig().saveActionPosition(lastPosition);

			if (dragging && SelnolinApplication.getHudDisplayService().isHudSynchronized()) {
				SelnolinApplication.getHudDisplayService().updateAllHUDMenuPositions(this);
			}
			try {
				updateLocation();
				getMonitoredWindow().getWindow().updateWindow();
			}
			catch (Exception e) {
			}
		}

		// Re-enables the same set of buttons mouseDragged disabled; the two lists must stay in
		// step or a button stays greyed after a drag.
		dragging = false;
		hudTypeButton.setEnabled(true);
		configHudsButton.setEnabled(true);
		editHudButton.setEnabled(true);
		seatButton.setEnabled(true);
		showHUDSwitchButton.setEnabled(true);
		lockHudSwitchButton.setEnabled(true);
		replayerButton.setEnabled(true);
		historyColumnButton.setEnabled(true);
		publishButton.setEnabled(true);
		bookmarkButton.setEnabled(true);
		savePositionsButton.setEnabled(true);
		synchronizePositionsButton.setEnabled(true);
		getOverlay().toFront();
		// For a replayer HUD with the popup closed, the replayer is brought to front later on the
		// event thread after a drag or a click on a button that opens no window, so keyboard focus
		// returns to the replayer.
		if (getHud() != null && getHud().isReplayer() && !popup.isVisible() &&
			(wasDragging || isKeyboardFreeButton(evt.getSource()))) {
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						MainPanel.getReplayer().toFront();
					}
				}
			);
		}
	}

	private boolean isKeyboardFreeButton(Object source) {
		// Sources whose click action opens no dialog, replayer window or confirmation, so
		// returning focus to the replayer after them cannot hide a window the click just opened.
		return source == showHUDSwitchButton.getOffLabel() ||
			source == showHUDSwitchButton.getOnLabel() ||
			source == lockHudSwitchButton ||
			source == historyColumnButton ||
			source == bookmarkButton ||
			source == savePositionsButton ||
			source == synchronizePositionsButton ||
			source == leftRotateButton ||
			source == rightRotateButton;
	}

	/**
	 * Shows save-positions only when HUDs are not synchronized and synchronize only when they are,
	 * then marks the bar for reload.
	 */
	public void manageSavePositionButton() {
		savePositionsButton
			.setVisible(!SelnolinApplication.getHudDisplayService().isHudSynchronized());
		synchronizePositionsButton
			.setVisible(SelnolinApplication.getHudDisplayService().isHudSynchronized());
		setToReload(true);

	}

	/**
	 * Offset of the bar from the table window, not a screen point; mouseDragged sets it,
	 * updateLocation seeds it from the seats configuration while null, and mouseReleased saves it.
	 */
	Point lastPosition = null;

	public Point getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(Point lastPosition) {
		this.lastPosition = lastPosition;
	}

	private void timeAndHide() {
		// A hand-muck time of -1 turns auto-hide off; otherwise the thread sleeps time × 1000 +
		// 200 ms and hides only if the panel is still open and was last shown before now minus
		// time.
		if (SelnolinApplication.getHudDisplayService().getHandMuckTime() != -1) {
			Thread hideThread = new Thread("Finish last") {
				public void run() {
					try {
						sleep(SelnolinApplication.getHudDisplayService().getHandMuckTime() * 1000 + 200);
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.SECOND, -SelnolinApplication.getHudDisplayService().getHandMuckTime());
						// Example with 5 seconds: shown at t 0 and again at t 3, the first thread
						// wakes at 5.2 with cutoff 0.2 and finds 3 not before it, so nothing
						// hides, and the second wakes at 8.2 with cutoff 3.2 and hides.
						if (cardsShown && lastCardsShow.before(cal)) {
							hideCards();
						}
					}
					catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
						hideCards();
					}
				}
			};
			hideThread.start();
		}
	}

	public boolean isToReload() {
		return toReload;
	}

	public void setToReload(boolean toReload) {
		this.toReload = toReload;
	}

	public boolean isVisible() {
		// Opacity decides visibility because the overlay's overridden setVisible(false) only sets
		// opacity 0 and leaves the window shown.
		return getOverlay().getOpacity() > 0;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public int getLastWindowX() {
		// The lastWindow fields cache the last bounds applied by updateLocation; their -1 start
		// makes the first comparison differ so the first call always sets bounds.
		return lastWindowX;
	}

	public void setLastWindowX(int lastWindowX) {
		this.lastWindowX = lastWindowX;
	}

	public int getLastWindowY() {
		return lastWindowY;
	}

	public void setLastWindowY(int lastWindowY) {
		this.lastWindowY = lastWindowY;
	}

	public int getLastWindowWidth() {
		return lastWindowWidth;
	}

	public void setLastWindowWidth(int lastWindowWidth) {
		this.lastWindowWidth = lastWindowWidth;
	}

	public int getLastWindowHeight() {
		return lastWindowHeight;
	}

	public void setLastWindowHeight(int lastWindowHeight) {
		this.lastWindowHeight = lastWindowHeight;
	}

	public HUD getHud() {
		return hud;
	}

	/**
	 * @return the showHUDSwitchButton
	 */
	public XSwitchButton getShowHUDSwitchButton() {
		return showHUDSwitchButton;
	}

	/**
	 * Create muck panel
	 */
	private void createHandMuckPanel() {
		// Build components
		getHandMuckPanel().setVisible(false);
		// The panel stacks, top to bottom, the hand summary, pot, board cards and one row per
		// player, and opens with a hand cursor.
		getHandMuckPanel().setBorder(new EmptyBorder(4, 4, 4, 4));
		getHandMuckPanel().setOpaque(true);
		getHandMuckPanel().setBackground(Color.BLACK);
		getHandMuckPanel().setToolTipText(I18NManager.getMessage("replayer.open"));
		getHandMuckPanel().setCursor(handCursor);
		getHandMuckPanel().add(getSummaryLabel());
		getHandMuckPanel().add(getPotLabel());
		getBoardCardsPanel().setOpaque(false);
		getHandMuckPanel().add(getBoardCardsPanel());
		getPlayersCardsPanel().setOpaque(false);
		getHandMuckPanel().add(getPlayersCardsPanel());

		hideSummary.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				hideCards();
			}
		});

		getHandMuckPanel().addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					// Steps nbHandsBefore the same way as showHandMuck, then for the two named
					// room types sets every hand of that hand's game to the game's seat count;
					// get(index) throws if the index is negative.
					int index = getHud().getGame().getHands().size() - nbHandsBefore - 1;
					if (getHud().getGame().getHands().size() > index) {
						nbHandsBefore++;
					}
					else {
						index -= 1;
					}

					PokerHand hand = getHud().getGame().getHands().get(index);
					PokerGame game = hand.getGame();
					if ((game.getRoomType() == RoomVariables.RoomType.EVEREST_BETCLIC_FR || game.getRoomType() == RoomVariables.RoomType.PARTOUCHE)) {
						for (PokerHand h : game.getHands()) {
							h.setNbSeats(game.getNbSeats());
						}
					}
				}
			}
		);
	}

	/**
	 * Hide hand muck display
	 */
	public void hideCards() {
		// Resetting nbHandsBefore makes the next showHandMuck start again from the newest hand.
		hideSummary.setVisible(false);
		getHandMuckPanel().setVisible(false);
		getOverlay().pack();
		getOverlay().repaint();
		cardsShown = false;
		nbHandsBefore = 0;
	}

	/**
	 * Show and update hand muck display
	 */
	public void showHandMuck() {
		// The index counts back from the newest hand: with 5 hands and nbHandsBefore 0 it is 4,
		// shown as hand 5 of 5, and the next call gives index 3, hand 4 of 5; while nbHandsBefore
		// is not negative the size test is true and the counter always advances.
		int index = hud.getGame().getHands().size() - nbHandsBefore - 1;
		if (hud.getGame().getHands().size() > index) {
			nbHandsBefore++;
		}
		else {
			index -= 1;
		}
		// Once the count passes the oldest hand the index is negative and nothing is updated or
		// shown; each showing stamps lastCardsShow and starts a new auto-hide thread.
		if (index >= 0) {
			PokerHand hand = hud.getGame().getHands().get(index);
			updateSummaryLabel(hand, index + 1, hud.getGame().getHands().size());
			updatePotLabel(hand, index + 1, hud.getGame().getHands().size());
			updateBoardCards(hand, index + 1, hud.getGame().getHands().size());
			updatePlayersCards(hand, index + 1, hud.getGame().getHands().size());
			getHandMuckPanel().setVisible(true);
			hideSummary.setVisible(true);
			cardsShown = true;
			this.lastCardsShow = Calendar.getInstance();
			getOverlay().pack();
			getOverlay().repaint();
			timeAndHide();
		}
	}

	/**
	 * [X] and [Y] become the 1-based hand number and the total, e.g. "4" and "5" for the fourth of
	 * five hands.
	 */
	private void updateSummaryLabel(PokerHand hand, int numHand, int nbHands) {
		String text = "<html>";
		text += "<b>" + I18NManager
			.getMessage("replayer.currentHand")
			.replace("[X]", "" + numHand)
			.replace(
				"[Y]",
				"" + nbHands
			) + "</b>";

		text += "</html>";
		getSummaryLabel().setText(text);
	}

	private void updatePotLabel(PokerHand hand, int numHand, int nbHands) {
		String text = "<html>";
		// Pot divided by the big blind to one decimal, and ".0 " is stripped so 12.0 bb reads "12
		// bb" while 12.5 bb stays as is.
		String textPot = SelnolinUtils.get1Float(hand.getPotSize() / hand.getBigBlindForStat()) + " bb";
		text += textPot.replace(".0 ", " ");

		text += "</html>";
		getPotLabel().setText(text);
	}

	private void updateBoardCards(PokerHand hand, int numHand, int nbHands) {
		// Board cards are rebuilt from scratch each time, one image per card chosen by its number.
		getBoardCardsPanel().removeAll();
		for (PokerCard card : hand.getCards()) {
			JLabel cardLabel = new JLabel(XImageIcon.getIcon("/images/cards/medium/" + card.getNum() + ".png"));
			getBoardCardsPanel().add(cardLabel);
		}
	}

	private void updatePlayersCards(PokerHand hand, int numHand, int nbHands) {
		getPlayersCardsPanel().removeAll();
		// The count of non-null players sizes the three one-column grids for names, results and
		// cards; each player below adds exactly one component to each grid, so the rows line up
		// across the columns.
		int nbPlayers = 0;
		for (PokerPlayer player : hand.getPlayersByNet()) {
			if (player != null) {
				nbPlayers++;
			}
		}
		JPanel pseudosPanel = new JPanel(new GridLayout(nbPlayers,1,0,1));
		JPanel resultsPanel = new JPanel(new GridLayout(nbPlayers,1,0,1));
		JPanel cardsPanel = new JPanel(new GridLayout(nbPlayers,1,0,1));
		pseudosPanel.setOpaque(false);
		resultsPanel.setOpaque(false);
		cardsPanel.setOpaque(false);
		getPlayersCardsPanel().add(pseudosPanel);
		getPlayersCardsPanel().add(resultsPanel);
		getPlayersCardsPanel().add(cardsPanel);
		for (PokerPlayer player : hand.getPlayersByPositionForHandMuck()) {
			if (player != null) {
				String position = I18NManager.getMessage("filter.navigation.position.btn." + player.getPosition());
				// The dealer shows a yellow D instead of the position name, and the hero, matched
				// by pseudo, gets the name and position in bold orange.
				if (hand.getButtonSeat() == player.getSeat()) {
					position = "<font color=\"yellow\"><b>D</b></font>";
				}
				String pseudoHtml = player.getPseudo();
				if (player.getPseudo().equals(hand.getHero().getPseudo())) {
					pseudoHtml = "<b><font color='orange'>"+pseudoHtml+"</font></b>";
					position = "<b><font color='orange'>"+position+"</font></b>";
				}
				pseudosPanel.add(new JLabel("<html>"+position+" : "+pseudoHtml+"</html>"));
				float percentage = hand.getPercentsPlayer(player.getSeat());
				float chipsWon = 0f;
				// Chips won are counted only when a starting stack is known above 0, otherwise
				// they stay 0; the value is stored on the player before the EV call reads it back.
				if (hand.getPlayerStartingChips(player) > 0) {
					chipsWon = player.getChips() - hand.getPlayerStartingChips(player);
				}
				player.setChipsWon(chipsWon);
				float netChipsEv = hand.getChipsWonWithExpectedValue(player, player.getChipsWon());
				// The result checks run in street order and depend on HandFinalResult ids growing
				// from preflop to river, so a loss at showdown picks the equity of the street
				// where it ended; any other result replaces the EV figure with the real chips won.
				if (player.isAtShowDown() && player.getHandResult().getId() <= HandFinalResult.PREFLOP_LOOSE_SHOWDOWN.getId()) {
					percentage = hand.getPourcentsPlayer(player.getSeat(), PokerVariables.Step.PREFLOP);
				} else if (player.isAtShowDown() && player.getHandResult().getId() <= HandFinalResult.FLOP_LOOSE_SHOWDOWN.getId()) {
					percentage = hand.getPourcentsPlayer(player.getSeat(), PokerVariables.Step.FLOP);
				} else if (player.isAtShowDown() && player.getHandResult().getId() <= HandFinalResult.TURN_LOOSE_SHOWDOWN.getId()) {
					percentage = hand.getPourcentsPlayer(player.getSeat(), PokerVariables.Step.TURN);
				} else if (player.isAtShowDown() && player.getHandResult().getId() <= HandFinalResult.RIVER_LOOSE_SHOWDOWN.getId()) {
					percentage = hand.getPourcentsPlayer(player.getSeat(), PokerVariables.Step.RIVER);
				} else {
					netChipsEv = chipsWon;
				}
				String text = "<html>";
				String netText = "";
				String netEVText = "";
				String percentsText = "";
				// Net in big blinds to one decimal: 7.5 chips with a 0.5 big blind gives 15.0,
				// shown as "[+15 bb]" once ".0 " is stripped.
				float nbBBNet = SelnolinUtils.get1Float(player.getNetChips() / hand.getBigBlindForStat());
				if (nbBBNet > 0f) {
					netText = "<font color=\"#5882FA\"><b> [+" + nbBBNet + " bb]</b></font>";
					// Equity and EV are added only for a showdown before the river that this
					// player reached, with a known percentage above -1 and the hand-muck percent
					// preference on.
					if (hand.isShowDownBeforeRiver() && player.isAtShowDown() && percentage > -1f
						&& SelnolinApplication.getHudDisplayService().isHandMuckPercent()) {
						float nbBBNetEV = SelnolinUtils.get1Float(netChipsEv / hand.getBigBlindForStat());
						percentsText += "<font color=\"#F3F781\"> | "
							+ SelnolinUtils.get0Float(percentage)
							+ "% </font>";
						netEVText += "<font color=\"#F3F781\">[EV="
							+ nbBBNetEV
							+ " bb]</font>";
					}
					if (!netText.isEmpty() || !netEVText.isEmpty() || !percentsText.isEmpty()) {
						text += netText.replace(".0 ", " ") + percentsText + netEVText.replace(".0 ", " ");
					}
				} else if (nbBBNet == 0f) {
					// At exactly 0 no net text is written, so the cell shows only equity and EV
					// when they apply and stays empty otherwise.
					if (hand.isShowDownBeforeRiver() && player.isAtShowDown() && percentage > -1f
						&& SelnolinApplication.getHudDisplayService().isHandMuckPercent()) {
						float nbBBNetEV = SelnolinUtils.get1Float(netChipsEv / hand.getBigBlindForStat());
						percentsText += "<font color=\"#F3F781\"> | "
							+ SelnolinUtils.get0Float(percentage)
							+ "% </font>";
						netEVText += "<font color=\"#F3F781\">[EV="
							+ nbBBNetEV
							+ " bb]</font>";
					}
					if (!netText.isEmpty() || !netEVText.isEmpty() || !percentsText.isEmpty()) {
						text += netText.replace(".0 ", " ") + percentsText + netEVText.replace(".0 ", " ");
					}
				} else if (nbBBNet < 0f) {
					// Losses use a red colour and keep their minus sign from the value itself.
					netText = "<font color=\"#FA5858\"> [" + nbBBNet + " bb]</b></font>";
					if (hand.isShowDownBeforeRiver() && player.isAtShowDown() && percentage > -1f
						&& SelnolinApplication.getHudDisplayService().isHandMuckPercent()) {
						float nbBBNetEV = SelnolinUtils.get1Float(netChipsEv / hand.getBigBlindForStat());
						percentsText += "<font color=\"#F3F781\"> | "
							+ SelnolinUtils.get0Float(percentage)
							+ "% </font>";
						netEVText += "<font color=\"#F3F781\">[EV="
							+ nbBBNetEV
							+ " bb]</font>";
					}
					if (!netText.isEmpty() || !netEVText.isEmpty() || !percentsText.isEmpty()) {
						text += netText.replace(".0 ", " ") + percentsText + netEVText.replace(".0 ", " ");
					}
				}
				text += "</html>";
				resultsPanel.add(new JLabel(text));
				// Each player's hole cards go into their own left-aligned row so their order
				// matches the name and result cells.
				JPanel cardPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,1,0));
				cardPanel.setOpaque(false);
				for (PokerCard card : player.getCards()) {

					JLabel cardLabel = new JLabel(XImageIcon.getIcon("/images/cards/medium/" + card.getNum() + ".png"));
					cardPanel.add(cardLabel);
				}
				cardsPanel.add(cardPanel);
			}
		}
	}

	/**
	 * @return the handMuckPanel
	 */
	public JPanel getHandMuckPanel() {
		return handMuckPanel;
	}

	/**
	 * @return the summaryLabel
	 */
	public JLabel getSummaryLabel() {
		return summaryLabel;
	}

	/**
	 * @return the potLabel
	 */
	public JLabel getPotLabel() {
		return potLabel;
	}

	/**
	 * @return the boardCardsPanel
	 */
	public JPanel getBoardCardsPanel() {
		return boardCardsPanel;
	}

	/**
	 * @return the playersCardsPanel
	 */
	public JPanel getPlayersCardsPanel() {
		return playersCardsPanel;
	}

	/**
	 * Hide menu
	 */
	public void hideMenu() {
		// Closes the popup without the reload that hideFullMenu runs, only resizing and repainting
		// the overlay.
		popup.setVisible(false);
		getOverlay().pack();
		getOverlay().repaint();
	}

	public void setHud(HUD hud) {
		this.hud = hud;

		// A null HUD cancels the refresh timer's thread and sets the overlay to dispose when
		// closed.
		if (hud == null) {
			if (sleepTimer != null) {
				sleepTimer.cancel();
			}
			else {
				this.sleepTimer = null;
			}
			getOverlay().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}
	}

	/**
	 * Hide labels for the HUD only
	 */
	public void hideHudLabels() {
		// Same sequence as switchShowHUD(false) without writing the replayer startup preference.
		getShowHUDSwitchButton().setSelected(false);
		getMonitoredWindow().getHud().setShowHUD(false, true);
		hideFullMenu();
		getHud().reloadContent("");
	}

	private int lastWindowX = -1;
	private int lastWindowY = -1;
	private int lastWindowWidth = -1;
	private int lastWindowHeight = -1;

	/**
	 * Invoked when a mouse button has been pressed on a component.
	 */
	@Override
	public void mousePressed(MouseEvent evt) {

		// The reference dialog and then the overlay are brought to front so the bar stays above
		// the table's dialog during the drag.
		getHud().getMonitored().getReferenceDialog().toFront();
		lastMousePosition = evt.getLocationOnScreen();

		Point overlayPosition = getOverlay().getLocationOnScreen();

		// Grab offset inside the overlay, used by every later drag step; an open popup is closed
		// by the press.
		gapX = (int) (lastMousePosition.getX() - overlayPosition.getX());
		gapY = (int) (lastMousePosition.getY() - overlayPosition.getY());

		getOverlay().toFront();
		if (popup.isVisible()) {
			hideFullMenu();
		}

	}

	/**
	 * Invoked when a mouse button is pressed on a component and then dragged.
	 * Mouse drag events will continue to be delivered to the component where
	 * the first originated until the mouse button is released (regardless of
	 * whether the mouse position is within the bounds of the component).
	 */
	@Override
	public void mouseDragged(MouseEvent evt) {
		// Buttons stay disabled for the whole drag and mouseReleased re-enables the same set;
		// dragging also sends the release to the position-saving branch.
		dragging = true;
		hudTypeButton.setEnabled(false);
		configHudsButton.setEnabled(false);
		editHudButton.setEnabled(false);
		seatButton.setEnabled(false);
		showHUDSwitchButton.setEnabled(false);
		lockHudSwitchButton.setEnabled(false);
		replayerButton.setEnabled(false);
		historyColumnButton.setEnabled(false);
		publishButton.setEnabled(false);
		bookmarkButton.setEnabled(false);
		savePositionsButton.setEnabled(false);
		synchronizePositionsButton.setEnabled(false);

		try {
			// A locked bar or an event at the same screen point as the last one leaves the
			// position unchanged.
			if (
				!isLocked
					&& (
						lastMousePosition.getX() != evt.getLocationOnScreen().getX()
							|| lastMousePosition.getY() != evt.getLocationOnScreen().getY()
						)
				) {

				Point mousePosition = evt.getLocationOnScreen();
				lastMousePosition = new Point(mousePosition);

				// Table window bounds
				Rectangle rect = getMonitoredWindow().getWindow().getBounds();

				// 4 and 28 for left-right borders and upper border on win
				Point newPosition = new Point(
					(int) mousePosition.getX() - rect.x - 4 - gapX,
					(int) mousePosition.getY() - rect.y - 28 - gapY
				);

				int modifiedX = (int) newPosition.getX();
				int modifiedY = (int) newPosition.getY();

				newPosition.setLocation(modifiedX, modifiedY);
				this.lastPosition = newPosition;
				updateLocation(newPosition.x, newPosition.y);

			}
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	public void updateLocation() {
		// Skipped during a drag so it cannot override the drag's own updateLocation(int, int)
		// calls.
		if (!dragging) {
			try {
				// The seats configuration returns the offset as a Dimension whose width is x and
				// height is y; while lastPosition is null it is seeded from that offset.
				Dimension position = getHud()
					.getMonitored()
					.getHudSeatsConfig()
					.getActionPosition(lastPosition);

				if (lastPosition == null) {
					int X = (int) position.getWidth();
					int Y = (int) position.getHeight();
					lastPosition = new Point(X, Y);
				}

				Rectangle hudLastBounds = getHud().getLastBounds();

				Rectangle overlayBounds = getOverlay().getBounds();
				// The screen position adds the HUD's last known table bounds, with 28 more in y;
				// the int overload uses the window's current bounds instead.
				int windowX = (int) position.getWidth() + hudLastBounds.x;
				int windowY = (int) position.getHeight() + hudLastBounds.y + 28;

				overlayBounds.x = windowX;
				overlayBounds.y = windowY;

				// Check not out of bounds
				if (SelnolinApplication.getParametersService().isOutOfBoundsHudPositioningDisabled()
					&&	( windowX >= -10000 || windowY >= -10000)) {
					// Sums the overlay's overlap with every screen; if the sum differs from the
					// overlay's area part of it is off-screen and it is pulled onto the screen
					// that overlaps the table window most.
					List<Rectangle> allBounds = GraphicsUtils.getAllDeviceBounds();

					Rectangle roomWindowBounds = getHud()
						.getMonitored()
						.getWindow()
						.getBounds();

					List<Rectangle> intersections = new ArrayList<Rectangle>();
					for (Rectangle screenBounds : allBounds) {
						if (screenBounds.intersects(overlayBounds)) {
							intersections.add(screenBounds.intersection(overlayBounds));
						}
					}

					int surface = 0;
					for (Rectangle intersection : intersections) {
						surface += intersection.width * intersection.height;
					}

					int overlaySurface = overlayBounds.width * overlayBounds.height;
					// Overlay partly or totally out of bounds
					if (overlaySurface != surface) {

						// Get the screen where the window is the most present
						int biggestIntersection = 0;
						Rectangle biggestScreenBounds = null;
						for (Rectangle screenBounds : allBounds) {
							if (screenBounds.intersects(roomWindowBounds)) {
								Rectangle intersection = screenBounds.intersection(roomWindowBounds);
								int intersectionSurface = intersection.width * intersection.height;
								if (intersectionSurface > biggestIntersection) {
									biggestIntersection = intersectionSurface;
									biggestScreenBounds = screenBounds;
								}
							}
						}

						// Checkleft, up and corner
						Point point = new Point(windowX, windowY);
						boolean pointContained = false;
						for (Rectangle screenBounds : allBounds) {
							if (screenBounds.contains(point)) {
								pointContained = true;
							}
						}
						if (!pointContained) {
							if (windowY < biggestScreenBounds.y) {
								windowY = biggestScreenBounds.y;
							}
							if (windowX < biggestScreenBounds.x) {
								windowX = biggestScreenBounds.x;
							}
						}

						// check right, up and corner
						point = new Point(windowX + overlayBounds.width, windowY);
						pointContained = false;
						for (Rectangle screenBounds : allBounds) {
							if (screenBounds.contains(point)) {
								pointContained = true;
							}
						}
						if (!pointContained) {
							if (windowY < biggestScreenBounds.y) {
								windowY = biggestScreenBounds.y;
							}
							if (windowX + overlayBounds.getWidth() > biggestScreenBounds.width
								+ biggestScreenBounds.x) {
								windowX = (biggestScreenBounds.width + biggestScreenBounds.x)
									- (int) overlayBounds.getWidth();
							}
						}

						// check right, down and corner
						point = new Point(
							windowX + overlayBounds.width,
							windowY + overlayBounds.height
						);
						pointContained = false;
						for (Rectangle screenBounds : allBounds) {
							if (screenBounds.contains(point)) {
								pointContained = true;
							}
						}
						if (!pointContained) {
							if (windowY + overlayBounds.getHeight() > biggestScreenBounds.height
								+ biggestScreenBounds.y) {
								windowY = (biggestScreenBounds.height + biggestScreenBounds.y)
									- (int) overlayBounds.getHeight();
							}
							if (windowX + overlayBounds.getWidth() > biggestScreenBounds.width
								+ biggestScreenBounds.x) {
								windowX = (biggestScreenBounds.width + biggestScreenBounds.x)
									- (int) overlayBounds.getWidth();
							}
						}

						// check left, down and corner
						point = new Point(windowX, windowY + overlayBounds.height);
						pointContained = false;
						for (Rectangle screenBounds : allBounds) {
							if (screenBounds.contains(point)) {
								pointContained = true;
							}
						}
						if (!pointContained) {
							if (windowY + overlayBounds.getHeight() > biggestScreenBounds.height
								+ biggestScreenBounds.y) {
								windowY = (biggestScreenBounds.height + biggestScreenBounds.y)
									- (int) overlayBounds.getHeight();
							}
							if (windowX < biggestScreenBounds.x) {
								windowX = biggestScreenBounds.x;
							}
						}
					}
				}
				// bounds are set and the GUI service told only when position or size differ from
				// the cache, so repeated reloads do not move the window; the cache is updated
				// either way.
				if (
					windowX != lastWindowX
						|| windowY != lastWindowY
						|| overlayBounds.width != lastWindowWidth
						|| overlayBounds.height != lastWindowHeight
					) {
					SelnolinApplication
						.getGuiService()
						.hudMenuMoved(getMonitoredWindow());

					getOverlay()
						.setBounds(
							windowX,
							windowY,
							overlayBounds.width,
							overlayBounds.height
						);
				}
				lastWindowX = windowX;
				lastWindowY = windowY;
				lastWindowWidth = overlayBounds.width;
				lastWindowHeight = overlayBounds.height;
			}
			catch (Exception e) {
				SelnolinUtils.error("Couldn't update hudmenuwindow position", e);
			}
		}
	}

	/**
	 * Called by mouseDragged with a table-relative offset; lastPosition is normally set already,
	 * so the seeding below applies only when none exists yet.
	 */
	public void updateLocation(int X, int Y) {

		Dimension position = new Dimension(X, Y);

		if (lastPosition == null) {
			lastPosition = new Point(X, Y);
		}

		Rectangle overlayBounds = getOverlay().getBounds();
		// Uses the table window's current bounds, not the HUD's last bounds, so the bar follows
		// the pointer during a drag.
		Rectangle roomWindowBounds = getHud().getMonitored().getWindow().getBounds();
		int windowX = (int) position.getWidth() + roomWindowBounds.x;
		int windowY = (int) position.getHeight() + roomWindowBounds.y + 28;

		// The overlay keeps its current size; only its position is computed and clamped.
		int playerWindowWidth = overlayBounds.width;
		int playerWindowHeight = overlayBounds.height;

		overlayBounds.x = windowX;
		overlayBounds.y = windowY;
		// Check not out of bounds
		if (SelnolinApplication.getParametersService().isOutOfBoundsHudPositioningDisabled()
				&&	( windowX >= -10000 || windowY >= -10000)) {
			// Same on-screen clamping as updateLocation(), but without hudMenuMoved notice when
			// bounds change.
			List<Rectangle> allBounds = GraphicsUtils.getAllDeviceBounds();

			List<Rectangle> intersections = new ArrayList<Rectangle>();
			for (Rectangle screenBounds : allBounds) {
				if (screenBounds.intersects(overlayBounds)) {
					intersections.add(screenBounds.intersection(overlayBounds));
				}
			}

			int surface = 0;
			for (Rectangle intersection : intersections) {
				surface += intersection.width * intersection.height;
			}

			int overlaySurface = overlayBounds.width * overlayBounds.height;
			// Overlay partly or totally out of bounds
			if (overlaySurface != surface) {

				// Get the screen where the window is the most present
				int biggestIntersection = 0;
				Rectangle biggestScreenBounds = null;
				for (Rectangle screenBounds : allBounds) {
					if (screenBounds.intersects(roomWindowBounds)) {
						Rectangle intersection = screenBounds.intersection(roomWindowBounds);
						int intersectionSurface = intersection.width * intersection.height;
						if (intersectionSurface > biggestIntersection) {
							biggestIntersection = intersectionSurface;
							biggestScreenBounds = screenBounds;
						}
					}
				}

				// Checkleft, up and corner
				Point point = new Point(windowX, windowY);
				boolean pointContained = false;
				for (Rectangle screenBounds : allBounds) {
					if (screenBounds.contains(point)) {
						pointContained = true;
					}
				}
				if (!pointContained) {
					if (windowY < biggestScreenBounds.y) {
						windowY = biggestScreenBounds.y;
					}
					if (windowX < biggestScreenBounds.x) {
						windowX = biggestScreenBounds.x;
					}
				}

				// check right, up and corner
				point = new Point(windowX + overlayBounds.width, windowY);
				pointContained = false;
				for (Rectangle screenBounds : allBounds) {
					if (screenBounds.contains(point)) {
						pointContained = true;
					}
				}
				if (!pointContained) {
					if (windowY < biggestScreenBounds.y) {
						windowY = biggestScreenBounds.y;
					}
					if (windowX + overlayBounds.getWidth() > biggestScreenBounds.width
						+ biggestScreenBounds.x) {
						windowX = (biggestScreenBounds.width + biggestScreenBounds.x)
							- (int) overlayBounds.getWidth();
					}
				}

				// check right, down and corner
				point = new Point(windowX + overlayBounds.width, windowY + overlayBounds.height);
				pointContained = false;
				for (Rectangle screenBounds : allBounds) {
					if (screenBounds.contains(point)) {
						pointContained = true;
					}
				}
				if (!pointContained) {
					if (windowY + overlayBounds.getHeight() > biggestScreenBounds.height
						+ biggestScreenBounds.y) {
						windowY = (biggestScreenBounds.height + biggestScreenBounds.y)
							- (int) overlayBounds.getHeight();
					}
					if (windowX + overlayBounds.getWidth() > biggestScreenBounds.width
						+ biggestScreenBounds.x) {
						windowX = (biggestScreenBounds.width + biggestScreenBounds.x)
							- (int) overlayBounds.getWidth();
					}
				}

				// check left, down and corner
				point = new Point(windowX, windowY + overlayBounds.height);
				pointContained = false;
				for (Rectangle screenBounds : allBounds) {
					if (screenBounds.contains(point)) {
						pointContained = true;
					}
				}
				if (!pointContained) {
					if (windowY + overlayBounds.getHeight() > biggestScreenBounds.height
						+ biggestScreenBounds.y) {
						windowY = (biggestScreenBounds.height + biggestScreenBounds.y)
							- (int) overlayBounds.getHeight();
					}
					if (windowX < biggestScreenBounds.x) {
						windowX = biggestScreenBounds.x;
					}
				}

			}
		}

		if (
			windowX != lastWindowX
				|| windowY != lastWindowY
				|| overlayBounds.width != lastWindowWidth
				|| overlayBounds.height != lastWindowHeight
			) {
			// bounds are applied only when they differ from the cache, then the cache is updated.
			getOverlay().setBounds(windowX, windowY, playerWindowWidth, playerWindowHeight);
		}
		lastWindowX = windowX;
		lastWindowY = windowY;
		lastWindowWidth = playerWindowWidth;
		lastWindowHeight = playerWindowHeight;

	}

	/**
	 * @return the nbHandsBefore
	 */
	public int getNbHandsBefore() {
		return nbHandsBefore;
	}

	/**
	 * @param nbHandsBefore
	 *            the nbHandsBefore to set
	 */
	public void setNbHandsBefore(int nbHandsBefore) {
		this.nbHandsBefore = nbHandsBefore;
	}

	public void updateBookmark(boolean bookmarked) {
		// Does nothing without a HUD or game; the icon follows the argument and the button is
		// enabled only when the game has a last hand.
		if (getHud() != null && getHud().getGame() != null) {
			PokerHand hand = getHud().getGame().getLastHand();
			boolean enabled = hand != null;
			bookmarkButton.setIcon(bookmarked ? bookmarkIcon : noBookmarkIcon);
			bookmarkButton.setEnabled(enabled);
		}
	}

	public void updateBookmark() {
		// Shows the unbookmarked icon.
		updateBookmark(false);
	}

}
