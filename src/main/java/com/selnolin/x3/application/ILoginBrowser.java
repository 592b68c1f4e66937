/*
 * Lets callers embed the login page as a Swing component, call into its script and release it.
 */
package com.selnolin.x3.application;

import javax.swing.JComponent;

/**
 * An embedded browser showing the login page.
 */
public interface ILoginBrowser {

	JComponent getView();

	/**
	 * Calls the page's JavaScript function with one argument.
	 */
	void call(String function, String argument);

	void dispose();
}
