/*
 * Turns this room's plain-text hand histories into PokerGame sessions made of PokerHand objects,
 * and applies tournament summary files to tournaments already stored. loadGame reads the first
 * file up to three times: once for session data from its first two lines, once for the hero's
 * "Dealt to Hero" line, and once hand by hand after a licence check. Each "Poker Hand #" header
 * starts getHand, which reads until a blank line and hands each line to seat, street, action or
 * summary parsers that write into the shared game and the current hand. loadHUDGame instead keeps
 * a reader open between calls, which destroy closes.
 */
package com.selnolin.x3.server.game.ggpoker;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.common.poker.PokerVariables.Step;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.ggpoker.common.GGPokerVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every parser below writes into the inherited game field, the session being built; a cash session
 * that pauses for more than ten minutes is closed and reset mid-file, and loadSummary may swap the
 * field for a stored tournament.
 */
public class GGPokerImport extends RoomImport implements GGPokerVariables {
	private final static boolean DEVMODE = false;
	private final String charset = "UTF-8";
	/**
	 * Number of cash-session splits seen by this instance; loadGameIDCashGame appends it as
	 * trailing digits to the table id, so with id 12345 the first session gets 123450 and the
	 * session after one split gets 123451. Nothing here resets it, so it keeps counting across
	 * files read by the same instance.
	 */
	private int numberOfCashGame = 0;
	/**
	 * Board headers of a hand run more than once; initStep keeps the first run as the normal
	 * streets and ignores the second and third runs.
	 */
	private static final String RUN_FIRST_PREFIX = "*** FIRST ";
	private static final String RUN_SECOND_PREFIX = "*** SECOND ";
	private static final String RUN_THIRD_PREFIX = "*** THIRD ";

	/**
	 * Tags the shared game with this room's type as soon as the importer is built; getSession sets
	 * it again for each session it reads.
	 */
	public GGPokerImport(PokerGame game) {
		super(game);
		this.game.setRoomType(RoomType.GGPOKER);
	}

	/**
	 * Logs through the base class with a numeric error code, then throws and catches a fresh
	 * exception only to print the current call stack to standard error, so each logged line also
	 * shows which parser reported it.
	 */
	private void loggerError(String message, int typeError) {
		super.loggerErrorParsingHand(message, typeError);
		try {
			throw new Exception();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the text after the first '#', skips leading characters that are not single digits, and
	 * stops at the first ':' of that remainder; "Poker Hand #HD12345: Hold'em No Limit" skips "H"
	 * and "D" and returns "12345". Without a ':' the substring call throws, which getHand catches
	 * and turns into a dropped hand.
	 */
	private String getHandNumString(String firstLine) {
		String strNum = firstLine;
		strNum = firstLine.substring(firstLine.indexOf("#") + "#".length());
		int nb = 0;
		for (int k = 0; k < strNum.length(); k++) {
			try {
				Integer.parseInt("" + strNum.charAt(k));
			} catch (Exception e) {
				nb++;
				continue;
			}
			break;
		}
		strNum = strNum.substring(nb, strNum.indexOf(":"));
		return strNum;
	}

	/**
	 * Only the first file of the list is parsed, while the whole list is stored on the game. With
	 * keepBuffersForHud false the hand loop clears the game's hands and stops once the game
	 * service reports it is no longer loading, and each cash session closed by a split is saved;
	 * with true neither happens. Any exception is logged and the method returns normally, keeping
	 * the hands added so far.
	 */
	public void loadGame(List<File> allFiles, boolean keepBuffersForHud) throws Exception {
		File file = allFiles.get(0);
		game.setFileName(file.getAbsolutePath());
		Reader reader = null;
		BufferedReader buffer = null;

		try {
			reader = new InputStreamReader(new FileInputStream(file), charset);
			buffer = new BufferedReader(reader);
			game.setFiles(allFiles);

			String firstLine = buffer.readLine();
			if (firstLine != null)
				firstLine = firstLine.trim();
			// Leading blank lines and one-character lines with no numeric value (neither digit nor
			// letter, such as punctuation or an invisible mark) are skipped; reaching the end of
			// the file this way returns without loading anything.
			while (firstLine != null && (firstLine.isEmpty() || (firstLine.length() == 1 && Character.getNumericValue(firstLine.charAt(0)) == -1))) {
				firstLine = buffer.readLine();
				if (firstLine == null) {
					buffer.close();
					reader.close();
					return;
				}
				firstLine = firstLine.trim();
			}
			// A summary file is reopened from its start because loadSummary parses the tournament
			// id from the very first line it reads. Afterwards setSummary and copySummary act on
			// whatever the game field holds, which loadSummary may have replaced with the stored
			// tournament.
			if (firstLine.startsWith("Tournament #")) {
				buffer.close();
				reader.close();
				reader = new InputStreamReader(new FileInputStream(allFiles.get(0)), charset);
				buffer = new BufferedReader(reader);
				loadSummary(buffer, allFiles, keepBuffersForHud);
				game.setSummary(true);
				copySummary(allFiles.get(0), game);
				buffer.close();
				reader.close();
				return;
			}

			// The line after the header carries the table name, the "-max" seat count and the
			// button seat, all of which getSession reads.
			String secondLine = buffer.readLine();

			getSession(firstLine, secondLine, file.getName(), allFiles);

			buffer.close();
			reader.close();

			// recherche du hero
			reader = new InputStreamReader(new FileInputStream(allFiles.get(0)), charset);
			buffer = new BufferedReader(reader);
			String line = null;
			// Second pass: the first "Dealt to Hero" line anywhere in the file makes
			// setHeroSession install the hero and ends the scan; a file without such a line leaves
			// the hero as it was.
			while ((line = buffer.readLine()) != null) {
				if (line != null && line.contains("Dealt to Hero")) {
					setHeroSession(line);
					buffer.close();
					reader.close();
					break;
				}

			}

			buffer.close();
			reader.close();

			// Unsupported variants are logged and stop here, before the licence check and the hand
			// pass.
			if (game.getGameVariant() == GameVariant.OTHER_VARIANT) {
				loggerError("Session of unsupported games", 1);
				return;
			}

			// session type 2: cash game, 1: tournament
			Boolean isLicenceOk;
			// The cash check receives the session's big blind and the tournament check its buy-in;
			// a false result logs that value with code 2 and stops before any hand is read.
			if (game.getSessionType() == 2) {
				isLicenceOk = super.checkLimitCG(game, keepBuffersForHud);
			} else {
				isLicenceOk = super.checkLimitMTT(game, keepBuffersForHud);
			}
			if (!isLicenceOk) {
				loggerError(game.getSessionType() == 1 ? "BUYIN :" + game.getBuyInWithRake() : "bb : " + game.getBbCashGame(), 2);
				return;
			}

			// Third pass over the same file, now parsing every hand in order.
			reader = new InputStreamReader(new FileInputStream(file), charset);
			buffer = new BufferedReader(reader);

			line = null;
			Timestamp dateLastHand = null;
			PokerHand hand = new PokerHand(game);
			while ((line = buffer.readLine()) != null) {
				// stop when the game service is no longer loading
				if (!keepBuffersForHud && !SelnolinApplication.getGameService().isLoading()) {
					// Hands parsed so far are cleared so a half-read session is not left on the
					// game.
					game.getHands().clear();
					return;
				}
				
				// Each raw line is counted on the game; lines consumed inside getHand are counted
				// there.
				game.addLineRead();
				boolean entete = isEntete(line);
				if (entete) {
					// The line after a header is read here so getHand gets both the header and the
					// table line, and it is counted like every other line.
					secondLine = buffer.readLine();
					game.addLineRead();
					// Splits only cash sessions and only when a previous hand exists: hands
					// starting 601 seconds apart give 601000 ms, above 600000, so the current
					// session is closed and a new one begins with this hand; hands exactly ten
					// minutes apart stay in the same session.
					if (dateLastHand != null && game.getSessionType() == 2) {

						Timestamp dateNewHand = new Timestamp(loadDateInMillisPs(line));
						long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();
						if (nbMillis > 600 * 1000) { // plus de 10 minutes
							// The counter is raised before getSession so the new session's id gets
							// the new trailing digit.
							numberOfCashGame++;
							if (!keepBuffersForHud) {
								// Outside HUD mode the finished session is saved before
								// resetSession and getSession refill the game for the new session.
								game.save(1, true);
							}
							game.resetSession();
							getSession(line, secondLine, file.getName(), allFiles);
							// The hero name is read back after the reset and wrapped in a fresh
							// PokerPlayer so the new session has a hero object.
							String pseudoHero = game.getPseudoHero();
							PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomType.GGPOKER);
							game.setHero(ownerPlayer);
							game.setPseudoHero(pseudoHero);
							dateLastHand = null;
						}
					}
					// getHand reads the hand's remaining lines from this same reader up to the
					// blank line that ends it, so the loop resumes at the next hand; the hand's
					// start date becomes the reference for the next split check.
					hand = getHand(line, secondLine, buffer, keepBuffersForHud);
					// A null hand (unreadable hand number or refused by endOfHand) is skipped and
					// does not move the split reference.
					if (hand != null) {
						game.addHand(hand, false, true);
						dateLastHand = hand.getStartDate();
					}

				}
			}


		} catch (Exception e) {
			// Any failure is logged and the method returns normally; hands already added stay on
			// the game.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// Closing in finally also runs on the early returns; exceptions, including those from
			// a reader never opened, are ignored.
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
	 * Any line containing "Poker Hand #" starts a hand; every other non-blank line reaching this
	 * check is logged with code 22, so leftover text between hands shows up in the error log.
	 */
	private boolean isEntete(String firstLine) {
		// /d{b}Poker Hand #/d{b} Hold'em Liit (10/20) - 2014/08/16 17:41:37
		if (firstLine.contains("Poker Hand #")) {
			return true;
		}
		if (!firstLine.isEmpty()) {
			loggerError(firstLine, 22);
		}
		return false;
	}

	/**
	 * Derives session settings from a hand's header and table line: year and month, seat count, id
	 * and session type, name and variant, then buy-in and specialty for tournaments or currency
	 * and blinds for cash games. On any exception the first line is logged with code 22 and the
	 * game keeps whatever was set before the failure.
	 */
	private void getSession(String firstLine, String secondLine, String fileName, List<File> allFiles) {
		game.setRoomType(RoomType.GGPOKER);
		try {

			long dateInMillis = loadDateInMillisPs(firstLine);
			Calendar dateSession = Calendar.getInstance();
			dateSession.setTimeInMillis(dateInMillis);
			// Calendar.MONTH is zero-based, so a hand played in January stores 0.
			game.setYear(dateSession.get(Calendar.YEAR));
			game.setMonth(dateSession.get(Calendar.MONTH));

			boolean isMTT = false;
			// A tournament is recognised by " Tournament " or the interface's second tournament
			// marker; everything else is treated as a cash game.
			if (firstLine.contains(" Tournament ") || firstLine.contains(TOURNAMENT_TEXT_FIRSTLINE_2)) {
				isMTT = true;
			} else {
				isMTT = false;
			}

			// Without a "-max" marker ten seats are assumed. With "Table 'Alpha' 6-max Seat #3 is
			// the button", the text before "-max" is "Table 'Alpha' 6" and the part after its last
			// space, "6", is parsed.
			String nbSeatStr = "10";

			if (secondLine.contains("-max")) {
				nbSeatStr = secondLine.substring(0, secondLine.indexOf("-max"));
				nbSeatStr = nbSeatStr.substring(nbSeatStr.lastIndexOf(" ") + 1);
			}
			int nbSeats = Integer.parseInt(nbSeatStr);
			game.setNbSeats(nbSeats);

			String tournamentName = "";

			// tournamentId

			if (isMTT) {

				// The tournament id comes from between "Tournament #" and the next comma; on
				// failure loadGameIDTournament returns an error id instead.
				long tid = loadGameIDTournament(firstLine);
				game.setTid(tid);
				game.setSessionType(1);
				// The name is the text after the first ", " up to the last " - Level", with
				// variant words removed: "..., Daily Hold'em No Limit - Level 3 (50/100) - ..."
				// gives "Daily " with its trailing space. A header without " - Level" makes
				// substring throw into the catch below.
				tournamentName = firstLine;
				tournamentName = tournamentName.substring(tournamentName.indexOf(", ") + ", ".length());
				tournamentName = tournamentName.substring(0, tournamentName.lastIndexOf(" - Level"));
				String[] VARIANTS = { "Hold'em No Limit", "Hold'em Pot Limit", "Hold'em Limit", "Omaha Pot Limit" };
				for (String VARIANT : VARIANTS) {
					if (tournamentName.indexOf(VARIANT) != -1) {
						tournamentName = tournamentName.replace(VARIANT, "");
					}
				}
				game.setName(tournamentName);
				String limitTournamentSTR = firstLine;
				// The variant is read from the whole header; an unsupported one returns before
				// buy-in and specialty are parsed, and loadGame then stops on it.
				loadGameVariantSession(limitTournamentSTR);
				if (game.getGameVariant() == GameVariant.OTHER_VARIANT) {
					return;
				}

				// This runs before the specialty checks below, so a shootout or jackpot result
				// overrides the knockout specialty it may set.
				loadBuyInRakeAndCurrency(firstLine);

				// get gameSpecialty
				if (isShootOut(firstLine)) {
					// "Match Round II" in the header marks a shootout; otherwise a name containing
					// "spin" in any letter case marks a jackpot game, and anything else keeps the
					// current specialty.
					game.setGameSpecialty(FilterVariables.GameSpecialty.SHOOTOUT_TYPE);
				} else if (game.getName().toLowerCase().contains("spin")) {
					game.setGameSpecialty(FilterVariables.GameSpecialty.JACKPOT_TYPE);
				}

			} else {

				game.setSessionType(2);
				// Cash ids include the split counter, so each split session gets its own tid.
				long idSession = loadGameIDCashGame(firstLine);
				game.setTid(idSession);

				String limitCashSTR = "";
				limitCashSTR = firstLine;

				// Keeps the text between the first ": " and the last " - ", then drops variant
				// words: "Poker Hand #RC1: Hold'em No Limit ($0.02/$0.05) - ..." becomes "Hold'em
				// No Limit ($0.02/$0.05)" and then "($0.02/$0.05)". The variant is read before the
				// words are removed.
				limitCashSTR = limitCashSTR.substring(limitCashSTR.indexOf(": ") + ": ".length());
				limitCashSTR = limitCashSTR.substring(0, limitCashSTR.lastIndexOf(" - "));
				loadGameVariantSession(limitCashSTR);
				limitCashSTR = limitCashSTR.replace("Hold'em No Limit", "").replace("Hold'em Limit", "").replace("Hold'em Pot Limit", "").replace("Omaha Pot Limit", "")
						.replace("Omaha Limit", "").replace("Omaha Hi/Lo", "");
				limitCashSTR = limitCashSTR.trim().replace(" -", "");

				// The table name sits between "Table '" and the next quote, before " Seat #":
				// "Table 'Alpha' 6-max Seat #3 is the button" gives "Alpha".
				String name = secondLine;
				if (name.contains(" Seat #"))
					name = name.substring(0, name.indexOf(" Seat #"));
				if (name.contains("Table '"))
					name = name.substring(name.lastIndexOf("Table '") + "Table '".length());
				if (name.contains("'"))
					name = name.split("'")[0];

				game.setTidTemp(name);

				// The currency is taken while the symbols are still present; subCurrency then
				// upper-cases and strips them and spaces are removed, so "($0.02/$0.05)" becomes
				// "(0.02/0.05)". FPP sessions carry no rake.
				Currency currency = getCurrency(limitCashSTR);
				limitCashSTR = subCurrency(limitCashSTR);
				limitCashSTR = limitCashSTR.replace(" ", "");
				if (currency == Currency.FPP) {
					game.setRake(0);
				}
				game.setCurrency(currency);

				// $0.05/$0.1
				// $0.05/$0.1 - no limit Hold'em

				// %D7Zoom 500 - Level 20 (75/150)
				if (limitCashSTR.contains("}")) {
					// Everything up to a '}' is dropped so only the blind pair remains.
					limitCashSTR = limitCashSTR.substring(limitCashSTR.indexOf("}") + "}".length());

				}
				// $18K/$36K (12) - Limit Texas Hold'Em
				// $2K/$4K(125)

				int indexSeparator = limitCashSTR.indexOf("/");


				// Small and big blinds are split at the first '/', with the parentheses removed:
				// "(0.02/0.05)" gives 0.02 and 0.05, and "2K/4K" gives 2000 and 4000 through
				// FormatAmount. With no '/', indexOf returns -1 and substring throws into the
				// catch.
				String sbStr = limitCashSTR.substring(0,indexSeparator);
				String bbStr = limitCashSTR.substring(indexSeparator + "/".length());

				float sb = FormatAmount(sbStr.replace("(", "").trim());
				float bb = FormatAmount(bbStr.replace(")", "").trim());

				game.setSbCashGame(sb);
				game.setBbCashGame(bb);

				// The base class builds the cash session's name from the table name.
				super.buildNameCASH(game, name, RoomType.GGPOKER);

			}

		} catch (Exception e) {
			// On failure the file list and room type are set on the game again before the first
			// line is logged with code 22; nothing is rethrown.
			e.printStackTrace();
			game.setFiles(allFiles);
			game.setRoomType(RoomType.GGPOKER);
			loggerError(firstLine, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Reads a tournament summary: the id from the first line, then buy-in, prize pool, finishing
	 * place, winnings, re-entries and player count from the lines up to the first blank one. The
	 * values are written onto the tournament already stored for the player named "Hero", found by
	 * id through the game service or else the file monitoring service, and that tournament
	 * replaces the game field. Nothing is updated when no such player or tournament exists.
	 */
	private void loadSummary(BufferedReader buffer, List<File> allFiles, boolean keepBuffersForHud) throws Exception {
		String line = "";
		long tid = 0;
		int nbPlayers = 0;

		float prizepool = 0;
		int finish = 0;
		float gain = 0;
		// -1 means no Buy-in line was seen, and then the stored buy-in is left untouched.
		float buyIn = -1;
		float rake = 0;
		try {
			// "Tournament #114142, $33+$3.30" yields "114142" once the text is cut at the comma.
			line = buffer.readLine().trim();
			// Tournament #114142, $33+$3.30+$3.30+$0.60
			// Buy-in +Re-buy/Add-on + Bounty/KO

			String idStr = line.substring(line.lastIndexOf("Tournament #") + "Tournament #".length());

			if (line.contains(",")) {
				idStr = idStr.substring(0, idStr.indexOf(","));
			}
			tid = Long.parseLong(idStr);


			int nbReentries = 0;
			// The header line itself is scanned once more by this loop; reading stops at the first
			// empty line or at the end of the file.
			while (line != null && !line.isEmpty()) {
				line = line.trim();

				// Parts split on '+': the first is the buy-in, the second the rake, a third is
				// added to the buy-in, and the rake is added last. "Buy-in: $2+$0.20" gives 2.20
				// with rake 0.20; "$5+$.50+$.50" gives 5 + 0.50 + 0.50 = 6.00 with rake 0.50.
				// Parts after the third are ignored.
				if (line.startsWith("Buy-in: ")) {
					// Buy-in: $2+$0.20
					// $5+$.50+$.50
					String buyInStr = line.replace("Buy-in: ", "");
					String[] splits = buyInStr.split("\\+");
					buyIn = FormatAmount(splits[0]);
					if (splits.length >= 2) {
						rake = FormatAmount(splits[1]);
					}
					if (splits.length == 3) {
						buyIn += FormatAmount(splits[2]);
					}
					buyIn += rake;
				} else if (line.contains("Total Prize Pool: ")) {
					// log prizepool
					prizepool = FormatAmount(line.substring(
							line.lastIndexOf("Total Prize Pool: ") + "Total Prize Pool: ".length())
							.replace("\u20ac", "").replace(" EUR", "").replace("$", "").replace(" USD", ""));

				} else if (line.contains("You finished the tournament in")) {
					// Ordinal suffixes are stripped before parsing: " 3rd" loses "rd" and parses
					// as 3, " 10th" gives 10. A place that still fails to parse ends the whole
					// summary in the outer catch, so no stored tournament is updated.
					String placeStr = subString(line, "You finished the tournament in", " place");
					placeStr = placeStr.replace("st", "").replace("nd", "").replace("st", "").replace("th", "")
							.replace("rd", "").replace("er", "").replace("e", "").trim();
					finish = Integer.parseInt(placeStr);

				} else if (line.contains("You finished in")) {
					// You finished in 10th out of
					// 10 Players.
					String placeStr = subString(line, "You finished in", " place");
					// The shorter wording goes through the same suffix stripping.
					placeStr = placeStr.replace("st", "").replace("nd", "").replace("st", "").replace("th", "")
							.replace("rd", "").replace("er", "").replace("e", "").trim();
					finish = Integer.parseInt(placeStr);

				} else if (line.startsWith("You received a total of ")) {
					// You received a total of $15.00
					String amounStr = line.substring("You received a total of ".length());
					// FormatAmount removes the dollar sign and any thousands commas from the
					// total.
					gain = FormatAmount(amounStr);

				} else if (line.contains(": Hero, ")) {
					// 101st: Hero, $0.98

					String[] splits = line.split(" ");
					// The amount is the last space-separated word, so "101st: Hero, $0.98" gives
					// 0.98.
					gain = FormatAmount(splits[splits.length - 1]);

				} else if (line.contains("re-entries and received a total of ")) {
					// 24 re-entries and received a total of $10.00.
					// 197 re-entries and received a total of US$42.00.
					// 45 re-entries and received a total of $0.49.
					// 1050 re-entries and received a total of $0.42.

					String amountStr = line
							.substring(line.indexOf("re-entries and received a total of ") + "re-entries and received a total of ".length());

					// A sentence-ending dot is cut before parsing, so "$10.00." becomes "$10.00".
					// The count is the last word before the phrase, 24 for "24 re-entries ..."; a
					// count that does not parse is printed and ignored while the amount is kept.
					if (amountStr.endsWith(".")) {
						amountStr = amountStr.substring(0, amountStr.lastIndexOf("."));
					}

					// $1,000 USD
					gain = FormatAmount(amountStr);
					try {
						String reentriesStr = line.substring(0, line.indexOf("re-entries and received a total of ")).trim();
						String[] splits = reentriesStr.split(" ");
						nbReentries = Integer.parseInt(splits[splits.length - 1]);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (line.contains("Players")) {
					// The number before "Players" is the field size, so "250 Players" gives 250;
					// other text before the word fails to parse and ends in the outer catch.
					String nbEntreesStr = line.substring(0, line.indexOf("Players")).trim();
					nbPlayers = Integer.parseInt(nbEntreesStr);
				}

				line = buffer.readLine();
			}

			game.setTid(tid);
			// getPlayerId returns -1 when no "Hero" player is known, and then the summary is read
			// but nothing is stored.
			int playerId = SelnolinApplication.getPlayerService().getPlayerId("Hero", RoomType.GGPOKER);
			if (playerId != -1) {

				PokerGame gameTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid, playerId);

				if (gameTmp == null) {
					gameTmp = SelnolinApplication.getFileMonitoringService().getGame(RoomType.GGPOKER, tid, "");
				}

				if (gameTmp != null) {

					gameTmp.setNbPlayers(nbPlayers);
					gameTmp.setPrizepool(prizepool);

					gameTmp.getHero().setFinish(finish);
					// The hero's rebuy count is overwritten only when a positive re-entry count
					// was read.
					if (nbReentries > 0) {
						gameTmp.getHero().setNbRebuys(nbReentries);
					}
					gameTmp.getHero().setAmountWon(gain);
					if (buyIn != -1)
						gameTmp.setBuyInWithRake(buyIn);
					if (rake != -1) {
						System.err.println("setting rake to " + rake);
						gameTmp.setRake(rake);
					}
					// The game field now refers to the stored tournament, so the caller's later
					// setSummary and copySummary act on it.
					game = gameTmp;
					game.setTid(tid);
					game.setSummary(true);

					// With keepBuffersForHud true the two service updates run five seconds later
					// on a Timer thread named after this class instead of at once.
					if (keepBuffersForHud) { // summary loaded after hand
						final PokerGame finalSessionTmp = gameTmp;
						Timer timer = new Timer(getClass().getName());
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								SelnolinApplication.getGameService().updateTournament(finalSessionTmp);
								SelnolinApplication.getGameService().updateTournamentSummaries(finalSessionTmp);
							}
						}, 5 * 1000);
					} else {
						SelnolinApplication.getGameService().updateTournament(gameTmp);
						SelnolinApplication.getGameService().updateTournamentSummaries(gameTmp);
					}
				} else {
					// An id with no stored tournament is logged with code 5.
					loggerError("TID =" + tid, 5);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			SelnolinUtils.error(e.getMessage(), e);
			// The line being read when the failure happened is logged with code 11.
			loggerError(line, 11);
		}
	}

	/**
	 * Reduces a header to its date text before the base class parses it. The part after the last "
	 * - " is kept; if it holds a bracketed second time, that bracketed time is used unless the
	 * text before the bracket ends with " CET ", in which case the text before the bracket is
	 * used. A failure logs code 20 and returns 0, which callers turn into a timestamp at the
	 * epoch.
	 */
	private long loadDateInMillisPs(String line) {
		try {
			if (line.contains(" - ")) {
				line = line.substring(line.lastIndexOf(" - ") + " - ".length());
			}

			// Uma Uma #-3: Hold'em No Limit ($0.02/$0.04) - 2017/12/07 03:52:45 UTC [2017/12/06 21:52:45 ET]
			if (line.contains("[")) {
				String dateOfClient = line.substring(0, line.indexOf("["));
				if (dateOfClient.endsWith(" CET ")) {
					line = dateOfClient;
				} else {
					line = line.substring(line.indexOf("[") + 1);
				}
			}

			if (line.contains("]")) {
				line = line.substring(0, line.indexOf("]"));
			}

			line.trim();

			return super.loadDateInMillis(line, RoomType.GGPOKER, true);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 20);
		}
		return 0;
	}

	/**
	 * Builds one hand from its header, its table line and the body lines that follow in buffer up
	 * to a blank line or the end of file. A preflop step is added first so blinds and preflop
	 * actions attach to it. An unsupported variant returns the hand before any body line is read,
	 * leaving those lines to the caller's loop; an unparsable hand number or a hand refused by
	 * endOfHand gives null.
	 */
	private PokerHand getHand(String firstLine, String secondLine, BufferedReader buffer, boolean keepBuffersForHud) throws Exception {

		PokerHand hand = new PokerHand(game);
		hand.setNbSeats(game.getNbSeats());
		PokerStep stepPreflop = new PokerStep(Step.PREFLOP, hand);
		hand.addStep(stepPreflop);

		String strDate = firstLine;
		Timestamp date = new Timestamp(loadDateInMillisPs(strDate));
		hand.setStartDate(date);

		// #buttonSeat
		if (secondLine.contains("Seat #")) {
			if (!" is the button".isEmpty()) {
				if (secondLine.contains(" is the button")) {
					// "Seat #3 is the button" in the table line sets seat 3.
					String strButton = secondLine.substring(secondLine.indexOf("Seat #") + "Seat #".length());
					strButton = strButton.substring(0, strButton.indexOf(" is the button"));
					hand.setButtonSeat(Integer.parseInt(strButton));
				}
			}
		}

		hand = loadGameVariantHand(firstLine, hand);

		if (hand.getGameVariant() == GameVariant.OTHER_VARIANT) {
			return hand;
		}

		// numero de main
		try {

			// Dashes are removed before parsing; on failure code 22 is logged and null is
			// returned, so the hand is not kept.
			String strNum = getHandNumString(firstLine);
			strNum = strNum.replace("-", "");
			hand.setHandNum(Long.parseLong(strNum.trim()));

		} catch (Exception e) {
			loggerError(firstLine, 22);
			hand.setHandNum(getSessionErrorId());
			SelnolinUtils.error(e.getMessage(), e);
			return null;
		}

		// smallbling , bigblind
		if (game.getSessionType() == 1) {
			// Tournament blinds come from the first parentheses of each header, "(50/100) - "
			// giving 50 and 100, while cash hands copy the blinds parsed once for the session.
			try {
				String blindesStr = firstLine;
				float smallBlind = 0, bigBlind = 0;

				// sb,bb
				blindesStr = blindesStr.substring(blindesStr.indexOf("(") + "(".length());
				blindesStr = blindesStr.substring(0, blindesStr.indexOf(") -"));
				smallBlind = FormatAmount(blindesStr.split("/")[0].replace("\u20ac", ""));
				bigBlind = FormatAmount(blindesStr.split("/")[1].replace("\u20ac", ""));
				hand.setSmallBlind(smallBlind);
				hand.setBigBlind(bigBlind);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				loggerError(firstLine, 22);
			}
		} else {
			hand.setSmallBlind(game.getSbCashGame());
			hand.setBigBlind(game.getBbCashGame());
		}

		// table
		if (game.getSessionType() == 1) {
			// Tournament hands take their table number from the quoted text of the table line.
			initTable(secondLine, hand);
		}

		String line = "";
		while ((line = buffer.readLine()) != null) {
			// A blank line ends the hand; it is neither counted nor passed on.
			if (line.trim().length() == 0) {
				break;
			}
			game.addLineRead();
			// seat button
			String strButton = "1";

			// A button line inside the body overrides the seat taken from the table line and is
			// not parsed further.
			if ((line.contains(" is the button") && line.contains("Seat #"))
					|| (!" is the button".isEmpty()) && line.contains(" is the button")) {

				strButton = line.substring(line.indexOf("Seat #") + "Seat #".length());
				strButton = strButton.substring(0, strButton.indexOf(" is the button"));
				hand.setButtonSeat(Integer.parseInt(strButton));
				continue;
			}

			// Before the SUMMARY marker, lines naming a seat are seat lines; once it has been seen
			// they fall through to manageSummary instead. Lines about finishing a tournament are
			// excluded here and reach setPokerAction through manageStep.
			if ((line.contains("Seat ") || line.contains("Seat ")) && !hand.isSummaryIsLoading() && !hand.isOnlySummary()
					&& !line.contains("finished the tournament in ")) { // joueur

				if (game.getSessionType() == 1) {
					initSeatMTT(line, hand);
				} else {
					initSeatCashGame(line, hand);
				}
			} else if (line.startsWith("*** ") || line.startsWith(" ")) { // debut de la partie
				// Street markers start with "*** " or, in the other marker style, with a space.
				initStep(line, hand);
			} else if (line.contains(" leaves the table") || line.contains(" will be allowed to play after the button") || line.contains(" has returned")
					|| line.contains("has timed out") || line.contains(" is sitting out") || line.contains("joins the table at seat #")
					|| line.contains("was removed from the table") || line.contains("was removed from the table") || line.contains("sits down")
					|| line.contains(" is disconnected") || line.contains(" is connected") || line.contains("sits out")) {
				// table events are ignored
			} else if (line.contains(" re-buys and receives ")) {
				// The text before the first space is taken as the player and credited one rebuy.
				String pseudo = line.substring(0, line.indexOf((char) 32));
				hand.addRebuysForPseudo(pseudo, 1);
			} else {
				// manageStep handles body lines until the SUMMARY marker switches the hand into
				// summary mode.
				if (!hand.isSummaryIsLoading()) {
					manageStep(line, hand);
				} else {
					manageSummary(line, hand);
				}
			}
		}
		// endOfHand has the final say: a false result drops the hand.
		if (!super.endOfHand(hand, keepBuffersForHud)) {
			return null;
		}
		return hand;
	}

	/**
	 * The table number is the text between the first two single quotes; a non-numeric name is
	 * logged with code 22 and table 1 is used.
	 */
	private void initTable(String line, PokerHand hand) {
		int table = 1;
		String numeroTableSTR = line;
		try {
			numeroTableSTR = numeroTableSTR.substring(numeroTableSTR.indexOf("'") + "'".length());
			numeroTableSTR = numeroTableSTR.substring(0, numeroTableSTR.indexOf("'"));
			table = Integer.parseInt(numeroTableSTR);
			hand.setTable(table);
		} catch (Exception e) {
			loggerError(line, 22);
			hand.setTable(1);
		}

	}

	/**
	 * Parses "Seat 3: pseudo ($12.94 in chips) is sitting out" into seat 3, the name before the
	 * last " (" and 12.94 chips. Non-breaking spaces become plain spaces first so the searches for
	 * ": " and " (" find them. Lines with ") out of hand " are parsed but not recorded; any
	 * failure is logged with code 16 and the seat is skipped.
	 */
	private void initSeatCashGame(String line, PokerHand hand) {
		// Seat 3: pseudo ($12.94 in chips) is sitting out
		try {

			line = line.replace(Character.toChars(160)[0], ' ');
			String prefix = "", suffix = "";

			if (line.indexOf("Seat ") != -1) {
				prefix = "Seat ";
				suffix = ": ";
			} else {
				prefix = "Seat ";
				suffix = ": ";
			}
			String strSeat = line.substring(line.indexOf(prefix) + prefix.length());
			strSeat = strSeat.substring(0, strSeat.indexOf(suffix));
			int seat = Integer.parseInt(strSeat);

			prefix = "";
			if (line.indexOf(": ") != -1) {
				prefix = ": ";
			} else {
				prefix = ": ";
			}
			String pseudo = line.substring(line.indexOf(prefix) + prefix.length());
			pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));
			if (line.contains(") out of hand ")) {
				return;
			}

			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(" in chips"));
			float chips = FormatAmount(strChips);

			super.setInitialChipsCG(seat, pseudo, chips, hand);
		} catch (Exception e) {
			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Same layout as the cash-game seat parser, with chip counts such as "(1500 in chips)"; the
	 * result goes to the tournament setter of the base class with its flag false.
	 */
	private void initSeatMTT(String line, PokerHand hand) {
		// Seat 3: pseudo (1500 in chips) is sitting out
		try {
			line = line.replace(Character.toChars(160)[0], ' ');
			String prefix = "", suffix = "";

			if (line.indexOf("Seat ") != -1) {
				prefix = "Seat ";
				suffix = ": ";
			} else {
				prefix = "Seat ";
				suffix = ": ";
			}
			String strSeat = line.substring(line.indexOf(prefix) + prefix.length());
			strSeat = strSeat.substring(0, strSeat.indexOf(suffix));
			int seat = Integer.parseInt(strSeat);

			prefix = "";
			if (line.indexOf(": ") != -1) {
				prefix = ": ";
			} else {
				prefix = ": ";
			}
			String pseudo = line.substring(line.indexOf(prefix) + prefix.length());
			pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));
			if (line.contains(") out of hand ")) {
				return;
			}

			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(" in chips"));
			float chips = FormatAmount(strChips);

			super.setInitialChipsMTT(seat, pseudo, chips, hand, false);
		} catch (Exception e) {

			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Maps a street header to a new step and updates the board: a flop replaces the board cards
	 * and a turn or river appends to them. "*** FIRST FLOP *** [Js 7c Ac]" is rewritten to "***
	 * FLOP *** [Js 7c Ac]", so the first run of a multi-run board is stored, while second- and
	 * third-run headers and every showdown header are ignored. The SUMMARY header only switches
	 * the hand to summary mode, and marks it summary-only when no player was seated.
	 */
	private void initStep(String line, PokerHand hand) {
		Step stepType = Step.PREFLOP;
		try {
			if (line.startsWith(RUN_FIRST_PREFIX)) {
				if (line.contains(" SHOWDOWN ***")) {
					return;
				} else
					// *** FIRST FLOP *** [Js 7c Ac]
					line = "*** " + line.substring(RUN_FIRST_PREFIX.length());
			} else if (line.startsWith(RUN_SECOND_PREFIX)) {
				return;
			} else if (line.startsWith(RUN_THIRD_PREFIX)) {
				return;
			}

			if (line.startsWith("*** ")) {
				if (line.startsWith("*** HOLE CARDS ***")) {
					return;
				} else if (line.startsWith("*** FLOP *** ")) {
					stepType = Step.FLOP;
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
				} else if (line.contains("*** SHOWDOWN ***")) {
					return;
				} else if (line.contains("*** SUMMARY ***")) {
					hand.setSummaryIsLoading(true);
					if (hand.getNbPlayers() == 0) {
						hand.setOnlySummary(true);
					}
					return;
				}
			} else {

				// Lines starting with a space use the other marker style and are handled the same
				// way.
				if (line.startsWith(" HOLE CARDS")) {
					return;
				} else if (line.startsWith(" FLOP")) {
					stepType = Step.FLOP;
					String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
					cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
					List<PokerCard> cards = super.getCards(cardsStr);
					hand.setCards(cards);
				} else if (line.startsWith(" TURN")) {
					stepType = Step.TURN;
					String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
					cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
					List<PokerCard> cards = super.getCards(cardsStr);
					hand.getCards().addAll(cards);
				} else if (line.startsWith(" RIVER")) {
					stepType = Step.RIVER;
					String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
					cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
					List<PokerCard> cards = super.getCards(cardsStr);
					hand.getCards().addAll(cards);
				} else if (line.contains(" SHOWDOWN")) {
					return;
				} else if (line.contains(" SUMMARY")) {
					hand.setSummaryIsLoading(true);
					if (hand.getNbPlayers() == 0) {
						hand.setOnlySummary(true);
					}
					return;
				}
			}

			// unrecognized step line
			if (stepType == Step.PREFLOP) {
				// Only headers that matched no street arrive here with PREFLOP still set; they are
				// logged with code 25 and add no step.
				loggerError(line + " [" + hand.getHandNum() + "]", 25);
				return;

			}

			// The new step becomes the hand's last step, which setPokerAction uses for every
			// following action.
			PokerStep step = new PokerStep(stepType, hand);
			step.setStep(stepType);
			hand.addStep(step);
		} catch (Exception e) {
			loggerError(line + " [" + hand.getHandNum() + "]", 25);
		}
	}

	/**
	 * The HUD reader stays open between loadHUDGame calls so each call resumes after the last line
	 * read; destroy closes it.
	 */
	Reader reader = null;
	BufferedReader buffer = null;
	/** Date of the last hand read by loadHUDGame, kept between calls. */
	private Timestamp hudDateLastHand = null;

	/**
	 * Closes the HUD reader; failures, including a reader that was never opened, are ignored.
	 */
	@Override
	public void destroy() {

		try {
			reader.close();
		} catch (Exception e) {
		}
		try {
			buffer.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Files whose name starts with "TS" are skipped. All lines up to the current end of file are
	 * read. Hands are added after the loop, or to their own session, which is then saved, just before
	 * a session split, and lines read are counted only when at least one hand was found.
	 */
	public void loadHUDGame(File file, RoomType roomType) throws Exception {

		try {
			if (file.getName().startsWith("TS")) {
				return;
			}


			String line = null;

			// The reader is opened on the first call only; later calls continue from its current
			// position instead of rereading the file.
			if (reader == null) {

				reader = new InputStreamReader(new FileInputStream(file), charset);
				buffer = new BufferedReader(reader);
			}

			// The last hand's date survives between calls, so a pause of more than ten minutes is
			// detected even when the two hands arrive in different calls.
			Timestamp dateLastHand = hudDateLastHand;

			List<PokerHand> hands = new ArrayList<>();

			int nbNewLines = 0;

			while ((line = buffer.readLine()) != null) {
				nbNewLines++;
				boolean enteteFound = isEntete(line);
				if (enteteFound) {

					String secondLine = buffer.readLine(); // seat button
					nbNewLines++;
					// Unlike loadGame, the split test runs after the hand is parsed and only for
					// hands that parsed, using the header's date.
					PokerHand hand = getHand(line, secondLine, buffer, true);

					if (hand != null) {
						if (dateLastHand != null && game.getSessionType() == 2) {

							Timestamp dateCurrentHand = new Timestamp(loadDateInMillisPs(line));
							long nbMillis = dateCurrentHand.getTime() - dateLastHand.getTime();
							if (nbMillis > 600 * 1000) { // plus de 10 minutes
								numberOfCashGame++;
								saveHandsBeforeSplit(hands);
								game.resetSession();

								// getSession expects a file list, so a one-element list is built
								// for the current file.
								List<File> allFiles = new ArrayList<>();
								allFiles.add(0, file);
								getSession(line, secondLine, file.getName(), allFiles);
								String pseudoHero = game.getPseudoHero();
								PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomType.GGPOKER);
								game.setHero(ownerPlayer);
								game.setPseudoHero(pseudoHero);

								dateLastHand = null;
							}
						}
						// Hands are queued and only added to the game after all newly available
						// text has been read.
						hands.add(hand);
						dateLastHand = hand.getStartDate();
						hudDateLastHand = dateLastHand;
					}
				}
			}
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
	 * Finds the summary file for a tournament id in the room's hand-history folders and loads it
	 * with keepBuffersForHud false, which updates the stored tournament at once. Any exception is
	 * swallowed, so a missing or unreadable summary has no visible effect.
	 */
	public void importSummaryOfTournamentId(long tid) {
		try {
			Room site = SelnolinApplication.getRoomService().getRoom(RoomType.GGPOKER);
			List<File> handHistoryFolders = site.getHandHistoryFolders();
			File summary = findSummary(handHistoryFolders, tid);
			if (summary != null) {
				List<File> files = new ArrayList<>();
				files.add(0, summary);
				loadGame(files, false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Depth-first search returning the first file whose name starts with "TS" and contains "T"
	 * followed by the id; directories are searched through the array overload.
	 */
	private File findSummary(List<File> handHistoryFolders, long id) {
		for (File file : handHistoryFolders) {
			if (file.isFile()) {
				if (file.getName().contains("T" + id) && file.getName().startsWith("TS")) {
					return file;
				}
			} else {
				File summary = findSummary(file.listFiles(), id);
				if (summary != null) {
					return summary;
				}
			}
		}

		return null;
	}

	/**
	 * listFiles gives null for a directory that cannot be listed, which ends that branch with
	 * null.
	 */
	private File findSummary(File[] handHistoryFolders, long id) {
		if (handHistoryFolders == null) {
			return null;
		}

		for (File file : handHistoryFolders) {
			if (file.isFile()) {
				if (file.getName().contains("T" + id) && file.getName().startsWith("TS")) {
					return file;
				}
			} else {
				File summary = findSummary(file.listFiles(), id);
				if (summary != null) {
					return summary;
				}
			}
		}
		return null;
	}

	/**
	 * The hero is always a new PokerPlayer named "Hero", whatever the line says; the line only
	 * appears in the error log.
	 */
	private void setHeroSession(String line) {
		// recuperation pseudoHero
		try {
			// Dealt to Hero [9c Js]
			PokerPlayer ownerPlayer = new PokerPlayer("Hero", RoomType.GGPOKER);
			game.setHero(ownerPlayer);
		} catch (Exception e) {
			loggerError(line, 22);
		}
	}

	/**
	 * Records one action line on the hand's last step. The player is the text before the first ":
	 * "; if no such player is seated, the following ": "-separated segments are appended with a
	 * space until one matches. When that fails, names are built word by word instead, and a line
	 * naming several players for a split bounty is handled on its own. The action after the name
	 * is then matched by keyword.
	 */
	private void setPokerAction(String line, PokerHand hand) {
		// check ,
		// call
		// bet
		// raise
		// fold
		// win
		// hero carde : show cards
		// pseudoAction
		String pseudo = "";
		PokerPlayer player = null;
		PokerStep step = hand.getLastStep();
		String strAction = "";
		try {
			// pseudo: bets $0.10
			// pseudo: raises $1.622 to $1.970, and is all-in

			line = line.replace(Character.toChars(160)[0], ' ');
			pseudo = line.substring(0, line.indexOf(": "));
			player = hand.getPlayer(pseudo);

			String resteLigne = line;
			strAction = line.substring(line.indexOf(": ") + ": ".length());
			int index = line.indexOf(": ");
			// When the segments run out, indexOf returns -1 and the remainder shrinks by one
			// character per round until substring throws, which leads to the word-by-word
			// fallback.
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
			SelnolinUtils.error("line error : " + line);
			e1.printStackTrace();
			// "Betting is capped" lines carry no action and are dropped.
			if (line.contains("Betting is capped")) {
				return;
			}

			try {
				pseudo = line.substring(0, line.indexOf(" "));
				player = hand.getPlayer(pseudo);

				String resteLigne = line;
				strAction = line.substring(line.indexOf(" ") + " ".length());

				// As above, this loop ends by an exception once the words run out, leading to the
				// split-bounty check.
				while (player == null) {
					resteLigne = resteLigne.substring(resteLigne.indexOf(" ") + " ".length());
					pseudo += " " + resteLigne.substring(0, resteLigne.indexOf(" "));
					player = hand.getPlayer(pseudo);
					strAction = resteLigne;
					strAction = strAction.substring(strAction.indexOf(" ") + " ".length());
				}

			} catch (Exception e2) {
				System.err.println("pseudo error:" + line);
				// "A, B splitting the $2 bounty for eliminating C" records a bounty win of an
				// equal share, 1 each here, for every listed name found on the hand, and the
				// hero's share is also added to the game's knockout total.
				if (line.contains(" bounty for eliminating") && line.contains(" splitting the ")) {

					try {
						String amountWinStr = subString(line, " splitting the ", " bounty for eliminating");
						float amountWin = FormatAmount(amountWinStr);
						String[] pseudos = line.substring(0, line.indexOf(" splitting the ")).split(", ");
						for (int i = 0; i < pseudos.length; i++) {
							String pseudoCurrent = pseudos[i];
							player = hand.getPlayer(pseudoCurrent);
							if (player != null) {
								super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, amountWin / pseudos.length);
								if (player.getPseudo().equals(game.getPseudoHero())) {
									game.addAmountKO(amountWin / pseudos.length);
								}
							}
						}

					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
						loggerError(line, 30);
					}
				} else {
					SelnolinUtils.info("GGPOKERSessionsManager.setPokerAction()*********pseudo unrecognize : " + line);
					loggerError(line, 30);
				}

				return;
			}
		}
		try {
			// Amounts are read after the last occurrence of the keyword in the full line, with "
			// and is all-in" removed, so "pseudo: calls $0.50 and is all-in" gives 0.50.
			HandEventType type = HandEventType.NONE;
			float amount = 0;

			// posts small blind
			// posts big blind
			// posts the ante
			if (strAction.startsWith("folds")) {
				type = HandEventType.FOLD;
			} else if (strAction.startsWith("posts the ante ")) {
				type = HandEventType.POSTS_ANTE;
				String strAnte = line.substring(line.lastIndexOf("posts the ante ") + "posts the ante ".length()).replace(" and is all-in", "");
				float ante = FormatAmount(strAnte);
				amount = ante;
				// The hand keeps the largest ante posted.
				if (hand.getAnte() < ante)
					hand.setAnte(ante);
			} else if (strAction.startsWith("posts small blind ")) {
				type = HandEventType.POSTS_SB;
				String strSB = line.substring(line.lastIndexOf("posts small blind ") + "posts small blind ".length()).replace(" and is all-in", "");
				float sb = FormatAmount(strSB);
				amount = sb;
				player.setSmallBlind(true);
			} else if (strAction.startsWith("posts big blind ")) {
				type = HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts big blind ") + "posts big blind ".length()).replace(" and is all-in", "");
				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				float bb = FormatAmount(strBB);
				amount = bb;
			} else if (strAction.startsWith("posts small & big blinds")) {
				type = HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts small & big blinds") + "posts small & big blinds".length()).replace(" and is all-in", "");
				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				float missBB = FormatAmount(strBB);

				// A combined post is split: with a session big blind of 0.10, posting 0.15 records
				// 0.05 as a dead big blind and 0.10 as the big blind.
				missBB -= game.getBbCashGame();

				if (missBB > 0) {
					super.addPokerAction(player, hand, HandEventType.POSTS_DEAD_BB, missBB);
				}

				amount = game.getBbCashGame();
			} else if (strAction.startsWith("posts small & big blinds")) {
				type = HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts small & big blinds") + "posts small & big blinds".length()).replace(" and is all-in", "");
				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				float missBB = FormatAmount(strBB);

				missBB -= game.getBbCashGame();

				if (missBB > 0) {
					super.addPokerAction(player, hand, HandEventType.POSTS_DEAD_BB, missBB);
				}

				amount = game.getBbCashGame();
			} else if (strAction.startsWith("checks")) {
				type = HandEventType.CHECK;
			} else if (strAction.startsWith("calls ")) {
				type = HandEventType.CALL;
				String amountSTR = line.substring(line.lastIndexOf("calls ") + "calls ".length()).replace(" and is all-in", "");
				amount = FormatAmount(amountSTR);
			} else if (strAction.startsWith("bets ")) {
				type = HandEventType.BET;
				String amountSTR = line.substring(line.lastIndexOf("bets ") + "bets ".length()).replace(" and is all-in", "");
				amount = FormatAmount(amountSTR);
			} else if (strAction.startsWith("raises ")) {
				type = HandEventType.RAISE;
				// "raises $1.622 to $1.970, and is all-in" loses " and is all-in" and its commas,
				// leaving "$1.622 to $1.970"; only the "to" amount, 1.970, is kept.
				String amountSTR = line.substring(line.lastIndexOf("raises ") + "raises ".length()).replace(" and is all-in", "").replace(",", "");
				String[] ammounts = amountSTR.split(" to ");
				amountSTR = ammounts[1]; // only last value
				amount = FormatAmount(amountSTR);
			} else if (strAction.startsWith("shows ")) {
				type = HandEventType.SHOW;

				try {
					if (line.contains("[") && line.contains("]")) {
						String strCards = "";
						strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
						List<PokerCard> cards = super.getCards(strCards);
						// Shown cards are stored only when their count fits the variant: two for
						// Hold'em, four for Omaha.
						if ((game.getGameVariant().isHoldem() && cards.size() == 2) || (game.getGameVariant().isOmaha() && cards.size() == 4)) {
							player.setCards(cards);
						}
					}
				} catch (Exception e) {
					loggerError(line + "[" + hand.getHandNum() + "]", 29);
				}
			} else if (strAction.startsWith("collected ")) {
				// Only the first word after "collected " is parsed; the amount is credited to the
				// player's seat and no typed event is added.
				String amountSTR = line.substring(line.lastIndexOf("collected ") + "collected ".length());
				if (amountSTR.contains(" ")) {
					amountSTR = amountSTR.substring(0, amountSTR.indexOf(" "));
				}
				try {
					amount = FormatAmount(amountSTR);
				} catch (Exception e) {
					loggerError(line + "[" + hand.getHandNum() + "]", 31);
				}

				hand.addSeatCollect(player.getSeat(), amount);
			} else if (strAction.contains("mucked ")) {
				String strCards = "";
				// Mucked cards in brackets are stored and recorded as MUCK; a muck without cards
				// becomes REALLYMUCK.
				if (strAction.contains("[")) {
					strCards = strAction.substring(strAction.lastIndexOf("[") + "[".length(), strAction.lastIndexOf("]"));
					List<PokerCard> cards = super.getCards(strCards);
					if ((game.getGameVariant().isHoldem() && cards.size() == 2) || (game.getGameVariant().isOmaha() && cards.size() == 4)) {
						player.setCards(cards);
					}
					super.addPokerAction(player, hand, HandEventType.MUCK, 0);
				} else {
					super.addPokerAction(player, hand, HandEventType.REALLYMUCK, 0);
				}

			} else if (strAction.contains("mucks hand")) {
				// nothing to record

			} else if (strAction.contains("doesn't show hand")) {
				super.addPokerAction(player, hand, HandEventType.REALLYMUCK, 0);
			} else if (strAction.contains("finished the tournament in ")) { // def
				// The place is the text before " place" with ordinal letters stripped, so "3rd"
				// gives 3; an amount after " and receives " or " and received " is added to the
				// player's raw gain, and the hero's place is also written on the game's hero.
				String placeStr = strAction.substring(strAction.indexOf("finished the tournament in ") + "finished the tournament in ".length());
				if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				} else if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				}
				int place = Integer.parseInt(placeStr.replace("st", "").replace("n", "").replace("th", "").replace("d", "").replace("r", "").replace("e", ""));
				super.addPokerAction(player, hand, HandEventType.FINISH, place);
				hand.addFinishForPseudo(pseudo, place);
				if (player.getPseudo().equals(game.getPseudoHero())) {
					game.getHero().setFinish(place);
				}
				// ... and receives $1.50 - congratulations!
				if (strAction.contains(" and receives ")) {
					String amountWinStr = strAction.substring(strAction.indexOf(" and receives ") + " and receives ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}

				if (strAction.contains(" and received ")) {
					String amountWinStr = strAction.substring(strAction.indexOf(" and received ") + " and received ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
			} else if (strAction.contains("finished the tournament in ")) { // def
				String placeStr = strAction.substring(strAction.indexOf("finished the tournament in ") + "finished the tournament in ".length());
				if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				} else if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				}
				int place = Integer.parseInt(placeStr.replace("st", "").replace("n", "").replace("th", "").replace("d", "").replace("r", "").replace("e", ""));
				super.addPokerAction(player, hand, HandEventType.FINISH, place);
				hand.addFinishForPseudo(pseudo, place);
				if (player.getPseudo().equals(game.getPseudoHero())) {
					game.getHero().setFinish(place);
				}
				if (strAction.contains(" and receives ")) {
					String amountWinStr = strAction.substring(strAction.indexOf(" and receives ") + " and receives ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}

				if (strAction.contains(" and received ")) {
					String amountWinStr = strAction.substring(strAction.indexOf(" and received ") + " and received ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}
			} else if (strAction.contains("finished the tournament")) {
				// nothing to record
			} else if (strAction.contains(" wins the tournament ")) {
				// The winner gets place 1, plus any amount after " and receives " or " and
				// received " as raw gain.
				super.addPokerAction(player, hand, HandEventType.FINISH, 1);
				hand.addFinishForPseudo(pseudo, 1);
				if (strAction.contains(" and receives ")) {
					String amountWinStr = strAction.substring(strAction.indexOf(" and receives ") + " and receives ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				} else if (strAction.contains(" and received ")) {
					String amountWinStr = strAction.substring(strAction.indexOf(" and received ") + " and received ".length());
					float amountWin = FormatAmount(amountWinStr);
					hand.addRawGainForPseudo(pseudo, amountWin);
				}

			} else if (strAction.contains("seconds left to act")) {
				// Time-bank notices are recorded as TANK with amount 0.
				super.addPokerAction(player, hand, HandEventType.TANK, 0);
			} else if (strAction.contains(" bounty for eliminating")) {
				// "wins the $1.10 bounty for eliminating X" records 1.10 as a bounty win, and the
				// hero's bounty wins also add to the game's knockout total.
				if (strAction.contains("wins the ")) {
					// wins the $1.10 bounty for eliminating ...
					String amountWinStr = subString(strAction, "wins the ", " bounty for eliminating");
					float amountWin = FormatAmount(amountWinStr);
					super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, amountWin);
					if (player.getPseudo().equals(game.getPseudoHero())) {
						game.addAmountKO(amountWin);
					}
				} else if (strAction.contains(" splitting the ")) {
					String amountWinStr = subString(strAction, " splitting the ", " bounty for eliminating");

					float amountWin = FormatAmount(amountWinStr);
					super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, amountWin);
					if (player.getPseudo().equals(game.getPseudoHero())) {
						game.addAmountKO(amountWin);
					}
				}

			} else if (strAction.startsWith("wins ") && strAction.contains(" for eliminating ")) {
				// "wins $2 for eliminating X" records 2 as a bounty win.
				String amountWinStr = subString(strAction, "wins ", " for eliminating ");
				float amountWin = FormatAmount(amountWinStr);
				super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, amountWin);
				if (player.getPseudo().equals(game.getPseudoHero())) {
					game.addAmountKO(amountWin);
				}
			} else if (strAction.contains("wins an entry to tournament ")) {
				String tournoi = strAction.substring(strAction.indexOf("wins an entry to tournament "));
				if (tournoi.contains("' ticket")) {
					tournoi = tournoi.substring(0, tournoi.indexOf("' ticket"));
				}

				try {
					// A ticket won by the hero sets the ticket value to -1 on both the game's
					// player entry and the hero object.
					if (pseudo.equals(game.getPseudoHero())) {
						game.getPlayer(game.getPseudoHero()).setTicket(-1);
						game.getHero().setTicket(-1);
					}

				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			} else if (strAction.contains("wins a '")) {
				String tournoi = strAction.substring(strAction.indexOf("wins a '"));

				if (tournoi.contains("' ticket")) {
					tournoi = tournoi.substring(0, tournoi.indexOf("' ticket"));
				}

				if (pseudo.equals(game.getPseudoHero())) {
					game.getPlayer(game.getPseudoHero()).setTicket(-1);
					game.getHero().setTicket(-1);
				}
			} else if (strAction.contains("cashed out the hand for ")) {
				// cashed out the hand for $1,630.07 | Cash Out Fee $24.45
				String amountWinStr = strAction.substring(strAction.indexOf("cashed out the hand for ") + "cashed out the hand for ".length());
				// The cash-out amount counts as a collection for the player's seat and marks the
				// hand as cashed out.
				float amountWin = FormatAmount(amountWinStr);
				hand.addSeatCollect(player.getSeat(), amountWin);
				hand.setCashout(true);
			} else if (strAction.startsWith("get an all-in insurance (") || strAction.startsWith("pay premium of all-in insurance (")
					|| strAction.startsWith("get main compensation of all-in insurance (")) {
				// all-in insurance lines are ignored
			} else {

				// Unknown actions are logged with the step id and code 30; nothing is recorded for
				// them.
				SelnolinUtils.error(step.getId() + " UNKOWN ACTION : " + line + "#" + hand.getStartDate());

				loggerError(line, 30);
			}
			// Branches that record their own event leave type at NONE, so only the plain actions
			// reach this generic call.
			if (type != HandEventType.NONE) {
				super.addPokerAction(player, hand, type, amount);
			}
		} catch (Exception e) {
			loggerError(line, 30);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Cuts the text after the last prefix and then before the first following suffix; a missing or
	 * empty piece leaves that side untouched. subString("You finished in 10th place", "You
	 * finished in", " place") returns " 10th".
	 */
	private String subString(String texte, String prefix, String suffix) {
		if (!prefix.isEmpty() && texte.contains(prefix)) {
			texte = texte.substring(texte.lastIndexOf(prefix) + prefix.length());
		}
		if (!suffix.isEmpty() && texte.contains(suffix)) {
			texte = texte.substring(0, texte.indexOf(suffix));
		}
		return texte;
	}

	/**
	 * Strips dollar, yen and pound signs and any 'T', turns 'K' into "000", drops commas and a
	 * trailing dot, then parses: "$1,000" gives 1000 and "$18K" gives 18000. The dot rule appends
	 * "xxx" and removes the regex ".xxx", so "5." becomes "5". A parse failure is logged and 0 is
	 * returned; no exception reaches the caller.
	 */
	private float FormatAmount(String amountSTR) throws Exception {
		try {
			String newAmountStr = amountSTR.replace("$", "").replace("\u00a5", "").replace("\u00a3", "").replace("K", "000").replace("T", "").trim();
			if (newAmountStr.indexOf(",") != -1) {
				newAmountStr = newAmountStr.replaceAll(",", "");
			}
			// drop a trailing dot
			if (newAmountStr.endsWith(".")) {
				newAmountStr = (newAmountStr + "xxx").replaceAll(".xxx", "");
			}
			Float f = Float.parseFloat(newAmountStr.trim());
			return f;
		} catch (Exception e) {
			try {
				throw new Exception("bad format for:" + amountSTR + ", " + amountSTR.indexOf(",") + ", last=" + amountSTR.lastIndexOf(","));
			} catch (Exception e2) {
				e.printStackTrace();
				SelnolinUtils.error(e.getMessage(), e);
				return 0;
			}
		}
	}

	/**
	 * The id is the text between "Tournament #" and the next comma with dashes removed; a failure
	 * logs code 22, advances the error id and returns it.
	 */
	private long loadGameIDTournament(String line) {
		try {
			String idTournoi = line.substring(line.indexOf("Tournament #") + "Tournament #".length());
			idTournoi = idTournoi.substring(0, idTournoi.indexOf(","));
			idTournoi = idTournoi.replace("-", "");
			return Long.parseLong(idTournoi);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 22);
			incrementSessionErrorId();
			return getSessionErrorId();
		}
	}

	/**
	 * Upper-cases the text, then removes currency signs and codes so the blind parser sees bare
	 * amounts; the result is also printed to standard error.
	 */
	private String subCurrency(String text) {
		String sub = text.toUpperCase().replace("\u20ac", "").replace("\u00a5", "").replace("$", "").replace("EUR", "").replace("USD", "").replace("FPPs", "")
				.replace("FPP", "").replace("FP", "").replace("SC", "").replace("CAP", "");
		System.err.println("subCurrency[" + sub + "]:" + text);
		return sub;
	}

	/**
	 * The first matching phrase decides the session variant: "Omaha Hi/Lo" counts as pot-limit
	 * Omaha, the listed stud, draw and mixed games as OTHER_VARIANT, and text with none of the
	 * phrases leaves the variant unchanged.
	 */
	private void loadGameVariantSession(String limitSTR) {
		if (limitSTR.contains("Hold'em No Limit")) {
			game.setGameVariant(GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Hold'em Pot Limit")) {
			game.setGameVariant(GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Hold'em Limit")) {
			game.setGameVariant(GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Omaha Pot Limit")) {
			game.setGameVariant(GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("Omaha Limit")) {
			game.setGameVariant(GameVariant.LIMIT_OMAHA);
		} else if (limitSTR.contains("Omaha Hi/Lo")) {
			game.setGameVariant(GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("5 Card Draw")) {
			game.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("7 Card Stud")) {
			game.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Stud H/L")) {
			game.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Omaha H/L")) {
			game.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Razz")) {
			game.setGameVariant(GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("8-Game")) {
			game.setGameVariant(GameVariant.OTHER_VARIANT);
		}
	}

	/**
	 * Applies the same phrase table to one hand's header and returns the hand passed in.
	 */
	private PokerHand loadGameVariantHand(String limitSTR, PokerHand hand) {
		if (limitSTR.contains("Hold'em No Limit")) {
			hand.setGameVariant(GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Hold'em Pot Limit")) {
			hand.setGameVariant(GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Hold'em Limit")) {
			hand.setGameVariant(GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Omaha Pot Limit")) {
			hand.setGameVariant(GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("Omaha Limit")) {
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
	 * Reads buy-in, rake and currency from a tournament header. After the first " $", " ¥" or "
	 * £", the first word is the buy-in, unless the next word starts with "GTD", in which case it
	 * is a prize pool and nothing else is set. "10+$1" gives rake 1; with two '+' only the last
	 * part is rake and the game becomes a knockout. Without a '+' the rake is 5% of the buy-in, so
	 * "5" gives 0.25. "Freeroll" gives 0 in the reference currency.
	 */
	private void loadBuyInRakeAndCurrency(String line) {
		try {
			Currency currency = Currency.UNKNOWN;
			String buyInStr = "" + line;
			float buyIn = -1;
			float rake = -1;
			float amountKO = 0;
			currency = getCurrency(buyInStr);

			if (line.contains(" $")) {
				line = line.substring(line.indexOf(" $") + " $".length());
			} else if (line.contains(" \u00a5")) {
				line = line.substring(line.indexOf(" \u00a5") + " \u00a5".length());
			} else if (line.contains(" \u00a3")) {
				line = line.substring(line.indexOf(" \u00a3") + " \u00a3".length());
			} else {
				loggerError(line, 22);
			}

			try {
				// guaranteed prize pool instead of a buy-in
				if (line.substring(line.indexOf(" ") + " ".length()).trim().startsWith("GTD")) {
					game.setPrizepool(FormatAmount(line.substring(0, line.indexOf(" "))));
					game.setCurrency(currency);
					return;
				}
				buyInStr = line.substring(0, line.indexOf(" "));
			} catch (Exception e) {
				loggerError(line, 22);
				return;
			}

			// buy-in+rake or buy-in+bounty+rake
			int index = buyInStr.indexOf("+");
			if (index > -1) {
				String rakeStr = buyInStr.substring(index + "+".length());
				buyInStr = buyInStr.substring(0, index);
				int index2 = rakeStr.indexOf("+");
				if (index2 > -1) {
					rakeStr = rakeStr.substring(index2 + "+".length());
					game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
				}
				rake = FormatAmount(rakeStr);
			}

			if (buyInStr.trim().equals("Freeroll")) {
				buyIn = 0;
				currency = SelnolinApplication.getParametersService().getReferenceCurrency();
			} else {
				try {
					buyIn = FormatAmount(buyInStr);
				} catch (Exception e) {
					currency = getCurrency(line);
				}
			}

			buyIn += amountKO;
			if (rake == -1) {
				rake = 5 * buyIn / 100;
			}
			// Subtracting and re-adding the rake leaves the stored buy-in with rake equal to the
			// first part of the text: "10+$1" stores 10 with rake 1.
			buyIn -= rake;

			game.setBuyInWithRake(buyIn + rake);
			game.setRake(rake);
			game.setCurrency(currency);
		} catch (Exception e) {
			e.printStackTrace();
			loggerError(line, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Same digit extraction as the hand number, dashes removed, then the split counter appended as
	 * digits: "Poker Hand #RC12345: ..." with counter 0 gives 123450. A header without ':' throws
	 * into getSession's catch.
	 */
	private long loadGameIDCashGame(String line) {
		String idCashGame = line.substring(line.indexOf("#") + "#".length());
		int nb = 0;
		for (int k = 0; k < idCashGame.length(); k++) {
			try {
				Integer.parseInt("" + idCashGame.charAt(k));
			} catch (Exception e) {
				nb++;
				continue;
			}
			break;
		}
		idCashGame = idCashGame.substring(nb, idCashGame.indexOf(":"));
		idCashGame = idCashGame.replace("-", "");
		// the session counter is appended to keep split sessions distinct
		return Long.parseLong(idCashGame + numberOfCashGame);
	}

	/**
	 * Only the "Match Round II" marker counts as a shootout.
	 */
	private boolean isShootOut(String firstLine) {
		if (firstLine.contains("Match Round II")) {
			return true;
		}
		return false;
	}

	/**
	 * The first sign found wins in the order $, £, €, ¥; text with none of them counts as dollars.
	 */
	private Currency getCurrency(String text) {
		Currency currency = text.contains("$") ? Currency.DOLLAR
				: text.contains("\u00a3") ? Currency.STERLING
				: text.contains("\u20ac") ? Currency.EURO
				: text.contains("\u00a5") ? Currency.YEN : Currency.DOLLAR;
		return currency;
	}

	/**
	 * Handles body lines before the summary: hero cards, uncalled bets, collections, chat, rebuys,
	 * add-ons and tournament wins; anything else goes to setPokerAction. Exceptions are logged and
	 * the line is skipped.
	 */
	private void manageStep(String line, PokerHand hand) {
		try {
			if (line.startsWith("Dealt to Hero")) {
				setHeroHoleCards(line, hand);
			} else if (line.startsWith("Dealt to ")) {
				// other players' cards are not shown
			} else if (line.contains("Uncalled bet (")) {
				// Uncalled bet ($0.10) returned to pseudo
				String pseudo = line.substring(line.indexOf(") returned to ") + ") returned to ".length()).trim();
				// "Uncalled bet ($0.10) returned to pseudo" returns 0.10 to pseudo; a name ending
				// in a dot is retried without it, and a name still unknown is logged with code 30.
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
				// "pseudo collected $1.20 from pot" credits 1.20 to that player's seat.
				int indexC1 = line.indexOf("collected ");
				int indexC2 = line.indexOf(" from ");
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
				// The price follows " chips for " or defaults to the buy-in; with buy-in 11 and
				// rake 1, a price of 22 is above 12, so it counts as two rebuys and 11 is stored
				// as the rebuy price.
				String pseudo = line.substring(0, line.indexOf(" re-buys and receives "));
				String chipsStr = line.substring(line.indexOf(" re-buys and receives ") + " re-buys and receives ".length());
				float price = 0;
				if (chipsStr.contains(" chips for ")) {
					price = FormatAmount(chipsStr.substring(chipsStr.indexOf(" chips for ") + " chips for ".length()));
					chipsStr = chipsStr.substring(0, chipsStr.indexOf(" chips for "));
				} else {
					price = game.getBuyInWithRake();
				}
				// a price above one buy-in counts as a double rebuy
				if (price > game.getBuyInWithRake() + game.getRake()) {
					hand.addRebuysForPseudo(pseudo, 2);
					price /= 2;
				} else {
					hand.addRebuysForPseudo(pseudo, 1);
				}
				game.setRebuy(price);
				PokerPlayer player = hand.getPlayer(pseudo);
				if (player != null) {
					float amount;
					if (chipsStr.contains(" chips for ")) {
						amount = Float.parseFloat(chipsStr.substring(0, chipsStr.indexOf(" chips for ") + " chips for ".length()));
					} else {
						amount = Float.parseFloat(chipsStr.replace(" chips", ""));
					}
					super.addPokerAction(player, hand, HandEventType.REBUY, amount);
				}
			} else if (line.contains(" takes the add-on and receives ")) {
				// Each add-on counts as one rebuy for the name before the phrase.
				String pseudo = line.substring(0, line.indexOf(" takes the add-on and receives "));
				hand.addRebuysForPseudo(pseudo, 1);
			} else if (line.contains(" wins the tournament ")) {
				String pseudo = line.substring(0, line.indexOf(" wins the tournament "));
				PokerPlayer player = hand.getPlayer(pseudo);
				if (player != null) {
					hand.addFinishForPseudo(player.getPseudo(), 1);
					super.addPokerAction(player, hand, HandEventType.FINISH, 1);
					if (line.contains(" and receives ")) {
						String amountWinStr = line.substring(line.indexOf(" and receives ") + " and receives ".length());
						// Only the first word after the phrase is taken as the amount.
						amountWinStr = amountWinStr.substring(0, amountWinStr.indexOf(" "));
						float amountWin = FormatAmount(amountWinStr);
						hand.addRawGainForPseudo(player.getPseudo(), amountWin);
					} else if (line.contains(" and received ")) {
						String amountWinStr = line.substring(line.indexOf(" and received ") + " and received ".length());
						amountWinStr = amountWinStr.substring(0, amountWinStr.indexOf(" "));
						if (game.getCurrency().isNotRealMoney()) {
						}
						float amountWin = FormatAmount(amountWinStr);
						hand.addRawGainForPseudo(player.getPseudo(), amountWin);
					}
				} else {
					SelnolinUtils.info("PSEUDO UNRECOGNIZE WIN TOURNAMENT" + line);
					loggerError(line, 30);
				}
			} else if (line.contains("Cash Drop to Pot")) {
				// ignored
			} else {
				setPokerAction(line, hand);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Parses summary lines for total pot, rake and mucked cards; hands marked summary-only are
	 * skipped.
	 */
	private void manageSummary(String line, PokerHand hand) {
		if (hand.isOnlySummary()) {
			return;
		}
		if (line.startsWith("Total pot ") && line.contains(" | Rake ")) {
			String mainPotStr = "0";
			try {
				// "Total pot $1.50 | Rake $0.05 | Jackpot $0" gives pot 1.50 and rake 0.05, the
				// rake being the text up to the next '|'; without that second bar the parse throws
				// and the pot is not set.
				String potStr = line.substring(line.indexOf("Total pot ") + "Total pot ".length(), line.indexOf(" | Rake "));
				try {
					mainPotStr = potStr;
				} catch (Exception e1) {
					e1.printStackTrace();
					loggerError(line + "[" + hand.getHandNum() + "]", 31);
				}
				float potSize = FormatAmount(mainPotStr);
				if (line.contains(" | Rake ")) {
					String rakeSTR = line.substring(line.indexOf(" | Rake ") + " | Rake ".length()).trim();
					rakeSTR = rakeSTR.substring(0, rakeSTR.indexOf("|")).trim();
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
		} else if (line.startsWith("Total pot ")) {
			String mainPotStr = "0";
			try {
				// Without a rake part, the whole remainder after "Total pot " is the pot.
				String potStr = line.substring(line.indexOf("Total pot ") + "Total pot ".length());
				try {
					mainPotStr = potStr;
				} catch (Exception e1) {
					e1.printStackTrace();
					loggerError(line + "[" + hand.getHandNum() + "]", 31);
				}
				float potSize = FormatAmount(mainPotStr);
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
				// A rake on its own line takes everything after " | Rake ".
				float handRake = FormatAmount(line.substring(line.indexOf(" | Rake ") + " | Rake ".length()).trim());
				hand.setRake(handRake);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				loggerError(line + "[" + hand.getHandNum() + "]", 31);
			}
		} else if (line.contains(": ") && line.contains("mucked ")) {
			try {
				// The text after the first ": " holds the player; failures, including a name that
				// never matches, are ignored without logging.
				line = line.substring(line.indexOf(": ") + ": ".length());
				String resteLigne = line;
				String pseudo = line.substring(0, line.indexOf(" "));
				// pseudos may contain spaces: extend word by word until a player matches
				PokerPlayer player = hand.getPlayer(pseudo);
				while (player == null) {
					resteLigne = resteLigne.substring(resteLigne.indexOf(" ") + " ".length());
					pseudo = pseudo + " " + resteLigne.substring(0, resteLigne.indexOf(" "));
					player = hand.getPlayer(pseudo);
				}
				String strCards = "";
				if (line.contains("[")) {
					strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
					List<PokerCard> cards = super.getCards(strCards);
					if ((game.getGameVariant().isHoldem() && cards.size() == 2) || (game.getGameVariant().isOmaha() && cards.size() == 4)) {
						player.setCards(cards);
					}
				}
				super.addPokerAction(player, hand, HandEventType.MUCK, 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The hero is always the seated player named "Hero"; the game's hero name is set to it, and a
	 * hand without that seat is logged with code 29. The cards come from the last bracket pair,
	 * and fewer than two cards are echoed to standard error.
	 */
	private void setHeroHoleCards(String line, PokerHand hand) {
		String strCards = "";
		try {
			String pseudo = "Hero";
			if (!pseudo.equals(game.getPseudoHero())) {
				game.setPseudoHero(pseudo);
			}
			PokerPlayer player = hand.getPlayer(pseudo);
			if (player == null) {
				loggerError(line + "[" + hand.getHandNum() + "]", 29);
				return;
			}
			// Dealt to Hero [9c Js]
			strCards = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));
			List<PokerCard> cards = super.getCards(strCards);
			player.setCards(cards);
			if (cards.size() < 2) {
				for (PokerCard card : player.getCards()) {
					System.err.print(card.getNum());
				}
				System.err.println();
			}
			// After the hand's hero is set, setHeroSession replaces the game's hero with a new
			// "Hero" player.
			hand.setHero(player);
			setHeroSession(line);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line + "[" + hand.getHandNum() + "]", 29);
		}
	}

	/**
	 * 'pseudo said, "gl"' records "gl" as a chat event for pseudo; names not seated on the hand
	 * are ignored.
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
	 * Answers true on every call.
	 */
	@Override
	public boolean manageAddedHand() {
		return true;
	}

}
