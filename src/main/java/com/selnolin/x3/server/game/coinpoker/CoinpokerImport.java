/*
 * Reads hand-history text files and turns them into tournament or cash game sessions of PokerHand
 * objects, and splits bulk exports into one file per game. loadGame reads each file three times.
 * The first pass takes the session's header from the first hand, the second takes the hero from
 * the first "Dealt to" line, and the third parses each hand block through getHand. Each block's
 * lines go to manageStep and setPokerAction before its summary marker and to manageSummary after
 * it. The game object, the shared date format and the hero lists form the state that these methods
 * share.
 */
package com.selnolin.x3.server.game.coinpoker;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.common.poker.PokerVariables.Step;
import com.selnolin.x3.server.filter.common.FilterVariables.GameSpecialty;
import com.selnolin.x3.server.filter.common.FilterVariables.GameStructure;
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.game.coinpoker.common.CoinpokerVariables;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The import logic for one game, sitting on RoomImport's shared checks, chip setters and action
 * recording. The constructor tags the game with the room type, and loadGame does the rest;
 * getGameHands and unzip are static helpers that run before it.
 */
public class CoinpokerImport extends RoomImport implements CoinpokerVariables {

	/**
	 * The charset used to open the file in loadGame; initCharset resets it before each file is
	 * read.
	 */
	private String charset = "windows-1252";

	private final String newCharset = "UTF-8";
	private final String oldCharset = "UTF-8";

	/**
	 * Reads up to ten lines of the file as UTF-8 and sets charset from two byte markers. Both
	 * branches assign a UTF-8 constant, so the result is UTF-8 whichever marker is seen. The
	 * shared reader and buffer fields are used here, and destroy in the finally block closes them
	 * on success or failure.
	 */
	private void initCharset(File file) {
		try {
			reader = new InputStreamReader(new FileInputStream(file), newCharset);
			buffer = new BufferedReader(reader);

			boolean isNew = false;
			int nb = 0;
			String s = "";

			// The line is read before nb is checked, so at most ten lines decide the outcome; the
			// loop stops early at end of file.
			while ((s = buffer.readLine()) != null && nb < 10) {
				nb++;

				// A line starting with the first marker sets isNew, and a line holding the second
				// marker clears it, so the last matching line among the ten wins.
				if (s.startsWith("\u00ef\u00bb\u00bf")) {
					isNew = true;
				}

				if (s.contains("\u00e2\u201a\u00ac")) {
					isNew = false;
				}
			}

			if (!isNew) {
				charset = oldCharset;
			} else {
				charset = newCharset;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// Closes and nulls the reader and buffer fields, so loadGame must open its own streams
			// afterwards.
			destroy();
		}
	}

	/**
	 * Counts the cash sessions split off by long pauses in loadGame. loadGameIDCashGame appends it
	 * to the id, so each split session gets its own tid.
	 */
	private int numberOfCashGame = 0;

	/**
	 * Sets the room type at construction; getSession sets it again for each header it parses.
	 */
	public CoinpokerImport(PokerGame game) {
		super(game);
		this.game.setRoomType(RoomType.COINPOKER);

	}

	private void loggerError(String message, int typeError) {
		super.loggerErrorParsingHand(message, typeError);
	}

	/**
	 * Takes the digits between "Hand #" and the next colon. For example, "CoinPoker Hand #123:
	 * ..." gives 123. A line with no colon after the marker makes substring throw, and non-digits
	 * make parseLong throw; getHand catches both.
	 */
	public static long getHandNum(String firstLine) {
		String strNum = firstLine;
		strNum = firstLine.substring(firstLine.indexOf("Hand #") + "Hand #".length());
		strNum = strNum.substring(0, strNum.indexOf(":"));

		return Long.parseLong(strNum);
	}

	// known hero pseudos of the room, extended by the name-choice dialog
	private final List<String> heroPseudos = SelnolinApplication.getPlayerService().getAllPseudoNames(RoomType.COINPOKER);

	// non-null while the game loads in a sync batch: no dialog is shown then
	private final GameLoadingThread syncBatch = syncBatchThread();

	// the hero folder of the game file path (.../<year>/<month>/<hero>/<file>), null when the path does not say
	private String pathHero;

	// the heroes already stored for each game id, looked up once per id
	private final HashMap<Long, List<String>> storedHeroes = new HashMap<>();

	/**
	 * Returns the current thread only when it is a GameLoadingThread in a sync batch, and
	 * otherwise returns null. The syncBatch field captures it once, at construction, so the
	 * importer must be built on the thread that loads with it.
	 */
	private static GameLoadingThread syncBatchThread() {
		Thread thread = Thread.currentThread();

		return thread instanceof GameLoadingThread && ((GameLoadingThread) thread).isSyncBatch() ? (GameLoadingThread) thread : null;
	}

	// the hero folder of a game file: named ".../<hero>/<file>"
	static String heroOfPath(File file) {
		File hero = file.getParentFile();
		File month = hero == null ? null : hero.getParentFile();
		File year = month == null ? null : month.getParentFile();

		// the hero folder sits in numeric <year>/<month> folders
		if (year != null && month.getName().matches("[0-9]{1,2}") && year.getName().matches("[0-9]{4}")) {
			return hero.getName();
		}

		return null;
	}

	/**
	 * Compares each seated pseudo, with its dots stripped, to pathHero, so "a.b" at the table
	 * matches a folder named "ab". The first match becomes hand hero, game pseudo hero and game
	 * owner; no match changes nothing.
	 */
	private void findPathHero(PokerHand hand) {
		for (PokerPlayer player : hand.getPlayers()) {
			// coinpoker folders are named by pseudo with its dots removed
			if (player.getPseudo().replaceAll("\\.", "").equals(pathHero)) {
				hand.setHero(player);
				game.setPseudoHero(player.getPseudo());
				game.setHero(new PokerPlayer(player.getPseudo(), RoomType.COINPOKER));
				return;
			}
		}
	}

	// among the heroes stored for the game id, the single one seated in the hand (no guess: several seated means no guess)
	private void findStoredHero(PokerHand hand) {
		// Stored heroes are fetched once per tid and kept in storedHeroes. A tid of 0 caches an
		// empty list without calling the game service.
		List<String> stored = storedHeroes.get(game.getTid());
		if (stored == null) {
			stored = game.getTid() == 0 ? new ArrayList<>() : SelnolinApplication.getGameService().getHeroesByTid(game.getTid(), RoomType.COINPOKER, game.getSessionType());
			storedHeroes.put(game.getTid(), stored);
		}

		// the file's own hero comes first when seated
		PokerPlayer hero = seated(hand, game.getPseudoHero());
		if (hero == null) {
			for (String pseudo : stored) {
				PokerPlayer player = seated(hand, pseudo);
				if (player != null) {
					// A second stored pseudo found at the table logs both names and returns before
					// any hero is set, so the caller then treats the hand as having no hero.
					if (hero != null) {
						SelnolinUtils.info("xsync: " + game.getFileName() + ", hand " + hand.getHandNum() + ": " + hero.getPseudo() + " and " + pseudo
								+ " both have a game of id " + game.getTid() + " here and both are seated, no guess");
						return;
					}

					hero = player;
				}
			}
		}

		if (hero != null) {
			hand.setHero(hero);
			game.setPseudoHero(hero.getPseudo());
			game.setHero(new PokerPlayer(hero.getPseudo(), RoomType.COINPOKER));
		}
	}

	/**
	 * Exact, case-sensitive lookup of a pseudo among the hand's players; a null or empty pseudo
	 * never matches.
	 */
	private static PokerPlayer seated(PokerHand hand, String pseudo) {
		if (pseudo == null || pseudo.isEmpty()) {
			return null;
		}

		for (PokerPlayer player : hand.getPlayers()) {
			if (player.getPseudo().equals(pseudo)) {
				return player;
			}
		}

		return null;
	}

	/**
	 * Checks players in the order getPlayers returns them. For each player, it tests the game's
	 * current hero pseudo first and then every known pseudo in heroPseudos. A known pseudo seated
	 * before the current hero therefore wins. Only a warning is logged when no player matches, and
	 * the hand keeps a null hero.
	 */
	private void findHero(PokerHand hand) {
		for (PokerPlayer player : hand.getPlayers()) {
			if (player.getPseudo().equals(game.getPseudoHero())) {
				hand.setHero(player);
				game.setPseudoHero(player.getPseudo());

				PokerPlayer ownerPlayer = new PokerPlayer(player.getPseudo(), RoomType.COINPOKER);
				game.setHero(ownerPlayer);

				return;
			} else {
				for (String pseudo : heroPseudos) {
					if (player.getPseudo().equals(pseudo)) {
						hand.setHero(player);
						game.setPseudoHero(pseudo);

						PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomType.COINPOKER);
						game.setHero(ownerPlayer);

						return;
					}
				}
			}
		}

		SelnolinUtils.warn("NO HERO, didn't find a corresponding one");

	}

	/**
	 * Pass one reads the first non-blank header and the line after it to build the session. Pass
	 * two finds the hero pseudo. The licence limits then gate pass three, which parses every hand
	 * block. Any exception is logged rather than thrown, and the finally block closes whichever
	 * streams are still open.
	 */
	public void loadGame(File file) throws Exception {
		game.setFileName(file.getAbsolutePath());
		// The folder-based hero is only looked up in a sync batch; otherwise pathHero stays null
		// and findPathHero is never called.
		pathHero = syncBatch == null ? null : heroOfPath(file);

		Reader reader = null;
		BufferedReader buffer = null;

		try {
			// Must run before the stream below is opened, because it sets charset and its finally
			// block closes the shared fields.
			initCharset(file);

			reader = new InputStreamReader(new FileInputStream(file), charset);
			buffer = new BufferedReader(reader);

			game.getFiles().add(file);

			String firstLine = buffer.readLine();

			if (firstLine != null) {
				firstLine = firstLine.trim();
			}

			// Skips leading blank lines; a file with nothing but blank lines returns here with no
			// session and no hands.
			while (firstLine.isEmpty()) {
				firstLine = buffer.readLine();
				if (firstLine == null) {
					buffer.close();
					reader.close();
					return;
				}
				firstLine = firstLine.trim();
			}

			String secondLine = buffer.readLine();

			// The header line and the table line after it set date, seat count, tid, variant,
			// buy-in or blinds, and name.
			getSession(firstLine, secondLine, file);

			buffer.close();
			reader.close();

			reader = new InputStreamReader(new FileInputStream(file), charset);
			buffer = new BufferedReader(reader);

			String line = null;

			// The first "Dealt to ... [" line names the session's hero; the scan stops there, and
			// files without such a line keep whatever hero the game already had.
			while ((line = buffer.readLine()) != null) {
				if (line != null && line.contains("Dealt to ") && line.contains(" [")) {
					setHeroSession(line);
					buffer.close();
					reader.close();
					break;
				}
			}

			buffer.close();
			reader.close();

			// getSession leaves OTHER_VARIANT for headers matching no known variant, and such
			// sessions are rejected before any hand is read.
			if (game.getGameVariant() == GameVariant.OTHER_VARIANT) {
				loggerError("Session of unsupported games", 1);
				return;
			}

			Boolean isLicenceOk = false;

			// Session type 2 is cash and is checked against the cash-game limit; any other type
			// goes through the tournament limit.
			if (game.getSessionType() == 2) {
				isLicenceOk = super.checkLimitCG(game, false);
			} else {
				isLicenceOk = super.checkLimitMTT(game, false);
			}

			if (!isLicenceOk) {

				// Logs the buy-in for tournaments (type 1) and otherwise the big blind, which is
				// the value the limit check rejected.
				loggerError(game.getSessionType() == 1 ? "BUYIN :" + game.getBuyInWithRake() : "bb : " + game.getBbCashGame(), 2);
				return;
			}

			reader = new InputStreamReader(new FileInputStream(file), charset);
			buffer = new BufferedReader(reader);

			line = null;

			Timestamp dateLastHand = null;
			float lastStack = 0;
			float startingStack = 0;
			PokerHand hand = new PokerHand(game);

			// Third pass: only header lines start a hand, and getHand then consumes that hand's
			// lines from the same buffer up to its blank separator line, so the loop resumes at
			// the next block.
			while ((line = buffer.readLine()) != null) {

				// Cancelling the load clears the hands already parsed for this game and leaves at
				// once.
				if (!SelnolinApplication.getGameService().isLoading()) {
					game.getHands().clear();
					return;
				}

				game.addLineRead();

				boolean enteteFind = isEntete(line);

				if (enteteFind) {
					// The line after the header, which holds the table name, seat count and
					// button, is consumed here so getHand and getSession both get it.
					secondLine = buffer.readLine();
					game.addLineRead();

					// Only cash sessions are split, and only when a previous hand exists;
					// dateLastHand is reset after a split, so the first hand of the new session is
					// never compared.
					if (dateLastHand != null && game.getSessionType() == 2) {
						Timestamp dateNewHand = new Timestamp(loadDateInMillis(line));
						long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();

						// a pause of more than 10 minutes starts a new cash game session
						if (nbMillis > 600000L) {

							// Incremented before getSession runs so the new session's tid differs.
							// For example, hand id "12-34" gives 12340 for the first session and
							// 12341 after one split.
							++numberOfCashGame;

							// The finished session is saved and reset before the new header is
							// parsed, and the hero pseudo read back after getSession is set again
							// as a fresh owner player.
							game.save(1, true);
							game.resetSession();

							getSession(line, secondLine, file);
							String pseudoHero = game.getPseudoHero();
							PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomType.COINPOKER);
							game.setHero(ownerPlayer);
							game.setPseudoHero(pseudoHero);
							dateLastHand = null;
						}

					}

					hand = getHand(line, secondLine, buffer);

					// In a sync batch getHand flags an unknown hero and returns null; the whole
					// file is abandoned here so the batch can retry it later.
					if (syncBatch != null && syncBatch.isHeroUnknown()) {
						return;// hero unknown: the file waits
					}

					if (hand != null) {

						// The hero's starting chips in the first tournament hand become the
						// reference stack for spotting rebuys.
						if (game.getSessionType() == 1 && dateLastHand == null) {
							startingStack = hand.getHero().getStartingChips();
						}

						// A tournament hand whose hero starts with exactly the last hand's ending
						// chips plus the first stack counts as a rebuy. For example, a first stack
						// of 1000 and 200 left last hand gives 1200 at the start, which matches.
						// The specialty then switches to its re-entry form.
						if (game.getSessionType() == 1 && dateLastHand != null && hand.getHero().getStartingChips() == lastStack + startingStack) {

							game.getHero().addRebuys(1);

							if (game.getGameSpecialty() == GameSpecialty.SAT_FREEZEOUT_TYPE) {
								game.setGameSpecialty(GameSpecialty.SAT_REENTRY_TYPE);

							} else {
								game.setGameSpecialty(GameSpecialty.REENTRY_TYPE);
							}
						}

						game.addHand(hand, false, true);

						// Date and ending chips of this hand feed the pause check and the rebuy
						// check for the next header.
						dateLastHand = hand.getStartDate();
						lastStack = hand.getHero().getChips();
					}

				}

			}

		} catch (Exception e) {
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

		return;
	}

	/**
	 * Any line holding "Hand #" counts as a hand header, wherever the marker stands.
	 */
	private boolean isEntete(String firstLine) {
		if (firstLine.contains("Hand #")) {
			return true;
		}
		return false;
	}

	/**
	 * Fills the game's session fields from one header pair. It takes the year and the zero-based
	 * Calendar month from the date, the seat count, and then either tournament id, variant,
	 * buy-in, rake, name and structure, or cash id, blinds and table name. Any exception is logged
	 * with the header, and the fields set before it stay as they are.
	 */
	private void getSession(String firstLine, String secondLine, File file) {
		this.game.setRoomType(RoomType.COINPOKER);

		try {
			long dateInMillis = loadDateInMillis(firstLine);

			Calendar dateSession = Calendar.getInstance();
			dateSession.setTimeInMillis(dateInMillis);
			this.game.setYear(dateSession.get(Calendar.YEAR));
			this.game.setMonth(dateSession.get(Calendar.MONTH));

			boolean isMTT = firstLine.contains("Tournament #");

			String nbSeatStr = "10";

			// The seat count is the word just before "-max". For example, "Table 'x' 6-max Seat #3
			// is the button" gives "6"; without "-max" the default is 10.
			if (secondLine.contains("-max")) {
				nbSeatStr = secondLine.substring(0, secondLine.indexOf("-max"));
				nbSeatStr = nbSeatStr.substring(nbSeatStr.lastIndexOf(" ") + 1);
			}

			int nbSeats = Integer.parseInt(nbSeatStr);
			this.game.setNbSeats(nbSeats);

			if (isMTT) {

				long tid = loadGameIDTournament(firstLine);
				this.game.setTid(tid);

				this.game.setSessionType(1);

				loadGameVariantSession(firstLine);
				if (this.game.getGameVariant() == GameVariant.OTHER_VARIANT) {
					return;
				}

				loadBuyInRakeAndCurrency(firstLine);

				String name = "";

				// With two or more commas, header fields 1 and 2 are joined with a space; with one
				// comma, field 1 alone is used. The result is then cut at its first "(", so the
				// name excludes the blinds part.
				if (firstLine.indexOf(",") != firstLine.lastIndexOf(",")) {
					name = firstLine.split(",")[1].trim() + " " + firstLine.split(",")[2].trim();
				} else {
					name = firstLine.split(",")[1].trim();
				}

				name = name.substring(0, name.indexOf("("));
				name = name.replace("\u20AE", "CHP");

				// These keyword checks run in sequence and each overwrites the structure set
				// before it, so a later match such as "deepstack" replaces an earlier one.
				if (name.toLowerCase().contains("turbo")) {
					this.game.setGameStructure(GameStructure.TURBO);
				}
				if (name.toLowerCase().contains(" seats gtd")) {
					this.game.setGameSpecialty(GameSpecialty.SAT_FREEZEOUT_TYPE);
				}

				if (name.toLowerCase().contains("hyper")) {
					this.game.setGameStructure(GameStructure.SUPERTURBO);
				}
				if (name.toLowerCase().contains("turbo")) {
					this.game.setGameStructure(GameStructure.TURBO);
				}

				if (name.toLowerCase().contains("deepstack")) {
					this.game.setGameStructure(GameStructure.DEEP);
				}

				if (name.toLowerCase().contains(" pko")) {
					this.game.setGameSpecialty(GameSpecialty.KNOCKOUT_TYPE);
				}

				// Spin games are fixed at three seats and three players. Rake is 8% for a 0.25
				// buy-in (0.02) and 7% otherwise, so a 1.0 buy-in gives 0.07, replacing the rake
				// from loadBuyInRakeAndCurrency.
				if (name.toLowerCase().contains("spin")) {
					this.game.setGameSpecialty(GameSpecialty.JACKPOT_TYPE);
					this.game.setGameStructure(GameStructure.SUPERTURBO);
					this.game.setNbSeats(3);
					this.game.setNbPlayers(3);
					if (this.game.getBuyInWithRake() == (float) 0.25) {
						this.game.setRake(SelnolinUtils.get2Float(this.game.getBuyInWithRake() * (float) 8.0 / (float) 100.0));
					} else {
						this.game.setRake(SelnolinUtils.get2Float(this.game.getBuyInWithRake() * (float) 7.0 / (float) 100.0));
					}

				}

				super.buildNameMTT(false, this.game, name, RoomType.COINPOKER);

				// A header naming "Match Round II" marks the game as a shootout after the name is
				// built.
				if (isShootOut(firstLine)) {
					this.game.setGameSpecialty(GameSpecialty.SHOOTOUT_TYPE);
				}

			} else {
				this.game.setSessionType(2);

				long idSession = loadGameIDCashGame(firstLine);
				this.game.setTid(idSession);

				String limitCashSTR = "";

				limitCashSTR = firstLine;

				// The blinds sit between " (" and the last ") ". For example, "Hold'em No Limit -
				// 0.05/0.10" loses its variant text and spaces, becoming "-0.05/0.10". That gives
				// "-0.05" and "0.10", and FormatAmount drops the leading dash, so the blinds are
				// 0.05 and 0.10.
				limitCashSTR = limitCashSTR.substring(limitCashSTR.indexOf(" (") + " (".length());
				limitCashSTR = limitCashSTR.substring(0, limitCashSTR.lastIndexOf(") "));

				loadGameVariantSession(firstLine);
				limitCashSTR = limitCashSTR.replace("Hold'em No Limit", "").replace("Hold'em Limit", "").replace("Hold'em Pot Limit", "").replace("Omaha Pot Limit", "")
						.replace("Omaha Limit", "");
				limitCashSTR = limitCashSTR.trim().replace(" -", "");

				// The cash game's name is the first quoted text of the table line, and currency is
				// always set to CHP for cash sessions.
				String name = secondLine.split("'")[1].trim();
				name = name.replace("\u20AE", "CHP");
				this.game.setName(name);
				this.game.setCurrency(Currency.CHP);

				limitCashSTR = limitCashSTR.replace(" ", "");

				int indexSeparator = limitCashSTR.indexOf("/");

				String sbStr = limitCashSTR.substring(0, indexSeparator);
				String bbStr = limitCashSTR.substring(indexSeparator + "/".length());

				float sb = FormatAmount(sbStr.replace("(", "").trim());
				float bb = FormatAmount(bbStr.trim());

				this.game.setSbCashGame(sb);
				this.game.setBbCashGame(bb);

			}

		} catch (Exception e) {
			e.printStackTrace();
			this.game.setRoomType(RoomType.COINPOKER);
			loggerError(firstLine, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Parses the date text that follows the last ")" of a header; the pattern ends with a zone,
	 * read with English month and zone names.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z", Locale.ENGLISH);

	/**
	 * A header whose date cannot be parsed logs an error and gives 0, so the hand is dated at the
	 * epoch and pause checks compare against that.
	 */
	private long loadDateInMillis(String line) {
		try {
			return sdf.parse(line.substring(line.lastIndexOf(")") + ")".length()).trim()).getTime();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 20);
			return 0;
		}
	}

	/**
	 * Builds one hand from its header pair and the lines up to the next blank line. It sets the
	 * date, button, variant, number and blinds, then dispatches each line to seating, steps,
	 * actions or summary, and resolves the hero. It returns null for hands run twice, cancelled
	 * hands, unreadable hand numbers, hands left without a hero in a sync batch, and hands
	 * endOfHand rejects.
	 */
	private PokerHand getHand(String firstLine, String secondLine, BufferedReader buffer) throws Exception {
		PokerHand hand = new PokerHand(game);
		hand.setNbSeats(game.getNbSeats());

		PokerStep stepPreflop = new PokerStep(Step.PREFLOP, hand);

		hand.addStep(stepPreflop);

		Timestamp date = new Timestamp(loadDateInMillis(firstLine));
		hand.setStartDate(date);

		if (secondLine.contains("Seat #") && !" is the button".isEmpty()) {

			if (secondLine.contains(" is the button")) {
				String strButton = secondLine.substring(secondLine.indexOf("Seat #") + "Seat #".length());
				strButton = strButton.substring(0, strButton.indexOf(" is the button"));
				hand.setButtonSeat(Integer.parseInt(strButton));
			}
		}

		// A hand of unknown variant is returned before its body is read; its lines stay in the
		// buffer and the outer loop skips them since none is a header.
		hand = loadGameVariantHand(firstLine, hand);
		if (hand.getGameVariant() == GameVariant.OTHER_VARIANT) {
			return hand;
		}

		try {
			hand.setHandNum(getHandNum(firstLine));
		} catch (Exception e) {
			loggerError(firstLine, 22);
			// The fallback hand number is set on a hand that is then discarded, because null is
			// returned right after.
			hand.setHandNum(getSessionErrorId());
			SelnolinUtils.error(e.getMessage(), e);
			return null;
		}

		// Flipout hands get fixed values of ante 1 and blinds 1000000/2000000 instead of parsed
		// ones.
		if (!firstLine.contains("Flipout")) {
			try {
				String blindsStr = firstLine;

				float smallBlind = 0;
				float bigBlind = 0;

				// Blinds are taken between " (" and the first ") ". For example, "... - 10/20 ante
				// 2" sets ante 2, and splitting "... - 10/20" at "/" gives "... - 10" and "20".
				// FormatAmount skips the leading text of the first part, so the small blind is 10
				// and the big blind 20.
				blindsStr = blindsStr.substring(blindsStr.indexOf(" (") + " (".length());
				blindsStr = blindsStr.substring(0, blindsStr.indexOf(") "));

				if (blindsStr.contains(" ante ")) {
					String strAnte = blindsStr.substring(blindsStr.indexOf(" ante ") + " ante ".length()).trim();
					strAnte = strAnte.split(" ")[0];
					float ante = FormatAmount(strAnte);
					hand.setAnte(ante);
					blindsStr = blindsStr.substring(0, blindsStr.indexOf(" ante "));

				}

				smallBlind = FormatAmount(blindsStr.split("/")[0].replace("\u20AC", "").replace("$", ""));
				bigBlind = FormatAmount(blindsStr.split("/")[1].replace("\u20AC", "").replace("$", ""));

				hand.setSmallBlind(smallBlind);
				hand.setBigBlind(bigBlind);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				loggerError(firstLine, 22);
			}
		} else {
			hand.setAnte(1);
			hand.setSmallBlind(1000000);
			hand.setBigBlind(2000000);
		}

		// Only tournament hands parse a table number from the table line.
		if (game.getSessionType() == 1) {
			initTable(secondLine, hand);
		}

		String line = "";

		// Hands run twice have two boards: the whole hand is skipped.
		boolean runTwice = false;

		// A blank line, or end of file, ends the hand; the blank line is consumed here, which is
		// why the outer loop does not see it.
		while ((line = buffer.readLine()) != null && line.trim().length() != 0) {
			game.addLineRead();

			String trimmedLine = line.trim();

			if (trimmedLine.startsWith("*** FIRST ") || trimmedLine.startsWith("*** SECOND ") || trimmedLine.startsWith("Hand was run tw")) {
				runTwice = true;
			}

			// Once a run-twice marker appears, every remaining line of the block is still read, so
			// the buffer reaches the next hand, but is otherwise ignored.
			if (runTwice) {
				continue;
			}

			String strButton = "1";

			// A button line inside the body overrides the button read from the table line.
			if (line.contains(" is the button") && line.contains("Seat #")) {
				strButton = line.substring(line.indexOf("Seat #") + "Seat #".length());
				strButton = strButton.substring(0, strButton.indexOf(" is the button"));
				hand.setButtonSeat(Integer.parseInt(strButton));
				continue;
			}

			// Before the summary, "Seat" lines are seat listings; during the summary only those
			// with " showed " are parsed as actions, and finish lines always take the action path
			// below.
			if (line.contains("Seat ") && !hand.isOnlySummary() && !line.contains("finished the tournament in ")) {

				if (!hand.isSummaryIsLoading()) {

					if (game.getSessionType() == 1) {
						initSeatMTT(line, hand);
					} else {
						initSeatCashGame(line, hand);
					}
				} else {

					if (line.contains(" showed ")) {
						setPokerAction(line, hand);
					}
				}
			} else {
				if (line.startsWith("*** ")) {
					initStep(line, hand);
					// A cancelled-hand marker makes the whole hand null, and the lines left in its
					// block are then skipped by the outer loop.
					if (hand.isCancelled()) {
						return null;
					}
				} else if (line.contains("sits down")) {

					continue;
				} else if (line.contains(" is disconnected")) {
					continue;
				} else if (line.contains(" is connected")) {
					continue;
				} else if (line.contains("sits out")) {
					continue;
				} else if (line.contains(" re-buys and receives ")) {
					// The pseudo is the text before the first space, so a rebuy by a pseudo
					// containing a space is counted under its first word only.
					String pseudo = line.substring(0, line.indexOf(' '));
					hand.addRebuysForPseudo(pseudo, 1);
					continue;
				} else if (!hand.isSummaryIsLoading()) {

					manageStep(line, hand);
					continue;
				} else {

					// After a cash-out, the pot line saying the pot was not awarded is not parsed,
					// because the cash-out amount was already collected.
					if (hand.isCashout() && line.contains("(pot not awarded as player cashed out)")) {
						continue;
					}

					manageSummary(line, hand);

				}
			}

		}

		// hands run twice are skipped
		if (runTwice) {
			return null;
		}

		// The hero is looked for in order: first the folder of the file, then either the stored
		// heroes of this game id (sync batch) or the session hero and known pseudos (otherwise),
		// and last the selection dialog outside sync batches.
		if (hand.getHero() == null) {

			// the hero named by the folder of the file
			if (pathHero != null) {
				findPathHero(hand);
			}

			if (hand.getHero() == null && syncBatch != null) {

				// among the heroes stored for the game id, a single one is seated here
				findStoredHero(hand);

			}

			else if (hand.getHero() == null) {
				// the session's hero or a known hero pseudo at the table
				findHero(hand);
			}

			if (hand.getHero() == null && syncBatch != null) {
				// no hero found in a sync batch: the file waits, no dialog is shown
				SelnolinUtils.info("xsync: " + game.getFileName() + ", hand " + hand.getHandNum() + ": no hero" + (pathHero == null ? ", none in the path" : ", " + pathHero + " of the path not at the table")
						+ ", no game of id " + game.getTid() + " with its hero here, the file waits");

				syncBatch.heroUnknown();

				return null;
			}

			if (hand.getHero() == null) {
				// Outside sync batches the user picks the hero from the seated players. A pick is
				// added to heroPseudos, so findHero recognises it in later hands of this import
				// without asking again.
				CoinpokerNameSelectionDialog dialog = new CoinpokerNameSelectionDialog(SelnolinWindow.getWindow(), hand.getPlayers());
				dialog.setLocationRelativeTo(SelnolinWindow.getWindow());

				SelnolinApplication.getGuiService().dialogAdded();

				dialog.setVisible(true);

				PokerPlayer player = dialog.getSelectedPlayer();

				if (player != null) {
					hand.setHero(player);
					game.setPseudoHero(player.getPseudo());

					PokerPlayer ownerPlayer = new PokerPlayer(player.getPseudo(), RoomType.COINPOKER);
					game.setHero(ownerPlayer);
					heroPseudos.add(player.getPseudo());
				}
			}
		}

		try {
			// Each seat that collected gets a share of the splash amount in proportion to its
			// collect. For example, 10 dropped with collects of 30 and 10 gives 7.5 and 2.5. With
			// no collect at all, nothing is shared.
			if (hand.getHoldUpAmount() > 0) {// computation of the splash boost gain
				float totalCollect = hand.getTotalCollect();
				if (totalCollect > 0) {
					for (PokerPlayer splashPlayer : hand.getPlayers()) {
						float collectedBySeat = hand.getHandSeat(splashPlayer.getSeat()).getCollected();
						if (collectedBySeat > 0) {
							hand.addSeatCollect(splashPlayer.getSeat(), hand.getHoldUpAmount() * (collectedBySeat / totalCollect));
						}
					}
				}
			}
		} catch (Exception e) {
			SelnolinUtils.error("Splash boost distribution failed: " + e.getMessage(), e);
		}

		// The base class validates and finishes the hand; a rejected hand is reported on stderr
		// and dropped.
		if (!super.endOfHand(hand, false)) {
			System.err.println("not valid hand");
			return null;
		}

		return hand;
	}

	/**
	 * The table number is the first quoted text of the table line, e.g. "Table '12' 9-max" gives
	 * 12. Non-numeric text or no quotes logs an error and sets table 1.
	 */
	private void initTable(String line, PokerHand hand) {

		int table = 1;

		try {
			String[] splits = line.split("'");
			table = Integer.parseInt(splits[1]);
			hand.setTable(table);

		} catch (Exception e) {
			loggerError(line, 22);
			hand.setTable(1);
		}
	}

	/**
	 * Parses a cash seat line such as "Seat 3: nick (250.5 in chips)" into seat 3, pseudo "nick"
	 * and 250.5 chips, then hands them to the base class. A pseudo of the form "x (y z)" is
	 * reduced to the text inside its first parentheses, here "y z". Players marked out of hand are
	 * not seated.
	 */
	private void initSeatCashGame(String line, PokerHand hand) {
		try {
			// replace non-breaking spaces
			line = line.replace(Character.toChars(160)[0], ' ');

			String prefix = "Seat ";
			String suffix = ": ";

			String strSeat = line.substring(line.indexOf(prefix) + prefix.length());
			strSeat = strSeat.substring(0, strSeat.indexOf(suffix));
			int seat = Integer.parseInt(strSeat);

			prefix = ": ";

			String pseudo = line.substring(line.indexOf(prefix) + prefix.length());
			// lastIndexOf keeps any " (" inside the pseudo itself, because only the final one
			// opens the chip count.
			pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));

			if (pseudo.contains("(") && pseudo.contains(" ") && pseudo.contains(")") && !pseudo.contains("((") && !pseudo.contains("))")) {
				pseudo = pseudo.substring(pseudo.indexOf("(") + 1, pseudo.indexOf(")"));
			}

			if (line.contains(") out of hand ")) {
				return;
			} else {

				String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
				strChips = strChips.substring(0, strChips.lastIndexOf(" in chips"));

				float chips = FormatAmount(strChips);

				super.setInitialChipsCG(seat, pseudo, chips, hand);
			}

		} catch (Exception e) {
			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Parses a tournament seat line like the cash one, but does not unwrap parentheses in the
	 * pseudo, and reads an optional bounty. For example, "(1500 in chips, 2 bounty)" gives 1500
	 * chips and a bounty of 2 / 2 = 1.
	 */
	private void initSeatMTT(String line, PokerHand hand) {

		try {
			// replace non-breaking spaces
			line = line.replace(Character.toChars(160)[0], ' ');

			String prefix = "Seat ";
			String suffix = ": ";

			String strSeat = line.substring(line.indexOf(prefix) + prefix.length());
			strSeat = strSeat.substring(0, strSeat.indexOf(suffix));
			int seat = Integer.parseInt(strSeat);

			prefix = ": ";

			String pseudo = line.substring(line.indexOf(prefix) + prefix.length());
			pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));

			if (line.contains(") out of hand ")) {
				return;
			} else {

				String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
				strChips = strChips.substring(0, strChips.lastIndexOf(" in chips"));

				float chips = FormatAmount(strChips);

				String strBounty = "";
				float bounty = 0;

				if (line.contains(" bounty)")) {
					strBounty = line.substring(line.lastIndexOf(", ") + ", ".length(), line.lastIndexOf(" bounty)")).trim();
					bounty = FormatAmount(strBounty) / 2;

				}

				super.setInitialChipsMTT(seat, pseudo, chips, bounty, hand, false);
			}

		} catch (Exception e) {
			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * Handles "*** " marker lines. Flop cards replace the board while turn and river cards are
	 * appended, so the flop must come first for the board to be complete. The summary marker turns
	 * on summary mode, and if no player was seated the hand is summary-only. Any other marker is
	 * logged and adds no step.
	 */
	private void initStep(String line, PokerHand hand) {
		try {
			Step stepType = Step.PREFLOP;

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

			} else if (line.contains("*** SHOW DOWN ***") || line.contains("*** SHOWDOWN ***")) {
				return;
			} else if (line.contains("*** HAND CANCELLED ***")) {
				hand.setCancelled(true);
				return;
			} else if (line.contains("*** SUMMARY ***")) {

				hand.setSummaryIsLoading(true);

				if (hand.getNbPlayers() == 0) {

					hand.setOnlySummary(true);

				}

				return;
			}

			// Reaching here still at PREFLOP means no known marker matched, and the line is
			// logged.
			if (stepType == Step.PREFLOP) {
				loggerError(line + " [" + hand.getHandNum() + "]", 25);
				return;
			}

			PokerStep step = new PokerStep(stepType, hand);
			step.setStep(stepType);

			hand.addStep(step);
		}

		catch (Exception e) {
			loggerError(line + " [" + hand.getHandNum() + "]", 25);
		}
	}

	/**
	 * Shared by initCharset and destroy only; loadGame declares locals of the same names and never
	 * touches these.
	 */
	Reader reader = null;
	BufferedReader buffer = null;

	@Override
	public void destroy() {
		IOUtils.closeQuietly(reader);
		reader = null;
		IOUtils.closeQuietly(buffer);
		buffer = null;
	}

	/**
	 * Takes the pseudo between "Dealt to " and the last " [", e.g. "Dealt to nick [Ah Kd]" gives
	 * "nick". It makes that pseudo the session hero with a new owner player, replacing any earlier
	 * hero object.
	 */
	private void setHeroSession(String line) {
		try {

			if (!line.contains(" [")) {
				return;
			}

			String pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" ["));

			this.game.setPseudoHero(pseudo);

			PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomType.COINPOKER);
			this.game.setHero(ownerPlayer);

		} catch (Exception e) {
			System.err.println("setHeroSession:" + line);
			e.printStackTrace();
			loggerError(line, 22);
		}

	}

	/**
	 * Turns one action line into a hand event. Before the summary the actor is the text before ":
	 * "; inside the summary it is the player at the "Seat N: " number. Most branches only set type
	 * and amount, and one addPokerAction call at the end records them. Branches that record on
	 * their own leave the type at NONE. Any exception is logged with the line and the action is
	 * dropped.
	 */
	private void setPokerAction(String line, PokerHand hand) {
		String pseudo = "";
		PokerPlayer player = null;
		PokerStep step = hand.getLastStep();

		String strAction = "";

		try {
			// replace non-breaking spaces
			line = line.replace(Character.toChars(160)[0], ' ');

			if (!hand.isSummaryIsLoading()) {
				pseudo = line.substring(0, line.indexOf(": "));

				player = hand.getPlayer(pseudo);
				strAction = line.substring(line.indexOf(": ") + ": ".length());
			} else {
				String prefix = "Seat ";
				String suffix = ": ";

				String strSeat = line.substring(line.indexOf(prefix) + prefix.length());
				strSeat = strSeat.substring(0, strSeat.indexOf(suffix));
				int seat = Integer.parseInt(strSeat);

				player = hand.getPlayer(seat);
				pseudo = player.getPseudo();
				strAction = line.substring(line.indexOf(": ") + ": ".length());
			}

			HandEventType type = HandEventType.NONE;
			float amount = 0;

			if (strAction.startsWith("folds")) {
				type = HandEventType.FOLD;

				try {
					// Cards shown with a fold are kept only when their count fits the variant, two
					// for Hold'em and four for Omaha; other counts are ignored.
					if (line.contains("[") && line.contains("]")) {
						String strCards = "";
						strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
						List<PokerCard> cards = super.getCards(strCards);

						if ((hand.getGameVariant().isHoldem() && cards.size() == 2) || (hand.getGameVariant().isOmaha() && cards.size() == 4)) {

							player.setCards(cards);
							player.setFoldedWithCards(true);
						}
					}
				} catch (Exception e) {
					loggerError(line + "[" + hand.getHandNum() + "]", 29);
				}

			} else if (strAction.startsWith("posts the ante ")) {
				type = HandEventType.POSTS_ANTE;
				String strAnte = line.substring(line.lastIndexOf("posts the ante ") + "posts the ante ".length()).replace(" and is all-in", "");
				float ante = FormatAmount(strAnte);
				amount = ante;

				// The hand's ante is raised to the largest posted ante seen, but is never lowered.
				if (hand.getAnte() < ante) {
					hand.setAnte(ante);
				}
			} else if (strAction.startsWith("posts ante ")) {
				type = HandEventType.POSTS_ANTE;
				String strAnte = line.substring(line.lastIndexOf("posts ante ") + "posts ante ".length()).replace(" and is all-in", "");
				float ante = FormatAmount(strAnte);
				amount = ante;

				if (hand.getAnte() < ante) {
					hand.setAnte(ante);
				}
			} else if (strAction.startsWith("posts auto big blind ")) {
				type = HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts auto big blind ") + "posts auto big blind ".length()).replace(" and is all-in", "");

				amount = FormatAmount(strBB);

			} else if (strAction.startsWith("posts small blind ")) {
				type = HandEventType.POSTS_SB;
				String strSB = line.substring(line.lastIndexOf("posts small blind ") + "posts small blind ".length()).replace(" and is all-in", "");
				float sb = FormatAmount(strSB);
				amount = sb;
				// Marks the small-blind poster on the player so later logic can tell who posted
				// it.
				player.setSmallBlind(true);
			} else if (strAction.startsWith("posts big blind ")) {
				type = HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts big blind ") + "posts big blind ".length()).replace(" and is all-in", "");

				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}
				float bb = FormatAmount(strBB);
				amount = bb;
			} else if (strAction.startsWith("didn't post big blind") || strAction.startsWith("didn't post small blind")) {
				return;
			} else if (strAction.startsWith("cannot post ")) {
				return;
			} else if (strAction.startsWith("posts small & big blinds")) {
				type = HandEventType.POSTS_BB;
				String strBB = line.substring(line.lastIndexOf("posts small & big blinds") + "posts small & big blinds".length()).replace(" and is all-in", "");

				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}

				float missBB = FormatAmount(strBB);

				// handle miss bb
				missBB -= game.getBbCashGame();
				if (missBB > 0) {
					super.addPokerAction(player, hand, HandEventType.POSTS_DEAD_BB, missBB);
				}

				amount = game.getBbCashGame();

			} else if (strAction.startsWith("posts straddle ")) {
				// Straddles are recorded as dead big blinds with their posted amount.
				type = HandEventType.POSTS_DEAD_BB;
				String strBB = line.substring(line.lastIndexOf("posts straddle ") + "posts straddle ".length()).replace(" and is all-in", "");
				amount = FormatAmount(strBB);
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
				// "raises 10 to 30" keeps the "to" value, 30, with commas removed first. An all-in
				// raise is instead valued as the seat's bets so far plus the player's remaining
				// chips, whatever amount the line states.
				type = HandEventType.RAISE;
				String amountSTR = line.substring(line.lastIndexOf("raises ") + "raises ".length()).replace(" and is all-in", "").replace(",", "");

				if (line.contains(" to ")) {
					String[] amounts = amountSTR.split(" to ");
					amountSTR = amounts[1];
				}

				if (line.contains(" and is all-in")) {
					amount = (hand.getHandSeat(player.getSeat()).getBets() + player.getChips());
				} else {
					amount = FormatAmount(amountSTR);
				}

			} else if (strAction.startsWith("ALLIN ")) {
				type = HandEventType.RAISE;
				amount = (hand.getHandSeat(player.getSeat()).getBets() + player.getChips());
			} else if (strAction.startsWith("RETURN ")) {
				// "RETURN x" is an uncalled bet handed back; the amount is read from the action
				// text after the keyword.
				type = HandEventType.UNCALLED_BET;
				amount = FormatAmount(strAction.substring("RETURN ".length()));
			} else if (strAction.startsWith("shows ") || strAction.contains(" showed ")) {
				type = HandEventType.SHOW;

				try {
					if (line.contains("[") && line.contains("]")) {
						String strCards = "";

						strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
						player.setCards(super.getCards(strCards));
					}

				} catch (Exception e) {
					loggerError(line + "[" + hand.getHandNum() + "]", 29);
				}

			} else if (strAction.startsWith("collected ")) {

				// Only the first word after the last "collected " is the amount. A parse failure
				// inside FormatAmount gives 0, and the seat's collect is still added.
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
				// Mucked cards that are shown in brackets are stored and recorded as a muck;
				// without brackets the event is REALLYMUCK with no cards.
				if (strAction.contains("[")) {
					strCards = strAction.substring(strAction.lastIndexOf("[") + "[".length(), strAction.lastIndexOf("]"));
					player.setCards(super.getCards(strCards));
					super.addPokerAction(player, hand, HandEventType.MUCK, 0);
				} else {
					super.addPokerAction(player, hand, HandEventType.REALLYMUCK, 0);
				}

			}

			else if (strAction.contains("mucks hand")) {
				// nothing to record
			} else if (strAction.contains("doesn't show hand")) {
				super.addPokerAction(player, hand, HandEventType.REALLYMUCK, 0);
			}

			else if (strAction.contains("finished the tournament in ")) {

				// The place is the word before " place", with its suffix letters removed in a
				// fixed order. For example, "3rd" loses "d" and then "r" to give 3, "2nd" loses
				// "n" and then "d" to give 2, and "11th" gives 11. The finish is recorded on the
				// hand, on the action list and, for the hero, on the game's hero.
				String placeStr = strAction.substring(strAction.indexOf("finished the tournament in ") + "finished the tournament in ".length());
				if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				} else if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				}

				int place = Integer.parseInt(placeStr.replace("st", "").replace("n", "").replace("th", "").replace("d", "").replace("r", "").replace("e", ""));

				// Update stats

				super.addPokerAction(player, hand, HandEventType.FINISH, place);
				hand.addFinishForPseudo(pseudo, place);

				if (player.getPseudo().equals(game.getPseudoHero())) {
					game.getHero().setFinish(place);
				}

				// Both "receives" and "received" are tested separately, so a line holding both
				// adds two gains.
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

			} else if (strAction.contains("finished the tournament in ")) {
				String placeStr = strAction.substring(strAction.indexOf("finished the tournament in ") + "finished the tournament in ".length());

				if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				} else if (strAction.contains(" place")) {
					placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
				}

				int place = Integer.parseInt(placeStr.replace("st", "").replace("n", "").replace("th", "").replace("d", "").replace("r", "").replace("e", ""));

				// Update stats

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

			}

			else if (strAction.contains("finished the tournament")) {
				// nothing to record
			} else if (strAction.contains(" wins the tournament ")) {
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
				super.addPokerAction(player, hand, HandEventType.TANK, 0);
			} else if (strAction.contains(" bounty for eliminating")) {
				if (strAction.contains("wins the ")) {
					String amountWinStr = subString(strAction, "wins the ", " bounty for eliminating");
					float amountWin = FormatAmount(amountWinStr);

					String against = "";

					try {
						against = strAction.substring(strAction.indexOf(" bounty for eliminating") + " bounty for eliminating".length());
						against = against.trim();
					} catch (Exception exc) {

						SelnolinUtils.warn("Error while getting bounty opponent", exc);
					}

					super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, against, amountWin);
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
				String amountWinStr = subString(strAction, "wins ", " for eliminating ");

				String against = strAction.substring(strAction.indexOf(" for eliminating ") + " for eliminating ".length());
				against = against.substring(0, against.indexOf(" and ")).trim();

				float amountWin = FormatAmount(amountWinStr);
				super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, against, amountWin);
				if (player.getPseudo().equals(game.getPseudoHero())) {
					game.addAmountKO(amountWin);
				}

				if (line.contains("and their own bounty increases by ")) {

					try {
						Float ownBounty = FormatAmount(line.substring(line.lastIndexOf(" to ") + " to ".length()));

						player.setOwnBounty(ownBounty);

					} catch (Exception exc) {

						SelnolinUtils.warn("Error while getting own bounty", exc);
					}

				}

			} else if (strAction.startsWith("wins ") && strAction.contains(" for splitting the elimination ")) {

				String amountWinStr = subString(strAction, "wins ", " for splitting the elimination ");
				float amountWin = FormatAmount(amountWinStr);

				super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, amountWin);
				if (player.getPseudo().equals(game.getPseudoHero())) {
					game.addAmountKO(amountWin);
				}

			} else if (strAction.contains("wins an entry to tournament ")) {
				String tournoi = strAction.substring(strAction.indexOf("wins an entry to tournament "));

				if (!"' ticket".isEmpty() && tournoi.contains("' ticket")) {
					tournoi = tournoi.substring(0, tournoi.indexOf("' ticket"));
				}

				try {
					if (pseudo.equals(game.getPseudoHero())) {
						game.getHero().setTicket(-1);
						game.getPlayer(game.getPseudoHero()).setTicket(-1);
					}

				} catch (Exception e) {
				}

			} else if (strAction.contains("wins a '")) {

				String tournoi = strAction.substring(strAction.indexOf("wins a '"));

				if (!"' ticket".isEmpty() && tournoi.contains("' ticket")) {
					tournoi = tournoi.substring(0, tournoi.indexOf("' ticket"));
				}

				// For the hero, an "FR Step" ticket is added as its money value from
				// getMoneyOfStepTicket; any other ticket sets the ticket to -1.
				if (pseudo.equals(game.getPseudoHero())) {

					if (tournoi.contains("FR Step ")) {
						float amountTicket = getMoneyOfStepTicket(tournoi);
						game.getPlayer(player.getPseudo()).addRawGain(amountTicket);
					} else {
						game.getPlayer(game.getPseudoHero()).setTicket(-1);
						game.getHero().setTicket(-1);
					}

				}
			} else if (strAction.contains("cashed out the hand for ")) {
				// A cash-out is counted as a collect for the seat and flags the hand, so getHand
				// skips the unawarded pot line that follows.
				String amountWinStr = strAction.substring(strAction.indexOf("cashed out the hand for ") + "cashed out the hand for ".length());
				float amountWin = FormatAmount(amountWinStr);
				hand.addSeatCollect(player.getSeat(), amountWin);
				hand.setCashout(true);

			} else {
				// Lines matching no action are logged with the current step's id and the hand
				// date.
				SelnolinUtils.error(step.getId() + " UNKOWN ACTION : " + line + "#" + hand.getStartDate());
				loggerError(line, 30);
			}

			if (type != HandEventType.NONE) {
				super.addPokerAction(player, hand, type, amount);
			}
		} catch (Exception e) {
			loggerError(line, 30);
			SelnolinUtils.error("error " + e.getMessage() + "for " + line, e);
		}
	}

	/**
	 * Maps the number after "FR Step " to a ticket value: 0 gives 0.3, 1 gives 1, 2 gives 3, 3
	 * gives 10, 4 gives 30, 5 gives 100 and 6 gives 300. Other numbers, or unreadable text, give
	 * -1. As a side effect, a non-real-money game's buy-in is first set to 0.
	 */
	private float getMoneyOfStepTicket(String ticketName) {
		try {
			if (game.getCurrency().isNotRealMoney()) {
				game.setBuyInWithRake(0);
			}

			String idTicket = ticketName.substring(ticketName.indexOf("FR Step ") + "FR Step ".length());

			if (idTicket.contains(" ")) {
				idTicket = idTicket.substring(0, idTicket.indexOf(" "));
			}

			int num = Integer.parseInt(idTicket);

			switch (num) {
				case 0: {
					return (float) 0.3;
				}
				case 1: {
					return 1;
				}
				case 2: {
					return 3;
				}
				case 3: {
					return 10;
				}
				case 4: {
					return 30;
				}
				case 5: {
					return 100;
				}
				case 6: {
					return 300;
				}
				default: {
					return -1;
				}
			}
		} catch (Exception e) {
			loggerError("Error in parsing ticket :" + ticketName, 30);
			return -1;
		}

	}

	/**
	 * Keeps the text after the last prefix and then cuts it at the first suffix; a part that is
	 * missing or empty leaves the text unchanged at that step. For example, "wins the 5 bounty for
	 * eliminating x" with "wins the " and " bounty for eliminating" gives "5".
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
	 * Extracts the first number in a text. It removes a trailing dot, ")" and "]", turns commas
	 * into dots, and removes spaces and non-breaking spaces. It then drops leading characters
	 * until a digit and cuts at the next character that is neither a digit nor a dot. For example,
	 * "(1,5 CHP)" gives 1.5. Failures are logged and return 0 instead of throwing.
	 */
	private float FormatAmount(String amountSTR) throws Exception {
		try {
			amountSTR = amountSTR.trim();

			if (amountSTR.endsWith(".")) {
				amountSTR = amountSTR.substring(0, amountSTR.length() - 1);
			}

			char espace1 = Character.toChars(160)[0];

			String newAmountStr = amountSTR.replace(")", "").replace(",", ".").trim().replace("]", "").replace(espace1 + "", "").replace(" ", "");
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

			for (int k = 0; k < newAmountStr.length(); ++k) {
				String s = newAmountStr.charAt(k) + "";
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
			return 0;
		}
	}

	private long loadGameIDTournament(String line) {
		try {
			// The tid is the text between "Tournament #" and the next comma, e.g. "Tournament #55,
			// ..." gives 55. A failure increments and returns the session error id, so each bad
			// header gets a fresh id.
			String tid = line.substring(line.indexOf("Tournament #") + "Tournament #".length());
			tid = tid.split(",")[0];
			return Long.parseLong(tid);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line, 22);
			incrementSessionErrorId();
			return getSessionErrorId();
		}
	}

	private void loadGameVariantSession(String limitSTR) {
		game.setGameVariant(detectVariant(limitSTR));
	}

	private PokerHand loadGameVariantHand(String limitSTR, PokerHand hand) {
		hand.setGameVariant(detectVariant(limitSTR));
		return hand;
	}

	/**
	 * Applied both to the session header and to each hand's header, so a hand may have a different
	 * variant from its session.
	 */
	private GameVariant detectVariant(String limitSTR) {
		// Long forms first, then the abbreviations.
		if (limitSTR.contains("Hold'em No Limit")) {
			return GameVariant.NO_LIMIT_HOLD_EM;
		} else if (limitSTR.contains("Hold'em Pot Limit")) {
			return GameVariant.POT_LIMIT_HOLD_EM;
		} else if (limitSTR.contains("Hold'em Limit")) {
			return GameVariant.LIMIT_HOLD_EM;
		} else if (limitSTR.contains("Omaha Pot Limit")) {
			return GameVariant.POT_LIMIT_OMAHA;
		} else if (limitSTR.contains("Omaha Limit")) {
			return GameVariant.LIMIT_OMAHA;
		} else if (hasAbbrev(limitSTR, "NLH")) {
			return GameVariant.NO_LIMIT_HOLD_EM;
		} else if (hasAbbrev(limitSTR, "PLH")) {
			return GameVariant.POT_LIMIT_HOLD_EM;
		} else if (hasAbbrev(limitSTR, "LH")) {
			return GameVariant.LIMIT_HOLD_EM;
		} else if (hasAbbrev(limitSTR, "PLO")) {
			return GameVariant.POT_LIMIT_OMAHA;
		} else if (hasAbbrev(limitSTR, "LO")) {
			return GameVariant.LIMIT_OMAHA;
		}
		return GameVariant.OTHER_VARIANT;
	}

	/**
	 * The token must stand as a whole word, so "PLO" does not match "LO" and "NLH" does not match
	 * "LH".
	 */
	private boolean hasAbbrev(String s, String token) {
		return s.matches(".*\\b" + token + "\\b.*");
	}

	private void loadBuyInRakeAndCurrency(String line) {

		String buyinStr = line.substring(line.indexOf("\u20AE") + 1);
		buyinStr = buyinStr.split(" ")[0];

		try {
			float buyIn;

			game.setBuyInWithRake(FormatAmount(buyinStr));

			buyIn = game.getBuyInWithRake();

			if (buyIn >= 1.0f) {
				float rake = SelnolinUtils.get1Float((buyIn * 8.0f / 100.0f));
				game.setRake(rake);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		game.setCurrency(Currency.CHP);
	}

	/**
	 * The cash id is the text between the first "#" and the next colon, with dashes removed and
	 * the split counter appended as decimal digits. For example, "#12-34:" with counter 0 gives
	 * 12340. A header with no colon after it makes substring throw to getSession's handler.
	 */
	private long loadGameIDCashGame(String line) {
		String idCashGame = "0";

		if (line.contains("#")) {
			idCashGame = line.substring(line.indexOf("#") + "#".length());
		} else if (line.contains("#")) {
			idCashGame = line.substring(line.indexOf("#") + "#".length());
		}
		idCashGame = idCashGame.substring(0, idCashGame.indexOf(":"));

		idCashGame = idCashGame.replace("-", "");

		return Long.parseLong((idCashGame + numberOfCashGame));
	}

	private boolean isShootOut(String firstLine) {
		if (firstLine.contains("Match Round II")) {
			return true;
		}
		return false;
	}

	/**
	 * Routes body lines that are not seats, steps or skipped notices: hole cards, uncalled bets,
	 * pot collects, chat, rebuys, add-ons, tournament wins and splash drops are handled here, and
	 * the rest goes to setPokerAction. Exceptions are logged and the line is dropped.
	 */
	private void manageStep(String line, PokerHand hand) {

		try {
			if (line.startsWith("Dealt to ")) {
				setHeroHoleCards(line, hand);
				return;
			} else if (line.contains("Uncalled bet (")) {
				// "Uncalled bet (5) returned to nick" gives 5 for "nick". If the pseudo is not
				// found as written, it is retried once without a trailing dot before the line is
				// logged and skipped.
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
				return;
			}

			else if (line.contains("collected ") && line.contains(" from ")) {

				// The collector is the text before "collected " and the amount the text up to "
				// from ". An unreadable amount adds 0 to the seat's collect.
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
				return;
			} else if (line.contains("said, \"")) {
				setTchatAction(line, hand);
				return;
			} else if (line.contains(" re-buys and receives ")) {
				String pseudo = line.substring(0, line.indexOf(" re-buys and receives "));

				String chipsStr = line.substring(line.indexOf(" re-buys and receives ") + " re-buys and receives ".length());

				float price = 0;

				// A price above buy-in plus rake counts as a double rebuy at half price. For
				// example, with a buy-in of 10 and rake 0.8, a price of 20 counts 2 rebuys at 10
				// each. Without " chips for ", the buy-in is used as the price.
				if (chipsStr.contains(" chips for ")) {

					price = FormatAmount(chipsStr.substring(chipsStr.indexOf(" chips for ") + " chips for ".length()));

					chipsStr = chipsStr.substring(0, chipsStr.indexOf(" chips for "));
				} else {
					price = game.getBuyInWithRake();
				}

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
						amount = Float.parseFloat((chipsStr.replace(" chips", "")));
					}

					super.addPokerAction(player, hand, HandEventType.REBUY, amount);
				}
			} else if (line.contains(" takes the add-on and receives ")) {
				String pseudo = line.substring(0, line.indexOf(" takes the add-on and receives "));
				// An add-on is counted as one more rebuy of the player.
				hand.addRebuysForPseudo(pseudo, 1);
			}

			else if (line.contains(" wins the tournament ")) {
				String pseudo = line.substring(0, line.indexOf(" wins the tournament "));

				PokerPlayer player = hand.getPlayer(pseudo);

				// Besides first place and any prize, a winner holding their own bounty gets it
				// recorded as a bounty won and added to the game's knockout total, whoever the
				// hero is.
				if (player != null) {
					hand.addFinishForPseudo(player.getPseudo(), 1);
					super.addPokerAction(player, hand, HandEventType.FINISH, 1);

					if (player.getOwnBounty() > 0) {
						super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, player.getPseudo(), player.getOwnBounty());
						game.addAmountKO(player.getOwnBounty());
					}

					if (line.contains(" and receives ")) {
						String amountWinStr = line.substring(line.indexOf(" and receives ") + " and receives ".length());
						amountWinStr = amountWinStr.substring(0, amountWinStr.indexOf(" "));

						float amountWin = FormatAmount(amountWinStr);
						hand.addRawGainForPseudo(player.getPseudo(), amountWin);
					} else if (line.contains(" and received ")) {
						String amountWinStr = line.substring(line.indexOf(" and received ") + " and received ".length());
						amountWinStr = amountWinStr.substring(0, amountWinStr.indexOf(" "));

						float amountWin = FormatAmount(amountWinStr);
						hand.addRawGainForPseudo(player.getPseudo(), amountWin);
					}

				} else {
					SelnolinUtils.info("PSEUDO UNRECOGNIZE WIN TOURNAMENT" + line);
					loggerError(line, 30);
				}

				return;
			} else if (line.contains("has timed out")) {
				return;
			} else if (line.contains("activated time-bank")) {
				return;
			} else if (line.contains("has reconnected")) {
				return;
			} else if (line.contains("didn't post the ante")) {
				return;
			} else if (line.contains("SPLASH dropped")) {
				// Stores the splash amount for the hand; getHand spreads it over the collecting
				// seats after all lines are read.
				hand.setHoldUpAmount(FormatAmount(line.substring(line.indexOf("SPLASH dropped") + "SPLASH dropped".length())));
				return;

			}

			else {
				setPokerAction(line, hand);
			}
		}

		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Reads summary lines: "Total pot X" sets the pot size, and rake plus any splash fee sets the
	 * hand's rake. Mucked-card lines store the shown cards and record a muck. Summary-only hands
	 * ignore every line.
	 */
	private void manageSummary(String line, PokerHand hand) {
		if (hand.isOnlySummary()) {
			return;
		}

		if (line.startsWith("Total pot ")) {
			String mainPotStr = "0";

			try {

				String potStr = line.substring(line.indexOf("Total pot ") + "Total pot ".length());

				try {
					mainPotStr = potStr.substring(0, potStr.indexOf(" "));
				} catch (Exception e1) {
					e1.printStackTrace();
					loggerError(line + "[" + hand.getHandNum() + "]", 31);
				}

				float potSize = 0;
				potSize = FormatAmount(mainPotStr);

				if (line.contains(" | Rake ")) {
					String rakeSTR = line.substring(line.indexOf(" | Rake ") + " | Rake ".length()).trim();
					float handRake = FormatAmount(rakeSTR);

					if (line.contains(" | Splash Fee ")) {
						handRake += FormatAmount(line.substring(line.indexOf(" | Splash Fee ") + " | Splash Fee ".length()));
					}

					hand.setRake(handRake);
				}

				hand.setPotSize(potSize);

				while (potStr.contains(". ")) {

					int index = potStr.indexOf(". ");

					String sidePot = potStr.substring(0, index);

					sidePot = sidePot.substring(sidePot.lastIndexOf(" ") + 1);

					// TO DO: handle amount for side pot X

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
		} else if (line.contains(": ") && line.contains("mucked ")) {
			try {
				line = line.substring(line.indexOf(": ") + ": ".length());
				// Trouver le joueur !!
				String pseudo;

				String resteLigne = line;

				pseudo = line.substring(0, line.indexOf(" "));

				PokerPlayer player = hand.getPlayer(pseudo);

				while (player == null) {
					resteLigne = resteLigne.substring(resteLigne.indexOf(" ") + " ".length());
					pseudo = pseudo + " " + resteLigne.substring(0, resteLigne.indexOf(" "));
					player = hand.getPlayer(pseudo);
				}

				String strCards = "";

				if (line.contains("[")) {
					strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
					player.setCards(super.getCards(strCards));

					for (PokerCard card : player.getCards()) {
						System.err.println("showing card for (manageSummary) " + player + " : " + card);
					}

				}

				super.addPokerAction(player, hand, HandEventType.MUCK, 0);

			}

			catch (Exception e) {
			}

		}

	}

	/**
	 * Takes the pseudo and cards from "Dealt to nick [..]", switches the game's hero pseudo to it,
	 * and sets the hand's hero. setHeroSession then builds a new owner player. An unseated pseudo
	 * still changes the game's hero pseudo before the line is logged.
	 */
	private void setHeroHoleCards(String line, PokerHand hand) {
		String strCards = "";
		if (!line.contains(" [")) {
			return;
		}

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

			strCards = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));

			List<PokerCard> cards = super.getCards(strCards);

			player.setCards(cards);
			hand.setHero(player);

			this.setHeroSession(line);

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError(line + "[" + hand.getHandNum() + "]", 29);
		}
	}

	/**
	 * Records the quoted text after "said, \"" as a chat event when the speaker is seated and a
	 * step exists; otherwise nothing is recorded.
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

	@Override
	public boolean manageAddedHand() {
		// Always true for this room.
		return true;
	}

	/**
	 * Files already named "Coinpoker " pass through unchanged, so files written here are not split
	 * again. Any other file is split by getGameHands into one text file per game in the room
	 * folder, and only files written without error are returned.
	 */
	public static List<File> unzip(File file) {
		SelnolinUtils.info("Unzipping =" + file.getName());
		List<File> files = new ArrayList<>();

		GameLoadingThread.getCoinpokerFolder().mkdirs();

		if (file.getName().startsWith("Coinpoker ")) {
			files.add(file);
		} else {
			try {
				HashMap<String, List<List<String>>> gameHands = getGameHands(file);

				for (String gameName : gameHands.keySet()) {
					List<List<String>> hands = gameHands.get(gameName);

					StringBuffer buffer = new StringBuffer();

					for (List<String> hand : hands) {
						for (String line : hand) {
							buffer.append(line);
							buffer.append(System.lineSeparator());
						}
					}

					SelnolinUtils.info("Game:" + gameName + " sanitized as " + sanitizeFileName(gameName));
					gameName = sanitizeFileName(gameName);

					File gameFile = new File(GameLoadingThread.getCoinpokerFolder(), gameName);

					Path path = gameFile.toPath();

					try {
						// written as UTF-8, the charset the game files are read with
						Files.write(path, buffer.toString().getBytes(StandardCharsets.UTF_8));
						files.add(gameFile);

					} catch (IOException e) {
						SelnolinUtils.error("Unable to write file " + gameFile.getAbsolutePath(), e);
					}

				}

			} catch (Exception e) {
				SelnolinUtils.error("unable to unzip coinpoker file", e);
			}

		}

		return files;
	}

	private static String sanitizeFileName(String input) {
		// 1️⃣ Normalize accented characters
		String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);
		normalized = normalized.replaceAll("\\p{M}", "");

		// 2️⃣ Replace invalid filename characters
		String sanitized = normalized.replaceAll("[\\\\/:*?\"<>|]", "_");

		// 3️⃣ Replace multiple spaces by single space
		sanitized = sanitized.replaceAll("\\s+", " ").trim();

		sanitized = sanitized.replace("\u20AE", "CHP").trim();

		return sanitized;
	}

	/**
	 * Groups an export's hand blocks by game, in file order. A tournament header groups by the
	 * name before "(" plus "#tid". A cash block groups by the quoted table name of its "Table '"
	 * line. Each line is added to the block opened by the last header. Each game's date is that of
	 * its first block.
	 */
	public static HashMap<String, List<List<String>>> getGameHands(File file) throws Exception {
		HashMap<String, List<List<String>>> gameLines = new HashMap<>();
		HashMap<String, Calendar> gameDates = new HashMap<>();

		List<String> currentHand = null;

		String name = null;

		String tid = null;
		Calendar date = null;
		int nbHands = 0;

		boolean mtt = false;

		SelnolinUtils.info("reading all lines for " + file.getAbsolutePath() + ", size=" + file.length() + ", exists=" + file.exists());

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Any header opens a new block and clears the tournament flag, so a cash block is
				// filed only when its "Table '" line is reached.
				if (line.startsWith("CoinPoker Hand #") || line.startsWith("Hand #")) {
					currentHand = new ArrayList<>();

					name = null;
					tid = null;

					mtt = false;

					date = Calendar.getInstance();

					date.setTime(sdf.parse(line.substring(line.lastIndexOf(")") + ")".length()).trim()));

					// getting tid

					if (line.contains("Tournament #")) {
						tid = line.substring(line.indexOf("Tournament #") + "Tournament #".length());
						tid = tid.split(",")[0];

						if (line.indexOf(",") != line.lastIndexOf(",")) {
							name = line.split(",")[1].trim() + " " + line.split(",")[2].trim();
						} else {
							name = line.split(",")[1].trim();
						}

						SelnolinUtils.info("table str (mtt=" + mtt + "):" + line);

						name = name.substring(0, name.indexOf("("));

						name = name + "#" + tid;

						List<List<String>> game = gameLines.get(name);

						if (game == null) {
							game = new ArrayList<>();
							gameLines.put(name, game);
							gameDates.put(name, date);
						}

						game.add(currentHand);

						nbHands++;
						mtt = true;

					}

				} else if (line.startsWith("Table '") && !mtt) {
					// getting table

					name = line.split("'")[1].trim();

					List<List<String>> game = gameLines.get(name);

					if (game == null) {
						game = new ArrayList<>();
						gameLines.put(name, game);
						gameDates.put(name, date);
					}

					game.add(currentHand);

					nbHands++;

				}

				currentHand.add(line);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// adding date to name

		HashMap<String, List<List<String>>> finalGameLines = new HashMap<>();

		for (String gameName : gameLines.keySet()) {
			List<List<String>> hands = gameLines.get(gameName);
			Calendar gameDate = gameDates.get(gameName);
			// The month comes from Calendar and is zero-based, so a game first dated the 5th of a
			// year's first month ends in "-0-5.txt".
			gameName = "Coinpoker " + gameName + " " + gameDate.get(Calendar.YEAR) + "-" + gameDate.get(Calendar.MONTH) + "-" + gameDate.get(Calendar.DAY_OF_MONTH) + ".txt";
			SelnolinUtils.info("GAME NAME=" + gameName);

			finalGameLines.put(gameName, hands);
		}

		SelnolinUtils.info("total hands:" + nbHands);
		return finalGameLines;
	}
}
