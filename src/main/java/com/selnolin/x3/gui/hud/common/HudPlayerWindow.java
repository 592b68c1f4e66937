/*
 * Shows one seat's floating statistics overlay above a monitored poker table window and keeps it
 * positioned, sized and visible as hands arrive. updatePlayer, or updatePlayerReplayer in the
 * replayer, maps this window's seat to a player from the latest hand, and initStats or updateStats
 * then feed that player's statistics into the HudLabel. reload, updateLocation and
 * updateRealLocation rebuild the label, pack the HudDialog and place it relative to the HUD's last
 * bounds. The mouse handlers let the user drag the overlay, save the new seat position in
 * HudSeatsConfig and fade the overlay on rollover. The constructor must finish building the dialog
 * before any other call, because setPlayer, hide and the placement code all go through
 * playerOverlay.
 */
package com.selnolin.x3.gui.hud.common;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.gui.utils.RoundedBorder;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxLiveSeating;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.HeroVsOpponent;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * One instance serves as both the press, release, enter and exit listener and the drag listener
 * for its overlay. The state it shares between calls is the current player, the toReload and
 * toReloadPosition flags, the drag offsets and the last placed geometry.
 */
public class HudPlayerWindow extends MouseAdapter implements HudVariables, StatisticVariables, FilterVariables, MouseMotionListener {

    /**
     * Shared by every instance. It is shown in place of card faces when a player's full hand is
     * not known at showdown.
     */
    private static final Icon unknownCardIcon = XImageIcon.getIcon(new String("/images/cards/medium/0.png"));

    /**
     * The table window this overlay belongs to. The game, the HUD, the seat configuration and the
     * table's screen bounds are all read through it on each call, so they always reflect the
     * current state.
     */
    private final IMonitoredWindow<? extends INativeWindow> monitored;

    /**
     * The physical seat this overlay is bound to. getRepositionedSeat rotates it into the seat
     * that is looked up in a hand, and results wrap into the range 1 to the seat count.
     */
    private int seat = 0;

    private HudDialog playerOverlay;

    private final HudLabel hudLabel;

    private JPanel hudPanel;

    /**
     * Holds the four card labels and the percent/net panel. showPlayerCards swaps it in for the
     * statistics label after a hand, and hidePlayerCards or hidePercent swap it back.
     */
    private final JPanel cardsPanel = new JPanel(new FlowLayout());

    private final JLabel cardLabel1;

    private final JLabel cardLabel2;

    private final JLabel cardLabel3;

    private final JLabel cardLabel4;

    private final JPanel percentAndNetPanel;

    private final JLabel percentLabel;

    private final JLabel netLabel;

    private boolean preferredSeatInited = false;

    /**
     * Set on each press when button 3 is held. mouseDragged ignores motion until a later press
     * without that button.
     */
    private boolean popupTriggered = false;

    private Point lastMousePosition = null;

    private boolean dragging = false;

    /**
     * Offset from the overlay's top-left corner to the point where the mouse was pressed.
     * Subtracting it while dragging keeps the grabbed point under the cursor.
     */
    private int gapX = 0;

    private int gapY = 0;

    private HudSeatsConfig hudSeatsConfig;

    private boolean isHero = false;

    private boolean replayer = false;

    /**
     * When true, mouseDragged moves nothing. It is set only through setLock.
     */
    private boolean isLocked = false;

    /**
     * A value from 0 to 100 that is put in the dialog title. setPlayer adds the player's pseudo
     * after it.
     */
    private final long id = Math.round(Math.random() * 100);

    /**
     * The seat is stored first, then the monitored window and its seat configuration. The HudLabel
     * is built before init, because init places that label inside the dialog.
     */
    public HudPlayerWindow(IMonitoredWindow<? extends INativeWindow> monitored, int seat) {
        setSeat(seat);
        this.monitored = monitored;
        setHudSeatsConfig(monitored.getHudSeatsConfig());

        // Every override reads this window's current game, configuration and hero flag on each
        // call instead of copying them, so the label follows player changes made later by
        // updatePlayer.
        hudLabel = new HudLabel(this) {
            @Override
            public TotalList<PokerHand> getHands() {
                return HudPlayerWindow.this.getGame().getHands();
            }

            @Override
            public boolean isInFullProfile() {
                return false;
            }

            @Override
            public float getRatio() {
                return HudPlayerWindow.this.getHudSeatsConfig().getRatio();
            }

            @Override
            public boolean isHero() {
                return HudPlayerWindow.this.isHero;
            }

            @Override
            public boolean isGlobal() {
                return false;
            }

            @Override
            public DataConfiguration getDataConfiguration() {
                return HudPlayerWindow.this.getMonitoredWindow().getHud().getDataConfiguration();
            }

            @Override
            public void statDoubleClicked() {
                // The game's current session type is copied onto the player before the inherited
                // click handling runs. That handling then sees the table's session type, not a
                // stale one.
                super.getPlayer().setSessionType(HudPlayerWindow.this.getGame().getSessionType());
                super.statDoubleClicked();
            }

            @Override
            public void statClicked() {
                super.getPlayer().setSessionType(HudPlayerWindow.this.getGame().getSessionType());
                super.statClicked();
            }

            @Override
            public boolean hideInfos() {
                return HudPlayerWindow.this.hideInfos();
            }

            @Override
            public void setVisible(boolean visible) {
                // Calls through only when the visibility actually changes, so repeated calls with
                // the same value do nothing.
                if (visible != isVisible()) {
                    super.setVisible(visible);
                }
            }
        };
        getHudLabel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // The labels start without text or icon. showPlayerCards sets their icons and chooses how
        // many of them are visible.
        cardLabel1 = new JLabel("", JLabel.RIGHT);
        cardLabel2 = new JLabel("", JLabel.RIGHT);
        cardLabel3 = new JLabel("", JLabel.RIGHT);
        cardLabel4 = new JLabel("", JLabel.RIGHT);
        percentLabel = new JLabel("", JLabel.LEFT);
        percentLabel.setForeground(blackColor);
        percentLabel.setFont(percentLabel.getFont().deriveFont(Font.BOLD));
        netLabel = new JLabel("", JLabel.LEFT);
        netLabel.setForeground(blackColor);
        netLabel.setFont(netLabel.getFont().deriveFont(Font.BOLD));
        cardsPanel.setOpaque(false);
        cardsPanel.setBorder(new LineBorder(Color.BLACK, 2));
        cardsPanel.setBackground(Color.BLACK);
        cardsPanel.add(cardLabel1);
        cardsPanel.add(cardLabel2);
        cardsPanel.add(cardLabel3);
        cardsPanel.add(cardLabel4);
        percentAndNetPanel = new JPanel();
        percentAndNetPanel.setOpaque(true);
        percentAndNetPanel.add(percentLabel, BorderLayout.CENTER);
        percentAndNetPanel.add(netLabel, BorderLayout.SOUTH);
        cardsPanel.add(percentAndNetPanel);
        // Hidden until showPlayerCards decides that a result is worth showing.
        cardsPanel.setVisible(false);

        // init creates Swing windows, so it runs on the event dispatch thread. Off that thread,
        // invokeAndWait blocks until it has finished. A failure is only printed, which leaves
        // playerOverlay unset.
        if (SwingUtilities.isEventDispatchThread()) {
            init();
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        // The dialog is parented to the monitored window's reference dialog. Its overrides decide
        // transparency, background, border and, above all, visibility, which is expressed through
        // opacity instead of native hiding.
        playerOverlay = new HudDialog(monitored.getReferenceDialog()) {
            @Override
            public float getTransparency() {
                return SelnolinApplication.getHudDisplayService().getWindowOpacity();
            }

            @Override
            public Color getDialogBackground() {
                return HudPlayerWindow.this.getLabelBackground();
            }

            @Override
            public int getBorderWidth() {
                // The border is 3 pixels when the roundedHud property is true, which is also its
                // default, and 0 otherwise. isRounded below and createHudPanel make the same
                // choice.
                return SelnolinApplication.getParametersService().getPropertyBoolean("roundedHud", true) ? 3 : 0;
            }

            // The native window is only ever shown here: a call with false never reaches super and
            // always ends at opacity 0, which setOpacity turns into parking the window off screen.
            // Opacity 0 also applies whenever no player is set, even on a call with true.
            @Override
            public void setVisible(boolean visible) {
                if (visible && !isVisible()) {
                    super.setVisible(visible);
                }
                if (getPlayer() != null && visible) {
                    // In the replayer, any open replayer option makes every overlay transparent.
                    if (getMonitoredWindow().getHud().isReplayer() && MainPanel.getReplayer().isAnyOptionOpen()) {
                        setOpacity(0.0f);
                        return;
                    }
                    // For the three fast-fold specialties, a player counts as present while the
                    // game still knows them. Otherwise the player must appear in the game's last
                    // hand, so a player who has left the table turns transparent.
                    if (getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_CG_TYPE
                            || getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_TYPE
                            || getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_KO_TYPE) {
                        if (getGame().getPlayer(getPlayer()) != null) {
                            // In rollover mode the overlay is dimmed to 0.1 until the mouse enters
                            // it and is fully opaque while the mouse is inside. Outside rollover
                            // mode it is always fully opaque.
                            if (isHudOnRollover() && getHudLabel().isVisible()) {
                                if (!entered) {
                                    setOpacity(0.1f);
                                } else {
                                    setOpacity(1.0f);
                                }
                            } else {
                                setOpacity(1.0f);
                            }
                        } else {
                            setOpacity(0.0f);
                        }
                    } else {
                        if (getGame().getLastHand().getPlayer(getPlayer()) != null) {
                            if (isHudOnRollover() && getHudLabel().isVisible()) {
                                if (!entered) {
                                    setOpacity(0.1f);
                                } else {
                                    setOpacity(1.0f);
                                }
                            } else {
                                setOpacity(1.0f);
                            }
                        } else {
                            setOpacity(0.0f);
                        }
                    }
                } else {
                    setOpacity(0.0f);
                }
            }

            // Serializes opacity changes made from the Swing thread and from the sleepTimer task
            // that mouseExited schedules.
            private Object opacityLock = new Object();

            @Override
            public void setOpacity(float opacity) {
                synchronized (opacityLock) {
                    // The previous opacity is read before the change. Opacity 0 parks the window
                    // at (-10000, -10000). Any other value that differs from the previous one
                    // calls updateLocation to bring the window back to its seat, so a change from
                    // 0 to 0.1 moves it, while 0.1 to 0.1 does nothing.
                    float lastOpacity = getOpacity();
                    super.setOpacity(opacity);
                    if (opacity == 0.0f) {
                        setLocation(-10000, -10000);
                    } else if (lastOpacity != opacity) {
                        HudPlayerWindow.this.updateLocation();
                    }
                }
            }

            @Override
            protected boolean isRounded() {
                return SelnolinApplication.getParametersService().getPropertyBoolean("roundedHud", true);
            }
        };

        // The title starts with a fixed prefix and the id. setPlayer rewrites it with the player's
        // pseudo, or with the suffix "empty" when no player is set.
        getPlayerOverlay().setTitle("SELNOLIN:PLAYER:" + id);
        getPlayerOverlay().setUndecorated(true);
        getPlayerOverlay().setType(Window.Type.POPUP);
        getPlayerOverlay().setModalityType(Dialog.ModalityType.MODELESS);
        // The dialog cannot take keyboard focus, so clicking or dragging the overlay leaves focus
        // with the table window underneath.
        getPlayerOverlay().setFocusableWindowState(false);
        getPlayerOverlay().setFocusable(false);
        getPlayerOverlay().setAutoRequestFocus(false);
        getPlayerOverlay().getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        getPlayerOverlay().setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
        ((JPanel) getPlayerOverlay().getContentPane()).setBorder(new EmptyBorder(3, 3, 3, 3));
        // GraphicsUtils.initFrame runs between a show and a hide, so the dialog already has a
        // native window at that point, and the content panels are added afterwards.
        getPlayerOverlay().setVisible(true);
        GraphicsUtils.initFrame(getPlayerOverlay());
        getPlayerOverlay().setVisible(false);
        hudPanel = createHudPanel(hudLabel);
        getPlayerOverlay().add(hudPanel, BorderLayout.CENTER);
        getPlayerOverlay().add(cardsPanel, BorderLayout.EAST);
        // No player is set yet, so this show ends at opacity 0. The explicit location calls leave
        // the window at (-1000, -1000).
        getPlayerOverlay().setVisible(true);
        getPlayerOverlay().setOpacity(0.0f);
        getPlayerOverlay().setLocation(0, 0);
        getPlayerOverlay().setLocation(1_000, 1_000);
        getPlayerOverlay().setLocation(2_000, 2_000);
        getPlayerOverlay().setLocation(3_000, 3_000);
        getPlayerOverlay().setLocation(-1_000, -1_000);
        getPlayerOverlay().setVisible(true);
        // updateOpacity raises opacity from 0 to 0.1 or 1.0, which calls updateLocation. That call
        // does nothing without a player, so the window stays parked until updatePlayer finds
        // someone.
        updateOpacity();
    }

    /**
     * Corner radius passed to RoundedBorder, both here and in updateRoundState.
     */
    private final int arc = 10;

    private static final boolean TEST = false;

    private final JLabel testLabel = new JLabel();

    /**
     * Puts the label in the centre of a transparent BorderLayout panel. The panel gets a rounded
     * border when roundedHud is true and an empty border otherwise. updateRoundState later repeats
     * the same choice on the stored hudPanel.
     */
    private JPanel createHudPanel(JPanel componentToCenter) {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.setOpaque(false);
        panel.add(componentToCenter, BorderLayout.CENTER);
        if (SelnolinApplication.getParametersService().getPropertyBoolean("roundedHud", true)) {
            panel.setBorder(new RoundedBorder(arc));
        } else {
            panel.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
        return panel;
    }

    /**
     * Set after the player or statistics change and cleared by reload. It is exposed through
     * isToReload.
     */
    private boolean toReload = false;

    /**
     * Starts as true, so the first updateRealLocation always moves the overlay whatever the cached
     * geometry says. It is cleared each time a move happens.
     */
    private boolean toReloadPosition = true;

    /**
     * updateRealLocation does nothing until this is true. It changes only through setLabelShowned.
     */
    private boolean labelShowned = false;

    @Override
    public void mousePressed(MouseEvent evt) {
        // Records the grab offset. Pressing at screen point (500, 300) on an overlay whose corner
        // is at (480, 290) gives gapX 20 and gapY 10.
        lastMousePosition = evt.getLocationOnScreen();
        Point overlayPosition = getPlayerOverlay().getLocationOnScreen();
        gapX = (int) (lastMousePosition.getX() - overlayPosition.getX());
        gapY = (int) (lastMousePosition.getY() - overlayPosition.getY());
        checkForTriggerEvent(evt);
        popupTriggered = (evt.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK;
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        // Without a drag, a double click copies the game's session type onto the player. After a
        // drag, the overlay is re-placed and the table window is refreshed, and any failure in
        // that step is ignored.
        if (!getHudLabel().isDragged()) {
            if (evt.getClickCount() > 1) {
                getPlayer().setSessionType(getGame().getSessionType());
            } else if (SelnolinApplication.getGuiService().isPopupTrigger(evt)) {
            }
        } else {
            try {
                updateLocation();
                getMonitoredWindow().getWindow().updateWindow();
            } catch (Exception e) {
            }
        }
        // Cleared before the position is saved, because reload and showLabels return early while
        // dragging is true.
        dragging = false;
        getHudLabel().setDragged(false);
        try {
            // doReshape is set only by mouseDragged, so the position is saved only after a real
            // drag. The seat ratios are refreshed and the dragged position is stored for this
            // seat. Unless in the replayer, synchronized HUDs of the same room type are then moved
            // to match, keyed by the rotated seat.
            if (doReshape) {
                getHudSeatsConfig().refreshRatios();
                getHudSeatsConfig().updateSeatPosition(getSeat(), getLastPosition(), true);
                if (!getMonitoredWindow().getHud().isReplayer() && SelnolinApplication.getHudDisplayService().isHudSynchronized()) {
                    SelnolinApplication.getHudDisplayService().updateAllHUDsPosition(getMonitoredWindow().getRoomType(), getRepositionedSeat(), getMonitoredWindow().getHud());
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            // A failed save logs the error and then disables this overlay for good through
            // hideForever.
            hideForever();
        }
        doReshape = false;
        checkForTriggerEvent(evt);
    }

    /**
     * Recomputed at the end of every updatePlayer and read by show, reload and showLabels from
     * other threads. When it is true, all three keep the overlay hidden.
     */
    private volatile boolean absent = false;

    /**
     * At most this many of the newest hands are scanned when deciding whether a player is absent.
     */
    private static final int ABSENCE_HANDS_READ = 300;

    /**
     * A non-empty per-HUD filter "hud_hide_absents" wins over the global display setting. A null
     * HUD, configuration or helper falls back to the global setting. Boolean.parseBoolean treats
     * any text other than "true", in any case, as false.
     */
    private boolean isHideAbsents() {
        HUD hud = getMonitoredWindow().getHud();
        DataConfiguration configuration = hud == null ? null : hud.getDataConfiguration();
        Helper helper = configuration == null ? null : configuration.getHelper();
        if (helper != null) {
            String absents = helper.getFilterString("hud_hide_absents");
            if (!absents.isEmpty()) {
                return Boolean.parseBoolean(absents);
            }
        }
        return SelnolinApplication.getHudDisplayService().isHudHideAbsents();
    }

    /**
     * Walks the hands from newest to oldest, and the first hand that decides anything wins. A
     * check, call, bet or raise by the player on any street means not absent. A free fold in the
     * big blind means absent. Hands that decide neither are skipped, and an empty list or 300
     * undecided hands give false. For example, a newest hand where the player posted the big
     * blind, another player called and the player then folded returns true.
     */
    static boolean isAbsent(List<PokerHand> hands, String pseudo) {
        int read = 0;
        for (int h = hands.size() - 1; h >= 0 && (read < ABSENCE_HANDS_READ); h--, read++) {
            PokerHand hand = hands.get(h);

            for (PokerVariables.Step step : new PokerVariables.Step[]{PokerVariables.Step.PREFLOP, PokerVariables.Step.FLOP,
                        PokerVariables.Step.TURN, PokerVariables.Step.RIVER}) {
                PokerStep pokerStep = hand.getStepId(step);
                if (pokerStep != null) {
                    for (PokerAction action : pokerStep.getActions()) {
                        HandEventType type = action.getEventType();
                        if (type == HandEventType.CHECK
                                || type == HandEventType.CALL
                                || type == HandEventType.BET
                                || type == HandEventType.RAISE) {
                            if (isPlayer(action, pseudo)) {
                                return false;
                            }
                        }
                    }
                }
            }

            // Only runs when the player took no voluntary action anywhere in this hand.
            if (isFreeFold(hand, pseudo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both the INIT and PREFLOP steps must exist and the player must have posted the big blind in
     * INIT. The preflop actions are then read in order. Any bet or raise seen before the player's
     * own action makes the hand not a free fold. Otherwise the player's first action decides, and
     * only a fold counts.
     */
    private static boolean isFreeFold(PokerHand hand, String pseudo) {
        PokerStep init = hand.getStepId(PokerVariables.Step.INIT);
        PokerStep preflop = hand.getStepId(PokerVariables.Step.PREFLOP);
        if (init != null && preflop != null) {
            boolean bigBlind = false;

            for (PokerAction action : init.getActions()) {
                if (action.getEventType() == HandEventType.POSTS_BB) {
                    if (isPlayer(action, pseudo)) {
                        bigBlind = true;
                    }
                }
            }

            if (!bigBlind) {//only hands where the player posted the big blind count
                return false;
            }

            for (PokerAction action : preflop.getActions()) {
                HandEventType type = action.getEventType();
                if (type == HandEventType.BET || type == HandEventType.RAISE) {
                    return false;//if someone bets, it's not considered free fold
                }
                if (isPlayer(action, pseudo)) {
                    return type == HandEventType.FOLD;//the player's first preflop action
                }
            }

            return false;
        }
        return false;
    }

    /**
     * An action without a player never matches. The pseudo itself must be non-null.
     */
    private static boolean isPlayer(PokerAction action, String pseudo) {
        return action.getPlayer() != null && pseudo.equals(action.getPlayer().getPseudo());
    }

    public void setLock(boolean locked) {
        isLocked = locked;
    }

    /**
     * Same lookup as isHideAbsents: a non-empty per-HUD "hud_rollover" filter wins, and otherwise
     * the global display service decides.
     */
    private boolean isHudOnRollover() {
        HUD hud = getMonitoredWindow().getHud();
        DataConfiguration configuration = hud == null ? null : hud.getDataConfiguration();
        Helper helper = configuration == null ? null : configuration.getHelper();
        if (helper != null) {
            String rollover = helper.getFilterString("hud_rollover");
            if (!rollover.isEmpty()) {
                return Boolean.parseBoolean(rollover);
            }
        }
        return SelnolinApplication.getHudDisplayService().isHudOnRollover();
    }

    /**
     * Falls back to black when the HUD, its configuration or its helper is missing.
     */
    private Color getLabelBackground() {
        HUD hud = getMonitoredWindow().getHud();
        DataConfiguration configuration = hud == null ? null : hud.getDataConfiguration();
        Helper helper = configuration == null ? null : configuration.getHelper();
        return helper == null ? Color.BLACK : helper.getLabelBackground();
    }

    /**
     * Uses the same rollover rule as the dialog's setVisible override. Because the overridden
     * setOpacity re-places the window when the opacity changes from 0 or between levels, calling
     * this also brings a parked overlay back to its seat.
     */
    public void updateOpacity() {
        if (isHudOnRollover()
                && getHudLabel().isVisible()) {
            if (!entered) {
                getPlayerOverlay().setOpacity(0.1f);
            } else {
                getPlayerOverlay().setOpacity(1.0f);
            }
        } else {
            getPlayerOverlay().setOpacity(1.0f);
        }
        getPlayerOverlay().repaint();
    }

    /**
     * The border is chosen again from roundedHud and the dialog is told about the change. It is
     * then packed, because a rounded border and an empty border take different insets.
     */
    public void updateRoundState() {
        if (SelnolinApplication.getParametersService().getPropertyBoolean("roundedHud", true)) {
            hudPanel.setBorder(new RoundedBorder(arc));
        } else {
            hudPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
        playerOverlay.updateRoundState();
        playerOverlay.pack();
        playerOverlay.repaint();
    }

    /**
     * Only the player with the same id as the current one gets their notes refreshed, but the
     * dialog is packed in every case.
     */
    public void checkNotes(PokerPlayer player) {
        if (getPlayer() != null) {
            if (player != null && getPlayer().getId() == player.getId()) {
                getHudLabel().checkNotes(player);
            }
        }
        getPlayerOverlay().pack();
    }

    /**
     * Tracks whether the mouse is over the overlay. It is read by updateOpacity and by the
     * dialog's setVisible rule.
     */
    boolean entered = false;

    /**
     * Counts mouse entries and wraps to 0 at 1000. mouseExited compares it to tell whether the
     * mouse came back during the fade delay.
     */
    int enteredNum = 0;

    @Override
    public void mouseEntered(MouseEvent evt) {
        entered = true;
        enteredNum++;
        if (enteredNum >= 1000) {
            enteredNum = 0;
        }
        try {
            // Only rollover mode changes anything here: entering restores full opacity unless it
            // is already full.
            if (isHudOnRollover()
                    && getPlayerOverlay().getOpacity() != 1.0f) {
                getPlayerOverlay().setOpacity(1.0f);
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /**
     * One timer thread per overlay, named after the class. hideForever cancels it and clears the
     * field.
     */
    private Timer sleepTimer = new Timer(getClass().getName());

    @Override
    public void mouseExited(MouseEvent evt) {
        // The counter is taken as a snapshot. If it is still unchanged 100 ms later, the mouse has
        // not re-entered and the overlay dims to 0.1. For example, exiting at count 5 and
        // re-entering within 100 ms moves the count to 6, so the task leaves the overlay opaque.
        final int lastEnteredNum = enteredNum;
        sleepTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (lastEnteredNum == enteredNum) {
                    entered = false;
                    try {
                        if (isHudOnRollover()
                                && getPlayerOverlay().getOpacity() != 0.1f) {
                            getPlayerOverlay().setOpacity(0.1f);
                        }
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }
            }
        }, 100);
    }

    /**
     * True after a drag step has placed the overlay by hand. While it is true, updateRealLocation
     * moves the overlay only when the HUD bounds change or a position reload is forced.
     */
    boolean customReshaped = false;

    /**
     * Set by each drag step and consumed by mouseReleased, which then saves the new seat position.
     */
    boolean doReshape = false;

    // the current position
    Point lastPosition = null;

    /**
     * The player currently shown, returned by getPlayer. updatePlayer and updatePlayerReplayer
     * clear it before each lookup.
     */
    PokerPlayer lastHandPlayer = null;

    @Override
    public void mouseDragged(MouseEvent evt) {
        // Drags are ignored while a button-3 press started the gesture or while the overlay is
        // locked.
        if (!popupTriggered && !isLocked) {
            dragging = true;
            getHudLabel().setDragged(true);
            try {
                Point mousePosition = evt.getLocationOnScreen();
                lastMousePosition = new Point(mousePosition);
                Rectangle rect = monitored.getWindow().getBounds();
                // Converts the cursor to a position relative to the table: cursor minus table
                // origin minus (4, 28) minus the grab offset. With the cursor at (600, 400), the
                // table at (100, 50) and a gap of (20, 10), this gives (476, 312).
                // updateRealLocation adds the 4 and 28 back onto the HUD bounds.
                Point newPosition = new Point((int) mousePosition.getX() - (int) rect.x - 4 - gapX, (int) mousePosition.getY() - (int) rect.y - 28 - gapY);
                int modifiedX = (int) newPosition.getX();
                int modifiedY = (int) newPosition.getY();
                newPosition.setLocation(modifiedX, modifiedY);
                setLastPosition(newPosition);
                doReshape = true;
                Dimension position = new Dimension((int) newPosition.getX(), (int) newPosition.getY());
                // customReshaped is false during reshapeDragged, so the placement in that call is
                // not suppressed. It is set to true afterwards, so later automatic updates keep
                // the dragged spot.
                customReshaped = false;
                reshapeDragged(getPlayer(), getGame(), (int) newPosition.getX(), (int) position.getHeight());
                customReshaped = true;
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
        }
    }

    private void checkForTriggerEvent(MouseEvent e) {
    }

    /**
     * Reports the dialog's native visibility. Since the dialog's setVisible(false) only zeroes
     * opacity, this stays true once init has shown the window.
     */
    public boolean isVisible() {
        return getPlayerOverlay().isVisible();
    }

    public int getRepositionedSeat() {
        return getRepositionedSeat(null);
    }

    /**
     * Maps this overlay's seat to the seat to look up in a hand, wrapping the result once into 1
     * to seats. In free seating the menu's rotation index is subtracted: 6 seats, seat 2 and
     * rotation 3 give -1, which wraps to 5. Seats above the count are returned unchanged.
     * Otherwise the difference between the preferred seat and the hero's seat is subtracted: a
     * preferred seat of 5 and a hero in seat 8 at 9 seats give a diff of -3, so seat 4 maps to 7
     * and seat 8 maps to 11, which wraps to 2.
     */
    public int getRepositionedSeat(PokerHand hand) {
        PokerGame game = getGame();
        boolean freeSeating = SelnolinApplication.getHudDisplayService().isFreeSeating(game.getRoomType());
        int diff = 0;
        int seats = getGame().getNbSeatsForHud();
        int newSeat;
        if (freeSeating) {//the HUD does not follow the 1st position
            if (getSeat() > seats) {
                return getSeat();
            }
            diff = (monitored.getHud().getHudMenuWindow().getRotationIndex() % seats);
            newSeat = getSeat() - diff;
            if (newSeat > seats) {
                newSeat = newSeat - seats;
            } else if (newSeat <= 0) {
                newSeat = seats + newSeat;
            }
        } else { //the HUD follows the 1st position
            // With a hand, the hero's seat comes from that hand. Without one, it comes from the
            // HUD's main player.
            int mainSeat = hand != null ? hand.getHero().getSeat() : monitored.getHud().getMainPlayer().getSeat();//read the hero seat from the hand when one is given
            // Two room types always wrap over 10 seats, whatever the game reports.
            if (monitored.getRoomType() == RoomVariables.RoomType.IGAMING) {
                seats = 10;
            } else if (monitored.getRoomType() == RoomVariables.RoomType.NETWORK_888) {
                seats = 10;
            }
            diff = SelnolinApplication.getHudDisplayService().getPreferredSeat(replayer ? RoomVariables.RoomType.REPLAYER : game.getRoomType(), seats) - mainSeat;
            newSeat = getSeat() - diff;
            if (newSeat > seats) {
                newSeat = newSeat - seats;
            } else if (newSeat <= 0) {
                newSeat = seats + newSeat;
            }
        }
        return newSeat;
    }

    private String lastShowHideReason = "";

    /**
     * Switches the dialog to dispose on close, hides it, stops the fade timer and deletes the
     * label. Nothing in this class shows the overlay again after this call.
     */
    public void hideForever() {
        getPlayerOverlay().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        try {
            hide("hideForever");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sleepTimer.cancel();
        sleepTimer = null;
        getHudLabel().delete();
    }

    private String hiddenReason = "";

    public String getHiddenReason() {
        return hiddenReason;
    }

    private boolean hidden = false;

    /**
     * hidden is set even when hiding throws. The dialog override turns setVisible(false) into
     * opacity 0 and an off-screen location.
     */
    public void hide(String reason) {
        hiddenReason = reason;
        try {
            getPlayerOverlay().setVisible(false);
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
        hidden = true;
    }

    public void show(String reason) {
        // With no player, a hero hidden by the display setting, or an absent player, the overlay
        // is hidden. In every other case the hidden flag follows the same presence test that the
        // dialog uses for opacity.
        if ((getPlayer() == null) || (isHero && SelnolinApplication.getHudDisplayService().isHudHideHero()) || absent) {
            hide("getPlayer()=null || hideHero");
        } else {
            try {
                if (getPlayer() != null) {
                    if (getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_CG_TYPE
                            || getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_TYPE
                            || getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_KO_TYPE) {
                        if (getGame().getPlayer(getPlayer()) != null) {
                            hidden = false;
                            getPlayerOverlay().setVisible(true);
                        } else {
                            hidden = true;
                            getPlayerOverlay().setVisible(false);
                        }
                    } else {
                        if (getGame().getLastHand().getPlayer(getPlayer()) != null) {
                            hidden = false;
                            getPlayerOverlay().setVisible(true);
                        } else {
                            hidden = true;
                            getPlayerOverlay().setVisible(false);
                        }
                    }
                } else {
                    hidden = true;
                    getPlayerOverlay().setVisible(false);
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isToReload() {
        return toReload;
    }

    public void setToReload() {
        toReload = true;
    }

    public void unsetToReload() {
        toReload = false;
    }

    /**
     * Repaint failures are ignored.
     */
    public void repaint(String reason) {
        try {
            getPlayerOverlay().repaint();
        } catch (Exception e) {
        }
    }

    public boolean isLabelShowned() {
        return labelShowned;
    }

    public void setLabelShowned(boolean labelShowned) {
        this.labelShowned = labelShowned;
    }

    public void refreshPlayerCategory() {
        getHudLabel().updateCategory();
    }

    /**
     * Rotates this seat so the hero falls on a fixed anchor: seat 1 at two seats and seat 3 at six
     * seats. It returns -1 for seats beyond that size. Heads-up, with the hero in seat 2, seat 1
     * maps to 2 and seat 2 maps to 3, which wraps to 1. Six-handed, with the hero in seat 5, the
     * diff is 2, so seat 3 maps to 5 and seat 6 maps to 8, which wraps to 2.
     */
    private int getGofastSeat(PokerHand hand) {
        if (hand.getNbSeats() == 2) {
            int seat = getSeat();
            if (seat > 2) {
                return -1;
            }
            int diff = 0;
            for (PokerPlayer player : hand.getPlayers()) {
                if (player.getPseudo().equals(hand.getHero().getPseudo())) {
                    diff = player.getSeat() - 1;
                }
            }
            seat = seat + diff;
            if (seat < 1) {
                seat = 2 + seat;
            } else if (seat > 2) {
                seat = seat - 2;
            }
            return seat;
        } else {
            int seat = getSeat();
            if (seat > 6) {
                return -1;
            }
            int diff = 0;
            for (PokerPlayer player : hand.getPlayers()) {
                if (player.getPseudo().equals(hand.getHero().getPseudo())) {
                    diff = player.getSeat() - 3;
                }
            }
            seat = seat + diff;
            if (seat < 1) {
                seat = 6 + seat;
            } else if (seat > 6) {
                seat = seat - 6;
            }
            return seat;
        }
    }

    /**
     * Shared by updatePlayer and updatePlayerReplayer, so two player lookups for the same overlay
     * never interleave.
     */
    private Object updatePlayerLock = new Object();

    /**
     * Returns true only when a player was found and the common setup at the end ran. The replayer
     * parameter hides the field of the same name, and only the parameter decides whether initStats
     * runs.
     */
    public boolean updatePlayer(boolean replayer, String reason) {
        synchronized (updatePlayerLock) {
            boolean updated = false;
            // Cleared first, so a failed lookup or an exception leaves no player, and later
            // reloads hide the overlay.
            setPlayer(null);
            try {
                // Without a last hand no lookup runs, but absence is still recomputed below.
                PokerHand lastHand = monitored.getLastHand();
                PokerHand seatingHand = null;
                if (lastHand != null) {
                    PokerGame game = getMonitoredWindow().getGame();
                    PokerPlayer currentPlayer = null;
                    // First fast-fold branch for cash games: the seat is resolved in the last
                    // go-fast hand, fetched by the game's temporary table id.
                    if (!getMonitoredWindow().getHud().isReplayer() && monitored.getGame().getRoomType() == RoomVariables.RoomType.WINAMAX && monitored.getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_CG_TYPE) {
                        PokerHand hand = SelnolinApplication.getWinamaxMonitoringService().getLastGoFastHand(game.getTidTemp(), "updatePlayer");
                        if (hand != null) {
                            if (hand.getNbSeats() == 2) {
                                // In a heads-up go-fast hand, only seats 1 and 2 can hold a
                                // player.
                                if (getSeat() <= 2) {
                                    int gofastSeat = getGofastSeat(hand);
                                    currentPlayer = hand.getPlayer(gofastSeat);
                                    if (gofastSeat != -1) {
                                        if (currentPlayer != null) {
                                            if (game.getPlayer(currentPlayer) != null) {
                                                for (int seat = 1; seat < getSeat() - 1; seat++) {
                                                    //check only previous seats
                                                    PokerPlayer p = monitored.getHud().getHudPlayerWindow(seat).getPlayer();
                                                    if (p != null && p.getPseudo().equals(currentPlayer.getPseudo())) {
                                                        //current player already found in a previous seat
                                                        currentPlayer = null;
                                                        break;
                                                    }
                                                }
                                                if (currentPlayer != null) {
                                                    setPlayer(game.getPlayer(currentPlayer));
                                                } else {
                                                    //currentPlayer already found in a previous seat, so this hud is not shown
                                                    setPlayer(null);
                                                }
                                            } else {
                                                // A player unknown to the session is looked up in
                                                // the player database by pseudo and room. If found,
                                                // the player gets the stored id and is added to the
                                                // game. If not, the overlay is hidden and a stack
                                                // trace carrying the same message is printed.
                                                PokerPlayer databasePlayer = SelnolinApplication.getPlayerService().getPlayer(currentPlayer.getPseudo(), game.getRoomType());
                                                if (databasePlayer != null) { //found in database
                                                    currentPlayer.setId(databasePlayer.getId());
                                                    game.addPlayer(currentPlayer);
                                                    setPlayer(currentPlayer);
                                                } else {
                                                    hide("session player null for " + currentPlayer
                                                            + ", pseudo exists ? " + game.getPlayersByPseudo().get(currentPlayer.getPseudo()));
                                                    try {
                                                        throw new Exception("session player null for " + currentPlayer
                                                                + ", pseudo exists ? " + game.getPlayersByPseudo().get(currentPlayer.getPseudo()));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } else {
                                            //current player really null
                                            setPlayer(null);
                                            hide("current player really null");
                                        }
                                    } else {
                                        //current player null
                                        setPlayer(null);
                                        hide("current player null, gofastSeat=-1");
                                    }
                                } else {
                                    hide("current player null");
                                }
                            } else {
                                // Six-handed go-fast hand: a session player with an id of 0 or
                                // below gets the database id when one exists. Unknown players are
                                // handled as in the heads-up case.
                                int gofastSeat = getGofastSeat(hand);
                                currentPlayer = hand.getPlayer(gofastSeat);
                                if (gofastSeat != -1) {
                                    if (currentPlayer != null) {
                                        PokerPlayer sessionPlayer = game.getPlayer(currentPlayer);
                                        if (sessionPlayer != null) {
                                            if (sessionPlayer.getId() <= 0) {//partial player
                                                PokerPlayer databasePlayer = SelnolinApplication.getPlayerService().getPlayer(sessionPlayer.getPseudo(), game.getRoomType());
                                                if (databasePlayer != null) {
                                                    sessionPlayer.setId(databasePlayer.getId());
                                                }
                                            }
                                            setPlayer(game.getPlayer(currentPlayer));
                                        } else {
                                            PokerPlayer databasePlayer = SelnolinApplication.getPlayerService().getPlayer(currentPlayer.getPseudo(), game.getRoomType());
                                            if (databasePlayer != null) { //found in database
                                                currentPlayer.setId(databasePlayer.getId());
                                                game.addPlayer(currentPlayer);
                                                setPlayer(currentPlayer);
                                            } else {
                                                hide("session player null for " + currentPlayer
                                                        + ", pseudo exists ? " + game.getPlayersByPseudo().get(currentPlayer.getPseudo()));
                                            }
                                        }
                                    } else {
                                        //current player really null
                                        setPlayer(null);
                                        hide("current player really null");
                                    }
                                } else {
                                    //current player null
                                    setPlayer(null);
                                    hide("current player null, gofastSeat=-1");
                                }
                            }
                        }
                    } else if (!getMonitoredWindow().getHud().isReplayer() && monitored.getGame().getRoomType() == RoomVariables.RoomType.POKERSTARS
                            && (monitored.getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_CG_TYPE
                            || monitored.getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_TYPE
                            || getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_KO_TYPE)) {
                        // Second fast-fold branch, using the last zoom hand. With session type 2
                        // the key is the part of the game name after "ZOOM : ", and otherwise it
                        // is the tid. A name without that marker throws, and the catch below
                        // leaves no player.
                        PokerHand hand = null;
                        if (game.getSessionType() == 2) {
                            hand = SelnolinApplication.getPokerstarsZoomMonitoringService().getLastZoomHand(game.getName().split("ZOOM : ")[1], "updatePlayer");
                        } else {
                            hand = SelnolinApplication.getPokerstarsZoomMonitoringService().getLastZoomHand(game.getTid() + "", "updatePlayer");
                        }
                        if (hand != null) {
                            // The seat is rotated against this hand's hero rather than the HUD's
                            // main player.
                            currentPlayer = hand.getPlayer(this.getRepositionedSeat(hand));
                            if (currentPlayer != null) {
                                PokerPlayer sessionPlayer = game.getPlayer(currentPlayer);
                                if (sessionPlayer != null) {
                                    if (sessionPlayer.getId() <= 0) {//partial player
                                        PokerPlayer databasePlayer = SelnolinApplication.getPlayerService().getPlayer(sessionPlayer.getPseudo(), game.getRoomType());
                                        if (databasePlayer != null) {
                                            sessionPlayer.setId(databasePlayer.getId());
                                        }
                                    }
                                    setPlayer(game.getPlayer(currentPlayer));
                                } else {
                                    PokerPlayer databasePlayer = SelnolinApplication.getPlayerService().getPlayer(currentPlayer.getPseudo(), game.getRoomType());
                                    if (databasePlayer != null) { //found in database
                                        currentPlayer.setId(databasePlayer.getId());
                                        game.addPlayer(currentPlayer);
                                        setPlayer(currentPlayer);
                                    } else {
                                        hide("session player null for " + currentPlayer
                                                + ", pseudo exists ? " + game.getPlayersByPseudo().get(currentPlayer.getPseudo()));
                                    }
                                }
                            } else {
                                //set player to null
                                setPlayer(null);
                                hide("current player really null");
                            }
                        }
                    } else {//standard replayer and all websites
                        // Outside the replayer, the live seating hand takes priority and also
                        // becomes the hand used for the hero test below. A player unknown to the
                        // session is added from the database when found there. Without a live
                        // hand, the last hand and the main-player rotation are used.
                        PokerHand live = getMonitoredWindow().getHud().isReplayer() ? null : WinamaxLiveSeating.liveHand(game);
                        if (live != null) {
                            seatingHand = live;
                            currentPlayer = live.getPlayer(getRepositionedSeat(live));
                            if (currentPlayer != null) {
                                if (game.getPlayer(currentPlayer) == null) {//partial player
                                    PokerPlayer databasePlayer = SelnolinApplication.getPlayerService().getPlayer(currentPlayer.getPseudo(), game.getRoomType());
                                    if (databasePlayer != null) { //found in database
                                        currentPlayer.setId(databasePlayer.getId());
                                        game.addPlayer(currentPlayer);
                                    }
                                }
                            }
                        } else {
                            currentPlayer = lastHand.getPlayer(this.getRepositionedSeat());
                        }
                    }
                    // Runs after every branch that leaves a player. The hero flag compares against
                    // the seating hand's hero when there is one, and otherwise against the game's
                    // last hand. Net chips and id come from the session copy of the player.
                    if (currentPlayer != null) {
                        isHero = (seatingHand != null ? seatingHand : monitored.getGame().getLastHand()).getHero().equals(currentPlayer);
                        setPlayer(currentPlayer);
                        PokerPlayer playerSession = monitored.getGame().getPlayer(getPlayer());
                        if (playerSession != null) {
                            getPlayer().setNetChipsSession(playerSession.getNetChipsSession());
                            getPlayer().setId(playerSession.getId());
                        }
                        if (isHero) {
                            getHudLabel().getStatisticsSummary().setDataConfiguration(getMonitoredWindow().getHud().getDataConfiguration());
                        } else {
                            getHudLabel().getStatisticsSummary().setDataConfiguration(getMonitoredWindow().getHud().getDataConfiguration());
                        }
                        if (!replayer) {
                            // Statistics are loaded here only when the call is not for the
                            // replayer. A reload and a position reload are then requested, so the
                            // next reload pass rebuilds and moves the label.
                            initStats(false);
                        }
                        setToReload();
                        setToReloadPosition(true);
                        updated = true;
                    } else {
                        //not found
                        isHero = false;
                        // Requesting a reload lets reload() see the missing player and hide the
                        // overlay.
                        setToReload();
                    }
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
            boolean wasAbsent = absent;
            try {
                PokerPlayer player = getPlayer();
                GameSpecialty specialty = getGame().getGameSpecialty();
                // Only non-hero players, outside the replayer, with session type 1, outside the
                // two fast-fold tournament specialties and with the hide-absents option on, are
                // tested. A failure counts as present.
                absent = player != null
                        && !isHero
                        && !getMonitoredWindow().getHud().isReplayer()
                        && getGame().getSessionType() == 1
                        && specialty != GameSpecialty.FAST_FOLD_MTT_TYPE
                        && specialty != GameSpecialty.FAST_FOLD_MTT_KO_TYPE
                        && isHideAbsents()
                        && isAbsent(getGame().getHands(), player.getPseudo());
            } catch (Exception e) {
                absent = false;
                SelnolinUtils.error(e.getMessage(), e);
            }
            // A change in absence requests a reload, so the overlay is hidden or shown on the next
            // reload pass.
            if (absent != wasAbsent) {
                setToReload();
            }
            return updated;
        }
    }

    /**
     * Sets the replayer field for good. The player comes from the given hand at the main-player
     * rotation. Filters are narrowed to that hand before initStats(true), and the summary is then
     * reset to the HUD's configuration and methods.
     */
    public void updatePlayerReplayer(PokerHand hand, String reason) {
        synchronized (updatePlayerLock) {
            replayer = true;
            setPlayer(null);

            try {
                if (hand != null) {
                    PokerGame game = getMonitoredWindow().getGame();
                    PokerPlayer currentPlayer = hand.getPlayer(this.getRepositionedSeat());
                    if (currentPlayer != null) {
                        isHero = monitored.getGame().getHero().equals(currentPlayer);
                        setPlayer(currentPlayer);
                        PokerPlayer playerSession = monitored.getGame().getPlayer(getPlayer());
                        if (playerSession != null) {
                            getPlayer().setNetChipsSession(playerSession.getNetChipsSession());
                        }
                        getHudLabel().getStatisticsSummary().setDataConfiguration(getMonitoredWindow().getHud().getDataConfiguration());
                        // Restricts statistics to hands up to this hand's start time, so the
                        // replayer shows what was known at that moment.
                        getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().setFilter("end_date", hand.getStartDate().getTime());
                        // Saved so that the total-HUD override below can be undone after
                        // initStats.
                        StatisticMethod currentOpponentMethod = getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().getMethodOpponents();
                        if (isHero) {
                            // The hero's method chooses the filters. Current table sets both the
                            // session and table filters, and session hands sets only the session.
                            // Global-or-vs-hero at two seats names the opponent, and any other
                            // method clears both filters.
                            if (getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE) {
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().setFilter("session_name", "ID:" + hand.getSessionId());
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().setFilter("table_id", hand.getTable());
                            } else if (getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS) {
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().setFilter("session_name", "ID:" + hand.getSessionId());
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().removeFilter("table_id");
                            } else if (getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO) {
                                if (game.getNbSeats() == 2) {
                                    for (PokerPlayer otherPlayer : game.getLastHand().getPlayers()) {
                                        if (!otherPlayer.equals(game.getLastHand().getHero())) {
                                            // Written to the summary's filter node rather than the
                                            // helper. At two seats the loop names the one non-hero
                                            // player in brackets.
                                            getHudLabel().getStatisticsSummary().getFilterNode().getFilters().setProperty("session_name", "[" + otherPlayer.getPseudo() + "]");
                                        }
                                    }
                                }
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().removeFilter("table_id");
                            } else {
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().removeFilter("session_name");
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().removeFilter("table_id");
                            }
                        } else {
                            // With hud.total_hud, opponents are temporarily read with the global
                            // method and without the end-date limit. The saved method is restored
                            // once initStats has run.
                            if (SelnolinApplication.getParametersService().getPropertyBoolean("hud.total_hud")) {
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().setMethodOpponents(StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL);
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().removeFilter("end_date");
                            }
                            if (getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE) {
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().setFilter("session_name", "ID:" + hand.getSessionId());
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().setFilter("table_id", hand.getTable());
                            } else if (getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS) {
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().setFilter("session_name", "ID:" + hand.getSessionId());
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().removeFilter("table_id");
                            } else {
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().removeFilter("session_name");
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().removeFilter("table_id");
                            }
                        }
                        initStats(true);
                        if (!isHero) {
                            if (SelnolinApplication.getParametersService().getPropertyBoolean("hud.total_hud")) {
                                getHudLabel().getStatisticsSummary().getDataConfiguration().getHelper().setMethodOpponents(currentOpponentMethod);
                            }
                        }
                    } else {
                        //not found
                        isHero = false;
                        setToReload();
                    }
                    // Runs whenever a hand was given, found or not, so the summary never keeps the
                    // temporary replayer filters set above.
                    getHudLabel().getStatisticsSummary().setDataConfiguration(getHudLabel().getDataConfiguration());
                    getHudLabel().getStatisticsSummary().setMethodHero(getMonitoredWindow().getHud().getMethodHero());
                    getHudLabel().getStatisticsSummary().setMethodOpponents(getMonitoredWindow().getHud().getMethodOpponents());
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
            // A copy of the player gets the session id and notes, and is shown with the game's
            // last-hand blinds: the big blind for statistics and the sum of ante, small blind and
            // big blind.
            if (getPlayer() != null) {
                PokerPlayer player = new PokerPlayer(getPlayer());
                PokerGame game = getMonitoredWindow().getGame();
                PokerPlayer gamePlayer = getGame().getPlayer(player);
                if (gamePlayer != null) {
                    player.setId(gamePlayer.getId());
                    player.setNotes(SelnolinApplication.getPlayerService().getPlayerNotes(player));
                    getHudLabel().update(player, game.getSessionType(), game.getLastHand().getBigBlindForStat(), (game.getLastHand().getAnte() + game.getLastHand().getSmallBlind() + game.getLastHand().getBigBlindOfHand()));
                    setToReload();
                }
            }
        }
    }

    /**
     * Geometry of the last placement, starting at -1. initStats sets lastWindowX to -1000 so that
     * the next placement sees a change.
     */
    private int lastWindowX = -1;

    private int lastWindowY = -1;

    private int lastWindowWidth = -1;

    private int lastWindowHeight = -1;

    public void reloadFontSize() {
        getHudLabel().updateFontSize();
    }

    /**
     * HUD bounds at the last placement. A change in these bounds lets a dragged overlay move
     * again.
     */
    Rectangle lastMainWindowBounds = new Rectangle();

    /**
     * Only acts while a player is set. The seat offset comes from the seat configuration with no
     * override. If it fails, position reloads stop and the overlay is hidden.
     */
    public void updateLocation() {
        if (getPlayer() != null) {
            try {
                Dimension position = getMonitoredWindow().getHudSeatsConfig().getSeatPosition(getSeat(), null, null);
                updateRealLocation((int) position.getWidth(), (int) position.getHeight());
            } catch (Exception e) {
                setToReloadPosition(false);
                hide("updateLocation[seat=" + getSeat() + "] error");
            }
        }
    }

    /**
     * Used while dragging, with the dragged coordinates passed to the seat configuration as
     * overrides.
     */
    public void updateLocation(int left, int top) {
        Dimension position = getMonitoredWindow().getHudSeatsConfig().getSeatPosition(getSeat(), left, top);
        updateRealLocation((int) position.getWidth(), (int) position.getHeight());
    }

    private Object lock = new Object();

    private void updateRealLocation(int left, int top) {
        updateRealLocation(left, top, false);
    }

    /**
     * Holds lock so placements from different threads do not interleave. Nothing happens until
     * labelShowned is true. A table that is not really visible hides the overlay. Otherwise show
     * runs first, which may itself hide the overlay, and the target is the seat offset plus the
     * HUD bounds plus (4, 28). A seat offset of (120, 80) with the HUD at (300, 200) gives (424,
     * 308).
     */
    private void updateRealLocation(int left, int top, boolean recheck) {
        synchronized (lock) {
            if (this.labelShowned) {
                if (!getMonitoredWindow().getWindow().isReallyVisible()) {
                    hide("!getMonitoredWindow().getWindow().isVisible()");
                } else {
                    show("updateRealLocation");
                    Rectangle hudLastBounds = monitored.getHud().getLastBounds();
                    Rectangle overlayBounds = getPlayerOverlay().getBounds();

                    int windowX = left + (int) hudLastBounds.x + 4;
                    int windowY = top + (int) hudLastBounds.y + 28;
                    overlayBounds.x = windowX;
                    overlayBounds.y = windowY;
                    try {
                        // When out-of-bounds positioning is disabled, the overlay's area on all
                        // screens is summed. If part of it is off screen, the screen that overlaps
                        // the room window most is chosen as the target.
                        if (SelnolinApplication.getParametersService().isOutOfBoundsHudPositioningDisabled() && (windowX >= -10000 || windowY >= -10000)) {
                            List<Rectangle> allBounds = GraphicsUtils.getAllDeviceBounds();
                            Rectangle roomWindowBounds = monitored.getHud().getMonitored().getWindow().getBounds();
                            List<Rectangle> intersections = new ArrayList<>();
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
                            if (overlaySurface != surface) {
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

                                // The four corners are checked in turn: top-left, top-right,
                                // bottom-right, bottom-left. Each corner that lies off every
                                // screen pulls its edges inside the chosen screen. On a 1920×1080
                                // screen at the origin, a 200-pixel-wide overlay at x 1800 has its
                                // top-right corner at 2000, so x becomes 1720.
                                Point point = new Point(windowX, windowY);
                                boolean pointContained = false;
                                for (Rectangle screenBounds : allBounds) {
                                    if (screenBounds.contains(point)) {
                                        pointContained = true;
                                    }
                                }
                                if (!pointContained) {
                                    if (windowY < biggestScreenBounds.y) {
                                        windowY = (int) biggestScreenBounds.y;
                                    }
                                    if (windowX < biggestScreenBounds.x) {
                                        windowX = (int) biggestScreenBounds.x;
                                    }
                                }

                                point = new Point(windowX + (int) overlayBounds.width, windowY);
                                pointContained = false;
                                for (Rectangle screenBounds : allBounds) {
                                    if (screenBounds.contains(point)) {
                                        pointContained = true;
                                    }
                                }
                                if (!pointContained) {
                                    if (windowY < biggestScreenBounds.y) {
                                        windowY = (int) biggestScreenBounds.y;
                                    }
                                    if (windowX + overlayBounds.getWidth() > biggestScreenBounds.width + biggestScreenBounds.x) {
                                        windowX = (int) (biggestScreenBounds.width + biggestScreenBounds.x - (int) overlayBounds.getWidth());
                                    }
                                }

                                point = new Point(windowX + (int) overlayBounds.width, windowY + (int) overlayBounds.height);
                                pointContained = false;
                                for (Rectangle screenBounds : allBounds) {
                                    if (screenBounds.contains(point)) {
                                        pointContained = true;
                                    }
                                }
                                if (!pointContained) {
                                    if (windowY + overlayBounds.getHeight() > biggestScreenBounds.height + biggestScreenBounds.y) {
                                        windowY = (int) (biggestScreenBounds.height + biggestScreenBounds.y - (int) overlayBounds.getHeight());
                                    }
                                    if (windowX + overlayBounds.getWidth() > biggestScreenBounds.width + biggestScreenBounds.x) {
                                        windowX = (int) (biggestScreenBounds.width + biggestScreenBounds.x - (int) overlayBounds.getWidth());
                                    }
                                }

                                point = new Point(windowX, windowY + (int) overlayBounds.height);
                                pointContained = false;
                                for (Rectangle screenBounds : allBounds) {
                                    if (screenBounds.contains(point)) {
                                        pointContained = true;
                                    }
                                }
                                if (!pointContained) {
                                    if (windowY + overlayBounds.getHeight() > biggestScreenBounds.height + biggestScreenBounds.y) {
                                        windowY = (int) (biggestScreenBounds.height + biggestScreenBounds.y - (int) overlayBounds.getHeight());
                                    }
                                    if (windowX < biggestScreenBounds.x) {
                                        windowX = (int) biggestScreenBounds.x;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                    int playerWindowWidth = overlayBounds.width;
                    int playerWindowHeight = overlayBounds.height;
                    // Moves when a position reload is forced. Otherwise it moves only if the
                    // overlay was not dragged or the HUD bounds changed, and also the target or
                    // the overlay size differs from the last placement. This keeps a dragged
                    // overlay where it was dropped until the table moves or resizes.
                    if (isToReloadPosition()
                            || (!customReshaped
                            || lastMainWindowBounds.x != hudLastBounds.x || lastMainWindowBounds.y != hudLastBounds.y
                            || lastMainWindowBounds.getWidth() != hudLastBounds.getWidth() || lastMainWindowBounds.getHeight() != hudLastBounds.getHeight())
                            && (windowX != lastWindowX || windowY != lastWindowY
                            || playerWindowWidth != lastWindowWidth || playerWindowHeight != lastWindowHeight)) {
                        getPlayerOverlay().setLocation(windowX, windowY);
                        setToReloadPosition(false);
                    }
                    // The cached geometry is always updated. customReshaped is cleared, so only
                    // the first automatic pass after a drag is suppressed.
                    customReshaped = false;
                    lastMainWindowBounds = hudLastBounds;
                    lastWindowX = windowX;
                    lastWindowY = windowY;
                    lastWindowWidth = playerWindowWidth;
                    lastWindowHeight = playerWindowHeight;
                    repaint("setnewPositionsAux");
                }
            }
        }
    }

    boolean done = false;

    private Object reloadLock = new Object();

    /**
     * Skipped entirely while dragging, so toReload stays set and the reload can run later.
     * Otherwise the flag is cleared and the overlay is hidden for a missing, hidden-hero or absent
     * player. If none of these applies, the label is rebuilt, the font is refreshed, the overlay
     * is placed and then packed.
     */
    public void reload() {
        synchronized (reloadLock) {
            if (!isDragging()) {
                unsetToReload();
                if ((getPlayer() == null) || (isHero && SelnolinApplication.getHudDisplayService().isHudHideHero()) || absent) {
                    hide("reload getPlayer()=" + getPlayer());
                    return;
                }
                getHudLabel().createPlayerLabel();
                done = true;
                reloadFontSize();
                updateLocation();

                getPlayerOverlay().pack();
                getPlayerOverlay().repaint();
            }
        }
    }

    /**
     * Does nothing while dragging or when reload would hide the overlay. It shows the overlay only
     * when the dialog reports not visible and the game still knows the player.
     */
    public void showLabels() {
        if (isDragging()) {
            return;
        }
        if ((getPlayer() == null) || (isHero && SelnolinApplication.getHudDisplayService().isHudHideHero()) || absent) {
            return;
        }
        if (!isVisible() && getPlayer() != null && getGame().getPlayer(getPlayer()) != null) {
            show("showLabels");
        }
    }

    /**
     * Packs before placing, so updateRealLocation reads the current size when it clamps and
     * compares. The focusable window state is turned off again after the move.
     */
    public void reshapeDragged(PokerPlayer player, PokerGame game, int left, int top) {
        reloadFontSize();
        doPack("dragged");
        updateLocation(left, top);
        getPlayerOverlay().setFocusableWindowState(false);
        repaint("dragged");
    }

    /**
     * Loads the global statistics of the current player into the label's summary. The player is
     * taken from the session, or from the database by pseudo when the session lacks them. The hero
     * is matched by pseudo against the game's last-hand hero. When the hero uses the vs-most-hands
     * method, the summary targets the opponent with the most hands, and in every other case it is
     * given -1.
     */
    public void initStats(boolean reload) {
        PokerPlayer originalPlayer = getPlayer();
        PokerPlayer player = new PokerPlayer(originalPlayer);
        PokerGame game = getMonitoredWindow().getGame();
        PokerPlayer sessionPlayer = getGame().getPlayer(player);
        if (sessionPlayer == null && player != null && !player.getPseudo().isEmpty()) {
            sessionPlayer = SelnolinApplication.getPlayerService().getPlayer(player.getPseudo(), getGame().getRoomType());
        }
        if (sessionPlayer != null) {
            player.setId(sessionPlayer.getId());
            player.setNotes(SelnolinApplication.getPlayerService().getPlayerNotes(player));
            final boolean hero = game.getLastHand().getHero().getPseudo().equals(player.getPseudo());
            StatisticMethod method = hero ? getHudLabel().getStatisticsSummary().getMethodHero() : getHudLabel().getStatisticsSummary().getMethodOpponents();
            getHudLabel().getStatisticsSummary().setHeroVsPlayerId(hero && method == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS ? HeroVsOpponent.getMostHandsOpponent(game) : -1);
            if (method == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL
                    || method == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO) {
                if (method == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO && game.getNbSeats() == 2) {
                    for (PokerPlayer otherPlayer : game.getLastHand().getPlayers()) {
                        if (!otherPlayer.equals(game.getLastHand().getHero())) {
                            getHudLabel().getStatisticsSummary().getFilterNode().getFilters().setProperty("session_name", "[" + otherPlayer.getPseudo() + "]");
                        }
                    }
                }
            }

            SelnolinApplication.getStatisticService().initPlayerStatisticsGlobal(getHudLabel().getStatisticsSummary(), game, sessionPlayer.getId(), hero);
            // Forces the next placement to treat the position as changed.
            setLastWindowX(-1_000);

            // For the fast-fold specialties, blinds come from the room's last go-fast or zoom
            // hand, fetched as in updatePlayer. In every other case they come from the game's last
            // hand. The label is not updated when no such fast-fold hand exists.
            if ((game.getRoomType() == RoomVariables.RoomType.WINAMAX || game.getRoomType() == RoomVariables.RoomType.POKERSTARS)
                    && (game.getGameSpecialty() == GameSpecialty.FAST_FOLD_CG_TYPE
                    || game.getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_TYPE
                    || getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_KO_TYPE
                    )) {
                if (game.getRoomType() == RoomVariables.RoomType.WINAMAX) {
                    PokerHand hand = SelnolinApplication.getWinamaxMonitoringService().getLastGoFastHand(monitored.getGame().getTidTemp(), "initStats");
                    if (hand != null) {
                        getHudLabel().update(player, game.getSessionType(), hand.getBigBlindForStat(), hand.getAnte() + hand.getSmallBlind() + hand.getBigBlindOfHand());
                    }
                } else if (game.getRoomType() == RoomVariables.RoomType.POKERSTARS) {
                    PokerHand hand = null;
                    if (game.getSessionType() == 2) {
                        hand = SelnolinApplication.getPokerstarsZoomMonitoringService().getLastZoomHand(game.getName().split("ZOOM : ")[1], "initStats");
                    } else {
                        hand = SelnolinApplication.getPokerstarsZoomMonitoringService().getLastZoomHand(game.getTid() + "", "initStats");
                    }
                    if (hand != null) {
                        getHudLabel().update(player, game.getSessionType(), hand.getBigBlindForStat(), hand.getAnte() + hand.getSmallBlind() + hand.getBigBlindOfHand());
                    } else {
                        SelnolinUtils.warn("last zoom hand null");
                    }
                }
            } else {
                getHudLabel().update(player, game.getSessionType(), game.getLastHand().getBigBlindForStat(), (game.getLastHand().getAnte() + game.getLastHand().getSmallBlind() + game.getLastHand().getBigBlindOfHand()));

            }

            // A reload is requested only when the caller asks for it. updatePlayer passes false
            // and requests its own reload afterwards.
            if (reload) {
                setToReload();
            }
        } else {
            SelnolinUtils.warn("session player null");
        }
    }

    private Object updateLock = new Object();

    /**
     * Like initStats, but recomputes through setPlayerStatistics and skips players missing from
     * the session. The PokerStars branch keys the zoom hand like initStats: by the game name with
     * session type 2, and by the tid otherwise.
     */
    public void updateStats() {
        synchronized (updateLock) {
            if (getPlayer() != null) {
                PokerPlayer player = new PokerPlayer(getPlayer());
                PokerGame game = getMonitoredWindow().getGame();
                // Only players the session knows are updated. There is no database fallback here,
                // unlike in initStats.
                PokerPlayer sessionPlayer = getGame().getPlayer(player);
                if (sessionPlayer != null) {
                    player.setId(sessionPlayer.getId());
                    player.setNotes(SelnolinApplication.getPlayerService().getPlayerNotes(player));
                    SelnolinApplication.getStatisticService().setPlayerStatistics(getHudLabel().getStatisticsSummary(), game, player);
                    if ((game.getRoomType() == RoomVariables.RoomType.WINAMAX || game.getRoomType() == RoomVariables.RoomType.POKERSTARS)
                            && (game.getGameSpecialty() == GameSpecialty.FAST_FOLD_CG_TYPE
                            || game.getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_TYPE
                            || getGame().getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_KO_TYPE)) {
                        if (game.getRoomType() == RoomVariables.RoomType.WINAMAX) {
                            PokerHand hand = SelnolinApplication.getWinamaxMonitoringService().getLastGoFastHand(monitored.getGame().getTidTemp(), "updateStats");
                            if (hand != null) {
                                getHudLabel().update(player, game.getSessionType(), hand.getBigBlindForStat(), hand.getAnte() + hand.getSmallBlind() + hand.getBigBlindOfHand());
                            } else {
                                SelnolinUtils.warn("last gofast hand null");
                            }
                        } else if (game.getRoomType() == RoomVariables.RoomType.POKERSTARS) {
                            PokerHand hand = null;
                            if (game.getSessionType() == 2) {
                                hand = SelnolinApplication.getPokerstarsZoomMonitoringService().getLastZoomHand(monitored.getGame().getName().split("ZOOM : ")[1], "updateStats");
                            } else {
                                hand = SelnolinApplication.getPokerstarsZoomMonitoringService().getLastZoomHand(game.getTid() + "", "updateStats");
                            }
                            if (hand != null) {
                                getHudLabel().update(player, game.getSessionType(), hand.getBigBlindForStat(), hand.getAnte() + hand.getSmallBlind() + hand.getBigBlindOfHand());
                            } else {
                                SelnolinUtils.warn("last zoom hand null");
                            }
                        }
                    } else {
                        getHudLabel().update(player, game.getSessionType(), game.getLastHand().getBigBlindForStat(), (game.getLastHand().getAnte() + game.getLastHand().getSmallBlind() + game.getLastHand().getBigBlindOfHand()));
                    }
                    // Every successful update requests a reload, so the rebuilt statistics reach
                    // the visible label on the next reload pass.
                    setToReload();
                }
            }
        }
    }

    /**
     * Switches the overlay between the statistics label and the result panel for the seat's player
     * in the given hand. With no player at that seat, or with handmuckType 4 and a player who did
     * not reach showdown, both are hidden. updateOpacity runs at the end on every path.
     */
    public void showPlayerCards(PokerHand hand, int handmuckType) {
        PokerPlayer repositionedPlayer = hand.getPlayer(this.getRepositionedSeat());
        if (repositionedPlayer == null || (handmuckType == 4 && !repositionedPlayer.isAtShowDown())) {
            getHudLabel().setVisible(false);
            cardsPanel.setVisible(false);
        } else {
            try {
                // Hold'em uses two card labels and any other game type uses four. Faces are shown
                // only when the player has all cards for the game variant and reached showdown.
                // Otherwise the hidden-card icon fills each visible slot.
                if (hand.getGameVariant().getGameType() == PokerVariables.GameType.HOLDEM) {
                    cardLabel3.setVisible(false);
                    cardLabel4.setVisible(false);
                    if (repositionedPlayer.hasAllCards(getGame().getGameVariant()) && repositionedPlayer.isAtShowDown()) {
                        cardLabel1.setIcon(XImageIcon.getIcon(new String("/images/cards/medium/" + repositionedPlayer.getCardNum(1) + ".png")));
                        cardLabel2.setIcon(XImageIcon.getIcon(new String("/images/cards/medium/" + repositionedPlayer.getCardNum(2) + ".png")));
                    } else {
                        cardLabel1.setIcon(unknownCardIcon);
                        cardLabel2.setIcon(unknownCardIcon);
                    }
                } else {
                    cardLabel3.setVisible(true);
                    cardLabel4.setVisible(true);
                    if (repositionedPlayer.hasAllCards(getGame().getGameVariant()) && repositionedPlayer.isAtShowDown()) {
                        cardLabel1.setIcon(XImageIcon.getIcon(new String("/images/cards/medium/" + repositionedPlayer.getCardNum(1) + ".png")));
                        cardLabel2.setIcon(XImageIcon.getIcon(new String("/images/cards/medium/" + repositionedPlayer.getCardNum(2) + ".png")));
                        cardLabel3.setIcon(XImageIcon.getIcon(new String("/images/cards/medium/" + repositionedPlayer.getCardNum(3) + ".png")));
                        cardLabel4.setIcon(XImageIcon.getIcon(new String("/images/cards/medium/" + repositionedPlayer.getCardNum(4) + ".png")));
                    } else {
                        cardLabel1.setIcon(unknownCardIcon);
                        cardLabel2.setIcon(unknownCardIcon);
                        cardLabel3.setIcon(unknownCardIcon);
                        cardLabel4.setIcon(unknownCardIcon);
                    }
                }
                // The percent is shown when the hand has one for this seat, meaning above -1, and
                // the display service enables it.
                if (hand.getPercentsPlayer(this.getRepositionedSeat()) > -1 && SelnolinApplication.getHudDisplayService().isHandMuckPercent()) {
                    percentLabel.setText(SelnolinUtils.get0Float(hand.getPercentsPlayer(this.getRepositionedSeat())) + "%");
                    percentLabel.setVisible(true);
                } else {
                    percentLabel.setVisible(false);
                }
                //get the net in BB
                final float netInBB = SelnolinUtils.get1Float(repositionedPlayer.getNetChips() / hand.getBigBlindForStat());
                //display the text (green/red for BB win/loss)
                if (netInBB > 0.4) {
                    // A net of 250 chips at a 100-chip big blind gives 2.5 and is shown as +2.5
                    // bb. A whole result such as 3.0 loses its ".0" and shows as +3 bb. Results
                    // between -0.4 and 0.4 big blinds show neither the panel nor the label.
                    String text = "+" + netInBB + " bb";
                    netLabel.setText(text.replace(".0", ""));
                    //set the label color
                    cardsPanel.setBackground(COLOR_PASSIVITY_SELNOLIN_1);
                    percentAndNetPanel.setBackground(COLOR_PASSIVITY_SELNOLIN_1);
                    //display the label
                    getHudLabel().setVisible(false);
                    cardsPanel.setVisible(true);
                } else if (netInBB < -0.4) {
                    String text = netInBB + " bb";
                    netLabel.setText(text.replace(".0", ""));
                    //set the label color
                    cardsPanel.setBackground(COLOR_AGRESSION_SELNOLIN_1);
                    percentAndNetPanel.setBackground(COLOR_AGRESSION_SELNOLIN_1);
                    //display the label
                    getHudLabel().setVisible(false);
                    cardsPanel.setVisible(true);
                } else {
                    getHudLabel().setVisible(false);
                    cardsPanel.setVisible(false);
                }
            } catch (Exception e) {
                // On any failure the statistics label comes back and the result panel stays
                // hidden.
                getHudLabel().setVisible(true);
                cardsPanel.setVisible(false);
                SelnolinUtils.error(e.getMessage(), e);
            }
            doPack("showPlayerCards");
        }
        updateOpacity();
    }

    /**
     * Restores the statistics label and hides the result panel. It packs only while the dialog
     * reports visible, and packing errors are ignored. hidePlayerCards below does the same.
     */
    public void hidePercent() {
        getHudLabel().setVisible(true);
        cardsPanel.setVisible(false);
        if (isVisible()) {
            try {
                doPack("hidePercent");
            } catch (Exception e) {
            }
        }
    }

    public void hidePlayerCards() {
        getHudLabel().setVisible(true);
        cardsPanel.setVisible(false);
        if (isVisible()) {
            try {
                doPack("hidePlayerCards");
            } catch (Exception e) {
            }
        }
    }

    /**
     * @return the monitored
     */
    public IMonitoredWindow<? extends INativeWindow> getMonitoredWindow() {
        return monitored;
    }

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public PokerPlayer getPlayer() {
        return lastHandPlayer;
    }

    /**
     * playerOverlay must already exist, so this works only after init has run. The dialog title
     * follows the current player's pseudo.
     */
    public void setPlayer(PokerPlayer player) {
        this.lastHandPlayer = player;
        if (player != null) {
            playerOverlay.setTitle("SELNOLIN:PLAYER:" + id + ":" + player.getPseudo());
        } else {
            playerOverlay.setTitle("SELNOLIN:PLAYER:" + id + "empty");
        }
    }

    public PokerGame getGame() {
        return getMonitoredWindow().getGame();
    }

    /**
     * @return the preferredSeatInited
     */
    public boolean isPreferedSeatInited() {
        return preferredSeatInited;
    }

    /**
     * @param preferedSeatInited the preferedSeatInited to set
     */
    public void setPreferedSeatInited(boolean preferedSeatInited) {
        this.preferredSeatInited = preferedSeatInited;
    }

    /**
     * @return the hudLabel
     */
    public HudLabel getHudLabel() {
        return hudLabel;
    }

    /**
     * @return the playerOverlay
     */
    public HudDialog getPlayerOverlay() {
        return playerOverlay;
    }

    /**
     * @return the dragging
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * @param dragging the dragging to set
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * @return the lastMousePosition
     */
    public Point getLastMousePosition() {
        return lastMousePosition;
    }

    /**
     * @param lastMousePosition the lastMousePosition to set
     */
    public void setLastMousePosition(Point lastMousePosition) {
        this.lastMousePosition = lastMousePosition;
    }

    /**
     * @return the lastShowHideReason
     */
    public String getLastShowHideReason() {
        return lastShowHideReason;
    }

    /**
     * @param lastShowHideReason the lastShowHideReason to set
     */
    public void setLastShowHideReason(String lastShowHideReason) {
        this.lastShowHideReason = lastShowHideReason;
    }

    /**
     * @return the lastWindowX
     */
    public int getLastWindowX() {
        return lastWindowX;
    }

    /**
     * @param lastWindowX the lastWindowX to set
     */
    public void setLastWindowX(int lastWindowX) {
        this.lastWindowX = lastWindowX;
    }

    /**
     * @return the lastWindowY
     */
    public int getLastWindowY() {
        return lastWindowY;
    }

    /**
     * @param lastWindowY the lastWindowY to set
     */
    public void setLastWindowY(int lastWindowY) {
        this.lastWindowY = lastWindowY;
    }

    /**
     * @return the lastWindowWidth
     */
    public int getLastWindowWidth() {
        return lastWindowWidth;
    }

    /**
     * @param lastWindowWidth the lastWindowWidth to set
     */
    public void setLastWindowWidth(int lastWindowWidth) {
        this.lastWindowWidth = lastWindowWidth;
    }

    /**
     * @return the lastWindowHeight
     */
    public int getLastWindowHeight() {
        return lastWindowHeight;
    }

    /**
     * @param lastWindowHeight the lastWindowHeight to set
     */
    public void setLastWindowHeight(int lastWindowHeight) {
        this.lastWindowHeight = lastWindowHeight;
    }

    /**
     * @return the lastPosition
     */
    public Point getLastPosition() {
        return lastPosition;
    }

    /**
     * @param lastPosition the lastPosition to set
     */
    public void setLastPosition(Point lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * @return the customReshaped
     */
    public boolean isCustomReshaped() {
        return customReshaped;
    }

    /**
     * @param customReshaped the customReshaped to set
     */
    public void setCustomReshaped(boolean customReshaped) {
        this.customReshaped = customReshaped;
    }

    /**
     * @return the toReloadPosition
     */
    public boolean isToReloadPosition() {
        return toReloadPosition;
    }

    /**
     * @param toReloadPosition the toReloadPosition to set
     */
    public void setToReloadPosition(boolean toReloadPosition) {
        // Requesting a position reload also repaints the overlay.
        this.toReloadPosition = toReloadPosition;
        if (toReloadPosition) {
            repaint("setToReloadPosition");
        }
    }

    /**
     * @return the hudSeatsConfig
     */
    public HudSeatsConfig getHudSeatsConfig() {
        return hudSeatsConfig;
    }

    /**
     * @param hudSeatsConfig the hudSeatsConfig to set
     */
    public void setHudSeatsConfig(HudSeatsConfig hudSeatsConfig) {
        this.hudSeatsConfig = hudSeatsConfig;
    }

    /**
     * @return the replayer
     */
    public boolean isReplayer() {
        return replayer;
    }

    /**
     * @param replayer the replayer to set
     */
    public void setReplayer(boolean replayer) {
        this.replayer = replayer;
    }

    /**
     * The current player must be set. The hero is matched by pseudo against the game's hero, and
     * the hero's or the opponents' method is returned accordingly.
     */
    public StatisticVariables.StatisticMethod getMethod() {
        return getGame().getHero().getPseudo().equals(getPlayer().getPseudo())
                ? getHudLabel().getStatisticsSummary().getMethodHero()
                : getHudLabel().getStatisticsSummary().getMethodOpponents();
    }

    public void doPack(String reason) {
        getPlayerOverlay().pack();
    }

    /**
     * The HudLabel override forwards here. The display service decides from the current player,
     * which may be null.
     */
    public boolean hideInfos() {
        return SelnolinApplication.getHudDisplayService().hidePokerstarsInfo(getPlayer());
    }

}
