/*
 * Finds one hand in a hand-history XML file and returns its text, and loads the lists of
 * table-name fragments used for sorting. Both hand readers read the file line by line and cut out
 * each <game>…</game> block. Each block is wrapped in a root element and parsed, and its gamecode
 * attribute is compared with the wanted hand number; the search stops at the first match. init
 * first fills the SNG lists with defaults. It then fetches a name list split into marked sections
 * (downloaded, else bundled), and parseTableList files each section into the seat, turbo or SNG
 * collections that callers read through the getters.
 */
package com.selnolin.x3.server.game.igaming;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.XMLHelper;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IGamingImportService implements GameImportService, GlobalVariables {

	public IGamingImportService() {
	}

	@Override
	public String getTextOfHand(File file, long handNum, long tid,
			String sessionName) {

		// Stays empty unless a game whose gamecode equals handNum is found, so the empty string
		// comes back both on no match and on any exception, which is only logged.
		String text = "";
		Reader reader = null;
		BufferedReader buffer = null;
		String gameCodeStr;
		String line;
		String start;
		long currentHandNum;
		String handXml;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			buffer = new BufferedReader(reader);

			line = buffer.readLine();

			// Collects the file's leading lines before the first game; they become the header put
			// back in front of the matched game, so the result keeps the file's own opening lines.
			start = "";
			boolean gameFound = false;
			do {

				if (line == null) {
					break;
				}

				// Only before the first game is reached; the first line read is added even if it
				// already holds "<game ", and later passes reuse the header built here.
				if (gameFound == false) {
					start += line + System.lineSeparator();
				}

				// Skips to the next line holding "<game "; lines skipped after the first game are
				// dropped rather than added to the header.
				while (line != null && !line.contains("<game ")) {
					line = buffer.readLine();
					if (line != null && !line.contains("<game ")
							&& gameFound == false) {
						start += line + System.lineSeparator();
					}
				} // end while

				gameFound = true;

				// The temporary <xml> root lets the block parse as one document without the header
				// lines; each following line of the block is indented by two spaces.
				handXml = "<xml>";
				handXml += line + System.lineSeparator();
				while (line != null && !line.contains("</game>")) {
					line = buffer.readLine();
					handXml += "  " + line + System.lineSeparator();
				} // end while

				// keep the rest of the line, another game may start on it
				line = line.substring(line.indexOf("</game>") + 7)
						+ System.lineSeparator();
				handXml += "</xml>";

				// Parsing happens before the header swap, so the header lines never reach the
				// parser; only the first game element is read.
				Document docHand = XMLHelper.getDocumentFromString(handXml);

				// Swaps the temporary root for the saved header and a closing </session> tag, so
				// the returned text is the header lines, the matched block and that tag.
				handXml = handXml.replace("<xml>", start).replace("</xml>",
						"</session>");

				Node handNode = XPathAPI.selectSingleNode(docHand, "//game");
				gameCodeStr = handNode.getAttributes()
						.getNamedItem("gamecode").getNodeValue();
				// A missing or non-numeric gamecode throws here, and the exception ends the whole
				// search.
				currentHandNum = Long.parseLong(gameCodeStr);
				if (currentHandNum == handNum) {
					// Tabs become line breaks only in the returned text.
					text = handXml.replace("\t", "\n");
					break;
				}
			} while (true);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(buffer);
		}

		return text;
	}

	/**
	 * Same search as getTextOfHand, but each game is wrapped in a built session element instead of
	 * the file's header: sessioncode is tid and the table name joins sessionName and tid, so tid
	 * 42 and "Table A" give <tablename>Table A, 42</tablename>.
	 */
	public String getPokerAcademieTextOfHand(File file, long handNum,
			long tid, String sessionName) {

		String text = "";
		Reader reader = null;
		BufferedReader buffer = null;
		String gameCodeStr;
		String line;
		long currentHandNum;
		String handXml;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			buffer = new BufferedReader(reader);

			line = buffer.readLine();

			do {

				if (line == null) {
					break;
				}

				// Rebuilt on every pass because handXml is thrown away when the gamecode does not
				// match.
				handXml = "<session sessioncode=\"" + tid + "\">"
						+ System.lineSeparator();

				handXml += "<general>" + System.lineSeparator();

				handXml += "  <tablename>" + sessionName + ", " + tid
						+ "</tablename>" + System.lineSeparator();

				handXml += "</general>" + System.lineSeparator();

				while (line != null && !line.contains("<game ")) {
					line = buffer.readLine();
				}
				// Reaching the end of the file here ends the search cleanly with the result still
				// empty.
				if (line == null) {
					break;
				}
				// Text before "<game " on that line is dropped; for a remainder kept after a
				// previous "</game>", this removes whatever lay between the two tags.
				handXml += line.substring(line.indexOf("<game "))
						+ System.lineSeparator();
				// Following lines are added unindented; a game that opens and closes on one line
				// skips this loop.
				while (line != null && !line.contains("</game>")) {
					line = buffer.readLine();
					handXml += line + System.lineSeparator();
				} // end while

				// keep the rest of the line, another game may start on it
				line = line.substring(line.indexOf("</game>") + 7)
						+ System.lineSeparator();
				handXml += "</session>";

				// Unlike getTextOfHand, the wrapper here is a real element, so the string that is
				// parsed is also the one returned.
				Document docHand = XMLHelper.getDocumentFromString(handXml);

				Node handNode = XPathAPI.selectSingleNode(docHand, "//game");
				gameCodeStr = handNode.getAttributes()
						.getNamedItem("gamecode").getNodeValue();
				currentHandNum = Long.parseLong(gameCodeStr);
				if (currentHandNum == handNum) {
					text = handXml.replace("\t", "\n");
					break;
				}
			} while (true);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(buffer);
		}

		return text;
	}

	/**
	 * Empty here, so this class registers no folders itself; the macOS subclass overrides it.
	 */
	@Override
	public void checkFolders(Room site) {

	}

	/**
	 * initNamesSng must run first so the CONT SNG and START SNG sections are appended to the
	 * built-in defaults; calling init again appends the defaults and those sections a second time.
	 */
	@Override
	public void init() {

		try {
			// init names
			initNamesSng();

			String ipokerTableTxtName = "ipoker_tablenames_v3.txt";

			String url = "https://cdn.example/update/"
					+ ipokerTableTxtName;
			SelnolinUtils.info("url igamming:" + url);
			String content = SelnolinApplication.getApplicationService()
					.downloadDocument(url);
			// A null download falls back to the copy with the same file name in the application's
			// base content.
			if (content != null) {
				SelnolinUtils.info("url igamming done :" + url);
			} else {
				content = I18NManager.getBaseContent("/"
						+ ipokerTableTxtName);
			}

			// Splitting on "\n" alone leaves a trailing "\r" on CRLF lines, which parseTableList
			// strips.
			String[] dataAll = content.split("\n");

			// Parsing all
			parseTableList(dataAll);

		} catch (Exception e) {
			// Any failure, including a malformed section marker, is logged and stops parsing at
			// that point; lists filed before it stay in place.
			SelnolinUtils.error(e.getMessage(), e);
			SelnolinUtils.error("ERROR IN UPLOAD IPOKER FILE");
		}

	}

	/**
	 * An opening marker starts a new list, plain lines go into the current list, and a closing
	 * marker files that list under its category; an unknown category drops it.
	 */
	private void parseTableList(String[] names) {
		List<String> currentList = new ArrayList<String>();
		for (String name : names) {
			if (!name.isEmpty()) {

				if (name.startsWith("################")) {
					// Category is the text from '<' up to but not including '>', so a marker
					// holding "</2max>" gives "</2max"; a marker without both brackets makes
					// substring throw.
					String category = name.substring(name.indexOf("<"),
							name.indexOf(">"));
					if (category.startsWith("</")) {

						if (category.equals("</CONT SNG")) {
							// SNG sections are copied into the existing lists, keeping the
							// defaults; other sections hand over the list object itself, so names
							// after a closing marker and before the next opening one land in the
							// list just filed.
							getSngContainNames().addAll(currentList);
						} else if (category.equals("</START SNG")) {
							getSngStartNames().addAll(currentList);
						} else if (category.equals("</2max")) {
							// Seat maps are keyed by the number in the marker; a repeated section
							// replaces the earlier list for that key.
							getSeatsStartNames().put(2, currentList);
						} else if (category.equals("</3max")) {
							getSeatsStartNames().put(3, currentList);
						} else if (category.equals("</6max")) {
							getSeatsStartNames().put(6, currentList);
						} else if (category.equals("</8max")) {
							getSeatsStartNames().put(8, currentList);

						} else if (category.equals("</9max")) {
							getSeatsStartNames().put(9, currentList);
						} else if (category.equals("</10max")) {
							getSeatsStartNames().put(10, currentList);
						} else if (category.equals("</ENDS 10max")) {
							getSeatsEndNames().put(10, currentList);

						} else if (category.equals("</ENDS 9max")) {
							getSeatsEndNames().put(9, currentList);
						} else if (category.equals("</ENDS 8max")) {
							getSeatsEndNames().put(8, currentList);
						} else if (category.equals("</ENDS 6max")) {
							getSeatsEndNames().put(6, currentList);
						} else if (category.equals("</ENDS 4max")) {
							getSeatsEndNames().put(4, currentList);
						} else if (category.equals("</ENDS 2max")) {
							getSeatsEndNames().put(2, currentList);
						} else if (category.equals("</CONT 10max")) {
							getSeatsContainNames().put(10, currentList);
						} else if (category.equals("</CONT 9max")) {
							getSeatsContainNames().put(9, currentList);
						} else if (category.equals("</CONT 8max")) {
							getSeatsContainNames().put(8, currentList);
						} else if (category.equals("</CONT 6max")) {
							getSeatsContainNames().put(6, currentList);
						} else if (category.equals("</CONT 2max")) {
							getSeatsContainNames().put(2, currentList);
						} else if (category.equals("</Turbo")) {
							// The turbo setters replace the whole field, dropping its previous
							// list.
							setTurboStartNames(currentList);
						} else if (category.equals("</Super Turbo")) {
							setSuperTurboStartNames(currentList);
						} else if (category.equals("</CONT Turbo")) {
							setTurboContainNames(currentList);
						} else if (category.equals("</CONT Super Turbo")) {
							setSuperTurboContainNames(currentList);
						}

					} else {
						// start
						currentList = new ArrayList<String>();

					}

				} else {
					// "Sit 'N' Go\r" is stored as "SIT 'N' GO"; spaces are kept, and only lines
					// that are all blank are skipped.
					String currentName = name.replace("\r", "").toUpperCase();
					if (!currentName.trim().isEmpty()) {
						currentList.add(currentName);
					}
				}

			}
		}

	}

	// variable for sorting
	private Hashtable<Integer, List<String>> seatsStartNames = new Hashtable<Integer, List<String>>();

	/**
	 * seatsStartNames gets keys 2, 3, 6, 8, 9 and 10; this map gets 10, 9, 8, 6, 4 and 2 from the
	 * ENDS sections.
	 */
	private Hashtable<Integer, List<String>> seatsEndNames = new Hashtable<Integer, List<String>>();

	/**
	 * Filled from the CONT sections for 10, 9, 8, 6 and 2.
	 */
	private Hashtable<Integer, List<String>> seatsContainNames = new Hashtable<Integer, List<String>>();

	/**
	 * The four turbo lists start empty and are replaced, not filled, when their section closes.
	 */
	private List<String> turboStartNames = new ArrayList<String>();

	private List<String> superTurboStartNames = new ArrayList<String>();

	private List<String> turboContainNames = new ArrayList<String>();

	private List<String> superTurboContainNames = new ArrayList<String>();

	/**
	 * Both SNG lists start empty, take the defaults from initNamesSng and then the entries of
	 * their sections.
	 */
	private List<String> sngContainNames = new ArrayList<String>();

	private List<String> sngStartNames = new ArrayList<String>();

	/**
	 * Adds rather than sets, so each call appends the same defaults again; entries are stored as
	 * written, including the trailing space in "HOLD'EM " and "CLASSIC ".
	 */
	public void initNamesSng() {
		sngContainNames.add("HEADS-UP");
		sngContainNames.add("SIT 'N' GO");
		sngContainNames.add("DOUBLE SHOOTOUT");
		sngContainNames.add("JACKPOT");

		sngStartNames.add("WILD TWISTER");
		sngStartNames.add("TWISTER");
		sngStartNames.add("HOLD'EM ");
		sngStartNames.add("SHASTA");
		sngStartNames.add("CLASSIC ");

	}

	/**
	 * The getters return the live collections, so callers see, and can change, what parseTableList
	 * filed.
	 */
	public Hashtable<Integer, List<String>> getSeatsStartNames() {
		return seatsStartNames;
	}

	public void setSeatsStartNames(
			Hashtable<Integer, List<String>> seatsStartNames) {
		this.seatsStartNames = seatsStartNames;
	}

	public Hashtable<Integer, List<String>> getSeatsEndNames() {
		return seatsEndNames;
	}

	public void setSeatsEndNames(
			Hashtable<Integer, List<String>> seatsEndNames) {
		this.seatsEndNames = seatsEndNames;
	}

	public Hashtable<Integer, List<String>> getSeatsContainNames() {
		return seatsContainNames;
	}

	public void setSeatsContainNames(
			Hashtable<Integer, List<String>> seatsContainNames) {
		this.seatsContainNames = seatsContainNames;
	}

	public List<String> getTurboStartNames() {
		return turboStartNames;
	}

	public void setTurboStartNames(List<String> turboStartNames) {
		this.turboStartNames = turboStartNames;
	}

	public List<String> getSuperTurboStartNames() {
		return superTurboStartNames;
	}

	public void setSuperTurboStartNames(List<String> superTurboStartNames) {
		this.superTurboStartNames = superTurboStartNames;
	}

	public List<String> getTurboContainNames() {
		return turboContainNames;
	}

	public void setTurboContainNames(List<String> turboContainNames) {
		this.turboContainNames = turboContainNames;
	}

	public List<String> getSuperTurboContainNames() {
		return superTurboContainNames;
	}

	public void setSuperTurboContainNames(List<String> superTurboContainNames) {
		this.superTurboContainNames = superTurboContainNames;
	}

	public List<String> getSngContainNames() {
		return sngContainNames;
	}

	public void setSngContainNames(List<String> sngContainNames) {
		this.sngContainNames = sngContainNames;
	}

	public List<String> getSngStartNames() {
		return sngStartNames;
	}

	public void setSngStartNames(List<String> sngStartNames) {
		this.sngStartNames = sngStartNames;
	}

}
