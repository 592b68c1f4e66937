/*
 * Parses one poker room's hand-history and tournament-summary files, read as UTF-16, into the
 * shared PokerGame, and leans on RoomImport for licence checks, date and card parsing, and action
 * recording. loadGame handles a whole import: it drops empty files, picks a language config from
 * the first line, and then either reads a tournament summary through loadSummary or builds a
 * session with getSession and passes each hand block to getHand. getHand sends each line to the
 * seat, street, action, chat or summary handlers. loadHUDGame reads a single file step by step
 * through reader fields kept on the instance. The config field, the seat counter and the
 * partial-hand flags carry over from one call to the next.
 */
package com.selnolin.x3.server.game.fulltilt;

import com.selnolin.gui.utils.GuiUtils;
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
import com.selnolin.x3.server.game.fulltilt.common.FullTiltConfigSessionsManager;
import com.selnolin.x3.server.game.fulltilt.common.FullTiltVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The language configs (configEnglish and four others) are static objects reached through this
 * type; every marker text used while parsing comes from whichever one is active.
 */
public class FullTiltImport extends RoomImport implements FullTiltVariables {
	/**
	 * Active language config. It starts as English and is replaced whenever getConfigFullTilt
	 * recognises a first line, a summary title or a seat line, so later marker matching depends on
	 * the last recognised file or hand.
	 */
	private FullTiltConfigSessionsManager config = FullTiltImport.configEnglish;
	// partial hand indicators
	public boolean LAST_HAND_WAS_PARTIAL = false;
	/**
	 * A header ending in " (partial)" sets both flags. The next full hand clears CURRENT, and the
	 * one after clears LAST, so LAST stays true for exactly the first full hand after a partial
	 * one; initSeatMTT hands that value to the base class.
	 */
	public boolean CURRENT_HAND_IS_PARTIAL = false;
	// highest seat number seen, used to guess the table size
	private int nbSeats = 0;

	/**
	 * Tags the shared game with the FULLTILT room type before any parsing happens.
	 */
	public FullTiltImport(PokerGame game) {
		super(game);
		this.game.setRoomType(RoomVariables.RoomType.FULLTILT);
	}

	/**
	 * Forwards to the base-class logger. Callers pass a numeric error type, usually with the
	 * offending line as the message.
	 */
	private void loggerError(String message, int errorType) {
		super.loggerErrorParsingHand(message, errorType);
	}
	

	/**
	 * Return the currency found in the text
	 * 
	 * @param text
	 * @return
	 */
	public PokerVariables.Currency getCurrency(String text) {
		// Euro is checked before dollar, so text containing both symbols counts as EURO; text with
		// neither symbol is treated as PLAYMONEY.
		if (text.contains("€")) {
			return PokerVariables.Currency.EURO;
		}
		if (text.contains("$")) {
			return PokerVariables.Currency.DOLLAR;
		}
		return PokerVariables.Currency.PLAYMONEY;
	}

	/**
	 * Sets the session variant from the first label that matches. Order matters: the No Limit and
	 * Pot Limit checks must come before plain "Limit Hold'em", which is a substring of both, and
	 * "Limit Omaha" skips hi/lo text so it reaches the OTHER_VARIANT branch. Draw, stud, razz,
	 * hi/lo Omaha and mixed games all map to OTHER_VARIANT, which loadSummary and loadGame reject
	 * as unsupported. When nothing matches, the variant is left unchanged.
	 */
	public void loadGameVariantSession(String limitSTR) {
		// Full Tilt Poker Tournament #236476154, Regular, Advanced Limit #10,
		// No Limit Hold'em - Level XIII (100-200) - 2011-11-29 01:28:17 ET
		// Full Tilt Poker Tournament #237265602, Regular, 1 Add-On!, No Limit
		// Hold'em - Level XI (75-150) - 2012-01-03 00:23:13 ET
		if (limitSTR.contains("No Limit Hold'em")) {
			game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Hold'em")) {
			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Limit Hold'em")) {
			game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Limit Omaha") && !limitSTR.contains("Omaha H/L")) {
			game.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		} else if (limitSTR.contains("PL Omaha Hi")) {
			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("5 Card Draw")) {
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Stud Hi")) {
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Stud H/L")) {
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Omaha H/L")) {
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Razz")) {
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Mixed PLH/PLO")) {
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		}
		// else game variant unknown
	}

	/**
	 * Load game variant
	 * 
	 * @param limitSTR
	 * @param hand
	 */
	public void loadGameVariantHand(String limitSTR, PokerHand hand) {
		// Full Tilt Poker Game #9975950780: Table LOLITO IV - 10/20 - Limit
		// Omaha - 22:46:28 ET -
		// Full Tilt Poker Game #10190359544: Table Night School XXIV - 50/100 -
		// Limit Hold'em - 18:03:45 ET

		if (limitSTR.contains("No Limit Hold'em")) {
			// Uses the same label order as loadGameVariantSession, but writes the result onto the
			// hand, so each hand header is classified on its own; getHand stops parsing a hand as
			// soon as this gives OTHER_VARIANT.
			hand.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Hold'em")) {
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Limit Hold'em")) {
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Limit Omaha") && !limitSTR.contains("Omaha H/L")) {
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		} else if (limitSTR.contains("PL Omaha Hi")) {
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("5 Card Draw")) {
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Stud Hi")) {
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Stud H/L")) {
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Omaha H/L")) {
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Razz")) {
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		} else if (limitSTR.contains("Mixed PLH/PLO")) {
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		}
	}

	/**
	 * Remove currency symbols and labels
	 * 
	 * @param text
	 * @return
	 */
	public String subCurrency(String text) {
		// Removes the symbols and labels as plain substrings anywhere in the text. For example,
		// "$1 + FTP1215" becomes "1 + 1215". The two French play-chip labels differ by one letter,
		// so neither is a substring of the other and each must be removed on its own.
		return text.replace("€", "").replace("$", "").replace("FTP", "").replace("Ticket", "")
				.replace("Jetons d'arg. fict.", "").replace("Jeton d'arg. fict.", "");
	}

	/**
	 * Returns true when the first line starts with either configured summary prefix. An empty
	 * prefix is skipped, because every string starts with the empty string and would match.
	 */
	private boolean isTournamentSummary(String firstLine) {
		if (!config.getTOURNAMENT_SUMMARY_PREFIX_1().isEmpty()
				&& firstLine.startsWith(config.getTOURNAMENT_SUMMARY_PREFIX_1()))
			return true;
		if (!config.getTOURNAMENT_SUMMARY_PREFIX_2().isEmpty()
				&& firstLine.startsWith(config.getTOURNAMENT_SUMMARY_PREFIX_2()))
			return true;
		return false;
	}

	/**
	 * Load summary
	 * 
	 * @param firstLine
	 * @param buffer
	 * @param pseudoHero
	 * @param allFiles
	 * @param keepBuffersForHud
	 * @throws Exception
	 */
	private void loadSummary(String firstLine, BufferedReader buffer, String pseudoHero, List<File> allFiles,
			boolean keepBuffersForHud) throws Exception {
		// Reads a summary that loadGame has reopened at its first line. The header block, up to
		// the first blank line, gives the amounts and the tid; the rest gives the finishing
		// positions. These values are then written onto the matching tournament or tournaments the
		// game service already holds, and their start date is copied back onto this summary game.
		game.setPseudoHero(pseudoHero);
		// Tournament id from the last " (" group of the header line. Stored tournaments are looked
		// up as tid * 10 + entry number further down.
		long tid = 0;

		// A value of -1 means no buy-in line was read. A buy-in line resets rake to 0 before
		// parsing the fee, so rake also stays -1 only when no buy-in line exists.
		float buyIn = -1;
		float rake = -1;
		int entries = 0;
		float rebuy = 0;
		float rakeRebuy = 0;
		float prizePool = 0;
		PokerVariables.Currency currency = PokerVariables.Currency.EURO;
		int placeHero = -1;
		float winHero = 0f;

		// A value of 0 means a single entry. It becomes 1 when the header mentions Multi-Entry,
		// and later becomes the number of places listed for the hero.
		int nbMultiEntries = 0;
		// The hero's place for each entry: index i holds entry i + 1. It starts with a single
		// slot.
		int[] finishsHeroME = new int[1];

		// Read file
		String line = firstLine;

		try {
			// Full Tilt Poker Tournament #236476154, Regular, Advanced Limit #10,
			// No Limit Hold'em - Level XIII (100-200) - 2011-11-29 01:28:17 ET
			// Full Tilt Poker Tournament #237265602, Regular, 1 Add-On!, No Limit
			// Hold'em - Level XI (75-150) - 2012-01-03 00:23:13 ET

			loadGameVariantSession(line);

			// Unsupported variants stop here, before any amounts are read or any tournament is
			// updated.
			if (game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
				loggerError("Session of unsupported games", 1);
				return;
			}

			// Header loop. Each line read is trimmed, so a whitespace-only line also counts as the
			// blank line that ends the header block.
			while (line != null && !line.isEmpty()) {

				// Example: "Buy-in: $10 + $1" gives currency DOLLAR, rake 1 and buyIn 10. The
				// play-chip, " FTP" and " T" labels are removed so FormatAmount sees only numbers.
				// Without " + ", the line is logged with type 11 and rake stays 0.
				if (line.contains(config.getBUYIN_TOURNAMENT_SUMMARY_PREFIX())) {
					// Buy-in: $10 + $1
					String buyInStr = line
							.substring(line.indexOf(config.getBUYIN_TOURNAMENT_SUMMARY_PREFIX())
									+ config.getBUYIN_TOURNAMENT_SUMMARY_PREFIX().length());
					currency = getCurrency(buyInStr);
					buyInStr = buyInStr.replace(" Play Chips", "").replace(" FTP", "").replace(" T", "");
					rake = 0;

					int index = buyInStr.indexOf(" + ");
					if (index > -1) {
						String rakeStr = buyInStr.substring(index + " + ".length());
						buyInStr = buyInStr.substring(0, index);
						rake = FormatAmount(rakeStr);
					} else
						loggerError(line, 11);

					buyIn = FormatAmount(buyInStr);
				}

				// The rebuy cost includes its fee, so "Rebuy: $10 + $1" gives rebuy 11. Without "
				// + ", the fee is whatever an earlier rebuy line set, which is 0 by default.
				if (line.contains("Rebuy: ")) {
					// Rebuy: $10 + $1
					String rebuyStr = line.substring(line.indexOf("Rebuy: ") + "Rebuy: ".length());
					int index = rebuyStr.indexOf(" + ");
					if (index > -1) {
						String rakeStr = rebuyStr.substring(index + " + ".length());
						rebuyStr = rebuyStr.substring(0, index);
						rakeRebuy = FormatAmount(rakeStr);
					}
					rebuy = FormatAmount(rebuyStr);
					rebuy += rakeRebuy;
				}

				// Because this branch heads the else-if chain, an Add-On line is never also tested
				// as a prize-pool, id or entries line.
				if (line.contains("Add-On: ")) {
					// Add-On: $10 + $1
					// Ignored for the moment
					String addOnStr = line.substring(line.indexOf("Add-On: ") + "Add-On: ".length());
					int index = addOnStr.indexOf(" + ");
					if (index > -1) {
						addOnStr = addOnStr.substring(0, index);
					}
				} else if (line.contains(config.getPRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX())) {
					// Total Prize Pool: $120
					String prizePoolStr = line
							.substring(line.indexOf(config.getPRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX())
									+ config.getPRIZEPOOL_TOURNAMENT_SUMMARY_PREFIX().length());
					// The prize pool loses the same unit labels as the buy-in before parsing, so
					// "Total Prize Pool: 17111 FTP" gives 17111.
					prizePool = FormatAmount(prizePoolStr.replace(" Play Chips", "").replace(" FTP", "").replace(" T", ""));
				} else if (line.contains(" (") && (line.contains(config.getTOURNAMENT_SUMMARY_PREFIX_1())
						|| line.contains(config.getTOURNAMENT_SUMMARY_PREFIX_2()))) {

					// Title line of the summary. A Multi-Entry mention makes the hero-finish code
					// below keep a per-entry list even when only one place is listed.
					if (line.contains("Multi-Entry")) {
						nbMultiEntries = 1;
					}

					// Example: "... Hold'em (236476154)" gives idStr "236476154". If the last
					// group is not numeric, the catch cuts it off and parses the group before it;
					// a second failure falls through to the outer catch.
					String idStr = line.substring(line.lastIndexOf(" (") + " (".length());
					if (line.contains(")"))
						idStr = idStr.substring(0, idStr.lastIndexOf(")"));

					try {
						tid = Long.parseLong(idStr);
					} catch (Exception e) {
						line = line.substring(0, line.lastIndexOf(" ("));
						idStr = line.substring(line.lastIndexOf(" (") + " (".length());
						if (line.contains(")"))
							idStr = idStr.substring(0, idStr.lastIndexOf(")"));
						tid = Long.parseLong(idStr);
					}

				} else if (line.contains(config.getNB_ENTRIES_SUMMARY_SUFFIX())) {
					// 9 Entries
					String entriesStr = line.substring(0, line.indexOf(config.getNB_ENTRIES_SUMMARY_SUFFIX()));
					// Example: "9 Entries" gives 9. The text before the suffix must be a plain
					// integer. This count sizes the placement arrays below, so without this line
					// those arrays have length zero.
					entries = Integer.parseInt(entriesStr);
				} else if (line.contains(" performed ") && line.contains(" Rebuy")) {
					// Player performed 9 Rebuys
					String nbRebuyStr = line.substring(line.indexOf(" performed ") + " performed ".length());
					nbRebuyStr = nbRebuyStr.substring(0, nbRebuyStr.indexOf(" Rebuy"));
				} else if (line.contains(" performed ") && line.contains(" Add-On")) {
					// Player performed 3 Add-Ons
					// Ignored for the moment
					String nbAddonStr = line.substring(line.indexOf(" performed ") + " performed ".length());
					nbAddonStr = nbAddonStr.substring(0, nbAddonStr.indexOf(" Add-On"));
				}
				line = buffer.readLine().trim();
			}

			game.setCurrency(currency);
			// Set before the licence check, whose failure message reports this value. Without any
			// buy-in line it is -1 + -1 = -2. A failed check is only logged here, and parsing goes
			// on.
			game.setBuyInWithRake(buyIn + rake);

			// Check licence
			boolean isLicenceOk = super.checkLimitMTT(this.game, keepBuffersForHud);
			if (!isLicenceOk) {
				loggerError(this.game.getSessionType() == 1 ? "BUYIN :" + this.game.getBuyInWithRake()
						: "bb : " + this.game.getBbCashGame(), 2);
			}

			// Index place - 1 holds each finisher's pseudo and winnings, so placement lines must
			// give places between 1 and entries.
			String[] finishs = new String[entries];
			float[] wins = new float[entries];

			// Body loop. It runs to the end of the file and does not trim lines.
			while (line != null) {
				// Outside HUD mode, if the game service reports that it is no longer loading, the
				// hands are cleared and the summary is abandoned.
				if (!keepBuffersForHud && !SelnolinApplication.getGameService().isLoading()) {
					// The HUD is stopped during the loading process
					this.game.getHands().clear();
					return;
				}

				// The hero's own finish line. Ordinal letters from several languages are stripped
				// character by character, and thousands commas are removed; for example, "1,234th"
				// becomes "1,234" and then 1234.
				if (line.contains(config.getFINISH_PLACE_PREFIX()) || line.contains(config.getFINISH_PLACE_PREFIX2())) {
					String finishPrefix = "";
					if (line.contains(config.getFINISH_PLACE_PREFIX()))
						finishPrefix = config.getFINISH_PLACE_PREFIX();
					else
						finishPrefix = config.getFINISH_PLACE_PREFIX2();

					String placeStr = subString(line, finishPrefix, config.getFINISH_PLACE_SUFFIX());
					placeStr = placeStr.replace("st", "").replace("nd", "").replace("th", "").replace("rd", "")
							.replace("r", "").replace("e", "").replace("º", "").replace("°", "");
					placeHero = Integer.parseInt(placeStr.replace(",", ""));

					// with multi-entries, e.g. "Player finished 66th and 76th."
					String restOfLine = line.substring(line.indexOf(finishPrefix) + finishPrefix.length());

					// Several entries. The text up to FINISH_PLACE_SUFFIX2 is split on ", " and
					// then on FINISH_PLACE_AND_MULTI. For "66th and 76th" the comma split gives
					// one piece, so nbMultiEntries = 2 and the conjunction split gives the two
					// places. For "3rd, 10th and 20th" the comma split gives two pieces, so
					// nbMultiEntries = 3: "3rd" is copied, and the last piece is split into "10th"
					// and "20th".
					if (restOfLine.contains(config.getFINISH_PLACE_AND_MULTI())) {

						restOfLine = restOfLine.substring(0, restOfLine.indexOf(config.getFINISH_PLACE_SUFFIX2()));

						String[] finished = restOfLine.split(", ");
						nbMultiEntries = finished.length + 1;
						finishsHeroME = new int[nbMultiEntries];

						if (finished.length == 1) {
							finished = restOfLine.split(config.getFINISH_PLACE_AND_MULTI());
						} else {
							String[] realFinish = new String[nbMultiEntries];
							for (int i = 0; i < nbMultiEntries - 2; i++) {
								realFinish[i] = finished[i];
							}

							String[] twoLast = finished[finished.length - 1]
									.split(config.getFINISH_PLACE_AND_MULTI());
							realFinish[nbMultiEntries - 2] = twoLast[0];
							realFinish[nbMultiEntries - 1] = twoLast[1];
							finished = realFinish;
						}

						// Each entry's place is stored in the order listed. placeHero ends up as
						// the last place listed, and that is the value winHero uses.
						for (int i = 0; i < nbMultiEntries; i++) {
							String placeSTRING = finished[i].replace("st", "").replace("nd", "").replace("th", "")
									.replace("rd", "").replace("r", "").replace("e", "").replace("º", "")
									.replace("°", "");
							placeHero = Integer.parseInt(placeSTRING);
							finishsHeroME[i] = placeHero;
						}

					} else if (nbMultiEntries == 1) {
						// A Multi-Entry header with only one listed place still fills slot 0, so
						// the per-entry update below can read it.
						finishsHeroME = new int[1];
						finishsHeroME[0] = placeHero;
					}
				} else if (line.contains(":")) {// placement line
					try {
						String pseudo;
						if (line.contains(", "))
							pseudo = line.substring(line.indexOf(":") + 2, line.indexOf(","));
						else
							pseudo = line.substring(line.indexOf(":") + 2);
						String placeStr = line.substring(0, line.indexOf(":"));
						int place = Integer.parseInt(placeStr);
						finishs[place - 1] = pseudo;
						if (line.contains(", ")) {
							String winStr = line.substring(line.indexOf(", ") + 2);
							winStr = winStr.replace(" Tournament Ticket", "");
							float win = FormatAmount(winStr);
							wins[place - 1] = win;
						}
					} catch (Exception e) {
					}
				}
				line = buffer.readLine();
			}

			// The hero's winnings are looked up by placeHero. When no finish line was read,
			// placeHero is -1, the index is -2, and the exception goes to the outer catch.
			winHero = wins[placeHero - 1];
			int playerId = -1;
			// The single-entry path below skips the tournament lookup when this is -1.
			playerId = SelnolinApplication.getPlayerService().getPlayerId(pseudoHero, RoomVariables.RoomType.FULLTILT);

			PokerGame gameTmp;

			if (keepBuffersForHud)
				GuiUtils.doSleep(10000);

			// Multi-entry path. Entry i (counting from 1) is stored under tid * 10 + i, so tid
			// 236476154, entry 2 gives 2364761542. Each entry found gets the shared amounts plus
			// its own finish and the winnings for that place.
			if (nbMultiEntries > 0) {
				for (int i = 1; i <= nbMultiEntries; i++) {
					gameTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid * 10 + i, playerId);

					if (gameTmp != null) {
						// The summary game is renamed after the tournament and takes its start
						// date, year and month. With several entries, the last one found sets
						// these values.
						this.game.setName(I18NManager.getMessage("logs.type.14") + " - " + gameTmp.getName());
						gameTmp.setBuyInWithRake(buyIn + rake);
						gameTmp.setRake(rake);
						gameTmp.setRebuy(rebuy);
						gameTmp.setCurrency(currency);
						gameTmp.setNbPlayers(entries);
						gameTmp.setPrizepool(prizePool);
						gameTmp.getHero().setFinish(finishsHeroME[i - 1]);
						float win = wins[finishsHeroME[i - 1] - 1];
						gameTmp.getHero().setAmountWon(win);
						SelnolinApplication.getGameService().updateTournament(gameTmp);
						SelnolinApplication.getGameService().updateTournamentSummaries(gameTmp);

						this.game.setStartDate(gameTmp.getStartDate(), true);
						Calendar dateSummary = Calendar.getInstance();
						dateSummary.setTime(gameTmp.getStartDate());
						this.game.setYear(dateSummary.get(Calendar.YEAR));
						this.game.setMonth(dateSummary.get(Calendar.MONTH));
					}
				}
			} else {
				// Single entry: the stored id is tid * 10 + 1, the same id loadGame sets on this
				// summary game.
				if (playerId != -1) {
					gameTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid * 10 + 1,
							playerId);
					if (gameTmp != null) {
						// normal case, tournament was already imported
						this.game.setName(I18NManager.getMessage("logs.type.14") + " - " + gameTmp.getName());
						gameTmp.setBuyInWithRake(buyIn + rake);
						gameTmp.setRake(rake);
						gameTmp.setRebuy(rebuy);
						gameTmp.setCurrency(currency);
						gameTmp.setNbPlayers(entries);
						gameTmp.setPrizepool(prizePool);
						gameTmp.getHero().setFinish(placeHero);
						gameTmp.getHero().setAmountWon(winHero);
						SelnolinApplication.getGameService().updateTournament(gameTmp);
						SelnolinApplication.getGameService().updateTournamentSummaries(gameTmp);

						this.game.setStartDate(gameTmp.getStartDate(), true);
						Calendar dateSummary = Calendar.getInstance();
						dateSummary.setTime(gameTmp.getStartDate());
						this.game.setYear(dateSummary.get(Calendar.YEAR));
						this.game.setMonth(dateSummary.get(Calendar.MONTH));
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading the summary logs the current line with type 11 and the
			// stack trace. Values already written to the game are kept.
			loggerError(line, 11);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Set the hero of session
	 * 
	 * @param line
	 */
	protected void setHeroSession(String line) {
		// The hero's pseudo is the text from the end of the dealt-to prefix up to the last
		// DEALT_TO_END_PSEUDO marker. Only the prefix's length is used, so the line must start
		// with it; with an end marker of " [", "Dealt to Player [Kh Kd]" gives "Player". A new
		// PokerPlayer replaces the game hero each time this runs.
		try {
			String pseudo = line.substring(config.getDEALT_TO_TEXT().length(),
					line.lastIndexOf(config.getDEALT_TO_END_PSEUDO()));
			PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomVariables.RoomType.FULLTILT);
			game.setHero(ownerPlayer);
			game.setPseudoHero(pseudo);
		} catch (Exception e) {
			loggerError("Error get pseudo hero of session :" + line, 21);
		}
	}

	/**
	 * Load game informations
	 * 
	 * @param allFiles
	 * @param keepBuffersForHud
	 * @param summaryFile
	 * @throws Exception
	 */
	public void loadGame(List<File> allFiles, boolean keepBuffersForHud, File summaryFile) throws Exception {
		// Imports one session. The first non-empty file decides between summary handling and
		// hand-history handling; every remaining file is read only for hands.
		game.setFiles(allFiles);
		// Remove useless files who have 0 hand inside
		for (int k = allFiles.size() - 1; k >= 0; k--) {
			// Walking the list backwards lets files with no first line be removed by index without
			// skipping the next file.
			Reader reader = new InputStreamReader(new FileInputStream(allFiles.get(k)), "UTF-16");
			BufferedReader buffer = new BufferedReader(reader);
			String firstLine = buffer.readLine();
			if (firstLine == null) {
				allFiles.remove(k);
			}
			buffer.close();
			reader.close();
		}
		// At least one file must have a first line, because get(0) runs before the try block.
		File firstFile = allFiles.get(0);

		Reader reader = new InputStreamReader(new FileInputStream(firstFile), "UTF-16");
		BufferedReader buffer = new BufferedReader(reader);
		try {
			String firstLine;
			// Load session line
			int numberOfCashGame = 1;

			// Read first line not null and not empty
			firstLine = buffer.readLine();
			SelnolinUtils.error("first line=" + firstLine);
			// Leading blank lines are skipped, so the title or header line is what selects the
			// config and the kind of file.
			while (firstLine != null && firstLine.trim().isEmpty()) {
				firstLine = buffer.readLine();
			}

			// A null result, meaning the first line was not recognised, keeps the current config.
			FullTiltConfigSessionsManager currentConfig = getConfigFullTilt(firstLine);
			if (currentConfig != null)
				config = currentConfig;

			if (isTournamentSummary(firstLine)) {
				// tournament summary
				game.setSummary(true);
				long tid = 0;
				String idTournoi = "0";
				if (firstLine.contains("(")) {
					// Known bracketed labels are removed first, so the first "(" left opens the
					// id. For example, "... (Turbo) (123-456)" leaves "(123-456)", which gives
					// 123456 once the dash is removed.
					firstLine = firstLine.replace(" (Rebuy)", "").replace("(Early Antes)", "").replace(" (Turbo)", "")
							.replace(" (1r+1a)", "").replace(" (Rush)", "").replace(" (2 Jours)", "")
							.replace(" (Cashout)", "").replace(" (Sup Turbo)", "").replace(" (Super Turbo)", "");

					idTournoi = firstLine.substring(firstLine.indexOf("(") + 1);
					idTournoi = idTournoi.substring(0, idTournoi.indexOf(")"));
					idTournoi = idTournoi.replace("-", "");
					tid = Long.parseLong(idTournoi);
				}
				// Get pseudo hero
				String lastLine = "";
				String exLastline = "";
				// Reads to the end of the file, keeping the last two lines. The last line is
				// expected to be the hero's finish line, whose text before the finish prefix is
				// the hero's pseudo.
				while (firstLine != null) {
					exLastline = lastLine;
					lastLine = firstLine;
					firstLine = buffer.readLine();
				}
				// Sometimes the last line is : "This player has too much money in play to
				// report."
				if (lastLine.equals(config.getTOO_MUCH_PLAYER_SUMMARY())) {
					lastLine = exLastline;
				}
				String pseudoHero;
				if (lastLine.contains(config.getFINISH_PLACE_PREFIX())
						|| lastLine.contains(config.getFINISH_PLACE_PREFIX2())) {
					String finishPrefix;
					if (lastLine.contains(config.getFINISH_PLACE_PREFIX()))
						finishPrefix = config.getFINISH_PLACE_PREFIX();
					else
						finishPrefix = config.getFINISH_PLACE_PREFIX2();

					// Example: with a finish prefix of " finished ", "Player finished 66th and
					// 76th." gives the pseudo "Player".
					pseudoHero = lastLine.substring(0, lastLine.indexOf(finishPrefix));
				} else {
					SelnolinUtils.info("ERROR : SESSION SUMMARY IS NOT LOADABLE : ");
					loggerError("ERROR : SESSION SUMMARY IS NOT LOADABLE : " + firstFile.getAbsolutePath(), 6);
					return;
				}
				// The buffer is closed and the file reopened, so loadSummary starts again from the
				// title line.
				buffer.close();
				buffer.close();
				reader = new InputStreamReader(new FileInputStream(firstFile), "UTF-16");
				buffer = new BufferedReader(reader);

				// The summary tid follows the stored-tournament scheme id * 10 + 1, so 123456
				// becomes 1234561.
				tid = tid * 10 + 1;
				game.setTid(tid);

				firstLine = buffer.readLine();
				// The same labels are removed again, so loadSummary's id parsing reads the cleaned
				// title.
				firstLine = firstLine.replace(" (Rebuy)", "").replace("(Early Antes)", "").replace(" (Turbo)", "")
						.replace(" (1r+1a)", "").replace(" (Rush)", "").replace(" (2 Jours)", "")
						.replace(" (Cashout)", "").replace(" (Sup Turbo)", "").replace(" (Super Turbo)", "");
				loadSummary(firstLine, buffer, pseudoHero, allFiles, keepBuffersForHud);
				try {
					// A year still at 1970 means no tournament date was found. Year and month are
					// then read from the file name, from index 2 up to the first space. Example:
					// "201201..." gives century 20, year 12 + 2000 = 2012, month 0.
					if (game.getYear() == 1970) {
						// no date from the summary, take year and month from the file name
						String date = firstFile.getName().substring(2, firstFile.getName().indexOf(" "));
						int siecle = Integer.parseInt(date.substring(0, 2));
						int year = Integer.parseInt(date.substring(2, 4));
						if (siecle == 20)
							year += 2000;
						int month = Integer.parseInt(date.substring(4, 6)) - 1;
						game.setYear(year);
						game.setMonth(month);
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				buffer.close();
				reader.close();
				// A summary import ends here, so the seat-count step at the end of this method
				// never runs for summaries; the finally block still closes the streams.
				return;
			} else {
				// Game
				getSession(firstLine, firstFile.getName(), numberOfCashGame, summaryFile, keepBuffersForHud);
				// getSession has already built the first session from the header. The loop below
				// finds the first dealt-to line to set the hero. The reader is closed when that
				// line is found; if it is never found, the reader stays open until the top of the
				// file loop.
				String line = null;
				// Read to *** HOLE CARDS ***
				while ((line = buffer.readLine()) != null) {
					if (line != null && line.contains(config.getDEALT_TO_TEXT())) {
						// Searching hero
						setHeroSession(line);
						buffer.close();
						reader.close();
						break;
					}
				}
				// If unsupported variant, close
				if (game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
					loggerError("Session of unsupported games", 1);
					return;
				}
				// Check licence
				boolean isLicenceOk = false;
				// Session type 2 is a cash game and 1 a tournament, as set by getSession. A failed
				// licence check here ends the whole import.
				if (game.getSessionType() == 2) {
					isLicenceOk = super.checkLimitCG(this.game, keepBuffersForHud);
				} else {
					isLicenceOk = super.checkLimitMTT(this.game, keepBuffersForHud);
				}
				if (!isLicenceOk) {
					loggerError(this.game.getSessionType() == 1 ? "BUYIN :" + this.game.getBuyInWithRake()
							: "bb : " + this.game.getBbCashGame(), 2);
					return;
				}

				// Each file is reopened and read in full. Each header line passes the buffer to
				// getHand, which reads lines up to the hand's first blank line, so this loop
				// continues with the next hand.
				for (File file : allFiles) {
					game.setCurrentFile(file);
					buffer.close();
					reader.close();
					reader = new InputStreamReader(new FileInputStream(file), "UTF-16");
					buffer = new BufferedReader(reader);

					line = null;
					// Read to all hands
					PokerHand hand = new PokerHand(this.game);
					// Start time of the last hand kept. It is reset for each file and after each
					// session split.
					Timestamp dateLastHand = null;
					while ((line = buffer.readLine()) != null) {
						if (!keepBuffersForHud && !SelnolinApplication.getGameService().isLoading()) {
							// The HUD is stopped during the loading process
							this.game.getHands().clear();
							return;
						}
						game.addLineRead();
						// A line containing the room banner starts a new hand.
						if (line.contains("Full Tilt Poker")) {
							// Cash games only: a gap of more than 600000 ms since the last kept
							// hand closes the current session (saved outside HUD mode) and opens a
							// new one with the same hero. Example: last hand at 20:00:00 and this
							// header at 20:10:01 give 601000 ms, so a new session starts and
							// numberOfCashGame goes up by one.
							if (dateLastHand != null && game.getSessionType() == 2) {
								Timestamp dateNewHand = new Timestamp(loadDateInMillis(line));
								long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();
								// more than 10 minutes between two hands starts a new cash game session
								if (nbMillis > 600000) {
									numberOfCashGame++;
									if (!keepBuffersForHud) {
										game.save(1, true);
									}
									String pseudoHero = game.getPseudoHero();
									game.resetSession();
									getSession(line, firstFile.getName(), numberOfCashGame, null, keepBuffersForHud);
									PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.FULLTILT);
									game.setHero(ownerPlayer);
									game.setPseudoHero(pseudoHero);
									dateLastHand = null;
								}
							}
							hand = getHand(line, buffer, keepBuffersForHud);
							// Hands that are null or have no hero are dropped and do not move
							// dateLastHand.
							if (hand != null && hand.getHero() != null) {
								game.addHand(hand, false, true);
								dateLastHand = hand.getStartDate();
							}
						}
					}
				}
				// The summary file is added to the game's file list only after every hand has been
				// read.
				if (summaryFile != null) {
					game.getFiles().add(summaryFile);
				}
			}
		} catch (Exception e) {
			// Any failure in the session load is logged with type 50. The finally block then
			// closes whichever reader and buffer are current.
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("Error in load session", 50);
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
		// For cash games the highest seat seen becomes a table size: 8 becomes 9, 5 becomes 6, and
		// 1 or 2 stay as they are. Tournaments keep the raw maximum.
		if (game.getSessionType() == 2) {
			// nb seats to detect 6 max hand so we need at least one player between 3 and 9
			if (nbSeats > 6)
				nbSeats = 9;
			else if (nbSeats > 2)
				nbSeats = 6;
		}
		game.setNbSeats(nbSeats);
	}

	/**
	 * Reader pair kept on the instance so that successive loadHUDGame calls continue from the last
	 * line read in the same file. destroy closes them.
	 */
	Reader reader = null;
	BufferedReader buffer = null;

	/**
	 * Closes the HUD reader pair. Every failure is swallowed, including when the fields were never
	 * opened.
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
	 * Load game informations (only data really needed for HUD)
	 * 
	 * @param file
	 * @throws Exception
	 */
	public void loadHUDGame(File file) throws Exception {
		// The file is opened only on the first call. Later calls ignore their file argument and
		// continue after the last line the instance reader returned.
		try {
			// Hands are collected locally and added to the game only after reading, so a session
			// split can discard the ones gathered before it.
			List<PokerHand> hands = new ArrayList<PokerHand>();
			PokerHand hand;
			Timestamp dateLastHand = null;
			String line = null;

			if (reader == null) {
				reader = new InputStreamReader(new FileInputStream(file), "UTF-16");
				buffer = new BufferedReader(reader);
			}

			while ((line = buffer.readLine()) != null) {
				game.addLineRead();
				if (line.contains("Full Tilt Poker")) {
					// The header's date is parsed before getHand reads the rest of the hand's
					// lines from the buffer.
					Timestamp dateCurrentHand = new Timestamp(loadDateInMillis(line));
					hand = getHand(line, buffer, true);

					// A cash-game gap of more than ten minutes throws away the hands gathered so
					// far in this call, so only hands from the latest session are added.
					if (dateLastHand != null && game.getSessionType() == 2) {
						long nbMillis = dateCurrentHand.getTime() - dateLastHand.getTime();
						// more than 10 minutes between two hands starts a new cash game session
						if (nbMillis > 600 * 1000) {
							hands.clear();
						}
					}

					if (hand != null) {
						hands.add(hand);
						dateLastHand = dateCurrentHand;
					} else {
						SelnolinUtils.error("HAND NULLLLLLL");
					}
				}
			}

			for (PokerHand hand2 : hands) {
				this.game.addHand(hand2, true, true);
			}

			if (game.getSessionType() == 2) {
				// nb seats to detect 6 max hand so we need at least one player between 3 and 9
				if (nbSeats > 6)
					nbSeats = 9;
				else if (nbSeats > 2)
					nbSeats = 6;
			}
			// The game's seat count only grows across calls; a smaller table size found later does
			// not replace it.
			if (this.game.getNbSeats() < nbSeats)
				this.game.setNbSeats(nbSeats);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Get the tid of a tournament
	 * 
	 * @param line
	 * @param nameFile
	 * @return
	 */
	private long loadGameIDTournament(String line, String nameFile) {
		// The tournament id is the text inside the last parenthesised group with dashes removed,
		// followed by the entry number. Example: header "... (236476154)" and a file name
		// containing "), Entry 2 " give 2364761542. Without that marker the suffix is "1".
		try {
			String idTournoi = "0";
			if (line.contains("("))
				idTournoi = line.substring(line.lastIndexOf("(") + "(".length());
			idTournoi = idTournoi.substring(0, idTournoi.indexOf(")"));
			idTournoi = idTournoi.replace("-", "");
			// MTTId + 'Entry' if multi entry
			if (nameFile.contains("), Entry ")) {
				String nbEntryStr = nameFile.substring(nameFile.indexOf("), Entry ") + "), Entry ".length());
				nbEntryStr = nbEntryStr.substring(0, nbEntryStr.indexOf(" "));
				int nbEntries = Integer.parseInt(nbEntryStr);
				idTournoi += nbEntries;
			} else
				idTournoi += "1";
			return Long.parseLong(idTournoi);
		} catch (Exception e) {
			// try the previous parenthesis
			String idTournoi = "0";
			// If the last group is not numeric, the group before it is tried, always with suffix
			// "1". If that also fails, the line is logged with type 22 and the incremented session
			// error id is returned.
			if (!"(".isEmpty() && line.contains("(")) {
				String tmp = line.substring(0, line.lastIndexOf("("));
				if (tmp.contains("(")) {
					idTournoi = tmp.substring(tmp.lastIndexOf("(") + "(".length());
					idTournoi = idTournoi.substring(0, idTournoi.indexOf(")"));
					idTournoi = idTournoi.replace("-", "");
					return Long.parseLong(idTournoi + "1");
				}
			}
			loggerError(line, 22);
			incrementSessionErrorId();
			return getSessionErrorId();
		}
	}

	/**
	 * Get the tid cash game
	 * 
	 * @param line
	 * @param numberOfCashGame
	 * @return
	 */
	private long loadGameIDCashGame(String line, int numberOfCashGame) {
		// The cash-game id is the text between the last "#" and the next ":", with dashes removed.
		// For example, "Game #11425659655: Table ..." gives 11425659655. On failure, the
		// incremented session error id is returned.
		try {
			String idCashGame = "0";
			if (line.contains("#"))
				idCashGame = line.substring(line.lastIndexOf("#") + "#".length());
			idCashGame = idCashGame.substring(0, idCashGame.indexOf(":"));
			idCashGame = idCashGame.replace("-", "");
			return Long.parseLong(idCashGame);
		} catch (Exception e) {
			loggerError(line, 22);
			incrementSessionErrorId();
			return getSessionErrorId();
		}
	}

	/**
	 * Load the session (cash game or tournament)
	 * 
	 * @param firstLine
	 * @param nameFile
	 * @param numberOfCashgame
	 * @param summaryFile
	 * @param keepBuffersForHud
	 */
	protected void getSession(String firstLine, String nameFile, int numberOfCashgame, File summaryFile,
			boolean keepBuffersForHud) {
		// Fills session data from a hand header. A header containing ": Table " is a cash game;
		// anything else is treated as a tournament, whose buy-in and currency come from the
		// summary file when one exists.
		SelnolinUtils.error("FTP getSession, nameFile=" + nameFile);
		try {
			boolean isMTT = false;
			if (firstLine.contains(": Table ")) {
				isMTT = false;
			} else {
				isMTT = true;
			}
			String nameTournament = "";
			if (!isMTT) {
				// Session CashGame :
				// Full Tilt Poker Game #11425659655: Table LOLITO IV - 10/25 - Limit Omaha -
				// 22:46:28 ET -
				// Full Tilt Poker Game #10190359544: Table Night School XXIV - 50/100 - Limit
				// Hold'em - 18:03:45 ET -

				this.game.setSessionType(2);

				// The cash-game session tid is the number of the first hand.
				long idSession = loadGameIDCashGame(firstLine, numberOfCashgame);
				this.game.setTid(idSession);

				String limitCashSTR = firstLine;
				// Keeps the text after LIMIT_CASHGAME_PREFIX. The table name runs to the first " -
				// ", and then LIMIT_CASHGAME_NUM_SUFFIX trailing " - " groups are cut off. With
				// one cut, "T - 10/25 - Limit Omaha - 22:46:28 ET -" gives the name "T" and the
				// limit text "T - 10/25 - Limit Omaha".
				limitCashSTR = limitCashSTR
						.substring(limitCashSTR.indexOf(config.getLIMIT_CASHGAME_PREFIX()) + config.getLIMIT_CASHGAME_PREFIX().length());
				String nameTable = limitCashSTR.substring(0, limitCashSTR.indexOf(" - "));

				if (!" - ".isEmpty()) {
					for (int i = 0; i < config.getLIMIT_CASHGAME_NUM_SUFFIX(); i++) {
						limitCashSTR = limitCashSTR.substring(0, limitCashSTR.lastIndexOf(" - "));
					}
				}

				loadGameVariantSession(limitCashSTR);

				// The variant is read before its label is removed. The removal order matters,
				// because "Limit Hold'em" sits inside both the No Limit and the Pot Limit labels.
				limitCashSTR = limitCashSTR.replace("No Limit Hold'em", "").replace("Pot Limit Hold'em", "")
						.replace("Limit Hold'em", "").replace("PL Omaha Hi", "").replace("Limit Omaha", "");

				limitCashSTR = limitCashSTR.trim().replace(" -", "");

				// Currency is detected before subCurrency removes the symbols it depends on.
				PokerVariables.Currency currency = getCurrency(limitCashSTR);

				limitCashSTR = subCurrency(limitCashSTR);

				this.game.setCurrency(currency);

				// Continuing the example, the cleaned "T 10/25" splits at "/" into "T 10" and
				// "25". The last word on the left and the first word on the right give sb 10 and
				// bb 25.
				int indexSeparator = limitCashSTR.indexOf("/");
				String sbStr = limitCashSTR.substring(0, indexSeparator);
				String bbStr = limitCashSTR.substring(indexSeparator + "/".length());

				if (sbStr.contains(" ")) {
					sbStr = sbStr.substring(sbStr.lastIndexOf(" ") + 1);
				}
				if (bbStr.contains(" ")) {
					bbStr = bbStr.substring(0, bbStr.indexOf(" "));
				}

				float sb = 0;
				float bb = 0;

				sb = FormatAmount(sbStr.replace("(", ""));
				bb = FormatAmount(bbStr);

				this.game.setSbCashGame(sb);
				this.game.setBbCashGame(bb);

				// A file name starting with "Rush " marks the session as FAST_FOLD_CG_TYPE.
				if (nameFile.startsWith("Rush ")) {
					SelnolinUtils.error("FAST FOLD !");
					this.game.setGameSpecialty(FilterVariables.GameSpecialty.FAST_FOLD_CG_TYPE);
				}

				super.buildNameCASH(this.game, nameTable, RoomVariables.RoomType.FULLTILT);

				return;
			}
			// Session Tournament :
			// *** If file summary is present
			if (summaryFile != null) {

				// Tournament with a summary: only the summary's header block is scanned, and the
				// first buy-in line sets buy-in plus rake and the currency. For example, "$1 +
				// FTP1215" gives DOLLAR and 1 + 1215 = 1216.
				Reader reader = new InputStreamReader(new FileInputStream(summaryFile), "UTF-16");
				BufferedReader buffer = new BufferedReader(reader);
				try {
					String line = buffer.readLine();

					// The summary's title line may switch the language config used for the rest of
					// the import.
					FullTiltConfigSessionsManager currentConfig = getConfigFullTilt(line);
					if (currentConfig != null)
						config = currentConfig;

					// Buy-in : $1 + FTP1215
					// Total Prize Pool: 17111 FTP
					// 1734 Entries
					// Player performed 1 Rebuy [Jul 23, 2010 22:25:38 CET]
					while (line != null && !line.trim().isEmpty()) {
						if (line.contains(config.getBUYIN_TOURNAMENT_SUMMARY_PREFIX())) {
							// Buy-in : $1 + FTP1215
							String buyInStr = line.substring(
									line.indexOf(config.getBUYIN_TOURNAMENT_SUMMARY_PREFIX()) + config.getBUYIN_TOURNAMENT_SUMMARY_PREFIX().length());

							PokerVariables.Currency currency = getCurrency(buyInStr);
							float rake = 0;

							buyInStr = buyInStr.replace(" Play Chips", "");

							int index = buyInStr.indexOf(" + ");
							if (index > -1) {
								String rakeStr = buyInStr.substring(index + " + ".length());
								buyInStr = buyInStr.substring(0, index);
								rake = FormatAmount(rakeStr);
							} else
								loggerError(line, 11);
							float buyIn = FormatAmount(buyInStr);
							this.game.setBuyInWithRake(buyIn + rake);
							this.game.setCurrency(currency);
							break;
						}
						line = buffer.readLine();
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				} finally {
					try {
						buffer.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
					try {
						reader.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
			} else {
				// Without a summary, buy-in is -1 and currency is EURO. In HUD mode the
				// free-licence flag is cleared; otherwise the session is marked as needing the
				// full licence.
				loggerError("No summary for this tournament", 5);
				this.game.setBuyInWithRake(-1);
				this.game.setCurrency(PokerVariables.Currency.EURO);

				if (keepBuffersForHud)
					this.game.setFreeLicense(false);
				else
					this.game.setOnlyFullLicense(true);
			}
			// The tid and session type are set after the summary block, so they are set even when
			// reading the summary failed.
			long tid = loadGameIDTournament(firstLine, nameFile);
			this.game.setTid(tid);
			this.game.setSessionType(1);

			nameTournament = firstLine;
			// The name is the header text between the last ": " and the next "(".
			nameTournament = subString(nameTournament, ": ", "(");
			this.game.setName(nameTournament);

			String limitTournamentSTR = firstLine;

			// The variant text starts as the whole header. The text after the second " - "
			// replaces it only when that text contains "No Limit Hold'em"; either way, the first
			// matching label in loadGameVariantSession decides.
			String exlimiteT = limitTournamentSTR;
			if (limitTournamentSTR.contains(" - ")) {
				for (int i = 0; i < 2; i++) {
					limitTournamentSTR = limitTournamentSTR.substring(limitTournamentSTR.indexOf(" - ") + " - ".length());
				}
				if (limitTournamentSTR.contains("No Limit Hold'em")) {
					exlimiteT = limitTournamentSTR;
				}
			}
			limitTournamentSTR = exlimiteT;

			loadGameVariantSession(limitTournamentSTR);
			if (this.game.getGameVariant() != PokerVariables.GameVariant.OTHER_VARIANT) {
				return;
			}

			return;
		} catch (Exception e) {
			// Any failure logs the header with type 22. Fields set before the failure are kept.
			loggerError(firstLine, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Reduces a header to its date and parses it with the base class. If splitting on DATE_SUFFIX
	 * gives three or more pieces, the last two are joined in order with spaces. A "[...]" group is
	 * then narrowed to its contents, and text with the hour before the date is reordered to put
	 * the date first.
	 */
	private long loadDateInMillis(String line) {
		String[] splits = line.split(config.getDATE_SUFFIX());
		if (splits.length >= 3) {
			line = "";
			for (int i = 0; i < 2; i++) {
				// last elements are date
				line = splits[splits.length - 1 - i] + " " + line;
			}
		}
		line.trim();
		// 2010/08/26 3:31:36 ET
		if (line.contains("[") && line.contains("]")) {
			line = subString(line, "[", "]");
		}
		super.loadDateInMillis(line, RoomVariables.RoomType.FULLTILT, true);
		// when the hour comes before the date, rebuild the text with the date first
		int indexofhour = line.indexOf(":");
		int indexOfDay = line.indexOf("/");
		// Example: "3:31:36 ET 2010/08/26" becomes "2010/08/26 3:31:36 ET ". The date part is
		// split on "/" and read in the order year, month, day.
		if (indexofhour < indexOfDay && line.contains(" ET ")) {
			String date = line.substring(line.indexOf(" ET ") + 4);
			String[] dayMonthOther = date.split("/");

			String year = dayMonthOther[0];
			String month = dayMonthOther[1];
			String day = dayMonthOther[2];

			String hour = line.substring(0, line.indexOf(" ET "));
			line = year + "/" + month + "/" + day + " " + hour + " ET ";
		} else if (indexofhour < indexOfDay && line.contains(" CET ")) {
			String date = line.substring(line.indexOf(" CET ") + 4);
			String[] dayMonthOther = date.split("/");

			String year = dayMonthOther[0];
			String month = dayMonthOther[1];
			String day = dayMonthOther[2];

			String hour = line.substring(0, line.indexOf(" CET "));
			line = year + "/" + month + "/" + day + " " + hour + " CET ";
		}
		return super.loadDateInMillis(line, RoomVariables.RoomType.FULLTILT, true);
	}

	/**
	 * Parses a single hand supplied as text. The config is reset to English after the first line,
	 * and the hand goes through endOfHand with keepBuffersForHud set to true.
	 */
	protected PokerHand getHand(String log) throws Exception {
		BufferedReader buffer = new BufferedReader(new StringReader(log));
		String line = buffer.readLine();
		game.addLineRead();
		config = configEnglish;
		PokerHand hand = getHand(line, buffer, true);
		SelnolinUtils.error("fulltilt hand replay=" + hand);
		return hand;
	}

	/**
	 * Picks the language config from the first words of a line: seat-line openers for hand
	 * histories and title openers for summaries. Any other line returns null, which callers treat
	 * as keeping the current config. The French seat opener is matched without a trailing space.
	 */
	protected static FullTiltConfigSessionsManager getConfigFullTilt(String firstLine) {
		if (firstLine.startsWith("Seat ")) {
			return FullTiltImport.configEnglish;
		} else if (firstLine.startsWith("Place")) {
			return FullTiltImport.configFrench;
		} else if (firstLine.startsWith("Asiento ")) {
			return FullTiltImport.configSpanish;
		} else if (firstLine.startsWith("Platz ")) {
			return FullTiltImport.configDeutsch;
		} else if (firstLine.startsWith("Posto ") || firstLine.startsWith("Il posto ")) {
			return FullTiltImport.configItalian;
		} else if (firstLine.startsWith("Full Tilt Poker Tournament Summary ")) {
			return FullTiltImport.configEnglish;
		} else if (firstLine.startsWith("Résumé du tournoi Full Tilt Poker ")) {
			return FullTiltImport.configFrench;
		} else if (firstLine.startsWith("Resumen de torneo Full Tilt Poker ")) {
			return FullTiltImport.configSpanish;
		} else if (firstLine.startsWith("Full Tilt Poker-Turnier – Zusammenfassung")) {
			return FullTiltImport.configDeutsch;
		} else if (firstLine.startsWith("Riepilogo torneo Full Tilt Poker ")) {
			return FullTiltImport.configItalian;
		}
		return null;
	}

	/**
	 * Return hand informations
	 * 
	 * @param firstLine
	 * @param buffer
	 * @param keepBuffersForHud
	 * @return
	 * @throws Exception
	 */
	protected PokerHand getHand(String firstLine, BufferedReader buffer, boolean keepBuffersForHud) throws Exception {
		// Reads one hand from its header through the next blank line. It returns null for partial
		// hands, hands isHandAttempted rejects, hands endOfHand rejects and hands that throw. A
		// hand of an unsupported variant is returned with no further parsing.
		try {
			if (firstLine.endsWith(" (partial)")) {
				LAST_HAND_WAS_PARTIAL = true;
				CURRENT_HAND_IS_PARTIAL = true;
				// partial hands are not read
				return null;
			} else {
				// A full hand clears one flag per hand, CURRENT first, so LAST_HAND_WAS_PARTIAL is
				// still true while this hand's seats are read.
				if (CURRENT_HAND_IS_PARTIAL)
					CURRENT_HAND_IS_PARTIAL = false;
				else if (LAST_HAND_WAS_PARTIAL)
					LAST_HAND_WAS_PARTIAL = false;
			}

			PokerHand hand = new PokerHand(this.game);
			// Seek first not empty line
			while (firstLine != null) {
				if (!firstLine.trim().isEmpty()) {
					loadGameVariantHand(firstLine, hand);
					if (hand.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
						return hand;
					}

					// The hand number is the text between the first "#" and the next ":", with
					// dashes removed. For example, "Game #9975950780: Table ..." gives 9975950780.
					// On failure the session error id is used first and then incremented.
					String strNum = "";
					try {
						strNum = firstLine.substring(firstLine.indexOf("#") + "#".length());
						strNum = strNum.substring(0, strNum.indexOf(":"));
					} catch (Exception e) {
						loggerError(firstLine, 22);
					}
					try {
						strNum = strNum.replace("-", "");
						hand.setHandNum(Long.parseLong(strNum));
					} catch (Exception e) {
						loggerError(firstLine, 22);
						hand.setHandNum(getSessionErrorId());
						incrementSessionErrorId();
					}

					// isHandAttempted runs once the number is known; if it returns false, the hand
					// is dropped before any other parsing.
					if (!super.isHandAttempted(hand)) {
						SelnolinUtils.error("isHandAttempted>return null");
						return null;
					}

					// Tournament blinds come from the header: the small blind is the text after
					// the last " - " before the first "/", and the big blind the text after that
					// "/" up to the next " - ". For example, "... - 25/50 Ante 5 - ..." gives
					// small blind 25, ante 5 and big blind 50.
					if (game.getSessionType() == 1) {// In case of tournament, blinds are read from the hand line
						String blindesStr = "6/66";
						blindesStr = firstLine;
						float smallBlind = 0;
						float bigBlind = 0;
						// load blinds
						int indexSeparator = blindesStr.indexOf("/");
						String sbStr = blindesStr.substring(0, indexSeparator);
						String bbStr = blindesStr.substring(indexSeparator + "/".length());
						sbStr = sbStr.substring(sbStr.lastIndexOf(" - ") + " - ".length());
						bbStr = bbStr.substring(0, bbStr.indexOf(" - "));
						// Full Tilt Poker Game #9358412717: Table The Hill XLI - 250/500 (2B) Ante 50 -
						// Limit Hold'em
						if (bbStr.contains("Ante ")) {
							String anteStr = bbStr.substring(bbStr.indexOf("Ante ") + "Ante ".length());

							if (anteStr.equals("2B")) {
								anteStr = "500";
							}

							// Obtain ante value and convert it
							float ante = FormatAmount(anteStr);

							// Clean string
							bbStr = bbStr.substring(0, bbStr.indexOf("Ante "));

							// Set ante value to current hand
							hand.setAnte(ante);
						}
						if (sbStr.equals("2B")) {
							sbStr = "2000";
						}
						if (bbStr.equals("2B")) {
							bbStr = "4000";
						}
						smallBlind = FormatAmount(sbStr);
						bigBlind = FormatAmount(bbStr);
						try {
							hand.setSmallBlind(smallBlind);
							hand.setBigBlind(bigBlind);
						} catch (Exception e) {
							loggerError(firstLine, 28);
							hand.setSmallBlind(1);
							hand.setBigBlind(3);
						}
					} else {
						// Cash-game hands reuse the session blinds that getSession read.
						hand.setSmallBlind(game.getSbCashGame());
						hand.setBigBlind(game.getBbCashGame());
					}

					if (game.getSessionType() == 1)
						initTable(firstLine, hand, config); // Load table number in case of tournament

					// Get the start date of hand
					String strDate = "";
					strDate = firstLine;
					// The hand's start date comes from the header, which loadDateInMillis reduces
					// to its date part.
					hand.setStartDate(new Timestamp(loadDateInMillis(strDate)));

					// Read text
					String line = "";
					boolean configFound = false;
					// Reads the body up to a blank line or the end of the file. The first line
					// getConfigFullTilt recognises, normally a seat line, sets the language config
					// for this hand and for later calls; the check stops after that.
					while ((line = buffer.readLine()) != null && line.trim().length() != 0) {
						if (!configFound) {
							FullTiltConfigSessionsManager currentConfig = getConfigFullTilt(line);
							if (currentConfig != null) {
								config = currentConfig;
								configFound = true;
							}
						}
						game.addLineRead();

						// Dispatch order matters: the button line, then seat lines (only before
						// the summary), then "*** " street markers, then ignorable notices, then
						// action lines before the summary marker and summary lines after it.
						String strButton = "1";
						if (line.contains(config.getBUTTON_PREFIX1())) {
							strButton = line.substring(
									line.indexOf(config.getBUTTON_PREFIX1()) + config.getBUTTON_PREFIX1().length());

							// The text after BUTTON_PREFIX1 must be a bare seat number. Anything
							// else throws to the outer catch, and the hand is dropped.
							hand.setButtonSeat(Integer.parseInt(strButton));
						} else if ((line.contains(config.getSEAT_PREFIX()) || line.contains(config.getSEAT_PREFIX_2()))
								&& !hand.isSummaryIsLoading() && !hand.isOnlySummary()) {
							// Seat lines are read only before the summary, because summary seat
							// lines have another shape and are parsed by manageSummary.
							if (game.getSessionType() == 1)
								initSeatMTT(line, hand);
							else
								initSeatCashGame(line, hand);
						} else if (line.contains("*** ")) {
							initStep(line, hand, config);
						} else if (line.startsWith(config.getUSELESS_START1())//
								|| line.contains(config.getUSELESS_CONTAINS1())//
								|| line.contains(config.getUSELESS_CONTAINS2())//
								|| line.contains(config.getUSELESS_CONTAINS3())//
								|| line.contains(config.getUSELESS_CONTAINS4())//
								|| line.contains(config.getUSELESS_CONTAINS5())//
								|| line.contains(config.getUSELESS_CONTAINS6())//
								|| line.contains(config.getUSELESS_CONTAINS7())//
								|| line.contains(config.getCHANGING_BLIND())//
								|| line.contains(config.getSIT_IN_TEXT())//
								|| (!config.getDECONNECT_TEXT().isEmpty() && line.contains(config.getDECONNECT_TEXT()))
								|| (!config.getCONNECT_TEXT().isEmpty() && line.contains(config.getCONNECT_TEXT()))
								|| (!config.getSIT_OUT_TEXT().isEmpty() && line.contains(config.getSIT_OUT_TEXT()))
								|| (!config.getSTAND_UP_TEXT().isEmpty() && line.contains(config.getSTAND_UP_TEXT()))) {
							// ignored lines
						} else if (!hand.isSummaryIsLoading()) {
							// Before the summary marker, lines are actions; once initStep sets
							// summary mode, they go to manageSummary.
							manageStep(line, hand);
						} else {
							manageSummary(line, hand);
						}
					}
					// The base class's endOfHand has the final say; if it returns false, the hand
					// is discarded.
					if (!super.endOfHand(hand, keepBuffersForHud)) {
						return null;
					}

					return hand;

				}
				firstLine = buffer.readLine();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("Error in getting hand :" + firstLine, 50);
		}
		return null;
	}

	/**
	 * Init the number of table
	 * 
	 * @param line
	 * @param hand
	 */
	protected void initTable(String line, PokerHand hand, FullTiltConfigSessionsManager config) {
		// The table number is the integer between ", Table " and the next " - ", so "... (123),
		// Table 4 - 100/200 ..." gives 4. Any parse failure is logged with type 14 and table 1 is
		// used.
		int table = 1;
		// table number is between ", Table " and the next " - "
		String numeroTableSTR = line;
		try {
			for (int i = 0; i < 1; i++) {
				numeroTableSTR = numeroTableSTR
						.substring(numeroTableSTR.indexOf(", Table ") + ", Table ".length());
			}
			numeroTableSTR = numeroTableSTR.substring(0, numeroTableSTR.indexOf(" - "));
			table = Integer.parseInt(numeroTableSTR);
			// Set table number
			hand.setTable(table);
		} catch (Exception e) {
			loggerError(line, 14);
			hand.setTable(1);
		}
	}

	/**
	 * Init seat in case of cash game
	 * 
	 * @param line
	 * @param hand
	 */
	protected void initSeatCashGame(String line, PokerHand hand) {
		// Seat line: the seat number sits between either seat prefix and SEAT_SUFFIX, the pseudo
		// runs from PSEUDO_PREFIX to the first " (", and the stack is in the last parenthesised
		// group. With a "Seat " prefix and a ":" suffix, "Seat 3: Player ($25.63)" gives seat 3,
		// "Player" and 25.63.
		try {
			String strSeat = new String();

			if (line.contains(config.getSEAT_PREFIX())) {
				strSeat = line.substring(
						line.indexOf(config.getSEAT_PREFIX()) + config.getSEAT_PREFIX().length());
				strSeat = strSeat.substring(0, strSeat.indexOf(config.getSEAT_SUFFIX()));

			} else if (line.contains(config.getSEAT_PREFIX_2())) {
				strSeat = line.substring(
						line.indexOf(config.getSEAT_PREFIX_2()) + config.getSEAT_PREFIX_2().length());
				strSeat = strSeat.substring(0, strSeat.indexOf(config.getSEAT_SUFFIX()));
			}

			int seat = Integer.parseInt(strSeat);
			// Highest seat number seen across every hand of this import; loadGame and loadHUDGame
			// turn it into a table size.
			if (nbSeats < seat) {
				nbSeats = seat;
			}
			String pseudo = line.substring(
					line.indexOf(config.getPSEUDO_PREFIX()) + config.getPSEUDO_PREFIX().length());
			pseudo = pseudo.substring(0, pseudo.indexOf(" ("));

			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(")"));
			float chips = FormatAmount(strChips);

			// Any failure above skips the seat entirely and logs the line with type 16.
			super.setInitialChipsCG(seat, pseudo, chips, hand);
		} catch (Exception e) {
			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Init seat in case of MTT
	 * 
	 * @param line
	 * @param hand
	 */
	protected void initSeatMTT(String line, PokerHand hand) {
		// Parses the line the same way as initSeatCashGame; only the base-class call differs, and
		// it also receives the partial-hand flag.
		try {
			String strSeat = new String();

			if (line.contains(config.getSEAT_PREFIX())) {
				strSeat = line.substring(
						line.indexOf(config.getSEAT_PREFIX()) + config.getSEAT_PREFIX().length());
				strSeat = strSeat.substring(0, strSeat.indexOf(config.getSEAT_SUFFIX()));

			} else if (line.contains(config.getSEAT_PREFIX_2())) {
				strSeat = line.substring(
						line.indexOf(config.getSEAT_PREFIX_2()) + config.getSEAT_PREFIX_2().length());
				strSeat = strSeat.substring(0, strSeat.indexOf(config.getSEAT_SUFFIX()));
			}

			int seat = Integer.parseInt(strSeat);
			if (nbSeats < seat) {
				nbSeats = seat;
			}
			String pseudo = line.substring(
					line.indexOf(config.getPSEUDO_PREFIX()) + config.getPSEUDO_PREFIX().length());
			pseudo = pseudo.substring(0, pseudo.indexOf(" ("));
			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(")"));
			float chips = FormatAmount(strChips);

			// the partial flag tells whether the previous hand was partial
			super.setInitialChipsMTT(seat, pseudo, chips, hand, LAST_HAND_WAS_PARTIAL);
		} catch (Exception e) {
			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Init step
	 * 
	 * @param line
	 * @param hand
	 */
	protected void initStep(String line, PokerHand hand, FullTiltConfigSessionsManager config) {
		// Handles a "*** " marker line. Preflop and showdown markers are ignored. The flop sets
		// the board from the last bracket group, while the turn and river add their last bracket
		// group to it. The summary marker switches the hand into summary mode.
		PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;

		// Init step
		PokerStep step = new PokerStep(stepType, hand);

		if (line.startsWith(config.getPREFLOP_TEXT())) {
			return;
		} else if (line.startsWith(config.getFLOP_TEXT())) {
			stepType = PokerVariables.Step.FLOP;
			String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
			if (!"]".isEmpty()) {
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
			}
			List<PokerCard> cards = super.getCards(cardsStr);
			hand.setCards(cards);
		} else if (line.startsWith(config.getTURN_TEXT())) {
			stepType = PokerVariables.Step.TURN;
			String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
			if (!"]".isEmpty()) {
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
			}
			List<PokerCard> cards = super.getCards(cardsStr);
			hand.getCards().addAll(cards);
		} else if (line.startsWith(config.getRIVER_TEXT())) {
			stepType = PokerVariables.Step.RIVER;
			String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
			if (!"]".isEmpty()) {
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
			}
			List<PokerCard> cards = super.getCards(cardsStr);
			hand.getCards().addAll(cards);
		} else if (!config.getSHOWDOWN_TEXT().isEmpty() && line.contains(config.getSHOWDOWN_TEXT())) {// showdown,
			// discarded
			return;
		} else if (line.contains(config.getSUMMARY_TEXT())) {// summary
			// If the summary marker arrives with no players seated, no action section was parsed;
			// the hand becomes summary-only, and manageSummary skips its lines.
			if (hand.getNbPlayers() == 0) { // In this case, the hand history is not presented
				hand.setOnlySummary(true);
			} else {
				hand.setSummaryIsLoading(true);
			}
			return;
		}

		// A marker matching none of the known streets stays PREFLOP and is only logged with type
		// 25.
		if (stepType == PokerVariables.Step.PREFLOP) {
			loggerError(line + " [" + hand.getHandNum() + "]", 25);
		} else {
			// Add type of step
			step.setStep(stepType);
			// A step is added only when its street differs from the last step's, so a repeated
			// marker does not create a second step.
			if (hand.getLastStep().getStep() != stepType) {
				hand.addStep(step);
			}
		}
	}

	/**
	 * Remove all characters which are neither digits nor '.'
	 * 
	 * @param text
	 * @return
	 */
	protected String cleanNaNString(String text) {
		String s = text.replace(" ", "");
		boolean err = true;
		while (err) {
			err = false;
			for (int i = 0; i < s.length(); i++) {
				try {
					if (s.charAt(i) != '.') {
						Integer.parseInt("" + s.charAt(i));
					}
				} catch (Exception e) {
					s = s.replace("" + s.charAt(i), "");
					err = true;
					break;
				}
			}
		}
		return s;
	}

	/**
	 * Turns amount text into a float. It removes ")", "]", commas and currency labels, expands "K"
	 * to "000", drops a trailing dot and one leading non-digit, then parses. Example: "($1,250.)"
	 * becomes "(1250." after the removals, then "(1250", then "1250", giving 1250. A parse failure
	 * is logged with type 16 and returns 0.
	 */
	private float FormatAmount(String amountSTR) {
		String newAmountStr = amountSTR.replace(")", "").replace(",", "").trim().replace("]", "");
		newAmountStr = subCurrency(newAmountStr);
		newAmountStr = newAmountStr.replace("K", "000");
		newAmountStr = newAmountStr.replace(" FTOPS", "");
		if (newAmountStr.endsWith(".")) {
			newAmountStr = newAmountStr.substring(0, newAmountStr.length() - 1);
		}
		try {
			Integer.parseInt("" + newAmountStr.charAt(0));
		} catch (Exception e) {
			// first character is not a digit, remove it
			newAmountStr = newAmountStr.substring(1);
		}
		try {
			Float f = Float.parseFloat(newAmountStr.trim());
			return f;
		} catch (Exception e) {
			loggerError("Convert : " + newAmountStr, 16);
			SelnolinUtils.error(e.getMessage(), e);
			return 0;
		}
	}

	/**
	 * Manage hand step
	 * 
	 * @param line
	 * @param hand
	 */
	protected void manageStep(String line, PokerHand hand) {
		// Routes a line from before the summary. The hero's dealt-to line sets hole cards,
		// uncalled-bet lines give chips back to the named player, observer chat is ignored, player
		// chat is stored, and everything else goes to setPokerAction.
		PokerStep step = hand.getLastStep();

		try {

			if (line.startsWith(config.getDEALT_TO_TEXT())) {
				setHeroHoleCards(line, hand, config);
				return; // Not step
			} else if (line.contains(config.getUNCALLED_BET_TEXT())) {

				String pseudo;
				float amount;

				// The German uncalled-bet line puts the amount before RETURN_TO_TEXT and the
				// pseudo after it. In the other languages the pseudo follows RETURN_TO_TEXT, and
				// the amount lies between the uncalled-bet text and it; the line must start with
				// the uncalled-bet text, since only its length is cut off.
				if (config == configDeutsch) {
					amount = FormatAmount(line.substring(0, line.indexOf(config.getRETURN_TO_TEXT())));
					pseudo = line.substring(line.indexOf(config.getRETURN_TO_TEXT()) + config.getRETURN_TO_TEXT().length());
				} else {
					pseudo = line
							.substring(line.indexOf(config.getRETURN_TO_TEXT()) + config.getRETURN_TO_TEXT().length()).trim();
					String debut = line.substring(config.getUNCALLED_BET_TEXT().length());
					amount = FormatAmount(debut.substring(0, debut.indexOf(config.getRETURN_TO_TEXT())));
				}

				// An unknown pseudo is logged with type 15, and no action is recorded.
				PokerPlayer player = hand.getPlayer(pseudo);
				if (player != null) {
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.UNCALLED_BET, amount);
				} else {
					loggerError(pseudo + " [" + hand.getHandNum() + "]", 15);
				}

				return; // Not step
			} else if (line.contains(config.getCHAT_OBSV_TEXT())) {
				return;
			} else if (line.contains(config.getCHAT_PREFIX())) {
				// Manage chat
				setTchatAction(line, hand, config);
				return; // Not step
			} else {
				// remove a leading "A " on tank lines
				if (line.startsWith("A ") && line.contains(config.getTANK_TEXT())) {
					line = line.substring("A ".length());
				}
			}

			// Manage Poker Action
			setPokerAction(line, hand, config);

		} catch (Exception e) {
			// A failure logs the line with type 25, together with the id of the last step at the
			// time the line arrived.
			SelnolinUtils.error("error : " + step.getId() + " : " + line);
			loggerError(line, 25);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Set cards HERO
	 * 
	 * @param line
	 * @param hand
	 */
	protected void setHeroHoleCards(String line, PokerHand hand, FullTiltConfigSessionsManager config) {
		// Example: "Dealt to Player [Kh Kd]" gives cards "Kh Kd" from the last bracket group. The
		// player must already be seated in the hand. The player becomes the hand's hero, the
		// game's pseudo hero is updated, and setHeroSession then replaces the game hero.
		String strCards = "";
		try {
			// Dealt to Player [Kh, Kd]
			String pseudo = null;

			pseudo = line.substring(config.getDEALT_TO_TEXT().length(),
					line.lastIndexOf(config.getDEALT_TO_END_PSEUDO()));

			PokerPlayer player = hand.getPlayer(pseudo);

			if (player == null) {
				loggerError(line + " [" + hand.getHandNum() + "]", 15);
				return;
			}

			strCards = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));
			List<PokerCard> cards = super.getCards(strCards);
			player.setCards(cards);

			hand.setHero(player);
			hand.getGame().setPseudoHero(pseudo);

			setHeroSession(line);
		} catch (Exception e) {
			if (line.endsWith("null")) {
				loggerError(line + "[" + hand.getHandNum() + "]", 29);
			} else {
				loggerError(line + "[" + hand.getHandNum() + "]", 29);
			}
		}
	}

	/**
	 * Set the action
	 * 
	 * @param line
	 * @param hand
	 */
	protected void setPokerAction(String line, PokerHand hand, FullTiltConfigSessionsManager config) {
		// Splits an action line into pseudo and action by growing the pseudo one word at a time
		// until it names a seated player, so names with spaces work. For example, "Big Stack calls
		// 600" tries "Big", then "Big Stack", and leaves strAction "calls 600".
		String pseudo = "";
		PokerPlayer player = null;

		String strAction = "";
		boolean seatIn = true;
		try {
			// Read words until they match a player of the hand
			// Player posts the big blind [600].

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
		} catch (Exception e1) {
			SelnolinUtils.error("ERROR ON LINE : " + line);
			seatIn = false;
		}

		try {

			// If no word prefix named a player, the search ran past the end of the line and threw.
			// In that case the whole line is matched as the action, and player stays null.
			if (!seatIn) {
				strAction = line;
			}
			StatisticVariables.HandEventType type = StatisticVariables.HandEventType.NONE;
			float amount = 0;

			// Most markers are tested against strAction, but each amount is cut from the full line
			// after the marker's last occurrence, with the all-in and capped-pot texts removed, so
			// FormatAmount sees only the number that follows the marker.
			if (strAction.startsWith(config.getFOLD_TEXT())) {
				type = StatisticVariables.HandEventType.FOLD;

			} else if (strAction.contains(config.getPOST_ANTE_TEXT())) {
				// Player posts ante [5].
				type = StatisticVariables.HandEventType.POSTS_ANTE;

				String strAnte = line
						.substring(line.lastIndexOf(config.getPOST_ANTE_TEXT()) + config.getPOST_ANTE_TEXT().length())
						.replace(config.getAND_ALLIN_TEXT(), "").replace(config.getPOT_CAPPED(), "");

				float ante = FormatAmount(strAnte);
				amount = ante;
			} else if (strAction.contains(config.getPOST_SB_TEXT())) {
				// Player posts the small blind [100].
				type = StatisticVariables.HandEventType.POSTS_SB;

				String strSB = line
						.substring(line.lastIndexOf(config.getPOST_SB_TEXT()) + config.getPOST_SB_TEXT().length())
						.replace(config.getAND_ALLIN_TEXT(), "").replace(config.getPOT_CAPPED(), "");

				float sb = FormatAmount(strSB);
				amount = sb;

				player.setSmallBlind(true);
			} else if (strAction.contains(config.getPOST_BB_TEXT())) {
				// Player posts the big blind [200].
				type = StatisticVariables.HandEventType.POSTS_BB;

				String strBB = line
						.substring(line.lastIndexOf(config.getPOST_BB_TEXT()) + config.getPOST_BB_TEXT().length())
						.replace(config.getAND_ALLIN_TEXT(), "").replace(config.getPOT_CAPPED(), "");
				// Player posts the big blind [1000] out of position

				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}

				float bb = FormatAmount(strBB);
				amount = bb;
			} else if (strAction.startsWith(config.getPOST_SOMETHING())) {
				// Player posts [40].
				// Could be a small or big blind, decided by the amount
				String post = line.substring(line.indexOf(config.getPOST_SOMETHING()) + config.getPOST_SOMETHING().length());
				float bb_or_sb = FormatAmount(post);
				if (bb_or_sb == game.getBbCashGame()) {
					type = StatisticVariables.HandEventType.POSTS_BB;
					amount = bb_or_sb;
				} else if (bb_or_sb == game.getSbCashGame()) {
					type = StatisticVariables.HandEventType.POSTS_SB;
					amount = bb_or_sb;
				}
			} else if (strAction.startsWith(config.getCHECK_TEXT())) { // check
				type = StatisticVariables.HandEventType.CHECK;
			} else if (strAction.startsWith(config.getCALL_TEXT())) { // call
				type = StatisticVariables.HandEventType.CALL;

				String amountSTR = line
						.substring(line.lastIndexOf(config.getCALL_TEXT()) + config.getCALL_TEXT().length())
						.replace(config.getAND_ALLIN_TEXT(), "").replace(config.getPOT_CAPPED(), "");
				amount = FormatAmount(amountSTR);

			} else if (strAction.startsWith(config.getBET_TEXT())) { // Bet
				type = StatisticVariables.HandEventType.BET;

				String amountSTR = line
						.substring(line.lastIndexOf(config.getBET_TEXT()) + config.getBET_TEXT().length())
						.replace(config.getAND_ALLIN_TEXT(), "").replace(config.getPOT_CAPPED(), "");

				amount = FormatAmount(amountSTR);

			} else if (strAction.startsWith(config.getRAISE_TEXT())) { // raise
				type = StatisticVariables.HandEventType.RAISE;

				String amountSTR = line
						.substring(line.lastIndexOf(config.getRAISE_TEXT()) + config.getRAISE_TEXT().length())
						.replace(config.getAND_ALLIN_TEXT(), "").replace(",", "").replace(config.getPOT_CAPPED(), "");
				amount = FormatAmount(amountSTR);
			} else if (strAction.startsWith(config.getSHOW_PREFIX1())) { // Show hand
				// A show line with a bracket group sets the player's cards and records SHOW.
				// Without brackets the type stays NONE, and nothing is recorded.
				try {
					if (line.contains("[") && line.contains("]")) {
						String strCards = "";
						strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
						player.setCards(super.getCards(strCards));
						super.addPokerAction(player, hand, StatisticVariables.HandEventType.SHOW, amount);
						return;// in the case of show with card
					}
				} catch (Exception e) {
					loggerError("Error in cartes :" + line, 30);
				}
			} else if (strAction.startsWith(config.getWIN_PREFIX())) {// win this pot
				// Player wins the pot [4325]
				String amountSTR = line.substring(
						line.lastIndexOf(config.getWIN_PREFIX()) + config.getWIN_PREFIX().length());
				if (amountSTR.contains(config.getWIN_SUFFIX())) {
					amountSTR = amountSTR.substring(0, amountSTR.indexOf(config.getWIN_SUFFIX()));
				}
				amount = FormatAmount(amountSTR);

				// Add collect
				hand.addSeatCollect(player.getSeat(), amount);// Add player win amount

				return;
			} else if (!config.getTANK_TEXT().isEmpty() && strAction.contains(config.getTANK_TEXT())) {
				// Player plays quietly in the dark.
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.TANK, 0f);
				return;
			} else if (!config.getMUCK_TEXT().isEmpty() && strAction.contains(config.getMUCK_TEXT())) {
				// Player mucks [Jh 4d].
				String strCards = "";
				// A muck line with cards sets the player's cards and is recorded as SHOW. Without
				// brackets it falls through, and nothing is recorded.
				if (strAction.contains("[")) {
					strCards = strAction.substring(strAction.lastIndexOf("[") + "[".length(),
							strAction.lastIndexOf("]"));
					player.setCards(super.getCards(strCards));
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.SHOW, 0f);
					return;
				}
			} else if (strAction.contains(config.getREALLY_MUCK_TEXT1())) {
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.REALLYMUCK, 0f);
			} else if (strAction.contains(config.getTIE_PREFIX1())) {
				// Each tie and second-pot branch becomes a seat collect. The amount is the text
				// between the marker's last occurrence and the first WIN_SUFFIX after it.
				String amountSTR = subString(line, config.getTIE_PREFIX1(), config.getWIN_SUFFIX());
				amount = FormatAmount(amountSTR);
				// Add collect
				hand.addSeatCollect(player.getSeat(), amount);// Add player win amount
				return;
			} else if (strAction.contains(config.getTIE_PREFIX2())) {
				// Player ties for the pot with Two Pair, Queens and 8's [4656].
				String amountSTR = subString(line, config.getTIE_PREFIX2(), config.getWIN_SUFFIX());
				amount = FormatAmount(amountSTR);
				// Add collect
				hand.addSeatCollect(player.getSeat(), amount);// Add player win amount
				return;
			} else if (strAction.contains(config.getTIE_PREFIX3())) {
				String amountSTR = subString(line, config.getTIE_PREFIX3(), config.getWIN_SUFFIX());
				amount = FormatAmount(amountSTR);
				// Add collect
				hand.addSeatCollect(player.getSeat(), amount);// Add player win amount

				return;
			} else if (strAction.contains(config.getTIE_PREFIX4())) {
				// Player ties for the pot with a Flush, Ace high [1165].
				String amountSTR = subString(line, config.getTIE_PREFIX4(), config.getWIN_SUFFIX());
				amount = FormatAmount(amountSTR);
				// Add collect
				hand.addSeatCollect(player.getSeat(), amount);// Add player win amount

				return;
			} else if (strAction.contains(config.getTIE_PREFIX5())) {
				// Player ties for the pot with One pair, A's [1116].
				String amountSTR = subString(line, config.getTIE_PREFIX5(), config.getWIN_SUFFIX());
				amount = FormatAmount(amountSTR);
				// Add collect
				hand.addSeatCollect(player.getSeat(), amount);// Add player win amount

				return;
			} else if (strAction.contains(config.getWIN_SECOND_POT_PREFIX())
					|| strAction.contains(config.getWIN_SECOND_POT_PREFIX2())) {
				// Either second-pot marker is accepted. The first is tried, and when the second is
				// present its cut replaces the first.
				String amountSTR = subString(line, config.getWIN_SECOND_POT_PREFIX(), config.getWIN_SECOND_POT_SUFFIX());
				if (strAction.contains(config.getWIN_SECOND_POT_PREFIX2()))
					amountSTR = subString(line, config.getWIN_SECOND_POT_PREFIX2(), config.getWIN_SECOND_POT_SUFFIX());
				// Player wins a second pot [5460].
				amount = FormatAmount(amountSTR);
				// Add collect
				hand.addSeatCollect(player.getSeat(), amount);// Add player win amount

				return;

			} else if (strAction.contains(config.getTIE_PREFIX_WITH_POT_NUMBER())) {
				// Player ties for the nd pot with a Flush, Jack high [379].
				String amountSTR = subString(line, config.getTIE_PREFIX_WITH_POT_NUMBER(), config.getWIN_SUFFIX());
				// The first character of the cut text is dropped, and the rest is trimmed before
				// parsing.
				amountSTR = amountSTR.substring(1).trim();
				amount = FormatAmount(amountSTR);
				// Add collect
				hand.addSeatCollect(player.getSeat(), amount);// Add player win amount
				return;
			} else if (strAction.contains(config.getFINISH_PLACE_PREFIX())) {// finished in 4th [264].
				// A finish line inside a hand records a FINISH action with the place as its amount
				// and updates the game-level player's finish. Ordinal letters are stripped as in
				// loadSummary, so "4th" gives 4.
				String placeStr = strAction
						.substring(strAction.indexOf(config.getFINISH_PLACE_PREFIX()) + config.getFINISH_PLACE_PREFIX().length());
				if (!config.getFINISH_PLACE_SUFFIX().isEmpty()) {
					placeStr = placeStr.substring(0, placeStr.indexOf(config.getFINISH_PLACE_SUFFIX()));
				}
				int place = Integer.parseInt(placeStr.replace("st", "").replace("nd", "").replace("th", "")
						.replace("rd", "").replace("r", "").replace("e", "").replace("º", "").replace("°", ""));
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.FINISH, place);
				PokerPlayer playerFinish = game.getPlayer(player.getPseudo());
				if (playerFinish != null) {
					game.getPlayer(player.getPseudo()).setFinish(place);
				}
			} else if (strAction.contains(config.getREBUY_CASH_GAME())) {
				// Player rebuys chips [531].
				pseudo = line.substring(0, line.indexOf(config.getREBUY_CASH_GAME())).trim();
				player = hand.getPlayer(pseudo);
				amount = FormatAmount(line.substring(line.indexOf(config.getREBUY_CASH_GAME()) + config.getREBUY_CASH_GAME().length()).trim());
				if (!strAction.equals(line)) {
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.REBUY, amount);
				}
			} else if (line.contains(config.getIS_HAPPY()) || line.contains(config.getIS_ANGRY())
					|| line.contains(config.getIS_CONFUSED()) || line.contains(config.getIS_NEUTRAL())) {
			} else {
				// Emotion lines are ignored by the branch above; any other unmatched line is
				// logged with type 30.
				loggerError(line, 30);
			}

			// Branches that only set type and amount are recorded here. Branches that already
			// recorded an action or a collect return earlier.
			if (type != StatisticVariables.HandEventType.NONE) {
				super.addPokerAction(player, hand, type, amount);
			}
		} catch (Exception e) {
			loggerError("setPokerAction error for " + pseudo + ": " + line + e, 30);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Keeps the text after the last occurrence of prefix and before the first following suffix; an
	 * empty or missing marker leaves that side unchanged. Example: subString("a [x] b [y] c", "[",
	 * "]") gives "y".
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
	 * Manage the chat action
	 * 
	 * @param line
	 * @param hand
	 */
	protected void setTchatAction(String line, PokerHand hand, FullTiltConfigSessionsManager config) {
		try {
			// The speaker is the text before the last chat marker, and the message is the text
			// after it. Chat is stored only when a step exists and the pseudo names a seated
			// player.
			PokerStep step = hand.getLastStep();
			// Player said, "nice read"
			String pseudo = line.substring(0, line.lastIndexOf(config.getCHAT_PREFIX())).trim();

			PokerPlayer player = hand.getPlayer(pseudo);

			if (step != null && player != null) {
				// text after the chat prefix
				String tchat = line.substring(line.lastIndexOf(config.getCHAT_PREFIX()) + config.getCHAT_PREFIX().length());
				super.addTchat(player, hand, StatisticVariables.HandEventType.SAID, tchat);
			}

		} catch (Exception e) {
			loggerError(line + " [" + hand.getHandNum() + "]", 26);
		}
	}

	/**
	 * Manage summary
	 * 
	 * @param line
	 * @param hand
	 */
	protected void manageSummary(String line, PokerHand hand) {
		// *** SUMMARY ***

		if (hand.isOnlySummary())
			return;
		// Summary-only hands are skipped entirely. A muck line with brackets sets the mucking
		// player's cards and records MUCK; the pseudo starts after PSEUDO_PREFIX and is cut at "
		// (" when a position label follows.
		if (line.contains(config.getREALLY_MUCK_TEXT1() + " ")) {
			// Player mucks [Qd Qs].
			String strAction = line.substring(
					line.indexOf(config.getREALLY_MUCK_TEXT1() + " ") + config.getREALLY_MUCK_TEXT1().length() + 1);
			if (strAction.contains("[")) {
				try {
					strAction = strAction.substring(strAction.lastIndexOf("[") + "[".length(),
							strAction.lastIndexOf("]"));

					String pseudo = line
							.substring(line.indexOf(config.getPSEUDO_PREFIX()) + config.getPSEUDO_PREFIX().length());
					if (pseudo.contains(" (")) {
						pseudo = pseudo.substring(0, pseudo.indexOf(" ("));
					}
					PokerPlayer player = hand.getPlayer(pseudo);

					if (player != null) {
						player.setCards(super.getCards(strAction));
						super.addPokerAction(player, hand, StatisticVariables.HandEventType.MUCK, 0f);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					SelnolinUtils.error("ERROR ON LINE : " + line);
				}
			}
		}

		// Pot size
		// Total Pot: $25.63
		// Total Pot: $804 | Rake: $40
		if (line.startsWith(config.getTOTAL_POT_PREFIX())) {
			// Total pot line: the pot is the text between TOTAL_POT_PREFIX and TOTAL_POT_SUFFIX1,
			// and the rake, when present, is everything after RAKE_PREFIX. With matching markers,
			// "Total Pot: $804 | Rake: $40" gives pot 804 and rake 40.
			String mainPotStr = "0";
			try {
				String potStr = line.substring(
						line.indexOf(config.getTOTAL_POT_PREFIX()) + config.getTOTAL_POT_PREFIX().length());
				try {
					mainPotStr = potStr.substring(0, potStr.indexOf(config.getTOTAL_POT_SUFFIX1()));
				} catch (Exception e1) {
					loggerError(line, 31);
				}

				float potSize = FormatAmount(mainPotStr);
				// get pot and rake
				if (line.contains(config.getRAKE_PREFIX())) {
					String rakeSTR = line.substring(line.indexOf(config.getRAKE_PREFIX()) + config.getRAKE_PREFIX().length())
							.trim();
					float handRake = FormatAmount(rakeSTR);
					hand.setRake(handRake);
				}
				hand.setPotSize(potSize);
			} catch (Exception e) {
				loggerError(line, 31);
				SelnolinUtils.error(line);
				SelnolinUtils.error(e.getMessage(), e);
			}
		} else if (line.contains(config.getSEAT_SUMMARY_PREFIX())) {
			// Seat 7: Player (big blind) won ($3.05)
			// Seat 5: Player (button) showed [7d 7s] and won ($4.66) with a Two Pair, 4s and 7s
			// Seat 3: Player (big blind) didn't bet (folded on the Flop) mucked [9h]
			// Seat 2: Player (button) folded before the Flop (didn't bet)

			try {
				// Summary seat line: the seat number sits between SEAT_SUMMARY_PREFIX and either
				// suffix. A line with neither suffix is logged and skipped, and a number that
				// fails to parse leaves the seat at its starting value of 9.
				String strSeat = line.substring(
						line.indexOf(config.getSEAT_SUMMARY_PREFIX()) + config.getSEAT_SUMMARY_PREFIX().length());
				if (strSeat.contains(config.getSEAT_SUMMARY_SUFFIX1())) {
					strSeat = strSeat.substring(0, strSeat.indexOf(config.getSEAT_SUMMARY_SUFFIX1()));
				} else if (strSeat.contains(config.getSEAT_SUMMARY_SUFFIX2())) {
					strSeat = strSeat.substring(0, strSeat.indexOf(config.getSEAT_SUMMARY_SUFFIX2()));
				} else {
					loggerError(line, 31);
					return;
				}
				int seat = 9;
				try {
					seat = Integer.parseInt(strSeat);
				} catch (Exception e) {
					loggerError(line, 31);
				}

				// Cards shown in the summary overwrite that seat's cards from the last bracket
				// group; a seat with no player is only reported.
				if (line.contains(config.getSHOW_PREFIX1()) || line.contains(config.getSHOW_PREFIX2())) {// showed
					// Get the player cards
					PokerPlayer player = hand.getPlayer(seat);

					if (player == null) {
						SelnolinUtils.info("FullTiltSessionsManager.manageSummary() PLAYER NULL " + seat);// debug line
					} else {
						String strCards = line.substring(line.lastIndexOf("[") + "[".length(),
								line.lastIndexOf("]"));
						player.setCards(super.getCards(strCards));
					}
					if (line.contains(config.getSHOW_AND_WON())) {
					}
				}

				line = line.substring(line.indexOf(":") + 1).trim();

				PokerPlayer player = hand.getPlayer(seat);
				if (player == null) {
					loggerError(line, 31);
				}
				if (!config.getWIN_SUMMARY_PREFIX().isEmpty() && line.contains(config.getWIN_SUMMARY_PREFIX())) {

					if (hand.getWinnerSeats().isEmpty()) {
						String amountStr = line.substring(
								line.lastIndexOf(config.getWIN_SUMMARY_PREFIX()) + config.getWIN_SUMMARY_PREFIX().length(),
								line.length());
						if (amountStr.contains(config.getWITH_TEXT())) {
							amountStr = amountStr.substring(0, amountStr.indexOf(config.getWITH_TEXT()));
							return;
						}
						amountStr = amountStr.substring(0, amountStr.indexOf(config.getWIN_SUFFIX()));
					}
					return;
				} else if (line.contains("] and won ")// showed [Qh 6h] and won ($2.10) with a Flush, Queen high.
						|| line.contains("folded before the Flop") || line.contains("folded on the Flop")
						|| line.contains("folded on the Turn") || line.contains("folded on the River")
						|| line.contains("(folded)") || line.contains(" and lost ") || line.contains(" mucked [")) {
				}

			} catch (Exception e) {
				SelnolinUtils.error(line);
				SelnolinUtils.error(e.getMessage(), e);
			}
		} else if (line.contains(config.getRAKE_PREFIX())) {
			// A rake line on its own must start with RAKE_PREFIX, since only the prefix's length
			// is cut off before parsing.
			float handRake = FormatAmount(line.substring(config.getRAKE_PREFIX().length()).trim());
			hand.setRake(handRake);
		}
	}
}
