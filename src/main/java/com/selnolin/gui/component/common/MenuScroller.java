/*
 * Attaches to a menu's popup and, while it is open, replaces its children with a window of the
 * items: the fixed head, an up arrow, scrollCount scrolling items, a down arrow and the fixed
 * tail. Opening captures the item list and resets to the top; the wheel listener and the arrow
 * timers move firstIndex through scroll, which clamps it and calls refresh to rebuild the
 * children; closing restores the captured items. All of these run on the event dispatch thread, so
 * the shared fields need no locking.
 */
package com.selnolin.gui.component.common;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Makes a long menu show only a window of its items, between an up and a down arrow item. Holding
 * the mouse over an arrow scrolls one item per interval; the mouse wheel scrolls too. The first
 * topFixedCount and last bottomFixedCount items always stay shown. The menu's items are read
 * each time it opens and put back when it closes, so it can still be refilled.
 */
public class MenuScroller {

    private final JPopupMenu popup;
    private final int scrollCount;
    private final int topFixedCount;
    private final int bottomFixedCount;
    private final JMenuItem upItem = new JMenuItem("\u25B2");
    private final JMenuItem downItem = new JMenuItem("\u25BC");
    /**
     * Every item except the two arrows, in menu order, as captured at the last opening.
     */
    private List<Component> items = new ArrayList<Component>();
    /**
     * Offset of the first shown scrolling item, kept within 0 to getScrollableCount() -
     * scrollCount.
     */
    private int firstIndex = 0;

    /**
     * The scroller is not returned; the popup keeps it alive through the listeners it registers.
     * interval is the timer delay in milliseconds.
     */
    public static void setScrollerFor(JMenu menu, int scrollCount, int interval, int topFixedCount, int bottomFixedCount) {
        new MenuScroller(menu.getPopupMenu(), scrollCount, interval, topFixedCount, bottomFixedCount);
    }

    private MenuScroller(JPopupMenu popup, int scrollCount, int interval, int topFixedCount, int bottomFixedCount) {
        this.popup = popup;
        this.scrollCount = scrollCount;
        this.topFixedCount = topFixedCount;
        this.bottomFixedCount = bottomFixedCount;
        initArrow(upItem, -1, interval);
        initArrow(downItem, 1, interval);
        // Each wheel notch moves one item, negative meaning up; a fast spin may report a larger
        // rotation, which scroll clamps.
        popup.addMouseWheelListener(e -> scroll(e.getWheelRotation()));
        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Rebuilt on every opening so items added while the menu was closed are picked up;
                // the arrows are skipped in case they are still children.
                items = new ArrayList<Component>();
                for (Component component : popup.getComponents()) {
                    if (component != upItem && component != downItem) {
                        items.add(component);
                    }
                }
                firstIndex = 0;
                refresh();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // refresh removed the hidden items from the popup, so without this they would be
                // lost to anyone reading or editing the menu while it is closed.
                popup.removeAll();
                for (Component item : items) {
                    popup.add(item);
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    private void initArrow(final JMenuItem arrow, final int step, int interval) {
        arrow.setHorizontalAlignment(SwingConstants.CENTER);
        // A Swing Timer repeats by default, so scroll keeps firing every interval until the timer
        // is stopped.
        final Timer timer = new Timer(interval, e -> scroll(step));
        // The arrow is armed while the mouse is over it.
        arrow.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (arrow.isArmed() && !timer.isRunning()) {
                    timer.start();
                } else if (!arrow.isArmed() && timer.isRunning()) {
                    timer.stop();
                }
            }
        });
    }

    private int getScrollableCount() {
        // Zero or negative when the fixed items take up the whole menu; refresh then leaves the
        // menu untouched.
        return items.size() - topFixedCount - bottomFixedCount;
    }

    private void scroll(int step) {
        // With 30 items, 2 fixed on top and 3 below, 25 items scroll, and for a scrollCount of 10
        // the index stops at 15. A step that runs into a bound returns the same index and skips
        // the rebuild.
        int newIndex = Math.max(0, Math.min(getScrollableCount() - scrollCount, firstIndex + step));
        if (newIndex != firstIndex) {
            firstIndex = newIndex;
            refresh();
        }
    }

    /**
     * With no more items than scrollCount, the menu is shown whole, without arrows.
     */
    private void refresh() {
        if (getScrollableCount() <= scrollCount) {
            return;
        }
        popup.removeAll();
        for (int i = 0; i < topFixedCount; i++) {
            popup.add(items.get(i));
        }
        upItem.setEnabled(firstIndex > 0);
        popup.add(upItem);
        for (int i = 0; i < scrollCount; i++) {
            // With topFixedCount 2 and firstIndex 5, items 7 to 16 are shown.
            popup.add(items.get(topFixedCount + firstIndex + i));
        }
        // Enabled while items remain below the window: with the numbers above, index 15 gives 15 +
        // 10 = 25, which is not below 25, so the arrow greys out.
        downItem.setEnabled(firstIndex + scrollCount < getScrollableCount());
        popup.add(downItem);
        for (int i = items.size() - bottomFixedCount; i < items.size(); i++) {
            popup.add(items.get(i));
        }
        // pack resizes the popup to fit the new children.
        popup.pack();
        popup.revalidate();
        popup.repaint();
    }
}
