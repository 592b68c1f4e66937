package com.selnolin.gui.player.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.replayer.model.ReplayGame;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Helpers for the hand-number shortcuts in note fields: recognize and locate them in note text, open a hand, and
 * underline them as links.
 */
public final class NoteHandLinks {

    /** Matches a note-field shortcut: a bracketed prefix of up to 20 characters, then '#' and a 6-19 digit hand
     *  number, e.g. "[Hand #12345678]". */
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]\\r\\n#]{0,20}#(\\d{6,19})\\]"); //$NON-NLS-1$

    /** Prevents overlapping openings: a hand lookup, then a replay. */
    private static final AtomicBoolean opening = new AtomicBoolean();

    /**
     * Turns the hand number into a string by concatenation.
     */
    private static final String EMPTY = ""; //$NON-NLS-1$

    private NoteHandLinks() {
    }

    /** Creates the localized shortcut for a hand number. */
    public static String getLink(final long handNum) {
        // Only matches PATTERN when the localized word plus its space stays within 20 characters
        // without brackets, '#' or line breaks; e.g. "Hand" gives "[Hand #12345678]" with a
        // 5-character prefix.
        return "[" + I18NManager.getMessage("notes.hand_link.word") + " #" + handNum + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Finds every hand-number shortcut in a text, as [start, end) model offsets. */
    public static List<int[]> find(final String text) {
        // Never null: empty for null text or no match; matches never overlap, since find resumes
        // after the previous end.
        final List<int[]> links = new ArrayList<int[]>();

        if (text != null) {
            final Matcher matcher = PATTERN.matcher(text);

            while (matcher.find()) {
                links.add(new int[] { matcher.start(), matcher.end() });
            }
        }

        return links;
    }

    /**
     * Resolves the hand-number shortcut lying under a pixel of a text component, or null when none. The used metrics are
     * re-validated at the boundaries: viewToModel alone snaps to the nearest character even far from any text.
     */
    public static int[] getLinkAt(final JTextComponent text, final Point point) {
        try {
            int position = text.viewToModel(point);

            // viewToModel returns -1 when no position maps to the point.
            if (position < 0) {
                return null;
            }

            if (position > 0) {
                final Rectangle atPosition = text.modelToView(position);

                // Clicked left of the character at this offset on the same line: it belongs to the previous character
                if (atPosition != null && point.x < atPosition.x && point.y >= atPosition.y && point.y < atPosition.y + atPosition.height) {
                    position--;
                }
            }

            final Rectangle boundsAt = text.modelToView(position);
            // No next character at the end of the document.
            final Rectangle boundsNext = position < text.getDocument().getLength() ? text.modelToView(position + 1) : null;

            // Rejects points above or below the line, left of the character, or right of the next
            // character when both share a line; at a wrapped line end there is no right limit.
            if (boundsAt == null || point.y < boundsAt.y || point.y >= boundsAt.y + boundsAt.height || point.x < boundsAt.x
                    || (boundsNext != null && boundsNext.y == boundsAt.y && point.x > boundsNext.x)) {
                return null;
            }

            // Rescans the whole text on each call.
            for (final int[] link : find(text.getText())) {
                if (position >= link[0] && position < link[1]) {
                    return link;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /** Extracts the requested hand number out of a shortcut of the text, or -1. */
    public static long getHandNum(final String text, final int[] link) {
        try {
            final Matcher matcher = PATTERN.matcher(text.substring(link[0], link[1]));

            // Nineteen digits can exceed Long.MAX_VALUE, and a link outside the text throws; both
            // give -1.
            return matcher.matches() ? Long.parseLong(matcher.group(1)) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Opens the hand behind a shortcut in the replayer, otherwise shows an informative message. Works in background
     * and at most one opening runs at a time; the pending Swing task then releases the flag.
     */
    public static void open(final long handNum, final PokerPlayer player, final int preferredSessionType, final Component parent) {
        // A click while an opening runs is silently dropped.
        if (!opening.compareAndSet(false, true)) {
            return;
        }
        
        final Thread chrono = new Thread("noteHandLink") {
            @Override
            public void run() {
                boolean handedOver = false;
                
                try {
                    // Without a player, site and player id both default to 0.
                    final int siteId = (player != null && player.getRoomType() != null ? player.getRoomType().getId() : 0);
                    final List<int[]> hands = SelnolinApplication.getHandService().findHandsByNum(handNum, siteId, player != null ? player.getId() : 0);
                    
                    // Each entry is {hand id, session type}; null means the lookup failed, empty
                    // means no such hand.
                    if (hands == null) {
                        message(parent, I18NManager.getMessage("notes.hand_link.error").replace("[NUM]", handNum + EMPTY)); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
                    
                    if (hands.isEmpty()) {
                        message(parent, I18NManager.getMessage("notes.hand_link.not_found").replace("[NUM]", handNum + EMPTY)); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
                    
                    // Prefer the preferred session type when found, by default the first one found
                    int targetType = hands.get(0)[1];
                    for (final int[] hand : hands) {
                        if (hand[1] == preferredSessionType) {
                            targetType = preferredSessionType;
                            break;
                        }
                    }
                    
                    // Never empty: targetType always comes from one of the entries.
                    final TotalList<Integer> handIds = new TotalList<Integer>();
                    for (final int[] hand : hands) {
                        if (hand[1] == targetType) {
                            handIds.add(Integer.valueOf(hand[0]));
                        }
                    }
                    
                    // Only the first matching hand is checked as stored.
                    if (SelnolinApplication.getGameService().getGameHand(handIds.get(0).intValue(), targetType, true) == null) {
                        message(parent, I18NManager.getMessage("notes.hand_link.not_saved").replace("[NUM]", handNum + EMPTY)); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
                    
                    // Replays the matching hands, starting at the first one
                    final ReplayGame monitor = new ReplayGame(handIds, targetType);
                    monitor.setCurrentHandIndex(0);
                    
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final Window window = SwingUtilities.getWindowAncestor(parent);
                                
                                // An always-on-top owner would cover the replayer, so on-top is
                                // dropped until the next focus gain, where the listener restores
                                // it and removes itself.
                                if (window != null && window.isAlwaysOnTop()) {
                                    window.setAlwaysOnTop(false);
                                    window.addWindowFocusListener(new WindowAdapter() {
                                        @Override
                                        public void windowGainedFocus(WindowEvent e) { //NOSONAR false positive : here the window is final and this listener is removed
                                            window.removeWindowFocusListener(this);
                                            window.setAlwaysOnTop(true);
                                        }
                                    });
                                }
                                
                                MainPanel.replay(monitor);
                            } catch (Exception e) {
                                SelnolinUtils.error(e.getMessage(), e);
                                message(parent, I18NManager.getMessage("notes.hand_link.error").replace("[NUM]", handNum + EMPTY)); //$NON-NLS-1$ //$NON-NLS-2$
                            } finally {
                                // Released on the event dispatch thread once the replay attempt
                                // ends, successful or not.
                                opening.set(false);
                            }
                        }
                    });
                    // The pending Swing task now releases the flag
                    handedOver = true;
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                    message(parent, I18NManager.getMessage("notes.hand_link.error").replace("[NUM]", handNum + EMPTY)); //$NON-NLS-1$ //$NON-NLS-2$
                } finally {
                    // Every early return and failure before the hand-over releases the flag here.
                    if (!handedOver) {
                        opening.set(false);
                    }
                }
            }
        };
        
        try {
            chrono.start();
        } catch (Throwable t) {
            // Thread creation failure: hands the mutex back, an opening is impossible.
            opening.set(false);
            SelnolinUtils.error(t.getMessage(), t);
        }
    }

    /** Displays a modal opening message on the EDT. */
    private static void message(final Component parent, final String message) {
        // Callable from the worker thread; the dialog always shows on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(parent, message, I18NManager.getMessage("notes.hand_link.open"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
            }
        });
    }

	/** Underlines the shortcuts of a text component in its foreground color, as a layered highlight. */
    public static final class Underline extends LayeredHighlighter.LayerPainter {

        @Override
        public void paint(final Graphics g, final int offs0, final int offs1, final Shape bounds, final JTextComponent c) {
            // Below-text highlighter unused (a LayerPainter)
        }

        @Override
        public Shape paintLayer(final Graphics g, final int offs0, final int offs1, final Shape bounds, final JTextComponent c, final View view) {
            try {
                // Forward bias at the start and backward at the end keep the shape to exactly the
                // highlighted run of this view.
                final Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds);
                final Rectangle r = (shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds());

                g.setColor(c.getForeground());
                // Two pixels above the bottom of the line box; e.g. r.y 10 and height 16 draw at y
                // 24.
                final int y = r.y + r.height - 2;
                // Minus one so the line ends on the run's last pixel.
                g.drawLine(r.x, y, r.x + r.width - 1, y);

                return r;
            } catch (BadLocationException e) {
                // Nothing is painted for an invalid range.
                return null;
            }
        }
    }
}
