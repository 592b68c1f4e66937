/*
 * Classifies a native poker-client window into a RoomType from its window class name and title,
 * then reads identifiers out of that title: a numeric id (getTid), a textual key (getTidTemp) and
 * a table number (getTable). init has to run before classification, because it fills the static
 * per-room class-matcher lists that getRoomType checks, and it reads the optional
 * params.properties test switches. The TEST_* fields are shared by every parser: when the test HUD
 * is on and the class name equals a test class, a title listed in TEST_TITLE is swapped for the
 * entry at the same index in TEST_TITLE_REAL before parsing. getTable for PEOPLES_NETWORK reuses
 * getTidTemp, so changes to that key format also change table numbers. Many branches fall back to
 * defaults (0, -1, "" or 1), but some parse without a try block and let NumberFormatException or
 * index errors reach the caller.
 */
package com.selnolin.x3.gui.monitoring;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.StringVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.common.RoomWindowClassMatcher;
import com.selnolin.x3.gui.monitoring.common.RoomsMonitoringVariables;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxTable;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static state and static methods, so no instance is ever needed; the implemented
 * interfaces supply constants used here without qualification.
 */
public class RoomMonitoringUtils implements RoomVariables, RoomsMonitoringVariables, PokerVariables, StringVariables {
	
	// TEST HUD WINDOWS
	public static boolean TEST_HUD = false;
	/**
	 * Window class name that marks a window as the test window; getRoomType and getTable also
	 * treat TEST_CLASS_REAL as a test class.
	 */
	public static String TEST_CLASS = null;
	/**
	 * Class name that getRoomType and getTable substitute for a test window, so the test window is
	 * classified like a real client window.
	 */
	public static String TEST_CLASS_REAL = null;
	/**
	 * Test titles split on ";" from hud.test.title; index k is paired with TEST_TITLE_REAL[k], so
	 * that array needs at least as many entries as this one.
	 */
	public static String[] TEST_TITLE = null;
	/**
	 * Real titles parallel to TEST_TITLE; the lookups read it with the same index k, so a shorter
	 * array makes those lookups throw.
	 */
	public static String[] TEST_TITLE_REAL = null;
	/**
	 * A second, separate split of the same property, so it is a distinct array from
	 * TEST_TITLE_REAL and writes to one do not show in the other.
	 */
	public static String[] TEST_TITLE_REAL_INIT = null;
	
	// TEST LIVE FILE
	public static boolean TEST_LIVE = false;
	/**
	 * Path of the hand-history file handed to RoomMonitoringLiveTester when hud.test.live is
	 * "true".
	 */
	public static String TEST_LIVE_FILE = null;
	/**
	 * Path of the folder handed to RoomMonitoringLiveTester together with TEST_LIVE_FILE.
	 */
	public static String TEST_LIVE_FOLDER = null;

	/**
	 * Appends the matchers for one room, named by fileName, to the given list. It tries the remote
	 * JSON document first and falls back to the bundled resource with the same relative name. If
	 * both fail, the list keeps only what it already held. A null list makes both attempts no-ops.
	 * Entries are appended, not replaced, so calling this twice for one list doubles its entries.
	 */
	public static void downloadWindowMatcher(List<RoomWindowClassMatcher> matchers, String fileName) {
		try {
			// Throwing here jumps straight to the catch block, so before the system is fully
			// initialised the bundled copy is loaded and no download is tried.
			if (!SelnolinUtils.initAllSystem) throw new Exception();
			if (matchers != null) {
				// Downloads the JSON text for this room name from the update host through the
				// application service.
				String matchersFile = SelnolinApplication.getApplicationService().downloadDocument("https://cdn.example/update/matchers/classes/" + fileName + ".json");
				// Parsing runs before addAll, so a download or parse failure adds nothing from the
				// remote copy and the fallback fills the list instead.
				matchers.addAll(RoomWindowClassMatcher.loadRoomWindowClassMatchers(matchersFile));
			}
		} catch (Exception e) {
			// Printed whenever the fallback is used, including the deliberate skip when
			// initAllSystem is false.
			System.err.println("Couldn't load remote " + fileName + " game matchers");
			try {
				if (matchers != null) {
					// Same relative path as the remote document, read from the bundled base
					// content; any failure here is silently dropped.
					String matchersFile = I18NManager.getBaseContent("/matchers/classes/" + fileName + ".json");
					matchers.addAll(RoomWindowClassMatcher.loadRoomWindowClassMatchers(matchersFile));
				}
			} catch (Exception e1) {
			}
		}
	}
	
	/**
	 * Per-room class-name matchers. They stay empty until init runs, and getRoomType checks window
	 * class names against them through RoomWindowClassMatcher.isWindowClassMatched.
	 */
	public static List<RoomWindowClassMatcher> ipokerWindowMatchers = new ArrayList<>();
	public static List<RoomWindowClassMatcher> partyWindowMatchers = new ArrayList<>();
	public static List<RoomWindowClassMatcher> pokerstarsWindowMatchers = new ArrayList<>();
	public static List<RoomWindowClassMatcher> eightNetworkWindowMatchers = new ArrayList<>();
	public static List<RoomWindowClassMatcher> relaxGamingWindowMatchers = new ArrayList<>();
	public static List<RoomWindowClassMatcher> winningNetworkWindowMatchers = new ArrayList<>();

	/**
	 * Loads the six matcher lists, then reads the optional params.properties file from the install
	 * folder to set the test fields and, when asked, start a live tester. It must run before
	 * getRoomType relies on the lists.
	 */
	public static void init() {
		downloadWindowMatcher(ipokerWindowMatchers, "ipoker");
		downloadWindowMatcher(partyWindowMatchers, "partygaming");
		downloadWindowMatcher(pokerstarsWindowMatchers, "pokerstars");
		downloadWindowMatcher(eightNetworkWindowMatchers, "888");
		downloadWindowMatcher(relaxGamingWindowMatchers, "relaxgaming");
		downloadWindowMatcher(winningNetworkWindowMatchers, "winningnetwork");
		
		// Declared outside the try so the finally block can reach them when the file was opened.
		FileReader reader = null;
		BufferedReader buf = null;
		try {
			File file = new File(SelnolinUtils.getInstallFolder(), "params.properties");
			// With no params.properties, every TEST_* field keeps its default (false or null) and
			// test remapping stays off.
			if (file.exists()) {
				reader = new FileReader(file);
				buf = new BufferedReader(reader);
				Properties props = new Properties();
				props.load(buf);
				// hud.test.live is read only inside this block, so live testing needs the hud.test
				// key to be present, even when its value is not "true".
				if (props.containsKey("hud.test")) {
					// Exact, case-sensitive comparison: "TRUE" or "yes" leave the test HUD off.
					TEST_HUD = props.getProperty("hud.test").equals("true");
					if (TEST_HUD) {
						TEST_CLASS = props.getProperty("hud.test.class");
						TEST_CLASS_REAL = props.getProperty("hud.test.class.real");
						// With the test HUD on, hud.test.title and hud.test.title.real are
						// expected; a missing one makes getProperty return null, split throws, and
						// the catch below skips the live settings that follow.
						TEST_TITLE = props.getProperty("hud.test.title").split(";");
						TEST_TITLE_REAL = props.getProperty("hud.test.title.real").split(";");
						// Splits the same property a second time to get an array independent of
						// TEST_TITLE_REAL.
						TEST_TITLE_REAL_INIT = props.getProperty("hud.test.title.real").split(";");
					}
					// Checked whatever the value of hud.test, as long as that key exists.
					if (props.containsKey("hud.test.live")) {
						TEST_LIVE = props.getProperty("hud.test.live").equals("true");
						if (TEST_LIVE) {
							TEST_LIVE_FILE = props.getProperty("hud.test.live.file");
							TEST_LIVE_FOLDER = props.getProperty("hud.test.live.folder");
							
							File hhFile = new File(TEST_LIVE_FILE);
							File watchedFolder = new File(TEST_LIVE_FOLDER);
							
							// Both paths come straight from the properties file; File construction
							// does not check that they exist.
							RoomMonitoringLiveTester tester = new RoomMonitoringLiveTester(hhFile, watchedFolder, 20);
							
							// The tester is started from within init, so live testing begins as
							// soon as the matchers are loaded.
							tester.start();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading properties is printed, and the test fields keep whatever
			// had been set before the failure.
			e.printStackTrace();
		} finally {
			// Each close sits in its own try because either reference is still null when the file
			// is absent or opening it failed; those errors are dropped.
			try {
				buf.close();
			} catch (Exception e) {}
			try {
				reader.close();
			} catch (Exception e) {}
			
		}
	}

	
	//-------------------------------------------------------------
	//------------------------ RoomType ---------------------------
	//-------------------------------------------------------------
	public static RoomType getRoomType(String _windowClassName, String _strWindowTitle) {
		// Concatenating with "" turns null into the text "null", so the equals, contains and
		// startsWith calls below do not throw on null input.
		String windowClassName = "" + _windowClassName;
		String strWindowTitle = "" + _strWindowTitle;

		boolean found = false;

		// For a test window, the class is rewritten to TEST_CLASS_REAL and the title to the real
		// title paired with the first exact TEST_TITLE match; an unmatched title is left as is.
		if (TEST_HUD && (windowClassName.equals(TEST_CLASS) || windowClassName.equals(TEST_CLASS_REAL))) {
			windowClassName = TEST_CLASS_REAL;

			for (int k = 0; k < TEST_TITLE.length; k++) {
				if (strWindowTitle.equals(TEST_TITLE[k])) {
					strWindowTitle = TEST_TITLE_REAL[k];
					found = true;
					break;
				}
			}
		}

		// REPLAYER is the result when nothing matches. The else-if chain commits to the first
		// branch whose condition holds, so a branch with an inner title test can still return
		// REPLAYER without trying later branches, e.g. a class matching the pokerstars matchers
		// with a " Badugi" title.
		RoomType roomType = RoomType.REPLAYER;
		// For the two swcPokerClass names, a cash or tournament title gives SWCPOKER and a lobby
		// title returns REPLAYER at once; the cash and tournament patterns use find(), so they may
		// match anywhere in the title.
		boolean swcPokerClass = windowClassName.equals("Qt5QWindowIcon") || windowClassName.equals("SwC Poker");
	    if (swcPokerClass && (SWCPOKER_CASH_TITLE.matcher(strWindowTitle).find() || SWCPOKER_TOURNAMENT_TITLE.matcher(strWindowTitle).find())) {
	    	roomType = RoomType.SWCPOKER;
		} else if (swcPokerClass && SWCPOKER_LOBBY_TITLE.matcher(strWindowTitle).find()) {
			return roomType;
		} else if (RoomWindowClassMatcher.isWindowClassMatched(eightNetworkWindowMatchers, windowClassName) 
				&& (strWindowTitle.contains(" NLH ")
				|| strWindowTitle.contains(" Blinds:")
				|| strWindowTitle.contains(" FLH ")
				|| strWindowTitle.contains(" PLH ")
				|| strWindowTitle.contains(" PLO "))) {
			// The title tokens are part of the else-if condition, so a class matched by the
			// eightNetwork matchers with a title lacking " NLH ", " Blinds:", " FLH ", " PLH " or
			// " PLO " falls through to the later checks.
			roomType = RoomType.NETWORK_888;
		} 
		else if (RoomWindowClassMatcher.isWindowClassMatched(pokerstarsWindowMatchers, windowClassName)) {
			// A class match alone selects this branch; titles containing " Badugi" keep REPLAYER,
			// and later branches are not tried.
			if (!strWindowTitle.contains(" Badugi")) roomType = RoomType.POKERSTARS;
		} 
		else if (windowClassName.startsWith("PTIODEVICE")) {
			// A "PTIODEVICE" class needs a title naming a game, or one containing " - " that is
			// not a help page, and not ending in lobby. "Paris - 12345" gives IGAMING, while "Help
			// - Rules" and "Main lobby" stay REPLAYER.
			if ((strWindowTitle.contains("NLH")
					|| strWindowTitle.contains("PLO")
					|| strWindowTitle.contains(" Texas Hold'em")
					|| strWindowTitle.contains(" Omaha,")
					|| (strWindowTitle.contains(" - ") && 
							!strWindowTitle.startsWith("Aide - ") && !strWindowTitle.startsWith("Help - ")))
				&& !strWindowTitle.endsWith(" lobby") && !strWindowTitle.endsWith(" Lobby")) {
				roomType = RoomType.IGAMING;
			}
		} 
		
		// ipoker variants
		else if (RoomWindowClassMatcher.isWindowClassMatched(ipokerWindowMatchers, windowClassName)
				&& (strWindowTitle.contains(" Hold'em |") || strWindowTitle.contains(" Omaha |"))) {
			// Second route to IGAMING: a class matched by the ipoker matchers with " Hold'em |" or
			// " Omaha |" in the title.
			roomType = RoomType.IGAMING;
		} else if (RoomWindowClassMatcher.isWindowClassMatched(partyWindowMatchers, windowClassName) 
				&& !strWindowTitle.contains("du tournoi")
				&& !strWindowTitle.contains("Tournament lobby")
				&& (strWindowTitle.contains("Hold'em") || strWindowTitle.contains("Omaha Hi") || (strWindowTitle.contains("(") && strWindowTitle.contains(")")))) {
			// Tournament lobby titles are excluded; otherwise the title needs a game name or both
			// parentheses, e.g. "Alpha (123456)".
			roomType = RoomType.PARTYGAMING;
		} 
		
		//CakePoker begin
		else if (windowClassName.startsWith("HwndWrapper[")) {
			// Any class starting with "HwndWrapper[" is CAKE_POKER whatever the title, so such
			// classes never reach the later branches.
			roomType = RoomType.CAKE_POKER;
		}
		
		//Winamax begin
		else if ((windowClassName.equals("Chrome_WidgetWin_1") || windowClassName.equals("Winamax") || windowClassName.equals("Electron")) 
				&& (strWindowTitle.startsWith("Playground") || strWindowTitle.startsWith("Winamax"))) {
			// Chrome_WidgetWin_1, Winamax or Electron class names count only when the title starts
			// with "Playground" or "Winamax".
			roomType = RoomType.WINAMAX;
		} 
		
		//Winamax begin
		else if ((windowClassName.equals("ApolloRuntimeContentWindow") || windowClassName.equals("Winamax Poker"))
				&& (strWindowTitle.endsWith("/ Real money")
					|| strWindowTitle.endsWith("/ Play money")
					|| strWindowTitle.endsWith(" Argent r\u00e9el")
					|| strWindowTitle.endsWith(" Argent fictif")
					|| (strWindowTitle.contains("(") && strWindowTitle.contains(")")))) {
			// Second WINAMAX route: the older class names, with a title ending in a real-money or
			// play-money marker (English or French) or containing both parentheses.
			roomType = RoomType.WINAMAX;
		} 
		
		// Everest / Betclic
		else if (windowClassName.startsWith("CasinoWndClass") && strWindowTitle.contains("(") && strWindowTitle.contains(")") && !strWindowTitle.contains(" Omaha ")) {
			// "CasinoWndClass" prefix plus parentheses, with Omaha titles excluded.
			roomType = RoomType.EVEREST_BETCLIC_FR;
		} 
		else if (windowClassName.startsWith("FlashHostClass") && strWindowTitle.contains("Texas Hold'em")) {
			// Two class prefixes share the same rule: the title must contain "Texas Hold'em".
			roomType = RoomType.ONGAME;
		}
		else if (windowClassName.startsWith("SunAwtFrame") && strWindowTitle.contains("Texas Hold'em")) {
			// Same rule as the previous branch, for "SunAwtFrame" classes.
			roomType = RoomType.ONGAME;
		}
		
		// peoples network
		else if (windowClassName.equals("QWidget")) {
			// An exact "QWidget" class commits to this branch; the title must name a limit type
			// and must not be a lobby, welcome or registration window.
			if ((strWindowTitle.contains("Hold'em No Limit")
					|| strWindowTitle.contains("No Limit")
					|| strWindowTitle.contains("Hold'em Pot Limit")
					|| strWindowTitle.contains("Pot Limit")
					|| strWindowTitle.contains("Hold'em Fix Limit")
					|| strWindowTitle.contains("Fix Limit")
					|| strWindowTitle.contains("Omaha Pot Limit"))
					&& !strWindowTitle.startsWith("Lobby")
					&& !strWindowTitle.startsWith("Welcome")
					&& !strWindowTitle.contains("Registration")) {
				roomType = RoomType.PEOPLES_NETWORK;
			}
		} 
		
		// winning network
		else if (RoomWindowClassMatcher.isWindowClassMatched(winningNetworkWindowMatchers, windowClassName)) {
			// The title is trimmed before the ")" check, so "Alpha (12345) " qualifies.
			if (strWindowTitle.trim().endsWith(")") || strWindowTitle.contains("Money in play")) {
				roomType = RoomType.WINNING_NETWORK;
			}
		} 
		
		// relax gaming
		else if (RoomWindowClassMatcher.isWindowClassMatched(relaxGamingWindowMatchers, windowClassName, false)
				|| (windowClassName.startsWith("{") && windowClassName.endsWith("}"))) {
			// Either parenthesis is enough here, because the two tests are joined with ||. Class
			// names enclosed in braces are accepted as well as matcher hits.
			if (strWindowTitle.trim().contains("(") || strWindowTitle.contains(")")) {
				roomType = RoomType.RELAXGAMING;
			}
		} 
		
		// Reached by every branch except the lobby early return.
		return roomType;
	}

	/**
	 * Returns a numeric id read from the title according to roomType. Titles with no recognised
	 * pattern, and room types with no branch (PEOPLES_NETWORK, SWCPOKER, ONGAME,
	 * EVEREST_BETCLIC_FR, BARRIERE, REPLAYER), return 0. Several branches return -1 on a caught
	 * parse failure, while the POKERSTARS and CAKE_POKER branches parse without a try block.
	 */
	public static long getTid(String windowClassName, String strWindowTitleOrigin, RoomType roomType, String pseudo) {
		// Null-safe copy of the title, as in getRoomType.
		String strWindowTitle = "" + strWindowTitleOrigin;

		boolean found = false;

		// Unlike getRoomType, this also accepts a title that is already the real one, and it does
		// not stop at the first hit, so the last matching index wins.
		if (TEST_HUD && (windowClassName.equals(TEST_CLASS) || windowClassName.equals(TEST_CLASS_REAL))) {
			for (int k = 0; k < TEST_TITLE.length; k++) {
				if (strWindowTitle.equals(TEST_TITLE[k]) || strWindowTitle.equals(TEST_TITLE_REAL[k])) {
					strWindowTitle = TEST_TITLE_REAL[k];
					found = true;
				}
			}
		}
            // 0 means no id was found; callers see -1 only from the branches that return it
            // explicitly.
            long tid = 0;
	    if (roomType == RoomType.POKERSTARS) {
	        // A POKERSTARS title is parsed only when it ends with " pseudo", contains " pseudo -",
	        // or holds one of the localized logged-in texts; otherwise the result stays 0.
	        if (strWindowTitle.endsWith(" " + pseudo)
	        		|| strWindowTitle.contains(" " + pseudo + " " + "-")
	        		|| isPokerstarsConnected(strWindowTitle))
	        {
	        	// Removes the French-only notice so it cannot hide the timer prefix checks that
	        	// follow.
	        	strWindowTitle = strWindowTitle.replace("Réservé aux joueurs .FR", "");

System.err.println("strWindowTitle:" + strWindowTitle);

	            // Strips a localized session-timer prefix and then the first word after it.
	            // replace removes every occurrence of that word. Example: "Poker Time Left: 01:05
	            // Alpha - Tournament 987654321" becomes "Alpha - Tournament 987654321".
	            if (strWindowTitle.startsWith("Temps de poker restant\u00a0:")) {
	            	strWindowTitle = strWindowTitle.replace("Temps de poker restant\u00a0:", "").trim();
	            	String[] splits = strWindowTitle.split(" ");
	            	strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
	            }
	            else if (strWindowTitle.startsWith("Poker Time Left:")) {
	            	strWindowTitle = strWindowTitle.replace("Poker Time Left:", "").trim();
	            	String[] splits = strWindowTitle.split(" ");
	            	strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
	            }
	            else if (strWindowTitle.startsWith("Tempo restante de poker:")) {
	            	strWindowTitle = strWindowTitle.replace("Tempo restante de poker:", "").trim();
	            	String[] splits = strWindowTitle.split(" ");
	            	strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
	            }
	            else if (strWindowTitle.startsWith("Tempo di poker rimasto:")) {
	            	strWindowTitle = strWindowTitle.replace("Tempo di poker rimasto:", "").trim();
	            	String[] splits = strWindowTitle.split(" ");
	            	strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
	            }
	            else if (strWindowTitle.startsWith("Session:")) {
	            	strWindowTitle = strWindowTitle.replace("Session:", "").trim();
	            	String[] splits = strWindowTitle.split(" ");
	            	strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
	            }
	
	            // Takes the first word after the last " - Tournament". Example: "Alpha -
	            // Tournament 987654321 Table 3" gives 987654321. A word that is not numeric throws
	            // NumberFormatException out of this method, because this branch has no try.
	            if (strWindowTitle.contains(" - Tournament")) {
System.err.println("OK");
	            	int index = strWindowTitle.lastIndexOf(" - Tournament");
	            	if (index != -1) strWindowTitle = strWindowTitle.substring(index + " - Tournament".length());
	                tid = Long.parseLong(strWindowTitle.trim().split(" ")[0]);
	            } else if (strWindowTitle.contains(" - Tournoi")) {
System.err.println("strWindowTitle:" + strWindowTitle);
	                int index = strWindowTitle.lastIndexOf(" - Tournoi");
	                if (index != -1) strWindowTitle = strWindowTitle.substring(index + " - Tournoi".length());
	                tid = Long.parseLong(strWindowTitle.trim().split(" ")[0]);
	            } else if (strWindowTitle.contains(" - Torneo")) {
	                int index = strWindowTitle.lastIndexOf(" - Torneo");
	                if (index != -1) strWindowTitle = strWindowTitle.substring(index + " - Torneo".length());
	                tid = Long.parseLong(strWindowTitle.trim().split(" ")[0]);
	            } else if (strWindowTitle.contains(" - Turnier")) {
	            	int index = strWindowTitle.lastIndexOf(" - Turnier");
	            	if (index != -1) strWindowTitle = strWindowTitle.substring(index + " - Turnier".length());
	            	tid = Long.parseLong(strWindowTitle.trim().split(" ")[0]);
	            } else if (strWindowTitle.contains(" - Toernooi")) {
	            	int index = strWindowTitle.lastIndexOf(" - Toernooi");
	            	if (index != -1) strWindowTitle = strWindowTitle.substring(index + " - Toernooi".length());
	            	tid = Long.parseLong(strWindowTitle.trim().split(" ")[0]);
	            } else if (strWindowTitle.contains(" - Torneio")) {
	            	int index = strWindowTitle.lastIndexOf(" - Torneio");
	            	if (index != -1) strWindowTitle = strWindowTitle.substring(index + " - Torneio".length());
	            	tid = Long.parseLong(strWindowTitle.trim().split(" ")[0]);
			    }
	        }
	    }
	    else if (roomType == RoomType.PARTYGAMING) {
	        // Parse failures in this branch are swallowed and leave 0. The first form reads from
	        // the last "(" to the last ") ": "Hold'em (123456) Table 2" gives 123456.
	        try {
	            if (strWindowTitle.contains("(") && strWindowTitle.contains(") ")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.lastIndexOf("(") + 1);
	                tidStr = tidStr.substring(0, tidStr.lastIndexOf(") "));
	                tid = Long.parseLong(tidStr);
	            } else if (strWindowTitle.contains("(") && strWindowTitle.contains(")")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.lastIndexOf("(") + 1);
	                tidStr = tidStr.substring(0, tidStr.indexOf(")"));
	                tid = Long.parseLong(tidStr);
	            } else if (strWindowTitle.contains("Table  ") && strWindowTitle.contains(" - ")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.indexOf("Table  ") + "Table  ".length());
	                tidStr = tidStr.substring(0, tidStr.indexOf(" - "));
	                tid = Long.parseLong(tidStr.trim());
	            } else if (strWindowTitle.contains("#") && strWindowTitle.contains(" - ")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.indexOf("#") + 1);
	                tidStr = tidStr.substring(0, tidStr.indexOf(" - "));
	                tid = Long.parseLong(tidStr);
	            } else if (strWindowTitle.contains("-  NL Hold'em")) {
	                String tidStr = strWindowTitle.substring(0, strWindowTitle.indexOf("-  NL Hold'em")).trim();
	                String[] splits = tidStr.split(" ");
	                tid = Long.parseLong(splits[splits.length - 1]);
	            }
	        } catch (Exception e) {
	        }
	    }
	    else if (roomType == RoomType.NETWORK_888) {
	        // Each offset equals the length of its marker (18, 5, 7, 8 and 3 characters), and the
	        // id runs to the next space. An id at the very end of the title, with no space after
	        // it, throws; the catch below logs a warning and the result stays 0.
	        try {
	            if (strWindowTitle.contains("ID PARTECIPAZIONE:")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.indexOf("ID PARTECIPAZIONE:") + 18).trim();
	                tidStr = tidStr.substring(0, tidStr.indexOf(" "));
	                tid = Long.parseLong(tidStr);
	            } else if (strWindowTitle.contains(" ID #")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.indexOf(" ID #") + 5);
	                tidStr = tidStr.substring(0, tidStr.indexOf(" "));
	                tid = Long.parseLong(tidStr);
	            } else if (strWindowTitle.contains(" ID n\u00ba ")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.indexOf(" ID n\u00ba ") + 7);
	                tidStr = tidStr.substring(0, tidStr.indexOf(" "));
	                tid = Long.parseLong(tidStr);
	            } else if (strWindowTitle.contains(" ID n. #")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.indexOf(" ID n. #") + 8);
	                tidStr = tidStr.substring(0, tidStr.indexOf(" "));
	                tid = Long.parseLong(tidStr);
	            } else if (strWindowTitle.contains(" ID n. #")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.indexOf(" ID n. #") + 8);
	                tidStr = tidStr.substring(0, tidStr.indexOf(" "));
	                tid = Long.parseLong(tidStr);
	            } else if (strWindowTitle.contains("ID ")) {
	            	String tidStr = strWindowTitle.substring(strWindowTitle.indexOf("ID ") + 3);
	            	tidStr = tidStr.substring(0, tidStr.indexOf(" "));
	                tid = Long.parseLong(tidStr);
	            }
	        } catch (Exception e) {
	            SelnolinUtils.warn("Couldn't get tid from title " + strWindowTitle);
	        }
	    }
	    else if (roomType == RoomType.CAKE_POKER) {
	        // "Ring Game: " is 11 characters, and the id runs to the next space. This branch has
	        // no try, so a bad id or a missing space throws to the caller.
	        if (strWindowTitle.contains("Ring Game: ")) {
	        	String tidStr = strWindowTitle.substring(strWindowTitle.indexOf("Ring Game: ") + 11);
	        	tidStr = tidStr.substring(0, tidStr.indexOf(" "));
	        	tid = Long.parseLong(tidStr);
	        }
	    }
    	else if (roomType == RoomType.WINAMAX) {
    		// Takes the first run of at least nine digits, so shorter numbers such as a table
    		// number are skipped. "Alpha 12 123456789 / Real money" gives 123456789; a run of 20
    		// digits overflows long, throws, and returns -1.
    		try {
				String regex = "\\d{9,}";
		        // Compile the regular expression
		        Pattern pattern = Pattern.compile(regex);
		        Matcher matcher = pattern.matcher(strWindowTitle);
		
		         // Si l'expression régulière trouve une correspondance dans la chaîne de caractères
		        if (matcher.find()) {
		            // Récupérer le numéro de table d'au moins 9 chiffres
		            String tid2 = matcher.group();
		            tid = Long.parseLong(tid2);
		         } 
    		} catch (Exception e) {
    			e.printStackTrace();
    			return -1;
    		}
	   	 }
    	else if (roomType == RoomType.PARTOUCHE) {
            // The text between the first "(" and the first ")" is parsed as an int, so ids beyond
            // the int range return -1.
            try {
                if (strWindowTitle.contains("(") && strWindowTitle.contains(")")) {
                    tid = Integer.parseInt(strWindowTitle.substring(strWindowTitle.indexOf("(") + 1, strWindowTitle.indexOf(")")));
                }
            } catch (Exception e) {
                return -1;
            }
        }
        else if(roomType == RoomType.IGAMING) {
	        // Titles with " v." take the first space-separated word that parses as a long greater
	        // than 1000000. In "Paris v.2 500 1234567", "500" is skipped and 1234567 is used.
	        try {
	            if (strWindowTitle.contains(" v.")) {
	                String[] splits = strWindowTitle.split(" ");
	                for (String split: splits) {
	                    try {
	                        long _tid = Long.parseLong(split);
	                        if (_tid > 1000000) {
	                            tid = _tid;
	                            break;
	                        }
	                    } catch (Exception e) {
	                    }
	                }
	            } else if (strWindowTitle.isEmpty() || strWindowTitle.contains("Lobby")) {
	                return -1;
	            } else {
	                // A colon before the first space marks a non-table window and gives -1, e.g.
	                // "Info: table". When the title has no space, indexSpace is -1 and this test
	                // cannot hold.
	                int index2point = strWindowTitle.indexOf(":");
	                int indexSpace = strWindowTitle.indexOf(" ");
	                if (index2point != -1 && index2point < indexSpace) {
	                    return -1;
	                }
	                  // Play-money welcome windows also give -1.
	                  if (strWindowTitle.contains("bienvenue en mode **GRATUIT**") || strWindowTitle.contains("welcome to Play money")) {
	                    return -1;
	                }
	                // Reads the first word after the last " - ": "NL 0.02/0.04 - 456 Paris" gives
	                // 456. If that word is not numeric, the fallback takes the last word before
	                // "|" instead: "- Texas Hold'em 789 | 6max" gives 789. A failed fallback ends
	                // in the outer catch with -1. Titles without " - " stay 0.
	                if (strWindowTitle.contains(" - ")) {
	                    strWindowTitle = strWindowTitle.substring(strWindowTitle.lastIndexOf(" - ") + 3);
	                    try {
	                        String str = ""+strWindowTitle;
	                        if (str.contains(" ")) {
	                            str = str.substring(0, str.indexOf(" "));
	                        }
	                        tid = Integer.parseInt(str);
	                    } catch (Exception e) {
	                        if (strWindowTitle.contains("|")) {
	                            strWindowTitle = strWindowTitle.substring(0, strWindowTitle.indexOf("|")).trim();
	                            String[] splits = strWindowTitle.split(" ");
	                            strWindowTitle = splits[splits.length - 1];
	                        }
	                        tid = Integer.parseInt(strWindowTitle);
	                   }
	                }
	            }
	        } catch (Exception e) {
	           e.printStackTrace();
	           return -1;
	        }
	    }
	    else if (roomType == RoomType.PEOPLES_NETWORK) {
	    }        
	    else if (roomType == RoomType.WINNING_NETWORK) {        
	        // Reads the text inside the last parentheses and keeps only the part before its first
	        // "T". "Alpha (12345T2)" gives 12345; getTable reads the 2 after the "T" from the same
	        // title.
	        try {
	            if (strWindowTitle.trim().endsWith(")") || strWindowTitle.contains("Money in play")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.lastIndexOf("(") + 1);
	                tidStr = tidStr.substring(0, tidStr.indexOf(")"));
	                if (tidStr.contains("T")) tidStr = tidStr.substring(0, tidStr.indexOf("T"));
	                tid = Long.parseLong(tidStr);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	       		return -1;
	        }
	    }
	    else if (roomType == RoomType.RELAXGAMING) {        
	        // Reads the number inside the last parentheses; a failure is logged and gives -1.
	        try {
	            if (strWindowTitle.trim().contains("(") || strWindowTitle.contains(")")) {
	                String tidStr = strWindowTitle.substring(strWindowTitle.lastIndexOf("(") + 1);
	                tidStr = tidStr.substring(0, tidStr.indexOf(")"));
	                tid = Long.parseLong(tidStr);
	            }
	        } catch (Exception e) {
	            System.err.println("relaxgaming window matching error, line=" + strWindowTitle);
	            e.printStackTrace();
	            return -1;
	        }
	    }
	    return tid;
	}

	/**
	 * Localized "logged in as" fragments. They are matched as plain substrings, and the leading or
	 * trailing spaces are part of the match.
	 */
	private static final String[] pokerstarsConnectedTexts = new String[] { "Logged In as ", " Eingeloggt als ", " Iniciada con el nombre de usuario ", "Connecté en tant que ", " Accesso effettuato ", " Ingelogd als ", " Zalogowany jako ", " Logado como ", " Hráč přihlášen jako ", " Logget ind som ", " Σύνδεση ως ", " Prijavljeni ste kao ", " Ieņācis kā ", " Prisijungta kaip ", " névben bejelentkezve", " Logget på som ",  " Autentificat ca ", " Prijavljen kot ", " Inloggad som ", " Kirjautunut nimellä ", " Влязъл като ", " Пользователь: ", " Користувач: ", "としてログインしています", "登录", "登入為" };

	/**
	 * True as soon as any fragment occurs in the title, false for a title containing none.
	 */
	private static boolean isPokerstarsConnected(String strWindowTitle) {
	    for (String text: pokerstarsConnectedTexts) {
	        if (strWindowTitle.contains(text)) return true;
	    }
	    return false;
	}

	/**
	 * Returns a trimmed textual key built from the title according to roomType, or "" when nothing
	 * matches. Unlike getTid, it always returns a String: most branch failures return "", and
	 * anything else is logged by the outer catch, which returns whatever tidTemp held at that
	 * point. sessionType is used only by the IGAMING branch.
	 */
	public static String getTidTemp(String _windowClassName, String _strWindowTitle, RoomType roomType, int sessionType, String pseudo) 
	{
		// Null-safe copies, as in getRoomType.
		String windowClassName = "" + _windowClassName;
		String strWindowTitle = "" + _strWindowTitle;
		// Only the title is remapped here, not the class name. There is no break, so the last
		// matching TEST_TITLE wins, and every hit is logged.
		if (TEST_HUD && (windowClassName.equals(TEST_CLASS) || windowClassName.equals(TEST_CLASS_REAL))) {

			for (int k = 0; k < TEST_TITLE.length; k++) {
				if (strWindowTitle.equals(TEST_TITLE[k])) {
					strWindowTitle = TEST_TITLE_REAL[k];

					SelnolinUtils.info("tidtemp TESTHUD title found :" + strWindowTitle);
				}
			}
		}
		// Room types without a branch, e.g. CAKE_POKER or WINNING_NETWORK, return this empty key.
		String tidTemp = "";
		try {

		    if (roomType == RoomType.POKERSTARS) {
		        // The French notice is removed before the pseudo check here, whereas getTid
		        // removes it after.
		        strWindowTitle = strWindowTitle.replace("Réservé aux joueurs .FR", "");
		        if (strWindowTitle.endsWith(" " + pseudo)
		        		|| strWindowTitle.contains(" " + pseudo + " " + "-")
		        		|| isPokerstarsConnected(strWindowTitle))
		        {
			      	// Drops everything up to the last "]", so "[X] Alpha - Logged In as bob"
			      	// continues as " Alpha - Logged In as bob".
			      	if (strWindowTitle.contains("[") && strWindowTitle.contains("]")) 
			      	{
			      		strWindowTitle = strWindowTitle.substring(strWindowTitle.lastIndexOf("]") + 1);
			      	}
		        	
		            // Same timer-prefix stripping as in getTid: the prefix goes, then the first
		            // word after it.
		            if (strWindowTitle.startsWith("Temps de poker restant\u00a0:")) {
		            	strWindowTitle = strWindowTitle.replace("Temps de poker restant\u00a0:", "").trim();
		            	String[] splits = strWindowTitle.split(" ");
		            	strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
		            } else if (strWindowTitle.startsWith("Poker Time Left:")) {
		            	strWindowTitle = strWindowTitle.replace("Poker Time Left:", "").trim();
		            	String[] splits = strWindowTitle.split(" ");
		            	strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
		            } else if (strWindowTitle.startsWith("Tempo restante de poker:")) {
		            	strWindowTitle = strWindowTitle.replace("Tempo restante de poker:", "").trim();
		            	String[] splits = strWindowTitle.split(" ");
		            	strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
		            } else if (strWindowTitle.startsWith("Tempo di poker rimasto:")) {
		            	strWindowTitle = strWindowTitle.replace("Tempo di poker rimasto:", "").trim();
		            	String[] splits = strWindowTitle.split(" ");
		            	strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
		            } else if (strWindowTitle.startsWith("Session:")) {
		            	strWindowTitle = strWindowTitle.replace("Session:", "").trim();
		            	String[] splits = strWindowTitle.split(" ");
		            	strWindowTitle = strWindowTitle.replace(splits[0], "").trim();
		            	if (strWindowTitle.startsWith("-")) {
			            	strWindowTitle = strWindowTitle.substring(1).trim();
		            	}
		            } else if (strWindowTitle.trim().startsWith("-")) {
		            	
		            	strWindowTitle = strWindowTitle.substring(1).trim();

		            	String[] splits = strWindowTitle.split("-");
		            	strWindowTitle = splits[0].trim();
		            }

		            // The key is the text before the first " - ", without a trailing " Ante":
		            // "Alpha 123 Ante - Logged In as bob" gives "Alpha 123". Without " - ", the
		            // key stays "".
		            int index = strWindowTitle.indexOf(" - ");
		            if (index != -1) {
		                tidTemp = strWindowTitle.substring(0, index);
		                if (tidTemp.endsWith(" Ante")) tidTemp = tidTemp.substring(0, tidTemp.length() - " Ante".length());
		            }

		            // Removes every "CAP" in the key, not just a whole word.
		            tidTemp = tidTemp.replace("CAP", "");
		            String[] splits = tidTemp.split(" ");
		            // drop everything up to the word following a non-breaking space
		            try {
			            for (int k = 0; k < tidTemp.length(); k++) {
			            	if (tidTemp.codePointAt(k) == 160) {
			            		tidTemp = tidTemp.substring(k + 1);
				            	splits = tidTemp.split(" ");
			            		tidTemp = tidTemp.substring(splits[0].length());
			            	}
			            }
		            } catch (Exception e) {}
		            // drop a leading two-char token made of a digit followed by a non-digit
		            try {
		            	// A first word of exactly two characters, digit then non-digit, is
		            	// dropped: "6m Alpha" becomes " Alpha". If the first character is not a
		            	// digit, parseInt throws and the key is left unchanged. "66" is kept
		            	// because both characters parse.
		            	splits = tidTemp.split(" ");
			            if (splits[0].length() == 2) {
				            Integer.parseInt("" + splits[0].charAt(0));
				            try {
					            Integer.parseInt("" + splits[0].charAt(1));
				            } catch (Exception e) {
					            tidTemp = tidTemp.substring(splits[0].length());
				            }
			            }
		            } catch (Exception e) {
		            }
		        }
		    } 
		    else if (roomType == RoomType.WINAMAX) {
		    	try {
					// Keeps the text before the character just ahead of the first "/": "Alpha /
					// Real money" gives "Alpha". A title with no "/" makes the end index negative,
					// and the catch returns "".
					strWindowTitle = strWindowTitle.substring(0, strWindowTitle.indexOf("/") - 1).trim();
		            tidTemp = strWindowTitle;
		    	} catch(Exception e) {
		    		return "";
		    	}
		    } 
		    else if (roomType == RoomType.ONGAME) {
		        try {
		            // Takes the text after "[ID=" up to its last "-", then keeps cutting at the
		            // last "-" while "][" remains. "[ID=55-1][Z]-x" becomes "55-1][Z]", then "55".
		            // When no "-" is left, substring throws and "" is returned.
		            if (strWindowTitle.contains("[ID=")) {
		            	strWindowTitle = strWindowTitle.substring(strWindowTitle.indexOf("[ID=") + "[ID=".length());
		            	strWindowTitle = strWindowTitle.substring(0, strWindowTitle.lastIndexOf("-"));
		            	while(strWindowTitle.contains("][")) {
		            		strWindowTitle = strWindowTitle.substring(0, strWindowTitle.lastIndexOf("-"));
		            	}
		                tidTemp = strWindowTitle;
		            }
		        } catch(Exception e) {
		        	return "";
		        }
		    } 
		    else if (roomType == RoomType.EVEREST_BETCLIC_FR) {
		    	// The connection window is not a table, so it returns "" before any parsing.
		    	SelnolinUtils.info("~~>strwindowtitle: " + strWindowTitle);
		    	if (strWindowTitle.startsWith("Everest Poker.fr (Connexion")) {
		    		return "";
		    	}
		        try {
		            // "Table 12-3 Tournoi" gives "12": the text from after the first space up to
		            // the first "-". getTable reads the 3 after the "-" from the same title.
		            if (strWindowTitle.startsWith("Table ") && strWindowTitle.contains("Tournoi")) {
		            	strWindowTitle = strWindowTitle.substring(strWindowTitle.indexOf(" ") + 1, strWindowTitle.indexOf("-"));
		            	
		                tidTemp = strWindowTitle;
		            } else if (strWindowTitle.contains("Table ") && strWindowTitle.contains("Tournoi")) {
		            	strWindowTitle = strWindowTitle.substring(strWindowTitle.indexOf("Table ") + "Table ".length());
		            	strWindowTitle = strWindowTitle.substring(0, strWindowTitle.indexOf("-"));
		                tidTemp = strWindowTitle;
		            } else {
		            	// Cash tables take the text between "Table " and " ("; a failure returns
		            	// "".
		            	strWindowTitle = strWindowTitle.substring(strWindowTitle.indexOf("Table ") + "Table ".length(), strWindowTitle.indexOf(" ("));
		                tidTemp = strWindowTitle;
		            }
		        }
		        catch(Exception e) {
		        	return "";
		        }
		    }
		    else if (roomType == RoomType.PARTOUCHE) {
		    	try {
		            // The key is upper-cased, so lookups built from it do not depend on letter
		            // case in the title.
		            if (strWindowTitle.contains(" - ")) {
		            	tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" - ")).toUpperCase().trim();
		            }
		    	}
		    	catch(Exception e) {
		    		return "";
		    	}
		    }
		    else if (roomType == RoomType.IGAMING) {
		    	try {
		            // Lobby windows return "" before any parsing.
		            if (strWindowTitle.contains("Lobby")) {
		                return "";
		            }
		            // Takes the first word that parses as a long greater than 1000000. With "Paris
		            // 1234567 Texas Hold'em | NL", sessionType 2 keeps "Paris 1234567" and any
		            // other sessionType keeps "Paris ", which is trimmed on return.
		            if (strWindowTitle.contains(" v.")
		                    || strWindowTitle.contains(" Hold'em |")
		                    || strWindowTitle.contains(" Omaha |")
		                    ) {
		                String[] splits = strWindowTitle.split(" ");
		                for (String split: splits) {
		                    try {
		                        long tid = Long.parseLong(split);
		                        if (tid > 1000000) {
		                        	if (sessionType == 2) {
			                            tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(""+tid) + ("" + tid).length());
		                        	} else {
			                            tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(""+tid));
		                        	}
		                            break;
		                        }
		                    } catch(Exception e) {}
		                }
		            } else {
		                int index2point = strWindowTitle.indexOf(":");
		                int indexSpace = strWindowTitle.indexOf(" ");
		               
		                // Play-money welcome windows return the text between the first ": " and
		                // the first " - " straight away.
		                if (strWindowTitle.contains("bienvenue en mode **GRATUIT**") || strWindowTitle.contains("welcome to Play money")) {
		                	tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" - "));
		                	tidTemp = tidTemp.substring(tidTemp.indexOf(": ") + 2);
		                    return tidTemp.trim();
		                }

		                // A colon before the first space marks a prefix, and everything up to the
		                // first ": " is dropped.
		                if (index2point != -1 && index2point < indexSpace) {
		                    strWindowTitle = strWindowTitle.substring(strWindowTitle.indexOf(": ") + 2);
		                }
		    	         // For slash titles without Texas or Omaha, the cut is at the last "/"
		    	         // when the title starts with "/" or has two slashes, otherwise at the
		    	         // first "/". Then the key is cut back to the last " - ". "Paris -
		    	         // 0.02/0.04 - NL" gives "Paris".
		    	         if (strWindowTitle.contains("/") && strWindowTitle.contains(" - ") && !strWindowTitle.contains("Texas") && !strWindowTitle.contains("Omaha")) {
		                    if (strWindowTitle.startsWith("/")) {
		                        tidTemp = strWindowTitle.substring(0, strWindowTitle.lastIndexOf("/"));
		                    } else if (strWindowTitle.indexOf("/") < strWindowTitle.lastIndexOf("/")) {
		                        tidTemp = strWindowTitle.substring(0, strWindowTitle.lastIndexOf("/"));
		                    } else {
		                        tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf("/"));
		                    }
		                    tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf(" - "));
		                 } else if (strWindowTitle.contains("/") && strWindowTitle.contains(" - ")) {
		                	 tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" - "));
		                 }
		             }
		             // Only logs the miss; "" is still returned.
		             if (tidTemp.equals("")) {
		            	 SelnolinUtils.info("~~>no TidTemp");
		             }
		    	}
		    	catch(Exception e) {
		    		// The recovery takes the text between the first ": " and " Texas". If that
		    		// throws too, the outer catch logs it and the method returns the key as it
		    		// stood, usually "".
		    		SelnolinUtils.error(e.getMessage(),e);
	                strWindowTitle = strWindowTitle.substring(strWindowTitle.indexOf(": ") + 2, strWindowTitle.indexOf(" Texas"));
	                tidTemp = strWindowTitle;
		    	}
		    }
		    else if (roomType == RoomType.BARRIERE) {
		
		    	// "Pile " titles return directly. With " - Table ", the key is the last word
		    	// before it: "Pile 3 Alpha - Table 2" gives "Alpha". Otherwise it is the text
		    	// between ") - " and " - #". Failures here reach the outer catch.
		    	if (strWindowTitle.startsWith("Pile ")) {
					if (strWindowTitle.contains(" - Table ")) {
						tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" - Table ")).trim();
						tidTemp = tidTemp.substring(tidTemp.lastIndexOf(" ") + 1);
					} else {
						strWindowTitle = strWindowTitle.substring(0, strWindowTitle.indexOf(" - #")).trim();
						tidTemp = strWindowTitle.substring(strWindowTitle.indexOf(") - ") + ") - ".length()).trim();
					}
					return tidTemp.trim();
				} 
				
		    	try {
		            // The last word before " - Table " keeps its leading space, which the trim
		            // below removes. "Turbo - " titles keep everything through " joueurs ", and
		            // other titles keep the text before " - #".
		            if (strWindowTitle.contains(" - Table ")) {
						tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" - Table ")).trim();
						tidTemp = tidTemp.substring(tidTemp.lastIndexOf(" "));
		            } else if (strWindowTitle.startsWith("Turbo - ") && strWindowTitle.contains(" joueurs ")) {
		            	tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" joueurs ") + " joueurs ".length()).trim();
		            } else {
		            	tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" - #")).trim();
		            }
		            tidTemp = tidTemp.trim();
		    	}
		    	catch(Exception e) {
		    		return "";
		    	}
		    }
		    else if (roomType == RoomType.PARTYGAMING) {
		    	try {
		            // The key is the text before the first " - ", or "" when there is none.
		            if (strWindowTitle.contains(" - ")) {
		                tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" - ")).trim();
		            }
		            tidTemp = tidTemp.trim();
		    	}
		    	catch(Exception e) {
		    		return "";
		    	}
		    }
		    else if (roomType == RoomType.NETWORK_888) {
		        // The key is the text before the first game token found, tried in the order NLH,
		        // PLH, FLH, PLO, with any "PARTICIPATION ID:" tail removed: "Alpha 123 NLH 0.5/1"
		        // gives "Alpha 123".
		        if (strWindowTitle.contains(" NLH ")) {
		            tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" NLH "));
		        } else if (strWindowTitle.contains(" PLH ")) {
		            tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" PLH "));
		        } else if (strWindowTitle.contains(" FLH ")) {
		            tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" FLH "));
		        } else if (strWindowTitle.contains(" PLO ")) {
		            tidTemp = strWindowTitle.substring(0, strWindowTitle.indexOf(" PLO "));
		        }
		        if (tidTemp.contains("PARTICIPATION ID:")) tidTemp = tidTemp.substring(0, tidTemp.indexOf("PARTICIPATION ID:")).trim();
		    }
		    else if (roomType == RoomType.PEOPLES_NETWORK) 
		    {
		      	// Cuts before the last "- Ante " and then counts the " - " parts. Two parts use
		      	// the first part; other counts use the text before the last "-".
		      	if (strWindowTitle.contains("- Ante ")) strWindowTitle = strWindowTitle.substring(0, strWindowTitle.lastIndexOf("- Ante "));
		    	int nbTimes = strWindowTitle.split(" - ").length;
		        if (nbTimes > 0)
		        {
		            if (nbTimes == 2) {
		            	try {
			                String[] splits = strWindowTitle.split(" - ");
			                String title = splits[0].trim();
			                title = title.replace("'", "");
			                title = title.replace("Tour ", "");
			                title = title.replace("\u20ac", "").replace("$", "").replace("EUR", "").replace("USD", "").replace("\u00e2\u0082\u00ac", "").replace("\u00c2", "");
			                title = title.trim();
			                tidTemp = title;
		            	}
		                catch(Exception e) {
		                	e.printStackTrace();
		                	SelnolinUtils.error("Error while parsing PeoplesNetwork tidTemp [" + strWindowTitle + "]", e);
		                	return "";
		                }
		            } else {
			            try {
		                	// With three or more parts, "Alpha - 2 - 6 max" gives "Alpha - 2".
		                	// "Tour " is not removed here, and getTable takes the last word, 2, as
		                	// the table number.
		                	String title = strWindowTitle.substring(0, strWindowTitle.lastIndexOf("-")).trim();
			                title = title.replace("'", "");
			                title = title.replace("\u20ac", "").replace("$", "").replace("EUR", "").replace("USD", "").replace("\u00e2\u0082\u00ac", "").replace("\u00c2", "");
			                tidTemp = title;
		            	}
		                catch(Exception e) {
		                	e.printStackTrace();
		                	SelnolinUtils.error("Error while parsing PeoplesNetwork tidTemp [" + strWindowTitle + "]", e);
		                	return "";
		                }
		            }
		        }
		    }
		    else if (roomType == RoomType.RELAXGAMING) {
		        // The key is the raw text inside the last parentheses, kept as a string and not
		        // parsed.
		        if (strWindowTitle.contains("(") && strWindowTitle.contains(")")) {
		            String tidStr = strWindowTitle.substring(strWindowTitle.lastIndexOf("(") + 1);
		            tidTemp = tidStr.substring(0, tidStr.indexOf(")"));
		        }
		    }
		    else if (roomType == RoomType.SWCPOKER) {
		    	// The key is the text before the first separator: "Alpha  -  NLHE  -  1/2" gives
		    	// "Alpha".
		    	tidTemp = SWCPOKER_TITLE_SEPARATOR.split(strWindowTitle.trim(), 2)[0];
		    }
		} catch(Exception e) {
			// Logs the failure; the method still returns the trimmed partial key.
			SelnolinUtils.info("WindowOfPoker.getTidTemp() ERROR");
			SelnolinUtils.error(e.getMessage(), e);
		}

		return tidTemp.trim();
	}

	/**
	 * Cash title: two "  -  " separators (two or more spaces on each side), then stakes such as
	 * "0.5/1" at the end, e.g. "Alpha  -  NLHE  -  0.5/1".
	 */
	private static final Pattern SWCPOKER_CASH_TITLE = Pattern.compile("\\s{2,}-\\s{2,}.+\\s{2,}-\\s{2,}[\\d.,]+/[\\d.,]+\\s*$");
	/**
	 * Tournament title: a separator followed by a level such as "Level 100/200", matched anywhere
	 * in the title.
	 */
	private static final Pattern SWCPOKER_TOURNAMENT_TITLE = Pattern.compile("\\s{2,}-\\s{2,}Level [\\d,]+/[\\d,]+");
	/**
	 * Anchored at the start: a logged-in lobby or a tournament lobby ending in a parenthesised
	 * number, which getRoomType turns into REPLAYER.
	 */
	private static final Pattern SWCPOKER_LOBBY_TITLE = Pattern.compile("^(SwC Poker - Logged in as |Tournament Lobby - .+ \\(\\d+\\))");
	/**
	 * Two or more whitespace characters, a hyphen, then two or more again; getTidTemp splits on
	 * the first such separator.
	 */
	private static final Pattern SWCPOKER_TITLE_SEPARATOR = Pattern.compile("\\s{2,}-\\s{2,}");

	/**
	 * Reads the class and title from the window, applies the test remapping (accepting real
	 * titles, last match wins), then delegates using the room type already stored on the window
	 * rather than a new classification.
	 */
	public static int getTable(INativeWindow window, PokerGame game) {
		String windowClassName = "" + window.getWindowClassName();
		String strWindowTitle = "" + window.getWindowText();

		if (TEST_HUD && (windowClassName.equals(TEST_CLASS) || windowClassName.equals(TEST_CLASS_REAL))) {
			windowClassName = TEST_CLASS_REAL;

			for (int k = 0; k < TEST_TITLE.length; k++) {
				if (strWindowTitle.equals(TEST_TITLE[k]) || strWindowTitle.equals(TEST_TITLE_REAL[k])) {
					strWindowTitle = TEST_TITLE_REAL[k];
				}
			}
		}

		RoomType roomType = window.getRoomType();

        return getTable(windowClassName, strWindowTitle, roomType, window.getWinamaxTable(), game);
	}

	/**
	 * Returns a table number from the title, defaulting to 1. The POKERSTARS, PARTYGAMING,
	 * NETWORK_888, EVEREST_BETCLIC_FR and PARTOUCHE branches parse without a try block, so a
	 * marker followed by a non-number throws to the caller.
	 */
	public static int getTable(String windowClassName, String strWindowTitle, RoomType roomType, WinamaxTable winamaxTable, PokerGame game) {
	    int table = 1;

		// Only a non-null game supplies the SWCPOKER table; with a null game no other branch
		// matches and 1 is returned.
		if (roomType == RoomType.SWCPOKER && game != null) {
			return game.getTable();
		} else if (roomType == RoomType.POKERSTARS) {
			String strTable = "" + strWindowTitle;
		    // Markers are tried in order and located with lastIndexOf. Each must be found after
		    // position 0, so a title starting with the marker is ignored. "Alpha Table 7 - Logged
		    // In as bob" gives 7. The checks are case-sensitive: "mesa" is tried before "Mesa".
		    int indexfr = strTable.lastIndexOf("Table");
		    if (indexfr > 0) table = Integer.parseInt(strTable.substring(indexfr + "Table".length()).trim().split(" ")[0]);
		    else {
			    int indexNum = strTable.lastIndexOf("mesa");
			    if (indexNum > 0) table = Integer.parseInt(strTable.substring(indexNum + "mesa".length()).trim().split(" ")[0]); 
			    else {
			        int index = strTable.lastIndexOf("Tavolo n.");
			        if (index > 0) table = Integer.parseInt(strTable.substring(index + "Tavolo n.".length()).trim().split(" ")[0]);
			        else
			        {
			            index = strTable.lastIndexOf("Tavolo");
			            if (index > 0) table = Integer.parseInt(strTable.substring(index + "Tavolo".length()).trim().split(" ")[0]);
			            else
			            {
			                index = strTable.lastIndexOf("Tisch");
			                if (index > 0) table = Integer.parseInt(strTable.substring(index + "Tisch".length()).trim().split(" ")[0]);
			                else {
			                    index = strTable.lastIndexOf("Tafel");
			                    if (index > 0) table = Integer.parseInt(strTable.substring(index + "Tafel".length()).trim().split(" ")[0]);
			                    else
			                    {
			                        index = strTable.lastIndexOf("Mesa");
			                        if (index > 0) table = Integer.parseInt(strTable.substring(index + "Mesa".length()).trim().split(" ")[0]);
			                    }
			                }
			            }
			        }
			    }
		    }
	    }
	    else if (roomType == RoomType.PARTYGAMING) {
		    String strTable = "" + strWindowTitle;
		    int indexNum = strTable.lastIndexOf("Table n\u00b0");
		    if (indexNum > 0) table = Integer.parseInt(strTable.substring(indexNum + "Table n\u00b0".length()).trim().split(" ")[0]);
		    else
		    {
			    indexNum = strTable.lastIndexOf("Table #");
			    if (indexNum > 0) table = Integer.parseInt(strTable.substring(indexNum + "Table #".length()).trim().split(" ")[0]);
			    else
			    {
				    indexNum = strTable.lastIndexOf("Table");
				    if (indexNum > 0) table = Integer.parseInt(strTable.substring(indexNum + "Table".length()).trim().split(" ")[0]);
				    else
				    {
				        indexNum = strTable.lastIndexOf("mesa");
				        if (indexNum > 0) table = Integer.parseInt(strTable.substring(indexNum + "mesa".length()).trim().split(" ")[0]);
				        else {
					        int index = strTable.lastIndexOf("Tavolo n.");
					        if (index > 0) table = Integer.parseInt(strTable.substring(index + "Tavolo n.".length()).trim().split(" ")[0]);
					        else {
					            index = strTable.lastIndexOf("Tavolo");
					            if (index > 0) table = Integer.parseInt(strTable.substring(index + "Tavolo".length()).trim().split(" ")[0]);
					            else {
					                index = strTable.lastIndexOf("Tisch");
					                if (index > 0) table = Integer.parseInt(strTable.substring(index + "Tisch".length()).trim().split(" ")[0]);
					                else {
					                    index = strTable.lastIndexOf("Tafel");
					                    if (index > 0) table = Integer.parseInt(strTable.substring(index + "Tafel".length()).trim().split(" ")[0]);
					                    else
					                    {
					                        index = strTable.lastIndexOf("Mesa");
					                        if (index > 0) table = Integer.parseInt(strTable.substring(index + "Mesa".length()).trim().split(" ")[0]);
					                    }
					                }
					            }
					        }
				        }
				    }
				}
			}
	    }
	    else if (roomType == RoomType.NETWORK_888) {
		    String strTable = "" + strWindowTitle;
		    // the "n" markers skip one extra character after the marker
		    if (strWindowTitle.contains("Table #")) table = Integer.parseInt(strTable.substring(strWindowTitle.indexOf("Table #") + "Table #".length()).trim().split(" ")[0]);
		    else if (strWindowTitle.contains("Table n")) table = Integer.parseInt(strTable.substring(strWindowTitle.indexOf("Table n") + 8).trim().split(" ")[0]);
		    else if (strWindowTitle.contains("Mesa n")) table = Integer.parseInt(strTable.substring(strWindowTitle.indexOf("Mesa n") + 7).trim().split(" ")[0]);
		    else if (strWindowTitle.contains("Tavolo n")) table = Integer.parseInt(strTable.substring(strWindowTitle.indexOf("Tavolo n") + 9).trim().split(" ")[0]);
	    }
	    else if (roomType == RoomType.IGAMING) {
	    	// IGAMING titles carry no table number, so 1 is used.
	    	table = 1;
	    }
	    else if (roomType == RoomType.EVEREST_BETCLIC_FR) {
	    	// Tournament titles take the word after the first "-": "Table 12-3 Tournoi" gives 3.
	    	// When no space follows that word, indexOf returns -1 and substring throws.
	    	SelnolinUtils.info("~~>windoOfPokereverestbetclic");
	        if (strWindowTitle.startsWith("Table ") && strWindowTitle.contains("Tournoi")) {
	            String tablStr = strWindowTitle.substring(strWindowTitle.indexOf("-") + 1);
	            table = Integer.parseInt(tablStr.substring(0, tablStr.indexOf(" ")));
	        } else {
	        	table = 1;
	        }
	    }
	    else if (roomType == RoomType.PARTOUCHE) {
	    	// The table is the first word after " - Table "; titles without it use 1.
	    	String strTable = "" + strWindowTitle;
	    	if (strTable.contains(" - Table ")) {
	        	strTable = strTable.substring(strTable.indexOf(" - Table ") + " - Table ".length());
			    table = Integer.parseInt(strTable.split(" ")[0].trim());
	    	} else {
	    		table = 1;
	    	}
	    }
	    else if (roomType == RoomType.ONGAME) {
	    	try {
			    String strTable = "" + strWindowTitle;
			    if (strTable.startsWith("Table n° : ")) {
				    table = Integer.parseInt(strTable.substring("Table n° : ".length()).trim().split(" ")[0].replace(",", ""));
			    } else if (strTable.startsWith("Table #")) {
				    table = Integer.parseInt(strTable.substring("Table #".length()).trim().split(" ")[0].replace(",", ""));
			    }
	    	} catch(Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
	    	}
	    }
	    else if (roomType == RoomType.WINAMAX) {
	    	// "Alpha #3 / Real money" gives 3, read from the last "#" to the first " / ". Without
	    	// that form, the WinamaxTable's number is used when present, then the ")(#n)" form
	    	// ("Alpha (6-max)(#4)" gives 4), else 1.
	    	try {
				 String strTable = "" + strWindowTitle;
				 if (strTable.contains("#") && strTable.contains(" / ")) {
					 table = Integer.parseInt(strTable.substring(strTable.lastIndexOf("#") + 1, strTable.indexOf(" / ")).trim());
				 } else if (winamaxTable != null) {
					 table = winamaxTable.getTable();
				 } else {
				     if (strTable.contains(")(#")) {
					     table = Integer.parseInt(strTable.substring(strTable.lastIndexOf(")(#") + 3, strTable.lastIndexOf(")")).trim());
					 } else {
					     table = 1;
					 }
				 }
	    	} catch (Exception e) {
				e.printStackTrace();
				SelnolinUtils.error(e.getMessage(), e);
	    	}
	    }
	    else if (roomType == RoomType.BARRIERE) {
	    	// The table is the word after the first "Table "; parse errors are swallowed and 1 is
	    	// kept.
	    	try {
				 String strTable = "" + strWindowTitle;
				 if (strTable.contains("Table ")) {
					 strTable = strTable.substring(strTable.indexOf("Table ") + "Table ".length());
					 strTable = strTable.substring(0, strTable.indexOf(" "));
					 table = Integer.parseInt(strTable);
				 } else {
				     table = 1;
				 }
	    	} catch (Exception e) {
	    	}
	    }
	    else if (roomType == RoomType.PEOPLES_NETWORK) {
	        // Reuses the getTidTemp key with an empty pseudo and takes its last word. A null game,
	        // or a key without a space, throws and gives 1. "Alpha - 2 - 6 max" gives key "Alpha -
	        // 2" and table 2.
	        try {
	            String strTable = getTidTemp(windowClassName, strWindowTitle, roomType, game.getSessionType(), "");
	            strTable = strTable.substring(strTable.lastIndexOf(" ")).trim();
	            table = Integer.parseInt(strTable);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	table = 1;
	        }
	    }
	    else if (roomType == RoomType.WINNING_NETWORK) {
	        // The offset 6 is the length of "Table ". Without it, the table is read from the last
	        // "T" to the next ")": "Alpha (12345T2)" gives 2. Failures give 1.
	        try {
			    String strTable = "" + strWindowTitle;
			  	if (strTable.contains("Table ")) {
			  		strTable = strTable.substring(strTable.indexOf("Table ") + 6);
					strTable = strTable.substring(0, strTable.indexOf(" "));
			    	table = Integer.parseInt(strTable);
			  	}
			  	else {
			  		strTable = strTable.substring(strTable.lastIndexOf("T") + 1);
					strTable = strTable.substring(0, strTable.indexOf(")"));
					table = Integer.parseInt(strTable);
			  	}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	table = 1;
	        }
	    }
	    // Branches that find no marker leave the default 1.
	    return table;
	}
}
