/*
 * Imports Full Tilt hand histories on macOS and registers itself with SelnolinApplication as soon
 * as the class loads. checkFolders looks under each directory in /Users for a
 * Documents/HandHistory folder and adds each one that exists to the room through RoomService.
 * getTextOfHand later reads one of those UTF-16 files and pulls out the lines of a single hand by
 * its number.
 */
package com.selnolin.x3.server.game.fulltilt;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.fulltilt.common.FullTiltVariables;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class MacOSFullTiltImportService implements GameImportService, FullTiltVariables {

	static {
		// Loading the class creates an instance and registers it with SelnolinApplication, so no
		// caller needs to construct one.
		MacOSFullTiltImportService service = new MacOSFullTiltImportService();
		SelnolinApplication.setFullTiltImportService(service);
	}
	
	/**
	 * The constructor only logs its creation; the static block above makes the shared instance.
	 */
	public MacOSFullTiltImportService() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}
	
	@Override
	public void init() {
		
	}

	/**
	 * Returns the lines from the header of hand handNum up to the next header or the end of the
	 * file, each ending in "\n". Returns "" if the hand is absent, or only what was read before an
	 * I/O error.
	 */
	@Override
	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {
		Reader reader = null;
	    BufferedReader buffer = null;
	    String text = "";
	    boolean handFound = false;
	    try {
	    	// Java's UTF-16 decoder reads a byte-order mark and assumes big-endian when there is
	    	// none.
	    	reader = new InputStreamReader(new FileInputStream(file), "UTF-16");
		    // wrap in buffered reader so we can use readLine()
		    buffer = new BufferedReader(reader);
	     
		    String line;
		    while ((line = buffer.readLine()) != null) {
		    	// Any line containing "Full Tilt Poker" is taken as the header that starts a hand.
		    	if (line.contains("Full Tilt Poker")) {
		    		// The next header after the wanted hand marks its end, so the loop stops
		    		// there.
		    		if (handFound) {
		    			break;
		    		}
		    		long currentHandNum = 0;
		    		String strNum = "";
		    		try {
		    			// The number is the text between the first '#' and the first ':' that
		    			// follows it: "Full Tilt Poker Game #12-345: ..." gives "12-345", and
		    			// removing the dash gives 12345.
		    			strNum = line.substring(line.indexOf("#") + "#".length());
		    			strNum = strNum.substring(0, strNum.indexOf(":"));
		    		}
		    		catch (Exception e) {
		    			SelnolinUtils.error(e.getMessage(), e);
		    		}
		    		try {
		    			strNum = strNum.replace("-", "");
		    			// If either step fails, currentHandNum stays 0, so that header matches
		    			// only a handNum of 0.
		    			currentHandNum = Long.parseLong(strNum);
		    		}
		    		catch (Exception e) {
		    			SelnolinUtils.error(e.getMessage(), e);
		    		}
		    		if (currentHandNum == handNum) {
		    			handFound = true;
		    		}
		    	}
	    		if (handFound) {
	    			text += line + "\n";
	    		}
		    }
	     
	    } catch (Exception e) {
	    	SelnolinUtils.error(e.getMessage(), e);
	    } finally {
	      // If opening the file failed, reader is still null; the NullPointerException that
	      // follows is swallowed here.
	      try {
	    	  reader.close();
		  } catch (Exception e) {
		  }
	      try {
	    	  buffer.close();
		  } catch (Exception e) {
		  }
	    }
		return text;
	}

	/**
	 * Collects a candidate HandHistory path for each entry in /Users, then registers only the
	 * paths that exist and that site does not already hold.
	 */
	@Override
	public void checkFolders(Room site) {
		RoomService roomService = SelnolinApplication.getRoomService();
		try {
			List<String> pathHistories = new ArrayList<String>();
			File file = new File("/Users/");
			// listFiles() returns null if /Users is missing or is not a directory; the loop then
			// throws, and the outer catch prints the trace.
			File[] usersDirs = file.listFiles();
			for (File userDir : usersDirs) {
				try {
					if (userDir.isDirectory()) {
						userDir = new File(userDir, "Documents");
						userDir = new File(userDir, "HandHistory");
						pathHistories.add(userDir.getAbsolutePath()); 
					}
				}
				catch (Exception e) {
				}
			}
			for (String pathHistory : pathHistories) {
				file = new File(pathHistory);
				if (file.exists() && !site.folderExists(file)) {
					roomService.addHandHistoryFolder(site, file);
				}
			}	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
