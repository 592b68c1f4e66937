/*
 * Forwards every call from the login page to the WebLogin, with one method for each WebLogin
 * method, and always queues it on the Swing event thread with invokeLater. The page's call
 * therefore returns before the WebLogin acts, and the queued calls run one after another in the
 * order they arrived.
 */
package com.selnolin.gui.login;

import javax.swing.SwingUtilities;

/**
 * The object the login page calls: each call is handed to the WebLogin on the Swing event thread,
 * since the page calls from the browser's threads.
 */
public class LoginBridge {

	private final WebLogin webLogin;

	public LoginBridge(WebLogin webLogin) {
		this.webLogin = webLogin;
	}

	public void ready() {
		SwingUtilities.invokeLater(webLogin::ready);
	}

	/**
	 * The arguments are captured by the lambda, so the WebLogin receives exactly the values the
	 * page sent, even though it runs later.
	 */
	public void doLogin(String pseudo, String password, boolean remember, boolean autoLogin) {
		SwingUtilities.invokeLater(() -> webLogin.doLogin(pseudo, password, remember, autoLogin));
	}

	public void setRemember(boolean remember) {
		SwingUtilities.invokeLater(() -> webLogin.setRemember(remember));
	}

	public void setAutoLogin(boolean autoLogin) {
		SwingUtilities.invokeLater(() -> webLogin.setAutoLogin(autoLogin));
	}

	public void setLanguage(String language) {
		SwingUtilities.invokeLater(() -> webLogin.setLanguage(language));
	}

	public void openLink(String kind) {
		SwingUtilities.invokeLater(() -> webLogin.openLink(kind));
	}

	public void pseudoChanged(String pseudo) {
		SwingUtilities.invokeLater(() -> webLogin.pseudoChanged(pseudo));
	}
}
