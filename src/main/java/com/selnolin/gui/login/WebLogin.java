/*
 * Callbacks that a login screen shown as a web page receives; LoginBridge calls each of them on
 * the Swing event thread.
 */
package com.selnolin.gui.login;

/**
 * A login screen shown as a web page: what the page asks of it through its LoginBridge.
 */
public interface WebLogin {

	/** The page is loaded and can be filled. */
	void ready();

	void doLogin(String pseudo, String password, boolean remember, boolean autoLogin);

	void setRemember(boolean remember);

	void setAutoLogin(boolean autoLogin);

	void setLanguage(String language);

	/** Opens the page's link of that kind (lost password, subscription...). */
	void openLink(String kind);

	void pseudoChanged(String pseudo);
}
