/*
 * Imports one poker room's hand-history text files and JSON tournament summary files into the
 * shared PokerGame. loadGame passes over the first file several times: it picks a charset, reads
 * session data from the first hand header, finds the hero from the first "Dealt to " line, runs
 * the limit checks, then reads each hand through getHand, which routes every line to the seat,
 * step, action or summary parser. Cash sessions split when more than ten minutes separate two
 * hands. loadHUDGame keeps the reader and buffer fields open between calls so each call resumes
 * where the last one stopped; destroy closes them.
 */
package com.selnolin.x3.server.game.winningnetwork;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.common.poker.PokerVariables.Step;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables.GameSpecialty;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.winningnetwork.common.WinningNetworkSummary;
import com.selnolin.x3.server.game.winningnetwork.common.WinningNetworkSummaryPlayer;
import com.selnolin.x3.server.game.winningnetwork.common.WinningNetworkVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.pojava.datetime.DateTime;

/**
 * All parsed data is written into the inherited game, so one instance serves one game; charset,
 * numberOfCashGame, hudDateLastHand and the reader fields carry state from one call to the next.
 */
public class WinningNetworkImport extends RoomImport implements WinningNetworkVariables, ImportVariables {
	/**
	 * Holds the charset chosen by the latest initCharset run; if detection throws before choosing,
	 * the previous value (windows-1252 at first) is used to open the file.
	 */
	private String charset = "windows-1252";

	/**
	 * Detection always decodes with newCharset; oldCharset is only ever picked as a result.
	 */
	private final String newCharset = "windows-1252";
	private final String oldCharset = "UTF-8";

	/**
	 * Reads the file's first lines decoded as windows-1252 and picks the charset from two marker
	 * texts. It opens its stream through the reader and buffer fields and closes them in destroy,
	 * so running it while loadHUDGame has those fields open would close that stream.
	 */
	private void initCharset(File file) {
		try {
			reader = new InputStreamReader(new FileInputStream(file), newCharset);
			buffer = new BufferedReader(reader);
			boolean isNew = false;
			String s = "";

			// readLine runs before the nb < 10 test, so at most ten lines are examined; each
			// marker check reassigns isNew, so within a line the second marker wins and across
			// lines the last marker seen decides.
			for (int nb = 0; (s = buffer.readLine()) != null && nb < 10; nb++) {
				if (s.startsWith("ï»¿"))
					isNew = true;
				if (s.contains("â‚¬"))
					isNew = false;
			}
			// No marker at all leaves isNew false, so UTF-8 is used; only a line starting with the
			// first marker, with no second-marker line after it, selects windows-1252.
			if (!isNew)
				charset = oldCharset;
			else {
				charset = newCharset;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure and leaves both fields null, so loadHUDGame's null test
			// will reopen the file afterwards.
			destroy();
		}
	}

	/*************
	 * VARIABLES *
	 *************/

	private int numberOfCashGame = 0;

	/***************
	 * CONSTRUCTOR *
	 ***************/

	public WinningNetworkImport(PokerGame game) {
		super(game);
		// Set here so the game carries the room type even before any header is parsed; getSession
		// sets it again for each session.
		game.setRoomType(RoomType.WINNING_NETWORK);
	}

	/**
	 * Every parse error in this class goes through here to loggerErrorParsingHand with the
	 * offending text and a numeric error code.
	 */
	private void loggerError(String message, int typeError) {
		super.loggerErrorParsingHand(message, typeError);
	}

	// hand number: text between the first '#' and the next space
	public static String getHandNumString(String firstLine) {
		// Example: "Game Hand #123-456 - ..." gives "123-456"; getHand then drops the dash. With
		// no '#', indexOf gives -1 and the cut starts at 0; with no space after the number,
		// substring(0, -1) throws StringIndexOutOfBoundsException, which the caller must handle.
		String strNum = "" + firstLine;
		strNum = strNum.substring(strNum.indexOf("#") + "#".length());
		strNum = strNum.substring(0, strNum.indexOf(" "));
		return strNum;
	}

	/**
	 * Only the first file of allFiles is parsed; the whole list is stored on the game. A name
	 * ending in ".ots" is read as a JSON summary by loadSummary, any other file as hands. With
	 * keepBuffersForHud false, loadGame saves each finished cash session itself and stops early
	 * when the game service reports that loading has ended.
	 */
	public void loadGame(List<File> allFiles, boolean keepBuffersForHud) throws Exception {
		File file = allFiles.get(0);
		game.setFileName(file.getAbsolutePath());
		// These locals shadow the reader and buffer fields; the finally block closes only the
		// locals, while initCharset uses and closes the fields.
		Reader reader = null;
		BufferedReader buffer = null;
		try {
			// Must run first: it sets charset, which every open below uses.
			initCharset(file);
			reader = new InputStreamReader(new FileInputStream(file), charset);
			buffer = new BufferedReader(reader);
			game.setFiles(allFiles);
			String firstLine = buffer.readLine();
			if (firstLine != null)
				firstLine = firstLine.trim();
			// Skips leading blank lines, lines starting with "*********** # ", and one-character
			// lines whose character has no numeric value. Character.getNumericValue gives -1 for
			// punctuation but 10 to 35 for Latin letters, so a lone "x" or "7" is kept and taken
			// as the header. A file made only of skipped lines returns with nothing imported.
			while (firstLine.isEmpty() || firstLine.startsWith("*********** # ")
					|| firstLine.length() == 1 && Character.getNumericValue(firstLine.charAt(0)) == -1) {
				firstLine = buffer.readLine();
				if (firstLine == null) {
					buffer.close();
					reader.close();
					return;
				}
				firstLine = firstLine.trim();
			}
			// The line after the header; getSession reads the seat count and the cash table name
			// from it.
			String secondLine = buffer.readLine();

			// The summary branch reopens the file because the skip loop has already consumed its
			// first lines, and loadSummary needs the full text to parse it as JSON.
			if (file.getName().endsWith(".ots")) {
				buffer.close();
				reader.close();
				reader = new InputStreamReader(new FileInputStream(allFiles.get(0)), charset);
				buffer = new BufferedReader(reader);
				loadSummary(buffer, keepBuffersForHud);
				game.setSummary(true);
				copySummary(allFiles.get(0), game);
				buffer.close();
				reader.close();
				return;
			}

			// Fills variant, seat count, session type (1 tournament, 2 cash), id, and blinds or
			// buy-in from the header pair and the file name.
			getSession(firstLine, secondLine, file.getName(), allFiles);

			buffer.close();
			reader.close();

			// Second pass: only the first "Dealt to " line is used, to set the session hero before
			// any hand is parsed; if no line matches, no hero is set here.
			reader = new InputStreamReader(new FileInputStream(allFiles.get(0)), charset);
			buffer = new BufferedReader(reader);
			String line = null;
			while ((line = buffer.readLine()) != null) {
				if (line != null && line.contains("Dealt to ")) {
					setHeroSession(line);
					buffer.close();
					reader.close();
					break;
				}
			}

			// Closing again after the break has no effect, since closing an already closed
			// Closeable does nothing.
			buffer.close();
			reader.close();

			// Draw, stud, razz and similar games leave OTHER_VARIANT; such sessions are logged and
			// skipped.
			if (game.getGameVariant() == GameVariant.OTHER_VARIANT) {
				loggerError("Session of unsupported games", 1);
				return;
			}

			// The limit checks decide whether the session may be imported; false stops the import
			// after logging the buy-in for a tournament or the big blind for cash.
			Boolean isLicenceOk;
			if (game.getSessionType() == 2) {
				isLicenceOk = super.checkLimitCG(game, keepBuffersForHud);
			} else {
				isLicenceOk = super.checkLimitMTT(game, keepBuffersForHud);
			}
			if (!isLicenceOk) {
				loggerError(game.getSessionType() == 1 ? "BUYIN :" + game.getBuyInWithRake()
						: "bb : " + game.getBbCashGame(), 2);
				return;
			}

			// Third pass over the same file reads every hand.
			reader = new InputStreamReader(new FileInputStream(file), charset);
			buffer = new BufferedReader(reader);

			line = null;
			// Start time of the previous accepted hand; null at the start and right after a split,
			// so the first hand of each session never triggers another split.
			Timestamp dateLastHand = null;
			PokerHand hand = new PokerHand(game);

			while ((line = buffer.readLine()) != null) {
				// Cancellation: when HUD buffers are not kept and the game service is no longer
				// loading, parsed hands are dropped and the import stops mid-file.
				if (!keepBuffersForHud && !SelnolinApplication.getGameService().isLoading()) {
					game.getHands().clear();
					return;
				}
				game.addLineRead();

				// Any line containing "Hand #" opens a hand; the line after it is always taken as
				// its second header line and consumed here so getHand gets both.
				boolean enteteFind = isEntete(line);
				if (enteteFind) {
					secondLine = buffer.readLine();
					game.addLineRead();
					if (dateLastHand != null && game.getSessionType() == 2) {
						Timestamp dateNewHand = new Timestamp(loadDateInMillisPs(line));
						long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();
						// 600000 ms is ten minutes. Example: previous hand at 20:00:00 and this
						// header at 20:10:01 give 601000 ms, so a new cash session starts; a gap
						// of exactly ten minutes does not split.
						if (nbMillis > 600000) {
							// Incremented before getSession so loadGameIDOnFile appends the new
							// count: with file id 12345 the first session gets tid 123450, the
							// next 123451.
							this.numberOfCashGame++;
							if (!keepBuffersForHud) {
								// The finished session is saved here only when HUD buffers are not
								// kept; resetSession then clears it before the new header is
								// parsed.
								game.save(1, true);
							}
							game.resetSession();
							getSession(line, secondLine, file.getName(), allFiles);
							// The hero pseudo is read back after the reset and wrapped in a new
							// PokerPlayer, so hands of the new session have a hero to match.
							String pseudoHero = game.getPseudoHero();
							PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomType.WINNING_NETWORK);
							game.setHero(ownerPlayer);
							game.setPseudoHero(pseudoHero);
							dateLastHand = null;
						}
					}
					// getHand reads the rest of the hand up to the blank separator line. It
					// returns null when the hand number fails, when no hero was dealt in, or when
					// endOfHand rejects it; a hand of an unsupported variant comes back at once
					// without those checks. Only non-null hands are added and move dateLastHand
					// on.
					hand = getHand(line, secondLine, buffer, keepBuffersForHud);
					if (hand != null) {
						game.addHand(hand, false, true);
						dateLastHand = hand.getStartDate();
					}
				}

			}
		} catch (Exception e) {
			// Any failure ends the import; hands added so far stay on the game.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// Each close has its own try, so a null local or a failing close on one does not skip
			// the other.
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				buffer.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Matches "Hand #" anywhere in the line, so "Game Hand #" headers and any other line holding
	 * that text both count.
	 */
	private boolean isEntete(String firstLine) {
		return (firstLine.contains("Game Hand #") || firstLine.contains("Hand #"));
	}

	/**
	 * Fills the session from a hand's header pair and the file name: date, tournament or cash,
	 * seat count, id and variant, then buy-in and name for tournaments, or table name, currency
	 * and blinds for cash. Parse failures are logged with the header text; fields set before the
	 * failure keep their values.
	 */
	private void getSession(String firstLine, String secondLine, String fileName, List<File> allFiles) {
		this.game.setRoomType(RoomType.WINNING_NETWORK);
		try {
			long dateInMillis = loadDateInMillisPs(firstLine);
			Calendar dateSession = Calendar.getInstance();
			dateSession.setTimeInMillis(dateInMillis);
			this.game.setYear(dateSession.get(Calendar.YEAR));
			this.game.setMonth(dateSession.get(Calendar.MONTH));
			boolean isMTT = false;

			// A header is a tournament if it holds " Tournament " or the second tournament marker
			// constant; everything else is cash.
			if (firstLine.contains(" Tournament ") || firstLine.contains(TOURNAMENT_TEXT_FIRSTLINE_2)) {
				isMTT = true;
			} else
				isMTT = false;

			// Seat count defaults to 10 when the second line has no "-max". Example: "Table 'Alpha
			// 3' 6-max Seat #2 is the button" is cut to "Table 'Alpha 3' 6" before "-max", then
			// "6" after the last space.
			String nbSeatStr = "10";
			if (secondLine.contains(("-max"))) {
				nbSeatStr = secondLine.substring(0, secondLine.indexOf("-max"));
				nbSeatStr = nbSeatStr.substring(nbSeatStr.lastIndexOf(" ") + 1);
			}
			int nbSeats = Integer.parseInt(nbSeatStr);
			this.game.setNbSeats(nbSeats);

			String nameTournament = "";
			if (isMTT) {
				// -1 tells loadGameIDOnFile not to append a session count, so a tournament id is
				// just the digits from the file name.
				long tid = loadGameIDOnFile(fileName, -1);
				this.game.setTid(tid);
				this.game.setSessionType(1);
				nameTournament = loadTournamentNameOnFile(fileName);

				String limitTournamentSTR = firstLine;
				// Example: "...: Tournament #9, No Limit Hold'em - <date>" keeps "No Limit Hold'em
				// - <date>" after ", ", then "No Limit Hold'em" before " - ". Without " - " the
				// substring throws and the catch logs the header.
				if (limitTournamentSTR.contains(", ")) {
					limitTournamentSTR = limitTournamentSTR.substring(limitTournamentSTR.indexOf(", ") + ", ".length());
				}
				limitTournamentSTR = limitTournamentSTR.substring(0, limitTournamentSTR.indexOf(" - "));
				loadGameVariantSession(limitTournamentSTR);
				// Unsupported tournaments return before buy-in and name are set; loadGame then
				// logs and stops.
				if (this.game.getGameVariant() == GameVariant.OTHER_VARIANT){
					return;
				}
				// Buy-in, rake and currency come from the file name, not the header.
				loadBuyInRakeAndCurrency(fileName);

				super.buildNameMTT(false, this.game, nameTournament, RoomType.WINNING_NETWORK);

				if (isShootOut(firstLine)) {
					this.game.setGameSpecialty(GameSpecialty.SHOOTOUT_TYPE);
				}
			} else {// CASHGAME
				this.game.setSessionType(2);
				// Passing numberOfCashGame appends the split count to the file id, so each split
				// session gets its own tid.
				long idSession = loadGameIDOnFile(fileName, numberOfCashGame);
				this.game.setTid(idSession);
				String limitCashSTR = "";

				limitCashSTR = firstLine;
				// Example: "Game Hand #77: No Limit Hold'em ($0.05/$0.10) - <date>" keeps "No
				// Limit Hold'em ($0.05/$0.10)", the text after the first ": " and before the last
				// " - ".
				limitCashSTR = limitCashSTR.substring(limitCashSTR.indexOf(": ") + ": ".length());
				limitCashSTR = limitCashSTR.substring(0, limitCashSTR.lastIndexOf(" - "));
				loadGameVariantSession(limitCashSTR);
				// Variant names are removed to leave the stakes; "No Limit Hold'em" goes first so
				// its "Limit Hold'em" part is not left behind. A leftover word such as "Pot " is
				// dropped later, because FormatAmount skips leading non-digits.
				limitCashSTR = limitCashSTR.replace("No Limit Hold'em", "").replace("Limit Hold'em", "")
						.replace("Pot Limit Hold'em", "").replace("Pot Limit Omaha", "").replace("Omaha Pot Limit", "")
						.replace("Limit Omaha", "").replace("Omaha Hi/Lo", "");
				limitCashSTR = limitCashSTR.trim().replace(" -", "");
				// Table name from the second line: "Table 'Alpha 3' 6-max Seat #2 is the button"
				// becomes "Table 'Alpha 3' 6-max", then "Alpha 3' 6-max", then "Alpha 3".
				String name = secondLine;
				if (name.contains(" Seat #")) {
					name = name.substring(0, name.indexOf(" Seat #"));
				}
				if (name.contains("Table '")) {
					name = name.substring(name.lastIndexOf("Table '") + "Table '".length());
				}
				if (name.contains("'")) {
					name = name.split("'")[0];
				}
				this.game.setTidTemp(name);

				// The currency is read before subCurrency removes its symbols; in the example
				// "($0.05/$0.10)" gives DOLLAR and then "(0.05/0.10)".
				Currency currency = getCurrency(limitCashSTR);
				limitCashSTR = subCurrency(limitCashSTR);
				limitCashSTR = limitCashSTR.replace(" ", "");

				// FPP sessions get zero rake.
				if (currency == Currency.FPP) {
					this.game.setRake(0.0f);
				}
				this.game.setCurrency(currency);

				// Anything up to a "}" is dropped before the stakes are split.
				if (limitCashSTR.contains("}")) {
					limitCashSTR = limitCashSTR.substring(limitCashSTR.indexOf("}") + "}".length());
				}

				// Splits at the first "/": "(0.05" and "0.10)"; the "(" is removed here and the
				// ")" by FormatAmount, giving sb 0.05 and bb 0.10. With no "/", substring(0, -1)
				// throws and the catch logs the header.
				int indexSeparator = limitCashSTR.indexOf("/");
				String sbStr = limitCashSTR.substring(0, indexSeparator);
				String bbStr = limitCashSTR.substring(indexSeparator + "/".length());

				float sb = FormatAmount(sbStr.replace("(", "").trim());
				float bb = FormatAmount(bbStr.trim());

				this.game.setSbCashGame(sb);
				this.game.setBbCashGame(bb);

				super.buildNameCASH(this.game, name, RoomType.WINNING_NETWORK);
			}
		} catch (Exception e) {
			// The file list and room type are set again so the error log entry carries them.
			e.printStackTrace();
			// LOGGER ERROR
			this.game.setFiles(allFiles);
			this.game.setRoomType(RoomType.WINNING_NETWORK);
			loggerError(firstLine, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Takes the text after the last "- " in the header and parses it as the hand date. On failure
	 * it logs with code 20 and returns 0, the epoch; a new hand dated 0 gives a negative gap in
	 * the split test, so it causes no split.
	 */
	private long loadDateInMillisPs(String _line) {
		String line = new String(_line);
		try {
			line = line.substring(line.lastIndexOf("- ") + "- ".length()).trim();
			return super.loadDateInMillis(line, RoomType.WINNING_NETWORK, true);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 20);
		}
		return 0;
	}

	/**
	 * Builds one hand from its two header lines and the lines after them, up to the first blank
	 * line or end of file. A preflop step is added first so actions before any "*** " marker
	 * belong to it. Body lines are routed by content: button, seats, step markers, ignored table
	 * events, re-buys, then actions before "*** SUMMARY ***" and summary lines after it.
	 */
	private PokerHand getHand(String firstLine, String secondLine, BufferedReader buffer, boolean keepBuffersForHud)
			throws Exception {

		PokerHand hand = new PokerHand(game);

		hand.setNbSeats(this.game.getNbSeats());
		PokerStep stepPreflop = new PokerStep(Step.PREFLOP, hand);
		hand.addStep(stepPreflop);
		String strDate = firstLine;
		Timestamp date = new Timestamp(loadDateInMillisPs(strDate));
		hand.setStartDate(date);

		if (secondLine.contains("Seat #") && " is the button".isEmpty() == false
				&& secondLine.contains(" is the button")) {
			// Example: "... Seat #4 is the button" gives button seat 4; a button line inside the
			// body is handled the same way in the loop.
			String strButton = secondLine.substring(secondLine.indexOf("Seat #") + "Seat #".length());
			strButton = strButton.substring(0, strButton.indexOf(" is the button"));
			hand.setButtonSeat(Integer.parseInt(strButton));
		}

		// An unsupported variant returns at once, before its body lines are read or a hero is
		// checked; the hand comes back non-null, and loadGame's loop then passes over its body
		// lines since only header lines start a hand.
		hand = loadGameVariantHand(firstLine, hand);
		if (hand.getGameVariant() == GameVariant.OTHER_VARIANT) {
			return hand;
		}
		try {
			String strNum = getHandNumString(firstLine);
			// "123-456" becomes 123456; a non-numeric result logs the header and drops the hand
			// after giving it the session error id.
			strNum = strNum.replace("-", "");
			hand.setHandNum(Long.parseLong(strNum.trim()));
		} catch (Exception e) {
			e.printStackTrace();
			loggerError(firstLine, 22);
			hand.setHandNum(getSessionErrorId());
			SelnolinUtils.error(e.getMessage(), e);
			return null;
		}
		if (this.game.getSessionType() == 1) {
			try {
				String blindesStr = firstLine;
				float smallBlind = 0;
				float bigBlind = 0;
				// Tournament blinds come from the last " (" group of the header: "(10/20)" gives
				// 10 and 20, with euro and dollar signs removed. On failure the hand keeps its
				// default blinds and parsing goes on.
				blindesStr = blindesStr.substring(blindesStr.lastIndexOf(" (") + " (".length());
				blindesStr = blindesStr.substring(0, blindesStr.indexOf(")"));
				smallBlind = FormatAmount(blindesStr.split("/")[0].replace("\u20ac", "").replace("$", ""));
				bigBlind = FormatAmount(blindesStr.split("/")[1].replace("\u20ac", "").replace("$", ""));

				hand.setSmallBlind(smallBlind);
				hand.setBigBlind(bigBlind);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				loggerError(firstLine, 22);
			}

		} else {
			// Cash hands take the stakes getSession already parsed for the session.
			hand.setSmallBlind(this.game.getSbCashGame());
			hand.setBigBlind(this.game.getBbCashGame());
		}

		if (this.game.getSessionType() == 1) {
			// Tournament tables come from the quoted table number on the second line; cash tables
			// come from the session file name.
			initTableMTT(secondLine, hand);
		} else {
			initTableCash(getSession().getFileName(), hand);
		}

		String line = "";
		// The first empty or whitespace-only line ends the hand; it is consumed here and not
		// counted by addLineRead.
		while ((line = buffer.readLine()) != null && line.trim().length() != 0) {
			game.addLineRead();
			String strButton = "1";

			if (line.contains(" is the button") && line.contains("Seat #")) {
				strButton = line.substring(line.indexOf("Seat #") + "Seat #".length());
				strButton = strButton.substring(0, strButton.indexOf(" is the button"));
				hand.setButtonSeat(Integer.parseInt(strButton));
			} else if (line.contains("Seat ") && !hand.isSummaryIsLoading() && !hand.isOnlySummary()
					&& !line.contains("finished the tournament in ")) {
				// Seat lines count only before "*** SUMMARY ***"; in summary mode "Seat " lines
				// fall through to manageSummary. Lines about finishing the tournament go on to the
				// action parser.
				if (this.game.getSessionType() == 1) {
					initSeatMTT(line, hand);
				} else {
					initSeatCashGame(line, hand);
				}
			} else if (line.startsWith("*** ")) {
				initStep(line, hand);
			} else if (line.contains(" leaves the table") || line.contains(" has returned")
					|| line.contains("has timed out") || line.contains("sits down") || line.contains(" is disconnected")
					|| line.contains(" is connected") || line.contains("sits out") || line.startsWith("Main pot ")
					|| line.startsWith("Side pot") || line.contains(" waits for big blind")) {
				// Table events that carry no betting data, and the pot breakdown lines, are
				// skipped.
				continue;
			} else if (line.contains(" re-buys and receives ")) {
				// (char) 32 is a space, so the pseudo is the first word and a name holding a space
				// is cut there; the line counts one rebuy and goes no further.
				String pseudo = line.substring(0, line.indexOf((char) 32));
				hand.addRebuysForPseudo(pseudo, 1);
			} else {
				// Before the summary, lines go to manageStep; after it, a cashout-pot line in a
				// cashed-out hand is only reported, and all others go to manageSummary.
				if (!hand.isSummaryIsLoading()) {
					manageStep(line, hand);
				} else {
					if (hand.isCashout() && line.contains("(pot not awarded as player cashed out)")) {
						// EXAMPLE Seat 5: Player and won (355201.6981)
						// (pot not awarded as player cashed out)
						String seat = line.substring(line.indexOf("Seat ") + "Seat ".length(), line.indexOf(": "));
						PokerPlayer player = hand.getPlayer(Integer.parseInt(seat));
						String amountWinStr = line.substring(line.indexOf(" and won (") + " and won (".length());
						amountWinStr = amountWinStr.substring(0, amountWinStr.indexOf(")"));
						float amountWin = FormatAmount(amountWinStr);
						System.err.println(player + " pot not awarded " + amountWin);
					} else {
						manageSummary(line, hand);
					}
				}
			}
		}

		// A hand where no "Dealt to " line matched a seated player has no hero and is dropped.
		if (hand.getHero() == null) {
			return null;
		}

		// endOfHand has the final say; false drops the hand.
		if (super.endOfHand(hand, keepBuffersForHud)) {
			return hand;
		}
		return null;
	}

	/**
	 * Example: "Table '12' 9-max" gives table 12; a non-numeric table name fails the parse, is
	 * logged, and table 1 is used.
	 */
	private void initTableMTT(String line, PokerHand hand) {
		int table = 1;
		String numeroTableSTR = "" + line;
		try {
			numeroTableSTR = numeroTableSTR.substring(numeroTableSTR.indexOf("Table '") + "Table '".length());
			numeroTableSTR = numeroTableSTR.substring(0, numeroTableSTR.indexOf("'"));
			table = Integer.parseInt(numeroTableSTR);
			hand.setTable(table);
		} catch (Exception e) {
			loggerError(line, 22);
			hand.setTable(1);
		}
	}

	/**
	 * Reads the table from the file name: "HH ID-12345T3 TN-Alpha ..." cut before " TN-" gives "HH
	 * ID-12345T3", and the text after the last uppercase 'T' gives table 3. Any failure logs the
	 * name and uses table 1.
	 */
	private void initTableCash(String line, PokerHand hand) {
		int table = 1;
		String numeroTableSTR = "" + line;
		try {
			numeroTableSTR = numeroTableSTR.substring(0, numeroTableSTR.indexOf(" TN-"));
			numeroTableSTR = numeroTableSTR.substring(numeroTableSTR.lastIndexOf("T") + 1).trim();
			table = Integer.parseInt(numeroTableSTR);
			hand.setTable(table);
		} catch (Exception e) {
			loggerError(line, 22);
			hand.setTable(1);
		}
	}

	/**
	 * Registers one cash seat from a "Seat N: name (chips)" line. Waiting and sitting-out players
	 * are skipped, and "out of hand" seats return after their name is parsed, so they are never
	 * registered.
	 */
	private void initSeatCashGame(String line, PokerHand hand) {

		if (line.contains(" will be allowed to play after the button") || line.contains(" is sitting out")) {
			return;
		}
		try {
			// Code point 160 is the non-breaking space; it becomes a normal space so the ": " and
			// " (" searches match.
			line = line.replace(Character.toChars(160)[0], ' ');

			String prefix = "Seat ";
			String suffix = ": ";
			// Example: "Seat 3: Alpha (12.50)" gives seat 3, pseudo "Alpha" (between the first ":
			// " and the last " ("), and chips 12.50 from the last bracket pair.
			String strSeat = line.substring(line.indexOf(prefix) + prefix.length());
			strSeat = strSeat.substring(0, strSeat.indexOf(suffix));
			int seat = Integer.parseInt(strSeat);
			prefix = ": ";
			String pseudo = line.substring(line.indexOf(prefix) + prefix.length());
			pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));
			// If the cut name still holds a bracket pair, only its inner text is kept: "Alpha
			// (Beta)" becomes "Beta".
			if (pseudo.contains("(") && pseudo.contains(")")) {
				pseudo = pseudo.substring(pseudo.indexOf("(") + 1, pseudo.indexOf(")"));
			}
			if (line.contains(") out of hand ")) {
				return;
			}

			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(")"));
			float chips = FormatAmount(strChips);
			super.setInitialChipsCG(seat, pseudo, chips, hand);
		} catch (Exception e) {
			e.printStackTrace();
			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Registers one tournament seat; besides seat, name and chips it reads the currency shown in
	 * the seat line and the bounty, if any.
	 */
	private void initSeatMTT(String line, PokerHand hand) {
		if (line.contains(" will be allowed to play after the button")) {
			return;
		}
		try {
			line = line.replace(Character.toChars(160)[0], ' ');

			String prefix = "Seat ";
			String suffix = ": ";
			String strSeat = line.substring(line.indexOf(prefix) + prefix.length());
			strSeat = strSeat.substring(0, strSeat.indexOf(suffix));
			int seat = Integer.parseInt(strSeat);
			prefix = ": ";
			String pseudo = line.substring(line.indexOf(prefix) + prefix.length());
			pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));
			try {
				// The currency comes from the text after the pseudo and its space; a real-money
				// currency replaces a session currency that is not real money or differs from it.
				// Failures here are ignored and the currency stays.
				Currency currency = getCurrency(line
						.substring(line.indexOf(prefix) + prefix.length() + pseudo.length() + 1));
				if (currency.isRealMoney() && getSession().getCurrency().isNotRealMoney()) {
					this.game.setCurrency(currency);
				} else if (currency.isRealMoney() && getSession().getCurrency() != currency) {
					this.game.setCurrency(currency);
				}
			} catch (Exception e) {
			}
			
			if (line.contains(") out of hand ")) {
				return;
			}
			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(")"));
			float chips = FormatAmount(strChips);
			float bounty = 0;
			// Example: "..., $10 bounty)" gives "$10" between the last ", " and " bounty)"; half
			// of it, 5, is recorded as the seat's bounty. Lines without " bounty)" record 0.
			if (line.contains(" bounty)")) {
				String strBounty = line.substring(line.lastIndexOf(", ") + ", ".length(), line.lastIndexOf(" bounty)"))
						.trim();
				bounty = FormatAmount(strBounty) / 2.0f;
			} else
				bounty = 0.0f;
			super.setInitialChipsMTT(seat, pseudo, chips, bounty, hand, false);
		} catch (Exception e) {
			System.err.println("bad seat:" + line);
			e.printStackTrace();
			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Handles "*** " marker lines. Flop, turn and river each add a step and put their cards on the
	 * board; hole cards and showdown add nothing; summary switches the hand into summary mode. Any
	 * other marker is logged and adds no step.
	 */
	private void initStep(String line, PokerHand hand) {
		try {
			Step stepType = Step.PREFLOP;
			if (line.startsWith("*** HOLE CARDS ***")) {
				return;
			} else if (line.startsWith("*** FLOP *** ")) {
				stepType = Step.FLOP;
				// Cards come from the last bracket pair; the flop replaces the board while turn
				// and river append, so a turn line "[a b c] [d]" adds only d.
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = super.getCards(cardsStr);
				hand.setCards(cards);
			} else if (line.startsWith("*** TURN *** ")) {
				stepType = Step.TURN;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = super.getCards(cardsStr);
				hand.getCards().addAll(cards);
			} else if (line.startsWith("*** RIVER *** ")) {
				stepType = Step.RIVER;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = super.getCards(cardsStr);
				hand.getCards().addAll(cards);
			} else if (line.contains("*** SHOW DOWN ***")) {
				return;
			} else if (line.contains("*** SUMMARY ***")) {
				hand.setSummaryIsLoading(true);
				// A summary reached with no seated player marks the hand summary-only, which turns
				// off seat parsing and manageSummary for it.
				if (hand.getNbPlayers() == 0) {
					hand.setOnlySummary(true);
				}
				return;
			}
			if (stepType == Step.PREFLOP) {
				loggerError(line + " [" + hand.getHandNum() + "]", 25);
				return;
			}
			PokerStep step = new PokerStep(stepType, hand);
			step.setStep(stepType);
			hand.addStep(step);
		} catch (Exception e) {
			loggerError(line + " [" + hand.getHandNum() + "]", 25);
		}
	}

	/**
	 * Shared by initCharset, which opens and closes them, and loadHUDGame, which keeps them open
	 * between calls to resume reading; destroy closes both.
	 */
	Reader reader = null;
	BufferedReader buffer = null;
	/** Date of the last hand read by loadHUDGame, kept between calls. */
	private Timestamp hudDateLastHand = null;

	/**
	 * Closes quietly and nulls both, so the next loadHUDGame call re-detects the charset and reads
	 * the file from its start.
	 */
	@Override
	public void destroy() {
		IOUtils.closeQuietly(reader);
		reader = null;
		IOUtils.closeQuietly(buffer);
		buffer = null;
	}

	/**
	 * Reads hands from a file that may still be growing, for the HUD. The first call opens the
	 * file; later calls continue from the open buffer, so only lines added since the last call are
	 * read. Names starting with "TS" are skipped. Hands are collected first and added to the game
	 * after the read, with the same ten-minute cash split as loadGame.
	 */
	public void loadHUDGame(File file, RoomType roomType) throws Exception {
		try {
			if (file.getName().startsWith("TS")) {// summary files are skipped
				return;
			}
			String line = null;
			if (reader == null) {
				initCharset(file);
				reader = new InputStreamReader(new FileInputStream(file), charset);
				buffer = new BufferedReader(reader);
			}
			// Taken from the field so a split is also found between the last hand of the previous
			// call and the first hand of this one.
			Timestamp dateLastHand = hudDateLastHand;

			List<PokerHand> hands = new ArrayList<>();
			int nbNewLines = 0;
			while ((line = buffer.readLine()) != null) {
				nbNewLines++;
				boolean enteteFound = isEntete(line);
				if (enteteFound) {
					String secondLine = buffer.readLine();
					nbNewLines++;
					PokerHand hand = getHand(line, secondLine, buffer, true);
					if (hand != null) {
						// The split test runs after getHand here, so the hand that opens a new
						// session is added after the reset. The hands read before it are added to
						// the finished session, which is saved before the reset.
						if (dateLastHand != null && game.getSessionType() == 2) {
							Timestamp dateCurrentHand = new Timestamp(loadDateInMillisPs(line));
							long nbMillis = dateCurrentHand.getTime() - dateLastHand.getTime();
							// Same rule as loadGame: more than 600000 ms, ten minutes, between two
							// cash hands starts a new session with the next tid suffix.
							if (nbMillis > 600000) {
								this.numberOfCashGame++;
								saveHandsBeforeSplit(hands);
								game.resetSession();
								// getSession needs a file list for its error log, so a one-element
								// list is built from this file.
								List<File> allFiles = new ArrayList<>();
								allFiles.add(0, file);
								getSession(line, secondLine, file.getName(), allFiles);
								String pseudoHero = game.getPseudoHero();
								PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomType.WINNING_NETWORK);
								game.setHero(ownerPlayer);
								game.setPseudoHero(pseudoHero);
								dateLastHand = null;
							}
						}
						hands.add(hand);
						dateLastHand = hand.getStartDate();
						hudDateLastHand = dateLastHand;
					}
				}
			}
			// Lines are counted only when at least one hand was found. The hands read since the
			// last session split are added after the whole read.
			if (hands.size() > 0) {
				game.addLinesRead(nbNewLines);
			}
			for (PokerHand hand : hands) {
				game.addHand(hand, true, true);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Finds the summary file for tournament tid in the room's hand-history folders and imports it
	 * through loadGame with HUD buffers off; loadGame reads it as a summary only when its name
	 * ends in ".ots". Any exception is dropped silently.
	 */
	public void importSummaryOfTournamentId(long tid) {
		try {
			System.err.println("importSummaryOfTournamentId");
			Room site = SelnolinApplication.getRoomService().getRoom(RoomType.WINNING_NETWORK);
			List<File> handHistoryFolders = site.getHandHistoryFolders();
			File summary = findSummary(handHistoryFolders, tid);
			if (summary != null) {
				System.err.println("importSummaryOfTournamentId found");
				List<File> files = new ArrayList<File>();
				files.add(0, summary);
				loadGame(files, false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Depth-first search: a file matches when its name starts with "TS" and contains "T" followed
	 * by the id, so id 42 also matches a name holding "T421". The first match found is returned.
	 */
	private File findSummary(List<File> handHistoryFolders, long id) {
		for (File file : handHistoryFolders) {
			File summary = null;
			if (file.isFile()) {
				if (file.getName().contains("T" + id) && file.getName().startsWith("TS")) {
					return file;
				}
			} else {
				summary = findSummary(file.listFiles(), id);
				if (summary != null) {
					return summary;
				}
			}
		}
		return null;
	}

	/**
	 * Same search over a listFiles array; null, which listFiles gives for a non-directory or an
	 * I/O error, yields null.
	 */
	private File findSummary(File[] handHistoryFolders, long id) {
		if (handHistoryFolders == null) {
			return null;
		}
		for (File file : handHistoryFolders) {
			File summary = null;
			if (file.isFile()) {
				if (file.getName().contains("T" + id) && file.getName().startsWith("TS")) {
					return file;
				}
			} else {
				summary = findSummary(file.listFiles(), id);
				if (summary != null) {
					return summary;
				}
			}
		}
		return null;
	}

	/**
	 * Example: "Dealt to Alpha [Ah Kd]" gives "Alpha", the text after the "Dealt to " prefix and
	 * before the last " ["; the line must start with that prefix. The pseudo becomes the session
	 * hero.
	 */
	private void setHeroSession(String line) {
		try {
			String pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" ["));
			game.setPseudoHero(pseudo);
			PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomType.WINNING_NETWORK);
			game.setHero(ownerPlayer);
		} catch (Exception e) {
			loggerError(line, 22);
		}
	}

	/**
	 * Parses one betting or result line into a hand event. The player is found first: by the
	 * "name: action" form, then by space-separated words, then as a split-bounty line naming
	 * several players. The action text is then matched by its opening words; branches that record
	 * their own events leave type NONE, so nothing is recorded twice.
	 */
	private void setPokerAction(String line, PokerHand hand) {
		String pseudo = "";
		PokerPlayer player = null;
		PokerStep step = hand.getLastStep();
		String strAction = "";
		try {
			line = line.replace(Character.toChars(160)[0], ' ');

			// A name may itself contain ": "; the loop extends it piece by piece until
			// hand.getPlayer finds it, joining pieces with a single space. A line with no ": "
			// throws at once and moves to the word-based search.
			pseudo = line.substring(0, line.indexOf(": "));
			player = hand.getPlayer(pseudo);
			String resteLigne = line;
			strAction = line.substring(line.indexOf(": ") + ": ".length());

			int index = line.indexOf(": ");
			while (player == null) {
				resteLigne = resteLigne.substring(resteLigne.indexOf(": ") + ": ".length());
				index = resteLigne.indexOf(": ");
				if (index != -1) {
					pseudo += " " + resteLigne.substring(0, index);
				}
				player = hand.getPlayer(pseudo);
				strAction = resteLigne;
				strAction = strAction.substring(strAction.indexOf(": ") + ": ".length());
			}
		} catch (Exception e1) {
			if (line.contains("Betting is capped")) {
				return;
			}

			try {
				// Word-based search: "Alpha Beta folds" tries "Alpha", then "Alpha Beta", which
				// matches and leaves "folds" as the action. Running out of words throws and moves
				// to the split-bounty case.
				pseudo = line.substring(0, line.indexOf(" "));
				player = hand.getPlayer(pseudo);
				String resteLigne = line;
				strAction = line.substring(line.indexOf(" ") + " ".length());
				while (player == null) {
					resteLigne = resteLigne.substring(resteLigne.indexOf(" ") + " ".length());
					pseudo += " " + resteLigne.substring(0, resteLigne.indexOf(" "));
					player = hand.getPlayer(pseudo);
					strAction = resteLigne;

					strAction = strAction.substring(strAction.indexOf(" ") + " ".length());
				}

			} catch (Exception e2) {
				// Example: "Alpha, Beta splitting the $10 bounty for eliminating Gamma" splits 10
				// over two names, 5 each; names not seated are skipped but still count in the
				// division. A real-money prize turns a non-real-money session into that currency
				// with buy-in 0.
				if (line.contains(" bounty for eliminating") && line.contains(" splitting the ")) {
					try {
						String amountWinStr = subString(line, " splitting the ", " bounty for eliminating");
						float amountWin = FormatAmount(amountWinStr);
						String[] pseudos = line.substring(0, line.indexOf(" splitting the ")).split(", ");
						
						for (int i = 0; i < pseudos.length; i++) {
							String pseudoCurrent = pseudos[i];
							player = hand.getPlayer(pseudoCurrent);
							if (player != null) {
								if (this.game.getCurrency().isNotRealMoney()) {
									Currency currencyPrize = getCurrency(amountWinStr);
									if (currencyPrize.isRealMoney()) {
										this.game.setBuyInWithRake(0);
										this.game.setCurrency(currencyPrize);
									}
								}
								super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, amountWin / pseudos.length);
								if (player.getPseudo().equals(this.game.getPseudoHero())) {
									this.game.addAmountKO(amountWin / pseudos.length);
								}
							}
						}

					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
						loggerError(line, 30);
					}
				} else {
					SelnolinUtils.info("PokerStarsSessionsManager.setPokerAction()*********pseudo unrecognize : " + line);
					loggerError(line, 30);
				}
				return;
			}
		}
		try {
			HandEventType type = HandEventType.NONE;
			float amount = 0;
			if (strAction.startsWith("folds")) {
				type = HandEventType.FOLD;
				// FOLDED WITH CARDS ?
				try {
					if (line.contains("[") && line.contains("]")) {
						String strCards = "";
						strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
						List<PokerCard> cards = super.getCards(strCards);
						// Shown folded cards are kept only when the count fits the variant as
						// tested here: 2 for Hold'em, 5 for Omaha.
						if ((hand.getGameVariant().isHoldem() && cards.size() == 2)
								|| (hand.getGameVariant().isOmaha() && cards.size() == 5)) {
							player.setCards(cards);
							player.setFoldedWithCards(true);
						}
					}
				} catch (Exception e) {
					loggerError(
							line + "[" + hand.getHandNum() + "]",
							29);
				}
			} else if (strAction.startsWith("posts ante ")) {
				type = HandEventType.POSTS_ANTE;
				String strAnte = line.substring(line.lastIndexOf("posts ante ") + "posts ante ".length()).replace(
						" and is all-in", "");
				float ante = FormatAmount(strAnte);
				amount = ante;
				// The hand ante is the largest ante posted in it.
				if (hand.getAnte() < ante) {
					hand.setAnte(ante);
				}
			} else if (strAction.startsWith("posts the small blind ")) {
				type = HandEventType.POSTS_SB;
				String strSB = line.substring(
						line.lastIndexOf("posts the small blind ") + "posts the small blind ".length()).replace(
						" and is all-in", "");
				float sb = FormatAmount(strSB);
				amount = sb;
				player.setSmallBlind(true);// set a small blind player
			} else if (strAction.startsWith("posts the big blind ")) {
				type = HandEventType.POSTS_BB;
				String strBB = line.substring(
						line.lastIndexOf("posts the big blind ") + "posts the big blind ".length()).replace(
						" and is all-in", "");
				// " out of position" is cut so the amount parses.
				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				float bb = FormatAmount(strBB);
				amount = bb;
			} else if (strAction.startsWith("posts ")) {
				// Any "posts ..." not matched as ante, small or big blind is recorded as a dead
				// big blind.
				type = HandEventType.POSTS_DEAD_BB;
				String strBB = line.substring(line.lastIndexOf("posts ") + "posts ".length()).replace(" and is all-in",
						"");
				amount = FormatAmount(strBB);
			} else if (strAction.startsWith("checks")) {
				type = HandEventType.CHECK;

			} else if (strAction.startsWith("calls ")) {
				type = HandEventType.CALL;
				// Commas are removed before FormatAmount, which would otherwise turn "1,000" into
				// 1.0; here it gives 1000.
				String amountSTR = line.substring(line.lastIndexOf("calls ") + "calls ".length()).replace(
						" and is all-in", "").replace(",", "");
				amount = FormatAmount(amountSTR);
			} else if (strAction.startsWith("bets ")) {
				type = HandEventType.BET;
				String amountSTR = line.substring(line.lastIndexOf("bets ") + "bets ".length()).replace(
						" and is all-in", "").replace(",", "");
				amount = FormatAmount(amountSTR);
			} else if (strAction.startsWith("raises ")) {
				type = HandEventType.RAISE;
				String amountSTR = line.substring(line.lastIndexOf("raises ") + "raises ".length()).replace(
						" and is all-in", "").replace(",", "");
				// Example: "raises 20 to 60" records 60, the raise-to total after " to ".
				String[] ammounts = amountSTR.split(" to ");
				amountSTR = ammounts[1];
				amount = FormatAmount(amountSTR);
			} else if (strAction.startsWith("shows ")) {
				type = HandEventType.SHOW;
				try {
					if (line.contains("[") && line.contains("]")) {
						String strCards = "";
						strCards = line.substring(line.indexOf("[") + "[".length(), line.indexOf("]"));
						player.setCards(super.getCards(strCards));
					}
				} catch (Exception e) {
					loggerError(
							line + "[" + hand.getHandNum() + "]",
							29);
				}
			} else if (strAction.startsWith("collected ")) {
				// Without " from " a collect is only credited to the seat; lines with " from " are
				// handled in manageStep.
				String amountSTR = line.substring(line.lastIndexOf("collected ") + "collected ".length());
				if (amountSTR.contains(" ")) {
					amountSTR = amountSTR.substring(0, amountSTR.indexOf(" "));
				}
				try {
					amount = FormatAmount(amountSTR);
				} catch (Exception e) {
					loggerError(
							line + "[" + hand.getHandNum() + "]",
							31);
				}
				hand.addSeatCollect(player.getSeat(), amount);
			
			} else if (strAction.contains("does not show")) {// does not show
				// cards
				super.addPokerAction(player, hand, HandEventType.REALLYMUCK, 0);
			} else if (strAction.contains("finished the tournament in ")) {
				String placeStr = strAction.substring(strAction.indexOf("finished the tournament in ")
						+ "finished the tournament in ".length());
				if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				} else if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				}
				// Ordinal letters are removed: "3rd" loses "r" and "d" and gives 3, "2nd" gives 2,
				// "21st" gives 21. Place and any "receives" or "received" amount are stored for
				// that pseudo, and the hero's place is also set on the session hero.
				int place = Integer.parseInt(placeStr.replace("st", "").replace("n", "").replace("th", "").replace("d",
						"").replace("r", "").replace("e", ""));
				super.addPokerAction(player, hand, HandEventType.FINISH, place);
				hand.addFinishForPseudo(pseudo, place);
				if (player.getPseudo().equals(this.game.getPseudoHero())) {
					this.game.getHero().setFinish(place);
				}
				if (strAction.contains(" and receives ")) {
					String amountWinStr = strAction.substring(strAction.indexOf(" and receives ")
							+ " and receives ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
				if (strAction.contains(" and received ")) {
					String amountWinStr = strAction.substring(strAction.indexOf(" and received ")
							+ " and received ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
			} else if (strAction.contains("finished the tournament in ")) {
				String placeStr = strAction.substring(strAction.indexOf("finished the tournament in ")
						+ "finished the tournament in ".length());
				if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				} else if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				}
				int place = Integer.parseInt(placeStr.replace("st", "").replace("n", "").replace("th", "").replace("d",
						"").replace("r", "").replace("e", ""));
				super.addPokerAction(player, hand, HandEventType.FINISH, place);
				hand.addFinishForPseudo(pseudo, place);
				if (player.getPseudo().equals(this.game.getPseudoHero())) {
					this.game.getHero().setFinish(place);
				}
				if (strAction.contains(" and receives ")) {
					String amountWinStr = strAction.substring(strAction.indexOf(" and receives ")
							+ " and receives ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
				if (strAction.contains(" and received ")) {
					String amountWinStr = strAction.substring(strAction.indexOf(" and received ")
							+ " and received ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
			} else if (!strAction.contains("finished the tournament")) {
				// A tournament win means place 1, plus the prize amount when one is given.
				if (strAction.contains(" wins the tournament ")) {
					super.addPokerAction(player, hand, HandEventType.FINISH, 1);
					hand.addFinishForPseudo(pseudo, 1);
					if (strAction.contains(" and receives ")) {
						String amountWinStr = strAction.substring(strAction.indexOf(" and receives ")
								+ " and receives ".length());
						float amountWin = FormatAmount(amountWinStr);
						hand.addRawGainForPseudo(pseudo, amountWin);
					} else if (strAction.contains(" and received ")) {
						String amountWinStr = strAction.substring(strAction.indexOf(" and received ")
								+ " and received ".length());
						float amountWin = FormatAmount(amountWinStr);
						hand.addRawGainForPseudo(pseudo, amountWin);
					}
				} else if (strAction.contains("seconds left to act")) {
					// Lines with "seconds left to act" are recorded as a TANK event with no
					// amount.
					super.addPokerAction(player, hand, HandEventType.TANK, 0);
				} else if (strAction.contains(" bounty for eliminating")) {
					if (strAction.contains("wins the ")) {
						// Example: "wins the $5 bounty for eliminating Gamma" gives 5 through
						// subString; bounties won by the hero also add to the session KO amount.
						String amountWinStr = subString(strAction, "wins the ", " bounty for eliminating");
						float amountWin = FormatAmount(amountWinStr);
						super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, amountWin);
						if (player.getPseudo().equals(this.game.getPseudoHero())) {
							this.game.addAmountKO(amountWin);
						}
					} else if (strAction.contains(" splitting the ")) {
						String amountWinStr = subString(strAction, " splitting the ", " bounty for eliminating");
						float amountWin = FormatAmount(amountWinStr);
						super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, amountWin);
						if (player.getPseudo().equals(this.game.getPseudoHero())) {
							this.game.addAmountKO(amountWin);
						}
					}
				} else if (strAction.startsWith("wins ") && strAction.contains(" for eliminating ")) {
					// Example: "wins $5 for eliminating Gamma and ..." gives 5 and opponent
					// "Gamma", the text up to " and ".
					String amountWinStr = subString(strAction, "wins ", " for eliminating ");
					String against = strAction.substring(strAction.indexOf(" for eliminating ")
							+ " for eliminating ".length());
					against = against.substring(0, against.indexOf(" and ")).trim();
					System.err.println("bounty against " + against);
					float amountWin = FormatAmount(amountWinStr);
					super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, against, amountWin);
					if (player.getPseudo().equals(this.game.getPseudoHero())) {
						this.game.addAmountKO(amountWin);
					}
				} else if (strAction.startsWith("wins ") && strAction.contains(" for splitting the elimination ")) {
					String amountWinStr = subString(strAction, "wins ", " for splitting the elimination ");
					float amountWin = FormatAmount(amountWinStr);
					super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, amountWin);
					if (player.getPseudo().equals(this.game.getPseudoHero())) {
						this.game.addAmountKO(amountWin);
					}
				} else if (strAction.contains("wins an entry to tournament ")) {
					String tournoi = strAction.substring(strAction.indexOf("wins an entry to tournament "));

					if (!"' ticket".isEmpty() && tournoi.contains("' ticket")) {
						tournoi = tournoi.substring(0, tournoi.indexOf("' ticket"));
					}
					try {
						// A tournament-entry win by the hero marks the ticket as -1 on both the
						// session hero and the session player record; failures there are ignored.
						if (pseudo.equals(this.game.getPseudoHero())) {
							this.game.getHero().setTicket(-1);
							this.game.getPlayer(this.game.getPseudoHero()).setTicket(-1);
						}
					} catch (Exception e) {
					}

				} else if (strAction.contains("wins a '")) {
					String tournoi = strAction.substring(strAction.indexOf("wins a '"));
					if (!"' ticket".isEmpty() && tournoi.contains("' ticket")) {
						tournoi = tournoi.substring(0, tournoi.indexOf("' ticket"));
					}

					if (pseudo.equals(this.game.getPseudoHero())) {
						// For the hero, a ticket named with "FR Step " adds its value from
						// getMoneyOfStepTicket to the hero's gain; other tickets mark the ticket
						// -1.
						if (tournoi.contains("FR Step ")) {
							float amountTicket = getMoneyOfStepTicket(tournoi);
							this.game.getPlayer(player.getPseudo()).addRawGain(amountTicket);
						} else {
							this.game.getPlayer(this.game.getPseudoHero()).setTicket(-1);
							this.game.getHero().setTicket(-1);
						}
					}
				} else if (strAction.contains("cashed out the hand for ")) {
					// A cash-out credits the amount as the seat's collect and flags the hand, so
					// getHand treats the unawarded-pot summary lines apart.
					String amountWinStr = strAction.substring(strAction.indexOf("cashed out the hand for ")
							+ "cashed out the hand for ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addSeatCollect(player.getSeat(), amountWin);
					hand.setCashout(true);
					System.err.println(player + " cashed out " + amountWin);
				} else {
					SelnolinUtils.error(step.getId() + " UNKOWN ACTION : " + line + "#" + hand.getStartDate());
					loggerError(line, 30);
				}
			}
			// Only the simple betting events reach here; the amount stays 0 for fold, check and
			// show.
			if (type != HandEventType.NONE) {
				super.addPokerAction(player, hand, type, amount);
			}
		} catch (Exception e) {
			loggerError(line, 30);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Turns "FR Step n" into a fixed value: n from 0 to 6 maps to 0.3, 1, 3, 10, 30, 100, 300, and
	 * any other n gives -1, as does a parse failure. Example: "FR Step 3 ticket" gives 10. It
	 * first switches a non-real-money session to EURO with buy-in 0.
	 */
	private float getMoneyOfStepTicket(String ticketName) {
		try {
			if (this.game.getCurrency().isNotRealMoney()) {
				this.game.setBuyInWithRake(0);
				this.game.setCurrency(Currency.EURO);
			}
			String idTicket = ticketName.substring(ticketName.indexOf("FR Step ") + "FR Step ".length());
			if (idTicket.contains(" ")) {
				idTicket = idTicket.substring(0, idTicket.indexOf(" "));
			}
			int num = Integer.parseInt(idTicket);
			switch (num) {
			case 0:
				return 0.3f;
			case 1:
				return 1;
			case 2:
				return 3;
			case 3:
				return 10;
			case 4:
				return 30;
			case 5:
				return 100;
			case 6:
				return 300;
			default:
				break;

			}
			return -1;
		} catch (Exception e) {
			loggerError("Error in parsing ticket :" + ticketName, 30);
			return -1;
		}
	}

	/**
	 * Keeps the text after the last prefix and before the first following suffix; an absent or
	 * empty part is not cut. Example: "wins the $5 bounty for eliminating B" with "wins the " and
	 * " bounty for eliminating" gives "$5".
	 */
	private String subString(String texte, String prefix, String suffix) {
		if (!prefix.isEmpty() && texte.contains(prefix)) {
			// keep the text after the last occurrence of the prefix
			texte = texte.substring(texte.lastIndexOf(prefix) + prefix.length());
		}
		if (!suffix.isEmpty() && texte.contains(suffix)) {
			texte = texte.substring(0, texte.indexOf(suffix));
		}
		return texte;
	}

	/**
	 * Pulls the first number out of amount text. Example: "€2,50 EUR" becomes "€2.50EUR", then
	 * "2.50" after subCurrency, giving 2.5; "1500 chips" becomes "1500CHIPS" and is cut at the
	 * first letter, giving 1500. Any failure is logged with the text and 0 is returned instead of
	 * throwing.
	 */
	private float FormatAmount(String amountSTR) throws Exception {
		try {
			amountSTR = amountSTR.trim();
			// A trailing dot is dropped: "2." gives 2.
			if (amountSTR.endsWith(".")) {
				amountSTR = amountSTR.substring(0, amountSTR.length() - 1);
			}
			char espace1 = Character.toChars(160)[0];

			String newAmountStr = amountSTR.replace(")", "").replace(",", ".").trim().replace("]", "")
					.replace("" + espace1, "").replace(" ", "");
			newAmountStr = subCurrency(newAmountStr);

			// Drops leading characters until a digit, so "$", "(" or leftover words in front are
			// ignored.
			boolean go = true;
			while (go && newAmountStr.length() > 0) {
				try {
					Integer.parseInt("" + newAmountStr.charAt(0));
					go = false;
				} catch (Exception e) {
					newAmountStr = newAmountStr.substring(1);
				}
			}
			int index = -1;
			// Cuts at the first character that is neither digit nor '.'; all dots are kept, so
			// "1.234.5" fails in parseFloat and gives 0.
			for (int k = 0; k < newAmountStr.length(); k++) {
				String s = "" + newAmountStr.charAt(k);
				if (!s.equals(".")) {
					try {
						Integer.parseInt(s);
					} catch (Exception e) {
						index = k;
						break;
					}
				}
			}
			if (index != -1) {
				newAmountStr = newAmountStr.substring(0, index);
			}
			Float f = Float.parseFloat(newAmountStr.trim());
			return f;
		} catch (Exception e) {
			loggerError(amountSTR, 31);
			SelnolinUtils.error(e.getMessage(), e);
		}
		return 0;
	}

	/**
	 * Uppercases first, so all output is uppercase, then removes currency symbols and codes
	 * wherever they appear, even inside other words.
	 */
	private String subCurrency(String text) {
		return text.toUpperCase().replace("\u20ac", "").replace("\ufffd", "").replace("$", "").replace("EUR", "").replace("USD",
				"").replace("FPPs", "").replace("FPP", "").replace("FP", "").replace("SC", "").replace("CAP", "");
	}

	/**
	 * Sets the session variant from the first matching name. "No Limit" and "Pot Limit" forms are
	 * tested before plain "Limit" forms because they contain them; draw, stud, razz, "Omaha H/L"
	 * and "8-Game" become OTHER_VARIANT, and text matching nothing leaves the variant unchanged.
	 */
	private void loadGameVariantSession(String limitSTR) {
		if (limitSTR.contains("No Limit Hold'em") || limitSTR.contains("Hold'em No Limit")) {
			this.game.setGameVariant(GameVariant.NO_LIMIT_HOLD_EM);

		} else if (limitSTR.contains("Pot Limit Hold'em") || limitSTR.contains("Hold'em Pot Limit")) {
			this.game.setGameVariant(GameVariant.POT_LIMIT_HOLD_EM);

		} else if (limitSTR.contains("Limit Hold'em") || limitSTR.contains("Hold'em Limit")) {
			this.game.setGameVariant(GameVariant.LIMIT_HOLD_EM);

		} else if (limitSTR.contains("Pot Limit Omaha") || limitSTR.contains("Omaha Pot Limit")) {
			this.game.setGameVariant(GameVariant.POT_LIMIT_OMAHA);

		} else if (limitSTR.contains("Limit Omaha") || limitSTR.contains("Omaha Limit")) {
			this.game.setGameVariant(GameVariant.LIMIT_OMAHA);

		} else if (limitSTR.contains("Omaha Hi/Lo")) {
			this.game.setGameVariant(GameVariant.POT_LIMIT_OMAHA);

		} else if (limitSTR.contains("5 Card Draw")) {
			this.game.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("7 Card Stud")) {
			this.game.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Stud H/L")) {
			this.game.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Omaha H/L")) {
			this.game.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Razz")) {
			this.game.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("8-Game")) {
			this.game.setGameVariant(GameVariant.OTHER_VARIANT);
		}
	}

	/**
	 * Per-hand version used by getHand on the header line; it checks fewer reversed name forms
	 * than loadGameVariantSession, and an unmatched header leaves the hand's variant unchanged.
	 */
	private PokerHand loadGameVariantHand(String limitSTR, PokerHand hand) {
		if (limitSTR.contains("No Limit Hold'em")) {
			hand.setGameVariant(GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Hold'em")) {
			hand.setGameVariant(GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Limit Hold'em")) {
			hand.setGameVariant(GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Omaha") || limitSTR.contains("Omaha Pot Limit")) {
			hand.setGameVariant(GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("Limit Omaha")) {
			hand.setGameVariant(GameVariant.LIMIT_OMAHA);
		} else if (limitSTR.contains("Omaha Hi/Lo")) {
			hand.setGameVariant(GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("5 Card Draw")) {
			hand.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("7 Card Stud")) {
			hand.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Stud H/L")) {
			hand.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Omaha H/L")) {
			hand.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Razz")) {
			hand.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("8-Game")) {
			hand.setGameVariant(GameVariant.OTHER_VARIANT);
		}
		return hand;
	}

	/**
	 * Called with the file name. Parsing starts at the word holding the first currency text. If
	 * that text is absent, indexOf gives -1 and parsing starts at 0. "4$+0.5$" gives buy-in 4 and
	 * rake 0.5, so 4.5 with rake.
	 */
	private void loadBuyInRakeAndCurrency(String line) {
		try {
			Currency currency = getCurrency(line);
			// Example =>
			// Example, 4$+0.5$ USD - 2017/02/18 22:00:00 UTC [2017/02/18 17:00:00 ET]
			// Eur 1$ + 0$ ET
			float buyIn = -1;
			float rake = -1;
			String buyInStr = line.substring(line.lastIndexOf(" ", line.indexOf(currency.getText())) + 1);
			if (buyInStr.contains("+")) {

				// With "+", the parts before and after it give buy-in and rake; FormatAmount cuts
				// the rake part at its first non-numeric character, so trailing text such as " USD
				// - ..." is ignored.
				String[] splits = buyInStr.split("\\+");
				buyIn = FormatAmount(splits[0]);
				rake = FormatAmount(splits[1]);

			} else {
				// Without "+", the last space-separated word is the buy-in and rake is 0.
				String[] splits = buyInStr.split(" ");
				buyIn = FormatAmount(splits[splits.length - 1]);
				rake = 0;
			}
			this.game.setBuyInWithRake(buyIn + rake);
			this.game.setRake(rake);
			this.game.setCurrency(currency);
		} catch (Exception e) {
			// On failure the buy-in, rake and currency of the game are left as they were.
			loggerError(line, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Example: "HH ID-12345T3 TN-Alpha ..." gives "12345T3" between "ID-" and " TN-", the digits
	 * up to the first 'T' give "12345", and a cash count of 0 gives 123450. The final parse sits
	 * outside the try, so a name yielding no digits throws NumberFormatException to the caller.
	 */
	private long loadGameIDOnFile(String fileName, int numberOfCashgame) {
		String strNum = "";
		try {
			strNum = fileName.substring(fileName.indexOf("ID-") + "ID-".length());
			strNum = strNum.substring(0, strNum.indexOf(" TN-")).trim();
			StringBuffer sb = new StringBuffer();
			for (int k = 0; k < strNum.length(); k++) {
				if ((("" + strNum.charAt(k)).equals("T")))// T(table)#00001-00006
															// T66#00001-00006
					break;
				try {
					Integer.parseInt("" + strNum.charAt(k));
					sb.append("" + strNum.charAt(k));
				} catch (Exception e) {
				}
			}
			strNum = sb.toString();
			if (numberOfCashgame != -1) {
				strNum += numberOfCashgame;
			}
		} catch (Exception e) {
			loggerError(fileName, 22);
		}

		long tid = Long.parseLong(strNum);
		return tid;
	}

	/**
	 * Example: "ID-9 TN-Big{FULLSTOP}One GAMETYPE-..." gives "Big.One"; a missing " TN-" or "
	 * GAMETYPE-" gives "".
	 */
	private String loadTournamentNameOnFile(String fileName) {
		int start = fileName.indexOf(" TN-");
		if (start == -1)
			return "";
		start +=" TN-".length();
		int end= fileName.indexOf(" GAMETYPE-",start);
		if (end == -1)
			return "";
		return  fileName.substring(start,end).replace("{FULLSTOP}",".").replace(Character.toChars(160)[0], ' ').trim();
	}

	/**
	 * A header is a shootout only when it holds "Match Round II".
	 */
	private boolean isShootOut(String firstLine) {
		if (firstLine.contains("Match Round II")) {
			// $21+$1.80 USD - 2017/02/04 13:30:00 UTC [2017/02/04 8:30:00 ET] -
			return true;
		}
		return false;
	}

	/**
	 * Order decides: a euro sign or the replacement character gives EURO before "$" is tested;
	 * "FPP", "FP" or "SC" give FPP; anything else is play money.
	 */
	private Currency getCurrency(String text) {
		text = text.replace("(", "").replace(")", "").replace("+", "");
		if (text.contains("\u20ac") || text.contains("\ufffd")) {
			return Currency.EURO;
		} else if (text.contains("$")) {
			return Currency.DOLLAR;
		} else if (text.contains("FPP") || text.contains("FPPs") || text.contains("FP") || text.contains("SC")) {
			return Currency.FPP;
		}
		return Currency.PLAYMONEY;
	}

	/**
	 * First dispatch for lines before the summary: hero cards, uncalled bets, pot collections,
	 * chat, re-buys, add-ons and tournament wins; everything else goes to setPokerAction. Errors
	 * are only reported.
	 */
	private void manageStep(String line, PokerHand hand) {
		try {
			if (line.startsWith("Dealt to ")) {
				setHeroHoleCards(line, hand);
			} else if (line.contains("Uncalled bet (")) {
				// Example: "Uncalled bet ($4) returned to Alpha" gives pseudo "Alpha" and amount
				// 4; a trailing '.' on the name is dropped before a second lookup.
				String pseudo = line.substring(line.indexOf(") returned to ") + ") returned to ".length()).trim();
				String debut = line.substring("Uncalled bet (".length());
				PokerPlayer player = hand.getPlayer(pseudo);
				if (player == null) {
					if (pseudo.endsWith(".")) {
						pseudo = pseudo.substring(0, pseudo.length() - 1);
					}
					player = hand.getPlayer(pseudo);
					if (player == null) {
						SelnolinUtils.info("PSEUDO " + pseudo + "UNRECOGNIZE UNCALLED BET " + line);
						loggerError(line, 30);
						return;
					}
				}
				float amount = FormatAmount(debut.substring(0, debut.indexOf(") returned to ")));
				super.addPokerAction(player, hand, HandEventType.UNCALLED_BET, amount);
			} else if (line.contains("collected ") && line.contains(" from ")) {
				// Example *** RIVER *** [5s 2s Qd 6d 4h]
				// Player One collected ($2.64) from main pot
				// Player Two collected ($2.64) from main pot
				int indexC1 = line.indexOf("collected ");
				int indexC2 = line.indexOf(" from ");
				// The pseudo is the text before "collected " and the amount the text up to " from
				// "; "($2.64)" gives 2.64 for that seat.
				String pseudo = line.substring(0, indexC1).trim();
				String amountSTR = line.substring(indexC1 + "collected ".length(), indexC2);
				PokerPlayer player = hand.getPlayer(pseudo.trim());
				if (player == null) {
					SelnolinUtils.info("PSEUDO UNRECOGNIZE " + line);
					loggerError(line, 30);
					return;
				}
				float amount = 0;
				try {
					amount = FormatAmount(amountSTR);
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
					loggerError(line, 30);
				}
				hand.addSeatCollect(player.getSeat(), amount);
			} else if (line.contains("said, \"")) {
				setTchatAction(line, hand);
			} else if (line.contains(" re-buys and receives ")) {
				String pseudo = line.substring(0, line.indexOf(" re-buys and receives "));
				String chipsStr = line.substring(line.indexOf(" re-buys and receives ") + " re-buys and receives ".length());
				float price = 0;
				// Example: "Alpha re-buys and receives 1500 chips for $11" gives price 11 and
				// chips "1500"; without a price the buy-in with rake is used.
				if (chipsStr.contains(" chips for ")) {
					price = FormatAmount(chipsStr.substring(chipsStr.indexOf(" chips for ") + " chips for ".length()));
					chipsStr = chipsStr.substring(0, chipsStr.indexOf(" chips for "));
				} else {
					price = this.game.getBuyInWithRake();
				}
				// A price above buy-in plus rake counts as a double re-buy: with buy-in with rake
				// 5.5 and rake 0.5, a price of 11 exceeds 6, so two re-buys are counted and the
				// stored rebuy price is 5.5.
				if (price > this.game.getBuyInWithRake() + this.game.getRake()) {
					hand.addRebuysForPseudo(pseudo, 2);
					price /= 2;
				}else{
					hand.addRebuysForPseudo(pseudo, 1);
				}
				this.game.setRebuy(price);
				PokerPlayer player = hand.getPlayer(pseudo);
				if (player != null) {
					float amount;
					if (chipsStr.contains(" chips for ")) {//$5 + $0.5 USD Buy-In (400 chips)
						amount = Float.parseFloat(chipsStr.substring(0, chipsStr.indexOf(" chips for ") + " chips for ".length()));
					}else{
						amount = Float.parseFloat(chipsStr.replace(" chips", ""));
					}
					super.addPokerAction(player, hand, HandEventType.REBUY, amount);
				}
			} else if (line.contains(" takes the add-on and receives ")) {
				String pseudo = line.substring(0, line.indexOf(" takes the add-on and receives "));
				hand.addRebuysForPseudo(pseudo, 1);
			} else if (line.contains(" wins the tournament ")) {
				// example WinningNetwork win tbe tournament
				String pseudo = line.substring(0, line.indexOf(" wins the tournament "));
				PokerPlayer player = hand.getPlayer(pseudo);
				if (player != null) {
					hand.addFinishForPseudo(player.getPseudo(), 1);
					super.addPokerAction(player, hand, HandEventType.FINISH, 1);
					
					if (line.contains(" and receives ")) {
						String amountWinStr = line.substring(line.indexOf(" and receives ") + " and receives ".length());
						// The prize is the first word after " and receives "; a line with no space
						// after that word throws and is reported by the outer catch.
						amountWinStr = amountWinStr.substring(0, amountWinStr.indexOf(" "));
						// A real-money prize in a session not marked real money sets the session
						// to EURO with buy-in 0.
						if (this.game.getCurrency().isNotRealMoney()) {
							Currency currencyPrize = getCurrency(amountWinStr);
							if (currencyPrize.isRealMoney()) {
								this.game.setBuyInWithRake(0);
								this.game.setCurrency(Currency.EURO);
							}
						}
						float amountWin = FormatAmount(amountWinStr);
						hand.addRawGainForPseudo(player.getPseudo(), amountWin);
					} else if (line.contains(" and received ")) {
						String amountWinStr = line.substring(line.indexOf(" and received ") + " and received ".length());
						amountWinStr = amountWinStr.substring(0, amountWinStr.indexOf(" "));
						if (this.game.getCurrency().isNotRealMoney()) {
							Currency currencyPrize = getCurrency(amountWinStr);
							if (currencyPrize.isRealMoney()) {
								this.game.setBuyInWithRake(0);
								this.game.setCurrency(Currency.EURO);
							}
						}
						float amountWin = FormatAmount(amountWinStr);
						hand.addRawGainForPseudo(player.getPseudo(), amountWin);
					}
				} else {
					SelnolinUtils.info("PSEUDO UNRECOGNIZE WIN TOURNAMENT" + line);
					loggerError(line, 30);
				}
			} else {
				setPokerAction(line, hand);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Reads summary lines: pot size and rake from "Total pot", rake from a separate " | Rake "
	 * line, and collects for seats that "did not show and won". Summary-only hands are skipped
	 * entirely.
	 */
	private void manageSummary(String line, PokerHand hand) {
		if (hand.isOnlySummary()) {
			return;
		}
		if (line.startsWith("Total pot ")) {
			try {
				// Example: "Total pot $12 | Rake $0.60" gives pot 12 from the first word and rake
				// 0.6 from the text after " | Rake ".
				String potStr = line.substring(line.indexOf("Total pot ") + "Total pot ".length()).trim();
				if (potStr.contains(" ")) {
					potStr = potStr.substring(0, potStr.indexOf(" "));
				}
				float potSize = FormatAmount(potStr);
				if (line.contains(" | Rake ")) {
					String rakeSTR = line.substring(line.indexOf(" | Rake ") + " | Rake ".length()).trim();
					float handRake = FormatAmount(rakeSTR);
					hand.setRake(handRake);
				}
				hand.setPotSize(potSize);

				while (potStr.contains(". ")) {
					int index = potStr.indexOf(". ");
					String sidePot = potStr.substring(0, index);
					sidePot = sidePot.substring(sidePot.lastIndexOf(" ") + 1);
					potStr = potStr.substring(index + 1);
				}
			} catch (Exception e) {
				loggerError(line + "[" + hand.getHandNum() + "]", 31);
				SelnolinUtils.error(line);
				SelnolinUtils.error(e.getMessage(), e);
			}
		} else if (line.contains(" | Rake ")) {
			try {
				float handRake = FormatAmount(line.substring(line.indexOf(" | Rake ") + " | Rake ".length()).trim());
				hand.setRake(handRake);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				loggerError(line + "[" + hand.getHandNum() + "]", 31);
			}
		} else if (line.contains("Seat ")) {
			try {
				String prefix = "Seat ";
				String suffix = ": ";
				String strSeat = line.substring(line.indexOf(prefix) + prefix.length());
				strSeat = strSeat.substring(0, strSeat.indexOf(suffix));
				int seat = Integer.parseInt(strSeat);
				PokerPlayer player = hand.getPlayer(seat);// SHORTCUT
				// A seat that won without showing gets the first word after " did not show and won
				// " credited as its collect.
				if (player != null && line.contains(" did not show and won ")) {
					String wonStr = line.substring(line.indexOf(" did not show and won ") + " did not show and won ".length());
					wonStr = wonStr.split(" ")[0];
					float amountWon = FormatAmount(wonStr);
					hand.addSeatCollect(player.getSeat(), amountWon);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				loggerError(line + "[" + hand.getHandNum() + "]", 31);
			}
		}
	}

	/**
	 * Sets hero cards from a "Dealt to name [cards]" line. The game's hero pseudo follows the
	 * latest such line, and the player must already be seated from a seat line, or the line is
	 * logged and ignored.
	 */
	private void setHeroHoleCards(String line, PokerHand hand) {
		String strCards = "";
		try {
			String pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" ["));
			if (!pseudo.equals(game.getPseudoHero())) {
				game.setPseudoHero(pseudo);
			}
			PokerPlayer player = hand.getPlayer(pseudo);
			if (player == null) {
				loggerError(line + "[" + hand.getHandNum() + "]", 29);
				return;
			}
			// set hero
			strCards = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));
			List<PokerCard> cards = super.getCards(strCards);
			player.setCards(cards);
			hand.setHero(player);
			setHeroSession(line);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line + "[" + hand.getHandNum() + "]", 29);
		}
	}

	/**
	 * Example: the line Alpha said, "gl" gives pseudo "Alpha" and text "gl". Only seated players
	 * in a hand with a current step are recorded.
	 */
	private void setTchatAction(String line, PokerHand hand) {
		try {
			PokerStep step = hand.getLastStep();
			String pseudo = line.substring(0, line.lastIndexOf("said, \"")).trim();
			PokerPlayer player = hand.getPlayer(pseudo);
			if (step != null && player != null) {
				String tchat = line.substring(line.lastIndexOf("said, \"") + "said, \"".length());
				tchat = tchat.substring(0, tchat.indexOf("\""));
				super.addTchat(player, hand, HandEventType.SAID, tchat);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line + " [" + hand.getHandNum() + "]", 26);
		}
	}

	/**
	 * Reads the whole summary file and maps it as JSON with Jackson. The hero is taken from the
	 * tournament already stored under the same tid; without it the tid is set, the error logged,
	 * and nothing else changes. Otherwise the finish rows give the hero's best place, total
	 * winnings and entry count, which update the stored tournament; finaliseSummary then writes
	 * it, after five seconds when HUD buffers are kept.
	 */
	private void loadSummary(BufferedReader buffer, boolean keepBuffersForHud) throws Exception {
		String line = "";
		StringBuffer content = new StringBuffer();
		while ((line = buffer.readLine()) != null) {
			content.append(line + System.lineSeparator());
		}
		try {

			ObjectMapper mapper = new ObjectMapper();
			WinningNetworkSummary summary = mapper.readValue(content.toString(), WinningNetworkSummary.class);
			long tid = summary.getTid();
			float pricepool = summary.getPrize_pool();
			int entries = summary.getPlayer_count();

			Currency currency = getCurrency(summary.getCurrency());

			DateTime date = new DateTime(summary.getStart_date_utc());
			Timestamp dateSummary = new Timestamp(date.toMillis());
			String pseudoHero = "";
			PokerGame databaseSession = SelnolinApplication.getGameService().getGameByTid(tid, RoomType.WINNING_NETWORK,
					1);
			if (databaseSession != null) {
				pseudoHero = databaseSession.getHero().getPseudo();

				game.setCurrency(currency);
				game.setBuyInWithRake(databaseSession.getBuyInWithRake());
				game.setRake(databaseSession.getRake());

				int nbRebuys = 0;
				MultiValuedMap<String, Integer> finishsByPseudos = new ArrayListValuedHashMap<>();
				HashMap<String, Float> wins = new HashMap<>();
				int placeHero = -1;
				float winHero = 0;
				int nbFinishes = 0;
				// Example: hero rows with places 5 then 2 give placeHero 2 and nbFinishes 2; with
				// places 2 then 5 the second row keeps place 2 but still adds its winnings. Prize
				// and ticket value are summed for each name.
				for (WinningNetworkSummaryPlayer summaryPlayer : summary.getTournament_finishes_and_winnings()) {
					String pseudo = summaryPlayer.getPlayer_name();
					int finish = summaryPlayer.getFinish_position();
					finishsByPseudos.put(pseudo, finish);
					float prize = summaryPlayer.getPrize();
					float ticket = summaryPlayer.getTicket_value();

					float total = prize + ticket;
					if (total > 0) {
						System.err.println("WIN FOR " + pseudo + ":" + total);
					}
					if (!wins.containsKey(pseudo)) {
						wins.put(pseudo, 0f);
					}
					wins.put(pseudo, wins.get(pseudo) + total);

					if (pseudo.equals(pseudoHero)) {
						nbFinishes++;
						winHero += total;
						if (placeHero != -1) {
							if (finish >= placeHero) {
								continue;
							}
						}
						placeHero = finish;
					}
				}
				boolean reentry = false;
				// More than one finish row for the hero means re-entry; the rebuy price is set to
				// the buy-in with rake.
				if (nbFinishes > 1) {
					reentry = true;
					this.game.setRebuy(this.game.getBuyInWithRake());
				}

				Calendar dateSession = Calendar.getInstance();
				dateSession.setTime(dateSummary);

				this.game.setYear(dateSession.get(Calendar.YEAR));
				this.game.setMonth(dateSession.get(Calendar.MONTH));
				this.game.setStartDate(dateSummary, true);
				this.game.setPseudoHero(pseudoHero);

				int playerId = SelnolinApplication.getPlayerService().getPlayerId(pseudoHero,
						RoomType.WINNING_NETWORK);

				this.game.setTid(tid);

				if (keepBuffersForHud) {
					SelnolinApplication.getGameService().addSummaryInMemory(placeHero, winHero, tid,
							RoomType.WINNING_NETWORK, this.game.getRake(), 0, entries, pricepool);
				}
				// The stored tournament is looked up by tid and hero id, then in the file
				// monitoring service.
				PokerGame gameTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid, playerId);
				if (gameTmp == null) {
					gameTmp = SelnolinApplication.getFileMonitoringService().getGame(RoomType.WINNING_NETWORK, tid, "");
				}
				if (gameTmp != null) {

					this.game.setName(I18NManager.getMessage("logs.type.14") + " - " + gameTmp.getName());
					gameTmp.setBuyInWithRake(this.game.getBuyInWithRake());
					gameTmp.setRake(this.game.getRake());
					gameTmp.setRebuy(this.game.getRebuy());
					if (gameTmp.getCurrency().isNotRealMoney() && currency.isRealMoney()) {
						gameTmp.setCurrency(currency);
					}
					gameTmp.setNbPlayers(entries);

					// Re-entry turns a satellite freezeout into a satellite re-entry and anything
					// else into re-entry; without re-entry, exactly 3 entries mark a jackpot.
					if (reentry) {
						if (gameTmp.getGameSpecialty() == GameSpecialty.SAT_FREEZEOUT_TYPE) {
							gameTmp.setGameSpecialty(GameSpecialty.SAT_REENTRY_TYPE);
						} else {
							gameTmp.setGameSpecialty(GameSpecialty.REENTRY_TYPE);
						}
					}else if (entries ==3){
						gameTmp.setGameSpecialty(GameSpecialty.JACKPOT_TYPE);
					}
					
					gameTmp.setPrizepool(pricepool);
					gameTmp.getHero().setFinish(placeHero);
					gameTmp.getHero().setAmountWon(winHero);
					if (nbRebuys >= 1) {
						if (gameTmp.getGameSpecialty() == GameSpecialty.SAT_FREEZEOUT_TYPE) {
							gameTmp.setGameSpecialty(GameSpecialty.SAT_REENTRY_TYPE);
						} else {
							gameTmp.setGameSpecialty(GameSpecialty.REENTRY_TYPE);
						}
						gameTmp.getHero().setNbRebuys(nbFinishes - 1 + nbRebuys);
					}
					// Final copies so the timer task can use them; buy-in, rake, currency and the
					// other values are fixed now.
					final int finalEntries = entries;
					final PokerGame finalPokerSession = gameTmp;
					final long finalTid = tid;
					final String finalPseudoHero = pseudoHero;
					final int finalPlaceHero = placeHero;
					final float finalTotalBuyIn = this.game.getBuyInWithRake();
					final float finalRake = this.game.getRake();
					final Currency finalCurrency = currency;
					final float finalPricepool = pricepool;

					if (keepBuffersForHud) {
						// The delayed call runs five seconds later on the timer's own thread, not
						// the caller's.
						final Timer timer = new Timer(getClass().getName());
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								WinningNetworkImport.this.finaliseSummary(finalPokerSession, finalTid, finalEntries,
										finalPseudoHero, finalPlaceHero, finalTotalBuyIn, finalRake, finalCurrency,
										finalPricepool);
							}
						}, 5 * 1000);
					} else {
						finaliseSummary(finalPokerSession, finalTid, finalEntries, finalPseudoHero, finalPlaceHero,
								finalTotalBuyIn, finalRake, finalCurrency, finalPricepool);
					}
				} else {
					loggerError("TID =" + tid + ", PSEUDO =" + pseudoHero, 05);
				}
			} else {
				game.setTid(tid);
				loggerError("TID =" + tid + ", PSEUDO =" + pseudoHero, 05);
				SelnolinUtils.error("HERO NOT FOUND");
			}
		} catch (Exception e) {
			e.printStackTrace();
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 11);
		}
	}

	/**
	 * Writes the updated tournament and its summaries. For a two-entry event it also updates each
	 * other player's stored tournament: if the hero won, the opponent gets place 2 and 0 won;
	 * otherwise place 1 and the whole prize pool. Example: pool 19 with the hero second gives the
	 * opponent place 1 and 19.
	 */
	private void finaliseSummary(PokerGame gameTmp, long tid, int entries, String pseudoHero, int placeHero,
								 float totalBuyin, float rake, Currency currency, float pricepool) {
		SelnolinApplication.getGameService().updateTournament(gameTmp);
		// update sessions with place and
		// amountWon
		// Or mtt jackpot
		SelnolinApplication.getGameService().updateTournamentSummaries(gameTmp);
		if (entries == 2) {
			List<String> pseudos = SelnolinApplication.getGameService().getPlayersOfTournaments(tid,
					RoomType.WINNING_NETWORK);
			for (String sessionPlayer : pseudos) {
				if (sessionPlayer.equals(pseudoHero)) {
					continue;
				} else {
					if (placeHero == 1) {
						int vilainId = SelnolinApplication.getPlayerService().getPlayerId(sessionPlayer,
								RoomType.WINNING_NETWORK);
						PokerGame gameVilainTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid,
								vilainId);
						if (gameVilainTmp == null) {
							gameVilainTmp = SelnolinApplication.getFileMonitoringService().getGame(
									RoomType.WINNING_NETWORK, tid, "");
						}
						// Opponents with no stored tournament are skipped.
						if (gameVilainTmp == null) {
							continue;
						}

						gameVilainTmp.setBuyInWithRake(totalBuyin);
						gameVilainTmp.setRake(rake);
						gameVilainTmp.setCurrency(currency);
						gameVilainTmp.setNbPlayers(entries);
						gameVilainTmp.setPrizepool(pricepool);
						gameVilainTmp.getHero().setFinish(2);
						gameVilainTmp.getHero().setAmountWon(0);
						SelnolinApplication.getGameService().updateTournamentSummaries(gameVilainTmp);
					} else {
						int vilainId = SelnolinApplication.getPlayerService().getPlayerId(sessionPlayer,
								RoomType.WINNING_NETWORK);
						PokerGame gameVilainTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid,
								vilainId);
						if (gameVilainTmp == null) {
							gameVilainTmp = SelnolinApplication.getFileMonitoringService().getGame(
									RoomType.WINNING_NETWORK, tid, "");
						}
						if (gameVilainTmp == null) {
							continue;
						}
						gameVilainTmp.setBuyInWithRake(totalBuyin);
						gameVilainTmp.setRake(rake);
						gameVilainTmp.setCurrency(currency);
						gameVilainTmp.setNbPlayers(entries);
						gameVilainTmp.setPrizepool(pricepool);
						gameVilainTmp.getHero().setFinish(1);
						gameVilainTmp.getHero().setAmountWon(pricepool);
						SelnolinApplication.getGameService().updateTournamentSummaries(gameVilainTmp);
					}
				}
			}
		}
	}

	/**
	 * Always true here.
	 */
	@Override
	public boolean manageAddedHand() {
		return true;
	}

}
