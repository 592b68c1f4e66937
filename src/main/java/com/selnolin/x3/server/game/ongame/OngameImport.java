/*
 * Turns one poker room's text hand histories into PokerGame sessions and their PokerHand objects,
 * for tournaments (session type 1) and cash games (session type 2). loadGame reads the first file
 * three times: once for the three header lines handed to getSession, once for the hero name on the
 * first "Dealing to " line, and once for the hands. Each hand starts at a "***** History" line,
 * and getHand routes its seat, street, action and summary lines to their handlers. The walk flag,
 * the small-blind flag, nextLine and the sit-and-go counters are instance fields that carry over
 * between hands, so one instance should parse one session's hands in file order.
 * parseHHCashGameBwin splits a multi-table cash log into hands, and either feeds them to monitored
 * games or stages them in temporary storage before grouping them by table and saving.
 */
package com.selnolin.x3.server.game.ongame;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.filter.common.TemporaryHandLog;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.ongame.common.OngameVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.pojava.datetime.DateTime;
import org.pojava.datetime.Duration;

/**
 * Builds on RoomImport for starting chips, recorded actions, card parsing, licence checks and
 * end-of-hand checks, and fills the PokerGame passed to the constructor in place.
 */
public class OngameImport extends RoomImport implements OngameVariables {
	/**
	 * Holds a line still to be handled before the hand loops read from the buffer again; every
	 * pass of those loops resets it to empty.
	 */
	public String nextLine = "";
	/**
	 * Set to true when each hand starts and cleared by a flop or by any check, call, bet or raise.
	 * If it is still true when the summary is reached, manageSummary gives the uncontested blinds
	 * and antes to the blind poster.
	 */
	public boolean walkOnThisHand = true;
	/**
	 * Set by getSession when the tournament name is followed by `", S-`. While it is set, summary
	 * seat lines showing a zero stack queue that player as busted.
	 */
	public boolean sitAndGo = false;
	/**
	 * Players still in the sit-and-go. Zero means not started yet, so finishAllPlaces seeds it and
	 * nbPlayersSitAndGo from the player count of the first hand with a bust.
	 */
	public int nbLeftSitAndGo = 0;
	/**
	 * Starting field size, which selects the payout table in getWinningWithPlace and the early
	 * payout rules in finishAllPlaces.
	 */
	public int nbPlayersSitAndGo = 0;
	/**
	 * Becomes true after the first small blind post parsed by this instance. From then on, an
	 * all-in small blind post is recorded as a big blind.
	 */
	public boolean smallBlindEverPost = false;
	/**
	 * Players who busted in the current hand, in summary order. finishAllPlaces drains this list
	 * once the hand is accepted.
	 */
	public List<String> pseudosFinish = new ArrayList<String>();

	/**
	 * Tags the game with its room type before any parsing, so later saves and lookups see it.
	 */
	public OngameImport(PokerGame game) {
		super(game);
		this.game.setRoomType(RoomVariables.RoomType.ONGAME);

	}

	/**
	 * Forwards to RoomImport's parse-error logger; the number is the error code that callers pass
	 * through unchanged.
	 */
	private void loggerError(String msg, int erreur) {
		super.loggerErrorParsingHand(msg, erreur);
	}

	/**
	 * Flat rake rate by buy-in tier: up to 20 is 10%, up to 50 is 9%, up to 100 is 8%, and
	 * anything higher is 7.5%. For example, a buy-in of 30 gives 0.09 × 30 = 2.7.
	 */
	private float getRakeWithBuyin(float buyin) {
		SelnolinUtils.info("Special ongame ~~> " + this.game.getGameSpecialty());

		if (buyin <= 20)
			return 0.10f * buyin;
		if (buyin <= 50)
			return 0.09f * buyin;
		if (buyin <= 100)
			return 0.08f * buyin;
		if (buyin <= 100)
			return 0.08f * buyin;
		if (buyin <= 200)
			return 0.075f * buyin;
		return 0.075f * buyin;
	}

	/**
	 * Two explicit markers decide the currency first. Failing those, the text is normalised and
	 * searched for a euro sign, two encoded forms of it, and then a dollar sign. Euro wins if a
	 * dollar sign is also present, and anything else counts as play money.
	 */
	private PokerVariables.Currency getCurrency(String str) {
		if (str.contains(", Real money"))
			return PokerVariables.Currency.EURO;
		if (str.contains(", Play money"))
			return PokerVariables.Currency.PLAYMONEY;
		// Replaces each symbol that has no numeric value and is not in the allowed set with a euro
		// sign. In Java, letters have numeric values, so letters and digits are kept; an unlisted
		// currency symbol becomes a euro sign.
		String textBis = "";
		for (int i = 0; i < str.length(); i++) {
			Character c = str.charAt(i);
			if (Character.getNumericValue(c) == -1 && c != ' ' && c != '$' && c != '€' && c != '.' && c != ','
					&& c != '#' && c != ':' && c != '[' && c != ']' && c != '/' && c != '-' && c != '\'' && c != 'é'
					&& c != 'è' && c != 'à' && c != 'ê') {
				textBis += "€";
			} else {
				textBis += (c);
			}
		}
		if (textBis.contains("€"))
			return PokerVariables.Currency.EURO;
		// â‚¬
		if (textBis.contains("â\u201a¬"))
			return PokerVariables.Currency.EURO;

		if (textBis.contains("¿½"))
			return PokerVariables.Currency.EURO;// TODO : à remplacer les
		// autres devise si ça arrive
		if (textBis.contains("$"))
			return PokerVariables.Currency.DOLLAR;

		// Reached when no currency marker is found, including for an empty string.
		return PokerVariables.Currency.PLAYMONEY;
	}

	/**
	 * Test order matters because the checks use contains: "NO_LIMIT TEXAS_HOLDEM" also contains
	 * "LIMIT TEXAS_HOLDEM", so the no-limit and pot-limit tests must run before the plain limit
	 * test. Text that matches nothing leaves the variant unchanged. The mixed, draw, stud, razz
	 * and hi/lo games map to OTHER_VARIANT, which loadGame rejects.
	 */
	private void loadGameTypeSession(String strGame) {
		if (strGame.contains("NO_LIMIT TEXAS_HOLDEM"))
			game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		else if (strGame.contains("POT_LIMIT TEXAS_HOLDEM"))
			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		else if (strGame.contains("LIMIT TEXAS_HOLDEM"))
			game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		else if (strGame.contains("POT_LIMIT OMAHA_HI"))
			game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		else if (strGame.contains("LIMIT OMAHA_HI"))
			game.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		else if (strGame.contains("Mixed PLH/PLO"))
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (strGame.contains("5 Card Draw"))
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (strGame.contains("Stud Hi"))
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (strGame.contains("Stud H/L"))
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (strGame.contains("Omaha H/L"))
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (strGame.contains("Razz"))
			game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
	}

	/**
	 * Same matching and test order as loadGameTypeSession, but it sets the hand's variant and
	 * returns the same hand for chaining.
	 */
	private PokerHand loadGameTypeHand(String strGame, PokerHand hand) {
		if (strGame.contains("NO_LIMIT TEXAS_HOLDEM"))
			hand.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
		else if (strGame.contains("POT_LIMIT TEXAS_HOLDEM"))
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
		else if (strGame.contains("LIMIT TEXAS_HOLDEM"))
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
		else if (strGame.contains("POT_LIMIT OMAHA_HI"))
			hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
		else if (strGame.contains("LIMIT OMAHA_HI"))
			hand.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
		else if (strGame.contains("Mixed PLH/PLO"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (strGame.contains("5 Card Draw"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (strGame.contains("Stud Hi"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (strGame.contains("Stud H/L"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (strGame.contains("Omaha H/L"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
		else if (strGame.contains("Razz"))
			hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);

		return hand;
	}

	/**
	 * Removes the euro sign, its two encoded forms and the dollar sign, so only the number and
	 * separators are left.
	 */
	private String subCurrency(String BetStr) {
		return BetStr.replace("€", "").replace("â\u201a¬", "").replace("¿½", "")
				.replace("$", "");
	}

	/**
	 * Parses a money or chip amount into a float. Trace for "(€1,234.50)": removing ")", "," and
	 * "]" gives "(€1234.50"; removing the currency gives "(1234.50"; the leading "(" is not a
	 * digit, so it is dropped, giving 1234.5.
	 */
	private float FormatAmount(String strArgent) throws Exception {

		try {
			// Commas are removed outright, so they are treated as thousands separators and never
			// as decimal marks.
			String reduct = strArgent.replace(")", "").replace(",", "").trim()
					.replace("]", "");
			reduct = subCurrency(reduct);
			if (reduct.endsWith("."))
				reduct = reduct.substring(0, reduct.length() - 1);
			try {
				// Checks whether the first character is a digit. An empty string throws here too,
				// and that exception goes to the outer catch.
				Integer.parseInt("" + reduct.charAt(0));
			} catch (Exception e) {
				// A leading "." gets a zero prefix (".5" becomes "0.5"). Any other leading
				// non-digit is dropped, but only one character.
				if (reduct.startsWith("."))
					reduct = "0" + reduct;
				else
					reduct = reduct.substring(1);
			}
			Float res = Float.parseFloat(reduct.trim());

			return res;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			// The failure is logged and then rethrown, so each caller decides whether to skip the
			// line or abandon the value.
			throw e;
		}
	}

	/**
	 * Loads a session from the first file only. Unsupported variants and failed licence checks
	 * return early with no hands added. Other failures are logged rather than thrown, so the
	 * caller sees only a partly filled game.
	 */
	public void loadGame(List<File> _files, boolean hudMode) throws Exception {
		this.game.setFiles(_files);
		File file = _files.get(0);
		Reader reader = new InputStreamReader(new FileInputStream(file),
				"UTF-8");
		BufferedReader buffer = new BufferedReader(reader);

		try {
			String line = buffer.readLine();
			// Skips leading blank lines, so the header is the first non-blank line plus the two
			// lines after it.
			while (line.trim().isEmpty()) {
				line = buffer.readLine();
			}

			String line2 = buffer.readLine();
			String line3 = buffer.readLine();
			// The header supplies the session type, date, identifiers, stakes or buy-in, and the
			// game variant.
			this.getSession(line, line2, line3);

			reader.close();
			buffer.close();

			// Reopens the file from the start to find the first hole-card line, which names the
			// hero used for every hand.
			reader = new InputStreamReader(new FileInputStream(_files.get(0)),
					"UTF-8");
			buffer = new BufferedReader(reader);
			line = null;

			while ((line = buffer.readLine()) != null) {

				if (line != null && line.contains("Dealing to ")) {
					setHeroSession(line);
					break;
				}
			}
			buffer.close();
			reader.close();
			// The variant set by getSession is checked before the licence check, so unsupported
			// games never reach it.
			if (this.game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
				loggerError("Session of unsupported games", 1);

				return;
			}

			Boolean isLicenceOk = null;
			// Cash sessions are checked against their big blind and tournaments against their
			// buy-in; the failure log reports whichever value applied.
			if (this.game.getSessionType() == 2)
				isLicenceOk = super.checkLimitCG(this.game, hudMode);
			else
				isLicenceOk = super.checkLimitMTT(this.game, hudMode);
			if (!isLicenceOk) {
				loggerError((this.game.getSessionType() == 1) ? "BUYIN :"
						+ this.game.getBuyInWithRake() : "bb : "
						+ this.game.getBbCashGame(), 2);
				return;
			}
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			buffer = new BufferedReader(reader);
			line = null;

			int numberOfCashGame = 0;
			Timestamp dateLastHand = null;
			while ((line = buffer.readLine()) != null) {
				// Outside HUD mode, the import stops and drops the hands gathered so far once the
				// application's game service is no longer loading.
				if ((!hudMode) && (!SelnolinApplication.getGameService().isLoading())) {
					this.game.getHands().clear();
					return;
				}
				this.game.addLineRead();
				// getHand reads the rest of the hand from the same buffer, so this loop continues
				// after the hand's closing line.
				if (line.contains("***** History")) {
					PokerHand hand = getHand(line,buffer, hudMode);
					// Hands that come back null, have no hero, or are flagged isNewHero are
					// skipped and do not move dateLastHand.
					if (((hand != null) && (hand.isNewHero())) || (hand == null) || (hand.getHero()==null)){
						continue;
					}
					// a gap of more than 10 minutes between hands starts a new cash game session
					if ((dateLastHand != null)
							&& (this.game.getSessionType() == 2)
							&& (hand.getStartDate() != null)
							&& (hand.getStartDate().getTime()
									- dateLastHand.getTime() > 10 * 60 * 1000)) {
						// Example: if the last hand began at 20:00 and this one at 20:15, the
						// current game is saved (outside HUD mode) and reset. The header is then
						// parsed again, using this hand's line and the file's second and third
						// header lines, and the year, month and hero are restored before this hand
						// opens the new session.
						numberOfCashGame++;
						if (!hudMode)
							this.game.save(1,true);

						this.game.resetSession();
						getSession(line, line2, line3);
						// The split counter is appended as digits: tid 12345 on the second split
						// becomes 123452.
						this.game.setTid(Long.parseLong(this.game.getTid()+""+numberOfCashGame));
						Calendar dateCut = Calendar.getInstance();

						dateCut.setTimeInMillis(hand.getStartDate().getTime());
						this.game.setYear(dateCut.get(Calendar.YEAR));
						this.game.setMonth(dateCut.get(Calendar.MONTH));

						String pseudoHero = this.game.getPseudoHero();
						PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero,RoomVariables.RoomType.ONGAME);
						this.game.setHero(ownerPlayer);
						this.game.setPseudoHero(pseudoHero);
					}
					this.game.addHand(hand, false, true);
					dateLastHand = hand.getStartDate();
				}
			}
			// Tournaments get a built name. When fewer players took part than there are seats,
			// RoomImport changes the tournament type.
			if (this.game.getSessionType() == 1) {
				super.buildNameMTT(false, this.game, this.game.getName(),
						RoomVariables.RoomType.ONGAME);
				if (this.game.getNbPlayers() < this.game.getNbSeats())
					super.changeTypeMTT(false, this.game);
			}
			// HUD seat count is fixed at 10 for this room, whatever the table size.
			this.game.setNbSeatsForHud(10);

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// The readers may already be closed on the normal path; errors from closing them again
			// are ignored.
			try {
				reader.close();
			} catch (Exception ignored) {
			}
			try {
				buffer.close();
			} catch (Exception ignored) {
			}
		}

	}

	/**
	 * Takes the text between the first "-" and the next "-" of the header, so "x-42-y" gives 42. A
	 * line with fewer than two dashes throws, and the catch assigns the next per-session error id
	 * from RoomImport so the session still gets a distinct id.
	 */
	private long loadGameIDTournament(String firstLine) {
		try {
			String idTournamentstr = "0";
			if (firstLine.contains("-"))
				idTournamentstr = firstLine.substring(firstLine.indexOf("-")
						+ "-".length());
			idTournamentstr = idTournamentstr.substring(0,
					idTournamentstr.indexOf("-"));
			idTournamentstr = idTournamentstr.replace("-", "");
			return Long.parseLong(idTournamentstr);
		} catch (Exception e) {
			loggerError(firstLine, 22);
			super.incrementSessionErrorId();
			return super.getSessionErrorId();
		}
	}

	/**
	 * Takes the text after the first "-" up to " *" and removes the remaining dashes: "hand
	 * AB-123-456 *****" gives "123-456", then 123456. On failure, it falls back to the next
	 * per-session error id.
	 */
	private long loadGameIDCashGame(String firstLine) {
		try {
			String idTournamentstr = "0";
			idTournamentstr = firstLine.substring(firstLine.indexOf("-")
					+ "-".length());
			idTournamentstr = idTournamentstr.substring(0,
					idTournamentstr.indexOf(" *"));
			idTournamentstr = idTournamentstr.replace("-", "");
			return Long.parseLong(idTournamentstr);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			super.incrementSessionErrorId();
			return super.getSessionErrorId();
		}
	}

	/**
	 * Reads the buy-in from the text after "buy-in: " up to the next ")". For example, "buy-in:
	 * €10)" gives a buy-in of 10, currency EURO and a tiered rake of 1.0. Every failure is logged,
	 * and the game's buy-in, rake and currency stay as they were.
	 */
	private void loadBuyInRakeAndCurrency(String secondline) {
		try {
			PokerVariables.Currency currency = PokerVariables.Currency.UNKNOWN;
			float buyIn = -1.0F, rake = -1.0F;
			float amountKO = 0.0F;
			// If the label is missing, an error is logged but parsing continues on the whole line,
			// so a ")" elsewhere can still produce a value.
			if (secondline.contains("buy-in: ")) {
				for (int i = 0; i < 1; i++) {
					secondline = secondline.substring(secondline
							.indexOf("buy-in: ") + "buy-in: ".length());
				}
			} else
				loggerError(secondline, 22);
			String buyInStr;
			try {
				buyInStr = secondline.substring(0, secondline.indexOf(")"));
			} catch (Exception e) {
				loggerError(secondline, 22);
				return;
			}
			// Currency is read before FormatAmount strips the symbols, because stripping removes
			// the evidence.
			currency = getCurrency(buyInStr);
			buyIn = FormatAmount(buyInStr);

			buyIn += amountKO;

			game.setBuyInWithRake(buyIn);
			rake = getRakeWithBuyin(buyIn);
			game.setRake(rake);
			game.setCurrency(currency);
		} catch (Exception e) {
			loggerError(secondline, 22);
		}
	}

	/**
	 * Fills the game's session fields from three header lines. The first line decides tournament
	 * versus cash, and the second line gives the date for year and month. Any exception is logged
	 * with the first line and leaves the game partly filled, with whatever fields were already
	 * set.
	 */
	private void getSession(String firstLine, String secondLine,
			String thirdLine) {
		this.game.setRoomType(RoomVariables.RoomType.ONGAME);
		try {
			if (firstLine.contains("(TOURNAMENT: ")) {
				this.game.setSessionType(1);
			} else
				this.game.setSessionType(2);
			Calendar dateSession = Calendar.getInstance();
			dateSession.setTimeInMillis(this.loadDateInMillis(secondLine));
			this.game.setYear(dateSession.get(Calendar.YEAR));
			this.game.setMonth(dateSession.get(Calendar.MONTH));
			String nameTournament = "";
			if (this.game.getSessionType() == 1) {
				long tid = 0;

				tid = loadGameIDTournament(firstLine);
				this.game.setTidTemp(getTidTemp(firstLine));
				this.game.setTid(tid);
				this.game.setSessionType(1);

				// The name is the quoted text after `(TOURNAMENT: "`. The sit-and-go marker is
				// looked for before the name is cut at its closing quote.
				nameTournament = firstLine.substring(firstLine
						.indexOf("(TOURNAMENT: \"")
						+ "(TOURNAMENT: \"".length());
				if (nameTournament.contains("\", S-"))
					sitAndGo = true;
				nameTournament = nameTournament.substring(0,
						nameTournament.indexOf("\""));
				String nameTournamentBis = "";
				// Same symbol replacement as getCurrency, except that "$" is not in the kept set
				// here, so it also becomes a euro sign in the stored name.
				for (int i = 0; i < nameTournament.length(); i++) {
					Character c = nameTournament.charAt(i);
					if (Character.getNumericValue(c) == -1 && c != ' '
							&& c != '€' && c != '.' && c != ',' && c != '#'
							&& c != ':' && c != '[' && c != ']' && c != '/'
							&& c != '-' && c != '\'' && c != 'é' && c != 'è'
							&& c != 'à' && c != 'ê') {
						nameTournamentBis += "€";
					} else {
						nameTournamentBis += (c);
					}
				}
				nameTournament = nameTournamentBis;
				game.setName(nameTournament);

				String limitTournamentSTR = "";
				// The switch runs on the constant 3, so it always takes the default branch and the
				// limit text comes from the third header line.
				switch (3) {
				case 0:
					break;
				case 1:
					limitTournamentSTR = firstLine;
					break;
				case 2:
					limitTournamentSTR = secondLine;
					break;
				default:
					limitTournamentSTR = thirdLine;
				}

				// The variant is read from the text between the first "(" and the next ")".
				if (limitTournamentSTR.contains("("))
					limitTournamentSTR = limitTournamentSTR
							.substring(limitTournamentSTR.indexOf("(")
									+ "(".length());
				limitTournamentSTR = limitTournamentSTR.substring(0,
						limitTournamentSTR.indexOf(")"));
				loadGameTypeSession(limitTournamentSTR);

				// Tournament buy-in, rake and currency come from the first header line.
				loadBuyInRakeAndCurrency(firstLine);
			} else {
				// Cash branch: id and temporary id come from the first line; stakes, currency,
				// variant and table name come from the third.
				long idSession = loadGameIDCashGame(firstLine);
				String tidTemp = getTidTemp(firstLine);
				this.game.setTidTemp(tidTemp);
				this.game.setTid(idSession);

				String limitCashSTR = "";
				limitCashSTR = thirdLine;
				for (int i = 0; i < 0; i++) {
					limitCashSTR = limitCashSTR.substring(limitCashSTR
							.indexOf(" (") + " (".length());
				}
				// Keeps everything up to the last ")" of the third line; the variant is read from
				// it before the variant labels are removed.
				limitCashSTR = limitCashSTR.substring(0,
						limitCashSTR.lastIndexOf(")"));
				loadGameTypeSession(limitCashSTR);
				// NO_LIMIT and POT_LIMIT labels are removed before the plain LIMIT labels, so no
				// "NO_" or "POT_" fragment is left behind.
				limitCashSTR = limitCashSTR.replace("NO_LIMIT TEXAS_HOLDEM", "")
						.replace("POT_LIMIT TEXAS_HOLDEM", "")
						.replace("LIMIT TEXAS_HOLDEM", "")
						.replace("POT_LIMIT OMAHA_HI", "")
						.replace("LIMIT OMAHA_HI", "");
				limitCashSTR = limitCashSTR.trim().replace(" -", "");

				// The table name is the text after the last "Table: ", with any trailing " [" part
				// removed. A name that still starts with "Table" is logged, but the session is
				// kept.
				String name = thirdLine;
				if (name.contains(" ["))
					name = name.substring(0, name.lastIndexOf(" ["));
				if (name.contains("Table: "))
					name = name.substring(name.lastIndexOf("Table: ")
							+ "Table: ".length());
				if (name.startsWith("Table"))
					loggerError(firstLine, 22);

				// Currency is detected before subCurrency removes the symbols from the stake text.
				PokerVariables.Currency currency = getCurrency(limitCashSTR);
				limitCashSTR = subCurrency(limitCashSTR);
				this.game.setCurrency(currency);

				// Splits the stakes at the first "/": "€0.05/€0.10, Real money" becomes sb "0.05"
				// and bb "0.10". The small blind keeps only its last word, and the big blind ends
				// at ", " or at the first space. A missing "/" throws, which is caught by the
				// outer catch.
				int indexSeparator = limitCashSTR.indexOf("/");
				String sbStr = limitCashSTR.substring(0, indexSeparator);
				String bbStr = limitCashSTR.substring(indexSeparator
						+ "/".length());
				if (sbStr.contains(" "))
					sbStr = sbStr.substring(sbStr.lastIndexOf(" ") + 1);
				if (bbStr.contains(", "))
					bbStr = bbStr.substring(0, bbStr.indexOf(", "));
				else if (bbStr.contains(" "))
					bbStr = bbStr.substring(0, bbStr.indexOf(" "));

				// Any "(" is removed first; FormatAmount would otherwise drop only one leading
				// non-digit.
				float sb = FormatAmount(sbStr.replace("(", ""));
				float bb = FormatAmount(bbStr);
				this.game.setSbCashGame(sb);
				this.game.setBbCashGame(bb);
				super.buildNameCASH(this.game, name, RoomVariables.RoomType.ONGAME);
			}

		} catch (Exception e) {
			loggerError(firstLine, 22);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Converts a date line to epoch milliseconds and returns 0 if parsing fails. Trace for "Tue
	 * Jan 12 20:15:30 GMT+0100 2010": the offset token and the year are removed, "Tue Jan 12" is
	 * split off before the hour, and the text is rebuilt as "Tue Jan 12 2010  20:15:30". The GMT
	 * offset is discarded, not applied.
	 */
	private long loadDateInMillis(String hline) {
		long ret_date = 0;
		if (hline.contains("Start hand: ")) {
			hline = hline.substring(hline.indexOf("Start hand: ")
					+ "Start hand: ".length());
		} else if (hline.contains("Date of session is : ")) {

			hline = hline.substring(hline.indexOf("Date of session is : ")
					+ "Date of session is : ".length());
		}

		hline.trim();

		// The GMT+ and GMT- branches do the same rewrite; toSub includes its trailing space, so
		// the year is everything after the offset token.
		if (hline.contains("GMT+")) {
			String toSub = hline.substring(hline.indexOf("GMT+"));
			toSub = toSub.substring(0, toSub.indexOf(" ")) + " ";

			String year = hline.substring(hline.indexOf(toSub)
					+ toSub.length());
			hline = hline.replace(toSub, "");
			hline = hline.replace(year, "");
			hline = hline.trim();
			String debut = hline.substring(0, hline.indexOf(":"));

			// on obtient D M N
			String DMN = debut.substring(0, debut.lastIndexOf(" "));
			String hour = hline.replace(DMN, "");

			hour = hour.replace(year, "");
			hline = DMN + " " + year + " " + hour;

		} else if (hline.contains("GMT-")) {
			String toSub = hline.substring(hline.indexOf("GMT-"));
			toSub = toSub.substring(0, toSub.indexOf(" ")) + " ";

			String year = hline.substring(hline.indexOf(toSub)
					+ toSub.length());
			hline = hline.replace(toSub, "");
			hline = hline.replace(year, "");
			hline = hline.trim();
			String debut = hline.substring(0, hline.indexOf(":"));

			// on obtient D M N
			String DMN = debut.substring(0, debut.lastIndexOf(" "));
			String hour = hline.replace(DMN, "");

			hour = hour.replace(year, "");
			hline = DMN + " " + year + " " + hour;

		}

		// A line that contains " ET " and not " CET " is moved forward 18 hours after parsing;
		// every other line is used as parsed.
		int decalage = 0;
		if (!hline.contains(" CET ") && hline.contains(" ET ")) {
			decalage = 18;
		}

		// Parsing uses the pojava DateTime parser on the rebuilt text.
		try {
			DateTime date = new DateTime(hline);
			if (decalage != 0) {
				Duration durToAdd = new Duration(3600L * decalage, 0);
				date.add(durToAdd);
			}

			ret_date = date.toMillis();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			SelnolinUtils.error(
					"ERROR IN PARSING DATE : " + hline);
		}
		// Zero is returned when parsing fails, so callers get a timestamp at the epoch instead of
		// an exception.
		return ret_date;
	}

	/**
	 * Cash-only variant of the five-argument getHand. It also appends every line it consumes to
	 * handsLog so the raw hand can be stored, checks the end of the hand with HUD mode off, and
	 * never assigns sit-and-go places. An unsupported variant returns the bare hand early; any
	 * exception returns null.
	 */
	private PokerHand getHandCashGameImport(String firstLine, String line2,
			String line3, BufferedReader buffer, StringBuffer handsLog) {

		try {
			walkOnThisHand = true;
			PokerHand hand = new PokerHand(this.game);
			hand.setNbSeats(10);
			this.game.setTidTemp(getTidTemp(firstLine));
			hand.setStartDate(new Timestamp(loadDateInMillis(line2)));
			loadGameTypeHand(line3, hand);
			if (hand.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT)
				return hand;

			// Hand number trace: "History for hand AB-123-456 ..." gives "AB-123-456", then
			// "123-456" after the first dash, then 123456 once dashes are removed. Each failed
			// step is logged and the hand is kept without a number.
			String strNum = "";
			try {
				strNum = firstLine.substring(firstLine
						.indexOf("History for hand ")
						+ "History for hand ".length());
				strNum = strNum.substring(0, strNum.indexOf(" "));
				for (int i = 0; i < 1; i++) {
					strNum = strNum.substring(strNum.indexOf("-") + 1);
				}
			} catch (Exception e) {
				loggerError(firstLine, 22);
			}

			try {
				strNum = strNum.replace("-", "");
				hand.setHandNum(Long.parseLong(strNum));
			} catch (Exception e) {
				loggerError(firstLine, 22);
			}
			// Forces the cash session type and uses the game's stored blinds, which getSession
			// must set first.
			this.game.setSessionType(2);
			hand.setSmallBlind(this.game.getSbCashGame());
			hand.setBigBlind(this.game.getBbCashGame());
			String line = "";
			boolean go = true;
			// Each pass handles one line. A null, blank or "***** End of hand " line ends the
			// loop, but that line is still dispatched once below.
			while (go) {
				go = false;

				if ((line = nextLine) != "") {
					handsLog.append(nextLine + System.getProperty("line.separator"));
					go = true;
				} else {
					line = buffer.readLine();
					handsLog.append(line + System.getProperty("line.separator"));
					this.game.addLineRead();
					if ((line == null) || (line.startsWith("***** End of hand "))
							|| (line.trim().length() == 0))
						go = false;
					else
						go = true;
				}

				nextLine = "";

				String strButton = "1";
				// Dispatch order matters. "Seat " lines set starting chips only before the second
				// step and before the summary; later seat lines reach manageSummary. Street
				// markers go to initStep before user, pocket-card and blind-denial lines are
				// skipped, and everything else becomes an action or a summary line.
				if (line.contains("Button: seat ")) {
					strButton = line.substring(line.indexOf("Button: seat ")
							+ "Button: seat ".length());
					hand.setButtonSeat(Integer.parseInt(strButton));
				} else if (line.contains("Seat ") && hand.getSteps().size() < 2
						&& !hand.isSummaryIsLoading()) {
					if (this.game.getSessionType() == 1) {
						this.initSeatMTT(line, hand);

					} else {
						initSeatCashGame(line, hand);
					}

				} else if (initStep(line, hand, buffer)) {
				} else if (line.startsWith("User: ")) {
				} else if (line.startsWith("Dealing pocket cards")) {
				} else if (line.contains("denies the blinds")) {
				} else {
					if (!hand.isSummaryIsLoading()) {
						manageStep(line, hand);
					} else {
						manageSummary(line, hand);
					}
				}
			}

			// RoomImport's end-of-hand check decides whether the hand is kept; a rejected hand
			// returns null.
			if (super.endOfHand(hand, false))
				return hand;
			return null;
			
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("Error in getting hand :" + firstLine, 50);
			return null;
		}

	}

	/**
	 * Skips blank lines until the header line, reads the next two lines as the date and table
	 * lines, and hands all three to the full parser. Returns null when the stream ends first or a
	 * read fails.
	 */
	private PokerHand getHand(String firstLine, BufferedReader buffer, boolean hudMode) {
		try {

			String line2 = "";
			String line3 = "";
			do {
				if (firstLine.trim().isEmpty()) {
					firstLine = buffer.readLine();
					this.game.addLineRead();
				} else {
					line2 = buffer.readLine();
					this.game.addLineRead();

					line3 = buffer.readLine();
					this.game.addLineRead();

					return getHand(firstLine, line2, line3, buffer, hudMode);
				}
			} while (firstLine != null);
			return null;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("Error in getting hand", 50);
			return null;
		}
	}

	/**
	 * Parses one hand from its three header lines and the buffer, which is left after the hand's
	 * closing line. Tournament hands read their blinds, ante and table from the third line; cash
	 * hands take the session's stored blinds. Returns null when the hand is rejected or an
	 * exception occurs.
	 */
	private PokerHand getHand(String firstLine, String line2, String line3,
			BufferedReader buffer, boolean hudMode) {
		try {
			walkOnThisHand = true;
			PokerHand hand = new PokerHand(this.game);
			hand.setNbSeats(10);

			this.game.setTidTemp(getTidTemp(firstLine));
			hand.setStartDate(new Timestamp(loadDateInMillis(line2)));
			loadGameTypeHand(line3, hand);
			if (hand.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT)
				return hand;

			String strNum = "";
			try {
				strNum = firstLine.substring(firstLine
						.indexOf("History for hand ")
						+ "History for hand ".length());
				strNum = strNum.substring(0, strNum.indexOf(" "));
				for (int i = 0; i < 1; i++) {
					strNum = strNum.substring(strNum.indexOf("-") + 1);
				}
			} catch (Exception e) {
				loggerError(firstLine, 22);
			}

			try {
				strNum = strNum.replace("-", "");
				hand.setHandNum(Long.parseLong(strNum));
			} catch (Exception e) {
				loggerError(firstLine, 22);
			}
			// The session type is set again from each hand's header, so later checks follow the
			// current hand.
			if (firstLine.contains("(TOURNAMENT: ")) {
				this.game.setSessionType(1);
			} else
				this.game.setSessionType(2);
			if (this.game.getSessionType() == 1) {
				// Blind trace for a third line of "(NO_LIMIT TEXAS_HOLDEM 10/20, ante: 2, ...":
				// the text after "(" gives an ante of 2; cutting at ", " gives "NO_LIMIT
				// TEXAS_HOLDEM 10/20"; keeping from the last space gives " 10/20", which splits
				// into small blind 10 and big blind 20.
				String blindesStr = "6/66";
				blindesStr = line3;

				float smallBlind = 0.0F;
				float bigBlind = 0.0F;

				blindesStr = blindesStr.substring(blindesStr.indexOf("(")
						+ "(".length());

				if (blindesStr.contains(", ante: ")) {
					// Eight is the length of ", ante: ". The ante ends at the next comma, so a
					// line whose ante is the last field throws here.
					String anteStr = blindesStr.substring(blindesStr
							.indexOf(", ante: ") + 8);

					float ante = Float.parseFloat(anteStr.substring(0,
							anteStr.indexOf(",")));
					hand.setAnte(ante);
				}
				// The second pass of the loop finds the leading space at index 0 and leaves the
				// text unchanged; Float.parseFloat ignores that space.
				blindesStr = blindesStr.substring(0, blindesStr.indexOf(", "));

				for (int i = 0; i < 2; i++) {
					blindesStr = blindesStr.substring(blindesStr
							.lastIndexOf(" "));
				}
				smallBlind = Float.parseFloat(blindesStr.split("/")[0]);
				bigBlind = Float.parseFloat(blindesStr.split("/")[1]);

				// If a setter throws, the blinds fall back to zero and the error is logged with
				// the hand header.
				try {
					hand.setSmallBlind(smallBlind);
					hand.setBigBlind(bigBlind);
				} catch (Exception e) {
					loggerError(firstLine, 28);
					hand.setSmallBlind(0.0F);
					hand.setBigBlind(0.0F);
				}
			} else {
				hand.setSmallBlind(this.game.getSbCashGame());
				hand.setBigBlind(this.game.getBbCashGame());
			}

			// Only tournament hands take a table number from the third line.
			if (this.game.getSessionType() == 1 && game.getSessionType() == 1) {
				initTable(line3, hand);
			}

			String line = "";
			boolean go = true;
			while (go) {
				go = false;

				if ((line = nextLine) != "")
					go = true;
				else {
					line = buffer.readLine();
					this.game.addLineRead();
					if ((line == null) || (line.startsWith("***** End of hand "))
							|| (line.trim().length() == 0))
						go = false;
					else
						go = true;
				}

				nextLine = "";

				String strButton = "1";
				if (line.contains("Button: seat ")) {
					strButton = line.substring(line.indexOf("Button: seat ")
							+ "Button: seat ".length());
					hand.setButtonSeat(Integer.parseInt(strButton));
				} else if (line.contains("Seat ") && hand.getSteps().size() < 2
						&& !hand.isSummaryIsLoading()) {
					if (this.game.getSessionType() == 1) {
						this.initSeatMTT(line, hand);

					} else {
						initSeatCashGame(line, hand);
					}

				} else if (initStep(line, hand, buffer)) {
				} else if (line.startsWith("User: ")) {
				} else if (line.startsWith("Dealing pocket cards")) {
				} else if (line.contains("denies the blinds")) {
				} else {
					if (!hand.isSummaryIsLoading()) {
						manageStep(line, hand);
					} else {
						manageSummary(line, hand);
					}
				}
			}

			// Busted players are placed only after the end-of-hand check accepts the hand, so a
			// rejected hand leaves them queued.
			if (super.endOfHand(hand, hudMode)) {
				finishAllPlaces(hand);
				return hand;
			}
			return null;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			loggerError("Error in getting hand :" + firstLine, 50);
			return null;
		}
	}

	/**
	 * Reads the number after "Table: Table #" up to the next space: "Table: Table #3 (...)" gives
	 * 3. A missing or non-numeric value logs the error and uses table 1.
	 */
	private void initTable(String line3, PokerHand hand) {
		int table = 1;
		String line = line3;
		try {
			line = line.substring(line.indexOf("Table: Table #")
					+ "Table: Table #".length());
			line = line.substring(0, line.indexOf(" "));
			table = Integer.parseInt(line);

			hand.setTable(table);
		} catch (Exception e) {
			loggerError(line3, 22);
			hand.setTable(1);
		}

	}

	/**
	 * Parses a cash seat line such as "Seat 3: Bob (€12.50)" into seat 3, pseudonym "Bob" and 12.5
	 * chips. The name ends at its first " (", and the chips sit between the last " (" and the last
	 * ")". A failure logs the line and skips the seat.
	 */
	private void initSeatCashGame(String line, PokerHand hand) {
		try {
			String strSeat = line.substring(line.indexOf("Seat ")
					+ "Seat ".length());
			strSeat = strSeat.substring(0, strSeat.indexOf(": "));

			int seat = Integer.parseInt(strSeat);

			String pseudo = line.substring(line.indexOf(": ") + ": ".length());
			pseudo = pseudo.substring(0, pseudo.indexOf(" ("));

			String strChips = line.substring(line.lastIndexOf(" (")
					+ " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf( ")"));
			float chips = FormatAmount(strChips);

			super.setInitialChipsCG(seat, pseudo, chips, hand);
		} catch (Exception e) {
			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
			SelnolinUtils.error(line);
		}
	}

	/**
	 * Same seat parsing as initSeatCashGame, but it stores the chips through the tournament setter
	 * with its flag set to false.
	 */
	private void initSeatMTT(String line, PokerHand hand) {
		try {
			String strSeat = line.substring(line.indexOf("Seat ")
					+ "Seat ".length());
			strSeat = strSeat.substring(0, strSeat.indexOf(": "));

			int seat = Integer.parseInt(strSeat);

			String pseudo = line.substring(line.indexOf(": ") + ": ".length());
			pseudo = pseudo.substring(0, pseudo.indexOf(" ("));

			String strChips = line.substring(line.lastIndexOf(" (")
					+ " (".length());
			strChips = strChips.substring(0, strChips.lastIndexOf( ")"));
			float chips = FormatAmount(strChips);

			super.setInitialChipsMTT(seat, pseudo, chips, hand, false);
		} catch (Exception e) {
			loggerError(line, 16);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns true when the line was a structural line and has been handled, and false so the
	 * caller tries the other handlers. The flop replaces the board, while the turn and river
	 * append to it. A repeated street marker is ignored when the last step is already that street.
	 * "Summary:" switches the hand into summary mode. Exceptions are logged and return false.
	 */
	private boolean initStep(String line, PokerHand hand, BufferedReader buffer) {

		try {
			PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;
			List<PokerCard> cards = null;
			// "(n)" sets the seat count to n. A plain count only raises the seat count, so 6 after
			// 9 leaves 9. Parse errors are logged and the line is still treated as handled.
			if (line.startsWith("Players in round:")) {
				String nbPlayersOfHandStr = line.substring(line
						.indexOf("Players in round:")
						+ "Players in round:".length());
				try {
					if (nbPlayersOfHandStr.contains("(")) {
						String nbPlayersMax = nbPlayersOfHandStr
								.substring(nbPlayersOfHandStr.indexOf("(") + 1);
						nbPlayersMax = nbPlayersMax.substring(0,
								nbPlayersMax.indexOf(")"));
						super.game.setNbSeats(Integer.parseInt(nbPlayersMax));
						return true;
					}
					int nbPlayers = Integer.parseInt(nbPlayersOfHandStr.trim());
					if (super.game.getNbSeats() < nbPlayers)
						super.game.setNbSeats(nbPlayers);

					return true;
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
					return true;
				}
			}
			if (line.startsWith("--- Dealing flop ")) {
				walkOnThisHand = false;
				// A flop means the pot was contested, so it clears the walk flag even before any
				// action is read.
				if (hand.getLastStep().getStep() == PokerVariables.Step.FLOP) {
					return true;
				}
				stepType = PokerVariables.Step.FLOP;
				String cardsStr = line.substring(line.lastIndexOf("[")
						+ "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				cards = super.getCards(cardsStr);
				hand.setCards(cards);
			} else if (line.startsWith("--- Dealing turn ")) {
				if (hand.getLastStep().getStep() == PokerVariables.Step.TURN) {
					return true;
				}
				stepType = PokerVariables.Step.TURN;
				String cardsStr = line.substring(line.lastIndexOf("[")
						+ "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				cards = super.getCards(cardsStr);
				hand.getCards().addAll(cards);
			} else if (line.startsWith("--- Dealing river ")) {
				if (hand.getLastStep().getStep() == PokerVariables.Step.RIVER) {
					return true;
				}
				stepType = PokerVariables.Step.RIVER;
				String cardsStr = line.substring(line.lastIndexOf("[")
						+ "[".length());
				cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
				cards = super.getCards(cardsStr);
				hand.getCards().addAll(cards);
			} else if (line.equals("Summary:")) {
				hand.setSummaryIsLoading(true);
				return true;
			} else if (line.equals("---"))
				return true;

			// PREFLOP here only means "not a street marker"; no step is created for such lines.
			if (stepType == PokerVariables.Step.PREFLOP)
				return false;

			PokerStep step = new PokerStep(stepType, hand);

			hand.addStep(step);

			return true;
		} catch (Exception e) {
			loggerError(line + " [" + hand.getHandNum() + "]", 25);
		}

		return false;
	}

	/**
	 * Any failure while handling the line is logged, and the hand keeps parsing with its next
	 * line.
	 */
	private void manageStep(String line, PokerHand hand) {
		hand.getLastStep();

		try {
			if (line.startsWith("Dealing to ")) {
				setHeroHoleCards(line, hand);
			} else {
				setPokerAction(line, hand);

			}
		} catch (Exception e) {
			loggerError(line, 25);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Parses a hole-card line such as "Dealing to Bob Smith: [Ah Kd]" into player "Bob Smith" with
	 * cards "Ah Kd", and makes that player the hand's hero. It also replaces the game's hero via
	 * setHeroSession, so the last hole-card line read decides the session hero.
	 */
	private void setHeroHoleCards(String line, PokerHand hand) {
		String strCards = "";
		try {
			// A hole-card line ending in "null" carries no cards and is skipped.
			if (line.endsWith("null"))
				return;
			String pseudo = line.substring("Dealing to ".length(),
					line.lastIndexOf(": ["));

			PokerPlayer player = hand.getPlayer(pseudo);
			if (player == null) {
				loggerError(pseudo + " [" + hand.getHandNum() + "]", 15);
				return;
			}
			strCards = line.substring(line.lastIndexOf("[") + 1,
					line.lastIndexOf("]"));

			List<PokerCard> cards = super.getCards(strCards);
			player.setCards(cards);

			hand.setHero(player);

			setHeroSession(line);
		} catch (Exception e) {
			loggerError(line + "[" + hand.getHandNum() + "]", 29);
			SelnolinUtils.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Sets the game's hero name and a fresh hero player from a "Dealing to " line. A null or
	 * malformed line is logged and leaves the previous hero in place.
	 */
	private void setHeroSession(String line){
		try {
			String pseudo = line.substring("Dealing to ".length(),
					line.lastIndexOf(": ["));
			this.game.setPseudoHero(pseudo);
			PokerPlayer ownerPlayer = new PokerPlayer(pseudo,RoomVariables.RoomType.ONGAME);
			this.game.setHero(ownerPlayer);	
		} catch (Exception e) {
			loggerError("Error get pseudo hero of session : "+line, 21);
		}
		
	}

	/**
	 * Maps an action line to a recorded event for the player who acted. Pseudonyms may contain
	 * spaces: for "Bob Smith calls €2", "Bob" matches no one, so the name grows to "Bob Smith" and
	 * the action becomes "calls €2". If no prefix matches, indexOf eventually returns -1 and
	 * substring throws, which logs the line and ignores it.
	 */
	private void setPokerAction(String line, PokerHand hand) {

		String pseudo = "";
		PokerPlayer player = null;
		String strAction = "";
		try {

			pseudo = line.substring(0, line.indexOf(" "));

			player = hand.getPlayer(pseudo);

			String resteLigne = line;
			strAction = line.substring(line.indexOf(" ") + " ".length());

			// pseudos may contain spaces: extend word by word until a player matches
			while (player == null) {
				resteLigne = resteLigne.substring(resteLigne.indexOf(" ")
						+ " ".length());
				pseudo += " " + resteLigne.substring(0, resteLigne.indexOf(" "));
				player = hand.getPlayer(pseudo);
				strAction = resteLigne;
				strAction = strAction.substring(strAction.indexOf(" ")
						+ " ".length());
			}

		} catch (Exception e1) {
			loggerError(line + " [" + hand.getHandNum() + "]", 15);
			return;
		}

		try {
			StatisticVariables.HandEventType type = StatisticVariables.HandEventType.NONE;
			float amount = 0;

			// Amounts come from the last occurrence of the keyword in the full line, with "[all
			// in]" removed, so a pseudonym that contains the keyword does not shift the amount.
			if (strAction.startsWith("folds")) {
				type = StatisticVariables.HandEventType.FOLD;
			} else if (strAction.startsWith("posts ante ")) {
				type = StatisticVariables.HandEventType.POSTS_ANTE;

				String strAnte = line.substring(
						line.lastIndexOf("posts ante ")
								+ "posts ante ".length()).replace("[all in]", "");
				float ante = FormatAmount(strAnte);

				amount = ante;
			} else if (strAction.startsWith("posts small blind (")) {
				// An all-in small blind posted after this instance has already seen a small blind
				// is recorded as a big blind with the posted amount.
				if (strAction.endsWith("[all in]") && smallBlindEverPost) {
					// case : empty SB
					type = StatisticVariables.HandEventType.POSTS_BB;

					String strBB = line.substring(
							line.lastIndexOf("posts small blind (")
									+ "posts small blind (".length()).replace(
							"[all in]", "");
					if (strBB.endsWith(" out of position")) {
						strBB = strBB.replace(" out of position", "");
					}

					float bb = FormatAmount(strBB);

					amount = bb;
				} else {
					type = StatisticVariables.HandEventType.POSTS_SB;

					String strSB = line.substring(
							line.lastIndexOf("posts small blind (")
									+ "posts small blind (".length()).replace(
							"[all in]", "");
					float sb = FormatAmount(strSB);

					amount = sb;
					// Records the small blind seat; manageSummary uses it to give uncontested pots
					// to the right seat.
					player.setSmallBlind(true);
					hand.setSBSeat(player.getSeat());
					smallBlindEverPost = true;
				}
			} else if (strAction.startsWith("posts big blind (")) {
				type = StatisticVariables.HandEventType.POSTS_BB;

				String strBB = line.substring(
						line.lastIndexOf("posts big blind (")
								+ "posts big blind (".length()).replace(
						"[all in]", "");
				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}

				float bb = FormatAmount(strBB);

				amount = bb;
			} else if (strAction.startsWith("posts dead blind (")) {
				type = StatisticVariables.HandEventType.POSTS_DEAD_BB;

				String strBB = line.substring(
						line.lastIndexOf("posts dead blind (")
								+ "posts dead blind (".length()).replace(
						"[all in]", "");

				if (strBB.endsWith(" out of position")) {
					strBB = strBB.replace(" out of position", "");
				}

				float bb = FormatAmount(strBB);

				amount = bb;
			} else if (strAction.startsWith("checks")) {
				walkOnThisHand = false;
				type = StatisticVariables.HandEventType.CHECK;
			} else if (strAction.startsWith("calls ")) {
				walkOnThisHand = false;
				type = StatisticVariables.HandEventType.CALL;

				String amountSTR = line.substring(
						line.lastIndexOf("calls ") + "calls ".length()).replace(
						"[all in]", "");
				amount = FormatAmount(amountSTR);

			} else if (strAction.startsWith("bets ")) {
				walkOnThisHand = false;
				type = StatisticVariables.HandEventType.BET;

				String amountSTR = line.substring(
						line.lastIndexOf("bets ") + "bets ".length()).replace(
						"[all in]", "");

				amount = FormatAmount(amountSTR);

			} else if (strAction.startsWith("raises ")) {

				walkOnThisHand = false;
				type = StatisticVariables.HandEventType.RAISE;
				String amountSTR = line.substring(
						line.lastIndexOf("raises ") + "raises ".length())
						.replace("[all in]", "").replace(",", "");
				// The recorded raise is the "to" total: "raises €2 to €6" gives 6. A raise line
				// without " to " throws and is logged.
				String[] ammounts = amountSTR.split(" to ");
				amountSTR = ammounts[1];
				amount = FormatAmount(amountSTR);

			} else if (strAction.startsWith("shows ")) {
				// rien
			} else {
				loggerError(line, 30);
			}

			// Lines that set no event type, such as shows and unrecognised lines, record nothing.
			if (type != StatisticVariables.HandEventType.NONE) {
				super.addPokerAction(player, hand, type, amount);
			}
		} catch (Exception e) {
			loggerError(line, 30);
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * Handles one summary line: rake, main pot, side pots and seat results. Pots go to winners by
	 * pseudonym, or to the blind poster when the hand was a walk. On sit-and-go tables, zero-stack
	 * seats are queued for placing.
	 */
	private void manageSummary(String line, PokerHand hand) {
		
		if (hand.isOnlySummary()){
			return;
		}
		
		// The first time a walk reaches a rake line with no winners recorded, the blind poster
		// collects. Example: sb 10, bb 20, ante 2 and 6 players give the big blind 10 + 20 + 12 =
		// 42. If only a big blind posted, it gets 20 + 12 = 32. If only a small blind posted, it
		// gets 10 + 12 = 22.
		if (line.contains("Rake taken: ")) {
			if (hand.getWinnerSeats().isEmpty() && walkOnThisHand) {
				walkOnThisHand = false;
				if (hand.getBBSeat() != 0 && hand.getSBSeat() == 0) {
					PokerPlayer player = hand.getPlayer(hand.getBBSeat());
					if (player == null) {
						loggerError("BB SEAT [" + hand.getHandNum() + "]", 15);
						return;
					}
					float potSize = hand.getBigBlindOfHand()
							+ (hand.getAnte() * hand.getNbPlayers());
					hand.addSeatCollect(player.getSeat(), potSize);
				} else if (hand.getBBSeat() != 0) {
					PokerPlayer player = hand.getPlayer(hand.getBBSeat());
					if (player == null) {
						loggerError("BB SEAT [" + hand.getHandNum() + "]", 15);
						return;
					}
					float potSize = hand.getSmallBlind()
							+ hand.getBigBlindOfHand()
							+ (hand.getAnte() * hand.getNbPlayers());
					hand.addSeatCollect(player.getSeat(), potSize);
				} else if (hand.getSBSeat() != 0) {
					PokerPlayer player = hand.getPlayer(hand.getSBSeat());
					if (player == null) {
						loggerError("SB SEAT [" + hand.getHandNum() + "]", 15);
						return;
					}
					float potSize = hand.getSmallBlind()
							+ (hand.getAnte() * hand.getNbPlayers());
					hand.addSeatCollect(player.getSeat(), potSize);
				}
			}
			String rakeSTR = line.substring(
					line.indexOf("Rake taken: ") + "Rake taken: ".length())
					.trim();
			try {
				float handRake = FormatAmount(rakeSTR);

				hand.setRake(handRake);

			} catch (Exception e) {
				loggerError(line, 31);
			}
		}
		// A contested main pot is split among the listed winners. An uncontested one falls through
		// to the same blind award used on the rake line.
		if (line.startsWith("Main pot: ")) {
			if (!walkOnThisHand){
			try {

				// Multiple winners: "won by A (€5), B (€5)" credits 5 to A, then the list is cut
				// after "), " and the last winner is credited after the loop.
				if (line.contains("), ")) {
					// more than one winner
					String winners = line.substring(line
							.indexOf(" won by ")
							+ " won by ".length());
					while (winners.contains("), ")) {
						String winner = winners.substring(0,
								winners.indexOf(" ("));
						float pot = FormatAmount(winners.substring(
								winners.indexOf("(") + 1, winners
										.indexOf(")")));
						PokerPlayer player = hand.getPlayer(winner);
						winners = winners.substring(winners
								.indexOf("), ") + 3);
						hand.addSeatCollect(player.getSeat(), pot);
					}

					String winner = winners.substring(0, winners
							.indexOf(" ("));
					float pot = FormatAmount(winners.substring(winners
							.indexOf("(") + 1, winners.indexOf(")")));
					PokerPlayer player = hand.getPlayer(winner);
					hand.addSeatCollect(player.getSeat(), pot);
				} else if (!line.contains(" won by ")) {
					// skip
				} else {
					
					try {
						String winner = line.substring(
								line.indexOf(" won by ")
										+ " won by ".length());
						winner = winner.substring(0, winner.indexOf(" ("));
						float potWin = FormatAmount(line.substring(
								line.lastIndexOf("(") + 1, line
										.lastIndexOf(")")));

						PokerPlayer player = hand.getPlayer(winner);
						if (player == null) {
							loggerError(winner + " [" + hand.getHandNum()
									+ "]", 15);
							return;
						}
						hand.addSeatCollect(player.getSeat(), potWin);
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
						SelnolinUtils.info(
								"OngameSessionsManager.manageSummary()"
										+ " ERROR" + line);
					}
				}
			} catch (Exception e) {
				loggerError(line, 31);
				SelnolinUtils.error(e.getMessage(), e);
			}
			// Returns after a contested main pot so the blind award below runs only for walks.
			return;
			
			}
			
			// Clears the walk flag before awarding, so a later rake line in the same summary does
			// not award the pot a second time.
			walkOnThisHand = false;
			if (hand.getBBSeat() != 0 && hand.getSBSeat() == 0) {
				PokerPlayer player = hand.getPlayer(hand.getBBSeat());
				if (player == null) {
					loggerError("BB SEAT [" + hand.getHandNum() + "]", 15);
					return;
				}
				float potSize = hand.getBigBlindOfHand()
						+ (hand.getAnte() * hand.getNbPlayers());
				hand.addSeatCollect(player.getSeat(), potSize);
			} else if (hand.getBBSeat() != 0) {
				PokerPlayer player = hand.getPlayer(hand.getBBSeat());
				if (player == null) {
					loggerError("BB SEAT [" + hand.getHandNum() + "]", 15);
					return;
				}
				float potSize = hand.getSmallBlind() + hand.getBigBlindOfHand()
						+ (hand.getAnte() * hand.getNbPlayers());
				hand.addSeatCollect(player.getSeat(), potSize);
			} else if (hand.getSBSeat() != 0) {
				PokerPlayer player = hand.getPlayer(hand.getSBSeat());
				if (player == null) {
					loggerError("SB SEAT [" + hand.getHandNum() + "]", 15);
					return;
				}
				float potSize = hand.getSmallBlind()
						+ (hand.getAnte() * hand.getNbPlayers());
				hand.addSeatCollect(player.getSeat(), potSize);
			}
		} else {
			// Skips three characters after "Side pot " and takes the text up to the next space as
			// the pot size. A single winner collects that whole size; with multiple winners each
			// gets the amount in their own parentheses, and unknown winners are skipped.
			if (line.startsWith("Side pot ")) {
				String sidePotStr = "0";
				try {
					String potStr = line.substring(line
							.indexOf("Side pot ")
							+ "Side pot ".length() + 3);
					try {
						sidePotStr = potStr.substring(0, potStr.indexOf(" "));
					} catch (Exception e1) {
						loggerError(line, 31);
					}
					float potSize = FormatAmount(sidePotStr);

					if (line.contains("Rake taken: ")) {
						String rakeSTR = line
								.substring(
										line
												.indexOf("Rake taken: ")
												+ "Rake taken: ".length())
								.trim();

						float handRake = FormatAmount(rakeSTR);

						hand.setRake(handRake);
					}

					// Each winner is credited only if the pseudonym resolves; a missing player
					// does not stop the others from being credited.
					if (line.contains("), ")) {
						// more than one winner
						String winners = line.substring(line
								.indexOf(" won by ")
								+ " won by ".length());
						while (winners.contains("), ")) {
							String winner = winners.substring(0, winners
									.indexOf(" ("));
							float pot = FormatAmount(winners.substring(winners
									.indexOf("(") + 1, winners.indexOf(")")));
							winners = winners.substring(winners.indexOf("), ") + 3);
							PokerPlayer player = hand.getPlayer(winner);
							if (player != null) {
								hand.addSeatCollect(player.getSeat(), pot);
							}
						}

						String winner = winners.substring(0, winners.indexOf(" ("));
						float pot = FormatAmount(winners.substring(winners
								.indexOf("(") + 1, winners.indexOf(")")));
						PokerPlayer player = hand.getPlayer(winner);
						if (player != null) {
							hand.addSeatCollect(player.getSeat(), pot);
						}
					} else if (!line.contains(" won by ")) {
						// skip
					} else {
						String winner = line.substring(line
								.indexOf(" won by ")
								+ " won by ".length());
						winner = winner.substring(0, winner.indexOf(" ("));

						PokerPlayer player = hand.getPlayer(winner);
						if (player == null) {
							loggerError(winner + " [" + hand.getHandNum() + "]", 15);
							return;
						}
						hand.addSeatCollect(player.getSeat(), potSize);
					}
				} catch (Exception e) {
					loggerError(line, 31);
					SelnolinUtils.error(e.getMessage(), e);
				}

			} else if (line.contains("Rake taken: ")) {
				try {

					float handRake = FormatAmount(line.substring("Rake taken: "
							.length()).trim());

					hand.setRake(handRake);

				} catch (Exception e) {
					loggerError(line, 31);
				}
			} else if (line.startsWith("Seat ")) {
				// A seat line with ", [" shows cards: they are stored on the player and a SHOW
				// event is recorded.
				if (line.contains(", [")) {
					String pseudo = line.substring(line.indexOf(": ") + 2, line
							.indexOf(" ("));
					String strCards = line.substring(
							line.indexOf("[") + "[".length(), line.indexOf("]"));
					List<PokerCard> cards = super.getCards(strCards);

					PokerPlayer player = hand.getPlayer(pseudo);
					if (player != null) {
						player.setCards(cards);
						super.addPokerAction(player, hand, StatisticVariables.HandEventType.SHOW, 0);
					}
				}
				
				// On a sit-and-go, " (0), net: " marks a player who ended with no chips; they are
				// queued and placed after the hand is accepted.
				if (sitAndGo && line.contains(" (0), net: ")){
					String pseudo = line.substring(line.indexOf(": ") + 2, line
							.indexOf(" ("));
					doFinishPlace(pseudo,hand);
				}
			}

		}
	}
	
	/**
	 * Estimated prize for a finishing place, from the buy-in net of rake. With a buy-in of 11, the
	 * tiered rake is 1.1, giving a net of 9.9. For 9 players, first gets 9.9 × 4.5 = 44.55, second
	 * 9.9 × 2.7 = 26.73 and third 9.9 × 1.8 = 17.82. With 5 players, only places 1 and 2 pay. Any
	 * other field size or place returns 0.
	 */
	private float getWinningWithPlace(int place){
		if (nbPlayersSitAndGo==9){
			if (place==3){
				return (this.game.getBuyInWithRake()-this.game.getRake())*9f/5f;
			}
			if (place==2){
				return (this.game.getBuyInWithRake()-this.game.getRake())*9f*3f/10f;
			}
			if (place==1){
				return (this.game.getBuyInWithRake()-this.game.getRake())*9f/2f;
			}
		}else if (nbPlayersSitAndGo==5){
			if (place==2){
				return (this.game.getBuyInWithRake()-this.game.getRake())*9f*3f/10f;
			}
			if (place==1){
				return (this.game.getBuyInWithRake()-this.game.getRake())*9f*7f/10f;
			}
		}
		return 0;
	}
	
	/**
	 * Only queues the pseudonym; places are assigned later, when finishAllPlaces has the accepted
	 * hand.
	 */
	private void doFinishPlace(String pseudo,PokerHand hand){
		this.pseudosFinish .add(pseudo);
	}
	
	/**
	 * Gives each queued player a place equal to the number of players still in, then decrements
	 * that count. For example, in a 9-player sit-and-go the first bust gets place 9. Each placed
	 * player gets a FINISH event and an estimated gain, which the hero's game record also
	 * receives.
	 */
	private void finishAllPlaces(PokerHand hand){
		while (this.pseudosFinish.size()>0){
			String bestPseudo = this.pseudosFinish.get(0);
			String pseudo = bestPseudo;
			// several players busted in the same hand: the smallest starting stack finishes first
			if (this.pseudosFinish.size()>1){
				// Example: queued stacks of 500 and 300 mean the 300 player is placed first and
				// gets the higher, worse place number.
				float smallStack = -1;
				for (String currentPlayerPseudo :this.pseudosFinish){
					if (smallStack==-1 || (hand.getPlayer(currentPlayerPseudo).getStartingChips()<smallStack)){
						smallStack = hand.getPlayer(currentPlayerPseudo).getStartingChips();
						pseudo = currentPlayerPseudo;
					}
				}
			}
			this.pseudosFinish.remove(pseudo);
			try {
			// Seeds the counters from the first hand that has a bust.
			if (this.nbLeftSitAndGo==0){
				this.nbLeftSitAndGo = hand.getNbPlayers();
				this.nbPlayersSitAndGo = this.nbLeftSitAndGo;
			}
			// The place uses the count before decrementing, so with 2 players left the bust is
			// second.
			int place = this.nbLeftSitAndGo;
			this.nbLeftSitAndGo--;
			
			PokerPlayer player = new PokerPlayer(pseudo);

			if (player != null) {
				super.addPokerAction(player, hand, StatisticVariables.HandEventType.FINISH, place);
				hand.addFinishForPseudo(pseudo,place);

				if (this.game.getPseudoHero().equals(pseudo)){
					game.getHero().setFinish(place);
				}
					
				
				float win = getWinningWithPlace(place);
				if (this.game.getPseudoHero().equals(pseudo)){
					hand.addRawGainForPseudo(pseudo,win);
					game.getHero().addRawGain(win);
				}else{
					hand.addRawGainForPseudo(pseudo,win);
				}
				
			}
			
			// When one player remains in a field larger than two, every other seated player in the
			// hand gets place 1 and the first-place estimate. Fields of 6, 4 and 2 instead end
			// early at 3, 2 and 1 left, and the remaining players share first place through
			// putResultsForOtherPlayers.
			if (this.nbLeftSitAndGo==1 && nbPlayersSitAndGo>2){
					for (PokerPlayer sessionPlayer : hand.getPlayers()) {
						if (sessionPlayer == null
								|| sessionPlayer.getPseudo().equals(pseudo))
							continue;
						super.addPokerAction(sessionPlayer, hand,
								 StatisticVariables.HandEventType.FINISH,1);
						hand.addFinishForPseudo(sessionPlayer.getPseudo(),1);
						if (game.getPseudoHero().equals(sessionPlayer.getPseudo())){
								game.getHero().setFinish(1);
						}
						float winEstimated = getWinningWithPlace(1);
						if (this.game.getPseudoHero().equals(sessionPlayer.getPseudo())){
							game.getPlayer(this.game.getPseudoHero()).addRawGain(winEstimated);
							game.getHero().addRawGain(winEstimated);
						}else{
							hand.addRawGainForPseudo(sessionPlayer.getPseudo(),winEstimated);
						}
					}
			}else if (this.nbLeftSitAndGo==3 && this.nbPlayersSitAndGo==6){
				putResultsForOtherPlayers(hand,pseudo);
			}else if (this.nbLeftSitAndGo==2 && this.nbPlayersSitAndGo==4){
				putResultsForOtherPlayers(hand,pseudo);
			}else if (this.nbLeftSitAndGo==1 && this.nbPlayersSitAndGo==2){
				putResultsForOtherPlayers(hand,pseudo);
			}
			
			
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Gives place 1 to every seated player except the one just placed, skipping empty seats; the
	 * hero's finish and gain are also stored on the game's hero.
	 */
	private void putResultsForOtherPlayers(PokerHand hand, String pseudo){
		// every remaining player is credited twice the buy-in net of rake
		float winEstimated = (this.game.getBuyInWithRake()-this.game.getRake())*2f;

		for (PokerPlayer sessionPlayer : hand.getPlayers()) {
			if (sessionPlayer == null
					|| sessionPlayer.getPseudo().equals(pseudo))
				continue;
			super.addPokerAction(sessionPlayer, hand,
					 StatisticVariables.HandEventType.FINISH,1);
			hand.addFinishForPseudo(sessionPlayer.getPseudo(),1);
			if (this.game.getPseudoHero().equals(sessionPlayer.getPseudo())){
					game.getHero().setFinish(1);
			}
			hand.addRawGainForPseudo(sessionPlayer.getPseudo(),winEstimated);
			if (this.game.getPseudoHero().equals(sessionPlayer.getPseudo())){
				game.getHero().addRawGain(winEstimated);
			}

		}
		
	}

	/**
	 * Parses one hand held as text, in HUD mode, by wrapping it in a reader and using the
	 * buffer-based getHand.
	 */
	private PokerHand getHand(String hand) throws Exception {
		BufferedReader buffer = new BufferedReader(new StringReader(hand));

		String line = buffer.readLine();
		game.addLineRead();

		PokerHand pokerHand = getHand( line,buffer, true );

		buffer.close();
		return pokerHand;

	}

	/**
	 * Returns the text between "History for hand " and the last "-" before any "(TOURNAMENT:"
	 * part: "History for hand AB-123-456 ***" gives "AB-123". Lines without the marker return
	 * "IMPOSSIBLE".
	 */
	private String getTidTemp(String line) {
		if (line.contains("History for hand ")) {
			if (line.contains("(TOURNAMENT:"))
				line = line.substring(0, line.indexOf("(TOURNAMENT:"));
			return line
					.substring(
							line.indexOf("History for hand ")
									+ "History for hand ".length(), line
									.lastIndexOf("-"));
		}
		return "IMPOSSIBLE";
	}

	/**
	 * These readers stay open between loadHUDGame calls so the file is read from where the last
	 * call stopped; destroy closes them.
	 */
	Reader reader = null;
	BufferedReader buffer = null;

	/**
	 * Close errors are ignored, including when the readers were never opened.
	 */
	@Override
	public void destroy() {
		try {
			reader.close();
		} catch (Exception ignored) {
		}
		try {
			buffer.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Opens the file on the first call only; every later call reads only the lines added since,
	 * and adds each parsed hand to the game in HUD mode. Errors are logged, not thrown.
	 */
	public void loadHUDGame(File hand, RoomVariables.RoomType room) throws Exception {

		try {
			String line = null;
			if (reader == null) {
				reader = new FileReader(hand);
				buffer = new BufferedReader(reader);
			}

			while ((line = buffer.readLine()) != null) {
				game.addLineRead();
				if (line.contains("***** History")) {
					PokerHand pokerHand = getHand(line,buffer, true);
					if (pokerHand != null)
						this.game.addHand(pokerHand, true,true);
				}
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Import-mode path. A first pass finds the hero. A second pass parses each hand, keeps the
	 * hands that are accepted, and stores their raw text in temporary storage under the table's
	 * session name. Each stored key is then rebuilt as a fresh game from its logs and saved.
	 * Temporary storage is emptied before and after the run.
	 */
	private void parseHHCashGameBwinImportMode(String _path) throws Exception{
		StringBuffer handsLogs;
		SelnolinApplication.getHandService().emptyTemporaryHandLogs();
		HashMap<String, PokerGame> sessionsLoads = new HashMap<String, PokerGame>();
		
		String pseudoHero = this.game.getPseudoHero();
		Reader readerHero = null;
		BufferedReader bufferHero = null;
		
		try {	

			String lineHero = null;
			readerHero = new InputStreamReader(new FileInputStream(_path), "UTF-8");
			bufferHero = new BufferedReader(readerHero);
			while ((lineHero = bufferHero.readLine()) != null) {
				
				if (lineHero != null && lineHero.contains("Dealing to ")){
					setHeroSession(lineHero);
					break;
				}
			}
			this.game.setNewGameEmpty(true);
			this.game.setRoomType(RoomVariables.RoomType.ONGAME);
			bufferHero.close();
			readerHero.close();
			
			

			readerHero = new InputStreamReader(new FileInputStream(_path), "UTF-8");
			bufferHero = new BufferedReader(readerHero);
			
			String line = null;
			List<TemporaryHandLog> logsToInsert = new ArrayList<TemporaryHandLog>();
			while ((line = bufferHero.readLine()) != null){
				if(line != null){
					if(line.startsWith("***** History")){
						
						handsLogs = new StringBuffer();
						handsLogs.append(line + System.getProperty("line.separator"));

						String line2 = bufferHero.readLine();
						handsLogs.append(line2 + System.getProperty("line.separator"));

						String line3 = bufferHero.readLine();
						handsLogs.append(line3 + System.getProperty("line.separator"));
						
							// A new game per hand lets getSession parse a clean header; it is
							// swapped for the stored game once that session name has already been
							// seen.
							this.game = new PokerGame("ongmae cash file");
							
							PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero,RoomVariables.RoomType.ONGAME);
							this.game.setPseudoHero(pseudoHero);
							this.game.setHero(ownerPlayer);
							
							
							
							this.getSession(line, line2, line3);
							String key = this.game.getName();
							// Sessions are grouped by the name built from the table, so hands from
							// the same table share one game.
							if (sessionsLoads.containsKey(key)){
								this.game = sessionsLoads.get(key);
							}else{
								sessionsLoads.put(key, this.game);
							}
						
						PokerHand hand =  getHandCashGameImport(line, line2, line3, bufferHero, handsLogs);
						if (hand!=null) {
							logsToInsert.add(new TemporaryHandLog(handsLogs.toString(), game.getRoomType(), game.getTid(), hand.getStartDate(),
									key));
							// Logs are written in batches once the list holds more than 50
							// entries, that is at 51; the remainder is flushed after the loop.
							if (logsToInsert.size() > 50) {
								SelnolinApplication.getHandService().insertTemporaryHandLogs(logsToInsert);
								logsToInsert.clear();
							}
						}
						
					}			
				}
			}	
			if (logsToInsert.size() > 0) {
				SelnolinApplication.getHandService().insertTemporaryHandLogs(logsToInsert);
				logsToInsert.clear();
			}
			
			// Each key is one table session; its hands are re-parsed from the stored text rather
			// than from the file.
			List<String> keys = SelnolinApplication.getHandService().getTemporaryHandKeys();
			

			for (String temp_id : keys) {

				this.game = new PokerGame("ongmae cash file");

				PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero,RoomVariables.RoomType.ONGAME);
				this.game.setPseudoHero(pseudoHero);
				this.game.setHero(ownerPlayer);
				
				
				boolean initSession = false;
				
				List<String> logs = SelnolinApplication.getHandService().getTemporaryHandLogsByKey(temp_id);
				for (String log : logs) {
					
					
					BufferedReader bufferHand = new BufferedReader(new StringReader(log));
					
					String firstLine = bufferHand.readLine();
					
					String secondLine = bufferHand.readLine();
					
					String thirdLine  = bufferHand.readLine();

					// Only the first log of each key sets up the session header and seat count.
					if (!initSession){
						this.getSession(firstLine, secondLine, thirdLine);
						this.game.setNbSeatsForHud(10);
						initSession = true;
					}
					
					PokerHand hand = this.getHand(firstLine, secondLine, thirdLine, bufferHand, false);
					
					if (hand != null) {
						this.game.addHand(hand, false, true);
					}
				}
				
				// Each rebuilt session is saved as soon as all of its hands are added.
				this.game.save(1,true);
			}
			SelnolinApplication.getHandService().emptyTemporaryHandLogs();
			
			

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				readerHero.close();
			} catch (Exception ignored) {
			}
			try {
				bufferHero.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Outside HUD mode, delegates to the import-mode path and returns an empty list. In HUD mode,
	 * only the two listed live log file names are read; other files return an empty list. Each
	 * completed hand is sent to the game monitored for its table, and the number of lines read is
	 * stored so the next call resumes after them.
	 */
	public List<String> parseHHCashGameBwin( String _path, boolean hudMode )
			throws Exception {
		List<String> pathFiles = new ArrayList<String>();
		if (!hudMode){
			this.parseHHCashGameBwinImportMode(_path);
			return pathFiles;
		}else if (hudMode && !(_path.endsWith("handhistory.log") || _path.endsWith("handhistory0.txt"))){
			//old file logs
			SelnolinUtils.info("OLD FILE");
			return pathFiles;
		}
		this.game.setRoomType(RoomVariables.RoomType.ONGAME);
		this.game.setNewGameEmpty(true);
		FileInputStream inStream = new FileInputStream(_path);
		Reader reader = new InputStreamReader(inStream, "UTF-8");
		BufferedReader buffer = new BufferedReader(reader);

		FileOutputStream outStream = null;
		OutputStreamWriter output = null;

		try {
			File dest = null;
			if (!hudMode) {
				dest = new File(SelnolinUtils.getInstallFolder());
				dest = new File(dest, "ongame cashgame");
				dest.mkdirs();
			} else {
				File file = new File(_path);
				dest = file.getParentFile();
			}
			
			// Lines already handled by earlier calls for this path; they are skipped, not parsed
			// again.
			int nbLinesReadFileCashGame = ((OngameImportService)SelnolinApplication.getOngameImportService()).getNbLinesReadFileCashGame(_path);

			try {
				String line = "";
				String currentTable = "";
				String currentDate = "";
				long currentTid = 0L;
				String currentTidTemp = "";
				String currentHeroLine = null;
				Timestamp previousDate = new Timestamp(0L);
				List<String> currentHand = new ArrayList<String>();
		
				// Default behaviour skip already known line
				for (int i = 0; i < nbLinesReadFileCashGame; i++) {
					// Only the skip runs here; the lines read are not added to the hand collected
					// below.
					line = buffer.readLine();
				}

				// Games updated in this run, keyed by tid, resubscribed once the file is read.
				Hashtable<Long, PokerGame> sessionsToSave = new Hashtable<Long, PokerGame>();

				// Collects lines up to and including the next "***** History" header and takes the
				// hand's ids from it. A null line read on the way is also added.
				while ((line != null) && (!line.startsWith("***** History"))) {
					line = buffer.readLine();
					currentHand.add(line);
					if ((line != null) && (line.startsWith("***** History"))) {
						currentTid = loadGameIDCashGame(line);
						currentTidTemp = getTidTemp(line);
					}
				}

				// Lines accumulate into currentHand until an end-of-hand line closes it.
				while ((line = buffer.readLine()) != null) {

					// Twelve is the length of "Start hand: ". The start date moves only when a
					// hand begins more than one day after the stored one, so the first hand always
					// sets it (the stored date starts at the epoch). The date text for file names
					// is cut two characters before the first ":".
					if (line.contains("Start hand: ")) {
						String dateStr = line.substring(line
								.indexOf("Start hand: ") + 12);

						Timestamp dateLess1Day = new Timestamp(
								loadDateInMillis(dateStr) - (long) 1000 * 60 * 60
										* 24);
						if (previousDate.before(dateLess1Day)) {
							previousDate = new Timestamp(
									loadDateInMillis(dateStr));
							this.game.setStartDate(previousDate, true);
							dateStr = dateStr
									.substring(0, dateStr.indexOf(":") - 2);
							currentDate = dateStr;
						}
					} else if (line.contains("Table: ")) {
						// Seven is the length of "Table: "; the table name ends at the last " [".
						String table = line.substring(line.indexOf("Table: ") + 7);
						table = table.substring(0, table.lastIndexOf(" ["));
						currentTable = table;
					} else if (line.contains("Dealing to ")) {
						// Eleven is the length of "Dealing to "; that hand's line also becomes the
						// hero line for a newly created game.
						String pseudo = line.substring(line.indexOf("Dealing to ") + 11);
						pseudo = pseudo.substring(0, pseudo.indexOf(":"));
						this.game.setPseudoHero(pseudo);
						currentHeroLine = line;
					} else if (line.contains("***** History for hand ")) {
						currentTid = loadGameIDCashGame(line);
						currentTidTemp = getTidTemp(line);
					}
					currentHand.add(line);
					// Closes any previous output stream before handling the completed hand.
					if (line.contains("***** End of hand ")) {

						if (output != null) {
							output.close();
						}
						if (outStream != null) {
							outStream.close();
						}
						File file = new File(_path);
						String fileName = file.getName();
						// Builds a per-day, per-table file name by replacing the extension with
						// "HH_<date>_<table>.txt".
						if (fileName.contains(".log")) {
							fileName = file.getName().replace(".log",
									"HH" + "_" + currentDate + "_"
											+ currentTable + ".txt");
						} else if (fileName.contains(".txt")) {
							fileName = file.getName().replace(".txt",
									"HH" + "_" + currentDate + "_"
											+ currentTable + ".txt");
						}
						if (hudMode) {
							// Reuses the game already monitored for this tid and temporary id.
							// Otherwise it creates one and sets its hero and session from the
							// first three collected lines, which the header skip above begins with
							// the hand header.
							PokerGame gameHUD = SelnolinApplication.getFileMonitoringService().getGame(RoomVariables.RoomType.ONGAME, currentTid, currentTidTemp);
							
							OngameImport roomImport = null;
							if (gameHUD == null) {
								gameHUD = new PokerGame("RoomType.ONGAME");
								gameHUD.setRoomType(RoomVariables.RoomType.ONGAME);
								List<File> files = new ArrayList<File>();
								files.add(file);
								gameHUD.setFiles(files);

								roomImport = new OngameImport(gameHUD);
								roomImport.setHeroSession(currentHeroLine);
								roomImport.getSession(currentHand.get(0),currentHand.get(1),currentHand.get(2));
							} else {
								roomImport = new OngameImport(gameHUD);
								roomImport.setHeroSession(currentHeroLine);
							}
							gameHUD.setNbSeatsForHud(10);
							StringBuffer handBuffer = new StringBuffer();
							for (String lineOfHand : currentHand) {
								handBuffer.append(lineOfHand + System.getProperty("line.separator"));
							}
							PokerHand hand = roomImport.getHand(handBuffer.toString());
							// Only parsed hands of supported variants are added; their game is
							// subscribed under the file name and remembered for the final
							// resubscription.
							if(hand != null && hand.getGameVariant() != PokerVariables.GameVariant.OTHER_VARIANT){
								SelnolinUtils.error("hand tid="+hand.getHandNum());
								gameHUD.addHand(hand, true ,true);
								SelnolinUtils.error("subscribeSession [" + fileName + "]=" + gameHUD.getHands().size());
								this.game.save(1, true);
								SelnolinApplication.getFileMonitoringService().subscribeGame(fileName, IOUtils.normalisePath(fileName), gameHUD);
								sessionsToSave.put(gameHUD.getTid(), gameHUD);
							}
						} else {
							File fileTemp = new File(dest, fileName);
							outStream = new FileOutputStream(fileTemp, true);
							output = new OutputStreamWriter(outStream, "UTF-8");
							StringBuffer strOutput = new StringBuffer();
							for (String lineOfHand : currentHand) {
								strOutput.append(lineOfHand+System.getProperty("line.separator"));
							}
							output.write(strOutput.toString());
	
							if (!pathFiles.contains(fileTemp.getAbsolutePath())) {
								pathFiles.add(fileTemp.getAbsolutePath());
							}
						}
						// The running line count advances by the lines of each completed hand, so
						// a partial hand at the end of the file is read again on the next call.
						nbLinesReadFileCashGame += currentHand.size();
						currentHand.clear();
					}
				}
				buffer.close();

				// The line count is stored whether reading finishes or fails, so the next call
				// does not repeat the hands already handled.
				if (hudMode)
					((OngameImportService)SelnolinApplication.getOngameImportService()).putNbLinesReadFileCashGame(_path, nbLinesReadFileCashGame);
				// Each stored game is resubscribed under a key made from this instance's game
				// temporary id and tid, not from the stored game's own ids.
				for (PokerGame gameToSave : sessionsToSave.values()) {
					SelnolinApplication.getFileMonitoringService().subscribeGame(this.game.getTidTemp() + this.game.getTid(), this.game.getTidTemp() + this.game.getTid(), gameToSave);
				}

			} catch (Exception ioe) {
				if (hudMode)
					((OngameImportService)SelnolinApplication.getOngameImportService()).putNbLinesReadFileCashGame(_path, nbLinesReadFileCashGame);
				SelnolinUtils.error(ioe.getMessage(), ioe);
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			return new ArrayList<String>();
		} finally {

			try {
				output.close();
			} catch (Exception ignored) {
			}
			try {
				inStream.close();
			} catch (Exception ignored) {
			}
			try {
				outStream.close();
			} catch (Exception ignored) {
			}
			try {
				buffer.close();
			} catch (Exception ignored) {
			}
			try {
				reader.close();
			} catch (Exception ignored) {
			}
		}

		return pathFiles;
	}

}
