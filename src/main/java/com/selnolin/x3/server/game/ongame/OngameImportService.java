package com.selnolin.x3.server.game.ongame;

import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.ongame.common.OngameVariables;
import com.selnolin.x3.server.room.common.Room;

import java.io.File;
import java.util.Hashtable;

/**
 * Base Ongame service with no hand text and no folder discovery, which subclasses override. It
 * also keeps the number of lines already read per file path.
 */
public class OngameImportService implements GameImportService, OngameVariables {

	/**
	 * a Hashtable that contains the last read line number for each session
	 * cashgames
	 */
	private final Hashtable<String, Integer> nbLinesReadFileCashGames = new Hashtable<String, Integer>();

	/**
	 * constructor
	 */
	public OngameImportService() {
		// do nothing here
	}

	@Override
	public void init() {
		// do nothing here
	}

	/**
	 * return the content of one hand
	 * 
	 * @param file
	 * @param handNum
	 *            the number of the hand
	 * @return a string that is the complete hand, always empty here
	 */
	@Override
	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {

		// Always empty here; subclasses supply the lookup.
		return "";
	}

	/**
	 * find the handhistory folders for ongame in the computer and add them to
	 * the room; does nothing here
	 * 
	 * @param site
	 *            the room to add the folders to
	 */
	@Override
	public void checkFolders(Room site) {

	}

	/**
	 * An unknown path gives 0, so reading starts at the first line. Hashtable rejects null, so a
	 * null path throws NullPointerException.
	 */
	public int getNbLinesReadFileCashGame(String path) {
		int nbLinesReadFileCashGame = 0;
		if (nbLinesReadFileCashGames.containsKey(path)) {
			nbLinesReadFileCashGame = nbLinesReadFileCashGames.get(path);
		}
		return nbLinesReadFileCashGame;
	}

	/**
	 * Overwrites any earlier count for the path.
	 */
	public void putNbLinesReadFileCashGame(String path, int nbLinesReadFileCashGame) {
		nbLinesReadFileCashGames.put(path, nbLinesReadFileCashGame);
	}

	/**
	 * After clearing, every path reads from line 0 again.
	 */
	public void clearNbLinesReadFileCashGame() {
		nbLinesReadFileCashGames.clear();
	}

}
