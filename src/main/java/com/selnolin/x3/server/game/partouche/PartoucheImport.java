/*
 * Imports one room's hand-history files and tournament summaries into the PokerGame held by
 * RoomImport. It reads two text layouts: V1, whose hand number sits on a "*** Historique des Mains
 * pour la partie" line, and V2, whose hands open with "*** Hand history for game ". loadGame picks
 * the layout from the first non-blank line and reads session data from the header through
 * getSession. It then rereads the file to find the hero and again to parse each hand with
 * getHandV1 or getHandV2, which route body lines to the seat, street and action handlers until a
 * blank line. A file that starts with a tournament summary goes to loadSummary, which writes
 * finishes and winnings onto stored tournaments.
 */
package com.selnolin.x3.server.game.partouche;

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
import com.selnolin.x3.server.game.partouche.common.PartoucheVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Permet d'importer les mains d'une session de jeu en ligne
 */
public class PartoucheImport extends RoomImport implements PartoucheVariables {

	/**
	 * Holds the board-card line that initStep reads after a V1 street header; getHandV1 and
	 * getHandV2 clear it before handling each body line.
	 */
	public String nextLine = "";
	/**
	 * Set by loadGame or loadHUDGame before any hand is parsed. The seat, hero and action parsers
	 * read it to choose delimiters and to decide whether seat numbers need shifting from
	 * zero-based to one-based.
	 */
	private boolean version2 = false;

	public PartoucheImport(final PokerGame game) {
		// The game passed in becomes the shared PokerGame that every parsing method of this class
		// fills.
		super(game);
	}

	public PokerVariables.Currency getCurrency(String blindesSTR) {
		// Looks for currency symbols anywhere in the text. A euro sign wins over a dollar sign
		// when both appear, and text with neither, such as "100/200", is treated as play money.
		PokerVariables.Currency currency;
		if (blindesSTR.contains("€")) {
			currency = PokerVariables.Currency.EURO;
		} else if (blindesSTR.contains("$")) {
			currency = PokerVariables.Currency.DOLLAR;
		} else {
			currency = PokerVariables.Currency.PLAYMONEY;
		}
		return currency;
	}

	/**
	 * methode qui charge le type de jeu de la session
	 * @param limitSTR String
	 * @param game PokerGame
	 */
	public void setGameTypeSession(final String limitSTR, final PokerGame game) {
		// Matching is by substring and order matters: "NL HOLD'EM" and "PL HOLD'EM" both contain
		// "L HOLD'EM", so the no-limit and pot-limit tests must run before the limit test, and "PL
		// OMAHA" before "L OMAHA". Text that matches none leaves the game's variant unchanged.
		if (limitSTR.contains("NL HOLD'EM")) {
			game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("PL HOLD'EM")) {
			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("L HOLD'EM")) {
			game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("PL OMAHA")) {
			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("L OMAHA")) {
			game.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		}
	}

	/**
	 * methode qui charge le type de jeu de la main.
	 * @param limitSTR String
	 * @param hand PokerHand
	 */
	public PokerHand loadGameTypeHand(final String limitSTR, final PokerHand hand) {
		// Uses the same ordered substring matching as setGameTypeSession but sets the variant on
		// the hand. The hand is returned so the call can be chained, and unmatched text leaves its
		// variant as it was.
		if (limitSTR.contains("NL HOLD'EM")) {
			hand.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("PL HOLD'EM")) {
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("L HOLD'EM")) {
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("PL OMAHA")) {
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("L OMAHA")) {
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		}
		return hand;
	}

	/**
	 * methode qui charge le type de jeu de la session (format V2)
	 * @param limitSTR String
	 * @param game PokerGame
	 */
	public void setGameTypeSessionV2(final String limitSTR, final PokerGame game) {
		// V2 headers use mixed case with a leading space. The space before the limit letter means
		// " L Hold'em" cannot match inside " NL Hold'em" or " PL Hold'em", because N or P sits
		// before the L there. The no-limit and pot-limit tests still run first.
		if (limitSTR.contains(" NL Hold'em")) {
			game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains(" PL Hold'em")) {
			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains(" L Hold'em")) {
			game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains(" PL Omaha")) {
			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains(" L Omaha")) {
			game.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		}
	}

	/**
	 * methode qui charge le type de jeu de la main (format V2).
	 * @param limitSTR String
	 * @param hand PokerHand
	 */
	public PokerHand loadGameTypeHandV2(final String limitSTR, final PokerHand hand) {
		// Same ordered V2 matching as setGameTypeSessionV2, applied to the hand, which is
		// returned. Text matching no label leaves the hand's variant untouched.
		if (limitSTR.contains(" NL Hold'em")) {
			hand.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains(" PL Hold'em")) {
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains(" L Hold'em")) {
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains(" PL Omaha")) {
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains(" L Omaha")) {
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		}
		return hand;
	}

	public String subCurrency(String s) {
		// Removes every euro and dollar sign, so "€0.50/€1" becomes "0.50/1". Other currency text
		// such as "EUR" is left for FormatAmount to strip.
		return s.replace("€", "").replace("$", "");
	}

	public String subString(String texte, String prefix, String suffix) {

		// Cuts after the last occurrence of the prefix, then before the first occurrence of the
		// suffix in what is left. An empty or missing marker skips that cut. Example: "a[b]c[d]e"
		// with "[" and "]" becomes "d]e", then "d".
		if (!prefix.isEmpty() && texte.contains(prefix)) {
			texte = texte.substring(texte.lastIndexOf(prefix) + prefix.length());
		}
		if (!suffix.isEmpty() && texte.contains(suffix)) {
			texte = texte.substring(0, texte.indexOf(suffix));
		}
		return texte;
	}

	private void loggerError(final String message, final int errorType) {
		// Routes every parsing problem in this class through RoomImport's error logger; the int
		// category is passed on unchanged.
		super.loggerErrorParsingHand(message, errorType);
	}

	/**
	 * on déteremine s'il s'agit d'une session SHOOT OUT.
	 */
	private boolean isShootOut(final String firstLine) {
		// Returns false for every line, so getSession never sets the shoot-out specialty.
		return false;
	}

	/**
	 * permet de charger un summary \ résumé de tournoi
	 */
	private void loadSummary(String firstLine, final BufferedReader buffer, final List<File> allFiles, final boolean keepBuffersForHud) throws Exception {

		// Values collected from the summary header. entries sizes the ranking arrays, so the
		// "Enrolled players: " line must come before the blank line that ends the header.
		long tid = 0;
		float buyIn = 0, rake = 0;
		int entries = 0;
		// Stays DOLLAR unless a "Buy-In: " line is found and getCurrency decides otherwise.
		PokerVariables.Currency currency = PokerVariables.Currency.DOLLAR;
		int placeHero = -1;
		float winHero = 0;
		// Stays at the epoch when no "Tournament started: " line appears; the year and month set
		// on the game are then taken from that instant.
		Timestamp dateSummary = new Timestamp(0);
		String line = firstLine;
		Float prizePool = 0f;

		try {
			// First pass: header lines up to the first blank line or the end of the file.
			// firstLine is handled here because loadGame has already taken it from the buffer.
			while (line != null && !line.isEmpty()) {

				if (line.contains("*** Summary for tournament ") && line.contains(" ***")) {
					// For "*** Summary for tournament 12345 ***" the text after the marker is cut
					// at " ***", giving the id 12345. Any non-numeric text throws into the outer
					// catch.
					String tidStr = line.substring(line.indexOf("*** Summary for tournament ") + "*** Summary for tournament ".length());
					tidStr = tidStr.substring(0, tidStr.indexOf(" ***"));
					tid = Long.parseLong(tidStr);
				} else {

				// The room banner and the "Tournament ... - ..." title carry nothing this method
				// stores.
				if (line.contains("Partouche Poker (Poker Partouche.fr)") || (line.startsWith("Tournament ") && line.contains(" - "))) {
						// ligne d'en-tête ignorée
					} else if (line.contains("Total prize pool: ")) {
						String prizePoolStr = line.substring(line.indexOf("Total prize pool: ") + "Total prize pool: ".length());
						// Takes everything after the marker as the pool, so "Total prize pool:
						// 500€" gives 500.
						prizePool = FormatAmount(prizePoolStr);

					} else if (line.contains("Buy-In: ")) {
					// Characters that are not letters, digits or allowed punctuation are turned
					// into €. getCurrency then sees a euro sign in the buy-in text.
					line = getFirstLineWithCorrectChar(line);
						String buyInStr = line.substring(line.indexOf("Buy-In: ") + "Buy-In: ".length());

						// on gère les rake
						currency = getCurrency(buyInStr);

						rake = 0;
						// Splits buy-in and rake on the first "+": "10€+1€" gives buy-in "10€" and
						// rake "1€", which FormatAmount turns into 10 and 1. With no "+" the rake
						// stays 0 and the whole text is the buy-in.
						final int index = buyInStr.indexOf("+");
						if (index > -1) {
							final String rakeStr = buyInStr.substring(index + "+".length());
							buyInStr = buyInStr.substring(0, index);
							rake = FormatAmount(rakeStr);
						} else {
							rake = 0;
						}
						buyIn = FormatAmount(buyInStr);
					} else if (line.contains("Tournament started: ")) {
						// on lit la date de début du tournoi
						String startStr = line.substring(line.indexOf("Tournament started: ") + "Tournament started: ".length());
						// " UTC" is appended so RoomImport parses the start time in that zone. The
						// same instant becomes the game start and dateSummary.
						final Timestamp dateTournament = new Timestamp(super.loadDateInMillis(startStr + " UTC", RoomVariables.RoomType.PARTOUCHE, false));

						game.setStartDate(dateTournament, false);
						dateSummary = dateTournament;

					} else if (line.contains("Enrolled players: ")) {
						String nbEntreesStr = line.substring(line.indexOf("Enrolled players: ") + "Enrolled players: ".length());
						// Only the number may follow the marker; anything else throws and ends the
						// import through the catch.
						entries = Integer.parseInt(nbEntreesStr);
					}
				}

				// Lines are trimmed, so a line holding only spaces counts as blank and ends the
				// header pass.
				line = buffer.readLine();
				if (line != null) {
					line = line.trim();
				}

			}

			// A place is stored at index place-1. A place above entries, or any ranking line when
			// entries was never read and is 0, throws out of bounds and is handled by the outer
			// catch.
			final String[] finishs = new String[entries];
			final float[] wins = new float[entries];

			// Second pass: ranking lines shaped "place: pseudo, amount". Lines without ": " are
			// skipped. These lines are not trimmed, so the place text is trimmed before parsing.
			while (line != null) {

				if (line.contains(": ")) {
					Float win = 0f;

					String pseudo = line.substring(line.indexOf(": ") + 2);
					if (pseudo.contains(", ")) {
						// The amount is taken after the last ", " and the pseudo ends at the first
						// one. "2: player1, 15€" gives pseudo "player1", win 15 and place 2,
						// stored at index 1. A line without ", " keeps the whole rest as the
						// pseudo and wins 0.
						final String amountWin = line.substring(line.lastIndexOf(", ") + 2);
						win = FormatAmount(getFirstLineWithCorrectChar(amountWin));
						pseudo = pseudo.substring(0, pseudo.indexOf(", "));
					}

					String placeStr = line.substring(0, line.indexOf(": "));
					final int place = Integer.parseInt(placeStr.trim());
					finishs[place - 1] = pseudo;
					wins[place - 1] = win;

				}
				line = buffer.readLine();
			}

			// Calendar.MONTH is zero-based, so the game's month is 0 for January.
			final Calendar dateSession = Calendar.getInstance();

			dateSession.setTime(dateSummary);
			game.setYear(dateSession.get(Calendar.YEAR));
			game.setMonth(dateSession.get(Calendar.MONTH));
			game.setStartDate(dateSummary, true);

			// on met à jour les tournois avec le classement
			for (int place = 1; place <= entries; place++) {

				final String pseudo = finishs[place - 1];
				if (pseudo != null && !pseudo.equals("")) {

					final PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(pseudo, RoomVariables.RoomType.PARTOUCHE);
					if (player != null) {


						// A player flagged by isPerso becomes the session's hero pseudo. When HUD
						// buffers are kept, an in-memory summary is also registered with placeHero
						// and winHero as they currently stand.
						if (player.isPerso()) {
							game.setPseudoHero(pseudo);
							if (keepBuffersForHud) {
								SelnolinApplication.getGameService().addSummaryInMemory(placeHero, winHero, tid, RoomVariables.RoomType.PARTOUCHE, rake, 0, entries, prizePool);
							}

						}
						// Looks up the stored tournament for this tid and player id, and falls
						// back to the file-monitoring service's game for the same room and tid.
						PokerGame gameTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid, player.getId());

						if (gameTmp == null) {
							gameTmp = SelnolinApplication.getFileMonitoringService().getGame(RoomVariables.RoomType.PARTOUCHE, tid, "");
						}

						if (gameTmp != null) {
							// Rewrites the stored tournament's header data: buyInWithRake is
							// buy-in plus rake, so 10 and 1 give 11. The entry count and prize
							// pool come from the header pass.
							game.setName(I18NManager.getMessage("logs.type.14") + " - " + gameTmp.getName());
							gameTmp.setBuyInWithRake(buyIn + rake);
							gameTmp.setRake(rake);
							gameTmp.setCurrency(currency);
							gameTmp.setNbPlayers(entries);
							gameTmp.setPrizepool(prizePool);

							// on met à jour le jeu
							gameTmp.getHero().setFinish(place);
							final float win = wins[place - 1];
							gameTmp.getHero().setAmountWon(win);

							SelnolinApplication.getGameService().updateTournament(gameTmp);
							SelnolinApplication.getGameService().updateTournamentSummaries(gameTmp);
						}
					}
				}

			}

		} catch (final Exception e) {
			// Any failure ends the summary import. The line being read is logged, together with
			// the name of the first file.
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 11);
			if (allFiles.size() > 0) {
				SelnolinUtils.info("RoomType.PARTOUCHE.loadSummary()" + allFiles.get(0).getName());
			}

		}

	}

	/**
	 * Charge les mains d'un fichier d'historique (format V1 ou V2),
	 * ou le summary d'un tournoi.
	 */
	public void loadGame(final List<File> allFiles, final boolean keepBuffersForHud) throws Exception {

		// Only the first file of the list is read; the whole list is stored on the game.
		final File file = allFiles.get(0);
		Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		BufferedReader buffer = new BufferedReader(reader);
		// Counts the cash sessions split off by time gaps in this file; getSession receives it
		// with each session's header.
		int numberOfCashGame = 1;

		try {

			this.game.setRoomType(RoomVariables.RoomType.PARTOUCHE);
			this.game.setFiles(allFiles);

			// on parcourt la session pour lire les infos
			String secondLine, thirdLine;
			String fourthLine, fiftLine;

			// on ignore les lignes vides
			String line, firstLine = null;
			// Leading blank lines are skipped. A file that is empty or all blank makes readLine
			// return null, so trim throws and the outer catch logs it.
			firstLine = buffer.readLine();

			while (firstLine.trim().isEmpty()) {
				firstLine = buffer.readLine();
			}

			// A V2 opening line sets the format flag. Anything that is neither V2 nor a summary is
			// treated as V1.
			if (firstLine.contains("*** Hand history for game ")) {
				this.version2 = true;
			} else {

				// Si HUD on ferme
				if (firstLine.contains("*** Summary for tournament ")) {
					// In HUD mode a summary file is only flagged and closed. Otherwise loadSummary
					// stores its results first. Either way the method returns here.
					if (keepBuffersForHud) {
						this.game.setSummary(true);
						buffer.close();
						reader.close();
						return;
					} else {
						loadSummary(firstLine, buffer, allFiles, keepBuffersForHud);
						this.game.setSummary(true);
					}
					buffer.close();
					reader.close();
					return;
				} else {
					this.version2 = false;

				}
			}

			// The three lines after the first non-blank line complete the session header read by
			// getSession.
			secondLine = buffer.readLine();
			thirdLine = buffer.readLine();
			fourthLine = buffer.readLine();

			getSession(firstLine, secondLine, thirdLine, fourthLine, file.getName(), numberOfCashGame);

			// Returning here still runs the finally block, so both streams get closed.
			if (this.game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
				loggerError("Session of unsupported games", 1);
				return;
			}

			final Boolean isLicenceOk;
			// Session type 2 is a cash game and 1 a tournament, as getSession sets them. Each type
			// is checked against its own RoomImport limit.
			if (this.game.getSessionType() == 2) {
				isLicenceOk = super.checkLimitCG(this.game, keepBuffersForHud);
			} else {
				isLicenceOk = super.checkLimitMTT(this.game, keepBuffersForHud);
			}
			if (!isLicenceOk) {

				// The log entry carries the tournament buy-in with rake, or the cash game big
				// blind, whichever limit was refused.
				loggerError(this.game.getSessionType() == 1 ? "BUYIN :" + this.game.getBuyInWithRake() : "bb : " + this.game.getBbCashGame(), 2);
				// on ferme le reader

				return;
			}

			// SI TOURNOI, on lit le numero de table
			if (this.game.getSessionType() == 1 && fourthLine.startsWith("Table ")) {
				if (this.game.getSessionType() == 1) {
					int numTable = 1;
					if (this.version2) {
						String numTableStr = fourthLine.substring(6);
						numTableStr = numTableStr.substring(0, numTableStr.indexOf(" "));
						numTable = Integer.parseInt(numTableStr);
					} else {
						numTable = Integer.parseInt(fourthLine.substring(6));
					}
					this.game.setTable(numTable);
				}
			}

			// on lit le nombre de places
			if (fourthLine.contains(" seats ")) {
				// The seat count is the last " - " field before " seats ": "Table X - 6 seats"
				// gives "Table X - 6", then 6.
				String nbSeatsStr = fourthLine.substring(0, fourthLine.indexOf(" seats "));
				nbSeatsStr = nbSeatsStr.substring(nbSeatsStr.lastIndexOf(" - ") + 3).trim();
				final int nbSeats = Integer.parseInt(nbSeatsStr);
				this.game.setNbSeats(nbSeats);
			}

			// For V2 names not starting with "trn", the text before the first two underscores and
			// after the last one is dropped. "hh_cash_my_table_01.txt" becomes "my_table", then
			// "MY TABLE". File names starting with "trn" set no tidTemp.
			if (this.version2 && !file.getName().startsWith("trn")) {
				String tidTemp = file.getName().substring(file.getName().indexOf("_") + 1);
				tidTemp = tidTemp.substring(tidTemp.indexOf("_") + 1);
				tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("_"));
				tidTemp = tidTemp.replace("_", " ");
				this.game.setTidTemp(tidTemp.toUpperCase());
			} else if (!file.getName().startsWith("trn")) {
				// V1 names only swap underscores for spaces and drop ".txt", so "my_table.txt"
				// becomes "my table".
				this.game.setTidTemp(file.getName().replace("_", " ").replace(".txt", ""));
			}

			// The header pass has moved the reader forward, so the file is closed and reopened to
			// search for the hero from the start.
			buffer.close();
			reader.close();

			reader = new InputStreamReader(new FileInputStream(allFiles.get(0)), "UTF-8");
			buffer = new BufferedReader(reader);

			// on relit le fichier pour trouver le hero
			while ((line = buffer.readLine()) != null) {

				// Only the first "Dealt to " line is used; setHeroSession sets the game's hero
				// pseudo from it.
				if (line != null && line.contains("Dealt to ")) {
					setHeroSession(line, this.game);
					buffer.close();
					reader.close();
					break;
				}
			}

			buffer.close();
			reader.close();

			// Third pass from the top of the file. Every hand is parsed here, including the lines
			// already used for the header.
			reader = new InputStreamReader(new FileInputStream(allFiles.get(0)), "UTF-8");
			buffer = new BufferedReader(reader);

			line = null;

			PokerHand hand = new PokerHand(this.game);
			Timestamp dateLastHand = null;

			// en cash game, on démarre une nouvelle session si plus de 10 minutes
			// séparent deux mains

			while ((line = buffer.readLine()) != null) {

				// Counts the line that starts each loop turn; the hand parsers count the body
				// lines they read themselves.
				this.game.addLineRead();

				if (!this.version2) {

					// Splitting needs a previous kept hand, a cash game and a banner line. Ten
					// minutes are 1000*60*10 = 600000 ms: a hand starting 10 min 1 s after the
					// last kept one gives 601000 and opens a new session.
					if (dateLastHand != null && this.game.getSessionType() == 2 && line.contains("Partouche Poker"))
					{
						final Timestamp dateNewHand = new Timestamp(loadDateInMillis(line, this.game));

						final long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();

						if (nbMillis > (1000 * 60 * 10)) {
							numberOfCashGame++;

							// ON sauve la session
							if (!keepBuffersForHud) {
								// The finished session is saved before resetSession clears it,
								// except in HUD mode.
								this.game.save(1, true);
							}

							// on relit l'en-tête de la session; the mark lets getHandV1 read these
							// lines again as the hand's header.
							buffer.mark(8192);
							secondLine = buffer.readLine();
							this.game.addLineRead();
							thirdLine = buffer.readLine();
							this.game.addLineRead();
							fourthLine = buffer.readLine();
							this.game.addLineRead();
							// reset rewinds to the mark. It fails if more than 8192 characters
							// were read since mark, which three header lines are expected to stay
							// under.
							buffer.reset();

							// getSession rebuilds the id, name and blinds for the new session from
							// the banner and the three rewound lines.
							this.game.resetSession();
							getSession(line, secondLine, thirdLine, fourthLine, file.getName(), numberOfCashGame);

							// The hero pseudo is read before it is used again, and a fresh hero
							// player is built so the new session keeps the same hero.
							final String pseudoHero = this.game.getPseudoHero();
							final PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.PARTOUCHE);
							this.game.setHero(ownerPlayer);
							this.game.setPseudoHero(pseudoHero);

							// Cleared so the next hand cannot trigger another split; the gap is
							// measured again from the hand after it.
							dateLastHand = null;
						}
					}

					// getHandV1 receives the banner line and reads its own header lines from the
					// buffer.
					hand = getHandV1(line, buffer, keepBuffersForHud);
				} else {

					secondLine = buffer.readLine();
					this.game.addLineRead();
					thirdLine = buffer.readLine();
					this.game.addLineRead();
					fourthLine = buffer.readLine();
					this.game.addLineRead();
					fiftLine = buffer.readLine();
					this.game.addLineRead();

					if (dateLastHand != null && this.game.getSessionType() == 2 && (line.contains("Partouche Poker") || line.contains("*** Hand history for game ")))
					{
						Timestamp dateNewHand;
						// The fifth header line holds "Game started " with a time read in CET.
						// When it is missing, the time comes from the first line after " - " in
						// UTC.
						if (fiftLine.contains("Game started ")) {
							final String startStr = fiftLine.substring(fiftLine.indexOf("Game started ") + "Game started ".length());
							dateNewHand = new Timestamp(super.loadDateInMillis(startStr + " CET", RoomVariables.RoomType.PARTOUCHE, false));
						} else {
							dateNewHand = new Timestamp(loadDateInMillis(line, this.game));
						}
						final long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();

						if (nbMillis > (1000 * 60 * 10)) {
							numberOfCashGame++;

							// ON sauve la session
							if (!keepBuffersForHud) {
								this.game.save(1, true);
							}

							this.game.resetSession();
							// Unlike V1, V2 already holds the four header lines in variables, so
							// no mark and reset are needed before rebuilding the session.
							getSession(line, secondLine, thirdLine, fourthLine, file.getName(), numberOfCashGame);

							final String pseudoHero = this.game.getPseudoHero();
							final PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.PARTOUCHE);
							this.game.setHero(ownerPlayer);
							this.game.setPseudoHero(pseudoHero);

							dateLastHand = null;
						}
					}

					hand = getHandV2(line, secondLine, thirdLine, fourthLine, fiftLine, buffer, keepBuffersForHud);
				}

				// si null, on ne l'enregistre pas

				if (hand != null) {
					this.game.addHand(hand, false, true);
					dateLastHand = hand.getStartDate();
				}

			}

			// For V1 the seat count is rounded up to a table size: 3 becomes 4, 5 becomes 6 and
			// anything above 6 becomes 10. Other counts, such as 2, 4 or 6, stay as read.
			if (!this.version2) {
				// REGLE SPECIALE :
				if (this.game.getNbSeats() == 3) {
					this.game.setNbSeats(4);
				} else if (this.game.getNbSeats() == 5) {
					this.game.setNbSeats(6);
				} else if (this.game.getNbSeats() > 6) {
					this.game.setNbSeats(10);
				}

				// A V1 tournament on a table other than 1 is renamed "Tournoi table N", replacing
				// the name built by buildNameMTT.
				if (this.game.getSessionType() == 1) {
					if (this.game.getTable() != 1) {
						this.game.setName("Tournoi table " + this.game.getTable());
					}
				}
			}

		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				// Closing again after the earlier explicit closes is harmless, and any close
				// failure is ignored.
				reader.close();
			} catch (final Exception ee) {
			}

			try {
				buffer.close();
			} catch (final Exception ee) {
			}

		}  
	}

	/**
	 * Kept open between loadHUDGame calls so each call continues from where the last one stopped;
	 * destroy closes them. loadGame uses its own local reader and buffer under the same names.
	 */
	Reader reader = null;
	BufferedReader buffer = null;

	@Override
	public void destroy() {
		// Each close sits in its own try, so a null or failing reader does not stop the buffer
		// from being closed.
		try {
			reader.close();
		} catch (final Exception ee) {
		}

		try {
			buffer.close();
		} catch (final Exception ee) {
		}

	}

	/**
	 * HudDashboard Server : on va charger les différentes Hands.
	 */
	public void loadHUDGame(final File file, final RoomVariables.RoomType roomType) throws Exception {

		try {
			String secondLine;
			Timestamp dateLastHand = null;
			String line = null;
			String thirdLine;
			String fourthLine;
			String fiftLine;

			// Opened only on the first call. Later calls read only lines appended since then.
			// FileReader decodes with the platform default charset, while loadGame uses UTF-8.
			if (this.reader == null) {
				this.reader = new FileReader(file);
				this.buffer = new BufferedReader(this.reader);
			}
			final List<PokerHand> hands = new ArrayList<PokerHand>();
			int nbNewLines = 0;
			while ((line = this.buffer.readLine()) != null) {
				nbNewLines++;
				// Only V2 hand headers start a hand here; the four following header lines are read
				// before getHandV2 parses the body.
				if (line.contains("*** Hand history for game ")) {
					this.version2 = true;
					secondLine = this.buffer.readLine();
					nbNewLines++;

					thirdLine = this.buffer.readLine();
					nbNewLines++;

					fourthLine = this.buffer.readLine();
					nbNewLines++;

					fiftLine = this.buffer.readLine();
					nbNewLines++;

					// keepBuffersForHud is passed as true, and each kept hand is added to the game
					// with addHand's first flag set to true.
					final PokerHand hand = getHandV2(line, secondLine, thirdLine, fourthLine, fiftLine, this.buffer, true);
					if (hand != null) {
						this.game.addHand(hand, true, true);
						if (dateLastHand != null && this.game.getSessionType() == 2) {
							final Timestamp dateCurrentHand = new Timestamp(loadDateInMillis(line, this.game));
							final long nbMillis = dateCurrentHand.getTime() - dateLastHand.getTime();

							if (nbMillis > (1000 * 60 * 10)) {
								hands.clear();
							}
						}
					}
				}
			}

			// Line counts are added to the game only when hands holds at least one hand.
			if (hands.size() > 0) {
				this.game.addLinesRead(nbNewLines);
			}

			for (final PokerHand hand : hands) {
				this.game.addHand(hand, true, true);
			}

		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * On lit l'id tournoi
	 * // **** Historique des Mains pour la partie 27290725587 ****
	 */
	private long loadGameIDTournament(String line) {
		try {
			// Dashes in the number are removed, so "272-907" gives 272907. Any failure logs the
			// line and returns RoomImport's session error id, which is incremented first.
			String idTournoi = "0";
			idTournoi = line.substring(line.indexOf(" Mains pour la partie ") + " Mains pour la partie ".length());
			idTournoi = idTournoi.substring(0, idTournoi.indexOf(" ***"));
			idTournoi = idTournoi.replace("-", "");
			return Long.parseLong(idTournoi);
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 22);
			incrementSessionErrorId();
			return getSessionErrorId();
		}
	}

	/**
	 * On lit l'id tournoi (format V2) : la valeur entre " (" et ")("
	 */
	private long loadGameIDTournamentV2(String line) {
		try {
			String idTournoi = "0";
			// Takes the text between the first " (" and the next ")(": "Sunday (12345)(...)" gives
			// 12345. Failures fall back to the session error id, as in the V1 reader.
			idTournoi = line.substring(line.indexOf(" (") + " (".length());
			idTournoi = idTournoi.substring(0, idTournoi.indexOf(")("));
			idTournoi = idTournoi.replace("-", "");
			return Long.parseLong(idTournoi);
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 22);
			incrementSessionErrorId();
			return getSessionErrorId();
		}
	}

	/**
	 * LOAD ID CASH GAME V2
	 * //"*** Hand history for game 2743032943 ***"
	 * @param line
	 * @param game
	 * @return
	 */
	private long loadGameIDCashGameV2(String line, PokerGame game) {
		try {
			String idCashGame = "0";

			// The offset is the marker length, 3 + 18 + 5 = 26 characters, so for "*** Hand
			// history for game 2743032943 ***" the text after it, cut at " ***", gives 2743032943.
			idCashGame = line.substring(line.indexOf("***" + " Hand history for " + "game ") + "***".length() + " Hand history for ".length() + "game ".length());
			idCashGame = idCashGame.substring(0, idCashGame.indexOf(" ***"));

			idCashGame = idCashGame.replace("-", "");

			return Long.parseLong(idCashGame);
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 22);
			incrementSessionErrorId();
			return getSessionErrorId();
		}
	}

	/**
	 * On lit l'id de la cach game / Table !!
	 * // **** Historique des Mains pour la partie 27290725587 ****
	 */
	private long loadGameIDCashGame(String line, PokerGame game) {
		try {
			String idCashGame = "0";
			// Same extraction as loadGameIDTournament, but for the cash table's header line.
			// Failures also return a freshly incremented session error id.
			idCashGame = line.substring(line.indexOf(" Mains pour la partie ") + " Mains pour la partie ".length());
			idCashGame = idCashGame.substring(0, idCashGame.indexOf(" ***"));

			idCashGame = idCashGame.replace("-", "");

			return Long.parseLong(idCashGame);
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 22);
			incrementSessionErrorId();
			return getSessionErrorId();
		}
	}

	protected long loadGameIDCashGameOnFile(final String nameFile) {
		String dateStr = nameFile.substring(0, 0);

		
		long tid = Long.parseLong(dateStr + "" + nameFile.hashCode());

		return tid;
	}

	/**
	 * on remplace les caractères non reconnus par €
	 */
	private String getFirstLineWithCorrectChar(String line) {
		String lineReturn = "";
		// Character.getNumericValue returns -1 only for characters with no digit or letter value,
		// so digits and letters are always kept. Other characters are kept only if they are in the
		// allowed punctuation list; anything else, for example '$' or ',', becomes €.
		for (int i = 0; i < line.length(); i++) {
			final Character c = line.charAt(i);
			if (Character.getNumericValue(c) == -1) {
				if (c != ' ' && c != '.' && c != '&' && c != '#' && c != '*' && c != ':' && c != 'é' && c != 'è' && c != '!' && c != '(' && c != ')' && c != '[' && c != ']' && c != '/' && c != '-' && c != '\'' && c != '+') {
					lineReturn += "€";
				} else {
					lineReturn += c;
				}
			} else {
				lineReturn += c;
			}
		}
		return lineReturn;
	}

	/**
	 * Lit les informations de la session (tournoi ou cash game) dans l'en-tête
	 */
	protected void getSession(String firstLine, final String secondLine, String thirdLine, final String fourthLine, final String nameFile, final int numberOfCashGame) {
		try {
			// The third line is normalised first because currency detection and amount parsing
			// below both read it.
			thirdLine = getFirstLineWithCorrectChar(thirdLine);

			if (this.version2) {
				// In V2 a third line containing "Tournament " means a tournament. Any other third
				// line is read as a cash game.
				if (thirdLine.contains("Tournament ")) {
					final long tid = loadGameIDTournamentV2(thirdLine);
					this.game.setTid(tid);

					this.game.setSessionType(1);

					// The name is the text between "Tournament " and the first " (".
					String nameTournament = thirdLine.substring(thirdLine.indexOf("Tournament ") + "Tournament ".length());
					nameTournament = nameTournament.substring(0, nameTournament.indexOf(" ("));
					this.game.setName(nameTournament);

					// on copie la ligne de l'article / buyin
					String buyInStr = thirdLine.substring(thirdLine.indexOf(" - Buyin ") + " - Buyin ".length());
					buyInStr = buyInStr.substring(0, buyInStr.indexOf(" - "));

					// on gère les rake
					final PokerVariables.Currency currency = getCurrency(buyInStr);

					float rake = 0;

					final int index = buyInStr.indexOf("+");
					if (index > -1) {
						final String rakeStr = buyInStr.substring(index + "+".length());
						buyInStr = buyInStr.substring(0, index);
						rake = FormatAmount(rakeStr);
					} else {
						rake = 0;
					}

					final float buyIn = FormatAmount(buyInStr);

					this.game.setCurrency(currency);
					this.game.setBuyInWithRake(rake + buyIn);
					this.game.setRake(rake);

				} else {

					// Cash game ids come from the V2 first line, not the third.
					final long idSession = loadGameIDCashGameV2(firstLine, this.game);
					this.game.setTid(idSession);
					this.game.setSessionType(2);

					// on lit le nom de la table et le nombre de places
					if (fourthLine.startsWith("Table ")) {
						// "Table Paris (12) - 6 seats" gives the name "Paris " (cut at "(") and 6
						// seats. The seat number must be followed by a space, otherwise parsing
						// throws into the catch.
						String nameSeatsStr = fourthLine.substring("Table ".length());
						if (nameSeatsStr.contains(" - ")) {
							String name = nameSeatsStr.substring(0, nameSeatsStr.indexOf(" - "));

							if (name.contains("(") && name.contains(")")) {
								name = name.substring(0, name.indexOf("("));
							}
							this.game.setName(name);
							String nbSeatsStr = nameSeatsStr.substring(nameSeatsStr.indexOf(" - ") + 3);
							final int nbSeats = Integer.parseInt(nbSeatsStr.substring(0, nbSeatsStr.indexOf(" ")));
							this.game.setNbSeats(nbSeats);
						}
					}

					String limitCashSTR = thirdLine;
					// The variant labels are removed, then the currency is read and its symbols
					// stripped. "€0.50/€1 NL Hold'em" becomes "€0.50/€1", then "0.50/1", giving
					// EURO with small blind 0.5 and big blind 1.
					limitCashSTR = limitCashSTR.replace(" NL Hold'em", "").replace(" PL Hold'em", "").replace(" L Hold'em", "").replace(" PL Omaha", "").replace(" L Omaha", "");

					final PokerVariables.Currency currency = getCurrency(limitCashSTR);
					limitCashSTR = subCurrency(limitCashSTR);
					this.game.setCurrency(currency);

					final int indexSeparator = limitCashSTR.indexOf("/");
					String sbStr = limitCashSTR.substring(0, indexSeparator);
					String bbStr = limitCashSTR.substring(indexSeparator + "/".length()).trim();

					// The small blind is the last space-separated token before "/". The big blind
					// ends at ", " or at the first space, so text around the stakes is ignored.
					if (sbStr.contains(" ")) {
						sbStr = sbStr.substring(sbStr.lastIndexOf(" ") + 1);
					}

					if (bbStr.contains(", ")) {
						bbStr = bbStr.substring(0, bbStr.indexOf(", "));
					} else if (bbStr.contains(" ")) {
						bbStr = bbStr.substring(0, bbStr.indexOf(" "));
					}
					// A leading "(" around the stakes is dropped before the small blind is parsed.
					final float sb = FormatAmount(sbStr.replace("(", ""));
					final float bb = FormatAmount(bbStr);
					this.game.setSbCashGame(sb);
					this.game.setBbCashGame(bb);

					// The cash game name is built from the table name before the variant is set
					// from the original third line.
					super.buildNameCASH(this.game, this.game.getName(), RoomVariables.RoomType.PARTOUCHE);
					setGameTypeSessionV2(thirdLine, this.game);
				}

			} else {

				// SI TOURNOI, on lit le numero de table
				if (fourthLine.startsWith("Table ")) {
					try {
						Integer.parseInt(fourthLine.substring(6));
						this.game.setSessionType(1);
					} catch (final Exception e) {
						this.game.setSessionType(2);
					}
				}

				if (this.game.getSessionType() == 1) {

					// The tournament id comes from the V1 second line.
					final long tid = loadGameIDTournament(secondLine);
					this.game.setTid(tid);

					this.game.setSessionType(1);

					// on force le nom de la session
					super.buildNameMTT(false, this.game, "", RoomVariables.RoomType.PARTOUCHE);

					if (this.isShootOut(firstLine)) {
						this.game.setGameSpecialty(FilterVariables.GameSpecialty.SHOOTOUT_TYPE);
					}

					setGameTypeSession(thirdLine, this.game);
				} else {

					// The V1 cash game id also comes from the second line.
					final long idSession = loadGameIDCashGame(secondLine, this.game);
					this.game.setTid(idSession);

					String limitCashSTR = thirdLine;
					// V1 labels are upper case. " €1/€2 - NL HOLD'EM" loses its label, is trimmed
					// to "€1/€2 -" and then loses " -", leaving "€1/€2".
					limitCashSTR = limitCashSTR.replace("NL HOLD'EM", "").replace("PL HOLD'EM", "").replace("L HOLD'EM", "").replace("PL OMAHA", "").replace("L OMAHA", "");
					limitCashSTR = limitCashSTR.trim().replace(" -", "");

					final PokerVariables.Currency currency = getCurrency(limitCashSTR);
					limitCashSTR = subCurrency(limitCashSTR);
					this.game.setCurrency(currency);

					final int indexSeparator = limitCashSTR.indexOf("/");
					String sbStr = limitCashSTR.substring(0, indexSeparator);
					String bbStr = limitCashSTR.substring(indexSeparator + "/".length()).trim();

					if (sbStr.contains(" ")) {
						sbStr = sbStr.substring(sbStr.lastIndexOf(" ") + 1);
					}

					if (bbStr.contains(", ")) {
						bbStr = bbStr.substring(0, bbStr.indexOf(", "));
					} else if (bbStr.contains(" ")) {
						bbStr = bbStr.substring(0, bbStr.indexOf(" "));
					}

					final float sb = FormatAmount(sbStr.replace("(", ""));
					final float bb = FormatAmount(bbStr);
					this.game.setSbCashGame(sb);
					this.game.setBbCashGame(bb);

					// on lit le nom de la table
					final String nameTable = fourthLine.substring(6);
					this.game.setName(nameTable);

					super.buildNameCASH(this.game, nameTable, RoomVariables.RoomType.PARTOUCHE);
					setGameTypeSession(thirdLine, this.game);

				}
			}
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(firstLine, 22);
		}
	}

	/**
	 * Lit la date placée après le premier " - " de la ligne (heure UTC)
	 */
	private long loadDateInMillis(String line, final PokerGame game) {
		try {
			// The date is the text after the first " - ", parsed in UTC. On failure 0 is returned,
			// which gives an epoch timestamp.
			String date = line.substring(line.indexOf(" - ") + " - ".length());
			return super.loadDateInMillis(date + " UTC", RoomVariables.RoomType.PARTOUCHE, false);
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 20);
		}
		return 0;
	}

	/**
	 * Lit une main au format V1 ("*** Historique des Mains pour la partie ... ***")
	 */
	protected PokerHand getHandV1(String firstLine, final BufferedReader buffer, final boolean keepBuffersForHud) {
		try {
			final PokerHand hand = new PokerHand(this.game);

			String secondLine = "";
			String thirdLine = "";
			String fourthLine = "";

			// Blank lines before a hand are skipped. The first non-blank line is the banner, and
			// the next three hold the hand number, the date and blinds, and the table.
			do {
				if (!firstLine.trim().isEmpty()) {
					secondLine = buffer.readLine();
					thirdLine = buffer.readLine();
					fourthLine = buffer.readLine();
					hand.setStartDate(new Timestamp(loadDateInMillis(thirdLine, this.game)));

					// Limitaion pour les variants du jeu
					if (hand.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
						SelnolinUtils.error("NOT HOLDEM");
						return null;
					}

					String strNum = "";
					try {
						// The number is the text between the French marker and " ***", with dashes
						// removed. If either step fails, the error is logged and the hand number
						// is not set.
						strNum = secondLine.substring(secondLine.indexOf("*** Historique des Mains pour la partie ") + "*** Historique des Mains pour la partie ".length());
						strNum = strNum.substring(0, strNum.indexOf(" ***"));
					} catch (final Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
						loggerError(firstLine, 22);
					}

					try {
						strNum = strNum.replace("-", "");
						hand.setHandNum(Long.parseLong(strNum));
					} catch (final Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
						loggerError(firstLine, 22);
					}

					// When RoomImport's isHandAttempted returns false, the hand is dropped as
					// null.
					if (!super.isHandAttempted(hand)) {
						return null;
					}

					// Tournament hands carry their own table number; "Table 5" gives 5.
					if (fourthLine.startsWith("Table ")) {
						if (this.game.getSessionType() == 1) {
							int numTable = 1;
							numTable = Integer.parseInt(fourthLine.substring("Table ".length()));

							hand.setTable(numTable);
						}
					}

					// si tournoi
					if (this.game.getSessionType() == 1) {
						String blindesStr = "6/66";

						blindesStr = thirdLine;

						float smallBlind = 0;
						float bigBlind = 0;

						if (blindesStr.contains(",se ante: ")) {
							final String anteStr = blindesStr.substring(blindesStr.indexOf(", ante: ") + 8);
							final float ante = Float.parseFloat(anteStr.substring(0, anteStr.indexOf(",")));
							hand.setAnte(ante);
						}

						// The blinds are the first word after "Blinds ": "Blinds 100/200 - ..."
						// gives "100/200", so small blind 100 and big blind 200.
						blindesStr = blindesStr.substring(blindesStr.indexOf("Blinds ") + "Blinds ".length());
						blindesStr = blindesStr.substring(0, blindesStr.indexOf(" "));
						smallBlind = Float.parseFloat(blindesStr.split("/")[0]);

						if (blindesStr.contains("(+")) {
							final String anteStr = blindesStr.substring(blindesStr.indexOf("(+") + 2, blindesStr.indexOf(")"));
							final float ante = Float.parseFloat(anteStr);
							hand.setAnte(ante);
							blindesStr = blindesStr.substring(0, blindesStr.indexOf(" "));
						}

						bigBlind = Float.parseFloat(blindesStr.split("/")[1]);

						// A failure to set the blinds is logged but the hand keeps being parsed.
						try {
							hand.setSmallBlind(smallBlind);
							hand.setBigBlind(bigBlind);
						} catch (final Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
							loggerError(firstLine, 28);
						}
					} else {
						// on affecte les blindes par defaut en cash game
						hand.setSmallBlind(this.game.getSbCashGame());
						hand.setBigBlind(this.game.getBbCashGame());
					}

					String line = "";
					// The body runs until a blank line or the end of the file. Each line is
					// normalised and counted before it is handed on.
					while ((line = buffer.readLine()) != null) {
						if (line.trim().length() == 0) {
							break;
						}

						line = getFirstLineWithCorrectChar(line);
						this.nextLine = "";
						this.game.addLineRead();

						String strButton = "1";
						// on lit la seat du button
						if (line.contains("Seat ") && line.contains(" is the button")) {
							strButton = line.substring(line.indexOf("Seat ") + "Seat ".length());
							strButton = strButton.substring(0, strButton.indexOf(" is the button"));
							hand.setButtonSeat(Integer.parseInt(strButton));
						} // on va lire le joueur
						else if (line.contains("Seat ") && !hand.isOnlySummary()) {
							if (!line.contains(" ( new player )")) {

								if (this.game.getSessionType() == 1) {
									initSeatMTT(line, hand);
								} else {
									initSeatCashGame(line, hand);
								}
							}
						} // on va lire la ligne de l'etape
						else if (line.contains("** ")) {
							initStep(line, hand, buffer);
						} // lignes ignorées
						else if (line.startsWith("User: ") || line.startsWith("---") || line.startsWith("Dealing pocket cards") || line.startsWith("Total number of players: ") || line.contains(" timed out!") || line.contains(" a rejoint la table") || line.contains(" timed out€") || line.contains(" sits out") || line.contains(" secondes suppl€mentaires pour agir") || line.contains("Partouche Poker (Poker Partouche.fr)") || line.contains("User ") && line.contains(" at seat ")) {

						} else {
							// on va lire la ligne normale
							manageStep(line, hand, buffer);
						}

					}

					// A hand is returned only when a hero was found and RoomImport's endOfHand
					// accepts it; otherwise null.
					if (hand.getHero() != null) {
						if (super.endOfHand(hand, keepBuffersForHud)) {
							return hand;
						}
					}
					return null;

				}
				// Only reached for a blank first line. The next line is tried, and null is
				// returned at the end of the file.
				firstLine = buffer.readLine();
			} while (firstLine != null);

			return null;
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("Error in getting hand :" + firstLine, 50);
			return null;
		}

	}

	/**
	 * Lit une main au format V2 ("*** Hand history for game ... ***")
	 */
	protected PokerHand getHandV2(String firstLine, String secondLine, String thirdLine, String fourthLine, String fiftLine, final BufferedReader buffer, final boolean keepBuffersForHud) {
		try {
			final PokerHand hand = new PokerHand(this.game);

			// When the given first line is blank, all five header lines are read again from the
			// next line on. The end of the file returns null.
			while (firstLine.trim().isEmpty()) {
				firstLine = buffer.readLine();
				if (firstLine == null) {
					return null;
				}

				secondLine = buffer.readLine();
				thirdLine = buffer.readLine();
				fourthLine = buffer.readLine();
				fiftLine = buffer.readLine();
			}

			// A hand with fewer than five header lines is dropped.
			if (fiftLine == null) {
				return null;
			}

			// Limitaion pour les variants du jeu
			if (hand.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
				SelnolinUtils.error("NOT HOLDEM");
				return null;
			}

			String strNum = "";
			try {
				PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;

				// on cré l'object step
				final PokerStep step = new PokerStep(stepType, hand);
				hand.addStep(step);
				// Same 26-character offset as loadGameIDCashGameV2: the hand number lies between
				// the marker and " ***", and dashes are then removed.
				strNum = firstLine.substring(firstLine.indexOf("***" + " Hand history for " + "game ") + "***".length() + " Hand history for ".length() + "game ".length());
				strNum = strNum.substring(0, strNum.indexOf(" ***"));
			} catch (final Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				loggerError(firstLine, 22);
			}

			try {
				strNum = strNum.replace("-", "");
				hand.setHandNum(Long.parseLong(strNum));
			} catch (final Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				loggerError(firstLine, 22);
			}

			// SI MAIN DEJA IMPORTEE, on rend null
			if (!super.isHandAttempted(hand)) {
				SelnolinUtils.error("HAND EVER IMPORTED");
				return null;
			}

			// SI TOURNOI, on lit le numero de table
			if (fourthLine.startsWith("Table ")) {
				if (this.game.getSessionType() == 1) {
					int numTable = 1;

					// V2 table lines continue after the number, so "Table 7 - 9 seats" gives 7.
					String numTableStr = fourthLine.substring("Table ".length());
					numTableStr = numTableStr.substring(0, numTableStr.indexOf(" "));

					numTable = Integer.parseInt(numTableStr);
					hand.setTable(numTable);
				}
			}

			// si tournoi
			if (this.game.getSessionType() == 1) {
				String blindesStr = "6/66";

				blindesStr = thirdLine;

				float smallBlind = 0;
				float bigBlind = 0;

				// The fifth header line gives the start time in CET. When it is missing, the start
				// date is not set here.
				if (fiftLine.contains("Game started ")) {
					String startStr = fiftLine.substring(fiftLine.indexOf("Game started ") + "Game started ".length());
					final Timestamp dateTournament = new Timestamp(super.loadDateInMillis(startStr + " CET", RoomVariables.RoomType.PARTOUCHE, false));

					hand.setStartDate(dateTournament);
				}

				// The blinds follow " Level " and end at " - ", and the level number is dropped.
				// "Level 3 50/100 - ..." gives "3 50/100", then "50/100", so small blind 50 and
				// big blind 100.
				blindesStr = blindesStr.substring(blindesStr.indexOf(" Level ") + " Level ".length());
				blindesStr = blindesStr.substring(0, blindesStr.indexOf(" - "));
				blindesStr = blindesStr.substring(blindesStr.indexOf(" ") + 1);
				smallBlind = Float.parseFloat(blindesStr.split("/")[0]);

				// An ante written as "(+25)" inside the blind text gives ante 25.
				if (blindesStr.contains("(+")) {
					final String anteStr = blindesStr.substring(blindesStr.indexOf("(+") + 2, blindesStr.indexOf(")"));
					final float ante = Float.parseFloat(anteStr);
					hand.setAnte(ante);
					blindesStr = blindesStr.substring(0, blindesStr.indexOf(" "));
				}

				bigBlind = Float.parseFloat(blindesStr.split("/")[1]);

				try {
					hand.setSmallBlind(smallBlind);
					hand.setBigBlind(bigBlind);
				} catch (final Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
					loggerError(firstLine, 28);
				}
			} else {

				if (fiftLine.contains("Game started ")) {
					String startStr = fiftLine.substring(fiftLine.indexOf("Game started ") + "Game started ".length());
					final Timestamp dateTournament = new Timestamp(super.loadDateInMillis(startStr + " CET", RoomVariables.RoomType.PARTOUCHE, false));
					hand.setStartDate(dateTournament);
				}

				// on affecte les blindes par defaut en cash game
				hand.setSmallBlind(this.game.getSbCashGame());
				hand.setBigBlind(this.game.getBbCashGame());
			}

			String line = "";
			while ((line = buffer.readLine()) != null) {
				if (line.trim().length() == 0) {
					break;
				}

				line = getFirstLineWithCorrectChar(line);
				this.nextLine = "";
				this.game.addLineRead();

				String strButton = "1";
				// on lit la seat du button
				if (line.contains("Seat ") && line.contains(" is the button")) {
					strButton = line.substring(line.indexOf("Seat ") + "Seat ".length());
					strButton = strButton.substring(0, strButton.indexOf(" is the button"));
					// V2 seats count from zero, so "Seat 0 is the button" becomes 1, in step with
					// the +1 shift in the seat readers.
					hand.setButtonSeat(Integer.parseInt(strButton) + 1);
				} // on va lire le joueur
				else if (line.contains("Seat ") && !hand.isOnlySummary()) {
					if (!line.contains(" ( new player )")) {

						if (this.game.getSessionType() == 1) {
							initSeatMTT(line, hand);
						} else {
							initSeatCashGame(line, hand);
						}
					}
				} // on va lire la ligne de l'etape
				else if (line.contains("** ")) {
					// V2 street headers carry their cards on the same line, so initStepV2 reads no
					// further line.
					initStepV2(line, hand, buffer);
				} // lignes ignorées
				else if (line.startsWith("User: ") || line.startsWith("---") || line.startsWith("Dealing pocket cards") || line.startsWith("Total number of players: ") || line.contains(" timed out!") || line.contains(" a rejoint la table") || line.contains(" timed out€") || line.contains(" sits out") || line.contains(" secondes suppl€mentaires pour agir") || line.contains("Partouche Poker (Poker Partouche.fr)") || line.contains("User ") && line.contains(" at seat ")) {

				} else {
					// on va lire la ligne normale
					manageStep(line, hand, buffer);
				}

			}

			if (hand.getHero() != null) {
				if (super.endOfHand(hand, keepBuffersForHud)) {
					return hand;
				}
			}
			return null;
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("Error in getting hand :" + firstLine, 50);
			return null;
		}

	}

	/**
	 * Lit le numero de table placé après "Table "
	 * @param line
	 * @param hand
	 */
	protected void initTable(String line, final PokerHand hand) {
		int table = 1;
		// Everything after "Table " must be an integer: "Table 5" gives 5. Anything else is logged
		// and the hand falls back to table 1.
		String numeroTableSTR = line;
		try {

			numeroTableSTR = numeroTableSTR.substring(numeroTableSTR.indexOf("Table ") + "Table ".length());
			table = Integer.parseInt(numeroTableSTR);
			hand.setTable(table);
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 22);
			hand.setTable(1);
		}
	}

	/**
	 * Seat 3: NonMembers0 ( 56683 )
	 * @param line
	 * @param hand
	 */
	protected void initSeatCashGame(String line, final PokerHand hand) {
		try {
			// V1 "Seat 3: name ( 56683 )" gives seat 3 and 56683 chips. V2 "Seat 2: name (1500)"
			// gives seat 3 after the shift, and 1500 chips.
			String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length());
			strSeat = strSeat.substring(0, strSeat.indexOf(": "));
			int seat = Integer.parseInt(strSeat);

			// The pseudo starts after the first ": " and ends at the first opening parenthesis;
			// the chips sit between the last opening parenthesis and the closing one.
			String pseudo = line.substring(line.indexOf(": ") + ": ".length());

			// en V2 les sièges commencent à 0
			if (this.version2) {
				seat++;
				pseudo = pseudo.substring(0, pseudo.indexOf(" ("));
			} else {
				pseudo = pseudo.substring(0, pseudo.indexOf(" ( "));
			}

			String strChips;
			if (this.version2) {
				strChips = line.substring(line.lastIndexOf(" (") + " (".length());
				strChips = strChips.substring(0, strChips.lastIndexOf(")"));
			} else {
				strChips = line.substring(line.lastIndexOf(" ( ") + " ( ".length());
				strChips = strChips.substring(0, strChips.lastIndexOf(" )"));
			}

			// on ignore le joueur all-in
			if (strChips.contains("All-in")) {
				return;
			}

			final float chips = FormatAmount(strChips);

			super.setInitialChipsCG(seat, pseudo, chips, hand);
		} catch (final Exception e) {
			// The error log also names the first file of the game, to help find the failing
			// history.
			loggerError(line, 16);
			SelnolinUtils.error(line + this.game.getFiles().get(0).getName());
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Seat 3: NonMembers0 ( 56683 )
	 * @param line
	 * @param hand
	 */
	protected void initSeatMTT(String line, final PokerHand hand) {
		try {
			// New players are not registered in tournament hands; otherwise parsing matches
			// initSeatCashGame, but chips go to setInitialChipsMTT.
			if (line.contains("( new player )")) {

				return;
			}

			String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length());
			strSeat = strSeat.substring(0, strSeat.indexOf(": "));
			int seat = Integer.parseInt(strSeat);

			String pseudo = line.substring(line.indexOf(": ") + ": ".length());

			// en V2 les sièges commencent à 0
			if (this.version2) {
				seat++;
				pseudo = pseudo.substring(0, pseudo.indexOf(" ("));
			} else {
				pseudo = pseudo.substring(0, pseudo.indexOf(" ( "));
			}

			String strChips;
			if (this.version2) {
				strChips = line.substring(line.lastIndexOf(" (") + " (".length());
				strChips = strChips.substring(0, strChips.lastIndexOf(")"));
			} else {
				strChips = line.substring(line.lastIndexOf(" ( ") + " ( ".length());
				strChips = strChips.substring(0, strChips.lastIndexOf(" )"));
			}

			// on ignore le joueur all-in
			if (strChips.contains("All-in")) {
				return;
			}

			final float chips = FormatAmount(strChips);

			super.setInitialChipsMTT(seat, pseudo, chips, hand, false);
		} catch (final Exception e) {
			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Lit une ligne d'étape au format V2 (FLOP / TURN / RIVER)
	 * @param line
	 * @param hand
	 * @param buffer
	 */
	protected void initStepV2(String line, final PokerHand hand, final BufferedReader buffer) {
		try {
			PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;

			// on cré l'object step
			final PokerStep step = new PokerStep(stepType, hand);

			// on initialise le step si necessaire (cartes)
			if (line.startsWith("*** FLOP *** [")) {

				// FLOP
				stepType = PokerVariables.Step.FLOP;

				// on lit les cartes
				final List<PokerCard> cards = super.getCards(line.substring("*** FLOP *** [".length()));

				hand.setCards(cards);

			} else if (line.startsWith("*** TURN *** [")) {

				// TURN
				stepType = PokerVariables.Step.TURN;

				// on lit les cartes
				final List<PokerCard> cards = super.getCards(line.substring("*** TURN *** [".length()));

				hand.setCards(cards);

			} else if (line.startsWith("*** RIVER *** [")) {

				// RIVER
				stepType = PokerVariables.Step.RIVER;

				// on lit les cartes
				final List<PokerCard> cards = super.getCards(line.substring("*** RIVER *** [".length()));
				hand.setCards(cards);
			}

			// Any other line containing "** " is logged and ignored; no step is added to the hand.
			if (stepType == PokerVariables.Step.PREFLOP) {
				SelnolinUtils.info("P>>>>>>>>>>>>>>>>>>>>>" + "artouche" + "SelnolinApplication.getSessionsService().initStep()" + line);
				loggerError(line + " [" + hand.getHandNum() + "]", 25);
				return;
			}

			// The step is built as PREFLOP and gets its real street only here, just before it is
			// added.
			step.setStep(stepType);
			hand.addStep(step);

		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line + " [" + hand.getHandNum() + "]", 25);
		}
	}

	/**
	 * Lit une ligne d'étape au format V1, les cartes sont sur la ligne suivante
	 * @param line
	 * @param hand
	 * @param buffer
	 */
	protected void initStep(String line, final PokerHand hand, final BufferedReader buffer) {
		try {
			PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;

			// on cré l'object step
			final PokerStep step = new PokerStep(stepType, hand);

			// on initialise le step si necessaire (cartes)
			if (line.startsWith("** Dealing down cards **")) {
				return;
			} else if (line.startsWith("** Dealing Flop ** ")) {

				// FLOP
				final String cardsStr = buffer.readLine();
				this.nextLine = cardsStr;
				stepType = PokerVariables.Step.FLOP;

				// on lit les cartes
				final List<PokerCard> cards = super.getCards(cardsStr);
				// The flop replaces the board, while the turn and river cards are appended, so the
				// board builds up to five cards in street order.
				hand.setCards(cards);

			} else if (line.startsWith("** Dealing Turn ** ")) {

				// TURN
				final String cardsStr = buffer.readLine();
				this.nextLine = cardsStr;
				stepType = PokerVariables.Step.TURN;

				// on lit les cartes
				final List<PokerCard> cards = super.getCards(cardsStr);

				hand.getCards().addAll(cards);

			} else if (line.startsWith("** Dealing River ** ")) {

				// RIVER
				final String cardsStr = buffer.readLine();
				this.nextLine = cardsStr;
				stepType = PokerVariables.Step.RIVER;

				// on lit les cartes
				final List<PokerCard> cards = super.getCards(cardsStr);

				hand.getCards().addAll(cards);
			}

			if (stepType == PokerVariables.Step.PREFLOP) {
				loggerError(line + " [" + hand.getHandNum() + "]", 25);
				return;
			}

			step.setStep(stepType);
			hand.addStep(step);

		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("Error in init step on hand : " + hand.getHandNum(), 25);
		}
	}

	/**
	 * fonction qui permet de nettoyer des string de float fautés (à la
	 * parouche...)
	 *
	 * @param input
	 * @return
	 */
	protected String cleanNaNString(final String input) {
		// Spaces are removed, then each pass removes every copy of the first character that is
		// neither a digit nor a dot and starts again. "1 2a3b" becomes "12a3b", then "123b", then
		// "123".
		String s = input.replace(" ", "");
		boolean err = true;
		while (err) {
			err = false;
			for (int i = 0; i < s.length(); i++) {
				try {
					if (s.charAt(i) != '.') {
						Integer.parseInt("" + s.charAt(i));
					}
				} catch (final Exception e) {
					s = s.replace("" + s.charAt(i), "");
					err = true;
					break;
				}
			}
		}
		return s;
	}

	private float FormatAmount(final String amountSTR) throws Exception {

		// Parentheses, "]", € and EUR are stripped, commas become dots, and then dollar signs are
		// removed. "[ 1,50€ ]" becomes "[ 1.50 ".
		String newAmountStr = amountSTR.replace(")", "").replace("(", "").replace(",", ".").trim().replace("]", "").replace("€", "").replace("EUR", "");

		newAmountStr = subCurrency(newAmountStr);

		// A trailing dot is dropped, so "12." parses as 12.
		if (newAmountStr.endsWith(".")) {
			newAmountStr = newAmountStr.substring(0, newAmountStr.length() - 1);
		}

		// When the first non-space character is not a digit, exactly one character is dropped: "[
		// 1.50 " becomes " 1.50 ", which gives 1.5. An empty amount throws to the caller, from the
		// removal here.
		try {// premier caractere vide
			Integer.parseInt("" + newAmountStr.trim().charAt(0));
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("Convert : " + newAmountStr, 16);
			newAmountStr = newAmountStr.substring(1);
		}

		newAmountStr = newAmountStr.trim().replace(" EUR", "");

		final Float f = Float.parseFloat(newAmountStr.trim());
		return f;

	}

	/**
	 * Traite une ligne d'action : cartes du hero, rake ou action d'un joueur
	 *
	 * @param line
	 * @param hand
	 * @param buffer
	 */
	protected void manageStep(String line, final PokerHand hand, final BufferedReader buffer) {
		try {
			// "Dealt to " lines set the hero's cards. "Rake collected: 0.50€" sets a hand rake of
			// 0.5. Every other line is read as a player action.
			if (line.startsWith("Dealt to ")) {
				setHeroHoleCards(line, hand);
			} // RAKE
			else if (line.startsWith("Rake collected: ")) {
				final String rakeSTR = line.substring("Rake collected: ".length()).trim();
				final float handRake = FormatAmount(rakeSTR);
				hand.setRake(handRake);
			} else {
				setPokerAction(line, hand, buffer);
			}
		} catch (final Exception e) {
			// Errors are logged and the hand goes on; one bad line does not drop the hand.
			hand.getLastStep();
			loggerError(line, 25);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Dealt to NonMembers4  [8c Ac Js Jc Qc]
	 *
	 * @param line
	 * @param hand
	 */
	protected void setHeroHoleCards(String line, final PokerHand hand) {
		String strCards = "";
		try {

			// Dealt to NonMembers0  [Js 5h]
			if (line.endsWith("null")) {
				return;
			}
			String pseudo = "";

			// V1 "Dealt to player1  [Js 5h]" splits on the last double space. V2 splits on the
			// last " [", so the card text keeps or drops the "[" accordingly.
			if (this.version2) {
				pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" ["));
			} else {
				pseudo = line.substring("Dealt to ".length(), line.lastIndexOf("  "));
			}

			// Si ce n'est pas le hero, on n'enregistre pas joueur
			if (!pseudo.equals(hand.getGame().getPseudoHero())) {
				hand.setNewHero(true);

				return;
			}
			final PokerPlayer player = hand.getPlayer(pseudo);

			if (player == null) {
				SelnolinUtils.info("PartoucheSessionsManager.setHeroHoleCards()" + line + "(" + pseudo);
				loggerError(line + " [" + hand.getHandNum() + "]", 15);
				return;
			}

			if (this.version2) {
				strCards = line.substring(line.lastIndexOf(" [") + 2);
			} else {
				strCards = line.substring(line.lastIndexOf("  ") + 2);
			}

			try {
				final List<PokerCard> cards = super.getCards(strCards);

				player.setCards(cards);
			} catch (final Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				loggerError(line + "[" + hand.getHandNum() + "]", 29);
			}

			// The hero is set even when the cards failed to parse, and the game's hero is then
			// rebuilt from the same line.
			hand.setHero(player);

			// on met à jour le nom du HERO
			setHeroSession(line, hand.getGame());

		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("Error on load dealt cards :" + strCards, 29);
		}
	}

	/**
	 * Lit le pseudo du hero sur une ligne "Dealt to ..."
	 *
	 * @param line
	 * @param game
	 */
	protected void setHeroSession(String line, final PokerGame game) {

		try {
			String pseudo = "";
			// Uses the same pseudo split as setHeroHoleCards. Each call replaces the game's hero
			// with a new PokerPlayer built for that pseudo and this room.
			if (this.version2) {
				pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" ["));
			} else {
				pseudo = line.substring("Dealt to ".length(), line.lastIndexOf("  "));
			}
			// on met à jour le pseudo du hero et le module
			game.setPseudoHero(pseudo);

			final PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomVariables.RoomType.PARTOUCHE);
			game.setHero(ownerPlayer);

		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			SelnolinUtils.info(line + "/" + "Dealt to " + "/" + "  ");
			loggerError("Error get pseudo hero of session : " + line, 21);
		}
	}

	protected void setPokerAction(String line, final PokerHand hand, final BufferedReader buffer) {
		String pseudo = "";

		PokerPlayer player = null;
		hand.getLastStep();

		String strAction = "";

		if (this.version2) {
			try {
				// V2 actions read "pseudo: action". When the line has no ": ", the first word is
				// tried as the pseudo and the line is dropped if no seated player has that name.
				pseudo = line.substring(0, line.indexOf(": "));
				player = hand.getPlayer(pseudo);

				strAction = line.substring(line.indexOf(": ") + ": ".length());
			} catch (final Exception e1) {
				try {
					pseudo = line.substring(0, line.indexOf(" "));
					player = hand.getPlayer(pseudo);
					if (player == null) {
						return;
					}

					String resteLigne = line;

					strAction = line.substring(line.indexOf(" ") + " ".length());

					while (player == null) {
						resteLigne = resteLigne.substring(resteLigne.indexOf(" ") + " ".length());

						pseudo += " " + resteLigne.substring(0, resteLigne.indexOf(" "));
						player = hand.getPlayer(pseudo);
						strAction = resteLigne;
						strAction = strAction.substring(strAction.indexOf(" ") + " ".length());
					}
				} catch (final Exception e2) {
					return;
				}
			}

		} else {
			try {
				// V1 pseudos may contain spaces, so words are added until a seated player matches.
				// "top hat calls [ 2 ]" first tries "top", then "top hat", leaving "calls [ 2 ]".
				// When no prefix matches, the split on ": " is tried instead.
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
			} catch (final Exception e1) {
				try {
					pseudo = line.substring(0, line.indexOf(": "));
					player = hand.getPlayer(pseudo);
					if (player == null) {
						return;
					}

					strAction = line.substring(line.indexOf(": ") + ": ".length());

					// After a ": " split, lines whose action does not start with "post" or "bets
					// [" are stored as chat said by that player.
					if (!strAction.startsWith("post") && !strAction.startsWith("bets [")) {
						// ligne de chat
						final String chat = strAction;
						super.addTchat(player, hand, StatisticVariables.HandEventType.SAID, chat);
						return;
					}
				} catch (final Exception e2) {
					return;

				}
			}

		}
		try {

			StatisticVariables.HandEventType type = StatisticVariables.HandEventType.NONE;
			float amount = 0;

			if (this.version2) {
				// FOLD
				if (strAction.startsWith("folds")) {
					type = StatisticVariables.HandEventType.FOLD;
				} // ANTE
				else if (strAction.startsWith("posts the ante ")) {

					type = StatisticVariables.HandEventType.POSTS_ANTE;
					// Amounts are taken from the text after the last occurrence of the verb in the
					// whole line, so a pseudo containing the same words does not shift the amount.
					final String strAnte = line.substring(line.lastIndexOf("posts the ante ") + "posts the ante ".length());
					final float ante = FormatAmount(strAnte);

					amount = ante;
				} // POSTS SMALL BLIND
				else if (strAction.startsWith("posts small blind ")) {
					// A posted small blind records its seat, overwrites the hand's small blind
					// with the posted amount and flags the player.
					hand.setSBSeat(player.getSeat());
					type = StatisticVariables.HandEventType.POSTS_SB;

					final String strSB = line.substring(line.lastIndexOf("posts small blind ") + "posts small blind ".length());

					final float sb = FormatAmount(strSB);
					amount = sb;
					hand.setSmallBlind(sb);
					player.setSmallBlind(true);
				} // POSTS BIG BLIND
				else if (strAction.startsWith("posts big blind ")) {
					type = StatisticVariables.HandEventType.POSTS_BB;

					String strBB = line.substring(line.lastIndexOf("posts big blind ") + "posts big blind ".length());

					// A trailing " out of position" is removed so only the amount reaches
					// FormatAmount.
					if (strBB.endsWith(" out of position")) {
						strBB = strBB.replace(" out of position", "");
					}

					final float bb = FormatAmount(strBB);
					amount = bb;
				} // posts small & big blinds ( 600 full posting )
				else if (strAction.startsWith("posts small & big blinds ")) {
					type = StatisticVariables.HandEventType.POSTS_BB;

					// Both blinds at once: the amount before " (" minus the session big blind is
					// recorded as a dead blind. With big blind 2 and a post of 3, a dead blind of
					// 1 and a big blind of 2 are recorded.
					String strBB = line.substring(line.lastIndexOf("posts small & big blinds ") + "posts small & big blinds ".length());
					strBB = strBB.substring(0, strBB.indexOf(" ("));
					float missBB = FormatAmount(strBB);
					missBB -= hand.getGame().getBbCashGame();
					if (missBB > 0) {
						super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_DEAD_BB, missBB);
					}

					amount = hand.getGame().getBbCashGame();
				} // CHECK
				else if (strAction.startsWith("checks")) {
					type = StatisticVariables.HandEventType.CHECK;
				} // CALL
				else if (strAction.startsWith("calls ")) {
					type = StatisticVariables.HandEventType.CALL;
					final String amountSTR = line.substring(line.lastIndexOf("calls ") + "calls ".length());
					amount = FormatAmount(amountSTR);
				} // BET
				else if (strAction.startsWith("bets ")) {
					type = StatisticVariables.HandEventType.BET;
					final String amountSTR = line.substring(line.lastIndexOf("bets ") + "bets ".length());
					amount = FormatAmount(amountSTR);
				} // RAISE
				else if (strAction.startsWith("raises ")) {
					type = StatisticVariables.HandEventType.RAISE;
					// Commas are removed first. The amount the player already bet is then added: 2
					// already in and "raises 6" gives 8.
					final String amountSTR = line.substring(line.lastIndexOf("raises ") + "raises ".length()).replace(",", "");

					amount = FormatAmount(amountSTR);

					final float everBet = hand.getAmountEverBet(player.getSeat());
					amount += everBet;
				} // WON
				else if (strAction.startsWith("wins ")) {
					try {
						// "wins 120 chips with a pair" gives "120 chips", then "120 ", then 120.
						// The win goes to the seat collect and the method returns without
						// recording an action.
						String amountStr = line.substring(line.indexOf("wins ") + "wins ".length());
						if (amountStr.contains(" with")) {
							amountStr = amountStr.substring(0, amountStr.indexOf(" with"));
						}

						amountStr = amountStr.replace("chips", "");
						if (amountStr.contains(" practice")) {
							amountStr = amountStr.replace(" practice", "");
						}

						amount = FormatAmount(amountStr);

						hand.addSeatCollect(player.getSeat(), FormatAmount(amountStr));
						return;
					} catch (final Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
						loggerError(line + "[" + hand.getHandNum() + "]", 31);
					}

				} // SHOW
				else if (strAction.startsWith("shows ")) {
					type = StatisticVariables.HandEventType.SHOW;
					try {
						// The cards are everything after the last "shows ".
						String strCards = line.substring(line.lastIndexOf("shows ") + "shows ".length());

						strCards = line.substring(line.lastIndexOf("shows ") + "shows ".length());

						player.setCards(super.getCards(strCards));
					} catch (final Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
						loggerError(line + "[" + hand.getHandNum() + "]", 29);
					}
				} // MUCK / quit
				else if (strAction.startsWith("mucks")) {
					type = StatisticVariables.HandEventType.MUCK;

				} else if (strAction.startsWith("a fait une recave")) {
					return;
				} else {
					loggerError(line, 30);
					SelnolinUtils.info("UNKOWN ACTION : " + pseudo + "#" + strAction);
				}

				// Actions are recorded only once the hand has a hero, except small blind, big
				// blind and ante posts, which are always recorded.
				if (type != StatisticVariables.HandEventType.NONE && (hand.getHero() != null || type == StatisticVariables.HandEventType.POSTS_SB || type == StatisticVariables.HandEventType.POSTS_BB || type == StatisticVariables.HandEventType.POSTS_ANTE)) {

					super.addPokerAction(player, hand, type, amount);
				}
				return;
			}

			// FOLD
			if (strAction.startsWith("folds")) {
				type = StatisticVariables.HandEventType.FOLD;
			} // ANTE [ 600 ]
			else if (strAction.startsWith("posts ante [")) {
				type = StatisticVariables.HandEventType.POSTS_ANTE;

				// V1 amounts follow the bracketed verb forms, such as "posts ante [ 600 ]", and
				// FormatAmount strips the brackets.
				final String strAnte = line.substring(line.lastIndexOf("posts ante [") + "posts ante [".length());

				final float ante = FormatAmount(strAnte);
				amount = ante;
			} // POSTS SMALL BLIND [ 200 ]
			else if (strAction.startsWith("posts small blind [")) {
				hand.setSBSeat(player.getSeat());
				type = StatisticVariables.HandEventType.POSTS_SB;

				final String strSB = line.substring(line.lastIndexOf("posts small blind [") + "posts small blind [".length());

				final float sb = FormatAmount(strSB);
				amount = sb;
				hand.setSmallBlind(sb);
				player.setSmallBlind(true);
			} // POSTS BIG BLIND [ 300]
			else if (strAction.startsWith("posts big blind [")) {
				type = StatisticVariables.HandEventType.POSTS_BB;

				String strBB = line.substring(line.lastIndexOf("posts big blind [") + "posts big blind [".length());
				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				final float bb = FormatAmount(strBB);
				amount = bb;
			} // POSTS BOTH BLINDS [ 300]
			else if (strAction.startsWith("posts both blinds [")) {
				type = StatisticVariables.HandEventType.POSTS_BB;

				// Same dead-blind split as the V2 "posts small & big blinds" case, with the amount
				// read from after "posts both blinds [".
				String strBB = line.substring(line.lastIndexOf("posts both blinds [") + "posts both blinds [".length());

				float missBB = FormatAmount(strBB);
				missBB -= hand.getGame().getBbCashGame();
				if (missBB > 0) {
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_DEAD_BB, missBB);
				}

				amount = hand.getGame().getBbCashGame();
			} // CHECK
			else if (strAction.startsWith("checks")) {
				type = StatisticVariables.HandEventType.CHECK;
			} // CALL
			else if (strAction.startsWith("calls [")) {
				type = StatisticVariables.HandEventType.CALL;
				final String amountSTR = line.substring(line.lastIndexOf("calls [") + "calls [".length());
				amount = FormatAmount(amountSTR);
			} // BET
			else if (strAction.startsWith("bets [")) {
				type = StatisticVariables.HandEventType.BET;
				final String amountSTR = line.substring(line.lastIndexOf("bets [") + "bets [".length());
				amount = FormatAmount(amountSTR);
			} // RAISE
			else if (strAction.startsWith("raises [")) {
				type = StatisticVariables.HandEventType.RAISE;
				final String amountSTR = line.substring(line.lastIndexOf("raises [") + "raises [".length()).replace(",", "");

				amount = FormatAmount(amountSTR);

				final float everBet = hand.getAmountEverBet(player.getSeat());
				amount += everBet;
			} // WON
			else if (strAction.startsWith("wins ")) {
				try {
					String amountStr = line.substring(line.indexOf("wins ") + "wins ".length());
					// V1 win amounts end at " from"; "chips" and " practice" are removed as in V2.
					if (amountStr.contains(" from")) {
						amountStr = amountStr.substring(0, amountStr.indexOf(" from"));
					}

					amountStr = amountStr.replace("chips", "");
					if (amountStr.contains(" practice")) {
						amountStr = amountStr.replace(" practice", "");
					}

					amount = FormatAmount(amountStr);

					hand.addSeatCollect(player.getSeat(), FormatAmount(amountStr));

					// The line after a V1 win is read as a card list here, so it is never handled
					// as an action.
					final String cardsStr = buffer.readLine();

					try {
						List<PokerCard> cards = super.getCards(cardsStr);

						for (final PokerCard boardCard : hand.getCards()) {
							for (final PokerCard finalCard : cards) {
								if (finalCard.getNum() == boardCard.getNum()) {
									// The break after remove leaves the inner for-each at once;
									// continuing to iterate after changing the list would throw
									// ConcurrentModificationException. At most one card is removed
									// per board card.
									cards.remove(finalCard);
									break;
								}
							}
						}

					} catch (final Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
						loggerError(line + "[" + hand.getHandNum() + "]", 31);
					}

					return;
				} catch (final Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
					loggerError(line + "[" + hand.getHandNum() + "]", 31);
				}

			} // SHOW
			else if (strAction.startsWith("shows  ")) {
				type = StatisticVariables.HandEventType.SHOW;
				try {
					// V1 shows use two spaces after the verb, and the cards end at the first ". ".
					String strCards = line.substring(line.lastIndexOf("shows  ") + "shows  ".length());

					strCards = line.substring(line.lastIndexOf("shows  ") + "shows  ".length());
					strCards = strCards.substring(0, strCards.indexOf(". "));

					player.setCards(super.getCards(strCards));
				} catch (final Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
					loggerError("Error in cartes :", 29);
				}
			} // MUCK / quit
			else if (strAction.startsWith("does not show cards")) {
				type = StatisticVariables.HandEventType.MUCK;

			} else if (strAction.startsWith("a fait une recave")) {
				return;
			} else {
				loggerError("UNKOWN ACTION : " + pseudo + "#" + strAction + hand.getStartDate() + line, 30);
				SelnolinUtils.info("UNKOWN ACTION : " + pseudo + "#" + strAction);
			}

			// The same hero-or-blind rule as for V2 decides whether the action is recorded.
			if (type != StatisticVariables.HandEventType.NONE && (hand.getHero() != null || type == StatisticVariables.HandEventType.POSTS_SB || type == StatisticVariables.HandEventType.POSTS_BB || type == StatisticVariables.HandEventType.POSTS_ANTE)) {

				super.addPokerAction(player, hand, type, amount);
			}

		} catch (final Exception e) {
			// Failures log the line and the pseudo; the hand keeps being parsed.
			SelnolinUtils.info("PartoucheSessionsManager.setPokerAction()" + "ERROR ON LINE " + line);
			loggerError("setPokerAction error for " + pseudo, 30);
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * Normalise le libellé de la main gagnante placé après "good try".
	 * L'identifiant retourné n'est pas calculé (toujours 0).
	 *
	 * @param line
	 * @return
	 */
	protected int getWinningHand(final String line) {
		int winningId = 0;
		final String hand = line.substring(line.lastIndexOf("good try") + 6).trim();

		// The text is upper-cased and DEUCE becomes TWO. A leading "A " is dropped, except that "A
		// PAIR OF" becomes "ONE PAIR,".
		String handFixed = hand.toUpperCase();
		handFixed = handFixed.replace("DEUCE", "TWO");

		if (handFixed.startsWith("A ")) {
			if (!handFixed.startsWith("A PAIR")) {
				handFixed = handFixed.substring(2).trim();
			} else {
				handFixed = handFixed.replace("A PAIR OF", "ONE PAIR,").trim();
			}

		}

		// Straights keep only their top card: "A STRAIGHT, SIX TO TEN" becomes "STRAIGHT, SIX TO
		// TEN", then "STRAIGHT, TEN HIGH".
		if (handFixed.contains("STRAIGHT")) {
			handFixed = "STRAIGHT, " + handFixed.substring(handFixed.lastIndexOf(" TO ") + 4).trim() + " HIGH";
		}

		// A comma is put after "HIGH CARD", matching the comma forms used for pairs and straights.
		if (handFixed.contains("HIGH CARD")) {
			handFixed = handFixed.replace("HIGH CARD", "HIGH CARD,");
		}
		handFixed = handFixed.toUpperCase();

		return winningId;
	}
}
