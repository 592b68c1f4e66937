/*
 * Pulls the lines of one hand out of a hand-history text file, decoded with the interface's
 * charset. Any line holding the header marker starts a hand, and its number is parsed from the
 * text after the tournament marker. Lines are collected from the matching header up to the next
 * header. Loading the class builds one instance and hands it to the application.
 */
package com.selnolin.x3.server.game.eightpoker;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.eightpoker.common.EightPokerVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class MacOSEightPokerImportService implements GameImportService,
		EightPokerVariables {


	static{
		MacOSEightPokerImportService imService = new MacOSEightPokerImportService();
		SelnolinApplication.setEightPokerImportService(imService);
	}

	public MacOSEightPokerImportService(){
		SelnolinUtils.info(getClass().getName() + " created");
	}

	public void init() {

	}

	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {

		String text = "";

		BufferedReader buff = null;
		Reader readerFile = null;
		boolean handFound = false;

		try {
			readerFile = new InputStreamReader(new FileInputStream(file), charset);
			buff = new BufferedReader(readerFile);
			String line;

			while ((line = buff.readLine()) != null) {

				boolean enteteFind = isEntete(line);
				// Reset on every line. When parsing fails it stays 0, so that header only matches
				// a requested hand number of 0.
				long currentHandNum = 0;
				if (enteteFind) {
					// A second header after the match marks the end of the wanted hand.
					if (handFound) {
						break;
					}
					String strNum = line;
					try{
						// For a header ending in "Tournament #57", the text after the marker is
						// "57", which gives 57. Any words after the number make parseLong throw,
						// and the error is logged.
						strNum = strNum.substring(strNum.indexOf(TOURNAMENT_TEXT_FIRSTLINE) + TOURNAMENT_TEXT_FIRSTLINE.length());
						currentHandNum = Long.parseLong(strNum.trim());
					}catch(Exception e){
						SelnolinUtils.error(e.getMessage(), e);
					}
					if(currentHandNum == handNum)
						handFound = true;

				}
				if (handFound) {
					// The header line itself is included, and every collected line ends with "\n".
					text = text + line + "\n";
				}


			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
	
			try {
				readerFile.close();	
			} catch (Exception e) {
			}
		
			
			try {
				buff.close();
			} catch (Exception e) {
		
			}

		}
		return text;
	}


	private boolean isEntete(String firstLine) {
		if(firstLine.contains(FILTER_ENTETE_FILE_EN))
			return true;
		if(!firstLine.isEmpty())
			SelnolinUtils.info("error entete789 :" + firstLine);
		// Non-empty lines that are not headers are logged before returning false.
		return false;
	}

	public void checkFolders(Room site) {

	}
}
