package com.selnolin.x3.gui.monitoring;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections4.map.HashedMap;

/**
 * Polls the registered Zoom folders for hand files and records each parsed hand as the last Zoom
 * hand of its table.
 */
public class PokerstarsZoomMonitoringService implements GlobalVariables {
	
	/**
	 * Keyed by file name, so each file in a watched folder is read and parsed at most once.
	 */
	final HashedMap<String, String> hands = new HashedMap<String, String>();

	private List<String> zoomTempFolders = new CopyOnWriteArrayList<String>();
	private Timer timer = new Timer();
	
	public PokerstarsZoomMonitoringService() {
		SelnolinUtils.info(getClass().getName() + " created");
	}
	
	/**
	 * Hand loading runs on this single thread, away from the polling thread.
	 */
	private final Timer sleepTimer = new Timer(getClass().getName());
	private final Hashtable<String, String> handPseudos = new Hashtable<String, String>();
    private final Hashtable<String, PokerHand> lastZoomHands = new Hashtable<String, PokerHand>();
    
    public void start() {
    	SelnolinUtils.info("pokerstars zoom watching...");
		if(timer != null) {
			try{
				timer.cancel();
			} catch(Exception e1) {}			
		}
		timer = new Timer();
		// The first poll runs after 10 ms, then every 10 ms. A poll only happens while at least
		// one folder is registered and the POKERSTARS room is activated.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {	
				if(zoomTempFolders.size() > 0 && SelnolinApplication.getRoomService().getRoom(RoomVariables.RoomType.POKERSTARS).isActivated()) {
					for(String zoomTempFolder : zoomTempFolders) {
						File zoomFolder = new File(zoomTempFolder);
						File[] zoomFiles = zoomFolder.listFiles();
						if(zoomFiles == null) continue;
						for(File file : zoomFiles) {
							if(file.isFile() && file.canRead()) {					
								String name = file.getName();
								if(!hands.containsKey(name)) {								
									try {
										String handStr = new String(Files.readAllBytes(Paths.get(file.getAbsolutePath())));
										// The file is recorded before parsing, so a file that
										// fails to parse is not retried on later polls.
										hands.put(name, handStr);								
										SelnolinUtils.info("ZOOM audit file " + name);
									
										// The content is split on a comma followed by two spaces
										// into key=value pairs.
										String [] parts = handStr.split(",  ");
										Properties props = new Properties();
										String key = null, value = null;
										for(String part : parts) {
											String[] values = part.split("=");
											key = values[0];
											// The value is everything after the first "=", so
											// values that contain "=" stay whole.
											value = part.substring(part.indexOf("=")+1);
											props.setProperty(key, value);
										}
										
										float smallBlind = Float.parseFloat(props.getProperty("smallblind").replace(",", "."));
										float bigBlind = Float.parseFloat(props.getProperty("bigblind").replace(",", "."));
										String tableName = props.getProperty("tablenumber");
																			
										// mtt is set only when the first space-separated word of
										// tablenumber parses as a long. tableName then becomes
										// that number, for example "0123 X" becomes "123".
										boolean mtt = false;
										try {
											String [] splits = tableName.split(" ");
											tableName = "" + Long.parseLong(splits[0]);
											mtt = true;
										} catch(Exception e) {}
										
										long handNum = Long.parseLong(props.getProperty("hand"));
										int seats = Integer.parseInt(props.getProperty("maxseats")); 
										String hero = URLDecoder.decode(props.getProperty("user"), "UTF-8");
										

										PokerHand hand = new PokerHand();
										hand.setRoomType(RoomVariables.RoomType.POKERSTARS);
										hand.setNbSeats(seats);
										hand.setHandNum(handNum);
										hand.setSessionName(tableName);
										hand.setHero(new PokerPlayer(hero));
										hand.setBigBlind(bigBlind);
										hand.setSmallBlind(smallBlind);
										
										// Seats with no entry or an empty decoded name are stored
										// as null.
										for(int seat=1; seat<=seats; seat++) {
											if(props.containsKey("seat" + seat)) {
												String pseudo = URLDecoder.decode(props.getProperty("seat" + seat), "UTF-8");
												if(!pseudo.isEmpty()) {
													float chips = Float.parseFloat(props.getProperty("seat" + seat + "stack").replace(",", "."));
													PokerPlayer player = new PokerPlayer(pseudo);
													player.setRoomType(RoomVariables.RoomType.POKERSTARS);
													player.setSeat(seat);
													player.setChips(chips);
													hand.setPlayer(seat, player);
													// The hero's seat is taken from the seat whose
													// decoded name equals the decoded user.
													if(hand.getHero().getPseudo().equals(pseudo)) {
														hand.getHero().setSeat(seat);
													}
												} else {
													hand.setPlayer(seat, null);
												}									
											} else {
												hand.setPlayer(seat, null);
											}
											
										}
										
										// The raw blind strings are passed, not the parsed floats,
										// because they are matched against file names.
										final File f = findZoomFile(tableName, props.getProperty("smallblind"), props.getProperty("bigblind"), mtt);
										// An empty table name, or one starting with "#", is
										// resolved from open window titles. It keys lastZoomHands
										// and the loadZoom call.
										final String finalTableName = (!tableName.isEmpty() && !tableName.startsWith("#")) ? tableName  : findOpenTableName(tableName, file.getName(), props.getProperty("smallblind"), props.getProperty("bigblind"));									
										// Only the newest hand per table is kept.
										removeGame(finalTableName);
										addGame(finalTableName, hand);
										
										if(f!=null)
											sleepTimer.schedule(new TimerTask(){
												public void run(){
													SelnolinApplication.getFileMonitoringService().loadZoom(f.getAbsolutePath(), hand, finalTableName);
												}
											}, 0);
										else 
											SelnolinUtils.error("ZOOM DID NOT FIND FILE for " + tableName);												
	
									} catch (Exception e) {
										// A missing or malformed property lands here, and only
										// this file is skipped.
										SelnolinUtils.error("Couldn't load zoom hand " + name, e);
									}								
								}		
							}
						}
					}				
				}
			}
		}, 10, 10);
    }

	/**
	 * Returns tableName unchanged when it is neither empty nor "#"-prefixed, or when no window
	 * matches.
	 */
	private String findOpenTableName(String tableName, String fileName, String smallBlind, String bigBlind) {
		if(tableName.isEmpty()) {
			List<INativeWindow> list = SelnolinApplication.getNativeWindowManager().getAllWindows();
			for(INativeWindow wnd : list) {
				try {
					String title = wnd.getWindowText();
					// With an empty name this only requires " - " in the title, and titles
					// containing "#" are excluded. The text before the first " - " is returned.
					if(wnd.getRoomType() == RoomVariables.RoomType.POKERSTARS && !title.contains("#") && title.contains(tableName + " - ") && title.contains(smallBlind) && title.contains(bigBlind)) {
						tableName = title.split(" - ")[0];
						return tableName;
					}							
				} catch(Exception exc) {
					exc.printStackTrace();
				}
			}
			return tableName;
		}
		else if(tableName.startsWith("#")) {
			// A "#" name must appear in the title followed by " - ".
			List<INativeWindow> list = SelnolinApplication.getNativeWindowManager().getAllWindows();
			for(INativeWindow wnd : list) {
				try {
					String title = wnd.getWindowText();
					if(wnd.getRoomType() == RoomVariables.RoomType.POKERSTARS && title.contains(tableName + " - ") && title.contains(smallBlind) && title.contains(bigBlind)) {
						tableName = title.split(" - ")[0];
						return tableName;
					}							
				} catch(Exception exc) {
					exc.printStackTrace();
				}
			}
			return tableName;							
		} else return tableName;			
	}
	
    public void stop() {
    	timer.cancel();
	}
    
    public void removeGame(String tidTemp) {
        lastZoomHands.remove(tidTemp);
    }

    public void addGame(String tidTemp, PokerHand hand) {
    	lastZoomHands.put(tidTemp, hand);
    }
    
    public PokerHand getLastZoomHand(String tidTemp, String reason) {
        PokerHand hand = this.lastZoomHands.get(tidTemp);
        return hand;
    }

	public Hashtable<String, String> getHandPseudos() {
		return handPseudos;
	}

	public void watchZoomFolder(String zoomTempFolder) {
		if(!this.zoomTempFolders.contains(zoomTempFolder)) {
			this.zoomTempFolders.add(zoomTempFolder);
			SelnolinUtils.info("pokerstars zoom folder set to " + zoomTempFolder);
		}
	}
	
	
	protected static  String charset = "UTF-8";
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    
    private HashedMap<String, String> foundFileNames = new HashedMap<String, String>();
    
    public File findZoomFile(String sessionName, String smallblind, String bigblind, boolean mtt) {
    	// Only non-tournament files whose first line has been checked are cached.
    	if(foundFileNames.containsKey(sessionName))
    		return new File(foundFileNames.get(sessionName));
    	
		Set<String> files = SelnolinApplication.getFileMonitoringService().getLastManagedFilePaths().keySet();

		// Tournament files are matched by name and first line and are never cached.
		if(mtt) {
			
			File finalFile = null;
			
			for(String filePath : files) {
				File file = new File(filePath);
				// Files are drawn only from the file monitoring service's last managed paths.
				if(file.exists() && file.getName().contains(sessionName) && file.getName().startsWith("HH")) {
					Reader checkZoomReader = null;
					BufferedReader checkZoomBuffer = null;
					try {
						checkZoomReader = new InputStreamReader(new FileInputStream(file), charset);
						checkZoomBuffer = new BufferedReader(checkZoomReader);
						String firstLine = checkZoomBuffer.readLine();					
						if(firstLine.contains("Zoom Tournament ")) {
							SelnolinUtils.info("searchable FileName matched");
							finalFile  = file;
							break;
						}
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						IOUtils.closeQuietly(checkZoomReader);
						IOUtils.closeQuietly(checkZoomBuffer);					
					}							
				}
			}	
			return finalFile;
		} else {

	        final List<String> expectedFileNames = new ArrayList<String>();
	        // The additions accumulate: +1 gives tomorrow, -1 gives today, and -1 again gives
	        // yesterday.
	        int[] addedHours = new int[]{1,-1,-1};
	        Calendar date = Calendar.getInstance();
	        for(int addedHour:addedHours) {
		        date.add(Calendar.HOUR_OF_DAY, 24*addedHour);
		        // There are four prefixes per day: plain, "N", "TN", and with "/" replaced by "-".
		        // For example, "A/B" gives "HH<yyyyMMdd> A-B ".
		        expectedFileNames.add("HH" + format.format(date.getTime()) + " " + sessionName + " ");
		        expectedFileNames.add("HH" + format.format(date.getTime()) + " " + "N" + sessionName + " ");
		        expectedFileNames.add("HH" + format.format(date.getTime()) + " " + "TN" + sessionName + " ");
		        expectedFileNames.add("HH" + format.format(date.getTime()) + " " + sessionName.replace("/", "-") + " ");
	        }
			File finalFile = null;
			
			
			search:
			for(String filePath : files) {
				File file = new File(filePath);
				if(file.exists()) {
					for(String expectedFileName : expectedFileNames) {
						// A name matches only if it also contains both blind strings and has a "#"
						// exactly when sessionName does.
						if(file.getName().startsWith(expectedFileName) && file.getName().contains(smallblind) && file.getName().contains(bigblind) && sessionName.contains("#") == file.getName().contains("#")) {
							finalFile = file;
							SelnolinUtils.info("searchable FileName ok for " + sessionName +":" + finalFile.getName());
							break search;
						}
					}
				}
			}

			// A name match is only returned if the first line names a Zoom hand.
			if(finalFile!= null) {
				boolean match = false;
				Reader checkZoomReader = null;
				BufferedReader checkZoomBuffer = null;
				try {
					checkZoomReader = new InputStreamReader(new FileInputStream(finalFile), charset);
					checkZoomBuffer = new BufferedReader(checkZoomReader);
					String firstLine = checkZoomBuffer.readLine();
					if(firstLine.contains("PokerStars Zoom Hand ")||firstLine.contains("Sisal Zoom Hand")||firstLine.contains("Snai Zoom Hand")|| firstLine.contains("Betfair Zoom Hand")) {
						match = true;
						SelnolinUtils.info("searchable FileName matched");
						foundFileNames .put(sessionName, finalFile.getAbsolutePath());
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				} finally {
					IOUtils.closeQuietly(checkZoomReader);
					IOUtils.closeQuietly(checkZoomBuffer);
				}
				if(match)
					return finalFile;							
			}

			
		}
		return null;
	}

}
