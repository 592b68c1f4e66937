/*
 * Builds a HudDialog overlay that holds the logs panel, a grip bar on top and a resize edge at the
 * bottom, then positions it from the table window's bounds. The saved offset and height are read
 * from ParameterService at construction and written back when a drag ends. Both mouse handlers
 * share grabbed and dragging: a press records the point, each drag event moves or resizes by the
 * change since the previous event, and a release saves only if a drag happened. show and hide
 * switch opacity rather than visibility, and updateLocation does nothing while hidden or in the
 * middle of a drag.
 */
package com.selnolin.x3.gui.hud.common;

import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.replayer.HandHistorySource;
import com.selnolin.gui.replayer.ReplayerLogsPanel;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A separate overlay with the live hand history, placed beside the table on
 * the left or the right side (per user preference), or at a saved offset from
 * it. It wraps a {@link ReplayerLogsPanel} and can be moved with its top grip
 * and resized with its bottom edge.
 */
public class HudHistoryWindow {

    /**
     * Keys of user settings kept through ParameterService. Show, width and side are only read
     * here, while offset and height are also written after a drag.
     */
    public static final String PROPERTY_SHOW = "history_column.show";
    public static final String PROPERTY_WIDTH = "history_column.width";
    public static final String PROPERTY_HEIGHT = "history_column.height";
    public static final String PROPERTY_LEFT = "history_column.left";
    // Saved position of the panel relative to the table window (top-left).
    public static final String PROPERTY_DX = "history_column.dx";
    public static final String PROPERTY_DY = "history_column.dy";

    // Sentinel used for "no saved size/position yet" (0 / -1 are valid coords).
    private static final int NOT_DRAGGED = Integer.MIN_VALUE;

    /**
     * Width is clamped to 150..900 when read, and height to 150..2000 both when read and while
     * resizing.
     */
    private static final int DEFAULT_WIDTH = 300;
    private static final int MIN_WIDTH = 150;
    private static final int MAX_WIDTH = 900;
    private static final int MIN_HEIGHT = 150;
    private static final int MAX_HEIGHT = 2000;

    private final HUD hud;
    private final HandHistorySource source = new HandHistorySource();
    private final ReplayerLogsPanel logsPanel;
    private final HudDialog overlay;
    private final JPanel grip = new JPanel();
    private final JPanel bottomEdge = new JPanel();

    /**
     * True only once a drag event arrives after a press, so a plain click on the grip or edge
     * saves nothing, and updateLocation leaves the overlay alone in the meantime.
     */
    private boolean dragging;
    /**
     * Set by show and cleared by hide; updateLocation returns early while it is false, so a hidden
     * overlay is not brought back on screen.
     */
    private boolean shown;
    private Point grabbed;   // last mouse position on screen while moving/resizing
    private int dx;          // offset from table top-left saved when dragged
    private int dy;
    private int height;      // resized height; NOT_DRAGGED = follow the table

    public HudHistoryWindow(HUD hud) {
        this.hud = hud;
        // Both default to NOT_DRAGGED, and updateLocation uses the offset only when both have been
        // saved.
        this.dx = ParameterService.getParamsPropertiesInt(PROPERTY_DX, NOT_DRAGGED);
        this.dy = ParameterService.getParamsPropertiesInt(PROPERTY_DY, NOT_DRAGGED);
        this.height = getSavedHeight();

        logsPanel = new ReplayerLogsPanel(source);
        // Whenever the source fires its listener, the logs panel reloads its hand.
        source.setListener(new Runnable() {
            @Override
            public void run() {
                logsPanel.loadHand();
            }
        });

        // Parented to the monitored table's reference dialog. A border width of 0 makes the
        // ShadowPane matte border empty, so the log reaches the edges.
        overlay = new HudDialog(hud.getMonitored().getReferenceDialog()) {
            @Override
            public int getBorderWidth() {
                return 0;
            }
        };
        // HudDialog redirects this add into its inner centre panel, as it does the grip and edge
        // adds below.
        overlay.add(logsPanel, BorderLayout.CENTER);

        // grip bar to drag the panel, holding the close button
        grip.setLayout(new BorderLayout(0, 0));
        // Only the height of 14 matters, because the NORTH slot of BorderLayout stretches the grip
        // to the dialog width.
        grip.setPreferredSize(new Dimension(0, 14));
        grip.setBackground(new Color(60, 60, 60));
        grip.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        grip.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                grabbed = evt.getLocationOnScreen();
                dragging = false;
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                // A press and release with no motion leaves the saved offset unchanged.
                if (dragging) saveOffset();
                dragging = false;
                grabbed = null;
            }
        });
        grip.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
                drag(evt.getLocationOnScreen());
            }
        });

        JLabel close = new JLabel(IconVariables.closeIcon);
        close.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        close.setBorder(new EmptyBorder(0, 0, 0, 2));
        close.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Closing goes through the HUD rather than hiding the overlay directly.
                hud.setHistoryColumnOpen(false);
            }
        });
        grip.add(close, BorderLayout.EAST);
        overlay.add(grip, BorderLayout.NORTH);

        // bottom edge to resize the height by dragging up/down
        installBottomEdge();
        overlay.add(bottomEdge, BorderLayout.SOUTH);
    }

    private void installBottomEdge() {
        bottomEdge.setPreferredSize(new Dimension(0, 5));
        bottomEdge.setBackground(new Color(60, 60, 60));
        bottomEdge.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        bottomEdge.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                grabbed = evt.getLocationOnScreen();
                dragging = false;
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                if (dragging) {
                    // Once resized, the height is fixed to the overlay's current height and saved,
                    // so updateLocation no longer uses the table height.
                    height = overlay.getHeight();
                    ParameterService.updateParamsProperties(PROPERTY_HEIGHT, height);
                }
                dragging = false;
                grabbed = null;
            }
        });
        bottomEdge.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
                resizeHeight(evt.getLocationOnScreen());
            }
        });
    }

    private void resizeHeight(Point mouse) {
        try {
            if (grabbed == null) return;
            dragging = true;
            Rectangle bounds = overlay.getBounds();
            // The change is measured from the previous event: height 400, grabbed.y 700 and the
            // mouse at 650 give 350, and a result of 100 is raised to 150. grabbed then moves to
            // the mouse for the next event.
            int newHeight = bounds.height + mouse.y - grabbed.y;
            bounds.height = Math.min(MAX_HEIGHT, Math.max(MIN_HEIGHT, newHeight));
            grabbed = new Point(mouse);
            overlay.setBounds(bounds);
            // Lays out the log panel again at the new height.
            overlay.validate();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    private void drag(Point mouse) {
        try {
            if (grabbed == null) return;
            dragging = true;
            Rectangle bounds = overlay.getBounds();
            // Moves by the change since the previous event, so the overlay follows the pointer
            // without storing its starting bounds.
            bounds.x += mouse.x - grabbed.x;
            bounds.y += mouse.y - grabbed.y;
            grabbed = new Point(mouse);
            overlay.setBounds(bounds);
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /** Remember the panel position relative to the table top-left corner. */
    private void saveOffset() {
        try {
            Rectangle table = getHud().getMonitored().getWindow().getBounds();
            Rectangle bounds = overlay.getBounds();
            // For example, a table at (100, 50) and an overlay at (700, 80) give dx 600 and dy 30.
            dx = bounds.x - table.x;
            dy = bounds.y - table.y;
            ParameterService.updateParamsProperties(PROPERTY_DX, dx);
            ParameterService.updateParamsProperties(PROPERTY_DY, dy);
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    public static boolean isEnabled() {
        return ParameterService.getParamsPropertiesBoolean(PROPERTY_SHOW, false, false);
    }

    public static int getWidth() {
        int width = ParameterService.getParamsPropertiesInt(PROPERTY_WIDTH, DEFAULT_WIDTH);
        // A saved width of 1200 yields 900 and a saved width of 50 yields 150; with nothing saved,
        // it is 300.
        return Math.min(MAX_WIDTH, Math.max(MIN_WIDTH, width));
    }

    private static int getSavedHeight() {
        int height = ParameterService.getParamsPropertiesInt(PROPERTY_HEIGHT, NOT_DRAGGED);
        // The sentinel passes through unclamped, because clamping would turn it into 150.
        if (height == NOT_DRAGGED) return NOT_DRAGGED;
        return Math.min(MAX_HEIGHT, Math.max(MIN_HEIGHT, height));
    }

    public static boolean isOnLeft() {
        return ParameterService.getParamsPropertiesBoolean(PROPERTY_LEFT, false, false);
    }

    /** Adds the hand to the source and reloads the log when the source asks for it. */
    public void addHand(PokerHand hand) {
        try {
            // Tell the source whether the log is currently scrolled to the bottom.
            boolean wasAtBottom = logsPanel.isScrolledToBottom();
            if (source.addHand(hand, wasAtBottom)) {
                source.reload();
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /** Keep the panel attached to the table when it moves or resizes. */
    public void updateLocation() {
        if (dragging || !shown) return;
        try {
            Rectangle table = getHud().getMonitored().getWindow().getBounds();
            // A zero-size table window would give the overlay zero height, so placement waits for
            // real bounds.
            if (table == null || table.width <= 0 || table.height <= 0) return;
            int width = getWidth();
            int height = this.height == NOT_DRAGGED ? table.height : this.height;
            // A saved offset takes priority over the left or right preference.
            if (dx != NOT_DRAGGED && dy != NOT_DRAGGED) {
                overlay.setBounds(table.x + dx, table.y + dy, width, height);
            } else {
                // Sits flush against the table: a table at x 200 with width 800 and an overlay
                // width of 300 give x -100 on the left or 1000 on the right.
                int x = isOnLeft() ? table.x - width : table.x + table.width;
                overlay.setBounds(x, table.y, width, height);
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /** Places the overlay next to the table and makes it visible. */
    public void show() {
        shown = true;
        updateLocation();
        // hide never calls setVisible(false), so after the first show only the opacity is restored
        // here.
        if (!overlay.isVisible()) overlay.setVisible(true);
        // The window's opacity can be changed because HudDialog is undecorated.
        overlay.setOpacity(1f);
    }

    /**
     * Hides the overlay without disposing it: it is made fully transparent
     * and parked off-screen.
     */
    public void hide(String reason) {
        shown = false;
        overlay.setOpacity(0f);
        // With shown false, later table moves do not call setBounds, so the overlay stays parked
        // until show runs.
        overlay.setLocation(-10000, -10000);
    }

    public void dispose() {
        source.clear();
        overlay.dispose();
    }

    public HUD getHud() {
        return hud;
    }

    public HudDialog getOverlay() {
        return overlay;
    }
}
