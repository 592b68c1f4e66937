/*
 * Decides which native window belongs to a poker session by building string keys for each side and
 * checking whether any key is shared. getWindowKeys derives keys from the window's class name and
 * title through RoomMonitoringUtils. getSessionKeys derives them from the tid, temporary tid,
 * table and name already stored on the game, and isWindowMatchingSession compares the two lists.
 * findRoomWindow runs that test over every window the native window manager reports and keeps
 * those of the game's room type; for IGAMING it narrows several matches by a direct key, then by
 * dropping windows already tied to an active HUD, then by asking the user.
 */
package com.selnolin.x3.gui.monitoring;

import com.selnolin.gui.hud.edition.WindowsManualPane;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.common.RoomWindow;
import com.selnolin.x3.gui.monitoring.common.RoomsMonitoringVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomMonitoringService implements RoomsMonitoringVariables,HudVariables,FilterVariables {
	/**
	 * Static, so the value read by the most recently built instance applies to every instance; it
	 * stays false until one is built.
	 */
	private static boolean DEBUG_MATCHING = false;
	
	public RoomMonitoringService() {
		super();
		SelnolinUtils.info(getClass().getName()+" created");
		// An absent debug.matching parameter leaves debug matching off.
		DEBUG_MATCHING=ParameterService.getParamsPropertiesBoolean("debug.matching", false);
	}
	/**
	 * Reverse lookup that collects every key whose value equals the given one, returning an empty
	 * set when none do; the entry value is the receiver of equals, so a null value in the map
	 * throws.
	 */
	public <K, V> Set<K> getKeys(Map<K, V> map, V value) {
	    Set<K> keys = new HashSet<K>();
	    for (Map.Entry<K, V> entry : map.entrySet()) {
	        if (entry.getValue().equals(value)) {
	            keys.add(entry.getKey());
	        }
	    }
	    return keys;
	}
	/**
	 * Keys take the forms roomType_tid, roomType_tid_table, roomType_tidTmp or
	 * roomType_tid_tidTmp, using the enum's string form; for example, tid 42 and table 3 give
	 * "X_42_3" for room type X. getSessionKeys must build the same shape for a match to be found.
	 */
	public List<String> getWindowKeys(INativeWindow window,PokerGame game){
		RoomVariables.RoomType roomType=game.getRoomType();
		List<String> keys= new ArrayList<String>();
		String strWindowTitle=window.getWindowText();
		// Markup is stripped from IGAMING titles so that the tid parser sees plain text.
		if (game.getRoomType()==RoomVariables.RoomType.IGAMING) {
			strWindowTitle=escapeIpokerTableName(strWindowTitle);
		}
		String windowClassName=window.getWindowClassName();
		// With the test HUD flag on, either test class name becomes the real one, and each listed
		// test title becomes its paired real title, so test windows produce the same keys as real
		// ones.
		if (RoomMonitoringUtils.TEST_HUD && (windowClassName.equals(RoomMonitoringUtils.TEST_CLASS) || windowClassName.equals(RoomMonitoringUtils.TEST_CLASS_REAL))) {
			windowClassName=RoomMonitoringUtils.TEST_CLASS_REAL;
			for (int k=0;k<RoomMonitoringUtils.TEST_TITLE.length;k++) {
				if (strWindowTitle.equals(RoomMonitoringUtils.TEST_TITLE[k])) {
					strWindowTitle=RoomMonitoringUtils.TEST_TITLE_REAL[k];
				}
			}
		}
		
		//TID
		long tid=RoomMonitoringUtils.getTid(windowClassName, strWindowTitle, roomType,game.getHero().getPseudo());
		// The window overload reads the window's own room type and raw title, not the escaped or
		// test-mapped title computed above.
		String tidTmp=getTidTemp(window, game.getSessionType(), game.getHero().getPseudo());
			
			// Under session type 1 with a positive tid, some room types append the table number
			// and others key on the tid alone. IGAMING adds nothing here and is keyed by temporary
			// tid further down. A window that has a table object skips the table-number branch and
			// falls to the tid-only key.
			if (tid>0 && game.getSessionType()==1) {
				if (roomType == RoomVariables.RoomType.IGAMING) {
					// iGaming tables get no tid key here
				} else if (roomType == RoomVariables.RoomType.WINAMAX && window.getWinamaxTable()==null ){
					keys.add(roomType+"_"+tid);
					int table=getTable(window, game);
					keys.add(roomType+"_"+tid+"_"+table);
				} else if (roomType == RoomVariables.RoomType.PARTYGAMING && game.getSessionType()==1 ){
					int table=getTable(window, game);
					keys.add(roomType+"_"+tid+"_"+table);
				} else if (roomType == RoomVariables.RoomType.WINNING_NETWORK) {
					int table=getTable(window, game);
					keys.add(roomType+"_"+tid+"_"+table);
				} else {
					keys.add(roomType+"_"+tid);
				}
			} else if (tid>0 && game.getSessionType()==2 && roomType == RoomVariables.RoomType.WINNING_NETWORK){
				int table=getTable(window, game);
				keys.add(roomType+"_"+tid+"_"+table);
			}
			
			// An empty temporary tid adds no further keys.
			if (!tidTmp.isEmpty()) {
				SelnolinUtils.error("WindowOfPoker.KEY="+roomType+"_"+tidTmp);
				SelnolinUtils.error("Adding key tmp :"+roomType+"_"+tidTmp);
				// Session type 2 keys on the temporary tid. IGAMING also gets a key with the last
				// space-separated word removed: "Table 12 Turbo" gives "Table 12". String.replace
				// removes every occurrence of that word. A temporary tid made only of spaces
				// splits into an empty array, and the resulting index error is swallowed.
				if (game.getSessionType()==2) {
					keys.add(roomType+"_"+tidTmp);
					if (roomType == RoomVariables.RoomType.IGAMING) {
						try {
							String[] splits=tidTmp.split(" ");
							keys.add(roomType+"_"+tidTmp.replace(splits[splits.length-1], "").trim());
						}catch (Exception eee) {
							// ignored
						}
					}
				} else if (roomType==RoomVariables.RoomType.SWCPOKER){
					keys.add(roomType+"_"+tidTmp);
				} else if (roomType == RoomVariables.RoomType.IGAMING || roomType == RoomVariables.RoomType.PEOPLES_NETWORK) {
					keys.add(roomType+"_"+tid+"_"+tidTmp);
					
					// getAllTids accumulates each tid seen on this window across calls, so every
					// earlier tid is also paired with the current temporary tid. The Long is
					// unboxed, so the comparison is by value and skips the key already added for
					// the current tid.
					if (!window.getAllTids().contains(tid)) {
						window.getAllTids().add(tid);
					}
					for (Long _tid:window.getAllTids() ) {
						if (_tid!=tid) {
							keys.add(roomType+"_"+_tid+"_"+tidTmp);
						}
					}
					keys.add(roomType+"_"+tidTmp);
				}
				
				
			}
			
		return keys;
	}
	/**
	 * Builds the game-side keys in the same shapes as getWindowKeys, so the lists only meet when
	 * both sides derive the same tid, table or temporary tid; getTidTemp() must not be null here.
	 */
	public List<String> getSessionKeys(INativeWindow wnd,PokerGame game){
		// For this room type, three cases return a single key at once. Fast-fold cash games use
		// the temporary tid; a window with a table object under session type 2 uses the trimmed
		// temporary tid; one without it under session type 1 uses tid plus table. Any other case
		// falls through to the general rules.
		if (game.getRoomType()==RoomVariables.RoomType.WINAMAX) {
			if (game.getGameSpecialty()==GameSpecialty.FAST_FOLD_CG_TYPE) {
				List<String> keys= new ArrayList<String>();
				keys.add(game.getRoomType()+"_"+game.getTidTemp());
				return keys;
			} else 
				if (wnd.getWinamaxTable()!=null && game.getSessionType()==2) {
					List<String> keys= new ArrayList<String>();
					keys.add(game.getRoomType()+"_"+game.getTidTemp().trim());
					return keys;
				} else if (wnd.getWinamaxTable()==null && game.getSessionType()==1 ){
					List<String> keys= new ArrayList<String>();
					keys.add(game.getRoomType()+"_"+game.getTid()+"_"+game.getTable());
					return keys;
				}
		}
		List<String> keys= new ArrayList<String>();
		if (game.getTid()>0 && game.getSessionType()==1) {
			if (game.getRoomType() == RoomVariables.RoomType.PARTYGAMING || game.getRoomType()==RoomVariables.RoomType.WINNING_NETWORK) {
				keys.add(game.getRoomType()+"_"+game.getTid()+"_"+game.getTable());
			} else {
				keys.add(game.getRoomType()+"_"+game.getTid());
			}
		}  else if (game.getTid()>0 && game.getSessionType()==2 && game.getRoomType()==RoomVariables.RoomType.WINNING_NETWORK){
			keys.add(game.getRoomType()+"_"+game.getTid()+"_"+game.getTable());
		}
		if (!game.getTidTemp().isEmpty()) {
			if (game.getSessionType()==2) {
				keys.add(game.getRoomType()+"_"+game.getTidTemp());
			} else if (game.getRoomType() == RoomVariables.RoomType.IGAMING || game.getRoomType() == RoomVariables.RoomType.PEOPLES_NETWORK) {
				keys.add(game.getRoomType()+"_"+game.getTid()+"_"+game.getTidTemp());
				keys.add(game.getRoomType()+"_"+game.getTidTemp());
			}
		}
		// Under session type 1 this room type keys on the temporary tid, or on the game name when
		// that is empty.
		if (game.getRoomType()==RoomVariables.RoomType.SWCPOKER && game.getSessionType()==1) {
			keys.add(game.getRoomType()+"_"+(game.getTidTemp().isEmpty()?game.getName():game.getTidTemp()));
		}
				
		
		return keys;
	}
	
	/**
	 * Returns true as soon as any non-blank session key equals any window key. When the caller
	 * passes wasOK true, fast-fold tournament sessions return true without computing keys;
	 * findRoomWindow always passes false.
	 */
	public boolean isWindowMatchingSession(PokerGame game,INativeWindow wnd,boolean wasOK) {
		if (DEBUG_MATCHING) {
			return isWindowMatchingSessionDebug(game, wnd);
		}
		if (wasOK && (game.getGameSpecialty()==GameSpecialty.FAST_FOLD_MTT_KO_TYPE || game.getGameSpecialty()==GameSpecialty.FAST_FOLD_MTT_TYPE)){
			return true;
		}
		List<String> sessionKeys= getSessionKeys(wnd,game);
		List<String> windowKeys= getWindowKeys(wnd,game);
		for (String sessionKey:sessionKeys) {
			if (!sessionKey.trim().isEmpty()) {
				for (String windowKey:windowKeys) {
					if (windowKey.equals(sessionKey)) {
						return true;
					}
				}
			}
			
		}
		return false;
	}

	/**
	 * Same comparison with every step logged; it has no wasOK shortcut, so with debug matching on,
	 * fast-fold tournament sessions are always compared by key.
	 */
	public boolean isWindowMatchingSessionDebug(PokerGame game,INativeWindow wnd) {
		
		List<String> sessionKeys= getSessionKeys(wnd,game);
		List<String> windowKeys= getWindowKeys(wnd,game);
		SelnolinUtils.info("Window game tid "+game.getTid());
		SelnolinUtils.info("Window game tid temp "+game.getTidTemp());
		SelnolinUtils.info("Window keys for "+wnd.getWindowText()+" : "+windowKeys.size());
		SelnolinUtils.info("session keys for "+game.getName());
		for (String sessionKey:sessionKeys) {
			SelnolinUtils.info("---------------------");
			SelnolinUtils.info(">session key:"+sessionKey);
			if (!sessionKey.trim().isEmpty()) {
				for (String windowKey:windowKeys) {
					if (windowKey.equals(sessionKey)) {
						SelnolinUtils.info("window key matching :"+windowKey+" matching sessionKey "+sessionKey+", window is "+wnd);
						return true;
					} else {
						SelnolinUtils.info("window key NOT matching:"+windowKey+" matching sessionKey "+sessionKey+", window is "+wnd);
					}
				}
			}
			
		}
		return false;
	}
	/**
	 * Markup is removed with no space inserted: "0,01<span>&nbsp;</span>€" becomes "0,01€".
	 */
	private static String escapeIpokerTableName(String textWindow){
		textWindow=textWindow.replace("<span>", "");
		textWindow=textWindow.replace("</span>", "");
		textWindow=textWindow.replace("&nbsp;", "");
		return textWindow;
	}
	public RoomWindow findRoomWindow(PokerGame game) {
		// Windows whose title is empty after markup stripping are skipped.
		List<INativeWindow> list=SelnolinApplication.getNativeWindowManager().getAllWindows();
		List<RoomWindow> matching=new ArrayList<RoomWindow>();
		for (INativeWindow wnd:list) {
			RoomWindow windowOfPoker;
			String textWindow=wnd.getWindowText();
			if (game.getRoomType()==RoomVariables.RoomType.IGAMING) {
				textWindow=escapeIpokerTableName(textWindow);
			}
			if (!textWindow.isEmpty()) {
				RoomVariables.RoomType roomType=wnd.getRoomType();
				// Replayer windows are reclassified from class name and title, so a replayed table
				// can be compared with its room's sessions.
				if (roomType==RoomVariables.RoomType.REPLAYER) {
					roomType=RoomMonitoringUtils.getRoomType(wnd.getWindowClassName(), textWindow);
				}
				if (roomType==game.getRoomType()) {
					if (isWindowMatchingSession(game,wnd,false)) {
						SelnolinUtils.info("findRoomWindow matching : "+textWindow+", room:"+roomType.name());
						windowOfPoker=new RoomWindow(wnd, roomType);
						matching.add(windowOfPoker);
					} else {
						SelnolinUtils.info("findRoomWindow not matching : "+textWindow+", room:"+roomType.name());
					}
				}
					
				
			}
		}

		// A single match is returned as is. Several IGAMING matches are narrowed below, while
		// several matches of any other room type are only logged and give null, as does no match.
		if (matching.size()==1) {
			return matching.get(0);
		} else if (matching.size()>1 && game.getRoomType()==RoomVariables.RoomType.IGAMING) {
			SelnolinUtils.info("findRoomWindow, nb found:"+matching.size());
			List<RoomWindow> windowToRemove=new ArrayList<>();
			for (RoomWindow window:matching) {
				INativeWindow wnd=window.getWindow();
				// Direct match looks for the roomType_tid_tidTemp shape, which getWindowKeys adds
				// for IGAMING outside session type 2.
				String sessionKey= game.getRoomType()+"_"+game.getTid()+"_"+game.getTidTemp();
				SelnolinUtils.info("session key for ["+game.getName()+"] to find:"+sessionKey);
				List<String> windowKeys= getWindowKeys(wnd,game);
					for (String windowKey:windowKeys) {
						if (windowKey.equals(sessionKey)) {
							SelnolinUtils.info("found direct match !");
							return window;
						} else {
							SelnolinUtils.info("no match for "+windowKey);
						}
					}
			}
			SelnolinUtils.info("didn't find direct match !");
			// Each remaining candidate is refreshed. Windows whose refresh throws, or that are
			// already the room window of an active HUD with a game, are dropped; one survivor is
			// returned, none gives null, and otherwise the user picks.
			for (RoomWindow window:matching) {
				try {
					window.getWindow().updateWindow();
					for (HUD hud:HUD.getActiveHUDs()) {
						if (hud.getGame()!=null && hud.getRoomWindow().equals(window)) {
							windowToRemove.add(window);
						}
					}
				}catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
					windowToRemove.add(window);
				}
			}
			SelnolinUtils.info("to remove"+windowToRemove.size());
			for (RoomWindow window:windowToRemove) {
				matching.remove(window);
			}
			if (matching.size()==0) {
				return null;
			}
			if (matching.size()==1) {
				return matching.get(0);
			}
			return WindowsManualPane.askUserForWindows(matching, game);
		}  else if (matching.size()>1 && game.getRoomType()!=RoomVariables.RoomType.IGAMING) {
			SelnolinUtils.info("WARNING:FOUND MULTIPLE MATCHING WINDOWS");
			for (RoomWindow window:matching) {
				SelnolinUtils.info("FOUND MATCHING WINDOW:"+window.getWindow().getWindowText()+"/"+window.getWindow().getWindowClassName());
			}
		}
		return null;
	}
	
	/**
	 * Without a table object, parsing is delegated; with one, the trimmed title itself is the
	 * temporary tid, stripped of markup for IGAMING. Any exception, such as trim on a null title,
	 * yields an empty string.
	 */
	public String getTidTemp(INativeWindow window,int sessionType,String pseudo) {
		if (window.getWinamaxTable()==null) {
			return RoomMonitoringUtils.getTidTemp(window.getWindowClassName(), window.getWindowText(), window.getRoomType(),sessionType,pseudo);
		} else {
			try {
				if (window.getRoomType()==RoomVariables.RoomType.IGAMING) {
					String textWindow=window.getWindowText().trim();
					textWindow=escapeIpokerTableName(textWindow);
					return textWindow;
				} else {
					return window.getWindowText().trim();
				}
			} catch (Exception e) {
				return "";
			}
		}
		
	
	}
	public String getTidTemp(String windowClassName,String strWindowTitle,RoomVariables.RoomType roomType,int sessionType,String pseudo) {
		return RoomMonitoringUtils.getTidTemp(windowClassName, strWindowTitle, roomType,sessionType,pseudo);
	}
	
	public int getTable(INativeWindow window,PokerGame game) {
		return RoomMonitoringUtils.getTable(window, game);
	}

	/**
	 * Returns the first window whose class name starts with one of the listed prefixes and whose
	 * title marks a replay, or null when none does.
	 */
	public INativeWindow getReplayWindow() {
		List<INativeWindow> list=SelnolinApplication.getNativeWindowManager().getAllWindows();
		for (INativeWindow wnd:list) {
			String classWindow=wnd.getWindowClassName();
			String textWindow=wnd.getWindowText();
			if ((classWindow.startsWith("SunAwtFrame") || classWindow.startsWith("SelnolinWindow") || classWindow.startsWith("Launcher") || classWindow.startsWith("Selnolin")) && (textWindow.startsWith("Replay :") || textWindow.equals("SELNOLIN Replay"))) {
				return wnd;
			}	
		}
		return null;
	}
	/**
	 * Prints a sample title before and after markup stripping.
	 */
	public static void main(String... args) {
		String text="[FR]  Albi 560237916 | NL Hold'em | 0,01<span>&nbsp;</span>€/0,02<span>&nbsp;</span>€     v.24.9.1.4";
		System.out.println(text);
		text=escapeIpokerTableName(text);
		System.out.println(text);
	}
	
}
