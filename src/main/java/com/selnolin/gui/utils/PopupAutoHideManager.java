/*
 * Hides a Swing popup menu automatically once the pointer has left it or never reaches it. The
 * constructor starts a one-shot timer at twice the delay and registers itself as mouse listener on
 * every item, nested child and submenu popup. Entering any registered component stops both timers.
 * Leaving one restarts the shorter hide timer while the popup is still shown.
 */
package com.selnolin.gui.utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

public class PopupAutoHideManager implements MouseListener {

    private final Timer hideTimer;
    private final Timer initHideTimer;
    private final JPopupMenu popup;

    public PopupAutoHideManager(JPopupMenu popup, int delayMillis) {
        this.popup = popup;

        // Timer for mouse exit
        hideTimer = new Timer(delayMillis, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popup.setVisible(false);
            }
        });
        // One-shot, so each exit hides the popup at most once instead of hiding it again every
        // delayMillis.
        hideTimer.setRepeats(false);

        // Hides the popup if the mouse never enters it
        initHideTimer = new Timer(delayMillis * 2, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popup.setVisible(false);
            }
        });
        initHideTimer.setRepeats(false);
        // Started at once, so with delayMillis 500 the popup hides after 1000 ms unless the
        // pointer enters a registered component first.
        initHideTimer.start();

        // Install listeners on all components, including submenu popups
        for (Component c : popup.getComponents()) {
            installForComponent((JComponent) c);
        }
    }

    /**
     * Recurses into children and into a JMenu's own popup so that hovering a submenu counts as
     * inside. Every child must be a JComponent or the cast throws ClassCastException.
     */
    private void installForComponent(JComponent c) {
        c.addMouseListener(this);

        for (Component sub : c.getComponents()) {
            installForComponent((JComponent)sub);
        }

        // If it's a menu, also install on its popup menu
        if (c instanceof JMenu) {            
            installForComponent(((JMenu) c).getPopupMenu());
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mouseEntered(MouseEvent e) {
        if (initHideTimer.isRunning())
            initHideTimer.stop();

        if (hideTimer.isRunning()) {
            System.err.println("stopping");
            hideTimer.stop();
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // When the pointer moves onto another registered item, that item's enter event stops this
        // timer again, so only leaving all of them lets it fire.
        if (!hideTimer.isRunning() && popup.isVisible()) {
            System.err.println("restarting");
            hideTimer.restart();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {}
}
