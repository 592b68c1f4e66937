/*
 * Pulls the text of one hand out of a hand-history file. A static block registers an instance with
 * SelnolinApplication when the class loads, and init and checkFolders do nothing.
 */
package com.selnolin.x3.server.game.coinpoker;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.coinpoker.common.CoinpokerVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class MacOSCoinpokerImportService implements GameImportService, CoinpokerVariables {
	
	static {
		SelnolinApplication.setCoinpokerImportService(new MacOSCoinpokerImportService());
	}
	
	public MacOSCoinpokerImportService() {
		SelnolinUtils.info(getClass().getName() + " created");
	}

	@Override
	public void init() {}

	@Override
	public String getTextOfHand(File tourneyFile, long handNum, long idTourney, String idTourneyStr) {
		String result = "";
		Reader fr = null;
		BufferedReader br = null;
		String line = null;
		boolean bRecordFound = false;
		
		try {
			fr = new InputStreamReader(new FileInputStream(tourneyFile), charset);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				// A line that begins with FILTER_HEADER starts a hand: before a match its number
				// is compared with handNum, and after a match it ends the wanted hand.
				if(line.startsWith(FILTER_HEADER)) {
					if(bRecordFound) {
						break;
					} else {
						long current_num = CoinpokerImport.getHandNum(line);
						if(current_num == handNum) {
							bRecordFound = true;
						} else {
							result = "";
						}
					}
				}
				
				// Collects the matching header and every line up to the next header; with hands 5,
				// 6 and 7 and handNum 6, only hand 6's block is kept.
				if(bRecordFound) {
					result += line + 
							"\n";
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				fr.close();
			} catch (Exception e) {}
			try {
				br.close();
			} catch (Exception e) {}
		}
		
		// Trimming removes the final newline; the result stays empty if no header matches or
		// reading fails.
		return result.trim();
	}

	@Override
	public void checkFolders(Room site) {
	}

}
