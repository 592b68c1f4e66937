/*
 * Declares what an embedded browser offers: navigation, a Swing view, calls into page JavaScript,
 * blocking HTTP fetch and post that return the response text, file download with an optional
 * progress label, and a link back to its BrowserInstanceManager.
 */
package com.selnolin.x3.application;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;

public interface IBrowserInstance {

	public void shutdown();

	public void browse(String url);

	JComponent getBrowserView();

	boolean setBrowserProperty(String name, Object value);

	void execute(String name, Object... params);

	void executeJavaScript(String javaScript);

	void loadURL(String url);

	public String downloadDocument(String url, boolean browse);

	public String postDocument(String url, String body, boolean browse);

	File downloadFile(String url, JLabel label);

	public BrowserInstanceManager getManager();

	public void setManager(BrowserInstanceManager manager);

}
