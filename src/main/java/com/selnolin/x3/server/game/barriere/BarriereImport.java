/*
 * Reads hand-history text files into the shared PokerGame. For each file it finds the first game
 * header line and picks one of two header layouts: a header containing " Handed " selects the V4
 * config and parsers, any other header selects the V3 ones. It then reads session data (date,
 * tournament or cash type, id, name, blinds, currency), takes the hero's name from the first
 * "Dealt to " line, checks limits through the base class, and rereads the file hand by hand.
 * getHand reads each hand and sends seat, street, action and summary lines to helper methods,
 * which record players, cards and actions on the PokerHand. The shared config field and the
 * endOfTheHand flag carry state between these calls, so config must match the header before
 * getSession, getSessionV4 or getHand parse it.
 */
package com.selnolin.x3.server.game.barriere;

import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.game.barriere.common.BarriereConfig;
import com.selnolin.x3.server.game.barriere.common.BarriereConfigV3;
import com.selnolin.x3.server.game.barriere.common.BarriereConfigV4;
import com.selnolin.x3.server.game.barriere.common.BarriereVariables;
import com.selnolin.x3.server.game.common.RoomImport;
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
 * The base class supplies limit checks, date and card parsing, seat setup, action recording and
 * the end-of-hand check; this class finds the text pieces to hand to them.
 */
public class BarriereImport extends RoomImport implements BarriereVariables {
	public String SEAT_PREFIX = "Seat ";
	public String RETURN_TO_TEXT = " returned to ";
	public String TOURNAMENT_TEXT_FIRSTLINE_1 = " Tourney ID: #";
	public String TOURNAMENT_TEXT_FIRSTLINE_2 = " Tournament #";
	public String SESSION_ID_TOURNAMENT_PREFIX_1 = " Tourney ID: #";
	public String SESSION_ID_TOURNAMENT_PREFIX_2 = " Tournament #";
	public String LIMIT_TOURNAMENT_PREFIX = ", ";
	public String BLIND_MTT_PREFIX = " - ";
	public String NUM_TABLE_SUFFIX = " - ";
	public String NUM_TABLE_PREFIX = " - Table ";
	public List<File> MANAGED_FILENAMES = new java.util.ArrayList<>();
	public boolean errorEverLog = false;
	public int currentFileNumber = 0;
	/**
	 * Each config object holds the text markers for one header layout, and every config getter
	 * call in this class reads whichever one the config field points at.
	 */
	private final BarriereConfig configV3 = new BarriereConfigV3();
	private final BarriereConfig configV4 = new BarriereConfigV4();
	/**
	 * Starts on the V4 markers until a header line has been seen and classified.
	 */
	private BarriereConfig config = configV4;

	/**
	 * Set when a "Total pots " line is read. getHand's loop tests it before reading again, so the
	 * header line of the next hand stays in the reader for the caller, and getHand clears it
	 * before returning.
	 */
	private boolean endOfTheHand = false;

	/**
	 * The room type is stored on the game passed in, which every later parsing step fills.
	 */
	public BarriereImport(final PokerGame game) {
		super(game);
		this.game.setRoomType(RoomVariables.RoomType.BARRIERE);
	}

	/**
	 * The numeric code is passed through unchanged to the base class logger and groups the error
	 * kind (22 header, 15 unknown player, 30 action line, and so on).
	 */
	private void loggerError(final String message, final int typeError) {
		super.loggerErrorParsingHand(message, typeError);
	}

	/**
	 * Makes three passes per file: header lookup, hero lookup, then hand parsing. When
	 * keepBuffersForHud is false, each cash-game session is saved as soon as a time gap closes it.
	 */
	public void loadGame(final List<File> allFiles, final boolean keepBuffersForHud) throws Exception {
		game.setFiles(allFiles);
		for (final File file : allFiles) {
			// Files are read as UTF-8, so the accented letters kept by the replaceBadCharacters
			// methods arrive as single characters.
			Reader reader = new InputStreamReader(
					new FileInputStream(file), "UTF-8");
			BufferedReader buffer = new BufferedReader(reader);
			try {
				String firstLine = buffer.readLine();

				// Lines before the first game header are skipped.
				while (firstLine != null && !firstLine.trim().contains("BarrierePoker.fr Game")) {
					firstLine = buffer.readLine();
				}

				// A file without any header line ends the whole loop, so later files in the list
				// are not read; the finally block still closes the readers.
				if (firstLine == null) {
					return;
				}

				// The counter is appended to the cash-game id by loadGameIDCashGame, so each
				// session split off a file gets its own tid; for example header id 123 with
				// counter 2 gives 1232.
				int numberOfCashGame = 1;
				// The " Handed " text in the header decides the layout, and the config switch must
				// come before getSession or getSessionV4 because both read markers through config.
				if (firstLine.contains(" Handed ")) {
					this.config = this.configV4;
					getSessionV4(firstLine, file.getName(), numberOfCashGame);
				} else {
					this.config = this.configV3;
					getSession(firstLine, file.getName(), numberOfCashGame);
				}

				buffer.close();
				reader.close();

				// The hero lookup always reads the first file of the list, whichever file is being
				// loaded.
				reader = new InputStreamReader(new FileInputStream(allFiles.get(0)), "UTF-8");
				buffer = new BufferedReader(reader);

				String line = null;
				while ((line = buffer.readLine()) != null) {
					// Only the first "Dealt to " line is used; the name between that text and " ["
					// becomes the session hero.
					if (line.contains("Dealt to ")) {
						this.setHeroSession(line);
						break;
					}
				}

				buffer.close();
				reader.close();

				// A variant left as OTHER_VARIANT by the header parsing stops the load before any
				// hand is read.
				if (this.game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
					this.loggerError("Session of unsupported games", 1);
					return;
				}

				Boolean isLicenceOk;
				// Session type 2 is cash game and 1 is tournament; each is checked against its own
				// limit in the base class.
				if (this.game.getSessionType() == 2) {
					isLicenceOk = super.checkLimitCG(this.game, keepBuffersForHud);
				} else {
					isLicenceOk = super.checkLimitMTT(this.game, keepBuffersForHud);
				}
				if (!isLicenceOk) {
					// The logged value is the buy-in for tournaments and the big blind for cash
					// games.
					this.loggerError(this.game.getSessionType() == 1 ? "BUYIN :"+this.game.getBuyInWithRake() : "bb : "+this.game.getBbCashGame(),2);
					return;
				}


				// Third pass over the same file, now parsing every hand from the top.
				reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				buffer = new BufferedReader(reader);

				line = null;
				PokerHand hand = new PokerHand(this.game);
				Timestamp dateLastHand = null;
				// Header lines start a hand; the other branches handle tournament finishes, rebuys
				// and add-ons written between hands, whose lines are not consumed by getHand.
				while ((line = buffer.readLine()) != null) {
					this.game.addLineRead();
					if (line.contains("BarrierePoker.fr Game")) {
						// Session splitting applies only to cash games, and only after a hand of
						// the current session has been added.
						if (dateLastHand != null && this.game.getSessionType() == 2) {
							Timestamp dateNewHand;

							if (line.contains(" Handed ")) {
								String lineReplace = this.replaceBadCharactersV4(line);
								dateNewHand = new Timestamp(loadDateInMillisV4(lineReplace));
							} else {
								dateNewHand = new Timestamp(loadDateInMillis(line));
							}

							final long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();

							// Ten minutes is 600000 ms. A hand at 20:00:00 followed by one at
							// 20:10:01 gives 601000 ms, so the second hand opens a new session
							// with the counter raised by one.
							if (nbMillis > 10 * 60 * 1000) {
								numberOfCashGame++;
								if (!keepBuffersForHud) {
									this.game.save(1, true);
								}
								// resetSession clears the game, so the hero name is kept here and
								// reinstalled after the new session header has been parsed.
								final String pseudoHero = this.game.getPseudoHero();
								this.game.resetSession();
								if (line.contains(" Handed ")) {
									this.getSessionV4(line, file.getName(), numberOfCashGame);
								} else {
									this.getSession(line, file.getName(), numberOfCashGame);
								}
								PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.BARRIERE);
								this.game.setHero(ownerPlayer);
								this.game.setPseudoHero(pseudoHero);
								// Clearing the date makes the next gap check wait until the first
								// hand of the new session has been added.
								dateLastHand = null;
							}
						}

						// getHand consumes the hand's lines from the same reader and returns null
						// when the hand number cannot be read, the header search reaches end of
						// file, or the base end-of-hand check fails.
						hand = getHand(line, buffer, keepBuffersForHud);
						// isNewHero is set when the "Dealt to " line names someone other than the
						// session hero; such hands are dropped without being logged.
						if (hand != null && hand.isNewHero()) {
							continue;
						} else if (hand != null && hand.getHero() != null) {
							// Only hands with a hero are added, and only they move dateLastHand
							// forward for the ten-minute gap check.
							this.game.addHand(hand, false, true);
							dateLastHand = hand.getStartDate();
						} else if (hand != null) {
							loggerError("HAND NOT ADD CAUSE getHand RETURN hero null " + game.getName(), 21);
						}
					} else if (line.contains("finished the tournament in ")) {
						String pseudo = "";
						PokerPlayer player = null;
						String strAction = "";
						try {
							pseudo = line.substring(0, line.indexOf(" "));
							if (hand != null) {
								player = hand.getPlayer(pseudo);
							} else {
								player = this.game.getPlayer(pseudo);
							}

							// When the first word matches a player, strAction holds the text after
							// that word, which finishTournamentParsing searches for the place and
							// the winnings.
							if (player != null) {
								String resteLigne = line;
								strAction = line.substring(line.indexOf(" ") + " ".length());

								while (player == null) {
									resteLigne = resteLigne.substring(resteLigne.indexOf(" ") + " ".length());
									pseudo += (" "+ resteLigne.substring(0, (resteLigne.indexOf(" "))));
									if (hand != null) {
										player = hand.getPlayer(pseudo);
										strAction = resteLigne;
										strAction = strAction.substring(strAction.indexOf(" ") + " ".length());
									} else {
										player = this.game.getPlayer(pseudo);
										strAction = resteLigne;
										strAction = strAction.substring(strAction.indexOf(" ") + " ".length());
									}
								}
							}
						} catch (final Exception e) {
							e.printStackTrace();
							SelnolinUtils.info("BarriereSessionsManager.loadGame()" + line);
						}

						// The hand overload also records a FINISH action on the hand; the game
						// overload only updates the session players.
						if (player != null && hand != null) {
							this.finishTournamentParsing(line, strAction, hand, player);
						} else if (player != null && this.game != null) {
							this.finishTournamentParsing(line, strAction, this.game, player);
						}

					}
					else if (line.contains(" re-buys and receives ")) {
						final String pseudo = line.substring(0, line.indexOf(" re-buys and receives "));
						final String chipsStr = line.substring(line.indexOf(" re-buys and receives ") + " re-buys and receives ".length() );

						this.rebuy(hand, pseudo, chipsStr);
					} else if (line.contains(" re-buys ")) {
						final String pseudo = line.substring(0, line.indexOf(" re-buys "));
						final String chipsStr = line.substring(line.indexOf(" re-buys ") + " re-buys ".length() );

						this.rebuy(hand, pseudo, chipsStr);
					} else if (line.contains("takes the add-on of ")) {
						// The add-on marker has no leading space, so the name before it is
						// trimmed.
						final String pseudo = line.substring(0, line.indexOf("takes the add-on of ")).trim();
						final String chipsStr = line.substring(line.indexOf("takes the add-on of ") + "takes the add-on of ".length() );

						this.rebuy(hand, pseudo, chipsStr);
					}
				}
			} catch (final Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					reader.close();
				} catch (final Exception e) {}
				try {
					buffer.close();
				} catch (final Exception e) {}
			}
		}
	}

	/**
	 * Parses a V3 header into session data: year and month from the date, then either tournament
	 * id, name, type 1 and variant with no buy-in, or cash id, table name, type 2, currency and
	 * blinds.
	 */
	protected void getSession(String firstLine, final String nameFile, final int numberOfCashGame) {
		// Characters outside the allowed set become '€' before any search, so the header markers
		// and separators below line up.
		firstLine = this.replaceBadCharacters(firstLine);
		final Calendar dateSession = Calendar.getInstance();
		dateSession.setTimeInMillis(loadDateInMillis(firstLine));
		this.game.setYear(dateSession.get(Calendar.YEAR));
		this.game.setMonth(dateSession.get(Calendar.MONTH));

		try {
			boolean isMTT = false;
			// Either tournament marker in the header makes the session a tournament; any other
			// header is read as a cash game.
			if (firstLine.contains(config.getTOURNAMENT_TEXT_FIRSTLINE_1()) || firstLine.contains(config.getTOURNAMENT_TEXT_FIRSTLINE_2())) {
				isMTT = true;
			}

			String nameTournament = "";

			if (isMTT) {
				final long tid = this.loadGameIDTournament(firstLine, nameFile);
				this.game.setTid(tid);
				// The tournament name runs from after "] - " (or the first ": " when that is
				// absent) up to " - Table".
				if (firstLine.contains("] - ")) {
					nameTournament = firstLine.substring(firstLine.indexOf("] - ") + 4);
					nameTournament = nameTournament.substring(0, nameTournament.indexOf(" - Table"));
				} else {
					nameTournament = firstLine.substring(firstLine.indexOf(": ") + 2);
					nameTournament = nameTournament.substring(0, nameTournament.indexOf(" - Table"));
				}
				super.buildNameMTT(false, this.game, nameTournament,  RoomVariables.RoomType.BARRIERE);

				this.game.setSessionType(1);

				String limitTournamentSTR = firstLine;
				// The variant is searched in the text after the limit prefix, which starts after
				// the first ", " in the header.
				if (limitTournamentSTR.contains(config.getLIMIT_TOURNAMENT_PREFIX())) {
					limitTournamentSTR = limitTournamentSTR.substring(limitTournamentSTR.indexOf(config.getLIMIT_TOURNAMENT_PREFIX()) + config.getLIMIT_TOURNAMENT_PREFIX().length());
				}
				this.loadGameTypeSession(limitTournamentSTR);

				// V3 headers carry no buy-in, so buy-in and rake are marked -1 with euro currency.
				this.setNoBuyIn();
			} else {
				this.game.setSessionType(2);
				final long idSession = this.loadGameIDCashGame(firstLine, numberOfCashGame);
				this.game.setTid(idSession);

				String limitCashSTR = "";

				limitCashSTR = firstLine;
				// The limit text is the part between the first and the last " - " of the header.
				limitCashSTR = limitCashSTR.substring(limitCashSTR.indexOf(" - ") + " - ".length());
				limitCashSTR = limitCashSTR.substring(0, limitCashSTR.lastIndexOf (" - "));

				this.loadGameTypeSession(limitCashSTR);
				// "No Limit Hold'em" and "Pot Limit Hold'em" are removed before "Limit Hold'em",
				// since the shorter name removed first would leave "No " or "Pot " behind; the
				// same holds for the Omaha names.
				limitCashSTR = limitCashSTR.replace("No Limit Hold'em", "");
				limitCashSTR = limitCashSTR.replace("Pot Limit Hold'em", "");
				limitCashSTR = limitCashSTR.replace("Limit Hold'em", "");
				limitCashSTR = limitCashSTR.replace("Pot Limit Omaha", "");
				limitCashSTR = limitCashSTR.replace("Limit Omaha", "");
				limitCashSTR = limitCashSTR.trim();
				limitCashSTR =limitCashSTR.replace(" -","");
				String name = firstLine;

				// The table name is the text after the last ": Table ", cut at the first " - " and
				// at any apostrophe.
				if (name.contains(": Table ")) {
					name = name.substring(name.lastIndexOf(": Table ") + ": Table ".length());
				}
				if (name.contains(" - ")) {
					name = name.substring(0, name.indexOf(" - "));
				}
				if (name.contains("'")) {
					name = name.split("'")[0];
				}
				this.game.setTidTemp(name);

				// The currency is read before subCurrency strips its symbols from the text.
				final PokerVariables.Currency currency = this.getCurrency(limitCashSTR);
				limitCashSTR = subCurrency(limitCashSTR);
				this.game.setCurrency(currency);

				// Small blind is the last word before the first "/", big blind the first word
				// after it; for "0,01/0,02" FormatAmount gives 0.01 and 0.02.
				final int indexSeparator = limitCashSTR.indexOf("/");
				String sbStr = limitCashSTR.substring(0, indexSeparator);
				String bbStr = limitCashSTR.substring(indexSeparator + "/".length());

				if (sbStr.contains(" ")) {
					sbStr = sbStr.substring(sbStr.lastIndexOf(" ") + 1);
				}
				if (bbStr.contains(" ")) {
					bbStr = bbStr.substring(0, bbStr.indexOf(" "));
				}

				final float sb = this.FormatAmount(sbStr.replace("(", "").trim() );
				final float bb = this.FormatAmount(bbStr.trim() );

				this.game.setSbCashGame(sb);
				this.game.setBbCashGame(bb);
				super.buildNameCASH(this.game, name, RoomVariables.RoomType.BARRIERE);
			}
		} catch (final Exception e) {
			this.loggerError(firstLine, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}
	/**
	 * Character.getNumericValue returns 10 to 35 for Latin letters and -1 for punctuation and most
	 * symbols, so letters and digits pass through and only symbols outside the list become " - ".
	 * Unlike the V3 version this keeps '+', which loadBuyInRakeAndCurrency splits on, and turns
	 * brackets such as '(' into separators that the " - " searches can find.
	 */
	private String replaceBadCharactersV4(String line) {
		String lineBis = "";
		for (int i = 0; i < line.length(); i++) {
			final Character c = line.charAt(i);
			if (Character.getNumericValue(c) == -1
					&& c != ' '
					&& c != '€'
					&& c != '.'
					&& c != ','
					&& c != '+'
					&& c != '#'
					&& c != ':' && c != '[' && c != ']' && c != '/' && c != '-' && c != '\'' && c != 'î' && c != 'é' && c != 'è' && c != 'ê') {
				lineBis += " - ";
			} else {
				lineBis += c;
			}
		}
		return lineBis;
	}
	/**
	 * Same filter as the V4 version, but a replaced character becomes a single '€' and '+' is not
	 * kept.
	 */
	private String replaceBadCharacters(String line) {
		String lineBis = "";
		for (int i = 0; i < line.length(); i++) {
			final Character c = line.charAt(i);
			if (Character.getNumericValue(c) == -1
					&& c != ' '
					&& c != '€'
					&& c != '.'
					&& c != ','
					&& c != '#'
					&& c != ':'
					&& c != '['
					&& c != ']'
					&& c != '/'
					&& c != '-' && c != '\'' && c != 'î' && c != 'é' && c != 'è' && c != 'ê') {
				lineBis += '€';
			} else {
				lineBis += c;
			}
		}
		return lineBis;
	}

	/**
	 * Parses a V4 header like getSession, but also reads a tournament buy-in when the header has
	 * one and sets the seat count from the number before " Handed ".
	 */
	protected void getSessionV4(String firstLine, final String nameFile, final int numberOfCashGame) {
		firstLine = this.replaceBadCharactersV4(firstLine);
		final Calendar dateSession = Calendar.getInstance();

		dateSession.setTimeInMillis(loadDateInMillisV4(firstLine));
		this.game.setYear(dateSession.get(Calendar.YEAR));
		this.game.setMonth(dateSession.get(Calendar.MONTH));

		try {
			boolean isMTT = false;
			if (firstLine.contains(config.getTOURNAMENT_TEXT_FIRSTLINE_1()) || firstLine.contains(config.getTOURNAMENT_TEXT_FIRSTLINE_2())) {
				isMTT = true;
			}

			String nameTournament = "";

			if (isMTT) {
				final long tid = this.loadGameIDTournamentV4(firstLine, nameFile);
				this.game.setTid(tid);

				// indexOf(", ") + 1 keeps the leading space, which trim removes; without ", " the
				// index is 0 and the whole line is used, and the test below then goes to the else
				// branch.
				nameTournament = firstLine.substring(firstLine.indexOf(", ") + 1);
				nameTournament = nameTournament.substring(0, nameTournament.indexOf(" - Table ")).trim();
				// A header with ", " whose name lacks " #" or "+" has no buy-in to read; otherwise
				// the name is the third " - " piece after " #" and the buy-in is the second.
				if (firstLine.contains(", ") && (!nameTournament.contains(" #") || !nameTournament.contains("+"))) {
					this.setNoBuyIn();
				} else {
					nameTournament = firstLine.substring(firstLine.indexOf(" #") + 2);
					nameTournament = nameTournament.substring(0, nameTournament.indexOf(" - Table ")).trim();
					nameTournament = nameTournament.substring(nameTournament.indexOf(" - ") + 3);
					nameTournament = nameTournament.substring(nameTournament.indexOf(" - ") + 3);
					try {
						String buyInStr = firstLine.substring(firstLine.indexOf(" #") + 2);
						buyInStr = buyInStr.substring(buyInStr.indexOf(" - ") + 3);
						buyInStr = buyInStr.substring(0, buyInStr.indexOf(" - "));
						// A buy-in parse failure is logged here so the rest of the header is still
						// read.
						this.loadBuyInRakeAndCurrency(buyInStr);
					} catch (final Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				super.buildNameMTT(false, this.game, nameTournament, RoomVariables.RoomType.BARRIERE);

				this.game.setSessionType(1);

				String limitTournamentSTR = firstLine;
				if (limitTournamentSTR.contains(config.getLIMIT_TOURNAMENT_PREFIX())) {
					limitTournamentSTR = limitTournamentSTR.substring(limitTournamentSTR.indexOf(config.getLIMIT_TOURNAMENT_PREFIX()) + config.getLIMIT_TOURNAMENT_PREFIX().length());
				}
				this.loadGameTypeSession(limitTournamentSTR);
				// An unsupported variant returns before the seat count is read.
				if (this.game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
					this.loggerError("Session of unsupported games", 1);
					return;
				}
			} else {
				this.game.setSessionType(2);
				final long idSession = this.loadGameIDCashGame(firstLine, numberOfCashGame);
				this.game.setTid(idSession);

				String limitCashSTR = "";

				limitCashSTR = firstLine;
				limitCashSTR = limitCashSTR.substring(limitCashSTR.indexOf(" - ") + " - ".length());
				limitCashSTR = limitCashSTR.substring(0, limitCashSTR.lastIndexOf (" - "));
				this.loadGameTypeSession(limitCashSTR);
				limitCashSTR = limitCashSTR.replace("No Limit Hold'em", "");
				limitCashSTR = limitCashSTR.replace("Pot Limit Hold'em", "");
				limitCashSTR = limitCashSTR.replace("Limit Hold'em", "");
				limitCashSTR = limitCashSTR.replace("Pot Limit Omaha", "");
				limitCashSTR = limitCashSTR.replace("Limit Omaha", "");

				limitCashSTR = limitCashSTR.trim();
				limitCashSTR =limitCashSTR.replace(" -","");

				String name = firstLine;

				if (name.contains(": Table ")) {
					name = name.substring(name.lastIndexOf(": Table ") + ": Table ".length());
				}
				if (name.contains(" - ")) {
					name = name.substring(0, name.indexOf(" - "));
				}
				if (name.contains("'")) {
					name = name.split("'")[0];
				}

				this.game.setTidTemp(name);

				final PokerVariables.Currency currency = this.getCurrency(limitCashSTR);
				limitCashSTR = subCurrency(limitCashSTR);
				this.game.setCurrency(currency);

				final int indexSeparator = limitCashSTR.indexOf("/");
				String sbStr = limitCashSTR.substring(0, indexSeparator);
				String bbStr = limitCashSTR.substring(indexSeparator + "/".length());

				if (sbStr.contains(" ")) {
					sbStr = sbStr.substring(sbStr.lastIndexOf(" ") + 1);
				}
				if (bbStr.contains(" ")) {
					bbStr = bbStr.substring(0, bbStr.indexOf(" "));
				}

				final float sb = this.FormatAmount(sbStr.replace("(", "").trim() );
				final float bb = this.FormatAmount(bbStr.trim() );

				this.game.setSbCashGame(sb);
				this.game.setBbCashGame(bb);
				super.buildNameCASH(this.game, name, RoomVariables.RoomType.BARRIERE);
			}

			// The seat count is the last word before " Handed "; a header containing "6 Handed"
			// gives 6 seats for cash games and tournaments alike.
			final String nbSeatsSTR = firstLine.substring(0, firstLine.indexOf(" Handed ")).trim();
			final int nbSeats = Integer.parseInt(nbSeatsSTR.substring(nbSeatsSTR.lastIndexOf(" ") + 1));
			this.game.setNbSeats(nbSeats);

		} catch (final Exception e) {
			this.loggerError(firstLine, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * V3 dates: day is the text after the last " - " and hour the piece before it, sent to the
	 * base parser as "day hour UTC". Without " - " the base parser receives only "  UTC".
	 */
	private long loadDateInMillis(final String line) {
		String day = "";
		String hour = "";
		String rest = "";
		if(line.contains(" - ")){
			rest = line.substring(0, line.lastIndexOf(" - "));
			day = line.substring(line.lastIndexOf(" - ") + " - ".length());
			hour = rest.substring(rest.lastIndexOf(" - ") + " - ".length());
		}


		final String date = (day+" " + hour + " UTC");
		return super.loadDateInMillis(date, RoomVariables.RoomType.BARRIERE, false);
	}
	/**
	 * V4 dates are the text after the last " - ", trimmed.
	 */
	private long loadDateInMillisV4(String line) {
		if(line.contains(" - ")){
			line = line.substring(line.lastIndexOf(" - ") + " - ".length());
		}

		return super.loadDateInMillis(line.trim(), RoomVariables.RoomType.BARRIERE, false);
	}
	/**
	 * Keeps the text before " Antes ", then the part after the last blind prefix; a header without
	 * " Antes " throws here, and getHand's catch logs it.
	 */
	private String getBlindStr(String blindesStr) {
		blindesStr = blindesStr.substring(0, blindesStr.indexOf(" Antes "));
		blindesStr = blindesStr.substring(blindesStr.lastIndexOf(config.getBLIND_MTT_PREFIX()) + config.getBLIND_MTT_PREFIX().length());
		return blindesStr;
	}
	/**
	 * Reads one hand starting at the header line already read by the caller. The do-while parses
	 * the header (date, variant, number, blinds, table) and skips blank lines by reading further;
	 * the loop after it reads body lines until the end flag or end of file.
	 */
	protected PokerHand getHand(String firstLine, final BufferedReader buffer, final boolean keepBuffersForHud) throws Exception {
		PokerHand hand = new PokerHand(this.game);

		// The game's seat count is used only when it is above 1; V4 tournament headers override it
		// for each hand below.
		if (this.game.getNbSeats() > 1) {
			hand.setNbSeats(this.game.getNbSeats());
		}

		final StringBuffer log = new StringBuffer();
		log.append(firstLine + "\n");

		// A PREFLOP step is added up front, so the step count is 1 until the first street marker,
		// which the seat-line test below depends on.
		PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;
		PokerStep step = new PokerStep(stepType, hand);

		hand.addStep(step);
			try {
				// The header is cleaned with the replacer of its own layout so its separators
				// match the searches below.
				if (firstLine.contains(" Handed ")) {
					firstLine = this.replaceBadCharactersV4(firstLine);
				} else {
					firstLine = this.replaceBadCharacters(firstLine);
				}
				do {

					if (firstLine.trim().isEmpty()) {
						continue;
					}

					if (firstLine.contains(" Handed ")) {
						hand.setStartDate(new Timestamp(loadDateInMillisV4(firstLine)));
					} else {
						hand.setStartDate(new Timestamp(loadDateInMillis(firstLine)));
					}

					hand = this.loadGameTypeHand(firstLine, hand);
					// Hands of unsupported variants return at once, before their body lines are
					// read.
					if (hand.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
						SelnolinUtils.error("not an holdem hand");
						return hand;
					}

					String strNum = "";
					try {
						// The hand number is the text between the first "#" and the next ":", with
						// hyphens removed; "#12-34:" gives 1234. A number that does not parse logs
						// code 22 and drops the hand.
						strNum = firstLine.substring(firstLine.indexOf("#") + "#".length());
						strNum = strNum.substring(0, strNum.indexOf(":"));
					} catch (final Exception e) {
						this.loggerError(firstLine, 22);
					}
					try {
						strNum = strNum.replace("-", "");
						hand.setHandNum(Long.parseLong(strNum));
					} catch (final Exception e) {
						this.loggerError(firstLine, 22);
						hand.setHandNum(this.getSessionErrorId());
						return null;
					}

					// Tournament blinds change by level and are read from each header; cash hands
					// copy the session blinds.
					if (this.game.getSessionType() == 1) {
						String blindesStr;
						if (firstLine.contains(" Handed ")) {
							final String nbSeatsSTR = firstLine.substring(0, firstLine.indexOf(" Handed ")).trim();
							final int nbSeats = Integer.parseInt(nbSeatsSTR.substring(nbSeatsSTR.lastIndexOf(" ") + 1));
							hand.setNbSeats(nbSeats);
							// V4 blinds follow "Level " and its ": ", up to the next " - ".
							blindesStr = firstLine.substring(firstLine.indexOf("Level ") + "Level ".length());
							blindesStr = blindesStr.substring(blindesStr.indexOf(": ") + 2);
							blindesStr = blindesStr.substring(0,blindesStr.indexOf(" - "));
						} else {
							blindesStr = getBlindStr(firstLine);
						}
						float smallBlind = 0.0F;
						float bigBlind = 0.0F;
						// Any ante after " Antes " is set on the hand and removed before the
						// blinds are split.
						if (blindesStr.contains(" Antes ")) {
							final String anteSTR = blindesStr.substring(blindesStr.indexOf(" Antes ") + " Antes ".length());
							hand.setAnte(this.FormatAmount(anteSTR));
							blindesStr = blindesStr.substring(0, blindesStr.indexOf(" Antes "));
						}

						// "10/20" gives small blind 10 and big blind 20, with any '€' left by the
						// V3 replacer removed first.
						smallBlind = this.FormatAmount(blindesStr.split("/")[0].replace("€", ""));
						bigBlind = this.FormatAmount(blindesStr.split("/")[1].replace("€", ""));

						hand.setSmallBlind(smallBlind);
						hand.setBigBlind(bigBlind);

					} else {
						hand.setSmallBlind(this.game.getSbCashGame());
						hand.setBigBlind(this.game.getBbCashGame());
					}

					if (this.game.getSessionType() == 1) {
						if (this.game.getSessionType() == 1 ) {
							this.initTable(firstLine, hand);
						}
					}


					// The break ends the do-while after the first non-blank line; the while
					// condition only runs after a blank-line continue.
					break;
				} while ((firstLine = buffer.readLine()) != null);
				// A null line means the file ended before a header to parse.
				if (firstLine == null) {
					return null;
				}
			} catch (final Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				this.loggerError("", 22);
			}


		String line = "";
		while (true) {
			// The flag is tested before readLine, so the line after "Total pots " is not consumed.
			if((endOfTheHand) || ((line = buffer.readLine()) == null)) {
				break;
			}

			this.game.addLineRead();
			String strButton = "1";
			if (line.contains("The button is in seat #")) {
				strButton = line.substring(line.indexOf("The button is in seat #") + "The button is in seat #".length());
				hand.setButtonSeat(Integer.parseInt(strButton));
			} else if (line.contains(this.config.getSEAT_PREFIX()) && hand.getSteps().size() < 2 && !hand.isOnlySummary()) {
				if (this.game.getSessionType() == 1) {
					this.initSeatMTT(line, hand);
				} else {
					this.initSeatCashGame(line, hand);
				}
			} else if (line.contains("***")) {
				this.initStep(line, hand);
			} else if (line.contains(" leaves the table")
					|| line.contains(" will be allowed to play after the button")
					|| line.contains(" has returned")
					|| line.contains("has timed out")
					|| line.contains(" is sitting out")
					|| line.contains("joins the table at seat #")
					|| line.contains("was removed from the table")
					|| line.contains("sits down")
					|| line.contains(" is disconnected")
					|| line.contains(" is connected")
					|| line.contains("sits out")) {
				// table events without effect on the hand
			} else if (hand.getPlayers().size() > 0) {
				// Action lines are parsed only once players are seated; after the summary marker
				// they go to manageSummary instead.
				if (!hand.isSummaryIsLoading()) {
					this.manageStep(line, hand);
				} else {
					this.manageSummary(line, hand);
				}
			} else if (line.startsWith("Total pots ")) {
				this.endOfTheHand = true;
			}

			// Every body line, ignored table events included, is kept in the hand's log.
			log.append(line + "\n");
		}
		// Cleared so the next call to getHand starts reading.
		this.endOfTheHand = false;
		hand.setLog(log);

		// The base class decides whether the hand is complete enough to keep; otherwise null is
		// returned.
		if (!super.endOfHand(hand, keepBuffersForHud)) {
			return null;
		}

		return hand;
	}

	/**
	 * The table number is the text between the table prefix and the next suffix; if either is
	 * missing or the text is not a number, table 1 is used, with a log only when the game has no
	 * error yet.
	 */
	protected void initTable(final String line, final PokerHand hand) {
		int table = 1;
		String numeroTableSTR = line;

		try {
			numeroTableSTR = numeroTableSTR.substring(numeroTableSTR.indexOf(config.getNUM_TABLE_PREFIX()) + config.getNUM_TABLE_PREFIX().length());
			numeroTableSTR = numeroTableSTR.substring(0, numeroTableSTR.indexOf(config.getNUM_TABLE_SUFFIX()));

			table = Integer.parseInt(numeroTableSTR.trim());

			hand.setTable(table);
		} catch (final Exception e) {
			if (!this.game.isError()) {
				this.loggerError(line, 14);
			}
			hand.setTable(1);
		}
	}

	protected void initSeatCashGame(final String line, final PokerHand hand) {
		//Seat 9: pseudo (2 531 €)

		try {
			// The seat number is the text between the seat prefix and the first ": ", so "Seat 9:
			// pseudo (2 531 €)" gives seat 9 and name "pseudo".
			String strSeat = line.substring(line.indexOf(config.getSEAT_PREFIX()) + config.getSEAT_PREFIX().length());
			strSeat = strSeat.substring(0, strSeat.indexOf(": "));

			final int seat = Integer.parseInt(strSeat);

			String pseudo = line.substring(line.indexOf(": ") + ": ".length());
			// The name ends at the first " (", so a name containing " (" is cut there.
			pseudo = pseudo.substring(0, pseudo.indexOf(" ("));

			// Players marked out of hand are not seated.
			if(line.contains(") out of hand ")){
				return;
			}

			// Chips come from the last " (" to the last ")", and FormatAmount removes the spaces
			// and currency: "2 531 €" gives 2531.
			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(")"));

			final float chips = this.FormatAmount(strChips);
			super.setInitialChipsCG(seat, pseudo, chips, hand);
		} catch (final Exception e) {
			this.loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	protected void initSeatMTT(final String line, final PokerHand hand) {
		//Seat 1 is the button
		//Seat 1: pseudo (20 402 Fiches)

		try {
			// Same seat, name and chip parsing as the cash-game version, but seats are registered
			// through the tournament setup of the base class.
			String strSeat = line.substring(line.indexOf(config.getSEAT_PREFIX()) + config.getSEAT_PREFIX().length());
			strSeat = strSeat.substring(0, strSeat.indexOf(": "));

			final int seat = Integer.parseInt(strSeat);

			String pseudo = line.substring(line.indexOf(": ") + ": ".length());
			pseudo = pseudo.substring(0, pseudo.indexOf(" ("));

			if(line.contains(") out of hand ")){
				return;
			}

			String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf(")"));

			final float chips = this.FormatAmount(strChips);

			super.setInitialChipsMTT(seat, pseudo, chips, hand, false);
		} catch (final Exception e) {
			this.loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * Turns a "***" line into a new step. The flop sets the board from the last bracket; turn and
	 * river append the last bracket's cards when the board holds 3 or 4 cards, or otherwise
	 * replace the board with everything from the first "[" to the last "]".
	 */
	protected void initStep(final String line, final PokerHand hand) {
		try {
			PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;
			PokerStep step = new PokerStep(stepType, hand);

			// These markers add no step; hole cards are read only when printed on the same line.
			if (line.startsWith("*** HOLE CARDS ***") || line.startsWith("***ALL-IN SHOWDOWN ***")) {
				if (line.contains("Dealt to ") && line.contains(" [")) {
					this.setHeroHoleCards(line, hand);
				}
				return;
			} else if (line.startsWith("*** FLOP *** ")) {
				stepType = PokerVariables.Step.FLOP;
				String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));

				final List<PokerCard> cards = super.getCards(cardsStr);
				hand.setCards(cards);
			} else if (line.startsWith("*** TURN *** ")) {
				stepType = PokerVariables.Step.TURN;
				if (hand.getCards().size() == 3) {
					String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
					cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));

					final List<PokerCard> cards = super.getCards(cardsStr);
					hand.getCards().addAll(cards);
				} else {
					String cardsStr = line.substring(line.indexOf("[") + "[".length());
					cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));

					final List<PokerCard> cards = super.getCards(cardsStr);
					hand.getCards().clear();
					hand.getCards().addAll(cards);
				}
			} else if (line.startsWith("*** RIVER *** ")) {
				stepType = PokerVariables.Step.RIVER;
				if (hand.getCards().size() == 4) {
					String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
					cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));

					final List<PokerCard> cards = super.getCards(cardsStr);
					hand.getCards().addAll(cards);
				} else {
					String cardsStr = line.substring(line.indexOf("[") + "[".length());
					cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));

					final List<PokerCard> cards = super.getCards(cardsStr);
					hand.getCards().clear();
					hand.getCards().addAll(cards);
				}
			} else if (line.contains("*** SHOWDOWN ***")) {
				return;
			} else if (line.contains("*** SUMMARY ***")) {
				// A summary reached with no players marks the hand summary-only, so seat and
				// summary lines are then ignored; otherwise summary parsing starts.
				if (hand.getNbPlayers() == 0) {
					hand.setOnlySummary(true);
				} else {
					hand.setSummaryIsLoading(true);
				}
				return;
			}

			// A step type still PREFLOP here means an unknown "***" line, which is logged instead
			// of added.
			if (stepType == PokerVariables.Step.PREFLOP) {
				this.loggerError(line + " ["+hand.getHandNum()+"]", 25);
				return;
			}

			step.setStep(stepType);
			hand.addStep(step);
		} catch (final Exception e) {
			this.loggerError(line + " ["+hand.getHandNum()+"]", 25);
		}
	}

	/**
	 * These readers belong to loadHUDGame and stay open between its calls until destroy closes
	 * them.
	 */
	Reader reader = null;
	BufferedReader buffer = null;
	/**
	 * Exceptions are ignored because either reader may still be null when loadHUDGame never ran.
	 */
	@Override
	public void destroy() {
		try {
			this.reader.close();
		} catch (final Exception e) {}
		try {
			this.buffer.close();
		} catch (final Exception e) {}
	}


	/**
	 * Opens the file only on the first call; later calls keep reading from where the last one
	 * stopped, whatever file is passed. Each header line picks the config and parses a hand; other
	 * lines are applied as actions to the game's last hand. The hands collected in this call are
	 * added to the game only when the reader reaches end of stream.
	 */
	public void loadHUDGame(final File file, final RoomVariables.RoomType roomType) throws Exception {
		try {
			String line = null;
			if (this.reader == null) {
				this.reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				this.buffer = new BufferedReader(this.reader);
			}

			PokerHand fakeHand = null;
			PokerHand hand = null;

			List<PokerHand> hands = new ArrayList<>();
			Timestamp dateLastHand = null;
			while ((line = this.buffer.readLine()) != null) {
				this.game.addLineRead();

				// The game's last hand is fetched again for every line, so stray action lines go
				// to the hand most recently added.
				fakeHand = this.game.getLastHand();

				if (line.contains("BarrierePoker.fr Game")) {
					Timestamp dateCurrentHand;

					if (line.contains(" Handed ")) {
						String lineReplace = this.replaceBadCharactersV4(line);
						this.config = this.configV4;
						dateCurrentHand = new Timestamp(loadDateInMillisV4(lineReplace));
					} else {
						this.config = this.configV3;

						dateCurrentHand = new Timestamp(loadDateInMillis(line));
					}

					hand = this.getHand(line, this.buffer, true);

					// A cash-game gap of more than ten minutes drops the hands gathered so far,
					// keeping only those after the gap.
					if (dateLastHand != null && this.game.getSessionType() == 2) {
						final long nbMillis = dateCurrentHand.getTime() - dateLastHand.getTime();

						if (nbMillis > 10 * 60 * 1000) {
							hands.clear();
						}
					}

					hands.add(hand);

					dateLastHand = dateCurrentHand;
				} else if (fakeHand != null) {
					this.setPokerAction(line, fakeHand);
				}
			}

			for(PokerHand h : hands){
				this.game.addHand(h, true, true);
			}

		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * The name lies between the last "Dealt to " and the last " ["; "Dealt to Bob [Qc9s]" gives
	 * Bob, set as both hero player and hero name.
	 */
	protected void setHeroSession(final String line) {
		try {
			final String pseudo = line.substring(line.lastIndexOf("Dealt to ") + "Dealt to ".length(), line.lastIndexOf(" ["));
			final PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomVariables.RoomType.BARRIERE);
			this.game.setHero(ownerPlayer);
			this.game.setPseudoHero(pseudo);

		} catch (final Exception e) {
			this.loggerError("Error get pseudo hero of session :"+line, 21);
		}
	}
	/**
	 * Finds the acting player by growing the name one word at a time until the hand knows it: for
	 * "Jean Paul calls 20", "Jean" fails, "Jean Paul" matches and strAction becomes "calls 20".
	 * When no prefix matches, a substring call fails and the line is logged with code 15.
	 */
	protected void setPokerAction(final String line, final PokerHand hand) {
		String pseudo = "";
		PokerPlayer player = null;
		hand.getLastStep();
		String strAction = "";
		try {
			pseudo = line.substring(0, line.indexOf(" "));
			player = hand.getPlayer(pseudo);

			String resteLigne = line;
			strAction = line.substring(line.indexOf(" ") + " ".length());
			while (player == null) {

				resteLigne = resteLigne.substring(resteLigne.indexOf(" ") + " ".length());
				pseudo += " "+ resteLigne.substring(0, (resteLigne.indexOf(" ")));
				player = hand.getPlayer(pseudo);
				strAction = resteLigne;
				strAction = strAction.substring(strAction.indexOf(" ") + " ".length());
			}

		} catch (final Exception e1) {
			this.loggerError(line + " ["+hand.getHandNum()+"]", 15);
			return;
		}

		try {
			// NONE means no action is added at the end; branches such as mucks, collected and
			// finishes record their own data.
			StatisticVariables.HandEventType type = StatisticVariables.HandEventType.NONE;
			float amount = 0;
			if (strAction.startsWith("folds")) {
				type = StatisticVariables.HandEventType.FOLD;
			} else if (strAction.startsWith("posts the ante of ")) {
				type = StatisticVariables.HandEventType.POSTS_ANTE;
				// Amounts are read after the last occurrence of the phrase, with " and is all-in"
				// removed.
				final String strAnte = line.substring(line.lastIndexOf("posts the ante of ") + "posts the ante of ".length()).replace(" and is all-in", "");
				final float ante = FormatAmount(strAnte);
				amount = ante;
			} else if (strAction.startsWith("posts the small blind of ")) {
				type = StatisticVariables.HandEventType.POSTS_SB;
				final String strSB = line.substring(line.lastIndexOf("posts the small blind of ") + "posts the small blind of ".length()).replace(" and is all-in", "");
				final float sb = this.FormatAmount(strSB);
				amount = sb;

				player.setSmallBlind(true);
				hand.setSmallBlind(sb);
			} else if (strAction.startsWith("posts the big blind of ")) {
				type = StatisticVariables.HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts the big blind of ") + "posts the big blind of ".length()).replace(" and is all-in", "");
				if(strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				final float bb = this.FormatAmount(strBB);
				amount = bb;
			} else if (strAction.startsWith("posts small & big blinds")) {
				type = StatisticVariables.HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts small & big blinds") + "posts small & big blinds".length()).replace(" and is all-in", "");
				if(strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				float missBB = this.FormatAmount(strBB);
				missBB -= hand.getGame().getBbCashGame();
				if(missBB > 0) {
					super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_DEAD_BB, missBB);
				}
				amount = hand.getGame().getBbCashGame();
			} else if (strAction.startsWith("posts the dead blind of")) {
				type = StatisticVariables.HandEventType.POSTS_DEAD_BB;
				String strBB = line.substring(
						line.lastIndexOf("posts the dead blind of")
						+ "posts the dead blind of".length()).replace(" and is all-in", "");

				if(strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				final float bb = this.FormatAmount(strBB);
				amount = bb;
			} else if (strAction.startsWith("checks")) {
				type = StatisticVariables.HandEventType.CHECK;
			} else if (strAction.startsWith("calls ")) {
				type = StatisticVariables.HandEventType.CALL;
				String amountSTR = line.substring(line.lastIndexOf("calls ") + "calls ".length()).replace(" and is all-in", "");
				// When the amount is followed by text containing "')", it is cut at the first "(".
				if(amountSTR.contains("')")) {
					amountSTR = amountSTR.substring(0, amountSTR.indexOf("("));
				}
				amount = this.FormatAmount(amountSTR);
			} else if (strAction.startsWith("bets ")) {
				type = StatisticVariables.HandEventType.BET;
				String amountSTR = line.substring(line.lastIndexOf("bets ") + "bets ".length()).replace(" and is all-in", "");
				if(amountSTR.contains("')")) {
					amountSTR = amountSTR.substring(0, amountSTR.indexOf("("));
				}
				amount = this.FormatAmount(amountSTR);
			} else if (strAction.startsWith("raises ")) {
				type = StatisticVariables.HandEventType.RAISE;
				String amountSTR = line.substring(line.lastIndexOf("raises ") + "raises ".length()).replace(" and is all-in", "");
				// "raises 10 to 30" keeps the amount after " to ", here 30.
				final String[] ammounts = amountSTR.split(" to ");
				amountSTR= ammounts[1];
				if(amountSTR.contains("')")) {
					amountSTR = amountSTR.substring(0, amountSTR.indexOf("("));
				}
				amount = this.FormatAmount(amountSTR);
			} else if (strAction.startsWith("shows ")) {
				type = StatisticVariables.HandEventType.SHOW;

				try {
					if ((line.contains("[")) && (line.contains("]"))) {
						String strCards = "";
						// The shown cards are the text inside the first bracket pair.
						strCards = line.substring(line.indexOf("[") + "[".length(), line.indexOf("]"));
						player.setCards(super.getCards(strCards));
					}
				} catch (final Exception e) {
					this.loggerError(line + "["+hand.getHandNum()+"]", 29);
				}
			} else if (strAction.startsWith("collected ")) {
				// The collected amount is the first word after "collected ", added to the player's
				// seat with no action type.
				String amountSTR = line.substring(line.lastIndexOf("collected ") + "collected ".length());
				if(amountSTR.contains(" ")) {
					amountSTR = amountSTR.substring(0, amountSTR.indexOf(" "));
				}
				hand.addSeatCollect(player.getSeat(), this.FormatAmount(amountSTR));
			} else if (strAction.contains("mucks ")) {
				String strCards = "";
				if (strAction.contains("[")) {
					strCards = strAction.substring(strAction.lastIndexOf("[") + "[".length(), strAction.lastIndexOf("]"));
					player.setCards(super.getCards(strCards));
					super.addPokerAction( player, hand, StatisticVariables.HandEventType.SHOW, 0.0F);
				}

			} else if (strAction.contains("mucks hand")) {
				super.addPokerAction( player, hand, StatisticVariables.HandEventType.REALLYMUCK, 0.0F);
			} else if (strAction.contains("doesn't show")) {
				super.addPokerAction( player, hand, StatisticVariables.HandEventType.REALLYMUCK, 0.0F);
			} else if (strAction.contains("finished the tournament in ")) {
				this.finishTournamentParsing(line, strAction, hand, player);
			} else {
				// Lines matching no action are logged with code 30.
				this.loggerError(line, 30);
			}

			if(type != StatisticVariables.HandEventType.NONE) {
				super.addPokerAction(player, hand, type, amount);
			}
		} catch (final Exception e) {
			this.loggerError(line, 30);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}
	/**
	 * Records a tournament finish found in a hand: FINISH action, finish place on the session
	 * player and hero, player count and winnings. Any exception is swallowed, so a bad line leaves
	 * the data unchanged from that point on.
	 */
	private void finishTournamentParsing(final String line, final String strAction, final PokerHand hand, final PokerPlayer player) {
		try {
			String placeStr = strAction.substring(strAction.indexOf("finished the tournament in ") + "finished the tournament in ".length());
			placeStr = placeStr.substring(0, placeStr.indexOf(" place"));

			// Ordinal suffixes are stripped before parsing: "3rd" gives 3, "1er" gives 1 and "2e"
			// gives 2; "er" is removed before "e" so no "r" remains.
			final int place = Integer.parseInt(
					placeStr
					.replace("st", "")
					.replace("nd", "")
					.replace("th", "")
					.replace("rd", "")
					.replace("er", "")
					.replace("e", "")
					);

			super.addPokerAction( player, hand, StatisticVariables.HandEventType.FINISH, place);

			final PokerPlayer playerSession = hand.getGame().getPlayer(player.getPseudo());

			if (playerSession != null) {
				playerSession.setFinish(place);
			} else {
				this.loggerError(line + " [" + hand.getHandNum() + "]", 15);
			}
			// The player count rises to the worst place seen; a 45th place means at least 45
			// players.
			if (this.game.getNbPlayers() < place) {
				this.game.setNbPlayers(place);
			}
			// The hero gets the place when the name matches the hero name or the player object
			// equals the hero.
			if (player.getPseudo().equals(hand.getGame().getPseudoHero()) || player.equals(this.game.getHero())) {
				hand.getGame().getHero().setFinish(place);
			}

			// Only the first matching winnings form is read: ticket, then seat, then " and won ".
			if (strAction.contains("won a ticket of ")) {
				final String amountWinStr = strAction.substring(strAction.indexOf("won a ticket of ") + "won a ticket of ".length());
				final float amountWin = FormatAmount(amountWinStr);

				if (playerSession != null) {
					playerSession.addRawGain(amountWin);
				} else {
					loggerError("Error on gain of Player " + player.getPseudo(), 15);
				}
			} else if (strAction.contains("won a seat of ")) {
				final String amountWinStr = strAction.substring(strAction.indexOf("won a seat of ") + "won a seat of ".length());
				final float amountWin = this.FormatAmount(amountWinStr);

				if (playerSession != null) {
					playerSession.addRawGain(amountWin);
				} else {
					this.loggerError("Error on gain of Player " + player.getPseudo(), 15);
				}
			} else if (strAction.contains(" and won ")) {
				final String amountWinStr = strAction.substring(strAction.indexOf(" and won ") + " and won ".length());
				final float amountWin = FormatAmount(amountWinStr);
				if (playerSession != null) {
					playerSession.addRawGain(amountWin);
				} else {
					this.loggerError("Bug on gain of Player " + player.getPseudo(), 15);
				}

			}
		} catch (final Exception e1) {
		}
	}

	/**
	 * Same as the hand version, for finish lines read between hands, so no FINISH action is
	 * recorded.
	 */
	private void finishTournamentParsing(final String line, final String strAction, final PokerGame game, final PokerPlayer player) {
		try {
			String placeStr = strAction.substring(strAction.indexOf("finished the tournament in ") + "finished the tournament in ".length());
			placeStr = placeStr.substring(0, placeStr.indexOf(" place"));

			final int place = Integer.parseInt(
					placeStr
					.replace("st", "")
					.replace("nd", "")
					.replace("th", "")
					.replace("rd", "")
					.replace("er", "")
					.replace("e", "")
					);

			final PokerPlayer playerSession = game.getPlayer(player.getPseudo());

			if (playerSession != null) {
				playerSession.setFinish(place);
			} else {
				this.loggerError(line, 15);
			}
			if (game.getNbPlayers() < place) {
				game.setNbPlayers(place);
			}
			if (player.getPseudo().equals(game.getPseudoHero()) || player.equals(game.getHero())) {
				game.getHero().setFinish(place);
			}

			if (strAction.contains("won a ticket of ")) {
				final String amountWinStr = strAction.substring(strAction.indexOf("won a ticket of ") + "won a ticket of ".length());
				final float amountWin = FormatAmount(amountWinStr);

				if (playerSession != null) {
					playerSession.addRawGain(amountWin);
				} else {
					loggerError("Error on gain of Player " + player.getPseudo(), 15);
				}
			} else if (strAction.contains("won a seat of ")) {
				final String amountWinStr = strAction.substring(strAction.indexOf("won a seat of ") + "won a seat of ".length());
				final float amountWin = this.FormatAmount(amountWinStr);

				if (playerSession != null) {
					playerSession.addRawGain(amountWin);
				} else {
					this.loggerError("Error on gain of Player " + player.getPseudo(), 15);
				}
			} else if (strAction.contains(" and won ")) {
				final String amountWinStr = strAction.substring(strAction.indexOf(" and won ") + " and won ".length());
				final float amountWin = this.FormatAmount(amountWinStr);
				if (playerSession != null) {
					playerSession.addRawGain(amountWin);
				} else {
					this.loggerError("Error on gain of Player " + player.getPseudo(), 15);
				}

			}
		} catch (final Exception e1) {
		}


	}
	/**
	 * Cleans a display amount into a float: drops ")", "?", "]", spaces and currency, settles
	 * commas, drops a trailing "." and one leading non-digit. "(1 234,5 €" becomes "(1234,5", then
	 * "(1234.5", then 1234.5. Any failure, an empty amount included, is logged and gives 0.
	 */
	private float FormatAmount(final String amountSTR) throws Exception {
		try {
			String newAmountStr = amountSTR.replace(")", "").replace("?", "").trim().replace("]", "").replace(" ", "").replace("?", "");
			newAmountStr = subCurrency(newAmountStr);

			// Commas are settled one at a time. A comma with at most two characters after it is
			// the decimal separator and becomes '.'. A comma with more after it is a thousands
			// separator and is dropped. For "1,234,56" the first comma (index 1, length 8) is
			// dropped, giving "1234,56". The comma at index 4 with length 7 then becomes '.',
			// giving 1234.56.
			int indexOfVirgule = newAmountStr.indexOf(",");
			while (indexOfVirgule > 0) {
				if (indexOfVirgule + 2 >= newAmountStr.length() - 1) {
					newAmountStr = newAmountStr.substring(0, newAmountStr.indexOf(",")) + "." + newAmountStr.substring(newAmountStr.indexOf(",") + 1);
				} else if (indexOfVirgule + 2 < newAmountStr.length() - 1) {
					newAmountStr = newAmountStr.substring(0, newAmountStr.indexOf(",")) + newAmountStr.substring(newAmountStr.indexOf(",") + 1);
				}
				indexOfVirgule = newAmountStr.indexOf(",");
			}

			// A trailing "." is dropped so text like "20." still parses.
			if(newAmountStr.endsWith(".")) {
				newAmountStr = newAmountStr.substring(0, newAmountStr.length() - 1);
			}
			// Only one leading character is dropped, so a prefix of two or more non-digits still
			// fails and yields 0.
			try {
				Integer.parseInt(newAmountStr.charAt(0) + "");
			} catch (final Exception e) {
				// drop a leading non-digit character
				newAmountStr = newAmountStr.substring(1);
			}

			final Float f = Float.parseFloat(newAmountStr.trim());
			return f;
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			return 0;
		}
	}
	/**
	 * Reads the tournament id after the first id prefix, up to " - ", with hyphens removed. On
	 * failure it tries the file name: the part after the last "_" without hyphens and ".txt"
	 * ("abc_123-45.txt" gives 12345), then the part before the last "_", then before the first
	 * "_". If all fail, the exception reaches getSession's catch.
	 */
	private long loadGameIDTournament(final String line, final String path) {
		try {
			String idTournoi = "0";
			if (line.contains(this.config.getSESSION_ID_TOURNAMENT_PREFIX_1())) {
				idTournoi = line.substring(line.indexOf(this.config.getSESSION_ID_TOURNAMENT_PREFIX_1()) + this.config.getSESSION_ID_TOURNAMENT_PREFIX_1().length());
			}
			idTournoi = idTournoi.substring(0, idTournoi.indexOf(" - "));
			idTournoi = idTournoi.replace("-", "");
			return Long.parseLong(idTournoi);
		} catch (final Exception e) {
			try {
				String numByDateStr = "";
				if (path.contains("_")) {
					numByDateStr = path.substring(path.lastIndexOf("_") + 1);
					numByDateStr = numByDateStr.replace("-", "").replace(".txt", "");
				}
				return Long.parseLong(numByDateStr);
			} catch (final Exception e2) {
				try {
					String numByDateStr = "";
					if (path.contains("_")) {
						numByDateStr = path.substring(0, path.lastIndexOf("_"));
					}
					return Long.parseLong(numByDateStr.replace("_", ""));
				} catch (final Exception e3) {
					String numByDateStr = "";
					if (path.contains("_")) {
						numByDateStr = path.substring(0, path.indexOf("_"));
					}
					return Long.parseLong(numByDateStr.replace("_", ""));
				}
			}
		}
	}
	/**
	 * Like loadGameIDTournament but also tries the second id prefix and ends the id at ", " when
	 * present. The first file-name fallback raises the session error id before parsing.
	 */
	private long loadGameIDTournamentV4(final String line, final String path) {
		try {
			String idTournoi = "0";
			if (line.contains(this.config.getSESSION_ID_TOURNAMENT_PREFIX_1())) {
				idTournoi = line.substring(line.indexOf(this.config.getSESSION_ID_TOURNAMENT_PREFIX_1()) + this.config.getSESSION_ID_TOURNAMENT_PREFIX_1().length());
			} else if (line.contains(this.config.getSESSION_ID_TOURNAMENT_PREFIX_2())) {
				idTournoi = line.substring(line.indexOf(this.config.getSESSION_ID_TOURNAMENT_PREFIX_2()) + this.config.getSESSION_ID_TOURNAMENT_PREFIX_2().length());
			}
			if (idTournoi.contains(", ")) {
				idTournoi = idTournoi.substring(0, idTournoi.indexOf(", "));
			} else {
				idTournoi = idTournoi.substring(0, idTournoi.indexOf(" - "));
			}
			idTournoi = idTournoi.replace("-", "");
			return Long.parseLong(idTournoi);
		} catch (final Exception e) {
			try {
				String numByDateStr = "";
				if (path.contains("_")) {
					numByDateStr = path.substring(path.lastIndexOf("_") + 1);
					numByDateStr = numByDateStr.replace("-", "").replace(".txt", "");
				}
				this.incrementSessionErrorId();
				return Long.parseLong(numByDateStr);
			} catch (final Exception e2) {
				String numByDateStr = "";
				if (path.contains("_")) {
					numByDateStr = path.substring(0, path.lastIndexOf("_"));
				}
				return Long.parseLong(numByDateStr);
			}
		}
	}

	/**
	 * "FPPs" is removed before "FPP" so no stray "s" is left.
	 */
	private String subCurrency(final String text) {
		return text.replace("€", "")
				.replace("$", "")
				.replace("EUR", "")
				.replace("USD", "")
				.replace("FPPs", "")
				.replace("FPP", "");
	}
	private void loadGameTypeSession(final String limitSTR) {
		// More specific names are tested first, since "No Limit Hold'em" and "Pot Limit Hold'em"
		// both contain "Limit Hold'em"; with no match the variant is left unchanged.
		if (limitSTR.contains("No Limit Hold'em")) {
			this.game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Hold'em")) {
			this.game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Limit Hold'em")) {
			this.game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Omaha")) {
			this.game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("Limit Omaha")) {
			this.game.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		}
	}
	/**
	 * Same test order as loadGameTypeSession, applied to one hand and returning that hand.
	 */
	private PokerHand loadGameTypeHand(final String limitSTR, final PokerHand hand) {
		if (limitSTR.contains("No Limit Hold'em")) {
			hand.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Hold'em")) {
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Limit Hold'em")) {
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		} else if (limitSTR.contains("Pot Limit Omaha")) {
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		} else if (limitSTR.contains("Limit Omaha")) {
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		}
		return hand;
	}
	/**
	 * -1 marks an unknown buy-in and rake.
	 */
	private void setNoBuyIn() {
		this.game.setBuyInWithRake(-1.0F);
		this.game.setRake(-1.0F);
		this.game.setCurrency(PokerVariables.Currency.EURO);
	}
	/**
	 * Splits at the first "+": "10€+1€" gives buy-in 10, rake 1 and buy-in with rake 11, with the
	 * currency taken from the buy-in part. Text without "+" is treated as no buy-in.
	 */
	private void loadBuyInRakeAndCurrency(final String buyInStr) {
		try {
			final int index = buyInStr.indexOf("+");
			if (index > -1) {
				final String rakeStr = buyInStr.substring(index + "+".length());

				String buyInStrT = buyInStr.substring(0, index);
				final float buyIn = this.FormatAmount(buyInStrT);
				final float rake = this.FormatAmount(rakeStr);

				this.game.setRake(rake);
				this.game.setBuyInWithRake(buyIn + rake);
				this.game.setCurrency(this.getCurrency(buyInStrT));
			} else {
				this.game.setBuyInWithRake(-1.0F);
				this.game.setRake(-1.0F);
				this.game.setCurrency(PokerVariables.Currency.EURO);
			}
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}
	/**
	 * The id is the text between the first "#" and the next ":", hyphens removed, with the session
	 * counter appended: "#123-456:" and counter 1 give 1234561. On failure a fresh session error
	 * id is used.
	 */
	private long loadGameIDCashGame(final String line, final int numberOfCashGame) {
		try {
			String idCashGame = "0";
			if (line.contains("#")) {
				idCashGame = line.substring(line.indexOf("#") + "#".length());
			}
			idCashGame = idCashGame.substring(0, idCashGame.indexOf(":"));
			idCashGame = idCashGame.replace("-", "");

			return Long.parseLong(idCashGame + numberOfCashGame);
		} catch (final Exception e) {
			this.loggerError(line, 22);
			this.incrementSessionErrorId();
			return this.getSessionErrorId();
		}
	}
	/**
	 * A first character with no numeric value, such as "(" or "€", means euro; letters have
	 * numeric values, so they go on to the symbol tests. Empty text throws, and the caller's catch
	 * handles it.
	 */
	private PokerVariables.Currency getCurrency(final String text) {
		final char[] lettres =  text.toCharArray();
		final char premiereLettre = lettres[0];
		if(-1 == Character.getNumericValue(premiereLettre)) {
			return PokerVariables.Currency.EURO;
		}
		if(text.contains("€")) {
			return PokerVariables.Currency.EURO;
		}
		if(text.contains("$")) {
			return PokerVariables.Currency.DOLLAR;
		}
		return PokerVariables.Currency.PLAYMONEY;
	}

	/**
	 * Sorts one body line by its text: hero cards, uncalled bet, chat, rebuys and add-ons, pot
	 * collections, and otherwise a player action.
	 */
	protected void manageStep(final String line, final PokerHand hand) {
		hand.getLastStep();

		try {
			if ((line.contains("Dealt to "))
					&& (line.contains(" ["))) {
				this.setHeroHoleCards(line, hand);
			} else if (line.contains("Uncalled bet of ")) {
				// "Uncalled bet of 20 returned to Bob" gives player Bob and amount 20, recorded as
				// UNCALLED_BET.
				final String pseudo = line.substring(line.indexOf(config.getRETURN_TO_TEXT()) + config.getRETURN_TO_TEXT().length()).trim();
				final String debut = line.substring("Uncalled bet of ".length());

				final PokerPlayer player = hand.getPlayer(pseudo );
				if (player == null) {
					this.loggerError(pseudo+ " [" + hand.getHandNum() + "]", 15);
					return;
				}

				final float amount = this.FormatAmount(debut.substring(0, debut.indexOf(config.getRETURN_TO_TEXT())));
				super.addPokerAction( player, hand, StatisticVariables.HandEventType.UNCALLED_BET, amount);
			} else if (line.contains("said, \"")) {
				this.setTchatAction(line, hand);
			}

            else if (line.contains(" re-buys and receives ")) {
                final String pseudo = line.substring(0, line.indexOf(" re-buys and receives "));
                final String chipsStr = line.substring(line.indexOf(" re-buys and receives ") + " re-buys and receives ".length() );

                this.rebuy(hand, pseudo, chipsStr);
                } else if (line.contains(" re-buys ")) {
                final String pseudo = line.substring(0, line.indexOf(" re-buys "));
                final String chipsStr = line.substring(line.indexOf(" re-buys ") + " re-buys ".length() );

                this.rebuy(hand, pseudo, chipsStr);
                } else if (line.contains("takes the add-on of ")) {
                final String pseudo = line.substring(0, line.indexOf("takes the add-on of ")).trim();
                final String chipsStr = line.substring(line.indexOf("takes the add-on of ") + "takes the add-on of ".length() );

                this.rebuy(hand, pseudo, chipsStr);
                }

			else if ((line.contains("collects "))) {
				try {
					final int indexC1 = line.indexOf("collects ");
					final String pseudo = line.substring(0, indexC1 ).trim();
					String amountSTR = line.substring(indexC1 + "collects ".length());

					final PokerPlayer player = hand.getPlayer(pseudo.trim());

					if (player != null ) {
						hand.addSeatCollect(player.getSeat(), this.FormatAmount(amountSTR));
					} else {
						this.loggerError(pseudo.trim()+ " [" + hand.getHandNum() + "]", 15);
					}
				} catch (final Exception e) {}
			} else {
				this.setPokerAction(line, hand);
			}
		} catch (final Exception e) {
			this.loggerError(line, 25);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Records a rebuy for a player of the hand. "1500 chips for 5€" gives 1500 chips at price 5;
	 * without " for " the session buy-in with rake is the price. Players not in the hand are
	 * ignored.
	 */
	private void rebuy(final PokerHand hand, final String pseudo, final String chipsStr) {
		try {
			final PokerPlayer player = hand.getPlayer( pseudo );

			if (player == null) {
				return;
			}

			float price = 0.00f;
			String amountSTR;
			if (chipsStr.contains(" for ")) {
				amountSTR = chipsStr;
				price = FormatAmount(amountSTR.substring(amountSTR.indexOf(" for ") + " for ".length() ) );
				amountSTR = amountSTR.substring(0, amountSTR.indexOf(" for "));
			} else {
				price = this.game.getBuyInWithRake();
				amountSTR = chipsStr;
			}

			// The chip text must be a plain number once " chips" and commas are removed; anything
			// else throws and is logged.
			final float amount = Float.parseFloat(amountSTR.replace(" chips", "").replace(",", ""));
			super.addPokerAction(player, hand, StatisticVariables.HandEventType.REBUY, amount );

			// Only hero rebuys are counted: a price above buy-in with rake plus rake counts as two
			// (with 11 and 1, a price of 20 exceeds 12), any other price counts as one.
			if (hand.getGame().getPseudoHero().equals(pseudo)) {
				if (price > this.game.getBuyInWithRake() + this.game.getRake()) {
					this.game.getPlayer(player.getPseudo()).addRebuys(2);
				} else {
					this.game.getPlayer(player.getPseudo()).addRebuys(1);
				}
				this.game.setRebuy(this.game.getBuyInWithRake());
			}
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Scans the file from its start up to the first blank line and returns true as soon as an id
	 * between " Game #" and ": " equals an entry of the list. A missing file or end of file ends
	 * the scan through the catch with false.
	 */
	public boolean compareHandId(String _path, final List<String> handTofind) {
		Reader firstReader = null;
		BufferedReader firstBuffer = null;
		try {
			firstReader = new InputStreamReader(new FileInputStream(_path), "UTF-8");
			firstBuffer = new BufferedReader(firstReader);

			String line = firstBuffer.readLine();
			while (!line.trim().isEmpty() && line != null) {
				SelnolinUtils.error("RoomType.BARRIERE compareHandId");

				if (line.contains(" Game #")) {
					// 7 is the length of " Game #".
					String idHand = line.substring(line.indexOf(" Game #") + 7);
					idHand = idHand.substring(0, idHand.indexOf(": "));
					for(final String handId : handTofind) {
						if(idHand.equals(handId)) return true;
					}
				}
				line = firstBuffer.readLine();
			}
		} catch(Exception e) {

		} finally {
			try {
				firstBuffer.close();
			} catch(Exception e) {

			}
			try {
				firstReader.close();
			} catch(Exception e) {

			}
		}
		return false;
	}

	/**
	 * Reads summary lines: the "Total pots " line sets pot and rake and ends the hand, and
	 * "collects " lines add amounts to seats. Summary-only hands are skipped.
	 */
	protected void manageSummary(final String line, final PokerHand hand) {
		if (hand.isOnlySummary()) {
			return;
		}

		if (line.startsWith("Total pots ")) {
			String mainPotStr = "0";
			this.endOfTheHand = true;

			try {
				// "Total pots 120 | Rake 5" gives pot 120 and rake 5.
				mainPotStr = line.substring(line.indexOf("Total pots ") + "Total pots ".length());

				if (line.contains(" | Rake ")) {
					final String rakeSTR = line.substring(line.indexOf(" | Rake ") + " | Rake ".length()).trim();
					mainPotStr = mainPotStr.substring(0, mainPotStr.indexOf(" | Rake "));
					final float handRake = this.FormatAmount(rakeSTR);
					hand.setRake(handRake);
				}

				final float potSize = this.FormatAmount(mainPotStr);
				hand.setPotSize(potSize);

			} catch (final Exception e) {
				this.loggerError(line, 31);
				SelnolinUtils.error(e.getMessage(), e);
			}

		}
		// Any summary line with " | Rake " sets the rake, so the "Total pots " line sets it a
		// second time with the same value.
		if (line.contains(" | Rake ")) {
			try {
				final float handRake = this.FormatAmount(line.substring(line.indexOf(" | Rake ") + " | Rake ".length()).trim());
				hand.setRake(handRake);
			} catch (final Exception e) {
				this.loggerError("Error in parsing rake of hand : "+hand.getHandNum(), 31);
			}
		}

		if (line.contains("collects ")) {
			try {
				final int indexC1 = line.indexOf("collects ");
				final String pseudo = line.substring(0, indexC1 ).trim();
				final String amountSTR = line.substring(indexC1 + "collects ".length());

				final PokerPlayer player = hand.getPlayer(pseudo.trim());

				if (player != null ) {
					final float amount = this.FormatAmount(amountSTR);

					hand.addSeatCollect(player.getSeat(), amount);
				} else {
					this.loggerError(pseudo+ " [" + hand.getHandNum() + "]", 15);
				}
			} catch (final Exception e) {}
		}
	}


	/**
	 * Parses one hand held in a string, picking the config from its first line and using the HUD
	 * setting for the end-of-hand check.
	 */
	protected PokerHand getHand(final String log) {
		try {
			BufferedReader buffer = new BufferedReader(new StringReader(log));

			final String line = buffer.readLine();
			this.game.addLineRead();
			if(line.contains(" Handed ")){
				this.config = this.configV4;
			} else {
				this.config = this.configV3;
			}
			final PokerHand hand = this.getHand(line, buffer, true);

			return hand;
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		return null;
	}

	protected void setHeroHoleCards(final String line, final PokerHand hand) {
		String strCards = "";

		try {
			//Dealt to pseudo [Qc9s]
			final String pseudo = line.substring(line.lastIndexOf("Dealt to ") + "Dealt to ".length(), line.lastIndexOf(" ["));

			// A different name than the session hero marks the hand so loadGame skips it.
			if(!pseudo.equals(hand.getGame().getPseudoHero())){
				hand.setNewHero(true);

				return;
			}
			final PokerPlayer player = hand.getPlayer(pseudo );
			if (player == null) {
				this.loggerError(line+ " [" + hand.getHandNum() + "]", 15);
				return;
			}

			// Cards are read from the last bracket pair and set on both the player and the hand's
			// hero.
			strCards = line.substring(line.lastIndexOf("[")+1, line.lastIndexOf("]"));

			final List<PokerCard> cards = super.getCards(strCards);

			player.setCards(cards);
			hand.setHero(player);

			//Update Hero !!
			this.setHeroSession(line);
		} catch (final Exception e) {
			this.loggerError(line+ "[" + hand.getHandNum() + "]", 29);
		}
	}
	/**
	 * The speaker is the text before the last `said, "` and the message runs to the next quote:
	 * `Bob said, "gl"` gives "gl". Nothing is recorded without a current step or a known player.
	 */
	protected void setTchatAction(final String line, final PokerHand hand) {
		try {
			final PokerStep step = hand.getLastStep();

			final String pseudo = line.substring(0, line.lastIndexOf("said, \"")).trim();

			final PokerPlayer player = hand.getPlayer(pseudo );
			if (step != null && player != null ) {
				String tchat = line.substring(line.lastIndexOf("said, \"") + "said, \"".length());
				tchat = tchat.substring(0, tchat.indexOf("\""));
				super.addTchat(player, hand, StatisticVariables.HandEventType.SAID, tchat);
			}
		} catch (final Exception e) {
			this.loggerError(line+ " [" + hand.getHandNum() + "]", 26);
		}
	}
}
