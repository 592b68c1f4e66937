/*
 * Program entry: fixes the install folder, starts output and logging, registers licenses, then
 * prepares or removes the embedded browser folder, and finally creates the main window on the
 * Swing event thread.
 */
package com.selnolin.gui;

import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Launcher entry point
 */
public class Launcher {

	public static void main(String[] args) {
		System.err.println("java:" + System.getProperty("java.version"));
		// "MacOS" is the starting OS type, set before any other startup step.
		GuiUtils.setOSType("MacOS"); // default one

		// The install folder is <user.home>/Documents/Selnolin. It is set first because the browser
		// folder below is resolved from getInstallFolder().
		File file = new File(System.getProperty("user.home"));
		file = new File(file, "Documents");
		file = new File(file, "Selnolin");
		SelnolinUtils.setInstallFolder(file.getAbsolutePath());
		SelnolinUtils.initOutputs();
		SelnolinUtils.info("java:" + System.getProperty("java.version"));
		SelnolinUtils.info("START 2");
		SelnolinApplication.getGuiService().registerLicenses();
		SelnolinUtils.info("START 3");
		file = new File(SelnolinUtils.getInstallFolder(), "browser");
		// When "browser.folder.embed" is true (the default), the browser folder is wiped and
		// recreated empty on every launch and passed as "jxbrowser.chromium.dir". Otherwise any
		// existing folder is only removed. Errors are printed and startup continues.
		if (SelnolinWindow.getParamsPropertiesBoolean("browser.folder.embed", true)) {
			try {
				if (file.exists()) {
					SelnolinUtils.info("Deleting browser folder");
					SelnolinUtils.deleteDir(file);
				}
				file.mkdirs();
				System.setProperty("jxbrowser.chromium.dir", file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (file.exists()) {
					SelnolinUtils.info("Deleting old browser folder");
					SelnolinUtils.deleteDir(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SelnolinUtils.info("START 4");
		// Window creation is queued on the event dispatch thread, so main returns once it is
		// scheduled.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				SelnolinWindow.setWindow(new SelnolinWindow());
				SelnolinWindow.getWindow().toFront();
				SelnolinUtils.info("START 5");
			}
		});
	}

}
