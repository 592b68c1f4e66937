/*
 * Pulls the text of one hand out of a hand-history file and hands it to the application, which
 * gets a single instance when the class is loaded. getTextOfHand decodes the file as UTF-8 and
 * reads it line by line. A line starting with FILTER_ENTETE is a hand header. The number after "#"
 * is parsed from it, and lines are collected from the matching header up to the next header.
 */
package com.selnolin.x3.server.game.ggpoker;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.ggpoker.common.GGPokerVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class MacOSGGPokerImportService implements GameImportService, GGPokerVariables {

	/**
	 * Passed to InputStreamReader, so the whole file is decoded as UTF-8.
	 */
	private final String charset = "UTF-8";

	static {
		// Loading the class builds one instance and registers it with SelnolinApplication.
		MacOSGGPokerImportService saint = new MacOSGGPokerImportService();
		SelnolinApplication.setGGPokerImportService(saint);
	}

	public MacOSGGPokerImportService() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	@Override
	public void init() {

	}

	@Override
	public String getTextOfHand(File file, long handNum, long tid,
			String sessionName) {
		String text = "";

		Reader in = null;
		BufferedReader buffIn = null;
		// Set on the header of the requested hand; the next header after that ends the loop, so
		// only one hand is returned.
		boolean getTextOfHand = false;
		try {
			in = new InputStreamReader(new FileInputStream(file), charset);

			buffIn = new BufferedReader(in);
			String ligne = "";

			while ((ligne = buffIn.readLine()) != null) {

				if (ligne.startsWith(FILTER_ENTETE)) {
					if (getTextOfHand)
						break;

					long currenHandNumber = 0L;
					String currentHandNum = "0";
					try {
						// For a header "Poker Hand #AB123: ...", this yields "AB123: ...". The
						// loop below fails on 'A' and 'B' and stops at i=2, and the substring up
						// to ":" gives "123".
						currentHandNum = ligne.substring(ligne.indexOf("#") + "#".length());

						// skip the non-digit characters in front of the hand id
						int i = 0;
						for (i = 0; i < currentHandNum.length(); i++) {
							try {
								Integer.parseInt(currentHandNum
										.charAt(i) + "");
								break;
							} catch (Exception e) {
							}
						}
						currentHandNum = currentHandNum.substring(i,
								currentHandNum.indexOf(":"));

						currenHandNumber = Long.parseLong(currentHandNum);

					} catch (Exception e) {
						// Any parse failure is logged and leaves currenHandNumber at 0.
						SelnolinUtils.error(e.getMessage(), e);

					}

					if (currenHandNumber == handNum)
						getTextOfHand = true;

				}

				// The header line itself is kept, because the flag is set before this check.
				if (getTextOfHand)
					text += ligne + "\n";

			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);

		} finally {

			// Each close has its own try, so a null reader (open failed) or a failing close does
			// not stop the other.
			try {
				in.close();
			} catch (Exception e) {
			}

			try {
				buffIn.close();
			} catch (Exception e) {
			}

		}

		// Empty when the hand is not found or the file cannot be read.
		return text;
	}

	@Override
	public void checkFolders(Room site) {

	}

}
