/*
 * Makes the replay controls of ReplayBridge callable from JavaScript in a JxBrowser page. Every
 * method re-declares a superclass method with @JsAccessible and forwards its arguments to super,
 * so navigation, display settings and key handling keep the superclass behaviour.
 */
package com.selnolin.x3.gui.common;

import com.teamdev.jxbrowser.js.JsAccessible;
import com.selnolin.x3.server.cloud.common.ReplayBridge;

/**
 * The annotation is placed on the class as well as on each override, so the members declared on
 * this class are exposed to scripts.
 */
@JsAccessible
public class MacOSReplayBridge extends ReplayBridge {

    @Override
    @JsAccessible
    public void replayReady(String url) {
        super.replayReady(url);
    }

    @Override
    @JsAccessible
    public void nextHand(boolean manual) {
        super.nextHand(manual);
    }

    @Override
    @JsAccessible
    public void previousHand() {
        super.previousHand();
    }

    @Override
    @JsAccessible
    public void tenLessHand() {
        super.tenLessHand();
    }

    @Override
    @JsAccessible
    public void tenMoreHand() {
        super.tenMoreHand();
    }

    @Override
    @JsAccessible
    public void lastHand() {
        super.lastHand();
    }

    @Override
    @JsAccessible
    public void firstHand() {
        super.firstHand();
    }

    @Override
    @JsAccessible
    public void toggleFullscreen() {
        super.toggleFullscreen();
    }

    @Override
    @JsAccessible
    public void setBackground(String background) {
        super.setBackground(background);
    }

    @Override
    @JsAccessible
    public void setTable(int table) {
        super.setTable(table);
    }

    @Override
    @JsAccessible
    public void setBbMode(String bbMode) {
        super.setBbMode(bbMode);
    }

    @Override
    @JsAccessible
    public void setShowOptions(boolean showOptions) {
        super.setShowOptions(showOptions);
    }

    @Override
    @JsAccessible
    public void setShowShortcuts(boolean showShortcuts) {
        super.setShowShortcuts(showShortcuts);
    }

    @Override
    @JsAccessible
    public void setWinamaxNav(boolean winamaxNav) {
        super.setWinamaxNav(winamaxNav);
    }

    /**
     * The only method that returns a value: the boolean from the superclass key handler goes back
     * to the calling script unchanged, and the key code, each modifier and the repeat flag are
     * forwarded as given.
     */
    @Override
    @JsAccessible
    public boolean onKey(int keyCode, boolean ctrl, boolean alt, boolean shift, boolean meta, boolean repeat) {
        return super.onKey(keyCode, ctrl, alt, shift, meta, repeat);
    }
}
