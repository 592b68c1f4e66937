/*
 * Turns lightweight popups off at construction, so the menu always opens in its own native window.
 */
package com.selnolin.gui.component.common;

import javax.swing.JPopupMenu;

/**
 * Popup menu that is always drawn in a heavyweight window, so it shows over heavyweight
 * components such as the embedded browser.
 */
public class XPopupMenu extends JPopupMenu {

    public XPopupMenu() {
        super();
        setLightWeightPopupEnabled(false);
    }
}
