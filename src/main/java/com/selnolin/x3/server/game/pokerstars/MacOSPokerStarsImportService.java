/*
 * Locates the running poker client on macOS, checks or rewrites its audit-files.ini so the client
 * writes audit files to a folder that watchZoomFolder monitors, extracts one hand's text from a
 * history file, and registers hand history and tournament summary folders with RoomService. The
 * static block builds an instance and hands it to SelnolinApplication when the class loads; init
 * then polls once a second until a client process turns up. checkFolders walks per-region
 * preference files and per-user Application Support folders, and readFileUserIniPS pulls the
 * configured save paths out of each user.ini. getTextOfHand stands apart and parses hand numbers
 * through PokerStarsImport.
 */
package com.selnolin.x3.server.game.pokerstars;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.pokerstars.common.PokerStarsVariables;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

public class MacOSPokerStarsImportService implements GameImportService, PokerStarsVariables {

	/**
	 * Each name is searched as "/MacOS/<name>" inside running process command paths, in this
	 * order.
	 */
	private static final String[] clients = new String[] {"PokerStars", "Sisal"}; 
	
	/**
	 * Encoding used by getTextOfHand to decode history files.
	 */
	private static final String charset = "UTF-8";
	
	public MacOSPokerStarsImportService() {
		SelnolinUtils.info(getClass().getName() + " created");
	}
	
	public void init() {
		// new Timer() runs its task on a non-daemon background thread that keeps polling until
		// timer.cancel() is called.
		Timer timer = new Timer();
		
		// The first run is after one second and it repeats every second.
		timer.schedule(new TimerTask() {
			public void run() {
				
				for (String client : clients) {
					// For "/Applications/A.app/Contents/MacOS/A" the two getParent calls below
					// reach Contents, and the resolve gives Contents/Resources/audit-files.ini.
					String _location = findProcessPath("/MacOS/" + client);
					
					if (_location != null) {
						Path location = Paths.get(_location);
						
						if (Files.exists(location)) {
							SelnolinUtils.info("pokerstars [" + client + "] audit location is " + location.toString());
							
							Path auditFile = location.getParent();
							
							SelnolinUtils.info("pokerstars [" + client + "] audit location is " + auditFile.toString());
							
							auditFile = auditFile.getParent();
							
							SelnolinUtils.info("pokerstars [" + client + "] audit location is " + auditFile.toString());
							
							auditFile = auditFile.resolve("Resources/audit-files.ini");
							
							SelnolinUtils.info("pokerstars [" + client + "] audit location is " + auditFile.toString());
							
							if (Files.exists(auditFile)) {
								try {
									// A file shorter than three lines makes the get calls throw;
									// the catch logs it and control falls through to the rewrite
									// below.
									List<String> lines = Files.readAllLines(auditFile);
									
									String line1 = lines.get(0);
									SelnolinUtils.info("pokerstars [" + client + "] audit line " + line1);
									
									String line2 = lines.get(1);
									SelnolinUtils.info("pokerstars [" + client + "] audit line " + line2);
									
									String line3 = lines.get(2);
									SelnolinUtils.info("pokerstars [" + client + "] audit line " + line3);
									
									// The file counts as configured only if it holds exactly the
									// three lines that initZoom writes.
									if (line1.equals("[Audit]")) {
										
										if (line2.equals("Enabled=1")) {
											
											if (line3.startsWith("Path=")) {
												// A bare "Path=" with nothing after it makes index 1
												// throw, which the catch logs.
												String auditLocation = line3.split("Path=")[1];
												SelnolinUtils.info("pokerstars [" + client + "] audit location is " + auditLocation);
												
												File auditLocationFile = new File(auditLocation);
												
												if (auditLocationFile.exists()) {
													
													SelnolinUtils.info("pokerstars zoom already configured");
													
													// The continue skips the rewrite only for this
													// client; the rest of the list is still checked in
													// this run.
													timer.cancel();
													
													SelnolinApplication.getPokerstarsZoomMonitoringService().watchZoomFolder(auditLocationFile.getAbsolutePath());
													
													continue;
												} else {
													SelnolinUtils.info("pokerstars location bad " + auditLocationFile.getAbsolutePath());
												}
											}
											
											else {
												SelnolinUtils.info("pokerstars line3 bad " + line3);
											}
										}
										
										else {
											SelnolinUtils.info("pokerstars line2 bad " + line2);
										}
									}
									
									else {
										SelnolinUtils.info("pokerstars line1 bad " + line1);
									}
									
									
								} catch (Exception e) {
									SelnolinUtils.error("Error with pokerars audit file",e);
								}
								
								
							} else {
								SelnolinUtils.info("pokerstars [" + client + "] audit location doesn't exist " + auditFile.toString());
							}
							
							
							
							// Reached when the audit file is missing or does not point at an
							// existing folder; polling stops and the file is rewritten.
							timer.cancel();
							
							initZoom(auditFile);
						}
					}
				}
				
			}
		}, 1L*1000, 1L*1000);
	}

	/**
	 * Collects the command paths of live processes that contain processName. It returns the first
	 * path that includes "Contents/MacOS/" and has at most one "/Contents/", so an app nested in
	 * another bundle, such as ".../Contents/Frameworks/B.app/Contents/MacOS/B", is skipped.
	 * Processes without a visible command map to "" and do not match. The result is null when
	 * nothing matches or the lookup throws.
	 */
	public static String findProcessPath(String processName) {
		try {
			List<String> pokerStarsApps = ProcessHandle.allProcesses()
		            .filter(ProcessHandle::isAlive) // Only running processes
		            .map(process -> process.info().command().orElse("")) // Get the command path
		            .filter(command -> command.contains(processName)) // Filter by process name
		            .collect(Collectors.toList());
			
			if (!pokerStarsApps.isEmpty()) {
				// Return the first potential match
				for (String path : pokerStarsApps) {
					if (path.contains("Contents/MacOS/") && path.indexOf("/Contents/") == path.lastIndexOf("/Contents/")) {
						return path;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	static {
		// Runs once, when the class is loaded, so the registered instance exists before init is
		// called.
		MacOSPokerStarsImportService service = new MacOSPokerStarsImportService();
		SelnolinApplication.setPokerStarsImportService(service);
	}
	
	/**
	 * Guards initZoom so the file is rewritten and the dialog shown at most once per instance.
	 */
	private boolean inited = false;
	
	private void initZoom(Path auditFile) {
		
		if (!inited) {
			
			// Logs the call stack of the zoom initialisation
			try {
				throw new Exception("init zoom");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			SelnolinUtils.info("pokerstars zoom configuration");
			
			inited = true;
			
	    	try {
		    	// mkdirs leaves an existing folder as it is; its result is not checked.
		    	File zoomTempFolder = new File(System.getProperty("user.home"),".zoom");
		    	zoomTempFolder.mkdirs();
		    	
	    		
	    		// CREATE with TRUNCATE_EXISTING replaces the whole file with the three lines that
	    		// init's check accepts on its next poll.
	    		StandardOpenOption[] options = new StandardOpenOption[] {StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE};
	    		try (BufferedWriter writer = Files.newBufferedWriter(auditFile, StandardCharsets.UTF_8, options)) {
	    			writer.write("[Audit]" + System.lineSeparator());
	    			writer.write("Enabled=1" + System.lineSeparator());
	    			writer.write("Path=" + zoomTempFolder.getAbsolutePath());
	    	    } catch (IOException e) {
	    	    	e.printStackTrace();
	    	    } 
	    		
	    		SelnolinUtils.info("pokerstars zoom configured");
				
				// Watching starts even if the write failed, because that IOException is caught
				// inside.
				SelnolinApplication.getPokerstarsZoomMonitoringService().watchZoomFolder(zoomTempFolder.getAbsolutePath());
				
				// Shows the localized message stored under the key zoom.restart.
				JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("zoom.restart"),
						"Pokerstars Zoom", JOptionPane.INFORMATION_MESSAGE);
    		} catch (Exception e) {
    			SelnolinUtils.error("pokerstars zoom configuration failed", e);
    		}
		}
	}

	/**
	 * Scans the file line by line. Any client header line starts a hand, and its number is parsed;
	 * once the number equals handNum, every line is captured until the next header. The result is
	 * "" if the hand is absent or reading fails.
	 */
	public String getTextOfHand(File file, long handNum, long tid, String sessionName) {
		
		String text = "";
		
		Reader reader = null;
		BufferedReader buffer = null;

		boolean handFound = false;

		try {
			reader = new InputStreamReader(new FileInputStream(file), charset);
			buffer = new BufferedReader(reader);
			
			String line = null;
			
			while ((line=buffer.readLine()) != null) {
				
				if (line.contains("PokerStars Game") || line.contains("PokerStars Hand") 
						|| line.contains("Sisal Game") || line.contains("Sisal Hand") || line.contains("Sisal Zoom Hand")
						|| line.contains("PokerStars Home Game Hand #")|| line.contains("PokerStars Zoom Hand #")|| line.contains("Zoom Tournament")) {
					
					// The first header after the target hand ends the capture.
					if (handFound) {
						break;
					}
					
					boolean isHomeGame = false;
					
					if (line.contains("PokerStars Game") || line.contains("PokerStars Hand") 
							|| line.contains("Sisal Game") || line.contains("Sisal Hand") 
							|| line.contains("Sisal Zoom Hand")) {
						isHomeGame = false;
					} else {
						if (line.contains("PokerStars Home Game Hand #")) {
							isHomeGame = true;
						} else if (line.contains("PokerStars Zoom Hand #")) {
							// Zoom hands are read like regular hands
						}
					}
					long currentHandNum = 0l;
					
					try {
						String strNum = PokerStarsImport.getHandNumString(line, isHomeGame);
						// Dashes are removed before parsing, so "123-456" becomes 123456; if
						// parsing fails currentHandNum stays 0, and that header then matches only
						// when handNum is 0.
						strNum = strNum.replace("-", "");
						currentHandNum = Long.parseLong(strNum.trim());
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(),e);
					}
					
					
					if (currentHandNum == handNum) {
						handFound = true;
					}
				}

				// The matching header itself is captured, since handFound is set before this
				// check.
				if (handFound) {
					text += line + "\n";
				}
				
			}
			
			
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(),e);
		} finally {
			// Either reader may still be null here; the empty catches absorb that.
			try {reader.close();} catch (Exception e) {}
			try {buffer.close();} catch (Exception e) {}
		}

		return text;
	}
	
	public void checkFolders(Room site) {
		// "" picks the default paths. Any other value is lowercased for the preference file and
		// uppercased for the folder, so "Fr" gives ".user.fr.ini" and a folder name ending in
		// "FR".
		String[] extensions = new String[] {"", "Be", "It", "Es", "Fr", "Dk", "Net", "Ee", "Bg", "Uk", "Eu",  "Pt"};
		
		for (String extension : extensions) {
			checkFolders(site, extension);
		}
	}
	
	
	private void checkFolders(Room site, String extension) {

		RoomService roomService = SelnolinApplication.getRoomService();
		
		try {
			// The current user's ~/Library/Preferences file; any failure here is dropped silently.
			File userIniFile = new File(System.getProperty("user.home"), "Library");
			userIniFile = new File(userIniFile, "Preferences");
			if (extension.isEmpty()) {
				userIniFile = new File(userIniFile, "com.pokerstars.user.ini");
			} else {
				userIniFile = new File(userIniFile, "com.pokerstars.user." + extension.toLowerCase() + ".ini");
			}
			
			readFileUserIniPS(userIniFile, site);
			
		} catch (Exception e) {
		}
		
		try {
			// Lists every entry beside the home directory, which treats each sibling folder as
			// another user's home.
			File[] usersDirs = new File(System.getProperty("user.home")).getParentFile().listFiles();
			
			
			for (File userDir : usersDirs) {
				if (userDir.isDirectory()) {
					File userIniFile = new File(userDir, "Library");
					userIniFile = new File(userIniFile, "Application Support");
					if (extension.isEmpty()) {
						userIniFile = new File(userIniFile, "PokerStars");
					} else {
						userIniFile = new File(userIniFile, "PokerStars" + extension.toUpperCase());
					}
					userIniFile = new File(userIniFile, "user.ini");
					
					if (userIniFile.exists()) {
						try {
							readFileUserIniPS(userIniFile, site);
						} catch (Exception e2) {
							SelnolinUtils.error(e2.getMessage(),e2);
						}
					}
					
					File folder = new File(userDir, "Library");
					folder = new File(folder, "Application Support");
					if (extension.isEmpty()) {
						folder = new File(folder, "PokerStars");
					} else {
						folder = new File(folder, "PokerStars" + extension.toUpperCase());
					}
					
					File hhFolder = new File(folder, "HandHistory");
					
					// A folder is added only when it is a directory and the room does not already
					// hold it, so repeated scans add no duplicates.
					if (hhFolder.isDirectory() && !site.folderExists(hhFolder)) {
						roomService.addHandHistoryFolder(site, hhFolder);
					}
					
					File tsFolder = new File(folder, "TournSummary");
					
					if (tsFolder.isDirectory() && !site.folderExists(tsFolder)) {
						roomService.addHandHistoryFolder(site, tsFolder);
					}
				}
			}
				
		} catch (Exception e) {
		}
		
		
	}

    
	/**
	 * Reads SaveMyHandsPath and SaveMyTournSummariesPath. When a configured path is missing it
	 * falls back to HandHistory or TournSummary beside user.ini. The parent folder is deregistered
	 * and each of its subdirectories is registered in its place; an error on one line is logged
	 * and the next line is still read.
	 */
	private boolean readFileUserIniPS(File userIniFile, Room site) throws Exception  {
		
		RoomService roomService = SelnolinApplication.getRoomService();
		
		boolean repFound = false;
		
		BufferedReader buf = null;
		
		try {
			String line = null;

			if (userIniFile.exists()) {

				FileReader reader = new FileReader(userIniFile);

				buf = new BufferedReader(reader);

				while ((line=buf.readLine()) != null) {
						try {
							if (line.startsWith("SaveMyHandsPath=")) {
								// replace removes every occurrence of the key, not only the
								// leading one.
								String pathHistory = line.replace("SaveMyHandsPath=", "");
								File file = new File(pathHistory);

								if (!file.exists()) {
									File currentRep = userIniFile.getParentFile();
									file = new File(currentRep, "HandHistory");
								}

								if (file.exists()) {
									if (site.folderExists(file)) {
										roomService.removeHandHistoryFolder(site.getRoomType(), file, false);
									}

									// listFiles returns null if the path is a plain file; the loop
									// then throws and the per-line catch logs it.
									File[] children = file.listFiles();

									for (File child : children) {
										// The canonical path resolves symbolic links and "..", so
										// a linked folder is stored under its target path.
										File canonicalFile = new File(child.getCanonicalPath());
										if (canonicalFile.isDirectory()) {
											if (!site.folderExists(canonicalFile)) {
												roomService.addHandHistoryFolder(site, canonicalFile);
											}
										}
									}
								}
							} else if (line.startsWith("SaveMyTournSummariesPath=")) {
								String pathSummary = line.replace("SaveMyTournSummariesPath=", "");
								File file = new File(pathSummary);

								if (!file.exists()) {
									File currentRep = userIniFile.getParentFile();
									file = new File(currentRep, "TournSummary");
								}

								if (file.exists()) {
									if (site.folderExists(file)) {
										roomService.removeHandHistoryFolder(site.getRoomType(), file, false);
									}

									File[] children = file.listFiles();

									for (File child : children) {
										File canonicalFile = new File(child.getCanonicalPath());
										if (canonicalFile.isDirectory()) {
											if (!site.folderExists(canonicalFile)) {
												roomService.addHandHistoryFolder(site, canonicalFile);
											}
										}

									}
								}
							}
						} catch (Exception e2) {
							SelnolinUtils.error(e2.getMessage(),e2);
						}
				}
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(),e);
		} finally {
			// buf is null when the file does not exist; closing it also closes the FileReader.
			try {buf.close();} catch (Exception e) {}
		}

		return repFound;
	}
}
