/*
 * Extracts one hand's text from a hand-history file and registers a default hand-history folder
 * for a room. Loading the class registers an instance with SelnolinApplication. getTextOfHand
 * reads the file line by line and treats each line containing FILTER_ENTETE_FICHIER_EN as the
 * start of a hand. It collects lines from the header whose id equals handNum up to the next
 * header. checkFolders adds a fixed folder under the user's home directory to the room when that
 * folder exists and is not already listed.
 */
package com.selnolin.x3.server.game.barriere;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.barriere.common.BarriereVariables;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class MacOSBarriereImportService implements GameImportService, BarriereVariables {
 
	static {
		// Loading the class registers a fresh instance with SelnolinApplication, and the
		// constructor logs every creation.
		MacOSBarriereImportService value = new MacOSBarriereImportService();
		SelnolinApplication.setBarriereImportService(value);
	}

	public MacOSBarriereImportService() {
		super();
		SelnolinUtils.info(getClass().getName() + " created"); //$NON-NLS-1$
	}
	
	@Override
	public void init() {
	}

	@Override
	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {
		String text = ""; //$NON-NLS-1$
			
			Reader in = null;
			BufferedReader br = null;
			
		    boolean begin = false;
		    try {
		        in = new InputStreamReader(new FileInputStream(file), charset);
		        br = new BufferedReader(in);

		        String line;
		        
			        while ((line = br.readLine()) != null) {
			            if (line.contains(FILTER_ENTETE_FICHIER_EN)) {
			            	// A second header after collection has begun marks the end of the
			            	// wanted hand, so the loop stops before the next hand's header is
			            	// appended.
			            	if (begin == true) {
			            		break;
			            	}
				            // num stays 0 when the id cannot be parsed, so a malformed header only
				            // matches a requested handNum of 0.
				            long num = 0;
							String handNumStr = ""; //$NON-NLS-1$
			            	try {
				                // The id runs from the first "#" to the next ":". For example,
				                // "BarrierePoker.fr Game #12-345: Hold'em" gives "12-345", which
				                // becomes 12345 below.
				                handNumStr = line.substring(line.indexOf(HAND_ID_PREFIX) + HAND_ID_PREFIX.length());
				                handNumStr = handNumStr.substring(0, handNumStr.indexOf(HAND_ID_SUFFIX));
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e); //$NON-NLS-1$
							}
				            try {
				            	// Dashes are stripped so that a grouped id parses as a single
				            	// long.
				            	handNumStr = handNumStr.replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
								num = Long.parseLong(handNumStr);
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e); //$NON-NLS-1$
							}
				            if (num == handNum) {
				            	begin = true;
				            }
			            }
			            // begin is set just above, so the matching header line itself is included
			            // in the result.
			            if (begin == true) {
			            	text += line + "\n"; //$NON-NLS-1$
			            }
			        }
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e); //$NON-NLS-1$
			} finally {
			    // Each close has its own try block, so a failure or a null reader, as when the
			    // file never opened, does not skip the other close.
			    try {
			    	in.close();
			    } catch (Exception e) {}
			    try {
			    	br.close();
			    } catch (Exception e) {}
			}
			
			return text;
    }
	
	/**
	 * Detecte si le dossier root contenant dossiers de mains est present sur l'ordinateur si il n'est pas reference dans la liste des dossiers
	 * 
	 * @param site
	 */
	@Override
    public void checkFolders(Room site) {
		
		RoomService trJoueurService = SelnolinApplication.getRoomService();

		// Fixed folder name under the user.home system property.
		String pathHistory = System.getProperty("user.home") + "/BarrierePoker.fr - History"; //$NON-NLS-1$ //$NON-NLS-2$
		
    	try {
		    File path = new File(pathHistory);
			if (path.exists() == false) {
				return;
			}
			// Skips registration when the room already lists this folder, so repeated checks never
			// add it twice.
			if (site.folderExists(path) == true) {
				return;
			}
			
			trJoueurService.addHandHistoryFolder(site,  new File(pathHistory));
			
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); //$NON-NLS-1$
		}
	}
}
