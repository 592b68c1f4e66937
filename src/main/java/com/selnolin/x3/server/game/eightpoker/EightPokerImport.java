/*
 * Turns one poker room's hand-history text files into a PokerGame session. loadGame reads the
 * first non-blank header block and passes it to getSession, which sets the session type, id,
 * variant, blinds and seat count. It then rereads the file and hands each "#Game No " header to
 * getHand, which sends the hand's body lines to the seat, step and action parsers. A file that
 * starts with a tournament-summary header goes to loadSummary instead, which updates a stored
 * tournament. loadHUDGame resumes the same file after the line count loadGame left behind, and
 * destroy closes its stream; in both paths cash hands more than ten minutes apart are split into
 * separately saved sessions.
 */
package com.selnolin.x3.server.game.eightpoker;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.eightpoker.common.EightPokerVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Importer for the room type set in the constructor; it works on the inherited game field and
 * reports parse problems through loggerErrorParsingHand with a numeric category.
 */
public class EightPokerImport extends RoomImport implements EightPokerVariables {

	/**
	 * Highest seat number seen by initSeatCashGame or initSeatMTT over all hands; at its end
	 * loadGame rounds it for cash games and writes it to the game, replacing any seat count taken
	 * from headers.
	 */
	private int nbSeats = 0;

	/**
	 * The room type is stamped on the session at construction, so session names and player lookups
	 * made later use this room.
	 */
	public EightPokerImport(PokerGame sessionIn) {
		super(sessionIn);
		this.game.setRoomType(RoomVariables.RoomType.NETWORK_888);
	}

	@Override
	public PokerGame getSession() {
		return game;
	}

	private void loggerError(String message, int typeError) {
		super.loggerErrorParsingHand(message, typeError);
	}

	/**
	 * Only the first file of the list is read, though the whole list is stored on the game. Parse
	 * errors are logged and not rethrown; a return from inside the try still runs the finally
	 * block but skips the seat-count step at the end.
	 */
	public void loadGame(List<File> allFiles, boolean keepBuffersForHud) throws Exception {
		File file = allFiles.get(0);
		Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		BufferedReader buffer = new BufferedReader(reader);

		try {
			game.setFiles(allFiles);

			int numberOfCashGame = 0;

			// The first line decides the format: a tournament-summary header goes to loadSummary,
			// anything else is treated as a hand session. A file with no lines makes this null,
			// and the resulting exception is caught and logged below.
			String firstLine = buffer.readLine();

			if (firstLine.contains("Tournament Summary *****")) {
				// si FORMAT "Tournament Summary *****" --> SUMMARY
				loadSummary(buffer, allFiles, keepBuffersForHud);

				game.setSummary(true);
				buffer.close();
				reader.close();
				return;
			}

			// si FORMAT "#Game No" --> SESSION
			game.addLineRead();

			// Only blank lines before the first header loop here; once a header is found the block
			// always returns or leaves the loop.
			do {
				// Blank leading lines are skipped one by one; the first non-empty line is taken as
				// a header, the next four lines are kept and the sixth is discarded, so getSession
				// sees the same block layout that getHand expects.
				if (firstLine.trim().isEmpty() == false) {
					String secondLine = buffer.readLine();
					String thirdLine = buffer.readLine();
					String fourthLine = buffer.readLine();
					String fifthLine = buffer.readLine();

					buffer.readLine();

					game.addLineRead();
					game.addLineRead();
					game.addLineRead();
					game.addLineRead();
					game.addLineRead();

					// getSession must run before any hand is parsed: FormatAmount and getHand both
					// branch on the session type it sets, and cash hands copy the blinds it
					// parses.
					this.getSession(file.getName(), numberOfCashGame, allFiles, firstLine, thirdLine,
							fourthLine, keepBuffersForHud);

					String line = null;

					// An unrecognised variant ends the import before any hand is read, and the
					// game keeps no seat count from this method.
					if (game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
						// FAUX JEU
						SelnolinUtils.info("OTHERGAME");
						loggerError("SESSION EightPoker OF OTHERGAME", 1);
						return;
					}

					line = null;
					Timestamp dateLastHand = null;
					// Placeholder only; each header replaces it with the result of getHand.
					PokerHand hand = new PokerHand(game);

					// the file is read again from its start, counting the lines
					buffer.close();
					reader.close();
					// The file is reopened through a LineNumberReader, and buffer now points to
					// it, so lines consumed inside getHand are counted as well; that total is what
					// loadHUDGame skips later.
					reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
					LineNumberReader lines = new LineNumberReader(reader);
					buffer = lines;

					while ((line = buffer.readLine()) != null) {
						// stop the import when the loading is no longer running (outside of the HUD)
						if (keepBuffersForHud == false && SelnolinApplication.getGameService().isLoading() == false) {
							// A cancelled import drops every hand parsed so far, and the return
							// also skips the seat-count update at the end.
							game.getHands().clear();
							return;
						}

						// Non-breaking spaces become plain spaces, so the space-based indexOf and
						// contains tests in the parsers match.
						line = line.replace("\u00a0", " ");

						game.addLineRead();

						boolean enteteFind = isEntete(line);
						if (enteteFind == true) {
							// The second header line is discarded here, so secondLine keeps the
							// value read from the first header and getHand receives that same text
							// for every hand.
							buffer.readLine();
							// ON CHARGE LA TYPE DE JEU
							thirdLine = buffer.readLine();
							// ON CHARGE LE n° de table
							fourthLine = buffer.readLine();
							// ON CHARGE LE JOUEUR SUR LE BUTTON
							fifthLine = buffer.readLine();
							buffer.readLine();

							game.addLineRead();
							game.addLineRead();
							game.addLineRead();
							game.addLineRead();
							game.addLineRead();

							// Session type 2 is the cash-game type set by getSession. dateLastHand
							// is null for the first hand and right after a split, so no gap is
							// measured across a split.
							if (dateLastHand != null && game.getSessionType() == 2) {
								Timestamp dateNewHand = new Timestamp(loadDateInMillis888(thirdLine));

								long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();

								// more than 10 minutes between two hands starts a new
								// cash game session
								if (nbMillis > 600000) {

									// ON est sur une nouvelle session de cash
									// game ! --> on sauve la precedente
									numberOfCashGame++;
									// The finished session is saved before the reset, then
									// getSession is run again on the current header (line, not
									// firstLine) so the new session takes this hand's id and
									// table.
									game.save(1, true);

									game.resetSession();

									// on recharge nos infos de sessions
									this.getSession(file.getName(), numberOfCashGame, allFiles, line, thirdLine,
											fourthLine, keepBuffersForHud);
									// The hero is rebuilt from the pseudo the game still holds, so
									// hands of the new session keep the same hero.
									String pseudoHero = game.getPseudoHero();
									PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero,
											RoomVariables.RoomType.NETWORK_888);
									game.setHero(ownerPlayer);
									game.setPseudoHero(pseudoHero);

									dateLastHand = null;
								}
							}

							// getHand reads the hand body up to its first blank line, so the outer
							// loop resumes after that hand.
							hand = getHand(line, secondLine, thirdLine, fourthLine, fifthLine, buffer,
									keepBuffersForHud);

							// A null hand (no hero, rejected by endOfHand, or bad hand number) is
							// not stored and does not move dateLastHand, so the next gap is
							// measured from the last kept hand.
							if (hand != null) {
								game.addHand(hand, false, true);
								dateLastHand = hand.getStartDate();
								hand.setSessionType(game.getSessionType());
							}
						}
					}

					// On stocke les infos du fichier
					// afin de prevenir les rechargements par les HUDs
					linesReadByLoadGame = lines.getLineNumber();
					// The last stored hand's start time seeds loadHUDGame's ten-minute split; 0
					// means no hand was kept, which disables that check until loadHUDGame reads a
					// hand itself.
					dateLastHandRead = (game.getLastHand() == null ? 0 : game.getLastHand().getStartDate().getTime());

					// Leaving the loop still runs the finally block, which closes whichever stream
					// reader and buffer point to at that moment.
					break;
				} else {
					// Each skipped blank line is still counted; a file of blank lines only ends
					// the loop when readLine returns null.
					firstLine = buffer.readLine();
					game.addLineRead();
				}
			} while (firstLine != null);
			// Reached after the break or after the blank-line loop runs out of lines.
			buffer.close();
			reader.close();
		} catch (Exception e) {
			// Any exception, including one thrown out of getHand, ends the whole loop; the seat
			// count below is still applied.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				buffer.close();
			} catch (Exception e) {
			}
		}

		// Cash tables are rounded up from the highest seat seen: 7 to 9 give 9, 3 to 6 give 6, and
		// 1 or 2 stay as they are. Example: highest seat 8 gives 9, highest seat 4 gives 6.
		// Tournaments keep the raw highest seat.
		if (game.getSessionType() == 2) {
			if (nbSeats > 6)
				nbSeats = 9;
			else if (nbSeats > 2)
				nbSeats = 6;
		}

		// If no seat line was parsed this writes 0, replacing any count taken from the headers.
		game.setNbSeats(nbSeats);
	}

	/**
	 * True only for lines containing "#Game No "; every other non-empty line reaching this test is
	 * logged at info level, and empty lines stay silent.
	 */
	private boolean isEntete(String firstLine) {
		if (firstLine.contains("#Game No ")) {
			return true;
		}

		if (firstLine.isEmpty() == false) {
			SelnolinUtils.info("error entete789 :" + firstLine);
		}

		return false;
	}

	/**
	 * A fourth header line starting with "Tournament #" marks a tournament (session type 1); any
	 * other marks a cash game (type 2). When the table line gives no seat count, fallbacks are
	 * tried in order. Failures are logged and leave the game partly configured.
	 */
	protected void getSession(String fileName, int numberOfCashGame, List<File> allFiles, String firstLine,
			String thirdLine, String fourthLine, boolean hud) {

		try {
			boolean isMTT = true;

			if (fourthLine.startsWith("Tournament #")) {
				isMTT = true;
			} else {
				isMTT = false;
			}

			boolean formatFound = false;

			if (isMTT) {
				String nameTournament = "";
				// The tournament name is cut from the file name, from " Sit & Go " or " Tournament
				// " up to " (". Example: "x Sit & Go Turbo (12).txt" gives " Sit & Go Turbo"; the
				// leading space lets the " Turbo" test in loadGameStructureType match. With
				// neither marker the name is empty.
				if (fileName.contains(" Sit & Go ")) {
					nameTournament = fileName.substring(fileName.indexOf(" Sit & Go "));
				} else if (fileName.contains(" Tournament ")) {
					nameTournament = fileName.substring(fileName.indexOf(" Tournament "));
				}

				if (nameTournament.contains(" (")) {
					nameTournament = nameTournament.substring(0, nameTournament.indexOf(" ("));
				}

				// The third header line carries the game type and is used both for the variant
				// and, below, for the currency.
				String limitTournamentSTR = thirdLine;

				this.loadGameVariantSession(limitTournamentSTR);

				this.loadGameStructureType(nameTournament);

				// FAUX JEU
				if (game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT)
					return;

				// The tournament id is the text after "Tournament #" up to the next space, so
				// "Tournament #123 rest" gives 123 and leaves "123 rest". Without a space after
				// the id the parse throws into the outer catch.
				fourthLine = fourthLine.substring(fourthLine.indexOf("Tournament #") + "Tournament #".length());
				long tid = Long.parseLong(fourthLine.substring(0, fourthLine.indexOf(" ")));
				game.setTid(tid);

				// Six characters are cut from the front and everything from " Max " onward is
				// dropped; the last remaining word is the seat count, so text ending "... 9 Max
				// ..." gives 9.
				if (fourthLine.contains("Table ") && fourthLine.contains(" Max ")) {
					fourthLine = fourthLine.substring("Table ".length());
					fourthLine = fourthLine.substring(0, fourthLine.indexOf(" Max "));
					String nbSeatStr = fourthLine.substring(fourthLine.lastIndexOf(" ") + 1);
					int nbSeats = Integer.parseInt(nbSeatStr);
					game.setNbSeats(nbSeats);
					formatFound = true;
				}

				game.setSessionType(1);
				// loadBuyInRakeAndCurrency writes a currency of its own, but the next line
				// replaces it with the result of getCurrency over the third and fourth lines.
				this.loadBuyInRakeAndCurrency(fourthLine);
				game.setCurrency(this.getCurrency(thirdLine, fourthLine));

				super.buildNameMTT(false, game, nameTournament, RoomVariables.RoomType.NETWORK_888);

			} else {
				// CASH GAME
				game.setSessionType(2);

				// The cash session id is the number after "#Game No : ", trimmed; "#Game No : 987"
				// gives 987. A non-numeric tail throws into the outer catch.
				long idSession = Long.parseLong(
						firstLine.substring(firstLine.indexOf("#Game No : ") + "#Game No : ".length()).trim());

				game.setTid(idSession);

				String limitCashSTR = "";
				limitCashSTR = thirdLine;

				// The currency is read before subCurrency strips the symbols from this text.
				PokerVariables.Currency currency = this.getCurrency(limitCashSTR);
				game.setCurrency(currency);

				loadGameVariantSession(limitCashSTR);

				// After currency and spaces are removed, the small blind is the text before the
				// first "/" and the big blind the text after it, up to "Blinds". Example:
				// "$0.01/$0.02 Blinds No Limit Holdem" gives "0.01" and "0.02". Without a "/",
				// substring(0, -1) throws into the outer catch.
				limitCashSTR = subCurrency(limitCashSTR);
				limitCashSTR = limitCashSTR.replace(" ", "");

				int indexSeparator = limitCashSTR.indexOf("/");

				String sbStr = limitCashSTR.substring(0, indexSeparator);
				String bbStr = limitCashSTR.substring(indexSeparator + "/".length());
				bbStr = bbStr.substring(0, bbStr.indexOf("Blinds"));

				// The session type must already be 2 here, because FormatAmount strips every dot
				// for type 1 and "0.01" would become 1.
				float sb = this.FormatAmount(sbStr.replace("(", "").trim());
				float bb = this.FormatAmount(bbStr.trim());

				game.setSbCashGame(sb);
				game.setBbCashGame(bb);

				// Everything before the seat-count word is the table name; it becomes the
				// temporary id and the base of the cash-game name.
				if (fourthLine.contains("Table ") && fourthLine.contains(" Max ")) {
					fourthLine = fourthLine.substring("Table ".length());
					fourthLine = fourthLine.substring(0, fourthLine.indexOf(" Max "));
					String name = fourthLine.substring(0, fourthLine.lastIndexOf(" "));
					String nbSeatStr = fourthLine.substring(fourthLine.lastIndexOf(" ") + 1);
					game.setTidTemp(name);
					int nbSeats = Integer.parseInt(nbSeatStr);
					game.setNbSeats(nbSeats);
					formatFound = true;

					super.buildNameCASH(game, name, RoomVariables.RoomType.NETWORK_888);
				}
			}

			// Seat-count fallbacks in order: an "N-Handed " word in the game name, an "N Handed "
			// word in the file name, "Heads Up" in the game name (2 seats), the default-seat
			// parameter, and finally, in HUD mode only, a prompt through the GUI service.
			if (formatFound == false) {
				// searchFormat
				try {
					if (game.getName().contains("-Handed ")) {
						// Example: a name "Foo 6-Handed Bar" gives "Foo 6" before the marker, and
						// its last word is 6.
						String nbSeats = game.getName().substring(0, game.getName().indexOf("-Handed "));
						nbSeats = nbSeats.substring(nbSeats.lastIndexOf(" ") + 1);
						game.setNbSeats(Integer.parseInt(nbSeats));
						formatFound = true;
					} else if (fileName.contains(" Handed ")) {
						String nbSeats = fileName.substring(0, fileName.indexOf(" Handed "));
						nbSeats = nbSeats.substring(nbSeats.lastIndexOf(" ") + 1);
						game.setNbSeats(Integer.parseInt(nbSeats));
						formatFound = true;
					} else if (game.getName().contains("Heads Up")) {
						game.setNbSeats(2);
						formatFound = true;
					}

					// The parameter takes priority over the GUI prompt, so the HUD asks the user
					// only when the parameter is not defined.
					if (formatFound == false) {
						if (SelnolinApplication.getParametersService().propertyExists("888.default_nbseats")) {
							game.setNbSeats(
									SelnolinApplication.getParametersService().getPropertyInt("888.default_nbseats"));
						} else if (hud) {
							SelnolinApplication.getGuiService().confirmNbSeats(game);
						}
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			}
		} catch (Exception e) {

			// On failure the file list and room type are written again, so the game keeps them
			// even when parsing stopped partway.
			e.printStackTrace();
			game.setFiles(allFiles);
			game.setRoomType(RoomVariables.RoomType.NETWORK_888);

			SelnolinUtils.info("error in get session");
			loggerError("Error in get session : " + e + "###" + "#" + e.getMessage(), 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns milliseconds from the superclass date parser, or 0 after logging when parsing
	 * throws; callers then get an epoch timestamp or a large gap.
	 */
	private long loadDateInMillis888(String line) {

		try {
			// Only the text after the last "- *** " is passed to the date parser; without that
			// marker the whole line is passed.
			if (line.contains("- *** ")) {
				line = line.substring(line.lastIndexOf("- *** ") + "- *** ".length());
			}

			line.trim();

			return super.loadDateInMillis(line, RoomVariables.RoomType.NETWORK_888, true);

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			SelnolinUtils.info("error on load date");
			loggerError("ERROR ON LOAD DATE EightPoker :" + line, 22);
		}

		return 0;
	}

	/**
	 * Builds one hand from the five header lines, then reads body lines from the shared buffer
	 * until a blank line or end of file. Returns null when the hand number fails, no hero was
	 * dealt cards, or endOfHand rejects the hand. It returns the hand early when the session
	 * variant is unrecognised. A button line without the expected text throws out of this method.
	 */
	protected PokerHand getHand(String firstLine, String secondLine, String thirdLine, String fourthLine,
			String fifthLine, BufferedReader buffer, boolean keepBuffersForHud) throws Exception {
		PokerHand hand = new PokerHand(game);

		PokerStep stepPreflop = new PokerStep(PokerVariables.Step.PREFLOP, hand);
		hand.addStep(stepPreflop);

		String strDate = thirdLine;

		// The hand starts with one preflop step already added, so actions read before any dealing
		// line attach to preflop.
		Timestamp date = new Timestamp(loadDateInMillis888(strDate));
		hand.setStartDate(date);
		hand = this.loadGameVariantHand(thirdLine, hand);

		// FAUX JEU
		if (game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
			SelnolinUtils.info("error no holdem");
			return hand;
		}

		// The hand number is the text after "Tournament #". When the line lacks it, indexOf gives
		// -1 and the cut starts at index 11, which for a line starting "#Game No : " is just past
		// that prefix: "#Game No : 987" yields 987.
		String strNum = firstLine;
		try {
			strNum = strNum.substring(strNum.indexOf("Tournament #") + "Tournament #".length());
			hand.setHandNum(Long.parseLong(strNum.trim()));
		} catch (Exception e) {
			SelnolinUtils.info("error set hand num");
			loggerError("Error in HAND ID : " + strNum, 22);
			// The hand takes the session error id but is still dropped, since null is returned.
			hand.setHandNum(this.getSessionErrorId());
			return null;
		}

		if (game.getSessionType() == 1) {
			try {
				// For tournaments the game name is the text between the marker and "Hand History"
				// in the second header line, minus its first word: "A B C " gives "B C". With no
				// space the game name is left unchanged, and setInfos runs either way.
				if (secondLine.contains("Hand History")) {
					String name = secondLine.substring(0, secondLine.indexOf("Hand History"));
					if (name.contains("** 888.")) {
						name = name.substring(name.indexOf("** 888.") + "** 888.".length()).trim();
						if (name.contains(" ")) {
							name = name.substring(name.indexOf(" ")).trim();
							game.setName(name);
						} else
							name = "";

						this.setInfos();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Blinds avec ante
			try {
				float smallBlind = 0;
				float bigBlind = 0;

				// Blinds are the third-line text before " Blinds", split at "/"; FormatAmount
				// drops dots for tournaments, so "1.000/2.000" gives 1000 and 2000. Without a "/"
				// both blinds stay 0.
				String blindsStr = subString(thirdLine, "", " Blinds");

				if (blindsStr.contains("/")) {

					String[] blinds = blindsStr.split("/");

					smallBlind = FormatAmount(blinds[0]);
					bigBlind = FormatAmount(blinds[1]);
				}

				hand.setSmallBlind(smallBlind);
				hand.setBigBlind(bigBlind);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				SelnolinUtils.info("bug on gethand entete error");
				loggerError("BUG ON GETHAND", 22);
			}

			// The table number comes from the same fourth line whose seat count is parsed below.
			initTable(fourthLine, hand);

		} else {
			// Cash hands copy the blinds getSession parsed once for the session.
			hand.setSmallBlind(game.getSbCashGame());
			hand.setBigBlind(game.getBbCashGame());
		}

		// The per-hand seat count is also written to the game, but loadGame replaces the game's
		// value with nbSeats at the end.
		if (fourthLine.contains("Table ") && fourthLine.contains(" Max ")) {
			fourthLine = fourthLine.substring("Table ".length());
			fourthLine = fourthLine.substring(0, fourthLine.indexOf(" Max "));

			String nbSeatStr = fourthLine.substring(fourthLine.lastIndexOf(" ") + 1);
			int nbSeats = Integer.parseInt(nbSeatStr);

			hand.setNbSeats(nbSeats);
			game.setNbSeats(nbSeats);
		}

		String line = "";

		// The button seat is the text between "Seat " and " is the button", so "Seat 3 is the
		// button" gives 3.
		String strButton = fifthLine;
		strButton = strButton.substring(strButton.indexOf("Seat ") + "Seat ".length(),
				strButton.indexOf(" is the button"));
		hand.setButtonSeat(Integer.parseInt(strButton));

		// the hand ends at the first empty line
		while ((line = buffer.readLine()) != null) {
			// The blank line that ends a hand is not passed to addLineRead.
			if (line.trim().length() == 0)
				break;

			game.addLineRead();

			// Seat lines are any line with "Seat " except the button line; they are ignored once
			// the hand reports summary loading or only-summary.
			if (line.contains("Seat ") && !hand.isSummaryIsLoading() && !hand.isOnlySummary()
					&& !line.contains(" is the button")) {
				if (game.getSessionType() == 1)
					initSeatMTT(line, hand);
				else
					initSeatCashGame(line, hand);
			}
			else if (line.startsWith("** First runout **")) {
				continue;
			}
			// STEP
			else if (line.startsWith("** ")) {
				this.initStep(line, hand);
			} else {
				// Lines matching any of these markers are dropped, including any action line that
				// happens to contain " -"; everything else goes through manageStep.
				if (line.contains(" -") || line.contains(" is the button")
						|| line.contains("Total number of players : ") || line.contains("Table ")
						|| line.startsWith("***** ") || hand.isSummaryIsLoading() == true) {
					// lines without any action are ignored
				} else {
					manageStep(line, hand);
				}
			}
		}

		// The hero is set only by a "Dealt to" line whose pseudo matched a seated player, so hands
		// without one are dropped.
		if (hand.getHero() == null) {
			return null;
		}

		// The superclass has the last say; a false result drops the hand.
		if (super.endOfHand(hand, keepBuffersForHud) == false)
			return null;

		return hand;
	}

	private void finalizeActions(PokerHand hand) {
	}

	/**
	 * A game name containing "BLAST" sets the super-turbo structure and the jackpot specialty; a
	 * null name throws and is only printed.
	 */
	private void setInfos() {

		try {
			if (game.getName().contains("BLAST")) {
				game.setGameStructure(FilterVariables.GameStructure.SUPERTURBO);
				game.setGameSpecialty(FilterVariables.GameSpecialty.JACKPOT_TYPE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The table number is the text after " - Table #" up to the next space, so "... - Table #12 9
	 * Max" gives 12. Any failure sets table 1 after logging.
	 */
	protected void initTable(String fourthLine, PokerHand hand) {
		int table = 1;
		String numeroTableSTR = fourthLine;

		try {
			numeroTableSTR = numeroTableSTR
					.substring(numeroTableSTR.indexOf(" - Table #") + " - Table #".length());
			numeroTableSTR = numeroTableSTR.substring(0, numeroTableSTR.indexOf(" "));
			table = Integer.parseInt(numeroTableSTR);
			hand.setTable(table);
		} catch (Exception e) {
			SelnolinUtils.info("Error dans la lecture du numéro de table");
			loggerError("Error dans la lecture du numéro de table." + fourthLine, 22);

			hand.setTable(1);
		}

	}

	/**
	 * Seat number is between "Seat " and the first ": ", pseudo between ": " and the last " (",
	 * and chips between the last " (" and the last " )". Example: "Seat 2: Bob ( $1.50 )" gives
	 * seat 2, Bob, 1.5. Using the last " (" keeps pseudos that contain " (" whole.
	 */
	protected void initSeatCashGame(String line, PokerHand hand) {
		try {

			String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length(), line.indexOf(": "));
			int seat = Integer.parseInt(strSeat);

			// nbSeats only grows, so it ends as the highest seat seen in any hand of the file.
			if (nbSeats < seat) {
				nbSeats = seat;
			}

			String pseudo = line.substring(line.indexOf(": ") + ": ".length());
			pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));

			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(" )"));

			float chips = FormatAmount(subCurrency(strChips).trim());

			super.setInitialChipsCG(seat, pseudo, chips, hand);

		} catch (Exception e) {
			loggerError("Chips error for " + line + e, 16);
			loggerError("SID :" + game.getRoomType(), 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Same layout as cash seats; chip stacks go through FormatAmount, which drops dots for
	 * tournaments, so "1.500" gives 1500.
	 */
	protected void initSeatMTT(String line, PokerHand hand) {
		try {

			String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length());
			strSeat = strSeat.substring(0, strSeat.indexOf(": "));
			int seat = Integer.parseInt(strSeat);

			if (nbSeats < seat) {
				nbSeats = seat;
			}

			String pseudo = line.substring(line.indexOf(": ") + ": ".length());
			pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));

			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(" )"));
			float chips = FormatAmount(strChips.replace("'", ""));

			super.setInitialChipsMTT(seat, pseudo, chips, hand, false);

		} catch (Exception e) {
			loggerError("Chips error for " + line + e, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	protected void initStep(String line, PokerHand hand) {
		try {
			PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;

			// Board lines add a step and append their cards to the hand's board; the flop sets the
			// board list from scratch and turn and river add to it. Dealing-down-cards and summary
			// lines return without a step, and any other "** " line is logged as an error.
			if (line.startsWith("** Dealing down cards **")) {
				return;
			} else if (line.startsWith("** Dealing flop ** [ ")) {
				finalizeActions(hand);
				stepType = PokerVariables.Step.FLOP;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));

				// Flop cards arrive comma-separated, so commas become spaces before getCards; turn
				// and river text is passed as read.
				cardsStr = cardsStr.replace(",", " ");
				List<PokerCard> cards = this.getCards(cardsStr);
				hand.setCards(cards);
			} else if (line.startsWith("** Dealing turn ** [ ")) {
				finalizeActions(hand);

				stepType = PokerVariables.Step.TURN;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = this.getCards(cardsStr);
				hand.getCards().addAll(cards);
			} else if (line.startsWith("** Dealing river ** [ ")) {
				finalizeActions(hand);
				stepType = PokerVariables.Step.RIVER;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				List<PokerCard> cards = this.getCards(cardsStr);
				hand.getCards().addAll(cards);
			} else if (line.contains("** Summary **")) {
				finalizeActions(hand);
				return;
			}

			// The type is still preflop only when no board branch matched.
			if (stepType == PokerVariables.Step.PREFLOP) {
				loggerError("Error in init step on hand : " + hand.getHandNum() + " line :" + line, 25);
				return;
			}

			PokerStep step = new PokerStep(stepType, hand);
			step.setStep(stepType);
			hand.addStep(step);

		} catch (Exception e) {
			loggerError("Error in init step on hand : " + hand.getHandNum() + " line :" + line, 25);
		}
	}

	/**
	 * Stream kept open by loadHUDGame between calls and closed by destroy. loadGame's local reader
	 * and buffer shadow these fields and never touch them.
	 */
	Reader reader = null;
	BufferedReader buffer = null;

	/**
	 * Written by loadGame and read by loadHUDGame only when it first opens its stream.
	 */
	private int linesReadByLoadGame = 0;
	private long dateLastHandRead = 0;

	/**
	 * Close failures, including a null field before any HUD load, are swallowed; the fields are
	 * not reset to null.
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
	 * The first call opens the file and skips the lines loadGame already read; later calls reuse
	 * the open stream and read whatever lines follow the last one read. New hands are buffered in
	 * a local list so that a session split can flush them to the old session before it is saved.
	 */
	public void loadHUDGame(File file) throws Exception {
		try {
			String line = null;

			// The null check is what makes the skip happen only once per importer.
			if (reader == null) {
				reader = new InputStreamReader(new FileInputStream(file), "UTF-8");

				buffer = new BufferedReader(reader);

				// skip the lines already read by loadGame
				for (int skipped = 0; skipped < linesReadByLoadGame; skipped++) {
					if (buffer.readLine() == null)
						break;
				}
			}

			// Hands go into the game after the loop, or earlier when a session split flushes them.
			List<PokerHand> hands = new ArrayList<PokerHand>();

			int nbNewLines = 0;
			while ((line = buffer.readLine()) != null) {
				line = line.replace("\u00a0", " ");

				// Counts header lines and lines between hands; body lines read inside getHand are
				// not counted here.
				nbNewLines++;

				boolean enteteFound = isEntete(line);
				if (enteteFound == true) {
					String secondLine = buffer.readLine();
					// ON CHARGE LA TYPE DE JEU
					String thirdLine = buffer.readLine();
					// ON CHARGE LE n° de table
					String fourthLine = buffer.readLine();
					// ON CHARGE LE JOUEUR SUR LE BUTTON
					String fifthLine = buffer.readLine();
					buffer.readLine();

					nbNewLines++;
					nbNewLines++;
					nbNewLines++;
					nbNewLines++;
					nbNewLines++;

					// dateLastHandRead is 0 until a hand is known, which turns the split test off;
					// the gap is computed in raw milliseconds, as in loadGame.
					if (dateLastHandRead > 0 && game.getSessionType() == 2) {
						long nbMillis = loadDateInMillis888(thirdLine) - dateLastHandRead;

						// more than 10 minutes between two hands starts a new
						// cash game session
						if (nbMillis > 600000) {
							// Pending hands belong to the session that is ending, so they are
							// added before save and reset.
							for (PokerHand previous : hands) {
								game.addHand(previous, true, true);
							}
							hands.clear();

							// The cash-game number is passed as 0 and the file list comes from the
							// game.
							game.save(1, true);

							game.resetSession();

							// on recharge nos infos de sessions
							this.getSession(file.getName(), 0, game.getFiles(), line, thirdLine, fourthLine,
									true);

							String pseudoHero = game.getPseudoHero();
							PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero,
									RoomVariables.RoomType.NETWORK_888);
							game.setHero(ownerPlayer);
							game.setPseudoHero(pseudoHero);

							dateLastHandRead = 0;
						}
					}

					// The HUD flag is forced to true, so endOfHand is told to keep buffers and the
					// cancel check in loadGame does not apply here.
					PokerHand hand = getHand(line, secondLine, thirdLine, fourthLine, fifthLine, buffer, true);

					if (hand != null) {
						hands.add(hand);
						dateLastHandRead = hand.getStartDate().getTime();
					}
				}
			}

			// The line total is added only when at least one hand was kept.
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

	public void importSummaryOfTournamentId(long tid) {
	}

	protected void setHeroSession(String line) {
		// Dealt to <player> [cards]
		try {
			// The pseudo is everything from the ninth character up to the last " [", so the line
			// must start with "Dealt to ".
			String pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" ["));

			game.setPseudoHero(pseudo);

			PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomVariables.RoomType.NETWORK_888);

			game.setHero(ownerPlayer);

		} catch (Exception e) {
			SelnolinUtils.info("Error get pseudo hero of session");
			loggerError("Error get pseudo hero of session :" + line, 22);
		}
	}

	/**
	 * The acting player is found by growing the pseudo one word at a time until it matches a
	 * seated player, then the rest of the line is matched against the action keywords. Example:
	 * "Jo Doe calls [$0.02]" fails on "Jo", matches "Jo Doe", and leaves "calls [$0.02]". If no
	 * prefix matches, the search runs out of spaces, throws, and the line is logged and skipped.
	 */
	protected void setPokerAction(String line, PokerHand hand) {
		String pseudo = "";
		PokerPlayer player = null;
		PokerStep step = hand.getLastStep();
		String strAction = "";
		try {
			// Removing the runout prefix lets second-board action lines parse like ordinary ones.
			line = line.replace("First runout ", "");

			pseudo = line.substring(0, line.indexOf(" "));
			player = hand.getPlayer(pseudo);

			String resteLigne = line;

			strAction = line.substring(line.indexOf(" ") + " ".length());

			// pseudos may contain spaces: extend the pseudo word by word until a player matches
			while (player == null) {
				// Each pass moves one word further into the line; strAction is always the text
				// after the current pseudo.
				resteLigne = resteLigne.substring(resteLigne.indexOf(" ") + " ".length());
				pseudo += " " + resteLigne.substring(0, resteLigne.indexOf(" "));
				player = hand.getPlayer(pseudo);
				strAction = resteLigne;
				strAction = strAction.substring(strAction.indexOf(" ") + " ".length());
			}

		} catch (Exception e2) {
			loggerError("pseudo error : " + line, 30);
			e2.printStackTrace();
			return;
		}

		try {
			StatisticVariables.HandEventType type = StatisticVariables.HandEventType.NONE;
			float amount = 0;

			// Amounts are cut from the full line, from the keyword to the first "]", so a "]" in
			// the pseudo would cut them short.
			strAction = strAction.replace("\u00a0", " ");
			if (strAction.startsWith("folds")) {
				type = StatisticVariables.HandEventType.FOLD;

			} else if (strAction.contains("posts dead blind [")) {
				// The dead blind is the sum of the two bracketed parts: "[ $ 0.02 + $ 0.01 ]"
				// gives 0.03.
				type = StatisticVariables.HandEventType.POSTS_DEAD_BB;
				// posts dead blind [ $ 0.02 + $ 0.01 ]

				String blinds = line.substring(line.indexOf("posts dead blind [") + "posts dead blind [".length(),
						line.indexOf("]"));
				String strSB = blinds.substring(0, blinds.indexOf("+"));
				String strBB = blinds.substring(blinds.indexOf("+ ") + "+ ".length());

				float sb = FormatAmount(subCurrency(strSB));
				float bb = FormatAmount(subCurrency(strBB));
				amount = sb + bb;

			} else if (strAction.startsWith("posts ante [")) {
				type = StatisticVariables.HandEventType.POSTS_ANTE;
				String strAnte = line.substring(line.indexOf("posts ante [") + "posts ante [".length(),
						line.indexOf("]"));
				float ante = FormatAmount(subCurrency(strAnte).trim());

				amount = ante;

				// The hand's ante keeps the largest ante posted by any player.
				if (hand.getAnte() < ante) {
					hand.setAnte(ante);
				}

			} else if (strAction.startsWith("posts small blind [")) {
				type = StatisticVariables.HandEventType.POSTS_SB;
				String strSB = line.substring(line.indexOf("posts small blind [") + "posts small blind [".length(),
						line.indexOf("]"));
				float sb = FormatAmount(subCurrency(strSB).trim());

				amount = sb;

				// The small-blind flag is set on the player; no matching flag is set for the big
				// blind in this method.
				player.setSmallBlind(true);
			} else if (strAction.startsWith("posts big blind [")) {
				type = StatisticVariables.HandEventType.POSTS_BB;
				String strBB = line.substring(line.indexOf("posts big blind [") + "posts big blind [".length(),
						line.indexOf("]"));
				float bb = FormatAmount(subCurrency(strBB).trim());

				amount = bb;
			} else if (strAction.startsWith("posts small & big blinds")) {
				// The posted total minus the session big blind is recorded first as a dead blind,
				// then the big blind itself. Example: 0.03 posted with a 0.02 big blind gives a
				// 0.01 dead blind and a 0.02 big blind.
				type = StatisticVariables.HandEventType.POSTS_BB;

				String strBB = line.substring(
						line.lastIndexOf("posts small & big blinds") + "posts small & big blinds".length());

				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}

				// the part above the big blind is a dead blind
				float missBB = FormatAmount(strBB);
				// Only a positive excess is recorded, so posting exactly the big blind adds no
				// dead blind.
				missBB -= game.getBbCashGame();
				if (missBB > 0) {
					addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_DEAD_BB, missBB);
				}

				amount = game.getBbCashGame();
			} else if (strAction.startsWith("posts small & big blinds")) {
				type = StatisticVariables.HandEventType.POSTS_BB;

				String strBB = line.substring(
						line.lastIndexOf("posts small & big blinds") + "posts small & big blinds".length());

				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}

				float missBB = FormatAmount(strBB);
				missBB -= game.getBbCashGame();
				if (missBB > 0) {
					addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_DEAD_BB, missBB);
				}

				amount = game.getBbCashGame();
			} else if (strAction.startsWith("checks")) {
				type = StatisticVariables.HandEventType.CHECK;
			} else if (strAction.startsWith("calls [")) {
				type = StatisticVariables.HandEventType.CALL;
				String amountSTR = line.substring(line.indexOf("calls [") + "calls [".length(), line.indexOf("]"));
				amount = FormatAmount(subCurrency(amountSTR).trim());
			} else if (strAction.startsWith("bets [")) {
				type = StatisticVariables.HandEventType.BET;
				String amountSTR = line.substring(line.lastIndexOf("bets [") + "bets [".length(), line.indexOf("]"));
				amount = FormatAmount(subCurrency(amountSTR).trim());
			} else if (strAction.startsWith("raises [")) {
				type = StatisticVariables.HandEventType.RAISE;
				String amountSTR = line.substring(line.lastIndexOf("raises [") + "raises [".length(), line.indexOf("]"));
				amount = FormatAmount(subCurrency(amountSTR).trim());
				// The bracketed raise is added to the amount getAmountEverBet reports for the
				// player's seat: raises [$0.04] with 0.02 reported gives 0.06.
				float everBet = hand.getAmountEverBet(player.getSeat());
				amount += everBet;
			} else if (strAction.startsWith("shows ")) {
				type = StatisticVariables.HandEventType.SHOW;

				try {
					if (line.contains("[") && line.contains("]")) {
						String strCards = "";
						// Shown cards are the text inside the last bracket pair; parse failures
						// are logged and the show is still recorded.
						strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
						player.setCards(getCards(strCards));
					}
				} catch (Exception e) {
					SelnolinUtils.info("ERROR CARD1");
				}
			} else if (strAction.startsWith("collected [")) {
				// A collect adds no action, since the type stays NONE; it only credits the seat
				// through addSeatCollect.
				String amountSTR = line.substring(line.indexOf("collected [") + "collected [".length(),
						line.indexOf("]"));

				try {
					amount = this.FormatAmount(amountSTR);
				} catch (Exception e) {
					loggerError("Error in parse amount win : " + amountSTR, 31);
				}

				// Total antes are the hand ante times the players with a bet above zero: ante 10
				// with 3 such players gives 30.
				float ante = hand.getAnte();
				if (ante > 0) {
					ante = 0;
					for (PokerPlayer p : hand.getPlayers()) {
						if (p.getTotalBet() > 0)
							ante += hand.getAnte();
					}
				}

				// big blind winning a pot of blinds and antes only: the uncalled part is not a win
				if (player.isBigBlind() && hand.getLastStep().getStep() == PokerVariables.Step.PREFLOP
						&& hand.getPotSize() == hand.getSmallBlind() + hand.getBigBlindOfHand() + ante) {
					// When the big blind wins preflop and the pot is exactly the blinds plus
					// antes, the part of the big blind above the small blind is taken off the win:
					// blinds 50/100, antes 30, collected 180 gives 130.
					amount -= (hand.getBigBlindOfHand() - hand.getSmallBlind());
				}

				hand.addSeatCollect(player.getSeat(), amount);
			} else if (strAction.contains("mucks") || strAction.contains("did not show his hand")) {
				String strCards = "";
				// With bracketed cards the player's cards are set and a muck is recorded; without
				// them, as in "did not show his hand", a real muck is recorded instead.
				if (strAction.contains("[")) {
					strCards = strAction.substring(strAction.indexOf("mucks") + "mucks".length(),
							strAction.lastIndexOf("]") + 1);
					player.setCards(getCards(strCards));

					addPokerAction(player, hand, StatisticVariables.HandEventType.MUCK, 0);
				} else {
					addPokerAction(player, hand, StatisticVariables.HandEventType.REALLYMUCK, 0);
				}
			} else {
				// Unknown actions are logged with pseudo and date, and nothing is added since the
				// type stays NONE.
				SelnolinUtils.info("erroract3:" + strAction);
				SelnolinUtils.error(step.getId() + " UNKOWN ACTION : " + line + "#" + hand.getStartDate());
				loggerError("UNKOWN ACTION : " + line + "*" + pseudo + "#" + strAction + hand.getStartDate(),
						30);
			}

			// Every recognised action is recorded here, after any dead-blind action already added
			// by the combined-blinds branch.
			if (type != StatisticVariables.HandEventType.NONE) {
				addPokerAction(player, hand, type, amount);
			}
		} catch (Exception e) {
			SelnolinUtils.info("erroract4");
			loggerError("setPokerAction error for " + pseudo + ": " + line + e, 30);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * The prefix is cut at its last occurrence and the suffix at its first; an empty or absent
	 * marker leaves that side untouched. Example: ("100/200 Blinds x", "", " Blinds") gives
	 * "100/200".
	 */
	private String subString(String texte, String prefix, String suffix) {
		if (prefix.isEmpty() == false && texte.contains(prefix)) {
			texte = texte.substring(texte.lastIndexOf(prefix) + prefix.length());
		}

		if (suffix.isEmpty() == false && texte.contains(suffix)) {
			texte = texte.substring(0, texte.indexOf(suffix));
		}

		return texte;
	}

	private String replaceBadCharacters(String line) {

		String lineBis = "";

		for (int i = 0; i < line.length(); i++) {
			Character c = line.charAt(i);
			// Keeps '.', ',' and every character with a numeric value, which in Java covers digits
			// and also Latin letters (valued 10 to 35); spaces, symbols, brackets and apostrophes
			// are dropped. So "$ 1,50" gives "1,50", while "Free" and "USD" stay as they are.
			if (Character.getNumericValue(c) != -1 || c == '.' || c == ',') {
				lineBis += c;
			}
		}

		return lineBis;
	}

	/**
	 * AMount ------------------ 125 --> 125.00 5,50 = 5.50 506,25 = 506.25
	 * 
	 * @throws Exception
	 */
	private float FormatAmountBuyin(String newAmountStr) throws Exception {
		// Every buy-in input is logged at error level before parsing.
		SelnolinUtils.error("FormatAmountBuyin:" + newAmountStr);

		String initString = new String(newAmountStr);
		newAmountStr = replaceBadCharacters(newAmountStr);
		newAmountStr = subCurrency(newAmountStr);

		try {
			int indexOfVirgule = newAmountStr.indexOf(",");
			while (indexOfVirgule > 0) {
				// A comma followed by two characters or fewer is a decimal mark: "5,50" has its
				// comma at 1 and length 4, and 1 + 2 == 3, so it becomes "5.50". A comma with more
				// characters after it is dropped as a thousands separator.
				if (indexOfVirgule + 2 >= newAmountStr.length() - 1) {
					newAmountStr = newAmountStr.substring(0, newAmountStr.indexOf(",")) + "."
							+ newAmountStr.substring(newAmountStr.indexOf(",") + 1);
				}
				// thousands separator: 2,345,678 = 2345678
				else if (indexOfVirgule + 2 < newAmountStr.length() - 1) {
					newAmountStr = newAmountStr.substring(0, newAmountStr.indexOf(","))
							+ newAmountStr.substring(newAmountStr.indexOf(",") + 1);
				}
				indexOfVirgule = newAmountStr.indexOf(",");
			}

			// A trailing dot left after the comma rewrite is dropped: "125." gives "125".
			if (newAmountStr.endsWith(".")) {
				newAmountStr = newAmountStr.substring(0, newAmountStr.length() - 1);
			}
			return Float.parseFloat(newAmountStr.replace(" ", ""));
		} catch (Exception e) {

			// Words such as "Free" survive replaceBadCharacters, make the parse fail, and end up
			// here; every failure returns 0.
			if (newAmountStr.equals("Freeroll") || newAmountStr.equals("Gratuit") || newAmountStr.equals("Free")
					|| newAmountStr.equals("Gratis")) {
				SelnolinUtils.error("freeroll detected");
			} else {
				e.printStackTrace();
				SelnolinUtils.error(e.getMessage(), e);
				loggerError("Convert : " + initString, 16);
			}
		}

		return 0;
	}

	/**
	 * Like FormatAmountBuyin, but for tournaments all dots are removed first, so "1.500" gives
	 * 1500. The comma rule turns "5,50" into 5.5, and "2,345,678" into 2345678 one comma at a
	 * time. A parse failure is logged and returns 0 rather than throwing.
	 */
	private float FormatAmount(String newAmountStr) throws Exception {
		newAmountStr = replaceBadCharacters(newAmountStr);
		if (game.getSessionType() == 1) {
			newAmountStr = newAmountStr.replace(".", "");
		}

		newAmountStr = subCurrency(newAmountStr);

		try {
			// Order matters: replaceBadCharacters keeps the letters of currency codes, and
			// subCurrency then removes "EUR" and "USD".
			int indexOfVirgule = newAmountStr.indexOf(",");
			while (indexOfVirgule > 0) {
				if (indexOfVirgule + 2 >= newAmountStr.length() - 1) {
					newAmountStr = newAmountStr.substring(0, newAmountStr.indexOf(",")) + "."
							+ newAmountStr.substring(newAmountStr.indexOf(",") + 1);
				}
				// thousands separator: 2,345,678 = 2345678
				else if (indexOfVirgule + 2 < newAmountStr.length() - 1) {
					newAmountStr = newAmountStr.substring(0, newAmountStr.indexOf(","))
							+ newAmountStr.substring(newAmountStr.indexOf(",") + 1);
				}
				indexOfVirgule = newAmountStr.indexOf(",");
			}

			if (newAmountStr.endsWith(".")) {
				newAmountStr = newAmountStr.substring(0, newAmountStr.length() - 1);
			}
			return Float.parseFloat(newAmountStr.replace(" ", ""));
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			SelnolinUtils.info("Convert : " + newAmountStr);
			loggerError("Convert : " + newAmountStr, 16);
		}

		return 0;
	}

	/**
	 * Removes the currency symbols and codes from the text.
	 */
	private String subCurrency(String text) {
		return text.replace("€", "").replace("$", "").replace("EUR", "").replace("USD", "");
	}

	/**
	 * The first matching label wins; any other text gives OTHER_VARIANT, which makes loadGame stop
	 * and getSession return early for tournaments.
	 */
	private void loadGameVariantSession(String limitSTR) {
		if (limitSTR.contains("No Limit Holdem")) {
			game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Fix Limit Holdem")) {
			game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Holdem")) {
			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Omaha")) {
			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else {
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		}
	}

	/**
	 * Both tests are independent; a name with neither leaves the structure and specialty as they
	 * were.
	 */
	private void loadGameStructureType(String name) {
		if (name.contains(" Turbo")) {
			game.setGameStructure(FilterVariables.GameStructure.TURBO);
		}
		if (name.contains(" R&A")) {
			game.setGameSpecialty(FilterVariables.GameSpecialty.REBUY_TYPE);
		}
	}

	/**
	 * Same label mapping, written to the hand; the returned object is the hand passed in.
	 */
	private PokerHand loadGameVariantHand(String limitSTR, PokerHand hand) {
		if (limitSTR.contains("No Limit Holdem")) {
			hand.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Fix Limit Holdem")) {
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Holdem")) {
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Omaha")) {
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else {
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		}

		return hand;
	}

	/**
	 * The line here is the tournament header text after the id. With "+", the buy-in runs from the
	 * first space to "+" and the rake from "+" to " - ": "7 $1 + $0.10 - rest" gives 1 and 0.1, so
	 * buy-in with rake 1.1.
	 */
	private void loadBuyInRakeAndCurrency(String line) {
		try {
			PokerVariables.Currency currency = PokerVariables.Currency.UNKNOWN;

			float buyIn = -1;
			float rake = -1;
			// A rake of -1 means no rake was parsed; that value and UNKNOWN are written to the
			// game when no branch recognises the line.
			if (line.contains("+")) {
				String buyInStr;
				String rakeStr;
				try {
					buyInStr = line.substring(0, line.indexOf("+"));
					buyInStr = buyInStr.substring(buyInStr.indexOf(" ") + " ".length());
					rakeStr = line.substring(line.indexOf("+") + "+".length());
					rakeStr = rakeStr.substring(0, rakeStr.indexOf(" - ")).trim();
				} catch (Exception e) {
					SelnolinUtils.info("ERROR IN BUY IN OF TOURNAMENT");
					loggerError("ERROR IN BUY IN OF TOURNAMENT : " + line + e, 22);
					return;
				}

				rake = FormatAmountBuyin(rakeStr);
				buyIn = FormatAmountBuyin(buyInStr);
				if (rake != -1) {
					// buyinWD s'il y a un rake
					game.setBuyInWithRake(buyIn + rake);
				} else {
					game.setBuyInWithRake(buyIn);
				}

			}

			else if (line.contains("$")) {
				String buyInStr;
				SelnolinUtils.error("line=" + line);
				try {
					// Without "+", the buy-in is the text between the first space and the first
					// "$", and the currency is set to dollars.
					buyInStr = line.substring(line.indexOf(" "), line.indexOf("$")).trim();
					SelnolinUtils.error("buyInStr=" + buyInStr);
				} catch (Exception e) {
					SelnolinUtils.info("ERROR IN BUY IN OF TOURNAMENT");
					loggerError("ERROR IN BUY IN OF TOURNAMENT : " + line + e, 22);
					return;
				}
				SelnolinUtils.error("buyInStr=" + buyInStr);
				currency = PokerVariables.Currency.DOLLAR;
				SelnolinUtils.error("currency=" + currency);

				buyIn = FormatAmountBuyin(buyInStr);
				if (rake != -1) {
					game.setBuyInWithRake(buyIn + rake);
				} else {
					game.setBuyInWithRake(buyIn);
				}

			} else if (line.contains(" Free - ") || line.contains(" Gratis ") || line.contains(" Gratuit ")
					|| (line.contains(" Gr") && line.contains("tis - Table #"))) {
				// Free-entry markers set zero buy-in and rake and the euro currency, though
				// getSession then replaces the currency.
				rake = 0;
				buyIn = 0;
				currency = PokerVariables.Currency.EURO;
			} else {
				loggerError("BUY IN NOT FIND IN :" + line, 22);
			}

			// Rake and currency are written whatever branch ran, so the caller must set its own
			// currency afterwards if it wants another.
			game.setRake(rake);
			game.setCurrency(currency);
		} catch (Exception e) {
			SelnolinUtils.info("Error in parsing rake and buy in of the sesion");
			loggerError("Error in parsing rake and buy in of the sesion" + line + game.getStartDate(), 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	protected long loadGameIDCashGameOnFile(String nameFile, EightPokerVariables config) {
		String dateStr = "";

		long tid = Long.parseLong(dateStr + "" + nameFile.hashCode());
		return tid;
	}

	/**
	 * Texts are checked in order for "€" then "$" within each text, so the first text with either
	 * symbol decides. Next, a real-money marker or a free-entry word in any text gives the
	 * reference currency from the parameters service; otherwise play money.
	 */
	private PokerVariables.Currency getCurrency(String... texts) {

		for (String text : texts) {
			if (text.contains("€")) {
				return PokerVariables.Currency.EURO;
			} else if (text.contains("$")) {
				return PokerVariables.Currency.DOLLAR;
			}
		}

		// specifique 888
		for (String text : texts) {
			if (text.contains(" (Real Money)")) {
				return SelnolinApplication.getParametersService().getReferenceCurrency();
			}
		}

		for (String text : texts) {
			if (text.contains("Freeroll") || text.contains("Gratuit") || text.contains("Free")
					|| text.contains("Gratis")) {
				return SelnolinApplication.getParametersService().getReferenceCurrency();
			}
		}

		return PokerVariables.Currency.PLAYMONEY;
	}

	/**
	 * Hole-card lines, chat lines and parenthesised notes are routed before anything else is
	 * treated as a player action.
	 */
	protected void manageStep(String line, PokerHand hand) {
		try {

			if (line.startsWith("Dealt to ")) {
				setHeroHoleCards(line, hand);
			} else if (line.contains("chats:")) {
				setTchatAction(line, hand);
			} else if (line.startsWith("(") && line.endsWith(")")) {
				// lines between parentheses are informational and ignored
			} else {
				setPokerAction(line, hand);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * The second line gives the tournament id and the third the buy-in; the following lines up to
	 * a blank one give the hero's place, entries, winnings, rebuys and add-ons. If checkLimitMTT
	 * accepts the buy-in and the hero has a player id, the stored tournament with this id is
	 * updated and saved. Otherwise the outcome is only logged.
	 */
	private void loadSummary(BufferedReader buffer, List<File> allFiles, boolean keepBuffersForHud) throws Exception {

		// Tournament ID: 195095267
		// Buy-In: $2.60 + $0.22 + $0.18
		String secondLine = buffer.readLine();
		long tid = Long.parseLong(
				secondLine.substring(secondLine.indexOf("Tournament ID: ") + "Tournament ID: ".length()));

		String thirdLine = buffer.readLine();
		String lineBuyin = thirdLine.substring(thirdLine.indexOf("Buy-In: ") + "Buy-In: ".length());

		PokerVariables.Currency currency = PokerVariables.Currency.PLAYMONEY;

		float rake = 0;
		float buyIn = 0;

		// With "+", the first part is the buy-in and every later part is rake: "$2.60 + $0.22 +
		// $0.18" gives buy-in 2.6 and rake 0.4, so 3.0 in total.
		if (lineBuyin.contains("+")) {
			String buyInStr;
			String rakeStr;
			try {
				buyInStr = lineBuyin.substring(0, lineBuyin.indexOf("+")).trim();

				rakeStr = lineBuyin.substring(lineBuyin.indexOf("+") + "+".length()).trim();

				rake = 0;
				// "+" is a regex metacharacter, so split needs the escaped form.
				for (String rakePart : rakeStr.split("\\+")) {
					rake += FormatAmountBuyin(rakePart);
				}
				buyIn = FormatAmountBuyin(buyInStr);

				buyInStr = lineBuyin.trim();
				// The currency comes from the whole buy-in text, so either part's symbol counts.
				currency = getCurrency(buyInStr);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				SelnolinUtils.info("ERROR IN BUY IN OF TOURNAMENT");
				loggerError("BUY IN : " + lineBuyin, 22);
				return;
			}

			if (rake != -1) {
				// buyinWD s'il y a un rake
				game.setBuyInWithRake(buyIn + rake);
			} else {
				game.setBuyInWithRake(buyIn);
			}
		} else if (lineBuyin.contains("Free") || lineBuyin.contains("Gratis") || lineBuyin.contains("Gratuit")) {
			// Free entries keep play money here; a later line can still set the currency.
			rake = 0;
			buyIn = 0;
		} else {
			String buyInStr;

			// A single amount is the buy-in with no rake.
			buyInStr = lineBuyin.trim();
			buyIn = this.FormatAmountBuyin(buyInStr);
			currency = getCurrency(buyInStr);

		}

		float rebuy = 0;
		float winHero = 0;
		String pseudoHero = "";
		int placeHero = 0;
		int entries = 0;
		int nbRebuys = 0;

		// Reading stops at the first empty line or end of file.
		String line = buffer.readLine();
		try {
			while (line != null && !line.isEmpty()) {
				// The first line that yields a currency other than play money fixes it for the
				// rest of the summary.
				if (currency == PokerVariables.Currency.PLAYMONEY) {
					currency = getCurrency(line);
				}
				// <player> finished <place>/<entries> [and won <amount>]

				if (line.contains(" finished ")) {
					// The pseudo is the text before " finished "; if several such lines appear,
					// the last one wins.
					pseudoHero = line.substring(0, line.indexOf(" finished "));

					String finished = line.substring(line.indexOf(" finished ") + " finished ".length());

					// "Bob finished 3/45 and won $10" gives place 3, entries 45 and winnings 10.
					if (finished.contains(" and won ")) {
						String wonStr = finished.substring(finished.indexOf(" and won ") + " and won ".length());
						finished = finished.substring(0, finished.indexOf(" and won "));
						winHero = this.FormatAmountBuyin(wonStr);
					}

					// A place without "/" leaves only one element, and reading places[1] throws
					// into the catch, which logs the line.
					String[] places = finished.split("/");

					placeHero = Integer.parseInt(places[0]);
					entries = Integer.parseInt(places[1]);

				} else if (line.contains("Rebuy: ")) {
					// Rebuy and add-on lines both assign the same total, so the last such line
					// replaces any earlier amount.
					String lineRebuy = line.substring(line.indexOf("Rebuy: ") + "Rebuy: ".length());

					rebuy = FormatAmountBuyin(lineRebuy);
				} else if (line.contains("Add-On: ")) {
					String lineRebuy = line.substring(line.indexOf("Add-On: ") + "Add-On: ".length());

					rebuy = FormatAmountBuyin(lineRebuy);
				} else if (line.contains(" performed ")) {
					// <player> performed <count> rebuys
					String lineNbRebuy = line.substring(line.indexOf(" performed ") + " performed ".length());

					// The count is the word after " performed ": "Bob performed 2 rebuys" adds 2,
					// and several lines add up.
					nbRebuys += Integer.parseInt(lineNbRebuy.substring(0, lineNbRebuy.indexOf(" ")));
				}

				line = buffer.readLine();
			}

			// The game is marked as a summary before the limit check, so even a rejected summary
			// is flagged.
			game.setSummary(true);

			// buyinWD s'il y a un rake
			game.setBuyInWithRake(buyIn + rake);

			// gestion du buyin minimum
			if (this.checkLimitMTT(game, keepBuffersForHud) == false) {
				// A rejected summary is only logged, with the cash big blind or, for tournaments,
				// the buy-in.
				String buyinStr = "bb : " + game.getBbCashGame();

				if (game.getSessionType() == 1)
					buyinStr = "BUYIN :" + game.getBuyInWithRake();

				loggerError(buyinStr, 2);
			} else {
				// The hero is taken from the summary's finished line, not from any hand.
				game.setPseudoHero(pseudoHero);

				int playerId = SelnolinApplication.getPlayerService()
						.getPlayerId(pseudoHero, RoomVariables.RoomType.NETWORK_888);
				// -1 means the player service does not know the hero, so only the id is set and
				// the case is logged.
				if (playerId != -1) {
					game.setTid(tid);
					// In HUD mode the result is also kept in memory through the game service.
					if (keepBuffersForHud) {
						SelnolinApplication.getGameService().addSummaryInMemory(placeHero, winHero, tid,
								RoomVariables.RoomType.NETWORK_888, rake, 0, entries, -1);
					}

					// The stored tournament is looked up by id and hero first, then through the
					// file monitoring service.
					PokerGame gameTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid,
							playerId);

					if (gameTmp == null) {
						gameTmp = SelnolinApplication.getFileMonitoringService().getGame(
								RoomVariables.RoomType.NETWORK_888, tid, "");
					}

					SelnolinUtils.error("gameTmp:" + gameTmp);

					if (gameTmp == null) {
						// With no stored tournament, a zero start date is replaced by the first
						// file's modification time.
						if (game.getStartDate().getTime() == 0) {
							game.setStartDate(new Timestamp(allFiles.get(0).lastModified()), true);
						}

						loggerError("TID =" + tid + ", PSEUDO =" + pseudoHero, 5);
					} else {
						// The summary game takes a localized prefix plus the stored tournament's
						// name.
						game.setName(I18NManager.getMessage("logs.type.14") + " - " + gameTmp.getName());
						gameTmp.setBuyInWithRake(buyIn + rake);

						gameTmp.setRake(rake);
						SelnolinUtils.error("final currency : " + currency);
						// A currency found in the summary overrides the stored one; when it stayed
						// play money, the stored currency is copied back to this game instead.
						if (currency != PokerVariables.Currency.PLAYMONEY) {
							gameTmp.setCurrency(currency);
						} else {
							game.setCurrency(gameTmp.getCurrency());
						}
						gameTmp.setRebuy(rebuy);
						gameTmp.setNbPlayers(entries);

						gameTmp.getHero().setFinish(placeHero);
						gameTmp.getHero().setAmountWon(winHero);

						// A positive rebuy amount marks the tournament as a rebuy type and records
						// the hero's rebuy count.
						if (rebuy > 0) {
							gameTmp.setRebuy(rebuy);
							gameTmp.setGameSpecialty(FilterVariables.GameSpecialty.REBUY_TYPE);

							gameTmp.getHero().setNbRebuys(nbRebuys);
						}

						// Both the tournament and its summaries are persisted through the game
						// service.
						SelnolinApplication.getGameService().updateTournament(gameTmp);
						SelnolinApplication.getGameService().updateTournamentSummaries(gameTmp);
					}

				} else {
					game.setTid(tid);
					loggerError("TID =" + tid + ", PSEUDO =" + pseudoHero, 5);
					SelnolinUtils.error("HERO NOT FOUND");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 11);
		}
	}

	protected void setHeroHoleCards(String line, PokerHand hand) {
		// Dealt to <player> [cards]

		String strCards = "";
		try {

			// The pseudo runs from after "Dealt to " to the character before "[", so "Dealt to Bob
			// [ Ah, Kd ]" gives "Bob".
			String pseudo = line.substring("Dealt to ".length() + line.indexOf("Dealt to "));
			pseudo = pseudo.substring(0, pseudo.indexOf("[") - 1);

			if (!pseudo.equals(game.getPseudoHero()))
				game.setPseudoHero(pseudo);

			// The dealt player must already be seated in the hand; otherwise no hero is set and
			// getHand later drops the hand.
			PokerPlayer player = hand.getPlayer(pseudo);

			if (player == null) {
				SelnolinUtils.info("ERROR CARD2");
				return;
			}

			// Commas become spaces before the cards are cut from the last bracket pair, so
			// getCards sees space-separated cards.
			line = line.replace(",", " ");

			strCards = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));

			List<PokerCard> cards = getCards(strCards);
			player.setCards(cards);

			// The player becomes the hand's hero, and setHeroSession then sets the session hero
			// from the same line.
			hand.setHero(player);

			setHeroSession(line);
		} catch (Exception e) {
			SelnolinUtils.info("ERROR CARD3");
			SelnolinUtils.info("ERROR : SET HERO HOLE CARDS");
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Chat lines are recorded only when the speaker is seated and the hand has a step; other chat
	 * lines are dropped silently.
	 */
	protected void setTchatAction(String line, PokerHand hand) {
		try {
			PokerStep step = hand.getLastStep();

			// The speaker is the trimmed text before the last "chats:", so a message that itself
			// contains "chats:" moves that cut.
			String pseudo = (line.substring(0, line.lastIndexOf("chats:"))).trim();

			PokerPlayer player = hand.getPlayer(pseudo);

			if (step != null && player != null) {
				String tchat = line.substring(line.lastIndexOf("chats:") + "chats:".length());

				super.addTchat(player, hand, StatisticVariables.HandEventType.SAID, tchat);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("ERROR DANS LE CHAT :" + line, 26);
		}
	}
}
