/*
 * Wraps one monitored macOS native window for the HUD layer. It holds the native window, its
 * PokerGame, the HUD and the seat layout, and takes a per-instance id from a static counter. The
 * constructor builds and shows a fully transparent 2×2 utility dialog that serves as the HUD's
 * reference window. init() then sizes that dialog once: on the Swing event thread for live tables,
 * or directly in replayer mode. setHud registers the HUD with the NativeWindowManager against the
 * native window, and the seat-config methods read the HUD, so a HUD must be set before they are
 * called.
 */
package com.selnolin.x3.gui.monitoring.macos;

import com.selnolin.gui.MainPanel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.hud.common.HudDialog;
import com.selnolin.x3.gui.hud.common.HudPlayerWindow;
import com.selnolin.x3.gui.hud.common.HudSeatsConfig;
import com.selnolin.x3.gui.monitoring.NativeWindowManager;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class MacOSMonitoredWindow implements IMonitoredWindow<MacOSNativeWindow> {
    private final NativeWindowManager manager;
    private MacOSNativeWindow window = null;
    private HUD hud = null;
    private HudSeatsConfig hudSeatsConfig = null;
    private boolean tableChanged = true;
    private int id;
    private static int increment = 0;

    /**
     * Pre-increments the shared static counter, so ids start at 1 and grow by one per constructed
     * instance.
     */
    private static int getIncrement() {
        return ++increment;
    }

    private PokerGame game = null;

    private Window referenceDialog;

    private final boolean replayer;

    /**
     * game must be non-null because its seat counts build the initial HudSeatsConfig, which uses
     * the passed roomType rather than getRoomType().
     */
    public MacOSMonitoredWindow(MacOSNativeWindow window, boolean replayer, PokerGame game, RoomVariables.RoomType roomType) {
        SelnolinUtils.info("MacOSMonitoredWindow:" + window.getWindowText());
        manager = SelnolinApplication.getNativeWindowManager();
        this.replayer = replayer;
        setWindow(window);

        setId(getIncrement());

        setGame(game);
        hudSeatsConfig = new HudSeatsConfig(this, roomType, game.getNbSeats(), game.getNbSeatsForHud());

        SelnolinUtils.info("MacOSMonitoredWindow[replayer:" + this.replayer + "]:" + window.getWindowText());
        // Invisible helper dialog that the HUD uses as its reference window
        JDialog referenceDialog = new HudDialog(replayer ? MainPanel.getReplayer() : (JFrame) null) {
            @Override
            public float getTransparency() {
                return 0;
            }

            @Override
            public Color getDialogBackground() {
                return new Color(0, 0, 0, 0);
            }

            // Opacity is reset to zero after every show, so the dialog stays invisible each time
            // it is made visible again.
            @Override
            public void setVisible(boolean visible) {
                if (isAlwaysOnTop()) {
                }
                super.setVisible(visible);
                setOpacity(0.0f);
            }
        };
        // The random suffix gives every reference dialog a distinct title.
        referenceDialog.setTitle("SELNOLIN:HUD:" + Math.random());
        referenceDialog.getRootPane().setOpaque(false);
        // initialWidth is a static constant, so it already holds 2 here even though it is declared
        // further down.
        referenceDialog.setSize(new Dimension(initialWidth, initialWidth));
        referenceDialog.setPreferredSize(new Dimension(initialWidth, initialWidth));
        referenceDialog.setOpacity(0.0f);
        referenceDialog.setModal(false);
        referenceDialog.setModalityType(Dialog.ModalityType.MODELESS);
        referenceDialog.setType(Window.Type.UTILITY);
        this.referenceDialog = referenceDialog;
        referenceDialog.setVisible(true);
    }

    private static final int initialWidth = 2;

    @Override
    public void init() {
        if (!isInited()) {
            if (!replayer) {
                SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                doInit();
                                getHud().setNeverFocused(true);
                                getHud().setWasFocused(false);
                            }
                        }
                );
            } else {
                doInit();
                getHud().setNeverFocused(true);
                getHud().setWasFocused(false);
            }
        }
    }

    private void doInit() {
        // Setting the flag first makes any second queued run a no-op.
        if (!isInited()) {
            setInited(true);
            referenceDialog.setVisible(true);
            referenceDialog.setOpacity(0.0f);
            try {
                // Read failures are swallowed, leaving the dialog where it was.
                referenceDialog.setBounds(getWindow().getBounds());
            } catch (Exception e) {
            }
            try {
                // When both reads succeed, this overrides the first setBounds: the dialog becomes
                // 1×1 at half the window's size, e.g. an 800×600 window puts it at (400,300).
                int x = getWindow().getBounds().width/2;
                int y = getWindow().getBounds().height/2;
                referenceDialog.setBounds(x, y, 1, 1);
            } catch (Exception e) {
            }
        }
    }

    private boolean inited = false;

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public void setInited(boolean inited) {
        this.inited = inited;
    }

    @Override
    public MacOSNativeWindow getWindow() {
        return this.window;
    }

    @Override
    public void setWindow(MacOSNativeWindow window) {
        this.window = window;
    }

    @Override
    public RoomVariables.RoomType getRoomType() {
        // A REPLAYER native window takes precedence over the game's own room type.
        if (getWindow().getRoomType() == RoomVariables.RoomType.REPLAYER) {
            return RoomVariables.RoomType.REPLAYER;
        }
        return getGame().getRoomType();
    }

    @Override
    public long getTid() {
        return getGame().getTid();
    }

    @Override
    public PokerGame getGame() {
        return game;
    }

    @Override
    public void setGame(PokerGame game) {
        this.game = game;
    }

    @Override
    public HUD getHud() {
        return this.hud;
    }

    @Override
    public void setHud(HUD hud) {
        this.hud = hud;
        // The HUD is wrapped in a new MacOSNativeWindow and attached to the monitored native
        // window, so every call re-registers it with the manager.
        manager.attachWindow(new MacOSNativeWindow(getHud()), getWindow(), false);
    }

    @Override
    public HudSeatsConfig getHudSeatsConfig() {
        return this.hudSeatsConfig;
    }

    @Override
    public void setHudSeatsConfig(HudSeatsConfig hudConfig) {
        this.hudSeatsConfig = hudConfig;
        // Null slots in the HUD's player-window list are skipped.
        for (HudPlayerWindow hudPlayerWindow : getHud().getHudPlayerWindows()) {
            if (hudPlayerWindow != null) {
                hudPlayerWindow.setHudSeatsConfig(hudConfig);
            }
        }
    }

    @Override
    public PokerHand getLastHand() {
        PokerGame game = getGame();
        if (game != null) {
            List<PokerHand> hands = game.getHands();
            // Returns the newest hand, or null when there is no game or no hands.
            if (hands.size() > 0) {
                return hands.get(hands.size() - 1);
            }
        }
        return null;
    }

    @Override
    public PokerHand getBeforeLastHand() {
        PokerGame game = getGame();
        if (game != null) {
            List<PokerHand> hands = game.getHands();
            // Needs at least two hands; with exactly one, this returns null while getLastHand
            // returns that hand.
            if (hands.size() > 1) {
                return hands.get(hands.size() - 2);
            }
        }
        return null;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean isTableChanged() {
        return tableChanged;
    }

    @Override
    public void setTableChanged(boolean tableChanged) {
        this.tableChanged = tableChanged;
    }

    @Override
    public Window getReferenceDialog() {
        return referenceDialog;
    }

    @Override
    public void updateHudSeatsConfig() {
        // A replayer HUD forces the REPLAYER layout; otherwise the room type comes from
        // getRoomType(). The new config is then pushed to the player windows through
        // setHudSeatsConfig.
        if (getHud().isReplayer()) {
            setHudSeatsConfig(new HudSeatsConfig(this, RoomVariables.RoomType.REPLAYER, getGame().getNbSeats(), getGame().getNbSeatsForHud()));
        } else {
            setHudSeatsConfig(new HudSeatsConfig(this, getRoomType(), getGame().getNbSeats(), getGame().getNbSeatsForHud()));
        }
    }

    @Override
    public boolean isAttach() {
        // This class always reports false.
        return false;
    }

}
