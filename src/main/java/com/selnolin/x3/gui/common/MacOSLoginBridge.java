/*
 * Re-exposes every LoginBridge callback to page JavaScript in a JxBrowser view. Each override adds
 * the @JsAccessible annotation and passes its arguments to the superclass unchanged, so all login
 * behaviour stays in LoginBridge.
 */
package com.selnolin.x3.gui.common;

import com.teamdev.jxbrowser.js.JsAccessible;
import com.selnolin.gui.login.LoginBridge;
import com.selnolin.gui.login.WebLogin;

/**
 * Adding another callback for the page takes one more override of the same shape: annotate it,
 * then delegate to super with the same arguments.
 */
public class MacOSLoginBridge extends LoginBridge {

    public MacOSLoginBridge(WebLogin webLogin) {
        super(webLogin);
    }

    @JsAccessible
    @Override
    public void ready() {
        super.ready();
    }

    @JsAccessible
    @Override
    public void doLogin(String pseudo, String password, boolean remember, boolean autoLogin) {
        super.doLogin(pseudo, password, remember, autoLogin);
    }

    @JsAccessible
    @Override
    public void setRemember(boolean remember) {
        super.setRemember(remember);
    }

    @JsAccessible
    @Override
    public void setAutoLogin(boolean autoLogin) {
        super.setAutoLogin(autoLogin);
    }

    @JsAccessible
    @Override
    public void setLanguage(String language) {
        super.setLanguage(language);
    }

    @JsAccessible
    @Override
    public void openLink(String kind) {
        super.openLink(kind);
    }

    @JsAccessible
    @Override
    public void pseudoChanged(String pseudo) {
        super.pseudoChanged(pseudo);
    }
}
